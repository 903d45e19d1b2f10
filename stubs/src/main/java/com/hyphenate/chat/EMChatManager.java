// Stand-in for the Hyphenate chat SDK (not the real service): stores sent messages in memory; nothing is delivered.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    EMChatManager() {
    }

    /** Appends the message to the conversation keyed by its recipient (username or group id). */
    public synchronized void sendMessage(EMMessage message) {
        if (message == null || message.getTo() == null) {
            throw new IllegalArgumentException("message without recipient");
        }
        EMConversation c = conversations.get(message.getTo());
        if (c == null) {
            c = new EMConversation(message.getTo());
            conversations.put(message.getTo(), c);
        }
        c.add(message);
    }

    /** The conversation with that username or group id, or null if nothing was sent there. */
    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    /** The message with that id from any conversation, or null. */
    public synchronized EMMessage getMessage(String msgId) {
        if (msgId == null) {
            return null;
        }
        for (EMConversation c : conversations.values()) {
            EMMessage m = c.find(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }
}
