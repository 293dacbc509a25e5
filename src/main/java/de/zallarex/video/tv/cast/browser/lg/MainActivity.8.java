package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.ServiceWorkerClientCompat;
import androidx.webkit.ServiceWorkerControllerCompat;
import androidx.webkit.WebViewFeature;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.AsyncServer;
import helpers.AppHelper;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.netstatus.AppStatus;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    private static String playingMovieUrl;
    private static String cachedWebUrl;
    public static Context appContext;
    public static MainActivity instance;
    public static boolean adsShown;
    public static boolean appVisible;
    public static boolean castingActive;
    public static boolean firstStart;
    private static String userAgent2;
    private static boolean castAvailable;
    private AlertDialog alertDialog;
    public boolean settingsRequested;
    private int selectedPosition;
    private boolean directPlay;
    boolean isPaused;
    private ImageButton castButton;
    private TextView statusText;
    Button playButton;
    private View overlayView;
    private View.OnClickListener castClickListener;
    boolean isCasting;
    private HorizontalScrollView tabScrollView;
    Button stopButton;
    public WebView webView;
    private FrameLayout videoContainer;
    private FirebaseCrashlytics crashlytics;
    public int sdkVersion;
    public FirebaseAnalytics analytics;
    private ArrayList bookmarks;
    private AsyncServer asyncServer;
    private RelativeLayout mainLayout;
    private AppHelper appHelper;
    private MainChromeClient chromeClient;
    public boolean adblockSettingsChanged;
    private InterceptingWebViewClient webClient;
    private String movieUrlToPlay;
    private SharedPreferences prefs;
    private LinearLayout controlsLayout;
    public boolean settingsOpened;
    private SharedPreferences.Editor prefsEditor;
    private ProgressBar loadingProgressBar;
    private ProgressBar castProgressBar;
    private ReviewInfo reviewInfo;
    private View.OnClickListener playClickListener;
    private int launchCount;
    private View.OnClickListener stopClickListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener menuClickListener;
    private LocalHttpServer httpServer;
    private VideoView videoView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    boolean isConnecting;
    private ArrayList deviceList;
    private boolean firstRun = true;
    private int retryCount2 = 0;
    private boolean adLoaded = false;
    private boolean adBlockEnabled2 = false;
    private boolean isCdnStream = false;
    private boolean proxyRequired = false;
    private OkHttpClient httpClient = null;
    private String currentUrl4 = "";
    private String contentType = "";
    boolean isBuffering3 = false;
    private ReadWriteLock cacheLock;
    private final int minVolume;
    private final int maxVolume;
    private final int defaultVolume;
    private final int volumeStep;
    private boolean adDetected;
    private boolean isMediaPaused;
    public String currentUrl3;
    private String videoTitle;
    int castState;
    int historyIndex;
    boolean hasTouched;
    String lastError;
    boolean snackbarShown;
    boolean snackbarVisible;
    int adBlockCheckCount;
    public ArrayList blockedUrls;
    boolean loadFailed;
    private boolean pendingStop;
    final Handler handler;
    private boolean adBlockerOn;
    private boolean appPaused;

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
                CookieManager cm = CookieManager.getInstance();
                if (sdkVersion >= 12) CookieManager.setAcceptFileSchemeCookies(true);
                if (sdkVersion >= 21) cm.setAcceptThirdPartyCookies(webView, true);
                cm.setAcceptCookie(true);
                cm.removeExpiredCookie();
            } catch (Exception ex) {
            }

            if (sdkVersion >= 21)
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            if (sdkVersion >= 17) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            if (sdkVersion >= 11) {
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
            if (null == videoContainer) {
                videoContainer = (FrameLayout) findViewById(R.id.webViewPlaceholder);
            }
            videoContainer.addView(webView);

            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent browserMotionEvent) {
                    boolean isCancelled = false;
                    switch (browserMotionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            hasTouched = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        default:
                            return isCancelled;
                    }
                    if (!view.hasFocus()) {
                        view.requestFocus();
                    }
                    return isCancelled;
                }
            });
            userAgent2 = webView.getSettings().getUserAgentString();
            if (resetState) {
                navigate(true, false, false);
            }
        }
    }

    private void setPlaybackPaused(boolean paused) {
        applyDisabledControls();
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
        cachedWebUrl = "<?xml version=\"1.0\"?>\r\n";
        cachedWebUrl += "<rss version=\"2.0\">\r\n";
        cachedWebUrl += "<channel>\r\n";
        cachedWebUrl += "<item>\r\n";
        cachedWebUrl += "<command>EMPTY</command>\r\n";
        cachedWebUrl += "<commandTimestamp>" + (System.currentTimeMillis() / 1000) + "</commandTimestamp>\r\n";
        cachedWebUrl += "</item>\r\n";
        cachedWebUrl += "</channel>\r\n";
        cachedWebUrl += "</rss>";
        prefsEditor.putString("xft", cachedWebUrl);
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
        Headers reqHeaders = response.headers();
        for (int i = 0; i < response.headers().size(); i++) {
            respHeader.put(reqHeaders.name(i), reqHeaders.value(i));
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

        InputStream isData = null;
        try {
            isData = new ByteArrayInputStream(data);

            String mimeTypePlusEncoding = "";
            if (response.body().contentType() != null && response.body().contentType().type() != null && !TextUtils.isEmpty(response.body().contentType().type().toString())) {
                mimeTypePlusEncoding = response.body().contentType().type();
                if (response.body().contentType().subtype() != null && !TextUtils.isEmpty(response.body().contentType().subtype().toString())) {
                    mimeTypePlusEncoding += "/" + response.body().contentType().subtype();
                }
            }
            if (null != response.body()) response.body().close();
            WebResourceResponse resp = new WebResourceResponse("", "", isData);
            resp.setMimeType(mimeTypePlusEncoding);
            resp.setEncoding("utf-8");
            if (respHeader.size() > 0) {
                resp.setResponseHeaders(respHeader);
            }
            resp.setStatusCodeAndReasonPhrase(overrideRespCodeTemp, overrideRespPhraseTemp);
            return resp;
        } catch (Exception ex) {
            if (null != response.body()) response.body().close();
            if (null != isData) {
                try {
                    isData.close();
                } catch (IOException e) {

                }
            }

            return null;
        } finally {
            if (null != response.body()) response.body().close();
            if (null != isData) {
                try {
                    isData.close();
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
        int bookmarkCount = bookmarks.size();
        for (int i = 0; i < bookmarkCount; i++) {
            de.zallarex.video.tv.cast.browser.lg.MediaSource ms = (de.zallarex.video.tv.cast.browser.lg.MediaSource) bookmarks.get(i);
            if (ms.getUrl().equals(movieUrlToPlay)) {
                selectedMovie = ms;
            }
        }
        String movieTitle = "", mimeType = "";
        boolean isHls2 = false, isDash2 = false;
        if (null != selectedMovie) {
            mimeType = selectedMovie.getContentType();
            isHls2 = mimeType.toLowerCase().contains("mpegurl");
            isDash2 = mimeType.toLowerCase().contains("dash");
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
        } else if (movieUrlToPlay.contains(".mp4") && !movieUrlToPlay.contains("m3u8") && !isHls2) {
            directPlay = false;
            adDetected = false;
            castVideo(direct);
            return;
        } else if (movieUrlToPlay.contains("m3u8") || isHls2) {
            Uri uri = Uri.parse(movieUrlToPlay);
            if (null != uri) {
                host = uri.getHost();
                scheme = uri.getScheme();
            }
            currentUrl4 = scheme + "://" + host;
            directPlay = false;
            if (proxy) {
                adDetected = true;
                castVideo(direct);
                return;
            }
            loadVideoPage(movieUrlToPlay, movieTitle);
        } else {
            directPlay = false;
            adDetected = false;
            castVideo(direct);
        }
    }

    private void sendPlaybackCommand(String movieUrl, String movieTitle,
                                     String playingText, boolean paused, boolean videoLoading) {
        de.zallarex.video.tv.cast.browser.lg.MediaSource selectedMovie = null;
        int bookmarkCount = bookmarks.size();
        for (int i = 0; i < bookmarkCount; i++) {
            de.zallarex.video.tv.cast.browser.lg.MediaSource ms = (de.zallarex.video.tv.cast.browser.lg.MediaSource) bookmarks.get(i);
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
        String patternTest = "https://manifest.googlevideo.com/.*\\.m3u8";

        Pattern pattern = Pattern.compile(patternTest);
        Matcher matcher = pattern.matcher(movieUrlToPlay);

        while (matcher.find()) {
            isCdnStream = true;
        }
        // Streams that need it are routed through the local proxy server
        String proxiedUrl = "";
        if (adLoaded || adBlockEnabled2 || isCdnStream || isMediaPaused) {
            proxiedUrl = movieUrl.replace("http://", "http://" + AppStatus.getInstance(MainActivity.appContext).getIpAddress2() + ":" + retryCount2 + "/dlnaproxy/")
                    .replace("https://", "http://" + AppStatus.getInstance(MainActivity.appContext).getIpAddress2() + ":" + retryCount2 + "/dlnaproxys/");
        }
        cachedWebUrl = "";
        String timeStamp = (System.currentTimeMillis() / 1000) + "";
        String encodedTitle = playingText;
        if (!videoLoading && ((null != currentUrl3 && currentUrl3.toLowerCase().contains("youtube.com")) || (null != movieUrl && movieUrl.toLowerCase().contains("googlevideo.com")))) {
            if (!TextUtils.isEmpty(videoTitle)) {
                encodedTitle = videoTitle;
            } else {
                encodedTitle = "Video";
            }
        }
        isCasting = true;

        cachedWebUrl = "<?xml version=\"1.0\"?>\r\n";
        cachedWebUrl += "<rss version=\"2.0\">\r\n";
        cachedWebUrl += "<channel>\r\n";
        cachedWebUrl += "<item>\r\n";
        cachedWebUrl += "<title><![CDATA[" + cdataContent(movieTitle) + "]]></title>\r\n";
        cachedWebUrl += "<link><![CDATA[" + cdataContent(adLoaded || adBlockEnabled2 || isCdnStream || isMediaPaused ? proxiedUrl : movieUrl) + "]]></link>\r\n";
        cachedWebUrl += "<description><![CDATA[Playing: " + cdataContent(encodedTitle) + "]]></description>\r\n";
        cachedWebUrl += "<icon>images/logo/tele_baern.png</icon>\r\n";
        cachedWebUrl += "<timestamp>" + timeStamp + "</timestamp> \r\n";
        String command = "PLAY";
        if (adDetected) {
            cachedWebUrl += "<command>" + command + "</command>\r\n";
            cachedWebUrl += "<commandTimestamp>" + timeStamp + "</commandTimestamp>\r\n";
        } else {
            cachedWebUrl += "<command>" + command + "</command>\r\n";
            cachedWebUrl += "<commandTimestamp>" + timeStamp + "</commandTimestamp>\r\n";
        }
        cachedWebUrl += "</item>\r\n";
        cachedWebUrl += "</channel>\r\n";
        cachedWebUrl += "</rss>";
        prefsEditor.putString("xft", cachedWebUrl);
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
            isBuffering3 = true;
        } else {
            isBuffering3 = false;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                getBottomLayout(MainActivity.this).setVisibility(View.VISIBLE);
                getCastLabel(MainActivity.this).setVisibility(View.GONE);
                getVersionText(MainActivity.this).setOnClickListener(null);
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
            if (null != videoContainer) {
                videoContainer.removeView(webView);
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

    static LinearLayout getControlsLayout(MainActivity activity) {
        return activity.controlsLayout;
    }

    static boolean runIsBinaryMimeType(MainActivity activity, String mime) {
        return activity.isBinaryMimeType(mime);
    }

    static String getVideoTitle(MainActivity activity) {
        return activity.videoTitle;
    }

    static HorizontalScrollView getTabScrollView(MainActivity activity) {
        return activity.tabScrollView;
    }

    static void runStopServicesAndFinish(MainActivity activity) {
        activity.stopServicesAndFinish();
    }

}
