package de.zallarex.video.tv.cast.browser.lg;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the URL once and uses its status and Content-Type to decide whether to cast it directly
 * or show it in the browser.
 */
class PageFetchTask
        implements Runnable {

    final PageFetchThread thread;

    PageFetchTask(PageFetchThread thread) {

        this.thread = thread;
    }

    @Override
    public void run() {

        // Starts empty so the contains checks below still work when no type was read.
        String  contentType = "";

        // Create Request
        Request.Builder builder = new Request.Builder();

        // Set UA
        String ua = MainActivity.getUserAgent();

        Response response   = null;

        // Fetch the site directly with cookies
        try {
            // Set request headers
            builder
                .url(thread.url)
                .header(
                    "Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                .header(
                    "Connection",
                    "keep-alive")
                .header(
                    "User-Agent",
                    ua);

            // Add cookies to header
            if (Build.VERSION_CODES.LOLLIPOP <= thread.mainActivity.sdkVersion || Build.VERSION_CODES.KITKAT > thread.mainActivity.sdkVersion) {
                // Cookies are skipped on KitKat only, and they are taken for the fetched URL.
                String cookie = CookieManager.getInstance().getCookie(thread.url);
                if (!TextUtils.isEmpty(cookie)) {
                    builder.addHeader(
                        "Cookie",
                        cookie);
                }
            }

            // Additional Headers
            if (null != thread.headers && null != thread.headers.entrySet()) {
                // addHeader keeps duplicates, so extra headers add to the defaults instead of
                // replacing them; null entries and empty keys or values are dropped.
                for (Map.Entry entry : (Set<Map.Entry>) thread.headers.entrySet()) {
                    if (null != entry && !TextUtils.isEmpty((CharSequence) entry.getKey()) && !TextUtils.isEmpty((CharSequence) entry.getValue())) {
                        builder.addHeader(
                            (String) entry.getKey(),
                            (String) entry.getValue());
                    }
                }
            }

            builder.build();

            // Build
            Request request = builder.build();

            // Make network call
            response = MainActivity.httpClient.newCall(request).execute();

            // Parge response for all data
            if (null != response) {

                // Get Content Type
                String headerType = response.header(
                    "Content-Type",
                    "").toLowerCase();

                // Close response body
                response.body().close();

                // Quit Loop
                thread.handler.getLooper().quit();

                // Make sure a valid content type
                if (null != headerType) {
                    // This is the lowercased type, or empty when the header is missing;
                    // the MediaSource below gets the raw header instead.
                    contentType = headerType;
                }

                // Headers passed on with the media
                Map headers = new HashMap();
                // Only Referer and Origin are passed on with the media, and either may be null.
                if (null != thread.headers) {
                    headers.put(
                        "Referer",
                        (String) thread.headers.get(
                            "Referer"));
                    headers.put(
                        "Origin",
                        (String) thread.headers.get(
                            "Origin"));
                }

                // Create new media resource
                MediaSource mediaSource = new MediaSource(
                    thread.url,
                    response.headers().get("Content-Type"),
                    headers);

                // Process 403 errors
                if (403 == response.code()) {
                    // Cast direct link then....
                    thread.mainActivity.onMediaDetected(
                        mediaSource,
                        thread.updateUi);

                    // ...an return
                    return;
                }

                // Check for HTML/XHTML Response
                if (contentType.contains("text/html") || contentType.contains("application/xhtml+xml")) {
                    // HTML is loaded in the browser only when updateUi is set; otherwise nothing
                    // more happens for it.
                    if (thread.updateUi) {
                        thread.mainActivity.runOnUiThread(new LoadPageTask(this));

                        return;
                    }
                }
                // Cast directly unless the content type is skipped
                else if (!MainActivity.runIsBinaryMimeType(thread.mainActivity, contentType)) {
                    // Cast direct media url
                    thread.mainActivity.onMediaDetected(
                        mediaSource,
                        thread.updateUi);

                    // Remember the request's authorization header
                    if (TextUtils.isEmpty(MainActivity.getProxyAuthorization(thread.mainActivity)) && null != request && !TextUtils.isEmpty(request.header("Authorization"))) {
                        // The first Authorization header seen is kept, and a stored value is never
                        // overwritten here.
                        MainActivity.setProxyAuthorization(thread.mainActivity, request.header("Authorization"));
                    }
                }
            }
        } catch (Exception e) {
            // On failure load the URL in the browser
            if (thread.updateUi) {
                // Any exception, including a network error, falls back to opening the URL in the
                // browser.
                thread.mainActivity.runOnUiThread(new LoadPageOnErrorTask(this));
            }

            // Clean
            if (null != response) {
                response.body().close();
            }

            // Quit Loop
            thread.handler.getLooper().quit();
        }
    }
}
