/*
 * Stretches a bitmap to a fixed width and height, ignoring its aspect ratio, as one step of the
 * processor chain that getDrawableFromResource runs.
 */
package com.pelsarel.br.DiisneyGogos.utils;

import android.graphics.Bitmap;

/**
 * Scales the bitmap to the given size.
 */
public class ScalingImagePosProcessor implements IImagePosProcessor {

    private final int width;
    private final int height;

    public ScalingImagePosProcessor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    public String getKey() {
        // This is part of the cache key, so the same resource scaled to two sizes is cached twice.
        return "scale" + width + "x" + height;
    }
}
