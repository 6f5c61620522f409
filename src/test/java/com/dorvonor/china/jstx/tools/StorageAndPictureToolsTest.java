/*
 * Checks three tools against real files and bitmaps. The first is the DBAdapter cache table:
 * insert, update in place, and read back by id. The second is the image-shrinking helpers in
 * CommonUtil and Pictures. The third is QR generation, read back with ZXing's decoder. NATIVE
 * graphics mode makes Robolectric encode, decode and draw real pixels, which the size and QR
 * checks depend on.
 */
package com.dorvonor.china.jstx.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.zxing.encoding.EncodingHandler;
import com.dorvonor.china.office.DBAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The patrol screens' offline cache, the photo compression of visits and posts, the QR cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageAndPictureToolsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void patrolCacheKeepsOneRowPerInsertAndUpdatesInPlace() {
		// open() returns the adapter itself, so it chains. The adapter is closed at the end of the
		// test.
		DBAdapter db = new DBAdapter(context).open();
		long id = db.insertTitle("sku", "s1", "c1", "t1", null, "{\"data\":[]}");
		// A second insert with a different customerNo adds a new row rather than replacing the
		// first.
		db.insertTitle("sku", "s1", "c2", "t1", null, "{}");
		// updateTitle finds the row by the id that insertTitle returned, narrowed to int, and
		// reports success as true.
		assertTrue(db.updateTitle((int) id, "sku", "s1", "c1", "t1", null, "{\"data\":[1]}"));
		Cursor all = db.getAllTitles();
		// Two rows remain, so the update rewrote the first row in place instead of adding one.
		assertEquals(2, all.getCount());
		all.close();
		Cursor row = db.getTitle((int) id);
		assertTrue(row.moveToFirst());
		assertEquals("c1", row.getString(row.getColumnIndex("customerNo")));
		assertEquals("{\"data\":[1]}", row.getString(row.getColumnIndex("json")));
		row.close();
		db.close();
	}

	@Test
	public void photosAreShrunkToFitKeepingProportions() throws Exception {
		File src = new File(context.getCacheDir(), "camera.png");
		// The source is 3000 × 1500, a 2:1 ratio. Fitting it into 1000 × 1000 scales it by one
		// third, to 1000 × 500.
		Bitmap photo = Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(src);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		String visit = new File(context.getCacheDir(), "visit/a.jpg").getPath();
		// dealImage1 returns true once the shrunk file is written at the target path, which is
		// decoded next.
		assertTrue(CommonUtil.dealImage1(src.getPath(), visit, 1000, 1000));
		Bitmap small = CommonUtil.decodeFile(visit, null);
		assertEquals(1000, small.getWidth());
		assertEquals(500, small.getHeight());

		String post = new File(context.getCacheDir(), "post.jpg").getPath();
		// The same 2:1 source bounded by 600 × 600 comes out 600 wide, with its wider side on the
		// limit.
		Pictures.ratioAndGenThumb(src.getPath(), post, 600, 600);
		assertEquals(600, CommonUtil.decodeFile(post, null).getWidth());

		// A source file that does not exist makes dealImage return false.
		assertFalse(CommonUtil.dealImage(new File(context.getCacheDir(), "none.jpg").getPath(), visit));
	}

	@Test
	public void qrCardReadsBackItsContent() throws Exception {
		// The content mixes ASCII and Chinese, so the round trip also checks the character
		// encoding written into the code.
		Bitmap qr = EncodingHandler.createQRCode("group:圈子42", 400);
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// ZXing reads the ARGB pixels as luminance. HybridBinarizer thresholds them to black and
		// white before QRCodeReader decodes them.
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals("group:圈子42", new QRCodeReader().decode(image).getText());
	}
}
