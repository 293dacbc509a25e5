/*
 * Checks two helpers from ActivityUtilsKt under Robolectric. getAppName must return the
 * application label as the package manager gives it. setLightStatusBar must turn only the
 * light-status-bar bit of a view's system UI visibility on and off.
 */
package com.github.javiersantos.piracychecker.activities;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void appNameIsTheApplicationLabel() {
        Context context = RuntimeEnvironment.getApplication();
        String label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        assertEquals(label, ActivityUtilsKt.getAppName(context));
    }

    @Test
    public void lightStatusBarSetsAndClearsOnlyItsFlag() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Setting an unrelated flag first shows that the helper ORs its bit in and masks it out,
        // leaving the other bits untouched.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        ActivityUtilsKt.setLightStatusBar(view, true);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, view.getSystemUiVisibility());
        ActivityUtilsKt.setLightStatusBar(view, false);
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, view.getSystemUiVisibility());
    }
}
