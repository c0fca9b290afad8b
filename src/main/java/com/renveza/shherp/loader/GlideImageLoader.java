/*
 * Loads each banner slide through xUtils: the path is cast to String, so any other type throws
 * ClassCastException, then gets an HTTP prefix and is bound with options matched to the view's
 * scale type.
 */
package com.renveza.shherp.loader;

import android.content.Context;
import android.widget.ImageView;

import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.youth.banner.loader.ImageLoader;

import org.xutils.x;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        x.image().bind(imageView, FormUtils.withHttpPrefix(((String) path)), HttpHelper.scaledImageOptions(imageView.getScaleType()));
    }
}
