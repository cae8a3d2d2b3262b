/*
 * Tests PreviewActivity's paged preview screen under Robolectric by feeding it synthetic touch
 * events and drawing frames. Setup builds the activity, flushes the main looper, and keeps the
 * SimpleScrollViewGroup pager and the single dot row from the indicator container. swipe() moves
 * the pointer in four 20 ms steps, ends with a lift or a cancel, then draws the decor view three
 * times, one second apart. Other tests cover a pager with no indicator container, the download
 * button, and a ThemePreviewReader whose theme XML can't be read.
 */
package com.peldatia.launcher.themeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatia.launcher.ThemePreviewReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private PreviewActivity activity;
    private SimpleScrollViewGroup scroller;
    private ViewGroup dots;

    @Before
    public void showPreviews() {
        activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        scroller = activity.findViewById(id("scroller"));
        ViewGroup container = activity.findViewById(id("paged_view_indicator_container"));
        // The container must hold exactly one child, the dot row, which dot() indexes into.
        assertEquals(1, container.getChildCount());
        dots = (ViewGroup) container.getChildAt(0);
    }

    @Test
    public void showsAPageAndADotForEachPreview() {
        // A fresh reader supplies the expected count, so pages and dots are each checked against
        // the preview data rather than against each other.
        int previews = new ThemePreviewReader(activity).previews.size();
        assertEquals(3, previews);
        assertEquals(previews, scroller.getChildCount());
        assertEquals(previews, dots.getChildCount());
        assertEquals(Phone.string("app_name"), ((TextView) activity.findViewById(id("theme_preview_title"))).getText());
    }

    @Test
    public void swipesMoveAPageAndWrapAroundAtTheEnds() {
        // Dots are compared by identity: the selected dot's Drawable instance moves with the
        // selection, so assertSame shows which index is current.
        Drawable selected = dot(0);
        assertNotSame(selected, dot(1));

        // A 200 px leftward drag moves forward one page, so scrollX becomes one page width.
        swipe(250, 50);
        assertEquals(scroller.getWidth(), scroller.getScrollX());
        assertSame(selected, dot(1));
        assertNotSame(selected, dot(0));

        // Two rightward drags starting from page 1: the first goes back to page 0, and the second
        // wraps to the last page, index 2, at scrollX 2 × width.
        swipe(50, 250);
        swipe(50, 250);
        assertEquals(2 * scroller.getWidth(), scroller.getScrollX());
        assertSame(selected, dot(2));
        assertNotSame(selected, dot(0));

        // A cancelled rightward drag still moves a page, from 2 to 1, so a cancel settles the
        // gesture just as a lift does.
        swipe(50, 250, MotionEvent.ACTION_CANCEL);
        assertEquals(scroller.getWidth(), scroller.getScrollX());
        assertSame(selected, dot(1));
    }

    @Test
    public void aScrollerWithNoPagesNorItsIndicatorContainerTakesATap() {
        // A pager with no pages, whose parent has no indicator container, must take a down/up tap
        // without throwing and then still accept a page.
        SimpleScrollViewGroup lone = new SimpleScrollViewGroup(activity);
        new FrameLayout(activity).addView(lone);
        lone.setupIndicator(SimpleScrollViewGroup.TOP);
        // Both events share one down time, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(lone, down, MotionEvent.ACTION_DOWN, 10, 10);
        touch(lone, down, MotionEvent.ACTION_UP, 10, 10);
        lone.addView(new View(activity));
        assertEquals(1, lone.getChildCount());
    }

    @Test
    public void downloadOpensTheLaunchersStorePageAndFinishes() {
        activity.findViewById(id("downloadLauncher")).performClick();
        assertEquals(Phone.storePage(Phone.LAUNCHER), Phone.nextStarted().getDataString());
        // The download click also stores FIRST_THEME as true in the private THEME_APP preferences.
        assertTrue(activity.getSharedPreferences("THEME_APP", Context.MODE_PRIVATE).getBoolean("FIRST_THEME", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadableThemeInfoShowsTheErrorAndFallsBackToTheIcon() {
        Resources real = activity.getResources();
        // These Resources share the real assets but throw NotFoundException from every getXml
        // call. Passed in through a ContextWrapper, they make only the XML read fail.
        final Resources broken = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                throw new NotFoundException("theme_info");
            }
        };
        Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return broken;
            }
        };
        // On that failure the reader keeps a single fallback entry, "theme_icon", and shows the
        // theme_info_read_error toast.
        assertEquals(Collections.singletonList("theme_icon"), new ThemePreviewReader(context).previews);
        assertEquals(Phone.string("theme_info_read_error"), ShadowToast.getTextOfLatestToast());
    }

    private Drawable dot(int index) {
        return ((ImageView) dots.getChildAt(index)).getDrawable();
    }

    private void swipe(float fromX, float toX) {
        swipe(fromX, toX, MotionEvent.ACTION_UP);
    }

    /**
     * Drags a finger across the pages and ends the gesture with lastAction (a lift or a cancel),
     * then lets the scroll animation run as drawing would.
     */
    private void swipe(float fromX, float toX, int lastAction) {
        long down = SystemClock.uptimeMillis();
        // The vertical midpoint keeps every event inside the pager.
        float y = scroller.getHeight() / 2f;
        touch(scroller, down, MotionEvent.ACTION_DOWN, fromX, y);
        // Four moves 20 ms apart: for 250→50 they land at 200, 150, 100 and 50, so the events
        // carry distinct times as well as positions.
        for (int step = 1; step <= 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            touch(scroller, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, y);
        }
        // The closing event lands on toX, the same spot as the last move.
        touch(scroller, down, lastAction, toX, y);
        View root = activity.getWindow().getDecorView();
        // The offscreen canvas matches the decor view's size. Each of the three frames is drawn
        // after a second of idle time, giving the scroll animation real time steps.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            root.draw(canvas);
        }
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // The event time is the current uptime, while downTime ties every event to the gesture's
        // start. The meta state is 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatch has finished with it.
        event.recycle();
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
