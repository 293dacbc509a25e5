package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdManager;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.common.net.InternetDomainName;
import com.koushikdutta.async.AsyncServer;
import de.zallarex.video.tv.cast.browser.lg.iab.BillingManager;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.license.LicenseChecker;
import app.netstatus.AppStatus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Main browser activity. Static fields are shared across instances and outlive any one of them;
 * instance state is reached from other classes through the static pass-through methods below. It
 * also receives billing purchase updates.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity
        implements
        PurchasesUpdatedListener {

    /**
     * The statics from here on live as long as the process, so they keep their values across
     * activity recreation until reassigned.
     */
    private static String cachedWebUrl;
    private static boolean castPending;
    public static OkHttpClient httpClient;
    public static Context appContext;
    public static boolean adsShown;
    public static boolean keepAwakeRunning;
    public static boolean isMutedFlag;
    public static boolean isTablet;
    private static String androidUserAgent;
    private static String userAgent;
    public static EditText urlInput;
    private static boolean castAvailable;

    boolean dialogShowing;
    private boolean paused;
    private ProgressDialog loadingDialog;
    private String pageUrl;
    private BillingManager billingManager;
    public RecyclerView deviceList;
    long positionMs;
    RelativeLayout rootLayout;
    long durationMs;
    RelativeLayout introWrapper;
    private ProgressDialog progressDialog;
    int retryCount;
    private ImageButton pauseButton;
    RelativeLayout introPage1Layout;
    private boolean adsInitialized;
    boolean isBuffering;
    private ImageButton stopButton;
    RelativeLayout introPage2Layout;
    private AdRequest adRequest;
    boolean isCastingStarted;
    private ImageButton rewindButton;
    RelativeLayout contentLayout;
    private RewardedAd rewardedAd;
    boolean pageLoaded;
    private ImageButton forwardButton;
    RelativeLayout bottomBar;
    private FullScreenContentCallback adCallback;
    String deviceModel;
    private TextView titleText;
    RelativeLayout controlsLayout;
    private OnUserEarnedRewardListener rewardListener;
    String connectedDeviceName;
    Button backButton;
    private RewardedAdLoadCallback rewardedAdLoadCallback;
    String currentVideoTitle;
    String browserName;
    Button pageButton;
    private View.OnClickListener backClickListener;
    private ProgressBar progressBar;
    boolean isPageReady;
    private String dlnaHlsUrl;
    private String deviceAddress;
    public int sdkVersion;
    private ArrayList historyList;
    private ArrayList mediaSources;
    private boolean desktopSnackShown;
    private AsyncServer asyncServer;
    private AdManager adManager;
    private boolean browserStarted;
    public boolean settingsOpened;
    private boolean adBlockEnabled;
    private View.OnClickListener clickListener;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout customViewContainer;
    private FrameLayout fullscreenContainer;
    /**
     * Stays true until the first-launch handling clears it; a fresh instance always starts as a
     * first launch.
     */
    private boolean firstLaunch = true;
    private int serverPort = 49080;
    /**
     * Empty until the TV browser's agent is known; detectDeviceType returns "?" for it.
     */
    private String tvUserAgent = "";
    private boolean serverStarted = false;
    private OkHttpClient localHttpClient = null;
    private String lastUrl = "";
    /**
     * Zero until a video port is assigned; buildServerUrl embeds whatever value is here.
     */
    private int videoPort = 0;
    private final int apiLevel;
    private boolean fullscreen;
    private ReadWriteLock cacheLock;
    public String startUrl;
    private boolean videoPlaying;
    private boolean audioOnly;
    private boolean hlsResolved;
    boolean isMediaPaused;
    public String currentPageUrl;
    private boolean adBlockerActive;

    /**
     * Shows one of two dialogs, and only when a network connection is present: connection details
     * when castAvailable is set, otherwise how to connect. The VPN check at the end runs either
     * way.
     */
    private void showConnectionStatus() {
        final String ipAddress = AppStatus.getFormattedIpAddress();
        if (AppStatus.getInstance(appContext).checkNetworkConnection(appContext, true)) {

            if (castAvailable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each dialog is built and shown on the UI thread, so this method may
                            // be called from any thread.
                            final AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
                            String dialogTitle = "";
                            // Suffix rule: connectedDeviceName wins over deviceModel, and both
                            // need a non-empty browserName; otherwise the title has no suffix.
                            if (!TextUtils.isEmpty(connectedDeviceName) && !TextUtils.isEmpty(browserName)) {
                                dialogTitle = ": " + connectedDeviceName;
                            } else if (!TextUtils.isEmpty(deviceModel) && !TextUtils.isEmpty(browserName)) {
                                dialogTitle = ": " + deviceModel;
                            }
                            alert.setTitle(getResources().getString(R.string.cast_connected_title) + dialogTitle);
                            alert.setMessage(getResources().getString(R.string.cast_connected_msg)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                        }
                            }).setNegativeButton(getResources().getString(R.string.cast_connected_disconnect_btn),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.cancel();
                                            // Disconnect chooses a full reset when the page is
                                            // ready and a refresh otherwise; the dialog is
                                            // cancelled first in both cases.
                                            if (isPageReady) {
                                                resetPlayerState(MainActivity.this);
                                            } else {
                                                refreshPlayerState(MainActivity.this);
                                            }
                                        }
                            });
                            final AlertDialog connectedDialog = alert.create();
                            connectedDialog.show();
                        } catch (final WindowManager.BadTokenException e) {
                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final EditText input = new EditText(appContext);
                            // The input holds a single upper-cased line; the margins below are in
                            // pixels, not dp.
                            input.setFilters(new InputFilter[] {
                                    new InputFilter.AllCaps()
                            });

                            final LinearLayout layout = new LinearLayout(appContext);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(60, 30, 60, 60);
                            input.setHint(appContext.getString(R.string.cast_not_connected_msg_hint_id));
                            input.setSingleLine(true);
                            input.setMaxLines(1);
                            input.setLines(1);

                            layout.addView(input, params);

                            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(appContext);
                            alertBuilder.setCancelable(true);
                            alertBuilder.setTitle(appContext.getString(R.string.cast_not_connected_title));
                            // In audio-only mode the dialog has no message, only the title, the
                            // input and the buttons.
                            if (!isAudioOnly(MainActivity.this)) {
                                alertBuilder.setMessage(appContext.getString(R.string.cast_not_connected_msg_1) +
                                        appContext.getString(R.string.cast_not_connected_msg_2, ipAddress));
                            }
                            alertBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                            });

                            alertBuilder.setNeutralButton(getResources().getString(R.string.cast_not_connected_tutorial_btn),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Version and country are appended with '&', so the
                                            // FAQ string must already carry a '?' query.
                                            urlInput.setText(getResources().getString(R.string.browser_cast_faq) + "&v=" + AppStatus.getInstance(appContext).getAppVersion(false, LicenseChecker.isUltimateUnlocked(appContext)) + "&r=" + AppStatus.getInstance(appContext).getCountryCode());
                                            navigate(false, false, false);
                                        }
                            });

                            // Stored before showing so other code can reach the same dialog later.
                            setAlertDialog(MainActivity.this, alertBuilder.create());

                            getAlertDialog(MainActivity.this).show();
                        } catch (final WindowManager.BadTokenException e) {
                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                        }
                    }
                });
            }

        }

        AppStatus.getInstance(appContext).checkVpn(appContext, true);
    }

    /**
     * Static pass-throughs that take the activity explicitly, giving callbacks holding only a
     * reference access to private members.
     */
    static boolean isAdsInitialized(MainActivity activity) {
        return activity.adsInitialized;
    }

    static void setDlnaHlsUrl(MainActivity activity, String url) {
        activity.dlnaHlsUrl = url;
    }

    static void callSetPlaybackPaused(MainActivity activity, boolean paused) {
        activity.setPlaybackPaused(paused);
    }

    static boolean isAudioOnly(MainActivity activity) {
        return activity.audioOnly;
    }

    static void setLoadingDialog(MainActivity activity, ProgressDialog dialog) {
        activity.loadingDialog = dialog;
    }

    static void callStartPlayback(MainActivity activity, String url, boolean first, boolean second) {
        activity.startPlayback(url, first, second);
    }

    static String getPageUrl(MainActivity activity) {
        return activity.pageUrl;
    }

    static void setDeviceAddress(MainActivity activity, String address) {
        activity.deviceAddress = address;
    }

    static void callRequestNotificationPermission(MainActivity activity) {
        activity.requestNotificationPermission();
    }

    /**
     * Returns the shared lock itself; callers lock and unlock it around cache access.
     */
    static ReadWriteLock getCacheLock(MainActivity activity) {
        return activity.cacheLock;
    }

    static void setBrowserStarted(MainActivity activity, boolean started) {
        activity.browserStarted = started;
    }

    static void callResetState(MainActivity activity) {
        activity.resetState();
    }

    /**
     * Fetches a YouTube watch, embed or shorts page and reports the last googlevideo manifest URL
     * found in it as detected media. Only m.youtube.com URLs are fetched.
     */
    private void resolveYoutubeManifest(String url) {
        if (url.contains(".youtube.com/watch") || url.contains(".youtube.com/embed") || url.contains(".youtube.com/shorts")) {
            if (url.contains("/embed/") && url.indexOf("?") > 0) {
                String baseUrl = url.substring(0, url.indexOf("?"));
                if (!TextUtils.isEmpty(baseUrl)) {
                    url = baseUrl.replace("/embed/", "/watch?v=").replace("www.", "m.");
                }
            }
            if (!TextUtils.isEmpty(url) && url.startsWith("https://m.youtube.com")) {
                Request.Builder builder = new Request.Builder();
                // The page is requested with a fixed desktop Safari agent rather than the app's
                // own agent.
                builder.header("User-Agent",
                        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/15.5 Safari/605.1.15,gzip(gfe)");
                builder.url(url);
                Request request = builder.build();
                // Runs off the UI thread; a network failure is ignored, so nothing is reported.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.body() != null) {
                            String page = response.body().string();
                            // prefer the last HLS variant manifest, else take the last manifest of any kind
                            Matcher matcher = Pattern.compile("https://manifest.googlevideo.com/api/manifest/hls_variant.*?\\.m3u8")
                                    .matcher(page);
                            String manifestUrl = "";
                            // The lazy match stops at the first ".m3u8" after the prefix, and the
                            // loop keeps the last match in the page.
                            while (matcher.find()) {
                                manifestUrl = matcher.group(0);
                            }
                            // Any manifest is used only when no hls_variant manifest was found.
                            if (TextUtils.isEmpty(manifestUrl)) {
                                Matcher anyMatcher = Pattern.compile("https://manifest.googlevideo.com/api/manifest/.*?\\.m3u8")
                                        .matcher(page);
                                while (anyMatcher.find()) {
                                    manifestUrl = anyMatcher.group(0);
                                }
                            }
                            if (!TextUtils.isEmpty(manifestUrl)) {
                                MainActivity.this.onMediaDetected(new MediaSource(manifestUrl), false);
                            }
                        }
                    }
                });
            }
        }
    }

    static RewardedAd getRewardedAd(final MainActivity mainActivity) {
        return mainActivity.rewardedAd;
    }

    static void setPaused(MainActivity activity, boolean paused) {
        activity.paused = paused;
    }

    static void callSendSeek(MainActivity activity, int seconds) {
        activity.sendSeek(seconds);
    }

    /**
     * Requests an HLS playlist with the page's headers and cookies, showing a spinner meanwhile.
     * If the request cannot be built, it plays the URL directly instead.
     */
    private void loadHlsPlaylist(final String url, String referer) {
        Dialog dialog = loadingDialog;
        // A spinner already showing is reused. A new one is posted to the UI thread, so the
        // request below may be sent before it appears.
        if (dialog == null || !dialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setLoadingDialog(MainActivity.this, new ProgressDialog(appContext));
                        getLoadingDialog2(MainActivity.this).setIndeterminate(true);
                        getLoadingDialog2(MainActivity.this).setMessage(getResources().getString(R.string.cast_hls_quality_picker_loading));
                        getLoadingDialog2(MainActivity.this).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        getLoadingDialog2(MainActivity.this).setCancelable(false);
                        getLoadingDialog2(MainActivity.this).show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }
                }
            });
        }
        // Cleared before every playlist request.
        hlsResolved = false;
        Request.Builder builder = new Request.Builder();
        String agent = userAgent;
        try {
            builder.url(url)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                    .header("Connection", "keep-alive").header("User-Agent", agent);
            if (!TextUtils.isEmpty(referer)) {
                builder.header("Referer", referer);
            }
            ArrayList sources = mediaSources;
            int size = sources.size();
            MediaSource source = null;
            // The last entry with an equal URL wins, so with duplicates the most recently added
            // source supplies the headers.
            for (int i = 0; i < size; i++) {
                MediaSource candidate = (MediaSource) sources.get(i);
                if (candidate.getUrl().equals(url)) {
                    source = candidate;
                }
            }
            if (source != null) {
                // header() replaces, so a source's Referer overrides the referer argument.
                if (!TextUtils.isEmpty(source.getReferer())) {
                    builder.header("Referer", source.getReferer());
                }
                if (!TextUtils.isEmpty(source.getOrigin())) {
                    builder.header("Origin", source.getOrigin());
                }
            }
            int version = sdkVersion;
            // The cookie is sent for SDK levels below 19 and from 21 up, never for 19 or 20. It is
            // read for the current page, not for the playlist URL.
            if (version >= 21 || version < 19) {
                String cookie = CookieManager.getInstance().getCookie(currentPageUrl);
                if (!TextUtils.isEmpty(cookie)) {
                    builder.addHeader("Cookie", cookie);
                }
            }
            builder.build();
            Request request = builder.build();
            httpClient.newCall(request).enqueue(new PlaylistCallback(this, url));
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing on a finishing or destroyed activity is skipped to avoid touching
                    // a dead window.
                    if (getLoadingDialog2(MainActivity.this) != null && getLoadingDialog2(MainActivity.this).isShowing()
                            && !isFinishing() && !isDestroyed()) {
                        getLoadingDialog2(MainActivity.this).dismiss();
                    }
                    callStartPlayback(MainActivity.this, url, true, false);
                }
            });
        }
    }

    static VideoView getVideoView(MainActivity activity) {
        return activity.videoView;
    }

    static void setHistoryList(MainActivity activity, ArrayList list) {
        activity.historyList = list;
    }

    static void callUpdateMenuState(MainActivity activity, boolean enabled) {
        activity.updateMenuState(enabled);
    }

    private String buildServerUrl() {
        // the timestamp makes every URL unique
        String random = Long.toString(new Date().getTime());
        return "http://" + AppStatus.getInstance(appContext).getIpAddress2() + ":" + videoPort + "/video?" + random;
    }

    static boolean isVideoPlaying(MainActivity activity) {
        return activity.videoPlaying;
    }

    static void setFullscreen(MainActivity activity, boolean fullscreen) {
        activity.fullscreen = fullscreen;
    }

    static String callSimplifyUserAgent(MainActivity activity, String agent) {
        return activity.simplifyUserAgent(agent);
    }

    // maps the TV browser's user agent to a platform name
    private String detectDeviceType(String deviceUrl) {
        if (tvUserAgent.contains("webos") || tvUserAgent.contains("web0s")) {
            return "LGwebOS";
        }
        if (tvUserAgent.contains("netcast")) {
            return "LGNetcast";
        }
        if (tvUserAgent.contains("vidaa")) {
            return "Vidaa";
        }
        if (tvUserAgent.contains("bravia") || tvUserAgent.contains("sony")) {
            return "Sony";
        }
        if (tvUserAgent.contains("samsung") || tvUserAgent.contains("maple")) {
            return "Samsung";
        }
        if (tvUserAgent.contains("omi/") || tvUserAgent.contains("vewd") || tvUserAgent.contains("smarttva/")) {
            return "VEWD";
        }
        if (tvUserAgent.contains("opera")) {
            return "Opera";
        }
        if (tvUserAgent.contains("firefox")) {
            return "Firefox";
        }
        if (tvUserAgent.contains("chrome")) {
            return "Chrome";
        }
        return "?";
    }

    /**
     * The message is formatted into the error text. The dialog offers the store page of the ".pro"
     * package, system settings or support, and is posted to the UI thread so billing callbacks can
     * call this from any thread.
     */
    private void showPurchaseError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
                    alert.setCancelable(true);
                    alert.setTitle(appContext.getString(R.string.upgrade_popup_purchase_error_title));
                    alert.setMessage(String.format(appContext.getString(R.string.upgrade_popup_purchase_error_msg), message));
                    alert.setPositiveButton(appContext.getString(R.string.upgrade_popup_purchase_error_btn_pro),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    final Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName() + ".pro");
                                    final Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    // Opens the store page as a separate document without staying
                                    // in history.
                                    myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                    try {
                                        startActivity(myAppLinkToMarket);
                                    } catch (final ActivityNotFoundException e) {

                                        // Without a store app, the same page is opened in a
                                        // browser; if neither exists, an explanatory dialog is
                                        // shown.
                                        final Uri fallback = Uri.parse("https://play.google.com/store/apps/details?id=" + appContext.getPackageName() + ".pro");

                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, fallback));
                                        } catch (final ActivityNotFoundException ex) {
                                            try {
                                                final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                                builder.setTitle(getResources().getString(R.string.no_browser_installed_title))
                                                        .setMessage(getResources().getString(R.string.no_browser_installed_msg)).setCancelable(true)
                                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                                    }
                                                        });
                                                final AlertDialog noBrowserDialog = builder.create();
                                                noBrowserDialog.show();
                                            } catch (final WindowManager.BadTokenException badToken) {
                                                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                            }
                                        }
                                    }
                                }
                    });
                    alert.setNegativeButton(appContext.getString(R.string.upgrade_popup_purchase_error_btn_settings),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    final Intent intent = new Intent();
                                    intent.setAction("android.settings.SETTINGS");
                                    startActivity(intent);
                                }
                    });
                    alert.setNeutralButton(appContext.getString(R.string.upgrade_popup_purchase_error_btn_support),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    showSupportDialog();
                                }
                    });
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    alert.create().show();
                } catch (final WindowManager.BadTokenException e) {
                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                }
            }
        });
    }

    static ProgressBar getProgressBar(MainActivity activity) {
        return activity.progressBar;
    }

    static void setDesktopSnackShown(MainActivity activity, boolean shown) {
        activity.desktopSnackShown = shown;
    }

    static void callShowPortraitLayout(MainActivity activity) {
        activity.showPortraitLayout();
    }

    /**
     * Throws URISyntaxException for a malformed URL; a URL without a host gives a null host here.
     */
    private static String getRootDomain(String url) throws URISyntaxException {
        return InternetDomainName.from(new URI(url).getHost()).h().toString();
    }

    /**
     * Informs the user that a purchase is pending; every button and cancel only closes the dialog.
     */
    private void showPurchasePending() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
                    alert.setCancelable(true);
                    alert.setTitle(appContext.getString(R.string.upgrade_popup_purchase_pending_title));
                    alert.setMessage(appContext.getString(R.string.upgrade_popup_purchase_pending_msg));
                    alert.setPositiveButton(appContext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                }
                    });
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    alert.create().show();
                } catch (final WindowManager.BadTokenException e) {
                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                }
            }
        });
    }

    static FrameLayout getFullscreenContainer(MainActivity activity) {
        return activity.fullscreenContainer;
    }

    static void setHlsResolved(MainActivity activity, boolean resolved) {
        activity.hlsResolved = resolved;
    }

    static void callShowIntroAndRequestReview(MainActivity activity) {
        activity.showIntroAndRequestReview();
    }

    static FrameLayout getCustomViewContainer(MainActivity activity) {
        return activity.customViewContainer;
    }

    static void setAdBlockerActive(MainActivity activity, boolean active) {
        activity.adBlockerActive = active;
    }

    static void callShowConnectionStatus(MainActivity activity) {
        activity.showConnectionStatus();
    }
}
