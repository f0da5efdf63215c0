/*
 * Sets one typeface on every TextView in a view hierarchy, walking it with ViewTraverser; the
 * typeface is loaded from app assets once in a constructor and reused for each applyFont call.
 */
package com.belritra.filemanager.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Applies fonts from assets onto views and their children.
 */
public class FontApplicator {
    private final Typeface font;

    public FontApplicator(Typeface font) {
        this.font = font;
    }

    public FontApplicator(Context context, String fontPath) {
        // This constructor prefixes "fonts/" to the path, whereas the AssetManager constructor
        // uses the path exactly as given.
        this(Typeface.createFromAsset(context.getAssets(), "fonts/"+fontPath));
    }

    public FontApplicator(AssetManager assetManager, String fontPath) {
        this.font = Typeface.createFromAsset(assetManager, fontPath);
    }

    public FontApplicator applyFont(View root) {
        if (root == null) {
            return this;
        }

        ViewTraverser vt = new ViewTraverser(root);
        vt.traverse(new ViewTraverser.ForeachAction<View>() {
            @Override
            public void onElement(View element) {
                // The instanceof test also matches TextView subclasses such as Button and
                // EditText.
                if (element instanceof TextView) {
                    ((TextView) element).setTypeface(font);
                }
            }
        });

        return this;
    }

    public static Typeface getTypeFace(Context context, String fileName) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/"+fileName);
    }
}
