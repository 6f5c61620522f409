/*
 * Lists phone-book contacts grouped by the first letter of their sort key, and builds the alphabet
 * bar's letter index at construction. A row shows its letter header only when the letter differs
 * from the row above, so the headers and the index assume the list is ordered by sort key. Each
 * row's button depends on addFriendFlag: 0 means already a friend and disables it, 1 means add,
 * and any other value means invite. A click opens the matching activity with the contact, its
 * number and its display name.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.InviteFriendActivity;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.activity.RightAddFriendDetailActivity;
import com.dorvonor.china.jstx.model.ContactModel;
import com.dorvonor.china.jstx.view.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;

/**
 * Phone-book contacts with their status: a friend already, a user to add (opens
 * RightAddFriendDetailActivity) or someone to invite by SMS (opens InviteFriendActivity).
 */
public class InviteContactsAdapter extends BaseAdapter {

	private NBActivity context;
	private List<ContactModel> list;

	public InviteContactsAdapter(NBActivity context, List<ContactModel> list, QuickAlphabeticBar alpha) {
		this.context = context;
		this.list = list;
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		// The loop walks backward so later puts overwrite earlier ones, leaving each letter mapped
		// to its first position. For example, A at rows 0 and 1 and B at row 2 give A→0 and B→2.
		for (int i = list.size() - 1; i >= 0; i--) {
			alphaIndexer.put(QuickAlphabeticBar.letterOf(list.get(i).getSortKey()), i);
		}
		// The index is built only here, so later changes to the list do not update it.
		alpha.setAlphaIndexer(alphaIndexer);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.invite_contacts_item, parent, false);
		}
		final ContactModel model = list.get(position);
		String letter = QuickAlphabeticBar.letterOf(model.getSortKey());
		TextView alpha = (TextView) convertView.findViewById(R.id.contact_alpha);
		alpha.setText(letter);
		// For rows "Bai", "Bo" and "Chen", the B header shows on row 0, is hidden on row 1, and C
		// shows on row 2. Row 0 always shows its header.
		alpha.setVisibility(position > 0 && letter.equals(QuickAlphabeticBar.letterOf(list.get(position - 1).getSortKey()))
				? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.contact_name)).setText(model.getDisplayName());
		((TextView) convertView.findViewById(R.id.contact_number)).setText(model.getPhoneNum());
		Button action = (Button) convertView.findViewById(R.id.contact_action);
		// Flag 0 disables the button, so only add and invite rows can be clicked.
		action.setEnabled(model.getAddFriendFlag() != 0);
		action.setText(model.getAddFriendFlag() == 0 ? R.string.contact_added
				: model.getAddFriendFlag() == 1 ? R.string.contact_add : R.string.contact_invite);
		// A new listener is set on every bind so that a recycled row's button acts on the contact
		// it now shows, through the final model.
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 1 opens the add-friend detail screen, and any other value opens the invite
				// screen.
				Intent intent = new Intent(context, model.getAddFriendFlag() == 1 ? RightAddFriendDetailActivity.class
						: InviteFriendActivity.class);
				intent.putExtra("contactModel", model);
				intent.putExtra("phoneNum", model.getPhoneNum());
				intent.putExtra("displayName", model.getDisplayName());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
