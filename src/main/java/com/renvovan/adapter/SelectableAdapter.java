/*
 * Base for the RecyclerView adapters here: it owns the item list, its change notifications and a
 * map of selected positions. On each bind it installs a row click handler, marks the row selected
 * from the map, then hands the row to the subclass's bindItemView. A click runs selectItem, which
 * in single-selection mode replaces the map's entry and rebinds all rows before telling the item
 * click listener.
 */
package com.renvovan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SelectableAdapter<T> extends RecyclerView.Adapter {
    public static int SELECT_SINGLE = 1;
    public static int SELECT_MULTIPLE = 2;
    /**
     * Keys are adapter positions at selection time; none of the list methods below shift them.
     */
    public HashMap<Integer, Boolean> selectedPositions;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected List<T> items;
    /**
     * The default 0 matches neither constant; selectItem changes the map only for SELECT_SINGLE.
     */
    protected int selectionMode = 0;
    protected Activity activity;
    protected int layoutRes;

    public SelectableAdapter(Activity activity, int layoutRes) {
        this.layoutRes = layoutRes;
        items = new ArrayList<>();
        this.activity = activity;
        // No stable ids: getItemId returns the position itself, which shifts as items move.
        setHasStableIds(false);
        selectedPositions = new HashMap<>();
    }

    public abstract ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The listener is read at bind time, so rows bound before setOnItemClickListener get no
        // click handler until they are bound again.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position: rows moved by an insert or removal keep
                    // their old binding.
                    int current = itemHolder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION)
                        selectItem(itemHolder.itemView, current, current);
                }
            });
        }
        holder.itemView.setSelected(selectedPositions.containsKey(position));
        bindItemView(itemHolder, position);
    }

    public final void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public abstract void bindItemView(ItemViewHolder holder, int position);

    public final void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public final void addItems(Collection<T> items) {
        int initial = this.items.size();
        this.items.addAll(items);
        // Here items is the parameter, so the count is the added collection's size: 10 existing
        // plus 5 new notifies start 10, count 5.
        notifyItemRangeInserted(initial, items.size());
    }

    public final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public final List<T> getItems() {
        // Returns the backing list itself; changes made through it send no notifications.
        return items;
    }

    public final void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public final void fireItemClick() {
        if (itemClickListener != null) {
            // With a null view no selection changes; the listener receives position 0, id 0 and a
            // null view.
            selectItem(null, 0, 0);
        }
    }

    final void selectItem(View itemView, int position, int id) {
        if (selectionMode == SELECT_SINGLE) {
            if (itemView != null) {
                itemView.setSelected(true);
                selectedPositions.clear();
                selectedPositions.put(position, true);
                // Rebinds every row so the previously selected one clears its selected state
                // through onBindViewHolder.
                notifyDataSetChanged();
            }
        }
        itemClickListener.onItemClick(null, itemView, position, id);
    }

    public final int getSelectedPosition() {
        // Returns the first key mapped to true, or -1 when there is none; selectItem in single
        // mode leaves at most one entry.
        for (Map.Entry<Integer, Boolean> entry : selectedPositions.entrySet()) {
            if (entry.getValue()) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public final T getItem(int position) {
        return items.get(position);
    }

    public final T removeItem(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public final void prependItem(T item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
