// Stand-in for the Hyphenate chat SDK (not the real service): stores sent messages in memory and
// delivers them in-process. A group's conversation is shared by its members; a one-to-one message is
// filed in both people's conversations, each keyed by the other person.
package com.hyphenate.chat;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> groupConversations = new LinkedHashMap<>();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>(); // owner + '\n' + other

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Appends a group message to the group's conversation, a one-to-one message to the sender's and the recipient's. */
    public synchronized void sendMessage(EMMessage message) {
        if (message == null || message.getTo() == null) {
            throw new IllegalArgumentException("message without recipient");
        }
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            conversation(groupConversations, message.getTo(), message.getTo()).add(message);
        } else {
            conversation(conversations, message.getFrom() + "\n" + message.getTo(), message.getTo()).add(message);
            conversation(conversations, message.getTo() + "\n" + message.getFrom(), message.getFrom()).add(message);
        }
    }

    private static EMConversation conversation(Map<String, EMConversation> map, String key, String id) {
        EMConversation c = map.get(key);
        if (c == null) {
            c = new EMConversation(id);
            map.put(key, c);
        }
        return c;
    }

    /** The current user's conversation with that group id or username, or null if nothing was sent there. */
    public synchronized EMConversation getConversation(String id) {
        EMConversation group = groupConversations.get(id);
        return group != null ? group : conversations.get(client.getCurrentUser() + "\n" + id);
    }

    /** The message with that id from any conversation, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (Map<String, EMConversation> map : Arrays.asList(groupConversations, conversations)) {
            for (EMConversation c : map.values()) {
                EMMessage m = c.find(msgId);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }
}
