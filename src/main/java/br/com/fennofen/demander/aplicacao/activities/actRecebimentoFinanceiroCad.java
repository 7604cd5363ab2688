/*
 * Runs the receipt form for one financial title. onCreate loads the layout and header, maps the
 * views and then builds the controller, passing it this activity, this screen and this click
 * listener before calling inicializar. Save, cancel, payment-method taps and payment-method
 * results are all forwarded to that controller. onDestroy closes the controller's Realm.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyActivityV4;
import br.com.fennofen.demander.aplicacao.views.MyCampoMoeda;
import br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca.RecebimentoFinanceiroCadController;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.MyDateBox;
import br.com.fennofen.framework.ui.MyEditText;

/**
 * Registers (extra "idRetaguarda" of the title) or edits (extra "uid" of the receipt) a payment
 * received on a financial title. RecebimentoFinanceiroCadController maps the views into the public
 * fields below, fills them and saves; a save ends with RESULT_OK.
 */
public class actRecebimentoFinanceiroCad extends MyActivityV4 implements View.OnClickListener {

    /**
     * Only a RESULT_OK answer under this code reaches the controller; other codes and cancelled
     * answers are ignored.
     */
    private static final int REQUEST_FORMA_PAGAMENTO = 64990;

    public MyButton btnCancelar;
    public MyButton btnSalvar;
    public MyButton btnCodFormaPagamento;
    public MyButton btnDescFormaPagamento;
    public MyDateBox edtDataEmissao;
    public MyEditText edtObservacao;
    public MyCampoMoeda edtValorPago;
    public MyCampoMoeda edtValorPendente;
    public LinearLayout linearOutrasCobrancas;
    public LinearLayout linearTotalOutrasCobrancas;
    public LinearLayout llOutrasCobrancasRegistradas;
    public LinearLayout llSaldoAposRecebimento;
    public TextView tvValorTotalPago;
    public TextView tvValorTotalPendente;

    private RecebimentoFinanceiroCadController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the view mapping come before the controller is built, because inicializar
        // runs against the fields of this screen.
        try {
            ActivityUtils.setContentView(this, R.layout.recebimento_financeiro_cad);
            inflarCabecalho();
            MapearCampos();

            controller = new RecebimentoFinanceiroCadController()
                    .setActivity(this)
                    .setTela(this)
                    .setClickListener(this)
                    .inicializar();
        } catch (Exception e) {
            // If setup fails, the alert is shown and controller may stay null, which onDestroy
            // checks for.
            ExibeExceptionAlert(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Only three ids are dispatched here; a click on any other view does nothing.
            int id = view.getId();
            if (id == R.id.btnSalvar) {
                controller.salvar();
            } else if (id == R.id.btnCancelar) {
                // Cancel goes through onBackPressed so that it ends with the same RESULT_CANCELED
                // as the back key.
                onBackPressed();
            } else if (id == R.id.btnDescFormaPagamento) {
                controller.onClickFormaPagamento();
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_FORMA_PAGAMENTO && resultCode == RESULT_OK)
                controller.onActivityResultFormaPagamento(data);
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so the calling screen receives it.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // controller is null when onCreate failed before building it; the Realm is closed before
        // the base class tears down.
        if (controller != null && controller.realm != null)
            controller.realm.close();
        super.onDestroy();
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.registrar_recebimento);
    }

    @Override
    protected void AtualizarTelaAposSincronizacao() {
    }
}
