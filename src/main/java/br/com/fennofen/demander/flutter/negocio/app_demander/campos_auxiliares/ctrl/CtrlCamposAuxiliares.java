/*
 * Connects a native Android screen to a Flutter page for auxiliary fields through one method
 * channel named "appDemanderPageGenerica". The constructor takes a new engine from the engine
 * cache and registers construirChamadasDoFlutter, so Flutter can ask native code for lookup data
 * while native code calls into Flutter with the JSON built by construirParametros. Callers and
 * subclasses configure that payload through the public fields, and classe must be set before any
 * payload is built. jsonDosCampos is shared state: it is written before calls and replaced by
 * Flutter's reply in atualizarCampos.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl;

import android.content.Context;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.DadosDiversos;
import br.com.fennofen.demander.flutter.base.MyFlutterEngineCache;
import br.com.fennofen.demander.flutter.negocio.app_demander.FlutterConsts;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

public class CtrlCamposAuxiliares
{
    /**
     * Both are created once in the constructor, and every native-to-Flutter call and every
     * Flutter-to-native request in this class and its subclasses goes through this channel.
     */
    public MethodChannel channel;
    public FlutterEngine engine;

    /**
     * These method names must match the Dart side exactly, and the switch statements in
     * construirChamadasDoFlutter and its overrides compare against them.
     */
    protected final static String  metObterDadosDiversos = "metCamposAuxiliaresObterDadosDiversos";
    protected final static String  metObterDadosDiversosUmPorTipoAndCodigo = "metCamposAuxiliaresObterDadosDiversosUmPorTipoAndCodigo";
    protected final static String  metBuscarPorClasseAndCodTipoPedido = "metCamposAuxiliaresBuscarPorClasseAndCodTipoPedido";
    protected final static String  metAtualizarCampos = "metCamposAuxiliaresAtualizarCampos";
    protected final static String  metAtualizarJsonNoNativo = "metCamposAuxiliaresAtualizarJsonNoNativo";

    /**
     * The base constructor leaves classe unset and the subclasses assign it.
     * montarJsonAppDemanderCamposAuxiliares calls classe.name(), and onResumeActivity switches on
     * it.
     */
    public CampoAuxiliarClasse classe;
    /**
     * Sent to Flutter as the string value of "jsonCampos".
     */
    public String jsonDosCampos;
    public String nomeAdicionalDoArquivo = "";
    public String codProduto;
    public boolean adicionarCabecalhoRodape;
    public boolean somenteVisualizacao = false;
    public boolean isNovoCadastro = true;
    public boolean removerStatusBar = false;

    /**
     * Added to the payload only when it is not empty. onResumeActivity keeps it in step with the
     * order being edited.
     */
    public String codTipoPedido;

    public CtrlCamposAuxiliares(Context context, String nomeEngine)
    {
        engine = MyFlutterEngineCache.obterNovo(context, nomeEngine);
        channel = new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "appDemanderPageGenerica");
        // The method reference is adapted to the void onMethodCall, so the boolean it returns is
        // discarded here.
        channel.setMethodCallHandler(this::construirChamadasDoFlutter);
    }

    /**
     * The subclasses replace this constant with a lookup for the current order type.
     */
    public boolean temCamposAuxiliaresObrigatorios()
    {
        return true;
    }

    /**
     * Wraps the default parameters (without auth) with the route "campos-auxiliares", the
     * status-bar flag and the nested fields object. Any exception makes the method return null,
     * and that null is then passed as the channel argument.
     */
    public String construirParametros()
    {
        try
        {
            JSONObject json = FlutterConsts.obterJsonParametrosDefaultSemAuth();
            json.put("redirect", "campos-auxiliares");
            json.put("removerStatusBar", removerStatusBar);
            JSONObject jsonCampos = montarJsonAppDemanderCamposAuxiliares();
            if (Util.isNotEmpty(codTipoPedido))
                jsonCampos.put("codTipoPedido", codTipoPedido);
            json.put("appDemanderCamposAuxiliares", jsonCampos);

            return json.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * "podeExibir" is always true and the header text is fixed. "jsonCampos" is placed as a string
     * rather than a nested object, so the receiver must parse it again.
     */
    public JSONObject montarJsonAppDemanderCamposAuxiliares() throws Exception
    {
        JSONObject jsonParametros = new JSONObject();
        jsonParametros.put("classe", classe.name());
        jsonParametros.put("nomeAdicionalDoArquivo", nomeAdicionalDoArquivo);
        jsonParametros.put("podeExibir", true);
        jsonParametros.put("somenteVisualizacao", somenteVisualizacao);
        jsonParametros.put("isNovoCadastro", isNovoCadastro);
        jsonParametros.put("adicionarCabecalhoRodape", adicionarCabecalhoRodape);
        jsonParametros.put("descricaoCabecalho", "Adicionais");
        jsonParametros.put("jsonCampos", jsonDosCampos);

        return jsonParametros;
    }

    /**
     * For order and order-item classes, a change in the order's type triggers a refresh. For
     * example, if the stored type is "A" and the order is now "B", the field takes "B" and
     * atualizarCampos is called. When codTipoPedido is empty, nothing happens. Other classes match
     * no case.
     */
    public void onResumeActivity()
    {
        try
        {
            switch (classe)
            {
                case itemPedido:
                case actPedido:
                    if (Util.isNotEmpty(codTipoPedido))
                        if (!PedidoEmEdicao.getInstance().getCodConfigTipoPedido().equals(codTipoPedido))
                        {
                            codTipoPedido = PedidoEmEdicao.getInstance().getCodConfigTipoPedido();
                            atualizarCampos();

                        }
                    break;
            }
        }
        catch (Exception e)
        {
            MetodosBaseActivity.ExibeExceptionAlert(MyApplication.getContext(), e);
        }

    }

    /**
     * Asynchronous: jsonDosCampos changes only when Flutter replies, so reading it right after
     * this call still gives the previous value.
     */
    public void atualizarCampos()
    {
        channel.invokeMethod(metAtualizarCampos, construirParametros(), new MethodChannel.Result()
        {
            @Override
            public void success(Object result)
            {
                jsonDosCampos = (String) result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails)
            {
                MetodosBaseActivity.ExibeMensagemAlert(MyApplication.getContext(), errorMessage);
            }

            @Override
            public void notImplemented()
            {
                MetodosBaseActivity.ExibeMensagemAlert(MyApplication.getContext(), "NÃ£o implementado.");
            }
        });

    }

    /**
     * Serves the lookup requests by passing the string argument to DadosDiversos. It only
     * acknowledges metAtualizarJsonNoNativo. Unknown names return false, and subclass overrides
     * use this method as their fallback.
     */
    public boolean construirChamadasDoFlutter(MethodCall call, MethodChannel.Result result)
    {
        switch (call.method)
        {
            case metObterDadosDiversos:
                result.success(DadosDiversos.montarJsonDadosDiversosFlutter((String) call.arguments()));
                return true;
            case metObterDadosDiversosUmPorTipoAndCodigo:
                result.success(DadosDiversos.montarJsonDadosDiversosFlutterUmPorCodigo((String) call.arguments()));
                return true;
            case metAtualizarJsonNoNativo:
                result.success("ok");
                return true;
        }
        return false;
    }

    /**
     * Each validation path in the subclasses ends in exactly one of these two methods, and the
     * exception carries Flutter's error message or the caught failure.
     */
    public interface OnValidarCamposObrigatoriosCallback
    {
        void executarOnSucesso();
        void executarOnCampoNaoPreenchido(Exception e);
    }
}
