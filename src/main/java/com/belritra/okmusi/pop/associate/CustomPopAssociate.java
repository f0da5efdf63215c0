/*
 * Shows a full-width, transparent-backed list of strings as a suggestion drop-down beneath a
 * parent view. The base constructor inflates the layout and calls configPop, which builds the
 * RecyclerView, its adapter and the shared backing list. Callers then chain addData, setKeyWord
 * and setListener and call show. Tapping a row reports its position and text to the listener and
 * closes the pop; tapping the surrounding frame only closes it.
 */
package com.belritra.okmusi.pop.associate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomRecyclerView;
import com.belritra.okmusi.pop.adapter.PopAssociateAdapter;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brimevia.lib.utils.PixelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表 pop
 */
public class CustomPopAssociate extends BasePoppuWindow {

    /**
     * Owned by this pop and shared with the adapter, so changes to it appear after a notify call.
     */
    private List<String> mList;
    private PopAssociateAdapter mAdapter;
    private CardView mCardView;


    /**
     * These fields have no initializers on purpose: configPop runs inside the base constructor,
     * before this class's field initializers, so an initializer would overwrite what configPop
     * assigned.
     */
    private CustomRecyclerView mRv;
    private FrameLayout fl_parent;

    public CustomPopAssociate(Context context, View parent) {
        super(context, parent);

    }

    @Override
    protected void configPop(View view) {
        super.configPop(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // Not focusable, so focus stays with the window underneath, such as a text field the user
        // is still typing in.
        setFocusable(false);
        mCardView = view.findViewById(R.id.menu_card);

        mRv = view.findViewById(R.id.rv);
        fl_parent = view.findViewById(R.id.fl_parent);

        mList = new ArrayList<>();
        mAdapter = new PopAssociateAdapter(getContext(), mList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // Auto-measure lets the list wrap its rows, which the WRAP_CONTENT height needs.
        layoutManager.setAutoMeasureEnabled(true);
        mRv.setLayoutManager(layoutManager);
        UIUtil.setRecyclerViewDivider(mRv, 10, 0,0, 2, android.R.color.transparent, 1);

        mRv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mListener != null) {
                    // The position indexes mList directly, so the list must not change between the
                    // adapter's bind and the click.
                    mListener.onPopItemSelect(position, mList.get(position));
                }
                dismiss();
            }
        });

        fl_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_pop_associate;
    }

    /**
     * Changes the backing list and refreshes the adapter, so data added while the pop is showing is
     * redrawn at once.
     */
    public CustomPopAssociate addData(List<String> list, boolean clear) {
        if (clear) {
            mList.clear();
        }
        // A null list throws from ArrayList.addAll, and with clear set the old rows are already
        // gone by then.
        mList.addAll(list);
        mAdapter.notifyDataSetChanged();
        return this;
    }

    public CustomPopAssociate setMaxWidth(int width) {
        mRv.setMaxWidth(width);
        return this;
    }


    public void show() {
        if(isShowing()){
            return;
        }
        // Refreshes rows in case the list changed while the pop was hidden.
        mAdapter.notifyDataSetChanged();

        int[] popLoc = UIUtil.calculatePopWindowPos3(getParentView(), getContentView(), false);
        // Drops the pop 5dp below the position that calculatePopWindowPos3 computes, leaving a
        // small gap.
        popLoc[1] += PixelUtils.dp2px(getContext(), 5);
        showAtLocation(getParentView(), Gravity.TOP | Gravity.END,
                popLoc[0], popLoc[1]);
    }


    public void setPopUpBackground(int bgRes) {
        mCardView.setBackgroundResource(bgRes);
    }

    public void setPopUpWidth(int width) {
        ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
        layoutParams.width = width;
        mCardView.setLayoutParams(layoutParams);
    }

    private String keyWord;
    public void setKeyWord(String key) {
        keyWord = key;
        // Always true once construction finishes, since configPop creates the adapter inside the
        // base constructor.
        if (mAdapter != null) {
            mAdapter.setKeyWord(key);

        }
    }

    /**
     * Writes the same field as the base setPopListener, so whichever of the two runs last wins.
     */
    public CustomPopAssociate setListener(PopItemListener listener) {
        mListener = listener;
        return this;
    }
}
