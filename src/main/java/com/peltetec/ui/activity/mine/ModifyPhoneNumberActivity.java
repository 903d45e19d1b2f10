/*
 * Phone number form on top of the shared modify flow. It sends a number that passes the format
 * check as phone to the phone endpoint. After the server reports success, it copies the same
 * number into the in-memory user, which the base class then saves.
 */
package com.peltetec.ui.activity.mine;

import android.widget.EditText;

import butterknife.Bind;

import com.peltetec.CloudsMoveApplication;
import com.peltetec.R;
import com.peltetec.utils.Const;
import com.peltetec.utils.ToastUtils;

import java.util.HashMap;

/**
 * 修改手机号：提交新手机号，成功后更新当前用户
 */
public class ModifyPhoneNumberActivity extends ModifyUserInfoActivity {
    @Bind(R.id.et_phone_number)
    EditText etPhoneNumber;
    private String phone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_phone_number;
    }

    @Override
    protected int getTitleId() {
        return R.string.modify_phone_number;
    }

    @Override
    protected String getUri() {
        return Const.MODIFY_PHONE_NUMBER_URI;
    }

    @Override
    protected boolean putParams(HashMap<String, String> params) {
        // Kept in a field so that onModified, which runs later in the response callback, stores
        // exactly the number that was sent.
        phone = etPhoneNumber.getText().toString().trim();
        // 与完善资料相同的手机号规则
        if (!phone.matches("^(13[0-9]|15[^4,\\D]|17[0678]|18[0-9]|14[57])\\d{8}$")) {
            ToastUtils.showCenterToast(mContext, "请输入正确的手机号码");
            return false;
        }
        params.put("phone", phone);
        return true;
    }

    @Override
    protected void onModified() {
        CloudsMoveApplication.instance.user.setPhone(phone);
    }
}
