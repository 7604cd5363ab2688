/*
 * Handles auxiliary fields for order items, bound to the item engine with classe set to
 * itemPedido. It checks the configuration for the order's current type, then sends Flutter a JSON
 * array of {descricaoProduto, jsonCampos} objects, one per item, by storing it in jsonDosCampos
 * before construirParametros runs. In the list flow, Flutter's reply is written back item by item,
 * matched by index, and the list is saved into PedidoEmEdicao. It also answers Flutter's request
 * for the field definitions.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.ctrl;

import android.content.Context;

import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.flutter.base.MyFlutterEngineCache;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.enums.CampoAuxiliarClasse;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtrlCamposAuxiliaresItemPedido extends CtrlCamposAuxiliares
{
    /**
     * Used only by the item flows, both for single-item validation and for list validation with
     * write-back.
     */
    private final static String metValidarAtualizarJsonCamposNosItens = "camposAuxiliaresValidarAtualizarJsonCamposNosItens";

    public CtrlCamposAuxiliaresItemPedido(Context context)
    {
        super(context, MyFlutterEngineCache.ENGINE_CAMPOS_AUXILIARES_IEM_PEDIDO);
        this.classe = CampoAuxiliarClasse.itemPedido;
    }
    public CtrlCamposAuxiliaresItemPedido(Context context, String nomeEngine)
    {
        super(context, nomeEngine);
        this.classe = CampoAuxiliarClasse.itemPedido;
    }
    /**
     * Reads the order type on every call, so a type change is picked up without rebuilding this
     * object.
     */
    @Override
    public boolean temCamposAuxiliaresObrigatorios()
    {
        return CamposAuxiliares.temCamposAuxiliaresObrigatorio(CampoAuxiliarClasse.itemPedido.name(), PedidoEmEdicao.getInstance().getCodConfigTipoPedido());
    }

    /**
     * Checks a single item. It succeeds at once when the type has no mandatory fields. Otherwise
     * it wraps the item in a one-element array, the same shape the list flow uses, and passes it
     * to the private overload.
     */
    public void validarObrigatorios(String descricaoProduto, String jsonCampos, OnValidarCamposObrigatoriosCallback callback)
    {
        try
        {
            if (!temCamposAuxiliaresObrigatorios())
            {
                callback.executarOnSucesso();
                return;
            }

            JSONArray jsonArrayValidar = new JSONArray();
            jsonArrayValidar.put(montarJsonObjectItemPedido(descricaoProduto, jsonCampos));
            validarObrigatorios(jsonArrayValidar.toString(), callback);

        }
        catch (Exception e)
        {
            callback.executarOnCampoNaoPreenchido(e);
        }
    }

    /**
     * The gate differs from validarObrigatorios: it tests whether any auxiliary fields exist for
     * the type, not only mandatory ones. When none exist, it clears the stored JSON of every item
     * in the order and then succeeds.
     */
    public void validarObrigatoriosESalvarJson(final List<ItemPedido> itens, OnValidarCamposObrigatoriosCallback callback)
    {
        try
        {
            if (!CamposAuxiliares.existeParaClasseAndCodTipoPedido(CampoAuxiliarClasse.itemPedido.name(), PedidoEmEdicao.getInstance().getCodConfigTipoPedido()))
            {
                PedidoEmEdicao.getInstance().limparJsonDoCamposAuxiliaresDosItes();
                callback.executarOnSucesso();
                return;
            }

            JSONArray jsonArrayValidar = new JSONArray();
            for (ItemPedido item: itens)
                jsonArrayValidar.put(montarJsonObjectItemPedido(item.getCodigoAndDescricao(), item.getJsonCamposAuxiliares()));

            // Must be set before the call, because construirParametros reads it to build the
            // payload.
            jsonDosCampos = jsonArrayValidar.toString();

            channel.invokeMethod(metValidarAtualizarJsonCamposNosItens, construirParametros(), new MethodChannel.Result()
            {
                @Override
                public void success(Object result)
                {
                    try
                    {
                        // The reply is taken to be an array in the same order as itens. An empty
                        // object such as "{}" sets the item's JSON to null, and any other element
                        // is stored as text. A shorter reply makes get(i) throw, which ends in the
                        // failure callback.
                        JSONArray jsonArray = new JSONArray(result.toString());
                        for (int i = 0; i < itens.size(); i++)
                        {
                            JSONObject json = new JSONObject(jsonArray.get(i).toString());
                            if (Util.isEmpty(json))
                                itens.get(i).setJsonCamposAuxiliares(null);
                            else
                                itens.get(i).setJsonCamposAuxiliares(jsonArray.get(i).toString());
                        }

                        // The list is saved to the order only after every item is updated, so a
                        // failure partway through never reaches this point.
                        PedidoEmEdicao.getInstance().setItensDoPedido(itens);
                        callback.executarOnSucesso();
                    }
                    catch (Exception e)
                    {
                        callback.executarOnCampoNaoPreenchido(e);
                    }

                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails)
                {
                    // Flutter's error message becomes the exception, so the caller treats a
                    // channel error the same way as an empty mandatory field.
                    callback.executarOnCampoNaoPreenchido(new ETryedExceptionSemSentry(errorMessage));
                }

                @Override
                public void notImplemented()
                {
                    callback.executarOnCampoNaoPreenchido(new ETryedExceptionSemSentry("Nï¿½o implementado."));
                }
            });
        }
        catch (Exception e)
        {
            callback.executarOnCampoNaoPreenchido(e);
        }
    }

    /**
     * Runs the mandatory check again, then sends the prepared array. On success the reply is
     * ignored, so the items' JSON is not updated here.
     */
    private void validarObrigatorios(String jsonCampos, OnValidarCamposObrigatoriosCallback callback)
    {
        try
        {
            if (!temCamposAuxiliaresObrigatorios())
            {
                callback.executarOnSucesso();
                return;
            }

            this.jsonDosCampos = jsonCampos;
            channel.invokeMethod(metValidarAtualizarJsonCamposNosItens, construirParametros(), new MethodChannel.Result()
            {
                @Override
                public void success(Object result)
                {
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
                    callback.executarOnCampoNaoPreenchido(new ETryedExceptionSemSentry("Nï¿½o implementado."));
                }
            });
        }
        catch (Exception e)
        {
            callback.executarOnCampoNaoPreenchido(e);
        }
    }

    /**
     * Adds the field-definition lookup for this class and the argument it receives. All other
     * names go to the base handler.
     */
    @Override
    public boolean construirChamadasDoFlutter(MethodCall call, MethodChannel.Result result)
    {
        switch (call.method)
        {
            case metBuscarPorClasseAndCodTipoPedido:
                result.success(CamposAuxiliares.montarJsonCamposAuxiliaresFlutter((String) call.arguments()));
                return true;
        }
        return super.construirChamadasDoFlutter(call, result);
    }

    /**
     * An empty or null jsonCampos becomes "[]", so Flutter always receives an array string. For
     * example, (desc, null) gives {"descricaoProduto":desc,"jsonCampos":"[]"}.
     */
    private JSONObject montarJsonObjectItemPedido(String descricaoProduto, String jsonCampos) throws JSONException
    {
        JSONObject jsonValidar = new JSONObject();
        jsonValidar.put("descricaoProduto", descricaoProduto);
        if (Util.isEmpty(jsonCampos))
            jsonValidar.put("jsonCampos", new JSONArray().toString());
        else
            jsonValidar.put("jsonCampos", jsonCampos);

        return jsonValidar;
    }
}
