/*
 * Binds FAQ entries to rows of layout_faq_item. Each entry's selected flag sets how its row looks:
 * the title font weight, the leading open or close icon, and whether the answer text shows. Answer
 * text can hold underlined link phrases that open a URL in the system browser. The title is
 * registered as a child click so the host can flip selection, and setAllSelect sets the flag on
 * every entry but one, then redraws all rows.
 */
package com.belritra.okmusi.view.buy.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.price.ClickableBean;
import com.belritra.okmusi.entity.price.FAQBean;
import com.belritra.okmusi.router.IntentHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.StringUtil;

import java.util.List;

public class FAQAdapter extends BaseQuickAdapter<FAQBean,BaseViewHolder> {


    public FAQAdapter(Context context, List<FAQBean> data) {
        super(R.layout.layout_faq_item,data);
        // mContext is the base adapter's field; convert and the link spans read resources and
        // start the browser through it.
        this.mContext=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FAQBean item) {
        helper.addOnClickListener(R.id.tv_faq_title);
        CustomTextSkinView it= helper.getView(R.id.tv_faq_title);
        it.setFontName(mContext,item.isSelected()?mContext.getResources().getString(R.string.font_opensans_semibold):
                mContext.getResources().getString(R.string.font_opensans_regular));
        it.setCompoundDrawablesWithIntrinsicBounds(item.isSelected()?R.drawable.ic_close_faq:R.drawable.ic_open_faq,0,0,0);
        CustomTextSkinView t = helper.getView(R.id.tv_faq_content);

        helper.setText(R.id.tv_faq_title,item.getTitle());
        t.setVisibility(item.isSelected()?View.VISIBLE:View.GONE);
        // Plain text is set first so a recycled row loses any spans left from its previous item;
        // setClickableStr replaces it only when the entry has link phrases.
        t.setText(item.getFaqStr());
        setClickableStr(t,item);

    }

    private void setClickableStr(CustomTextSkinView t, FAQBean item){
        if(item.getClickableStr()!=null){
            // spans[i] and strings[i] stay index-aligned, pairing each link phrase with a span
            // that opens its own URL, captured per loop pass in clickableBean.
            final ClickableSpan[] spans=new ClickableSpan[item.getClickableStr().length];
            String[] strings=new String[item.getClickableStr().length];
            for (int i=0;i<item.getClickableStr().length;i++){
                final ClickableBean clickableBean = item.getClickableStr()[i];
                spans[i]=new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mContext.getResources().getColor(R.color.color_4406da));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        IntentHelper.toSystemBrowser(mContext,clickableBean.getUrl());
                    }
                };
                strings[i]=clickableBean.getClickableStr();
            }

            t.setText(StringUtil.getUnderLineSpannables(spans,item.getFaqStr(),
                    strings));
            // Without LinkMovementMethod, taps on the spans would not reach onClick.
            t.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setAllSelect(boolean select,int index){
        // Example: with four entries, setAllSelect(false, 2) clears entries 0, 1 and 3 and leaves
        // entry 2 as it was; an index of -1 changes every entry.
        for (FAQBean b:mData) {
            if(mData.indexOf(b)!=index){
                b.setSelected(select);
            }
        }
        notifyDataSetChanged();
    }
}
