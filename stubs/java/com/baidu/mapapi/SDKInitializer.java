/*
 * Stand-in for the Baidu map SDK (no registry serves it). The real SDK loads its native engine
 * and checks the app key here; the stand-in map has no engine and no key, so nothing is set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
