/*
 * Keeps every badge as one bit of a shared int and posts a notification only when a call actually
 * changes a bit.
 */
package com.elmetia.core;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

/**
 * The community's badges, one bit each (1: new messages, 16, 64 and 128: notices, 512: pending
 * drafts, 1024: published video). A change posts "kt.newmsgstatus.changed" with the badge in arg1
 * and its count (1 set, 0 cleared) in arg2.
 */
public class BadgeManager {
    private static int badges;

    public static void setBadge(int badge, boolean on) {
        int old;
        synchronized (BadgeManager.class) {
            old = badges;
            // With badges 1 and setBadge(16, true), badges becomes 17 and the change is posted; a
            // second identical call leaves 17 unchanged and posts nothing.
            badges = on ? badges | badge : badges & ~badge;
        }
        if (old != badges) {
            Notification notification = new Notification("kt.newmsgstatus.changed");
            notification.arg1 = badge;
            notification.arg2 = on ? 1 : 0;
            // The notification is posted outside the lock, so observers run without holding it.
            NotificationCenter.postNotification(notification);
        }
    }

    public static void update(int badge, boolean on) {
        // Same as setBadge.
        setBadge(badge, on);
    }

    public static synchronized boolean hasBadge(int badge) {
        return (badges & badge) != 0;
    }

    /** The number that the badge shows: 1 while it is set, else 0. */
    public static int getBadgeCount(int badge) {
        // A badge value with several bits counts as set if any one of them is set.
        return hasBadge(badge) ? 1 : 0;
    }
}
