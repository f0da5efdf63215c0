/*
 * Adds nothing of its own: the three constructors forward to the matching LoadingView
 * constructors. This lets the view be created in code or inflated from layout XML, with or without
 * a default style attribute.
 */
package com.belritra.okmusi.custom.hint;

import android.content.Context;
import android.util.AttributeSet;

import com.belritra.okmusi.LoadingView;

/**
 * Loading hint over the video preview of a search result while its media is parsed: the
 * LoadingView states, with the spinner tinted by the caller for the dark player.
 */
public class SearchResultParseView extends LoadingView {
    public SearchResultParseView(Context context) {
        super(context);
    }

    public SearchResultParseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultParseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
