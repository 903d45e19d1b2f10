/*
 * Searches shared files by name and shows the results in a paged list. Typing a term and pressing
 * the keyboard's search action hides the keyboard and posts a first-page request. Reaching the end
 * of the list posts the next page, and any edit to the text clears the shown results. The paging
 * state in pageNum, isMore and mSortCode is shared by the request callbacks, the text watcher and
 * the load-more footer, which reads it when the pull-to-refresh frame reports completion. Row
 * buttons in the adapter call back here by list position to open a file's detail, save it to the
 * cloud disk, or send a friend request that also adds an IM contact.
 */
package com.peltetec.ui.activity.discover;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.Discover;
import com.peltetec.bean.ShareFile;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.activity.cloud.MineCloudDiskActivity;
import com.peltetec.ui.adapter.DiscoverAdapter;
import com.peltetec.ui.base.BaseSwipeBackActivity;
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
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDiscoverActivity extends BaseSwipeBackActivity implements View.OnClickListener, DiscoverAdapter.OnClickForwardToSaveListener {
    public static final String TAG = SearchDiscoverActivity.class.getName();
    @Bind(R.id.btn_cancel)
    Button btnCancel;
    @Bind(R.id.editText)
    EditText editText;
    @Bind(R.id.load_more_list_view_ptr_frame)
    PtrClassicFrameLayout mPtrFrameLayout;
    @Bind(R.id.load_more_list_view_container)
    LoadMoreListViewContainer loadMoreListViewContainer;
    @Bind(R.id.list_view)
    ListView mListView;

    /**
     * The page number the next request will ask for. It starts at Const.pageNum, goes up by one
     * after each page that returns items, and is rolled back if the request fails.
     */
    private int pageNum = Const.pageNum;
    /**
     * Page size sent as pageCount with every request; nothing here changes it.
     */
    private int pageCount = Const.pageCount;
    /**
     * Whether the server may still have pages to load. It is cleared when a page comes back empty
     * or when the page counter passes the server's maxPage, and it is passed to the load-more
     * footer.
     */
    private boolean isMore = false;
    private List<ShareFile> mList;
    private DiscoverAdapter mAdapter;
    /**
     * Sort code of the latest request, kept so that a failed request can restore the previous one.
     */
    private int mSortCode = 0;

    private InputMethodManager inputMethodManager;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_discover);
        ButterKnife.bind(this);
        editText.setHint(R.string.search_discover_hint);

        // The refresh header stays visible for at least 500 ms even when the refresh ends sooner.
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setLastUpdateTimeKey(TAG);
        mPtrFrameLayout.autoRefresh(false);
        mPtrFrameLayout.disableWhenHorizontalMove(true);

        // checkCanDoRefresh returns false, so a pull gesture never starts a refresh.
        // onRefreshBegin therefore only runs for refreshes started in code. When offline, it ends
        // the refresh at once with a toast instead of leaving the header spinning.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                }
            }
        });
        loadMoreListViewContainer.useDefaultHeader();

        inputMethodManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void setListener() {
        btnCancel.setOnClickListener(this);
        // After the frame completes a refresh, this tells the load-more footer whether the list is
        // empty and whether more pages exist. getShareAllFile and the text watcher call
        // refreshComplete to trigger exactly this update.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
                                            @Override
                                            public void onUIRefreshComplete(PtrFrameLayout frame) {
                                                loadMoreListViewContainer.loadMoreFinish(mList.isEmpty(), isMore);
                                            }
                                        }
        );
        // Called when the list reaches its end. Offline, it only ends the refresh. Otherwise it
        // asks for the next page with isRefresh false, using the current trimmed text and sort
        // code 1, so pageNum is not reset and the results are appended.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
                    Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
                    mPtrFrameLayout.refreshComplete();
                } else {
                    getShareAllFile(false, 1, editText.getText().toString().trim());
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the search text drops the shown results and resets paging to the
                // first page, so results for an old term are not mixed with the next search.
                // Nothing happens when the list is already empty.
                if (!mList.isEmpty()) {
                    pageNum = Const.pageNum;
                    isMore = true;
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    mPtrFrameLayout.refreshComplete();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    // Only the keyboard's search action with non-blank trimmed text starts a new
                    // search. Returning false leaves the event unconsumed, so default handling
                    // still runs.
                    case EditorInfo.IME_ACTION_SEARCH:
                        String key = textView.getText().toString().trim();
                        if (!TextUtils.isEmpty(key)) {
                            hideSoftKeyboard();
                            getShareAllFile(true, 1, key);
                        }
                        break;
                }
                return false;
            }
        });
        // Touching the list hides the keyboard. Returning false lets the list still scroll and
        // receive taps.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
    }

    protected void hideSoftKeyboard() {
        // The call is skipped when the window's soft input mode is set to hidden. A focused view
        // is needed because its window token identifies which keyboard to close. HIDE_NOT_ALWAYS
        // leaves open a keyboard the user opened explicitly.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onForwardToSave(View view) {
        // The adapter is expected to store the row position in the view's tag. The cast unboxes an
        // Integer, so a missing or non-integer tag throws, and the position must still be valid in
        // mList.
        int position = (int) view.getTag();
        ShareFile shareFile = mList.get(position);
        Bundle bundle = new Bundle();
        // The file goes under DiscoverFragment.TAG, and FromType carries FORWARD_TO_SAVE for
        // MineCloudDiskActivity to read.
        bundle.putParcelable(DiscoverFragment.TAG, shareFile);
        bundle.putInt("FromType", MineCloudDiskActivity.FORWARD_TO_SAVE);
        readyGo(MineCloudDiskActivity.class, bundle);
    }

    @Override
    public void discoverDetail(View view) {
        int position = (int) view.getTag();
        ShareFile shareFile = mList.get(position);
        Bundle bundle = new Bundle();
        // Uses the same key as onForwardToSave, so the detail screen reads the file under
        // DiscoverFragment.TAG.
        bundle.putParcelable(DiscoverFragment.TAG, shareFile);
        readyGo(DiscoverDetailActivity.class, bundle);
    }

    @Override
    public void addFriend(View view) {
        int position = (int) view.getTag();
        ShareFile shareFile = mList.get(position);
        // The ShareFile passed on is the same object held in mList, so requestFriend can update
        // its friend status in place.
        requestFriend(shareFile);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void initData() {
        // The adapter wraps this same list instance, so later clear and addAll calls on mList
        // change what it shows after notifyDataSetChanged. The listeners set in setListener read
        // mList and rely on it already existing.
        mList = new ArrayList<>();
        mAdapter = new DiscoverAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnClickForwardToSaveListener(this);
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {
    }

    @Override
    protected void onNetworkDisConnected() {
    }

    @Override
    protected View getLoadingTargetView() {
        return null;
    }

    /**
     * 分享的所有文件
     *
     * @param isRefresh 是否刷新
     */
    public void getShareAllFile(final boolean isRefresh, int sortCode, String key) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            // The previous sort code and page number are saved before anything changes, so onError
            // can restore them and a failed request leaves paging as it was.
            final int tempSortCode = mSortCode;
            mSortCode = sortCode;
            final int tempPageNum = pageNum;
            // A refresh resets paging before the parameters are built. The request then asks for
            // the first page, and the results replace the list instead of being appended.
            if (isRefresh) {
                pageNum = Const.pageNum;
                isMore = true;
            }
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("sortCode", String.valueOf(sortCode));
            params.put("pageCount", String.valueOf(pageCount));
            // For a load-more call, this is the page after the last one received, because pageNum
            // was advanced when that page arrived.
            params.put("pageNum", String.valueOf(pageNum));
            params.put("fileName", key);

            OkHttpUtils.post().url("https://dev.server.example/app/shareToAllFile").params(params).build().execute(new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    showProgressDialog();
                }

                @Override
                public void onError(Call call, Exception e) {
                    dismissProgressDialog();
                    pageNum = tempPageNum;
                    mSortCode = tempSortCode;
                    mPtrFrameLayout.refreshComplete();
                    ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                }

                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("status");
                        // Only a status equal to Const.succeed_code counts as success. optInt
                        // yields 0 when the status field is missing.
                        if (Const.succeed_code == code) {
                            Gson gson = new Gson();
                            String data = jsonObject.optString("data");
                            Discover discover = gson.fromJson(data, Discover.class);
                            if (discover != null) {
                                // On refresh, the old results are cleared only once a parsed reply
                                // with data arrives, so a failed refresh keeps the current list.
                                if (isRefresh) {
                                    mList.clear();
                                }
                                List<ShareFile> shareFileInfos = discover.getShareFileInfos();
                                if (shareFileInfos == null || shareFileInfos.isEmpty()) {
                                    isMore = false;
                                    if (isRefresh) {
                                        ToastUtils.showCenterToast(mContext, "抱歉，未找到!");
                                    }
                                } else {
                                    // pageNum now names the next page. For example, after page 3
                                    // of a result with maxPage 3 it becomes 4; since 3 < 4, isMore
                                    // turns false and the footer stops loading.
                                    pageNum++;
                                    if (discover.getMaxPage() < pageNum) {
                                        isMore = false;
                                    }
                                    mList.addAll(shareFileInfos);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                isMore = false;
                                if (isRefresh) {
                                    ToastUtils.showCenterToast(mContext, "抱歉，未找到!");
                                }
                            }
                        } else {
                            // A non-success status restores the previous sort code and shows the
                            // server's message.
                            mSortCode = tempSortCode;
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                    } finally {
                        // Runs for every reply, including one that fails to parse. The
                        // pull-to-refresh header closes, and the completion handler passes the
                        // updated isMore and emptiness to the load-more footer.
                        mPtrFrameLayout.refreshComplete();
                    }
                }
            });
        }
    }

    /**
     * 请求添加好友
     *
     * @param shareFile fileInfo
     */
    public void requestFriend(final ShareFile shareFile) {
        if (!EaseCommonUtils.isNetWorkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            // The request is addressed to the user who shared the file.
            params.put("toUserId", shareFile.getShareUserId());

            OkHttpUtils.post().url("https://dev.server.example/app/requestFriend").params(params).build().execute(new StringCallback() {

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
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            // On success, the row object's friend status is set to 1 and the
                            // adapter redraws without reloading. The IM contact request then
                            // follows, using the file owner's IM user name.
                            shareFile.setShareUserFriendStatus(1);
                            mAdapter.notifyDataSetChanged();
                            addContact(shareFile.getHuanXinUserName());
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
     * 添加contact
     */
    private void addContact(final String username) {
        // The IM contact request runs on a new background thread rather than the main thread, with
        // the Add_a_friend string as its reason text.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String s = getResources().getString(R.string.Add_a_friend);
                    EMClient.getInstance().contactManager().addContact(username, s);
                } catch (Exception e) {
                }
            }
        }).start();

    }
}
