/*
 * Stand-in for the Baidu map SDK (no registry serves it). A map is a renderer: this view draws no
 * tiles, logo or controls. It holds one empty child at index 0, the surface that callers put a
 * touch listener on, and the BaiduMap that keeps what the code gives it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        map.clear();
    }

    /** No controls are drawn, so there is nothing to show or hide. */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }
}
