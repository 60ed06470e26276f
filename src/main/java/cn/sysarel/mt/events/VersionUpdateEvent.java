/*
 * Carries one AppVersion to listeners, returned exactly as it was passed in.
 */
package cn.sysarel.mt.events;

import cn.sysarel.mt.model.AppVersion;

public class VersionUpdateEvent {

    private AppVersion appVersion;

    public VersionUpdateEvent(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    public AppVersion getAppVersion() {
        return appVersion;
    }
}
