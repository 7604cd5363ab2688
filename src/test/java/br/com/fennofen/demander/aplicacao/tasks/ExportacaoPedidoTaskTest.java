/*
 * Runs ExportacaoPedidoTask for one order row and records which of its two callbacks fires.
 * AsyncTasks run inline and the main looper is idled after execute, so each test sees the task's
 * final state. The row's precisaExportar flag chooses the path: with nothing to send only
 * quandoTerminar runs, and a pending order with no items makes the task call onError and leave an
 * alert up.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Sending one order ahead of its NF-e: the chain goes on only when the order went (or had nothing
 * left to send); a refused order shows why and runs the error callback instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class ExportacaoPedidoTaskTest {
    /**
     * Callbacks are recorded in call order; each test compares the list with a single entry, so
     * exactly one callback must fire, and only once.
     */
    private final List<String> chamadas = new ArrayList<>();
    private Activity tela;

    @Before
    public void preparar() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tela = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The row always has qtdeItens 0. The returned Pedido carries only uniqueID, so numPedido (121
     * in the refusal test) can reach the message only by way of the inserted row.
     */
    private static Pedido gravarPedido(String uniqueId, int numPedido, boolean precisaExportar) {
        DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase().execSQL(
                "INSERT INTO Pedido (uniqueID, numPedido, qtdeItens, precisaExportar, precisaReenviar, sincronizar) VALUES (?, ?, 0, ?, 0, 1)",
                new Object[]{uniqueId, numPedido, precisaExportar ? 1 : 0});
        Pedido pedido = new Pedido();
        pedido.setUniqueID(uniqueId);
        return pedido;
    }

    private void exportar(Pedido pedido) {
        new ExportacaoPedidoTask(tela, new Handler(Looper.getMainLooper()))
                .pedido(pedido)
                .quandoTerminar(() -> chamadas.add("terminou"))
                .onError(() -> chamadas.add("erro"))
                .execute();
        // Runs what the task posted through the main-looper Handler, including the callbacks and
        // dialog changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pedidoSemNadaParaEnviarSegueParaOProximoPasso() {
        exportar(gravarPedido("pedido-enviado", 120, false));

        assertEquals(List.of("terminou"), chamadas);
        // only the wait dialog was shown, and it is closed
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pedidoPendenteSemItensMostraOMotivoEChamaOErro() {
        exportar(gravarPedido("pedido-vazio", 121, true));

        assertEquals(List.of("erro"), chamadas);
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alerta.isShowing());
        // The refusal message names the order by its numPedido, 121.
        assertTrue(shadowOf(alerta).getMessage().toString().contains("121"));
    }
}
