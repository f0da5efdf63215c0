/*
 * Nav-drawer entry that opens one fixed directory: a subclass supplies the directory through
 * getFile, and clicking replaces the activity's fragment with a FolderFragment for it, while the
 * subtitle and icon are derived from that same file.
 */
package com.belritra.filemanager.nav_drawer;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.belritra.filemanager.folders.FolderActivity;
import com.belritra.filemanager.folders.FolderFragment;
import com.belritra.filemanager.utils.FileUtils;

import java.io.File;

/**
 * Represents a short-cut for the nav-drawer that brings the user to a specified directory when selected
 */
public abstract class NavDrawerShortcut implements NavDrawerAdapter.NavDrawerItem {
    public abstract File getFile();

    @Override
    public int getViewType() {
        // All shortcuts share view type 0 in the adapter.
        return 0;
    }

    @Override
    public boolean onClicked(FolderActivity activity) {
        // Clicking the folder that is already shown does nothing, but the click is still reported
        // as handled.
        if (getFile().equals(activity.getLastFolder())) {
            return true;
        }

        Bundle args = new Bundle();
        args.putString("directory", getFile().getAbsolutePath());

        FolderFragment fragment = new FolderFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment);

        return true;
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return FileUtils.getUserFriendlySdcardPath(getFile());
    }

    @Override
    public void setImageToView(ImageView imageView) {
        imageView.setImageResource(FileUtils.getFileIconResource(getFile()));
    }
}
