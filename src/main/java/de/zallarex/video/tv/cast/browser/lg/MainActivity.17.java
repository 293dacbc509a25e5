package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import app.netstatus.AppStatus;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.AsyncServer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {
    public static Context appContext;
    public static MainActivity instance;
    public static boolean backgroundStartRestricted;
    public static boolean isMutedFlag;
    private static String userAgent;
    public static EditText urlInput;
    private static boolean castAvailable;
    ArrayList pendingQueue;
    private boolean adsInitialized;
    public boolean settingsRequested;
    RelativeLayout mainLayout;
    RelativeLayout browserLayout;
    RelativeLayout controlsLayout;
    Button castButton;
    Button backButton;
    Button forwardButton;
    String pageTitle;
    private View.OnClickListener toolbarClickListener;
    Button homeButton;
    private HorizontalScrollView tabBar;
    private Toolbar toolbar;
    private String lastMediaUrl;
    private String hasDevice;
    private String deviceAddress;
    private FirebaseCrashlytics crashlytics;
    private boolean isAutoplay;
    private AsyncServer asyncServer;
    private OkHttpClient httpClient;
    private extras.ExtrasManager extrasManager;
    public boolean adblockSettingsChanged;
    private SharedPreferences prefs;
    public boolean settingsOpened;
    private ProgressBar progressBar;
    boolean autoNavigate;
    Uri pendingUri;
    private FrameLayout videoContainer;
    boolean isHeadless;
    private boolean firstStart = true;
    private int serverPort = 49080;
    public String actionSource;
    public String currentUrl3;
    boolean loadFailed;
    boolean hasPendingUri;
    private ArrayList playlistItems;
    private boolean firstLaunch;
    private RelativeLayout adLayout;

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
        onMediaDetected(new MediaItem(url), showDialog);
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
                                && (!contentRange.contains("/") || Integer.parseInt(contentRange.substring(contentRange.indexOf("/") + 1)) <= 1000000)) {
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
                                MediaItem item = new MediaItem(request.url().toString(), "application/x-mpegURL", headerMap);
                                MainActivity.this.onMediaDetected(item, false);
                            }
                        }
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
            if (shouldProbeMedia(url, contentType)) {
                new MediaCheckThread(this, url, headers, showDialog).start();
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
                urlInput.setText(this.hasDevice);
            }
        }
    }

    public void loadHomepageState() {
        // Stored homepage state always falls back to the built default url when a preference is
        // absent.
        this.isHeadless = this.prefs.getBoolean("iabPurchasedHomepage", false);
        this.isAutoplay = this.prefs.getBoolean("homepageSaveOnExitEnabled", false);
        this.deviceAddress = this.prefs.getString("homepageUrlLastVisited", buildHomepageUrl());
        this.hasDevice = this.prefs.getString("homepageSavedUrl", buildHomepageUrl());
        // With save-on-exit enabled, the last visited url is restored, unless it is a tv-cast
        // page; in that case the saved homepage is shown instead.
        if (!this.isAutoplay) {
            updateAddressBar();
        } else if (this.deviceAddress.contains("/tv-cast")) {
            urlInput.setText(this.hasDevice);
        } else {
            urlInput.setText(this.deviceAddress);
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
            if (MainActivity.instance != null && MainActivity.instance.currentUrl3 != null && MainActivity.instance.currentUrl3.contains("/tv-cast") && MainActivity.instance.currentUrl3.contains("/index.html") && MainActivity.urlInput != null && !MainActivity.instance.currentUrl3.equals(MainActivity.instance.buildHomepageUrl())) {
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

    class PlaybarPulseTask extends AsyncTask<String, String, String> {
        boolean running = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.running = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.running = true;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs until running is cleared. Each pass reports "start", waits five seconds, then
            // reports "stop".
            while (this.running) {
                publishProgress("start");
                try {
                    Thread.sleep(5000);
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
            if (values[0].equalsIgnoreCase("stop")) {
            }
        }
    }

    class MainChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        private void showFullscreenView(View view) {
            setFullscreenContainer(MainActivity.this, new FrameLayout(MainActivity.appContext) {
                public boolean dispatchKeyEvent(KeyEvent event) {
                    // Only the release of the back key (keycode 4, action up) leaves fullscreen;
                    // every other key event goes on to the normal dispatch.
                    if (event.getKeyCode() != 4 || event.getAction() != 1) {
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
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
            layoutParams.gravity = 17;
            getCustomViewContainer(MainActivity.this).addView(getFullscreenContainer(MainActivity.this), layoutParams);
            // The WebView stays paused while the fullscreen view is shown and is resumed in
            // exitFullscreen.
            setWebViewPaused(MainActivity.this, true);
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
                ((Activity) MainActivity.appContext).setVolumeControlStream(Integer.MIN_VALUE);
                setWebViewPaused(MainActivity.this, false);
            }
        }

        public boolean isFullscreen() {
            return isAdShowingState(MainActivity.this);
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
                        // The dialog text and its positive action depend on isCastActive. One
                        // variant opens the settings with the adblock flags raised; the other
                        // records the popup source and retries the page.
                        if (MainActivity.isCastActive(MainActivity.this)) {
                            builder.setMessage(String.format(MainActivity.this.getResources().getString(R.string.browser_adblocker_disabled_js_message), url));
                            builder.setPositiveButton(MainActivity.this.getResources().getString(R.string.browser_adblocker_enable_adblocker), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.adblockSettingsChanged = true;
                                    MainActivity.this.settingsRequested = true;
                                    MainActivity.this.settingsOpened = true;
                                    Intent intent = new Intent(MainActivity.appContext, SettingsActivity.class);
                                    /* Open the settings without a transition animation */
                                    intent.addFlags(0x00010000);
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
                                    retryPage(MainActivity.this);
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
    }
}
