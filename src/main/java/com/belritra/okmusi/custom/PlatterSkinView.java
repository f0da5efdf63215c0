/*
 * Subclass of PlatterView that adds no behaviour: each constructor passes its arguments straight
 * to the matching PlatterView constructor, so the rotation is prepared and controlled exactly as
 * there.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The turning record of the skinned title bars (library, player, private space); it turns the
 * same way as PlatterView.
 */
public class PlatterSkinView extends PlatterView {
    public PlatterSkinView(Context context) {
        super(context);
    }

    public PlatterSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlatterSkinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
