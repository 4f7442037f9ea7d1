/*
 * Hosts the app's three tabs, each running its own activity from an Intent, and lets other screens
 * hide or show the tab bar. The tab widget is kept in a static field set in onCreate, so
 * hideTabbar and showTabbar do nothing until a tab screen has been created.
 */
package com.elvero.ftit.elvero.login;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.homepage.HomePageActivity;
import com.elvero.ftit.elvero.my.PersonalCenterActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.ucurrencymall.UCurrencyMallActivity;

public class HS_TabActivity extends TabActivity {
    private static TabWidget tabWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // The tab order gives indices 0, 1 and 2; index 2 is the personal-center tab.
        addTab(HSConstants.TAB_REPAIR, HomePageActivity.class);
        addTab(HSConstants.TAB_SHOP, UCurrencyMallActivity.class);
        addTab(HSConstants.TAB_MINE, PersonalCenterActivity.class);
        tabWidget = getTabWidget();
    }

    private void addTab(String name, Class<?> content) {
        TabHost tabHost = getTabHost();
        // The same name serves as the tab's tag and as its indicator label.
        tabHost.addTab(tabHost.newTabSpec(name).setIndicator(name)
                .setContent(new Intent(this, content)));
    }

    public static void hideTabbar() {
        if (tabWidget != null) {
            tabWidget.setVisibility(View.GONE);
        }
    }

    public static void showTabbar() {
        if (tabWidget != null) {
            tabWidget.setVisibility(View.VISIBLE);
        }
    }
}
