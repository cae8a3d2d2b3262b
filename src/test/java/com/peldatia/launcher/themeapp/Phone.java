/*
 * Static helpers shared by the themeapp tests: they seed Robolectric's package manager, open
 * activities, read the app's strings and build expected store URIs. All state lives in
 * Robolectric's per-test application, so packages installed here last only for the current test.
 */
package com.peldatia.launcher.themeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** What the tests' phone holds and does, set up through Robolectric's shadows. */
final class Phone {
    static final String LAUNCHER = "com.peldatia.launcher";

    private Phone() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Installs a package with a HOME activity, as a launcher has. */
    static void installHome(String packageName, int versionCode) {
        // The package record carries the versionCode. The MAIN filter with HOME and DEFAULT
        // categories lets a home-intent query match the activity, because implicit resolution
        // needs CATEGORY_DEFAULT.
        install(packageName, versionCode);
        ComponentName home = new ComponentName(packageName, packageName + ".Home");
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(home, filter);
    }

    static String string(String name) {
        // Finds the resource id by name, so the tests need no generated R class. An unknown name
        // gives id 0, and getString then throws.
        return app().getString(app().getResources().getIdentifier(name, "string", app().getPackageName()));
    }

    static UriHandleActivity open(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(UriHandleActivity.class, intent).setup().get();
    }

    static Intent nextStarted() {
        // Removes and returns the oldest activity start recorded so far, or null when none is
        // left, so consecutive calls see consecutive starts.
        return shadowOf(app()).getNextStartedActivity();
    }

    static String storePage(String packageName) {
        String self = app().getPackageName();
        // The referrer is percent-encoded: %3D stands for '=' and %26 for '&'. This app's own
        // package fills both the utm_medium and utm_content fields.
        return "market://details?id=" + packageName + "&referrer=utm_source%3DThemePackDirect%26utm_medium%3D"
                + self + "%26utm_content%3D" + self;
    }
}
