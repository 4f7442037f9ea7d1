package com.elvero.ftit.elvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.elvero.ftit.elvero.homepage.AdsActivity;
import com.elvero.ftit.elvero.homepage.HomePageActivity;
import com.elvero.ftit.elvero.homepage.MapActivity;
import com.elvero.ftit.elvero.homepage.MoreCommentActivity;
import com.elvero.ftit.elvero.homepage.ReservationRepairActivity;
import com.elvero.ftit.elvero.homepage.ShopDetailsActivity;
import com.elvero.ftit.elvero.homepage.ShopPhotoActivity;
import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.service.HSConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

public class RepairShopJobsTest extends JobTestBase {
    private HS_TabActivity tabs;

    /** The app's start: device location, log in, tab 修理站. */
    private HomePageActivity home() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        tabs = Robolectric.buildActivity(HS_TabActivity.class, startedBy(login)).setup().get();
        return (HomePageActivity) tabs.getLocalActivityManager().getCurrentActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent next = startedBy(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts of every row the list's adapter holds. */
    private static String list(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        StringBuilder out = new StringBuilder();
        for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + rows(a, id); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            out.append(shown(row));
        }
        return out.toString();
    }

    private static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += shown(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    private static int rows(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        return lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() : lv.getAdapter().getCount();
    }

    private static void tapRow(Activity a, int id, int row) {
        ListView lv = (ListView) a.findViewById(id);
        int pos = row + lv.getHeaderViewsCount();
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    private static void loadMore(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.lv_HomePage);
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
    }

    /** The shown view with this text (action sheet buttons). */
    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapText(Activity a, String text) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    @Test
    public void tabsAndShopListWithAdsLocationAndPaging() throws Exception {
        HomePageActivity home = home();
        assertEquals(3, tabs.getTabWidget().getTabCount());
        tabs.getTabHost().setCurrentTab(1);
        assertEquals(HSConstants.TAB_SHOP, tabs.getTabHost().getCurrentTabTag());
        assertEquals("UCurrencyMallActivity", tabs.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
        tabs.getTabHost().setCurrentTab(0);
        assertEquals(HSConstants.TAB_REPAIR, tabs.getTabHost().getCurrentTabTag());

        String shown = list(home, R.id.lv_HomePage);
        assertEquals(4, rows(home, R.id.lv_HomePage));
        assertTrue(shown, shown.startsWith("安达汽修中心\n返5%U币\n黄浦区南京东路100号\n评论\n3条\n0m\n"));
        assertTrue(shown, shown.contains("通利4S店\n返3%U币\n徐汇区漕溪北路20号\n评论\n1条\n5km\n"));

        assertEquals(3, ((ViewGroup) home.findViewById(R.id.ll_dot)).getChildCount());
        ViewPager ads = (ViewPager) home.findViewById(R.id.hom_ViewPager);
        ads.setCurrentItem(1);
        ads.getChildAt(0).findViewById(R.id.img_ads).performClick();
        AdsActivity ad = open(AdsActivity.class, home);
        ShadowWebView web = shadowOf((android.webkit.WebView) ad.findViewById(R.id.webView2));
        assertEquals(HSConstants.ELVERO_URL + "ads/ad2.html", web.getLastLoadedUrl());

        loadMore(home);
        loadMore(home);
        assertEquals(12, rows(home, R.id.lv_HomePage));
        loadMore(home);
        assertEquals(12, rows(home, R.id.lv_HomePage));
        ((in.srain.cube.views.ptr.PtrFrameLayout) home.findViewById(R.id.rotate_header_list_view_frame)).autoRefresh(true);
        assertEquals(4, rows(home, R.id.lv_HomePage));
    }

    @Test
    public void filtersEachReloadTheListAndShowTheirName() throws Exception {
        HomePageActivity home = home();
        home.findViewById(R.id.rel3_2).performClick();
        assertEquals("4S店\n综合维修\n快修美容\n", list(home, R.id.lv_shop));
        home.findViewById(R.id.rel3_3).performClick();
        assertEquals(5, rows(home, R.id.lv_orderBy));
        home.findViewById(R.id.rel3_2).performClick();
        assertEquals(3, rows(home, R.id.lv_shop));
        tapRow(home, R.id.lv_shop, 0);
        assertEquals("4S店", ((TextView) home.findViewById(R.id.txt_shop)).getText().toString());
        assertTrue(list(home, R.id.lv_HomePage).startsWith("通利4S店\n"));
        assertEquals(3, rows(home, R.id.lv_HomePage));

        home.findViewById(R.id.rel3_3).performClick();
        tapRow(home, R.id.lv_orderBy, 3);
        assertEquals("返现最多", ((TextView) home.findViewById(R.id.txt_collation)).getText().toString());
        assertTrue(list(home, R.id.lv_HomePage).startsWith("通利4S店\n返3%U币\n徐汇区漕溪北路20号\n评论\n1条\n5km\n永安4S店\n返3%"));

        ((EditText) home.findViewById(R.id.edt_SearchContent)).setText("永安");
        assertEquals(1, rows(home, R.id.lv_HomePage));
        ((EditText) home.findViewById(R.id.edt_SearchContent)).setText("");
        assertEquals(3, rows(home, R.id.lv_HomePage));

        home.findViewById(R.id.rel1_2).performClick();
        assertEquals("上海市\n杭州市\n", list(home, R.id.lv_city));
        tapRow(home, R.id.lv_city, 1);
        assertEquals("杭州市", ((TextView) home.findViewById(R.id.txt_city)).getText().toString());
        assertEquals("钱塘4S店\n", list(home, R.id.lv_HomePage).split("返")[0]);
        home.findViewById(R.id.rel3_1).performClick();
        assertEquals("西湖区\n上城区\n", list(home, R.id.lv_district));
        tapRow(home, R.id.lv_district, 1);
        assertEquals("上城区", ((TextView) home.findViewById(R.id.txt_districtName)).getText().toString());
        assertEquals(1, rows(home, R.id.lv_HomePage));
    }

    @Test
    public void serviceSheetHidesTheTabBarAndCallsTheHotline() throws Exception {
        HomePageActivity home = home();
        home.findViewById(R.id.rel8_1).performClick();
        assertEquals(View.GONE, tabs.getTabWidget().getVisibility());
        tapText(home, "客服电话:400-0000-000");
        Intent call = startedBy(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4000000000"), call.getData());
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        home.findViewById(R.id.rel8_1).performClick();
        tapText(home, "取消");
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        assertEquals(null, startedBy(home));
    }
}
