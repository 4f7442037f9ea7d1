// Stand-in for the map SDK (not the real one): keeps what it is told so that it can be read back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * animateMapStatus only keeps the update so that getMapStatus can hand it back. The SDK moves the
 * camera instead.
 */
public class BaiduMap {
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MapStatusUpdate mapStatus;
    private final List<Marker> overlays = new ArrayList<Marker>();

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    public MapStatusUpdate getMapStatus() {
        return mapStatus;
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        overlays.add(marker);
        return marker;
    }

    public List<Marker> getOverlays() {
        return overlays;
    }
}
