/*
 * Share screen: the top row closes it, and the share button offers a fixed invitation text to any
 * app that accepts plain text.
 */
package com.elvero.ftit.elvero.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvero.ftit.elvero.R;

public class ShareActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            case R.id.btn_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "我在用这个应用找修理站、预约修车，修完还能拿U币返现，一起来试试吧！");
                // Wrapping the intent in a chooser makes the system ask which app to use every
                // time, rather than reusing a default.
                startActivity(Intent.createChooser(intent, "分享给朋友"));
                break;
        }
    }
}
