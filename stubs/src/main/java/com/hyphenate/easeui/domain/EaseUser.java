// Stand-in for the EaseUI library of the Hyphenate chat SDK (not the real service): a user or group entry.
package com.hyphenate.easeui.domain;

public class EaseUser {
    private final String username;
    private String nick;
    private String avatar;
    private int type; // the app uses 1 for a group entry, 0 for a user

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** The nick as set, possibly null. */
    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Upper-case first letter A-Z of the nick, else of the username, else "#". */
    public String getInitialLetter() {
        String letter = initial(nick);
        if (letter == null) {
            letter = initial(username);
        }
        return letter == null ? "#" : letter;
    }

    private static String initial(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        char c = s.charAt(0);
        if (c >= 'a' && c <= 'z') {
            c = (char) (c - 'a' + 'A');
        }
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : null;
    }
}
