/*
 * Serves as a settings screen that routes each click to another screen: back, customer
 * information, password change, share and about. The exit button shows a confirmation dialog; on
 * confirm it deletes the locally stored user, sets the login flag to NO_LOGIN_FLAG and starts
 * LoginActivity in a fresh task. All listeners are set in onCreate and dispatched by view id in
 * onClick.
 */
package com.elvero.ftit.elvero.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elvero.ftit.elvero.LocalDBService;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;

/**
 * 设置
 */
public class SetActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel2).setOnClickListener(this);
        findViewById(R.id.rel3).setOnClickListener(this);
        findViewById(R.id.rel4).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                int state = 1;
                Intent intent1 = new Intent();
                // The "state" extra is passed as the string "1", matching what the other screens
                // send for this same header button.
                intent1.putExtra("state", String.valueOf(state));
                intent1.setClass(this, CustomerInfomationActivity.class);
                startActivity(intent1);
                break;
            case R.id.rel2:
                //修改密码
                Intent intent2 = new Intent();
                intent2.setClass(this, ReaetPasswordActivity.class);
                startActivity(intent2);
                break;
            case R.id.rel3:
                //分享给朋友
                Intent intent3 = new Intent();
                intent3.setClass(this, ShareActivity.class);
                startActivity(intent3);
                break;
            case R.id.rel4:
                //关于我们
                Intent intent4 = new Intent();
                intent4.setClass(this, AboutUsActivity.class);
                startActivity(intent4);
                break;

            case R.id.btn_exit:
                // Only the confirm button runs the logout steps; this code gives the cancel button
                // no listener of its own.
                new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("返返修车")
                        .setContentText("退出后不会删除任何历史数据，下次登录依然可以使用本帐号")
                        .setCancelText("取消")
                        .setConfirmText("退出帐号")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                //清除本地数据
                                LocalDBService localDBService = new LocalDBService();
                                // Clearing the stored user and resetting the global login flag
                                // both happen before LoginActivity starts, so it sees a logged-out
                                // state.
                                localDBService.deleteUser();

                                HSGlobal.getInstance().setLogin_flag(HSConstants.NO_LOGIN_FLAG);

                                Intent intent = new Intent();
                                intent.setClass(SetActivity.this, LoginActivity.class);
                                // NEW_TASK combined with CLEAR_TASK removes every existing
                                // activity in the task, so pressing back from the login screen
                                // cannot return to this or earlier screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
                break;
        }
    }
}
