/*
 * Builds an A4 PDF of one sales order (Pedido) on disk with the iText (com.lowagie) classes and
 * returns the written File. Gerar loads the company record and an optional branch, then opens a
 * PdfWriter with a HeaderFooter page event. It then writes client data, order data, the item table
 * with its totals and optional signature, and the customer notes, in that order. At each page
 * start the event adds a title and a cached three-column header built from branch or company data,
 * and at each page end it stamps a page-numbered footer. The event cannot throw out of its
 * callbacks, so header and footer failures are recorded in shared flags that the section writers
 * check, and the item table stores column widths in fields that the total row reads afterwards.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.GradeProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoGradeDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.GradeProduto;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.AquisicaoFotoAsinaturaMenorDoPedido;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.Formatacao;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Serves one order per instance: cabecalho, img, filial and the failure flags are filled during
 * Gerar and never reset, so a second Gerar call on the same instance reuses them.
 */
public class PDF {

    /**
     * Static fonts shared by all instances and by the static cell helpers: titles use 16pt bold
     * Times, header text uses 10pt, and item rows use 8pt.
     */
    private static final Font fonteTitulo = new Font(Font.TIMES_ROMAN, 16, Font.BOLD);
    private static final Font fonteBold = new Font(Font.TIMES_ROMAN, 10, Font.BOLD);
    private static final Font fonteNormal = new Font(Font.TIMES_ROMAN, 10, Font.NORMAL);
    private static final Font fontePequena = new Font(Font.TIMES_ROMAN, 8, Font.NORMAL);
    private static final Font fontePequenaNegrito = new Font(Font.TIMES_ROMAN, 8, Font.BOLD);
    /**
     * Logo image loaded once by AdicionaImagemCabecalho and reused for every page's header.
     */
    private Image img;
    /**
     * Header table built on the first page start and re-added unchanged on later pages, so branch
     * or company data is read only once per instance.
     */
    private PdfPTable cabecalho;
    /**
     * Created in Gerar before the writer opens; the item loop reads and clears its page-ended
     * flag.
     */
    private HeaderFooter event;
    private Pedido pedido;
    private Context ctx;
    private ClienteFennofen empresa;
    private Cliente cliente;
    /**
     * Stays null unless the branch-header setting is on and the order has a branch code; when
     * non-null, every header field and the logo choice come from it instead of the company.
     */
    private FilialUnidade filial = null;
    /**
     * onStartPage and onEndPage declare no checked exceptions, so they catch their failures and
     * set these flags instead. The flags are checked before the client and order sections and
     * again after each forced new page in the item loop.
     */
    private boolean falhouCabecalho = false;
    private boolean falhouRodape = false;
    /**
     * Relative widths of the three total-row columns, copied from the item table layout in
     * CriarTabelaItensPedido. They stay zero until that method runs, so AdicionarLinhaTotalPedido
     * must run after it.
     */
    private int tamanhoCellTotalPedidos = 0;
    private int tamanhoCellQtdePedidos = 0;
    private int tamanhoCellValorPedidos = 0;
    /**
     * When true, tax columns are left out of the item table, tax rows show the not-calculated
     * text, and totals fall back to product values with discounts and surcharges, even if the
     * company calculates taxes.
     */
    private boolean ocultarValorImposto;

    /**
     * Stores references only; nothing is loaded or written until Gerar.
     */
    public PDF(Context ctx, Pedido pedido, boolean ocultarValorImposto) {
        this.ctx = ctx;
        this.pedido = pedido;
        this.ocultarValorImposto = ocultarValorImposto;
    }

    /**
     * True only when the company calculates taxes and the caller did not ask to hide them. It
     * reads empresa, which starts null and is set at the start of Gerar, so it may only be called
     * during generation.
     */
    private boolean ExibirInformacoesDeImpostos() {
        return (empresa.isCalcularImpostos() && !ocultarValorImposto);
    }

    /**
     * Nine columns add products, ICMS-ST, IPI and additional-fee values between the unit price and
     * the total; five keep code, product, quantity, unit price and total. The count must match
     * both the header cells and the widths arrays in CriarTabelaItensPedido.
     */
    private int getQtdeColunasListagem() {
        if (ExibirInformacoesDeImpostos())
            return 9;
        else
            return 5;
    }

    /**
     * Returns the written file, or null when the company record or the order's client is missing.
     * Exceptions from writing the content reach the caller after the document has been closed.
     */
    public File Gerar() throws Exception {

        // empresa must be set before anything calls ExibirInformacoesDeImpostos or reads company
        // header data.
        empresa = ClienteFennofenDAO.getInstance().getClienteFennofen();
        cliente = pedido.getCliente();

        if (pedido == null || empresa == null || cliente == null)
            return null;

        // The branch is looked up here, before the writer opens, because the header and logo built
        // at the first page start read filial.
        if (ConfiguracoesAdicionais.isUtilizaDadosFilialCabecalho() && pedido.getCodFilialUnidade() != null)
            filial = FilialUnidadeDAO.getInstance().FindOneByCodigo(pedido.getCodFilialUnidade());

        // Makes sure the output folder exists before FileOutputStream is created; opening a stream
        // into a missing directory would fail.
        DirectoryUtils.CriarCaminhoPdfPedido();

        // Margins are 10 points left and right and 15 points top and bottom on A4.
        Document document = new Document(PageSize.A4, 10, 10, 15, 15);

        // The path is the order PDF folder plus the order's own file name, so generating the same
        // order again writes to the same path.
        String caminhoArquivo = DirectoryUtils.getCaminhoPdfPedido() + pedido.getNomeArquivoPdfPedido();

        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(caminhoArquivo));
        // The art box registered below is read back by onEndPage. On A4 (595 by 842 points) it
        // leaves 36 points at the left, 36 at the right and 54 at the bottom, so the footer is
        // centred at x = (36 + 559) / 2 = 297.5 and y = 54 - 36 = 18.
        event = new HeaderFooter();

        //Método que força trabalhar na margem para nao ficar invadindo o paddings
        writer.setBoxSize("art", new Rectangle(36, 54, 559, 788));
        // The event must be registered before document.open so the first page also gets the title,
        // header and footer.
        writer.setPageEvent(event);
        document.open();
        // close sits in finally so the writer finishes and closes the file even when a section
        // throws; the exception still propagates.
        try {
            addMetaData(document);
            addContent(document);
        } finally {
            document.close();
        }

        // The File points at the path just written, which the finally block has already closed.
        return new File(caminhoArquivo);
    }

    /**
     * Metadata strings come from Android string resources through the stored Context.
     */
    private void addMetaData(Document document) {
        document.addTitle(RString.obter(ctx, R.string.pedido_pdf_demadner));
        document.addSubject(RString.obter(ctx, R.string.demander_forca_de_vendas));
        document.addKeywords(RString.obter(ctx, R.string.pedido_demander));
        document.addAuthor(RString.obter(ctx, R.string.demander_forca_de_vendas));
        document.addCreator(RString.obter(ctx, R.string.fennofen_ti));
    }

    /**
     * Sections are appended top to bottom in this order, and the item section sets the widths that
     * its own total row uses.
     */
    private void addContent(Document document) throws Exception {
        CriarDadosCliente(document);
        CriarDadosPedido(document);
        CriarTabelaItensPedido(document);
        CriarTabelaObservacao(document);
    }

    //region Cabeçalho

    private void CriarCabecalho(Document document) throws DocumentException, ETryedException {

        // Later pages reuse the table built for the first page.
        if (this.cabecalho != null) {
            document.add(this.cabecalho);
            return;
        }

        // Three columns hold the logo, the name and address block, and the tax-ID block.
        this.cabecalho = new PdfPTable(3);
        cabecalho.setWidthPercentage(100);

        // img is null only on the first build. A failure here throws ETryedException, which
        // onStartPage turns into falhouCabecalho.
        if (this.img == null)
            AdicionaImagemCabecalho();

        this.img.setAlignment(Image.MIDDLE);

        // The true flag scales the logo to fit its cell, and the fixed height keeps the logo cell
        // at 40 points.
        PdfPCell cel1 = new PdfPCell(img, true);
        cel1.setFixedHeight(40);
        cel1.setVerticalAlignment(Element.ALIGN_CENTER);
        cel1.setHorizontalAlignment(Element.ALIGN_CENTER);

        this.cabecalho.addCell(cel1);
        this.cabecalho.addCell(CriarCelula(this.CriarTabelaCentralCabecalho(), Element.ALIGN_LEFT));
        this.cabecalho.addCell(CriarCelula(this.CriarTabelaDireitaCabecalho(), Element.ALIGN_RIGHT));
        // The relative widths 100:400:250 give the logo about 13%, the address block about 53% and
        // the tax-ID block about 33% of the table width.
        this.cabecalho.setWidths(new int[]{100, 400, 250});
        document.add(this.cabecalho);

    }

    /**
     * Uses the company logo file, or the branch's own logo when the branch-header setting is on
     * and a branch was loaded. An existing non-empty file is used directly; otherwise the bundled
     * drawable is re-encoded to PNG bytes.
     */
    private void AdicionaImagemCabecalho() throws ETryedException {
        try {
            File file = DirectoryUtils.ArquivoLogoCabecalhoPDFPedido();

            if (ConfiguracoesAdicionais.isUtilizaDadosFilialCabecalho() && filial != null)
                file = DirectoryUtils.ArquivoLogoCabecalhoPDFPedidoFilial(filial.getCodigo());

            if (file.exists() && file.length() > 0) {
                this.img = Image.getInstance(Image.getInstance(file.getAbsolutePath()));
            } else {
                Bitmap bm = BitmapFactory.decodeResource(this.ctx.getResources(), R.drawable.logo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect here.
                bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                this.img = Image.getInstance(stream.toByteArray());
            }
        } catch (Exception e) {
            // Any failure, including an unreadable file, is rethrown as ETryedException with the
            // resource message on the first line and the original message on the second.
            String msg = String.format("%s\n%s", RString.obter(R.string.erro_gerar_cabecalho_pdf), e.getMessage());
            throw new ETryedException(msg);
        }

    }

    /**
     * Single-column block with the name, address and city lines, plus site and e-mail lines only
     * when those values are non-empty.
     */
    private PdfPTable CriarTabelaCentralCabecalho() {
        PdfPTable tabela = CriarTabela(1);

        // Nome empresa
        String nomeEmpresa;
        String endereco;
        String cidade;
        String site;
        String email;

        // Each value comes from the branch when one was loaded and from the company otherwise; the
        // condition is the same for every field, so the two sources are never mixed.
        nomeEmpresa = filial != null ? filial.getRazaoSocial() : empresa.getRazaoSocial();
        endereco = filial != null ? filial.getEndereco() : empresa.getEndereco();
        cidade = filial != null ? filial.getCidade() : empresa.getCidade();
        site = filial != null ? filial.getSite() : empresa.getSite();
        email = filial != null ? filial.getEmail() : empresa.getEmail();

        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s", nomeEmpresa)));

        // Endereco
        String labelEndereco = RString.obterToUpper(R.string.Endereco);
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelEndereco, endereco)));

        // Cidade/UF
        String labelCidade = RString.obterToUpper(R.string.Cidade);
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelCidade, cidade)));

        // Empty site and e-mail lines are skipped, while the address and city lines are always
        // printed, even with empty values.
        if (!Util.isEmpty(site)) {
            String labelSite = RString.obterToUpper(R.string.Site);
            tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelSite, site)));
        }

        // Email
        if (!Util.isEmpty(email)) {
            String labelEmail = RString.obterToUpper(R.string.Email);
            tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelEmail, email)));
        }
        return tabela;
    }

    private PdfPTable CriarTabelaDireitaCabecalho() {
        PdfPTable tabela = CriarTabela(1);

        // CPF/CNPJ, state registration and phones follow the same branch-or-company rule; all
        // three lines are always printed.
        String cnpj = filial != null ? filial.getCpfCnpj() : empresa.getCNPJ();
        String ie = filial != null ? filial.getIE() : empresa.getIE();
        String telefone = filial != null ? filial.getTelefones() : empresa.getTelefones();

        // CNPJ
        String labelCnpj = RString.obterToUpper(R.string.Cnpj);
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelCnpj, cnpj)));

        // IE
        String labelIE = RString.obterToUpper(R.string.Ie);
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelIE, ie)));

        // Fone
        String labelFone = RString.obterToUpper(R.string.Fone);
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelFone, telefone)));

        return tabela;
    }


    //endregion

    //region Cliente

    private void CriarDadosCliente(Document document) throws DocumentException, ETryedException {

        // The check runs before anything of this section is added, so a header or footer failure
        // recorded on the first page is reported through RStringException before any client data
        // is written.
        if (this.falhouCabecalho || this.falhouRodape)
            RStringException.lancarETryedExceptionSemSentry(R.string.erro_gerar_cabecalho_rodape_pdf);

        // Dados cliente
        document.add(CriarTitulo(RString.obter(R.string.dados_cliente)));

        // The names go in a full-width single-column block; documents, contact and address are
        // then split into two side-by-side blocks.
        PdfPTable table1 = CriarTabela(1);
        table1.addCell(CriarCelula(CriarTabelaTopoDadosCliente(), Element.ALIGN_LEFT));

        document.add(table1);


        PdfPTable table = CriarTabela(2);
        table.addCell(CriarCelula(CriarTabelaEsquerdaDadosCliente(), Element.ALIGN_LEFT));
        table.addCell(CriarCelula(CriarTabelaDireitaDadosCliente(), Element.ALIGN_RIGHT));
        document.add(table);

    }

    private PdfPTable CriarTabelaTopoDadosCliente() {
        PdfPTable tabela = CriarTabela(1);

        // Labels depend on the person type: individuals get the Nome and Apelido labels, companies
        // get Razao_Social and Nome_Fantasia. The values come from the same getters in both cases.
        int idLabelRazao = cliente.isPessoaFisica() ? R.string.Nome : R.string.Razao_Social;
        String labelRazao = RString.obter(idLabelRazao);

        int idLabelFantasia = cliente.isPessoaFisica() ? R.string.Apelido : R.string.Nome_Fantasia;
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelRazao, cliente.getNomeRazao())));

        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(idLabelFantasia), cliente.getNomeFantasia())));

        return tabela;
    }

    private PdfPTable CriarTabelaEsquerdaDadosCliente() {
        PdfPTable tabela = CriarTabela(1);

        // The document labels switch the same way (Cpf and RG for individuals, Cnpj and Ie for
        // companies), while getCpfCnpj and getRgIE supply the values in both cases.
        int idLabelDoc = cliente.isPessoaFisica() ? R.string.Cpf : R.string.Cnpj;
        String labelDoc = RString.obter(idLabelDoc);

        int idLabelRgIE = cliente.isPessoaFisica() ? R.string.RG : R.string.Ie;
        String labelRgIE = RString.obter(idLabelRgIE);

        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Codigo), cliente.getCodigo())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelDoc, cliente.getCpfCnpj())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", labelRgIE, cliente.getRgIE())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Comprador), cliente.getContato())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.EmailComprador), cliente.getEmailComprador())));

        return tabela;
    }

    private PdfPTable CriarTabelaDireitaDadosCliente() {
        PdfPTable tabela = CriarTabela(1);

        // Only the first phone number is printed.
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Fone), cliente.getTelefone1())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Endereco), cliente.getEnderecoCompleto())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Cidade), cliente.getCidadeUf())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Cep), cliente.getCep())));

        return tabela;
    }

    //endregion

    //region Pedido

    private void CriarDadosPedido(Document document) throws DocumentException, ETryedExceptionSemSentry {

        // Same failure check as the client section, run before the order title is added.
        if (this.falhouCabecalho || this.falhouRodape)
            RStringException.lancarETryedExceptionSemSentry(R.string.erro_gerar_cabecalho_rodape_pdf);

        document.add(CriarTitulo(RString.obter(R.string.dados_pedido)));

        PdfPTable table = CriarTabela(2);
        table.addCell(CriarCelula(CriarTabelaEsquerdaDadosPedido(), Element.ALIGN_LEFT));
        table.addCell(CriarCelula(CriarTabelaDireitaDadosPedido(), Element.ALIGN_RIGHT));
        document.add(table);

    }

    private PdfPTable CriarTabelaEsquerdaDadosPedido() {
        PdfPTable tabela = CriarTabela(1);
        // The order number is the only bold line in this block; the space after the code is part
        // of the printed text.
        tabela.addCell(CriarCelulaTextoCabecalhoBold(String.format("%s: %s ", RString.obter(R.string.NumeroPedido), this.pedido.getCodigo())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.DataEmissao), Data.DateTimeToStr(pedido.getDataEmissao()))));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.CondicaoPagamento), this.retornaDadosCondicaoPagamento())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.FormaPagamento), pedido.getDescFormaPagamento())));
        // The carrier line appears only when the company controls carriers. The purchase-order
        // number line below depends on the cubage-calculation setting.
        if (Util.getClienteFennofen().isControlaTransportadora())
            tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Transportadora), pedido.getDescTransportadora())));

        if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoDeCubagemNoPedido()) {
            tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.OrdemCompra), pedido.getNumOrdemCompra())));
        }

        // A missing delivery forecast prints an empty value instead of dropping the line; cubage
        // is always printed with four decimals.
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.PrevisaoEntrega), pedido.getPrevisaoEntrega() != null ? Data.DateToStr(this.pedido.getPrevisaoEntrega()) : "")));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Cubagem), Formatacao.FormatDouble4Casas(this.pedido.getCubagem()))));

        // The seller line uses the issuing seller or the order's seller, depending on the setting.
        // When the chosen seller is null the method returns without a seller line; the early
        // return skips nothing else because this is the last line.
        if (ConfiguracoesAdicionais.isImprimirDadosVendedorEmissorPDF()) {
            if (this.pedido.getVendedorEmissor() == null)
                return tabela;
            tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Vendedor), pedido.getVendedorEmissor().getNome())));
        } else {
            if (this.pedido.getVendedor() == null)
                return tabela;
            tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.Vendedor), pedido.getVendedor().getNome())));
        }
        return tabela;
    }

    /**
     * Appends the condition percentage in parentheses with a percent sign when the setting is on
     * and the percentage is non-zero; a zero percentage leaves the description unchanged.
     */
    private String retornaDadosCondicaoPagamento() {

        String dadosCondPgto = this.pedido.getDescCondPagamento();
        if (ConfiguracoesAdicionais.adicionarAcrescDescCondicaoPDF() && (this.pedido.getPercJurosCondPag() != 0 && !Util.isEmpty(String.valueOf(this.pedido.getPercJurosCondPag())))) {
            dadosCondPgto += " (" + this.pedido.getPercJurosCondPag() + "%)";
        }
        return dadosCondPgto;
    }

    /**
     * Right-hand block, in order: product quantity and value, freight, IPI and ICMS-ST, an
     * optional additional fee, an optional condition discount or surcharge, optional weights, and
     * the bold order total last.
     */
    private PdfPTable CriarTabelaDireitaDadosPedido() {
        PdfPTable tabela = CriarTabela(1);

        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.QuantidadeProdutos), this.pedido.getQtdeItens())));
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.ValorProdutos), Formatacao.FormatarMoeda(Double.valueOf(this.pedido.getValorProdutosComDescAcres())))));

        // The freight type description is appended after the freight value only when the company
        // controls freight and the order has a type; otherwise the line ends with a trailing
        // space.
        String tipoFrete = "";
        if (Util.getClienteFennofen().isControlaFretePedido()) {
            TipoFrete objTipoFrete = pedido.getObjTipoFrete();
            if (objTipoFrete != null)
                tipoFrete = objTipoFrete.getDescricao();
        }

        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s " + tipoFrete, RString.obter(R.string.ValorFrete), Formatacao.FormatarMoeda(this.pedido.getValorFrete()))));

        // The three tax values default to the not-calculated text and become currency values only
        // when taxes are shown. The additional-fee row below still appears whenever the fee is
        // positive, so it shows the placeholder when taxes are hidden.
        String labelIPI = RString.obter(R.string.NaoCalculado);
        String labelICMST = RString.obter(R.string.NaoCalculado);
        String taxaAdicinal = RString.obter(R.string.NaoCalculado);

        if (ExibirInformacoesDeImpostos()) {

            labelIPI = Formatacao.FormatarMoeda(this.pedido.getValorIPI());
            labelICMST = Formatacao.FormatarMoeda(this.pedido.getValorICMS_ST());
            taxaAdicinal = Formatacao.FormatarMoeda(this.pedido.getTotalTaxaAdicional());
        }
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.ValorIPI), labelIPI)));
        // %S upper-cases the ICMS-ST label, unlike the neighbouring lines.
        tabela.addCell(CriarCelulaTextoCabecalho(String.format("%S: %s", RString.obter(R.string.ValorIcmsSt), labelICMST)));

        if (this.pedido.getTotalTaxaAdicional() > 0)
            tabela.addCell(CriarCelulaTextoCabecalho(String.format(ConfiguracoesAdicionais.getDescricaoTipoDesconto() + ": %s", taxaAdicinal)));
        // A negative percentage is labelled as a condition discount and a positive one as a
        // surcharge. calculoValorDescAcresCondPagamento always returns the amount as a positive
        // value.
        if (ConfiguracoesAdicionais.adicionarAcrescDescCondicaoPDF() && (this.pedido.getPercJurosCondPag() != 0 && !Util.isEmpty(String.valueOf(this.pedido.getPercJurosCondPag())))) {
            String valorDescAcresCondPgto = Formatacao.FormatarMoeda(calculoValorDescAcresCondPagamento());

            if (pedido.getPercJurosCondPag() < 0) {
                tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.DescontoCondicao), valorDescAcresCondPgto)));
            } else {
                tabela.addCell(CriarCelulaTextoCabecalho(String.format("%s: %s", RString.obter(R.string.AcrescimoCondicao), valorDescAcresCondPgto)));
            }
        }
        // Hiding taxes replaces the order total with getValorProdutosComDescAcres, the same value
        // shown as the product value above.
        double totalPedido = this.pedido.getValorTotalPedido();
        if (this.ocultarValorImposto)
            totalPedido = this.pedido.getValorProdutosComDescAcres();

        if (ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoDePesoNoPedido()) {
            tabela.addCell(CriarCelulaTextoCabecalhoBold(String.format("%s: %s", RString.obter(R.string.PesoLiquido), Formatacao.FormatDouble4Casas(pedido.getPesoLiquido()))));
            tabela.addCell(CriarCelulaTextoCabecalhoBold(String.format("%s: %s", RString.obter(R.string.PesoBruto), Formatacao.FormatDouble4Casas(pedido.getPesoBruto()))));
        }

        tabela.addCell(CriarCelulaTextoCabecalhoBold(String.format("%s: %s", RString.obter(R.string.ValorTotalPedido), Formatacao.FormatarMoeda(Double.valueOf(totalPedido)))));
        return tabela;
    }

    /**
     * Applies the percentage to the product value before discounts and surcharges and returns its
     * magnitude. With a floating-point percentage of -5 and a base of 1000, 1000 * (-5 / 100) =
     * -50, which is flipped to 50.
     */
    private double calculoValorDescAcresCondPagamento() {
        double valorDescAcresCondPgto = this.pedido.getValorProdutosSemDescAcres() * (this.pedido.getPercJurosCondPag() / 100);
        if (valorDescAcresCondPgto < 0)
            valorDescAcresCondPgto *= -1;
        return valorDescAcresCondPgto;
    }

    //endregion

    //region Itens Pedido

    private void CriarTabelaItensPedido(Document document) throws DocumentException, ETryedExceptionSemSentry {
        // Header cells must match the row cells below in order and count: code, product, quantity,
        // unit price, the four tax columns only when taxes are shown, then the total.
        document.add(CriarTitulo(RString.obter(R.string.itens_do_pedido)));

        PdfPTable tabela = CriarTabela(getQtdeColunasListagem());

        PdfPCell col1 = CriarColunaItemPedido(RString.obter(R.string.Codigo));
        tabela.addCell(col1);

        // The product heading is left-aligned to match the left-aligned description cells; every
        // other heading is right-aligned through CriarColunaItemPedido.
        PdfPCell col2 = CriarCelulaPequenaNegrito(RString.obter(R.string.Produto), Element.ALIGN_LEFT);
        tabela.addCell(col2);

        PdfPCell col3 = CriarColunaItemPedido(RString.obter(R.string.Qtde));
        tabela.addCell(col3);

        PdfPCell col4 = CriarColunaItemPedido(RString.obter(R.string.RSUnidade));
        tabela.addCell(col4);

        if (ExibirInformacoesDeImpostos()) {

            PdfPCell col5 = CriarColunaItemPedido(RString.obter(R.string.RS_produtos));
            tabela.addCell(col5);

            PdfPCell col6 = CriarColunaItemPedido(RString.obter(R.string.RS_icmsst));
            tabela.addCell(col6);

            PdfPCell col7 = CriarColunaItemPedido(RString.obter(R.string.RS_ipi));
            tabela.addCell(col7);

            PdfPCell col8 = CriarColunaItemPedido("R$ " + (ConfiguracoesAdicionais.getDescricaoTipoDesconto()));
            tabela.addCell(col8);
        }

        PdfPCell col9 = CriarColunaItemPedido(RString.obter(R.string.RS_total));
        tabela.addCell(col9);


        // Widths are relative: with taxes the product column gets 370 of 1040 units, without taxes
        // 540 of 980. The total-row widths stored alongside follow roughly the same layout;
        // without taxes the label takes 610 of 970 units, close to the code-plus-product share of
        // 630 of 980.
        if (ExibirInformacoesDeImpostos()) {
            tabela.setWidths(new int[]{90, 370, 60, 90, 100, 60, 90, 90, 90});

            this.tamanhoCellTotalPedidos = 480;
            this.tamanhoCellQtdePedidos = 90;
            this.tamanhoCellValorPedidos = 450;
        } else {
            tabela.setWidths(new int[]{90, 540, 90, 130, 130});

            this.tamanhoCellTotalPedidos = 610;
            this.tamanhoCellQtdePedidos = 110;
            this.tamanhoCellValorPedidos = 250;
        }


        // Rows are buffered in tabela in the order returned by getItensPedidoOrdemGrade, and the
        // table is added to the document only after the loop.
        for (ItemPedido item : this.pedido.getItensPedidoOrdemGrade()) {

            // onEndPage sets this flag whenever a page finishes. If a page has ended since the
            // flag was last cleared, a new page is requested, the flag is cleared, and the failure
            // flags are checked again because that page start may have failed.
            if (this.event.isPrecisaGerarNovaPagina()) {
                document.newPage();
                this.event.setPrecisaGerarNovaPagina(false);

                if (this.falhouCabecalho || this.falhouRodape)
                    RStringException.lancarETryedExceptionSemSentry(R.string.erro_gerar_cabecalho_rodape_pdf);
            }

            PdfPCell cel1 = CriarCelulaPequena(item.getCodProduto(), Element.ALIGN_RIGHT);
            tabela.addCell(cel1);

            StringBuilder sbGrade = new StringBuilder();

            // Each item's grade entries are queried per row, with one more lookup per grade for
            // its description.
            for (ItemPedidoGrade grade : ItemPedidoGradeDAO.getInstance().listarByItemPedido(item)) {
                GradeProduto gradeProduto = GradeProdutoDAO.getInstance().getGrade(grade.getCodProdutoGrade());

                // A grade code with no GradeProduto falls back to N/A with the code. For example,
                // grades described "P" and "M" with quantities q1 and q2 produce "P: q1;  M: q2;
                // ".
                String descricao = String.format("N/A(cod. %s)", grade.getCodProdutoGrade());
                if (gradeProduto != null)
                    descricao = gradeProduto.getDescricao();

                sbGrade.append(descricao);
                sbGrade.append(": ");
                sbGrade.append(grade.getQuantidade());
                sbGrade.append(";  ");
            }


            // Items without grades show only the code and description; otherwise the grade summary
            // goes on a second line in the same cell.
            if (sbGrade.length() == 0)
                tabela.addCell(CriarCelulaPequena(item.getCodigoAndDescricao(), Element.ALIGN_LEFT));
            else
                tabela.addCell(CriarCelulaPequena(item.getCodigoAndDescricao() + "\n" + sbGrade.toString(), Element.ALIGN_LEFT));


            tabela.addCell(CriarCelulaPequena(item.getQuantidadeUnidade(), Element.ALIGN_RIGHT));

            PdfPCell cell3 = CriarCelulaPequena(Formatacao.FormatarMoeda(Double.valueOf(item.getValorUnitarioDeVenda())), Element.ALIGN_RIGHT);
            tabela.addCell(cell3);

            if (ExibirInformacoesDeImpostos()) {

                PdfPCell col5 = CriarCelulaPequena(Formatacao.FormatarMoeda(Double.valueOf(item.getValorTotalProdutosComDescontoRateado())), Element.ALIGN_RIGHT);
                tabela.addCell(col5);

                PdfPCell col6 = CriarCelulaPequena(Formatacao.FormatarMoeda(Double.valueOf(item.getValorTotalICMSST())), Element.ALIGN_RIGHT);
                tabela.addCell(col6);

                PdfPCell col7 = CriarCelulaPequena(Formatacao.FormatarMoeda(Double.valueOf(item.getValorTotalIPI())), Element.ALIGN_RIGHT);
                tabela.addCell(col7);

                PdfPCell col8 = CriarCelulaPequena(Formatacao.FormatarMoeda(Double.valueOf(item.getValorTaxaAdicional())), Element.ALIGN_RIGHT);
                tabela.addCell(col8);
            }

            // The row total includes taxes unless hiding is requested. When hidden, it is the
            // product value with the apportioned discount, the same value the products column
            // uses.
            double totalItem = item.getValorTotalComImpostos();
            if (this.ocultarValorImposto)
                totalItem = item.getValorTotalProdutosComDescontoRateado();

            PdfPCell col9Item = CriarCelulaPequena(Formatacao.FormatarMoeda(Double.valueOf(totalItem)), Element.ALIGN_RIGHT);
            tabela.addCell(col9Item);
        }

        // The total row and the signature follow immediately, and the total row depends on the
        // widths set above.
        document.add(tabela);
        this.AdicionarLinhaTotalPedido(document);
        adicionarAssinaturaDoPedidoSeConfigurado(document);
    }

    /**
     * Builds a three-column totals table from the widths stored by the item table. Its first row
     * holds the Total label, the summed item quantity and the order value without freight.
     */
    private void AdicionarLinhaTotalPedido(Document document) throws DocumentException {

        PdfPTable tabela = CriarTabela(3);
        tabela.setWidths(new int[]{this.tamanhoCellTotalPedidos, this.tamanhoCellQtdePedidos, this.tamanhoCellValorPedidos});

        String labelTotalPedido = String.format("%s:", RString.obter(R.string.Total));

        tabela.addCell(CriarCelula(labelTotalPedido, Element.ALIGN_LEFT, Rectangle.TOP, fonteBold));

        // No space separates the label's colon from the formatted quantity sum.
        String QtdePedido = String.format("%s:", RString.obter(R.string.Qtde)) + Formatacao.AjustarCasaDecimal(Double.valueOf(this.pedido.SomarQtdeItensDosItens()));

        tabela.addCell(CriarCelula(QtdePedido, fonteBold));

        String valorPedido;

        // Without hiding, freight is subtracted from the order total. For example, a total of 1100
        // with freight 100 shows 1000 here, and the freight rows below then show 100 and 1100.
        if (this.ocultarValorImposto)
            valorPedido = Formatacao.FormatarMoeda(Double.valueOf(this.pedido.getValorProdutosComDescAcres()));
        else
            valorPedido = Formatacao.FormatarMoeda(Double.valueOf(this.pedido.getValorTotalPedido() - this.pedido.getValorFrete()));

        tabela.addCell(CriarCelula(valorPedido, Element.ALIGN_RIGHT, Rectangle.TOP, fonteBold));

        // When the company controls freight, two more rows follow, each with an empty middle cell:
        // the freight value, then the full getValorTotalPedido.
        if (Util.getClienteFennofen().isControlaFretePedido()) {
            String valorFretePedido = String.format("%s:", RString.obter(R.string.ValorFrete));
            tabela.addCell(CriarCelula(valorFretePedido, Element.ALIGN_LEFT, Rectangle.TOP, fonteBold));

            tabela.addCell(CriarCelula("", Element.ALIGN_LEFT, Rectangle.TOP, fonteBold));

            String valorFrete = Formatacao.FormatarMoeda(this.pedido.getValorFrete());
            tabela.addCell(CriarCelula(valorFrete, Element.ALIGN_RIGHT, Rectangle.TOP, fonteBold));

            String valorTotalPedido = String.format("%s:", RString.obter(R.string.ValorTotalPedido));

            tabela.addCell(CriarCelula(valorTotalPedido, Element.ALIGN_LEFT, Rectangle.TOP, fonteBold));

            tabela.addCell(CriarCelula("", Element.ALIGN_LEFT, Rectangle.TOP, fonteBold));

            String valorTotalPedidoComFrete = Formatacao.FormatarMoeda(this.pedido.getValorTotalPedido());
            tabela.addCell(CriarCelula(valorTotalPedidoComFrete, Element.ALIGN_RIGHT, Rectangle.TOP, fonteBold));
        }

        document.add(tabela);
    }

    /**
     * Only when the setting is on and a signature file exists, adds a bold signature label and the
     * signature image, each in its own full-width table; the image cell is fixed at 30 points
     * high.
     */
    private void adicionarAssinaturaDoPedidoSeConfigurado(Document document) {
        try {
            if (ConfiguracoesAdicionais.isAtivadoImprimirAssinaturaNoPedido()) {

                File assinatura = new AquisicaoFotoAsinaturaMenorDoPedido()
                        .setPedido(this.pedido)
                        .executar();


                if (assinatura != null && assinatura.exists()) {

                    Image imagem = Image.getInstance(assinatura.getAbsolutePath());
                    if (imagem != null) {
                        PdfPTable tabela = new PdfPTable(1);

                        tabela.setWidthPercentage(100);
                        tabela.setSpacingBefore(5f);
                        tabela.setSpacingAfter(5f);

                        PdfPTable tabelaCelulaImagem = new PdfPTable(1);
                        tabelaCelulaImagem.setWidthPercentage(100);

                        PdfPCell col1 = new PdfPCell(new Phrase(String.format("%s:", RString.obter(R.string.Assinatura)), fonteBold));
                        col1.setHorizontalAlignment(Element.ALIGN_LEFT);
                        col1.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        col1.setBorder(0);


                        tabela.addCell(col1);
                        PdfPCell col2 = new PdfPCell();

                        col2.setHorizontalAlignment(Element.ALIGN_LEFT);
                        col2.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        col2.setFixedHeight(30f);
                        col2.addElement(imagem);
                        col2.setBorder(0);

                        tabelaCelulaImagem.addCell(col2);

                        document.add(tabela);
                        document.add(tabelaCelulaImagem);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while fetching or embedding the signature goes to
            // MyException.capturarException and is not rethrown here, so the notes section that
            // follows is still attempted.
            MyException.capturarException(e);
        }
    }

    private void CriarTabelaObservacao(Document document) throws DocumentException {
        // The notes block is omitted when the customer observation is empty; otherwise a bold
        // label and the text follow after 10 points of spacing.
        if (Util.isEmpty(this.pedido.getObservacaoCliente()))
            return;

        PdfPTable tabela1 = CriarTabela(1);
        tabela1.setSpacingBefore(10f);
        tabela1.addCell(CriarCelulaTextoCabecalhoBold(String.format("%s:", RString.obter(R.string.Observacoes))));
        tabela1.addCell(CriarCelulaTextoCabecalho(this.pedido.getObservacaoCliente()));
        document.add(tabela1);

    }

    //endregion

    //region Classe HeaderFooter

    class HeaderFooter extends PdfPageEventHelper {
        /**
         * Page counter that starts at zero and is incremented at each page start, so the first
         * footer shows 1.
         */
        int pagenumber;

        /**
         * Set at every page end and cleared by the item loop after it forces a new page.
         */
        private boolean precisaGerarNovaPagina;

        boolean isPrecisaGerarNovaPagina() {
            return precisaGerarNovaPagina;
        }

        void setPrecisaGerarNovaPagina(boolean precisaGerarNovaPagina) {
            this.precisaGerarNovaPagina = precisaGerarNovaPagina;
        }

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            // Adds the order title (type, number and emission date) and then the header. Any
            // exception only sets falhouCabecalho, so the page may be left without a complete
            // header.
            pagenumber++;
            try {

                document.add(CriarTitulo(String.format(RString.obter(ctx, R.string.x_num_x_x), pedido.getDescricaoTipoPedido(), pedido.getCodigo(), Data.DateToStr(pedido.getDataEmissao()))));
                CriarCabecalho(document);
            } catch (Exception e) {
                falhouCabecalho = true;
            }
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            try {
                // The footer is drawn straight onto the page content below the art box, not
                // through the document flow, so it takes no space from the body.
                Rectangle arttrack = writer.getBoxSize("art");

                String msg = String.format(RString.obter(ctx, R.string.gerado_pelo_demander_forca_de_vendas_pagina_x), pagenumber);
                Phrase footer = new Phrase(0f, msg, fontePequena);
                ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, footer, (arttrack.getLeft() + arttrack.getRight()) / 2, arttrack.getBottom() - 36, 0);

                // Tells CriarTabelaItensPedido that a page has ended.
                this.setPrecisaGerarNovaPagina(true);
            } catch (Exception e) {
                falhouRodape = true;
            }
        }
    }

    //endregion

    //region Componentes

    private Paragraph CriarParagrafo(String texto, Font fonte) {
        // Centred paragraph with 5 points of spacing after it, used here for titles.
        Paragraph paragraph = new Paragraph(texto, fonte);
        paragraph.setAlignment(Paragraph.ALIGN_CENTER);
        paragraph.setSpacingAfter(5f);
        return paragraph;
    }

    private Paragraph CriarTitulo(String texto) {
        return CriarParagrafo(texto, fonteTitulo);
    }

    private PdfPTable CriarTabela(int qtdeColunas) {
        // Default-cell settings apply only to cells added from plain text or phrases; the PdfPCell
        // objects this class passes to addCell keep their own border settings.
        PdfPTable tabela = new PdfPTable(qtdeColunas);
        tabela.setWidthPercentage(100);
        tabela.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        return tabela;
    }

    private static PdfPCell CriarCelula(PdfPTable tabela, int alinhamento) {

        // Wraps a nested table in a cell that keeps PdfPCell's default box border, which frames
        // the header, client and order blocks.
        PdfPCell cell = new PdfPCell(tabela);
        cell.setHorizontalAlignment(alinhamento);
        return cell;
    }

    private static PdfPCell CriarCelulaTextoCabecalhoBold(String valor) {
        return CriarCelula(valor, Element.ALIGN_LEFT, Rectangle.NO_BORDER, fonteBold);
    }

    private static PdfPCell CriarCelulaTextoCabecalho(String valor) {
        return CriarCelula(valor, Element.ALIGN_LEFT, Rectangle.NO_BORDER, fonteNormal);
    }

    /**
     * Item-table headings use small bold text, right alignment and a top border.
     */
    private static PdfPCell CriarColunaItemPedido(String valor) {
        return CriarCelulaPequenaNegrito(valor, Element.ALIGN_RIGHT);
    }

    private static PdfPCell CriarCelulaPequena(String valor, int alinhamentoHorizontal) {
        // Small cells draw only a top border, which gives each item row a separating rule.
        return CriarCelula(valor, alinhamentoHorizontal, Rectangle.TOP, fontePequena);
    }

    private static PdfPCell CriarCelulaPequenaNegrito(String valor, int alinhamentoHorizontal) {
        return CriarCelula(valor, alinhamentoHorizontal, Rectangle.TOP, fontePequenaNegrito);
    }

    /**
     * Base builder that every text-cell helper delegates to; border is a Rectangle side mask such
     * as TOP or NO_BORDER.
     */
    private static PdfPCell CriarCelula(String valor, int alinhamentoHorizontal, int border, Font fonte) {
        PdfPCell cell = new PdfPCell(new Phrase(valor, fonte));
        cell.setHorizontalAlignment(alinhamentoHorizontal);
        cell.setBorder(border);
        return cell;
    }

    private static PdfPCell CriarCelula(String valor, Font fonte) {
        // Right-aligned, top-bordered and not wrapped; used for the quantity total so its label
        // and number stay on one line.
        PdfPCell cell = CriarCelula(valor, Element.ALIGN_RIGHT, Rectangle.TOP, fonte);
        cell.setNoWrap(true);
        return cell;
    }

    //endregion
}
