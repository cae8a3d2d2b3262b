package com.peldatia.launcher.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UriHandleActivityTest {
    private static final String PAGE = "https://example.com/event?id=7";
    /**
     * The uri parameter is PAGE percent-encoded, and dodol_extpack=summer is one of the values the
     * http path forwards as a header.
     */
    private static final String HTTP_URI = "peldatiatheme://run/http?uri=https%3A%2F%2Fexample.com%2Fevent%3Fid%3D7"
            + "&dodol_extpack=summer";

    @Test
    public void httpPathOpensTheBrowserWithTheHeaders() {
        // Both browser packages are installed, yet the page must open in com.android.browser.
        Phone.install("com.android.chrome", 1);
        Phone.install("com.android.browser", 1);
        // Fixing ANDROID_ID lets the test compute the expected dodol_extkey value itself.
        Settings.Secure.putString(Phone.app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");

        UriHandleActivity activity = Phone.open(HTTP_URI + "&dodol_extkey=true");
        Intent browser = Phone.nextStarted();
        assertEquals("com.android.browser", browser.getComponent().getPackageName());
        assertEquals(PAGE, browser.getDataString());
        Bundle headers = browser.getBundleExtra("com.android.browser.headers");
        assertEquals("summer", headers.getString("dodol_extpack"));
        // Prefixing "" turns a null MAC into the string "null", so hashCode below can't throw.
        String mac = "" + ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        // Expected key: a UUID whose high 64 bits are the MAC string's hashCode widened to long,
        // and whose low 64 bits hold the ANDROID_ID hashCode shifted into their upper 32 bits.
        assertEquals(new UUID(mac.hashCode(), (long) "device-7".hashCode() << 32).toString(),
                headers.getString("dodol_extkey"));
        assertTrue(activity.isFinishing());

        // Without dodol_extkey=true the extkey header is left out, while dodol_extpack is still
        // forwarded.
        Phone.open(HTTP_URI);
        headers = Phone.nextStarted().getBundleExtra("com.android.browser.headers");
        assertEquals("summer", headers.getString("dodol_extpack"));
        assertFalse(headers.containsKey("dodol_extkey"));

        // A plain http target drops dodol_extkey even when it is asked for.
        Phone.open("peldatiatheme://run/http?uri=http%3A%2F%2Fexample.com%2Fevent&dodol_extkey=true");
        assertFalse(Phone.nextStarted().getBundleExtra("com.android.browser.headers").containsKey("dodol_extkey"));
    }

    @Test
    public void httpPathWithoutABrowserOffersToInstallChrome() {
        // No browser package is installed in this test, so the install dialog appears and OK opens
        // the browser's store page.
        UriHandleActivity activity = Phone.open(HTTP_URI);
        clickOk(Phone.string("browser_install_dialog_message"));
        assertEquals(Phone.storePage("com.android.chrome"), Phone.nextStarted().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradePathOffersTheStoreToAnOldOrMissingLauncher() {
        // With no launcher installed, the upgrade dialog appears and OK opens the launcher's store
        // page. versionCode 19, below min_version 20, is handled the same way.
        UriHandleActivity activity = Phone.open("peldatiatheme://run/upgrade?min_version=20");
        clickOk(Phone.string("launcher_upgrade_message"));
        assertEquals(Phone.storePage(Phone.LAUNCHER), Phone.nextStarted().getDataString());
        assertTrue(activity.isFinishing());

        Phone.installHome(Phone.LAUNCHER, 19);
        Phone.open("peldatiatheme://run/upgrade?min_version=20");
        clickOk(Phone.string("launcher_upgrade_message"));
        assertEquals(Phone.storePage(Phone.LAUNCHER), Phone.nextStarted().getDataString());
    }

    @Test
    public void upgradePathFinishesForALauncherAtMinVersion() {
        // versionCode 20 equals min_version and counts as current: there is no dialog and no
        // start, only the finish.
        Phone.installHome(Phone.LAUNCHER, 20);
        UriHandleActivity activity = Phone.open("peldatiatheme://run/upgrade?min_version=20");
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Phone.nextStarted());
    }

    @Test
    public void otherPathsStartTheIntentOrTheStorePageOfItsPackage() {
        String target = "intent://open#Intent;scheme=peldatiademo;package=com.example.app;end";
        // The target intent URI travels percent-encoded inside the uri parameter.
        String uri = "peldatiatheme://run/intent?uri=" + Uri.encode(target);

        assertTrue(Phone.open(uri).isFinishing());
        // Without package_name, the parsed intent is started as it is, keeping its package.
        assertEquals("com.example.app", Phone.nextStarted().getPackage());

        Phone.open(uri + "&package_name=com.example.app");
        // package_name names a package that is not installed, so its store page opens instead of
        // the intent.
        assertEquals(Phone.storePage("com.example.app"), Phone.nextStarted().getDataString());

        Phone.install("com.example.app", 1);
        Phone.open(uri + "&package_name=com.example.app");
        Intent started = Phone.nextStarted();
        assertEquals("peldatiademo://open", started.getDataString());
        // The flags equal exactly NEW_TASK, so no other flag is added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        Phone.open("peldatiatheme://run/intent?uri="
                + Uri.encode("intent:#Intent;component=" + Phone.app().getPackageName() + "/.PreviewActivity;end"));
        started = Phone.nextStarted();
        // An intent URI that names a component in this app comes back without its component and
        // with CATEGORY_BROWSABLE added.
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    private static void clickOk(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted, such as the store-page start the callers then
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
