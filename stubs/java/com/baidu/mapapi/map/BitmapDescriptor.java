/*
 * Stand-in for the Baidu map SDK (no registry serves it): a marker icon, kept as given (a
 * resource id, a view or a bitmap). The map draws nothing, so the icon is never rendered.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }

    public void recycle() {
        if (source instanceof Bitmap) {
            ((Bitmap) source).recycle();
        }
    }
}
