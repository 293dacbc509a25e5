package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.AsyncServer;
import de.zallarex.video.tv.cast.browser.lg.iab.BillingManager;
import de.zallarex.video.tv.cast.browser.lg.util.KeepAwakeService;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import app.netstatus.AppStatus;
import okhttp3.OkHttpClient;
import server.AdManager;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    // static member variable (class variable)
    public static MainActivity instance;
    public static Context appContext;
    public static boolean backgroundStartRestricted;

    // member variables (instance variable)
    public int sdkVersion;
    public boolean isMirrorEnabled;

    // Crashlytics
    private FirebaseCrashlytics crashlytics;

    public String currentUrl3;
    boolean isLoading2;
    private String videoUrl;
    private String videoTitle;
    private String movieUrlToPlay;
    private String embeddedPlayerUrl;

    // UI Elements
    RelativeLayout rootLayout;
    Button primaryButton;
    RelativeLayout introWrapper;
    Button buttonSkip;
    Button castButton;
    Button buttonDisconnect;

    private ProgressBar progressBar3;

    public WebView webView2;

    public boolean settingsRequested;
    public boolean settingsOpened;
    public boolean adblockSettingsChanged;

    private boolean firstLaunch = true;

    private int serverPort = 49080;
    private String contentType = "";

    private String pendingUrl = "";

    private int retryCount2 = 0;
    private OkHttpClient httpClient4 = null;

    private boolean castSetupDone;
    private boolean autoCastTriggered;
    private boolean autoCastEnabled;

    private boolean isAutoplay;

    // Firebase Analytics tracking
    public FirebaseAnalytics analytics;
    public String actionSource;

    // Whether the keep-awake service is running
    public static boolean keepAwakeRunning;

    private AsyncServer asyncServer;
    private AsyncServer asyncServer2;
    private AdManager bannerAdHelper;
    private AdManager adManager;
    private OkHttpClient httpClient2;
    private boolean browserStarted;

    private ReadWriteLock mediaListWriteLock;

    private ReadWriteLock cacheLock2;

    private BroadcastReceiver networkReceiver;

    private SharedPreferences.Editor prefsEditor;
    private BillingManager billingHelper;

    private ReviewManager reviewManager;

    private ArrayList bookmarks;

    private boolean adBlockerChecked;

    boolean autoNavigate;
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (Build.VERSION.SDK_INT <= 25)
            return;
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public int hasCompanionApp() {
        int hasCompanionApp = 0;

        try {
            appContext.getPackageManager().getPackageInfo(AppStatus.screenMirrorPackage, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {}
        try {
            appContext.getPackageManager().getPackageInfo(AppStatus.screenMirrorProPackage, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {}
        try {
            appContext.getPackageManager().getPackageInfo(AppStatus.screenMirrorPackage, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {}
        try {
            appContext.getPackageManager().getPackageInfo(AppStatus.screenMirrorProPackage, 0);
            return 1;
        } catch (PackageManager.NameNotFoundException e) {}
        return hasCompanionApp;
    }

    long lastPlayTime;

    public void stopKeepAwakeService() {
        if (keepAwakeRunning) {
            Intent keepAwakeService = new Intent(this, KeepAwakeService.class);
            stopService(keepAwakeService);
            this.keepAwakeRunning = false;
        }
    }

    public void onMediaDetected(final MediaSource mediaSource, boolean autoRedirect) {

        String mediaSourceUrl = mediaSource.getUrl();
        String mediaContentType = mediaSource.getMimeType();
        boolean isHLS = mediaContentType.toLowerCase().contains("mpegurl");


        if (mediaSourceUrl == null || (currentUrl3.contains("vimeo.com") && mediaSourceUrl.contains(".mp4?"))
                || (!instance.currentUrl3.contains("/tv-cast") && mediaSourceUrl.toLowerCase().contains("source=youtube"))) {
            return;
        }

        // Stop if a googlevideo.com manifest is already cached, clear the cache when a new one arrives
        cacheLock2.writeLock().lock();
        cacheLock2.readLock().lock();
        try {
            if (bookmarks != null) {
                Iterator<MediaSource> iterator = bookmarks.iterator();
                while (iterator.hasNext()) {
                    MediaSource mediaSource1 = iterator.next();
                    if (mediaSource1.getUrl() != null && mediaSource1.getUrl().contains("https://manifest.googlevideo.com/")) {
                        cacheLock2.writeLock().unlock();
                        cacheLock2.readLock().unlock();
                        return;
                    }
                    if (mediaSourceUrl.contains("https://manifest.googlevideo.com/")) {
                        if (bookmarks != null) {
                            try {
                                bookmarks.clear();
                            } catch (Exception e) {
                                // catch ConcurrentModificationException on highly frequented websites
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // the list may change while it is being read
        }
        cacheLock2.writeLock().unlock();
        cacheLock2.readLock().unlock();

        if (currentUrl3.contains(".youtube.com/")) {
            if (bookmarks != null && bookmarks.size() > 0) {
                return;
            }
        }

        if (!((mediaSourceUrl.toLowerCase().contains("googlevideo.com") && (mediaSourceUrl.toLowerCase().contains("range=") || mediaSourceUrl.toLowerCase().contains("pltype=adhost")))
                || ((mediaSourceUrl.toLowerCase().contains("fbcdn.net") || mediaSourceUrl.toLowerCase().contains("facebook.com")) && mediaSourceUrl.toLowerCase().contains("bytestart") && mediaSourceUrl.toLowerCase().contains("byteend"))
                || isAdUrl(mediaSourceUrl))) {
            if (!mediaSourceUrl.startsWith("http")) {
                mediaSourceUrl = "http://" + mediaSourceUrl;
            }

            // Filter segments of segmented videos
            if (bookmarks != null) {
                mediaListWriteLock.writeLock().lock();
                if (!bookmarks.contains(mediaSource)) {

                    if (isHLS || mediaSourceUrl.contains(".m3u8") || mediaSourceUrl.contains(".ts") || mediaSourceUrl.contains(".ism") || mediaSourceUrl.contains(".mp4") || mediaSourceUrl.contains(".m4v")) {
                        if (!mediaSourceUrl.contains("2kit.de") && !mediaSourceUrl.contains("tv-cast.")) {

                            boolean torrentPlayerFound = false;

                            for (int i = 0; i < bookmarks.size(); i++) {
                                // Replace cache item with more specific master manifest/playlist file
                                if (!mediaSourceUrl.equals(((MediaSource)bookmarks.get(i)).getUrl()) && mediaSourceUrl.contains(((MediaSource)bookmarks.get(i)).getUrl())) {
                                    bookmarks.set(i, mediaSource);
                                    continue;
                                }

                                // Parse path from the new media url
                                int lastSlash = 0;
                                try {
                                    URL url = new URL(mediaSourceUrl);
                                    String urlPath = url.getPath();

                                    // Cut file name for hls and direct media url
                                    if (isHLS || mediaSourceUrl.contains(".m3u8")) {
                                        lastSlash = urlPath.lastIndexOf("/");
                                    }
                                    if (mediaSourceUrl.contains(".ism")) {
                                        lastSlash = urlPath.indexOf(".ism") + 4;
                                    }
                                    if (mediaSourceUrl.contains(".m4v")) {
                                        lastSlash = urlPath.indexOf(".m4v") + 4;
                                    }
                                    if (mediaSourceUrl.contains(".mp4")) {
                                        // Cut file name if a DASH manifest is already listed
                                        boolean dashVideos = false;
                                        for (int m = 0; m < bookmarks.size(); m++) {
                                            String bookmarkUrl = ((MediaSource)bookmarks.get(m)).getUrl();
                                            if (bookmarkUrl.contains(".mpd")) {
                                                dashVideos = true;
                                                continue;
                                            }
                                        }
                                        if (dashVideos) {
                                            lastSlash = urlPath.lastIndexOf("/");
                                        }
                                    }

                                    // Left over path
                                    String path = urlPath.substring(0, lastSlash);

                                    if (!TextUtils.isEmpty(path)) {
                                        // Check for founded path in bookmarked url
                                        if (((MediaSource)bookmarks.get(i)).getUrl().contains(path)) {
                                            torrentPlayerFound = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    // skip urls that cannot be parsed
                                }
                            }
                            if (torrentPlayerFound) {
                                mediaListWriteLock.writeLock().unlock();
                                return;
                            }

                            // Continue if bookmark is not containing referring master playlist url
                            boolean masterPlaylistFound = false;
                            Iterator<MediaSource> iterator2 = bookmarks.iterator();
                            while (iterator2.hasNext ()) {
                                final MediaSource mediaSource1 = iterator2.next();
                                if (mediaSource1.getUrl().contains(".m3u8") && mediaSourceUrl.contains(".ts")) {
                                    masterPlaylistFound = true;
                                }
                            }
                            if (masterPlaylistFound) {
                                mediaListWriteLock.writeLock().unlock();
                                return;
                            }

                            if (currentUrl3 != null && currentUrl3.toLowerCase().contains("youtube.com")) {
                                if (bookmarks != null) {
                                    cacheLock2.writeLock().lock();
                                    try {
                                        bookmarks.clear();
                                    } catch (Exception e) {
                                        // catch ConcurrentModificationException on highly frequented websites
                                    }
                                    bookmarks.add(mediaSource);
                                    cacheLock2.writeLock().unlock();
                                }
                            } else {
                                if (bookmarks != null) {
                                    cacheLock2.writeLock().lock();
                                    bookmarks.add(mediaSource);
                                    cacheLock2.writeLock().unlock();
                                }
                            }
                        } else {
                            if (currentUrl3 != null && currentUrl3.toLowerCase().contains("youtube.com")) {
                                if (bookmarks != null) {
                                    cacheLock2.writeLock().lock();
                                    try {
                                        bookmarks.clear();
                                    } catch (Exception e) {
                                        // catch ConcurrentModificationException on highly frequented websites
                                    }
                                    bookmarks.add(mediaSource);
                                    cacheLock2.writeLock().unlock();
                                }
                            } else {
                                if (bookmarks != null) {
                                    cacheLock2.writeLock().lock();
                                    bookmarks.add(mediaSource);
                                    cacheLock2.writeLock().unlock();
                                }
                            }
                        }
                    } else {
                        if (currentUrl3 != null && currentUrl3.toLowerCase().contains("youtube.com")) {
                            if (bookmarks != null) {
                                cacheLock2.writeLock().lock();
                                try {
                                    bookmarks.clear();
                                } catch (Exception e) {
                                    // catch ConcurrentModificationException on highly frequented websites
                                }
                                bookmarks.add(mediaSource);
                                cacheLock2.writeLock().unlock();
                            }
                        } else {
                            if (bookmarks != null) {
                                cacheLock2.writeLock().lock();
                                bookmarks.add(mediaSource);
                                cacheLock2.writeLock().unlock();
                            }
                        }
                    }

                    // On YouTube keep only the newest source
                    if (currentUrl3 != null && currentUrl3.toLowerCase().contains("youtube.com") && bookmarks != null) {
                        cacheLock2.writeLock().lock();
                        try {
                            bookmarks.clear();
                        } catch (Exception e) {
                            // catch ConcurrentModificationException on highly frequented websites
                        }
                        bookmarks.add(mediaSource);
                        cacheLock2.writeLock().unlock();
                    }
                }
                mediaListWriteLock.writeLock().unlock();

                // Ignore a media url that is already set, except for YouTube
                if (movieUrlToPlay != null && !currentUrl3.toLowerCase().contains("youtube.com")) {
                    String mediaSource2 = movieUrlToPlay;
                    String mediaSourceUrl2 = mediaSourceUrl;
                    if (mediaSourceUrl.indexOf("?") != -1) {
                        mediaSourceUrl2 = mediaSourceUrl.substring(0, mediaSourceUrl.indexOf("?"));
                    }
                    if (movieUrlToPlay.indexOf("?") != -1) {
                        mediaSource2 = movieUrlToPlay.substring(0, movieUrlToPlay.indexOf("?"));
                    }
                    if (mediaSourceUrl2 != null && mediaSource2 != null && mediaSourceUrl2.equals(mediaSource2)) {
                        return;
                    }
                }

                embeddedPlayerUrl = mediaSourceUrl;
                // Check if we have more than one bookmark to show multiple source icon
                if (bookmarks.size() > 1 && !currentUrl3.toLowerCase().contains("youtube.com") && !currentUrl3.toLowerCase().contains("2kit.de/tv-cast")) {
                    runOnUiThread(new Runnable () {
                        @Override
                        public void run() {
                            MainActivity.getVersionTextView(MainActivity.this).setVisibility(View.VISIBLE);
                            MainActivity.getVersionTextView(MainActivity.this).setOnClickListener(MainActivity.getFullscreenClickListener(MainActivity.this));
                            MainActivity.getVersionTextView(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast_multiple));
                            MainActivity.getProgressBarTop(MainActivity.this).setVisibility(View.GONE);
                            MainActivity.setVideoUrl(MainActivity.this, MainActivity.getMediaUrl(MainActivity.this));
                            MainActivity.setVideoTitle(MainActivity.this, MainActivity.getMediaUrl(MainActivity.this));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable () {
                        @Override
                        public void run() {
                            MainActivity.getVersionTextView(MainActivity.this).setVisibility(View.GONE);
                        }
                    });
                }
            }

            // Cast directly once if auto cast is enabled or requested
            if ((autoCastEnabled || autoRedirect) && !autoCastTriggered) {
                autoCastTriggered = true;
                runOnUiThread(new CastDialogTask(MainActivity.this, mediaSourceUrl));

            } else {
                runOnUiThread(new Runnable () {
                    @Override
                    public void run() {
                        if ((currentUrl3 != null && currentUrl3.toLowerCase().contains("youtube.com")) || currentUrl3.toLowerCase().contains("2kit.de/tv-cast")) {
                            // Cast Playbar
                            MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + (TextUtils.isEmpty(MainActivity.getVideoTitle2(MainActivity.this)) ? "" : MainActivity.getVideoTitle2(MainActivity.this)));
                            if (currentUrl3.toLowerCase().contains("youtube.com")) {
                                MainActivity.getCastIconButton(MainActivity.this).setVisibility(View.GONE);
                            }
                        } else {
                            if (MainActivity.getMediaUrl(MainActivity.this) != null && MainActivity.getMediaUrl(MainActivity.this).contains("googlevideo.com")) {
                                // Cast Playbar
                                MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " Embedded Video");
                            } else {
                                // Cast Playbar
                                MainActivity.getCastLabel(MainActivity.this).setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + MainActivity.getMediaUrl(MainActivity.this));
                            }
                        }
                        // Cast Playbar
                        MainActivity.getProgressBarTop(MainActivity.this).setVisibility(View.GONE);
                        MainActivity.getCastLabel(MainActivity.this).setOnClickListener(MainActivity.getCastClickListener(MainActivity.this));
                        MainActivity.setVideoUrl(MainActivity.this, MainActivity.getMediaUrl(MainActivity.this));
                        MainActivity.setVideoTitle(MainActivity.this, MainActivity.getMediaUrl(MainActivity.this));
                    }
                });
            }
        }
    }

    public void stopLocalServer() {
        if (!isMirrorEnabled) {
            if (adManager != null) {
                adManager.stop();
                adManager = null;
            }
            if (asyncServer2 != null) {
                asyncServer2.v();
                asyncServer2 = null;
            }
            browserStarted = false;
        }
    }

    public void stopCastServer() {
        if (!settingsRequested) {
            if (bannerAdHelper != null) {
                bannerAdHelper.stop();
                bannerAdHelper = null;
            }
            if (asyncServer != null) {
                asyncServer.v();
                asyncServer = null;
            }
            adBlockerChecked = false;
        }
    }

    public boolean isPlayStoreAvailable() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        final ResolveInfo info = appContext.getPackageManager().resolveActivity(intent, 0);
        if (info != null) return true;
        else return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult2, List list) {

        int code = billingResult2.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && list != null) {

            // Skip on first start
            if (firstLaunch) {
                Log.d("MainActivity", "dev skip onPurchasesUpdated() in MainActivity");
                return;
            }

            Purchase purchase = (Purchase) list.get(0);
            if (purchase != null && purchase.e() != null && purchase.e().get(0) != null && ((String) purchase.e().get(0)).equals(appContext.getString(R.string.upgrade_sku))) {
                if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.f()) {
                        billingHelper.acknowledgePurchase(purchase.c());
                    }
                    autoNavigate = true;

                    prefsEditor.putBoolean("iabPurchasedPremium", true);
                    prefsEditor.putBoolean("playbarEnabled", true);
                    prefsEditor.putBoolean("adBlockerEnabled", true);
                    prefsEditor.putBoolean("adBlockerAIEnabled", true);
                    prefsEditor.putBoolean("homepageSaveOnExitEnabled", true);
                    prefsEditor.commit();

                    clearPendingState();
                    showPurchasedState();

                    // Display success notification
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.upgrade_snackbar_purchased), Toast.LENGTH_LONG).show();
                        }
                    });

                    // Firebase Analytics
                    if (analytics != null) {

                        Bundle params = new Bundle();
                        params.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                        params.putString("android_os", AppStatus.getInstance(MainActivity.this.appContext).getAndroidVersionInfo());
                        params.putString("purchase_source", actionSource);

                        String installerPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInstallerPackageName2();
                        String initiatingPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInitiatingPackageName2();

                        params.putString("installer_package", (!TextUtils.isEmpty(installerPackageName) ? installerPackageName.substring(0, Math.min(installerPackageName.length(), 99)) : "installer unknown"));
                        params.putString("initiating_package", (!TextUtils.isEmpty(initiatingPackageName) ? initiatingPackageName.substring(0, Math.min(initiatingPackageName.length(), 99)) : "initiator unknown"));

                        analytics.logEvent("purchase_success", params);
                    }

                } else {
                    String errorType;
                    if (purchase.b() == Purchase.PurchaseState.PENDING) {
                        errorType = MainActivity.this.getResources().getString(R.string.upgrade_purchase_state_pending);
                        showPurchasePending();
                    } else if (purchase.b() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                        errorType = MainActivity.this.getResources().getString(R.string.upgrade_purchase_state_unspecified);
                        showPurchaseError(errorType);
                    } else {
                        errorType = "";
                    }

                    // Firebase Analytics
                    if (analytics != null) {
                        Bundle params = new Bundle();
                        params.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                        params.putString("android_os", AppStatus.getInstance(MainActivity.this.appContext).getAndroidVersionInfo());
                        params.putString("error_type", "onPurchasesUpdated: " + errorType);

                        String installerPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInstallerPackageName2();
                        String initiatingPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInitiatingPackageName2();

                        params.putString("installer_package", (!TextUtils.isEmpty(installerPackageName) ? installerPackageName.substring(0, Math.min(installerPackageName.length(), 99)) : "installer unknown"));
                        params.putString("initiating_package", (!TextUtils.isEmpty(initiatingPackageName) ? initiatingPackageName.substring(0, Math.min(initiatingPackageName.length(), 99)) : "initiator unknown"));

                        analytics.logEvent("purchase_error", params);
                    }
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            // Skip on first start
            if (firstLaunch) {
                Log.d("MainActivity", "dev skip onPurchasesUpdated() in MainActivity");
                return;
            }

            autoNavigate = true;
            // Unlock premium for already owned item
            prefsEditor.putBoolean("iabPurchasedPremium", true);
            prefsEditor.putBoolean("playbarEnabled", true);
            prefsEditor.putBoolean("adBlockerEnabled", true);
            prefsEditor.putBoolean("adBlockerAIEnabled", true);
            prefsEditor.putBoolean("homepageSaveOnExitEnabled", true);
            prefsEditor.commit();

            clearPendingState();
            showPurchasedState();

            runOnUiThread(new Runnable() {
                public void run() {
                    Snackbar snackbar = Snackbar.make(MainActivity.getOverlayView(MainActivity.this), getResources().getString(R.string.upgrade_snackbar_restored), 0).b0(Color.WHITE).L(5000).c0(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                        }
                        @Override
                        public void onShown(Snackbar transientBottomBar) {
                        }
                    }).setAction(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    // Set the background color of the snackbar
                    View view = snackbar.C();
                    view.setBackgroundColor(MainActivity.this.getResources().getColor(R.color.colorBlack));
                    // Set the text color of the Snackbar text
                    final TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.WHITE);
                    tv.setMaxLines(3);
                    snackbar.P();
                }
            });
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {

            if (introWrapper.getVisibility() != View.VISIBLE) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        resetPurchaseUi();

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.upgrade_snackbar_purchase_canceled), Toast.LENGTH_LONG).show();
                    }
                });

            }
        } // BillingResponseCode.USER_CANCELED

        else {
            String errorMsg = "onPurchasesUpdated: Code " + code + (!TextUtils.isEmpty(billingResult2.getDebugMessage()) ? " (" + billingResult2.getDebugMessage() + ")" : "");

            // Firebase Analytics
            if (analytics != null) {

                Bundle params = new Bundle();
                params.putString("device", Build.MANUFACTURER + " / " + Build.MODEL);
                params.putString("android_os", AppStatus.getInstance(MainActivity.this.appContext).getAndroidVersionInfo());
                params.putString("error_type", (errorMsg != null ? errorMsg.substring(0, Math.min(errorMsg.length(), 99)) : "errorMsg is null"));

                String installerPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInstallerPackageName2();
                String initiatingPackageName = AppStatus.getInstance(MainActivity.this.appContext).getInitiatingPackageName2();

                params.putString("installer_package", (!TextUtils.isEmpty(installerPackageName) ? installerPackageName.substring(0, Math.min(installerPackageName.length(), 99)) : "installer unknown"));
                params.putString("initiating_package", (!TextUtils.isEmpty(initiatingPackageName) ? initiatingPackageName.substring(0, Math.min(initiatingPackageName.length(), 99)) : "initiator unknown"));

                analytics.logEvent("purchase_error", params);
            }

            showPurchaseError("Purchase - Billing Code " + code);
        }
    }
}
