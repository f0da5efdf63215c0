/*
 * Shows each string as a dialog row in which any span enclosed in single quotes is drawn in
 * color_0096ff with the quotes removed. getColorIndex strips the quotes and collects the ranges,
 * then getColorSpannable adds a color span for each range.
 */
package com.belritra.okmusi.view.site.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.AutoSpliteTextSkinView;
import com.belritra.okmusi.entity.ColorIndexEntity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SitesDetailDialogAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Context mContext;

    public SitesDetailDialogAdapter(Context context, List<String> data) {
        super(R.layout.site_detail_item_dialog, data);
        this.mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        AutoSpliteTextSkinView textView = helper.getView(R.id.tv_site_detail);
        ArrayList<ColorIndexEntity> colorIndexEntities = new ArrayList<>();
        String content = getColorIndex(item, colorIndexEntities);
        int color = mContext.getResources().getColor(R.color.color_0096ff);
        // The ranges refer to the text with the quotes already removed, so they are applied to
        // content and not to item.
        SpannableString spannableString = getColorSpannable(color, content, colorIndexEntities);
        textView.setMText(spannableString);
        textView.setText(spannableString);
    }

    /**
     * Adds one ForegroundColorSpan per range; SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at
     * either edge of a range is not colored.
     */
    public static SpannableString getColorSpannable(int color, String content, List<ColorIndexEntity> colors) {
        SpannableString spannableString = new SpannableString(content);
        for (int i = 0; i < colors.size(); i++) {
            ColorIndexEntity index = colors.get(i);
            spannableString.setSpan(new ForegroundColorSpan(color), index.getStart(), index.getEnd(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    // Removes the single quotes from the text and records each quoted range for highlighting
    private String getColorIndex(String item, List<ColorIndexEntity> colors) {
        List<Integer> hlist = new ArrayList<>();
        StringBuilder contentBuilder = new StringBuilder(item);
        // Each quote is removed when it is found and i is decremented, so the recorded indices are
        // already positions in the quote-free text. For example, "a 'bc' d" records 2 and 4 and
        // yields "a bc d".
        for (int i = 0; i < contentBuilder.length(); i++) {
            if (contentBuilder.charAt(i) == '\'') {
                hlist.add(i);
                contentBuilder.replace(i, i + 1, "");
                i--;
            }
        }
        for (int j = 0; j < hlist.size(); j++) {
            // Quotes are paired in order (1st with 2nd, 3rd with 4th, and so on). A final unpaired
            // quote produces no range, and two adjacent quotes produce an empty range.
            if (j % 2 == 1) {
                ColorIndexEntity colorIndexEntity = new ColorIndexEntity();
                colorIndexEntity.setStart(hlist.get(j - 1));
                colorIndexEntity.setEnd(hlist.get(j));
                colors.add(colorIndexEntity);
            }
        }
        return contentBuilder.toString();

    }
}
