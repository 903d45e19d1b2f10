/*
 * Shows a list of tasks from the server in a pull-to-refresh list with a load-more footer, and
 * lets each row open a detail screen or send a cancel or retry action for its task. getTaskList
 * posts paging parameters, parses the JSON "data" into Task, and then either replaces or appends
 * rows in mList, which the adapter was built with. The paging state pageNum and isMore is shared
 * by the refresh header, the load-more footer and the response callbacks. Every list request ends
 * with refreshComplete, whose UI callback passes isMore on to the footer. Each row and its buttons
 * carry their list position as a tag, which the shared click listener uses to pick the task out of
 * mList.
 */
package com.peltetec.ui.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.Task;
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

/**
 * 我的任务
 */
public class MineTaskActivity extends BaseSwipeBackActivity {
    /**
     * Also used as the key under which the pull header stores its last update time, so this screen
     * keeps its own time.
     */
    public static final String TAG = MineTaskActivity.class.getName();

    /**
     * Package-private so the generated ViewBinder can assign these fields directly.
     */
    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout;
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * Next page to request; it moves forward only after a non-empty page arrives and goes back to
     * Const.pageNum on refresh.
     */
    private int pageNum = Const.pageNum;
    private int pageCount = Const.pageCount;
    /**
     * Tells the footer whether another page may exist; set true when a refresh starts and cleared
     * when a page is empty, the task is null or the last page is passed.
     */
    private boolean isMore = false;
    /**
     * Created in initData and handed to TaskAdapter; rows are changed here and then shown through
     * notifyDataSetChanged.
     */
    private List<Task.TaskListBean> mList;
    private TaskAdapter mAdapter;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_task);
        ButterKnife.bind(this);

        initTitleBar();
        setTitleBarTitle(getString(R.string.task));


        // Keeps the header open for at least 500 ms, even if the response comes back sooner.
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setLastUpdateTimeKey(TAG);
        // Starts a refresh from code, which runs onRefreshBegin below; false animates the header
        // instead of jumping to the refresh position.
        mPtrFrameLayout.autoRefresh(false);
        // A sideways drag does not open the header.
        mPtrFrameLayout.disableWhenHorizontalMove(true);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks mListView rather than the given content view, so a pull is allowed only
                // when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // When offline no request is made, so the header is closed here; otherwise nothing
                // would ever call refreshComplete and it would stay in its refreshing state.
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    getTaskList(true);
                }
            }

        });


        // Installs the stock footer view that shows the load-more states.
        loadMoreListViewContainer.useDefaultHeader();
    }

    @Override
    protected void setListener() {
        // Runs after each refresh finishes, including those ended by getTaskList, and tells the
        // footer whether the list is empty and whether more pages remain; mList must already exist
        // by then.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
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
                    // Appends the next page rather than replacing the list.
                    getTaskList(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The list and adapter are set up before the first fetch, so the response has rows to
        // fill.
        mList = new ArrayList<>();
        mAdapter = new TaskAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);

        getTaskList(true);
    }

    /**
     * With isRefresh true it requests the first page and replaces all rows; with false it requests
     * pageNum and appends the rows. When offline it only shows a toast and changes no state.
     */
    public void getTaskList(final boolean isRefresh) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Saves the page before a refresh resets it so onError can restore it. For example, if
            // pageNum is 3 and a refresh fails, it is reset to Const.pageNum and then set back to
            // 3, so the next load-more asks for page 3 again.
            final int tempPageNum = pageNum;
            if (isRefresh) {
                pageNum = Const.pageNum;
                isMore = true;
            }
            // The shared base parameters from CommonUtil, plus the page size and page number.
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("pageCount", String.valueOf(pageCount));
            params.put("pageNum", String.valueOf(pageNum));
            OkHttpUtils.post().url("https://api.example/app/cmTaskList").params(params).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showProgressDialog();
                }

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgressDialog();
                    pageNum = tempPageNum;
                    // Closes the header; this also fires onUIRefreshComplete, which updates the
                    // footer.
                    mPtrFrameLayout.refreshComplete();
                    ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                }

                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("status");
                        // Only the success code is parsed; any other status shows the server's
                        // "message" text.
                        if (Const.succeed_code == code) {
                            Gson gson = new Gson();
                            // optString returns the nested "data" object as text, which Gson then
                            // maps onto Task.
                            String data = jsonObject.optString("data");
                            Task task = gson.fromJson(data, Task.class);
                            if (task != null) {
                                List<Task.TaskListBean> taskList = task.getTaskList();
                                // The old rows are cleared only once a response has parsed, so a
                                // failed refresh leaves the old list on screen.
                                if (isRefresh) {
                                    mList.clear();
                                }
                                if (taskList != null && !taskList.isEmpty()) {
                                    // The page number moves on only after a non-empty page. For
                                    // example, if the server reports maxPage 3 and this step makes
                                    // pageNum 4, then 3 < 4 and isMore turns false; at pageNum 3
                                    // more pages remain.
                                    pageNum++;
                                    if (task.getMaxPage() < pageNum) {
                                        isMore = false;
                                    }
                                    mList.addAll(taskList);
                                } else {
                                    // An empty page ends paging without moving pageNum.
                                    isMore = false;
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                isMore = false;
                            }
                        } else {
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the body is not valid JSON, an error toast is shown, and the finally
                        // block below still closes the header.
                        ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                    } finally {
                        // Runs on every response path, parsed or not, so the header always closes
                        // and the footer state is refreshed.
                        mPtrFrameLayout.refreshComplete();
                    }
                }
            });
        }
    }

    /**
     * Sends the given option, "cancel" or "retry" from the click listener, for the task at
     * position, which is an index into mList at the time of the click.
     */
    public void taskOption(String option, final int position) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("option", option);
            // The position must still be a valid index into mList when this runs.
            params.put("taskId", mList.get(position).getTaskId());
            OkHttpUtils.post().url("https://api.example/app/cmTaskOption").params(params).build().execute(new StringCallback() {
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
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("status");
                        if (Const.succeed_code == code) {
                            Gson gson = new Gson();
                            String data = jsonObject.optString("data");
                            Task.TaskListBean taskListBean = gson.fromJson(data, Task.TaskListBean.class);
                            // Replaces the row in place with the task state the server returned,
                            // so the row redraws its icon and buttons.
                            mList.set(position, taskListBean);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        // Unlike getTaskList, a parse failure here is only logged and no toast is
                        // shown.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected View getLoadingTargetView() {
        // No view is given as the base class's loading target.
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
        // Returning false here, together with the null mode below, leaves the base class no
        // transition mode.
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    /**
     * Builds one row per task from mList, reusing recycled row views through the ViewHolder kept
     * in each view's tag.
     */
    class TaskAdapter extends MBaseAdapter<Task.TaskListBean, AbsListView> {

        public TaskAdapter(Context context, List<Task.TaskListBean> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no view can be reused; the ViewHolder constructor stores itself
            // as the view's tag, which the next line reads back.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.activity_mine_task_item, null);
                new ViewHolder(convertView);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            Task.TaskListBean item = getItem(position);

            holder.tvTaskState.setText(item.getTaskStatus());
            holder.tvTaskId.setText(String.format(getResources().getString(R.string.task_id), item.getTaskId()));
            holder.tvStartCloudNameId.setText(String.format(getResources().getString(R.string.start_cloud_name_id), item
                    .getFromCloudName(), item.getFromCloudUserId()));
            holder.tvTargetCloudNameId.setText(String.format(getResources().getString(R.string.target_cloud_name_id), item
                    .getToCloudName(), item.getToCloudUserId()));
            holder.tvCreateTime.setText(String.format(getResources().getString(R.string.task_create_time), item.getCreateTime
                    ()));
            holder.tvStartTime.setText(String.format(getResources().getString(R.string.task_start_time), item.getStartTime()));
            holder.tvEndTime.setText(String.format(getResources().getString(R.string.task_send_time), item.getEndTime()));

            // The check skips the division when there are no files. For example, 3 successful
            // files out of 4 gives 0.75, so the bar shows 75 and the text shows "75.0%".
            if (item.getFileNum() > 0) {
                float progress = (float) item.getSuccessFileNum() / item.getFileNum();
                holder.progress.setProgress((int) (progress * 100));
                holder.tvTaskNum.setText(String.format(getResources().getString(R.string.task_num), 100 * progress + "%",
                        item.getSuccessFileNum(), item.getFailFileNum()));
            } else {
                // With no files, the percent text is empty and the bar is reset to 0, so a reused
                // row does not keep the previous row's value.
                holder.tvTaskNum.setText(String.format(getResources().getString(R.string.task_num), "", item.getSuccessFileNum
                        (), item.getFailFileNum()));
                holder.progress.setProgress(0);
            }

            // Statuses 0 and 1 show the finish button, which sends "cancel". Statuses 5 and 6 show
            // the start button, which sends "retry". Statuses 2, 3 and 4 show neither button, and
            // 2 also hides the icon. Any other value matches no case, so the icon and buttons keep
            // whatever visibility the reused view had.
            switch (item.getStatus()) {
                case 0:
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_waitting);

                    holder.btnFinishTask.setVisibility(View.VISIBLE);
                    holder.btnStartTask.setVisibility(View.GONE);

                    break;
                case 1:
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_running);

                    holder.btnFinishTask.setVisibility(View.VISIBLE);
                    holder.btnStartTask.setVisibility(View.GONE);

                    break;
                case 2:
                    holder.ivTaskState.setVisibility(View.INVISIBLE);

                    holder.btnFinishTask.setVisibility(View.GONE);
                    holder.btnStartTask.setVisibility(View.GONE);

                    break;
                case 3:

                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_ok);

                    holder.btnFinishTask.setVisibility(View.GONE);
                    holder.btnStartTask.setVisibility(View.GONE);
                    break;
                case 4:
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_false);

                    holder.btnFinishTask.setVisibility(View.GONE);
                    holder.btnStartTask.setVisibility(View.GONE);

                    break;
                case 5:
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_false);

                    holder.btnFinishTask.setVisibility(View.GONE);
                    holder.btnStartTask.setVisibility(View.VISIBLE);

                    break;
                case 6:
                    holder.ivTaskState.setVisibility(View.VISIBLE);
                    holder.ivTaskState.setImageResource(R.drawable.icon_false);

                    holder.btnFinishTask.setVisibility(View.GONE);
                    holder.btnStartTask.setVisibility(View.VISIBLE);

                    break;
            }
            // The position tags are set on every bind because a reused view may now stand for a
            // different row; the shared listener reads them.
            holder.rlTask.setTag(position);
            holder.rlTask.setOnClickListener(mClickItemListener);

            holder.btnFinishTask.setTag(position);
            holder.btnFinishTask.setOnClickListener(mClickItemListener);

            holder.btnStartTask.setTag(position);
            holder.btnStartTask.setOnClickListener(mClickItemListener);

            return convertView;
        }

        /**
         * Holds the row's child views so they are looked up once per inflated row instead of on
         * every bind.
         */
        class ViewHolder {
            RelativeLayout rlTask;
            TextView tvTaskState;
            ImageView ivTaskState;
            TextView tvTaskId;
            TextView tvStartCloudNameId;
            TextView tvTargetCloudNameId;
            TextView tvCreateTime;
            TextView tvStartTime;
            TextView tvEndTime;
            ProgressBar progress;
            TextView tvTaskNum;
            Button btnFinishTask;
            Button btnStartTask;

            public ViewHolder(View view) {
                rlTask = view.findViewById(R.id.rl_task);
                tvTaskState = view.findViewById(R.id.tv_task_state);
                ivTaskState = view.findViewById(R.id.iv_task_state);
                tvTaskId = view.findViewById(R.id.tv_task_id);
                tvStartCloudNameId = view.findViewById(R.id.tv_start_cloud_name_id);
                tvTargetCloudNameId = view.findViewById(R.id.tv_target_cloud_name_id);
                tvCreateTime = view.findViewById(R.id.tv_create_time);
                tvStartTime = view.findViewById(R.id.tv_start_time);
                tvEndTime = view.findViewById(R.id.tv_end_time);
                progress = view.findViewById(R.id.progress);
                tvTaskNum = view.findViewById(R.id.tv_task_num);
                btnFinishTask = view.findViewById(R.id.btn_finish_task);
                btnStartTask = view.findViewById(R.id.btn_start_task);

                // This tag is what getView casts back to ViewHolder on reuse; without it, that
                // cast would fail.
                view.setTag(this);
            }
        }


    }

    /**
     * 点击监听事件
     */
    private View.OnClickListener mClickItemListener = new View.OnClickListener() {
        // One listener is shared by every row view and button, and the clicked view's id decides
        // the action.
        @Override
        public void onClick(View v) {
            // The tag was stored as a boxed Integer by getView and is unboxed here into the mList
            // index.
            int position = (int) v.getTag();
            switch (v.getId()) {
                // Opens the detail screen and passes the task's id under the key "TaskId".
                case R.id.rl_task: {
                    Bundle bundle = new Bundle();
                    bundle.putString("TaskId", mList.get(position).getTaskId());
                    readyGo(MineTaskDetailActivity.class, bundle);

                    break;
                }
                case R.id.btn_finish_task: {
                    // The finish button asks the server to cancel this task.
                    taskOption("cancel", position);

                    break;
                }
                case R.id.btn_start_task: {
                    // The start button asks the server to retry this task.
                    taskOption("retry", position);

                    break;
                }
            }

        }
    };


}
