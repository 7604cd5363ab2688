package io.flutter.plugins;

import android.util.Log;

import br.com.pelvilin.plugin_impressor_portatil.ImpressaoPortatilPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Puts the app's Flutter plugins on an engine, as the registrant Flutter's tool generates for an app
 * does. FlutterEngine calls it when it is created; a plugin that fails to attach is logged and the
 * others still run.
 */
public final class GeneratedPluginRegistrant {

    private static final String TAG = "GeneratedPluginRegistrant";

    public static void registerWith(FlutterEngine flutterEngine) {
        try {
            flutterEngine.getPlugins().add(new ImpressaoPortatilPlugin());
        } catch (Exception e) {
            Log.e(TAG, "Erro ao registrar o plugin plugin_impressor_portatil, " + ImpressaoPortatilPlugin.class.getName(), e);
        }
    }
}
