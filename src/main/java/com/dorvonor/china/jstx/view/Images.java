package com.dorvonor.china.jstx.view;

/**
 * The thumbnails the activity photo wall shows. The list is empty, so the wall starts empty.
 */
public class Images {

	public static String[] imageThumbUrls = new String[] {};
}
