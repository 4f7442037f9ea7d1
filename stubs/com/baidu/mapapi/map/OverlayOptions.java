// Stand-in for the map SDK (not the real one).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
