package br.com.fennofen.demander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import br.com.fennofen.demander.aplicacao.activities.actClienteListagem;
import br.com.fennofen.demander.aplicacao.activities.actPedidoAddItem;
import br.com.fennofen.demander.aplicacao.activities.actPedidoCad;
import br.com.fennofen.demander.aplicacao.activities.actPedidoLista;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.negocio.pedido.ComportamentoTela;
import br.com.fennofen.demander.negocio.pedido.UcAbrirListagemPedidos;

/**
 * The order screens as the seller works them in the tests: the list opened, Ana's customer chosen in the
 * form's picker, an item opened from its product and saved with a quantity, a tab's screen, an order saved,
 * the orders the list shows and its context menu's items.
 */
public final class PedidoDeTeste {

    private PedidoDeTeste() {
    }

    /** The native order list, opened as the home screen opens it. */
    public static actPedidoLista abrirLista() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        new UcAbrirListagemPedidos().setActivity(menu).setComportamentoTela(ComportamentoTela.PADRAO).executar();
        return abrir(menu, actPedidoLista.class);
    }

    /** The screen the caller started, built from the intent it started it with. */
    public static <T extends Activity> T abrir(Activity chamador, Class<T> tela) {
        Intent intent = shadowOf(chamador).getNextStartedActivity();
        assertEquals(tela.getName(), intent.getComponent().getClassName());
        T aberta = Robolectric.buildActivity(tela, intent).setup().get();
        idle();
        return aberta;
    }

    /** The list's Novo: the order form, with Ana's customer chosen. */
    public static actPedidoCad novoPedido(actPedidoLista lista) {
        lista.findViewById(R.id.btnNovo).performClick();
        actPedidoCad tela = abrir(lista, actPedidoCad.class);
        escolherCliente(tela);
        return tela;
    }

    public static Pedido emitirPedido(actPedidoLista lista) throws Exception {
        return emitirPedido(lista, false);
    }

    /**
     * A new order for the customer with 3 x product 1 and 2 x product 2, saved (released to the next
     * sync when enviar); the list is searched again.
     */
    public static Pedido emitirPedido(actPedidoLista lista, boolean enviar) throws Exception {
        actPedidoCad tela = novoPedido(lista);
        adicionarItem("1", 3);
        adicionarItem("2", 2);
        if (enviar)
            ((CheckBox) tela.findViewById(R.id.cbEnviarPedidoNaProximaSincronizacao)).setChecked(true);
        salvar(tela);
        return unicoPedido(lista);
    }

    public static void salvar(actPedidoCad tela) {
        tela.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertTrue(tela.isFinishing());
    }

    /** The list's context menu item, for the row at posicao. */
    public static RoboMenuItem itemDoMenu(actPedidoLista lista, int id, int posicao) {
        ListView linhas = lista.findViewById(android.R.id.list);
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(linhas.getChildAt(posicao), posicao, posicao);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    /** The customer button opens the customer list; it answers with Ana's customer. */
    public static void escolherCliente(actPedidoCad tela) {
        escolherCliente(tela, SincronizacaoDeTeste.CLIENTE_DA_ANA);
    }

    public static void escolherCliente(actPedidoCad tela, String uniqueIdCliente) {
        tela.findViewById(R.id.btnDescCliente).performClick();
        Intent pesquisa = shadowOf(tela).getNextStartedActivity();
        assertEquals(actClienteListagem.class.getName(), pesquisa.getComponent().getClassName());
        shadowOf(tela).receiveResult(pesquisa, Activity.RESULT_OK, new Intent().putExtra("uniqueIdCliente", uniqueIdCliente));
        idle();
    }

    public static Activity abrirItem(String codProduto) throws Exception {
        Intent chamada = new Intent().putExtra("produto", ProdutoDAO.getInstance().FindOneByCodigo(codProduto)).putExtra("modoEdicao", false);
        Activity item = Robolectric.buildActivity(actPedidoAddItem.class, chamada).setup().get();
        idle();
        return item;
    }

    public static void adicionarItem(String codProduto, int quantidade) throws Exception {
        concluirItem(abrirItem(codProduto), quantidade);
    }

    /** The opened item taken to the quantity with its + button and saved: the screen closes. */
    public static void concluirItem(Activity item, int quantidade) {
        for (int i = 1; i < quantidade; i++)
            item.findViewById(R.id.btnMais).performClick();
        item.findViewById(R.id.btnSalvar).performClick();
        idle();
        assertTrue(item.isFinishing());
    }

    /** Robolectric's TabHost keeps the tabs' intents without starting them. */
    public static Intent aba(actPedidoCad tela, String tag) {
        return shadowOf(shadowOf(tela.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /** The list searched again (as on the form's return) and its orders. */
    public static List<Pedido> pedidos(actPedidoLista lista) {
        shadowOf(lista).receiveResult(new Intent(lista, actPedidoCad.class), Activity.RESULT_OK, null);
        idle();
        ListView linhas = lista.findViewById(android.R.id.list);
        List<Pedido> pedidos = new ArrayList<>();
        for (int i = 0; linhas.getAdapter() != null && i < linhas.getAdapter().getCount(); i++)
            pedidos.add(PedidoDAO.getInstance().FindOneByUniqueID(((Pedido) linhas.getAdapter().getItem(i)).getUniqueID()));
        return pedidos;
    }

    public static Pedido unicoPedido(actPedidoLista lista) {
        List<Pedido> pedidos = pedidos(lista);
        assertEquals(1, pedidos.size());
        return pedidos.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
