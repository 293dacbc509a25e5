package de.zallarex.video.tv.cast.browser.lg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import ads.AdManager;
import app.license.LicenseChecker;
import app.netstatus.AppStatus;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("JavascriptInterface")
public class MainActivity extends AppCompatActivity 
        implements com.android.billingclient.api.m_2 {

    public static Context appContext;
    public static boolean isTablet;
    private static String userAgent;
    private static String androidUserAgent;
    private static boolean castAvailable;
    private static boolean castEnabled;
    private boolean playbarEnabled;
    ArrayList playlist;
    private boolean isLiveStream;
    private boolean isCasting2;
    private ProgressDialog loadingDialog;
    long durationMs;
    long positionMs;
    private ProgressDialog progressDialog;
    int retryCount;
    private ImageButton playPauseButton;
    boolean isPaused;
    boolean adShowing;
    boolean isBuffering;
    private ImageButton stopButton;
    private LinearLayout actionBarBackground;
    Button rateButton;
    boolean isCasting;
    boolean fullscreenActive;
    private Toolbar toolbar;
    boolean castPaused;
    public boolean isCastingStarted2;
    boolean isBuffering2;
    private String embeddedPlayerUrl;
    private String deviceName;
    private String deviceAddress;
    private RelativeLayout controlsLayout2;
    private ArrayList bookmarks;
    private ImageButton fullscreenButton;
    private RelativeLayout rootLayout;
    private AdManager adManager;
    private boolean adShown;
    private ProgressBar progressBar2;
    private String displayedMovieUrl;
    private TextView statusText;
    private Menu optionsMenu;
    private TextView castCancelLabel;
    private SharedPreferences prefs;
    private LinearLayout bottomBar3;
    private LinearLayout bottomLayout;
    private ImageButton clearButton;
    private int launchCount;
    private View.OnClickListener homeClickListener;
    private View.OnClickListener backClickListener2;
    private boolean isFullscreenVisible;
    private FrameLayout customViewContainer;
    boolean autoNavigate;
    boolean adsEnabled;
    boolean isAdReady;
    private FrameLayout fullscreenContainer;
    boolean directPlay;
    private ArrayList redirectUrls;
    private int serverPort = 49080;
    private String currentUrl2 = "";
    private boolean isCdnStream = false;
    private boolean adBlockEnabled2 = false;
    private String currentUrl4 = "";
    private String contentType = "";
    private String lastUrl = "";
    private String castDeviceUrl = "";
    boolean isBuffering3 = false;
    private int currentTabIndex = 0;
    private boolean autoCastTriggered;
    private boolean autoCastEnabled;
    public boolean chromeRedirectInProgress;
    private boolean isAudioOnly;
    public String currentUrl3;
    private String videoTitle;
    private boolean isPlaying2;
    private RelativeLayout castPanel;
    private RelativeLayout browserContainer;
    private LinearLayout seekContainer;
    private SeekBar seekBar;
    final Handler uiHandler;

    private void onCastSessionEnded() {
        stopCastSession();
        isCdnStream = false;
        adBlockEnabled2 = false;
        // Scheduled three seconds after the state below is reset; runOnUiThread makes sure
        // onCastEnd runs on the UI thread whatever looper this Handler is bound to.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCastEnd(MainActivity.this);
                    }
                });
            }
        }, 3000);
        castAvailable = false;
        castPaused = false;
        // -1 is the reset value both teardown paths use for position and duration.
        positionMs = -1;
        durationMs = -1;
        isPaused = false;
        adShowing = true;
        isBuffering2 = false;
        isCasting = false;
        fullscreenActive = false;
        isBuffering = false;
        isLiveStream = false;
        isBuffering3 = false;
        bottomLayout.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);
        statusText.setOnClickListener(homeClickListener);
        castCancelLabel.setOnClickListener(backClickListener2);
        // Called after the listeners and visibilities are restored so the redraw reflects them.
        updateControls();
    }

    /**
     * Every title and subtitle is blanked so only the toolbar's own views show.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setSubtitle("");
            getSupportActionBar().setWindowTitle("");
        } catch (Throwable e) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                AlertDialog alert = builder.create();
                alert.setTitle(getResources().getString(R.string.actionbar_error_appcompat_title));
                alert.setMessage(getResources().getString(R.string.actionbar_error_appcompat_msg));
                alert.setButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            } catch (WindowManager.BadTokenException e2) {
                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
            }
        }
    }

    /**
     * Static accessors give other classes reach into this activity's private state.
     */
    static ProgressDialog getLoadingDialog2(MainActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * Returns controlsLayout2, not rootLayout.
     */
    static RelativeLayout getRootLayout2(MainActivity activity) {
        return activity.controlsLayout2;
    }

    /**
     * Returns the bookmarks list.
     */
    static ArrayList getPendingItems(MainActivity activity) {
        return activity.bookmarks;
    }

    private void updateMenuState(boolean deviceConnected) {

        // With no connection the current URL is overwritten with about:blank. That never matches
        // the start-page test below, so the full navigation set is shown.
        if (!AppStatus.getInstance(appContext).hasAnyConnection)
        {
            currentUrl3 = "about:blank";
        }

        if (optionsMenu != null) {
            // The cast start page hides the browser navigation
            if (currentUrl3 != null && currentUrl3.contains("/tv-cast") && currentUrl3.contains("/index.html")) {
                if (actionBarBackground != null) {
                    actionBarBackground.setVisibility(View.VISIBLE);
                }
                optionsMenu.findItem(R.id.back_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.forward_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.home_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.edit_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.refresh_menu_item).setVisible(false);
                optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(false);
            } else {
                if (actionBarBackground != null) {
                    actionBarBackground.setVisibility(View.GONE);
                }
                optionsMenu.findItem(R.id.back_menu_item).setVisible(true);
                optionsMenu.findItem(R.id.forward_menu_item).setVisible(true);
                optionsMenu.findItem(R.id.home_menu_item).setVisible(true);
                optionsMenu.findItem(R.id.edit_menu_item).setVisible(true);

                // The flag picks which of refresh and cancel-loading is visible. Exactly one of
                // the two is ever shown.
                if (deviceConnected) {

                    optionsMenu.findItem(R.id.refresh_menu_item).setVisible(false);
                    optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(true);

                } else {
                    optionsMenu.findItem(R.id.refresh_menu_item).setVisible(true);
                    optionsMenu.findItem(R.id.cancel_loading_menu_item).setVisible(false);
                }
            }
        }
    }

    private void stopCasting() 
    {
        // The exit command goes out first, before any local state is cleared.
        sendCommand("EXIT", true);
        currentUrl2 = "";
        isCdnStream = false;
        adBlockEnabled2 = false;
        castEnabled = false;
        isCastingStarted2 = false;
        castAvailable = false;
        // Unlike onCastSessionEnded, which sets castPaused to false, this path leaves it true.
        castPaused = true;
        positionMs = -1;
        durationMs = -1;
        isPaused = false;
        adShowing = true;
        isBuffering2 = false;
        isCasting = false;
        fullscreenActive = false;
        isBuffering = false;
        isLiveStream = false;
        isBuffering3 = false;

        // Ten seconds after the exit command, onCastStart runs on the UI thread. Every flag above
        // is already reset by then, so it sees a stopped session.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCastStart(MainActivity.this);

                    }
                });

            }
        }, 10000);

        supportInvalidateOptionsMenu();
        
        // The cast panel is swapped back for the status text only when the play bar is enabled.
        if (playbarEnabled) 
        {
            castPanel.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            isCastingStarted2 = false;
        }
        clearButton.setVisibility(View.GONE);
        // The status text is rewritten only when a movie URL was displayed. The title source is
        // chosen in order: page title for YouTube or tv-cast pages, a fixed label for embedded
        // googlevideo streams, else the raw URL.
        if (!TextUtils.isEmpty(displayedMovieUrl)) 
        {
            // Lower-cased first, so the host match ignores case.
            if (currentUrl3 != null && (currentUrl3.toLowerCase().contains("youtube.com") || currentUrl3.toLowerCase().contains("vendor.example/tv-cast"))) 
            {
                statusText.setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + videoTitle);
            } 
            else if (embeddedPlayerUrl != null && embeddedPlayerUrl.contains("googlevideo.com")) 
            {
                statusText.setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + "Embedded Video");
            } 
            else 
            {
                statusText.setText(getResources().getString(R.string.browser_tap_here_to_cast) + " " + displayedMovieUrl);
            }
            progressBar2.setVisibility(View.GONE);
            statusText.setOnClickListener(homeClickListener);
        }
        castCancelLabel.setOnClickListener(backClickListener2);

        // Runs on every path, so the bars hide and the listeners are reattached even when no movie
        // URL was shown.
        bottomLayout.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);
        statusText.setOnClickListener(homeClickListener);
        // Comes last so the controls are redrawn from the reset flags.
        updateControls();
    }

    /**
     * Delegates to resetFullscreen.
     */
    static void resetPanel(MainActivity activity) {
        activity.resetFullscreen();
    }

    /**
     * Case-sensitive substring test. 'video/webm; codecs="vp9"' returns true, "VP9" returns false,
     * and null or empty returns false.
     */
    public boolean isVp9Codec(String mimeType) 
    {
        if (!TextUtils.isEmpty(mimeType) && mimeType.contains("vp9")) 
        {
            return true;
        }
        return false;
    }

    static String getMediaUrl(MainActivity activity) {
        return activity.embeddedPlayerUrl;
    }

    static TextView getCastLabel(MainActivity activity) {
        return activity.statusText;
    }

    /**
     * Delegates to resolveYoutubeUrl; nothing is displayed here directly.
     */
    static void showStatus(MainActivity activity, String value) {
        activity.resolveYoutubeUrl(value);
    }

    static String resolveDeviceType(MainActivity activity, String value) {
        return activity.detectDeviceType(value);
    }

    static void refreshCastState(MainActivity activity) {
        activity.updateControls();
    }

    static int getLaunchCount(MainActivity activity) {
        return activity.launchCount;
    }

    /**
     * Writes adShown.
     */
    static void setPendingFlag(MainActivity activity, boolean value) {
        activity.adShown = value;
    }

    static void setLoadingDialog2(MainActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
    }

    static boolean isCastActive(MainActivity activity) {
        return activity.isCastReady();
    }

    static ImageButton getActionButton(MainActivity activity) {
        return activity.fullscreenButton;
    }

    /**
     * Returns currentUrl4.
     */
    static String getPageTitle2(MainActivity activity) {
        return activity.currentUrl4;
    }

    /**
     * Returns deviceAddress.
     */
    static String getSessionId(MainActivity activity) {
        return activity.deviceAddress;
    }

    /**
     * Reads isCasting2.
     */
    static boolean isLoadingState(MainActivity activity) {
        return activity.isCasting2;
    }

    static boolean isPlaybackActive(MainActivity activity) {
        return activity.isPlaybackReady();
    }

    /**
     * Controls are disabled before the command is sent. The offset is appended as a decimal
     * string, e.g. 90000 gives "SEEK-90000".
     */
    private void sendSeek(int ms) {
        applyDisabledControls();
        sendCommand("SEEK-" + ms, false);
    }

    /**
     * Null or empty yields false. The match is a case-insensitive substring test, so "Image/PNG"
     * and "application/json; charset=utf-8" both return true.
     */
    private boolean isBinaryMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        return mimeType.toLowerCase(Locale.getDefault()).contains("image/")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/mp2t")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/javascript")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/json")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/gzip")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/pdf")
                || mimeType.toLowerCase(Locale.getDefault()).contains("/xml")
                || mimeType.toLowerCase(Locale.getDefault()).contains("text/vtt");
    }

    /**
     * Every parameter is appended with '&', so the chosen base string has to carry its own query
     * already. The result ends like "&v=<version>&r=<country>&m=<value>&re=<value>".
     */
    public String buildHomepageUrl() {
        StringBuilder bi = new StringBuilder(getResources().getString(
                        (autoNavigate) ?
                                R.string.browser_cast_homepage_pro :
                                R.string.browser_cast_homepage_free))
                .append("&v=").append(AppStatus.getInstance(this).getAppVersion(false, LicenseChecker.isUltimateUnlocked(this)))
                .append("&r=").append(AppStatus.getInstance(this).getCountryCode())
                .append("&m=").append(hasCompanionApp())
                .append("&re=").append(AppStatus.getInstance(this).isRemoteAppInstalled());
        return bi.toString();
    }

    /**
     * Falls back to the localized local-videos title when the URI is null, its scheme is neither
     * content nor file, or the lookup fails.
     */
    public String getLocalFileName(Uri uri) {
        Cursor c = null;
        try {
            // The query runs before the null check. Any exception is swallowed and leaves the
            // cursor null.
            c = appContext.getContentResolver().query(uri, null, null, null, null, null);
        } catch (Exception e) {
        }
        String fileName = appContext.getResources().getString(R.string.cast_local_videos_title);
        if (uri != null)
        {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                try {
                    // Only the first row is read. The cursor is closed in finally whether the read
                    // succeeds or not.
                    if (c != null && c.moveToFirst()) {
                        fileName = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } catch (Exception e) {

                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else if ("file".equalsIgnoreCase(uri.getScheme()))
            {
                try
                {
                    File file = new File(uri.getPath());
                    // Keeps the part after the last slash, e.g. "/sdcard/Movies/clip.mp4" gives
                    // "clip.mp4".
                    fileName = file.getPath().substring(file.getPath().lastIndexOf("/") + 1);
                } catch (Exception e) {
                }
            }
        } else {
            // A null URI posts an error dialog to the UI thread and still returns the default
            // title.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        new AlertDialog.Builder(appContext)
                                .setTitle(getResources().getString(R.string.cast_local_videos_loading_failed_title)).setMessage(String.format(getResources().getString(R.string.cast_local_videos_video_loading_failed_msg), "Unknown"))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                openScreenMirroring(MainActivity.this);
                                            }
                                        }).create().show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });
        }
        return fileName;
    }

    public boolean showRatingDialog() {
        // The prompt shows only on launch counts that are at least 5 and a multiple of 9, and only
        // while isFullscreenVisible is set. For example 9, 18 and 27 qualify, while 5, 10 and 12
        // do not.
        if (launchCount >= 5 && launchCount % 9 == 0 && isFullscreenVisible) {
            String title = getResources().getString(R.string.rating_intro_default_title);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setTitle(title)
                        .setMessage(getResources().getString(R.string.rating_intro_msg))
                        .setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.rating_intro_yes_button),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // When the user clicks the Yes button, show the main rating dialog.
                                        try {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                            builder.setTitle(getResources().getString(R.string.rating_main_title))
                                                    .setMessage(getResources().getString(R.string.rating_main_msg))
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.rating_main_ok_button),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // When the user clicks the OK button, send them to the Play Store, where they can read reviews and post their own.
                                                                    setFullscreenVisible(MainActivity.this, false);
                                                                    getPrefsEditor(MainActivity.this).putBoolean("ratingRemindLater", isTvConnected(MainActivity.this));
                                                                    getPrefsEditor(MainActivity.this).commit();
                                                                    // Ultimate licence holders are sent to the ultimate
                                                                    // listing; everyone else to this app's own package.
                                                                    Uri uri = Uri.parse("market://details?id=" + (LicenseChecker.isUltimateUnlocked(appContext.getApplicationContext()) ? "de.zallarex.video.tv.cast.browser.ultimate" : appContext.getPackageName()));
                                                                    Intent goToPlayStore = new Intent(Intent.ACTION_VIEW, uri);
                                                                    goToPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                                    try {
                                                                        startActivity(goToPlayStore);
                                                                    } catch (ActivityNotFoundException e) {
                                                                        // This in case if Google Play is not installed on device
                                                                        uri = Uri.parse("https://play.google.com/store/apps/details?id=" + (LicenseChecker.isUltimateUnlocked(appContext.getApplicationContext()) ? "de.zallarex.video.tv.cast.browser.ultimate" : appContext.getPackageName()));
                                                                        try {
                                                                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                                                        } catch (ActivityNotFoundException e2) {
                                                                            // This in case if user not have installed any web browser on device
                                                                            try {
                                                                                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                                                                                builder.setTitle(getResources().getString(R.string.no_browser_installed_title))
                                                                                        .setMessage(getResources().getString(R.string.no_browser_installed_msg))
                                                                                        .setCancelable(true)
                                                                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                                                                new DialogInterface.OnClickListener() {
                                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                                    }
                                                                                                });
                                                                                builder.create().show();
                                                                            } catch (WindowManager.BadTokenException e3) {
                                                                                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }).setNeutralButton(getResources().getString(R.string.rating_main_no_button),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    // When the user clicks the No button, hide the dialog.
                                                                    setFullscreenVisible(MainActivity.this, false);
                                                                    getPrefsEditor(MainActivity.this).putBoolean("ratingRemindLater", isTvConnected(MainActivity.this));
                                                                    getPrefsEditor(MainActivity.this).commit();
                                                                }
                                                            }).setNegativeButton(getResources().getString(R.string.rating_main_later_button),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) { // Do nothing
                                                                }

                                                            });
                                            builder.create().show();
                                        } catch (WindowManager.BadTokenException e) {
                                            Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
                                        }
                                    }
                                }).setNegativeButton(getResources().getString(R.string.rating_intro_no_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the intro hands over to the second flow rather than
                                // just closing.
                                showRatingDialog2();
                            }
                        });

                builder.create().show();
            } catch (WindowManager.BadTokenException e) {
                Log.e("MainActivity", "Fail to display Dialog (BadTokenException)");
            }
            // Returns true whenever the launch condition held, even if a BadTokenException kept
            // the dialog from appearing.
            return true;

        } else {
            return false;
        }
    }

    /**
     * Returns -1 when the size cannot be determined. Content URIs read the SIZE column of the
     * first row.
     */
    public long getLocalFileSize(Uri selectedVideoURI) 
    {
        Cursor c = null;
        try {
            c = appContext.getContentResolver().query(selectedVideoURI, null, null, null, null, null);
        } catch (Exception e) {
        }
        long size = -1;
        if (selectedVideoURI != null)
        {

            if ("content".equalsIgnoreCase(selectedVideoURI.getScheme())) {
                try {
                    if (c != null && c.moveToFirst()) {
                        int sizeIndex = c.getColumnIndex(OpenableColumns.SIZE);
                        // The size column may be null when the size is unknown
                        if (!c.isNull(sizeIndex)) {
                            size = c.getInt(sizeIndex);
                        }
                    }

                } catch (Exception e) {

                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else if ("file".equalsIgnoreCase(selectedVideoURI.getScheme()))
            {
                try
                {
                    // File.length returns 0 for a missing file, so 0 here does not prove an empty
                    // file.
                    size = new File(selectedVideoURI.getPath()).length();
                } catch (Exception e) {
                    // A failure on a file URI posts the error dialog with the URI text and returns
                    // -1.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                new AlertDialog.Builder(appContext)
                                        .setTitle(getResources().getString(R.string.cast_local_videos_loading_failed_title)).setMessage(String.format(getResources().getString(R.string.cast_local_videos_video_loading_failed_msg), selectedVideoURI != null ? selectedVideoURI.toString() : "Unknown"))
                                        .setCancelable(true)
                                        .setPositiveButton(getResources().getString(R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        openScreenMirroring(MainActivity.this);
                                                    }
                                                }).create().show();
                            } catch (WindowManager.BadTokenException e) {
                            }
                        }
                    });
                }
            }
        } else {
            // A null URI shows the same dialog with "Unknown" and returns -1.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        new AlertDialog.Builder(appContext)
                                .setTitle(getResources().getString(R.string.cast_local_videos_loading_failed_title)).setMessage(String.format(getResources().getString(R.string.cast_local_videos_video_loading_failed_msg), "Unknown"))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.cast_local_videos_video_loading_failed_btn_screen_mirroring),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                openScreenMirroring(MainActivity.this);
                                            }
                                        }).create().show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            });
        }

        return size;
    }

}
