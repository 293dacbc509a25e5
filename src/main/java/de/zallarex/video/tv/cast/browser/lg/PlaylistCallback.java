/*
 * Handles the HTTP response for an HLS playlist URL. Oversized bodies and error status codes are
 * rejected. Otherwise the whole body is read as lines, and MainActivity.hlsStreamVariants is
 * rebuilt from the EXT-X-STREAM-INF tags, with each variant URI resolved against url. The variants
 * are sorted by ascending bandwidth. Each outcome is reported by posting a task to the UI thread,
 * and each task is built with this callback so it can reach mainActivity and url.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class PlaylistCallback implements Callback {
        final MainActivity mainActivity;
        final String url;

        PlaylistCallback(MainActivity activity, String url) {
            this.mainActivity = activity;
            this.url = url;
        }

        /**
         * OkHttp calls this on a background thread, so the dialog work is handed to the UI thread.
         */
        public void onFailure(Call call, IOException e) {
            this.mainActivity.runOnUiThread(new DismissDialogCastOnFailureTask(this));
        }

        public void onResponse(Call call, Response response) throws IOException {
            if (response != null) {
                if (response.body() != null) {
                    // Responses above 1 MB (or with an open-ended range) are not treated as playlists
                    boolean hasLargeRange = false;
                    boolean isTooLarge = response.body().contentLength() > 1000000;
                    // The header is read only when the body length is unknown (-1). The part after
                    // '/' is the total size. For example, "bytes 0-99/2000000" gives 2000000,
                    // which is over the limit. A missing header defaults to "", which skips the
                    // check.
                    if (!isTooLarge && response.body().contentLength() == -1) {
                        String contentRange = response.header("Content-Range", "").toLowerCase();
                        if (!TextUtils.isEmpty(contentRange) && (contentRange.contains("/*") || (contentRange.contains("/") && Long.parseLong(contentRange.substring(contentRange.indexOf("/") + 1)) > 1000000))) {
                            hasLargeRange = true;
                        }
                    }
                    if (isTooLarge || hasLargeRange) {
                        this.mainActivity.runOnUiThread(new DismissDialogCastOnTooLargeTask(this));
                        // The body is closed on each early return so the connection is released.
                        response.body().close();
                        return;
                    } else if (response.code() >= 400) {
                        this.mainActivity.runOnUiThread(new DismissDialogCastOnHttpErrorTask(this));
                        response.body().close();
                        return;
                    } else {
                        String variantUrl;
                        // A fresh list replaces any variants left from an earlier playlist before
                        // parsing starts.
                        this.mainActivity.hlsStreamVariants = new ArrayList();
                        ArrayList lines = new ArrayList();
                        InputStream byteStream = response.body().byteStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(byteStream));
                        // The whole body is collected first so the loop below can look at the line
                        // after each tag.
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            lines.add(line);
                        }
                        for (int i = 0; i < lines.size(); i++) {
                            if (((String) lines.get(i)).contains("BANDWIDTH")) {
                                MainActivity.StreamVariant streamVariant = this.mainActivity.new StreamVariant();
                                // Because .* is greedy, the last "BANDWIDTH=" on the line wins.
                                // For "BANDWIDTH=800000,AVERAGE-BANDWIDTH=700000", group 1 is
                                // 700000. If there is no match, url stays unset and the variant is
                                // dropped at the check below.
                                Matcher matcher = Pattern.compile("#EXT-X-STREAM-INF.*BANDWIDTH=([0-9]+)").matcher((CharSequence) lines.get(i));
                                if (matcher.find()) {
                                    streamVariant.bandwidth = matcher.group(1);
                                    // The URI is taken from the line directly after the STREAM-INF
                                    // tag. A tag on the last line has none.
                                    int uriLine = i + 1;
                                    // An empty or missing next line leaves url unset.
                                    if (!(uriLine >= lines.size() || lines.get(uriLine) == null || TextUtils.isEmpty((String) lines.get(uriLine)))) {
                                        variantUrl = (String) lines.get(uriLine);
                                        // Resolve the variant URI against the playlist URL
                                        try {
                                            Uri variantUri = Uri.parse(variantUrl);
                                            URI uri = new URI(this.url);
                                            String path = uri.getPath();
                                            if (variantUrl.startsWith("//")) {
                                                variantUrl = uri.getScheme() + "://" + variantUrl.replaceFirst("^/*", "");
                                            } else if (variantUri.isRelative()) {
                                                if (variantUrl.startsWith("/")) {
                                                    variantUrl = uri.getScheme() + "://" + uri.getAuthority() + "/" + variantUrl.replaceFirst("^/*", "");
                                                } else if (variantUrl.startsWith("../")) {
                                                    path = path.substring(0, path.lastIndexOf('/'));
                                                    path = path.substring(0, path.lastIndexOf('/') + 1);
                                                    variantUrl = uri.getScheme() + "://" + uri.getAuthority() + path + variantUrl.substring(3);
                                                } else if (variantUrl.startsWith("./")) {
                                                    variantUrl = uri.getScheme() + "://" + uri.getAuthority() + "/" + path.substring(1, path.lastIndexOf('/') + 1) + variantUrl.substring(2);
                                                } else {
                                                    variantUrl = uri.getScheme() + "://" + uri.getAuthority() + "/" + path.substring(1, path.lastIndexOf('/') + 1) + variantUrl;
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Each assignment above is a single expression, so on
                                            // failure variantUrl still holds the raw line, and
                                            // that is what gets stored.
                                            Log.d("MainActivity", "Uri could not be parsed: " + e.toString());
                                        }
                                        streamVariant.url = variantUrl;
                                    }
                                }
                                matcher = Pattern.compile("#EXT-X-STREAM-INF.*RESOLUTION=([0-9]+x[0-9]+)").matcher((CharSequence) lines.get(i));
                                // Resolution defaults to "" when the tag has no RESOLUTION
                                // attribute.
                                streamVariant.resolution = "";
                                if (matcher.find()) {
                                    streamVariant.resolution = matcher.group(1);
                                }
                                // A variant is added only if it has a URL and the list does not
                                // already contain it by StreamVariant's equals.
                                if (!(this.mainActivity.hlsStreamVariants == null || TextUtils.isEmpty(streamVariant.getUrl()) || this.mainActivity.hlsStreamVariants.contains(streamVariant))) {
                                    this.mainActivity.hlsStreamVariants.add(streamVariant);
                                }
                            }
                        }
                        if (this.mainActivity.hlsStreamVariants == null || this.mainActivity.hlsStreamVariants.size() <= 0) {
                            this.mainActivity.runOnUiThread(new DismissDialogCastOnNoVariantsTask(this));
                        } else {
                            Collections.sort(this.mainActivity.hlsStreamVariants, new Comparator() {
                                public int compareStreams(MainActivity.StreamVariant streamVariant, MainActivity.StreamVariant streamVariant2) {
                                    try {
                                        // Bandwidths are compared as ints, lowest first, so 800000
                                        // sorts before 1400000. A value that fails to parse,
                                        // including one above Integer.MAX_VALUE, compares as
                                        // equal.
                                        return Integer.valueOf(Integer.parseInt(streamVariant.getBandwidth())).compareTo(Integer.valueOf(Integer.parseInt(streamVariant2.getBandwidth())));
                                    } catch (Exception e) {
                                        return 0;
                                    }
                                }

                                @Override
                                public int compare(Object obj, Object obj2) {
                                    return compareStreams((MainActivity.StreamVariant) obj, (MainActivity.StreamVariant) obj2);
                                }
                            });
                            // The sorted variants are left in mainActivity.hlsStreamVariants for
                            // the posted task.
                            this.mainActivity.runOnUiThread(new DismissDialogOpenTask(this));
                        }
                        response.body().close();
                        return;
                    }
                }
            }
            // This is reached only when the response or its body is null.
            this.mainActivity.runOnUiThread(new DismissDialogCastOnEmptyResponseTask(this));
        }
    }
