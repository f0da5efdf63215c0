/*
 * Binds each bookmark to a book_remark_item row that shows its title, its source URL and a
 * one-character badge made from the title. Taps on the row's delete view are not handled here;
 * they go to whatever child-click listener the owner sets on the base adapter.
 */
package com.belritra.okmusi.view.fragment.browser.adapter;

import android.content.Context;
import android.widget.TextView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BrowserItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BookmarksAdapter extends BaseQuickAdapter<BrowserItem , BaseViewHolder> {
    private List<BrowserItem> data;
    private Context mContext;

    public BookmarksAdapter(Context context, List<BrowserItem> datas) {
        super(R.layout.book_remark_item, datas);

        this.mContext=context;
        this.data = datas;
    }

    @Override
    protected void convert(BaseViewHolder helper, BrowserItem item) {

        CustomTextSkinView tv_title = (CustomTextSkinView) helper.getView(R.id.title);
        CustomTextSkinView tv_content = (CustomTextSkinView) helper.getView(R.id.content);
        TextView tv = helper.getView(R.id.tv);

        // Registering the delete id sends taps on it to the owner's child-click listener, so
        // removal is handled outside this class.
        helper.addOnClickListener(R.id.delete);
        tv_title.setText(item.getTitle());
        tv_content.setText(item.getSourceUrl());
        // Clears any compound drawables on the badge before its background is set.
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
        tv.setBackgroundResource(R.drawable.book_marks_txt_bg);
        // An empty title skips the badge text; for example, the title "News" gives the badge "N".
        if(item.getTitle().length()>0){
            CharSequence sequence=item.getTitle().subSequence(0,1);
            String tvString=sequence.toString();
            tv.setText(tvString);
        }
    }
}
