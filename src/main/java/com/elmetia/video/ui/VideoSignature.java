/*
 * The name and signature are fixed at construction, while the three bitmaps stay held until
 * recycle frees and drops them. getId returns the name, so the name serves as the cell's identity.
 */
package com.elmetia.video.ui;

import android.graphics.Bitmap;

import com.elmetia.core.CellData;

/**
 * One signature that can be stamped on a video: its frame image, an overlay drawn over the user's
 * avatar, and the mask that cuts the avatar to the frame's window. The one named "default" is the
 * choice of no signature.
 */
public class VideoSignature implements CellData {
    private final String name;
    private final String signature;
    private Bitmap signatureBitmap;
    private Bitmap overlayBitmap;
    private Bitmap mask;

    /**
     * @param signature what the video is signed with, or null for none
     */
    public VideoSignature(String name, String signature, Bitmap signatureBitmap, Bitmap overlayBitmap, Bitmap mask) {
        this.name = name;
        this.signature = signature;
        this.signatureBitmap = signatureBitmap;
        this.overlayBitmap = overlayBitmap;
        this.mask = mask;
    }

    public String getName() {
        return name;
    }

    public String getSignature() {
        return signature;
    }

    public Bitmap getSignatureBitmap() {
        return signatureBitmap;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public Bitmap getMask() {
        return mask;
    }

    @Override
    public String getId() {
        // Two signatures with the same name report the same id.
        return name;
    }

    /**
     * Frees the frame and overlay bitmaps, and the mask too when withMask is set; the getters
     * then return null.
     */
    public void recycle(boolean withMask) {
        // The helper skips a bitmap that is null or already recycled. Calling recycle twice, or
        // holding the same bitmap in two fields, therefore does not recycle it twice.
        recycle(signatureBitmap);
        recycle(overlayBitmap);
        // Cleared after recycling so the getters return null rather than a recycled bitmap.
        signatureBitmap = null;
        overlayBitmap = null;
        // Without withMask the mask stays usable after the frame and overlay are gone.
        if (withMask) {
            recycle(mask);
            mask = null;
        }
    }

    private static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
