/*
 * A StateImageView with pressedFeedback cleared, so drawableStateChanged only ever clears the
 * color filter.
 */
package com.elmetia.widget;

import android.content.Context;

/**
 * A StateImageView that does not darken when pressed.
 */
public class NoClickStateImageView extends StateImageView {

    public NoClickStateImageView(Context context) {
        super(context);
        pressedFeedback = false;
    }
}
