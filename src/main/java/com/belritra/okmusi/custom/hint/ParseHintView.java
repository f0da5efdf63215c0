/*
 * Adds no behaviour of its own: each constructor passes its arguments to the matching LoadingView
 * constructor. The view can therefore be created in code or inflated from layout XML, with or
 * without a style attribute.
 */
package com.belritra.okmusi.custom.hint;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.okmusi.LoadingView;

/**
 * Loading hint of the parse and list dialogs (and the search "load more" row): the LoadingView
 * states, loading with a tip while a link is parsed, retry when it failed.
 */
public class ParseHintView extends LoadingView {
    public ParseHintView(Context context) {
        super(context);
    }

    public ParseHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParseHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
