/*
 * Lets the user browse one authorized cloud disk page by page, check files and send them into a
 * one-to-one or group chat, with folder create, rename, delete and photo or video upload
 * alongside. initViews reads the disk, target user id and group flag from the intent. getList is
 * the one loader used by the first load, pull-to-refresh, load-more and folder taps. Visited
 * folders form a stack in two SparseArrays indexed by currentFolderIndex, and the back button pops
 * it without a network call. Every list edit copies mList back into the current level through
 * resetCurrentFolderData, and checkSelectedFiles then recomputes the selection count and the
 * button states.
 */
package com.peltetec.ui.activity.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.CloudFile;
import com.peltetec.bean.ShareFile;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.photocropper.CropFileUtils;
import com.peltetec.ui.activity.chats.ImageGridActivity;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.ToastUtils;
import com.peltetec.widget.slideexpandable.ActionSlideExpandableListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.PtrUIRefreshCompleteHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles the toolbar buttons, the check-all and check-none labels, and the
 * share button.
 */
public class ShareToChatActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Serves as the intent extra key for the AuthCloudDisk, the refresh header's last-update key,
     * and the OkHttp tag that the upload dialog and onDestroy cancel.
     */
    public static final String TAG = ShareToChatActivity.class.getName();
    /**
     * Filled by ButterKnife.bind in initViews and cleared by the generated binder's unbind. They
     * are package-private because the binder assigns them directly.
     */
    @Bind(R.id.disk_picture)
    SimpleDraweeView diskPicture;
    @Bind(R.id.tv_account)
    TextView tvAccount;
    @Bind(R.id.tv_disk_name)
    TextView tvDiskName;
    @Bind(R.id.btn_share)
    Button btnShare;

    @Bind(R.id.tv_selected_files)
    TextView tvSelectedFiles;
    @Bind(R.id.ib_cloud_tools_back)
    ImageButton ibCloudToolsBack;
    @Bind(R.id.tv_check_all)
    TextView tvCheckAll;
    @Bind(R.id.tv_check_none)
    TextView tvCheckNone;
    @Bind(R.id.tv_current_folder)
    TextView tvCurrentFolder;
    @Bind(R.id.ib_cloud_tools_create)
    ImageButton ibCloudToolsCreate;
    @Bind(R.id.ib_cloud_tools_upload)
    ImageButton ibCloudToolsUpload;
    @Bind(R.id.list_view)
    ActionSlideExpandableListView listView;
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout;
    /**
     * Set when an upload starts and nulled in onDestroy. The upload callbacks check it for null,
     * so after destruction they stop touching the dialog.
     */
    private MaterialDialog uploadingDialog;

    /**
     * Rows shown by the adapter, shared with ShareToChatAdapter by reference. It is created in
     * initData, and the refresh and load-more paths read it after that.
     */
    private List<CloudFile.FileListBean> mList;
    private ShareToChatAdapter mAdapter;
    /**
     * Whether the server may have further pages for the current folder. It is passed to
     * loadMoreFinish after each refresh cycle and after a back step.
     */
    private boolean isMore = false;
    /**
     * Next page to request. getList resets it on refresh, adds one per non-empty page, and
     * restores the saved value on any failure.
     */
    private int pageNum = Const.pageNum;
    private int pageCount = Const.pageCount;
    /**
     * Compared with FileListBean.getFileType. Only IS_FOLDER rows open on tap, and only IS_FILE
     * rows show a size.
     */
    public static final int IS_FILE = 0;
    public static final int IS_FOLDER = 1;
    private String currentFolderName;
    /**
     * Depth of the current folder in the stack, starting at -1 before any listing exists.
     * SparseArray.get(-1) returns null, so the first request goes out with an empty item. The
     * first pushed response then lands at depth 0.
     */
    private int currentFolderIndex = -1;
    /**
     * Last CloudFile response stored per depth. Going back leaves the deeper entries in place, and
     * they are overwritten when a folder is opened at that depth again.
     */
    private SparseArray<CloudFile> mCloudFiles = new SparseArray<>();
    /**
     * The folder item that was opened at each depth, null at depth 0. Refresh and load-more pass
     * the current depth's entry to getList so the same folder is requested again.
     */
    private SparseArray<CloudFile.FileListBean> mCurrentFileList = new SparseArray<>();
    /**
     * One reused instance, rebuilt in place by getSelectedFiles. shareMyFile receives this same
     * list.
     */
    private List<CloudFile.FileListBean> selectedFiles = new ArrayList<>();
    /**
     * Request codes that onActivityResult uses to tell a video pick from a gallery photo pick.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 412;
    private static final int REQUEST_CODE_SELECT_PHOTO = 413;
    private AuthCloudDisk mAuthCloudDisk;
    private String userId;
    private boolean isGroup;

    /**
     * The extras must contain the AuthCloudDisk under TAG, because refreshUI and every request
     * read it. UserId is the chat target, and isGroup defaults to false.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        mAuthCloudDisk = (AuthCloudDisk) extras.get(TAG);
        userId = extras.getString("UserId");
        isGroup = extras.getBoolean("isGroup",false);

        setContentView(R.layout.activity_share_to_chat);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.share_to_chat));
        // Keeps the refresh header up for at least 500 ms and stores its last-update time under
        // TAG. Horizontal drags are passed through, so sideways gestures on rows are not taken as
        // a pull.
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setLastUpdateTimeKey(TAG);
        mPtrFrameLayout.autoRefresh(false);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (mAuthCloudDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择网盘!");
                    mPtrFrameLayout.refreshComplete();
                } else {
                    if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                        Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                        mPtrFrameLayout.refreshComplete();
                    } else {
                        getList(true ,false, mAuthCloudDisk.getCloudTokenId(),mCurrentFileList.get(currentFolderIndex));
                    }
                }
            }
        });
        loadMoreListViewContainer.useDefaultHeader();
        refreshUI();
    }

    /**
     * Fills the disk header. The icon is loaded only when the disk has a non-empty URI string;
     * otherwise the layout's default image stays.
     */
    private void refreshUI() {
        tvAccount.setText(mAuthCloudDisk.getCloudUserId());
        tvDiskName.setText(mAuthCloudDisk.getCloudName());
        if (!TextUtils.isEmpty(mAuthCloudDisk.getCloudIcon())) {
            diskPicture.setImageURI(Uri.parse(mAuthCloudDisk.getCloudIcon()));
        }
    }

    @Override
    protected void setListener() {
        // Runs after each refresh cycle ends, so the load-more footer always reflects the
        // emptiness and isMore left by the latest getList.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (mAuthCloudDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择网盘!");
                    mPtrFrameLayout.refreshComplete();
                } else {
                    if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                        Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                        mPtrFrameLayout.refreshComplete();
                    } else {
                        getList(false, false,mAuthCloudDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
                    }
                }
            }
        });

        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View listView, View buttonview, int position) {
                switch (buttonview.getId()) {
                    case R.id.btn_cloud_tools_trash:
                        showDeleteDialog(position);
                        break;
                    case R.id.btn_cloud_tools_edit:
                        showRenameDialog(position);
                        break;
                }
            }
        }, R.id.btn_cloud_tools_trash, R.id.btn_cloud_tools_edit);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudFile.FileListBean item = mList.get(position);
                if (IS_FOLDER == item.getFileType()) {
                    getList(true,true, mAuthCloudDisk.getCloudTokenId(), item);
                }
            }
        });

        // All six controls share the activity's onClick switch.
        ibCloudToolsBack.setOnClickListener(this);
        tvCheckAll.setOnClickListener(this);
        tvCheckNone.setOnClickListener(this);
        ibCloudToolsUpload.setOnClickListener(this);
        ibCloudToolsCreate.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mAdapter = new ShareToChatAdapter(mContext, mList);
        listView.setAdapter(mAdapter);
        getList(true,true, mAuthCloudDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
    }

    /**
     * Posts one listing request and merges the page into mList. isRefresh restarts at the first
     * page and replaces the rows, while isNew pushes the response as a new folder level. When
     * offline it only shows a toast and sends nothing.
     */
    public void getList(final boolean isRefresh, final boolean isNew, String cloudTokenId, final CloudFile.FileListBean item) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Saved before the refresh reset so that failures can put the old value back. Example:
            // with pageNum 3, a failed refresh leaves pageNum at 3, not at the reset value.
            final int tempPageNum = pageNum;
            if (isRefresh) {
                // 刷新时清零为1
                pageNum = Const.pageNum;
                // Assumes more pages exist until a response comes back empty or reaches the max
                // page.
                isMore = true;
            }

            String filePath = "";
            String fileName = "";
            String fileId = "";
            // A null item stands for the starting folder and is sent as empty path, name and id
            // strings.
            if (item != null) {
                filePath = item.getFilePath();
                fileName = item.getName();
                fileId = item.getId();
            }

            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", cloudTokenId);
            params.put("filePath", filePath);
            params.put("fileName", fileName);
            params.put("fileId", fileId);
            params.put("pageCount", String.valueOf(pageCount));
            params.put("pageNum", String.valueOf(pageNum));

            OkHttpUtils
                    .post()
                    .url("https://dev.cloudshare.example/app/fileList")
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
                            // Restores the page number and ends the refresh, so the header and
                            // footer leave their loading state.
                            dismissProgressDialog();
                            pageNum = tempPageNum;
                            mPtrFrameLayout.refreshComplete();
                            ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A response without status reads as 0 through optInt and goes to
                                // the message branch.
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    // A missing data field gives an empty string from optString,
                                    // which Gson parses to null. Nothing then changes, and finally
                                    // still completes the refresh.
                                    CloudFile cloudFile = gson.fromJson(data, CloudFile.class);
                                    if (cloudFile != null) {
                                        // The folder label follows every successful response,
                                        // load-more pages included.
                                        refreshUI(cloudFile.getCurrentFileName());
                                        // The level is pushed before the rows are checked, so even
                                        // an empty folder becomes a level the back button can
                                        // leave. Example: opening a folder from depth 0 stores the
                                        // response and the tapped item at depth 1.
                                        if (isNew) {
                                            mCloudFiles.put(++currentFolderIndex, cloudFile);
                                            mCurrentFileList.put(currentFolderIndex, item);
                                        }
                                        // Clearing mSelectMap collapses every expanded row, since
                                        // getView sets each toggle from that map.
                                        if (isRefresh) {
                                            // 刷新，清空原来数据
                                            mList.clear();
                                            mAdapter.mSelectMap.clear();
                                        }
                                        List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
                                        if (fileList != null && !fileList.isEmpty()) {
                                            // pageNum now names the page after the one just
                                            // received. Example: a request sent with pageNum 1
                                            // leaves it at 2. If getMaxPage is 1, then 1 < 2 and
                                            // isMore turns false.
                                            pageNum = pageNum + 1;
                                            if (isRefresh) {
                                                // A refresh of an existing level replaces its stored
                                                // response; only non-empty pages reach this point.
                                                // If no level exists yet at the index, for example a
                                                // pull while the index is still -1, the response is
                                                // pushed as a new level together with its item.
                                                if (!isNew) {
                                                    CloudFile cloud = mCloudFiles.get(currentFolderIndex);
                                                    if (cloud == null) {
                                                        mCloudFiles.put(++currentFolderIndex, cloudFile);
                                                        mCurrentFileList.put(currentFolderIndex, item);
                                                    } else {
                                                        mCloudFiles.put(currentFolderIndex, cloudFile);
                                                    }
                                                }
                                                mList.clear();
                                            }
                                            if (cloudFile.getMaxPage() < pageNum) {
                                                isMore = false;
                                            }
                                            mList.addAll(fileList);
                                        } else {
                                            isMore = false;
                                        }
                                        // A refresh reattaches the adapter, which redraws from the
                                        // top. A load-more only notifies the adapter, so the
                                        // scroll position stays.
                                        if (isRefresh) {
                                            listView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // Rows and their checked flags have changed, so the
                                        // selection count and buttons are recomputed.
                                        checkSelectedFiles();
                                    }
                                } else {
                                    // Restores the page number and shows the server's message
                                    // text.
                                    pageNum = tempPageNum;
                                    ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pageNum = tempPageNum;
                                ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                            } finally {
                                // Runs for success and for every handled failure, so the refresh
                                // header closes after each response and the footer update in
                                // setListener follows.
                                mPtrFrameLayout.refreshComplete();
                            }
                        }
                    });
        }

    }

    /**
     * Stores the folder name and shows it. An empty or null name falls back to the disk name.
     */
    private void refreshUI(String folderName) {
        currentFolderName = folderName;
        tvCurrentFolder.setText(currentFolderName);
        if (TextUtils.isEmpty(currentFolderName)) {
            tvCurrentFolder.setText(mAuthCloudDisk.getCloudName());
        } else {
            tvCurrentFolder.setText(currentFolderName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_cloud_tools_back:
                // Depth 0 is the start, so back works only from depth 1 up. It restores the
                // parent's stored response with no request: pageNum becomes its current page plus
                // one, and isMore is true only while the max page is at least that. Example: a
                // parent saved at page 2 of 3 gives pageNum 3 and isMore true.
                if (currentFolderIndex >= 1) {
                    CloudFile cloudFile = mCloudFiles.get(--currentFolderIndex);
                    refreshUI(cloudFile.getCurrentFileName());

                    pageNum = cloudFile.getCurrentPage() + 1;
                    // Nothing else in this class changes pageCount, so this keeps it at the
                    // default.
                    pageCount = Const.pageCount;
                    if (cloudFile.getMaxPage() >= pageNum) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
                    // The stored rows are copied into mList, so later edits affect the stored
                    // level only when resetCurrentFolderData copies them back. The selection map
                    // is cleared because its positions belonged to the child folder's rows.
                    if (fileList != null && !fileList.isEmpty()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        mList.addAll(fileList);
                        mAdapter.mSelectMap.clear();

                        listView.setAdapter(mAdapter);
                    }
                    checkSelectedFiles();
                    // Set directly because no refresh cycle runs for a back step, so the
                    // refresh-complete handler does not update the footer here.
                    loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
                }
                break;
            case R.id.tv_check_all:
                // Checks every loaded row, including rows that are off screen.
                // notifyDataSetChanged then redraws the checkboxes from those flags.
                if (!mList.isEmpty()) {
                    for (CloudFile.FileListBean fileListBean : mList) {
                        fileListBean.setIsChecked(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    checkSelectedFiles();
                }
                break;
            case R.id.tv_check_none:
                if (!mList.isEmpty()) {
                    for (CloudFile.FileListBean fileListBean : mList) {
                        fileListBean.setIsChecked(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    checkSelectedFiles();
                }
                break;
            case R.id.ib_cloud_tools_create:
                // Create and upload both target the level at the current depth. Until a listing
                // has been stored there, the user is asked to refresh instead.
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                if (cloudFile != null) {
                    showCreateFolderDialog(cloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
            case R.id.ib_cloud_tools_upload:
                final CloudFile currentCloudFile = mCloudFiles.get(currentFolderIndex);
                if (currentCloudFile != null) {
                    showUploadDialog(currentCloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
            case R.id.btn_share:
                // Rebuilds selectedFiles from the row flags at tap time. checkSelectedFiles
                // already disables the button while nothing is checked.
                getSelectedFiles();
                if (selectedFiles.isEmpty()) {
                    ToastUtils.showCenterToast(mContext, "请选择要分享的文件！");
                    return;
                }
                shareMyFile(selectedFiles);
                break;
        }
    }

    /**
     * Item 0 opens the system image picker. Item 1 opens ImageGridActivity, and its result returns
     * under the video request code. Both results go through onActivityResult to uploadFile, which
     * reads the target folder from the current depth.
     */
    private void showUploadDialog(final CloudFile cloudFile) {
        new MaterialDialog.Builder(mContext)
                .title(R.string.title_upload_file)
                .items(R.array.upload_files)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        switch (position) {
                            case 0:
                                selectPicFromLocal();
                                break;
                            case 1:
                                Intent intent = new Intent(mContext, ImageGridActivity.class);
                                intent.putExtra(ImageGridActivity.TAG, true);
                                startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO);
                                break;

                        }
                    }
                }).show();
    }

    /**
     * select image from local
     */
    private void selectPicFromLocal() {
        // Below KitKat it asks for any image content. From KitKat on it picks from the external
        // MediaStore images. onActivityResult turns either result URI into a file path.
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
    }

    private void showUploadingDialog() {
        // Non-cancelable dialog with a 0 to 100 progress bar and an empty positive label. The
        // upload callbacks later set an OK label and blank the negative one. Both buttons cancel
        // the requests tagged TAG, which in this class is only the upload.
        uploadingDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.upload_progress_dialog_title)
                .content(R.string.upload_please_wait)
                .positiveText("")
                .contentGravity(GravityEnum.CENTER)
                .progress(false, 100, false)
                .cancelable(false)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        OkHttpUtils.getInstance().cancelTag(TAG);
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        OkHttpUtils.getInstance().cancelTag(TAG);
                    }
                }).show();
    }

    /**
     * Uploads one local file into the folder at the current depth, sending the disk token and that
     * level's current path and name. This relies on the level existing, which onClick checks
     * before offering the upload dialog. Offline it does nothing, and a missing file shows a
     * toast. The listing is not reloaded afterwards; the result appears only in the dialog.
     */
    public void uploadFile(String path) {
        if (EaseCommonUtils.isNetWorkConnected(mContext)) {
            // 本地文件路径
            File file = new File(path);
            if (file != null && file.exists()) {
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                HashMap<String, String> params = CommonUtil.getInstance().getParams();
                params.put("toCloudTokenId",mAuthCloudDisk.getCloudTokenId());
                params.put("toFilePath",cloudFile.getCurrentPath());
                params.put("toFileName",cloudFile.getCurrentFileName());
                OkHttpUtils
                        .post()
                        .addFile("files", file.getName(), file)
                        .url("https://dev.cloudshare.example/app/upload")
                        .params(params)
                        .tag(TAG)
                        .build()
                        .connTimeOut(60 * 1000)
                        .readTimeOut(2000 * 1000 * 1000)
                        .writeTimeOut(60 * 1000)
                        .execute(new StringCallback() {
                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                                showUploadingDialog();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // A cancel through TAG arrives here with the message Canceled, and
                                // then the dialog just closes. Any other error keeps the dialog
                                // open with the failure text and only the OK label.
                                if (uploadingDialog == null) return; // the screen is gone
                                String localizedMessage = e.getLocalizedMessage();
                                if ("Canceled".equals(localizedMessage)) {
                                    uploadingDialog.dismiss();
                                } else {
                                    uploadingDialog.setContent(R.string.upload_fail);
                                    uploadingDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                                    uploadingDialog.setActionButton(DialogAction.NEGATIVE, "");
                                }
                            }

                            @Override
                            public void inProgress(float progress) {
                                if (uploadingDialog == null) return; // the screen is gone
                                super.inProgress(progress);
                                uploadingDialog.setProgress((int) (100 * progress));
                                if (100 == (int) (100 * progress)) {
                                    uploadingDialog.setContent(R.string.upload_disk_handle);
                                    uploadingDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                                    uploadingDialog.setActionButton(DialogAction.NEGATIVE, "");
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                if (uploadingDialog == null) return; // the screen is gone
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.optInt("status");
                                    if (Const.succeed_code == code) {
                                        uploadingDialog.setContent(R.string.upload_ok);
                                    } else {
                                        uploadingDialog.setContent(R.string.upload_fail);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } else {
                Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Input must be 2 to 16 characters and cannot be empty. The trimmed text is created inside the
     * given level.
     */
    private void showCreateFolderDialog(final CloudFile cloudFile) {
        new MaterialDialog.Builder(mContext)
                .content("新文件夹名")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(2, 16)
                .positiveText(R.string.delete_ok)
                .negativeText(R.string.delete_cancel)
                .input(getString(R.string.rename_tips), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        createFolder(input.toString().trim(), cloudFile);
                    }
                }).show();
    }

    /**
     * Creates the folder under the level's current path and name. On success it inserts the
     * returned item at the top of mList instead of reloading the page.
     */
    public void createFolder(String folderName, CloudFile cloudFile) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            params.put("parentFilePath", cloudFile.getCurrentPath());
            params.put("parentFileName", cloudFile.getCurrentFileName());
            params.put("fileNewName", folderName);

            OkHttpUtils
                    .post()
                    .url("https://dev.cloudshare.example/app/newFolder")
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
                            ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    CloudFile.FileListBean newFile = gson.fromJson(data, CloudFile.FileListBean.class);
                                    // Copying the list into the stored level means that returning
                                    // to this level later still shows the new folder.
                                    mList.add(0, newFile);
                                    resetCurrentFolderData();
                                    // Clearing mSelectMap and reattaching the adapter collapses
                                    // any expanded row; its stored position would otherwise point
                                    // one row off after the insert. The list then scrolls to the
                                    // new row.
                                    mAdapter.mSelectMap.clear();
                                    listView.setAdapter(mAdapter);
                                    listView.setSelection(0);
                                    checkSelectedFiles();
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
     * Captures the item and its position when the dialog opens, and the confirmation deletes by
     * that position.
     */
    private void showDeleteDialog(final int position) {
        final CloudFile.FileListBean item = mList.get(position);
        new MaterialDialog.Builder(mContext)
                .title(R.string.warning)
                .content(item.getName() + getString(R.string.delete_file_tips))
                .positiveText(R.string.delete_ok)
                .negativeText(R.string.delete_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteFile(item, position);
                    }
                }).show();
    }


    /**
     * Sends the item's path, name and id along with the current level's name and path, which go
     * out as folderName and folderId. On success it removes the row at the captured position,
     * updates the stored level and collapses any expanded row.
     */
    public void deleteFile(final CloudFile.FileListBean item, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            params.put("filePath", item.getFilePath());
            params.put("fileName", item.getName());
            params.put("fileId", item.getId());
            params.put("folderName", cloudFile.getCurrentFileName());
            params.put("folderId", cloudFile.getCurrentPath());
            OkHttpUtils
                    .post()
                    .url("https://dev.cloudshare.example/app/delFile")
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
                            ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    mList.remove(position);
                                    resetCurrentFolderData();
                                    mAdapter.mSelectMap.clear();
                                    listView.setAdapter(mAdapter);
                                    checkSelectedFiles();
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

    private void showRenameDialog(final int position) {
        final CloudFile.FileListBean item = mList.get(position);
        new MaterialDialog.Builder(mContext)
                .title(R.string.rename)
                .content(item.getName())
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(2, 16)
                .positiveText(R.string.delete_ok)
                .negativeText(R.string.delete_cancel)
                .input(getString(R.string.rename_tips), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        reNameFile(item, input.toString().trim(), position);
                    }
                }).show();
    }

    /**
     * Keeps the old extension when the typed name has no dot. Example: renaming report.pdf to
     * summary sends summary.pdf, and typing summary.txt sends that as is. A folder, or an old name
     * without a dot, gets the typed name unchanged.
     */
    public void reNameFile(CloudFile.FileListBean item, String newFileName, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            params.put("filePath", item.getFilePath());
            params.put("fileType", "" + item.getFileType());
            params.put("fileName", item.getName());
            params.put("fileId", item.getId());
            // Takes the text after the last dot, or the whole name when there is no dot. So when
            // this equals the full name, no dot was typed.
            String newFileNamePrefix = newFileName.substring(newFileName.lastIndexOf(".") + 1);
            if (!newFileName.equals(newFileNamePrefix)) {
                params.put("fileNewName", newFileName);
            } else {
                String oldFileName = item.getName();
                String oldFileNamePrefix = oldFileName.substring(oldFileName.lastIndexOf(".") + 1);
                if (IS_FOLDER != item.getFileType() && !oldFileName.equals(oldFileNamePrefix)) {
                    params.put("fileNewName", newFileName + "." + oldFileNamePrefix);
                } else {
                    params.put("fileNewName", newFileName);
                }
            }

            OkHttpUtils
                    .post()
                    .url("https://dev.cloudshare.example/app/renameFile")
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
                            ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    final CloudFile.FileListBean newFile = gson.fromJson(data, CloudFile.FileListBean.class);
                                    // The server's item replaces the row in place and keeps the
                                    // old checked flag, so the selection survives the rename.
                                    // notifyDataSetChanged leaves the scroll position where it
                                    // was.
                                    newFile.setIsChecked(mList.get(position).isChecked());
                                    mList.set(position, newFile);
                                    resetCurrentFolderData();
                                    mAdapter.notifyDataSetChanged();
                                    checkSelectedFiles();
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
     * Overwrites the current level's stored file list in place with mList, so later back
     * navigation shows edits made here. A level with a null file list is left untouched. A level
     * must exist at the current depth.
     */
    private void resetCurrentFolderData() {
        CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
        List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
        if (fileList != null) {
            fileList.clear();
            fileList.addAll(mList);
        }
    }

    /**
     * Clears the shared selectedFiles instance and refills it with the checked rows in mList
     * order. Any caller holding that list sees it change on the next call.
     */
    public List<CloudFile.FileListBean> getSelectedFiles() {
        selectedFiles.clear();
        for (CloudFile.FileListBean fileListBean : mList) {
            if (fileListBean.isChecked()) {
                selectedFiles.add(fileListBean);
            }
        }
        return selectedFiles;
    }

    /**
     * Shows exactly one of check-all and check-none, and enables sharing only when something is
     * checked. Example: 0 of 5 checked shows check-all with sharing disabled, 5 of 5 shows
     * check-none, and 3 of 5 shows check-all with sharing enabled. An empty list falls into the
     * first case.
     */
    public void checkSelectedFiles() {
        getSelectedFiles();
        if (selectedFiles.isEmpty()) {
            tvCheckNone.setVisibility(View.GONE);
            tvCheckAll.setVisibility(View.VISIBLE);
            btnShare.setEnabled(false);
        } else if (selectedFiles.size() == mList.size()) {
            tvCheckNone.setVisibility(View.VISIBLE);
            tvCheckAll.setVisibility(View.GONE);
            btnShare.setEnabled(true);
        } else if (selectedFiles.size() < mList.size()) {
            tvCheckNone.setVisibility(View.GONE);
            tvCheckAll.setVisibility(View.VISIBLE);
            btnShare.setEnabled(true);
        }
        // Fills the selected_files format string with the selected count.
        tvSelectedFiles.setText(String.format(getResources().getString(R.string.selected_files), selectedFiles.size()));
    }

    /**
     * Base-class hooks: this screen has no loading target view and uses no custom transition.
     */
    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * Network changes are ignored here because each request checks connectivity itself before it
     * is sent.
     */
    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {
    }

    @Override
    protected void onNetworkDisConnected() {
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected BaseSwipeBackActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /**
     * Joins the selected items' paths, names, ids and types into four pipe-separated strings in
     * the same order, so entries match by index. toShareType is 1 for a group and 0 for a single
     * user, and toUserId is the chat target from the intent. Example: two files give p1|p2, n1|n2,
     * i1|i2 and 0|0.
     */
    public void shareMyFile(List<CloudFile.FileListBean> selectedFiles) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            StringBuilder filePaths = new StringBuilder();
            StringBuilder fileNames = new StringBuilder();
            StringBuilder fileIds = new StringBuilder();
            StringBuilder fileTypes = new StringBuilder();
            for (int i=0 ; i<selectedFiles.size() ;i++) {
                CloudFile.FileListBean item = selectedFiles.get(i);
                filePaths.append(item.getFilePath());
                fileNames.append(item.getName());
                fileIds.append(item.getId());
                fileTypes.append(String.valueOf(item.getFileType()));
                // The separator goes only between items, so a single item produces no pipe at all.
                if (i != selectedFiles.size() - 1) {
                    filePaths.append("|");
                    fileNames.append("|");
                    fileIds.append("|");
                    fileTypes.append("|");
                }
            }

            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            if (isGroup){
                params.put("toShareType", "1");
            }else{
                params.put("toShareType", "0");
            }
            params.put("toUserId", userId);
            params.put("filePaths", filePaths.toString());
            params.put("fileNames", fileNames.toString());
            params.put("fileIds", fileIds.toString());
            params.put("fileTypes", fileTypes.toString());
            OkHttpUtils
                    .post()
                    .url("https://dev.cloudshare.example/app/shareMyFile")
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
                            ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    // Parsed as a JSON array through a TypeToken, because the
                                    // element type of a List is erased at runtime.
                                    List<ShareFile> shareFileInfoBeans = gson.fromJson(data, new TypeToken<List<ShareFile>>() {
                                    }.getType());
                                    // Sends one chat message per returned entry and then closes
                                    // the screen. An empty or missing list leaves the screen open
                                    // and sends nothing.
                                    if (shareFileInfoBeans != null && !shareFileInfoBeans.isEmpty()) {
                                        for (ShareFile shareFile : shareFileInfoBeans) {
                                            sendMessage(shareFile);
                                        }
                                        // 直接退出屏幕
                                        finish();
                                    }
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
     * The message body is the file name, the whole ShareFile is attached as JSON under
     * ChatShareFile, and is_share_file is set to true. userId is the recipient; with isGroup the
     * chat type becomes GroupChat, so the same id is used as a group.
     */
    private void sendMessage(ShareFile shareFileInfoBean) {
        EMMessage message = EMMessage.createTxtSendMessage(shareFileInfoBean.getFileName(), userId);
        message.setAttribute("ChatShareFile", new Gson().toJson(shareFileInfoBean));
        message.setAttribute("is_share_file", true);
        if (isGroup)
            message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    private void showSucceedDialog() {
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("分享成功，到发现里查看!")
                .positiveText(R.string.delete_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }).show();
    }

    /**
     * Renders mList rows and keeps two separate states per row. The item's own checked flag drives
     * selection for sharing, and mSelectMap records which row's expand toggle is on.
     */
    class ShareToChatAdapter extends BaseAdapter {

        private Context context;
        private List<CloudFile.FileListBean> list;
        /**
         * Keyed by row position, and a position missing from the map counts as off. It is cleared
         * whenever rows are inserted, removed or reloaded, because the keys would no longer match
         * the rows.
         */
        public HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position comes from the tag that getView sets each time the view is bound,
                // so it follows view reuse.
                int position = (int) buttonView.getTag();
                mSelectMap.put(position, isChecked);
                if (isChecked) {
                    //屏幕中第一条Item的下标
                    int start = listView.getFirstVisiblePosition();
                    //屏幕中最后一条Item的下标
                    int end = listView.getLastVisiblePosition();
                    for (int i = 0; i < mList.size(); i++) {
                        if (i != position) {
                            mSelectMap.put(i, false);
                            for (int n = start; n <= end; n++) {
                                if (n == i) {
                                    //找到这个View
                                    View view = listView.getChildAt(n - start);
                                    //调用Adapter的getView方法重新绘制这个View
                                    getView(n, view, listView);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };
        /**
         * A click listener, not a change listener, so getView's setChecked during rebinding never
         * writes back into the item. Only a user tap changes the flag and the counters.
         */
        private View.OnClickListener checkboxOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                mList.get(position).setIsChecked(((CheckBox) v).isChecked());
                checkSelectedFiles();
            }
        };
        private CompoundButton.OnCheckedChangeListener checkboxCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (int) buttonView.getTag();
                mList.get(position).setIsChecked(isChecked);
                checkSelectedFiles();
            }
        };

        public ShareToChatAdapter(Context context, List<CloudFile.FileListBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CloudFile.FileListBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift when rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_share_to_chat_item, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();

            final CloudFile.FileListBean item = getItem(position);
            holder.toggleButton.setTag(position);
            // The listener is attached before setChecked below, so binding fires it. A false value
            // only stores false, and a true value re-applies the one-expanded-row rule.
            holder.toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
            holder.checkbox.setTag(position);
            holder.checkbox.setOnClickListener(checkboxOnClickListener);
            // Driven by the item's flag, so check-all and check-none appear after
            // notifyDataSetChanged.
            holder.checkbox.setChecked(item.isChecked());
            holder.tvTime.setText(item.getCreateDate());
            holder.tvFileName.setText(item.getName());
            // The size is cleared for non-file rows because a recycled view keeps the previous
            // row's text.
            if (item.getFileType() == IS_FILE) {
                holder.tvFileSize.setText(item.getSize());
            } else {
                holder.tvFileSize.setText("");
            }

            // The icon comes from the server path when one is present, from the bundled folder
            // drawable for folders, and otherwise from a drawable named icon_ plus the media type.
            // Example: media type pdf looks up icon_pdf, and a name with no such drawable gives id
            // 0 from getIdentifier.
            if (!TextUtils.isEmpty(item.getIconPath())) {
                holder.picture.setImageURI(Uri.parse(item.getIconPath()));
            } else {
                if (IS_FOLDER == item.getFileType()) {
                    holder.picture.setImageURI(Uri.parse("res://com.peltetec/" + R.drawable.icon_folder_large));
                } else {
                    Uri uri = Uri.parse("res://com.peltetec/" + getDrawableId(context, "icon_" + item.getMediaType()));
                    holder.picture.setImageURI(uri);
                }
            }
            holder.toggleButton.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
            return convertView;
        }

        private int getDrawableId(Context context, String resourceName) {
            return context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        }

        /**
         * Looks up the six row views once per inflated view and saves itself as that view's tag
         * for reuse.
         */
        class ViewHolder {
            CheckBox checkbox;
            CheckBox toggleButton;
            SimpleDraweeView picture;
            TextView tvFileName;
            TextView tvTime;
            TextView tvFileSize;

            public ViewHolder(View view) {
                checkbox = view.findViewById(R.id.checkbox);
                toggleButton = view.findViewById(R.id.expandable_toggle_button);
                picture = view.findViewById(R.id.picture);
                tvFileName = view.findViewById(R.id.tv_file_name);
                tvTime = view.findViewById(R.id.tv_time);
                tvFileSize = view.findViewById(R.id.tv_file_size);
                view.setTag(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_VIDEO) {
            if (resultCode == RESULT_OK) {
                String videoPath = data.getStringExtra("path");
                uploadFile(videoPath);
            }
        }else if(requestCode == REQUEST_CODE_SELECT_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                String photoPath = CropFileUtils.getSmartFilePath(mContext, selectedImage);
                uploadFile(photoPath);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(TAG);
        if (uploadingDialog != null) {
            if (uploadingDialog.isShowing()) {
                uploadingDialog.dismiss();
            }
            uploadingDialog = null;
        }
    }
}
