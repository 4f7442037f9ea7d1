/*
 * Drives the repair-shop side of the app end to end under Robolectric by clicking real views and
 * opening each next activity from the intent the previous one started. Most tests first call
 * home(), which fakes a GPS fix, logs in through the login screen and builds the tab host from the
 * intent login started. The tests then walk the home list, filters, shop details, booking form and
 * order history. Static helpers read a ListView's data rows through its adapter, tap rows, click
 * the footer row to load more, and find shown buttons by exact text. Several tests also call the
 * backend over HTTP to seed data or to check what it stored, and one stops the backend and
 * restarts it in a finally block.
 */
package com.elvero.ftit.elvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ImageView;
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
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RepairShopJobsTest extends JobTestBase {
    /**
     * Set by home() to the tab host built from the login's intent; tests that never call home()
     * leave it null and must not read it.
     */
    private HS_TabActivity tabs;

    /** The app's start: device location, log in, tab 修理站. */
    private HomePageActivity home() throws Exception {
        // The fix is registered as the GPS provider's last known location before any activity
        // exists, so screens started later can read it; the list test expects the first shop at 0m
        // and the map test expects these same coordinates back.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        // Login does not finish at once, so the test polls until the activity has started its next
        // screen, and only then builds the tabs from that intent.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Building the tabs from the intent login started keeps any extras it set; the cast below
        // holds because the tab shown after setup hosts the home page.
        tabs = Robolectric.buildActivity(HS_TabActivity.class, startedBy(login)).setup().get();
        return (HomePageActivity) tabs.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Fails the test unless the last started intent names the expected class, then builds and sets
     * up that class from the same intent so its extras arrive as in the app; if nothing was
     * started, getComponent is called on null and throws.
     */
    private static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent next = startedBy(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The texts of every row the list's adapter holds. */
    private static String list(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        StringBuilder out = new StringBuilder();
        // Positions run from the header count up to the header count plus the data count, so
        // headers and the trailing footer are skipped; with one header and four shops this visits
        // positions 1 to 4.
        for (int i = lv.getHeaderViewsCount(); i < lv.getHeaderViewsCount() + rows(a, id); i++) {
            // Each row is built fresh with a null convertView rather than read off the screen, so
            // rows outside the visible area are included as well.
            View row = lv.getAdapter().getView(i, null, lv);
            out.append(shown(row));
        }
        return out.toString();
    }

    /**
     * Depth first, appends each visible TextView's text and a newline, which also covers Buttons
     * and EditTexts; an invisible or gone view drops its whole subtree.
     */
    private static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String out = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        // The ViewGroup check sits in the loop condition, so a leaf view simply skips the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out += shown(((ViewGroup) v).getChildAt(i));
        }
        return out;
    }

    private static int rows(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        // When headers or footers are attached, the ListView wraps its adapter in a
        // HeaderViewListAdapter whose count includes them, so only the wrapped adapter's count
        // gives the data rows.
        return lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() : lv.getAdapter().getCount();
    }

    private static void tapRow(Activity a, int id, int row) {
        ListView lv = (ListView) a.findViewById(id);
        // The row index is data based, so the header count is added to reach the list position;
        // with one header, data row 0 is position 1.
        int pos = row + lv.getHeaderViewsCount();
        // The same position is passed as both position and id, and performItemClick calls the
        // list's item click listener with the freshly built row view.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    private static void loadMore(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        // Clicks the view at the last position of the list's adapter; the tests treat that
        // trailing row as the load-more footer that fetches the next page.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
    }

    /** The shown button with this text (action sheet buttons). */
    private static View withText(View v, String text) {
        // Matches only a Button that is shown, meaning it and all its ancestors are visible and
        // attached, and whose text is exactly equal; the first match in depth-first order wins.
        if (v instanceof android.widget.Button && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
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
        // Idles the main looper first so that whatever the previous click posted, such as an
        // action sheet, is in place before the search; the assertion message is the text that was
        // looked for.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View v = withText(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
    }

    @Test
    public void tabsAndShopListWithAdsLocationAndPaging() throws Exception {
        HomePageActivity home = home();
        // The tab widget must hold three tabs, and switching to index 1 must swap in the shop
        // activity, which is checked by simple class name only.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        tabs.getTabHost().setCurrentTab(1);
        assertEquals(HSConstants.TAB_SHOP, tabs.getTabHost().getCurrentTabTag());
        assertEquals("UCurrencyMallActivity", tabs.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
        tabs.getTabHost().setCurrentTab(0);
        assertEquals(HSConstants.TAB_REPAIR, tabs.getTabHost().getCurrentTabTag());

        // Each shop row yields its name, cashback, address, comment label, comment count and
        // distance as separate lines; the first page holds four shops.
        String shown = list(home, R.id.lv_HomePage);
        assertEquals(4, rows(home, R.id.lv_HomePage));
        assertTrue(shown, shown.startsWith("安达汽修中心\n返5%U币\n黄浦区南京东路100号\n评论\n3条\n0m\n"));
        assertTrue(shown, shown.contains("通利4S店\n返3%U币\n徐汇区漕溪北路20号\n评论\n1条\n5km\n"));

        ListView shops = (ListView) home.findViewById(R.id.lv_HomePage);
        // Adapter positions include header views, so this position is read straight from the
        // adapter without tapRow's offset.
        View second = shops.getAdapter().getView(2, null, shops);
        assertEquals(R.mipmap.ic_my_one, shadowOf(((ImageView) second.findViewById(R.id.img3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_my_two, shadowOf(((ImageView) second.findViewById(R.id.img4)).getDrawable()).getCreatedFromResId());

        ViewGroup dots = (ViewGroup) home.findViewById(R.id.ll_dot);
        // One dot per ad page; moving the pager to page 1 gives that dot the selected image and
        // returns dot 0 to the plain one.
        assertEquals(3, dots.getChildCount());
        ViewPager ads = (ViewPager) home.findViewById(R.id.hom_ViewPager);
        ads.setCurrentItem(1);
        assertEquals(R.mipmap.ic_round_02, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_round_01, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // The ad click must open AdsActivity, whose WebView has to load the second ad's page under
        // the site's base URL.
        ads.getChildAt(0).findViewById(R.id.img_ads).performClick();
        AdsActivity ad = open(AdsActivity.class, home);
        ShadowWebView web = shadowOf((android.webkit.WebView) ad.findViewById(R.id.webView2));
        assertEquals(HSConstants.ELVERO_URL + "ads/ad2.html", web.getLastLoadedUrl());

        // Two load-more clicks grow the list to twelve rows, a third must add none, and
        // autoRefresh must bring the list back to the first page of four.
        loadMore(home, R.id.lv_HomePage);
        loadMore(home, R.id.lv_HomePage);
        assertEquals(12, rows(home, R.id.lv_HomePage));
        loadMore(home, R.id.lv_HomePage);
        assertEquals(12, rows(home, R.id.lv_HomePage));
        ((in.srain.cube.views.ptr.PtrFrameLayout) home.findViewById(R.id.rotate_header_list_view_frame)).autoRefresh(true);
        assertEquals(4, rows(home, R.id.lv_HomePage));
    }

    @Test
    public void adsStopTurningWhenTheHomePageIsDestroyed() throws Exception {
        // Built directly, without login or tabs; three seconds of main-looper time must advance
        // the ad pager from page 0 to page 1.
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        ViewPager ads = (ViewPager) controller.get().findViewById(R.id.hom_ViewPager);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, ads.getCurrentItem());
        controller.destroy();
        // After destroy the same three seconds must leave the pager on page 1, so any rotation
        // callback still queued would fail this check.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, ads.getCurrentItem());
    }

    @Test
    public void filtersEachReloadTheListAndShowTheirName() throws Exception {
        HomePageActivity home = home();
        // rel3_2 opens the shop-type list, rel3_3 then switches to the sort list, and reopening
        // rel3_2 must still list its three types.
        home.findViewById(R.id.rel3_2).performClick();
        assertEquals("4S店\n综合维修\n快修美容\n", list(home, R.id.lv_shop));
        home.findViewById(R.id.rel3_3).performClick();
        assertEquals(5, rows(home, R.id.lv_orderBy));
        home.findViewById(R.id.rel3_2).performClick();
        assertEquals(3, rows(home, R.id.lv_shop));
        // Picking the first type puts its name in the filter bar and reloads the home list with
        // the three matching shops.
        tapRow(home, R.id.lv_shop, 0);
        assertEquals("4S店", ((TextView) home.findViewById(R.id.txt_shop)).getText().toString());
        assertTrue(list(home, R.id.lv_HomePage).startsWith("通利4S店\n"));
        assertEquals(3, rows(home, R.id.lv_HomePage));

        home.findViewById(R.id.rel3_3).performClick();
        // Sort option 3 orders by cashback, so shops returning 3% must now lead.
        tapRow(home, R.id.lv_orderBy, 3);
        assertEquals("返现最多", ((TextView) home.findViewById(R.id.txt_collation)).getText().toString());
        assertTrue(list(home, R.id.lv_HomePage).startsWith("通利4S店\n返3%U币\n徐汇区漕溪北路20号\n评论\n1条\n5km\n永安4S店\n返3%"));

        ((EditText) home.findViewById(R.id.edt_SearchContent)).setText("永安");
        assertEquals(1, rows(home, R.id.lv_HomePage));
        ((EditText) home.findViewById(R.id.edt_SearchContent)).setText("");
        assertEquals(3, rows(home, R.id.lv_HomePage));

        // Choosing the second city replaces the shop list, and the district filter then offers
        // only that city's two districts.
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
    public void savedCityIsUsedAndAChosenCityDropsTheDistrict() throws Exception {
        // The city stored in the global singleton before startup is used for the first load, so
        // the list opens on that city's two shops.
        HSGlobal.getInstance().setCity("杭州市");
        HomePageActivity home = home();
        assertTrue(list(home, R.id.lv_HomePage).startsWith("西湖汽修\n"));
        assertEquals(2, rows(home, R.id.lv_HomePage));
        home.findViewById(R.id.rel3_1).performClick();
        tapRow(home, R.id.lv_district, 1);
        assertEquals(1, rows(home, R.id.lv_HomePage));
        // Choosing a city resets the district label to its default text and reloads without a
        // district filter, giving all four shops of the first city.
        home.findViewById(R.id.rel1_2).performClick();
        tapRow(home, R.id.lv_city, 0);
        assertEquals("区域", ((TextView) home.findViewById(R.id.txt_districtName)).getText().toString());
        assertTrue(list(home, R.id.lv_HomePage).startsWith("安达汽修中心\n"));
        assertEquals(4, rows(home, R.id.lv_HomePage));
    }

    /** The stand-in stops: lists end their refresh and load more, failures show; it comes back fresh. */
    @Test
    public void serverDownEndsRefreshAndLoadMoreAndShowsTheFailures() throws Exception {
        // The booking and more-comments screens are opened while the backend is still up, because
        // opening them loads data from it.
        HomePageActivity home = home();
        tapRow(home, R.id.lv_HomePage, 0);
        ShopDetailsActivity shop = open(ShopDetailsActivity.class, home);
        shop.findViewById(R.id.btn_reserve).performClick();
        final ReservationRepairActivity booking = open(ReservationRepairActivity.class, shop);
        // This click happens on the shop page after booking has opened, so the shop's latest
        // started intent is now the comments page.
        shop.findViewById(R.id.rel4_1).performClick();
        MoreCommentActivity more = open(MoreCommentActivity.class, shop);
        type(booking, R.id.edt_contacts, "赵先生");
        type(booking, R.id.edt_contactNumber, "13912345678");
        type(booking, R.id.edt_car, "宝马");
        type(booking, R.id.edt_carModel, "X3");
        type(booking, R.id.edt_condition, "异响");
        // The backend stays down until the finally block, which restarts it even when an assertion
        // fails, so later tests still have a server.
        stopBackend();
        try {
            booking.findViewById(R.id.btn_Submit).performClick();
            waitFor(() -> latestDialogText().contains(HSMessages.NETWORK_ERROR));
            // no idling below: after autoRefresh the header's scroller re-posts itself on the paused clock
            for (Activity a : new Activity[]{home, more}) {
                // Both screens get the same checks and differ only in the id of their list.
                int list = a == home ? R.id.lv_HomePage : R.id.lv_comments;
                in.srain.cube.views.ptr.PtrFrameLayout ptr = header(a);
                // Dialog history is cleared on each pass so the message checked below comes from
                // this screen's failures, not from the screen before.
                org.robolectric.shadows.ShadowDialog.reset();
                loadMore(a, list);
                // A failed load-more followed by a failed refresh must end the refresh state,
                // leave zero rows and show the network error.
                ptr.autoRefresh(true);
                assertFalse(ptr.isRefreshing());
                assertEquals(0, rows(a, list));
                assertTrue(latestDialogText(), latestDialogText().contains(HSMessages.NETWORK_ERROR));
            }
        } finally {
            startBackend();
        }
        // With the server back, load more on the emptied lists must fetch their first pages again:
        // four shops and three comments.
        loadMore(home, R.id.lv_HomePage);
        assertEquals(4, rows(home, R.id.lv_HomePage));
        loadMore(more, R.id.lv_comments);
        assertEquals(3, rows(more, R.id.lv_comments));
    }

    @Test
    public void serviceSheetHidesTheTabBarAndCallsTheHotline() throws Exception {
        HomePageActivity home = home();
        // The service sheet hides the tab bar; choosing the hotline must start ACTION_CALL with
        // the dashes removed from the shown number and show the bar again.
        home.findViewById(R.id.rel8_1).performClick();
        assertEquals(View.GONE, tabs.getTabWidget().getVisibility());
        tapText(home, "客服电话:400-0000-000");
        Intent call = startedBy(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4000000000"), call.getData());
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        // Cancelling the sheet must also restore the tab bar, and no activity may be started after
        // the call intent was taken.
        home.findViewById(R.id.rel8_1).performClick();
        tapText(home, "取消");
        assertEquals(View.VISIBLE, tabs.getTabWidget().getVisibility());
        assertEquals(null, startedBy(home));
    }

    @Test
    public void shopDetailsPhonesCommentsPhotosAndMap() throws Exception {
        HomePageActivity home = home();
        tapRow(home, R.id.lv_HomePage, 0);
        ShopDetailsActivity shop = open(ShopDetailsActivity.class, home);
        // Header lines come from the whole window and must appear in this order: name, cashback,
        // map label and address, hours, the shop's phones, then the comment count.
        String shown = texts(shop.getWindow().getDecorView());
        assertTrue(shown, shown.contains("安达汽修中心\n返现5%U币\n地图：\n黄浦区南京东路100号\n营业时间：\n08:00-18:00\n"
                + "电话：\n021-60000001\n13900000001\n13900000011\n用户评价\n(3)\n"));
        // The details page shows two comments while the count reads three; the more-comments page
        // below lists all three.
        assertEquals("小李\n电瓶更换很快，推荐。\n小李\n环境干净，保养速度快。\n", list(shop, R.id.lv_commentsDetails));

        ListView comments = (ListView) shop.findViewById(R.id.lv_commentsDetails);
        // Tapping the third photo of the first comment opens the overlay with that comment's four
        // photos; after idling, the pager holds two laid-out child pages.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.img_commentPhoto3).performClick();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.rel_10).getVisibility());
        ViewPager pager = (ViewPager) shop.findViewById(R.id.pic_ViewPager);
        assertEquals(4, pager.getAdapter().getCount());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the pager lays out its pages
        assertEquals(2, pager.getChildCount());
        // Clicking the overlay closes it; the second comment's single photo then refills the same
        // pager with one page.
        shop.findViewById(R.id.rel_10).performClick();
        comments.getAdapter().getView(1, null, comments).findViewById(R.id.img_commentPhoto1).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the other comment's one page, alone
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, pager.getChildCount());

        // rel2_3 opens a sheet listing the shop's numbers, and tapping one must start a call to
        // exactly that number.
        shop.findViewById(R.id.rel2_3).performClick();
        tapText(shop, "13900000001");
        Intent call = startedBy(shop);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13900000001"), call.getData());

        shop.findViewById(R.id.rel4_1).performClick();
        MoreCommentActivity more = open(MoreCommentActivity.class, shop);
        assertEquals(3, rows(more, R.id.lv_comments));
        assertTrue(list(more, R.id.lv_comments).endsWith("老王\n师傅很专业，故障一次修好。\n"));

        shop.findViewById(R.id.img_shopPicture).performClick();
        ShopPhotoActivity photos = open(ShopPhotoActivity.class, shop);
        assertEquals(3, ((android.widget.GridView) photos.findViewById(R.id.gv_shopphoto)).getAdapter().getCount());

        // The map must be centred on the shop, with its first overlay at the shop's position, and
        // must show the device location from the faked fix, which here is the same point.
        shop.findViewById(R.id.rel2_2).performClick();
        BaiduMap map = ((MapView) open(MapActivity.class, shop).findViewById(R.id.bmapView)).getMap();
        assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(121.4737, map.getOverlays().get(0).getPosition().longitude, 1e-9);
        assertTrue(map.isMyLocationEnabled());
        assertEquals(31.2304, map.getLocationData().latitude, 1e-9);
    }

    @Test
    public void reserveWithoutLoginOpensLogin() throws Exception {
        // The tabs are built without a login intent, so reserving must send the user to login
        // instead of booking.
        HS_TabActivity plain = Robolectric.buildActivity(HS_TabActivity.class).setup().get();
        HomePageActivity home = (HomePageActivity) plain.getLocalActivityManager().getCurrentActivity();
        tapRow(home, R.id.lv_HomePage, 2);
        ShopDetailsActivity shop = open(ShopDetailsActivity.class, home);
        assertEquals("13900000003", ((TextView) shop.findViewById(R.id.txt_phoneNumber1)).getText().toString());
        shop.findViewById(R.id.btn_reserve).performClick();
        assertEquals(LoginActivity.class.getName(), startedBy(shop).getComponent().getClassName());
    }

    private static File png(String img) {
        // Seed images are resolved relative to the working directory, inside the backend's data
        // folder.
        return new File("stubs/backend/data/img/" + img + ".png");
    }

    private static void copyTo(Uri uri, String img) throws Exception {
        // Overwrites the file behind a file Uri, acting as the camera or crop app writing its
        // output there.
        java.nio.file.Files.copy(png(img).toPath(), new File(uri.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    /** Adds a seed image as a photo: camera (writes where the app asked) or gallery, then the square crop. */
    private static void addPhoto(Activity booking, boolean camera, String img) throws Exception {
        booking.findViewById(R.id.img_add).performClick();
        tapText(booking, camera ? "拍照" : "从相册选择");
        // The first started intent is the capture or pick request: for the camera the seed is
        // written to the Uri the app passed in EXTRA_OUTPUT, for the gallery the seed file's Uri
        // is returned as result data.
        Intent asked = startedBy(booking);
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            copyTo((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), img);
            shadowOf(booking).receiveResult(asked, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
            shadowOf(booking).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(img).getAbsoluteFile())));
        }
        // Either result must make the app start a crop whose aspect_x is 1, where 0 would mean the
        // extra is missing; the seed is written to the crop's output Uri, and that Uri is returned
        // as the result.
        Intent crop = startedBy(booking);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        copyTo(out, img);
        shadowOf(booking).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void bookingWithPickedDateAndPhotoShowsInMyOrders() throws Exception {
        HomePageActivity home = home();
        tapRow(home, R.id.lv_HomePage, 1);
        ShopDetailsActivity shop = open(ShopDetailsActivity.class, home);
        shop.findViewById(R.id.btn_reserve).performClick();
        final ReservationRepairActivity booking = open(ReservationRepairActivity.class, shop);
        assertEquals("通利4S店", ((TextView) booking.findViewById(R.id.txt_shopName)).getText().toString());
        type(booking, R.id.edt_contacts, "赵先生");
        type(booking, R.id.edt_contactNumber, "13912345678");
        type(booking, R.id.edt_car, "宝马");
        type(booking, R.id.edt_carModel, "X3");
        type(booking, R.id.edt_condition, "空调异味");
        // rel3_6 opens the date dialog, whose DatePicker is the custom view's first child; months
        // are zero-based, so month 2 shows as the third month in the field.
        booking.findViewById(R.id.rel3_6).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(2026, 2, 5);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's callback finish before the field is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("2026年3月5日", ((EditText) booking.findViewById(R.id.edt_time)).getText().toString());
        addPhoto(booking, true, "pic1");
        assertEquals(View.VISIBLE, booking.findViewById(R.id.img6).getVisibility());
        booking.findViewById(R.id.btn_Submit).performClick();
        // rel_10 becoming visible is the signal that the submit succeeded.
        waitFor(() -> booking.findViewById(R.id.rel_10).getVisibility() == View.VISIBLE);

        // Tab 2 hosts the user's page: rel3 opens the order list, and rel2_2 selects the list that
        // must come to include the new booking, with its date written using dots.
        tabs.getTabHost().setCurrentTab(2);
        Activity me = tabs.getLocalActivityManager().getCurrentActivity();
        me.findViewById(R.id.rel3).performClick();
        final Activity orders = open(com.elvero.ftit.elvero.my.MyOrderActivity.class, me);
        orders.findViewById(R.id.rel2_2).performClick();
        waitFor(() -> list(orders, R.id.lv_info).contains("宝马"));
        String shown = list(orders, R.id.lv_info);
        assertTrue(shown, shown.startsWith("订单编号") && shown.contains("已预约\n订单日期:")
                && shown.contains("预约日期:2026.03.05\n车辆品牌:宝马\n车辆型号:X3\n"));
    }

    /** Asks the stand-in directly (what it holds, or data a test needs). */
    private static String call(String path) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; an empty body has no token and next() throws.
        return new java.util.Scanner(new java.net.URL(HSConstants.ELVERO_API_SERVER + path).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
    }

    private static void warns(Activity booking, String message) {
        // Each submit must stop at the first missing or invalid field, so the test fills one field
        // at a time in the order they are checked.
        booking.findViewById(R.id.btn_Submit).performClick();
        assertTrue(latestDialogText(), latestDialogText().contains(message));
    }

    @Test
    public void bookingChecksFieldsInOrderCountsAndSendsTheShownDate() throws Exception {
        HomePageActivity home = home();
        tapRow(home, R.id.lv_HomePage, 2);
        ShopDetailsActivity shop = open(ShopDetailsActivity.class, home);
        shop.findViewById(R.id.btn_reserve).performClick();
        final ReservationRepairActivity booking = open(ReservationRepairActivity.class, shop);
        warns(booking, HSMessages.PERSON_NAME);
        type(booking, R.id.edt_contacts, "钱女士");
        warns(booking, HSMessages.EMPTY_PHONE_NUMBER);
        // Ten digits must trigger the length message, and eleven pass it.
        type(booking, R.id.edt_contactNumber, "1391234567");
        warns(booking, HSMessages.EMPTY_PHONE_LENGTH);
        type(booking, R.id.edt_contactNumber, "13912345678");
        warns(booking, HSMessages.CAR);
        type(booking, R.id.edt_car, "奥迪");
        warns(booking, HSMessages.CAR_NUM);
        type(booking, R.id.edt_carModel, "A4");
        warns(booking, HSMessages.CAR_INFO);

        EditText condition = (EditText) booking.findViewById(R.id.edt_condition);
        // Builds exactly 200 characters, then appends one more at the end; the field must refuse
        // it and the counter must read 200.
        condition.setText(new String(new char[200]).replace('\0', '好'));
        condition.setSelection(200);
        condition.append("多");
        assertEquals(200, condition.length());
        assertEquals("200", ((TextView) booking.findViewById(R.id.txt_count)).getText().toString());

        String[] photos = {"pic1", "pic2", "shop1", "shop2"};
        addPhoto(booking, false, photos[0]);
        addPhoto(booking, true, photos[1]);
        addPhoto(booking, true, photos[2]);
        // After three photos the add button still shows; the fourth fills slot img9 and must hide
        // it.
        assertEquals(View.VISIBLE, booking.findViewById(R.id.img_add).getVisibility());
        addPhoto(booking, true, photos[3]);
        assertEquals(View.VISIBLE, booking.findViewById(R.id.img9).getVisibility());
        assertEquals(View.GONE, booking.findViewById(R.id.img_add).getVisibility());

        booking.findViewById(R.id.btn_Submit).performClick();
        waitFor(() -> booking.findViewById(R.id.rel_10).getVisibility() == View.VISIBLE);
        // No date was picked, so the order the backend holds must carry today's date at midnight,
        // which shows that the form's default date is what gets sent.
        String held = call("/Setting/GetOrders?userID=1&orderstate=1&limit=1&offset=0");
        assertTrue(held, held.contains("\"carBrand\":\"奥迪\"") && held.contains("\"preorderDate\":\""
                + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "T00:00:00\""));
        // each slot's own photo, in order: the stand-in saves them as up/order<id>_<upload number>
        String id = held.replaceAll("(?s).*?\"orderID\":(\\d+).*", "$1");
        StringBuilder stored = new StringBuilder();
        // Probes upload numbers 1 to 20 and compares each stored file byte for byte with every
        // seed, appending a seed's name on a match; a non-200 answer gives an empty array and adds
        // nothing, so the result lists the seeds in upload order.
        for (int n = 1; n <= 20; n++) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    HSConstants.ELVERO_URL + "up/order" + id + "_" + n + ".jpg").openConnection();
            byte[] got = c.getResponseCode() == 200 ? c.getInputStream().readAllBytes() : new byte[0];
            for (String img : photos) {
                stored.append(java.util.Arrays.equals(got, java.nio.file.Files.readAllBytes(png(img).toPath())) ? img + " " : "");
            }
        }
        assertEquals("pic1 pic2 shop1 shop2 ", stored.toString());
    }

    @Test
    public void moreCommentsPageByFiveToTheEnd() throws Exception {
        // Seeds comments for shop 4 through the backend before the app starts: one on order 4,
        // then four new orders, each signed in and commented c1 to c4.
        call("/Setting/UserCommentOrder?orderID=4&repairShopID=4&stars=4&comment=c0&orderState=2&userID=1");
        for (int n = 1; n <= 4; n++) {
            // n stays single-digit, so the zero-padded day stays a valid date.
            String made = call("/RepairShops/CreateOrder?userID=1&repairShopID=4&preorderDate=2026-01-0" + n + "&carBrand=c");
            // Unlike the lazy match in the booking test, the greedy .* keeps the last orderID in
            // the response.
            String id = made.replaceAll("(?s).*\"orderID\":(\\d+).*", "$1");
            call("/Setting/SignInOrder?orderID=" + id + "&repairShopID=4&userID=1");
            call("/Setting/UserCommentOrder?orderID=" + id + "&repairShopID=4&stars=5&comment=c" + n + "&orderState=2&userID=1");
        }
        HomePageActivity home = home();
        tapRow(home, R.id.lv_HomePage, 3);
        ShopDetailsActivity shop = open(ShopDetailsActivity.class, home);
        // With the seeded comments, the details page must count six.
        assertEquals("(6)", ((TextView) shop.findViewById(R.id.txt_CommentsCount)).getText().toString());
        tapRow(shop, R.id.lv_commentsDetails, 0);
        MoreCommentActivity more = open(MoreCommentActivity.class, shop);
        // The first page holds five comments with the newest, c4, on top; load more adds the
        // sixth, and a further load must add nothing.
        assertEquals(5, rows(more, R.id.lv_comments));
        assertTrue(list(more, R.id.lv_comments).startsWith("老王\nc4\n"));
        loadMore(more, R.id.lv_comments);
        assertEquals(6, rows(more, R.id.lv_comments));
        assertTrue(list(more, R.id.lv_comments).endsWith("小李\n刹车片换完效果很好。\n"));
        loadMore(more, R.id.lv_comments);
        assertEquals(6, rows(more, R.id.lv_comments));
    }
}
