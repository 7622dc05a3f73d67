/*
 * Common holder type that SelectableAdapter subclasses create and bind.
 */
package com.renvovan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
