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
     * Makes username and the current user contacts of each other at once: the invitation is accepted
     * on the other side without a round trip, as the service does unless told otherwise.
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
            contactsOf(me).add(username);
            contactsOf(username).add(me);
        }
        client.saveUserInfo(username, null, null);
    }

    private LinkedHashSet<String> contactsOf(String username) {
        LinkedHashSet<String> set = contacts.get(username);
        if (set == null) {
            set = new LinkedHashSet<>();
            contacts.put(username, set);
        }
        return set;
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
