// Stand-in for the EaseUI library of the Hyphenate chat SDK (not the real service): user lookup helpers.
package com.hyphenate.easeui.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseUserUtils {
    private EaseUserUtils() {
    }

    /** From the contact list, else from the chat user directory, else a bare EaseUser; never null. */
    public static EaseUser getUserInfo(String username) {
        EaseUser user = DemoHelper.getInstance().getContactList().get(username);
        if (user != null) {
            return user;
        }
        user = new EaseUser(username);
        EMClient client = EMClient.getInstance();
        if (client.hasUser(username)) {
            user.setNick(client.getUserNick(username));
            user.setAvatar(client.getUserAvatar(username));
        }
        return user;
    }

    /** Shows the nick, else the username. */
    public static void setUserNick(String username, TextView textView) {
        if (textView == null) {
            return;
        }
        String nick = getUserInfo(username).getNick();
        textView.setText(TextUtils.isEmpty(nick) ? username : nick);
    }
}
