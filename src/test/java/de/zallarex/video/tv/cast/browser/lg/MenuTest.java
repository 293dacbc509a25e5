/*
 * Drives the main activity through its menu items, in-page app links, the first-run intro pages,
 * the rating prompts and the dialogs raised on resume. Each case is checked by the intent the
 * activity starts, the dialog it shows or the default preferences it writes. Most tests call
 * startUsed so the intro overlay is already marked done, while the intro tests call start directly
 * to see it. The helpers idle the main looper after each click or link, so posted work has run
 * before an assertion reads the next started activity or the latest dialog. Preference keys such
 * as showIntroDone, ratingRemindLater and usesCount are the state shared between the app and these
 * checks.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import app.netstatus.AppStatus;
import de.zallarex.video.tv.cast.browser.lg.iab.IABStoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The menu's actions besides browsing, the intro walkthrough, the rating flow and the dialogs of onResume. */
public class MenuTest extends AppTest {

    /**
     * Reads the same default preferences file the app uses, so a test can seed keys before start
     * and read back flags the app sets later.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the app with the intro already done, as on every start after the first. */
    MainActivity startUsed() {
        // commit writes synchronously, unlike apply, so the flag is already stored when the
        // activity reads it during start.
        prefs().edit().putBoolean("showIntroDone", true).commit();
        return start(null);
    }

    /**
     * Pops the next activity intent the shadow recorded, so two clicks need two calls in the same
     * order; failing on null stops the test at the click that started nothing instead of at a
     * later NullPointerException.
     */
    Intent next() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertNotNull(i);
        return i;
    }

    /** The intent inside a chooser. */
    static Intent chosen(Intent chooser) {
        // Share and mail actions arrive wrapped in a chooser; checking its action first makes a
        // direct intent fail here rather than yield a null extra.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static AlertDialog dialog() {
        // Idling first lets a dialog posted to the main looper be created before the latest one is
        // read; the result is null if none was shown, and the cast throws if the latest dialog is
        // not an AlertDialog.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        // String.valueOf turns a null message into the text null instead of throwing, so a missing
        // message fails by comparison.
        return String.valueOf(shadowOf(d).getMessage());
    }

    static void click(AlertDialog d, int which) {
        // The click runs the button's listener, and the idle lets whatever that listener posts,
        // such as a started activity or a follow-up dialog, happen before the caller checks.
        d.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    void link(String url) {
        // Hands the URL to the page's WebViewClient as if a link were tapped; a true result means
        // the app handles it itself instead of loading it in the WebView, and the idle lets that
        // handling run.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url));
        ShadowLooper.idleMainLooper();
    }

    /** Installs a package with a launcher activity. */
    static void install(String pkg) {
        // The shadow package manager knows only what is registered, so the activity and its
        // MAIN/LAUNCHER filter are added to make the package look like an installed, launchable
        // app; the tests below expect the app to open it instead of its store page once this has
        // run.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, f);
    }

    @Test
    public void aboutOpensAboutActivityShowingTheVersion() {
        startUsed();
        shadowOf(activity).clickMenuItem(R.id.about_menu_item);
        Intent i = next();
        assertEquals(AboutActivity.class.getName(), i.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, i).setup().get();
        String version = ((TextView) about.findViewById(R.id.about_app_version)).getText().toString();
        // contains allows the label to hold more text than the bare version string.
        assertTrue(version, version.contains(AppStatus.getInstance(activity).getAppVersion(false, false)));
    }

    @Test
    public void shopMenuAndShopLinkOpenTheStoreScreen() {
        startUsed();
        shadowOf(activity).clickMenuItem(R.id.shop_menu_item);
        Intent i = next();
        assertEquals(IABStoreActivity.class.getName(), i.getComponent().getClassName());
        // With default true the assertion passes only when the extra is present and set to false.
        assertFalse(i.getBooleanExtra("HUWAEI_APP_GALLERY", true));
        // The in-page shop link must start the same store screen as the menu item.
        link("https://video-tv-cast.com/app/shop");
        assertEquals(IABStoreActivity.class.getName(), next().getComponent().getClassName());
        // The store screen opens and shows what the billing client answers (no store here).
        IABStoreActivity shop = Robolectric.buildActivity(IABStoreActivity.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        TextView status = shop.findViewById(R.id.iab_store_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Comparing against the loading text instead of a fixed message accepts any answer the
        // billing setup gives.
        assertFalse(status.getText().toString().equals(shop.getString(R.string.screens_shop_loading)));
    }

    @Test
    public void shareOpensAChooserWithTheAppsStoreLink() {
        startUsed();
        shadowOf(activity).clickMenuItem(R.id.share_menu_item);
        Intent send = chosen(next());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must hold the store listing link built from the running package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
    }

    @Test
    public void supportLoadsTheSupportPageAndTheEmailLinkOpensAMail() {
        startUsed();
        shadowOf(activity).clickMenuItem(R.id.support_menu_item);
        ShadowLooper.idleMainLooper();
        // Only the prefix is checked: the configured support address followed by a v parameter,
        // whatever its value.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith(activity.getString(R.string.browser_cast_support) + "&v="));
        link("https://video-tv-cast.com/app/email");
        Intent mail = chosen(next());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The first recipient must be the feedback address, and the subject suffix names the entry
        // point; the rating flow below expects a different suffix.
        assertEquals(activity.getString(R.string.feedback_mail_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Support Menu"));
    }

    @Test
    public void remoteOpensTheStorePageUntilTheCompanionAppIsInstalled() {
        startUsed();
        shadowOf(activity).clickMenuItem(R.id.remote_menu_item);
        // Before the install the menu item opens a store link for the companion package with a
        // referrer parameter; after it the same click starts that package, so each click is read
        // with its own next().
        assertTrue(next().getDataString().startsWith("market://details?id=" + AppStatus.remoteControlPackage + "&referrer="));
        install(AppStatus.remoteControlPackage);
        shadowOf(activity).clickMenuItem(R.id.remote_menu_item);
        assertEquals(AppStatus.remoteControlPackage, next().getComponent().getPackageName());
    }

    @Test
    public void screenMirroringOpensTheStorePageUntilTheMirroringAppIsInstalled() {
        startUsed();
        link("https://video-tv-cast.com/app/mirror");
        // The store page offered is for screenMirrorPackage, yet it is installing
        // screenMirrorProPackage that turns the link into launching that pro package.
        assertEquals("market://details?id=" + AppStatus.screenMirrorPackage, next().getDataString());
        install(AppStatus.screenMirrorProPackage);
        link("https://video-tv-cast.com/app/mirror");
        assertEquals(AppStatus.screenMirrorProPackage, next().getComponent().getPackageName());
    }

    @Test
    public void rateDialogYesOpensTheStorePageAndNoOpensTheFeedbackMail() {
        startUsed();
        // After start the stored ratingRemindLater is true, since the false default would fail
        // here; the Yes answer below is what clears it.
        assertTrue(prefs().getBoolean("ratingRemindLater", false));
        shadowOf(activity).clickMenuItem(R.id.rate_menu_item);
        AlertDialog d = dialog();
        assertEquals(activity.getString(R.string.rating_from_menu_popup_title), shadowOf(d).getTitle());
        click(d, AlertDialog.BUTTON_POSITIVE);
        // Yes opens this app's store page, and reading the flag with default true proves it is
        // stored as false rather than missing.
        assertEquals("market://details?id=" + activity.getPackageName(), next().getDataString());
        assertFalse(prefs().getBoolean("ratingRemindLater", true));

        shadowOf(activity).clickMenuItem(R.id.rate_menu_item);
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        // No leads to the feedback mail instead, with the Report Problem suffix rather than the
        // support one.
        assertTrue(chosen(next()).getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - Report Problem"));
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    void tap(int id) {
        // performClick returns false when no click listener is set, so this catches a button that
        // has none.
        assertTrue(view(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    void assertShown(int id) {
        assertEquals(View.VISIBLE, view(id).getVisibility());
    }

    /** The shown dialog with this title, or null. */
    static AlertDialog shown(CharSequence title) {
        // Unlike dialog(), which returns only the latest, this searches every dialog shown so far
        // and matches on title and isShowing, so a dialog behind a newer one is still found and a
        // dismissed one is skipped; String.valueOf on both sides lets a null title compare as
        // text.
        ShadowLooper.idleMainLooper();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && String.valueOf(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * The permission passed back in the simulated permission results below.
     */
    static final String[] NOTIFICATIONS = {"android.permission.POST_NOTIFICATIONS"};

    @Test
    public void introWalksItsPagesOnceAndIsNotShownAgain() {
        start(null);
        assertShown(R.id.introWrapperOuterLayout);
        tap(R.id.introPage1Button1);
        assertShown(R.id.introPage2WrapperLayout);
        // On page 2 it is the second button that advances; the first opens the shop, as
        // introBuyButtonsOpenTheShop checks.
        tap(R.id.introPage2Button2);
        assertShown(R.id.introPage3WrapperLayout);
        tap(R.id.introPage3Button1);
        // The third page's first button requests the permission with code 31, and the result is
        // passed back with that same code.
        assertEquals(31, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(31, NOTIFICATIONS, new int[] {PackageManager.PERMISSION_GRANTED});
        // A granted result relabels the button, which shows the answer reached the intro page.
        assertEquals("Permission Granted", ((TextView) view(R.id.introPage3Button1)).getText().toString());
        tap(R.id.introPage3Button2);
        assertShown(R.id.introPage4WrapperLayout);
        tap(R.id.introPage4Button1);
        assertShown(R.id.introPage5WrapperLayout);
        tap(R.id.introPage5Button1);
        // Leaving the last page hides the overlay and stores showIntroDone.
        assertEquals(View.GONE, view(R.id.introWrapperOuterLayout).getVisibility());
        assertTrue(prefs().getBoolean("showIntroDone", false));

        // The second start must keep the overlay hidden from the stored flag alone.
        stopApp();
        start(null);
        assertEquals(View.GONE, view(R.id.introWrapperOuterLayout).getVisibility());
    }

    @Test
    public void introBuyButtonsOpenTheShop() {
        start(null);
        // performClick fires even on a page that is not visible yet, so both buy buttons are
        // checked without walking the intro.
        tap(R.id.introPage2Button1);
        assertEquals(IABStoreActivity.class.getName(), next().getComponent().getClassName());
        tap(R.id.introPage4Button2);
        assertEquals(IABStoreActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void deniedNotificationsExplainOrLeadToTheAppSettings() {
        start(null);
        // With a rationale to show, a denial gets the explanatory message.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFICATIONS[0], true);
        activity.onRequestPermissionsResult(31, NOTIFICATIONS, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_post_notification_denied_msg), message(dialog()));

        // Without one the denial counts as permanent, and the dialog's positive button opens this
        // app's details screen in system settings, addressed by a package URI.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFICATIONS[0], false);
        activity.onRequestPermissionsResult(31, NOTIFICATIONS, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog d = dialog();
        assertEquals(activity.getString(R.string.permission_post_notification_denied_permanently_msg), message(d));
        click(d, AlertDialog.BUTTON_POSITIVE);
        Intent settings = next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void introWithRatingEndsOnTheRatePageWhoseButtonOpensTheStore() {
        start(null);
        // As the remote config stores it when its intro_rating is 1 (the defaults hold 0).
        prefs().edit().putLong("introRating", 1L).commit();
        // With introRating set, page 5's button leads to the rate page instead of closing, and
        // showIntroDone stays false until that page is left.
        tap(R.id.introPage5Button1);
        assertShown(R.id.introPage6WrapperLayout);
        assertFalse(prefs().getBoolean("showIntroDone", false));
        tap(R.id.introPage6Button2);
        Intent store = next();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // The store intent is bound to one package, so only that store app can take it.
        assertEquals("com.android.vending", store.getPackage());
        // Opening the store also clears ratingRemindLater, as the Yes answer of the menu rating
        // does.
        assertFalse(prefs().getBoolean("ratingRemindLater", true));
        tap(R.id.introPage6Button1);
        assertEquals(View.GONE, view(R.id.introWrapperOuterLayout).getVisibility());
        assertTrue(prefs().getBoolean("showIntroDone", false));
    }

    @Test
    public void theFirstTvConnectionPromptsForARatingOnce() throws Exception {
        startUsed();
        get("http://127.0.0.1:49080/videoList.xml", "TV");
        // Idling lets the connection's handling show the rate page, and
        // ratingShownAfterFistConnect records it, so the second connection below leaves the intro
        // hidden.
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getBoolean("ratingShownAfterFistConnect", false));
        assertShown(R.id.introWrapperOuterLayout);
        assertShown(R.id.introPage6WrapperLayout);
        tap(R.id.introPage6Button1);
        get("http://127.0.0.1:49080/videoList.xml", "TV");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(R.id.introWrapperOuterLayout).getVisibility());
    }

    /** The TV reports a loaded video: the popup's answer raises usesCount; the ninth use asks for a rating. */
    @Test
    public void theNinthUseFallsBackToTheRatingDialogWithNoStoreReview() {
        // usesCount starts at 8, so the single answered popup below brings it to 9, the count at
        // which the rating dialog is expected.
        prefs().edit().putInt("usesCount", 8).commit();
        startUsed();
        // resetControls(false, false) is what raises the loaded-video popup here; its positive
        // answer counts one use.
        activity.resetControls(false, false);
        click(shown(activity.getString(R.string.cast_video_loaded_popup_title)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(9, prefs().getInt("usesCount", 0));
        // Yes on the rating intro leads to the main rating dialog, whose neutral button clears
        // ratingRemindLater.
        AlertDialog rating = shown(activity.getString(R.string.rating_intro_default_title));
        assertNotNull(rating);
        click(rating, AlertDialog.BUTTON_POSITIVE);
        click(shown(activity.getString(R.string.rating_main_title)), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(prefs().getBoolean("ratingRemindLater", true));

        // After a restart the next answered popup raises usesCount to 10, so the count keeps
        // growing past the rating point.
        stopApp();
        startUsed();
        activity.resetControls(false, false);
        click(shown(activity.getString(R.string.cast_video_loaded_popup_title)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(10, prefs().getInt("usesCount", 0));
    }

    @Test
    public void resumeAsksToSwitchOnlyWhenTheProAppIsInstalled() {
        startUsed();
        // With no pro app installed, no switch prompt is shown.
        assertNull(shown(activity.getString(R.string.pro_app_detect_title)));
        // Google Play services are missing here: their error dialog is shown.
        boolean playServicesDialog = false;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // |= keeps the flag true once any AlertDialog mentions Google Play services; the
            // instanceof check runs before message() casts.
            playServicesDialog |= d instanceof AlertDialog && message((AlertDialog) d).contains("Google Play services");
        }
        assertTrue(playServicesDialog);

        // The pro package name is this package name plus .pro; a pause and resume after installing
        // it makes the resume show the switch prompt.
        install(activity.getPackageName() + ".pro");
        controller.pause().resume();
        click(shown(activity.getString(R.string.pro_app_detect_title)), AlertDialog.BUTTON_POSITIVE);
        // Accepting the prompt launches the pro app and finishes this activity.
        assertEquals(activity.getPackageName() + ".pro", next().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }
}
