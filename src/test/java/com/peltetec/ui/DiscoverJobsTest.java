/*
 * Drives the discover tab and the two screens it opens, search and a shared folder's detail, on a
 * running MainActivity. Shares are made directly over HTTP (disk grants a disk, shareToAll shares
 * named entries) and then checked through the lists. data unwraps the list's adapter wrappers to
 * reach the ShareFile items, while row builds views through the wrappers as the list would draw
 * them. Tests wait on item counts or on which sort option is visible before asserting, and the
 * static helpers are also used by ShareJobsTest.
 */
package com.peltetec.ui;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.hyphenate.chat.EMClient;
import com.peltetec.AppTestCase;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.bean.ShareFile;
import com.peltetec.ui.activity.contacts.UserProfileActivity;
import com.peltetec.ui.activity.discover.DiscoverDetailActivity;
import com.peltetec.ui.activity.discover.SearchDiscoverActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab's feed, its search, a shared folder's inside and asking a sharer to be a friend. */
public class DiscoverJobsTest extends AppTestCase {

    @Test
    public void browseByTimeAndByHeatWithRowContent() throws Exception {
        MainActivity main = startApp();
        View tab = discoverTab(main);
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        // The feed opens sorted by time, newest first.
        assertNewestFirst(list);
        // By time, the option offered is heat; switching offers time and lists the most saved first.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_heat_sequence).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_time_sequence).getVisibility());
        tab.findViewById(R.id.tv_heat_sequence).performClick();
        waitFor(() -> tab.findViewById(R.id.tv_time_sequence).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_heat_sequence).getVisibility());
        // Sorted by heat, the save counts never increase down the list; equal counts are allowed.
        for (int i = 1; i < data(list).getCount(); i++) assertTrue(item(list, i - 1).getCount() >= item(list, i).getCount());

        // A seeded share, found by sharer and file name because its position depends on what other
        // tests shared.
        View row = row(list, indexOf(list, "陈小明", "Java编程思想.pdf"));
        assertEquals("陈小明", text(row, R.id.tv_user_name));
        assertEquals("PDF文件 18MB 剩余5天", text(row, R.id.tv_desc));
        assertEquals("转存15次", text(row, R.id.tv_trans_save_count));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_add_friend).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_requested).getVisibility());
        // A file's row drawn in a view recycled from a folder's row opens no folder.
        View recycled = data(list).getView(indexOf(list, "陈小明", "旅行照片"), null, list);
        data(list).getView(indexOf(list, "陈小明", "Java编程思想.pdf"), recycled, list).findViewById(R.id.rl_discover_detail).performClick();
        // No activity started, so the recycled file row kept none of the folder row's click
        // behaviour.
        assertNull(shadowOf(main).getNextStartedActivity());

        tab.findViewById(R.id.tv_time_sequence).performClick();
        waitFor(() -> tab.findViewById(R.id.tv_heat_sequence).getVisibility() == View.VISIBLE);
        assertNewestFirst(list);
        // The feed's answer that comes after the tab was left finds no view to fill.
        tab.findViewById(R.id.tv_heat_sequence).performClick();
        // Asks for the heat order and leaves the tab before the answer arrives.
        leaveBeforeTheAnswers(main);
    }

    @Test
    public void nextPageThenPullToRefresh() throws Exception {
        startApp();
        // Twelve new shares of mine (over HTTP for brevity): the feed has more than a page now.
        String disk = disk();
        shareToAll(disk, "/我的照片", "IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg", "IMG_0004.jpg", "IMG_0005.jpg",
                "IMG_0006.jpg", "IMG_0007.jpg", "IMG_0008.jpg", "IMG_0009.jpg", "IMG_0010.jpg", "IMG_0011.jpg", "IMG_0012.jpg");
        // Started again so the feed's first load includes the twelve new shares.
        View tab = discoverTab(startApp()); // the app opened again
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        waitForAnswers(); // the feed's first loads (initData and autoRefresh) have settled
        endLoadsAtOnce((PtrFrameLayout) tab.findViewById(R.id.load_more_list_view_ptr_frame));
        // The first page holds ten items, and my newest share leads it.
        assertEquals(10, data(list).getCount());
        assertEquals(me(), item(list, 0).getShareUserName());
        // Page after page up to the last one.
        int total = api("shareToAllFile", "sortCode", "1", "pageCount", "1000", "pageNum", "1")
                .getJSONObject("data").getJSONArray("shareFileInfos").length();
        // shown is taken on each pass so the wait ends once this load has appended anything; the
        // loop stops when the list holds every share the server reports.
        while (data(list).getCount() < total) {
            int shown = data(list).getCount();
            loadMore(list);
            waitFor(() -> data(list).getCount() > shown);
        }
        Set<String> tokens = new HashSet<>();
        // HashSet.add returns false on a repeat, so any share listed twice across pages fails the
        // test.
        for (int i = 0; i < data(list).getCount(); i++) assertTrue(tokens.add(item(list, i).getTokenShareId()));

        shareToAll(disk, "/", "readme.txt");
        list.setSelection(0); // back at the top, where a pull starts: after the load-more the list may stand at its end
        shadowOf(Looper.getMainLooper()).idle();
        pull((PtrFrameLayout) tab.findViewById(R.id.load_more_list_view_ptr_frame));
        waitFor(() -> item(list, 0).getFileName().equals("readme.txt") && item(list, 0).getShareUserName().equals(me()));
        // The refresh replaces the list with a fresh first page of ten instead of appending to the
        // pages already loaded.
        assertEquals(10, data(list).getCount());
    }

    @Test
    public void searchByNameRestartingItsPages() throws Exception {
        MainActivity main = startApp();
        // A base-36 nanoTime suffix keeps the folder names unique across runs, so only this test's
        // shares match the search.
        String key = "夏" + Long.toString(System.nanoTime(), 36);
        String disk = disk();
        List<String> names = new ArrayList<>();
        // Eleven matches are one more than a page of ten, so the search needs a second page.
        for (int i = 1; i <= 11; i++) {
            names.add(key + "-" + i);
            api("newFolder", "cloudTokenId", disk, "parentFilePath", "/", "fileNewName", key + "-" + i);
        }
        shareToAll(disk, "/", names.toArray(new String[0]));
        discoverTab(main).findViewById(R.id.tv_search).performClick();
        SearchDiscoverActivity search = startNext(main, SearchDiscoverActivity.class);
        EditText edit = (EditText) search.findViewById(R.id.editText);
        ListView list = (ListView) search.findViewById(R.id.list_view);
        endLoadsAtOnce((PtrFrameLayout) search.findViewById(R.id.load_more_list_view_ptr_frame));

        // A blank query lists nothing and shows no toast.
        edit.setText("  ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> true);
        assertEquals(0, data(list).getCount());
        assertNull(lastToast());

        edit.setText(key);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> data(list).getCount() == 10);
        loadMore(list);
        waitFor(() -> data(list).getCount() == 11);
        for (int i = 0; i < 11; i++) assertTrue(item(list, i).getFileName().startsWith(key));

        // A new search starts again from page 1 (the old one had reached page 2).
        edit.setText(key + "-7");
        // Changing the text clears the old results before the new search runs.
        assertEquals(0, data(list).getCount());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> data(list).getCount() == 1);
        assertEquals(key + "-7", item(list, 0).getFileName());

        // A query with no match shows the not-found toast and leaves the list empty.
        edit.setText(key + "-none");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "抱歉，未找到!".equals(lastToast()));
        assertEquals(0, data(list).getCount());
    }

    @Test
    public void openASharedFolderGoInsideUpOneLevelAndPage() throws Exception {
        MainActivity main = startApp();
        // My photos (12) plus an album folder, shared over HTTP for brevity.
        String disk = disk();
        // Adds a subfolder, so the shared photo folder holds the twelve photos plus this album.
        api("newFolder", "cloudTokenId", disk, "parentFilePath", "/我的照片", "fileNewName", "相册");
        shareToAll(disk, "/", "我的照片");
        View tab = discoverTab(main);
        ListView feed = (ListView) tab.findViewById(R.id.list_view);
        pull((PtrFrameLayout) tab.findViewById(R.id.load_more_list_view_ptr_frame));
        waitFor(() -> item(feed, 0).getShareUserName().equals(me()));
        row(feed, indexOf(feed, me(), "我的照片")).findViewById(R.id.rl_discover_detail).performClick();

        DiscoverDetailActivity detail = startNext(main, DiscoverDetailActivity.class);
        ListView list = (ListView) detail.findViewById(R.id.list_view);
        TextView up = (TextView) detail.findViewById(R.id.tv_right);
        // The first page of the folder holds ten entries.
        waitFor(() -> data(list).getCount() == 10);
        // The first load's end, which the host's clock holds back, tells the footer whether more pages follow.
        PtrFrameLayout ptr = (PtrFrameLayout) detail.findViewById(R.id.load_more_list_view_ptr_frame);
        endLoadsAtOnce(ptr);
        ptr.refreshComplete();
        assertEquals("我的照片", text(detail.getWindow().getDecorView(), R.id.tv_title_bar));
        assertEquals(View.INVISIBLE, up.getVisibility());
        // The album folder is listed before the files.
        assertEquals("相册", item(list, 0).getFileName());
        assertEquals("IMG_0001.jpg", text(row(list, 1), R.id.tv_file_name));
        loadMore(list);
        // The second page brings the total to the twelve photos plus the album.
        waitFor(() -> data(list).getCount() == 13);

        // Opening the album shows its empty listing, with the title changed and the up button
        // visible.
        list.performItemClick(row(list, 0), 0, 0);
        waitFor(() -> "相册".equals(text(detail.getWindow().getDecorView(), R.id.tv_title_bar)));
        assertEquals(0, data(list).getCount());
        assertEquals(View.VISIBLE, up.getVisibility());

        // Going up restores the parent's title and listing, with the album first again, and hides
        // the up button.
        up.performClick();
        assertEquals("我的照片", text(detail.getWindow().getDecorView(), R.id.tv_title_bar));
        assertEquals(View.INVISIBLE, up.getVisibility());
        assertEquals("相册", item(list, 0).getFileName());
    }

    @Test
    public void requestTheSharerAsFriendFromARow() {
        MainActivity main = startApp();
        View tab = discoverTab(main);
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        // By heat the seeded shares lead, whatever other tests shared since.
        tab.findViewById(R.id.tv_heat_sequence).performClick();
        waitFor(() -> tab.findViewById(R.id.tv_time_sequence).getVisibility() == View.VISIBLE);
        int position = indexOf(list, "林静", "设计稿.zip");
        // Asks the sharer to be a friend from the feed row; the row then swaps the add button for
        // the requested mark.
        row(list, position).findViewById(R.id.tv_add_friend).performClick();
        waitFor(() -> "好友请求已发送".equals(lastToast()));
        View row = row(list, position);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_requested).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_add_friend).getVisibility());
        // The request also reaches the chat side, and then the sharer appears in the friends tab.
        waitFor(() -> EMClient.getInstance().contactManager().getAllContactsFromServer().contains("hx1002"));
        ContactsJobsTest.openFromFriends(main, "林静", UserProfileActivity.class);
    }

    // ---- shared with ShareJobsTest ----

    static View discoverTab(MainActivity main) {
        main.findViewById(R.id.tv_tab_discover).performClick();
        // The discover tab's fragment is the one tagged tab2; the helper returns only after its
        // feed has at least one item.
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab2").getView();
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        waitFor(() -> data(list).getCount() > 0);
        return tab;
    }

    /** The screen's own adapter under the list's wrappers (load-more footer, row actions). */
    static ListAdapter data(ListView list) {
        ListAdapter adapter = list.getAdapter();
        while (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        return adapter;
    }

    static ShareFile item(ListView list, int position) {
        return (ShareFile) data(list).getItem(position);
    }

    /** The row view the list shows at position (through the list's wrappers, as it would draw it). */
    static View row(ListView list, int position) {
        // Goes through the outer adapter with a null convertView, so wrapper decorations and
        // listeners are part of the returned view.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int indexOf(ListView list, String sharer, String fileName) {
        for (int i = 0; i < data(list).getCount(); i++) {
            // Returns the first position that matches both sharer and file name.
            if (item(list, i).getShareUserName().equals(sharer) && item(list, i).getFileName().equals(fileName)) return i;
        }
        throw new AssertionError("no row " + sharer + "/" + fileName);
    }

    static void assertNewestFirst(ListView list) {
        for (int i = 1; i < data(list).getCount(); i++) {
            // Each share time must compare greater than or equal to the next one, so equal times
            // may sit next to each other.
            assertTrue(item(list, i - 1).getShareTime().compareTo(item(list, i).getShareTime()) >= 0);
        }
    }

    static String me() {
        return CloudsMoveApplication.instance.user.getUserName();
    }

    /** A disk of the signed-in user (granted over HTTP, for brevity). */
    static String disk() throws Exception {
        // Grants a new baidu disk on every call; the newest disk is taken to be the last one
        // myCloud lists.
        api("grant", "cloudCode", "baidu");
        JSONArray disks = api("myCloud").getJSONArray("data");
        return disks.getJSONObject(disks.length() - 1).getString("cloudTokenId");
    }

    /** Shares the named entries of a folder of the disk to everyone (over HTTP, for brevity). */
    static void shareToAll(String disk, String folder, String... names) throws Exception {
        JSONArray files = api("fileList", "cloudTokenId", disk, "filePath", folder, "pageCount", "100", "pageNum", "1")
                .getJSONObject("data").getJSONArray("fileList");
        List<String> ids = new ArrayList<>();
        for (String name : names) {
            // Looks only at the first hundred entries of the folder; every entry with a matching
            // name adds its id.
            for (int i = 0; i < files.length(); i++) {
                if (files.getJSONObject(i).getString("name").equals(name)) ids.add(files.getJSONObject(i).getString("id"));
            }
        }
        // A missing name, or a name listed twice, makes the id count differ from the names given
        // and fails here.
        assertEquals(names.length, ids.size());
        // The ids are joined with "|", and toUserId all shares to everyone; the server must answer
        // with status 1.
        assertEquals(1, api("shareMyFile", "cloudTokenId", disk, "toUserId", "all", "toShareType", "0",
                "fileIds", String.join("|", ids)).getInt("status"));
    }
}
