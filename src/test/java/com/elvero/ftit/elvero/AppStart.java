/*
 * Runs the app by hand rather than as an assertion: it resolves the launcher intent, builds that
 * activity and prints the texts its window shows. When the phone property is set, it fills the
 * login fields, taps the login button and prints the latest dialog's text. It then builds and
 * prints whatever activity the first screen started. Both show and a later read of the screen
 * depend on settle, which pumps the main looper so that background answers reach the views before
 * their texts are read.
 */
package com.elvero.ftit.elvero;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: opens the app from its manifest's launcher against the server that the
 * elvero.server setting names, logs in when -Dphone and -Dpassword are given, and prints what
 * each screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = {JobTestBase.PlainTabActivity.class, JobTestBase.PlainTabHost.class,
        JobTestBase.PlainTabSpec.class, JobTestBase.NoSandboxActivities.class,
        JobTestBase.NoVmPolicy.class})
public class AppStart {
    @Test
    public void start() throws Exception {
        // The launcher intent comes from the package manager, so the first screen is whatever the
        // manifest marks as launcher. Its class is then loaded by name from the intent's
        // component.
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvero.ftit.elvero");
        Activity screen = Robolectric.buildActivity(
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main)
                .setup().get();
        show(screen);
        String phone = System.getProperty("phone");
        // Login runs only when the phone property is given and the first screen has not already
        // finished on start. The password property is read separately and may be absent.
        if (phone != null && !screen.isFinishing()) {
            ((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
            ((EditText) screen.findViewById(R.id.edt_password)).setText(System.getProperty("password"));
            screen.findViewById(R.id.btn_login).performClick();
            // Gives the login request time to answer, so the dialog text printed next reflects the
            // server's reply.
            settle();
            System.out.println(JobTestBase.latestDialogText());
        }
        // This is the last intent the first screen started, or null when nothing was started. Only
        // in the non-null case is a second screen built and shown.
        Intent next = JobTestBase.startedBy(screen);
        if (next != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            show(screen);
        }
    }

    private static void show(Activity screen) throws Exception {
        settle();
        // A TabActivity's visible content belongs to its current child activity, so that child's
        // window is printed instead of the host's.
        if (screen instanceof TabActivity) {
            screen = ((TabActivity) screen).getLocalActivityManager().getCurrentActivity();
        }
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.println(JobTestBase.texts(screen.getWindow().getDecorView()));
    }

    private static void settle() throws Exception {
        // There are 150 rounds of idling the main looper, each followed by a 20 ms sleep, which is
        // roughly three seconds of wall time. Unlike JobTestBase.waitFor it has no condition, so
        // it always waits the full time.
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
