/*
 * Turns text into a square QR bitmap: QRCodeWriter lays out the modules in a BitMatrix, each set
 * module becomes a black pixel and each clear one white, and the pixels go into an ARGB_8888
 * bitmap.
 */
package com.dorvonor.china.jstx.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the QR codes of the personal and circle business cards.
 */
public class EncodingHandler {

	/** A size x size black-on-white QR code of content (UTF-8). */
	public static Bitmap createQRCode(String content, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// UTF-8 so that non-ASCII text, such as Chinese names, is encoded as such.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major index: with width 300, the module at x 5, y 2 lands at 2 * 300 + 5 =
				// 605.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
