/*
 * Feeds a contact list in which positions 0 and 1 are fixed entries ("新的伙伴" and "圈子") and every
 * later row is a friend showing avatar, remark name and, when its first pinyin letter differs from
 * the row above, a letter header with divider. change() reloads friends from DataBase, sorts them
 * with PinyinComparator and inserts two empty FriendModel entries at the front, so real contacts
 * start at index 2. Both getView and getPositionForSection rely on that index-2 start.
 * getPositionForSection lets a letter index jump to the first contact with a given initial.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvonor.china.image.ImageLoader;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.PinyinComparator;

import java.util.Collections;
import java.util.List;

/**
 * 联系人界面的适配器
 *
 */
public class ContactSortAdapter extends BaseAdapter implements SectionIndexer {
	private List<FriendModel> list = null;
	private Context context;
	private ImageLoader loader;

	public ContactSortAdapter(List<FriendModel> list, Context context) {
		this.list = list;
		this.context = context;
		this.loader = new ImageLoader(context);
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		String name = list.get(position).getRemarkName();
		// Positions 0 and 1 ignore the list data for display: they get a fixed icon and label, and
		// the letter header and divider are hidden.
		if (position <= 1) {
			view = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
			viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
			viewHolder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
			viewHolder.wordLin = (TextView) view.findViewById(R.id.wordLin);
			view.setTag(viewHolder);

			viewHolder.wordLin.setVisibility(View.GONE);
			viewHolder.tvCatalog.setVisibility(View.GONE);
			switch (position) {
				case 0:// 新的伙伴
					viewHolder.ivAvatar.setImageResource(R.drawable.new_friend);
					viewHolder.tvNick.setText("新的伙伴");
					break;
				case 1:// 圈子
					viewHolder.ivAvatar.setImageResource(R.drawable.charity_area);
					viewHolder.tvNick.setText("圈子");
					break;

				default:
					break;
			}
		} else if (position >= 2) {// 普通联系人
			if (position >= 2) {
				view = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
				viewHolder.ivAvatar = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
				viewHolder.tvNick = (TextView) view.findViewById(R.id.contactitem_nick);
				viewHolder.wordLin = (TextView) view.findViewById(R.id.wordLin);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// A row whose remark name is empty gets no header, avatar or nick set, so it shows the
			// freshly inflated layout.
			if (name.length() > 0) {
				// The initial is the first character of the pinyin form, e.g. if getPingYin
				// returns "zhangsan" the catalog is "z" and the header shows "Z".
				String catalog = PinYinUtil.getPingYin(name).substring(0, 1);
				// Index 2 is the first real contact, so it always opens a letter group with a
				// visible header.
				if (position == 2) {// 显示字母
					viewHolder.tvCatalog.setVisibility(View.VISIBLE);
					viewHolder.wordLin.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog.toUpperCase());
				} else if (list.get(position - 1).getRemarkName().length() > 0) {
					String lastCatalog = PinYinUtil.getPingYin(list.get(position - 1).getRemarkName()).substring(0, 1);
					if (catalog.equals(lastCatalog)) {
						viewHolder.tvCatalog.setVisibility(View.GONE);
						viewHolder.wordLin.setVisibility(View.GONE);
					} else {
						viewHolder.tvCatalog.setVisibility(View.VISIBLE);
						viewHolder.wordLin.setVisibility(View.VISIBLE);
						viewHolder.tvCatalog.setText(catalog.toUpperCase());
					}

				}
				// The default photo is set first so it stays visible until the loader supplies the
				// image downloaded from IMG_DOWNLOAD_URL followed by the user's icon path.
				viewHolder.ivAvatar.setImageResource(R.drawable.default_photo);
				loader.DisplayImage(NetConstants.IMG_DOWNLOAD_URL + list.get(position).getUserIcon(), viewHolder.ivAvatar, false);
				viewHolder.tvNick.setText(name);
			}
		}

		return view;

	}

	@Override
	public int getPositionForSection(int section) {
		if (list.size() > 2) {
			// Scanning starts at 2 to skip the two placeholder entries; section is compared as a
			// character code, e.g. 65 matches contacts whose upper-cased initial is 'A'. Returns
			// -1 when no contact matches or there are no real contacts.
			for (int i = 2; i < list.size(); i++) {
				if (list.get(i).getRemarkName().length() == 0) {
					continue;
				}
				String l = PinYinUtil.getPingYin(list.get(i).getRemarkName()).substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == (char) section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	static class ViewHolder {
		TextView tvCatalog;// 目录
		ImageView ivAvatar;// 头像
		TextView tvNick;// 昵称
		TextView wordLin;// 首字母分割线
	}

	/**
	 * 更换数据源
	 */
	public void change() {
		list = DataBase.getInstance(context).selectAddFriendListIfNoWifi();
		// The two placeholders are inserted after sorting so they stay at the top regardless of
		// the comparator.
		if (list.size() > 1) {
			Collections.sort(list, new PinyinComparator());
		}

		list.add(0, new FriendModel());
		list.add(0, new FriendModel());
		this.notifyDataSetChanged();
	}
}
