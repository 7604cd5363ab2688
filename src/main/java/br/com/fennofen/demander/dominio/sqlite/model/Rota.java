package br.com.fennofen.demander.dominio.sqlite.model;

import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import lombok.Getter;
import lombok.Setter;

/**
 * A seller's visiting route (its clients are RotaClientes, linked by uniqueIdRota). Routes made on
 * the device carry precisaExportar until the sync sends them; deleted ones go to Rota_Deletado.
 */
@Getter @Setter
public class Rota extends IdObject {
    private static final long serialVersionUID = 1L;

    private int codigo;
    private String descricao;
    private String codVendedor;
    private boolean precisaExportar;
    private String uniqueId;
    private boolean ativo;

    public List<NameValuePair> obterParametrosExportacao() {
        List<NameValuePair> result = obterParametrosExportacaoExclusao();
        result.add(new BasicNameValuePair("descricao", getDescricao()));
        result.add(new BasicNameValuePair("ativo", isAtivo() ? "1" : "0"));
        return result;
    }

    public List<NameValuePair> obterParametrosExportacaoExclusao() {
        List<NameValuePair> result = Util.getDefaultPostParameters();
        result.add(new BasicNameValuePair("codigo", String.valueOf(getCodigo())));
        result.add(new BasicNameValuePair("codVendedor", getCodVendedor()));
        result.add(new BasicNameValuePair("uniqueId", getUniqueId()));
        return result;
    }
}
