/*
 * Shows the signed-in user's profile hub: nickname and avatar from HSGlobal, the UMoney balance
 * fetched from the server, and rows that each open another screen. onCreate checks HSGlobal's user
 * ID first; with no user it sends the user to LoginActivity in a cleared task, otherwise it wires
 * the rows to onClick and loads profile and balance. onResume reloads nickname and avatar, so
 * values other screens save to HSGlobal appear on return. The support row opens an action sheet
 * and hides the tab bar until a sheet callback shows it again.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.helper.com.baoyz.ActionSheet;
import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.model.UMoneyModel;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.UserService;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click and action-sheet listener, so rows are dispatched by view id and sheet
 * buttons by index in the methods below.
 */
public class PersonalCenterActivity  extends BaseActivity implements ActionSheet.ActionSheetListener, View.OnClickListener
{

     @Override
    protected void onCreate(Bundle savedInstanceState)
     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        // A user ID of 0 means nobody is signed in; NEW_TASK together with CLEAR_TASK empties the
        // current task, so back cannot return here from the login screen.
        if (HSGlobal.getInstance().getUserID()==0) {
            Intent intent = new Intent();
            intent.setClass(PersonalCenterActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }else{
            findViewById(R.id.rel1_2).setOnClickListener(this);
            findViewById(R.id.rel2).setOnClickListener(this);
            findViewById(R.id.rel3).setOnClickListener(this);
            findViewById(R.id.rel4).setOnClickListener(this);
            findViewById(R.id.rel5).setOnClickListener(this);
            findViewById(R.id.rel6).setOnClickListener(this);
            findViewById(R.id.rel7).setOnClickListener(this);
            findViewById(R.id.rel8_1).setOnClickListener(this);
            getPersonalInfo();
            getUMoney();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rel1_2:
                // The target screen receives state as the string "1", not an int, so it has to be
                // read with getStringExtra.
                int state= 1;
                Intent intent=new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(this,CustomerInfomationActivity.class);
                this.startActivity(intent);
                break;
            case R.id.rel2:
                Intent intent2 = new Intent();
                intent2.setClass(this, PersonalInformationActivity.class);
                this.startActivity(intent2);
                break;
            case R.id.rel3:
                Intent intent3 = new Intent();
                intent3.setClass(this, MyOrderActivity.class);
                this.startActivity(intent3);
                break;
            case R.id.rel4:
                Intent intent4 = new Intent();
                intent4.setClass(this, UMoneyActivity.class);
                this.startActivity(intent4);
                break;
            case R.id.rel5:
                Intent intent5 = new Intent();
                intent5.setClass(this, MyExchangeActivity.class);
                this.startActivity(intent5);
                break;
            case R.id.rel6:
                Intent intent6 = new Intent();
                intent6.setClass(this, MyEvaluationActivity.class);
                this.startActivity(intent6);
                break;
            case R.id.rel7:
                Intent intent7 = new Intent();
                intent7.setClass(this, SetActivity.class);
                this.startActivity(intent7);
                break;
            case R.id.rel8_1:
                // The theme is switched before the sheet is built so it picks up the iOS7-style
                // attributes; the tab bar stays hidden until onDismiss or onOtherButtonClick
                // restores it.
                setTheme(R.style.ActionSheetStyleIOS7);
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setOtherButtonTitles("客服电话-400-0000-000")
                        .setCancelButtonTitle("取消")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
                HS_TabActivity.hideTabbar();
                break;
        }
    }

    /**
     * Sends user ID, token, app version and login flag from HSGlobal; the callback arrives after
     * onCreate has returned and fills txt_myUMoneyValue only when the model reports success,
     * otherwise it shows the server's error text.
     */
    private void getUMoney() {
        UserService userService = restAdapter.create(UserService.class);
        userService.GetUMoney(HSGlobal.getInstance().getUserID(),HSGlobal.getInstance().getToken(), HSGlobal.getInstance().getAppVersion(),HSGlobal.getInstance().getLogin_flag(), new Callback<UMoneyModel>() {
            @Override
            public void success(UMoneyModel uMoneyModel, Response response) {
                if (uMoneyModel.isSuccessful()) {
                    TextView txt_myUMoneyValue = (TextView) findViewById(R.id.txt_myUMoneyValue);
                    // The total is cast to int before formatting, so the label always shows a
                    // whole number.
                    txt_myUMoneyValue.setText(Integer.toString((int) uMoneyModel.getTotalUMoney()));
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
     * The stored avatar path is appended to HSConstants.ELVERO_URL, and Picasso loads that address
     * into the header image asynchronously.
     */
    private void getPersonalInfo() {
        TextView txt_myNickName=(TextView) findViewById(R.id.txt_name);
        txt_myNickName.setText(HSGlobal.getInstance().getNickName());
        ImageView image_headPortrait = (ImageView) findViewById(R.id.img_headPortrait);
        ImageView mImageView = (ImageView)findViewById(R.id.img_headPortrait);
        Picasso.with(this).
                load(HSConstants.ELVERO_URL+HSGlobal.getInstance().getAvatarURL()).
                into(image_headPortrait);
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        HS_TabActivity.showTabbar();
    }

    /**
     * Index 0 is the only extra button, the support number; ACTION_CALL dials at once instead of
     * opening the dialer, which requires the CALL_PHONE permission.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        if(index==0){
            //呼叫
            Intent intent = new Intent("android.intent.action.CALL",
                    Uri.parse("tel:" + "4000000000"));
            this.startActivity(intent);
        }else{
            HS_TabActivity.showTabbar();
        }
    }

    /**
     * Also runs right after onCreate, so on first start the profile is filled twice; later it
     * picks up changes other screens saved to HSGlobal.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPersonalInfo();
    }


    /**
     * A first press, or one at least waitTime after the last, shows the "press again to exit"
     * toast and records touchTime; a second press inside that window cancels the toast and
     * finishes.
     */
    @Override
    public void onBackPressed() {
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
}
