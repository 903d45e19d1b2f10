// Stand-in for the Easemob demo-app layer over the Hyphenate chat SDK (not the real service).
package com.hyphenate.chatuidemo;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.parse.UserProfileManager;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.LinkedHashMap;
import java.util.Map;

public class DemoHelper {
    private static final DemoHelper INSTANCE = new DemoHelper();
    private final UserProfileManager userProfileManager = new UserProfileManager();

    private DemoHelper() {
    }

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    /**
     * username -> EaseUser for each contact of the current chat user (in the order added); nick and
     * avatar from the user directory, the nick falling back to the username.
     */
    public Map<String, EaseUser> getContactList() {
        EMClient client = EMClient.getInstance();
        Map<String, EaseUser> result = new LinkedHashMap<>();
        for (String username : client.contactManager().getAllContactsFromServer()) {
            EaseUser user = new EaseUser(username);
            String nick = client.getUserNick(username);
            user.setNick(nick == null || nick.isEmpty() ? username : nick);
            user.setAvatar(client.getUserAvatar(username));
            result.put(username, user);
        }
        return result;
    }

    /** Stores the user's nick and avatar in the user directory (null values leave the stored ones). */
    public void saveContact(EaseUser user) {
        if (user != null) {
            EMClient.getInstance().saveUserInfo(user.getUsername(), user.getNick(), user.getAvatar());
        }
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /** Logs out of the chat client and hands the outcome on to callback (synchronously). */
    public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }
}
