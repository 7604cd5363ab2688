/*
 * Shows one financial title and the collection receipts recorded against it, and launches the
 * create, edit, delete, print and view actions for those receipts. The activity must call
 * setActivity and then inicializar. inicializar opens a Realm, loads the title whose id comes in
 * the "idRetaguarda" intent extra, and fills the header views. The other methods reuse that Realm,
 * the loaded title and the two TextViews it stores, so none of them may run before inicializar.
 * Receipts come back as live RealmResults, and deletion runs as a write transaction on the same
 * Realm.
 */
package br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actRecebimentoFinanceiroCad;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.realm.model.RecebimentoFinanceiro;
import br.com.fennofen.demander.dominio.realm.model.TituloFinanceiro;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Formatacao;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.ImpressaoPortatilController;
import br.com.fennofen.demander.negocio.impressao.modulo_impressao_portatil.base.TipoImpressaoPortatil;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.ViewUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class RecebimentoFinanceiroListagemController {

    /**
     * Host screen that supplies the intent, the views, the dialogs and the target of
     * startActivityForResult.
     */
    private Activity activity;

    /**
     * Opened in inicializarAttr and shared by the receipt query, the delete transaction and the
     * copy made for printing.
     */
    public Realm realm;

    /**
     * Unmanaged copy of the title, so the header can read it without touching the stored object.
     */
    public TituloFinanceiro tituloFinanceiro;

    /**
     * Request codes 10 to 14 go to startActivityForResult, so the host's onActivityResult can tell
     * which action returned.
     */
    public final int NOVO_REG_COBRANCA = 10;

    public final int EDITAR_REG_COBRANCA = 11;

    public final int EXCLUIR_REG_COBRANCA = 12;

    public final int IMPRIMIR_RECIBO = 13;

    public final int VISUALIZAR_RECIBO = 14;

    // Campos referentes ao valor recebido.
    TextView tvDescValorRecebido, tvValorRecebido;

    // ------------------------------------ CYCLE -------------------------------------------------
    public RecebimentoFinanceiroListagemController setActivity(Activity activity) {
        // Must run before inicializar, because inicializarAttr reads the intent of this activity.
        this.activity = activity;
        return this;
    }
    // ------------------------------------ CYCLE -------------------------------------------------

    public RecebimentoFinanceiroListagemController inicializar() throws Exception {
        // Attributes are loaded first because the header mapping reads tituloFinanceiro.
        inicializarAttr();

        mapearCamposLinearTituloFinanceiro();

        return this;
    }

    private void inicializarAttr() throws Exception {
        this.realm = RealmUtils.getRealm();

        // When the extra is absent the id is 0, and 0 is looked up like any other id.
        int idTituloFinanceiro = activity.getIntent().getIntExtra("idRetaguarda", 0);

        RealmObject realmObject = CustomRealmQuerys.obterPrimeiroByColunaValor(this.realm, TituloFinanceiro.class, "id", idTituloFinanceiro);

        // Throwing lets the caller abort the screen instead of rendering a header with no title.
        if (realmObject == null) {
            throw new Exception("O Título Financeiro não foi encontrado ou está nulo.");
        }

        // copyFromRealm detaches the object, so later reads are not tied to the Realm's live
        // state.
        this.tituloFinanceiro = this.realm.copyFromRealm((TituloFinanceiro) realmObject);
    }

    // ---------------------------------------- AÇÕES ------------------------------------------

    public void abrirTelaNovoRegistroCobranca() {
        Intent intent = new Intent(activity, actRecebimentoFinanceiroCad.class);
        // Forwards the same title id, so the registration screen creates the new receipt under
        // this title.
        intent.putExtra("idRetaguarda", activity.getIntent().getIntExtra("idRetaguarda", 0));
        activity.startActivityForResult(intent, NOVO_REG_COBRANCA);
    }

    public void editarRegistroCobranca(RecebimentoFinanceiro item) {
        Intent intent = new Intent(activity, actRecebimentoFinanceiroCad.class);
        // An edit identifies the existing receipt by its uid, not by the title id.
        intent.putExtra("uid", item.getUid());
        activity.startActivityForResult(intent, EDITAR_REG_COBRANCA);
    }

    public void excluirRegistroCobranca(final RecebimentoFinanceiro item) throws Exception {
        // If this permission check throws, the confirmation dialog is never shown.
        item.validarPermissaoParaEditar();

        // Cria o builder do AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Define um título para o AlertDialog.
        builder.setTitle(R.string.Excluir_registro);

        // Define uma messagem para o AlertDialog.
        builder.setMessage(RString.obter(R.string.DesejaExcluirRegistro));

        // Define uma ação positiva para o AlertDialog.
        builder.setPositiveButton(R.string.Sim, (dialog, which) -> {

            // The button callback runs after this method has returned, so its errors are shown in
            // an alert instead of propagating.
            try {
                // Executa a exclusão do registro.
                realm.executeTransaction(realm -> item.deleteFromRealm());

                MyToast.rapidoComFundoPreto(RString.obter(R.string.registro_cobranca_excluido_sucesso), 80);
            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(activity, e);
            }
        });

        // Define uma ação negativa para o AlertDialog.
        builder.setNegativeButton(R.string.Nao, null);

        // Exibe o AlertDialog.
        builder.show();
    }

    public void imprimirRegistroCobranca(RecebimentoFinanceiro item) throws Exception {

        // Image-based portable printing receives the item as given; the other receipt printer
        // receives an unmanaged copy made from this Realm.
        if (Util.getVendedorLogado().isTipoImpressaoPortatilPorImagem()) {
            new ImpressaoPortatilController()
                    .setActivity(activity)
                    .setRecebimentoFinanceiro(item)
                    .setTipoImpressaoPortatil(TipoImpressaoPortatil.RECIBO_COBRANCA)
                    .executar();
        } else {
            new RecebimentoFinanceiroImpressaoReciboController()
                    .setActivity(activity)
                    .setRecebimentoFinanceiro(realm.copyFromRealm(item))
                    .executar();
        }
    }

    public void visualizarImpressaoRegistroCobranca(RecebimentoFinanceiro item) throws Exception {
        // Same receipt controller as printing, but in view-only mode, and it receives the item
        // without copying.
        new RecebimentoFinanceiroImpressaoReciboController()
            .setActivity(activity)
            .setRecebimentoFinanceiro(item)
            .somenteVisualizacao()
            .executar();
    }

    // ---------------------------------------- AÇÕES ------------------------------------------

    public RealmResults<RecebimentoFinanceiro> obterRegistrosCobranca() throws Exception {
        // Query runs against the shared Realm for the loaded title, so the results stay live while
        // that Realm is open.
        return RecebimentoFinanceiro.listarPorTituloFinanceiro(realm, tituloFinanceiro);
    }

    /**
     * Fills the title header; it needs tituloFinanceiro to be loaded already.
     */
    private void mapearCamposLinearTituloFinanceiro() {
        TextView tvCodigoRazao = (TextView) activity.findViewById(R.id.tvCodigoRazao);
        TextView tvNomeFantasia = (TextView) activity.findViewById(R.id.tvNomeFantasia);
        TextView tvDescCodTitulo = (TextView) activity.findViewById(R.id.tvDescCodTitulo);
        TextView tvDescTipoTitulo = (TextView) activity.findViewById(R.id.tvDescTipoTitulo);
        TextView tvNumeroDocumento = (TextView) activity.findViewById(R.id.tvNumeroDocumento);
        TextView tvDescDataTitulo = (TextView) activity.findViewById(R.id.tvDescDataTitulo);
        TextView tvDescValor = (TextView) activity.findViewById(R.id.tvDescValor);
        TextView tvDescDataVencimento = (TextView) activity.findViewById(R.id.tvDescDataVencimento);
        TextView tvValorMulta = (TextView) activity.findViewById(R.id.tvValorMulta);
        TextView tvValorTotal = (TextView) activity.findViewById(R.id.tvValorTotal);
        TextView tvDescValorTotal = (TextView) activity.findViewById(R.id.tvDescValorTotal);
        TextView tvDescValorMulta = (TextView) activity.findViewById(R.id.tvDescValorMulta);
        // These two are kept as fields because exibirTotalRecebido fills them later.
        tvDescValorRecebido = (TextView) activity.findViewById(R.id.tvDescValorRecebido);
        tvValorRecebido = (TextView) activity.findViewById(R.id.tvValorRecebido);

        Cliente cliente = tituloFinanceiro.getCliente();
        // Without a linked client, the CPF/CNPJ takes the code and name slot and the trade-name
        // line is hidden.
        if (cliente != null) {
            ViewUtils.preencherTextView(tvCodigoRazao, cliente.getCodigoERazaoSocial());
            // The trade name is hidden when it equals the company name, so the same text does not
            // appear twice.
            if (cliente.IsNomeFantasiaIgualRazaoSocial()) {
                ViewUtils.ocultarView(tvNomeFantasia);
            } else {
                ViewUtils.preencherTextView(tvNomeFantasia, cliente.getNomeFantasia());
            }
        } else {
            ViewUtils.preencherTextView(tvCodigoRazao, tituloFinanceiro.getCpfCnpjCliente());
            ViewUtils.ocultarView(tvNomeFantasia);
        }
        ViewUtils.preencherTextView(tvDescCodTitulo, tituloFinanceiro.getCodTitulo());
        ViewUtils.preencherTextView(tvDescTipoTitulo, tituloFinanceiro.getTipoTitulo());
        ViewUtils.preencherTextView(tvNumeroDocumento, tituloFinanceiro.getNumeroDocumento());
        ViewUtils.preencherTextView(tvDescValor, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(tituloFinanceiro.getValor()));

        ViewUtils.preencherTextView(tvDescDataTitulo, Data.DateToStr(tituloFinanceiro.getDataTitulo()));
        ViewUtils.preencherTextView(tvDescDataVencimento, Data.DateToStr(tituloFinanceiro.getDataVencimento()));

        // With a value of 100 and fines/interest of 5, the fine line shows 5 and the total shows
        // 105. A zero or negative fine hides all four fine and total views.
        if (tituloFinanceiro.getValorMultaJuros() > 0.0) {
            ViewUtils.preencherTextView(tvValorMulta, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(tituloFinanceiro.getValorMultaJuros()));
            ViewUtils.preencherTextView(tvValorTotal, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(tituloFinanceiro.getValorMultaJuros() + tituloFinanceiro.getValor()));
            ViewUtils.exibirView(tvDescValorTotal);
            ViewUtils.exibirView(tvDescValorMulta);
        } else {
            ViewUtils.ocultarView(tvValorMulta);
            ViewUtils.ocultarView(tvValorTotal);
            ViewUtils.ocultarView(tvDescValorTotal);
            ViewUtils.ocultarView(tvDescValorMulta);
        }
    }

    public void exibirTotalRecebido(double valorRecebido) {
        // Zero or negative amounts return without touching the views, so the received-amount row
        // keeps whatever state the layout gave it.
        if (valorRecebido <= 0) {
            return;
        }

        ViewUtils.exibirView(tvDescValorRecebido);
        ViewUtils.preencherTextView(tvValorRecebido, Formatacao.formatarMoedaByCasasDecimaisDaEmpresa(valorRecebido));
    }
}
