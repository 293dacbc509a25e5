package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import app.license.LicenseChecker;
import app.netstatus.AppStatus;
import server.WebServer;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.koushikdutta.async.AsyncServer;
import de.zallarex.video.tv.cast.browser.lg.iab.BillingManager;
import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {
    private static String lastReceiverAddress;
    public static Context appContext;
    private static Uri currentUri;
    public static boolean isTablet;
    private static String userAgent;
    private static String desktopUserAgent;
    private static String androidUserAgent;
    private static boolean castAvailable;
    private static boolean castEnabled;
    boolean purchasedBookmarks;
    boolean dialogShowing;
    public boolean settingsOpened;
    boolean isSeeking;
    boolean crashReported;
    private boolean savedFullscreenState;
    boolean isLoading;
    private BillingManager billingHelper;
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean adsHidden;
    private ImageButton stopButton;
    boolean castControlsHidden;
    private ImageButton forwardButton;
    RelativeLayout rootLayout;
    private RewardedAd rewardedAd;
    private ImageButton rewindButton;
    private TextView positionText;
    private TextView durationText;
    private View.OnClickListener playClickListener;
    Button buttonRetry;
    private View.OnClickListener pauseClickListener;
    private View.OnClickListener stopClickListener;
    Button backButton;
    private View controlsView;
    String appVersion;
    private View.OnClickListener forwardClickListener;
    Button buttonDisconnect;
    private View snackbarAnchor;
    boolean isPaused;
    private View.OnClickListener rewindClickListener;
    Button buttonSkip;
    private HorizontalScrollView tabScroll;
    boolean isBuffering2;
    Button secondaryButton;
    private Toolbar toolbar;
    boolean adShowing;
    public boolean isMirrorEnabled2;
    Button primaryButton;
    private ProgressBar progressBar;
    boolean isCastingStarted2;
    Button bookmarksButton;
    public WebView webView;
    boolean isCastingStarted3;
    Button homeButton;
    public WebView webView2;
    RelativeLayout browserContainer;
    private String receiverId;
    private String parserUrl;
    private FrameLayout videoContainer;
    private String embeddedPlayerUrl;
    private FirebaseCrashlytics crashlytics;
    public int sdkVersion;
    private RelativeLayout castPanel;
    private ArrayList mediaList;
    public FirebaseAnalytics analytics;
    private View.OnClickListener homeClickListener;
    private ArrayList mediaList2;
    private boolean desktopSnackShown;
    private ImageButton fullscreenButton;
    private boolean tempDesktopUserAgentEnabled;
    private AsyncServer asyncServer;
    private RelativeLayout adLayout;
    private OkHttpClient httpClient3;
    private boolean desktopUserAgentEnabled;
    private WebServer webServer;
    private HiAnalyticsInstance huaweiAnalytics;
    private Button closeButton;
    private MainChromeClient chromeClient;
    public boolean isAdSkipperEnabled;
    private RelativeLayout fullscreenLayout;
    private String videoTitle;
    private TextView statusText;
    private String videoUrl;
    private Menu menu;
    private TextView subtitleText;
    private SharedPreferences prefs;
    private LinearLayout progressLayout;
    public boolean isPageReady;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout bottomLayout;
    private ReviewManager reviewManager;
    private ImageButton clearButton;
    private int launchCount;
    private View.OnClickListener bookmarkClickListener;
    private View.OnClickListener settingsClickListener;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean autoCastEnabled;
    private FrameLayout customViewContainer;
    boolean autoNavigate;
    boolean adsEnabled;
    boolean isCasting2;
    boolean isHeadless;
    boolean isAdReady;
    private boolean firstLaunch = true;
    private int serverPort = 49080;
    private String lastUrl = "";
    private int retryCount2 = 0;
    private boolean isCdnStream = false;
    private boolean adBlockEnabled2 = false;
    private OkHttpClient httpClient4 = null;
    private String castDeviceUrl = "";
    private String lastStreamUrl = "";
    boolean isBuffering3 = false;
    private OkHttpClient httpClient2;
    long lastPlayTime;
    long lastSeekTime;
    private ReadWriteLock storageLock;
    public String actionSource;
    public boolean isMirrorEnabled;
    private boolean isFullscreenVisible;
    boolean isCastingStarted;
    private String castingType;
    private ReadWriteLock cacheLock;
    public String currentUrl3;
    private boolean isCookiesFlushing;
    private RelativeLayout playbarLayout;
    private RelativeLayout playbarControls;
    private LinearLayout playbarDisabledLayout;
    private SeekBar seekBar;
    final Handler uiHandler;
    private String pendingUrl;
    private String pendingUrlParam;
    private boolean isTitleAlreadyAdded;
    private BroadcastReceiver networkReceiver;

    /**
     * Shows the dialog offered once a video has loaded. Every button and a cancel clear
     * isCastingStarted again. If the dialog can't be shown, the flag stays false, so a later call
     * can try again.
     */
    private void showVideoLoadedPopup(final boolean fromLocalVideo) {
        // A popup is already on screen
        if (isCastingStarted) {
            return;
        }
        // adBlockEnabled2 always mirrors isCdnStream here, whatever value it had before.
        if (isCdnStream) {
            adBlockEnabled2 = true;
        } else {
            adBlockEnabled2 = false;
        }
        // The keep-awake service is stopped only when neither isBuffering3 nor the CDN case keeps
        // playback alive.
        if (!isBuffering3 && !adBlockEnabled2) {
            stopKeepAwakeService();
        }
        // The "no" label uses the pro text when autoNavigate is set or the current page is on
        // youtube.com (case-insensitive). A null currentUrl3 keeps the free text.
        String noButtonText = getResources().getString(R.string.cast_video_loaded_popup_no_free);
        if (autoNavigate) {
            noButtonText = getResources().getString(R.string.cast_video_loaded_popup_no_pro);
        } else {
            if (currentUrl3 != null && currentUrl3.toLowerCase().contains("youtube.com")) {
                noButtonText = getResources().getString(R.string.cast_video_loaded_popup_no_pro);
            }
        }
        // show() throws WindowManager.BadTokenException when the window token is no longer valid.
        // The catch only logs, and no state has changed by then.
        try {
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(appContext);
            adBuilder.setTitle(getResources().getString(R.string.cast_video_loaded_popup_title));
            if (fromLocalVideo) {
                adBuilder.setMessage(getResources().getString(R.string.cast_local_videos_video_loaded_popup_msg));
            } else {
                adBuilder.setMessage(getResources().getString(R.string.cast_video_loaded_popup_msg));
            }
            // Back or a tap outside runs the OnCancelListener below, not the negative button.
            adBuilder.setCancelable(true);
            adBuilder.setPositiveButton(getResources().getString(R.string.cast_video_loaded_popup_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isCastingStarted = false;
                            setProxyAttempted(MainActivity.this, false);
                            getBottomLayout(MainActivity.this).setVisibility(View.GONE);

                            // Raises the stored use count by one. commit() writes synchronously,
                            // so the value is saved before showReviewOrUpgradePrompt runs.
                            setAttemptCount(MainActivity.this, getLaunchCount(MainActivity.this) + 1);
                            getPrefsEditor(MainActivity.this).putInt("usesCount", getLaunchCount(MainActivity.this));
                            getPrefsEditor(MainActivity.this).commit();
                            showReviewOrUpgradePrompt();

                            // The fullscreen hint is offered only when appVersion is non-empty.
                            if (!TextUtils.isEmpty(appVersion)) {
                                final Snackbar snackbar = (Snackbar) Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.cast_toggle_fullscreen_snackbar_message),
                                        Snackbar.LENGTH_LONG).b0(Color.parseColor("#00beff")).L(7000);
                                snackbar.setCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar transientBottomBar, int event) {

                                    }

                                    @Override
                                    public void onShown(Snackbar transientBottomBar) {

                                    }
                                });
                                snackbar.setAction(getResources().getString(R.string.cast_toggle_fullscreen_snackbar_button), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        resetPanel(MainActivity.this);
                                    }
                                });
                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.parseColor("#000000"));
                                // A black background with white text, allowed up to three lines so
                                // the longer hint is not cut short.
                                TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                textView.setMaxLines(3);
                                snackbar.show();
                            }

                            // The Crashlytics instance is created lazily the first time a cast is
                            // confirmed.
                            if (getCrashlytics(MainActivity.this) == null) {
                                setCrashlytics(MainActivity.this, FirebaseCrashlytics.getInstance());
                            }
                            // Records which video was last cast before a crash. Local videos log
                            // "local video" and a null URL logs "unknown". Other URLs are cut to
                            // at most 99 characters, so a 150-character URL keeps its first 99.
                            String source = fromLocalVideo ? "local video" : (getVideoUrl(MainActivity.this) != null ? getVideoUrl(MainActivity.this).substring(0, Math.min(getVideoUrl(MainActivity.this).length(), 99)) : "unknown");
                            getCrashlytics(MainActivity.this).setCustomKey("last_video_before_crash", source);

                            if (analytics != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                                bundle.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
                                bundle.putString("receiver", getVideoUrl2(MainActivity.this));
                                // Each free-text value is cut to at most 99 characters, staying
                                // under the length Firebase Analytics accepts for parameter
                                // values. Null or empty values get a placeholder instead.
                                bundle.putString("receiver_ua", !TextUtils.isEmpty(getCurrentUrl2(MainActivity.this)) ? getCurrentUrl2(MainActivity.this).substring(0, Math.min(getCurrentUrl2(MainActivity.this).length(), 99)) : "ua unknown");
                                bundle.putString("url_video", source);
                                // Only null is checked here, so an empty currentUrl3 is logged as
                                // an empty string.
                                bundle.putString("url_website", currentUrl3 != null ? currentUrl3.substring(0, Math.min(currentUrl3.length(), 99)) : "unknown");
                                String installerPkg = AppStatus.getInstance(appContext).getInstallerPackageName2();
                                String initiatingPkg = AppStatus.getInstance(appContext).getInitiatingPackageName2();
                                bundle.putString("installer_package", !TextUtils.isEmpty(installerPkg) ? installerPkg.substring(0, Math.min(installerPkg.length(), 99)) : "installer unknown");
                                bundle.putString("initiating_package", !TextUtils.isEmpty(initiatingPkg) ? initiatingPkg.substring(0, Math.min(initiatingPkg.length(), 99)) : "initiator unknown");

                                analytics.logEvent("cast_used_by", bundle);
                            }
                        }
                    });
            // Unlike the other buttons, this one neither resets the proxy-attempted flag nor
            // counts a use. It goes straight to showPlaybackFailure through continueCasting.
            adBuilder.setNegativeButton(noButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isCastingStarted = false;

                            getBottomLayout(MainActivity.this).setVisibility(View.GONE);

                            continueCasting(MainActivity.this, fromLocalVideo, isLoggedInFor(MainActivity.this));
                        }
                    });
            // The neutral button exists only while autoNavigate is false.
            if (!autoNavigate) {
                adBuilder.setNeutralButton(getResources().getString(R.string.cast_video_loaded_popup_upgrade),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setProxyAttempted(MainActivity.this, false);
                                isCastingStarted = false;
                                getBottomLayout(MainActivity.this).setVisibility(View.GONE);

                                // Set before retryPage so the source is already in place for the
                                // purchase or homepage flow that follows.
                                actionSource = "popup_try_again";
                                retryPage(MainActivity.this);
                            }
                        });
            }
            // Does the same bookkeeping as the positive button, without the snackbar, the
            // Crashlytics key and the analytics event.
            adBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isCastingStarted = false;
                    setProxyAttempted(MainActivity.this, false);
                    getBottomLayout(MainActivity.this).setVisibility(View.GONE);

                    setAttemptCount(MainActivity.this, getLaunchCount(MainActivity.this) + 1);
                    getPrefsEditor(MainActivity.this).putInt("usesCount", getLaunchCount(MainActivity.this));
                    getPrefsEditor(MainActivity.this).commit();
                    showReviewOrUpgradePrompt();
                }
            });

            AlertDialog alertDialog = adBuilder.create();
            alertDialog.show();
            // Set only after show() returns, so a failed show leaves the popup free to appear next
            // time.
            isCastingStarted = true;

        } catch (WindowManager.BadTokenException e) {
            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
        }
    }

    /**
     * The static accessors below give other classes in this package access to private members of
     * an instance.
     */
    static View.OnClickListener getBookmarkClickListener(MainActivity activity) {
        return activity.bookmarkClickListener;
    }

    static void setRewardedAd(MainActivity activity, RewardedAd ad) {
        activity.rewardedAd = ad;
    }

    static void retryPage(MainActivity activity) {
        activity.checkAndShowAds();
    }

    /**
     * Adds webView2 to the video container at most once, because adding a view that already has a
     * parent throws. The flag is set only when both views exist, so an early call with a missing
     * view is retried later.
     */
    private void attachVideoWebView() {
        if (!isMirrorEnabled) {
            if (webView2 != null && videoContainer != null) {
                progressBar.setVisibility(View.GONE);
                final int padding;
                float density = appContext.getResources().getDisplayMetrics().density;
                // The 5 dp padding is converted to pixels and truncated: density 2.0 gives 10 px,
                // and 2.625 gives 13 px.
                padding = (int) (5 * density);
                videoContainer.setPadding(padding, padding, padding, padding);

                videoContainer.addView(webView2);

                isMirrorEnabled = true;
            }
        }
    }

    static String getVideoTitle(MainActivity activity) {
        return activity.videoTitle;
    }

    static void setVideoView(MainActivity activity, VideoView view) {
        activity.videoView = view;
    }

    static void requestStopCast(MainActivity activity) {
        activity.stopCast();
    }

    // True if any in-app product has been purchased
    private boolean hasPurchases() {
        return autoNavigate || adsEnabled || isCasting2 || isHeadless || isAdReady || purchasedBookmarks
                || dialogShowing || isSeeking || crashReported || isLoading;
    }

    /**
     * A narrower set than hasPurchases. By the keys read in loadPurchases, it counts premium,
     * ad-blocker and the four remove-ads tiers. Playbar, homepage, user-agent and bookmark
     * purchases don't count.
     */
    private boolean hasPremiumFeatures() {
        return autoNavigate || isCasting2 || dialogShowing || isSeeking || crashReported || isLoading;
    }

    static String getVideoUrl(MainActivity activity) {
        return activity.videoUrl;
    }

    static void setFullscreenVisible(MainActivity activity, boolean visible) {
        activity.isFullscreenVisible = visible;
    }

    static void requestFlushCookies(MainActivity activity) {
        activity.flushCookies();
    }

    static RelativeLayout getFullscreenLayout(MainActivity activity) {
        return activity.fullscreenLayout;
    }

    static void setCustomViewContainer(MainActivity activity, FrameLayout container) {
        activity.customViewContainer = container;
    }

    static void continueCasting(MainActivity activity, boolean fromLocalVideo, boolean loggedIn) {
        activity.showPlaybackFailure(fromLocalVideo, loggedIn);
    }

    /**
     * In both cases the progress row is hidden and the status text shown. The controls are wired
     * and tinted only when the cast is ready; otherwise the whole playbar is hidden.
     */
    private void enablePlaybar() {
        progressLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        if (isCastReady()) {
            playbarControls.setVisibility(View.VISIBLE);
            playbarDisabledLayout.setVisibility(View.GONE);
            playButton.setOnClickListener(playClickListener);
            ImageView view = playButton;
            int accentColor = Color.parseColor("#00beff");
            // SRC_ATOP paints the accent colour only over the icon's opaque pixels and keeps its
            // shape.
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            view.setColorFilter(accentColor, mode);
            pauseButton.setOnClickListener(pauseClickListener);
            pauseButton.setColorFilter(Color.parseColor("#00beff"), mode);
            forwardButton.setOnClickListener(forwardClickListener);
            forwardButton.setColorFilter(Color.parseColor("#00beff"), mode);
            stopButton.setOnClickListener(stopClickListener);
            stopButton.setColorFilter(Color.parseColor("#00beff"), mode);
            rewindButton.setOnClickListener(rewindClickListener);
            rewindButton.setColorFilter(Color.parseColor("#00beff"), mode);
            seekBar.setEnabled(true);
            positionText.setTextColor(Color.parseColor("#00beff"));
            durationText.setTextColor(Color.parseColor("#00beff"));
            return;
        }
        playbarLayout.setVisibility(View.GONE);
    }

    static View.OnClickListener getSettingsClickListener(MainActivity activity) {
        return activity.settingsClickListener;
    }

    static void setCustomViewCallback(MainActivity activity, WebChromeClient.CustomViewCallback callback) {
        activity.customViewCallback = callback;
    }

    static void refreshCastUi(MainActivity activity) {
        activity.updateCastUi();
    }

    static TextView getSubtitleText(MainActivity activity) {
        return activity.subtitleText;
    }

    static void setReviewManager(MainActivity activity, ReviewManager manager) {
        activity.reviewManager = manager;
    }

    static String getDesktopUserAgent() {
        return desktopUserAgent;
    }

    static String getPendingUrl(MainActivity activity) {
        return activity.pendingUrl;
    }

    static void setVideoTitle(MainActivity activity, String title) {
        activity.videoTitle = title;
    }

    static String getAndroidUserAgent() {
        return androidUserAgent;
    }

    /**
     * Starts the purchase flow only when Google Play Services is available; otherwise it falls
     * back to the homepage view.
     */
    private void checkAndShowAds() {
        AppStatus.getInstance(appContext);
        if (AppStatus.isGooglePlayServicesAvailable2(appContext)) {
            billingHelper.launchPurchase(false);
            return;
        }
        loadHomepageView();
    }

    static String getPendingUrlParam(MainActivity activity) {
        return activity.pendingUrlParam;
    }

    static void setVideoUrl(MainActivity activity, String url) {
        activity.videoUrl = url;
    }

    static String getUserAgent() {
        return userAgent;
    }

    /**
     * Ready only when a cast is available and the cast controls aren't hidden.
     */
    private boolean isCastReady() {
        if (!castAvailable) return false;
        return !castControlsHidden;
    }

    /**
     * Stops the keep-awake service and greys out the controls before sending STOP. The CDN and
     * buffering flags are then cleared, so the next popup starts from a clean state.
     */
    private void stopCast() {
        stopKeepAwakeService();
        applyDisabledControls();
        sendCommand("STOP", true);
        if (isCdnStream == true) {
            isCdnStream = false;
            adBlockEnabled2 = false;
        }
        isBuffering3 = false;
    }

    static OkHttpClient getHttpClient4(MainActivity activity) {
        return activity.httpClient4;
    }

    static void setPendingUrl(MainActivity activity, String url) {
        activity.pendingUrl = url;
    }

    static boolean isCastEnabled() {
        return castEnabled;
    }

    static Menu getMenu(MainActivity activity) {
        return activity.menu;
    }

    static void setPendingUrlParam(MainActivity activity, String param) {
        activity.pendingUrlParam = param;
    }

    static boolean isCastAvailable() {
        return castAvailable;
    }

    static LinearLayout getBottomLayout(MainActivity activity) {
        return activity.bottomLayout;
    }

    static void setLastStreamUrl(MainActivity activity, String url) {
        activity.lastStreamUrl = url;
    }

    static Uri getCurrentUri() {
        return currentUri;
    }

    /**
     * Same rule as isCastReady, but it uses adsHidden instead of castControlsHidden.
     */
    private boolean isAdsEnabled() {
        if (!castAvailable) return false;
        return !adsHidden;
    }

    static ImageButton getClearButton(MainActivity activity) {
        return activity.clearButton;
    }

    static void setCastDeviceUrl(MainActivity activity, String url) {
        activity.castDeviceUrl = url;
    }

    static String getLastReceiverAddress() {
        return lastReceiverAddress;
    }

    private void initMobileAds() {
        MobileAds.initialize(this, new AdsInitializationListener(this));
    }

    static ImageButton getPauseButton(MainActivity activity) {
        return activity.pauseButton;
    }

    static void setAutoCastEnabled(MainActivity activity, boolean enabled) {
        activity.autoCastEnabled = enabled;
    }

    static void setCastEnabled(boolean enabled) {
        castEnabled = enabled;
    }

    // Opens the installed companion app, or its store page if none is installed
    private void openCompanionApp() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(AppStatus.proPackageName);
        if (launchIntent != null) {
            startActivity(launchIntent);
            return;
        }
        Intent freeLaunchIntent = getPackageManager().getLaunchIntentForPackage(AppStatus.freePackageName);
        if (freeLaunchIntent != null) {
            startActivity(freeLaunchIntent);
            return;
        }
        String freePackage = AppStatus.freePackageName;
        // The store page shown is the pro app when autoNavigate is set, otherwise the free app.
        openPlayStore(autoNavigate ? AppStatus.proPackageName : freePackage);
    }

    /**
     * The flag is cleared only when a flush throws, so once a flush has succeeded, later calls
     * return without flushing. CookieManager.flush() exists from API 21, and older versions fall
     * back to CookieSyncManager.sync().
     */
    private void flushCookies() {
        if (!isCookiesFlushing) {
            isCookiesFlushing = true;
            try {
                if (sdkVersion >= 21) {
                    CookieManager.getInstance().flush();
                    return;
                }
                CookieSyncManager.getInstance().sync();
                return;
            } catch (Exception e) {
                isCookiesFlushing = false;
                return;
            }
        }
    }

    static ImageButton getPlayButton(MainActivity activity) {
        return activity.playButton;
    }

    static void setLastUrl(MainActivity activity, String url) {
        activity.lastUrl = url;
    }

    static void setCastAvailable(boolean available) {
        castAvailable = available;
    }

    /**
     * Reads every purchase flag from preferences, each defaulting to false. prefs and isTablet
     * must be set before this runs. Field names don't match the keys: isCasting2 holds the
     * ad-blocker purchase and dialogShowing the bronze remove-ads tier.
     */
    private void loadPurchases() {
        autoNavigate = prefs.getBoolean("iabPurchasedPremium", false);
        // An unlocked license turns premium on even when the stored purchase flag is false. It
        // never turns it off.
        if (LicenseChecker.isUltimateUnlocked(getApplicationContext())) {
            autoNavigate = true;
        }
        adsEnabled = prefs.getBoolean("iabPurchasedPlaybar", false);
        isCasting2 = prefs.getBoolean("iabPurchasedAdBlocker", false);
        isHeadless = prefs.getBoolean("iabPurchasedHomepage", false);
        isAdReady = prefs.getBoolean("iabPurchasedUseragent", false);
        purchasedBookmarks = prefs.getBoolean("iabPurchasedBookmarks", false);
        dialogShowing = prefs.getBoolean("iabPurchasedRemoveAdsBronze", false);
        isSeeking = prefs.getBoolean("iabPurchasedRemoveAdsSilver", false);
        crashReported = prefs.getBoolean("iabPurchasedRemoveAdsGold", false);
        isLoading = prefs.getBoolean("iabPurchasedRemoveAdsPlatin", false);
        // Checked only after all flags are loaded. The static userAgent changes only here, and
        // only when premium features apply. Otherwise it keeps whatever value it already had,
        // which is shared by all instances of the activity.
        if (hasPremiumFeatures()) {
            // Tablets get the iPad string, other devices the iPhone string.
            if (isTablet) {
                userAgent = "Mozilla/5.0 (iPad; CPU OS 9_0 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D167 Safari/9537.53";
            } else {
                userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 9_0 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D167 Safari/9537.53";
            }
        }
    }
}
