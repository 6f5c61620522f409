/*
 * Stand-in for the Baidu map SDK (no registry serves it): a place label tapped on the map. The
 * stand-in map shows no labels, so none is ever made.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
