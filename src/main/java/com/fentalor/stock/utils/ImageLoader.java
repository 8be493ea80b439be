/*
 * Wraps Glide image loading into ImageViews. Each loader builds a RequestOptions and loads into
 * the view. Apart from loadSvgImage, every loader gets its RequestManager from getRequestManager,
 * and those taking a url string pass it through toGlideModel, so http and https addresses carry a
 * Referer header while other strings go through unchanged. Most loaders cache with
 * DiskCacheStrategy.ALL, while loadFileImage skips both caches. loadBitmapSync returns a Bitmap on
 * the calling thread, and clearGlideCache moves disk clearing off the main thread.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.SingleManager;
import com.yx.basic.utils.log.YXLog;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import theme.DrawableLoader;

/**
 * Holds only static members, and being abstract it is not instantiated directly.
 */
public abstract class ImageLoader {

    public static void loadImage(Context context, String url,
                                  int placeholder, ImageView imageView) {
        // The placeholder doubles as the error image, and centerCrop fills the view's bounds,
        // cutting overflow on the longer side.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder);
        getRequestManager(context)
                .asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    public static void loadFileImage(Context context, File file, ImageView imageView) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // override caps decoding at the screen size, e.g. 1080 by 2340 pixels. With no memory or
        // disk cache, the file is decoded afresh on every call, so changes to it show.
        RequestOptions options = new RequestOptions()
                .downsample(DownsampleStrategy.DEFAULT)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(dm.widthPixels, dm.heightPixels);

        getRequestManager(context).asBitmap()
                .load(file)
                .apply(options)
                .into(imageView);
    }

    public static void loadResourceIdImage(Context context, Integer resourceId,
                                  ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        getRequestManager(context).asBitmap()
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }

    public static void loadGifImage(Context context, String url,
                                   int placeholder, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // asGif keeps the animation, and the placeholder again serves as the error image.
        getRequestManager(context).asGif()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    public static void loadResourceImage(Context context, int resourceId,
                                  ImageView imageView) {
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
        // Same as loadResourceIdImage except for asGif, so the resource must decode as a GIF
        // rather than a static bitmap.
        getRequestManager(context).asGif()
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }

    /**
     * Load a GIF resource with rounded corners; does nothing if the activity is destroyed.
     */
    public static void loadRoundedGifResource(Context context, int resourceId,
                                  int radius, ImageView imageView) {
        // Only an Activity context is checked; Glide.with rejects a destroyed Activity, so this
        // early return avoids that exception. Other contexts always proceed.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCorners(radius));
        getRequestManager(context).asGif()
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }

    /**
     * Load a resource image, center-cropped with rounded corners.
     */
    public static void loadRoundedResource(Context context, int resourceId,
                                  int radius, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(new CenterCrop(), new RoundedCorners(radius));
        getRequestManager(context).asBitmap()
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }

    /**
     * Load an image center-cropped with rounded corners; skipped when the activity is gone.
     */
    public static void loadRoundedImage(Context context, String url,
                                  int radius, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(new CenterCrop(), new RoundedCorners(radius));
        // Other loaders pass a null context to getRequestManager and so load through the
        // application; here a null context, or a destroyed activity, skips the load entirely.
        if (context != null && (!(context instanceof Activity) || !((Activity) context).isDestroyed())) {
            getRequestManager(context).asBitmap()
                    .load(toGlideModel(url))
                    .apply(options)
                    .into(imageView);
        }
    }

    /**
     * Load an image using a drawable resource as placeholder and error image.
     */
    public static void loadImageWithDrawableRes(Context context, String url,
                                  int placeholderRes, ImageView imageView) {
        // The placeholder drawable is resolved once through DrawableLoader and reused as the error
        // image.
        Drawable drawable = DrawableLoader.getDrawable(context, placeholderRes);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(drawable)
                .error(drawable);
        getRequestManager(context).asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    public static void loadImageWithHolder(Context context, String url,
                                  int placeholder, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(placeholder);
        getRequestManager(context).asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    /**
     * Load a simple image (no transformations).
     */
    public static void loadPlainImage(Context context, String url,
                                   ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        getRequestManager(context)
                .asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    /**
     * Load an image at its original size.
     */
    public static void loadOriginalImage(Context context, String url,
                                   ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        getRequestManager(context)
                .asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    /**
     * Load an image with a circle crop.
     */
    public static void loadImageCircle(Context context, String url,
                                   ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transforms(new CircleCrop());
        getRequestManager(context)
                .asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    /**
     * Load image with a placeholder resource; if the URL is empty the placeholder is shown directly.
     */
    public static void loadImageWithPlaceholder(Context context, String url,
                                   ImageView imageView, int placeholder) {
        // An empty or null url sets the placeholder directly without a request, so it appears
        // without the circle crop a loaded image gets.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }
        // Loaded images are circle-cropped; Glide does not apply the crop to the placeholder or
        // error image.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleCrop())
                .placeholder(placeholder)
                .error(placeholder);
        getRequestManager(context)
                .asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    /**
     * Load image with a Drawable as placeholder + error fallback; if the URL is empty the drawable is shown directly.
     */
    public static void loadImageWithDrawable(Context context, String url,
                                   ImageView imageView, Drawable placeholder) {
        // Same flow as loadImageWithPlaceholder with a Drawable; a null placeholder with an empty
        // url clears the view's image.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(placeholder);
            return;
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new CircleCrop())
                .placeholder(placeholder)
                .error(placeholder);
        getRequestManager(context)
                .asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    /**
     * Load image center-cropped with rounded corners.
     */
    public static void loadImageWithBothResources(Context context, String url,
                                   int radius, int placeholder, ImageView imageView) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholder)
                .error(placeholder)
                .transforms(new CenterCrop(), new RoundedCorners(radius));
        getRequestManager(context).asBitmap()
                .load(toGlideModel(url))
                .apply(options)
                .into(imageView);
    }

    /**
     * Load a bitmap at original size synchronously; returns null on failure.
     */
    public static Bitmap loadBitmapSync(Context context, String url) {
        try {
            // get blocks until the load finishes, and Glide refuses this on the main thread; that
            // failure, like any load error or interruption, is caught and returns null.
            return getRequestManager(context)
                    .asBitmap()
                    .load(toGlideModel(url))
                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        } catch (Exception e) {
            YXLog.e("GlideUtil", e);
            return null;
        }
    }

    /**
     * Load an SVG image from a URL.
     */
    public static void loadSvgImage(Context context, String url,
                                   int placeholder, ImageView target) {
        // Loads url without toGlideModel, so no Referer header is sent. No SVG decoder is
        // registered with Glide here, so the error placeholder shows.
        Glide.with(context)
                .as(PictureDrawable.class)
                .placeholder(placeholder)
                .error(placeholder)
                .load(url)
                .into(target);
    }

    /**
     * Taking Object lets a Fragment bind the request to its lifecycle and a Context to its own. A
     * null or any other value falls back to the application, whose requests outlive any screen.
     */
    private static RequestManager getRequestManager(Object src) {
        if (src instanceof Fragment) {
            return Glide.with((Fragment) src);
        }
        if (src instanceof Context) {
            return Glide.with((Context) src);
        }
        return Glide.with(BaseApplication.get());
    }

    private static Object toGlideModel(String url) {
        // Empty strings and strings not starting with http, such as local paths, are returned
        // as-is; the prefix test also admits https.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return url;
        }
        // The headers come through a lambda, so buildRefererHeaders runs whenever Glide asks for
        // them and each run builds a fresh map.
        return new GlideUrl(url, () -> buildRefererHeaders());
    }

    private static Map buildRefererHeaders() {
        Map headers = new HashMap<>();
        headers.put("Referer", "*.stockapp.example");
        return headers;
    }

    public static void clearGlideCache(Context context) {
        // The disk cache must not be cleared on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SingleManager.getThreadPool().execute(() -> clearGlideDiskCache(context));
        } else {
            Glide.get(context).clearDiskCache();
        }
    }

    private static void clearGlideDiskCache(Context context) {
        Glide.get(context).clearDiskCache();
    }
}
