/*
 * Browses one cloud disk's folder tree page by page, with pull-to-refresh and load-more, and
 * creates folders, deletes, renames and uploads files through HTTP POST requests whose JSON
 * answers carry a status and a data object. Each folder level that is opened is cached in
 * mCloudFiles under currentFolderIndex, and the folder item that opened it is kept in
 * mCurrentFileList, so the back button restores the level above from memory without a request.
 * mList is the one list the adapter shows. After a create, delete or rename,
 * resetCurrentFolderData copies it back into the cached level so that later back navigation shows
 * the edit. Checked flags live on the file beans, while the adapter's mSelectMap holds which row's
 * action toggle is open. The bound views and mAdapter must exist before getData or resetData runs,
 * because both use them directly.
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

/**
 * 云端起始盘
 */
public class StartDiskFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Serves two roles: the key under which pull-to-refresh stores its last update time, and the
     * OkHttp tag that lets the cancel buttons and onDestroyView cancel only the upload request.
     */
    public static final String TAG = StartDiskFragment.class.getName();
    /**
     * Compared with getFileType(). A file size is shown only for IS_FILE, and the folder icon,
     * folder opening and the rename extension rule apply only to IS_FOLDER.
     */
    public static final int IS_FILE = 0;
    public static final int IS_FOLDER = 1;
    /**
     * Filled by the generated binder and set back to null by ButterKnife.unbind in onDestroyView.
     */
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
    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout;
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @Bind(R.id.list_view)
    ActionSlideExpandableListView listView;

    /**
     * Created once in initData and handed to the adapter, then only changed in place (clear, add,
     * set, remove), so the adapter always reads the same instance.
     */
    private List<CloudFile.FileListBean> mList;
    private StartDiskAdapter mAdapter;
    private View view;
    /**
     * Whether another page may exist for the current folder; passed to loadMoreFinish to decide if
     * the load-more footer stays active.
     */
    private boolean isMore = false;
    private int pageNum = Const.pageNum;// pageNum的值必须 >=1
    private int pageCount = Const.pageCount;
    /**
     * Index of the cached level now shown. The value -1 means nothing is cached, and
     * SparseArray.get(-1) then returns null, so a request made at that point goes out for the disk
     * root.
     */
    private int currentFolderIndex = -1;
    private AuthCloudDisk mStartDisk;
    /**
     * 按目录层级记录每一层的CloudFile，以及进入该层时对应的文件夹项
     * 返回上一级目录时，从这里取出该层的数据
     */
    private SparseArray<CloudFile> mCloudFiles = new SparseArray<>();
    /**
     * Folder item that was opened to reach each level, under the same index as mCloudFiles. Level
     * 0 holds null for the root, which getList turns into empty path, name and id parameters.
     */
    private SparseArray<CloudFile.FileListBean> mCurrentFileList = new SparseArray<>();

    /**
     * Refilled by getSelectedFiles on every call, so callers always get this same instance back.
     */
    private List<CloudFile.FileListBean> selectedFiles = new ArrayList<>();// 所有被选中的文件
    /**
     * Non-null from the start of an upload until onDestroyView. The upload callbacks treat null as
     * "view gone" and stop there.
     */
    private MaterialDialog uploadingDialog;
    private String currentFolderName;

    public static StartDiskFragment newInstance() {
        return new StartDiskFragment();
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // getArguments() is dereferenced, so the fragment must be created with an arguments
        // Bundle. The "StartDisk" entry itself may be missing, which leaves mStartDisk null until
        // getData supplies one.
        mStartDisk = getArguments().getParcelable("StartDisk");
        // Inflated without a parent, so the layout's own root layout parameters are not applied
        // against a container.
        view = inflater.inflate(R.layout.frag_start_disk, null);
        ButterKnife.bind(this, view);
        // The refresh indicator stays visible for at least 500 ms even when the answer comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(500);
        // key used to remember the last update time
        mPtrFrameLayout.setLastUpdateTimeKey(TAG);
        // Trigger the pull down event.
        mPtrFrameLayout.autoRefresh(false);
        // disable when detect moving horizontally
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling starts a refresh only when listView is scrolled to its top; listView is
                // checked in place of the passed content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a disk there is nothing to list, so the indicator is ended at once to
                // keep it from spinning.
                if (mStartDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择起始盘!");
                    mPtrFrameLayout.refreshComplete();
                    return;
                }
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // Reloads the first page of the level now shown: isNew is false, so no new
                    // level is pushed, and the folder item stored for currentFolderIndex names
                    // which folder to fetch.
                    getList(true, false, mStartDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
                }
            }
        });
        // use default ui container：loadMoreListViewContainer.
        loadMoreListViewContainer.useDefaultHeader();
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        // Runs after every refresh ends, successful or not, and tells the load-more footer whether
        // the list is empty and whether more pages may follow.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
            }
        });

        // Asks for page pageNum of the current folder with isRefresh false, so the answer is
        // appended to mList and not put in its place.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (mStartDisk == null) {
                    ToastUtils.showCenterToast(mContext, "请选择起始盘!");
                    mPtrFrameLayout.refreshComplete();
                    return;
                }
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    getList(false, false, mStartDisk.getCloudTokenId(),
                            mCurrentFileList.get(currentFolderIndex));
                }
            }
        });

        // Handles the three swipe-out buttons given after the listener. position indexes mList
        // directly.
        listView.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
            @Override
            public void onClick(View listView, View buttonview, int position) {
                switch (buttonview.getId()) {
                    case R.id.btn_cloud_tools_share:
                        // Start new scrolling activity
                        CloudFile.FileListBean item = mList.get(position);
                        // The share screen receives the chosen file bean and the disk it belongs
                        // to.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("share_file", item);
                        bundle.putParcelable(ShareFileActivity.TAG, mStartDisk);

                        readyGo(ShareFileActivity.class, bundle);
                        break;
                    case R.id.btn_cloud_tools_trash:
                        showDeleteDialog(position);
                        break;
                    case R.id.btn_cloud_tools_edit:
                        showRenameDialog(position);
                        break;
                }
            }
        }, R.id.btn_cloud_tools_trash, R.id.btn_cloud_tools_edit, R.id.btn_cloud_tools_share);

        // Only folders react to a tap. Opening one fetches its first page and pushes it as a new
        // level (isRefresh and isNew both true), with the tapped item stored as that level's
        // folder.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CloudFile.FileListBean item = mList.get(position);
                if (IS_FOLDER == item.getFileType()) {
                    getList(true, true, mStartDisk.getCloudTokenId(), item);
                }
            }
        });
        ibCloudToolsBack.setOnClickListener(this);
        tvCheckAll.setOnClickListener(this);
        tvCheckNone.setOnClickListener(this);
        ibCloudToolsUpload.setOnClickListener(this);
        ibCloudToolsCreate.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The adapter keeps this exact list, so all later edits go through mList, never through a
        // new list.
        mList = new ArrayList<>();
        mAdapter = new StartDiskAdapter(mContext, mList);
        listView.setAdapter(mAdapter);
        if (mStartDisk != null) {
            getData(mStartDisk);
        }
    }


    /**
     * 获取接口
     */
    public void getData(AuthCloudDisk startDisk) {
        // Switches to the given disk and starts over at its root. After resetData,
        // currentFolderIndex is -1, so the item passed is null and the answer becomes level 0.
        this.mStartDisk = startDisk;
        // 页码重置为1，逐步累加
        resetData();
        if (mStartDisk != null)
            getList(true, true, startDisk.getCloudTokenId(), mCurrentFileList.get(currentFolderIndex));
    }


    /**
     * 重置当前网盘的列表数据
     */
    public void resetData() {
        // Back to the configured first page and page size for a new listing.
        pageNum = Const.pageNum;
        pageCount = Const.pageCount;

        currentFolderName = getString(R.string.current_folder);
        tvCurrentFolder.setText(currentFolderName);
        // Marks that no level is cached; the next isNew answer is stored at index 0.
        currentFolderIndex = -1;

        mCurrentFileList.clear();
        mCloudFiles.clear();

        // Assumed true until an answer proves otherwise.
        isMore = true;
        mList.clear();
        // 重置下选中的所有文件及当前选择状态
        checkSelectedFiles();
        mAdapter.mSelectMap.clear();
        mAdapter.notifyDataSetChanged();
        // Stops any refresh indicator still running for the disk being left.
        mPtrFrameLayout.refreshComplete();
    }

    /**
     * Fetches one page of a folder. isRefresh starts again from the first page and puts the answer
     * in place of mList; otherwise the page is appended. isNew pushes the answer as a new cached
     * level with item as its folder. A null item means the disk root. Nothing is sent when
     * offline.
     */
    public void getList(final boolean isRefresh, final boolean isNew, String cloudTokenId,
                        final CloudFile.FileListBean item) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Kept before any reset so the page counter can be put back when the request fails, the
            // server answers with a status other than 1, or its answer is not JSON.
            final int tempPageNum = pageNum;
            // A refresh always asks for the first page, whatever load-more had reached.
            if (isRefresh) {
                pageNum = Const.pageNum;
                isMore = true;
            }
            String filePath = "";
            String fileName = "";
            String fileId = "";
            // For a null item the three folder fields stay empty strings, which is how the root is
            // requested.
            if (item != null) {
                filePath = item.getFilePath();
                fileName = item.getName();
                fileId = item.getId();
            }
            // Starts from the shared base parameters and adds the folder and paging fields for
            // this request.
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", cloudTokenId);
            params.put("filePath", filePath);
            params.put("fileName", fileName);
            params.put("fileId", fileId);
            params.put("pageCount", String.valueOf(pageCount));
            params.put("pageNum", String.valueOf(pageNum));
            OkHttpUtils.post().url("https://dev.cloud-disk.example/app/fileList").params(params).build()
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
                            // A failed request did not load a page, so the counter returns to its
                            // value before the call, which also undoes the reset of a failed
                            // refresh.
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
                                // Any status other than Const.succeed_code is treated as a refusal
                                // and shows the server's message.
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    String data = jsonObject.optString("data");
                                    CloudFile cloudFile = gson.fromJson(data, CloudFile.class);
                                    if (cloudFile != null) {
                                        // Shows the folder name from the answer; an empty name
                                        // means the root and shows the disk name.
                                        refreshUI(cloudFile.getCurrentFileName());

                                        // The index is raised before the put, so opening a folder
                                        // from level 0 stores its answer and item at 1, and the
                                        // first load after a reset stores at 0. Any deeper levels
                                        // cached earlier at that index are overwritten.
                                        if (isNew) {
                                            mCloudFiles.put(++currentFolderIndex, cloudFile);
                                            mCurrentFileList.put(currentFolderIndex, item);
                                        }

                                        // 如果调用此函数是为了刷新文件列表，则要清空mList和mSelectMap里的内容
                                        if (isRefresh) {
                                            mList.clear();
                                            // Open toggles are keyed by row position, so they no
                                            // longer match once the rows are replaced.
                                            mAdapter.mSelectMap.clear();
                                        }

                                        List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
                                        if (fileList != null && !fileList.isEmpty()) {
                                            // A page that returned rows moves the counter on, so
                                            // after page n arrives the next load-more asks for n +
                                            // 1.
                                            pageNum++;
                                            if (isRefresh) {
                                                // A plain refresh puts the fresh answer in place of
                                                // the cached level at currentFolderIndex. When
                                                // nothing is cached there (index -1 after a reset),
                                                // the answer is pushed as level 0 along with item
                                                // instead.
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
                                            // maxPage is the last page the server has. With
                                            // maxPage 3, loading page 3 moves pageNum to 4, and
                                            // since 3 < 4 load-more turns off.
                                            if (cloudFile.getMaxPage() < pageNum) {
                                                isMore = false;
                                            }
                                            mList.addAll(fileList);
                                        } else {
                                            // An empty page turns load-more off and leaves pageNum
                                            // unchanged. On a plain refresh the cached level is
                                            // then kept as it was.
                                            isMore = false;
                                        }
                                        if (isRefresh) {
                                            // A refresh attaches the adapter again so the list is
                                            // rebuilt from its first row, while a load-more only
                                            // notifies it, which keeps the scroll position.
                                            listView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        // The loaded rows bring their own checked flags, so the
                                        // check-all and check-none buttons are worked out again.
                                        checkSelectedFiles();
                                    }
                                } else {
                                    // The page was not loaded, so the counter is put back as in
                                    // onError.
                                    pageNum = tempPageNum;
                                    ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                pageNum = tempPageNum;
                                ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                            } finally {
                                // Ends the indicator on every path that gets past the view check,
                                // including a response that is not JSON.
                                mPtrFrameLayout.refreshComplete();
                            }
                        }
                    });
        }
    }

    /**
     * 更新文件名操作标题及当前文件夹显示
     *
     * @param folderName
     */
    private void refreshUI(String folderName) {
        // The name is stored even when it is empty; only the label falls back to the disk's name,
        // which needs mStartDisk to be set.
        currentFolderName = folderName;
        if (TextUtils.isEmpty(currentFolderName)) {
            tvCurrentFolder.setText(mStartDisk.getCloudName());
        } else {
            tvCurrentFolder.setText(currentFolderName);
        }
    }

    /**
     * 在FragmentTransaction.hide()或FragmentTransaction.show()方法中被执行
     *
     * @param hidden Whether the fragment is now hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only passes the change on to the superclass; showing or hiding the fragment triggers no
        // reload.
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_cloud_tools_back:
                // Back works only from level 1 or deeper. At level 0, the root, or before anything
                // is loaded, the click does nothing. No request is made: the level above is read
                // from the cache.
                if (currentFolderIndex >= 1) {
                    // Decrements first, so from level 2 this reads cached level 1. Levels below
                    // stay in the arrays until another folder is opened over them.
                    CloudFile cloudFile = mCloudFiles.get(--currentFolderIndex);
                    refreshUI(cloudFile.getCurrentFileName());
                    // The cache keeps the page it was last loaded with, so with currentPage 2 the
                    // next load-more asks for page 3, and isMore stays on only if maxPage is at
                    // least 3.
                    pageNum = cloudFile.getCurrentPage() + 1;
                    pageCount = Const.pageCount;
                    if (cloudFile.getMaxPage() >= pageNum) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    List<CloudFile.FileListBean> fileList = cloudFile.getFileList();
                    if (fileList != null && !fileList.isEmpty()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        mList.addAll(fileList);
                        // Open toggles refer to positions in the rows just replaced, so they are
                        // dropped.
                        mAdapter.mSelectMap.clear();

                        listView.setAdapter(mAdapter);
                    }

                    // 初始化选中的所有文件清空，并初始化下选中按钮的显示
                    checkSelectedFiles();

                    // No refresh runs here, so the load-more footer is updated directly in place
                    // of the refresh-complete handler.
                    loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
                }
                break;
            case R.id.tv_check_all:
                // Sets the flag on every bean and redraws. checkSelectedFiles then sees all rows
                // selected and swaps in check-none.
                if (!mList.isEmpty()) {
                    for (CloudFile.FileListBean fileListBean : mList) {
                        fileListBean.setIsChecked(true);
                    }
                    mAdapter.notifyDataSetChanged();

                    checkSelectedFiles();
                }
                break;
            case R.id.ib_cloud_tools_create:
                // A folder can be created only inside a level that has been cached; before the
                // first successful load there is none, and the user is asked to refresh.
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                if (cloudFile != null) {
                    showCreateFolderDialog(cloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
                }
                break;
            case R.id.ib_cloud_tools_upload:
                // An upload needs the cached level as its target folder, on the same condition as
                // creating a folder.
                CloudFile currentCloudFile = mCloudFiles.get(currentFolderIndex);
                if (currentCloudFile != null) {
                    showUploadDialog(currentCloudFile);
                } else {
                    ToastUtils.showCenterToast(mContext, "请刷新当前页面!");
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
        }
    }

    /**
     * 当前页面的上传
     *
     * @param cloudFile
     */
    private void showUploadDialog(final CloudFile cloudFile) {
        // Choice 0 picks an image through selectPicFromLocal. Choice 1 opens ImageGridActivity
        // with its TAG extra set to true under the video request code.
        new MaterialDialog.Builder(mContext)
                .title(R.string.title_upload_file)
                .items(R.array.upload_files)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                // 本地
                                selectPicFromLocal();
                                break;
                            case 1:
                                Intent intent = new Intent(mContext, ImageGridActivity.class);
                                intent.putExtra(ImageGridActivity.TAG, true);
                                // Started from the parent fragment, so the result arrives in the
                                // parent's onActivityResult with its request code; this fragment
                                // must therefore be nested in a parent fragment.
                                getParentFragment().startActivityForResult(intent, CloudDiskFragment.REQUEST_CODE_START_SELECT_VIDEO);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * 当前页面的添加文件夹
     *
     * @param cloudFile
     */
    private void showCreateFolderDialog(final CloudFile cloudFile) {
        // The name must be 2 to 16 characters, and the false passed to input() keeps the confirm
        // button from accepting empty text. Surrounding spaces are trimmed before the request.
        new MaterialDialog.Builder(mContext)
                .content("新文件夹名")     // 内容
                .inputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                        InputType.TYPE_TEXT_VARIATION_PERSON_NAME)   // 字符(含特殊字符)
                .inputRange(2, 16)
                .positiveText(R.string.delete_ok)           // 确定BUTTON SHOW
                .negativeText(R.string.delete_cancel)       // 取消BUTTON SHOW
                .input(getString(R.string.rename_tips), null, false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                createFolder(input.toString().trim(), cloudFile);
                            }
                        }).show();
    }

    /**
     * 新建文件夹
     *
     * @param folderName 文件夹名
     */
    public void createFolder(String folderName, CloudFile cloudFile) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {

            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mStartDisk.getCloudTokenId());
            // The new folder is placed under the folder of the cached level that was passed in.
            params.put("parentFilePath", cloudFile.getCurrentPath());
            params.put("parentFileName", cloudFile.getCurrentFileName());
            params.put("fileNewName", folderName);
            OkHttpUtils.post().url("https://dev.cloud-disk.example/app/newFolder").params(params).build().execute(new StringCallback() {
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
                            CloudFile.FileListBean newFile = gson.fromJson(data, CloudFile.FileListBean.class);
                            // The answer's data is parsed as the new folder's bean and shown as
                            // the first row.
                            mList.add(0, newFile);

                            // Syncs the cached level with mList, so backing out and returning
                            // shows the new folder without a reload.
                            resetCurrentFolderData();
                            mAdapter.mSelectMap.clear();
                            listView.setAdapter(mAdapter);
                            // Scrolls to the top, where the new folder now is.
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
     * 删除文件对话框
     *
     * @param position
     */
    private void showDeleteDialog(final int position) {
        // The bean and position are captured when the dialog opens and used as they are when the
        // deletion is confirmed.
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
     * 删除文件接口
     *
     * @param item     列表数据
     * @param position 删除项
     */
    public void deleteFile(final CloudFile.FileListBean item, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // The folder name and path sent with the delete come from the cached level now shown.
            CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);

            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mStartDisk.getCloudTokenId());
            params.put("filePath", item.getFilePath());
            params.put("fileName", item.getName());
            params.put("fileId", item.getId());
            params.put("folderName", cloudFile.getCurrentFileName());
            params.put("folderId", cloudFile.getCurrentPath());
            OkHttpUtils.post().url("https://dev.cloud-disk.example/app/delFile").params(params).build().execute(new StringCallback() {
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
                            // Removes by the position captured when the dialog opened, so mList
                            // must still hold the same rows in the same order.
                            mList.remove(position);

                            // Keeps the cached level in step with the removal, then re-attaches
                            // the adapter with its toggles cleared, since positions after the
                            // removed row have moved up by one.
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

    /**
     * 文件重命名对话框
     *
     * @param position 列表项
     */
    private void showRenameDialog(final int position) {
        // Same input limits as the folder dialog: 2 to 16 characters, no empty input, trimmed.
        final CloudFile.FileListBean item = mList.get(position);
        new MaterialDialog.Builder(mContext)
                .title(R.string.rename)
                .content(item.getName())     // 内容
                .inputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS |
                        InputType.TYPE_TEXT_VARIATION_PERSON_NAME)   // 字符(含特殊字符)
                .inputRange(2, 16)
                .positiveText(R.string.delete_ok)           // 确定BUTTON SHOW
                .negativeText(R.string.delete_cancel)       // 取消BUTTON SHOW
                .input(getString(R.string.rename_tips), null, false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                reNameFile(item, input.toString().trim(), position);
                            }
                        }).show();
    }

    /**
     * 文件重命名接口
     *
     * @param item        列表数据
     * @param newFileName 新名字
     * @param position    列表项
     */
    public void reNameFile(final CloudFile.FileListBean item, String newFileName, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudTokenId", mStartDisk.getCloudTokenId());
            params.put("filePath", item.getFilePath());
            params.put("fileType", item.getFileType() + "");
            params.put("fileName", item.getName());
            params.put("fileId", item.getId());

            // lastIndexOf gives -1 when there is no dot, so substring(0) is the whole name and the
            // equals check below finds a name with no extension. A trailing dot, as in "notes.",
            // gives an empty extension and the name is sent as typed.
            String newFileNameExtension = newFileName.substring(newFileName.lastIndexOf(".") + 1);
            if (!newFileName.equals(newFileNameExtension)) {
                params.put("fileNewName", newFileName);
            } else {
                // A name typed without an extension takes the old one. Renaming "a.pdf" to
                // "report" sends "report.pdf", "report.txt" is sent as typed, and an old name with
                // no dot, or a folder's, adds nothing.
                String oldFileName = item.getName();
                String oldFileNameExtension = oldFileName.substring(oldFileName.lastIndexOf(".") + 1);
                if (IS_FOLDER != item.getFileType() && !oldFileName.equals(oldFileNameExtension)) {
                    params.put("fileNewName", newFileName + "." + oldFileNameExtension);
                } else {
                    params.put("fileNewName", newFileName);
                }
            }
            OkHttpUtils.post().url("https://dev.cloud-disk.example/app/renameFile").params(params).build().execute(new StringCallback() {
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
                            CloudFile.FileListBean newFile = gson.fromJson(data, CloudFile.FileListBean.class);

                            // The server's bean does not carry the local checked state, so the old
                            // row's flag is copied over to keep the selection through a rename.
                            newFile.setIsChecked(mList.get(position).isChecked());
                            mList.set(position, newFile);

                            // Writes the renamed row into the cached level as well; the row count
                            // is unchanged, so a notify is enough.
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
     * Shows mList, since the list passed in is that same object. Checkbox state is read from and
     * written to each bean, while mSelectMap holds per position whether the row's action toggle is
     * open.
     */
    class StartDiskAdapter extends BaseAdapter {
        private Context context;
        private List<CloudFile.FileListBean> list;
        /**
         * Keyed by row position; a missing key counts as closed. The fragment clears it whenever
         * the rows are replaced.
         */
        public HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
        /**
         * Records the new toggle state, and when a toggle opens it marks every other position
         * closed so that at most one row is open. For example, with rows 5 to 12 visible and row 7
         * opened, every other index is set to false, and each visible one is redrawn in place
         * through getView on its existing child view.
         */
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag is the position written in getView for this bind.
                int position = (int) buttonView.getTag();
                mSelectMap.put(position, isChecked);
                /**
                 * 要模拟RadioButton的效果，选中当前的按钮后，之前被选中的按钮取消掉就好
                 */
                if (isChecked) {
                    int start = listView.getFirstVisiblePosition();
                    int end = listView.getLastVisiblePosition();
                    // 先取消其他被选中的按钮
                    for (int i = 0; i < mList.size(); i++) {
                        if (i != position) {
                            mSelectMap.put(i, false);
                            for (int n = start; n <= end; n++) {
                                // 如果在当前屏幕内
                                if (n == i) {
                                    // Child views are counted from the first visible row, so row n
                                    // is child n - start.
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
         * Uses a click listener, not a checked-change one, so the setChecked call in getView while
         * binding does not write back into the bean.
         */
        private View.OnClickListener checkboxOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                mList.get(position).setIsChecked(((CheckBox) v).isChecked());
                checkSelectedFiles();
            }
        };

        public StartDiskAdapter(Context context, List<CloudFile.FileListBean> list) {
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
            // Ids are just positions; the adapter reports no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row creates its ViewHolder, which stores itself as the row's tag; the next
                // line reads it back from there for both new and recycled rows.
                convertView = View.inflate(context, R.layout.frag_start_disk_item, null);
                new ViewHolder(convertView);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            CloudFile.FileListBean item = getItem(position);
            // Tags are set again on every bind because a recycled row may now show another
            // position, and both listeners read the position from the tag.
            holder.toggleButton.setTag(position);
            holder.toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);

            holder.checkbox.setTag(position);
            holder.checkbox.setOnClickListener(checkboxOnClickListener);
            holder.checkbox.setChecked(item.isChecked());

            holder.tvTime.setText(item.getCreateDate());
            holder.tvFileName.setText(item.getName());
            // Only files show a size; folders and any other type leave the field blank, so a
            // recycled row does not keep an old value.
            if (item.getFileType() == IS_FILE) {
                holder.tvFileSize.setText(item.getSize());
            } else {
                holder.tvFileSize.setText("");
            }

            // A server icon path wins. Without one, folders get the folder drawable and other
            // files get the drawable named "icon_" plus the media type, so a media type of pdf
            // looks up icon_pdf.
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

            // Restores this position's toggle from mSelectMap, or closed when the position has no
            // entry.
            holder.toggleButton.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);
            return convertView;
        }

        private int getDrawableId(Context context, String name) {
            // getIdentifier returns 0 when no drawable has that name.
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }

        /**
         * 更新listView中的指定行。
         *
         * @param position
         */
        private void updateSingleRow(int position) {

            // Rebinds one row in place only when it is on screen; an off-screen row is left to be
            // bound when it scrolls in.
            if (listView != null) {
                int start = listView.getFirstVisiblePosition();
                int end = listView.getLastVisiblePosition();
                // 遍历当前屏幕中的item
                for (int i = start; i <= end; i++) {
                    // 如果在当前屏幕内
                    if (i == position) {
                        // 得到item中的view
                        View view = listView.getChildAt(i - start);
                        // 更新一个item
                        getView(i, view, listView);
                        break;
                    }
                }
            }
        }

        /**
         * Holds a row's child views so they are looked up once per inflated row, not on every
         * bind.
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
                // getView depends on this tag to get the holder back from a recycled row.
                view.setTag(this);
            }
        }
    }

    /**
     * 获取扩展名
     *
     * @param filename
     * @return
     */
    public String getExtensionName(String filename) {
        // Returns the text after the last dot; a null or empty name, a name without a dot, or one
        // ending in a dot comes back unchanged. For example "a.tar.gz" gives "gz" and "notes."
        // gives "notes.".
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    private void resetCurrentFolderData() {
        // A level must be cached at currentFolderIndex, since its bean is used without a null
        // check. The cached file list is cleared and refilled from mList so it matches what is
        // shown; a null cached list is left alone.
        CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
        List<CloudFile.FileListBean> fileList = cloudFile.getFileList();

        if (fileList != null) {
            fileList.clear();
            fileList.addAll(mList);
        }
    }

    /**
     * 获取所有被选中的文件
     *
     * @return
     */
    public List<CloudFile.FileListBean> getSelectedFiles() {
        // Reads the checked flag on each row of mList, so only rows loaded so far can be selected.
        selectedFiles.clear();
        for (CloudFile.FileListBean fileListBean : mList) {
            if (fileListBean.isChecked()) {
                selectedFiles.add(fileListBean);
            }
        }
        return selectedFiles;
    }

    /**
     * 更新当前文件列表时，对上传被选中的文件及全选/全不选切换按钮的显示
     */
    public void checkSelectedFiles() {
        getSelectedFiles();
        // Zero selected, an empty list included, shows check-all. Every row selected shows
        // check-none. A partial choice, such as 3 of 5, shows check-all again.
        if (selectedFiles.isEmpty()) {
            tvCheckNone.setVisibility(View.GONE);
            tvCheckAll.setVisibility(View.VISIBLE);
        } else if (selectedFiles.size() == mList.size()) {
            tvCheckNone.setVisibility(View.VISIBLE);
            tvCheckAll.setVisibility(View.GONE);
        } else if (selectedFiles.size() < mList.size()) {
            tvCheckNone.setVisibility(View.GONE);
            tvCheckAll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null, which is why the request callbacks return early
        // once getView() is null.
        ButterKnife.unbind(this);

        // The upload is stopped, and its dialog closed and dropped so it does not outlive the view.
        OkHttpUtils.getInstance().cancelTag(TAG);
        // The cleared field is also the signal the upload callbacks check before touching the
        // dialog.
        if (uploadingDialog != null) {
            if (uploadingDialog.isShowing()) {
                uploadingDialog.dismiss();
            }
            uploadingDialog = null;
        }
    }

    /**
     * 上传文件
     *
     * @param path 文件路径
     */
    public void uploadFile(String path) {
        // Offline, the method returns without any message.
        if (EaseCommonUtils.isNetWorkConnected(mContext)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                // The upload goes into the folder of the cached level now shown, which must exist.
                CloudFile cloudFile = mCloudFiles.get(currentFolderIndex);
                // 上传文件接口
                HashMap<String, String> params = CommonUtil.getInstance().getParams();
                params.put("toCloudTokenId", mStartDisk.getCloudTokenId());
                params.put("toFilePath", cloudFile.getCurrentPath());
                params.put("toFileName", cloudFile.getCurrentFileName());
                //上传
                OkHttpUtils
                        .post()
                        .addFile("files", file.getName(), file)
                        .url("https://dev.cloud-disk.example/app/upload")
                        .params(params)
                        .tag(TAG)
                        .build()
                        .connTimeOut(60 * 1000L)
                        .readTimeOut(20 * 100000 * 1000L)
                        .writeTimeOut(60 * 1000L)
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
                                // A cancelled call reports the message "Canceled", which only
                                // closes the dialog. Any other error turns the dialog into a
                                // failure notice with an OK button and clears the Cancel label.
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
                                // Progress arrives as a fraction and is scaled to the dialog's
                                // maximum of 100, so 0.457 shows 45. At 100 all bytes are sent and
                                // the dialog shows that the disk is now processing the file.
                                uploadingDialog.setProgress((int) (progress * 100));
                                if (100 == (int) (progress * 100)) {
                                    uploadingDialog.setContent(R.string.upload_disk_handle);
                                    uploadingDialog.setActionButton(DialogAction.POSITIVE, R.string.ok);
                                    uploadingDialog.setActionButton(DialogAction.NEGATIVE, "");
                                }
                            }

                            @Override
                            public void onResponse(String response) {
                                if (uploadingDialog == null) return; // the view is gone and the upload was cancelled
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.optInt("status");
                                    // The result is written into the same dialog, which the user
                                    // closes with OK. A reply that is not JSON leaves the dialog
                                    // text unchanged.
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
     * 上传时的提示框
     */
    private void showUploadingDialog() {
        // A determinate bar with maximum 100 that neither the back key nor an outside tap can
        // close. The empty positive text starts it with only Cancel; the progress and error
        // callbacks later add the OK button.
        uploadingDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.upload_progress_dialog_title)  // 标题
                .content(R.string.upload_please_wait)          // 内容
                .positiveText("")       // 确定BUTTON show
                .contentGravity(GravityEnum.CENTER)
                .progress(false, 100, false).cancelable(false)
                .negativeText(R.string.cancel)   // 取消BUTTON show
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        OkHttpUtils.getInstance().cancelTag(TAG);// 取消带有TAG标记的上传请求
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // OK closes the dialog and cancels any upload still running under the tag.
                        dialog.dismiss();
                        OkHttpUtils.getInstance().cancelTag(TAG);// 取消带有TAG标记的上传请求
                    }
                })
                .show();
    }

    /**
     * 从本地选择图片
     */
    private void selectPicFromLocal() {
        Intent intent;
        // Before KitKat, images are requested with GET_CONTENT; from KitKat on, they are picked
        // from MediaStore's external images.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Sent through the parent fragment, like the video picker, so the parent receives the
        // chosen image under its photo request code.
        getParentFragment().startActivityForResult(intent, CloudDiskFragment.REQUEST_CODE_START_SELECT_PHOTO);
    }
}
