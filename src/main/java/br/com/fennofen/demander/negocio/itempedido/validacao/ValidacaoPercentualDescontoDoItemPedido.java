/*
 * Checks whether a percentage discount typed for an order item is allowed, and either blocks the
 * item or reports yes/no. Callers set the item, which also captures the client of the order being
 * edited, and the percentage, then call validarDescontoAplicado or podeAplicar. Both run the same
 * chain: product rules first, then the client's own limit, then the order-value range limit, then
 * the product's configured maximum plus tolerance. The first limit that applies decides the
 * outcome, and later ones are skipped. A violation is raised as an exception;
 * validarDescontoAplicado turns it into a block on the item, while podeAplicar turns it into a
 * boolean.
 */
package br.com.fennofen.demander.negocio.itempedido.validacao;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.DescontoValorPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.infraestrutura.util.BooleanUtil;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.exceptions.PercentualDescontoItemPedidoException;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Formatacao;
import br.com.fennofen.framework.util.StringUtils;

public class ValidacaoPercentualDescontoDoItemPedido {
    /**
     * Passed as the precision argument to every BooleanUtil.compararDoubleMaiorQue call below, so
     * all limit comparisons share it.
     */
    private int casasDecimais = 2;
    private ItemPedido itemPedido;
    private double percentualDesconto;
    private Cliente cliente;

    /**
     * Must be called while PedidoEmEdicao holds an order, because the client is read from that
     * order's original here and kept for later checks.
     */
    public ValidacaoPercentualDescontoDoItemPedido setItemPedido(ItemPedido itemPedido) {
        this.itemPedido = itemPedido;
        this.cliente = PedidoEmEdicao.getInstance().getPedidoOriginal().getCliente();
        return this;
    }

    public ValidacaoPercentualDescontoDoItemPedido setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
        return this;
    }

    /**
     * Runs the full chain and blocks the item instead of throwing when a limit is exceeded.
     * Anything other than ETryedExceptionSemSentry propagates to the caller.
     */
    public void validarDescontoAplicado() throws Exception{
        try {
            // A discount at or below the client tolerance is accepted without checking product
            // rules or any limit. For example, with a tolerance of 2, a discount of 1.5 returns
            // here.
            if (percentualDesconto <= ConfiguracoesAdicionais.getInstance().obterPercToleranciaMaximoDeDescontoDoCliente()) {
                return;
            }

            validarRegrasDoProduto();

            // When the order type says to ignore discount validation, product rules have still
            // been enforced above, but no maximum is checked.
            if (!precisaValidarDescontoMaximo()) {
                return;
            }

            // In this mode the item-level maximums are not checked here at all.
            if (Util.getClienteFennofen().isValidacaoDescontoMaximoPedido_DescontoMaximoPedido()) {
                return;
            }

            // The client rule wins over the order-range and product rules: if the client has a
            // discount configured, the method ends here whether or not the order-range table has
            // records.
            if (entrouNaValidacaoDescontoPorCliente()) {
                return;
            }

            if (entrouNaValidacaoDescontoPorFaixaPedido()) {
                return;
            }

            validarConfigValidacaoDescontoMaximo();

        } catch (ETryedExceptionSemSentry e) {
            // The message comes from the order being edited and is stored on the item through
            // bloquearItem; whatever obterMensagemBloqueioDescontoOrThrows throws propagates out
            // of this method.
            String mensagem = PedidoEmEdicao.getInstance().obterMensagemBloqueioDescontoOrThrows(e);
            this.itemPedido.bloquearItem(mensagem);
        }
    }

    /**
     * Answers whether the discount may be applied, without blocking the item. Unlike
     * validarDescontoAplicado, it has no tolerance shortcut, no order-type skip and no early exit
     * for the DescontoMaximoPedido mode.
     */
    public boolean podeAplicar() {

        try {
            final boolean rateioDescontoPedidoEmProdutosSemDesconto = Util.getClienteFennofen().isRatearDescontoPedidoEmProdutosSemDesconto();
            // With pro-rating of the order discount enabled, an item that already carries a manual
            // discount cannot receive this one.
            if (rateioDescontoPedidoEmProdutosSemDesconto && this.itemPedido.getDescontoManual() > 0) {
                return false;
            }

            validarRegrasDoProduto();

            if (entrouNaValidacaoDescontoPorCliente()) {
                return true;
            }

            if (entrouNaValidacaoDescontoPorFaixaPedido()) {
                return true;
            }

            validarConfigValidacaoDescontoMaximo();

            return true;

        }  catch (ETryedExceptionSemSentry e ) {
            // A limit violation still counts as applicable if the order being edited yields a
            // block message; only if that lookup throws is the answer false.
            try {
                PedidoEmEdicao.getInstance().obterMensagemBloqueioDescontoOrThrows(e);
                return true;
            } catch (Exception ex) {
                return false;
            }
        } catch (ETryedException e) {
            return false;
        }
    }

    /**
     * Compares against the product's maximum plus the client tolerance. For example, with a
     * maximum of 10 and a tolerance of 2 the limit is 12, so a discount of 12.5 throws and 12
     * passes. Both configuration modes below run the same comparison and build the same messages;
     * in any other mode nothing is checked.
     */
    private void validarConfigValidacaoDescontoMaximo() throws ETryedException {

        double perc_descontoMax_ConfigProduto = itemPedido.obterPercDescontoMaximoPermitido();
        double perc_descontoMaximo_somandoTolerancia = perc_descontoMax_ConfigProduto + ConfiguracoesAdicionais.getInstance().obterPercToleranciaMaximoDeDescontoDoCliente();

        if (Util.getClienteFennofen().isValidacaoDescontoMaximoPedido_Ambos()) {
            if (BooleanUtil.compararDoubleMaiorQue(percentualDesconto, perc_descontoMaximo_somandoTolerancia, casasDecimais)) {
                String edtDescricao = String.format( getMensagemErro(RString.obter(R.string.do_produto)),
                        itemPedido.getCodigoAndDescricao(),
                        StringUtils.formatarPercentual(percentualDesconto),
                        StringUtils.formatarPercentual(perc_descontoMaximo_somandoTolerancia));

                String mensagemErro = String.format(RString.obter(R.string.o_desconto_maximo_permitido_e_s), Formatacao.FormatarPercentual(perc_descontoMaximo_somandoTolerancia));
                throw new PercentualDescontoItemPedidoException(edtDescricao, mensagemErro);
            }

        } else if (Util.getClienteFennofen().isValidacaoDescontoMaximoPedido_DescontoMaximoProdutos()
                && BooleanUtil.compararDoubleMaiorQue(percentualDesconto, perc_descontoMaximo_somandoTolerancia, casasDecimais)) {

            String v1 = getMensagemErro(RString.obter(R.string.do_produto));

            String edtDescricao = String.format( v1,
                    itemPedido.getCodigoAndDescricao(),
                    StringUtils.formatarPercentual(percentualDesconto),
                    StringUtils.formatarPercentual(perc_descontoMaximo_somandoTolerancia));

            String mensagemErro = String.format(RString.obter(R.string.o_desconto_maximo_permitido_e_s), Formatacao.FormatarPercentual(perc_descontoMaximo_somandoTolerancia));
            throw new PercentualDescontoItemPedidoException(edtDescricao, mensagemErro);
        }
    }

    /**
     * Enforces the product-side rules in a fixed order, and the first one that fails throws:
     * discount not allowed (flag equal to 0), locked price unless the configuration allows it,
     * prefixed values, and promotional price unless the client allows discounts on promotions.
     */
    private void validarRegrasDoProduto() throws ETryedException{
        if (itemPedido.getProduto().getPermiteDesconto() == 0) {
            String edtMsg = String.format(RString.obter(R.string.o_produto_s_nao_permite_desconto),
                    itemPedido.getCodigoAndDescricao());

            String msgCustomizadaAoUser = RString.obter(R.string.o_produto_nao_permite_desconto);
            throw new PercentualDescontoItemPedidoException(edtMsg, msgCustomizadaAoUser);
        }

        // One shared template; each rule fills its second slot with its own reason.
        String tpl = RString.obter(R.string.nao_e_possivel_dar_o_desconto_no_produto_s_pois_o_s);

        if (itemPedido.getListaPrecoProduto().temPrecoTravado() && !ConfiguracoesAdicionais.getInstance().isPermitirDescontoEmProdutoComPrecoTravado()) {

            String v = String.format(tpl,
                    itemPedido.getCodigoAndDescricao(),
                    RString.obter(R.string.preco_esta_travado));

            String edtDescricao = v;
            String msgCustomizadaAoUser = RString.obter(R.string.produto_com_preco_travado);
            throw new PercentualDescontoItemPedidoException(edtDescricao, msgCustomizadaAoUser);
        }

        if (itemPedido.getListaPrecoProduto().temValoresPreFixadosValidos()) {
            String edtTitulo = String.format(tpl,
                    itemPedido.getCodigoAndDescricao(),
                    RString.obter(R.string.preco_e_prefixado));

            String msgCustomizadaAoUser = RString.obter(R.string.produto_com_preco_prefixado);
            throw new PercentualDescontoItemPedidoException(edtTitulo, msgCustomizadaAoUser);
        }

        if (itemPedido.getListaPrecoProduto().temPromocao()
                && !Util.getClienteFennofen().isPermiteDescontoEmPromocao()) {
            String edtDescricao = String.format(tpl,
                    itemPedido.getCodigoAndDescricao(),
                    RString.obter(R.string.preco_e_promocional));

            String msgCustomizadaAoUser = RString.obter(R.string.produto_com_preco_promocional);
            throw new PercentualDescontoItemPedidoException(edtDescricao, msgCustomizadaAoUser);
        }
    }

    /**
     * Returns false when the client has no discount configured, so the caller moves to the next
     * rule. Returns true when the discount is within the client's limit, which includes tolerance
     * and commercial agreement. Throws when the discount is above that limit.
     */
    private boolean entrouNaValidacaoDescontoPorCliente() throws ETryedExceptionSemSentry {
        if (cliente.existeDescontoConfigurado()) {
            // ACIMA DO DESCONTO DE CLIENTE
            if (BooleanUtil.compararDoubleMaiorQue(percentualDesconto, cliente.getPercDescontoComToleranciaEAcordoComercial(), casasDecimais)) {

                String v = getMensagemErro(RString.obter(R.string.do_cliente));

                String edtDescricao = String.format(v,
                        itemPedido.getCodigoAndDescricao(),
                        StringUtils.formatarPercentual(percentualDesconto),
                        StringUtils.formatarPercentual(cliente.getPercDescontoComToleranciaEAcordoComercial()));

                String mensagemErro = String.format(RString.obter(R.string.o_desconto_maximo_para_clientes_pemitido_e_s), Formatacao.FormatarPercentual(cliente.getPercDescontoComToleranciaEAcordoComercial()));
                throw new PercentualDescontoItemPedidoException(edtDescricao, mensagemErro);
            }
            return true;
        }

        return false;
    }

    /**
     * Applies only when DescontoValorPedido has any record. The limit is looked up from the value
     * of the order's products without discount, including this item, so the same percentage can
     * pass or fail depending on the order total.
     */
    private boolean entrouNaValidacaoDescontoPorFaixaPedido() throws ETryedExceptionSemSentry {

        if (DescontoValorPedido.existeRegistroNaTabela()) {

            final PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();
            // VALIDAR VALOR DO PEDIDO x DESCONTO MAXIMO PEMITIDO
            final double valorProdutos = pedidoEmEdicao.getValorProdutosSemDescontoComEsteItemPedido(itemPedido);

            final double percentualMaximoComToleranciaEAcordoComercial = DescontoValorPedido.getPercentualMaximoComToleranciaEAcordoComercial(valorProdutos);


            // ACIMA DO DESCONTO PERMITIDO POR VALOR DO PEDIDO
            if (BooleanUtil.compararDoubleMaiorQue(percentualDesconto, percentualMaximoComToleranciaEAcordoComercial, casasDecimais)) {
                String v = getMensagemErro(RString.obter(R.string.por_faixa_de_pedido));

                String edtDescricao = String.format(v,
                        itemPedido.getCodigoAndDescricao(),
                        StringUtils.formatarPercentual(percentualDesconto),
                        StringUtils.formatarPercentual(percentualMaximoComToleranciaEAcordoComercial));

                String mensagemErro = String.format(RString.obter(R.string.o_desconto_maximo_por_valor_do_pedido_e_s),
                        Formatacao.FormatarPercentual(percentualMaximoComToleranciaEAcordoComercial));

                throw new PercentualDescontoItemPedidoException(edtDescricao, mensagemErro);
            }
            return true;
        }

        return false;
    }

    /**
     * Joins the common prefix, the rule-specific complement and the "de %s" suffix with spaces.
     * Callers format the result with three values: the item code and description, the applied
     * percentage and the maximum.
     */
    private String getMensagemErro(String complemento) {
        return RString.obter(R.string.o_desconto_aplicado_no_item_s_de_s_ficou_acima_do_desconto_maximo)
                + " " + complemento + " " +
                RString.obter(R.string.de_s);
    }

    /**
     * With no order-type configuration the maximum is always checked; otherwise that configuration
     * can switch the check off.
     */
    private boolean precisaValidarDescontoMaximo() {
        if (PedidoEmEdicao.getInstance().getConfigTipoPedido() == null) {
            return true;
        }

        return !PedidoEmEdicao.getInstance().getConfigTipoPedido().ignorarValidacaoDescontoComSaldoFlexHabilitado();
    }
}
