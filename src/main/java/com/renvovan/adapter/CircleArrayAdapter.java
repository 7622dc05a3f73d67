/*
 * Shows circle list items in a spinner-style widget: getView builds the closed row with name and
 * member count, and getDropDownView builds the open-list row with the name only. Each method
 * inflates its own layout on first use and keeps the looked-up views in a holder stored as the
 * row's tag, so recycled rows skip findViewById.
 */
package com.renvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvovan.utils.PreferenceStore;
import com.renvovan.fmlocator.R;
import com.renvovan.model.CircleListResponse;

public final class CircleArrayAdapter extends ArrayAdapter<CircleListResponse.CircleListItem> {
    public CircleArrayAdapter(Context context) {
        // Layout id 0 is passed because both view methods are overridden and inflate their own
        // layouts.
        super(context, 0);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.circle_drop_down_list, parent, false);
            holder = new DropDownHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.circle_name);
            convertView.setTag(holder);
        } else {
            // The cast assumes a recycled view here was created by this method, since getView tags
            // its rows with a different holder type.
            holder = (DropDownHolder) convertView.getTag();
        }

        holder.nameView.setText(PreferenceStore.capitalizeWords(getItem(position).name));

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_list, parent, false);
            holder = new CircleViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.circle_name);
            holder.memberCountView = (TextView) convertView.findViewById(R.id.members);
            convertView.setTag(holder);
        } else {
            holder = (CircleViewHolder) convertView.getTag();
        }

        holder.nameView.setText(PreferenceStore.capitalizeWords(getItem(position).name));
        // A count of 1 gives "1 member" and 4 gives "4 members"; any count not above 1 takes the
        // singular text.
        holder.memberCountView.setText(getItem(position).member_count > 1 ? getItem(position).member_count + " members" : getItem(position).member_count + " member");

        return convertView;
    }

    final class CircleViewHolder {
        TextView nameView;
        TextView memberCountView;
    }

    final class DropDownHolder {
        TextView nameView;
    }
}
