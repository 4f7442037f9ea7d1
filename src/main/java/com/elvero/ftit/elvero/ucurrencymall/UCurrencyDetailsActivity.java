/*
 * Shows one mall item's details from intent extras and decides whether it can be exchanged. The
 * decision compares the item's price with HSMessages.UBALANCE parsed as an integer. If the price
 * is affordable, the exchange button forwards the same item extras to ExchangeMerchandiseActivity.
 * If not, the button is relabelled and restyled and taps on it do nothing. The header buttons
 * close the page or open CustomerInfomationActivity.
 */
package com.elvero.ftit.elvero.ucurrencymall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvero.ftit.elvero.BaseActivity;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.customer_infomation.CustomerInfomationActivity;
import com.elvero.ftit.elvero.service.HSMessages;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

/**
 * 商品详情页面
 */

public class UCurrencyDetailsActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * url and productPhoto both come from the imageURL extra, so the two image views load the same
     * picture.
     */
    private String url,productPhoto,name,price,shipPrice,sold,itemID;
    /**
     * flag is set to 0 in parameter when the price is too high, and onClick forwards to the order
     * page only while it is still 1.
     */
    private int flag = 1;//1是有足够的U币兑换。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        parameter();
        registerOnClick();
    }

    /**
     * Each extra is copied only when present. shipPrice and price must be supplied, because equals
     * and parseInt are called on them.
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
        if(getIntent().getStringExtra("imageURL") != null)
        {
            productPhoto = getIntent().getStringExtra("imageURL");
        }
        if(getIntent().getStringExtra("name") != null)
        {
            name = getIntent().getStringExtra("name");
        }
        if(getIntent().getStringExtra("price") != null)
        {
            price = getIntent().getStringExtra("price");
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
        ImageView img_productPhoto = (ImageView) findViewById(R.id.img_productPhoto);
        TextView txt_MerchandiseName = (TextView) findViewById(R.id.txt_MerchandiseName);
        TextView txt_property = (TextView) findViewById(R.id.txt_property);
        TextView txt_uCurrency = (TextView) findViewById(R.id.txt_uCurrency);
        TextView txt_purchaseCount = (TextView) findViewById(R.id.txt_purchaseCount);
        Picasso.with(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_MerchandisePicture);
        Picasso.with(this).load(productPhoto).memoryPolicy(MemoryPolicy.NO_CACHE).into(img_productPhoto);
        txt_MerchandiseName.setText(name);
        if(shipPrice.equals("0")){
            txt_property.setText("包邮");
        }else {
            txt_property.setText("运费"+shipPrice+"元");
        }

        Button btn_exchange = (Button) findViewById(R.id.btn_exchangetwo);
        // For example, with price "300" and UBALANCE "200", the button reads "U币不足", uses the
        // shapetwo background, and flag becomes 0.
        if(Integer.parseInt(price) > Integer.parseInt(HSMessages.UBALANCE)){
            btn_exchange.setText("U币不足");
            btn_exchange.setBackgroundResource(R.drawable.shapetwo);
            flag = 0;
        }
        txt_uCurrency.setText("U币"+price);
        txt_purchaseCount.setText(sold+"人购买");

    }

    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel1_2).setOnClickListener(this);
        findViewById(R.id.btn_exchangetwo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1_1://返回U币商城列表页面
                finish();
                break;
            case R.id.rel1_2:
                Intent intent = new Intent();
                // The "state" extra is sent as the string "1" rather than as an int.
                intent.putExtra("state", String.valueOf(1));
                intent.setClass(this, CustomerInfomationActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_exchangetwo://兑换
                if(flag == 1) {
                    // Forwards only itemID, imageURL, name, sold, shipPrice and price, which are
                    // the extras the order page reads.
                    Intent intent1 = new Intent();
                    intent1.putExtra("itemID", itemID);
                    intent1.putExtra("imageURL", url);
                    intent1.putExtra("name", name);
                    intent1.putExtra("sold", sold);
                    intent1.putExtra("shipPrice", shipPrice);
                    intent1.putExtra("price", price);
                    intent1.setClass(this, ExchangeMerchandiseActivity.class);
                    startActivity(intent1);
                }
                break;

            default:
                break;
        }
    }

}
