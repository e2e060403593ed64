package com.pelsarel.br.DiisneyGogos.utils;

import android.graphics.Bitmap;

/**
 * A step applied to a bitmap after it is decoded, before it is cached.
 */
public interface IImagePosProcessor {

    Bitmap process(Bitmap bitmap);

    /**
     * Identifies what the step does, as part of the cache key.
     */
    String getKey();
}
