package com.elmetia.form;

import android.content.Context;

/**
 * A check of a field's text.
 */
public interface Rule {
    /**
     * @return the message that tells why the text fails, or null when it passes
     */
    String check(Context context, String text);
}
