/*
 * Fails text whose trimmed length falls outside min to max, both ends included.
 */
package com.elmetia.form;

import android.content.Context;

import com.elmetia.res.R;

/**
 * The text, without the blanks at its ends, has min to max characters.
 */
public class LengthRule implements Rule {
    private final int min;
    private final int max;

    public LengthRule(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String check(Context context, String text) {
        // With min 2 and max 5, "  ab  " trims to 2 and passes, while "abcdef" is 6 and fails.
        int length = text.trim().length();
        return length < min || length > max ? context.getString(R.string.form_length, min, max) : null;
    }
}
