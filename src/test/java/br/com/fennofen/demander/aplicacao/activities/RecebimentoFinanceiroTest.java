/*
 * Exercises the screens and the rule for a client's financial titles and the payments received on
 * them. preparar seeds client 10, the registration-mode setting, two payment methods of which only
 * the first allows registering payments, and one Realm title T55 worth 100. The tests open the
 * title list from check-in, check that the form caps a payment at the title's balance and that the
 * validation rule does the same, and walk a create, edit and create cycle through the payment list
 * and form. They also check that a form with no payment method refuses to save, and that pending
 * payments reach a local test server exactly once.
 */
package br.com.fennofen.demander.aplicacao.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
import br.com.fennofen.demander.aplicacao.views.MyCampoMoeda;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.FormaPagamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaLogExportacao;
import br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca.RecebimentoFinanceiroExportacaoWSController;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FormaPagamento;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.checkin.CheckinUtils;
import br.com.fennofen.demander.negocio.recebimento_financeiro.UcValidarValorRecebimentoFinanceiro;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;

import java.util.List;
import java.util.Map;

import servidor.ServidorDemander;

/**
 * J68 (a client's titles), J69/J70 (payments received on a title, registered and edited from the
 * title's payment list; job 52).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RecebimentoFinanceiroTest {

    @Before
    public void preparar() {
        CenarioTelasCliente.preparar();
        CenarioTelasCliente.cliente("10", "MERCADO BOA VISTA", "11.222.333/0001-81");
        // Sets modalidadeRegistroCobranca to "1" before any screen is built, so every payment
        // screen here runs under that setting.
        CenarioTelasCliente.configuracao("modalidadeRegistroCobranca", "1");
        // DINHEIRO allows registering payments and CARTAO does not, so the method picker must
        // offer 1 row.
        formaPagamento("1", "DINHEIRO", true);
        formaPagamento("2", "CARTAO", false);

        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                TituloFinanceiro titulo = new TituloFinanceiro();
                titulo.setUid(Util.gerarUId());
                // 55 is the key every payment screen here receives as the "idRetaguarda" extra to
                // find this title.
                titulo.setIdRetaguarda(55);
                titulo.setCodigo("T55");
                titulo.setNumParcela("1");
                titulo.setCodCliente(10);
                titulo.setCpfCnpjCliente("11.222.333/0001-81");
                titulo.setTipoTitulo("BOLETO");
                // The title's value of 100 is the starting pending balance for every payment test.
                titulo.setValor(100.0);
                // Dates are relative to today so the scenario does not age: the title was issued
                // 30 days ago and fell due yesterday.
                titulo.setDataTitulo(Data.somarDias(Data.Hoje(), -30));
                titulo.setDataVencimento(Data.somarDias(Data.Hoje(), -1));
                titulo.setDataUltimaAtualizacao(Data.somarDias(Data.Hoje(), -2));
                titulo.setAtivo(true);
                r.insertOrUpdate(titulo);
            });
        }
    }

    @Test
    public void titulosDoClienteAbertosDoCheckin() {
        // A second client with its own title, so the list opened for client 10 can be shown to
        // leave it out.
        Cliente padaria = CenarioTelasCliente.cliente("11", "PADARIA CENTRAL", "22.333.444/0001-81");
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                // copyFromRealm gives an unmanaged copy of T55. Changing it and inserting it with
                // a new uid adds a second title instead of editing the first.
                TituloFinanceiro titulo = r.copyFromRealm(r.where(TituloFinanceiro.class).findFirst());
                titulo.setUid(Util.gerarUId());
                titulo.setIdRetaguarda(56);
                titulo.setCodigo("T56");
                titulo.setCodCliente(11);
                titulo.setCpfCnpjCliente(padaria.getCpfCnpj());
                titulo.setValor(35.0);
                r.insertOrUpdate(titulo);
            });
        }
        // A bare Activity stands in as the check-in caller, only to capture the activity it
        // starts.
        Activity checkin = Robolectric.buildActivity(Activity.class).setup().get();
        new CheckinUtils().visualizarTitulosEmAberto(checkin, ClienteDAO.getInstance().FindOneByUniqueId("U10"));
        // The title list is started without a request code, so getNextStartedActivity is used
        // instead of the for-result variant.
        Intent aberta = shadowOf(checkin).getNextStartedActivity();
        assertEquals(actTituloFinanceiroPes.class.getName(), aberta.getComponent().getClassName());

        actTituloFinanceiroPes tela = Robolectric.buildActivity(actTituloFinanceiroPes.class, aberta).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = tela.getListView();
        // Only T55 is listed; T56 belongs to client 11.
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("T55", ((TituloFinanceiro) lista.getAdapter().getItem(0)).getCodigo());
        // The client selector is disabled because the client comes fixed from check-in.
        assertFalse(tela.findViewById(R.id.btnDescCliente).isEnabled());
        // The footer sums the listed titles: 100 here, with T56's 35 left out. The sum is
        // formatted with the framework's FormatarMoeda inside the soma_X string.
        assertEquals(String.format(tela.getString(R.string.soma_X), br.com.fennofen.framework.util.Formatacao.FormatarMoeda(100)),
                ((TextView) tela.findViewById(R.id.tvTotalVendasPedidos)).getText().toString());
    }

    @Test
    public void recebimentoNaoPassaDoSaldoDoTitulo() throws Exception {
        // The form holds the amount to the title's pending balance.
        actRecebimentoFinanceiroCad cad = Robolectric.buildActivity(actRecebimentoFinanceiroCad.class,
                new Intent().putExtra("idRetaguarda", 55)).setup().get();
        // Typing 150 against a balance of 100 is clamped to 100 and leaves 0 pending.
        cad.edtValorPago.setValue(150.0);
        assertEquals(100.0, cad.edtValorPago.getValue(), 0.001);
        assertEquals(0.0, cad.edtValorPendente.getValue(), 0.001);

        // And the rule behind it: with 40 received, 60 is the most another payment may take.
        try (Realm realm = RealmUtils.getRealm()) {
            // The title is read before the transaction; this managed object is what the rule
            // checks against.
            TituloFinanceiro titulo = realm.where(TituloFinanceiro.class).findFirst();
            realm.executeTransaction(r -> {
                // The earlier payment is linked to the title by code "T55" and installment "1",
                // not by an object reference.
                RecebimentoFinanceiro recebido = RecebimentoFinanceiro.criarNovo(r);
                recebido.setCodTituloFinanceiro("T55");
                recebido.setNumParcela("1");
                recebido.setValor(40.0);
                recebido.setDataRecebimento(Data.Agora());
            });
            // The rule runs on the same Realm instance, so it sees the payment of 40 just
            // committed.
            UcValidarValorRecebimentoFinanceiro regra = new UcValidarValorRecebimentoFinanceiro()
                    .setRealm(realm).setTituloFinanceiro(titulo);
            // 100 - 40 = 60, so exactly 60 passes, while 60.01 must throw.
            regra.setValorRecebimento(60.0).executar();
            try {
                regra.setValorRecebimento(60.01).executar();
                // Thrown only when no exception came. AssertionError is not an
                // ETryedExceptionSemSentry, so the catch below does not swallow it.
                throw new AssertionError("60.01 passed");
            } catch (ETryedExceptionSemSentry e) {
                // The message names the remaining balance, 60, formatted with the company's
                // decimal places.
                assertEquals(String.format(cad.getString(R.string.registro_cobranca_valor_maior_que_saldo_titulo),
                        Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(60.0)), e.getMessage());
            }
        }
    }

    /** Job 52: payments still to send go to the server at sync, once. */
    @Test
    public void recebimentosEnviadosAoServidorNaSincronizacao() throws Exception {
        // Seller 7 comes from the shared scenario; an email is set on it and saved back through
        // the DAO before the export runs.
        Vendedor vendedor = VendedorDAO.getInstance().FindOneByColunaValor("idVendedor", 7);
        vendedor.setEmail("ana@distribuidora.example");
        VendedorDAO.getInstance().salvar(vendedor);
        // Starts the local test server and points the app at it; parar in the finally block stops
        // it even when an assertion fails.
        ServidorDemander servidor = ServidorDemander.iniciar().apontarApp();
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(r -> {
                // A single payment of 40 on T55/1, with method "1" and seller 7, is the record to
                // be exported.
                RecebimentoFinanceiro recebido = RecebimentoFinanceiro.criarNovo(r);
                recebido.setCodTituloFinanceiro("T55");
                recebido.setNumParcela("1");
                recebido.setCodFormaPagamento("1");
                recebido.setCodVendedor(7);
                recebido.setValor(40.0);
                recebido.setDataRecebimento(Data.Agora());
            });
            // A one-element array, so the anonymous callback can write the count the test reads
            // afterwards.
            final int[] enviados = {0};
            IAtualizaLogExportacao log = new IAtualizaLogExportacao() {
                @Override
                public void onAtualizar(String nomeTabela, int registrosAtualizados) {
                    // Keeps only the count from the latest call made over both export runs.
                    enviados[0] = registrosAtualizados;
                }

                @Override
                public void onErro(String nomeTabela, Exception e) {
                    // Any export error fails the test at once, instead of being logged and
                    // ignored.
                    throw new AssertionError(e);
                }
            };
            // The export runs twice against the same Realm. The server must still hold one record
            // for this payment, so the second run must not send it again.
            new RecebimentoFinanceiroExportacaoWSController().setRealm(realm).setAtualizaLogExportacao(log).executar();
            new RecebimentoFinanceiroExportacaoWSController().setRealm(realm).setAtualizaLogExportacao(log).executar();

            assertEquals(1, enviados[0]);
            String uniqueId = recebimentos(realm).get(0).getUniqueId();
            List<Map<String, String>> noServidor = new java.util.ArrayList<>();
            // Server records are matched by the payment's uniqueId, so records from other sources
            // do not count.
            for (Map<String, String> registro : servidor.registros("RecebimentoFinanceiro"))
                if (uniqueId.equals(registro.get("uniqueId")))
                    noServidor.add(registro);
            assertEquals(1, noServidor.size());
            assertEquals("T55", noServidor.get(0).get("codTituloFinanceiro"));
            assertEquals(40.0, Double.parseDouble(noServidor.get(0).get("valor")), 0.001);
            // After a successful export, the payment's pending-export flag is cleared.
            assertFalse(recebimentos(realm).get(0).getPrecisaExportar());
        } finally {
            servidor.parar();
        }
    }

    /**
     * permiteRegistroCobranca decides whether the method picker offers the method; interest and
     * minimum order are set to 0.
     */
    private static void formaPagamento(String codigo, String descricao, boolean permiteRegistroCobranca) {
        FormaPagamento forma = new FormaPagamento();
        forma.setCodigo(codigo);
        forma.setDescricao(descricao);
        forma.setAtivo(true);
        forma.setPermiteRegistroCobranca(permiteRegistroCobranca);
        forma.setPercJurosDesconto(0.0);
        forma.setValorMinimoPedido(0.0);
        FormaPagamentoDAO.getInstance().salvar(forma);
    }

    private static List<RecebimentoFinanceiro> recebimentos(Realm realm) {
        return realm.where(RecebimentoFinanceiro.class).findAll();
    }

    /** Picks the payment method through its picker and hands the choice back to the form. */
    private static void escolherFormaPagamento(actRecebimentoFinanceiroCad cad) {
        cad.findViewById(R.id.btnDescFormaPagamento).performClick();
        ShadowActivity.IntentForResult aberta = shadowOf(cad).getNextStartedActivityForResult();
        assertEquals(actFormaPagamentoPes.class.getName(), aberta.intent.getComponent().getClassName());

        actFormaPagamentoPes picker = Robolectric.buildActivity(actFormaPagamentoPes.class, aberta.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView lista = picker.getListView();
        // Only the methods allowed for registering payments are offered.
        assertEquals(1, lista.getAdapter().getCount());
        lista.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result back to the form, which then shows the chosen method's code.
        shadowOf(cad).receiveResult(aberta.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    @Test
    public void registraEEditaRecebimentoDoTitulo() {
        Intent intentListagem = new Intent().putExtra("idRetaguarda", 55);
        actRecebimentoFinanceiroListagem listagem = Robolectric.buildActivity(actRecebimentoFinanceiroListagem.class, intentListagem).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The header shows the title code and installment number joined by " - ".
        assertEquals("T55 - 1", ((TextView) listagem.findViewById(R.id.tvDescCodTitulo)).getText().toString());
        assertEquals(0, listagem.getListView().getAdapter().getCount());

        // New payment: the form starts at the whole pending amount; 40 of it is received.
        listagem.findViewById(R.id.btnNovo).performClick();
        ShadowActivity.IntentForResult novo = shadowOf(listagem).getNextStartedActivityForResult();
        actRecebimentoFinanceiroCad cad = Robolectric.buildActivity(actRecebimentoFinanceiroCad.class, novo.intent).setup().get();
        // A new payment starts at the whole pending balance, 100.
        assertEquals(100.0, ((MyCampoMoeda) cad.findViewById(R.id.edtValorPago)).getValue(), 0.001);
        escolherFormaPagamento(cad);
        assertEquals("1", cad.btnCodFormaPagamento.getText().toString());
        cad.edtValorPago.setValue(40.0);
        // 100 - 40 = 60 pending.
        assertEquals(60.0, cad.edtValorPendente.getValue(), 0.001);
        cad.findViewById(R.id.btnSalvar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cad).getResultCode());
        assertTrue(cad.isFinishing());

        // Handing the form's result back makes the listing show the saved payment and a total
        // received of 40.
        shadowOf(listagem).receiveResult(novo.intent, Activity.RESULT_OK, shadowOf(cad).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listagem.getListView().getAdapter().getCount());
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(40.0), ((TextView) listagem.findViewById(R.id.tvValorRecebido)).getText().toString());

        try (Realm realm = RealmUtils.getRealm()) {
            RecebimentoFinanceiro recebimento = recebimentos(realm).get(0);
            assertEquals(40.0, recebimento.getValor(), 0.001);
            assertEquals("1", recebimento.getCodFormaPagamento());
            assertEquals("T55", recebimento.getCodTituloFinanceiro());
            // Seller 7 is not chosen on the form; it comes from the scenario.
            assertEquals(Integer.valueOf(7), recebimento.getCodVendedor());
            // A newly saved payment is flagged for export.
            assertTrue(recebimento.getPrecisaExportar());
        }

        // Editing it: the pending amount leaves the payment itself out, and the same record is
        // kept.
        listagem.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult edicao = shadowOf(listagem).getNextStartedActivityForResult();
        // Editing opens the form with the payment's uid instead of a new-payment request.
        assertTrue(edicao.intent.hasExtra("uid"));
        actRecebimentoFinanceiroCad cadEdicao = Robolectric.buildActivity(actRecebimentoFinanceiroCad.class, edicao.intent).setup().get();
        assertEquals(40.0, cadEdicao.edtValorPago.getValue(), 0.001);
        assertEquals("1", cadEdicao.btnCodFormaPagamento.getText().toString());
        cadEdicao.edtValorPago.setValue(70.0);
        // Pending is 100 - 70 = 30: the 40 stored for this same payment is not subtracted again.
        assertEquals(30.0, cadEdicao.edtValorPendente.getValue(), 0.001);
        cadEdicao.findViewById(R.id.btnSalvar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cadEdicao).getResultCode());

        // No result is handed back to the listing here, yet after the looper idles its total must
        // read 70. So the listing picks up the change without onActivityResult.
        shadowOf(Looper.getMainLooper()).idle();
        try (Realm realm = RealmUtils.getRealm()) {
            // Still one record: editing updates the stored payment instead of adding another.
            assertEquals(1, recebimentos(realm).size());
            assertEquals(70.0, recebimentos(realm).get(0).getValor(), 0.001);
        }
        assertEquals(Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(70.0), ((TextView) listagem.findViewById(R.id.tvValorRecebido)).getText().toString());

        // A second payment of 20: the first one, opened again, counts it in the pending amount.
        listagem.findViewById(R.id.btnNovo).performClick();
        ShadowActivity.IntentForResult segundo = shadowOf(listagem).getNextStartedActivityForResult();
        actRecebimentoFinanceiroCad cadSegundo = Robolectric.buildActivity(actRecebimentoFinanceiroCad.class, segundo.intent).setup().get();
        escolherFormaPagamento(cadSegundo);
        cadSegundo.edtValorPago.setValue(20.0);
        cadSegundo.findViewById(R.id.btnSalvar).performClick();
        shadowOf(listagem).receiveResult(segundo.intent, Activity.RESULT_OK, shadowOf(cadSegundo).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The row order is not relied on; the row holding 70 is found by value before it is
        // opened.
        int primeiro = ((RecebimentoFinanceiro) listagem.getListView().getAdapter().getItem(0)).getValor() == 70.0 ? 0 : 1;
        listagem.getListView().performItemClick(null, primeiro, 0);
        actRecebimentoFinanceiroCad reaberto = Robolectric.buildActivity(actRecebimentoFinanceiroCad.class,
                shadowOf(listagem).getNextStartedActivityForResult().intent).setup().get();
        // Reopening the 70 payment shows 100 - 20 (the other payment) - 70 = 10 pending.
        assertEquals(10.0, reaberto.edtValorPendente.getValue(), 0.001);
    }

    @Test
    public void semFormaDePagamentoORecebimentoNaoESalvo() {
        actRecebimentoFinanceiroCad cad = Robolectric.buildActivity(actRecebimentoFinanceiroCad.class,
                new Intent().putExtra("idRetaguarda", 55)).setup().get();
        // No payment method was picked before saving.
        cad.findViewById(R.id.btnSalvar).performClick();

        assertEquals(cad.getString(R.string.necess_rio_definir_a_forma_de_pagamento_da_cobran_a),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The alert keeps the form open, and nothing is written to Realm.
        assertFalse(cad.isFinishing());
        try (Realm realm = RealmUtils.getRealm()) {
            assertEquals(0, recebimentos(realm).size());
        }
    }
}
