package br.com.fennofen.demander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import br.com.fennofen.demander.aplicacao.activities.actClienteListagem;
import br.com.fennofen.demander.aplicacao.activities.actPedidoAddItem;
import br.com.fennofen.demander.aplicacao.activities.actPedidoCad;
import br.com.fennofen.demander.aplicacao.activities.actPedidoLista;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;

/**
 * The order screens as the seller works them in the tests: Ana's customer chosen in the form's picker, an
 * item opened from its product and saved with a quantity, a tab's screen, and the orders the list shows.
 */
public final class PedidoDeTeste {

    private PedidoDeTeste() {
    }

    /** The customer button opens the customer list; it answers with Ana's customer. */
    public static void escolherCliente(actPedidoCad tela) {
        tela.findViewById(R.id.btnDescCliente).performClick();
        Intent pesquisa = shadowOf(tela).getNextStartedActivity();
        assertEquals(actClienteListagem.class.getName(), pesquisa.getComponent().getClassName());
        shadowOf(tela).receiveResult(pesquisa, Activity.RESULT_OK, new Intent().putExtra("uniqueIdCliente", SincronizacaoDeTeste.CLIENTE_DA_ANA));
        idle();
    }

    /** A new order from the list's button, for Ana's customer. */
    public static actPedidoCad novoPedido(actPedidoLista lista) {
        lista.findViewById(R.id.btnNovo).performClick();
        actPedidoCad tela = Robolectric.buildActivity(actPedidoCad.class, shadowOf(lista).getNextStartedActivity()).setup().get();
        idle();
        escolherCliente(tela);
        return tela;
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
