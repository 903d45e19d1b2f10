/*
 * Password form on top of the shared modify flow. It checks the new password's format and then
 * sends the old and new passwords to the password endpoint. Nothing local changes on success,
 * because the stored user has no password.
 */
package com.peltetec.ui.activity.mine;

import android.widget.EditText;

import butterknife.Bind;

import com.peltetec.R;
import com.peltetec.utils.Const;
import com.peltetec.utils.ToastUtils;

import java.util.HashMap;

/**
 * 修改密码：提交原密码和新密码
 */
public class ModifyPasswordActivity extends ModifyUserInfoActivity {
    @Bind(R.id.et_old_password)
    EditText etOldPassword;
    @Bind(R.id.et_password)
    EditText etPassword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected int getTitleId() {
        return R.string.modify_password;
    }

    @Override
    protected String getUri() {
        return Const.MODIFY_PASSWORD_URI;
    }

    @Override
    protected boolean putParams(HashMap<String, String> params) {
        String password = etPassword.getText().toString().trim();
        // 与完善资料相同的密码规则
        if (!password.matches("^[\\x21-~]{8,12}$")) {
            ToastUtils.showCenterToast(mContext, "请输入8-12位密码");
            return false;
        }
        // The old password is only trimmed, not checked here, so the server decides whether it is
        // correct.
        params.put("oldPassword", etOldPassword.getText().toString().trim());
        params.put("password", password);
        return true;
    }

    @Override
    protected void onModified() {
        // 当前用户里没有密码，不需要更新
    }
}
