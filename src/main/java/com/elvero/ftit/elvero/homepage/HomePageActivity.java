/*
 * Shows the home screen: an auto-rotating ad banner and a paged list of repair shops, narrowed by
 * city, district, shop type, sort order and a search keyword. Every server call is a blocking HTTP
 * GET on the UI thread, which the relaxed StrictMode policy set in onCreate allows. The popup
 * handlers and the search watcher each store a filter value in a field. They then reset
 * currentItemsCount, clear the list adapter and call getFanfanAllShops, which appends the next
 * page of four shops, using currentItemsCount as the offset. getCityList must run before
 * getCityIDByName, because that lookup reads the city rows getCityList puts into
 * districtlistContent.
 */
package com.elvero.ftit.elvero.homepage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.helper.com.baoyz.ActionSheet;
import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.service.DisplayUtil;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.squareup.picasso.Picasso;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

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
 * Besides its own views, the activity takes clicks on the header buttons through onClick and the
 * call sheet's callbacks through onDismiss and onOtherButtonClick; the banner registers a separate
 * anonymous page listener in getAdList.
 */
public class HomePageActivity extends BaseActivity  implements ViewPager.OnPageChangeListener,View.OnClickListener,ActionSheet.ActionSheetListener{
    private ListView listView;
    /**
     * Starts at 3, the same value getCityIDByName returns when no name matches; it is replaced in
     * onCreate from the global city and again when a city is picked.
     */
    private int cityID=3;
    /**
     * Holds a picked city name only long enough to write it to the label, then is reset to empty.
     */
    private String cityName="";
    /**
     * Raw "TotalRepairShops" text from the last page response, parsed to an int to decide whether
     * more pages remain.
     */
    private String totalRepairShops;
    /**
     * Offset for the next page request: reset to 0 on every refresh or filter change and raised by
     * the size of each page received.
     */
    private int currentItemsCount;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * Sent as the districtID parameter; empty until a district is picked and emptied again
     * whenever the city changes.
     */
    private String districtID="";
    private String districtNAME="";
    /**
     * Holds the "ID" of the picked shop type; the matching NAME field only carries the label text
     * briefly.
     */
    private String repairshopType="";
    private String repairshopTypeNAME="";
    /**
     * Holds the "ID" of the picked sort option, sent as repairSortType.
     */
    private String repairSortType="";
    private String repairSortTypeNAME="";
    /**
     * Trimmed before it is sent as the repairShopName parameter.
     */
    private String search_key_word="";
    private double cur_loc_lat=0.0;
    private double cur_loc_lon=0.0;
    private String orderBy="";


    /**
     * Banner pager, assigned in getAdList only when the ad response succeeds with an ADdatas
     * array.
     */
    private ViewPager viewPager;
    /**
     * One inflated page per ad, in the same order as jarr, so a pager index is also an index into
     * jarr.
     */
    private ArrayList<View> views;
    /**
     * Indicator dots for the banner, one per page, updated by the anonymous page listener.
     */
    private ImageView[] points;
    private ViewGroup group;
    private ImageView imageView;//声明图片
    /**
     * Dots read by setImageBackground, which the activity's own onPageSelected calls.
     */
    private ImageView[] tips;//记录当前位置
    private Handler handler;//Handler
    /**
     * Delay in milliseconds between automatic banner advances.
     */
    private static final int TIME = 3000;//设置时间
    private EditText queryCondition;
    private String qc;

    /**
     * These three lists are the same views as the districtLayout, shopLayout and orderByLayout
     * popups below, found by the same ids.
     */
    private ListView lv_district;
    private ListView lv_shop;
    private ListView lv_orderBy;

    /**
     * Popups toggled between VISIBLE and INVISIBLE by onClick and hidden after a choice is made.
     */
    private View districtLayout;
    private View shopLayout;
    private View orderByLayout;
    private View view;
    /**
     * Ad array kept after getAdList so a banner click can look up its link by the pager's current
     * index.
     */
    private JSONArray jarr;



    /**
     * Images paged by MyPagerAdapter and counted in onPageSelected to map an endless position to a
     * dot.
     */
    private ImageView[] mImageViews;//声明图片
    /**
     * Self-rescheduling banner step; its pending post is removed in onDestroy.
     */
    private Runnable viewpagerRunnable;
    private DistrictAdapter districtAdapter;
    private ShopAdapter shopAdapter;
    private OrderByAdapter orderByAdapter;
    private HomePageAdapter homePageAdapter;
    private CityAdapter cityAdapter;


    /**
     * Filled by getAreaList with district rows, but also by getCityList with city rows, which
     * getCityIDByName reads.
     */
    List<Hashtable<String, Object>> districtlistContent = new ArrayList<Hashtable<String, Object>>();
    /**
     * Shop type rows (keys "ID" and "repairshopType") filled by getShopInformation.
     */
    List<Hashtable<String, Object>> shoplistContent = new ArrayList<Hashtable<String, Object>>();
    /**
     * Sort option rows (keys "ID" and "repairSortType") filled by getShopInformation.
     */
    List<Hashtable<String, Object>> orderBylistContent = new ArrayList<Hashtable<String, Object>>();
    /**
     * City rows (keys "CityID" and "CityName") filled once by getCityList.
     */
    List<Hashtable<String, Object>> citylistContent = new ArrayList<Hashtable<String, Object>>();


    private ArrayAdapter<String> arr_adapter;
    private List<String> data_list;
    private Spinner spinner;
    private int[] imgIdArray;
    private View cityLayout;
    private ListView lv_city;
    /**
     * Single tag object attached to every Picasso banner request, so they share one tag.
     */
    private Object tag = new Object();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        // A permit-all thread policy lets the blocking network calls below run on the UI thread
        // without StrictMode's network check throwing.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Must come before the text watcher is added further down, because it is what assigns
        // queryCondition.
        registerOnClick();

        districtLayout = this.findViewById(R.id.lv_district);
        shopLayout = this.findViewById(R.id.lv_shop);
        orderByLayout=this.findViewById(R.id.lv_orderBy);
        cityLayout=this.findViewById(R.id.lv_city);
        // Loads cities first so citylistContent is ready for the city adapter and
        // districtlistContent is ready for the lookup on the next lines.
        getCityList();
        if(HSGlobal.getInstance().getCity()!=null){
            // If the global city name matches a row's "CityName", that row's "CityID" is used;
            // otherwise the lookup returns "3", so cityID stays 3.
            cityID=Integer.parseInt(getCityIDByName(HSGlobal.getInstance().getCity()));
        }

        // Builds the banner pages and dots and starts the three-second rotation, all before the
        // shop list exists.
        getAdList();
        listView=(ListView)findViewById(R.id.lv_HomePage);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentItemsCount = 0;
                homePageAdapter.getDataList().clear();
                homePageAdapter.notifyDataSetChanged();
                getFanfanAllShops();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is only allowed when the list itself can be pulled down, that is, when
                // it is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // A 20dp blank header row; because the list has a header, click positions count it and
        // getItemAtPosition goes through the wrapping adapter.
        View headerMarginView = new View(getBaseContext());
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                LocalDisplay.dp2px(20)
        );
        headerMarginView.setLayoutParams(params);
        listView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();

        // Starts empty; getFanfanAllShops appends each page to this adapter's data list.
        homePageAdapter=new HomePageAdapter(HomePageActivity.this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(homePageAdapter);



        // Scrolling to the end asks for the next page at the current offset, so pages keep adding
        // to the list.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getFanfanAllShops();
            }
        });

        // First page: currentItemsCount is still 0 here, so the request uses offset 0.
        getFanfanAllShops();


        listView = (ListView) findViewById(R.id.lv_HomePage);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every key read here is put into each row by getFanfanAllShops, so toString can
                // be called on each value.
                Hashtable<String, Object> table = (Hashtable<String, Object>) listView.getItemAtPosition(position);
                String repairshopid = table.get("repairShopID").toString();
                // The detail screen receives a full image address, built by prefixing ELVERO_URL
                // to the row's relative imageURL.
                String url = HSConstants.ELVERO_URL + table.get("imageURL").toString();
                String shopname = table.get("repairShopName").toString();
                String stars = table.get("stars").toString();
                String discount = table.get("discount").toString();
                String address = table.get("address").toString();
                String lat = table.get("lat").toString();
                String lon = table.get("lon").toString();
                String openTime=table.get("openTime").toString();
                String phones=table.get("phones").toString();
                String count=table.get("count").toString();


                // All shop fields travel as string extras under the same names the row uses, apart
                // from repairshopid.
                Intent intent = new Intent();
                intent.putExtra("repairshopid", repairshopid);
                intent.putExtra("imageURL", url);
                intent.putExtra("repairShopName", shopname);
                intent.putExtra("stars", stars);
                intent.putExtra("discount", discount);
                intent.putExtra("address",address);
                intent.putExtra("lat",lat);
                intent.putExtra("lon", lon);
                intent.putExtra("openTime", openTime);
                intent.putExtra("phones", phones);
                intent.putExtra("count",count);
                intent.setClass(HomePageActivity.this, ShopDetailsActivity.class);
                startActivity(intent);
            }
        });

        lv_district = (ListView) findViewById(R.id.lv_district);
        lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A district pick stores its ID, writes its name to the header label, closes the
                // popup and reloads from offset 0.
                Hashtable<String, Object> table = (Hashtable<String, Object>) lv_district.getItemAtPosition(position);
                 districtID = table.get("districtID").toString();
                 districtNAME = table.get("districtNAME").toString();
                TextView txt_districtName = (TextView) findViewById(R.id.txt_districtName);
                txt_districtName.setText(districtNAME);
                // The name lives on only in the label; the field is emptied right after use.
                districtNAME="";
                districtLayout.setVisibility(View.INVISIBLE);
                currentItemsCount = 0;
                homePageAdapter.getDataList().clear();
                homePageAdapter.notifyDataSetChanged();
                getFanfanAllShops();
            }
        });


        lv_shop = (ListView) findViewById(R.id.lv_shop);
        lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the district pick, but it stores the shop type's "ID" and shows its
                // "repairshopType" text.
                Hashtable<String, Object> shoptable = (Hashtable<String, Object>) lv_shop.getItemAtPosition(position);
                 repairshopType = shoptable.get("ID").toString();
               TextView txt_shop = (TextView) findViewById(R.id.txt_shop);
                repairshopTypeNAME = shoptable.get("repairshopType").toString();
                txt_shop.setText(repairshopTypeNAME);
                repairshopTypeNAME="";
                shopLayout.setVisibility(View.INVISIBLE);
                currentItemsCount = 0;
                homePageAdapter.getDataList().clear();
                homePageAdapter.notifyDataSetChanged();
                getFanfanAllShops();
            }
        });


        lv_orderBy = (ListView) findViewById(R.id.lv_orderBy);
        lv_orderBy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow again for the sort order, storing "ID" and showing "repairSortType".
                Hashtable<String, Object> orderBytable = (Hashtable<String, Object>) lv_orderBy.getItemAtPosition(position);
                 repairSortType = orderBytable.get("ID").toString();
                TextView txt_collation = (TextView) findViewById(R.id.txt_collation);
                repairSortTypeNAME = orderBytable.get("repairSortType").toString();
                txt_collation.setText(repairSortTypeNAME);
                repairSortTypeNAME="";
                orderByLayout.setVisibility(View.INVISIBLE);
                currentItemsCount = 0;
                homePageAdapter.getDataList().clear();
                homePageAdapter.notifyDataSetChanged();
                getFanfanAllShops();
            }
        });

        lv_city = (ListView) findViewById(R.id.lv_city);
        // The city popup is filled once here from the cities loaded in onCreate; opening it later
        // makes no request.
        cityAdapter=new CityAdapter(HomePageActivity.this, new ArrayList<Hashtable<String, Object>>());
        lv_city.setAdapter(cityAdapter);
        cityAdapter.getDataList().clear();
        cityAdapter.getDataList().addAll(citylistContent);
        cityAdapter.notifyDataSetChanged();

        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hashtable<String, Object> table = (Hashtable<String, Object>) lv_city.getItemAtPosition(position);
                // CityID may be stored as the raw JSON value, so it goes through toString before
                // parseInt.
                cityID = Integer.parseInt(table.get("CityID").toString());
                cityName = table.get("CityName").toString();
                TextView txt_city = (TextView) findViewById(R.id.txt_city);
                txt_city.setText(cityName);
                cityName="";
                // District IDs are fetched per city by getAreaList, so a city change drops the
                // chosen district and restores the district label's default text.
                districtID="";
                ((TextView) findViewById(R.id.txt_districtName)).setText("区域");
                cityLayout.setVisibility(View.INVISIBLE);
                currentItemsCount = 0;
                homePageAdapter.getDataList().clear();
                homePageAdapter.notifyDataSetChanged();
                getFanfanAllShops();
            }
        });

        // Every edit to the search box reloads from offset 0; clearing the box removes the
        // keyword, so the unfiltered list comes back.
        queryCondition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Keeps the latest text in qc on every change.
                qc = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches reset and reload the same way; they differ only in whether the
                // keyword is taken from the box or set to empty.
                if (s.length() != 0) {
                    search_key_word = queryCondition.getText().toString();
                    currentItemsCount = 0;
                    homePageAdapter.getDataList().clear();
                    homePageAdapter.notifyDataSetChanged();
                    getFanfanAllShops();
                } else {
                    search_key_word = "";
                    currentItemsCount = 0;
                    homePageAdapter.getDataList().clear();
                    homePageAdapter.notifyDataSetChanged();
                    getFanfanAllShops();
                }
            }
        });

        // The window resizes around the keyboard, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }//end on create

    /**
     * Sends clicks on the six header areas to onClick and keeps a reference to the search field
     * for onCreate's text watcher.
     */
    private void registerOnClick() {
        findViewById(R.id.rel_cusInfo).setOnClickListener(this);
        findViewById(R.id.rel8_1).setOnClickListener(this);
        findViewById(R.id.rel3_1).setOnClickListener(this);
        findViewById(R.id.rel3_2).setOnClickListener(this);
        findViewById(R.id.rel3_3).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        queryCondition=(EditText)findViewById(R.id.edt_SearchContent);
    }
    /**
     * Each popup case toggles its own popup and hides the other three, so at most one popup is
     * visible after any click.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            // The city popup only toggles, because its adapter was filled in onCreate.
            case R.id.rel1_2:
                if (cityLayout.getVisibility() == View.INVISIBLE)
                {
                    cityLayout.setVisibility(View.VISIBLE);
                } else {
                    cityLayout.setVisibility(View.INVISIBLE);
                }
                shopLayout.setVisibility(View.INVISIBLE);
                orderByLayout.setVisibility(View.INVISIBLE);
                districtLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.rel3_1:

                // Cleared before the request because getAreaList inserts from index 0; this also
                // drops the city rows getCityList put here.
                districtlistContent.clear();
                // The call blocks until the rows are stored, so the adapter built next already
                // sees the districts.
                getAreaList(cityID);
                lv_district = (ListView) findViewById(R.id.lv_district);
                 // A new adapter is made on every open and filled with a copy of the current
                 // district rows.
                 districtAdapter=new DistrictAdapter(HomePageActivity.this, new ArrayList<Hashtable<String, Object>>());
                lv_district.setAdapter(districtAdapter);
                districtAdapter.getDataList().clear();
                districtAdapter.getDataList().addAll(districtlistContent);
                districtAdapter.notifyDataSetChanged();
                if (districtLayout.getVisibility() == View.INVISIBLE)
                {
                    districtLayout.setVisibility(View.VISIBLE);
                } else {
                    districtLayout.setVisibility(View.INVISIBLE);
                }
                    shopLayout.setVisibility(View.INVISIBLE);
                    orderByLayout.setVisibility(View.INVISIBLE);
                    cityLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.rel3_2:

                // getShopInformation fills both the shop type list and the sort list, but only the
                // list for this popup is cleared first.
                shoplistContent.clear();
                getShopInformation();
                lv_shop = (ListView) findViewById(R.id.lv_shop);
                shopAdapter=new ShopAdapter(HomePageActivity.this, new ArrayList<Hashtable<String, Object>>());
                lv_shop.setAdapter(shopAdapter);
                shopAdapter.getDataList().clear();
                shopAdapter.getDataList().addAll(shoplistContent);
                shopAdapter.notifyDataSetChanged();
                if (shopLayout.getVisibility() == View.INVISIBLE)
                {
                    shopLayout.setVisibility(View.VISIBLE);
                } else {
                    shopLayout.setVisibility(View.INVISIBLE);
                }
                districtLayout.setVisibility(View.INVISIBLE);
                orderByLayout.setVisibility(View.INVISIBLE);
                cityLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.rel3_3:

                // Reuses the same parameter request as the shop type popup and takes the
                // non-ShopType rows from it.
                orderBylistContent.clear();
                getShopInformation();
                lv_orderBy = (ListView) findViewById(R.id.lv_orderBy);
                orderByAdapter=new OrderByAdapter(HomePageActivity.this, new ArrayList<Hashtable<String, Object>>());
                lv_orderBy.setAdapter(orderByAdapter);
                orderByAdapter.getDataList().clear();
                orderByAdapter.getDataList().addAll(orderBylistContent);
                orderByAdapter.notifyDataSetChanged();
                if (orderByLayout.getVisibility() == View.INVISIBLE)
                {
                    orderByLayout.setVisibility(View.VISIBLE);
                } else {
                    orderByLayout.setVisibility(View.INVISIBLE);
                }
                districtLayout.setVisibility(View.INVISIBLE);
                shopLayout.setVisibility(View.INVISIBLE);
                cityLayout.setVisibility(View.INVISIBLE);
                break;

            case R.id.rel_cusInfo:
                // The customer info screen is started with "state" set to the string "1".
                int state=1;
                intent.putExtra("state",String.valueOf(state));
                intent.setClass(HomePageActivity.this, CustomerInfomationActivity.class);
              startActivity(intent);
               break;

            case R.id.rel8_1:
                // The theme is set before the builder runs, so the sheet is built with the
                // iOS7-style ActionSheet style.
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setOtherButtonTitles("客服电话:400-0000-000")
                        .setCancelButtonTitle("取消")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
                // The tab bar stays hidden while the sheet is open; onDismiss or a non-call button
                // brings it back.
                HS_TabActivity.hideTabbar();
                break;
        }
    }
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        HS_TabActivity.showTabbar();
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
      // Index 0 is the single extra button, the hotline entry, which dials straight away with
      // ACTION_CALL.
      if(index==0){
          Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:" + "4000000000"));
          startActivity(intent);
      }else{
          HS_TabActivity.showTabbar();
      }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(viewpagerRunnable);
        }
        super.onDestroy();
    }

    /**
     * Fetches the districts of the given city and inserts {districtID, districtNAME} rows into
     * districtlistContent; if the server reports failure, its errMessage is shown, while a non-200
     * status or an exception only prints a stack trace.
     */
    private void getAreaList(int CityID){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cityid",Integer.toString(CityID)));
        params.add(new BasicNameValuePair("userID",Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken",HSGlobal.getInstance().getToken()));
        params.add(new BasicNameValuePair("appVersion",getVersionName()));
        params.add(new BasicNameValuePair("isLogin",Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url=HSConstants.ELVERO_API_SERVER + "/Mall/GetDistrictByCityID?"+ URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // A missing "districts" key falls back to "[]", so it parses as an empty array
                    // and adds no rows.
                    String data = jsonObject.optString("districts", "[]");
                    JSONArray dataModel = new JSONArray(data);
                    // get throws JSONException if "isSuccessful" is absent, caught below;
                    // comparing the text lets both a JSON true and the string "true" pass.
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if(isSuccessful.equals("true")){
                        if (dataModel != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0; i < dataModel.length(); i++) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                JSONObject jsdata = (JSONObject) dataModel.get(i);
                                Hashtable<String, Object> districtTable = new Hashtable<String, Object>();
                                districtTable.put("districtID", jsdata.getString("Id"));
                                districtTable.put("districtNAME", jsdata.getString("DisName"));
                                // Inserting at index i from 0 keeps response order, because the
                                // list was cleared just before the call.
                                districtlistContent.add(i, districtTable);
                            }


                        }
                    }else{
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches all cities and stores each {CityID, CityName} row in both citylistContent and
     * districtlistContent, keeping the JSON values in their raw types.
     */
    private void getCityList(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID",Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken",HSGlobal.getInstance().getToken()));
        params.add(new BasicNameValuePair("appVersion",getVersionName()));
        params.add(new BasicNameValuePair("isLogin",Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url=HSConstants.ELVERO_API_SERVER + "/Mall/GetCity?"+ URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    String data = jsonObject.optString("cities", "[]");
                    JSONArray dataModel = new JSONArray(data);
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if(isSuccessful.equals("true")){
                        if (dataModel != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0; i < dataModel.length(); i++) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                JSONObject jsdata = (JSONObject) dataModel.get(i);
                                Hashtable<String, Object> citiesTable = new Hashtable<String, Object>();
                                citiesTable.put("CityID", jsdata.get("CityID"));
                                citiesTable.put("CityName", jsdata.get("CityName"));
                                citylistContent.add(i, citiesTable);
                                // The duplicate in districtlistContent is what getCityIDByName
                                // searches in onCreate.
                                districtlistContent.add(i, citiesTable);
                            }


                        }
                    }else{
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * One request returns all filter parameters: rows whose trimmed FieldName is "ShopType" go to
     * shoplistContent, and every other row goes to orderBylistContent, each row keyed by "ID" plus
     * its label.
     */
    private void getShopInformation(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID",Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken",HSGlobal.getInstance().getToken()));
        params.add(new BasicNameValuePair("appVersion",getVersionName()));
        params.add(new BasicNameValuePair("isLogin",Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url=HSConstants.ELVERO_API_SERVER + "/RepairShops/GetFanfanParameter?"+ URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    String data = jsonObject.optString("paralist", "[]");
                    JSONArray dataModel = new JSONArray(data);
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if(isSuccessful.equals("true")){
                        if (dataModel != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0,j=0,k=0 ; i < dataModel.length(); i++,j++,k++) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                JSONObject jsdata = (JSONObject) dataModel.get(i);
                                Hashtable<String, Object> curTable = new Hashtable<String, Object>();
                                // Trimming lets a FieldName with padding still count as a shop
                                // type.
                                if(jsdata.getString("FieldName").trim().equals("ShopType")){

                                    curTable.put("ID",jsdata.getString("id"));
                                    curTable.put("repairshopType", jsdata.getString("FieldValue"));
                                    shoplistContent.add(curTable);

                                }else{

                                    curTable.put("ID",jsdata.getString("id"));
                                    curTable.put("repairSortType", jsdata.getString("FieldValue"));
                                    orderBylistContent.add(curTable);
                                }

                            }


                        }
                    }else{
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * The position is reduced modulo the image count, which pairs with MyPagerAdapter's endless
     * positions; with 3 images, position 5 lights dot 2.
     */
    @Override
    public void onPageSelected(int position)
    {
        setImageBackground(position % mImageViews.length);
    }

    /**
     * 设置圆点的背景
     * @param selectItems
     */
    private void setImageBackground(int selectItems)
    {
        for (int i = 0; i < tips.length; i++)
        {
            if (i == selectItems)
            {
                tips[i].setImageResource(R.mipmap.ic_round_02);
            }
            else
            {    tips[i].setPadding(10,0,10,0);
                tips[i].setImageResource(R.mipmap.ic_round_01);

            }
        }
    }


    /**
     * 轮播图片
     */
    protected void initRunnable() {
        handler = new Handler();
        viewpagerRunnable = new Runnable() {
            public void run() {
                int nowIndex = viewPager.getCurrentItem();
                int count = viewPager.getAdapter().getCount();
                if (nowIndex + 1 >= count) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(nowIndex + 1);
                }
                handler.postDelayed(viewpagerRunnable, TIME);
            }
        };
        handler.postDelayed(viewpagerRunnable, TIME);
    }
    /**
     * Fetches the ads and builds the banner: one inflated page per ad, a matching dot row, the
     * pager adapter, the page listener and the rotation. If "ADdatas" is missing, nothing is
     * built.
     */
    private void getAdList()
    {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID",Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken",getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion",getVersionName()));
        params.add(new BasicNameValuePair("isLogin",Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url=HSConstants.ELVERO_API_SERVER + "/RepairShops/GetFanfanAD?"+ URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");

                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    jsonObject.optString("ADdatas");
                    try {
                        // optJSONArray gives null when the key is absent or not an array, which
                        // skips the whole banner setup below.
                        jarr=jsonObject.optJSONArray("ADdatas");
                        String isSuccessful = jsonObject.get("isSuccessful").toString();
                        if(isSuccessful.equals("true")){
                        if (jarr != null) {
                            getLayoutInflater();
                            LayoutInflater lf = LayoutInflater.from(this);
                            //创建一个viewpager中填充的view数组
                             views = new ArrayList<View>();
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject jsono = (JSONObject) jarr.get(i);
                                // The image is loaded by Picasso from ELVERO_URL plus the ad's
                                // path with every "_thumb" removed, resized to a 100dp square and
                                // center-cropped.
                                view = lf.inflate(R.layout.home_viewpager, null);
                                ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                Picasso.with(HomePageActivity.this).load(HSConstants.ELVERO_URL + jsono.get("imageURL").toString().replace("_thumb", "")).resize(DisplayUtil.dip2px(this, 100), DisplayUtil.dip2px(this, 100)).centerCrop().tag(tag).into(imageView);
                                views.add(view);
                                // The handler looks up the ad by the pager's current index, not by
                                // the loop index; that matches because pages were added in jarr
                                // order.
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int nowIndex = viewPager.getCurrentItem();
                                        try {
                                            JSONObject json = (JSONObject) jarr.get(nowIndex);
                                            String url = json.get("linkToURL").toString();
                                            Intent intent = new Intent();
                                            intent.putExtra("AD_URL", url);
                                            intent.setClass(HomePageActivity.this, AdsActivity.class);
                                            startActivity(intent);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            //填充适配器并且设置页面切换监听
                            PagerAdapter pagerAdapter = new PagerAdapter() {
                                @Override
                                public boolean isViewFromObject(View arg0, Object arg1) {
                                    return arg0 == arg1;
                                }
                                @Override
                                public int getCount() {
                                    return views.size();
                                }
                                @Override
                                public void destroyItem(ViewGroup container, int position, Object object) {
                                    container.removeView(views.get(position));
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

                            // One dot per page, appended to the ll_dot container; the first starts
                            // selected to match the pager's opening page.
                            points = new ImageView[views.size()];
                            group = (ViewGroup) findViewById(R.id.ll_dot);
                            for (int j = 0; j < views.size(); j++) {//创建小图片，加到小点图片LinearLayout里面
                                // The imageView field is reused as a temporary for each dot.
                                imageView = new ImageView(this);
                                points[j] = imageView;
                                if (j == 0) {
                                    points[j].setImageResource(R.mipmap.ic_round_02);
                                } else {
                                    points[j].setPadding(10, 0, 10, 0);
                                    points[j].setImageResource(R.mipmap.ic_round_01);
                                }
                                group.addView(points[j]);
                            }

                            //给共享变量pager赋值
                            viewPager = (ViewPager) findViewById(R.id.hom_ViewPager);
                            viewPager.setAdapter(pagerAdapter);
                            // Started after setAdapter, because the runnable reads
                            // viewPager.getAdapter().getCount(); the first advance comes 3000 ms
                            // later.
                            initRunnable();
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {//选中某页时，改变圆点图标，选中页的圆点与其他圆点区分显示。
                                    for (int i = 0; i < points.length; i++) {
                                        // The selected dot is set on every pass, and the loop
                                        // gives each other dot the unselected image and padding.
                                        points[position].setImageResource(R.mipmap.ic_round_02);
                                        if (position != i) {
                                            points[i].setPadding(10, 0, 10, 0);
                                            points[i].setImageResource(R.mipmap.ic_round_01);
                                        }
                                    }
                                }
                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });

                        }
                       }else{
                           showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                       }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


   /**
    * Requests one page of up to 4 shops, starting at offset currentItemsCount, with all current
    * filters and the last known location. It appends the rows to the list, advances the offset and
    * tells the load-more container whether more remain; each failure path ends the refresh, marks
    * loading finished and shows a warning.
    */
   private void getFanfanAllShops(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cityID",Integer.toString(cityID)));
        params.add(new BasicNameValuePair("districtID",districtID));
        params.add(new BasicNameValuePair("repairshopType",repairshopType));
        params.add(new BasicNameValuePair("repairShopName",search_key_word.trim()));
        params.add(new BasicNameValuePair("repairSortType",repairSortType));
        params.add(new BasicNameValuePair("user_lat",Double.toString(HSGlobal.getInstance().getLast_loc_lat())));
        params.add(new BasicNameValuePair("user_lon",Double.toString(HSGlobal.getInstance().getLast_loc_lon())));
        // Page size 4: after two full pages currentItemsCount is 8, so the next request asks for
        // offset 8.
        params.add(new BasicNameValuePair("limit",Integer.toString(4)));
        params.add(new BasicNameValuePair("offset",Integer.toString(currentItemsCount)));
        params.add(new BasicNameValuePair("userID",Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken",getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion",getVersionName()));
        params.add(new BasicNameValuePair("isLogin",Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url=HSConstants.ELVERO_API_SERVER + "/RepairShops/GetFanfanAllShops?"+ URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    String datas = jsonObject.optString("datas", "[]");
                    JSONArray jarrDatas = new JSONArray(datas);
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    // Read before the success check and parsed with Integer.parseInt further down
                    // on success, so the server must send it as numeric text.
                    totalRepairShops = jsonObject.optString("TotalRepairShops");
                    if(isSuccessful.equals("true")){
                        // Ends the pull-to-refresh header animation whether or not it was active.
                        mPtrFrame.refreshComplete();
                        if (jarrDatas != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0; i < jarrDatas.length(); i++) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                JSONObject jso = (JSONObject) jarrDatas.get(i);
                                table.put("repairShopID", jso.get("repairShopID"));
                                table.put("repairShopName", jso.get("repairShopName"));
                                table.put("stars", jso.get("stars"));
                                table.put("address", jso.get("address"));
                                table.put("discount", jso.get("discount"));
                                table.put("imageURL", jso.get("imageURL"));
                                table.put("openTime",jso.get("openTime"));
                                table.put("phones",jso.get("phones"));
                                table.put("lat",jso.get("lat"));
                                table.put("lon", jso.get("lon"));
                                // The server field "usercommentcnt" is stored under "count", which
                                // the item click passes to the detail screen.
                                table.put("count",jso.get("usercommentcnt"));
                                table.put("distance",jso.get("distance"));
                                listContent.add(i, table);
                            }
                            // Example: with a total of 10, offset 8 and a page of 2, the count
                            // becomes 10, and hasMore is 10 > 10, which is false, so loading
                            // stops.
                            currentItemsCount += listContent.size();

                            loadMoreListViewContainer.loadMoreFinish(listContent.size() == 0,
                                    Integer.parseInt(totalRepairShops)>currentItemsCount);

                            // Rows are appended, not replaced; callers that start over clear the
                            // list themselves before resetting the offset.
                            homePageAdapter.getDataList().addAll(listContent);
                            homePageAdapter.notifyDataSetChanged();

                        }
                    }else{
                        mPtrFrame.refreshComplete();
                        // Failure marks the load finished as empty, yet still with more to load,
                        // so the user can try again.
                        loadMoreListViewContainer.loadMoreFinish(true, true);
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mPtrFrame.refreshComplete();
                    loadMoreListViewContainer.loadMoreFinish(true, true);
                    showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                }
            } else {
                mPtrFrame.refreshComplete();
                loadMoreListViewContainer.loadMoreFinish(true, true);
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }

        } catch (IOException e) {
            e.printStackTrace();
            mPtrFrame.refreshComplete();
            loadMoreListViewContainer.loadMoreFinish(true, true);
            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // The first press, or a press after waitTime has passed, shows a toast and records the
        // time; a second press within waitTime cancels the toast and finishes.
        if ((currentTime - touchTime) >= waitTime) {
            exitToast = Toast.makeText(HomePageActivity.this, "再按一次退出", Toast.LENGTH_SHORT);
            exitToast.show();
            touchTime = currentTime;
        } else {
            exitToast.cancel();
            finish();
        }
    }

    /**
     * Hides the soft keyboard using the search field's window token.
     */
    private void hide_keyboard()
    {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(queryCondition.getWindowToken(), 0);
    }


    /**
     * Searches districtlistContent for a row whose trimmed "CityName" equals the given name (the
     * name itself is not trimmed) and returns that row's trimmed "CityID". A null name or no match
     * returns "3".
     */
    private String getCityIDByName(String CityName){
            if(CityName!=null){
                for(int i=0; i<districtlistContent.size();i++){
                    if(districtlistContent.get(i).get("CityName").toString().trim().equals(CityName)){
                        return districtlistContent.get(i).get("CityID").toString().trim();
                    }
                }
            }
            return "3";
    }



    /**
     * Pages endlessly over mImageViews: getCount reports Integer.MAX_VALUE, and each position maps
     * to an image by modulo, so with 3 images position 7 shows image 1.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(mImageViews[position % mImageViews.length]);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Adds the view at index 0 of the container and returns that same view as the page
            // key.
            container.addView(mImageViews[position % mImageViews.length], 0);
            return mImageViews[position % mImageViews.length];
        }
    }
}
