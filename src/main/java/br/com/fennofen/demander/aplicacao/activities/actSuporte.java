/*
 * The support screen lists the items built by CriacaoItensDoSuporte, each drawn by
 * ItemSuporteAdapter with its icon, title and subtitle. A row tap passes the ItemSuporte to
 * executar, which switches on its code to open a screen, start a background task or dialog, or
 * copy the device's Android ID. The wipe-and-sync item first asks for confirmation, then
 * re-authenticates the logged-in seller with data clearing on, and on success opens the sync
 * screen. Failures in setup and in each action are shown as an exception alert and the screen
 * stays open.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyBaseAdapter;
import br.com.fennofen.demander.aplicacao.base.MyListActivity;
import br.com.fennofen.demander.aplicacao.tasks.AutenticarVendedorTask;
import br.com.fennofen.demander.aplicacao.tasks.CompactacaoBancoRealmTask;
import br.com.fennofen.demander.aplicacao.tasks.GeracaoBackupDatabasesTask;
import br.com.fennofen.demander.aplicacao.tasks.GeracaoZipBackupPedidosTask;
import br.com.fennofen.demander.aplicacao.tasks.RecriarIndicesTask;
import br.com.fennofen.demander.dominio.models_utilitarios.ItemSuporte;
import br.com.fennofen.demander.infraestrutura.interfaces.IOnPostExecute;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.fotos.DialogSincronizacaoFotosProduto;
import br.com.fennofen.demander.negocio.sincronizacao.SincronizacaoArquivoTxt;
import br.com.fennofen.demander.negocio.suporte.CriacaoItensDoSuporte;

import java.util.List;

/**
 * The support tools (CriacaoItensDoSuporte): each item runs the task, screen or call its code names.
 */
public class actSuporte extends MyListActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout must be set first, because inflarCabecalho and MapearCampos look up views
            // inside it.
            setContentView(R.layout.suporte);
            inflarCabecalho();
            MapearCampos();
            findViewById(R.id.btnFechar).setOnClickListener(this);
            // The row's ItemSuporte comes from the adapter through getItemAtPosition, so the
            // handler works on items and not on positions.
            getListView().setOnItemClickListener((lista, linha, posicao, id) -> executar((ItemSuporte) lista.getItemAtPosition(posicao)));
            // Fills the list once, at creation.
            Pesquisar();
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    @Override
    protected void Pesquisar() {
        // Each call builds a fresh item list and a new adapter, replacing whatever the list showed
        // before.
        setListAdapter(new ItemSuporteAdapter(this, new CriacaoItensDoSuporte().montarListaItensSuporte()));
    }

    private void executar(ItemSuporte item) {
        try {
            // A code with no matching case does nothing. Any exception thrown by the chosen action
            // reaches the catch below.
            switch (item.getCodigo()) {
                case CriacaoItensDoSuporte.FALAR_COM_SUPORTE_WHATSAPP:
                    actSincronizacao.enviarMensagenNoWhatsapp(this);
                    break;
                case CriacaoItensDoSuporte.BACKUP_PEDIDOS:
                    startActivity(new Intent(this, actBackupPedidos.class));
                    break;
                case CriacaoItensDoSuporte.LIMPAR_BASE_E_SINC:
                    // Only the positive button runs limparBaseESincronizar, so the data is cleared
                    // only after the user confirms. The item's own title and subtitle become the
                    // question.
                    MetodosBaseActivity.ExibeDialogDoisBotoes(this, item.getTitulo(), item.getSubTitulo(), RString.obter(R.string.Sim),
                            RString.obter(R.string.Nao), (dialog, which) -> limparBaseESincronizar(), null);
                    break;
                case CriacaoItensDoSuporte.OTIMIZAR_DESEMPENHO:
                    new RecriarIndicesTask(this).execute();
                    break;
                case CriacaoItensDoSuporte.ENVIAR_BACKUP:
                    // The builder asks for a compacted backup of the databases that the user can
                    // share once it is ready.
                    new GeracaoBackupDatabasesTask().setContext(this).compactar().podeCompartilhar().execute();
                    break;
                case CriacaoItensDoSuporte.BACKUP_PEDIDOS_TXT:
                    new GeracaoZipBackupPedidosTask(this).execute();
                    break;
                case CriacaoItensDoSuporte.COMPACTAR_REALM:
                    new CompactacaoBancoRealmTask().setContext(this).execute();
                    break;
                case CriacaoItensDoSuporte.BAIXAR_FOTOS:
                    new DialogSincronizacaoFotosProduto().setContext(this).executar();
                    break;
                case CriacaoItensDoSuporte.SINCRONIZAR_ARQUIVO_TXT:
                    new SincronizacaoArquivoTxt().setActivity(this).executar();
                    break;
                case CriacaoItensDoSuporte.COPIAR_ANDROID_ID:
                    // The ID goes to the clipboard first, and only then is the toast confirming
                    // the copy shown.
                    Util.copiarParaClipboard(this, Util.getAndroidID(this));
                    ExibeMensagemToast(RString.obter(R.string.suporte_copiar_clipboard));
                    break;
            }
        } catch (Exception e) {
            ExibeExceptionAlert(e);
        }
    }

    /**
     * The local data is wiped (the seller's password kept for the new login), the seller logs in
     * again and a full sync runs.
     */
    private void limparBaseESincronizar() {
        // Authenticates again with the logged-in seller's email, with
        // setLimparDadosExistentes(true) so existing data is cleared. Nothing else happens until
        // one of the callbacks below runs.
        new AutenticarVendedorTask().setContext(this).setEmail(Util.getVendedorLogado().getEmail()).setLimparDadosExistentes(true)
                .setiOnPostExecute(new IOnPostExecute() {
                    @Override
                    public void onSucess() {
                        // Runs only after authentication succeeds. The sincronizar extra is true,
                        // and the sync screen is started for a result under
                        // RequestCode.ACT_SINCRONIZACAO.
                        startActivityForResult(new Intent(actSuporte.this, actSincronizacao.class).putExtra("sincronizar", true),
                                RequestCode.ACT_SINCRONIZACAO);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed authentication is shown as an alert, and the sync screen is not
                        // opened.
                        ExibeExceptionAlert(e);
                    }
                }).execute();
    }

    /**
     * Draws each support item into a row_item_suporte row.
     */
    class ItemSuporteAdapter extends MyBaseAdapter<ItemSuporte> {

        ItemSuporteAdapter(Context context, List<ItemSuporte> lista) {
            // The Handler is created on the thread that builds the adapter, here the UI thread,
            // because Pesquisar runs from onCreate.
            super(context, new android.os.Handler(), lista);
        }

        @Override
        protected void montarViewRegistro() {
            ((ImageView) view.findViewById(R.id.imgItemSuporte)).setImageResource(obj.getDrawable());
            preencherTextView(view, R.id.tvTituloItemSuporte, obj.getTitulo());
            preencherTextView(view, R.id.tvSubTituloItemSuporte, obj.getSubTitulo());
        }

        @Override
        protected int setViewResource() {
            return R.layout.row_item_suporte;
        }
    }

    @Override
    public void onClick(View v) {
        // btnFechar is the only button this screen handles.
        if (v.getId() == R.id.btnFechar)
            finish();
    }

    @Override
    protected String getTituloTela() {
        // The header title that inflarCabecalho shows.
        return getString(R.string.inicio_suporte);
    }
}
