/*
 * Runs one U币 exchange to its end and checks where it shows afterwards: the balance, the order
 * record the server holds, the mall's sold count, the exchange list and the U币 details. It reuses
 * MallJobsTest's helpers and the tab screen that mall() leaves in MallJobsTest.tabs.
 */
package com.elvero.ftit.elvero.ucurrencymall;

import static com.elvero.ftit.elvero.ucurrencymall.MallJobsTest.build;
import static com.elvero.ftit.elvero.ucurrencymall.MallJobsTest.exchange;
import static com.elvero.ftit.elvero.ucurrencymall.MallJobsTest.fill;
import static com.elvero.ftit.elvero.ucurrencymall.MallJobsTest.mall;
import static com.elvero.ftit.elvero.ucurrencymall.MallJobsTest.rows;
import static com.elvero.ftit.elvero.ucurrencymall.MallJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvero.ftit.elvero.AccountJobsTest;
import com.elvero.ftit.elvero.JobTestBase;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.my.UMoneyDetailsActivity;
import com.elvero.ftit.elvero.service.HSMessages;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The mall exchange to its end, in a stand-in of its own: the exchange and where it shows afterwards. */
@Config(qualifiers = "h2000dp")
public class MallExchangeTest extends JobTestBase {
    @Test
    public void exchangeLowersTheBalanceAndShowsInMyExchangesAndDetails() throws Exception {
        // The balance is a static that is shared across tests, and this class has no @Before to
        // reset it. A value left by another test would let mall() stop waiting early.
        HSMessages.UBALANCE = "0";
        UCurrencyMallActivity mall = mall("13800000001", "123456", "96");
        fill(mall, R.id.edt_SearchContent, "脚垫");
        waitFor(() -> rows(mall).equals("脚垫防滑垫 包邮 U币25 60人购买 兑换\n"));
        // Row 1 is the only row after the search. The item costs 25.
        Activity exchange = exchange(mall, 1, "96");
        assertEquals("25", text(exchange, R.id.txt_money));
        exchange.findViewById(R.id.rel3_3).performClick();
        // One tap from quantity 1 gives 2, so the total is 2 × 25 = 50 and the remainder is 96 −
        // 50 = 46.
        assertEquals("2 50 46", String.join(" ", text(exchange, R.id.tv_number),
                text(exchange, R.id.txt_money), text(exchange, R.id.txt_remainderMoney)));
        fill(exchange, R.id.edt_contacts, "王小明");
        fill(exchange, R.id.edt_contactNumber, "13912345678");
        fill(exchange, R.id.edt_address, "上海市浦东新区张杨路500号3号楼");
        exchange.findViewById(R.id.btn_Submit).performClick();
        assertTrue(exchange.findViewById(R.id.rel_10).isShown());
        // The order stored for user 1 must carry the contact name and address that were typed.
        String held = AccountJobsTest.api("/Setting/GetUMoneyDetail?userID=1").getString("itemorders");
        assertTrue(held, held.contains("\"王小明\"") && held.contains("\"上海市浦东新区张杨路500号3号楼\""));
        fill(mall, R.id.edt_SearchContent, "脚垫"); // typed again: the list is asked anew
        // Sold rises from 60 to 62 by the two items just exchanged.
        waitFor(() -> rows(mall).contains("62人购买"));

        HS_TabActivity tabs = MallJobsTest.tabs;
        tabs.getTabHost().setCurrentTab(2);
        Activity center = tabs.getLocalActivityManager().getCurrentActivity();
        // Tab 2's screen must show the lowered balance.
        waitFor(() -> "46".equals(text(center, R.id.txt_myUMoneyValue)));
        center.findViewById(R.id.rel5).performClick();
        // rel5 opens the exchange list and rel4 the U币 screen. Each screen is built from the
        // intent that its caller started.
        Activity mine = build(startedBy(center));
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("脚垫防滑垫"));
        assertTrue(texts(mine.getWindow().getDecorView()).contains("共2件商品\n合计:50U币"));
        center.findViewById(R.id.rel4).performClick();
        Activity uMoney = build(startedBy(center));
        uMoney.findViewById(R.id.txt_Details).performClick();
        Activity details = build(startedBy(uMoney));
        assertEquals(UMoneyDetailsActivity.class, details.getClass());
        // The details entry shows the item with the 50 U币 it cost.
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("脚垫防滑垫\n-50"));
    }
}
