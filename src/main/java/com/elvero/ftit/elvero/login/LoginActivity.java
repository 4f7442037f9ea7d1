/*
 * Entry screen for logging in. onCreate first stores the last GPS fix in HSGlobal, then either
 * jumps straight to the tabs when getUserLoginInfo reports a saved login or shows the form. Button
 * taps check the fields locally before calling CheckLogin through Retrofit. On success the user's
 * profile goes into HSGlobal and the next screen replaces the whole task; on failure a warning
 * dialog is shown.
 */
package com.elvero.ftit.elvero.login;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.model.UserDataModel;
import com.elvero.ftit.elvero.model.UserModel;
import com.elvero.ftit.elvero.my.ReaetPasswordActivity;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;
import com.elvero.ftit.elvero.service.IntentKeyDefine;
import com.elvero.ftit.elvero.service.UserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Only an existing last-known GPS fix is used; without one, the stored coordinates stay as
        // they were.
        Location location = ((LocationManager) getSystemService(LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            HSGlobal.getInstance().setLast_loc_lat(location.getLatitude());
            HSGlobal.getInstance().setLast_loc_lon(location.getLongitude());
        }
        // With a saved login the form is never shown, and returning here keeps setContentView from
        // running on a finishing activity.
        if (getUserLoginInfo()) {
            startActivity(new Intent(this, HS_TabActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.txt_forgetPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The phone is read before the switch because both the login and forgot-password paths
        // need it; trim makes input of only spaces count as empty.
        String phone = ((EditText) findViewById(R.id.edt_phone)).getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                String password = ((EditText) findViewById(R.id.edt_password)).getText().toString().trim();
                // The phone is checked before the password, so with both empty only the account
                // warning appears.
                if (phone.length() == 0) {
                    showSimpleWarnDialog(HSMessages.ACCOUNT);
                } else if (password.length() == 0) {
                    showSimpleWarnDialog(HSMessages.PASSWORD);
                } else {
                    checkLogin(phone, password);
                }
                break;
            case R.id.txt_forgetPassword:
                if (phone.length() == 0) {
                    showSimpleWarnDialog(HSMessages.EMPTY_PHONE_NUMBER);
                } else {
                    // The typed phone is passed under TELEPHONE_NUMBER to the reset screen.
                    Intent intent = new Intent(this, ReaetPasswordActivity.class);
                    intent.putExtra(IntentKeyDefine.TELEPHONE_NUMBER, phone);
                    startActivity(intent);
                }
                break;
        }
    }

    private void checkLogin(String phone, String password) {
        restAdapter.create(UserService.class).CheckLogin(phone, password, getDeviceToken(),
                getVersionName(), 1, new Callback<UserDataModel>() {
                    @Override
                    public void success(UserDataModel model, Response response) {
                        // A reply the server marks unsuccessful shows the server's own error text,
                        // and the user stays on the form.
                        if (!model.isSuccessful()) {
                            showSimpleWarnDialog(model.getErrMessage());
                            return;
                        }
                        UserModel user = model.getUserData();
                        setUserLoginInfo(user);
                        // Flag 1 marks the session as logged in within HSGlobal.
                        HSGlobal.getInstance().setLogin_flag(1);
                        HSGlobal.getInstance().setNickName(user.getNickName());
                        HSGlobal.getInstance().setSex(user.getSex());
                        HSGlobal.getInstance().setAvatarURL(user.getAvatarURL());
                        // An avatar URL that is null or empty sends the user to upload a photo
                        // first; any other value goes straight to the tabs.
                        boolean noAvatar = user.getAvatarURL() == null || user.getAvatarURL().length() == 0;
                        Intent intent = new Intent(LoginActivity.this,
                                noAvatar ? UploadPhotosActivity.class : HS_TabActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the login screen and anything under it,
                        // so Back doesn't return to the form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Transport and conversion failures all show the same network warning.
                        showSimpleWarnDialog(HSMessages.NETWORK_ERROR);
                    }
                });
    }
}
