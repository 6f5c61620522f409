package com.dorvonor.china.jstx.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * Letter bar beside the phone-book list: touching a letter scrolls the list to the first contact
 * filed under it and shows the letter briefly.
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Activity activity;
	private ListView listView;
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private int hight;
	private Toast toast;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void init(Activity activity) {
		this.activity = activity;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setHight(int hight) {
		this.hight = hight;
	}

	/** Letter to the list position of the first contact under it. */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	/** The index letter of a sort key: its first letter, or # when that is not A to Z. */
	public static String letterOf(String sortKey) {
		String first = sortKey == null || sortKey.length() == 0 ? "#" : sortKey.substring(0, 1).toUpperCase();
		return first.charAt(0) >= 'A' && first.charAt(0) <= 'Z' ? first : "#";
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getHeight() / (float) LETTERS.length;
		paint.setTextSize(cell * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = hight > 0 ? hight : getHeight();
		if (height == 0 || listView == null) {
			return true;
		}
		int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / height * LETTERS.length)));
		Integer position = alphaIndexer.get(LETTERS[index]);
		if (event.getAction() != MotionEvent.ACTION_UP && position != null) {
			listView.setSelection(position);
			if (toast != null) {
				toast.cancel();
			}
			toast = Toast.makeText(activity, LETTERS[index], Toast.LENGTH_SHORT);
			toast.show();
		}
		return true;
	}
}
