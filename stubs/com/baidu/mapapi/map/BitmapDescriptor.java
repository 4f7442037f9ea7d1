// Stand-in for the map SDK (not the real one): names the image resource.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
