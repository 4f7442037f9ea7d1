/*
 * Lists the signed-in user's exchange orders four at a time from the server's GetItemOrders
 * endpoint, each row pairing an order with its item. onCreate sets up pull-to-refresh and
 * load-more around the list. Both of these, and the first load, call getExchangeData. That method
 * requests the page at offset currentItemsCount, copies each item and order into a Hashtable row
 * for MyExchangeAdapter and moves the offset forward. A refresh sets the offset to zero and clears
 * the rows first. Each failure ends the refresh and load-more states and shows a warning without
 * changing the rows or the offset.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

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

public class MyExchangeActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * Its getDataList returns the adapter's own list. Clearing or appending to that list changes
     * what is shown once notifyDataSetChanged runs.
     */
    MyExchangeAdapter myExchangeAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Offset for the next request, equal to the number of rows received since the last refresh. A
     * refresh sets it to 0 and each successful page adds its size.
     */
    private int currentItemsCount = 0;
    /**
     * Order count from TotalItemOrdersCnt in the latest parsed response. More pages are offered
     * while it exceeds currentItemsCount.
     */
    private int totalItemOrders;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myexchange);
        // Permits every operation on this thread, so the blocking HTTP request in getExchangeData,
        // first called here from onCreate, is not stopped by the network-on-main-thread check.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        listView = (ListView) findViewById(R.id.lv_ExgDetails);//listView布局
        myExchangeAdapter  = new MyExchangeAdapter(MyExchangeActivity.this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(myExchangeAdapter);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before fetching, so the request asks for offset 0 and the new page
                // replaces the cleared rows.
                currentItemsCount = 0;
                myExchangeAdapter.getDataList().clear();
                myExchangeAdapter.notifyDataSetChanged();
                getExchangeData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // A blank 20dp header row gives top spacing above the order rows.
        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        listView.addHeaderView(headerMarginView);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the page that follows the rows already loaded.
                getExchangeData();
            }
        });

        registerOnClick();
        // Loads the first page, at offset 0.
        getExchangeData();
    }

    /**
     * get兑换信息
     */
    private void getExchangeData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Page size of 4. After pages of 4 and 4, the next request is sent with offset 8.
        params.add(new BasicNameValuePair("limit", Integer.toString(4)));//分页
        params.add(new BasicNameValuePair("offset", Integer.toString(currentItemsCount)));//分页
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance()
                .getUserID()))); //用户编码
        params.add(new BasicNameValuePair("deviceToken", getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance()
                .getLogin_flag())));//是否登录
        String url = HSConstants.ELVERO_API_SERVER + "/Setting/GetItemOrders?" + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {

            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // A missing data field becomes an empty array, so the page counts as empty.
                    String exchangeData = jsonObject.optString("data", "[]");
                    try {
                        JSONArray jarrExchangeDatas = new JSONArray(exchangeData);
                        // Read before isSuccessful is checked, so a failed but parsable response
                        // still overwrites the total. optInt gives 0 for a missing or non-numeric
                        // field.
                        totalItemOrders = jsonObject.optInt("TotalItemOrdersCnt");
                        // A missing isSuccessful field makes get throw, which leads to the inner
                        // catch and the network error dialog. Only a true value, compared as text,
                        // counts as success.
                        String isSuccessful = jsonObject.get("isSuccessful").toString();//请求是否成功（状态 true）
                        if(isSuccessful.equals("true")) {
                            mPtrFrame.refreshComplete();
                            if (jarrExchangeDatas != null) {
                                List<Hashtable<String, Object>> listContent = new ArrayList<>();
                                JSONObject jso;
                                // Each item needs item and itemorder objects containing every
                                // field read below. One missing field throws and drops the whole
                                // page through the inner catch.
                                for (int i = 0; i < jarrExchangeDatas.length(); i++) {// json字段数全取出来
                                    Hashtable<String, Object> table = new Hashtable<>();
                                    jso = (JSONObject) jarrExchangeDatas.get(i);
                                    JSONObject itemModel = jso.getJSONObject("item");//商品
                                    JSONObject ItemOrderModel = jso.getJSONObject("itemorder");//订单
                                    // The keys match those read by MyExchangeAdapter.getView. The
                                    // date stays in its raw form and is shortened to
                                    // year.month.day by the adapter.
                                    table.put("date",ItemOrderModel.get("createDate"));//订单创建日期
                                    // The label is joined here, so the adapter shows this text as
                                    // it is.
                                    table.put("ordernumber", "订单号 :"+ItemOrderModel.get("itemOrderNo"));//订单编号
                                    table.put("img1", itemModel.get("imgURL"));//商品图片url
                                    table.put("tv_1",itemModel.get("name"));//商品名称
                                    // The adapter parses this with Integer.parseInt, so the server
                                    // must send a whole number. A value of 0 is shown as free
                                    // shipping.
                                    table.put("tv_2", itemModel.get("shipPrice"));//商品运费
                                    table.put("txt_uCurrency",itemModel.get("price"));//商品价格
                                    table.put("txt_purchaseCount", itemModel.get("sold"));//商品销量
                                    table.put("txt_3",ItemOrderModel.get("amount"));//商品数量
                                    table.put("txt_4",ItemOrderModel.get("totalValue"));//订单金额
                                    listContent.add(table);
                                }
                                currentItemsCount += listContent.size();
                                // For example, with a total of 6, pages of 4 and 2 move the offset
                                // to 4 and then 6. More rows are reported after the first page,
                                // and none after the second.
                                loadMoreListViewContainer.loadMoreFinish(listContent.size() == 0, totalItemOrders > currentItemsCount);
                                myExchangeAdapter.getDataList().addAll(listContent);
                                myExchangeAdapter.notifyDataSetChanged();
                            }
                        }else{
                            mPtrFrame.refreshComplete();
                            // Finishes the load with an empty result while still reporting that
                            // more pages exist.
                            loadMoreListViewContainer.loadMoreFinish(true, true);
                            // Shows the server's errMessage. If that field is absent, get throws
                            // and the inner catch shows the network error instead.
                            showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mPtrFrame.refreshComplete();
                        loadMoreListViewContainer.loadMoreFinish(true, true);
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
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
    private ImageView imageView;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private View view;
    private ViewGroup group;

    /**
     * Must run after setContentView, so that both rows exist in activity_myexchange.
     */
    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                // The customer information screen receives "state" as the string "1".
                int state = 1;
                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(MyExchangeActivity.this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
        }
    }
}
