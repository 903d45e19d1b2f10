// Stand-in for the Hyphenate chat SDK (not the real service): a chat group kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class EMGroup {
    private final String groupId;
    private String groupName;
    private final LinkedHashSet<String> members;

    EMGroup(String groupId, String groupName, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.members = new LinkedHashSet<>(members);
    }

    public String getGroupId() {
        return groupId;
    }

    public synchronized String getGroupName() {
        return groupName;
    }

    /** A copy of the member usernames. */
    public synchronized List<String> getMembers() {
        return new ArrayList<>(members);
    }

    synchronized void setGroupName(String name) {
        groupName = name;
    }

    synchronized void addMember(String username) {
        members.add(username);
    }

    synchronized boolean isMember(String username) {
        return members.contains(username);
    }
}
