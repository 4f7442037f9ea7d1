/*
 * Turns a list of Hashtable rows into single-text list items. Subclasses pass the keys to read,
 * and getView writes the chosen value into the txt_item view of list_text_item. The list is held
 * by reference, so changes to it show once the adapter is told its data changed.
 */
package com.elvero.ftit.elvero.homepage;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;

import java.util.Hashtable;
import java.util.List;

/**
 * 一行一个文字的列表：显示 keys 中行里有值的那一项。
 */
public class HashtableAdapter extends BaseAdapter {
    protected Activity activity;
    protected List<Hashtable<String, Object>> list;
    /**
     * Keys are tried in order. The array may be empty, which leaves every row blank.
     */
    private String[] keys;

    public HashtableAdapter(Activity activity, List<Hashtable<String, Object>> list, String... keys) {
        this.activity = activity;
        this.list = list;
        this.keys = keys;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<Hashtable<String, Object>> getDataList() {
        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_text_item, parent, false);
        }
        String text = "";
        // Every key is checked, and a later non-null value overwrites an earlier one; for example,
        // keys (repairSortType, orderBy) with both set show orderBy.
        for (String key : keys) {
            if (list.get(position).get(key) != null) {
                text = list.get(position).get(key).toString();
            }
        }
        ((TextView) convertView.findViewById(R.id.txt_item)).setText(text);
        return convertView;
    }
}
