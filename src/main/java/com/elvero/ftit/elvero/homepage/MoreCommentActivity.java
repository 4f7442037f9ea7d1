/*
 * Lists one shop's comments with pull-to-refresh and load-more paging. The shop id and the total
 * comment count arrive as the repairshopid and count extras; count is shown in the header and,
 * parsed as an integer, decides when paging stops. Every fetch goes through
 * GetFanfanUserCommentsByShopID, which asks the server for five comments starting at
 * currentItemsCount, appends the parsed rows to the adapter's list and advances that offset. A
 * refresh first resets the offset to 0 and empties the list. rel1_2 opens
 * CustomerInfomationActivity with state 1.
 */
package com.elvero.ftit.elvero.homepage;

import android.content.Intent;
import android.os.Bundle;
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

import org.apache.http.HttpEntity;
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

public class MoreCommentActivity extends BaseActivity implements View.OnClickListener{
    private LoadMoreListViewContainer loadMoreListViewContainer;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView listView;
    private ShopDetailsAdapter shopDetailsAdapter;
    private String shopID;
    private String count;

    /**
     * Offset for the next page: the number of comments appended since the last refresh.
     */
    private int currentItemsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_comment);
        if (getIntent().getStringExtra("repairshopid") != null) {
            shopID = getIntent().getStringExtra("repairshopid");
        }
        if (getIntent().getStringExtra("count") != null) {
            count = getIntent().getStringExtra("count");
        }

        TextView txt_CommentsCount=(TextView)findViewById(R.id.txt_CommentsCount);
        // If the count extra is missing, count stays null and the header reads (null).
        txt_CommentsCount.setText("("+count+")");

        registerOnClick();

        listView= (ListView) findViewById(R.id.lv_comments);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Reset the offset and empty the list before fetching, so the first page replaces
                // the old rows instead of being added to them.
                currentItemsCount = 0;
                shopDetailsAdapter.getDataList().clear();
                shopDetailsAdapter.notifyDataSetChanged();
                GetFanfanUserCommentsByShopID();
            }
        });

        // An empty 20dp header view leaves a gap above the first comment. It is added before
        // setAdapter, which older Android versions require for header views.
        View headerMarginView = new View(getBaseContext());
        headerMarginView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        listView.addHeaderView(headerMarginView);

        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();

        // The adapter starts with an empty list, and each fetch appends to it through getDataList.
        shopDetailsAdapter=new ShopDetailsAdapter(this,new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(shopDetailsAdapter);

        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                GetFanfanUserCommentsByShopID();
            }
        });

        // Loads the first page, at offset 0, when the screen opens.
        GetFanfanUserCommentsByShopID();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                int state=1;
                Intent intent=new Intent();
                // The state is passed as the string "1", not as an int extra.
                intent.putExtra("state",String.valueOf(state));
                intent.setClass(this,CustomerInfomationActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void registerOnClick()
    {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
    }


    /**
     * Builds the query from the shop id, page size 5, offset currentItemsCount, the user id,
     * device token, app version and login flag. The query is URL-encoded as UTF-8 and appended to
     * the comments endpoint.
     */
    private void GetFanfanUserCommentsByShopID() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shopid", shopID));
        params.add(new BasicNameValuePair("limit", Integer.toString(5)));
        params.add(new BasicNameValuePair("offset", Integer.toString(currentItemsCount)));
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));

        String url = HSConstants.ELVERO_API_SERVER + "/RepairShops/GetFanfanUserCommentsByShopID?"
                + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet=new HttpGet(url);
        HttpResponse httpResponse = null;
        try {
            // Only an HTTP 200 response is parsed. Any other status, or an IOException, ends the
            // refresh and load-more indicators and shows the network error message.
            httpResponse = new DefaultHttpClient().execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResponse.getEntity();
                String strResult = EntityUtils.toString(entity, "UTF-8");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(strResult);
                    // A response without data is treated as an empty array. isSuccessful is
                    // compared as text, so both a JSON true and the string "true" pass.
                    String data = jsonObject.optString("data", "[]");
                    JSONArray jarrDatas = new JSONArray(data);
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if(isSuccessful.equals("true"))
                    {
                        mPtrFrame.refreshComplete();
                        if (jarrDatas!= null) {
                            JSONObject commentdataObj;
                            JSONObject userdataObj;
                            List<Hashtable<String,Object>> listContent=new ArrayList<Hashtable<String, Object>>();
                            for (int i=0;i<jarrDatas.length();i++)
                            {
                                Hashtable<String,Object> table=new Hashtable<String, Object>();
                                JSONObject jso=(JSONObject)jarrDatas.get(i);

                                // commentdata and userdata are read with getString and parsed
                                // again, so they may arrive as nested objects or as JSON text.
                                // commentpics must be a JSON array. Each row keeps comment, stars,
                                // avatarURL, nickName and the commentpics array itself.
                                String commentdata=jso.getString("commentdata");
                                commentdataObj = new JSONObject(commentdata);
                                String userdata=jso.getString("userdata");
                                userdataObj = new JSONObject(userdata);

                                JSONArray commentpics=jso.getJSONArray("commentpics");

                                table.put("comment", commentdataObj.get("comment"));
                                table.put("stars", commentdataObj.get("stars"));

                                table.put("avatarURL", userdataObj.get("avatarURL"));
                                table.put("nickName", userdataObj.get("nickName"));
                                table.put("commentpics", commentpics);

                                listContent.add(table);
                            }
                            // The offset grows by the number of rows received. loadMoreFinish gets
                            // whether this page was empty and whether more remain. With count 12,
                            // pages of 5, 5 and 2 leave 5, 10 and 12 loaded, so the third call
                            // finds 12 > 12 false and paging stops. count must parse as an integer
                            // here.
                            currentItemsCount += listContent.size();
                            loadMoreListViewContainer.loadMoreFinish(listContent.size() == 0, Integer.parseInt(count)>currentItemsCount);
                            shopDetailsAdapter.getDataList().addAll(listContent);
                            shopDetailsAdapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {
                        // When isSuccessful is not true, the server's errMessage is shown. Paging
                        // is reported as an empty page with more remaining, so it is not marked
                        // finished.
                        mPtrFrame.refreshComplete();
                        loadMoreListViewContainer.loadMoreFinish(true, true);
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }

                } catch (JSONException e) {
                    // A malformed body or a missing field ends both indicators and shows the
                    // network error message, the same as a transport failure.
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
}
