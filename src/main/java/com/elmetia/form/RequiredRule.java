/*
 * Fails text that is empty or only blanks; one stateless instance is shared by all fields.
 */
package com.elmetia.form;

import android.content.Context;

import com.elmetia.res.R;

/**
 * The field must not be empty; blanks alone count as empty.
 */
public class RequiredRule implements Rule {
    private static final RequiredRule instance = new RequiredRule();

    public static RequiredRule getInstance() {
        return instance;
    }

    @Override
    public String check(Context context, String text) {
        // "   " trims to length 0 and fails.
        return text.trim().length() == 0 ? context.getString(R.string.form_required) : null;
    }
}
