/*
 * Loads images from a path into ImageViews through Glide with no transformation applied. The
 * variants add a placeholder resource or hide a progress bar once loading ends. Each load takes
 * its Context from the target view.
 */
package com.dallavex.android.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageManager implements BaseManager {

    @Override
    public void onInit() {

    }

    @Override
    public void onExit() {

    }

    public void setImage(ImageView imageView, String path) {
        Context context = imageView.getContext();
        Glide.with(context).load(path).dontTransform().into(imageView);
    }

    public void setImage(ImageView imageView, String path, int resourceId) {
        Context context = imageView.getContext();
        // The placeholder resource is shown in the view until the load finishes.
        Glide.with(context).load(path).placeholder(resourceId).dontTransform().into(imageView);
    }

    public void setImage(ImageView imageView, String path, ProgressBar progressBar) {
        Context context = imageView.getContext();
        Glide.with(context).load(path).listener(new ProgressRequestListener(progressBar))
                .dontTransform().into(imageView);
    }

    /**
     * Hides the bar on both success and failure but never shows it, so the caller makes it visible
     * first. Returning false lets Glide still set the loaded image or error on the target.
     */
    private class ProgressRequestListener implements RequestListener<String, GlideDrawable> {

        private ProgressBar mProgressBar;

        public ProgressRequestListener(ProgressBar progressBar) {
            mProgressBar = progressBar;
        }

        @Override
        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
            mProgressBar.setVisibility(View.GONE);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            mProgressBar.setVisibility(View.GONE);
            return false;
        }

    }

}
