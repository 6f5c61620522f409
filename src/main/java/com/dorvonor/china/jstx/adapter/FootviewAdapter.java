/*
 * Shows each StationImage as a comment row with an image, a name and a message, reusing row views
 * through a holder kept in the view tag. The item list and the inflater come from
 * BaseFootviewAdapter.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.StationImage;

public class FootviewAdapter extends BaseFootviewAdapter<StationImage> {

	/**
	 * Holder of the row bound last; getView reassigns it on each call.
	 */
	private ListItemView listItemView = null;

	public FootviewAdapter(Context mContext, ListView mListView) {
		super(mContext, mListView);
	
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StationImage object = getItem(position);
		if (convertView == null) {
			// Inflated against parent without attaching, so the row takes its layout params from
			// the list without being added to it here.
			convertView = inflater.inflate(R.layout.comment_item_layout, parent, false);
			listItemView = new ListItemView();
			creatView(convertView, listItemView);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The model's image value is a resource id and is applied as the background.
		listItemView.comImgae.setBackgroundResource(object.getComImgae());
		listItemView.comment.setText(object.getComment());
		listItemView.commentmsg.setText(object.getCommentmsg());
		return convertView;
	}

	/**
	 * Looks up the holder's views once per inflated row; gas_station_groupon_ll is not set here
	 * and stays null.
	 */
	private void creatView(View rowView, ListItemView listItemView) {
		listItemView.comImgae = (ImageView) rowView.findViewById(R.id.img_com);

		listItemView.comment = (TextView) rowView.findViewById(R.id.tv_name);
		listItemView.commentmsg = (TextView) rowView.findViewById(R.id.tv_com);
		listItemView.iv_sendstatus = (ImageView) rowView.findViewById(R.id.iv_sendstatus);
		listItemView.pb_sending = (ProgressBar) rowView.findViewById(R.id.pb_sending);
	}

	public final class ListItemView {
		public ImageView comImgae;
		public TextView comment;
		public TextView commentmsg;
		public ImageView iv_sendstatus;
		public ProgressBar pb_sending;
		public RelativeLayout gas_station_groupon_ll;

	}

}
