/*
 * Stand-in for the Baidu map SDK (no registry serves it): what an overlay is made from.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    Overlay newOverlay() {
        return new Overlay(this);
    }
}
