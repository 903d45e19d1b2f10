/*
 * Nickname form on top of the shared modify flow. It sends the trimmed nickname as userName to the
 * nickname endpoint. After the server reports success, it copies the same value into the in-memory
 * user, which the base class then saves.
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
 * 修改昵称：提交新昵称，成功后更新当前用户
 */
public class ModifyNickNameActivity extends ModifyUserInfoActivity {
    @Bind(R.id.et_nick_name)
    EditText etNickName;
    private String nickName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_nick_name;
    }

    @Override
    protected int getTitleId() {
        return R.string.modify_nick_name;
    }

    @Override
    protected String getUri() {
        return Const.MODIFY_NICK_NAME_URI;
    }

    @Override
    protected boolean putParams(HashMap<String, String> params) {
        // The value is kept in a field because onModified runs later, in the response callback,
        // and must apply exactly what was sent. Empty or all-space input is rejected before any
        // request.
        nickName = etNickName.getText().toString().trim();
        if (nickName.isEmpty()) {
            ToastUtils.showCenterToast(mContext, "请输入昵称");
            return false;
        }
        params.put("userName", nickName);
        return true;
    }

    @Override
    protected void onModified() {
        CloudsMoveApplication.instance.user.setUserName(nickName);
    }
}
