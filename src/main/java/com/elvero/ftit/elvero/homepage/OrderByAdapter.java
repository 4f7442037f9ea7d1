/*
 * Row text is the orderBy value when present, otherwise repairSortType, since HashtableAdapter
 * keeps the last key it finds.
 */
package com.elvero.ftit.elvero.homepage;

import android.app.Activity;

import java.util.Hashtable;
import java.util.List;

public class OrderByAdapter extends HashtableAdapter {
    public OrderByAdapter(Activity activity, List<Hashtable<String, Object>> list) {
        super(activity, list, "repairSortType", "orderBy");
    }
}
