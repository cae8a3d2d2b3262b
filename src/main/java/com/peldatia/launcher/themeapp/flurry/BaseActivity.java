/*
 * Activities that extend this class open an analytics session in each onStart and close it in the
 * matching onStop, so one session spans each visible period.
 */
package com.peldatia.launcher.themeapp.flurry;

import android.app.Activity;

import com.peldatia.launcher.Analytics;

public class BaseActivity extends Activity {
    private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startSession(this, FLURRY_KEY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.endSession(this);
    }
}
