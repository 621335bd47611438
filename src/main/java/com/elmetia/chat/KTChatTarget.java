package com.elmetia.chat;

/**
 * Someone the user can chat with, as a chat list shows it.
 */
public interface KTChatTarget {
    /** The name shown for the target. */
    String displayName();
}
