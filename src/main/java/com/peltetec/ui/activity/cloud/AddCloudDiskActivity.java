/*
 * Lists the cloud disk types the server offers and starts adding the one the user taps. initData
 * creates the list and adapter, then posts to cloudTypeList. The soft and hard arrays in the reply
 * are appended to the shared mList, soft first, each tagged with a header string loaded in
 * initViews. Tapping a type-0 entry posts to grant and opens the returned URL in BaseWebActivity;
 * any other type is handed to AddHardActivity as a parcelable. Both requests show the progress
 * dialog before sending and dismiss it in both onResponse and onError.
 */
package com.peltetec.ui.activity.cloud;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.R;
import com.peltetec.bean.CloudDisk;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.adapter.AddCloudDiskAdapter;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.ui.base.BaseWebActivity;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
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

public class AddCloudDiskActivity extends BaseSwipeBackActivity {

    @Bind(R.id.list_view)
    ListView mListView;
    private AddCloudDiskAdapter mAdapter;
    private List<CloudDisk> mList;

    /**
     * Header labels read once in initViews and stamped on each soft or hard entry as it arrives.
     */
    private String mAuthorizedDisk;
    private String mAuthorizedHard;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_cloud_disk);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.add_cloud_disk));
        mAuthorizedDisk = getString(R.string.authorized_disk);
        mAuthorizedHard = getString(R.string.authorized_hard);
    }

    @Override
    protected void setListener() {
        // The position indexes mList directly, because the adapter was built over this same list
        // instance and every entry is added to it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                CloudDisk item = mList.get(position);
                // Type 0 is authorized through a web page; every other type value goes to the
                // hard-disk form.
                if(item.getCloudType() == 0){   //软盘
                    getAuthorizeURL(item);
                }else{  //硬盘
                    Bundle bundle =  new Bundle();
                    // Stored under AddHardActivity.TAG, the key that AddHardActivity reads back in
                    // its initViews.
                    bundle.putParcelable(AddHardActivity.TAG, item);
                    readyGo(AddHardActivity.class, bundle);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The list must exist before the request is sent, because the response handler appends to
        // it and notifies the adapter bound here.
        mList = new ArrayList<CloudDisk>();
        mAdapter = new AddCloudDiskAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);
        getCloudTypeList();
    }

    /**
     * Shows a toast when offline and sends nothing. Otherwise it posts the common parameters from
     * CommonUtil and fills the list from the reply. Nothing is cleared first, so a second call
     * would append the entries again.
     */
    private void getCloudTypeList(){
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            OkHttpUtils
                    .post()
                    .url("https://dev.server.example/app/cloudTypeList")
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
                                // optInt gives 0 when status is missing or not a number, so such a
                                // reply fails the succeed_code check unless succeed_code is itself
                                // 0.
                                int code = jsonObject.optInt("status");
                                if (Const.succeed_code == code) {
                                    Gson gson = new Gson();
                                    JSONObject dataObject = jsonObject.optJSONObject("data");
                                    String cloudSoft = dataObject.optString("cloudSoft");
                                    String cloudHard = dataObject.optString("cloudHard");
                                    List<CloudDisk> soft  = gson.fromJson(cloudSoft, new TypeToken<List<CloudDisk>>() {
                                    }.getType());
                                    List<CloudDisk> hard = gson.fromJson(cloudHard, new TypeToken<List<CloudDisk>>() {
                                    }.getType());
                                    // Either list may come back null or empty and is then skipped.
                                    // Each non-empty list gets its header before being appended,
                                    // soft ahead of hard, so 2 soft and 3 hard types yield 5 rows
                                    // in that order.
                                    if(soft != null && !soft.isEmpty()){
                                        for(CloudDisk disk : soft){
                                            disk.setHeader(mAuthorizedDisk);
                                        }
                                        mList.addAll(soft);
                                    }
                                    if(hard != null && !hard.isEmpty()){
                                        for(CloudDisk disk : hard){
                                            disk.setHeader(mAuthorizedHard);
                                        }
                                        mList.addAll(hard);
                                    }
                                    // A single notify after both appends refreshes the list once.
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
    }

    /**
     * Sends the tapped entry's cloudCode with the common parameters. item is final so the callback
     * can read its name when opening the page.
     */
    private void getAuthorizeURL(final CloudDisk item){
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("cloudCode", item.getCloudCode());
            OkHttpUtils
                    .post()
                    .url("https://dev.server.example/app/grant")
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
                                    // The result is set to OK as soon as the server accepts the
                                    // grant request, before the page is shown.
                                    setResult(RESULT_OK);
                                    // The data field is taken as the page URL and passed on with
                                    // the disk name as title and the bottom bar turned off.
                                    String url = jsonObject.optString("data");
                                    Bundle bundle =  new Bundle();
                                    bundle.putString("BUNDLE_KEY_TITLE", item.getCloudName());
                                    bundle.putBoolean("BUNDLE_KEY_SHOW_BOTTOM_BAR", false);
                                    bundle.putString("BUNDLE_KEY_URL", url);
                                    readyGo(BaseWebActivity.class, bundle);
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
        return true;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.RIGHT;
    }
}
