/*
 * Serializable holder for four count values kept as Strings, each with a plain getter and setter.
 * Nothing here parses them, so callers must convert them to numbers and handle null.
 */
package com.dorvonor.china.jstx.db;

import java.io.Serializable;

public class resultlist  implements Serializable {
	 private String AUDCOUNT;
	 private String APPCOUNT;
	 private String REVCOUNT;
	 private String HANCOUNT;
	public String getAUDCOUNT() {
		return AUDCOUNT;
	}
	public void setAUDCOUNT(String AUDCOUNT) {
		this.AUDCOUNT = AUDCOUNT;
	}
	public String getAPPCOUNT() {
		return APPCOUNT;
	}
	public void setAPPCOUNT(String APPCOUNT) {
		this.APPCOUNT = APPCOUNT;
	}
	public String getREVCOUNT() {
		return REVCOUNT;
	}
	public void setREVCOUNT(String REVCOUNT) {
		this.REVCOUNT = REVCOUNT;
	}
	public String getHANCOUNT() {
		return HANCOUNT;
	}
	public void setHANCOUNT(String HANCOUNT) {
		this.HANCOUNT = HANCOUNT;
	}
}
