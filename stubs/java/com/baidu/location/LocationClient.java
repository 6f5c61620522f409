/*
 * Stand-in for the Baidu location SDK (no registry serves it). The phone's position is a device
 * and is not rebuilt: start() hands one fix to the registered listeners on the main thread, taken
 * from the settings jstx.location.lat and jstx.location.lng (degrees, bd09ll) and, when the option
 * asks for an address, jstx.location.addr, so that runs and tests choose where the phone is. With
 * no position set the fix carries TypeCriteriaException (62), the failure the callers check. It
 * does not repeat fixes at the scan span; stop() and start() again give a new one.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = fix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation fix() {
        BDLocation fix = new BDLocation();
        fix.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        String lat = System.getProperty("jstx.location.lat");
        String lng = System.getProperty("jstx.location.lng");
        if (lat == null || lng == null) {
            fix.locType = BDLocation.TypeCriteriaException;
            return fix;
        }
        fix.locType = BDLocation.TypeNetWorkLocation;
        fix.latitude = Double.parseDouble(lat);
        fix.longitude = Double.parseDouble(lng);
        if (option.isNeedAddress) {
            fix.addrStr = System.getProperty("jstx.location.addr");
        }
        return fix;
    }
}
