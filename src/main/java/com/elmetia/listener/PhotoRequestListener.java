package com.elmetia.listener;

import com.elmetia.model.DraftImage;

import java.util.ArrayList;

/**
 * Hears the photos that a PhotoRequestPage was asked for.
 */
public interface PhotoRequestListener {
    /** The chosen photos, each with its bitmap and its uri as a local url. */
    void onPhotosReady(ArrayList<DraftImage> photos);
}
