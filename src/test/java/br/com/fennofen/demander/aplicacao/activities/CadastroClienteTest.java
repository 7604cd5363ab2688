/*
 * Robolectric tests of the customer form actClienteCad as the check-in opens it: a new customer,
 * refused saves, an edit during an update campaign, a seller without edit permission, locked
 * fields after a document lookup, and the lookup against a local server. Each test starts from the
 * data CenarioTelasCliente.preparar leaves (company 1, seller 7, empty database and Realm) plus
 * city 4205. It reaches the form through the intent CheckinUtils starts, types into the fields,
 * taps save, and checks the result code, the latest alert, or the rows read back through
 * ClienteDAO and Realm.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.AtualizacaoCadastral;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.model.ConfigAtualizacaoCadastral;
import br.com.fennofen.demander.negocio.checkin.CheckinUtils;
import br.com.fennofen.demander.negocio.cliente.consulta_documento_pessoa.DocumentoSefaz;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import org.json.JSONObject;

import java.util.List;

import servidor.ServidorDemander;

/**
 * J22: a customer registered from the check-in's "new customer", and the rules its form applies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CadastroClienteTest {

    /**
     * Runs before every test, so each test sees only its own rows on top of the base scenario.
     */
    @Before
    public void preparar() {
        CenarioTelasCliente.preparar();
        // City 4205 must exist before escolherCidade answers the picker with that code; the picker
        // reply carries only code and name, yet the saved client is expected to have UF SC, which
        // is set on this row.
        CenarioTelasCliente.cidade("4205", "JOINVILLE", "SC");
    }

    /**
     * Sets the text directly and moves no focus, so nothing that runs when a field is left is
     * triggered; the online lookup test moves focus itself.
     */
    private static void digitar(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /** Opens the form the way the check-in does and returns it, with the intent it got. */
    private actClienteCad abrirNovoCadastro() {
        // A plain Activity is enough as the caller, because only the intent it is asked to start
        // is read.
        Activity checkin = Robolectric.buildActivity(Activity.class).setup().get();
        new CheckinUtils().cadastrarNovoCliente(checkin);
        // Robolectric takes the intent off the started queue, so a second call would return the
        // next intent started, or null.
        ShadowActivity.IntentForResult aberta = shadowOf(checkin).getNextStartedActivityForResult();
        assertEquals(actClienteCad.class.getName(), aberta.intent.getComponent().getClassName());
        // Pins the request code the check-in uses for this form, so any change to it fails here.
        assertEquals(64978, aberta.requestCode);
        // Built from the exact intent the check-in sent, so the form gets the same extras as in
        // the app.
        return Robolectric.buildActivity(actClienteCad.class, aberta.intent).setup().get();
    }

    /**
     * The city is chosen as a user would choose it: the form's button must start
     * actListagemCidades, and the reply is delivered as that activity's OK result with only codigo
     * and descricao.
     */
    private static void escolherCidade(actClienteCad tela, String codigo) {
        tela.findViewById(R.id.btnDescCidade).performClick();
        Intent listagem = shadowOf(tela).getNextStartedActivity();
        assertEquals(actListagemCidades.class.getName(), listagem.getComponent().getClassName());
        shadowOf(tela).receiveResult(listagem, Activity.RESULT_OK, new Intent().putExtra("codigo", codigo).putExtra("descricao", "JOINVILLE"));
    }

    @Test
    public void cadastraClienteNovoParaExportar() {
        actClienteCad tela = abrirNovoCadastro();
        ((RadioButton) tela.findViewById(R.id.rbPessoaJuridica)).setChecked(true);
        // The CNPJ is typed with its mask; its check digits 81 are valid, and the refusal test
        // changes only the last digit to make it invalid.
        digitar(tela, R.id.edtCpfCnpj, "11.222.333/0001-81");
        digitar(tela, R.id.edtNomeRazao, "MERCADO BOA VISTA LTDA");
        digitar(tela, R.id.edtNomeFantasia, "MERCADO BOA VISTA");
        digitar(tela, R.id.edtEndereco, "RUA XV DE NOVEMBRO");
        digitar(tela, R.id.edtNumero, "120");
        escolherCidade(tela, "4205");

        // Saving runs the form's checks and, when they pass, stores the client and finishes the
        // form with a result.
        tela.findViewById(R.id.btnSalvar).performClick();

        ShadowActivity shadow = shadowOf(tela);
        // RESULT_OK, with the unique id in the result intent, is how the caller learns which
        // client was created.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Cliente salvo = ClienteDAO.getInstance().FindOneByUniqueId(shadow.getResultIntent().getStringExtra("uniqueIdCliente"));
        assertNotNull(salvo);
        // A new client keeps code "0", and its seller 7 comes from the logged seller set in
        // preparar, not from anything typed.
        assertEquals("0", salvo.getCodigo());
        assertEquals("MERCADO BOA VISTA LTDA", salvo.getNomeRazao());
        assertEquals("J", salvo.getTipoPessoa());
        assertEquals("4205", salvo.getCodCidade());
        assertEquals("SC", salvo.getUf());
        // The number typed as "120" is stored as the int 120.
        assertEquals(120, salvo.getNumero());
        assertEquals(Integer.valueOf(7), salvo.getCodVendedor());
        // The client is flagged for export and is the only row ListarParaExpotacao returns.
        assertTrue(salvo.getPrecisaExportar());
        assertEquals(1, ClienteDAO.getInstance().ListarParaExpotacao().size());
    }

    /**
     * Reads only the newest AlertDialog, so each check must come right after the tap that raised
     * its alert.
     */
    private static String ultimoAlerta() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Fills the type J, the given CNPJ, the name and city 4205, and leaves fantasy name, address
     * and number empty; the invalid and repeated cases then differ from each other only in the
     * document.
     */
    private static actClienteCad preencherBasico(actClienteCad tela, String cnpj) {
        ((RadioButton) tela.findViewById(R.id.rbPessoaJuridica)).setChecked(true);
        digitar(tela, R.id.edtCpfCnpj, cnpj);
        digitar(tela, R.id.edtNomeRazao, "MERCADO BOA VISTA LTDA");
        escolherCidade(tela, "4205");
        return tela;
    }

    @Test
    public void recusaCadastroIncompletoOuComDocumentoInvalidoOuRepetido() {
        // The sync brings documents as bare digits, and the form saves the digits of what is typed.
        CenarioTelasCliente.cliente("10", "JA CADASTRADO", "11222333000181");

        // No name and no document, only the city: the alert must name the legal name field by its
        // label.
        actClienteCad semNome = abrirNovoCadastro();
        escolherCidade(semNome, "4205");
        semNome.findViewById(R.id.btnSalvar).performClick();
        assertTrue(ultimoAlerta().contains(semNome.getString(R.string.cliente_cad_razao_social)));

        // Only the last check digit differs from the valid 81, so the alert is the invalid-CNPJ
        // message.
        actClienteCad cnpjInvalido = preencherBasico(abrirNovoCadastro(), "11.222.333/0001-82");
        cnpjInvalido.findViewById(R.id.btnSalvar).performClick();
        assertEquals(cnpjInvalido.getString(R.string.cnpj_invalido), ultimoAlerta());

        // Same digits as client 10 added above, so the save finds a client with this CNPJ already
        // stored.
        actClienteCad repetido = preencherBasico(abrirNovoCadastro(), "11.222.333/0001-81");
        repetido.findViewById(R.id.btnSalvar).performClick();
        assertEquals(repetido.getString(R.string.ops_ja_existe_um_cliente_cadastrado_com_esse_cnpj), ultimoAlerta());

        // None of the three forms is finishing, so after each refusal the user stays on the form
        // to correct it.
        for (actClienteCad tela : new actClienteCad[]{semNome, cnpjInvalido, repetido})
            assertFalse(tela.isFinishing());
        // Only client 10 is in the table: no refused save wrote a row.
        assertEquals(1, ClienteDAO.getInstance().ListarTodos().size());
    }

    @Test
    public void edicaoDuranteCampanhaFicaRegistradaComoAtualizacaoCadastral() throws Exception {
        Cliente cliente = CenarioTelasCliente.cliente("10", "MERCADO ANTIGO", "11222333000181");
        // Campaign 3 runs from yesterday to tomorrow, so today falls inside it at any time of day.
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                ConfigAtualizacaoCadastral campanha = new ConfigAtualizacaoCadastral();
                campanha.setId(3);
                campanha.setDescricao("RECADASTRAMENTO");
                campanha.setMensagemPre("Atualize o cadastro");
                campanha.setDataInicio(Data.somarDias(Data.Hoje(), -1));
                campanha.setDataFim(Data.somarDias(Data.Hoje(), 1));
                campanha.setAtivo(true);
                r.insertOrUpdate(campanha);
            });
        }

        Activity checkin = Robolectric.buildActivity(Activity.class).setup().get();
        new CheckinUtils().editarRegistro(checkin, cliente);
        // The campaign's notice comes first; the form opens on its OK.
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the notice, then idles the main looper so any work the OK handler posted runs
        // before the started intent is read.
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent aberta = shadowOf(checkin).getNextStartedActivityForResult().intent;

        actClienteCad tela = Robolectric.buildActivity(actClienteCad.class, aberta).setup().get();
        // The form opens with the stored client's data.
        assertEquals("MERCADO ANTIGO", ((EditText) tela.findViewById(R.id.edtNomeRazao)).getText().toString());
        digitar(tela, R.id.edtTelefone1, "4733334444");
        escolherCidade(tela, "4205");
        tela.findViewById(R.id.btnSalvar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The edited client keeps code 10 and its CNPJ digits unchanged, and is flagged for export
        // again.
        Cliente salvo = ClienteDAO.getInstance().FindOneByUniqueId("U10");
        assertTrue(salvo.getPrecisaExportar());
        assertEquals("10", salvo.getCodigo());
        assertEquals("11222333000181", salvo.getCpfCnpj());
        try (Realm realm = RealmUtils.getRealm()) {
            List<AtualizacaoCadastral> atualizacoes = realm.where(AtualizacaoCadastral.class).findAll();
            // Exactly one AtualizacaoCadastral is recorded, linking campaign 3 to client U10, with
            // its own export flag.
            assertEquals(1, atualizacoes.size());
            assertEquals(Integer.valueOf(3), atualizacoes.get(0).getIdConfigAtualizacaoCadastral());
            assertEquals("U10", atualizacoes.get(0).getUniqueIdCliente());
            assertTrue(atualizacoes.get(0).getPrecisaExportar());
        }
    }

    @Test
    public void semPermissaoDeEdicaoOFormularioSoExibeOCliente() {
        Cliente cliente = CenarioTelasCliente.cliente("10", "MERCADO ANTIGO", "11222333000181");
        // Only seller 7 loses edit permission; the company from preparar still allows editing, so
        // the seller's flag alone decides here.
        Vendedor vendedor = VendedorDAO.getInstance().FindOneByColunaValor("idVendedor", 7);
        vendedor.setPermiteEdicaoCliente(false);
        VendedorDAO.getInstance().salvar(vendedor);

        Activity checkin = Robolectric.buildActivity(Activity.class).setup().get();
        new CheckinUtils().editarRegistro(checkin, cliente);
        // With no active campaign, the check-in starts the form at once, with no notice to confirm
        // first.
        actClienteCad tela = Robolectric.buildActivity(actClienteCad.class, shadowOf(checkin).getNextStartedActivityForResult().intent).setup().get();

        // In read-only mode the save button is hidden and both the name field and the city picker
        // are disabled.
        assertEquals(View.GONE, tela.findViewById(R.id.btnSalvar).getVisibility());
        assertFalse(tela.findViewById(R.id.edtNomeRazao).isEnabled());
        assertFalse(tela.findViewById(R.id.btnDescCidade).isEnabled());
    }

    /**
     * When the company requires the document lookup and forbids editing what it returns, the
     * returned fields are filled and locked, and a value changed behind them stops the save.
     */
    @Test
    public void consultaDoDocumentoPreencheEBloqueiaOsCamposRetornados() throws Exception {
        // Sets the company key comportamentoConsultaDocumentoCliente to "2"; configuracao also
        // recreates ConfiguracoesAdicionais, so the form opened next reads the new value.
        CenarioTelasCliente.configuracao("comportamentoConsultaDocumentoCliente", "2");
        actClienteCad tela = abrirNovoCadastro();
        ((RadioButton) tela.findViewById(R.id.rbPessoaJuridica)).setChecked(true);
        digitar(tela, R.id.edtCpfCnpj, "11.222.333/0001-81");
        // Once a CNPJ is typed and not yet looked up, the pending-lookup notice is shown.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.tvConsultaDocumentoPendente).getVisibility());

        JSONObject retorno = new JSONObject().put("pessoaJuridica", new JSONObject()
                .put("razaoSocial", "MERCADO BOA VISTA LTDA")
                .put("ie", "244123456119")
                .put("logradouro", "RUA XV DE NOVEMBRO")
                .put("numero", "120")
                .put("codCidade", "4205"));
        // Calls the success callback directly with a built reply, so no server is involved: the
        // fields mapped into DocumentoSefaz and the raw JSON.
        tela.sucessoCNPJ(new DocumentoSefaz().mapearByJSON(retorno.getJSONObject("pessoaJuridica")), retorno);

        assertEquals("MERCADO BOA VISTA LTDA", ((EditText) tela.findViewById(R.id.edtNomeRazao)).getText().toString());
        assertEquals("120", ((EditText) tela.findViewById(R.id.edtNumero)).getText().toString());
        // Returned fields are locked; the fantasy name, which is not in the reply, stays editable.
        assertFalse(tela.findViewById(R.id.edtNomeRazao).isEnabled());
        assertFalse(tela.findViewById(R.id.btnDescCidade).isEnabled());
        assertTrue(tela.findViewById(R.id.edtNomeFantasia).isEnabled());
        assertEquals(View.GONE, tela.findViewById(R.id.tvConsultaDocumentoPendente).getVisibility());

        // setText ignores the disabled state, so this changes a locked value behind the lock, and
        // the save must refuse it and store nothing.
        digitar(tela, R.id.edtNomeRazao, "OUTRO NOME");
        tela.findViewById(R.id.btnSalvar).performClick();
        assertEquals(tela.getString(R.string.cadastro_bloqueado_divergencia_campos_protegidos_consulta_documento), ultimoAlerta());
        assertEquals(0, ClienteDAO.getInstance().ListarTodos().size());

        // With the returned name restored the save passes, and the address and IE come from the
        // reply, because they were never typed.
        digitar(tela, R.id.edtNomeRazao, "MERCADO BOA VISTA LTDA");
        tela.findViewById(R.id.btnSalvar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("RUA XV DE NOVEMBRO", ClienteDAO.getInstance().ListarTodos().get(0).getEndereco());
        assertEquals("244123456119", ClienteDAO.getInstance().ListarTodos().get(0).getRgIE());
    }

    /** Job 54: the document typed is looked up on the server when the field is left. */
    @Test
    public void consultaOnlineDoDocumentoNoServidor() throws Exception {
        // Starts a local server and points the app at it; the finally block stops it even when an
        // assertion fails.
        ServidorDemander servidor = ServidorDemander.iniciar().apontarApp();
        try {
            actClienteCad tela = abrirNovoCadastro();
            ((RadioButton) tela.findViewById(R.id.rbPessoaJuridica)).setChecked(true);
            EditText cnpj = tela.findViewById(R.id.edtCpfCnpj);
            // Focus goes into the CNPJ field and then leaves it, which starts the lookup; setText
            // alone would not start it.
            cnpj.requestFocus();
            cnpj.setText("11.222.333/0001-81");
            tela.findViewById(R.id.edtNomeFantasia).requestFocus();
            // preparar makes AsyncTasks run inline, and idling the main looper delivers their
            // results to the screen.
            shadowOf(Looper.getMainLooper()).idle();

            // Name and number are filled from the server's answer for this CNPJ, written as the
            // server sent it.
            assertEquals("Mercado Boa Vista Ltda", ((EditText) tela.findViewById(R.id.edtNomeRazao)).getText().toString());
            assertEquals("120", ((EditText) tela.findViewById(R.id.edtNumero)).getText().toString());

            // A CNPJ the registry doesn't know: the server's message, then the lookup fails.
            cnpj.requestFocus();
            cnpj.setText("11.444.777/0001-61");
            tela.findViewById(R.id.edtNomeFantasia).requestFocus();
            shadowOf(Looper.getMainLooper()).idle();
            // The expected alert is the app's own string resource, compared as a whole.
            assertEquals(tela.getString(R.string.nao_foi_recebido_tag_pessoa), ultimoAlerta());
        } finally {
            servidor.parar();
        }
    }
}
