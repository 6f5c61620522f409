/*
 * Stand-in for the Baidu map SDK (no registry serves it): the answer to an address search, which
 * the code never asks for.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
