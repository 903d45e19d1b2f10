/*
 * Checks the app's frame under Robolectric. A first start must sign a new device in and show the
 * cloud tab. A user kept only in the "current_user" preference must be signed in again by the
 * application's onCreate, and the splash screen must then go straight to MainActivity. Each bottom
 * tab must show its own fragment and mark itself selected. Every test starts from startApp and
 * reads shared login state through CloudsMoveApplication.instance.
 */
package com.peltetec;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.hyphenate.chat.EMClient;
import com.peltetec.ui.fragment.CloudDiskFragment;
import com.peltetec.ui.fragment.DiscoverFragment;
import com.peltetec.ui.fragment.FriendsFragment;
import com.peltetec.ui.fragment.MineFragment;
import com.peltetec.utils.SharePreUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FrameTest extends AppTestCase {

    /**
     * Returns the first fragment in the support manager's list that reports itself visible, or
     * null when none does; the tab assertions rely on it naming the current tab's fragment.
     */
    private static Fragment shown(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) return fragment;
        }
        return null;
    }

    @Test
    public void startSignsANewDeviceInAndShowsTheCloudTab() {
        MainActivity main = startApp();
        CloudsMoveApplication app = CloudsMoveApplication.instance;
        assertTrue(app.isLogin);
        assertNotNull(app.signLogin);
        // The preference is only required to contain the sign-in token, so the stored record may
        // hold it among other fields.
        assertTrue(SharePreUtil.getInstance().getString("current_user").contains(app.signLogin));
        assertEquals(app.user.getHuanXinUserName(), EMClient.getInstance().getCurrentUser());
        assertTrue(shown(main) instanceof CloudDiskFragment);
    }

    @Test
    public void aStoredUserSkipsTheSignIn() {
        startApp();
        CloudsMoveApplication app = CloudsMoveApplication.instance;
        String signLogin = app.signLogin;
        // As after a restart: nothing in memory, the user only in the "current_user" preference.
        app.user = null;
        app.signLogin = null;
        app.isLogin = false;
        // With login flag, token and user all cleared, running onCreate again must rebuild all
        // three from the preference alone.
        app.onCreate();
        assertTrue(app.isLogin);
        assertEquals(signLogin, app.signLogin);
        assertEquals(signLogin, app.user.getSignLogin());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a stored user the launcher opens MainActivity at once, before any answer could come.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainActivity main = startApp();
        // The arrays are parallel, so tabs[i] must show fragments[i]; the cloud tab is last, so
        // the loop ends on the tab startApp began with.
        int[] tabs = {R.id.tv_tab_friends, R.id.tv_tab_discover, R.id.tv_tab_mine, R.id.tv_tab_cloud};
        Class<?>[] fragments = {FriendsFragment.class, DiscoverFragment.class, MineFragment.class, CloudDiskFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            assertTrue(fragments[i].isInstance(shown(main)));
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        // After the loop the cloud tab is selected, so an earlier tab such as mine must have lost
        // its selected state.
        assertFalse(main.findViewById(R.id.tv_tab_mine).isSelected());
    }
}
