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
 * 修改昵称：提交新昵称，成功后更新当前用户
 */
public class ModifyNickNameActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    @Bind(R.id.et_nick_name)
    EditText etNickName;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_nick_name);
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.modify_nick_name));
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
        final String nickName = etNickName.getText().toString().trim();
        if (nickName.isEmpty()) {
            ToastUtils.showCenterToast(mContext, "请输入昵称");
            return;
        }
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        params.put("userName", nickName);
        OkHttpUtils.post().url("http://dev.sample-host.example/app/" + Const.MODIFY_NICK_NAME_URI).params(params).build().execute(new StringCallback() {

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
                        CloudsMoveApplication.instance.user.setUserName(nickName);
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
