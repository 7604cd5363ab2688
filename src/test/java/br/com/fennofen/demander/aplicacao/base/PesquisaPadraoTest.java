/*
 * Robolectric tests of two search pickers on a fresh SQLite database. The setup makes AsyncTask
 * work run inline, so each load or search finishes before idle drains the main looper. The helpers
 * count the list rows, read the total label and type into the search field. Each test opens a
 * picker, filters it, taps a row and checks the result intent, including whether extras from the
 * caller come back.
 */
package br.com.fennofen.demander.aplicacao.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actCondicaoPagamentoPes;
import br.com.fennofen.demander.aplicacao.activities.actEstadoPes;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.framework.base.MyBaseApplication;

/**
 * Two pickers built on actPesquisaPadrao, end to end: the list loads, typing searches again, the
 * clear button brings all rows back, the total follows, and a tap returns the row under the extras
 * the caller reads (with the caller's own extras kept).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyBaseApplication.class)
public class PesquisaPadraoTest {

    @Before
    public void executarTarefasNaHora() {
        // Runnable::run runs each AsyncTask body on the calling thread, so a load has finished by
        // the time idle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A fresh database per test, so the rows inserted in one test never reach another.
        SqliteTestes.abrirBancoNovo();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int linhas(Activity tela) {
        return ((ListView) tela.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    private static String total(Activity tela) {
        return ((TextView) tela.findViewById(R.id.tvQtdeRegistrosListagem)).getText().toString();
    }

    private static void digitar(Activity tela, String texto) {
        ((EditText) tela.findViewById(R.id.edtDescricao)).setText(texto);
        // Typing posts the new search, and idle lets it run before the list is counted.
        idle();
    }

    @Test
    public void estadoPesquisadoEEscolhidoVoltaComCodigoEDescricao() {
        // "origem" is an extra of the caller's own. The picker has to hand it back unchanged.
        Intent chamada = new Intent().putExtra("origem", "cadastroCliente");
        actEstadoPes tela = Robolectric.buildActivity(actEstadoPes.class, chamada).setup().get();
        idle();

        // 27 states, with the total label showing the same count as text.
        assertEquals(27, linhas(tela));
        assertEquals("27", total(tela));

        digitar(tela, "Catarina");
        assertEquals(1, linhas(tela));
        assertEquals("1", total(tela));

        tela.findViewById(R.id.btnLimparFiltro).performClick();
        idle();
        // Clearing the filter also empties the search field, and all 27 rows come back.
        assertEquals("", ((EditText) tela.findViewById(R.id.edtDescricao)).getText().toString());
        assertEquals(27, linhas(tela));

        digitar(tela, "Rio Grande");
        // "Rio Grande" matches two states. The tap on position 1 expects "Rio Grande do Sul" to be
        // the second row.
        assertEquals(2, linhas(tela));
        ListView lista = tela.findViewById(android.R.id.list);
        shadowOf(lista).performItemClick(1);

        ShadowActivity sombra = shadowOf(tela);
        // A tap finishes the picker with RESULT_OK and returns the row's code and description
        // under "codigo" and "descricao".
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, sombra.getResultCode());
        Intent resultado = sombra.getResultIntent();
        assertEquals("RS", resultado.getStringExtra("codigo"));
        assertEquals("Rio Grande do Sul", resultado.getStringExtra("descricao"));
        assertEquals("cadastroCliente", resultado.getStringExtra("origem"));
    }

    @Test
    public void condicaoPagamentoListaSoAsUsaveisEFecharNaoDevolveNada() {
        // Four conditions, of which only '1' and '30' are listable: '60' is inactive and '90' is
        // blocked for use, which leaves 2 rows.
        DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase().execSQL(
                "INSERT INTO CondicaoPagamento (codigo, descricao, ativo, bloqueiaUsoDemander) VALUES "
                        + "('1', 'A vista', 1, 0), ('30', '30 dias', 1, 0), ('60', '60 dias', 0, 0), ('90', '90 dias', 1, 1)");

        actCondicaoPagamentoPes tela = Robolectric.buildActivity(actCondicaoPagamentoPes.class, new Intent()).setup().get();
        idle();
        assertEquals(2, linhas(tela));
        assertEquals("2", total(tela));

        digitar(tela, "30");
        // "30" matches only the '30 dias' row.
        assertEquals(1, linhas(tela));
        shadowOf((ListView) tela.findViewById(android.R.id.list)).performItemClick(0);

        Intent resultado = shadowOf(tela).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("30", resultado.getStringExtra("codigo"));
        assertEquals("30 dias", resultado.getStringExtra("descricao"));

        // A second picker, closed with its button and no tap on a row, finishes with
        // RESULT_CANCELED.
        actCondicaoPagamentoPes outra = Robolectric.buildActivity(actCondicaoPagamentoPes.class, new Intent()).setup().get();
        idle();
        outra.findViewById(R.id.btnFechar).performClick();
        assertTrue(outra.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(outra).getResultCode());
    }
}
