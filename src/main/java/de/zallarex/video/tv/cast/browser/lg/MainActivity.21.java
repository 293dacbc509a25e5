package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import app.netstatus.AppStatus;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {

    public static Context appContext;
    private static Uri currentUri;
    ArrayList playlist;
    public boolean settingsRequested;
    RelativeLayout rootLayout;
    String deviceModel;
    String appVersion;
    Button primaryButton;
    Button secondaryButton;
    String currentVideoTitle;
    private View.OnClickListener clickListener;
    public WebView webView;
    private FrameLayout videoContainer;
    public int sdkVersion;
    public FirebaseAnalytics analytics;
    private ads.AdManager adManager;
    public boolean adblockSettingsChanged;
    private InterceptingWebViewClient webClient;
    public AdBlockList adFilter;
    public boolean settingsOpened;
    boolean autoNavigate;
    private FrameLayout customViewContainer;
    /**
     * Starts true.
     */
    private boolean firstLaunch = true;
    /**
     * Both addresses start as empty strings rather than null.
     */
    private String currentUrl2 = "";
    private String pendingUrl = "";
    private boolean adBlockEnabled2 = false;
    private OkHttpClient httpClient2;
    long lastTimestamp;
    public boolean isAdPlaying;
    private final int connectTimeoutMs;
    public String actionSource;
    /**
     * Set while the Chrome redirect dialog is open, so only one is shown at a time.
     */
    public boolean chromeRedirectInProgress;
    private boolean adBlockerActive;
    /**
     * The last http(s) address this client loaded; the redirect check compares against it.
     */
    public String currentUrl3;
    /**
     * Set once the ad hint has been shown outside the mini player, and not cleared here.
     */
    boolean snackbarShown;
    /**
     * True from show until dismiss for any snackbar this client raises.
     */
    boolean snackbarVisible;
    boolean loadFailed;
    private boolean adDetected;
    private RelativeLayout browserContainer;

    /**
     * WebViewClient that routes each link to an app action, an external app, a dialog, or a load
     * in webView.
     */
    class InterceptingWebViewClient extends WebViewClient {

        /**
         * Decides every navigation in order: YouTube, redirect guard, ad filter, the app's own
         * links, interceptRequest, store links, then by scheme. Returning true means the WebView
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
            if (MainActivity.isInterstitialScreenActive(MainActivity.this) && url.startsWith("http")) {

                String encodedCurrentUrl;
                String encodedNewUrl;

                // Both addresses are encoded the same way, so two spellings of one address compare
                // equal. If encoding throws, the raw strings are compared instead.
                try {
                    encodedCurrentUrl = MainActivity.encodeUrl(currentUrl3);
                    encodedNewUrl = MainActivity.encodeUrl(url);
                } catch (Exception ex) {
                    encodedCurrentUrl = currentUrl3;
                    encodedNewUrl = url;
                }

                // Pages that change the address while the interstitial screen is up get a dialog
                // and the load is cancelled. An empty address on either side does not count as a
                // redirect. Neither does an unchanged address, nor a current page of about:blank,
                // which covers the very first load. New URLs containing either of the two
                // social-site strings are always let through.
                if (!TextUtils.isEmpty(encodedCurrentUrl) && !TextUtils.isEmpty(encodedNewUrl) && !encodedCurrentUrl.equals(encodedNewUrl) && !encodedCurrentUrl.equals("about:blank") && !encodedNewUrl.contains("twitter.com") && !encodedNewUrl.contains("x.com")) {
                    // Redirection to new webpage should be prevented
                    showPopupRedirectDialog(currentUrl3, url);
                    return true;
                }

            }

            // Check if the URL is blocked by the ad filter
            if (!MainActivity.isAdScreenActive(MainActivity.this)) {
                // On the mini player screen, every blocked link shows the hint and is swallowed,
                // with no once-only limit.
                if (MainActivity.isMiniPlayerScreenActive(MainActivity.this)) {
                    if (adFilter.isBlocked(url)) {
                        // Show Snackbar with hint that clicking an Ad has no action
                        snackbarVisible = true;
                        final Snackbar snackbar = Snackbar.make(MainActivity.getOverlayLayout(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked), Snackbar.LENGTH_LONG).b0(Color.WHITE).L(7000);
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
                                MainActivity.setPendingInterstitialScreenRequest(MainActivity.this, true);
                            }
                        });
                        View snackbarView = snackbar.C();
                        snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        // Lets the message use up to three lines.
                        tv.setMaxLines(3);
                        snackbar.P();
                        return true;  // Return 'true' as webpage link shows an Ad and therefore the webpage should not be loaded at all
                    }
                } else {
                    // Note: do not show Snackbar while another one is shown or has already been shown
                    if (!snackbarShown && !snackbarVisible) {
                        if (adFilter.isBlocked(url)) {
                            Snackbar snackbar;
                            View snackbarView;
                            if (MainActivity.isActiveChromecastConnection(MainActivity.this)) {
                                snackbarVisible = true;
                                snackbar = Snackbar.make(MainActivity.getOverlayLayout(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking), Snackbar.LENGTH_LONG).b0(Color.WHITE).L(7000);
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
                                snackbarView = snackbar.C();
                                snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                            } else {
                                snackbarVisible = true;
                                snackbar = Snackbar.make(MainActivity.getOverlayLayout(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking), Snackbar.LENGTH_LONG).b0(Color.WHITE).L(7000);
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
                                                                    MainActivity.openShop(MainActivity.this);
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
                                snackbarView = snackbar.C();
                                snackbarView.setBackgroundColor(Color.RED);
                            }
                            TextView tv = snackbarView.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setMaxLines(3);
                            snackbar.P();
                            // loadFailed is set only when the ad hint is actually shown.
                            snackbarShown = true;
                            loadFailed = true;
                        }
                    }
                }
            }

            if (url.toLowerCase().contains("video-tv-cast.com/") || url.toLowerCase().contains("2kit.de/")) {
                // Skipped while a cast connection is active.
                if (!MainActivity.isActiveChromecastConnection(MainActivity.this)) {
                    // Refresh the ad state only when "showad=1" appears and "showad=0" does not.
                    // For example, "?showad=1" refreshes, but a URL with both values does not.
                    // This check never ends the method; matching URLs continue to the action links
                    // below.
                    if (url.toLowerCase().contains("showad=") && !url.toLowerCase().contains("showad=0") && url.toLowerCase().contains("showad=1")) {
                        MainActivity.refreshAdState(MainActivity.this);
                    }
                }
            }

            // Links of the app's own pages trigger app actions
            if (url.contains("video-tv-cast.com/app/mirror")) {
                MainActivity.openScreenMirroring(MainActivity.this);
                return true;
            }
            if (url.contains("video-tv-cast.com/app/remote")) {
                onOptionsItemSelected(MainActivity.getOptionsMenu(MainActivity.this).findItem(R.id.remote_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/url")) {
                onOptionsItemSelected(MainActivity.getOptionsMenu(MainActivity.this).findItem(R.id.edit_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/cast")) {
                MainActivity.checkConnection(MainActivity.this);
                return true;
            }

            if (url.contains("video-tv-cast.com/app/bookmarks")) {
                onOptionsItemSelected(MainActivity.getOptionsMenu(MainActivity.this).findItem(R.id.browser_open_bookmarks));
                return true;
            }
            if (url.contains("video-tv-cast.com/app/media")) {
                onOptionsItemSelected(MainActivity.getOptionsMenu(MainActivity.this).findItem(R.id.browser_open_videos));
                return true;
            }
            if (url.contains("video-tv-cast.com/app/settings")) {
                onOptionsItemSelected(MainActivity.getOptionsMenu(MainActivity.this).findItem(R.id.settings_menu_item));
                return true;
            }
            if (url.contains("video-tv-cast.com/app/shop")) {
                actionSource = "html_link_shop";
                MainActivity.openShop(MainActivity.this);
                return true;
            }
            if (url.contains("video-tv-cast.com/app/rating")) {
                onOptionsItemSelected(MainActivity.getOptionsMenu(MainActivity.this).findItem(R.id.rate_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/share")) {
                onOptionsItemSelected(MainActivity.getOptionsMenu(MainActivity.this).findItem(R.id.share_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/about")) {
                onOptionsItemSelected(MainActivity.getOptionsMenu(MainActivity.this).findItem(R.id.about_menu_item));
                return true;
            }

            if (url.contains("video-tv-cast.com/app/intro")) {
                MainActivity.showIntro(MainActivity.this);
                return true;
            }
            if (url.contains("video-tv-cast.com/app/email")) {
                sendFeedbackEmail();
                return true;
            }
            if (url.contains("video-tv-cast.com/app/connect-wifi")) {
                AppStatus.openNetworkSettings(appContext);
                return true;
            }

            // If interceptRequest reports the URL as handled, loading stops here.
            if (interceptRequest(url, null, true, null, null)) {
                return true;
            }

            // Check for Google Play redirect from an ad
            if (isAdPlaying && url.startsWith("https://play.google.com/store/apps/details?")) {
                targetUrl = url.replace("https://play.google.com/store/apps/details?", "market://details?");
            }

            // A store link carrying the deal marker opens the in-app shop rather than the store.
            if (targetUrl.startsWith("market://") && targetUrl.contains("2k-cas-sta-dea-iap")) {
                actionSource = "deal_html";
                MainActivity.openShop(MainActivity.this);
                return true;
            }

            if (targetUrl.startsWith("market://")) {
                // Google Play Store calls to other apps are intercepted with a dialog
                if (!targetUrl.contains("de.zallarex") && !MainActivity.isActiveChromecastConnection(MainActivity.this)) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                        builder.setTitle(getResources().getString(R.string.browser_adblocker_info_title));
                        builder.setMessage(getResources().getString(R.string.browser_adblocker_popup_message_redirection_playstore))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                actionSource = "popup_playstore_redirect_intercepted";
                                                MainActivity.openShop(MainActivity.this);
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
                                                if (AdBlockList.unusedHosts != null && !AdBlockList.unusedHosts.contains(host)) {
                                                    AdBlockList.unusedHosts.add(host);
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
                                                    setUnsupportedPageLoading(false);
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
                    setUnsupportedPageLoading(false);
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
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(appContext);
                                builder2.setTitle(getResources().getString(R.string.browser_unsupported_format_title));
                                builder2.setMessage(getResources().getString(R.string.browser_unsupported_format_msg))
                                        .setCancelable(true)
                                        .setPositiveButton(getResources().getString(R.string.cast_video_loading_failed_btn_screen_mirroring),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        MainActivity.openScreenMirroring(MainActivity.this);
                                                    }
                                                });
                                AlertDialog alert2 = builder2.create();
                                alert2.show();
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

                    setUnsupportedPageLoading(false);
                    // Record the address before loading. The redirect guard compares the next
                    // navigation against this value.
                    currentUrl3 = targetUrl;
                    MainActivity.setReceiverAddress(MainActivity.this, targetUrl);

                    // Every page load hides the cast icon and points the cast label at the shared
                    // click listener.
                    MainActivity.getCastIconButton(MainActivity.this).setVisibility(View.GONE);
                    MainActivity.getCastLabel(MainActivity.this).setOnClickListener(MainActivity.getClickListener(MainActivity.this));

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
                                List<ResolveInfo> list =
                                        packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                // Only the MIME type is queried, not the URL, so any installed PDF
                                // viewer counts. If the launch still fails, the exception is
                                // swallowed and true is returned, so nothing is loaded.
                                if (list.size() > 0) {
                                    // A PDF app is installed
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.parse(targetUrl), "application/pdf");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {  // No Activity found
                                    }

                                } else {
                                    //There is no PDF app installed.  Redirect to google doc.
                                    String googleDoc = "https://docs.google.com/gview?embedded=true&url=" + TextUtils.htmlEncode(targetUrl);
                                    setUnsupportedPageLoading(false);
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

                    setUnsupportedPageLoading(false);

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
                    if (MainActivity.isActiveChromecastConnection(MainActivity.this)) {
                        snackbarVisible = true;
                        final Snackbar snackbar = Snackbar.make(MainActivity.getOverlayLayout(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked), Snackbar.LENGTH_LONG).b0(Color.WHITE).L(7000);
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
                                MainActivity.setPendingInterstitialScreenRequest(MainActivity.this, true);
                            }
                        });
                        View snackbarView = snackbar.C();
                        snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                        TextView tv = snackbarView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setMaxLines(3);
                        snackbar.P();
                        return true;

                    } else {
                        // Show Pop up to allow redirection to Chrome
                        if (!chromeRedirectInProgress) {
                            chromeRedirectInProgress = true;
                            try {
                                new Intent();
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
                                                        MainActivity.openShop(MainActivity.this);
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
                                                        if (AdBlockList.unusedHosts != null && !AdBlockList.unusedHosts.contains(host)) {
                                                            AdBlockList.unusedHosts.add(host);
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
                                                });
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
                        new Intent(); // Object to hold all data
                        Intent intent = Intent.parseUri(targetUrl, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // Adding BROWSABLE and clearing component and selector means only
                            // activities that accept links from a browser can be chosen. The page
                            // cannot name a target component itself.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            // Launch only if something resolves. Otherwise try the page's
                            // browser_fallback_url in the WebView. Failing that, try the store
                            // page for the intent's package: the app first, then the website.
                            if (appContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                                appContext.startActivity(intent);

                            } else {  // No app to open url was found
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(fallbackUrl)) {  // Load the fallback url in the WebView
                                    view.stopLoading();
                                    setUnsupportedPageLoading(false);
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

    }
}
