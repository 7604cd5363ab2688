/*
 * Drives the customer search pickers under Robolectric. Each test seeds rows through the SQLite
 * DAOs or Realm, builds the calling form, and captures the activity it starts for a result. It
 * then builds that picker from the captured intent, chooses a row, and passes the picker's result
 * intent back to the caller with receiveResult before checking the caller's fields. escolher
 * covers the plain list-picker round trip. The client listing and the map picker are driven step
 * by step, because one is filtered by typing and the other has no list.
 */
package br.com.fennofen.demander.aplicacao.activities;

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

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.StatusEvento;
import br.com.fennofen.demander.dominio.sqlite.DAO.MotivoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.DcObject;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.realm.Realm;

/**
 * J53, J23 and the pickers of the visit without sale, the event and the delivery address: each
 * opened by its caller, showing what the database holds, and handing the choice back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PesquisasTelasClienteTest {

    @Before
    public void preparar() {
        // Runs before each test, so the data each test adds is laid over the shared scenario from
        // CenarioTelasCliente.
        CenarioTelasCliente.preparar();
    }

    /** Builds the picker the caller opened, taps its row and hands the result back. */
    static <T extends Activity> T escolher(Activity chamador, ShadowActivity.IntentForResult aberta, Class<T> tela, int linhasEsperadas) {
        // Checks first that the caller started the expected class, so a wrong screen fails here
        // and not later as a puzzling row count.
        assertEquals(tela.getName(), aberta.intent.getComponent().getClassName());
        // The picker is built from the very intent the caller started, so any extras the caller
        // put on it reach the picker.
        T picker = Robolectric.buildActivity(tela, aberta.intent).setup().get();
        // Runs the work queued on the main looper during setup, so the list rows exist before they
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = picker.findViewById(android.R.id.list);
        // linhasEsperadas checks the picker's filtering; for example it is 1 when an inactive row
        // was seeded next to an active one.
        assertEquals(linhasEsperadas, lista.getAdapter().getCount());
        // Clicks position 0 with no view; the picker is expected to set RESULT_OK and carry the
        // chosen row in its result intent.
        lista.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not carry results between activities by itself. The picker's result is
        // handed to the caller with the same intent the caller started, so the caller's result
        // handling sees the original request.
        shadowOf(chamador).receiveResult(aberta.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /**
     * Saves a reason through MotivoDAO; ativo decides whether the reason picker lists it.
     */
    private static void motivo(String codigo, String descricao, boolean ativo) {
        DcObject motivo = new DcObject();
        motivo.setCodigo(codigo);
        motivo.setDescricao(descricao);
        motivo.setAtivo(ativo);
        MotivoDAO.getInstance().salvar(motivo);
    }

    @Test
    public void motivoEClienteDaVisitaSemVenda() {
        // Code "3" is active and code "4" is not, so the picker below must offer exactly 1 row.
        motivo("3", "CLIENTE FECHADO", true);
        motivo("4", "COMPRADOR AUSENTE", false);
        CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        CenarioTelasCliente.cliente("11", "PADARIA CENTRAL", "22.333.444/0001-81");

        // A new visit opens the reason picker at once; only active reasons are offered.
        actVisitaSemVendaCad visita = Robolectric.buildActivity(actVisitaSemVendaCad.class).setup().get();
        ShadowActivity.IntentForResult pedidoMotivo = shadowOf(visita).getNextStartedActivityForResult();
        // Pins the request code the form uses when it starts the reason picker on creation.
        assertEquals(64999, pedidoMotivo.requestCode);
        escolher(visita, pedidoMotivo, actMotivoPes.class, 1);
        assertEquals("3", ((TextView) visita.findViewById(R.id.btnCodMotivo)).getText().toString());
        assertEquals("CLIENTE FECHADO", ((TextView) visita.findViewById(R.id.btnDescMotivo)).getText().toString());

        // The client list searches by name as the seller types.
        visita.findViewById(R.id.btnDescCliente).performClick();
        ShadowActivity.IntentForResult pedidoCliente = shadowOf(visita).getNextStartedActivityForResult();
        assertEquals(64998, pedidoCliente.requestCode);
        // Built step by step rather than through escolher, because this listing is narrowed by
        // typed text before a row is chosen.
        actClienteListagem listagem = Robolectric.buildActivity(actClienteListagem.class, pedidoCliente.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both seeded clients are listed before anything is typed.
        assertEquals(2, listagem.getListView().getAdapter().getCount());
        ((EditText) listagem.findViewById(R.id.edtDescricao)).setText("PADARIA");
        // Lets the filter triggered by the typed text finish, so the count drops from 2 to 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listagem.getListView().getAdapter().getCount());
        listagem.getListView().performItemClick(null, 0, 0);
        Intent escolhido = shadowOf(listagem).getResultIntent();
        // The result carries the client's uniqueId, "U11" for the client seeded with code "11";
        // the form then shows that client's code and name.
        assertEquals("U11", escolhido.getStringExtra("uniqueIdCliente"));
        shadowOf(visita).receiveResult(pedidoCliente.intent, Activity.RESULT_OK, escolhido);

        assertEquals("11", ((TextView) visita.findViewById(R.id.btnCodCliente)).getText().toString());
        assertEquals("PADARIA CENTRAL", ((TextView) visita.findViewById(R.id.btnDescCliente)).getText().toString());
    }

    @Test
    public void statusDoEvento() {
        // Event statuses are kept in Realm rather than SQLite. Both are written in one
        // transaction, and try-with-resources closes the Realm instance afterwards.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                // Each row is {id, code, description, active}. Only "AB" is active, so the status
                // picker must show 1 row.
                for (Object[] dados : new Object[][]{{2, "AB", "ABERTO", true}, {3, "CA", "CANCELADO", false}}) {
                    StatusEvento status = new StatusEvento();
                    status.setUid(Util.gerarUId());
                    status.setIdStatusEvento((Integer) dados[0]);
                    status.setCodigo((String) dados[1]);
                    status.setDescricao((String) dados[2]);
                    status.setAtivo((Boolean) dados[3]);
                    r.insertOrUpdate(status);
                }
            });
        }

        actEventoCad evento = Robolectric.buildActivity(actEventoCad.class).setup().get();
        evento.findViewById(R.id.btnStatusEvento).performClick();
        escolher(evento, shadowOf(evento).getNextStartedActivityForResult(), actStatusEventoLista.class, 1);

        // The button shows code and description joined by " - ", here "AB - ABERTO".
        assertEquals("AB - ABERTO", ((TextView) evento.findViewById(R.id.btnStatusEvento)).getText().toString());
    }

    @Test
    public void posicaoDoEnderecoDeEntregaEscolhidaNoMapa() {
        CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        // The seeded client's uniqueId "U10" is passed so the address form opens for that client.
        actEnderecoEntregaCad endereco = Robolectric.buildActivity(actEnderecoEntregaCad.class,
                new Intent().putExtra("uniqueIdCliente", "U10")).setup().get();
        ((EditText) endereco.findViewById(R.id.edtRua)).setText("RUA XV DE NOVEMBRO");
        endereco.findViewById(R.id.btnPosicaoGeografica).performClick();

        ShadowActivity.IntentForResult aberta = shadowOf(endereco).getNextStartedActivityForResult();
        assertEquals(actGoogleMapLocationPicker.class.getName(), aberta.intent.getComponent().getClassName());
        // The street typed into the form travels to the map picker as extra "rua".
        assertEquals("RUA XV DE NOVEMBRO", aberta.intent.getStringExtra("rua"));
        actGoogleMapLocationPicker mapa = Robolectric.buildActivity(actGoogleMapLocationPicker.class, aberta.intent).setup().get();
        // No map under Robolectric: the position is typed.
        ((EditText) mapa.findViewById(R.id.edtLatitude)).setText("-26.3044");
        ((EditText) mapa.findViewById(R.id.edtLongitude)).setText("-48.8487");
        mapa.findViewById(R.id.btnSalvar).performClick();
        // Saving the typed position must finish the map picker, with the position in its result
        // intent.
        assertTrue(mapa.isFinishing());
        shadowOf(endereco).receiveResult(aberta.intent, Activity.RESULT_OK, shadowOf(mapa).getResultIntent());

        // The latitude and longitude strings come back unchanged into the address form.
        assertEquals("-26.3044", ((TextView) endereco.findViewById(R.id.edtLatitude)).getText().toString());
        assertEquals("-48.8487", ((TextView) endereco.findViewById(R.id.edtLongitude)).getText().toString());
    }
}
