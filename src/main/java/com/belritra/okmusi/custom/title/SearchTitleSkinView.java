/*
 * A search title bar built on CustomTitleSkinView that hides the base title text and shows an edit
 * field in its place. After the base click handling runs, tapping the clear icon empties the
 * field. showClear shows or hides the clear icon, and getEditText exposes the field so callers can
 * read the query or watch its changes.
 */
package com.belritra.okmusi.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomEditText;

public class SearchTitleSkinView extends CustomTitleSkinView {
    private CustomEditText mEdit;
    private ImageView mIvClear;
    public SearchTitleSkinView(Context context) {
        this(context, null);
    }

    public SearchTitleSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mEdit = (CustomEditText) findViewById(R.id.edit);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        // tv_title is inherited from the base class; hiding it with GONE frees its space for the
        // edit field.
        tv_title.setVisibility(GONE);
        mEdit.setVisibility(VISIBLE);

        mIvClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.iv_clear){
            mEdit.setText("");
        }
    }

    public EditText getEditText() {
        return mEdit;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden clear icon takes up no room in the layout.
     */
    public void showClear(boolean isShow){
        if(isShow){
            mIvClear.setVisibility(VISIBLE);
        }else{
            mIvClear.setVisibility(GONE);
        }
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.layout_search_title;
    }

}
