/*
 * Stand-in for the Baidu map SDK (no registry serves it): a marker kept by the map, at the
 * position its MarkerOptions gave. Nothing is drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    Marker(MarkerOptions options) {
        super(options);
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }
}
