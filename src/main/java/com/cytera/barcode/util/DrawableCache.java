package com.cytera.barcode.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

/**
 * Keeps each drawable's constant state by resource id, so list rows get their icons without
 * loading the resource again. Every call returns a new Drawable, since one instance can not be
 * shown in several views at once.
 */
public class DrawableCache {

    private static DrawableCache instance;

    private SparseArray<Drawable.ConstantState> cache = new SparseArray<>();

    public static synchronized DrawableCache getInstance() {
        if (instance == null) {
            instance = new DrawableCache();
        }
        return instance;
    }

    public synchronized Drawable getDrawable(int resId, Context context) {
        Drawable.ConstantState state = cache.get(resId);
        if (state == null) {
            Drawable drawable = context.getResources().getDrawable(resId);
            state = drawable.getConstantState();
            // A drawable without a constant state can not be copied, so it is not cached.
            if (state == null) {
                return drawable;
            }
            cache.put(resId, state);
        }
        return state.newDrawable(context.getResources());
    }
}
