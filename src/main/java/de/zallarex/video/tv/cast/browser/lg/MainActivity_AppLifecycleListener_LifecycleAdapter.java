/*
 * Forwards app lifecycle events to MainActivity.AppLifecycleListener. On ON_START it calls the two
 * foreground callbacks and on ON_STOP the two background callbacks, always in the order written.
 * When a MethodCallsLogger is given, each callback runs only if the logger approves that method
 * name with call type 1. Any other event is ignored.
 */
package de.zallarex.video.tv.cast.browser.lg;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MainActivity_AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final MainActivity.AppLifecycleListener listener;

    MainActivity_AppLifecycleListener_LifecycleAdapter(MainActivity.AppLifecycleListener appLifecycleListener) {
        this.listener = appLifecycleListener;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        // hasLogger is 1 when a logger was passed and 0 when it is null. A zero value skips the
        // approval check, so every matching callback runs.
        int hasLogger = (logger == null ? 1 : 0) ^ 1;
        // Nothing is dispatched when onAny is true.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_START) {
                if (hasLogger == 0 || logger.approveCall("onMoveToForeground", 1)) {
                    this.listener.onMoveToForeground();
                }
                if (hasLogger == 0 || logger.approveCall("onAppForegrounded", 1)) {
                    this.listener.onAppForegrounded();
                }
            } else if (event == Lifecycle.Event.ON_STOP) {
                if (hasLogger == 0 || logger.approveCall("onMoveToBackground", 1)) {
                    this.listener.onMoveToBackground();
                }
                if (hasLogger == 0 || logger.approveCall("onAppBackgrounded", 1)) {
                    this.listener.onAppBackgrounded();
                }
            }
        }
    }
}
