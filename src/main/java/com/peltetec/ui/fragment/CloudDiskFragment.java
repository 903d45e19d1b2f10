/*
 * Drives the cloud disk home screen, where a start disk and a target disk are chosen and files are
 * moved from the first to the second. initView binds the layout, restores both disks from JSON
 * saved in SharePreUtil, and hosts a StartDiskFragment and a TargetDiskFragment in one container,
 * showing one at a time; initData then fills the account labels from the restored disks. Tab
 * clicks switch the shown child and open MineCloudDiskActivity, whose results, along with photo
 * and video picks, return through onActivityResult. mStartDisk and mTargetDisk are the shared
 * state: each change is drawn, saved and pushed to the matching child, and the run button posts
 * the start child's selected files to the target child's current folder.
 */
package com.peltetec.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.CloudFile;
import com.peltetec.photocropper.CropFileUtils;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.base.BaseFragment;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.SharePreUtil;
import com.peltetec.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 云盘首页fragment
 */

public class CloudDiskFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = CloudDiskFragment.class.getName();
    /**
     * Codes 400 to 402 are used only by the launches of MineCloudDiskActivity in onClick: picking
     * the start disk, picking the target disk, and the default disk screen, whose result can
     * report deleted disks.
     */
    private static final int REQUEST_CODE_START = 400;
    private static final int REQUEST_CODE_TARGET = 401;
    private static final int REQUEST_CODE_DEFAULT = 402;
    /**
     * Codes 403 to 406 are public and are resolved in onActivityResult, which turns the returned
     * video path or photo Uri into a file path and hands it to uploadFile of the start or target
     * child.
     */
    public static final int REQUEST_CODE_START_SELECT_VIDEO = 403;
    public static final int REQUEST_CODE_START_SELECT_PHOTO = 404;
    public static final int REQUEST_CODE_TARGET_SELECT_VIDEO = 405;
    public static final int REQUEST_CODE_TARGET_SELECT_PHOTO = 406;
    @Bind(R.id.tv_mine_cloud_disk)
    TextView tvMineCloudDisk;
    @Bind(R.id.start_picture)
    SimpleDraweeView startPicture;
    @Bind(R.id.tv_start_disk)
    TextView tvStartDisk;
    @Bind(R.id.ll_start_tab)
    LinearLayout llStartTab;
    @Bind(R.id.ll_start)
    LinearLayout llStart;
    @Bind(R.id.tv_switch_over)
    TextView tvSwitchOver;
    @Bind(R.id.target_picture)
    SimpleDraweeView targetPicture;
    @Bind(R.id.tv_target_disk)
    TextView tvTargetDisk;
    @Bind(R.id.ll_target_tab)
    LinearLayout llTargetTab;
    @Bind(R.id.ll_target)
    LinearLayout llTarget;
    @Bind(R.id.tv_start_account)
    TextView tvStartAccount;
    @Bind(R.id.tv_start_space)
    TextView tvStartSpace;
    @Bind(R.id.ib_run)
    ImageButton ibRun;
    @Bind(R.id.tv_target_account)
    TextView tvTargetAccount;
    @Bind(R.id.tv_target_space)
    TextView tvTargetSpace;
    private View view;
    /**
     * Both children are created once in initView; the run button reads the selection of the start
     * child and the folder of the target child.
     */
    private StartDiskFragment mStartDiskFragment;
    private TargetDiskFragment mTargetDiskFragment;
    private String TargetDiskAccount;
    private String TargetDiskSpace;
    private String StartDiskAccount;
    private String StartDiskSpace;
    /**
     * Null until a disk is restored from SharePreUtil or picked; the swap and run paths check
     * both, and the run button gets its enabled image when both are set.
     */
    private AuthCloudDisk mStartDisk;
    private AuthCloudDisk mTargetDisk;
    /**
     * Fragment管理器
     */
    private FragmentManager mFragManager;
    /**
     * 当前Fragment的索引
     */
    private int currentTabIndex;
    /**
     * Tab wanted next, as an index into fragments; click handlers set it before calling
     * switchFragment, while currentTabIndex keeps its default 0 to match the start child shown
     * first.
     */
    private int index;
    private String mCurrentFragmentTag;
    /**
     * Order matters: index 0 is the start child and index 1 the target child.
     */
    private Fragment[] fragments;
    private Button[] mTabs;

    public static CloudDiskFragment newInstance() {
        return new CloudDiskFragment();
    }


    @Override
    public View initView(LayoutInflater inflater) {
        // Inflated without a parent, then bound at once, because switchToStartDisk below already
        // reads the bound views and would hit null fields if called before binding.
        view = inflater.inflate(R.layout.frag_cloud_disk, null);
        ButterKnife.bind(this, view);
        switchToStartDisk();

        // Both disks are kept as Gson JSON under Const.START_DISK and Const.TARGET_DISK, written
        // back by initStartDisk and initTargetDisk, so the last choice returns on the next
        // creation; an empty or missing string leaves that disk null.
        String startDisk = SharePreUtil.getInstance().getString(Const.START_DISK);
        String targetDisk = SharePreUtil.getInstance().getString(Const.TARGET_DISK);

        if (!TextUtils.isEmpty(startDisk)) {
            Gson gson = new Gson();
            mStartDisk = gson.fromJson(startDisk, AuthCloudDisk.class);
        }
        if (!TextUtils.isEmpty(targetDisk)) {
            Gson gson = new Gson();
            mTargetDisk = gson.fromJson(targetDisk, AuthCloudDisk.class);
        }

        // Each disk goes into its child's arguments as a parcelable, which is null when nothing
        // was saved.
        Bundle startArgs = new Bundle();
        startArgs.putParcelable("StartDisk", mStartDisk);
        mStartDiskFragment = StartDiskFragment.newInstance();
        mStartDiskFragment.setArguments(startArgs);

        Bundle targetArgs = new Bundle();
        targetArgs.putParcelable("TargetDisk", mTargetDisk);
        mTargetDiskFragment = TargetDiskFragment.newInstance();
        mTargetDiskFragment.setArguments(targetArgs);


        fragments = new Fragment[]{mStartDiskFragment, mTargetDiskFragment};
        // 添加到Fragment管理器
        mFragManager = getChildFragmentManager();
        // Both children are added to the same container up front with the target hidden, so
        // switchFragment normally only hides and shows; this matches currentTabIndex starting at
        // 0.
        mFragManager.beginTransaction().add(R.id.fragment_container, mStartDiskFragment).
                add(R.id.fragment_container, mTargetDiskFragment).hide(mTargetDiskFragment).
                show(mStartDiskFragment).commit();
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        // All clickable views share this fragment's single onClick, which dispatches on the view
        // id.
        tvMineCloudDisk.setOnClickListener(this);
        llStartTab.setOnClickListener(this);
        llStart.setOnClickListener(this);
        llTargetTab.setOnClickListener(this);
        llTarget.setOnClickListener(this);
        tvSwitchOver.setOnClickListener(this);
        ibRun.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Fills the labels from the disks restored in initView, leaving the layout's own text for
        // a side with no disk; the run button takes its enabled image here only when both were
        // restored.
        if (mStartDisk != null) {
            tvStartAccount.setText(mStartDisk.getCloudUserId());
            tvStartSpace.setText(mStartDisk.getQuotaTotal());
            if (!TextUtils.isEmpty(mStartDisk.getCloudIcon())) {
                startPicture.setImageURI(Uri.parse(mStartDisk.getCloudIcon()));

            }
        }
        if (mTargetDisk != null) {
            tvTargetAccount.setText(mTargetDisk.getCloudUserId());
            tvTargetSpace.setText(mTargetDisk.getQuotaTotal());
            if (!TextUtils.isEmpty(mTargetDisk.getCloudIcon())) {
                targetPicture.setImageURI(Uri.parse(mTargetDisk.getCloudIcon()));
            }
        }
        if (mStartDisk != null && mTargetDisk != null) {
            ibRun.setImageResource(R.drawable.cloud_run_enable);
        }
    }

    /**
     * Sets the selected state of the start tab, start area and run button on and of the target
     * side off; it does not change the shown child, which is left to switchFragment.
     */
    private void switchToStartDisk() {
        llStartTab.setSelected(true);
        llStart.setSelected(true);
        ibRun.setSelected(true);
        llTargetTab.setSelected(false);
        llTarget.setSelected(false);
    }

    private void switchToTargetDisk() {

        llStartTab.setSelected(false);
        llStart.setSelected(false);
        ibRun.setSelected(false);
        llTargetTab.setSelected(true);
        llTarget.setSelected(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_mine_cloud_disk:
                //默认设置网盘
                Bundle bundle = new Bundle();
                // The default disk screen gets both current disks; its result under
                // REQUEST_CODE_DEFAULT may report that either was deleted.
                bundle.putInt("FromType", MineCloudDiskActivity.DEFAULT_DISK);
                bundle.putParcelable(MineCloudDiskActivity.TARGET_DISK_DISTINCT, mTargetDisk);
                bundle.putParcelable(MineCloudDiskActivity.START_DISK_DISTINCT, mStartDisk);
                readyGoForResult(MineCloudDiskActivity.class, REQUEST_CODE_DEFAULT, bundle);
                break;
            // Shows the start child and also opens MineCloudDiskActivity to pick a start disk,
            // passing the current target disk under TARGET_DISK_DISTINCT; the picked disk returns
            // under REQUEST_CODE_START.
            case R.id.ll_start_tab:
                //参照我的网盘，点击进入后切换fragment
                switchToStartDisk();
                index = 0;
                switchFragment();
                //这里参照我的网盘，将我的网盘命名成起始盘
                Bundle bundleStart = new Bundle();
                bundleStart.putString("Title", getString(R.string.start_disk));
                bundleStart.putInt("FromType", MineCloudDiskActivity.START_DISK);
                bundleStart.putParcelable(MineCloudDiskActivity.TARGET_DISK_DISTINCT, mTargetDisk);
                readyGoForResult(MineCloudDiskActivity.class, REQUEST_CODE_START, bundleStart);
                break;
            // The start area only switches the shown child, without opening the picker.
            case R.id.ll_start:
                switchToStartDisk();
                index = 0;
                switchFragment();
                break;
            case R.id.tv_switch_over:
                // Swapping needs both disks; the message names the first one that is missing.
                if (mStartDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择起始盘!");
                } else if (mTargetDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择目标盘!");
                } else {
                    // After the exchange each side is redrawn, saved and reloaded, so the saved
                    // disks swap too: if A was start and B target, B becomes start, is stored
                    // under Const.START_DISK and its listing loads in the start child.
                    AuthCloudDisk tempDisk = mStartDisk;
                    mStartDisk = mTargetDisk;
                    mTargetDisk = tempDisk;
                    initStartDisk();
                    initTargetDisk();
                }
                break;
            case R.id.ll_target_tab:
                switchToTargetDisk();
                index = 1;
                switchFragment();
                //这里参照我的网盘，将我的网盘命名成目标盘
                Bundle bundleTarget = new Bundle();
                bundleTarget.putString("Title", getString(R.string.target_disk));
                bundleTarget.putInt("FromType", MineCloudDiskActivity.TARGET_DISK);
                bundleTarget.putParcelable(MineCloudDiskActivity.START_DISK_DISTINCT, mStartDisk);
                readyGoForResult(MineCloudDiskActivity.class, REQUEST_CODE_TARGET, bundleTarget);
                break;
            case R.id.ll_target:
                switchToTargetDisk();
                index = 1;
                switchFragment();
                break;
            case R.id.ib_run:
                // Checks run in order before moving: start disk set, target disk set, at least one
                // file selected in the start child, and a folder set in the target child; the
                // first that fails shows its message and stops.
                if (mStartDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择起始盘!");
                } else if (mTargetDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择目标盘!");
                } else {
                    List<CloudFile.FileListBean> selectedFiles = mStartDiskFragment.getSelectedFiles();
                    if (selectedFiles.isEmpty()) {
                        ToastUtils.showCenterToast(mContext, "请选择要搬家的文件！");
                    } else {
                        // currentPath of the target child is sent as the destination folder id;
                        // null is treated as no folder chosen.
                        String toFileId = mTargetDiskFragment.currentPath;
                        if (toFileId == null) {
                            ToastUtils.showCenterToast(mContext, "请选择要搬家目标盘文件夹");
                        } else {
                            moveFile(selectedFiles, toFileId);
                        }


                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Redraws the start side from mStartDisk, saves it as JSON for the next initView and asks the
     * start child to load it; mStartDisk must be non-null here, since getCloudUserId is called on
     * it at once.
     */
    private void initStartDisk() {
        tvStartAccount.setText(mStartDisk.getCloudUserId());
        tvStartSpace.setText(mStartDisk.getQuotaTotal());
        if (!TextUtils.isEmpty(mStartDisk.getCloudIcon())) {
            startPicture.setImageURI(Uri.parse(mStartDisk.getCloudIcon()));
        }
        SharePreUtil.getInstance().putString(Const.START_DISK, new Gson().toJson(mStartDisk));
        mStartDiskFragment.getData(mStartDisk);
    }

    /**
     * Same steps for the target side: labels, icon, JSON saved under Const.TARGET_DISK, then
     * getData on the target child.
     */
    private void initTargetDisk() {
        tvTargetAccount.setText(mTargetDisk.getCloudUserId());
        tvTargetSpace.setText(mTargetDisk.getQuotaTotal());
        if (!TextUtils.isEmpty(mTargetDisk.getCloudIcon())) {
            targetPicture.setImageURI(Uri.parse(mTargetDisk.getCloudIcon()));
        }

        SharePreUtil.getInstance().putString(Const.TARGET_DISK, new Gson().toJson(mTargetDisk));
        mTargetDiskFragment.getData(mTargetDisk);
    }

    /**
     * When the wanted tab is already shown it only records the index. Otherwise one transaction
     * hides the current child, adds the wanted one only if it is not attached, and shows it; for
     * example currentTabIndex 0 and index 1 hides the start child, shows the target child, then
     * sets currentTabIndex to 1.
     */
    private void switchFragment() {
        if (currentTabIndex != index) {
            FragmentTransaction trx = mFragManager.beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        currentTabIndex = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the two pickers and the default disk screen change disk state; the four
        // select codes only forward a file path for upload.
        if (requestCode == REQUEST_CODE_START) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked disk comes back keyed by the child's TAG; it replaces the old one, is
                // drawn, saved and loaded, and the run button is enabled if the other side is
                // already set.
                mStartDisk = data.getParcelableExtra(StartDiskFragment.TAG);
                initStartDisk();
                if (mTargetDisk != null) {
                    ibRun.setImageResource(R.drawable.cloud_run_enable);
                }
            }
        } else if (requestCode == REQUEST_CODE_TARGET) {
            if (resultCode == Activity.RESULT_OK) {
                mTargetDisk = data.getParcelableExtra(TargetDiskFragment.TAG);
                initTargetDisk();
                if (mStartDisk != null) {
                    ibRun.setImageResource(R.drawable.cloud_run_enable);
                }
            }
        } else if (requestCode == REQUEST_CODE_DEFAULT) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Deletion flags also use the two child TAGs as keys and default to false, so
                    // a missing flag leaves that side as it is; both sides can be reset by one
                    // result.
                    boolean isStartDiskDelete = data.getBooleanExtra(StartDiskFragment.TAG, false);
                    boolean isTargetDiskDelete = data.getBooleanExtra(TargetDiskFragment.TAG, false);
                    if (isStartDiskDelete) {
                        resetStartDisk();
                    }
                    if (isTargetDiskDelete) {
                        resetTargetDisk();
                    }
                }

            }
        } else if (requestCode == REQUEST_CODE_START_SELECT_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                // Videos come back as a plain path extra, while photos below come back as a
                // content Uri that CropFileUtils.getSmartFilePath turns into a file path before
                // upload.
                String videoPath = data.getStringExtra("path");
                mStartDiskFragment.uploadFile(videoPath);
            }
        } else if (requestCode == REQUEST_CODE_START_SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                String photoPath = CropFileUtils.getSmartFilePath(mContext, selectedImage);
                mStartDiskFragment.uploadFile(photoPath);
            }
        } else if (requestCode == REQUEST_CODE_TARGET_SELECT_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra("path");
                mTargetDiskFragment.uploadFile(videoPath);
            }
        } else if (requestCode == REQUEST_CODE_TARGET_SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                String photoPath = CropFileUtils.getSmartFilePath(mContext, selectedImage);
                mTargetDiskFragment.uploadFile(photoPath);
            }
        }
    }

    private void resetStartDisk() {
        tvStartAccount.setText("网盘账号");
        tvStartSpace.setText("网盘容量");
        startPicture.setImageURI(Uri.parse("res://com.peltetec/" + R.drawable.icon_disk_default));
        ibRun.setImageResource(R.drawable.cloud_run_disable);
        mStartDisk = null;
        mStartDiskFragment.getData(mStartDisk);
    }

    /**
     * Mirror of resetStartDisk for the target side.
     */
    private void resetTargetDisk() {
        tvTargetAccount.setText("网盘账号");
        tvTargetSpace.setText("网盘容量");
        ibRun.setImageResource(R.drawable.cloud_run_disable);
        targetPicture.setImageURI(Uri.parse("res://com.peltetec/" + R.drawable.icon_disk_default));
        mTargetDisk = null;
        mTargetDiskFragment.getData(mTargetDisk);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view field through CloudDiskFragment$$ViewBinder.unbind, so code
        // running after this, such as a late network callback, finds them null.
        ButterKnife.unbind(this);
    }

    /**
     * Sends a move request only when the network is connected; otherwise it shows a toast and
     * posts nothing.
     */
    public void moveFile(List<CloudFile.FileListBean> selectedFiles, String toFileId) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // The four buffers build parallel lists joined by '|', one entry per selected file in
            // list order; for files with ids 11 and 12, fromFileIds becomes "11|12", with no
            // separator after the last entry and an empty string when the list is empty.
            StringBuffer fromFileIds = new StringBuffer();
            StringBuffer fromFileNames = new StringBuffer();
            StringBuffer fromFileTypes = new StringBuffer();
            StringBuffer fromFilePaths = new StringBuffer();

            for (int i = 0; i < selectedFiles.size(); i++) {
                CloudFile.FileListBean item = selectedFiles.get(i);
                fromFileIds.append(item.getId());
                fromFileNames.append(item.getName());
                fromFileTypes.append(String.valueOf(item.getFileType()));
                fromFilePaths.append(item.getFilePath());
                if (i != selectedFiles.size() - 1) {
                    fromFileIds.append("|");
                    fromFileNames.append("|");
                    fromFileTypes.append("|");
                    fromFilePaths.append("|");
                }
            }
            // Common parameters from CommonUtil come first; the token ids of both disks name the
            // accounts to move between, so both disks must be non-null, and toFileId names the
            // destination folder.
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("fromCloudTokenId", mStartDisk.getCloudTokenId());
            params.put("toCloudTokenId", mTargetDisk.getCloudTokenId());
            params.put("fromFileIds", fromFileIds.toString());
            params.put("fromFileNames", fromFileNames.toString());
            params.put("fromFileTypes", fromFileTypes.toString());
            params.put("fromFilePaths", fromFilePaths.toString());
            params.put("toFileId", toFileId);

            OkHttpUtils.post()
                    .url("https://dev.cloudapp.example/app/moveFile")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            showProgressDialog();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgressDialog();
                            ToastUtils.showCenterToast(mContext, mContext.getString(R.string.error_msg));
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            if (getView() == null) return; // the screen was left: no dialog can show on it
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // optInt reads a missing status as 0; only a status equal to
                                // Const.succeed_code opens the success dialog, any other shows the
                                // server's message, and JSON that fails to parse is only printed.
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    showSucceedDialog();
                                } else {
                                    ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    /**
     * Confirms that the server accepted the move as a task; nothing here waits for the move itself
     * to finish.
     */
    private void showSucceedDialog() {
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("下达任务成功，请在我的任务里查看进度!")
                .positiveText(R.string.delete_ok)
                .show();
    }
}
