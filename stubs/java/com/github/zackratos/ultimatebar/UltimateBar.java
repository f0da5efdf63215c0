/*
 * Stand-in for UltimateBar 2.x: the members this project calls (from Java, through the Kotlin
 * companion). Sets the status bar of an activity's window: transparent over the content
 * (immersionBar) or painted with a drawable (drawableBar), with dark or light icons.
 */
package com.github.zackratos.ultimatebar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class UltimateBar {

    public static final Companion Companion = new Companion();

    private final Activity activity;
    private final boolean statusDark;
    private final Drawable statusDrawable;

    private UltimateBar(Builder builder) {
        this.activity = builder.activity;
        this.statusDark = builder.statusDark;
        this.statusDrawable = builder.statusDrawable;
    }

    public static final class Companion {

        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }
    }

    public static class Builder {

        private final Activity activity;
        private boolean statusDark;
        private Drawable statusDrawable;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Dark icons, for a light status bar.
         */
        public Builder statusDark(boolean statusDark) {
            this.statusDark = statusDark;
            return this;
        }

        public Builder statusDrawable(Drawable statusDrawable) {
            this.statusDrawable = statusDrawable;
            return this;
        }

        public UltimateBar create() {
            return new UltimateBar(this);
        }
    }

    /**
     * A transparent status bar with the content laid out under it.
     */
    public void immersionBar() {
        Window window = prepare();
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The status bar painted with the drawable, the content below it.
     */
    public void drawableBar() {
        Window window = prepare();
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
        if (statusDrawable == null || statusDrawable instanceof ColorDrawable) {
            window.setStatusBarColor(statusDrawable == null ? Color.TRANSPARENT : ((ColorDrawable) statusDrawable).getColor());
            return;
        }
        // another drawable is drawn by a view over the status bar's place in the decor
        window.setStatusBarColor(Color.TRANSPARENT);
        ViewGroup decorGroup = (ViewGroup) decor;
        View bar = decorGroup.findViewWithTag(UltimateBar.class);
        if (bar == null) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
            bar = new View(activity);
            bar.setTag(UltimateBar.class);
            decorGroup.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        bar.setBackground(statusDrawable);
    }

    /**
     * Lets the window draw its own status bar and sets the colour of the icons.
     */
    private Window prepare() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(statusDark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        return window;
    }
}
