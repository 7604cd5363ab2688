/*
 * Two navigation modes, each constant carrying its own stack of Navegacao levels and a remembered
 * list position, so that state is shared by every user of the constant. adicionarNavegacao pushes
 * a level and records its position, and removerUltimaNavegacao pops the level and restores the
 * position stored with it. The header and parent-code getters read the stack, and zerarNavegacoe
 * clears both.
 */
package br.com.fennofen.demander.negocio.global;

import br.com.fennofen.demander.infraestrutura.util.Util;

import java.util.ArrayList;
import java.util.List;

public enum TipoNavegacao {

    arvore,
    listagem;

    /**
     * Enum constants are single instances, so this list lives as long as the class and is emptied
     * only by zerarNavegacoe or by removing levels one at a time.
     */
    private List<Navegacao> navegacoes = new ArrayList<>();
    private int ultimaPosicaoNaListagem = 0;

    ///////////////////////////////////////////////////////////////////////////
    //////////////////// Métodos para navegação na Arvore ////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public String obterBreadumParaCabecalho() {

        if (navegacoes.isEmpty()) {
            return "";
        }

        String resultado = "";
        // Joins descriptions from the first level to the last with " -> ", e.g. levels "A" then
        // "B" give "A -> B".
        for (Navegacao navegacao : navegacoes) {
            if (Util.isEmpty(resultado)) {
                resultado = resultado + navegacao.descricao;
            } else {
                resultado = resultado + " -> " + navegacao.descricao;
            }
        }

        return resultado;
    }

    public String getCodigoPaiDoNivel() {

        if (navegacoes.isEmpty()) {
            return "";
        }

        int indexUltimoElemento = navegacoes.size() - 1;
        Navegacao ultimaNavegacao = navegacoes.get(indexUltimoElemento);
        // The code of the deepest level is returned as the parent code; at the root the empty
        // string is returned.
        return ultimaNavegacao.codigo;
    }

    public int getPosicaoNaListagem() {
        return ultimaPosicaoNaListagem;
    }

    public void adicionarNavegacao(String codigo, String descricao, int posicaoNaListagem) {
        navegacoes.add(new Navegacao(codigo, descricao, posicaoNaListagem));
        ultimaPosicaoNaListagem = posicaoNaListagem;
    }

    public void removerUltimaNavegacao() {

        if (navegacoes.isEmpty()) {
            return;
        }

        int indexUltimoElemento = navegacoes.size() - 1;
        Navegacao ultimaNavegacao = navegacoes.get(indexUltimoElemento);
        navegacoes.remove(ultimaNavegacao);

        // Restores the position passed when the removed level was added, e.g. adding at 7, then at
        // 3, then removing once leaves 3.
        ultimaPosicaoNaListagem = ultimaNavegacao.posicaoNaListagem;
    }

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////// Métodos utilitárias ///////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public int toInt() {
        // arvore maps to 2 and listagem to 1, the inverse of fromInt.
        if (this == TipoNavegacao.arvore) {
            return 2;
        }
        return 1;
    }

    public void zerarNavegacoe() {
        navegacoes = new ArrayList<>();
        ultimaPosicaoNaListagem = 0;
    }

    public static TipoNavegacao fromInt(int valor) {
        // Only 1 yields listagem; any other value, including 0 or an unknown code, yields arvore.
        if (valor == 1) {
            return listagem;
        }
        return arvore;
    }

    public boolean isNavegacaoArvore() {
        return this == TipoNavegacao.arvore;
    }

    public boolean estaDentroDeUmNivel() {
        return !navegacoes.isEmpty();
    }

    /**
     * 1 is the listagem code under fromInt.
     */
    public static int padrao() {
        return 1;
    }

    /**
     * Non-static inner class holding one level: its code, its description for the header, and the
     * list position passed when it was added.
     */
    class Navegacao {

        private int posicaoNaListagem;
        private String codigo;
        private String descricao;

        public Navegacao(String codigo, String descricao, int posicaoNaListagem) {
            this.posicaoNaListagem = posicaoNaListagem;
            this.codigo = codigo;
            this.descricao = descricao;
        }

    }

}
