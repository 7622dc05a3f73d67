/*
 * Shows circle members with name, avatar, time since their last location update, address and a
 * leave button on some rows. Each bind measures elapsed time against the current clock, so the
 * text only changes when the row is rebound. A missing address is resolved through AddressResolver
 * and written back into the entry before the row is rebound. Taps on the leave button reach the
 * same item click listener as row taps, told apart by the view argument.
 */
package com.renvovan.adapter;

import android.app.Activity;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvovan.callback.AddressCallback;
import com.renvovan.controller.AddressResolver;
import com.renvovan.fmlocator.AppRequestManager;
import com.renvovan.fmlocator.R;
import com.renvovan.model.CircleMemberEntry;
import com.renvovan.model.AddressRequest;

import java.util.Date;

public final class MemberAdapter extends SelectableAdapter<CircleMemberEntry> {
    private final AddressResolver controller;

    public MemberAdapter(Activity activity) {
        // layoutRes is used by createItemViewHolder for every row, as there is a single view type.
        super(activity, R.layout.custom_member_list);
        controller = new AddressResolver(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void bindItemView(ItemViewHolder vh, final int position) {
        // The cast holds because createItemViewHolder only creates MemberHolder.
        final MemberHolder holder = (MemberHolder) vh;
        final CircleMemberEntry entry = getItem(position);

        if (entry != null) {
            holder.nameView.setText(entry.userProfile.profile.name);
            // Time since the last location update, e.g. "2 hr 5 min"
            long elapsed = new Date().getTime() - entry.userProfile.location.timeStamp;
            // At most two units are shown and the comparisons are strict: exactly 86,400,000 ms
            // goes to the hour branch as "24 hr", while 100,000,000 ms gives 1 day with remainder
            // 13,600,000, shown as "1 day 3 hr".
            StringBuffer elapsedText = new StringBuffer("");
            if (elapsed > DateUtils.DAY_IN_MILLIS) {
                elapsedText.append(elapsed / DateUtils.DAY_IN_MILLIS);
                elapsedText.append(" day ");
                long remainder = elapsed % DateUtils.DAY_IN_MILLIS;
                if (remainder > DateUtils.HOUR_IN_MILLIS) {
                    elapsedText.append(remainder / DateUtils.HOUR_IN_MILLIS);
                    elapsedText.append(" hr");
                }
            } else if (elapsed > DateUtils.HOUR_IN_MILLIS) {
                elapsedText.append(elapsed / DateUtils.HOUR_IN_MILLIS);
                elapsedText.append(" hr ");
                long remainder = elapsed % DateUtils.HOUR_IN_MILLIS;
                if (remainder > DateUtils.MINUTE_IN_MILLIS) {
                    elapsedText.append(remainder / DateUtils.MINUTE_IN_MILLIS);
                    elapsedText.append(" min");
                }
            } else if (elapsed > DateUtils.MINUTE_IN_MILLIS) {
                elapsedText.append(elapsed / DateUtils.MINUTE_IN_MILLIS);
                elapsedText.append(" min ");
                long remainder = elapsed % DateUtils.MINUTE_IN_MILLIS;
                if (remainder > DateUtils.SECOND_IN_MILLIS) {
                    elapsedText.append(remainder / DateUtils.SECOND_IN_MILLIS);
                    elapsedText.append(" sec");
                }
            } else if (elapsed > DateUtils.SECOND_IN_MILLIS) {
                elapsedText.append(elapsed / DateUtils.SECOND_IN_MILLIS);
                elapsedText.append(" sec");
            }
            String elapsedString = String.valueOf(elapsedText);
            // An elapsed time of one second or less, or a negative one, leaves the buffer empty,
            // so the row reads "Last update just now".
            holder.lastUpdateView.setText("Last update " + (TextUtils.isEmpty(elapsedString) ? "just now" : elapsedString + " ago"));
            AppRequestManager glide = (AppRequestManager) Glide.with(activity);
            glide.loadString(entry.userProfile.profile.photo).placeholder(R.mipmap.placeholder).into(holder.avatarView);
            Location location = new Location("");
            location.setLatitude(entry.userProfile.location.lat);
            location.setLongitude(entry.userProfile.location.lon);
            // Visible only when entry.circle_owner is true and the member's is_owner is false;
            // INVISIBLE keeps the button's space in the layout.
            holder.leaveButton.setVisibility((entry.circle_owner && !entry.userProfile.is_owner) ? View.VISIBLE : View.INVISIBLE);
            if (TextUtils.isEmpty(entry.userProfile.location.address)) {
                // Cleared first so a recycled row does not keep another member's address during
                // the lookup.
                holder.addressView.setText("");

                controller.resolveAddress(new AddressRequest(location, new AddressCallback() {
                    @Override
                    public void onAddressResolved(String address) {
                        entry.userProfile.location.address = address;
                        // The entry now has an address, so the rebind of the captured position
                        // shows it without another lookup.
                        notifyItemChanged(position);
                    }
                }));
            } else {
                holder.addressView.setText(entry.userProfile.location.address);
            }

            // A new listener is set on each bind, replacing the one left from the row's previous
            // item.
            holder.leaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time and ignores rows with no adapter position;
                    // the listener gets the leave button as the view, a null parent and id 0.
                    if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(null, holder.leaveButton, holder.getAdapterPosition(),0);
                    }
                }
            });
        }
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    final class MemberHolder extends ItemViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView addressView;
        ImageView leaveButton;
        TextView lastUpdateView;

        public MemberHolder(View itemView) {
            super(itemView);

            avatarView = (ImageView) itemView.findViewById(R.id.user_img);
            nameView = (TextView) itemView.findViewById(R.id.name);
            addressView = (TextView) itemView.findViewById(R.id.location);
            leaveButton = (ImageView) itemView.findViewById(R.id.leave_circle);
            lastUpdateView = (TextView) itemView.findViewById(R.id.last_update_tv);
        }
    }
}
