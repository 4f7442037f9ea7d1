/*
 * Binds a list of repair-shop rows, each a Hashtable from string keys to values, to list items
 * showing name, address, distance, photo, a five-icon star rating, discount and comment count. The
 * list passed to the constructor is kept as is and exposed through getDataList, so callers can
 * change it and then call notifyDataSetChanged. getCount and getView read that list directly. Item
 * views are recycled through a ViewHolder stored as each view's tag, so child lookups happen once
 * per inflated row.
 */
package com.elvero.ftit.elvero.homepage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.service.DisplayUtil;
import com.elvero.ftit.elvero.service.HSConstants;
import com.squareup.picasso.Picasso;

import java.util.Hashtable;
import java.util.List;

public class HomePageAdapter extends BaseAdapter {

    Hashtable<String, Object> table = new Hashtable<String, Object>();
    List<Hashtable<String, Object>> list = null;
    ViewHolder holder = null;
    private LayoutInflater inflater = null;
    private Activity activity;
    private Object tag = new Object();

    public HomePageAdapter(Activity context, List<Hashtable<String, Object>> list) {
        this.activity=context;
        this.list=list;
        inflater = LayoutInflater.from(activity);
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
    /**
     * Returns the same list the adapter reads, not a copy, so edits made through it show after
     * notifyDataSetChanged.
     */
    public List<Hashtable<String, Object>> getDataList() {
        return list;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available: inflate one, look up its children
        // once and keep them in a ViewHolder tag; otherwise reuse the holder from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.homepage_listview_item, null);
            holder = new ViewHolder();

            holder.img_shopPicture1 = (ImageView)convertView.findViewById(R.id.img_shopPicture1);
            holder.txt_shopName = (TextView)convertView.findViewById(R.id.txt_shopName);
            holder.img1 = (ImageView)convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView)convertView.findViewById(R.id.img2);
            holder.img3 = (ImageView)convertView.findViewById(R.id.img3);
            holder.img4 = (ImageView)convertView.findViewById(R.id.img4);
            holder.img5 = (ImageView)convertView.findViewById(R.id.img5);
            holder.txt_address = (TextView)convertView.findViewById(R.id.txt_address);
            holder.txt_CommentsCount = (TextView)convertView.findViewById(R.id.txt_CommentsCount);
            holder.img_heart = (ImageView)convertView.findViewById(R.id.img_hert);
            holder.txt_count = (TextView)convertView.findViewById(R.id.txt_count);
            holder.txt_uCur = (TextView)convertView.findViewById(R.id.txt_uCur);
            holder.txt_distance = (TextView)convertView.findViewById(R.id.txt_distance);
            holder.rel1 = (RelativeLayout)convertView.findViewById(R.id.rel1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // repairShopName, address, distance and stars are read with toString, so a row missing any
        // of them throws NullPointerException; imageURL, discount and count are joined by string
        // concatenation, so a missing one appears as the text null.
        table = list.get(position);
        final Object tag = new Object();
        holder.txt_shopName.setText(table.get("repairShopName").toString());
        holder.txt_address.setText(table.get("address").toString());

        // Distance is treated as kilometres, and whole kilometres are shown only when the
        // truncated value is above 1: 2.7 shows 2km, while 1.5 shows 1500m and 0.35 shows 350m.
        double distance=Double.valueOf(table.get("distance").toString());
        if((int)distance > 1){
            holder.txt_distance.setText((int)distance+"km");
        }
        else
        {
            holder.txt_distance.setText((int)(distance*1000)+"m");
        }

        Picasso.with(activity).setIndicatorsEnabled(false);
        Picasso.with(activity).setLoggingEnabled(false);
        // The photo URL is the server base constant followed by the row's imageURL. The image is
        // scaled on each side to the pixel size DisplayUtil.dip2px returns for 50, then placed in
        // the shop image view.
        Picasso.with(activity)
                .load(HSConstants.ELVERO_URL + table.get("imageURL"))
                .resize(DisplayUtil.dip2px(activity,50),DisplayUtil.dip2px(activity,50))
                .into(holder.img_shopPicture1);

        // stars is compared as text: "3" sets img1 to img3 to ic_my_one and img4 and img5 to
        // ic_my_two. A value outside "0" to "5", such as "3.5", matches no branch and sets no star
        // image.
        String stars = table.get("stars").toString();
        // 星级
        if(stars.equals("0")){
            holder.img1.setImageResource(R.mipmap.ic_my_two);
            holder.img2.setImageResource(R.mipmap.ic_my_two);
            holder.img3.setImageResource(R.mipmap.ic_my_two);
            holder.img4.setImageResource(R.mipmap.ic_my_two);
            holder.img5.setImageResource(R.mipmap.ic_my_two);
        }else if(stars.equals("1")){
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_two);
            holder.img3.setImageResource(R.mipmap.ic_my_two);
            holder.img4.setImageResource(R.mipmap.ic_my_two);
            holder.img5.setImageResource(R.mipmap.ic_my_two);
        }else if(stars.equals("2")){
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_one);
            holder.img3.setImageResource(R.mipmap.ic_my_two);
            holder.img4.setImageResource(R.mipmap.ic_my_two);
            holder.img5.setImageResource(R.mipmap.ic_my_two);
        }else if(stars.equals("3")){
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_one);
            holder.img3.setImageResource(R.mipmap.ic_my_one);
            holder.img4.setImageResource(R.mipmap.ic_my_two);
            holder.img5.setImageResource(R.mipmap.ic_my_two);
        }else if(stars.equals("4")){
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_one);
            holder.img3.setImageResource(R.mipmap.ic_my_one);
            holder.img4.setImageResource(R.mipmap.ic_my_one);
            holder.img5.setImageResource(R.mipmap.ic_my_two);
        }else if(stars.equals("5")){
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_one);
            holder.img3.setImageResource(R.mipmap.ic_my_one);
            holder.img4.setImageResource(R.mipmap.ic_my_one);
            holder.img5.setImageResource(R.mipmap.ic_my_one);
        }

        // The discount value goes between fixed prefix and suffix text, so 10 gives 返10%U币.
        holder.txt_uCur.setText("返"+table.get("discount")+"%U币");

        // The comment count is shown followed by the fixed suffix 条.
        holder.txt_CommentsCount.setText(table.get("count") + "条");




        return convertView;
    }

    /**
     * Holds a row's child views, found once per inflated row, so a recycled row skips
     * findViewById.
     */
    class ViewHolder{

        RelativeLayout rel1;
        ImageView img_shopPicture1;
        TextView txt_shopName;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;
        ImageView img5;
        TextView txt_address;
        TextView txt_CommentsCount;
        ImageView img_heart;
        TextView txt_count;
        TextView txt_uCur;
        TextView txt_distance;

    }


}
