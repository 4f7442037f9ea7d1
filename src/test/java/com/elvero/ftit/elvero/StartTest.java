package com.elvero.ftit.elvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.elvero.ftit.elvero.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class StartTest extends JobTestBase {
    @Test
    public void launcherFromManifestShowsLoginForm() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.elvero.ftit.elvero");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertTrue(login.findViewById(R.id.edt_phone).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
