/*
 * List adapter whose rows show each Hashtable's repairshopType value, using HashtableAdapter's
 * single-text row.
 */
package com.elvero.ftit.elvero.homepage;

import android.app.Activity;

import java.util.Hashtable;
import java.util.List;

public class ShopAdapter extends HashtableAdapter {
    public ShopAdapter(Activity activity, List<Hashtable<String, Object>> list) {
        super(activity, list, "repairshopType");
    }
}
