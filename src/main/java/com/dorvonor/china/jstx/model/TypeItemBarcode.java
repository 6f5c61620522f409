/*
 * Tracks one barcode group: its grouping key, a start position and a selection count.
 */
package com.dorvonor.china.jstx.model;

public class TypeItemBarcode {

	String grouping;
	int startPos;
	
	/**
	 * Count starts at 0 explicitly; setSelectCount replaces the value outright rather than adding
	 * to it.
	 */
	int selectCount=0;
	public int getStartPos() {
		return startPos;
	}
	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
	public String getGrouping() {
		return grouping;
	}
	public void setGrouping(String grouping) {
		this.grouping = grouping;
	}
	public int getSelectCount() {
		return selectCount;
	}
	public void setSelectCount(int selectCount) {
		this.selectCount = selectCount;
	}


	
}
