/*
 * Draws search-suggestion chips in rows of four, each with a rounded background, a tinted music
 * icon and the keyword text, all colored from the item's "#RRGGBB" string. The keyword stored
 * through setSelectKeyWord marks one chip as selected. That chip gets white text and icon on the
 * opaque item color. Every other chip gets item-colored text, and getColor builds translucent
 * copies of the item color for its background and icon by putting alpha digits in front of the
 * hex. Margins and height are recomputed on every bind, so recycled views always get the spacing
 * for their column.
 */
package com.belritra.okmusi.view.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.search.ContentBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevia.lib.utils.DrawableHelper;
import com.brimevia.lib.utils.PixelUtils;

import java.util.List;

public class SearchWordAdapter extends BaseQuickAdapter<ContentBean , BaseViewHolder> {

    private Context mContext;
    /**
     * When empty, no chip is selected; otherwise it is matched with equals against each item's
     * keyword in convert.
     */
    private String mKeyWord= "";

    public SearchWordAdapter(Context context, List<ContentBean> datas) {
        super(R.layout.suggestion_site_item, datas);
        this.mContext = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, ContentBean item) {
        CustomTextSkinView tvName =  helper.getView(R.id.tv_tip);
        ImageView ivMusic = helper.getView(R.id.iv_icon);

        // A new drawable is built on each bind, so colors never carry over between recycled rows;
        // it becomes the row background at the end.
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setCornerRadius(10f);

        tvName.setText(item.getKeyWord());
        tvName.setTextSize(11f);

        // The cast throws ClassCastException if iv_icon holds any other kind of drawable.
        VectorDrawable vectorDrawable = (VectorDrawable) ivMusic.getDrawable();
        if (!TextUtils.isEmpty(mKeyWord)) {
            // Selected chip: white text and icon on the opaque item color.
            if (mKeyWord.equals(item.getKeyWord())){
                setTextColor("#FFFFFF",tvName);
                setGradientColor(item,gd,false);
                setVectorTint(vectorDrawable, false, "#FFFFFF",ivMusic);
            } else {
                // Unselected chip: item-colored text, a "1A" alpha background and a "26" alpha
                // icon.
                setTextColor(item.getColor(),tvName);
                setGradientColor(item,gd,true);
                setVectorTint(vectorDrawable, true, item.getColor(),ivMusic);
            }
        } else {
            setTextColor(item.getColor(),tvName);
            setGradientColor(item,gd,true);
            setVectorTint(vectorDrawable, true, item.getColor(),ivMusic);
        }

        View convertView = helper.getConvertView();
        ViewGroup.MarginLayoutParams parentLayout = (ViewGroup.MarginLayoutParams) convertView.getLayoutParams();


        // last item of each row of four also gets a right margin
        if (helper.getAdapterPosition() % 4 == 3){
            // For example, positions 3, 7 and 11 get the 8dp right margin and all others get 0.
            // Every chip gets 8dp left and top margins and a 34dp height.
            parentLayout.rightMargin = PixelUtils.dp2px(mContext,8);
        }else {
            parentLayout.rightMargin = 0;
        }
        parentLayout.leftMargin= PixelUtils.dp2px(mContext,8) ;
        parentLayout.topMargin = PixelUtils.dp2px(mContext,8);
        parentLayout.height = PixelUtils.dp2px(mContext,34);
        convertView.setLayoutParams(parentLayout);

        convertView.setBackgroundDrawable(gd);
    }

    /**
     * The tint starts as white and is replaced by the parsed string when one is given. With
     * checkNull, the "26" alpha version from getColor is used instead, so "#FF0000" becomes
     * #26FF0000, about 15% opaque. A non-empty but malformed string makes Color.parseColor throw
     * IllegalArgumentException.
     */
    private void setVectorTint(Drawable vectorDrawable, boolean checkNull, String colorString,ImageView ivIcon) {
        int colorOrigin = mContext.getResources().getColor(android.R.color.white);

        if (!TextUtils.isEmpty(colorString)) {
            colorOrigin = Color.parseColor(colorString);
        }
        int color = colorOrigin;

        if (checkNull) {
            color = getColor(colorString, "26", colorOrigin);
        }
        DrawableHelper.withContext(mContext)
                .withColor(color)
                .withDrawable(R.drawable.ic_music_small)
                .tint()
                .applyTo(ivIcon);
    }

    /**
     * An empty item color stays on color_f5f5f5 either way. With checkNull and a color set, the
     * alpha "1A" (26/255, about 10%) is used, so "#3366CC" becomes #1A3366CC.
     */
    private void setGradientColor(ContentBean item,GradientDrawable gd,boolean checkNull) {
        int colorOrigin = mContext.getResources().getColor(R.color.color_f5f5f5);
        if (!TextUtils.isEmpty(item.getColor())) {
            colorOrigin = Color.parseColor(item.getColor());
        }
        int color1 = colorOrigin;
        if (checkNull) {
            if (!TextUtils.isEmpty(item.getColor())) {
                color1 = getColor(item.getColor(), "1A", colorOrigin);
            }
        }

        gd.setColor(color1);
    }

    // prefixes the given alpha hex digits to a "#RRGGBB" color string
    private int getColor(String colorString, String alpha, int colorOrigin) {
        // An empty string falls back to color_5c5c5c, and a string without '#' returns colorOrigin
        // unchanged.
        if (TextUtils.isEmpty(colorString)) {
            return mContext.getResources().getColor(R.color.color_5c5c5c);
        }
        int startIndex = colorString.indexOf("#");
        if (startIndex != -1) {
            // Keeps everything after the first '#', so the input needs exactly six hex digits
            // there. For example, "26" with "#FF0000" gives "#26FF0000", while eight input digits
            // would give ten, which parseColor rejects.
            return Color.parseColor("#".concat(alpha).concat(colorString.substring(startIndex + 1)));
        }
        return colorOrigin;
    }

    /**
     * An empty color string falls back to black.
     */
    private void setTextColor(String textColor,CustomTextSkinView tvTip) {
        if (!TextUtils.isEmpty(textColor)) {
            tvTip.setTextColor(Color.parseColor(textColor));
        } else {
            tvTip.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Only stores the keyword; the owner must notify the adapter afterwards for the chips to
     * redraw with the new selection.
     */
    public void setSelectKeyWord(String keyWord) {
        this.mKeyWord = keyWord;
    }
}
