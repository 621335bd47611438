/*
 * Clips the ordinary ImageView drawing to a rounded rectangle the size of the view, rebuilt on
 * every draw from getClipRadius.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a rectangle with rounded corners.
 */
public class KTRoundRectImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public KTRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corners' radius in pixels; 0 draws square corners. */
    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    /**
     * Subclasses can override this to supply the radius; onDraw reads it on every draw.
     */
    protected float getClipRadius() {
        return cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getClipRadius();
        // A zero or negative radius skips the clip altogether.
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restoreToCount limit the clip to this draw, so later drawing on the same canvas
        // is not clipped.
        int saved = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
