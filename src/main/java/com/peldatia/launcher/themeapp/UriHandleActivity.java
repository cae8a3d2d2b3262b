/*
 * Handles the data URI of its launching intent and picks an action by what its path contains. For
 * "http", it opens the "uri" query parameter in the first installed browser from a fixed list. For
 * web targets it attaches a header bundle, plus a device-derived key for https when asked; with no
 * browser it offers the store. For "upgrade", it finishes or asks to upgrade the launcher.
 * Otherwise it opens a store page for a missing package or launches an intent parsed from "uri".
 * Resource ids are looked up by name at runtime.
 */
package com.peldatia.launcher.themeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.peldatia.launcher.LauncherUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UriHandleActivity extends Activity {

	private static final String TAG = "UriHandleActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Uri uri = getIntent().getData();

		// With a null URI or path it only logs; the activity is left open.
		if (uri != null && uri.getPath() != null) {
			if(uri.getPath().contains("http")) {
				ComponentName browser = findBrowser();
				if (browser == null ) {
					showMessageDialog(getResources().getIdentifier("browser_install_dialog_message", "string", getPackageName()));
				} else {
					// The extpack value is passed through as a header; extkey only matters when it
					// equals "true".
					final String requestExtpack = uri.getQueryParameter("dodol_extpack");
					final String requestExtkey = uri.getQueryParameter("dodol_extkey");
					final String requestUri = uri.getQueryParameter("uri");
					final Uri targetUri = Uri.parse(requestUri);
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW, targetUri);
					browserIntent.setComponent(browser);
					browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// Headers are attached only to http and https targets.
					if (requestUri.startsWith("http://")
							|| requestUri.startsWith("https://")) {
						Bundle headers = new Bundle();
						headers.putString(
								"dodol_extpack",
								requestExtpack);
						// Without a telephony device id, ANDROID_ID is used and the SIM part stays
						// an empty string.
						if ("true".equals(requestExtkey) && requestUri.startsWith("https://")) {
							TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							String encodedImsi = "";
							String device_id = "";
							if (tm == null || tm.getDeviceId() == null) {
								device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
							} else {
								device_id += tm.getDeviceId();
								encodedImsi += tm.getSimSerialNumber();
							}

							WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							String macAddress = wifiManager.getConnectionInfo().getMacAddress();
							// Concatenation makes the string non-null, so a null address becomes
							// the text "null" before hashing.
							macAddress = "" + macAddress;
							long hashedMacAddress = macAddress.hashCode();

							// The high 64 bits are the address hash; the low bits are the device
							// id hash shifted left 32, OR'd with the SIM serial hash.
							UUID uuid = new UUID(hashedMacAddress, ((long) device_id.hashCode() << 32) | encodedImsi.hashCode());
							String extKey = uuid.toString();
							headers.putString("dodol_extkey", extKey);
						}
						// Passed under the extra key the stock browser reads as extra request
						// headers.
						browserIntent.putExtra("com.android.browser.headers", headers);
					}

					// Any failure to start the browser shows a dialog instead, and the activity
					// stays open.
					try {
						startActivity(browserIntent);
						this.finish();
					} catch (Throwable t) {
						showMessageDialog(getResources().getIdentifier("browser_use_dialog_message", "string", getPackageName()));
					}
				}
			} else if(uri.getPath().contains("upgrade")) {
				final String minVersion = uri.getQueryParameter("min_version");
				
				// Without min_version the upgrade dialog is always shown.
				if(minVersion != null && !LauncherUtils.isLauncherOutdated(this, Integer.parseInt(minVersion))) {
					finish();
				} else {
					final int appName = getResources().getIdentifier("app_name", "string", getPackageName());					
					final int appIcon = getResources().getIdentifier("theme_icon", "drawable", getPackageName());

					final int appOK = getResources().getIdentifier("dialog_ok", "string", getPackageName());
					final int appCancel = getResources().getIdentifier("dialog_cancel", "string", getPackageName());
					final int upgradeMsg = getResources().getIdentifier("launcher_upgrade_message", "string", getPackageName());
					
					// Every outcome finishes the activity; only the positive button also opens the
					// store page for the launcher package.
					new AlertDialog.Builder(UriHandleActivity.this)
						.setIcon(appIcon)
						.setTitle(appName)
						.setMessage(upgradeMsg)
						.setPositiveButton(appOK,
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
									LauncherUtils.openThemeMarket(UriHandleActivity.this, LauncherUtils.LAUNCHER_PACKAGE_NAME);
									dialog.dismiss();
									finish();
								}
							}).setNegativeButton(appCancel,
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							}).setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								public final void onCancel(DialogInterface dialog) {
									dialog.dismiss();
									finish();
								}
							}) .show();
				}
			} else {
				// With no package_name the intent is launched without an install check.
				final String pkgName = uri.getQueryParameter("package_name");

				if (pkgName == null || LauncherUtils.isPackageInstalled(this, pkgName)) {
					final Intent targetIntent = parseIntent(uri);
					try {
						startActivity(targetIntent);
					} catch (Throwable t) {
						Log.e(TAG, "Unable to run this intent - " + targetIntent, t);
					}
					finish();
				} else {
					LauncherUtils.openThemeMarket(this, pkgName);
					finish();
				}
			}
		} else {
			Log.e(TAG, "Invalid Redirect URI. uri - " + uri);
		}
	}
	
	/**
	 * The positive button opens the store listing for a fixed browser package, then finishes; the
	 * negative button only finishes.
	 */
	private void showMessageDialog(int messageRes) {
		int appNameRes = getResources().getIdentifier("app_name", "string", getPackageName());
		int iconRes = getResources().getIdentifier("theme_icon", "drawable", getPackageName());
		int okRes = getResources().getIdentifier("dialog_ok", "string", getPackageName());
		int cancelRes = getResources().getIdentifier("dialog_cancel", "string", getPackageName());
		
		new AlertDialog.Builder(UriHandleActivity.this)
			.setIcon(iconRes)
			.setTitle(appNameRes)
			.setMessage(messageRes)
			.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LauncherUtils.openThemeMarket(UriHandleActivity.this, "com.android.chrome");
					finish();
					dialog.dismiss();
				}
			}).setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
	}

	/**
	 * Tries three fixed components in order and returns the first whose package is installed; only
	 * the package is checked, not the activity. Returns null if none is installed.
	 */
	private ComponentName findBrowser() {
		List<ComponentName> browserList = new ArrayList<ComponentName>();
		ComponentName defaultBrowser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
		
		browserList.add(defaultBrowser);		
		browserList.add(new ComponentName("com.google.android.browser", "com.android.browser.BrowserActivity"));
		browserList.add(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"));

		for (ComponentName name : browserList) {
			if (LauncherUtils.isPackageInstalled(this, name.getPackageName())) {
				return name;
			}
		}

		return null;
	}

	/**
	 * Parses the "uri" parameter as an intent URI and adds the browsable category. Clearing
	 * component and selector makes the system resolve it by action, data and category, and the
	 * flags are replaced with NEW_TASK. On a syntax error it logs and returns null.
	 */
	private static Intent parseIntent(Uri uri) {
		Intent intent = null;
		try {
			intent = Intent.parseUri(uri.getQueryParameter("uri"), 0);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (URISyntaxException e) {
			Log.e(TAG, "URI Syntax Error!", e);
		}

		return intent;
	}
}
