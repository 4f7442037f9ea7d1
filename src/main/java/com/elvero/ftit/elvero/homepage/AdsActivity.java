/*
 * Shows a web page whose address arrives in the AD_URL intent extra, inside a full-screen WebView
 * with JavaScript enabled. Links the page opens load in the same WebView, and tapping rel1_1
 * closes the screen.
 */
package com.elvero.ftit.elvero.homepage;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;

public class AdsActivity extends BaseActivity implements View.OnClickListener {


    WebView webView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ads);
        // Without the extra, url stays null.
        if (getIntent().getStringExtra("AD_URL") != null) {
            url = getIntent().getStringExtra("AD_URL");
        }

        findViewById(R.id.rel1_1).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView2);
        webHtml();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1:
                finish();
                break;
            default:
                break;
        }
    }
    private void webHtml()
    {
        try{
             webView.loadUrl(url);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
