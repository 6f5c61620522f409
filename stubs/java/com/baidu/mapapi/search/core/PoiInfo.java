/*
 * Stand-in for the Baidu map SDK (no registry serves it): a place that the map service knows.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public LatLng location;
}
