// Stand-in for the registrant the Flutter tool generates for the app's pub plugins; none run outside Flutter.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
