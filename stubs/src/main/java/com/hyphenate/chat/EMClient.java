// Stand-in for the Hyphenate chat SDK (not the real service): an in-process client that keeps its
// state (current user, user directory, contacts, groups, conversations) in memory. The user
// directory and the groups start from the classpath resource /com/hyphenate/chat/seed.json.
package com.hyphenate.chat;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMClient {
    /** Error code passed to EMCallBack.onError by this stand-in. */
    public static final int ERROR_INVALID_ARGUMENT = 1;

    private static final String SEED = "/com/hyphenate/chat/seed.json";
    private static EMClient instance;

    private String currentUser;
    private final Map<String, String> nicks = new HashMap<>();   // user directory: username -> nick (may be null)
    private final Map<String, String> avatars = new HashMap<>(); // username -> avatar url
    private final EMContactManager contactManager = new EMContactManager(this);
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            EMClient client = new EMClient();
            client.loadSeed();
            instance = client;
        }
        return instance;
    }

    private EMClient() {
    }

    private static class Seed {
        List<SeedUser> users;
        List<SeedGroup> groups;
    }

    private static class SeedUser {
        String username;
        String nick;
        String avatar;
    }

    private static class SeedGroup {
        String id;
        String name;
        List<String> members;
    }

    private void loadSeed() {
        InputStream in = EMClient.class.getResourceAsStream(SEED);
        if (in == null) {
            throw new IllegalStateException("chat stand-in seed not on the classpath: " + SEED);
        }
        Seed seed;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        if (seed == null) {
            return;
        }
        if (seed.users != null) {
            for (SeedUser u : seed.users) {
                saveUserInfo(u.username, u.nick, u.avatar);
            }
        }
        if (seed.groups != null) {
            for (SeedGroup g : seed.groups) {
                groupManager.addGroup(new EMGroup(g.id, g.name,
                        g.members == null ? new ArrayList<String>() : g.members));
            }
        }
    }

    /** Any non-empty username and password succeed; the user joins every group. Calls back synchronously. */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            if (callback != null) {
                callback.onError(ERROR_INVALID_ARGUMENT, "username and password must not be empty");
            }
            return;
        }
        synchronized (this) {
            currentUser = username;
            if (!nicks.containsKey(username)) {
                nicks.put(username, null);
            }
        }
        groupManager.joinAll(username);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (this) {
            currentUser = null;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The logged-in username, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Stores the nick of the current user in the user directory; false if nobody is logged in. */
    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        nicks.put(currentUser, nick);
        return true;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    // ---- user directory (stand-in only; read by EaseUI and the demo layer) ----

    /** True if the username is in the user directory. */
    public synchronized boolean hasUser(String username) {
        return username != null && nicks.containsKey(username);
    }

    /** The nick stored for the username, or null. */
    public synchronized String getUserNick(String username) {
        return nicks.get(username);
    }

    /** The avatar url stored for the username, or null. */
    public synchronized String getUserAvatar(String username) {
        return avatars.get(username);
    }

    /** Adds the username to the directory; a null nick or avatar leaves the stored value unchanged. */
    public synchronized void saveUserInfo(String username, String nick, String avatar) {
        if (username == null || username.isEmpty()) {
            return;
        }
        if (nick != null || !nicks.containsKey(username)) {
            nicks.put(username, nick);
        }
        if (avatar != null) {
            avatars.put(username, avatar);
        }
    }
}
