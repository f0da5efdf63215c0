/*
 * Holds a banner page whose root view is itself the RecyclerView that SearchWordsAdapter fills
 * with words.
 */
package com.belritra.okmusi.view.banner.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SearchWordsHolder extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;

    public SearchWordsHolder(View itemView) {
        super(itemView);
        this.recyclerView = (RecyclerView) itemView;
    }
}
