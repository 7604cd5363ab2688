/*
 * Runs the app's data synchronization from a screen that shows a newest-first log of progress
 * messages. The sync button first flags orders for export when needed. It may open a
 * pending-orders screen for confirmation, then startSync disables the buttons, takes the wake lock
 * and runs the import on a new thread (run). That thread writes to the shared log list only
 * through the main-thread handler. The static instance lets other code append log lines while the
 * screen exists. Closing returns the launching intent with a SUCESSO flag telling whether a sync
 * finished successfully here.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.adapter.LogSincronizacaoAdapter;
import br.com.fennofen.demander.aplicacao.base.LogSincronizacao;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.aplicacao.base.MyListActivity;
import br.com.fennofen.demander.aplicacao.tasks.GeracaoBackupDatabasesTask;
import br.com.fennofen.demander.aplicacao.tasks.GeracaoBackupDatabasesWhatsAppTask;
import br.com.fennofen.demander.aplicacao.tasks.GeracaoZipBackupPedidosTask;
import br.com.fennofen.demander.aplicacao.tasks.GeracaoZipBackupPedidosWhatsAppTask;
import br.com.fennofen.demander.aplicacao.tasks.RecriarIndicesTask;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.ObrigatoriedadeCampo;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.actions_menu.DialogActionMenu;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.exception.ESincExceptionSemSentry;
import br.com.fennofen.demander.infraestrutura.exception.Status500Exception;
import br.com.fennofen.demander.infraestrutura.maps.UltimaPosicaoGeografica;
import br.com.fennofen.demander.infraestrutura.services.MyBackgroundWorkers;
import br.com.fennofen.demander.infraestrutura.sinc.Sincronizacao;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.ValidarTelefoneIsWhatsapp;
import br.com.fennofen.demander.negocio.autenticacao.uc.UcExisteExportacaoPendente;
import br.com.fennofen.demander.negocio.autenticacao.uc.UcIrParaTelaMainOuFlutter;
import br.com.fennofen.demander.negocio.fotos.DialogSincronizacaoFotosProduto;
import br.com.fennofen.demander.negocio.whatsapp.AbrirWhatsapp;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ESincException;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.util.Data;

import java.util.ArrayList;
import java.util.List;

public class actSincronizacao extends MyListActivity implements View.OnClickListener, Runnable {

    /**
     * Created while the activity is constructed on the main thread, so every runnable posted to it
     * runs on the UI thread; the background sync thread uses it for every view update.
     */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so
     * destroying an older screen does not unregister a newer one.
     */
    private static actSincronizacao instance;

    private ListView lv;
    /**
     * Holds the log newest-first: every entry is inserted at index 0 and the list is scrolled back
     * to the top.
     */
    private List<LogSincronizacao> listaLog;
    private LogSincronizacaoAdapter adapter;

    private MyButton btnSincronizar;
    private MyButton btnFechar;
    private MyButton btnMenuContexto;
    private MyButton btnFalarComSuporte;
    private TextView tvDataHoraUltimaSincronizacao;
    private CheckBox cbSincFotos;

    /**
     * When false, run skips the success line, the seller messages and the whole final UI block,
     * including saving the last-sync time and the success flag.
     */
    public static boolean ExibirFimSincronizacao = true;
    /**
     * Created fresh on each startSync; dialog is also handed to Sincronizacao and dismissed in
     * run's finally block if showing.
     */
    public static ProgressDialog dialog;
    public static ProgressDialog progressDownload;
    public static ProgressDialog progressEnvio;

    /**
     * Stays null when the system returns no PowerManager; startSync acquires it only when present.
     */
    private PowerManager.WakeLock wl;

    private RecriarIndicesTask threadRecriarIndices;

    /**
     * Request code that links the pending-orders screen's result back to onActivityResult.
     */
    private final int TELA_PEDIDOS_PENDENTES = 100;
    /**
     * Becomes true only inside the posted success block of run, and is what the close button
     * returns as SUCESSO.
     */
    private boolean sincronizouComSucesso = false;
    /**
     * Read from the JaSincronizou preference in MapearCampos; false makes atualizarCheckBoxFotos
     * eligible to pre-check the photos box.
     */
    private boolean isSincronizado = false;
    /**
     * Snapshot of the checkbox taken on the UI thread in startSync, so BaixarFotosProdutos on the
     * worker thread never reads the view.
     */
    private boolean sincronizarFotosProdutos = false;
    public static UltimaPosicaoGeografica ultimaPosicaoGeografica;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            instance = this;
            ActivityUtils.setContentView(this, R.layout.sincronizacao);
            inflarCabecalho();
            // Must run before PrecisaSincronizar, which clicks btnSincronizar and needs its
            // listener set, and before CarregaDataHoraUltimaSincronizacao, which writes to the
            // mapped text view.
            MapearCampos();
            PrecisaSincronizar();
            CarregaDataHoraUltimaSincronizacao();
            ultimaPosicaoGeografica = new UltimaPosicaoGeografica(this, this);
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    @Override
    protected void onDestroy() {
        if(instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Location tracking runs only while the screen is visible and is stopped again in onStop.
        if(ultimaPosicaoGeografica != null) ultimaPosicaoGeografica.iniciar();
        super.onStart();
    }

    @Override
    protected void onStop() {
        if(ultimaPosicaoGeografica != null) ultimaPosicaoGeografica.parar();
        super.onStop();
    }

    /**
     * With no saved value the text view is left untouched, keeping whatever visibility the layout
     * gives it.
     */
    private void CarregaDataHoraUltimaSincronizacao() {
        String dataUltimaSincro = Preferences.getPreference(Preferences.Config.DataHoraUltimaSincronizacao, "");
        if(!dataUltimaSincro.isEmpty()){
            tvDataHoraUltimaSincronizacao.setText(String.format("%s %s", getString(R.string.ultima_sincronizacao_), dataUltimaSincro));
            tvDataHoraUltimaSincronizacao.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callable from any thread because the list change is posted to the main handler; null or
     * empty messages are dropped, and entries get result code 0.
     */
    public static void adicionarLogNaTela(String pensagem){
        if(instance == null) return;
        if(pensagem == null || pensagem.isEmpty()) return;
        // instance is read again when the runnable executes, so if the screen was destroyed in
        // between, the resulting exception is swallowed and the message is lost.
        instance.handler.post(() -> {
            try {
                instance.listaLog.add(0, new LogSincronizacao(pensagem, 0));
                instance.adapter.notifyDataSetChanged();
                instance.lv.scrollTo(0, 0);
            } catch (Exception ignored) {

            }
        });
    }

    @Override
    protected void MapearCampos() {
        super.MapearCampos();
        ((MyButton)findViewById(R.id.btnNovo)).setVisibility(View.GONE);

        btnSincronizar = (MyButton) findViewById(R.id.btnSincronizar);
        btnSincronizar.setOnClickListener(this);
        btnSincronizar.setImageRight(R.drawable.btn_menu_sincronizar);
        btnMenuContexto = (MyButton) findViewById(R.id.btnMenuContexto);
        btnMenuContexto.setOnClickListener(this);
        btnMenuContexto.setImageRight(R.drawable.mais_opcoes);
        cbSincFotos = (CheckBox) findViewById(R.id.cbSincFotos);
        TextView tvSincFotos = (TextView) findViewById(R.id.tvSincFotos);
        // Tapping the label toggles the checkbox, so the text acts as part of the control.
        tvSincFotos.setOnClickListener(aoClicarEmSincronizarFotos());

        btnFechar = (MyButton) findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(this);

        // The support button may be absent from the layout, hence the null check here and in
        // ajustarVisibilidadeBotaoSuporte.
        btnFalarComSuporte = findViewById(R.id.btnFalarComSuporte);
        if(btnFalarComSuporte != null){
            btnFalarComSuporte.setOnClickListener(this);
            ajustarVisibilidadeBotaoSuporte();
        }

        tvDataHoraUltimaSincronizacao = findViewById(R.id.tvDataHoraUltimaSincronizacao);

        ((TextView)findViewById(R.id.tvDescIMEI)).setText(Util.getAndroidID(this));
        ((TextView)findViewById(R.id.tvDescEmailVendedor)).setText(Util.getVendedorLogado().getEmail());

        lv = getListView();
        listaLog = new ArrayList<>();
        adapter = new LogSincronizacaoAdapter(this, listaLog);
        setListAdapter(adapter);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        isSincronizado = Preferences.getPreferenceAsBoolean(Preferences.Config.JaSincronizou);

        if (powerManager != null) {
            // A dim-screen wake lock keeps the device awake while the sync thread runs; it is
            // acquired in startSync and released in run's finally block.
            wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        }
    }

    /**
     * Flips the checkbox state: checked becomes unchecked and vice versa.
     */
    private View.OnClickListener aoClicarEmSincronizarFotos() {
        return view -> {
            if(cbSincFotos.isChecked()) {
                cbSincFotos.setChecked(false);
            } else {
                cbSincFotos.setChecked(true);
            }
        };
    }

    /**
     * A launching intent with the boolean extra sincronizar set to true starts a sync at once,
     * through the same path as a button press.
     */
    public void PrecisaSincronizar(){
        boolean temExtra = getIntent().getBooleanExtra("sincronizar", false);
        if(temExtra) btnSincronizar.performClick();
    }

    @Override
    public void onClick(View v) {
        try {
            if(v.getId() == R.id.btnSincronizar){
                checkPedidosPendentes();
            } else if (v.getId() == R.id.btnFechar) {
                // Reuses the launching intent as the result, so the caller gets its own extras
                // back plus SUCESSO.
                Intent dados = getIntent();
                dados.putExtra("SUCESSO", sincronizouComSucesso);
                setResult(RESULT_OK, dados);
                finish();
            } else if(v.getId() == R.id.btnMenuContexto){
                exibirDialogActionMenu();
            } else if(v.getId() == R.id.btnFalarComSuporte){
                enviarMensagenNoWhatsapp(this);
            }
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * Six entries, each bound to a method of this screen that starts a backup, an index rebuild or
     * a photo sync.
     */
    private void exibirDialogActionMenu() {
        List<ItemActionMenu> listaItens = new ArrayList<>();

        listaItens.add(new ItemActionMenu(RString.obter(R.string.gerar_backup_para_compartilhar), this::EnviarBackupPorEmail));
        listaItens.add(new ItemActionMenu(RString.obter(R.string.enviar_backup_por_whatsapp), this::EnviarBackupPorWhatsApp));
        listaItens.add(new ItemActionMenu(RString.obter(R.string.enviar_backup_pedidos_por_email), this::enviarZipBackupPedidos));
        listaItens.add(new ItemActionMenu(RString.obter(R.string.enviar_backup_pedidos_por_whatsapp), this::enviarZipBackupPedidosWhatsApp));
        listaItens.add(new ItemActionMenu(RString.obter(R.string.melhorar_desempenho_do_sistema), this::MelhorarDesempenho));
        listaItens.add(new ItemActionMenu(RString.obter(R.string.sincronizar_fotos), this::sincronizarFotosProduto));

        new DialogActionMenu()
        .setContext(this)
        .setListaItensActionMenu(listaItens)
        .executar();
    }

    void sincronizarFotosProduto() {
        DialogSincronizacaoFotosProduto dialogSincronizacaoFotosProduto;
        dialogSincronizacaoFotosProduto = new DialogSincronizacaoFotosProduto();
        dialogSincronizacaoFotosProduto.setContext(this).executar();
    }

    private void enviarZipBackupPedidos() {
        new GeracaoZipBackupPedidosTask(this).execute();
    }

    private void enviarZipBackupPedidosWhatsApp() {
        new GeracaoZipBackupPedidosWhatsAppTask(this).execute();
    }

    public void EnviarBackupPorEmail() {
        new GeracaoBackupDatabasesTask()
        .setContext(actSincronizacao.this)
        .compactar()
        .podeCompartilhar()
        .execute();
    }

    public void EnviarBackupPorWhatsApp() {
        new GeracaoBackupDatabasesWhatsAppTask()
        .setContext(actSincronizacao.this)
        .compactar()
        .execute();
    }

    /**
     * Any previous index-rebuild task is cancelled with interruption before a new one starts, so
     * only the latest one is referenced.
     */
    public void MelhorarDesempenho() {
        try {
            if (threadRecriarIndices != null) {
                threadRecriarIndices.cancel(true);
            }
            threadRecriarIndices = new RecriarIndicesTask(actSincronizacao.this);
            threadRecriarIndices.execute();
        } catch (Exception ex) {
            ExibeExceptionAlert(ex);
        }
    }

    /**
     * The pending-orders screen is shown only when the sync was not auto-started by the
     * sincronizar extra, an earlier initial sync succeeded, the client enables the release screen,
     * and at least one order still needs exporting; every other case syncs directly.
     */
    private void checkPedidosPendentes(){
        // Runs first, so orders flagged here are already marked when the export list is read
        // below.
        setarExportacaoDePedidosPendentesSePrecisa();

        boolean temExtra = getIntent().getBooleanExtra("sincronizar", false);
        if(!temExtra
            && Preferences.getPreferenceAsBoolean(Preferences.Config.sincronizacaoInicialSucesso, false)
            && Util.getClienteFennofen().isExibirTelaLiberacaoPedidos()
        ) {
            List<Pedido> pedidos = PedidoDAO.getInstance().ListarPrecisaExportar();
            if (pedidos.size() > 0){
                Intent intent = new Intent(this, actListPedidoPendentes.class);
                // The sync then continues only if that screen returns RESULT_OK (see
                // onActivityResult); any other result leaves it unstarted.
                startActivityForResult(intent, TELA_PEDIDOS_PENDENTES);
            } else {
                startSync();
            }
        } else {
            startSync();
        }
    }

    /**
     * When the send-on-next-sync field is unused or mandatory, the user cannot choose per order,
     * so every order from ListarPrecisaExportar is flagged, released for export and saved one at a
     * time.
     */
    private void setarExportacaoDePedidosPendentesSePrecisa(){
        int obrigatoriedade = ObrigatoriedadeCampo.getObrigatoriedade("actPedidoCad", "cbEnviarPedidoNaProximaSincronizacao");
        if (obrigatoriedade == ObrigatoriedadeCampo.NAO_UTILIZADO || obrigatoriedade == ObrigatoriedadeCampo.OBRIGATORIO) {
            List<Pedido> pedidos = PedidoDAO.getInstance().ListarPrecisaExportar();
            for(Pedido p : pedidos){
                p.setPrecisaExportar(true);
                p.liberarPedidoParaExportacao(true);
                PedidoDAO.getInstance().salvar(p);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK && requestCode == TELA_PEDIDOS_PENDENTES){
            startSync();
        }
    }

    @SuppressWarnings("deprecation")
    private void startSync(){
        if(wl != null) wl.acquire();
        btnSincronizar.setEnabled(false);
        btnFechar.setEnabled(false);
        btnMenuContexto.setEnabled(false);
        dialog = new ProgressDialog(this);
        dialog.setTitle(getString(R.string.Sincronizando));
        dialog.setCancelable(false);

        progressDownload = new ProgressDialog(this);
        progressDownload.setCancelable(false);

        progressEnvio = new ProgressDialog(this);
        progressEnvio.setCancelable(false);

        // The start line goes to the log before the thread starts, so it is always the oldest
        // entry of this run.
        AtualizaProgressoSucesso(String.format(getString(R.string.Sincronizacao_iniciada_X), DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora())));
        // Must run before the snapshot on the next line, since it may check the box automatically.
        atualizarCheckBoxFotos();
        sincronizarFotosProdutos = cbSincFotos.isChecked();

     	// The activity itself is the Runnable, so run executes off the UI thread.
     	new Thread(this).start();
    }

    /**
     * Worker-thread body: import, optional photo download, then a posted success block; any
     * exception is reported as an error line and re-enables closing; the finally block always
     * re-enables the buttons and releases the wake lock.
     */
    @Override
    public void run() {
        try {
            String path = null;
            // Without the extra, null is passed to Importar.
            if(getIntent().hasExtra("path_arquivo_sincronizacao")){
                path = getIntent().getStringExtra("path_arquivo_sincronizacao");
            }
            // A false result only adds an error line; the run still continues to photos and the
            // success messages.
            if(!Importar(path)){
                AtualizaProgressoErroSemSentry(getString(R.string.NenhumRegistroImportado));
            }

            BaixarFotosProdutos();
            if(ExibirFimSincronizacao){
                AtualizaProgressoSucesso(String.format(getString(R.string.Sincronizacao_concluida_com_sucesso_X), DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora())));
                exibirMensagensAoVendedor();
                // Everything in this block touches views or dialogs, so it is posted to the main
                // thread.
                handler.post(() -> {
                    if(Preferences.getPreferenceAsBoolean(Preferences.Config.SenhaVendedorAlterada)){
                        ExibeMensagemAlert(getString(R.string.A_sua_senha_foi_alterada_pelo_servidor_Para_proximo_login_utilize_sua_senha_nova));
                    }

                    String dataHoraAgora = DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora());
                    // The last-sync time is saved only when the formatted value is non-empty, then
                    // reloaded into the label.
                    if(!Util.isEmpty(dataHoraAgora)){
                        Preferences.SavePreference(Preferences.Config.DataHoraUltimaSincronizacao, dataHoraAgora);
                    }

                    CarregaDataHoraUltimaSincronizacao();

                    sincronizouComSucesso = true;
                    // Order matters: self-migration is tried first, then the migration dialog, and
                    // the plain success alert appears only when neither took over.
                    if(migrarParaFlutterPorContaPropriaAposSincronizacaoSeNecessario()){
                        return;
                    }
                    if(exibirDialogMigracaoFlutterSeNecessario()){
                        return;
                    }
                    ExibeMensagemAlert(getString(R.string.Sincronizacao_concluida_com_sucesso_));
                });
            }
        } catch (Exception e) {
            MyException.capturarException(e);
            MyBaseApplication.setLastException(e);
            handler.post(() -> {
                ocultarExceptionClassName();
                AtualizaProgressoErro(MyBaseApplication.getLastException().getMessage());
                btnFechar.setEnabled(true);
                Util.deslogarUsuarioInativoSePrecisar(this);
            });
        } finally {
            // Runs on the worker thread before the UI block below is posted, whatever the outcome.
            MyApplication.resetarClienteFennofen();
            handler.post(() -> {
                btnSincronizar.setEnabled(true);
                btnFechar.setEnabled(true);
                btnMenuContexto.setEnabled(true);
                ajustarVisibilidadeBotaoSuporte();
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            });
            wl.release();
        }
    }

    /**
     * Matches the exact class name against five sync exception types, so a subclass of any of them
     * returns false.
     */
    private boolean ocultarExceptionClassName() {
        String className = MyBaseApplication.getLastException().getClass().getName();
        return className.equals(ESincException.class.getName()) || className.equals(ESincExceptionSemSentry.class.getName()) || className.equals(ETryedException.class.getName()) || className.equals(ETryedExceptionSemSentry.class.getName()) || className.equals(Status500Exception.class.getName());
    }

    /**
     * Lines from Sincronizacao prefixed with ERRO= are logged as errors with that text removed;
     * for example ERRO=Falha becomes Falha. Others use code 3. replace removes every occurrence,
     * not just the prefix.
     */
    private void exibirMensagensAoVendedor() {
        if(Sincronizacao.listaMensagensAoVendedor != null){
            for (String mensagem : Sincronizacao.listaMensagensAoVendedor){
                if(mensagem.startsWith("ERRO=")){
                    AtualizaProgressoErroSemSentry(mensagem.replace("ERRO=", ""));
                } else {
                    AtualizaProgressoComMensagem(mensagem);
                }
            }
        }
    }

    /**
     * A new Sincronizacao is built per call with this screen's handler, list view, dialog, adapter
     * and log list, so its output lands in the same log.
     */
    public boolean Importar(String pathOrigem) throws Exception {
        Sincronizacao sinc = new Sincronizacao(this, handler, lv, dialog, adapter, listaLog);
        return sinc.Executar(pathOrigem);
    }

    /**
     * Acts only when the launching intent asks for migration after sync; if exports are still
     * pending it shows an alert and returns true so no success alert follows.
     */
    private boolean migrarParaFlutterPorContaPropriaAposSincronizacaoSeNecessario(){
        boolean temExtra = getIntent().getBooleanExtra("migrarFlutterAposSincronizacao", false);
        if(!temExtra){
            return false;
        }

        UcExisteExportacaoPendente existeExportacaoPendente = new UcExisteExportacaoPendente();
        if(existeExportacaoPendente.executar()){
            ExibeMensagemAlert(RString.obter(R.string.nao_foi_possivel_exportar_todos_os_dados_para_migracao_flutter));
            return true;
        }

        new UcIrParaTelaMainOuFlutter()
        .setActivity(this)
        .migrarPorContaPropriaAgora();
        return true;
    }

    /**
     * Returns false without showing anything when migration is not allowed; otherwise shows a
     * non-cancellable dialog whose single button saves the already-shown flag and migrates.
     */
    private boolean exibirDialogMigracaoFlutterSeNecessario(){
        UcIrParaTelaMainOuFlutter ucIrParaTelaMainOuFlutter = new UcIrParaTelaMainOuFlutter()
        .setActivity(this);

        if(!ucIrParaTelaMainOuFlutter.podeMigrar()){
            return false;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(RString.obter(R.string.titulo_dialog_migracao_flutter))
        .setMessage(RString.obter(R.string.mensagem_dialog_migracao_flutter))
        .setCancelable(false)
        .setPositiveButton(RString.obter(R.string.botao_dialog_migracao_flutter), (dialogInterface, which) -> {
            Preferences.SavePreference(Preferences.Config.jaExibiuDialogMigracaoFlutterNoLogin, true);
            ucIrParaTelaMainOuFlutter.migrarAgora();
        })
        .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }

    /**
     * Pre-checks photo sync only for client id 100 on a device that has never synced; any
     * exception, including a null id, is ignored and the box keeps its state.
     */
    private void atualizarCheckBoxFotos() {
        try {
            if (Util.getVendedorLogado().getIdClienteFennofen().equals("100") && !isSincronizado){
                cbSincFotos.setChecked(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from run on the worker thread; the exception is recorded and then rethrown so run's
     * catch block also reports it in the log.
     */
    public void BaixarFotosProdutos(){
        try {
            if(sincronizarFotosProdutos){
                new MyBackgroundWorkers().iniciarDownloadFotos();
            }
        } catch (Exception ex) {
            MyException.capturarException(ex);
            MyBaseApplication.setLastException(ex);
            throw ex;
        }
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.Sincronizacao);
    }

    @Override
    protected void Pesquisar() {

    }

    /**
     * Log result codes used in this screen: 1 error, 2 success, 3 plain message, with 0 used by
     * adicionarLogNaTela; this variant also reports the text through MyException.
     */
    private void AtualizaProgressoErro(String msg) {
        MyException.capturarMessagem(msg);
        exibirMensagemNoLog(msg, 1);
    }

    private void AtualizaProgressoErroSemSentry(String msg) {
        exibirMensagemNoLog(msg, 1);
    }

    private void AtualizaProgressoSucesso(String msg) {
        exibirMensagemNoLog(msg, 2);
    }

    private void AtualizaProgressoComMensagem(String msg) {
        exibirMensagemNoLog(msg, 3);
    }

    /**
     * Posted to the main handler so the worker thread can log; new entries go to index 0 and the
     * view scrolls to the top.
     */
    private void exibirMensagemNoLog(String msg, int resultado){
        handler.post(() -> {
            listaLog.add(0, new LogSincronizacao(msg, resultado));
            adapter.notifyDataSetChanged();
            lv.scrollTo(0, 0);
        });
    }

    /**
     * Hidden by default and shown only when a client exists and its support number passes
     * ValidarTelefoneIsWhatsapp.
     */
    private void ajustarVisibilidadeBotaoSuporte(){
        if(btnFalarComSuporte == null) return;
        btnFalarComSuporte.setVisibility(View.GONE);
        ClienteFennofen clienteFennofen = Util.getClienteFennofen();
        if(clienteFennofen != null && ValidarTelefoneIsWhatsapp.executar(clienteFennofen.getNumeroWhatsappSuporte())){
            btnFalarComSuporte.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static so other screens can reuse it; the message template is filled with the seller's name
     * and email and the client's code and description.
     */
    static void enviarMensagenNoWhatsapp(Activity activity){
        new AbrirWhatsapp()
        .setActivity(activity)
        .setTelefone(Util.getClienteFennofen().getNumeroWhatsappSuporte())
        .setMensagem(String.format(
            RString.obter(R.string.ol_sou_s_s_da_empresa_s_gostaria_de_uma_ajuda_relacionada_a)
            , Util.getVendedorLogado().nome
            , Util.getVendedorLogado().email
            , Util.getClienteFennofen().getCodigoEDescricao()
        ))
        .executar();
    }
}
