package com.elmetia.listener;

import com.elmetia.model.DraftImage;

import java.util.ArrayList;

/**
 * Hears the photos that a PhotoRequestPage was asked for.
 */
public interface PhotoRequestListener {
    /** The chosen photos, each a local photo with its bitmap and no url. */
    void onPhotosReady(ArrayList<DraftImage> photos);
}
