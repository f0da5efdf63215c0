/*
 * Declares only the NavDrawerItem contract: each drawer entry gives its view type, subtitle and
 * icon, and handles its own click against a FolderActivity.
 */
package com.belritra.filemanager.nav_drawer;

import android.content.Context;
import android.widget.ImageView;

import com.belritra.filemanager.folders.FolderActivity;

/**
 * Entries of the folder screen's navigation drawer.
 */
public class NavDrawerAdapter {

    public interface NavDrawerItem {
        int getViewType();

        /**
         * Handles a click on the entry; true when it was handled.
         */
        boolean onClicked(FolderActivity activity);

        CharSequence getSubTitle(Context context);

        void setImageToView(ImageView imageView);
    }
}
