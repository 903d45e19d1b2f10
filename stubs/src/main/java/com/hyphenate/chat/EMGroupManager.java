// Stand-in for the Hyphenate chat SDK (not the real service): the groups, kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private final EMClient client;
    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    synchronized void addGroup(EMGroup group) {
        groups.put(group.getGroupId(), group);
    }

    synchronized void joinAll(String username) {
        for (EMGroup g : groups.values()) {
            g.addMember(username);
        }
    }

    /** The groups the current user belongs to (empty when nobody is logged in). */
    public List<EMGroup> getAllGroups() {
        String me = client.getCurrentUser();
        List<EMGroup> result = new ArrayList<>();
        synchronized (this) {
            for (EMGroup g : groups.values()) {
                if (me != null && g.isMember(me)) {
                    result.add(g);
                }
            }
        }
        return result;
    }

    /** The group with that id, or null. */
    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    /** Throws IllegalArgumentException for an unknown group id. */
    public void changeGroupName(String groupId, String newName) {
        EMGroup g = getGroup(groupId);
        if (g == null) {
            throw new IllegalArgumentException("unknown group: " + groupId);
        }
        g.setGroupName(newName);
    }
}
