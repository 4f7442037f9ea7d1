/*
 * Signs the user in to an order by scanning the shop's code. onCreate reads the order and shop
 * IDs, then asks an external scanner app for a result. onActivityResult compares the scanned text
 * with the shop ID and, on a match, runs signInOrder on a background thread. signInOrder sends one
 * GET to SignInOrder and maps the reply to a message, which is toasted on the UI thread before the
 * screen closes.
 */
package com.elvero.ftit.elvero.my;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.IntentKeyDefine;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 扫码签到：扫描店铺二维码（店铺ID），与订单的店铺一致时签到该订单。
 */
public class MipcaActivityCapture extends BaseActivity {
    private String orderID;
    private String repairShopID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderID = getIntent().getStringExtra(IntentKeyDefine.ORDERID);
        repairShopID = getIntent().getStringExtra(IntentKeyDefine.REPAIRSHOPID);
        try {
            // Request code 0 is not checked later. Without a scanner app, the screen shows a
            // message and closes.
            startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到扫码程序", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String shopID = data == null ? null : data.getStringExtra("SCAN_RESULT");
        // A cancelled scan, or one with no text, simply closes the screen.
        if (resultCode != RESULT_OK || shopID == null) {
            finish();
        } else if (!shopID.trim().equals(repairShopID)) {
            // The message's shopid1 and shopid2 placeholders become the expected ID and the
            // scanned ID.
            Toast.makeText(this, HSMessages.SCANERR1.replace("shopid1", repairShopID)
                    .replace("shopid2", shopID.trim()), Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The HTTP call blocks, so it runs off the main thread; only the toast and finish go
            // back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String message = signInOrder();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MipcaActivityCapture.this, message, Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }).start();
        }
    }

    private String signInOrder() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("orderID", orderID));
        params.add(new BasicNameValuePair("repairShopID", repairShopID));
        params.add(new BasicNameValuePair("userID", Integer.toString(HSGlobal.getInstance().getUserID())));
        params.add(new BasicNameValuePair("deviceToken", HSGlobal.getInstance().getToken()));
        params.add(new BasicNameValuePair("appVersion", HSGlobal.getInstance().getAppVersion()));
        params.add(new BasicNameValuePair("isLogin", Integer.toString(HSGlobal.getInstance().getLogin_flag())));
        // URLEncodedUtils escapes each value, so IDs and tokens containing spaces or symbols stay
        // intact in the query.
        String url = HSConstants.ELVERO_API_SERVER + "/Setting/SignInOrder?" + URLEncodedUtils.format(params, "UTF-8");
        try {
            HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
            JSONObject result = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
            // Only a JSON reply with isSuccessful true counts. A false flag, a reply that isn't
            // such JSON, and a network exception all fall through to SCANERR2.
            if (result.getBoolean("isSuccessful")) {
                return HSMessages.SCANSUCCESS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return HSMessages.SCANERR2;
    }
}
