/*
 * Binds the flattened U-money rows to list items, showing each one as either a cashback credit or
 * an exchange debit, depending on its refund value. getView reuses recycled row views through a
 * holder kept in each view's tag. getDateFormat turns the server timestamp into a Chinese-style
 * date with hours and minutes.
 */
package com.elvero.ftit.elvero.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.List;

public class UMoneyDetailsAdapter extends BaseAdapter {
    /**
     * table and holder are scratch fields reused on every call; they hold only what getView bound
     * last, not state for any one row.
     */
    Hashtable<String, Object> table = new Hashtable<>();
    UMoneyDetailsHolder holder = null;
    /**
     * Shared with the activity, which replaces its contents through getDataList; getCount and
     * getItem read it directly.
     */
    List<Hashtable<String, Object>> uMoneysModel;
    private LayoutInflater inflater;
    private Activity activity;

    public UMoneyDetailsAdapter(Activity c,
                                List<Hashtable<String, Object>> uMoneysModel) {
        super();
        activity = c;
        this.uMoneysModel = uMoneysModel;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return uMoneysModel.size();
    }

    @Override
    public Object getItem(int position) {
        return uMoneysModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not stay with a row when the list contents
        // change.
        return position;
    }

    public List<Hashtable<String, Object>> getDataList() {
        return uMoneysModel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated only when the ListView offers no recycled view. The holder stored in
        // the tag spares the findViewById lookups when a view is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.umoney_details_listview_item, parent, false);
            holder = new UMoneyDetailsHolder();

            holder.txt_value = (TextView) convertView.findViewById(R.id.txt_value);
            holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
            holder.txt_oddNumber = (TextView) convertView.findViewById(R.id.txt_oddNumber);
            holder.txt_uMoneyValue = (TextView) convertView.findViewById(R.id.txt_uMoneyValue);

            convertView.setTag(holder);
        } else {
            holder = (UMoneyDetailsHolder) convertView.getTag();
        }

        table = uMoneysModel.get(position);
        String ddate = "";
        try {
            // Every row needs an orderDate entry. If parsing fails, the date text stays empty.
            ddate = getDateFormat(table.get("orderDate").toString());
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // Refund rows show the cashback percentage, date, order number and +refund; rows marked
        // "null" show an exchange label, the item name and -totalValue. For example, a refund of 5
        // shows 返现5% and +5.
        if (!table.get("refund").toString().equals("null")) {

            holder.txt_value.setText("返现" + table.get("refund").toString() + "%");
            holder.txt_date.setText(ddate);
            holder.txt_oddNumber.setText("单号:" + table.get("orderNo").toString());
            holder.txt_uMoneyValue.setText("+" + table.get("refund").toString());
        } else {
            holder.txt_value.setText("兑换");
            holder.txt_date.setText(ddate);
            holder.txt_oddNumber.setText(table.get("name").toString());
            holder.txt_uMoneyValue.setText("-" + table.get("totalValue").toString());
        }


        return convertView;
    }

    class UMoneyDetailsHolder {
        TextView txt_value;
        TextView txt_date;
        TextView txt_oddNumber;
        TextView txt_uMoneyValue;
    }

    /**
     * After T is swapped for a space, fixed positions are read: 0-3 year, 5-6 month, 8-9 day,
     * 11-12 hour, 14-15 minute; seconds are dropped. Input shorter than 16 characters makes
     * substring throw StringIndexOutOfBoundsException, and an empty string returns empty.
     */
    private String getDateFormat(String sourDate) throws ParseException {
        // input is expected as yyyy-MM-ddTHH:mm:ss
        String s = sourDate.replace("T", " ");
        String dateResult = "";

        if (s != null && s.length() > 0) {
            String year = s.substring(0, 4);
            String month = s.substring(5, 7);
            String day = s.substring(8, 10);
            String hour = s.substring(11, 13);
            String minute = s.substring(14, 16);

            dateResult = year + "年" + month + "月" + day + "日 " + hour + ":" + minute;
        }
        return dateResult;
    }
}
