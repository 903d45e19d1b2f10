/*
 * Shows the user's authorized cloud disks in a list with a header row. What a tapped disk does
 * depends on the FromType extra: it can become a start or target choice, a share or forward
 * target, or an entry added to the app-wide chat disk list. initViews reads the extras and builds
 * the title, initData creates the adapter and fetches the list from the server, and distinct
 * filters the fetched list so the disk already chosen on the other side, or disks already added
 * for chat, do not appear again. Only the default mode offers swipe deletion, which revokes the
 * grant on the server and clears matching saved start, target and chat entries. Results from the
 * add, share and forward screens either reload the list or finish this screen with RESULT_OK.
 */
package com.peltetec.ui.activity.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.R;
import com.peltetec.bean.AuthCloudDisk;
import com.peltetec.bean.ShareFile;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.adapter.MineCloudDiskAdapter;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.fragment.DiscoverFragment;
import com.peltetec.ui.fragment.StartDiskFragment;
import com.peltetec.ui.fragment.TargetDiskFragment;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.SharePreUtil;
import com.peltetec.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MineCloudDiskActivity extends BaseSwipeBackActivity {

    /**
     * Extra keys carrying the disk already chosen on the other side, which distinct hides from the
     * list.
     */
    public static final String TARGET_DISK_DISTINCT = "target_disk_distinct";
    public static final String START_DISK_DISTINCT = "start_disk_distinct";
    /**
     * FromType modes that decide what a tap on a disk does; SHARE_TO_DISCOVER, FORWARD_TO_SAVE and
     * ADD_CLOUD_DISK are also the request codes checked in onActivityResult.
     */
    public final static int DEFAULT_DISK = 0;
    public final static int START_DISK = 1;
    public final static int TARGET_DISK = 2;
    public static final int SHARE_TO_DISCOVER = 3;
    public static final int FORWARD_TO_SAVE = 4;
    public static final int ADD_CLOUD_DISK = 5;
    public static final int ADD_AUTH_DISK_FOR_CHAT = 6;
    /**
     * Backing list shared with the adapter; each fetch edits it in place, so the adapter keeps the
     * same reference.
     */
    private List<AuthCloudDisk> mList;
    private MineCloudDiskAdapter mAdapter;
    @Bind(R.id.list_view)
    SwipeMenuListView mListView;
    /**
     * Mode read from the extras, DEFAULT_DISK when none is given; only that mode gets the delete
     * swipe menu.
     */
    private int fromType = DEFAULT_DISK;
    /**
     * Result intent created on the first swipe delete and then reused, so start and target
     * deletion flags can build up in one result.
     */
    private Intent intentDelete;
    /**
     * The disk chosen on the other side: the target is read only in START_DISK or DEFAULT_DISK
     * mode, the start only in TARGET_DISK or DEFAULT_DISK mode; both are used to hide that disk
     * and to spot its deletion.
     */
    private AuthCloudDisk mTargetDisk;
    private AuthCloudDisk mStartDisk;
    private Intent intent;
    /**
     * File being shared or forwarded, given either as a parcelable extra or as JSON in the
     * ChatShareFile extra.
     */
    private ShareFile shareFileInfoBean;
    private String title;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The extras are read before the layout is inflated, because the title built here is
        // applied after binding.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            shareFileInfoBean = extras.getParcelable(DiscoverFragment.TAG);
            fromType = extras.getInt("FromType", DEFAULT_DISK);
            title = extras.getString("Title");
            // Each side's disk is read only for the matching modes, so in the share, forward and
            // chat modes both stay null.
            if (fromType == START_DISK || fromType == DEFAULT_DISK) {
                mTargetDisk = extras.getParcelable(TARGET_DISK_DISTINCT);
            }
            if (fromType == TARGET_DISK || fromType == DEFAULT_DISK) {
                mStartDisk = extras.getParcelable(START_DISK_DISTINCT);
            }
        }
        // Fallback for launches from chat, where the file arrives as a JSON string. Gson returns
        // null for a null string, so the bean stays null when the extra is absent. FromType is
        // read again from the intent here, even when the extras were null.
        if (shareFileInfoBean == null) {
            String chatShareFile = getIntent().getStringExtra("ChatShareFile");
            Gson gson = new Gson();
            shareFileInfoBean = gson.fromJson(chatShareFile, ShareFile.class);
            fromType = getIntent().getIntExtra("FromType", DEFAULT_DISK);
        }

        // When there is a file, the formatted save title with its file name replaces any Title
        // extra.
        if (shareFileInfoBean != null) {
            title = String.format(getString(R.string.trans_save_title), shareFileInfoBean.getFileName());
        }

        // The layout must be set and bound before mListView and the title bar are used below.
        setContentView(R.layout.activity_mine_cloud_disk);
        ButterKnife.bind(this);


        initTitleBar();
        // Default title; it is replaced when title is non-empty.
        setTitleBarTitle(getString(R.string.mine_cloud_disk));

        if (!TextUtils.isEmpty(title)) {
            setTitleBarTitle(title);
        }
        ibRight.setVisibility(View.VISIBLE);
        ibRight.setImageResource(R.drawable.icon_addcloud);

        // The header takes list position 0, so item positions in the click listener are offset by
        // one.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.activity_mine_cloud_disk_header, null);
        mListView.addHeaderView(headerView);
    }

    @Override
    protected void setListener() {
        ibRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-disk screen; RESULT_OK from it reloads the list in
                // onActivityResult.
                readyGoForResult(AddCloudDiskActivity.class, ADD_CLOUD_DISK);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1) {
                    return;
                }
                // Example: a tap at position 3 selects mList element 2.
                AuthCloudDisk item = mList.get(position - 1);
                // START_DISK and TARGET_DISK return the disk to the caller under the matching
                // fragment's TAG. The share and forward modes open another screen and wait for its
                // result. Chat mode appends the disk to the app-wide chat list and saves that list
                // as JSON in preferences before finishing. DEFAULT_DISK and other values do
                // nothing on a tap.
                switch (fromType) {
                    case START_DISK:
                        intent = new Intent();
                        intent.putExtra(StartDiskFragment.TAG, item);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case TARGET_DISK:
                        intent = new Intent();
                        intent.putExtra(TargetDiskFragment.TAG, item);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SHARE_TO_DISCOVER:
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(ShareToDiscoverActivity.TAG, item);
                        readyGoForResult(ShareToDiscoverActivity.class, SHARE_TO_DISCOVER, bundle);
                        break;
                    case FORWARD_TO_SAVE:
                        Bundle forwardBundle = new Bundle();
                        forwardBundle.putParcelable(ForwardToSaveActivity.TAG, item);
                        forwardBundle.putParcelable(DiscoverFragment.TAG, shareFileInfoBean);
                        readyGoForResult(ForwardToSaveActivity.class, FORWARD_TO_SAVE, forwardBundle);
                        break;
                    case ADD_AUTH_DISK_FOR_CHAT:
                        CloudsMoveApplication.instance.chatAuthCloudDisks.add(item);
                        SharePreUtil.getInstance().putString(Const.CHAT_AUTH_CLOUD_DISKS, new Gson().toJson(CloudsMoveApplication.instance.chatAuthCloudDisks));
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Success from the share or forward screen passes RESULT_OK on to this screen's caller and
        // closes it, and a newly added disk triggers a fresh fetch. Other request codes and non-OK
        // results are ignored.
        if (requestCode == SHARE_TO_DISCOVER) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == ADD_CLOUD_DISK) {
            if (resultCode == RESULT_OK) {
                getMineCloudDiskList();
            }
        } else if (requestCode == FORWARD_TO_SAVE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void initData() {
        // The adapter holds this same list instance, so later in-place edits need only
        // notifyDataSetChanged.
        mList = new ArrayList<>();
        mAdapter = new MineCloudDiskAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        // Swipe deletion is installed only in the default mode, before the first fetch.
        if (fromType == DEFAULT_DISK) {
            createMenuCreator();
        }
        getMineCloudDiskList();
    }

    /**
     * Fetches the user's disks using the common request params. Without a network connection it
     * shows a toast, sends nothing and leaves the list unchanged.
     */
    private void getMineCloudDiskList() {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = CommonUtil.getInstance().getParams();


        OkHttpUtils.post()
                .url("https://dev.cloudapp.example/app/myCloud")
                .params(params)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The progress dialog is shown before the request and dismissed in both
                        // onError and onResponse.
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
                            // Only the success status touches the list; any other status shows the
                            // server's message field.
                            if (Const.succeed_code == code) {
                                Gson gson = new Gson();
                                String data = jsonObject.optString("data");
                                List<AuthCloudDisk> authCloudDisks = gson.fromJson(data, new TypeToken<List<AuthCloudDisk>>() {
                                }.getType());
                                // A non-empty result replaces mList and is then filtered by
                                // distinct. A null or empty result leaves mList as it was but
                                // clears the app-wide chat disk list and saves the empty list.
                                if (authCloudDisks != null && !authCloudDisks.isEmpty()) {
                                    mList.clear();
                                    mList.addAll(authCloudDisks);
                                    distinct();
                                } else {
                                    CloudsMoveApplication.instance.chatAuthCloudDisks.clear();
                                    SharePreUtil.getInstance().putString(Const.CHAT_AUTH_CLOUD_DISKS, new Gson().toJson(CloudsMoveApplication.instance.chatAuthCloudDisks));
                                }
                                // Runs in both branches, so the list redraws after the filtering.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                        }
                    }
                });

    }

    /**
     * Filters mList by mode: chat mode removes every disk already in the chat list, START_DISK
     * removes the chosen target and TARGET_DISK removes the chosen start, all matched by
     * AuthCloudDisk equality. Other modes leave the list unchanged. Example: with fetched disks A,
     * B, C and mTargetDisk equal to B in START_DISK mode, the list becomes A, C.
     */
    private void distinct() {
        if (fromType == ADD_AUTH_DISK_FOR_CHAT) {
            if (CloudsMoveApplication.instance.chatAuthCloudDisks != null && !CloudsMoveApplication.instance.chatAuthCloudDisks.isEmpty()) {
                mList.removeAll(CloudsMoveApplication.instance.chatAuthCloudDisks);
            }
        } else {
            if (fromType == START_DISK && mTargetDisk != null) {
                mList.remove(mTargetDisk);
            } else if (fromType == TARGET_DISK && mStartDisk != null) {
                mList.remove(mStartDisk);
            }
        }
    }

    /**
     * Gives each row one red delete button 90 dp wide and sends a click on it to deleteCloudDisk.
     */
    private void createMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        mListView.setMenuCreator(creator);

// listen for menu item clicks
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only button the creator adds, the delete button.
                switch (index) {
                    case 0:
                        final AuthCloudDisk item = mList.get(position);
                        // intentDelete is created here, before the request, because the success
                        // callback writes into it.
                        if (intentDelete == null) {
                            intentDelete = new Intent();
                        }
                        deleteCloudDisk(item);

                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    /**
     * Revokes the grant for the disk's cloudTokenId on the server. Without a network connection it
     * only shows a toast, and all local cleanup waits for a success status.
     */
    private void deleteCloudDisk(final AuthCloudDisk item) {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("cloudTokenId", item.getCloudTokenId());


        OkHttpUtils.post()
                .url("https://dev.cloudapp.example/app/cancelGrant")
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

                                // The row is removed locally, then the same disk is dropped from
                                // the chat list and that list is saved again.
                                mList.remove(item);
                                mAdapter.notifyDataSetChanged();

                                if (CloudsMoveApplication.instance.chatAuthCloudDisks != null && !CloudsMoveApplication.instance.chatAuthCloudDisks.isEmpty()) {
                                    CloudsMoveApplication.instance.chatAuthCloudDisks.remove(item);
                                    SharePreUtil.getInstance().putString(Const.CHAT_AUTH_CLOUD_DISKS, new Gson().toJson(CloudsMoveApplication.instance.chatAuthCloudDisks));

                                }

                                // If the deleted disk was the caller's start or target choice, its
                                // saved preference is cleared and a true flag is put under the
                                // matching fragment TAG. Both flags are set when the same disk was
                                // both. The screen stays open, so the result reaches the caller
                                // only when it later finishes.
                                if (mStartDisk != null && mStartDisk.equals(item)) {
                                    SharePreUtil.getInstance().putString(Const.START_DISK, null);
                                    intentDelete.putExtra(StartDiskFragment.TAG, true);
                                    setResult(RESULT_OK, intentDelete);
                                }
                                if (mTargetDisk != null && mTargetDisk.equals(item)) {
                                    SharePreUtil.getInstance().putString(Const.TARGET_DISK, null);
                                    intentDelete.putExtra(TargetDiskFragment.TAG, true);
                                    setResult(RESULT_OK, intentDelete);
                                }
                            } else {
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
                        }
                    }
                });
    }


    /**
     * Converts dp to pixels for the current screen density and truncates; for example, 90 dp at
     * density 2.0 gives 180.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected View getLoadingTargetView() {
        // Gives the base class no view for its loading target.
        return null;
    }

    /**
     * Network changes are ignored here; the list is fetched only in initData and after a disk is
     * added.
     */
    @Override
    protected void onNetworkConnected(NetUtils.NetType type) {

    }

    @Override
    protected void onNetworkDisConnected() {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        // Turns on a custom activity transition, whose mode is set below.
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.RIGHT;
    }

}
