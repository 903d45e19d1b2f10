// Stand-in for the Easemob demo-app layer over the Hyphenate chat SDK (not the real service): profiles
// live in the chat stand-in's in-memory user directory.
package com.hyphenate.chatuidemo.parse;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;

public class UserProfileManager {
    /** Error code passed to onError for an empty or unknown username. */
    public static final int ERROR_USER_NOT_FOUND = 2;

    /** Stores the nick of the current user; false if nobody is logged in. */
    public boolean setCurrentUserNick(String nickname) {
        return EMClient.getInstance().updateCurrentUserNick(nickname);
    }

    /** Stores the avatar url of the current user; ignored if nobody is logged in. */
    public void setCurrentUserAvatar(String url) {
        EMClient client = EMClient.getInstance();
        String me = client.getCurrentUser();
        if (me != null) {
            client.saveUserInfo(me, null, url);
        }
    }

    /** Answers synchronously: the directory entry (nick falling back to the username), or onError. */
    public void asyncGetUserInfo(String username, EMValueCallBack<EaseUser> callback) {
        if (callback == null) {
            return;
        }
        EMClient client = EMClient.getInstance();
        if (username == null || username.isEmpty() || !client.hasUser(username)) {
            callback.onError(ERROR_USER_NOT_FOUND, "unknown user: " + username);
            return;
        }
        EaseUser user = new EaseUser(username);
        String nick = client.getUserNick(username);
        user.setNick(nick == null || nick.isEmpty() ? username : nick);
        user.setAvatar(client.getUserAvatar(username));
        callback.onSuccess(user);
    }
}
