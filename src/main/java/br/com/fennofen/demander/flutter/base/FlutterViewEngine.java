package br.com.fennofen.demander.flutter.base;

import android.app.Activity;

import androidx.activity.ComponentActivity;

import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Shows an engine in a FlutterView placed inside a native screen (Flutter added to an app). The view
 * shows the engine only while both the activity and the view are attached; detaching either one takes
 * the engine off the view, and the engine itself is kept (it lives in the cache).
 */
public class FlutterViewEngine {

    private final FlutterEngine engine;
    private ComponentActivity activity;
    private FlutterView flutterView;

    public FlutterViewEngine(FlutterEngine engine) {
        this.engine = engine;
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public void attachToActivity(ComponentActivity activity, ExclusiveAppComponent<Activity> exclusiveAppComponent) {
        // The app component matters only to plugins that use the activity, and the app's plugin uses
        // none.
        this.activity = activity;
        ligarViewNaEngine();
    }

    public void detachActivity() {
        desligarViewDaEngine();
        activity = null;
    }

    public void attachFlutterView(FlutterView flutterView) {
        this.flutterView = flutterView;
        ligarViewNaEngine();
    }

    public void detachFlutterView() {
        desligarViewDaEngine();
        flutterView = null;
    }

    private void ligarViewNaEngine() {
        if (activity != null && flutterView != null) {
            flutterView.attachToFlutterEngine(engine);
        }
    }

    private void desligarViewDaEngine() {
        if (flutterView != null) {
            flutterView.detachFromFlutterEngine();
        }
    }
}
