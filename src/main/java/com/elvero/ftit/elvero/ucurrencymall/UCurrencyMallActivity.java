/*
 * Drives the U-currency mall screen: an ad carousel loaded from the server that advances on its
 * own and shows page dots, and a paged, pull-to-refresh list of mall items filtered by city,
 * district, search text and an ordering label. Every filter change resets the shared offset
 * currentItemsCount, clears the adapter's rows and calls getFanfanAllMalls, which requests four
 * items at that offset and appends them; load-more asks for the next four the same way. Ads,
 * cities, districts and items come from blocking Apache HttpClient GETs made on the UI thread,
 * which the StrictMode permitAll policy set in onCreate allows. The balance comes from an
 * asynchronous Retrofit call. Header buttons toggle dropdown ListViews, and picking a row hides
 * its dropdown again.
 */
package com.elvero.ftit.elvero.ucurrencymall;

import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.homepage.AdsActivity;
import com.elvero.ftit.elvero.homepage.CityAdapter;
import com.elvero.ftit.elvero.homepage.DistrictAdapter;
import com.elvero.ftit.elvero.homepage.OrderByAdapter;
import com.elvero.ftit.elvero.homepage.ShopAdapter;
import com.elvero.ftit.elvero.model.UMoneyModel;
import com.elvero.ftit.elvero.service.DisplayUtil;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.UserService;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 遇见U币商城
 */
public class UCurrencyMallActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the ad page most recently inflated inside getAdList's loop; each page is also stored
     * in views.
     */
    private View view;
    private ViewPager viewPager;

    /**
     * One dot per ad page, index-aligned with views, so points[i] marks page i.
     */
    private ImageView[] points;

    /**
     * The R.id.ll_dot container that getAdList appends the dots to.
     */
    private ViewGroup group;

    /**
     * Overwritten by each dot created in getAdList, so it ends up holding the last dot.
     */
    private ImageView imageView;

    /**
     * Ad pages in server order; the PagerAdapter serves these same View objects by position.
     */
    private ArrayList<View> views;
    /**
     * viewpagerRunnable and handler are created together in initRunnable, which runs only when ads
     * were loaded; otherwise both stay null, which is why onDestroy checks handler.
     */
    private Runnable viewpagerRunnable;
    private Handler handler;
    /**
     * Delay in milliseconds between automatic page advances: 3000 ms is three seconds.
     */
    private final static int TIME = 3000;// 自动滚动换页的时间

    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrame;
    private UCurrencyMallAdapter uCurrencyMallAdapter;
    private ListView listView;
    private ListView lv_city;
    private ListView lv_district;
    private ListView lv_state;
    private ListView lv_orderBy;
    /**
     * Mirror of the raw search text, updated on every change; the item request sends itemname
     * instead.
     */
    private String qc;// 查询条件
    /**
     * The server's TotalItemsCount as text, parsed in getFanfanAllMalls to decide whether more
     * pages remain.
     */
    private String totalItemsCount;
    private EditText queryCondition;
    /**
     * Offset of the next page, equal to the number of rows already appended; every filter change
     * or refresh sets it back to 0 together with clearing the adapter.
     */
    private int currentItemsCount = 0;
    private CityAdapter cityAdapter;
    private DistrictAdapter districtAdapter;
    private StateAdapter stateAdapter;
    private OrderByAdapter orderByAdapter;
    private ShopAdapter shopAdapter;
    /**
     * Backing rows for the district, state and ordering dropdowns; the click handlers rebuild
     * them.
     */
    List<Hashtable<String, Object>> districtlistContent = new ArrayList<Hashtable<String, Object>>();
    List<Hashtable<String, Object>> statelistContent = new ArrayList<Hashtable<String, Object>>();
    List<Hashtable<String, Object>> orderBylistContent = new ArrayList<Hashtable<String, Object>>();

    /**
     * Holds the picked state name only long enough to set its label, then goes back to "".
     */
    private String itemName = "";   // 设置状态下Item名称
    /**
     * A single Picasso tag shared by every ad image request, so those loads are grouped under one
     * object.
     */
    private Object tag = new Object();

    /**
     * Default city sent with the first item query and the first district load, before the user
     * picks a city.
     */
    private int cityID = 3;
    private String cityName = "";
    /**
     * District 0, labelled 全部, is sent when no district is chosen and again after a city change.
     */
    private int districtID = 0;
    private String districtName = "全部";
    /**
     * Search text sent as the itemname parameter; "" when the search box is empty.
     */
    private String itemname = "";
    /**
     * The display label of the chosen ordering, sent as is; "" until a choice is made.
     */
    private String orderBy = "";
    private String totalUb="";

    /**
     * The ad array is kept so the ad click handler can look up linkToURL by the current page
     * index.
     */
    private JSONArray jarr;
    private TextView totalUMoney;

    /**
     * Each of these is found by the same ID as its dropdown ListView, so changing its visibility
     * shows or hides that list.
     */
    private View districtLayout;
    private View stateLayout;
    private View orderByLayout;
    private View cityLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: registerOnClick assigns queryCondition, which the text watcher at
        // the end needs. The item adapter is also created before the first getFanfanAllMalls call,
        // because that call appends to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u_currency_mall);
        // permitAll lifts StrictMode's default check against network access on the main thread for
        // API levels above 9, so the blocking HttpClient calls in this class can run in onCreate
        // and in click handlers.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        registerOnClick();
        // Asynchronous; its success callback calls notifyDataSetChanged on uCurrencyMallAdapter,
        // which is assigned further down in this method.
        getUMoney();

        districtLayout = findViewById(R.id.lv_district);
        stateLayout = findViewById(R.id.lv_state);
        orderByLayout = findViewById(R.id.lv_orderBy);
        cityLayout = findViewById(R.id.lv_city);

        // Blocks until the ads have arrived and the carousel and dots are built.
        getAdList();
        listView = (ListView) findViewById(R.id.lv_Ucurrency);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A refresh restarts from offset 0 with an empty list; getFanfanAllMalls calls
        // refreshComplete on every path, which collapses the header.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentItemsCount = 0;
                uCurrencyMallAdapter.getDataList().clear();
                getFanfanAllMalls();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when listView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // add a empty view
        View headerMarginView = new View(getBaseContext());
        // -1 is MATCH_PARENT, giving a full-width spacer 20 dp tall. Because this header shifts
        // positions by one, the item click reads rows through listView.getItemAtPosition, which
        // counts headers, and not through the adapter directly.
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(-1, LocalDisplay.dp2px(20)));
        listView.addHeaderView(headerMarginView);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        uCurrencyMallAdapter = new UCurrencyMallAdapter(UCurrencyMallActivity.this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(uCurrencyMallAdapter);
        // Load-more keeps the current rows and fetches the next four at the current offset.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                getFanfanAllMalls();
            }
        });
        // First page: city 3, district 0, empty itemname and orderBy, offset 0.
        getFanfanAllMalls();
        listView = (ListView) findViewById(R.id.lv_Ucurrency);
        // Copies the tapped row's fields into string extras for UCurrencyDetailsActivity. The
        // image URL is prefixed with ELVERO_URL because rows hold only imgURL as given by the
        // server. getFanfanAllMalls puts all six keys into every row it builds.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hashtable<String, Object> table = (Hashtable) listView.getItemAtPosition(position);
                String itemID = table.get("itemID").toString();
                String url = HSConstants.ELVERO_URL + table.get("imgURL").toString();
                String name = table.get("name").toString();
                String price = table.get("price").toString();
                String sold = table.get("sold").toString();
                String shipPrice = table.get("shipPrice").toString();
                Intent intent = new Intent();
                intent.putExtra("itemID", itemID);
                intent.putExtra("imageURL", url);
                intent.putExtra("name", name);
                intent.putExtra("price", price);
                intent.putExtra("sold", sold);
                intent.putExtra("shipPrice", shipPrice);
                intent.setClass(UCurrencyMallActivity.this, UCurrencyDetailsActivity.class);
                UCurrencyMallActivity.this.startActivity(intent);
            }
        });
        lv_state = (ListView) findViewById(R.id.lv_state);
        // A state pick updates only the label; itemName is cleared right after, and the list
        // reloads from offset 0 with the filters already in place.
        lv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hashtable<String, Object> stateTable = (Hashtable) lv_state.getItemAtPosition(position);
                itemName = stateTable.get("name").toString();
                TextView txt_merchandise = (TextView) findViewById(R.id.txt_merchandise);
                txt_merchandise.setText(itemName);
                itemName = "";

                stateLayout.setVisibility(View.INVISIBLE);
                currentItemsCount = 0;
                uCurrencyMallAdapter.getDataList().clear();
                getFanfanAllMalls();
            }
        });
        lv_orderBy = (ListView) findViewById(R.id.lv_orderBy);
        // The label of the picked row becomes orderBy itself, so picking the second row sends 价格最低
        // to the server.
        lv_orderBy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hashtable<String, Object> orderBytable = (Hashtable) lv_orderBy.getItemAtPosition(position);
                orderBy = orderBytable.get("orderBy").toString();
                TextView txt_collation = (TextView) findViewById(R.id.txt_collation);
                txt_collation.setText(orderBy);
                orderByLayout.setVisibility(View.INVISIBLE);
                currentItemsCount = 0;
                uCurrencyMallAdapter.getDataList().clear();
                getFanfanAllMalls();
            }
        });
        lv_city = (ListView) findViewById(R.id.lv_city);
        // Starts empty; getCityList fills it synchronously on the next line.
        cityAdapter = new CityAdapter(UCurrencyMallActivity.this, new ArrayList<Hashtable<String, Object>>());
        lv_city.setAdapter(cityAdapter);
        getCityList();
        // Parses CityID and resets districtID to 0 and its label to 区域. The district dropdown
        // itself is rebuilt the next time rel3_1 opens it, using the new cityID.
        lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hashtable<String, Object> table = (Hashtable) lv_city.getItemAtPosition(position);
                cityID = Integer.parseInt(table.get("CityID").toString());
                cityName = table.get("CityName").toString();
                TextView txt_city = (TextView) findViewById(R.id.txt_city);
                txt_city.setText(cityName);
                cityName = "";
                districtID = 0;
                ((TextView) findViewById(R.id.txt_districtName)).setText("区域");
                cityLayout.setVisibility(View.INVISIBLE);
                currentItemsCount = 0;
                uCurrencyMallAdapter.getDataList().clear();
                getFanfanAllMalls();
            }
        });
        lv_district = (ListView) findViewById(R.id.lv_district);
        districtAdapter = new DistrictAdapter(UCurrencyMallActivity.this, new ArrayList<Hashtable<String, Object>>());
        lv_district.setAdapter(districtAdapter);
        // Loads the districts of the default city 3, so the dropdown has rows before it is first
        // opened.
        getAreaList(cityID);
        lv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hashtable<String, Object> table = (Hashtable) lv_district.getItemAtPosition(position);
                // getAreaList stores district IDs as strings, so they are parsed back to int here.
                districtID = Integer.parseInt(table.get("districtID").toString());
                districtName = table.get("districtNAME").toString();
                TextView txt_districtName = (TextView) findViewById(R.id.txt_districtName);
                txt_districtName.setText(districtName);
                districtLayout.setVisibility(View.INVISIBLE);
                currentItemsCount = 0;
                uCurrencyMallAdapter.getDataList().clear();
                getFanfanAllMalls();
            }
        });

        // Every edit reloads from offset 0. Non-empty text becomes itemname, and an emptied box
        // resets it to "" for an unfiltered list. Each keystroke therefore makes a blocking
        // request.
        queryCondition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                qc = String.valueOf(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() != 0) {
                    itemname = queryCondition.getText().toString();
                    currentItemsCount = 0;
                    uCurrencyMallAdapter.getDataList().clear();
                    getFanfanAllMalls();
                } else {
                    itemname = "";
                    currentItemsCount = 0;
                    uCurrencyMallAdapter.getDataList().clear();
                    getFanfanAllMalls();
                }
            }
        });
    }

    // 实现两次退出功能
    @Override
    public void onBackPressed() {
        // Two-press exit. A first press, or any press after waitTime has passed since the last
        // one, shows the toast and records touchTime. A press within waitTime cancels that toast
        // and finishes. For example, if waitTime were 2000 ms, presses at 0 and 1500 ms exit, but
        // presses at 0 and 2500 ms only show the toast again.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= waitTime) {
            exitToast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
            exitToast.show();
            touchTime = currentTime;
        } else {
            exitToast.cancel();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callbacks stops the runnable from reposting itself, so it no longer moves
        // viewPager once the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(viewpagerRunnable);
        }
        super.onDestroy();
    }

    /**
     * Retrofit delivers the result through a callback. On success the balance is stored as text
     * after casting to int, which truncates: 125.9 becomes "125". On failure the progress
     * indicator is hidden and a network error is shown.
     */
    private void getUMoney() {
        UserService userService = restAdapter.create(UserService.class);
        userService.GetUMoney(HSGlobal.getInstance().getUserID(), getDeviceToken(), getVersionName(), HSGlobal.getInstance().getLogin_flag(), new retrofit.Callback<UMoneyModel>() {
            @Override
            public void success(UMoneyModel uMoneyModel, Response response) {
                if (uMoneyModel.isSuccessful()) {
                    HSMessages.UBALANCE= Integer.toString( (int)uMoneyModel.getTotalUMoney());
                    uCurrencyMallAdapter.notifyDataSetChanged();
                } else {
                    showSimpleWarnDialog(uMoneyModel.getErrMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideSimpleProgress();
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        });
    }

    /**
     * 获取广告图片
     */
    private void getAdList() {
        // The query carries user id, device token, app version and login flag. Pages are built
        // only when the status is 200, isSuccessful is "true" and ADdatas is present. Any other
        // status, and any IO or JSON error, is only logged, which leaves the carousel empty with
        // no timer started.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url = HSConstants.ELVERO_API_SERVER + "/RepairShops/GetFanfanAD?" + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    jsonObject.optString("ADdatas");
                    try {
                        jarr = jsonObject.optJSONArray("ADdatas");
                        String isSuccessful = jsonObject.get("isSuccessful").toString();
                        if (isSuccessful.equals("true")) {
                            if (jarr != null) {
                                // Each ad inflates home_viewpager and loads its image resized to a
                                // 50 dp square and center-cropped.
                                LayoutInflater lf = getLayoutInflater().from(this);
                                views = new ArrayList<View>();
                                for (int i = 0; i < jarr.length(); i++) {
                                    JSONObject jsono = (JSONObject) jarr.get(i);
                                    view = lf.inflate(R.layout.home_viewpager, null);
                                    ImageView imageView = (ImageView) view.findViewById(R.id.img_ads);
                                    Picasso.with(this).load(HSConstants.ELVERO_URL + jsono.get("imageURL")).resize(DisplayUtil.dip2px(this, 50), DisplayUtil.dip2px(this, 50)).centerCrop().tag(tag).into(imageView);
                                    views.add(view);

                                    // The tapped page is the current page, and views follows
                                    // jarr's order, so getCurrentItem indexes the matching ad in
                                    // jarr.
                                    imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int nowIndex = viewPager.getCurrentItem();
                                            try {
                                                JSONObject json = (JSONObject) jarr.get(nowIndex);
                                                String url = json.get("linkToURL").toString();
                                                Intent intent = new Intent();
                                                intent.putExtra("AD_URL", url);
                                                intent.setClass(UCurrencyMallActivity.this, AdsActivity.class);
                                                startActivity(intent);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });

                                }
                                // A plain adapter that does not loop and is backed by views.
                                // instantiateItem adds the cached page and returns that same View
                                // as its key, which lets isViewFromObject compare by identity.
                                // destroyItem detaches the page but keeps it in views so it can be
                                // added again.
                                PagerAdapter pagerAdapter = new PagerAdapter() {
                                    @Override
                                    public boolean isViewFromObject(View view, Object o) {
                                        return view == o;
                                    }

                                    @Override
                                    public int getCount() {
                                        return views.size();
                                    }

                                    @Override
                                    public void destroyItem(ViewGroup container, int position,
                                                            Object object) {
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

                                // The first dot gets the selected image and the rest get the
                                // unselected image with 10 px side padding. With three ads, dot 0
                                // shows ic_round_02 and dots 1 and 2 show ic_round_01.
                                points = new ImageView[views.size()];

                                group = (ViewGroup) findViewById(R.id.ll_dot);

                                for (int i = 0; i < views.size(); i++) {

                                    imageView = new ImageView(this);

                                    points[i] = imageView;

                                    if (i == 0) {

                                        points[i].setImageResource(R.mipmap.ic_round_02);

                                    } else {
                                        points[i].setPadding(10, 0, 10, 0);
                                        points[i].setImageResource(R.mipmap.ic_round_01);

                                    }

                                    group.addView(points[i]);

                                }

                                viewPager = (ViewPager) findViewById(R.id.hom_ViewPager);
                                viewPager.setAdapter(pagerAdapter);

                                // Called only after setAdapter, because the runnable reads the
                                // adapter's count.
                                initRunnable();

                                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                    @Override
                                    public void onPageScrolled(int i, float v, int i2) {

                                    }

                                    @Override
                                    public void onPageSelected(int i) {

                                        for (int j = 0; j < points.length; j++) {

                                            // 把现在滑到的点设置为选中状态

                                            points[i].setImageResource(R.mipmap.ic_round_02);

                                            // 其他点设置为未选中状态

                                            if (i != j) {
                                                points[j].setPadding(10, 0, 10, 0);

                                                points[j].setImageResource(R.mipmap.ic_round_01);

                                            }

                                        }

                                    }

                                    @Override
                                    public void onPageScrollStateChanged(int i) {

                                    }
                                });

                            }

                        } else {
                            // The server's own errMessage is shown when isSuccessful is not
                            // "true".
                            showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
     * Advances one page every TIME and wraps past the end. With three pages the order is 0, 1, 2,
     * 0.
     */
    protected void initRunnable() {
        handler = new Handler();

        // 利用runnable和handler.postDelayed来不断循环执行这个runnable的run方法

        viewpagerRunnable = new Runnable() {

            @Override
            public void run() {
                int nowIndex = viewPager.getCurrentItem();
                int size = viewPager.getAdapter().getCount();
                if (nowIndex + 1 >= size) {
                    // 返回第1个
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(nowIndex + 1);
                }

                // Reposting itself keeps the loop alive until onDestroy removes the callbacks.
                handler.postDelayed(viewpagerRunnable, TIME);
            }

        };
        // 表明handler过TIME时间就执行这个runnable的方法
        handler.postDelayed(viewpagerRunnable, TIME);
    }

    /**
     * 获得所有的遇见U币商品
     */
    private void getFanfanAllMalls() {
        // Requests one page of four items at offset currentItemsCount, filtered by city, district,
        // search text and ordering, and appends the results to the adapter.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cityID", Integer.toString(cityID)));
        params.add(new BasicNameValuePair("districtID", Integer.toString(districtID)));
        params.add(new BasicNameValuePair("itemname", itemname));
        params.add(new BasicNameValuePair("orderBy", orderBy));
        params.add(new BasicNameValuePair("limit", Integer.toString(4)));
        params.add(new BasicNameValuePair("offset", Integer.toString(currentItemsCount)));
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url = HSConstants.ELVERO_API_SERVER + "/Mall/GetItems?" + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        // Becomes true only when one of the two response branches has finished the UI update;
        // every other outcome reaches the fallback block at the end.
        boolean answered = false;
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                try {
                    JSONObject json = new JSONObject(strResult);
                    // A response without data is treated as an empty page, "[]".
                    String data = json.optString("data", "[]");
                    JSONArray jarrDatas = new JSONArray(data);
                    String isSuccessful = json.get("isSuccessful").toString();
                    // optString returns "" when the field is absent, and the later parseInt then
                    // throws. The generic catch logs that, and the fallback block handles it.
                    totalItemsCount = json.optString("TotalItemsCount");
                    if (isSuccessful.equals("true")) {
                        // Collapses the pull header whether this call came from a refresh, a
                        // load-more or a filter change.
                        mPtrFrame.refreshComplete();
                        if (jarrDatas != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0; i < jarrDatas.length(); i++) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                JSONObject jso = (JSONObject) jarrDatas.get(i);
                                table.put("itemID", jso.get("itemID"));
                                table.put("name", jso.get("name"));
                                table.put("price", jso.get("price"));
                                table.put("sold", jso.get("sold"));
                                table.put("shipPrice", jso.get("shipPrice"));
                                table.put("imgURL", jso.get("imgURL"));
                                listContent.add(i, table);
                            }
                            // Worked example with TotalItemsCount "10": pages of 4, 4 and 2 move
                            // the offset 0→4→8→10. loadMoreFinish gets (false, true) twice, then
                            // (false, false) once 10 > 10 fails. A page with zero rows reports an
                            // empty result.
                            currentItemsCount = currentItemsCount + listContent.size();
                            loadMoreListViewContainer.loadMoreFinish(listContent.size() == 0, (Integer.parseInt(totalItemsCount)) > currentItemsCount);
                            answered = true;
                            uCurrencyMallAdapter.getDataList().addAll(listContent);
                            uCurrencyMallAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The server reported a failure. The footer is marked finished, the rows
                        // already there stay, and its errMessage is shown.
                        mPtrFrame.refreshComplete();
                        loadMoreListViewContainer.loadMoreFinish(true, true);
                        uCurrencyMallAdapter.notifyDataSetChanged();
                        showSimpleWarnDialog(json.get("errMessage").toString());
                        answered = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!answered) {// 网络、状态码或数据出错: 收起刷新头, 结束加载更多, 列表随数据
            mPtrFrame.refreshComplete();
            loadMoreListViewContainer.loadMoreFinish(true, true);
            uCurrencyMallAdapter.notifyDataSetChanged();
            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
        }

    }

    /**
     * Must run before the text watcher is attached in onCreate, because it assigns queryCondition.
     */
    private void registerOnClick() {
        findViewById(R.id.rel_cusInfo).setOnClickListener(this);
        findViewById(R.id.rel3_1).setOnClickListener(this);
        findViewById(R.id.rel3_2).setOnClickListener(this);
        findViewById(R.id.rel3_3).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        queryCondition = (EditText) findViewById(R.id.edt_SearchContent);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rel1_2:   // 切换城市
                if (cityLayout.getVisibility() == View.INVISIBLE) {
                    cityLayout.setVisibility(View.VISIBLE);
                } else {
                    cityLayout.setVisibility(View.INVISIBLE);
                }
                stateLayout.setVisibility(View.INVISIBLE);
                orderByLayout.setVisibility(View.INVISIBLE);
                districtLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rel3_1:  // 切换区域
                // Clears the backing rows before reloading them for the current cityID, because
                // getAreaList appends to that list.
                districtlistContent.clear();
                getAreaList(cityID);
                if (districtLayout.getVisibility() == View.INVISIBLE) {
                    districtLayout.setVisibility(View.VISIBLE);
                } else {
                    districtLayout.setVisibility(View.INVISIBLE);
                }
                stateLayout.setVisibility(View.INVISIBLE);
                orderByLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rel3_2:   // 设置装态
                // Builds a state list with a single entry, 兑换状态, and a fresh StateAdapter every
                // time it opens.
                statelistContent.clear();
                Hashtable<String, Object> stateTable = new Hashtable<String, Object>();
                stateTable.clear();
                stateTable.put("name", "兑换状态");
                statelistContent.add(stateTable);
                lv_state = (ListView) findViewById(R.id.lv_state);
                stateAdapter = new StateAdapter(UCurrencyMallActivity.this, new ArrayList<Hashtable<String, Object>>());
                lv_state.setAdapter(stateAdapter);
                stateAdapter.getDataList().clear();
                stateAdapter.getDataList().addAll(statelistContent);
                stateAdapter.notifyDataSetChanged();

                if (stateLayout.getVisibility() == View.INVISIBLE) {
                    stateLayout.setVisibility(View.VISIBLE);
                } else {
                    stateLayout.setVisibility(View.INVISIBLE);
                }
                districtLayout.setVisibility(View.INVISIBLE);
                orderByLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rel3_3:   //设置排序
                // Builds five ordering labels under the key orderBy. The label picked is sent
                // verbatim as the request's orderBy value.
                orderBylistContent.clear();
                for (int i = 0; i < 5; i++) {
                    Hashtable<String, Object> orderByTable = new Hashtable<String, Object>();
                    if (i == 0) {
                        orderByTable.put("orderBy", "默认");
                    } else if (i == 1) {
                        orderByTable.put("orderBy", "价格最低");
                    } else if (i == 2) {
                        orderByTable.put("orderBy", "价格最高");
                    } else if (i == 3) {
                        orderByTable.put("orderBy", "购买最少");
                    } else if (i == 4) {
                        orderByTable.put("orderBy", "购买最多");
                    }
                    orderBylistContent.add(orderByTable);
                }
                lv_orderBy = (ListView) findViewById(R.id.lv_orderBy);
                orderByAdapter = new OrderByAdapter(UCurrencyMallActivity.this, new ArrayList<Hashtable<String, Object>>());
                lv_orderBy.setAdapter(orderByAdapter);
                orderByAdapter.getDataList().clear();
                orderByAdapter.getDataList().addAll(orderBylistContent);
                orderByAdapter.notifyDataSetChanged();

                if (orderByLayout.getVisibility() == View.INVISIBLE) {
                    orderByLayout.setVisibility(View.VISIBLE);
                } else {
                    orderByLayout.setVisibility(View.INVISIBLE);
                }
                districtLayout.setVisibility(View.INVISIBLE);
                stateLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.rel_cusInfo:
                // Opens CustomerInfomationActivity with the string extra state set to "1".
                int state = 1;
                intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(UCurrencyMallActivity.this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this screen handles no results itself.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取城市列表
     */
    private void getCityList() {
        // Uses HSGlobal's token as deviceToken. Rows are appended by index to citylistContent
        // without clearing; in this code the method runs only from onCreate, when that list is
        // still empty. The whole list is then copied into the city adapter.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", HSGlobal.getInstance().getToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url = HSConstants.ELVERO_API_SERVER + "/Mall/GetCity?" + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // A missing cities field becomes an empty array.
                    String data = jsonObject.optString("cities", "[]");
                    JSONArray dataModel = new JSONArray(data);
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if (isSuccessful.equals("true")) {
                        if (dataModel != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0; i < dataModel.length(); i++) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                JSONObject jsdata = (JSONObject) dataModel.get(i);
                                Hashtable<String, Object> citiesTable = new Hashtable<String, Object>();
                                citiesTable.put("CityID", jsdata.get("CityID"));
                                citiesTable.put("CityName", jsdata.get("CityName"));
                                citylistContent.add(i, citiesTable);
                            }
                            cityAdapter.getDataList().clear();
                            cityAdapter.getDataList().addAll(citylistContent);
                            cityAdapter.notifyDataSetChanged();
                        }
                    } else {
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
     * Accumulates the city rows that getCityList copies into cityAdapter.
     */
    List<Hashtable<String, Object>> citylistContent = new ArrayList<Hashtable<String, Object>>();

    /**
     * 获取区域列表
     */
    private void getAreaList(int CityID) {
        // Sends the city as lowercase cityid. Each row stores Id and DisName as strings through
        // getString, which throws JSONException when a field is missing. That exception is caught
        // and logged, and the adapter is left unchanged. Rows are appended to districtlistContent,
        // so callers empty it first, as rel3_1 does; in onCreate it starts empty.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cityid", Integer.toString(CityID)));
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", HSGlobal.getInstance().getToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url = HSConstants.ELVERO_API_SERVER + "/Mall/GetDistrictByCityID?" + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    String data = jsonObject.optString("districts", "[]");
                    JSONArray dataModel = new JSONArray(data);
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if (isSuccessful.equals("true")) {
                        if (dataModel != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0; i < dataModel.length(); i++) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();
                                JSONObject jsdata = (JSONObject) dataModel.get(i);
                                Hashtable<String, Object> districtTable = new Hashtable<String, Object>();
                                districtTable.put("districtID", jsdata.getString("Id"));
                                districtTable.put("districtNAME", jsdata.getString("DisName"));
                                districtlistContent.add(i, districtTable);
                            }
                            // Replaces the adapter's rows with the whole district list and redraws
                            // the dropdown.
                            districtAdapter.getDataList().clear();
                            districtAdapter.getDataList().addAll(districtlistContent);
                            districtAdapter.notifyDataSetChanged();
                        }
                    } else {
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
}
