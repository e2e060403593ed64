package com.pelsarel.br.DiisneyGogos.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Loads images scaled for the screen and keeps them in an ImageCache.
 */
public class ImageFetcher {

    private final int imageSize;
    private boolean fadeInBitmap = true;
    private ImageCache imageCache;

    /**
     * imageSize is the largest width and height a fetched image is decoded at. The app fetches
     * only resources, through getDrawableFromResource, which takes its own size.
     */
    public ImageFetcher(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Whether an image shown by this fetcher fades in.
     */
    public void setImageFadeIn(boolean fadeIn) {
        fadeInBitmap = fadeIn;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Decodes the resource at no less than reqWidth x reqHeight, runs each processor over it, and
     * caches the result by resource, size and processors. A resource that is no bitmap (e.g. an
     * XML drawable) is returned as it is.
     */
    public static Drawable getDrawableFromResource(Resources resources, int resId, int reqWidth, int reqHeight,
            List<IImagePosProcessor> processors, ImageCache imageCache) {
        StringBuilder key = new StringBuilder().append(resId).append('_').append(reqWidth).append('x').append(reqHeight);
        for (IImagePosProcessor processor : processors) {
            key.append('_').append(processor.getKey());
        }
        BitmapDrawable drawable = imageCache == null ? null : imageCache.getBitmapFromMemCache(key.toString());
        if (drawable != null) {
            return drawable;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        if (bitmap == null) {
            return resources.getDrawable(resId);
        }
        for (IImagePosProcessor processor : processors) {
            bitmap = processor.process(bitmap);
        }
        drawable = new BitmapDrawable(resources, bitmap);
        if (imageCache != null) {
            imageCache.addBitmapToCache(key.toString(), drawable);
        }
        return drawable;
    }
}
