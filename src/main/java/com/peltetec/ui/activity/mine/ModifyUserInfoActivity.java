/*
 * Base for the settings forms that change one piece of account data. A subclass supplies the
 * layout, title, endpoint, field checks and local update, and confirm does the rest. On a confirm
 * tap it checks connectivity, starts from the common parameters, lets putParams add and check
 * fields, and posts them. A success status calls onModified, saves the whole current user as JSON
 * in preferences and closes the screen. Any other status only shows the server's message. Each
 * subclass layout must contain btn_confirm.
 */
package com.peltetec.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * 设置里的修改表单（手机号、昵称、密码）：校验输入，提交到服务器，成功后更新并保存当前用户
 */
public abstract class ModifyUserInfoActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    @Bind(R.id.btn_confirm)
    Button btnConfirm;

    protected abstract int getLayoutId();

    protected abstract int getTitleId();

    /** 请求的接口名（Const里的URI） */
    protected abstract String getUri();

    /** 校验输入并放入参数；不合法时提示并返回false */
    protected abstract boolean putParams(HashMap<String, String> params);

    /** 提交成功后更新当前用户 */
    protected abstract void onModified();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        // Binding has to follow setContentView, so that the subclass's annotated fields and
        // btnConfirm find their views.
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(getTitleId()));
    }

    @Override
    protected void setListener() {
        // Relies on btnConfirm having been bound in initViews.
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
        // While offline, no checks run and no request is made.
        if (!EaseCommonUtils.isNetWorkConnected(this)) {
            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
            return;
        }
        // Starts from the shared parameter map, which putParams adds to. When putParams returns
        // false it has already shown its own toast, so nothing more happens.
        HashMap<String, String> params = CommonUtil.getInstance().getParams();
        if (!putParams(params)) {
            return;
        }
        // Posts to the base address plus getUri(). The progress dialog opens in onBefore and is
        // closed in both onError and onResponse.
        OkHttpUtils.post().url("https://dev.sample-host.example/app/" + getUri()).params(params).build().execute(new StringCallback() {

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
                    // A missing status field reads as 0 and is compared like any other code.
                    int code = jsonObject.optInt("status");
                    if (Const.succeed_code == code) {
                        // onModified runs before saving, so the stored JSON already holds the new
                        // value.
                        onModified();
                        SharePreUtil.getInstance().putString(Const.CURRENT_USER, new Gson().toJson(CloudsMoveApplication.instance.user));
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
