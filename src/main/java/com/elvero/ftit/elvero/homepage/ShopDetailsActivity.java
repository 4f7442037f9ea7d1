/*
 * Shows one repair shop's details, taken from intent extras, together with its first comments
 * fetched from the server, and routes taps to other screens. onCreate calls parameter() first,
 * which copies the string extras into fields and fills the header, phone numbers and five-icon
 * rating. Only after that does it request comments, because the request reads repairShopID. The
 * phone fields filled in parameter() also decide which entries the call sheet in onClick offers,
 * and onOtherButtonClick maps the chosen index back to those same fields. The comment request runs
 * synchronously inside onCreate and replaces the list adapter's contents in place.
 */
package com.elvero.ftit.elvero.homepage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.helper.com.baoyz.ActionSheet;
import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener{
    private MyListView myListView;
    private ShopDetailsAdapter shopDetailsAdapter;
    /**
     * Filled in parameter() from extras; shopName comes from "repairShopName", url from "imageURL"
     * and repairShopID from "repairshopid", while the rest use their own names. A field stays null
     * when its extra is absent.
     */
    private String repairShopID, url, shopName, stars, discount, address, openTime, phones, lat, lon, count;
    private ViewGroup group;
    private ViewPager viewPager;
    private RelativeLayout popUp;
    private ImageView imageView;
    private RelativeLayout layout;
    private View view;
    private ArrayList<View> views;
    PagerAdapter pagerAdapter;
    /**
     * Hold up to three numbers split from phones and are filled strictly in order, so phone2 is
     * only set when phone1 is. The null checks in onClick depend on that order.
     */
    private String phone1 = null, phone2 = null, phone3 = null;


    private Object tag = new Object();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopdetails);
        // Must run before GetFanfanUserCommentsByShopID, which sends repairShopID as the "shopid"
        // parameter.
        parameter();
        registerOnClick();
        myListView = (MyListView) findViewById(R.id.lv_commentsDetails);
        // Starts with an empty list that GetFanfanUserCommentsByShopID fills through
        // getDataList().
        shopDetailsAdapter = new ShopDetailsAdapter(this, new ArrayList<Hashtable<String, Object>>());
        myListView.setAdapter(shopDetailsAdapter);
        GetFanfanUserCommentsByShopID();

        final ScrollView sv = (ScrollView) findViewById(R.id.sv);

        // Asking the ScrollView not to intercept on every touch lets the list scroll inside it.
        // Returning false leaves the event to the list's own handling, so scrolling and item
        // clicks still work.
        myListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //使scrollview不再截获Touch事件（截获了就没有办法滑动）
                sv.requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });
        // Every row opens the full comment screen with the same extras as the rel4_1 header;
        // position and id are ignored.
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("repairshopid", String.valueOf(repairShopID));
                intent.putExtra("count", count);
                intent.setClass(ShopDetailsActivity.this, MoreCommentActivity.class);
                startActivity(intent);
            }
        });
    }

    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.btn_reserve).setOnClickListener(this);
        findViewById(R.id.img_shopPicture).setOnClickListener(this);
        findViewById(R.id.rel4_1).setOnClickListener(this);
        findViewById(R.id.rel2_3).setOnClickListener(this);
        findViewById(R.id.rel2_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                // The state is sent as the string "1", not as an int extra.
                int state = 1;
                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(ShopDetailsActivity.this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
            case R.id.rel2_2:
                Intent intent2 = new Intent();
                // lat and lon are passed on exactly as the string extras received, possibly null.
                intent2.putExtra("lat", lat);
                intent2.putExtra("lon", lon);
                intent2.setClass(ShopDetailsActivity.this, MapActivity.class);
                startActivity(intent2);
                break;
            case R.id.rel2_3:
                // Picks the longest filled run of phone fields. For phones "111;222", phone1 and
                // phone2 are set and the two-button sheet is shown. When no phone was parsed, no
                // branch matches and the tap does nothing.
                if (phone1 != null && phone2 != null && phone3 != null){
                    // The theme is set again before each sheet is built, in every branch.
                    setTheme(R.style.ActionSheetStyleIOS7);
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setOtherButtonTitles(phone1, phone2, phone3)
                            .setCancelButtonTitle("取消")
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                }else if(phone1 != null && phone2 != null){
                    setTheme(R.style.ActionSheetStyleIOS7);
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setOtherButtonTitles(phone1, phone2)
                            .setCancelButtonTitle("取消")
                            .setCancelableOnTouchOutside(true).setListener(this).show();

                }else  if(phone1 != null){
                    setTheme(R.style.ActionSheetStyleIOS7);
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                            .setOtherButtonTitles(phone1)
                            .setCancelButtonTitle("取消")
                            .setCancelableOnTouchOutside(true).setListener(this).show();
                }
                break;
            case R.id.rel4_1:
                Intent intent3 = new Intent();
                intent3.putExtra("repairshopid", String.valueOf(repairShopID));
                intent3.putExtra("count", count);
                intent3.setClass(ShopDetailsActivity.this, MoreCommentActivity.class);
                startActivity(intent3);
                break;
            case R.id.rel_10:
                RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel_10);
                rel.setVisibility(View.GONE);
                break;
            case R.id.img_shopPicture:
                Intent intent4 = new Intent();
                intent4.putExtra("repairshopid", String.valueOf(repairShopID));
                intent4.setClass(ShopDetailsActivity.this, ShopPhotoActivity.class);
                startActivity(intent4);
                break;
            case R.id.btn_reserve:
                // A user id of 0 is treated as not logged in.
                if (HSGlobal.getInstance().getUserID() == 0){
                    Intent intent1 = new Intent();
                    intent1.setClass(ShopDetailsActivity.this, LoginActivity.class);
                    // NEW_TASK together with CLEAR_TASK starts login in a fresh task and removes
                    // this screen and the whole back stack beneath it.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent1);
                }else {
                    Intent intent1 = new Intent();
                    // Forwards the header values received by this screen, so the reservation
                    // screen sees the same shop data.
                    intent1.putExtra("repairshopid", repairShopID);
                    intent1.putExtra("imageURL", url);
                    intent1.putExtra("repairShopName", shopName);
                    intent1.putExtra("stars", stars);
                    intent1.putExtra("discount", discount);
                    intent1.setClass(ShopDetailsActivity.this, ReservationRepairActivity.class);
                    startActivity(intent1);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // The index follows the button order set in onClick, so 0–2 map to phone1–phone3.
        // ACTION_CALL dials immediately rather than opening the dialer, which needs the CALL_PHONE
        // permission. Any other index does nothing.
        if (index == 0){
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone1));
            startActivity(intent);
        }else if (index == 1){
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone2));
            startActivity(intent);
        }else if (index == 2){
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone3));
            startActivity(intent);
        }
    }


    /**
     * Copies each extra only when it is non-null, then pushes the values into the header views.
     */
    private void parameter() {

        List<String> arrayList = new ArrayList<String>();
        if (getIntent().getStringExtra("repairshopid") != null) {
            repairShopID = getIntent().getStringExtra("repairshopid");
        }

        if (getIntent().getStringExtra("imageURL") != null) {
            url = getIntent().getStringExtra("imageURL");
        }
        if (getIntent().getStringExtra("repairShopName") != null) {
            shopName = getIntent().getStringExtra("repairShopName");
        }
        if (getIntent().getStringExtra("stars") != null) {
            stars = getIntent().getStringExtra("stars");
        }
        if (getIntent().getStringExtra("discount") != null) {
            discount = getIntent().getStringExtra("discount");
        }
        if (getIntent().getStringExtra("address") != null) {
            address = getIntent().getStringExtra("address");
        }
        if (getIntent().getStringExtra("openTime") != null) {
            openTime = getIntent().getStringExtra("openTime");
        }
        if (getIntent().getStringExtra("phones") != null) {
            phones = getIntent().getStringExtra("phones");
        }
        if (getIntent().getStringExtra("lat") != null) {
            lat = getIntent().getStringExtra("lat");
        }
        if (getIntent().getStringExtra("lon") != null) {
            lon = getIntent().getStringExtra("lon");
        }
        if (getIntent().getStringExtra("count") != null) {
            count = getIntent().getStringExtra("count");
        }

        ImageView img_shopPicture = (ImageView) findViewById(R.id.img_shopPicture);
        TextView txt_shopName = (TextView) findViewById(R.id.txt_shopName);
        TextView txt_uMoney = (TextView) findViewById(R.id.txt_uMoney);
        TextView txt_districtName = (TextView) findViewById(R.id.txt_districtName);
        TextView txt_time = (TextView) findViewById(R.id.txt_time);
        TextView txt_CommentsCount = (TextView) findViewById(R.id.txt_CommentsCount);
        TextView txt_phoneNumber1 = (TextView) findViewById(R.id.txt_phoneNumber1);
        TextView txt_phoneNumber2 = (TextView) findViewById(R.id.txt_phoneNumber2);
        TextView txt_phoneNumber3 = (TextView) findViewById(R.id.txt_phoneNumber3);

        ImageView img1 = (ImageView) findViewById(R.id.img1);
        ImageView img2 = (ImageView) findViewById(R.id.img2);
        ImageView img3 = (ImageView) findViewById(R.id.img3);
        ImageView img4 = (ImageView) findViewById(R.id.img4);
        ImageView img5 = (ImageView) findViewById(R.id.img5);

        // NO_CACHE skips both reading and writing Picasso's memory cache, so the image is decoded
        // again on every visit.
        Picasso.with(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_shopPicture);

        txt_shopName.setText(shopName);
        // For a discount of "5" this shows "返现5%U币".
        txt_uMoney.setText("返现" + discount + "%U币");
        // Splits on ';'. For example "111;222;333" fills all three fields. A string with four or
        // more parts matches no branch and leaves every phone null.
        String[] phone = phones.split(";");
        if (phone.length == 3) {
            phone1 = phone[0];
            phone2 = phone[1];
            phone3 = phone[2];
        } else if (phone.length == 2) {
            phone1 = phone[0];
            phone2 = phone[1];
        } else if (phone.length == 1) {
            phone1 = phone[0];
        }

        txt_districtName.setText(address);
        txt_time.setText(openTime);
        txt_phoneNumber1.setText(phone1);
        txt_phoneNumber2.setText(phone2);
        txt_phoneNumber3.setText(phone3);
        // For a count of "12" this shows "(12)".
        txt_CommentsCount.setText("(" + count + ")");

        // For "0" to "4", that many leading icons get ic_my_one and the rest get ic_my_two. For
        // "3", img1–img3 are filled and img4–img5 are not. Any other string, including "5", fills
        // all five.
        if (stars.equals("0")) {
            img1.setImageResource(R.mipmap.ic_my_two);
            img2.setImageResource(R.mipmap.ic_my_two);
            img3.setImageResource(R.mipmap.ic_my_two);
            img4.setImageResource(R.mipmap.ic_my_two);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else if (stars.equals("1")) {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_two);
            img3.setImageResource(R.mipmap.ic_my_two);
            img4.setImageResource(R.mipmap.ic_my_two);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else if (stars.equals("2")) {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_one);
            img3.setImageResource(R.mipmap.ic_my_two);
            img4.setImageResource(R.mipmap.ic_my_two);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else if (stars.equals("3")) {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_one);
            img3.setImageResource(R.mipmap.ic_my_one);
            img4.setImageResource(R.mipmap.ic_my_two);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else if (stars.equals("4")) {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_one);
            img3.setImageResource(R.mipmap.ic_my_one);
            img4.setImageResource(R.mipmap.ic_my_one);
            img5.setImageResource(R.mipmap.ic_my_two);
        } else {
            img1.setImageResource(R.mipmap.ic_my_one);
            img2.setImageResource(R.mipmap.ic_my_one);
            img3.setImageResource(R.mipmap.ic_my_one);
            img4.setImageResource(R.mipmap.ic_my_one);
            img5.setImageResource(R.mipmap.ic_my_one);
        }

    }

    /**
     * 查询商户的评论，只显示前两条
     */
    private void GetFanfanUserCommentsByShopID() {
        // Besides the shop id, the request carries the session values from HSGlobal and
        // BaseActivity: user id, device token, app version and login flag.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shopid", repairShopID));
        // Asks for up to four comments starting at offset 0, but the loop below keeps only two.
        params.add(new BasicNameValuePair("limit", Integer.toString(4)));
        params.add(new BasicNameValuePair("offset", Integer.toString(0)));
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        // URLEncodedUtils.format escapes each pair in UTF-8 and joins the pairs with '&' into the
        // query string.
        String url = HSConstants.ELVERO_API_SERVER + "/RepairShops/GetFanfanUserCommentsByShopID?" + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            // On any other status nothing happens: no dialog appears and the list stays empty.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                //使用getEntity方法获得返回结果
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // Defaults to "[]", so a response without "data" parses as an empty array, and
                    // the success path then clears the list.
                    String data = jsonObject.optString("data", "[]");
                    JSONArray jarrDatas = new JSONArray(data);
                    // get throws JSONException when the key is missing, and that lands in the
                    // catch below. Comparing toString() with "true" accepts both a JSON boolean
                    // and the string "true".
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if (isSuccessful.equals("true")) {
                        if (jarrDatas != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0; i < jarrDatas.length(); i++) {
                                // Keeps only indices 0 and 1. With four entries returned, two rows
                                // are shown.
                                if (i <= 1){
                                    Hashtable<String, Object> table = new Hashtable<String, Object>();
                                    JSONObject jso = (JSONObject) jarrDatas.get(i);
                                    // commentdata and userdata are read as text and parsed again.
                                    // Because Android's getString converts any value to text, this
                                    // works whether the field arrives as a nested object or as a
                                    // JSON-encoded string.
                                    String commentdata = jso.getString("commentdata");
                                    JSONObject commentdataObj = new JSONObject(commentdata);
                                    String userdata = jso.getString("userdata");
                                    JSONObject userdataObj = new JSONObject(userdata);
                                    JSONArray commentpics = jso.getJSONArray("commentpics");
                                    table.put("comment", commentdataObj.get("comment"));
                                    table.put("stars", commentdataObj.get("stars"));
                                    table.put("avatarURL", userdataObj.get("avatarURL"));
                                    table.put("nickName", userdataObj.get("nickName"));
                                    // The picture list is stored as the raw JSONArray for the
                                    // adapter to read.
                                    table.put("commentpics", commentpics);
                                    listContent.add(table);
                                }
                            }
                            // Clearing first replaces the previous rows instead of appending to
                            // them. notifyDataSetChanged then redraws the list.
                            shopDetailsAdapter.getDataList().clear();
                            shopDetailsAdapter.getDataList().addAll(listContent);
                            shopDetailsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A missing errMessage throws JSONException, which is only printed.
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }
                } catch (JSONException e) {
                    // Any missing key in any kept entry aborts the whole batch, and the adapter
                    // keeps its previous rows.
                    e.printStackTrace();
                }

            }
        } catch (
                IOException e)

        {
            // Network failures are only logged; the screen still shows the header data.
            e.printStackTrace();
        }
    }

}
