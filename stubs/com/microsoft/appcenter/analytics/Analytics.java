// Stand-in for App Center Analytics (service retired): keeps each tracked event once App Center is started.
package com.microsoft.appcenter.analytics;

import com.microsoft.appcenter.AppCenter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Analytics {
    public static final List<Map.Entry<String, Map<String, String>>> events = new ArrayList<>();

    public static void trackEvent(String name, Map<String, String> properties) {
        if (AppCenter.appSecret != null) events.add(Map.entry(name, properties == null ? Map.of() : properties));
    }
}
