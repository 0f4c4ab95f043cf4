/*
 * A Glide bitmap target that shows a loaded bitmap in an image view, or an initials avatar built
 * from the stored string when loading fails.
 */
package com.elvalio.itelmobiledialer.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

final class ImageViewTarget extends BitmapImageViewTarget {
    final ImageView imageView;
    final String imageUrl;

    /**
     * The view given to the parent class can differ from the one drawn into; setResource and
     * onLoadFailed both use the second argument.
     */
    ImageViewTarget(ImageView imageView, ImageView target, String str) {
        super(imageView);
        this.imageView = target;
        this.imageUrl = str;
    }

    @Override
    protected final void setResource(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable errorDrawable) {
        ImageUtil.InitialsAvatar.setInitialsImage(imageUrl, imageView);
    }
}
