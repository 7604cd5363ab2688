/*
 * Handles the order's auxiliary fields, bound to the order engine with classe set to actPedido.
 * Validation loads the order's current JSON from PedidoEmEdicao into jsonDosCampos and asks
 * Flutter to check it. JSON that Flutter pushes back through metAtualizarJsonNoNativo is stored on
 * the order, so the native order holds what the page edited.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl;

import android.content.Context;

import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.flutter.base.MyFlutterEngineCache;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class CtrlCamposAuxiliaresPedido extends CtrlCamposAuxiliares
{
    private final static String metValidarCamposObrigatoriosDoPedido = "camposAuxiliaresValidarCamposObrigatoriosDoPedido";


    public CtrlCamposAuxiliaresPedido(Context context)
    {
        super(context, MyFlutterEngineCache.ENGINE_CAMPOS_AUXILIARES_PEDIDO);
        this.classe = CampoAuxiliarClasse.actPedido;
    }
    public CtrlCamposAuxiliaresPedido(Context context, String nomeEngine)
    {
        super(context, nomeEngine);
        this.classe = CampoAuxiliarClasse.actPedido;
    }

    /**
     * Skips Flutter only when the type has neither mandatory fields nor numeric configuration.
     * Numeric configuration alone is enough to trigger the Flutter check.
     */
    public void validarObrigatorios(OnValidarCamposObrigatoriosCallback callback)
    {
        try
        {
            if(!temCamposAuxiliaresObrigatorios() && !CamposAuxiliares.temCamposAuxiliaresComConfiguracaoNumerica(CampoAuxiliarClasse.actPedido.name(), PedidoEmEdicao.getInstance().getCodConfigTipoPedido()))
            {
                callback.executarOnSucesso();
                return;
            }

            // Read fresh on each call so Flutter checks the latest JSON stored on the order,
            // including updates pushed earlier through metAtualizarJsonNoNativo.
            jsonDosCampos = PedidoEmEdicao.getInstance().getJsonCamposAuxiliares();
            channel.invokeMethod(metValidarCamposObrigatoriosDoPedido, construirParametros(), new MethodChannel.Result()
            {
                @Override
                public void success(Object result)
                {
                    // The reply content is ignored, and reaching success means validation passed.
                    callback.executarOnSucesso();
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails)
                {
                    callback.executarOnCampoNaoPreenchido(new ETryedExceptionSemSentry(errorMessage));
                }

                @Override
                public void notImplemented()
                {
                    callback.executarOnCampoNaoPreenchido(new ETryedExceptionSemSentry("NÃ£o implementado."));
                }
            });
        }
        catch (Exception e)
        {
            callback.executarOnCampoNaoPreenchido(e);
        }
    }

    @Override
    public boolean temCamposAuxiliaresObrigatorios()
    {
        return CamposAuxiliares.temCamposAuxiliaresObrigatorio(CampoAuxiliarClasse.actPedido.name(), PedidoEmEdicao.getInstance().getCodConfigTipoPedido());
    }

    @Override
    public boolean construirChamadasDoFlutter(MethodCall call, MethodChannel.Result result)
    {
        switch (call.method)
        {
            case metBuscarPorClasseAndCodTipoPedido:
                result.success(CamposAuxiliares.montarJsonCamposAuxiliaresFlutter((String) call.arguments()));
                return true;
            // This case is matched before the super call, so for this class the base handler's
            // plain acknowledgment is never reached and the argument is stored on the order.
            case metAtualizarJsonNoNativo:
                PedidoEmEdicao.getInstance().setJsonCamposAuxiliares((String) call.arguments());
                result.success("ok");
                return true;
        }

        return super.construirChamadasDoFlutter(call, result);
    }
}
