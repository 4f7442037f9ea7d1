/*
 * Shows the order form for one mall item, filled from intent extras, and fetches the user's U-coin
 * balance in the background. Each tap on the minus or plus control re-reads the quantity text and
 * recomputes the total cost and the remaining balance. On submit, the handler checks the contact
 * fields and quantity, then CreateOrd posts a JSON order and shows the result panel. The fields
 * num, total, price, totalUb and totalUMoney carry state between these steps. totalUMoney stays
 * null until the balance call succeeds, so the quantity handlers only update the remaining balance
 * after that.
 */
package com.elvero.ftit.elvero.ucurrencymall;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.model.UMoneyModel;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.UserService;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 兑换(提交订单)页面
 */

public class ExchangeMerchandiseActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Contact values are read from the form only when submit is tapped, and CreateOrd sends them
     * as they are at that point.
     */
    private String phoneNumber = "";
    private String personName = "";
    private String address = "";
    /**
     * number holds the raw text of tv_number from the latest quantity tap. num is the parsed
     * quantity; it starts at 1, so a submit with no quantity taps orders one unit.
     */
    private String number = "";
    private int num = 1;
    private TextView totalUMoney, tv_money,tv_num;
    /**
     * totalUb keeps the fetched balance as text and stays empty until the balance call succeeds.
     * Remainders are always computed from it, not from the balance shown on screen.
     */
    private String totalUb = "";
    private String url,shipPrice,name,price,sold,itemID,money;
    /**
     * total is price times num; remainderUB is totalUb minus total.
     */
    private int total,remainderUB = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_merchandise);
        tv_money = (TextView)findViewById(R.id.txt_money);
        address = ((TextView) findViewById(R.id.edt_address)).getText().toString().trim();
        // getUMoney only starts an asynchronous call, so parameter runs and the form is filled
        // before the balance arrives.
        getUMoney();
        parameter();
        registerOnClick();
    }

    /**
     * Requests the balance with the session values held in HSGlobal. On success it shows the
     * balance and stores the same text in totalUb; otherwise it shows the server's message or a
     * network warning.
     */
    private void getUMoney() {
        UserService service = restAdapter.create(UserService.class);
        service.GetUMoney(HSGlobal.getInstance().getUserID(),
                HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getAppVersion(),
                HSGlobal.getInstance().getLogin_flag(),
                new retrofit.Callback<UMoneyModel>() {
                    @Override
                    public void success(UMoneyModel uMoneyModel, Response response) {
                        if (uMoneyModel.isSuccessful()) {
                            totalUMoney = (TextView) findViewById(R.id.txt_remainderMoney);
                            // The cast drops any fraction, so a balance of 120.9 is shown and
                            // stored as "120".
                            totalUMoney.setText(Integer.toString((int) uMoneyModel.getTotalUMoney()));
                            // Reads back the text just set, so totalUb and the displayed balance
                            // start out identical.
                            totalUb = ((TextView) findViewById(R.id.txt_remainderMoney)).getText().toString().trim();
                        } else {
                            showSimpleWarnDialog(uMoneyModel.getErrMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the progress indicator is hidden and totalUMoney stays null,
                        // so later quantity taps skip the remainder update.
                        hideSimpleProgress();
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }

    /**
     * Copies each extra only when it is present; a missing extra leaves its field null. It then
     * fills the item header views.
     */
    private void parameter(){
        if(getIntent().getStringExtra("itemID") != null)
        {
            itemID = getIntent().getStringExtra("itemID");
        }
        if(getIntent().getStringExtra("imageURL") != null)
        {
            url = getIntent().getStringExtra("imageURL");
        }
        if(getIntent().getStringExtra("name") != null)
        {
            name = getIntent().getStringExtra("name");
        }
        if(getIntent().getStringExtra("price") != null)
        {
            price = getIntent().getStringExtra("price");
        }
        // total starts at one unit's price, which matches the starting quantity of 1; a price that
        // is not an integer makes parseInt throw.
        if(getIntent().getStringExtra("price") != null)
        {
            total = Integer.parseInt(getIntent().getStringExtra("price"));
        }
        if(getIntent().getStringExtra("sold") != null)
        {
            sold = getIntent().getStringExtra("sold");
        }
        if(getIntent().getStringExtra("shipPrice") != null)
        {
            shipPrice = getIntent().getStringExtra("shipPrice");
        }
        ImageView img_MerchandisePicture = (ImageView) findViewById(R.id.img_MerchandisePicture);
        TextView txt_MerchandiseName = (TextView) findViewById(R.id.txt_MerchandiseName);
        TextView txt_property = (TextView) findViewById(R.id.txt_property);
        TextView txt_uCurrency = (TextView) findViewById(R.id.txt_uCurrency);
        TextView txt_purchaseCount = (TextView) findViewById(R.id.txt_purchaseCount);
        TextView txt_money = (TextView) findViewById(R.id.txt_money);
        // NO_CACHE makes Picasso skip its memory cache for both lookup and storage, so the image
        // is fetched again on every visit.
        Picasso.with(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_MerchandisePicture);
        txt_money.setText(String.valueOf(total));//设置商品原价
        txt_MerchandiseName.setText(name);
        // The shipPrice extra must be present, since equals is called on it; "0" shows the
        // free-shipping label and any other value shows the fee.
        if(shipPrice.equals("0")){
            txt_property.setText("包邮");
        }else {
            txt_property.setText("运费"+shipPrice+"元");
        }
        txt_uCurrency.setText("U币"+price);
        txt_purchaseCount.setText(sold+"人购买");

    }

    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.btn_Submit).setOnClickListener(this);
        findViewById(R.id.rel3_1).setOnClickListener(this);
        findViewById(R.id.rel3_3).setOnClickListener(this);
        findViewById(R.id.btn_stay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1://返回U币商城列表页面
                finish();

                break;
            case R.id.rel1_2:
                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(1));
                intent.setClass(this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
            case R.id.rel3_1:
                number = ((TextView) findViewById(R.id.tv_number)).getText().toString().trim();
                tv_num = (TextView) findViewById(R.id.tv_number);
                // If tv_number shows "0", num becomes -1, the warning appears and the display is
                // left unchanged, but num keeps -1, so a later submit fails the num < 1 check.
                num =  Integer.parseInt(number) - 1;//数量减一
                if (num < 0){//数量不能小于0
                    showSimpleWarnDialog(HSMessages.NUMBER);
                    return;
                }else{
                    tv_num.setText(String.valueOf(num));
                    // For example, with price "50" and the display at "3", num becomes 2 and total
                    // becomes 100.
                    total = Integer.parseInt(price) * num ; //金额。购买数量*商品U币。
                    if (totalUMoney != null) {//余额已取到
                        // The remainder is always taken from the original balance, so repeated
                        // taps do not add up. For example, a balance of 500 minus a total of 100
                        // shows 400.
                        remainderUB = Integer.parseInt(totalUb) - total;
                        totalUMoney.setText(String.valueOf(remainderUB));
                    }
                    tv_money.setText(String.valueOf(total));
                }
                break;
            case R.id.rel3_3:
                number = ((TextView) findViewById(R.id.tv_number)).getText().toString().trim();
                tv_num = (TextView) findViewById(R.id.tv_number);
                // There is no upper bound, so the remainder shown can go negative. For example,
                // price 50, display "2" and balance 120 give num 3, total 150 and remainder -30.
                num =  Integer.parseInt(number) + 1;//数量加一
                tv_num.setText(String.valueOf(num));

                total = Integer.parseInt(price) * num; //金额。购买数量*商品U币
                if (totalUMoney != null) {//余额已取到
                    remainderUB = Integer.parseInt(totalUb) - total;

                    totalUMoney.setText(String.valueOf(remainderUB));
                }
                tv_money.setText(String.valueOf(total));//设置原价
                break;
            case R.id.btn_Submit:

                    personName = ((TextView)findViewById(R.id.edt_contacts)).getText().toString().trim();
                    number = ((TextView) findViewById(R.id.tv_number)).getText().toString().trim();
                    // Checks run in this order: name, phone presence, phone format, quantity. The
                    // first failure shows its warning and stops the submit.
                    if (personName.length() == 0){
                        showSimpleWarnDialog(HSMessages.PERSON_NAME);
                        return;
                    }
                    phoneNumber = ((TextView) findViewById(R.id.edt_contactNumber)).getText().toString().trim();
                    if (phoneNumber.length() == 0) {
                        showSimpleWarnDialog(HSMessages.EMPTY_PHONE_NUMBER);
                        return;
                    }
                    // Accepts an optional 0, 86 or 17951 prefix, then a two-digit group starting
                    // with 13, 15, 17, 18 or 14, then exactly eight digits. For example,
                    // "13812345678" passes.
                    if (!phoneNumber.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
                        showSimpleWarnDialog(HSMessages.EMPTY_PHONE_LENGTH);
                        return;
                    }
                    if (num < 1){
                        showSimpleWarnDialog(HSMessages.MIN_NUMBER);
                        return;
                    }
                    // The address is read again here, so any edit made after onCreate is the value
                    // that gets sent.
                    address = ((TextView) findViewById(R.id.edt_address)).getText().toString().trim();
                CreateOrd();
                break;
            case R.id.btn_stay:
                finish();
                break;
            default:
                break;
        }
    }

    private void CreateOrd(){
        // Builds the order JSON, posts it and handles the reply inline, since execute blocks until
        // the server answers.
        HttpPost httpPost = new HttpPost(HSConstants.ELVERO_API_SERVER + "/Mall/CreateItemOrder");
        httpPost.addHeader("Content-Type", "application/json");

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式  
        String createDate = df.format(new Date());

        JSONObject itemOrderData = new JSONObject();
        JSONObject request = new JSONObject();
        // total is recomputed from price and num, so the posted value follows the quantity even if
        // the on-screen total was never refreshed.
        total = Integer.parseInt(price) * num;
        try {
            itemOrderData.put("createDate",createDate);
            itemOrderData.put("itemID",itemID);
            itemOrderData.put("amount",String.valueOf(num));
            itemOrderData.put("userID", HSGlobal.getInstance().getUserID());
            itemOrderData.put("totalValue", String.valueOf(total));
            itemOrderData.put("contactName", personName);
            itemOrderData.put("contactPhone", phoneNumber);
            itemOrderData.put("contactAddress", address);



            // The server expects the order nested under "itemorderdata", alongside the session
            // fields.
            request.put("itemorderdata",itemOrderData);
            request.put("userID", HSGlobal.getInstance().getUserID());
            request.put("deviceToken", getDeviceToken());
            request.put("appVersion", getVersionName());
            request.put("isLogin", HSGlobal.getInstance().getLogin_flag());
            // Encoding the body as UTF-8 keeps non-ASCII contact names and addresses intact.
            StringEntity se = new StringEntity(request.toString(), "UTF-8");
            se.setContentType("text/json");
            se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
            httpPost.setEntity(se);
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            String response = null;

            response = EntityUtils.toString(httpResponse.getEntity());
            JSONObject jsonObject = new JSONObject(response);
            // The value is compared as text, so both a JSON boolean true and the string "true"
            // count as success.
            if (jsonObject.get("isSuccessful").toString().equals("true")) {
                ((RelativeLayout) findViewById(R.id.rel_10)).setVisibility(View.VISIBLE);
            } else {
                showSimpleWarnDialog(jsonObject.get("errMessage").toString());
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
        } catch (IOException e1) {
            e1.printStackTrace();
            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
        }
    }

}
