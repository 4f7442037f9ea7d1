/*
 * Robolectric tests that drive the account screens the way a user would, by typing, clicking and
 * tapping. Each outcome is checked against dialogs, started intents, HSGlobal, the local user
 * store and replies from the test backend. Before each test the backend is stopped and started
 * again, so a change one test makes, such as a new password, never reaches another. Helpers open
 * activities from intents, wait for the next started intent, read the latest dialog text, and
 * answer camera, gallery and crop requests with a small written image.
 */
package com.elvero.ftit.elvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvero.ftit.elvero.login.HS_TabActivity;
import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.login.UploadPhotosActivity;
import com.elvero.ftit.elvero.my.PersonalInformationActivity;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;
import com.elvero.ftit.elvero.service.HSMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Log in, auto login, forgot password, head portrait, personal center and settings. */
public class AccountJobsTest extends JobTestBase {
    /**
     * Kept so a test can pause and resume the tab screen it built.
     */
    private ActivityController<HS_TabActivity> tabs;

    @Before
    public void freshBackend() {
        stopBackend();
        startBackend();
        // A fixed device ID gives every test the same device identity.
        shadowOf((android.telephony.TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
    }

    // ---- helpers ----

    static Activity open(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so any intent captured by next can
        // be opened as the screen it names.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        waitFor(() -> true);
        return a;
    }

    static Intent next(Activity from) throws Exception {
        Intent[] it = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found, since a lambda
        // cannot assign to a local variable.
        waitFor(() -> (it[0] = startedBy(from)) != null);
        return it[0];
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        waitFor(() -> true);
        // Returns the latest dialog's text, so a caller can check which warning a click produced.
        return latestDialogText();
    }

    /** Taps the view showing the text (an action sheet's button). */
    static boolean tap(View v, String text) {
        // Depth-first search: the first view whose text matches exactly is clicked, and its
        // performClick result is returned.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void confirmDialog() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        // Presses the confirm button of the most recent SweetAlert dialog.
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(() -> true);
    }

    static LoginActivity loginScreen() throws Exception {
        return (LoginActivity) open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                LoginActivity.class));
    }

    /** Logs in through the login form; the intent of the screen it opens. */
    static Intent logIn(String phone, String password) throws Exception {
        // Fills in a fresh login screen, submits it, and waits for the screen the login starts.
        return next(submit(phone, password));
    }

    static LoginActivity submit(String phone, String password) throws Exception {
        LoginActivity login = loginScreen();
        type(login, R.id.edt_phone, phone);
        type(login, R.id.edt_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    /**
     * Fails unless the intent names HS_TabActivity, then builds that screen and keeps its
     * controller.
     */
    HS_TabActivity tabs(Intent intent) throws Exception {
        assertEquals(HS_TabActivity.class.getName(), intent.getComponent().getClassName());
        tabs = Robolectric.buildActivity(HS_TabActivity.class, intent).setup();
        waitFor(() -> true);
        return tabs.get();
    }

    static Activity mine(HS_TabActivity t) throws Exception {
        // Index 2 is the third tab HS_TabActivity adds, the personal center; the activity returned
        // is the one that tab hosts.
        t.getTabHost().setCurrentTab(2);
        waitFor(() -> true);
        return t.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * Reads a backend path directly, bypassing the app, so tests can check server state.
     */
    public static JSONObject api(String path) throws Exception {
        try (InputStream in = new URL(HSConstants.ELVERO_API_SERVER + path).openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    static JSONObject user(String phone, String password) throws Exception {
        // An empty deviceToken is sent, and only the userdata object of the reply is returned.
        return api("/Login/CheckLogin?deviceToken=&telephone=" + phone + "&password=" + password)
                .getJSONObject("userdata");
    }

    /** Writes a small image where another program was asked to write one. */
    static Uri image(Uri where) throws Exception {
        File f = new File(where.getPath());
        // Parent folders may not exist yet where the requesting screen asked for the file.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return where;
    }

    /** Answers the crop program's intent with a cropped image written where it was asked. */
    static void crop(Activity a) throws Exception {
        Intent crop = next(a);
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri out = image((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The reply carries the output URI back under EXTRA_OUTPUT, the way the screen receives it
        // from the crop activity.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    // ---- tests ----

    @Test
    public void logInChecksFieldsThenOpensTabs() throws Exception {
        LoginActivity login = loginScreen();
        // Fields are checked in the order LoginActivity uses: first an empty phone, then an empty
        // password, then a wrong password that the server rejects.
        assertTrue(click(login, R.id.btn_login).contains(HSMessages.ACCOUNT));
        type(login, R.id.edt_phone, "13800000001");
        assertTrue(click(login, R.id.btn_login).contains(HSMessages.PASSWORD));
        type(login, R.id.edt_password, "000000");
        click(login, R.id.btn_login);
        // The wrong password's rejection comes back asynchronously from the server, so the test
        // waits for the dialog text.
        waitFor(() -> latestDialogText().contains("手机号或密码错误"));
        type(login, R.id.edt_password, "123456");
        click(login, R.id.btn_login);
        tabs(next(login));
        // A successful login leaves the session flag at 1, the profile in HSGlobal, and user 1 in
        // the local store.
        HSGlobal g = HSGlobal.getInstance();
        assertEquals(1, g.getLogin_flag());
        assertEquals("老王", g.getNickName());
        assertEquals("0", g.getSex());
        assertEquals("img/avatar1.png", g.getAvatarURL());
        assertEquals(1, new LocalDBService().getUser().userID);
    }

    @Test
    public void autoLoginAndTokenChanged() throws Exception {
        tabs(logIn("13800000001", "123456"));
        freshGlobal();
        // After freshGlobal, as on a new start, the login screen finishes at once and opens the
        // tabs from the saved login.
        LoginActivity start = loginScreen();
        assertTrue(start.isFinishing());
        tabs(next(start));
        assertEquals("老王", HSGlobal.getInstance().getNickName());
        assertEquals("img/avatar1.png", HSGlobal.getInstance().getAvatarURL());

        // Logging the same account in with another deviceToken makes this device's saved token out
        // of date.
        api("/Login/CheckLogin?telephone=13800000001&password=123456&deviceToken=other-device");
        freshGlobal();
        start = loginScreen();
        mine(tabs(next(start)));
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3); // LoginActivity's, the shop list's and 我的's
        assertTrue(latestDialogText().contains("用户已在其他设备登陆"));
        // Confirming the warning returns to the login form and resets the local user to ID 0.
        confirmDialog();
        Intent back = next(start);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(0, new LocalDBService().getUser().userID);
        assertTrue(open(back).findViewById(R.id.edt_phone).isShown());
    }

    @Test
    public void forgotPasswordResetsIt() throws Exception {
        LoginActivity login = loginScreen();
        // Forgot-password needs a typed phone, which is then passed on as the telephone_number
        // extra.
        assertTrue(click(login, R.id.txt_forgetPassword).contains(HSMessages.EMPTY_PHONE_NUMBER));
        type(login, R.id.edt_phone, "13800000002");
        click(login, R.id.txt_forgetPassword);
        Intent it = next(login);
        assertEquals("13800000002", it.getStringExtra("telephone_number"));
        Activity reset = open(it);
        // The reset screen hides the old-password row here, unlike the change-password screen.
        assertFalse(reset.findViewById(R.id.rel2).isShown());
        type(reset, R.id.edt_newPassword, "abc123");
        // The reset checks run in order: a missing confirmation, then a mismatch, then success,
        // which opens the tabs.
        assertTrue(click(reset, R.id.btn_Submit).contains(HSMessages.CONFIRMNEWPASSWORD));
        type(reset, R.id.edt_ConfirmNewPassword, "abc124");
        assertTrue(click(reset, R.id.btn_Submit).contains(HSMessages.CONFIRMSAMEPASSWORD));
        type(reset, R.id.edt_ConfirmNewPassword, "abc123");
        assertTrue(click(reset, R.id.btn_Submit).contains(HSMessages.RESETPASSWORDSUCCESS));
        assertEquals(HS_TabActivity.class.getName(), next(reset).getComponent().getClassName());

        // The old password now fails, and the new one leads to UploadPhotosActivity because this
        // account has no avatar.
        submit("13800000002", "654321");
        waitFor(() -> latestDialogText().contains("手机号或密码错误"));
        assertTrue(logIn("13800000002", "abc123").getComponent().getClassName().endsWith("UploadPhotosActivity"));
    }

    @Test
    public void headPortraitByCameraThenTabs() throws Exception {
        Intent it = logIn("13800000002", "654321");
        Activity up = open(it);
        assertTrue(up instanceof com.elvero.ftit.elvero.login.UploadPhotosActivity);
        click(up, R.id.rel3_1);
        // rel3_1 opens an action sheet, and its camera button is found by its text.
        assertTrue(tap(up.getWindow().getDecorView(), "拍照"));
        Intent camera = next(up);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo is written where the camera intent asked, and the result carries no data, as a
        // camera given EXTRA_OUTPUT returns none.
        image((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(up).receiveResult(camera, Activity.RESULT_OK, null);
        crop(up);
        click(up, R.id.btn_uploadPhotos);
        tabs(next(up));
        // The uploaded avatar must be fetchable from the server base URL, and HSGlobal must hold
        // the same path.
        String avatar = user("13800000002", "654321").getString("avatarURL");
        assertFalse(avatar.isEmpty());
        assertEquals(200, ((java.net.HttpURLConnection) new URL(HSConstants.ELVERO_URL + avatar).openConnection()).getResponseCode());
        assertEquals(avatar, HSGlobal.getInstance().getAvatarURL()); // what 我的 loads as the avatar
    }

    @Test
    public void uploadAsksForAPhotoAndTheCameraFileOutlivesARecreation() throws Exception {
        ActivityController<UploadPhotosActivity> up = Robolectric.buildActivity(UploadPhotosActivity.class,
                logIn("13800000002", "654321")).setup();
        assertTrue(click(up.get(), R.id.btn_uploadPhotos).contains(HSMessages.IMAGE));
        click(up.get(), R.id.rel3_1);
        assertTrue(tap(up.get().getWindow().getDecorView(), "拍照"));
        Intent camera = next(up.get());
        // The camera's output file must survive recreating the screen, so after recreation the
        // crop request still points at the same photo.
        Uri photo = image((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        up.recreate(); // e.g. turned while the camera was open
        shadowOf(up.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, next(up.get()).getData()); // the crop reads the photo
    }

    @Test
    public void skipOpensTabs() throws Exception {
        Activity up = open(logIn("13800000002", "654321"));
        // Skipping the photo upload goes straight to the tabs.
        click(up, R.id.txt_Skip);
        tabs(next(up));
    }

    @Test
    public void personalCenterShowsUserAndOpensRows() throws Exception {
        HS_TabActivity t = tabs(logIn("13800000001", "123456"));
        Activity me = mine(t);
        assertTrue(texts(me.findViewById(R.id.txt_name)).contains("老王"));
        // The U-money value shown must equal the server's totalUMoney with its fraction dropped;
        // for example, 120.5 shows as 120.
        String total = Integer.toString((int) api("/Setting/GetUMoney?userID=1").getDouble("totalUMoney"));
        waitFor(() -> ((TextView) me.findViewById(R.id.txt_myUMoneyValue)).getText().toString().equals(total));
        // rows and screens are parallel arrays: clicking rows[i] must start the activity named
        // screens[i].
        int[] rows = {R.id.rel1_2, R.id.rel2, R.id.rel3, R.id.rel4, R.id.rel5, R.id.rel6, R.id.rel7};
        String[] screens = {"CustomerInfomationActivity", "PersonalInformationActivity", "MyOrderActivity",
                "UMoneyActivity", "MyExchangeActivity", "MyEvaluationActivity", "SetActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(me, rows[i]);
            assertTrue(screens[i], next(me).getComponent().getClassName().endsWith("." + screens[i]));
        }
        View bar = t.getTabWidget();
        // The rel8_1 row hides the tab bar while its menu is up; tapping the phone entry starts a
        // dial intent and brings the bar back.
        click(me, R.id.rel8_1);
        assertFalse(bar.isShown());
        assertTrue(tap(me.getWindow().getDecorView(), "客服电话-400-0000-000"));
        waitFor(() -> true);
        assertEquals("tel:4000000000", next(me).getData().toString());
        assertTrue(bar.isShown());
    }

    @Test
    public void notLoggedInGoesToLogin() throws Exception {
        // Without a login, the personal center sends the user to the login screen.
        HS_TabActivity t = tabs(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HS_TabActivity.class));
        Activity me = mine(t);
        assertEquals(LoginActivity.class.getName(), next(me).getComponent().getClassName());
    }

    @Test
    public void personalInformationSavesNameSexAvatar() throws Exception {
        HS_TabActivity t = tabs(logIn("13800000001", "123456"));
        Activity me = mine(t);
        click(me, R.id.rel2);
        Activity info = open(next(me));
        assertEquals("老王", ((EditText) info.findViewById(R.id.edt_name)).getText().toString());
        // A name of only spaces counts as empty, so the name is expected to be trimmed before the
        // check.
        type(info, R.id.edt_name, " ");
        assertTrue(click(info, R.id.btn_Submit).contains(HSMessages.EMPTY_NICK_NAME));
        type(info, R.id.edt_name, "王师傅");
        // rel4_2 picks the sex that the server later reports as 1.
        click(info, R.id.rel4_2);
        click(info, R.id.rel2_1);
        assertTrue(tap(info.getWindow().getDecorView(), "从相册选择"));
        Intent gallery = next(info);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = image(Uri.fromFile(new File(info.getCacheDir(), "gallery.jpg")));
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        crop(info);
        click(info, R.id.btn_Submit);
        waitFor(info::isFinishing);
        JSONObject u = user("13800000001", "123456");
        assertEquals("王师傅", u.getString("nickName"));
        assertEquals("1", u.getString("sex"));
        assertFalse("img/avatar1.png".equals(u.getString("avatarURL")));
        // Pausing and resuming the tab screen must refresh the shown name from the saved change.
        tabs.pause().resume();
        assertTrue(texts(me.findViewById(R.id.txt_name)).contains("王师傅"));
        freshGlobal(); // a new start: auto login fills them from the server
        tabs(next(loginScreen()));
        assertEquals("王师傅", HSGlobal.getInstance().getNickName());
        assertEquals("1", HSGlobal.getInstance().getSex());
    }

    @Test
    public void personalInformationCameraFileOutlivesARecreation() throws Exception {
        Activity me = mine(tabs(logIn("13800000001", "123456")));
        click(me, R.id.rel2);
        ActivityController<PersonalInformationActivity> info = Robolectric.buildActivity(
                PersonalInformationActivity.class, next(me)).setup();
        // The same recreation check as on the upload screen, here on the personal information
        // screen.
        click(info.get(), R.id.rel2_1);
        assertTrue(tap(info.get().getWindow().getDecorView(), "拍照"));
        Intent camera = next(info.get());
        Uri photo = image((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        info.recreate(); // e.g. turned while the camera was open
        shadowOf(info.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, next(info.get()).getData()); // the crop reads the photo
    }

    @Test
    public void settingsShareAboutLogOut() throws Exception {
        Activity me = mine(tabs(logIn("13800000001", "123456")));
        click(me, R.id.rel7);
        Activity set = open(next(me));
        // The share screen must offer a chooser wrapping an ACTION_SEND intent.
        click(set, R.id.rel3);
        Activity share = open(next(set));
        click(share, R.id.btn_share);
        Intent chooser = next(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(set, R.id.rel4);
        assertTrue(next(set).getComponent().getClassName().endsWith("AboutUsActivity"));
        // After confirmation, logging out returns to the login form with flag 0 and no local user.
        click(set, R.id.btn_exit);
        confirmDialog();
        Intent login = next(set);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, HSGlobal.getInstance().getLogin_flag());
        freshGlobal();
        assertEquals(0, new LocalDBService().getUser().userID);
        assertTrue(open(login).findViewById(R.id.edt_phone).isShown());
    }

    @Test
    public void changePasswordChecksInScreenOrder() throws Exception {
        Activity me = mine(tabs(logIn("13800000001", "123456")));
        click(me, R.id.rel7);
        Activity set = open(next(me));
        click(set, R.id.rel2);
        Activity pw = open(next(set));
        assertTrue(pw.findViewById(R.id.rel2).isShown());
        // Each row holds the old, new and confirm values, then the expected message, and the rows
        // follow the order of the local checks. For example, a 3-character new password is
        // rejected for length before the empty confirmation is noticed, and a matching
        // confirmation is still refused when old and new are equal.
        String[][] steps = {{"", "", "", HSMessages.OLDPASSWORD}, {"12345", "", "", HSMessages.NEWPASSWORD},
                {"12345", "abc", "", HSMessages.EMPTY_PASSWORD_LENGTH}, {"123456", "abc", "", HSMessages.EMPTY_PASSWORD_LENGTH},
                {"123456", "abcdef", "", HSMessages.CONFIRMNEWPASSWORD}, {"123456", "abcdef", "abcdef", HSMessages.EMPTY_NOT_PASSWORD},
                {"123456", "abc123", "abc12", HSMessages.EMPTY_PASSWORD_LENGTH}, {"123456", "abc123", "abc124", HSMessages.CONFIRMSAMEPASSWORD},
                {"abc123", "abc123", "abc123", HSMessages.SAMEPASSWORD}};
        for (String[] s : steps) {
            type(pw, R.id.edt_oldPassword, s[0]);
            type(pw, R.id.edt_newPassword, s[1]);
            type(pw, R.id.edt_ConfirmNewPassword, s[2]);
            assertTrue(s[3] + " for " + String.join("/", s), click(pw, R.id.btn_Submit).contains(s[3]));
        }
        // A wrong old password passes every local check and is rejected by the server.
        type(pw, R.id.edt_oldPassword, "654321");
        assertTrue(click(pw, R.id.btn_Submit).contains("原密码不正确"));
        type(pw, R.id.edt_oldPassword, "123456");
        // The right one succeeds and closes the screen, and the server then accepts the new
        // password.
        assertTrue(click(pw, R.id.btn_Submit).contains(HSMessages.RESETPASSWORDSUCCESS));
        assertTrue(pw.isFinishing());
        assertTrue(api("/Login/CheckLogin?deviceToken=&telephone=13800000001&password=abc123").getBoolean("isSuccessful"));
    }

    @Test
    public void customerInformationTabs() throws Exception {
        Activity me = mine(tabs(logIn("13800000001", "123456")));
        click(me, R.id.rel1_2);
        Activity info = open(next(me));
        // Each header, rel2_1 to rel2_3, must show exactly its own panel, rel4 to rel6.
        int[] panels = {R.id.rel4, R.id.rel5, R.id.rel6};
        assertPanel(info, panels, 0);
        click(info, R.id.rel2_2);
        assertPanel(info, panels, 1);
        click(info, R.id.rel2_3);
        assertPanel(info, panels, 2);
        click(info, R.id.rel2_1);
        assertPanel(info, panels, 0);
        // A state extra of "2" opens the screen on the second panel.
        assertPanel(open(new Intent(info, info.getClass()).putExtra("state", "2")), panels, 1);
    }

    static void assertPanel(Activity a, int[] panels, int shown) {
        for (int i = 0; i < panels.length; i++) {
            // Only the panel at index shown may be visible; all the others must be hidden.
            assertEquals(i == shown, a.findViewById(panels[i]).isShown());
        }
    }
}
