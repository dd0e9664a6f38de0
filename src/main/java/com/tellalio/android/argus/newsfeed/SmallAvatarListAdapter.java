/*
 * Adapter for a list of small friend avatars, each row showing a name and a picture loaded with
 * Glide, with one shared click listener on every row. It starts empty; callers fill it with
 * swapData and empty it with clearData.
 */
package com.tellalio.android.argus.newsfeed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.UserPointer;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.view.HexImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link ArrayAdapter} that displays and manages a single
 * item of the small avatars list.
 * */
public class SmallAvatarListAdapter extends ArrayAdapter<UserPointer> {
	private static final int LAYOUT_ID = 
			R.layout.listview_small_avatar_element;
	private Context context;

	private View.OnClickListener listener;

	/**
	 * Stored in each row view's tag, giving getView the name label and picture without looking
	 * them up again.
	 */
	public class Holder {

		private TextView textView;
		private HexImageView imageView;

		public TextView getTextView(){
			return textView;
		}
	}


	public SmallAvatarListAdapter(final Context context,final View.OnClickListener listener) {
		// The adapter owns its list, created empty here.
		super(context, LAYOUT_ID, new ArrayList<UserPointer>());
		this.context = context;
		this.listener = listener;
	}


	public void clearData(){
		clear();
		// Invalidation rather than a change notice tells the list that the old data set is gone.
		notifyDataSetInvalidated();
	}


	/**
	 * Replaces the whole content: clearing first means passing the current items again does not
	 * stack duplicates.
	 */
	public void swapData(List<UserPointer> arrayList){

		clear();
		addAll(arrayList);
		notifyDataSetChanged();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = getConvertView(convertView);

		Holder holder = (Holder) rowView.getTag();

		holder.textView.setText(getItem(position).getName());
		// The user id is kept on the label's tag, where code holding the row can read which user
		// it shows.
		holder.textView.setTag(getItem(position).getId());

		// With an empty id the default avatar is loaded, so a recycled row drops its previous picture.
		if (!TextUtils.isEmpty(getItem(position).getId())) {
			Uri userProfilePhotoUrl =
					API.getUserProfilePictureUrl(getItem(position).getId(), holder.imageView.getWidth());
			Glide.with(context)
					.load(userProfilePhotoUrl)
					.centerCrop()
					.placeholder(R.drawable.avatar_default_85x98)
					.into(holder.imageView);
		} else {
			Glide.with(context)
					.load(R.drawable.avatar_default_85x98)
					.into(holder.imageView);
		}
		return rowView;
	}


	private View getConvertView(View convertView) {
		if (convertView == null) {

			LayoutInflater inflater = LayoutInflater.from(AppContextProvider
					.getContext());
			// Inflated from the application context without a parent, so no parent layout
			// parameters apply.
			convertView = inflater.inflate(LAYOUT_ID, null);
		}

		// A new holder, the listener and the tag are set for every row, whether reused or new.
		Holder holder = new Holder();
		holder.textView = convertView
				.findViewById(R.id.listview_small_avatar_element_textview);
		holder.imageView = convertView
				.findViewById(R.id.listview_small_avatar_element_image);
		convertView.setOnClickListener(listener);
		convertView.setTag(holder);


		return convertView;
	}

	
}
