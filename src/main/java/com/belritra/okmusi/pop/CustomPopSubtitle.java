/*
 * Drop-down list of subtitle entries. configPop inflates a card holding a vertical RecyclerView
 * backed by mList; callers fill mList with addData, optionally cap its width, then call show.
 * Selecting a row reports its position and entry to the PopItemListener inherited from
 * BasePoppuWindow and closes the popup. A tap on the outer frame also closes it. addData doesn't
 * notify the adapter; show calls notifyDataSetChanged before displaying.
 */
package com.belritra.okmusi.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomRecyclerView;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.pop.adapter.PopSubtitleAdapter;
import com.belritra.okmusi.pop.menu.base.BasePoppuWindow;
import com.belritra.okmusi.utils.UIUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class CustomPopSubtitle extends BasePoppuWindow {

        private CustomRecyclerView mRv;
        private PopSubtitleAdapter mAdapter;
        /**
         * Handed to PopSubtitleAdapter and indexed by click position in onItemClick. It is created
         * empty in configPop.
         */
        private List<OriginDownloadData.DataBean.SubtitlesBean> mList;
        private CardView mCardView;
        /**
         * Root frame of the layout. Its click handler dismisses the popup, so it acts as the
         * outside-tap area around the card.
         */
        private FrameLayout fl_parent;


        public CustomPopSubtitle(Context context, View parentView) {
            super(context, parentView);
        }

        @Override
        protected int getLayout() {
            return R.layout.layout_pop_subtitles;
        }

        @Override
        protected void configPop(View view) {
            super.configPop(view);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            // Full width but only as tall as its content, unlike the full-screen tips in this
            // package.
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(new ColorDrawable(0));
            setOutsideTouchable(true);
            setFocusable(true);


            mCardView = view.findViewById(R.id.menu_card);
            mRv = view.findViewById(R.id.rv);
            fl_parent = view.findViewById(R.id.fl_parent);
            mList = new ArrayList<>();
            mAdapter = new PopSubtitleAdapter(getContext(), mList);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(),
                    RecyclerView.VERTICAL, false);
            // Auto-measure lets the RecyclerView size itself to its rows under the wrap-content
            // window height.
            manager.setAutoMeasureEnabled(true);
            mRv.setLayoutManager(manager);
            UIUtil.setRecyclerViewDivider(mRv, 5, 0, 0
                    , 2, android.R.color.transparent, 1);
            mRv.setAdapter(mAdapter);

            // position comes from the adapter and is used directly as an index into mList, so the
            // two must hold the same rows in the same order.
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (null != mListener) {
                        mListener.onPopItemSelect(position,mList.get(position));
                    }
                    // Dismisses after every row click, whether or not a listener is set.
                    dismiss();
                }
            });

            fl_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        /**
         * With isclean true the list is replaced: [a, b] followed by addData([c], true) gives [c],
         * while false gives [a, b, c]. A null list throws from addAll, and mList only exists after
         * configPop has run.
         */
        public CustomPopSubtitle addData(List<OriginDownloadData.DataBean.SubtitlesBean> list, boolean isclean) {
            if (isclean) {
                mList.clear();
            }
            mList.addAll(list);
            return this;
        }

        /**
         * Caps the RecyclerView width through CustomRecyclerView.setMaxWidth. mRv is assigned in
         * configPop.
         */
        public CustomPopSubtitle setMaxWidth(int maxWidth) {
            mRv.setMaxWidth(maxWidth);
            return this;
        }

        public void show() {
            if (isShowing()) {
                return;
            }
            // Refreshes the rows from mList before measuring and showing, because addData never
            // notifies the adapter.
            mAdapter.notifyDataSetChanged();
            int[] pos = UIUtil.calculatePopWindowPos2(getParentView(), getContentView(), false);
            // With TOP|END gravity, pos[0] is measured from the end edge, so subtracting the dp100
            // dimension moves the popup toward the end. For example, pos[0] of 400 and a 300 px
            // dimension give 100.
            int offset = (int)getContext().getResources().getDimension(R.dimen.dp100);
            pos[0] -= offset;
            showAtLocation(getParentView(), Gravity.TOP | Gravity.END, pos[0], pos[1]);
        }

        public void setPopUpBackground(int resourceId) {
            mCardView.setBackgroundResource(resourceId);
        }

        /**
         * Changes only the card's layout width, in pixels; the window itself stays MATCH_PARENT.
         */
        public void setPopUpWidth(int width) {
            ViewGroup.LayoutParams lps = mCardView.getLayoutParams();
            lps.width = width;
            mCardView.setLayoutParams(lps);
        }

        /**
         * Stores the listener in the mListener field that the row click handler reads. Returns
         * this so it can be chained with addData.
         */
        public CustomPopSubtitle setListener(BasePoppuWindow.PopItemListener listener) {
            mListener = listener;
            return this;
        }
}
