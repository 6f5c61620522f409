/*
 * Holds one show flag, true by default, with a getter and setter.
 */
package com.dorvonor.china.jstx.tools;

public class Obj {
	
	boolean isshwo=true;
	
	public boolean isIsshwo() {
		return isshwo;
	}

	public void setIsshwo(boolean isshwo) {
		this.isshwo = isshwo;
	}

}
