/*
 * Shows a paged list of shared files from a server that can be sorted, with pull-to-refresh,
 * load-more, search, sharing to this page and per-row actions. initView sets up the
 * pull-to-refresh frame, setListener connects load-more and the buttons, and initData creates the
 * list and adapter before the first fetch. Every list fetch goes through getShareAllFile, which
 * saves the current page and sort order, sends the request, and restores them if it fails. On
 * success it advances pageNum, replaces or appends rows and decides isMore, which the
 * refresh-complete handler then passes to the load-more footer. Row clicks reach the fragment
 * through the adapter listener, with the row position in the clicked view's tag.
 */
package com.peltetec.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.bean.Discover;
import com.peltetec.bean.ShareFile;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.activity.discover.DiscoverDetailActivity;
import com.peltetec.ui.activity.discover.SearchDiscoverActivity;
import com.peltetec.ui.adapter.DiscoverAdapter;
import com.peltetec.ui.base.BaseFragment;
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
 * @desc：发现Fragment页
 */

public class DiscoverFragment extends BaseFragment implements View.OnClickListener, DiscoverAdapter.OnClickForwardToSaveListener {
    /**
     * Serves both as the Bundle key for the ShareFile parcel sent to other screens and as the key
     * under which the frame stores its last refresh time.
     */
    public static final String TAG = DiscoverFragment.class.getName();
    private static final int REQUEST_CODE_SHARE = 300; //分享到发现的请求码
    private static final int REQUEST_CODE_TRANS_SAVE = 301; //点击链接转存保存到网盘请求码
    @Bind(R.id.tv_search)
    TextView tvSearch;
    @Bind(R.id.tv_time_sequence)
    TextView tvTimeSequence;
    @Bind(R.id.tv_heat_sequence)
    TextView tvHeatSequence;
    @Bind(R.id.ib_share)
    ImageButton ibShare;
    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout; //刷新框架
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer; //加载更多容器
    @Bind(R.id.list_view)
    ListView mListView; //列表
    private View view;
    /**
     * Always holds the next page to request: a refresh resets it to Const.pageNum, and it is
     * incremented only after a non-empty page arrives, so load-more asks for the page after the
     * last one received.
     */
    private int pageNum = Const.pageNum;  //位置页码，后台默认从1开始
    private int pageCount = Const.pageCount;  //每页的个数
    /**
     * Set to true at the start of each refresh and to false once the server reports no further
     * pages; read only by the refresh-complete handler for the load-more footer.
     */
    private boolean isMore = false; //是否有更多数据
    /**
     * Overwritten before a request is sent and restored from a saved copy if that request fails,
     * so while a request is running it already holds the order being requested.
     */
    private int mSortCode = 0; //分享文件排序编码 0:時間順序 1:熱度順序
    /**
     * This same list instance is handed to DiscoverAdapter, so rows change only by mutating it and
     * then calling notifyDataSetChanged; it is assigned once, in initData.
     */
    private List<ShareFile> mList; //分享文件列表
    private DiscoverAdapter mAdapter;

    public static DiscoverFragment newInstance() {
        DiscoverFragment discoverFragment = new DiscoverFragment();
        return discoverFragment;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // No parent is passed, so the layout's root layout parameters are not resolved against a
        // container.
        view = inflater.inflate(R.layout.frag_discover, null);
        // Must run before the lines below, which all use fields that bind fills.
        ButterKnife.bind(this, view);
        mPtrFrameLayout.setLoadingMinTime(500); //下拉刷新时停留最小时间
        mPtrFrameLayout.setLastUpdateTimeKey(TAG); //以TAG名为键存储最近刷新时间
        mPtrFrameLayout.autoRefresh(false); //释放后是否自动刷新
        mPtrFrameLayout.disableWhenHorizontalMove(true); //有水平移动时禁止向下拉刷新，默认false
        mPtrFrameLayout.setPtrHandler(new PtrHandler() { //刷新处理
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check is made on mListView rather than the content view passed in: a pull
                // starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With no network the header is closed at once, so the frame does not stay in the
                // refreshing state.
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // A pull always reloads from the first page in the order currently shown.
                    getShareAllFile(true, mSortCode);
                }
            }
        });
        loadMoreListViewContainer.useDefaultHeader();
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        // Called when the frame finishes a refresh; it is where the load-more footer learns
        // whether the list is empty and whether more pages remain.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) { //刷新完成处理
                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
            }
        });
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() { //加载更多事件处理
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // Not a refresh, so pageNum is kept and the next page in the current order is
                    // appended.
                    getShareAllFile(false, mSortCode);
                }
            }
        });
        tvSearch.setOnClickListener(this);
        ibShare.setOnClickListener(this);
        tvTimeSequence.setOnClickListener(this);
        tvHeatSequence.setOnClickListener(this);
    }

    /**
     * 控件点击事件分发
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The two sort buttons reload from the first page with a fixed order; switchToSequence
        // later swaps which of them is visible.
        switch (v.getId()) {
            case R.id.tv_search: //跳转至搜索页面
                readyGo(SearchDiscoverActivity.class);
                break;
            case R.id.ib_share: //分享到发现页
                Bundle bundle = new Bundle();
                bundle.putString("Title", getString(R.string.share_to_discover_title));
                bundle.putInt("FromType", MineCloudDiskActivity.SHARE_TO_DISCOVER); //说明是分享到分享页
                readyGoForResult(MineCloudDiskActivity.class, REQUEST_CODE_SHARE, bundle);
                break;
            case R.id.tv_time_sequence: //时间顺序
                getShareAllFile(true, 0);
                break;
            case R.id.tv_heat_sequence: //热度顺序
                getShareAllFile(true, 1);
                break;
            default:
                break;
        }
    }

    /**
     * 切换到相应的排序
     */
    private void switchToSequence() {
        // Called only after a successful response, when mSortCode holds the order just loaded.
        // With 0 (time order) only the heat button shows, and with 1 only the time button shows,
        // so the visible button always offers the other order.
        if (mSortCode == 0) { //切換到热度顺序
            tvTimeSequence.setVisibility(View.GONE);
            tvHeatSequence.setVisibility(View.VISIBLE);
        } else { //切换到时间顺序
            tvTimeSequence.setVisibility(View.VISIBLE);
            tvHeatSequence.setVisibility(View.GONE);
        }
    }

    /**
     * 点击转存按钮事件处理
     *
     * @param view
     */
    @Override
    public void onForwardToSave(View view) {
        // The tag holds the row position, used as an index into mList; discoverDetail and
        // addFriend read the row the same way.
        int position = (int) view.getTag();
        ShareFile shareFile = mList.get(position);
        Bundle bundle = new Bundle();
        // The receiving activity reads the ShareFile under this fragment's TAG key, and FromType
        // tells it this is a forward-to-save request.
        bundle.putParcelable(TAG, shareFile);
        bundle.putInt("FromType", MineCloudDiskActivity.FORWARD_TO_SAVE); //说明是发现页链接转存至我的网盘
        readyGoForResult(MineCloudDiskActivity.class, REQUEST_CODE_TRANS_SAVE, bundle);
    }

    /**
     * 点击链接跳转至详情页事件处理
     *
     * @param view
     */
    @Override
    public void discoverDetail(View view) {
        int position = (int) view.getTag();
        ShareFile shareFile = mList.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable(TAG, shareFile);
        readyGo(DiscoverDetailActivity.class, bundle);
    }

    /**
     * 添加好友事件处理
     *
     * @param view
     */
    @Override
    public void addFriend(View view) {
        int position = (int) view.getTag();
        ShareFile shareFile = mList.get(position);
        //添加好友
        requestFriend(shareFile);
    }

    /**
     * 接收其它Activity的结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        Intent对象
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed share to this page reloads the list; results for
        // REQUEST_CODE_TRANS_SAVE are not acted on here.
        if (REQUEST_CODE_SHARE == requestCode && Activity.RESULT_OK == resultCode) { //重新联网拉取数据
            // The reload resets the list to time order from the first page.
            getShareAllFile(true, 0);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // mList must exist before the first fetch, because the response handler and the
        // refresh-complete handler both read it.
        mList = new ArrayList<>();
        mAdapter = new DiscoverAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnClickForwardToSaveListener(this);
        //默认拉取时间排序的数据
        getShareAllFile(true, mSortCode);
    }

    /**
     * 查询所有即时分享的文件
     */
    public void getShareAllFile(final boolean isRefresh, final int sortCode) {
        /**
         * 1.判断网络是否可用
         */
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            // When offline nothing is changed: pageNum, mSortCode and isMore keep their values.
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // Copies are taken before anything is changed so a failure can roll back. For example,
            // a switch from time (0) to heat (1) whose request fails returns mSortCode to 0, and
            // because switchToSequence is not called the buttons stay as they were.
            final int tempSortCode = mSortCode;
            mSortCode = sortCode;
            final int tempPageNum = pageNum;
            // A refresh restarts at Const.pageNum and assumes there are more pages until the
            // response says otherwise; load-more keeps the current pageNum.
            if (isRefresh) {
                pageNum = Const.pageNum;
                isMore = true;
            }
            // The shared request parameters from CommonUtil are extended with the sort order and
            // the paging values.
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("sortCode", String.valueOf(sortCode));
            params.put("pageCount", String.valueOf(pageCount));
            params.put("pageNum", String.valueOf(pageNum));
            OkHttpUtils.post().url("https://dev.api-host.example/app/shareToAllFile").params(params).build().execute(new StringCallback() {
                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    // The progress dialog opens for each request and is dismissed in both onError
                    // and onResponse, before the view check.
                    showProgressDialog();
                }

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgressDialog();
                    if (getView() == null) return; // the view was destroyed and unbound
                    // Restoring the saved values means a retry asks for the same page and order as
                    // the request that failed.
                    pageNum = tempPageNum;
                    mSortCode = tempSortCode;
                    mPtrFrameLayout.refreshComplete();  //刷新完成，没有数据
                    ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                }

                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    if (getView() == null) return; // the view was destroyed and unbound
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("status");
                        // A status of 1 means success; any other status shows the server's message
                        // and restores the previous order and page.
                        if (Const.succeed_code == code) {
                            Gson gson = new Gson();
                            String data = jsonObject.optString("data");
                            // The data field is parsed into Discover with Gson; a missing or empty
                            // data field yields null and falls to the else branch, which clears
                            // isMore.
                            Discover discover = gson.fromJson(data, Discover.class);
                            if (discover != null) {
                                //先调整排序
                                switchToSequence();
                                //再记录服务器有效文件列表
                                List<ShareFile> shareFileInfos = discover.getShareFileInfos();
                                // An empty page changes nothing here: pageNum stays, mList is not
                                // cleared even on a refresh, and isMore keeps the value set before
                                // the request.
                                if (shareFileInfos != null && !shareFileInfos.isEmpty()) {
                                    /*****发生请求成功了，再将页码自动+1表明下一页******/
                                    pageNum++;
                                    if (isRefresh) {
                                        // Rows are cleared only after a non-empty page has
                                        // arrived, so a refresh that fails or returns nothing
                                        // keeps the rows already shown.
                                        mList.clear(); //清除原有内容
                                    }
                                    int maxPage = discover.getMaxPage();
                                    // pageNum has already been advanced here. With maxPage 3, page
                                    // 2 moves it to 3 and paging continues; page 3 moves it to 4
                                    // and isMore becomes false.
                                    if (maxPage < pageNum) {
                                        isMore = false; //没有更多 设置加载更多关闭 删除列表脚布局
                                    }
                                    mList.addAll(shareFileInfos); //添加至列表
                                    // The adapter holds mList itself, so this redraws the rows
                                    // that were just added.
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                isMore = false; //没有更多 设置加载更多关闭 删除列表脚布局
                            }
                        } else {
                            // Any status other than success restores the previous page and order,
                            // just as a network error does.
                            pageNum = tempPageNum;
                            mSortCode = tempSortCode;
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON also rolls back, and the generic error
                        // message is shown instead of the server's.
                        pageNum = tempPageNum;
                        mSortCode = tempSortCode;
                        ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                    } finally {
                        // Runs on every path after the view check, so the header closes and the
                        // refresh-complete handler updates the footer after success, an error
                        // status and a parse failure alike.
                        mPtrFrameLayout.refreshComplete();  //刷新完成
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields through DiscoverFragment$$ViewBinder.unbind.
        ButterKnife.unbind(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The host is cast to MainActivity, so this fragment expects that activity as its host. A
        // conflict flag takes priority: account_removed is written only when there is no conflict.
        if (((MainActivity) getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }

    /**
     * 发送添加好友的邀请
     */
    public void requestFriend(final ShareFile file) {
        /**
         * 1.判断网络是否可用
         */
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            // The share owner's id is sent as the person to invite.
            params.put("toUserId", file.getShareUserId());
            OkHttpUtils.post().url("https://dev.api-host.example/app/requestFriend").params(params).build().execute(new StringCallback() {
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
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            file.setShareUserFriendStatus(1); //变更为非好友，已发送加好友邀请
                            // The row for this file shows its friend status, so the list is
                            // redrawn after the status changes.
                            mAdapter.notifyDataSetChanged();
                            //与环信同步数据
                            addContact(file.getHuanXinUserName());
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
     * Sends the invitation to the EMClient contact manager on a new thread, with the localized
     * Add_a_friend text as the reason; any exception is caught inside that thread and not passed
     * back.
     */
    private void addContact(final String username) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String s = getResources().getString(R.string.Add_a_friend);
                    EMClient.getInstance().contactManager().addContact(username, s);
                } catch (final Exception e) {
                }
            }
        }).start();
    }
}
