/*
 * Stand-in for the Baidu map SDK (no registry serves it): something added to the map, kept with
 * the options it was made from. Nothing is drawn.
 */
package com.baidu.mapapi.map;

public class Overlay {

    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }
}
