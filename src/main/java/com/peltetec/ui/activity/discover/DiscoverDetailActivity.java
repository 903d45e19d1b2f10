/*
 * Browses a shared folder tree page by page, starting from a ShareFile passed in the intent. Each
 * request posts paging and file parameters and fills a single list that drives the adapter.
 * Opening a folder stores the server's response and that folder in two sparse arrays keyed by
 * depth (currentFolderIndex). The "up one level" text steps back by restoring the cached response
 * for the previous depth. Pull-to-refresh and load-more reuse the folder stored at the current
 * depth, or the starting one when none is stored. pageNum, isMore and currentFolderIndex are
 * shared state that requests and the back action both read and update.
 */
package com.peltetec.ui.activity.discover;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.DiscoverDetail;
import com.peltetec.bean.ShareFile;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.base.MBaseAdapter;
import com.peltetec.ui.fragment.DiscoverFragment;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.ToastUtils;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现详情页
 */
public class DiscoverDetailActivity extends BaseSwipeBackActivity {

    public static final String TAG = DiscoverDetailActivity.class.getName();
    /**
     * File type codes compared with ShareFile.getFileType(). Only folder rows respond to row
     * clicks.
     */
    public static final int IS_FOLDER = 1;
    public static final int IS_FILE = 0;

    @Bind(R.id.list_view)
    ListView mListView;
    private DiscoverDetailAdapter mAdapter;
    private List<ShareFile> mList;
    /**
     * Next page to request. A refresh resets it to Const.pageNum, and it is incremented after each
     * non-empty page.
     */
    private int pageNum = Const.pageNum;
    private int pageCount = Const.pageCount;
    /**
     * Tells the load-more container whether more pages remain.
     */
    private boolean isMore = false;
    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout;
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    private String title;
    private ShareFile shareFile;
    /**
     * Depth of the folder now shown: -1 before the first stored response, 0 for the starting
     * folder. SparseArray.get(-1) returns null, which is why callers fall back to shareFile at
     * first.
     */
    private int currentFolderIndex = -1;
    private String currentFolderName;
    /**
     * Server response cached per depth, so going up restores a page without a new request.
     */
    private SparseArray<DiscoverDetail> mDiscoverDetails = new SparseArray<>();
    /**
     * Folder requested at each depth. The first isNew load stores the starting folder at depth 0.
     */
    private SparseArray<ShareFile> mCurrentShareFileList = new SparseArray<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Title and root folder come from the parcel stored under DiscoverFragment.TAG. Title
        // stays null if it is absent.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareFile = bundle.getParcelable(DiscoverFragment.TAG);
            if (shareFile != null) {
                title = shareFile.getFileName();
            }
        }
        setContentView(R.layout.activity_discover_detail);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(title);

        setRightTextVisibility(getString(R.string.up_one_level));
        tvRight.setTextColor(getResources().getColor(R.color.white));
        // The up-one-level text starts hidden. refreshUI shows it once the shown folder name
        // differs from the title.
        tvRight.setVisibility(View.INVISIBLE);

        // the following are default settings
        mPtrFrameLayout.setLoadingMinTime(500);
        // Keying the last-update time by class name keeps it apart from other frames.
        mPtrFrameLayout.setLastUpdateTimeKey(TAG);
        mPtrFrameLayout.autoRefresh(false);
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list itself is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // A pull refresh reloads page one at the current depth without pushing a new
                    // level (isNew is false).
                    getShareFileList(true, false, mCurrentShareFileList.get(currentFolderIndex) == null ? shareFile : mCurrentShareFileList.get(currentFolderIndex));
                }
            }
        });
    /*
     * use the following default SimpleHeader
     */
        loadMoreListViewContainer.useDefaultHeader();
    }

    @Override
    protected void setListener() {
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                // After each refresh completes, the footer is synced with whether the list is
                // empty and with isMore.
                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    ShareFile item = mCurrentShareFileList.get(currentFolderIndex) == null ? shareFile : mCurrentShareFileList.get(currentFolderIndex);
                    // Loading more requests the next pageNum for the current folder. Neither the
                    // list nor the depth is reset first.
                    getShareFileList(false, false, item);
                }
            }
        });
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareFile item = mList.get(position);
                // A folder click pushes a new depth and loads it from page one.
                if (IS_FOLDER == item.getFileType()) {
                    getShareFileList(true, true, item);
                }
            }
        });

        //返回上一层目录
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上一层时候最小值大于等于1
                if (currentFolderIndex >= 1) {
                    // The pre-decrement steps back one depth before reading, so the cached
                    // response and folder belong to the parent. The guard keeps the index at 0 or
                    // above.
                    DiscoverDetail discoverDetail = mDiscoverDetails.get(--currentFolderIndex);
                    ShareFile item = mCurrentShareFileList.get(currentFolderIndex);
                    if (item != null) {
                        refreshUI(item.getFileName());
                    } else {
                        // When no folder is stored at that depth, a fixed string is used as the
                        // title.
                        refreshUI(getString(R.string.task_detail));
                    }

                    // Paging is restored from the cached response. With currentPage 2 and maxPage
                    // 3, pageNum becomes 3 and isMore is true; with maxPage 2 it becomes false.
                    pageNum = discoverDetail.getCurrentPage() + 1;
                    pageCount = Const.pageCount;
                    if (discoverDetail.getMaxPage() >= pageNum) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    List<ShareFile> shareFiles = discoverDetail.getShareFiles();

                    if (shareFiles != null && !shareFiles.isEmpty()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                        mList.addAll(shareFiles);
                        mAdapter.notifyDataSetChanged();
                    }
                    // The footer is updated by hand here because no request runs, so no refresh
                    // completion triggers the sync.
                    loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
                }
            }
        });
    }

    @Override
    protected void initData() {
        mList = new ArrayList<>();
        mAdapter = new DiscoverDetailAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        // On the first load currentFolderIndex is -1, so the lookup yields null and the starting
        // shareFile is requested with isNew true, which stores it at depth 0.
        getShareFileList(true, true, mCurrentShareFileList.get(currentFolderIndex) == null ? shareFile : mCurrentShareFileList.get(currentFolderIndex));
    }

    /**
     * 发现详情列表
     *
     * @param isRefresh
     * @param isNew
     * @param item
     */
    public void getShareFileList(final boolean isRefresh, final boolean isNew, final ShareFile item) {
        // isRefresh restarts from page one and clears the list on success. isNew stores the
        // response as a new depth. item supplies the folder's ids and path. When offline, the
        // method only shows a toast and returns before any state changes.
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved so a failed request can put pageNum back, since a refresh resets it before
        // sending.
        final int tempPageNum = pageNum;
        if (isRefresh) {
            pageNum = Const.pageNum;
            isMore = true;
        }
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("pageCount", String.valueOf(pageCount));
        params.put("pageNum", String.valueOf(pageNum));
        // item is dereferenced here, so it must be non-null. Its share token, path, id and owner
        // name select the folder on the server.
        params.put("tokenShareId", item.getTokenShareId());
        params.put("filePath", item.getFilePath());
        params.put("fileId", item.getFileId());
        params.put("userName", item.getShareUserName());
        OkHttpUtils
                .post()
                .url("https://dev.sharehost.example/app/shareFileList")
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
                        // Restores the page counter, so the next attempt asks for the same page
                        // again.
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
                            // Only the success status is parsed. Any other status shows the
                            // server's message instead.
                            if (Const.succeed_code == code) {
                                Gson gson = new Gson();
                                String data = jsonObject.optString("data");
                                DiscoverDetail discoverDetail = gson.fromJson(data, DiscoverDetail.class);
                                if (discoverDetail != null) {
                                    if (item != null) {
                                        refreshUI(item.getFileName());
                                    }
                                    if (isNew) {
                                        // The pre-increment moves to the child depth before
                                        // storing, so the first load lands at 0.
                                        mDiscoverDetails.put(++currentFolderIndex, discoverDetail);
                                        mCurrentShareFileList.put(currentFolderIndex, item);
                                    }
                                    if (isRefresh) {
                                        mList.clear();
                                    }
                                    List<ShareFile> shareFiles = discoverDetail.getShareFiles();
                                    if (shareFiles != null && !shareFiles.isEmpty()) {
                                        pageNum++;
                                        if (isRefresh) {
                                            // For a pull refresh, a depth with no cached response
                                            // is pushed as new; this covers an index still at -1
                                            // when no earlier load was stored. Otherwise the fresh
                                            // response replaces the cache at that depth.
                                            if (!isNew) {
                                                DiscoverDetail detail = mDiscoverDetails.get(currentFolderIndex);
                                                if (detail == null) {
                                                    mDiscoverDetails.put(++currentFolderIndex, discoverDetail);
                                                    mCurrentShareFileList.put(currentFolderIndex, item);
                                                } else {
                                                    mDiscoverDetails.put(currentFolderIndex, discoverDetail);
                                                }
                                            }
                                            mList.clear();
                                        }
                                        // Paging stops once the next page number passes maxPage.
                                        // For example, with maxPage 3, after pages 1 to 3 pageNum
                                        // is 4 and isMore turns false.
                                        if (discoverDetail.getMaxPage() < pageNum) {
                                            isMore = false;
                                        }
                                        mList.addAll(shareFiles);
                                    } else {
                                        // A missing or empty page ends paging without advancing
                                        // pageNum.
                                        isMore = false;
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // The frame is completed on every response path, including parse
                            // failures and error statuses, so the pull indicator closes.
                            mPtrFrameLayout.refreshComplete();
                        }
                    }
                });
    }

    /**
     * 相应动态修改UI
     *
     * @param folderName
     */
    private void refreshUI(String folderName) {
        // Whether the current folder is the start is judged by comparing names with the title. A
        // subfolder that has the root's name therefore keeps the button hidden.
        currentFolderName = folderName;
        if (title.equals(currentFolderName)) {
            tvRight.setVisibility(View.INVISIBLE);
        } else {
            tvRight.setVisibility(View.VISIBLE);
        }
        setTitleBarTitle(currentFolderName);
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
     * Adapter over mList. Rows are recycled through a ViewHolder kept in each view's tag.
     */
    class DiscoverDetailAdapter extends MBaseAdapter<ShareFile, AbsListView> {

        public DiscoverDetailAdapter(Context ctx, List<ShareFile> data) {
            super(ctx, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_discover_detail_item, null);
                // The constructor stores itself as the view's tag, so the new object does not need
                // to be kept here.
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            ShareFile shareFile = getItem(position);
            holder.tvFileName.setText(shareFile.getFileName());
            holder.tvTime.setText(String.format(context.getResources().getString(R.string.discover_detail_desc), shareFile.getShenYuTime()));
            // The save icon carries its row position as a tag. It is set again on every bind
            // because recycled views move between positions, and the shared listener reads it
            // back.
            holder.ivTransSave.setOnClickListener(mClickItemListener);
            holder.ivTransSave.setTag(position);
            // Size text is shown for files only. Folders get an empty string so a recycled row
            // does not keep an old size.
            if (shareFile.getFileType() == IS_FILE) {
                holder.tvFileSize.setText(shareFile.getFileSize());
            } else {
                holder.tvFileSize.setText("");
            }
            if (!TextUtils.isEmpty(shareFile.getFileIconPath())) {
                holder.picture.setImageURI(Uri.parse(shareFile.getFileIconPath()));
            } else {
                // Without a server icon, folders use the folder drawable. Files look up a drawable
                // named "icon_" plus their media type, referenced by a res URI built from the
                // drawable id.
                if (IS_FOLDER == shareFile.getFileType()) {
                    holder.picture.setImageURI(Uri.parse("res://com.peltetec/" +  R.drawable.filelist_dir));
                } else {
                    Uri uri = Uri.parse("res://com.peltetec/" + getFileIcon("icon_" + shareFile.getFileMediaType()));
                    holder.picture.setImageURI(uri);
                }
            }
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView picture;
            TextView tvFileName;
            TextView tvTime;
            TextView tvFileSize;
            ImageView ivTransSave;

            public ViewHolder(View view) {
                picture = view.findViewById(R.id.picture);
                tvFileName = view.findViewById(R.id.tv_file_name);
                tvTime = view.findViewById(R.id.tv_time);
                tvFileSize = view.findViewById(R.id.tv_file_size);
                ivTransSave = view.findViewById(R.id.iv_trans_save);
                view.setTag(this);
            }
        }

        /**
         * Resolves a drawable field by name through reflection on R.drawable. Any failure, such as
         * an unknown media type, keeps the default: a name with no matching field returns
         * filelist_icon_default.
         */
        private int getFileIcon(String name) {
            int iconId = R.drawable.filelist_icon_default;
            try {
                Field field = R.drawable.class.getDeclaredField(name);
                iconId = field.getInt(R.drawable.class);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return iconId;
        }
    }

    private View.OnClickListener mClickItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in getView is the row index into mList.
            int position = (int) v.getTag();
            ShareFile item = mList.get(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable(DiscoverFragment.TAG, item);
            // Opens the cloud disk screen with the chosen item under DiscoverFragment.TAG and
            // FORWARD_TO_SAVE as FromType.
            bundle.putInt("FromType", MineCloudDiskActivity.FORWARD_TO_SAVE);
            readyGo(MineCloudDiskActivity.class, bundle);
        }
    };

}
