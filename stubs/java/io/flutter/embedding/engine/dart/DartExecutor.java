// Stand-in for the Flutter embedding's DartExecutor (not served by any registry reachable here).
// Replaces the part of the engine that starts the app's Dart code and owns its messenger. There is no
// Dart VM: the stand-in keeps which entrypoint was started, and the Dart side is played through the
// messenger (see BinaryMessenger).
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.FlutterInjector;
import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {

    private static final String TAG = "DartExecutor";

    private final BinaryMessenger binaryMessenger = new BinaryMessenger();
    private DartEntrypoint entrypointEmExecucao;

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }

    /** Starts the entrypoint; an engine runs one Dart entrypoint only, later ones are ignored. */
    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        if (entrypointEmExecucao != null) {
            Log.w(TAG, "O Dart já está executando " + entrypointEmExecucao.dartEntrypointFunctionName + "; "
                + dartEntrypoint.dartEntrypointFunctionName + " foi ignorado.");
            return;
        }
        entrypointEmExecucao = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypointEmExecucao != null;
    }

    public static class DartEntrypoint {

        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        /** The app bundle's "main". */
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint(FlutterInjector.instance().flutterLoader().findAppBundlePath(), "main");
        }
    }
}
