// Stand-in for the Flutter embedding's FlutterActivity (not served by any registry reachable here).
// Replaces the Activity that shows a Flutter UI full screen: a FlutterView (id FLUTTER_VIEW_ID) showing
// an engine, with the hooks in the embedding's order. onCreate: the engine is the cached one named by
// getCachedEngineId, else provideFlutterEngine's, else a new one; then configureFlutterEngine; then
// the view. onStart: a new engine runs getDartEntrypointFunctionName. Once the view is in the window
// (after onResume), onFlutterUiDisplayed. onDestroy: an engine this activity made is destroyed.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterActivity extends Activity {

    public static final int FLUTTER_VIEW_ID = View.generateViewId();

    private FlutterEngine flutterEngine;
    private boolean engineDoHost;
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obterFlutterEngine();
        configureFlutterEngine(flutterEngine);

        flutterView = new FlutterView(this);
        flutterView.setId(FLUTTER_VIEW_ID);
        flutterView.attachToFlutterEngine(flutterEngine);
        setContentView(flutterView);
        // Runs once the view is attached to the window, which happens after onResume.
        flutterView.post(this::onFlutterUiDisplayed);
    }

    private void obterFlutterEngine() {
        String idEngineCache = getCachedEngineId();
        if (idEngineCache != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(idEngineCache);
            if (flutterEngine == null) {
                throw new IllegalStateException("A FlutterEngine '" + idEngineCache + "' não existe no FlutterEngineCache.");
            }
            engineDoHost = true;
            return;
        }

        flutterEngine = provideFlutterEngine(this);
        if (flutterEngine != null) {
            engineDoHost = true;
            return;
        }

        flutterEngine = new FlutterEngine(this);
        engineDoHost = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A cached engine already runs its Dart code.
        if (getCachedEngineId() != null || flutterEngine.getDartExecutor().isExecutingDart()) {
            return;
        }
        flutterEngine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(
            FlutterInjector.instance().flutterLoader().findAppBundlePath(),
            getDartEntrypointFunctionName()
        ));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterView != null) {
            flutterView.detachFromFlutterEngine();
        }
        if (flutterEngine != null && !engineDoHost) {
            flutterEngine.destroy();
        }
    }

    /** Id of a FlutterEngineCache engine to show; null makes the activity use its own engine. */
    public String getCachedEngineId() {
        return null;
    }

    /** An engine the subclass provides; null makes the activity create one. */
    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    /** Hook to set up channels on the engine before the view shows it. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public String getDartEntrypointFunctionName() {
        return "main";
    }

    /** Hook called when the Flutter UI is first shown. */
    public void onFlutterUiDisplayed() {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
