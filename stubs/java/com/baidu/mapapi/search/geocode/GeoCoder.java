/*
 * Stand-in for the Baidu map SDK (no registry serves it). The geocoding service is not rebuilt:
 * it answers from the places in the setting jstx.map.places (see KnownPlaces). A point's address
 * is that of the nearest known place within 1000 m, and the places around it are those within
 * that reach, nearest first; with none there, the answer is RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.KnownPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {

    private static final int REACH = 1000;

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener to = listener;
        if (to == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<PoiInfo> around = KnownPlaces.near(option.location, REACH, null);
        if (around.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = option.location;
            result.address = around.get(0).address;
            result.poiList = around;
        }
        KnownPlaces.answer(new Runnable() {
            @Override
            public void run() {
                to.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
