/*
 * Helpers that find, check and start the launcher package, open store pages with a referrer, and
 * broadcast a request to apply this app's theme. Store pages read their referrer from the private
 * THEME_APP preferences file, which PreviewActivity also writes.
 */
package com.peldatia.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class LauncherUtils {
    private static final String THEME_APP_PREF_KEY = "THEME_APP";

    private static final String FIRST_THEME_KEY = "FIRST_THEME";

    private static final String REFERRER_KEY = "REFERRER";

    public static final String NAME_NAVERLAUNCER = "naver_launcher";
    public static final String LAUNCHER_PACKAGE_NAME = "com.peldatia.launcher";

    private static final String LAUNCHER_APK = "app.apk";

    public static final String DOWNLOAD_URL = "http://apps.vendor.example/launcher/android/real/install/dodol_launcher-1.0.19390.apk";

    public static final String MARKET_T_APPSTORE = "t_store";

    public static final String MARKET_NAVER_APPSTORE = "naver_appstore";

    public static final String MARKET_GOOGLE_PLAY = "google_play";
    
    public static final String KEY_UNINSTALLED = "uninstalled";

    private static final String TAG = "LauncherUtils ";

    /**
     * Returns the first home-screen activity whose package name contains LAUNCHER_PACKAGE_NAME as
     * a substring, or null when none matches; DialogActivity uses a null result to decide that no
     * launcher is installed.
     */
    public static ComponentName findLauncherComponent(Context context) {
        ComponentName result = null;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> homes = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo home : homes) {
            String homePackageName = home.activityInfo.packageName;
            if (homePackageName.contains(LAUNCHER_PACKAGE_NAME)) {
                result = new ComponentName(homePackageName, home.activityInfo.name);
                break;
            }
        }
        return result;
    }

    public static boolean isLauncherOutdated(Context context, int themeCode) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(LAUNCHER_PACKAGE_NAME, 0);
            // Outdated means the installed versionCode is below themeCode: versionCode 40 with
            // themeCode 41 gives true, and versionCode 41 gives false.
            return pi.versionCode < themeCode;
        } catch (Exception e) {
            // Any failure, including the package not being installed, counts as outdated.
            return true;
        }
    }

    /**
     * Tries the package's launch intent first, then an explicit MAIN/LAUNCHER intent limited to
     * the package; returns false only when both starts throw.
     */
    public static boolean startLauncher(Context context, String launcherPackage) {
        try {
            PackageManager packageManager = context.getPackageManager();
            context.startActivity(packageManager.getLaunchIntentForPackage(launcherPackage));
            return true;
        } catch (Throwable th) {
            try {
                Log.e(TAG, "launcher start error!", th);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setPackage(launcherPackage);
                context.startActivity(intent);
                return true;
            } catch (Throwable th2) {
                Log.e(TAG, "launcher start error!", th2);
                return false;
            }
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page for packageName with a referrer, using the stored REFERRER value if
     * there is one and otherwise a default built from this app's package name.
     */
    public static void openThemeMarket(Context context, String packageName) {
        String referrer = getSharedPreferences(context).getString(REFERRER_KEY, null);
        if (referrer == null) {
            // The default is already percent-encoded, so its = and & stay inside the referrer
            // parameter instead of splitting the outer query.
            referrer = "utm_source%3DThemePackDirect%26utm_medium%3D" + context.getPackageName()
                    + "%26utm_content%3D" + context.getPackageName();
        }

        try {
            // with referrer
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName
                    + "&referrer=" + referrer));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // NEW_TASK lets this start from a non-Activity context; CLEAR_TASK clears the target
            // task before the page opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // market not exist
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + referrer)));
        }
    }

    /**
     * All theme-app preferences live in one private file named by THEME_APP_PREF_KEY.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(THEME_APP_PREF_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Sends the apply-theme action with this app's package name as the packageName extra, so a
     * receiver can tell which theme package asked.
     */
    public static void sendApplyThemeBroadcast(Context context) {
        Intent intent = new Intent("com.peldatia.launcher.action.APPLY_THEME");
        intent.putExtra("packageName", context.getPackageName());
        context.sendBroadcast(intent);
    }
}
