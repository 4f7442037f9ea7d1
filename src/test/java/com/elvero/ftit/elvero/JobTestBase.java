package com.elvero.ftit.elvero;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Base of the tests: a fresh backend stand-in for each test class on the port of the
 * elvero.server setting, a fresh HSGlobal for each test, and real tab children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobTestBase.PlainTabActivity.class, JobTestBase.PlainTabHost.class,
        JobTestBase.PlainTabSpec.class, JobTestBase.NoSandboxActivities.class,
        JobTestBase.NoVmPolicy.class})
public abstract class JobTestBase {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start(URI.create(HSConstants.SERVER_ROOT).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void freshGlobal() throws Exception {
        Field global = HSGlobal.class.getDeclaredField("_global");
        global.setAccessible(true);
        global.set(null, null);
    }

    /** The media scanner the platform asks when a camera intent names a file: keeps the file's uri. */
    @Before
    public void mediaScanner() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaScanner.class).create(info);
    }

    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** The list's pull-to-refresh header, made to open and close at once (the test clock stands still). */
    protected static PtrFrameLayout header(Activity a) {
        PtrFrameLayout ptr = (PtrFrameLayout) a.findViewById(R.id.rotate_header_list_view_frame);
        ptr.setLoadingMinTime(0);
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        return ptr;
    }

    /** The texts of the latest dialog's views, joined by newlines. */
    protected static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The activity the given one started last, as the intent names it. */
    protected static Intent startedBy(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    // Robolectric's own TabActivity, TabHost and TabSpec shadows start no child activity: plain
    // ones let the real framework code run.
    @Implements(TabActivity.class)
    public static class PlainTabActivity extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    // All tests share one JVM: a VM policy's death penalty (UploadPhotosActivity sets one) would end
    // them all when anything from any test leaks, so the VM policy is not installed.
    @Implements(StrictMode.class)
    public static class NoVmPolicy {
        @Implementation
        protected static void setVmPolicy(StrictMode.VmPolicy policy) {
        }
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
