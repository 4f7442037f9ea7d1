package com.elvero.ftit.elvero.ucurrencymall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Hashtable;

import com.elvero.ftit.elvero.JobTestBase;
import com.elvero.ftit.elvero.R;
import com.elvero.ftit.elvero.homepage.AdsActivity;
import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.my.MyExchangeActivity;
import com.elvero.ftit.elvero.my.UMoneyDetailsActivity;
import com.elvero.ftit.elvero.service.HSMessages;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Jobs 20-22: the U币 mall tab, item details and exchange, from the login screen on. */
@Config(qualifiers = "h2000dp")
public class MallJobsTest extends JobTestBase {
    private HS_TabActivity tabs;

    @Before
    public void balanceAsAtStart() {
        HSMessages.UBALANCE = "0";
    }

    /** Logs in (user 2 skips the head portrait) and opens the tab U币商城; waits for the balance. */
    private UCurrencyMallActivity mall(String phone, String password, String balance) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity next = build(startedBy(login));
        if (!(next instanceof HS_TabActivity)) {
            next.findViewById(R.id.txt_Skip).performClick();
            next = build(startedBy(next));
        }
        tabs = (HS_TabActivity) next;
        tabs.getTabHost().setCurrentTab(1);
        UCurrencyMallActivity mall = (UCurrencyMallActivity) tabs.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> balance.equals(HSMessages.UBALANCE));
        waitFor(() -> list(mall).getChildCount() > 1);
        return mall;
    }

    private static Activity build(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static ListView list(Activity mall) {
        return mall.findViewById(R.id.lv_Ucurrency);
    }

    /** Texts of the shown item rows (header and footer left out), one row a line. */
    private static String rows(Activity mall) {
        ListView lv = list(mall);
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (row.findViewById(R.id.txt_MerchandiseName) != null) {
                out.append(texts(row).replace('\n', ' ').trim()).append('\n');
            }
        }
        return out.toString();
    }

    private static void tapRow(ListView lv, int position) throws Exception {
        waitFor(() -> lv.getChildCount() > position);
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Mall row (1 = first item) -> details; returns the details screen. */
    private static Activity details(Activity mall, int row) throws Exception {
        tapRow(list(mall), row);
        return build(startedBy(mall));
    }

    @Test
    public void itemListShowsItemsPagesFiltersAndBalanceButtons() throws Exception {
        UCurrencyMallActivity mall = mall("13800000001", "123456", "96");
        // balance 96: rows drawn before it arrived are redrawn against it
        assertEquals("车载手机支架 包邮 U币20 35人购买 兑换\n汽车香水 包邮 U币30 52人购买 兑换\n"
                + "洗车毛巾套装 包邮 U币15 80人购买 兑换\n车用吸尘器 运费10元 U币120 12人购买 U币不足\n", rows(mall));
        ListView lv = list(mall);
        lv.getChildAt(lv.getChildCount() - 1).performClick(); // the footer: load more
        waitFor(() -> lv.getCount() == 8 + 2);
        lv.getChildAt(lv.getChildCount() - 1).performClick();
        waitFor(() -> lv.getCount() == 12 + 2);
        assertEquals("车载充电器", ((Hashtable) lv.getItemAtPosition(12)).get("name"));
        lv.setSelection(lv.getCount() - 1); // paging end: the footer asks for nothing more
        waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals("All the data has been loaded\n", texts(footer));
        footer.performClick();
        waitFor(() -> lv.getCount() == 12 + 2);
        ((EditText) mall.findViewById(R.id.edt_SearchContent)).setText("香");
        waitFor(() -> rows(mall).equals("汽车香水 包邮 U币30 52人购买 兑换\n"));
        ((EditText) mall.findViewById(R.id.edt_SearchContent)).setText("");
        waitFor(() -> rows(mall).split("\n").length == 4);

        mall.findViewById(R.id.rel1_2).performClick();
        ListView cities = mall.findViewById(R.id.lv_city);
        tapRow(cities, 1);
        assertEquals("杭州市", text(mall, R.id.txt_city));
        waitFor(() -> rows(mall).equals("方向盘套 包邮 U币50 11人购买 兑换\n遮阳挡 运费6元 U币40 6人购买 兑换\n"));
        mall.findViewById(R.id.rel1_2).performClick();
        tapRow(cities, 0);
        waitFor(() -> lv.getCount() == 4 + 2);

        mall.findViewById(R.id.rel3_1).performClick();
        ListView districts = mall.findViewById(R.id.lv_district);
        assertTrue(districts.isShown());
        tapRow(districts, 1);
        assertEquals("徐汇区", text(mall, R.id.txt_districtName));
        waitFor(() -> rows(mall).startsWith("洗车毛巾套装") && rows(mall).split("\n").length == 3);
        assertFalse(districts.isShown());

        mall.findViewById(R.id.rel3_3).performClick();
        ListView sorts = mall.findViewById(R.id.lv_orderBy);
        assertEquals(5, sorts.getAdapter().getCount());
        tapRow(sorts, 4);
        assertEquals("购买最多", text(mall, R.id.txt_collation));
        assertFalse(sorts.isShown());
        mall.findViewById(R.id.rel3_2).performClick();
        ListView states = mall.findViewById(R.id.lv_state);
        tapRow(states, 0);
        assertEquals("兑换状态", text(mall, R.id.txt_merchandise));

        mall.findViewById(R.id.hom_ViewPager).findViewById(R.id.img_ads).performClick();
        Intent ad = startedBy(mall);
        assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(ad.getStringExtra("AD_URL").endsWith("/data/ads/ad1.html"));
    }
}
