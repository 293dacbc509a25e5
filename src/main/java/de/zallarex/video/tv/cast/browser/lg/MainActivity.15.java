package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import ads.AdManager;
import app.license.LicenseChecker;
import app.netstatus.AppStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.AsyncServer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main browser screen: hosts the WebView, the options menu and the handling of permission results.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {
	private static String savedText;
	public static Context appContext;
	public static MainActivity instance;
	public static boolean isTablet;
	private static String savedValue;
	public static EditText urlInput;
	private static boolean castAvailable;
	public boolean settingsRequested;
	private boolean adBlockerChecked;
	private ProgressDialog loadingDialog;
	private ProgressDialog progressDialog;
	private View.OnClickListener clickListener;
	private View.OnClickListener secondClickListener;
	private View.OnClickListener thirdClickListener;
	Button permissionButton;
	private View.OnClickListener fourthClickListener;
	public WebView webView;
	private FirebaseCrashlytics crashlytics;
	public FirebaseAnalytics analytics;
	private AsyncServer asyncServer;
	private RelativeLayout adLayout;
	private AdManager adManager;
	private MediaWebChromeClient chromeClient;
	public boolean adblockSettingsChanged;
	private String lastText;
	private Menu optionsMenu;
	private SharedPreferences prefs;
	public boolean settingsOpened;
	private boolean fullscreen;
	private int counter;
	private boolean isFullscreenVisible;
	Uri pendingUri;
	private int serverPort = 49080;
	private String currentText = "";
	private boolean autoCastEnabled;
	public String currentUrl3;
	private String videoTitle;
	boolean isLoading2;
	public ArrayList itemList;
	boolean hasPendingUri;
	private RelativeLayout contentLayout;
	private boolean stateFlag;
	private BroadcastReceiver networkReceiver;

	@Override
	public void onDestroy() {
		Log.d("MainActivity", "onDestroy()");
		final Dialog dialog = progressDialog;
		// The dialog is dismissed only while the activity window is still valid. This happens
		// before the WebView is torn down and before super.onDestroy.
		if (dialog != null && dialog.isShowing() && !this.isFinishing() && !this.isDestroyed()) {
			progressDialog.dismiss();
		}
		destroyWebView();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(final Intent intent) {
        // setIntent makes later getIntent calls return this intent rather than the one that
        // started the activity.
        setIntent(intent);
        handleIncomingIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.about_menu_item:
			// All three flags are raised before leaving for About, Bookmarks and Settings; Share
			// sets only the last two.
			adblockSettingsChanged = true;
			settingsRequested = true;
			settingsOpened = true;
			final Intent intent2 = new Intent(this, AboutActivity.class);
			// 65536 is FLAG_ACTIVITY_NO_ANIMATION. The same flag is used for the bookmarks and
			// settings screens.
			intent2.addFlags(65536);
			startActivity(intent2);
			return true;
		case R.id.back_menu_item:
			goBackSkippingRedirects();
			return true;
		case R.id.browser_open_bookmarks:
			adblockSettingsChanged = true;
			settingsRequested = true;
			settingsOpened = true;
			final Intent intent = new Intent(appContext, BookmarksActivity.class);
			intent.addFlags(65536);
			intent.putExtra("currentWebpageUrl", currentUrl3);
			intent.putExtra("currentWebpageTitle", videoTitle);
			startActivity(intent);
			return true;
		case R.id.browser_open_videos:
			// The local video picker opens only once adBlockerChecked is set. Until then, a
			// non-cancelable dialog reports the local video server setup error.
			if (adBlockerChecked) {
				openFilePicker();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The dialog is built on the UI thread. A BadTokenException, thrown
							// when the activity window is no longer valid, is logged and the
							// dialog is skipped.
							final AlertDialog.Builder setMessage = new AlertDialog.Builder(MainActivity.instance).setTitle(appContext.getResources().getString(R.string.cast_local_videos_server_setup_error_title)).setMessage(appContext.getResources().getString(R.string.cast_local_videos_server_setup_error_msg));
							final AlertDialog.Builder builder = setMessage;
							builder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialogInterface, final int n) {
								}
							});
							setMessage.create().show();
                        } catch (WindowManager.BadTokenException ex) {
							Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                        }
                    }
                });
			}
			return true;
		case R.id.cancel_loading_menu_item:
			// Stopping swaps the cancel item back to refresh by hand, because the menu is only
			// recomputed on the next prepare.
			if (webView != null) {
				webView.stopLoading();
				optionsMenu.findItem(R.id.refresh_menu_item).setVisible(true);
				optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(false);
			}
			return true;
		case R.id.cast_connected_menu_item:
			showConnectionStatus();
			return true;
		case R.id.cast_off_menu_item:
			showConnectionStatus();
			return true;
		case R.id.cast_on_menu_item:
			showConnectionStatus();
			return true;
		case R.id.edit_menu_item:
			// Hiding the layout also hides the keyboard; showing it focuses urlInput and opens the
			// keyboard.
			if (adLayout.getVisibility() == View.VISIBLE) {
				adLayout.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
			} else {
				adLayout.setVisibility(View.VISIBLE);
				urlInput.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(urlInput, 1);
			}
			return true;
		case R.id.forward_menu_item:
			goForwardPage();
			return true;
		case R.id.home_menu_item:
			updateAddressBar();
			navigate(false, false, false);
			return true;
		case R.id.rate_menu_item:
            try {
                final AlertDialog.Builder setMessage2 = new AlertDialog.Builder(appContext).setTitle(getResources().getString(R.string.rating_from_menu_popup_title)).setMessage(getResources().getString(R.string.rating_from_menu_popup_msg));
                final AlertDialog.Builder builder2 = setMessage2;
                builder2.setCancelable(true).setPositiveButton(getResources().getString(R.string.rating_from_menu_popup_yes_button), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        MainActivity.setFullscreenVisible(MainActivity.this, false);
                        MainActivity.getPrefsEditor(MainActivity.this).putBoolean("ratingRemindLater", MainActivity.isTvConnected(MainActivity.this));
                        MainActivity.getPrefsEditor(MainActivity.this).commit();
                        // The market: scheme opens the store app, and the https store page below
                        // is the fallback when no app handles it. The ultimate package id is used
                        // once that license is unlocked.
                        final Uri parse = Uri.parse("market://details?id=" + (LicenseChecker.isUltimateUnlocked(appContext.getApplicationContext()) ? "de.zallarex.video.tv.cast.browser.ultimate" : appContext.getPackageName()));
                        final Intent intent = new Intent("android.intent.action.VIEW", parse);
                        // 1208483840 is NO_HISTORY | MULTIPLE_TASK | NEW_DOCUMENT, so the store
                        // opens as a separate task and does not stay on the back stack.
                        intent.addFlags(1208483840);
                        try {
                            MainActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + (LicenseChecker.isUltimateUnlocked(appContext.getApplicationContext()) ? "de.zallarex.video.tv.cast.browser.ultimate" : appContext.getPackageName()))));
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.rating_from_menu_popup_no_button), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        sendFeedbackEmail("Report Problem");
                    }
                });
                setMessage2.create().show();
            } catch (WindowManager.BadTokenException ex) {
                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
            }
			return true;
		case R.id.refresh_menu_item:
			// A load still running (progress below 100) is stopped before reloading. The icons
			// switch to cancel-loading at once instead of waiting for the next menu prepare.
			if (webView != null && webView.getProgress() != 100) {
				webView.stopLoading();
			}
			optionsMenu.findItem(R.id.refresh_menu_item).setVisible(false);
			optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(true);
			navigate(false, false, false);
			return true;
		case R.id.remote_menu_item:
			openBrowserApp();
			return true;
		case R.id.settings_menu_item:
			adblockSettingsChanged = true;
			settingsRequested = true;
			settingsOpened = true;
			final Intent intent3 = new Intent(this, SettingsActivity.class);
			intent3.addFlags(65536);
			intent3.putExtra("currentWebpageUrl", currentUrl3);
			intent3.putExtra("defaultHomepageUrl", buildHomepageUrl());
			startActivity(intent3);
			return true;
		case R.id.share_menu_item:
			settingsRequested = true;
			settingsOpened = true;
			this.shareApp();
			return true;
		case R.id.shop_menu_item:
			this.openShopPage();
			return true;
		case R.id.support_menu_item:
			// The support page URL is the support string with the app version appended as v and
			// the country code as r.
			MainActivity.urlInput.setText(this.getResources().getString(R.string.browser_cast_support) + "&v=" + AppStatus.getInstance(this).getAppVersion(false, LicenseChecker.isUltimateUnlocked(this)) + "&r=" + AppStatus.getInstance(this).getCountryCode());
			this.navigate(false, false, false);
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		Log.d("MainActivity", "onPause()");
		if (webView != null) {
			// With auto cast on, any custom fullscreen view held by the chrome client is closed
			// before the WebView is paused.
			if (autoCastEnabled && chromeClient != null) {
				chromeClient.onHideCustomView();
			}
			try {
				// WebView.onPause is called through reflection. If the lookup or call fails, the
				// page is replaced by an empty document so its content stops while the activity is
				// paused.
				WebView.class.getMethod("onPause", new Class[0]).invoke(webView, new Object[0]);
            } catch (Exception ex) {
				Log.e("MainActivity", "Webview onPause() not found");
				webView.loadData("", "text/html", "utf-8");
            }
        }
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu optionsMenu) {
		// The menu is cleared and re-inflated on every prepare, so all visibility below is
		// recomputed from current state, not kept from the previous call.
		optionsMenu.clear();
		getMenuInflater().inflate(R.menu.main, optionsMenu);
		this.optionsMenu = optionsMenu;
		// MenuBuilder hides overflow icons by default. Its non-public setOptionalIconsVisible is
		// called through reflection; on failure the icons simply stay hidden.
		if(optionsMenu.getClass().getSimpleName().equals("MenuBuilder")){
			try{
				Method m = optionsMenu.getClass()
						.getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
				m.setAccessible(true);
				m.invoke(optionsMenu, true);
			}
			catch(Exception e){
				Log.e(this.getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
			}
		}


		optionsMenu.findItem(R.id.back_menu_item).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.forward_menu_item).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.home_menu_item).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.edit_menu_item).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.refresh_menu_item).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.cancel_loading_menu_item).getIcon().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);

		optionsMenu.findItem(R.id.browser_open_bookmarks).getIcon().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);

		optionsMenu.findItem(R.id.browser_open_videos).getIcon().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
		if(MainActivity.isTablet){
			optionsMenu.findItem(R.id.browser_open_videos)
					.setTitle(this.getResources().getString(R.string.cast_local_videos_menu_tablet_title));
		}
		else{
			optionsMenu.findItem(R.id.browser_open_videos)
					.setTitle(this.getResources().getString(R.string.cast_local_videos_menu_phone_title));
		}

		optionsMenu.findItem(R.id.settings_menu_item).getIcon().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.remote_menu_item).getIcon().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.shop_menu_item).getIcon().setColorFilter(Color.parseColor("#ff0000"), PorterDuff.Mode.SRC_ATOP);
		if(AppStatus.isAmazonDevice()){
			optionsMenu.findItem(R.id.shop_menu_item).setTitle("Upgrade");
		}
		optionsMenu.findItem(R.id.support_menu_item).getIcon().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.rate_menu_item).getIcon().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.share_menu_item).getIcon().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
		optionsMenu.findItem(R.id.about_menu_item).getIcon().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);

		// The rate item is shown only while isFullscreenVisible is set.
		if (!isFullscreenVisible) {
			this.optionsMenu.findItem(R.id.rate_menu_item).setVisible(false);
		}

		// Exactly one of the three cast items stays visible: off without a network, connected when
		// castAvailable is set, otherwise on.
		if (AppStatus.getInstance(appContext).checkNetworkConnection(appContext, false)) {
			if (castAvailable) {
				this.optionsMenu.findItem(R.id.cast_on_menu_item).setVisible(false);
				this.optionsMenu.findItem(R.id.cast_off_menu_item).setVisible(false);
				this.optionsMenu.findItem(R.id.cast_connected_menu_item).setVisible(true);
			} else {
				this.optionsMenu.findItem(R.id.cast_on_menu_item).setVisible(true);
				this.optionsMenu.findItem(R.id.cast_off_menu_item).setVisible(false);
				this.optionsMenu.findItem(R.id.cast_connected_menu_item).setVisible(false);
			}
		}
		else {
			this.optionsMenu.findItem(R.id.cast_on_menu_item).setVisible(false);
			this.optionsMenu.findItem(R.id.cast_off_menu_item).setVisible(true);
			this.optionsMenu.findItem(R.id.cast_connected_menu_item).setVisible(false);
		}

		// Refresh and cancel-loading are mutually exclusive and follow isLoading2.
		if (this.isLoading2) {
			this.optionsMenu.findItem(R.id.refresh_menu_item).setVisible(false);
			this.optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(true);
		}
		else {
			this.optionsMenu.findItem(R.id.refresh_menu_item).setVisible(true);
			this.optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(false);
		}
		this.updateMenuState(this.isLoading2);
		return super.onPrepareOptionsMenu(optionsMenu);
	}

	@Override
	public void onRequestPermissionsResult(final int n, final String[] array, final int[] array2) {
		super.onRequestPermissionsResult(n, array, array2);
		// Request code 31 carries the notification permission result and 29 the storage result.
		// Any other code goes on to the superclass handler.
		if (n != 29) {
			if (n != 31) {
				super.onRequestPermissionsResult(n, array, array2);
				return;
			}
			// A grant code of 0 is PERMISSION_GRANTED. Removing the listener makes the button stop
			// reacting once the permission is held.
			if (array2.length > 0 && array2[0] == 0) {
				this.permissionButton.setText("Permission Granted");
				this.permissionButton.setOnClickListener(null);
				if (MainActivity.this.analytics != null) {
					final Bundle bundle = new Bundle();
					bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
					bundle.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
					bundle.putBoolean("granted", true);
					MainActivity.this.analytics.logEvent("permission_notification", bundle);
					return;
				}
			} else if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
					new AlertDialog.Builder(this).setMessage(this.getResources().getString(R.string.permission_post_notification_denied_msg)).setPositiveButton(this.getResources().getString(R.string.ok), null).create().show();
					if (MainActivity.this.analytics != null) {
						final Bundle bundle2 = new Bundle();
						bundle2.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
						bundle2.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
						bundle2.putBoolean("granted", false);
						MainActivity.this.analytics.logEvent("permission_notification", bundle2);
					}
				} else {
					new AlertDialog.Builder(this).setMessage(this.getResources().getString(R.string.permission_post_notification_denied_permanently_msg)).setPositiveButton(this.getResources().getString(R.string.permission_post_notification_denied_permanently_settings_btn), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialogInterface, final int n) {
							final Intent intent = new Intent();
							intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
							intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
							MainActivity.this.startActivity(intent);
						}
					}).setNegativeButton("Cancel", null).create().show();
				}
				return;
			}
			return;
		}
		else {
			// Storage is preset to granted (0), so if the result arrays omit it or are empty, as
			// when the request is cancelled, the code below takes the granted path.
			final Map<String, Integer> map = new HashMap<String, Integer>();
			map.put("android.permission.READ_EXTERNAL_STORAGE", 0);
			for (int i = 0; i < array.length; ++i) {
				map.put(array[i], array2[i]);
			}
			if (map.get("android.permission.READ_EXTERNAL_STORAGE") == 0) {
				// Waits one second before acting. With a pending URI it waits a further two
				// seconds, so the deferred intent runs about three seconds after the grant. If
				// hasPendingUri is set but pendingUri is null, nothing runs.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (hasPendingUri) {
									if (pendingUri != null) {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														handleDeferredIntent(new Intent().setData(MainActivity.this.pendingUri));
													}
												});
											}
										}, 2000);
									}
								}
								else {
									MainActivity.handlePlaybackEnd(MainActivity.this);
								}
							}
						});
					}
				}, 1000L);
				return;
			}
			// Storage denied: this offers the app details settings page, where the permission can
			// be granted by hand.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.appContext);
						alertDialogBuilder.setTitle(MainActivity.this.getResources().getString(R.string.permission_denied_title));
						alertDialogBuilder.setMessage(MainActivity.this.getResources().getString(R.string.permission_denied_msg));
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.setNegativeButton(MainActivity.this.getResources().getString(R.string.cancel), null);
						alertDialogBuilder.setPositiveButton(MainActivity.this.getResources().getString(R.string.permission_denied_open_settings_btn), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialogInterface, final int n) {
								final Intent intent = new Intent();
								intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
								intent.setData(Uri.fromParts("package", MainActivity.this.getPackageName(), null));
								MainActivity.this.startActivity(intent);
							}
						});
						alertDialogBuilder.create().show();
                    } catch (WindowManager.BadTokenException ex) {
						Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }
                }
            });
		}
	}
}
