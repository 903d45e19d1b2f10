/*
 * Tests the friends tab end to end on a running MainActivity: each test taps tab rows or list
 * entries and picks up the activity the tap starts with startNext. Other people are created with
 * direct HTTP calls to the server (otherUser, post), using phone numbers from one shared counter.
 * Chat-side actions go through EMClient, and asChatUser switches the chat sign-in to another
 * person and then back. Phone contacts come from a content provider registered for the
 * ContactsContract authority. labels renders every row through the adapter so a test can compare
 * name and status text in a single string.
 */
package com.peltetec.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.easeui.domain.EaseUser;
import com.peltetec.AppTestCase;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.ui.activity.chats.ChatActivity;
import com.peltetec.ui.activity.contacts.AddContactsActivity;
import com.peltetec.ui.activity.contacts.NewFriendsMsgActivity;
import com.peltetec.ui.activity.contacts.SearchContactsActivity;
import com.peltetec.ui.activity.contacts.UserProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends tab, adding friends (search, phone contacts), new friends and a friend's profile. */
public class ContactsJobsTest extends AppTestCase {
    /**
     * Counter behind newPhone, shared by all tests in the run; seeding it from nanoTime modulo
     * 900,000,000 makes each run start from a different number, so numbers bound on the server in
     * earlier runs are less likely to repeat.
     */
    private static long phoneSeq = System.nanoTime() % 900000000L;

    // ---- helpers shared with ChatJobsTest ----

    /** The friends tab's list, after a tap on the tab. */
    static ListView friendsList(MainActivity main) {
        // The tab tap only queues the fragment change; idling the main looper runs it so that the
        // tab1 fragment has a view before it is read.
        main.findViewById(R.id.tv_tab_friends).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.list_view);
    }

    /** Taps the friends-tab row named name and returns the activity it starts. */
    static <T extends Activity> T openFromFriends(MainActivity main, String name, Class<T> type) {
        ListView list = friendsList(main);
        // Adapter rows 0 and 1 are the fixed entries (new friends and add friends, as the first
        // test shows), so the search for a name starts at 2; the first row whose nick matches
        // wins.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((EaseUser) list.getAdapter().getItem(i)).getNick())) {
                // A null view is enough here, because the item click listener is given the
                // position; startNext then returns the activity that the click started.
                list.performItemClick(null, i, i);
                return startNext(main, type);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Signs a new device in on the stand-in server (another person) with a fresh phone number. */
    static JSONObject otherUser(String phone) throws Exception {
        // A device id built from nanoTime makes the server create a new visitor on every call; the
        // returned data carries the signLogin, userName and huanXinUserName that the tests use
        // later.
        JSONObject user = post(null, "visitorByDevice", "deviceId", "other-" + System.nanoTime()).getJSONObject("data");
        // Binds the phone number to that new user, signed in as that user, so a search or a
        // phone-contacts lookup can find them by it.
        post(user.getString("signLogin"), "mPhone", "phone", phone);
        return user;
    }

    static String userId(JSONObject user) throws Exception {
        // Drops the first two characters of the chat user name to get the id that requestFriend
        // and confirmFriend expect; for a chat name such as hx1002 this gives 1002.
        return user.getString("huanXinUserName").substring(2);
    }

    static String newPhone() {
        // Always eleven digits: "13" followed by the counter taken modulo 1e9 and padded with
        // zeros; for example, a counter of 42 gives 13000000042, and the next call uses 43.
        return "13" + String.format("%09d", phoneSeq++ % 1000000000L);
    }

    static JSONObject post(String signLogin, String path, String... keyValues) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // signLogin is sent only when given; otherUser passes null for visitorByDevice, which is
        // called before the user has one.
        if (signLogin != null) body.add("signLogin", signLogin);
        // keyValues are read as name, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < keyValues.length; i += 2) body.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(server.url() + "/app/" + path).post(body.build()).build();
        // The call runs synchronously on the test thread, and any body that is not a JSON object
        // makes the constructor throw JSONException.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    /** The phone's contacts as name, number pairs, served to ContactsContract queries. */
    static void phoneBook(final String... nameNumber) {
        // Registering a provider for the contacts authority means every ContactsContract query the
        // app makes during the test reaches this object, whatever the URI or selection.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                // The cursor takes the caller's projection, and each row is filled by position as
                // index, name, number; the app's query must therefore ask for three columns in
                // that order.
                MatrixCursor cursor = new MatrixCursor(projection);
                // One row for each pair; the first column gets the even array index (0, 2, 4 ...),
                // and a null number is stored as null.
                for (int i = 0; i < nameNumber.length; i += 2) cursor.addRow(new Object[]{i, nameNumber[i], nameNumber[i + 1]});
                return cursor;
            }

            // The provider only answers queries: every write returns null or zero and changes
            // nothing.
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    private static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starting after the header views skips the search and import entry row; each row is built
        // fresh with a null convertView, so recycled views leave no state behind.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView add = row.findViewById(R.id.tv_add);
            // Each label is name:state, where state is the add button's own text while that button
            // is visible and the tv_state text otherwise.
            out.add(((TextView) row.findViewById(R.id.tv_name)).getText() + ":"
                    + (add.getVisibility() == View.VISIBLE ? "添加" : ((TextView) row.findViewById(R.id.tv_state)).getText()));
        }
        return out;
    }

    /** Runs action on the chat stand-in as another person, then signs me in again. */
    static void asChatUser(String username, Runnable action) {
        // Signs the chat client in as the other person with the fixed test password, so contact
        // calls inside action are made as them.
        EMClient.getInstance().login(username, "password", null);
        try {
            action.run();
        } finally {
            // Runs in finally, so the app user's chat sign-in is restored even when action throws.
            EMClient.getInstance().login(CloudsMoveApplication.instance.user.getHuanXinUserName(),
                    CloudsMoveApplication.instance.user.getHuanXinPassword(), null);
        }
    }

    static String myId() {
        return CloudsMoveApplication.instance.user.getHuanXinUserName().substring(2);
    }

    private static void tapAdd(ListView list, int position) {
        // Builds the row for that position and clicks its add button; this reaches the listener
        // the adapter attached for that position.
        list.getAdapter().getView(position, null, list).findViewById(R.id.tv_add).performClick();
    }

    private static AddContactsActivity openAddContacts(MainActivity main) {
        // Adapter position 1 is the add friends entry of the friends list.
        friendsList(main).performItemClick(null, 1, 1);
        return startNext(main, AddContactsActivity.class);
    }

    // ---- jobs ----

    @Test
    public void friendsTabEntriesOpenNewFriendsAddFriendsProfilesAndGroupChats() {
        MainActivity main = startApp();
        EMClient.getInstance().contactManager().addContact("alice", null);
        ListView list = friendsList(main);
        // Row 0 is a plain TextView showing the new-friends string.
        assertEquals(main.getString(R.string.new_friends_msg), ((TextView) list.getAdapter().getView(0, null, list)).getText());
        list.performItemClick(null, 0, 0);
        startNext(main, NewFriendsMsgActivity.class);
        list.performItemClick(null, 1, 1);
        startNext(main, AddContactsActivity.class);

        UserProfileActivity profile = openFromFriends(main, "Alice", UserProfileActivity.class);
        assertEquals("alice", profile.getIntent().getStringExtra("username"));
        // The first group the chat client knows; opening its row must start ChatActivity with the
        // group id as userId.
        EMGroup group = EMClient.getInstance().groupManager().getAllGroups().get(0);
        ChatActivity chat = openFromFriends(main, group.getGroupName(), ChatActivity.class);
        assertEquals(group.getGroupId(), chat.getIntent().getStringExtra("userId"));
    }

    @Test
    public void searchFindsUsersAndSendsAFriendRequest() throws Exception {
        String phone = newPhone();
        JSONObject other = otherUser(phone);
        AddContactsActivity add = openAddContacts(startApp());
        ListView addList = add.findViewById(R.id.list_view);
        // The search entry sits inside the first row of the add-friends list.
        addList.getAdapter().getView(0, null, addList).findViewById(R.id.rl_search_contacts).performClick();
        SearchContactsActivity search = startNext(add, SearchContactsActivity.class);
        EditText editText = search.findViewById(R.id.editText);
        editText.setText(phone);
        // Fires the keyboard's search action, which is what starts the lookup by phone number.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = search.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(search.getString(R.string.from_stranger), ((TextView) row.findViewById(R.id.tv_header)).getText());
        assertEquals("陌生人", ((TextView) row.findViewById(R.id.tv_from)).getText());

        tapAdd(list, 0);
        waitFor(() -> "好友请求已发送".equals(lastToast()));
        // After the request is sent, the same row shows the waiting state instead of the add
        // button.
        assertEquals("[" + other.getString("userName") + ":等待确认]", labels(list).toString());
        // Read back as the other person: their pending requests list me as the sender.
        JSONArray requests = post(other.getString("signLogin"), "requestFriendList").getJSONArray("data");
        assertEquals(CloudsMoveApplication.instance.user.getHuanXinUserName(), requests.getJSONObject(0).getString("huanXinUserName"));
        // The request also has to reach the chat side, where the other user shows up among my chat
        // contacts.
        waitFor(() -> EMClient.getInstance().contactManager().getAllContactsFromServer().contains(other.optString("huanXinUserName")));
    }

    @Test
    public void phoneContactsShowWhichOnesUseTheAppAndSendARequest() throws Exception {
        String phone = newPhone();
        JSONObject other = otherUser(phone);
        // A contact saved without a number is passed over.
        phoneBook("老李", null, "小王", phone.substring(0, 3) + " " + phone.substring(3));
        AddContactsActivity add = openAddContacts(startApp());
        ListView list = add.findViewById(R.id.list_view);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_import_contacts).performClick();
        // Two adapter rows: the header plus the one contact that has a number.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("[小王(" + other.getString("userName") + "):添加]", labels(list).toString());

        // Position 1 is the first contact, after the header.
        tapAdd(list, 1);
        waitFor(() -> "好友请求已发送".equals(lastToast()));
        assertEquals(1, post(other.getString("signLogin"), "requestFriendList").getJSONArray("data").length());
    }

    @Test
    public void newFriendsListsRequestsAndAcceptsOne() throws Exception {
        MainActivity main = startApp();
        JSONObject other = otherUser(newPhone());
        // The other person asks me over HTTP, and the next line mirrors the request on the chat
        // side.
        post(other.getString("signLogin"), "requestFriend", "toUserId", myId());
        String me = CloudsMoveApplication.instance.user.getHuanXinUserName();
        String friend = other.getString("huanXinUserName");
        asChatUser(friend, () -> EMClient.getInstance().contactManager().addContact(me, null));
        // Seeds an unread count so the next check shows that opening the new-friends screen resets
        // it to zero.
        new InviteMessgeDao(main).saveUnreadMessageCount(3);
        friendsList(main).performItemClick(null, 0, 0);
        NewFriendsMsgActivity newFriends = startNext(main, NewFriendsMsgActivity.class);
        ListView list = newFriends.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(other.getString("userName"), ((TextView) row.findViewById(R.id.tv_name)).getText());
        waitFor(() -> new InviteMessgeDao(main).getUnreadMessagesCount() == 0);

        row.findViewById(R.id.tv_accept).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("已添加为好友", lastToast());
        // Signed in as me: accepting removes the request from my pending list on the server.
        assertEquals(0, api("requestFriendList").getJSONArray("data").length());
        // Moving to another tab first makes friendsList's tap show the friends tab again, so the
        // new friend is loaded.
        main.findViewById(R.id.tv_tab_mine).performClick();
        openFromFriends(main, friend, UserProfileActivity.class);
    }

    @Test
    public void profileShowsTheNickAndOpensTheChat() {
        MainActivity main = startApp();
        EMClient.getInstance().contactManager().addContact("zhangsan", null);
        UserProfileActivity profile = openFromFriends(main, "张三", UserProfileActivity.class);
        assertEquals("张三", ((TextView) profile.findViewById(R.id.user_nickname)).getText());
        assertEquals("zhangsan", ((TextView) profile.findViewById(R.id.user_username)).getText());
        // The transfer button opens a chat with this user and finishes the profile screen.
        profile.findViewById(R.id.btn_transfer_file).performClick();
        ChatActivity chat = startNext(profile, ChatActivity.class);
        assertEquals("zhangsan", chat.getIntent().getStringExtra("userId"));
        assertTrue(profile.isFinishing());
    }

    // ---- rules ----

    @Test
    public void friendsListShowsGroupsFirstThenFriendsByInitialWithOtherInitialsLast() {
        MainActivity main = startApp();
        ListView list = friendsList(main);
        // Added in no particular order; 8848 has no letter, so it should go to the # section.
        for (String name : new String[]{"zhangsan", "8848", "carol", "alice", "bob"}) {
            EMClient.getInstance().contactManager().addContact(name, null);
        }
        // hidden and shown again: reloaded
        main.findViewById(R.id.tv_tab_mine).performClick();
        list = friendsList(main);
        List<String> rows = new ArrayList<>();
        // Rows before index 2 are the fixed entries, not groups or friends.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = row.findViewById(R.id.header);
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() + "|" : "")
                    + ((TextView) row.findViewById(R.id.name)).getText());
        }
        List<String> expected = new ArrayList<>();
        for (EMGroup g : EMClient.getInstance().groupManager().getAllGroups()) {
            // Only the first group row carries the group section header.
            expected.add((expected.isEmpty() ? "群组|" : "") + g.getGroupName());
        }
        expected.add("A|Alice");
        expected.add("B|Bob");
        expected.add("C|Carol");
        expected.add("Z|张三"); // a nick without a letter falls back to the username's
        expected.add("#|8848");
        assertEquals(expected, rows);
    }

    @Test
    public void phoneContactsAreOrderedByStatusWithTheirLabelsAndMyselfCannotBeAdded() throws Exception {
        MainActivity main = startApp();
        String myPhone = newPhone(), friendPhone = newPhone(), askedPhone = newPhone(), freePhone = newPhone();
        // Binds my own phone so that a contact with that number, here given with a +86 prefix, is
        // recognised as me.
        api("mPhone", "phone", myPhone);
        JSONObject friend = otherUser(friendPhone), asked = otherUser(askedPhone), free = otherUser(freePhone);
        post(friend.getString("signLogin"), "requestFriend", "toUserId", myId());
        api("confirmFriend", "toUserId", userId(friend));
        api("requestFriend", "toUserId", userId(asked));
        // Six contacts but five labels are expected: the one with the number 10086 does not appear
        // in the list.
        phoneBook("无名", newPhone(), "空号", "10086", "阿自由", freePhone, "我", "+86" + myPhone,
                "阿请求", askedPhone, "阿友", friendPhone);
        AddContactsActivity add = openAddContacts(main);
        ListView list = add.findViewById(R.id.list_view);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_import_contacts).performClick();
        waitFor(() -> list.getAdapter().getCount() == 6);
        // highest status first; the phone's order among equals
        assertEquals("[阿友(" + friend.getString("userName") + "):已添加, 阿请求(" + asked.getString("userName") + "):等待确认, "
                + "阿自由(" + free.getString("userName") + "):添加, 我(" + CloudsMoveApplication.instance.user.getUserName() + "):添加, 无名:未注册]",
                labels(list).toString());

        // Position 4 is the header plus index 3 of the labels, the row for my own number; tapping
        // add there only shows the not-add-myself toast.
        tapAdd(list, 4);
        assertEquals(main.getString(R.string.not_add_myself), lastToast());
    }
}
