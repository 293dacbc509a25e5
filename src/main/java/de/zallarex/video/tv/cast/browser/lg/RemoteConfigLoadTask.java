/*
 * Starts a Remote Config fetch-and-activate and hands completion to RemoteConfigSaveListener,
 * which reads values back through this task's fields. The listener is tied to
 * MainActivity.instance rather than the mainActivity field, and as an activity-scoped listener it
 * is dropped once that activity stops.
 */
package de.zallarex.video.tv.cast.browser.lg;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class RemoteConfigLoadTask
        implements Runnable {

    final MainActivity mainActivity;

    final FirebaseRemoteConfig config;

    RemoteConfigLoadTask(MainActivity mainActivity,
                         FirebaseRemoteConfig config) {

        this.mainActivity = mainActivity;
        this.config       = config;
    }

    @Override
    public void run() {

        // Store the values once the remote config task completes
        config.fetchAndActivate()
            .addOnCompleteListener(
                MainActivity.instance,
                new RemoteConfigSaveListener(this));
    }
}
