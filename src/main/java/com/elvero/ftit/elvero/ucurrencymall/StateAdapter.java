/*
 * List adapter whose rows show each Hashtable's name value, using HashtableAdapter's single-text
 * row; rows without that value show empty text.
 */
package com.elvero.ftit.elvero.ucurrencymall;

import android.app.Activity;

import com.elvero.ftit.elvero.homepage.HashtableAdapter;

import java.util.Hashtable;
import java.util.List;

public class StateAdapter extends HashtableAdapter {
    public StateAdapter(Activity activity, List<Hashtable<String, Object>> list) {
        super(activity, list, "name");
    }
}
