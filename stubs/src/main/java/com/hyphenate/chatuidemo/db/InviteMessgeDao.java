// Stand-in for the Easemob demo-app layer over the Hyphenate chat SDK (not the real service): the unread
// invitation count, kept in SharedPreferences.
package com.hyphenate.chatuidemo.db;

import android.content.Context;
import android.content.SharedPreferences;

public class InviteMessgeDao {
    private static final String PREFS = "chat_invite_messages";
    private static final String KEY_UNREAD = "unread_count";
    private final SharedPreferences prefs;

    public InviteMessgeDao(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveUnreadMessageCount(int count) {
        prefs.edit().putInt(KEY_UNREAD, count).apply();
    }

    public int getUnreadMessagesCount() {
        return prefs.getInt(KEY_UNREAD, 0);
    }
}
