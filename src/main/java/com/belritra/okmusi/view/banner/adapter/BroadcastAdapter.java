/*
 * List adapter that shows each BroadcastEntity's text in a row inflated from broadcast_item. A tap
 * on the row's ll_broadcast container is reported, with the tapped entity, to one optional
 * listener.
 */
package com.belritra.okmusi.view.banner.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.entity.BroadcastEntity;

import java.util.ArrayList;
import java.util.List;

public class BroadcastAdapter  extends BaseAdapter {
    /**
     * Starts as an empty list so that getCount returns 0 before setList is ever called.
     */
    private List<BroadcastEntity> list = new ArrayList<>();

    public void setList(List<BroadcastEntity> list) {
        // The given list is kept as the adapter's data, not copied, so later changes to it show at
        // the next refresh; passing null makes getCount throw.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BroadcastEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.broadcast_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BroadcastEntity item = getItem(position);
        holder.title.setText(item.getText());
        // A new click listener is set on every bind so that it captures this position's item,
        // replacing the listener left from the row's earlier item.
        holder.ll_broadcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener){
                    listener.onItemClick(item);
                }
            }
        });
        return convertView;
    }


    private static class ViewHolder {
        private CustomTextSkinView title;
        private LinearLayout ll_broadcast;

        public ViewHolder(View itemView) {
            title = itemView.findViewById(R.id.tv_msg);
            ll_broadcast = itemView.findViewById(R.id.ll_broadcast);
        }
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Object data);
    }
}
