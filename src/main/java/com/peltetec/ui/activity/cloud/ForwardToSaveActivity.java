/*
 * Lets the user pick a folder in one linked cloud disk and save a shared file there, while also
 * browsing, creating, renaming, deleting and uploading inside that disk. Each folder level fetched
 * from the list endpoint is cached by depth in mCloudFiles, with the row that opened it in
 * mCurrentFileList, and currentFolderIndex points at the level on screen. mList mirrors that
 * level's rows and feeds the adapter. Refresh, load-more, folder taps and back all go through
 * getList or the cache, and each edit copies mList back into the cached level.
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
import com.peltetec.bean.ShareFile;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.photocropper.CropFileUtils;
import com.peltetec.ui.activity.chats.ImageGridActivity;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.fragment.DiscoverFragment;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.ToastUtils;
import com.peltetec.widget.ExpandableTextView;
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
 * initData relies on initViews having bound the views and read mAuthCloudDisk. The
 * refresh-complete handler added in setListener reads mList, which initData creates.
 */
public class ForwardToSaveActivity extends BaseSwipeBackActivity implements View.OnClickListener {


    public static final String TAG = ForwardToSaveActivity.class.getName();
    /**
     * onActivityResult uses these request codes to tell a picked video from a picked photo; both
     * results end in uploadFile.
     */
    private static final int REQUEST_CODE_SELECT_VIDEO = 410;
    private static final int REQUEST_CODE_SELECT_PHOTO = 411;
    /**
     * These are compared with FileListBean.getFileType(). A 0 row is a file, which shows its size.
     * A 1 row is a folder, which opens on tap and keeps the typed name exactly on rename.
     */
    public static final int IS_FILE =0;
    public static final int IS_FOLDER =1;
    @Bind(R.id.disk_picture)
    SimpleDraweeView diskPicture;
    @Bind(R.id.tv_account)
    TextView tvAccount;
    @Bind(R.id.tv_disk_name)
    TextView tvDiskName;
    @Bind(R.id.btn_forward_to_save)
    Button btnForwardToSave;
    @Bind(R.id.ib_cloud_tools_back)
    ImageButton ibCloudToolsBack;
    @Bind(R.id.tv_check_all)
    TextView tvCheckAll;
    @Bind(R.id.tv_current_folder)
    TextView tvCurrentFolder;
    @Bind(R.id.ib_cloud_tools_create)
    ImageButton ibCloudToolsCreate;
    @Bind(R.id.ib_cloud_tools_upload)
    ImageButton ibCloudToolsUpload;
    @Bind(R.id.expand_text_view)
    ExpandableTextView expandTextView;
    /**
     * The list view's rows slide out trash and edit buttons, which setListener wires to the delete
     * and rename dialogs.
     */
    @Bind(R.id.list_view)
    ActionSlideExpandableListView listView;
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout;
    /**
     * The disk being browsed, read from the intent extras under TAG. Its token id goes into every
     * request, and refreshUI reads its fields directly, so the extra must be present.
     */
    private AuthCloudDisk mAuthCloudDisk;
    private ForwardToSaveAdapter mAdapter;
    /**
     * The rows of the level on screen. The adapter holds this same list object, so edits only
     * appear after notifyDataSetChanged or setAdapter.
     */
    private List<CloudFile.FileListBean> mList;
    /**
     * isMore tells the load-more footer whether another page exists. pageNum is the next page to
     * request; it rises by one for each non-empty page received and is rolled back when a request
     * fails.
     */
    private boolean isMore = false;
    private int pageNum = Const.pageNum;
    private int pageCount = Const.pageCount;
    private String currentFolderName;
    /**
     * The depth of the level on screen. It stays -1 until the first listing succeeds, so lookups
     * at that key in both SparseArrays return null, and getList then asks for the root.
     */
    private int currentFolderIndex = -1;
    /**
     * Kept in a field so the upload callbacks can update it. onDestroy nulls it, which those
     * callbacks check so they return early once the screen is gone.
     */
    private MaterialDialog uploadingDialog;

    /**
     * Cache keyed by depth, holding the CloudFile response for each level; back navigation
     * restores from it. Entries deeper than currentFolderIndex can linger, but the next push
     * overwrites them, and refreshUI only reads keys 0 through currentFolderIndex.
     */
    private SparseArray<CloudFile> mCloudFiles = new SparseArray<>();
    /**
     * Keyed by the same depth, holding the folder row whose tap opened that level (null at depth 0
     * after the first load). Refresh and load-more send it again to fetch the same level.
     */
    private SparseArray<CloudFile.FileListBean> mCurrentFileList = new SparseArray<>();
    /**
     * The shared file from the extras: its name forms the title, and its identity is the source of
     * the save request.
     */
    private ShareFile shareFileInfoBean;
    private String title;

    @Override
    protected void initViews(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        // Both extras are read before setContentView. The share bean must be present, since its
        // file name is used at once to build the title.
        mAuthCloudDisk = (AuthCloudDisk) bundle.get(TAG);
        shareFileInfoBean = bundle.getParcelable(DiscoverFragment.TAG);
        title = String.format(getString(R.string.trans_save_title), shareFileInfoBean.getFileName());
        setContentView(R.layout.activity_forward_to_save);
        ButterKnife.bind(this);
        initTitleBar();
        // The generic title is set first and is replaced by the formatted title when that is
        // non-empty.
        setTitleBarTitle(getString(R.string.forward_to_save));
        if (!TextUtils.isEmpty(title)) {
            setTitleBarTitle(title);
        }
        // The right-hand title text becomes the cancel action handled in setListener.
        setRightTextVisibility(getString(R.string.temp_cancel));


        // Keeps the refresh header up for at least 500 ms and stores its last-update time under
        // TAG.
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setLastUpdateTimeKey(TAG);
        mPtrFrameLayout.autoRefresh(false);
        // Horizontal drags do not start a pull-to-refresh, so swiping a row does not trigger one.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list cannot scroll further up, that is,
                // when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each early exit calls refreshComplete so the header does not stay stuck in its
                // refreshing state.
                if (mAuthCloudDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择网盘!");
                    mPtrFrameLayout.refreshComplete();
                } else if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // Reloads the level on screen from its first page. isRefresh resets paging,
                    // and isNew=false keeps the depth. At depth -1 the item is null, which
                    // requests the root.
                    getList(true, false,
                            mAuthCloudDisk.getCloudTokenId(),
                            mCurrentFileList.get(currentFolderIndex));
                }

            }

        });
        // Installs the library's default load-more footer on the list container.
        loadMoreListViewContainer.useDefaultHeader();
        // Fills the disk header from mAuthCloudDisk right after the views are bound.
        refreshUI();
    }

    @Override
    protected void setListener() {
        // update the list after refresh done
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                // After every refresh, tells the footer whether the list is empty and whether more
                // pages remain, using the isMore value getList has just set.
                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (mAuthCloudDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择网盘!");
                    mPtrFrameLayout.refreshComplete();
                } else if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // Fetches the next page of the same level. isRefresh=false leaves pageNum as
                    // it is, so the request asks for the page after the last one received, and the
                    // rows are appended.
                    getList(false, false,
                            mAuthCloudDisk.getCloudTokenId(),
                            mCurrentFileList.get(currentFolderIndex));
                }

            }
        });

        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View listView, View buttonview, int position) {
                // The ids passed after the listener are the only buttons this callback receives.
                // Each opens a dialog for the row at position, which later requests use to find or
                // replace that row in mList.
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
                // Only folder rows react. A tap fetches that folder from page one and, on success,
                // pushes it as a new depth level; file rows do nothing here.
                CloudFile.FileListBean item = mList.get(position);
                if (IS_FOLDER == item.getFileType()) {
                    getList(true, true,
                            mAuthCloudDisk.getCloudTokenId(), item);
                }
            }
        });
        ibCloudToolsBack.setOnClickListener(this);
        ibCloudToolsUpload.setOnClickListener(this);
        ibCloudToolsCreate.setOnClickListener(this);
        btnForwardToSave.setOnClickListener(this);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen but still reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The icon is only set when its URL is non-empty, so otherwise the view keeps whatever it
     * showed before.
     */
    private void refreshUI() {
        tvAccount.setText(mAuthCloudDisk.getCloudUserId());
        tvDiskName.setText(mAuthCloudDisk.getCloudName());
        if (!TextUtils.isEmpty(mAuthCloudDisk.getCloudIcon())) {
            diskPicture.setImageURI(Uri.parse(mAuthCloudDisk.getCloudIcon()));
        }
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        // The adapter shares this list instance, so later clear, add and remove calls on mList
        // change what it shows.
        mAdapter = new ForwardToSaveAdapter(mContext, mList);
        listView.setAdapter(mAdapter);
        // First load: the depth is -1, so the item is null and the root is requested. isNew=true
        // turns a successful response into level 0.
        getList(true, true, mAuthCloudDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
    }

    /**
     * 获取指定网盘指定的文件夹内的内容
     *
     * @param item 点击的文件夹名称
     * @param cloudTokenId
     * @param isRefresh 是否更新
     * @param isNew 是否作为新的文件夹层级保存
     *
     */
    public void getList(final boolean isRefresh, final boolean isNew,
                        String cloudTokenId, CloudFile.FileListBean item) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Remembers the page counter so every failure path (network error, non-success status,
            // bad JSON) can roll it back.
            final int tempPageNum = pageNum;
            // A refresh restarts at the first page and assumes more may follow until the response
            // shows otherwise.
            if (isRefresh) {
                pageNum = Const.pageNum;
                isMore = true;
            }
            // Empty strings, not null, are sent when no folder item is given; this is how the top
            // of the disk is requested.
            String filePath = "";
            String fileName = "";
            String fileId = "";
            if (null != item) {
                filePath = item.getFilePath();
                fileName = item.getName();
                fileId = item.getId();
            }
            // The base params come from the shared helper; the folder identity and the paging
            // values go on top. pageCount is the page size.
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", cloudTokenId);
            params.put("filePath", filePath);
            params.put("fileName", fileName);
            params.put("fileId", fileId);
            params.put("pageCount", String.valueOf(pageCount));
            params.put("pageNum", String.valueOf(pageNum));

            OkHttpUtils
                    .post()
                    .url("https://dev.server.example/app/fileList")
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            // The progress dialog appears before the request and is dismissed on
                            // both the error path and the response path.
                            showProgressDialog();
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            dismissProgressDialog();
                            // A transport error restores the page counter saved before the request
                            // and ends the pull header.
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
                                // Only a success status is parsed. Any other status shows the
                                // server's message and rolls pageNum back.
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    CloudFile cloudFile = gson.fromJson(data, CloudFile.class);
                                    if (null != cloudFile) {
                                        // A new level is pushed before the rows are examined, so
                                        // opening an empty folder still adds a depth. Example: at
                                        // depth 0, tapping a folder stores the response and the
                                        // tapped row at key 1, and currentFolderIndex becomes 1.
                                        if (isNew) {
                                            mCloudFiles.put(++currentFolderIndex, cloudFile);
                                            mCurrentFileList.put(currentFolderIndex, item);
                                        }
                                        // Clearing rows and selections here means an empty
                                        // refreshed folder shows an empty list, not the previous
                                        // level's rows.
                                        if (isRefresh) {
                                            mList.clear();
                                            mAdapter.mSelectMap.clear();
                                        }
                                        List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
                                        if (fileList == null || fileList.isEmpty()) {
                                            // An empty page ends paging and leaves pageNum
                                            // unchanged.
                                            isMore = false;
                                        } else {
                                            // pageNum now names the next page to request. Example:
                                            // a refresh asks for page Const.pageNum, and
                                            // afterwards pageNum is Const.pageNum + 1.
                                            pageNum++;
                                            if (isRefresh) {
                                                // A plain refresh replaces the cached response at
                                                // the current depth, so back navigation later
                                                // restores the fresh rows. If nothing is cached
                                                // there, as when the first load failed and the depth
                                                // is still -1, the response is pushed as a new level
                                                // instead.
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
                                            // Paging stops once the next page would pass the
                                            // server's max page. Example: with maxPage 3, a
                                            // pageNum of 4 sets isMore to false, while 3 leaves it
                                            // true.
                                            if (cloudFile.getMaxPage() < pageNum) {
                                                isMore = false;
                                            }

                                            mList.addAll(fileList);
                                        }

                                        // A refresh reattaches the adapter, which redraws the list
                                        // from the top; load-more only notifies, so the scroll
                                        // position is kept.
                                        if (isRefresh) {
                                            listView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // The label, the save button state and the breadcrumb all
                                        // follow the current folder name in the response.
                                        refreshUI(cloudFile.getCurrentFileName());
                                    }
                                } else {
                                    pageNum = tempPageNum;
                                    ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pageNum = tempPageNum;
                                ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                            } finally {
                                // Runs on every response path, including a non-success status or
                                // malformed JSON, so the pull header always finishes.
                                mPtrFrameLayout.refreshComplete();
                            }
                        }
                    });

        }
    }

    /**
     * Net effect: the label shows the folder name, or the disk name when the folder name is empty.
     * The save button ends up enabled exactly when folderName is non-null. Example: "" shows the
     * disk name with the button enabled; null shows the disk name with the button disabled.
     */
    private void refreshUI(String folderName) {
        currentFolderName = folderName;
        tvCurrentFolder.setText(currentFolderName);
        if (TextUtils.isEmpty(currentFolderName)) {
            tvCurrentFolder.setText(mAuthCloudDisk.getCloudName());
        } else {
            tvCurrentFolder.setText(currentFolderName);
            btnForwardToSave.setEnabled(true);
        }

        // This check runs after the enable above and decides the final button state on null alone.
        if (null == currentFolderName) {
            btnForwardToSave.setEnabled(false);
        } else {
            btnForwardToSave.setEnabled(true);
        }

        // Builds a breadcrumb from levels 0 through currentFolderIndex, skipping empty names and
        // ending each name with a slash. Example: the names "", "Docs" and "Work" give
        // "Docs/Work/". Every key in that range must hold a cached CloudFile.
        StringBuilder fullFolderName = new StringBuilder();
        for (int i = 0; i <= currentFolderIndex; i++) {
            CloudFile cloudFile = mCloudFiles.get(i);
            final String currentFileName = cloudFile.getCurrentFileName();
            if (!TextUtils.isEmpty(currentFileName)) {
                fullFolderName.append(currentFileName).append("/");
            }
        }
        expandTextView.setText(fullFolderName.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forward_to_save://转存
                // Saves into the level on screen; its cached response supplies the destination
                // name and path.
                forwardToSave(mCloudFiles.get(currentFolderIndex));
                break;
            case R.id.ib_cloud_tools_back:
                // Back only moves up when a parent level exists (depth 1 or more); at depth 0 it
                // does nothing. Deeper cache entries stay in place until the next push overwrites
                // them.
                if (currentFolderIndex >= 1) {
                    CloudFile cloudFile = mCloudFiles.get(--currentFolderIndex);
                    refreshUI(cloudFile.getCurrentFileName());
                    //resume currentPage
                    pageNum = cloudFile.getCurrentPage() + 1;
                    pageCount = Const.pageCount;
                    if (cloudFile.getMaxPage() >= pageNum) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
                    // Rows are only swapped when the cached level has files; otherwise the
                    // previous rows stay on screen. Selections are cleared and the adapter is
                    // reattached so the list redraws from the top.
                    if (null != fileList && !fileList.isEmpty()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        mList.addAll(fileList);
                        mAdapter.mSelectMap.clear();
                        listView.setAdapter(mAdapter);
                    }
                    // The footer is updated here because no refresh runs on back navigation to do
                    // it.
                    loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
                }
                break;
            case R.id.ib_cloud_tools_create:
                // Create and upload both need a cached current level for its path and name.
                // Without one, because nothing has loaded yet, the user is asked to refresh.
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                if (null != cloudFile) {
                    showCreateFolderDialog(cloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
            case R.id.ib_cloud_tools_upload://上传
                CloudFile currentCloudFile = mCloudFiles.get(currentFolderIndex);
                if (null != currentCloudFile) {
                    showUploadDialog(currentCloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
        }
    }

    private void showUploadDialog(final CloudFile cloudFile) {
        new MaterialDialog.Builder(mContext)
                .title(R.string.title_upload_file)
                .items(R.array.upload_files)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Option 0 picks an image through selectPicFromLocal. Option 1 opens the
                        // grid picker with its TAG extra set to true and expects a file path back
                        // under REQUEST_CODE_SELECT_VIDEO.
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
     * select picture from local
     */
    private void selectPicFromLocal() {
        Intent intent;
        // Below KitKat a generic content picker filtered to images is used; from KitKat on, the
        // picker lists the media store's external images directly. Either way the choice comes
        // back as a URI in onActivityResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
    }

    private void showUploadingDialog() {
        // Shows a determinate bar from 0 to 100 without min/max labels. The dialog cannot be
        // dismissed by back or an outside touch, and its cancel button aborts every request tagged
        // TAG.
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
                        // Once the upload finishes, the positive button is relabelled OK. Pressing
                        // it closes the dialog and cancels anything still tagged TAG.
                        dialog.dismiss();
                        OkHttpUtils.getInstance().cancelTag(TAG);
                    }
                }).show();
    }

    /**
     * Uploads a local file into the folder on screen, using the cached current level for the
     * destination path and name. Offline it does nothing at all; a path with no existing file
     * gives a toast.
     */
    public void uploadFile(String path) {
        if (EaseCommonUtils.isNetWorkConnected(mContext)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                HashMap<String, String> params = CommonUtil.getInstance().getParams();
                params.put("toCloudTokenId", mAuthCloudDisk.getCloudTokenId());
                params.put("toFilePath", cloudFile.getCurrentPath());
                params.put("toFileName", cloudFile.getCurrentFileName());
                // The request is tagged TAG so the dialog's cancel and onDestroy can abort it. The
                // read timeout of 2,000,000,000 ms (about 23 days) in effect never runs out, while
                // connect and write allow 60 s each.
                OkHttpUtils.post()
                        .addFile("files", file.getName(), file)
                        .url("https://dev.server.example/app/upload")
                        .params(params)
                        .tag(TAG)
                        .build()
                        .connTimeOut(60 * 1000)
                        .readTimeOut(2000000000)
                        .writeTimeOut(60 * 1000)
                        .execute(new StringCallback() {
                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                                showUploadingDialog();
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                // onDestroy nulls uploadingDialog, so a callback that arrives
                                // after the screen has closed returns here.
                                if (null == uploadingDialog) return; // the screen is gone
                                String localizedMessage = e.getLocalizedMessage();
                                // A cancel through the tag ends in an error whose message is
                                // "Canceled", which just closes the dialog. Any other error keeps
                                // the dialog open with a failure message and a single OK button.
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
                                if (null == uploadingDialog) return; // the screen is gone
                                super.inProgress(progress);
                                // Progress comes as a fraction from 0 to 1 and is scaled to the
                                // 0–100 bar; for example, 0.425 becomes 42. At 100 all bytes are
                                // sent, so the text switches to the server-handling message and
                                // the buttons become a single OK.
                                uploadingDialog.setProgress((int) (progress * 100));
                                if (100 == (int) (progress * 100)) {
                                    uploadingDialog.setContent(R.string.upload_disk_handle);
                                    uploadingDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                                    uploadingDialog.setActionButton(DialogAction.NEGATIVE, "");
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                if (null == uploadingDialog) return; // the screen is gone
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.optInt("status");
                                    // Only the text changes when the response arrives; the dialog
                                    // stays open until the user taps OK.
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
        // Input must be 2 to 16 characters and may not be empty. The trimmed text is posted as the
        // new folder's name under the level that was passed in.
        new MaterialDialog.Builder(mContext)
                .content("新文件夹名")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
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

    public void createFolder(String folderName, CloudFile cloudFile) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // The new folder's parent is given by the cached level's path and current name.
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            params.put("parentFilePath", cloudFile.getCurrentPath());
            params.put("parentFileName", cloudFile.getCurrentFileName());
            params.put("fileNewName", folderName);

            OkHttpUtils
                    .post()
                    .url("https://dev.server.example/app/newFolder")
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
                                    // The created entry goes to the top of the list and is copied
                                    // into the cached level, so back navigation later shows it.
                                    // The adapter is then reattached and scrolled to the first
                                    // row.
                                    mList.add(0, newFile);
                                    resetCurrentFolderData();
                                    mAdapter.mSelectMap.clear();
                                    listView.setAdapter(mAdapter);
                                    listView.setSelection(0);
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

    private void showDeleteDialog(int position) {
        // The row is captured when the dialog opens, and the same position is used on confirm to
        // remove that index once the server succeeds.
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

    public void deleteFile(final CloudFile.FileListBean item, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Besides the item's own identity, the request sends the current level's name and path
            // as folderName and folderId.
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
                    .url("https://dev.server.example/app/delFile")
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
                                    // Removes the row by the index captured when the dialog
                                    // opened, then syncs the cache and clears selections, because
                                    // later positions shift down by one.
                                    mList.remove(position);
                                    resetCurrentFolderData();
                                    mAdapter.mSelectMap.clear();
                                    listView.setAdapter(mAdapter);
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

    private void showRenameDialog(int position) {
        // The current name is shown as the dialog text. The new name must be 2 to 16 characters,
        // is trimmed, and is checked against the old name's extension in reNameFile.
        final CloudFile.FileListBean item = mList.get(position);
        new MaterialDialog.Builder(mContext)
                .title(R.string.rename)
                .content(item.getName())
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                        | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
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
     * 文件夹类型要单独传值,文件要单独传值格式,qaz.txt
     *
     * @param item
     * @param newFileName
     * @param position
     */
    public void reNameFile(final CloudFile.FileListBean item
            , String newFileName
            , final int position) {
        //检查网络情况
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mAuthCloudDisk.getCloudTokenId());
            params.put("filePath", item.getFilePath());
            params.put("fileType", item.getFileType() + "");
            params.put("fileName", item.getName());
            params.put("fileId", item.getId());

            //处理文件格式:
            String newFileNamePrefix = newFileName.substring(newFileName.lastIndexOf(".") + 1);
            // The suffix is the text after the last dot. With no dot, lastIndexOf gives -1 and the
            // whole name comes back, so equality means the typed name has no extension. A name
            // that ends in a dot, such as "a.", gives an empty suffix and is sent as typed.
            if (newFileName.equals(newFileNamePrefix)) {
                String oldFileName = item.getName();
                String oldFileNamePrefix = oldFileName.substring(oldFileName.lastIndexOf(".") + 1);
                // Example: renaming "report.pdf" to "summary" sends "summary.pdf". Renaming
                // "notes", or any folder, to "summary" sends "summary". Typing "summary.txt" skips
                // this branch and is sent unchanged.
                if (IS_FOLDER == item.getFileType() || oldFileName.equals(oldFileNamePrefix)) {
                    //a folder, or neither name has an extension
                    params.put("fileNewName", newFileName);
                } else {
                    //keep the extension of the old name
                    params.put("fileNewName", newFileName + "." + oldFileNamePrefix);
                }
            } else {
                params.put("fileNewName", newFileName);
            }

            OkHttpUtils
                    .post()
                    .url("https://dev.server.example/app/renameFile")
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
                                    // The entry returned by the server replaces the row in place,
                                    // so any name or id change shows at once. Positions do not
                                    // move, so notifying the adapter is enough.
                                    mList.set(position, newFile);
                                    resetCurrentFolderData();
                                    mAdapter.notifyDataSetChanged();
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

    private void resetCurrentFolderData() {
        // Copies mList into the current level's cached fileList in place, so back navigation
        // restores the edited rows. The copy is skipped when that cached list is null, but a
        // cached level must exist at currentFolderIndex.
        CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
        List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
        if (null != fileList) {
            fileList.clear();
            fileList.addAll(mList);
        }
    }

    /**
     * Hooks for the base activity: no loading overlay target, no reaction to network changes, and
     * no custom transition.
     */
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
     * 转存文件
     *
     * @param cloudFile
     */
    public void forwardToSave(CloudFile cloudFile) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // The shared file's token share id, name, id, type and path describe the source; the
            // disk token plus the given level's name and path describe the destination.
            HashMap<String, String> params = CommonUtil.getInstance().getParams();

            params.put("tokenShareId", shareFileInfoBean.getTokenShareId());
            params.put("fromFileName", shareFileInfoBean.getFileName());
            params.put("fromFileId", shareFileInfoBean.getFileId());
            params.put("fromFileType", shareFileInfoBean.getFileType() + "");

            params.put("fromFilePath", shareFileInfoBean.getFilePath());
            params.put("toCloudTokenId", mAuthCloudDisk.getCloudTokenId());
            params.put("toFileName", cloudFile.getCurrentFileName());
            params.put("toFilePath", cloudFile.getCurrentPath());

            OkHttpUtils
                    .post()
                    .url("https://dev.server.example/app/storeShareFile")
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
                                    // Success opens a dialog instead of a toast, and the screen
                                    // only closes from that dialog.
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

    private void showSucceedDialog() {
        // The dialog cannot be cancelled, so the user must tap OK, which finishes the activity.
        new MaterialDialog.Builder(mContext)
                .title("提示")
                .content("转存成功，到任务里查看!")
                .positiveText(R.string.delete_ok)
                .cancelable(false)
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
        // The video picker returns a file path under the "path" extra and is passed straight to
        // uploadFile.
        if (requestCode == REQUEST_CODE_SELECT_VIDEO) { //upload the video
            if (resultCode == RESULT_OK) {
                final String videoPath = data.getStringExtra("path");
                uploadFile(videoPath);
            }

        } else if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
            if (resultCode == RESULT_OK && data != null) {
                Uri selectedImage = data.getData();
                // The photo picker returns a content URI, which CropFileUtils turns into a file
                // path before the upload.
                String photoPath = CropFileUtils.getSmartFilePath(mContext, selectedImage);

                uploadFile(photoPath);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Aborts requests tagged TAG, which here is the upload, and drops the dialog reference
        // that the upload callbacks check.
        OkHttpUtils.getInstance().cancelTag(TAG);
        if (null != uploadingDialog) {
            if (uploadingDialog.isShowing()) {
                uploadingDialog.dismiss();
            }
            uploadingDialog = null;
        }
    }

    /**
     * Inner adapter over the activity's mList that also reads listView and mList from the activity
     * for single selection. mSelectMap maps a row position to its checkbox state and is cleared
     * whenever the rows are replaced.
     */
    class ForwardToSaveAdapter extends BaseAdapter {
        private Context context;
        private List<CloudFile.FileListBean> list;
        public HashMap<Integer, Boolean> mSelectMap = new HashMap<>();

        public ForwardToSaveAdapter(Context context, List<CloudFile.FileListBean> list) {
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
            // The position doubles as the row id, so ids are not stable when rows are inserted or
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view gets a ViewHolder that stores itself as the view's tag, so a recycled
            // view just reads the tag back.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_forward_to_save_item, null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            CloudFile.FileListBean item = getItem(position);
            // The position tag and the listener are set before setChecked below, so a change fired
            // during binding is recorded against this row's position.
            holder.toggleButton.setTag(position);
            holder.toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);

            holder.tvTime.setText(item.getCreateDate());
            holder.tvFileName.setText(item.getName());

            // Only files show a size; folder rows clear the field so a recycled view does not keep
            // an old size.
            if (item.getFileType() == IS_FILE) {
                holder.tvFileSize.setText(item.getSize());
            } else {
                holder.tvFileSize.setText("");
            }

            if (!TextUtils.isEmpty(item.getIconPath())) {
                holder.picture.setImageURI(Uri.parse(item.getIconPath()));
            } else if (IS_FOLDER == item.getFileType()) {
                holder.picture.setImageURI(Uri.parse("res://com.peltetec/" + R.drawable.icon_folder_large));
            } else {
                Uri uri = Uri.parse("res://com.peltetec/" + getDrawableId(context, "icon_" + item.getMediaType()));
                holder.picture.setImageURI(uri);
            }

            // Rows never recorded in mSelectMap show as unchecked, which also clears a recycled
            // view that was checked for another row.
            holder.toggleButton.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
            return convertView;
        }

        class ViewHolder {
            CheckBox toggleButton;
            SimpleDraweeView picture;
            TextView tvFileName;
            TextView tvTime;
            TextView tvFileSize;

            public ViewHolder(View view) {
                toggleButton = view.findViewById(R.id.expandable_toggle_button);
                picture = view.findViewById(R.id.picture);
                tvFileName = view.findViewById(R.id.tv_file_name);
                tvTime = view.findViewById(R.id.tv_time);
                tvFileSize = view.findViewById(R.id.tv_file_size);
                view.setTag(this);
            }
        }

        private int getDrawableId(Context context, String name) {
            // Looks up a drawable id by its resource name in the app's own package.
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }

        /**
         * One listener is shared by every row's checkbox; the row position comes from the tag set
         * in getView.
         */
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //只允许选择一个
                int position = (int) buttonView.getTag();
                mSelectMap.put(position, isChecked); //select ok

                // On a check, every other position up to mList.size() is set to false. Visible
                // ones are rebound in place, using child index n - start; rows off screen pick up
                // false when they are next bound. Example: with rows 5–12 visible, checking row 7
                // rebinds children 0–1 and 3–7.
                if (isChecked) {
                    int start = listView.getFirstVisiblePosition();
                    int end = listView.getLastVisiblePosition();
                    for (int i = 0; i < mList.size(); i++) {
                        if (i != position) {
                            mSelectMap.put(i, false);
                            for (int n = start; n <= end; n++) {
                                if (n == i) {
                                    View view = listView.getChildAt(n - start);
                                    // Rebinding calls setChecked(false) on that row, which
                                    // re-enters this listener with isChecked false. That only
                                    // stores false again, so the recursion stops there.
                                    getView(n, view, listView);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };
    }
}
