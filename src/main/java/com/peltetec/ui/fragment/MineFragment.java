/*
 * Shows the signed-in user's account page: name, traffic used and total, expiry, a progress bar, a
 * profile picture and links to related screens. Data comes from the application-wide user object,
 * which refreshUI copies into the bound views. currentUserInfo replaces that object with server
 * data, and onHiddenChanged retries it until one fetch succeeds. Tapping the picture opens a
 * gallery/camera chooser. The crop results arrive in onActivityResult and go through cropHandler
 * to uploadHeadPortrait, which stores the returned URL and refreshes the views.
 */
package com.peltetec.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.MainActivity;
import com.peltetec.R;
import com.peltetec.SplashActivity;
import com.peltetec.bean.User;
import com.peltetec.photocropper.CropHandler;
import com.peltetec.photocropper.CropHelper;
import com.peltetec.photocropper.CropParams;
import com.peltetec.ui.activity.mine.AboutUsActivity;
import com.peltetec.ui.activity.mine.BuyTrafficActivity;
import com.peltetec.ui.activity.mine.ImproveUserInfoActivity;
import com.peltetec.ui.activity.mine.MineNoticeActivity;
import com.peltetec.ui.activity.mine.MineOrderActivity;
import com.peltetec.ui.activity.mine.MineTaskActivity;
import com.peltetec.ui.activity.mine.SettingActivity;
import com.peltetec.ui.base.BaseFragment;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.SharePreUtil;
import com.peltetec.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = MineFragment.class.getName();

    /**
     * Request codes for the settings and profile-completion screens; Java rejects duplicate case
     * labels, so they cannot collide with the CropHelper codes in onActivityResult's switch.
     */
    private static final int REQUEST_LOGOUT_CODE = 500;
    private static final int REQUEST_PERFECT_CODE = 501;
    private View view;
    /**
     * Set only after a successful user-info fetch; while false, each time the fragment is shown
     * again another fetch is started.
     */
    private boolean isGetCurrentUserSucceed = false;
    /**
     * Kept so onDestroyView can dismiss a chooser that is still open.
     */
    private MaterialDialog mPortraitDialog;

    /**
     * Created lazily on the first chooser selection and shared with cropHandler through
     * getCropParams.
     */
    CropParams mCropParams;

    @Bind(R.id.head_portrait)
    SimpleDraweeView headPortrait;
    @Bind(R.id.btn_perfect)
    TextView btnPerfect;
    @Bind(R.id.tv_account)
    TextView tvAccount;
    @Bind(R.id.tv_used_flow)
    TextView tvUsedFlow;
    @Bind(R.id.tv_total_flow)
    TextView tvTotalFlow;
    @Bind(R.id.tv_flow_end_time)
    TextView tvFlowEndTime;
    @Bind(R.id.progress)
    ProgressBar progress;
    @Bind(R.id.rl_task)
    RelativeLayout rlTask;
    @Bind(R.id.rl_notice)
    RelativeLayout rlNotice;
    @Bind(R.id.rl_buy_traffic)
    RelativeLayout rlBuyTraffic;
    @Bind(R.id.rl_order)
    RelativeLayout rlOrder;
    @Bind(R.id.rl_about_us)
    RelativeLayout rlAboutUs;
    @Bind(R.id.rl_setting)
    RelativeLayout rlSetting;

    /**
     * Of its callbacks, only onCompressed and handleIntent act; crop, cancel and failure outcomes
     * are ignored.
     */
    private CropHandler cropHandler = new CropHandler() {

        @Override
        public void onPhotoCropped(Uri uri) {

        }

        @Override
        public void onCompressed(Uri uri) {
            // The compressed image Uri is what gets uploaded, not the uncompressed cropped one.
            uploadHeadPortrait(uri);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFailed(String message) {

        }

        @Override
        public void handleIntent(Intent intent, int requestCode) {
            // Launching through the fragment makes the result return to this fragment's
            // onActivityResult, where the crop codes are routed back to this handler.
            startActivityForResult(intent, requestCode);
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }
    };

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    public MineFragment() {
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Inflates with no parent, so the layout root's own layout parameters are not applied
        // against a container.
        view = inflater.inflate(R.layout.frag_mine, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void setListener(View view, Bundle savedInstanceState) {
        // All eight clickable views share this fragment as listener; onClick tells them apart by
        // id.
        rlTask.setOnClickListener(this);
        rlNotice.setOnClickListener(this);
        rlBuyTraffic.setOnClickListener(this);
        rlOrder.setOnClickListener(this);
        rlAboutUs.setOnClickListener(this);
        rlSetting.setOnClickListener(this);
        btnPerfect.setOnClickListener(this);
        headPortrait.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_portrait:
                mPortraitDialog = new MaterialDialog.Builder(mContext)
                        .title(R.string.dl_title_upload_photo)
                        .items(R.array.upload_portrait)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // refreshUri runs on every selection, before either branch,
                                // whether or not the params were just created.
                                if (mCropParams == null) mCropParams = new CropParams(mContext);
                                mCropParams.refreshUri();
                                // Index 0 opens the gallery and 1 the camera, so the order of
                                // R.array.upload_portrait must match; any other index does
                                // nothing.
                                switch (which) {
                                    case 0:
                                        mCropParams.enable = true;
                                        mCropParams.compress = true;
                                        Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                                        startActivityForResult(intent, CropHelper.REQUEST_CROP);
                                        break;
                                    case 1:
                                        mCropParams.enable = true;
                                        mCropParams.compress = true;
                                        Intent intentCamera = CropHelper.buildCameraIntent(mCropParams);
                                        startActivityForResult(intentCamera, CropHelper.REQUEST_CAMERA);
                                        break;
                                }
                            }
                        })
                        .show();
                break;
            case R.id.rl_task://我的任务
                readyGo(MineTaskActivity.class);
                break;
            case R.id.btn_perfect://完善信息
                // Started for a result so a successful profile completion can redraw the page
                // through REQUEST_PERFECT_CODE.
                readyGoForResult(ImproveUserInfoActivity.class, REQUEST_PERFECT_CODE);
                break;
            case R.id.rl_notice://通知
                readyGo(MineNoticeActivity.class);
                break;
            case R.id.rl_buy_traffic://购买流量
                readyGo(BuyTrafficActivity.class);
                break;
            case R.id.rl_order://我的订单
                readyGo(MineOrderActivity.class);
                break;
            case R.id.rl_about_us://关于我们
                readyGo(AboutUsActivity.class);
                break;
            case R.id.rl_setting://设置
                // Started for a result; an OK result from settings is treated as a logout in
                // onActivityResult.
                readyGoForResult(SettingActivity.class, REQUEST_LOGOUT_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOGOUT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Finishes the host activity and starts SplashActivity; other result codes
                    // leave the page as it is.
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), SplashActivity.class));
                }
                break;
            case CropHelper.REQUEST_CROP:
            case CropHelper.REQUEST_CAMERA:
                // Both gallery and camera results go to CropHelper together with cropHandler,
                // whose callbacks start the upload.
                CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
                break;
            case REQUEST_PERFECT_CODE:
                if (resultCode == Activity.RESULT_OK) refreshUI();
                break;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A state saved while MainActivity reported a conflict skips both the redraw and the
        // server fetch.
        if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;

        refreshUI();

        currentUserInfo();
    }

    private void refreshUI() {
        if (getView() == null) return; // the view is gone: ButterKnife.unbind in onDestroyView nulled the fields
        // Status "1" hides the completion button; INVISIBLE keeps its space, so the layout does
        // not shift.
        if ("1".equals(CloudsMoveApplication.instance.user.getUserStatus()))
            btnPerfect.setVisibility(View.INVISIBLE);
        else
            btnPerfect.setVisibility(View.VISIBLE);
        tvAccount.setText(CloudsMoveApplication.instance.user.getUserName());
        if (TextUtils.isEmpty(CloudsMoveApplication.instance.user.getFlowEndTime()))
            tvFlowEndTime.setVisibility(View.INVISIBLE);
        else {
            tvFlowEndTime.setVisibility(View.VISIBLE);
            tvFlowEndTime.setText(String.format(getResources().getString(R.string.flow_end_time), CloudsMoveApplication.instance.user.getFlowEndTime()));
        }
        // The used-traffic string takes two format arguments, the used value and the percent
        // string; the total string takes one.
        tvUsedFlow.setText(String.format(getResources().getString(R.string.used_flow), CloudsMoveApplication.instance.user.getFlowValue(), CloudsMoveApplication.instance.user.getFlowPercent()));
        tvTotalFlow.setText(String.format(getResources().getString(R.string.total_flow), CloudsMoveApplication.instance.user.getTFlowValue()));

        NumberFormat nf = NumberFormat.getPercentInstance();

        // When the user has no picture URL, the view keeps whatever image it already showed.
        if(!TextUtils.isEmpty(CloudsMoveApplication.instance.user.getHeadingUrl()))
            headPortrait.setImageURI(Uri.parse(CloudsMoveApplication.instance.user.getHeadingUrl()));

        try {
            // A percent-format parse turns a string like "45%" into 0.45, and times 100 rounds to
            // 45. A string without the locale's percent suffix throws ParseException, which is
            // only printed, so the bar keeps its previous value.
            Number percent = nf.parse(CloudsMoveApplication.instance.user.getFlowPercent());
            progress.setProgress((int) Math.round(percent.doubleValue() * 100));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a reveal retries, and only until one fetch has succeeded; hiding the fragment does
        // nothing.
        if(!hidden && !isGetCurrentUserSucceed)
            currentUserInfo();
    }

    private void currentUserInfo() {
        // With no connection nothing is sent, and the success flag stays false, so the next reveal
        // tries again.
        if (EaseCommonUtils.isNetWorkConnected(mContext)) {
            HashMap<String, String> params = CommonUtil.getInstance().getParams();

            OkHttpUtils.post().url("https://dev.sample-host.example/app/currentUserInfo").params(params).build().execute(new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                }

                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("status");
                        // A non-success status is also ignored, as is a JSONException, so only a
                        // success reply changes state.
                        if (Const.succeed_code == code) {
                            String data = jsonObject.optString("data");
                            Gson gson = new Gson();
                            User user = gson.fromJson(data, User.class);
                            // The server user replaces the application-wide one, marks the app
                            // logged in and copies signLogin. The user is stored as JSON under
                            // Const.CURRENT_USER before the flag is set and the views are redrawn.
                            CloudsMoveApplication.instance.user = user;
                            CloudsMoveApplication.instance.isLogin = true;
                            CloudsMoveApplication.instance.signLogin = user.getSignLogin();
                            SharePreUtil.getInstance().putString(Const.CURRENT_USER, new Gson().toJson(user));
                            isGetCurrentUserSucceed = true;
                            refreshUI();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls every bound field, which is why refreshUI checks getView() before
        // touching them.
        ButterKnife.unbind(this);
        CropHelper.clearCacheDir();
        // The chooser is dismissed and dropped so it does not outlive the view it was opened from.
        if(mPortraitDialog != null){
            if(mPortraitDialog.isShowing())
                mPortraitDialog.dismiss();
            mPortraitDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Casts the host to MainActivity, so this fragment must be hosted there. A conflict takes
        // precedence, and account removal is recorded only when there is no conflict.
        if(((MainActivity)getActivity()).isConflict) {
            outState.putBoolean("isConflict", true);
        } else if(((MainActivity)getActivity()).getCurrentAccountRemoved()) {
            outState.putBoolean("account_removed", true);
        }
    }

    private void uploadHeadPortrait(Uri uri){
        if (EaseCommonUtils.isNetWorkConnected(mContext)) {
            // The Uri's path must name a local file; anything else shows a not-found toast and
            // nothing is uploaded.
            File file = new File(uri.getPath());
            if (!file.exists()) {
                Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, String> params = CommonUtil.getInstance().getParams();

                // The multipart part is named headFile, and its file name is the current
                // millisecond timestamp plus ".jpg".
                OkHttpUtils.post().addFile("headFile", System.currentTimeMillis() + ".jpg", file)
                        .url("https://dev.sample-host.example/app/uploadHeadImage").params(params).build().execute(new StringCallback() {

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The progress dialog shown here is dismissed first in both onError and
                        // onResponse, so a JSON parse failure cannot leave it open.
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
                                String data = jsonObject.optString("data");
                                // On success, data holds the new picture URL. It is stored on the
                                // user, saved to preferences and passed to DemoHelper's profile
                                // manager before refreshUI loads it into the view. The crop cache
                                // is cleared only after all of that; other statuses show the
                                // server's message.
                                CloudsMoveApplication.instance.user.setHeadingUrl(data);
                                SharePreUtil.getInstance().putString(Const.CURRENT_USER, new Gson().toJson(CloudsMoveApplication.instance.user));
                                //更新环信头像信息
                                DemoHelper.getInstance().getUserProfileManager().setCurrentUserAvatar(data);

                                refreshUI();
                                CropHelper.clearCacheDir();
                            } else
                                ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
