package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.AsyncServer;
import extractor.ExtractedVideo;
import extractor.ExtractionCallback;
import extractor.VideoExtractor;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements com.android.billingclient.api.m_2 {
    private static Uri currentUri;
    private static String userAgent;
    private static String userAgent2;
    private boolean adsEnabled;
    private FirebaseCrashlytics crashlytics;
    private ArrayList bookmarks;
    private boolean desktopUserAgentEnabled;
    private AsyncServer asyncServer2;
    private OkHttpClient httpClient3;
    private boolean adBlockEnabled;
    private boolean adShown;
    public AdFilter adFilter;
    private ProgressBar progressBar;
    boolean autoCastEnabled;
    private ArrayList redirectUrls;
    private boolean firstLaunch = true;
    private int serverPort = 49080;
    private String lastUrl = "";
    private boolean localCacheEnabled;
    private String injectedScript;
    public String currentUrl3;
    boolean playbarEnabled;
    int fileIndex;
    boolean adBlockerActive;
    boolean snackbarShown;
    int adBlockCheckCount;
    public ArrayList blockedUrls;
    private boolean exoFullscreen;
    final Handler handler;
    private BroadcastReceiver broadcastReceiver;

    public class StreamVariant {
        String bandwidth;
        String label;
        String source;

        public String getBandwidth() {
            return bandwidth;
        }

        public String describe() {
            try {
                float mbps = (Float.parseFloat(bandwidth) / 1000f / 1000f);
                if (!TextUtils.isEmpty(label)) {
                    return String.format("%1s (%2.1f Mbps)", label, mbps);
                } else {
                    return String.format("%1.1f Mbps", mbps);
                }
            } catch (Exception ex) {
                return "Unknown Quality";
            }
        }

        public String getUrl2() {
            return source;
        }

        @Override
        public boolean equals(Object other) {
            if (other == null) {
                return false;
            } else {
                if (describe().equals(((StreamVariant) other).describe())) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private WebResourceResponse shouldInterceptRequest2(String url_Input, String url_Output, Map headers, WebView view, WebResourceRequest request) {

        if (adBlockEnabled
                && !adShown) {
            if (adFilter.isBlocked(url_Output)) {
                Log.d("MainActivity", "jvd adblock URL blocked: " + url_Output);
                return new WebResourceResponse("text/plain", "UTF-8",
                        new ByteArrayInputStream("".getBytes()));
            }
        } else if (!hasPremiumFeatures()
                && !snackbarShown
                && adFilter.isBlocked(url_Output)) {
            if (blockedUrls != null
                    && !blockedUrls.contains(url_Output)) {
                adBlockCheckCount++;
                blockedUrls.add(url_Output);
                showAdBlockSnackbar();
            }
            return null;
        }

        if (url_Output.toLowerCase(Locale.getDefault()).contains("google.com/recaptcha")
                || url_Output.toLowerCase(Locale.getDefault()).contains("areyouhuman")) {
            return null;
        }

        if (url_Output.toLowerCase(Locale.getDefault()).contains("s/search/audio/")) {
            return null;
        }
        if (url_Output.toLowerCase(Locale.getDefault()).contains("accounts.google.com")) {
            return null;
        }

        if (isStaticResourceUrl(url_Output)) {
            return null;
        }
        if (url_Output.toLowerCase(Locale.getDefault()).matches("^.*(\\.m4s)(#.*|\\?.*|$)")){
            return null;
        }
        if (!request.getMethod().equals("GET")) {
            return null;
        }


        if (url_Output.contains("youtube.com/embed")) {
            (new Handler(Looper.getMainLooper())).postDelayed(() ->MainActivity.showStatus(this, url_Output), 1000L);
        }


        if (url_Output.contains("vimeo.com") && url_Output.contains("/config?")) {
            runOnUiThread(() -> {
                showLoading(false);

            });
            (new Handler(Looper.getMainLooper())).postDelayed(() -> {


                        VideoExtractor.getInstance().fetchVideo(currentUrl3, url_Output, null, new ExtractionCallback() {
                            @Override
                            public void onFailure(Throwable throwable) {
                                // extraction errors are ignored
                            }

                            @Override
                            public void onSuccess(ExtractedVideo responseData) {


                                if (getPendingItems(MainActivity.this) != null) {
                                    Iterator iterator4 = responseData.getStreams().values().iterator();


                                    while (iterator4.hasNext()) {

                                        Object value = iterator4.next();

                                        if (value != null) {
                                            String url = value.toString();

                                            if (!TextUtils.isEmpty(url)) {
                                                if (!getPendingItems(MainActivity.this).contains(url)) {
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


        Request.Builder okhttpbilder = new Request.Builder();
        Map headers6 = new HashMap<>();
        okhttp3.Response response = null;
        try {
            okhttpbilder.url(url_Output);


            if (headers != null
                    && headers.entrySet() != null) {

                for (Object headerObject : headers.entrySet()) {

                    Map.Entry entry = (Map.Entry) headerObject;

                    if (entry != null
                            && !TextUtils.isEmpty((CharSequence) entry.getKey())
                            && !TextUtils.isEmpty((CharSequence) entry.getValue())) {
                        okhttpbilder.header((String) entry.getKey(), (String) entry.getValue());
                    }
                }
            }

            String cookie = CookieManager.getInstance().getCookie(currentUrl3);


            if (TextUtils.isEmpty(cookie)) {
                cookie = "";
            }

            if (url_Output.contains("youtube.com") &&
                    !cookie.contains("hideBrowserUpgradeBox")) {
                cookie = cookie + (TextUtils.isEmpty(cookie) ? "" : "; ") + "hideBrowserUpgradeBox=true";
            }

            if (!TextUtils.isEmpty(cookie)) {
                okhttpbilder.addHeader("Cookie", cookie);
            }


            if (this.desktopUserAgentEnabled) {
                okhttpbilder.header("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/130.0.0.0 Safari/537.36");
            } else {
                okhttpbilder.header("User-Agent", userAgent2);
            }

            if (url_Output.contains("cloudflare.com")) {
                okhttpbilder.header("User-Agent", userAgent2);
            }

            if (url_Output.contains("megacloud.")) {
                okhttpbilder.header("User-Agent", userAgent2);
            }

            if (url_Output.contains("youtube.com")) {
                okhttpbilder.header("User-Agent", userAgent);
            }

            if (url_Output.contains("https://iframe.mediadelivery.net")
                    && url_Output.contains("playlist.drm")) {
                okhttpbilder.header("User-Agent", userAgent);
            } else if (url_Output.contains("mediadelivery.net")) {
                return null;
            }


            Request request2 = okhttpbilder.build();
            response = this.httpClient3.newCall(request2).execute();

            if (response == null) {
                return null;
            }

            saveCookies(response, url_Output);
            String contentType = response.header("Content-Type", "");
            String locationUrl = url_Output;
            if (response.isRedirect()) {
                if (this.redirectUrls == null) {
                    this.redirectUrls = new ArrayList<>();
                }

                if (!this.redirectUrls.contains(url_Output)) {
                    this.redirectUrls.add(url_Output);
                }

                String location = response.headers().get("location");
                if (!TextUtils.isEmpty(location)
                        && location.startsWith("http")) {
                    locationUrl = response.headers().get("location");
                } else {
                    // relative location: resolve against the requested URL
                    Uri uri22 = Uri.parse(url_Output);
                    String host = "";
                    String scheme = "";
                    if (uri22 != null) {
                        host = uri22.getHost();
                        scheme = uri22.getScheme();
                    }
                    locationUrl = (scheme + "://" + host) + response.headers().get("location");
                }


                boolean test = false;

                if (bookmarks != null) {
                    String cleanURL2 = locationUrl.split("\\?")[0];
                    if (cleanURL2 == null) {
                        cleanURL2 = locationUrl;
                    }


                    for (Object item : bookmarks) {
                        if (((MediaSource) item).getUrl().contains(cleanURL2)) {
                            test = true;
                        }
                    }
                }

                String contentType2 = response.header("content-type");

                if (response.body() != null) {
                    response.body().close();
                }

                response = null;

                // request the redirect target to find out its content type
                okhttpbilder.url(locationUrl);
                Request request3 = okhttpbilder.build();
                try {
                    response = this.httpClient3.newCall(request3).execute();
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
                    contentType2 = contentType;
                }

                if (!test) {
                    String tempUrl2 = locationUrl;
                    String tempMimeType2 = contentType2;

                    (new Handler(Looper.getMainLooper())).postDelayed(() -> MainActivity.this.interceptRequest(tempUrl2, tempMimeType2, false, headers, okhttpbilder), 3000L);
                }

                if (!TextUtils.isEmpty(redirectMimeType) && !redirectMimeType.contains("text/html")) {
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }

                    return null;
                } else {
                    WebResourceResponse response9 = buildWebResponse(response, ("<script>location.href = \"" + locationUrl + "\";</script>").getBytes(), 200, "OK");
                    Map headers8 = new HashMap<>();
                    headers8.put("Content-Security-Policy", "script-src 'unsafe-inline'");
                    response9.setResponseHeaders(headers8);

                    if (response != null && response.body() != null) {
                        response.body().close();
                    }

                    return response9;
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

                                MainActivity.this.showPopupRedirectDialog(currentUrl3, redirectUrl);
                            });

                            WebResourceResponse response3 = new WebResourceResponse("text/html", "UTF-8",
                                    new ByteArrayInputStream(("<html><head><title>Redirect Blocked</title></head><body style='margin-top: 100px; text-align: center; font-family: sans-serif'>\n" +
                                            "<h1 style='font-size: 4em'>Redirect Blocked</h1>" +
                                            "<h2 style='font-size: 2.5em'>An automatic redirect was blocked by TV Cast for your safety. Please navigate back and try again.</h2>" +
                                            "</body></html>").getBytes()));

                            if (response.body() != null) {
                                response.body().close();
                            }

                            return response3;
                        } catch (Exception e) {
                            Log.d("MainActivity", "jvd test");
                        }
                    }

                    // inject the script before the first script in the head, or at the end of the head
                    int index = body.indexOf("</head>");
                    if (index != -1) {
                        if (body.substring(0, index).indexOf("<script") != -1) {
                            if (body.indexOf("<script") != -1) {
                                body = body.replaceFirst(Pattern.quote("<script"), scripts + "<script");
                            } else {
                                body = "";
                            }
                        } else {
                            body = body.replace("</head>", scripts + "</head>");
                        }

                    } else if (body.indexOf("<script") != -1) {
                        body = body.replaceFirst("<script", scripts + "<script");
                    }


                    index = body.indexOf("<!DOCTYPE html");
                    prepend = "";
                    if (index > 0) {
                        prepend = body.substring(index, body.length());
                    } else {
                        prepend = body;
                    }

                    WebResourceResponse response4 = buildWebResponse(response, prepend.getBytes(StandardCharsets.UTF_8), -1, null);


                    if (response.body() != null) {
                        response.body().close();
                    }

                    return response4;
                } else {
                    boolean test = false;

                    if (bookmarks != null) {
                        String newURL = url_Output.split("\\?")[0];
                        if (newURL == null) {
                            newURL = url_Output;
                        }


                        for (Object item : bookmarks) {
                            if (((MediaSource) item).getUrl().contains(newURL)) {
                                test = true;
                            }
                        }
                    }

                    if (!test) {
                        (new Handler(Looper.getMainLooper())).postDelayed(() -> MainActivity.this.interceptRequest(url_Output, contentType, false, headers, okhttpbilder), 3000L);
                    }

                    // large files are left to the WebView instead of being buffered
                    boolean isLargeFile = response.body().contentLength() > 1000000L;
                    boolean isLargeRange = false;
                    if (!isLargeFile) {

                        if (response.body().contentLength() == -1L
                                && !TextUtils.isEmpty(response.header("Content-Range", "").toLowerCase())) {
                            String contentRange = response.header("Content-Range", "").toLowerCase();
                            if (contentRange.contains("/*") || contentRange.contains("/") &&
                                    Integer.parseInt(contentRange.substring(contentRange.indexOf("/") + 1)) > 1000000) {
                                isLargeRange = true;
                            }
                        }

                        if (!isLargeFile && !isLargeRange) {
                            WebResourceResponse response5 = buildWebResponse(response, response.body().bytes(), -1, "");

                            if (response.body() != null) {
                                response.body().close();
                            }
                            return response5;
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


}
