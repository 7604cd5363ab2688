/*
 * Checks the order rules the way a seller meets them. Each test first changes rows on the local
 * server with alterar or salvar, then logs in and syncs, so the first sync brings that data to the
 * app. It then opens the order form through novoPedido, adds items with the PedidoDeTeste helpers
 * and presses save. The outcome is read from the latest alert dialog through mensagem, from
 * PedidoEmEdicao and from PedidoDAO. The table-driven tests pair each bad value with the message
 * it should cause and restore every changed field after each case, so each case meets only its own
 * fault. After every click the main looper is idled by hand, because dialogs and posted work run
 * only then.
 */
package br.com.fennofen.demander.negocio.pedido;

import static br.com.fennofen.demander.PedidoDeTeste.aba;
import static br.com.fennofen.demander.PedidoDeTeste.abrirItem;
import static br.com.fennofen.demander.PedidoDeTeste.adicionarItem;
import static br.com.fennofen.demander.PedidoDeTeste.concluirItem;
import static br.com.fennofen.demander.PedidoDeTeste.escolherCliente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import br.com.fennofen.demander.AppComServidor;
import br.com.fennofen.demander.R;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.aplicacao.activities.actComissaoConfigListagem;
import br.com.fennofen.demander.aplicacao.activities.actPedidoAbaResumo;
import br.com.fennofen.demander.aplicacao.activities.actOutrosPrecosLista;
import br.com.fennofen.demander.aplicacao.activities.actPedidoCad;
import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;
import br.com.fennofen.demander.aplicacao.activities.actPesquisaAdicionaProduto;
import br.com.fennofen.demander.dominio.realm.model.ContagemEstoqueRealm;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import io.realm.Realm;
import br.com.fennofen.demander.aplicacao.activities.actProdutoLoteVis;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.aplicacao.views.MyCampoMoeda;
import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;
import br.com.fennofen.demander.dominio.realm.model.TipoFrete;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.DescontoAcrescimo;
import br.com.fennofen.demander.negocio.ui.MySpinnerDescontoAcrescimo;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.CondicaoPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FilialUnidadeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.CondicaoPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto;
import br.com.fennofen.demander.dominio.realm.model.PoliticaRestricaoProduto;
import br.com.fennofen.demander.infraestrutura.exception.EValorRedespachoInvalido;
import br.com.fennofen.demander.negocio.exceptions.LimiteDeCreditoException;
import br.com.fennofen.demander.negocio.exceptions.ProdutoBloqueadoVendedorFilialException;
import br.com.fennofen.demander.negocio.exceptions.SaldoFlexException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.exceptions.AcrescimoMaximoItemPedidoException;
import br.com.fennofen.demander.negocio.exceptions.QuantidadeAbaixoDaMinimaException;
import br.com.fennofen.demander.negocio.exceptions.QuebraDeEmbalagemExeption;
import br.com.fennofen.demander.negocio.exceptions.ValidacaoItemPedidoException;
import br.com.fennofen.demander.negocio.exceptions.ValidarFilialUnidadeException;
import br.com.fennofen.demander.negocio.exceptions.ValorNegativoException;
import br.com.fennofen.demander.negocio.exceptions.ValorZeradoException;
import br.com.fennofen.demander.negocio.exceptions.VendaFracionariaException;
import br.com.fennofen.demander.negocio.itempedido.FluxoValidacaoRegrasItemPedido;
import br.com.fennofen.demander.negocio.politica_horarios_utlizacao.BloqueioOperacao;
import br.com.fennofen.demander.negocio.politica_horarios_utlizacao.EBloqueadoPoliticaDeUtilizacao;
import br.com.fennofen.demander.negocio.politica_horarios_utlizacao.ValidacaoPoliticaUtilizacao;
import java.util.List;
import java.util.Map;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import br.com.fennofen.demander.aplicacao.tasks.GeracaoPdfPedidoTask;
import org.json.JSONArray;

import servidor.ServidorDemander;

/**
 * The rules an order goes through when the seller adds items and saves it, on the first sync's data
 * (a setting changed on the server first where a rule needs it): item discount over the product
 * maximum (refused, or blocking the order under an approval hierarchy), the customer's credit, the
 * first failing order rule ending the checks, the other item and order rules each on its bad value,
 * branch stock (less what saved, unsent orders reserve), price policies in force (one taken as a
 * discount, with IPI, ICMS and ST), the summary's
 * general discount spread over the items, a price taken from another list; the header's segment (held to
 * the loading quota), delivery terms, field policies and chosen customer, a linked bonus order over the
 * principal's discount; and the order PDF, a
 * product's lots (and their alert on the product search), the count of the customer's stock and the purchase-history alert on the quick order screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RegrasPedidoTest {
    /**
     * A new server per test, so each test's changes start from the same seed data.
     */
    private ServidorDemander servidor;

    @Before
    public void iniciar() throws Exception {
        // Only starts the server; each test logs in and syncs after it has changed the server data
        // it needs.
        servidor = SincronizacaoDeTeste.iniciarServidor();
    }

    @After
    public void parar() throws InterruptedException {
        SincronizacaoDeTeste.parar(servidor);
    }

    @Test
    public void descontoDoItemAcimaDoMaximoDoProdutoERecusado() throws Exception {
        // Sets tipoValidacaoDescontoMaximoPorPedido to the value under which an item's discount is
        // checked against its product's maximum, as the expected message shows.
        servidor.alterar("ClienteFennofen", "1", "tipoValidacaoDescontoMaximoPorPedido", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        // A first item at exactly the product's 10 % maximum is accepted, so the order already has
        // one item when the refused one is tried.
        adicionarItemComDesconto("1", 1, "10");
        Activity item = abrirItem("2");
        // digitar gives the field focus first, so the item screen treats the text as the user's
        // own input.
        digitar(item, R.id.edtPercentualDescontoAcrescimo, "15");
        item.findViewById(R.id.btnSalvar).performClick();
        idle();

        assertTrue(mensagem(), mensagem().endsWith("ficou acima do desconto máximo do produto de 10,00%"));
        // A refused item keeps its screen open so the seller can correct it.
        assertFalse(item.isFinishing());
        assertEquals(1, PedidoEmEdicao.getInstance().getItensDoPedido().size());
        // Only the first item was added: 2.50 less 10 % = 2.25; the refused item never reaches the
        // order.
        assertEquals(2.25, PedidoEmEdicao.getInstance().getItensDoPedido().get(0).getValorUnitarioDeVenda(), 0.001);
    }

    @Test
    public void descontoAcimaDoMaximoComHierarquiaDeLiberacaoBloqueiaOPedido() throws Exception {
        servidor.alterar("ClienteFennofen", "1", "tipoValidacaoDescontoMaximoPorPedido", "1");
        // The order type validates through a hierarchy and the seller is given hierarchy 1, so a
        // discount above the maximum blocks the item instead of refusing it.
        servidor.alterar("ConfigTipoPedido", "1", "tipoHierarquiaLiberacao", "1");
        servidor.alterar("Vendedor", "1", "codHierarquiaLiberacaoPedido", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        Activity item = abrirItem("2");
        digitar(item, R.id.edtPercentualDescontoAcrescimo, "15");
        item.findViewById(R.id.btnSalvar).performClick();
        idle();
        // the item goes in pending release, and the item screen says so before it closes
        assertTrue(mensagem(), mensagem().startsWith("O item de pedido foi bloqueado pela seguinte situação:\n")
                && mensagem().contains("acima do desconto máximo do produto") && mensagem().endsWith("será salvo com pendência de liberação."));
        // The block reason is stored on the item itself and later feeds the order's release.
        assertTrue(PedidoEmEdicao.getInstance().getItensDoPedido().get(0).getMotivoBloqueio().contains("acima do desconto máximo do produto"));
        assertFalse(item.isFinishing());
        // Confirming the alert is what closes the item screen; before this it is still open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(item.isFinishing());
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();

        // On save the order type's release message is shown, yet the order is saved, carrying that
        // message as its block reason.
        assertEquals("Todos os pedidos do tipo 1 - Venda precisam de liberação.", mensagem());
        List<Pedido> pedidos = PedidoDAO.getInstance().ListarPrecisaExportar();
        assertEquals(1, pedidos.size());
        // The stored block reason is the order type's message, not the item's reason.
        assertEquals("Todos os pedidos do tipo 1 - Venda precisam de liberação.", pedidos.get(0).getMotivoBloqueio());
    }

    @Test
    public void pedidoAcimaDoCreditoDisponivelNaoESalvo() throws Exception {
        // open titles of 350 (TituloFinanceiro) against a limit of 400, the check on from 80 %
        servidor.alterar("Cliente", "1", "limiteCredito", "400");
        // The condition used by default counts the credit limit, and the credit line is shown from
        // 80 % of the limit on.
        servidor.alterar("CondicaoPagamento", "1", "consideraLimiteCredito", "1");
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "2",
                "chaveConfigChaveClienteFennofen", "percentualLimiteCreditoParaAlertar", "valorConfiguradoConfigClienteFennofen", "80"));
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        TextView credito = tela.findViewById(R.id.tvLimiteDeCredito);
        // the line follows the order's customer: customer 2 (limit 5000, nothing open), then back
        escolherCliente(tela, "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e02");
        assertEquals("Crédito disponível: R$ 5.000,00", credito.getText().toString());
        escolherCliente(tela, SincronizacaoDeTeste.CLIENTE_DA_ANA);
        assertTrue(credito.isShown());
        // Available credit is 400 less the 350 of open titles = 50.
        assertEquals("Crédito disponível: R$ 50,00", credito.getText().toString());
        // Three units of product 3 at 24.90 = 74.70, above the 50 available.
        adicionarItem("3", 3);
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();

        assertTrue(mensagem(), mensagem().startsWith("Sem limite disponível para o valor de R$ 74,70"));
        assertTrue(mensagem(), mensagem().contains("Limite de crédito disponível: R$ 50,00"));
        assertFalse(tela.isFinishing());
        // A refused order is not stored: nothing waits for export.
        assertEquals(0, PedidoDAO.getInstance().ListarPrecisaExportar().size());
    }

    @Test
    public void pdfDoPedidoSalvoTrazClienteEItens() throws Exception {
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        adicionarItem("1", 3);
        adicionarItem("2", 2);
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        Pedido pedido = PedidoDAO.getInstance().ListarPrecisaExportar().get(0);

        Activity lista = Robolectric.buildActivity(Activity.class).setup().get();
        // The task starts its work in its constructor, with no separate execute call; idling lets
        // it finish and start the app chooser.
        new GeracaoPdfPedidoTask(lista, pedido, GeracaoPdfPedidoTask.TipoSaida.AbrirArquivo, false, null, false);
        idle();
        Intent escolha = shadowOf(lista).getNextStartedActivity();
        // The chooser wraps the actual viewing intent under EXTRA_INTENT; the file is read through
        // that intent's content URI.
        Intent abrir = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", abrir.getType());
        byte[] arquivo;
        try (java.io.InputStream entrada = lista.getContentResolver().openInputStream(abrir.getData())) {
            arquivo = entrada.readAllBytes();
        }
        // PdfTextExtractor reads the text of page 1, so the check looks at the document's content,
        // not at its bytes.
        String texto = new PdfTextExtractor(new PdfReader(arquivo)).getTextFromPage(1);
        assertTrue(texto, texto.contains("Mercado Bom Preço"));
        assertTrue(texto, texto.contains("Suco de uva integral 1 l"));
    }

    @Test
    public void politicaDePrecoVigenteEntraNoItemComSeuTeto() throws Exception {
        // the server's policy "Até 5%" ended in 2024; it is extended, and the module is on for the seller
        servidor.alterar("PoliticaPrecoNivel1", "1", "dataFimVigencia", "2099-12-31");
        servidor.alterar("PoliticaPrecoNivel2", "1", "dataFimVigencia", "2099-12-31");
        // Value 2 of comportamentoModuloPoliticaPreco turns the price policy module on for the
        // seller, as the comment above states.
        servidor.alterar("Vendedor", "1", "comportamentoModuloPoliticaPreco", "2");
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        adicionarItem("2", 1);

        // The item keeps the policies applied to it as a JSON array; exactly one, the level-3
        // entry with code 1, applies here.
        JSONArray politicas = new JSONArray(PedidoEmEdicao.getInstance().getItensDoPedido().get(0).getJsonDescontosAcrescimos());
        assertEquals(1, politicas.length());
        assertEquals("1", politicas.getJSONObject(0).getString("codNivel3"));
        assertEquals(5, politicas.getJSONObject(0).getDouble("maximo"), 0.001);
        // valorBase is the grape juice's table price of 9.90, on which the policy's 5 % ceiling is
        // measured.
        assertEquals(9.9, politicas.getJSONObject(0).getDouble("valorBase"), 0.001);
    }

    @Test
    public void itemDaPoliticaComDescontoEImpostos() throws Exception {
        servidor.alterar("PoliticaPrecoNivel1", "1", "dataFimVigencia", "2099-12-31");
        servidor.alterar("PoliticaPrecoNivel2", "1", "dataFimVigencia", "2099-12-31");
        servidor.alterar("Vendedor", "1", "comportamentoModuloPoliticaPreco", "2");
        servidor.alterar("PoliticaPrecoNivel3", "1", "maximo", "-5"); // a discount of up to 5 %
        servidor.alterar("ClienteFennofen", "1", "calcularImpostos", "1");
        // The order type computes IPI and ICMS with ST, the taxes the totals below are checked
        // against.
        servidor.alterar("ConfigTipoPedido", "1", "opcoesCalculoImposto", "IPI,ICMS_ST");
        // the grape juice's NCM in SP: ICMS 18 %, and here IPI 10 % and an MVA of 40 %
        servidor.alterar("TributacaoConfig", "2", "aliquotaIPI", "10");
        servidor.alterar("TributacaoConfig", "2", "percMVA", "40");
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        Activity tela = abrirItem("2");
        // One more unit, giving the quantity of 2 that the totals below assume.
        tela.findViewById(R.id.btnMais).performClick();
        // the policy dialog: "Até 5%" taken as a discount of 5 %
        tela.findViewById(R.id.btnDescontosAcrescimos).performClick();
        idle();
        AlertDialog politicas = ShadowAlertDialog.getLatestAlertDialog();
        // acharView searches the dialog's view tree depth-first, because the spinner and the field
        // carry no ids to look them up by.
        MySpinnerDescontoAcrescimo tipo = acharView(politicas.getWindow().getDecorView(), MySpinnerDescontoAcrescimo.class);
        tipo.selecionar(DescontoAcrescimo.PERC_DESCONTO);
        acharView(politicas.getWindow().getDecorView(), MyDoubleEditText.class).setText("5");
        politicas.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        // A finished screen means the save passed; the message is printed only if it did not.
        assertTrue(mensagem(), tela.isFinishing());

        ItemPedido item = PedidoEmEdicao.getInstance().getItensDoPedido().get(0);
        // 2 x 9,90 less 5 % = 18,81; IPI 10 % = 1,88; own ICMS 18 % = 3,39;
        // ST = (18,81 + 1,881) x 1,4 x 18 % - 3,3858 = 1,83; total 18,81 + 1,88 + 1,83 = 22,52
        assertEquals(9.405, item.getValorUnitarioDeVenda(), 0.0001);
        // The applied policy value is negative because it is a discount.
        assertEquals(-5, new JSONArray(item.getJsonDescontosAcrescimos()).getJSONObject(0).getDouble("valorAplicado"), 0.001);
        assertEquals(18.81, item.getValorTotalProdutosComDesconto(), 0.001);
        assertEquals(1.88, item.getValorTotalIPI(), 0.001);
        assertEquals(3.39, item.getValorTotalICMSProprio(), 0.001);
        assertEquals(1.83, item.getValorTotalICMSST(), 0.001);
        assertEquals(22.52, item.getValorTotalComImpostos(), 0.001);
    }

    @Test
    public void quantidadeAcimaDoEstoqueDaFilialERecusada() throws Exception {
        // The company setting, the order type's stock check and its branch control together make
        // the item check stock per branch.
        servidor.alterar("ClienteFennofen", "1", "comportamentoSaldoEstoque", "3");
        servidor.alterar("ConfigTipoPedido", "1", "validarSaldoEstoque", "1");
        servidor.alterar("ConfigTipoPedido", "1", "comportamentoControleEstoque", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        Activity item = abrirItem("2");
        // 130 units against a branch balance of 120: refused, with both figures in the message.
        digitar(item, R.id.edtQuantidade, "130");
        item.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertEquals("A quantidade de venda (130.0UN) está acima do estoque disponível por filial (120.0UN) do produto 2 - Suco de uva integral 1 l",
                mensagem());
        assertFalse(item.isFinishing());

        // the whole balance may be sold
        digitar(item, R.id.edtQuantidade, "120");
        item.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertTrue(item.isFinishing());
        // 120 equals the balance and is accepted, so the limit is inclusive.
        assertEquals(120, PedidoEmEdicao.getInstance().getItensDoPedido().get(0).getQuantidade(), 0.001);
    }

    @Test
    public void regrasDeFreteEEntregaDoPedidoRecusamSeuValorInvalido() throws Exception {
        // freight suggested by the customer's band (2 x 5 kg of rice at 0,25/kg = 2,50), item weights
        // computed, loading quotas checked at the branch (5 kg for Ana's segment 1 on 15/01/2030)
        for (String[] chave : new String[][]{{"3", "sugerirFrete"}, {"4", "calcularPesosPedido"}, {"5", "habilitarValidacaoCotaCarregamento"}})
            servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", chave[0],
                    "chaveConfigChaveClienteFennofen", chave[1], "valorConfiguradoConfigClienteFennofen", "1"));
        // Freight band 1 gives the customer the suggested freight, 0.25 a kilo, of the comment
        // above.
        servidor.alterar("Cliente", "1", "codFaixaFrete", "1");
        // The branch checks loading quotas and the seller's quota is lowered to 5 kg, half of the
        // order's 10 kg.
        servidor.alterar("FilialUnidade", "1", "validarCotaCarregamento", "1");
        servidor.alterar("CotaCarregamentoVendedor", "1", "cota", "5");
        servidor.alterar("FilialUnidade", "1", "tiposFreteLiberados", "1");
        // Carrier 2 is inactive and carrier 3 serves only as a redispatch carrier, each feeding
        // one case below.
        servidor.salvar("Transportadora", Map.of("codigo", "2", "descricao", "Expresso Antigo", "ativo", "0", "codTipoTransportadora", "3"));
        servidor.salvar("Transportadora", Map.of("codigo", "3", "descricao", "Redespacho Sul", "ativo", "1", "codTipoTransportadora", "2"));
        servidor.alterar("Vendedor", "1", "comportamentoCoordenadasEnderecoPedido", "1");
        // Two extra delivery addresses of the customer: one without coordinates, and one with
        // coordinates that only seller 2 may use.
        String semCoordenadas = "7a1d2e33-4b5c-4d6e-8f90-a1b2c3d4e5f2", doBruno = "7a1d2e33-4b5c-4d6e-8f90-a1b2c3d4e5f3";
        servidor.salvar("EnderecoEntrega", Map.of("idEnderecoEntrega", "2", "uniqueIdCliente", SincronizacaoDeTeste.CLIENTE_DA_ANA,
                "descricao", "Loja 2", "rua", "Rua Barão de Jaguara", "ativo", "1", "uniqueId", semCoordenadas, "idCliente", "1"));
        servidor.salvar("EnderecoEntrega", Map.of("idEnderecoEntrega", "3", "uniqueIdCliente", SincronizacaoDeTeste.CLIENTE_DA_ANA,
                "descricao", "Loja 3", "rua", "Av. Orosimbo Maia", "ativo", "1", "uniqueId", doBruno, "idCliente", "1",
                "latitude", "-22.9", "longitude", "-47.06", "vendedoresRelacionados", ",2,"));
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        // Two 5 kg packs of rice: 10 kg net and 2 × 24.90 = 49.80, the figures the messages below
        // quote.
        adicionarItem("3", 2);
        PedidoEmEdicao emEdicao = PedidoEmEdicao.getInstance();
        Pedido pedido = emEdicao.getPedidoOriginal();
        MyCampoMoeda frete = tela.findViewById(R.id.edtValorFrete);
        MyDateBox previsaoEntrega = tela.findViewById(R.id.edtPrevisaoEntrega);
        // Freight at the suggested 2.50, so the base order passes the freight check and each case
        // fails only on its own value.
        frete.setValue(2.5);
        // bad value on the order the form built -> the message its save shows; all put back after each
        Object[][] casos = {
                {(Runnable) () -> frete.setValue(2), "Valor do frete não pode ser menor que R$ 2,50 conforme sugerido"},
                {(Runnable) () -> pedido.setUniqueIdEnderecoEntrega(semCoordenadas), "Endereço não utilizado: o pedido não tem latitude e longitude"},
                // the segment as the header's segment field sets it
                {(Runnable) () -> { emEdicao.setCodSegmento("1"); previsaoEntrega.setData(new java.util.GregorianCalendar(2030, 0, 15).getTime()); },
                        "A cota de carregamento do vendedor 1 - Ana Souza para 15/01/2030 foi excedida. Cota disponível: 5,000. Peso líquido do pedido: 10,000."},
                {(Runnable) () -> emEdicao.setTipoFrete(CustomRealmQuerys.copiarPrimeiroByColunaValor(TipoFrete.class, "codigo", 2)),
                        "O tipo de frete 2 não está liberado para a filial 1 - Matriz Campinas."},
                {(Runnable) () -> pedido.setCodTransportadora("2"), "A transportadora 2 - Expresso Antigo está inativa"},
                {(Runnable) () -> pedido.setCodTransportadora("3"), "A transportadora 3 - Redespacho Sul somente pode ser usada para serviço de redespacho"},
                {(Runnable) () -> pedido.setCodRedespacho("2"), "A transportadora de redespacho 2 - Expresso Antigo não pode ser utilizada pois está inativa"},
                {(Runnable) () -> pedido.setCodRedespacho("1"), "A transportadora 1 - Transportes Rápidos não oferece serviço de redespacho"},
                // the policy as the order holds it: the screen applies a policy's carrier and redispatch only when it
                // recalculates it, not when a payment condition's surcharge lifts the order past its minimum
                {(Runnable) () -> emEdicao.setPoliticaFrete(politicaFrete(100, 0, false, null)),
                        "O valor do pedido de R$ 49,80 não atingiu o valor mínimo da política de frete de R$ 100,00"},
                {(Runnable) () -> emEdicao.setPoliticaFrete(politicaFrete(0, 5, false, null)),
                        "O valor do frete (R$ 2,50) não atingiu o valor mínimo da política de frete (R$ 5,00)"},
                {(Runnable) () -> emEdicao.setPoliticaFrete(politicaFrete(0, 0, true, null)), "Transportadora de redespacho obrigatória"},
                {(Runnable) () -> emEdicao.setPoliticaFrete(politicaFrete(0, 0, false, "1")), "Transportadora obrigatória"},
                {(Runnable) () -> { emEdicao.setPoliticaFrete(politicaFrete(0, 0, false, "4")); pedido.setCodTransportadora("1"); },
                        "A transportadora do pedido deve ser a de código 4"},
                {(Runnable) () -> pedido.setUniqueIdEnderecoEntrega(doBruno), "O endereço de entrega Loja 3 não está permitido para este vendedor"},
        };
        // Each case applies its bad value, saves, compares the alert, and then every field any
        // case touches is put back, whichever case ran; a new case must add its field to this
        // reset.
        for (Object[] caso : casos) {
            ((Runnable) caso[0]).run();
            tela.findViewById(R.id.btnSalvar).performClick();
            idle();
            assertEquals(caso[1], mensagem());
            frete.setValue(2.5);
            pedido.setUniqueIdEnderecoEntrega(null);
            emEdicao.setCodSegmento(null);
            previsaoEntrega.setData(null);
            emEdicao.setTipoFrete(null);
            pedido.setCodTransportadora(null);
            pedido.setCodRedespacho(null);
            emEdicao.setPoliticaFrete(null);
        }
        // No case saved the order, so the form is still open; the last save, with everything
        // restored, closes it.
        assertFalse(tela.isFinishing());
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertTrue(mensagem(), tela.isFinishing());
    }

    @Test
    public void segmentoEscolhidoNoCabecalhoLevaOPedidoACotaEADescarga() throws Exception {
        // setting 3: the segment is shown, required and saved; Ana's quota for segment 1 on 15/01/2030 is 5 kg
        configurar("3", "filtrarSegmentos", "3");
        configurar("4", "calcularPesosPedido", "1");
        configurar("5", "habilitarValidacaoCotaCarregamento", "1");
        servidor.alterar("FilialUnidade", "1", "validarCotaCarregamento", "1");
        servidor.alterar("CotaCarregamentoVendedor", "1", "cota", "5");
        // the segment charges the customer's unloading, 0,50 a kilo
        servidor.alterar("Segmento", "1", "calcularDescarga", "1");
        // With unloading charged by the segment at 0.50 a kilo, the 10 kg order costs 5.00 in
        // accessory expenses.
        servidor.alterar("Cliente", "1", "valorDescarga", "0.5");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        // Before a segment is chosen, adding items is refused.
        assertThrows(ETryedExceptionSemSentry.class, () -> PedidoEmEdicao.getInstance().validarSePodeAdicionarItensAoPedido());
        tela.findViewById(R.id.btnDescSegmento).performClick();
        // clickOnItem(0) picks the first segment of the list dialog, which the button then shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("1 - Varejo", ((TextView) tela.findViewById(R.id.btnDescSegmento)).getText().toString());
        ((MyDateBox) tela.findViewById(R.id.edtPrevisaoEntrega)).setData(new java.util.GregorianCalendar(2030, 0, 15).getTime());
        adicionarItem("3", 2);
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();

        assertEquals("A cota de carregamento do vendedor 1 - Ana Souza para 15/01/2030 foi excedida. Cota disponível: 5,000. "
                + "Peso líquido do pedido: 10,000.", mensagem());
        // The order keeps its segment, and its unloading is charged, even though the quota stopped
        // the save.
        assertEquals("1", PedidoEmEdicao.getInstance().getPedidoOriginal().getIdSegmento());
        // 10 kg × 0.50 = 5.00.
        assertEquals(5.0, PedidoEmEdicao.getInstance().getPedidoOriginal().getValorDespesasAcessorias(), 0.001);
        assertFalse(tela.isFinishing());
    }

    @Test
    public void previsaoDeEntregaSugeridaEPresaAosPrazosDoTipoDePedido() throws Exception {
        // the order type suggests 3 working days and takes 2 to 4
        servidor.alterar("ConfigTipoPedido", "1", "prazoEntregaDefault", "3");
        servidor.alterar("ConfigTipoPedido", "1", "prazoMinimoEntrega", "2");
        servidor.alterar("ConfigTipoPedido", "1", "prazoMaximoEntrega", "4");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        MyDateBox previsaoEntrega = tela.findViewById(R.id.edtPrevisaoEntrega);
        java.util.Date sugerida = previsaoEntrega.getData();
        // The suggestion is today plus 3 working days, computed with the same helper the form is
        // expected to use.
        assertEquals(br.com.fennofen.demander.infraestrutura.util.DataUtils.somarDiasUteis(br.com.fennofen.framework.util.Data.Hoje(), 3), sugerida);
        adicionarItem("1", 1);
        // 1 and 5 working days both fall outside 2..4, so both saves are refused.
        for (int dias : new int[]{1, 5}) {
            previsaoEntrega.setData(br.com.fennofen.demander.infraestrutura.util.DataUtils.somarDiasUteis(br.com.fennofen.framework.util.Data.Hoje(), dias));
            tela.findViewById(R.id.btnSalvar).performClick();
            idle();
            assertTrue(mensagem(), mensagem().startsWith("A previsão de entrega deve ficar entre "));
            assertFalse(tela.isFinishing());
        }
        // Back to the suggested date, within the range, so the save passes.
        previsaoEntrega.setData(sugerida);
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertTrue(mensagem(), tela.isFinishing());
    }

    @Test
    public void politicaDeCamposDoTipoDePedidoPreencheTravaEFiltraOCabecalho() throws Exception {
        // for order type 1: the payment method among code 2 only and locked, the carrier among code 1 only and locked,
        // the redispatch required and among codes 1 and 4
        servidor.salvar("Transportadora", Map.of("codigo", "4", "descricao", "Rodo Norte", "ativo", "1", "codTipoTransportadora", "1"));
        servidor.salvar("Transportadora", Map.of("codigo", "5", "descricao", "Rodo Sul", "ativo", "1", "codTipoTransportadora", "1"));
        // The policy for order type 1: payment method locked to code 2, carrier locked to code 1,
        // redispatch required and only codes 1 and 4 allowed.
        servidor.salvar("PoliticaCamposPedido", Map.of("idPoliticaCamposPedido", "1", "codigo", "1", "descricao", "Venda", "ativo", "1",
                "prioridade", "1", "codTipoPedido", "1", "jsonRegras", "{\"campos\": {\"formaPagamento\": {\"obrigatoriedade\": \"BLOQUEADO\", "
                        + "\"filtro\": {\"valores\": [\"2\"]}}, \"transportadora\": {\"obrigatoriedade\": \"BLOQUEADO\", "
                        + "\"filtro\": {\"tipo\": \"PERMITIR\", \"valores\": [\"1\"]}}, \"redespacho\": {\"obrigatoriedade\": \"OBRIGATORIO\", "
                        + "\"filtro\": {\"tipo\": \"PERMITIR\", \"valores\": [\"1\", \"4\"]}}}}"));
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        // The locked fields come filled in with their only allowed value and the payment button is
        // disabled.
        assertEquals("2 - Dinheiro", ((TextView) tela.findViewById(R.id.btnDescFormaPagamento)).getText().toString());
        assertFalse(tela.findViewById(R.id.btnDescFormaPagamento).isEnabled());
        assertEquals("1 - Transportes Rápidos", ((TextView) tela.findViewById(R.id.btnDescTransportadora)).getText().toString());
        tela.findViewById(R.id.btnDescRedespacho).performClick();
        // The carrier search is built from the intent the form asked to start, since Robolectric
        // does not start it by itself.
        Activity transportadoras = Robolectric.buildActivity(br.com.fennofen.demander.aplicacao.activities.actTransportadoraPes.class,
                shadowOf(tela).getNextStartedActivity()).setup().get();
        // The list fills in the background, so the test waits for its adapter before counting.
        AppComServidor.aguardar("the carriers are listed", () -> ((ListView) transportadoras.findViewById(android.R.id.list)).getAdapter() != null);
        // Two rows: the redispatch filter keeps codes 1 and 4.
        assertEquals(2, ((ListView) transportadoras.findViewById(android.R.id.list)).getAdapter().getCount());

        // another order type: the policy no longer applies and the payment method is free again
        android.widget.Spinner tipos = tela.findViewById(R.id.spTipoPedido);
        // Position 1 of the order type spinner, a type without this field policy.
        tipos.setSelection(1);
        idle();
        assertTrue(tela.findViewById(R.id.btnDescFormaPagamento).isEnabled());

        // back to type 1, the policies hold again, and still once the order has items: no saving without the redispatch
        tipos.setSelection(0);
        idle();
        adicionarItem("1", 1);
        // With an item added the policy still locks the carrier.
        assertFalse(tela.findViewById(R.id.btnDescTransportadora).isEnabled());
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertFalse(mensagem(), tela.isFinishing());
        // The save is refused because the required redispatch is still empty.
        assertTrue(mensagem(), mensagem().contains("Transportadora de redespacho"));
    }

    @Test
    public void clienteEscolhidoTrazObservacaoMetasEnderecoEListasAdicionais() throws Exception {
        configurar("3", "mostrarObservacaoIntegracaoClienteNoPedido", "1");
        configurar("4", "exibirMetaClienteEmissaoPedido", "1");
        configurar("5", "comportamentoSugestaoEndereco", "1");
        // observacaoPedido set to 10 limits the order's observation to 10 characters, as the last
        // assertion shows.
        configurar("6", "observacaoPedido", "10");
        servidor.alterar("Cliente", "1", "observacaoIntegracao", "Receber só pela manhã");
        // The customer's price list is locked, but list 2 is offered as an additional one, so the
        // list button stays enabled.
        servidor.alterar("Cliente", "1", "bloqueiaListaPreco", "1");
        servidor.alterar("Cliente", "1", "listaPrecosAdicionais", "2");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();

        // Opening the order shows the customer's integration note in an alert titled "Observação".
        assertEquals("Observação", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        // The customer's goals screen is started at once, with the customer code as an extra.
        Intent metas = shadowOf(tela).getNextStartedActivity();
        assertEquals(br.com.fennofen.demander.aplicacao.activities.actListaMetaCliente.class.getName(), metas.getComponent().getClassName());
        assertEquals("1", metas.getStringExtra("COD_CLIENTE"));
        // the customer's only delivery address, and its price list locked but with an additional one to choose
        assertEquals("7a1d2e33-4b5c-4d6e-8f90-a1b2c3d4e5f1", PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueIdEnderecoEntrega());
        assertTrue(tela.findViewById(R.id.btnDescListaPreco).isEnabled());
        TextView observacao = tela.findViewById(R.id.edtObservacao);
        observacao.setText("Entregar pela manhã");
        // The typed text is cut to its first 10 characters.
        assertEquals("Entregar p", observacao.getText().toString());
    }

    @Test
    public void bonificacaoVinculadaAcimaDoDescontoDoPedidoPrincipalNaoESalva() throws Exception {
        // a bonus order counts as discount on its principal (100,00 of products), the client allows 5 %
        servidor.alterar("ClienteFennofen", "1", "percentualDescontoMaximoPorPedido", "5");
        // Order type 2 must be linked to a principal order and its value counts as discount on
        // that principal.
        servidor.alterar("ConfigTipoPedido", "2", "exigeVinculoComPedido", "1");
        servidor.alterar("ConfigTipoPedido", "2", "considerarValorPedidoComoDescontoDoPedidoPrincipal", "1");
        // The principal order, with 100.00 of products and no discount, reaches the app through
        // the sync.
        servidor.salvar("Pedido", Map.of("uniqueID", "P-P1", "codigo", "9", "codCliente", "1", "uniqueIdCliente", SincronizacaoDeTeste.CLIENTE_DA_ANA,
                "codVendedor", "1", "codTipoPedido", "1", "dataEmissao", "2026-11-02 10:00:00", "valorProdutosSemDescAcres", "100",
                "valorProdutosComDescAcres", "100"));
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        ((android.widget.Spinner) tela.findViewById(R.id.spTipoPedido)).setSelection(1);
        idle();
        // the principal order picker answers with the synced order
        tela.findViewById(R.id.btnDescPedidoPrincipal).performClick();
        // The principal order picker's answer is delivered by hand, with the principal's unique
        // ID.
        shadowOf(tela).receiveResult(shadowOf(tela).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("uniqueIDPedido", "P-P1"));
        idle();
        // Three units of water at 2.50 = 7.50, that is 7.50 % of the principal's 100.00, above the
        // 5 % allowed.
        adicionarItem("1", 3);
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();

        // A regular expression, because the order number in the message is not fixed and more
        // lines may follow.
        assertTrue(mensagem(), mensagem().matches("O desconto total do pedido nº \\d+, incluindo bonificações, ficou em 7,50\\. "
                + "O desconto permitido para o cliente é de 5,00(.|\\n)*"));
        assertFalse(tela.isFinishing());
    }

    /** A freight policy as the server sends it: minimum order and freight, redispatch required, carrier locked to a code. */
    private static PoliticaFrete politicaFrete(double valorMinimoPedido, double valorMinimoFrete, boolean exigeRedespacho, String codTransportadora) {
        PoliticaFrete politica = new PoliticaFrete();
        politica.setValorMinimoPedido(valorMinimoPedido);
        politica.setValorMinimoFrete(valorMinimoFrete);
        politica.setExigeTransportadoraRedespacho(exigeRedespacho);
        politica.setBloqueiaTransportadora(codTransportadora != null);
        politica.setCodTransportadora(codTransportadora);
        politica.setAtivo(true);
        return politica;
    }

    @Test
    public void pedidoSalvoENaoEnviadoReservaOEstoqueDaFilial() throws Exception {
        servidor.alterar("ClienteFennofen", "1", "comportamentoSaldoEstoque", "3");
        servidor.alterar("ConfigTipoPedido", "1", "validarSaldoEstoque", "1");
        servidor.alterar("ConfigTipoPedido", "1", "comportamentoControleEstoque", "1");
        // descontarSaldoNoEstoqueCalculado makes saved orders that are not yet sent reduce the
        // branch balance used by the stock check.
        servidor.alterar("ConfigTipoPedido", "1", "descontarSaldoNoEstoqueCalculado", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        // A first order of 100 units saved and left unsent.
        actPedidoCad primeiro = novoPedido();
        Activity item = abrirItem("2");
        digitar(item, R.id.edtQuantidade, "100");
        item.findViewById(R.id.btnSalvar).performClick();
        idle();
        primeiro.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertEquals(1, PedidoDAO.getInstance().ListarPrecisaExportar().size());

        novoPedido();
        item = abrirItem("2");
        // The branch balance of 120 less the 100 reserved = 20, so 21 is refused.
        digitar(item, R.id.edtQuantidade, "21");
        item.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertEquals("A quantidade de venda (21.0UN) está acima do estoque disponível por filial (20.0UN) do produto 2 - Suco de uva integral 1 l",
                mensagem());
        assertFalse(item.isFinishing());
    }

    @Test
    public void cadaRegraDoItemRecusaSeuValorInvalido() throws Exception {
        // Product 3 needs at least 2 units and its price entry allows only multiples of 2.
        servidor.alterar("Produto", "3", "qtdeMinima", "2");
        servidor.alterar("ListaPrecoProduto", "3", "multiplosPermitidosPorEmbalagem", "2");
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "2",
                "chaveConfigChaveClienteFennofen", "validarAcrescimoMaximoPorProduto", "valorConfiguradoConfigClienteFennofen", "1"));
        // on for the whole table, none failing the item the form built
        servidor.alterar("ClienteFennofen", "1", "soListaProdutosValorMaiorZero", "1");
        // Redispatch is on, and its unit value becomes a required field.
        configurar("3", "utilizarRedespacho", "1");
        servidor.salvar("ObrigatoriedadeCampo", Map.of("idObrigatoriedadeCampo", "1", "descricaoCampo", "valorUnitarioRedespacho",
                "idClienteFennofen", "1", "idTipoObrigatoriedade", "1"));
        // Credit limit checking and flex balance settings, each behind one of the cases below; the
        // flex credit of an order may not be spent on itself.
        configurar("4", "percentualLimiteCreditoParaAlertar", "80");
        servidor.alterar("CondicaoPagamento", "1", "consideraLimiteCredito", "1");
        configurar("5", "saldoFlexMobile", "1");
        configurar("6", "podeUtilizarCreditoFlexDoPedidoNoPedido", "0");
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        // Two packs of rice, an item that passes every rule.
        adicionarItem("3", 2);
        PedidoEmEdicao emEdicao = PedidoEmEdicao.getInstance();
        ItemPedido item = emEdicao.getItensDoPedido().get(0);
        // The original values are kept, so each case can be undone exactly.
        br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido tipo = emEdicao.getConfigTipoPedido();
        ListaPrecoProduto precoDoItem = item.getListaPrecoProduto(), precoDoProduto = item.getProduto().getListaPrecoProduto();
        double venda = item.getValorUnitarioDeVenda(), total = item.getValorTotalProdutosComDesconto(), comImpostos = item.getValorTotalComImpostos();
        double tabela = precoDoItem.getValorTabela(), limite = emEdicao.getCliente().getLimiteCredito();
        String arroz = "3 - Arroz tipo 1 5 kg";
        // Ana's block of the rice at branch 1 for this customer, without a reason
        PoliticaRestricaoProduto bloqueio = new PoliticaRestricaoProduto();
        bloqueio.setUid("bloqueio-arroz");
        bloqueio.setId(2);
        bloqueio.setCodProduto("3");
        bloqueio.setCodVendedor(1);
        bloqueio.setCodFilial("1");
        bloqueio.setCodCliente(1);
        bloqueio.setComportamento(2);
        // bad value on the item as the form built it -> the rule's exception and message, in the flow's order
        Object[][] casos = {
                {(Runnable) () -> item.setValorUnitarioDeVenda(0), ValorZeradoException.class,
                        "Defina um valor no produto " + arroz + " antes de prosseguir"},
                {(Runnable) () -> item.setQuantidade(2.5), VendaFracionariaException.class,
                        "O produto " + arroz + " não permite venda fracionária"},
                {(Runnable) () -> item.setQuantidade(1), QuantidadeAbaixoDaMinimaException.class,
                        "A quantidade mínima do produto " + arroz + " não foi atingida. Mínimo: 2 PCT, informado: 1 PCT"},
                {(Runnable) () -> item.setPercentualAcrescimo(15), AcrescimoMaximoItemPedidoException.class,
                        "O acréscimo no produto " + arroz + " está acima do percentual máximo de 10,00%"},
                {(Runnable) () -> { tipo.setCodTipoValidacaoQuebraEmbalagem(2); item.setQuantidade(3); }, QuebraDeEmbalagemExeption.class,
                        "A quantidade do produto " + arroz + " não é múltipla da embalagem. Múltiplos permitidos: 2"},
                {(Runnable) () -> { item.setValorTotalProdutosComDesconto(-5); item.setValorTotalComImpostos(-5); }, ValorNegativoException.class,
                        "Não é permitida a venda com valor negativo. Defina um valor no produto " + arroz + " antes de prosseguir."},
                {(Runnable) () -> precoDoItem.setValor(0), ETryedExceptionSemSentry.class,
                        "O produto " + arroz + " está com valor de tabela zerado. Produtos com valor zerado não podem ser incluídos no pedido."},
                {(Runnable) () -> { emEdicao.getListaPreco().setUtilizaRedespacho(true); item.setValorUnitarioRedespacho(100); }, EValorRedespachoInvalido.class,
                        "O valor do redespacho do item " + arroz + " deve ser maior que 0 e menor que 100."},
                {(Runnable) () -> realm(r -> r.insertOrUpdate(bloqueio)), ProdutoBloqueadoVendedorFilialException.class,
                        "O produto " + arroz + " está bloqueado para a filial 1 - Matriz Campinas"},
                // the step weighs the items in the Realm bag, which the item form leaves empty (R$ 0,00):
                // it fails only on a limit the open titles (350) already pass
                {(Runnable) () -> emEdicao.getCliente().setLimiteCredito(300.0), LimiteDeCreditoException.class,
                        "Sem limite disponível para o valor de R$ 0,00\nLimite de crédito disponível: R$ 0,00\nPedidos em aberto: R$ 0,00\nTítulos em aberto: R$ 350,00\n"},
                // a promotion at 20, the rice sold below it
                {(Runnable) () -> { precoDoProduto.setPromocaoValor(20.0); item.setValorUnitarioDeVenda(19); }, ValidacaoItemPedidoException.class,
                        "O produto não pode ser vendido abaixo do preço promocional"},
                {(Runnable) () -> item.setValorFlexMovimentado(-10), SaldoFlexException.class,
                        "O Saldo Flex disponível de R$ 0,00 não é suficiente para compensar o Flex débito gerado de R$ 10,00."},
        };
        // The unchanged item passes the whole flow first, so each failure below comes from its own
        // change.
        new FluxoValidacaoRegrasItemPedido().setItemPedido(item).executar();
        for (Object[] caso : casos) {
            ((Runnable) caso[0]).run();
            // The expected message doubles as the failure text if the flow does not throw.
            Exception erro = assertThrows((String) caso[2], Exception.class, () -> new FluxoValidacaoRegrasItemPedido().setItemPedido(item).executar());
            assertEquals(caso[2], erro.getMessage());
            // The exact class is compared, so a subclass or a wrapping exception would fail.
            assertEquals(caso[1], erro.getClass());
            item.setValorUnitarioDeVenda(venda);
            item.setQuantidade(2);
            item.setPercentualAcrescimo(0);
            tipo.setCodTipoValidacaoQuebraEmbalagem(0);
            item.setValorTotalProdutosComDesconto(total);
            item.setValorTotalComImpostos(comImpostos);
            precoDoItem.setValor(tabela);
            emEdicao.getListaPreco().setUtilizaRedespacho(false);
            item.setValorUnitarioRedespacho(0);
            // Deleting by uid is harmless when the block was never inserted.
            realm(r -> r.where(PoliticaRestricaoProduto.class).equalTo("uid", "bloqueio-arroz").findAll().deleteAllFromRealm());
            emEdicao.getCliente().setLimiteCredito(limite);
            precoDoProduto.setPromocaoValor(null);
            item.setValorFlexMovimentado(0);
        }
        // After the last reset the item passes again, which shows the resets undo every case.
        new FluxoValidacaoRegrasItemPedido().setItemPedido(item).executar();
    }

    /**
     * Saves one company setting on the server, under the given row id; ids 1 and 2 are already
     * used by seed data, which is why the tests start at 3 and avoid reusing ids within a test.
     */
    private void configurar(String id, String chave, String valor) throws java.io.IOException {
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", id,
                "chaveConfigChaveClienteFennofen", chave, "valorConfiguradoConfigClienteFennofen", valor));
    }

    /**
     * Runs a Realm write transaction on an instance that is closed afterwards, even when the
     * transaction throws.
     */
    private static void realm(Realm.Transaction transacao) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao);
        }
    }

    @Test
    public void cadaRegraDoPedidoRecusaSeuValorInvalido() throws Exception {
        // List 2 asks for a minimum order value of 100.00, list 3 for at least 10 units, and list
        // 4 is left out of the order type's allowed lists.
        servidor.salvar("ListaPreco", Map.of("codigo", "2", "descricao", "Tabela atacado", "ativo", "1", "valorMinimoPedido", "100"));
        servidor.salvar("ListaPreco", Map.of("codigo", "3", "descricao", "Tabela caixa", "ativo", "1", "qtdeMinimaUnidadesPedido", "10"));
        servidor.alterar("FormaPagamento", "2", "valorMinimoPedido", "50");
        servidor.salvar("ListaPreco", Map.of("codigo", "4", "descricao", "Tabela balcão", "ativo", "1"));
        servidor.alterar("ConfigTipoPedido", "1", "listasPrecoLiberadas", "1,2,3");
        // branch 2 is open to this customer and Ana (ClienteFilialVendedor) but not among Ana's branches, branch 3 to neither
        servidor.salvar("FilialUnidade", Map.of("codigo", "2", "descricao", "Filial Sorocaba", "ativo", "1"));
        servidor.salvar("FilialUnidade", Map.of("codigo", "3", "descricao", "Filial Santos", "ativo", "1"));
        servidor.salvar("ClienteFilialVendedor", Map.of("idClienteFilialVendedor", "5", "codCliente", "1", "codFilial", "2", "codVendedor", "1"));
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "3",
                "chaveConfigChaveClienteFennofen", "considerarClienteFilialVendedor", "valorConfiguradoConfigClienteFennofen", "1"));
        servidor.alterar("ConfigChaveValorCliente", "1", "valorConfiguradoConfigClienteFennofen", "1"); // validarFilialUnidadeNoPedido: "true" reads as off
        // List 5 belongs to branch 2, so it clashes with the order's branch 1.
        servidor.salvar("ListaPreco", Map.of("codigo", "5", "descricao", "Tabela Sorocaba", "ativo", "1", "codFilialUnidade", "2"));
        // Payment method 3 and condition 3 are both restricted for order type 1.
        servidor.salvar("FormaPagamento", Map.of("codigo", "3", "descricao", "Cartão", "ativo", "1"));
        servidor.salvar("FormaPagamento_Restricoes", Map.of("idFormaPagamentoRestricoes", "2", "codTipoPedido", "1", "codFormaPagamento", "3"));
        servidor.salvar("CondicaoPagamento", Map.of("codigo", "3", "descricao", "60 dias", "ativo", "1"));
        servidor.salvar("CondicaoPagamento_Restricoes", Map.of("codigo", "1", "codTipoPedido", "1", "codCondicaoPagamento", "3"));
        // A state minimum of 100.00 for RJ, used by the case that moves the customer's city.
        servidor.salvar("ConfigValorMinimoPedido", Map.of("idRetaguarda", "1", "uf", "RJ", "valorMinimoPorPedido", "100"));
        // Order type 3, which is not among the seller's allowed types 1 and 2.
        servidor.salvar("ConfigTipoPedido", Map.of("idRetaguarda", "3", "idClienteFennofen", "1", "codTipoPedido", "3",
                "descTipoPedido", "Troca", "consideraPedido", "0", "ativo", "1"));
        servidor.alterar("Vendedor", "1", "tiposPedidoLiberados", "1,2");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        // Three waters = 7.50, below every minimum set above.
        adicionarItem("1", 3);
        PedidoEmEdicao emEdicao = PedidoEmEdicao.getInstance();
        ItemPedido item = emEdicao.getItensDoPedido().get(0);
        FormaPagamento forma = emEdicao.getFormaPagamento();
        CondicaoPagamento condicao = emEdicao.getCondicaoPagamento();
        Cliente cliente = emEdicao.getCliente();
        FilialUnidade filial = emEdicao.getFilialUnidade();
        ConfigTipoPedido tipo = emEdicao.getConfigTipoPedido();
        // bad value on the order the form built -> the message its save shows; each is put back after
        Object[][] casos = {
                {(Runnable) () -> item.setQuantidade(0), (Runnable) () -> item.setQuantidade(3),
                        "O produto 1 - Água mineral 500 ml está com a quantidade zerada. Informe uma quantidade ou remova-o do pedido."},
                {(Runnable) () -> emEdicao.setListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo("2")),
                        (Runnable) () -> emEdicao.setListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo("1")),
                        "Ops! A lista de preço 2 - Tabela atacado só pode ser utilizada em pedidos com valor acima de R$ 100,00"},
                {(Runnable) () -> emEdicao.setListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo("3")),
                        (Runnable) () -> emEdicao.setListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo("1")),
                        "A lista de preço 3 - Tabela caixa exige no mínimo 10 unidades por pedido. O pedido tem 3, faltando 7."},
                {(Runnable) () -> tela.preencherFormaPagamento(FormaPagamentoDAO.getInstance().FindOneByCodigo("2")),
                        (Runnable) () -> tela.preencherFormaPagamento(forma),
                        "Ops! A forma de pagamento Dinheiro só pode ser utilizada em pedidos com valor acima de R$ 50,00"},
                {(Runnable) () -> emEdicao.setListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo("4")),
                        (Runnable) () -> emEdicao.setListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo("1")),
                        "A lista de preço 4 - Tabela balcão não está liberada para o tipo de pedido 1 - Venda."},
                {(Runnable) () -> cliente.setBloqueado(true), (Runnable) () -> cliente.setBloqueado(false),
                        "Cliente bloqueado, não é possível emitir pedido"},
                {(Runnable) () -> tela.preencherCondicaoPagamento(CondicaoPagamentoDAO.getInstance().FindOneByCodigo("2")),
                        (Runnable) () -> tela.preencherCondicaoPagamento(condicao),
                        "Ops! A condição de pagamento 30 dias só pode ser utilizada em pedidos com valor acima de R$ 100,00"},
                {(Runnable) () -> emEdicao.setListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo("5")),
                        (Runnable) () -> emEdicao.setListaPreco(ListaPrecoDAO.getInstance().FindOneByCodigo("1")),
                        "Lista de Preço 5 - Tabela Sorocaba não pode ser usada com a Filial Unidade 1 - Matriz Campinas."},
                {(Runnable) () -> tela.preencherFormaPagamento(FormaPagamentoDAO.getInstance().FindOneByCodigo("3")),
                        (Runnable) () -> tela.preencherFormaPagamento(forma),
                        "Forma de Pagamento 3 - Cartão está restrita pelo Tipo de Pedido 1 - Venda."},
                {(Runnable) () -> tela.preencherCondicaoPagamento(CondicaoPagamentoDAO.getInstance().FindOneByCodigo("3")),
                        (Runnable) () -> tela.preencherCondicaoPagamento(condicao),
                        "Condição de Pagamento 3 - 60 dias está restrita pelo Tipo de Pedido 1 - Venda."},
                // the customer's city taken as in RJ, where orders start at R$ 100,00
                {(Runnable) () -> cliente.getCidade().setUf("RJ"), (Runnable) () -> cliente.getCidade().setUf("SP"),
                        "Pedidos para RJ devem ter valor superior ou igual a R$ 100,00"},
                // Ana's own minimum, read from her record at each check
                {(Runnable) () -> valorMinimoDaAna(100), (Runnable) () -> valorMinimoDaAna(0),
                        "O pedido não atingiu o valor mínimo de R$ 100,00"},
                {(Runnable) () -> emEdicao.setConfigTipoPedido(ConfigTipoPedidoDAO.getInstance().FindOneByCodigo(3)),
                        (Runnable) () -> emEdicao.setConfigTipoPedido(tipo),
                        "O tipo de pedido 3 - Troca não está disponível para este vendedor."},
                {(Runnable) () -> emEdicao.setFilialUnidade(FilialUnidadeDAO.getInstance().FindOneByCodigo("3")),
                        (Runnable) () -> emEdicao.setFilialUnidade(filial),
                        "Você não tem permissão para fazer pedidos para o cliente 1 - Mercado Bom Preço Ltda utilizando a filial 3 - Filial Santos."},
                // the customer only takes orders of type 2
                {(Runnable) () -> { cliente.setCodTipoPedido(2); cliente.setBloqueiaTipoPedido(true); },
                        (Runnable) () -> { cliente.setCodTipoPedido(1); cliente.setBloqueiaTipoPedido(false); },
                        "Você não tem permissão para fazer pedidos para o cliente 1 - Mercado Bom Preço Ltda utilizando o tipo de pedido 1 - Venda."},
                {(Runnable) () -> emEdicao.setFilialUnidade(FilialUnidadeDAO.getInstance().FindOneByCodigo("2")),
                        (Runnable) () -> emEdicao.setFilialUnidade(filial),
                        // not an ETryedException: the alert shows its class name before the message
                        ValidarFilialUnidadeException.class.getName() + "\nA Filial Unidade '2 - Filial Sorocaba' está indisponível para ser utilizada no pedido."},
        };
        // Each case carries its own undo, run after the message is checked.
        for (Object[] caso : casos) {
            ((Runnable) caso[0]).run();
            tela.findViewById(R.id.btnSalvar).performClick();
            idle();
            assertEquals(caso[2], mensagem());
            ((Runnable) caso[1]).run();
        }
        assertFalse(tela.isFinishing());
        // None of the refused saves stored the order.
        assertEquals(0, PedidoDAO.getInstance().ListarPrecisaExportar().size());
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        // Once every case is undone, the save passes and the form closes.
        assertTrue(mensagem(), tela.isFinishing());
    }

    @Test
    public void politicaDeUtilizacaoBloqueadaNoServidorOuSoNosOutrosDias() throws Exception {
        // the branches SincronizacaoComServidorTest's windows and blocked day leave: the server-wide
        // block (with the company's default message), and the other days' blocks not counting today
        String hoje = DIAS[java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1];
        // Today's rule is released in both cases, so the server-wide flag alone decides: blocked
        // with its message, or no error at all.
        String[][] casos = {
                {politicaUtilizacao(true, hoje, "{\"opcao\":\"Liberado\"}"),
                        "Bloqueado pela política de utilização da empresa\nHorário bloqueado no servidor.\n"},
                {politicaUtilizacao(false, hoje, "{\"opcao\":\"Liberado\"}"), null},
        };
        for (String[] caso : casos) {
            // The changed policy only reaches the app through another login and sync.
            servidor.alterar("Vendedor", "1", "jsonPoliticaUtilizacao", caso[0]);
            SincronizacaoDeTeste.entrarESincronizar();
            // Stays null when the check passes, matching the second case.
            String erro = null;
            try {
                new ValidacaoPoliticaUtilizacao().executar(BloqueioOperacao.EnviarPedidoParaWs);
            } catch (EBloqueadoPoliticaDeUtilizacao e) {
                erro = e.getMessage();
            }
            assertEquals(caso[1], erro);
        }
    }

    /**
     * Must stay in Calendar's Sunday-first order, since today's name is picked by index.
     */
    private static final String[] DIAS = {"domingo", "segunda", "terca", "quarta", "quinta", "sexta", "sabado"};

    /** A usage policy on sending orders: the given rule for one day, the others blocked. */
    private static String politicaUtilizacao(boolean bloqueadoNoServidor, String dia, String regraDoDia) {
        // Builds the day map as JSON: the given rule for the chosen day and a blocked rule for
        // each other day.
        StringBuilder dias = new StringBuilder();
        for (String d : DIAS)
            dias.append(dias.length() == 0 ? "" : ",").append('"').append(d).append("\":").append(d.equals(dia) ? regraDoDia : "{\"opcao\":\"Bloqueado\"}");
        return "{\"bloqueado\":" + bloqueadoNoServidor + ",\"mensagemBloqueio\":\"\",\"operacoesBloqueadas\":[\"EnviarPedidoParaWs\"],"
                + "\"jsonConfiguracao\":{\"horariosDeSincronizacao\":{" + dias + "}}}";
    }

    @Test
    public void lotesDoProdutoComAValidadeEmDestaque() throws Exception {
        // Lot control on product 1, with one expired lot and one valid far into the future.
        servidor.alterar("Produto", "1", "controlePorLote", "1");
        servidor.salvar("ProdutoLote", Map.of("idRetaguarda", "1", "codigo", "L1", "codProduto", "1", "descricao", "Lote 1",
                "saldoEstoque", "10", "validade", "2020-01-31", "ativo", "1"));
        servidor.salvar("ProdutoLote", Map.of("idRetaguarda", "2", "codigo", "L2", "codProduto", "1", "descricao", "Lote 2",
                "saldoEstoque", "30", "validade", "2099-01-31", "ativo", "1"));
        SincronizacaoDeTeste.entrarESincronizar();
        Activity tela = Robolectric.buildActivity(actProdutoLoteVis.class,
                new Intent().putExtra("PRODUTO", ProdutoDAO.getInstance().FindOneByCodigo("1"))).setup().get();
        idle();

        ListView linhas = tela.findViewById(android.R.id.list);
        assertEquals(2, linhas.getAdapter().getCount());
        Map<String, TextView> validades = new java.util.HashMap<>();
        // Rows are keyed by description and balance, because their order in the list is not
        // asserted.
        for (int i = 0; i < 2; i++) {
            View linha = linhas.getAdapter().getView(i, null, linhas);
            validades.put(((TextView) linha.findViewById(R.id.tvDescricao)).getText() + " " + ((TextView) linha.findViewById(R.id.tvSaldo)).getText(),
                    linha.findViewById(R.id.tvValidade));
        }
        assertEquals("31/01/2020", validades.get("Lote 1 10 UN").getText().toString());
        // The expired lot's validity is red and the valid one's black.
        assertEquals(Color.RED, validades.get("Lote 1 10 UN").getCurrentTextColor());
        assertEquals("31/01/2099", validades.get("Lote 2 30 UN").getText().toString());
        assertEquals(Color.BLACK, validades.get("Lote 2 30 UN").getCurrentTextColor());

        // the product search's row shows the alert of the first lot with stock: expired
        novoPedido();
        Activity pesquisa = Robolectric.buildActivity(actPesquisaAdicionaProduto.class, new Intent().putExtra("modoPesquisaAddItem", true)).setup().get();
        idle();
        ListView produtos = pesquisa.findViewById(android.R.id.list);
        int agua = 0;
        // Finds the water's row position, since the search list's order is not fixed.
        while (!((Produto) produtos.getAdapter().getItem(agua)).getCodigo().equals("1"))
            agua++;
        ImageView alerta = produtos.getAdapter().getView(agua, null, produtos).findViewById(R.id.imgVencimento);
        // The lot alert is set by posted work, so the looper is idled after getView.
        idle();
        assertEquals(View.VISIBLE, alerta.getVisibility());
        assertEquals(R.drawable.alerta_lote_vencido, shadowOf(alerta.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void primeiraRegraDoPedidoQueFalhaEncerraAValidacao() throws Exception {
        // the order breaks two rules: the customer's credit and the minimum of the 30-day condition
        servidor.alterar("Cliente", "1", "limiteCredito", "400");
        // Condition 2 also counts the credit limit, so the order breaks both its minimum of 100.00
        // and the credit.
        servidor.alterar("CondicaoPagamento", "2", "consideraLimiteCredito", "1");
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "2",
                "chaveConfigChaveClienteFennofen", "percentualLimiteCreditoParaAlertar", "valorConfiguradoConfigClienteFennofen", "80"));
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        // 3 packs of rice = 74.70, above the 50 of credit available and below the condition's
        // minimum.
        tela.preencherCondicaoPagamento(CondicaoPagamentoDAO.getInstance().FindOneByCodigo("2"));
        adicionarItem("3", 3);
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();

        assertTrue(mensagem(), mensagem().startsWith("Sem limite disponível para o valor de R$ 74,70"));
        // No alert shown at any time carries the condition's minimum message, so validation
        // stopped at the credit rule.
        for (Dialog alerta : ShadowDialog.getShownDialogs())
            if (alerta instanceof AlertDialog)
                assertFalse(String.valueOf(shadowOf((AlertDialog) alerta).getMessage()).contains("só pode ser utilizada em pedidos com valor acima"));
        assertEquals(0, PedidoDAO.getInstance().ListarPrecisaExportar().size());
    }

    @Test
    public void descontoGeralDoResumoRateadoNosItens() throws Exception {
        // permitirDescontoGeralPorPedido lets the summary tab apply a discount to the whole order.
        servidor.alterar("ClienteFennofen", "1", "permitirDescontoGeralPorPedido", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        adicionarItem("1", 3);
        adicionarItem("2", 2);
        // Robolectric's TabHost keeps the tabs' intents without starting them: the summary tab is started from its own
        Intent abaResumo = aba(tela, "aba_resumo");
        Activity resumo = Robolectric.buildActivity(actPedidoAbaResumo.class, abaResumo).setup().get();
        idle();
        // The discount field opens a popup in which the percentage is typed.
        resumo.findViewById(R.id.edtPercentualDesconto).performClick();
        idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.edtValor)).setText("5");
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();

        // 5 % off each line: 3 x 2,50 -> 7,13 and 2 x 9,90 -> 18,81
        Pedido pedido = PedidoDAO.getInstance().ListarPrecisaExportar().get(0);
        for (ItemPedido item : pedido.getItensPedido())
            assertEquals(item.getCodProduto().equals("1") ? 7.13 : 18.81, item.getValorTotalProdutosComDesconto(), 0.001);
        // 7.13 + 18.81 = 25.94, the sum of the rounded lines.
        assertEquals(25.94, pedido.obterValorTotalPedido(), 0.001);
    }

    @Test
    public void regrasDeDescontoMargemEFlexDoPedidoRecusamSeuValorInvalido() throws Exception {
        // the order's discount checked against the order (not the product), up to 5 %; Ana with a
        // release hierarchy (the order type does not use it) and a flex balance of R$ 1,00
        servidor.alterar("ClienteFennofen", "1", "tipoValidacaoDescontoMaximoPorPedido", "2");
        servidor.alterar("ClienteFennofen", "1", "percentualDescontoMaximoPorPedido", "5");
        // An inactive value band allowing 3 % from any order value; faixaDeValor turns it on in
        // Realm for one case.
        servidor.salvar("DescontoValorPedido", Map.of("idDescontoValorPedido", "2", "codigo", "2", "valorInicialPedido", "0",
                "percDescontoPermitito", "3", "ativo", "0"));
        servidor.alterar("Vendedor", "1", "codHierarquiaLiberacaoPedido", "1");
        // A flex balance of 1.00 with flex turned on, so a discount below the product minimum
        // needs more balance than there is.
        servidor.alterar("Vendedor", "1", "saldoFlex", "1");
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "3",
                "chaveConfigChaveClienteFennofen", "saldoFlexMobile", "valorConfiguradoConfigClienteFennofen", "1"));
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido();
        adicionarItem("1", 3);
        PedidoEmEdicao emEdicao = PedidoEmEdicao.getInstance();
        ItemPedido item = emEdicao.getItensDoPedido().get(0);
        br.com.fennofen.demander.dominio.sqlite.model.Cliente cliente = emEdicao.getCliente();
        br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido tipo = emEdicao.getPedidoOriginal().getConfigTipoPedido();
        br.com.fennofen.demander.dominio.sqlite.model.ListaPrecoProduto precoDaAgua = item.getListaPrecoProduto();
        // water at 2,50 less the given discount, 3 units (the save recalculates the item from its unit price)
        java.util.function.DoubleFunction<Runnable> desconto = perc -> () -> {
            item.setValorUnitarioDeVenda(2.5 * (1 - perc / 100));
            item.setValorTotalProdutosComDesconto(3 * 2.5 * (1 - perc / 100));
        };
        java.util.function.IntConsumer faixaDeValor = ativo -> {
            try (Realm realm = RealmUtils.getRealm()) {
                realm.executeTransaction(r -> r.where(br.com.fennofen.demander.dominio.realm.model.DescontoValorPedido.class)
                        .equalTo("idDescontoValorPedido", 2).findFirst().setAtivo(ativo));
            }
        };
        // Changes and saves the logged-in seller's hierarchy code, because the check reads the
        // stored seller.
        java.util.function.Consumer<String> hierarquiaDaAna = cod -> {
            br.com.fennofen.demander.dominio.sqlite.model.Vendedor ana = br.com.fennofen.demander.infraestrutura.util.Util.getVendedorLogado();
            ana.setCodHierarquiaLiberacaoPedido(cod);
            br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO.getInstance().salvar(ana);
        };
        // 8 % off the water in each of the first three cases; which limit is quoted depends on the
        // customer's maximum, the value band, or else the company's 5 %.
        String acima = "O desconto de 8,00% aplicado no pedido está acima do permitido. ";
        // The highlighted discount of 1.00 on 7.50 is 13.33 %; 40 % leaves 4.50 against a minimum
        // of 6.75, 2.25 of flex; a cost of 3.00 on a price of 2.50 gives a margin of (2.50 − 3.00)
        // / 2.50 = −20 %.
        Object[][] casos = {
                {(Runnable) () -> { cliente.setPercentualDescontoMaximo(3); desconto.apply(8).run(); },
                        acima + "O desconto máximo permitido para o cliente é 3,00%"},
                {(Runnable) () -> { faixaDeValor.accept(1); desconto.apply(8).run(); },
                        acima + "O desconto máximo por valor do pedido é 3,00%"},
                {desconto.apply(8), acima + "O desconto máximo permitido é 5,00%"},
                {(Runnable) () -> emEdicao.setValorDescontoDestacado(-1), "O desconto destacado não pode ser menor que R$ 0,00"},
                {(Runnable) () -> emEdicao.setValorDescontoDestacado(1),
                        "O percentual de desconto destacado (13,33%) está acima do permitido (5,00%)"},
                // Ana's hierarchy 9 has no levels; the order type now validates discounts by hierarchy
                {(Runnable) () -> { tipo.setTipoHierarquiaLiberacao(2); hierarquiaDaAna.accept("9"); }, "Nenhum detalhe de liberação configurado"},
                // the highest level of hierarchy 1 releases up to 10 %
                {(Runnable) () -> { tipo.setTipoHierarquiaLiberacao(2); desconto.apply(12).run(); },
                        "Nenhum liberador de pedido configurado para o percentual de 12,00%"},
                // 40 % off where the product allows 10 %: 4,50 sold against a minimum of 6,75
                {desconto.apply(40), "Este pedido necessita de R$ 2,25 de saldo flex, mas você tem apenas R$ 1,00 de saldo flex.\n"
                        + "Para conseguir salvar esse pedido, remova o desconto nos itens."},
                // the highlighted discount uses flex up too
                {(Runnable) () -> emEdicao.setValorDescontoDestacado(2), "Este pedido necessita de R$ 2,00 de saldo flex, mas você tem apenas R$ 1,00 de saldo flex.\n"
                        + "Para conseguir salvar esse pedido, remova o desconto nos itens."},
                // a replacement cost of 3,00 over the price of 2,50
                {(Runnable) () -> precoDaAgua.setCustoReposicao(3), "A margem de contribuição do pedido (-20,00%) está abaixo da margem mínima permitida (0,00%)."},
                {(Runnable) () -> tipo.setQtdeMinimaUnidades(5), "O tipo de pedido exige no mínimo 5 unidades e o pedido tem 3. Faltam 2 unidades."},
                // a total the item kept from before: the save recalculates it from 3 x 2,50
                {(Runnable) () -> item.setValorTotalProdutosComDesconto(8.5),
                        "A soma do valor dos itens do pedido 'R$ 7,50' está diferente do valor do pedido 'R$ 8,50'.\nSalve um Item de Pedido novamente."},
        };
        // After each case every field any case touches is restored, including the value band and
        // the seller's hierarchy.
        for (Object[] caso : casos) {
            ((Runnable) caso[0]).run();
            tela.findViewById(R.id.btnSalvar).performClick();
            idle();
            assertEquals(caso[1], mensagem());
            cliente.setPercentualDescontoMaximo(0);
            faixaDeValor.accept(0);
            desconto.apply(0).run();
            emEdicao.setValorDescontoDestacado(0);
            tipo.setTipoHierarquiaLiberacao(0);
            hierarquiaDaAna.accept("1");
            tipo.setQtdeMinimaUnidades(0);
            precoDaAgua.setCustoReposicao(0);
        }
        // No refused case stored the order.
        assertEquals(0, PedidoDAO.getInstance().ListarPrecisaExportar().size());
        // the item count stored on the order against the items loaded (the form sets it before each save)
        emEdicao.getPedidoOriginal().setQtdeItens(2);
        assertEquals("A quantidade de itens (1) é diferente da do pedido (2). Salve novamente.",
                assertThrows(Exception.class, () -> new FluxoValidacaoRegrasDoPedido().executar()).getMessage());
        // Saving through the form passes, because the form sets the item count again before it
        // saves.
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertTrue(mensagem(), tela.isFinishing());
    }

    @Test
    public void precoDeOutraListaEscolhidoParaOItem() throws Exception {
        servidor.salvar("ListaPreco", Map.of("codigo", "2", "descricao", "Tabela atacado", "ativo", "1"));
        // Product 2 also priced at 8.90 in list 2, the row picked below.
        servidor.salvar("ListaPrecoProduto", Map.of("codigo", "4", "unidade", "UN", "qtdeEmbalagem", "1", "codListaPreco", "2",
                "codProduto", "2", "percentualDescontoMaximo", "10", "valor", "8.9"));
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        Activity item = abrirItem("2");
        item.findViewById(R.id.btnOutrosPrecosProduto).performClick();
        Intent abertura = shadowOf(item).getNextStartedActivity();
        Activity outros = Robolectric.buildActivity(actOutrosPrecosLista.class, abertura).setup().get();
        idle();
        ListView linhas = outros.findViewById(android.R.id.list);
        assertEquals(2, linhas.getAdapter().getCount());
        // Picks the row of list 2 at whichever position the screen put it.
        int atacado = ((Produto) linhas.getAdapter().getItem(0)).getListaPrecoProduto().getCodListaPreco().equals("2") ? 0 : 1;
        shadowOf(linhas).performItemClick(atacado);
        idle();
        // The other-prices screen's result is delivered to the item screen by hand.
        shadowOf(item).receiveResult(abertura, shadowOf(outros).getResultCode(), shadowOf(outros).getResultIntent());
        idle();
        item.findViewById(R.id.btnSalvar).performClick();
        idle();

        assertTrue(item.isFinishing());
        ItemPedido salvo = PedidoEmEdicao.getInstance().getItensDoPedido().get(0);
        assertEquals("2", salvo.getCodListaPreco());
        // The item takes the chosen list's code and its price.
        assertEquals(8.9, salvo.getValorUnitarioDeVenda(), 0.001);
    }

    @Test
    public void contagemDoEstoqueDoClienteGravadaPorProduto() throws Exception {
        // estoqueClienteMobile enables counting the customer's stock on the quick order screen.
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "2",
                "chaveConfigChaveClienteFennofen", "estoqueClienteMobile", "valorConfiguradoConfigClienteFennofen", "1"));
        SincronizacaoDeTeste.entrarESincronizar();
        Intent intent = new Intent().putExtra("cliente", ClienteDAO.getInstance().FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA))
                .putExtra("tipoTela", actPedidoRapido.CONTAGEM_ESTOQUE);
        actPedidoRapido tela = Robolectric.buildActivity(actPedidoRapido.class, intent).setup().get();
        ListView linhas = tela.findViewById(android.R.id.list);
        // the screen may fill its list after it starts (background work of the sync still running)
        AppComServidor.aguardar("the products are listed", () -> linhas.getAdapter() != null && linhas.getChildCount() > 0);
        View linha = linhas.getChildAt(0);
        String codProduto = ((Produto) linhas.getAdapter().getItem(0)).getCodigo();
        // Three clicks on plus count three units of the first product.
        for (int i = 0; i < 3; i++) {
            linha.findViewById(R.id.btnMais2).performClick();
            idle();
        }

        assertEquals("3", ((TextView) linha.findViewById(R.id.tvQtdeAdicionada2)).getText().toString());
        try (Realm realm = RealmUtils.getRealm()) {
            List<ContagemEstoqueRealm> contagens = realm.where(ContagemEstoqueRealm.class).findAll();
            // The count is stored in Realm as one row for the customer and product.
            assertEquals(1, contagens.size());
            assertEquals("1", contagens.get(0).getCodCliente());
            assertEquals(codProduto, contagens.get(0).getCodProduto());
            assertEquals(3, contagens.get(0).getQtdeEmEstoque(), 0.001);
        }
    }

    /**
     * Changes the logged-in seller's minimum order value and saves it, because the order rule
     * reads the stored seller at each check.
     */
    private static void valorMinimoDaAna(double valor) {
        Vendedor ana = Util.getVendedorLogado();
        ana.setValorPedidoMinimo(valor);
        VendedorDAO.getInstance().salvar(ana);
    }

    @Test
    public void quantidadeForaDaMediaDoHistoricoDeComprasEAlertada() throws Exception {
        // the customer bought 2 grape juices before; 50 % around that average is accepted
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "2",
                "chaveConfigChaveClienteFennofen", "toleranciaAlertaQtdeForaDaMediaHistoricoCompraCliente", "valorConfiguradoConfigClienteFennofen", "50"));
        // A previous order with 2 grape juices gives the customer's purchase average of 2.
        servidor.salvar("Pedido", Map.of("uniqueID", "P-H1", "codigo", "9", "codCliente", "1", "uniqueIdCliente", SincronizacaoDeTeste.CLIENTE_DA_ANA,
                "codVendedor", "1", "codTipoPedido", "1", "dataEmissao", "2026-11-02 10:00:00"));
        servidor.salvar("ItemPedido", Map.of("uniqueId", "I-H1", "uniqueIDPedido", "P-H1", "codProduto", "2", "quantidade", "2",
                "valorUnitarioDeVenda", "9.9", "valorTotalProdutosComDesconto", "19.8"));
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        actPedidoRapido tela = Robolectric.buildActivity(actPedidoRapido.class, new Intent()
                .putExtra("cliente", PedidoEmEdicao.getInstance().getCliente()).putExtra("tipoTela", actPedidoRapido.PEDIDO)).setup().get();
        ListView linhas = tela.findViewById(android.R.id.list);
        AppComServidor.aguardar("the products are listed", () -> linhas.getAdapter() != null && linhas.getChildCount() > 0);
        int suco = 0;
        while (!((Produto) linhas.getAdapter().getItem(suco)).getCodigo().equals("2"))
            suco++;
        // getChildAt counts from the first visible row, so the adapter position is shifted.
        View linha = linhas.getChildAt(suco - linhas.getFirstVisiblePosition());
        assertTrue(linha.findViewById(R.id.btnMais).isShown());
        // Four clicks give a quantity of 4, outside 2 ± 50 %, that is 1.0 to 3.0.
        for (int i = 0; i < 4; i++) {
            linha.findViewById(R.id.btnMais).performClick();
            idle();
        }
        // the alert waits for the seller to stop typing
        AppComServidor.aguardar("the alert is shown", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return mensagem() != null;
        });
        assertEquals("O produto 2 - Suco de uva integral 1 l está com a quantidade de venda (4.0) fora da média de compra do cliente "
                + "considerando a tolerância, que é de Entre 1.0 e 3.0 UN", mensagem());
    }

    @Test
    public void faixasDePrecoPorQuantidadeDoProdutoAparecemNoItem() throws Exception {
        configurar("90", "habilitarPrecoPorQuantidade", "1");
        // Two quantity tiers: from 1 unit at 2.50, and from 12 units at 2.20 with a description.
        servidor.alterar("ListaPrecoProduto", "1", "jsonPrecoPorQuantidade",
                "[{\"qtdeInicial\":1,\"valorUnitario\":2.5},{\"qtdeInicial\":12,\"valorUnitario\":2.2,\"descricao\":\"Fardo com 12\"}]");
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        Activity item = abrirItem("1");
        item.findViewById(R.id.btnExibirPrecoPorQuantidade).performClick();

        ListView faixas = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(2, faixas.getAdapter().getCount());
        // The 12-unit tier is the first row, ahead of the 1-unit tier.
        View fardo = faixas.getAdapter().getView(0, null, faixas);
        assertEquals("Fardo com 12", ((TextView) fardo.findViewById(R.id.tvDescricao)).getText().toString());
        assertEquals("R$ 2,20", ((TextView) fardo.findViewById(R.id.tvPrecoPorQuantidade)).getText().toString());
        View avulso = faixas.getAdapter().getView(1, null, faixas);
        // A tier without a description shows its starting quantity instead.
        assertEquals("1,00 UN ou mais", ((TextView) avulso.findViewById(R.id.tvDescricao)).getText().toString());
    }

    @Test
    public void faixasDeComissaoDaVendaAbertasDoItem() throws Exception {
        servidor.alterar("ClienteFennofen", "1", "habilitarModuloComissionamento", "1");
        servidor.salvar("ComissaoNivel", Map.of("idRetaguarda", "1", "nivel", "1", "descricao", "Produto"));
        // Two commission ranges for product 1: 0 to 5 % of discount pays 4 %, 5.01 to 10 % pays 2
        // %.
        servidor.salvar("ComissaoConfig", Map.of("idRetaguarda", "1", "codProduto", "1", "faixaInicioPercentual", "0", "faixaFimPercentual", "5", "percentualComissao", "4"));
        servidor.salvar("ComissaoConfig", Map.of("idRetaguarda", "2", "codProduto", "1", "faixaInicioPercentual", "5.01", "faixaFimPercentual", "10", "percentualComissao", "2"));
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        Activity item = abrirItem("1");
        item.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The first entry of the item's context menu opens the commission ranges.
        shadowOf(menu.getListView()).performItemClick(0);

        Intent abrir = shadowOf(item).getNextStartedActivity();
        Activity faixas = Robolectric.buildActivity(actComissaoConfigListagem.class, abrir).setup().get();
        idle();
        assertEquals("1 - Água mineral 500 ml", ((TextView) faixas.findViewById(R.id.textCodNomeProduto)).getText().toString());
        assertEquals(2, ((ListView) faixas.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void politicaDeObservacaoDoClienteApareceNaLinhaDoProduto() throws Exception {
        // The observation policy is tied to customer 1, so only product 3's row shows it.
        servidor.alterar("PoliticaObservacaoProduto", "1", "codCliente", "1");
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido();
        actPedidoRapido tela = Robolectric.buildActivity(actPedidoRapido.class, new Intent()
                .putExtra("cliente", PedidoEmEdicao.getInstance().getCliente()).putExtra("tipoTela", actPedidoRapido.PEDIDO)).setup().get();
        idle();
        ListView linhas = tela.findViewById(android.R.id.list);
        for (int i = 0; i < linhas.getAdapter().getCount(); i++) {
            String codigo = ((Produto) linhas.getAdapter().getItem(i)).getCodigo();
            View observacao = linhas.getAdapter().getView(i, null, linhas).findViewById(R.id.framePoliticaObservacao);
            assertEquals(codigo, codigo.equals("3") ? View.VISIBLE : View.GONE, observacao.getVisibility());
        }
    }

    /**
     * Opens the order form the way the app does: UcAbrirPedidoCad starts it from a plain activity,
     * and the form is built from that intent; it needs the login and sync done first.
     */
    private static actPedidoCad novoPedido() throws Exception {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        new UcAbrirPedidoCad().setActivity(menu).setRequestCode(1)
                .setCliente(ClienteDAO.getInstance().FindOneByUniqueId(SincronizacaoDeTeste.CLIENTE_DA_ANA)).executar();
        actPedidoCad tela = Robolectric.buildActivity(actPedidoCad.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        return tela;
    }

    /**
     * The discount is typed before concluirItem sets the quantity and saves the item.
     */
    private static void adicionarItemComDesconto(String codProduto, int quantidade, String percentualDesconto) throws Exception {
        Activity item = abrirItem(codProduto);
        digitar(item, R.id.edtPercentualDescontoAcrescimo, percentualDesconto);
        concluirItem(item, quantidade);
    }

    /** Typed by the user: the field has the focus (Robolectric's activities keep it apart) while its text changes. */
    private static void digitar(Activity tela, int id, String texto) {
        EditText campo = tela.findViewById(id);
        campo.requestFocus();
        // The shadow activity tracks focus apart from the view, so both are set.
        shadowOf(tela).setCurrentFocus(campo);
        campo.setText(texto);
        idle();
    }

    /**
     * Depth-first search that also tests the root; returns the first match, or null when none is
     * found.
     */
    private static <T extends View> T acharView(View raiz, Class<T> tipo) {
        if (tipo.isInstance(raiz))
            return tipo.cast(raiz);
        for (int i = 0; raiz instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) raiz).getChildCount(); i++) {
            T achada = acharView(((android.view.ViewGroup) raiz).getChildAt(i), tipo);
            if (achada != null)
                return achada;
        }
        return null;
    }

    /**
     * The latest alert's message as text, or null when no alert was ever shown; an alert without a
     * message gives the string "null".
     */
    private static String mensagem() {
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        return alerta == null ? null : String.valueOf(shadowOf(alerta).getMessage());
    }

    /**
     * Runs only the tasks already due on the main looper; delayed ones need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
