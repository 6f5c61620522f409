/*
 * Stand-in for the Baidu map SDK (no registry serves it): the details of one place, which the code
 * never asks for.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
