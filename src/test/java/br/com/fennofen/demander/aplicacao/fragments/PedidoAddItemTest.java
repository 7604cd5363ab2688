/*
 * Drives the add-item screen under Robolectric against a seeded database and a prepared
 * order-in-editing. The test checks the screen's first price and total, the recalculation after
 * the plus button, and that saving puts the item into PedidoEmEdicao and finishes with RESULT_OK.
 * The @Before setup has to run before the activity is built, because the screen reads the seeded
 * price list and the PedidoEmEdicao singleton when it opens.
 */
package br.com.fennofen.demander.aplicacao.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actPedidoAddItem;
import br.com.fennofen.demander.aplicacao.views.MyDoubleEditText;
import br.com.fennofen.demander.dominio.sqlite.DAO.ConfigTipoPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.framework.base.MyBaseApplication;

/**
 * Adding a product to the order being edited: the item starts at the list price, the quantity
 * buttons recalculate the total, and saving puts the item in the order and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class PedidoAddItemTest {

    @Before
    public void pedidoEmEdicao() {
        // Runs paused AsyncTasks inline on the calling thread, so the screen's background work has
        // finished before any assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SQLiteDatabase db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        db.execSQL("INSERT INTO ClienteFennofen (codigo) VALUES (1)");
        db.execSQL("INSERT INTO Vendedor (codigo, nome, idVendedor, ativo) VALUES (5, 'Ana', 5, 1)");
        db.execSQL("INSERT INTO ConfigTipoPedido (codTipoPedido) VALUES (1)");
        db.execSQL("INSERT INTO Produto (codigo, descricao, ativo) VALUES ('P1', 'Caneta', 1)");
        // Price list '1' gives P1 a value of 10.0 per 'UN', which is where the asserted unit price
        // 10.0 and total "R$ 10,00" come from; its code matches the order's price list set below.
        db.execSQL("INSERT INTO ListaPrecoProduto (codListaPreco, codProduto, valor, qtdeEmbalagem, unidade) VALUES ('1', 'P1', 10.0, 1, 'UN')");
        Preferences.SavePreference(Preferences.Config.IdClienteFennofen, "1");
        Preferences.SavePreference(Preferences.Config.idVendedor, 5);
        Preferences.SavePreference(Preferences.Config.idVendedorSelecionado, 5);
        RealmUtils.iniciarRealmDefault();

        Pedido pedido = new Pedido();
        pedido.setUniqueID("pedido-1");
        pedido.setCodListaPreco("1");
        pedido.setCodTipoPedido(1);
        // criarNovaInstancia replaces any order left by an earlier test; type code 1 matches the
        // ConfigTipoPedido row inserted above, which is read back at the next lines.
        PedidoEmEdicao.criarNovaInstancia().setPedidoOriginal(pedido);
        PedidoEmEdicao.getInstance().setCodListaPreco("1");
        PedidoEmEdicao.getInstance().setConfigTipoPedido(ConfigTipoPedidoDAO.getInstance().FindOneByCodigo(1));
    }

    @Test
    public void produtoAdicionadoComQuantidadeAjustadaEntraNoPedido() {
        Produto produto = new Produto();
        produto.setCodigo("P1");
        produto.setDescricao("Caneta");
        // The screen gets the product and modoEdicao=false through extras; only code and
        // description are set on the product.
        Intent chamada = new Intent().putExtra("produto", produto).putExtra("modoEdicao", false);
        Activity tela = Robolectric.buildActivity(actPedidoAddItem.class, chamada).setup().get();
        // Lets everything posted to the main looper during creation run before the fields are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("P1 - Caneta", ((TextView) tela.findViewById(R.id.tvProduto)).getText().toString());
        assertEquals(10.0, ((MyDoubleEditText) tela.findViewById(R.id.edtValorUnitVenda)).getValue(), 1e-9);
        assertEquals("R$ 10,00", ((TextView) tela.findViewById(R.id.tvValorProdutos)).getText().toString());

        // The quantity starts at 1 (the total is 1 × 10.00), so one click gives 2 and a total of 2
        // × 10.00 = R$ 20,00.
        tela.findViewById(R.id.btnMais).performClick();
        assertEquals(2.0, ((MyDoubleEditText) tela.findViewById(R.id.edtQuantidade)).getValue(), 1e-9);
        assertEquals("R$ 20,00", ((TextView) tela.findViewById(R.id.tvValorProdutos)).getText().toString());

        tela.findViewById(R.id.btnSalvar).performClick();
        // Save posts work to the main looper; idling lets it add the item and finish the activity
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, PedidoEmEdicao.getInstance().getItensDoPedido().size());
        ItemPedido item = PedidoEmEdicao.getInstance().getItensDoPedido().get(0);
        assertEquals("P1", item.getCodProduto());
        assertEquals(2.0, item.getQuantidade(), 1e-9);
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }
}
