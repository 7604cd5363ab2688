package br.com.fennofen.demander.negocio.pedido;

import br.com.fennofen.demander.infraestrutura.util.Util;

/**
 * Screen behavior for the order screen, chosen from a navigation parameter string or from an
 * integer code.
 */
public enum ComportamentoTela {
    CONFORME_CONFIGURACAO,
    PADRAO,
    FLUTTER_ONLINE;

    public static ComportamentoTela obterModoDoParamNavegacao(String param) {
        // A null or empty parameter falls back to PADRAO.
        if (Util.isEmpty(param)) {
            return PADRAO;
        }

        switch (param) {
            case "PADRAO":
                return PADRAO;
            case "FLUTTER_ONLINE":
                return FLUTTER_ONLINE;
            // Any unrecognized non-empty text, for example "X", maps to CONFORME_CONFIGURACAO, not
            // to PADRAO.
            default:
                return CONFORME_CONFIGURACAO;
        }
    }

    public static ComportamentoTela fromInt(Integer code) {
        // Only code 2 maps to FLUTTER_ONLINE; every other integer maps to PADRAO, so this method
        // never returns CONFORME_CONFIGURACAO.
        switch (code) {
            case 2:
                return ComportamentoTela.FLUTTER_ONLINE;
            default:
                return ComportamentoTela.PADRAO;
        }
    }
}
