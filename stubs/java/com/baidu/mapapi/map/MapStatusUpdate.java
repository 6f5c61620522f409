/*
 * Stand-in for the Baidu map SDK (no registry serves it): a change of the map status. A part that
 * it leaves unset (no target, or a zoom below 0) stays as it was.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    private final LatLng target;
    private final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    MapStatus applyTo(MapStatus status) {
        return new MapStatus(target != null ? target : status.target, zoom >= 0 ? zoom : status.zoom);
    }
}
