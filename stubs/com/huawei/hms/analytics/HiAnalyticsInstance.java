// Stand-in for com.huawei.hms.analytics.HiAnalyticsInstance (Huawei HMS analytics, not served by
// Maven Central): only the on/off switch; nothing is collected or sent.
package com.huawei.hms.analytics;

public class HiAnalyticsInstance {

    private boolean analyticsEnabled;

    HiAnalyticsInstance() {
    }

    public void setAnalyticsEnabled(boolean enabled) {
        this.analyticsEnabled = enabled;
    }
}
