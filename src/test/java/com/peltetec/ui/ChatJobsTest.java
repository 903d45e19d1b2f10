/*
 * Drives the chat screen from the friends tab: opening a friend's chat through the profile, saving
 * a file a friend shared, adding one of my disks to the chat's disk strip, sending a disk's files
 * into the chat, forwarding a long-pressed message and renaming a group. Friends are made by
 * adding contacts to the chat client. Shared files travel as text messages whose body is the file
 * name, with a JSON ShareFile under "ChatShareFile" and the "is_share_file" flag set. Disks come
 * from the server's "grant" and "myCloud" calls. Helpers from ContactsJobsTest reach screens from
 * the friends list and send as another user.
 */
package com.peltetec.ui;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.peltetec.AppTestCase;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.ShareFile;
import com.peltetec.ui.activity.chats.ChatActivity;
import com.peltetec.ui.activity.chats.ForwardMessageActivity;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.activity.cloud.ShareToChatActivity;
import com.peltetec.ui.activity.contacts.ModifyGroupNameActivity;
import com.peltetec.ui.activity.contacts.UserProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.peltetec.ui.ContactsJobsTest.asChatUser;
import static com.peltetec.ui.ContactsJobsTest.openFromFriends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen, its disks, sending files into it, forwarding and renaming a group. */
public class ChatJobsTest extends AppTestCase {

    /** A new chat friend of mine (its own conversation); its nick is its username. */
    private static String newFriend(String username) {
        // Callers append System.nanoTime() to the name, so each run adds a fresh contact whose
        // conversation starts empty.
        EMClient.getInstance().contactManager().addContact(username, null);
        return username;
    }

    /** From the friends tab through the friend's profile into the chat, kept as a controller. */
    private static ActivityController<ChatActivity> openChat(MainActivity main, String friend) {
        UserProfileActivity profile = openFromFriends(main, friend, UserProfileActivity.class);
        // The profile's transfer-file button is what opens the chat. The test waits until that
        // start is recorded, then builds ChatActivity from that very intent, so extras such as the
        // user id are the ones the app sent.
        profile.findViewById(R.id.btn_transfer_file).performClick();
        final ShadowActivity shadow = shadowOf(profile);
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        // The controller is returned rather than the activity so a test can pause and resume the
        // chat later to make it reread its conversation.
        return Robolectric.buildActivity(ChatActivity.class, shadow.getNextStartedActivity()).setup();
    }

    /**
     * Builds a share message as the chat expects one, sent to 'to' from whichever account is
     * signed in at the time of the call.
     */
    private static EMMessage shareMessage(String to, String fileName) {
        ShareFile file = new ShareFile();
        file.setFileName(fileName);
        file.setTokenShareId("share-1");
        EMMessage message = EMMessage.createTxtSendMessage(fileName, to);
        message.setAttribute("ChatShareFile", new Gson().toJson(file));
        message.setAttribute("is_share_file", true);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * Renders each adapter row into a fresh view and reads its tv_message text in order. For
     * example, a greeting followed by a shared file gives [你好, [文件] 报告.pdf（点击转存）].
     */
    private static List<String> rows(Activity chat) {
        ListView list = chat.findViewById(R.id.list_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_message)).getText().toString());
        }
        return out;
    }

    /**
     * Grants a baidu disk on the server and decodes the first entry of myCloud's data array as an
     * AuthCloudDisk; the tests here grant only this one disk, so that entry is it.
     */
    private static AuthCloudDisk myNewDisk() throws Exception {
        api("grant", "cloudCode", "baidu");
        return new Gson().fromJson(api("myCloud").getJSONArray("data").getJSONObject(0).toString(), AuthCloudDisk.class);
    }

    @Test
    public void aFileSharedByAFriendShowsInOurChatAndATapSavesItToMyDisk() {
        MainActivity main = startApp();
        String me = CloudsMoveApplication.instance.user.getHuanXinUserName();
        String friend = newFriend("dora" + System.nanoTime());
        // My greeting goes first, so the friend's share lands second in the conversation, at
        // position 1, which the click below relies on.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage("你好", friend));
        EMMessage[] share = new EMMessage[1];
        // asChatUser runs the send as the friend, so the share arrives addressed to me; the
        // one-element array lets the lambda hand the message out.
        asChatUser(friend, () -> share[0] = shareMessage(me, "报告.pdf"));
        ChatActivity chat = openChat(main, friend).get();
        assertEquals("[你好, [文件] 报告.pdf（点击转存）]", rows(chat).toString());

        ((ListView) chat.findViewById(R.id.list_view)).performItemClick(null, 1, 1);
        MineCloudDiskActivity mine = startNext(chat, MineCloudDiskActivity.class);
        assertEquals(share[0].getStringAttribute("ChatShareFile", null), mine.getIntent().getStringExtra("ChatShareFile"));
        assertEquals(MineCloudDiskActivity.FORWARD_TO_SAVE, mine.getIntent().getIntExtra("FromType", 0));
        assertEquals("转存“报告.pdf”", ((TextView) mine.findViewById(R.id.tv_title_bar)).getText());
    }

    @Test
    public void aDiskPickedFromMyDisksJoinsTheChatsDiskStrip() throws Exception {
        MainActivity main = startApp();
        AuthCloudDisk disk = myNewDisk();
        ChatActivity chat = openChat(main, newFriend("erin" + System.nanoTime())).get();
        chat.findViewById(R.id.tv_add_disk).performClick();
        MineCloudDiskActivity mine = startNext(chat, MineCloudDiskActivity.class);
        assertEquals(MineCloudDiskActivity.ADD_AUTH_DISK_FOR_CHAT, mine.getIntent().getIntExtra("FromType", 0));
        ListView disks = mine.findViewById(R.id.list_view);
        // One granted disk gives two rows, so the list has one row ahead of the disks and the only
        // disk sits at position 1.
        waitFor(() -> disks.getAdapter().getCount() == 2);
        disks.performItemClick(null, 1, 1);
        // The picker's intent comes back to the chat as its result. The chat must then put the
        // disk first in its strip, ahead of one other child, and first in the application's
        // chatAuthCloudDisks.
        returnResult(chat, mine.getIntent(), mine);

        LinearLayout strip = chat.findViewById(R.id.ll_chat_disks);
        assertEquals(2, strip.getChildCount());
        assertEquals(disk.getCloudName(), ((TextView) strip.getChildAt(0)).getText());
        assertEquals(disk, CloudsMoveApplication.instance.chatAuthCloudDisks.get(0));
    }

    @Test
    public void filesSentFromAChatDiskArriveAsMessagesInThatChat() throws Exception {
        MainActivity main = startApp();
        AuthCloudDisk disk = myNewDisk();
        // Adding the disk to chatAuthCloudDisks before the chat opens makes it the strip's first
        // child without going through the picker.
        CloudsMoveApplication.instance.chatAuthCloudDisks.add(disk);
        // The friend's chat name is taken from another server account's huanXinUserName rather
        // than being made up.
        JSONObject other = ContactsJobsTest.otherUser(ContactsJobsTest.newPhone());
        String friend = newFriend(other.getString("huanXinUserName"));
        ActivityController<ChatActivity> controller = openChat(main, friend);
        ChatActivity chat = controller.get();
        ((LinearLayout) chat.findViewById(R.id.ll_chat_disks)).getChildAt(0).performClick();
        ShareToChatActivity share = startNext(chat, ShareToChatActivity.class);
        assertEquals(friend, share.getIntent().getStringExtra("UserId"));
        ListView files = share.findViewById(R.id.list_view);
        // Waits until rows beyond the footer exist. The footer is left out, and each expected
        // message text is built as "[文件] " + name + "（点击转存）", the form rows() reads back.
        waitFor(() -> files.getCount() > files.getFooterViewsCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.getCount() - files.getFooterViewsCount(); i++) {
            names.add("[文件] " + ((TextView) files.getAdapter().getView(i, null, files).findViewById(R.id.tv_file_name)).getText() + "（点击转存）");
        }
        // Check-all then share sends one message per listed file; the screen finishing marks the
        // end of the sends.
        share.findViewById(R.id.tv_check_all).performClick();
        share.findViewById(R.id.btn_share).performClick();
        waitFor(share::isFinishing);

        // Pausing and resuming makes the chat show the conversation afresh. Its rows must then
        // equal the names in listing order, and every stored message must be a one-to-one share.
        controller.pause().resume();
        assertEquals(names, rows(chat));
        for (EMMessage m : EMClient.getInstance().chatManager().getConversation(friend).getAllMessages()) {
            assertTrue(m.getBooleanAttribute("is_share_file", false));
            assertEquals(EMMessage.ChatType.Chat, m.getChatType());
        }
    }

    @Test
    public void theChatShareScreenPagesAFolderToItsLastPageAndCanBeLeftDuringAnUpload() throws Exception {
        MainActivity main = startApp();
        // The paging and leave-during-upload checks of ShareJobsTest are reused on the share
        // screen as reached from a chat disk.
        CloudsMoveApplication.instance.chatAuthCloudDisks.add(myNewDisk());
        ChatActivity chat = openChat(main, newFriend("ivan" + System.nanoTime())).get();
        ((LinearLayout) chat.findViewById(R.id.ll_chat_disks)).getChildAt(0).performClick();
        ShareToChatActivity share = startNext(chat, ShareToChatActivity.class);
        ShareJobsTest.lastPageOfPhotos(share);
        ShareJobsTest.leaveDuringAnUpload(share);
    }

    @Test
    public void aLongPressedMessageIsForwardedToThePickedFriendsChat() {
        MainActivity main = startApp();
        String from = newFriend("fred" + System.nanoTime());
        String to = newFriend("gina" + System.nanoTime());
        newFriend("hank" + System.nanoTime());
        // The share is sent to 'from', so it is the only message in that chat and sits at position
        // 0 for the long press below.
        EMMessage original = shareMessage(from, "方案.docx");
        ChatActivity chat = openChat(main, from).get();
        ListView list = chat.findViewById(R.id.list_view);
        // The long-click listener is called directly, with a null view, at position 0.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ForwardMessageActivity forward = startNext(chat, ForwardMessageActivity.class);
        assertEquals(original.getMsgId(), forward.getIntent().getStringExtra("forward_msg_id"));

        ListView friends = forward.findViewById(R.id.list_view);
        // Row 0 is a header, so friend rows start at 1; the loop walks them until the name equals
        // the target.
        assertEquals(1, friends.getHeaderViewsCount());
        int position = 1;
        while (!to.equals(((TextView) friends.getAdapter().getView(position, null, friends).findViewById(R.id.name)).getText())) position++;
        friends.performItemClick(null, position, position);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(forward.getString(R.string.confirm_forward_to, to), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // Confirming must finish the source chat and open the target's chat. There, the copy keeps
        // the text body and the ChatShareFile JSON, so it shows as the same file row.
        assertTrue(chat.isFinishing());
        ChatActivity toChat = startNext(forward, ChatActivity.class);
        assertEquals(to, toChat.getIntent().getStringExtra("userId"));
        EMMessage copy = EMClient.getInstance().chatManager().getConversation(to).getAllMessages().get(0);
        assertEquals("方案.docx", ((EMTextMessageBody) copy.getBody()).getMessage());
        assertEquals(original.getStringAttribute("ChatShareFile", null), copy.getStringAttribute("ChatShareFile", null));
        assertEquals("[[文件] 方案.docx（点击转存）]", rows(toChat).toString());
    }

    @Test
    public void aGroupChatRenamesTheGroup() {
        MainActivity main = startApp();
        // The group at index 1 is renamed. Its old name is restored in finally, so a failed
        // assertion does not leave the shared group renamed for later tests.
        EMGroup group = EMClient.getInstance().groupManager().getAllGroups().get(1);
        String oldName = group.getGroupName();
        try {
            ChatActivity chat = openFromFriends(main, oldName, ChatActivity.class);
            TextView rename = chat.findViewById(R.id.tv_right);
            assertEquals("修改群名", rename.getText());
            rename.performClick();
            ModifyGroupNameActivity modify = startNext(chat, ModifyGroupNameActivity.class);
            EditText name = modify.findViewById(R.id.et_group_name);
            assertEquals(oldName, name.getText().toString());
            name.setText("新群名");
            modify.findViewById(R.id.tv_right).performClick();
            // The rename result flows back to the chat, which must have renamed the group in the
            // client and retitled itself.
            returnResult(chat, modify.getIntent(), modify);

            assertEquals("新群名", group.getGroupName());
            assertEquals("新群名", ((TextView) chat.findViewById(R.id.tv_title_bar)).getText());
        } finally {
            EMClient.getInstance().groupManager().changeGroupName(group.getGroupId(), oldName);
        }
    }
}
