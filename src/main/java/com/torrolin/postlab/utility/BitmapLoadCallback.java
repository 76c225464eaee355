package com.torrolin.postlab.utility;

import android.graphics.Bitmap;

/** Receives a bitmap decoded from the camera or the gallery; null when it could not be loaded. */
public interface BitmapLoadCallback {
    void onBitmapLoaded(Bitmap bitmap);
}
