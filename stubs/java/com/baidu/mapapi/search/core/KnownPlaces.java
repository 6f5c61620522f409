/*
 * Part of the stand-in for the Baidu map SDK (no registry serves it; not a class of the SDK).
 * The map service is not rebuilt: it knows only the places that a setting or a test gives it, in
 * the system property jstx.map.places as "name|address|latitude|longitude" entries separated by
 * ';'. With none set it knows no place, and every search finds nothing. Answers reach the
 * listeners on the main thread, as the real service's do.
 */
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KnownPlaces {

    /** The places within radius metres of centre whose name or address holds keyword (null: any), nearest first. */
    public static List<PoiInfo> near(final LatLng centre, int radius, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (String entry : System.getProperty("jstx.map.places", "").split(";")) {
            String[] field = entry.split("\\|");
            if (field.length != 4) {
                continue;
            }
            PoiInfo place = new PoiInfo();
            place.name = field[0].trim();
            place.address = field[1].trim();
            place.location = new LatLng(Double.parseDouble(field[2].trim()), Double.parseDouble(field[3].trim()));
            if (metres(centre, place.location) <= radius
                    && (keyword == null || place.name.contains(keyword) || place.address.contains(keyword))) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(metres(centre, a.location), metres(centre, b.location));
            }
        });
        return found;
    }

    /** Great-circle distance in metres. */
    public static double metres(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public static void answer(Runnable delivery) {
        new Handler(Looper.getMainLooper()).post(delivery);
    }
}
