/*
 * Lists the signed-in user's comments four at a time from the server's GetUserComments endpoint.
 * onCreate sets up a pull-to-refresh frame and a load-more container around the list. Both of
 * these, and the first load, call getEvaluationData. That method requests the page at offset
 * currentItemsCount, turns each JSON item into a Hashtable row, appends the rows to the adapter
 * and moves the offset forward. A refresh resets the offset and clears the rows first. Every
 * failure path ends the refresh and load-more states and shows a warning dialog, leaving the rows
 * and the offset unchanged.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class MyEvaluationActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * This activity changes the rows through getDataList and then calls notifyDataSetChanged so
     * the list redraws.
     */
    MyEvaluationAdapter myEvaAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer loadMoreListViewContainer;
    /**
     * Offset sent with the next request, equal to the number of rows received since the last
     * refresh. A refresh sets it to 0 and each successful page adds its size.
     */
    private int currentItemsCount = 0;
    /**
     * Total reported by the latest parsed response, or 0 when the field is absent. It is compared
     * with currentItemsCount to decide whether more pages exist, and it is shown in the count
     * label.
     */
    private int totalUserComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myevaluation);
        // Permits every operation on this thread. Without this, the blocking HTTP request in
        // getEvaluationData, first called here from onCreate, would be stopped by the
        // network-on-main-thread check.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        listView = (ListView) findViewById(R.id.lv_evaDetails);//listView布局
        myEvaAdapter  = new MyEvaluationAdapter(MyEvaluationActivity.this, new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(myEvaAdapter);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset before fetching, so the request asks for offset 0 and the new page
                // replaces the old rows instead of following them.
                currentItemsCount = 0;
                myEvaAdapter.getDataList().clear();
                myEvaAdapter.notifyDataSetChanged();
                getEvaluationData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the list cannot scroll further up, that is, when
                // it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // A blank 20dp header row adds top spacing above the adapter's rows.
        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        listView.addHeaderView(headerMarginView);
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Fetches the page that follows the rows already shown, using the current offset.
                getEvaluationData();
            }
        });

        registerOnClick();
        // Loads the first page, at offset 0.
        getEvaluationData();
    }


    /**
     * get評論信息
     */
    private void getEvaluationData() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Page size of 4. With offset, this means that after two full pages the third request is
        // sent with offset 8.
        params.add(new BasicNameValuePair("limit", Integer.toString(4)));//分页
        params.add(new BasicNameValuePair("offset", Integer.toString(currentItemsCount)));//分页
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance()
                .getUserID()))); //用户编码
        params.add(new BasicNameValuePair("deviceToken", getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance()
                .getLogin_flag())));//是否登录
        String url = HSConstants.ELVERO_API_SERVER + "/Setting/GetUserComments?"
                + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // A missing data field becomes an empty array, so the page counts as empty
                    // instead of failing.
                    String commentData = jsonObject.optString("data", "[]");//MyUserComments
                    totalUserComment = jsonObject.optInt("totalUsercomment");
                    try {
                        JSONArray jarrCommentDatas = new JSONArray(commentData);
                        // get throws JSONException when isSuccessful is absent, which leads to the
                        // inner catch and the network error dialog. The value is compared as text,
                        // so only a boolean true or the string "true" passes.
                        String isSuccessful = jsonObject.get("isSuccessful").toString();//请求是否成功（状态 true）
                        if(isSuccessful.equals("true")) {
                            // Ends the pull-to-refresh state whether this call came from a
                            // refresh, a load-more or onCreate.
                            mPtrFrame.refreshComplete();
                            if (jarrCommentDatas != null) {
                                List<Hashtable<String, Object>> listContent = new ArrayList<>();
                                //commentdata:评论数据  userdata:用户数据（头像或id）  repairdata:店铺数据  commentpics(评论图片)
                                JSONObject jso;
                                // If any item lacks commentdata, userdata, repairdata, commentpics
                                // or one of the fields read below, a JSONException is thrown and
                                // the whole page is dropped through the inner catch.
                                for (int i = 0; i < jarrCommentDatas.length(); i++) {// json字段数全取出来
                                    Hashtable<String, Object> table = new Hashtable<>();
                                    jso = (JSONObject) jarrCommentDatas.get(i);
                                    JSONObject commentdata = jso.getJSONObject("commentdata");
                                    jso.getJSONObject("userdata");
                                    JSONObject repairdata = jso.getJSONObject("repairdata");
                                    JSONArray commentpics= jso.getJSONArray("commentpics");
                                    table.put("img_shopPicture", repairdata.get("imageURL"));//店面头像
                                    table.put("tv_shopName", repairdata.get("repairShopName"));//店面名称
                                    table.put("tv_date", commentdata.get("createDate"));//时间
                                    // A fixed label stored in each row; the order number itself is
                                    // kept separately under tv_num.
                                    table.put("tv_order", "订单号:");//order描述
                                    table.put("tv_num", commentdata.get("orderID"));//order编码
                                    table.put("img1", commentdata.get("stars"));//星级
                                    table.put("tv_evaluation",  commentdata.get("comment"));//评论栏内容
                                    // The picture list is stored as the JSONArray from the
                                    // response.
                                    table.put("img_eva1",  commentpics);//评论附带图片
                                    // Every row carries the same total, taken from this response.
                                    table.put("tv_count",  totalUserComment);//评论条数
                                    listContent.add(table);
                                }
                                TextView COUNT = (TextView) findViewById(R.id.txt_CommentsCount);
                                COUNT.setText("("+ totalUserComment+")");
                                currentItemsCount += listContent.size();
                                // The first argument tells whether the page was empty, the second
                                // whether more rows remain. For example, with a total of 10 and
                                // pages of 4, 4 and 2, the offset becomes 4, 8 and then 10, so
                                // more rows remain after the first two pages but not after the
                                // third.
                                loadMoreListViewContainer.loadMoreFinish(listContent.size() == 0, totalUserComment > currentItemsCount);
                                myEvaAdapter.getDataList().addAll(listContent);
                                myEvaAdapter.notifyDataSetChanged();
                            }
                        }else{
                            mPtrFrame.refreshComplete();
                            // Marks the load as finished with an empty result while still
                            // reporting that more pages exist.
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

    /**
     * Must run after setContentView, so that both rows exist in activity_myevaluation.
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
                intent.setClass(MyEvaluationActivity.this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
        }
    }
}
