/*
 * Drives the order screens that open Flutter pages with data synced from ServidorDemander, with
 * the test answering in Dart's place. Setup saves the extra-field, grid and product rows on the
 * server, then logs in and syncs. Each test opens the order list and a new order, and moves
 * through the screens. Each Flutter call goes through chamar, each Activity result is passed back
 * by hand with receiveResult, and the main looper is run with idle. Results are checked on the
 * saved order and its items, read back through unicoPedido and ItemPedidoDAO.
 */
package br.com.fennofen.demander.flutter.negocio.app_demander;

import static br.com.fennofen.demander.PedidoDeTeste.aba;
import static br.com.fennofen.demander.PedidoDeTeste.adicionarItem;
import static br.com.fennofen.demander.PedidoDeTeste.novoPedido;
import static br.com.fennofen.demander.PedidoDeTeste.unicoPedido;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.SincronizacaoDeTeste;
import br.com.fennofen.demander.aplicacao.activities.actGrupoProdutoPes;
import br.com.fennofen.demander.aplicacao.activities.actPedidoAbaItens;
import br.com.fennofen.demander.aplicacao.activities.actPedidoCad;
import br.com.fennofen.demander.aplicacao.activities.actPedidoLista;
import br.com.fennofen.demander.aplicacao.activities.actPedidoRapido;
import br.com.fennofen.demander.aplicacao.activities.actPedidoRapidoGrade;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.act.actAppDemanderCamposAuxiliaresItemPedido;
import br.com.fennofen.demander.flutter.negocio.app_demander.campos_auxiliares.act.actAppDemanderCamposAuxiliaresPedido;
import br.com.fennofen.demander.flutter.negocio.grade_produto.actGradeProduto;
import br.com.fennofen.demander.negocio.pedido.ComportamentoTela;
import br.com.fennofen.demander.negocio.pedido.UcAbrirListagemPedidos;

import br.com.fennofen.demander.flutter.base.MyFlutterEngineCache;
import br.com.fennofen.demander.infraestrutura.util.Preferences;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import servidor.ServidorDemander;

/**
 * The Flutter screens the order form opens, on the engine stand-in, with the data of a sync from
 * the server stand-in: the order's extra-field tab, an item's extra fields (items tab, quick-order row), the product grid, the
 * AI tutorial and importer; and sharing a PDF from Dart. The test plays the Dart side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TelasFlutterPedidoTest {
    /**
     * The method channel name the generic app-demander pages answer on; chamar and the save helper
     * both use it.
     */
    private static final String CANAL = "appDemanderPageGenerica";
    /**
     * The menu item id the items tab's onContextItemSelected answers by starting the item's
     * extra-field page.
     */
    private static final int MENU_CAMPOS_AUXILIARES = 202;
    /**
     * Started before each test and stopped after it. It holds the rows the sync hands to the app.
     */
    private ServidorDemander servidor;

    @Before
    public void entrarESincronizar() throws Exception {
        servidor = SincronizacaoDeTeste.iniciarServidor();
        // the company enables the Flutter extra fields, the grid by matrix and the item's maximum discount; one order field, one item field;
        // juice 10 varies by flavour and volume (segment 1), variation 11 is grape 1 l, 12 orange 1 l, 13 apple 1 l
        salvar("ConfigChaveValorCliente", "idConfigChaveValorClienteFennofen=90|chaveConfigChaveClienteFennofen=habilitarFlutterNativoAndroidCamposAuxiliares|valorConfiguradoConfigClienteFennofen=1");
        salvar("ConfigChaveValorCliente", "idConfigChaveValorClienteFennofen=91|chaveConfigChaveClienteFennofen=comportamentoGradeProdutos|valorConfiguradoConfigClienteFennofen=1");
        salvar("CamposAuxiliares", "idCamposAuxiliares=90|nomeCampoAuxiliar=ordemDeCompra|descricaoCampoAuxiliar=Ordem de compra|classe=actPedido|tipo=texto|ordem=1|ordemAgrupador=1|descricaoAgrupador=Outros|obrigatorio=0|ativo=1|tiposPedido=1");
        salvar("CamposAuxiliares", "idCamposAuxiliares=91|nomeCampoAuxiliar=lote|descricaoCampoAuxiliar=Lote|classe=itemPedido|tipo=texto|ordem=1|ordemAgrupador=1|descricaoAgrupador=Outros|obrigatorio=0|ativo=1|tiposPedido=1");
        salvar("Produto", "codigo=10|codGrupoProduto=1|codMarca=1|descricao=Suco integral|unidadeVenda=UN|precoVenda=8.5|permiteDesconto=1|ativo=1|qtdeMinima=1|dataAlteracao=2025-01-02 08:00:00|tipoDeProduto=0");
        salvar("Produto", "codigo=11|codGrupoProduto=1|codMarca=1|descricao=Suco integral uva 1 l|saldoEstoque=50|unidadeVenda=UN|precoVenda=8.5|permiteDesconto=1|ativo=1|qtdeMinima=1|dataAlteracao=2025-01-02 08:00:00|codProdutoPrincipal=10|descProdutoPrincipal=Suco integral|codSegmentoGrade=1|codTipoGrade1=UVA|codTipoGrade2=1L|tipoDeProduto=0");
        salvar("ListaPrecoProduto", "codigo=11|unidade=UN|qtdeEmbalagem=1|codListaPreco=1|codProduto=11|percentualDescontoMaximo=10|permiteVendaFracionaria=0|valor=8.5|percAcrescimoMaximo=10|dataAlteracao=2025-01-02 08:00:00");
        salvar("Produto", "codigo=12|codGrupoProduto=1|codMarca=1|descricao=Suco integral laranja 1 l|saldoEstoque=50|unidadeVenda=UN|precoVenda=9|permiteDesconto=1|ativo=1|qtdeMinima=1|dataAlteracao=2025-01-02 08:00:00|codProdutoPrincipal=10|descProdutoPrincipal=Suco integral|codSegmentoGrade=1|codTipoGrade1=LAR|codTipoGrade2=1L|tipoDeProduto=0");
        salvar("ListaPrecoProduto", "codigo=12|unidade=UN|qtdeEmbalagem=1|codListaPreco=1|codProduto=12|percentualDescontoMaximo=10|permiteVendaFracionaria=0|valor=9|percAcrescimoMaximo=10|dataAlteracao=2025-01-02 08:00:00");
        salvar("Produto", "codigo=13|codGrupoProduto=1|codMarca=1|descricao=Suco integral maçã 1 l|saldoEstoque=50|unidadeVenda=UN|precoVenda=4|permiteDesconto=1|ativo=1|qtdeMinima=1|dataAlteracao=2025-01-02 08:00:00|codProdutoPrincipal=10|descProdutoPrincipal=Suco integral|codSegmentoGrade=1|codTipoGrade1=MAC|codTipoGrade2=1L|tipoDeProduto=0");
        salvar("ListaPrecoProduto", "codigo=13|unidade=UN|qtdeEmbalagem=1|codListaPreco=1|codProduto=13|percentualDescontoMaximo=10|permiteVendaFracionaria=0|valor=4|percAcrescimoMaximo=10|dataAlteracao=2025-01-02 08:00:00");
        servidor.alterar("ClienteFennofen", "1", "tipoValidacaoDescontoMaximoPorPedido", "1");
        // Login and sync run only after every row is on the server, so the app imports all of
        // them.
        SincronizacaoDeTeste.entrarESincronizar();
    }

    @After
    public void parar() throws InterruptedException {
        // Stops the server started in setup, whatever the test's outcome.
        SincronizacaoDeTeste.parar(servidor);
    }

    @Test
    public void abaDeCamposAuxiliaresGuardaNoPedidoOQueODartPreencheu() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        // The tab is built from the intent the order form gives for "aba_campos_auxiliares".
        FlutterActivity aba = Robolectric.buildActivity(actAppDemanderCamposAuxiliaresPedido.class, aba(tela, "aba_campos_auxiliares")).setup().get();
        idle();
        // The start call returns a JSON string: the Dart route to open and the order's class and
        // order type.
        JSONObject parametros = new JSONObject((String) chamar(aba, CANAL, "inicializarAppDemander", null));
        assertEquals("campos-auxiliares", parametros.getString("redirect"));
        JSONObject campos = parametros.getJSONObject("appDemanderCamposAuxiliares");
        assertEquals("actPedido", campos.getString("classe"));
        assertEquals("1", campos.getString("codTipoPedido"));
        // The field definitions are looked up with the same JSON the start call returned.
        JSONArray definicoes = new JSONArray((String) chamar(aba, CANAL, "metCamposAuxiliaresBuscarPorClasseAndCodTipoPedido", campos.toString()));
        assertEquals("ordemDeCompra", definicoes.getJSONObject(0).getString("identificador"));

        String preenchido = "{\"ordemDeCompra\":\"OC-77\"}";
        // Dart pushes the filled fields to the native side, which answers "ok".
        assertEquals("ok", chamar(aba, CANAL, "metCamposAuxiliaresAtualizarJsonNoNativo", preenchido));
        adicionarItem("1", 1);
        salvar(tela);
        Pedido pedido = unicoPedido(lista);
        // The order stores the fields exactly as Dart sent them.
        assertEquals(preenchido, pedido.getJsonCamposAuxiliares());
    }

    @Test
    public void camposAuxiliaresDoItemVoltamAoItemDoPedido() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        adicionarItem("2", 1);
        actPedidoAbaItens itens = Robolectric.buildActivity(actPedidoAbaItens.class, aba(tela, "aba_itens")).setup().get();
        idle();
        ListView linhas = itens.findViewById(android.R.id.list);
        // A RoboMenuItem carries no menu info, so the subclass below returns one that points at
        // row 0, the only item.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(linhas.getChildAt(0), 0, 0);
        itens.onContextItemSelected(new RoboMenuItem(MENU_CAMPOS_AUXILIARES) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        Intent abrirCampos = shadowOf(itens).getNextStartedActivity();
        FlutterActivity campos = Robolectric.buildActivity(actAppDemanderCamposAuxiliaresItemPedido.class, abrirCampos).setup().get();
        // The page opens in create mode for an item.
        JSONObject parametros = new JSONObject((String) chamar(campos, CANAL, "inicializarAppDemander", null)).getJSONObject("appDemanderCamposAuxiliares");
        assertEquals("itemPedido", parametros.getString("classe"));
        assertTrue(parametros.getBoolean("isNovoCadastro"));

        String preenchido = "{\"lote\":\"L-3\"}";
        // Saving answers true and closes the page.
        assertEquals(true, chamar(campos, CANAL, "funcOnClickSalvar", preenchido));
        assertTrue(campos.isFinishing());
        // Robolectric does not deliver results between activities, so the page's code and data are
        // passed back to the tab here.
        shadowOf(itens).receiveResult(abrirCampos, shadowOf(campos).getResultCode(), shadowOf(campos).getResultIntent());
        idle();
        salvar(tela);

        Pedido pedido = unicoPedido(lista);
        assertEquals(preenchido, ItemPedidoDAO.getInstance().ListarByUniqueIDPedido(pedido.getUniqueID()).get(0).getJsonCamposAuxiliares());
    }

    @Test
    public void camposAuxiliaresDaLinhaDoPedidoRapidoVaoAoItem() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        actPedidoAbaItens itens = abaDeItens(tela);
        actPedidoRapido rapido = pedidoRapido(itens);
        // One tap on "+" puts product 2 in the order, which makes its row show the extra-field
        // panel.
        tocar(linhaDoProduto(rapido, "2"), R.id.btnMais);
        idle();
        // the row of a product in the order opens the item's extra fields
        linhaDoProduto(rapido, "2").findViewById(R.id.painelCamposAuxiliares).performClick();
        Intent abrirCampos = shadowOf(rapido).getNextStartedActivity();
        FlutterActivity campos = Robolectric.buildActivity(actAppDemanderCamposAuxiliaresItemPedido.class, abrirCampos).setup().get();
        String preenchido = "{\"lote\":\"L-9\"}";
        assertEquals(true, chamar(campos, CANAL, "funcOnClickSalvar", preenchido));
        // The result is delivered to the quick order, which is where the fields reach the item
        // before the quick order is saved.
        shadowOf(rapido).receiveResult(abrirCampos, shadowOf(campos).getResultCode(), shadowOf(campos).getResultIntent());
        salvar(tela, itens, rapido);

        Pedido pedido = unicoPedido(lista);
        assertEquals(preenchido, ItemPedidoDAO.getInstance().ListarByUniqueIDPedido(pedido.getUniqueID()).get(0).getJsonCamposAuxiliares());
    }

    @Test
    public void gradeAbertaDaAbaDeItensLevaAQuantidadeConfirmadaAoItem() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        adicionarItem("11", 1);
        actPedidoAbaItens itens = abaDeItens(tela);
        Intent abrirGrade = abrirGrade(itens);
        List<String> recebido = new ArrayList<>();
        // Built with create() only. The Dart handler below is registered before idle() runs the
        // main looper, so the start call is recorded.
        FlutterActivity grade = Robolectric.buildActivity(actGradeProduto.class, abrirGrade).create().get();
        BinaryMessenger dart = grade.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Records each call the page makes to Dart as "method=arguments".
        dart.setDartMethodCallHandler("demander", (call, result) -> recebido.add(call.method + "=" + call.arguments));
        idle();
        // The start call is the last one recorded.
        String inicio = recebido.get(recebido.size() - 1);
        assertTrue(inicio, inicio.startsWith("iniciarModuloGradeProduto="));
        JSONObject json = new JSONObject(inicio.substring(inicio.indexOf('=') + 1)).getJSONObject("json_dados");
        assertEquals("10", json.getJSONObject("produto_principal").getString("codigo"));
        // every variation of the main product, the one not yet in the order too
        JSONArray linhas = json.getJSONObject("grade").getJSONArray("produtos");
        // All three variations of main product 10 are listed, including those not yet in the
        // order.
        assertEquals(3, linhas.length());
        int posicaoDaUva = 0;
        while (!linhas.getJSONObject(posicaoDaUva).getString("codigo").equals("11"))
            posicaoDaUva++;
        JSONObject uva = linhas.getJSONObject(posicaoDaUva);
        assertEquals("Uva", uva.getString("desc_variacao_1"));
        // Grape carries the quantity of the item already in the order.
        assertEquals("1.0", uva.getString("quantidade"));

        // a 10% discount previewed; 15% is over the product's maximum and refused as on the item screen
        JSONObject item = new JSONObject().put("codigo_produto", "11").put("quantidade", "4").put("percentual_desconto", "10");
        JSONObject previa = new JSONObject((String) chamar(grade, "demander", "recalcularProdutoGrade", Collections.singletonMap("item_recalcular", item.toString())));
        // A 10% discount on 8.5 gives 8.5 × 0.9 = 7.65.
        assertEquals(7.65, Double.parseDouble(previa.getString("valor_unitario_de_venda")), 0.001);
        JSONObject excessivo = new JSONObject(item.toString()).put("percentual_desconto", "15");
        String recusa = (String) chamar(grade, "demander", "salvouProdutosGrade", Collections.singletonMap("itens_salvar", new JSONArray().put(excessivo).toString()));
        // The refusal is returned as an error whose message carries the maximum of 10,00%.
        assertTrue(recusa, recusa.startsWith("erro erro_salvar_item") && recusa.contains("10,00%"));
        JSONObject laranja = new JSONObject().put("codigo_produto", "12").put("quantidade", "2").put("percentual_desconto", "0");
        // the grid hands back every line: the apple one it opened with, left at zero, leaves the order
        JSONObject maca = new JSONObject().put("codigo_produto", "13").put("quantidade", "0").put("percentual_desconto", "0");
        // The grid returns every line. Apple, at quantity 0, is removed from the order; grape and
        // orange are saved.
        assertEquals(true, chamar(grade, "demander", "salvouProdutosGrade", Collections.singletonMap("itens_salvar", new JSONArray().put(item).put(laranja).put(maca).toString())));
        shadowOf(itens).receiveResult(abrirGrade, Activity.RESULT_OK, null);
        idle();
        salvar(tela);

        Pedido pedido = unicoPedido(lista);
        // 4 × 7.65 + 2 × 9 = 48.6.
        assertEquals(4 * 7.65 + 2 * 9, pedido.obterValorTotalPedido(), 0.001);
        // Two item lines remain: grape and orange.
        assertEquals(2, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(pedido.getUniqueID()));
    }

    @Test
    public void gradeCanceladaDeixaOPedidoComoEstava() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        adicionarItem("11", 1);
        actPedidoAbaItens itens = abaDeItens(tela);
        // the grid lists the orange variation too, as a new item; Dart cancels
        Intent abrirGrade = abrirGrade(itens);
        FlutterActivity grade = Robolectric.buildActivity(actGradeProduto.class, abrirGrade).create().get();
        idle();
        // The cancel call answers true and writes nothing to the order.
        assertEquals(true, chamar(grade, "demander", "cancelouProdutosGrade", null));
        shadowOf(itens).receiveResult(abrirGrade, Activity.RESULT_CANCELED, null);
        idle();
        salvar(tela);

        // Only the single grape item at 8.5 remains.
        assertEquals(8.5, unicoPedido(lista).obterValorTotalPedido(), 0.001);
    }

    @Test
    public void gradeDoPedidoRapidoVendeCadaVariacaoNaSuaLinha() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        actPedidoAbaItens itens = abaDeItens(tela);
        actPedidoRapido rapido = pedidoRapido(itens);
        // a grid product's row has no "+" or quantity of its own: a tap opens the grid of its main product,
        // one row per variation, each with its own "+"
        View linha = linhaDoProduto(rapido, "11");
        // Both controls are hidden on the grid product's row.
        assertFalse(linha.findViewById(R.id.btnMais).isShown() || linha.findViewById(R.id.edtQtdeDigitada).isShown());
        linha.findViewById(R.id.painelPrincipal).performClick();
        Intent abrirGrade = shadowOf(rapido).getNextStartedActivity();
        actPedidoRapidoGrade grade = Robolectric.buildActivity(actPedidoRapidoGrade.class, abrirGrade).setup().get();
        idle();
        // One grape, two orange and one apple, each added from its own row's "+".
        tocar(linhaDoProduto(grade, "11"), R.id.btnMais);
        for (int i = 0; i < 2; i++)
            tocar(linhaDoProduto(grade, "12"), R.id.btnMais);
        tocar(linhaDoProduto(grade, "13"), R.id.btnMais);
        idle();
        // The same menu item id the salvar helper uses to confirm the quick order.
        grade.onOptionsItemSelected(new RoboMenuItem(3));
        idle();
        assertTrue(grade.isFinishing());
        shadowOf(rapido).receiveResult(abrirGrade, shadowOf(grade).getResultCode(), null);
        idle();
        // the row is drawn again with the grid's table: its header and the first variation, then all three
        linha = linhaDoProduto(rapido, "11");
        TableLayout tabela = linha.findViewById(R.id.myTableLayoutGradeMatriz);
        assertTrue(tabela.isShown());
        // Collapsed, the table shows its header and one variation.
        assertEquals(2, tabela.getChildCount());
        tocar(linha, R.id.btnExpandirOcultar);
        // Expanded, it shows the header and all three variations.
        assertEquals(4, tabela.getChildCount());
        // scrolled down, rows are drawn again from views of the other kind: a plain row shows no "Ver mais", a grid row no price
        ListView linhas = rapido.findViewById(android.R.id.list);
        // Scrolling to each row reuses views of the other row type, so the loop checks that a
        // plain row hides "Ver mais" and a grid row hides its price.
        for (int i = 0; i < linhas.getAdapter().getCount(); i++) {
            Produto produto = (Produto) linhas.getAdapter().getItem(i);
            linha = linhaDoProduto(rapido, produto.getCodigo());
            assertFalse(produto.getCodigo(), linha.findViewById(produto.temGradePorMatrizValida() ? R.id.painelPreco : R.id.btnExpandirOcultar).isShown());
        }
        salvar(tela, itens, rapido);

        Pedido pedido = unicoPedido(lista);
        // 8.5 + 2 × 9 + 4 = 30.5.
        assertEquals(8.5 + 2 * 9 + 4, pedido.obterValorTotalPedido(), 0.001);
        // Three item lines: one for each variation.
        assertEquals(3, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(pedido.getUniqueID()));
    }

    @Test
    public void grupoDaGavetaDaGradeListaSoOsGruposDasVariacoesEApareceNoFiltro() throws Exception {
        novoPedido(abrirLista());
        // With the tutorial marked as seen, the quick order opens directly.
        Preferences.SavePreference(Preferences.Config.jaExibiuTutorialIA, true);
        actPedidoRapido rapido = Robolectric.buildActivity(actPedidoRapido.class).setup().get();
        idle();
        linhaDoProduto(rapido, "11").findViewById(R.id.painelPrincipal).performClick();
        actPedidoRapidoGrade grade = Robolectric.buildActivity(actPedidoRapidoGrade.class, shadowOf(rapido).getNextStartedActivity()).setup().get();
        idle();
        grade.findViewById(R.id.btnGrupoProduto).performClick();
        Intent abrirGrupos = shadowOf(grade).getNextStartedActivity();
        Activity grupos = Robolectric.buildActivity(actGrupoProdutoPes.class, abrirGrupos).setup().get();
        idle();
        // the juice's variations are all Bebidas; Mercearia has products, but none in this grid
        ListView linhas = grupos.findViewById(android.R.id.list);
        // Only one group is listed, the group of the grid's variations.
        assertEquals(1, linhas.getAdapter().getCount());
        shadowOf(linhas).performItemClick(0);
        // The chosen group is passed back to the grid, which filters its list by it.
        shadowOf(grade).receiveResult(abrirGrupos, shadowOf(grupos).getResultCode(), shadowOf(grupos).getResultIntent());
        idle();

        assertEquals("Grupo Bebidas", ((TextView) grade.findViewById(R.id.tvFiltro)).getText().toString());
        // All three variations belong to the chosen group.
        assertEquals(3, ((ListView) grade.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void gradeRoladaAteOFimCarregaSoAsVariacoesQueFaltam() throws Exception {
        // 18 more flavours of juice 10 make 21 variations: the grid's first page of 20 leaves one
        for (int codigo = 14; codigo < 32; codigo++) {
            salvar("Produto", "codigo=" + codigo + "|codGrupoProduto=1|codMarca=1|descricao=Suco integral " + codigo + " 1 l|saldoEstoque=50|unidadeVenda=UN|precoVenda=5|permiteDesconto=1|ativo=1|qtdeMinima=1|dataAlteracao=2025-01-02 08:00:00|codProdutoPrincipal=10|descProdutoPrincipal=Suco integral|codSegmentoGrade=1|codTipoGrade1=S" + codigo + "|codTipoGrade2=1L|tipoDeProduto=0");
            // Each new flavour gets its own variation type row, with its description and ordering.
            salvar("TipoGradeVariacao", "idTipoGradeVariacao=" + codigo + "|codTipoGrade=1|codTipoGradeVariacao=S" + codigo + "|descTipoGradeVariacao=Sabor " + codigo + "|ordenacaoTipoGradeVariacao=" + codigo);
            salvar("ListaPrecoProduto", "codigo=" + codigo + "|unidade=UN|qtdeEmbalagem=1|codListaPreco=1|codProduto=" + codigo + "|percentualDescontoMaximo=10|permiteVendaFracionaria=0|valor=5|percAcrescimoMaximo=10|dataAlteracao=2025-01-02 08:00:00");
        }
        // nectar 39 varies by the same flavours; none of it belongs in the juice's grid
        salvar("Produto", "codigo=40|codGrupoProduto=1|codMarca=1|descricao=Néctar uva 1 l|saldoEstoque=50|unidadeVenda=UN|precoVenda=3|permiteDesconto=1|ativo=1|qtdeMinima=1|dataAlteracao=2025-01-02 08:00:00|codProdutoPrincipal=39|descProdutoPrincipal=Néctar|codSegmentoGrade=1|codTipoGrade1=UVA|codTipoGrade2=1L|tipoDeProduto=0");
        salvar("ListaPrecoProduto", "codigo=40|unidade=UN|qtdeEmbalagem=1|codListaPreco=1|codProduto=40|percentualDescontoMaximo=10|permiteVendaFracionaria=0|valor=3|percAcrescimoMaximo=10|dataAlteracao=2025-01-02 08:00:00");
        // A second sync imports the rows added after setup.
        SincronizacaoDeTeste.entrarESincronizar();
        novoPedido(abrirLista());
        Preferences.SavePreference(Preferences.Config.jaExibiuTutorialIA, true);
        actPedidoRapido rapido = Robolectric.buildActivity(actPedidoRapido.class).setup().get();
        idle();
        // the seller pages the products 20 at a time
        ConfiguracaoTela paginacao = ConfiguracaoTela.obterConfiguracoesDaTela(ConfiguracaoTela.DESC_TELA_PEDIDO_RAPIDO, ConfiguracaoTela.CONFIG_PAGINACAO_PRODUTOS);
        paginacao.setValorConfigurado("20");
        ConfiguracaoTela.atualizarConfiguracoes(Collections.singletonList(paginacao));
        linhaDoProduto(rapido, "11").findViewById(R.id.painelPrincipal).performClick();
        actPedidoRapidoGrade grade = Robolectric.buildActivity(actPedidoRapidoGrade.class, shadowOf(rapido).getNextStartedActivity()).setup().get();
        idle();
        ListView linhas = grade.findViewById(android.R.id.list);
        // The footer, if present, is not counted, so 20 products are on the first page.
        assertEquals(20, linhas.getAdapter().getCount() - linhas.getFooterViewsCount());

        linhas.setSelection(linhas.getAdapter().getCount() - 1);
        idle();
        // Selecting the last row and reporting the scroll as idle makes the grid load the next
        // page.
        shadowOf(linhas).getOnScrollListener().onScrollStateChanged(linhas, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        idle();
        // With all 21 variations loaded, the footer is removed.
        assertEquals(0, linhas.getFooterViewsCount());
        assertEquals(21, linhas.getAdapter().getCount());
        // Every row belongs to main product 10; nectar 40, whose main product is 39, stays out.
        for (int i = 0; i < linhas.getAdapter().getCount(); i++)
            assertEquals("10", ((Produto) linhas.getAdapter().getItem(i)).getCodProdutoPrincipal());
    }

    @Test
    public void tutorialEImportadorIaDaAbaDeItensSomamAsQuantidadesAoPedido() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        adicionarItem("1", 1);
        actPedidoAbaItens itens = Robolectric.buildActivity(actPedidoAbaItens.class, aba(tela, "aba_itens")).setup().get();
        idle();
        // the tutorial shows first; on its back button the tab opens what was tapped
        itens.findViewById(R.id.btnPedidoRapido).performClick();
        Intent abrirTutorial = shadowOf(itens).getNextStartedActivity();
        FlutterActivity tutorial = Robolectric.buildActivity(actAppDemanderTutorialDemanderIa.class, abrirTutorial).setup().get();
        // the screen just closes: Dart gets no answer
        tutorial.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethodFromDart(CANAL, "onClickVoltar", null, null);
        idle();
        assertTrue(tutorial.isFinishing());
        shadowOf(itens).receiveResult(abrirTutorial, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        idle();
        // Once the tutorial's result arrives, the tab opens the quick order that was tapped.
        assertEquals(actPedidoRapido.class.getName(), shadowOf(itens).getNextStartedActivity().getComponent().getClassName());

        itens.findViewById(R.id.btnAdicionarComIa).performClick();
        Intent abrirImportador = shadowOf(itens).getNextStartedActivity();
        FlutterActivity importador = Robolectric.buildActivity(actAppDemanderImportadorIa.class, abrirImportador).setup().get();
        JSONObject pedidoAtual = new JSONObject((String) chamar(importador, CANAL, "inicializarAppDemander", null)).getJSONObject("appDemanderImportacaoIA");
        assertEquals(SincronizacaoDeTeste.CLIENTE_DA_ANA, pedidoAtual.getString("uniqueIdCliente"));
        assertTrue(pedidoAtual.getBoolean("existemItensNoPedido"));
        // "2 águas e 1 suco de uva", quantities added to those already in the order
        assertEquals(true, chamar(importador, CANAL, "manipularItensJaAdicionados", 3));
        String possiveis = "{\"possiveis_produtos\":[{\"qtde\":\"2\",\"produtos_encontrados\":[{\"codigo\":\"1\"}]},"
                + "{\"qtde\":\"1\",\"produtos_encontrados\":[{\"codigo\":\"2\"}]}]}";
        // Product 1 gets 2 more units and product 2 gets 1.
        assertEquals(true, chamar(importador, CANAL, "addItensImportadorIA", possiveis));
        shadowOf(itens).receiveResult(abrirImportador, Activity.RESULT_OK, null);
        idle();
        salvar(tela);

        Pedido pedido = unicoPedido(lista);
        // Product 1 ends at quantity 1 + 2 = 3 priced at 2.5, and product 2 at one unit of 9.9:
        // 7.5 + 9.9 = 17.4.
        assertEquals(3 * 2.5 + 9.9, pedido.obterValorTotalPedido(), 0.001);
        assertEquals(2, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(pedido.getUniqueID()));
    }

    @Test
    public void importadorIaSubstituindoTudoDeixaSoOsItensDaIa() throws Exception {
        actPedidoLista lista = abrirLista();
        actPedidoCad tela = novoPedido(lista);
        adicionarItem("1", 1);
        adicionarItem("2", 1);
        Preferences.SavePreference(Preferences.Config.jaExibiuTutorialIA, true);
        actPedidoAbaItens itens = Robolectric.buildActivity(actPedidoAbaItens.class, aba(tela, "aba_itens")).setup().get();
        idle();
        itens.findViewById(R.id.btnAdicionarComIa).performClick();
        Intent abrirImportador = shadowOf(itens).getNextStartedActivity();
        FlutterActivity importador = Robolectric.buildActivity(actAppDemanderImportadorIa.class, abrirImportador).setup().get();
        // The test expects option 4 to replace every item already in the order.
        assertEquals(true, chamar(importador, CANAL, "manipularItensJaAdicionados", 4));
        String possiveis = "{\"possiveis_produtos\":[{\"qtde\":\"2\",\"produtos_encontrados\":[{\"codigo\":\"3\"}]}]}";
        assertEquals(true, chamar(importador, CANAL, "addItensImportadorIA", possiveis));
        shadowOf(itens).receiveResult(abrirImportador, Activity.RESULT_OK, null);
        idle();
        salvar(tela);

        Pedido pedido = unicoPedido(lista);
        // Products 1 and 2 are gone; only two units of product 3 at 24.9 remain.
        assertEquals(2 * 24.9, pedido.obterValorTotalPedido(), 0.001);
        assertEquals(1, ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(pedido.getUniqueID()));
    }

    @Test
    public void pdfPedidoPeloDartVaiAoWhatsAppOuVoltaComOAviso() throws Exception {
        FlutterActivity tela = Robolectric.buildActivity(actAppDemanderListagemPedidos.class).setup().get();
        File pdf = new File(tela.getFilesDir(), "pedido-7.pdf");
        // A minimal PDF in the app's files directory.
        Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
        Map<String, Object> argumentos = new LinkedHashMap<>();
        argumentos.put("caminhoArquivo", pdf.getPath());
        argumentos.put("mensagemNaoInstalado", "Instale o WhatsApp");
        // With no app to receive the file, the call answers with the error code and the message
        // Dart supplied.
        assertEquals("erro ERRO_COMPARTILHAR_WHATSAPP: Instale o WhatsApp", chamar(tela, "app_demander/compartilhamento", "compartilharArquivoWhatsApp", argumentos));

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(tela.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filtro = new IntentFilter(Intent.ACTION_SEND);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        filtro.addDataType("application/pdf");
        // Registers the activity for ACTION_SEND of a PDF, so the package manager resolves it.
        shadowOf(tela.getPackageManager()).addIntentFilterForActivity(whatsApp, filtro);
        // Success returns null, and the share intent goes straight to that activity.
        assertEquals(null, chamar(tela, "app_demander/compartilhamento", "compartilharArquivoWhatsApp", argumentos));
        Intent enviado = shadowOf(tela).getNextStartedActivity();
        assertEquals(whatsApp, enviado.getComponent());
        Uri uri = enviado.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through a content Uri of the app's provider.
        assertEquals("br.com.fennofen.demander3.provider", uri.getAuthority());
        // The file was copied into the cache's "compartilhamento" folder before sharing.
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(new File(tela.getCacheDir(), "compartilhamento"), "pedido-7.pdf").toPath())));
    }

    private void salvar(String tabela, String linha) throws Exception {
        // A LinkedHashMap keeps the columns in the order they are written.
        Map<String, String> registro = new LinkedHashMap<>();
        for (String campo : linha.split("\\|"))
            registro.put(campo.substring(0, campo.indexOf('=')), campo.substring(campo.indexOf('=') + 1));
        servidor.salvar(tabela, registro);
    }

    /** The order form's items tab. */
    private static actPedidoAbaItens abaDeItens(actPedidoCad tela) {
        // Marks the tutorial as seen, so the tab's buttons go straight to their screens.
        Preferences.SavePreference(Preferences.Config.jaExibiuTutorialIA, true);
        actPedidoAbaItens itens = Robolectric.buildActivity(actPedidoAbaItens.class, aba(tela, "aba_itens")).setup().get();
        idle();
        return itens;
    }

    /** The items tab's row of a grid product opens the Flutter grid. */
    private static Intent abrirGrade(actPedidoAbaItens itens) {
        // Row 0 is the order's only item in the tests that use this.
        shadowOf((ListView) itens.findViewById(android.R.id.list)).performItemClick(0);
        idle();
        Intent abrirGrade = shadowOf(itens).getNextStartedActivity();
        // The started screen must be the Flutter grid.
        assertEquals(actGradeProduto.class.getName(), abrirGrade.getComponent().getClassName());
        return abrirGrade;
    }

    /** The items tab's quick order. */
    private static actPedidoRapido pedidoRapido(actPedidoAbaItens itens) {
        itens.findViewById(R.id.btnPedidoRapido).performClick();
        // The quick order is built from the intent the tab started.
        actPedidoRapido rapido = Robolectric.buildActivity(actPedidoRapido.class, shadowOf(itens).getNextStartedActivity()).setup().get();
        idle();
        return rapido;
    }

    /** The quick order's items saved back to the items tab, then the order. */
    private static void salvar(actPedidoCad tela, actPedidoAbaItens itens, actPedidoRapido rapido) {
        // Menu item 3 confirms the quick order and sets its result.
        rapido.onOptionsItemSelected(new RoboMenuItem(3));
        idle();
        // The quick order's own intent stands as the request when the result is passed back to the
        // tab.
        shadowOf(itens).receiveResult(rapido.getIntent(), shadowOf(rapido).getResultCode(), null);
        idle();
        salvar(tela);
    }

    /** The list's row for the product, as the list shows it once scrolled to. */
    private static View linhaDoProduto(Activity tela, String codProduto) {
        ListView linhas = tela.findViewById(android.R.id.list);
        int posicao = 0;
        // Searches the adapter in order. A code that isn't listed runs past the end.
        while (!((Produto) linhas.getAdapter().getItem(posicao)).getCodigo().equals(codProduto))
            posicao++;
        linhas.setSelection(posicao);
        idle();
        // Child views exist only for visible rows, so the index is relative to the first visible
        // one; position 25 with row 20 first visible is child 5.
        return linhas.getChildAt(posicao - linhas.getFirstVisiblePosition());
    }

    /** A button of the row, tapped where the row shows it. */
    private static void tocar(View linha, int id) {
        // performClick works on hidden views, so the button must be shown first.
        assertTrue(linha.findViewById(id).isShown());
        linha.findViewById(id).performClick();
    }

    private static actPedidoLista abrirLista() {
        // A plain Activity launches the list, as the menu would, through UcAbrirListagemPedidos.
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        new UcAbrirListagemPedidos().setActivity(menu).setComportamentoTela(ComportamentoTela.PADRAO).executar();
        return Robolectric.buildActivity(actPedidoLista.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Saving asks the validation engine's Dart for the items' fields: it hands back each item's own. */
    private static void salvar(actPedidoCad tela) {
        // The click only posts work. The handler is registered before idle() runs it, so the
        // validation engine's call is answered.
        tela.findViewById(R.id.btnSalvar).performClick();
        FlutterEngineCache.getInstance().get(MyFlutterEngineCache.ENGINE_CAMPOS_AUXILIARES_VALIDACAO_ITEM_PEDIDO).getDartExecutor().getBinaryMessenger()
                .setDartMethodCallHandler(CANAL, (call, result) -> {
                    try {
                        JSONArray itens = new JSONArray(new JSONObject((String) call.arguments).getJSONObject("appDemanderCamposAuxiliares").getString("jsonCampos"));
                        JSONArray campos = new JSONArray();
                        for (int i = 0; i < itens.length(); i++)
                            campos.put(itens.getJSONObject(i).getString("jsonCampos").startsWith("{") ? itens.getJSONObject(i).getString("jsonCampos") : "{}");
                        result.success(campos.toString());
                    } catch (Exception e) {
                        // Any failure while reading the call is returned to the native side as a
                        // Dart error.
                        result.error("dart", e.getMessage(), null);
                    }
                });
        idle();
        // Saving closes the order form.
        assertTrue(tela.isFinishing());
    }

    /** Dart calls the screen's channel; the answer (or the error/notImplemented mark). */
    private static Object chamar(FlutterActivity tela, String canal, String metodo, Object argumentos) {
        List<Object> respostas = new ArrayList<>();
        // Success, error and notImplemented each add one entry, with errors written as "erro code:
        // message".
        tela.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethodFromDart(canal, metodo, argumentos, new MethodChannel.Result() {
            @Override public void success(Object result) { respostas.add(result); }
            @Override public void error(String code, String message, Object details) { respostas.add("erro " + code + ": " + message); }
            @Override public void notImplemented() { respostas.add("notImplemented"); }
        });
        idle();
        // Exactly one answer must arrive once the looper has run; a call that never answers fails
        // here.
        assertEquals(1, respostas.size());
        return respostas.get(0);
    }

    private static void idle() {
        // Runs every task queued on the main looper, including posted channel calls and results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
