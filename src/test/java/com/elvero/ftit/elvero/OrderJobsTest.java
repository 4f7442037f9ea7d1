package com.elvero.ftit.elvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.my.MipcaActivityCapture;
import com.elvero.ftit.elvero.my.MyOrderActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSMessages;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** My orders, sign in by scan, invoices, rating, U币, exchanges, evaluations. */
public class OrderJobsTest extends JobTestBase {
    /**
     * The intent action the scan screen must start for the external scanner; scan() asserts it
     * before answering.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** Each test here changes orders; each starts from the seed. */
    @Before
    public void freshBackend() {
        // The backend is restarted before every test, not just once per class, because tests here
        // create orders, comments and exchanges that later tests must not see.
        stopBackend();
        startBackend();
        // a device token, so a login of the account on another device shows (TokenChanged)
        shadowOf((android.telephony.TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
    }

    /**
     * Paging is two rows per page. The first page shows 2 rows, and each load-more tap adds two,
     * giving 4, 6 and 8 in the loop.
     */
    @Test
    public void myOrdersTabsPagingAndStateButtons() throws Exception {
        Activity o = open(personalCenter("13800000001", "123456"), R.id.rel3).get();
        waitFor(() -> screen(o).contains("订单编号"));
        String first = screen(o);
        // The newer order must come first in the list, so its number's index is the smaller.
        assertTrue(first.indexOf("201603060830000002") < first.indexOf("201603050912000001"));
        assertTrue(first, first.contains("订单日期:2016.03.06\n预约日期:2016.03.12\n车辆品牌:大众\n车辆型号:朗逸\n扫码签到"));
        for (int n = 4; n <= 8; n += 2) {
            loadMore(o, R.id.lv_info);
            assertEquals(n, rows(o, R.id.lv_info));
        }
        // A fourth load-more after 8 rows leaves 8, which shows the list has reached its end and
        // the footer adds nothing.
        loadMore(o, R.id.lv_info);
        assertEquals(8, rows(o, R.id.lv_info));
        // buttons and invoice photos by state: 1 scan; 2 upload + rate; 3 rate + photos; 4 photos only
        assertButtons(row(o, "0003"), "已签到", "上传发票、维修单", "评价订单", 0);
        assertButtons(row(o, "0005"), "", "评价订单", null, 2);
        assertButtons(row(o, "0008"), "已完成", null, null, 1);
        ((PtrFrameLayout) o.findViewById(R.id.rotate_header_list_view_frame)).autoRefresh(true);
        assertEquals(2, rows(o, R.id.lv_info));
        loadMore(o, R.id.lv_info);
        assertEquals(4, rows(o, R.id.lv_info));

        // The rel2_* views are filter tabs. Each click reloads that state's first page in the same
        // list view.
        o.findViewById(R.id.rel2_2).performClick();
        assertEquals(2, rows(o, R.id.lv_info));
        assertButtons(row(o, "0001"), "已预约", "扫码签到", null, 0);
        o.findViewById(R.id.rel2_3).performClick();
        String signed = screen(o);
        assertTrue(signed.contains("201602201015000003") && signed.contains("201602181400000004"));
        assertFalse(signed.contains("扫码签到"));
        o.findViewById(R.id.rel2_5).performClick();
        assertEquals(2, rows(o, R.id.lv_info));
        loadMore(o, R.id.lv_info);
        assertEquals(3, rows(o, R.id.lv_info));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
        // number of occurrences. For example, "x\ny\n" split on "\n" gives three pieces, which
        // means two occurrences.
        assertEquals(4, screen(o).split("已完成\n", -1).length - 1);
        // the tabs keep one header margin and one load-more footer
        assertEquals(1, list(o, R.id.lv_info).getHeaderViewsCount());
        assertEquals(1, list(o, R.id.lv_info).getFooterViewsCount());

        // more than ten orders: paging goes on to the last one
        for (int n = 0; n < 3; n++) api("/RepairShops/CreateOrder?userID=1&repairShopID=1&preorderDate=2016-03-20");
        o.findViewById(R.id.rel2_all).performClick();
        for (int n = 0; n < 5; n++) loadMore(o, R.id.lv_info);
        assertEquals(11, rows(o, R.id.lv_info));
    }

    /**
     * HSGlobal is reset before each test, so a MyOrderActivity built directly has no logged-in
     * user. Its refresh must show the refusal dialog and still end the header's refreshing state.
     */
    @Test
    public void myOrdersFailuresEndRefreshAndLoadMore() throws Exception {
        // no user logged in: the server refuses the refresh
        PtrFrameLayout refused = header(Robolectric.buildActivity(MyOrderActivity.class).setup().get());
        refused.autoRefresh(true);
        assertTrue(latestDialogText().contains("请先登录"));
        assertFalse(refused.isRefreshing());

        Activity o = open(personalCenter("13800000001", "123456"), R.id.rel3).get();
        PtrFrameLayout ptr = header(o);
        // With the backend down, refresh and load-more both fail. The load-more tap after the
        // restart must still load, which shows a failed load-more does not leave the footer stuck;
        // the list then holds one page of 2 rows.
        stopBackend();
        ptr.autoRefresh(true);
        assertFalse(ptr.isRefreshing());
        assertTrue(latestDialogText().contains(HSMessages.NETWORK_ERROR));
        loadMore(o, R.id.lv_info);
        startBackend();
        loadMore(o, R.id.lv_info);
        assertEquals(2, rows(o, R.id.lv_info));
    }

    /**
     * The booked tab's order 0001 shows a scan button. Its intent must carry the order and shop
     * ids that the scan screen later compares against the scanned code.
     */
    @Test
    public void signInByScanMovesOrderToSignedIn() throws Exception {
        ActivityController<Activity> orders = open(personalCenter("13800000001", "123456"), R.id.rel3);
        Activity o = orders.get();
        o.findViewById(R.id.rel2_2).performClick();
        row(o, "0001").findViewById(R.id.btn1).performClick();
        Intent toScan = startedBy(o);
        assertEquals("1", toScan.getStringExtra("orderID"));
        assertEquals("1", toScan.getStringExtra("repairshopid"));
        assertEquals(MipcaActivityCapture.class.getName(), toScan.getComponent().getClassName());
        // The order screen is paused before the scan and resumed after the result is delivered, as
        // when a user returns from another screen. The resume reloads the booked tab, which now
        // has 1 row.
        orders.pause();
        Activity capture = scan(toScan, "1");
        // The sign-in request answers asynchronously, so the test waits until the capture screen
        // finishes before reading the toast and the result code.
        waitFor(capture::isFinishing);
        assertEquals(HSMessages.SCANSUCCESS, ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(o).receiveResult(toScan, Activity.RESULT_OK, null);
        orders.resume();
        assertEquals(1, rows(o, R.id.lv_info));
        assertFalse(screen(o).contains("201603050912000001"));
        o.findViewById(R.id.rel2_3).performClick();
        assertButtons(row(o, "0001"), "已签到", "上传发票、维修单", "评价订单", 0);
    }

    /**
     * The scanned shop id 3 differs from the order's id 1. The screen finishes at once with a
     * toast naming both ids, and the API call confirms order 1 is still in state 1.
     */
    @Test
    public void scanChecksShopAndServerAnswer() throws Exception {
        Intent toScan = new Intent().putExtra("orderID", "1").putExtra("repairshopid", "1");
        Activity wrong = scan(toScan, "3");
        assertTrue(wrong.isFinishing());
        assertEquals("请重新扫描，订单指定店铺ID(1)与扫描的店铺ID(3)不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(api("/Setting/GetOrders?userID=1&orderstate=1&limit=9&offset=0").contains("\"orderID\":1,"));
        // Answering the scanner with RESULT_CANCELED must also finish the capture screen without a
        // server call.
        Activity cancelled = Robolectric.buildActivity(MipcaActivityCapture.class, toScan).setup().get();
        shadowOf(cancelled).receiveResult(startedBy(cancelled), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        // an order that is not booked (3 is signed in at shop 2) is refused by the server
        Activity refused = scan(new Intent().putExtra("orderID", "3").putExtra("repairshopid", "2"), "2");
        waitFor(refused::isFinishing);
        assertEquals(HSMessages.SCANERR2, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The signed-in tab's upload button opens the upload screen, and open(o, 0) builds it without
     * a further tap. Filling a photo slot reveals the next slot: imgfp2 after imgfp1, then imgfp3
     * and imgwxd2.
     */
    @Test
    public void uploadInvoicesMovesOrderOnAndListShowsPhotos() throws Exception {
        Activity o = open(personalCenter("13800000001", "123456"), R.id.rel3).get();
        o.findViewById(R.id.rel2_3).performClick();
        row(o, "0003").findViewById(R.id.btn1).performClick();
        Activity up = open(o, 0).get();
        photo(up, R.id.imgfp1, "拍照", "pic1");
        assertTrue(up.findViewById(R.id.imgfp2).isShown());
        assertNotNull(((ImageView) up.findViewById(R.id.imgfp1)).getDrawable());
        photo(up, R.id.imgfp2, "从相册选择", "pic2");
        photo(up, R.id.imgwxd1, "拍照", "shop1");
        assertTrue(up.findViewById(R.id.imgfp3).isShown() && up.findViewById(R.id.imgwxd2).isShown());
        ((EditText) up.findViewById(R.id.et_info)).setText("已修好");
        up.findViewById(R.id.btn1).performClick();
        // The upload is asynchronous; its success dialog is the signal that the server has stored
        // the text and photos.
        waitFor(() -> latestDialogText().contains(HSMessages.EMPTY_UPLOAD_OK));
        String held = api("/Setting/GetOrders?userID=1&orderstate=3&limit=9&offset=0");
        assertTrue(held, held.contains("\"orderID\":3,") && held.contains("已修好"));
        // Each match is a stored image path for order 3. The loop takes the matches in order, so
        // the server's answer must list them in the order pic1, pic2, shop1, and each downloaded
        // file must be byte-equal to its source PNG.
        java.util.regex.Matcher pics = java.util.regex.Pattern.compile("up/invoice3_\\d+\\.\\w+").matcher(held);
        for (String img : new String[]{"pic1", "pic2", "shop1"}) {
            assertTrue(pics.find());
            try (InputStream in = new URL(HSConstants.ELVERO_URL + pics.group()).openStream()) {
                assertTrue(img, java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/backend/data/img/" + img + ".png")), in.readAllBytes()));
            }
        }

        // The upload screen starts the tab activity when it ends. Tab 2 is selected again to reach
        // the personal center, and rel3 reopens the order list, where 0003 is on the second page.
        Activity tabs = open(up, 0).get();
        ((HS_TabActivity) tabs).getTabHost().setCurrentTab(2);
        Activity again = open(((HS_TabActivity) tabs).getLocalActivityManager().getCurrentActivity(), R.id.rel3).get();
        waitFor(() -> rows(again, R.id.lv_info) > 0);
        loadMore(again, R.id.lv_info);
        assertButtons(row(again, "0003"), "", "评价订单", null, 2);
    }

    /**
     * Submitting the rating first with no text and then with no photo shows two different dialogs.
     * Only after text, two photos and a star are given does the screen finish.
     */
    @Test
    public void rateOrderChecksThenCompletesAndShowsComment() throws Exception {
        Activity pc = personalCenter("13800000001", "123456");
        Activity o = open(pc, R.id.rel3).get();
        o.findViewById(R.id.rel2_3).performClick();
        row(o, "0004").findViewById(R.id.btn2).performClick();
        Activity ev = open(o, 0).get();
        assertTrue(screen(ev).contains("顺风综合维修厂\n返现6%"));
        ev.findViewById(R.id.btn1).performClick();
        assertTrue(latestDialogText().contains(HSMessages.EVALUATION_CONTEXT));
        ((EditText) ev.findViewById(R.id.et_info)).setText("轮胎换得很快");
        ev.findViewById(R.id.btn1).performClick();
        assertTrue(latestDialogText().contains(HSMessages.IMAGE));
        photo(ev, R.id.photo, "拍照", "pic1");
        // Both photos go into the same slot; the second one has to appear as img_eva2, which shows
        // the slot appends rather than replaces.
        photo(ev, R.id.photo, "从相册选择", "pic2");
        assertTrue(ev.findViewById(R.id.img_eva2).isShown());
        ev.findViewById(R.id.star3).performClick();
        ev.findViewById(R.id.btn1).performClick();
        waitFor(ev::isFinishing);

        // The new comment must be the first one for shop 4, with the next comment id and the
        // chosen star count, as returned directly by the API.
        String shop = api("/RepairShops/GetFanfanUserCommentsByShopID?shopid=4&limit=5&offset=0");
        assertTrue(shop, shop.startsWith("{\"isSuccessful\":true,\"errMessage\":\"\",\"data\":[{\"commentdata\":{\"commentID\":12,"));
        assertTrue(shop.contains("\"stars\":3,\"comment\":\"轮胎换得很快\""));
        o.findViewById(R.id.rel2_5).performClick();
        assertButtons(row(o, "0004"), "已完成", null, null, 0);

        // My evaluations now lists the new comment with its order number and two visible photos.
        Activity mine = open(pc, R.id.rel6).get();
        String shown = screen(mine);
        assertTrue(shown, shown.contains("(4)") && shown.indexOf("顺风综合维修厂") < shown.indexOf("安达汽修中心"));
        assertTrue(shown.contains("订单号:\n4\n"));
        assertEquals(2, visible(row(mine, "轮胎换得很快"), R.id.img_eva1, R.id.img_eva2, R.id.img_eva3, R.id.img_eva4));
    }

    @Test
    public void uMoneyTotalsAndDetails() throws Exception {
        Activity pc = personalCenter("13800000001", "123456");
        Activity u = open(pc, R.id.rel4).get();
        // The total field reads "0" until the request answers, so the test waits for it to change
        // before checking the figures; 96 is 186 gained minus 90 exchanged.
        waitFor(() -> !((TextView) u.findViewById(R.id.txt_addMoney)).getText().toString().equals("0"));
        assertTrue(screen(u).contains("U币总额：\n96\n已获得：\n186\n已兑换：\n90\n"));
        u.findViewById(R.id.txt_Details).performClick();
        Activity d = open(u, 0).get();
        String rows = screen(d);
        assertTrue(rows, rows.contains("2016年01月25日 11:00\n单号:201601251100000005\n+32\n"));
        // Each amount must be found after the previous one's index. The strict > against the last
        // position means two signs cannot match at the same place, so the six amounts must appear
        // in exactly this order.
        String[] signs = {"+32", "+25", "+120", "+9", "-60", "-30"};
        int at = 0;
        for (String s : signs) {
            assertTrue(s, rows.indexOf(s + "\n", at) > at);
            at = rows.indexOf(s + "\n", at);
        }
        assertTrue(rows.contains("兑换\n2016年02月02日 14:00\n玻璃水两瓶装\n-60"));
    }

    @Test
    public void myExchangesLoadToTheEnd() throws Exception {
        // Three item orders are added first, so the exchange list has more than one page. It shows
        // 4 rows, a load-more gives 5, and a second load-more stays at 5 at the end.
        threeExchanges();
        Activity x = open(personalCenter("13800000001", "123456"), R.id.rel5).get();
        assertEquals(4, rows(x, R.id.lv_ExgDetails));
        assertTrue(screen(x).contains("玻璃水两瓶装\n5元\nU币30\n40人购买\n共2件商品\n合计:60U币"));
        loadMore(x, R.id.lv_ExgDetails);
        assertEquals(5, rows(x, R.id.lv_ExgDetails));
        loadMore(x, R.id.lv_ExgDetails);
        assertEquals(5, rows(x, R.id.lv_ExgDetails));
        String end = screen(x);
        assertTrue(end, end.contains("2016.01.20\n订单号 :UB201601200930000001\n汽车香水"));
    }

    @Test
    public void myEvaluationsPhotoPagerOpensAndCloses() throws Exception {
        Activity e = open(personalCenter("13800000001", "123456"), R.id.rel6).get();
        String shown = screen(e);
        assertTrue(shown, shown.contains("(3)\n") && shown.contains("安达汽修中心\n2016.01.17\n订单号:\n6\n"));
        // The photo popup starts hidden; tapping a comment's second photo shows it with a pager of
        // that comment's 2 photos.
        View popup = e.findViewById(R.id.ll_iftPopup);
        assertFalse(popup.isShown());
        row(e, "师傅很专业").findViewById(R.id.img_eva2).performClick();
        assertTrue(popup.isShown());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) e.findViewById(R.id.Eva_ViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager creates its page views only during layout, so the layout is forced before a
        // page's child is tapped.
        layout(e);
        pager.getChildAt(0).findViewById(R.id.linearLayout).performClick();
        assertFalse(popup.isShown());
        // Opening a comment that has one photo must rebuild the pager. Its adapter then has 1
        // page, and only one page view is left as a child.
        row(e, "喷漆效果不错").findViewById(R.id.img_eva1).performClick(); // another comment, fewer photos
        layout(e);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(1, pager.getChildCount());
    }

    @Test
    public void myEvaluationsRefreshFailuresEndTheHeader() throws Exception {
        Activity pc = personalCenter("13800000001", "123456");
        Activity e = open(pc, R.id.rel6).get();
        // Logging the same account in from device-2 through the API makes this device's token
        // stale, so the next refresh fails with the other-device message.
        api("/Login/CheckLogin?telephone=13800000001&password=123456&deviceToken=device-2"); // another device
        refreshFails(e, "用户已在其他设备登陆");
        api("/Login/CheckLogin?telephone=13800000001&password=123456&deviceToken=device-1"); // back on this one
        Activity again = open(pc, R.id.rel6).get();
        assertEquals(3, rows(again, R.id.lv_evaDetails));
        stopBackend();
        refreshFails(again, HSMessages.NETWORK_ERROR);
        startBackend();
        // After a failed refresh the list is left empty, and the restart alone does not reload it.
        assertEquals(0, rows(again, R.id.lv_evaDetails));
    }

    @Test
    public void myExchangesRefreshAndLoadMoreFailuresEnd() throws Exception {
        threeExchanges();
        Activity pc = personalCenter("13800000001", "123456");
        Activity x = open(pc, R.id.rel5).get();
        assertEquals(4, rows(x, R.id.lv_ExgDetails));
        stopBackend();
        loadMore(x, R.id.lv_ExgDetails);
        assertTrue(latestDialogText().contains(HSMessages.NETWORK_ERROR));
        refreshFails(x, HSMessages.NETWORK_ERROR);
        startBackend();
        assertEquals(0, rows(x, R.id.lv_ExgDetails));
        threeExchanges();
        // The earlier failed load-more must not block this one: after three new exchanges it loads
        // the first page of 4 rows.
        loadMore(x, R.id.lv_ExgDetails); // load more is not left pending
        assertEquals(4, rows(x, R.id.lv_ExgDetails));
        api("/Login/CheckLogin?telephone=13800000001&password=123456&deviceToken=device-2");
        refreshFails(open(pc, R.id.rel5).get(), "用户已在其他设备登陆");
    }

    // ---- helpers ------------------------------------------------------------------------

    private static void threeExchanges() throws Exception {
        for (int n = 0; n < 3; n++) {
            // Creates an item order for user 1 through the API; the test only requires that the
            // response contains "true".
            assertTrue(post("/Mall/CreateItemOrder", "{\"userID\":1,\"itemorderdata\":{\"itemID\":3,\"amount\":1,\"userID\":1,"
                    + "\"totalValue\":15}}").contains("true"));
        }
    }

    /** Pulls to refresh; the request fails with the message, and the header does not stay refreshing. */
    private static void refreshFails(Activity a, String message) {
        PtrFrameLayout header = header(a);
        // The header is opened right away with zero as the second argument. The request's failure
        // dialog and the header's end state are then checked at once, with no waiting.
        header.autoRefresh(true, 0);
        assertTrue(latestDialogText(), latestDialogText().contains(message));
        assertFalse(header.isRefreshing());
    }

    /**
     * Checks a row's state text in tv_2. Each button must be shown exactly when its expected text
     * is non-null, and then carry that text. photos is the number of im1 and im2 that are shown.
     */
    private static void assertButtons(View row, String state, String b1, String b2, int photos) {
        assertEquals(state, ((TextView) row.findViewById(R.id.tv_2)).getText().toString());
        String[] want = {b1, b2};
        int[] ids = {R.id.btn1, R.id.btn2};
        for (int n = 0; n < 2; n++) {
            TextView b = (TextView) row.findViewById(ids[n]);
            assertEquals(want[n] != null, b.isShown());
            if (want[n] != null) assertEquals(want[n], b.getText().toString());
        }
        assertEquals(photos, visible(row, R.id.im1, R.id.im2));
    }

    private static int visible(View row, int... ids) {
        int n = 0;
        // isShown counts a view only when it and every ancestor are visible, so views in hidden
        // containers count as zero.
        for (int id : ids) n += row.findViewById(id).isShown() ? 1 : 0;
        return n;
    }

    /** Logs in from the launcher and opens tab 我的; returns the personal center. */
    private static Activity personalCenter(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        // The login request answers asynchronously, so the test polls until an activity is
        // started. The one-element array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = startedBy(login)) != null);
        HS_TabActivity tabs = Robolectric.buildActivity(HS_TabActivity.class, next[0]).setup().get();
        // Tab 2 holds the personal center; its child activity is the one the tests tap on.
        tabs.getTabHost().setCurrentTab(2);
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    /** Taps the view (if any) and builds the screen the given one then started. */
    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> open(Activity from, int tap) throws Exception {
        // A tap of 0 means the screen has already started its next activity, for example through a
        // row button or its own finish.
        if (tap != 0) from.findViewById(tap).performClick();
        Intent i = startedBy(from);
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    /** Opens the scan screen; the scanner program answers with the code read. */
    private static Activity scan(Intent toScan, String code) {
        Activity capture = Robolectric.buildActivity(MipcaActivityCapture.class, toScan).setup().get();
        // The scan screen starts the scanner during setup. The code read is returned in the
        // SCAN_RESULT extra of an OK result.
        Intent scanner = startedBy(capture);
        assertEquals(SCAN, scanner.getAction());
        shadowOf(capture).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return capture;
    }

    /** Taps the slot, chooses camera or gallery in the sheet; those programs and the crop answer. */
    private static void photo(Activity a, int slot, String choice, String img) throws Exception {
        a.findViewById(slot).performClick();
        // The choice sheet appears only after the tap is processed, so the test waits until a view
        // with that exact text exists.
        waitFor(() -> find(a.getWindow().getDecorView(), choice) != null);
        find(a.getWindow().getDecorView(), choice).performClick();
        Intent pick = startedBy(a);
        File image = new File(a.getCacheDir(), "picked.png");
        Intent answer = null;
        // A camera intent names its output file in EXTRA_OUTPUT, so the image is written there and
        // the result carries no data. A gallery pick is answered with a cache file's uri as data
        // instead.
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(pick.getAction())) {
            image = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        } else {
            answer = new Intent().setData(Uri.fromFile(image));
        }
        write(image, img);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, answer);
        // Receiving the picked image makes the screen start a crop with its own EXTRA_OUTPUT. The
        // same image is written there and the uri is returned in the result.
        Intent crop = startedBy(a);
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(out.getPath()), img);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    private static void write(File f, String img) throws Exception {
        // The target's directory may not exist yet. REPLACE_EXISTING is needed because picked.png
        // is reused by every gallery pick.
        f.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/backend/data/img/" + img + ".png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first TextView whose whole text equals the given
        // one, or null.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) v).getChildCount(); n++) {
                View f = find(((ViewGroup) v).getChildAt(n), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Lays the screen out (tall, so every loaded row has its view) and returns its texts. */
    private static String screen(Activity a) {
        layout(a);
        return texts(a.getWindow().getDecorView());
    }

    private static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        // An exact 480 by 8000 layout is forced because a ListView makes child views only for rows
        // within its height. The tall size gives every loaded row, and the footer, a child.
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 8000);
    }

    private static ListView list(Activity a, int id) {
        layout(a);
        return (ListView) a.findViewById(id);
    }

    private static int rows(Activity a, int id) {
        ListView l = list(a, id);
        // Counts data rows only. For example, 1 header, 2 rows and 1 footer give getCount 4, so
        // this returns 2.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The shown row whose texts contain the given text. */
    private static View row(Activity a, String text) {
        for (int id : new int[]{R.id.lv_info, R.id.lv_evaDetails}) {
            // The order list is searched first, then the evaluation list; a list missing from the
            // screen is skipped. A row that is not in any list fails the test.
            ListView l = a.findViewById(id) == null ? null : list(a, id);
            for (int n = 0; l != null && n < l.getChildCount(); n++) {
                if (texts(l.getChildAt(n)).contains(text)) return l.getChildAt(n);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Taps the list's load-more footer. */
    private static void loadMore(Activity a, int id) {
        ListView l = list(a, id);
        // After the tall layout, the last child is the load-more footer, which follows every
        // loaded row.
        l.getChildAt(l.getChildCount() - 1).performClick();
    }

    private static String api(String call) throws Exception {
        // A plain GET to the API server, read whole and decoded as UTF-8.
        try (InputStream in = new URL(HSConstants.ELVERO_API_SERVER + call).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String post(String call, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HSConstants.ELVERO_API_SERVER + call).openConnection();
        // Enabling output makes HttpURLConnection send a POST carrying the JSON body, whose reply
        // is read the same way as in api.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
