/*
 * Hosts a Flutter screen for auxiliary fields, using a generic controller that owns the engine and
 * the channel. Subclasses must assign the controller before calling super.onCreate. When the
 * engine is set up, the channel is taken from the controller, the call handler is registered, and
 * Flutter is told to start with the controller's parameters. Each incoming Flutter call goes first
 * to the controller, then to the save and camera-permission cases here, and lastly to the parent
 * class.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.act;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderCustom;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl.CtrlCamposAuxiliares;
import br.com.fennofen.demander.infraestrutura.permissoes.Permissao;
import br.com.fennofen.demander.infraestrutura.permissoes.PermissaoController;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public abstract class actAppDemanderCamposAuxiliaresCustom<T extends CtrlCamposAuxiliares>
        extends actAppDemanderCustom {

    /**
     * The engine, parameter, handler and resume overrides all read this field, so it must be set
     * before any of them runs. Both subclasses assign it at the start of onCreate.
     */
    protected T ctrlCamposAuxiliares;


    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        return ctrlCamposAuxiliares.engine;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        try {
            channel = ctrlCamposAuxiliares.channel;
            construirMethodCallHandler();

            // The handler is registered before this call, so any call Flutter sends back while
            // starting can be answered.
            channel.invokeMethod("inicializarAppDemander", construirParametros());
        } catch (Exception e) {
            // Any failure during setup is caught and shown as an alert.
            MetodosBaseActivity.ExibeExceptionAlert(this, e);
        }
    }
    
    @Override
    protected String construirParametros() throws Exception {
        return ctrlCamposAuxiliares.construirParametros();
    }

    @Override
    protected void implementarMethodCallHandler(@NonNull MethodCall call, @NonNull MethodChannel.Result result)
            throws Exception {
        // A true return from the controller ends handling here. A false return lets the cases
        // below and then the parent try.
        if (ctrlCamposAuxiliares.construirChamadasDoFlutter(call, result))
            return;

        if (call.method.equals("funcOnClickSalvar")) {
            String jsonCamposAuxiliares = call.arguments();

            // Flutter gets true only after the save hook returns. An exception thrown in the hook
            // skips that answer and propagates.
            onClickSalvar(jsonCamposAuxiliares);
            result.success(true);
        } else if (call.method.equals("metVerificarPermissaoCamera")) {
            Permissao permissao = Permissao.ACCESS_CAMERA();

            if (permissao.isPermissaoAceita()) {
                result.success("OK");
            } else {
                new PermissaoController().abrirConfiguracoes(this);
                result.success("ERRO");
            }
        } else {
            super.implementarMethodCallHandler(call, result);
        }
    }
    
    /**
     * The default save only closes the screen. Subclasses override it to hand the JSON back first
     * and then call this.
     */
    protected void onClickSalvar(@Nullable String jsonCamposAuxiliares) {
        fecharTela();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Notifica o controller que este activity voltou ao primeiro plano
        ctrlCamposAuxiliares.onResumeActivity();
    }
}
