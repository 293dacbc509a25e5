package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.play.core.review.ReviewInfo;
import com.koushikdutta.async.AsyncServer;
import ads.AdManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Activity that ties the browser page, the cast controls, ad gating and the stored command XML
 * together. Several fields are static, so their values are shared by every instance and outlive a
 * recreated activity for as long as the process lives.
 */
@SuppressLint({"JavascriptInterface"})
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {

    // Static: read by updateCastUi as the URL currently playing on the device; an empty string
    // counts as nothing playing.
    private static String playingMovieUrl;
    // Static cache of the "xft" preference. sendCommand and loadCommandXml reload it from prefs
    // before use, so a stale value here is overwritten rather than trusted.
    private static String cachedWebUrl;
    public static Context appContext;
    public static boolean keepAwakeRunning;
    private static Uri currentUri;
    private static boolean castAvailable;
    private AsyncServer asyncServer2;
    private boolean playbarEnabled;
    private AdManager adManager;
    ArrayList playlist;
    private boolean isLiveStream;
    private int playbarInterval;
    private boolean directPlay;
    private String currentUrl;
    long durationMs;
    long positionMs;
    private ImageButton playButton;
    private ProgressDialog progressDialog;
    private ImageButton pauseButton;
    boolean isPaused;
    private AdRequest adRequest;
    boolean isBuffering;
    private TextView titleText;
    private TextView subtitleText;
    Button primaryButton;
    Button secondaryButton;
    String appVersion;
    boolean isCasting;
    Button nextButton;
    boolean fullscreenActive;
    Button bookmarksButton;
    boolean castPaused;
    public boolean castPanelShown;
    public boolean seekbarTracking;
    private String embeddedPlayerUrl;
    private String bgColor2;
    private ArrayList bookmarks;
    private boolean isAdsVisible;
    private AsyncServer asyncServer;
    private boolean adBlockEnabled;
    private AdManager bannerAdHelper;
    private RelativeLayout rootLayout;
    private InterceptingWebViewClient webClient;
    private boolean adShown;
    private ProgressBar progressBar2;
    private String displayedMovieUrl;
    public AdBlockList adFilter;
    private TextView statusText;
    private String movieUrlToPlay;
    private TextView castCancelLabel;
    private SharedPreferences prefs;
    private LinearLayout bottomBar3;
    public boolean isCastingStarted2;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout bottomLayout;
    private ProgressBar progressBar3;
    private ImageButton clearButton;
    private ReviewInfo reviewInfo;
    private View.OnClickListener clickListener3;
    private int attempts;
    private View.OnClickListener homeClickListener;
    private View.OnClickListener backClickListener2;
    private boolean adDetected;
    boolean autoNavigate;
    boolean loginAttempted;
    private String currentUrl2 = "";
    private String pendingUrl = "";
    private int retryCount2 = 0;
    private boolean initialized = false;
    private boolean isCdnStream = false;
    private boolean adBlockEnabled2 = false;
    private String contentType = "";
    private String castDeviceUrl = "";
    private String lastUrl = "";
    boolean isFullscreenVisible = false;
    private int currentTabIndex = 0;
    private boolean isMuted;
    public boolean settingsOpened;
    boolean isAdReady;
    public String actionSource;
    private boolean adDismissed;
    private String injectedScript;
    public String currentUrl3;
    private String videoTitle;
    int launchCount;
    private RelativeLayout castPanel;
    private LinearLayout seekContainer;
    private SeekBar seekBar;
    final Handler uiHandler;
    private String lastVideoUrl;
    private boolean isAutoPlay;
    private BroadcastReceiver broadcastReceiver;

    // Static accessors let the anonymous callbacks reach private state. Several names do not match
    // the field they touch, so check the body before using one.
    static ProgressDialog getLoadingDialog(MainActivity activity) {
        return activity.progressDialog;
    }

    static String getVideoUrl2(MainActivity activity) {
        return activity.pendingUrl;
    }

    // Returns retryCount2, while setAttemptCount writes the separate field attempts.
    static int getAttempts(MainActivity activity) {
        return activity.retryCount2;
    }

    static void setCastUrl(MainActivity activity, String url) {
        activity.contentType = url;
    }

    static String getCastPageUrl(MainActivity activity) {
        return activity.castDeviceUrl;
    }

    static void setCurrentUrl(MainActivity activity, String url) {
        activity.currentUrl2 = url;
    }

    static String getPageTitle(MainActivity activity) {
        return activity.lastUrl;
    }

    static void setReviewInfo(MainActivity activity, ReviewInfo info) {
        activity.reviewInfo = info;
    }

    // Sends the cast immediately when there is no ad request. Otherwise it starts a rewarded-ad
    // load and shows a blocking spinner. directPlay picks the local-file arguments over the page
    // video URL.
    private void startRewardedAd() {
        if (adRequest == null) {
            if (this.directPlay) {
                sendPlaybackCommand(this.currentUrl, MainActivity.this.getLocalFileName(currentUri), MainActivity.this.getLocalFileName(currentUri) + "", false, true);

            } else {
                sendPlaybackCommand(this.movieUrlToPlay, this.currentUrl3, this.movieUrlToPlay, false, false);
            }
        } else {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    String adUnit = MainActivity.this.getResources().getString(R.string.admob_rewarded_video_id);
                    // The load starts before the dialog is built, so a BadTokenException while
                    // showing the dialog does not stop the ad request.
                    RewardedAd.load(appContext, adUnit, getAdRequest(MainActivity.this), getRewardedLoadCallback(MainActivity.this));
                    try {
                        setLoadingDialog2(MainActivity.this, new ProgressDialog(MainActivity.appContext));
                        getLoadingDialog(MainActivity.this).setIndeterminate(true);
                        getLoadingDialog(MainActivity.this).setMessage(MainActivity.this.getResources().getString(R.string.video_ad_loading_msg));
                        getLoadingDialog(MainActivity.this).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // Not cancelable, so within this method the delayed dismissal below is the
                        // only way the spinner closes.
                        getLoadingDialog(MainActivity.this).setCancelable(false);
                        getLoadingDialog(MainActivity.this).show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }

                    // Close the loading dialog after 20 seconds if it is still showing
                    (new Handler()).postDelayed(new Runnable() {
                        public void run() {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // Skips dismissal once the activity is finishing or
                                        // destroyed, and also when another path has already closed
                                        // the dialog.
                                        if (getLoadingDialog(MainActivity.this) != null && getLoadingDialog(MainActivity.this).isShowing() && !MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()) {
                                            getLoadingDialog(MainActivity.this).dismiss();
                                        }
                                    } catch (Exception e) {
                                        Log.e("MainActivity", "Fail to display Dialog (Exception)");
                                    }

                                }
                            });
                        }
                    }, 20000L);
                }
            });
        }

    }

    static void setAttemptCount(MainActivity activity, int count) {
        activity.attempts = count;
    }

    static boolean isAdShown(MainActivity activity) {
        return activity.adShown;
    }

    static AdRequest getAdRequest(MainActivity activity) {
        return activity.adRequest;
    }

    // Returns playbarInterval.
    static int getRetryCount(MainActivity activity) {
        return activity.playbarInterval;
    }

    // Writes isCdnStream, the same flag showPlaybackFailure uses to remember that the proxy retry
    // was already made.
    static void setProxyAttempted(MainActivity activity, boolean attempted) {
        activity.isCdnStream = attempted;
    }

    // Returns adBlockEnabled.
    static boolean isSeeking(MainActivity activity) {
        return activity.adBlockEnabled;
    }

    // Writes isAutoPlay.
    static void setFinished(MainActivity activity, boolean finished) {
        activity.isAutoPlay = finished;
    }

    static boolean isAdDetected(MainActivity activity) {
        return activity.adDetected;
    }

    // Writes the new command and the current timestamp into the stored command XML
    private void sendCommand(String newCommand2, boolean forceRefresh) {
        if (forceRefresh || !this.isCasting) {
            this.isCasting = true;
            // A missing key yields "", both tag searches then fail, and "" is written back
            // unchanged apart from being committed.
            this.cachedWebUrl = this.prefs.getString("xft", "");
            // Epoch seconds, not milliseconds, e.g. 1700000000123 ms becomes "1700000000".
            String newTimestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            // indexOf returns -1 when the tag is absent, giving 8, so the check below against 9
            // (the length of "<command>") means "tag found".
            int startPos = this.cachedWebUrl.indexOf("<command>") + 9;
            int endPos = this.cachedWebUrl.indexOf("</command>");
            String currentCommand;
            if (startPos >= 9 && endPos >= startPos) {
                currentCommand = this.cachedWebUrl.substring(startPos, endPos);
                // String.replace swaps every identical <command> element, not just the first.
                this.cachedWebUrl = this.cachedWebUrl.replace("<command>" + currentCommand + "</command>", "<command>" + newCommand2 + "</command>");
            }

            // 18 is the length of "<commandTimestamp>", and the same -1 + 18 = 17 test applies.
            startPos = this.cachedWebUrl.indexOf("<commandTimestamp>") + 18;
            endPos = this.cachedWebUrl.indexOf("</commandTimestamp>");
            if (startPos >= 18 && endPos >= startPos) {
                currentCommand = this.cachedWebUrl.substring(startPos, endPos);
                this.cachedWebUrl = this.cachedWebUrl.replace("<commandTimestamp>" + currentCommand + "</commandTimestamp>", "<commandTimestamp>" + newTimestamp + "</commandTimestamp>");
            }

            this.prefsEditor.putString("xft", this.cachedWebUrl);
            // commit writes synchronously, so the new command is on disk before the method
            // returns.
            this.prefsEditor.commit();
        }

    }

    // fullScreen picks the local-file source (currentUrl plus the file name from currentUri);
    // otherwise movieUrlToPlay is sent with the page URL. Without the proxy flag, a YouTube page
    // cast with fullScreen false skips the premium check. Other non-premium casts get the ad
    // prompt. With the proxy flag set, non-premium users go straight to the rewarded ad.
    private void castVideo(boolean fullScreen) {
        if (!this.isCdnStream) {
            if (this.currentUrl3 != null && this.currentUrl3.toLowerCase().contains("youtube.com") && !fullScreen) {
                sendPlaybackCommand(this.movieUrlToPlay, this.currentUrl3, this.movieUrlToPlay, false, fullScreen);
            } else if (this.hasPremiumFeatures()) {
                if (fullScreen) {
                    sendPlaybackCommand(this.currentUrl, MainActivity.this.getLocalFileName(currentUri), MainActivity.this.getLocalFileName(currentUri) + "", false, true);
                } else {
                    sendPlaybackCommand(this.movieUrlToPlay, this.currentUrl3, this.movieUrlToPlay, false, false);
                }
            } else {
                try {
                    (new AlertDialog.Builder(appContext)).setTitle(this.getResources().getString(R.string.video_ad_popup_title)).setMessage(this.getResources().getString(R.string.video_ad_popup_msg)).setCancelable(true).setPositiveButton(this.getResources().getString(R.string.video_ad_popup_btn_watch_ad), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            refreshAdState(MainActivity.this);
                        }
                    }).setNegativeButton(this.getResources().getString(R.string.video_ad_popup_btn_premium), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            actionSource = "popup_watch_ad_to_cast";
                            retryPage(MainActivity.this);
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).create().show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                }
            }

        } else if (this.hasPremiumFeatures()) {
            if (fullScreen) {
                sendPlaybackCommand(this.currentUrl, MainActivity.this.getLocalFileName(currentUri), MainActivity.this.getLocalFileName(currentUri) + "", false, true);
            } else {
                sendPlaybackCommand(this.movieUrlToPlay, this.currentUrl3, this.movieUrlToPlay, false, false);
            }
        } else {
            this.startRewardedAd();
        }

    }

    // Moves the local playback estimate forward and redraws either the "tap to cast" status line
    // or the cast panel. Nothing here changes while the user drags the seek bar or while
    // castPaused is set.
    private void updateCastUi() {
        // Losing the cast target while fullscreen is active clears both flags and redraws the
        // controls before the rest of this update.
        if (!castAvailable && this.fullscreenActive) {
            this.fullscreenActive = false;
            this.isCasting = false;
            this.updateControls();
        }

        if (!this.seekbarTracking && !this.castPaused) {
            // Adds one second per call only while below the duration. This can overshoot by at
            // most 999 ms, e.g. 179500 becomes 180500 against 180000, which stays under the 3000
            // ms live-stream margin.
            if (this.positionMs < this.durationMs && !this.isPaused) {
                this.positionMs += 1000L;
            }

            if (!this.isCastReady()) {
                this.castCancelLabel.setOnClickListener(this.backClickListener2);
                if (this.playbarEnabled) {
                    // Raw visibility constants: 8 is GONE, 0 is VISIBLE.
                    this.castPanel.setVisibility(8);
                    this.statusText.setVisibility(0);
                    this.castPanelShown = false;
                }

                this.clearButton.setVisibility(8);
                if (!TextUtils.isEmpty(this.displayedMovieUrl)) {
                    if (this.currentUrl3 != null && (this.currentUrl3.toLowerCase().contains("youtube.com") || this.currentUrl3.toLowerCase().contains("vendor.example/tv-cast"))) {
                        this.statusText.setText(this.getResources().getString(R.string.browser_tap_here_to_cast) + " " + this.videoTitle);
                    } else if (this.embeddedPlayerUrl != null && this.embeddedPlayerUrl.contains("googlevideo.com")) {
                        this.statusText.setText(this.getResources().getString(R.string.browser_tap_here_to_cast) + " Embedded Video");
                    } else {
                        this.statusText.setText(this.getResources().getString(R.string.browser_tap_here_to_cast) + " " + this.displayedMovieUrl);
                    }

                    this.progressBar2.setVisibility(8);
                    this.statusText.setOnClickListener(this.homeClickListener);
                }
            } else if (this.isCastReady() && playingMovieUrl != null) {
                if (this.playbarEnabled && !this.isCasting && !this.isBuffering) {
                    // A position well past the duration means a live stream
                    if (this.positionMs > this.durationMs + 3000L) {
                        this.isLiveStream = true;
                    } else {
                        this.isLiveStream = false;
                    }

                    if (this.isLiveStream) {
                        this.seekBar.setEnabled(false);
                        this.titleText.setText("Live");
                        this.subtitleText.setText("");
                    } else {
                        this.seekBar.setEnabled(true);
                    }

                    this.castPanel.setVisibility(0);
                    this.statusText.setVisibility(8);
                    long position = this.positionMs;
                    long duration = this.durationMs;
                    String positionText = this.formatDuration(position);
                    String durationText = this.formatDuration(duration);
                    if (this.titleText != null && this.subtitleText != null && !this.isLiveStream) {
                        this.titleText.setText(positionText);
                        this.subtitleText.setText(durationText);
                    }

                    if (this.isLiveStream) {
                        this.seekBar.setProgress(0);
                    } else if (this.seekBar != null && !this.seekbarTracking) {
                        // Both values are rounded to whole seconds before dividing, e.g. 45400 ms
                        // of 180000 ms gives 45 / 180 * 100 = 25. A duration that rounds to 0 s
                        // makes the double division NaN or Infinity, which the int cast turns into
                        // 0 or Integer.MAX_VALUE.
                        int progress = (int) ((double) Math.round(position / 1000.0D) / Math.round(duration / 1000.0D) * 100.0D);
                        this.seekBar.setProgress(progress);
                    }

                    // Shows pause while isAdsEnabled() is true and play otherwise. It is evaluated
                    // twice, so both checks must agree for exactly one button to show.
                    if (this.playButton != null && this.pauseButton != null) {
                        if (this.isAdsEnabled()) {
                            this.playButton.setVisibility(8);
                            this.pauseButton.setVisibility(0);
                        }

                        if (!this.isAdsEnabled()) {
                            this.playButton.setVisibility(0);
                            this.pauseButton.setVisibility(8);
                        }
                    }
                }

                // && binds tighter than ||. The row shows when a non-empty URL is playing and it
                // matches the displayed URL, or there is more than one bookmark, or the playlist
                // is non-empty.
                if (!playingMovieUrl.equals("") && (playingMovieUrl.equals(this.displayedMovieUrl) || this.bookmarks != null && this.bookmarks.size() > 1 || this.playlist != null && this.playlist.size() > 0)) {
                    if (!this.isCasting && !this.isBuffering) {
                        this.clearButton.setVisibility(0);
                        // Label priority: local file name in fullscreen, then the page video
                        // title, then a fixed label for googlevideo embeds, then the raw URL.
                        if (this.isFullscreenVisible) {
                            this.statusText.setText(this.getLocalFileName(currentUri));
                        } else if (this.currentUrl3 != null && (this.currentUrl3.toLowerCase().contains("youtube.com") || this.currentUrl3.toLowerCase().contains("vendor.example/tv-cast"))) {
                            this.statusText.setText(this.videoTitle);
                        } else if (this.embeddedPlayerUrl != null && this.embeddedPlayerUrl.contains("googlevideo.com")) {
                            this.statusText.setText("Embedded Video");
                        } else {
                            this.statusText.setText(this.displayedMovieUrl);
                        }

                        this.progressBar2.setVisibility(8);
                        this.statusText.setOnClickListener(this.clickListener3);
                        this.clearButton.setOnClickListener(this.clickListener3);
                        this.bottomLayout.setVisibility(8);
                        this.bottomBar3.setVisibility(8);
                        if (this.isAdsEnabled()) {
                            this.clearButton.setVisibility(0);
                            this.clearButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_pause));
                            this.clearButton.getBackground().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            this.clearButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_play));
                            this.clearButton.getBackground().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }

        }
    }

    // forceFullscreen is not read here. Only updateUi is passed on.
    private void resetControls(boolean updateUi, boolean forceFullscreen) {
        this.castCancelLabel.setOnClickListener(this.backClickListener2);

        this.showVideoLoadedPopup(updateUi);
    }

    // Returns getRootDomain(url) as is, and a URISyntaxException from it propagates to the caller.
    static String encodeUrl(String url) throws URISyntaxException {
        return getRootDomain(url);
    }

    private void showPurchasedState() {
        this.primaryButton.setText("Purchased");
        // Clearing the listeners makes the "Purchased" buttons inert.
        this.primaryButton.setOnClickListener(null);
        this.nextButton.setText("Next");
        this.bookmarksButton.setText("Purchased");
        this.bookmarksButton.setOnClickListener(null);
    }

    // Fallback chain: store app, then the Play web page, then a dialog if neither intent resolves.
    private void openStorePage(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        // NO_HISTORY | NEW_DOCUMENT | MULTIPLE_TASK
        intent.addFlags(1208483840);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            try {
                startActivity(new Intent("android.intent.action.VIEW", webUri));
            } catch (ActivityNotFoundException noBrowser) {
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
                    dialog.setTitle(this.getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(this.getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    dialog.create().show();
                } catch (WindowManager.BadTokenException badToken) {
                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                }
            }
        }
    }

    // Alternates on isCdnStream. The first failure sets it and retries once. The next failure
    // clears it, stops the keep-awake service and shows the error dialog, so a third failure
    // retries again.
    private void showPlaybackFailure(boolean useProxy, boolean keepCurrentTab) {
        this.adBlockEnabled2 = false;
        if (!this.isCdnStream) {
            Log.d("MainActivity", "Trying over Proxy");
            this.isCdnStream = true;
            // autoNavigate or a YouTube page resend the cast command directly instead of
            // restarting playback.
            if (!this.autoNavigate && (this.currentUrl3 == null || !this.currentUrl3.toLowerCase().contains("youtube.com"))) {
                if (this.directPlay) {
                    this.startPlayback(this.currentUrl, keepCurrentTab, true);
                } else {
                    this.startPlayback(this.movieUrlToPlay, keepCurrentTab, false);
                }
            } else if (this.directPlay) {
                sendPlaybackCommand(this.currentUrl, MainActivity.this.getLocalFileName(currentUri), MainActivity.this.getLocalFileName(currentUri) + "", false, true);
            } else {
                sendPlaybackCommand(this.movieUrlToPlay, this.currentUrl3, this.movieUrlToPlay, false, false);
            }

        } else {
            this.isCdnStream = false;
            this.stopKeepAwakeService();

            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
                        dialog.setTitle(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_title));
                        if (useProxy) {
                            // The message's format placeholder is filled with the literal
                            // "unknown".
                            dialog.setMessage(String.format(MainActivity.this.getResources().getString(R.string.cast_local_videos_video_loading_failed_msg), "unknown"));
                        } else {
                            dialog.setMessage(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_msg));
                        }

                        dialog.setCancelable(true);
                        dialog.setPositiveButton(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        dialog.setNegativeButton(MainActivity.this.getResources().getString(R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                refreshReviewPrompt(MainActivity.this);
                            }
                        });
                        dialog.setNeutralButton(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_feedback), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.showCastErrorFeedbackDialog();
                            }
                        });
                        // With history present and useProxy false, the message and the positive
                        // and negative buttons set above are replaced, because the builder keeps
                        // the last value for each.
                        if (MainActivity.getHistoryList(MainActivity.this) != null && !MainActivity.getHistoryList(MainActivity.this).isEmpty() && !useProxy) {
                            dialog.setMessage(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_open_video_msg));
                            dialog.setPositiveButton(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_open_video_btn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getPlayClickListener(MainActivity.this).onClick(MainActivity.getRootLayout2(MainActivity.this));
                                }
                            });
                            dialog.setNegativeButton(MainActivity.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Do nothing
                                }
                            });
                        }

                        dialog.create().show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }

                }
            });
        }
    }

    // Appends each asset line after a newline, because readLine strips line breaks.
    private void loadScriptAsset() {
        AssetManager assetManager = appContext.getAssets();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(assetManager.open("all.js")));
            boolean jsCode = false;

            String str;
            while ((str = reader.readLine()) != null) {
                if (!jsCode) {
                    jsCode = true;
                }

                this.injectedScript = this.injectedScript + "\n" + str;
            }
        } catch (IOException e) {
            // Any read error replaces everything gathered so far, including lines already
            // appended, with this marker.
            this.injectedScript = "file not found";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

    }

    private void loadCommandXml() {
        // Defaults to "", so the indexOf calls in sendCommand never see null.
        this.cachedWebUrl = this.prefs.getString("xft", "");
    }
}
