/*
 * Maps an integer setting to how extra payment conditions combine. A value of 1 keeps only the
 * conditions in common, and any other value combines them.
 */
package br.com.fennofen.demander.negocio.condicao;

import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;

public enum ComportamentoCondicoesPagAdicionais
{
    COMBINAR_CONDICOES,
    APENAS_CONDICOES_EM_COMUM;

    /**
     * The setting is read again on every call, so a change takes effect right away.
     */
    public static boolean isApenasEmComum() {
        return obter().equals(APENAS_CONDICOES_EM_COMUM);
    }

    public static ComportamentoCondicoesPagAdicionais obter() {
        int vCondPgtosEh = ConfiguracoesAdicionais.getInstance().comportamentoCondicoesPagamentoLiberadas();
        if (vCondPgtosEh == 1) {
            return APENAS_CONDICOES_EM_COMUM;
        } else {
            return COMBINAR_CONDICOES;
        }
    }
}
