package br.com.fennofen.demander.negocio.itempedido;

import br.com.fennofen.demander.dominio.models_utilitarios.PrecoPorQuantidade;
import br.com.fennofen.demander.dominio.realm.model.TributacaoConfig;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostos;
import br.com.fennofen.demander.negocio.imposto.CalculoImpostosBuilder;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedException;

import io.realm.Realm;

import java.math.BigDecimal;

/**
 * The percentage typed in the product grade (Flutter) applied to the item's table price, as a
 * discount or, for an item marked as surcharge, as a surcharge, and then the order's discount over
 * discount: table 50 with 10% of discount and 5% of DSD gives 42.75. The unit price does not depend
 * on the quantity, so a preview with quantity 0 works too.
 */
public class AlteracaoPercentualDescontoGrade extends CalculoItemPedidoSemRateio {
    private final Pedido pedido;
    private final double percentual;

    public AlteracaoPercentualDescontoGrade(Pedido pedido, Produto produto, double percentual) {
        this.pedido = pedido;
        this.percentual = percentual;
        setProduto(produto);
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioDeVenda(ItemPedido itemPedido) {
        itemPedido.setPercDescontoDigitado(percentual);
        double fatorDescontoAcrescimo = itemPedido.hasDesconto() ? 1 - percentual / 100 : 1 + percentual / 100;
        double valorUnitarioDeVenda = itemPedido.getValorUnitarioDeTabela() * fatorDescontoAcrescimo
                * (1 - PedidoEmEdicao.getInstance().getPercDescontoSobreDesconto() / 100);
        return ConfigArredondamento.executar(valorUnitarioDeVenda);
    }

    @Override
    protected BigDecimal calcularNovoValorUnitarioPrecoPorQuantidade(ItemPedido itemPedido) throws ETryedException {
        PrecoPorQuantidade preco = itemPedido.obterPrecoPorQuantidade();
        itemPedido.setValorUnitarioDeTabela(preco.getValorUnitarioDeTabela());
        return calcularNovoValorUnitarioDeVenda(itemPedido);
    }

    @Override
    protected void aposCalcularValorUnitarioDeVenda(ItemPedido itemPedido) {
        itemPedido.setValorUnitarioSemDescontoSobreDesconto(ConfigArredondamento.executar(itemPedido.calcularValorUnitarioSemDescontoSobreDescconto()).doubleValue());
    }

    @Override
    protected CalculoImpostos criarCalculoImposto(ItemPedido resultado) {
        TributacaoConfig tributacaoConfig;
        try (Realm realm = RealmUtils.getRealm()) {
            tributacaoConfig = TributacaoConfig.obter(realm, pedido, produto);
        }
        return new CalculoImpostosBuilder(resultado, produto, tributacaoConfig).construirCalculoImpostos();
    }
}
