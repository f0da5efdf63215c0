/*
 * A radio button that, when its layout gives a font name attribute, loads that font from the app's
 * assets under "fonts/" and uses it as its typeface; without the attribute it keeps the default
 * typeface. The one- and two-argument constructors chain into the three-argument one, which reads
 * the attribute once through init.
 */
package com.belritra.okmusi.custom.radio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.belritra.okmusi.R;

@SuppressLint("AppCompatCustomView")
public class CustomRadioButton extends RadioButton {
    private String mFontName;
    private Typeface mTypeFace;

    public CustomRadioButton(Context context) {
        this(context, null);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        // Index 0 is the first attribute of the CustomRadioButton styleable, and the array is
        // recycled right after that read, so it must not be touched afterwards.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioButton);
        mFontName = styledAttributes.getString(0);
        styledAttributes.recycle();
        // A null or empty name returns early, so mTypeFace stays null and no typeface is set.
        if (TextUtils.isEmpty(mFontName)) {
            return;
        }
        mTypeFace = getTypeFace(context, mFontName);
        setTypeface(mTypeFace);
    }

    public static Typeface getTypeFace(Context context, String fontName) {
        // The name is joined onto the asset folder, so a name of "example.ttf" loads the asset
        // "fonts/example.ttf"; a new Typeface is created on each call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
        return typeface;
    }

    public String getContent() {
        return getText().toString();
    }
}
