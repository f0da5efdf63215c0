/*
 * Builds an overlay from the instagram_guard layout that shows a download tip with an inline image
 * and a button. Tapping the button hides the overlay and then asks the listener from setListener
 * to start downloading; with no listener the overlay only hides. All wiring happens in init, which
 * each constructor runs once.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.callback.onSourceGuardListener;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.brimevia.lib.utils.StringUtil;

public class InstagramGuardView extends LinearLayout {
    private CustomTextSkinView mTvGotIt;
    private CustomTextSkinView mTvDownloadStory;
    private ImageView mIv;
    /**
     * May be null or set at any time; it is read only when the button is tapped, so setting it
     * after inflation still takes effect.
     */
    private onSourceGuardListener listener;

    public void setListener(onSourceGuardListener listener) {
        this.listener = listener;
    }

    public InstagramGuardView(Context context) {
        super(context);
        init();
    }

    public InstagramGuardView(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute and reaches init through the three-argument
        // constructor, so init runs once per instance.
        this(context, attrs,0);
    }

    public InstagramGuardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.instagram_guard,this);
        mTvGotIt = (CustomTextSkinView) findViewById(R.id.start_download);
        mTvDownloadStory = (CustomTextSkinView) findViewById(R.id.tv_tip_download_story);
        mTvGotIt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding comes before the callback, so the overlay is already gone when
                // startDownload runs.
                setVisibility(GONE);
                if(listener != null){
                    listener.startDownload();
                }
            }
        });
        String tip = getResources().getString(R.string.instagram_tip7);
        SpannableString ss;
        // Any app language whose string form contains "zh", such as a zh_CN locale, takes the
        // first number pair for the image span; every other language takes the second.
        if(MultiLanguages.getAppLanguage(getContext()).toString().contains("zh")){
            // The third ImageSpan argument, 0, is DynamicDrawableSpan.ALIGN_BOTTOM.
            ss=StringUtil.getImagSpannable(new ImageSpan(getContext(), R.drawable.ic_instagram_more, 0), tip, 25,26);
        }else {
            ss=StringUtil.getImagSpannable(new ImageSpan(getContext(), R.drawable.ic_instagram_more, 0), tip, 43,44);
        }
        mTvDownloadStory.setText(ss);
    }

}
