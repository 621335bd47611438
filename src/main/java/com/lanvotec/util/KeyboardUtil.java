/*
 * Asks the input method service to hide the soft keyboard for the window that the given view is
 * attached to.
 */
package com.lanvotec.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public class KeyboardUtil
{
    /**
     * Hides the soft keyboard from the window that holds the view.
     */
    public static void hideKeyboard(View view)
    {
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
            {
                // Flags 0 adds no condition such as HIDE_IMPLICIT_ONLY, so the keyboard is hidden
                // however it was opened.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
