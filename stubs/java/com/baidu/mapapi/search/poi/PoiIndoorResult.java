/*
 * Stand-in for the Baidu map SDK (no registry serves it): an indoor place search answer, which the
 * code never asks for.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
