/*
 * Shows the orders of the user held in HSGlobal in a list with pull-to-refresh and load-more,
 * split into four tabs that each fetch a different orderstate code (0, 1, 2 or 4). A tab click
 * resets currentItemsCount, points the refresh and load-more handlers at that tab's loader, swaps
 * in an empty adapter and fetches the first page. Later pulls and scrolls call the same loader
 * again. Each loader recolours the tab strip and then calls GetOrder, which synchronously requests
 * two rows at offset currentItemsCount, appends the parsed rows to the adapter and advances the
 * offset. GetOrder reads mPtrFrame, loadMoreListViewContainer, myOrderAdapter and
 * currentItemsCount, so all four must be set before any loader runs.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;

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

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh frame around the list. GetOrder calls refreshComplete on it after every
     * request, on success and on failure alike, so the pull header is always released.
     */
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Static handler created by initRunnable and used to repost the page-advancing runnable.
     */
    private static Handler handler;

    /**
     * Runnable that moves viewPager forward one page and schedules itself again after TIME
     * milliseconds.
     */
    private Runnable viewpagerRunnable;

    private ViewPager viewPager;

    /**
     * Delay in milliseconds between automatic page advances in initRunnable.
     */
    private static final int TIME = 3000;

    private ListView listView;

    /**
     * Wraps the list and triggers onLoadMore when the user scrolls to the end. GetOrder reports
     * through loadMoreFinish whether a further page may exist.
     */
    private LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * Adapter whose data list GetOrder appends to. Each Call* method replaces it with an empty
     * one, so rows from the previous tab are dropped.
     */
    private MyOrderAdapter myOrderAdapter;

    /**
     * Number of rows loaded so far for the current tab, sent as the offset parameter. Every
     * refresh and tab switch sets it back to 0 before fetching, so the first request starts at
     * offset 0.
     */
    private int currentItemsCount = 0;

    /**
     * Index of the selected tab: 0 for rel2_all, 1 for rel2_2, 2 for rel2_3 and 3 for rel2_5.
     * onResume reads it.
     */
    private int tabNO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        listView = (ListView) findViewById(R.id.lv_info);

        // Marks the "all" tab as selected before anything is loaded, matching the first fetch at
        // the end of onCreate.
        initialState();
        registerOnClick();

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull clears the adapter's rows and resets the offset before refetching, so the
        // refreshed first page replaces the list instead of being appended to it.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentItemsCount = 0;
                myOrderAdapter.getDataList().clear();
                all();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the list itself rather than the content view, so a pull starts only when
                // the list cannot scroll up any further.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // Full-width (-1) spacer 20 dp tall, added as a list header to leave a gap above the first
        // order row.
        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(-1,
                LocalDisplay.dp2px(20.0f)));
        listView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // Adapter and load-more container must exist before the all() call below, because GetOrder
        // appends to the adapter and calls loadMoreFinish on the container.
        myOrderAdapter = new MyOrderAdapter(this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(myOrderAdapter);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                all();
            }
        });

        // Loads the first page of the "all" tab with orderstate "0" at offset 0.
        all();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            // Opens CustomerInfomationActivity and passes the extra "state" as the string "1".
            case R.id.rel1_2:
                int state = 1;
                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(MyOrderActivity.this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
            // Each tab case records its index and resets the offset before calling its Call*
            // method, so that method's first GetOrder request asks for offset 0.
            case R.id.rel2_all:
                tabNO = 0;
                currentItemsCount = 0;
                Callall();
                break;
            case R.id.rel2_2:
                tabNO = 1;
                currentItemsCount = 0;
                Callyuyue();
                break;
            case R.id.rel2_3:
                tabNO = 2;
                currentItemsCount = 0;
                Callsign();
                break;
            case R.id.rel2_5:
                tabNO = 3;
                currentItemsCount = 0;
                CallwanCheng();
                break;
            default:
                break;
        }
    }

    /**
     * Rebinds the list to the "all" loader. The pull handler and the load-more handler both call
     * all(), a fresh empty adapter replaces the old rows, and the first page is fetched.
     * Callyuyue, Callsign and CallwanCheng follow the same steps with their own loaders.
     */
    private void Callall() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentItemsCount = 0;
                myOrderAdapter.getDataList().clear();
                all();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(-1,
                LocalDisplay.dp2px(20.0f)));
        // The spacer is added only when the list has no header yet; onCreate has already added
        // one, so repeated tab clicks never add a second.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerMarginView);
        }

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        // The container's default view is set up only while the list has no footer view.
        if (listView.getFooterViewsCount() == 0) {
            loadMoreListViewContainer.useDefaultHeader();
        }
        // The new adapter starts empty, so GetOrder's appended rows make up the whole visible list
        // for this tab.
        myOrderAdapter = new MyOrderAdapter(this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(myOrderAdapter);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                all();
            }
        });

        all();
    }

    /**
     * Same rebinding as Callall, but refresh, load-more and the first fetch all go through
     * yuyue(), which requests orderstate "1".
     */
    private void Callyuyue() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentItemsCount = 0;
                myOrderAdapter.getDataList().clear();
                yuyue();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(-1,
                LocalDisplay.dp2px(20.0f)));
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerMarginView);
        }

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        if (listView.getFooterViewsCount() == 0) {
            loadMoreListViewContainer.useDefaultHeader();
        }
        myOrderAdapter = new MyOrderAdapter(this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(myOrderAdapter);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                yuyue();
            }
        });

        yuyue();
    }

    /**
     * Same rebinding as Callall, but through sign(), which requests orderstate "2".
     */
    private void Callsign() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentItemsCount = 0;
                myOrderAdapter.getDataList().clear();
                sign();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(-1,
                LocalDisplay.dp2px(20.0f)));
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerMarginView);
        }

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        if (listView.getFooterViewsCount() == 0) {
            loadMoreListViewContainer.useDefaultHeader();
        }
        myOrderAdapter = new MyOrderAdapter(this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(myOrderAdapter);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                sign();
            }
        });

        sign();
    }

    /**
     * Same rebinding as Callall, but through wanCheng(), which requests orderstate "4".
     */
    private void CallwanCheng() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentItemsCount = 0;
                myOrderAdapter.getDataList().clear();
                wanCheng();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(-1,
                LocalDisplay.dp2px(20.0f)));
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerMarginView);
        }

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        if (listView.getFooterViewsCount() == 0) {
            loadMoreListViewContainer.useDefaultHeader();
        }
        myOrderAdapter = new MyOrderAdapter(this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(myOrderAdapter);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                wanCheng();
            }
        });

        wanCheng();
    }

    /**
     * 初始化所有文字颜色
     */
    private void initialState() {
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        ImageView img_all = (ImageView) findViewById(R.id.img_all);
        tv_all.setTextColor(getResources().getColor(R.color.font1));
        img_all.setVisibility(View.VISIBLE);
        TextView tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        ImageView img_yuyue = (ImageView) findViewById(R.id.img_yuyue);
        tv_yuyue.setTextColor(getResources().getColor(R.color.font2));
        img_yuyue.setVisibility(View.GONE);
        TextView tv_sign = (TextView) findViewById(R.id.tv_sign);
        ImageView img_sign = (ImageView) findViewById(R.id.img_sign);
        tv_sign.setTextColor(getResources().getColor(R.color.font2));
        img_sign.setVisibility(View.GONE);
        TextView tv_fin = (TextView) findViewById(R.id.tv_finish);
        ImageView img_fin = (ImageView) findViewById(R.id.img_finish);
        tv_fin.setTextColor(getResources().getColor(R.color.font2));
        img_fin.setVisibility(View.GONE);
    }

    /**
     * 注册监听
     */
    private void registerOnClick() {
        // Each of these views routes its taps to onClick, which switches on the view id.
        findViewById(R.id.rel2_all).setOnClickListener(this);
        findViewById(R.id.rel1_1).setOnClickListener(this);// 返回
        findViewById(R.id.rel2_2).setOnClickListener(this); // 预约
        findViewById(R.id.rel2_3).setOnClickListener(this); // 施工
        findViewById(R.id.rel2_5).setOnClickListener(this); // 完成
        findViewById(R.id.rel1_2).setOnClickListener(this); // 客服
    }

    /**
     * 全部
     */
    private void all() {
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        ImageView img_all = (ImageView) findViewById(R.id.img_all);
        tv_all.setTextColor(getResources().getColor(R.color.font1));
        img_all.setVisibility(View.VISIBLE);
        TextView tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        ImageView img_yuyue = (ImageView) findViewById(R.id.img_yuyue);
        tv_yuyue.setTextColor(getResources().getColor(R.color.font2));
        img_yuyue.setVisibility(View.GONE);
        TextView tv_sign = (TextView) findViewById(R.id.tv_sign);
        ImageView img_sign = (ImageView) findViewById(R.id.img_sign);
        tv_sign.setTextColor(getResources().getColor(R.color.font2));
        img_sign.setVisibility(View.GONE);
        TextView tv_fin = (TextView) findViewById(R.id.tv_finish);
        ImageView img_fin = (ImageView) findViewById(R.id.img_finish);
        tv_fin.setTextColor(getResources().getColor(R.color.font2));
        img_fin.setVisibility(View.GONE);
        GetOrder("0");
    }

    @SuppressWarnings("deprecation")
    protected void initRunnable() {
        handler = new Handler();
        viewpagerRunnable = new Runnable() {
            public void run() {
                int nowIndex = viewPager.getCurrentItem();
                int count = viewPager.getAdapter().getCount();
                if ((nowIndex + 1) >= count) {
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
     * 获取订单列表
     */
    private void GetOrder(String orderstate) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Page size is 2. The load-more check below compares the returned count with this same
        // value, so the two must stay in step.
        params.add(new BasicNameValuePair("limit", "2"));
        params.add(new BasicNameValuePair("offset", Integer.toString(currentItemsCount)));
        params.add(new BasicNameValuePair("orderstate", orderstate));
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance()
                .getUserID())));
        params.add(new BasicNameValuePair("deviceToken", HSGlobal.getInstance().getToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance()
                .getLogin_flag())));

        // Parameters are URL-encoded as UTF-8 and appended to the GetOrders path as the query
        // string.
        String url = HSConstants.ELVERO_API_SERVER + "/Setting/GetOrders?"
                + URLEncodedUtils.format(params, "UTF-8");

        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            // Only status 200 is parsed. Any other status ends the refresh, reports the load as
            // finished and shows NETWORK_ERROR, leaving currentItemsCount unchanged.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(strResult);

                    // A missing "data" key falls back to "[]", which parses to an empty array and
                    // so yields an empty page.
                    String data = jsonObject.optString("data", "[]");
                    JSONArray dataModel = new JSONArray(data);

                    // The value is compared as text, so both a JSON boolean true and the string
                    // "true" count as success. A missing key throws JSONException and lands in the
                    // NETWORK_ERROR branch.
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if (isSuccessful.equals("true")) {
                        // Ends the pull-to-refresh animation before the rows are parsed.
                        mPtrFrame.refreshComplete();

                        if (dataModel != null) {
                            List<Hashtable<String, Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for (int i = 0; i < dataModel.length(); i++) {
                                Hashtable<String, Object> table = new Hashtable<String, Object>();

                                JSONObject jsdata = (JSONObject) dataModel.get(i);
                                // Every item must have an "order" object. If one lacks it,
                                // getJSONObject throws and the whole page is dropped through the
                                // JSONException handler.
                                JSONObject jso = jsdata.getJSONObject("order");
                                String pics = jsdata.optString("invoicePic");
                                JSONObject repairshop = jsdata.optJSONObject("repairshop");

                                // If invoicePic is a JSON array, its text form is parsed into a
                                // new array. Otherwise, including null or a non-array value, an
                                // empty array is stored.
                                JSONArray picsModel = new JSONArray(jsdata.optJSONArray("invoicePic") == null ? "[]" : pics);

                                table.put("orderID", jso.get("orderID"));
                                table.put("userID", jso.get("userID"));
                                table.put("repairShopID", jso.get("repairShopID"));
                                table.put("orderNo", jso.get("orderNo"));
                                table.put("orderState", jso.get("orderState"));
                                table.put("orderDate", jso.get("orderDate"));
                                table.put("preorderDate", jso.get("preorderDate"));

                                // Nullable text fields are stored as "" when absent or JSON null,
                                // so the adapter always gets a value for these keys.
                                if (jso.isNull("carBrand")) {
                                    table.put("carBrand", "");
                                } else {
                                    table.put("carBrand", jso.get("carBrand"));
                                }
                                if (jso.isNull("carModel")) {
                                    table.put("carModel", "");
                                } else {
                                    table.put("carModel", jso.get("carModel"));
                                }

                                table.put("orderValue", jso.get("orderValue"));
                                table.put("refund", jso.get("refund"));

                                if (jso.isNull("refundTitle")) {
                                    table.put("refundTitle", "");
                                } else {
                                    table.put("refundTitle", jso.get("refundTitle"));
                                }
                                if (jso.isNull("carDescription")) {
                                    table.put("carDescription", "");
                                } else {
                                    table.put("carDescription", jso.get("carDescription"));
                                }
                                if (jso.isNull("contactName")) {
                                    table.put("contactName", "");
                                } else {
                                    table.put("contactName", jso.get("contactName"));
                                }
                                if (jso.isNull("contactPhone")) {
                                    table.put("contactPhone", "");
                                } else {
                                    table.put("contactPhone", jso.get("contactPhone"));
                                }
                                if (jso.isNull("comment")) {
                                    table.put("comment", "");
                                } else {
                                    table.put("comment", jso.get("comment"));
                                }

                                table.put("invoicePic", picsModel);

                                // With a repairshop object present, all three of its fields are
                                // read with getString, which throws if any is missing. Without
                                // one, all three keys are stored as "".
                                if (repairshop != null) {
                                    table.put("repairShopName",
                                            repairshop.getString("repairShopName"));
                                    table.put("discount", repairshop.getString("discount"));
                                    table.put("imageURL", repairshop.getString("imageURL"));
                                } else {
                                    table.put("repairShopName", "");
                                    table.put("discount", "");
                                    table.put("imageURL", "");
                                }

                                listContent.add(table);
                            }
                            // Advances the offset by the rows received. Example: the first page
                            // returns 2 rows, so the offset goes from 0 to 2; the next page
                            // returns 1, so it goes to 3.
                            currentItemsCount = currentItemsCount + listContent.size();
                            // First flag: the page was empty. Second flag: the page was full at 2
                            // rows, so another page may follow. With 1 row the second flag is
                            // false, and with 0 rows the first flag is true.
                            loadMoreListViewContainer.loadMoreFinish(listContent.size() == 0,
                                    listContent.size() == 2);

                            myOrderAdapter.getDataList().addAll(listContent);
                            myOrderAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Server-side failure ends the refresh, calls loadMoreFinish(true, true)
                        // and shows the server's errMessage text. The offset and existing rows
                        // stay as they were.
                        mPtrFrame.refreshComplete();
                        loadMoreListViewContainer.loadMoreFinish(true, true);
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }
                } catch (JSONException e) {
                    // Malformed JSON or missing required keys end the same way as a failed
                    // request, with the NETWORK_ERROR message.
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
            // I/O failure during execute or while reading the body takes the same exit: refresh
            // ended, load finished, NETWORK_ERROR shown.
            e.printStackTrace();
            mPtrFrame.refreshComplete();
            loadMoreListViewContainer.loadMoreFinish(true, true);
            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
        }
    }

    /**
     * 预约中
     */
    private void yuyue() {
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        ImageView img_all = (ImageView) findViewById(R.id.img_all);
        tv_all.setTextColor(getResources().getColor(R.color.font2));
        img_all.setVisibility(View.GONE);
        TextView tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        ImageView img_yuyue = (ImageView) findViewById(R.id.img_yuyue);
        tv_yuyue.setTextColor(getResources().getColor(R.color.font1));
        img_yuyue.setVisibility(View.VISIBLE);
        TextView tv_sign = (TextView) findViewById(R.id.tv_sign);
        ImageView img_sign = (ImageView) findViewById(R.id.img_sign);
        tv_sign.setTextColor(getResources().getColor(R.color.font2));
        img_sign.setVisibility(View.GONE);
        TextView tv_fin = (TextView) findViewById(R.id.tv_finish);
        ImageView img_fin = (ImageView) findViewById(R.id.img_finish);
        tv_fin.setTextColor(getResources().getColor(R.color.font2));
        img_fin.setVisibility(View.GONE);
        GetOrder("1");
    }

    /**
     * 施工中
     */
    private void sign() {
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        ImageView img_all = (ImageView) findViewById(R.id.img_all);
        tv_all.setTextColor(getResources().getColor(R.color.font2));
        img_all.setVisibility(View.GONE);
        TextView tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        ImageView img_yuyue = (ImageView) findViewById(R.id.img_yuyue);
        tv_yuyue.setTextColor(getResources().getColor(R.color.font2));
        img_yuyue.setVisibility(View.GONE);
        TextView tv_sign = (TextView) findViewById(R.id.tv_sign);
        ImageView img_sign = (ImageView) findViewById(R.id.img_sign);
        tv_sign.setTextColor(getResources().getColor(R.color.font1));
        img_sign.setVisibility(View.VISIBLE);
        TextView tv_fin = (TextView) findViewById(R.id.tv_finish);
        ImageView img_fin = (ImageView) findViewById(R.id.img_finish);
        tv_fin.setTextColor(getResources().getColor(R.color.font2));
        img_fin.setVisibility(View.GONE);
        GetOrder("2");
    }

    /**
     * 评价中
     */
    @SuppressWarnings("unused")
    private void evaluation() {
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        ImageView img_all = (ImageView) findViewById(R.id.img_all);
        tv_all.setTextColor(getResources().getColor(R.color.font2));
        img_all.setVisibility(View.GONE);
        TextView tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        ImageView img_yuyue = (ImageView) findViewById(R.id.img_yuyue);
        tv_yuyue.setTextColor(getResources().getColor(R.color.font2));
        img_yuyue.setVisibility(View.GONE);
        TextView tv_sign = (TextView) findViewById(R.id.tv_sign);
        ImageView img_sign = (ImageView) findViewById(R.id.img_sign);
        tv_sign.setTextColor(getResources().getColor(R.color.font2));
        img_sign.setVisibility(View.GONE);
        TextView tv_fin = (TextView) findViewById(R.id.tv_finish);
        ImageView img_fin = (ImageView) findViewById(R.id.img_finish);
        tv_fin.setTextColor(getResources().getColor(R.color.font2));
        img_fin.setVisibility(View.GONE);
    }

    /**
     * 完成
     */
    private void wanCheng() {
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        ImageView img_all = (ImageView) findViewById(R.id.img_all);
        tv_all.setTextColor(getResources().getColor(R.color.font2));
        img_all.setVisibility(View.GONE);
        TextView tv_yuyue = (TextView) findViewById(R.id.tv_yuyue);
        ImageView img_yuyue = (ImageView) findViewById(R.id.img_yuyue);
        tv_yuyue.setTextColor(getResources().getColor(R.color.font2));
        img_yuyue.setVisibility(View.GONE);
        TextView tv_sign = (TextView) findViewById(R.id.tv_sign);
        ImageView img_sign = (ImageView) findViewById(R.id.img_sign);
        tv_sign.setTextColor(getResources().getColor(R.color.font2));
        img_sign.setVisibility(View.GONE);
        TextView tv_fin = (TextView) findViewById(R.id.tv_finish);
        ImageView img_fin = (ImageView) findViewById(R.id.img_finish);
        tv_fin.setTextColor(getResources().getColor(R.color.font1));
        img_fin.setVisibility(View.VISIBLE);
        GetOrder("4");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only tab 1 is reloaded from offset 0 when the activity resumes. The other tabs keep
        // their loaded rows. On first start tabNO is 0, so nothing is fetched here beyond the load
        // in onCreate.
        switch (tabNO) {
            case 1:
                currentItemsCount = 0;
                Callyuyue();
                break;
            default:
                break;
        }
    }
}
