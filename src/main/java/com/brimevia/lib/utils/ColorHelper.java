/*
 * A lazily created shared instance that reads a colour from a theme attribute.
 */
package com.brimevia.lib.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Resolves colours from the current theme, so views follow the active skin.
 */
public class ColorHelper {
    private static ColorHelper colorHelper;

    public static ColorHelper getColorHelper() {
        if (colorHelper == null) {
            colorHelper = new ColorHelper();
        }
        return colorHelper;
    }

    /**
     * The colour that the theme of context gives to attr, whether the attribute holds a colour
     * value or a colour resource.
     */
    public int getColorFromAttr(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing resolveRefs as true follows attribute references to the final value.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        // A non-zero resourceId means the attribute points at a colour resource, loaded through
        // ContextCompat. Otherwise data holds the literal ARGB value, or 0 when the attribute was
        // not found.
        if (typedValue.resourceId != 0) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }
}
