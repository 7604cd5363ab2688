/*
 * Hosts the cached indicator engine inside a FlutterView embedded in an ordinary activity, rather
 * than in a full-screen Flutter activity. Subclasses supply the view, the enabling condition and
 * the payload. This base wires the engine to the activity and view, opens the method channel and
 * sends the first call. A null flutterViewEngine marks the not-built state:
 * inicializarOuRecarregar builds or reloads depending on it, and destruirViewFlutter resets it so
 * the next call builds again.
 */
package br.com.fennofen.demander.flutter.base;

import android.app.Activity;
import android.view.View;

import androidx.activity.ComponentActivity;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.ExclusiveAppComponent;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

public abstract class CustomFlutterViewController {

    public static final String channelName = "demander";
    /**
     * construirFlutterView reads activity, flutterView and activityExclusiveAppComponent. Set
     * activity and the component before it runs, and set flutterView in inicializarFlutterView at
     * the latest.
     */
    public ComponentActivity activity;
    public FlutterView flutterView;
    public FlutterViewEngine flutterViewEngine;
    public ExclusiveAppComponent<Activity> activityExclusiveAppComponent;
    public MethodChannel flutterChannel;

    public void inicializarOuRecarregar() {
        if (!condicaoParaHabilitar()) return;
        if (flutterViewEngine == null) {
            construirFlutterView();
        } else {
            recarregarViewFlutter();
        }
    }

    public void inicializar() {
        if (!condicaoParaHabilitar()) return;
        if (flutterViewEngine != null) return;
        construirFlutterView();
    }


    protected void construirFlutterView() {

        // Runs first so that the subclass has created flutterView before it is attached below.
        inicializarFlutterView();

        FlutterEngine flutterEngine = FlutterEngineCache.getInstance().get(MyFlutterEngineCache.ENGINE_INDICADORES);

        flutterViewEngine = new FlutterViewEngine(flutterEngine);

        flutterViewEngine.attachToActivity(activity, activityExclusiveAppComponent);

        flutterViewEngine.attachFlutterView(flutterView);

        flutterChannel = new MethodChannel(flutterViewEngine.getEngine().getDartExecutor().getBinaryMessenger(), channelName);

        flutterEngine.getDartExecutor().executeDartEntrypoint(
            new DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                "main"
            )
        );

        // The channel exists only after the engine is wrapped, so this first call must follow its
        // creation. The subclass string is passed as the call argument.
        flutterChannel.invokeMethod(obterFlutterMethodName(), parametrosConversacao());

        conversacaoAndroidFlutter();
    }

    public void destruirViewFlutter() {
        if (flutterViewEngine == null) {
            return;
        }
        // The view is detached before the activity, the reverse of the attach order. The engine
        // itself is not destroyed, so the cached instance stays in FlutterEngineCache for the next
        // build.
        flutterViewEngine.detachFlutterView();
        flutterViewEngine.detachActivity();
        flutterViewEngine = null;
        flutterChannel = null;
        ocultarViewFlutter();
    }

    public void ocultarViewFlutter() {
        if (flutterView != null) {
            flutterView.setVisibility(View.GONE);
        }
    }

    public abstract boolean condicaoParaHabilitar();

    public abstract void recarregarViewFlutter();

    public abstract void inicializarFlutterView();

    public abstract String parametrosConversacao();

    public abstract String obterFlutterMethodName();

    public abstract void conversacaoAndroidFlutter();

}
