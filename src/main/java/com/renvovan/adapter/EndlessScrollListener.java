/*
 * Asks for more data when scrolling stops at the far end of a list; subclasses supply only
 * onLoadMore, because the scroll handler is final.
 */
package com.renvovan.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private final RecyclerView.Adapter adapter;

    public EndlessScrollListener(LinearLayoutManager layoutManager, RecyclerView.Adapter adapter) {
        this.layoutManager = layoutManager;

        this.adapter = adapter;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // With stackFromEnd and no reverse layout the list is anchored to the bottom, so the
            // end to watch is position 0 at the top.
            if (layoutManager.getStackFromEnd() && !layoutManager.getReverseLayout()) {
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    onLoadMore(adapter.getItemCount());
                }
            } else {
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // With an empty adapter, count - 1 is -1, which equals NO_POSITION, so
                // onLoadMore(0) still fires.
                if (lastCompletelyVisibleItemPosition == adapter.getItemCount() - 1) {
                    onLoadMore(adapter.getItemCount());
                }
            }
        }
    }

    public abstract void onLoadMore(int total);
}
