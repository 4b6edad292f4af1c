package com.application.liangketuya.utlis;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {

    /**
     * Loads a picture (a url or a resource id) into imageView.
     */
    public static void showImage(Context context, ImageView imageView, Object model) {
        Glide.with(context).load(model).into(imageView);
    }
}
