/*
 * Checks that the launcher opens the login screen and that each of the app's own manifest
 * activities can be set up. The second test stores a user, sets login flag 1 and gives every
 * activity one intent that carries all the extras its callers pass.
 */
package com.elvero.ftit.elvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elvero.ftit.elvero.login.LoginActivity;
import com.elvero.ftit.elvero.model.db.UserDBModel;
import com.elvero.ftit.elvero.service.HSConstants;
import com.elvero.ftit.elvero.service.HSGlobal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

public class StartTest extends JobTestBase {
    @Test
    public void launcherFromManifestShowsLoginForm() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.elvero.ftit.elvero");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // A second launcher activity in the manifest fails this check.
        assertEquals(1, found.size());
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

        // setup() runs create, start and resume, so the views are laid out and can report
        // isShown().
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, main).setup().get();
        assertTrue(login.findViewById(R.id.edt_phone).isShown());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void everyActivityOpensWithWhatItsCallersGive() throws Exception {
        UserDBModel user = new UserDBModel();
        user.userID = 1;
        new LocalDBService().updateUser(user);
        HSGlobal.getInstance().setLogin_flag(1);
        // Keys and values alternate, so the array must keep an even length or extras[i + 1] runs
        // past its end. All values are Strings, numbers included.
        String[] extras = {"repairshopid", "1", "repairShopName", "安达汽修中心", "imageURL", "img/shop1.png",
                "stars", "4", "discount", "5", "address", "黄浦区", "openTime", "08:00-18:00",
                "phones", "021-60000001;13900000001", "lat", "31.2304", "lon", "121.4737", "count", "3",
                "orderID", "3", "orderState", "2", "itemID", "1", "name", "机油", "price", "30",
                "sold", "5", "shipPrice", "0", "state", "2", "AD_URL", HSConstants.ELVERO_URL + "ads/ad1.html",
                "telephone_number", "13800000001"};
        PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.elvero.ftit.elvero", PackageManager.GET_ACTIVITIES);
        int opened = 0;
        for (ActivityInfo info : app.activities) {
            // Activities that the manifest takes from libraries are skipped and not counted.
            if (!info.name.startsWith("com.elvero.ftit.elvero.")) {
                continue;
            }
            Intent intent = new Intent();
            for (int i = 0; i < extras.length; i += 2) {
                intent.putExtra(extras[i], extras[i + 1]);
            }
            // A manifest name that is not an Activity class makes forName or asSubclass throw, and
            // the test fails.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            // Runs the work the screen posted to the main looper, so its failures show up here.
            ShadowLooper.idleMainLooper();
            assertNotNull(info.name, activity.getWindow().getDecorView());
            opened++;
        }
        // Adding or removing one of the app's activities in the manifest means changing 28.
        assertEquals(28, opened);
    }
}
