/*
 * Drives the mine tab's user-facing jobs end to end under Robolectric. Each test starts the app,
 * sets up server data with direct HTTP calls through api, then clicks through the tab and its
 * screens. It checks the views against what currentUserInfo, the stored user and the chat client
 * report. Each read of the task list moves tasks one step, so tests call advanceTasks a set number
 * of times before opening a screen to reach a wanted state. Screens opened by a click are taken
 * with startNext, and their results go back through returnResult or receiveResult. The static
 * helpers are shared with MineRulesTest.
 */
package com.peltetec.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.peltetec.AppTestCase;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.SplashActivity;
import com.peltetec.bean.User;
import com.peltetec.ui.activity.mine.AboutUsActivity;
import com.peltetec.ui.activity.mine.BuyTrafficActivity;
import com.peltetec.ui.activity.mine.ImproveUserInfoActivity;
import com.peltetec.ui.activity.mine.MineNoticeActivity;
import com.peltetec.ui.activity.mine.MineOrderActivity;
import com.peltetec.ui.activity.mine.MineTaskActivity;
import com.peltetec.ui.activity.mine.MineTaskDetailActivity;
import com.peltetec.ui.activity.mine.ModifyNickNameActivity;
import com.peltetec.ui.activity.mine.ModifyPasswordActivity;
import com.peltetec.ui.activity.mine.ModifyPhoneNumberActivity;
import com.peltetec.ui.activity.mine.SettingActivity;
import com.peltetec.utils.SharePreUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the mine tab, each from the app's start against the stand-in server. */
public class MineJobsTest extends AppTestCase {

    /** FileProvider caches its roots for the JVM, but every Robolectric test has its own cache folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is static, so get(null) reads it without an instance; clearing it before each
        // test makes the next content Uri resolve against this test's folders rather than a root
        // cached by an earlier test.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void accountAndTrafficComeFromCurrentUserInfoAndAreStored() throws Exception {
        // The app is started once before the HTTP setup and again after it, so the tab's values
        // read at the end reflect the finished move.
        startApp();
        // Some traffic used: a move finished on two disks (created over HTTP for brevity).
        String[] disks = twoDisks();
        move(disks[0], disks[1], "视频", "/");
        // One read takes the new task from waiting to running and the second from running to
        // ended, so the move's traffic is counted before the app opens again.
        advanceTasks();
        advanceTasks();
        View mine = mineTab(startApp()); // the app opened again refreshes the tab
        final ProgressBar progress = (ProgressBar) mine.findViewById(R.id.progress);
        // Progress starts at 0, so a positive value shows the refreshed answer has been applied to
        // the tab; the assertions below then read the same answer from the server.
        waitFor(() -> progress.getProgress() > 0);

        JSONObject me = api("currentUserInfo").getJSONObject("data");
        String percent = me.getString("flowPercent");
        assertEquals(me.getString("userName"), text(mine, R.id.tv_account));
        assertEquals("已用 " + me.getString("flowValue") + "（" + percent + "）", text(mine, R.id.tv_used_flow));
        assertEquals("总流量 " + me.getString("tFlowValue"), text(mine, R.id.tv_total_flow));
        assertEquals("流量有效期至 " + me.getString("flowEndTime"), text(mine, R.id.tv_flow_end_time));
        // The percent string carries a sign, e.g. "37%" becomes 37, which must equal the bar's
        // progress.
        assertEquals(Integer.parseInt(percent.replace("%", "")), progress.getProgress());
        assertEquals(percent, storedUser().getFlowPercent());
    }

    @Test
    public void avatarFromTheGalleryIsCroppedCompressedUploadedAndShown() throws Exception {
        MainActivity main = startApp();
        ShadowActivity.IntentForResult started = pickPortrait(main, 0); // from the gallery
        // Request codes started from a fragment carry the fragment's index in the upper 16 bits,
        // so masking with 0xffff leaves the tab's own code; here 127 is the gallery and crop code
        // and 128 the camera's.
        assertEquals(127, started.requestCode & 0xffff);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        answerWithPhoto(main, started); // the gallery crops into the output Uri
        // The heading URL is empty until the upload answers, so a non-empty value means the new
        // avatar has been stored on the user.
        waitFor(() -> CloudsMoveApplication.instance.user.getHeadingUrl().length() > 0);

        String url = CloudsMoveApplication.instance.user.getHeadingUrl();
        assertEquals(url, api("currentUserInfo").getJSONObject("data").getString("headingUrl"));
        assertEquals(url, storedUser().getHeadingUrl());
        // The chat client's avatar for the signed-in chat user is set to the same URL, so the
        // in-memory user, the stored user, the server and the chat client all agree.
        assertEquals(url, EMClient.getInstance().getUserAvatar(EMClient.getInstance().getCurrentUser()));
        BufferedImage uploaded;
        try (InputStream in = new URL(url).openStream()) {
            uploaded = ImageIO.read(in);
        }
        // The written photo is 1200x1600, so an uploaded image within 640x854 shows it was scaled
        // down before upload rather than sent as picked.
        assertTrue(uploaded.getWidth() <= 640 && uploaded.getHeight() <= 854); // compressed
    }

    @Test
    public void avatarFromTheCameraIsCroppedThenUploaded() throws Exception {
        MainActivity main = startApp();
        ShadowActivity.IntentForResult camera = pickPortrait(main, 1);
        // Item 1 starts the camera under code 128; its answer then starts a crop under 127, the
        // same code the gallery uses, so both paths end in the one result handler that uploads.
        assertEquals(128, camera.requestCode & 0xffff);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        answerWithPhoto(main, camera);
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(127, crop.requestCode & 0xffff);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        answerWithPhoto(main, crop);
        waitFor(() -> CloudsMoveApplication.instance.user.getHeadingUrl().length() > 0);
        assertEquals(CloudsMoveApplication.instance.user.getHeadingUrl(),
                api("currentUserInfo").getJSONObject("data").getString("headingUrl"));
    }

    @Test
    public void leavingBeforeTheUserInfoAnswers() throws Exception {
        MainActivity main = startApp();
        // Waiting for the first answers leaves only the request made by the re-created view
        // pending when the activity goes away.
        waitForAnswers(); // the tabs' first answers have come
        // The mine tab's view made anew, whose start asks for currentUserInfo again.
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("tab3");
        // Detaching and attaching rebuilds the tab's view, and commitNow runs it at once so the
        // new request is already sent before leaving.
        main.getSupportFragmentManager().beginTransaction().detach(mine).attach(mine).commitNow();
        leaveBeforeTheAnswers(main); // the tab's view is gone when the answer comes
    }

    @Test
    public void leavingWhileThePortraitUploads() throws Exception {
        MainActivity main = startApp();
        waitForAnswers();
        answerWithPhoto(main, pickPortrait(main, 0));
        leaveBeforeTheAnswers(main); // the tab's view is gone when the upload's answer comes
        // Even with the view gone, the upload's answer still updates the stored user to the
        // server's URL.
        assertEquals(api("currentUserInfo").getJSONObject("data").getString("headingUrl"), storedUser().getHeadingUrl());
    }

    /**
     * Opens the portrait dialog and clicks the item at the given position, 0 for the gallery and 1
     * for the camera as the tests use them, and returns the activity start that click caused.
     */
    private static ShadowActivity.IntentForResult pickPortrait(MainActivity main, int item) {
        mineTab(main).findViewById(R.id.head_portrait).performClick();
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's RecyclerView binds no view holders until it is measured and laid out, so
        // without these two calls findViewHolderForAdapterPosition would have nothing to return.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        items.findViewHolderForAdapterPosition(item).itemView.performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Writes a photo into the intent's output Uri and answers RESULT_OK, as the camera or gallery app would. */
    private static void answerWithPhoto(MainActivity main, ShadowActivity.IntentForResult started) throws Exception {
        // The app chooses where the photo goes through EXTRA_OUTPUT; the write goes through the
        // content resolver, so it depends on the FileProvider roots being reset before each test.
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            ImageIO.write(new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result carries an empty Intent, so the app has to read the photo from the Uri it
        // passed, not from the result data.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void completingTheProfileHidesTheButton() throws Exception {
        MainActivity main = startApp();
        View mine = mineTab(main);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_perfect).getVisibility());
        mine.findViewById(R.id.btn_perfect).performClick();
        // Peeking leaves the intent queued for startNext, and keeps it at hand so the form's
        // result can be handed back to main later.
        Intent started = shadowOf(main).peekNextStartedActivity();
        ImproveUserInfoActivity form = startNext(main, ImproveUserInfoActivity.class);
        // Eight digits from the clock, e.g. 1234567890123 % 100000000 gives 67890123. That makes a
        // 13-character login name within the form's 8 to 32 and an 11-digit phone starting 138,
        // both passing the checks MineRulesTest covers.
        String unique = String.format("%08d", System.nanoTime() % 100000000L);
        MineRulesTest.fill(form, "login" + unique, "pass1234", "138" + unique, "小明");
        form.findViewById(R.id.btn_complete).performClick();
        waitFor(form::isFinishing);
        // The form's result goes back to main, which refreshes the tab: the button hides and the
        // account shows the new nick name.
        returnResult(main, started, form);

        assertEquals(View.INVISIBLE, mine.findViewById(R.id.btn_perfect).getVisibility());
        assertEquals("小明", text(mine, R.id.tv_account));
        JSONObject me = api("currentUserInfo").getJSONObject("data");
        // userStatus moves from 0 to 1 once the profile is complete; MineRulesTest checks it stays
        // 0 when the form refuses.
        assertEquals("1", me.getString("userStatus"));
        assertEquals("login" + unique, me.getString("loginName"));
        assertEquals("138" + unique, storedUser().getPhone());
        assertEquals("小明", EMClient.getInstance().getUserNick(EMClient.getInstance().getCurrentUser()));
    }

    @Test
    public void myTasksCancelRetryAndBrowse() throws Exception {
        MainActivity main = startApp();
        // Disks and moves over HTTP for brevity (the move itself is the cloud tab's job).
        String[] disks = twoDisks();
        // The photos move targets /gone and one read makes it running; /gone is then deleted, so
        // its next step fails with retry offered, while the readme move is left waiting.
        api("newFolder", "cloudTokenId", disks[1], "parentFilePath", "/", "fileNewName", "gone");
        move(disks[0], disks[1], "我的照片", "/gone");
        advanceTasks();
        api("delFile", "cloudTokenId", disks[1], "filePath", "/gone", "fileName", "gone");
        move(disks[0], disks[1], "readme.txt", "/");
        // The screen's list runs each task on one step: the photos fail, the readme runs.
        mineTab(main).findViewById(R.id.rl_task).performClick();
        MineTaskActivity tasks = startNext(main, MineTaskActivity.class);
        final ListView list = (ListView) tasks.findViewById(R.id.list_view);
        waitFor(() -> rows(list) == 2);

        View running = rowWith(list, "进行中"), failed = rowWith(list, "失败，可重试");
        assertEquals("进度0.0% 成功0个 失败0个", text(running, R.id.tv_task_num));
        // The photos folder holds 12 files, 10 on the detail's first page and 2 on its second, so
        // all 12 count as failed; nothing has moved for either task yet, hence 0.0%.
        assertEquals("进度0.0% 成功0个 失败12个", text(failed, R.id.tv_task_num));
        // Cancelling the running readme and retrying the failed photos change the labels. rowWith
        // is called again after each wait because row builds a fresh view from current data, and a
        // view got earlier does not update.
        running.findViewById(R.id.btn_finish_task).performClick();
        waitFor(() -> rowWith(list, "已取消") != null);
        failed.findViewById(R.id.btn_start_task).performClick();
        waitFor(() -> rowWith(list, "等待中") != null);
        // A retried task is waiting again, so it offers cancel as the running one did.
        assertEquals(View.VISIBLE, rowWith(list, "等待中").findViewById(R.id.btn_finish_task).getVisibility());

        // Open the photos task: its folder, into it and up again.
        rowWith(list, "等待中").findViewById(R.id.rl_task).performClick();
        MineTaskDetailActivity detail = startNext(tasks, MineTaskDetailActivity.class);
        final ListView files = (ListView) detail.findViewById(R.id.list_view);
        endLoadsAtOnce((PtrFrameLayout) detail.findViewById(R.id.load_more_list_view_ptr_frame));
        // The detail first lists the moved folder itself as one row; clicking it opens the
        // folder's contents.
        waitFor(() -> rows(files) == 1);
        assertEquals("我的照片", text(row(files, 0), R.id.tv_file_name));
        shadowOf(files).performItemClick(0);
        waitFor(() -> rows(files) == 10);
        assertEquals("IMG_0001.jpg", text(row(files, 0), R.id.tv_file_name));
        loadMore(files); // the folder's second and last page
        waitFor(() -> rows(files) == 12);
        // The title follows the folder opened; tv_right goes back up a level, restoring the single
        // row and the detail's own title with no wait needed.
        assertEquals("我的照片", title(detail));
        detail.findViewById(R.id.tv_right).performClick();
        assertEquals(1, rows(files));
        assertEquals("任务详情", title(detail));
    }

    @Test
    public void myTasksPulledAfterTheServerHasNoneShowNone() throws Exception {
        MainActivity main = startApp();
        String[] disks = twoDisks();
        move(disks[0], disks[1], "readme.txt", "/");
        mineTab(main).findViewById(R.id.rl_task).performClick();
        MineTaskActivity tasks = startNext(main, MineTaskActivity.class);
        ListView list = (ListView) tasks.findViewById(R.id.list_view);
        waitFor(() -> rows(list) == 1);
        // Letting the screen's first load answer before the session changes keeps that answer from
        // landing after the pull.
        waitForAnswers();
        // The session moves to an account with no tasks: the server's first page now comes back empty.
        CloudsMoveApplication.instance.signLogin = api("visitorByDevice", "deviceId", "none" + System.nanoTime())
                .getJSONObject("data").getString("signLogin");
        // A new device id signs in a fresh visitor with no tasks; the pull's empty first page must
        // clear the old row rather than leave it.
        pull((PtrFrameLayout) tasks.findViewById(R.id.load_more_list_view_ptr_frame));
        waitForAnswers();
        assertEquals(0, rows(list));
    }

    @Test
    public void settingsChangeAccountThenLogoutSignsInAgain() throws Exception {
        MainActivity main = startApp();
        mineTab(main).findViewById(R.id.rl_setting).performClick();
        Intent started = shadowOf(main).peekNextStartedActivity();
        SettingActivity setting = startNext(main, SettingActivity.class);

        // An 11-digit phone made of 139 and eight digits from the clock.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        modify(setting, R.id.rl_modify_phone_number, ModifyPhoneNumberActivity.class, R.id.et_phone_number, phone);
        modify(setting, R.id.rl_modify_nickname, ModifyNickNameActivity.class, R.id.et_nick_name, "新昵称");
        modify(setting, R.id.rl_modify_password, ModifyPasswordActivity.class, R.id.et_password, "newpass99");
        JSONObject me = api("currentUserInfo").getJSONObject("data");
        assertEquals(phone, me.getString("phone"));
        assertEquals("新昵称", me.getString("userName"));
        assertEquals("新昵称", storedUser().getUserName());
        assertEquals(phone, storedUser().getPhone());
        // A wrong old password is refused with status 0 and the new one accepted with status 1,
        // which shows the password change reached the server.
        assertEquals(0, api("mPassword", "oldPassword", "wrong", "password", "x").getInt("status"));
        assertEquals(1, api("mPassword", "oldPassword", "newpass99", "password", "newpass99").getInt("status"));

        String oldSign = CloudsMoveApplication.instance.signLogin;
        String chatName = CloudsMoveApplication.instance.user.getHuanXinUserName();
        // The session and chat name captured just above must belong to the same account, under a
        // different session, after signing in again.
        setting.findViewById(R.id.btn_login_out).performClick();
        waitFor(setting::isFinishing);
        // Handing the settings result back to main makes main finish and the chat client drop its
        // user.
        returnResult(main, started, setting);
        assertTrue(main.isFinishing());
        assertNull(EMClient.getInstance().getCurrentUser());
        // The splash signs the same device in again: a new session of the same account.
        startNext(startNext(main, SplashActivity.class), MainActivity.class);
        assertNotEquals(oldSign, CloudsMoveApplication.instance.signLogin);
        assertEquals(phone, storedUser().getPhone());
        assertEquals(chatName, EMClient.getInstance().getCurrentUser());
    }

    @Test
    public void noticesAboutBuyTrafficAndOrdersOpen() {
        MainActivity main = startApp();
        View mine = mineTab(main);
        mine.findViewById(R.id.rl_notice).performClick();
        assertEquals("通知", title(startNext(main, MineNoticeActivity.class)));
        mine.findViewById(R.id.rl_about_us).performClick();
        assertEquals("关于我们", title(startNext(main, AboutUsActivity.class)));
        mine.findViewById(R.id.rl_buy_traffic).performClick();
        BuyTrafficActivity traffic = startNext(main, BuyTrafficActivity.class);
        assertEquals("购买流量", title(traffic));
        assertEquals(3, ((ListView) traffic.findViewById(R.id.list_view)).getAdapter().getCount());
        mine.findViewById(R.id.rl_order).performClick();
        MineOrderActivity orders = startNext(main, MineOrderActivity.class);
        assertEquals("我的订单", title(orders));
        ListView orderList = orders.findViewById(R.id.list_view);
        // The lists are filled from their screens' answers, and the first order row must also have
        // been laid out with a height.
        assertEquals(6, orderList.getAdapter().getCount());
        assertTrue(orderList.getChildAt(0).getHeight() > 0);
    }

    // ---- helpers ----

    /** Shows the mine tab and returns its view. */
    static View mineTab(MainActivity main) {
        // Clicking the tab queues the fragment change; idling the main looper runs it, so the
        // fragment tagged tab3 has its view when read.
        main.findViewById(R.id.tv_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String title(Activity activity) {
        // The title bar is part of the activity layout, so its text is found from the decor view.
        return text(activity.getWindow().getDecorView(), R.id.tv_title_bar);
    }

    /** The rows of a list, without its load-more footer. */
    static int rows(ListView list) {
        // E.g. 12 files plus a load-more footer give getCount 13 and 12 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row showing the task state label, or null. */
    static View rowWith(ListView list, String state) {
        for (int i = 0; i < rows(list); i++) {
            if (state.equals(text(row(list, i), R.id.tv_task_state))) return row(list, i);
        }
        return null;
    }

    /** The row view the list shows at position. */
    static View row(ListView list, int position) {
        // No view is passed for reuse, so the adapter builds the row from its current data on each
        // call; the result is not the view on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static User storedUser() {
        // Reads the user as the app last stored it as JSON under current_user, apart from the
        // in-memory user.
        return new Gson().fromJson(SharePreUtil.getInstance().getString("current_user"), User.class);
    }

    /** Two disks of the signed-in user, granted over HTTP: their cloudTokenIds. */
    static String[] twoDisks() throws Exception {
        // The two grants give myCloud at least two entries; the first two are used as source and
        // target.
        api("grant", "cloudCode", "baidu");
        api("grant", "cloudCode", "weiyun");
        JSONArray disks = api("myCloud").getJSONArray("data");
        return new String[]{disks.getJSONObject(0).getString("cloudTokenId"), disks.getJSONObject(1).getString("cloudTokenId")};
    }

    /** Moves the top-level item name of disk from into the folder toPath of disk to; the new taskId. */
    static String move(String from, String to, String name, String toPath) throws Exception {
        // Only the first 50 entries of the source root are searched by name; the matching id and
        // name, with the target path as toFileId, make the moveFile request.
        JSONArray root = api("fileList", "cloudTokenId", from, "filePath", "/", "pageCount", "50", "pageNum", "1")
                .getJSONObject("data").getJSONArray("fileList");
        String id = null;
        for (int i = 0; i < root.length(); i++)
            if (root.getJSONObject(i).getString("name").equals(name)) id = root.getJSONObject(i).getString("id");
        return api("moveFile", "fromCloudTokenId", from, "toCloudTokenId", to, "fromFileIds", id, "fromFileNames", name,
                "toFileId", toPath).getJSONObject("data").getString("taskId");
    }

    /** The stand-in runs each task one step (waiting, running, ended) whenever the task list is read. */
    static void advanceTasks() throws Exception {
        api("cmTaskList", "pageCount", "10", "pageNum", "1");
    }

    /** Opens a modify screen from the settings, types value into field, confirms and waits for it to close. */
    private static void modify(SettingActivity setting, int row, Class<? extends Activity> screen, int field, String value) {
        // The form is confirmed and waited on until it closes, so the change has been answered
        // before the caller reads the server.
        setting.findViewById(row).performClick();
        Activity form = startNext(setting, screen);
        ((TextView) form.findViewById(field)).setText(value);
        form.findViewById(R.id.btn_confirm).performClick();
        waitFor(form::isFinishing);
    }
}
