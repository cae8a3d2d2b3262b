/*
 * Entry screen that checks for an installed launcher home activity. If one is found, it shows a
 * confirm dialog whose OK starts the launcher, broadcasts the apply-theme request and closes; if
 * not, it hands off to PreviewActivity. Every dialog exit finishes the activity, so nothing is
 * left on screen afterwards.
 */
package com.peldatia.launcher.themeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import com.peldatia.launcher.LauncherUtils;

public class DialogActivity extends Activity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        ComponentName componentName = LauncherUtils.findLauncherComponent(context);
        if (componentName != null) {
            // show dialog
            Resources resources = context.getResources();
            String packageName = context.getPackageName();

            // Resources are looked up by name, so a missing one gives id 0 rather than an
            // exception.
            int iconId = resources.getIdentifier("theme_icon", "drawable", packageName);
            int messageId = resources.getIdentifier("dialog_message", "string", packageName);

            // theme pack check
            boolean isThemePack = resources.getIdentifier("theme_pack", "xml", packageName) != 0
                    || resources.getIdentifier("theme_pack", "raw", packageName) != 0;
            // A theme pack is detected by a theme_pack resource of either xml or raw type, and
            // only then is its own message string tried.
            if (isThemePack) {
                int resId = resources.getIdentifier("theme_pack_dialog_message", "string", packageName);
                if (resId != 0) { //fall back
                    messageId = resId;
                }
            }

            int titleId = resources.getIdentifier("app_name", "string", packageName);
            int okId = resources.getIdentifier("dialog_ok", "string", packageName);
            int cancelId = resources.getIdentifier("dialog_cancel", "string", packageName);

            // Title, message and button labels are passed as resource ids, so the dialog resolves
            // the text itself.
            new AlertDialog.Builder(this).setIcon(iconId).setTitle(titleId).setMessage(messageId)
                    .setPositiveButton(okId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface di, int i) {
                            ComponentName component = LauncherUtils.findLauncherComponent(context);

                            // Starts the launcher by the package that actually matched, which may
                            // differ from LAUNCHER_PACKAGE_NAME because matching is by substring.
                            LauncherUtils.startLauncher(context, component.getPackageName());

                            // ask the launcher to apply this theme, then close
                            Handler handler = new Handler();
                            // Both delays are measured from this click on the same main-thread
                            // handler, so the broadcast at 500 ms always comes before closing at
                            // 1000 ms.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LauncherUtils.sendApplyThemeBroadcast(context);
                                }
                            }, 500);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DialogActivity.this.finish();
                                    di.dismiss();
                                }
                            }, 1000);

                        }
                    }).setNegativeButton(cancelId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            DialogActivity.this.finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            // Cancelling the dialog, for example with Back, closes the activity
                            // just as the negative button does.
                            DialogActivity.this.finish();
                            dialog.dismiss();
                        }
                    }).show();

        } else {
            // No launcher was found, so the preview screen is shown instead, and this activity
            // finishes so that Back does not return to it.
            Intent i = new Intent(context, PreviewActivity.class);
            startActivity(i);
            finish();
        }
    }
}
