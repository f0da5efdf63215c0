/*
 * Vertical LinearLayout that inflates the tiktok_guard layout into itself and wires its
 * start_download view. A click on that view hides this view and then calls the
 * onSourceGuardListener, if one is set. Each constructor path runs init once.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.callback.onSourceGuardListener;

/**
 * Guide overlay for the TikTok source, shown before its page loads: "start download" hides it
 * and hands control to the listener.
 */
public class TiktokGuardView extends LinearLayout {
    private onSourceGuardListener listener;

    public void setListener(onSourceGuardListener listener) {
        this.listener = listener;
    }

    public TiktokGuardView(Context context) {
        super(context);
        init();
    }

    public TiktokGuardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TiktokGuardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setOrientation(VERTICAL);
        // The layout is attached to this view, so each call to init adds another copy of its
        // views.
        LayoutInflater.from(getContext()).inflate(R.layout.tiktok_guard, this);
        findViewById(R.id.start_download).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the listener runs, as InstagramGuardView does.
                setVisibility(GONE);
                // Without a listener, the click still hides the overlay.
                if (listener != null) {
                    listener.startDownload();
                }
            }
        });
    }
}
