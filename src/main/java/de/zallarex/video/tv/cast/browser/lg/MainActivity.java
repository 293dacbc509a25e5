package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.koushikdutta.async.AsyncServer;
import device.DeviceInfo;
import flavor.AppFlavor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import okhttp3.OkHttpClient;

/**
 * Activity that hosts the browser WebView, tracks media found on pages and the playback status
 * reported by the TV receiver, and drives the intro, ads and review prompt.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {
    private static String savedUserAgent;
    private static String defaultUserAgent;
    private static boolean receiverReady;
    public static OkHttpClient sharedHttpClient;
    public static Context appContext;
    public static MainActivity instance;
    public static boolean hideBottomBar;
    public static boolean walkthroughPlayed;
    public static boolean keepAwakeRunning;
    public static boolean backgroundStartRestricted;
    private static Uri sharedUri;
    public static boolean isTablet;
    private static String userAgent;
    private static String androidUserAgent;
    private static String desktopUserAgent;
    public static EditText urlInput;
    private static boolean receiverConnected;
    private static boolean connectMessageReceived;
    private AsyncServer castAsyncServer;
    boolean mediaFound;
    private AlertDialog alertDialog;
    private boolean adFree;
    private AdManager castAdManager;
    boolean mediaPlaying;
    ArrayList bookmarks;
    private boolean bookmarksLoaded;
    public boolean isConnected;
    boolean castInProgress;
    private int launchCount;
    private boolean fullscreenActive;
    boolean pageLoaded;
    private boolean historyLoaded;
    boolean pageLoading;
    private ProgressDialog progressDialog;
    private String deviceAddress;
    private de.zallarex.video.tv.cast.browser.lg.iab.BillingManager billingManager;
    public RecyclerView deviceList;
    long playbackDuration;
    RelativeLayout introLayout;
    long playbackPosition;
    private ImageButton playButton;
    RelativeLayout introWelcomeLayout;
    private ProgressDialog loadingDialog;
    int playbackTimestamp;
    private ImageButton pauseButton;
    RelativeLayout introPage1Layout;
    private boolean rewardedAdRequested;
    boolean isPlaybackPaused;
    private ImageButton stopButton;
    RelativeLayout introPage2Layout;
    private AdRequest adRequest;
    boolean isPlaybackStopped;
    private ImageButton forwardButton;
    RelativeLayout introPage3Layout;
    private RewardedAd rewardedAd;
    boolean isPlaybackBuffering;
    private ImageButton rewindButton;
    RelativeLayout introPage4Layout;
    private FullScreenContentCallback fullScreenContentCallback;
    String tvModelId;
    private TextView positionLabel;
    RelativeLayout introRatingLayout;
    private OnUserEarnedRewardListener rewardListener;
    String tvModel;
    private TextView durationLabel;
    Button introNextButton1;
    private RewardedAdLoadCallback rewardedLoadCallback;
    String tvFirmware;
    private View.OnClickListener playClickListener;
    Button introNextButton2;
    private View adOverlayView;
    String tvPlatform;
    private View.OnClickListener pauseClickListener;
    Button introNextButton3;
    private LinearLayout adContainer;
    String tvYear;
    private View.OnClickListener stopClickListener;
    Button introNextButton4;
    private View controlsView;
    String tvAppVersion;
    private View.OnClickListener forwardClickListener;
    Button introSkipButton1;
    private View snackbarAnchor;
    boolean wasBuffering;
    private View.OnClickListener rewindClickListener;
    Button introSkipButton2;
    private HorizontalScrollView tabScrollView;
    boolean bufferingUpdateSeen;
    Button introSkipButton3;
    private Toolbar toolbar;
    boolean isDisconnecting;
    public boolean isStatusPolling;
    Button introSkipButton4;
    private ProgressBar pageProgressBar;
    boolean receiverStarted;
    public boolean statusRequestRunning;
    Button introRateButton;
    public WebView webView;
    boolean invalidStatusReceived;
    Button introLaterButton;
    public WebView popupWebView;
    RelativeLayout introBackgroundLayout;
    private String lastPageUrl;
    private String castMediaUrl;
    private FrameLayout webViewContainer;
    private String lastPageTitle;
    private String castMediaTitle;
    private FirebaseCrashlytics crashlytics;
    public int currentTab;
    private RelativeLayout castPanel;
    private ArrayList detectedMediaList;
    private boolean castQueued;
    public FirebaseAnalytics firebaseAnalytics;
    private View.OnClickListener toolbarClickListener;
    private ArrayList history;
    private boolean mediaPrepared;
    private ImageButton castButton;
    private boolean mediaPaused;
    private AsyncServer asyncServer;
    private RelativeLayout connectPanel;
    private OkHttpClient statusHttpClient;
    private boolean autoPlayEnabled;
    private AdManager adManager;
    private HiAnalyticsInstance huaweiAnalytics;
    private Button connectButton;
    private MainChromeClient chromeClient;
    public boolean isCastActive;
    public boolean isReceiverRunning;
    private RelativeLayout loadingPanel;
    private InterceptingWebViewClient webClient;
    private boolean toolbarHidden;
    private boolean serverStarted;
    private ProgressBar loadingProgressBar;
    private String receiverUrl;
    public CastHelper castHelper;
    private TextView statusLabel;
    private String receiverIp;
    private Menu optionsMenu;
    private TextView loadingLabel;
    private SharedPreferences prefs;
    private LinearLayout statusDetailsLayout;
    public boolean settingsRequested;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout statusLayout;
    private boolean adBlockEnabled;
    private ProgressBar connectProgressBar;
    private ProgressBar castProgressBar;
    private ReviewManager reviewManager;
    private ImageButton refreshButton;
    private ReviewInfo reviewInfo;
    private View.OnClickListener castClickListener;
    private int adCounter;
    private View.OnClickListener statusClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener refreshClickListener;
    private LocalProxyServer httpServer;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean isVideoFullscreen;
    private FrameLayout customViewContainer;
    boolean introShown;
    Uri pendingUri;
    boolean introCompleted;
    boolean ratingShown;
    private FrameLayout videoContainer;
    boolean ratingRequested;
    boolean adsRemoved;
    private ArrayList redirectUrls;
    private boolean firstStart = true;
    private int serverPort = 49080;
    private String currentUrl = "";
    private String currentTitle = "";
    private int retryCount = 0;
    private boolean isLoadingPage = false;
    private boolean isMuted = false;
    private boolean isLooping = false;
    private boolean isLive = false;
    private OkHttpClient proxyHttpClient = null;
    private String videoUrl = "";
    private String videoTitle = "";
    private String videoMimeType = "";
    private String videoThumbnail = "";
    boolean connectionActive = false;
    private int connectAttempts = 0;
    private final int apiLevel;
    private OkHttpClient httpClient;
    long lastPlayTime;
    long lastAdTime;
    private boolean adsInitialized;
    public boolean adShown;
    boolean interstitialPending;
    private ReadWriteLock mediaListLock;
    private ReadWriteLock historyLock;
    private final int firstReviewLaunch;
    private final int secondReviewLaunch;
    private final int reviewPromptVersion;
    private final int introVersion;
    public String actionSource;
    public boolean isWebViewReady;
    private boolean customViewPending;
    private boolean customViewShown;
    public boolean isFullscreen;
    private boolean castDialogShown;
    private boolean adShowing;
    private boolean adRewarded;
    boolean dialogShowing;
    private String pendingUrl;
    private ReadWriteLock cacheLock;
    public String currentPageUrl;
    private String lastCastUrl;
    boolean isCasting;
    int castRetryCount;
    int castPosition;
    boolean castFinished;
    String lastError;
    boolean contentPrepared;
    boolean subtitlesEnabled;
    int historyIndex;
    public ArrayList blockedUrls;
    boolean snackbarShown;
    boolean snackbarVisible;
    private ArrayList pendingList;
    private boolean mediaDetected;
    private boolean mediaSelected;
    private RelativeLayout controlsPanel;
    private RelativeLayout seekPanel;
    private LinearLayout seekContainer;
    private SeekBar seekBar;
    final Handler statusHandler;
    private boolean seekbarTracking;
    private boolean isSeeking;
    private String castDeviceName;
    private String castDeviceUrl;
    private boolean isAutoplay;
    private boolean isLiveStream;
    private BroadcastReceiver connectionReceiver;

    public MainActivity() {
        apiLevel = 29;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Connect, write and read each time out after 10 seconds on this client.
        httpClient = builder.connectTimeout(10L, unit).writeTimeout(10L, unit).readTimeout(10L, unit).build();
        lastPlayTime = 0L;
        lastAdTime = 0L;
        adsInitialized = false;
        adShown = false;
        interstitialPending = false;
        mediaListLock = new ReentrantReadWriteLock();
        historyLock = new ReentrantReadWriteLock();
        firstReviewLaunch = 5;
        secondReviewLaunch = 9;
        reviewPromptVersion = 1;
        introVersion = 1;
        actionSource = "unknown";
        isWebViewReady = false;
        customViewPending = false;
        customViewShown = false;
        isFullscreen = false;
        castDialogShown = false;
        adShowing = false;
        adRewarded = false;
        dialogShowing = false;
        pendingUrl = "";
        cacheLock = new ReentrantReadWriteLock();
        currentPageUrl = "";
        lastCastUrl = "";
        isCasting = false;
        castRetryCount = 0;
        castPosition = 0;
        castFinished = false;
        lastError = "";
        contentPrepared = false;
        subtitlesEnabled = false;
        historyIndex = 0;
        blockedUrls = new ArrayList<>();
        snackbarShown = false;
        snackbarVisible = false;
        pendingList = new ArrayList<>();
        mediaDetected = false;
        mediaSelected = false;
        controlsPanel = null;
        seekPanel = null;
        seekContainer = null;
        seekBar = null;
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // and the status polling loop runs there.
        statusHandler = new Handler();
        seekbarTracking = false;
        isSeeking = false;
        castDeviceName = "";
        castDeviceUrl = "";
        isAutoplay = false;
        isLiveStream = false;
        // Receives status reports from the TV receiver and updates the playback state
        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Views are updated below, so the work runs on the UI thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A pending disconnect takes priority over any extras in the report.
                        if (MainActivity.this.isDisconnecting) {
                            MainActivity.setConnectionPending(false);
                            MainActivity.handleReceiverDisconnect(MainActivity.this);
                            return;
                        }
                        // A connection error hides the status panels and restores the status click
                        // listener. Playback fields keep their previous values.
                        if (intent.getBooleanExtra("connect_error", false)) {
                            MainActivity.getStatusLayout(MainActivity.this).setVisibility(8);
                            MainActivity.getStatusDetailsLayout(MainActivity.this).setVisibility(8);
                            MainActivity.getStatusLabel(MainActivity.this).setOnClickListener(MainActivity.getStatusClickListener(MainActivity.this));
                            return;
                        }
                        // Connected state and the menu refresh are updated for every report,
                        // including ones with no status URL.
                        MainActivity.setConnectedState(intent.getBooleanExtra("connect_message", false));
                        MainActivity.this.supportInvalidateOptionsMenu();
                        String stringExtra = intent.getStringExtra("connect_message_url");
                        Map map = new HashMap<>();
                        // An empty status URL leaves all playback fields unchanged and does not
                        // mark the status invalid.
                        if (!TextUtils.isEmpty(stringExtra)) {
                            if (stringExtra.contains("?")) {
                                // Parse the query parameters of the reported request line
                                int indexOf = stringExtra.indexOf(" HTTP");
                                String[] parts = (indexOf != -1 ? stringExtra.substring(0, indexOf) : stringExtra)
                                        .split("\\?");
                                String query;
                                if (parts == null || parts.length != 2 || (query = parts[1]) == null) {
                                    query = "";
                                }
                                String[] pairs = query.split("\\&");
                                for (String pair : pairs) {
                                    // Only exact key=value pairs are kept. "a=" and "a=b=c" are
                                    // dropped, and for a repeated key the last occurrence wins.
                                    String[] keyValue = pair.split("\\=");
                                    if (keyValue.length == 2) {
                                        map.put(keyValue[0], keyValue[1]);
                                    }
                                }
                                if (map.get("position") != null) {
                                    try {
                                        // The stored position is one more than the reported value,
                                        // so "position=41" stores 42. A missing or non-integer
                                        // value stores -1, which marks the position as unknown.
                                        MainActivity.this.playbackPosition = Integer.parseInt((String) map.get("position")) + 1;
                                    } catch (Exception e) {
                                        MainActivity.this.playbackPosition = -1L;
                                    }
                                } else {
                                    MainActivity.this.playbackPosition = -1L;
                                }
                                if (map.get("duration") != null) {
                                    try {
                                        MainActivity.this.playbackDuration = Integer.parseInt((String) map.get("duration"));
                                    } catch (Exception e) {
                                        MainActivity.this.playbackDuration = -1L;
                                    }
                                } else {
                                    MainActivity.this.playbackDuration = -1L;
                                }
                                if (map.get("paused") != null) {
                                    try {
                                        MainActivity.this.isPlaybackPaused = Boolean.parseBoolean((String) map.get("paused"));
                                    } catch (Exception e) {
                                        MainActivity.this.isPlaybackPaused = false;
                                    }
                                } else {
                                    MainActivity.this.isPlaybackPaused = false;
                                }
                                if (map.get("stopped") != null) {
                                    try {
                                        // onPlaybackStopped fires only on the change from not
                                        // stopped to stopped, not on every report that says
                                        // stopped.
                                        if (!MainActivity.this.isPlaybackStopped && Boolean.parseBoolean((String) map.get("stopped"))) {
                                            MainActivity.onPlaybackStopped(MainActivity.this);
                                        }
                                        MainActivity.this.isPlaybackStopped = Boolean.parseBoolean((String) map.get("stopped"));
                                    } catch (Exception e) {
                                        MainActivity.this.isPlaybackStopped = false;
                                    }
                                } else {
                                    MainActivity.this.isPlaybackStopped = false;
                                }
                                MainActivity activity = MainActivity.this;
                                // A stopped player is never treated as buffering, whatever the
                                // buffering value says.
                                if (activity.isPlaybackStopped) {
                                    activity.isPlaybackBuffering = false;
                                } else {
                                    MainActivity current;
                                    if (map.get("buffering") != null && !(current = MainActivity.this).isPlaybackStopped) {
                                        try {
                                            current.isPlaybackBuffering = Boolean.parseBoolean((String) map.get("buffering"));
                                        } catch (Exception e) {
                                            MainActivity.this.isPlaybackBuffering = false;
                                        }
                                    } else {
                                        MainActivity.this.isPlaybackBuffering = false;
                                    }
                                }
                                // Unlike position and duration, a missing or non-integer timestamp
                                // becomes 0 rather than -1.
                                if (map.get("timestamp") != null) {
                                    try {
                                        MainActivity.this.playbackTimestamp = Integer.parseInt((String) map.get("timestamp"));
                                    } catch (Exception e) {
                                        MainActivity.this.playbackTimestamp = 0;
                                    }
                                } else {
                                    MainActivity.this.playbackTimestamp = 0;
                                }
                                // Device fields fall back to "UNKNOWN" for the model id, "0" for
                                // firmware and "" for the rest. "realmodel" is preferred over
                                // "model", and "firmware" over "firmver".
                                if (!TextUtils.isEmpty((CharSequence) map.get("modelid"))) {
                                    MainActivity.this.tvModelId = (String) map.get("modelid");
                                } else {
                                    MainActivity.this.tvModelId = "UNKNOWN";
                                }
                                if (!TextUtils.isEmpty((CharSequence) map.get("realmodel"))) {
                                    MainActivity.this.tvModel = (String) map.get("realmodel");
                                } else if (!TextUtils.isEmpty((CharSequence) map.get("model"))) {
                                    MainActivity.this.tvModel = (String) map.get("model");
                                } else {
                                    MainActivity.this.tvModel = "";
                                }
                                if (!TextUtils.isEmpty((CharSequence) map.get("firmware"))) {
                                    MainActivity.this.tvFirmware = (String) map.get("firmware");
                                } else if (!TextUtils.isEmpty((CharSequence) map.get("firmver"))) {
                                    MainActivity.this.tvFirmware = (String) map.get("firmver");
                                } else {
                                    MainActivity.this.tvFirmware = "0";
                                }
                                if (!TextUtils.isEmpty((CharSequence) map.get("platform"))) {
                                    MainActivity.this.tvPlatform = (String) map.get("platform");
                                } else {
                                    MainActivity.this.tvPlatform = "";
                                }
                                if (!TextUtils.isEmpty((CharSequence) map.get("year"))) {
                                    MainActivity.this.tvYear = (String) map.get("year");
                                } else {
                                    MainActivity.this.tvYear = "";
                                }
                                if (!TextUtils.isEmpty((CharSequence) map.get("version"))) {
                                    MainActivity.this.tvAppVersion = (String) map.get("version");
                                } else {
                                    MainActivity.this.tvAppVersion = "";
                                }
                                if (MainActivity.shouldPollStatus(MainActivity.this)) {
                                    MainActivity pollingActivity = MainActivity.this;
                                    // This flag keeps later reports from stacking a second polling
                                    // loop. Clearing isStatusPolling ends the loop at its next
                                    // tick.
                                    if (!pollingActivity.isStatusPolling) {
                                        pollingActivity.isStatusPolling = true;
                                        // Refresh the playback status every second while polling is active
                                        Runnable pollRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MainActivity activity = MainActivity.this;
                                                        if (activity.isStatusPolling) {
                                                            MainActivity.updatePlaybackStatus(activity);
                                                            // `this` here is the inner Runnable. After the first
                                                            // tick, the loop reposts itself directly on
                                                            // statusHandler every 1000 ms without going through
                                                            // runOnUiThread again.
                                                            MainActivity.this.statusHandler.postDelayed(this, 1000L);
                                                        }
                                                    }
                                                });
                                            }
                                        };
                                        MainActivity.this.statusHandler.postDelayed(pollRunnable, 1000L);
                                    }
                                }
                                // After a buffering report, the next status is only noted, and
                                // controls refresh on the report after that. Sequence: buffering,
                                // then report A (no refresh), then report B (status update and
                                // controls refresh).
                                MainActivity stateActivity = MainActivity.this;
                                if (stateActivity.wasBuffering) {
                                    if (stateActivity.bufferingUpdateSeen) {
                                        stateActivity.bufferingUpdateSeen = false;
                                        stateActivity.wasBuffering = false;
                                        MainActivity.updatePlaybackStatus(stateActivity);
                                        MainActivity.refreshPlaybackControls(MainActivity.this);
                                    } else {
                                        stateActivity.bufferingUpdateSeen = true;
                                    }
                                } else {
                                    MainActivity.refreshPlaybackControls(stateActivity);
                                }
                                MainActivity bufferActivity = MainActivity.this;
                                // wasBuffering is set after the check above, so it only affects
                                // the following report.
                                if (bufferActivity.isPlaybackBuffering) {
                                    MainActivity.showBufferingState(bufferActivity);
                                    MainActivity.this.wasBuffering = true;
                                }
                            } else {
                                // A status URL without a query only sets this flag. The playback
                                // fields keep their last values.
                                MainActivity.this.invalidStatusReceived = true;
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Static accessors like this one let nested and helper classes read or change private state of
     * the activity.
     */
    static View.OnClickListener getToolbarClickListener(MainActivity activity) {
        return activity.toolbarClickListener;
    }

    static void setAdRequest(MainActivity activity, AdRequest request) {
        activity.adRequest = request;
    }

    static boolean checkPremiumUser(MainActivity activity) {
        return activity.isPremiumUser();
    }

    // Requests for scripts, styles, images, fonts and similar assets are not media
    private boolean isResourceUrl(String url) {
        // Null or empty URLs are never treated as resources.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.toLowerCase(Locale.getDefault())
                .matches("^.*(\\.aac|\\.css|\\/css/|\\/css|\\.js|\\/js/|\\/js|\\.php|\\/php/|\\/php|\\.jpg|\\.jpeg|\\.png|\\.gif|\\.xml|\\.vtt|\\.srt|\\.webp|\\.cgi|\\.otf|\\.woff|\\.woff2|\\.ttf|\\.json|\\.ico|\\.svg|like\\.php.*|sion\\.php.*|ents\\.php.*|_box\\.php|\\.dat|\\/ping)(#.*|\\?.*|@.*|$)")) {
            return true;
        }
        return false;
    }

    private void shareApp() {
        // The analytics event is skipped when analytics is not set up, but the share sheet still
        // opens.
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
            bundle.putString("android_os", DeviceInfo.getInstance(appContext).getOsVersion());
            firebaseAnalytics.logEvent("shared_from_app", bundle);
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        String storeUrl = "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();
        // The ultimate flavor always shares the ultimate store listing. Other builds share the
        // listing for their own package name.
        String shareUrl = AppFlavor.isUltimate(this)
                ? "https://play.google.com/store/apps/details?id=de.zallarex.video.tv.cast.browser.ultimate" : storeUrl;
        intent.putExtra("android.intent.extra.SUBJECT", "TV Cast - Stream any Video - 100% Wireless");
        intent.putExtra("android.intent.extra.TEXT",
                "Download the app:\n" + shareUrl + "\n\nGet more information on https://product-site.example");
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    static ArrayList getDetectedMediaList(MainActivity activity) {
        return activity.detectedMediaList;
    }

    static void setAlertDialog(MainActivity activity, AlertDialog dialog) {
        activity.alertDialog = dialog;
    }

    static void openMainScreen(MainActivity activity) {
        activity.showMainScreen();
    }

    // Strips common tokens from a lower-case user agent to get a compact form
    private String shortenUserAgent(String agent) {
        // Every pattern is lower case, so the input must already be lower-cased. Order matters:
        // "windows nt" is replaced before "windows", "win64" and "win32" before "win", and
        // "armv7l" before "armv7", or the longer tokens would be broken up first. For example,
        // "mozilla/5.0 (linux; android 10)" becomes "moz5.0 li android 10". The non-greedy
        // patterns remove a token only up to the next space, so such a token at the very end of
        // the string survives. Space collapsing runs a single pass, so longer runs of spaces can
        // remain.
        return agent.replace("chrome", "ch").replace("windows nt", "wi").replace("windows", "wi").replace("linux", "li")
                .replace("opera", "op").replace("mozilla", "moz").replace("win64", "").replace("x64", "")
                .replace("win32", "").replace("win", "").replace("wow64", "").replace("mips;", "").replace("mips", "")
                .replace("armv7l", "").replace("armv7", "").replace("version", "v").replace("(khtml, like gecko)", "")
                .replaceAll("applewebkit/.*?\\ ", "").replaceAll("gecko/.*?\\ ", "").replaceAll("safari/.*?\\ ", "")
                .replaceAll("wireless", "").replaceAll("wired", "").replaceAll(" u;", "").replaceAll(" xx;", "")
                .replaceAll(" html;", "").replaceAll(";0001", "").replaceAll("nx/.*?\\ ", "")
                .replaceAll("build/.*?\\ ", "").replaceAll("build/.*?\\)", "").replace("build", "")
                .replaceAll("hbbtv", "").replaceAll("add-on", "").replace("(", "").replace(")", "").replace("/", "")
                .replace(";", "").replace(":", "").replace(",", "").replace("   ", " ").replace("  ", " ");
    }

    static boolean areAdsInitialized(MainActivity activity) {
        return activity.adsInitialized;
    }

    static void setCustomViewShown(MainActivity activity, boolean shown) {
        activity.customViewShown = shown;
    }

    static void triggerCastRefresh(MainActivity activity) {
        activity.refreshCastState();
    }

    private void stopServerAndFinish() {
        // Connection state and status panels are reset before the ad manager and server are
        // stopped and the activity finishes.
        connectionActive = false;
        statusLayout.setVisibility(8);
        statusDetailsLayout.setVisibility(8);
        statusLabel.setOnClickListener(statusClickListener);
        // The ad manager and server may be null, and each is stopped only when present.
        AdManager manager = adManager;
        if (manager != null) {
            manager.stop();
        }
        AsyncServer server = asyncServer;
        if (server != null) {
            server.v();
        }
        finish();
    }

    private void showIntro() {
        // Phones are locked to portrait (orientation 1) for the intro, while tablets keep their
        // current orientation.
        if (!isTablet) {
            instance.setRequestedOrientation(1);
        }
        introLayout.setVisibility(0);
    }

    static boolean isMediaDetected(MainActivity activity) {
        return activity.mediaDetected;
    }

    static void setCrashlytics(MainActivity activity, FirebaseCrashlytics instance) {
        activity.crashlytics = instance;
    }

    static void triggerWaitStateReset(MainActivity activity, boolean mute, boolean pause) {
        activity.resetWaitState(mute, pause);
    }

    private void exitFullscreen() {
        // The default layout is restored before the fullscreen exit is logged.
        restoreDefaultLayout();
        logUiEvent("FULLSCREEN", false);
    }

    private void showRatingIntro() {
        introBackgroundLayout.setBackground(getResources().getDrawable(de.zallarex.video.tv.cast.browser.lg.R.drawable.intro_6_2));
        // The rate and later buttons stay hidden for 4000 ms before they appear.
        introRateButton.setVisibility(8);
        introLaterButton.setVisibility(8);
        // Show the buttons only after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.introRateButton.setVisibility(0);
                        MainActivity.this.introLaterButton.setVisibility(0);
                    }
                });
            }
        }, 4000L);
        // A review flow is requested each time this page is shown. Any failure in requesting or
        // launching it is swallowed, so the rating page appears regardless.
        ReviewManager manager = reviewManager = ReviewManagerFactory.create(appContext);
        try {
            manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener() {
                @Override
                public void onComplete(Task requestTask) {
                    if (requestTask.isSuccessful()) {
                        MainActivity.setReviewInfo(MainActivity.this, (ReviewInfo) requestTask.getResult());
                        try {
                            // The review flow is launched against the static instance, not
                            // necessarily this activity.
                            MainActivity.getReviewManager(MainActivity.this).launchReviewFlow(MainActivity.instance, MainActivity.getReviewInfo(MainActivity.this))
                                    .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {}
                            });
                        } catch (NullPointerException e) {}
                    }
                }
            });
        } catch (Exception e) {}
        // As in showIntro, only phones are forced to portrait.
        if (!isTablet) {
            instance.setRequestedOrientation(1);
        }
        // All intro pages are hidden so that only the rating page shows inside the intro layout.
        introPage2Layout.setVisibility(8);
        introPage1Layout.setVisibility(8);
        introPage2Layout.setVisibility(8);
        introPage3Layout.setVisibility(8);
        introPage4Layout.setVisibility(8);
        introRatingLayout.setVisibility(0);
        introLayout.setVisibility(0);
    }

    static boolean isAdShowing(MainActivity activity) {
        return activity.adShowing;
    }

    static void setLastCastUrl(MainActivity activity, String url) {
        activity.lastCastUrl = url;
    }

    static void triggerServerInit(MainActivity activity) {
        activity.initServers();
    }
}
