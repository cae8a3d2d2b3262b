/*
 * Shows this theme's icon, title and preview images in a scroller, and sends the user to a store
 * to get the launcher. Every view and resource is looked up by name through getIdentifier, and
 * each preview name from ThemePreviewReader becomes one inflated page. The download button records
 * an event, marks FIRST_THEME in the THEME_APP preferences, picks a store from the market string
 * resource, and finishes.
 */
package com.peldatia.launcher.themeapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldatia.launcher.Analytics;
import com.peldatia.launcher.LauncherUtils;
import com.peldatia.launcher.ThemePreviewReader;
import com.peldatia.launcher.themeapp.flurry.BaseActivity;

public class PreviewActivity extends BaseActivity {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        int layoutId = resources.getIdentifier("theme_preview_main", "layout", packageName);
        setContentView(layoutId);

        // Read before the scroller is filled; after a read error the reader has already shown a
        // toast and holds the theme_icon fallback.
        ThemePreviewReader themePreviewReader = new ThemePreviewReader(context);

        int scrollerId = resources.getIdentifier("scroller", "id", packageName);
        SimpleScrollViewGroup scrollViewGroup = (SimpleScrollViewGroup) findViewById(scrollerId);
        scrollViewGroup.setupIndicator("bottom");

        int imgId = resources.getIdentifier("theme_app_icon", "id", packageName);
        ImageView themeIcon = (ImageView) findViewById(imgId);

        int iconId = resources.getIdentifier("theme_icon", "drawable", packageName);
        themeIcon.setImageResource(iconId);

        int titleId = resources.getIdentifier("theme_preview_title", "id", packageName);
        TextView themeTitle = (TextView) findViewById(titleId);

        int textId = resources.getIdentifier("app_name", "string", packageName);
        themeTitle.setText(textId);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int viewId = resources.getIdentifier("theme_preview", "layout", packageName);
        int previewImageId = resources.getIdentifier("theme_preview_img", "id", packageName);
        // Names with no matching drawable (id 0) are skipped, so a bad entry drops one page
        // instead of failing.
        for (String item : themePreviewReader.previews) {
            int resId = getResources().getIdentifier(item, "drawable", context.getPackageName());
            if (resId != 0) {
                // Inflated with no parent, so the inflater does not apply the item root's layout
                // attributes.
                View view = inflater.inflate(viewId, null);

                ImageView img = (ImageView) view.findViewById(previewImageId);
                img.setImageDrawable(getResources().getDrawable(resId));

                scrollViewGroup.addView(view);
            }
        }

        int downloadLauncherId = resources.getIdentifier("downloadLauncher", "id", packageName);
        findViewById(downloadLauncherId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The event name is this app's package name, so each theme reports under its own
                // name.
                Analytics.logEvent(context.getPackageName());

                // SharedPreferences
                SharedPreferences preferences = context.getSharedPreferences("THEME_APP", Context.MODE_PRIVATE);
                Editor editor = preferences.edit();
                editor.putBoolean("FIRST_THEME", true);
                editor.commit();

                // The market string resource chooses the store, and any value other than the two
                // store constants falls to the default branch.
                String market = getString(context.getResources().getIdentifier("market", "string",
                        context.getPackageName()));

                if (LauncherUtils.MARKET_NAVER_APPSTORE.equals(market)) {
                    String productNo = "595514";
                    // Deep-links into the store app when its package is installed, and otherwise
                    // opens the same productNo in a browser page.
                    if (LauncherUtils.isPackageInstalled(context, "com.nhn.android.appstore")) {
                        StringBuilder re = new StringBuilder();
                        re.append("appstore://store");
                        re.append("?version=6");
                        re.append("&action=run");
                        re.append("&productNo=").append(productNo);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(re.toString()));
                        // setPackage restricts the intent to that store app, so no other handler
                        // of the appstore scheme can open it.
                        intent.setPackage("com.nhn.android.appstore");
                        context.startActivity(intent);
                    } else {
                        StringBuilder re = new StringBuilder();
                        re.append("http://m.nstore.naver.com/appstore/web/detail.nhn?productNo=").append(productNo);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(re.toString()));
                        // NO_HISTORY keeps the page out of the back stack once the user leaves it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        context.startActivity(intent);

                    }
                } else if (LauncherUtils.MARKET_T_APPSTORE.equals(market)) {
                    StringBuilder re = new StringBuilder();
                    re.append("http://tsto.re/").append("0000413050");
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(re.toString())));

                } else {
                    // The default store opens the launcher's page through openThemeMarket, which
                    // adds the stored or default referrer.
                    LauncherUtils.openThemeMarket(context, LauncherUtils.LAUNCHER_PACKAGE_NAME);
                }
                // Runs after every branch, so once the store opens, Back does not return here.
                PreviewActivity.this.finish();
            }
        });

    }
}
