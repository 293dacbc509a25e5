package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import ads.AdManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.net.MalformedURLException;
import okhttp3.OkHttpClient;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements
        com.android.billingclient.api.m_2 {

    public static Context appContext;
    public static EditText urlInput;
    public WebView webView;
    public FirebaseAnalytics analytics;
    public int sdkVersion;
    RelativeLayout rootLayout;
    Button primaryButton;
    Button secondaryButton;
    Button bookmarksButton;
    boolean crashReported;
    boolean adShowing;
    public boolean settingsRequested;
    public String currentUrl3;
    boolean isLoading2;
    long lastPlayTime;
    public String actionSource;
    private AdManager adManager;
    private final int connectTimeoutMs;
    private int launchCount;
    private RelativeLayout controlsLayout2;
    private RelativeLayout browserContainer;
    private TextView statusText;
    private boolean firstLaunch = true;
    private int serverPort = 49080;
    private FirebaseCrashlytics crashlytics;
    private InterceptingWebViewClient webClient;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener3;
    private ProgressBar progressBar4;
    private int retryCount2 = 0;
    private String castDeviceUrl = "";
    private OkHttpClient httpClient2;


    /**
     * Handles page-start bookkeeping, offline pages, HTTP auth, SSL errors, renderer crashes and
     * request interception for the main WebView.
     */
    class InterceptingWebViewClient extends WebViewClient {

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
            if (MainActivity.isInterstitialShown(MainActivity.this) && url.startsWith("http")) {
                String urlCheck1;
                String urlCheck2;
                try {
                    // The encoded forms are compared; if encoding throws, the raw strings are
                    // compared instead, so the check still runs.
                    urlCheck1 = MainActivity.encodeUrl(currentUrl3);
                    urlCheck2 = MainActivity.encodeUrl(url);
                } catch (Exception ignored) {
                    urlCheck1 = currentUrl3;
                    urlCheck2 = url;
                }
                // The prompt appears only when both values are non-empty and differ, the current
                // value is not about:blank or one of the listed hosts, and the target is not one
                // of the listed hosts.
                if (!TextUtils.isEmpty(urlCheck1) && !TextUtils.isEmpty(urlCheck2)
                        && !urlCheck1.equals(urlCheck2) && !urlCheck1.equals("about:blank") && !urlCheck1.equals("x.com") && !urlCheck1.equals("twitter.com")
                        && !urlCheck2.equals("devstudio.example") && !urlCheck2.equals("mediahub.example")
                ) {
                    // Loading stops before the dialog is shown, so the new page does not load
                    // while the user decides.
                    view.stopLoading();
                    showPopupRedirectDialog(currentUrl3, url);
                }
            }

            // Set the flag and reset it again after 250 ms
            MainActivity.setFinished(MainActivity.this, true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.setFinished(MainActivity.this, false);
                }
            }, 250);

            // Clear the flag when the page is not on the stored host
            try {
                // This is a substring test on the whole URL, not a host match. If the stored value
                // has no parsable host, the flag is left unchanged.
                if (!url.contains(AdBlockList.extractHost(MainActivity.getSessionId(MainActivity.this)))) {
                    MainActivity.setPendingFlag(MainActivity.this, false);
                }
            } catch (MalformedURLException ignored) {
            }

            // Hide the layout on the app's own start page
            if (url.contains("/tv-cast") && url.contains("/index.html")) {
                // Both path parts must be present for the layout to be hidden; any other page
                // shows it.
                MainActivity.getPageLayout(MainActivity.this).setVisibility(View.GONE);
            } else {
                MainActivity.getPageLayout(MainActivity.this).setVisibility(View.VISIBLE);
            }

            MainActivity.setReferrerUrl(MainActivity.this, url);

            // Remember the last visited homepage URL
            MainActivity.getPrefsEditor(MainActivity.this).putString("homepageUrlLastVisited", MainActivity.getSessionId(MainActivity.this));
            MainActivity.getPrefsEditor(MainActivity.this).commit();

            isLoading2 = true;
            MainActivity.setRemoteMode(MainActivity.this, true);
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
                        "<br />&nbsp;<br />&nbsp;<br />\n<a href='" + currentUrl3 + "' style='color: blue; font-size: 4em; text-decoration: none;'>Reload</a>\n" +
                        "<br />&nbsp;<br />&nbsp;<br />\n<a href='" + buildHomepageUrl() + "' style='color: blue; font-size: 4em; text-decoration: none;'>Homepage</a>\n" +
                        "<br />&nbsp;<br />&nbsp;<br />\\\n<a href='" + buildHomepageUrl().replace("index", "browser") + "' style='color: blue; font-size: 4em; text-decoration: none;'>Web Browser</a>\n" +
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
                // BadTokenException below is logged and no dialog appears.
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

                final EditText usernameEdit = new EditText(appContext);
                final EditText passwordEdit = new EditText(appContext);
                LinearLayout layout = new LinearLayout(appContext);

                layout.setOrientation(LinearLayout.VERTICAL);
                layout.addView(usernameEdit);
                layout.addView(passwordEdit);

                usernameEdit.setHint(getResources().getString(R.string.browser_http_auth_username));
                passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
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
                MainActivity.callDestroyWebView(MainActivity.this);
            }
            MainActivity.callSetupWebView(MainActivity.this, true);
            Snackbar crashSnackbar = Snackbar.make(MainActivity.getOverlayView(MainActivity.this), getResources().getString(R.string.browser_crash_snackbar_msg), Snackbar.LENGTH_LONG)
                    .b0(-1)
                    .L(7 * 1000)//ms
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

            View s = crashSnackbar.C();
            s.setBackgroundColor(Color.parseColor("#000000"));
            // The message text is white and may wrap to at most three lines.
            TextView tv = s.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            tv.setMaxLines(3);

            crashSnackbar.P();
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

    }//end class webclient

}
