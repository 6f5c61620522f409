/*
 * Checks that ImageDetailActivity, started under Robolectric with two photo models as the "data"
 * list and "position" 1, shows both photos in its pager and opens on the second one. The test then
 * finds the page that shows the second terminal name and checks that the same page joins that
 * photo's time and type into one line.
 */
package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.ImageInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The terminal photos' viewer: the visit photos handed over by EndCustomerImageActivity open at the tapped one,
 * with its terminal, time and photo type.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitPhotoViewerTest {

	/**
	 * Fills in only the fields the viewer is checked on, plus an original URL built from the
	 * terminal name, so each photo gets its own address, and image type 2.
	 */
	private static ImageInfoModel photo(String terminal, String time, String type) {
		ImageInfoModel model = new ImageInfoModel();
		model.setScreentoneName(terminal);
		model.setCreateTime(time);
		model.setTypeName(type);
		model.setOriginalUrl("http://127.0.0.11:2733/htkfood/" + terminal + ".jpg");
		model.setImageType(2);
		return model;
	}

	@Test
	public void viewerOpensAtTheTappedPhotoWithItsTerminalTimeAndType() {
		ArrayList<ImageInfoModel> photos = new ArrayList<>();
		photos.add(photo("东门店", "2026-03-01 09:00", "陈列"));
		photos.add(photo("西门店", "2026-03-02 10:30", "堆头"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class);
		intent.putParcelableArrayListExtra("data", photos);
		intent.putExtra("position", 1);
		ImageDetailActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();

		// Takes the first child of the content frame as the pager, so the activity's root view
		// must be the ViewPager or this cast fails.
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		boolean shown = false;
		// A ViewPager's child order need not follow adapter positions, so the loop finds the page
		// by its shown name rather than by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			TextView name = (TextView) page.findViewById(R.id.tv_name);
			if ("西门店".equals(name.getText().toString())) {
				TextView timeAndType = (TextView) page.findViewById(R.id.tv_timeAndType);
				// The expected text is the time, two spaces, then the type.
				assertEquals("2026-03-02 10:30  堆头", timeAndType.getText().toString());
				shown = true;
			}
		}
		// Without this flag a loop that matched no page would let the test pass silently.
		assertTrue(shown);
	}
}
