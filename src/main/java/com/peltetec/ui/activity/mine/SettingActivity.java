/*
 * Settings screen that opens the phone number, nickname and password editors and logs the user
 * out. initViews inflates the layout and lets ButterKnife fill the @Bind fields. setListener
 * routes the three rows and the logout button to onClick, which dispatches on view id. Logout
 * shows a progress dialog and asks the chat helper to log out. On success it clears the
 * application's login state and stored session keys, then finishes with RESULT_OK; on failure it
 * only shows a toast.
 */
package com.peltetec.ui.activity.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hyphenate.EMCallBack;
import com.hyphenate.chatuidemo.DemoHelper;
import com.peltetec.CloudsMoveApplication;
import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.base.BaseSwipeBackActivity;
import com.peltetec.utils.Const;
import com.peltetec.utils.SharePreUtil;

public class SettingActivity extends BaseSwipeBackActivity implements View.OnClickListener{

    @Bind(R.id.rl_modify_phone_number)
    RelativeLayout rlModifyPhoneNumber;
    @Bind(R.id.rl_modify_nickname)
    RelativeLayout rlModifyNickname;
    @Bind(R.id.rl_modify_password)
    RelativeLayout rlModifyPassword;
    @Bind(R.id.btn_login_out)
    Button btnLoginOut;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        // Must run after setContentView so the @Bind fields can be found in the inflated layout;
        // setListener dereferences these fields and would fail on null ones.
        ButterKnife.bind(this);

        initTitleBar();

        setTitleBarTitle(getString(R.string.setting));
    }

    @Override
    protected void initData() {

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

    @Override
    protected void setListener() {
        rlModifyPhoneNumber.setOnClickListener(this);
        rlModifyNickname.setOnClickListener(this);
        rlModifyPassword.setOnClickListener(this);
        btnLoginOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four views registered in setListener use this listener; any other id falls
        // through the switch and is ignored.
        switch (v.getId()) {
            case R.id.rl_modify_phone_number:
                readyGo(ModifyPhoneNumberActivity.class);
                break;
            case R.id.rl_modify_nickname:
                readyGo(ModifyNickNameActivity.class);
                break;
            case R.id.rl_modify_password:
                readyGo(ModifyPasswordActivity.class);
                break;
            case R.id.btn_login_out:
                logout();
                break;
        }
    }

    private void logout() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        String st = getResources().getString(R.string.Are_logged_out);
        pd.setMessage(st);
        // Outside touches do not dismiss the dialog, so the screen stays covered until one of the
        // callbacks below dismisses it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Each callback posts its work with runOnUiThread, so the dialog, the application state
        // and finish are only touched on the UI thread.
        DemoHelper.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        // clear the logged-in state and the stored session data
                        CloudsMoveApplication.instance.user = null;
                        CloudsMoveApplication.instance.isLogin = false;
                        CloudsMoveApplication.instance.chatAuthCloudDisks.clear();
                        SharePreUtil.getInstance().putString(Const.START_DISK, null);
                        SharePreUtil.getInstance().putString(Const.TARGET_DISK, null);
                        SharePreUtil.getInstance().putString(Const.CURRENT_USER, null);
                        SharePreUtil.getInstance().putString(Const.CHAT_AUTH_CLOUD_DISKS, null);
                        // RESULT_OK goes to the activity that started this one for a result, and
                        // finish then closes the screen.
                        SettingActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // On failure the login state and stored keys stay as they were, and the
                        // screen stays open so logout can be tried again.
                        pd.dismiss();
                        Toast.makeText(mContext, "退出失败，稍后重试!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
