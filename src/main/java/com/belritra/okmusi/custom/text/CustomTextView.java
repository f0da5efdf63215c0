/*
 * Text view that loads its typeface from assets/fonts, named by an inflation attribute or by a
 * later setFontName call. init reads the name, lets subclasses read the open TypedArray through
 * attrsLoad, recycles it and then applies the font, so the font is set after any subclass
 * attributes are loaded.
 */
package com.belritra.okmusi.custom.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belritra.okmusi.R;

public class CustomTextView extends AppCompatTextView {
    protected String mFontName;
    protected Typeface mTypeFace;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // font file name under assets/fonts
        mFontName = typedArray.getString(1);
        attrsLoad(typedArray);
        typedArray.recycle();
        setFontName(context,mFontName);
    }


    public void setFontName(Context context, String fontName) {
        mFontName = fontName;
        // Passing null or "" stores the name but keeps the earlier typeface in place.
        if (!TextUtils.isEmpty(mFontName)) {
            mTypeFace = getTypeFace(context, mFontName);
            setTypeface(mTypeFace);
        }
    }

    public static Typeface getTypeFace(Context context, String fontName) {
        // The name is joined to "fonts/", so "a.ttf" loads assets/fonts/a.ttf.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /**
     * Hook for subclasses, called during construction with the still-open TypedArray, which must
     * not be kept past the call.
     */
    protected void attrsLoad(TypedArray typedArray) {

    }


}
