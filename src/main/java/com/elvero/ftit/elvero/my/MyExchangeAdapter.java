/*
 * Binds a list of Hashtable rows, filled by MyExchangeActivity, to exchange-order list items.
 * getView reuses the ViewHolder stored on each recycled row, formats the row's values into text
 * and loads the item image from a URL with Picasso. The list given to the constructor is kept as
 * it is, and getDataList returns that same list, so the activity can clear or extend it before
 * calling notifyDataSetChanged.
 */
package com.elvero.ftit.elvero.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.service.HSConstants;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Hashtable;
import java.util.List;

public class MyExchangeAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater mInflater = null;
    List<Hashtable<String, Object>> listContent;
    /**
     * Holds the row currently being bound and is overwritten on every getView call.
     */
    Hashtable<String, Object> data = new Hashtable<>();

    public MyExchangeAdapter(Activity context, List<Hashtable<String, Object>> listContent) {
        this.activity = context;
        this.listContent = listContent;
        mInflater = LayoutInflater.from(activity);
    }

    public List<Hashtable<String, Object>> getDataList() {
        return listContent;
    }

    @Override
    public int getCount() {
        return listContent.size();
    }

    @Override
    public Object getItem(int position) {
        return listContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids change whenever rows are cleared or shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their views looked up once. Recycled rows carry their
        // ViewHolder as the tag.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.myexchange_listitem, null);
            holder = new ViewHolder();
            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.ordernumber = (TextView) convertView.findViewById(R.id.ordernumber);
            holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
            holder.txt_uCurrency = (TextView) convertView.findViewById(R.id.txt_uCurrency);
            holder.txt_purchaseCount = (TextView) convertView.findViewById(R.id.txt_purchaseCount);
            holder.txt_3= (TextView) convertView.findViewById(R.id.txt_3);
            holder.txt_4= (TextView) convertView.findViewById(R.id.txt_4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        data = listContent.get(position);
        String ddate = "";
        // Only ParseException is caught. A date shorter than 16 characters makes getDateFormat
        // throw StringIndexOutOfBoundsException, which is not caught here.
        try {
            ddate = getDateFormat(data.get("date").toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.date.setText(ddate);//设置时间
        holder.ordernumber.setText(data.get("ordernumber").toString());

        // Integer.parseInt throws NumberFormatException for text that is not a whole number, such
        // as "5.5". Zero shows the free-shipping text; any other value shows the amount followed
        // by 元.
        if(Integer.parseInt(data.get("tv_2").toString())==0) {
            holder.tv_2.setText("包邮");
        }else{
            holder.tv_2.setText(data.get("tv_2").toString() + "元");
        }
        holder.tv_1.setText(data.get("tv_1").toString());
        holder.txt_uCurrency.setText("U币"+data.get("txt_uCurrency").toString());
        holder.txt_purchaseCount.setText(data.get("txt_purchaseCount").toString()+"人购买");
        Picasso.with(activity).setIndicatorsEnabled(false);
        Picasso.with(activity).setLoggingEnabled(false);
        // The row's image path is appended to the base URL. NO_CACHE makes Picasso skip the
        // memory-cache lookup, so each bind requests the image again.
        String imgURL=HSConstants.ELVERO_URL+data.get("img1");
        Picasso.with(activity).load(imgURL).memoryPolicy(MemoryPolicy.NO_CACHE)
        .into(holder.img1);
        holder.txt_3.setText("共"+data.get("txt_3").toString()+"件商品");
        holder.txt_4.setText("合计:"+data.get("txt_4").toString()+"U币");
        return convertView;
    }

    // Turns "yyyy-MM-ddTHH:mm..." into "yyyy.MM.dd"
    private String getDateFormat(String sourDate) throws ParseException {
        // Reads fixed positions: characters 0–3 give the year, 5–6 the month and 8–9 the day, so
        // the date must be zero-padded. Replacing T with a space does not move any of these
        // positions.
        String s=sourDate.replace("T", " ");
        String year=s.substring(0, 4);
        String month=s.substring(5, 7);
        String day=s.substring(8, 10);
        String hour=s.substring(11, 13);
        String min=s.substring(14, 16);
        return year+"."+month+"."+day;
    }

    class ViewHolder {
        ImageView img1;
        TextView date;
        TextView ordernumber;
        TextView tv_1;
        TextView tv_2;
        TextView txt_uCurrency;
        TextView txt_purchaseCount;
        TextView txt_3;
        TextView txt_4;

    }

}
