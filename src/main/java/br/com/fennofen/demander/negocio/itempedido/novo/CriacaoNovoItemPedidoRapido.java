package br.com.fennofen.demander.negocio.itempedido.novo;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.negocio.itempedido.RecalculoItemPedido;
import br.com.fennofen.demander.negocio.itempedido.RetornoValorUnitarioDeVendaInicial;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

/**
 * Creates the item of a product added in the quick order, with quantity 0 (the caller sets it).
 * Its table price is the locked price when there is one, else the chosen pre-fixed price (given, or
 * taken from the list by the option's index), else the list's table value, all with the payment
 * interest factors. A locked or pre-fixed price is also the sale price; otherwise the sale price is
 * the product's initial sale price (promotion, last purchase price). Both take the order's discount
 * over discount. The item's pre-fixed option is stored one-based, 0 meaning none.
 */
public class CriacaoNovoItemPedidoRapido {
    private Produto produto;
    private int numOpcaoPrefixado;
    private Double valorTravado;
    private Double valorPreFixado;
    private Realm realm;

    public CriacaoNovoItemPedidoRapido setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    /**
     * Zero-based index of the chosen pre-fixed price.
     */
    public CriacaoNovoItemPedidoRapido setNumOpcaoPrefixado(int numOpcaoPrefixado) {
        this.numOpcaoPrefixado = numOpcaoPrefixado;
        return this;
    }

    public CriacaoNovoItemPedidoRapido setValorTravado(Double valorTravado) {
        this.valorTravado = valorTravado;
        return this;
    }

    public CriacaoNovoItemPedidoRapido setValorPreFixado(Double valorPreFixado) {
        this.valorPreFixado = valorPreFixado;
        return this;
    }

    public CriacaoNovoItemPedidoRapido setRealm(Realm realm) {
        this.realm = realm;
        return this;
    }

    public ItemPedido executar() throws Exception {
        produto.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
        ListaPrecoProduto listaPrecoProduto = produto.getListaPrecoProduto();

        ItemPedido itemPedido = new ItemPedido(listaPrecoProduto);
        itemPedido.setCodProduto(produto.getCodigo());
        itemPedido.setUniqueIDPedido(PedidoEmEdicao.getInstance().getUniqueIdPedido());
        itemPedido.setCodListaPreco(PedidoEmEdicao.getInstance().getCodListaPreco());
        itemPedido.setQuantidade(0);
        itemPedido.setPrecisaExportar(true);
        itemPedido.setDataHoraCadastro(Data.Agora());
        itemPedido.setTipoTelaEmissao(1);
        itemPedido.preencherQtdeEmbalagemItemPedido();

        Double valorFixo = obterValorFixo(listaPrecoProduto, itemPedido);
        double valorUnitarioDeTabela;
        double valorUnitarioDeVenda;
        if (valorFixo != null) {
            valorUnitarioDeTabela = Calculo.aplicarFatoresDeJurosDesc(valorFixo, produto.getFatoresDeJurosDesc());
            valorUnitarioDeVenda = aplicarDescontoSobreDesconto(valorUnitarioDeTabela);
        } else {
            valorUnitarioDeTabela = produto.getPrecoTabelaDouble();
            valorUnitarioDeVenda = new RetornoValorUnitarioDeVendaInicial().setProduto(produto).setRealm(realm).aplicarDSD().executar();
        }

        itemPedido.setValorUnitarioDeTabela(valorUnitarioDeTabela);
        itemPedido.setValorUnitarioDeVenda(valorUnitarioDeVenda);

        produto.setItemPedido(itemPedido);
        return itemPedido;
    }

    /**
     * The item of a product shown in the grade matrix, still with quantity 0 but with its unit
     * values (with taxes, discount percentage) worked out as for one unit, so the grade can show
     * them before a quantity is typed.
     */
    public ItemPedido criarItemPedidoGradeMatriz() throws Exception {
        ItemPedido itemPedido = executar();

        itemPedido.setQuantidade(1);
        recalcular(itemPedido);
        double valorUnitarioComImpostos = itemPedido.getValorUnitarioComImpostos();

        itemPedido.setQuantidade(0);
        recalcular(itemPedido);
        itemPedido.setValorUnitarioComImpostos(valorUnitarioComImpostos);
        return itemPedido;
    }

    private void recalcular(ItemPedido itemPedido) throws Exception {
        new RecalculoItemPedido()
                .setItemPedido(itemPedido)
                .setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
                .recarregarLPP(false)
                .executar();
    }

    /**
     * The locked price, else the pre-fixed one; null when the product has neither.
     */
    private Double obterValorFixo(ListaPrecoProduto listaPrecoProduto, ItemPedido itemPedido) {
        if (valorTravado != null && valorTravado > 0) {
            return valorTravado;
        }
        if (valorPreFixado != null && valorPreFixado > 0) {
            itemPedido.setNumOpcaoPrecoPreFixado(numOpcaoPrefixado + 1);
            return valorPreFixado;
        }
        if (listaPrecoProduto.temValoresPreFixadosValidos() && numOpcaoPrefixado < listaPrecoProduto.getValoresPreFixadosValidos().size()) {
            itemPedido.setNumOpcaoPrecoPreFixado(numOpcaoPrefixado + 1);
            return listaPrecoProduto.getValoresPreFixadosValidos().get(numOpcaoPrefixado);
        }
        return null;
    }

    private double aplicarDescontoSobreDesconto(double valor) {
        double percDescontoSobreDesconto = PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto();
        if (percDescontoSobreDesconto <= 0) {
            return valor;
        }
        return valor * Calculo.obterFatorMultiplicador(-percDescontoSobreDesconto);
    }
}
