// Stand-in for the map SDK (not the real one): there is nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
