/*
 * A popup list menu: items added with addItem appear in a vertical RecyclerView inside a card.
 * Tapping an item reports its position and title to the listener and then closes the menu.
 * configPop builds the list, adapter and click handling. show refreshes the adapter and places the
 * window next to the parent view.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.pop.adapter.PopMenuAdapter;
import com.belritra.okmusi.pop.bean.PopMenuItem;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomPopUpMenu extends BasePoppuWindow {

    private PopMenuAdapter mAdapter;
    private List<PopMenuItem> mList;
    private RecyclerView mRv;
    private CardView mCardView;

    public CustomPopUpMenu(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_pop_menu;
    }

    @Override
    protected void configPop(View view) {
        super.configPop(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background is transparent. Together with outside-touchable and focusable, this lets
        // a tap outside the menu or the back key close it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);

        mCardView = view.findViewById(R.id.menu_card);
        mRv = view.findViewById(R.id.rv);
        // mList is the same list the adapter is built on, so addItem changes what the adapter
        // shows once the adapter is notified.
        mList = new ArrayList<>();
        mAdapter = new PopMenuAdapter(getContext(),mList);
        mRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        UIUtil.setRecyclerViewDivider(mRv, 6, 0, 0, 2, android.R.color.transparent, 1);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(mListener!=null){
                    // position indexes mList directly, which lines up because the adapter holds
                    // that same list.
                    mListener.onPopItemSelect(position,mList.get(position).getTitle());
                }
                CustomPopUpMenu.this.dismiss();
            }
        });
    }

    /**
     * Adds the item without notifying the adapter; show() does the refresh. While the menu is
     * open, show() returns early, so new items appear only at the next show after a dismiss.
     */
    public CustomPopUpMenu addItem(PopMenuItem popMenuItem){
        mList.add(popMenuItem);
        return this;
    }

    public void show() {
        if(isShowing())return;
        mAdapter.notifyDataSetChanged();
        // The helper returns a top-left position for the content near the parent. x is then moved
        // 20 pixels left before placing the window with START|TOP gravity, e.g. 300 becomes 280.
        int[] location = UIUtil.calculatePopWindowPos(getParentView(),getContentView());
        location[0] -= 20;
        showAtLocation(getParentView(), Gravity.START | Gravity.TOP,location[0],location[1]);
    }

    /**
     * pop各背景
     * @param resId
     */
    public void setPopUpBackground(int resId){
        mCardView.setBackgroundResource(resId);
    }

    /**
     * pop宽度
     * @param width
     */
    public void setPopUpWidth(int width){
        // Only the card's width changes; the window's own width stays WRAP_CONTENT.
        ViewGroup.LayoutParams layoutParams = mCardView.getLayoutParams();
        layoutParams.width = width;
        mCardView.setLayoutParams(layoutParams);
    }


    /**
     * pop文字颜色
     * @param color
     */
    public void setPopUpTextColor(int color){
        mAdapter.setTitleColor(color);
    }

    public CustomPopUpMenu setListener(PopItemListener listener){
        mListener = listener;
        return this;
    }
}
