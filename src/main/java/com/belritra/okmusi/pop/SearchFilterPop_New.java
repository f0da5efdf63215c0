/*
 * Shows a full-width dropdown of search filter labels in three groups (upload date, duration and
 * feature) and reports the label the user picks. setFitLabelDate needs the three LabelsView fields
 * that configPop binds. It sorts the incoming filter beans into groups by their label text, fills
 * each view, restores the selections the beans mark as selected, and then attaches change
 * listeners. Each change sends the chosen bean's search params to the registered listener and
 * closes the popup. showPop places the popup relative to the parent view.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.LabelsView;
import com.belritra.okmusi.entity.SearchResults;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFilterPop_New extends BasePoppuWindow {

    /**
     * A label joins a group only when its simple text exactly equals one of these strings, case
     * included.
     */
    List<String> targetUpload = Arrays.asList("Today", "This week", "This month", "This year");
    List<String> targetDuration = Arrays.asList("Under 4 minutes", "4 - 20 minutes", "Over 20 minutes");
    List<String> targetFeature = Arrays.asList("4K", "HD", "Subtitles/CC", "Live");

    private LabelsView labelUpload;
    private LabelsView labelDuration;
    private LabelsView labelFeature;

    private SearchFilterPopWindow_New.OnSearchFilterLabelListener mOnSearchFilterLabelListener;

    private ImageView ivBlurDrawable;

    /**
     * Rebuilt on every setFitLabelDate call; an index into one of these lists is the position of
     * the same bean in the matching LabelsView.
     */
    private List<SearchResults.FitBean> uploadList = new ArrayList<>();
    private List<SearchResults.FitBean> durationList = new ArrayList<>();
    private List<SearchResults.FitBean> featureList = new ArrayList<>();
    /**
     * Positions in featureList whose beans are marked selected, handed to the feature view
     * together so several can start selected.
     */
    private List<Integer> featureSelect = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.layout_search_filter_menu_new;
    }

    public SearchFilterPop_New(Context context, View parentView) {
        super(context, parentView);
    }

    /**
     * Sizes the popup to the full width and its content's height; the transparent background with
     * outside touch and focus lets a tap outside or the back key close it.
     */
    @Override
    protected void configPop(View root) {
        super.configPop(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        labelUpload = (LabelsView) root.findViewById(R.id.label_upload);
        labelDuration = (LabelsView) root.findViewById(R.id.label_duration);
        labelFeature = (LabelsView) root.findViewById(R.id.label_feature);
    }

    /**
     * Each call replaces all three groups, because the lists and the saved feature selection are
     * cleared first; fitBeans and each bean's label must be non-null since the text is read
     * directly.
     */
    public void setFitLabelDate(final List<SearchResults.FitBean> fitBeans) {
        uploadList.clear();
        durationList.clear();
        featureList.clear();
        featureSelect.clear();
        // Each bean goes into at most one group, the first whose list holds its text, and beans
        // with empty text or text in no list are dropped; for example "HD" goes to features,
        // "Under 4 minutes" to duration, and any other text is skipped.
        for (int i = 0; i < fitBeans.size(); i++) {
            if(TextUtils.isEmpty(fitBeans.get(i).getLabel().getSimpleText())) {
                continue;
            }
            if(targetUpload.contains(fitBeans.get(i).getLabel().getSimpleText())) {
                uploadList.add(fitBeans.get(i));
                continue;
            }
            if(targetDuration.contains(fitBeans.get(i).getLabel().getSimpleText())) {
                durationList.add(fitBeans.get(i));
                continue;
            }
            if(targetFeature.contains(fitBeans.get(i).getLabel().getSimpleText())) {
                featureList.add(fitBeans.get(i));
                continue;
            }
        }
        // Labels are set before the selections below, because those selections are given as
        // positions in these lists.
        labelUpload.setLabels(uploadList, new LabelsView.LabelTextProvider<SearchResults.FitBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, SearchResults.FitBean data) {
                return data.getLabel().getSimpleText();
            }
        });
        labelDuration.setLabels(durationList, new LabelsView.LabelTextProvider<SearchResults.FitBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, SearchResults.FitBean data) {
                return data.getLabel().getSimpleText();
            }
        });
        labelFeature.setLabels(featureList, new LabelsView.LabelTextProvider<SearchResults.FitBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, SearchResults.FitBean data) {
                return data.getLabel().getSimpleText();
            }
        });


        // Only the exact status FILTER_STATUS_SELECTED marks a label as selected, and each
        // matching upload position is passed to the view one call at a time.
        if(uploadList.size() > 0) {
            for (int j = 0; j < uploadList.size(); j++) {
                if(uploadList.get(j).getStatus() == null
                        || TextUtils.isEmpty(uploadList.get(j).getStatus())) {
                    continue;
                }
                if(("FILTER_STATUS_SELECTED").equals(uploadList.get(j).getStatus())) {
                    labelUpload.setSelects(j);
                }
            }
        }
        if(durationList.size() > 0) {
            for (int j = 0; j < durationList.size(); j++) {
                if(durationList.get(j).getStatus() == null
                        || TextUtils.isEmpty(durationList.get(j).getStatus())) {
                    continue;
                }
                if(("FILTER_STATUS_SELECTED").equals(durationList.get(j).getStatus())) {
                    labelDuration.setSelects(j);
                }
            }
        }
        // Unlike the other two groups, feature positions are gathered first and applied in one
        // call.
        if(featureList.size() > 0) {
            for (int j = 0; j < featureList.size(); j++) {
                if(featureList.get(j).getStatus() == null
                        || TextUtils.isEmpty(featureList.get(j).getStatus())) {
                    continue;
                }
                if(("FILTER_STATUS_SELECTED").equals(featureList.get(j).getStatus())) {
                    featureSelect.add(j);
                }
            }
            labelFeature.setSelects(featureSelect);
        }

        // Listeners are attached after the initial selections are applied, so they are not yet
        // registered while those are restored. The second argument is true when any of the three
        // groups still has a selected label after the change, and false, for example, after the
        // only selected label is cleared. The popup closes only when a listener is set.
        labelUpload.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                SearchResults.FitBean fitBean = (SearchResults.FitBean) data;
                if (mOnSearchFilterLabelListener != null) {
                    mOnSearchFilterLabelListener.onSearchFilterLabel(fitBean.getNavigationEndpoint().getSearchEndpoint().getParams(),
                            labelUpload.getSelectLabels().size() > 0 || labelDuration.getSelectLabels().size() > 0 || labelFeature.getSelectLabels().size() > 0);
                    dismiss();
                }
            }
        });

        // Reports duration changes the same way as the upload group.
        labelDuration.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                SearchResults.FitBean fitBean = (SearchResults.FitBean) data;
                if (mOnSearchFilterLabelListener != null) {
                    mOnSearchFilterLabelListener.onSearchFilterLabel(fitBean.getNavigationEndpoint().getSearchEndpoint().getParams(),
                            labelUpload.getSelectLabels().size() > 0 || labelDuration.getSelectLabels().size() > 0 || labelFeature.getSelectLabels().size() > 0);
                    dismiss();
                }
            }
        });

        // Reports feature changes the same way; the flag still checks all three groups.
        labelFeature.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                SearchResults.FitBean fitBean = (SearchResults.FitBean) data;
                if (mOnSearchFilterLabelListener != null) {
                    mOnSearchFilterLabelListener.onSearchFilterLabel(fitBean.getNavigationEndpoint().getSearchEndpoint().getParams(),
                            labelUpload.getSelectLabels().size() > 0 || labelDuration.getSelectLabels().size() > 0 || labelFeature.getSelectLabels().size() > 0);
                    dismiss();
                }
            }
        });
    }

    /**
     * The listener is read at change time, so it can be set before or after setFitLabelDate.
     */
    public void setListener(SearchFilterPopWindow_New.OnSearchFilterLabelListener listener) {
        mOnSearchFilterLabelListener = listener;
    }

    /**
     * Does nothing while already showing; otherwise the offsets come from UIUtil for the parent
     * and content views and are applied with end-top gravity.
     */
    public void showPop() {
        if(isShowing()) return;
        int[] parentLocation = UIUtil.calculatePopWindowPos(getParentView(), getContentView(), false);
        showAtLocation(getParentView(), Gravity.END | Gravity.TOP, parentLocation[0], parentLocation[1]);
    }

}
