package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import ads.AdManager;
import app.license.LicenseChecker;
import app.netstatus.AppStatus;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.koushikdutta.async.AsyncServer;

import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.Bookmark;
import de.zallarex.video.tv.cast.browser.lg.iab.BillingManager;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {

    /**
     * These static fields belong to the process rather than to one activity, so their values
     * outlive activity recreation.
     */
    private static String playingMovieUrl;
    private static String cachedWebUrl;
    private static boolean castPending;
    public static Context appContext;
    public static MainActivity instance;
    public static boolean adsShown;
    public static boolean backgroundStartRestricted;
    private static Uri currentUri;
    public static boolean adsPlaying;
    public static EditText urlInput;
    private static boolean castAvailable;
    private static boolean castEnabled;
    private boolean playbarEnabled;
    ArrayList playlist;
    private boolean isLiveStream;
    public boolean settingsRequested;
    private int playbarInterval;
    private boolean initialized;
    private BillingManager billingHelper;
    private ImageButton playButton;
    private ImageButton pauseButton;
    RelativeLayout browserContainer;
    private FullScreenContentCallback adCallback;
    private RewardedAdLoadCallback rewardedLoadCallback;
    Button primaryButton;
    Button secondaryButton;
    private View snackbarAnchor;
    String pendingUrl;
    private View.OnClickListener clickListener;
    public boolean isCastingStarted2;
    boolean loadFailed;
    public boolean seekbarTracking;
    public WebView webView;
    private String embeddedPlayerUrl;
    private String homepageSavedUrl;
    private String parserUrl;
    private FirebaseCrashlytics crashlytics;
    public int sdkVersion;
    private RelativeLayout controlsLayout2;
    private ArrayList historyList;
    public FirebaseAnalytics analytics;
    private ArrayList bookmarks;
    private boolean desktopUserAgentEnabled;
    private boolean desktopSnackShown;
    private AsyncServer asyncServer2;
    private boolean adBlockEnabled;
    private AdManager adManager;
    private HiAnalyticsInstance huaweiAnalytics;
    public boolean aiAdBlockerEnabled;
    public boolean adblockSettingsChanged;
    private ProgressBar progressBar2;
    private String displayedMovieUrl;
    public AdFilter adFilter;
    private TextView statusText;
    private String movieUrlToPlay;
    private TextView castCancelLabel;
    private SharedPreferences prefs;
    private LinearLayout bottomBar3;
    public boolean settingsOpened;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout bottomLayout;
    private boolean initFlag;
    private int launchCount;
    private View.OnClickListener homeClickListener;
    private View.OnClickListener backClickListener2;
    private boolean ratingRemindLater;
    boolean licenseCheckEnabled;
    private boolean firstLaunch = true;
    private int serverPort = 49080;
    private int retryCount = 0;
    private boolean adLoaded = false;
    private boolean orientationLocked = false;
    private boolean isCdnStream = false;
    private OkHttpClient httpClient = null;
    private String currentUrl4 = "";
    private String contentType = "";
    boolean keepServerRunning = false;
    private OkHttpClient httpClient2;
    long startTime;
    boolean isLoggedIn;
    private ReadWriteLock cacheLock;
    public String actionSource;
    public String currentUrl3;
    boolean isLoading2;
    boolean snackbarVisible;
    boolean nextUrlChecked;
    private RelativeLayout castPanel;
    private RelativeLayout browserLayout;
    final Handler uiHandler;
    private boolean adBlockerOn;
    private String lastVideoUrl;
    private BroadcastReceiver networkReceiver;

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d("MainActivity", "onRestart()");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume()");

        backgroundStartRestricted = false;
        firstLaunch = false;
        sdkVersion = Build.VERSION.SDK_INT;

        // isLoggedIn is true only while this dialog is up, so further resumes don't open it again.
        // Every way of closing the dialog resets the flag, so it reappears on a later resume until
        // the user switches apps.
        if (isPackageInstalled(appContext, appContext.getPackageName() + ".pro") && !isLoggedIn) {
            try {
                // show() throws BadTokenException when the context has no usable window. Catching
                // it lets the rest of onResume run.
                final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle(getResources().getString(R.string.pro_app_detect_title))
                        .setMessage(getResources().getString(R.string.pro_app_detect_msg))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.pro_app_detect_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                isLoggedIn = false;
                                adblockSettingsChanged = false;

                                // The local server is stopped before handing over to the other
                                // package and finishing this activity.
                                stopLocalServer();

                                PackageManager manager = appContext.getPackageManager();
                                Intent i = manager.getLaunchIntentForPackage(appContext.getPackageName() + ".pro");
                                startActivity(i);
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int objectId) {
                                isLoggedIn = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isLoggedIn = false;
                            }
                        });
                AlertDialog dialogDetect = builder.create();
                dialogDetect.show();
                // The flag is set after show(). If show() throws, the flag stays false and nothing
                // is left blocked.
                isLoggedIn = true;
            } catch (WindowManager.BadTokenException e) {
                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
            }
        }

        if (AppStatus.getInstance(appContext).checkNetworkConnection(appContext, true)) {

            // Billing is only touched when a network is available. A ready client fetches its SKU
            // details once; otherwise a connection is started.
            if (billingHelper.isReady()) {
                if (!billingHelper.hasSkuDetails()) {
                    billingHelper.querySkuDetails();
                }
            } else {
                // Start a new connection
                billingHelper.startConnection();
            }
        }

        // Check VPN if active
        AppStatus.getInstance(appContext).checkVpn(appContext, true);

        // Refresh Android WebView info
        if (!AppStatus.isAmazonDevice()) {
            AppStatus.getInstance(appContext).checkWebView(appContext, sdkVersion);
        }
        AppStatus.getInstance(appContext).checkNetworkConnection(appContext, true);
        AppStatus.getInstance(appContext).checkWebView(appContext, sdkVersion);

        // Setup Analytics
        if (!prefs.contains("analyticsEnabled")) {
            // This is only staged. It is written by the next commit() on the same editor, and
            // reads still default to true in the meantime.
            prefsEditor.putBoolean("analyticsEnabled", true);
        }
        boolean firebaseAnalyticsEnabled = prefs.getBoolean("analyticsEnabled", true);
        analytics = FirebaseAnalytics.getInstance(appContext);
        huaweiAnalytics = HiAnalytics.getInstance(this);

        analytics.setAnalyticsCollectionEnabled(firebaseAnalyticsEnabled);
        // Huawei analytics stays off regardless of the stored preference.
        huaweiAnalytics.setAnalyticsEnabled(false);

        // License check
        if (!LicenseChecker.dialogShowing && !AppStatus.isEmulator()) {
            if (AppStatus.isAmazonDevice()) {
                adsShown = true;
            } else {
                adsShown = prefs.getBoolean("l", false);
                if (!adsShown) {
                    LicenseChecker.startLicenseCheck(appContext, licenseCheckEnabled);
                }
            }
        }

        if (!castPending) {
            startRefreshLoop();
        }

        if (!castEnabled) {
            castAvailable = false;
            bottomLayout.setVisibility(View.GONE);
            bottomBar3.setVisibility(View.GONE);
            statusText.setOnClickListener(homeClickListener);

        } else {
            castAvailable = true;
        }
        // The receiver is registered on every resume and removed in onStop. Each visible cycle
        // therefore adds and removes it exactly once.
        i0.a_2.b(this).c(networkReceiver, new IntentFilter("tv-connected"));

        startBrowserServer();

        adblockSettingsChanged = false;

        startVideoServer();

        settingsRequested = false;

        startHttpServer();

        settingsOpened = false;

        initWebView();

        // Create Options Menu
        supportInvalidateOptionsMenu();

        // Check Google Play services
        int gpsResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services not available show error
        if (gpsResult != 0) {
            try {
                Dialog error = GooglePlayServicesUtil.getErrorDialog(gpsResult, this, 1);
                error.show();
            } catch (Exception ignored) {
            }
        }
        if (!prefs.contains("ratingRemindLater")) {
            prefsEditor.putBoolean("ratingRemindLater", true);
            prefsEditor.commit();
        }

        // Load commands
        if (!prefs.contains("xft")) {
            resetCommand();
        } else {
            loadCommandXml();

            // Reset commands containing the exit command
            if (!TextUtils.isEmpty(cachedWebUrl)) {
                if (cachedWebUrl.contains("EXIT")) {
                    resetCommand();
                }
            }
        }
        // Load homepage default bookmarks on first start only
        if (prefs.getBoolean("firstAppStart", true)) {
            prefsEditor.putBoolean("firstAppStart", false);
            prefsEditor.commit();

            // Rumble default bookmark
            Bookmark rumble = new Bookmark("https://rumble.com", "Rumble");
            Bookmark vimeo = new Bookmark("https://vimeo.com/watch", "Vimeo");
            Bookmark youtube = new Bookmark("https://dailymotion.com", "Dailymotion");
            BookmarksActivity.bookmarksManager.root.addBookmark(rumble);
            BookmarksActivity.bookmarksManager.root.addBookmark(vimeo);
            BookmarksActivity.bookmarksManager.root.addBookmark(youtube);

            // Save bookmarks
            BookmarksActivity.bookmarksManager.saveBookmarksManager();
        }
        // Show Intro Dialog
        if (!prefs.getBoolean("showIntroDone", false)) {
            showPortraitLayout();
        }
        loadPurchases();
        // If the current page is a "/tv-cast/.../index.html" page that differs from the built
        // homepage URL, the browser is sent back to the homepage.
        if (licenseCheckEnabled) {
            if (!TextUtils.isEmpty(currentUrl3)) {
                if (!TextUtils.isEmpty(currentUrl3)) {
                    if (currentUrl3.contains("/tv-cast")) {
                        if (currentUrl3.contains("/index.html")) {
                            if (!currentUrl3.equals(buildHomepageUrl())) {
                                urlInput.setText(buildHomepageUrl());
                                navigate(false, false, false);
                            }
                        }
                    }
                }
            }
        }
        // Check for ad-blocker hijacking googleads DNS
        if (!hasPremiumFeatures()) {
            class DnsCheckTask extends AsyncTask<String, Void, String> {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        if ("0.0.0.0".equals(InetAddress.getByName("googleads.g.doubleclick.net").getHostAddress())) {
                            FirebaseAnalytics firebaseAnalytics = analytics;
                            if (firebaseAnalytics != null) {
                                firebaseAnalytics.a("dns_adblocker", null);
                            }
                            // The shared showing flag keeps repeated resumes from stacking this
                            // dialog. Both buttons clear the flag, and the dialog cannot be
                            // cancelled, so one of them always runs.
                            if (!MainActivity.isAdblockerDialogShowing(MainActivity.this)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                            builder.setCancelable(false);
                                            builder.setTitle(appContext.getString(R.string.browser_adblocker_detect_title));
                                            builder.setMessage(appContext.getString(R.string.browser_adblocker_detect_msg));
                                            builder.setPositiveButton(appContext.getString(R.string.browser_adblocker_detect_btn_upgrade), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    MainActivity.setAdblockerDialogShowing(MainActivity.this, false);
                                                    actionSource = "popup_external_adblocker_detected";
                                                    MainActivity.launchUpgrade(MainActivity.this);
                                                }
                                            });
                                            builder.setNegativeButton(appContext.getString(R.string.browser_adblocker_detect_btn_exit), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    MainActivity.setAdblockerDialogShowing(MainActivity.this, false);
                                                    finish();
                                                }
                                            });
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    MainActivity.setAdblockerDialogShowing(MainActivity.this, false);
                                                }
                                            });
                                            AlertDialog dialogDetect = builder.create();
                                            dialogDetect.show();
                                            // The flag is set only after show() succeeds. A
                                            // BadTokenException leaves it false, so the dialog is
                                            // retried on the next resume.
                                            MainActivity.setAdblockerDialogShowing(MainActivity.this, true);
                                        } catch (WindowManager.BadTokenException e) {
                                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                        }
                                    }
                                });
                            }
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }
            new DnsCheckTask().execute();
        }
        launchCount = prefs.getInt("usesCount", 0);

        ratingRemindLater = prefs.getBoolean("ratingRemindLater", true);
        // Load custom homepage url if changed
        homepageSavedUrl = prefs.getString("homepageSavedUrl", buildHomepageUrl());

        // Read playbar settings
        playbarEnabled = prefs.getBoolean("playbarEnabled", false);

        playbarInterval = 20;
        // The stored value is an index, not seconds. 0, 1 and 2 map to 10, 20 and 30. Anything
        // else, including the default of 20 when unset, ends up as 20.
        int playbarRefreshInterval = prefs.getInt("playbarInterval", 20);
        switch (playbarRefreshInterval) {
            case 0:
                playbarInterval = 10;
                break;
            case 1:
                playbarInterval = 20;
                break;
            case 2:
                playbarInterval = 30;
                break;
            default:
                playbarInterval = 20;
        }

        // Periodic playbar update every second
        if (hasDevice() && isAdsEnabled() && !isCastingStarted2) {
            isCastingStarted2 = true;
            Runnable playbarTask = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isCastingStarted2) {
                                MainActivity.resetVideo(MainActivity.this);
                                // Here "this" is the inner runnable, so later ticks run directly
                                // on uiHandler without another runOnUiThread hop.
                                uiHandler.postDelayed(this, 1000);
                            }
                        }
                    });
                }
            };
            uiHandler.postDelayed(playbarTask, 1000);
        }
        // The cast panel replaces the status text only when the playbar is enabled, a device is
        // present and a movie URL is set. Otherwise the back listener is restored on the cancel
        // label.
        if (playbarEnabled && hasDevice() && playingMovieUrl != null) {
            castPanel.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            castCancelLabel.setOnClickListener(null);
            if (isAdsEnabled()) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            castPanel.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            castCancelLabel.setOnClickListener(backClickListener2);
        }

        // Adblocker always on below API 11
        if (sdkVersion < 11) {
            adBlockEnabled = true;
            aiAdBlockerEnabled = true;
        } else {
            adBlockEnabled = prefs.getBoolean("adBlockerEnabled", false);
            aiAdBlockerEnabled = prefs.getBoolean("adBlockerAIEnabled", false);
        }
        // Resume WebView
        if (webView != null) {
            try {
                // Reflection keeps this working where WebView.onResume is not available. In that
                // case the current page is reloaded instead.
                Method onResumeMethod = WebView.class.getMethod("onResume");
                onResumeMethod.invoke(webView, (Object[]) null);
            } catch (Exception e) {
                Log.e("MainActivity", "Webview onResume() not found");
                webView.loadUrl(currentUrl3);
            }
        }
        desktopUserAgentEnabled = prefs.getBoolean("useragentEnabled", false);

        // Notify about desktop mode
        if (!desktopSnackShown) {
            if (desktopUserAgentEnabled) {
                Snackbar snackbar = ((Snackbar) Snackbar.make(snackbarAnchor,
                        getResources().getString(R.string.desktop_mode_check_snackbar_message), Snackbar.LENGTH_LONG)
                        .b0(Color.WHITE).L(3000)).c0(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                snackbarVisible = false;
                            }

                            @Override
                            public void onShown(Snackbar snackbar) {
                            }
                        })
                        .setAction(getResources().getString(R.string.desktop_mode_check_snackbar_action_button),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // setRetrying stays true only while this dialog is open.
                                        // Every exit path, including cancel, sets it back to
                                        // false.
                                        setRetrying(MainActivity.this, true);
                                        try {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                            builder.setCancelable(true);
                                            builder.setTitle(appContext.getString(R.string.desktop_mode_check_title));
                                            builder.setMessage(appContext.getString(R.string
                                                .desktop_mode_check_msg));
                                            builder.setPositiveButton(appContext.getString(R.string.desktop_mode_check_btn), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    setRetrying(MainActivity.this, false);
                                                    instance.settingsRequested = true;

                                                    Intent intent = new Intent(appContext, SettingsActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    // Settings receives the default homepage URL so it
                                                    // can offer to restore it.
                                                    intent.putExtra("defaultHomepageUrl", buildHomepageUrl());
                                                    appContext.startActivity(intent);
                                                }
                                            });
                                            builder.setNegativeButton(appContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    setRetrying(MainActivity.this, false);
                                                }
                                            });
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    setRetrying(MainActivity.this, false);
                                                }
                                            });
                                            AlertDialog dialogDetect = builder.create();
                                            dialogDetect.show();
                                        } catch (WindowManager.BadTokenException e) {
                                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                        }
                                    }
                                });
                View sbView = snackbar.C();
                sbView.setBackgroundColor(Color.parseColor("#000000"));
                TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setMaxLines(3);

                snackbar.P();
            }
        }
        // Clear webview history if flag
        if (prefs.getBoolean("browserClearHistoryFlag", false)) {
            if (webView != null) {
                webView.clearHistory();
            }
            prefsEditor.putBoolean("browserClearHistoryFlag", false);
            prefsEditor.commit();
        }
    }

    /**
     * The restoring side must use these keys exactly as written, including the case of
     * "movie_url_to_pLay".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_loading", isLoading2);
        outState.putString("movie_url_to_pLay", movieUrlToPlay);
        outState.putString("movie_playing", playingMovieUrl);
        outState.putString("movie_url_displayed", displayedMovieUrl);
        outState.putString("embedded_player_url", embeddedPlayerUrl);
        outState.putString("parser_url", parserUrl);
        outState.putString("current_webpage_url", currentUrl3);
        outState.putBoolean("playbar_enabled", playbarEnabled);
        outState.putBoolean("is_livestream", isLiveStream);
        outState.putInt("playbar_interval", playbarInterval);
        outState.putBoolean("update_playbar_flag", isCastingStarted2);
        outState.putBoolean("seekbar_is_tracking", seekbarTracking);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity", "onStart()");
    }

    /**
     * Clearing isCastingStarted2 stops the one-second playbar loop. The cast server survives only
     * when keepServerRunning is set, while the local server is always stopped. The receiver
     * registered in onResume is removed before super.onStop().
     */
    @Override
    protected void onStop() {
        Log.d("MainActivity", "onStop()");
        backgroundStartRestricted = true;
        firstLaunch = true;
        isCastingStarted2 = false;
        if (!keepServerRunning) {
            stopCastServer();
        }
        stopLocalServer();

        i0.a_2.b(this).e(networkReceiver);
        super.onStop();
    }

    /**
     * Drops all detected media state and returns the UI to "no video link found". resetState()
     * runs only when casting is unavailable and hideBars is false.
     */
    public void resetPlayback(boolean hideBars) {
        if (webView != null) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        lastVideoUrl = "";
        statusText.setText(getResources().getString(R.string.browser_no_videolink_found));
        progressBar2.setVisibility(View.VISIBLE);
        embeddedPlayerUrl = "";
        parserUrl = "";
        movieUrlToPlay = "";
        displayedMovieUrl = "";
        playingMovieUrl = "";
        isCdnStream = false;
        contentType = "";
        playlist = null;
        if (bookmarks != null) {
            // The list is cleared under the write lock, so readers holding the read lock never see
            // it half-cleared.
            cacheLock.writeLock().lock();
            try {
                bookmarks.clear();
            } catch (Exception ignored) {

            }
            cacheLock.writeLock().unlock();
        }
        castCancelLabel.setVisibility(View.GONE);
        historyList = null;

        controlsLayout2.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);
        statusText.setOnClickListener(homeClickListener);
        castCancelLabel.setOnClickListener(backClickListener2);

        if (!castAvailable && !hideBars) {
            resetState();
        }
        adBlockerOn = false;
    }


    /**
     * Decides whether a request is a direct media link. The content type is tested first; the URL
     * is only consulted when the type gives no match. Some matching URLs are still rejected:
     * nested "/http" links, "/embed/" pages, "vp9" URLs, and "redirector" URLs that also contain
     * "videoplayback".
     */
    public boolean isVideoLink(String videoUrl, String contentType) {

        boolean videoLinkDetected = false;

        if (!TextUtils.isEmpty(contentType)) {

            // Media requests from content types header
            String testContentType = contentType.toLowerCase();

            // The pattern is matched anywhere in the lower-cased header, so parameters do not
            // prevent a match. For example, "Video/MP4; codecs=avc1" counts as video.
            if (testContentType.matches(".*(video\\/mp4|video\\/mpeg|video\\/webm|application\\/x-mpegurl|application\\/vnd.apple.mpegurl|application\\/dash|application\\/vnd.ms-sstr).*")) {
                videoLinkDetected = true;
            }
        }
        if (!videoLinkDetected) {
            if (!TextUtils.isEmpty(videoUrl)) {
                // Media requests from file name & extension
                String testUrl = videoUrl.toLowerCase(Locale.getDefault());

                // The suffix must be followed by a query, a path, a fragment or the end of the
                // string. So "a.mp4?t=1", "a.mp4/seg" and ".../videoplayback?id=7" match, but
                // "a.mp4x" does not.
                if (testUrl.matches("^.*(\\.avi|\\.avi|\\.mkv|\\.asf|\\.wmv|\\.mp4|\\.mov|\\.3gp|\\.vro|\\.mpg|\\.mpeg|\\.tp|\\.trp|\\.mov|\\.flv|\\.vob|\\.svi|\\.m2ts|\\.mts|\\.divx|\\.s4ud|\\.webm|\\.m3u8|videoplayback|\\.ism|\\.m4v|\\.mpd)(\\?.*|/.*|#.*|$)"))

                {
                    videoLinkDetected = true;

                    if (videoUrl.contains("/http")) {
                        String nestedUrl = videoUrl.substring(videoUrl.indexOf("/http") + 1, videoUrl.length());
                        try {
                            nestedUrl = Uri.decode(nestedUrl);

                            if (!TextUtils.isEmpty(nestedUrl)) {
                                if (isVideoLink(nestedUrl, null)) {

                                    VideoSource nestedSource = new VideoSource(nestedUrl);
                                    nestedSource.setReferrerUrl(currentUrl3);
                                    try {
                                        URL url = new URL(currentUrl3);
                                        nestedSource.setOriginUrl(url.getProtocol() + "://" + url.getHost());
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                        nestedSource.setOriginUrl(currentUrl3);
                                    }
                                    Uri uri = Uri.parse(currentUrl3);
                                    // currentUrl4 is only replaced when the page URL has a
                                    // non-empty host; otherwise the previous value stays.
                                    if (uri != null) {
                                        if (!TextUtils.isEmpty(uri.getHost())) {
                                            currentUrl4 = uri.getScheme() + "://" + uri.getHost();
                                        }
                                    }
                                    onMediaDetected(nestedSource, false);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        return false;
                    }
                    if (videoUrl.contains("/embed/")) {
                        return false;
                    }

                    if (videoUrl.contains("vp9")) {
                        return false;
                    }

                    if (videoUrl.contains("redirector")) {
                        if (videoUrl.contains("videoplayback")) {
                            return false;
                        }
                    }
                }
            }
        }
        return videoLinkDetected;
    }

}
