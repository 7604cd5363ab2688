// Stand-in for the Flutter embedding's FlutterView (not served by any registry reachable here).
// Replaces the view that renders an engine's Flutter UI: a plain View that knows the engine it shows.
package io.flutter.embedding.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends View {

    private FlutterEngine flutterEngine;

    public FlutterView(Context context) {
        super(context);
    }

    public FlutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    public void detachFromFlutterEngine() {
        this.flutterEngine = null;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return flutterEngine;
    }
}
