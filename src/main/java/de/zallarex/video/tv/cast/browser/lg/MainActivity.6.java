package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import ads.AdManager;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import okhttp3.OkHttpClient;
import remote.RemoteApps;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {
    public static Context appContext;
    public boolean settingsRequested;
    RelativeLayout rootLayout;
    private FullScreenContentCallback adCallback;
    private OnUserEarnedRewardListener rewardListener;
    private RewardedAdLoadCallback rewardedLoadCallback;
    Button primaryButton;
    Button secondaryButton;
    private View snackbarAnchor;
    String appVersion;
    private ProgressBar progressBar;
    public WebView webView2;
    private FrameLayout videoContainer;
    private FirebaseCrashlytics crashlytics;
    public int sdkVersion;
    public FirebaseAnalytics analytics;
    private AdManager adManager;
    private ProgressBar progressBar2;
    private boolean adLoaded;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;
    private ReviewManager reviewManager;
    private ImageButton clearButton;
    private ReviewInfo reviewInfo;
    boolean autoNavigate;
    private boolean firstLaunch = true;
    private String currentUrl2 = "";
    private boolean isPaused = false;
    private boolean hasTouched = false;
    private OkHttpClient httpClient;
    long lastPlayTime;
    private ReadWriteLock cacheLock;
    private ReadWriteLock cacheLock2;
    public String actionSource;
    public boolean isMirrorEnabled;
    boolean isLoading;
    int streamingLinksCount;
    boolean isLoading2;
    boolean snackbarShown;
    boolean snackbarVisible;
    int adBlockCheckCount;
    private boolean intentProcessed;

    private void showAdBlockSnackbar() {
        // The snackbar appears only when the check count is exactly 30, never above or below it.
        // It is skipped while one is already on screen or once it has been shown.
        if (adBlockCheckCount != 30 || snackbarShown || snackbarVisible) return;
        // Set before building so a second call during construction or display returns early.
        // onDismissed clears it again.
        snackbarVisible = true;
        Snackbar snackbar = ((Snackbar) Snackbar.make(snackbarAnchor,
                        getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking),
                        0)
                .b0(Color.WHITE).L(7000))
                .c0(new Snackbar.Callback() {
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
                                                    // actionSource is assigned before retryPage so that
                                                    // the value is already set when retryPage runs.
                                                    actionSource = "snackbar_ad_detected";
                                                    retryPage(MainActivity.this);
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
        View sbView = snackbar.C();
        sbView.setBackgroundColor(Color.RED);
        TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setMaxLines(3);
        snackbar.P();
        snackbarShown = true;
    }

    /**
     * Launches the remote control app if installed, otherwise opens its store page.
     */
    private void openBrowserApp() {
        // The pro package is tried first. The regular package is only a fallback, and the store is
        // opened only when neither is installed.
        Intent proIntent = getPackageManager().getLaunchIntentForPackage(RemoteApps.remoteControlProPackage);
        if (proIntent == null) {
            proIntent = getPackageManager().getLaunchIntentForPackage(RemoteApps.remoteControlPackage);
        }
        if (proIntent != null) {
            startActivity(proIntent);
            return;
        }

        String rf;
        // The referrer value is URL-encoded ("%3D" is "="), so it stays inside the single referrer
        // parameter. The source tag differs depending on autoNavigate.
        if(autoNavigate)
            rf = "&referrer=" + "utm_source%3D2k-vtc-l-p-remote-f";
        else
            rf = "&referrer=" + "utm_source%3D2k-vtc-l-f-remote-f";
        final Uri marketUri = Uri.parse("market://details?id=" + RemoteApps.remoteControlPackage + rf);
        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // The store opens in its own document task and is not kept in history, so returning does
        // not leave a store screen on this app's back stack.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException anfe) {
            // No store app: fall back to the web store page
            Uri httpUri = Uri.parse("https://play.google.com/store/apps/details?id=" + RemoteApps.remoteControlPackage + rf);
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
    static FullScreenContentCallback getInterstitialCallback(MainActivity a) { return a.adCallback; }
    static String getCurrentUrl2(MainActivity a) { return a.currentUrl2; }
    static boolean tryCloseWebView(MainActivity a) { return a.closeWebView(); }

    // Removes and destroys the overlay WebView; returns false if there was nothing to close.
    private boolean closeWebView() {
        // Nothing is changed unless all three views exist, so a partial state is left untouched
        // and reported as false.
        if (webView2 == null || videoContainer == null || progressBar == null) return false;
        progressBar.setVisibility(View.GONE);
        videoContainer.setPadding(0, 0, 0, 0);
        // The WebView is detached from its parent before destroy(), since a WebView must not be
        // destroyed while still attached.
        videoContainer.removeView(webView2);
        webView2.stopLoading();
        webView2.destroyDrawingCache();
        webView2.freeMemory();
        // Clearing the clients stops page callbacks from reaching this activity during and after
        // teardown.
        webView2.setWebChromeClient(null);
        webView2.setWebViewClient(null);
        webView2.destroy();
        // Nulling the field makes a second call fail the guard above and return false.
        webView2 = null;
        isMirrorEnabled = false;
        return true;
    }
    static RewardedAdLoadCallback getRewardedLoadCallback(MainActivity a) { return a.rewardedLoadCallback; }
    static ReviewInfo getReviewInfo(MainActivity a) { return a.reviewInfo; }
    static WebResourceResponse interceptWebRequest(MainActivity a, String url, String ua, Map headerMap,
                                                   WebView wv, WebResourceRequest request) {
        return a.shouldInterceptRequest2(url, ua, headerMap, wv, request);
    }
    static OnUserEarnedRewardListener getRewardListener(MainActivity a) { return a.rewardListener; }
    static ProgressBar getProgressBarTop(MainActivity a) { return a.progressBar2; }
    static void triggerWebViewReload(MainActivity a) { a.resetCommand(); }
}
