/*
 * Stand-in for the Baidu map SDK (no registry serves it): the texture-backed map view, here the
 * same plain MapView stand-in (draws nothing; child 0 is the surface, getMap() keeps the state).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
