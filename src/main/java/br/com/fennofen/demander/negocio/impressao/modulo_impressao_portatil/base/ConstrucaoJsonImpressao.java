/*
 * A builder: each setter stores one part and returns this, and executar puts the parts into a
 * fresh JSONObject on each call. Unless set, the widths are MEDIO and imprimirDireto is false. The
 * data object is placed under "dados" without being copied here.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base;

import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.ImpressaoPortatilLargura;

import org.json.JSONObject;

/**
 * The envelope the portable print module (Flutter) receives: the kind of document, the name of the
 * image it prints, the paper widths allowed, whether to print at once without preview, and the
 * document's data.
 */
public class ConstrucaoJsonImpressao {

    private JSONObject jsonDados;
    private String descricaoImagemImpressao;
    private String tipoImpressao;
    /**
     * MEDIO gives the width array [80]. Setting null through the setter makes executar throw
     * NullPointerException.
     */
    private ImpressaoPortatilLargura tamanhosPermitidos = ImpressaoPortatilLargura.MEDIO;
    private boolean imprimirDireto = false;

    public ConstrucaoJsonImpressao setJsonDados(JSONObject jsonDados) {
        this.jsonDados = jsonDados;
        return this;
    }

    public ConstrucaoJsonImpressao setDescricaoImagemImpressao(String descricaoImagemImpressao) {
        this.descricaoImagemImpressao = descricaoImagemImpressao;
        return this;
    }

    public ConstrucaoJsonImpressao setTipoImpressao(String tipoImpressao) {
        this.tipoImpressao = tipoImpressao;
        return this;
    }

    public ConstrucaoJsonImpressao setTamanhosPermitidos(ImpressaoPortatilLargura tamanhosPermitidos) {
        this.tamanhosPermitidos = tamanhosPermitidos;
        return this;
    }

    public ConstrucaoJsonImpressao setImprimirDireto(boolean imprimirDireto) {
        this.imprimirDireto = imprimirDireto;
        return this;
    }

    public JSONObject executar() throws Exception {
        JSONObject json = new JSONObject();
        // org.json's put with a null value removes the key. So an unset type, image name or data
        // object is missing from the output, not written as null.
        json.put("tipo_impressao", tipoImpressao);
        json.put("descricao_imagem", descricaoImagemImpressao);
        // For example, PEQUENO_MEDIO is written as [58, 80].
        json.put("tamanhos_permitidos", tamanhosPermitidos.obterJsonLarguras());
        json.put("imprimir_direto", imprimirDireto);
        json.put("dados", jsonDados);
        return json;
    }
}
