/*
 * Binds a list of Hashtables with keys name, price, shipPrice, sold and imgURL to rows of the item
 * list. Each row shows the item and either the exchange button or the insufficient-balance button.
 * The choice compares price with HSMessages.UBALANCE. Rows are recycled through a ViewHolder
 * stored as the view tag. Images load from HSConstants.ELVERO_URL plus imgURL, resized to 50 dp
 * square.
 */
package com.elvero.ftit.elvero.ucurrencymall;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.service.DisplayUtil;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSMessages;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.List;

/**
 * U币商城适配器
 */
public class UCurrencyMallAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    /**
     * table is overwritten with the current row on every getView call, so it only holds the most
     * recently bound item.
     */
    Hashtable<String, Object> table = new Hashtable();
    List<Hashtable<String,Object>> list;
    private Object tag=new Object();

    /**
     * The caller's list is stored as it is, so later changes to that list show up after the
     * adapter is refreshed.
     */
    public UCurrencyMallAdapter(Activity c, List<Hashtable<String,Object>> list) {
        activity = c;
        this.list = list;
        inflater = LayoutInflater.from(activity);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as the item id.
     */
    public long getItemId(int position) {
        return position;
    }


    /**
     * Returns the same list the adapter renders, so callers can add to or clear it and then
     * refresh the adapter.
     */
    public List<Hashtable<String,Object>> getDataList(){
        return list;
    }

    /**
     * Holds each row's child views, found once when the row is inflated, so recycled rows skip
     * findViewById.
     */
    class ViewHolder {

        ImageView img_MerchandisePicture;//商品图片
        TextView txt_MerchandiseName;//商品名字
        TextView txt_property;//商品属性
        TextView txt_uCurrency;//U币
        Button btn_exchange;//兑换按钮
        Button btn_false;//U币不足
        TextView txt_purchaseCount;//多少人购买
        TextView txt_exchange;
        RelativeLayout rel1;



    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with a null parent means the item layout's root layout parameters are not
            // applied.
            convertView = inflater.inflate(
                    R.layout.u_currencymall_listview_item, null);

            viewHolder = new ViewHolder();
            viewHolder.img_MerchandisePicture = (ImageView) convertView.findViewById(R.id.img_MerchandisePicture);
            viewHolder.txt_MerchandiseName = (TextView) convertView.findViewById(R.id.txt_MerchandiseName);
            viewHolder.txt_property = (TextView) convertView.findViewById(R.id.txt_property);
            viewHolder.txt_uCurrency = (TextView) convertView.findViewById(R.id.txt_uCurrency);
            viewHolder.btn_exchange = (Button) convertView.findViewById(R.id.btn_exchange);
            viewHolder.btn_false = (Button) convertView.findViewById(R.id.btn_false);
            viewHolder.txt_purchaseCount = (TextView) convertView.findViewById(R.id.txt_purchaseCount);
            viewHolder.rel1 = (RelativeLayout) convertView.findViewById(R.id.rel1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        table = list.get(position);
        viewHolder.txt_MerchandiseName.setText(table.get("name").toString());
        viewHolder.txt_uCurrency.setText("U币"+table.get("price").toString());

        // Both buttons are always set, because a recycled row still carries the previous item's
        // visibility. For example, price 300 against UBALANCE 200 shows btn_false and hides
        // btn_exchange.
        if(Integer.parseInt(table.get("price").toString()) > Integer.parseInt(HSMessages.UBALANCE)){
            viewHolder.btn_exchange.setVisibility(View.GONE);
            viewHolder.btn_false.setVisibility(View.VISIBLE);
        }else {
            viewHolder.btn_exchange.setVisibility(View.VISIBLE);
            viewHolder.btn_false.setVisibility(View.GONE);
        }
        // Both branches set the label, so a recycled row never keeps the previous item's shipping
        // text.
        if(table.get("shipPrice").toString().equals("0")){
            viewHolder.txt_property.setText("包邮");
        }else {
            viewHolder.txt_property.setText("运费"+table.get("shipPrice").toString()+"元");
        }
        viewHolder.txt_purchaseCount.setText(table.get("sold").toString()+"人购买");
       // Turns off Picasso's debug colour indicators and logging on the shared instance each time
       // a row is bound.
       Picasso.with(activity).setIndicatorsEnabled(false);
       Picasso.with(activity).setLoggingEnabled(false);
        Picasso.with(activity).load(HSConstants.ELVERO_URL+table.get("imgURL"))
                .resize(DisplayUtil.dip2px(activity, 50.0F), DisplayUtil.dip2px(activity, 50.0F))
                .into(viewHolder.img_MerchandisePicture);
        return convertView;
    }
}
