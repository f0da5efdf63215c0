/*
 * Text view whose typeface comes from a font file in the app's assets/fonts folder. The file name
 * is read from the CustomTextView styleable when the view is inflated, or passed later to
 * setFontName. init gives subclasses the same TypedArray through attrsLoad, recycles it, and only
 * then loads the font.
 */
package com.belritra.okmusi.custom.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belritra.okmusi.R;

public class CustomTextSkinView extends AppCompatTextView {
    protected String mFontName;
    protected Typeface mTypeFace;

    public CustomTextSkinView(Context context) {
        this(context, null);
    }

    public CustomTextSkinView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public CustomTextSkinView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // A null or empty name only stores the name, leaving the current typeface and mTypeFace as
        // they were; a name with no matching asset makes createFromAsset throw.
        if (!TextUtils.isEmpty(mFontName)) {
            mTypeFace = getTypeFace(context, mFontName);
            setTypeface(mTypeFace);
        }
    }

    public static Typeface getTypeFace(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /**
     * Runs from init inside this class's constructor, before any subclass field initializers, and
     * must read all it needs before returning because the array is recycled right after.
     */
    protected void attrsLoad(TypedArray typedArray) {

    }


}
