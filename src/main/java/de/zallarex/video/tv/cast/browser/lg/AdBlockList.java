/*
 * Decides whether a URL should be blocked by matching its host against lists held in static
 * fields, so every instance and thread shares one copy. The constructor fills those lists once per
 * process from app-private files or bundled assets, partly on background threads. updateBlocklist
 * downloads a domain list over HTTP, merges it in and saves it. checkHostAddress resolves hosts in
 * the background and records those whose dotted address is in the IP list. The lookups rely on the
 * lists staying sorted, and the background loaders, the downloader and isBlocked hold the
 * AdBlockList class lock while touching them.
 */
package de.zallarex.video.tv.cast.browser.lg;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AdBlockList {
 
    private static final Locale locale = Locale.getDefault();

    /**
     * Set while a download started by updateBlocklist is in flight. Every exit path of
     * downloadBlocklist and a failed saveListFile clear it, so until then a second update request
     * only gets the still-updating toast.
     */
    private static boolean isUpdating = false;

    /**
     * Sorted domain entries. Depending on containsMatchMode, isBlocked treats each entry as a
     * substring of the host or looks the host up exactly. The raw List type means entries are cast
     * to String where used.
     */
    public static List blockedDomains = new ArrayList<>();
    /**
     * Sorted address strings in the dotted form that checkHostAddress builds, lowercased on load
     * so binarySearch compares like with like.
     */
    public static List blockedIpAddresses = new ArrayList<>();
    /**
     * Hosts that checkHostAddress found resolving to a listed address. Kept sorted for
     * binarySearch in isBlocked and saved after each addition.
     */
    public static List userBlockedHosts = new ArrayList<>();
    /**
     * Hosts already resolved once, so isBlocked starts no further lookup for them. Only successful
     * resolutions are recorded, so a host whose lookup failed is tried again on its next request.
     */
    public static List checkedHosts = new ArrayList<>();

    /** Where updateBlocklist downloads the list from. */
    static String blocklistUrl = "https://s3.amazonaws.com/lists.example/blocklist.txt";

    private static Toast updateToast;
    private static Toast resetToast;

    /**
     * Chooses substring matching (true) over exact binary search (false) in isBlocked. It is false
     * while the domain list is being rebuilt and before any list has loaded.
     */
    private static boolean containsMatchMode = false;

    /**
     * Loads the shared lists only while they are empty, so later instances reuse what the first
     * one loaded. A non-empty saved domain file turns on substring matching at once. Otherwise the
     * bundled default list is read on a background thread, and isBlocked may see an empty list
     * until that thread finishes. The IP list always comes from its bundled asset, also in the
     * background.
     */
    public AdBlockList(final Context context) {
        if (blockedDomains.isEmpty()) {
            loadListFile(context, "ibbjc.heaml", blockedDomains);
            loadListFile(context, "clamih.bib", userBlockedHosts);
            if (blockedDomains.isEmpty()) {
                loadDefaultBlocklist(context);
            } else {
                containsMatchMode = true;
            }
        }

        if (blockedIpAddresses.isEmpty()) {
            loadIpBlocklist(context);
        }
    }

    static Locale getLocale() {
        return locale;
    }

    /**
     * Returns null until resetUserBlocklist has run once.
     */
    static Toast getResetToast() {
        return resetToast;
    }

    /**
     * Returns null until updateBlocklist has created the toast; downloadBlocklist only runs after
     * that.
     */
    static Toast getUpdateToast() {
        return updateToast;
    }

    static void setContainsMatchMode(final boolean containsMatchMode) {
        AdBlockList.containsMatchMode = containsMatchMode;
    }

    static void setUpdating(final boolean isUpdating) {
        AdBlockList.isUpdating = isUpdating;
    }

    /**
     * Package-level entry to saveListFile, used by the download callback to save the merged domain
     * list.
     */
    static void saveList(final Context context, final String fileName, final List blocklist) {
        saveListFile(context, fileName, blocklist);
    }

    /**
     * Resolves host on a new thread so isBlocked never waits on DNS. The address bytes are joined
     * as unsigned decimals separated by dots, e.g. bytes -64, 0, 2, 1 become 192.0.2.1. If that
     * string is in blockedIpAddresses, the host joins userBlockedHosts, which is re-sorted and
     * saved; after any successful lookup the host is then marked as checked. An empty host, or any
     * exception including a failed lookup, ends the thread silently with nothing recorded.
     */
    public static void checkHostAddress(final String host) {
        new Thread(() -> {
            String ipAddress = "";
            try {
                if (!TextUtils.isEmpty(host)) {
                    final InetAddress address = InetAddress.getByName(host);
                    if (address != null) {
                        final byte[] ip = address.getAddress();
                        if (ip != null && ip.length > 0) {
                            for (int i = 0; i < ip.length; i++) {
                                if (i > 0) {
                                    ipAddress += ".";
                                }
                                // Masking with 0xFF turns the signed byte into 0 to 255, so -64
                                // prints as 192.
                                ipAddress += ip[i] & 0xFF;
                            }

                            if (!TextUtils.isEmpty(ipAddress)) {
                                // Holds the class lock so these searches and sorts do not
                                // interleave with isBlocked or the loaders.
                                synchronized (AdBlockList.class) {
                                    if (Collections.binarySearch(blockedIpAddresses, ipAddress.toLowerCase(locale)) >= 0) {
                                        // Skips duplicates, so repeated checks of the same host
                                        // neither grow nor rewrite the saved list.
                                        if (!userBlockedHosts.contains(host)) {
                                            userBlockedHosts.add(host);
                                            Collections.sort(userBlockedHosts);
                                            saveListFile(MainActivity.appContext, "clamih.bib", userBlockedHosts);
                                        }
                                    }

                                    checkedHosts.add(host);
                                    Collections.sort(checkedHosts);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }).start();
    }

    public static String extractHost(final String url) throws MalformedURLException {
        final URL javaUrl = new URL(url);
        final String host = javaUrl.getHost();
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * Reads the bundled default domain list on a background thread, lowercasing each line and
     * sorting the result before turning substring matching on. An IOException while reading leaves
     * matching mode off and keeps whatever lines were already added.
     */
    private static void loadDefaultBlocklist(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader bufferedReader = null;
                try {
                    final AssetManager assetManager = context.getAssets();

                    bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("ibbjc.heaml")));
                    String line = "";
                    synchronized (AdBlockList.class) {
                        // Substring mode stays off until the asset has been read and sorted. Until
                        // this thread holds the lists, blockedDomains may be empty.
                        setContainsMatchMode(false);
                        while ((line = bufferedReader.readLine()) != null) {
                            blockedDomains.add(line.toLowerCase(getLocale()));
                        }

                        Collections.sort(blockedDomains);
                        setContainsMatchMode(true);
                    }
                } catch (IOException e) {
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Reads one entry per line from an app-private file into list and sorts it, on the calling
     * thread. A missing file or any read error is swallowed, and the list keeps whatever it held.
     * Unlike the asset loaders, this method does not lowercase entries.
     */
    private static void loadListFile(final Context context, final String fileName, final List list) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.openFileInput(fileName);

            if (inputStream != null) {
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    list.add(line);
                }

                Collections.sort(list);
            }
        }
        catch (Exception e) {
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills blockedIpAddresses from its bundled asset on a background thread and sorts it for the
     * binary search in checkHostAddress. Until this finishes, no host can match an address.
     */
    private static void loadIpBlocklist(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader bufferedReader = null;
                try {
                    final AssetManager assetManager = context.getAssets();

                    bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("lambij.lec")));
                    String line = "";
                    synchronized (AdBlockList.class) {
                        while ((line = bufferedReader.readLine()) != null) {
                            blockedIpAddresses.add(line.toLowerCase(getLocale()));
                        }

                        Collections.sort(blockedIpAddresses);
                    }
                } catch (IOException e) {
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches blocklistUrl asynchronously through the shared OkHttp client, or reports failure at
     * once when there is no client. On success the downloaded lines are added to the existing
     * domain list rather than replacing it. Duplicates are then dropped and the list is sorted and
     * saved, e.g. existing a, b plus downloaded b, c gives a, b, c. Every outcome shows a toast on
     * the UI thread and clears isUpdating.
     */
    private static void downloadBlocklist(final Context context) {
        if (MainActivity.httpClient == null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUpdateToast().setText(context.getResources().getString(R.string.settings_adblocker_update_snackbar_failed));
                    getUpdateToast().show();
                }
            });
            isUpdating = false;
            return;
        }
        final Request request = new Request.Builder()
                .url(blocklistUrl)
                .build();
        MainActivity.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getUpdateToast().setText(context.getResources().getString(R.string.settings_adblocker_update_snackbar_failed));
                        getUpdateToast().show();
                    }
                });
                setUpdating(false);
            }

            @Override
            public void onResponse(Call call, final Response response) {
                BufferedReader bufferedReader = null;
                try {
                    final ResponseBody responseBody = response.body();

                    // A status outside 200 to 299 is turned into an exception, so it takes the
                    // same failure path as a read error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }

                    bufferedReader = new BufferedReader(new StringReader(responseBody.string()));
                    synchronized (AdBlockList.class) {
                        // Matching mode is off while entries are appended unsorted and back on
                        // once the list is deduplicated and sorted.
                        setContainsMatchMode(false);
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            blockedDomains.add(line.toLowerCase(getLocale()));
                        }

                        // The round trip through a HashSet removes duplicates but loses order,
                        // hence the sort that follows.
                        Set set = new HashSet();
                        set.addAll(blockedDomains);
                        blockedDomains.clear();
                        blockedDomains.addAll(set);

                        Collections.sort(blockedDomains);
                        setContainsMatchMode(true);

                        // Saved while still holding the lock, so the file matches the in-memory
                        // list. The constructor reads this file on the next start.
                        saveList(context, "ibbjc.heaml", blockedDomains);
                    }
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getUpdateToast().setText(context.getResources().getString(R.string.settings_adblocker_update_snackbar_updated));
                            getUpdateToast().show();
                        }
                    });
                    setUpdating(false);
                } catch (Exception e) {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getUpdateToast().setText(context.getResources().getString(R.string.settings_adblocker_update_snackbar_failed));
                            getUpdateToast().show();
                        }
                    });
                    setUpdating(false);
                } finally {
                    // Releases the response body on every path, including an unsuccessful status
                    // where string() was never called.
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Empties the in-memory list of hosts found by address checks under the class lock. It then
     * shows a confirmation on the UI thread with a newly created toast.
     */
    public static void resetUserBlocklist() {
        resetToast = Toast.makeText(MainActivity.appContext, "", Toast.LENGTH_SHORT);
        synchronized (AdBlockList.class) {
            if (userBlockedHosts != null) {
                userBlockedHosts.clear();
            }
        }

        ((Activity)MainActivity.appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getResetToast().setText(MainActivity.appContext.getResources().getString(R.string.settings_adblocker_ai_reset_snackbar));
                getResetToast().show();
            }
        });
    }

    /**
     * The file is always written under MainActivity.appContext's files directory and
     * overwritten; context is used only for the failure toast. Every entry must be a String,
     * written one per line.
     */
    private static void saveListFile(final Context context, final String fileName, final List list) {
        // On any failure, shows the update-failed toast and clears isUpdating.
        BufferedWriter bufferedWriter = null;
        try {
            final File file = new File(MainActivity.appContext.getFilesDir(), fileName);
            final FileOutputStream fos = new FileOutputStream(file);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));

            for (final Object host : list) {
                bufferedWriter.write((String)host);
                bufferedWriter.newLine();
            }
        } catch (Exception e) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUpdateToast().setText(context.getResources().getString(R.string.settings_adblocker_update_snackbar_failed));
                    getUpdateToast().show();
                }
            });
            isUpdating = false;
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts a download unless one is running. A new update toast is created on every call before
     * the busy check, so even the still-updating message uses the latest context. isUpdating is
     * set on the calling thread before the request is queued.
     */
    public static void updateBlocklist(final Context context) {
        updateToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        if (isUpdating) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getUpdateToast().setText(context.getResources().getString(R.string.settings_adblocker_update_snackbar_still_updating));
                    getUpdateToast().show();
                }
            });
            return;
        }

        isUpdating = true;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUpdateToast().setText(context.getResources().getString(R.string.settings_adblocker_update_snackbar_updating));
                getUpdateToast().show();
            }
        });
        downloadBlocklist(context);
    }

    /**
     * Answers for a single request URL. Unparsable URLs, empty hosts and anything on the fixed
     * allow list are never blocked. With the AI blocker on, an unseen host triggers a background
     * address check whose result only affects later calls, and a host already in userBlockedHosts
     * is blocked. Finally the domain list is matched by substring or by exact lookup, depending on
     * containsMatchMode.
     */
    public boolean isBlocked(final String url) {
        String host;
        try {
            host = extractHost(url).toLowerCase(locale);
        } catch (MalformedURLException e) {
            return false;
        }

        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // The allow list is checked before any lookup, so these hosts never trigger an address
        // check. The first five tests look at the host, the last two at the whole URL.
        if (host.contains("s3.amazonaws.com")
                || host.contains("cdn.jsdelivr.net")
                || host.contains("imasdk.googleapis.com")
                || host.contains("d2wy8f7a9ursnm.cloudfront.net")
                || host.contains("d1azc1qln24ryf.cloudfront.net")
                || url.contains("doubleclick.net/ondemand/hls")
                || url.contains("/interstitial")) {
            return false;
        }

        synchronized (AdBlockList.class) {
            if (MainActivity.instance.aiAdBlockerEnabled) {
                // checkHostAddress adds to checkedHosts only after its lookup finishes, so each
                // request for the same host that arrives in between starts another thread.
                if (!checkedHosts.contains(host)) {
                    checkHostAddress(host);
                }
            }

            if (MainActivity.instance.aiAdBlockerEnabled) {
                // host is already lowercased, and userBlockedHosts must stay sorted for
                // binarySearch.
                if (Collections.binarySearch(userBlockedHosts, host.toLowerCase(locale)) >= 0) {
                    return true;
                }
            }

            if (containsMatchMode) {
                // Blocks when any entry occurs anywhere in the host, e.g. entry ads.example
                // matches cdn.ads.example. This scans the whole list on each call.
                if (blockedDomains.stream().anyMatch(str -> host.contains((String)str))) {
                    return true;
                }
            } else {
                // Exact match only: entry ads.example does not match cdn.ads.example.
                if (Collections.binarySearch(blockedDomains, host.toLowerCase(locale)) >= 0) {
                    return true;
                }
            }

            return false;
        }
    }

}
