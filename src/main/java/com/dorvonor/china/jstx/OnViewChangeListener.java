/*
 * Callback reporting a view change as an int percent value.
 */
package com.dorvonor.china.jstx;

public interface OnViewChangeListener {
	void OnViewChange(int percent);
}
