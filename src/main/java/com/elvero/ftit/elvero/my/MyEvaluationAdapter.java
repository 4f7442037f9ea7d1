/*
 * Fills list rows with one review each, read from a Hashtable whose keys are named after the row's
 * views: shop picture and name, a formatted date, several text fields, a five-image star row and
 * up to four thumbnail pictures. getView binds a row, runs getDateFormat on its date, and branches
 * on the size of the row's picture JSONArray. Each thumbnail's click listener re-reads its row's
 * pictures, inflates one pager page per picture with the clicked one first, sets a new
 * PagerAdapter on the activity's ViewPager and shows the activity's popup layout, which a tap on
 * any page hides. The fields views, view, commentpics, table2 and the URL strings are shared, and
 * every bind or click overwrites them.
 */
package com.elvero.ftit.elvero.my;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.service.DisplayUtil;
import com.elvero.ftit.elvero.service.HSConstants;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over listContent. It keeps the host Activity rather than a plain Context because the
 * thumbnail click handlers look up the popup layout and the ViewPager by id in the activity's own
 * view tree. That layout must therefore contain ll_iftPopup and Eva_ViewPager; otherwise
 * findViewById returns null and the handler fails with a NullPointerException.
 */
public class MyEvaluationAdapter extends BaseAdapter {
    /**
     * Used for the inflater, for every Picasso call and for the popup lookups. Only the
     * constructor sets it.
     */
    private Activity activity;
    /**
     * Created once in the constructor from activity, and used both for list rows and for the pager
     * pages built in the click handlers.
     */
    private LayoutInflater mInflater = null;
    /**
     * Row being bound. getView overwrites it on every call, so it describes the current row only
     * while getView runs; click handlers read their row through table2 instead.
     */
    Hashtable<String, Object> data = new Hashtable<String, Object>();
    /**
     * Row read by a click handler through the index stored in the clicked thumbnail's tag. Every
     * click reassigns it.
     */
    Hashtable<String, Object> table2 = new Hashtable<String, Object>();
    /**
     * Backing list, kept by reference. The constructor stores the caller's list and getDataList
     * hands the same object back, so rows added through either show up in the next bind once the
     * list view refreshes.
     */
    List<Hashtable<String, Object>> listContent;
    /**
     * Picture array of a review. getView stores the bound row's array here, and each click handler
     * overwrites it with the clicked row's array, so it holds whichever of the two ran last. For
     * that reason the handlers fetch it again from listContent instead of reading what is already
     * here.
     */
    JSONArray commentpics;
    /**
     * Set at the start of every getView call to the holder of the row being bound.
     */
    ViewHolder holder;
    /**
     * Last page inflated by a click handler's loop. The one-picture handler finds its close area
     * through this field.
     */
    private View view;
    /**
     * URL of the page being built in a handler's loop. The loop's switch copies it from one of the
     * pictureUrl fields.
     */
    String currentPictureUrl;
    /**
     * pictureUrl1 to pictureUrl4 hold the clicked row's picture paths in array order. A handler
     * fills only as many of them as its branch has pictures, so fields past that count keep values
     * from earlier clicks.
     */
    String pictureUrl1;
    String pictureUrl2;
    String pictureUrl3;
    String pictureUrl4;
    /**
     * Pages shown by the popup pager. Each click assigns a fresh list, and the anonymous
     * PagerAdapters read this field on every call.
     */
    private ArrayList<View> views;
    /**
     * The activity's pager. Each thumbnail click looks it up again and gives it a new adapter.
     */
    private  ViewPager viewPager;
    /**
     * 构造函数
     */
    public MyEvaluationAdapter(Activity c, List<Hashtable<String, Object>> list) {
        // The list is not checked. A null list makes getCount throw as soon as the list view asks
        // for the size.
        this.activity = c;
        this.listContent = list;
        mInflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the same list object this adapter renders. A caller can append rows to it and then
     * call notifyDataSetChanged to show them.
     */
    public List<Hashtable<String, Object>> getDataList() {
        return this.listContent;
    }

    /**
     * One list row per Hashtable in listContent. An empty list shows no rows, and getView is then
     * never called.
     */
    @Override
    public int getCount() {
        return listContent.size();
    }

    /**
     * Returns the row's Hashtable itself, so a caller that modifies it changes what the next bind
     * of that row shows.
     */
    @Override
    public Object getItem(int position) {
        return listContent.get(position);
    }

    /**
     * The position doubles as the id, so an id names a slot, not a review, and it shifts when rows
     * are inserted or removed ahead of it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds listContent at position into a row, reusing convertView when the list view supplies
     * one. A recycled row keeps everything its last bind set, so this method sets the texts, stars
     * and thumbnails again. It also attaches the thumbnail listeners afresh on every bind, so they
     * refer to the new position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder = null;
        // First use of a row. The layout is inflated with a null parent, so its root layout
        // parameters are not applied at this point. Each child is then resolved once and stored in
        // a ViewHolder.
        if (convertView == null) {
            //获得容器

            convertView = mInflater.inflate(R.layout.myevaluation_listitem, null);
            //初始化组件
            holder = new ViewHolder();
            holder.img_shopPicture = (ImageView) convertView.findViewById(R.id.img_shopPicture);
            holder.tv_shopName = (TextView) convertView.findViewById(R.id.tv_shopName);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
            holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
            holder.img4 = (ImageView) convertView.findViewById(R.id.img4);
            holder.img5 = (ImageView) convertView.findViewById(R.id.img5);
            holder.tv_evaluation = (TextView) convertView.findViewById(R.id.tv_evaluation);
            holder.img_eva1 = (ImageView) convertView.findViewById(R.id.img_eva1);
            holder.tv_count=(TextView) convertView.findViewById(R.id.txt_CommentsCount);
            holder.img_eva2 = (ImageView) convertView.findViewById(R.id.img_eva2);
            holder.img_eva3 = (ImageView) convertView.findViewById(R.id.img_eva3);
            holder.img_eva4 = (ImageView) convertView.findViewById(R.id.img_eva4);
            // The holder is kept in the row's tag, so a later bind of this recycled row reads it
            // back instead of repeating the id lookups.
            convertView.setTag(holder);
        } else {
            // Recycled row: the holder still points at the same child views, which show the
            // previous row's data until the code below overwrites it.
            holder = (ViewHolder) convertView.getTag();
        }

        // Every key read below must be present. A missing key returns null, and the toString call
        // then throws a NullPointerException that nothing in getView catches.
        data = listContent.get(position);

        // The star count comes from the row's img1 value and is compared as text. Only the exact
        // strings "0" through "5" select a star pattern.
        String stars = data.get("img1").toString();//评论星星数量

        // Stays empty when getDateFormat throws ParseException. Other exceptions from that call
        // are not caught here.
        String ddate = "";
        try {
            ddate = getDateFormat(data.get("tv_date").toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Sets the first n of the five stars to ic_my_one and the rest to ic_my_two. For "3", img1
        // to img3 get ic_my_one and img4 and img5 get ic_my_two. A value outside "0" to "5", such
        // as "6" or "3.5", matches no branch, so the stars keep whatever the recycled row last
        // showed.
        if (stars.equals("0")) {
            holder.img1.setImageResource(R.mipmap.ic_my_two);
            holder.img2.setImageResource(R.mipmap.ic_my_two);
            holder.img3.setImageResource(R.mipmap.ic_my_two);
            holder.img4.setImageResource(R.mipmap.ic_my_two);
            holder.img5.setImageResource(R.mipmap.ic_my_two);

        } else if (stars.equals("1")) {
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_two);
            holder.img3.setImageResource(R.mipmap.ic_my_two);
            holder.img4.setImageResource(R.mipmap.ic_my_two);
            holder.img5.setImageResource(R.mipmap.ic_my_two);

        } else if (stars.equals("2")) {
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_one);
            holder.img3.setImageResource(R.mipmap.ic_my_two);
            holder.img4.setImageResource(R.mipmap.ic_my_two);
            holder.img5.setImageResource(R.mipmap.ic_my_two);

        } else if (stars.equals("3")) {
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_one);
            holder.img3.setImageResource(R.mipmap.ic_my_one);
            holder.img4.setImageResource(R.mipmap.ic_my_two);
            holder.img5.setImageResource(R.mipmap.ic_my_two);

        } else if (stars.equals("4")) {
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_one);
            holder.img3.setImageResource(R.mipmap.ic_my_one);
            holder.img4.setImageResource(R.mipmap.ic_my_one);
            holder.img5.setImageResource(R.mipmap.ic_my_two);

        } else if (stars.equals("5")) {
            holder.img1.setImageResource(R.mipmap.ic_my_one);
            holder.img2.setImageResource(R.mipmap.ic_my_one);
            holder.img3.setImageResource(R.mipmap.ic_my_one);
            holder.img4.setImageResource(R.mipmap.ic_my_one);
            holder.img5.setImageResource(R.mipmap.ic_my_one);

        }
        holder.tv_shopName.setText(data.get("tv_shopName").toString());
        // Picasso.with returns the shared process-wide instance. These two calls therefore switch
        // off debug indicators and logging for every load, not just this row's, and repeating them
        // on each bind changes nothing further.
        Picasso.with(activity).setIndicatorsEnabled(false);
        Picasso.with(activity).setLoggingEnabled(false);
        // The path is appended to ELVERO_URL by string concatenation, so a null value becomes the
        // text "null". NO_CACHE skips Picasso's memory-cache lookup, so each bind requests the
        // shop picture again instead of reusing a decoded copy held in memory.
        Picasso.with(activity).load(HSConstants.ELVERO_URL+data.get("img_shopPicture"))
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_shopPicture);
        holder.tv_num.setText(data.get("tv_num").toString());
        holder.tv_order.setText(data.get("tv_order").toString());
        // ddate holds the formatted date, or an empty string if formatting raised ParseException.
        holder.tv_date.setText(ddate);
        holder.tv_evaluation.setText(data.get("tv_evaluation").toString());
        // If the row stores something other than a JSONArray under img_eva1, this cast fails with
        // a ClassCastException, which is not caught here.
        commentpics=(JSONArray)data.get("img_eva1");
        try {
            // A null array skips every thumbnail step, including visibility, so the four
            // thumbnails keep the state and listeners of the recycled row. The length test holds
            // for any array, so only the null check filters.
            if (commentpics!= null && commentpics.length() >= 0) {
                // No pictures: all four thumbnails are hidden. Listeners left from a recycled row
                // then cannot fire, because views marked GONE receive no touches.
                if (commentpics.length() == 0) {
                    holder.img_eva1.setVisibility(View.GONE);
                    holder.img_eva2.setVisibility(View.GONE);
                    holder.img_eva3.setVisibility(View.GONE);
                    holder.img_eva4.setVisibility(View.GONE);
                }

                // Exactly one picture: only img_eva1 shows. It is loaded at a 50 by 50 dp size
                // computed by DisplayUtil.dip2px and without the NO_CACHE policy the other
                // branches use. The branches are separate ifs, but each reads the length of the
                // same array, so at most one of them runs. A length above four runs none of them
                // and leaves the recycled thumbnails as they were.
                if (commentpics.length() == 1) {
                        // get returns Object and the cast expects a JSONObject element. A missing
                        // pictureURL key makes getString below throw JSONException, which skips to
                        // the outer catch.
                        JSONObject jso1 =(JSONObject) commentpics.get(0);
                        holder.img_eva1.setVisibility(View.VISIBLE);
                        String img_eva1 = jso1.getString("pictureURL");
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva1).resize(DisplayUtil.dip2px(activity,50), DisplayUtil.dip2px(activity,50)).into(holder.img_eva1);
                        holder.img_eva2.setVisibility(View.GONE);
                        holder.img_eva3.setVisibility(View.GONE);
                        holder.img_eva4.setVisibility(View.GONE);

                    // The row index goes into the thumbnail's tag on every bind. A recycled
                    // thumbnail's handler therefore reads the position the thumbnail currently
                    // shows, not the one from its first bind.
                    holder.img_eva1.setTag(position); // 保存position
                    holder.img_eva1.setOnClickListener(new View.OnClickListener() {
                        // Opens the popup pager on the single picture. The handler looks the row
                        // up again by the tag index, because later binds of other rows may have
                        // overwritten the commentpics field by the time of the click.
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            // A JSONException here is only printed. currentPictureUrl then keeps
                            // its previous value, and the page loads that URL.
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");

                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    currentPictureUrl = jso1.getString("pictureURL");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // Popup container from the activity's layout. It is final so the close
                            // listener created below can capture it.
                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            // A new list on each click. The pager adapter reads this field, so the
                            // previous click's list stops being used.
                            views = new ArrayList<View>();
                            // A single pass: each handler loops once per picture in its branch,
                            // here one.
                            for (int i = 0; i < 1; i++) {
                                try {
                                     // Inflated with a null parent because the pager adds the page
                                     // to its own container in instantiateItem.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);

                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    // String.replace removes every "_thumb" in the path before
                                    // loading, so a path a/b_thumb.jpg loads as a/b.jpg. The
                                    // target size is 370 by 350 dp via DisplayUtil.dip2px.
                                    // centerCrop fills that box and trims the overflow, and
                                    // NO_CACHE skips the memory-cache lookup, so each click
                                    // requests the image again.
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);

                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failure stops the loop and leaves views holding only the
                                    // pages built before it. The pager then reports that many
                                    // pages.
                                    break;
                                }
                            }
                            // getCount and instantiateItem read the shared views field when the
                            // pager calls them, not a copy. After a later click replaces that
                            // field, an adapter built earlier sees the new list.
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    // Removes the page it is handed, which may come from an
                                    // earlier click's list.
                                    container.removeView((View) object);
                                }

                                // An identity check, which works because instantiateItem returns
                                // the page view itself as the key object.
                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                // Keeps PagerAdapter's default, POSITION_UNCHANGED, so a
                                // notifyDataSetChanged call would leave the current pages in place
                                // rather than rebuild them.
                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                // Adds the prebuilt page at that index to the pager's container
                                // and returns it as the key for isViewFromObject and destroyItem.
                                // Pages are never inflated here, only in the click loop.
                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            // Setting a new adapter replaces the earlier one, and a fresh adapter
                            // opens at page 0. That is why each handler puts the clicked picture
                            // first in views.
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            // All three callbacks are empty. Setting this listener replaces any
                            // listener a previous click set on the same pager.
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            // With one page, the field view is that page, so its linearLayout area
                            // becomes the tap target that closes the popup.
                            LinearLayout lin = (LinearLayout) view.findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Hides the popup but leaves the pager and its adapter in
                                    // place until the next thumbnail click replaces them.
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
                // Two pictures: img_eva1 and img_eva2 are shown and img_eva3 and img_eva4 are
                // hidden. Each of the two visible thumbnails gets its own handler, and the two
                // handlers differ only in page order.
                if (commentpics.length() == 2) {
                        JSONObject jso1 =(JSONObject) commentpics.get(0);
                        holder.img_eva1.setVisibility(View.VISIBLE);

                        JSONObject  jso2 =(JSONObject)commentpics.get(1);
                        holder.img_eva2.setVisibility(View.VISIBLE);
                        String img_eva1 = jso1.getString("pictureURL");
                        String img_eva2 = jso2.getString("pictureURL");
                        // No resize is requested here, so the image is decoded at its own size and
                        // the ImageView's scale type fits it. A new into call on a recycled
                        // thumbnail cancels the earlier request that targeted the same view.
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva1).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva1);
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva2).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva2);

                    // Hidden because a recycled row may have shown three or four pictures, and
                    // their listeners would otherwise stay reachable.
                    holder.img_eva3.setVisibility(View.GONE);
                    holder.img_eva4.setVisibility(View.GONE);
                    // Handler for the first thumbnail: pages run in array order, picture 1 then
                    // picture 2.
                    holder.img_eva1.setTag(position); // 保存position
                    holder.img_eva1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            // Reads two entries from the clicked row. If the row no longer has
                            // two, the JSONException is printed, and pictureUrl1 and pictureUrl2
                            // keep values from an earlier click.
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");

                                JSONObject jso1 =(JSONObject) commentpics.get(0);
                                JSONObject jso2 =(JSONObject)commentpics.get(1);
                                pictureUrl1 = jso1.getString("pictureURL");
                                pictureUrl2 = jso2.getString("pictureURL");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for (int i = 0; i < 2; i++) {
                                try {
                                    // Maps the loop index to a picture: i 0 takes pictureUrl1 and
                                    // i 1 takes pictureUrl2, so views[0] is the clicked first
                                    // picture.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                    }
                                     // The view field ends on the second page after this loop. The
                                     // close listeners below look pages up through views instead.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);

                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            // The same pager as in every handler. setAdapter shows views[0], the
                            // clicked picture.
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // Each page gets its own close listener on its linearLayout, so a tap
                            // on whichever page is showing hides the popup. views.get(1) requires
                            // both pages to have been built.
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                    // Handler for the second thumbnail. The tag carries the same row index, but
                    // the pages are ordered picture 2 then picture 1, so the popup opens on
                    // picture 2 and a swipe reaches picture 1.
                    holder.img_eva2.setTag(position); // 保存position
                    holder.img_eva2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");

                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    JSONObject jso2 =(JSONObject)commentpics.get(1);
                                    pictureUrl1 = jso1.getString("pictureURL");
                                    pictureUrl2 = jso2.getString("pictureURL");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            // The popup layout and page list are looked up and rebuilt exactly as
                            // in the first thumbnail's handler; only the switch order differs.
                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for (int i = 0; i < 2; i++) {
                                try {
                                    // i 0 takes pictureUrl2 and i 1 takes pictureUrl1, the reverse
                                    // of the first handler's order.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                    }
                                     // After this loop the view field holds the page for
                                     // pictureUrl1, the last one built.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);

                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // Each of the two pages closes the popup on a tap in its linearLayout.
                            rel.setVisibility(View.VISIBLE);
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
                // Three pictures: three thumbnails are shown and img_eva4 is hidden. Each visible
                // thumbnail gets a handler whose page order starts at the clicked picture.
                if (commentpics.length() == 3) {
                        JSONObject jso1 =(JSONObject) commentpics.get(0);
                        holder.img_eva1.setVisibility(View.VISIBLE);

                        JSONObject  jso2 =(JSONObject)commentpics.get(1);
                        holder.img_eva2.setVisibility(View.VISIBLE);
                        JSONObject  jso3 =(JSONObject)commentpics.get(2);
                        holder.img_eva3.setVisibility(View.VISIBLE);
                        String img_eva1 = jso1.getString("pictureURL");
                        String img_eva2 = jso2.getString("pictureURL");
                        String img_eva3 = jso3.getString("pictureURL");
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva1).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva1);
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva2).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva2);
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva3).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva3);

                    // Without this, a recycled four-picture row would keep its fourth thumbnail
                    // visible with a listener bound to its old row.
                    holder.img_eva4.setVisibility(View.GONE);

                    // First thumbnail: pages in array order 1, 2, 3.
                    holder.img_eva1.setTag(position); // 保存position
                    holder.img_eva1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            // Re-reads the clicked row and needs three entries. With fewer, get
                            // throws JSONException and the URL fields keep values from earlier
                            // clicks.
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");
                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    JSONObject jso2 =(JSONObject)commentpics.get(1);
                                    JSONObject jso3 =(JSONObject)commentpics.get(2);
                                    pictureUrl1 = jso1.getString("pictureURL");
                                    pictureUrl2 = jso2.getString("pictureURL");
                                    pictureUrl3 = jso3.getString("pictureURL");


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for (int i = 0; i < 3; i++) {
                                try {
                                    // Index trace: i 0 takes pictureUrl1, i 1 takes pictureUrl2
                                    // and i 2 takes pictureUrl3.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                        case 2:
                                            currentPictureUrl=pictureUrl3;
                                            break;
                                    }
                                     // One inflated page per picture. The view field ends on the
                                     // page for pictureUrl3.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);

                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // Three pages and three close listeners. Each lookup expects all three
                            // pages to be in views.
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
                            lin2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                    // Second thumbnail: pages ordered 2, 1, 3. The clicked picture comes first,
                    // then the one before it, then the one after.
                    holder.img_eva2.setTag(position); // 保存position
                    holder.img_eva2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");
                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    JSONObject jso2 =(JSONObject)commentpics.get(1);
                                    JSONObject jso3 =(JSONObject)commentpics.get(2);
                                    pictureUrl1 = jso1.getString("pictureURL");
                                    pictureUrl2 = jso2.getString("pictureURL");
                                    pictureUrl3 = jso3.getString("pictureURL");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for (int i = 0; i < 3; i++) {
                                try {
                                    // Index trace: i 0 takes pictureUrl2, i 1 takes pictureUrl1
                                    // and i 2 takes pictureUrl3.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                        case 2:
                                            currentPictureUrl=pictureUrl3;
                                            break;
                                    }
                                     // After this loop the view field holds the page for
                                     // pictureUrl3.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);

                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
                            lin2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    // Third thumbnail: pages ordered 3, 1, 2, with the clicked picture first and
                    // the others in array order.
                    holder.img_eva3.setTag(position); // 保存position
                    holder.img_eva3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            // Same three-entry read as the other two handlers. The tag index and
                            // the shared URL fields are simply overwritten by this click.
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");
                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    JSONObject jso2 =(JSONObject)commentpics.get(1);
                                    JSONObject jso3 =(JSONObject)commentpics.get(2);
                                    pictureUrl1 = jso1.getString("pictureURL");
                                    pictureUrl2 = jso2.getString("pictureURL");
                                    pictureUrl3 = jso3.getString("pictureURL");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for (int i = 0; i < 3; i++) {
                                try {
                                    // Index trace: i 0 takes pictureUrl3, i 1 takes pictureUrl1
                                    // and i 2 takes pictureUrl2.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl3;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                        case 2:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                    }
                                    // The view field ends on the page for pictureUrl2, the last
                                    // one built.
                                    view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);

                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            rel.setVisibility(View.VISIBLE);

                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
                            lin2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
                // Four pictures: every thumbnail is shown and loaded with NO_CACHE, so none is
                // hidden. Each gets a handler whose pages rotate the array to start at the clicked
                // picture.
                if (commentpics.length() == 4) {
                        JSONObject jso1 =(JSONObject) commentpics.get(0);
                        holder.img_eva1.setVisibility(View.VISIBLE);

                        JSONObject  jso2 =(JSONObject)commentpics.get(1);
                        holder.img_eva2.setVisibility(View.VISIBLE);
                        JSONObject  jso3 =(JSONObject)commentpics.get(2);
                        holder.img_eva3.setVisibility(View.VISIBLE);
                        JSONObject  jso4 =(JSONObject)commentpics.get(3);
                        holder.img_eva4.setVisibility(View.VISIBLE);
                        String img_eva1 = jso1.getString("pictureURL");
                        String img_eva2 = jso2.getString("pictureURL");
                        String img_eva3 = jso3.getString("pictureURL");
                        String img_eva4 = jso4.getString("pictureURL");
                        // Four independent loads. Each skips the memory-cache lookup, so a re-bind
                        // requests all four thumbnails again.
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva1).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva1);
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva2).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva2);
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva3).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva3);
                        Picasso.with(activity).load(HSConstants.ELVERO_URL + img_eva4).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.img_eva4);

                    // First thumbnail: pages 1, 2, 3, 4.
                    holder.img_eva1.setTag(position); // 保存position
                    holder.img_eva1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            // Needs four entries in the clicked row. All four URL fields are
                            // filled here, so no stale value from a shorter row reaches the loop
                            // unless parsing fails.
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");
                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    JSONObject jso2 =(JSONObject)commentpics.get(1);
                                    JSONObject jso3 =(JSONObject)commentpics.get(2);
                                    JSONObject jso4 =(JSONObject)commentpics.get(3);
                                    pictureUrl1 = jso1.getString("pictureURL");
                                    pictureUrl2 = jso2.getString("pictureURL");
                                    pictureUrl3 = jso3.getString("pictureURL");
                                    pictureUrl4=jso4.getString("pictureURL");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for (int i = 0; i < 4; i++) {
                                try {
                                    // Rotation by zero: page i shows pictureUrl number i+1.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                        case 2:
                                            currentPictureUrl=pictureUrl3;
                                            break;
                                        case 3:
                                            currentPictureUrl=pictureUrl4;
                                            break;
                                    }
                                     // A fresh page per iteration. The view field ends on the page
                                     // for pictureUrl4.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);
                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // Four close listeners, one per page, each hiding the same popup.
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
                            lin2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin3 = (LinearLayout) views.get(3).findViewById(R.id.linearLayout);
                            lin3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                    // Second thumbnail: rotation by one, pages 2, 3, 4, 1.
                    holder.img_eva2.setTag(position); // 保存position
                    holder.img_eva2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            // Same lookup as the first thumbnail's handler. This thumbnail's own
                            // tag holds the same position.
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");

                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    JSONObject jso2 =(JSONObject)commentpics.get(1);
                                    JSONObject jso3 =(JSONObject)commentpics.get(2);
                                    JSONObject jso4 =(JSONObject)commentpics.get(3);
                                    pictureUrl1 = jso1.getString("pictureURL");
                                    pictureUrl2 = jso2.getString("pictureURL");
                                    pictureUrl3 = jso3.getString("pictureURL");
                                    pictureUrl4=jso4.getString("pictureURL");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for (int i = 0; i < 4; i++) {
                                try {
                                    // Trace for a rotation by one: i 0 takes pictureUrl2, i 1
                                    // takes pictureUrl3, i 2 takes pictureUrl4, and i 3 wraps to
                                    // pictureUrl1.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl3;
                                            break;
                                        case 2:
                                            currentPictureUrl=pictureUrl4;
                                            break;
                                        case 3:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                    }
                                     // After this loop the view field holds the page for
                                     // pictureUrl1, the last in this order.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);
                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
                            lin2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin3 = (LinearLayout) views.get(3).findViewById(R.id.linearLayout);
                            lin3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                    // Third thumbnail: rotation by two, pages 3, 4, 1, 2.
                    holder.img_eva3.setTag(position); // 保存position
                    holder.img_eva3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            // Requires the row to still hold four pictures at click time, like the
                            // other four-picture handlers.
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");
                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    JSONObject jso2 =(JSONObject)commentpics.get(1);
                                    JSONObject jso3 =(JSONObject)commentpics.get(2);
                                    JSONObject jso4 =(JSONObject)commentpics.get(3);
                                    pictureUrl1 = jso1.getString("pictureURL");
                                    pictureUrl2 = jso2.getString("pictureURL");
                                    pictureUrl3 = jso3.getString("pictureURL");
                                    pictureUrl4=jso4.getString("pictureURL");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for ( int i = 0; i < 4; i++) {
                                try {
                                    // Trace for a rotation by two: i 0 takes pictureUrl3 and i 1
                                    // takes pictureUrl4, then i 2 and i 3 wrap to pictureUrl1 and
                                    // pictureUrl2.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl3;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl4;
                                            break;
                                        case 2:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                        case 3:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                    }
                                     // After this loop the view field holds the page for
                                     // pictureUrl2.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);
                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
                            lin2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin3 = (LinearLayout) views.get(3).findViewById(R.id.linearLayout);
                            lin3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                    // Fourth thumbnail: rotation by three, pages 4, 1, 2, 3. A swipe from the
                    // clicked picture continues from the start of the array.
                    holder.img_eva4.setTag(position); // 保存position
                    holder.img_eva4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 获取position
                            int index = (int) v.getTag();
                            // Reads all four entries, although only the page order depends on
                            // which thumbnail was clicked.
                            try {
                                table2 = listContent.get(index);
                                commentpics=(JSONArray)table2.get("img_eva1");
                                    JSONObject jso1 =(JSONObject) commentpics.get(0);
                                    JSONObject jso2 =(JSONObject)commentpics.get(1);
                                    JSONObject jso3 =(JSONObject)commentpics.get(2);
                                    JSONObject jso4 =(JSONObject)commentpics.get(3);
                                    pictureUrl1 = jso1.getString("pictureURL");
                                    pictureUrl2 = jso2.getString("pictureURL");
                                    pictureUrl3 = jso3.getString("pictureURL");
                                    pictureUrl4=jso4.getString("pictureURL");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            final RelativeLayout rel = (RelativeLayout) activity.findViewById(R.id.ll_iftPopup);
                            views = new ArrayList<View>();
                            for (int i = 0; i < 4; i++) {
                                try {
                                    // Trace for a rotation by three: i 0 takes pictureUrl4, then i
                                    // 1 to i 3 take pictureUrl1 to pictureUrl3.
                                    switch(i){
                                        case 0:
                                            currentPictureUrl=pictureUrl4;
                                            break;
                                        case 1:
                                            currentPictureUrl=pictureUrl1;
                                            break;
                                        case 2:
                                            currentPictureUrl=pictureUrl2;
                                            break;
                                        case 3:
                                            currentPictureUrl=pictureUrl3;
                                            break;
                                    }
                                     // After this loop the view field holds the page for
                                     // pictureUrl3.
                                     view = mInflater.inflate(R.layout.eva_viewpager, null);
                                    final ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(activity).load(HSConstants.ELVERO_URL + currentPictureUrl.replace("_thumb","")).resize(DisplayUtil.dip2px(activity,370), DisplayUtil.dip2px(activity, 350)).memoryPolicy(MemoryPolicy.NO_CACHE).centerCrop().into(imageView);
                                    views.add(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break;
                                }
                            }
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return views.size();
                                }

                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {

                                    container.removeView((View) object);
                                }

                                @Override
                                public boolean isViewFromObject(View view, Object object) {
                                    return view == object;
                                }

                                @Override
                                public int getItemPosition(Object object) {

                                    return super.getItemPosition(object);
                                }

                                @Override
                                public Object instantiateItem(ViewGroup container, int position) {
                                    container.addView(views.get(position));
                                    return views.get(position);
                                }
                            };
                            viewPager = (ViewPager) activity.findViewById(R.id.Eva_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {


                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                            // The linearLayout of each page hides the popup when tapped.
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin = (LinearLayout) views.get(0).findViewById(R.id.linearLayout);
                            lin.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin1 = (LinearLayout) views.get(1).findViewById(R.id.linearLayout);
                            lin1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin2 = (LinearLayout) views.get(2).findViewById(R.id.linearLayout);
                            lin2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                            rel.setVisibility(View.VISIBLE);
                            LinearLayout lin3 = (LinearLayout) views.get(3).findViewById(R.id.linearLayout);
                            lin3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rel.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }

            }
        } catch (JSONException e) {
            // Any JSONException from reading a branch's entries lands here. It is printed, the
            // remaining thumbnail steps are skipped, and the row is still returned with whatever
            // was set before the failure.
            e.printStackTrace();
        }

        // Returned whether it was newly inflated or recycled. The list view places it at position.
        return convertView;
    }

    /**
     * Child views of one row, found once on inflation and kept in the row's tag so recycled binds
     * reuse them.
     */
    class ViewHolder {
        ImageView img_shopPicture;
        TextView tv_shopName;
        ImageView img1, img2, img3, img4, img5;
        TextView tv_date;
        TextView tv_order;
        TextView tv_num;
        TextView tv_evaluation;
        ImageView img_eva1, img_eva2, img_eva3, img_eva4;
        TextView tv_count;
    }

    /**
     * Turns a timestamp string into dotted date text. With pattern letters as an example,
     * yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss after the replace, and the result is
     * yyyy.MM.dd. The input needs at least 16 characters. A shorter one throws
     * StringIndexOutOfBoundsException, an unchecked exception that getView's ParseException catch
     * does not handle.
     */
    private String getDateFormat(String sourDate) throws ParseException {
        String format = "";
        // Replaces every T, not only the separator. Positions do not move, because each T becomes
        // exactly one character.
        sourDate = sourDate.replace("T", " ");
        // Characters 0 to 3, 5 to 6 and 8 to 9 are taken by position, and whatever sits at 4 and 7
        // is dropped. A slash-separated yyyy/MM/dd value therefore formats the same way.
        format = sourDate.substring(0, 4) + "." + sourDate.substring(5, 7) + "." + sourDate.substring(8, 10);
        // the time part is read but not shown; a date without it fails here
        sourDate.substring(11, 13);
        sourDate.substring(14, 16);
        return format;
    }
}
