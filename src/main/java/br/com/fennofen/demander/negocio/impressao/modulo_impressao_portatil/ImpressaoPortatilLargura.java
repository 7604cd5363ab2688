package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil;

import org.json.JSONArray;

/**
 * Paper widths, in millimetres, a document may be printed on by the portable print module.
 */
public enum ImpressaoPortatilLargura {
    MEDIO(80),
    PEQUENO_MEDIO(58, 80);

    private final int[] larguras;

    ImpressaoPortatilLargura(int... larguras) {
        this.larguras = larguras;
    }

    public JSONArray obterJsonLarguras() {
        JSONArray json = new JSONArray();
        for (int largura : larguras) {
            json.put(largura);
        }
        return json;
    }
}
