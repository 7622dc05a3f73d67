/*
 * Shows chat messages in two row layouts: MessageRecordWrapper items become sent rows and
 * MessageWrapper items become received rows. getItemViewType picks the type, onCreateViewHolder
 * hands it to createItemViewHolder to inflate the matching layout, and bindItemView fills in text,
 * formatted timestamp and avatar. Avatar URLs come from the shared avatarUrls map, keyed by user
 * id, which callers fill before rows bind.
 */
package com.renvovan.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvovan.database.MessageEntity;
import com.renvovan.utils.PreferenceStore;
import com.renvovan.utils.SessionManager;
import com.renvovan.fmlocator.AppRequestManager;
import com.renvovan.fmlocator.R;
import com.renvovan.model.DataWrapper;
import com.renvovan.model.MessageRecordWrapper;
import com.renvovan.model.MessageWrapper;

import java.util.HashMap;

public final class MessageAdapter extends SelectableAdapter<DataWrapper>
{
	/**
	 * Maps user id to avatar URL and is read on every bind, so an id with no entry passes a null
	 * URL to the image loader.
	 */
	public HashMap<String, String> avatarUrls;

	public MessageAdapter(Activity activity)
	{
		// Each row's layout is still inflated per view type in createItemViewHolder.
		super(activity, R.layout.message_item_receive);

		avatarUrls = new HashMap<>();
	}

	// View type of the item at the given position
	@Override
	public final int getItemViewType(int position)
	{
		DataWrapper data = items.get(position);
		if (data instanceof MessageRecordWrapper)
			return TYPE_SEND;
		else if (data instanceof MessageWrapper)
			return TYPE_RECEIVE;

		// Any other wrapper type maps to -1. That matches neither type constant, so
		// createItemViewHolder throws for it.
		return -1;
	}

	// Creates the view holder for the given view type
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public final void bindItemView(ItemViewHolder viewHolder, int position)
	{
		if (viewHolder instanceof SendViewHolder)
		{
			SendViewHolder sendViewHolder = (SendViewHolder) viewHolder;
			// Both branches cast the payload to MessageEntity, and a null payload leaves the
			// recycled row showing its previous contents.
			MessageEntity item = (MessageEntity) getItem(position).getData();

			if (item != null)
			{
				sendViewHolder.messageText.setText(item.text);
				// Sent rows take the avatar of the current session user, not the item's own
				// userId.
				sendViewHolder.dateTimeText.setText(PreferenceStore.formatTimestamp(item.timestamp));
				((AppRequestManager) Glide.with(activity)).loadString(avatarUrls.get(SessionManager.getInstance().getUserId()))
								.placeholder(R.mipmap.profile_img_placeholder)
								.into(sendViewHolder.avatarImage);
			}
		}
		else if (viewHolder instanceof ReceiveViewHolder)
		{
			ReceiveViewHolder receiveViewHolder = (ReceiveViewHolder) viewHolder;
			MessageEntity item = (MessageEntity) getItem(position).getData();

			if (item != null)
			{
				receiveViewHolder.messageText.setText(item.text);
				// Received rows look up the avatar by the sender id stored on the message.
				receiveViewHolder.dateTimeText.setText(PreferenceStore.formatTimestamp(item.timestamp));
				((AppRequestManager) Glide.with(activity)).loadString(avatarUrls.get(item.userId))
								.placeholder(R.mipmap.profile_img_placeholder)
								.into(receiveViewHolder.avatarImage);
			}
		}
	}

	@Override
	public final ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
			case TYPE_SEND:
				return new SendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_send, parent, false));

			case TYPE_RECEIVE:
				return new ReceiveViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item_receive, parent, false));
		}

		throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
	}

	/**
	 * These values are both the return of getItemViewType and the switch cases, so they must stay
	 * distinct and differ from -1.
	 */
	public static final int TYPE_SEND = 1;
	public static final int TYPE_RECEIVE = 2;

	public final class SendViewHolder extends ItemViewHolder
	{
		TextView messageText;
		TextView dateTimeText;
		ImageView avatarImage;

		public SendViewHolder(View itemView)
		{
			super(itemView);

			// Each layout uses its own message and avatar ids, but both share date_time_tv.
			messageText = (TextView) itemView.findViewById(R.id.message_tv_send);
			dateTimeText = (TextView) itemView.findViewById(R.id.date_time_tv);
			avatarImage = (ImageView) itemView.findViewById(R.id.avatar_send);
		}
	}

	public final class ReceiveViewHolder extends ItemViewHolder
	{
		private TextView messageText;
		TextView dateTimeText;
		ImageView avatarImage;

		public ReceiveViewHolder(View itemView)
		{
			super(itemView);

			messageText = (TextView) itemView.findViewById(R.id.message_tv_receive);
			dateTimeText = (TextView) itemView.findViewById(R.id.date_time_tv);
			avatarImage = (ImageView) itemView.findViewById(R.id.avatar_receive);
		}
	}
}
