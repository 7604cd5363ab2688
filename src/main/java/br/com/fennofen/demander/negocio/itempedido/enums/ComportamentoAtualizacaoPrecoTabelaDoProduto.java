package br.com.fennofen.demander.negocio.itempedido.enums;

public enum ComportamentoAtualizacaoPrecoTabelaDoProduto {
    atualizaPrecoDeTabelaMantemDescontoAcrescimoERecalculaPrecoDeVenda,
    atualizaPrecoDeTabelaMantemPrecoDeVendaERecalculaDescontoAcrescimo,
    naoAtualizaPrecoDeTabelaMantemPrecoDeVendaEDescontoAcrescimo;

    /**
     * Only 2 and 3 select the other modes. 0, 1 and any other value all fall to the default first
     * mode, so parse never throws and never returns null.
     */
    public static ComportamentoAtualizacaoPrecoTabelaDoProduto parse(int value) {
        switch (value) {
            case 0:
            default:
                return atualizaPrecoDeTabelaMantemDescontoAcrescimoERecalculaPrecoDeVenda;
            case 2:
                return atualizaPrecoDeTabelaMantemPrecoDeVendaERecalculaDescontoAcrescimo;
            case 3:
                return naoAtualizaPrecoDeTabelaMantemPrecoDeVendaEDescontoAcrescimo;
        }
    }

    /**
     *Verifica se é o modo de comportamento Atualiza o preço de tabela. Mantem o preço de venda e recalcula o desconto/acrescimo.
     */
    public boolean atualizaPrecoDeTabelaMantemPrecoDeVendaERecalculaDescontoAcrescimo(){
        return this == atualizaPrecoDeTabelaMantemPrecoDeVendaERecalculaDescontoAcrescimo;
    }

    /**
     *Verifica se é o modo de comportamento Não atualiza preço de tabela. Mantem o preço de venda e desconto/acrescimo.
     */
    public boolean naoAtualizaPrecoDeTabelaMantemPrecoDeVendaEDescontoAcrescimo(){
        return this == naoAtualizaPrecoDeTabelaMantemPrecoDeVendaEDescontoAcrescimo;
    }
}
