/*
 * Turns times and counts into text with DateUtils and the string resources. The password check
 * reports a wrong length through ImageUrlBuilder.showToast. The seconds variant of formatTime
 * converts to milliseconds and uses AppContext's context.
 */
package com.elmetia.tools;

import android.content.Context;
import android.text.format.DateUtils;

import com.elmetia.core.AppContext;
import com.elmetia.res.R;

/**
 * Text for times and counts in the community's views, and the check of a new password.
 */
public class Tools {
    /** The shortest and longest password that the community takes. */
    public static final int PASSWORD_MIN = 6;
    /**
     * Both bounds are inclusive, so lengths 6 through 20 pass.
     */
    public static final int PASSWORD_MAX = 20;

    /**
     * A time relative to now: "just now" within a minute, then minutes, hours, days ago, and the
     * date from a week on.
     *
     * @param time milliseconds since the epoch
     */
    public static String formatTime(Context context, long time) {
        long now = System.currentTimeMillis();
        // The absolute difference makes times up to a minute in the future read as just now too.
        if (Math.abs(now - time) < DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.elmetia_time_just_now);
        }
        // Minute resolution, so the text never counts seconds.
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * @param time seconds since the epoch, as the models keep it
     */
    public static String formatTime(long time) {
        // The L makes the multiplication by 1000 happen in long, so large second counts do not
        // overflow an int.
        return formatTime(AppContext.getContext(), time * 1000L);
    }

    /** A count as it is below 1000, else in thousands with one decimal: 1234 gives "1.2k". */
    public static String formatCount(Context context, int count) {
        // 999 stays "999"; negative counts are also printed as they are.
        if (count < 1000) {
            return String.valueOf(count);
        }
        // The thousands go in as a float, 1234 as 1.234; the string resource decides how it is
        // printed.
        return context.getString(R.string.elmetia_count_thousands, count / 1000f);
    }

    /**
     * Whether the password has an allowed length; if not, a toast tells the rule.
     */
    public static boolean checkPassword(Context context, String password) {
        // Null counts as length 0, so it fails with the toast instead of throwing.
        int length = password == null ? 0 : password.length();
        if (length >= PASSWORD_MIN && length <= PASSWORD_MAX) {
            return true;
        }
        ImageUrlBuilder.showToast(context.getString(R.string.elmetia_password_rule, PASSWORD_MIN, PASSWORD_MAX));
        return false;
    }
}
