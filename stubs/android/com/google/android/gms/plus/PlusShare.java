package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Google+ share API (com.google.android.gms.plus.PlusShare), which no registry
 * serves. Builder makes an ACTION_SEND intent of the given type that carries the content URL as
 * its text.
 */
public class PlusShare {

    public static class Builder {

        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Context context) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            intent.putExtra(Intent.EXTRA_TEXT, uri.toString());
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
