/*
 * Creates and replaces the Flutter engines kept in FlutterEngineCache under the string keys
 * declared here. inicializarCache pre-warms the indicator and print engines so that later screens
 * attach to Dart code that is already running. obterNovo swaps the engine under any key for a
 * fresh one that runs the generic page entry point.
 */
package br.com.fennofen.demander.flutter.base;

import android.content.Context;

import br.com.fennofen.demander.flutter.negocio.app_demander.FlutterConsts;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class MyFlutterEngineCache {

    public static String ENGINE_INDICADORES = "br.com.pelvilin.indicadores";
    public static String ENGINE_CAMPOS_AUXILIARES_IEM_PEDIDO = "br.com.pelvilin.campos_auxiliares.item_pedido";
    public static String ENGINE_CAMPOS_AUXILIARES_PEDIDO = "br.com.pelvilin.campos_auxiliares.pedido";
    public static String ENGINE_CAMPOS_AUXILIARES_VALIDACAO_ITEM_PEDIDO = "br.com.pelvilin.campos_auxiliares.validacao.item_pedido";
    public static String ENGINE_CAMPOS_AUXILIARES_VALIDACAO_PEDIDO = "br.com.pelvilin.campos_auxiliares.validacao.pedido";
    public static String ENGINE_IMPRESSAO = "br.com.pelvilin.impressao";

    /**
     * Fills only the indicator and print keys. The other keys are left empty by this method.
     */
    public void inicializarCache(Context context) {

        FlutterEngine flutterEngineIndicadores = new FlutterEngine(context);
        flutterEngineIndicadores.getDartExecutor().executeDartEntrypoint(
            new DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                "main"
            )
        );
        FlutterEngineCache.getInstance().put(ENGINE_INDICADORES, flutterEngineIndicadores);

        FlutterEngine flutterEngineImpressao = new FlutterEngine(context);
        // The print engine starts the bundle's default entry point, while the indicator engine
        // above names main explicitly.
        flutterEngineImpressao.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put(MyFlutterEngineCache.ENGINE_IMPRESSAO, flutterEngineImpressao);
    }

    public static FlutterEngine obterNovo(Context context, String chave) {

        // Any engine already under the key is destroyed first, so code still holding the old
        // instance is left with a destroyed engine. An absent key simply skips this step.
        FlutterEngine engine = FlutterEngineCache.getInstance().get(chave);
        if (engine != null) {
            engine.destroy();
        }

        engine = new FlutterEngine(context);
        engine.getDartExecutor().executeDartEntrypoint(
            new DartExecutor.DartEntrypoint(
                FlutterInjector.instance().flutterLoader().findAppBundlePath(),
                FlutterConsts.appDemanderPageGenerica
            )
        );
        FlutterEngineCache.getInstance().put(chave, engine);
        // Reading back returns the instance just stored, so the caller gets the same engine the
        // cache now holds.
        return FlutterEngineCache.getInstance().get(chave);
    }
}
