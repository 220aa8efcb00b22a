// Stand-in for the App Center SDK (its service was retired; nothing can receive): start keeps the app secret and the
// services the app starts; starting Crashes makes it catch the process's uncaught exceptions.
package com.microsoft.appcenter;

import android.app.Application;
import com.microsoft.appcenter.crashes.Crashes;
import java.util.Arrays;
import java.util.List;

public final class AppCenter {
    public static Application application;
    public static String appSecret;
    public static List<Class<?>> services = List.of();

    public static void start(Application application, String appSecret, Class<?>... services) {
        AppCenter.application = application;
        AppCenter.appSecret = appSecret;
        AppCenter.services = Arrays.asList(services);
        if (AppCenter.services.contains(Crashes.class)) Crashes.catchUncaught();
    }
}
