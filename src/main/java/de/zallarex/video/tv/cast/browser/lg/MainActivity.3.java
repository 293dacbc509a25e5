package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ads.AdManager;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import app.netstatus.AppStatus;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {

    public static Context appContext;

    // URL bar used for navigation
    public static EditText urlInput;

    private boolean fullscreen;

    private static boolean castAvailable;

    // URI of a local content or file intent waiting to be processed
    Uri pendingUri;

    boolean hasPendingUri;

    public FirebaseAnalytics analytics;
    private FirebaseCrashlytics crashlytics;

    private ReviewManager reviewManager;

    long lastPlayTime = 0;

    boolean loadFailed;

    public boolean settingsRequested;
    public boolean settingsOpened;

    public int sdkVersion;
    String browserVersion;
    String browserName;

    RelativeLayout rootLayout;

    String lastError;

    private View overlayView;

    public ArrayList blockedUrls;

    int adBlockCheckCount;

    private boolean firstLaunch = true;

    private static Uri currentUri;

    private boolean connectionFailed;

    private SeekBar seekBar;
    private ImageButton stopButton;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton forwardButton;
    private ImageButton buttonForward;
    private LinearLayout seekContainer;
    private TextView titleText;
    private TextView subtitleText;

    private View.OnClickListener playClickListener;
    private View.OnClickListener pauseClickListener;
    private View.OnClickListener seekClickListener;
    private View.OnClickListener stopClickListener;

    Button primaryButton;
    Button secondaryButton;
    Button tertiaryButton;

    private LinearLayout headerLayout;

    public WebView webView;

    private AdManager adManager;

    private TextView statusText;
    private String siteUrl;
    private LinearLayout bottomBar3;
    private ProgressBar progressBar;
    private ImageButton clearButton;
    private View.OnClickListener homeClickListener;
    private WebChromeClient.CustomViewCallback customViewCallback;

    // History URLs that are skipped as redirects when going back
    private ArrayList redirectUrls;

    private RelativeLayout browserContainer;

    private BroadcastReceiver broadcastReceiver;

    private ReadWriteLock cacheLock;

    int castState;

    private OkHttpClient httpClient2;

    boolean snackbarShown;

    boolean snackbarVisible;

    private int serverPort = 49080;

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
                                    processIntent(new Intent().setData(pendingUri));
                                } else {

                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            processIntent(new Intent().setData(pendingUri));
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
                            .b0(Color.WHITE)
                            .L(5000);
                    View snackBarView = snackbar.C();
                    snackBarView.setBackgroundColor(Color.parseColor("#00beff"));

                    snackbar.c0(new Snackbar.Callback() {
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

                    snackbar.P();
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
                setNavigating(false);

                clearButton.setVisibility(View.GONE);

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

                adShown = false;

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

                // Go back past the redirect entries, or one step by default
                if (redirectLevel > 0) {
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
            setNavigating(false);

            clearButton.setVisibility(View.GONE);

            statusText.setOnClickListener(homeClickListener);

            // Grab a handle to the current webhistory
            WebBackForwardList history = webView.copyBackForwardList();

            if (history.getCurrentIndex() < history.getSize() - 1 &&
                    history.getItemAtIndex(history.getCurrentIndex() + 1) != null) {
                String uri = history.getItemAtIndex(history.getCurrentIndex() + 1).getUrl();
            }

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

            adShown = false;

            webView.goForward();

        }
    }

    // Greys out and disables the playback controls
    private void disableControls() {

        if (!castAvailable) {
            return;
        }

        // Update the visibility of the browser / seek container
        bottomBar3.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        browserContainer.setVisibility(View.GONE);
        seekContainer.setVisibility(View.VISIBLE);

        playButton.setOnClickListener(null);
        playButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        pauseButton.setOnClickListener(null);
        pauseButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        forwardButton.setOnClickListener(null);
        forwardButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        buttonForward.setOnClickListener(null);
        buttonForward.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        stopButton.setOnClickListener(null);
        stopButton.setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.SRC_ATOP);

        seekBar.setEnabled(false);

        titleText.setTextColor(Color.parseColor("#bbbbbb"));
        subtitleText.setTextColor(Color.parseColor("#bbbbbb"));
    }

    static ReviewManager getReviewManager(MainActivity activity) {
        return activity.reviewManager;
    }

    static void setFullscreen(MainActivity activity, boolean fullscreen) {
        activity.fullscreen = fullscreen;
    }

    static void runAttachVideoWebView(MainActivity activity) {
        activity.attachVideoWebView();
    }

    boolean hasTouched;

    private ArrayList historyList;

    int historyIndex;

    private boolean adShown;

    public class StreamVariant {

        String source;
        String bandwidth;
        String label;

        public String getBandwidth() {
            return bandwidth;
        }

        public String getUrl2() {
            return source;
        }

        // Two variants are equal when their descriptions match
        @Override
        public boolean equals(Object o) {

            if (o == null) {
                return false;
            }

            if (describe().equals(((StreamVariant) o).describe())) {
                return true;
            } else {
                return false;
            }

        }

        public String describe() {

            try {
                // Convert the bandwidth from bits/sec to Mbps
                float mBmax = Float.parseFloat(bandwidth) / 1000 / 1000;

                // Include a label if available as well (sometimes not provided)
                if (!TextUtils.isEmpty(label)) {
                    return String.format("%1s (%2.1f Mbps)", label, mBmax);
                } else { // Bandwidth alone
                    return String.format("%1.1f Mbps", mBmax);
                }
            } catch (Exception ex) {
                return "Unknown Quality";
            }
        }
    }

}
