package com.elmetia.listener;

import com.elmetia.model.DraftImage;

import java.util.ArrayList;

/**
 * Hears the photos that the user picked in PhotoRequestPage.
 */
public interface PhotoRequestListener {
    void onPhotosReady(ArrayList<DraftImage> photos);
}
