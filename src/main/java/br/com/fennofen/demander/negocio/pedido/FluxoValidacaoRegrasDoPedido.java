/*
 * Runs the full set of business-rule checks on the order currently being edited, before it may be
 * saved. executar reads the original order from the PedidoEmEdicao singleton and stores it and its
 * client in fields that every private helper reads. It then calls the checks in a fixed sequence.
 * Each check is either a validation object configured through chained setters and run with
 * executar, or an inline test that throws. The first check that throws ends the sequence and its
 * exception reaches the caller. Item lists, the freight policy and the highlighted discount come
 * from PedidoEmEdicao rather than from the order object.
 */
package br.com.fennofen.demander.negocio.pedido;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.domain.cota_carregamento.UcValidarCotaDeCarregamento;
import br.com.fennofen.demander.domain.tipo_pedido.UcValidarListaPrecoPeloTipoPedido;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.gambiarras.UcValidarValorPedidoItens;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.itempedido.validacao.ValidacaoQuantidadeZeroPedido;
import br.com.fennofen.demander.negocio.pedido.desconto.FluxoValidacaoDescontoPedido;
import br.com.fennofen.demander.negocio.pedido.use_case.UcValidaMargemContribuicao;
import br.com.fennofen.demander.negocio.pedido.validacao.UcValidaQtdeMinimaUnidades;
import br.com.fennofen.demander.negocio.pedido.validacao.UcValidaSaldoFlexDoPedido;
import br.com.fennofen.demander.negocio.pedido.validacao.UcValidarLimitesQtdeListaPreco;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoClienteFilialVendedor;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoCondPagRestrita;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoConfigTipoPedidoCliente;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoDescontoDestacado;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoDescontoMaximoHierarquiaLiberacao;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoEnderecoEntrega;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoFilialUnidade;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoFormaPagRestrita;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoLimiteDeCredito;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoListaPrecoRestrita;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoPedidoRelacionado;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoPoliticaFrete;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoRedespacho;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoSugestaoDeFrete;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoTipoFreteLiberadoPorFilial;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoTiposPedidoLiberados;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoTransportadora;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoValorMinCondPagamentoPedido;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoValorMinFormaPagamentoPedido;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoValorMinVendedor;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoValorMinimoListaPreco;
import br.com.fennofen.demander.negocio.pedido.validacao.ValidacaoValorMinimoPorEstado;
import br.com.fennofen.demander.negocio.vendedor.CtrlRegraEmissaoPedidoParaCliente;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

public class FluxoValidacaoRegrasDoPedido {

    /**
     * Filled only by executar; every private helper reads these fields, so the helpers depend on
     * executar having run first.
     */
    private Cliente cliente;
    private Pedido pedido;

    public void executar() throws Exception {
        // The order is taken from the editing session, not passed in, so executar only makes sense
        // while PedidoEmEdicao holds an order; a null order here would fail on the next line
        // before any rule runs.
        this.pedido = PedidoEmEdicao.getInstance().getPedidoOriginal();
        cliente = pedido.getCliente();


        // The first exception ends the method, so when several rules fail, this order decides
        // which message the user sees; moving a call changes that.
        validarQuantidadeZero();
        validarLimiteDeCredito();
        validarRegrasDoCliente();
        validarRegrasCondicaoPagamento();
        validarDadosRestritos();
        validarRegrasFormaPagamento();
        validarValorMinimoPorEstado();
        validarValorMinimoDaListaPreco();
        validarValorMinVendedor();

        validarListaPrecoLiberadaPeloTipoPedido();

        validarSugestaoFrete();
        validarMargemContribuicao();
        validarSaldoFlex();
        validacaoTiposPedidoLiberados();


        // The discount checks are skipped entirely when the pricing-policy module is enabled
        // or the order type ignores discount validations.
        if(validarDescontosDoPedido()) {
            validarDescontoPedido();
            validarDescontoDestacado();
            validarDescontoMaximoLiberacaoPedido();
            // Runs last in the discount block, after the order, highlighted and hierarchy discount
            // checks, and like them only when validarDescontosDoPedido returns true.
            new ValidacaoPedidoRelacionado(pedido).ValidarDescontoMaximo();
        }

        validarQtdeMinimaUnidadesPorTipoPedido();
        validarQtdeMinimaUnidadesPorListaPreco();
        validarQtdeItensComQtdeItensDoPedido();
        validarItensDoPedido();
        validarCoordenadasDoEnderecoSePrecisar();

        validarClienteFilialVendedor();
        validarConfigTipoPedidoCliente();
        validarCotaDeCarregamento();
        validarTipoFreteLiberadoPorFilial();
        validacaoTransportadora();
        validarFilialUnidade();
        validacaoRedespacho();
        validarPolitcaFrete();
        // The comparison between the order value and its items runs near the end, after every
        // per-item rule has passed.
        validarValorPedidoComItensPedido();
        validarEnderecosDeEntrega();
    }

    /**
     * The freight policy comes from the editing session, not from the order object.
     */
    private void validarPolitcaFrete() throws Exception {
        new ValidacaoPoliticaFrete()
            .setPedido(pedido)
            .setPoliticaFrete(PedidoEmEdicao.getInstance().getPoliticaFrete())
            .executar();
    }

    private void validarEnderecosDeEntrega() throws Exception {
        new ValidacaoEnderecoEntrega()
                .setPedido(pedido)
                .executar();
    }

    /**
     * Receives the session's item list together with the order, so the check can work over every
     * item of the order being edited.
     */
    private void validarMargemContribuicao() throws Exception {
        new UcValidaMargemContribuicao()
            .setPedido(pedido)
            .setItensDoPedido(PedidoEmEdicao.getInstance().getItensDoPedido())
            .executar();
    }

    /**
     * Runs three restriction checks in turn: the price list against the branch unit, then the
     * payment form, then the payment condition. The last two each receive the client, the
     * order-type configuration and the order's payment data.
     */
    private void validarDadosRestritos() throws Exception {
        new ValidacaoListaPrecoRestrita()
                .setFilialUnidade(pedido.getFilialUnidade())
                .setListaPreco(pedido.getListaPreco())
                .executar();

        new ValidacaoFormaPagRestrita()
                .setConfigTipoPedido(pedido.getConfigTipoPedido())
                .setCliente(pedido.getCliente())
                .setCondicaoPagamento(pedido.getCondicaoPagamento())
                .setFormaPagamento(pedido.getFormaPagamento())
                .executar();

        new ValidacaoCondPagRestrita()
                .setCliente(pedido.getCliente())
                .setCondicaoPagamento(pedido.getCondicaoPagamento())
                .setFormaPagamento(pedido.getFormaPagamento())
                .setConfigTipoPedido(pedido.getConfigTipoPedido())
                .setListaPreco(pedido.getListaPreco())
                .executar();
    }


    /**
     * Nothing is passed in, so whatever this check examines it obtains by itself.
     */
    private void validarQuantidadeZero() throws Exception {
        new ValidacaoQuantidadeZeroPedido().executar();
    }


    private void validarSaldoFlex() throws Exception {
        new UcValidaSaldoFlexDoPedido()
            .setPedido(pedido)
            .setItensDoPedido(PedidoEmEdicao.getInstance().getItensDoPedido())
            .executar();
    }

    /**
     * The highlighted discount value is read from the editing session rather than from the order.
     */
    private void validarDescontoDestacado() throws Exception {
        new ValidacaoDescontoDestacado()
            .setDescontoDestacado(PedidoEmEdicao.getInstance().getValorDescontoDestacado())
            .executar();
    }

    /**
     * Uses the logged-in seller here, while validarRegrasDoCliente and
     * validarClienteFilialVendedor use the selected seller.
     */
    private void validacaoTiposPedidoLiberados() throws Exception {
        new ValidacaoTiposPedidoLiberados()
            .setTipoPedido(pedido.getConfigTipoPedido())
            .setVendedor(Util.getVendedorLogado())
            .executar();
    }

    private void validacaoTransportadora() throws Exception {
        new ValidacaoTransportadora().setPedido(pedido).executar();
    }

    private void validarFilialUnidade() throws Exception {
        new ValidacaoFilialUnidade()
            .setFilialUnidade(pedido.getFilialUnidade())
            .setCliente(pedido.getCliente())
            .executar();

    }

    private void validacaoRedespacho() throws Exception {
        new ValidacaoRedespacho().setPedido(pedido).executar();
    }

    private void validarSugestaoFrete() throws Exception {
        // When the configuration says freight is not suggested, the freight value is not checked
        // at all.
        if(!ConfiguracoesAdicionais.isSugestaoFreteNaoSugerir()) {
            new ValidacaoSugestaoDeFrete()
                .setValorFrete(pedido.getValorFrete())
                .executar();
        }
    }


    private void validarLimiteDeCredito() throws Exception {
        // The credit-limit validator is held by the editing session; null means no credit check
        // was set up for this order, and the step is skipped.
        ValidacaoLimiteDeCredito validacaoLimiteDeCredito = PedidoEmEdicao.getInstance().getValidacaoLimiteDeCredito();
        if (validacaoLimiteDeCredito != null) {
            // The return value is not used here; only an exception thrown by precisaBloquear stops
            // the save.
            validacaoLimiteDeCredito.precisaBloquear(pedido.getValorTotalPedido());
        }
    }

    /**
     * Método que valida se pode emitir o pedido para esse cliente
     *
     * @throws Exception
     */
    private void validarRegrasDoCliente() throws Exception {
        // With no client on the order, the client emission rules are skipped rather than failing.
        if (cliente == null) {
            return;
        }
        CtrlRegraEmissaoPedidoParaCliente.verificarEmissaoPedidoParaEsseCliente(Util.getVendedorSelecionado(), cliente, true);
    }

    private void validarRegrasCondicaoPagamento() throws Exception {
        new ValidacaoValorMinCondPagamentoPedido().setPedido(pedido).executar();
    }

    private void validarRegrasFormaPagamento() throws Exception {
        new ValidacaoValorMinFormaPagamentoPedido().setPedido(pedido).executar();
    }

    private void validarValorMinimoPorEstado() throws Exception {
        new ValidacaoValorMinimoPorEstado().setPedido(pedido).executar();
    }

    private void validarValorMinimoDaListaPreco() throws Exception {
        new ValidacaoValorMinimoListaPreco().setPedido(pedido).executar();
    }

    private void validarValorMinVendedor() throws Exception {
        new ValidacaoValorMinVendedor().setPedido(pedido).executar();
    }

    private void validarListaPrecoLiberadaPeloTipoPedido() throws Exception {
        new UcValidarListaPrecoPeloTipoPedido()
            .setTipoPedido(pedido.getConfigTipoPedido())
            .setListaPreco(pedido.getListaPreco())
            .executar();
    }

    /**
     * The maximum discount percentage is computed by the order itself and handed to the discount
     * flow together with the order.
     */
    private void validarDescontoPedido() throws Exception {
        new FluxoValidacaoDescontoPedido()
            .setPedido(pedido)
            .setPercentualDesconto(pedido.calcularDescontoMaximoDoPedido())
            .executar();
    }


    /**
     * Compares the in-memory item list with the item count stored on the order. For example, 5
     * listed items against a stored count of 4 throws, with the message formatted with 5 and then
     * 4, asking the user to save again.
     */
    private void validarQtdeItensComQtdeItensDoPedido() throws Exception {
        List<ItemPedido> itensDoPedido = PedidoEmEdicao.getInstance().getItensDoPedido();
        if (itensDoPedido.size() != pedido.getQtdeItens()) {
            String msg = String.format(
                    RString.obter(R.string.qtde_itens_x_diferente_pedido_x_salve_novamente),
                    itensDoPedido.size(),
                    pedido.getQtdeItens());
            throw new Exception(msg);
        }
    }

    private void validarDescontoMaximoLiberacaoPedido() throws Exception {
        new ValidacaoDescontoMaximoHierarquiaLiberacao()
            .setPedido(pedido)
            .executar();
    }

    private void validarQtdeMinimaUnidadesPorTipoPedido() throws Exception {
        new UcValidaQtdeMinimaUnidades()
            .setPedido(pedido)
            .setItensDoPedido(PedidoEmEdicao.getInstance().getItensDoPedido())
            .executar();
    }

    /**
     * Checks the quantities of every item in the session against the limits of the order's price
     * list.
     */
    private void validarQtdeMinimaUnidadesPorListaPreco() throws Exception {
        List<ItemPedido> itensDoPedido = PedidoEmEdicao.getInstance().getItensDoPedido();

        new UcValidarLimitesQtdeListaPreco()
            .setListaPreco(pedido.getListaPreco())
            .setItensDoPedido(itensDoPedido)
            .executar();
    }

    private void validarItensDoPedido() throws Exception {
        // Inside this loop pedido is the current item and shadows the field. Each item is run
        // through the item rule flow in saving mode, and the first failing item stops the loop.
        for (ItemPedido pedido : PedidoEmEdicao.getInstance().getItensDoPedido()) {

            new FluxoValidacaoRegrasItemPedido()
                    .setItemPedido(pedido)
                    .estaSalvandoPedido()
                    .executar();
        }
    }

    private void validarCoordenadasDoEnderecoSePrecisar() throws Exception {
        // Only applies when the logged-in seller is set to require address coordinates on orders.
        if (Util.getVendedorLogado().validarCoordenadasDoEnderecoNoPedido()) {
            EnderecoEntrega enderecoEntrega = EnderecoEntrega.copiarByUniqueId(pedido.getUniqueIdEnderecoEntrega());
            // A delivery address that cannot be found (null) passes; only a found address whose
            // latitude and longitude Util rejects blocks the order.
            if (enderecoEntrega != null && !Util.isLatLngValida(enderecoEntrega.getLatitude(), enderecoEntrega.getLongitude())) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.endereco_nao_utilizado_pedido_sem_lat_lng));
            }
        }
    }

    private void validarClienteFilialVendedor() throws Exception {
        new ValidacaoClienteFilialVendedor()
            .setCliente(pedido.getCliente())
            .setFilialUnidade(pedido.getFilialUnidade())
            .setVendedor(Util.getVendedorSelecionado())
            .executar();
    }

    private void validarConfigTipoPedidoCliente() throws Exception {
        new ValidacaoConfigTipoPedidoCliente()
                .setCliente(pedido.getCliente())
                .setConfigTipoPedido(pedido.getConfigTipoPedido())
                .executar();
    }

    /**
     * The loading-quota check is configured with the option named for calling the API only when
     * there is internet, then run.
     */
    private void validarCotaDeCarregamento() throws Exception {
        new UcValidarCotaDeCarregamento()
            .setPedido(pedido)
            .validarNaApiSomenteSeTiverInternet()
            .executar();
    }


    private void validarTipoFreteLiberadoPorFilial() throws Exception {
        new ValidacaoTipoFreteLiberadoPorFilial()
                .setFilialUnidade(pedido.getFilialUnidade())
                .setTipoFrete(pedido.getObjTipoFrete())
                .executar();
    }

    /**
     * Compares the order's value with the session's item list; it runs after the per-item rules
     * and the freight and delivery checks above it.
     */
    private void validarValorPedidoComItensPedido() throws Exception {
        new UcValidarValorPedidoItens()
            .doPedido(pedido)
            .dosItensDePedido(PedidoEmEdicao.getInstance().getItensDoPedido())
            .executar();
    }

    /**
     * Returns false when the pricing-policy module is enabled. Otherwise it returns true unless
     * the order type ignores discount validations. The order type is read from the editing
     * session, not from pedido.getConfigTipoPedido(). Example: module disabled and a type without
     * the ignore flag gives true, so all four discount checks run.
     */
    private boolean validarDescontosDoPedido() {
        if(ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaHabilitado()) {
            return false;
        }
        return !PedidoEmEdicao.getInstance().getConfigTipoPedido().isIgnorarValidacoesDesconto();
    }

}
