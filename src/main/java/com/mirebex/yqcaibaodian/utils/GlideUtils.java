/*
 * Loads a URL into an ImageView through Glide, with the request tied to the lifecycle of the given
 * Context.
 */
package com.mirebex.yqcaibaodian.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading.
 */
public class GlideUtils {

    public static void load(Context context, String url, ImageView iv) {
        Glide.with(context).load(url).into(iv);
    }
}
