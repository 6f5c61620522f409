package com.dorvonor.china.jstx.tools;

/**
 * The app's source of random message ids: a random (type 4) UUID.
 */
public class UUID {
	public static java.util.UUID randomUUID() {
		return java.util.UUID.randomUUID();
	}
}
