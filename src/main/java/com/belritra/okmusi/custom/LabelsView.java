/*
 * Creates one styled TextView per item in setLabels and keeps the items in mDatas in the same
 * order as the child views, so a child's index is both its position and its data index. The
 * selection is stored nowhere but in the views' own selected state, and the colors follow it
 * through state lists. onLabelClick flips that state, setSelects overwrites it, and
 * getSelectLabels reads it back by scanning the children. Arranging the labels is left to
 * FlowLayout.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belritra.okmusi.custom.flow.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of selectable labels, one per data item. A tap on a label selects it alone, and a tap on
 * the selected label clears it; either way the listener hears about that label. setSelects sets
 * the selection from code (several at once if asked) without telling the listener.
 */
public class LabelsView extends FlowLayout {
    /**
     * Parallel to the children: index i holds the data shown by child i. It is cleared and
     * refilled only in setLabels.
     */
    private final List<Object> mDatas = new ArrayList<>();
    private OnLabelSelectChangeListener mOnLabelSelectChangeListener;

    public interface LabelTextProvider<T> {
        CharSequence getLabelText(TextView label, int position, T data);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    public LabelsView(Context context) {
        super(context);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        mOnLabelSelectChangeListener = listener;
    }

    public void setLabels(List<String> labels) {
        setLabels(labels, new LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
    }

    /**
     * Replaces all labels; the selection is cleared.
     */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        // Views and data are cleared together to keep them aligned; a null list leaves the view
        // empty.
        removeAllViews();
        mDatas.clear();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            T data = labels.get(i);
            TextView label = createLabel();
            label.setText(provider.getLabelText(label, i, data));
            // Each label captures its own index, so its click handler can look up the matching
            // item in mDatas.
            final int position = i;
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLabelClick((TextView) v, position);
                }
            });
            mDatas.add(data);
            addView(label);
        }
    }

    private void onLabelClick(TextView label, int position) {
        // For example, with label 1 selected, a tap on label 3 clears the others and reports (3,
        // true). A second tap on label 3 reports (3, false), leaving no label selected.
        boolean select = !label.isSelected();
        if (select) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(false);
            }
        }
        label.setSelected(select);
        if (mOnLabelSelectChangeListener != null) {
            mOnLabelSelectChangeListener.onLabelSelectChange(label, mDatas.get(position), select, position);
        }
    }

    public void setSelects(int... positions) {
        List<Integer> list = new ArrayList<>();
        for (int p : positions) {
            list.add(p);
        }
        setSelects(list);
    }

    /**
     * Exactly these positions end up selected; positions without a label are skipped.
     */
    public void setSelects(List<Integer> positions) {
        for (int i = 0; i < getChildCount(); i++) {
            // positions must not be null; an empty list clears every label.
            getChildAt(i).setSelected(positions.contains(i));
        }
    }

    /**
     * Positions of the selected labels, in order.
     */
    public List<Integer> getSelectLabels() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                list.add(i);
            }
        }
        return list;
    }

    private TextView createLabel() {
        float density = getResources().getDisplayMetrics().density;
        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        // Text is white when selected and gray otherwise. The empty state set comes last because
        // the first matching state wins.
        label.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFFFFFFFF, 0xFF666666}));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_selected}, roundRect(0xFF0096FF, density));
        // The same order rule applies here: the selected state is listed before the catch-all.
        bg.addState(new int[]{}, roundRect(0xFFF1F4F8, density));
        label.setBackground(bg);
        // MarginLayoutParams carry the 8dp right and bottom gaps between labels.
        MarginLayoutParams lp = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        lp.rightMargin = (int) (8 * density);
        lp.bottomMargin = (int) (8 * density);
        label.setLayoutParams(lp);
        return label;
    }

    private static GradientDrawable roundRect(int color, float density) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(14 * density);
        return d;
    }
}
