/*
 * Checks each order item whose product uses a grade against a shared list of ItemPedidoGrade rows,
 * and throws ETryedException on the first failure. Callers set inputs through the chained setters
 * and then call executar. A single itemPedido takes precedence over itensDoPedido when both are
 * set. For each item, the rows are picked by product code and must exist. Unless
 * naoValidarQtdeGrades was called, their quantities must also add up to the item quantity.
 */
package br.com.fennofen.demander.negocio.gambiarras;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.framework.exceptions.ETryedException;

import java.util.List;
import java.util.stream.Collectors;

public class UcValidarGradeNoItemPedido {

    private ItemPedido itemPedido;
    private List<ItemPedido> itensDoPedido;
    private List<ItemPedidoGrade> itensGrades;
    /**
     * Defaults to true; only naoValidarQtdeGrades turns it off, and nothing on the same instance
     * turns it back on.
     */
    private boolean validarQtdeGrades = true;

    public UcValidarGradeNoItemPedido dosItensDePedido(List<ItemPedido> itensDoPedido) {
        this.itensDoPedido = itensDoPedido;
        return this;
    }

    public UcValidarGradeNoItemPedido doItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        return this;
    }

    public UcValidarGradeNoItemPedido comOsItensDeGrades(List<ItemPedidoGrade> itensGrades) {
        this.itensGrades = itensGrades;
        return this;
    }

    public UcValidarGradeNoItemPedido naoValidarQtdeGrades() {
        this.validarQtdeGrades = false;
        return this;
    }

    public void executar() throws Exception {

        // With neither input set there is nothing to check; an empty itensDoPedido passes without
        // any check.
        if (this.itemPedido == null && this.itensDoPedido == null) {
            throw new ETryedException("É necessário passar o parâmetro 'itemPedido' ou 'itensDoPedido'.");
        }

        if (this.itemPedido != null) {
            executar(this.itemPedido);
        } else {
            for (ItemPedido item : this.itensDoPedido) {
                executar(item);
            }
        }

    }

    private void executar(ItemPedido itemPedido) throws Exception {

        Produto produto = itemPedido.getProduto();

        if (produto == null) {
            throw new ETryedException(String.format("Não foi encontrado o Produto do Item de Pedido %s.", itemPedido.getCodigo()));
        }

        // Items whose product has no grade need no rows and pass.
        if (produto.temGrade() == false) {
            return;
        }

        // Rows are matched by product code alone, so itensGrades may hold rows for every product
        // of the order and only this product's rows are kept.
        List<ItemPedidoGrade> listaDaGradeAtual = this.itensGrades.stream().filter(x -> x.getCodProduto().equals(produto.getCodigo())).collect(Collectors.toList());

        validarSeExistemGrades(listaDaGradeAtual, produto);
        validarQtdeItemComQtdeGrades(listaDaGradeAtual, itemPedido, produto);

    }

    private void validarSeExistemGrades(List<ItemPedidoGrade> listaDaGradeAtual, Produto produto) throws ETryedException {

        if (listaDaGradeAtual.isEmpty()) {
            String mensagem = String.format("Nenhuma grade foi encontrada para o item '%s'.\n\nTente adicionar a grade deste item novamente.", produto.getCodigoEDescricao());
            throw new ETryedException(mensagem);
        }

    }

    private void validarQtdeItemComQtdeGrades(List<ItemPedidoGrade> grades, ItemPedido itemPedido, Produto produto) throws ETryedException {

        // validarSeExistemGrades has already run by this point, so skipping the sum still rejects
        // an empty grade list.
        if (!validarQtdeGrades) {
            return;
        }

        double qtdeTotalDaGrade = 0;
        for (ItemPedidoGrade gradeAtual : grades) {
            qtdeTotalDaGrade += gradeAtual.getQuantidade();
        }

        // Both sides pass through Calculo.arredondar with 0 as the precision before comparison;
        // for example rows of 2, 3 and 5 sum to 10 and pass only for an item quantity of 10.
        if (Calculo.arredondar(qtdeTotalDaGrade, 0) != Calculo.arredondar(itemPedido.getQuantidade(), 0)) {
            String mensagem = String.format("A soma do detalhamento da grade '%s' está diferente da quantidade '%s' encontrada no item '%s'.\n\nTente salvar a grade deste item novamente.", Formatacao.formatarQuantidade(qtdeTotalDaGrade), Formatacao.formatarQuantidade(itemPedido.getQuantidade()), produto.getCodigoEDescricao());
            throw new ETryedException(mensagem);
        }

    }

}
