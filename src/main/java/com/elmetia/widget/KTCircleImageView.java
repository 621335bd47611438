/*
 * Changes only the clip radius of KTRoundRectImageView: half the shorter side when circular, so a
 * 100×80 view clips at radius 40, and otherwise the parent's radius.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView that, once set circular, is drawn inside the circle that fits it (an avatar).
 */
public class KTCircleImageView extends KTRoundRectImageView {
    private boolean circle;

    public KTCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
        // Redraws so the new radius shows at once.
        invalidate();
    }

    @Override
    protected float getClipRadius() {
        return circle ? Math.min(getWidth(), getHeight()) / 2f : super.getClipRadius();
    }
}
