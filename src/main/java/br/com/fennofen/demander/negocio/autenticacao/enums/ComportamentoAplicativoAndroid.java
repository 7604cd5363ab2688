/*
 * Maps the integer app-behaviour mode kept in preferences onto three constants and derives
 * interface decisions from it, combined with the migrouPorContaPropria preference. Unknown values
 * resolve to ANDROID_NATIVO.
 */
package br.com.fennofen.demander.negocio.autenticacao.enums;

import br.com.fennofen.demander.infraestrutura.util.Preferences;

public enum ComportamentoAplicativoAndroid {

    ANDROID_NATIVO(1),
    HABILITAR_CONVITE_NOVO_APLICATIVO(2),
    ESTRUTURA_FLUTTER(4);

    private final int valor;

    ComportamentoAplicativoAndroid(int valor) {
        this.valor = valor;
    }

    /**
     * Linear scan over the constants; an unmatched value such as 3 returns ANDROID_NATIVO.
     */
    public static ComportamentoAplicativoAndroid fromInt(int valor) {
        for (ComportamentoAplicativoAndroid indicador : ComportamentoAplicativoAndroid.values()) {
            if (indicador.valor == valor) {
                return indicador;
            }
        }

        return ANDROID_NATIVO;
    }

    /**
     * Lets callers tell an unknown value apart from 1, which fromInt cannot.
     */
    public static boolean isValorValido(int valor) {
        for (ComportamentoAplicativoAndroid indicador : ComportamentoAplicativoAndroid.values()) {
            if (indicador.valor == valor) {
                return true;
            }
        }

        return false;
    }

    public static ComportamentoAplicativoAndroid obterConfiguracaoAtual() {
        int valor = Preferences.getPreferenceAsInt(Preferences.Config.comportamentoAplicativoAndroid, ComportamentoAplicativoAndroid.ANDROID_NATIVO.valor);
        return fromInt(valor);
    }

    public int getValor() {
        return valor;
    }

    /**
     * The invite shows only in invite mode and only until the user migrates on their own.
     */
    public boolean deveExibirConviteNovoAplicativo() {
        if (this != HABILITAR_CONVITE_NOVO_APLICATIVO) {
            return false;
        }

        boolean migrouPorContaPropria = Preferences.getPreferenceAsBoolean(Preferences.Config.migrouPorContaPropria, false);
        return !migrouPorContaPropria;
    }

    /**
     * Invite mode switches to Flutter once the user has migrated; native mode never does.
     */
    public boolean deveUsarFlutter() {
        if (this == ESTRUTURA_FLUTTER) {
            return true;
        }

        if (this != HABILITAR_CONVITE_NOVO_APLICATIVO) {
            return false;
        }

        return Preferences.getPreferenceAsBoolean(Preferences.Config.migrouPorContaPropria, false);
    }
}
