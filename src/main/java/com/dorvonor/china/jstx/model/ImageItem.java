/*
 * Describes one image by id, full path and thumbnail path, plus a selection flag that starts
 * false.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class ImageItem implements Serializable {
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
}
