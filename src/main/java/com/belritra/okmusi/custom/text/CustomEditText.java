/*
 * Subclass of the AppCompat edit text that adds a one-shot flag for text changes made by code. The
 * flag is separate from the text: setting text never raises or clears it, so the caller and the
 * watcher have to do both.
 */
package com.belritra.okmusi.custom.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that can flag a change made by code: the caller sets isSetText(true) before setText,
 * and a watcher (CustomTextWatcher) reads and clears the flag to tell it from typing.
 */
public class CustomEditText extends AppCompatEditText {
    private boolean mIsSetText;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text as a plain string, spans dropped; empty rather than null.
     */
    public String getContent() {
        return getText() == null ? "" : getText().toString();
    }

    public boolean isSetText() {
        return mIsSetText;
    }

    /**
     * Setter despite its name. Nothing in this class clears the flag, so if the watcher does not
     * reset it, later typing would still be taken for a change made by code.
     */
    public void isSetText(boolean isSetText) {
        mIsSetText = isSetText;
    }
}
