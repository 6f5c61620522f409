/*
 * Groups a named set of ImageItem entries with a count that starts at 0 and is not derived from
 * the list.
 */
package com.dorvonor.china.jstx.model;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
