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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import okhttp3.OkHttpClient;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.common.net.InternetDomainName;
import de.zallarex.video.tv.cast.browser.lg.iab.BillingManager;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.license.LicenseChecker;
import app.netstatus.AppStatus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import android.content.ClipData;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.webkit.URLUtil;
import org.json.JSONObject;
import android.webkit.WebBackForwardList;
import com.google.android.material.snackbar.Snackbar;
import java.util.List;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import com.google.android.gms.ads.MobileAds;
import android.content.res.AssetManager;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.os.Looper;
import extractor.ExtractedVideo;
import extractor.ExtractionCallback;
import extractor.VideoExtractor;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Gravity;
import android.webkit.WebSettings;
import androidx.webkit.ServiceWorkerClientCompat;
import androidx.webkit.ServiceWorkerControllerCompat;
import androidx.webkit.WebViewFeature;
import java.io.InputStream;
import okhttp3.Headers;
import android.database.Cursor;
import android.provider.OpenableColumns;
import java.io.File;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.core.content.FileProvider;
import java.net.MalformedURLException;
import android.app.Activity;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import de.zallarex.video.tv.cast.browser.lg.util.KeepAwakeService;
import java.io.FileNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import android.text.ClipboardManager;
import de.zallarex.video.tv.cast.browser.lg.iab.IABStoreActivity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import androidx.lifecycle.ProcessLifecycleOwner;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import de.zallarex.video.tv.cast.browser.lg.bookmarkFix.BookmarkDataConverter;
import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.BookmarksManager;
import java.io.EOFException;
import java.io.FileInputStream;
import android.view.MenuItem;
import androidx.core.app.ActivityCompat;
import java.lang.reflect.Method;
import android.content.IntentFilter;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.huawei.hms.analytics.HiAnalytics;
import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.Bookmark;
import java.net.InetAddress;
import java.net.UnknownHostException;
import android.media.MediaPlayer;
import android.webkit.ConsoleMessage;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;
import java.util.Calendar;
import android.media.AudioManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebStorage;
import java.lang.reflect.Field;
import java.util.Arrays;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import fi.iki.elonen.NanoHTTPD;

/**
 * Activity that hosts the browser WebView, tracks media found on pages and the playback status
 * reported by the TV receiver, and drives the intro, ads and review prompt.
 */
@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static String savedUserAgent;
    private static String defaultUserAgent;
    private static boolean receiverReady;
    public static OkHttpClient sharedHttpClient;

	//----------------------------------------------------------------------------------------------
	// Static fields.
	//----------------------------------------------------------------------------------------------

	public static Context appContext;

    // static member variable (class variable)
    public static MainActivity instance;
    // The ad server name that onResume resolves to detect a system-wide DNS ad blocker.
    static String dnsCheckHost = "googleads.g.doubleclick.net";
    public static boolean hideBottomBar;
    public static boolean walkthroughPlayed;

    // Whether the keep-awake service is running
    public static boolean keepAwakeRunning;
	/**
	 * When true, incoming video results are handled after a delay rather than immediately.
	 */
	public static boolean backgroundStartRestricted;
    private static Uri sharedUri;
    public static boolean isTablet;
    private static String userAgent;
    private static String androidUserAgent;
    private static String desktopUserAgent;

    // URL bar used for navigation
    public static EditText urlInput;
    private static boolean receiverConnected;
    private static boolean connectMessageReceived;
    private AsyncServer castAsyncServer;
    boolean mediaFound;
    private AlertDialog alertDialog;
    private boolean adFree;
    boolean mediaPlaying;
    ArrayList detectedMediaList;
    private boolean bookmarksLoaded;
    public boolean isConnected;
    boolean castInProgress;
    int launchCount;
    boolean fullscreenActive;
    boolean pageLoaded;
    private boolean historyLoaded;
    boolean pageLoading;
    private ProgressDialog progressDialog;
    private String lastVisitedUrl;
    private de.zallarex.video.tv.cast.browser.lg.iab.BillingManager billingManager;
    public RecyclerView deviceList;
    long durationMs;
    RelativeLayout introWrapper;
    long positionMs;
    private ImageButton playButton;
    RelativeLayout introPage1Layout;
    private ProgressDialog loadingDialog;
    int playbackTimestamp;
    private ImageButton pauseButton;
    RelativeLayout introPage2Layout;
    private boolean rewardedAdRequested;
    private boolean isPaused = false;
    private ImageButton stopButton;
    RelativeLayout introPage3Layout;
    private AdRequest adRequest;
    boolean playbackStopped;
    private ImageButton forwardButton;

    // UI Elements
    RelativeLayout introPage4Layout;
    private RewardedAd rewardedAd;
    boolean isBuffering;
    private ImageButton rewindButton;
    RelativeLayout introPage5Layout;
    private FullScreenContentCallback fullScreenContentCallback;
    String deviceModelId;
    private TextView currentTimeText;
    RelativeLayout introPage6Layout;
    private OnUserEarnedRewardListener rewardListener;
    String deviceModel;
    private TextView totalTimeText;
    Button introNextButton1;
    private RewardedAdLoadCallback rewardedLoadCallback;
    String deviceFirmware;
    private View.OnClickListener playClickListener;
    Button introNextButton2;
    private View overlayView;
    String devicePlatform;
    private View.OnClickListener pauseClickListener;
    Button introNextButton3;
    private LinearLayout adContainer;
    String deviceYear;
    private View.OnClickListener stopClickListener;
    Button introNextButton4;
    private View controlsView;
    String receiverVersion;
    private View.OnClickListener forwardClickListener;
    Button introSkipButton1;
    private View snackbarAnchor;
    boolean wasBuffering;
    private View.OnClickListener rewindClickListener;
    Button introSkipButton2;
    private HorizontalScrollView tabScroll;
    boolean bufferingUpdateSeen;
    Button introSkipButton3;
    private Toolbar toolbar;
    boolean isDisconnecting;
    public boolean playbarUpdateRunning;
    Button introSkipButton4;
    private ProgressBar pageProgressBar;
    boolean receiverStarted;
    public boolean statusRequestRunning;
    Button introPage6RateButton;

    // Main webviews: one for web pages, one used for popup windows.
    public WebView webView;
    boolean invalidStatusReceived;
    Button buttonSkip;
    public WebView popupWebView;
    RelativeLayout introPage6BackgroundLayout;
    private String proxyAuthorization;
    private String castMediaUrl;
    private FrameLayout webViewContainer;
    private String lastPageTitle;
    private String castMediaTitle;

    // Crashlytics
    private FirebaseCrashlytics crashlytics;
    public int currentTab;
    private RelativeLayout castPanel;
    private boolean castQueued;

    // Firebase Analytics tracking
    public FirebaseAnalytics analytics;
    private View.OnClickListener toolbarClickListener;
    private ArrayList history;
    private boolean mediaPrepared;
    private ImageButton castButton;
    private boolean mediaPaused;
    private AsyncServer videoAsyncServer;
    private RelativeLayout connectPanel;
    private OkHttpClient statusHttpClient;
    private boolean autoPlayEnabled;
	private AsyncHttpServer browserServer;
    private HiAnalyticsInstance huaweiAnalytics;
    private Button connectButton;
    private MainChromeClient chromeClient;
    public boolean isCastActive;
    public boolean isReceiverRunning;
    private RelativeLayout loadingPanel;
    private InterceptingWebViewClient webClient;
    private boolean toolbarHidden;
    private boolean serverStarted = false;
    private ProgressBar loadingProgressBar;
    private String receiverUrl;
    private TextView statusText;
    private String receiverIp;
    private Menu optionsMenu;
    private TextView loadingLabel;
    private SharedPreferences prefs;
    private LinearLayout syncingLayout;

  public boolean settingsRequested = false;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout pendingUpdateInfoLayout;
  private boolean adBlockEnabled = false;
    private ProgressBar connectProgressBar;
    private ProgressBar castProgressBar;
    private ReviewManager reviewManager;
    private ImageButton refreshButton;
    private ReviewInfo reviewInfo;
    private View.OnClickListener castClickListener;
    private int adCounter;
    private View.OnClickListener homeClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener refreshClickListener;
    private LocalProxyServer proxyServer;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private boolean isVideoFullscreen;
    private FrameLayout customViewContainer;
    boolean introShown;

    // URI of a local content or file intent waiting to be processed
    Uri pendingUri;
    boolean introCompleted;
    boolean ratingShown;
    private FrameLayout webViewPlaceholder;
    boolean ratingRequested;
    boolean adsRemoved;

    // History URLs that are skipped as redirects when going back
    private ArrayList redirectUrls;
    public static boolean firstStart;

	/**
	 * This is a fixed port. The receiver must be able to reach this number on the device.
	 */
	private int serverPort = 49080;
    private String localVideoUrl = "";
    private String currentTitle = "";
    private int retryCount = 0;
    private boolean isLoadingPage = false;
    private boolean isMuted = false;
    private boolean isLooping = false;
    private boolean isLive = false;
    private OkHttpClient proxyHttpClient = null;
    private String videoTitle = "";
    private String videoMimeType = "";
    private String videoThumbnail = "";
    boolean connectionActive = false;
    private int connectAttempts = 0;
    private final int apiLevel;
    public static OkHttpClient httpClient;

    long lastPlayTime = 0;
    long lastAdTime;
    private boolean adsInitialized;
    public boolean adBlockDisabledForSite;
    boolean interstitialPending;
    private ReadWriteLock mediaListWriteLock;
    private ReadWriteLock historyLock;
    private final int firstReviewLaunch;
    private final int secondReviewLaunch;
    private final int reviewPromptVersion;
    private final int introVersion;

	//<editor-fold desc="Player helper">
	public String actionSource;
    public boolean isWebViewReady;
    private boolean customViewPending;
    public boolean isFullscreen;
    private boolean castDialogShown;
    private boolean adRewarded;
    boolean dialogShowing;
    private String pendingUrl = "";
    private ReadWriteLock cacheLock;
    public String currentPageUrl;
    private String lastCastUrl;
    private boolean commandPending = false;
    int castRetryCount;
    int castPosition;
    boolean castFinished;
    String lastError;
    boolean contentPrepared;
    boolean subtitlesEnabled;
    int historyIndex;
    public ArrayList blockedUrls;
    /**
     * Set once the ad hint has been shown outside the mini player, and not cleared here.
     */
    boolean snackbarShown;
    /**
     * True from show until dismiss for any snackbar this client raises.
     */
    boolean snackbarVisible;
    private boolean mediaDetected;
    private boolean mediaSelected;
    private RelativeLayout controlsPanel;
    private RelativeLayout seekPanel;
    private LinearLayout syncProgressLayout;
    private SeekBar seekBar;
    final Handler statusHandler;
    private final AppLifecycleListener appLifecycleListener = new AppLifecycleListener();
    public boolean seekbarTracking;
    boolean isSeeking;
    private String castDeviceName;
    private String mediaOrigin = "";
    public boolean isAutoplay;
    private boolean isLiveStream;
    private BroadcastReceiver networkReceiver;

    /**
     * The statics from here on live as long as the process, so they keep their values across
     * activity recreation until reassigned.
     */
    private static String commandXml;
    private static boolean castPending;
  static public boolean adsShown = false;
    public static boolean isMutedFlag;
    private static boolean castAvailable;
    private boolean paused;
    String pageUrl;
    private boolean videoLoadedPopupShowing = false;
    private FullScreenContentCallback adCallback;
    Button introPage1NextButton;
    private RewardedAdLoadCallback rewardedAdLoadCallback;
    Button pageButton;
    private ProgressBar progressBar;
    public boolean isPageReady;
    private String dlnaHlsUrl;

    // member variables (instance variable)
    public int sdkVersion;
    private ArrayList historyList;
    private boolean desktopSnackShown;
    private boolean browserStarted;
  public boolean settingsOpened = false;
    private FrameLayout fullscreenContainer;
    /**
     * Stays true until the first-launch handling clears it; a fresh instance always starts as a
     * first launch.
     */
    private boolean firstLaunch = true;
    /**
     * Empty until the TV browser's agent is known; detectDeviceType returns "?" for it.
     */
    private String tvUserAgent = "";
    private OkHttpClient localHttpClient = null;
    private String mediaReferer = "";
    /**
     * Zero until a video port is assigned; buildServerUrl embeds whatever value is here.
     */
    private int videoPort = 0;
  private boolean fullscreen = false;
    public String startUrl;
    private boolean videoPlaying;
    private boolean audioOnly;
    private boolean hlsResolved;
    boolean isMediaPaused;
    boolean adBlockerActive;

    boolean hasPendingUri;

    boolean loadFailed;

    int adBlockCheckCount;

    private static Uri currentUri;

    private boolean connectionFailed;
    private View.OnClickListener seekClickListener;

    Button primaryButton;
    Button secondaryButton;
    Button tertiaryButton;

    private LinearLayout headerLayout;
    private String siteUrl;
    private ImageButton playPauseImageButton;
    RelativeLayout playPauseLayout;

    int castState;

    private OkHttpClient noRedirectHttpClient;
    private boolean hasTouched = false;
    private static String lastReceiverAddress;
    private static boolean castEnabled;
    boolean purchasedBookmarks;
    boolean crashReported;
    private boolean savedFullscreenState;
    boolean isLoading;
    private BillingManager billingHelper;
    boolean castControlsHidden;
    Button cancelEditButton;
    Button introPage5NextButton;
    boolean isBuffering2;
    public boolean isMirrorEnabled2;
    Button introPage4UpgradeButton;
    boolean isCastingStarted3;
    Button introPage4NextButton;
    private String receiverId;
    private String parserUrl;
    private String embeddedPlayerUrl;
    private ArrayList mediaList2;
    private ImageButton deleteUrlButton;
    private boolean tempDesktopUserAgentEnabled;
    private RelativeLayout addressLayout;
    private boolean desktopUserAgentEnabled;
    private Button closeButton;
    public boolean isAdSkipperEnabled;
    private RelativeLayout fullscreenLayout;
    private View.OnClickListener bookmarkClickListener;
    boolean autoCastEnabled;
    boolean autoNavigate;
    public boolean adsEnabled;
    boolean isCasting2;
    boolean isHeadless;
    boolean isAdReady;
    private int proxyPort = 0;
    private boolean isCdnStream = false;
    private boolean proxyStreamActive = false;
    private OkHttpClient proxyServerHttpClient = null;
    private String lastStreamUrl = "";
    boolean isVideoLoading = false;
    long lastSeekTime;
    private ReadWriteLock storageLock;
    public boolean popupWebViewAttached;
    boolean ratingRemindLater = false;
    private String castingType;
  public String currentWebpageUrl = null;
    private boolean isCookiesFlushing;
	String pendingUrlParam;
    private boolean isTitleAlreadyAdded;

    // Static: read by updateCastUi as the URL currently playing on the device; an empty string
    // counts as nothing playing.
    private static String playingMovieUrl;
    private AsyncServer browserAsyncServer;
    boolean playbarEnabled;
    ArrayList playlist;
    private int playbarInterval;
    boolean directPlay;
    Button introPage2NextButton;
    boolean castPaused;
    public boolean castPanelShown;
    private String bgColor2;
    private boolean isAdsVisible;
	private AsyncHttpServer videoServer;
    private ProgressBar searchingProgressBar;
    private String displayedMovieUrl;
    public AdBlockList adFilter;
    private String movieUrlToPlay;
    private TextView multipleVideosLabel;
    private ProgressBar pendingUpdateInfoProgressBar;
    private View.OnClickListener playPauseClickListener;
    private View.OnClickListener multipleVideosClickListener;
    private boolean adDetected;
    boolean loginAttempted;
    private boolean initialized = false;
    private String contentType = "";
    private boolean adDismissed;
    private String injectedScript = "";
    String lastVideoUrl;
    private boolean pageStartedRecently;
    private boolean adLoaded = false;
    private ProgressBar syncProgressBar;
    int streamingLinksCount;
    boolean isPageLoading;
    private boolean intentProcessed;
    private static String webViewUserAgent;
    private boolean localCacheEnabled;
    int fileIndex;
    private boolean exoFullscreen;
    public static boolean appVisible;
    public static boolean castingActive;
    private int selectedPosition;
    RelativeLayout mainLayout;
  public boolean adblockSettingsChanged = false;
    private View.OnClickListener menuClickListener;
    boolean isConnecting;
    private boolean firstRun = true;
    private boolean proxyRequired = false;
    private String streamOrigin = "";
    private boolean pendingStop;
    private boolean adBlockerOn;
    private boolean appPaused;
    private ImageButton playPauseButton;
    private LinearLayout actionBarBackground;
    Button rateButton;
    private String deviceName;
    private RelativeLayout iframePopupLayout;
    private boolean autoCastTriggered;
    /**
     * Set while the Chrome redirect dialog is open, so only one is shown at a time.
     */
    public boolean chromeRedirectInProgress;
    private boolean isAudioOnly;
    private boolean isPlaying2;

  private static final String RATING_REMIND_LATER = "ratingRemindLater";
  private TextView infoTextView;
  private View.OnClickListener primaryClickListener;
  private View.OnClickListener secondaryClickListener;
  private SharedPreferences preferences;
	private static String savedText;
  private ReadWriteLock lock;
	private boolean proxyServerStarted;
	long introRating;
	long paywallCasting;
	ArrayList hlsStreamVariants;
	private boolean expertMode;
	private boolean adBlockEnabled2Default = false;
	private boolean videoServerStarted;

	private RelativeLayout movielinkLayout;
	Button goButton;
	Button actionButton;

	public static boolean activityActive;
    private boolean castRequested;
    Button permissionButton;
    Button introPage3NextButton;
    private boolean isPremium;
    private View.OnClickListener historyClickListener;
    private ArrayList multiClickItems;
    public boolean adStarted;
    public boolean isAdPlaying;
    boolean isDirectHlsStream;
    private boolean isFirstLaunch = true;
    private int reloadCount = 0;
    private String referrerUrl = "";
    private OkHttpClient okHttpClient;
    long timestamp;
    private boolean iframeLoaded;
    boolean autoFetchEnabled;
    int currentPlaybackPosition;
	private static String savedValue;
	private View.OnClickListener secondClickListener;
	private View.OnClickListener thirdClickListener;
	private View.OnClickListener fourthClickListener;
	private String lastText;
    private int counter = 0;
	private String currentText = "";
	public ArrayList itemList;
	private boolean stateFlag;
    public static boolean adsPlaying;
    private String homepageSavedUrl;
    public boolean aiAdBlockerEnabled;
    private boolean initFlag;
    boolean licenseCheckEnabled;
    private boolean orientationLocked = false;
    boolean keepServerRunning = false;
    long startTime;
    boolean isLoggedIn;
    boolean nextUrlChecked;
    RelativeLayout browserLayout;
    ArrayList pendingQueue;
    String pageTitle;
    private HorizontalScrollView tabBar;
    private String lastMediaUrl;
    private ArrayList playlistItems;
    boolean optionsMenuOpened;
    private String defaultUrl = "";
	public boolean activityVisible;
	Button navButton;
	private View customView;
	boolean menuOpen;					// The WebView object used to render web pages.
	Button menuButton;
	Uri intentUri;
	boolean pageStarted;
    long lastTimestamp;
    private String pendingText;
    private ImageButton imageButton;
    public boolean enabled;
    public boolean shown;
    private boolean loaded;
    boolean started;
    private boolean pending = false;
    private boolean running = false;
    private boolean connected = false;
    boolean finished = false;
    public boolean playing;
    boolean waiting;


    public MainActivity() {
        apiLevel = 29;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Connect, write and read each time out after 10 seconds on this client.
        httpClient = builder.connectTimeout(10L, unit).writeTimeout(10L, unit).readTimeout(10L, unit).build();
        lastPlayTime = 0L;
        lastAdTime = 0L;
        adsInitialized = false;
        adBlockDisabledForSite = false;
        interstitialPending = false;
        mediaListWriteLock = new ReentrantReadWriteLock();
        historyLock = new ReentrantReadWriteLock();
        firstReviewLaunch = 5;
        secondReviewLaunch = 9;
        reviewPromptVersion = 1;
        introVersion = 1;
        actionSource = "unknown";
        isWebViewReady = false;
        customViewPending = false;
        isFullscreen = false;
        castDialogShown = false;
        playbackStopped = false;
        adRewarded = false;
        dialogShowing = false;
        pendingUrl = "";
        cacheLock = new ReentrantReadWriteLock();
        currentPageUrl = "";
        lastCastUrl = "";
        commandPending = false;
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
        detectedMediaList = new ArrayList<>();
        mediaDetected = false;
        mediaSelected = false;
        controlsPanel = null;
        seekPanel = null;
        syncProgressLayout = null;
        seekBar = null;
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // and the status polling loop runs there.
        statusHandler = new Handler();
        seekbarTracking = false;
        isSeeking = false;
        castDeviceName = "";
        mediaOrigin = "";
        isAutoplay = false;
        isLiveStream = false;
        // Receives status reports from the TV receiver and updates the playback state
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Views are updated below, so the work runs on the UI thread.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A pending disconnect takes priority over any extras in the report.
                        if (MainActivity.this.isDisconnecting) {
                            MainActivity.this.isDisconnecting = false;
                            MainActivity.this.onCastSessionEnded();
                            return;
                        }
                        // A connection error hides the status panels and restores the status click
                        // listener. Playback fields keep their previous values.
                        if (intent.getBooleanExtra("connect_error", false)) {
                            MainActivity.getPendingUpdateInfoLayout(MainActivity.this).setVisibility(View.GONE);
                            MainActivity.getSyncingLayout(MainActivity.this).setVisibility(View.GONE);
                            MainActivity.getStatusText(MainActivity.this).setOnClickListener(MainActivity.getHomeClickListener(MainActivity.this));
                            return;
                        }
                        // Connected state and the menu refresh are updated for every report,
                        // including ones with no status URL.
                        MainActivity.setCastAvailable(intent.getBooleanExtra("connect_message", false));
                        MainActivity.this.supportInvalidateOptionsMenu();
                        String statusUrl = intent.getStringExtra("connect_message_url");
                        Map queryParams = new HashMap<>();
                        // An empty status URL leaves all playback fields unchanged and does not
                        // mark the status invalid.
                        if (!TextUtils.isEmpty(statusUrl)) {
                            if (statusUrl.contains("?")) {
                                // Parse the query parameters of the reported request line
                                int httpIndex = statusUrl.indexOf(" HTTP");
                                String[] parts = (httpIndex != -1 ? statusUrl.substring(0, httpIndex) : statusUrl)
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
                                        queryParams.put(keyValue[0], keyValue[1]);
                                    }
                                }
                                if (queryParams.get("position") != null) {
                                    try {
                                        // The stored position is one more than the reported value,
                                        // so "position=41" stores 42. A missing or non-integer
                                        // value stores -1, which marks the position as unknown.
                                        MainActivity.this.positionMs = Integer.parseInt((String) queryParams.get("position")) + 1;
                                    } catch (Exception e) {
                                        MainActivity.this.positionMs = -1L;
                                    }
                                } else {
                                    MainActivity.this.positionMs = -1L;
                                }
                                if (queryParams.get("duration") != null) {
                                    try {
                                        MainActivity.this.durationMs = Integer.parseInt((String) queryParams.get("duration"));
                                    } catch (Exception e) {
                                        MainActivity.this.durationMs = -1L;
                                    }
                                } else {
                                    MainActivity.this.durationMs = -1L;
                                }
                                if (queryParams.get("paused") != null) {
                                    try {
                                        MainActivity.this.isPaused = Boolean.parseBoolean((String) queryParams.get("paused"));
                                    } catch (Exception e) {
                                        MainActivity.this.isPaused = false;
                                    }
                                } else {
                                    MainActivity.this.isPaused = false;
                                }
                                if (queryParams.get("stopped") != null) {
                                    try {
                                        // onCastSessionEnded fires only on the change from not
                                        // stopped to stopped, not on every report that says
                                        // stopped.
                                        if (!MainActivity.this.playbackStopped && Boolean.parseBoolean((String) queryParams.get("stopped"))) {
                                            MainActivity.this.onCastSessionEnded();
                                        }
                                        MainActivity.this.playbackStopped = Boolean.parseBoolean((String) queryParams.get("stopped"));
                                    } catch (Exception e) {
                                        MainActivity.this.playbackStopped = false;
                                    }
                                } else {
                                    MainActivity.this.playbackStopped = false;
                                }
                                // A stopped player is never treated as buffering, whatever the
                                // buffering value says.
                                if (MainActivity.this.playbackStopped) {
                                    MainActivity.this.isBuffering = false;
                                } else {
                                    if (queryParams.get("buffering") != null && !MainActivity.this.playbackStopped) {
                                        try {
                                            MainActivity.this.isBuffering = Boolean.parseBoolean((String) queryParams.get("buffering"));
                                        } catch (Exception e) {
                                            MainActivity.this.isBuffering = false;
                                        }
                                    } else {
                                        MainActivity.this.isBuffering = false;
                                    }
                                }
                                // Unlike position and duration, a missing or non-integer timestamp
                                // becomes 0 rather than -1.
                                if (queryParams.get("timestamp") != null) {
                                    try {
                                        MainActivity.this.playbackTimestamp = Integer.parseInt((String) queryParams.get("timestamp"));
                                    } catch (Exception e) {
                                        MainActivity.this.playbackTimestamp = 0;
                                    }
                                } else {
                                    MainActivity.this.playbackTimestamp = 0;
                                }
                                // Device fields fall back to "UNKNOWN" for the model id, "0" for
                                // firmware and "" for the rest. "realmodel" is preferred over
                                // "model", and "firmware" over "firmver".
                                if (!TextUtils.isEmpty((CharSequence) queryParams.get("modelid"))) {
                                    MainActivity.this.deviceModelId = (String) queryParams.get("modelid");
                                } else {
                                    MainActivity.this.deviceModelId = "UNKNOWN";
                                }
                                if (!TextUtils.isEmpty((CharSequence) queryParams.get("realmodel"))) {
                                    MainActivity.this.deviceModel = (String) queryParams.get("realmodel");
                                } else if (!TextUtils.isEmpty((CharSequence) queryParams.get("model"))) {
                                    MainActivity.this.deviceModel = (String) queryParams.get("model");
                                } else {
                                    MainActivity.this.deviceModel = "";
                                }
                                if (!TextUtils.isEmpty((CharSequence) queryParams.get("firmware"))) {
                                    MainActivity.this.deviceFirmware = (String) queryParams.get("firmware");
                                } else if (!TextUtils.isEmpty((CharSequence) queryParams.get("firmver"))) {
                                    MainActivity.this.deviceFirmware = (String) queryParams.get("firmver");
                                } else {
                                    MainActivity.this.deviceFirmware = "0";
                                }
                                if (!TextUtils.isEmpty((CharSequence) queryParams.get("platform"))) {
                                    MainActivity.this.devicePlatform = (String) queryParams.get("platform");
                                } else {
                                    MainActivity.this.devicePlatform = "";
                                }
                                if (!TextUtils.isEmpty((CharSequence) queryParams.get("year"))) {
                                    MainActivity.this.deviceYear = (String) queryParams.get("year");
                                } else {
                                    MainActivity.this.deviceYear = "";
                                }
                                if (!TextUtils.isEmpty((CharSequence) queryParams.get("version"))) {
                                    MainActivity.this.receiverVersion = (String) queryParams.get("version");
                                } else {
                                    MainActivity.this.receiverVersion = "";
                                }
                                if (MainActivity.isCastActive(MainActivity.this)) {
                                    // This flag keeps later reports from stacking a second polling
                                    // loop. Clearing playbarUpdateRunning ends the loop at its next
                                    // tick.
                                    if (!MainActivity.this.playbarUpdateRunning) {
                                        MainActivity.this.playbarUpdateRunning = true;
                                        // Refresh the playback status every second while polling is active
                                        Runnable pollRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                MainActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MainActivity activity = MainActivity.this;
                                                        if (activity.playbarUpdateRunning) {
                                                            MainActivity.refreshCastUi(activity);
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
                                // The report comes with the poll that fetched the command XML, so
                                // the last command is no longer in flight.
                                MainActivity.this.commandPending = false;
                                // After a buffering report, the next status is only noted, and
                                // controls refresh on the report after that. Sequence: buffering,
                                // then report A (no refresh), then report B (status update and
                                // controls refresh).
                                if (MainActivity.this.wasBuffering) {
                                    if (MainActivity.this.bufferingUpdateSeen) {
                                        MainActivity.this.bufferingUpdateSeen = false;
                                        MainActivity.this.wasBuffering = false;
                                        MainActivity.refreshCastUi(MainActivity.this);
                                        MainActivity.callEnablePlaybar(MainActivity.this);
                                    } else {
                                        MainActivity.this.bufferingUpdateSeen = true;
                                    }
                                } else {
                                    MainActivity.callEnablePlaybar(MainActivity.this);
                                }
                                // wasBuffering is set after the check above, so it only affects
                                // the following report.
                                if (MainActivity.this.isBuffering) {
                                    MainActivity.runDisableControls(MainActivity.this);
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
        return activity.hasPremiumFeatures();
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
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
            bundle.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
            analytics.logEvent("shared_from_app", bundle);
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        String storeUrl = "https://play.google.com/store/apps/details?id=" + appContext.getPackageName();
        // The ultimate flavor always shares the ultimate store listing. Other builds share the
        // listing for their own package name.
        String shareUrl = LicenseChecker.isUltimateUnlocked(this)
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

    static void triggerCastRefresh(MainActivity activity) {
        callEnablePlaybar(activity);
    }

    private void stopServerAndFinish() {
        // Connection state and status panels are reset before the browser server and video server are
        // stopped and the activity finishes.
        connectionActive = false;
        pendingUpdateInfoLayout.setVisibility(View.GONE);
        syncingLayout.setVisibility(View.GONE);
        statusText.setOnClickListener(homeClickListener);
        // Both servers may be null, and each is stopped only when present.
        if (browserServer != null) {
            browserServer.stop();
        }
        if (videoAsyncServer != null) {
            videoAsyncServer.stop();
        }
        finish();
    }

    private void showIntro() {
        // Phones are locked to portrait for the intro, while tablets keep their
        // current orientation.
        if (!isTablet) {
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        introWrapper.setVisibility(View.VISIBLE);
    }

    static boolean isMediaDetected(MainActivity activity) {
        return activity.mediaDetected;
    }

    static void setCrashlytics(MainActivity activity, FirebaseCrashlytics instance) {
        activity.crashlytics = instance;
    }

    static void callResetControls(MainActivity activity, boolean fromLocalVideo, boolean forceFullscreen) {
        activity.resetControls(fromLocalVideo, forceFullscreen);
    }

    private void exitFullscreen() {
        sendCommand("FULLSCREEN", false);
    }

    private void showRatingIntro() {
        introPage6BackgroundLayout.setBackground(getResources().getDrawable(de.zallarex.video.tv.cast.browser.lg.R.drawable.intro_6_2));
        // The rate and later buttons stay hidden for 4000 ms before they appear.
        introPage6RateButton.setVisibility(View.GONE);
        buttonSkip.setVisibility(View.GONE);
        // Show the buttons only after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.introPage6RateButton.setVisibility(View.VISIBLE);
                        MainActivity.this.buttonSkip.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 4000L);
        // A review flow is requested each time this page is shown. Any failure in requesting or
        // launching it is swallowed, so the rating page appears regardless.
        reviewManager = ReviewManagerFactory.create(appContext);
        try {
            reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener() {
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
            instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // All intro pages are hidden so that only the rating page shows inside the intro layout.
        introPage1Layout.setVisibility(View.GONE);
        introPage2Layout.setVisibility(View.GONE);
        introPage3Layout.setVisibility(View.GONE);
        introPage4Layout.setVisibility(View.GONE);
        introPage5Layout.setVisibility(View.GONE);
        introPage6Layout.setVisibility(View.VISIBLE);
        introWrapper.setVisibility(View.VISIBLE);
    }

    static boolean isPlaybackStopped(MainActivity activity) {
        return activity.playbackStopped;
    }

    static void setLastCastUrl(MainActivity activity, String url) {
        activity.lastCastUrl = url;
    }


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
                            String titleSuffix = "";
                            // Suffix rule: deviceModelId wins over deviceModel, and both
                            // need a non-empty devicePlatform; otherwise the title has no suffix.
                            if (!TextUtils.isEmpty(deviceModelId) && !TextUtils.isEmpty(devicePlatform)) {
                                titleSuffix = ": " + deviceModelId;
                            } else if (!TextUtils.isEmpty(deviceModel) && !TextUtils.isEmpty(devicePlatform)) {
                                titleSuffix = ": " + deviceModel;
                            }
                            alert.setTitle(getResources().getString(R.string.cast_connected_title) + titleSuffix);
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
                                                runStopCasting(MainActivity.this);
                                            } else {
                                                runStopCasting(MainActivity.this);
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

    static void callStartPlayback(MainActivity activity, String url, boolean proxy, boolean direct) {
        activity.startPlayback(url, proxy, direct);
    }

    static String getPageUrl(MainActivity activity) {
        return activity.pageUrl;
    }

    static void setLastVisitedUrl(MainActivity activity, String url) {
        activity.lastVisitedUrl = url;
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
        activity.enablePlaybar();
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
        // A spinner already showing is reused. A new one is posted to the UI thread, so the
        // request below may be sent before it appears.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setLoadingDialog(MainActivity.this, new ProgressDialog(appContext));
                        getLoadingDialog(MainActivity.this).setIndeterminate(true);
                        getLoadingDialog(MainActivity.this).setMessage(getResources().getString(R.string.cast_hls_quality_picker_loading));
                        getLoadingDialog(MainActivity.this).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        getLoadingDialog(MainActivity.this).setCancelable(false);
                        getLoadingDialog(MainActivity.this).show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }
                }
            });
        }
        // Cleared before every playlist request.
        hlsResolved = false;
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url)
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                    .header("Connection", "keep-alive").header("User-Agent", userAgent);
            if (!TextUtils.isEmpty(referer)) {
                builder.header("Referer", referer);
            }
            int size = detectedMediaList.size();
            MediaSource source = null;
            // The last entry with an equal URL wins, so with duplicates the most recently added
            // source supplies the headers.
            for (int i = 0; i < size; i++) {
                MediaSource candidate = (MediaSource) detectedMediaList.get(i);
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
            // The cookie is sent for SDK levels below 19 and from 21 up, never for 19 or 20. It is
            // read for the current page, not for the playlist URL.
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP || sdkVersion < Build.VERSION_CODES.KITKAT) {
                String cookie = CookieManager.getInstance().getCookie(currentPageUrl);
                if (!TextUtils.isEmpty(cookie)) {
                    builder.addHeader("Cookie", cookie);
                }
            }
            Request request = builder.build();
            httpClient.newCall(request).enqueue(new PlaylistCallback(this, url));
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dismissing on a finishing or destroyed activity is skipped to avoid touching
                    // a dead window.
                    if (getLoadingDialog(MainActivity.this) != null && getLoadingDialog(MainActivity.this).isShowing()
                            && !isFinishing() && !isDestroyed()) {
                        getLoadingDialog(MainActivity.this).dismiss();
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
        String uniqueSuffix = Long.toString(new Date().getTime());
        return "http://" + AppStatus.getInstance(appContext).getIpAddress() + ":" + videoPort + "/video?" + uniqueSuffix;
    }

    static boolean isVideoPlaying(MainActivity activity) {
        return activity.videoPlaying;
    }

    static void setFullscreen(MainActivity activity, boolean fullscreen) {
        activity.fullscreen = fullscreen;
    }

    static String callShortenUserAgent(MainActivity activity, String agent) {
        return activity.shortenUserAgent(agent);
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
    public void showPurchaseError(final String message) {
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

    static void callShowIntro(MainActivity activity) {
        activity.showIntro();
    }

    /**
     * Throws URISyntaxException for a malformed URL; a URL without a host gives a null host here.
     */
    private static String getRootDomain(String url) throws URISyntaxException {
        return InternetDomainName.from(new URI(url).getHost()).topPrivateDomain().toString();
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

    static void callShowRatingIntro(MainActivity activity) {
        activity.showRatingIntro();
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

    private void handleIncomingIntent(Intent intent) {

        // We have a URL bar and an incoming intent
        if (urlInput != null && intent != null && (intent.getAction() == Intent.ACTION_WEB_SEARCH || intent.getAction() == Intent.ACTION_VIEW || intent.getAction() == Intent.ACTION_SEND)) {

            String uri;

            // Initially take the intent's data string
            if (intent.getDataString() != null)
                uri = intent.getDataString();
            else
                uri = "";

            // Process a full URI passed to the app on intent launch
            if ((uri.equals("") || uri.toLowerCase().equals("null")) && intent.getData() != null)
                uri = intent.getData().toString();

            // Process a body of text passed to the app on intent launch
            if ((uri.equals("") || uri.toLowerCase().equals("null")) && intent.getAction() == Intent.ACTION_SEND && intent.getExtras() != null) {

                AppStatus.getInstance(appContext);
                List urls = AppStatus.extractUrls("" + intent.getExtras().get(Intent.EXTRA_TEXT));

                if (urls != null && urls.size() > 0 && urls.get(0) != null) {

                    uri = (String) urls.get(0);
                }

                if (TextUtils.isEmpty(uri) || !URLUtil.isValidUrl(uri)) {

                    AppStatus.getInstance(appContext);
                    urls = AppStatus.extractUrls("" + intent.getExtras().get(Intent.EXTRA_SUBJECT));

                    if (urls != null && urls.size() > 0 && urls.get(0) != null) {

                        uri = (String) urls.get(0);
                    }
                }

                if (uri == null || !URLUtil.isValidUrl(uri)) {

                    uri = "";
                }
            }

            // Take the URI of the first item in the intent's clip data
            if ((uri.equals("") || uri.toLowerCase().equals("null")) && intent.getClipData() != null && intent.getClipData().getItemCount() > 0) {

                ClipData.Item clipItem = intent.getClipData().getItemAt(0);

                if (clipItem != null && clipItem.getUri() != null) {

                    uri = "" + clipItem.getUri();
                }
            }

            final String finalUri = uri;

            // Only HTTP(S) URLs are passed to the WebView
            if (uri.startsWith("http://") || uri.startsWith("https://")) {

                // Prefill the URL bar with the URI
                runOnUiThread(new Runnable() {
                    public void run() {

                        urlInput.setText(finalUri);
                    }
                });

                // Load the URL once the WebView exists, retrying once after a further delay
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        runOnUiThread(new Runnable() {
                            public void run() {

                                if (webView != null) {
                                    webView.stopLoading();

                                    navigate(false, false, true);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {

                                            runOnUiThread(new Runnable() {
                                                public void run() {

                                                    if (webView != null) {
                                                        webView.stopLoading();

                                                        navigate(false, false, true);
                                                    }
                                                }
                                            });
                                        }
                                    }, 2500);
                                }
                            }
                        });
                    }
                }, 2500);

            } else {

                // Local content and file URIs are handed over after a delay
                if (uri.startsWith("content://") || uri.startsWith("file://")) {

                    pendingUri = Uri.parse(uri);

                    if (pendingUri != null) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                if (isCastAvailable()) {
                                    handleIncomingVideo(new Intent().setData(pendingUri));
                                } else {

                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            handleIncomingVideo(new Intent().setData(pendingUri));
                                        }
                                    }, 3000);
                                }
                            }
                        }, 5000);
                    }
                } else {

                    // Any other content cannot be opened; tell the user and offer contact
                    runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                builder.setTitle(getResources().getString(R.string.thirdparty_error_popup_title))
                                        .setMessage(getResources().getString(R.string.thirdparty_error_popup_msg))
                                        .setCancelable(true)
                                        .setPositiveButton(getResources().getString(R.string.thirdparty_error_popup_contact_btn), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                                sendFeedbackEmail("External Content");
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            public void onCancel(DialogInterface dialog) {
                                            }
                                        });

                                // Create the alert box
                                final AlertDialog alert = builder.create();

                                // Show it
                                alert.show();
                            } catch (WindowManager.BadTokenException e) {
                                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                            }
                        }
                    });
                }
            }

            // Show a snackbar about content coming from a third-party app
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.thirdparty_snackbar_msg), Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .setDuration(5000);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(Color.parseColor("#00beff"));

                    snackbar.setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {
                        }
                    });

                    snackbar.setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Do nothing
                        }
                    });

                    TextView snackTextView = snackBarView.findViewById(R.id.snackbar_text);
                    snackTextView.setTextColor(Color.WHITE);
                    snackTextView.setMaxLines(3);

                    snackbar.show();
                }
            });

            hasPendingUri = true;
        }
    }

    private void goBackSkippingRedirects() {

        if (closeWebView()) {
            return;
        }

        if (webView != null && webView.canGoBack()) {

            WebBackForwardList history = webView.copyBackForwardList();
            if (history.getCurrentIndex() > 0) {

                // Update the UI state if necessary
                resetPlayback(false);

                playPauseImageButton.setVisibility(View.GONE);

                statusText.setOnClickListener(homeClickListener);

                // Reset previous loading related states
                historyIndex = 0;
                castState = 0;
                snackbarShown = false;
                snackbarVisible = false;

                adBlockCheckCount = 0;
                if (blockedUrls != null) {
                    cacheLock.writeLock().lock();
                    try {
                        blockedUrls.clear();
                    } catch (Exception ex) {
                    }
                    cacheLock.writeLock().unlock();
                }
                lastError = "";
                hasTouched = true;
                loadFailed = false;

                adBlockDisabledForSite = false;

                // Skip up to five redirect entries behind the current page
                int redirectLevel = 0;

                try {

                    WebBackForwardList webHistory = webView.copyBackForwardList();

                    if (webHistory.getCurrentIndex() > 0 &&
                            webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 1) != null) {

                        // Look at one level above for a redirect
                        String currUrl = webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 1).getUrl();
                        if (redirectUrls.contains(currUrl)) {

                            redirectLevel = 1;
                            Log.d("MainActivity", "CKR Test goBack() skip redirect url1: " + currUrl);

                            // Look at two levels above for a redirect
                            if (webHistory.getCurrentIndex() > 0 &&
                                    webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 2) != null) {

                                String currUrl2 = webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 2).getUrl();
                                if (redirectUrls.contains(currUrl2)) {

                                    redirectLevel = 2;
                                    Log.d("MainActivity", "CKR Test goBack() skip redirect url2: " + currUrl2);

                                    // Repeat the process for level 3
                                    if (webHistory.getCurrentIndex() > 0 &&
                                            webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 3) != null) {

                                        String currUrl3 = webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 3).getUrl();
                                        if (redirectUrls.contains(currUrl3)) {

                                            redirectLevel = 3;
                                            Log.d("MainActivity", "CKR Test goBack() skip redirect url3: " + currUrl3);

                                            // Repeat the process for level 4
                                            if (webHistory.getCurrentIndex() > 0 &&
                                                    webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 4) != null) {

                                                String currUrl4 = webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 4).getUrl();
                                                if (redirectUrls.contains(currUrl4)) {

                                                    redirectLevel = 4;
                                                    Log.d("MainActivity", "CKR Test goBack() skip redirect url4: " + currUrl4);

                                                    // Repeat the process for level 5
                                                    if (webHistory.getCurrentIndex() > 0 &&
                                                            webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 5) != null) {

                                                        String currUrl5 = webHistory.getItemAtIndex(webHistory.getCurrentIndex() - 5).getUrl();
                                                        if (redirectUrls.contains(currUrl5)) {

                                                            redirectLevel = 5;
                                                            Log.d("MainActivity", "CKR Test goBack() skip redirect url5: " + currUrl5);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }

                // Go back past the redirect entries when there is a page before them, or one step by default
                if (redirectLevel > 0 && webView.copyBackForwardList().getCurrentIndex() > redirectLevel) {
                    webView.goBackOrForward(-1 * (redirectLevel) - 1);
                } else {
                    webView.goBackOrForward(-1);
                }
            }
        }
    }

    static WebChromeClient.CustomViewCallback getCustomViewCallback(MainActivity activity) {
        return activity.customViewCallback;
    }

    static void setConnectionFailed(MainActivity activity, boolean connectionFailed) {
        activity.connectionFailed = connectionFailed;
    }

    static void runDisableControls(MainActivity activity) {
        activity.disableControls();
    }

    private void goForwardPage() {

        if (closeWebView()) {
            return;
        }

        if (webView != null && webView.canGoForward()) {

            // Update the UI state if necessary
            resetPlayback(false);

            playPauseImageButton.setVisibility(View.GONE);

            statusText.setOnClickListener(homeClickListener);


            // Reset previous loading related states
            historyIndex = 0;
            castState = 0;
            snackbarShown = false;
            snackbarVisible = false;

            adBlockCheckCount = 0;
            if (blockedUrls != null) {
                cacheLock.writeLock().lock();
                try {
                    blockedUrls.clear();
                } catch (Exception ex) {
                }
                cacheLock.writeLock().unlock();
            }
            hasTouched = true;
            loadFailed = false;

            adBlockDisabledForSite = false;

            webView.goForward();

        }
    }

    // Greys out and disables the playback controls
    private void disableControls() {

        if (!castAvailable) {
            return;
        }

        // Update the visibility of the browser / seek container
        syncingLayout.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        playPauseLayout.setVisibility(View.GONE);
        syncProgressLayout.setVisibility(View.VISIBLE);

        playButton.setOnClickListener(null);
        playButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        pauseButton.setOnClickListener(null);
        pauseButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        forwardButton.setOnClickListener(null);
        forwardButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        rewindButton.setOnClickListener(null);
        rewindButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        stopButton.setOnClickListener(null);
        stopButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        seekBar.setEnabled(false);

        currentTimeText.setTextColor(Color.parseColor("#bbbbbb"));
        totalTimeText.setTextColor(Color.parseColor("#bbbbbb"));
    }

    static ReviewManager getReviewManager(MainActivity activity) {
        return activity.reviewManager;
    }

    static void runAttachVideoWebView(MainActivity activity) {
        activity.attachVideoWebView();
    }

    public class StreamVariant {

        String url;
        String bandwidth;
        String resolution;

        public String getBandwidth() {
            return bandwidth;
        }

        public String getUrl() {
            return url;
        }

        // Two variants are equal when their descriptions match
        @Override
        public boolean equals(Object o) {

            if (o == null) {
                return false;
            }

            if (getResolution().equals(((StreamVariant) o).getResolution())) {
                return true;
            } else {
                return false;
            }

        }

        public String getResolution() {

            try {
                // Convert the bandwidth from bits/sec to Mbps
                float bandwidthMbps = Float.parseFloat(bandwidth) / 1000 / 1000;

                // Include a resolution if available as well (sometimes not provided)
                if (!TextUtils.isEmpty(resolution)) {
                    return String.format("%1s (%2.1f Mbps)", resolution, bandwidthMbps);
                } else { // Bandwidth alone
                    return String.format("%1.1f Mbps", bandwidthMbps);
                }
            } catch (Exception ex) {
                return "Unknown Quality";
            }
        }
    }

    /**
     * Shows the dialog offered once a video has loaded. Every button and a cancel clear
     * videoLoadedPopupShowing again. If the dialog can't be shown, the flag stays false, so a later call
     * can try again.
     */
    private void showVideoLoadedPopup(final boolean fromLocalVideo) {
        // A popup is already on screen
        if (videoLoadedPopupShowing) {
            return;
        }
        // proxyStreamActive always mirrors isCdnStream here, whatever value it had before.
        if (isCdnStream) {
            proxyStreamActive = true;
        } else {
            proxyStreamActive = false;
        }
        // The keep-awake service is stopped only when neither isVideoLoading nor the CDN case keeps
        // playback alive.
        if (!isVideoLoading && !proxyStreamActive) {
            stopKeepAwakeService();
        }
        // The "no" label uses the pro text when autoNavigate is set or the current page is on
        // youtube.com (case-insensitive). A null currentWebpageUrl keeps the free text.
        String noButtonText = getResources().getString(R.string.cast_video_loaded_popup_no_free);
        if (autoNavigate) {
            noButtonText = getResources().getString(R.string.cast_video_loaded_popup_no_pro);
        } else {
            if (currentWebpageUrl != null && currentWebpageUrl.toLowerCase().contains("youtube.com")) {
                noButtonText = getResources().getString(R.string.cast_video_loaded_popup_no_pro);
            }
        }
        // show() throws WindowManager.BadTokenException when the window token is no longer valid.
        // The catch only logs, and no state has changed by then.
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(appContext);
            dialogBuilder.setTitle(getResources().getString(R.string.cast_video_loaded_popup_title));
            if (fromLocalVideo) {
                dialogBuilder.setMessage(getResources().getString(R.string.cast_local_videos_video_loaded_popup_msg));
            } else {
                dialogBuilder.setMessage(getResources().getString(R.string.cast_video_loaded_popup_msg));
            }
            // Back or a tap outside runs the OnCancelListener below, not the negative button.
            dialogBuilder.setCancelable(true);
            dialogBuilder.setPositiveButton(getResources().getString(R.string.cast_video_loaded_popup_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            videoLoadedPopupShowing = false;
                            setCdnStream(MainActivity.this, false);
                            getPendingUpdateInfoLayout(MainActivity.this).setVisibility(View.GONE);

                            // Raises the stored use count by one. commit() writes synchronously,
                            // so the value is saved before showReviewOrUpgradePrompt runs.
                            setLaunchCount(MainActivity.this, getLaunchCount(MainActivity.this) + 1);
                            getPrefsEditor(MainActivity.this).putInt("usesCount", getLaunchCount(MainActivity.this));
                            getPrefsEditor(MainActivity.this).commit();
                            showReviewOrUpgradePrompt();

                            // The fullscreen hint is offered only when receiverVersion is non-empty.
                            if (!TextUtils.isEmpty(receiverVersion)) {
                                final Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.cast_toggle_fullscreen_snackbar_message),
                                        Snackbar.LENGTH_LONG).setActionTextColor(Color.parseColor("#00beff")).setDuration(7000);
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
                                        callExitFullscreen(MainActivity.this);
                                    }
                                });
                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.parseColor("#000000"));
                                // A black background with white text, allowed up to three lines so
                                // the longer hint is not cut short.
                                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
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
                                bundle.putString("receiver", getPendingUrl(MainActivity.this));
                                // Each free-text value is cut to at most 99 characters, staying
                                // under the length Firebase Analytics accepts for parameter
                                // values. Null or empty values get a placeholder instead.
                                bundle.putString("receiver_ua", !TextUtils.isEmpty(getTvUserAgent(MainActivity.this)) ? getTvUserAgent(MainActivity.this).substring(0, Math.min(getTvUserAgent(MainActivity.this).length(), 99)) : "ua unknown");
                                bundle.putString("url_video", source);
                                // Only null is checked here, so an empty currentWebpageUrl is logged as
                                // an empty string.
                                bundle.putString("url_website", currentWebpageUrl != null ? currentWebpageUrl.substring(0, Math.min(currentWebpageUrl.length(), 99)) : "unknown");
                                String installerPkg = AppStatus.getInstance(appContext).getInstallerPackageName2();
                                String initiatingPkg = AppStatus.getInstance(appContext).getInitiatingPackageName2();
                                bundle.putString("installer_package", !TextUtils.isEmpty(installerPkg) ? installerPkg.substring(0, Math.min(installerPkg.length(), 99)) : "installer unknown");
                                bundle.putString("initiating_package", !TextUtils.isEmpty(initiatingPkg) ? initiatingPkg.substring(0, Math.min(initiatingPkg.length(), 99)) : "initiator unknown");

                                analytics.logEvent("cast_used_by", bundle);
                            }
                        }
                    });
            // Unlike the other buttons, this one neither resets the proxy-attempted flag nor
            // counts a use. It goes straight to showPlaybackFailure through its static caller.
            dialogBuilder.setNegativeButton(noButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            videoLoadedPopupShowing = false;

                            getPendingUpdateInfoLayout(MainActivity.this).setVisibility(View.GONE);

                            callShowPlaybackFailure(MainActivity.this, fromLocalVideo, isLoggedIn(MainActivity.this));
                        }
                    });
            // The neutral button exists only while autoNavigate is false.
            if (!autoNavigate) {
                dialogBuilder.setNeutralButton(getResources().getString(R.string.cast_video_loaded_popup_upgrade),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setCdnStream(MainActivity.this, false);
                                videoLoadedPopupShowing = false;
                                getPendingUpdateInfoLayout(MainActivity.this).setVisibility(View.GONE);

                                // Set before callCheckAndShowAds so the source is already in place for the
                                // purchase or homepage flow that follows.
                                actionSource = "popup_try_again";
                                callCheckAndShowAds(MainActivity.this);
                            }
                        });
            }
            // Does the same bookkeeping as the positive button, without the snackbar, the
            // Crashlytics key and the analytics event.
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    videoLoadedPopupShowing = false;
                    setCdnStream(MainActivity.this, false);
                    getPendingUpdateInfoLayout(MainActivity.this).setVisibility(View.GONE);

                    setLaunchCount(MainActivity.this, getLaunchCount(MainActivity.this) + 1);
                    getPrefsEditor(MainActivity.this).putInt("usesCount", getLaunchCount(MainActivity.this));
                    getPrefsEditor(MainActivity.this).commit();
                    showReviewOrUpgradePrompt();
                }
            });

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
            // Set only after show() returns, so a failed show leaves the popup free to appear next
            // time.
            videoLoadedPopupShowing = true;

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

    static void callCheckAndShowAds(MainActivity activity) {
        activity.checkAndShowAds();
    }

    /**
     * Adds popupWebView to the video container at most once, because adding a view that already has a
     * parent throws. The flag is set only when both views exist, so an early call with a missing
     * view is retried later.
     */
    private void attachVideoWebView() {
        if (!popupWebViewAttached) {
            if (popupWebView != null && webViewPlaceholder != null) {
                progressBar.setVisibility(View.GONE);
                final int padding;
                float density = appContext.getResources().getDisplayMetrics().density;
                // The 5 dp padding is converted to pixels and truncated: density 2.0 gives 10 px,
                // and 2.625 gives 13 px.
                padding = (int) (5 * density);
                webViewPlaceholder.setPadding(padding, padding, padding, padding);

                webViewPlaceholder.addView(popupWebView);

                popupWebViewAttached = true;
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
        return activity.movieUrlToPlay;
    }

    static void setRatingRemindLater(MainActivity activity, boolean remindLater) {
        activity.ratingRemindLater = remindLater;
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

    static void callShowPlaybackFailure(MainActivity activity, boolean fromLocalVideo, boolean loggedIn) {
        activity.showPlaybackFailure(fromLocalVideo, loggedIn);
    }

    /**
     * In both cases the progress row is hidden and the status text shown. The controls are wired
     * and tinted only when the cast is ready; otherwise the whole playbar is hidden.
     */
    private void enablePlaybar() {
        syncingLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        if (isCastReady()) {
            playPauseLayout.setVisibility(View.VISIBLE);
            syncProgressLayout.setVisibility(View.GONE);
            playButton.setOnClickListener(playClickListener);
            int accentColor = Color.parseColor("#00beff");
            // SRC_ATOP paints the accent colour only over the icon's opaque pixels and keeps its
            // shape.
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            playButton.setColorFilter(accentColor, mode);
            pauseButton.setOnClickListener(pauseClickListener);
            pauseButton.setColorFilter(Color.parseColor("#00beff"), mode);
            forwardButton.setOnClickListener(forwardClickListener);
            forwardButton.setColorFilter(Color.parseColor("#00beff"), mode);
            stopButton.setOnClickListener(stopClickListener);
            stopButton.setColorFilter(Color.parseColor("#00beff"), mode);
            rewindButton.setOnClickListener(rewindClickListener);
            rewindButton.setColorFilter(Color.parseColor("#00beff"), mode);
            seekBar.setEnabled(true);
            currentTimeText.setTextColor(Color.parseColor("#00beff"));
            totalTimeText.setTextColor(Color.parseColor("#00beff"));
            return;
        }
        castPanel.setVisibility(View.GONE);
    }

    static View.OnClickListener getPauseClickListener(MainActivity activity) {
        return activity.pauseClickListener;
    }

    static void setCustomViewCallback(MainActivity activity, WebChromeClient.CustomViewCallback callback) {
        activity.customViewCallback = callback;
    }

    static void refreshCastUi(MainActivity activity) {
        activity.updateCastUi();
    }

    static TextView getTotalTimeText(MainActivity activity) {
        return activity.totalTimeText;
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
        showUltimateInstalledDialog();
    }

    static String getPendingUrlParam(MainActivity activity) {
        return activity.pendingUrlParam;
    }

    static void setVideoUrl(MainActivity activity, String url) {
        activity.movieUrlToPlay = url;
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
        disableControls();
        sendCommand("STOP", true);
        if (isCdnStream == true) {
            isCdnStream = false;
            proxyStreamActive = false;
        }
        isVideoLoading = false;
    }

    static OkHttpClient getProxyServerHttpClient(MainActivity activity) {
        return activity.proxyServerHttpClient;
    }

    static void setPendingUrl(MainActivity activity, String url) {
        activity.pendingUrl = url;
    }

    static boolean isCastEnabled() {
        return castEnabled;
    }

    static Menu getMenu(MainActivity activity) {
        return activity.optionsMenu;
    }

    static void setPendingUrlParam(MainActivity activity, String param) {
        activity.pendingUrlParam = param;
    }

    static boolean isCastAvailable() {
        return castAvailable;
    }

    static LinearLayout getPendingUpdateInfoLayout(MainActivity activity) {
        return activity.pendingUpdateInfoLayout;
    }

    static void setLastStreamUrl(MainActivity activity, String url) {
        activity.lastStreamUrl = url;
    }

    static Uri getCurrentUri() {
        return currentUri;
    }

    /**
     * Same rule as isCastReady, but it uses isPaused instead of castControlsHidden.
     */
    private boolean isPlaybackActive() {
        if (!castAvailable) return false;
        return !isPaused;
    }

    static ImageButton getPlayPauseImageButton(MainActivity activity) {
        return activity.playPauseImageButton;
    }

    static void setMediaOrigin(MainActivity activity, String url) {
        activity.mediaOrigin = url;
    }

    static String getLastReceiverAddress() {
        return lastReceiverAddress;
    }

    private void initMobileAds() {
        MobileAds.initialize(this, new AdInitListener(this));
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
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(AppStatus.screenMirrorProPackage);
        if (launchIntent != null) {
            startActivity(launchIntent);
            return;
        }
        Intent freeLaunchIntent = getPackageManager().getLaunchIntentForPackage(AppStatus.screenMirrorPackage);
        if (freeLaunchIntent != null) {
            startActivity(freeLaunchIntent);
            return;
        }
        String freePackage = AppStatus.screenMirrorPackage;
        // The store page shown is the pro app when autoNavigate is set, otherwise the free app.
        openStorePage(autoNavigate ? AppStatus.screenMirrorProPackage : freePackage);
    }

    /**
     * The flag only keeps a second flush from starting while one runs. CookieManager.flush()
     * exists from API 21, and older versions fall back to CookieSyncManager.sync().
     */
    private void flushCookies() {
        if (!isCookiesFlushing) {
            isCookiesFlushing = true;
            try {
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().flush();
                    return;
                }
                CookieSyncManager.getInstance().sync();
                return;
            } catch (Exception e) {
                isCookiesFlushing = false;
                return;
            } finally {
                isCookiesFlushing = false;
            }
        }
    }

    static ImageButton getPlayButton(MainActivity activity) {
        return activity.playButton;
    }

    static void setMediaReferer(MainActivity activity, String url) {
        activity.mediaReferer = url;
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

    // Static accessors let the anonymous callbacks reach private state. Several names do not match
    // the field they touch, so check the body before using one.
    static ProgressDialog getProgressDialog(MainActivity activity) {
        return activity.progressDialog;
    }

    // Returns proxyPort, the port of the local proxy server.
    static int getProxyPort(MainActivity activity) {
        return activity.proxyPort;
    }

    static void setContentType(MainActivity activity, String type) {
        activity.contentType = type;
    }

    static String getMediaOrigin(MainActivity activity) {
        return activity.mediaOrigin;
    }

    static void setTvUserAgent(MainActivity activity, String agent) {
        activity.tvUserAgent = agent;
    }

    static String getMediaReferer(MainActivity activity) {
        return activity.mediaReferer;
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
                sendPlaybackCommand(this.localVideoUrl, MainActivity.this.getLocalFileName(currentUri), MainActivity.this.getLocalFileName(currentUri) + "", false, true);

            } else {
                sendPlaybackCommand(this.movieUrlToPlay, this.currentWebpageUrl, this.movieUrlToPlay, false, false);
            }
        } else {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    String adUnit = MainActivity.this.getResources().getString(R.string.admob_rewarded_video_id);
                    // The load starts before the dialog is built, so a BadTokenException while
                    // showing the dialog does not stop the ad request.
                    RewardedAd.load(appContext, adUnit, getAdRequest(MainActivity.this), getRewardedLoadCallback(MainActivity.this));
                    try {
                        setProgressDialog(MainActivity.this, new ProgressDialog(MainActivity.appContext));
                        getProgressDialog(MainActivity.this).setIndeterminate(true);
                        getProgressDialog(MainActivity.this).setMessage(MainActivity.this.getResources().getString(R.string.video_ad_loading_msg));
                        getProgressDialog(MainActivity.this).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // Not cancelable, so within this method the delayed dismissal below is the
                        // only way the spinner closes.
                        getProgressDialog(MainActivity.this).setCancelable(false);
                        getProgressDialog(MainActivity.this).show();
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
                                        if (getProgressDialog(MainActivity.this) != null && getProgressDialog(MainActivity.this).isShowing() && !MainActivity.this.isFinishing() && !MainActivity.this.isDestroyed()) {
                                            getProgressDialog(MainActivity.this).dismiss();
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

    static void setLaunchCount(MainActivity activity, int count) {
        activity.launchCount = count;
    }

    static boolean isAdBlockDisabledForSite(MainActivity activity) {
        return activity.adBlockDisabledForSite;
    }

    static AdRequest getAdRequest(MainActivity activity) {
        return activity.adRequest;
    }

    // Returns playbarInterval.
    static int getPlaybarInterval(MainActivity activity) {
        return activity.playbarInterval;
    }

    // Writes isCdnStream, the same flag showPlaybackFailure uses to remember that the proxy retry
    // was already made.
    static void setCdnStream(MainActivity activity, boolean attempted) {
        activity.isCdnStream = attempted;
    }

    // Returns adBlockEnabled.
    static boolean isAdBlockEnabled(MainActivity activity) {
        return activity.adBlockEnabled;
    }

    // Writes pageStartedRecently.
    static void setPageStartedRecently(MainActivity activity, boolean startedRecently) {
        activity.pageStartedRecently = startedRecently;
    }

    static boolean isAdDetected(MainActivity activity) {
        return activity.adDetected;
    }

    // Writes the new command and the current timestamp into the stored command XML
    private void sendCommand(String newCommand, boolean forceRefresh) {
        if (forceRefresh || !this.commandPending) {
            this.commandPending = true;
            // A missing key yields "", both tag searches then fail, and "" is written back
            // unchanged apart from being committed.
            this.commandXml = this.prefs.getString("xft", "");
            // Epoch seconds, not milliseconds, e.g. 1700000000123 ms becomes "1700000000".
            String newTimestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            // indexOf returns -1 when the tag is absent, giving 8, so the check below against 9
            // (the length of "<command>") means "tag found".
            int startPos = this.commandXml.indexOf("<command>") + 9;
            int endPos = this.commandXml.indexOf("</command>");
            String currentCommand;
            if (startPos >= 9 && endPos >= startPos) {
                currentCommand = this.commandXml.substring(startPos, endPos);
                // String.replace swaps every identical <command> element, not just the first.
                this.commandXml = this.commandXml.replace("<command>" + currentCommand + "</command>", "<command>" + newCommand + "</command>");
            }

            // 18 is the length of "<commandTimestamp>", and the same -1 + 18 = 17 test applies.
            startPos = this.commandXml.indexOf("<commandTimestamp>") + 18;
            endPos = this.commandXml.indexOf("</commandTimestamp>");
            if (startPos >= 18 && endPos >= startPos) {
                currentCommand = this.commandXml.substring(startPos, endPos);
                this.commandXml = this.commandXml.replace("<commandTimestamp>" + currentCommand + "</commandTimestamp>", "<commandTimestamp>" + newTimestamp + "</commandTimestamp>");
            }

            this.prefsEditor.putString("xft", this.commandXml);
            // commit writes synchronously, so the new command is on disk before the method
            // returns.
            this.prefsEditor.commit();
        }

    }

    // fullScreen picks the local-file source (localVideoUrl plus the file name from currentUri);
    // otherwise movieUrlToPlay is sent with the page URL. Without the proxy flag, a YouTube page
    // cast with fullScreen false skips the premium check. Other non-premium casts get the ad
    // prompt. With the proxy flag set, non-premium users go straight to the rewarded ad.
    private void castVideo(boolean fullScreen) {
        if (!this.isCdnStream) {
            if (this.currentWebpageUrl != null && this.currentWebpageUrl.toLowerCase().contains("youtube.com") && !fullScreen) {
                sendPlaybackCommand(this.movieUrlToPlay, this.currentWebpageUrl, this.movieUrlToPlay, false, fullScreen);
            } else if (this.hasPremiumFeatures()) {
                if (fullScreen) {
                    sendPlaybackCommand(this.localVideoUrl, MainActivity.this.getLocalFileName(currentUri), MainActivity.this.getLocalFileName(currentUri) + "", false, true);
                } else {
                    sendPlaybackCommand(this.movieUrlToPlay, this.currentWebpageUrl, this.movieUrlToPlay, false, false);
                }
            } else {
                try {
                    (new AlertDialog.Builder(appContext)).setTitle(this.getResources().getString(R.string.video_ad_popup_title)).setMessage(this.getResources().getString(R.string.video_ad_popup_msg)).setCancelable(true).setPositiveButton(this.getResources().getString(R.string.video_ad_popup_btn_watch_ad), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startRewardedAd();
                        }
                    }).setNegativeButton(this.getResources().getString(R.string.video_ad_popup_btn_premium), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            actionSource = "popup_watch_ad_to_cast";
                            callCheckAndShowAds(MainActivity.this);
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
                sendPlaybackCommand(this.localVideoUrl, MainActivity.this.getLocalFileName(currentUri), MainActivity.this.getLocalFileName(currentUri) + "", false, true);
            } else {
                sendPlaybackCommand(this.movieUrlToPlay, this.currentWebpageUrl, this.movieUrlToPlay, false, false);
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
            this.commandPending = false;
            this.enablePlaybar();
        }

        if (!this.seekbarTracking && !this.castPaused) {
            // Adds one second per call only while below the duration. This can overshoot by at
            // most 999 ms, e.g. 179500 becomes 180500 against 180000, which stays under the 3000
            // ms live-stream margin.
            if (this.positionMs < this.durationMs && !this.isPaused) {
                this.positionMs += 1000L;
            }

            if (!this.isCastReady()) {
                this.multipleVideosLabel.setOnClickListener(this.multipleVideosClickListener);
                if (this.playbarEnabled) {
                    this.castPanel.setVisibility(View.GONE);
                    this.statusText.setVisibility(View.VISIBLE);
                    this.castPanelShown = false;
                }

                this.playPauseImageButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(this.displayedMovieUrl)) {
                    if (this.currentWebpageUrl != null && (this.currentWebpageUrl.toLowerCase().contains("youtube.com") || this.currentWebpageUrl.toLowerCase().contains("vendor.example/tv-cast"))) {
                        this.statusText.setText(this.getResources().getString(R.string.browser_tap_here_to_cast) + " " + this.videoTitle);
                    } else if (this.embeddedPlayerUrl != null && this.embeddedPlayerUrl.contains("googlevideo.com")) {
                        this.statusText.setText(this.getResources().getString(R.string.browser_tap_here_to_cast) + " Embedded Video");
                    } else {
                        this.statusText.setText(this.getResources().getString(R.string.browser_tap_here_to_cast) + " " + this.displayedMovieUrl);
                    }

                    this.searchingProgressBar.setVisibility(View.GONE);
                    this.statusText.setOnClickListener(this.homeClickListener);
                }
            } else if (this.isCastReady() && playingMovieUrl != null) {
                if (this.playbarEnabled && !this.commandPending && !this.isBuffering) {
                    // A position well past the duration means a live stream
                    if (this.positionMs > this.durationMs + 3000L) {
                        this.isLiveStream = true;
                    } else {
                        this.isLiveStream = false;
                    }

                    if (this.isLiveStream) {
                        this.seekBar.setEnabled(false);
                        this.currentTimeText.setText("Live");
                        this.totalTimeText.setText("");
                    } else {
                        this.seekBar.setEnabled(true);
                    }

                    this.castPanel.setVisibility(View.VISIBLE);
                    this.statusText.setVisibility(View.GONE);
                    String positionText = this.formatDuration(this.positionMs);
                    String durationText = this.formatDuration(this.durationMs);
                    if (this.currentTimeText != null && this.totalTimeText != null && !this.isLiveStream) {
                        this.currentTimeText.setText(positionText);
                        this.totalTimeText.setText(durationText);
                    }

                    if (this.isLiveStream) {
                        this.seekBar.setProgress(0);
                    } else if (this.seekBar != null && !this.seekbarTracking) {
                        // Both values are rounded to whole seconds before dividing, e.g. 45400 ms
                        // of 180000 ms gives 45 / 180 * 100 = 25. A duration that rounds to 0 s
                        // makes the double division NaN or Infinity, which the int cast turns into
                        // 0 or Integer.MAX_VALUE.
                        int progress = (int) ((double) Math.round(this.positionMs / 1000.0D) / Math.round(this.durationMs / 1000.0D) * 100.0D);
                        this.seekBar.setProgress(progress);
                    }

                    // Shows pause while isPlaybackActive() is true and play otherwise. It is evaluated
                    // twice, so both checks must agree for exactly one button to show.
                    if (this.playButton != null && this.pauseButton != null) {
                        if (this.isPlaybackActive()) {
                            this.playButton.setVisibility(View.GONE);
                            this.pauseButton.setVisibility(View.VISIBLE);
                        }

                        if (!this.isPlaybackActive()) {
                            this.playButton.setVisibility(View.VISIBLE);
                            this.pauseButton.setVisibility(View.GONE);
                        }
                    }
                }

                // && binds tighter than ||. The row shows when a non-empty URL is playing and it
                // matches the displayed URL, or there is more than one bookmark, or the playlist
                // is non-empty.
                if (!playingMovieUrl.equals("") && (playingMovieUrl.equals(this.displayedMovieUrl) || this.detectedMediaList != null && this.detectedMediaList.size() > 1 || this.playlist != null && this.playlist.size() > 0)) {
                    if (!this.commandPending && !this.isBuffering) {
                        this.playPauseImageButton.setVisibility(View.VISIBLE);
                        // Label priority: local file name for a local file, then the page video
                        // title, then a fixed label for googlevideo embeds, then the raw URL.
                        if (this.directPlay) {
                            this.statusText.setText(this.getLocalFileName(currentUri));
                        } else if (this.currentWebpageUrl != null && (this.currentWebpageUrl.toLowerCase().contains("youtube.com") || this.currentWebpageUrl.toLowerCase().contains("vendor.example/tv-cast"))) {
                            this.statusText.setText(this.videoTitle);
                        } else if (this.embeddedPlayerUrl != null && this.embeddedPlayerUrl.contains("googlevideo.com")) {
                            this.statusText.setText("Embedded Video");
                        } else {
                            this.statusText.setText(this.displayedMovieUrl);
                        }

                        this.searchingProgressBar.setVisibility(View.GONE);
                        this.statusText.setOnClickListener(this.playPauseClickListener);
                        this.playPauseImageButton.setOnClickListener(this.playPauseClickListener);
                        this.pendingUpdateInfoLayout.setVisibility(View.GONE);
                        this.syncingLayout.setVisibility(View.GONE);
                        if (this.isPlaybackActive()) {
                            this.playPauseImageButton.setVisibility(View.VISIBLE);
                            this.playPauseImageButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_pause));
                            this.playPauseImageButton.getBackground().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            this.playPauseImageButton.setBackground(this.getResources().getDrawable(R.drawable.ic_action_play));
                            this.playPauseImageButton.getBackground().setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }

        }
    }

    // forceFullscreen is not read here. Only fromLocalVideo is passed on.
    void resetControls(boolean fromLocalVideo, boolean forceFullscreen) {
        this.multipleVideosLabel.setOnClickListener(this.multipleVideosClickListener);

        this.showVideoLoadedPopup(fromLocalVideo);
    }

    // Returns getRootDomain(url) as is, and a URISyntaxException from it propagates to the caller.
    static String callGetRootDomain(String url) throws URISyntaxException {
        return getRootDomain(url);
    }

    private void showPurchasedState() {
        this.primaryButton.setText("Purchased");
        // Clearing the listeners makes the "Purchased" buttons inert.
        this.primaryButton.setOnClickListener(null);
        this.introPage2NextButton.setText("Next");
        this.introPage4UpgradeButton.setText("Purchased");
        this.introPage4UpgradeButton.setOnClickListener(null);
    }

    // Fallback chain: store app, then the Play web page, then a dialog if neither intent resolves.
    private void openStorePage(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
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
    private void showPlaybackFailure(boolean fromLocalVideo, boolean keepCurrentTab) {
        this.proxyStreamActive = false;
        if (!this.isCdnStream) {
            Log.d("MainActivity", "Trying over Proxy");
            this.isCdnStream = true;
            // autoNavigate or a YouTube page resend the cast command directly instead of
            // restarting playback.
            if (!this.autoNavigate && (this.currentWebpageUrl == null || !this.currentWebpageUrl.toLowerCase().contains("youtube.com"))) {
                if (this.directPlay) {
                    this.startPlayback(this.localVideoUrl, keepCurrentTab, true);
                } else {
                    this.startPlayback(this.movieUrlToPlay, keepCurrentTab, false);
                }
            } else if (this.directPlay) {
                sendPlaybackCommand(this.localVideoUrl, MainActivity.this.getLocalFileName(currentUri), MainActivity.this.getLocalFileName(currentUri) + "", false, true);
            } else {
                sendPlaybackCommand(this.movieUrlToPlay, this.currentWebpageUrl, this.movieUrlToPlay, false, false);
            }

        } else {
            this.isCdnStream = false;
            this.stopKeepAwakeService();

            this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(appContext);
                        dialog.setTitle(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_title));
                        if (fromLocalVideo) {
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
                                openScreenMirroring(MainActivity.this);
                            }
                        });
                        dialog.setNeutralButton(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_feedback), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MainActivity.this.showCastErrorFeedbackDialog();
                            }
                        });
                        // With history present and fromLocalVideo false, the message and the positive
                        // and negative buttons set above are replaced, because the builder keeps
                        // the last value for each.
                        if (MainActivity.getHistoryList(MainActivity.this) != null && !MainActivity.getHistoryList(MainActivity.this).isEmpty() && !fromLocalVideo) {
                            dialog.setMessage(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_open_video_msg));
                            dialog.setPositiveButton(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_open_video_btn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    getHistoryClickListener(MainActivity.this).onClick(MainActivity.getIframePopupLayout(MainActivity.this));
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

            String line;
            while ((line = reader.readLine()) != null) {

                this.injectedScript = this.injectedScript + "\n" + line;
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
        this.commandXml = this.prefs.getString("xft", "");
    }

    private void showAdBlockSnackbar() {
        // The snackbar appears only when the check count is exactly 30, never above or below it.
        // It is skipped while one is already on screen or once it has been shown.
        if (adBlockCheckCount != 30 || snackbarShown || snackbarVisible) return;
        // Set before building so a second call during construction or display returns early.
        // onDismissed clears it again.
        snackbarVisible = true;
        Snackbar snackbar = Snackbar.make(snackbarAnchor,
                        getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking),
                        Snackbar.LENGTH_LONG)
                .setActionTextColor(Color.WHITE).setDuration(7000)
                .setCallback(new Snackbar.Callback() {
                    @Override public void onShown(Snackbar s) {}
                    // Only the visible flag is reset here. snackbarShown stays true, so dismissing
                    // does not allow a repeat.
                    @Override public void onDismissed(Snackbar s, int e) { snackbarVisible = false; }
                })
                .setAction(getResources().getString(R.string.browser_adblocker_snackbar_action_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The dialog uses the static appContext. If that context has no window
                            // token, show() throws BadTokenException, which is caught and only
                            // logged below.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
                            builder.setTitle(getResources().getString(R.string.browser_adblocker_info_title));
                            builder.setMessage(getResources().getString(R.string.browser_adblocker_snackbar_popup_message_ads_tracking))
                                    .setCancelable(true)
                                    .setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface d, int i) {
                                                    // actionSource is assigned before callCheckAndShowAds so that
                                                    // the value is already set when callCheckAndShowAds runs.
                                                    actionSource = "snackbar_ad_detected";
                                                    callCheckAndShowAds(MainActivity.this);
                                                }
                                            })
                                    .setNegativeButton(getResources().getString(R.string.cast_upgrade_popup_later_button),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface d, int i) { d.cancel(); }
                                            });
                            builder.create().show();
                        } catch (WindowManager.BadTokenException e) {
                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                        }
                    }
                });
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.RED);
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setMaxLines(3);
        snackbar.show();
        snackbarShown = true;
    }

    /**
     * Launches the remote control app if installed, otherwise opens its store page.
     */
    private void openBrowserApp() {
        // The pro package is tried first. The regular package is only a fallback, and the store is
        // opened only when neither is installed.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(AppStatus.remoteControlProPackage);
        if (launchIntent == null) {
            launchIntent = getPackageManager().getLaunchIntentForPackage(AppStatus.remoteControlPackage);
        }
        if (launchIntent != null) {
            startActivity(launchIntent);
            return;
        }

        String referrerParam;
        // The referrer value is URL-encoded ("%3D" is "="), so it stays inside the single referrer
        // parameter. The source tag differs depending on autoNavigate.
        if(autoNavigate)
            referrerParam = "&referrer=" + "utm_source%3D2k-vtc-l-p-remote-f";
        else
            referrerParam = "&referrer=" + "utm_source%3D2k-vtc-l-f-remote-f";
        final Uri marketUri = Uri.parse("market://details?id=" + AppStatus.remoteControlPackage + referrerParam);
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // The store opens in its own document task and is not kept in history, so returning does
        // not leave a store screen on this app's back stack.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            // No store app: fall back to the web store page
            Uri httpUri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppStatus.remoteControlPackage + referrerParam);
            try {
                // The web fallback keeps the same referrer so both paths report the same source.
                startActivity(new Intent(Intent.ACTION_VIEW, httpUri));
            } catch (ActivityNotFoundException anfe2) {
                try {
                    // This is the last resort when neither a store app nor a browser can handle
                    // the link. It only informs the user.
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle(getResources().getString(R.string.no_browser_installed_title))
                            .setMessage(getResources().getString(R.string.no_browser_installed_msg))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {}
                                    });
                    builder.create().show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                }
            }
        }
    }

    /**
     * Static accessors let other classes read or call private members of this activity.
     */
    static FullScreenContentCallback getAdCallback(MainActivity a) { return a.adCallback; }
    static String getTvUserAgent(MainActivity a) { return a.tvUserAgent; }
    static boolean tryCloseWebView(MainActivity a) { return a.closeWebView(); }

    // Removes and destroys the overlay WebView; returns false if there was nothing to close.
    private boolean closeWebView() {
        // Nothing is changed unless all three views exist, so a partial state is left untouched
        // and reported as false.
        if (popupWebView == null || webViewPlaceholder == null || progressBar == null) return false;
        progressBar.setVisibility(View.GONE);
        webViewPlaceholder.setPadding(0, 0, 0, 0);
        // The WebView is detached from its parent before destroy(), since a WebView must not be
        // destroyed while still attached.
        webViewPlaceholder.removeView(popupWebView);
        popupWebView.stopLoading();
        popupWebView.destroyDrawingCache();
        popupWebView.freeMemory();
        // Clearing the clients stops page callbacks from reaching this activity during and after
        // teardown.
        popupWebView.setWebChromeClient(null);
        popupWebView.setWebViewClient(null);
        popupWebView.destroy();
        // Nulling the field makes a second call fail the guard above and return false.
        popupWebView = null;
        popupWebViewAttached = false;
        return true;
    }
    static RewardedAdLoadCallback getRewardedLoadCallback(MainActivity a) { return a.rewardedLoadCallback; }
    static ReviewInfo getReviewInfo(MainActivity a) { return a.reviewInfo; }
    static WebResourceResponse interceptWebRequest(MainActivity a, String callerTag, String url, Map headerMap,
                                                   WebView wv, WebResourceRequest request) {
        return a.interceptWebRequest(callerTag, url, headerMap, wv, request);
    }
    static OnUserEarnedRewardListener getRewardListener(MainActivity a) { return a.rewardListener; }
    static ProgressBar getSearchingProgressBar(MainActivity a) { return a.searchingProgressBar; }
    static void callResetCommand(MainActivity a) { a.resetCommand(); }

    private WebResourceResponse interceptWebRequest(String callerTag, String requestUrl, Map headers, WebView view, WebResourceRequest request) {

        if (adBlockEnabled
                && !adBlockDisabledForSite) {
            if (adFilter.isBlocked(requestUrl)) {
                Log.d("MainActivity", "jvd adblock URL blocked: " + requestUrl);
                return new WebResourceResponse("text/plain", "UTF-8",
                        new ByteArrayInputStream("".getBytes()));
            }
        } else if (!hasPremiumFeatures()
                && !snackbarShown
                && adFilter.isBlocked(requestUrl)) {
            if (blockedUrls != null
                    && !blockedUrls.contains(requestUrl)) {
                adBlockCheckCount++;
                blockedUrls.add(requestUrl);
                showAdBlockSnackbar();
            }
            return null;
        }

        if (requestUrl.toLowerCase(Locale.getDefault()).contains("google.com/recaptcha")
                || requestUrl.toLowerCase(Locale.getDefault()).contains("areyouhuman")) {
            return null;
        }

        if (requestUrl.toLowerCase(Locale.getDefault()).contains("s/search/audio/")) {
            return null;
        }
        if (requestUrl.toLowerCase(Locale.getDefault()).contains("accounts.google.com")) {
            return null;
        }

        if (isResourceUrl(requestUrl)) {
            return null;
        }
        if (requestUrl.toLowerCase(Locale.getDefault()).matches("^.*(\\.m4s)(#.*|\\?.*|$)")){
            return null;
        }
        if (!request.getMethod().equals("GET")) {
            return null;
        }


        if (requestUrl.contains("youtube.com/embed")) {
            (new Handler(Looper.getMainLooper())).postDelayed(() ->MainActivity.callResolveYoutubeManifest(this, requestUrl), 1000L);
        }


        if (requestUrl.contains("vimeo.com") && requestUrl.contains("/config?")) {
            runOnUiThread(() -> {
                showLoading(false);

            });
            (new Handler(Looper.getMainLooper())).postDelayed(() -> {


                        VideoExtractor.getInstance().fetchVideo(currentWebpageUrl, requestUrl, null, new ExtractionCallback() {
                            @Override
                            public void onFailure(Throwable throwable) {
                                // extraction errors are ignored
                            }

                            @Override
                            public void onSuccess(ExtractedVideo responseData) {


                                if (getDetectedMediaList(MainActivity.this) != null) {
                                    Iterator streamIterator = responseData.getStreams().values().iterator();


                                    while (streamIterator.hasNext()) {

                                        Object value = streamIterator.next();

                                        if (value != null) {
                                            String url = value.toString();

                                            if (!TextUtils.isEmpty(url)) {
                                                if (!getDetectedMediaList(MainActivity.this).contains(new MediaSource(url))) {
                                                    MainActivity.this.onMediaDetected(new MediaSource(url), false);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        });
                    },
                    3000L);
        }


        Request.Builder requestBuilder = new Request.Builder();
        okhttp3.Response response = null;
        try {
            requestBuilder.url(requestUrl);


            if (headers != null
                    && headers.entrySet() != null) {

                for (Object headerObject : headers.entrySet()) {

                    Map.Entry entry = (Map.Entry) headerObject;

                    if (entry != null
                            && !TextUtils.isEmpty((CharSequence) entry.getKey())
                            && !TextUtils.isEmpty((CharSequence) entry.getValue())) {
                        requestBuilder.header((String) entry.getKey(), (String) entry.getValue());
                    }
                }
            }

            String cookie = CookieManager.getInstance().getCookie(requestUrl);


            if (TextUtils.isEmpty(cookie)) {
                cookie = "";
            }

            if (requestUrl.contains("youtube.com") &&
                    !cookie.contains("hideBrowserUpgradeBox")) {
                cookie = cookie + (TextUtils.isEmpty(cookie) ? "" : "; ") + "hideBrowserUpgradeBox=true";
            }

            if (!TextUtils.isEmpty(cookie)) {
                requestBuilder.addHeader("Cookie", cookie);
            }


            if (this.desktopUserAgentEnabled) {
                requestBuilder.header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36");
            } else {
                requestBuilder.header("User-Agent", webViewUserAgent);
            }

            if (requestUrl.contains("cloudflare.com")) {
                requestBuilder.header("User-Agent", webViewUserAgent);
            }

            if (requestUrl.contains("megacloud.")) {
                requestBuilder.header("User-Agent", webViewUserAgent);
            }

            if (requestUrl.contains("youtube.com")) {
                requestBuilder.header("User-Agent", userAgent);
            }

            if (requestUrl.contains("https://iframe.mediadelivery.net")
                    && requestUrl.contains("playlist.drm")) {
                requestBuilder.header("User-Agent", userAgent);
            } else if (requestUrl.contains("mediadelivery.net")) {
                return null;
            }


            Request upstreamRequest = requestBuilder.build();
            response = this.noRedirectHttpClient.newCall(upstreamRequest).execute();

            if (response == null) {
                return null;
            }

            storeResponseCookies(response, requestUrl);
            String contentType = response.header("Content-Type", "");
            String locationUrl = requestUrl;
            if (response.isRedirect()) {
                if (this.redirectUrls == null) {
                    this.redirectUrls = new ArrayList<>();
                }

                if (!this.redirectUrls.contains(requestUrl)) {
                    this.redirectUrls.add(requestUrl);
                }

                String location = response.headers().get("location");
                if (!TextUtils.isEmpty(location)
                        && location.startsWith("http")) {
                    locationUrl = response.headers().get("location");
                } else {
                    // relative location: resolve against the requested URL
                    locationUrl = new URL(new URL(requestUrl), location).toString();
                }


                boolean alreadyDetected = false;

                if (detectedMediaList != null) {
                    String locationWithoutQuery = locationUrl.split("\\?")[0];
                    if (locationWithoutQuery == null) {
                        locationWithoutQuery = locationUrl;
                    }


                    for (Object item : detectedMediaList) {
                        if (((MediaSource) item).getUrl().contains(locationWithoutQuery)) {
                            alreadyDetected = true;
                        }
                    }
                }

                String locationContentType = response.header("content-type");

                if (response.body() != null) {
                    response.body().close();
                }

                response = null;

                // request the redirect target to find out its content type
                requestBuilder.url(locationUrl);
                Request locationRequest = requestBuilder.build();
                try {
                    response = this.noRedirectHttpClient.newCall(locationRequest).execute();
                } catch (Exception e) {
                    response = null;
                }

                if (response != null && response.body() != null) {
                    response.body().close();
                }

                String redirectMimeType;
                if (response != null) {
                    redirectMimeType = response.header("content-type");
                } else {
                    redirectMimeType = "";
                }

                if (TextUtils.isEmpty(redirectMimeType)) {
                    locationContentType = contentType;
                } else {
                    locationContentType = redirectMimeType;
                }

                if (!alreadyDetected) {
                    String finalLocationUrl = locationUrl;
                    String finalContentType = locationContentType;

                    (new Handler(Looper.getMainLooper())).postDelayed(() -> MainActivity.this.checkMediaRequest(finalLocationUrl, finalContentType, false, headers, requestBuilder), 3000L);
                }

                if (!TextUtils.isEmpty(redirectMimeType) && !redirectMimeType.contains("text/html")) {
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }

                    return null;
                } else {
                    WebResourceResponse redirectResponse = buildWebResponse(response, ("<script>location.href = " + JSONObject.quote(locationUrl) + ";</script>").getBytes(), 200, "OK");
                    Map cspHeaders = new HashMap<>();
                    cspHeaders.put("Content-Security-Policy", "script-src 'unsafe-inline'");
                    redirectResponse.setResponseHeaders(cspHeaders);

                    if (response != null && response.body() != null) {
                        response.body().close();
                    }

                    return redirectResponse;
                }
            } else if (response.code() == 200
                    || response.code() == 206) {


                if (response.header("Content-Type", "").toLowerCase().contains("text/html")) {

                    String scripts = "<script>" + this.injectedScript + "\n</script>";

                    if (this.adBlockEnabled) {
                        scripts = scripts.replace("var myYtAdblockerEnabled = false", "var myYtAdblockerEnabled = true");
                    }

                    if (this.desktopUserAgentEnabled) {
                        scripts = scripts.replace("var myUseragentDesktopEnabled = false", "var myUseragentDesktopEnabled = true");
                    }

                    String body = response.body().string();


                    if (body.contains("\uFFFD")) {
                        if (response.body() != null) {
                            response.body().close();
                        }
                        return null;
                    }
                    String prepend = "";
                    // pages that redirect via meta refresh are blocked
                    if (body.contains("http-equiv=\"refresh\"")) {
                        try {
                            Matcher metaRefresh = Pattern.compile("(?=[^>]*http-equiv=[\\'\\\"]?refresh)(?=[^>]*url=\\'?([^\\'\\\" >]+))").matcher(body);
                            while (metaRefresh.find()) {
                                if (!TextUtils.isEmpty(metaRefresh.group(0)))
                                    prepend = metaRefresh.group(0);
                                else if (!TextUtils.isEmpty(metaRefresh.group(1)))
                                    prepend = metaRefresh.group(1);
                                if (!TextUtils.isEmpty(prepend))
                                    break;
                            }
                        } catch (Exception e) {
                            // keep the URL found so far
                        }
                        try {
                            new URL(prepend);
                            String redirectUrl = prepend;

                            runOnUiThread(() -> {

                                MainActivity.this.showPopupRedirectDialog(currentWebpageUrl, redirectUrl);
                            });

                            WebResourceResponse blockedResponse = new WebResourceResponse("text/html", "UTF-8",
                                    new ByteArrayInputStream(("<html><head><title>Redirect Blocked</title></head><body style='margin-top: 100px; text-align: center; font-family: sans-serif'>\n" +
                                            "<h1 style='font-size: 4em'>Redirect Blocked</h1>" +
                                            "<h2 style='font-size: 2.5em'>An automatic redirect was blocked by TV Cast for your safety. Please navigate back and try again.</h2>" +
                                            "</body></html>").getBytes()));

                            if (response.body() != null) {
                                response.body().close();
                            }

                            return blockedResponse;
                        } catch (Exception e) {
                            Log.d("MainActivity", "jvd test");
                        }
                    }

                    // inject the script before the first script in the head, or at the end of the head
                    int index = body.indexOf("</head>");
                    if (index != -1) {
                        if (body.substring(0, index).indexOf("<script") != -1) {
                            if (body.indexOf("<script") != -1) {
                                body = body.replaceFirst(Pattern.quote("<script"), Matcher.quoteReplacement(scripts + "<script"));
                            } else {
                                body = "";
                            }
                        } else {
                            body = body.replace("</head>", scripts + "</head>");
                        }

                    } else if (body.indexOf("<script") != -1) {
                        body = body.replaceFirst("<script", Matcher.quoteReplacement(scripts + "<script"));
                    }


                    index = body.indexOf("<!DOCTYPE html");
                    prepend = "";
                    if (index > 0) {
                        prepend = body.substring(index, body.length());
                    } else {
                        prepend = body;
                    }

                    WebResourceResponse scriptedResponse = buildWebResponse(response, prepend.getBytes(StandardCharsets.UTF_8), -1, null);


                    if (response.body() != null) {
                        response.body().close();
                    }

                    return scriptedResponse;
                } else {
                    boolean alreadyDetected = false;

                    if (detectedMediaList != null) {
                        String urlWithoutQuery = requestUrl.split("\\?")[0];
                        if (urlWithoutQuery == null) {
                            urlWithoutQuery = requestUrl;
                        }


                        for (Object item : detectedMediaList) {
                            if (((MediaSource) item).getUrl().contains(urlWithoutQuery)) {
                                alreadyDetected = true;
                            }
                        }
                    }

                    if (!alreadyDetected) {
                        (new Handler(Looper.getMainLooper())).postDelayed(() -> MainActivity.this.checkMediaRequest(requestUrl, contentType, false, headers, requestBuilder), 3000L);
                    }

                    // large files are left to the WebView instead of being buffered
                    boolean isLargeFile = response.body().contentLength() > 1000000L;
                    boolean isLargeRange = false;
                    if (!isLargeFile) {

                        if (response.body().contentLength() == -1L
                                && !TextUtils.isEmpty(response.header("Content-Range", "").toLowerCase())) {
                            String contentRange = response.header("Content-Range", "").toLowerCase();
                            if (contentRange.contains("/*") || contentRange.contains("/") &&
                                    Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1)) > 1000000) {
                                isLargeRange = true;
                            }
                        }

                        if (!isLargeFile && !isLargeRange) {
                            WebResourceResponse bufferedResponse = buildWebResponse(response, response.body().bytes(), -1, "");

                            if (response.body() != null) {
                                response.body().close();
                            }
                            return bufferedResponse;
                        } else {
                            if (response.body() != null) {
                                response.body().close();
                            }
                            return null;
                        }
                    } else {
                        if (response.body() != null) {
                            response.body().close();
                        }
                        return null;
                    }

                }
            } else {
                if (response.body() != null) {
                    response.body().close();
                }
                return null;
            }
        } catch (Exception e) {
            if (response != null) {
                response.body().close();
            }
        } finally {
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }

        return null;
    }

    private void openFilePicker() {
        adblockSettingsChanged = true;
        settingsRequested = true;
        settingsOpened = true;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("*/*"); // Set the type for which files you want to open
        try {
            startActivityForResult(intent, 1);
        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(instance);
                        String alertTitle = appContext.getResources().getString(R.string.cast_local_videos_not_supported_title);
                        String alertMsg = appContext.getResources().getString(R.string.cast_local_videos_not_supported_msg);
                        alertDialogBuilder.setTitle(alertTitle)
                                .setMessage(alertMsg)
                                .setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }
                }
            });
        }
    }

    private void setupWebView(boolean resetState) {
        if (webView == null) {
            webView = new WebView(this) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Check if the key event is the Back button (keyCode == 4)
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Only react when the key is released
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            // Handle it like the activity's back button
                            onBackPressed();
                            return true; // Indicate that the event was handled
                        }
                    }
                    // For other keys, let the default system behavior process them
                    return super.dispatchKeyEvent(event);
                }
            };

            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

            //directory path for database
            String databasePath = this.getApplicationContext()
                    .getDir("database", Context.MODE_PRIVATE).getPath();

            //webview settings
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            if (WebViewFeature.isFeatureSupported("SERVICE_WORKER_BASIC_USAGE")) {
                ServiceWorkerControllerCompat.getInstance().setServiceWorkerClient(new ServiceWorkerClientCompat() {
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                        try {
                            if (request.getUrl().toString().toLowerCase().startsWith("http")) {
                                WebResourceResponse override = interceptWebRequest(MainActivity.this, "shouldIntercept (ServiceWorker)", request.getUrl().toString(), request.getRequestHeaders(), MainActivity.this.webView, request);
                                if (null != override) {
                                    return override;
                                }
                            }
                        } catch (Exception ex) {
                        }
                        return null;
                    }
                });
            }

            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDatabasePath(databasePath);

            webSettings.setSaveFormData(true);
            webSettings.setSavePassword(true);

            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            try {
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) CookieManager.setAcceptFileSchemeCookies(true);
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) cookieManager.setAcceptThirdPartyCookies(webView, true);
                cookieManager.setAcceptCookie(true);
                cookieManager.removeExpiredCookie();
            } catch (Exception ex) {
            }

            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setDisplayZoomControls(false);
                webSettings.setAllowContentAccess(true);
            }
            //add a JavaScript interface to inject into the web page
            webView.addJavascriptInterface(new MyJavaScriptInterface(this), "HtmlViewer");

            //set web view client
            chromeClient = new MainChromeClient();
            webView.setWebChromeClient(chromeClient);
            webClient = new InterceptingWebViewClient();
            webView.setWebViewClient(webClient);

            //adding view to layout
            if (null == webViewPlaceholder) {
                webViewPlaceholder = findViewById(R.id.webViewPlaceholder);
            }
            webViewPlaceholder.addView(webView);

            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent browserMotionEvent) {
                    boolean consumed = false;
                    switch (browserMotionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            hasTouched = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            return consumed;
                    }
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                    return consumed;
                }
            });
            webViewUserAgent = webView.getSettings().getUserAgentString();
            if (resetState) {
                navigate(true, false, false);
            }
        }
    }

    private void setPlaybackPaused(boolean paused) {
        disableControls();
        String command;
        if (paused) {
            command = "PAUSE";
        } else {
            command = "PLAY";
        }
        isPaused = paused;

        sendCommand(command, false);
    }

    private void resetCommand() {
        commandXml = "<?xml version=\"1.0\"?>\r\n";
        commandXml += "<rss version=\"2.0\">\r\n";
        commandXml += "<channel>\r\n";
        commandXml += "<item>\r\n";
        commandXml += "<command>EMPTY</command>\r\n";
        commandXml += "<commandTimestamp>" + (System.currentTimeMillis() / 1000) + "</commandTimestamp>\r\n";
        commandXml += "</item>\r\n";
        commandXml += "</channel>\r\n";
        commandXml += "</rss>";
        prefsEditor.putString("xft", commandXml);
        prefsEditor.commit();
    }

    private WebResourceResponse buildWebResponse(Response response,
                                                 byte[] data,
                                                 int overrideRespCode,
                                                 String overrideRespPhrase) {
        if (response.request().url().toString().contains("/ajax/")) {
            if (response.request().url().toString().contains("/getSources")) {
                return null;
            }
        }

        Map<String, String> respHeader = new HashMap<String, String>();
        Headers responseHeaders = response.headers();
        for (int i = 0; i < response.headers().size(); i++) {
            respHeader.put(responseHeaders.name(i), responseHeaders.value(i));
        }
        int overrideRespCodeTemp = overrideRespCode;
        String overrideRespPhraseTemp = overrideRespPhrase;
        if (overrideRespCodeTemp < 0 || TextUtils.isEmpty(overrideRespPhraseTemp)) {
            overrideRespCodeTemp = response.code();
            if (TextUtils.isEmpty(response.message())) {
                overrideRespPhraseTemp = "OK";
            } else {
                overrideRespPhraseTemp = response.message();
            }
        }

        InputStream dataStream = null;
        try {
            dataStream = new ByteArrayInputStream(data);

            String mimeType = "";
            if (response.body().contentType() != null && response.body().contentType().type() != null && !TextUtils.isEmpty(response.body().contentType().type().toString())) {
                mimeType = response.body().contentType().type();
                if (response.body().contentType().subtype() != null && !TextUtils.isEmpty(response.body().contentType().subtype().toString())) {
                    mimeType += "/" + response.body().contentType().subtype();
                }
            }
            if (null != response.body()) response.body().close();
            WebResourceResponse resp = new WebResourceResponse("", "", dataStream);
            resp.setMimeType(mimeType);
            resp.setEncoding("utf-8");
            if (respHeader.size() > 0) {
                resp.setResponseHeaders(respHeader);
            }
            resp.setStatusCodeAndReasonPhrase(overrideRespCodeTemp, overrideRespPhraseTemp);
            return resp;
        } catch (Exception ex) {
            if (null != response.body()) response.body().close();
            if (null != dataStream) {
                try {
                    dataStream.close();
                } catch (IOException e) {

                }
            }

            return null;
        } finally {
            if (null != response.body()) response.body().close();
            if (null != dataStream) {
                try {
                    dataStream.close();
                } catch (IOException e) {

                }

            }
        }
    }

    private void startPlayback(String movieUrl, boolean proxy, boolean direct) {
        if (!AppStatus.getInstance(appContext).checkNetworkConnection(appContext, true)) {
            return;
        }
        if (!castAvailable) {
            showConnectionStatus();
            return;
        }
        if (TextUtils.isEmpty(movieUrlToPlay) && TextUtils.isEmpty(movieUrl)) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
                        String alertTitle = getResources().getString(R.string.cast_not_movielink_title);
                        String alertMsg = getResources().getString(R.string.cast_not_movielink_msg);
                        alertDialogBuilder.setTitle(alertTitle)
                                .setMessage(alertMsg)
                                .setCancelable(true)
                                .setNegativeButton(getResources().getString(R.string.cast_not_movielink_report_website), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        showReportThanksDialog();
                                    }
                                })
                                .setPositiveButton(getResources().getString(R.string.ok), null);

                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }
                }
            });

            return;
        }
        if (!TextUtils.isEmpty(movieUrl) && !direct) {
            movieUrlToPlay = movieUrl;
            playingMovieUrl = movieUrl;
        }
        de.zallarex.video.tv.cast.browser.lg.MediaSource selectedMovie = null;
        int mediaCount = detectedMediaList.size();
        for (int i = 0; i < mediaCount; i++) {
            de.zallarex.video.tv.cast.browser.lg.MediaSource ms = (de.zallarex.video.tv.cast.browser.lg.MediaSource) detectedMediaList.get(i);
            if (ms.getUrl().equals(movieUrlToPlay)) {
                selectedMovie = ms;
            }
        }
        String movieTitle = "", mimeType = "";
        boolean isHls = false, isDash = false;
        if (null != selectedMovie) {
            mimeType = selectedMovie.getContentType();
            isHls = mimeType.toLowerCase().contains("mpegurl");
            isDash = mimeType.toLowerCase().contains("dash");
            movieTitle = selectedMovie.getTitle();
        }
        String scheme = "";
        String host = "";
        if (direct) {
            directPlay = true;
            adDetected = false;
            castVideo(direct);
            return;
        } else if (movieUrlToPlay.contains(".ism/Manifest")) {
            directPlay = false;
            adDetected = false;
            castVideo(direct);
            return;
        } else if (movieUrlToPlay.contains(".mp4") && !movieUrlToPlay.contains("m3u8") && !isHls) {
            directPlay = false;
            adDetected = false;
            castVideo(direct);
            return;
        } else if (movieUrlToPlay.contains("m3u8") || isHls) {
            Uri uri = Uri.parse(movieUrlToPlay);
            if (null != uri) {
                host = uri.getHost();
                scheme = uri.getScheme();
            }
            streamOrigin = scheme + "://" + host;
            directPlay = false;
            if (proxy) {
                adDetected = true;
                castVideo(direct);
                return;
            }
            loadHlsPlaylist(movieUrlToPlay, movieTitle);
        } else {
            directPlay = false;
            adDetected = false;
            castVideo(direct);
        }
    }

    private void sendPlaybackCommand(String movieUrl, String movieTitle,
                                     String playingText, boolean paused, boolean videoLoading) {
        de.zallarex.video.tv.cast.browser.lg.MediaSource selectedMovie = null;
        int mediaCount = detectedMediaList.size();
        for (int i = 0; i < mediaCount; i++) {
            de.zallarex.video.tv.cast.browser.lg.MediaSource ms = (de.zallarex.video.tv.cast.browser.lg.MediaSource) detectedMediaList.get(i);
            if (ms.getUrl().equals(movieUrlToPlay)) {
                selectedMovie = ms;
            }
        }
        String selectedTitle = "";
        if (null != selectedMovie) {
            selectedTitle = selectedMovie.getTitle();
        }

        startKeepAliveService();
        if (movieUrlToPlay.contains(".mycdn.me") ||
                movieUrlToPlay.contains(".vkuser.net") ||
                movieUrlToPlay.contains(".plground.live") ||
                movieUrlToPlay.contains("kmsd.online") ||
                selectedTitle.contains("newplayjj.com") ||
                movieUrlToPlay.contains(".vcdnx.com") ||
                movieUrlToPlay.contains(".skai.gr") ||
                movieUrlToPlay.contains(".pollipop.com") ||
                movieUrlToPlay.contains(".mediadelivery.net") ||
                movieUrlToPlay.contains(".okcdn.net")) isCdnStream = true;
        if (movieUrlToPlay.contains("latestview.co") ||
                movieUrlToPlay.contains("tafufcaftzedjvp.click") ||
                movieUrlToPlay.contains(".video-lk-ok-ii.store") ||
                movieUrlToPlay.contains(".goodstream.one") ||
                movieUrlToPlay.contains("mcloud.vvid30c.site") ||
                movieUrlToPlay.contains(".megacdn.co") ||
                movieUrlToPlay.contains(".luminousstreamhaven.com") ||
                movieUrlToPlay.contains(".globalcdn") ||
                movieUrlToPlay.contains(".playm4u.xyz")) isCdnStream = true;
        String manifestRegex = "https://manifest.googlevideo.com/.*\\.m3u8";

        Pattern pattern = Pattern.compile(manifestRegex);
        Matcher matcher = pattern.matcher(movieUrlToPlay);

        while (matcher.find()) {
            isCdnStream = true;
        }
        // Streams that need it are routed through the local proxy server
        String proxiedUrl = "";
        if (adLoaded || proxyStreamActive || isCdnStream || isMediaPaused) {
            proxiedUrl = movieUrl.replace("http://", "http://" + AppStatus.getInstance(MainActivity.appContext).getIpAddress() + ":" + proxyPort + "/dlnaproxy/")
                    .replace("https://", "http://" + AppStatus.getInstance(MainActivity.appContext).getIpAddress() + ":" + proxyPort + "/dlnaproxys/");
        }
        commandXml = "";
        String timeStamp = (System.currentTimeMillis() / 1000) + "";
        String displayTitle = playingText;
        if (!videoLoading && ((null != currentWebpageUrl && currentWebpageUrl.toLowerCase().contains("youtube.com")) || (null != movieUrl && movieUrl.toLowerCase().contains("googlevideo.com")))) {
            if (!TextUtils.isEmpty(videoTitle)) {
                displayTitle = videoTitle;
            } else {
                displayTitle = "Video";
            }
        }
        commandPending = true;

        commandXml = "<?xml version=\"1.0\"?>\r\n";
        commandXml += "<rss version=\"2.0\">\r\n";
        commandXml += "<channel>\r\n";
        commandXml += "<item>\r\n";
        commandXml += "<title><![CDATA[" + cdataContent(movieTitle) + "]]></title>\r\n";
        commandXml += "<link><![CDATA[" + cdataContent(adLoaded || proxyStreamActive || isCdnStream || isMediaPaused ? proxiedUrl : movieUrl) + "]]></link>\r\n";
        commandXml += "<description><![CDATA[Playing: " + cdataContent(displayTitle) + "]]></description>\r\n";
        commandXml += "<icon>images/logo/tele_baern.png</icon>\r\n";
        commandXml += "<timestamp>" + timeStamp + "</timestamp> \r\n";
        String command = "PLAY";
        if (adDetected) {
            commandXml += "<command>" + command + "</command>\r\n";
            commandXml += "<commandTimestamp>" + timeStamp + "</commandTimestamp>\r\n";
        } else {
            commandXml += "<command>" + command + "</command>\r\n";
            commandXml += "<commandTimestamp>" + timeStamp + "</commandTimestamp>\r\n";
        }
        commandXml += "</item>\r\n";
        commandXml += "</channel>\r\n";
        commandXml += "</rss>";
        prefsEditor.putString("xft", commandXml);
        prefsEditor.commit();
        playingMovieUrl = movieUrlToPlay;
        if (null != webView) {
            webView.stopLoading();
            historyIndex = 0;
            castState = 0;
            snackbarShown = false;
            snackbarVisible = false;
            adBlockCheckCount = 0;
            if (null != blockedUrls) {
                cacheLock.writeLock().lock();
                try {
                    blockedUrls.clear();
                } catch (Exception ex) {

                }
                cacheLock.writeLock().unlock();
            }
            lastError = "";
            hasTouched = true;
            loadFailed = false;
            adBlockerOn = true;
            if (TextUtils.isEmpty(contentType)) {
                webView.reload();
            }
            if (null != chromeClient) {
                chromeClient.exitFullscreen();
            }
        }
        int overlayDelay = 6000;
        if (!hasPremiumFeatures()) {
            overlayDelay = 0;
        }
        new Handler().postDelayed(new DeferredUiTask(this, videoLoading, paused), overlayDelay);
        if (videoLoading) {
            isVideoLoading = true;
        } else {
            isVideoLoading = false;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                getPendingUpdateInfoLayout(MainActivity.this).setVisibility(View.VISIBLE);
                getCastLabel(MainActivity.this).setVisibility(View.GONE);
                getMultipleVideosLabel(MainActivity.this).setOnClickListener(null);
            }
        });
    }

    private static String cdataContent(String value) {
        return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
    }

    private void requestNotificationPermission() {
        requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 31);
    }

    private void destroyWebView() {
        if (null != webView) {
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.destroyDrawingCache();
            webView.freeMemory();

            // Clear the references
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            // Remove the WebView from its parent view
            if (null != webViewPlaceholder) {
                webViewPlaceholder.removeView(webView);
            }

            // Remove all views associated with the WebView
            webView.removeAllViews();

            // Finally, destroy the WebView instance
            webView.destroy();

            webView = null;
        }
    }

    private void emptyAction() {}

    static RelativeLayout getMainLayout(MainActivity activity) {
        return activity.mainLayout;
    }

    static SharedPreferences getPrefs(MainActivity activity) {
        return activity.prefs;
    }

    static void runSetupWebView(MainActivity activity, boolean resetState) {
        activity.setupWebView(resetState);
    }

    static AlertDialog getAlertDialog(MainActivity activity) {
        return activity.alertDialog;
    }

    static SharedPreferences.Editor getPrefsEditor(MainActivity activity) {
        return activity.prefsEditor;
    }

    static void runSendPlaybackCommand(MainActivity activity, String movieUrl, String movieTitle,
                                       String playingText, boolean paused, boolean videoLoading) {
        activity.sendPlaybackCommand(movieUrl, movieTitle, playingText, paused, videoLoading);
    }

    static View getOverlayView(MainActivity activity) {
        return activity.overlayView;
    }

    static String getContentType(MainActivity activity) {
        return activity.contentType;
    }

    static void runDestroyWebView(MainActivity activity) {
        activity.destroyWebView();
    }

    static FirebaseCrashlytics getCrashlytics(MainActivity activity) {
        return activity.crashlytics;
    }

    static boolean getAppPaused(MainActivity activity) {
        return activity.appPaused;
    }

    static void runStopCasting(MainActivity activity) {
        activity.stopCasting();
    }

    static TextView getStatusText(MainActivity activity) {
        return activity.statusText;
    }

    static RelativeLayout getIntroPage5Layout(MainActivity activity) {
        return activity.introPage5Layout;
    }

    static boolean runIsBinaryMimeType(MainActivity activity, String mime) {
        return activity.isBinaryMimeType(mime);
    }

    static HorizontalScrollView getTabScrollView(MainActivity activity) {
        return activity.tabScroll;
    }

    static void runStopServicesAndFinish(MainActivity activity) {
        activity.stopServerAndFinish();
    }

    private void onCastSessionEnded() {
        stopCast();
        isCdnStream = false;
        proxyStreamActive = false;
        // Scheduled three seconds after the state below is reset; runOnUiThread makes sure
        // refreshCastUi runs on the UI thread whatever looper this Handler is bound to.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshCastUi(MainActivity.this);
                    }
                });
            }
        }, 3000);
        castAvailable = false;
        castPaused = false;
        // -1 is the reset value both teardown paths use for position and duration.
        positionMs = -1;
        durationMs = -1;
        isPaused = false;
        playbackStopped = true;
        isBuffering2 = false;
        commandPending = false;
        fullscreenActive = false;
        isBuffering = false;
        isLiveStream = false;
        isVideoLoading = false;
        pendingUpdateInfoLayout.setVisibility(View.GONE);
        syncingLayout.setVisibility(View.GONE);
        statusText.setOnClickListener(homeClickListener);
        multipleVideosLabel.setOnClickListener(multipleVideosClickListener);
        // Called after the listeners and visibilities are restored so the redraw reflects them.
        enablePlaybar();
    }

    /**
     * Every title and subtitle is blanked so only the toolbar's own views show.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle("");
            getSupportActionBar().setWindowTitle("");
        } catch (Throwable e) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                AlertDialog alert = builder.create();
                alert.setTitle(getResources().getString(R.string.actionbar_error_appcompat_title));
                alert.setMessage(getResources().getString(R.string.actionbar_error_appcompat_msg));
                alert.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            } catch (WindowManager.BadTokenException e2) {
                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
            }
        }
    }

    /**
     * Static accessors give other classes reach into this activity's private state.
     */
    static ProgressDialog getLoadingDialog(MainActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Returns iframePopupLayout.
     */
    static RelativeLayout getIframePopupLayout(MainActivity activity) {
        return activity.iframePopupLayout;
    }


    private void updateMenuState(boolean loading) {

        // With no connection the current URL is overwritten with about:blank. That never matches
        // the start-page test below, so the full navigation set is shown.
        if (!AppStatus.getInstance(appContext).hasAnyConnection)
        {
            currentWebpageUrl = "about:blank";
        }

        if (optionsMenu != null) {
            // The cast start page hides the browser navigation
            if (currentWebpageUrl != null && currentWebpageUrl.contains("/tv-cast") && currentWebpageUrl.contains("/index.html")) {
                if (actionBarBackground != null) {
                    actionBarBackground.setVisibility(View.VISIBLE);
                }
                optionsMenu.findItem(R.id.back_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.forward_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.home_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.edit_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.refresh_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(false);
            } else {
                if (actionBarBackground != null) {
                    actionBarBackground.setVisibility(View.GONE);
                }
                optionsMenu.findItem(R.id.back_menu_item).setVisible(true);
                optionsMenu.findItem(R.id.forward_menu_item).setVisible(true);
                optionsMenu.findItem(R.id.home_menu_item).setVisible(true);
                optionsMenu.findItem(R.id.edit_menu_item).setVisible(true);

                // The flag picks which of refresh and cancel-loading is visible. Exactly one of
                // the two is ever shown.
                if (loading) {

                    optionsMenu.findItem(R.id.refresh_menu_item).setVisible(false);
                    optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(true);

                } else {
                    optionsMenu.findItem(R.id.refresh_menu_item).setVisible(true);
                    optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(false);
                }
            }
        }
    }

    private void stopCasting() 
    {
        // The exit command goes out first, before any local state is cleared.
        sendCommand("EXIT", true);
        tvUserAgent = "";
        isCdnStream = false;
        proxyStreamActive = false;
        castEnabled = false;
        playbarUpdateRunning = false;
        castAvailable = false;
        // Unlike onCastSessionEnded, which sets castPaused to false, this path leaves it true.
        castPaused = true;
        positionMs = -1;
        durationMs = -1;
        isPaused = false;
        playbackStopped = true;
        isBuffering2 = false;
        commandPending = false;
        fullscreenActive = false;
        isBuffering = false;
        isLiveStream = false;
        isVideoLoading = false;

        // Ten seconds after the exit command, onCastStart runs on the UI thread. Every flag above
        // is already reset by then, so it sees a stopped session.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endCastPause(MainActivity.this);

                    }
                });

            }
        }, 10000);

        supportInvalidateOptionsMenu();
        
        // The cast panel is swapped back for the status text only when the play bar is enabled.
        if (playbarEnabled) 
        {
            castPanel.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            playbarUpdateRunning = false;
        }
        playPauseImageButton.setVisibility(View.GONE);
        // The status text is rewritten only when a movie URL was displayed. The title source is
        // chosen in order: page title for YouTube or tv-cast pages, a fixed label for embedded
        // googlevideo streams, else the raw URL.
        if (!TextUtils.isEmpty(displayedMovieUrl)) 
        {
            // Lower-cased first, so the host match ignores case.
            if (currentWebpageUrl != null && (currentWebpageUrl.toLowerCase().contains("youtube.com") || currentWebpageUrl.toLowerCase().contains("vendor.example/tv-cast"))) 
            {
                statusText.setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + videoTitle);
            } 
            else if (embeddedPlayerUrl != null && embeddedPlayerUrl.contains("googlevideo.com")) 
            {
                statusText.setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + "Embedded Video");
            } 
            else 
            {
                statusText.setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + displayedMovieUrl);
            }
            searchingProgressBar.setVisibility(View.GONE);
            statusText.setOnClickListener(homeClickListener);
        }
        multipleVideosLabel.setOnClickListener(multipleVideosClickListener);

        // Runs on every path, so the bars hide and the listeners are reattached even when no movie
        // URL was shown.
        pendingUpdateInfoLayout.setVisibility(View.GONE);
        syncingLayout.setVisibility(View.GONE);
        statusText.setOnClickListener(homeClickListener);
        // Comes last so the controls are redrawn from the reset flags.
        enablePlaybar();
    }

    /**
     * Delegates to exitFullscreen.
     */
    static void callExitFullscreen(MainActivity activity) {
        activity.exitFullscreen();
    }

    /**
     * Case-sensitive substring test. 'video/webm; codecs="vp9"' returns true, "VP9" returns false,
     * and null or empty returns false.
     */
    public boolean isVp9Codec(String mimeType) 
    {
        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("vp9")) 
        {
            return true;
        }
        return false;
    }

    static String getEmbeddedPlayerUrl(MainActivity activity) {
        return activity.embeddedPlayerUrl;
    }

    static TextView getCastLabel(MainActivity activity) {
        return activity.statusText;
    }

    /**
     * Delegates to resolveYoutubeManifest; nothing is displayed here directly.
     */
    static void callResolveYoutubeManifest(MainActivity activity, String value) {
        activity.resolveYoutubeManifest(value);
    }

    static String resolveDeviceType(MainActivity activity, String value) {
        return activity.detectDeviceType(value);
    }

    static void callEnablePlaybar(MainActivity activity) {
        activity.enablePlaybar();
    }

    static int getLaunchCount(MainActivity activity) {
        return activity.launchCount;
    }

    /**
     * Writes adBlockDisabledForSite.
     */
    static void setAdBlockDisabledForSite(MainActivity activity, boolean value) {
        activity.adBlockDisabledForSite = value;
    }

    static void setProgressDialog(MainActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
    }

    static boolean isCastActive(MainActivity activity) {
        return activity.isCastReady();
    }

    static ImageButton getDeleteUrlButton(MainActivity activity) {
        return activity.deleteUrlButton;
    }

    /**
     * Returns streamOrigin.
     */
    static String getStreamOrigin(MainActivity activity) {
        return activity.streamOrigin;
    }

    /**
     * Returns lastVisitedUrl.
     */
    static String getLastVisitedUrl(MainActivity activity) {
        return activity.lastVisitedUrl;
    }

    /**
     * Reads directPlay.
     */
    static boolean isDirectPlay(MainActivity activity) {
        return activity.directPlay;
    }

    static boolean isPlaybackActive(MainActivity activity) {
        return activity.isPlaybackActive();
    }

    /**
     * Controls are disabled before the command is sent. The offset is appended as a decimal
     * string, e.g. 90000 gives "SEEK-90000".
     */
    private void sendSeek(int ms) {
        disableControls();
        sendCommand("SEEK-" + ms, false);
    }

    /**
     * Null or empty yields false. The match is a case-insensitive substring test, so "Image/PNG"
     * and "application/json; charset=utf-8" both return true.
     */
    private boolean isBinaryMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        return mimeType.toLowerCase(Locale.getDefault()).contains("image/")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/mp2t")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/javascript")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/json")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/gzip")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/pdf")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/xml")
                || mimeType.toLowerCase(Locale.getDefault()).contains("text/vtt");
    }

    /**
     * Every parameter is appended with '&', so the chosen base string has to carry its own query
     * already. The result ends like "&v=<version>&r=<country>&m=<value>&re=<value>".
     */
    public String buildHomepageUrl() {
        StringBuilder bi = new StringBuilder(getResources().getString(
                        (autoNavigate) ?
                                R.string.browser_cast_homepage_pro :
                                R.string.browser_cast_homepage_free))
                .append("&v=").append(AppStatus.getInstance(this).getAppVersion(false, LicenseChecker.isUltimateUnlocked(this)))
                .append("&r=").append(AppStatus.getInstance(this).getCountryCode())
                .append("&m=").append(hasCompanionApp())
                .append("&re=").append(AppStatus.getInstance(this).isRemoteAppInstalled());
        return bi.toString();
    }

    /**
     * Falls back to the localized local-videos title when the URI is null, its scheme is neither
     * content nor file, or the lookup fails.
     */
    public String getLocalFileName(Uri uri) {
        Cursor cursor = null;
        try {
            // The query runs before the null check. Any exception is swallowed and leaves the
            // cursor null.
            cursor = appContext.getContentResolver().query(uri, null, null, null, null, null);
        } catch (Exception e) {
        }
        String fileName = appContext.getResources().getString(R.string.cast_local_videos_title);
        if (uri != null)
        {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                try {
                    // Only the first row is read. The cursor is closed in finally whether the read
                    // succeeds or not.
                    if (cursor != null && cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme()))
            {
                try
                {
                    File file = new File(uri.getPath());
                    // Keeps the part after the last slash, e.g. "/sdcard/Movies/clip.mp4" gives
                    // "clip.mp4".
                    fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                } catch (Exception e) {
                }
            }
        } else {
            // A null URI posts an error dialog to the UI thread and still returns the default
            // title.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        new AlertDialog.Builder(appContext)
                                .setTitle(getResources().getString(R.string.cast_local_videos_loading_failed_title)).setMessage(String.format(getResources().getString(R.string.cast_local_videos_video_loading_failed_msg), "Unknown"))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                openScreenMirroring(MainActivity.this);
                                            }
                                        }).create().show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });
        }
        return fileName;
    }

    public boolean showRatingDialog() {
        // The prompt shows only on launch counts that are at least 5 and a multiple of 9, and only
        // while ratingRemindLater is set. For example 9, 18 and 27 qualify, while 5, 10 and 12
        // do not.
        if (launchCount >= 5 && launchCount % 9 == 0 && ratingRemindLater) {
            String title = getResources().getString(R.string.rating_intro_default_title);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle(title)
                        .setMessage(getResources().getString(R.string.rating_intro_msg))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.rating_intro_yes_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // When the user clicks the Yes button, show the main rating dialog.
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                            builder.setTitle(getResources().getString(R.string.rating_main_title))
                                                    .setMessage(getResources().getString(R.string.rating_main_msg))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.rating_main_ok_button),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // When the user clicks the OK button, send them to the Play Store, where they can read reviews and post their own.
                                                                    setRatingRemindLater(MainActivity.this, false);
                                                                    getPrefsEditor(MainActivity.this).putBoolean("ratingRemindLater", isRatingRemindLater(MainActivity.this));
                                                                    getPrefsEditor(MainActivity.this).commit();
                                                                    // Ultimate licence holders are sent to the ultimate
                                                                    // listing; everyone else to this app's own package.
                                                                    Uri uri = Uri.parse("market://details?id=" + (LicenseChecker.isUltimateUnlocked(appContext.getApplicationContext()) ? "de.zallarex.video.tv.cast.browser.ultimate" : appContext.getPackageName()));
                                                                    Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                                                                    goToPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                                    try {
                                                                        startActivity(goToPlayStore);
                                                                    } catch (ActivityNotFoundException e) {
                                                                        // This in case if Google Play is not installed on device
                                                                        uri = Uri.parse("https://play.google.com/store/apps/details?id=" + (LicenseChecker.isUltimateUnlocked(appContext.getApplicationContext()) ? "de.zallarex.video.tv.cast.browser.ultimate" : appContext.getPackageName()));
                                                                        try {
                                                                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                                        } catch (ActivityNotFoundException e2) {
                                                                            // This in case if user not have installed any web browser on device
                                                                            try {
                                                                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                                                                builder.setTitle(getResources().getString(R.string.no_browser_installed_title))
                                                                                        .setMessage(getResources().getString(R.string.no_browser_installed_msg))
                                                                                        .setCancelable(true)
                                                                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                                                                new DialogInterface.OnClickListener() {
                                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                                    }
                                                                                                });
                                                                                builder.create().show();
                                                                            } catch (WindowManager.BadTokenException e3) {
                                                                                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }).setNeutralButton(getResources().getString(R.string.rating_main_no_button),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // When the user clicks the No button, hide the dialog.
                                                                    setRatingRemindLater(MainActivity.this, false);
                                                                    getPrefsEditor(MainActivity.this).putBoolean("ratingRemindLater", isRatingRemindLater(MainActivity.this));
                                                                    getPrefsEditor(MainActivity.this).commit();
                                                                }
                                                            }).setNegativeButton(getResources().getString(R.string.rating_main_later_button),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) { // Do nothing
                                                                }

                                                            });
                                            builder.create().show();
                                        } catch (WindowManager.BadTokenException e) {
                                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.rating_intro_no_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the intro hands over to the second flow rather than
                                // just closing.
                                showFeedbackDialog();
                            }
                        });

                builder.create().show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
            }
            // Returns true whenever the launch condition held, even if a BadTokenException kept
            // the dialog from appearing.
            return true;

        } else {
            return false;
        }
    }

    /**
     * Returns -1 when the size cannot be determined. Content URIs read the SIZE column of the
     * first row.
     */
    public long getLocalFileSize(Uri selectedVideoURI) 
    {
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(selectedVideoURI, null, null, null, null, null);
        } catch (Exception e) {
        }
        long size = -1;
        if (selectedVideoURI != null)
        {

            if ("content".equalsIgnoreCase(selectedVideoURI.getScheme())) {
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        // The size column may be null when the size is unknown
                        if (!cursor.isNull(sizeIndex)) {
                            size = cursor.getLong(sizeIndex);
                        }
                    }

                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if ("file".equalsIgnoreCase(selectedVideoURI.getScheme()))
            {
                try
                {
                    // File.length returns 0 for a missing file, so 0 here does not prove an empty
                    // file.
                    size = new File(selectedVideoURI.getPath()).length();
                } catch (Exception e) {
                    // A failure on a file URI posts the error dialog with the URI text and returns
                    // -1.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                new AlertDialog.Builder(appContext)
                                        .setTitle(getResources().getString(R.string.cast_local_videos_loading_failed_title)).setMessage(String.format(getResources().getString(R.string.cast_local_videos_video_loading_failed_msg), selectedVideoURI != null ? selectedVideoURI.toString() : "Unknown"))
                                        .setCancelable(true)
                                        .setPositiveButton(getResources().getString(R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        openScreenMirroring(MainActivity.this);
                                                    }
                                                }).create().show();
                            } catch (WindowManager.BadTokenException e) {
                            }
                        }
                    });
                }
            }
        } else {
            // A null URI shows the same dialog with "Unknown" and returns -1.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        new AlertDialog.Builder(appContext)
                                .setTitle(getResources().getString(R.string.cast_local_videos_loading_failed_title)).setMessage(String.format(getResources().getString(R.string.cast_local_videos_video_loading_failed_msg), "Unknown"))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                openScreenMirroring(MainActivity.this);
                                            }
                                        }).create().show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });
        }

        return size;
    }

  /**
   * Builds a feedback mail with device, network and receiver details and opens a chooser. A
   * non-empty log file is attached when possible.
   */
  public void sendFeedbackEmail(String feedbackTitle) {
    // Get device information
    String deviceInfo = Build.MANUFACTURER + " / " + Build.MODEL;

    // Get connected device info if available
    String receiverInfo = getResources().getString(R.string.feedback_mail_receiver_device_placeholder_text);
    // The receiver line replaces the placeholder only when all five fields are non-empty.
    // deviceModelId is optional and, when present, is prefixed as "name/model (...)".
    if (!(TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(deviceYear) ||
            TextUtils.isEmpty(devicePlatform) || TextUtils.isEmpty(deviceFirmware) || TextUtils.isEmpty(receiverVersion))) {
      // Build the device info string
      if (!TextUtils.isEmpty(deviceModelId))
        receiverInfo = deviceModelId + "/" + deviceModel + " (" + devicePlatform + " " + deviceFirmware + ")  [" + receiverVersion + "/" + deviceYear + "] ";
      else
        receiverInfo = deviceModel + " (" + devicePlatform + " " + deviceFirmware + ")  [" + receiverVersion + "/" + deviceYear + "]";
    }

    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("plain/text");

    PackageInfo packageInfo;
    try {
      packageInfo = MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      packageInfo = null;
    }

    boolean logAttached = false;
    try {
      // The file is attached only when it has content. A path the provider does not cover makes
      // getUriForFile throw an IllegalArgumentException, and the catch below then drops the
      // attachment.
      File logFile = new File(getFilesDir(), "de.zallarex.video.tv.cast.browser.lg.log");
      Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), "de.zallarex.video.tv.cast.browser.lg.provider", logFile);
      if (logFile.length() > 0 && fileUri != null) {
        emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        // If we reach here, everything succeeded
        logAttached = true;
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
            ((LicenseChecker.isUltimateUnlocked(getApplicationContext()) ? "ULTIMATE " : autoNavigate ? "PREMIUM " : "") + (adsShown ? "VTC " : "VTC-") + getResources().getString(R.string.feedback_mail_appname) + " " + deviceType + " " +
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
            receiverInfo + "\n\n" +
            getResources().getString(R.string.feedback_mail_receiver_useragent_text) + "\n" +
            (!TextUtils.isEmpty(tvUserAgent) ? tvUserAgent : "Unknown") + "\n\n\n" +
            (logAttached ? "Attached is my last crash report:" : ""));
    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.feedback_mail_chooser)));
  }

  /**
   * Formats a duration as H:MM:SS, or M:SS under one hour.
   */
  public String formatDuration(long timeMs) {
    // Convert milliseconds to whole seconds
    int totalSeconds = Math.round(timeMs / 1000);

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
  public void showFeedbackDialog() {
    try {
      AlertDialog.Builder feedbackDialog = new AlertDialog.Builder(appContext);
      feedbackDialog.setTitle(getResources().getString(R.string.rating_feedback_title))
              .setMessage(getResources().getString(R.string.rating_feedback_msg))
              .setCancelable(false)
              .setPositiveButton(getResources().getString(R.string.rating_feedback_yes_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  sendFeedbackEmail("Rating");
                }
              }).setNeutralButton(getResources().getString(R.string.rating_feedback_no_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  setRatingRemindLater(MainActivity.this, false);
                  // The remind-later flag, cleared just above, is stored.
                  getPrefsEditor(MainActivity.this).putBoolean(RATING_REMIND_LATER, isRatingRemindLater(MainActivity.this));
                  getPrefsEditor(MainActivity.this).commit();
                }
              }).setNegativeButton(getResources().getString(R.string.rating_feedback_later_button), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
              });

      // Create and show the dialog
      AlertDialog alertDialog1 = feedbackDialog.create();
      alertDialog1.show();
    } catch (android.view.WindowManager.BadTokenException e) {
      // handle the exception
      Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
    }
  }

  public  void showCastErrorFeedbackDialog() {
    String receiverInfo = getResources().getString(R.string.feedback_mail_receiver_device_placeholder_text);
    if (!(TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(deviceYear) ||
            TextUtils.isEmpty(devicePlatform) || TextUtils.isEmpty(deviceFirmware) || TextUtils.isEmpty(receiverVersion))) {
      // Build the device info string
      if (!TextUtils.isEmpty(deviceModelId))
        receiverInfo = deviceModelId + "/" + deviceModel + " (" + devicePlatform + " " + deviceFirmware + ")  [" + receiverVersion + "/" + deviceYear + "] ";
      else
        receiverInfo = deviceModel + " (" + devicePlatform + " " + deviceFirmware + ")  [" + receiverVersion + "/" + deviceYear + "]";
    }

    // Logs a cast_error event before the thanks dialog. Nothing is logged while analytics is null.
    if (analytics != null) {
      Bundle castErrorFeedbackBundle = new Bundle();
      castErrorFeedbackBundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
      castErrorFeedbackBundle.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
      castErrorFeedbackBundle.putString("receiver", receiverInfo);

      // Safe substring for UA
      String safeUA = !TextUtils.isEmpty(this.tvUserAgent) ? this.tvUserAgent.substring(0, Math.min(this.tvUserAgent.length(), 99)) : "ua unknown";
      castErrorFeedbackBundle.putString("receiver_ua", safeUA);

      String urlVideo = !TextUtils.isEmpty(movieUrlToPlay) ? movieUrlToPlay : "?";
      urlVideo = urlVideo.substring(0, Math.min(urlVideo.length(), 99));
      castErrorFeedbackBundle.putString("url_video", urlVideo);

      String urlWebsite = !TextUtils.isEmpty(currentWebpageUrl) ? currentWebpageUrl : "?";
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
                com.google.android.gms.tasks.Task<Void> flow = getReviewManager(MainActivity.this).launchReviewFlow(MainActivity.instance, getReviewInfo(MainActivity.this));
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
                      callCheckAndShowAds(MainActivity.this);
                    }
                  }).setNegativeButton(getResources().getString(R.string.cast_upgrade_popup_shop_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      showUltimateInstalledDialog();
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

  public void showPopupRedirectDialog(final String originalUrl, final String redirectUrl) {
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
                    urlInput.setText(redirectUrl);
                    navigate(false, false, false);
                    setFullscreen(MainActivity.this, false);
                  }
                });

        // Set up the negative button (Deny)
        adblockerDialog.setNegativeButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_deny),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    // Deny keeps the user on originalUrl and remembers it as the current site.
                    urlInput.setText(originalUrl);
                    currentWebpageUrl = originalUrl;
                    setFullscreen(MainActivity.this, false);

                    //block redirect host
                    String redirectHost = redirectUrl;
                    try {
                      // On a malformed URL the whole redirectUrl string is kept and blocked as is.
                      redirectHost = new URL(redirectHost).getHost();
                    } catch (MalformedURLException e) {
                      e.printStackTrace();
                    }
                    // Nothing is recorded when the list is null. The contains check keeps
                    // duplicate hosts out.
                    synchronized (AdBlockList.class) {
                        if (AdBlockList.blockedDomains != null && !AdBlockList.blockedDomains.contains(redirectHost))
                          AdBlockList.blockedDomains.add(redirectHost);
                    }
                  }
                });

        // Set up the neutral button (Shop/Settings)
        if (!hasPremiumFeatures()) {
          // Free users get a shop button. Premium users get a settings button, and the message
          // depends on whether ad blocking is enabled.
          adblockerDialog.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_redirect_msg_free_version), redirectUrl));
          adblockerDialog.setNeutralButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_shop),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      setFullscreen(MainActivity.this, false);
                      actionSource = "popup_redirect_intercepted"; //set referrer
                      callCheckAndShowAds(MainActivity.this);
                    }
                  });
        } else {
          if (!adBlockEnabled)
            adblockerDialog.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_redirect_msg_adblock_disabled), redirectUrl));
          else
            adblockerDialog.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_redirect_msg_adblock_enabled), redirectUrl));
          adblockerDialog.setNeutralButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_settings),
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // All three flags are set before SettingsActivity starts, so they are
                      // already set when this activity resumes.
                      adblockSettingsChanged = true;
                      settingsRequested = true;
                      settingsOpened = true;
                      Intent settingsIntent = new Intent(appContext, SettingsActivity.class);
                      settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                      settingsIntent.putExtra("defaultHomepageUrl", buildHomepageUrl());
                      startActivity(settingsIntent);
                      setFullscreen(MainActivity.this, false);
                    }
                  })
                  .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                      setFullscreen(MainActivity.this, false);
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

	/**
	 * YouTube addresses go to the YouTube app first, then to its store page in the market app, and
	 * last to the store page in the browser. They never reach the web view.
	 */
	public void navigate(boolean defaultUrl, boolean intent, boolean searchDefault) {
		String url = urlInput.getText().toString();
		if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("youtube.com")) {
			Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			youtubeIntent.setPackage(AppStatus.youtubePackage);
			try {
				startActivity(youtubeIntent);
				return;
			} catch (ActivityNotFoundException e) {
				Uri marketUri = Uri.parse("market://details?id=" + AppStatus.youtubePackage);
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY|Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				try {
					startActivity(marketIntent);
					return;
				} catch (ActivityNotFoundException ex) {
					Intent webMarketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppStatus.youtubePackage));
					startActivity(webMarketIntent);
					return;
				}
			}
		}
		// This changes only the visible field. The local url was read at the top of the method, so
		// this call still loads the text typed before the reset.
		if (this.autoNavigate &&
				!TextUtils.isEmpty(this.currentWebpageUrl) &&
				this.currentWebpageUrl.contains("/tv-cast") &&
				this.currentWebpageUrl.contains("/index.html") &&
				!this.currentWebpageUrl.equals(buildHomepageUrl())
		) {
			if (urlInput != null && urlInput.getText() != null && urlInput.getText().toString() != null) {
				if (urlInput.getText().toString().contains("/tv-cast") &&
						urlInput.getText().toString().contains("/index.html")) {
					urlInput.setText(buildHomepageUrl());
				}
			}
		}
		closeWebView();
		resetPlayback(false);
		playPauseImageButton.setVisibility(View.GONE);
		this.statusText.setOnClickListener(this.homeClickListener);
		playingMovieUrl = "";
		if (searchDefault) {
			if (url.contains(".") && !url.contains(" ")) {
				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					url = String.format("http://%s", url);
				}
			} else {
				url = "http://www.google.com/search?q=" + Uri.encode(url);
			}
		}

		// Loads the page unless the request is handled before reaching the web view
		if (intent || !checkMediaRequest(url, null, true, null, null)) {
			// Repeating the current address with a fragment rebuilds the web view, so the page
			// loads into a fresh view.
			if (!TextUtils.isEmpty(url) && url.equals(this.currentWebpageUrl) && url.contains("#")) {
				destroyWebView();
				setupWebView(false);
			}

			this.currentWebpageUrl = url;
			// The redirect guard compares the finished page with the address the user chose.
			MainActivity.setLastReceiverAddress(this, url);

			this.historyIndex = 0;
			this.castState = 0;
			this.snackbarShown = false;
			this.snackbarVisible = false;
			this.adBlockCheckCount = 0;
			if (this.blockedUrls != null) {
				// The write lock keeps readers of blockedUrls from seeing the list while it is
				// being cleared. The unlock sits after the catch, so an Exception from clear()
				// still releases it.
				this.cacheLock.writeLock().lock();
				try {
					this.blockedUrls.clear();
				} catch (Exception e) {
				}
				this.cacheLock.writeLock().unlock();
			}
			this.lastError = "";
			this.hasTouched = true;
			this.loadFailed = false;
			this.adBlockDisabledForSite = false;

			if (this.webView == null) {
				setupWebView(false);
			}
			if (this.crashlytics == null) {
				this.crashlytics = FirebaseCrashlytics.getInstance();
			}

			// Crashlytics gets at most the first 99 characters. A 150-character address is cut to
			// 99.
			this.crashlytics.setCustomKey("last_website_before_crash", (url != null) ? url.substring(0, Math.min(url.length(), 99)) : "unknown");

			if (intent) {
				// Loads started from an intent carry Referer and Origin headers built from the
				// same address.
				HashMap<String, String> extraHeaders = new HashMap();
				extraHeaders.put("Referer", this.currentWebpageUrl);
				try {
					URL parsedUrl = new URL(this.currentWebpageUrl);
					extraHeaders.put("Origin", parsedUrl.getProtocol() + "://" + parsedUrl.getHost());
				} catch (MalformedURLException e) {
					e.printStackTrace();
					extraHeaders.put("Origin", this.currentWebpageUrl);
				}
				try {
					this.webView.loadUrl(url, extraHeaders);
				} catch (IllegalArgumentException e) {
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
						builder
								.setTitle(getResources().getString(R.string.browser_load_url_error_unsupported_characters_title))
								.setMessage(String.format(getResources().
										getString(R.string.browser_load_url_error_unsupported_characters_msg), this.currentWebpageUrl))
								.setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
							}
						}).setNegativeButton(getResources().
								getString(R.string.browser_load_url_error_unsupported_characters_btn_support), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								MainActivity.this.openSupportPage();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialogInterface) {
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
					} catch (WindowManager.BadTokenException e1) {
						Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
					}
				}
			} else {
				this.webView.loadUrl(url);
			}
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
					hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
		}
	}


	protected void startRefreshLoop() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (MainActivity.isCastEnabled() && !castPaused) {
							MainActivity.setCastAvailable(true);
						} else {
							MainActivity.setCastAvailable(false);
							supportInvalidateOptionsMenu();
						}

						MainActivity.setCastEnabled(false);
						// The flag is cleared on every tick, and the /videoList.xml handler sets
						// it again. So the cast button stays available only while a receiver has
						// polled within the last 6 s window. The menu is rebuilt only when
						// availability drops.
						handler.postDelayed(this, 6000L);
					}
				});
			}
		}, 6000L);

		// The flag is set at once, before the first tick runs 6 s later.
		castPending = true;
	}


	public void startKeepAliveService() {
		if (!keepAwakeRunning) {
			// On SDK 32 and above, a restricted background start is not attempted at all. The user
			// is told, and isMutedFlag records it.
			if (backgroundStartRestricted && sdkVersion >= Build.VERSION_CODES.S_V2) {
				Toast.makeText(instance.getApplicationContext(), getResources().getString(R.string.cast_background_service_not_yet_started_toast), Toast.LENGTH_LONG).show();
				isMutedFlag = true;
			} else {
				Intent intent = new Intent(appContext.getApplicationContext(), KeepAwakeService.class);

				try {
					// From API 26 a service started from the background must use
					// startForegroundService.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						startService(intent);
					} else {
						ContextCompat.startForegroundService(this, intent);
					}
				} catch (Exception e) {
					Toast.makeText(instance.getApplicationContext(), getResources().getString(R.string.cast_background_service_not_yet_started_toast), Toast.LENGTH_LONG).show();
					isMutedFlag = true;

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
						stopService(intent);
					} else {
						appContext.stopService(intent);
					}
				}
			}
		}
	}


	public void startBrowserServer() {
		// Each of the three guards blocks a second start, so the server and its route are
		// registered only once per activity.
		if (!this.browserStarted && this.browserAsyncServer == null && this.browserServer == null) {
			this.browserAsyncServer = new AsyncServer();
			this.browserServer = new AsyncHttpServer();
			this.browserServer.setErrorCallback(new CompletedCallback() {
				public void onCompleted(Exception exception) {
					if (exception != null) {
						MainActivity.setFullscreen(MainActivity.this, false);
						MainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									// The callback does not run on the UI thread, so the dialog is
									// posted with runOnUiThread.
									AlertDialog.Builder builder = new AlertDialog.Builder(instance);
									builder
											.setTitle(MainActivity.appContext.getResources().
													getString(R.string.cast_connection_port_blocked_error_title))
											.setMessage(MainActivity.appContext.getResources().
													getString(R.string.cast_connection_port_blocked_error_msg))
											.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialogInterface, int which) {
											MainActivity.runStopCasting(MainActivity.this);
										}
									});
									AlertDialog dialog = builder.create();
									dialog.show();
								} catch (WindowManager.BadTokenException e) {
									Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
								}
							}
						});
					}
				}
			});
			// The port is always serverPort (49080). A failure reported through the callback above
			// shows the port-blocked dialog and leaves fullscreen.
			this.browserServer.listen(this.browserAsyncServer, this.serverPort);
			this.browserStarted = true;
			this.browserServer.get("/videoList.xml", new HttpServerRequestCallback() {
				public void onRequest(AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
					// Each receiver poll re-arms the flag that startRefreshLoop clears every 6 s.
					MainActivity.setCastEnabled(true);
					boolean ratingShown = MainActivity.getPrefs(MainActivity.this).getBoolean("ratingShownAfterFistConnect", false);
					long storedRating = MainActivity.getPrefs(MainActivity.this).getLong("introRating", -5L);

					// -5 is the "never stored" default, so the stored rating is adopted only after
					// a value has been written.
					if (storedRating > -5L) {
						introRating = storedRating;
					}

					// Offer the rating prompt once, after the first connection from a receiver
					if (!ratingShown) {
						if (introRating == 0L && introWrapper.getVisibility() == View.GONE) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (MainActivity.getAlertDialog(MainActivity.this) != null) {
										MainActivity.getAlertDialog(MainActivity.this).dismiss();
									}
									MainActivity.callShowRatingIntro(MainActivity.this);
								}
							});
							// The flag is committed here, on the server thread, before the posted
							// UI work runs. The prompt is offered at most once, even if that work
							// never shows.
							MainActivity.getPrefsEditor(MainActivity.this).putBoolean("ratingShownAfterFistConnect", true);
							MainActivity.getPrefsEditor(MainActivity.this).commit();
						}
					}

					// The poll's request line carries the receiver's status report in its query;
					// networkReceiver parses it.
					Intent statusIntent = new Intent("tv-connected");
					statusIntent.putExtra("connect_message", true);
					statusIntent.putExtra("connect_message_url", ((com.koushikdutta.async.http.server.AsyncHttpServerRequestImpl) request).getStatusLine());
					LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(statusIntent);

					// The wildcard CORS header lets the receiver's page script read this response
					// from another origin.
					response.getHeaders().add("Access-Control-Allow-Origin", "*");
					response.send(MainActivity.getCommandXml());

					// The receiver name is taken only once, from the first poll's User-Agent, and
					// is stored lower-cased. Values of 100 or more characters are replaced through
					// shortenUserAgent.
					if (TextUtils.isEmpty(MainActivity.getTvUserAgent(MainActivity.this))) {
						if (request.getHeaders() != null && !TextUtils.isEmpty(request.getHeaders().get("User-Agent"))) {
							MainActivity.setTvUserAgent(MainActivity.this, request.getHeaders().get("User-Agent"));
						}

						MainActivity.setTvUserAgent(MainActivity.this, MainActivity.getTvUserAgent(MainActivity.this).toLowerCase());

						MainActivity.setDevicePlatform(MainActivity.this, MainActivity.resolveDeviceType(MainActivity.this, MainActivity.getTvUserAgent(MainActivity.this)));

						if (MainActivity.getTvUserAgent(MainActivity.this).length() >= 100) {
							MainActivity.setTvUserAgent(MainActivity.this, MainActivity.callShortenUserAgent(MainActivity.this, MainActivity.getTvUserAgent(MainActivity.this)));
						}
					}
				}
			});
		}
	}

	protected void initWebView() {
		ViewTreeObserver obs = this.tabScroll.getViewTreeObserver();
		if (obs.isAlive()) {
			obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					// After every layout the tab strip is scrolled to its
					// right end, so the newest tab stays visible.
					getTabScrollView(MainActivity.this).fullScroll(View.FOCUS_RIGHT);
				}
			});
		}
		// appContext must be an Activity here, otherwise the cast throws. Its decor view is kept
		// as customViewContainer.
		this.customViewContainer = (FrameLayout) ((Activity)appContext).getWindow().getDecorView();
		this.webViewPlaceholder = findViewById(R.id.webViewPlaceholder);
		try {
			// Without a working web view the browser cannot run. Both the OK button and cancelling
			// the dialog close the activity.
			setupWebView(true);
		} catch (Exception e) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder
						.setTitle(getResources().getString(R.string.webview_init_error_title))
						.setMessage(getResources().getString(R.string.webview_init_error_msg) + e.getMessage())
						.setCancelable(true)
						.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								MainActivity.this.finish();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialogInterface) {
								MainActivity.this.finish();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			} catch (WindowManager.BadTokenException e1) {
				Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
			}
		}
	}


	public void startVideoServer() {
		// Setup runs only when nothing from an earlier attempt exists. videoServerStarted becomes true
		// only after the route, the callback and the listen() call have all succeeded.
		if (!this.videoServerStarted && this.videoAsyncServer == null && this.videoServer == null) {
			try {
				this.videoAsyncServer = new AsyncServer();
				this.videoServer = new AsyncHttpServer();
			} catch (Exception e) {
				this.videoServerStarted = false;
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder
									.setTitle(MainActivity.appContext.getResources().
											getString(R.string.cast_local_videos_server_setup_error_title))
									.setMessage(MainActivity.appContext.getResources().
											getString(R.string.cast_local_videos_server_setup_error_msg))
									.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
						} catch (WindowManager.BadTokenException e3) {
							Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
						}
					}
				});
			}
			if (this.videoServer != null) {
				try {
					// Streams the selected local video to the receiver
					this.videoServer.get("/video", new HttpServerRequestCallback() {
						public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
							// The content type is set before the body is written. The body is read
							// from the content resolver for getCurrentUri(), with its size from
							// getLocalFileSize.
							response.setContentType("video/*");
							try {
								response.sendStream(MainActivity.appContext.getContentResolver().
										openInputStream(MainActivity.getCurrentUri()), getLocalFileSize(MainActivity.getCurrentUri()));
							} catch (FileNotFoundException e) {
								runOnUiThread(new Runnable() {
									public void run() {
										try {
											AlertDialog.Builder builder = new AlertDialog.Builder(instance);
											builder
													.setTitle(MainActivity.appContext.getResources().
															getString(R.string.cast_local_videos_server_unknown_error_title))
													.setMessage(MainActivity.appContext.getResources().
															getString(R.string.cast_local_videos_server_unknown_error_msg))
													.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogInterface, int which) {
												}
											});
											AlertDialog dialog = builder.create();
											dialog.show();
										} catch (WindowManager.BadTokenException e2) {
											Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
										}
									}
								});
							}
						}
					});
					this.videoServer.setErrorCallback(new CompletedCallback() {
						public void onCompleted(Exception exception) {
							if (exception != null) {
								MainActivity.setVideoPlaying(MainActivity.this, false);
								MainActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										try {
											AlertDialog.Builder builder = new AlertDialog.Builder(instance);
											builder
													.setTitle(MainActivity.appContext.getResources().
															getString(R.string.cast_local_videos_server_unknown_error_title))
													.setMessage(MainActivity.appContext.getResources().
															getString(R.string.cast_local_videos_server_unknown_error_msg))
													.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogInterface, int which) {
												}
											});
											AlertDialog dialog = builder.create();
											dialog.show();
										} catch (WindowManager.BadTokenException e) {
											Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
										}
									}
								});
							}
						}
					});
					// videoPort is 0 on the first run and is replaced by the port that listen() reports.
					this.videoPort = this.videoServer.listen(this.videoAsyncServer, this.videoPort).getLocalPort();
					this.videoServerStarted = true;
				} catch (Exception e) {
					this.videoServerStarted = false;
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder(instance);
								builder
										.setTitle(MainActivity.appContext.getResources().
												getString(R.string.cast_local_videos_server_setup_error_title))
										.setMessage(MainActivity.appContext.getResources().
												getString(R.string.cast_local_videos_server_setup_error_msg))
										.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int which) {
									}
								});
								AlertDialog dialog = builder.create();
								dialog.show();
							} catch (WindowManager.BadTokenException e2) {
								Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
							}
						}
					});
				}
			}
		}
	}
	public boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for no extra info. Only the existence of the package matters.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	public void startProxyServer() {
		// proxyServerStarted acts as the "already started" mark. It is set once the server has started, so
		// a failed start is tried again on the next call.
		if (!this.proxyServerStarted) {
			if (this.proxyServer == null) {
				this.proxyServer = new LocalProxyServer();
			}
			if (this.proxyServerHttpClient == null) {
				OkHttpClient.Builder builder = new OkHttpClient.Builder();
				// Each phase has a 10 s timeout, and there is no response cache. Redirects are
				// followed, including switches between http and https.
				builder.connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(10L, TimeUnit.SECONDS).cache(null);
				builder.followRedirects(true).followSslRedirects(true);
				this.proxyServerHttpClient = builder.build();
			}

			try {
				this.proxyServer.start();
				// The listening port reported by the server is stored in proxyPort.
				this.proxyPort = this.proxyServer.getListeningPort();
				this.proxyServerStarted = true;
			} catch (IOException e) {
			}
		}
	}

	// Placeholder clips, notification sounds and ad media that are not offered for casting
	public boolean isAdUrl(String url) {
		// url must not be null. All tests ignore case. Except "_blank", which must match exactly,
		// these are prefix or substring tests, so "mypreroll.mp4" also matches. data: and blob:
		// addresses are always excluded.
		return  url.toLowerCase().startsWith("data:")
				|| url.toLowerCase().startsWith("blob:")
				|| url.toLowerCase().equals("_blank")
				|| url.toLowerCase().contains("blank.mp4")
				|| url.toLowerCase().contains("blank2.mp4")
				|| url.toLowerCase().contains("stub.mp4")
				|| url.toLowerCase().contains("empty.mp4")
				|| url.toLowerCase().contains("play.m4a")
				|| url.toLowerCase().contains("play.mp4")
				|| url.toLowerCase().contains("404.mp4")
				|| url.toLowerCase().contains("autoplay.mp4")
				|| url.toLowerCase().contains("black.mp4")
				|| url.toLowerCase().contains("preroll.mp4")
				|| url.toLowerCase().contains("prerollinit.mp4")
				|| url.toLowerCase().contains("nolink.mp4")
				|| url.toLowerCase().contains("universal.mp4")
				|| url.toLowerCase().contains("backscreen60.mp4")
				|| url.toLowerCase().contains("null.mp4")
				|| url.toLowerCase().contains("null.html")
				|| url.toLowerCase().contains("chat_sound.wav")
				|| url.toLowerCase().contains("message_received.mp3")
				|| url.toLowerCase().contains("warner.mp4")
				|| url.toLowerCase().contains("columbia.mp4")
				|| url.toLowerCase().contains("video1s.mp4")
				|| url.toLowerCase().contains("ping.mp4")
				|| url.toLowerCase().contains("ping.m4v")
				|| url.toLowerCase().contains("error.mp4")
				|| url.toLowerCase().contains("prescreen.15s.mp4")
				|| url.toLowerCase().contains("white.mp4")
				|| url.toLowerCase().contains("video_short.mp4")
				|| url.toLowerCase().contains("/creative") || url.toLowerCase().contains("creative/") || url.toLowerCase().contains("creatives/")
				|| url.toLowerCase().contains(".2mdn.net/") || url.toLowerCase().contains(".celtra.com/")
				|| url.toLowerCase().contains("/bitz/")
				|| url.toLowerCase().contains("video_ads")
				|| url.toLowerCase().contains("hd/img/")
				|| url.toLowerCase().contains("stream/agl/")
				|| url.toLowerCase().contains("/ads.") || url.toLowerCase().contains(".ads.") || url.toLowerCase().contains("/ads/")
			;
	}
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
            return;
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public int hasCompanionApp() {
        int hasCompanionApp = 0;

        try {
            appContext.getPackageManager().getPackageInfo(AppStatus.screenMirrorPackage, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {}
        try {
            appContext.getPackageManager().getPackageInfo(AppStatus.screenMirrorProPackage, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {}
        try {
            appContext.getPackageManager().getPackageInfo(AppStatus.screenMirrorPackage, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {}
        try {
            appContext.getPackageManager().getPackageInfo(AppStatus.screenMirrorProPackage, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {}
        return hasCompanionApp;
    }

    public void stopKeepAwakeService() {
        if (keepAwakeRunning) {
            Intent keepAwakeService = new Intent(this, KeepAwakeService.class);
            stopService(keepAwakeService);
            this.keepAwakeRunning = false;
        }
    }

    public void onMediaDetected(final MediaSource mediaSource, boolean autoRedirect) {

        String mediaSourceUrl = mediaSource.getUrl();
        String mediaContentType = mediaSource.getMimeType();
        boolean isHLS = mediaContentType.toLowerCase().contains("mpegurl");


        if (mediaSourceUrl == null || (currentWebpageUrl.contains("vimeo.com") && mediaSourceUrl.contains(".mp4?"))
                || (!instance.currentWebpageUrl.contains("/tv-cast") && mediaSourceUrl.toLowerCase().contains("source=youtube"))) {
            return;
        }

        // Stop if a googlevideo.com manifest is already cached, clear the cache when a new one arrives
        cacheLock.writeLock().lock();
        cacheLock.readLock().lock();
        try {
            if (detectedMediaList != null) {
                Iterator<MediaSource> iterator = detectedMediaList.iterator();
                while (iterator.hasNext()) {
                    MediaSource listedSource = iterator.next();
                    if (listedSource.getUrl() != null && listedSource.getUrl().contains("https://manifest.googlevideo.com/")) {
                        cacheLock.writeLock().unlock();
                        cacheLock.readLock().unlock();
                        return;
                    }
                    if (mediaSourceUrl.contains("https://manifest.googlevideo.com/")) {
                        if (detectedMediaList != null) {
                            try {
                                detectedMediaList.clear();
                            } catch (Exception e) {
                                // catch ConcurrentModificationException on highly frequented websites
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // the list may change while it is being read
        }
        cacheLock.writeLock().unlock();
        cacheLock.readLock().unlock();

        if (currentWebpageUrl.contains(".youtube.com/")) {
            if (detectedMediaList != null && detectedMediaList.size() > 0) {
                return;
            }
        }

        if (!((mediaSourceUrl.toLowerCase().contains("googlevideo.com") && (mediaSourceUrl.toLowerCase().contains("range=") || mediaSourceUrl.toLowerCase().contains("pltype=adhost")))
                || ((mediaSourceUrl.toLowerCase().contains("fbcdn.net") || mediaSourceUrl.toLowerCase().contains("facebook.com")) && mediaSourceUrl.toLowerCase().contains("bytestart") && mediaSourceUrl.toLowerCase().contains("byteend"))
                || isAdUrl(mediaSourceUrl))) {
            if (!mediaSourceUrl.startsWith("http")) {
                mediaSourceUrl = "http://" + mediaSourceUrl;
            }

            // Filter segments of segmented videos
            if (detectedMediaList != null) {
                mediaListWriteLock.writeLock().lock();
                if (!detectedMediaList.contains(mediaSource)) {

                    if (isHLS || mediaSourceUrl.contains(".m3u8") || mediaSourceUrl.contains(".ts") || mediaSourceUrl.contains(".ism") || mediaSourceUrl.contains(".mp4") || mediaSourceUrl.contains(".m4v")) {
                        if (!mediaSourceUrl.contains("2kit.de") && !mediaSourceUrl.contains("tv-cast.")) {

                            boolean samePathListed = false;

                            for (int i = 0; i < detectedMediaList.size(); i++) {
                                // Replace cache item with more specific master manifest/playlist file
                                if (!mediaSourceUrl.equals(((MediaSource)detectedMediaList.get(i)).getUrl()) && mediaSourceUrl.contains(((MediaSource)detectedMediaList.get(i)).getUrl())) {
                                    detectedMediaList.set(i, mediaSource);
                                    continue;
                                }

                                // Parse path from the new media url
                                int pathEnd = 0;
                                try {
                                    URL url = new URL(mediaSourceUrl);
                                    String urlPath = url.getPath();

                                    // Cut file name for hls and direct media url
                                    if (isHLS || mediaSourceUrl.contains(".m3u8")) {
                                        pathEnd = urlPath.lastIndexOf("/");
                                    }
                                    if (mediaSourceUrl.contains(".ism")) {
                                        pathEnd = urlPath.indexOf(".ism") + 4;
                                    }
                                    if (mediaSourceUrl.contains(".m4v")) {
                                        pathEnd = urlPath.indexOf(".m4v") + 4;
                                    }
                                    if (mediaSourceUrl.contains(".mp4")) {
                                        // Cut file name if a DASH manifest is already listed
                                        boolean dashVideos = false;
                                        for (int m = 0; m < detectedMediaList.size(); m++) {
                                            String listedUrl = ((MediaSource)detectedMediaList.get(m)).getUrl();
                                            if (listedUrl.contains(".mpd")) {
                                                dashVideos = true;
                                                continue;
                                            }
                                        }
                                        if (dashVideos) {
                                            pathEnd = urlPath.lastIndexOf("/");
                                        }
                                    }

                                    // Left over path
                                    String path = urlPath.substring(0, pathEnd);

                                    if (!TextUtils.isEmpty(path)) {
                                        // Check for founded path in bookmarked url
                                        if (((MediaSource)detectedMediaList.get(i)).getUrl().contains(path)) {
                                            samePathListed = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    // skip urls that cannot be parsed
                                }
                            }
                            if (samePathListed) {
                                mediaListWriteLock.writeLock().unlock();
                                return;
                            }

                            // Continue if bookmark is not containing referring master playlist url
                            boolean masterPlaylistFound = false;
                            Iterator<MediaSource> iterator2 = detectedMediaList.iterator();
                            while (iterator2.hasNext ()) {
                                final MediaSource listedSource = iterator2.next();
                                if (listedSource.getUrl().contains(".m3u8") && mediaSourceUrl.contains(".ts")) {
                                    masterPlaylistFound = true;
                                }
                            }
                            if (masterPlaylistFound) {
                                mediaListWriteLock.writeLock().unlock();
                                return;
                            }

                            if (currentWebpageUrl != null && currentWebpageUrl.toLowerCase().contains("youtube.com")) {
                                if (detectedMediaList != null) {
                                    cacheLock.writeLock().lock();
                                    try {
                                        detectedMediaList.clear();
                                    } catch (Exception e) {
                                        // catch ConcurrentModificationException on highly frequented websites
                                    }
                                    detectedMediaList.add(mediaSource);
                                    cacheLock.writeLock().unlock();
                                }
                            } else {
                                if (detectedMediaList != null) {
                                    cacheLock.writeLock().lock();
                                    detectedMediaList.add(mediaSource);
                                    cacheLock.writeLock().unlock();
                                }
                            }
                        } else {
                            if (currentWebpageUrl != null && currentWebpageUrl.toLowerCase().contains("youtube.com")) {
                                if (detectedMediaList != null) {
                                    cacheLock.writeLock().lock();
                                    try {
                                        detectedMediaList.clear();
                                    } catch (Exception e) {
                                        // catch ConcurrentModificationException on highly frequented websites
                                    }
                                    detectedMediaList.add(mediaSource);
                                    cacheLock.writeLock().unlock();
                                }
                            } else {
                                if (detectedMediaList != null) {
                                    cacheLock.writeLock().lock();
                                    detectedMediaList.add(mediaSource);
                                    cacheLock.writeLock().unlock();
                                }
                            }
                        }
                    } else {
                        if (currentWebpageUrl != null && currentWebpageUrl.toLowerCase().contains("youtube.com")) {
                            if (detectedMediaList != null) {
                                cacheLock.writeLock().lock();
                                try {
                                    detectedMediaList.clear();
                                } catch (Exception e) {
                                    // catch ConcurrentModificationException on highly frequented websites
                                }
                                detectedMediaList.add(mediaSource);
                                cacheLock.writeLock().unlock();
                            }
                        } else {
                            if (detectedMediaList != null) {
                                cacheLock.writeLock().lock();
                                detectedMediaList.add(mediaSource);
                                cacheLock.writeLock().unlock();
                            }
                        }
                    }

                    // On YouTube keep only the newest source
                    if (currentWebpageUrl != null && currentWebpageUrl.toLowerCase().contains("youtube.com") && detectedMediaList != null) {
                        cacheLock.writeLock().lock();
                        try {
                            detectedMediaList.clear();
                        } catch (Exception e) {
                            // catch ConcurrentModificationException on highly frequented websites
                        }
                        detectedMediaList.add(mediaSource);
                        cacheLock.writeLock().unlock();
                    }
                }
                mediaListWriteLock.writeLock().unlock();

                // Ignore a media url that is already set, except for YouTube
                if (movieUrlToPlay != null && !currentWebpageUrl.toLowerCase().contains("youtube.com")) {
                    String movieUrlNoQuery = movieUrlToPlay;
                    String mediaUrlNoQuery = mediaSourceUrl;
                    if (mediaSourceUrl.indexOf("?") != -1) {
                        mediaUrlNoQuery = mediaSourceUrl.substring(0, mediaSourceUrl.indexOf("?"));
                    }
                    if (movieUrlToPlay.indexOf("?") != -1) {
                        movieUrlNoQuery = movieUrlToPlay.substring(0, movieUrlToPlay.indexOf("?"));
                    }
                    if (mediaUrlNoQuery != null && movieUrlNoQuery != null && mediaUrlNoQuery.equals(movieUrlNoQuery)) {
                        return;
                    }
                }

                embeddedPlayerUrl = mediaSourceUrl;
                // Check if we have more than one bookmark to show multiple source icon
                if (detectedMediaList.size() > 1 && !currentWebpageUrl.toLowerCase().contains("youtube.com") && !currentWebpageUrl.toLowerCase().contains("2kit.de/tv-cast")) {
                    runOnUiThread(new Runnable () {
                        @Override
                        public void run() {
                            MainActivity.getMultipleVideosLabel(MainActivity.this).setVisibility(View.VISIBLE);
                            MainActivity.getMultipleVideosLabel(MainActivity.this).setOnClickListener(MainActivity.getMultipleVideosClickListener(MainActivity.this));
                            MainActivity.getMultipleVideosLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast_multiple));
                            MainActivity.getSearchingProgressBar(MainActivity.this).setVisibility(View.GONE);
                            MainActivity.setVideoUrl(MainActivity.this, MainActivity.getEmbeddedPlayerUrl(MainActivity.this));
                            MainActivity.setVideoTitle(MainActivity.this, MainActivity.getEmbeddedPlayerUrl(MainActivity.this));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable () {
                        @Override
                        public void run() {
                            MainActivity.getMultipleVideosLabel(MainActivity.this).setVisibility(View.GONE);
                        }
                    });
                }
            }

            // Offer to cast once while the page's video is fullscreen, or when auto cast is requested
            if ((autoCastEnabled || autoRedirect) && !autoCastTriggered) {
                autoCastTriggered = true;
                runOnUiThread(new CastDialogTask(MainActivity.this, mediaSourceUrl));

            } else {
                runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        if ((currentWebpageUrl != null && currentWebpageUrl.toLowerCase().contains("youtube.com")) || currentWebpageUrl.toLowerCase().contains("2kit.de/tv-cast")) {
                            // Cast Playbar
                            MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + (TextUtils.isEmpty(MainActivity.getVideoTitle(MainActivity.this)) ? "" : MainActivity.getVideoTitle(MainActivity.this)));
                            if (currentWebpageUrl.toLowerCase().contains("youtube.com")) {
                                MainActivity.getPlayPauseImageButton(MainActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                            if (MainActivity.getEmbeddedPlayerUrl(MainActivity.this) != null && MainActivity.getEmbeddedPlayerUrl(MainActivity.this).contains("googlevideo.com")) {
                                // Cast Playbar
                                MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " Embedded Video");
                            } else {
                                // Cast Playbar
                                MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + MainActivity.getEmbeddedPlayerUrl(MainActivity.this));
                            }
                        }
                        // Cast Playbar
                        MainActivity.getSearchingProgressBar(MainActivity.this).setVisibility(View.GONE);
                        MainActivity.getCastLabel(MainActivity.this).setOnClickListener(MainActivity.getHomeClickListener(MainActivity.this));
                        MainActivity.setVideoUrl(MainActivity.this, MainActivity.getEmbeddedPlayerUrl(MainActivity.this));
                        displayedMovieUrl = MainActivity.getEmbeddedPlayerUrl(MainActivity.this);
                        MainActivity.setVideoTitle(MainActivity.this, MainActivity.getEmbeddedPlayerUrl(MainActivity.this));
                    }
                });
            }
        }
    }

    public void stopBrowserServer() {
        if (!adblockSettingsChanged) {
            if (browserServer != null) {
                browserServer.stop();
                browserServer = null;
            }
            if (browserAsyncServer != null) {
                browserAsyncServer.stop();
                browserAsyncServer = null;
            }
            browserStarted = false;
        }
    }

    public void stopVideoServer() {
        if (!settingsRequested) {
            if (videoServer != null) {
                videoServer.stop();
                videoServer = null;
            }
            if (videoAsyncServer != null) {
                videoAsyncServer.stop();
                videoAsyncServer = null;
            }
            videoServerStarted = false;
        }
    }

    public boolean isPlayStoreAvailable() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        final ResolveInfo info = appContext.getPackageManager().resolveActivity(intent, 0);
        if (info != null) return true;
        else return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult2, List list) {

        int code = billingResult2.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && list != null) {

            // Skip on first start
            if (firstLaunch) {
                Log.d("MainActivity", "dev skip onPurchasesUpdated() in MainActivity");
                return;
            }

            Purchase purchase = (Purchase) list.get(0);
            if (purchase != null && purchase.getSkus() != null && purchase.getSkus().get(0) != null && ((String) purchase.getSkus().get(0)).equals(appContext.getString(R.string.upgrade_sku))) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        billingHelper.acknowledgePurchase(purchase.getPurchaseToken());
                    }
                    autoNavigate = true;

                    prefsEditor.putBoolean("iabPurchasedPremium", true);
                    prefsEditor.putBoolean("playbarEnabled", true);
                    prefsEditor.putBoolean("adBlockerEnabled", true);
                    prefsEditor.putBoolean("adBlockerAIEnabled", true);
                    prefsEditor.putBoolean("homepageSaveOnExitEnabled", true);
                    prefsEditor.commit();

                    loadPurchases();
                    showPurchasedState();

                    // Display success notification
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.upgrade_snackbar_purchased), Toast.LENGTH_LONG).show();
                        }
                    });

                    // Firebase Analytics
                    if (analytics != null) {

                        Bundle params = new Bundle();
                        params.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                        params.putString("android_os", AppStatus.getInstance(MainActivity.this.appContext).getAndroidVersionInfo());
                        params.putString("purchase_source", actionSource);

                        String installerPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInstallerPackageName2();
                        String initiatingPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInitiatingPackageName2();

                        params.putString("installer_package", (!TextUtils.isEmpty(installerPackageName) ? installerPackageName.substring(0, Math.min(installerPackageName.length(), 99)) : "installer unknown"));
                        params.putString("initiating_package", (!TextUtils.isEmpty(initiatingPackageName) ? initiatingPackageName.substring(0, Math.min(initiatingPackageName.length(), 99)) : "initiator unknown"));

                        analytics.logEvent("purchase_success", params);
                    }

                } else {
                    String errorType;
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        errorType = MainActivity.this.getResources().getString(R.string.upgrade_purchase_state_pending);
                        showPurchasePending();
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        errorType = MainActivity.this.getResources().getString(R.string.upgrade_purchase_state_unspecified);
                        showPurchaseError(errorType);
                    } else {
                        errorType = "";
                    }

                    // Firebase Analytics
                    if (analytics != null) {
                        Bundle params = new Bundle();
                        params.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                        params.putString("android_os", AppStatus.getInstance(MainActivity.this.appContext).getAndroidVersionInfo());
                        params.putString("error_type", "onPurchasesUpdated: " + errorType);

                        String installerPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInstallerPackageName2();
                        String initiatingPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInitiatingPackageName2();

                        params.putString("installer_package", (!TextUtils.isEmpty(installerPackageName) ? installerPackageName.substring(0, Math.min(installerPackageName.length(), 99)) : "installer unknown"));
                        params.putString("initiating_package", (!TextUtils.isEmpty(initiatingPackageName) ? initiatingPackageName.substring(0, Math.min(initiatingPackageName.length(), 99)) : "initiator unknown"));

                        analytics.logEvent("purchase_error", params);
                    }
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // Skip on first start
            if (firstLaunch) {
                Log.d("MainActivity", "dev skip onPurchasesUpdated() in MainActivity");
                return;
            }

            autoNavigate = true;
            // Unlock premium for already owned item
            prefsEditor.putBoolean("iabPurchasedPremium", true);
            prefsEditor.putBoolean("playbarEnabled", true);
            prefsEditor.putBoolean("adBlockerEnabled", true);
            prefsEditor.putBoolean("adBlockerAIEnabled", true);
            prefsEditor.putBoolean("homepageSaveOnExitEnabled", true);
            prefsEditor.commit();

            loadPurchases();
            showPurchasedState();

            runOnUiThread(new Runnable() {
                public void run() {
                    Snackbar snackbar = Snackbar.make(MainActivity.getOverlayView(MainActivity.this), getResources().getString(R.string.upgrade_snackbar_restored), 0).setActionTextColor(Color.WHITE).setDuration(5000).setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                        }
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                        }
                    }).setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // Set the background color of the snackbar
                    View view = snackbar.getView();
                    view.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.colorBlack));
                    // Set the text color of the Snackbar text
                    final TextView tv = view.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    tv.setMaxLines(3);
                    snackbar.show();
                }
            });
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {

            if (introWrapper.getVisibility() != View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.upgrade_snackbar_purchase_canceled), Toast.LENGTH_LONG).show();
                    }
                });

            }
        } // BillingResponseCode.USER_CANCELED

        else {
            String errorMsg = "onPurchasesUpdated: Code " + code + (!TextUtils.isEmpty(billingResult2.getDebugMessage()) ? " (" + billingResult2.getDebugMessage() + ")" : "");

            // Firebase Analytics
            if (analytics != null) {

                Bundle params = new Bundle();
                params.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                params.putString("android_os", AppStatus.getInstance(MainActivity.this.appContext).getAndroidVersionInfo());
                params.putString("error_type", (errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null"));

                String installerPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInstallerPackageName2();
                String initiatingPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInitiatingPackageName2();

                params.putString("installer_package", (!TextUtils.isEmpty(installerPackageName) ? installerPackageName.substring(0, Math.min(installerPackageName.length(), 99)) : "installer unknown"));
                params.putString("initiating_package", (!TextUtils.isEmpty(initiatingPackageName) ? initiatingPackageName.substring(0, Math.min(initiatingPackageName.length(), 99)) : "initiator unknown"));

                analytics.logEvent("purchase_error", params);
            }

            showPurchaseError("Purchase - Billing Code " + code);
        }
    }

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
													openScreenMirroring(MainActivity.this);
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
			// still leaves localVideoUrl set.
			localVideoUrl = buildServerUrl();
			mimeType = appContext.getContentResolver().getType(currentUri);
			// An empty type is not treated as an error; playback is attempted as for a video type.
			if (TextUtils.isEmpty(mimeType)) {
				// let's give it a chance. Could be a video
				startPlayback(localVideoUrl, false, true);
			} else if (mimeType.startsWith("video")) {
				startPlayback(localVideoUrl, false, true);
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
													openScreenMirroring(MainActivity.this);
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
												openScreenMirroring(MainActivity.this);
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
			Bundle params = new Bundle();
			params.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
			params.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
			// Each value is cut to at most 99 characters; a 150-character message keeps only its
			// first 99.
			params.putString("error_type",
					errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null");
			String installerPackageName = AppStatus.getInstance(appContext).getInstallerPackageName2();
			String initiatingPackageName = AppStatus.getInstance(appContext).getInitiatingPackageName2();
			// An empty or null package name is logged as a fixed placeholder instead of an empty
			// value.
			params.putString("installer_package",
					!TextUtils.isEmpty(installerPackageName) ? installerPackageName.substring(0, Math.min(installerPackageName.length(), 99))
							: "installer unknown");
			params.putString("initiating_package",
					!TextUtils.isEmpty(initiatingPackageName) ? initiatingPackageName.substring(0, Math.min(initiatingPackageName.length(), 99))
							: "initiator unknown");
			analytics.logEvent("purchase_error", params);
		}

		// The error is shown even when analytics is null and nothing is logged.
		showPurchaseError(errorMsg);
	}

	public void copyVideoLink(String videoLink) {
		// Copy URL
		if (!TextUtils.isEmpty(videoLink)) {
			// Below API 11 only the text-only clipboard exists; from API 11 the content clipboard
			// takes a labelled ClipData.
			if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
				@SuppressWarnings("deprecation")
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				//noinspection deprecation
				clipboard.setText(videoLink);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(
						Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(
						getResources().getString(R.string.browser_videolink_label), videoLink);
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
								callCheckAndShowAds(MainActivity.this);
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
					new Handler().postDelayed(new IntentHandlerTask(MainActivity.this, data), 500);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The checks run in this order: intro, fullscreen video, closing an open web view, history,
		// pending URI, then the quit dialog.
		if (introWrapper.getVisibility() == View.VISIBLE) {
			// Intro shown without content: let the super class handle it (= quits app)
			if (introPage6Layout.getVisibility() != View.VISIBLE) {
				super.onBackPressed();
				return;
			}
		} else if (autoCastEnabled) {
			// While a page's video is fullscreen, back hides the custom view instead of navigating.
			chromeClient.onHideCustomView();
			return;
		} else if (!closeWebView()) {

			if (webView != null && webView.canGoBack()) {
				final WebBackForwardList history = webView.copyBackForwardList();
				// canGoBack alone is not enough; an index of 0 means there is no earlier entry to
				// return to.
				if (history.getCurrentIndex() > 0) {
					playPauseImageButton.setVisibility(View.GONE);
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
     * Publishes "start", sleeps 5000 ms, then publishes "stop", repeating while running is true.
     * running is set on the UI thread in onPreExecute before doInBackground starts. An interrupted
     * sleep is ignored and the loop goes on.
     */
    class PlaybarPulseTask extends AsyncTask<String, String, String> {
        boolean running = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            running = true;
        }

        @Override
        protected String doInBackground(String... params) {
            while (running) {
                publishProgress("start");
                try {
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                }
                publishProgress("stop");
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values[0].equalsIgnoreCase("start")) {
                return;
            }
            values[0].equalsIgnoreCase("stop");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The statics point to the newest activity. Code that uses appContext or instance always
        // reaches the most recently created MainActivity.
        appContext = this;
        instance = this;
        AppStatus.getInstance(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifecycleListener);
        isAutoplay = isPlayStoreAvailable();
        setContentView(R.layout.activity_main);
        sdkVersion = Build.VERSION.SDK_INT;
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config is fetched at most once every 3600 seconds, one hour. Defaults from the
        // XML resource apply until a fetch succeeds.
        mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build());
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // A delay of 0 still posts the task to the main looper, so it runs after onCreate returns.
        new Handler().postDelayed(new RemoteConfigLoadTask(this, mFirebaseRemoteConfig), 0);
        loadScriptAsset();
        crashlytics = FirebaseCrashlytics.getInstance();
        isTablet = getResources().getBoolean(R.bool.isTablet);
        if (isTablet) {
            // Only the first user agent differs between tablet and phone. The second is the same
            // string in both branches.
            userAgent = "Mozilla/5.0 (iPad; CPU OS 11_0 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D167 Safari/9537.53";
            androidUserAgent = "Mozilla/5.0 (Linux; Android 4.4.4;) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/76.0.0.0 Mobile Safari/537.36";
        } else {
            userAgent = "Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/537.51.2 (KHTML, like Gecko) Version/7.0 Mobile/11D167 Safari/9537.53";
            androidUserAgent = "Mozilla/5.0 (Linux; Android 4.4.4;) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/76.0.0.0 Mobile Safari/537.36";
        }
        billingHelper = new BillingManager(this);
        deviceList = findViewById(R.id.products);
        adFilter = new AdBlockList(appContext);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        prefsEditor = prefs.edit();
        loadPurchases();
        browserStarted = false;
        isPageReady = false;
        // -1 marks position and duration as unknown until playback reports real values.
        positionMs = -1L;
        durationMs = -1L;
        isPaused = false;
        playbackStopped = true;
        fullscreenActive = false;
        playbarUpdateRunning = false;
        isBuffering = false;
        castAvailable = false;
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // This client does not follow redirects, plain or HTTP-to-HTTPS, so a 3xx response reaches
        // the caller as is. The static httpClient below follows them.
        httpClientBuilder.followRedirects(false).followSslRedirects(false);
        noRedirectHttpClient = httpClientBuilder.build();
        OkHttpClient.Builder httpClientBuilder2 = new OkHttpClient.Builder();
        httpClientBuilder2.followRedirects(true).followSslRedirects(true);
        httpClient = httpClientBuilder2.build();
        // The bookmarks manager is a static shared with BookmarksActivity. It is loaded only once
        // per process. If loading returns null, an empty manager is used so the field is never
        // left null.
        if (BookmarksActivity.bookmarkManager == null) {
            BookmarksManager loadBookmarksManager = BookmarksManager.loadBookmarksManager();
            if (loadBookmarksManager == null) {
                BookmarksActivity.bookmarkManager = new BookmarksManager();
            } else {
                BookmarksActivity.bookmarkManager = loadBookmarksManager;
            }
        }
        // Convert a bookmark file in the old format and delete it afterwards
        File file = appContext.getFileStreamPath("bookmarkData");
        if (file != null && file.exists()) {
            FileInputStream inputStream = null;
            try {
                // openFileInput reads the same private file that getFileStreamPath located above.
                // Both must use the same name.
                inputStream = appContext.openFileInput("bookmarkData");
                BookmarkDataConverter converter = new BookmarkDataConverter("bookmarkDataResult.txt");
                converter.parse(inputStream, true);
                converter.save(null);
                // The old file is deleted only after parse and save both succeed. Any IOException,
                // including EOFException, leaves it in place, so the conversion is tried again on
                // the next launch.
                file.delete();
            } catch (EOFException e) {
                System.out.println("End of file reached.");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        introWrapper = findViewById(R.id.introWrapperOuterLayout);
        introPage1Layout = findViewById(R.id.introPage1WrapperLayout);
        introPage1NextButton = findViewById(R.id.introPage1Button1);
        // The intro listeners refer to layouts that are assigned further down. This works because
        // they run only on a click, after onCreate has finished. A listener that ran during
        // onCreate would see null fields.
        introPage1NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introPage1Layout.setVisibility(View.GONE);
                // With autoNavigate, page 2 is skipped. API 33 and higher goes to the notification
                // permission page (page 3). Lower levels go straight to page 5.
                if (autoNavigate) {
                    if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                        int permissionCode = ContextCompat.checkSelfPermission(appContext, "android.permission.POST_NOTIFICATIONS");
                        // When notifications are already
                        // allowed, the request button is turned into a label and the next button
                        // is shown at once.
                        if (permissionCode == PackageManager.PERMISSION_GRANTED) {
                            permissionButton.setText("Permission Granted");
                            permissionButton.setOnClickListener(null);
                            introPage3NextButton.setVisibility(View.VISIBLE);
                        }
                        introPage3Layout.setVisibility(View.VISIBLE);
                    } else {
                        introPage5Layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    introPage2Layout.setVisibility(View.VISIBLE);
                }
            }
        });
        introPage2Layout = findViewById(R.id.introPage2WrapperLayout);
        primaryButton = findViewById(R.id.introPage2Button1);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSource = "intro_2";
                callCheckAndShowAds(MainActivity.this);
            }
        });
        introPage2NextButton = findViewById(R.id.introPage2Button2);
        introPage2NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introPage2Layout.setVisibility(View.GONE);
                // From page 2, API 33 and higher goes to the permission page and lower levels go
                // to page 4. This uses Build.VERSION.SDK_INT directly rather than sdkVersion; both
                // hold the same value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    int permissionCode = ContextCompat.checkSelfPermission(appContext, "android.permission.POST_NOTIFICATIONS");
                    if (permissionCode == PackageManager.PERMISSION_GRANTED) {
                        permissionButton.setText("Permission Granted");
                        permissionButton.setOnClickListener(null);
                        introPage3NextButton.setVisibility(View.VISIBLE);
                    }
                    introPage3Layout.setVisibility(View.VISIBLE);
                } else {
                    introPage4Layout.setVisibility(View.VISIBLE);
                }
            }
        });

        introPage3Layout = findViewById(R.id.introPage3WrapperLayout);
        permissionButton = findViewById(R.id.introPage3Button1);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRequestNotificationPermission(MainActivity.this);
                introPage3NextButton.setVisibility(View.VISIBLE);
            }
        });
        introPage3NextButton = findViewById(R.id.introPage3Button2);
        introPage3NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the permission page goes to page 5 with autoNavigate, and to page 4
                // otherwise.
                introPage3Layout.setVisibility(View.GONE);
                if (autoNavigate) {
                    introPage5Layout.setVisibility(View.VISIBLE);
                } else {
                    introPage4Layout.setVisibility(View.VISIBLE);
                }
            }
        });


        introPage4Layout = findViewById(R.id.introPage4WrapperLayout);
        introPage4NextButton = findViewById(R.id.introPage4Button1);
        introPage4NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introPage4Layout.setVisibility(View.GONE);
                introPage5Layout.setVisibility(View.VISIBLE);
            }
        });
        introPage4UpgradeButton = findViewById(R.id.introPage4Button2);
        introPage4UpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSource = "intro_4";
                callCheckAndShowAds(MainActivity.this);
            }
        });

        introPage5Layout = findViewById(R.id.introPage5WrapperLayout);
        introPage5NextButton = findViewById(R.id.introPage5Button1);
        introPage5NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -5 is the "not stored" default. Only a stored value above -5 replaces the
                // introRating field, so the field keeps its previous value when the key is
                // missing.
                long storedRating = getPrefs(MainActivity.this).getLong("introRating", -5L);
                if (storedRating > -5L) {
                    introRating = storedRating;
                }
                // Only a rating value of exactly 1 shows the rating page. Any other value ends the
                // intro at once.
                if (introRating != -1L && introRating != 0L && introRating == 1L) {
                    getPrefsEditor(MainActivity.this).putBoolean("ratingShownAfterFistConnect", true);
                    getPrefsEditor(MainActivity.this).commit();
                    introPage6Layout.setVisibility(View.VISIBLE);
                    buttonSkip.setVisibility(View.GONE);
                    introPage6RateButton.setVisibility(View.GONE);
                    // Both page-6 buttons stay hidden for 4000 ms, so the rating page cannot be
                    // left or acted on in its first four seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    buttonSkip.setVisibility(View.VISIBLE);
                                    introPage6RateButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }, 4000L);

                    setReviewManager(MainActivity.this, ReviewManagerFactory.create(appContext));
                    try {
                        getReviewManager(MainActivity.this).requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                            @Override
                            public void onComplete(Task<ReviewInfo> task) {
                                if (task.isSuccessful()) {
                                    setReviewInfo(MainActivity.this, task.getResult());
                                    try {
                                        getReviewManager(MainActivity.this)
                                                .launchReviewFlow(instance, getReviewInfo(MainActivity.this))
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> flowTask) {
                                            }
                                        });
                                    } catch (NullPointerException e) {
                                    }
                                }
                            }
                        });
                        // The rating branch returns before showIntroDone is written. The intro
                        // then stays open on page 6, and only buttonSkip finishes it. A failed or
                        // throwing review request is dropped without a message.
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
                introWrapper.setVisibility(View.GONE);
                if (getPrefsEditor(MainActivity.this) != null) {
                    // The intro is marked done with commit(), which writes synchronously, so a
                    // restart right after still skips it.
                    getPrefsEditor(MainActivity.this).putBoolean("showIntroDone", true);
                    getPrefsEditor(MainActivity.this).commit();
                }
                if (!MainActivity.isTablet) {
                    // On phones the orientation lock is lifted once the intro is over. Tablets are left unchanged.
                    MainActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });

        introPage6Layout = findViewById(R.id.introPage6WrapperLayout);
        introPage6BackgroundLayout = findViewById(R.id.introPage6BackgroundLayout);

        buttonSkip = findViewById(R.id.introPage6Button1);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introWrapper.setVisibility(View.GONE);
                if (getPrefsEditor(MainActivity.this) != null) {
                    getPrefsEditor(MainActivity.this).putBoolean("showIntroDone", true);
                    getPrefsEditor(MainActivity.this).commit();
                }
                if (!MainActivity.isTablet) {
                    MainActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }
        });
        introPage6RateButton = findViewById(R.id.introPage6Button2);
        introPage6RateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ratingRemindLater is cleared before leaving the app, so no reminder follows a
                // tap on rate.
                getPrefsEditor(MainActivity.this).putBoolean("ratingRemindLater", false);
                getPrefsEditor(MainActivity.this).commit();
                Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
                Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
                // The Play Store app is tried first. If no activity handles it, the web page is
                // opened in any browser. Only when neither can be opened is a dialog shown.
                goToMarket.setPackage("com.android.vending");
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                    return;
                } catch (ActivityNotFoundException e) {
                    Uri webStoreUri = Uri.parse("https://play.google.com/store/apps/details?id=" + appContext.getPackageName());
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", webStoreUri));
                    } catch (ActivityNotFoundException e2) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                            builder.setTitle(getResources().getString(R.string.no_browser_installed_title)).setMessage(getResources().getString(R.string.no_browser_installed_msg)).setCancelable(true).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();
                        } catch (WindowManager.BadTokenException e3) {
                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                        }
                    }
                }
            }
        });
        actionBarBackground = findViewById(R.id.actionBarBackgroundLayout);
        actionBarBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(false, false, false);
            }
        });
        controlsView = findViewById(R.id.snackbarPositionTop);
        snackbarAnchor = findViewById(R.id.snackbarPositionBottom);
        overlayView = findViewById(R.id.dividerAdview);
        tabScroll = findViewById(R.id.toolbarWrapperScrollView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        addressLayout = findViewById(R.id.adressLayout);
        urlInput = findViewById(R.id.urlEditText);
        deleteUrlButton = findViewById(R.id.deleteUrlImageButton);
        cancelEditButton = findViewById(R.id.cancelButton);
        movielinkLayout = findViewById(R.id.movielinkLayout);
        statusText = findViewById(R.id.movielink);

        searchingProgressBar = findViewById(R.id.searchingProgressBar);
        // mutate() gives this bar its own drawable state, so the color filter does not tint other
        // views that share the same drawable.
        Drawable searchingDrawable = searchingProgressBar.getIndeterminateDrawable().mutate();
        searchingDrawable.setColorFilter(getResources().getColor(R.color.actionbar), PorterDuff.Mode.SRC_IN);
        searchingProgressBar.setProgressDrawable(searchingDrawable);

        multipleVideosLabel = findViewById(R.id.multiplemovielink);
        pendingUpdateInfoLayout = findViewById(R.id.pendingUpdateInfoLayout);

        pendingUpdateInfoProgressBar = findViewById(R.id.pendingUpdateInfoProgressBar);
        Drawable pendingUpdateDrawable = pendingUpdateInfoProgressBar.getIndeterminateDrawable().mutate();
        pendingUpdateDrawable.setColorFilter(getResources().getColor(R.color.actionbar), PorterDuff.Mode.SRC_IN);
        pendingUpdateInfoProgressBar.setProgressDrawable(pendingUpdateDrawable);

        syncingLayout = findViewById(R.id.syncingLayout);

        syncProgressBar = findViewById(R.id.syncProgressBar);
        Drawable syncDrawable = syncProgressBar.getIndeterminateDrawable().mutate();
        syncDrawable.setColorFilter(getResources().getColor(R.color.actionbar), PorterDuff.Mode.SRC_IN);
        syncProgressBar.setProgressDrawable(syncDrawable);

        playPauseImageButton = findViewById(R.id.playPauseImageButton);
        castPanel = findViewById(R.id.playToolbarLayout);
        playPauseLayout = findViewById(R.id.playToolbarPlayPauseLayout);
        syncProgressLayout = findViewById(R.id.playToolbarSyncProgressLayout);
        seekBar = findViewById(R.id.playToolbarSeekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressValue = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isCastActive(MainActivity.this)) {
                    // Progress is treated as a percentage of durationMs. With a duration of 600000
                    // ms, progress 25 seeks to 150000 ms. The seek is sent only when the user lets
                    // go and isCastActive reports true. Intermediate moves only update the time
                    // label.
                    callSendSeek(MainActivity.this, (int) (durationMs * progressValue / 100.0));
                }
                seekbarTracking = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekbarTracking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressValue = progress;
                if (getCurrentTimeText(MainActivity.this) != null && seekbarTracking) {
                    // While the thumb is dragged, the current-time label shows the target time
                    // instead of the playback time. seekbarTracking is set in
                    // onStartTrackingTouch, so programmatic progress changes leave the label
                    // alone.
                    String seekTime = formatDuration((int) (durationMs * progressValue / 100.0));
                    getCurrentTimeText(MainActivity.this).setText(seekTime);
                }
            }
        });
        Drawable progressDrawable = seekBar.getProgressDrawable();
        progressDrawable.setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
        sdkVersion = Build.VERSION.SDK_INT;
        seekBar.getThumb().setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
        playButton = findViewById(R.id.playToolbarPlayBtn);
        playButton.setColorFilter(Color.parseColor("#00beff"));
        pauseButton = findViewById(R.id.playToolbarPauseBtn);
        pauseButton.setColorFilter(Color.parseColor("#00beff"));
        rewindButton = findViewById(R.id.playToolbarRewindBtn);
        rewindButton.setColorFilter(Color.parseColor("#00beff"));
        forwardButton = findViewById(R.id.playToolbarForwardBtn);
        forwardButton.setColorFilter(Color.parseColor("#00beff"));
        stopButton = findViewById(R.id.playToolbarStopBtn);
        stopButton.setColorFilter(Color.parseColor("#00beff"));
        currentTimeText = findViewById(R.id.currentTimeTextview);
        totalTimeText = findViewById(R.id.totalTimeTextview);
        urlInput.setSelected(false);
        loadHomepageState();
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the soft keyboard sent an IME action.
                // Masking with 255 keeps the action bits. 2, 4, 5 and 6 are Go, Send, Next and
                // Done. 3, Search, does not navigate.
                if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                    switch (actionId & EditorInfo.IME_MASK_ACTION) {
                        case EditorInfo.IME_ACTION_GO:
                        case EditorInfo.IME_ACTION_SEND:
                        case EditorInfo.IME_ACTION_NEXT:
                        case EditorInfo.IME_ACTION_DONE:
                            navigate(false, false, true);
                            break;
                    }
                } else {
                    navigate(false, false, true);
                }
                // The return value true consumes the action. The overlay is hidden in every case,
                // whether or not navigation ran.
                getAddressLayout(MainActivity.this).setVisibility(View.GONE);
                return true;
            }
        });
        deleteUrlButton.setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
        deleteUrlButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button is darkened while pressed and
                // tinted back on release. Returning false lets the click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getDeleteUrlButton(MainActivity.this).setColorFilter(getResources().getColor(android.R.color.holo_blue_dark));
                    return false;
                } else if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                } else {
                    getDeleteUrlButton(MainActivity.this).setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
                    return false;
                }
            }
        });
        deleteUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
                urlInput.requestFocus();
                ((InputMethodManager) getSystemService("input_method")).showSoftInput(urlInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAddressLayout(MainActivity.this).setVisibility(View.GONE);
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                // Cancel hides the keyboard and puts back the URL of the current page, discarding
                // what was typed.
                urlInput.setText(currentWebpageUrl);
            }
        });
        historyList = new ArrayList<>();
        iframePopupLayout = findViewById(R.id.iframePopup);
        historyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With exactly one entry, that URL is loaded directly and no chooser is shown.
                if (getHistoryList(MainActivity.this).size() == 1) {
                    urlInput.setText((CharSequence) getHistoryList(MainActivity.this).get(0));
                    navigate(false, true, false);
                    return;
                }
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    if (getHistoryList(MainActivity.this).size() == 1) {
                        builder.setTitle(getResources().getString(R.string.browser_iframe_popup_single));
                    } else {
                        builder.setTitle(getResources().getString(R.string.browser_iframe_popup_multi));
                    }
                    ArrayList list = new ArrayList();
                    list.add(getResources().getString(R.string.browser_iframe_popup_msg));
                    // Row 0 is the explanatory message, so URL i appears at adapter position i +
                    // 1.
                    for (int i = 0; i < getHistoryList(MainActivity.this).size(); i++) {
                        list.add((String) getHistoryList(MainActivity.this).get(i));
                    }
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext, R.layout.select_dialog_item_cast, list) {
                        ViewHolder holder = null;

                        @Override
                        public int getViewTypeCount() {
                            return 2;
                        }

                        // The header row gets its own view type so a recycled header view, which
                        // is multi-line with medium text, is never handed back for a URL row, and
                        // the reverse. getViewTypeCount must stay at 2 while two types are
                        // returned.
                        @Override
                        public int getItemViewType(int position) {
                            if (position == 0) {
                                return 0;
                            }
                            return 1;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.select_dialog_item_cast, null);
                                this.holder = new ViewHolder();
                                this.holder.titleView = convertView.findViewById(R.id.title);
                                convertView.setTag(this.holder);
                            } else {
                                this.holder = (ViewHolder) convertView.getTag();
                            }
                            this.holder.titleView.setText((CharSequence) list.get(position));
                            if (position == 0) {
                                if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    this.holder.titleView.setSingleLine(false);
                                }
                                // Setting a click listener, even a null one, makes the text view
                                // clickable, so a tap on the header row is taken by the view
                                // itself and never reaches the dialog's item listener. Row 0
                                // therefore cannot be picked as a URL.
                                this.holder.titleView.setOnClickListener(null);
                                this.holder.titleView.setTextAppearance(appContext, android.R.style.TextAppearance_Medium);
                            } else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                                this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                this.holder.titleView.setSingleLine(true);
                                this.holder.titleView.setMaxLines(1);
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.actionbar));
                            }
                            if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.dark_blue));
                            }
                            return convertView;
                        }

                        class ViewHolder {
                            public TextView titleView;
                        }
                    };

                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            String selectedUrl = adapter.getItem(item);
                            MainActivity.urlInput.setText(selectedUrl);
                            navigate(false, true, false);
                        }
                    });
                    builder.setCancelable(true);
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    builder.create().show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                }
            }
        };
        iframePopupLayout.setOnClickListener(historyClickListener);
        displayedMovieUrl = "";
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String url = currentWebpageUrl;
                // Link options are shown unless the page URL contains "youtube.com", checked
                // case-insensitively. A null URL also shows them.
                if (url == null || !url.toLowerCase().contains("youtube.com")) {
                    copyVideoLink(getVideoTitle(MainActivity.this));
                }
                return true;
            }
        };
        statusText.setOnLongClickListener(longClickListener);
        homeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callStartPlayback(MainActivity.this, null, false, false);
            }
        };
        statusText.setOnClickListener(homeClickListener);
        multiClickItems = new ArrayList<>();
        multipleVideosClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle(getResources().getString(R.string.browser_tap_here_to_cast_multiple_popup_title));
                    ArrayList list = new ArrayList();
                    list.add(getResources().getString(R.string.browser_tap_here_to_cast_multiple_popup_msg));
                    // Each pending MediaSource is listed by its URL after the message row. The
                    // chosen string is handed to startPlayback.
                    for (int i = 0; i < getDetectedMediaList(MainActivity.this).size(); i++) {
                        list.add(((MediaSource) getDetectedMediaList(MainActivity.this).get(i)).getUrl());
                    }
                    final ArrayAdapter<String> adapter = new ArrayAdapter<String>(appContext, R.layout.select_dialog_item_cast, list) {
                        ViewHolder holder;

                        @Override
                        public int getViewTypeCount() {
                            return 2;
                        }

                        @Override
                        public int getItemViewType(int position) {
                            if (position == 0) {
                                return 0;
                            }
                            return 1;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.select_dialog_item_cast, null);
                                this.holder = new ViewHolder();
                                this.holder.titleView = convertView.findViewById(R.id.title);
                                convertView.setTag(this.holder);
                            } else {
                                this.holder = (ViewHolder) convertView.getTag();
                            }
                            this.holder.titleView.setText((CharSequence) list.get(position));
                            if (position == 0) {
                                // When checkPremiumUser reports true, the header shows its premium
                                // text instead of the generic message.
                                if (checkPremiumUser(MainActivity.this)) {
                                    this.holder.titleView.setText(getResources().getString(R.string.browser_tap_here_to_cast_multiple_popup_msg_premium));
                                }
                                if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    this.holder.titleView.setSingleLine(false);
                                }
                                // As in the other dialog, the null listener still makes the header
                                // text view clickable, so tapping the message row does not call
                                // startPlayback with the message text.
                                this.holder.titleView.setOnClickListener(null);
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.white));
                            } else if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                                if (autoNavigate) {
                                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                } else {
                                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                    this.holder.titleView.setSingleLine(true);
                                    this.holder.titleView.setMaxLines(1);
                                }
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.actionbar));
                            }
                            if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.dark_blue));
                            }
                            return convertView;
                        }

                        class ViewHolder {
                            TextView titleView;
                        }
                    };
                    // The upgrade button is offered only while checkPremiumUser reports false.
                    if (!checkPremiumUser(MainActivity.this)) {
                        builder.setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                actionSource = "popup_multi_video";
                                callCheckAndShowAds(MainActivity.this);
                            }
                        });
                    }
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            String selectedUrl = adapter.getItem(item);
                            callStartPlayback(MainActivity.this, selectedUrl, false, false);
                        }
                    });
                    builder.setCancelable(true);
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                    builder.create().show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                }
            }
        };
        multipleVideosLabel.setOnClickListener(multipleVideosClickListener);
        playPauseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button passes whether playback is active, so one tap toggles the state.
                if (isPlaybackActive(MainActivity.this)) {
                    callSetPlaybackPaused(MainActivity.this, true);
                } else {
                    callSetPlaybackPaused(MainActivity.this, false);
                }
            }
        };
        playPauseImageButton.setOnClickListener(playPauseClickListener);
        playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play acts only when playback is inactive, then swaps the visible rewind and
                // forward buttons. Pause below does the reverse, so only one of the two shows at a
                // time.
                if (!isPlaybackActive(MainActivity.this)) {
                    callSetPlaybackPaused(MainActivity.this, false);
                    getPlayButton(MainActivity.this).setVisibility(View.GONE);
                    getPauseButton(MainActivity.this).setVisibility(View.VISIBLE);
                }
            }
        };
        playButton.setOnClickListener(playClickListener);
        pauseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaybackActive(MainActivity.this)) {
                    callSetPlaybackPaused(MainActivity.this, true);
                    getPlayButton(MainActivity.this).setVisibility(View.VISIBLE);
                    getPauseButton(MainActivity.this).setVisibility(View.GONE);
                }
            }
        };
        pauseButton.setOnClickListener(pauseClickListener);
        rewindClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCastActive(MainActivity.this)) {
                    // Seeks back by getPlaybarInterval seconds and never passes a value at or below
                    // zero. At position 8000 ms with a count of 10, 8000 - 10000 is -2000, so the
                    // seek goes to 1 ms. At position 30000 ms it goes to 20000 ms.
                    double seekPosition = positionMs - getPlaybarInterval(MainActivity.this) * 1000.0d;
                    if (positionMs - getPlaybarInterval(MainActivity.this) * 1000.0d > 0.0d) {
                        callSendSeek(MainActivity.this, (int) seekPosition);
                    } else {
                        callSendSeek(MainActivity.this, 1);
                    }
                }
            }
        };
        rewindButton.setOnClickListener(rewindClickListener);
        forwardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCastActive(MainActivity.this)) {
                    // Seeks forward by getPlaybarInterval seconds with no clamp here. At 30000 ms with
                    // a count of 10 the target is 40000 ms. The double is truncated to int, so
                    // positions past about 24.8 days of milliseconds do not fit.
                    double seekPosition = positionMs + getPlaybarInterval(MainActivity.this) * 1000.0d;
                    callSendSeek(MainActivity.this, (int) seekPosition);
                }
            }
        };
        forwardButton.setOnClickListener(forwardClickListener);
        stopClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop is ignored until isCastActive reports true.
                if (isCastActive(MainActivity.this)) {
                    runStopCasting(MainActivity.this);
                }
            }
        };
        stopButton.setOnClickListener(stopClickListener);
        setupToolbar();
        new PlaybarPulseTask();
        // State is restored only from a non-empty bundle. The keys must match exactly the ones the
        // state is saved under, including the capital L in "movie_url_to_pLay".
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            isPageLoading = savedInstanceState.getBoolean("is_loading");
            movieUrlToPlay = savedInstanceState.getString("movie_url_to_pLay");
            playingMovieUrl = savedInstanceState.getString("movie_playing");
            displayedMovieUrl = savedInstanceState.getString("movie_url_displayed");
            embeddedPlayerUrl = savedInstanceState.getString("embedded_player_url");
            parserUrl = savedInstanceState.getString("parser_url");
            currentWebpageUrl = savedInstanceState.getString("current_webpage_url");
            playbarEnabled = savedInstanceState.getBoolean("playbar_enabled");
            isLiveStream = savedInstanceState.getBoolean("is_livestream");
            playbarInterval = savedInstanceState.getInt("playbar_interval");
            playbarUpdateRunning = savedInstanceState.getBoolean("update_playbar_flag");
            seekbarTracking = savedInstanceState.getBoolean("seekbar_is_tracking");
        }
        rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                setAdRewarded(MainActivity.this, true);
            }
        };
        adCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A rewarded ad object can be shown only once, so the reference is dropped as soon
                // as it is dismissed.
                setRewardedAd(MainActivity.this, null);
                // After the ad closes, casting goes ahead only when isAdRewarded reports true.
                // Otherwise a snackbar offers premium and nothing is sent. isDirectPlay picks
                // the call for a local file over the one for a web video URL.
                if (isAdRewarded(MainActivity.this)) {
                    if (isDirectPlay(MainActivity.this)) {
                        runSendPlaybackCommand(MainActivity.this, getLocalVideoUrl(MainActivity.this), getLocalFileName(getCurrentUri()), "" + getLocalFileName(getCurrentUri()), false, true);
                    } else {
                        runSendPlaybackCommand(MainActivity.this, getVideoUrl(MainActivity.this), currentWebpageUrl, getVideoUrl(MainActivity.this), false, false);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setDuration(10000) replaces LENGTH_LONG, so the snackbar stays for
                            // 10 seconds.
                            Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.video_ad_skipped), Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setDuration(10000).setCallback(new Snackbar.Callback() {
                                @Override
                                public void onDismissed(Snackbar bar, int event) {
                                }

                                @Override
                                public void onShown(Snackbar bar) {
                                }
                            }).setAction(getResources().getString(R.string.video_ad_popup_btn_premium), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    actionSource = "snackbar_rewarded_ad_skipped";
                                    callCheckAndShowAds(MainActivity.this);
                                }
                            });
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                            TextView textSnackbar = snackbarView.findViewById(R.id.snackbar_text);
                            textSnackbar.setTextColor(Color.WHITE);
                            // Up to four lines are allowed so the longer ad message is not cut.
                            textSnackbar.setMaxLines(4);
                            snackbar.show();
                        }
                    });
                }
                setAdRewarded(MainActivity.this, false);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                setAdRewarded(MainActivity.this, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.video_ad_not_displayed), Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setDuration(10000).setAction(getResources().getString(R.string.video_ad_popup_btn_premium), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                actionSource = "snackbar_rewarded_ad_failed";
                                callCheckAndShowAds(MainActivity.this);
                            }
                        });
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                        TextView textSnackbar = snackbarView.findViewById(R.id.snackbar_text);
                        textSnackbar.setTextColor(Color.WHITE);
                        textSnackbar.setMaxLines(4);
                        snackbar.show();
                    }
                });
            }

            @Override
            public void onAdShowedFullScreenContent() {
                setAdRewarded(MainActivity.this, false);
            }
        };
        rewardedLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                setRewardedAd(MainActivity.this, rewardedAd);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed only while it is showing and the activity is
                        // neither finishing nor destroyed. Dismissing on a window that is already
                        // gone can throw.
                        if (getProgressDialog(MainActivity.this) != null && getProgressDialog(MainActivity.this).isShowing() && !isFinishing() && !isDestroyed()) {
                            getProgressDialog(MainActivity.this).dismiss();
                        }
                    }
                });
                // A loaded ad is shown at once. The flags are set before show() so they already
                // hold when the full-screen callbacks fire. If no ad object is present, the video
                // is sent without an ad.
                if (getRewardedAd(MainActivity.this) != null) {
                    adStarted = true;
                    adLoaded = true;
                    isAdPlaying = true;
                    getRewardedAd(MainActivity.this).setFullScreenContentCallback(getAdCallback(MainActivity.this));
                    getRewardedAd(MainActivity.this).show(MainActivity.instance, getRewardListener(MainActivity.this));
                } else {
                    Log.d("MainActivity", "The rewarded ad wasn't ready yet.");
                    if (isDirectPlay(MainActivity.this)) {
                        runSendPlaybackCommand(MainActivity.this, getLocalVideoUrl(MainActivity.this), getLocalFileName(getCurrentUri()), "" + getLocalFileName(getCurrentUri()), false, true);
                    } else {
                        runSendPlaybackCommand(MainActivity.this, getVideoUrl(MainActivity.this), currentWebpageUrl, getVideoUrl(MainActivity.this), false, false);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getProgressDialog(MainActivity.this) != null && getProgressDialog(MainActivity.this).isShowing() && !isFinishing() && !isDestroyed()) {
                            getProgressDialog(MainActivity.this).dismiss();
                        }
                    }
                });
                // A failed ad load never blocks playback. The same send as for a missing ad is
                // made after the loading dialog is closed.
                if (isDirectPlay(MainActivity.this)) {
                    runSendPlaybackCommand(MainActivity.this, getLocalVideoUrl(MainActivity.this), getLocalFileName(getCurrentUri()), "" + getLocalFileName(getCurrentUri()), false, true);
                } else {
                    runSendPlaybackCommand(MainActivity.this, getVideoUrl(MainActivity.this), currentWebpageUrl, getVideoUrl(MainActivity.this), false, false);
                }
            }
        };
        // Ad setup runs on its own thread so onCreate does not wait for it.
        new Thread(() -> initMobileAds()).start();
        // The incoming intent is handled last, after every view, listener and ad callback above
        // has been assigned.
        handleIncomingIntent(getIntent());
    }

	@Override
	public void onDestroy() {
		Log.d("MainActivity", "onDestroy()");
		// A showing dialog is dismissed before the WebView is torn down and before
		// super.onDestroy.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		destroyWebView();
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(appLifecycleListener);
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
			final Intent aboutIntent = new Intent(this, AboutActivity.class);
			// The same flag is used for the bookmarks and settings screens.
			aboutIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(aboutIntent);
			return true;
		case R.id.back_menu_item:
			goBackSkippingRedirects();
			return true;
		case R.id.browser_open_bookmarks:
			adblockSettingsChanged = true;
			settingsRequested = true;
			settingsOpened = true;
			final Intent intent = new Intent(appContext, BookmarksActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("currentWebpageUrl", currentWebpageUrl);
			intent.putExtra("currentWebpageTitle", videoTitle);
			startActivity(intent);
			return true;
		case R.id.browser_open_videos:
			// The local video picker opens only once videoServerStarted is set. Until then, a
			// non-cancelable dialog reports the local video server setup error.
			if (videoServerStarted) {
				openFilePicker();
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The dialog is built on the UI thread. A BadTokenException, thrown
							// when the activity window is no longer valid, is logged and the
							// dialog is skipped.
							final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance).setTitle(appContext.getResources().getString(R.string.cast_local_videos_server_setup_error_title)).setMessage(appContext.getResources().getString(R.string.cast_local_videos_server_setup_error_msg));
							builder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialogInterface, final int which) {
								}
							});
							builder.create().show();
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
			if (addressLayout.getVisibility() == View.VISIBLE) {
				addressLayout.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
			} else {
				addressLayout.setVisibility(View.VISIBLE);
				urlInput.requestFocus();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(urlInput, InputMethodManager.SHOW_IMPLICIT);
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
                final AlertDialog.Builder builder = new AlertDialog.Builder(appContext).setTitle(getResources().getString(R.string.rating_from_menu_popup_title)).setMessage(getResources().getString(R.string.rating_from_menu_popup_msg));
                builder.setCancelable(true).setPositiveButton(getResources().getString(R.string.rating_from_menu_popup_yes_button), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        MainActivity.setRatingRemindLater(MainActivity.this, false);
                        MainActivity.getPrefsEditor(MainActivity.this).putBoolean("ratingRemindLater", MainActivity.isRatingRemindLater(MainActivity.this));
                        MainActivity.getPrefsEditor(MainActivity.this).commit();
                        // The market: scheme opens the store app, and the https store page below
                        // is the fallback when no app handles it. The ultimate package id is used
                        // once that license is unlocked.
                        final Uri parse = Uri.parse("market://details?id=" + (LicenseChecker.isUltimateUnlocked(appContext.getApplicationContext()) ? "de.zallarex.video.tv.cast.browser.ultimate" : appContext.getPackageName()));
                        final Intent intent = new Intent("android.intent.action.VIEW", parse);
                        // The store opens as a separate task and does not stay on the back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            MainActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + (LicenseChecker.isUltimateUnlocked(appContext.getApplicationContext()) ? "de.zallarex.video.tv.cast.browser.ultimate" : appContext.getPackageName()))));
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.rating_from_menu_popup_no_button), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        sendFeedbackEmail("Report Problem");
                    }
                });
                builder.create().show();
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
			final Intent settingsIntent = new Intent(this, SettingsActivity.class);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			settingsIntent.putExtra("currentWebpageUrl", currentWebpageUrl);
			settingsIntent.putExtra("defaultHomepageUrl", buildHomepageUrl());
			startActivity(settingsIntent);
			return true;
		case R.id.share_menu_item:
			settingsRequested = true;
			settingsOpened = true;
			this.shareApp();
			return true;
		case R.id.shop_menu_item:
			this.showUltimateInstalledDialog();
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
			// A page's video shown fullscreen by the chrome client is closed before the WebView is
			// paused.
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
				Method setIconsMethod = optionsMenu.getClass()
						.getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
				setIconsMethod.setAccessible(true);
				setIconsMethod.invoke(optionsMenu, true);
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

		// The rate item is shown only while ratingRemindLater is set.
		if (!ratingRemindLater) {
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

		// Refresh and cancel-loading are mutually exclusive and follow isPageLoading.
		if (this.isPageLoading) {
			this.optionsMenu.findItem(R.id.refresh_menu_item).setVisible(false);
			this.optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(true);
		}
		else {
			this.optionsMenu.findItem(R.id.refresh_menu_item).setVisible(true);
			this.optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(false);
		}
		this.updateMenuState(this.isPageLoading);
		return super.onPrepareOptionsMenu(optionsMenu);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 31 carries the notification permission result and 29 the storage result.
		// Any other code goes on to the superclass handler.
		if (requestCode != 29) {
			if (requestCode != 31) {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				return;
			}
			// Removing the listener makes the button stop reacting once the permission is held.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
			} else if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
					new AlertDialog.Builder(this).setMessage(this.getResources().getString(R.string.permission_post_notification_denied_msg)).setPositiveButton(this.getResources().getString(R.string.ok), null).create().show();
					if (MainActivity.this.analytics != null) {
						final Bundle bundle = new Bundle();
						bundle.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
						bundle.putString("android_os", AppStatus.getInstance(appContext).getAndroidVersionInfo());
						bundle.putBoolean("granted", false);
						MainActivity.this.analytics.logEvent("permission_notification", bundle);
					}
				} else {
					new AlertDialog.Builder(this).setMessage(this.getResources().getString(R.string.permission_post_notification_denied_permanently_msg)).setPositiveButton(this.getResources().getString(R.string.permission_post_notification_denied_permanently_settings_btn), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialogInterface, final int which) {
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
			// Storage is preset to granted, so if the result arrays omit it or are empty, as
			// when the request is cancelled, the code below takes the granted path.
			final Map<String, Integer> permissionResults = new HashMap<String, Integer>();
			permissionResults.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
			for (int i = 0; i < permissions.length; ++i) {
				permissionResults.put(permissions[i], grantResults[i]);
			}
			if (permissionResults.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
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
														handleIncomingVideo(new Intent().setData(MainActivity.this.pendingUri));
													}
												});
											}
										}, 2000);
									}
								}
								else {
									MainActivity.this.openFilePicker();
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
							public void onClick(final DialogInterface dialogInterface, final int which) {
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
                                stopBrowserServer();

                                PackageManager manager = appContext.getPackageManager();
                                Intent launchIntent = manager.getLaunchIntentForPackage(appContext.getPackageName() + ".pro");
                                startActivity(launchIntent);
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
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
            pendingUpdateInfoLayout.setVisibility(View.GONE);
            syncingLayout.setVisibility(View.GONE);
            statusText.setOnClickListener(homeClickListener);

        } else {
            castAvailable = true;
        }
        // The receiver is registered on every resume and removed in onStop. A resume after a pause
        // alone (a translucent screen such as the store's on top) replaces the registration, so
        // each report is handled once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver, new IntentFilter("tv-connected"));

        startBrowserServer();

        adblockSettingsChanged = false;

        startVideoServer();

        settingsRequested = false;

        startProxyServer();

        settingsOpened = false;

        initWebView();

        // Create Options Menu
        supportInvalidateOptionsMenu();

        // Check Google Play services
        int gpsResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services not available show error
        if (gpsResult != ConnectionResult.SUCCESS) {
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
            if (!TextUtils.isEmpty(commandXml)) {
                if (commandXml.contains("EXIT")) {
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
            Bookmark dailymotion = new Bookmark("https://dailymotion.com", "Dailymotion");
            BookmarksActivity.bookmarkManager.root.addBookmark(rumble);
            BookmarksActivity.bookmarkManager.root.addBookmark(vimeo);
            BookmarksActivity.bookmarkManager.root.addBookmark(dailymotion);

            // Save bookmarks
            BookmarksActivity.bookmarkManager.saveBookmarksManager();
        }
        // Show Intro Dialog
        if (!prefs.getBoolean("showIntroDone", false)) {
            showIntro();
        }
        loadPurchases();
        // If the current page is a "/tv-cast/.../index.html" page that differs from the built
        // homepage URL, the browser is sent back to the homepage.
        if (licenseCheckEnabled) {
            if (!TextUtils.isEmpty(currentWebpageUrl)) {
                if (!TextUtils.isEmpty(currentWebpageUrl)) {
                    if (currentWebpageUrl.contains("/tv-cast")) {
                        if (currentWebpageUrl.contains("/index.html")) {
                            if (!currentWebpageUrl.equals(buildHomepageUrl())) {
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
                        if ("0.0.0.0".equals(InetAddress.getByName(dnsCheckHost).getHostAddress())) {
                            FirebaseAnalytics firebaseAnalytics = analytics;
                            if (firebaseAnalytics != null) {
                                firebaseAnalytics.logEvent("dns_adblocker", null);
                            }
                            // The shared showing flag keeps repeated resumes from stacking this
                            // dialog. Both buttons clear the flag, and the dialog cannot be
                            // cancelled, so one of them always runs.
                            if (!MainActivity.isAdBlockerActive(MainActivity.this)) {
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
                                                    MainActivity.setAdBlockerActive(MainActivity.this, false);
                                                    actionSource = "popup_external_adblocker_detected";
                                                    MainActivity.callCheckAndShowAds(MainActivity.this);
                                                }
                                            });
                                            builder.setNegativeButton(appContext.getString(R.string.browser_adblocker_detect_btn_exit), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    MainActivity.setAdBlockerActive(MainActivity.this, false);
                                                    finish();
                                                }
                                            });
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    MainActivity.setAdBlockerActive(MainActivity.this, false);
                                                }
                                            });
                                            AlertDialog dialogDetect = builder.create();
                                            dialogDetect.show();
                                            // The flag is set only after show() succeeds. A
                                            // BadTokenException leaves it false, so the dialog is
                                            // retried on the next resume.
                                            MainActivity.setAdBlockerActive(MainActivity.this, true);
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
        int playbarIntervalIndex = prefs.getInt("playbarInterval", 20);
        switch (playbarIntervalIndex) {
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
        if (isCastReady() && isPlaybackActive() && !playbarUpdateRunning) {
            playbarUpdateRunning = true;
            Runnable playbarTask = new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (playbarUpdateRunning) {
                                MainActivity.refreshCastUi(MainActivity.this);
                                // Here "this" is the inner runnable, so later ticks run directly
                                // on statusHandler without another runOnUiThread hop.
                                statusHandler.postDelayed(this, 1000);
                            }
                        }
                    });
                }
            };
            statusHandler.postDelayed(playbarTask, 1000);
        }
        // The cast panel replaces the status text only when the playbar is enabled, a device is
        // present and a movie URL is set. Otherwise the back listener is restored on the cancel
        // label.
        if (playbarEnabled && isCastReady() && playingMovieUrl != null) {
            castPanel.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            multipleVideosLabel.setOnClickListener(null);
            if (isPlaybackActive()) {
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
            }
        } else {
            castPanel.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            multipleVideosLabel.setOnClickListener(multipleVideosClickListener);
        }

        // Adblocker always on below API 11
        if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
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
                webView.loadUrl(currentWebpageUrl);
            }
        }
        desktopUserAgentEnabled = prefs.getBoolean("useragentEnabled", false);

        // Notify about desktop mode
        if (!desktopSnackShown) {
            if (desktopUserAgentEnabled) {
                Snackbar snackbar = Snackbar.make(snackbarAnchor,
                        getResources().getString(R.string.desktop_mode_check_snackbar_message), Snackbar.LENGTH_LONG)
                        .setActionTextColor(Color.WHITE).setDuration(3000).setCallback(new Snackbar.Callback() {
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
                                        // desktopSnackShown stays true only while this dialog is open.
                                        // Every exit path, including cancel, sets it back to
                                        // false.
                                        setDesktopSnackShown(MainActivity.this, true);
                                        try {
                                            final AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                            builder.setCancelable(true);
                                            builder.setTitle(appContext.getString(R.string.desktop_mode_check_title));
                                            builder.setMessage(appContext.getString(R.string
                                                .desktop_mode_check_msg));
                                            builder.setPositiveButton(appContext.getString(R.string.desktop_mode_check_btn), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    setDesktopSnackShown(MainActivity.this, false);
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
                                                    setDesktopSnackShown(MainActivity.this, false);
                                                }
                                            });
                                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    setDesktopSnackShown(MainActivity.this, false);
                                                }
                                            });
                                            AlertDialog dialogDetect = builder.create();
                                            dialogDetect.show();
                                        } catch (WindowManager.BadTokenException e) {
                                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                            setDesktopSnackShown(MainActivity.this, false);
                                        }
                                    }
                                });
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#000000"));
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setMaxLines(3);

                snackbar.show();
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
        outState.putBoolean("is_loading", isPageLoading);
        outState.putString("movie_url_to_pLay", movieUrlToPlay);
        outState.putString("movie_playing", playingMovieUrl);
        outState.putString("movie_url_displayed", displayedMovieUrl);
        outState.putString("embedded_player_url", embeddedPlayerUrl);
        outState.putString("parser_url", parserUrl);
        outState.putString("current_webpage_url", currentWebpageUrl);
        outState.putBoolean("playbar_enabled", playbarEnabled);
        outState.putBoolean("is_livestream", isLiveStream);
        outState.putInt("playbar_interval", playbarInterval);
        outState.putBoolean("update_playbar_flag", playbarUpdateRunning);
        outState.putBoolean("seekbar_is_tracking", seekbarTracking);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity", "onStart()");
    }

    /**
     * Clearing playbarUpdateRunning stops the one-second playbar loop. The cast server survives only
     * when keepServerRunning is set, while the local server is always stopped. The receiver
     * registered in onResume is removed before super.onStop().
     */
    @Override
    protected void onStop() {
        Log.d("MainActivity", "onStop()");
        backgroundStartRestricted = true;
        firstLaunch = true;
        playbarUpdateRunning = false;
        if (!keepServerRunning) {
            stopVideoServer();
        }
        stopBrowserServer();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        super.onStop();
    }

    /**
     * Drops all detected media state and returns the UI to "no video link found". enablePlaybar()
     * runs only when casting is unavailable and hideBars is false.
     */
    public void resetPlayback(boolean hideBars) {
        if (webView != null) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        lastVideoUrl = "";
        statusText.setText(getResources().getString(R.string.browser_no_videolink_found));
        searchingProgressBar.setVisibility(View.VISIBLE);
        embeddedPlayerUrl = "";
        parserUrl = "";
        movieUrlToPlay = "";
        displayedMovieUrl = "";
        playingMovieUrl = "";
        isCdnStream = false;
        contentType = "";
        playlist = null;
        if (detectedMediaList != null) {
            // The list is cleared under the write lock, so readers holding the read lock never see
            // it half-cleared.
            cacheLock.writeLock().lock();
            try {
                detectedMediaList.clear();
            } catch (Exception ignored) {

            }
            cacheLock.writeLock().unlock();
        }
        multipleVideosLabel.setVisibility(View.GONE);
        historyList = null;

        iframePopupLayout.setVisibility(View.GONE);
        pendingUpdateInfoLayout.setVisibility(View.GONE);
        syncingLayout.setVisibility(View.GONE);
        statusText.setOnClickListener(homeClickListener);
        multipleVideosLabel.setOnClickListener(multipleVideosClickListener);

        if (!castAvailable && !hideBars) {
            enablePlaybar();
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

                                    MediaSource nestedSource = new MediaSource(nestedUrl);
                                    nestedSource.setReferer(currentWebpageUrl);
                                    try {
                                        URL url = new URL(currentWebpageUrl);
                                        nestedSource.setOrigin(url.getProtocol() + "://" + url.getHost());
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                        nestedSource.setOrigin(currentWebpageUrl);
                                    }
                                    Uri uri = Uri.parse(currentWebpageUrl);
                                    // streamOrigin is only replaced when the page URL has a
                                    // non-empty host; otherwise the previous value stays.
                                    if (uri != null) {
                                        if (!TextUtils.isEmpty(uri.getHost())) {
                                            streamOrigin = uri.getScheme() + "://" + uri.getHost();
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

    /**
     * Returns true when the url is not to be handled as castable media; an unsupported
     * format optionally shows a dialog offering screen mirroring instead.
     */
    public boolean isUnsupportedFormat(String url, String contentType, boolean showDialog) {
        // Empty, "_blank", data: and "undefined" urls skip the format test and also return true,
        // without any dialog.
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().equals("_blank") && !url.startsWith("data:")
                && !url.contains("undefined")) {
            if (!url.toLowerCase(Locale.getDefault()).matches("^.*(\\.3g2|\\.3g2|\\.m2v)(\\?.*|$)")
                    && !isUnsupportedMimeType(contentType)) {
                return false;
            }
            if (showDialog) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
                            builder.setTitle(MainActivity.this.getResources().getString(R.string.browser_unsupported_format_title));
                            builder.setMessage(MainActivity.this.getResources().getString(R.string.browser_unsupported_format_msg))
                                    .setCancelable(true)
                                    .setPositiveButton(MainActivity.this.getResources().getString(R.string.cast_video_loading_failed_btn_screen_mirroring), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            MainActivity.openScreenMirroring(MainActivity.this);
                                        }
                                    });
                            builder.create().show();
                        } catch (WindowManager.BadTokenException bt) {
                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                        }
                    }
                });
            }
        }
        return true;
    }

    public void storeResponseCookies(okhttp3.Response response, String url) {
        try {
            // Each Set-Cookie header is stored on its own, since a response may carry several. Any
            // failure returns before the flush, leaving cookies already set unflushed.
            CookieManager.getInstance().removeExpiredCookie();
            Iterator<String> iterator = response.headers("Set-Cookie").iterator();
            while (iterator.hasNext()) {
                CookieManager.getInstance().setCookie(url, iterator.next());
            }
        } catch (Exception e) {
            return;
        }
        flushCookies();
    }

    public boolean handleMediaUrl(String url, String contentType, boolean showDialog) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Repeating the last media url reports success without detecting it again.
        if (url != null && url.equals(lastMediaUrl)) {
            return true;
        }
        if (isUnsupportedFormat(url, contentType, showDialog)) {
            return false;
        }
        onMediaDetected(new MediaSource(url), showDialog);
        return true;
    }

    /** Loads small responses and hands them on as HLS media when they are an M3U playlist. */
    public void probePlaylist(Request request) {
        if (request != null) {
            httpClient.newCall(request).enqueue(new Callback() {
                // Network failures are ignored, so a failed probe never reports media.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) throws IOException {
                    if (response != null && response.body() != null) {
                        long contentLength = response.body().contentLength();
                        boolean tooLarge = contentLength > 1000000L;
                        // Without a known length, the total of a Content-Range tells whether the body is large
                        boolean largeRange = true;
                        String contentRange;
                        // Only when the length is unknown does a Content-Range total decide. The
                        // body is treated as large when that total is over 1,000,000 or given as
                        // "*". For example, "bytes 0-99/5000000" skips the read, while "bytes
                        // 0-99/2048", a missing header or a known length keeps largeRange false.
                        if (tooLarge || response.body().contentLength() != -1L
                                || TextUtils.isEmpty(contentRange = response.header("Content-Range", "").toLowerCase())
                                || !contentRange.contains("/*")
                                && (!contentRange.contains("/") || Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1)) <= 1000000)) {
                            largeRange = false;
                        }
                        // The body is read into memory only under the 1,000,000-byte limit. A
                        // small body without "#extm3u" in it, in any case, is dropped silently.
                        if (!tooLarge && !largeRange) {
                            String body = response.body().string();
                            if (!TextUtils.isEmpty(body) && body.toLowerCase().contains("#extm3u")) {
                                Map<String, String> headerMap = new HashMap<>();
                                Headers headers = request.headers();
                                // Request headers travel with the media item so it can be fetched
                                // the same way. If a header name repeats, only its last value is
                                // kept in the map.
                                for (int i = 0; i < headers.size(); i++) {
                                    headerMap.put(headers.name(i), headers.value(i));
                                }
                                MediaSource item = new MediaSource(request.url().toString(), "application/x-mpegURL", headerMap);
                                MainActivity.this.onMediaDetected(item, false);
                            }
                        }
                        response.close();
                    }
                }
            });
        }
    }

    public boolean checkMediaRequest(String url, String contentType, boolean showDialog, Map headers, Request.Builder builder) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("data:")) {
            return false;
        }
        // Page, script, JSON, wasm and generic binary responses are never treated as media.
        if (contentType != null && (contentType.contains("text/html") || contentType.contains("application/xhtml+xml")
                || contentType.contains("application/json") || contentType.contains("application/wasm")
                || contentType.contains("application/octet-stream"))) {
            return false;
        }
        if (!url.equals(lastMediaUrl) && (TextUtils.isEmpty(lastMediaUrl) || !url.contains(lastMediaUrl))) {
            // The content type is not passed on here, so only the url and the empty type take part
            // in this check.
            if (isUnsupportedFormat(url, "", showDialog)) {
                return true;
            }
            // The order matters here. Unsupported formats are claimed first, then urls worth
            // probing go to a background check, and anything else is only probed as a possible HLS
            // playlist before returning false.
            if (isVideoLink(url, contentType)) {
                new PageFetchThread(this, url, headers, showDialog).start();
                return true;
            }
            if (builder != null) {
                probePlaylist(builder.build());
            }
            return false;
        }
        return true;
    }

    public void updateAddressBar() {
        if (urlInput != null) {
            // Shows the saved homepage when isHeadless or autoNavigate is set, otherwise the built
            // default url.
            if (!this.isHeadless && !this.autoNavigate) {
                urlInput.setText(buildHomepageUrl());
            } else {
                urlInput.setText(this.homepageSavedUrl);
            }
        }
    }

    public void loadHomepageState() {
        // Stored homepage state always falls back to the built default url when a preference is
        // absent.
        this.isHeadless = this.prefs.getBoolean("iabPurchasedHomepage", false);
        this.isAutoplay = this.prefs.getBoolean("homepageSaveOnExitEnabled", false);
        this.lastVisitedUrl = this.prefs.getString("homepageUrlLastVisited", buildHomepageUrl());
        this.homepageSavedUrl = this.prefs.getString("homepageSavedUrl", buildHomepageUrl());
        // With save-on-exit enabled, the last visited url is restored, unless it is a tv-cast
        // page; in that case the saved homepage is shown instead.
        if (!this.isAutoplay) {
            updateAddressBar();
        } else if (this.lastVisitedUrl.contains("/tv-cast")) {
            urlInput.setText(this.homepageSavedUrl);
        } else {
            urlInput.setText(this.lastVisitedUrl);
        }
    }

    /**
     * Throws any Throwable unchecked, as T is inferred as RuntimeException at the call site. The
     * return type lets callers write "throw rethrow(x)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    @SuppressWarnings("deprecation")
    public static class AppLifecycleListener implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onAppForegrounded() {
            if (MainActivity.instance == null) return;
            // backgroundStartRestricted is true between a stop and the next start. A start that
            // was flagged while restricted starts the keep-alive service now, clears the flag and
            // tells the user.
            MainActivity.backgroundStartRestricted = false;
            if (MainActivity.isMutedFlag) {
                MainActivity.instance.startKeepAliveService();
                MainActivity.isMutedFlag = false;
                MainActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MainActivity.instance.getApplicationContext(), MainActivity.instance.getResources().getString(R.string.cast_background_service_now_is_started_toast), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onAppBackgrounded() {
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
            if (MainActivity.instance == null) return;
            MainActivity.backgroundStartRestricted = true;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            // On return to the foreground, a tv-cast index page other than the homepage is
            // replaced by the homepage and loaded again.
            if (MainActivity.instance != null && MainActivity.instance.currentWebpageUrl != null && MainActivity.instance.currentWebpageUrl.contains("/tv-cast") && MainActivity.instance.currentWebpageUrl.contains("/index.html") && MainActivity.urlInput != null && !MainActivity.instance.currentWebpageUrl.equals(MainActivity.instance.buildHomepageUrl())) {
                MainActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        MainActivity.urlInput.setText(MainActivity.instance.buildHomepageUrl());
                        MainActivity.instance.navigate(false, false, false);
                    }
                });
            }
            AppStatus.getInstance(MainActivity.appContext).checkPowerSaveMode(true);
        }
    }

    class MainChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private void showFullscreenView(View view) {
            setFullscreenContainer(MainActivity.this, new FrameLayout(MainActivity.appContext) {
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Only the release of the back key (keycode 4, action up) leaves fullscreen;
                    // every other key event goes on to the normal dispatch.
                    if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                        return super.dispatchKeyEvent(event);
                    }
                    MainChromeClient.this.exitFullscreen();
                    return true;
                }
            });
            getFullscreenContainer(MainActivity.this).setBackgroundResource(R.color.black);
            getFullscreenContainer(MainActivity.this).addView(view);
            // The fullscreen container fills its parent (-1 is match_parent) and is centred
            // (gravity 17).
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            getCustomViewContainer(MainActivity.this).addView(getFullscreenContainer(MainActivity.this), layoutParams);
            // The WebView stays paused while the fullscreen view is shown and is resumed in
            // exitFullscreen.
            setAutoCastEnabled(MainActivity.this, true);
        }

        public void exitFullscreen() {
            // Nothing is torn down unless fullscreen is active, so a repeated call is harmless.
            if (isFullscreen()) {
                if (MainActivity.getVideoView(MainActivity.this) != null) {
                    MainActivity.getVideoView(MainActivity.this).stopPlayback();
                }
                getCustomViewContainer(MainActivity.this).removeView(getFullscreenContainer(MainActivity.this));
                // The WebChromeClient callback must be told the custom view is gone so the page
                // can restore its own player.
                getCustomViewCallback(MainActivity.this).onCustomViewHidden();
                ((Activity) MainActivity.appContext).setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                setAutoCastEnabled(MainActivity.this, false);
            }
        }

        public boolean isFullscreen() {
            return isAutoCastEnabled(MainActivity.this);
        }

        public void onCloseWindow(WebView window) {
            tryCloseWebView(MainActivity.this);
            super.onCloseWindow(window);
        }

        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks console messages as handled, which keeps them out of the
            // default log.
            return true;
        }

        private void showAdblockPrompt(final String url, String js) {
            MainActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
                        builder.setTitle(MainActivity.this.getResources().getString(R.string.browser_adblocker_info_title));
                        builder.setCancelable(true);
                        // The dialog text and its positive action depend on checkPremiumUser. One
                        // variant opens the settings with the adblock flags raised; the other
                        // records the popup source and retries the page.
                        if (MainActivity.checkPremiumUser(MainActivity.this)) {
                            builder.setMessage(String.format(MainActivity.this.getResources().getString(R.string.browser_adblocker_disabled_js_message), url));
                            builder.setPositiveButton(MainActivity.this.getResources().getString(R.string.browser_adblocker_enable_adblocker), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.adblockSettingsChanged = true;
                                    MainActivity.this.settingsRequested = true;
                                    MainActivity.this.settingsOpened = true;
                                    Intent intent = new Intent(MainActivity.appContext, SettingsActivity.class);
                                    /* Open the settings without a transition animation */
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    intent.putExtra("defaultHomepageUrl", MainActivity.this.buildHomepageUrl());
                                    MainActivity.this.startActivity(intent);
                                }
                            }).setNegativeButton(MainActivity.this.getResources().getString(R.string.browser_adblocker_close_popup_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                        } else {
                            builder.setMessage(String.format(MainActivity.this.getResources().getString(R.string.browser_adblocker_js_message), url));
                            builder.setPositiveButton(MainActivity.this.getResources().getString(R.string.browser_adblocker_get_adblocker), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.actionSource = "popup_js_intercepted";
                                    callCheckAndShowAds(MainActivity.this);
                                }
                            }).setNegativeButton(MainActivity.this.getResources().getString(R.string.browser_adblocker_close_popup_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                        }
                        builder.create().show();
                    } catch (WindowManager.BadTokenException bt2) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }
                }
            });
        }

        public View getVideoLoadingProgressView() {
            // An indeterminate spinner is shown while the page's video is loading.
            ProgressBar progressBar = new ProgressBar(MainActivity.appContext);
            progressBar.setIndeterminate(true);
            return progressBar;
        }

        public void onCompletion(MediaPlayer mp) {
            // Playback reaching its end leaves the custom view just as hiding it would.
            onHideCustomView();
        }

        @SuppressLint({"SetJavaScriptEnabled", "SetMixedContentMode"})
        @Override
        public boolean onCreateWindow(
                final WebView view, boolean dialog, boolean userGesture, Message resultMsg ) {
            popupWebView = new WebView(appContext);

            final String databasePath = appContext.getDir("database", Context.MODE_PRIVATE).getPath();
            WebSettings settings = popupWebView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(false);

            settings.setAllowFileAccess(true);

            // Enable cache
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(databasePath);

            settings.setSaveFormData(true);
            settings.setSavePassword(true);

            settings.setBuiltInZoomControls(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            try {
                CookieSyncManager.createInstance(appContext);
                CookieManager cookieManager = CookieManager.getInstance();
                if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    CookieManager.setAcceptFileSchemeCookies( true );
                }
                if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(popupWebView, true);
                }
                cookieManager.setAcceptCookie(true);
                cookieManager.removeExpiredCookie();
            }
            catch (Exception e) {}

            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
            }

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }

            if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
                settings.setDisplayZoomControls(false);
                settings.setAllowContentAccess(true);
            }

            popupWebView.getSettings().setUserAgentString(getAndroidUserAgent());
            popupWebView.setWebChromeClient(new MainChromeClient());
            popupWebView.setWebViewClient(new WebViewClient() {
                private void logResolvedIp(String urlString) {
                    try {
                        String domain = AdBlockList.extractHost(urlString);
                        if (TextUtils.isEmpty(domain)) {
                            return;
                        }

                        InetAddress address = InetAddress.getByName(domain);
                        if (address == null) {
                            return;
                        }

                        byte[] ip = address.getAddress();
                        if (ip == null || ip.length <= 0) {
                            return;
                        }

                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < ip.length; i++) {
                            if (i > 0) {
                                builder.append(".");
                            }
                            builder.append(ip[i] & 0xFF);
                        }

                        Bundle params = new Bundle();
                        params.putString("domain", domain);
                        params.putString("ip", builder.toString());

                        FirebaseAnalytics fa = analytics;
                        if (fa != null) {
                            fa.logEvent("adblocker_popup_unknown", params);
                        }
                    }
                    catch (Exception ignored) {
                    }
                }

                private void showSslErrorDialog(final WebView view, final SslErrorHandler handler, final SslError error, int code) {
                    String sslErrorTitle = getResources().getString( R.string.sslErrorTitle );
                    String mssg = "";

                    String url = error.getUrl();
                    String sslWebSiteWarning = getResources().getString( R.string.sslWebsiteWarning );
                    String sslProceedQuestion = getResources().getString( R.string.sslProceedQuestion );

                    if (code == SslError.SSL_DATE_INVALID) {
                        Date currentDate = Calendar.getInstance().getTime();
                        Date expirationDate = error.getCertificate().getValidNotAfterDate();
                        if ( currentDate.after( expirationDate ) ) {
                            String sslExpiredMessage = getResources().getString( R.string.sslExpiredMessage );
                            mssg = String.format( sslExpiredMessage, url, expirationDate.toString() );
                        }
                        else {
                            String sslNotYetValidMessage = getResources().getString( R.string.sslNotYetValidMessage );
                            Date validFrom = error.getCertificate().getValidNotBeforeDate();
                            mssg = String.format( sslNotYetValidMessage, url, validFrom.toString() );
                        }
                    }
                    else if (code == SslError.SSL_IDMISMATCH) {
                        String sslIdMismatchMessage = getResources().getString( R.string.sslIdMismatchMessage );
                        String cName = error.getCertificate().getIssuedTo().getCName();
                        mssg = String.format( sslIdMismatchMessage, url, cName );
                    }
                    else if (code == SslError.SSL_INVALID) {
                        String sslInvalidMessage =
                                getResources().getString( R.string.sslInvalidMessage );
                        mssg = String.format( sslInvalidMessage, url );
                    }
                    else if (code == SslError.SSL_NOTYETVALID) {
                        String sslNotYetValidMessage = getResources().getString(R.string.sslNotYetValidMessage );
                        Date validFrom = error.getCertificate().getValidNotBeforeDate();
                        mssg = String.format( sslNotYetValidMessage, url, validFrom.toString() );
                    }
                    else if (code == SslError.SSL_EXPIRED) {
                        String sslExpiredMessage = getResources().getString( R.string.sslExpiredMessage );
                        Date expiration = error.getCertificate().getValidNotAfterDate();
                        mssg = String.format( sslExpiredMessage, url, expiration.toString() );
                    }
                    else if (code == SslError.SSL_UNTRUSTED) {
                        String sslUntrustedMessage = getResources().getString( R.string.sslUntrustedMessage );
                        mssg = String.format( sslUntrustedMessage, url );
                    }
                    mssg = mssg + " " + sslWebSiteWarning + "\n\n" + sslProceedQuestion;

                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder( appContext );
                        builder.setMessage( mssg )
                                .setTitle( sslErrorTitle )
                                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        handler.proceed();
                                    }
                                } )
                                .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        handler.cancel();
                                    }
                                } );

                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    catch (WindowManager.BadTokenException e) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    if (!url.startsWith("http")) {
                        return;
                    }

                    if (url.toLowerCase().contains("apnetv") || url.toLowerCase().contains("apne.to") ||
                            url.toLowerCase().contains("apne.co") || url.toLowerCase().contains("oldserials.co")) {
                        tryCloseWebView(MainActivity.this);
                        webView.loadUrl(url);
                        return;
                    }

                    if (url.toLowerCase().contains("facebook.com/") ||
                            url.toLowerCase().contains("google.com/") ||
                            url.toLowerCase().contains("twitter.com/") ||
                            currentWebpageUrl.contains("apnetv") ||
                            currentWebpageUrl.contains("apne.to") ||
                            currentWebpageUrl.contains("apne.co") ||
                            currentWebpageUrl.contains("oldserials.co")) {
                        if (url.toLowerCase().contains("google.com/")) {
                            if (view != null && view.getSettings() != null) {
                                view.getSettings().setUserAgentString(getUserAgent());
                            }
                        }

                        runAttachVideoWebView(MainActivity.this);
                        return;
                    }
                    else if (url.toLowerCase().contains("about:blank")) {
                        return;
                    }

                    // Ignore url ending with .png, .jpg, .gif, etc
                    if ( TextUtils.isEmpty(url) ||
                            !url.toLowerCase().startsWith( "http" ) ||
                            url.toLowerCase().endsWith( ".png" ) || url.toLowerCase().endsWith( ".jpg" ) ||
                            url.toLowerCase().endsWith( ".gif" ) || url.toLowerCase().endsWith( ".ico" )) {
                       tryCloseWebView(MainActivity.this);
                       return;
                    }

                    if (isAdBlockEnabled(MainActivity.this) && adFilter != null && adFilter.isBlocked(url)) {
                        // Block the popup
                        tryCloseWebView(MainActivity.this);
                        if (!snackbarShown && !snackbarVisible) {
                            snackbarVisible = true;

                            // Show a notification informing that a popup window has been blocked
                            Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked_popup_blocker), Snackbar.LENGTH_LONG)
                                    .setActionTextColor(Color.WHITE)
                                    .setDuration(5000)
                                    .setCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event) {
                                            snackbarVisible = false;
                                        }

                                        @Override
                                        public void onShown(Snackbar snackbar) {}
                                    });
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            textView.setMaxLines(3);
                            snackbar.show();
                            snackbarShown = true;
                        }
                        return;
                    }

                    tryCloseWebView(MainActivity.this);

                    boolean isSameDomain = false;
                    try {
                        String newDomain = AdBlockList.extractHost(url);
                        String oldDomain = AdBlockList.extractHost(currentWebpageUrl);
                        if (newDomain != null && newDomain.equals(oldDomain)) {
                            isSameDomain = true;
                        }
                    } catch (MalformedURLException e) {}

                    if (isAdBlockEnabled(MainActivity.this) && !isSameDomain) {
                        new Thread(() -> logResolvedIp(url)).start();
                    }

                    try {
                        String displayUrl = url;
                        String path = "";

                        // Keep only protocol, host and path of the URL
                        try {
                            URL myURL = new URL(url);
                            if (myURL.getProtocol() != null && myURL.getHost() != null &&
                                    myURL.getPath() != null) {
                                String protocol = myURL.getProtocol();
                                String host = myURL.getHost();
                                path = myURL.getPath();
                                if (!TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(host)) {
                                    displayUrl = protocol + "://" + host + path;
                                }
                            }
                        } catch (MalformedURLException e) {
                            throw new RuntimeException( e );
                        }

                        // Limits the URL length, with no parameters, to 100 characters
                        if (displayUrl != null && displayUrl.length() > 100) {
                            displayUrl = displayUrl.substring(0, 100) + "...";
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                        builder.setTitle(getResources().getString(R.string.browser_adblocker_popupblocker_title));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_allow),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        urlInput.setText(url);

                                        navigate(false, false, false);
                                    }
                                });
                        builder.setNegativeButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_deny),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String domain = url;
                                        try {
                                            URL uri = new URL(url);
                                            domain = uri.getHost();
                                        }
                                        catch (MalformedURLException e) {
                                            e.printStackTrace();
                                        }

                                        List blockedDomains = AdBlockList.blockedDomains;
                                        synchronized (AdBlockList.class) {
                                            if (blockedDomains != null && !blockedDomains.contains(domain)) {
                                                AdBlockList.blockedDomains.add(domain);
                                            }
                                        }
                                    }
                                });

                        if (!checkPremiumUser(MainActivity.this)) {
                            builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_msg_free_version), displayUrl));

                            builder.setNeutralButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_shop),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            actionSource = "popup_new_webview_intercepted";

                                            callCheckAndShowAds(MainActivity.this);
                                        }
                                    });
                        } else {
                            if (!isAdBlockEnabled(MainActivity.this)) {
                                builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_msg_adblock_disabled), displayUrl));
                            } else {
                                builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_msg_adblock_enabled), displayUrl));
                            }

                            builder.setNeutralButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_settings),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the settings activity with the homepage url
                                            adblockSettingsChanged = true;
                                            settingsRequested = true;
                                            settingsOpened = true;
                                            Intent intent = new Intent(appContext, SettingsActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            String homepageUrl = buildHomepageUrl();
                                            intent.putExtra("defaultHomepageUrl", homepageUrl);

                                            startActivity(intent);
                                        }
                                    });
                        }
                        builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    catch (WindowManager.BadTokenException e) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError error) {
                    super.onReceivedError(view, req, error);
                    if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    }
                }

                @Override
                public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                    showSslErrorDialog(view, handler, error, error.getPrimaryError());
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    if (request.getUrl().toString().contains("https://x.com/")) {
                        return null;
                    }

                    try {
                        if (request.getUrl().toString().toLowerCase().startsWith("http")) {

                            WebResourceResponse webResourceResponse =
                                    interceptWebRequest(MainActivity.this, "shouldIntercept (WebViewPopup)", request.getUrl().toString(),
                                            request.getRequestHeaders(), webView, request);
                            if (webResourceResponse != null) {
                                // Block the request
                                return webResourceResponse;
                            }
                        }
                    }
                    catch (Exception e) {
                        return null;
                    }

                    return null;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!isAdBlockDisabledForSite(MainActivity.this)) {
                        if (isAdBlockEnabled(MainActivity.this)) {
                            if (adFilter.isBlocked(url)) {
                                snackbarVisible = true;
                                Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked), Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setDuration(7000)
                                        .setCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(Snackbar snackbar, int event) {
                                                snackbarVisible = false;
                                            }

                                            @Override
                                            public void onShown(Snackbar snackbar) {}
                                        })
                                        .setAction(getResources().getString(R.string.browser_adblocker_disable), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                navigate(false, false, false);

                                                setAdBlockDisabledForSite(MainActivity.this, true);
                                            }
                                        });

                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                textView.setMaxLines(3);
                                snackbar.show();

                                tryCloseWebView(MainActivity.this);

                                return false;
                            }
                        }
                        else if (!snackbarShown && !snackbarVisible && adFilter.isBlocked(url)) {
                            Snackbar snackbar;
                            View snackbarView;
                            if (checkPremiumUser(MainActivity.this)) {
                                // Ad blocker switched off: offer its settings
                                snackbarVisible = true;
                                snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking), Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setDuration(7000)
                                        .setCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(Snackbar snackbar, int event) {
                                                snackbarVisible = false;
                                            }

                                            @Override
                                            public void onShown(Snackbar snackbar) {}
                                        })
                                        .setAction(getResources().getString(R.string.browser_adblocker_snackbar_disabled_action_button), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Opens the settings activity with the homepage url
                                                adblockSettingsChanged = true;
                                                settingsRequested = true;
                                                settingsOpened = true;
                                                Intent intent = new Intent(appContext, SettingsActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                String homepageUrl = buildHomepageUrl();
                                                intent.putExtra("defaultHomepageUrl", homepageUrl);

                                                startActivity(intent);
                                            }
                                        });

                                snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                            }
                            else {
                                // Ad blocker not available: offer to get it
                                snackbarVisible = true;
                                snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking), Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setDuration(7000)
                                        .setCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(Snackbar snackbar, int event) {
                                                snackbarVisible = false;
                                            }

                                            @Override
                                            public void onShown(Snackbar snackbar) {}
                                        })
                                        .setAction(getResources().getString(R.string.browser_adblocker_snackbar_action_button), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                                    builder.setTitle(getResources().getString(R.string.browser_adblocker_info_title));
                                                    builder.setMessage(getResources().getString(R.string.browser_adblocker_snackbar_popup_message_ads_tracking));
                                                    builder.setCancelable(true);
                                                    builder.setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    actionSource = "snackbar_ad_detected";

                                                                    callCheckAndShowAds(MainActivity.this);
                                                                }
                                                            });
                                                    builder.setNegativeButton(getResources().getString(R.string.cast_upgrade_popup_later_button),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.cancel();
                                                                }
                                                            });

                                                    AlertDialog alertDialog = builder.create();
                                                    alertDialog.show();
                                                }
                                                catch (WindowManager.BadTokenException e) {
                                                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                                }
                                            }
                                        });
                                snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.RED);
                            }
                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            textView.setMaxLines(3);
                            snackbar.show();
                            snackbarShown = true;
                            loadFailed = true;
                        }
                    }

                    if (url.startsWith("intent:")) {
                        if (url.toLowerCase().contains("#intent") &&
                                url.toLowerCase().contains("package=com.android.chrome")) {

                            if (checkPremiumUser(MainActivity.this)) {
                                snackbarVisible = true;
                                Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked), Snackbar.LENGTH_LONG)
                                        .setActionTextColor(Color.WHITE)
                                        .setDuration(7000)
                                        .setCallback(new Snackbar.Callback() {
                                            @Override
                                            public void onDismissed(Snackbar snackbar, int event) {
                                                snackbarVisible = false;
                                            }

                                            @Override
                                            public void onShown(Snackbar snackbar) {
                                            }
                                        })
                                        .setAction(getResources().getString(R.string.browser_adblocker_disable), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                navigate(false, false, false);

                                                setAdBlockDisabledForSite(MainActivity.this, true);
                                            }
                                        });
                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                textView.setMaxLines(3);
                                snackbar.show();
                            } else if (!chromeRedirectInProgress) {
                                chromeRedirectInProgress = true;

                                String displayUrl = url;
                                String path = "";

                                // Keep only scheme, host and path of the URL
                                try {
                                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    if (intent != null && intent.getData() != null) {
                                        String protocol = intent.getData().getScheme();
                                        String host = intent.getData().getHost();
                                        path = intent.getData().getPath();

                                        if (!TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(host)) {
                                            displayUrl = protocol + "://" + host + path;
                                        }
                                    }
                                } catch (URISyntaxException e) {}

                                // Limits the URL length, with no parameters, to 100 characters
                                if (displayUrl != null && displayUrl.length() > 100) {
                                    displayUrl = displayUrl.substring(0, 100) + "...";
                                }

                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                    builder.setTitle(getResources().getString(R.string.browser_adblocker_info_title));
                                    builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popup_message_redirection_chrome), displayUrl))
                                            .setCancelable(true)
                                            .setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            chromeRedirectInProgress = false;
                                                            actionSource = "popup_chrome_redirect_intercepted";

                                                            callCheckAndShowAds(MainActivity.this);
                                                        }
                                                    })
                                            .setNeutralButton(getResources().getString(R.string.browser_adblocker_dismiss_button),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            chromeRedirectInProgress = false;

                                                            String domain = url;
                                                            try {
                                                                URL uri = new URL(url);
                                                                domain = uri.getHost();
                                                            }
                                                            catch (MalformedURLException e) {
                                                                e.printStackTrace();
                                                            }

                                                            List blockedDomains = AdBlockList.blockedDomains;
                                                            synchronized (AdBlockList.class) {
                                                                if (blockedDomains != null && !blockedDomains.contains(domain)) {
                                                                    AdBlockList.blockedDomains.add(domain);
                                                                }
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(getResources().getString(R.string.browser_adblocker_open_chrome_button),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            chromeRedirectInProgress = false;

                                                            Uri uri = Uri.parse(url.replace("intent://", "https://"));
                                                            Intent chromeIntent = new Intent(Intent.ACTION_VIEW, uri);
                                                            chromeIntent.setPackage("com.android.chrome");
                                                            chromeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                                            try {
                                                                startActivity(chromeIntent);
                                                            } catch (ActivityNotFoundException e) {
                                                            }
                                                            dialog.cancel();
                                                        }
                                                    })
                                            .setOnCancelListener(dialog -> chromeRedirectInProgress = false);

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                } catch (WindowManager.BadTokenException e) {
                                    Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                    chromeRedirectInProgress = false;
                                }
                            }
                            tryCloseWebView(MainActivity.this);
                            return true;
                        }

                        try {
                            Context context = view.getContext();
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                            if (intent != null) {
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                    context.startActivity(intent);
                                }
                                else {
                                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                    if (URLUtil.isNetworkUrl(fallbackUrl)) {
                                        view.loadUrl(fallbackUrl);
                                    }
                                    else {
                                        String packagename = intent.getPackage();
                                        if (!TextUtils.isEmpty(packagename)) {
                                            view.stopLoading();
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
                                            }
                                            catch (ActivityNotFoundException e) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + intent.getPackage())));
                                            }
                                        }
                                    }
                                }

                                tryCloseWebView(MainActivity.this);
                                return true;
                            }
                        }
                        catch (URISyntaxException e) {
                        }
                    }

                    return false;
                }
            });

            // Hand the popup web view to the requesting page
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupWebView);
            resultMsg.sendToTarget();

            return true;
        }

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			return false;
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grows the quota to cover the pending write: with 5 MB already used and 2 MB
			// requested, the new quota is 7 MB. The request is never refused.
			quotaUpdater.updateQuota(totalUsedQuota + estimatedSize);
		}

		@Override
		public void onHideCustomView() {
			exitFullscreen();
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (MainActivity.isAdBlockEnabled(MainActivity.this) == false) {
				try {
					showAdblockPrompt(message, "alert");
				} catch (Exception ex) {
					Log.e("MainActivity", "[ckr] Exception in onJsAlert: " + ex.toString());
				}
			}
			// The result is always settled, whether or not a prompt was shown. Returning true
			// keeps WebView from showing its own dialog, and the script is told the alert was
			// dismissed.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
			if (MainActivity.isAdBlockEnabled(MainActivity.this) == false) {
				try {
					showAdblockPrompt(message, "message");
				} catch (Exception ex) {
					Log.e("MainActivity", "[ckr] Exception in onJsBeforeUnload: " + ex.toString());
				}
			}
			// Confirming lets the page unload, so navigation is never held up by a beforeunload
			// handler.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			if (MainActivity.isAdBlockEnabled(MainActivity.this) == false) {
				try {
					showAdblockPrompt(message, "confirmation");
				} catch (Exception ex) {
					Log.e("MainActivity", "[ckr] Exception in onJsConfirm: " + ex.toString());
				}
			}
			// The page always sees the confirmation as declined.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			if (MainActivity.isAdBlockEnabled(MainActivity.this) == false) {
				try {
					showAdblockPrompt(message, "prompt");
				} catch (Exception ex) {
					Log.e("MainActivity", "[ckr] Exception in onJsPrompt: " + ex.toString());
				}
			}
			// The page always sees the prompt as cancelled, so it gets no input value.
			result.cancel();
			return true;
		}

		@Override
		public void onPermissionRequest(PermissionRequest request) {
			// All requested resources are granted only when protected media ID is among them. Any
			// other request gets the default handling.
			String[] requestedResources = request.getResources();
			int i = 0;
			while (i < requestedResources.length) {
				if ("android.webkit.resource.PROTECTED_MEDIA_ID".equals(requestedResources[i])) {
					request.grant(requestedResources);
					return;
				}
				i++;
			}
			super.onPermissionRequest(request);
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is shown again whenever a new load reports under 100. It is hidden only
			// after the final value has been set.
			if (newProgress < 100 && MainActivity.getProgressBar(MainActivity.this).getVisibility() == ProgressBar.GONE) {
				MainActivity.getProgressBar(MainActivity.this).setVisibility(ProgressBar.VISIBLE);
			}
			MainActivity.getProgressBar(MainActivity.this).setProgress(newProgress);
			if (newProgress == 100) {
				MainActivity.getProgressBar(MainActivity.this).setVisibility(ProgressBar.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Repeated or empty titles are ignored. Generic YouTube titles skip the cast-state
			// reset but still become the session id.
			if (!title.equals(MainActivity.getVideoTitle(MainActivity.this)) && title.length() > 0) {
				if (currentWebpageUrl != null && currentWebpageUrl.toLowerCase().contains("youtube.com")
						&& !title.toLowerCase().equals("youtube") && !title.toLowerCase().equals("- youtube")) {
					if (MainActivity.getDetectedMediaList(MainActivity.this) != null) {
						// The clear is wrapped so that any exception is swallowed and the unlock
						// below always runs.
						MainActivity.getCacheLock(MainActivity.this).writeLock().lock();
						try {
							MainActivity.getDetectedMediaList(MainActivity.this).clear();
						} catch (Exception ex) {
						}
						MainActivity.getCacheLock(MainActivity.this).writeLock().unlock();
					}
					MainActivity.getPlayPauseImageButton(MainActivity.this).setVisibility(View.GONE);
					if (MainActivity.getDetectedMediaList(MainActivity.this).size() > 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + title);
							}
						});
					}
					MainActivity.callResolveYoutubeManifest(MainActivity.this, currentWebpageUrl);
				}
				MainActivity.setVideoTitle(MainActivity.this, title);
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			((Activity) MainActivity.appContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			MainActivity.setAutoCastEnabled(MainActivity.this, true);
			MainActivity.setCustomViewCallback(MainActivity.this, callback);
			if (view instanceof FrameLayout) {
				ViewGroup viewGroup = (FrameLayout) view;
				// Before KitKat the video address is read by reflection from the platform's
				// fullscreen view. Honeycomb up to Jelly Bean goes through the outer instance
				// ("this$0") of the surface view and its superclass's mUri. Gingerbread reads mUri
				// straight from VideoView. Any failure is only printed, and no pending URL is set.
				if (sdkVersion < Build.VERSION_CODES.KITKAT) {
					if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
						try {
							Class<?> surfaceViewClass = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
							Object outerField = surfaceViewClass.getDeclaredField("this$0");
							((Field) outerField).setAccessible(true);
							Object outerInstance = ((Field) outerField).get(((FrameLayout) view).getFocusedChild());
							Class<?> outerSuperclass = ((Field) outerField).getType().getSuperclass();
							Object uriField = outerSuperclass.getDeclaredField("mUri");
							((Field) uriField).setAccessible(true);
							Uri videoUri = (Uri) ((Field) uriField).get(outerInstance);
							MainActivity.setPendingUrl(MainActivity.this, videoUri.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
						if ((viewGroup).getFocusedChild() instanceof android.widget.VideoView) {
							VideoView video = (VideoView) viewGroup.getFocusedChild();
							try {
								Field uriField = VideoView.class.getDeclaredField("mUri");
								uriField.setAccessible(true);
								Uri uri = (Uri) uriField.get(video);
								MainActivity.setPendingUrl(MainActivity.this, uri.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// A VideoView is detached from the WebView's container before it is reparented,
				// because a view can have only one parent. Any other custom view is shown as it
				// is.
				if ((viewGroup).getFocusedChild() instanceof android.widget.VideoView) {
					VideoView video = (VideoView) (viewGroup).getFocusedChild();
					viewGroup.removeView(video);
					showFullscreenView(video);
					MainActivity.setVideoView(MainActivity.this, video);
					MainActivity.getVideoView(MainActivity.this).setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							exitFullscreen();
						}
					});
					MainActivity.getVideoView(MainActivity.this).setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Returning false makes MediaPlayer call the completion listener
							// afterwards, so a playback error also leaves fullscreen.
							return false;
						}
					});
				} else {
					showFullscreenView(view);
				}
			}
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// The deprecated overload ignores requestedOrientation and delegates.
			onShowCustomView(view, callback);
		}
	}

	public class MyJavaScriptInterface {

		private Context ctx;

		public MyJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void iframes(final String[] urls) {
			if (urls != null && urls.length > 0) {
				ArrayList<String> iframes = new ArrayList<String>(Arrays.asList(urls));
				// Skips known non-video frames (other players, comments, captchas, blank and
				// inline documents) and the page's own URL.
				for (String url : iframes) {
					if (url.contains("youtube.com")) continue;
					if (url.contains("disqus")) continue;
					if (url.contains("dailymotion.com/embed")) continue;
					if (url.contains("dailymotion.com/player")) continue;
					if (url.contains("about:blank")) continue;
					if (url.contains("data:text/html")) continue;
					if (url.contains("/recaptcha/")) continue;
					if (url.equals(currentWebpageUrl)) continue;

					// Only frames whose URL looks like an embedded player or stream are collected.
					if (url.contains("/embed") || url.contains("/video/") || url.contains("/videoembed/")
							|| url.contains("/stream/") || url.contains("/player/") || url.contains("/player.php")
							|| url.contains("/services/viewer") || url.contains("media.mtvnservices.com") || url.contains("autoplay")
							|| (url.contains("/film.php?idFilm=") && !url.contains("download"))
							|| url.contains("/watch/") || url.contains("dood.so")) {
						if (MainActivity.getHistoryList(MainActivity.this) == null) {
							MainActivity.setHistoryList(MainActivity.this, new ArrayList<String>());
						}
						// Keeps each frame URL once.
						if (!MainActivity.getHistoryList(MainActivity.this).contains(url))
							MainActivity.getHistoryList(MainActivity.this).add(url);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (MainActivity.getHistoryList(MainActivity.this) != null && MainActivity.getHistoryList(MainActivity.this).size() > 0) {
									if (MainActivity.getIframePopupLayout(MainActivity.this) != null) {
										// The bar stays hidden on castapp.example pages.
										if (!currentWebpageUrl.contains("castapp.example/"))
											MainActivity.getIframePopupLayout(MainActivity.this).setVisibility(View.VISIBLE);
									}
								}
							}
						});
					}
				}
			}
		}

		@JavascriptInterface
		public void mediaSrc(String mediaSrc) {
			// Blob and empty sources cannot be opened by URL and are dropped.
			if (mediaSrc.startsWith("blob:")) return;
			if (mediaSrc.equals("")) return;
			// While isAdBlockEnabled is true, sources matched by the ad filter are dropped. Otherwise
			// every source is opened.
			if (MainActivity.isAdBlockEnabled(MainActivity.this)) {
				if (!adFilter.isBlocked(mediaSrc)) {
					handleMediaUrl(mediaSrc, "", false);
				}
			} else {
				handleMediaUrl(mediaSrc, "", false);
			}
		}

		@JavascriptInterface
		public void videos(final String[] urls, String pageHref, String userAgent) {
			if (urls != null && urls.length > 0) {
				for (final String url : urls) {
					if (url.startsWith("blob:")) {
					} else {
						// When the unsupported dialog is shown for a URL, that URL is not offered
						// for casting.
						if (isUnsupportedFormat(url, "", false)) {
							continue;
						}
						// On YouTube pages other than a watch page, detected videos are ignored.
						if (currentWebpageUrl != null && currentWebpageUrl.toLowerCase().contains("youtube.com")
								&& !currentWebpageUrl.contains("watch?v=")) {
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Referer and user agent are attached only when the page URL
									// is an http(s) address. Otherwise the source carries the bare
									// URL.
									if (!TextUtils.isEmpty(pageHref) && pageHref.startsWith("http")) {
										MediaSource ms = new MediaSource(url);
										ms.setReferer(pageHref);
										ms.setUserAgent(userAgent);
										onMediaDetected(ms, false);
									} else {
										onMediaDetected(new MediaSource(url), false);
									}
								}
							});
						}
					}
				}
			}
		}
	}

	class InterceptingWebViewClient extends WebViewClient {

		/**
		 * Builds the certificate warning for one reason code and leaves the choice to the user: OK
		 * proceeds, Cancel aborts the load.
		 */
		private void showSslErrorDialog(final WebView view, final SslErrorHandler handler, final SslError error, int reason_code) {
			String title = getResources().getString(R.string.sslErrorTitle);
			String message;
			String current_url = error.getUrl();
			String warning_message = getResources().getString(R.string.sslWebsiteWarning);
			String question_message = getResources().getString(R.string.sslProceedQuestion);
			// SSL_DATE_INVALID covers both cases. If now is past notAfter, the certificate has
			// expired. Otherwise it is not yet valid and the notBefore date is shown.
			if (reason_code == SslError.SSL_DATE_INVALID) {
				Date current_date = Calendar.getInstance().getTime();
				Date valid_date = error.getCertificate().getValidNotAfterDate();
				if (current_date.after(valid_date)) {
					message = String.format(getResources().getString(R.string.sslExpiredMessage), current_url, valid_date.toString());
				} else {
					Date valid_from_date = error.getCertificate().getValidNotBeforeDate();
					message = String.format(getResources().getString(R.string.sslNotYetValidMessage), current_url, valid_from_date.toString());
				}
			} else if (reason_code == SslError.SSL_EXPIRED) {
				Date valid_date = error.getCertificate().getValidNotAfterDate();
				message = String.format(getResources().getString(R.string.sslExpiredMessage), current_url, valid_date.toString());
			} else if (reason_code == SslError.SSL_IDMISMATCH) {
				message = String.format(getResources().getString(R.string.sslIdMismatchMessage), current_url, error.getCertificate().getIssuedTo().getCName());
			} else if (reason_code == SslError.SSL_INVALID) {
				message = String.format(getResources().getString(R.string.sslInvalidMessage), current_url);
			} else if (reason_code == SslError.SSL_NOTYETVALID) {
				Date valid_date = error.getCertificate().getValidNotBeforeDate();
				message = String.format(getResources().getString(R.string.sslNotYetValidMessage), current_url, valid_date.toString());
			} else if (reason_code == SslError.SSL_UNTRUSTED) {
				message = String.format(getResources().getString(R.string.sslUntrustedMessage), current_url);
			} else {
				// An unknown reason code shows only the generic warning and question.
				message = "";
			}

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
				builder.setMessage(message + " " + warning_message + "\n\n" + question_message)
						.setTitle(title)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.proceed();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
				Dialog dialog = builder.create();
				// The dialog cannot be dismissed without a button, so the handler is always given
				// proceed or cancel once the dialog is shown.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} catch (WindowManager.BadTokenException ex) {
				Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
			}
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean reload) {
			super.doUpdateVisitedHistory(view, url, reload);
			// Internal data: and about:blank loads neither replace the current URL nor show up in
			// the address bar.
			if (url.startsWith("data:")) return;
			if (url.startsWith("about:blank")) return;
			currentWebpageUrl = url;
			// The address bar is not overwritten while the user is typing in it.
			if (!urlInput.hasFocus()) urlInput.setText(currentWebpageUrl);
		}

		@Override
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			// Form data is always resent, without asking the user.
			resend.sendToTarget();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (url.startsWith("data:")) return;
			if (url.startsWith("about:blank")) return;

			// The check runs only when a receiver address is set.
			if (!TextUtils.isEmpty(MainActivity.getLastReceiverAddress()) && !url.startsWith("data:")) {
				String encoded_url;
				String encoded_receiver;
				try {
					// Both addresses are compared in encoded form. If encoding fails, the raw
					// strings are compared instead.
					encoded_url = callGetRootDomain(url);
					encoded_receiver = callGetRootDomain(MainActivity.getLastReceiverAddress());
				} catch (Exception ex) {
					// Fall back to the raw addresses when they can't be encoded.
					encoded_receiver = MainActivity.getLastReceiverAddress();
					encoded_url = url;
				}
				// The load is stopped and the redirect popup is shown only when the receiver
				// address differs from the page URL and the receiver id equals that URL.
				if (webView != null && !TextUtils.isEmpty(encoded_url) && !TextUtils.isEmpty(encoded_receiver)
						&& !encoded_url.equals(encoded_receiver) && MainActivity.getReceiverId(MainActivity.this).equals(url)) {
					view.stopLoading();
					showPopupRedirectDialog(MainActivity.getLastReceiverAddress(), url);
				}
			}

			// Set only after the redirect check, so that check still sees the old value of
			// currentWebpageUrl.
			currentWebpageUrl = url;

			// Show Cast status.
			if (view != null && view.getTitle() != null && view.getTitle().length() > 0) {
				if (!view.getTitle().toLowerCase().equals("youtube")) {
					MainActivity.setVideoTitle(MainActivity.this, view.getTitle());
					if (MainActivity.getDetectedMediaList(MainActivity.this) != null && MainActivity.getDetectedMediaList(MainActivity.this).size() > 0
							&& MainActivity.getCastLabel(MainActivity.this).getVisibility() == View.VISIBLE) {
						MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " "
								+ (TextUtils.isEmpty(MainActivity.getVideoTitle(MainActivity.this)) ? "Video" : MainActivity.getVideoTitle(MainActivity.this)));
					}
				}
			}
			// Gives the session a generic name when no video title is known.
			if (TextUtils.isEmpty(MainActivity.getVideoTitle(MainActivity.this))) MainActivity.setVideoTitle(MainActivity.this, "Web Page");
			isPageLoading = false;
			MainActivity.callUpdateMenuState(MainActivity.this, false);
			MainActivity.requestFlushCookies(MainActivity.this);
			if (!MainActivity.isConnectionFailed(MainActivity.this)) {
				if (currentWebpageUrl != null) {
					// Warn about DRM protected video sites.
					if (currentWebpageUrl.toLowerCase().contains("//www.netflix")
							|| (currentWebpageUrl.toLowerCase().contains("//www.amazon") && (currentWebpageUrl.toLowerCase().contains("amazon-video")
							|| currentWebpageUrl.toLowerCase().contains("gp/video")
							|| currentWebpageUrl.toLowerCase().contains("url-prime-video")))) {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
							builder.setCancelable(true);
							builder.setTitle(appContext.getString(R.string.browser_drm_popup_title));
							builder.setMessage(appContext.getString(R.string.browser_drm_popup_msg));
							builder.setPositiveButton(appContext.getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											MainActivity.setConnectionFailed(MainActivity.this, false);
										}
									});
							builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									MainActivity.setConnectionFailed(MainActivity.this, false);
								}
							});
							builder.create().show();
							// Connected stays true only while the warning is open. Both OK and
							// cancel reset it to false.
							MainActivity.setConnectionFailed(MainActivity.this, true);
						} catch (WindowManager.BadTokenException ex) {
							Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
						}
					}
				}
			}
		}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // data: and about:blank pages skip everything below, so loading the offline page
            // through loadData leaves the URL box and stored URLs on the page that failed.
            if (url.startsWith("data:") || url.startsWith("about:blank")) {
                return; //skip...
            }
            // Report the website that was current when a crash occurs
            if (MainActivity.getCrashlytics(MainActivity.this) == null) {
                MainActivity.setCrashlytics(MainActivity.this, FirebaseCrashlytics.getInstance());
            }
            // The crash key keeps at most the first 99 characters, so a 250-character URL is
            // reported as its first 99.
            MainActivity.getCrashlytics(MainActivity.this).setCustomKey("last_website_before_crash", url.substring(0, Math.min(url.length(), 99)));
            MainActivity.setReceiverId(MainActivity.this, url);

            // Stop loading and ask the user when the page navigates to another host
            if (MainActivity.isPageStartedRecently(MainActivity.this) && url.startsWith("http")) {
                String currentDomain;
                String newDomain;
                try {
                    // The encoded forms are compared; if encoding throws, the raw strings are
                    // compared instead, so the check still runs.
                    currentDomain = MainActivity.callGetRootDomain(currentWebpageUrl);
                    newDomain = MainActivity.callGetRootDomain(url);
                } catch (Exception ignored) {
                    currentDomain = currentWebpageUrl;
                    newDomain = url;
                }
                // The prompt appears only when both values are non-empty and differ, the current
                // value is not about:blank or one of the listed hosts, and the target is not one
                // of the listed hosts.
                if (!TextUtils.isEmpty(currentDomain) && !TextUtils.isEmpty(newDomain)
                        && !currentDomain.equals(newDomain) && !currentDomain.equals("about:blank") && !currentDomain.equals("x.com") && !currentDomain.equals("twitter.com")
                        && !newDomain.equals("devstudio.example") && !newDomain.equals("mediahub.example")
                ) {
                    // Loading stops before the dialog is shown, so the new page does not load
                    // while the user decides.
                    view.stopLoading();
                    showPopupRedirectDialog(currentWebpageUrl, url);
                }
            }

            // Set the flag and reset it again after 250 ms
            MainActivity.setPageStartedRecently(MainActivity.this, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setPageStartedRecently(MainActivity.this, false);
                }
            }, 250);

            // Clear the flag when the page is not on the stored host
            try {
                // This is a substring test on the whole URL, not a host match. If the stored value
                // has no parsable host, the flag is left unchanged.
                if (!url.contains(AdBlockList.extractHost(MainActivity.getLastVisitedUrl(MainActivity.this)))) {
                    MainActivity.setAdBlockDisabledForSite(MainActivity.this, false);
                }
            } catch (MalformedURLException ignored) {
            }

            // Hide the layout on the app's own start page
            if (url.contains("/tv-cast") && url.contains("/index.html")) {
                // Both path parts must be present for the layout to be hidden; any other page
                // shows it.
                MainActivity.getMovielinkLayout(MainActivity.this).setVisibility(View.GONE);
            } else {
                MainActivity.getMovielinkLayout(MainActivity.this).setVisibility(View.VISIBLE);
            }

            MainActivity.setLastVisitedUrl(MainActivity.this, url);

            // Remember the last visited homepage URL
            MainActivity.getPrefsEditor(MainActivity.this).putString("homepageUrlLastVisited", MainActivity.getLastVisitedUrl(MainActivity.this));
            MainActivity.getPrefsEditor(MainActivity.this).commit();

            isPageLoading = true;
            MainActivity.callUpdateMenuState(MainActivity.this, true);
            // Ensure the urlInput box is updated with the current page
            urlInput.setText(url);
        }


        /**
         * The device is offline.
         * Present the user with other navigation options:
         * connect to Wi-Fi, reload, homepage, browser and support
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Only this exact description triggers the offline page; other load errors fall
            // through to the default handling.
            if (error.getDescription() != null && error.getDescription().equals("net::ERR_INTERNET_DISCONNECTED")) {
                String errorPage = "<html><head><title>TVCastErrorSite</title></head><body style='margin-top: 100px; text-align: center; font-family: sans-serif'>\n" +
                        "<h1 style='font-size: 4em'>The Internet connection appears to be offline.</h1>\n" +
                        "<br />&nbsp;<br />&nbsp;<br />\n<a href='https://mediahub.example/app/connect-wifi' style='color: blue; font-size: 4em; text-decoration: none;'>Connect to Wi-Fi</a>\n" +
                        "<br />&nbsp;<br />&nbsp;<br />\n<a href='" + currentWebpageUrl + "' style='color: blue; font-size: 4em; text-decoration: none;'>Reload</a>\n" +
                        "<br />&nbsp;<br />&nbsp;<br />\n<a href='" + buildHomepageUrl() + "' style='color: blue; font-size: 4em; text-decoration: none;'>Homepage</a>\n" +
                        "<br />&nbsp;<br />&nbsp;<br />\n<a href='" + buildHomepageUrl().replace("index", "browser") + "' style='color: blue; font-size: 4em; text-decoration: none;'>Web Browser</a>\n" +
                        "<br />&nbsp;<br />&nbsp;<br />\n<a href='" + buildHomepageUrl().replace("index", "support") + "' style='color: blue; font-size: 4em; text-decoration: none;'>Support</a>\n" +
                        "</body></html>";
                // The page is loaded as a data: URL, which onPageStarted skips.
                webView.loadData(errorPage, "text/html", null);
            }
        }


        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
                                              final String host, final String realm) {
            try {
                // The dialog uses the static appContext. If the window is gone, the
                // BadTokenException below is logged, no dialog appears and the request is cancelled.
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

                final EditText usernameEdit = new EditText(appContext);
                final EditText passwordEdit = new EditText(appContext);
                LinearLayout layout = new LinearLayout(appContext);

                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(usernameEdit);
                layout.addView(passwordEdit);

                usernameEdit.setHint(getResources().getString(R.string.browser_http_auth_username));
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                passwordEdit.setHint(getResources().getString(R.string.browser_http_auth_password));
                builder.setTitle(getResources().getString(R.string.browser_http_auth_signin));
                builder.setView(layout);
                builder.setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.browser_http_auth_signin),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String username = usernameEdit.getText().toString();
                                        String password = passwordEdit.getText().toString();
                                        // Leading and trailing spaces are dropped from both fields
                                        // before they are sent.
                                        handler.proceed(username.trim(), password.trim());
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Cancel, back and outside-tap all answer the handler, so
                                        // a dismissed dialog does not leave the auth request
                                        // pending.
                                        handler.cancel();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                handler.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (WindowManager.BadTokenException e) { // the activity window is no longer valid
                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                handler.cancel();
            }
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // super is not called; the dialog decides whether to proceed or cancel.
            int errorCode = error.getPrimaryError();
            showSslErrorDialog(view, handler, error, errorCode);
        }


        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is detached from its placeholder before it is destroyed. A fresh
            // one is then set up in its place.
            if (MainActivity.this.webView != null) {
                ((ViewGroup) MainActivity.this.findViewById(R.id.webViewPlaceholder)).removeView(webView);
                MainActivity.runDestroyWebView(MainActivity.this);
            }
            MainActivity.runSetupWebView(MainActivity.this, true);
            Snackbar crashSnackbar = Snackbar.make(MainActivity.getOverlayView(MainActivity.this), getResources().getString(R.string.browser_crash_snackbar_msg), Snackbar.LENGTH_LONG)
                    .setActionTextColor(Color.WHITE)
                    .setDuration(7 * 1000)//ms
                    .setCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                        }

                        @Override
                        public void onShown(Snackbar snackbar) {
                        }
                    })
                    .setAction(getResources().getString(R.string.browser_crash_snackbar_btn), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

            View snackbarView = crashSnackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#000000"));
            // The message text is white and may wrap to at most three lines.
            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            tv.setMaxLines(3);

            crashSnackbar.show();
            // Return true: the crash is handled here
            return true;
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Any URL containing this prefix, even inside a query string, skips interception and
            // loads from the network.
            if (request.getUrl().toString().contains("https://x.com/")) {
                return null;
            }

            try {
                // Only http and https URLs are checked, case-insensitively. This callback runs off
                // the UI thread.
                if (request.getUrl().toString().toLowerCase().startsWith("http")) {
                    WebResourceResponse interceptWebResourceResponse = MainActivity.interceptWebRequest(MainActivity.this, "shouldIntercept (WebView)", request.getUrl().toString(), request.getRequestHeaders(), webView, request);
                    if (interceptWebResourceResponse != null) {
                        return interceptWebResourceResponse;
                    }
                }
            } catch (Exception ignored) {
            }
            // Returning null, including after any swallowed exception, lets the WebView load the
            // resource itself.
            return null;
        }

        /**
         * Decides every navigation in order: YouTube, redirect guard, ad filter, the app's own
         * links, checkMediaRequest, store links, then by scheme. Returning true means the WebView
         * does not load the URL itself. Branches that still want the page shown call
         * webView.loadUrl and then return true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String targetUrl = url;

            // Load YouTube in external App if available
            if (!TextUtils.isEmpty(url) && url.toLowerCase().contains("youtube.com")) {

                // Try the YouTube app, then the store app, then the store website. Only the last
                // step has no catch around it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Pinning the package makes the launch fail with ActivityNotFoundException when
                // the app is absent, instead of offering a chooser.
                intent.setPackage(AppStatus.youtubePackage);  // Use the YouTube Android App
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {  // Nobody can handle this intent. YouTube App is most probably not installed.
                    Uri marketUri = Uri.parse("market://details?id=" + AppStatus.youtubePackage);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // NO_HISTORY keeps the store out of the back stack. NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in a separate task.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(marketIntent);  // Open Google Play Store App
                    } catch (ActivityNotFoundException ex2) {   // Google Play Store is not installed
                        // Open Google Play Store in normal Browser
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + AppStatus.youtubePackage)));
                    }
                    return true;
                }
                return true;
            }

            // Check for redirection to a different Website
            if (MainActivity.isPageStartedRecently(MainActivity.this) && url.startsWith("http")) {

                String currentDomain;
                String newDomain;

                // Both addresses are encoded the same way, so two spellings of one address compare
                // equal. If encoding throws, the raw strings are compared instead.
                try {
                    currentDomain = MainActivity.callGetRootDomain(currentWebpageUrl);
                    newDomain = MainActivity.callGetRootDomain(url);
                } catch (Exception ex) {
                    currentDomain = currentWebpageUrl;
                    newDomain = url;
                }

                // Pages that change the address while the interstitial screen is up get a dialog
                // and the load is cancelled. An empty address on either side does not count as a
                // redirect. Neither does an unchanged address, nor a current page of about:blank,
                // which covers the very first load. New URLs containing twitter.com, or on the host
                // x.com, are always let through.
                if (!TextUtils.isEmpty(currentDomain) && !TextUtils.isEmpty(newDomain) && !currentDomain.equals(newDomain) && !currentDomain.equals("about:blank") && !newDomain.contains("twitter.com") && !"x.com".equals(Uri.parse(url).getHost())) {
                    // Redirection to new webpage should be prevented
                    showPopupRedirectDialog(currentWebpageUrl, url);
                    return true;
                }

            }

            // Check if the URL is blocked by the ad filter
            if (!MainActivity.isAdBlockDisabledForSite(MainActivity.this)) {
                // On the mini player screen, every blocked link shows the hint and is swallowed,
                // with no once-only limit.
                if (MainActivity.isAdBlockEnabled(MainActivity.this)) {
                    if (adFilter.isBlocked(url)) {
                        // Show Snackbar with hint that clicking an Ad has no action
                        snackbarVisible = true;
                        final Snackbar snackbar = Snackbar.make(MainActivity.getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked), Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setDuration(7000);
                        snackbar.setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                snackbarVisible = false;
                            }

                            @Override
                            public void onShown(Snackbar snackbar) {
                            }
                        }).setAction(getResources().getString(R.string.browser_adblocker_disable), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Disabling happens in this order: navigate first, then flag the
                                // interstitial screen request.
                                navigate(false, false, false);
                                MainActivity.setAdBlockDisabledForSite(MainActivity.this, true);
                            }
                        });
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        // Lets the message use up to three lines.
                        tv.setMaxLines(3);
                        snackbar.show();
                        return true;  // Return 'true' as webpage link shows an Ad and therefore the webpage should not be loaded at all
                    }
                } else {
                    // Note: do not show Snackbar while another one is shown or has already been shown
                    if (!snackbarShown && !snackbarVisible) {
                        if (adFilter.isBlocked(url)) {
                            Snackbar snackbar;
                            View snackbarView;
                            if (MainActivity.checkPremiumUser(MainActivity.this)) {
                                snackbarVisible = true;
                                snackbar = Snackbar.make(MainActivity.getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking), Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setDuration(7000);
                                snackbar.setCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        snackbarVisible = false;
                                    }

                                    @Override
                                    public void onShown(Snackbar snackbar) {
                                    }
                                }).setAction(getResources().getString(R.string.browser_adblocker_snackbar_disabled_action_button), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // These flags are set before the settings screen starts,
                                        // so they are in place when this activity resumes.
                                        adblockSettingsChanged = true;
                                        settingsRequested = true;
                                        settingsOpened = true;
                                        Intent intent = new Intent(appContext, SettingsActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        // Settings receives the current homepage URL built here.
                                        intent.putExtra("defaultHomepageUrl", buildHomepageUrl());
                                        startActivity(intent);
                                    }
                                });
                                snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                            } else {
                                snackbarVisible = true;
                                snackbar = Snackbar.make(MainActivity.getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking), Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setDuration(7000);
                                snackbar.setCallback(new Snackbar.Callback() {
                                    @Override
                                    public void onDismissed(Snackbar snackbar, int event) {
                                        snackbarVisible = false;
                                    }

                                    @Override
                                    public void onShown(Snackbar snackbar) {
                                    }
                                }).setAction(getResources().getString(R.string.browser_adblocker_snackbar_action_button), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The dialog is built on the static appContext. A
                                            // BadTokenException, raised when that window can no
                                            // longer host a dialog, is only logged.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                            builder.setTitle(getResources().getString(R.string.browser_adblocker_info_title));
                                            builder.setMessage(getResources().getString(R.string.browser_adblocker_snackbar_popup_message_ads_tracking))
                                                    .setCancelable(true)
                                                    .setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    actionSource = "snackbar_ad_detected";
                                                                    MainActivity.callCheckAndShowAds(MainActivity.this);
                                                                }
                                                            })
                                                    .setNegativeButton(getResources().getString(R.string.cast_upgrade_popup_later_button),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        } catch (WindowManager.BadTokenException ex) {
                                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                        }

                                    }
                                });
                                snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.RED);
                            }
                            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setMaxLines(3);
                            snackbar.show();
                            // loadFailed is set only when the ad hint is actually shown.
                            snackbarShown = true;
                            loadFailed = true;
                        }
                    }
                }
            }

            if (url.toLowerCase().contains("video-tv-cast.com/") || url.toLowerCase().contains("2kit.de/")) {
                // Skipped while a cast connection is active.
                if (!MainActivity.checkPremiumUser(MainActivity.this)) {
                    // Refresh the ad state only when "showad=1" appears and "showad=0" does not.
                    // For example, "?showad=1" refreshes, but a URL with both values does not.
                    // This check never ends the method; matching URLs continue to the action links
                    // below.
                    if (url.toLowerCase().contains("showad=") && !url.toLowerCase().contains("showad=0") && url.toLowerCase().contains("showad=1")) {
                        MainActivity.this.startRewardedAd();
                    }
                }
            }

            // Links of the app's own pages trigger app actions
            if (url.contains("video-tv-cast.com/app/mirror")) {
                MainActivity.openScreenMirroring(MainActivity.this);
                return true;
            }
            if (url.contains("video-tv-cast.com/app/remote")) {
                onOptionsItemSelected(MainActivity.getMenu(MainActivity.this).findItem(R.id.remote_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/url")) {
                onOptionsItemSelected(MainActivity.getMenu(MainActivity.this).findItem(R.id.edit_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/cast")) {
                MainActivity.callShowConnectionStatus(MainActivity.this);
                return true;
            }

            if (url.contains("video-tv-cast.com/app/bookmarks")) {
                onOptionsItemSelected(MainActivity.getMenu(MainActivity.this).findItem(R.id.browser_open_bookmarks));
                return true;
            }
            if (url.contains("video-tv-cast.com/app/media")) {
                onOptionsItemSelected(MainActivity.getMenu(MainActivity.this).findItem(R.id.browser_open_videos));
                return true;
            }
            if (url.contains("video-tv-cast.com/app/settings")) {
                onOptionsItemSelected(MainActivity.getMenu(MainActivity.this).findItem(R.id.settings_menu_item));
                return true;
            }
            if (url.contains("video-tv-cast.com/app/shop")) {
                actionSource = "html_link_shop";
                MainActivity.callCheckAndShowAds(MainActivity.this);
                return true;
            }
            if (url.contains("video-tv-cast.com/app/rating")) {
                onOptionsItemSelected(MainActivity.getMenu(MainActivity.this).findItem(R.id.rate_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/share")) {
                onOptionsItemSelected(MainActivity.getMenu(MainActivity.this).findItem(R.id.share_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/about")) {
                onOptionsItemSelected(MainActivity.getMenu(MainActivity.this).findItem(R.id.about_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/intro")) {
                MainActivity.this.showIntro();
                return true;
            }
            if (url.contains("video-tv-cast.com/app/email")) {
                sendFeedbackEmail("Support Menu");
                return true;
            }
            if (url.contains("video-tv-cast.com/app/connect-wifi") || url.contains("mediahub.example/app/connect-wifi")) {
                AppStatus.openNetworkSettings(appContext);
                return true;
            }

            // If checkMediaRequest reports the URL as handled, loading stops here.
            if (checkMediaRequest(url, null, true, null, null)) {
                return true;
            }

            // Check for Google Play redirect from an ad
            if (isAdPlaying && url.startsWith("https://play.google.com/store/apps/details?")) {
                targetUrl = url.replace("https://play.google.com/store/apps/details?", "market://details?");
            }

            // A store link carrying the deal marker opens the in-app shop rather than the store.
            if (targetUrl.startsWith("market://") && targetUrl.contains("2k-cas-sta-dea-iap")) {
                actionSource = "deal_html";
                MainActivity.callCheckAndShowAds(MainActivity.this);
                return true;
            }

            if (targetUrl.startsWith("market://")) {
                // Google Play Store calls to other apps are intercepted with a dialog
                if (!targetUrl.contains("de.zallarex") && !MainActivity.checkPremiumUser(MainActivity.this)) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                        builder.setTitle(getResources().getString(R.string.browser_adblocker_info_title));
                        builder.setMessage(getResources().getString(R.string.browser_adblocker_popup_message_redirection_playstore))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                actionSource = "popup_playstore_redirect_intercepted";
                                                MainActivity.callCheckAndShowAds(MainActivity.this);
                                            }
                                        })
                                .setNeutralButton(getResources().getString(R.string.browser_adblocker_dismiss_button),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                String host = url;
                                                try {
                                                    // For a market: URL, java.net.URL has no handler and
                                                    // throws MalformedURLException. In that case host
                                                    // stays the whole URL, and that full string is what
                                                    // gets added.
                                                    host = new URL(url).getHost();
                                                } catch (MalformedURLException e) {
                                                    e.printStackTrace();
                                                }
                                                // Duplicates are skipped, and nothing is added while
                                                // the list is null.
                                                synchronized (AdBlockList.class) {
                                                    if (AdBlockList.blockedDomains != null && !AdBlockList.blockedDomains.contains(host)) {
                                                        AdBlockList.blockedDomains.add(host);
                                                    }
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.browser_adblocker_open_playstore_button),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Uri marketUri = Uri.parse(url);
                                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                                                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                try {
                                                    startActivity(marketIntent);  // This works in Android devices where Google Play Store App is installed
                                                } catch (ActivityNotFoundException ex) {   // Google Play Store is not installed in this device
                                                    // Load Google Play Store Website
                                                    resetPlayback(false);
                                                    webView.loadUrl(url.replaceFirst("market://", "https://play.google.com/store/apps/"));
                                                }
                                                dialog.cancel();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } catch (WindowManager.BadTokenException ex) {
                        Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                    }

                    // The original load is always cancelled; only a button in the dialog can open
                    // the store.
                    return true;
                }

                // Opens the store app directly. If it is missing, the same link is loaded as the
                // store website inside the WebView.
                Uri marketUri = Uri.parse(targetUrl);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(marketIntent);
                    return true;
                } catch (ActivityNotFoundException ex) {   // Google Play Store is not installed in this device
                    resetPlayback(false);
                    webView.loadUrl(targetUrl.replaceFirst("market://", "https://play.google.com/store/apps/"));
                    return true;
                }

            } else {
                // mailto: and tel: go to the system handler and never load in the WebView.
                if (targetUrl.startsWith("mailto:")) {
                    Intent mailto = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    startActivity(mailto);
                    return true;
                    //Handle telephone call
                } else if (targetUrl.startsWith("tel:")) {
                    Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    startActivity(tel);
                    return true;

                    //Handle RTSP stream
                } else if (targetUrl.startsWith("rtsp://") || targetUrl.startsWith("rtmp://")) {
                    // Format is not supported here; offer screen mirroring instead
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                builder.setTitle(getResources().getString(R.string.browser_unsupported_format_title));
                                builder.setMessage(getResources().getString(R.string.browser_unsupported_format_msg))
                                        .setCancelable(true)
                                        .setPositiveButton(getResources().getString(R.string.cast_video_loading_failed_btn_screen_mirroring),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        MainActivity.openScreenMirroring(MainActivity.this);
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } catch (WindowManager.BadTokenException ex) {
                                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                            }
                        }
                    });

                    return true;

                } else if (targetUrl.startsWith("https://maps.google.")
                        || targetUrl.startsWith("intent://maps.google.")) {

                    if (targetUrl.contains("intent://")) {
                        targetUrl = targetUrl.replace("intent://", "https://");
                    }

                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                    startActivity(mapsIntent);
                    return true;
                } else if (targetUrl.startsWith("http:") || targetUrl.startsWith("https:")) {

                    resetPlayback(false);
                    // Record the address before loading. The redirect guard compares the next
                    // navigation against this value.
                    currentWebpageUrl = targetUrl;
                    MainActivity.setLastReceiverAddress(MainActivity.this, targetUrl);

                    // Every page load hides the cast icon and points the cast label at the shared
                    // click listener.
                    MainActivity.getPlayPauseImageButton(MainActivity.this).setVisibility(View.GONE);
                    MainActivity.getCastLabel(MainActivity.this).setOnClickListener(MainActivity.getHomeClickListener(MainActivity.this));

                    // Open any page detected as PDF in a PDF app or in Google Docs
                    if (!TextUtils.isEmpty(targetUrl) && !targetUrl.startsWith("https://docs.google.com/gview?embedded=true&url=")) {
                        int pos = targetUrl.trim().toLowerCase().lastIndexOf(".pdf");
                        if (pos != -1) {
                            // The match only counts when ".pdf" is the very end of the URL.
                            // "a/doc.pdf" matches. "a/doc.pdf?x=1" does not, because its tail
                            // ".pdf?x=1" differs, so it loads as a normal page.
                            if (targetUrl.substring(pos).equalsIgnoreCase(".pdf")) {  // String ends with ".pdf"
                                PackageManager packageManager = MainActivity.this.getPackageManager();
                                Intent testIntent = new Intent(Intent.ACTION_VIEW);
                                testIntent.setType("application/pdf");
                                List<ResolveInfo> pdfViewers =
                                        packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                // Only the MIME type is queried, not the URL, so any installed PDF
                                // viewer counts. If the launch still fails, the document opens in
                                // the Google viewer as when no PDF app is installed.
                                if (pdfViewers.size() > 0) {
                                    // A PDF app is installed
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(targetUrl), "application/pdf");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {  // No Activity found
                                        resetPlayback(false);
                                        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(targetUrl));
                                    }

                                } else {
                                    //There is no PDF app installed.  Redirect to google doc.
                                    String googleDoc = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(targetUrl);
                                    resetPlayback(false);
                                    webView.loadUrl(googleDoc);
                                }
                                return true;
                            }
                        }
                    }

                    // This host is left to the WebView's own navigation by returning false, rather
                    // than being reloaded through loadUrl.
                    if (targetUrl.startsWith("https://twitter.com/")) {
                        return false;
                    }

                    resetPlayback(false);

                    // Let Webview open the url
                    webView.loadUrl(targetUrl);

                    return true;

                } else if (targetUrl.equals("about:blank")) {
                    return true;

                } else if (targetUrl.startsWith("blob:")) {
                    return false;

                } else if (targetUrl.toLowerCase().contains("#intent") && targetUrl.toLowerCase().contains("package=com.android.chrome")) {

                    // While casting, Chrome intents are swallowed, and the user only gets the hint
                    // with a disable action.
                    if (MainActivity.checkPremiumUser(MainActivity.this)) {
                        snackbarVisible = true;
                        final Snackbar snackbar = Snackbar.make(MainActivity.getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked), Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).setDuration(7000);
                        snackbar.setCallback(new Snackbar.Callback() {
                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                snackbarVisible = false;
                            }

                            @Override
                            public void onShown(Snackbar snackbar) {
                            }
                        }).setAction(getResources().getString(R.string.browser_adblocker_disable), new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                navigate(false, false, false);
                                MainActivity.setAdBlockDisabledForSite(MainActivity.this, true);
                            }
                        });
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setMaxLines(3);
                        snackbar.show();
                        return true;

                    } else {
                        // Show Pop up to allow redirection to Chrome
                        if (!chromeRedirectInProgress) {
                            chromeRedirectInProgress = true;
                            try {
                                Intent intent = Intent.parseUri(targetUrl, Intent.URI_INTENT_SCHEME);
                                if (intent != null && intent.getData() != null) {
                                    String scheme = intent.getData().getScheme();
                                    String host = intent.getData().getHost();
                                    String path = intent.getData().getPath();
                                    if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
                                        targetUrl = scheme + "://" + host + path;
                                    }
                                }
                            } catch (URISyntaxException ex) {
                                // Continue with the unparsed url
                            }
                            // Display only: a 250-character address is shown as its first 100
                            // characters plus "...".
                            if (targetUrl != null && targetUrl.length() > 100) {
                                targetUrl = targetUrl.substring(0, 100) + "...";  // Truncate url in case it is too long
                            }
                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                builder.setTitle(getResources().getString(R.string.browser_adblocker_info_title));
                                builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popup_message_redirection_chrome), targetUrl))
                                        .setCancelable(true)
                                        .setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        chromeRedirectInProgress = false;
                                                        actionSource = "popup_chrome_redirect_intercepted";
                                                        MainActivity.callCheckAndShowAds(MainActivity.this);
                                                    }
                                                })
                                        .setNeutralButton(getResources().getString(R.string.browser_adblocker_dismiss_button),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        chromeRedirectInProgress = false;
                                                        String host = url;
                                                        try {
                                                            host = new URL(url).getHost();
                                                        } catch (MalformedURLException e) {
                                                            e.printStackTrace();
                                                        }
                                                        synchronized (AdBlockList.class) {
                                                            if (AdBlockList.blockedDomains != null && !AdBlockList.blockedDomains.contains(host)) {
                                                                AdBlockList.blockedDomains.add(host);
                                                            }
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.browser_adblocker_open_chrome_button),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Open URL with distinct call to Chrome
                                                        chromeRedirectInProgress = false;
                                                        // Rewrites just the scheme and pins the package, so
                                                        // the link opens in Chrome or not at all.
                                                        Uri uri = Uri.parse(url.replace("intent://", "https://"));
                                                        Intent chromeIntent = new Intent(Intent.ACTION_VIEW, uri);
                                                        chromeIntent.setPackage("com.android.chrome");
                                                        chromeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                        try {
                                                            startActivity(chromeIntent);
                                                        } catch (ActivityNotFoundException ex) {
                                                            // Chrome is not installed => No further action here
                                                        }
                                                        dialog.cancel();
                                                    }
                                                })
                                        .setOnCancelListener(dialog -> chromeRedirectInProgress = false);
                                AlertDialog alert = builder.create();
                                alert.show();
                            } catch (WindowManager.BadTokenException ex) {
                                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                chromeRedirectInProgress = false;
                            }
                        }
                    }

                    return true;

                } else {  // Url can be any other type of Android URL, e.g. an intent:// url

                    try {
                        Intent intent = Intent.parseUri(targetUrl, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Adding BROWSABLE and clearing component and selector means only
                            // activities that accept links from a browser can be chosen. The page
                            // cannot name a target component itself.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // Launch only if something resolves. Otherwise try the page's web
                            // browser_fallback_url in the WebView. Failing that, try the store
                            // page for the intent's package: the app first, then the website.
                            if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                appContext.startActivity(intent);

                            } else {  // No app to open url was found
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (URLUtil.isNetworkUrl(fallbackUrl)) {  // Load the fallback web url in the WebView
                                    view.stopLoading();
                                    resetPlayback(false);
                                    MainActivity.this.webView.loadUrl(fallbackUrl);

                                } else {  // Load Google Play Store
                                    String fallbackPackage = intent.getPackage();  // Returns package from this url
                                    if (!TextUtils.isEmpty(fallbackPackage)) {
                                        view.stopLoading();
                                        try {  // Open Google Play Store App on device
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fallbackPackage)));
                                        } catch (android.content.ActivityNotFoundException anfe) {  // Play Store App is not installed
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + fallbackPackage)));
                                        }

                                    }
                                }
                            }
                            // Returns true even when no app, fallback or package was found, so the
                            // WebView never tries to load the intent URL itself.
                            return true;
                        } else {
                            return false;
                        }
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }
            }

        }

    }//end class webclient



    // local proxy server for relaying all traffic to cast device

    private class LocalProxyServer extends NanoHTTPD {
        public LocalProxyServer() {
            super(MainActivity.getProxyPort(MainActivity.this));
        }

        @Override
        public Response serve(IHTTPSession session) {
            OkHttpClient client = null;
            Uri uri = Uri.parse(session.getUri() + (TextUtils.isEmpty(session.getQueryParameterString()) ? "" : "?" + session.getQueryParameterString()));
            if (uri != null) {
                // restore the original scheme encoded in the proxy path
                String url = uri.toString();
                String httpsRestored = url.replace("/dlnaproxys/", "https://");
                String schemesRestored = httpsRestored.replace("/dlnaproxy/", "http://");
                String targetUrl = schemesRestored.replace(" ", "+");
                if (targetUrl.startsWith("http") == false) {

                    if (targetUrl.startsWith("/") == true) {
                        targetUrl = MainActivity.getStreamOrigin(MainActivity.this) + targetUrl;
                    }
                    else {
                        targetUrl = MainActivity.getStreamOrigin(MainActivity.this) + "/" + targetUrl;
                    }


                }

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(targetUrl);
                boolean req_header_set = false;
                int i = 0;
                while (true) {
                    if (i >= MainActivity.getDetectedMediaList(MainActivity.this).size()) {
                        break;
                    }
                    Uri targetUri = Uri.parse(targetUrl);
                    Uri mediaUri = Uri.parse(((MediaSource) MainActivity.getDetectedMediaList(MainActivity.this).get(i)).getUrl());
                    if (targetUri.getHost().equals(mediaUri.getHost()) == true) {
                        if (TextUtils.isEmpty(((MediaSource) MainActivity.getDetectedMediaList(MainActivity.this).get(i)).getReferer()) == false) {
                            MainActivity.setMediaReferer(MainActivity.this, ((MediaSource) MainActivity.getDetectedMediaList(MainActivity.this).get(i)).getReferer());
                            requestBuilder.addHeader("Referer", MainActivity.getMediaReferer(MainActivity.this));
                            req_header_set = true;
                        }
                        if (TextUtils.isEmpty(((MediaSource) MainActivity.getDetectedMediaList(MainActivity.this).get(i)).getOrigin()) == false) {
                            MainActivity.setMediaOrigin(MainActivity.this, ((MediaSource) MainActivity.getDetectedMediaList(MainActivity.this).get(i)).getOrigin());
                            requestBuilder.addHeader("Origin", MainActivity.getMediaOrigin(MainActivity.this));
                            req_header_set = true;
                        }
                        if (req_header_set == true) {
                            break;
                        }
                    }
                    i++;
                }
                if (req_header_set == false) {
                    if (TextUtils.isEmpty(MainActivity.getMediaReferer(MainActivity.this)) == false) {
                        requestBuilder.addHeader("Referer", MainActivity.getMediaReferer(MainActivity.this));
                    }
                    if (TextUtils.isEmpty(MainActivity.getMediaOrigin(MainActivity.this)) == false) {
                        requestBuilder.addHeader("Origin", MainActivity.getMediaOrigin(MainActivity.this));
                    }


                }

                if (TextUtils.isEmpty(session.getHeaders().get("range")) == false) {
                    requestBuilder.addHeader("Range", session.getHeaders().get("range"));
                }
                if (targetUrl.contains("mediadelivery.net") == true) {
                    if (targetUrl.contains("p.drmkey") == true) {
                        requestBuilder.addHeader("user-agent", MainActivity.getDesktopUserAgent());
                    }
                    else {
                        requestBuilder.addHeader("user-agent", MainActivity.getUserAgent());
                    }
                }
                else {
                    if (TextUtils.isEmpty(session.getHeaders().get("user-agent")) == false) {
                        requestBuilder.addHeader("user-agent", session.getHeaders().get("user-agent"));
                    }
                }


                if (TextUtils.isEmpty(MainActivity.getProxyAuthorization(MainActivity.this)) == false) {
                    requestBuilder.addHeader("Authorization", MainActivity.getProxyAuthorization(MainActivity.this));
                }
                requestBuilder.addHeader("Accept", "*/*");

                Request request = null;
                if (session.getMethod() == Method.GET) {
                    request = requestBuilder.get().build();
                }
                else {
                    if (session.getMethod() == Method.HEAD) {
                        request = requestBuilder.head().build();
                    }
                    else {
                        request = requestBuilder.build();
                    }

                }


                okhttp3.Response openResponse = null;
                try {

                    client = MainActivity.getProxyServerHttpClient(MainActivity.this);
                    final okhttp3.Response targetResponse = client.newCall(request).execute();
                    openResponse = targetResponse;
                    if (null == targetResponse) {
                        return NanoHTTPD.newFixedLengthResponse("Error (proxy): received response is null: ");
                    }


                    Response proxyResponse = null;

                    String mime = targetResponse.header("Content-Type", "");
                    Response.IStatus status = Response.Status.lookup(targetResponse.code());
                    if (status == null) {
                        status = new Response.IStatus() {
                            @Override
                            public String getDescription() {
                                return targetResponse.message();
                            }

                            @Override
                            public int getRequestStatus() {
                                return targetResponse.code();
                            }
                        };
                    }

                    long contentLength = 0;


                    if (session.getMethod() == Method.HEAD) {
                        Response.Status responseCode = Response.Status.OK;
                        if (targetResponse.body().contentType() != null) {
                            proxyResponse = NanoHTTPD.newFixedLengthResponse(responseCode, targetResponse.body().contentType().toString(), "");

                        }
                        else {
                            proxyResponse = NanoHTTPD.newFixedLengthResponse(responseCode, "", "");
                        }

                    }
                    else {
                        if (mime.toLowerCase().equals("video/mp4")) {
                            contentLength = targetResponse.body().contentLength();
                            proxyResponse = NanoHTTPD.newFixedLengthResponse(status, targetResponse.body().contentType().toString(), targetResponse.body().byteStream(), contentLength);
                        }
                        else {
                            if (mime.toLowerCase().contains("text/html") == true || mime.toLowerCase().contains("mpegurl") == true || mime.toLowerCase().contains("text/plain") == true) {

                                contentLength = targetResponse.body().contentLength();
                                byte data[] = targetResponse.body().bytes();
                                String text = new String(data);
                                if (text.contains("http://") == true || (text.contains("https://") == true && text.contains("\ufffd") == false)) {

                                    // route absolute links in text responses back through this proxy
                                    try {
                                        text = text.replace("http://", "http://" + AppStatus.getInstance(appContext).getIpAddress() + ":" + MainActivity.getProxyPort(MainActivity.this) + "/dlnaproxy/");
                                        text = text.replace("https://", "http://" + AppStatus.getInstance(appContext).getIpAddress() + ":" + MainActivity.getProxyPort(MainActivity.this) + "/dlnaproxys/");
                                    }
                                    catch (Exception e) {

                                    }

                                    proxyResponse = NanoHTTPD.newFixedLengthResponse(status, targetResponse.body().contentType().toString(), text);
                                }
                                else {
                                    contentLength = targetResponse.body().contentLength();
                                    proxyResponse = NanoHTTPD.newFixedLengthResponse(status, targetResponse.body().contentType().toString(), new ByteArrayInputStream(data), contentLength);
                                }


                            }
                            else {

                                contentLength = targetResponse.body().contentLength();

                                proxyResponse = NanoHTTPD.newFixedLengthResponse(status, "", targetResponse.body().byteStream(), contentLength);


                            }

                        }

                    }


                    if (null == proxyResponse) {
                        return NanoHTTPD.newFixedLengthResponse("Error (proxy): created response is null");
                    }
                    if (session.getMethod() != Method.HEAD) {
                        if (!TextUtils.isEmpty(targetResponse.header("Content-Type"))) {
                            proxyResponse.addHeader("Content-Type", targetResponse.header("Content-Type"));
                        }
                    }
                    if (!TextUtils.isEmpty(targetResponse.header("Accept-Ranges"))) {
                        proxyResponse.addHeader("Accept-Ranges", targetResponse.header("Accept-Ranges"));
                    }
                    if (!TextUtils.isEmpty(targetResponse.header("Content-Range"))) {
                        proxyResponse.addHeader("Content-Range", targetResponse.header("Content-Range"));
                    }
                    if (mime.toLowerCase().contains("video/") == true && contentLength > 0) {
                        proxyResponse.addHeader("Content-Length", "" + contentLength);
                    }
                    proxyResponse.addHeader("Access-Control-Allow-Origin", "*");
                    proxyResponse.addHeader("Connection", "close");

                    return proxyResponse;


                }
                catch (IOException ex) {
                    if (openResponse != null && openResponse.body() != null) {
                        openResponse.body().close();
                    }
                    ex.printStackTrace();
                    return NanoHTTPD.newFixedLengthResponse("Error (proxy): " + ex.getMessage());
                }



            }

            return NanoHTTPD.newFixedLengthResponse("Error (proxy): getting proxy response: url is null ");

        }


    }

    static ArrayList getHistoryList(MainActivity activity) {
        return activity.historyList;
    }

    static void openScreenMirroring(MainActivity activity) {
        activity.openCompanionApp();
    }

    static TextView getMultipleVideosLabel(MainActivity activity) {
        return activity.multipleVideosLabel;
    }

    static void setAdRewarded(MainActivity activity, boolean rewarded) {
        activity.adRewarded = rewarded;
    }

    static boolean isAdRewarded(MainActivity activity) {
        return activity.adRewarded;
    }

    static boolean isRatingRemindLater(MainActivity activity) {
        return activity.ratingRemindLater;
    }

    static void setLastReceiverAddress(MainActivity activity, String address) {
        lastReceiverAddress = address;
    }

    static String getLocalVideoUrl(MainActivity activity) {
        return activity.localVideoUrl;
    }

    static View.OnClickListener getHomeClickListener(MainActivity activity) {
        return activity.homeClickListener;
    }

    static boolean isPageStartedRecently(MainActivity activity) {
        return activity.pageStartedRecently;
    }

    static TextView getCurrentTimeText(MainActivity activity) {
        return activity.currentTimeText;
    }

    static RelativeLayout getAddressLayout(MainActivity activity) {
        return activity.addressLayout;
    }

    static RelativeLayout getMovielinkLayout(MainActivity activity) {
        return activity.movielinkLayout;
    }

    static String getProxyAuthorization(MainActivity activity) {
        return activity.proxyAuthorization;
    }

    static void setProxyAuthorization(MainActivity activity, String authorization) {
        activity.proxyAuthorization = authorization;
    }

    static boolean isConnectionFailed(MainActivity activity) {
        return activity.connectionFailed;
    }

    static boolean isLoggedIn(MainActivity activity) {
        return activity.isLoggedIn;
    }

    static boolean isAdBlockerActive(MainActivity activity) {
        return activity.adBlockerActive;
    }

    static boolean isAutoCastEnabled(MainActivity activity) {
        return activity.autoCastEnabled;
    }

    static LinearLayout getSyncingLayout(MainActivity activity) {
        return activity.syncingLayout;
    }

    static String getReceiverId(MainActivity activity) {
        return activity.receiverId;
    }

    static void setReceiverId(MainActivity activity, String url) {
        activity.receiverId = url;
    }

    static View.OnClickListener getHistoryClickListener(MainActivity activity) {
        return activity.historyClickListener;
    }

    static View.OnClickListener getMultipleVideosClickListener(MainActivity activity) {
        return activity.multipleVideosClickListener;
    }

    static String getCommandXml() {
        return commandXml;
    }

    static void setVideoPlaying(MainActivity activity, boolean playing) {
        activity.videoPlaying = playing;
    }

    static void setDevicePlatform(MainActivity activity, String name) {
        activity.devicePlatform = name;
    }

    static void setFullscreenContainer(MainActivity activity, FrameLayout container) {
        activity.fullscreenContainer = container;
    }

    static void endCastPause(MainActivity activity) {
        // Ends the pause that stopCasting started, so TV polls count again, and clears the EXIT
        // command.
        activity.castPaused = false;
        activity.resetCommand();
    }

    // The same formats as the .3g2 test in isUnsupportedFormat
    private boolean isUnsupportedMimeType(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.toLowerCase(Locale.getDefault()).contains("video/3gpp2");
    }

    private void showLoading(boolean visible) {
        searchingProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void openSupportPage() {
        MainActivity.urlInput.setText(this.getResources().getString(R.string.browser_cast_support) + "&v=" + AppStatus.getInstance(this).getAppVersion(false, LicenseChecker.isUltimateUnlocked(this)) + "&r=" + AppStatus.getInstance(this).getCountryCode());
        this.navigate(false, false, false);
    }

    static void setExpertMode(MainActivity activity, boolean expertMode) {
        activity.expertMode = expertMode;
    }

}
