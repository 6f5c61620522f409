/*
 * Maps a byte count below 1024 to 0 and returns any other value unchanged. For example, 1023 gives
 * 0 and 1024 gives 1024, and negative sizes also give 0.
 */
package com.dorvonor.china.jstx.tools;

/**
 * 
 * 类说明:字节小于1024回传0.
 */
public final class SizeCastByteUtils {
	/* 当字节小于1024的时候，直接回传0 */
	public static int sizeCastByte(int size) {
		if (size < 1024) {
			return 0;
		} else {
			return size;
		}
	}

	/* 私有构造函数 */
	private SizeCastByteUtils() {

	}
}
