package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import common.AppController;
import app.license.LicenseChecker;
import app.netstatus.AppStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;

// Members used here and declared elsewhere in this class:
//   boolean isLoading2
//   static void setFullscreen2(MainActivity activity, boolean keepFullscreen)
//   static ReviewManager getReviewManager(MainActivity activity)
//   static void retryPage(MainActivity activity)
//   private boolean hasPurchases()
//   private boolean hasPremiumFeatures()
//   static void setFullscreenVisible(MainActivity activity, boolean visible)
//   static void setReviewInfo(MainActivity activity, ReviewInfo reviewInfo)
//   static boolean isTvConnected(MainActivity activity)
//   static ReviewInfo getRewardInfo(MainActivity activity)
//   static SharedPreferences.Editor getPrefsEditor(MainActivity activity)
//   public String buildHomepageUrl()
//   public boolean showRatingDialog()
//   public void navigate(boolean first, boolean second, boolean third)
//   public void onPurchasesUpdated2(com.android.billingclient.api.h_2 result, List purchases)
//   public void openShop()
@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity
    implements com.android.billingclient.api.m_2 {

  private static final String RATING_REMIND_LATER = "ratingRemindLater";

  public static Context appContext;
  public static MainActivity instance;
  static public boolean adsShown = false;
  public static EditText urlInput;

  public boolean settingsRequested = false;
  private ImageButton playButton;
  private TextView infoTextView;
  private View overlayView;
  Button primaryButton;
  Button secondaryButton;
  private View.OnClickListener primaryClickListener;
  private View.OnClickListener secondaryClickListener;
  private FirebaseCrashlytics crashlytics;
  public FirebaseAnalytics analytics;
  private RelativeLayout adLayout;
  private boolean adBlockEnabled = false;
  private AppController appController;
  public boolean adblockSettingsChanged = false;
  private ProgressBar progressBar;
  private String movieUrlToPlay;
  private SharedPreferences preferences;
  public boolean settingsOpened = false;
  private ReviewManager reviewManager;
  private int launchCount;
  boolean premium;
  private boolean autoNavigate = true;
  private String currentUrl2 = "";
  private String savedText = "";
  private ReadWriteLock lock;
  public String actionSource;
  public String currentUrl3 = null;
  private RelativeLayout browserContainer;
  final Handler handler;
  private boolean fullscreen = false;
  private BroadcastReceiver receiver;

  String currentVideoTitle;
  String connectedDeviceName;
  String deviceModel;
  String browserName;
  String browserVersion;
  String appVersion;

  /**
   * Builds a feedback mail with device, network and receiver details and opens a chooser. A
   * non-empty log file is attached when possible.
   */
  public void sendFeedbackEmail(String feedbackTitle) {
    // Get device information
    String deviceInfo = Build.MANUFACTURER + " / " + Build.MODEL;

    // Get connected device info if available
    String deviceInfoStr = getResources().getString(R.string.feedback_mail_receiver_device_placeholder_text);
    // The receiver line replaces the placeholder only when all five fields are non-empty.
    // connectedDeviceName is optional and, when present, is prefixed as "name/model (...)".
    if (!(TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(currentVideoTitle) ||
            TextUtils.isEmpty(browserName) || TextUtils.isEmpty(browserVersion) || TextUtils.isEmpty(appVersion))) {
      // Build the device info string
      if (!TextUtils.isEmpty(connectedDeviceName))
        deviceInfoStr = connectedDeviceName + "/" + deviceModel + " (" + browserName + " " + browserVersion + ")  [" + appVersion + "/" + currentVideoTitle + "] ";
      else
        deviceInfoStr = deviceModel + " (" + browserName + " " + browserVersion + ")  [" + appVersion + "/" + currentVideoTitle + "]";
    }

    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("plain/text");

    PackageInfo packageInfo;
    try {
      packageInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      packageInfo = null;
    }

    boolean dummyAttached = false;
    try {
      // The file is attached only when it has content. A path the provider does not cover makes
      // getUriForFile throw an IllegalArgumentException, and the catch below then drops the
      // attachment.
      File dummyFile = new File(getFilesDir(), "de.zallarex.video.tv.cast.browser.lg.log");
      Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "de.zallarex.video.tv.cast.browser.lg.provider", dummyFile);
      if (dummyFile.length() > 0 && fileUri != null) {
        emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        // If we reach here, everything succeeded
        dummyAttached = true;
      }
    } catch (Exception e) {
      // Without an attachment the mail is sent anyway
    }

    String deviceType = AppStatus.isAmazonDevice() ? "(Kindle)" : "(Android)";
    AppStatus appStatus = AppStatus.getInstance(appContext);
    // Runs before the Wi-Fi, LAN, mobile and hotspot flags are read into the body below.
    appStatus.checkNetworkConnection(appContext, false);

    // Ultimate takes precedence over premium. The ads state picks "VTC " or "VTC-". For example,
    // "PREMIUM VTC-<appname> (Android) 2.1.45 - Rating". The version is "?" when package info
    // could not be read.
    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
            ((LicenseChecker.isUltimateUnlocked(getApplicationContext()) ? "ULTIMATE " : premium ? "PREMIUM " : "") + (adsShown ? "VTC " : "VTC-") + getResources().getString(R.string.feedback_mail_appname) + " " + deviceType + " " +
                    (packageInfo == null ? "?" : packageInfo.versionName + "." + packageInfo.versionCode)) + " - " + feedbackTitle);
    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_mail_address)});
    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.feedback_mail_android_device_text) + "\n" +
            deviceInfo + "\n" +
            AppStatus.getInstance(appContext).getAndroidVersionInfo() + "\n" +
            AppStatus.getInstance(appContext).getConnectionSummary() + "\n" +
            "Wi-Fi: " + (AppStatus.getInstance(appContext).wifiConnected ? "Yes" : "No") +
            ", LAN: " + (AppStatus.getInstance(appContext).ethernetConnected ? "Yes" : "No") +
            ", Mobile: " + (AppStatus.getInstance(appContext).mobileConnected ? "Yes" : "No") +
            ", Hotspot: " + (AppStatus.getInstance(appContext).hotspotActive ? "Yes" : "No") + "\n\n" +
            getResources().getString(R.string.feedback_mail_store_text) + "\n" +
            getResources().getString(R.string.feedback_mail_store_googleplay) + "\n\n" +
            getResources().getString(R.string.feedback_mail_receiver_device_text) + "\n" +
            deviceInfoStr + "\n\n" +
            getResources().getString(R.string.feedback_mail_receiver_useragent_text) + "\n" +
            (!TextUtils.isEmpty(currentUrl2) ? currentUrl2 : "Unknown") + "\n\n\n" +
            (dummyAttached ? "Attached is my last crash report:" : ""));
    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.feedback_mail_chooser)));
  }

  /**
   * Formats a duration as H:MM:SS, or M:SS under one hour.
   */
  public String formatDuration(long durationMs) {
    // Convert milliseconds to whole seconds
    int totalSeconds = Math.round(durationMs / 1000);

    // For example, 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as "1:02:05". 65000
    // ms gives "1:05".
    int hours = totalSeconds / 3600;
    int minutes = (totalSeconds % 3600) / 60;
    int seconds = totalSeconds % 60;

    if (hours > 0) {
      // Format as H:MM:SS
      return String.format("%d:%02d:%02d", hours, minutes, seconds);
    } else {
      // Format as M:SS
      return String.format("%d:%02d", minutes, seconds);
    }
  }

  public void showReportThanksDialog() {
    try {
      AlertDialog.Builder thanksDialog = new AlertDialog.Builder(appContext);
      thanksDialog.setTitle(getResources().getString(R.string.cast_not_movielink_report_website_thanks_title))
              .setMessage(getResources().getString(R.string.cast_not_movielink_report_website_thanks_msg))
              .setCancelable(true)
              .setPositiveButton(getResources().getString(R.string.ok), null);

      // Create and show the dialog
      AlertDialog alertDialog1 = thanksDialog.create();
      // Showing a dialog can throw a BadTokenException, for example when the window is no longer
      // valid. It is only logged.
      alertDialog1.show();
    } catch (android.view.WindowManager.BadTokenException e) {
      // handle the exception
      Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
    }
  }

  /**
   * The dialog is not cancelable, so it closes only through one of its three buttons.
   */
  public void showRatingDialog2() {
    try {
      AlertDialog.Builder thanksDialog = new AlertDialog.Builder(appContext);
      thanksDialog.setTitle(getResources().getString(R.string.rating_feedback_title))
              .setMessage(getResources().getString(R.string.rating_feedback_msg))
              .setCancelable(false)
              .setPositiveButton(getResources().getString(R.string.rating_feedback_yes_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  sendFeedbackEmail("Rating");
                }
              }).setNeutralButton(getResources().getString(R.string.rating_feedback_no_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  setFullscreenVisible(MainActivity.this, false);
                  // The remind-later flag stores whether a TV is connected at this moment.
                  getPrefsEditor(MainActivity.this).putBoolean(RATING_REMIND_LATER, isTvConnected(MainActivity.this));
                  getPrefsEditor(MainActivity.this).commit();
                }
              }).setNegativeButton(getResources().getString(R.string.rating_feedback_later_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });

      // Create and show the dialog
      AlertDialog alertDialog1 = thanksDialog.create();
      alertDialog1.show();
    } catch (android.view.WindowManager.BadTokenException e) {
      // handle the exception
      Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
    }
  }

  public  void showCastErrorFeedbackDialog() {
    String deviceInfoStr = getResources().getString(R.string.feedback_mail_receiver_device_placeholder_text);
    if (!(TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(currentVideoTitle) ||
            TextUtils.isEmpty(browserName) || TextUtils.isEmpty(browserVersion) || TextUtils.isEmpty(appVersion))) {
      // Build the device info string
      if (!TextUtils.isEmpty(connectedDeviceName))
        deviceInfoStr = connectedDeviceName + "/" + deviceModel + " (" + browserName + " " + browserVersion + ")  [" + appVersion + "/" + currentVideoTitle + "] ";
      else
        deviceInfoStr = deviceModel + " (" + browserName + " " + browserVersion + ")  [" + appVersion + "/" + currentVideoTitle + "]";
    }

    // Logs a cast_error event before the thanks dialog. Nothing is logged while analytics is null.
    if (analytics != null) {
      Bundle castErrorFeedbackBundle = new Bundle();
      castErrorFeedbackBundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
      castErrorFeedbackBundle.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
      castErrorFeedbackBundle.putString("receiver", deviceInfoStr);

      // Safe substring for UA
      String safeUA = !TextUtils.isEmpty(this.currentUrl2) ? this.currentUrl2.substring(0, Math.min(this.currentUrl2.length(), 99)) : "ua unknown";
      castErrorFeedbackBundle.putString("receiver_ua", safeUA);

      String urlVideo = !TextUtils.isEmpty(movieUrlToPlay) ? movieUrlToPlay : "?";
      urlVideo = urlVideo.substring(0, Math.min(urlVideo.length(), 99));
      castErrorFeedbackBundle.putString("url_video", urlVideo);

      String urlWebsite = !TextUtils.isEmpty(currentUrl3) ? currentUrl3 : "?";
      urlWebsite = urlWebsite.substring(0, Math.min(urlWebsite.length(), 99));
      castErrorFeedbackBundle.putString("url_website", urlWebsite);

      String installerPackage = AppStatus.getInstance(appContext).getInstallerPackageName2();
      String initiatingPackage = AppStatus.getInstance(appContext).getInitiatingPackageName2();
      castErrorFeedbackBundle.putString("installer_package",  !TextUtils.isEmpty(installerPackage) ? installerPackage.substring(0, Math.min(installerPackage.length(), 99)) : "installer unknown");
      castErrorFeedbackBundle.putString("initiating_package", !TextUtils.isEmpty(initiatingPackage) ? initiatingPackage.substring(0, Math.min(initiatingPackage.length(), 99)) : "initiator unknown");

      analytics.logEvent("cast_error", castErrorFeedbackBundle);
    }

    try {
      AlertDialog.Builder thanksDialog = new AlertDialog.Builder(appContext);
      thanksDialog.setTitle(getResources().getString(R.string.cast_video_loading_failed_feedback_thanks_title))
              .setMessage(getResources().getString(R.string.cast_video_loading_failed_feedback_thanks_msg))
              .setCancelable(true)
              .setPositiveButton(getResources().getString(R.string.ok), null);

      // Create and show the dialog
      AlertDialog alertDialog1 = thanksDialog.create();
      alertDialog1.show();
    } catch (android.view.WindowManager.BadTokenException e) {
      // handle the exception
      Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
    }
  }

  public void showItemsOnUiThread(String m3u8Url, ArrayList m3u8Items) {
    // QualityDialog is run as a Runnable on the UI thread with the playlist URL and its items.
    runOnUiThread(new QualityDialog(MainActivity.this, m3u8Items, m3u8Url));
  }

  /**
   * Returns the MIME type of the first video track, such as "video/avc". Returns null when there
   * is no video track or the source cannot be read.
   */
  public String getVideoMimeType(Context context, Uri videoUri) {
    android.media.MediaExtractor extractor = new android.media.MediaExtractor();
    try {
      extractor.setDataSource(context, videoUri, null);
      int trackCount = extractor.getTrackCount();

      for (int i = 0; i < trackCount; i++) {
        android.media.MediaFormat format = extractor.getTrackFormat(i);
        String mime = format.getString(android.media.MediaFormat.KEY_MIME);
        if (mime != null && mime.startsWith("video/")) {
          return mime; // e.g., "video/avc", "video/hevc"
        }
      }
    } catch (Exception e) {
      Log.e("CodecCheck", "Error checking codec: " + e.getMessage());
    } finally {
      // The extractor is released on every path, including the early return.
      extractor.release();
    }
    return null;
  }

  /**
   * Shows the Play in-app review flow once launchCount reaches 3, then the upgrade prompt to users
   * without purchases. The review request is asynchronous, so the upgrade prompt below can appear
   * in the same call. Only a synchronous failure whose fallback rating dialog reports it was shown
   * returns before the upgrade step.
   */
  public void showReviewOrUpgradePrompt() {
    // Step 1: Smart Rating Logic
    if (launchCount >= 3) {
      reviewManager = ReviewManagerFactory.create(this);
      try {
        // Call the Google Play Review API first
        com.google.android.gms.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
          @Override
          public void onComplete(Task<ReviewInfo> task) {
            if (task.isSuccessful()) {
              setReviewInfo(MainActivity.this, task.getResult());
              try {
                // If the stored review manager or review info is missing and this throws a
                // NullPointerException, the in-app rating dialog is shown instead.
                com.google.android.gms.tasks.Task<Void> flow = getReviewManager(MainActivity.this).launchReviewFlow(MainActivity.instance, getRewardInfo(MainActivity.this));
                flow.addOnCompleteListener(tsk -> {
                });
              } catch (NullPointerException e) {
                showRatingDialog();
              }
            } else {
              // A failed review request falls back to the app's own rating dialog.
              showRatingDialog();
            }
          }
        });
      } catch (Exception e) {
        if (showRatingDialog())
          return;
      }
    }

    // Step 2: Show Upgrade Prompt
    if (!hasPurchases()) {
      // With no purchases, any launchCount of 1 or more shows the prompt.
      if (launchCount >= 1 && launchCount % 1 == 0) {
        try {
          AlertDialog.Builder upgradeHint = new AlertDialog.Builder(appContext);
          upgradeHint.setTitle(getResources().getString(R.string.cast_upgrade_popup_title))
                  .setMessage(getResources().getString(R.string.cast_upgrade_popup_msg))
                  .setCancelable(true)
                  .setPositiveButton(getResources().getString(R.string.cast_upgrade_popup_upgrade_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // Records where the upgrade was started before the page is retried.
                      actionSource = "popup_sponsor_after_cast"; //set referrer
                      retryPage(MainActivity.this);
                    }
                  }).setNegativeButton(getResources().getString(R.string.cast_upgrade_popup_shop_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      openShop();
                    }
                  }).setNeutralButton(getResources().getString(R.string.cast_upgrade_popup_later_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                  }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                  });
          AlertDialog alertDialog = upgradeHint.create();
          alertDialog.show();
        } catch (android.view.WindowManager.BadTokenException e) {
          Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
        }
      }
    }
  }

  public void showPopupRedirectDialog(final String url1, final String url2) {
    // The flag is set before the dialog is built, so another redirect arriving while this one is
    // pending is ignored.
    if (!fullscreen) {
      fullscreen = true;
      try {
        AlertDialog.Builder adblockerDialog = new AlertDialog.Builder(MainActivity.appContext);
        adblockerDialog.setTitle(getResources().getString(R.string.browser_adblocker_popupblocker_redirect_title));
        adblockerDialog.setCancelable(false);
        adblockerDialog.setPositiveButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_allow),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    // The text is set before navigate runs, so the redirect target is already in
                    // the input.
                    urlInput.setText(url2);
                    navigate(false, false, false);
                    setFullscreen2(MainActivity.this, false);
                  }
                });

        // Set up the negative button (Deny)
        adblockerDialog.setNegativeButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_deny),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    // Deny keeps the user on url1 and remembers it as the current site.
                    urlInput.setText(url1);
                    currentUrl3 = url1;
                    setFullscreen2(MainActivity.this, false);

                    //block redirect host
                    String url2Host = url2;
                    try {
                      // On a malformed URL the whole url2 string is kept and blocked as is.
                      url2Host = new URL(url2Host).getHost();
                    } catch (MalformedURLException e) {
                      e.printStackTrace();
                    }
                    // Nothing is recorded when the list is null. The contains check keeps
                    // duplicate hosts out.
                    if (AdBlockList.unusedHosts != null && !AdBlockList.unusedHosts.contains(url2Host))
                      AdBlockList.unusedHosts.add(url2Host);
                  }
                });

        // Set up the neutral button (Shop/Settings)
        if (!hasPremiumFeatures()) {
          // Free users get a shop button. Premium users get a settings button, and the message
          // depends on whether ad blocking is enabled.
          adblockerDialog.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_redirect_msg_free_version), url2));
          adblockerDialog.setNeutralButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_shop),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      setFullscreen2(MainActivity.this, false);
                      actionSource = "popup_redirect_intercepted"; //set referrer
                      retryPage(MainActivity.this);
                    }
                  });
        } else {
          if (!adBlockEnabled)
            adblockerDialog.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_redirect_msg_adblock_disabled), url2));
          else
            adblockerDialog.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_redirect_msg_adblock_enabled), url2));
          adblockerDialog.setNeutralButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_settings),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // All three flags are set before SettingsActivity starts, so they are
                      // already set when this activity resumes.
                      adblockSettingsChanged = true;
                      settingsRequested = true;
                      settingsOpened = true;
                      Intent i = new Intent(appContext, SettingsActivity.class);
                      i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                      i.putExtra("defaultHomepageUrl", buildHomepageUrl());
                      startActivity(i);
                      setFullscreen2(MainActivity.this, false);
                    }
                  })
                  .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                      setFullscreen2(MainActivity.this, false);
                    }
                  });
        }

        // Create and show the dialog
        AlertDialog alertDialog1 = adblockerDialog.create();
        alertDialog1.show();
      } catch (android.view.WindowManager.BadTokenException e) {
        // handle the exception
        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
        // The dialog never appeared, so the flag is cleared here. Otherwise no later redirect
        // dialog could show.
        fullscreen = false;
      }
    }
  }

}
