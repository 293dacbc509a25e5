package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import ads.AdManager;
import app.license.LicenseChecker;
import app.netstatus.AppStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import de.zallarex.video.tv.cast.browser.lg.iab.IABStoreActivity;
import java.util.ArrayList;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {

	public WebView webView;

	//<editor-fold desc="Player helper">
	public String actionSource;

	int castState;

	private MainChromeClient chromeClient;
	//</editor-fold>

	private int serverPort = 49080;

	public void handleIncomingVideo(Intent data) {
		String mimeType = "Unknown";
		try {
			currentUri = data.getData();
			String codecMimeType = getVideoMimeType(appContext, currentUri);
			// Only a codec that is known and not H.264 triggers the warning; a null codec skips
			// it. The dialog does not block, so playback below still starts either way.
			if (codecMimeType != null && !codecMimeType.startsWith("video/avc")) {
				// Dialogs are posted to the UI thread so this method can be called from a delayed
				// task as well as from onActivityResult.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
							alertDialog
									.setTitle(getResources().getString(R.string.cast_local_videos_codec_not_h264_title))
									.setMessage(getResources().getString(R.string.cast_local_videos_codec_not_h264_msg))
									.setCancelable(
											true)
									.setPositiveButton(
											getResources().getString(
													R.string.cast_local_videos_codec_not_h264_btn_screen_mirroring),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int id) {
													refreshReviewPrompt(MainActivity.this);
												}
											}
									).setNegativeButton(
											getResources().getString(
													R.string.cast_local_videos_codec_not_h264_btn_settings),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int id) {
													// Opens this app's system details screen, built from
													// its own package name.
													Intent intent = new Intent();
													intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
													intent.setData(
															Uri.fromParts("package", getPackageName(), null));
													startActivity(intent);
												}
											});
							alertDialog.create().show();
						} catch (WindowManager.BadTokenException e) {
							// Activity window is no longer valid; the dialog is skipped
						}
					}
				});
			}

			// The server URL is built before the content type is read, so a failing type lookup
			// still leaves currentUrl set.
			currentUrl = buildServerUrl();
			mimeType = appContext.getContentResolver().getType(currentUri);
			// An empty type is not treated as an error; playback is attempted as for a video type.
			if (TextUtils.isEmpty(mimeType)) {
				// let's give it a chance. Could be a video
				startPlayback(currentUrl, false, true);
			} else if (mimeType.startsWith("video")) {
				startPlayback(currentUrl, false, true);
			} else {
				// Not a video type
				final String finalMimeType = mimeType;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
							alertDialog
									.setTitle(
											getResources().getString(R.string.cast_local_videos_loading_failed_title))
									.setMessage(String.format(
											getResources().getString(R.string.cast_local_videos_video_loading_failed_msg),
											finalMimeType)).setCancelable(true).setPositiveButton(getResources().getString(
											R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													refreshReviewPrompt(MainActivity.this);
												}
											});
							alertDialog.create().show();
						} catch (WindowManager.BadTokenException e) {
							// Activity window is no longer valid; the dialog is skipped
						}
					}
				});
			}
		} catch (Exception e) {
			// If the failure happened before getType returned, the message shows the initial
			// "Unknown".
			final String finalMimeType = mimeType;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
						alertDialog
								.setTitle(
										getResources().getString(R.string.cast_local_videos_loading_failed_title))
								.setMessage(String.format(
										getResources().getString(R.string.cast_local_videos_video_loading_failed_msg),
										finalMimeType))
								.setCancelable(true).setPositiveButton(getResources().getString(
										R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												refreshReviewPrompt(MainActivity.this);
											}
										});
						alertDialog.create().show();
					} catch (WindowManager.BadTokenException e) {
						// Activity window is no longer valid; the dialog is skipped
					}
				}
			});
		}
	}

	public void showUltimateInstalledDialog() {
		if (LicenseChecker.isUltimateUnlocked(getApplicationContext())) {
			try {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
				alertDialog
						.setTitle(getResources().getString(
								R.string.browser_ultimate_installed_title))
						.setMessage(getResources().getString(
								R.string.browser_ultimate_installed_msg)).setCancelable(true)
						.setNegativeButton(getResources().getString(R.string.browser_open_settings),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// The three flags are set in both branches before the next
										// activity starts.
										adblockSettingsChanged = true;
										settingsRequested = true;
										settingsOpened = true;
										Intent intent = new Intent(appContext, SettingsActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										intent.putExtra("defaultHomepageUrl", buildHomepageUrl());
										startActivity(intent);
									}
								})
						.setPositiveButton(getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
				alertDialog.create().show();
			} catch (WindowManager.BadTokenException e) {
				Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
			}
		} else {
			// Purchase it
			Intent intent = new Intent(MainActivity.this, IABStoreActivity.class);
			intent.putExtra("HUWAEI_APP_GALLERY", false);
			adblockSettingsChanged = true;
			settingsRequested = true;
			settingsOpened = true;
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			try {
				// If no store activity can handle the intent, nothing is shown.
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// ignore...
			}
		}
	}

	public void logPurchaseError(final String errorMsg) {
		if (analytics != null) {
			Bundle b = new Bundle();
			b.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
			b.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
			// Each value is cut to at most 99 characters; a 150-character message keeps only its
			// first 99.
			b.putString("error_type",
					errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null");
			String packagename = AppStatus.getInstance(appContext).getInstallerPackageName2();
			String packagename2 = AppStatus.getInstance(appContext).getInitiatingPackageName2();
			// An empty or null package name is logged as a fixed placeholder instead of an empty
			// value.
			b.putString("installer_package",
					!TextUtils.isEmpty(packagename) ? packagename.substring(0, Math.min(packagename.length(), 99))
							: "installer unknown");
			b.putString("initiating_package",
					!TextUtils.isEmpty(packagename2) ? packagename2.substring(0, Math.min(packagename2.length(), 99))
							: "initiator unknown");
			analytics.logEvent("purchase_error", b);
		}

		// The error is shown even when analytics is null and nothing is logged.
		showPurchaseError(errorMsg);
	}

	public void copyVideoLink(String videoV2Link) {
		// Copy URL
		if (!TextUtils.isEmpty(videoV2Link)) {
			String clipboardValue = videoV2Link;
			// Below API 11 only the text-only clipboard exists; from API 11 the content clipboard
			// takes a labelled ClipData.
			if (sdkVersion < 11) {
				@SuppressWarnings("deprecation")
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				//noinspection deprecation
				clipboard.setText(clipboardValue);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(
						Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(
						getResources().getString(R.string.browser_videolink_label), clipboardValue);
				clipboard.setPrimaryClip(clip);
			}
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.browser_videolink_copied),
					Toast.LENGTH_LONG).show();
		} else {
			// A null or empty link copies nothing and shows a different toast.
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.browser_videolink_not_available_for_copy),
					Toast.LENGTH_LONG).show();
		}
	}

	public void showSupportDialog() {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
			alertDialog
					.setTitle(getResources().getString(R.string.support_send_email_popup_title))
					.setMessage(getResources().getString(R.string.support_send_email_popup_msg)).setCancelable(true)
					.setPositiveButton(
							getResources().getString(R.string.support_send_email_popup_contact_btn),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									instance.sendFeedbackEmail("Support Menu");
								}
							});
			// The premium button is left out while autoNavigate is set on the shared instance.
			if (instance == null || !instance.autoNavigate) {
				alertDialog.setNegativeButton(getResources().getString(R.string.support_send_email_popup_go_premium_btn),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								actionSource = "popup_support";
								retryPage(MainActivity.this);
							}
						});
			}
			alertDialog.setNeutralButton(getResources().getString(R.string.cancel), null);
			alertDialog.create().show();
		} catch (WindowManager.BadTokenException e) {
			// Activity window is no longer valid; the dialog is skipped
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// Only request code 1 with RESULT_OK carries a video to play; other results are
			// ignored.
			if (requestCode == 1) {
				// Video to play
				if (!backgroundStartRestricted) {
					handleIncomingVideo(data);
				} else {
					// Delay a bit
					new Handler().postDelayed(new DelayedIntentTask(MainActivity.this, data), 500);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The checks run in this order: intro, auto cast, closing an open web view, history,
		// pending URI, then the quit dialog.
		if (introWrapper.getVisibility() == View.VISIBLE) {
			// Intro shown without content: let the super class handle it (= quits app)
			if (contentLayout.getVisibility() != View.VISIBLE) {
				super.onBackPressed();
				return;
			}
		} else if (autoCastEnabled) {
			// While auto cast is on, back hides the custom view instead of navigating.
			chromeClient.onHideCustomView();
			return;
		} else if (!closeWebView()) {

			if (webView != null && webView.canGoBack()) {
				final WebBackForwardList history = webView.copyBackForwardList();
				// canGoBack alone is not enough; an index of 0 means there is no earlier entry to
				// return to.
				if (history.getCurrentIndex() > 0) {
					clearButton.setVisibility(View.GONE);
					statusText.setOnClickListener(homeClickListener);
					goBackSkippingRedirects();
					return;
				}
			}

			// When a URI was passed in, back leaves the app rather than asking to quit.
			if (hasPendingUri) {
				super.onBackPressed(); // this will quit the App and return to previous app
				return;
			}

			try {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
				alertDialog
						.setTitle(getResources()
								.getString(R.string.browser_history_back_last_title))
						.setMessage(getResources().getString(R.string.browser_history_back_last_msg))
						.setCancelable(true)
						.setPositiveButton(
								getResources().getString(
										R.string.browser_history_back_last_quit_button),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Moves the task to the background instead of finishing
										// the activity.
										moveTaskToBack(true);
									}
								})
						.setNegativeButton(
								getResources().getString(
										R.string.browser_history_back_last_cancel_button),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
				alertDialog.create().show();
			} catch (WindowManager.BadTokenException e) {
				Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
			}
		}
	}


	/**
	 * Static field shared with other code; it may be null, as checked in showSupportDialog.
	 */
	public static MainActivity instance;
	private String appVersion;
	public int sdkVersion;
	boolean hasPendingUri;
	ArrayList playlist;
	public boolean adblockSettingsChanged;
	public boolean settingsRequested;
	public boolean settingsOpened;
	private boolean autoCastEnabled;
	boolean autoNavigate;
	public FirebaseAnalytics analytics;
	private FirebaseCrashlytics crashlytics;
	Button actionButton;
	String pendingUrlParam;
	private String movieUrlToPlay;
	private static Uri currentUri;
	private ImageButton nextButton;
	private ImageButton clearButton;
	RelativeLayout introWrapper;
	RelativeLayout contentLayout;
	private RelativeLayout browserContainer;

	public static Context appContext;
	private AdManager adManager;

	private String currentUrl;

	int historyIndex;

	private TextView subtitleText;
	private TextView statusText;
	private View.OnClickListener backClickListener;
	private View.OnClickListener homeClickListener;
	private BroadcastReceiver networkReceiver;

	public static boolean activityActive;
	/**
	 * When true, incoming video results are handled after a delay rather than immediately.
	 */
	public static boolean backgroundStartRestricted;
}
