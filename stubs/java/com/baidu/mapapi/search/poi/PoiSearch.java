/*
 * Stand-in for the Baidu map SDK (no registry serves it). The place search service is not
 * rebuilt: a nearby search looks through the places in the setting jstx.map.places (see
 * KnownPlaces) for those within the radius whose name or address holds the keyword, first page
 * only, nearest first in either sort order; without a keyword or a match the answer is
 * RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.KnownPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final OnGetPoiSearchResultListener to = listener;
        if (to == null || option.location == null) {
            return false;
        }
        final PoiResult result = new PoiResult();
        List<PoiInfo> found = option.keyword == null || option.keyword.isEmpty()
                ? new ArrayList<PoiInfo>() : KnownPlaces.near(option.location, option.radius, option.keyword);
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.allPoi = new ArrayList<PoiInfo>(found.subList(0, Math.min(option.pageCapacity, found.size())));
        }
        KnownPlaces.answer(new Runnable() {
            @Override
            public void run() {
                to.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
