/*
 * Shows a contact's profile. The user name comes from the launching intent's "username" extra.
 * Nickname and avatar are first filled from locally known user info, then replaced by a remote
 * fetch whose result is also saved as a contact. setListener writes into the bound views, so it
 * relies on initViews having inflated and bound the layout first. The transfer-file button opens a
 * chat with the same user and closes this screen.
 */
package com.peltetec.ui.activity.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.peltetec.R;
import com.peltetec.netstatus.NetUtils;
import com.peltetec.ui.activity.chats.ChatActivity;
import com.peltetec.ui.base.BaseSwipeBackActivity;

/**
 * 用户详情
 */
public class UserProfileActivity extends BaseSwipeBackActivity {
    @Bind(R.id.head_portrait)
    SimpleDraweeView headPortrait;
    @Bind(R.id.user_nickname)
    TextView userNickname;
    @Bind(R.id.user_username)
    TextView userUsername;
    @Bind(R.id.btn_transfer_file)
    Button btnTransferFile;
    /**
     * User id taken from the intent. When it is null or empty, nothing is shown or fetched, but
     * the button still starts a chat with that value.
     */
    private String username;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_profile);
        // Binding has to follow setContentView so the lookups find the inflated views.
        ButterKnife.bind(this);
        initTitleBar();
        setTitleBarTitle(getString(R.string.user_profile));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        username = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(username)) {
            userUsername.setText(username);
            EaseUserUtils.setUserNick(username, userNickname);
            // The local lookup gives an avatar at once. It is applied only when non-empty, so a
            // blank string never reaches Uri.parse.
            EaseUser easeUser = EaseUserUtils.getUserInfo(username);
            if (easeUser != null) {
                if (!TextUtils.isEmpty(easeUser.getAvatar())) {
                    headPortrait.setImageURI(Uri.parse(easeUser.getAvatar()));
                }
            }
            //get user info
            asyncFetchUserInfo(username);
        }
        btnTransferFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is passed under the "userId" key. finish removes this profile, so going
                // back skips it.
                startActivity(new Intent(mContext, ChatActivity.class).putExtra("userId", username));
                finish();
            }
        });
    }

    /**
     * Fetches the user's info asynchronously. On success, a non-null user is saved as a contact
     * even while the screen is closing, but the views are touched only when the activity is not
     * finishing. Errors are ignored, which leaves the locally shown values in place.
     */
    public void asyncFetchUserInfo(String username) {
        DemoHelper.getInstance().getUserProfileManager().asyncGetUserInfo(username, new EMValueCallBack<EaseUser>() {

            @Override
            public void onSuccess(EaseUser user) {
                if (user != null) {
                    DemoHelper.getInstance().saveContact(user);
                    if (!isFinishing()) {
                        userNickname.setText(user.getNick());
                        if (!TextUtils.isEmpty(user.getAvatar())) {
                            Uri uri = Uri.parse(user.getAvatar());
                            headPortrait.setImageURI(uri);
                        }
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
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
