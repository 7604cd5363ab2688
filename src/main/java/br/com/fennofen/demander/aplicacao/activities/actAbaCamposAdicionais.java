/*
 * Builds the additional-fields tab for a client, prospect or order: onCreate shows a progress
 * dialog through CarregarAbaTask, and after a short background wait all field work runs on the UI
 * thread. That work reads the target class from the intent, loads the fields configured for it,
 * takes the stored JSON and record code from the client or order being edited, builds the views,
 * fills them from the JSON and sets the PDF link's visibility. The static
 * manipuladorCamposAdicionais and JA_CARREGOU_TELA are shared with other screens, which call
 * validarCamposObrigatorios and obterJsonDosCampos to check and read the most recently loaded tab.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MyActivityV4;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.infraestrutura.util.CampoAuxiliarBuilder;
import br.com.fennofen.demander.infraestrutura.util.ManipuladorCamposAdicionais;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.ui.campos_auxiliares.CampoAdicLinkPDF;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;

import java.util.List;

/**
 * Permite o cadastro de alguns campos adicionais do app
 * Aba dos itens adicionais do cliente, prospecto ou pedido
 */
public class actAbaCamposAdicionais extends MyActivityV4 implements View.OnClickListener {
    public static final String ACT_CLIENTE = "actCliente";
    public static final String ACT_PROSPECTO = "actProspecto";
    public static final String ACT_PEDIDO = "actPedido";
    public static final String ACT_EVENTO = "actEvento";
    public static final String CLASSE_DA_TELA_A_UTILIZAR = "classeCamposAuxiliares";
    /**
     * Static, so it keeps the layout of the last loaded tab and the static validation and JSON
     * methods can reach it without an instance.
     */
    public static ManipuladorCamposAdicionais manipuladorCamposAdicionais = new ManipuladorCamposAdicionais();
    /**
     * False while the tab is loading, and validarCamposObrigatorios throws until it turns true; it
     * is set true after a successful load and also after a failed one, so a failed load does not
     * stop validation from reaching the manipulator.
     */
    public static boolean JA_CARREGOU_TELA = false;
    private Handler handler = new Handler();

    private LinearLayout fundoAbaItensAdicionais;
    private List<CamposAuxiliares> camposAuxiliares;
    private CampoAuxiliarBuilder campoAuxiliarBuilder;
    private String classe;
    private String codRegistro;
    private String jsonDosCampos;
    private boolean podeEditar = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setContentView(this,R.layout.aba_itens_adicionais);
        inflarCabecalho();

        // Reset on each creation so validation waits for this tab's own load rather than a
        // previous one.
        JA_CARREGOU_TELA = false;
         try {
             new CarregarAbaTask(this, new Runnable() {
                 @Override
                 public void run() {
                     try{
                         // Order matters: MapearCampos sets classe and camposAuxiliares, which the
                         // next two calls read, and criarCampos replaces fundoAbaItensAdicionais,
                         // so the manipulator can only receive the layout afterwards.
                         MapearCampos();
                         preencherJsonDosCampos();
                         criarCampos();
                         manipuladorCamposAdicionais.comLinearLayout(fundoAbaItensAdicionais);
                         // Fields are filled only when stored JSON exists; a record without it
                         // keeps the empty views from the builder.
                         if (!Util.isEmpty(jsonDosCampos)) {
                             preencherCampos();
                         }
                         exibirLinkPDFSnapon();

                         JA_CARREGOU_TELA = true;
                     } catch (Exception e){
                         JA_CARREGOU_TELA = true;
                         ExibirRunableException(e);
                     }

                 }
             }).execute();
        }catch (Exception e){
            JA_CARREGOU_TELA = true;
            ExibirRunableException(e);
        }
    }
    /**
     * Preenche o nome da classe para qual os campos auxiliares serão exibidos
     */
    private void preencherClasse() {
        this.classe = getIntent().getStringExtra(CLASSE_DA_TELA_A_UTILIZAR);
    }

    /**
     * Preenche o jsonDosCampos que os campos serão exibidos e o código do registro que eles estão associados no banco de dados
     */
    private void preencherJsonDosCampos() {
        // Prospect and client both use the client editing state, and codRegistro is the class name
        // followed by the id, such as "actCliente" plus the unique id. Orders take the editable
        // flag from the order's blocked-edit state. Any other class, including ACT_EVENTO, matches
        // no case and leaves the JSON and code unset with editing allowed.
        if (!Util.isEmpty(classe)) {
            switch (classe) {
                case ACT_PROSPECTO:
                case ACT_CLIENTE:
                    if (actClienteCad.clienteEdicao != null)
                        jsonDosCampos = actClienteCad.clienteEdicao.getJsonCamposAuxiliares();
                    if (actClienteCad.UNIQUE_ID_CLIENTE != null)
                        codRegistro = classe + actClienteCad.obterOuGerarUniqueIdCliente();
                    podeEditar = true;
                    break;
                case ACT_PEDIDO:
                    if (PedidoEmEdicao.getInstance().getPedidoOriginal() != null)
                        jsonDosCampos = PedidoEmEdicao.getInstance().getPedidoOriginal().getJsonCamposAuxiliares();
                    if (PedidoEmEdicao.getInstance().getNumPedido() != null)
                        codRegistro = classe + PedidoEmEdicao.getInstance().getNumPedido();
                    podeEditar = !PedidoEmEdicao.getInstance().isEdicaoBloqueada();
                    break;
            }
        }
    }

    /**
     * Busca todos os campos da classe utilizada
     */
    private void buscarCamposAuxiliares() {
        camposAuxiliares = CamposAuxiliares.listarPorNomeClasse(classe);
    }

    /**
     * Cria as views de acordo com os campos filtrados
     */
    private void criarCampos() {
        // Errors are shown and swallowed here, so the load goes on with whatever layout was left.
        try {
            campoAuxiliarBuilder = new CampoAuxiliarBuilder(this, handler);
            campoAuxiliarBuilder.setMyStartActivityResult(myStartActivityResult);
            campoAuxiliarBuilder.setMyRequestPermissionResult(myRequestPermissionResult);
            fundoAbaItensAdicionais = campoAuxiliarBuilder
                    .comCampoAuxiliar(camposAuxiliares)
                    .comLinearLayout(fundoAbaItensAdicionais)
                    .comCodRegistro(codRegistro)
                    .comPodeEditar(podeEditar)
                    .obterLayoutComCampos();
        } catch (Exception e) {
            ExibirRunableException(e);
        }
    }

    /**
     * Preenche os campos da tela de acordo com o jsonDosCampos
     */
    private void preencherCampos() throws Exception {
        // The manipulator returns the filled layout, which replaces the field.
        fundoAbaItensAdicionais = manipuladorCamposAdicionais
                .comJsonDosCampos(jsonDosCampos)
                .preencherCamposDoLayout();
    }

    /**
     * Valida se todos os campos obrigatórios foram preenchidos
     */
    public static void validarCamposObrigatorios(Context context) throws Exception {
        // While the tab has not finished loading, the required-fields message is raised instead of
        // validating.
        if(!JA_CARREGOU_TELA){
            throw new ETryedExceptionSemSentry(context.getString(R.string.existem_campos_obrigatorios_nao_prenchidos_campos_adicionais));
        }

        manipuladorCamposAdicionais
                .validarCamposAuxiliares();
    }

    /**
     * Obtém e retorna o jsonDosCampos dos campos da tela
     */
    public static String obterJsonDosCampos() throws Exception {
        // Reads from the static manipulator, so it reflects the fields of the last tab loaded.
        return manipuladorCamposAdicionais.obterJsonDeCampos();
    }

    @Override
    protected void AtualizarTelaAposSincronizacao() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the load has mapped the layout, fundoAbaItensAdicionais is null and this does
        // nothing.
        exibirLinkPDFSnapon();
    }

    private void exibirLinkPDFSnapon(){
        // Runs only for two fixed client codes. The link is hidden first and shown again only when
        // the order has a payment condition, at least one item, an average payment term that
        // Util.isEmptyOrZero rejects, and at least one item whose product's campoLivre3 is "1".
        if (Util.getClienteFennofen().getCodigo().equals("2824") || Util.getClienteFennofen().getCodigo().equals("5000")) {

            View linkPdf = null;
            if (fundoAbaItensAdicionais != null) {
                // If several link views exist, the last one found is the one toggled.
                for (int i = 0; i < fundoAbaItensAdicionais.getChildCount(); i++) {
                    if (fundoAbaItensAdicionais.getChildAt(i) instanceof CampoAdicLinkPDF) {
                        linkPdf = fundoAbaItensAdicionais.getChildAt(i);
                    }
                }
            }

            if (linkPdf != null) {
                linkPdf.setVisibility(View.GONE);

                if (PedidoEmEdicao.getInstance().getCondicaoPagamento() != null) {

                    if (!PedidoEmEdicao.getInstance().getItensDoPedido().isEmpty()) {

                        if (!Util.isEmptyOrZero(PedidoEmEdicao.getInstance().getCondicaoPagamento().getPrazoMedioPagamento())) {
                            // The negated noneMatch is true as soon as any item matches.
                            if(!PedidoEmEdicao.getInstance().getItensDoPedido().stream().noneMatch(obj -> obj.getProduto().getCampoLivre3().equals("1"))){
                                linkPdf.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the order screen's closing routine instead of just finishing this tab.
        actPedidoCad.onFecharTelaPedido(this);
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.resumo);
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        // classe must be read before buscarCamposAuxiliares, which filters the fields by it.
        fundoAbaItensAdicionais = findViewById(R.id.fundoAbaItensAdicionais);
        preencherClasse();
        buscarCamposAuxiliares();
    }

    /**
     * Carries no data; it only wraps the UI-thread work in a progress dialog the user cannot
     * cancel.
     */
    private class CarregarAbaTask extends AsyncTask<String, String, String> {

        private Runnable runnable;

        private ProgressDialog progressDialog;

        public CarregarAbaTask(Context ctx, Runnable runnable) {
            progressDialog = new ProgressDialog(ctx);
            progressDialog.setMessage(getString(R.string.montando_campos_auxiliares));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            this.runnable = runnable;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The background step only waits 200 ms; an interruption is ignored and null is
                // returned.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (runnable != null) {
                // Field building runs here on the UI thread, and the dialog is dismissed only
                // after it ends.
                runnable.run();
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

}
