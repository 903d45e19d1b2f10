/*
 * A form where the user enters a login name, password, phone and nickname and submits them to a
 * server endpoint. One TextWatcher keeps the complete button enabled only while all four trimmed
 * fields are non-empty, and a layout listener hides the header image while the root view is more
 * than 300 pixels shorter than the window. complete() checks connectivity, validates the fields
 * with regular expressions and posts them with CommonUtil's parameters. On success it updates the
 * global user, saves it as JSON in shared preferences, updates the chat nickname locally and in
 * the SDK, and finishes with RESULT_OK.
 */
package com.peltetec.ui.activity.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.utils.CommonUtil;
import com.peltetec.utils.Const;
import com.peltetec.utils.SharePreUtil;
import com.peltetec.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ImproveUserInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    @Bind(R.id.root_view)
    LinearLayout rootView;
    @Bind(R.id.iv_login_signup)
    ImageView ivLoginSignup;
    @Bind(R.id.et_user_name)
    EditText etUserName;
    @Bind(R.id.et_password)
    EditText etPassword;
    @Bind(R.id.et_phone_number)
    EditText etPhoneNumber;
    @Bind(R.id.et_nick_name)
    EditText etNickName;
    @Bind(R.id.btn_complete)
    Button btnComplete;
    /**
     * Set from the trimmed inputs in complete(); the response callback reads them later, so they
     * hold the values that were submitted.
     */
    private String currentUsername;
    private String currentPassword;
    private String currentPhone;
    private String currentNickName;

    /**
     * The same watcher is attached to all four inputs, so any edit rechecks every field, not only
     * the one that changed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Because of trim(), input made only of spaces counts as empty; for example a username
            // of three spaces keeps the button disabled.
            if (TextUtils.isEmpty(etUserName.getText().toString().trim())
                    || TextUtils.isEmpty(etPassword.getText().toString().trim())
                    || TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())
                    || TextUtils.isEmpty(etNickName.getText().toString().trim())) {
                btnComplete.setEnabled(false);
            } else {
                btnComplete.setEnabled(true);
            }
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_improve_user_info);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.improve_user_info));
    }

    @Override
    protected void setListener() {
        btnComplete.setOnClickListener(this);

        etUserName.addTextChangedListener(mTextWatcher);
        etPassword.addTextChangedListener(mTextWatcher);
        etPhoneNumber.addTextChangedListener(mTextWatcher);
        etNickName.addTextChangedListener(mTextWatcher);

        // The listener runs on every layout pass, so the image's visibility is re-evaluated each
        // time the keyboard opens or closes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The window height minus rootView's height is the space not taken by rootView;
                // for example 1920 - 1100 = 820 hides the image, while 1920 - 1700 = 220 shows it.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 300) { // 大小超过300时，一般为显示虚拟键盘事件
                    ivLoginSignup.setVisibility(View.GONE);
                } else {
                    ivLoginSignup.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complete:
                complete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

    }

    private void complete() {
        // Checked before the fields are read, so nothing is validated or sent while offline.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        currentUsername = etUserName.getText().toString().trim();
        currentPassword = etPassword.getText().toString().trim();
        currentPhone = etPhoneNumber.getText().toString().trim();
        currentNickName = etNickName.getText().toString().trim();

        // Validation stops at the first failing field with a single toast. [\x21-~] is printable
        // ASCII without the space, so the name needs 8 to 32 such characters and the password 8 to
        // 12; a 13-character password fails.
        if (!currentUsername.matches("^[\\x21-~]{8,32}$")) {
            ToastUtils.showCenterToast(mContext, "用户名不合法");
        } else if (!currentPassword.matches("^[\\x21-~]{8,12}$")) {
            ToastUtils.showCenterToast(mContext, "请输入8-12位密码");
        } else if (!currentPhone.matches("^(13[0-9]|15[^4,\\D]|17[0678]|18[0-9]|14[57])\\d{8}$")) {
            ToastUtils.showCenterToast(mContext, "请输入正确的手机号码");
        } else {
            // Starts from the parameters CommonUtil supplies and adds the form values; the same
            // password is sent twice, as password and cPassword.
            HashMap<String, String> params = CommonUtil.getInstance().getParams();
            params.put("loginName", currentUsername);
            params.put("password", currentPassword);
            params.put("cPassword", currentPassword);
            params.put("phone", currentPhone);
            params.put("userName", currentNickName);
            /**
             *
             * 修改个人信息接口调用
             */
            OkHttpUtils.post().url("https://dev.api-host.example/app/mUserInfo").params(params).build().execute(new StringCallback() {

                @Override
                public void onBefore(Request request) {
                    super.onBefore(request);
                    // The dialog shown here is dismissed again in both onError and onResponse.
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
                        // optInt yields 0 for a missing or non-numeric status instead of throwing,
                        // so only a body that is not valid JSON reaches the catch block.
                        int code = jsonObject.optInt("status");
                        if (Const.succeed_code == code) {
                            // The in-memory user is updated first and then serialized as a whole
                            // under Const.CURRENT_USER, so the stored copy matches it.
                            CloudsMoveApplication.instance.user.setLoginName(currentUsername);
                            CloudsMoveApplication.instance.user.setPhone(currentPhone);
                            CloudsMoveApplication.instance.user.setUserName(currentNickName);
                            CloudsMoveApplication.instance.user.setUserStatus("1");
                            SharePreUtil.getInstance().putString(Const.CURRENT_USER, new Gson().toJson(CloudsMoveApplication.instance.user));

                            // update the nick in the local user profile
                            DemoHelper.getInstance().getUserProfileManager().setCurrentUserNick(currentNickName);
                            // call method in SDK
                            EMClient.getInstance().updateCurrentUserNick(currentNickName);

                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                            // Reports success to the activity that started this one for a result,
                            // then closes the form.
                            setResult(RESULT_OK);
                            finish();

                        } else {
                            // The server's message is shown as it is, and the form stays open so
                            // the user can correct it and submit again.
                            ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        // A response body that cannot be parsed ends here with the generic error
                        // toast.
                        e.printStackTrace();
                        ToastUtils.showCenterToast(mContext, getString(R.string.error_msg));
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
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
