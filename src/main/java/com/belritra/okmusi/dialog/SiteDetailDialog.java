/*
 * Shows a cancelable, full-width dialog with a title, a list of site entries built from JSON, and
 * a feedback link. init_dialog inflates the layout, binds the views and builds the list adapter
 * over the shared list field. showDialog then parses the JSON, refills that list and shows the
 * dialog only when parsing yields an entity. Tapping the underlined feedback text dismisses the
 * dialog and calls the inherited submit listener.
 */
package com.belritra.okmusi.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomRecyclerView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.ReleaseSiteEntity;
import com.belritra.okmusi.utils.UIUtil;
import com.belritra.okmusi.view.site.adapter.SitesDetailDialogAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.base.dialog.BaseDialog;
import com.brimevia.lib.utils.PixelUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class SiteDetailDialog extends BaseDialog {

    /**
     * Backing list shared with the adapter; getData clears and refills this same instance, so the
     * adapter sees the new rows without being rebuilt.
     */
    private List<String> list;
    private CustomTextSkinView mTvTitle;
    private CustomTextSkinView mTvFeedback;
    private CustomRecyclerView mRv;
    private SitesDetailDialogAdapter mSiteDetailAdapter;
    private Activity context;
    private boolean feedbackClick;

    public SiteDetailDialog(Activity context) {
        super(context, R.style.custom_dialog_scal);
        this.context = context;
    }

    @Override
    protected void init_dialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.site_detail_dialog, null);
        // Width is the full screen width; the context is cast to Activity, so a non-Activity
        // context throws ClassCastException here.
        setContentView(view, new ViewGroup.LayoutParams(PixelUtils.getScreenWidth((Activity) context), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        mRv = (CustomRecyclerView) findViewById(R.id.recycler_view);
        mTvTitle = (CustomTextSkinView) findViewById(R.id.tv_title);
        mTvFeedback = findViewById(R.id.tv_feedback);
        initRv(context);

    }

    /**
     * Parses first and returns without showing when the JSON yields no entity, so a failed parse
     * leaves the dialog hidden and its earlier contents untouched.
     */
    public void showDialog(String json) {
        if (!getData(json)) return;
        show();
    }

    private void initRv(Context context) {
        // Created before the adapter, because the adapter is handed this exact list instance.
        list = new ArrayList<>();
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mSiteDetailAdapter = new SitesDetailDialogAdapter(context, list);
        UIUtil.setRecyclerViewDivider(mRv, 0, 0, 0, 3, android.R.color.white, 1);
        mRv.setAdapter(mSiteDetailAdapter);
        mSiteDetailAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                view.getId();
            }
        });
        setCompareText(context);

    }


    /**
     * Each example becomes one row: its type string followed directly by its URLs joined with
     * newlines, with no separator after the type string. For example, type "Video:" with URLs "a"
     * and "b" gives "Video:a\nb", and an example with no URLs gives just its type string. Returns
     * false when parsing gives null.
     */
    private boolean getData(String json) {
        ReleaseSiteEntity mEntity = (ReleaseSiteEntity) GsonUtils.jsonToObject(json, ReleaseSiteEntity.class);
        if (mEntity != null) {
            // Cleared first so a second showDialog replaces rows instead of appending to them.
            list.clear();
            mTvTitle.setText(mEntity.getTitle());
            for (ReleaseSiteEntity.ExampleBean mBean : mEntity.getExample()) {
                StringBuilder item = new StringBuilder(mBean.getTypeStr());
                if (mBean.getUrl().size() > 0) {
                    for (int j = 0; j < mBean.getUrl().size(); j++) {
                        if (j != 0) item.append("\n");
                        item.append((String) mBean.getUrl().get(j));
                    }
                }
                list.add(item.toString());
            }

            // Full refresh, because the whole list content was replaced.
            mSiteDetailAdapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Underlines part of the no-find text and makes it clickable; the LinkMovementMethod set below
     * is what lets the span receive taps.
     */
    private void setCompareText(Context context) {
        String searchText = context.getResources().getString(R.string.no_find_favorate);
        String giveUsFeedbackHereText = context.getResources().getString(R.string.give_us_feedback_here);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.color_9c9c9c));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
                // Dismisses before notifying, so the listener runs with this dialog already
                // closing.
                dismiss();
                if (onSubmitListener != null) {
                    onSubmitListener.onSubmit();
                }
            }
        };
        // The span offsets are len-1-f and len-1, where len is the no-find text length and f the
        // feedback text length. With len 40 and f 10 they are 29 and 39, so the range stops one
        // character before the end of the text.
        mTvFeedback.setText(StringUtil.getUnderLineSpannable(
                clickableSpan,
                searchText,
                searchText.length()-1-giveUsFeedbackHereText.length(),
                searchText.length() - 1)
        );
        mTvFeedback.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public boolean isFeedbackClick() {
        return feedbackClick;
    }

    public void setFeedbackClick(boolean feedbackClick) {
        this.feedbackClick = feedbackClick;
    }

    public void initFeedbackClick(){
        feedbackClick = false;
    }

}
