// Stand-in for the Flutter embedding's FlutterLoader (not served by any registry reachable here).
// Replaces the loader of the app's compiled Dart bundle; the Dart side is not in this repository, so
// the stand-in only names where that bundle lives in the app's assets.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {

    /** Folder of the app's assets that holds the Flutter bundle. */
    private static final String PASTA_BUNDLE = "flutter_assets";

    public String findAppBundlePath() {
        return PASTA_BUNDLE;
    }
}
