package com.pelsarel.br.DiisneyGogos.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * A memory cache of decoded images, sized in kilobytes. It is kept in a retained fragment, so an
 * activity recreated on a configuration change finds the images it already decoded.
 */
public class ImageCache {

    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(ImageCacheParams params) {
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    /**
     * The cache retained under the params' name in this fragment manager, created on first use.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
        String tag = "ImageCache_" + params.uniqueName;
        RetainFragment fragment = (RetainFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new RetainFragment();
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        if (fragment.imageCache == null) {
            fragment.imageCache = new ImageCache(params);
        }
        return fragment.imageCache;
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        memoryCache.put(key, drawable);
    }

    public static class ImageCacheParams {

        private final String uniqueName;
        private int memCacheSize = 5 * 1024;

        /**
         * uniqueName names this cache among the others of the app.
         */
        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
        }

        /**
         * Sizes the cache as this fraction of the memory the app may use, e.g. 0.1f for 10%.
         */
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public static class RetainFragment extends Fragment {

        private ImageCache imageCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }
}
