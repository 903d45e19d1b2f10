/*
 * Robolectric tests that drive the app's share flows end to end: sharing disk files to Discover,
 * counting a selection, managing a folder on the share screen, saving a share into my disk,
 * sharing a file to Discover or to a chat group, and paging a folder. Every test starts the app
 * and calls disk() before opening any screen, then moves from screen to screen with startNext,
 * which yields the activity the previous screen started. Finished screens hand their result back
 * one level at a time through returnResult. The static helpers at the end are shared by the tests
 * and each expects the screen it names to be open already.
 */
package com.peltetec.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.peltetec.AppTestCase;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.bean.CloudFile;
import com.peltetec.ui.activity.cloud.ForwardToSaveActivity;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.activity.cloud.ShareFileActivity;
import com.peltetec.ui.activity.cloud.ShareToDiscoverActivity;
import com.peltetec.ui.activity.mine.MineTaskActivity;
import com.peltetec.ui.fragment.StartDiskFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.peltetec.ui.DiscoverJobsTest.data;
import static com.peltetec.ui.DiscoverJobsTest.discoverTab;
import static com.peltetec.ui.DiscoverJobsTest.disk;
import static com.peltetec.ui.DiscoverJobsTest.indexOf;
import static com.peltetec.ui.DiscoverJobsTest.item;
import static com.peltetec.ui.DiscoverJobsTest.me;
import static com.peltetec.ui.DiscoverJobsTest.row;
import static com.peltetec.ui.DiscoverJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing my files to everyone or into a chat, and saving a share to my disk. */
public class ShareJobsTest extends AppTestCase {

    @Test
    public void shareMyFilesToEveryoneFromTheDiscoverTab() throws Exception {
        MainActivity main = startApp();
        disk();
        View tab = discoverTab(main);
        tab.findViewById(R.id.ib_share).performClick();
        MineCloudDiskActivity picker = pickDisk(main);
        ShareToDiscoverActivity share = startNext(picker, ShareToDiscoverActivity.class);
        ListView list = (ListView) share.findViewById(R.id.list_view);
        Button button = (Button) share.findViewById(R.id.btn_share_to_discover);
        // The root folder of the disk holds five entries, so waiting for a count of 5 proves the
        // list has loaded before any selection is counted.
        waitFor(() -> data(list).getCount() == 5);
        assertEquals("已选0个", text(share.getWindow().getDecorView(), R.id.tv_selected_files));
        assertFalse(button.isEnabled());

        // The row is found by file name, so the test does not depend on where readme.txt sits in
        // the list.
        int readme = fileIndex(list, "readme.txt");
        row(list, readme).findViewById(R.id.checkbox).performClick();
        assertEquals("已选1个", text(share.getWindow().getDecorView(), R.id.tv_selected_files));
        assertTrue(button.isEnabled());
        button.performClick();
        clickOk();
        assertTrue(share.isFinishing());

        // Results are replayed outward: the share screen's intent goes back to the picker, which
        // then finishes, and the picker's intent goes back to the main screen; only then does the
        // feed show the new share.
        returnResult(picker, share.getIntent(), share);
        assertTrue(picker.isFinishing());
        returnResult(main, picker.getIntent(), picker);
        ListView feed = (ListView) tab.findViewById(R.id.list_view);
        // The feed is polled until its first item is shared by the current user, and only then is
        // the file name checked.
        waitFor(() -> item(feed, 0).getShareUserName().equals(me()));
        assertEquals("readme.txt", item(feed, 0).getFileName());
    }

    @Test
    public void theShareButtonCountsTheSelectionAndIsEnabledOnlyWithOne() throws Exception {
        MainActivity main = startApp();
        disk();
        discoverTab(main).findViewById(R.id.ib_share).performClick();
        ShareToDiscoverActivity share = startNext(pickDisk(main), ShareToDiscoverActivity.class);
        ListView list = (ListView) share.findViewById(R.id.list_view);
        View root = share.getWindow().getDecorView();
        Button button = (Button) share.findViewById(R.id.btn_share_to_discover);
        waitFor(() -> data(list).getCount() == 5);

        // Check-all selects all five files (count 5) and swaps itself for the check-none control.
        root.findViewById(R.id.tv_check_all).performClick();
        assertEquals("已选5个", text(root, R.id.tv_selected_files));
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_check_none).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_check_all).getVisibility());
        // Unchecking one of five leaves 4 and brings check-all back, which the next two clicks
        // rely on to select all and then clear to 0.
        row(list, 0).findViewById(R.id.checkbox).performClick();
        assertEquals("已选4个", text(root, R.id.tv_selected_files));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_check_all).getVisibility());
        root.findViewById(R.id.tv_check_all).performClick();
        root.findViewById(R.id.tv_check_none).performClick();
        assertEquals("已选0个", text(root, R.id.tv_selected_files));
        assertFalse(button.isEnabled());
    }

    @Test
    public void createRenameAndDeleteAFolderOnTheShareScreen() throws Exception {
        MainActivity main = startApp();
        String disk = disk();
        discoverTab(main).findViewById(R.id.ib_share).performClick();
        ShareToDiscoverActivity share = startNext(pickDisk(main), ShareToDiscoverActivity.class);
        ListView list = (ListView) share.findViewById(R.id.list_view);
        waitFor(() -> data(list).getCount() == 5);
        share.findViewById(R.id.ib_cloud_tools_create).performClick();
        // The new folder is expected at index 0, and the count goes from 5 to 6.
        input("新建夹");
        waitFor(() -> data(list).getCount() == 6);
        assertEquals(0, fileIndex(list, "新建夹"));

        View row = row(list, 0);
        // The row's tool bar has to be expanded before its edit and trash buttons are clicked.
        row.findViewById(R.id.expandable_toggle_button).performClick();
        row.findViewById(R.id.btn_cloud_tools_edit).performClick();
        input("旧照片");
        waitFor(() -> text(row(list, 0), R.id.tv_file_name).equals("旧照片"));
        row(list, 0).findViewById(R.id.btn_cloud_tools_trash).performClick();
        MaterialDialog delete = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The delete confirmation quotes the folder's current name, so it shows the renamed 旧照片
        // and not 新建夹.
        assertEquals("旧照片 将被删除，确定吗？", delete.getContentView().getText().toString());
        delete.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> data(list).getCount() == 5);
        // The server's listing of the root (page 1, up to 10 entries) is checked as well as the
        // adapter, so the delete must have reached the server and left 5 entries.
        assertEquals(5, api("fileList", "cloudTokenId", disk, "filePath", "/", "pageCount", "10", "pageNum", "1")
                .getJSONObject("data").getJSONArray("fileList").length());
    }

    @Test
    public void saveAShareToAFolderOfMyDiskCreatesATask() throws Exception {
        MainActivity main = startApp();
        disk();
        View tab = discoverTab(main);
        ListView feed = (ListView) tab.findViewById(R.id.list_view);
        tab.findViewById(R.id.tv_heat_sequence).performClick(); // the seeded shares lead by heat
        // The time-sort control becomes visible once the heat order has been applied, which marks
        // that the feed has switched.
        waitFor(() -> tab.findViewById(R.id.tv_time_sequence).getVisibility() == View.VISIBLE);
        row(feed, indexOf(feed, "陈小明", "旅行照片")).findViewById(R.id.tv_trans_save).performClick();
        MineCloudDiskActivity picker = pickDisk(main);
        // The picker's title names the share that is being saved.
        assertEquals("转存“旅行照片”", text(picker.getWindow().getDecorView(), R.id.tv_title_bar));

        ForwardToSaveActivity save = startNext(picker, ForwardToSaveActivity.class);
        ListView list = (ListView) save.findViewById(R.id.list_view);
        View root = save.getWindow().getDecorView();
        waitFor(() -> data(list).getCount() == 5);
        int docs = fileIndex(list, "我的文档");
        // The position and the id passed are both the row's index; opening the folder updates the
        // current folder label and the path text to 我的文档/.
        list.performItemClick(row(list, docs), docs, docs);
        waitFor(() -> "我的文档".equals(text(root, R.id.tv_current_folder)));
        assertEquals("我的文档/", text(root, R.id.expand_text_view));
        assertTrue(root.findViewById(R.id.btn_forward_to_save).isEnabled());
        root.findViewById(R.id.btn_forward_to_save).performClick();
        clickOk();
        assertTrue(save.isFinishing());

        main.findViewById(R.id.tv_tab_mine).performClick();
        // The task entry is reached through the fragment tagged tab3, which the Mine tab shows.
        main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.rl_task).performClick();
        Activity tasks = startNext(main, MineTaskActivity.class);
        ListView taskList = (ListView) tasks.findViewById(R.id.list_view);
        waitFor(() -> data(taskList).getCount() == 1);
        // The saved share shows up as one task whose cloud name contains the sharer's account.
        assertTrue(text(row(taskList, 0), R.id.tv_start_cloud_name_id).contains("chenxiaoming@baidu"));
    }

    @Test
    public void shareOneFileToEveryoneAndToAGroup() throws Exception {
        MainActivity main = startApp();
        disk();
        // The start disk chosen on the cloud tab; its file row's share action opens the share screen.
        main.findViewById(R.id.tv_tab_cloud).performClick();
        main.getSupportFragmentManager().findFragmentByTag("tab0").getView().findViewById(R.id.ll_start_tab).performClick();
        MineCloudDiskActivity picker = pickDisk(main);
        // Returning the picker's result to the main screen sets the start disk whose file list
        // shareFromStartDisk reads.
        returnResult(main, picker.getIntent(), picker);
        ShareFileActivity share = shareFromStartDisk(main, "readme.txt");
        ListView list = (ListView) share.findViewById(R.id.list_view);
        TextView send = (TextView) share.findViewById(R.id.tv_right);
        // Data item 0 is not the header tapped below: the header sits at row 0, so row indexes are
        // data indexes plus one.
        assertEquals(1, ((EaseUser) data(list).getItem(0)).getType()); // groups first
        assertEquals(1, ((EaseUser) data(list).getItem(1)).getType());
        assertFalse(send.isEnabled());
        row(list, 0).performClick(); // the "share to Discover" header
        assertTrue(send.isEnabled());
        send.performClick();
        clickOk();
        assertTrue(share.isFinishing());
        // A page of one entry filtered by readme.txt is fetched, and its first entry must name the
        // current user as the sharer.
        JSONObject newest = api("shareToAllFile", "sortCode", "0", "pageCount", "1", "pageNum", "1", "fileName", "readme.txt")
                .getJSONObject("data").getJSONArray("shareFileInfos").getJSONObject(0);
        assertEquals(me(), newest.getString("shareUserName"));

        share = shareFromStartDisk(main, "readme.txt");
        list = (ListView) share.findViewById(R.id.list_view);
        // The loop stops at the first contact whose nick is Project Team. Its row is team + 1
        // because of the header, so a team at data item 1 is clicked as row 2.
        int team = 0;
        while (!"Project Team".equals(((EaseUser) data(list).getItem(team)).getNick())) team++;
        list.performItemClick(row(list, team + 1), team + 1, team + 1);
        share.findViewById(R.id.tv_right).performClick();
        // No dialog is confirmed in the group share; the test waits for the screen to finish
        // instead.
        waitFor(share::isFinishing);
        // In the chat stub, getConversation returns null when nothing was sent to the group, so
        // this line also needs the send to have happened.
        List<EMMessage> messages = EMClient.getInstance().chatManager().getConversation("group-1001").getAllMessages();
        EMMessage message = messages.get(messages.size() - 1);
        assertEquals(EMMessage.ChatType.GroupChat, message.getChatType());
        // The last message in the group must carry the share flag and a ChatShareFile JSON whose
        // fileName is readme.txt.
        assertTrue(message.getBooleanAttribute("is_share_file", false));
        assertEquals("readme.txt", new JSONObject(message.getStringAttribute("ChatShareFile", "{}")).getString("fileName"));
    }

    @Test
    public void theShareScreenPagesAFolderToItsLastPageAndCanBeLeftDuringAnUpload() throws Exception {
        MainActivity main = startApp();
        disk();
        discoverTab(main).findViewById(R.id.ib_share).performClick();
        ShareToDiscoverActivity share = startNext(pickDisk(main), ShareToDiscoverActivity.class);
        lastPageOfPhotos(share);
        // The upload runs on the screen as lastPageOfPhotos left it, inside 我的照片.
        leaveDuringAnUpload(share);
    }

    @Test
    public void theSaveScreenPagesAFolderToItsLastPageAndCanBeLeftDuringAnUpload() throws Exception {
        MainActivity main = startApp();
        disk();
        // The save action of the first feed item opens the same disk picker as the share button
        // does.
        row((ListView) discoverTab(main).findViewById(R.id.list_view), 0).findViewById(R.id.tv_trans_save).performClick();
        ForwardToSaveActivity save = startNext(pickDisk(main), ForwardToSaveActivity.class);
        lastPageOfPhotos(save);
        leaveDuringAnUpload(save);
    }

    /** Waits for the disk picker the screen opened and taps my (only) disk below its header. */
    static MineCloudDiskActivity pickDisk(MainActivity main) {
        MineCloudDiskActivity picker = startNext(main, MineCloudDiskActivity.class);
        ListView disks = (ListView) picker.findViewById(R.id.list_view);
        // The picker lists one disk; row 1 is clicked because row 0 is the header.
        waitFor(() -> data(disks).getCount() == 1);
        disks.performItemClick(row(disks, 1), 1, 1);
        return picker;
    }

    /** On the start disk's list, opens the file row's actions and taps share. */
    static ShareFileActivity shareFromStartDisk(MainActivity main, String name) {
        Fragment start = null;
        // The search keeps the last StartDiskFragment among tab0's child fragments. If there is
        // none, start stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("tab0").getChildFragmentManager().getFragments()) {
            if (f instanceof StartDiskFragment) start = f;
        }
        ListView list = (ListView) start.getView().findViewById(R.id.list_view);
        waitFor(() -> data(list).getCount() == 5);
        View row = row(list, fileIndex(list, name));
        row.findViewById(R.id.expandable_toggle_button).performClick();
        row.findViewById(R.id.btn_cloud_tools_share).performClick();
        return startNext(main, ShareFileActivity.class);
    }

    /** On a disk's file screen, opens 我的照片 (12 photos, 10 to a page) and loads its second and last page. */
    static void lastPageOfPhotos(Activity screen) {
        // endLoadsAtOnce is applied to the screen's pull-to-refresh frame before any page is
        // loaded.
        endLoadsAtOnce((PtrFrameLayout) screen.findViewById(R.id.load_more_list_view_ptr_frame));
        ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor(() -> data(list).getCount() == 5);
        int photos = fileIndex(list, "我的照片");
        list.performItemClick(row(list, photos), photos, photos);
        // The first page shows 10 of the 12 photos, and loadMore must bring the count to exactly
        // 12.
        waitFor(() -> data(list).getCount() == 10);
        loadMore(list);
        waitFor(() -> data(list).getCount() == 12);
    }

    /** On a disk's file screen, uploads a photo picked from the gallery and leaves before the upload's answers arrive. */
    static void leaveDuringAnUpload(Activity screen) throws Exception {
        waitForAnswers();
        File photo = new File(screen.getCacheDir(), "photo.jpg");
        // The photo is 4096 zero bytes written into the screen's cache directory.
        Files.write(photo.toPath(), new byte[4096]);
        screen.findViewById(R.id.ib_cloud_tools_upload).performClick();
        // The upload button opens a MaterialDialog with a list of sources. Its first item starts
        // the gallery activity, which is answered at once with the photo's file Uri.
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        waitFor(() -> items.getChildCount() > 0);
        items.getChildAt(0).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        leaveBeforeTheAnswers(screen);
    }

    static int fileIndex(ListView list, String name) {
        for (int i = 0; i < data(list).getCount(); i++) {
            // Each item is cast to CloudFile.FileListBean, and the first exact name match wins.
            if (((CloudFile.FileListBean) data(list).getItem(i)).getName().equals(name)) return i;
        }
        // An AssertionError with the file name fails the test when no row matches.
        throw new AssertionError("no file " + name);
    }

    /** Types into the open input dialog and confirms it. */
    static void input(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The text is set in the latest dialog's input field and then confirmed with its positive
        // button.
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Waits for the success dialog and confirms it. */
    static void clickOk() {
        // The latest dialog must be a MaterialDialog that is showing before its positive button is
        // clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> true);
    }
}
