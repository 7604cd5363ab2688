/*
 * Collects an order's functionality log in one shared static JSON object. Callers add or replace
 * tags, optionally nested one level under a parent tag, and salvarFuncPedido then stores the
 * serialized JSON under the key "Pedido" for an order id and resets the object. Because the object
 * is static, every caller writes into the same log until it is saved or cleared. Saved entries are
 * read back by key and order id, and entries older than 30 days can be purged.
 */
package br.com.fennofen.demander.negocio.logs.pedido;

import br.com.fennofen.demander.dominio.realm.model.LogFuncionalidade;
import br.com.fennofen.demander.infraestrutura.MyException;

import java.util.Calendar;

import org.json.JSONObject;

public class LogFuncionalidadePedidoController {

    public static final String funcPedido = "Pedido";
    public static JSONObject jsonObject = new JSONObject();

    public static final String tagCodItemPedido = "codItemPedido";
    public static final String tagItemPedidoGrade = "itemPedidoGrade";
    public static final String tagSalvarGradeSimples = "salvarGrade";
    public static final String tagIdTributacao = "IdTributacao";
    public static final String tagMargemContribuicao = "margem_contribuicao";


    public static void limpar(){
        jsonObject = null;
        jsonObject = new JSONObject();
    }

    /**
     * For codItem "15" this returns "codItemPedido_15", giving each item its own tag.
     */
    public static String montarTagItemPedido(String codItem){
        return tagCodItemPedido + "_" + codItem;
    }

    public static String obterLog(){
        return jsonObject.toString();
    }

    public static void adicionarOuSubstituirTag(String tag, Object valor){
        try {
            if (jsonObject.has(tag)) {
                jsonObject.remove(tag);
            }
            jsonObject.put(tag, valor);
        } catch (Exception e){
            MyException.capturarException(e);
        }
    }

    /**
     * If the existing value under tag is not a JSON object, getJSONObject throws, and the change
     * is only reported, not applied.
     */
    public static void adicionarOuSubstituirTag(String tag, String subTag, Object valor){
        try {
            //Filtra se a tag pai já existe
            if (jsonObject.has(tag)){
                JSONObject jsonTagPai = jsonObject.getJSONObject(tag);
                //Filtra se o sub item da tag existe
                if (jsonTagPai.has(subTag)){
                    jsonTagPai.remove(subTag);
                }
                //Adiciona o sub valor e propaga a alteração para a tag pai original
                jsonTagPai.put(subTag, valor);
                jsonObject.remove(tag);
                jsonObject.put(tag, jsonTagPai);
            } else {
                JSONObject jsonTag = new JSONObject();
                jsonTag.put(subTag, valor);
                jsonObject.put(tag, jsonTag);
            }
        } catch (Exception e){
            MyException.capturarException(e);
        }
    }

    /**
     * Clearing after saving makes the next order's log start from an empty object.
     */
    public static void salvarFuncPedido(String idPedido){
        LogFuncionalidade.salvar(funcPedido, idPedido, "Log", obterLog());
        limpar();
    }

    /**
     * Returns an empty string both when no entry exists and when the lookup fails, so callers
     * cannot tell the two cases apart.
     */
    public static String obterLogSalvo(String chave, String idPedido){
        try {
            LogFuncionalidade logFuncionalidade = LogFuncionalidade.obter(chave, idPedido);
            if (logFuncionalidade == null){
                return "";
            } else {
                return logFuncionalidade.getValor();
            }
        } catch (Exception e){
            MyException.capturarException(e);
            return "";
        }
    }

    public static void apagarRegistrosAntigos(){
        try {
            Calendar calendario = Calendar.getInstance();
            // The cutoff passed to removerAtigos is the current date and time minus 30 days.
            calendario.add(Calendar.DAY_OF_MONTH, -30);
            LogFuncionalidade.removerAtigos(calendario.getTime());
        } catch (Exception e){
            MyException.capturarException(e);
        }
    }


}
