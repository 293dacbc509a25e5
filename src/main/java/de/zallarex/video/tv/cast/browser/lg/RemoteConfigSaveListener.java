/*
 * Copies two Remote Config longs into MainActivity fields and shared preferences once
 * fetch-and-activate completes.
 */
package de.zallarex.video.tv.cast.browser.lg;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class RemoteConfigSaveListener
        implements OnCompleteListener {

    final RemoteConfigLoadTask loadTask;

    RemoteConfigSaveListener(RemoteConfigLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onComplete(Task task) {

        // The task's outcome is not checked, so after a failed fetch the values are whatever
        // config already holds; getLong gives 0 for a key with no value.
        loadTask.mainActivity.paywallCasting = loadTask.config.getLong("paywall_casting");
        loadTask.mainActivity.introRating = loadTask.config.getLong("intro_rating");

        MainActivity.getPrefsEditor(loadTask.mainActivity)
            .putLong("paywallCasting", loadTask.mainActivity.paywallCasting);
        MainActivity.getPrefsEditor(loadTask.mainActivity)
            .putLong("introRating", loadTask.mainActivity.introRating);
        MainActivity.getPrefsEditor(loadTask.mainActivity).commit();
    }
}
