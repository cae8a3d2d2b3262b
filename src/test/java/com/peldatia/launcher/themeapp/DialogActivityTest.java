/*
 * Drives DialogActivity under Robolectric on a phone that already has another home app, and checks
 * its three outcomes. When the com.peldatia.launcher home is installed, the activity shows an
 * alert dialog. OK starts that launcher, sends the apply-theme broadcast within 500 ms, and
 * finishes within a further 500 ms. Cancel finishes without starting anything. Without that
 * launcher, the activity skips the dialog, starts PreviewActivity and finishes. The main looper
 * only advances when a test idles it, so each delayed step is seen at the point where the test
 * lets time pass.
 */
package com.peldatia.launcher.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * A foreign HOME package is present in every test, so the no-launcher case shows that another
     * home app is not taken for the peldatia launcher.
     */
    @Before
    public void phoneHasItsOwnHome() {
        Phone.installHome("com.android.launcher3", 1);
    }

    @Test
    public void okStartsTheLauncherThenAsksItToApplyTheThemeThenFinishes() {
        Phone.installHome(Phone.LAUNCHER, 1);
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Phone.string("app_name"), shadowOf(dialog).getTitle());
        assertEquals(Phone.string("dialog_message"), shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs only tasks that are already due, so the empty broadcast list below shows
        // that the broadcast is posted with a delay rather than sent during the click.
        shadowOf(Looper.getMainLooper()).idle();
        Intent launch = Phone.nextStarted();
        assertEquals(Phone.LAUNCHER, launch.getPackage());
        List<Intent> broadcasts = shadowOf(Phone.app()).getBroadcastIntents();
        assertTrue(broadcasts.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, broadcasts.size());
        assertEquals("com.peldatia.launcher.action.APPLY_THEME", broadcasts.get(0).getAction());
        assertEquals(activity.getPackageName(), broadcasts.get(0).getStringExtra("packageName"));
        // After the first 500 ms the broadcast has gone out but the activity has not yet finished,
        // so finishing is a separate, later step.
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelFinishes() {
        Phone.installHome(Phone.LAUNCHER, 1);
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(Phone.nextStarted());
    }

    @Test
    public void withoutThePeldatiaLauncherStartsThePreviews() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        assertEquals(PreviewActivity.class.getName(), Phone.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Null here means no alert dialog was built at all during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
