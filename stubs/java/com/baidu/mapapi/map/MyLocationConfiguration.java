/*
 * Stand-in for the Baidu map SDK (no registry serves it): only the modes of the my-location
 * layer, which the code keeps in a field.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }
}
