/*
 * Sets a translucent black color filter while the view is pressed and clears it otherwise, checked
 * again each time the drawable state changes.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that darkens while it is pressed.
 */
public class StateImageView extends ImageView {
    /** False keeps the image as it is when pressed. */
    protected boolean pressedFeedback = true;

    public StateImageView(Context context) {
        super(context);
    }

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (pressedFeedback && isPressed()) {
            // 0x55000000 is ARGB black at alpha 0x55 (85 of 255); SRC_ATOP paints it only over the
            // image's own pixels, so transparent areas stay clear.
            setColorFilter(0x55000000, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
