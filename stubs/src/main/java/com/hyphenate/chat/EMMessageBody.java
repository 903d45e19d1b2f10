// Stand-in for the Hyphenate chat SDK (not the real service): the body of a message.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
