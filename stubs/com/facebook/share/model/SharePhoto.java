// Stand-in for the Facebook SDK's SharePhoto: a picture to share.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Holds only a bitmap; the SDK's photo can also take an image URL.
 */
public final class SharePhoto {
    private final Bitmap bitmap;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
    }

    public Bitmap getBitmap() { return bitmap; }

    public static final class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
