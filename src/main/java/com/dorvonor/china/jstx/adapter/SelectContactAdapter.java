/*
 * Backs a multi-select contact list in which each FriendModel row shows an avatar, a nickname, a
 * selection marker and a catalog header. The header appears only on the first row of each pinyin
 * initial. setListAndNotifyDataSetChanged installs a list and rebuilds letterMap, the first index
 * of each initial, which getPositionByLetter reads to jump to a letter. Tapping an enabled row
 * toggles the model's selected flag, adds it to or removes it from selects, and sends the handler
 * message what=1 with the selection count in arg1. change reloads contacts from the database,
 * sorts them by pinyin and puts four blank FriendModels in front.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactAdapter extends BaseAdapter implements
		SectionIndexer {
	/**
	 * Starts as an empty list so getCount works before any list is installed.
	 */
	private List<FriendModel> list = new ArrayList<FriendModel>();
	/**
	 * Holds the models toggled on by row clicks; replacing the contact list does not clear it.
	 */
	private List<FriendModel> selects;
	private Context context;
	private Handler handler;

	private ImageDownLoad downLoad;
	/**
	 * Maps a lowercase initial 'a' to 'z', or "#" for any other first character, to the index of
	 * the first row with that initial; it is created on first use.
	 */
	private Map<String, Integer> letterMap;

	public SelectContactAdapter(Context context, Handler h) {
		super();
		this.context = context;
		downLoad = ImageDownLoad.getInstance(context);
		selects = new ArrayList<FriendModel>();
		this.handler = h;
	}

	public List<FriendModel> getList() {
		return list;
	}

	public synchronized void setListAndNotifyDataSetChanged(
			List<FriendModel> list) {
		// The list is assigned before the map is built so that the indexes match what getView will
		// draw.
		this.list = list;
		saveLetterPosition(list);
		notifyDataSetChanged();
	}

	/**
	 * Keys are lowercase, so a lookup of "A" returns -1 while "a" can succeed; -1 also covers a
	 * map that was never built.
	 */
	public int getPositionByLetter(String letter) {
		if (letterMap != null && letterMap.containsKey(letter)) {
			return letterMap.get(letter);
		} else {
			return -1;
		}
	}

	/**
	 * Keeps only the first index for each key. Example: for pinyin initials b, b, c, 5 the map
	 * becomes {b:0, c:2, #:3}; names whose pinyin is empty get no entry.
	 */
	private void saveLetterPosition(List<FriendModel> list) {

		if (letterMap == null) {
			letterMap = new HashMap<String, Integer>();
		} else {
			letterMap.clear();
		}

		for (int i = 0; i < list.size(); i++) {
			FriendModel model = list.get(i);
			String catalog = PinYinUtil.getPingYin(model.getUserNickName());
			if (!TextUtils.isEmpty(catalog)) {
				catalog = catalog.substring(0, 1);
				char catalogChar = catalog.toCharArray()[0];
				// Only lowercase ASCII letters get their own key, so uppercase letters, digits and
				// symbols all share "#".
				if ('a' <= catalogChar && catalogChar <= 'z') {
					if (!letterMap.containsKey(catalog)) {
						letterMap.put(catalog, i);
					}
				} else {
					if (!letterMap.containsKey("#")) {
						letterMap.put("#", i);
					}
				}
			}
		}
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

	public List<FriendModel> getSelectedList() {
		return selects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final FriendModel f = list.get(position);
		final ViewHolder holder;

		// Rows with an empty nickname always get a freshly inflated view and are left unbound
		// below, so they appear as blank rows.
		if (convertView == null || f.getUserNickName().length() == 0) {
			convertView = (LayoutInflater.from(context).inflate(
					R.layout.item_select_contact, null));
			holder = new ViewHolder();
			holder.tvCatalog = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			holder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.mHeaderIcon);
			holder.tvNick = (TextView) convertView
					.findViewById(R.id.contactitem_nick);
			holder.wordLin = (TextView) convertView.findViewById(R.id.wordLin);
			holder.selectBox = (ImageView) convertView
					.findViewById(R.id.isselected);
			holder.contactitem_layout = (RelativeLayout) convertView
					.findViewById(R.id.contactitem_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (f.getUserNickName().length() > 0) {
			String catalog = PinYinUtil.getPingYin(f.getUserNickName())
					.substring(0, 1);
			// The header shows on the first row, after a row with an empty nickname, or when the
			// initial differs from the previous row's. Example: "liu" after "li" hides it, while
			// "wang" after "li" shows "W".
			if (position == 0) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.wordLin.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog.toUpperCase());
			} else {
				if (list.get(position - 1).getUserNickName().length() > 0) {
					String lastCatalog = PinYinUtil
							.getPingYin(
									list.get(position - 1).getUserNickName())
							.substring(0, 1);

					if (catalog.equals(lastCatalog)) {
						holder.tvCatalog.setVisibility(View.GONE);
						holder.wordLin.setVisibility(View.GONE);
					} else {
						holder.tvCatalog.setVisibility(View.VISIBLE);
						holder.wordLin.setVisibility(View.VISIBLE);
						holder.tvCatalog.setText(catalog.toUpperCase());
					}
				} else {
					holder.tvCatalog.setVisibility(View.VISIBLE);
					holder.wordLin.setVisibility(View.VISIBLE);
					holder.tvCatalog.setText(catalog.toUpperCase());
				}
			}
			downLoad.downLoadImageUserIcon(holder.ivAvatar, list.get(position)
					.getUserIcon());
			holder.tvNick.setText(f.getUserNickName());
			// A contact already in the circle is marked selected and its row is disabled, so it
			// takes no clicks; it is not added to selects, so the count sent to the handler leaves
			// it out.
			if (f.isInCircle()) {
				f.setSelected(true);
				holder.selectBox.setImageResource(R.drawable.picture_selected);
				holder.contactitem_layout.setEnabled(false);
			} else {
				holder.contactitem_layout.setEnabled(true);
				if (f.isSelected()) {
					holder.selectBox
							.setImageResource(R.drawable.picture_selected);
				} else {
					holder.selectBox
							.setImageResource(R.drawable.picture_unselected);
				}
			}

			// Set on every bind so that the click acts on this position's model and marker, even
			// in a recycled row.
			holder.contactitem_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (f.isSelected()) {
						holder.selectBox
								.setImageResource(R.drawable.picture_unselected);
						f.setSelected(false);
						selects.remove(f);
					} else {
						holder.selectBox
								.setImageResource(R.drawable.picture_selected);
						f.setSelected(true);
						selects.add(f);
					}
					// arg1 carries the selection size after the toggle, for example 3 after a
					// third contact is added.
					Message msg = Message.obtain();
					msg.arg1 = selects.size();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});

		}

		return convertView;
	}

	static class ViewHolder {
		TextView tvCatalog;
		ImageView ivAvatar;
		TextView tvNick;
		TextView wordLin;
		ImageView selectBox;
		RelativeLayout contactitem_layout;
	}

	/**
	 * Scans from index 4 to skip the four blank models that change inserts, comparing each
	 * uppercased initial with the section cast to a char. Example: section 66 ('B') matches the
	 * first row whose pinyin starts with b. It returns -1 when there are four rows or fewer, or
	 * when nothing matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (list.size() > 3) {
			for (int i = 4; i < list.size(); i++) {
				String l = PinYinUtil.getPingYin(list.get(i).getUserNickName())
						.substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				char temp = (char) section;
				if (firstChar == temp) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public void change() 
	{
		// This replaces the list reference with the database result instead of editing the current
		// one.
		list = DataBase.getInstance(context).selectAddFriendListIfNoWifi();
		if(list.size()>1){
			Collections.sort(list, new PinyinComparator());
		}	
		FriendModel firend1 = new FriendModel();
		// Each insert goes at index 0, so the four blank models take positions 0 to 3 and real
		// contacts start at 4.
		list.add(0, firend1);
		FriendModel firend2 = new FriendModel();
		list.add(0, firend2);
		FriendModel firend3 = new FriendModel();
		list.add(0, firend3);
		FriendModel firend4 = new FriendModel();
		list.add(0, firend4);
		notifyDataSetChanged();
	}
}
