package br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils;

import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.io.File;

import org.json.JSONObject;

/**
 * Finds the image of the order's small signature: the order's value of its active
 * "assinatura_menor" auxiliary field names the photo ({"nomeFoto": ...}), stored under the
 * auxiliary-field photos folder. Null when the company has no such field or the order has no
 * signature; the file returned may still not exist.
 */
public class AquisicaoFotoAsinaturaMenorDoPedido {

    private Pedido pedido;

    public AquisicaoFotoAsinaturaMenorDoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public File executar() {
        try {
            if (pedido == null || Util.isEmpty(pedido.getJsonCamposAuxiliares())) {
                return null;
            }
            CamposAuxiliares campo = CamposAuxiliares.listarCampoFotoAssinaturaMenor("actPedido");
            if (campo == null) {
                return null;
            }
            JSONObject valores = new JSONObject(pedido.getJsonCamposAuxiliares());
            if (!valores.has(campo.getNomeCampoAuxiliar())) {
                return null;
            }
            String nomeFoto = new JSONObject(valores.getString(campo.getNomeCampoAuxiliar())).optString("nomeFoto");
            if (Util.isEmpty(nomeFoto)) {
                return null;
            }
            return DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto);
        } catch (Exception e) {
            MyException.capturarException(e);
            return null;
        }
    }
}
