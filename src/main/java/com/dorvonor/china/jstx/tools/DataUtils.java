package com.dorvonor.china.jstx.tools;

/**
 * Byte helpers for the receipt printer.
 */
public class DataUtils {
	/** Joins the arrays in order into one, e.g. {{0x1b, 0x40}, text} gives 0x1b 0x40 text. */
	public static byte[] byteArraysToBytes(byte[][] data) {
		int length = 0;
		for (byte[] part : data) {
			length += part.length;
		}
		byte[] bytes = new byte[length];
		int pos = 0;
		for (byte[] part : data) {
			System.arraycopy(part, 0, bytes, pos, part.length);
			pos += part.length;
		}
		return bytes;
	}
}
