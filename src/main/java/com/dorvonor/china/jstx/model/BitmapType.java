/*
 * Serializable pair of an image address and its position, both stored as strings; sorting by sequ
 * as text puts "10" before "2".
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/*
 *用于存储图片的信息
 */
public class BitmapType implements Serializable{
	private String picAddress;//图片地址
	private String sequ;//图片的顺序

	public  String   getpicAddress() {
		return picAddress;
	}
	
	public  void setpicAddress(String picAddress) {
		this.picAddress=picAddress;
	}
	
	public  String   getSequ() {
		return sequ;
	}
	
	public  void setSequ(String sequ) {
		this.sequ=sequ;
	}

}
