/*
 * Shows one of three scrolling panels (rel4, rel5, rel6), each paired with a header label and an
 * indicator image, and switches between them when a header is tapped. The intent extra "state"
 * picks the panel shown first: "2" opens the rel5 panel, and any other value or no value opens
 * rel4. onCreate inflates the layout, sets the start panel, wires the click handlers and fills the
 * rel6 panel's text view with a fixed agreement text. Each switch sets all three label colours and
 * all six visibilities, so what shows never depends on what was shown before.
 */
package com.elvero.ftit.elvero.customer_infomation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvero.ftit.elvero.R;

/**
 *  在维修、费用、协议三个页面之间切换的界面
 */
public class CustomerInfomationActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the "state" intent extra; stays null when the extra is missing and is read only once,
     * in initialState.
     */
    private String state;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_infomation);
        // When the extra is absent, state stays null. That is harmless because initialState calls
        // equals on the literal "2", so null just falls through to the default branch.
        if (getIntent().getStringExtra("state") != null){
            state = getIntent().getStringExtra("state");
        }
        // Both calls look views up in the layout, so they must run after setContentView or
        // findViewById returns null and the casts and setters fail.
        initialState();
        registerOnClick();
        // The agreement is one literal whose \n runs give the blank-line spacing. It is written
        // into txt_Protocol with a capital P, which is a different id from the txt_protocol tab
        // label the switch methods recolour.
        String content = "\n甲方 : 上海XXX信息科技有限公司\n联系电话 : 021-5550-0100\n\n\n乙方(姓名)：\n身份证号码：\n联系电话：\n\n\n根据《中华人民共和国合同法》，《中华人民共和国消费者权益保护法》，为明确双方权利义务关系，经双方协商一致，在自愿，平等的基础上达成如下协议，共同遵守\n\n\n\n一、服务内容与条款\na)甲方作为信息资源的平台向乙方提供汽车维修企业和站点的介绍和评价信息，供乙方自由选择，以用于自有车辆的维修保养服务。\nb)甲方在向乙方提供信息服务的过程中，并不收取乙方任何费用，不存在任何需要对乙方作出责任赔偿的情况。\nc)甲方事先会与各个正规汽车维修企业签订合作协议，汽车维修企业在完成客户的维修委托，得到客户服务认可并完成付款后，汽车维修企业会从经营利润中提取一部分利益给到 甲方，作为介绍客户的信息服务费。\nd)甲方将在乙方完成去汽车维修企业维修的事项，并上传相关的发票，维修清单等凭证后，在甲方审核并确认真实性后，在一定时间周期内给予乙方一定的会员消费积分的奖励，但是否奖励的最终判断将以甲方的认定为准。乙方获得的积分可在甲方的平台商城中进行消费，也可用于抵扣会员费用等。\ne)乙方在甲方的积分商城中购买的所有物品不享受任何保修和质保服务。\nf)乙方必须在遵循《保险法》，《机动车保险条例》等保险法规，自觉杜绝伪造事故，虚开发票等等任何骗保行为，任何人任何组织不得利用甲方平台进行骗保行为。甲方一旦发现涉嫌骗保行为的账户，将立即拉入黑名单，永久查封会员账户并向公安机关报案。\n\n二、纠纷解决方式\n本确认单中规定的服务在执行过程中发生纠纷，双方协商不成的，任何一方可向有管辖权的人民法院起诉 。";
        TextView txt_Protocol = (TextView)findViewById(R.id.txt_Protocol);
        txt_Protocol.setText(content);
    }

    @Override
    public void onClick(View v) {
        // Every id handled here is registered in registerOnClick. A click from any other view
        // matches no case and does nothing.
        switch (v.getId()){
            case R.id.rel1_1 :
                // rel1_1 closes this screen and returns to whatever started it.
                finish();
                break;
            case R.id.rel2_1 :
                maintain();
                break;
            case R.id.rel2_2 :
                money();
                break;
            case R.id.rel2_3 :
                protocol();
                break;
        }
    }

    /**
     * Repeats the body of money() when state is "2" and of maintain() otherwise. For example, with
     * state "2", rel5 becomes visible and txt_money turns font1, while the other two tabs turn
     * font2 with their panels gone.
     */
    private void initialState() {
        if ("2".equals(state)){
            TextView txt_maintain = (TextView) findViewById(R.id.txt_maintain);
            ImageView img_maintain = (ImageView) findViewById(R.id.img_maintain);
            ScrollView rel4 = (ScrollView) findViewById(R.id.rel4);
            // font1 marks the selected tab and font2 the unselected ones. The indicator image is
            // VISIBLE only on the selected tab.
            txt_maintain.setTextColor(getResources().getColor(R.color.font2));
            img_maintain.setVisibility(View.GONE);
            // GONE rather than INVISIBLE, so hidden panels take up no space in the layout.
            rel4.setVisibility(View.GONE);
            TextView txt_money = (TextView) findViewById(R.id.txt_money);
            ImageView img_money = (ImageView) findViewById(R.id.img_money);
            ScrollView rel5 = (ScrollView) findViewById(R.id.rel5);
            txt_money.setTextColor(getResources().getColor(R.color.font1));
            img_money.setVisibility(View.VISIBLE);
            rel5.setVisibility(View.VISIBLE);
            TextView txt_protocol = (TextView) findViewById(R.id.txt_protocol);
            ImageView img_protocol = (ImageView) findViewById(R.id.img_protocol);
            ScrollView rel6 = (ScrollView) findViewById(R.id.rel6);
            txt_protocol.setTextColor(getResources().getColor(R.color.font2));
            img_protocol.setVisibility(View.GONE);
            rel6.setVisibility(View.GONE);
        } else {
            // Default branch, used for null and for every value except "2". Even a value such as
            // "3" opens rel4 here, not rel6.
            TextView txt_maintain = (TextView) findViewById(R.id.txt_maintain);
            ImageView img_maintain = (ImageView) findViewById(R.id.img_maintain);
            ScrollView rel4 = (ScrollView) findViewById(R.id.rel4);
            txt_maintain.setTextColor(getResources().getColor(R.color.font1));
            img_maintain.setVisibility(View.VISIBLE);
            rel4.setVisibility(View.VISIBLE);
            TextView txt_money = (TextView) findViewById(R.id.txt_money);
            ImageView img_money = (ImageView) findViewById(R.id.img_money);
            ScrollView rel5 = (ScrollView) findViewById(R.id.rel5);
            txt_money.setTextColor(getResources().getColor(R.color.font2));
            img_money.setVisibility(View.GONE);
            rel5.setVisibility(View.GONE);
            TextView txt_protocol = (TextView) findViewById(R.id.txt_protocol);
            ImageView img_protocol = (ImageView) findViewById(R.id.img_protocol);
            ScrollView rel6 = (ScrollView) findViewById(R.id.rel6);
            txt_protocol.setTextColor(getResources().getColor(R.color.font2));
            img_protocol.setVisibility(View.GONE);
            rel6.setVisibility(View.GONE);
        }
    }

    /**
     * Only these four views report clicks to onClick. Any header added to the switch needs a line
     * here too.
     */
    private void registerOnClick() {
        findViewById(R.id.rel1_1).setOnClickListener(this);
        findViewById(R.id.rel2_1).setOnClickListener(this);
        findViewById(R.id.rel2_2).setOnClickListener(this);
        findViewById(R.id.rel2_3).setOnClickListener(this);
    }

    /**
     * Selects the first tab by showing rel4 and hiding rel5 and rel6. Because every view is set
     * explicitly, tapping the already selected tab just reapplies the same state.
     */
    private void maintain() {
        TextView txt_maintain = (TextView) findViewById(R.id.txt_maintain);
        ImageView img_maintain = (ImageView) findViewById(R.id.img_maintain);
        ScrollView rel4 = (ScrollView) findViewById(R.id.rel4);
        txt_maintain.setTextColor(getResources().getColor(R.color.font1));
        img_maintain.setVisibility(View.VISIBLE);
        rel4.setVisibility(View.VISIBLE);
        TextView txt_money = (TextView) findViewById(R.id.txt_money);
        ImageView img_money = (ImageView) findViewById(R.id.img_money);
        ScrollView rel5 = (ScrollView)findViewById(R.id.rel5);
        txt_money.setTextColor(getResources().getColor(R.color.font2));
        img_money.setVisibility(View.GONE);
        rel5.setVisibility(View.GONE);
        // The lookups here run in a different order than in the other methods, but each setter
        // still targets its own view, so the result is the same.
        ScrollView rel6 = (ScrollView) findViewById(R.id.rel6);
        TextView txt_protocol = (TextView) findViewById(R.id.txt_protocol);
        ImageView img_protocol = (ImageView) findViewById(R.id.img_protocol);
        txt_protocol.setTextColor(getResources().getColor(R.color.font2));
        img_protocol.setVisibility(View.GONE);
        rel6.setVisibility(View.GONE);
    }

    /**
     * Selects the second tab: shows rel5, highlights txt_money and hides the other two panels and
     * indicators.
     */
    private void money() {
        TextView txt_maintain = (TextView) findViewById(R.id.txt_maintain);
        ImageView img_maintain = (ImageView) findViewById(R.id.img_maintain);
        ScrollView rel4 = (ScrollView) findViewById(R.id.rel4);
        txt_maintain.setTextColor(getResources().getColor(R.color.font2));
        img_maintain.setVisibility(View.GONE);
        rel4.setVisibility(View.GONE);
        TextView txt_money = (TextView) findViewById(R.id.txt_money);
        ImageView img_money = (ImageView) findViewById(R.id.img_money);
        ScrollView rel5 = (ScrollView)findViewById(R.id.rel5);
        txt_money.setTextColor(getResources().getColor(R.color.font1));
        img_money.setVisibility(View.VISIBLE);
        rel5.setVisibility(View.VISIBLE);
        TextView txt_protocol = (TextView) findViewById(R.id.txt_protocol);
        ImageView img_protocol = (ImageView) findViewById(R.id.img_protocol);
        ScrollView rel6 = (ScrollView) findViewById(R.id.rel6);
        txt_protocol.setTextColor(getResources().getColor(R.color.font2));
        img_protocol.setVisibility(View.GONE);
        rel6.setVisibility(View.GONE);
    }

    /**
     * Selects the third tab. Apart from this click handler, nothing in the code makes rel6, the
     * panel holding the agreement text, visible.
     */
    private void protocol() {
        TextView txt_maintain = (TextView) findViewById(R.id.txt_maintain);
        ImageView img_maintain = (ImageView) findViewById(R.id.img_maintain);
        ScrollView rel4 = (ScrollView) findViewById(R.id.rel4);
        txt_maintain.setTextColor(getResources().getColor(R.color.font2));
        img_maintain.setVisibility(View.GONE);
        rel4.setVisibility(View.GONE);
        TextView txt_money = (TextView) findViewById(R.id.txt_money);
        ImageView img_money = (ImageView) findViewById(R.id.img_money);
        ScrollView rel5 = (ScrollView)findViewById(R.id.rel5);
        txt_money.setTextColor(getResources().getColor(R.color.font2));
        img_money.setVisibility(View.GONE);
        rel5.setVisibility(View.GONE);
        TextView txt_protocol = (TextView) findViewById(R.id.txt_protocol);
        ImageView img_protocol = (ImageView) findViewById(R.id.img_protocol);
        ScrollView rel6 = (ScrollView) findViewById(R.id.rel6);
        txt_protocol.setTextColor(getResources().getColor(R.color.font1));
        img_protocol.setVisibility(View.VISIBLE);
        rel6.setVisibility(View.VISIBLE);
    }
}
