/*
 * Shows a grid of one shop's pictures, fetched from the server using the shop id passed in the
 * "repairshopid" extra. onCreate reads the id, wires the two header buttons, attaches an empty
 * adapter and then runs the request synchronously. The request replaces the adapter's list with
 * one table per picture entry in the response.
 */
package com.elvero.ftit.elvero.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;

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

public class ShopPhotoActivity extends BaseActivity implements View.OnClickListener{
    private GridView gridview;
    private ShopPhotoAdapter shopPhotoAdapter;
    private String shopID;
    private View view;
    private ArrayList<View> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopphoto);
        // shopID stays null when the extra is missing, and the request is still sent.
        if(getIntent().getStringExtra("repairshopid") != null){
            shopID = getIntent().getStringExtra("repairshopid");
        }
        registerOnClick();
        gridview = (GridView) findViewById(R.id.gv_shopphoto);
        shopPhotoAdapter = new ShopPhotoAdapter(this,new ArrayList<Hashtable<String,Object>>());
        gridview.setAdapter(shopPhotoAdapter);
        GetRepairShopPic();
    }

    @Override
    public void onClick(View v) {
        // Mirrors the header handling of the shop details screen: rel1_1 closes, and rel1_2 opens
        // customer info with state "1".
        switch (v.getId()){
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                int state = 1;
                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(ShopPhotoActivity.this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
    }

    /**
     * Sends the same session parameters as the comment request but no limit or offset, so every
     * picture the server returns is added to the grid.
     */
    private void GetRepairShopPic(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shopid", shopID));
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", getDeviceToken()));
        params.add(new BasicNameValuePair("appVersion", getVersionName()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        String url = HSConstants.ELVERO_API_SERVER + "/RepairShops/GetRepairShopPic?" + URLEncodedUtils.format(params,"UTF-8");
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            // 请求和响应都成功了
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                //使用getEntity方法获得返回结果
                String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");

                try{
                    JSONObject jsonObject = new JSONObject(strResult);
                    String data = jsonObject.optString("data");
                    // optJSONArray returns null when "data" is missing or is not an array. In that
                    // case even a successful response leaves the grid unchanged.
                    JSONArray jarrData = jsonObject.optJSONArray("data");
                    // get throws JSONException if "isSuccessful" is absent. Comparing the text
                    // with "true" accepts a boolean or a string value.
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if(isSuccessful.equals("true")){
                        if(jarrData != null){
                            List<Hashtable<String,Object>> listContent = new ArrayList<Hashtable<String, Object>>();
                            for(int i=0;i<jarrData.length();i++){
                                Hashtable<String,Object> table = new Hashtable<String, Object>();
                                // Each entry must be an object holding all five keys, because get
                                // throws on a missing key and one bad entry discards the whole
                                // batch.
                                JSONObject jsono = (JSONObject)jarrData.get(i);
                                table.put("id",jsono.get("id"));
                                table.put("pictureURL",jsono.get("pictureURL"));
                                table.put("repairShopID",jsono.get("repairShopID"));
                                table.put("picComment",jsono.get("picComment"));
                                table.put("enabled",jsono.get("enabled"));
                                listContent.add(table);
                            }
                            // The adapter's own list is cleared and refilled, so earlier results
                            // never mix with new ones. notifyDataSetChanged redraws the grid.
                            shopPhotoAdapter.getDataList().clear();
                            shopPhotoAdapter.getDataList().addAll(listContent);
                            shopPhotoAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // The server's errMessage is shown as a dialog; if that key is missing
                        // too, the exception is only printed.
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }
                }catch (JSONException e){
                    // Parse errors are only logged, and the grid keeps its previous contents.
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // Network failures are only logged; the grid stays empty.
            e.printStackTrace();
        }
    }
}
