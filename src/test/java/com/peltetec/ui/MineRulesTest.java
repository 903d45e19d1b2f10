/*
 * Checks the rules the mine tab's screens enforce, using MineJobsTest's helpers: the profile
 * form's field checks, which task buttons each task state shows, and what logout clears from
 * memory and preferences. Server data is set up over HTTP, where each read of the task list moves
 * tasks one step, and the screens are read through Robolectric shadows.
 */
package com.peltetec.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peltetec.AppTestCase;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.ui.activity.mine.ImproveUserInfoActivity;
import com.peltetec.ui.activity.mine.MineTaskActivity;
import com.peltetec.ui.activity.mine.SettingActivity;
import com.peltetec.utils.SharePreUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.peltetec.ui.MineJobsTest.advanceTasks;
import static com.peltetec.ui.MineJobsTest.mineTab;
import static com.peltetec.ui.MineJobsTest.move;
import static com.peltetec.ui.MineJobsTest.row;
import static com.peltetec.ui.MineJobsTest.rows;
import static com.peltetec.ui.MineJobsTest.text;
import static com.peltetec.ui.MineJobsTest.twoDisks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the mine tab's jobs rest on: the profile form's checks, task actions by state, what logout clears. */
public class MineRulesTest extends AppTestCase {

    @Test
    public void profileFormChecksItsFieldsBeforeSending() throws Exception {
        MainActivity main = startApp();
        mineTab(main).findViewById(R.id.btn_perfect).performClick();
        ImproveUserInfoActivity form = startNext(main, ImproveUserInfoActivity.class);
        View complete = form.findViewById(R.id.btn_complete);
        // Complete stays disabled until all four fields have text; a nick name of only spaces
        // keeps it disabled.
        assertFalse(complete.isEnabled());
        fill(form, "loginname", "pass1234", "13812345678", "   "); // blank counts as empty
        assertFalse(complete.isEnabled());

        String[][] refused = {
                {"short12", "pass1234", "13812345678", "用户名不合法"},          // login name 8-32
                {"login name", "pass1234", "13812345678", "用户名不合法"},       // printable ASCII, no space
                {"登录名登录名登录名", "pass1234", "13812345678", "用户名不合法"},
                {"loginname", "pass123", "13812345678", "请输入8-12位密码"},     // password 8-12
                {"loginname", "pass123456789", "13812345678", "请输入8-12位密码"},
                {"loginname", "pass1234", "12812345678", "请输入正确的手机号码"}, // mainland mobile prefixes
                {"loginname", "pass1234", "15412345678", "请输入正确的手机号码"},
                {"loginname", "pass1234", "1381234567", "请输入正确的手机号码"},
        };
        // Each case fills all four fields so the button is enabled, and the click must then be
        // refused with the given toast. Resetting first makes lastToast this click's message, and
        // the three values label a failure. E.g. short12 has 7 characters, pass123 has 7,
        // pass123456789 has 13, and 1381234567 has only 10 digits.
        for (String[] c : refused) {
            fill(form, c[0], c[1], c[2], "小明");
            assertTrue(complete.isEnabled());
            ShadowToast.reset();
            complete.performClick();
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], lastToast());
        }
        // No refused case reached the server, so the profile is still incomplete.
        assertEquals("0", api("currentUserInfo").getJSONObject("data").getString("userStatus"));
    }

    @Test
    public void taskActionsFollowTheTaskState() throws Exception {
        MainActivity main = startApp();
        // Tasks in each state the stand-in reaches, over HTTP for brevity; each read of the list
        // moves a task one step (waiting, running, ended).
        String[] disks = twoDisks();
        // The readme read once is running; the music and video moves then start waiting, and the
        // second read makes the readme done and both others running. Removing the third disk and
        // deleting /x make them fail, without and with retry. The cancelled task stays cancelled,
        // and the photos task becomes running on the screen's own read.
        move(disks[0], disks[1], "readme.txt", "/");                   // will be done
        advanceTasks();
        api("grant", "cloudCode", "onedrive");
        String third = api("myCloud").getJSONArray("data").getJSONObject(2).getString("cloudTokenId");
        move(disks[0], third, "音乐", "/");                             // its target disk goes away
        api("newFolder", "cloudTokenId", disks[1], "parentFilePath", "/", "fileNewName", "x");
        move(disks[0], disks[1], "视频", "/x");                         // its target folder goes away
        advanceTasks();
        api("cancelGrant", "cloudTokenId", third);
        api("delFile", "cloudTokenId", disks[1], "filePath", "/x", "fileName", "x");
        String cancelled = move(disks[0], disks[1], "我的文档", "/");
        api("cmTaskOption", "option", "cancel", "taskId", cancelled);
        move(disks[0], disks[1], "我的照片", "/");                      // will be running

        mineTab(main).findViewById(R.id.rl_task).performClick();
        MineTaskActivity tasks = startNext(main, MineTaskActivity.class);
        final ListView list = (ListView) tasks.findViewById(R.id.list_view);
        waitFor(() -> rows(list) == 5);

        // state label -> cancel offered, retry offered
        Map<String, String> expected = new HashMap<>();
        expected.put("进行中", "cancel");
        expected.put("已取消", "");
        expected.put("失败，可重试", "retry");
        expected.put("失败", "");
        expected.put("已完成", "");
        Map<String, String> shown = new HashMap<>();
        // Rows are keyed by label, so five distinct labels are needed to equal the expected map;
        // two rows in one state would collapse into one entry and fail the check.
        for (int i = 0; i < 5; i++) {
            View row = row(list, i);
            shown.put(text(row, R.id.tv_task_state),
                    (row.findViewById(R.id.btn_finish_task).getVisibility() == View.VISIBLE ? "cancel" : "")
                            + (row.findViewById(R.id.btn_start_task).getVisibility() == View.VISIBLE ? "retry" : ""));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void logoutClearsTheUserDisksAndStoredSession() {
        MainActivity main = startApp();
        // Seeds a chat disk and three stored keys, so logout has something to clear that the
        // assertions can see.
        CloudsMoveApplication.instance.chatAuthCloudDisks.add(new AuthCloudDisk());
        for (String key : new String[]{"StartDisk", "TargetDisk", "ChatAuthCloudDisks"}) {
            SharePreUtil.getInstance().putString(key, "{}");
        }
        View mine = mineTab(main);
        waitForAnswers(); // the tab's currentUserInfo answer stores the user again: it is to come before the logout
        mine.findViewById(R.id.rl_setting).performClick();
        SettingActivity setting = startNext(main, SettingActivity.class);
        setting.findViewById(R.id.btn_login_out).performClick();
        waitFor(setting::isFinishing);

        // Settings finishes with RESULT_OK, the result main reacts to after logout in
        // MineJobsTest.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertNull(CloudsMoveApplication.instance.user);
        assertFalse(CloudsMoveApplication.instance.isLogin);
        assertTrue(CloudsMoveApplication.instance.chatAuthCloudDisks.isEmpty());
        // current_user is written by the app at sign-in, so all four keys must be gone after
        // logout.
        for (String key : new String[]{"StartDisk", "TargetDisk", "current_user", "ChatAuthCloudDisks"}) {
            assertNull(key, SharePreUtil.getInstance().getString(key));
        }
    }

    /** Types the four fields of the profile form. */
    static void fill(Activity form, String loginName, String password, String phone, String nickName) {
        ((EditText) form.findViewById(R.id.et_user_name)).setText(loginName);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        ((EditText) form.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) form.findViewById(R.id.et_nick_name)).setText(nickName);
    }
}
