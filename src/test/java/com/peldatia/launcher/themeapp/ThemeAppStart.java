/*
 * Walks a chain of intents. Each intent that resolves to an activity in this package is built and
 * set up under Robolectric. The shadow application's next started activity then becomes the next
 * intent, until none is left. Intents that resolve elsewhere, or to nothing, are only printed.
 * After the loop, every recorded broadcast is printed with its extras. show() reports either the
 * latest showing alert dialog or the preview screen's title and page count, and says whether the
 * activity is finishing.
 */
package com.peldatia.launcher.themeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, not a test: {@code mvn -q test -Dtest=ThemeAppStart [-Duri=...]}.
 * Robolectric plays the phone: it starts the activity that the manifest names for the
 * launch (or for the URI), then each activity of this app that it asks for, and prints
 * what the user sees and each intent sent out of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeAppStart {

    @Test
    public void start() throws Exception {
        // Routes android.util.Log output to stdout, so the app's own log lines appear beside this
        // trace.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String uri = System.getProperty("uri");
        // Without -Duri this is the manifest's launch intent; with it, a VIEW intent for that URI.
        // A null launch intent skips the loop entirely.
        Intent intent = uri == null ? pm.getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        while (intent != null) {
            ResolveInfo target = pm.resolveActivity(intent, 0);
            // A target outside this package is not set up here; it is only printed as leaving the
            // app.
            if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                System.out.println("sent out of the app: " + intent + " " + intent.getExtras());
            } else {
                System.out.println("started: " + target.activityInfo.name);
                Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
                show(Robolectric.buildActivity(type, intent).setup().get());
            }
            // Takes the next queued start, which the activity just set up may have recorded. Null
            // ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + broadcast + " " + broadcast.getExtras());
        }
    }

    private static void show(Activity activity) {
        // The latest dialog may belong to an earlier activity, so the isShowing check leaves out
        // one that has already been dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
            System.out.println("dialog: " + shown.getTitle() + ": " + shown.getMessage());
        } else if (activity instanceof PreviewActivity) {
            TextView title = activity.findViewById(id(activity, "theme_preview_title"));
            ViewGroup pages = activity.findViewById(id(activity, "scroller"));
            System.out.println("preview screen: " + title.getText() + ", " + pages.getChildCount() + " pages");
        }
        if (activity.isFinishing()) {
            System.out.println("finished: " + activity.getClass().getName());
        }
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
