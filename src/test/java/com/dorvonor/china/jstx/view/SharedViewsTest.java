/*
 * Exercises the shared custom views directly under Robolectric. Each view is built in code, given
 * an exact size by layout and driven by synthetic events from touch. It is then judged by its
 * state, listener calls, text or drawn pixels. The tests cover the letter SideBar,
 * PullToRefreshView, and FreeRecyclerView with a HeaderWrapper. They also cover
 * ImgCenterAutoScaleTextView, the SelectPicturefragment dialog across recreation, NestFullListView
 * row reuse and the PhotoAlbumAdapter selection limit.
 */
package com.dorvonor.china.jstx.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.PhotoAlbumAdapter;
import com.dorvonor.china.jstx.model.ImageItem;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListView;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullListViewAdapter;
import com.dorvonor.china.jstx.view.NestFullListView.NestFullViewHolder;
import com.dorvonor.china.jstx.view.table_recyclerview.FreeRecyclerView;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.HeaderWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The shared views' own rules: letter bar, pull to refresh, the sideways table, nested lists. */
@RunWith(RobolectricTestRunner.class)
public class SharedViewsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Sends one event, with down time and event time both 0, through dispatchTouchEvent, so the
	 * view's own intercept and touch handling runs. The event is recycled afterwards and the
	 * handled flag is returned.
	 */
	private static boolean touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		boolean handled = v.dispatchTouchEvent(e);
		e.recycle();
		return handled;
	}

	/**
	 * EXACTLY specs force the view to w × h whatever it would prefer. It is then placed at the
	 * origin, so views that split their height, such as the letter bar, get a known size.
	 */
	private static void layout(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void sideBarReportsTheLetterUnderTheFinger() {
		SideBar bar = new SideBar(context, null);
		TextView dialog = new TextView(context);
		final List<String> letters = new ArrayList<String>();
		bar.setTextView(dialog);
		bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		// 270 px over 27 letters gives 10 px per letter, so y = 25 falls in index 2, "C".
		layout(bar, 30, 270); // 27 letters, 10 px each
		touch(bar, MotionEvent.ACTION_DOWN, 10, 25);
		assertEquals("C", dialog.getText().toString());
		assertEquals(View.VISIBLE, dialog.getVisibility());
		// y = 28 is still inside "C", so no second callback fires. y = 265 is index 26, the last
		// entry "#". y = 400 lies below the letters and reports nothing, so the listener records
		// only "C" and "#".
		touch(bar, MotionEvent.ACTION_MOVE, 10, 28);
		touch(bar, MotionEvent.ACTION_MOVE, 10, 265);
		touch(bar, MotionEvent.ACTION_MOVE, 10, 400); // below the bar: nothing
		touch(bar, MotionEvent.ACTION_UP, 10, 400);
		assertEquals(Arrays.asList("C", "#"), letters);
		// Lifting the finger hides the letter dialog again.
		assertEquals(View.INVISIBLE, dialog.getVisibility());
	}

	@Test
	public void pullingPastTheHeaderStartsARefreshUntilComplete() {
		PullToRefreshView pull = new PullToRefreshView(context, null);
		// Only a ListView is added, so the indicator and time views looked up below come from the
		// pull view itself.
		pull.addView(new ListView(context), new LinearLayout.LayoutParams(-1, -1));
		// A one-element array lets the anonymous listener count refreshes.
		final int[] refreshes = { 0 };
		pull.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
			@Override
			public void onStartRefresh() {
				refreshes[0]++;
			}
		});
		layout(pull, 480, 800);
		TextView tips = (TextView) pull.findViewById(R.id.indicator_text);

		// a short pull springs back
		touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
		// A 40 px pull stays short of the release threshold, so letting go starts no refresh.
		touch(pull, MotionEvent.ACTION_MOVE, 100, 130);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 140);
		touch(pull, MotionEvent.ACTION_UP, 100, 140);
		assertEquals(0, refreshes[0]);

		touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 130);
		// A pull of 600 px turns the tip to the release text. Letting go there calls
		// onStartRefresh once and shows the refreshing text.
		touch(pull, MotionEvent.ACTION_MOVE, 100, 700);
		assertEquals(context.getString(R.string.release_refresh), tips.getText().toString());
		touch(pull, MotionEvent.ACTION_UP, 100, 700);
		assertEquals(1, refreshes[0]);
		assertEquals(context.getString(R.string.refreshing), tips.getText().toString());

		// no second refresh while one runs
		touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
		// While a refresh is running, another full pull is ignored.
		touch(pull, MotionEvent.ACTION_MOVE, 100, 700);
		touch(pull, MotionEvent.ACTION_UP, 100, 700);
		assertEquals(1, refreshes[0]);

		// onRefreshComplete shows the given time text and resets the tip to the pull-down text,
		// ready for the next pull.
		pull.onRefreshComplete("更新于:12:00");
		assertEquals("更新于:12:00", ((TextView) pull.findViewById(R.id.refresh_time)).getText().toString());
		assertEquals(context.getString(R.string.pull_down_refresh), tips.getText().toString());
	}

	/** A table row: a scroller (R.id.scrollView) over cells 1000 px wide. */
	private View row(String text) {
		HorizontalScrollView scroller = new HorizontalScrollView(context);
		// Every row's scroller carries R.id.scrollView, the id by which the test reads each row's
		// scroll offset.
		scroller.setId(R.id.scrollView);
		TextView cells = new TextView(context);
		cells.setText(text);
		// 1000 px of cells in a 480 px wide table leaves 520 px to scroll sideways.
		cells.setMinWidth(1000);
		scroller.addView(cells);
		return scroller;
	}

	@Test
	public void aSidewaysDragMovesEveryTableRowAndTheHeader() {
		FreeRecyclerView table = new FreeRecyclerView(context, null);
		RecyclerView.Adapter<RecyclerView.ViewHolder> rows = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				View v = row("");
				v.setLayoutParams(new RecyclerView.LayoutParams(-1, 40));
				return new RecyclerView.ViewHolder(v) {
				};
			}

			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				((TextView) ((ViewGroup) holder.itemView).getChildAt(0)).setText("row " + position);
			}

			@Override
			public int getItemCount() {
				return 3;
			}
		};
		// HeaderWrapper puts the header in front of the three rows, so the table holds four items
		// with the header as child 0.
		HeaderWrapper wrapper = new HeaderWrapper(table, rows);
		View header = row("title");
		header.setLayoutParams(new RecyclerView.LayoutParams(-1, 40));
		wrapper.addHeaderView(header);
		table.setAdapter(wrapper);
		layout(table, 480, 400);

		assertEquals(4, wrapper.getItemCount());
		assertSame(header, table.getChildAt(0));
		assertEquals("row 0", ((TextView) ((ViewGroup) table.getChildAt(1)).getChildAt(0)).getText().toString());
		// Vertical scrolling starts off, so a drag moves the rows only sideways.
		// setScrollVertical(true) at the end turns it back on.
		assertFalse(table.getLayoutManager().canScrollVertically());

		// The drag moves left by 50 px, then 50 px more, then far past the end. The offset is
		// clamped at 1000 - 480 = 520, and every child, the header included, scrolls to the same
		// x.
		touch(table, MotionEvent.ACTION_DOWN, 300, 50);
		touch(table, MotionEvent.ACTION_MOVE, 250, 52);
		touch(table, MotionEvent.ACTION_MOVE, 200, 52);
		touch(table, MotionEvent.ACTION_MOVE, -2000, 52); // no further than the cells reach
		touch(table, MotionEvent.ACTION_UP, -2000, 52);
		assertEquals(1000 - 480, table.getOffset());
		for (int i = 0; i < table.getChildCount(); i++) {
			assertEquals(1000 - 480, table.getChildAt(i).findViewById(R.id.scrollView).getScrollX());
		}
		table.setScrollVertical(true);
		assertTrue(table.getLayoutManager().canScrollVertically());
	}

	@Test
	public void autoScaleTextMadeInCodeShrinksToItsWidth() {
		// Twenty characters cannot fit 200 px at the starting size. Both constructors must shrink
		// the text below 48 px until the whole line measures within the width.
		String text = "一二三四五六七八九十一二三四五六七八九十";
		for (TextView v : Arrays.asList(new ImgCenterAutoScaleTextView(context),
				new ImgCenterAutoScaleTextView(context, null, 0))) {
			v.setText(text);
			layout(v, 200, 60);
			assertTrue(v.getTextSize() < 48 && v.getPaint().measureText(text) <= 200);
		}
	}

	/** Text with a picture on the right, or on both sides, draws its pictures inside the view, and once drawn asks for no new drawing. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void imgCenterTextDrawsItsSidePicturesInsideOnce() {
		// Runs once with only a right picture and once with pictures on both sides.
		for (boolean both : new boolean[] {false, true}) {
			final int[] invalidated = new int[1];
			// invalidate is overridden to count requests for a new drawing.
			TextView v = new ImgCenterAutoScaleTextView(context) {
				@Override
				public void invalidate() {
					invalidated[0]++;
					super.invalidate();
				}
			};
			v.setCompoundDrawablesWithIntrinsicBounds(both ? square(Color.RED) : null, null, square(Color.GREEN), null);
			v.setText("门店");
			layout(v, 300, 60);
			Bitmap bitmap = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(bitmap));
			// The counter is reset after the first draw, so only invalidations caused by the
			// second draw are counted, and there must be none.
			invalidated[0] = 0;
			v.draw(new Canvas(bitmap));
			assertEquals(0, invalidated[0]);
			// Pixels are scanned along y = 30, the middle of the 60 px view. The green right
			// picture must appear inside the bitmap, and the red left one only when both are set.
			assertTrue(shows(bitmap, Color.GREEN) && shows(bitmap, Color.RED) == both);
		}
	}

	/**
	 * A 20 × 20 solid square; setSize gives the drawable the intrinsic bounds used for compound
	 * pictures.
	 */
	private static GradientDrawable square(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setSize(20, 20);
		return d;
	}

	private static boolean shows(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			if (bitmap.getPixel(x, 30) == color) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pictureChoiceShowingWhenTheScreenIsMadeAgainClosesInsteadOfCrashing() {
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The dialog is shown under the tag "pick". Idling the looper runs the pending
		// transaction, so isAdded is true.
		new SelectPicturefragment(screen.get(), 0, path -> { }, 9).show(screen.get().getSupportFragmentManager(), "pick");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag("pick").isAdded());
		// After the activity is recreated, the fragment manager has no "pick" fragment: the dialog
		// is closed, not restored.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("pick"));
	}

	@Test
	public void nestedListKeepsItsRowsAndShowsTheDataItHas() {
		NestFullListView list = new NestFullListView(context);
		final List<String> data = new ArrayList<String>(Arrays.asList("a", "b", "c"));
		list.setAdapter(new NestFullListViewAdapter<String>(R.layout.item_circle_manager, data) {
			@Override
			public void onBind(int pos, String s, NestFullViewHolder holder) {
				holder.setText(R.id.tv, pos + s);
			}
		});
		// setAdapter creates one child view per data item.
		assertEquals(3, list.getChildCount());
		View first = list.getChildAt(0);
		data.remove(2);
		data.set(0, "x");
		// updateUI drops the surplus row and rebinds the remaining ones on their existing views.
		// The first view stays the same object and now shows "0x".
		list.updateUI();
		assertEquals(2, list.getChildCount());
		assertSame(first, list.getChildAt(0));
		assertEquals("0x", ((TextView) first.findViewById(R.id.tv)).getText().toString());
		data.add("d");
		list.updateUI();
		// The added item gets a new row bound at position 2. getmVHCahces keeps one holder per
		// row, and that holder's convert view is the row itself.
		assertEquals("2d", ((TextView) list.getChildAt(2).findViewById(R.id.tv)).getText().toString());
		assertSame(list.getChildAt(2), list.getmVHCahces().get(2).getConvertView());
	}

	@Test
	public void photoAlbumPicksUpToItsLimit() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<ImageItem> items = new ArrayList<ImageItem>();
		for (int i = 0; i < 3; i++) {
			ImageItem item = new ImageItem();
			item.imagePath = "/sdcard/DCIM/p" + i + ".jpg";
			items.add(item);
		}
		final List<Integer> refused = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				refused.add(msg.what);
			}
		};
		final int[] count = { -1 };
		// The selection limit is 2. The handler receives a message whenever a pick is refused.
		PhotoAlbumAdapter adapter = new PhotoAlbumAdapter(activity, items, handler, 2);
		adapter.setTextCallback(new PhotoAlbumAdapter.TextCallback() {
			@Override
			public void onListen(int c) {
				count[0] = c;
			}
		});
		ListView grid = new ListView(activity);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			rows.add(adapter.getView(i, null, grid));
		}
		rows.get(0).findViewById(R.id.iv_album_image).performClick();
		rows.get(2).findViewById(R.id.iv_album_image).performClick();
		// Two picks reach the limit, and the callback reports 2.
		assertEquals(2, count[0]);
		// A third pick is refused. A message with what = 0 reaches the handler once the main
		// looper is idled, and the item stays unselected with its tick hidden.
		rows.get(1).findViewById(R.id.iv_album_image).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(0), refused);
		assertFalse(items.get(1).isSelected);
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.iv_album_selected).getVisibility());

		// Clicking a chosen picture again unselects it. The count falls to 1, and adapter.map
		// keeps only the path still chosen.
		rows.get(0).findViewById(R.id.iv_album_image).performClick();
		assertEquals(1, count[0]);
		assertEquals(Arrays.asList("/sdcard/DCIM/p2.jpg"), new ArrayList<String>(adapter.map.values()));
		assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.iv_album_selected).getVisibility());
	}
}
