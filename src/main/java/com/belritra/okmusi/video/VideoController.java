/*
 * Media controller that adds nothing to the library's DefaultMediaController; its one override
 * returns the parent's selection fragment unchanged.
 */
package com.belritra.okmusi.video;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import tcking.github.com.giraffeplayer2.DefaultMediaController;

public class VideoController extends DefaultMediaController {

    public VideoController(Context context) {
        super(context);
    }

    @Override
    protected DialogFragment getSelectFragment() {
        return super.getSelectFragment();
    }
}
