/*
 * A mutable holder that pairs a Baidu map LatLng coordinate with two strings, mark and note. The
 * constructor sets all three, and each field has a plain getter and setter.
 */
package com.dorvonor.china.office;

import com.baidu.mapapi.model.LatLng;

public class Point {
	LatLng loc;
	String mark;
	String note;
	public Point(LatLng newLoc,String newMark,String newNote){
		this.loc=newLoc;
		this.mark=newMark;
		this.note=newNote;	
	}
	public LatLng getLoc(){
		return this.loc;
	}
	public String getMark(){
		return this.mark;
	}
	public String getNote(){
		return this.note;
	}
	public void setLoc(LatLng newloc){
		this.loc=newloc;
	}
	public void setMark(String newMark){
		this.mark=newMark;
	}
	public void setNote(String newNote){
		this.note=newNote;
	}
}
