// Stand-in for the Hyphenate chat SDK (not the real service): contacts of each user, kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private final EMClient client;
    private final Map<String, LinkedHashSet<String>> contacts = new HashMap<>();

    EMContactManager(EMClient client) {
        this.client = client;
    }

    /**
     * Adds username to the current user's contacts at once (no invitation round trip).
     * Throws IllegalStateException when nobody is logged in, IllegalArgumentException for an
     * empty username or the current user.
     */
    public void addContact(String username, String reason) {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new IllegalStateException("not logged in");
        }
        if (username == null || username.isEmpty() || username.equals(me)) {
            throw new IllegalArgumentException("invalid contact: " + username);
        }
        synchronized (this) {
            LinkedHashSet<String> mine = contacts.get(me);
            if (mine == null) {
                mine = new LinkedHashSet<>();
                contacts.put(me, mine);
            }
            mine.add(username);
        }
        client.saveUserInfo(username, null, null);
    }

    /** The current user's contacts in the order they were added; empty when nobody is logged in. */
    public List<String> getAllContactsFromServer() {
        String me = client.getCurrentUser();
        synchronized (this) {
            LinkedHashSet<String> mine = me == null ? null : contacts.get(me);
            return mine == null ? new ArrayList<String>() : new ArrayList<>(mine);
        }
    }
}
