/*
 * Loads images with Glide into an ImageView, or delivers them as a Bitmap through a callback. Most
 * imageLoad overloads funnel into the eight-argument one, which builds a single request. That
 * request takes an optional size override and an optional cache bypass, and turns off animation
 * and transformation. It can also show a placeholder, error and fallback drawable. Shorter
 * overloads take the size from the view's layout params and default to the app_loading drawable.
 * getBitmap reports a Bitmap, or null on failure, and the three-argument imageLoad signals only
 * when a drawable reaches the view.
 */
package io.flutter.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

/**
 * 使用第三方框架加载图片
 *
 */

public class ImageViewLoadUtils {

    /**
     * A numeric string is loaded as an int resource id. Anything else, e.g. a URL, fails the
     * parse, prints the trace and is loaded as the string itself; both paths ask for no caching.
     */
    public static void imageLoadIfCanInt(String imgRes, ImageView imageView) {
        try {
            int imgInt = Integer.parseInt(imgRes);
            imageLoad(imgInt, imageView, true);
        } catch (Exception e) {
            e.printStackTrace();
            imageLoad(imgRes, imageView, true);
        }
    }

    public static void imageLoad(Context context, Object url, ImageView imageView, int imageWidth, int imageHeight) {
        // Caching stays on and the default placeholder is used.
        imageLoad(context, url, imageView, imageWidth, imageHeight, false, true);
    }

    public static void imageLoad(Context context, Object url, ImageView imageView, int imageWidth, int imageHeight, boolean isNoCache, boolean isNeedDefaultRes, int defaultRes) {
        // Using the application context ties the request to the application rather than to one
        // activity's lifecycle.
        DrawableTypeRequest drawableTypeRequest = Glide.with(context.getApplicationContext()).load(url);
        // Layout params may hold MATCH_PARENT (-1), WRAP_CONTENT (-2) or 0; the override is
        // applied only when both are positive.
        if (imageWidth > 0 && imageHeight > 0)
            drawableTypeRequest.override(imageWidth, imageHeight);

        if (isNoCache) {
            drawableTypeRequest.skipMemoryCache(isNoCache);
            drawableTypeRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
            // A signature from the current time gives every request a new cache key, so entries
            // stored earlier are never reused.
            drawableTypeRequest.signature(new StringSignature(String.valueOf(System.currentTimeMillis())));
        }
        drawableTypeRequest.dontAnimate();
        DrawableRequestBuilder drawableRequestBuilder = drawableTypeRequest.dontTransform();

        // placeholder shows while loading, error on failure and fallback when the model is null.
        if (isNeedDefaultRes)//给ImageView设置默认图片
            drawableRequestBuilder
                    .placeholder(defaultRes)
                    .error(defaultRes)
                    .fallback(defaultRes);
        drawableRequestBuilder.into(imageView);
    }

    public static void imageLoad(Context context, Object url, ImageView imageView, int imageWidth, int imageHeight, boolean isNoCache, boolean isNeedDefaultRes) {
        // The default drawable is app_loading from the imagepicker resources.
        imageLoad(context, url, imageView, imageWidth, imageHeight, isNoCache, isNeedDefaultRes, io.flutter.plugins.imagepicker.R.drawable.app_loading);
    }

    public static void imageLoad(Object imageResId, ImageView imageView) {
        imageLoad(imageResId, imageView, false);
    }

    public static void imageLoad(Object imageResId, ImageView imageView, boolean isNoCache) {

        // Stays zero when the view has no layout params, which skips the size override.
        int width = 0;
        int height = 0;
        if (imageView.getLayoutParams() != null) {
            width = imageView.getLayoutParams().width;
            height = imageView.getLayoutParams().height;
        }

        imageLoad(imageView.getContext().getApplicationContext(), imageResId, imageView, width, height, isNoCache, true);
    }

    public interface OnLoadListener {
        void onLoadComplete(Bitmap bitmap);
    }

    public static void getBitmap(ImageView imageView, Object resId, final OnLoadListener onLoadListener) {
        // These are the measured sizes, which are 0 before the view has been laid out; the image
        // then keeps its own size.
        int width = imageView.getWidth();
        int height = imageView.getHeight();

        getBitmap(imageView.getContext(), width, height, resId, onLoadListener);
    }

    public static void getBitmap(Context context, int width, int height, Object resId, final OnLoadListener onLoadListener) {
        BitmapTypeRequest bitmapTypeRequest = Glide.with(context).load(resId).asBitmap();
        // As in imageLoad, the override is applied only when both sizes are positive; otherwise
        // the image keeps its own size.
        if (width > 0 && height > 0)
            bitmapTypeRequest.override(width, height);
        bitmapTypeRequest
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (onLoadListener != null)
                            onLoadListener.onLoadComplete(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // Failure is reported as a null bitmap, so callers must null-check to tell
                        // it from success.
                        if (onLoadListener != null)
                            onLoadListener.onLoadComplete(null);
                    }
                });
    }


    public static void imageLoad(ImageView imageView, Object resId, final OnLoadStatusListener onLoadStatusListener) {
        Glide.with(imageView.getContext())
                .load(resId)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        // The super call puts the drawable on the view before the listener runs;
                        // on failure the listener is never called.
                        super.onResourceReady(resource, animation);
                        if (onLoadStatusListener != null)
                            onLoadStatusListener.onLoadFinish();
                    }
                });
    }

    public interface OnLoadStatusListener {
        void onLoadFinish();
    }
}
