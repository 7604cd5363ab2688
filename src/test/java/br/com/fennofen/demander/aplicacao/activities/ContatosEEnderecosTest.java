/*
 * Robolectric tests that drive a client's contact list and delivery-address list through their
 * forms, with one client saved in setup. Each test opens a list with extras, clicks "new" or a
 * row, and takes the intent the list started for a result. It builds the form from that intent,
 * then hands the form's result code and data back to the list, which stands in for the list's
 * onActivityResult. The stored record is then read through Realm. The main looper is idled after
 * each step so that work posted by the screens runs before row counts are read.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.ClienteContato;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;

import io.realm.Realm;

/**
 * J24/J25 (a client's contacts, new and edited) and J26/J27 (delivery addresses picked from the
 * order form: new from the client's address, picked, deleted).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ContatosEEnderecosTest {

    @Before
    public void preparar() {
        // The city 4205 is saved before the client whose codCidade points to it; the address test
        // later expects idCidade 4205, taken from this client.
        CenarioTelasCliente.preparar();
        CenarioTelasCliente.cidade("4205", "JOINVILLE", "SC");
        Cliente cliente = CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        cliente.setEndereco("RUA XV DE NOVEMBRO");
        cliente.setNumero(120);
        cliente.setBairro("CENTRO");
        cliente.setCodCidade("4205");
        // The client is persisted only after all setters, so the street, number 120 and district
        // set above are what the address form later copies.
        ClienteDAO.getInstance().salvar(cliente);
    }

    /**
     * setup() takes the activity through create, start and resume, and the idle then runs anything
     * those steps posted, so the caller's asserts see a settled screen.
     */
    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        T aberta = Robolectric.buildActivity(tela, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return aberta;
    }

    /**
     * Idles first so a list refresh posted by a returned result is counted; the activity's layout
     * must hold android.R.id.list with an adapter set.
     */
    private static int linhas(Activity tela) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) tela.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    /** Runs the form the list opened and hands its result back to the list. */
    private static <T extends Activity> T devolver(Activity lista, ShadowActivity.IntentForResult aberta, T form) {
        // receiveResult matches the list's pending request by the started intent, so the list gets
        // its own request code (37 or 47) with the form's real result code and data.
        shadowOf(lista).receiveResult(aberta.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    @Test
    public void contatoNovoEEditadoDoCliente() {
        // The client is identified both by unique id "U10" and by code 10; both values are
        // asserted on the stored contact at the end.
        Intent intent = new Intent().putExtra("uniqueIdCliente", "U10").putExtra("codCliente", 10);
        actClienteContatoListagem lista = abrir(actClienteContatoListagem.class, intent);
        assertEquals(0, linhas(lista));

        lista.findViewById(R.id.btnNovo).performClick();
        ShadowActivity.IntentForResult novo = shadowOf(lista).getNextStartedActivityForResult();
        assertEquals(37, novo.requestCode);
        actClienteContatoCad cad = abrir(actClienteContatoCad.class, novo.intent);
        ((EditText) cad.findViewById(R.id.edtCpfCnpj)).setText("11222333000182");
        cad.findViewById(R.id.btnSalvar).performClick();
        assertEquals(cad.getString(R.string.cnpj_invalido), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) cad.findViewById(R.id.edtCpfCnpj)).setText("");
        ((EditText) cad.findViewById(R.id.edtContato)).setText("JOANA");
        ((EditText) cad.findViewById(R.id.edtEmail)).setText("joana@mercado.example");
        // With the document blanked, the second save succeeds with just name and email filled.
        cad.findViewById(R.id.btnSalvar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cad).getResultCode());
        devolver(lista, novo, cad);
        assertEquals(1, linhas(lista));

        // A row tap, unlike the "new" button, opens the form for editing under request code 47.
        lista.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult edicao = shadowOf(lista).getNextStartedActivityForResult();
        assertEquals(47, edicao.requestCode);
        // The controller is kept, not taken through abrir, so the same form can be recreated
        // below.
        ActivityController<actClienteContatoCad> edicaoAberta = Robolectric.buildActivity(actClienteContatoCad.class, edicao.intent).setup();
        actClienteContatoCad cadEdicao = edicaoAberta.get();
        assertEquals("JOANA", ((EditText) cadEdicao.findViewById(R.id.edtContato)).getText().toString());
        ((EditText) cadEdicao.findViewById(R.id.edtCargo)).setText("COMPRADORA");
        // the screen is turned before saving: the save still updates the contact being edited
        cadEdicao = edicaoAberta.recreate().get();
        // The click is on the recreated instance; the cargo typed before the turn must have been
        // kept for the COMPRADORA assertion to pass.
        cadEdicao.findViewById(R.id.btnSalvar).performClick();
        devolver(lista, edicao, cadEdicao);

        // Still one row: the edit updated the contact instead of adding a second one.
        assertEquals(1, linhas(lista));
        try (Realm realm = RealmUtils.getRealm()) {
            ClienteContato contato = realm.where(ClienteContato.class).findFirst();
            assertEquals("U10", contato.getUniqueIdCliente());
            assertEquals(10, contato.getId_Cliente());
            assertEquals("COMPRADORA", contato.getCargo());
            assertEquals("joana@mercado.example", contato.getEmail());
            // Both the new and the edited contact are marked to be synced.
            assertTrue(contato.isPrecisaSincronizar());
        }
    }

    @Test
    public void enderecoDeEntregaDoPedidoCadastradoEscolhidoEExcluido() {
        // modoPesquisa and actPedidoCad open the list for picking from the order form, so a row
        // tap returns the address instead of editing it.
        Intent intent = new Intent().putExtra("uniqueIdCliente", "U10").putExtra("modoPesquisa", true).putExtra("actPedidoCad", true);
        actEnderecoEntregaLista lista = abrir(actEnderecoEntregaLista.class, intent);
        assertEquals(0, linhas(lista));

        // The first address of the client offers the client's own address.
        lista.findViewById(R.id.btnNovo).performClick();
        ShadowActivity.IntentForResult novo = shadowOf(lista).getNextStartedActivityForResult();
        // With no address yet, the list asks the form to offer the client's own address.
        assertTrue(novo.intent.getBooleanExtra("exibirDialogUtilizarEnderecoCliente", false));
        actEnderecoEntregaCad cad = abrir(actEnderecoEntregaCad.class, novo.intent);
        AlertDialog preencher = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting the dialog fills the fields from the client; the idle lets that work finish
        // before the fields are read.
        preencher.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RUA XV DE NOVEMBRO", ((EditText) cad.findViewById(R.id.edtRua)).getText().toString());
        // The client's number 120, stored as an int, shows as the text "120".
        assertEquals("120", ((EditText) cad.findViewById(R.id.edtNumero)).getText().toString());
        ((EditText) cad.findViewById(R.id.edtDescricao)).setText("deposito");
        cad.findViewById(R.id.btnSalvar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cad).getResultCode());
        devolver(lista, novo, cad);
        assertEquals(1, linhas(lista));

        String uniqueId;
        try (Realm realm = RealmUtils.getRealm()) {
            EnderecoEntrega endereco = realm.where(EnderecoEntrega.class).findFirst();
            // "deposito" was typed in lower case and is stored as "DEPOSITO".
            assertEquals("DEPOSITO", endereco.getDescricao());
            assertEquals("120", endereco.getNumero());
            assertEquals(Integer.valueOf(4205), endereco.getIdCidade());
            assertTrue(endereco.isPrecisaSincronizar());
            // The unique id is copied while the Realm is still open, since the managed object is
            // read only inside the try.
            uniqueId = endereco.getUniqueId();
        }

        lista.getListView().performItemClick(null, 0, 0);
        // In picking mode a tap ends the list with RESULT_OK and the address's unique id in
        // "idEnderecoEntrega".
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        assertEquals(uniqueId, shadowOf(lista).getResultIntent().getStringExtra("idEnderecoEntrega"));

        // Not synced yet and in no order: deleting inactivates it and it leaves the list.
        lista.excluirRegistro(0);
        // The exclusion waits for this confirmation; without the click the row would stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, linhas(lista));
        try (Realm realm = RealmUtils.getRealm()) {
            // The record is still found after the delete, only marked inactive.
            assertFalse(realm.where(EnderecoEntrega.class).findFirst().isAtivo());
        }
    }
}
