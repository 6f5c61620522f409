/*
 * Renders friend search results in contact_item rows, each with a server-loaded avatar and a
 * nickname. The letter header parts of the shared layout are hidden once, when a row is first
 * inflated. One ImageLoader, built from the activity, fetches every avatar.
 */
package com.dorvonor.china.jstx.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.NetConstants;

import java.util.List;

/** Friend search results: avatar and nickname per row, without letter headers. */
public class ContactSortAdapterSearch extends BaseAdapter {

	private List<FriendModel> list;
	private NBActivity context;
	private ImageLoader loader;

	public ContactSortAdapterSearch(List<FriendModel> list, NBActivity context) {
		this.list = list;
		this.context = context;
		this.loader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
			// These are hidden only at inflate time, and recycled rows keep the GONE state because
			// nothing here makes them visible again.
			view.findViewById(R.id.contactitem_catalog).setVisibility(View.GONE);
			view.findViewById(R.id.wordLin).setVisibility(View.GONE);
		}
		FriendModel model = list.get(position);
		ImageView avatar = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
		// The default photo is set before loading so that a recycled row does not show the
		// previous friend's avatar while the new one arrives.
		avatar.setImageResource(R.drawable.default_photo);
		// The address is the image download base followed by the user's icon name.
		loader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL + model.getUserIcon(), avatar, false);
		((TextView) view.findViewById(R.id.contactitem_nick)).setText(model.getUserNickName());
		return view;
	}
}
