/*
 * Shows the about-us screen and handles taps on its two rows: the first closes the screen and the
 * second opens the customer information screen.
 */
package com.elvero.ftit.elvero.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;

public class AboutUsActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must run after setContentView, because findViewById only finds views in the inflated
        // layout.
        registerOnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            case R.id.rel1_2:
                // The target screen receives this flag under the key "state" as the string "1",
                // not as an int.
                int state = 1;
                Intent intent = new Intent();
                intent.putExtra("state", String.valueOf(state));
                intent.setClass(AboutUsActivity.this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
    }
}
