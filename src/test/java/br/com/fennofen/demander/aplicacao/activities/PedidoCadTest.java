/*
 * Exercises the order screens the way a user would, over data that a real sync pulls from a local
 * server started for each test and stopped after it. Tests that need other data add or change rows
 * on the server and sync again before opening any screen. A click only records the intent of the
 * screen it launches, so each launched screen is obtained through PedidoDeTeste.abrir. Its result
 * is then fed back with receiveResult and the main looper drained. Local helpers pick a picker row
 * by its text and read texts from the form, rows and totals.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static br.com.fennofen.demander.PedidoDeTeste.aba;
import static br.com.fennofen.demander.PedidoDeTeste.abrir;
import static br.com.fennofen.demander.PedidoDeTeste.abrirLista;
import static br.com.fennofen.demander.PedidoDeTeste.adicionarItem;
import static br.com.fennofen.demander.PedidoDeTeste.emitirPedido;
import static br.com.fennofen.demander.PedidoDeTeste.escolherCliente;
import static br.com.fennofen.demander.PedidoDeTeste.itemDoMenu;
import static br.com.fennofen.demander.PedidoDeTeste.novoPedido;
import static br.com.fennofen.demander.PedidoDeTeste.pedidos;
import static br.com.fennofen.demander.PedidoDeTeste.salvar;
import static br.com.fennofen.demander.PedidoDeTeste.unicoPedido;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;


import java.io.File;
import java.util.List;
import java.util.Map;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.PedidoDeTeste;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderTutorialDemanderIa;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDetalhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.pedido.ComportamentoTela;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import servidor.ServidorDemander;

/**
 * Orders from the list screen, with the data the first sync brings from the server stand-in: a new
 * order (customer, payment condition and price list pickers, two items) saved by SalvaPedidoTask and
 * listed; editing it from the list; duplicating and deleting it from the list's context menu (its
 * sales action with it); an order under the payment condition's minimum value refused by the order
 * rules; a new customer's order following the document edited in the customer form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PedidoCadTest {
    private static final String CLIENTE_DA_ANA = SincronizacaoDeTeste.CLIENTE_DA_ANA;
    /**
     * Item ids the list's context menu handles for duplicating and deleting; itemDoMenu builds
     * menu items with these ids, so they must match the ids actPedidoLista checks.
     */
    private static final int MENU_DUPLICAR = 40;
    private static final int MENU_EXCLUIR = 47;
    private ServidorDemander servidor;

    @Before
    public void entrarESincronizar() throws Exception {
        // The server has to be up before the login and sync that read from it.
        servidor = SincronizacaoDeTeste.iniciarServidor();
        SincronizacaoDeTeste.entrarESincronizar();
    }

    @After
    public void parar() throws InterruptedException {
        // @After runs even when the test fails, so the server is always stopped before the next
        // test starts its own.
        SincronizacaoDeTeste.parar(servidor);
    }

    @Test
    public void novoPedidoComDoisItensSalvoApareceNaLista() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        // A new order comes with customer 1 already in its header.
        assertEquals("1 - Mercado Bom Preço Ltda", texto(tela, R.id.btnDescCliente));

        // the payment condition and price list pickers the header buttons open
        tela.findViewById(R.id.btnDescCondicaoPagamento).performClick();
        // The click only queues the picker; escolher taps its row and returns the result to the
        // form.
        escolher(tela, abrir(tela, actCondicaoPagamentoPes.class), "À vista");
        tela.findViewById(R.id.btnDescListaPreco).performClick();
        escolher(tela, abrir(tela, actListaPrecoPes.class), "Tabela padrão");
        assertEquals("1 - À vista", texto(tela, R.id.btnDescCondicaoPagamento));
        assertEquals("1 - Tabela padrão", texto(tela, R.id.btnDescListaPreco));

        adicionarItem("1", 3);
        adicionarItem("2", 2);
        salvar(tela);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        Pedido pedido = unicoPedido(lista);
        assertEquals("1", pedido.getCodCliente());
        assertEquals("1", pedido.getCodCondicaoPagamento());
        // Returns 2 for two lines of 3 and 2 units, so it counts item lines here, not units.
        assertEquals(2, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(pedido.getUniqueID()));
        // 3 × 2.50 + 2 × 9.90 = 7.50 + 19.80 = 27.30, the same total the list shows below.
        assertEquals(3 * 2.5 + 2 * 9.9, pedido.obterValorTotalPedido(), 0.001);
        // -1 makes texto read the last child of llGradeMatriz, where the list shows the total.
        assertEquals("Total: R$ 27,30", texto(lista, -1));
    }

    @Test
    public void cabecalhoPreenchidoPelasPesquisasVaiParaOPedido() throws Exception {
        actPedidoLista lista = abrirLista();
        // An order must already be saved to be offered as the main order of the next one.
        Pedido principal = emitirPedido(lista);
        actPedidoCad tela = novoPedido(lista);

        tela.findViewById(R.id.btnDescFormaPagamento).performClick();
        escolher(tela, abrir(tela, actFormaPagamentoPes.class), "Dinheiro");
        tela.findViewById(R.id.btnDescTransportadora).performClick();
        escolher(tela, abrir(tela, actTransportadoraPes.class), "Transportes Rápidos");
        tela.findViewById(R.id.btnDescDivisaoVendas).performClick();
        escolher(tela, abrir(tela, actPesquisaDivisaoVendas.class), "Food service");
        tela.findViewById(R.id.btnDescEnderecoEntrega).performClick();
        escolher(tela, abrir(tela, actEnderecoEntregaLista.class), "Depósito");
        tela.findViewById(R.id.btnDescPedidoPrincipal).performClick();
        escolher(tela, abrir(tela, actPedidoPrincipalList.class), String.valueOf(principal.getNumPedido()));
        assertEquals("2 - Dinheiro", texto(tela, R.id.btnDescFormaPagamento));
        adicionarItem("3", 1);
        salvar(tela);

        // Picks the order that is not the main one; if none were saved, pedido stays null and the
        // next line throws.
        Pedido pedido = null;
        for (Pedido p : pedidos(lista))
            if (!p.getUniqueID().equals(principal.getUniqueID()))
                pedido = p;
        assertEquals("2", pedido.getCodFormaPagamento());
        assertEquals("1", pedido.getCodTransportadora());
        assertEquals("2", pedido.getCodDivisaoVenda());
        // The Depósito address is recorded by its unique ID rather than by a code.
        assertEquals("7a1d2e33-4b5c-4d6e-8f90-a1b2c3d4e5f1", pedido.getUniqueIdEnderecoEntrega());
        assertEquals(principal.getUniqueID(), pedido.getUniqueIDPedidoPrincipal());
    }

    @Test
    public void pedidoRapidoDaAbaDeItensLevaAsQuantidadesDasLinhasAoPedido() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        // Robolectric's TabHost keeps the tabs' intents without starting them: the items tab is started from its own
        Intent abaItens = aba(tela, "aba_itens");
        // The intent comes from the TabHost, so the tab gets the same extras the order form gave
        // it.
        actPedidoAbaItens aba = Robolectric.buildActivity(actPedidoAbaItens.class, abaItens).setup().get();
        idle();
        aba.findViewById(R.id.btnPedidoRapido).performClick();
        // the AI tutorial (Flutter) shows once first, and on closing hands the button back
        Intent tutorial = shadowOf(aba).getNextStartedActivity();
        assertEquals(actAppDemanderTutorialDemanderIa.class.getName(), tutorial.getComponent().getClassName());
        shadowOf(aba).receiveResult(tutorial, Activity.RESULT_CANCELED, new Intent().putExtra("idBotaoClicado", R.id.btnPedidoRapido));
        // After the tutorial result, the tab starts the quick order screen itself.
        actPedidoRapido rapido = abrir(aba, actPedidoRapido.class);

        ListView linhas = rapido.findViewById(android.R.id.list);
        assertEquals(3, linhas.getAdapter().getCount());
        // getChildAt only sees rows already laid out; setup and idle did that. Row 1 holds product
        // 2, priced 9.90.
        View linha = linhas.getChildAt(1);
        assertTrue(linha.findViewById(R.id.btnMais).isShown());
        for (int i = 0; i < 4; i++) {
            linha.findViewById(R.id.btnMais).performClick();
            idle();
        }
        // Four taps of plus on product 2: 4 × 9.90 = 39.60.
        assertEquals("Valor total: R$ 39,60", texto(rapido, R.id.tvValorTotalPedidoRapido));
        // After menu item 3 the screen finishes with a result code, checked just below.
        rapido.onOptionsItemSelected(new RoboMenuItem(3));
        idle();
        assertTrue(rapido.isFinishing());
        // The result carries no data intent; the tab gets only the code, then the form saves the
        // quantities the quick order wrote.
        shadowOf(aba).receiveResult(rapido.getIntent(), shadowOf(rapido).getResultCode(), null);
        idle();
        salvar(tela);

        Pedido pedido = unicoPedido(lista);
        // One line of 4 units, worth 4 × 9.90.
        assertEquals(1, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(pedido.getUniqueID()));
        assertEquals(4 * 9.9, pedido.obterValorTotalPedido(), 0.001);
    }

    /** The items tab with flex on: the item's flex and the order's in the legend, as money; its menu shows or hides the products' reference. */
    @Test
    public void abaDeItensMostraOFlexEOMenuLigaEDesligaAReferencia() throws Exception {
        // Turns flex on three ways: the client key saldoFlexMobile set to 1, order type 1 in
        // debitoCredito mode, and a balance of 50 for seller 1. The sync after it brings all three
        // down.
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "90",
                "chaveConfigChaveClienteFennofen", "saldoFlexMobile", "valorConfiguradoConfigClienteFennofen", "1"));
        servidor.alterar("ConfigTipoPedido", "1", "operacaoFlex", "debitoCredito");
        servidor.alterar("Vendedor", "1", "saldoFlex", "50");
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        // 15% off where the product allows 10%: the 5% beyond it is flex debit
        Activity item = PedidoDeTeste.abrirItem("1");
        EditText desconto = item.findViewById(R.id.edtPercentualDescontoAcrescimo);
        desconto.requestFocus();
        // Setting focus on the shadow too makes getCurrentFocus report the discount field while
        // its text changes.
        shadowOf(item).setCurrentFocus(desconto);
        desconto.setText("15");
        idle();
        PedidoDeTeste.concluirItem(item, 2);
        actPedidoAbaItens aba = Robolectric.buildActivity(actPedidoAbaItens.class, aba(tela, "aba_itens")).setup().get();
        idle();
        ListView linhas = aba.findViewById(android.R.id.list);
        TextView flexDoItem = linhas.getAdapter().getView(0, null, linhas).findViewById(R.id.tvDescFlexTotal);
        // A debit is shown as negative money in red.
        assertEquals("-R$ 0,24", flexDoItem.getText().toString());
        assertEquals(aba.getColor(R.color.vermelho), flexDoItem.getCurrentTextColor());
        assertEquals("-R$ 0,24", texto(aba, R.id.tvDescDebitoFlex));
        assertEquals("R$ 0,00", texto(aba, R.id.tvDescCreditoFlex));
        // With no credit, the order's total balance equals its debit.
        assertEquals("-R$ 0,24", texto(aba, R.id.tvDescSaldoFlexTotal));
        aba.findViewById(R.id.btnMenuContexto).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exibir referência", menu.getListView().getAdapter().getItem(0));
        // The first menu entry toggles the preference, and the next opening of the menu offers the
        // opposite action.
        shadowOf(menu.getListView()).performItemClick(0);
        idle();
        assertTrue(Preferences.getPreferenceAsBoolean(Preferences.Config.ExibirReferencia));
        aba.findViewById(R.id.btnMenuContexto).performClick();
        assertEquals("Ocultar referência", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    @Test
    public void abaDeItensDePedidoVazioAbreOPedidoRapidoQuandoESuaUnicaEntrada() throws Exception {
        // With this customer setting at 3, an empty order's items tab has the quick order as its
        // only way in, so it opens by itself.
        servidor.alterar("ClienteFennofen", "1", "comportamentoNovaTelaPedido", "3");
        SincronizacaoDeTeste.entrarESincronizar();
        // Marks the tutorial as seen, so the quick order is the next screen started instead of the
        // tutorial.
        Preferences.SavePreference(Preferences.Config.jaExibiuTutorialIA, true);
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        actPedidoAbaItens aba = Robolectric.buildActivity(actPedidoAbaItens.class, aba(tela, "aba_itens")).setup().get();
        // The tab activity is built first, so the start shows up on its shadow when the tab
        // becomes current.
        tela.getTabHost().setCurrentTabByTag("aba_itens");
        idle();
        assertEquals(actPedidoRapido.class.getName(), shadowOf(aba).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codigoDeBarrasLidoNoPedidoRapidoSomaUmaUnidadeDoProduto() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        // Marked as seen, so the button below opens the quick order directly.
        Preferences.SavePreference(Preferences.Config.jaExibiuTutorialIA, true);
        actPedidoAbaItens aba = Robolectric.buildActivity(actPedidoAbaItens.class, aba(tela, "aba_itens")).setup().get();
        idle();
        aba.findViewById(R.id.btnPedidoRapido).performClick();
        actPedidoRapido rapido = abrir(aba, actPedidoRapido.class);
        // the reader types the code of product 2 and confirms it, twice
        EditText pesquisa = rapido.findViewById(R.id.edtPesquisaProduto);
        for (int i = 0; i < 2; i++) {
            pesquisa.setText("7891000000002");
            // Done plays the role of the reader's confirm; each read adds one unit of the matched
            // product.
            pesquisa.onEditorAction(EditorInfo.IME_ACTION_DONE);
            idle();
        }
        // The field is cleared after each read, ready for the next code.
        assertEquals("", pesquisa.getText().toString());
        ListView linhas = rapido.findViewById(android.R.id.list);
        // Row 1 is product 2; its badge counts the two reads.
        assertEquals("2", ((TextView) linhas.getAdapter().getView(1, null, linhas).findViewById(R.id.tvBadgeLeiturasCodigoBarras)).getText().toString());
        rapido.onOptionsItemSelected(new RoboMenuItem(3));
        idle();
        shadowOf(aba).receiveResult(rapido.getIntent(), shadowOf(rapido).getResultCode(), null);
        idle();
        salvar(tela);

        // Two reads gave 2 units at 9.90.
        assertEquals(2 * 9.9, unicoPedido(lista).obterValorTotalPedido(), 0.001);
    }

    @Test
    public void grupoEscolhidoNosFiltrosDoPedidoRapidoFiltraOsProdutosAteSeuSeloSerFechado() throws Exception {
        // Sucos (under Bebidas) now holds products 1 and 2; Limpeza has no product
        servidor.salvar("GrupoProduto", Map.of("codigo", "3", "descricao", "Limpeza", "ativo", "1"));
        servidor.salvar("GrupoProduto", Map.of("codigo", "4", "descricao", "Sucos", "ativo", "1", "codGrupoPai", "1"));
        servidor.alterar("Produto", "1", "codGrupoProduto", "4");
        servidor.alterar("Produto", "2", "codGrupoProduto", "4");
        SincronizacaoDeTeste.entrarESincronizar();
        Preferences.SavePreference(Preferences.Config.jaExibiuTutorialIA, true);
        // The value 2 for this preference is the one under which the filters open the group picker
        // checked below.
        Preferences.SavePreference(Preferences.Config.tipoNavegacaoGrupoProduto, 2);
        actPedidoCad tela = novoPedido(abrirLista());
        actPedidoAbaItens aba = Robolectric.buildActivity(actPedidoAbaItens.class, aba(tela, "aba_itens")).setup().get();
        idle();
        aba.findViewById(R.id.btnPedidoRapido).performClick();
        actPedidoRapido rapido = abrir(aba, actPedidoRapido.class);

        rapido.onOptionsItemSelected(new RoboMenuItem(4));
        // Menu item 4 opens the filters dialog, and its neutral button starts the group picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        actGrupoProdutoPes grupos = abrir(rapido, actGrupoProdutoPes.class);
        // the tree's top: Bebidas reached as Sucos' parent, Mercearia; Limpeza left out
        ListView linhas = grupos.findViewById(android.R.id.list);
        assertEquals(2, linhas.getAdapter().getCount());
        assertEquals("1 Bebidas > ", textoDaLinha(linhas, 0));
        assertEquals("2 Mercearia ", textoDaLinha(linhas, 1));
        // The first tap on Bebidas goes into its children, after which Sucos is at position 0; the
        // second tap chooses it and sets the picker's result.
        shadowOf(linhas).performItemClick(0);
        idle();
        shadowOf(linhas).performItemClick(0);
        shadowOf(rapido).receiveResult(grupos.getIntent(), shadowOf(grupos).getResultCode(), shadowOf(grupos).getResultIntent());
        idle();

        ListView produtos = rapido.findViewById(android.R.id.list);
        // Only the two products now in Sucos are listed.
        assertEquals(2, produtos.getAdapter().getCount());
        android.view.ViewGroup selos = rapido.findViewById(R.id.containerBadges);
        assertEquals("4 - Sucos", ((TextView) selos.getChildAt(0).findViewById(R.id.tvDescricao)).getText().toString());
        selos.getChildAt(0).findViewById(R.id.imgFechar).performClick();
        idle();
        // Closing the badge drops the filter: all three products come back and the badge is
        // removed.
        assertEquals(3, produtos.getAdapter().getCount());
        assertEquals(0, selos.getChildCount());
    }

    @Test
    public void pedidoAbertoDaListaEditadoEGravado() throws Exception {
        actPedidoLista lista = abrirLista();
        emitirPedido(lista);

        // A tap on the first row opens the saved order in the form.
        shadowOf((ListView) lista.findViewById(android.R.id.list)).performItemClick(0);
        actPedidoCad tela = abrir(lista, actPedidoCad.class);
        // The form loads the saved items into the PedidoEmEdicao singleton before any edit.
        assertEquals(2, PedidoEmEdicao.getInstance().getItensDoPedido().size());
        ((TextView) tela.findViewById(R.id.edtObservacao)).setText("Entregar pela manhã");
        salvar(tela);

        Pedido pedido = unicoPedido(lista);
        assertEquals("Entregar pela manhã", pedido.getObservacao());
        assertEquals(2, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(pedido.getUniqueID()));
    }

    @Test
    public void pedidoDuplicadoEExcluidoPeloMenuDaLista() throws Exception {
        actPedidoLista lista = abrirLista();
        Pedido original = emitirPedido(lista);

        // Duplicating row 0 opens the form with a copy, and the copy is stored only when it is
        // saved.
        lista.onContextItemSelected(itemDoMenu(lista, MENU_DUPLICAR, 0));
        actPedidoCad copia = abrir(lista, actPedidoCad.class);
        salvar(copia);
        List<Pedido> pedidos = pedidos(lista);
        assertEquals(2, pedidos.size());
        // The list order isn't relied on; the copy is whichever order is not the original.
        Pedido duplicado = pedidos.get(0).getUniqueID().equals(original.getUniqueID()) ? pedidos.get(1) : pedidos.get(0);
        assertEquals(2, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(duplicado.getUniqueID()));
        assertEquals(original.obterValorTotalPedido(), duplicado.obterValorTotalPedido(), 0.001);

        // Index of the original in the list just read, used as the row for the delete item.
        int posicao = pedidos.indexOf(pedidos.get(0).getUniqueID().equals(original.getUniqueID()) ? pedidos.get(0) : pedidos.get(1));
        lista.onContextItemSelected(itemDoMenu(lista, MENU_EXCLUIR, posicao));
        // Deletion waits for the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(PedidoDAO.getInstance().FindOneByUniqueID(original.getUniqueID()));
        assertEquals(1, pedidos(lista).size());
    }

    /** The sales action ticked when the order was saved goes with the order the list deletes. */
    @Test
    public void acaoDeVendaDoPedidoExcluidoVaiComEle() throws Exception {
        // Enables sales actions for the client and adds one action type, so saving asks which
        // actions were done.
        servidor.salvar("ConfigChaveValorCliente", Map.of("idConfigChaveValorClienteFennofen", "90",
                "chaveConfigChaveClienteFennofen", "acaoVendaMobile", "valorConfiguradoConfigClienteFennofen", "1"));
        servidor.salvar("TipoAcaoVenda", Map.of("idRetaguarda", "1", "codigo", "1", "descricao", "DEGUSTACAO", "ativo", "1"));
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        adicionarItem("1", 1);
        // Clicks save directly, not through salvar, so the sales action dialog can be answered
        // before the save ends.
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        AlertDialog acoes = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the only action type before confirming.
        shadowOf(acoes).clickOnItem(0);
        acoes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Pedido pedido = unicoPedido(lista);
        AcaoVenda acao = AcaoVendaDAO.getInstance().FindOne("uniqueIDPedido", pedido.getUniqueID());
        assertEquals(1, AcaoVendaDetalhamentoDAO.getInstance().ListarByAcaoVenda(acao.getUniqueID()).size());

        lista.onContextItemSelected(itemDoMenu(lista, MENU_EXCLUIR, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the order removes its sales action and the action's detail rows.
        assertEquals(0, AcaoVendaDAO.getInstance().ListarTodos().size());
        assertEquals(0, AcaoVendaDetalhamentoDAO.getInstance().ListarTodos().size());
    }

    /** The order of a customer registered here finds it by its document, which it follows when the customer form changes it. */
    @Test
    public void pedidoDoClienteNovoSegueODocumentoEditadoNoCadastro() throws Exception {
        // An empty intent opens the customer form for a new customer.
        actClienteCad novo = Robolectric.buildActivity(actClienteCad.class, new Intent()).setup().get();
        ((RadioButton) novo.findViewById(R.id.rbPessoaJuridica)).setChecked(true);
        ((EditText) novo.findViewById(R.id.edtCpfCnpj)).setText("11.222.333/0001-81");
        ((EditText) novo.findViewById(R.id.edtNomeRazao)).setText("MERCADO BOA VISTA LTDA");
        novo.findViewById(R.id.btnDescCidade).performClick();
        // The city picker result is handed straight back without opening it.
        shadowOf(novo).receiveResult(shadowOf(novo).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("codigo", "3509502").putExtra("descricao", "Campinas"));
        novo.findViewById(R.id.btnSalvar).performClick();
        // On save, the form returns the new customer's unique ID, which is then used to pick it on
        // the order.
        String uniqueIdCliente = shadowOf(novo).getResultIntent().getStringExtra("uniqueIdCliente");

        actPedidoLista lista = abrirLista();
        lista.findViewById(R.id.btnNovo).performClick();
        actPedidoCad tela = abrir(lista, actPedidoCad.class);
        escolherCliente(tela, uniqueIdCliente);
        tela.findViewById(R.id.btnDescListaPreco).performClick();
        escolher(tela, abrir(tela, actListaPrecoPes.class), "Tabela padrão");
        adicionarItem("1", 1);
        salvar(tela);
        String uniqueIdPedido = unicoPedido(lista).getUniqueID();

        actClienteCad edicao = Robolectric.buildActivity(actClienteCad.class,
                new Intent().putExtra("modoEdicao", true).putExtra("uniqueIdCliente", uniqueIdCliente)).setup().get();
        ((EditText) edicao.findViewById(R.id.edtCpfCnpj)).setText("11.444.777/0001-61");
        edicao.findViewById(R.id.btnSalvar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edicao).getResultCode());
        Pedido pedido = PedidoDAO.getInstance().FindOneByUniqueID(uniqueIdPedido);
        // The order keeps the new document as digits only, without its punctuation.
        assertEquals("11444777000161", pedido.getCpfCNPJCliente());
        // The order stays linked to the same customer through its unique ID.
        assertEquals(uniqueIdCliente, pedido.getCliente().getUniqueId());
    }

    @Test
    public void pedidoAbaixoDoMinimoDaCondicaoNaoESalvo() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        tela.findViewById(R.id.btnDescCondicaoPagamento).performClick();
        // This condition requires more than R$ 100,00, and one unit of item 1 at 2.50 stays well
        // below it.
        escolher(tela, abrir(tela, actCondicaoPagamentoPes.class), "30 dias");
        adicionarItem("1", 1);
        // Clicks save directly, so the refusal dialog can be read.
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();

        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alerta).getMessage().toString().endsWith("30 dias só pode ser utilizada em pedidos com valor acima de R$ 100,00"));
        // The form stays open and nothing is written.
        assertTrue(!tela.isFinishing());
        assertEquals(0, pedidos(lista).size());
    }

    @Test
    public void pdfDoPedidoAindaNaoSalvoTemOsItensEOTotal() throws Exception {
        // Adds a field of type linkPdfPedido to the order's additional fields tab; ticking its
        // checkbox builds the PDF.
        servidor.salvar("CamposAuxiliares", Map.of("idCamposAuxiliares", "90", "nomeCampoAuxiliar", "verPdf",
                "descricaoCampoAuxiliar", "Ver PDF do pedido", "classe", "actPedido", "tipo", "linkPdfPedido", "ordem", "1",
                "ordemAgrupador", "1", "descricaoAgrupador", "Outros", "obrigatorio", "0", "ativo", "1"));
        SincronizacaoDeTeste.entrarESincronizar();
        actPedidoCad tela = novoPedido(abrirLista());
        adicionarItem("1", 3);
        adicionarItem("2", 2);
        Activity adicionais = Robolectric.buildActivity(actAbaCamposAdicionais.class, aba(tela, "aba_campos_adicionais")).setup().get();
        idle();

        adicionais.findViewById(R.id.myCheckBox).performClick();
        idle();
        // Path and file name come from the order still being edited, since it has never been
        // saved.
        File arquivo = new File(DirectoryUtils.getCaminhoPdfPedido() + PedidoEmEdicao.getInstance().getPedidoOriginal().getNomeArquivoPdfPedido());
        // Page numbers are 1-based in PdfTextExtractor.
        String pdf = new PdfTextExtractor(new PdfReader(arquivo.getPath())).getTextFromPage(1);
        assertTrue(pdf, pdf.contains("Quantidade de produtos: 2"));
        assertTrue(pdf, pdf.contains("Água mineral 500 ml") && pdf.contains("Suco de uva integral 1 l"));
        // Same two items as the first test, so the same R$ 27,30 total.
        assertTrue(pdf, pdf.contains("R$ 27,30"));
    }

    @Test
    public void clienteDePedidoComItensNaoETrocadoEAMensagemDiz() throws Exception {
        actPedidoCad tela = novoPedido(abrirLista());
        adicionarItem("1", 1);

        // Choosing another customer once the order has an item is refused with a message, and the
        // header keeps customer 1.
        escolherCliente(tela, "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e02");
        assertEquals("O cliente não foi alterado: o pedido já tem itens.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("1 - Mercado Bom Preço Ltda", texto(tela, R.id.btnDescCliente));
    }

    /** The row of the picker with that text, tapped; its result goes back to the order form. */
    private static void escolher(actPedidoCad tela, Activity pesquisa, String descricao) {
        ListView linhas = pesquisa.findViewById(android.R.id.list);
        int posicao = 0;
        // A row matches either by its adapter item's toString or by the joined texts of its views.
        // The loop stops only on a match, so the text must be on some row.
        while (!linhas.getAdapter().getItem(posicao).toString().contains(descricao) && !textoDaLinha(linhas, posicao).contains(descricao))
            posicao++;
        shadowOf(linhas).performItemClick(posicao);
        // Forwards the picker's code and data to the form, as the framework would on closing a
        // screen started for a result.
        shadowOf(tela).receiveResult(pesquisa.getIntent(), shadowOf(pesquisa).getResultCode(), shadowOf(pesquisa).getResultIntent());
        idle();
    }

    /**
     * Builds a fresh row view for that position, apart from whatever is on screen, and joins its
     * texts.
     */
    private static String textoDaLinha(ListView linhas, int posicao) {
        View linha = linhas.getAdapter().getView(posicao, null, linhas);
        StringBuilder texto = new StringBuilder();
        juntarTextos(linha, texto);
        return texto.toString();
    }

    /**
     * Walks the tree depth-first and appends each TextView's text followed by a space, buttons
     * included. That is why the expected texts end in a space.
     */
    private static void juntarTextos(View view, StringBuilder texto) {
        if (view instanceof TextView)
            texto.append(((TextView) view).getText()).append(' ');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                juntarTextos(((android.view.ViewGroup) view).getChildAt(i), texto);
    }

    private static String texto(Activity tela, int id) {
        // -1 does not match any view id here; it picks the total at the end of llGradeMatriz.
        if (id == -1) {
            android.widget.LinearLayout topo = tela.findViewById(R.id.llGradeMatriz);
            return ((TextView) topo.getChildAt(topo.getChildCount() - 1)).getText().toString();
        }
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Runs everything posted to the main looper, so clicks, results and loads finish before the
     * next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
