// Stand-in for Twitter Kit's TweetComposer: builds a plain Android share intent with the text and image.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            // Any app may handle this intent, whereas the kit targets the Twitter app and falls
            // back to a browser intent.
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            return intent;
        }
    }
}
