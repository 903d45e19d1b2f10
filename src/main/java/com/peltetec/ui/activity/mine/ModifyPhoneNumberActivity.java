package com.peltetec.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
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

/**
 * 修改手机号：提交新手机号，成功后更新当前用户
 */
public class ModifyPhoneNumberActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    @Bind(R.id.et_phone_number)
    EditText etPhoneNumber;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_phone_number);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.modify_phone_number));
    }

    @Override
    protected void setListener() {
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }

    private void confirm() {
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        final String phone = etPhoneNumber.getText().toString().trim();
        // 与完善资料相同的手机号规则
        if (!phone.matches("^(13[0-9]|15[^4,\\D]|17[0678]|18[0-9]|14[57])\\d{8}$")) {
            ToastUtils.showCenterToast(mContext, "请输入正确的手机号码");
            return;
        }
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("phone", phone);
        OkHttpUtils.post().url("http://dev.sample-host.example/app/" + Const.MODIFY_PHONE_NUMBER_URI).params(params).build().execute(new StringCallback() {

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
                    if (1 == code) {
                        CloudsMoveApplication.instance.user.setPhone(phone);
                        SharePreUtil.getInstance().putString("current_user", new Gson().toJson(CloudsMoveApplication.instance.user));
                        ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                        finish();
                    } else {
                        ToastUtils.showCenterToast(mContext, jsonObject.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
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
