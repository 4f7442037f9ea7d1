/*
 * Lets the user either change a password by giving the old one, or set a new one for the telephone
 * number passed in the launching Intent, and posts the result as JSON to the API server. onCreate
 * picks the mode from whether the "telephone_number" extra is present, hides one row in reset mode
 * and registers the click handlers. On submit, onClick runs the checks for the current mode and
 * sends a blocking HTTP POST from the UI thread. On success the screen closes; reset mode also
 * marks the user as logged in and opens HS_TabActivity.
 */
package com.elvero.ftit.elvero.my;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ReaetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the Intent in onCreate, so it ends up null when no extra was supplied; in reset
     * mode it is sent as "telephone".
     */
    private String telephone_number = "";
    /**
     * 0是修改密码，1是重置密码
     */
    private int flag = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // permitAll turns off StrictMode thread checks, so the synchronous HttpClient.execute
        // calls in onClick, which run on the UI thread, are not rejected as
        // network-on-main-thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        Intent intent = getIntent();
        // getStringExtra yields null when the extra is absent, and that null test alone chooses
        // the mode: any present value, even an empty string, selects reset mode (flag 1).
        telephone_number = intent.getStringExtra("telephone_number");
        if (telephone_number != null){
            flag = 1;
            // Reset mode reads only the new and confirm fields, so rel2 is hidden and the old
            // password is never requested or sent.
            RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.rel2);
            relativeLayout.setVisibility(View.GONE);
        }else {
            // No telephone number means change-password mode, which needs the old password as
            // well.
            flag = 0;
        }

        registerOnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Submit:
                // Change mode runs a chain of checks where the first failure shows its message and
                // usually focuses the offending field; for example an old password "abc" passes
                // the empty check but fails length < 6 and shows EMPTY_PASSWORD_LENGTH.
                if (flag == 0) {
                    String edt_oldString = ((EditText) findViewById(R.id.edt_oldPassword)).getText().toString().trim();
                    EditText edtoldPassword = (EditText) findViewById(R.id.edt_oldPassword);
                    String edt_newString = ((EditText) findViewById(R.id.edt_newPassword)).getText().toString().trim();
                    EditText edtnewPassword = (EditText) findViewById(R.id.edt_newPassword);
                    String edtconfirm_newString = ((EditText) findViewById(R.id.edt_ConfirmNewPassword)).getText().toString().trim();
                    EditText edtconfirm_newPassword = (EditText) findViewById(R.id.edt_ConfirmNewPassword);

                    if (edt_oldString.length() == 0) {
                        showSimpleWarnDialog(HSMessages.OLDPASSWORD);
                        edtoldPassword.requestFocus();
                    } else if (edt_newString.length() == 0) {
                        showSimpleWarnDialog(HSMessages.NEWPASSWORD);
                        edtnewPassword.requestFocus();
                    } else if (edt_oldString.length()<6) {//老密码长度检测
                        showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_LENGTH);
                        edtoldPassword.requestFocus();
                    } else if (edt_newString.length() == 0) {
                        showSimpleWarnDialog(HSMessages.NEWPASSWORD);
                        edtnewPassword.requestFocus();
                    } else if (edt_newString.length() < 6) {//新密码检测
                        showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_LENGTH);
                        edtnewPassword.requestFocus();
                    } else if (edtconfirm_newString.length() == 0) {//确认密码检测
                        showSimpleWarnDialog(HSMessages.CONFIRMNEWPASSWORD);
                        edtconfirm_newPassword.requestFocus();
                    } else if (!edt_newString.matches("^(?![^a-zA-Z]+$)(?!\\D+$).{6,20}$")) {
                        showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD);
                    }else if (edtconfirm_newString.length() == 0) {//确认密码检测
                        showSimpleWarnDialog(HSMessages.CONFIRMNEWPASSWORD);
                        edtconfirm_newPassword.requestFocus();
                    } else if (edtconfirm_newString.length() < 6) {//确认密码长度检测
                        showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_LENGTH);
                        edtconfirm_newPassword.requestFocus();
                    } else if (!edt_newString.equals(edtconfirm_newString)) {
                        showSimpleWarnDialog(HSMessages.CONFIRMSAMEPASSWORD);
                        edtconfirm_newPassword.requestFocus();
                    } else if (!edtconfirm_newString.matches("^(?![^a-zA-Z]+$)(?!\\D+$).{6,20}$")) {
                        showSimpleWarnDialog(HSMessages.EMPTY_NOT_PASSWORD);
                    } else if (!edt_newString.equals(edtconfirm_newString)) {
                        showSimpleWarnDialog(HSMessages.CONFIRMSAMEPASSWORD);
                        edtconfirm_newPassword.requestFocus();
                    } else if (edt_oldString.equals(edt_newString)) {
                        showSimpleWarnDialog(HSMessages.SAMEPASSWORD);
                        edtnewPassword.requestFocus();
                    } else {
                        try {
                            try {
                                //创建httppost
                                HttpPost httppost = new HttpPost(HSConstants.ELVERO_API_SERVER + "/Setting/UpdatePassword");
                                httppost.addHeader("Content-Type", "application/json");

                                // The body carries the old and new passwords, the numeric userID
                                // from HSGlobal, the device token, app version and current login
                                // flag.
                                JSONObject jsonParam = new JSONObject();
                                jsonParam.put("oldPassword", edt_oldString);
                                jsonParam.put("newPassword", edt_newString);

                                // 将userId 加入json对象
                                jsonParam.put("userID", HSGlobal.getInstance().getUserID());

                                // 将deviceToken、appVersion 加入json对象
                                jsonParam.put("deviceToken", getDeviceToken());
                                jsonParam.put("appVersion", getVersionName());
                                jsonParam.put("isLogin", HSGlobal.getInstance().getLogin_flag());

                                StringEntity se = new StringEntity(jsonParam.toString());
                                se.setContentType("text/json");
                                // 保存json对象形式的提交数据
                                // set content type
                                se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                                        "application/json"));
                                // set entiry
                                httppost.setEntity(se);


                                HttpClient httpclient = new DefaultHttpClient();
                                // Blocks until the server answers; an IOException from here or
                                // from reading the entity reaches the outer catch and shows
                                // NETWORK_ERROR.
                                HttpResponse response = httpclient.execute(httppost);
                                String value = EntityUtils.toString(response.getEntity());
                                // 转换成json数据处理
                                JSONObject json = new JSONObject(value);
                                // A missing "isSuccessful" or unparsable body throws
                                // JSONException, caught below as a network error; only the exact
                                // text "false" counts as failure, so any other value is treated as
                                // success.
                                Object mIsSuccessful = json.get("isSuccessful");
                                String mIsSuccessfulString = mIsSuccessful.toString();
                                if (mIsSuccessfulString.equals("false")) {
                                    showSimpleWarnDialog(json.get("errMessage").toString());
                                } else {
                                    showSimpleWarnDialog(HSMessages.RESETPASSWORDSUCCESS);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                            }
                        } catch (IOException e) {

                            e.printStackTrace();
                            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                        }
                    }
                }
                // A separate if rather than else, but since onCreate sets flag to 0 or 1 only one
                // of the two branches runs per click.
                if (flag == 1) {
                    String edt_newString = ((EditText) findViewById(R.id.edt_newPassword)).getText().toString().trim();
                    EditText edtnewPassword = (EditText) findViewById(R.id.edt_newPassword);
                    String edtconfirm_newString = ((EditText) findViewById(R.id.edt_ConfirmNewPassword)).getText().toString().trim();
                    EditText edtconfirm_newPassword = (EditText) findViewById(R.id.edt_ConfirmNewPassword);
                    // Reset mode checks only presence, length of at least 6 and equality, with no
                    // letter-and-digit pattern, so "aaaaaa" typed in both fields is accepted.
                    if (edt_newString.length() == 0) {
                        showSimpleWarnDialog(HSMessages.NEWPASSWORD);
                        edtnewPassword.requestFocus();
                    } else if (edt_newString.length() < 6) {//新密码检测
                        showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_LENGTH);
                        edtnewPassword.requestFocus();
                    } else if (edtconfirm_newString.length() == 0) {//确认密码检测
                        showSimpleWarnDialog(HSMessages.CONFIRMNEWPASSWORD);
                        edtconfirm_newPassword.requestFocus();
                    } else if (edtconfirm_newString.length() < 6) {//确认密码长度检测
                        showSimpleWarnDialog(HSMessages.EMPTY_PASSWORD_LENGTH);
                        edtconfirm_newPassword.requestFocus();
                    } else if (!edt_newString.equals(edtconfirm_newString)) {
                        showSimpleWarnDialog(HSMessages.CONFIRMSAMEPASSWORD);
                        edtconfirm_newPassword.requestFocus();
                    } else {
                        try {
                            //创建httppost
                            HttpPost httppost = new HttpPost(HSConstants.ELVERO_API_SERVER + "/Setting/ResetPassword");
                            httppost.addHeader("Content-Type", "application/json");

                            JSONObject jsonParam = new JSONObject();
                            // The reset body nests telephone and the new password under
                            // "userdata", and sends userID as a string, unlike the change request
                            // which puts the numeric value.
                            JSONObject userData = new JSONObject();
                            userData.put("telephone", telephone_number);
                            userData.put("passwordOriginal", edt_newString);
                            jsonParam.put("userdata", userData);

                            // 将userId 加入json对象
                            jsonParam.put("userID", Integer.toString(HSGlobal.getInstance().getUserID()));

                            // 将deviceToken、appVersion 加入json对象
                            jsonParam.put("deviceToken", getDeviceToken());
                            jsonParam.put("appVersion", getVersionName());
                            jsonParam.put("isLogin", HSGlobal.getInstance().getLogin_flag());

                            StringEntity se = new StringEntity(jsonParam.toString());
                            se.setContentType("text/json");
                            // 保存json对象形式的提交数据
                            // set content type
                            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                                    "application/json"));
                            // set entiry
                            httppost.setEntity(se);

                            HttpClient httpclient = new DefaultHttpClient();
                            HttpResponse response = httpclient.execute(httppost);
                            String value = EntityUtils.toString(response.getEntity());
                            // 转换成json数据处理
                            JSONObject json = new JSONObject(value);
                            Object mIsSuccessful = json.get("isSuccessful");
                            String mIsSuccessfulString = mIsSuccessful.toString();
                            if (mIsSuccessfulString.equals("false")) {
                                showSimpleWarnDialog(json.get("errMessage").toString());
                            } else {
                                /**设置已登录*/
                                HSGlobal.getInstance().setLogin_flag(1);
                                showSimpleWarnDialog(HSMessages.RESETPASSWORDSUCCESS);
                                Intent intent = new Intent(ReaetPasswordActivity.this,HS_TabActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                        }
                    }
                }
                break;
            // rel1_1 simply closes this screen; rel1_2 opens CustomerInfomationActivity with
            // "state" set to "1".
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                int state = 1;
                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * onClick dispatches on exactly these view ids, so any new clickable view must be registered
     * here as well as handled there.
     */
    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.btn_Submit).setOnClickListener(this);
    }
}
