package br.com.fennofen.demander.negocio.estoque.uc;

import br.com.fennofen.demander.dominio.realm.model.EstoqueFilial;
import br.com.fennofen.framework.util.Data;

/**
 * Available stock of one product in one filial: the filial balance minus what other orders have
 * reserved.
 */
public class UcBuscarEstoqueDisponivelDaFilial {
    private String codProduto;
    private String codFilial;

    public UcBuscarEstoqueDisponivelDaFilial setCodProduto(final String codProduto) {
        this.codProduto = codProduto;
        return this;
    }

    public UcBuscarEstoqueDisponivelDaFilial setCodFilial(final String codFilial) {
        this.codFilial = codFilial;
        return this;
    }

    /**
     * @return O estoque disponivel em um determinado produto na filial informada levando em consideração o saldo desse produto
     * que está em outros tipo de pedidos (saldo reservado)
     */
    public double executar() {
        final EstoqueFilial estoqueFilial = EstoqueFilial.obterEstoqueFilial(codFilial, codProduto);
        // A missing filial stock row counts as zero available, not as an error.
        if (estoqueFilial == null) {
            return 0d;
        }

        // The reserved quantity is computed against the date of this filial stock snapshot,
        // converted to SQLite format.
        final double saldoReservado = new UcCalculaSaldoReservado()
                .setCodProduto(codProduto)
                .setCodFilial(codFilial)
                .setDataEstoque(Data.DateTimeToSqlLite(estoqueFilial.getDataEstoque()))
                .executar();

        // For example, 20 in the filial and 8 reserved gives 12.
        return estoqueFilial.getSaldoEstoque() - saldoReservado;
    }

}
