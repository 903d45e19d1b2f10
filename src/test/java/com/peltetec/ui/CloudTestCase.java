package com.peltetec.ui;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltetec.AppTestCase;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.CloudFile;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.fragment.CloudDiskFragment;
import com.peltetec.ui.fragment.StartDiskFragment;
import com.peltetec.ui.fragment.TargetDiskFragment;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * The cloud tab as the user sees it: the app started from its launcher, disks granted on the
 * stand-in, and helpers that click through the tab's own views.
 */
@Config(qualifiers = "w400dp-h1400dp")
public abstract class CloudTestCase extends AppTestCase {
    protected static final Map<String, String> TOKENS = new HashMap<>();
    protected MainActivity main;
    protected CloudDiskFragment cloud;

    protected void startCloudTab() {
        main = startApp();
        cloud = (CloudDiskFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        for (Fragment browser : new Fragment[]{start(), target()}) {
            endLoadsAtOnce((PtrFrameLayout) browser.getView().findViewById(R.id.load_more_list_view_ptr_frame));
        }
    }

    /** Grants a soft disk to the signed-in user on the stand-in and returns its account name. */
    protected static String grant(String cloudCode) throws Exception {
        String url = api("grant", "cloudCode", cloudCode).getString("data");
        String token = url.substring(url.lastIndexOf('/') + 1);
        JSONArray disks = api("myCloud").getJSONArray("data");
        for (int i = 0; i < disks.length(); i++) {
            JSONObject disk = disks.getJSONObject(i);
            if (token.equals(disk.getString("cloudTokenId"))) {
                TOKENS.put(disk.getString("cloudUserId"), token);
                return disk.getString("cloudUserId");
            }
        }
        throw new AssertionError("granted disk not listed");
    }

    /** The names in a folder of a disk, as the stand-in holds them. */
    protected static List<String> serverFiles(String account, String path) throws Exception {
        JSONArray list = api("fileList", "cloudTokenId", TOKENS.get(account), "filePath", path,
                "pageCount", "100", "pageNum", "1").getJSONObject("data").getJSONArray("fileList");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) names.add(list.getJSONObject(i).getString("name"));
        return names;
    }

    /** Row position of the disk with this account in a disk list, or -1. */
    protected static int diskPosition(ListView list, String account) {
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof AuthCloudDisk && account.equals(((AuthCloudDisk) item).getCloudUserId())) return p;
        }
        return -1;
    }

    protected static List<String> disks(ListView list) {
        List<String> accounts = new ArrayList<>();
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof AuthCloudDisk) accounts.add(((AuthCloudDisk) item).getCloudUserId());
        }
        return accounts;
    }

    /** Opens the disk picker of one side (ll_start_tab / ll_target_tab). */
    protected MineCloudDiskActivity openPicker(int tab) {
        click(tab);
        return startNext(main, MineCloudDiskActivity.class);
    }

    /** Picks the disk with this account for one side, and hands the picker's result back. */
    protected void pick(int tab, final String account) {
        MineCloudDiskActivity picker = openPicker(tab);
        final ListView list = (ListView) picker.findViewById(R.id.list_view);
        waitFor(() -> diskPosition(list, account) >= 0);
        int position = diskPosition(list, account);
        list.performItemClick(row(list, position), position, position);
        returnResult(main, picker.getIntent(), picker);
    }

    protected StartDiskFragment start() {
        return child(StartDiskFragment.class);
    }

    protected TargetDiskFragment target() {
        return child(TargetDiskFragment.class);
    }

    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment fragment : cloud.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " missing");
    }

    protected String text(int id) {
        return text(cloud.getView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static ListView list(Fragment fragment) {
        return (ListView) fragment.getView().findViewById(R.id.list_view);
    }

    /** The file names a browser lists, in order. */
    protected static List<String> files(Fragment fragment) {
        ListView list = list(fragment);
        List<String> names = new ArrayList<>();
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof CloudFile.FileListBean) names.add(((CloudFile.FileListBean) item).getName());
        }
        return names;
    }

    /** Waits until the browser shows this folder title and has loaded this many rows. */
    protected static void waitForListing(final Fragment fragment, final String folder, final int rows) {
        waitFor(() -> folder.equals(text(fragment.getView(), R.id.tv_current_folder)) && files(fragment).size() == rows);
    }

    /** The row view shown for an adapter position (the list is laid out while waiting). */
    protected static View row(ListView list, int position) {
        waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected void click(int id) {
        cloud.getView().findViewById(id).performClick();
    }

    protected static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** Ticks or unticks a row's checkbox on the start disk. */
    protected static void check(Fragment fragment, String name) {
        row(list(fragment), files(fragment).indexOf(name)).findViewById(R.id.checkbox).performClick();
    }

    /** Taps the load-more footer under a browser's list. */
    protected static void loadMore(Fragment fragment) {
        loadMore(list(fragment));
    }

    protected static void clickRow(Fragment fragment, String name) {
        ListView list = list(fragment);
        int position = files(fragment).indexOf(name);
        list.performItemClick(row(list, position), position, position);
    }

    /** Opens a row's action area with its toggle, unless it is open, and clicks one of its action buttons. */
    protected static void rowAction(Fragment fragment, String name, int button) {
        View row = row(list(fragment), files(fragment).indexOf(name));
        if (row.findViewById(R.id.expandable).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.expandable_toggle_button).performClick();
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
        row.findViewById(button).performClick();
    }

    /** Pulls the browser's list down and lets go. The refresh stays on screen: pull last in a test. */
    protected static void pull(Fragment fragment) {
        pull((PtrFrameLayout) fragment.getView().findViewById(R.id.load_more_list_view_ptr_frame));
    }

    /** The latest dialog when it is a MaterialDialog (not the progress dialog of a request), else null. */
    protected static MaterialDialog dialog() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof MaterialDialog ? (MaterialDialog) latest : null;
    }

    /** Types into the latest input dialog and confirms it. */
    protected static void input(String text) {
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }
}
