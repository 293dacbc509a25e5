package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import ads.AdManager;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {

    public static Context appContext;
    public static EditText urlInput;
    public boolean settingsRequested;
    RelativeLayout browserContainer;
    Button primaryButton;
    String pageUrl;
    Button secondaryButton;
    String pageTitle;
    private View.OnClickListener clickListener;

    // Main webviews: one for web pages, one used for popup windows.
    public WebView webView;
    boolean optionsMenuOpened;
    public WebView webView2;
    private String pendingUrl;
    private FirebaseCrashlytics crashlytics;
    public int sdkVersion;
    public FirebaseAnalytics analytics;
    private AdManager adManager;
    public boolean adblockSettingsChanged;

    // Ad Blocker
    public AdBlockList adFilter;

    public boolean settingsOpened;
    private ProgressBar progressBar;
    private ProgressBar progressBar2;
    private FrameLayout customViewContainer;
    private boolean firstLaunch = true;
    private int serverPort = 49080;
    private String defaultUrl = "";
    private String lastUrl = "";
    private int counter = 0;
    private OkHttpClient httpClient;
    long lastPlayTime;
    public String actionSource;
    public boolean chromeRedirectInProgress;
    public String currentUrl3;
    boolean snackbarShown;
    boolean snackbarVisible;
    boolean loadFailed;
    private RelativeLayout rootLayout;

    /**
     * Chrome client that opens requested popup windows in a second web view and checks
     * the URLs loaded there with the ad filter.
     */
    class MainChromeClient extends WebChromeClient implements
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

        @SuppressLint({"SetJavaScriptEnabled", "SetMixedContentMode"})
        @Override
        public boolean onCreateWindow(
                final WebView view, boolean dialog, boolean userGesture, Message resultMsg ) {
            webView2 = new WebView(appContext);

            final String databasePath = appContext.getDir("database", Context.MODE_PRIVATE).getPath();
            WebSettings settings = webView2.getSettings();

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
                if (sdkVersion >= 12) {
                    CookieManager.setAcceptFileSchemeCookies( true );
                }
                if (sdkVersion >= 21) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                cookieManager.setAcceptCookie(true);
                cookieManager.removeExpiredCookie();
            }
            catch (Exception e) {}

            if (sdkVersion >= 21) {
                settings.setMixedContentMode( WebSettings.MIXED_CONTENT_ALWAYS_ALLOW );
            }

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            if (sdkVersion >= 17) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }

            if (sdkVersion >= 11) {
                settings.setDisplayZoomControls(false);
                settings.setAllowContentAccess(true);
            }

            webView2.getSettings().setUserAgentString(getMobileUserAgent());
            webView2.setWebChromeClient(new MainChromeClient());
            webView2.setWebViewClient(new WebViewClient() {
                private void logResolvedIp(String urlString) {
                    try {
                        String domain = AdBlockList.getDomain(urlString);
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
                            currentUrl3.contains("apnetv") ||
                            currentUrl3.contains("apne.to") ||
                            currentUrl3.contains("apne.co") ||
                            currentUrl3.contains("oldserials.co")) {
                        if (url.toLowerCase().contains("google.com/")) {
                            if (view != null && view.getSettings() != null) {
                                view.getSettings().setUserAgentString(getUserAgent());
                            }
                        }

                        resetState(MainActivity.this);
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

                    if (isSeeking(MainActivity.this) && adFilter != null && adFilter.isBlocked(url)) {
                        // Block the popup
                        tryCloseWebView(MainActivity.this);
                        if (!snackbarShown && !snackbarVisible) {
                            snackbarVisible = true;

                            // Show a notification informing that a popup window has been blocked
                            Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked_popup_blocker), Snackbar.LENGTH_LONG)
                                    .b0(Color.WHITE)
                                    .L(5000)
                                    .setCallback(new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event) {
                                            snackbarVisible = false;
                                        }

                                        @Override
                                        public void onShown(Snackbar snackbar) {}
                                    });
                            View snackbarView = snackbar.C();
                            snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            textView.setMaxLines(3);
                            snackbar.P();
                            snackbarShown = true;
                        }
                        return;
                    }

                    tryCloseWebView(MainActivity.this);

                    boolean isSameDomain = false;
                    try {
                        String newDomain = AdBlockList.getDomain(url);
                        String oldDomain = AdBlockList.getDomain(currentUrl3);
                        if (newDomain != null && newDomain.equals(oldDomain)) {
                            isSameDomain = true;
                        }
                    } catch (MalformedURLException e) {}

                    if (isSeeking(MainActivity.this) && !isSameDomain) {
                        new Thread(() -> logResolvedIp(url)).start();
                    }

                    try {
                        String schemeAndHost = url;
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
                                    schemeAndHost = protocol + "://" + host + path;
                                }
                            }
                        } catch (MalformedURLException e) {
                            throw new RuntimeException( e );
                        }

                        // Limits the URL length, with no parameters, to 100 characters
                        if (schemeAndHost != null && schemeAndHost.length() > 100) {
                            schemeAndHost = schemeAndHost.substring(0, 100) + "...";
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
                                        if (blockedDomains != null && !blockedDomains.contains(domain)) {
                                            AdBlockList.blockedDomains.add(domain);
                                        }
                                    }
                                });

                        if (!isCastActive(MainActivity.this)) {
                            builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_msg_free_version), schemeAndHost));

                            builder.setNeutralButton(getResources().getString(R.string.browser_adblocker_popupblocker_btn_shop),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            actionSource = "popup_new_webview_intercepted";

                                            retryPage(MainActivity.this);
                                        }
                                    });
                        } else {
                            if (!isSeeking(MainActivity.this)) {
                                builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_msg_adblock_disabled), schemeAndHost));
                            } else {
                                builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popupblocker_msg_adblock_enabled), schemeAndHost));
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
                                            String popupUrl = buildHomepageUrl();
                                            intent.putExtra("defaultHomepageUrl", popupUrl);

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
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    super.onReceivedError(view, req, rerr);
                    if (sdkVersion >= 21) {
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
                    if (!isAdShown(MainActivity.this)) {
                        if (isSeeking(MainActivity.this)) {
                            if (adFilter.isBlocked(url)) {
                                snackbarVisible = true;
                                Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked), Snackbar.LENGTH_LONG)
                                        .b0(Color.WHITE)
                                        .L(7000)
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

                                                setPendingFlag(MainActivity.this, true);
                                            }
                                        });

                                View snackbarView = snackbar.C();
                                snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                textView.setMaxLines(3);
                                snackbar.P();

                                tryCloseWebView(MainActivity.this);

                                return false;
                            }
                        }
                        else if (!snackbarShown && !snackbarVisible && adFilter.isBlocked(url)) {
                            Snackbar snackbar;
                            View snackbarView;
                            if (isCastActive(MainActivity.this)) {
                                // Ad blocker switched off: offer its settings
                                snackbarVisible = true;
                                snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking), Snackbar.LENGTH_LONG)
                                        .b0(Color.WHITE)
                                        .L(7000)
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
                                                String popupUrl = buildHomepageUrl();
                                                intent.putExtra("defaultHomepageUrl", popupUrl);

                                                startActivity(intent);
                                            }
                                        });

                                snackbarView = snackbar.C();
                                snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                            }
                            else {
                                // Ad blocker not available: offer to get it
                                snackbarVisible = true;
                                snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_ads_tracking), Snackbar.LENGTH_LONG)
                                        .b0(Color.WHITE)
                                        .L(7000)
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

                                                                    retryPage(MainActivity.this);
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
                                snackbarView = snackbar.C();
                                snackbarView.setBackgroundColor(Color.RED);
                            }
                            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            textView.setMaxLines(3);
                            snackbar.P();
                            snackbarShown = true;
                            loadFailed = true;
                        }
                    }

                    if (url.startsWith("intent:")) {
                        if (url.toLowerCase().contains("#intent") &&
                                url.toLowerCase().contains("package=com.android.chrome")) {

                            if (isCastActive(MainActivity.this)) {
                                snackbarVisible = true;
                                Snackbar snackbar = Snackbar.make(getOverlayView(MainActivity.this), getResources().getString(R.string.browser_adblocker_snackbar_message_link_clicked), Snackbar.LENGTH_LONG)
                                        .b0(Color.WHITE)
                                        .L(7000)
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

                                                setPendingFlag(MainActivity.this, true);
                                            }
                                        });
                                View snackbarView = snackbar.C();
                                snackbarView.setBackgroundColor(Color.parseColor("#00beff"));
                                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                                textView.setTextColor(Color.WHITE);
                                textView.setMaxLines(3);
                                snackbar.P();
                            } else if (!chromeRedirectInProgress) {
                                chromeRedirectInProgress = true;

                                String schemeAndHost = url;
                                String path = "";

                                // Keep only scheme, host and path of the URL
                                try {
                                    Intent intent = new Intent();
                                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    if (intent != null && intent.getData() != null) {
                                        String protocol = intent.getData().getScheme();
                                        String host = intent.getData().getHost();
                                        path = intent.getData().getPath();

                                        if (!TextUtils.isEmpty(protocol) && !TextUtils.isEmpty(host)) {
                                            schemeAndHost = protocol + "://" + host + path;
                                        }
                                    }
                                } catch (URISyntaxException e) {}

                                // Limits the URL length, with no parameters, to 100 characters
                                if (schemeAndHost != null && schemeAndHost.length() > 100) {
                                    schemeAndHost = schemeAndHost.substring(0, 100) + "...";
                                }

                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                    builder.setTitle(getResources().getString(R.string.browser_adblocker_info_title));
                                    builder.setMessage(String.format(getResources().getString(R.string.browser_adblocker_popup_message_redirection_chrome), schemeAndHost))
                                            .setCancelable(true)
                                            .setPositiveButton(getResources().getString(R.string.browser_adblocker_get_adblocker),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            chromeRedirectInProgress = false;
                                                            actionSource = "popup_chrome_redirect_intercepted";

                                                            retryPage(MainActivity.this);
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
                                                            if (blockedDomains != null && !blockedDomains.contains(domain)) {
                                                                AdBlockList.blockedDomains.add(domain);
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(getResources().getString(R.string.browser_adblocker_open_chrome_button),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            chromeRedirectInProgress = false;

                                                            Uri uri = Uri.parse(url.replace("intent://", "https://"));
                                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                            i.setPackage("com.android.chrome");
                                                            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                                            try {
                                                                startActivity(i);
                                                            } catch (ActivityNotFoundException e) {
                                                            }
                                                            dialog.cancel();
                                                        }
                                                    });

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
                                if (context.getPackageManager().resolveActivity(intent, 65536) != null) {
                                    context.startActivity(intent);
                                }
                                else {
                                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                    if (!TextUtils.isEmpty(fallbackUrl)) {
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
            transport.setWebView(webView2);
            resultMsg.sendToTarget();

            return true;
        }
    }

}
