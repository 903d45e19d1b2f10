package com.peltetec.ui;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltetec.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules the cloud tab's jobs rest on. */
public class CloudRulesTest extends CloudTestCase {

    /** Pages are asked for up to maxPage; going up shows the level above as cached and resumes its paging. */
    @Test
    public void pagingAndGoingUpALevel() throws Exception {
        startCloudTab();
        String a = grant("baidu");
        api("newFolder", "cloudTokenId", TOKENS.get(a), "parentFilePath", "/我的照片", "fileNewName", "相册");
        pick(R.id.ll_target_tab, a);
        waitForListing(target(), "百度网盘", 5);
        clickRow(target(), "我的照片");
        waitForListing(target(), "我的照片", 10);
        loadMore(target());
        waitForListing(target(), "我的照片", 13);
        clickRow(target(), "相册");
        waitForListing(target(), "相册", 0);
        assertEquals("/我的照片/相册", target().currentPath);

        // The level above comes back as its first page was cached, and page 2 can be loaded again.
        click(target(), R.id.ib_cloud_tools_back);
        waitForListing(target(), "我的照片", 10);
        assertEquals("/我的照片", target().currentPath);
        loadMore(target());
        waitForListing(target(), "我的照片", 13);

        click(target(), R.id.ib_cloud_tools_back);
        waitForListing(target(), "百度网盘", 5);
        click(target(), R.id.ib_cloud_tools_back);
        assertEquals("百度网盘", text(target().getView(), R.id.tv_current_folder));
        assertEquals("/", target().currentPath);

        // A folder's listing that comes after the tab was left finds no view to fill.
        clickRow(target(), "我的照片");
        leaveBeforeTheAnswers(main);
    }

    /** A new name typed without an extension keeps the old one; one typed with an extension is sent as typed. */
    @Test
    public void renameKeepsTheExtension() throws Exception {
        startCloudTab();
        String a = grant("baidu");
        api("newFolder", "cloudTokenId", TOKENS.get(a), "parentFilePath", "/", "fileNewName", "v1.0");
        pick(R.id.ll_target_tab, a);
        waitForListing(target(), "百度网盘", 6);
        rowAction(target(), "readme.txt", R.id.btn_cloud_tools_edit);
        input("说明");
        waitFor(() -> files(target()).contains("说明.txt"));
        rowAction(target(), "说明.txt", R.id.btn_cloud_tools_edit);
        input("说明.md");
        waitFor(() -> files(target()).contains("说明.md"));
        rowAction(target(), "音乐", R.id.btn_cloud_tools_edit);
        input("歌曲");
        waitFor(() -> files(target()).contains("歌曲"));
        // A folder's name has no extension, dot or not.
        rowAction(target(), "v1.0", R.id.btn_cloud_tools_edit);
        input("v2");
        waitFor(() -> files(target()).contains("v2"));
        assertEquals(Arrays.asList("v2", "我的文档", "我的照片", "歌曲", "视频", "说明.md"), serverFiles(a, "/"));
    }

    /** ib_run checks, in order: start disk, target disk, a selection, the target's open folder, the network. */
    @Test
    public void runChecksInOrder() throws Exception {
        startCloudTab();
        click(R.id.ib_run);
        assertEquals("请选择起始盘!", lastToast());

        String a = grant("baidu"), b = grant("weiyun"), c = grant("onedrive");
        pick(R.id.ll_start_tab, a);
        click(R.id.ll_start);
        waitForListing(start(), "百度网盘", 5);
        check(start(), "readme.txt");
        click(R.id.ib_run);
        assertEquals("请选择目标盘!", lastToast());

        // A target whose listing fails (revoked meanwhile) has no open folder; the restart clears the selection.
        pick(R.id.ll_target_tab, b);
        api("cancelGrant", "cloudTokenId", TOKENS.get(b));
        startCloudTab();
        waitForListing(start(), "百度网盘", 5);
        waitFor(() -> "网盘不存在或未授权".equals(lastToast()));
        click(R.id.ib_run);
        assertEquals("请选择要搬家的文件！", lastToast());

        check(start(), "readme.txt");
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        click(R.id.ib_run);
        assertEquals("请选择要搬家目标盘文件夹", lastToast());

        shadowOf(network).setActiveNetworkInfo(online);
        pick(R.id.ll_target_tab, c);
        waitForListing(target(), "OneDrive", 5);
        shadowOf(network).setActiveNetworkInfo(null);
        click(R.id.ib_run);
        assertEquals("网络不可用，请检查网络设置", lastToast());
    }

    /** The code loads two pictures by their pinned ids (res://com.peltetec/<id>): the empty disk and the folder. */
    @Test
    public void picturesNamedByNumberAreTheEmptyDiskAndTheFolder() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("icon_disk_default", res.getResourceEntryName(2130837598));
        assertEquals("icon_folder_large", res.getResourceEntryName(2130837882));
        assertNotNull(res.getDrawable(2130837598));
        assertNotNull(res.getDrawable(2130837882));
    }
}
