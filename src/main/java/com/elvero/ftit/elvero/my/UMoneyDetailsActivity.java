/*
 * Loads the user's U-money entries from the server and shows them in a list. onCreate wires two
 * header clicks, attaches an adapter over an empty list, then calls getUMoneyDetail, which sends a
 * GET request carrying identity values from the HSGlobal singleton. The JSON reply's orders and
 * itemorders arrays are flattened into one list of Hashtables, orders first, and copied into the
 * adapter's backing list before notifyDataSetChanged. A non-200 status, an I/O failure or a JSON
 * error ends in a warning dialog, and a reply whose isSuccessful is not true shows the server's
 * errMessage.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;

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
 * Acts as its own click listener for the two header views registered in registerOnClick.
 */
public class UMoneyDetailsActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Created over an empty list in onCreate so the ListView has an adapter before any data
     * arrives; getUMoneyDetail later fills that same list.
     */
    private UMoneyDetailsAdapter uMoneyDetailsAdapter;
    private ListView listView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u_money_details);

        // Must run after setContentView, because findViewById searches the inflated layout and
        // finds nothing before it.
        registerOnClick();
        listView = (ListView) findViewById(R.id.lv_UMoneyDetails);
        uMoneyDetailsAdapter = new UMoneyDetailsAdapter(this,
                new ArrayList<Hashtable<String, Object>>());
        listView.setAdapter(uMoneyDetailsAdapter);
        // Runs the whole request and parsing on the calling thread, so the list is filled, or a
        // warning shown, before onCreate returns. It needs the adapter created above, because it
        // writes into the adapter's list.
        getUMoneyDetail();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                // Closes this screen and returns to the previous one in the back stack.
                finish();
                break;
            case R.id.rel1_2:
                // Opens CustomerInfomationActivity with the extra "state" stored as the string
                // "1", not as an int, so the receiver has to read it with getStringExtra.
                Intent intent = new Intent();
                final int state = 1;
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(this, CustomerInfomationActivity.class);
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
     * U币明细
     */
    private void getUMoneyDetail() {
        // 1. 参数
        List<NameValuePair> params = new ArrayList<>();

        // The integer values are turned into strings because a NameValuePair carries only strings.
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", HSGlobal.getInstance().getToken()));
        params.add(new BasicNameValuePair("appVersion", HSGlobal.getInstance().getAppVersion()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));

        // URLEncodedUtils percent-encodes each name and value in UTF-8 and joins the pairs with
        // '&' after the '?', e.g. userID=5&deviceToken=...&appVersion=...&isLogin=1.
        String url = HSConstants.ELVERO_API_SERVER + "/Setting/GetUMoneyDetail?" + URLEncodedUtils.format(params, "UTF-8");
        HttpGet httpGet = new HttpGet(url);

        try {
            // A new DefaultHttpClient is made for each call. execute blocks until a response
            // arrives, or throws an IOException that is caught at the bottom.
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
            // Only status 200 is parsed; any other status shows the generic network-error dialog.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 返回Json
                String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");

                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // isSuccessful 判断是否为 true

                    String orders = jsonObject.optString("orders", "[]");
                    // A missing key falls back to "[]", so an absent array becomes an empty
                    // JSONArray rather than an error. Text that is not a valid array makes the
                    // JSONArray constructor throw JSONException.
                    String itemorders = jsonObject.optString("itemorders", "[]");


                    JSONArray ordersModel = new JSONArray(orders);
                    JSONArray itemordersModel = new JSONArray(itemorders);

                    // get throws JSONException when isSuccessful is missing, and that is caught
                    // below and shown as a network error. Comparing the toString form accepts both
                    // a JSON boolean true and the string "true".
                    String isSuccessful = jsonObject.get("isSuccessful").toString();
                    if (isSuccessful.equals("true")) {

                        if (ordersModel != null) {
                            // Rows are built in a fresh list, so the adapter's current rows stay
                            // in place until every element has parsed. A JSONException partway
                            // through leaves the old list on screen.
                            List<Hashtable<String, Object>> listContent = new ArrayList<>();
                            for (int i = 0; i < ordersModel.length(); i++){
                                Hashtable<String, Object> table = new Hashtable<>();
                                JSONObject jso = (JSONObject) ordersModel.get(i);

                                // Fields read with get are required: a missing key throws
                                // JSONException and drops the whole reply. A JSON null read this
                                // way is stored as JSONObject.NULL, which Hashtable accepts,
                                // unlike a Java null.
                                table.put("orderID", jso.get("orderID"));
                                table.put("userID", jso.get("userID"));
                                table.put("repairShopID", jso.get("repairShopID"));
                                table.put("orderNo", jso.get("orderNo"));
                                table.put("orderState", jso.get("orderState"));
                                table.put("orderDate", jso.get("orderDate"));
                                table.put("preorderDate", jso.get("preorderDate"));

                                // isNull is true both for a missing key and for a JSON null. Each
                                // optional field therefore becomes an empty string, and the
                                // adapter can call toString on it.
                                if (jso.isNull("carBrand")){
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
                                // The adapter tells order rows from exchange rows by whether this
                                // value's string form is "null". For an order, it is shown as both
                                // the cashback percentage and the credited amount.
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

                                listContent.add(table);
                            }

                            // Item-order rows are appended after all order rows. Each element must
                            // hold both an "itemorder" and an "item" object, or getJSONObject
                            // throws JSONException.
                            for (int i = 0; i < itemordersModel.length(); i++) {
                                Hashtable<String, Object> table = new Hashtable<>();
                                JSONObject jso2 = (JSONObject)itemordersModel.get(i);
                                JSONObject jsoitemorder = jso2.getJSONObject("itemorder");
                                JSONObject jsoitem = jso2.getJSONObject("item");

                                table.put("itemOrderID", jsoitemorder.get("itemOrderID"));
                                if (jsoitemorder.isNull("itemOrderNo")) {
                                    table.put("itemOrderNo", "");
                                } else {
                                    table.put("itemOrderNo", jsoitemorder.get("itemOrderNo"));
                                }

                                if (jsoitemorder.isNull("createDate")) {
                                    table.put("createDate", "");
                                } else {
                                    table.put("createDate", jsoitemorder.get("createDate"));
                                }
                                table.put("itemID", jsoitemorder.get("itemID"));
                                table.put("amount", jsoitemorder.get("amount"));
                                table.put("userID", jsoitemorder.get("userID"));
                                table.put("totalValue", jsoitemorder.get("totalValue"));

                                if (jsoitemorder.isNull("contactName")) {
                                    table.put("contactName", "");
                                } else {
                                    table.put("contactName", jsoitemorder.get("contactName"));
                                }

                                if (jsoitemorder.isNull("contactPhone")) {
                                    table.put("contactPhone", "");
                                } else {
                                    table.put("contactPhone", jsoitemorder.get("contactPhone"));
                                }

                                if (jsoitemorder.isNull("contactAddress")) {
                                    table.put("contactAddress", "");
                                } else {
                                    table.put("contactAddress", jsoitemorder.get("contactAddress"));
                                }

                                // The literal "null" sends this row to the adapter's exchange
                                // branch, which then reads name and totalValue instead of orderNo.
                                table.put("refund", "null");
                                table.put("name", jsoitem.get("name"));
                                // orderDate mirrors createDate, so the adapter formats the date of
                                // both kinds of row from the same key.
                                table.put("orderDate", jsoitemorder.get("createDate"));

                                listContent.add(table);
                            }

                            // The contents of the adapter's own list are replaced, rather than a
                            // new list handed over, so the ListView stays bound to the same
                            // adapter; notifyDataSetChanged then redraws it.
                            uMoneyDetailsAdapter.getDataList().clear();
                            uMoneyDetailsAdapter.getDataList().addAll(listContent);
                            uMoneyDetailsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // On a false result, the server's errMessage is shown. If that key is
                        // missing, get throws and the generic network error is shown instead.
                        showSimpleWarnDialog(jsonObject.get("errMessage").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                }
            } else {
                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
            }
        } catch (IOException e) {
            e.printStackTrace();
            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
        }
    }
}
