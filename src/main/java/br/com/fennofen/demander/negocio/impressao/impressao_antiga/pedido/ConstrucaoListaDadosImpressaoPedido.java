/*
 * Builds the text lines of an order receipt for a printer of a given line width: a header, one
 * block per item, then a footer. The caller sets the order and the width, then calls executar,
 * which joins the three sections in that order and passes every line through
 * StringUtils.replaceSpecial once more. Rule and blank lines are cut from longer literals to the
 * width, and the width also decides whether the credit lines are added. The item section fills a
 * quantity total in a field that its own closing lines then read.
 */
package br.com.fennofen.demander.negocio.impressao.impressao_antiga.pedido;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.framework.util.BigDecimalUtils;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConstrucaoListaDadosImpressaoPedido {

    /**
     * Order whose header, items, totals and payment data are printed; it must be set before
     * executar because every section reads it.
     */
    private Pedido pedido;
    /**
     * Characters per line. Each rule literal is cut with substring(0, qtdeCaracteres), so the
     * value must not exceed the shortest literal used, the 50-dash item separator, or substring
     * throws. Only widths 32 and 47 also get the credit lines at the bottom.
     */
    private int qtdeCaracteres;
    /**
     * Sum of item quantities, added to while the item lines are built and never reset, so one
     * instance should build its lines only once.
     */
    private double qtdeTotalItens = 0;

    public ConstrucaoListaDadosImpressaoPedido setPedido(Pedido pedido) {
        this.pedido = pedido;
        return this;
    }

    public ConstrucaoListaDadosImpressaoPedido setQtdeCaracteres(int qtdeCaracteres) {
        this.qtdeCaracteres = qtdeCaracteres;
        return this;
    }

    /**
     * Returns the whole receipt. The two-null replaceSpecial call runs over every line, including
     * lines that already went through the one-argument form.
     */
    public List<String> executar() {
        List<String> listaFormatada=new ArrayList<>();
        for (String texto:montarlistaParaImpressao()) {
            listaFormatada.add(StringUtils.replaceSpecial(texto,null,null));
        }
       return listaFormatada;
    }

    /**
     * The item section must run before its totals are read, and the footer with totals, signature
     * and payment lines comes last.
     */
    private List<String> montarlistaParaImpressao() {
        List<String> lista=new ArrayList<>();
        lista.addAll(obterLinhasDoCabecalho());
        lista.addAll(obterLinhasDosItensDoPedido());
        lista.addAll(obterLinhasRodape());
        return lista;
    }

    /**
     * Starts with a blank line, then company, optional phone, order number, issue date as
     * dd/MM/yyyy and the client lines. Optional fields are skipped when Util.isEmpty reports them
     * empty. Ends with a star rule, a dash rule, two column-title lines and another dash rule.
     */
    private List<String> obterLinhasDoCabecalho() {
        List<String> lista=new ArrayList<>();
        lista.add("                                ");
        lista.add(String.format("%s: %s", RString.obter(R.string.Empresa), StringUtils.replaceSpecial(Util.getClienteFennofen().getNomeFantasia())));
        if (!Util.isEmpty(Util.getClienteFennofen().getTelefones()))
            lista.add(String.format("%s: %s", RString.obter(R.string.Telefone), Util.getClienteFennofen().getTelefones()));

        lista.add(String.format("%s: %s", RString.obter(R.string.NumPedido), pedido.getNumPedido()));
        lista.add(String.format("%s: %s", RString.obter(R.string.Data), Data.FormatDate("dd/MM/yyyy", pedido.getDataEmissao())));
        // Adds one or two client-name lines depending on the configured naming option.
        verificarConfiguracaoParaImpressaoDoNomeCliente(lista);

        if (!Util.isEmpty(pedido.getCliente().getEnderecoCompletoComCidade()))
            lista.add(String.format("%s: %s", StringUtils.replaceSpecial(RString.obter(R.string.Endereco)), StringUtils.replaceSpecial(pedido.getCliente().getEnderecoCompletoComCidade())));

        if (!Util.isEmpty(pedido.getCliente().getCpfCnpj()))
            lista.add(String.format("%s: %s", RString.obter(R.string.cpf_cnpj), Util.obterMascaraCpfCnpj(pedido.getCliente().getCpfCnpj())));

        if (!Util.isEmpty(pedido.getCliente().getInscricaoEstadualPessoaFisica()))
            lista.add(String.format("%s: %s", RString.obter(R.string.i_estadual), pedido.getCliente().getInscricaoEstadualPessoaFisica()));

        // Rules are trimmed to the line width, so width 32 gives 32 asterisks here.
        lista.add("*****************************************************".substring(0,qtdeCaracteres));
        lista.add("-----------------------------------------------------".substring(0,qtdeCaracteres));
        lista.add(RString.obter(R.string.Descricao_do_produto_impressao));
        lista.add(RString.obter(R.string.qtde_x_preco_total));
        lista.add("-----------------------------------------------------".substring(0,qtdeCaracteres));
        return lista;
    }

    /**
     * O nome do cliente é impresso conforme a configuração: Nome Fantasia, Razão Social ou Nome Completo
     *
     */
    private void verificarConfiguracaoParaImpressaoDoNomeCliente(List<String> lista) {
        // Any setting other than IMC_NOME_FANTASIA or IMC_NOME_RAZAO prints both, corporate name
        // first.
        switch (ConfiguracoesAdicionais.getInstance().obterNomeClienteParaImpressaoPedido()) {
            case ConfiguracoesAdicionais.IMC_NOME_FANTASIA:
                lista.add(String.format("%s: %s", RString.obter(R.string.fantasia), StringUtils.replaceSpecial(pedido.getCliente().getNomeFantasia())));
                break;
            case ConfiguracoesAdicionais.IMC_NOME_RAZAO:
                lista.add(String.format("%s: %s", RString.obter(R.string.Razao_Social), StringUtils.replaceSpecial(pedido.getCliente().getNomeRazao())));
                break;
            default:
                lista.add(String.format("%s: %s", RString.obter(R.string.Razao_Social), StringUtils.replaceSpecial(pedido.getCliente().getNomeRazao())));
                lista.add(String.format("%s: %s", RString.obter(R.string.fantasia), StringUtils.replaceSpecial(pedido.getCliente().getNomeFantasia())));
                break;
        }
    }

    /**
     * Each item yields three lines: code and description, then quantity X unit price = line total,
     * then a dash separator. The line total from calcularPrecoDeVendaTotal is rounded to two
     * places through BigDecimalUtils before money formatting.
     */
    private List<String> obterLinhasDosItensDoPedido() {
        List<String> lista=new ArrayList<>();
        ItemPedido itempedido;
        double quantidade;

        for (Iterator<ItemPedido> iterator = pedido.getItensPedido().iterator(); iterator.hasNext(); ) {
            itempedido = iterator.next();
            quantidade = itempedido.getQuantidade();

            // Running quantity used by the second total line below.
            qtdeTotalItens = qtdeTotalItens + quantidade;
            lista.add(StringUtils.replaceSpecial(itempedido.getCodigoAndDescricao()));
            lista.add(String.format("%s X %s = %s", formatarMilhar(quantidade), formatarMoeda(itempedido.getValorUnitarioDeVenda()),
                                                    formatarMoeda(BigDecimalUtils.CriarBigDecimal(itempedido.calcularPrecoDeVendaTotal(),2).doubleValue())));
            lista.add("--------------------------------------------------".substring(0,qtdeCaracteres));
        }
        // Two different counts: the order's own item count, and the summed quantities, where items
        // with quantities 3 and 2.5 give 5.5.
        lista.add(String.format("%s: %s", RString.obter(R.string.qtde_de_itens), formatarMilhar(pedido.getQtdeItens())));
        lista.add(String.format("%s: %s", RString.obter(R.string.qtde_total_de_itens), formatarMilhar(qtdeTotalItens)));
        return lista;
    }

    /**
     * Footer: star rule, optional tax and freight lines, subtotal and discount when there is a
     * discount, the total, the signature line, payment condition and form, the observation, and
     * credit lines for widths 32 and 47.
     */
    private List<String> obterLinhasRodape() {
        List<String> lista=new ArrayList<>();
        String linhaValoresTotalDoPedido;
        lista.add("***************************************************".substring(0, qtdeCaracteres));

        // Tax lines appear only when the company's tax module is active, and each one only when
        // its amount is non-zero.
        if (Util.getClienteFennofen().isModuloCalculoImpostoAtivo()) {
            //todo a verificar a necessidade de manter esses impostos abaixo e no layout
            if (pedido.getValorIPI().doubleValue() != 0)
                lista.add(String.format("%s: %s",RString.obter(R.string.total_ipi),formatarMoeda(pedido.getValorIPI().doubleValue())));

            if (pedido.getValorICMS_ST().doubleValue()!=0)
                lista.add(String.format("%s: %s",RString.obter(R.string.total_icms_st),formatarMoeda(pedido.getValorICMS_ST().doubleValue())));

            if (pedido.getTotalTaxaAdicional() != 0)
                lista.add(String.format("%s %s: %s", RString.obter(R.string.Total), ConfiguracoesAdicionais.getDescricaoTipoDesconto(), formatarMoeda(pedido.getTotalTaxaAdicional())));
        }

        // Freight prints only when the company controls freight and the value is positive.
        if (Util.getClienteFennofen().isControlaFretePedido()
                && pedido.getValorFrete() > 0
                && pedido.getValorFrete().doubleValue() != 0)
            lista.add(String.format("%s: %s", RString.obter(R.string.ValorFrete), formatarMoeda(pedido.getValorFrete().doubleValue())));

        String precoProdutosSemDesconto = formatarMoeda(pedido.getValorProdutosSemDescAcres());
        String valorTotalPedido = formatarMoeda(pedido.getValorTotalPedido());
        // The discount is the gap between the undiscounted product value and the order total.
        // Subtotal and discount print only when that gap is positive: 100.00 and 90.00 give a
        // subtotal of 100.00 and a discount of 10.00, while a total above the product value prints
        // only the total line.
        String valorDoDesconto = formatarMoeda(pedido.getValorProdutosSemDescAcres() - pedido.getValorTotalPedido());
        if (pedido.getValorProdutosSemDescAcres() > pedido.getValorTotalPedido()) {
            lista.add(String.format("%s: %s", RString.obter(R.string.subtotal), precoProdutosSemDesconto));
            lista.add(String.format("%s: %s", RString.obter(R.string.Desconto), valorDoDesconto));
        }
        linhaValoresTotalDoPedido = String.format("%s: %s", RString.obter(R.string.Total), valorTotalPedido);
        lista.add(linhaValoresTotalDoPedido);

        lista.add("                                                      ".substring(0, qtdeCaracteres));
        lista.add("                                                      ".substring(0, qtdeCaracteres));
        // ImpressaoPedidoLeopardoA8 looks for this dotted line and swaps in the signature image.
        lista.add("Ass...................................................".substring(0, qtdeCaracteres));
        adicionaLinhaCondicaoPagamento(lista);
        adicionaLinhaFormaPagamento(lista);
        lista.add("                                                      ".substring(0,qtdeCaracteres));

        // The observation prints whenever it is non-null, even when it is empty.
        if(pedido.getObservacaoCliente() != null) {
            lista.add(String.format("%s: %s", RString.obter(R.string.observacao_impressao), pedido.getObservacaoCliente()));
        }

        // Any width other than 32 or 47 ends the receipt after the observation, without the credit
        // lines.
        if(qtdeCaracteres == 32) {
            lista.add("                                ");
            lista.add(obterLinhaEmitidoPorDemander());
            lista.add("      www.pedidos.example       ");
            lista.add("                                ");
            lista.add("                                ");
        } else if (qtdeCaracteres == 47) {
            lista.add("                                               ");
            lista.add(obterLinhaEmitidoPorDemander());
            lista.add("             www.pedidos.example               ");
            lista.add("                                               ");
            lista.add("                                               ");
        }

        return lista;
    }

    /**
     * Left-pads the emitted-by text to centre it. The padding is half the free width, rounded
     * down: width 32 and a 27-character text give (32-27)/2 = 2 spaces. When the text is longer
     * than the width the count is negative, the loop adds nothing and the text is returned
     * unpadded.
     */
    private String obterLinhaEmitidoPorDemander() {
        String linhaDefault = "Emitido por Demander (v" + Util.getVersionName() + ")";
        int tamanhoTextoEmitido = linhaDefault.length();

        String linhaCompleta = "";
        int espacos = (qtdeCaracteres - tamanhoTextoEmitido) / 2;
        String espacoEmBranco = "";
        for (int i = 0; i < espacos; i++) espacoEmBranco = espacoEmBranco + " ";

        linhaCompleta = espacoEmBranco + linhaDefault;

        return linhaCompleta;
    }

    /**
     * A missing payment condition still prints its label with an empty value, so the footer keeps
     * the same number of lines.
     */
    private void adicionaLinhaCondicaoPagamento(List<String> lista) {
        String descricaoCondicao = "";
        if (pedido.getCondicaoPagamento() != null) {
           descricaoCondicao = pedido.getCondicaoPagamento().getDescricao();
            descricaoCondicao = StringUtils.replaceSpecial(descricaoCondicao);
        }

        lista.add(String.format("%s: %s",RString.obter(R.string.condicao_impressao),descricaoCondicao));
    }

    /**
     * Like the condition line, a missing payment form prints the label with an empty value.
     */
    private void adicionaLinhaFormaPagamento(List<String> lista) {
        String descricaoForma = "";
        if (pedido.getFormaPagamento() != null) {
            descricaoForma = pedido.getFormaPagamento().getDescricao();
            descricaoForma = StringUtils.replaceSpecial(descricaoForma);
        }

        lista.add(String.format("%s: %s", RString.obter(R.string.forma_impressao), descricaoForma));
    }

    /**
     * Money values use the company's configured decimal places, while quantities go through the
     * thousands formatter below.
     */
    private String formatarMoeda(double valorSemFormatacao) {
        return Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorSemFormatacao);
    }

    private String formatarMilhar(double valorSemFormatacao) {
        return Formatacao.formatarMilhar(valorSemFormatacao);
    }

}
