/*
 * Shows the files of one task as a paged list fetched by POST, and lets the user open folders and
 * step back out of them. getTaskFileList is the single fetch path: the initial load,
 * pull-to-refresh, load-more and folder clicks all call it with different refresh and new flags.
 * Its callback updates the shared row list, the paging counters and a per-depth cache. That cache
 * is two SparseArrays keyed by currentFolderIndex: one holds the TaskDetail stored for each depth,
 * the other the folder item opened there, with null at the root. The up-one-level button reads the
 * caches back instead of refetching, and refreshUI keeps the title and that button in step with
 * the depth.
 */
package com.peltetec.ui.activity.mine;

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
import com.peltetec.bean.TaskDetail;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.base.MBaseAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MineTaskDetailActivity extends BaseSwipeBackActivity {

    /**
     * Also used as the key under which the ptr frame stores its last refresh time.
     */
    public static final String TAG = MineTaskDetailActivity.class.getName();

    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout;
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @Bind(R.id.list_view)
    ListView mListView;
    private List<TaskDetail.TaskFileListBean> mList;
    private TaskAdapter mAdapter;

    /**
     * Next page to request. It is restored from tempPageNum when a request fails, and recomputed
     * from the cached TaskDetail when going up a level.
     */
    private int pageNum = Const.pageNum;
    private int pageCount = Const.pageCount;
    /**
     * Whether further pages remain; it is passed to loadMoreFinish so the footer knows whether to
     * offer more.
     */
    private boolean isMore = false;

    private String mTaskId;
    private String mTaskDetailTitle;
    private String currentFolderName;
    /**
     * Depth of the folder shown: -1 before the first successful load, 0 for the task root, and one
     * more for each opened folder. Both SparseArrays below are keyed by it, so get(-1) yields null
     * and the first request sends an empty taskDetailId.
     */
    private int currentFolderIndex = -1;
    /**
     * TaskDetail stored for each depth. Entries deeper than the current one are left in place and
     * are overwritten when a folder at that depth is opened again.
     */
    private SparseArray<TaskDetail> mTaskDetails = new SparseArray<>();
    /**
     * Folder item opened at each depth. The root slot holds null, which the up-level handler turns
     * into the task detail title.
     */
    private SparseArray<TaskDetail.TaskFileListBean> mCurrentTaskFileList = new SparseArray<>();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // getExtras() must be non-null, so the activity has to be started with a TaskId extra.
        mTaskId = getIntent().getExtras().getString("TaskId");
        setContentView(R.layout.activity_mine_task_detail);
        // Binding after setContentView lets the generated binder find the three views in the
        // inflated layout.
        ButterKnife.bind(this);

        initTitleBar();
        mTaskDetailTitle = getString(R.string.task_detail);
        setTitleBarTitle(mTaskDetailTitle);
        setRightTextVisibility(getString(R.string.up_one_level));
        tvRight.setTextColor(getResources().getColor(R.color.white));
        // The up-one-level text starts hidden because the first screen is the task root.
        tvRight.setVisibility(View.INVISIBLE);

        // ptr控件
        mPtrFrameLayout.setLoadingMinTime(500);
        // 设置最后一次刷新的时间设置唯一key
        mPtrFrameLayout.setLastUpdateTimeKey(TAG);
        // 自动刷新
        mPtrFrameLayout.autoRefresh(false);
        // 设置拖动刷新时是否能同时水平移动(true)
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 检查列表第一项是否显示
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Without a network the refresh is ended at once so the header leaves its loading
                // state.
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // Refetches the first page of the folder shown, using the item cached for the
                    // current depth. isNew is false, so the depth is not pushed again.
                    getTaskFileList(true, false, mCurrentTaskFileList.get(currentFolderIndex));
                }
            }
        });
        loadMoreListViewContainer.useDefaultHeader(); // 默认的上拉加载
    }

    @Override
    protected void setListener() {
        // ui刷新完成去执行loadMoreFinish操作
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                // Runs once the pull-to-refresh frame completes. It tells the load-more footer
                // whether the list is empty and whether pages remain, using the values the fetch
                // callback left in mList and isMore.
                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
            }
        });

        // 列表上拉加载
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // Requests page pageNum of the current folder. isRefresh is false, so the
                    // existing rows are kept and the new ones appended.
                    getTaskFileList(false, false, mCurrentTaskFileList.get(currentFolderIndex));
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskDetail.TaskFileListBean item = mList.get(position);
                // Only folder rows react to a click. Opening one passes isNew, so a successful
                // response pushes a new depth.
                if (IS_FOLDER == item.getIsFolder()) {
                    getTaskFileList(true, true, item);
                }
            }
        });

        // 上一级按钮点击事件
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Depth 0 is the root, so going up is only possible from depth 1 or deeper.
                if (currentFolderIndex >= 1) {
                    // The pre-decrement moves to the parent depth before its cached TaskDetail and
                    // folder item are read.
                    TaskDetail taskDetail = mTaskDetails.get(--currentFolderIndex);
                    TaskDetail.TaskFileListBean taskFileListBean = mCurrentTaskFileList.get(currentFolderIndex);
                    if (taskFileListBean != null) {
                        refreshUI(taskFileListBean.getFileName());
                    } else {
                        refreshUI(getString(R.string.task_detail));
                    }

                    // Paging resumes after the cached page. With currentPage 1 and maxPage 3,
                    // pageNum becomes 2 and isMore is true; with maxPage 1 it would be false.
                    pageNum = taskDetail.getCurrentPage() + 1;
                    pageCount = Const.pageCount;

                    if (taskDetail.getMaxPage() >= pageNum) {
                        isMore = true;
                    } else {
                        isMore = false;
                    }
                    List<TaskDetail.TaskFileListBean> taskFileList = taskDetail.getTaskFileList();
                    // An empty or missing cached list leaves the rows of the deeper folder on
                    // screen.
                    if (taskFileList != null && !taskFileList.isEmpty()) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();

                        mList.addAll(taskFileList);

                        mAdapter.notifyDataSetChanged();
                    }
                    // Called directly because this path does not go through refreshComplete, which
                    // is what triggers the ptr UI handler's loadMoreFinish.
                    loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // mList is shared by reference with the adapter, so later clear and addAll calls change
        // what it shows once notified.
        mList = new ArrayList<>();
        mAdapter = new TaskAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);

        // 加载数据
        getTaskFileList(true, true, mCurrentTaskFileList.get(currentFolderIndex));
    }

    public static final int IS_FILE = 0;
    public static final int IS_FOLDER = 1;

    /**
     * Fetches one page of the folder given by item, or of the task root when item is null.
     * isRefresh restarts from the first page and replaces the rows. On success, isNew pushes the
     * response and the item as a new depth.
     */
    public void getTaskFileList(final boolean isRefresh, final boolean isNew, final TaskDetail.TaskFileListBean item) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Saved so a failed or rejected request can put pageNum back after a refresh has reset
            // it.
            final int tempPageNum = pageNum;
            if (isRefresh) {
                pageNum = Const.pageNum;
                isMore = true;
            }
            // An empty taskDetailId asks for the task root.
            String taskDetailId = "";
            if (item != null) {
                taskDetailId = item.getTaskDetailId();
            }
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("pageCount", String.valueOf(pageCount));
            params.put("pageNum", String.valueOf(pageNum));
            params.put("taskId", mTaskId);
            params.put("taskDetailId", taskDetailId);
            OkHttpUtils.post().url("https://dev.appserver.example/app/cmTaskFileList").params(params).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    // The dialog shown here is dismissed first thing in both onError and
                    // onResponse.
                    showProgressDialog();
                }

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgressDialog();
                    // Undoes any reset a refresh applied, so the next load-more asks for the same
                    // page as before.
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
                        // The data payload is parsed only when status equals the success code. Any
                        // other status restores pageNum and shows the server's message instead.
                        if (Const.succeed_code == code) {
                            Gson gson = new Gson();
                            String data = jsonObject.optString("data");
                            TaskDetail taskDetail = gson.fromJson(data, TaskDetail.class);
                            if (taskDetail != null) {
                                if (item != null) {
                                    // The title switches to the folder name only on success, so a
                                    // failed folder open keeps the current title and depth.
                                    refreshUI(item.getFileName());
                                }
                                // 点击文件夹后缓存
                                if (isNew) {
                                    // Pre-increment pushes a new depth and stores the response and
                                    // the opened item under the same index.
                                    mTaskDetails.put(++currentFolderIndex, taskDetail);
                                    mCurrentTaskFileList.put(currentFolderIndex, item);
                                }
                                // A refresh drops the old rows even when the new page turns out to
                                // be empty.
                                if (isRefresh) {
                                    mList.clear();
                                }
                                List<TaskDetail.TaskFileListBean> taskFileList = taskDetail.getTaskFileList();
                                if (taskFileList != null && !taskFileList.isEmpty()) {
                                    // Advances only when the page had rows. With maxPage 3, page 2
                                    // leaves pageNum 3 with more pages, and page 3 leaves 4, which
                                    // ends paging.
                                    pageNum++;
                                    if (isRefresh) {
                                        if (!isNew) {
                                            // A refresh of the shown folder replaces its cache
                                            // slot. If none exists, as when the first load failed
                                            // and the depth is still -1, the response is pushed as
                                            // a new depth instead.
                                            TaskDetail taskDetailTemp = mTaskDetails.get(currentFolderIndex);
                                            if (taskDetailTemp == null) {
                                                mTaskDetails.put(++currentFolderIndex, taskDetail);
                                                mCurrentTaskFileList.put(currentFolderIndex, item);
                                            } else {
                                                mTaskDetails.put(currentFolderIndex, taskDetail);
                                            }
                                        }
                                        mList.clear();
                                    }
                                    if (taskDetail.getMaxPage() < pageNum) {
                                        isMore = false;
                                    }
                                    mList.addAll(taskFileList);
                                } else {
                                    // An empty page ends paging and leaves pageNum unchanged.
                                    isMore = false;
                                }

                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            pageNum = tempPageNum;
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, and the row list is left unchanged.
                        e.printStackTrace();
                    } finally {
                        // Ends the pull-to-refresh state whether parsing succeeded, failed or the
                        // status was rejected.
                        mPtrFrameLayout.refreshComplete();
                    }
                }
            });
        }
    }

    /**
     * Records the folder name, sets it as the title, and shows the up-one-level button unless the
     * name equals the task detail title. A folder named exactly that also hides the button.
     */
    private void refreshUI(String folderName) {
        currentFolderName = folderName;
        if (mTaskDetailTitle.equals(currentFolderName)) {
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
    protected void onNetworkConnected(NetUtils.NetType netType) {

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
     * Binds TaskFileListBean rows from mList, recycling row views through a ViewHolder stored as
     * each view's tag.
     */
    class TaskAdapter extends MBaseAdapter<TaskDetail.TaskFileListBean, AbsListView> {

        public TaskAdapter(Context context, List<TaskDetail.TaskFileListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_mine_task_detail_item, null);
                // the holder attaches itself to the view as its tag
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            TaskDetail.TaskFileListBean item = getItem(position);

            holder.tvFileName.setText(item.getFileName());
            holder.tvMessage.setText(item.getMessage());
            holder.tvFileSize.setText(item.getSize());

            if (!TextUtils.isEmpty(item.getIconPath())) {
                holder.picture.setImageURI(Uri.parse(item.getIconPath()));
            } else {
                if (IS_FOLDER == item.getIsFolder()) {
                    holder.picture.setImageURI(Uri.parse("res://com.peltetec/" + R.drawable.icon_folder_large));// folder图片
                } else {
                    // 设置文件图片
                    Uri uri = Uri.parse("res://com.peltetec/" + getFileIcon("icon_" + item.getMediaType()));
                    holder.picture.setImageURI(uri);
                }
            }

            // Status selects the state badge. Values outside 0 to 6 leave the badge as the
            // recycled view had it.
            switch (item.getStatus()) {
                case 0://待处理
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_waitting);
                    break;
                case 1://解析中
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_running);
                    break;
                // Status 2 hides the badge but keeps its space in the row.
                case 2:
                    holder.ivTaskState.setVisibility(View.INVISIBLE);
                    break;
                case 3://解析成功
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_ok);
                    break;
                case 4://解析失败
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_false);
                    break;
                // Statuses 5 and 6 show the same icon as status 4.
                case 5:
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_false);
                    break;
                case 6:
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_false);
                    break;
            }
            return convertView;
        }

        /**
         * Looks up an R.drawable field by name through reflection; for example, media type x gives
         * icon_x. If no such field exists or it cannot be read, the default file icon id is
         * returned.
         */
        private int getFileIcon(String drawableName) {
            int drawableId = R.drawable.filelist_icon_default;
            try {
                drawableId = R.drawable.class.getDeclaredField(drawableName).getInt(null);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return drawableId;
        }

        /**
         * Holds the five child views, found once per inflated row so that recycled rows skip the
         * lookups.
         */
        class ViewHolder {
            SimpleDraweeView picture;
            TextView tvFileName;
            TextView tvMessage;
            TextView tvFileSize;
            ImageView ivTaskState;

            public ViewHolder(View view) {
                picture = view.findViewById(R.id.picture);
                tvFileName = view.findViewById(R.id.tv_file_name);
                tvMessage = view.findViewById(R.id.tv_message);
                tvFileSize = view.findViewById(R.id.tv_file_size);
                ivTaskState = view.findViewById(R.id.iv_task_state);
                view.setTag(this);
            }
        }
    }
}
