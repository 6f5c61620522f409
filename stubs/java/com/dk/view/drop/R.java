/*
 * Stand-in for the resource class of the WaterDrop library (com.dk.view.drop), which no registry
 * serves. In an app build a library's R holds the merged app's ids, and the library's launcher
 * icon is the app's own, so the one id that the code names points at the app's ic_launcher. No
 * AAR declares this package, so aapt writes no second R here.
 */
package com.dk.view.drop;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = com.dorvonor.china.jstx.R.drawable.ic_launcher;
    }
}
