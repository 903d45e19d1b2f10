/*
 * Shows a paged, pull-to-refresh listing of one cloud disk's files and lets the user open folders,
 * go back, create folders, delete, rename, share and upload into the folder shown. getList posts
 * to the file-list endpoint and fills mList, the same list the inner adapter displays. Each folder
 * level's response is kept in mCloudFiles, and the item that opened it in mCurrentFileList, both
 * keyed by the depth in currentFolderIndex. Back navigation therefore restores a level from memory
 * without a request, and create, delete and upload read the destination folder from the stored
 * level. pageNum and isMore carry paging state between refresh, load-more and back. After a
 * create, delete or rename succeeds, mList is edited locally and copied into the stored level by
 * resetCurrentFolderData.
 */
package com.peltetec.ui.fragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.peltetec.ui.activity.chats.ImageGridActivity;
import com.peltetec.ui.activity.cloud.ShareFileActivity;
import com.peltetec.ui.base.BaseFragment;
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

public class TargetDiskFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the pull header's last-update key and as the OkHttp tag on uploads, so
     * cancelTag(TAG) stops an upload in progress.
     */
    public static final String TAG = TargetDiskFragment.class.getName();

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
    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout;
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @Bind(R.id.list_view)
    ActionSlideExpandableListView listView;

    /**
     * 选择目标云盘
     */
    private AuthCloudDisk mTargetDisk;

    private TargetDiskAdapter mAdapter;
    /**
     * The adapter is built on this same instance, so adding to or clearing it and then notifying
     * or resetting the adapter is how rows change.
     */
    private List<CloudFile.FileListBean> mList;

    /**
     * Whether another page exists; passed to loadMoreFinish so the footer knows whether to offer
     * more.
     */
    private boolean isMore = false;
    /**
     * The page number the next request sends; it goes up by one after each non-empty page and is
     * restored when a request fails.
     */
    private int pageNum = Const.pageNum;
    private int pageCount = Const.pageCount;

    private View view;

    /**
     * Compared with FileListBean.getFileType to tell files from folders.
     */
    public static final int IS_FILE = 0;
    public static final int IS_FOLDER = 1;
    private String currentFolderName;
    public String currentPath = null;//当前显示的文件夹

    private MaterialDialog uploadingDialog;

    /**
     * Depth of the folder shown, and the key into both SparseArrays; -1 means nothing has loaded
     * yet, and SparseArray.get(-1) then returns null, which getList treats as the root.
     */
    private int currentFolderIndex = -1;

    /**
     * One stored response per depth, so index 0 holds the root once it has loaded and index 1 the
     * first folder opened from it.
     */
    private SparseArray<CloudFile> mCloudFiles = new SparseArray<>();
    /**
     * The folder item that was opened to reach each depth; it is null at depth 0 when the root was
     * loaded.
     */
    private SparseArray<CloudFile.FileListBean> mCurrentFileList = new SparseArray<>();

    public static TargetDiskFragment newInstance() {
        return new TargetDiskFragment();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // The disk can be absent; then refresh and load-more only show a toast until getData
        // supplies one.
        mTargetDisk = getArguments().getParcelable("TargetDisk");
        view = inflater.inflate(R.layout.frag_target_disk, null);
        ButterKnife.bind(this, view);
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setLastUpdateTimeKey(TargetDiskFragment.TAG);
        mPtrFrameLayout.autoRefresh(false);
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks listView rather than the content view, so a pull starts only when the
                // list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // refreshComplete is needed on these early returns so the header does not stay in
                // its refreshing state.
                if (null == mTargetDisk) {
                    ToastUtils.showCenterToast(mContext, "请选择目标盘!");
                    mPtrFrameLayout.refreshComplete();
                    return;
                }
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                    return;
                }

                // Reloads page one of the folder shown; with currentFolderIndex -1 the item is
                // null and the root is requested.
                getList(true, false, mTargetDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
            }
        });
        loadMoreListViewContainer.useDefaultHeader();
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                // Runs after every refresh, telling the footer whether the list is empty and
                // whether more pages remain.
                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
            }
        });

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (null == mTargetDisk) {
                    ToastUtils.showCenterToast(mContext, "请选择目标盘!");
                    mPtrFrameLayout.refreshComplete();
                    return;
                }
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                    return;
                }
                // Requests the page in pageNum for the folder shown and appends it, because
                // isRefresh is false.
                getList(false, false, mTargetDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
            }
        });
        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View listView, View buttonClicked, int position) {
                switch (buttonClicked.getId()) {
                    case R.id.btn_cloud_tools_trash:
                        showDeleteDialog(position);
                        break;
                    case R.id.btn_cloud_tools_edit:
                        showRenameDialog(position);
                        break;
                    case R.id.btn_cloud_tools_share:
                        CloudFile.FileListBean item = mList.get(position);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("share_file", item);
                        //前往分享
                        bundle.putParcelable(ShareFileActivity.TAG, mTargetDisk);
                        // The share screen receives both the chosen file and the disk it belongs
                        // to.
                        readyGo(ShareFileActivity.class, bundle);
                        break;
                    default:
                        break;
                }
            }
        }, R.id.btn_cloud_tools_trash, R.id.btn_cloud_tools_edit, R.id.btn_cloud_tools_share);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudFile.FileListBean item = mList.get(position);
                // Only folders react to a tap; opening one requests its first page and pushes it
                // as a new depth, since isNew is true.
                if (IS_FOLDER == item.getFileType()) {
                    getList(true, true, mTargetDisk.getCloudTokenId(), item);
                }
            }
        });
        ibCloudToolsBack.setOnClickListener(this);
        ibCloudToolsUpload.setOnClickListener(this);
        ibCloudToolsCreate.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mList = new ArrayList<CloudFile.FileListBean>();
        // The adapter and mList share one list object.
        mAdapter = new TargetDiskAdapter(mContext, mList);
        listView.setAdapter(mAdapter);

        // The first load happens here only when the fragment was created with a disk argument.
        if (null != mTargetDisk) {
            getData(mTargetDisk);
        }
    }

    /**
     * Switches to another disk: resetData puts currentFolderIndex back to -1, so the lookup below
     * yields null and the root is requested; on success the root becomes depth 0.
     */
    public void getData(AuthCloudDisk targetDisk) {
        mTargetDisk = targetDisk;
        resetData();
        if (null != mTargetDisk) {
            getList(true, true, targetDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
        }

    }

    /**
     * Clears all navigation, paging and selection state, so nothing from the previous disk is left
     * in the list or the stored levels.
     */
    public void resetData() {
        pageNum = Const.pageNum;
        pageCount = Const.pageCount;
        currentFolderName = getString(R.string.current_folder);
        tvCurrentFolder.setText(currentFolderName);
        currentPath = null;
        currentFolderIndex = -1;
        mCurrentFileList.clear();
        mCloudFiles.clear();
        // Starts as true so the footer offers loading until a response says otherwise.
        isMore = true;
        mList.clear();
        mAdapter.mSelectMap.clear();
        mAdapter.notifyDataSetChanged();
        mPtrFrameLayout.refreshComplete();
    }

    /**
     * isRefresh restarts at page one and replaces the rows; isNew pushes the response as a new
     * depth at currentFolderIndex + 1 together with item. A null item means the root and sends
     * empty path, name and id.
     */
    public void getList(final boolean isRefresh, final boolean isNew, String cloudTokenId, final CloudFile.FileListBean item) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Kept so that a failed request, a non-1 status or a body that is not JSON leaves paging
            // where it was.
            final int tempPageNum = pageNum;
            if (isRefresh) {//刷新
                // A refresh always restarts at the first page, whatever page was reached before.
                pageNum = Const.pageNum;
                isMore = true;
            }
            // Empty strings stand for the root when no folder item is given.
            String filePath = "";
            String fileName = "";
            String fileId = "";
            if (null != item) {
                filePath = item.getFilePath();
                fileName = item.getName();
                fileId = item.getId();
            }
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", cloudTokenId);
            params.put("filePath", filePath);
            params.put("fileName", fileName);
            params.put("fileId", fileId);
            params.put("pageCount", "" + pageCount);
            params.put("pageNum", "" + pageNum);

            OkHttpUtils.post()
                    .url("https://api.cloud-drive.example/app/fileList")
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
                            if (getView() == null) return; // the view was destroyed and unbound
                            pageNum = tempPageNum;
                            mPtrFrameLayout.refreshComplete();
                            ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                        }

                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            if (getView() == null) return; // the view was destroyed and unbound
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    CloudFile cloudFile = gson.fromJson(data, CloudFile.class);
                                    if (null != cloudFile) {
                                        // The title is updated on every successful response,
                                        // including load-more pages.
                                        refreshUI(cloudFile.getCurrentFileName(), cloudFile.getCurrentPath());
                                        // The level is pushed before the empty-list check, so
                                        // opening an empty folder still adds a depth that Back can
                                        // leave.
                                        if (isNew) {
                                            mCloudFiles.put(++currentFolderIndex, cloudFile);
                                            mCurrentFileList.put(currentFolderIndex, item);
                                        }
                                        if (isRefresh) {
                                            mList.clear();
                                            // Selections are keyed by row position, so they are
                                            // dropped whenever the rows are replaced.
                                            mAdapter.mSelectMap.clear();
                                        }
                                        List<CloudFile.FileListBean> list = cloudFile.getFileList();
                                        // An empty or missing page ends paging without moving
                                        // pageNum.
                                        if (null != list && !list.isEmpty()) {
                                            pageNum++;
                                            //确保文件root下只有一份folder数据
                                            if (isRefresh) {
                                                // A pull refresh of the folder shown replaces its
                                                // stored level so Back later shows fresh data; if
                                                // nothing is stored yet (index -1), the response
                                                // becomes depth 0 instead.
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
                                            // pageNum already names the next page. With maxPage 3:
                                            // after page 2 it is 3 and isMore stays true; after
                                            // page 3 it is 4 and isMore turns false.
                                            if (cloudFile.getMaxPage() < pageNum) {
                                                isMore = false;
                                            }
                                            mList.addAll(list);
                                        } else {
                                            isMore = false;
                                        }
                                        // Setting the adapter again after a refresh returns the
                                        // list to its top, while a load-more only notifies so the
                                        // scroll position stays.
                                        if (isRefresh) {
                                            listView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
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
                                // Runs on every response path, including a non-success status and
                                // unparsable JSON, so the header is always released.
                                mPtrFrameLayout.refreshComplete();
                            }
                        }
                    });
        }

    }

    /**
     * Stores the folder name and path from a response and shows them; an empty folder name is
     * shown as the disk's name.
     */
    private void refreshUI(String folderName, String currentPath) {
        currentFolderName = folderName;
        this.currentPath = currentPath;
        if (TextUtils.isEmpty(currentFolderName)) {
            tvCurrentFolder.setText(mTargetDisk.getCloudName());
        } else {
            tvCurrentFolder.setText(currentFolderName);

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        // Create and upload need a stored level for the folder shown; before any successful load
        // the lookup at -1 is null and only a toast appears.
        switch (v.getId()) {
            case R.id.ib_cloud_tools_create:
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                if (null != cloudFile) {
                    showCreateFolderDialog(cloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
            case R.id.ib_cloud_tools_upload:
                CloudFile currentCloudFile = mCloudFiles.get(currentFolderIndex);
                if (null != currentCloudFile) {
                    showUploadDialog(currentCloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
            case R.id.ib_cloud_tools_back:
                // Works from depth 1 up; at the root (0) or before loading (-1) Back does nothing.
                // Deeper levels stay in both arrays until the next folder opened overwrites them
                // at the same index.
                if (currentFolderIndex >= 1) {
                    CloudFile targetFile = mCloudFiles.get(--currentFolderIndex);
                    refreshUI(targetFile.getCurrentFileName(), targetFile.getCurrentPath());
                    // Paging resumes after the page stored with that level; for example, stored
                    // page 1 with maxPage 3 gives pageNum 2, and since 3 >= 2, isMore is true.
                    pageNum = targetFile.getCurrentPage() + 1;
                    pageCount = Const.pageCount;
                    if (targetFile.getMaxPage() >= pageNum) {
                        isMore = true;
                    } else {
                        isMore = false;

                    }
                    List<CloudFile.FileListBean> backList = targetFile.getFileList();
                    // The rows are replaced only when the stored level has entries.
                    if (null != backList && !backList.isEmpty()) {
                        mList.clear();
                        mList.addAll(backList);
                        mAdapter.mSelectMap.clear();
                        listView.setAdapter(mAdapter);
                    }
                    // No refresh cycle runs here, so the footer state is updated directly.
                    loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Item 0 picks an image and item 1 opens the video grid; both results are delivered to the
     * parent fragment with CloudDiskFragment's request codes.
     */
    private void showUploadDialog(final CloudFile cloudFile) {
        new MaterialDialog.Builder(mContext)
                .title(R.string.title_upload_file)
                .items(R.array.upload_files)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0://手机文件
                                selectPicFromLocal();
                                break;
                            case 1:
                                Intent intent = new Intent(mContext, ImageGridActivity.class);
                                intent.putExtra(ImageGridActivity.TAG, true);
                                // getParentFragment must return a fragment, so this fragment is
                                // expected to be hosted as a child fragment.
                                getParentFragment().startActivityForResult(intent, CloudDiskFragment.REQUEST_CODE_TARGET_SELECT_VIDEO);
                                break;
                            default:
                                break;

                        }
                    }
                })
                .show();
    }

    private void showCreateFolderDialog(final CloudFile cloudFile) {
        new MaterialDialog.Builder(mContext)
                .content("新文件夹名")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .inputRange(2, 16)
                .positiveText(R.string.delete_ok)
                .negativeText(R.string.delete_cancel)
                .input(getString(R.string.rename_tips), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String folderName = input.toString().trim();
                        createFolder(folderName, cloudFile);
                    }
                })
                .show();
    }

    /**
     * The new folder is created under the folder stored at the current depth, named by that
     * level's path and file name.
     */
    public void createFolder(String folderName, CloudFile cloudFile) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mTargetDisk.getCloudTokenId());
            params.put("parentFilePath", cloudFile.getCurrentPath());
            params.put("parentFileName", cloudFile.getCurrentFileName());
            params.put("fileNewName", folderName);

            OkHttpUtils.post()
                    .url("https://api.cloud-drive.example/app/newFolder")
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
                            if (getView() == null) return; // the view was destroyed and unbound
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    final CloudFile.FileListBean item = gson.fromJson(data, CloudFile.FileListBean.class);
                                    // The returned item is put at the top, the stored level is
                                    // synced, and the list scrolls to the new row, all without
                                    // reloading the page.
                                    mList.add(0, item);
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

    private void showDeleteDialog(final int position) {
        // The item and position are captured when the dialog opens and are used as they stand when
        // the user confirms.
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
     * Identifies the file by path, name and id, and the folder it sits in by the stored level's
     * name and path.
     */
    public void deleteFile(final CloudFile.FileListBean item, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mTargetDisk.getCloudTokenId());
            params.put("filePath", item.getFilePath());
            params.put("fileName", item.getName());
            params.put("fileId", item.getId());
            params.put("folderName", cloudFile.getCurrentFileName());
            params.put("folderId", cloudFile.getCurrentPath());
            OkHttpUtils.post()
                    .url("https://api.cloud-drive.example/app/delFile")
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
                            if (getView() == null) return; // the view was destroyed and unbound
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    // The row is removed locally by its captured position and the
                                    // stored level is synced, without reloading the page.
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

    private void showRenameDialog(final int position) {
        final CloudFile.FileListBean item = mList.get(position);
        new MaterialDialog.Builder(mContext)
                .title(R.string.rename)
                .content(item.getName())
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME)
                .inputRange(2, 16)
                .positiveText(R.string.delete_ok)
                .negativeText(R.string.delete_cancel)
                .input(getString(R.string.rename_tips), null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String fileName = input.toString().trim();
                        reNameFile(item, fileName, position);
                    }
                })
                .show();
    }

    /**
     * Sends the file's old identity and type with the new name; on success the server's returned
     * item replaces the row at position.
     */
    public void reNameFile(final CloudFile.FileListBean item, String newFileName, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mTargetDisk.getCloudTokenId());
            params.put("filePath", item.getFilePath());
            params.put("fileType", "" + item.getFileType());
            params.put("fileName", item.getName());
            params.put("fileId", item.getId());

            // When there is no dot, lastIndexOf gives -1 and substring(0) is the whole name, so
            // the equals test below means "no dot". For example, old "a.pdf" with new "report"
            // sends "report.pdf". New "report.txt" is sent as typed, and old "notes" with new
            // "report" sends "report", as does a folder. A name ending in "." counts as having a
            // dot, with an empty suffix.
            String newFileNameExtension = newFileName.substring(newFileName.lastIndexOf(".") + 1);
            if (!newFileName.equals(newFileNameExtension)) {//newFileName包含'.'
                params.put("fileNewName", newFileName);
            } else {
                String oldFileName = item.getName();
                String oldFileNameExtension = oldFileName.substring(oldFileName.lastIndexOf(".") + 1);
                if (IS_FOLDER != item.getFileType() && !oldFileName.equals(oldFileNameExtension)) {//oldFileName包含'.'，且不是文件夹
                    params.put("fileNewName", newFileName + "." + oldFileNameExtension);
                } else {
                    params.put("fileNewName", newFileName);
                }
            }
            OkHttpUtils.post()
                    .url("https://api.cloud-drive.example/app/renameFile")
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
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    final CloudFile.FileListBean newFile = gson.fromJson(data, CloudFile.FileListBean.class);
                                    // Only the one row changes, so notifying keeps the scroll
                                    // position.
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

    /**
     * Copies mList into the stored level's file list so a later Back to this depth shows the
     * edits; it needs a stored level at currentFolderIndex, and a null file list there is left as
     * it is.
     */
    private void resetCurrentFolderData() {
        CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
        List<CloudFile.FileListBean> list = cloudFile.getFileList();
        if (null != list) {
            list.clear();
            list.addAll(mList);
        }
    }

    /**
     * Displays mList's rows and keeps single-selection check boxes; mSelectMap maps a row position
     * to its checked state.
     */
    class TargetDiskAdapter extends BaseAdapter {
        private Context context;
        private List<CloudFile.FileListBean> list;
        public HashMap<Integer, Boolean> mSelectMap = new HashMap<>();

        public TargetDiskAdapter(Context context, List<CloudFile.FileListBean> list) {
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
            // The position doubles as the id, so ids shift whenever rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = View.inflate(context, R.layout.frag_target_disk_item, null);
                // The holder stores itself as the row's tag, so the getTag below works for new and
                // recycled rows alike.
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final CloudFile.FileListBean item = getItem(position);

            holder.toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
            // The tag is set before setChecked below, because changing the checked state fires the
            // listener, which reads the position from this tag.
            holder.toggleButton.setTag(position);
            holder.tvTime.setText(item.getCreateDate());
            holder.tvFileName.setText(item.getName());
            if (item.getFileType() == IS_FILE) {
                // Only files show a size; folders get an empty text so a recycled row does not
                // keep an old size.
                holder.tvFileSize.setText(item.getSize());
            } else {
                holder.tvFileSize.setText("");
            }
            // The icon comes from the server path first, then the folder drawable for folders,
            // then a drawable named "icon_" plus the media type, so a media type of "doc" looks up
            // "icon_doc".
            if (!TextUtils.isEmpty(item.getIconPath())) {
                holder.picture.setImageURI(Uri.parse(item.getIconPath()));
            } else if (IS_FOLDER == item.getFileType()) {
                holder.picture.setImageURI(Uri.parse("res://com.peltetec/" + R.drawable.icon_folder_large));
            } else {
                Uri uri = Uri.parse("res://com.peltetec/" + getDrawableId(context, "icon_" + item.getMediaType()));
                holder.picture.setImageURI(uri);
            }
            // Positions never checked show as unchecked.
            holder.toggleButton.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
            return convertView;
        }

        /**
         * Keeps at most one row checked: checking a row stores false for every other position in
         * mList and redraws the visible ones with their current child views. With rows 4 to 9
         * visible and row 6 checked, rows 4, 5 and 7 to 9 are redrawn unchecked and the rest just
         * get false in the map.
         */
        private CheckBox.OnCheckedChangeListener onCheckedChangeListener = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (int) buttonView.getTag();

                mSelectMap.put(position, isChecked);

                if (isChecked) {
                    int start = listView.getFirstVisiblePosition();
                    int end = listView.getLastVisiblePosition();

                    for (int i = 0; i < mList.size(); i++) {
                        if (i == position) {
                            continue;
                        } else {
                            mSelectMap.put(i, false);
                            for (int n = start; n <= end; n++) {
                                if (n == i) {
                                    // getChildAt is relative to the first visible row, hence n -
                                    // start.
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

        private int getDrawableId(Context context, String name) {
            // Resources.getIdentifier returns 0 when no drawable has that name.
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }

        class ViewHolder {
            SimpleDraweeView picture;
            TextView tvFileName;
            TextView tvTime;
            TextView tvFileSize;
            CheckBox toggleButton;

            public ViewHolder(View view) {
                toggleButton = view.findViewById(R.id.expandable_toggle_button);
                picture = view.findViewById(R.id.picture);
                tvFileName = view.findViewById(R.id.tv_file_name);
                tvTime = view.findViewById(R.id.tv_time);
                tvFileSize = view.findViewById(R.id.tv_file_size);
                view.setTag(this);
            }
        }

        private void updateSingleRow(int position) {
            if (null == listView) return;
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                if (i == position) {
                    View view = listView.getChildAt(i - start);
                    getView(i, view, listView);
                    break;
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, which is why the network callbacks return early once
        // getView() is null.
        ButterKnife.unbind(this);
        // The upload is stopped and its dialog dismissed, so the dialog does not outlive the view.
        OkHttpUtils.getInstance().cancelTag(TAG);
        if (null != uploadingDialog) {
            if (uploadingDialog.isShowing()) {
                uploadingDialog.dismiss();
            }
            // The upload callbacks test this field for null to know the view is gone.
            uploadingDialog = null;
        }
    }

    /**
     * Uploads the file at path into the folder stored at the current depth; without a network it
     * returns silently with no toast.
     */
    public void uploadFile(String path) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) return;
        File file = new File(path);
        if (null == file || !file.exists()) {
            Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("toCloudTokenId", mTargetDisk.getCloudTokenId());
        params.put("toFilePath", cloudFile.getCurrentPath());
        params.put("toFileName", cloudFile.getCurrentFileName());

        OkHttpUtils.post()
                .addFile("files", file.getName(), file)
                .url("https://api.cloud-drive.example/app/upload")
                .params(params)
                .tag(TAG)
                .build()
                .connTimeOut(60*1000)
                .readTimeOut(2000000000)
                .writeTimeOut(60*1000)
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        showUploadingDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (uploadingDialog == null) return; // the view is gone and the upload was cancelled
                        String localizedMessage = e.getLocalizedMessage();
                        // A message of "Canceled" comes from a cancelTag call and just closes the
                        // dialog; any other failure keeps it open with a failure text, an OK
                        // button and the cancel button's text cleared.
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
                        super.inProgress(progress);
                        if (uploadingDialog == null) return; // the view is gone and the upload was cancelled
                        // progress is a fraction from 0 to 1 scaled to the dialog's 0–100 bar;
                        // 0.999 shows 99, and only 1.0 reaches 100 and switches to the
                        // waiting-for-the-disk text.
                        uploadingDialog.setProgress((int)(progress*100));
                        if (100 == (int)(progress*100)) {
                            uploadingDialog.setContent(R.string.upload_disk_handle);
                            uploadingDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                            uploadingDialog.setActionButton(DialogAction.NEGATIVE, "");
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        // Only the dialog text changes; an unparsable body leaves it as it was.
                        if (uploadingDialog == null) return; // the view is gone and the upload was cancelled
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.optInt("status");
                            if (Const.succeed_code == code) {
                                //上传成功
                                uploadingDialog.setContent(R.string.upload_ok);
                            } else {
                                //上传失败
                                uploadingDialog.setContent(R.string.upload_fail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The dialog cannot be dismissed by touch or Back, so only its buttons close it. The positive
     * button starts with empty text, and cancel stops the upload through its tag and leaves
     * closing to onError.
     */
    private void showUploadingDialog() {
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
                        // Cancelling after the upload has finished has no request left to stop, so
                        // OK simply closes the dialog.
                        OkHttpUtils.getInstance().cancelTag(TAG);
                    }
                })
                .show();
    }

    /**
     * 从图库获取图片
     */
    private void selectPicFromLocal() {
        Intent intent;
        // Below KitKat a content chooser filtered to images is used; from KitKat on, the picker
        // reads the external image store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // The chosen image is delivered to the parent fragment under
        // REQUEST_CODE_TARGET_SELECT_PHOTO.
        getParentFragment().startActivityForResult(intent, CloudDiskFragment.REQUEST_CODE_TARGET_SELECT_PHOTO);
    }
}
