/*
 * Lists photo location records, drawing the first row as a header with the photo and later rows as
 * compact entries; both kinds show an address and a time span. Addresses are resolved lazily: a
 * record with no stored address is sent to AddressResolver, the callback writes the result into
 * the record and requests a rebind, and that second bind finds the address already set.
 */
package com.renvovan.adapter;

import android.app.Activity;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvovan.callback.AddressCallback;
import com.renvovan.controller.AddressResolver;
import com.renvovan.utils.PreferenceStore;
import com.renvovan.fmlocator.AppRequestManager;
import com.renvovan.fmlocator.R;
import com.renvovan.model.AddressRequest;
import com.renvovan.model.PhotoLocationData;

public final class HistoryAdapter extends SelectableAdapter<PhotoLocationData> {
    private final AddressResolver controller;
    private int headerType = 0;
    /**
     * Only this one position is the header; every other position gets itemType.
     */
    private int headerPosition = 0;
    private int itemType = 1;

    public HistoryAdapter(Activity activity) {
        // Layout id 0 because createItemViewHolder inflates a layout chosen by view type instead
        // of using layoutRes.
        super(activity,0);
        controller = new AddressResolver(activity);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == headerPosition) {
            return headerType;
        } else {
            return itemType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void bindItemView(ItemViewHolder vh, final int position) {

        // The holder's class, fixed by the view type when it was created, decides which fields are
        // bound.
        if (vh instanceof HeaderHolder) {
            final HeaderHolder holder = (HeaderHolder) vh;
            final PhotoLocationData photo = getItem(position);
            // header

            if (photo != null) {
                // The location is built only to carry latitude and longitude to the resolver.
                Location location = new Location("");
                location.setLatitude(photo.lat);
                location.setLongitude(photo.lon);
                if (TextUtils.isEmpty(photo.address)) {
                    // Cleared first so a recycled row does not show the previous record's address
                    // while this one is looked up.
                    holder.addressView.setText("");
                    controller.resolveAddress(new AddressRequest(location, new AddressCallback() {
                        @Override
                        public void onAddressResolved(String address) {
                            photo.address = address;
                            // Rebinds the position captured when this row was bound; the record
                            // now has an address, so that bind skips the lookup.
                            notifyItemChanged(position);
                        }
                    }));
                } else {
                    holder.addressView.setText(photo.address);
                }

                // The cast needs Glide.with to return an AppRequestManager; the placeholder shows
                // while the image loads.
                AppRequestManager glide = (AppRequestManager) Glide.with(activity);
                glide.loadString(photo.image).placeholder(R.mipmap.placeholder).into(holder.avatarView);
                // Start time is timeStamp minus duration: timeStamp 5000 and duration 2000 format
                // 3000 and 5000, joined by " - ".
                holder.timeView.setText(PreferenceStore.formatTimestamp(photo.timeStamp - photo.duration) + " - " + PreferenceStore.formatTimestamp(photo.timeStamp));
            }

        } else if (vh instanceof ItemHolder) {
            final ItemHolder holder = (ItemHolder) vh;
            final PhotoLocationData photo = getItem(position);
            // items

            if (photo != null) {
                Location location = new Location("");
                location.setLatitude(photo.lat);
                location.setLongitude(photo.lon);
                if (TextUtils.isEmpty(photo.address)) {
                    // Same lazy address lookup as the header row, only without the photo.
                    holder.addressView.setText("");
                    controller.resolveAddress(new AddressRequest(location, new AddressCallback() {
                        @Override
                        public void onAddressResolved(String address) {
                            photo.address = address;
                            notifyItemChanged(position);
                        }
                    }));
                } else {
                    holder.addressView.setText(photo.address);
                }

                holder.timeView.setText(PreferenceStore.formatTimestamp(photo.timeStamp - photo.duration) + " - " + PreferenceStore.formatTimestamp(photo.timeStamp));
            }
        }
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so position 0 inflates the header layout and all
        // others the item layout.
        if (viewType == headerType) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_header, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_item, parent, false));
        }
    }

    /**
     * Holder for the header layout: address and time text plus the photo image.
     */
    public final class HeaderHolder extends ItemViewHolder {
        public TextView addressView;
        TextView timeView;
        ImageView avatarView;

        public HeaderHolder(View itemView) {
            super(itemView);

            addressView = (TextView) itemView.findViewById(R.id.address_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
            avatarView = (ImageView) itemView.findViewById(R.id.avater);
        }
    }

    public final class ItemHolder extends ItemViewHolder {
        private TextView addressView;
        private TextView timeView;

        public ItemHolder(View itemView) {
            super(itemView);

            addressView = (TextView) itemView.findViewById(R.id.address_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
        }
    }
}
