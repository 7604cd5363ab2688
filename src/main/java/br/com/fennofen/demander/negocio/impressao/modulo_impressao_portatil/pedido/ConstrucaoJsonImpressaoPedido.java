/*
 * Builds the JSONObject that describes an order for portable printing. It holds a header with
 * company, customer and order data, one line per item, and a footer with taxes, freight, discount,
 * total and payment data. setPedido must be called before executar, which runs the header, item
 * and footer builders in order on one shared object. Two configurable text templates, the
 * recipient text and the order-data text, have their "{...}" tags replaced with values from the
 * order and its customer. Money values are formatted with the company's configured number of
 * decimal places.
 */
package br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.pedido;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.util.BigDecimalUtils;
import br.com.fennofen.framework.util.Data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConstrucaoJsonImpressaoPedido
{
    private Pedido pedido;
    private String erroTag = "{ERRO_TAG}";

    public ConstrucaoJsonImpressaoPedido setPedido(Pedido pedido)
    {
        this.pedido = pedido;
        return this;
    }

    /**
     * Each builder adds keys to the same object, and a later builder would overwrite a key with
     * the same name.
     */
    public JSONObject executar() throws Exception
    {
        JSONObject json = new JSONObject();

        montarCabecalho(json);
        obterLinhasDosItensDoPedido(json);
        obterLinhasRodape(json);

        return json;
    }

    private void montarCabecalho(JSONObject json) throws Exception
    {
        json.put("nome_empresa", Util.getClienteFennofen().getNomeFantasia());
        json.put("cnpj_empresa", Util.getClienteFennofen().getCNPJ());
        json.put("ie_empresa", Util.getClienteFennofen().getIE());
        json.put("telefone_empresa", Util.getClienteFennofen().getTelefones());

        json.put("numero_pedido", pedido.getNumPedido());
        // The emission date is sent as day/month/year with hours and minutes, for example
        // "05/03/2024 14:30".
        json.put("data_hora_pedido", Data.FormatDate("dd/MM/yyyy HH:mm", pedido.getDataEmissao()));
        json.put("cod_cliente", pedido.getCodCliente());

        // The issuer text is sent as configured, with no tag replacement, unlike the recipient and
        // order-data texts below.
        json.put("textoEmitenteParaImpressaoPedido", ConfiguracoesAdicionais.getInstance().obterTextoEmitenteParaImpressaoPedido());

        json.put("textoDestinatarioParaImpressaoPedido", obterTextoDestinatario());
        json.put("textoDadosPedidoParaImpressaoPedido", obterTextoDadosPedido());

        // Any setting other than IMC_NOME_RAZAO or IMC_NOME_FANTASIA sends both keys.
        switch (ConfiguracoesAdicionais.getInstance().obterNomeClienteParaImpressaoPedido())
        {
            case ConfiguracoesAdicionais.IMC_NOME_RAZAO:
                json.put("nome_razao_cliente", pedido.getCliente().getNomeRazao());
                break;
            case ConfiguracoesAdicionais.IMC_NOME_FANTASIA:
                json.put("nome_fantasia_cliente", pedido.getCliente().getNomeFantasia());
                break;
            default:
                json.put("nome_razao_cliente", pedido.getCliente().getNomeRazao());
                json.put("nome_fantasia_cliente", pedido.getCliente().getNomeFantasia());
        }

        // Falls back to the literal "Pedido" when the order has no type configuration.
        json.put("tipo_pedido", pedido.getConfigTipoPedido() != null ? pedido.getConfigTipoPedido().getDescTipoPedido() : "Pedido");

        // The customer's address, document and state registration are sent only when not empty, so
        // the printer must treat these keys as optional. The document is sent with the CPF/CNPJ
        // mask applied.
        if (!Util.isEmpty(pedido.getCliente().getEnderecoCompletoComCidade()))
            json.put("endereco_cliente", pedido.getCliente().getEnderecoCompletoComCidade());

        if (!Util.isEmpty(pedido.getCliente().getCpfCnpj()))
            json.put("documento_cliente", Util.obterMascaraCpfCnpj(pedido.getCliente().getCpfCnpj()));

        if (!Util.isEmpty(pedido.getCliente().getInscricaoEstadualPessoaFisica()))
            json.put("ie_cliente", pedido.getCliente().getInscricaoEstadualPessoaFisica());
    }

    /**
     * Unit count and item count come from different sources. qtde_unidades is the sum of each
     * item's quantity worked out here, for example 2 and 3.5 give 5.5, while qtde_itens comes from
     * the order's own getQtdeItens.
     */
    private void obterLinhasDosItensDoPedido(JSONObject json) throws Exception
    {
        JSONArray itens = new JSONArray();
        double quantidadeUnidades = 0;

        for(ItemPedido itemPedido : pedido.getItensPedido())
        {
            JSONObject jsonItem = new JSONObject();

            quantidadeUnidades += itemPedido.getQuantidade();

            jsonItem.put("descricao", obterDescricaoItem(itemPedido));
            // Builds a text such as "<quantity> X <unit price>", with the quantity formatted using
            // thousands separators and the price as money.
            jsonItem.put("qtde_x_valor", String.format("%s X %s", formatarMilhar(itemPedido.getQuantidade()), formatarMoeda(itemPedido.getValorUnitarioDeVenda())));

            // The item's total sale price is turned into a BigDecimal at two decimal places before
            // the money formatting.
            String valorTotal = formatarMoeda(BigDecimalUtils.CriarBigDecimal(itemPedido.calcularPrecoDeVendaTotal(), 2).doubleValue());

            jsonItem.put("valor_total", valorTotal);

            itens.put(jsonItem);
        }

        json.put("itens", itens);
        json.put("qtde_itens", formatarMilhar(pedido.getQtdeItens()));
        json.put("qtde_unidades", formatarMilhar(quantidadeUnidades));
    }

    /**
     * Tax lines are sent only when the company's tax module is on, and each one only when its
     * value is nonzero.
     */
    private void obterLinhasRodape(JSONObject json) throws Exception
    {
        if (Util.getClienteFennofen().isModuloCalculoImpostoAtivo())
        {
            if (pedido.getValorIPI() != 0)
                json.put("total_ipi", formatarMoeda(pedido.getValorIPI()));

            if (pedido.getValorICMS_ST() != 0)
                json.put("total_icms", formatarMoeda(pedido.getValorICMS_ST()));

            if (pedido.getTotalTaxaAdicional() != 0)
                json.put("total_taxa_adicional", formatarMoeda(pedido.getTotalTaxaAdicional()));
        }

        // Freight is sent only when the company controls order freight and the value is positive.
        if (Util.getClienteFennofen().isControlaFretePedido() && pedido.getValorFrete() > 0)
            if (pedido.getValorFrete() != 0)
                json.put("total_frete", formatarMoeda(pedido.getValorFrete()));

        String valorSubtotal = formatarMoeda(pedido.getValorProdutosSemDescAcres());
        String valorTotal = formatarMoeda(pedido.getValorTotalPedido());
        // The discount is the product subtotal minus the order total, for example 100.00 − 90.00 =
        // 10.00. Subtotal and discount are sent only when the subtotal is greater than the total,
        // so an order whose total is equal or higher shows only "total".
        String valorDesconto = formatarMoeda(pedido.getValorProdutosSemDescAcres() - pedido.getValorTotalPedido());

        if (pedido.getValorProdutosSemDescAcres() > pedido.getValorTotalPedido())
        {
            json.put("subtotal", valorSubtotal);
            json.put("desconto", valorDesconto);
        }

        // "total" is the one footer value that is always sent.
        json.put("total", valorTotal);

        if (pedido.getCondicaoPagamento() != null)
            json.put("cond_pagamento", pedido.getCondicaoPagamento().getDescricao());

        if (pedido.getFormaPagamento() != null)
            json.put("forma_pagamento", pedido.getFormaPagamento().getDescricao());

        // Unlike the other optional fields, the customer note is checked only for null, so an
        // empty note is still sent.
        if (pedido.getObservacaoCliente() != null)
            json.put("obs_cliente", pedido.getObservacaoCliente());
    }

    private String formatarMoeda(double valor)
    {
        return Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valor);
    }

    private String formatarMilhar(double valor)
    {
        return Formatacao.formatarMilhar(valor);
    }

    /**
     * An empty recipient template yields "" at once, without any tag replacement.
     */
    private String obterTextoDestinatario()
    {
        String texto = ConfiguracoesAdicionais.getInstance().obterTextoDestinatarioParaImpressaoPedido();

        if (Util.isEmpty(texto))
            return "";

        return substituirTagsDestinatario(texto);
    }

    /**
     * Same as the recipient text, for the order-data template.
     */
    private String obterTextoDadosPedido()
    {
        String texto = ConfiguracoesAdicionais.getInstance().obterTextoDadosPedidoParaImpressaoPedido();

        if (Util.isEmpty(texto))
            return "";

        return substituirTagsDadosPedido(texto);
    }

    /**
     * Each known tag is replaced in turn. Tags not listed here stay in the text unchanged. Nested
     * objects such as payment condition, carrier or seller give "" when absent, and dates give ""
     * when null.
     */
    private String substituirTagsDadosPedido(String texto)
    {
        if (pedido == null)
            return "";

        // Numeric fields pass through String.valueOf, so their raw value is inserted with no
        // formatting.
        texto = replaceTagPorValor(texto, "{pedido.codigo}", String.valueOf(pedido.getCodigo()));
        texto = replaceTagPorValor(texto, "{pedido.numero}", String.valueOf(pedido.getNumPedido()));
        texto = replaceTagPorValor(texto, "{pedido.dataEmissao}", pedido.getDataEmissao() != null ? Data.FormatDate("dd/MM/yyyy HH:mm", pedido.getDataEmissao()) : "");
        texto = replaceTagPorValor(texto, "{pedido.previsaoEntrega}", pedido.getPrevisaoEntrega() != null ? Data.DateToStr(pedido.getPrevisaoEntrega()) : "");
        texto = replaceTagPorValor(texto, "{pedido.ordemCompra}", pedido.getNumOrdemCompra());
        texto = replaceTagPorValor(texto, "{pedido.observacao}", pedido.getObservacao());
        texto = replaceTagPorValor(texto, "{pedido.observacaoCliente}", pedido.getObservacaoCliente());
        texto = replaceTagPorValor(texto, "{pedido.observacaoIntegracao}", pedido.getObservacaoIntegracao());
        texto = replaceTagPorValor(texto, "{pedido.valorFrete}", pedido.getValorFrete() != null ? formatarMoeda(pedido.getValorFrete()) : "");
        texto = replaceTagPorValor(texto, "{pedido.valorIPI}", pedido.getValorIPI() != null ? formatarMoeda(pedido.getValorIPI()) : "");
        texto = replaceTagPorValor(texto, "{pedido.valorICMSST}", pedido.getValorICMS_ST() != null ? formatarMoeda(pedido.getValorICMS_ST()) : "");
        // These two values are formatted without a null check, unlike the freight, IPI, ICMS-ST
        // and total values around them.
        texto = replaceTagPorValor(texto, "{pedido.totalTaxaAdicional}", formatarMoeda(pedido.getTotalTaxaAdicional()));
        texto = replaceTagPorValor(texto, "{pedido.valorTotalPedido}", pedido.getValorTotalPedido() != null ? formatarMoeda(pedido.getValorTotalPedido()) : "");
        texto = replaceTagPorValor(texto, "{pedido.descontoDestacado}", formatarMoeda(pedido.getDescontoDestacado()));
        texto = replaceTagPorValor(texto, "{pedido.pesoBruto}", String.valueOf(pedido.getPesoBruto()));
        texto = replaceTagPorValor(texto, "{pedido.pesoLiquido}", String.valueOf(pedido.getPesoLiquido()));
        texto = replaceTagPorValor(texto, "{pedido.cubagem}", String.valueOf(pedido.getCubagem()));
        texto = replaceTagPorValor(texto, "{pedido.numPedidoERP}", pedido.getNumPedidoERP() != null ? pedido.getNumPedidoERP() : "");
        texto = replaceTagPorValor(texto, "{pedido.tipoPedido.descricao}", pedido.getConfigTipoPedido() != null ? pedido.getConfigTipoPedido().getDescTipoPedido() : "");
        texto = replaceTagPorValor(texto, "{pedido.condicaoPagamento.codigo}", pedido.getCondicaoPagamento() != null ? pedido.getCondicaoPagamento().getCodigo() : "");
        texto = replaceTagPorValor(texto, "{pedido.condicaoPagamento.descricao}", pedido.getCondicaoPagamento() != null ? pedido.getCondicaoPagamento().getDescricao() : "");
        texto = replaceTagPorValor(texto, "{pedido.formaPagamento.codigo}", pedido.getFormaPagamento() != null ? pedido.getFormaPagamento().getCodigo() : "");
        texto = replaceTagPorValor(texto, "{pedido.formaPagamento.descricao}", pedido.getFormaPagamento() != null ? pedido.getFormaPagamento().getDescricao() : "");
        texto = replaceTagPorValor(texto, "{pedido.transportadora.codigo}", pedido.getTransportadora() != null ? pedido.getTransportadora().getCodigo() : "");
        texto = replaceTagPorValor(texto, "{pedido.transportadora.descricao}", pedido.getTransportadora() != null ? pedido.getTransportadora().getDescricao() : "");
        texto = replaceTagPorValor(texto, "{pedido.redespacho.codigo}", pedido.getRedespacho() != null ? pedido.getRedespacho().getCodigo() : "");
        texto = replaceTagPorValor(texto, "{pedido.redespacho.descricao}", pedido.getRedespacho() != null ? pedido.getRedespacho().getDescricao() : "");
        texto = replaceTagPorValor(texto, "{pedido.listaPreco.codigo}", pedido.getListaPreco() != null ? pedido.getListaPreco().getCodigo() : "");
        texto = replaceTagPorValor(texto, "{pedido.listaPreco.descricao}", pedido.getListaPreco() != null ? pedido.getListaPreco().getDescricao() : "");
        texto = replaceTagPorValor(texto, "{pedido.vendedor.codigo}", pedido.getVendedor() != null ? pedido.getVendedor().getCodigo() : "");
        texto = replaceTagPorValor(texto, "{pedido.vendedor.nome}", pedido.getVendedor() != null ? pedido.getVendedor().getNome() : "");
        texto = replaceTagPorValor(texto, "{pedido.vendedorEmissor.codigo}", pedido.getVendedorEmissor() != null ? pedido.getVendedorEmissor().getCodigo() : "");
        texto = replaceTagPorValor(texto, "{pedido.vendedorEmissor.nome}", pedido.getVendedorEmissor() != null ? pedido.getVendedorEmissor().getNome() : "");

        return texto;
    }

    /**
     * A customer missing from the order yields "", so none of the recipient template is printed.
     */
    private String substituirTagsDestinatario(String texto)
    {
        Cliente cliente = pedido.getCliente();

        if (cliente == null)
            return "";

        texto = replaceTagPorValor(texto, "{cliente.codigo}", cliente.getCodigo());
        texto = replaceTagPorValor(texto, "{cliente.nomeRazao}", cliente.getNomeRazao());
        texto = replaceTagPorValor(texto, "{cliente.nomeFantasia}", cliente.getNomeFantasia());
        texto = replaceTagPorValor(texto, "{cliente.cpfCnpj}", cliente.getCpfCnpj());
        texto = replaceTagPorValor(texto, "{cliente.rgIe}", cliente.getRgIE());
        texto = replaceTagPorValor(texto, "{cliente.inscMunicipal}", cliente.getInscMunicipal());
        texto = replaceTagPorValor(texto, "{cliente.telefone1}", cliente.getTelefone1());
        texto = replaceTagPorValor(texto, "{cliente.telefone2}", cliente.getTelefone2());
        texto = replaceTagPorValor(texto, "{cliente.emailNfe}", cliente.getEmailNfe());
        texto = replaceTagPorValor(texto, "{cliente.emailComprador}", cliente.getEmailComprador());
        texto = replaceTagPorValor(texto, "{cliente.emailFinanceiro}", cliente.getEmailFinanceiro());
        texto = replaceTagPorValor(texto, "{cliente.endereco}", cliente.getEndereco());
        texto = replaceTagPorValor(texto, "{cliente.endereco}", cliente.getEndereco());
        texto = replaceTagPorValor(texto, "{cliente.numero}", String.valueOf(cliente.getNumero()));
        texto = replaceTagPorValor(texto, "{cliente.complemento}", cliente.getComplemento());
        texto = replaceTagPorValor(texto, "{cliente.bairro}", cliente.getBairro());
        texto = replaceTagPorValor(texto, "{cliente.cep}", cliente.getCep());
        texto = replaceTagPorValor(texto, "{cliente.uf}", cliente.getUf());
        texto = replaceTagPorValor(texto, "{cliente.limiteCredito}", formatarMoeda(cliente.getLimiteCredito()));
        // The birth date uses Data.DateTimeToStr, while the order dates use FormatDate and
        // DateToStr.
        texto = replaceTagPorValor(texto, "{cliente.dataNascimento}", Data.DateTimeToStr(cliente.getDataNascimento()));
        texto = replaceTagPorValor(texto, "{cliente.descricao}", cliente.getDescricaoComCodigoParaExibirNosBotoes());
        texto = replaceTagPorValor(texto, "{cliente.observacao}", cliente.getObservacao());

        return texto;
    }

    /**
     * String.replace swaps every occurrence as literal text, not as a regular expression. With
     * "Cliente {cliente.codigo}" and code "42" the result is "Cliente 42". When Util.isEmpty
     * reports the value as empty, the result is "Cliente " and the tag is removed.
     */
    private String replaceTagPorValor(String texto, String tagASubstituir, String valor)
    {
        if (Util.isEmpty(valor))
            return texto.replace(tagASubstituir, "");

        return texto.replace(tagASubstituir, valor);
    }

    /**
     * The reference and description are used only when the configured product field equals the
     * tagReferencia string and the product has a reference. Every other case falls back to code
     * and description.
     */
    private String obterDescricaoItem(ItemPedido itemPedido)
    {
        if (ConfiguracoesAdicionais.getInstance().obterCampoDoProdutoParaImpressaoPedido().equals(RString.obter(R.string.tagReferencia)))
            if (Util.isNotEmpty(itemPedido.getProduto().getReferencia()))
                return itemPedido.getProduto().getReferenciaEDescricao();

        return itemPedido.getProduto().getCodigoEDescricao();
    }
}
