/*
 * Drives the U币 mall from the login screen on: listing, paging, search, sort, district and city
 * filters, ads, item details and the exchange form's checks. The static helpers log in and return
 * the mall tab, build the activity an intent names, read list rows and item fields, and tap rows.
 * MallExchangeTest reuses these helpers. Most steps click a view and then wait until the list or a
 * text matches. The h2000dp qualifier gives a screen 2000dp high, so the loaded rows exist as list
 * children for rows() and tapRow().
 */
package com.elvero.ftit.elvero.ucurrencymall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import com.elvero.ftit.elvero.JobTestBase;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.homepage.AdsActivity;
import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.service.HSMessages;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** The U币 mall tab, item details and exchange, from the login screen on. */
@Config(qualifiers = "h2000dp")
public class MallJobsTest extends JobTestBase {
    @Before
    public void balanceAsAtStart() {
        HSMessages.UBALANCE = "0";
    }

    /**
     * Set by mall() to the tab screen of the latest login and read by MallExchangeTest to switch
     * tabs. It holds a previous test's screen until mall() runs again.
     */
    static HS_TabActivity tabs;

    /** Logs in and opens the tab U币商城; waits for the balance. */
    static UCurrencyMallActivity mall(String phone, String password, String balance) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once the login screen has started its next activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The cast fails if login starts anything other than the tab screen.
        tabs = (HS_TabActivity) build(startedBy(login));
        // Tab 1 holds the mall. Its screen is found through the tab host's local activity manager.
        tabs.getTabHost().setCurrentTab(1);
        UCurrencyMallActivity mall = (UCurrencyMallActivity) tabs.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> balance.equals(HSMessages.UBALANCE));
        // More than one child means at least one item row is present beside the header at child 0.
        waitFor(() -> list(mall).getChildCount() > 1);
        return mall;
    }

    static Activity build(Intent intent) throws Exception {
        // The intent must name a component. An implicit intent has none, and this line then
        // throws.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    static ListView list(Activity mall) {
        return mall.findViewById(R.id.lv_Ucurrency);
    }

    /** Texts of the shown item rows (header and footer left out), one row a line. */
    static String rows(Activity mall) {
        ListView lv = list(mall);
        StringBuilder out = new StringBuilder();
        // The loop starts at 1 to pass the header. The footer is dropped because it has no
        // txt_MerchandiseName. Only laid-out children are read, not adapter items; a row reads,
        // for example, "车载手机支架 包邮 U币20 35人购买 兑换".
        for (int i = 1; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (row.findViewById(R.id.txt_MerchandiseName) != null) {
                out.append(texts(row).replace('\n', ' ').trim()).append('\n');
            }
        }
        return out.toString();
    }

    /** The given field of the first n item rows, joined by spaces. */
    static String column(ListView lv, String key, int n) {
        StringBuilder out = new StringBuilder();
        // Reads adapter positions, so rows that are not laid out also count. Position 0 is the
        // header and count − 1 the footer, so at most count − 2 items are read. With a count of 10
        // and n = 8, positions 1 to 8 are read.
        for (int i = 1; i <= n && i < lv.getCount() - 1; i++) {
            // Each item is a Hashtable of fields such as name, price and sold.
            out.append(i > 1 ? " " : "").append(((Hashtable) lv.getItemAtPosition(i)).get(key));
        }
        return out.toString();
    }

    static void tapRow(ListView lv, int position) throws Exception {
        // The child index matches the adapter position only while the list sits at its top. The
        // position is also passed as the row id.
        waitFor(() -> lv.getChildCount() > position);
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    static String text(Activity a, int id) {
        // Throws if the id is absent or the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Mall row (1 = first item) -> details; returns the details screen. */
    static Activity details(Activity mall, int row) throws Exception {
        // Row 1 is the first item, because position 0 is the header.
        tapRow(list(mall), row);
        return build(startedBy(mall));
    }

    @Test
    public void itemListShowsItemsPagesFiltersAndBalanceButtons() throws Exception {
        UCurrencyMallActivity mall = mall("13800000001", "123456", "96");
        // balance 96: rows drawn before it arrived are redrawn against it
        waitFor(() -> rows(mall).equals("车载手机支架 包邮 U币20 35人购买 兑换\n汽车香水 包邮 U币30 52人购买 兑换\n"
                + "洗车毛巾套装 包邮 U币15 80人购买 兑换\n车用吸尘器 运费10元 U币120 12人购买 U币不足\n"));
        ListView lv = list(mall);
        // The fourth row above costs 120, more than the balance of 96, so it shows U币不足 where the
        // others show 兑换.
        lv.getChildAt(lv.getChildCount() - 1).performClick(); // the footer: load more
        // Each page adds four items. The count also includes the header and the footer, hence 8 +
        // 2.
        waitFor(() -> lv.getCount() == 8 + 2);
        lv.getChildAt(lv.getChildCount() - 1).performClick();
        waitFor(() -> lv.getCount() == 12 + 2);
        // Position 12 is the twelfth item, the last one of three pages.
        assertEquals("车载充电器", ((Hashtable) lv.getItemAtPosition(12)).get("name"));
        lv.setSelection(lv.getCount() - 1); // paging end: the footer asks for nothing more
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        // Once paging has ended, the footer carries this text and a click loads nothing, as the
        // unchanged count shows.
        assertEquals("All the data has been loaded\n", texts(footer));
        footer.performClick();
        assertEquals(12 + 2, lv.getCount());
        ((EditText) mall.findViewById(R.id.edt_SearchContent)).setText("香");
        waitFor(() -> rows(mall).equals("汽车香水 包邮 U币30 52人购买 兑换\n"));
        ((EditText) mall.findViewById(R.id.edt_SearchContent)).setText("");
        // Clearing the search brings back four rows.
        waitFor(() -> rows(mall).split("\n").length == 4);

        mall.findViewById(R.id.rel3_3).performClick();
        ListView sorts = mall.findViewById(R.id.lv_orderBy);
        // The sort sheet that rel3_3 opens has five entries: entry 1 sorts by lowest price, and
        // entry 4 by most sold.
        assertEquals(5, sorts.getAdapter().getCount());
        tapRow(sorts, 1);
        assertEquals("价格最低", text(mall, R.id.txt_collation));
        assertFalse(sorts.isShown());
        waitFor(() -> rows(mall).startsWith("洗车毛巾套装"));
        lv.getChildAt(lv.getChildCount() - 1).performClick(); // the next page keeps the order
        waitFor(() -> lv.getCount() == 8 + 2);
        // All eight loaded prices rise from 15 to 60, so the second page was fetched in the same
        // order.
        assertEquals("15 20 25 30 30 35 45 60", column(lv, "price", 8));
        mall.findViewById(R.id.rel3_3).performClick();
        tapRow(sorts, 4);
        assertEquals("购买最多", text(mall, R.id.txt_collation));
        // Under the new sort, the sold counts fall from 80.
        waitFor(() -> column(lv, "sold", 4).equals("80 60 52 40"));

        mall.findViewById(R.id.rel3_1).performClick();
        ListView districts = mall.findViewById(R.id.lv_district);
        assertTrue(districts.isShown());
        tapRow(districts, 1);
        assertEquals("徐汇区", text(mall, R.id.txt_districtName));
        // 徐汇区 leaves three items, still sorted by sold.
        waitFor(() -> rows(mall).startsWith("洗车毛巾套装") && rows(mall).split("\n").length == 3);
        assertFalse(districts.isShown());

        mall.findViewById(R.id.rel1_2).performClick(); // the district sheet follows the city
        tapRow(mall.findViewById(R.id.lv_city), 1);
        assertEquals("杭州市", text(mall, R.id.txt_city));
        // Picking 杭州市 resets the district label to 区域 instead of keeping 徐汇区.
        assertEquals("区域", text(mall, R.id.txt_districtName)); // 徐汇区 is not kept for 杭州市
        waitFor(() -> rows(mall).equals("方向盘套 包邮 U币50 11人购买 兑换\n遮阳挡 运费6元 U币40 6人购买 兑换\n"));
        mall.findViewById(R.id.rel3_1).performClick();
        // The district sheet now lists the two districts of 杭州市.
        assertEquals(2, districts.getAdapter().getCount());
        tapRow(districts, 0);
        assertEquals("西湖区", text(mall, R.id.txt_districtName));
        waitFor(() -> rows(mall).equals("方向盘套 包邮 U币50 11人购买 兑换\n"));

        mall.findViewById(R.id.rel3_2).performClick();
        ListView states = mall.findViewById(R.id.lv_state);
        tapRow(states, 0);
        // Entry 0 of the state sheet sets this label.
        assertEquals("兑换状态", text(mall, R.id.txt_merchandise));

        mall.findViewById(R.id.hom_ViewPager).findViewById(R.id.img_ads).performClick();
        Intent ad = startedBy(mall);
        assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
        // The ad page's URL travels as the AD_URL extra.
        assertTrue(ad.getStringExtra("AD_URL").endsWith("/data/ads/ad1.html"));
    }

    @Test
    public void failedLoadsEndTheirSpinners() throws Exception {
        // The mall is set up without a login, so no balance is awaited.
        UCurrencyMallActivity mall = Robolectric.buildActivity(UCurrencyMallActivity.class).setup().get();
        ListView lv = list(mall);
        PtrFrameLayout ptr = header(mall);
        stopBackend();
        // The finally block calls startBackend even when an assertion fails, so the retry below
        // and later tests run after it.
        try {
            lv.getChildAt(lv.getChildCount() - 1).performClick(); // load more
            assertTrue(latestDialogText().contains(HSMessages.NETWORK_ERROR));
            ptr.autoRefresh(true);
            // The failed refresh must stop the pull-to-refresh spinner at once.
            assertFalse(ptr.isRefreshing());
            assertEquals(2, lv.getCount()); // the emptied list is told: header and footer alone
        } finally {
            startBackend();
        }
        lv.getChildAt(lv.getChildCount() - 1).performClick(); // load more is asked again
        // After startBackend, load more gives the first four items.
        waitFor(() -> lv.getCount() == 4 + 2);
    }

    @Test
    public void adsStopTurningWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<UCurrencyMallActivity> controller = Robolectric.buildActivity(UCurrencyMallActivity.class).setup();
        ViewPager ads = controller.get().findViewById(R.id.hom_ViewPager);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds of idle time turn the ad pager to item 1.
        assertEquals(1, ads.getCurrentItem());
        controller.destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The pager is still at 1 after destroy, so the turning must stop when the screen is
        // destroyed.
        assertEquals(1, ads.getCurrentItem());
    }

    @Test
    public void itemDetailsOpenTheExchangeOnlyWhenTheBalanceCoversThePrice() throws Exception {
        UCurrencyMallActivity mall = mall("13800000001", "123456", "96");
        // Row 4, 车用吸尘器, costs 120 against a balance of 96.
        Activity dear = details(mall, 4);
        assertEquals("车用吸尘器 运费10元 U币120 12人购买", String.join(" ", text(dear, R.id.txt_MerchandiseName),
                text(dear, R.id.txt_property), text(dear, R.id.txt_uCurrency), text(dear, R.id.txt_purchaseCount)));
        assertEquals("U币不足", text(dear, R.id.btn_exchangetwo));
        dear.findViewById(R.id.btn_exchangetwo).performClick();
        // The U币不足 button starts no activity.
        assertNull(startedBy(dear));

        Activity cheap = details(mall, 1);
        assertEquals("包邮 U币20 35人购买", String.join(" ", text(cheap, R.id.txt_property),
                text(cheap, R.id.txt_uCurrency), text(cheap, R.id.txt_purchaseCount)));
        assertEquals("立即兑换", text(cheap, R.id.btn_exchangetwo));
        cheap.findViewById(R.id.btn_exchangetwo).performClick();
        Intent exchange = startedBy(cheap);
        assertEquals(ExchangeMerchandiseActivity.class.getName(), exchange.getComponent().getClassName());
        // The item ID and price travel as String extras.
        assertEquals("1", exchange.getStringExtra("itemID"));
        assertEquals("20", exchange.getStringExtra("price"));
    }

    /** Mall row -> details -> 立即兑换; waits for the balance on the exchange screen. */
    static Activity exchange(Activity mall, int row, String balance) throws Exception {
        Activity details = details(mall, row);
        details.findViewById(R.id.btn_exchangetwo).performClick();
        Activity exchange = build(startedBy(details));
        // Before any quantity tap, the remainder shows the balance itself. In MallExchangeTest it
        // shows 96 while the total is 25.
        waitFor(() -> balance.equals(text(exchange, R.id.txt_remainderMoney)));
        return exchange;
    }

    /**
     * Throws if the view is not an EditText. Setting the text is enough for the search box to
     * reload the list, as the tests show.
     */
    static void fill(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void exchangeChecksQuantityFieldsInOrderAndTheBalance() throws Exception {
        UCurrencyMallActivity mall = mall("13800000001", "123456", "96");
        Activity details = details(mall, 1);
        details.findViewById(R.id.btn_exchangetwo).performClick();
        // The backend is stopped before the exchange screen is built, so that screen's balance
        // load fails.
        stopBackend();
        try { // no balance: the quantity still counts
            Activity noBalance = build(startedBy(details));
            waitFor(() -> latestDialogText().contains(HSMessages.NETWORK_ERROR));
            // One tap from the starting quantity 1 gives 2, and the total 2 × 20 = 40 is shown
            // even without a balance.
            noBalance.findViewById(R.id.rel3_3).performClick();
            assertEquals("2 40", text(noBalance, R.id.tv_number) + " " + text(noBalance, R.id.txt_money));
        } finally {
            startBackend();
        }
        Activity exchange = exchange(mall, 1, "96"); // 车载手机支架, 20 U币
        exchange.findViewById(R.id.rel3_1).performClick();
        // One minus from 1 gives quantity 0, total 0 and remainder 96 − 0.
        assertEquals("0 0 96", String.join(" ", text(exchange, R.id.tv_number),
                text(exchange, R.id.txt_money), text(exchange, R.id.txt_remainderMoney)));
        exchange.findViewById(R.id.rel3_1).performClick();
        // A minus at 0 is refused with the NUMBER message, and the quantity stays 0.
        assertTrue(latestDialogText().contains(HSMessages.NUMBER));
        assertEquals("0", text(exchange, R.id.tv_number));

        // Each step clears the previous step's complaint, so submit reports the next check in
        // turn: name, empty phone, phone length, then quantity 0. A change to the order of the
        // screen's checks breaks this table.
        String[][] steps = {{"", "", HSMessages.PERSON_NAME}, {"Wang", "", HSMessages.EMPTY_PHONE_NUMBER},
                {"Wang", "12345", HSMessages.EMPTY_PHONE_LENGTH}, {"Wang", "13912345678", HSMessages.MIN_NUMBER}};
        for (String[] step : steps) {
            fill(exchange, R.id.edt_contacts, step[0]);
            fill(exchange, R.id.edt_contactNumber, step[1]);
            exchange.findViewById(R.id.btn_Submit).performClick();
            assertTrue(step[2], latestDialogText().contains(step[2]));
        }
        for (int i = 0; i < 5; i++) {
            exchange.findViewById(R.id.rel3_3).performClick();
        }
        // Five taps from 0 give 5 × 20 = 100 and a remainder of 96 − 100 = −4.
        assertEquals("5 100 -4", String.join(" ", text(exchange, R.id.tv_number),
                text(exchange, R.id.txt_money), text(exchange, R.id.txt_remainderMoney)));
        exchange.findViewById(R.id.btn_Submit).performClick();
        assertTrue(latestDialogText().contains("U币不足，当前U币余额为96"));
        // The short balance blocks the submit. rel_10 is the view that MallExchangeTest sees shown
        // after a successful submit.
        assertFalse(exchange.findViewById(R.id.rel_10).isShown());
    }
}
