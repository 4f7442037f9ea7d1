/*
 * Shows the user's U-money total, earned and used amounts, fetched asynchronously through a
 * Retrofit UserService built from the inherited restAdapter. onCreate registers the click handlers
 * and then starts the request; the callback fills three text views or shows the server's error
 * message. Clicks open a details screen, close the activity, or open CustomerInfomationActivity
 * with "state" set to "2" for the submit button and "1" for the header button.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.model.UMoneyModel;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的U币
 */
public class UMoneyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u_money);
        registerOnClick();

        //获取U币
        this.getUMoney();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Submit:
                // The submit button sends "state" as "2", which separates this entry from the
                // header button's "1" when CustomerInfomationActivity opens.
                int state1 = 2;
                Intent intent1 = new Intent();
                intent1.putExtra("state", String.valueOf(state1));
                intent1.setClass(this, CustomerInfomationActivity.class);
                startActivity(intent1);
                break;
            case R.id.txt_Details:
                Intent intent = new Intent();
                intent.setClass(this, UMoneyDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                int state = 1;
                Intent intent2 = new Intent();
                intent2.putExtra("state", String.valueOf(state));
                intent2.setClass(this, CustomerInfomationActivity.class);
                startActivity(intent2);
                break;
        }
    }

    private void registerOnClick() {
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.txt_Details).setOnClickListener(this);
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.btn_Submit).setOnClickListener(this);
    }

    private void getUMoney() {
        // Retrofit 1 callbacks are delivered on the Android main thread, so success can update the
        // views directly without posting to the UI thread.
        UserService userService = restAdapter.create(UserService.class);
        userService.GetUMoney(HSGlobal.getInstance().getUserID(),
                HSGlobal.getInstance().getToken(),
                HSGlobal.getInstance().getAppVersion(),
                HSGlobal.getInstance().getLogin_flag(),
                new Callback<UMoneyModel>() {
                    @Override
                    public void success(UMoneyModel uMoneyModel, Response response) {
                        // A server reply marked unsuccessful leaves the three text views unchanged
                        // and shows the server's own error text instead.
                        if (uMoneyModel.isSuccessful()) {

                            TextView totalUMoney = (TextView) findViewById(R.id.txt_money);
                            TextView earnedUMoney = (TextView) findViewById(R.id.txt_addMoney);
                            TextView usedUMoney = (TextView) findViewById(R.id.txt_addexchange);
                            // The (int) cast drops any fractional part before display, so a
                            // fractional amount such as 12.9 would show as 12.
                            totalUMoney.setText(Integer.toString((int)uMoneyModel.getTotalUMoney()));
                            earnedUMoney.setText(Integer.toString((int)uMoneyModel.getEarnedUMoney()));
                            usedUMoney.setText(Integer.toString((int) uMoneyModel.getUsedUMoney()));

                        } else {
                            showSimpleWarnDialog(uMoneyModel.getErrMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // RetrofitError covers network, HTTP and conversion failures alike, and
                        // all of them are reported with the same generic NETWORK_ERROR message.
                        hideSimpleProgress();
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }
}
