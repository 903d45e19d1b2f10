/*
 * Runs each job of the cloud tab through its own screens against the test server. The jobs are
 * adding a soft or hard disk, picking start and target disks and having them restored after a
 * restart, and browsing and paging a disk. They also cover creating, renaming, deleting and
 * uploading files, ordering a move and swapping sides, and revoking a disk. Inherited helpers open
 * the tab, grant and pick disks, and wait until a side lists a given folder with a given count.
 * Calls to api and serverFiles then check what the server holds. Local helpers read the run
 * button's icon, tap list-dialog entries and put files into the media store.
 */
package com.peltetec.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltetec.R;
import com.peltetec.bean.Task;
import com.peltetec.ui.activity.chats.ImageGridActivity;
import com.peltetec.ui.activity.cloud.AddCloudDiskActivity;
import com.peltetec.ui.activity.cloud.AddHardActivity;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.activity.mine.MineTaskActivity;
import com.peltetec.ui.base.BaseWebActivity;
import com.peltetec.utils.SharePreUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the cloud tab, through its own screens against the stand-in. */
public class CloudDiskJobsTest extends CloudTestCase {

    @Test
    public void addADisk() {
        startCloudTab();
        click(R.id.tv_mine_cloud_disk);
        MineCloudDiskActivity mine = startNext(main, MineCloudDiskActivity.class);
        ListView myDisks = (ListView) mine.findViewById(R.id.list_view);
        mine.findViewById(R.id.ib_right).performClick();
        AddCloudDiskActivity add = startNext(mine, AddCloudDiskActivity.class);
        ListView types = (ListView) add.findViewById(R.id.list_view);
        // The type list fills asynchronously. Six rows are expected, with headers at 0 and 4, so
        // soft types sit at 0 to 3 and hard types at 4 and 5.
        waitFor(() -> types.getCount() == 6);
        // Soft disks first under one header, hard disks after under the other.
        assertEquals("授权网盘", text(row(types, 0), R.id.tv_header));
        assertEquals(View.GONE, row(types, 1).findViewById(R.id.tv_header).getVisibility());
        assertEquals("授权硬盘", text(row(types, 4), R.id.tv_header));

        types.performItemClick(row(types, 0), 0, 0);
        BaseWebActivity web = startNext(add, BaseWebActivity.class);
        // A soft type opens a web page under the server's /grant/ path. The test does not follow
        // it; it hands the add screen's result back to the disk list, which must then show the new
        // baidu disk at row 1.
        assertTrue(web.getIntent().getStringExtra("BUNDLE_KEY_URL").startsWith(server.url() + "/grant/"));
        returnResult(mine, add.getIntent(), add);
        waitFor(() -> disks(myDisks).size() == 1);
        assertEquals("百度网盘", text(row(myDisks, 1), R.id.tv_name));

        types.performItemClick(row(types, 4), 4, 4);
        AddHardActivity hard = startNext(add, AddHardActivity.class);
        assertEquals("小米路由器", text(hard.getWindow().getDecorView(), R.id.tv_disk_name));
        View confirm = hard.findViewById(R.id.btn_confirm);
        // Confirm stays off until both number and password are filled: off when empty, still off
        // with only MI-1, on once secret is typed too.
        assertFalse(confirm.isEnabled());
        ((EditText) hard.findViewById(R.id.et_hard_no)).setText("MI-1");
        assertFalse(confirm.isEnabled());
        ((EditText) hard.findViewById(R.id.et_hard_pwd)).setText("secret");
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void pickStartAndTargetDisks() throws Exception {
        startCloudTab();
        // The account string grant returns is what the tab shows as the account and the key into
        // TOKENS.
        String a = grant("baidu"), b = grant("weiyun");
        pick(R.id.ll_start_tab, a);
        assertEquals(a, text(R.id.tv_start_account));
        assertEquals("2TB", text(R.id.tv_start_space));

        MineCloudDiskActivity picker = openPicker(R.id.ll_target_tab);
        ListView list = (ListView) picker.findViewById(R.id.list_view);
        waitFor(() -> !disks(list).isEmpty());
        // With a as the start disk, the target picker lists only b, so a disk used on one side is
        // left out of the other side's picker.
        assertEquals(Collections.singletonList(b), disks(list));
        list.performItemClick(row(list, 1), 1, 1);
        returnResult(main, picker.getIntent(), picker);
        assertEquals(b, text(R.id.tv_target_account));
        // Once both sides have a disk, the run button must be built from the enabled drawable.
        assertEquals(R.drawable.cloud_run_enable, runIcon());
        // The target choice is saved in the TargetDisk preference, which the restart below must
        // bring back.
        assertTrue(SharePreUtil.getInstance().getString("TargetDisk").contains(b));

        // After a restart both choices are back and both disks are listed; the start picker leaves out the target.
        startCloudTab();
        assertEquals(a, text(R.id.tv_start_account));
        assertEquals(b, text(R.id.tv_target_account));
        waitForListing(start(), "百度网盘", 5);
        waitForListing(target(), "腾讯微云", 5);
        ListView startChoices = (ListView) openPicker(R.id.ll_start_tab).findViewById(R.id.list_view);
        waitFor(() -> disks(startChoices).equals(Collections.singletonList(a)));
    }

    @Test
    public void browseADisk() throws Exception {
        startCloudTab();
        String a = grant("baidu");
        pick(R.id.ll_start_tab, a);
        waitForListing(start(), "百度网盘", 5);
        // The photos folder shows 10 entries on its first page and 12 after loading more; going
        // back relists the root's 5.
        clickRow(start(), "我的照片");
        waitForListing(start(), "我的照片", 10);
        loadMore(start());
        waitForListing(start(), "我的照片", 12);
        click(start(), R.id.ib_cloud_tools_back);
        waitForListing(start(), "百度网盘", 5);

        // A folder created on the server outside the app appears only after a pull to refresh,
        // first in the root, taking the count from 5 to 6.
        api("newFolder", "cloudTokenId", TOKENS.get(a), "parentFilePath", "/", "fileNewName", "下载");
        pull(start());
        waitForListing(start(), "百度网盘", 6);
        assertEquals("下载", files(start()).get(0));
    }

    @Test
    public void editFilesAndUpload() throws Exception {
        startCloudTab();
        String a = grant("baidu");
        pick(R.id.ll_start_tab, a);
        waitForListing(start(), "百度网盘", 5);
        clickRow(start(), "我的文档");
        waitForListing(start(), "我的文档", 4);

        // The created folder must show first, ahead of the folder's files, taking the count from 4
        // to 5.
        click(start(), R.id.ib_cloud_tools_create);
        input("合同");
        waitForListing(start(), "我的文档", 5);
        assertEquals("合同", files(start()).get(0));

        // Renaming 预算表.xlsx with the bare name 预算2017 must keep the .xlsx extension.
        rowAction(start(), "预算表.xlsx", R.id.btn_cloud_tools_edit);
        input("预算2017");
        waitFor(() -> files(start()).contains("预算2017.xlsx"));

        rowAction(start(), "年会.pptx", R.id.btn_cloud_tools_trash);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitForListing(start(), "我的文档", 4);
        // After 年会.pptx is deleted through the confirm dialog, the server's listing must match
        // exactly, including the new folder and the renamed spreadsheet.
        assertEquals(Arrays.asList("合同", "产品说明.pdf", "工作总结.docx", "预算2017.xlsx"), serverFiles(a, "/我的文档"));

        // A photo picked from the gallery, which answers with a media-store Uri whose DATA column names the file.
        Uri picked = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "holiday.jpg", 2048);
        // The upload menu's first entry is the gallery, whose ACTION_PICK intent is answered with
        // the media Uri.
        click(start(), R.id.ib_cloud_tools_upload);
        chooseItem(0);
        Intent gallery = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        MaterialDialog progress = dialog();
        assertEquals("正在上传，请稍候…", progress.getContentView().getText().toString());
        // The stored name only has to match holiday*.jpg, so the server may change the name while
        // keeping the stem and extension.
        waitFor(() -> "上传成功".equals(progress.getContentView().getText().toString()));
        assertTrue(serverFiles(a, "/我的文档").stream().anyMatch(name -> name.matches("holiday.*\\.jpg")));

        // A video from the media store list, cancelled on its way: the stand-in's four request threads are kept
        // busy by clients that never send their bodies, so the upload cannot finish before Cancel.
        media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "trip.mp4", 128 << 20);
        // 128 << 20 is 134,217,728 bytes (128 MiB). The earlier dialog is closed first, so
        // dialog() later returns the video's upload dialog.
        progress.getActionButton(DialogAction.POSITIVE).performClick();
        List<Socket> slowClients = new ArrayList<>();
        // Each socket sends headers promising a 9-byte body and then nothing more, so each holds
        // one server thread waiting.
        for (int i = 0; i < 4; i++) {
            Socket socket = new Socket("127.0.0.1", URI.create(server.url()).getPort());
            socket.getOutputStream().write("POST /app/myCloud HTTP/1.1\r\nHost: a\r\nContent-Length: 9\r\n\r\n".getBytes());
            slowClients.add(socket);
        }
        click(start(), R.id.ib_cloud_tools_upload);
        // The second menu entry opens the app's own grid of media files, where the row whose item
        // text contains trip is chosen.
        chooseItem(1);
        ImageGridActivity grid = startNext(main, ImageGridActivity.class);
        ListView choices = (ListView) grid.findViewById(R.id.list_view);
        int position = 0;
        while (!choices.getItemAtPosition(position).toString().contains("trip")) position++;
        choices.performItemClick(row(choices, position), position, position);
        returnResult(main, grid.getIntent(), grid);
        MaterialDialog uploading = dialog();
        assertEquals("正在上传，请稍候…", uploading.getContentView().getText().toString());
        uploading.getActionButton(DialogAction.NEGATIVE).performClick();
        // Cancel must stop the call. The test waits until OkHttp's dispatcher runs no calls, waits
        // once more, and only then frees the server threads.
        waitFor(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        waitFor(() -> true);
        for (Socket socket : slowClients) socket.close();
        // Neither "上传失败" nor "上传成功": the stopped call only closed the dialog.
        assertEquals("正在上传，请稍候…", uploading.getContentView().getText().toString());
        // The server must hold no trip file, so the cancelled upload stored nothing.
        assertFalse(serverFiles(a, "/我的文档").stream().anyMatch(name -> name.startsWith("trip")));

        // The tab is left while an upload's answers are on their way: they find no dialog and no view.
        click(start(), R.id.ib_cloud_tools_upload);
        chooseItem(0);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        leaveBeforeTheAnswers(main);
    }

    @Test
    public void selectAndMoveFilesThenSwap() throws Exception {
        startCloudTab();
        String a = grant("baidu"), b = grant("weiyun");
        pick(R.id.ll_start_tab, a);
        pick(R.id.ll_target_tab, b);
        waitForListing(target(), "腾讯微云", 5);
        clickRow(target(), "我的文档");
        waitForListing(target(), "我的文档", 4);
        click(R.id.ll_start);
        waitForListing(start(), "百度网盘", 5);

        // One check selects one row. Check-all selects all five root entries and shows
        // tv_check_none, which clears the selection again.
        check(start(), "readme.txt");
        assertEquals(1, start().getSelectedFiles().size());
        click(start(), R.id.tv_check_all);
        assertEquals(5, start().getSelectedFiles().size());
        assertEquals(View.VISIBLE, start().getView().findViewById(R.id.tv_check_none).getVisibility());
        click(start(), R.id.tv_check_none);
        assertTrue(start().getSelectedFiles().isEmpty());
        check(start(), "我的照片");
        check(start(), "readme.txt");

        // The test waits until a showing dialog carries the success text, then dismisses it.
        click(R.id.ib_run);
        waitFor(() -> dialog() != null && dialog().isShowing()
                && "下达任务成功，请在我的任务里查看进度!".equals(dialog().getContentView().getText().toString()));
        dialog().dismiss();
        main.findViewById(R.id.tv_tab_mine).performClick();
        // The mine tab's fragment is found by the tag tab3, and its task row opens the task list.
        main.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.rl_task).performClick();
        MineTaskActivity tasks = startNext(main, MineTaskActivity.class);
        ListView taskList = (ListView) tasks.findViewById(R.id.list_view);
        waitFor(() -> taskList.getItemAtPosition(0) instanceof Task.TaskListBean);
        Task.TaskListBean task = (Task.TaskListBean) taskList.getItemAtPosition(0);
        assertEquals(a, task.getFromCloudUserId());
        assertEquals(b, task.getToCloudUserId());
        // 13 files: the photos folder's 12 entries plus readme.txt, so a selected folder is
        // counted by its contents.
        assertEquals(13, task.getFileNum());

        main.findViewById(R.id.tv_tab_cloud).performClick();
        // Swapping exchanges the shown accounts and the StartDisk preference, and each side
        // relists the other disk's root.
        click(R.id.tv_switch_over);
        assertEquals(b, text(R.id.tv_start_account));
        assertEquals(a, text(R.id.tv_target_account));
        assertTrue(SharePreUtil.getInstance().getString("StartDisk").contains(b));
        waitForListing(start(), "腾讯微云", 5);
        waitForListing(target(), "百度网盘", 5);

        // A move that fails after the tab was left only tells so.
        check(start(), "readme.txt");
        // With the server gone and the tab left, the failed move must only leave the
        // network-failure toast.
        loseTheServer();
        click(R.id.ib_run);
        leaveBeforeTheAnswers(main);
        assertEquals("网络请求失败，请稍后重试", lastToast());
    }

    @Test
    public void revokeADisk() throws Exception {
        startCloudTab();
        String a = grant("baidu"), b = grant("weiyun");
        pick(R.id.ll_start_tab, a);
        pick(R.id.ll_target_tab, b);
        waitForListing(start(), "百度网盘", 5);

        click(R.id.tv_mine_cloud_disk);
        MineCloudDiskActivity mine = startNext(main, MineCloudDiskActivity.class);
        ListView list = (ListView) mine.findViewById(R.id.list_view);
        waitFor(() -> disks(list).size() == 2);
        // The row's swipe menu: its delete button sits beside the row's content.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, diskPosition(list, a))).getChildAt(1);
        menu.getChildAt(0).performClick();
        // Deleting a from its swipe menu must leave only b in the list.
        waitFor(() -> disks(list).equals(Collections.singletonList(b)));
        returnResult(main, mine.getIntent(), mine);

        // Revoking the start disk must reset the start side to its placeholder texts, disable run,
        // empty the listing and remove StartDisk. The target must keep b, and the server must hold
        // one disk.
        assertEquals("网盘账号", text(R.id.tv_start_account));
        assertEquals("网盘容量", text(R.id.tv_start_space));
        assertEquals(R.drawable.cloud_run_disable, runIcon());
        assertTrue(files(start()).isEmpty());
        assertNull(SharePreUtil.getInstance().getString("StartDisk"));
        assertEquals(b, text(R.id.tv_target_account));
        assertEquals(1, api("myCloud").getJSONArray("data").length());
    }

    /**
     * Reads which drawable resource the run button's image was created from, through Robolectric's
     * shadow, so tests can compare it with cloud_run_enable or cloud_run_disable.
     */
    private int runIcon() {
        return shadowOf(((ImageButton) cloud.getView().findViewById(R.id.ib_run)).getDrawable()).getCreatedFromResId();
    }

    /** Taps one entry of the latest list dialog. */
    private static void chooseItem(int index) {
        // RecyclerView children exist only once bound, so the wait ends when the wanted entry has
        // a view to click.
        RecyclerView items = dialog().getRecyclerView();
        waitFor(() -> items.getChildCount() > index);
        items.getChildAt(index).performClick();
    }

    /**
     * Adds a file of this size to the device's media store, as the camera or a download would: the store
     * names the file's path, and the file is written there. Returns the file's Uri.
     */
    private Uri media(Uri table, String name, int size) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Only the display name is inserted, so the provider chooses the DATA path. That path is
        // read back and a file of the requested length is made there, giving the upload a real
        // file of that size.
        Uri uri = main.getContentResolver().insert(table, values);
        try (Cursor cursor = main.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            // The parent directory may not exist yet, so it is made before the file is opened.
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(size);
            }
        }
        return uri;
    }
}
