/*
 * Builds an ACTION_SEND intent from the values gathered by the nested Builder and hands it to the
 * system chooser. The Builder's setters only store values on the builder, and build copies them
 * into final fields, so changing the builder later does not affect a Share2 that was already
 * built. shareBySystem reads those fields in a fixed order: MIME type, then optional text, then
 * optional file stream. It then wraps the intent in a chooser and launches it with or without a
 * request code.
 */
package com.belritra.okmusi.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Shares text or a file through the system chooser; built with Share2.Builder.
 */
public class Share2 {

    private final Activity activity;
    private final String contentType;
    private final String title;
    private final String textContent;
    private final Uri shareFileUri;
    private final int requestCode;

    private Share2(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.title = builder.title;
        this.textContent = builder.textContent;
        this.shareFileUri = builder.shareFileUri;
        this.requestCode = builder.requestCode;
    }

    /**
     * Opens the chooser; with a request code the result comes back to the activity under it.
     */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty type falls back to text/plain. For example, a file URI shared with no
        // type set still goes out as text/plain.
        intent.setType(TextUtils.isEmpty(contentType) ? "text/plain" : contentType);
        if (!TextUtils.isEmpty(textContent)) {
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        }
        if (shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            // The flag lets the app picked in the chooser read the content URI without holding its
            // own permission to it.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent chooser = Intent.createChooser(intent, title);
        // -1 is the Builder's default, so a caller that never called setOnActivityResult gets
        // startActivity. Any other value, including 0, goes to startActivityForResult.
        if (requestCode != -1) {
            activity.startActivityForResult(chooser, requestCode);
        } else {
            activity.startActivity(chooser);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private String title;
        private String textContent;
        private Uri shareFileUri;
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The mime type, e.g. "text/plain", "audio/*".
         */
        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * The chooser's title.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
