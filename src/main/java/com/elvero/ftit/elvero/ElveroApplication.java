/*
 * Sets up the process-wide libraries once, before any activity runs: the ActiveAndroid database
 * and LocalDisplay's screen metrics.
 */
package com.elvero.ftit.elvero;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

import in.srain.cube.util.LocalDisplay;

public class ElveroApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
        LocalDisplay.init(this);
    }
}
