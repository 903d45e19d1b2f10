/*
 * Lets the user browse an authorized cloud disk folder by folder, tick entries and share them to
 * the discover feed. Within the current folder it can also create folders, rename and delete
 * entries, and upload a photo or video. getList fetches each folder listing page by page and keeps
 * a stack of visited levels in two SparseArrays indexed by currentFolderIndex. The back button
 * pops that stack and redraws from the cached listing without a request. mList is the one list the
 * adapter shows; edits are written back into the cached level by resetCurrentFolderData. Ticks
 * live on each bean, and checkSelectedFiles summarises them to drive the select-all/none links and
 * the share button.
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
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.CloudFile;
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
 * 分享到发现
 */
public class ShareToDiscoverActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Also used as the extras key for the incoming AuthCloudDisk, as the pull-to-refresh timestamp
     * key, and as the OkHttp tag that marks upload requests for cancellation.
     */
    public static final String TAG = ShareToDiscoverActivity.class.getName();
    /**
     * Compared with FileListBean.getFileType to tell files from folders. Only folders open on
     * click, only files show a size, and folders keep the typed name on rename.
     */
    public static final int IS_FILE = 0;            // 文件
    public static final int IS_FOLDER = 1;          // 文件夹
    /**
     * Request codes that onActivityResult uses to tell a video picked in ImageGridActivity from a
     * gallery photo; both lead to uploadFile.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 414;
    private static final int REQUEST_CODE_SELECT_PHOTO = 415;
    @Bind(R.id.disk_picture)
    SimpleDraweeView diskPicture;
    @Bind(R.id.tv_account)
    TextView tvAccount;
    @Bind(R.id.tv_disk_name)
    TextView tvDiskName;
    @Bind(R.id.btn_share_to_discover)
    Button btnShareToDiscover;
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
    private ShareToDiscoverAdapter mAdapter;
    /**
     * The disk this screen works on. It supplies the token id sent with every request and the name
     * shown at the root level.
     */
    private AuthCloudDisk mAuthCloudDisk;
    /**
     * Rows currently displayed, shared by reference with the adapter. It is cleared and refilled
     * in place and never reassigned after initData.
     */
    private List<CloudFile.FileListBean> mList;
    /**
     * Whether another page of the current folder can be loaded; passed to the load-more footer.
     */
    private boolean isMore = false;
    /**
     * Next page number to request. getList advances it after a non-empty page and restores the
     * saved value when a request fails or is rejected.
     */
    private int pageNum = Const.pageNum;
    private int pageCount = Const.pageCount;
    private String currentFolderName;
    /**
     * Depth of the folder currently shown in the two SparseArrays below. It is -1 until the first
     * listing succeeds, 0 for the first level loaded, and each successful folder open adds one.
     */
    private int currentFolderIndex = -1;
    /**
     * Maps level index to the last CloudFile response for that level, so Back can redraw a parent
     * without a request.
     */
    private SparseArray<CloudFile> mCloudFiles = new SparseArray<>();
    /**
     * Maps level index to the folder bean requested for that level. The first level stores null,
     * so refreshing it sends empty path, name and id.
     */
    private SparseArray<CloudFile.FileListBean> mCurrentFileList = new SparseArray<>();
    /**
     * Rebuilt from the ticked rows of mList by getSelectedFiles on each call, so it only reflects
     * the rows currently shown.
     */
    private List<CloudFile.FileListBean> selectedFiles = new ArrayList<>();
    /**
     * Set while an upload dialog exists and reset to null in onDestroy. The upload callbacks check
     * it before touching the dialog.
     */
    private MaterialDialog uploadingDialog;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The disk arrives as an extra stored under TAG; the cast assumes the caller put an
        // AuthCloudDisk there.
        Bundle extra = getIntent().getExtras();
        mAuthCloudDisk = (AuthCloudDisk) extra.get(TAG);
        // The layout must be set before ButterKnife.bind, otherwise the required views cannot be
        // found and binding fails.
        setContentView(R.layout.activity_share_to_discover);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.share_to_discover_title));
        setRightTextVisibility(getString(R.string.temp_cancel));
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setLastUpdateTimeKey(TAG);
        mPtrFrameLayout.autoRefresh(false);
        // Horizontal drags are ignored, so sideways gestures on the list do not start a pull
        // refresh.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the list rather than the passed content view, so a pull only starts a
                // refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every path that does not start a request calls refreshComplete itself, otherwise
                // the header would stay in its refreshing state. When a request is made, getList's
                // callbacks end the refresh instead.
                if (null != mAuthCloudDisk) {
                    if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                        Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                        mPtrFrameLayout.refreshComplete();
                    } else {
                        // Reloads the current level from page one: isRefresh resets paging and
                        // isNew false keeps the stack depth. At the first level the folder bean is
                        // null.
                        getList(true, false, mAuthCloudDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
                    }
                } else {
                    ToastUtils.showCenterToast(mContext, "请选择网盘!");
                    mPtrFrameLayout.refreshComplete();
                }
            }
        });
        loadMoreListViewContainer.useDefaultHeader();
        // Fills the disk header from mAuthCloudDisk; the overload that takes a folder name updates
        // the current-folder label instead.
        refreshUI();
    }

    private void refreshUI() {
        tvAccount.setText(mAuthCloudDisk.getCloudUserId());
        tvDiskName.setText(mAuthCloudDisk.getCloudName());
        // The icon is set only when the disk has one, leaving the layout's default image
        // otherwise.
        if (!TextUtils.isEmpty(mAuthCloudDisk.getCloudIcon())) {
            diskPicture.setImageURI(Uri.parse(mAuthCloudDisk.getCloudIcon()));
        }

    }

    @Override
    protected void setListener() {
        // When the pull header finishes, the load-more footer learns whether the list is empty and
        // whether more pages remain.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (null != mAuthCloudDisk) {
                    if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                        Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                        mPtrFrameLayout.refreshComplete();
                    } else {
                        // Appends the next page of the current level: isRefresh false keeps
                        // pageNum and the existing rows.
                        getList(false, false, mAuthCloudDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
                    }
                } else {
                    ToastUtils.showCenterToast(mContext, "请选择网盘!");
                    mPtrFrameLayout.refreshComplete();
                }

            }
        });
        // Handles the edit and trash buttons inside an expanded row; position is the row's index
        // in mList.
        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View listView, View v, int position) {
                switch (v.getId()) {
                    case R.id.btn_cloud_tools_edit:
                        showRenameDialog(position);
                        break;
                    case R.id.btn_cloud_tools_trash:
                        showDeleteDialog(position);
                        break;
                }
            }
        }, R.id.btn_cloud_tools_trash, R.id.btn_cloud_tools_edit);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only folders react to a click. The folder is requested with isRefresh and isNew
                // true, so on success it becomes a new level on the stack. Files are selected
                // through their checkbox instead.
                CloudFile.FileListBean item = mList.get(position);
                if (IS_FOLDER == item.getFileType()) {
                    getList(true, true, mAuthCloudDisk.getCloudTokenId(), item);
                }
            }
        });
        ibCloudToolsBack.setOnClickListener(this);
        tvCheckAll.setOnClickListener(this);
        tvCheckNone.setOnClickListener(this);
        ibCloudToolsUpload.setOnClickListener(this);
        ibCloudToolsCreate.setOnClickListener(this);
        btnShareToDiscover.setOnClickListener(this);
        // The right-hand title-bar text closes the screen with RESULT_OK.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The list and adapter are created before the first request so that getList's callbacks
        // have something to fill.
        mList = new ArrayList<>();
        mAdapter = new ShareToDiscoverAdapter(mContext, mList);
        listView.setAdapter(mAdapter);
        // First load: currentFolderIndex is -1, so SparseArray.get returns null and the request
        // asks for the disk root. isNew true makes a successful reply level 0.
        getList(true, true, mAuthCloudDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
    }

    /**
     * Requests one page of a folder and merges it into the screen. isRefresh starts again from the
     * first page and replaces the rows; isNew pushes the result as a deeper level; item names the
     * folder, with null meaning the root. For example, opening a folder from level 0 calls it with
     * (true, true): on success currentFolderIndex goes to 1, mCloudFiles[1] holds the reply and
     * mCurrentFileList[1] holds the folder bean.
     */
    public void getList(final boolean isRefresh, final boolean isNew, String cloudTokenId, final CloudFile.FileListBean item) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Saved so that a failed or rejected reply can put pageNum back to its value before
            // this call, and a retry asks for the same page.
            final int tempPageNum = pageNum;
            if (isRefresh) {
                pageNum = Const.pageNum;
                isMore = true;
            }
            // Empty strings stand for the root when no folder bean is given.
            String filePath = "";
            String fileName = "";
            String fileId = "";
            if (null != item) {
                filePath = item.getFilePath();
                fileName = item.getName();
                fileId = item.getId();
            }

            // Starts from the shared base parameters, then adds the folder identity and the paging
            // fields.
            HashMap<String, String> map = CommonUtil.getInstance().getParams();
            map.put("cloudTokenId", cloudTokenId);
            map.put("filePath", filePath);
            map.put("fileName", fileName);
            map.put("fileId", fileId);
            map.put("pageCount", String.valueOf(pageCount));
            // 分页,从1开始
            map.put("pageNum", String.valueOf(pageNum));
            OkHttpUtils.post().url("https://dev.cloudshare.example/app/fileList").params(map).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showProgressDialog();
                }

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgressDialog();
                    // Restores the page number from before the call so the next attempt asks for
                    // the same page.
                    pageNum = tempPageNum;
                    mPtrFrameLayout.refreshComplete();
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
                            CloudFile cloudFile = gson.fromJson(data, CloudFile.class);
                            if (null != cloudFile) {
                                // The label follows the reply's current folder name and falls back
                                // to the disk name when that name is empty.
                                refreshUI(cloudFile.getCurrentFileName());
                                // A new level is recorded only after a successful reply, so a
                                // failed folder open leaves the stack untouched.
                                if (isNew) {
                                    mCloudFiles.put(++currentFolderIndex, cloudFile);
                                    mCurrentFileList.put(currentFolderIndex, item);
                                }
                                // A refresh drops the old rows and the adapter's expand state.
                                // That state is keyed by row position and would otherwise point at
                                // the wrong rows.
                                if (isRefresh) {
                                    mList.clear();
                                    mAdapter.mSelectMap.clear();
                                }
                                List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
                                if (null != fileList && !fileList.isEmpty()) {
                                    // Advances past the page just received. Example: after
                                    // requesting page 1 of a listing whose maxPage is 1, pageNum
                                    // becomes 2, which exceeds maxPage. isMore then turns false
                                    // and the footer stops asking for more.
                                    pageNum++;
                                    if (isRefresh) {
                                        // A refresh of an existing level replaces its cached
                                        // response. If no response is cached at that index yet,
                                        // for example because the first load failed, the reply is
                                        // pushed as a new level instead.
                                        if (!isNew) {
                                            CloudFile cloud = mCloudFiles.get(currentFolderIndex);
                                            if (null == cloud) {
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
                                    // An empty page means the folder has no further rows, and
                                    // pageNum is not advanced.
                                    isMore = false;
                                }
                                // Re-setting the adapter after a refresh rebuilds the list from
                                // the top. Appended pages only need a data-change notice, so the
                                // scroll position stays.
                                if (isRefresh) {
                                    listView.setAdapter(mAdapter);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                                // Recomputes the selection summary, since rows may have been added
                                // or replaced.
                                checkSelectedFiles();
                            }
                        } else {
                            // A non-success status leaves the page number as it was and shows the
                            // server's message.
                            pageNum = tempPageNum;
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pageNum = tempPageNum;
                        ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                    } finally {
                        // Runs on every reply path so the pull header always ends, which in turn
                        // fires the load-more footer update registered in setListener.
                        mPtrFrameLayout.refreshComplete();
                    }
                }
            });
        }

    }

    /**
     * Shows the folder's name, or the disk name when the folder name is empty, which is how the
     * root level is labelled.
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
                //返回
                if (currentFolderIndex >= 1) {
                    // Pops one level and redraws from the cached response without a network call.
                    // Entries for the deeper level stay in the SparseArrays until another folder
                    // open overwrites that index.
                    CloudFile cloudFile = mCloudFiles.get(--currentFolderIndex);
                    refreshUI(cloudFile.getCurrentFileName());
                    // The cached response holds the page it last returned, so the next load-more
                    // continues after it. Example: a cached currentPage of 2 and maxPage of 3 give
                    // pageNum 3, and 3 <= 3 keeps isMore true.
                    pageNum = cloudFile.getCurrentPage() + 1;
                    pageCount = Const.pageCount;
                    if (cloudFile.getMaxPage() >= pageNum) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
                    if (null != fileList && !fileList.isEmpty()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        mList.addAll(fileList);
                        // Expand state is positional, so it is cleared whenever a different set of
                        // rows is shown.
                        mAdapter.mSelectMap.clear();
                        listView.setAdapter(mAdapter);
                    }
                    checkSelectedFiles();
                    // The footer is updated directly here because no pull refresh runs on this
                    // path.
                    loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
                }
                break;
            case R.id.tv_check_all:
                //全选
                if (!mList.isEmpty()) {
                    // Ticks are stored on the beans themselves. notifyDataSetChanged redraws the
                    // checkboxes from them, and checkSelectedFiles swaps the all/none links.
                    for (CloudFile.FileListBean fileListBean : mList) {
                        fileListBean.setIsChecked(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    checkSelectedFiles();
                }
                break;
            case R.id.tv_check_none:
                //全不选
                if (!mList.isEmpty()) {
                    for (CloudFile.FileListBean fileListBean : mList) {
                        fileListBean.setIsChecked(false);
                    }
                    mAdapter.notifyDataSetChanged();
                    checkSelectedFiles();
                }
                break;
            case R.id.ib_cloud_tools_create:
                //新建文件夹
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                if (null != cloudFile) {
                    showCreateFolderDialog(cloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
            case R.id.ib_cloud_tools_upload:
                //选择照片上传
                CloudFile currentCloudFile = mCloudFiles.get(currentFolderIndex);
                if (null != currentCloudFile) {
                    showUploadDialog(currentCloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
            case R.id.btn_share_to_discover:
                // Collects only the ticked rows of the folder on screen; ticks on other levels'
                // rows are not included.
                getSelectedFiles();
                if (selectedFiles.isEmpty()) {
                    ToastUtils.showCenterToast(mContext, "请选择要分享的文件！");
                } else {
                    shareMyFile(selectedFiles);
                }
                break;
        }
    }

    private void showUploadDialog(final CloudFile cloudFile) {
        // Offers two sources. Item 0 opens the gallery for a photo and item 1 opens
        // ImageGridActivity with its flag set for video; both results come back through
        // onActivityResult.
        new MaterialDialog.Builder(mContext)
                .title(R.string.title_upload_file)
                .items(R.array.upload_files)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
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
                })
                .show();
    }

    /**
     * 从本地选择图片
     */
    private void selectPicFromLocal() {
        Intent intent;
        // Below KitKat the generic content picker, filtered to images, is used. From KitKat on,
        // the media store's image picker is opened directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
    }

    private void showUploadingDialog() {
        // Builds the upload dialog: a determinate bar from 0 to 100 that back or an outside touch
        // cannot dismiss, with an empty positive label and a cancel action. The callbacks in
        // uploadFile later put an OK label on the positive button and blank the cancel label.
        // Either button cancels every request tagged with TAG, which in this class is only the
        // upload.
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
     * Uploads a local file into the folder shown at the current level, using the cached response's
     * path and name as the destination. Nothing happens without a network connection, and a
     * missing file only shows a toast.
     */
    public void uploadFile(final String path) {
        if (EaseCommonUtils.isNetWorkConnected(mContext)) {
            File file = new File(path);
            if (null != file && file.exists()) {
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                HashMap<String, String> map = CommonUtil.getInstance().getParams();
                map.put("toCloudTokenId", mAuthCloudDisk.getCloudTokenId());
                map.put("toFilePath", cloudFile.getCurrentPath());
                map.put("toFileName", cloudFile.getCurrentFileName());
                // The request is tagged with TAG so the dialog buttons and onDestroy can cancel
                // it. The read timeout is set very high so a slow server reply after a large
                // upload does not end the call.
                OkHttpUtils.post().addFile("files", file.getName(), file).url("https://dev.cloudshare.example/app/upload").params(map).tag(TAG).build().connTimeOut(60000)
                        .readTimeOut(2000000000).writeTimeOut(60000).execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        showUploadingDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (uploadingDialog == null) return; // the screen is gone
                        String localizedMessage = e.getLocalizedMessage();
                        // A cancellation from the dialog or from onDestroy arrives as an error
                        // whose message is Canceled, and it only closes the dialog. Any other
                        // error turns the dialog into a failure notice with just an OK button.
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
                        // Scales the progress fraction to the dialog's 0-100 range. When it
                        // reaches 100 every byte has been sent, and the dialog switches to a
                        // waiting-for-the-disk message with OK in place of cancel.
                        uploadingDialog.setProgress((int) (progress * 100));
                        if (100 == (int) (progress * 100)) {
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
                            // The server's status only picks the final message. The listing is not
                            // reloaded, so the uploaded file appears after the next refresh.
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

    private void showCreateFolderDialog(final CloudFile cloudFile) {
        // Asks for a name of 2 to 16 characters and does not allow empty input. The trimmed text
        // goes to createFolder together with the level's cached response.
        new MaterialDialog.Builder(mContext)
                .content("新文件夹名")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(2, 16)
                .positiveText(R.string.delete_ok)
                .negativeText(R.string.delete_cancel)
                .input(getString(R.string.rename_tips), null, false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog,
                                                CharSequence input) {
                                createFolder(input.toString().trim(), cloudFile);
                            }
                        }).show();
    }

    /**
     * Creates a folder under the current level's path and name. On success the returned bean
     * becomes the first row and is written back into the cached level. The list is then rebuilt
     * and scrolled to the top so the new folder is visible.
     */
    public void createFolder(final String folderName, CloudFile cloudFile) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> map = CommonUtil.getInstance().getParams();
            map.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            map.put("parentFilePath", cloudFile.getCurrentPath());
            map.put("parentFileName", cloudFile.getCurrentFileName());
            map.put("fileNewName", folderName);
            OkHttpUtils.post().url("https://dev.cloudshare.example/app/newFolder").params(map).build().execute(new StringCallback() {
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
                            mList.add(0, newFile);
                            resetCurrentFolderData();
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

    private void showDeleteDialog(final int position) {
        // The bean and its position are captured when the dialog opens and passed to deleteFile on
        // confirm.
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
                })
                .show();
    }

    /**
     * Deletes one entry. Along with the entry's own path, name and id, it sends the containing
     * folder's name and path from the cached level. On success the row is removed at the captured
     * position, and the cache and selection summary are updated.
     */
    public void deleteFile(CloudFile.FileListBean item, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
            HashMap<String, String> map = CommonUtil.getInstance().getParams();
            map.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            map.put("filePath", item.getFilePath());
            map.put("fileName", item.getName());
            map.put("fileId", item.getId());
            map.put("folderName", cloudFile.getCurrentFileName());
            map.put("folderId", cloudFile.getCurrentPath());
            OkHttpUtils.post().url("https://dev.cloudshare.example/app/delFile").params(map).build().execute(new StringCallback() {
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
        // The bean and its position are captured when the dialog opens. The input follows the same
        // 2-to-16-character rule as folder creation.
        final CloudFile.FileListBean item = mList.get(position);
        new MaterialDialog.Builder(mContext)
                .title(R.string.rename)
                .content(item.getName())
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(2, 16)
                .positiveText(R.string.delete_ok)
                .negativeText(R.string.delete_cancel)
                .input(getString(R.string.rename_tips), null, false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog,
                                                CharSequence input) {
                                reNameFile(item, input.toString().trim(), position);
                            }
                        }).show();
    }

    /**
     * Renames an entry, and keeps a file's extension when the user types a name without one.
     */
    public void reNameFile(CloudFile.FileListBean item, String newFileName, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> map = CommonUtil.getInstance().getParams();
            map.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            map.put("filePath", item.getFilePath());
            map.put("fileType", item.getFileType() + "");
            map.put("fileName", item.getName());
            map.put("fileId", item.getId());
            // Takes the text after the last dot, or the whole name when there is no dot, since
            // lastIndexOf returns -1. Example: typing report gives report, which equals the input,
            // so no extension was typed. Typing report.doc gives doc, so the input is sent
            // unchanged.
            String newFileNamePrefix = newFileName.substring(newFileName.lastIndexOf(".") + 1);
            if (!newFileName.equals(newFileNamePrefix)) {
                //输入加了后缀
                map.put("fileNewName", newFileName);
            } else {
                String oldFileName = item.getName();
                String oldFileNamePrefix = oldFileName.substring(oldFileName.lastIndexOf(".") + 1);
                // Example: the old name a.pdf gives pdf, so a typed report becomes report.pdf.
                // Folders and files without an extension take the typed name as it is.
                if (IS_FOLDER != item.getFileType() && !oldFileName.equals(oldFileNamePrefix)) {
                    //文件的原始名称有后缀 输入没有加后缀
                    map.put("fileNewName", newFileName + "." + oldFileNamePrefix);
                } else {
                    //都没有后缀，或是文件夹
                    map.put("fileNewName", newFileName);
                }
            }

            OkHttpUtils.post().url("https://dev.cloudshare.example/app/renameFile").params(map).build().execute(new StringCallback() {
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
                            // The returned bean replaces the old one at the same position and
                            // takes over its tick, so the selection count does not change.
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
     * Copies mList into the cached response of the current level, so a later Back to this level
     * shows the edited rows. It needs a cached response at currentFolderIndex; if that response
     * has no list, nothing is copied.
     */
    private void resetCurrentFolderData() {
        CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
        List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
        if (null != fileList) {
            fileList.clear();
            fileList.addAll(mList);
        }
    }

    /**
     * Rebuilds selectedFiles from the checked beans in mList and returns that same shared list, so
     * a caller holding it sees later rebuilds too.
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
     * Syncs the toolbar with the ticks. Nothing ticked shows select-all and disables sharing;
     * everything ticked shows select-none; a partial tick shows select-all with sharing enabled.
     * Example: 3 rows with 3 ticked take the second branch, and 3 rows with 1 ticked take the
     * third. An empty list takes the first branch.
     */
    public void checkSelectedFiles() {
        getSelectedFiles();

        if (selectedFiles.isEmpty()) {
            tvCheckNone.setVisibility(View.GONE);
            tvCheckAll.setVisibility(View.VISIBLE);
            btnShareToDiscover.setEnabled(false);
        } else if (selectedFiles.size() == mList.size()) {
            //全选
            tvCheckNone.setVisibility(View.VISIBLE);
            tvCheckAll.setVisibility(View.GONE);
            btnShareToDiscover.setEnabled(true);
        } else if (selectedFiles.size() < mList.size()) {
            tvCheckNone.setVisibility(View.GONE);
            tvCheckAll.setVisibility(View.VISIBLE);
            btnShareToDiscover.setEnabled(true);
        }
        // The selected_files format string receives the tick count as its argument.
        tvSelectedFiles.setText(String.format(getResources().getString(R.string.selected_files), selectedFiles.size()));
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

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
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /**
     * Adapter over the rows in mList. Besides drawing rows, it keeps mSelectMap, the expanded
     * state of each row's toggle keyed by position. Its checkbox click listener writes ticks to
     * the bean and refreshes the summary, and its toggle listener keeps at most one row expanded.
     */
    class ShareToDiscoverAdapter extends BaseAdapter {

        /**
         * When a row's toggle turns on, every other position is marked collapsed. Rows that are on
         * screen are re-bound at once so their toggles show it. Example: with first visible 5 and
         * last visible 9, other row 7 maps to child index 2.
         */
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag set in getView holds the row position.
                int position = (int) buttonView.getTag();
                mSelectMap.put(position, isChecked);
                if (isChecked) {
                    int start = listView.getFirstVisiblePosition();
                    int end = listView.getLastVisiblePosition();
                    // 把其他的设为未选
                    for (int i = 0; i < mList.size(); i++) {
                        if (i != position) {
                            mSelectMap.put(i, false);

                            // 若出现在当前可视范围
                            for (int n = start; n <= end; n++) {
                                if (n == i) {
                                    View view = listView.getChildAt(n - start);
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
         * Maps position to expanded state; positions missing from the map draw as collapsed.
         */
        public HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
        /**
         * A click listener is used rather than a checked-change listener, so the setChecked call
         * made while binding a row neither writes back to the bean nor recomputes the summary.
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
        private Context context;
        private List<CloudFile.FileListBean> list;

        public ShareToDiscoverAdapter(Context context, List<CloudFile.FileListBean> list) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The ViewHolder constructor stores itself as the view's tag, so the cast below
                // works for both new and recycled views.
                convertView = View.inflate(context, R.layout.activity_share_to_discover_item, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            final CloudFile.FileListBean item = getItem(position);
            // Positions in the tags tell the shared listeners which row was acted on. They are
            // reset on every bind because recycled views move between rows.
            holder.toggleButton.setTag(position);
            holder.toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
            holder.checkbox.setTag(position);
            holder.checkbox.setOnClickListener(checkboxOnClickListener);
            holder.checkbox.setChecked(item.isChecked());
            holder.tvTime.setText(item.getCreateDate());
            holder.tvFileName.setText(item.getName());
            // Only files show a size; folders clear the field so a recycled view does not keep an
            // old size.
            if (item.getFileType() == IS_FILE) {
                holder.tvFileSize.setText(item.getSize());
            } else {
                holder.tvFileSize.setText("");
            }
            // An icon from the server takes priority. Without one, folders use the bundled folder
            // drawable and files look up a drawable named icon_ plus their media type, loaded
            // through a res: URI. For media type X the name is icon_X, and getIdentifier returns 0
            // when no such drawable exists.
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
            // Restores the row's expanded state from mSelectMap, collapsed by default.
            holder.toggleButton
                    .setChecked((mSelectMap.containsKey(position) ? mSelectMap
                            .get(position) : false));
            return convertView;
        }

        private int getDrawableId(Context context, String name) {
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }

        /**
         * Caches the row's child views; the constructor registers the holder as the row view's
         * tag.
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

    /**
     * Shares the ticked entries with everyone in one request. The four fields are parallel lists
     * joined by |, so the nth item of each describes the same entry. Example: two files with ids 7
     * and 9 give fileIds 7|9 and fileTypes 0|0.
     */
    public void shareMyFile(List<CloudFile.FileListBean> selectedFiles) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            StringBuilder filePaths = new StringBuilder();
            StringBuilder fileNames = new StringBuilder();
            StringBuilder fileIds = new StringBuilder();
            StringBuilder fileTypes = new StringBuilder();
            for (int i = 0; i < selectedFiles.size(); i++) {
                CloudFile.FileListBean item = selectedFiles.get(i);
                filePaths.append(item.getFilePath());
                fileNames.append(item.getName());
                fileIds.append(item.getId());
                fileTypes.append(String.valueOf(item.getFileType()));
                // The separator goes between items only, never after the last one.
                if (i != selectedFiles.size() - 1) {
                    filePaths.append("|");
                    fileNames.append("|");
                    fileIds.append("|");
                    fileTypes.append("|");
                }
            }
            HashMap<String, String> map = CommonUtil.getInstance().getParams();
            map.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            // 分享到发现，多个文件用"|"分隔
            map.put("toUserId", "all");
            map.put("toShareType", "0");
            map.put("filePaths", filePaths.toString());
            map.put("fileNames", fileNames.toString());
            map.put("fileIds", fileIds.toString());
            map.put("fileTypes", fileTypes.toString());

            OkHttpUtils.post().url("https://dev.cloudshare.example/app/shareMyFile").params(map).build().execute(new StringCallback() {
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
                            // RESULT_OK is set before the dialog is shown, so the caller sees
                            // success even if the screen closes some other way.
                            setResult(RESULT_OK);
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
     * Confirmation dialog that closes the screen when its button is pressed.
     */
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
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A video result carries a file path in the path extra. A photo result carries a content
        // Uri, which CropFileUtils turns into a file path before the upload. Results other than
        // RESULT_OK do nothing.
        if (requestCode == REQUEST_CODE_SELECT_VIDEO) {
            //视频
            if (resultCode == RESULT_OK) {
                String videoPath = data.getStringExtra("path");
                uploadFile(videoPath);
            }

        } else if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
            //照片
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String photoPath = CropFileUtils.getSmartFilePath(mContext, selectedImage);
                    uploadFile(photoPath);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any upload still running and drops the dialog reference. The upload callbacks
        // check for null, so they stop updating the dialog after this point.
        OkHttpUtils.getInstance().cancelTag(TAG);
        if (uploadingDialog != null) {
            if (uploadingDialog.isShowing()) {
                uploadingDialog.dismiss();
            }
            uploadingDialog = null;
        }
    }
}
