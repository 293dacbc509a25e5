package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdManager;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.koushikdutta.async.AsyncServer;
import de.zallarex.video.tv.cast.browser.lg.bookmarkFix.BookmarkDataConverter;
import de.zallarex.video.tv.cast.browser.lg.bookmarkModel.BookmarksManager;
import de.zallarex.video.tv.cast.browser.lg.iab.BillingManager;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import license.LicenseChecker;
import app.netstatus.AppStatus;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static String playingMovieUrl;
    public static OkHttpClient httpClient;
    public static Context appContext;
    public static MainActivity instance;
    public static boolean isTablet;
    private static String userAgent;
    private static String androidUserAgent;
    public static EditText urlInput;
    private static boolean castAvailable;
    private static boolean castEnabled;
    private AlertDialog alertDialog;
    private boolean playbarEnabled;
    private AdManager adManager;
    private boolean isLiveStream;
    public boolean adLoaded;
    private int playbarInterval;
    private boolean castRequested;
    private String deviceName;
    private BillingManager billingHelper;
    public RecyclerView deviceList;
    long durationMs;
    RelativeLayout introWrapper;
    long positionMs;
    private ImageButton playButton;
    RelativeLayout introPage1Layout;
    private ImageButton pauseButton;
    RelativeLayout introPage2Layout;
    boolean isPaused;
    private ImageButton buttonForward;
    RelativeLayout bottomBar;
    boolean adShowing;
    private ImageButton forwardButton;
    RelativeLayout rootLayout;
    boolean isBuffering;
    private ImageButton stopButton;
    RelativeLayout controlsLayout;
    private FullScreenContentCallback adCallback;
    private TextView titleText;
    RelativeLayout contentLayout;
    private OnUserEarnedRewardListener rewardListener;
    private TextView subtitleText;
    Button backButton;
    private RewardedAdLoadCallback rewardedLoadCallback;
    private View.OnClickListener closeClickListener;
    Button primaryButton;
    private View overlayView;
    private View.OnClickListener settingsClickListener;
    Button buttonRate;
    private LinearLayout actionBarBackground;
    private View.OnClickListener backClickListener;
    Button permissionButton;
    private View snackbarAnchor;
    String lastVideoUrl;
    private View.OnClickListener forwardClickListener;
    Button backButton2;
    private View controlsView;
    boolean fullscreenActive;
    private View.OnClickListener clickListener;
    Button homeButton;
    private HorizontalScrollView tabScroll;
    boolean isCastingStarted2;
    Button bookmarksButton;
    public boolean updatePlaybarFlag;
    Button buttonDisconnect;
    private ProgressBar progressBar;
    public boolean seekbarTracking;
    Button buttonSkip;
    public WebView webView;
    boolean isPageReady;
    Button backButton3;
    RelativeLayout introPage6BackgroundLayout;
    private String embeddedPlayerUrl;
    private String parserUrl;
    private FirebaseCrashlytics crashlytics;
    public int sdkVersion;
    private RelativeLayout iframePopupLayout;
    private ArrayList historyList;
    private boolean isPremium;
    public FirebaseAnalytics firebaseAnalytics;
    private View.OnClickListener clickListener2;
    private ArrayList multiClickItems;
    private ImageButton fullscreenButton;
    private boolean adsInitialized;
    private AsyncServer asyncServer;
    private RelativeLayout adLayout;
    private OkHttpClient httpClient2;
    private AdManager interstitialAdHelper;
    private HiAnalyticsInstance huaweiAnalytics;
    private Button buttonRetry;
    public boolean adsEnabled;
    public boolean adStarted;
    private RelativeLayout layoutBuffer;
    private boolean browserStarted;
    private ProgressBar progressBar2;
    private String displayedMovieUrl;
    public AdBlockList adFilter;
    private TextView statusText;
    private String movieUrlToPlay;
    private TextView castCancelLabel;
    private SharedPreferences prefs;
    private LinearLayout bottomBar3;
    public boolean isAdPlaying;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout bottomLayout;
    private boolean adBlockerChecked;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ImageButton clearButton;
    private ReviewInfo reviewInfo;
    private View.OnClickListener clickListener3;
    private int launchCount;
    private View.OnClickListener homeClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener backClickListener2;
    private ReallyPlayedExperiment reallyPlayedExperiment;
    boolean autoNavigate;
    boolean isDirectHlsStream;
    boolean isLocalFile;
    private FrameLayout customViewContainer;
    private boolean isFirstLaunch = true;
    private int serverPort = 49080;
    private String currentUrl = "";
    private int reloadCount = 0;
    private boolean isCasting = false;
    private boolean isCastingStarted = false;
    private boolean castPending = false;
    private String referrerUrl = "";
    private OkHttpClient okHttpClient;
    long timestamp;
    long introRating;
    private boolean adDismissed;
    public boolean isAutoplay;
    private ReadWriteLock lock;
    public String actionSource;
    private boolean iframeLoaded;
    boolean autoFetchEnabled;
    public String currentUrl3;
    boolean isLoading2;
    int retryCount2;
    int currentPlaybackPosition;
    private RelativeLayout castPanel;
    private RelativeLayout browserContainer;
    private LinearLayout seekContainer;
    private SeekBar seekBar;
    private BroadcastReceiver networkReceiver;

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
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
        isAutoplay = isPlayStoreAvailable();
        setContentView(R.layout.activity_main);
        sdkVersion = Build.VERSION.SDK_INT;
        LicenseChecker.check();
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
        deviceList = (RecyclerView) findViewById(R.id.products);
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
        adShowing = true;
        fullscreenActive = false;
        isCastingStarted2 = false;
        isBuffering = false;
        castAvailable = false;
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // This client does not follow redirects, plain or HTTP-to-HTTPS, so a 3xx response reaches
        // the caller as is. The static httpClient below follows them.
        httpClientBuilder.followRedirects(false).followSslRedirects(false);
        httpClient2 = httpClientBuilder.build();
        OkHttpClient.Builder httpClientBuilder2 = new OkHttpClient.Builder();
        httpClientBuilder2.followRedirects(true).followSslRedirects(true);
        httpClient = httpClientBuilder2.build();
        // The bookmarks manager is a static shared with BookmarksActivity. It is loaded only once
        // per process. If loading returns null, an empty manager is used so the field is never
        // left null.
        if (BookmarksActivity.bookmarksManager == null) {
            BookmarksManager loadBookmarksManager = BookmarksManager.loadBookmarksManager();
            if (loadBookmarksManager == null) {
                BookmarksActivity.bookmarksManager = new BookmarksManager();
            } else {
                BookmarksActivity.bookmarksManager = loadBookmarksManager;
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
        introWrapper = (RelativeLayout) findViewById(R.id.introWrapperOuterLayout);
        introPage1Layout = (RelativeLayout) findViewById(R.id.introPage1WrapperLayout);
        backButton = (Button) findViewById(R.id.introPage1Button1);
        // The intro listeners refer to layouts that are assigned further down. This works because
        // they run only on a click, after onCreate has finished. A listener that ran during
        // onCreate would see null fields.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introPage1Layout.setVisibility(View.GONE);
                // With autoNavigate, page 2 is skipped. API 33 and higher goes to the notification
                // permission page (page 3). Lower levels go straight to page 5.
                if (autoNavigate) {
                    if (sdkVersion >= 33) {
                        int permissionCode = ContextCompat.checkSelfPermission(appContext, "android.permission.POST_NOTIFICATIONS");
                        // 0 is PackageManager.PERMISSION_GRANTED. When notifications are already
                        // allowed, the request button is turned into a label and the next button
                        // is shown at once.
                        if (permissionCode == 0) {
                            permissionButton.setText("Permission Granted");
                            permissionButton.setOnClickListener(null);
                            backButton2.setVisibility(View.VISIBLE);
                        }
                        bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        controlsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    introPage2Layout.setVisibility(View.VISIBLE);
                }
            }
        });
        introPage2Layout = (RelativeLayout) findViewById(R.id.introPage2WrapperLayout);
        primaryButton = (Button) findViewById(R.id.introPage2Button1);
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSource = "intro_2";
                retryPage(MainActivity.this);
            }
        });
        buttonRate = (Button) findViewById(R.id.introPage2Button2);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introPage2Layout.setVisibility(View.GONE);
                // From page 2, API 33 and higher goes to the permission page and lower levels go
                // to page 4. This uses Build.VERSION.SDK_INT directly rather than sdkVersion; both
                // hold the same value.
                if (Build.VERSION.SDK_INT >= 33) {
                    int permissionCode = ContextCompat.checkSelfPermission(appContext, "android.permission.POST_NOTIFICATIONS");
                    if (permissionCode == 0) {
                        permissionButton.setText("Permission Granted");
                        permissionButton.setOnClickListener(null);
                        backButton2.setVisibility(View.VISIBLE);
                    }
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        bottomBar = (RelativeLayout) findViewById(R.id.introPage3WrapperLayout);
        permissionButton = (Button) findViewById(R.id.introPage3Button1);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleRemoteStop(MainActivity.this);
                backButton2.setVisibility(View.VISIBLE);
            }
        });
        backButton2 = (Button) findViewById(R.id.introPage3Button2);
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the permission page goes to page 5 with autoNavigate, and to page 4
                // otherwise.
                bottomBar.setVisibility(View.GONE);
                if (autoNavigate) {
                    controlsLayout.setVisibility(View.VISIBLE);
                } else {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        rootLayout = (RelativeLayout) findViewById(R.id.introPage4WrapperLayout);
        homeButton = (Button) findViewById(R.id.introPage4Button1);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
            }
        });
        bookmarksButton = (Button) findViewById(R.id.introPage4Button2);
        bookmarksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSource = "intro_4";
                retryPage(MainActivity.this);
            }
        });

        controlsLayout = (RelativeLayout) findViewById(R.id.introPage5WrapperLayout);
        buttonDisconnect = (Button) findViewById(R.id.introPage5Button1);
        buttonDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -5 is the "not stored" default. Only a stored value above -5 replaces the
                // introRating field, so the field keeps its previous value when the key is
                // missing.
                long introRatings = getPrefs(MainActivity.this).getLong("introRating", -5L);
                if (introRatings > -5L) {
                    introRating = introRatings;
                }
                // Only a rating value of exactly 1 shows the rating page. Any other value ends the
                // intro at once.
                if (introRating != -1L && introRating != 0L && introRating == 1L) {
                    getPrefsEditor(MainActivity.this).putBoolean("ratingShownAfterFistConnect", true);
                    getPrefsEditor(MainActivity.this).commit();
                    contentLayout.setVisibility(View.VISIBLE);
                    buttonSkip.setVisibility(View.GONE);
                    backButton3.setVisibility(View.GONE);
                    // Both page-6 buttons stay hidden for 4000 ms, so the rating page cannot be
                    // left or acted on in its first four seconds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    buttonSkip.setVisibility(View.VISIBLE);
                                    backButton3.setVisibility(View.VISIBLE);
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
                                    setReviewInfo(MainActivity.this, (ReviewInfo) task.getResult());
                                    try {
                                        getReviewManager(MainActivity.this)
                                                .launchReviewFlow(instance, getRewardInfo(MainActivity.this))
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
                    // 4 is SCREEN_ORIENTATION_SENSOR. On phones the orientation lock is lifted
                    // once the intro is over. Tablets are left unchanged.
                    MainActivity.instance.setRequestedOrientation(4);
                }
            }
        });

        contentLayout = (RelativeLayout) findViewById(R.id.introPage6WrapperLayout);
        introPage6BackgroundLayout = (RelativeLayout) findViewById(R.id.introPage6BackgroundLayout);

        buttonSkip = (Button) findViewById(R.id.introPage6Button1);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introWrapper.setVisibility(View.GONE);
                if (getPrefsEditor(MainActivity.this) != null) {
                    getPrefsEditor(MainActivity.this).putBoolean("showIntroDone", true);
                    getPrefsEditor(MainActivity.this).commit();
                }
                if (!MainActivity.isTablet) {
                    MainActivity.instance.setRequestedOrientation(4);
                }
            }
        });
        backButton3 = (Button) findViewById(R.id.introPage6Button2);
        backButton3.setOnClickListener(new View.OnClickListener() {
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
                goToMarket.addFlags(1208483840);
                try {
                    startActivity(goToMarket);
                    return;
                } catch (ActivityNotFoundException e) {
                    Uri uri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + appContext.getPackageName());
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", uri2));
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
        actionBarBackground = (LinearLayout) findViewById(R.id.actionBarBackgroundLayout);
        actionBarBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigate(false, false, false);
            }
        });
        controlsView = findViewById(R.id.snackbarPositionTop);
        snackbarAnchor = findViewById(R.id.snackbarPositionBottom);
        overlayView = findViewById(R.id.dividerAdview);
        tabScroll = (HorizontalScrollView) findViewById(R.id.toolbarWrapperScrollView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setMax(100);
        adLayout = (RelativeLayout) findViewById(R.id.adressLayout);
        urlInput = (EditText) findViewById(R.id.urlEditText);
        fullscreenButton = (ImageButton) findViewById(R.id.deleteUrlImageButton);
        buttonRetry = (Button) findViewById(R.id.cancelButton);
        layoutBuffer = (RelativeLayout) findViewById(R.id.movielinkLayout);
        statusText = (TextView) findViewById(R.id.movielink);

        progressBar2 = (ProgressBar) findViewById(R.id.searchingProgressBar);
        // mutate() gives this bar its own drawable state, so the color filter does not tint other
        // views that share the same drawable.
        Drawable drawable2 = progressBar2.getIndeterminateDrawable().mutate();
        drawable2.setColorFilter(getResources().getColor(R.color.actionbar), PorterDuff.Mode.SRC_IN);
        progressBar2.setProgressDrawable(drawable2);

        castCancelLabel = (TextView) findViewById(R.id.multiplemovielink);
        bottomLayout = (LinearLayout) findViewById(R.id.pendingUpdateInfoLayout);

        progressBar3 = (ProgressBar) findViewById(R.id.pendingUpdateInfoProgressBar);
        Drawable drawable3 = progressBar3.getIndeterminateDrawable().mutate();
        drawable3.setColorFilter(getResources().getColor(R.color.actionbar), PorterDuff.Mode.SRC_IN);
        progressBar3.setProgressDrawable(drawable3);

        bottomBar3 = (LinearLayout) findViewById(R.id.syncingLayout);

        progressBar4 = (ProgressBar) findViewById(R.id.syncProgressBar);
        Drawable drawable4 = progressBar4.getIndeterminateDrawable().mutate();
        drawable4.setColorFilter(getResources().getColor(R.color.actionbar), PorterDuff.Mode.SRC_IN);
        progressBar4.setProgressDrawable(drawable4);

        clearButton = (ImageButton) findViewById(R.id.playPauseImageButton);
        castPanel = (RelativeLayout) findViewById(R.id.playToolbarLayout);
        browserContainer = (RelativeLayout) findViewById(R.id.playToolbarPlayPauseLayout);
        seekContainer = (LinearLayout) findViewById(R.id.playToolbarSyncProgressLayout);
        seekBar = (SeekBar) findViewById(R.id.playToolbarSeekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressValue = 0;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isVideoReady(MainActivity.this)) {
                    // Progress is treated as a percentage of durationMs. With a duration of 600000
                    // ms, progress 25 seeks to 150000 ms. The seek is sent only when the user lets
                    // go and isVideoReady reports true. Intermediate moves only update the time
                    // label.
                    setPlaybackState(MainActivity.this, (int) (durationMs * progressValue / 100.0));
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
                if (getTitleText(MainActivity.this) != null && seekbarTracking) {
                    // While the thumb is dragged, the current-time label shows the target time
                    // instead of the playback time. seekbarTracking is set in
                    // onStartTrackingTouch, so programmatic progress changes leave the label
                    // alone.
                    String seekTime = formatDuration((int) (durationMs * progressValue / 100.0));
                    getTitleText(MainActivity.this).setText(seekTime);
                }
            }
        });
        Drawable progressDrawable = seekBar.getProgressDrawable();
        progressDrawable.setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
        sdkVersion = Build.VERSION.SDK_INT;
        seekBar.getThumb().setColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_ATOP);
        playButton = (ImageButton) findViewById(R.id.playToolbarPlayBtn);
        playButton.setColorFilter(Color.parseColor("#00beff"));
        pauseButton = (ImageButton) findViewById(R.id.playToolbarPauseBtn);
        pauseButton.setColorFilter(Color.parseColor("#00beff"));
        buttonForward = (ImageButton) findViewById(R.id.playToolbarRewindBtn);
        buttonForward.setColorFilter(Color.parseColor("#00beff"));
        forwardButton = (ImageButton) findViewById(R.id.playToolbarForwardBtn);
        forwardButton.setColorFilter(Color.parseColor("#00beff"));
        stopButton = (ImageButton) findViewById(R.id.playToolbarStopBtn);
        stopButton.setColorFilter(Color.parseColor("#00beff"));
        titleText = (TextView) findViewById(R.id.currentTimeTextview);
        subtitleText = (TextView) findViewById(R.id.totalTimeTextview);
        urlInput.setSelected(false);
        loadHomepageState();
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means the soft keyboard sent an IME action. Key code 66 is Enter.
                // Masking with 255 keeps the action bits. 2, 4, 5 and 6 are Go, Send, Next and
                // Done. 3, Search, does not navigate.
                if (event == null || event.getKeyCode() != 66) {
                    switch (actionId & 255) {
                        case 2:
                        case 4:
                        case 5:
                        case 6:
                            navigate(false, false, true);
                            break;
                    }
                } else {
                    navigate(false, false, true);
                }
                // The return value true consumes the action. The overlay is hidden in every case,
                // whether or not navigation ran.
                getRootLayout(MainActivity.this).setVisibility(View.GONE);
                return true;
            }
        });
        fullscreenButton.setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
        fullscreenButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 0 is ACTION_DOWN and 1 is ACTION_UP. The button is darkened while pressed and
                // tinted back on release. Returning false lets the click listener still fire.
                if (event.getAction() == 0) {
                    getActionButton(MainActivity.this).setColorFilter(getResources().getColor(android.R.color.holo_blue_dark));
                    return false;
                } else if (event.getAction() != 1) {
                    return false;
                } else {
                    getActionButton(MainActivity.this).setColorFilter(Color.parseColor("#00beff"), PorterDuff.Mode.SRC_ATOP);
                    return false;
                }
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
                urlInput.requestFocus();
                ((InputMethodManager) getSystemService("input_method")).showSoftInput(urlInput, 1);
            }
        });
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRootLayout(MainActivity.this).setVisibility(View.GONE);
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                // Cancel hides the keyboard and puts back the URL of the current page, discarding
                // what was typed.
                urlInput.setText(currentUrl3);
            }
        });
        historyList = new ArrayList<>();
        iframePopupLayout = (RelativeLayout) findViewById(R.id.iframePopup);
        clickListener2 = new View.OnClickListener() {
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
                            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
                            if (convertView == null) {
                                convertView = vi.inflate(R.layout.select_dialog_item_cast, null);
                                this.holder = new ViewHolder();
                                this.holder.titleView = (TextView) convertView.findViewById(R.id.title);
                                convertView.setTag(this.holder);
                            } else {
                                this.holder = (ViewHolder) convertView.getTag();
                            }
                            this.holder.titleView.setText((CharSequence) list.get(position));
                            if (position == 0) {
                                if (sdkVersion >= 11) {
                                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    this.holder.titleView.setSingleLine(false);
                                }
                                // Setting a click listener, even a null one, makes the text view
                                // clickable, so a tap on the header row is taken by the view
                                // itself and never reaches the dialog's item listener. Row 0
                                // therefore cannot be picked as a URL.
                                this.holder.titleView.setOnClickListener(null);
                                this.holder.titleView.setTextAppearance(appContext, android.R.style.TextAppearance_Medium);
                            } else if (sdkVersion >= 11) {
                                this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                this.holder.titleView.setSingleLine(true);
                                this.holder.titleView.setMaxLines(1);
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.actionbar));
                            }
                            if (sdkVersion < 11) {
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
                            String str = (String) adapter.getItem(item);
                            MainActivity.urlInput.setText(str);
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
        iframePopupLayout.setOnClickListener(clickListener2);
        displayedMovieUrl = "";
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String url = currentUrl3;
                // Link options are shown unless the page URL contains "youtube.com", checked
                // case-insensitively. A null URL also shows them.
                if (url == null || !url.toLowerCase().contains("youtube.com")) {
                    showLinkOptions(getVideoTitle(MainActivity.this));
                }
                return true;
            }
        };
        statusText.setOnLongClickListener(longClickListener);
        homeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleVideoFailure(MainActivity.this, null, false, false);
            }
        };
        statusText.setOnClickListener(homeClickListener);
        multiClickItems = new ArrayList<>();
        backClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                    builder.setTitle(getResources().getString(R.string.browser_tap_here_to_cast_multiple_popup_title));
                    ArrayList list = new ArrayList();
                    list.add(getResources().getString(R.string.browser_tap_here_to_cast_multiple_popup_msg));
                    // Each pending MediaSource is listed by its URL after the message row. The
                    // chosen string is handed to handleVideoFailure.
                    for (int i = 0; i < getPendingItems(MainActivity.this).size(); i++) {
                        list.add(((MediaSource) getPendingItems(MainActivity.this).get(i)).getUrl());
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
                            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService("layout_inflater");
                            if (convertView == null) {
                                convertView = vi.inflate(R.layout.select_dialog_item_cast, null);
                                this.holder = new ViewHolder();
                                this.holder.titleView = (TextView) convertView.findViewById(R.id.title);
                                convertView.setTag(this.holder);
                            } else {
                                this.holder = (ViewHolder) convertView.getTag();
                            }
                            this.holder.titleView.setText((CharSequence) list.get(position));
                            if (position == 0) {
                                // When isCastActive reports true, the header shows its premium
                                // text instead of the generic message.
                                if (isCastActive(MainActivity.this)) {
                                    this.holder.titleView.setText(getResources().getString(R.string.browser_tap_here_to_cast_multiple_popup_msg_premium));
                                }
                                if (sdkVersion >= 11) {
                                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                    this.holder.titleView.setSingleLine(false);
                                }
                                // As in the other dialog, the null listener still makes the header
                                // text view clickable, so tapping the message row does not call
                                // handleVideoFailure with the message text.
                                this.holder.titleView.setOnClickListener(null);
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.white));
                            } else if (sdkVersion >= 11) {
                                if (autoNavigate) {
                                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                } else {
                                    this.holder.titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                                    this.holder.titleView.setSingleLine(true);
                                    this.holder.titleView.setMaxLines(1);
                                }
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.actionbar));
                            }
                            if (sdkVersion < 11) {
                                this.holder.titleView.setTextColor(getResources().getColor(R.color.dark_blue));
                            }
                            return convertView;
                        }

                        class ViewHolder {
                            TextView titleView;
                        }
                    };
                    // The upgrade button is offered only while isCastActive reports false.
                    if (!isCastActive(MainActivity.this)) {
                        builder.setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                actionSource = "popup_multi_video";
                                retryPage(MainActivity.this);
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
                            String str = (String) adapter.getItem(item);
                            handleVideoFailure(MainActivity.this, str, false, false);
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
        castCancelLabel.setOnClickListener(backClickListener2);
        clickListener3 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button passes whether playback is active, so one tap toggles the state.
                if (isPlaybackActive(MainActivity.this)) {
                    updateAdState(MainActivity.this, true);
                } else {
                    updateAdState(MainActivity.this, false);
                }
            }
        };
        clearButton.setOnClickListener(clickListener3);
        closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play acts only when playback is inactive, then swaps the visible rewind and
                // forward buttons. Pause below does the reverse, so only one of the two shows at a
                // time.
                if (!isPlaybackActive(MainActivity.this)) {
                    updateAdState(MainActivity.this, false);
                    getRewindButton(MainActivity.this).setVisibility(View.GONE);
                    getForwardButton(MainActivity.this).setVisibility(View.VISIBLE);
                }
            }
        };
        playButton.setOnClickListener(closeClickListener);
        settingsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaybackActive(MainActivity.this)) {
                    updateAdState(MainActivity.this, true);
                    getRewindButton(MainActivity.this).setVisibility(View.VISIBLE);
                    getForwardButton(MainActivity.this).setVisibility(View.GONE);
                }
            }
        };
        pauseButton.setOnClickListener(settingsClickListener);
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVideoReady(MainActivity.this)) {
                    double positionMs2 = positionMs;
                    // Seeks back by getRetryCount seconds and never passes a value at or below
                    // zero. At position 8000 ms with a count of 10, 8000 - 10000 is -2000, so the
                    // seek goes to 1 ms. At position 30000 ms it goes to 20000 ms.
                    double seekPosition = positionMs2 - getRetryCount(MainActivity.this) * 1000.0d;
                    if (positionMs2 - getRetryCount(MainActivity.this) * 1000.0d > 0.0d) {
                        setPlaybackState(MainActivity.this, (int) seekPosition);
                    } else {
                        setPlaybackState(MainActivity.this, 1);
                    }
                }
            }
        };
        buttonForward.setOnClickListener(backClickListener);
        forwardClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isVideoReady(MainActivity.this)) {
                    // Seeks forward by getRetryCount seconds with no clamp here. At 30000 ms with
                    // a count of 10 the target is 40000 ms. The double is truncated to int, so
                    // positions past about 24.8 days of milliseconds do not fit.
                    double seekPosition = positionMs + getRetryCount(MainActivity.this) * 1000.0d;
                    setPlaybackState(MainActivity.this, (int) seekPosition);
                }
            }
        };
        forwardButton.setOnClickListener(forwardClickListener);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop is ignored until isVideoReady reports true.
                if (isVideoReady(MainActivity.this)) {
                    stopCasting(MainActivity.this);
                }
            }
        };
        stopButton.setOnClickListener(clickListener);
        setupToolbar();
        new PlaybarPulseTask();
        // State is restored only from a non-empty bundle. The keys must match exactly the ones the
        // state is saved under, including the capital L in "movie_url_to_pLay".
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            isLoading2 = savedInstanceState.getBoolean("is_loading");
            movieUrlToPlay = savedInstanceState.getString("movie_url_to_pLay");
            playingMovieUrl = savedInstanceState.getString("movie_playing");
            displayedMovieUrl = savedInstanceState.getString("movie_url_displayed");
            embeddedPlayerUrl = savedInstanceState.getString("embedded_player_url");
            parserUrl = savedInstanceState.getString("parser_url");
            currentUrl3 = savedInstanceState.getString("current_webpage_url");
            playbarEnabled = savedInstanceState.getBoolean("playbar_enabled");
            isLiveStream = savedInstanceState.getBoolean("is_livestream");
            playbarInterval = savedInstanceState.getInt("playbar_interval");
            updatePlaybarFlag = savedInstanceState.getBoolean("update_playbar_flag");
            seekbarTracking = savedInstanceState.getBoolean("seekbar_is_tracking");
        }
        rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                setLoadingVisible(MainActivity.this, true);
            }
        };
        adCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // A rewarded ad object can be shown only once, so the reference is dropped as soon
                // as it is dismissed.
                setRewardedAd(MainActivity.this, null);
                // After the ad closes, casting goes ahead only when isPremiumActive reports true.
                // Otherwise a snackbar offers premium and nothing is sent. isLoadingState picks
                // the call for a local file over the one for a web video URL.
                if (isPremiumActive(MainActivity.this)) {
                    if (isLoadingState(MainActivity.this)) {
                        callSendPlaybackCommand(MainActivity.this, getCurrentUrl(MainActivity.this), getLocalFileName(getVideoUri()), "" + getLocalFileName(getVideoUri()), false, true);
                    } else {
                        callSendPlaybackCommand(MainActivity.this, getVideoUrl(MainActivity.this), currentUrl3, getVideoUrl(MainActivity.this), false, false);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setDuration(10000) replaces LENGTH_LONG, so the snackbar stays for
                            // 10 seconds. -1 is opaque white for the action text.
                            Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.video_ad_skipped), Snackbar.LENGTH_LONG).setActionTextColor(-1).setDuration(10000).setCallback(new Snackbar.Callback() {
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
                                    retryPage(MainActivity.this);
                                }
                            });
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                            TextView textSnackbar = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                            textSnackbar.setTextColor(-1);
                            // Up to four lines are allowed so the longer ad message is not cut.
                            textSnackbar.setMaxLines(4);
                            snackbar.show();
                        }
                    });
                }
                setLoadingVisible(MainActivity.this, false);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                setLoadingVisible(MainActivity.this, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.video_ad_not_displayed), Snackbar.LENGTH_LONG).setActionTextColor(-1).setDuration(10000).setAction(getResources().getString(R.string.video_ad_popup_btn_premium), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                actionSource = "snackbar_rewarded_ad_failed";
                                retryPage(MainActivity.this);
                            }
                        });
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                        TextView textSnackbar = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textSnackbar.setTextColor(-1);
                        textSnackbar.setMaxLines(4);
                        snackbar.show();
                    }
                });
            }

            @Override
            public void onAdShowedFullScreenContent() {
                setLoadingVisible(MainActivity.this, false);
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
                        if (getLoadingDialog(MainActivity.this) != null && getLoadingDialog(MainActivity.this).isShowing() && !isFinishing() && !isDestroyed()) {
                            getLoadingDialog(MainActivity.this).dismiss();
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
                    getRewardedAd(MainActivity.this).setFullScreenContentCallback(getInterstitialCallback(MainActivity.this));
                    getRewardedAd(MainActivity.this).show(MainActivity.instance, getRewardListener(MainActivity.this));
                } else {
                    Log.d("MainActivity", "The rewarded ad wasn't ready yet.");
                    if (isLoadingState(MainActivity.this)) {
                        callSendPlaybackCommand(MainActivity.this, getCurrentUrl(MainActivity.this), getLocalFileName(getVideoUri()), "" + getLocalFileName(getVideoUri()), false, true);
                    } else {
                        callSendPlaybackCommand(MainActivity.this, getVideoUrl(MainActivity.this), currentUrl3, getVideoUrl(MainActivity.this), false, false);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getLoadingDialog(MainActivity.this) != null && getLoadingDialog(MainActivity.this).isShowing() && !isFinishing() && !isDestroyed()) {
                            getLoadingDialog(MainActivity.this).dismiss();
                        }
                    }
                });
                // A failed ad load never blocks playback. The same send as for a missing ad is
                // made after the loading dialog is closed.
                if (isLoadingState(MainActivity.this)) {
                    callSendPlaybackCommand(MainActivity.this, getCurrentUrl(MainActivity.this), getLocalFileName(getVideoUri()), "" + getLocalFileName(getVideoUri()), false, true);
                } else {
                    callSendPlaybackCommand(MainActivity.this, getVideoUrl(MainActivity.this), currentUrl3, getVideoUrl(MainActivity.this), false, false);
                }
            }
        };
        // Ad setup runs on its own thread so onCreate does not wait for it.
        new Thread(() -> initAds()).start();
        // The incoming intent is handled last, after every view, listener and ad callback above
        // has been assigned.
        handleIncomingIntent(getIntent());
    }
}
