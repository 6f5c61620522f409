/*
 * Single-method callback interface carrying a no-argument sizeChanged notification to
 * implementers.
 */
package com.dorvonor.china.jstx.view;

public interface OnSizeChangeListener {
    void sizeChanged();
}
