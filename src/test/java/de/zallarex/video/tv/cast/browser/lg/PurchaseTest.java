/*
 * Checks what free and premium users get: a free user's cast waits behind a rewarded-ad prompt, a
 * purchase result handed straight to the activity turns premium on, and other billing answers
 * leave it off or restore it. The licence check's refusal dialog and its single analytics event,
 * and the Crashlytics key written when a page starts, are covered as well. The Before method gives
 * the emulated device a loopback network address and resets two static flags that outlive an
 * activity, and the After method resets them again so later tests do not inherit them. Analytics
 * and Crashlytics effects are read back from log lines under their tags, and started services from
 * the application's shadow.
 */
package de.zallarex.video.tv.cast.browser.lg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.license.LicenseChecker;
import de.zallarex.video.tv.cast.browser.lg.iab.BillingManager;
import de.zallarex.video.tv.cast.browser.lg.iab.IABStoreActivity;
import de.zallarex.video.tv.cast.browser.lg.util.KeepAwakeService;

/**
 * What free and paying users get: the rewarded-ad gate before a cast, purchases (only this test's own calls report one),
 * the licence check (its stand-in always refuses), remote config defaults, analytics and Crashlytics records.
 */
public class PurchaseTest extends AppTest {

    /**
     * The URL cast() hands to playback; the tests check what the cast starts, not what the URL
     * serves.
     */
    private static final String VIDEO = "http://127.0.0.1:9/film.mp4";

    @Before
    public void returningFreeUserOnTheNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties lp = new LinkProperties();
        lp.addLinkAddress(new LinkAddress(InetAddress.getByName("127.0.0.1"), 8));
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        // The process-wide flags start as in a fresh process; the intro was seen before.
        LicenseChecker.dialogShowing = false;
        MainActivity.adsShown = false;
        prefs().edit().putBoolean("showIntroDone", true).commit();
    }

    @After
    public void freshProcessFlags() {
        LicenseChecker.dialogShowing = false;
        MainActivity.adsShown = false;
    }

    @Test
    public void freeUsersCastWaitsForTheRewardedAdThenGoesOn() throws Exception {
        start(null);
        // The ad request appears after start, not during it, so the test polls until it exists.
        waitFor(() -> MainActivity.getAdRequest(activity) != null);
        // AdRequest keeps its network extras in a private map keyed by adapter class; reflection
        // reads the AdMob bundle so npa can be checked as 1, the flag for non-personalized ads.
        Field extras = AdRequest.class.getDeclaredField("networkExtras");
        extras.setAccessible(true);
        Bundle npa = ((Map<?, Bundle>) extras.get(MainActivity.getAdRequest(activity))).get(AdMobAdapter.class);
        assertEquals("1", npa.getString("npa"));

        cast();
        // Until the prompt is answered the cast only shows the ad prompt and starts no service.
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.video_ad_popup_title), shadowOf(gate).getTitle().toString());
        assertNull(startedService());

        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The ad never loads here: its spinner closes and the cast goes on.
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        // The spinner is looked up among every dialog shown because by now it is closed; the
        // keep-awake service starting proves the cast went on.
        assertEquals(activity.getString(R.string.video_ad_loading_msg), shadowOf(spinner).getMessage().toString());
        assertFalse(spinner.isShowing());
        assertEquals(KeepAwakeService.class.getName(), startedService().getComponent().getClassName());
    }

    @Test
    public void skippedOrUnshownAdShowsASnackbarThatLeadsToTheShop() {
        start(null);
        // Calling the ad callback directly covers both failure paths: failing to show gives one
        // snackbar text, and a dismissal without a reward gives another, whose parent holds the
        // action button.
        MainActivity.getAdCallback(activity).onAdFailedToShowFullScreenContent(new AdError(0, "x", "test"));
        waitForText(activity.getString(R.string.video_ad_not_displayed));
        MainActivity.getAdCallback(activity).onAdDismissedFullScreenContent();
        ViewGroup bar = (ViewGroup) waitForText(activity.getString(R.string.video_ad_skipped)).getParent();
        // No reward was earned, so nothing is cast.
        assertNull(startedService());

        // The snackbar action starts the store screen, read here from the application's queue of
        // started activities.
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowLooper.idleMainLooper();
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IABStoreActivity.class.getName(), shop.getComponent().getClassName());

        // With no store, the shop shows the billing client's answer and a purchase shows it as an error.
        IABStoreActivity store = Robolectric.buildActivity(IABStoreActivity.class, shop).setup().get();
        ShadowLooper.idleMainLooper();
        TextView status = store.findViewById(R.id.iab_store_status);
        // The exact status text the shop shows in this environment; launchPurchase below reports
        // the same text behind a Purchase prefix.
        assertEquals("Setup - Connection Error: 3", status.getText().toString());
        // billingManager is private and read by reflection, then launchPurchase(true) is called on
        // it directly.
        billingManager(store).launchPurchase(true);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Purchase - Setup - Connection Error: 3"));
        // A failed purchase must leave the premium flag unset.
        assertFalse(prefs().getBoolean("iabPurchasedPremium", false));
    }

    @Test
    public void testReportedPurchaseTurnsPremiumOn() throws Exception {
        start(null);
        assertFalse(MainActivity.checkPremiumUser(activity));

        // Result code 0 with one purchase in state 0, not acknowledged, is the answer that turns
        // premium on.
        activity.onPurchasesUpdated(result(0, ""), purchase(0, false));
        ShadowLooper.idleMainLooper();
        // Premium switches on four feature flags along with the purchase flag itself.
        for (String key : new String[] {"iabPurchasedPremium", "playbarEnabled", "adBlockerEnabled", "adBlockerAIEnabled", "homepageSaveOnExitEnabled"}) {
            assertTrue(key, prefs().getBoolean(key, false));
        }
        assertTrue(MainActivity.checkPremiumUser(activity));
        // Premium also changes the user agent and moves the homepage to the pro address.
        assertTrue(MainActivity.getUserAgent().contains("iPhone OS 9_0"));
        assertTrue(activity.buildHomepageUrl().startsWith(activity.getString(R.string.browser_cast_homepage_pro)));
        assertEquals(activity.getString(R.string.upgrade_snackbar_purchased), ShadowToast.getTextOfLatestToast());
        // events counts analytics log lines, so a count of 1 proves the purchase was logged once.
        assertEquals(1, events("purchase_success"));

        // Premium casts without the ad gate.
        cast();
        assertEquals(KeepAwakeService.class.getName(), startedService().getComponent().getClassName());
    }

    @Test
    public void otherStoreAnswersLeavePremiumOffOrRestoreIt() throws Exception {
        start(null);
        // The test expects purchase state 4 to give the pending dialog instead of turning premium
        // on.
        activity.onPurchasesUpdated(result(0, ""), purchase(4, false));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.upgrade_popup_purchase_pending_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Result code 1 with no purchases gives the canceled toast.
        activity.onPurchasesUpdated(result(1, ""), null);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.upgrade_snackbar_purchase_canceled), ShadowToast.getTextOfLatestToast());

        // Code 2 gives an error dialog naming the billing code; by now the three answers have
        // logged two purchase_error events.
        activity.onPurchasesUpdated(result(2, "store gone"), null);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Purchase - Billing Code 2"));
        assertEquals(2, events("purchase_error"));
        assertFalse(MainActivity.checkPremiumUser(activity));

        // A stopped app skips the answer.
        controller.pause().stop();
        activity.onPurchasesUpdated(result(7, ""), null);
        assertFalse(MainActivity.checkPremiumUser(activity));

        // Once started and resumed again, the same code 7 restores premium, shows the restored
        // snackbar and stores the flag.
        controller.start().resume();
        activity.onPurchasesUpdated(result(7, ""), null);
        waitForText(activity.getString(R.string.upgrade_snackbar_restored));
        assertTrue(MainActivity.checkPremiumUser(activity));
        assertTrue(prefs().getBoolean("iabPurchasedPremium", false));
    }

    @Test
    public void licenceRefusesShowsItsDialogAndLogsOnce() {
        start(null);
        // licenceDialog returns the newest matching dialog, so the identity checks below tell the
        // same dialog kept open from a new one.
        AlertDialog first = licenceDialog();
        assertTrue(first.isShowing());
        assertTrue(shadowOf(first).getMessage().toString().startsWith("Error: "));
        assertEquals(1, events("license_error"));
        assertFalse(prefs().getBoolean("l", false));
        assertFalse(MainActivity.adsShown);
        assertFalse(LicenseChecker.isUltimateUnlocked(activity));

        // While it shows, a resume checks nothing; once it is closed, the next resume checks and refuses again.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // == checks identity: a resume while the first dialog shows must not build a second one.
        assertTrue(licenceDialog() == first);
        // The neutral button closes the dialog, after which the next resume checks again.
        first.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertNotSame(first, licenceDialog());
        assertTrue(licenceDialog().isShowing());
        // The second refusal leaves license_error at 1, so in this test the event is logged once
        // however often the check refuses.
        assertEquals(1, events("license_error"));
        assertFalse(prefs().getBoolean("l", false));
    }

    @Test
    public void licenceIsNotCheckedOnAnEmulator() {
        // A generic fingerprint makes the build look like an emulator; start then shows no licence
        // dialog and leaves adsShown false.
        ShadowBuild.setFingerprint("generic/sdk/generic:15");
        start(null);
        assertFalse(MainActivity.adsShown);
        assertTrue(licenceDialogs().isEmpty());
    }

    @Test
    public void pageStartRecordsTheCrashlyticsKeyCutTo99Characters() {
        start(null);
        // The URL is 19 characters of prefix plus 200 of path, 219 in all, so the log line must
        // carry exactly its first 99.
        String url = "http://127.0.0.1:9/" + String.join("", Collections.nCopies(20, "abcdefghij"));
        shadowOf(activity.webView).getWebViewClient().onPageStarted(activity.webView, url, null);
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                .anyMatch(l -> l.msg.equals("last_website_before_crash = " + url.substring(0, 99))));
    }

    // --- helpers ---

    private void cast() {
        // Casting is marked available before the call, and the idle lets the ad prompt or the
        // service start happen before the caller checks.
        MainActivity.setCastAvailable(true);
        MainActivity.callStartPlayback(activity, VIDEO, false, false);
        ShadowLooper.idleMainLooper();
    }

    private List<AlertDialog> licenceDialogs() {
        List<AlertDialog> found = new ArrayList<>();
        // Collects every shown AlertDialog with the licence title, whether or not it still shows,
        // in the order Robolectric recorded them.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && activity.getString(R.string.app_license_check_error_title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                found.add((AlertDialog) d);
            }
        }
        return found;
    }

    private AlertDialog licenceDialog() {
        List<AlertDialog> found = licenceDialogs();
        // Fails when no licence dialog was shown, otherwise returns the newest.
        assertFalse(found.isEmpty());
        return found.get(found.size() - 1);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent startedService() {
        // Peeks without consuming, so repeated calls see the same intent, and yields null when no
        // service was started.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    private static BillingResult result(int code, String message) {
        // Builds the same kind of result the billing client delivers, with the given code and
        // debug message.
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private List<Purchase> purchase(int state, boolean acknowledged) throws Exception {
        List<Purchase> list = new ArrayList<>();
        // The purchase JSON carries the app's own upgrade product id and the given state and
        // acknowledged flag; the token and signature are fixed texts.
        list.add(new Purchase("{\"productId\":\"" + activity.getString(R.string.upgrade_sku) + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":" + acknowledged + "}", "signature"));
        return list;
    }

    private static long events(String name) {
        // Matches FirebaseAnalytics lines starting with event, the name and a space; the trailing
        // space keeps a longer event name that begins with the same text from being counted.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.startsWith("event " + name + " ")).count();
    }

    private static BillingManager billingManager(IABStoreActivity store) {
        try {
            // billingManager is a private field, so reflection reads it; any reflective failure
            // becomes an AssertionError that fails the test.
            Field f = IABStoreActivity.class.getDeclaredField("billingManager");
            f.setAccessible(true);
            return (BillingManager) f.get(store);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times with 25 ms real sleeps, about 10 s, idling the main looper each
        // round so work posted from other threads runs; the final assert fails if the condition
        // never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The shown TextView with this text, letting the main looper's clock run for up to 5 s (snackbar animations). */
    private TextView waitForText(String text) {
        // Each of the 50 rounds moves the main looper clock on by 100 ms, 5 s in all; isShown also
        // needs every ancestor visible and attached, so a snackbar not yet on screen is not
        // returned.
        for (int i = 0; i < 50; i++) {
            TextView found = find(activity.getWindow().getDecorView(), text);
            if (found != null && found.isShown()) {
                return found;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("not shown: " + text);
    }

    private static TextView find(View view, String text) {
        // Depth-first search returning the first TextView whose whole text equals text; buttons
        // are TextViews too, so the snackbar's labels can match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
