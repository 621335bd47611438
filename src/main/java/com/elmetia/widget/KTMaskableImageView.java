/*
 * Draws the image into an offscreen layer, then draws the mask over it with DST_IN, which keeps
 * each image pixel only as far as the mask pixel there is opaque. setMask stores the bitmap and
 * redraws; a null mask goes back to a plain ImageView draw.
 */
package com.elmetia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image shows only where its mask is opaque; the mask is stretched over the
 * view. With no mask the image shows whole.
 */
public class KTMaskableImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private Bitmap mask;

    public KTMaskableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        // The layer confines DST_IN to this view's own pixels; drawn straight onto the canvas, the
        // mask would also cut away whatever lies beneath the view.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mask, null, bounds, maskPaint);
        canvas.restoreToCount(saved);
    }
}
