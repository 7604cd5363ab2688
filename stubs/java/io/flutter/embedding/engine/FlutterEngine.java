// Stand-in for the Flutter embedding's FlutterEngine (not served by any registry reachable here).
// Replaces the engine that runs the app's Dart code: it owns a DartExecutor (with the messenger the
// channels use) and the plugins, and on creation puts the app's plugins on itself through the app's
// generated registrant (io.flutter.plugins.GeneratedPluginRegistrant), as the real engine does.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class FlutterEngine {

    private static final String TAG = "FlutterEngine";
    private static final String REGISTRANTE = "io.flutter.plugins.GeneratedPluginRegistrant";

    private final DartExecutor dartExecutor = new DartExecutor();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(context.getApplicationContext(), dartExecutor.getBinaryMessenger());
        registrarPluginsDoApp();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Detaches the plugins and drops every channel handler; the engine is not used again. */
    public void destroy() {
        plugins.removeAll();
        dartExecutor.getBinaryMessenger().clear();
    }

    private void registrarPluginsDoApp() {
        try {
            Class.forName(REGISTRANTE).getMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (ClassNotFoundException e) {
            // An app without plugins has no registrant.
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Não foi possível registrar os plugins pelo " + REGISTRANTE, e);
        }
    }
}
