/*
 * The constructor copies the face map's keys and drawable ids into two parallel lists and builds
 * one GridView page for each group of NUM faces. It then binds the pages to the pager and its dot
 * indicator. currentPage follows the indicator's page changes. A tap turns currentPage and the
 * grid position into an index into those lists. insertFace draws the chosen token as an ImageSpan
 * sized to the text box's line height.
 */
package com.dorvonor.china.jstx.tools;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.dorvonor.china.jstx.adapter.FaceAdapter;
import com.dorvonor.china.jstx.adapter.FacePageAdeapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel under a text box: pages of AppApplication.NUM faces with a delete key, in the
 * given pager with its page dots; a tapped face goes into the text box as its token, drawn as
 * the picture; the delete key removes the last face token or character before the caret.
 */
public class FaceMapTools {

	private final Activity activity;
	private final EditText editText;
	/**
	 * keys and faces come from the same map's keySet and values, which iterate in matching order,
	 * so equal indexes pair a token with its drawable.
	 */
	private final List<String> keys = new ArrayList<String>();
	private final List<Object> faces = new ArrayList<Object>();
	private int currentPage = 0;

	public FaceMapTools(Activity activity, CirclePageIndicator indicator, EditText editText, ViewPager viewPager) {
		this.activity = activity;
		this.editText = editText;
		keys.addAll(AppApplication.getInstance().getFaceMap().keySet());
		faces.addAll(AppApplication.getInstance().getFaceMap().values());
		List<View> pages = new ArrayList<View>();
		// Rounds up so a partly filled last page is still made, e.g. 45 faces with NUM 20 gives
		// (45+19)/20 = 3 pages; an empty map gives none.
		int pageCount = (keys.size() + AppApplication.NUM - 1) / AppApplication.NUM;
		for (int i = 0; i < pageCount; i++) {
			pages.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(pages);
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
		adapter.notifyDataSetChanged();
		// Starts at 0, matching the pager's first page, and is updated on each page change.
		indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}
		});
	}

	private GridView getGridView(int page) {
		GridView gv = new GridView(activity);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(activity, page));
		// the grid never scrolls by itself, so a sideways swipe turns the page
		gv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only moves are consumed; down and up still reach the grid, so taps arrive at
				// onItemClick.
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position NUM is the delete key on every page. On the last page, cells past the
				// faces fall to insertFace and are dropped there.
				if (position == AppApplication.NUM) {
					deleteBeforeCaret();
				} else {
					// The index uses the page in view, e.g. page 1, position 3 gives NUM + 3.
					insertFace(currentPage * AppApplication.NUM + position);
				}
			}
		});
		return gv;
	}

	private void deleteBeforeCaret() {
		int selection = editText.getSelectionStart();
		// A caret at 0 has nothing before it, and -1 means no selection.
		if (selection <= 0) {
			return;
		}
		String before = editText.getText().toString().substring(0, selection);
		// "hi[微笑]" with the caret at the end loses "[微笑]" in one press. Any text ending in "]"
		// after a "[" is removed as one token, while other text loses one character.
		int start = before.lastIndexOf('[');
		if (before.endsWith("]") && start >= 0) {
			editText.getText().delete(start, selection);
		} else {
			editText.getText().delete(selection - 1, selection);
		}
	}

	private void insertFace(int index) {
		// Guards the empty cells of the last page.
		if (index >= keys.size()) {
			return;
		}
		String token = keys.get(index);
		Drawable face = activity.getResources().getDrawable((Integer) faces.get(index));
		int size = editText.getLineHeight();
		face.setBounds(0, 0, size, size);
		SpannableString span = new SpannableString(token);
		span.setSpan(new ImageSpan(face, ImageSpan.ALIGN_BOTTOM), 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// With no selection (-1) the face goes in at the start.
		int caret = Math.max(0, editText.getSelectionStart());
		editText.getText().insert(caret, span);
	}
}
