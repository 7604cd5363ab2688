/*
 * Saves the order held in the PedidoEmEdicao singleton as an AsyncTask, then runs the follow-up
 * dialogs and actions on the UI thread. doInBackground merges temporary data, recalculates,
 * validates, applies blocking, sets the commission and highlighted discount, writes the order,
 * logs it, recalculates any principal order and may create an automatic event. onPostExecute
 * dismisses the progress dialog and queues the credit-limit and block alerts. It then chains event
 * saving, Realm compaction and optional synchronization into a final step that shows a commission
 * dialog, asks for a sales action or runs the caller's Runnable. setActivity and setIEnabledView
 * must be called before execute, because the progress dialog and the final re-enable use them.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actEventoCad;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.MensagemAlerta;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.PosicaoGeografica;
import br.com.fennofen.demander.infraestrutura.interfaces.IEnabledHandler;
import br.com.fennofen.demander.infraestrutura.util.ExibicaoMensagens;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.acaodevenda.CadastroAcaoDeVenda;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.logs.pedido.LogFuncionalidadePedidoController;
import br.com.fennofen.demander.negocio.pedido.FluxoCalculoPedido;
import br.com.fennofen.demander.negocio.pedido.FluxoValidacaoRegrasDoPedido;
import br.com.fennofen.demander.negocio.pedido.FluxoValidacaoSalvarPedido;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.pedido.recalculo.RecalcularPedido;
import br.com.fennofen.demander.negocio.pedido.use_case.UcBloqueiaPedido;
import br.com.fennofen.demander.negocio.politica_horarios_utlizacao.BloqueioOperacao;
import br.com.fennofen.demander.negocio.politica_horarios_utlizacao.ValidacaoPoliticaUtilizacao;
import br.com.fennofen.framework.util.Formatacao;

import java.lang.ref.WeakReference;

/** Salva pedido */
public class SalvaPedidoTask extends AsyncTask<Void, Void, Boolean> {

  /**
   * Held weakly so the task does not keep the activity alive.
   */
  private WeakReference<Activity> activityWeakReference;
  /**
   * Created in onPreExecute on the UI thread and handed to the exception display from the
   * background thread, so errors are shown on the UI thread.
   */
  private Handler handler;
  private ProgressDialog progress;
  private Runnable executarAoFinalizar;
  /**
   * False by default, so a task without setEdicao treats the order as new: an automatic event may
   * be created and a sales action may be requested.
   */
  private boolean isEdicao = false;
  private PosicaoGeografica posicaoGeografica;
  /**
   * Commission of the principal order before and after recalcularPedidoPrincipal; both stay 0
   * unless the saved order is derived and its principal is found, so only then can the two differ
   * and trigger the commission dialog.
   */
  private double comissaoInicialPedidoPrincipal = 0;
  private double comissaoAtualizadaPedidoPrincipal = 0;
  /**
   * Set by recalcularPedidoPrincipal and read by the commission dialog for its order number.
   */
  private Pedido pedidoPrincipal;
  /**
   * Re-enabled when onPostExecute finishes, whatever the result, and again after the commission
   * dialog is clicked.
   */
  private IEnabledHandler enabledView;
  private String uniqueIDPedido;

  public SalvaPedidoTask setEdicao(boolean isEdicao) {
    this.isEdicao = isEdicao;
    return this;
  }

  public SalvaPedidoTask setPosicaoGeografica(PosicaoGeografica posicaoGeografica) {
    this.posicaoGeografica = posicaoGeografica;
    return this;
  }

  public SalvaPedidoTask setActivity(Activity activity) {
    this.activityWeakReference = new WeakReference<>(activity);
    return this;
  }

  public SalvaPedidoTask setExecutarAoFinalizar(Runnable executarAoFinalizar) {
    this.executarAoFinalizar = executarAoFinalizar;
    return this;
  }

  public SalvaPedidoTask setIEnabledView(IEnabledHandler enabledView) {
    this.enabledView = enabledView;
    return this;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    inicializarProgress();
  }

  private void inicializarProgress() {
    handler = new Handler();
    progress = new ProgressDialog(activityWeakReference.get());
    progress.setTitle(activityWeakReference.get().getString(R.string.aguarde));
    progress.setMessage(activityWeakReference.get().getString(R.string.salvando_pedido));
    progress.setCancelable(false);
    progress.show();
  }

  /**
   * Order matters: temporary data is merged before recalculation, recalculation sets commissions
   * before the rule and save validations run, and item commissions are summed after blocking is
   * decided. Any exception aborts the remaining steps, is posted to the UI through handler, and
   * returns false.
   */
  @Override protected Boolean doInBackground(Void... voids) {
    try {

      // Salva os temporarios na lista original
      PedidoEmEdicao.getInstance().salvarDadosTempNoPedido();
      // Substitui o código do preposto, antes de salvar
      PedidoEmEdicao.getInstance().getPedidoOriginal().substituirPreposto();
      // Recalcula o pedido para setar a comissao

      recalcularPedido();
      // popula a classe de limite de crédito com informações do cliente
      PedidoEmEdicao.getInstance().inicializarLimiteDeCredito();
      // executa todas as regras de negócio do pedido
      new FluxoValidacaoRegrasDoPedido().executar();
      // Any exception thrown by this validation stops the task before the order is written.
      FluxoValidacaoSalvarPedido fluxoValidacaoSalvarPedido =
          new FluxoValidacaoSalvarPedido().setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
              .setItensDoPedido(PedidoEmEdicao.getInstance().getItensDoPedido());
      fluxoValidacaoSalvarPedido.executar();
      // Bloqueia o pedido, caso necessário
      validarESetarPedidoCasoBloqueado();
      /*
       * setando o valor total da comissão no pedido
       */
      PedidoEmEdicao.getInstance().getPedidoOriginal().setValorTotalComissao(obterValorDaComissao());
      /*
       * Setando o valor do desconto destacado
       */
      PedidoEmEdicao.getInstance()
          .getPedidoOriginal()
          .setDescontoDestacado(PedidoEmEdicao.getInstance().getValorDescontoDestacado());
      //salva o pedido//
      salvarPedidoNoBancoDeDados();

      // Logged only after a successful write, using the unique ID in effect after any retry in
      // salvarPedidoNoBancoDeDados.
      LogFuncionalidadePedidoController.salvarFuncPedido(
          PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueID());
      // recalcula o pedido principal
      recalcularPedidoPrincipal();
      //Cria evento automatico//
      criarEventoAutomatico();
      return true;
    } catch (Exception e) {
      // Also catches failures from steps after the write, such as event creation, so false can be
      // returned for an order that is already saved.
      MetodosBaseActivity.ExibirRunableException(activityWeakReference.get(), e, handler);
      return false;
    }
  }

  /**
   * Runs the calculation flow on the order and its item list from PedidoEmEdicao, the state shared
   * by every step here.
   */
  private void recalcularPedido() throws Exception {
    new FluxoCalculoPedido().setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
        .setItensDoPedido(PedidoEmEdicao.getInstance().getItensDoPedido())
        .executar();
  }

  /**
   * onPostExecute later shows any block reason found on the order after this step.
   */
  private void validarESetarPedidoCasoBloqueado() throws Exception {
    new UcBloqueiaPedido().setPedido(PedidoEmEdicao.getInstance().getPedidoOriginal())
        .setItensDoPedido(PedidoEmEdicao.getInstance().getItensDoPedido())
        .executar();
  }

  /**
   * On SQLiteConstraintException it assigns the next unique ID from PedidoDAO and calls itself
   * again, repeating until a write succeeds or another exception escapes; a toast then reports
   * that a new unique ID was generated.
   */
  private void salvarPedidoNoBancoDeDados() throws Exception {
    try {
      uniqueIDPedido = PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueID();
      PedidoDAO.getInstance().salvarPedidoAndItens();

    } catch (SQLiteConstraintException e) {
      PedidoEmEdicao.getInstance()
          .getPedidoOriginal()
          .setUniqueID(PedidoDAO.getInstance().GerarProximoUniqueID());
      salvarPedidoNoBancoDeDados();
      MetodosBaseActivity.ExibirRunableToastException(activityWeakReference.get(),
          new Exception(
              RString.obter(activityWeakReference.get(), R.string.foi_gerado_novo_unique_id)),
          handler);
    }
  }

  /**
   * Runs on the UI thread. A false or null result only dismisses the progress dialog; the early
   * return skips super.onPostExecute, but the finally block still re-enables the view.
   */
  @Override protected void onPostExecute(Boolean aBoolean) {
    try {
      if (progress != null && progress.isShowing()) {
        progress.dismiss();
      }
      if (aBoolean != null && aBoolean) {

        ExibicaoMensagens mensagens = new ExibicaoMensagens(activityWeakReference.get());
        // The callback continues with continuarPostExecute; the alerts added below are queued
        // before Executar starts the sequence.
        mensagens.ExecutarNoFinal(() -> {
          try {
            continuarPostExecute();
          } catch (Exception e) {
            MetodosBaseActivity.ExibirRunableException(activityWeakReference.get(), e, new Handler());
          }
        });

        // The credit-limit check uses the order total computed during the background
        // recalculation.
        if (PedidoEmEdicao.getInstance()
            .getValidacaoLimiteDeCredito()
            .precisaAlertar(PedidoEmEdicao.getInstance().getPedidoOriginal().getValorTotalPedido())) {
          mensagens.AddMensagem(new MensagemAlerta().ComTitulo(
                  activityWeakReference.get().getString(R.string.limite_de_credito))
              .ComMensagem(
                  PedidoEmEdicao.getInstance()
                      .getValidacaoLimiteDeCredito()
                      .montarMensagemAlerta(
                          PedidoEmEdicao.getInstance().getPedidoOriginal().getValorTotalPedido()))
              .setPositiveButtonTexto(activityWeakReference.get().getString(R.string.entendi)));
        }

        String motivoBloqueio =
            PedidoEmEdicao.getInstance().getPedidoOriginal().getMotivoBloqueio();
        // The attention alert is added only when the block reason is non-empty.
        if (Util.isNotEmpty(motivoBloqueio)) {
          mensagens.AddMensagem(new MensagemAlerta().ComTitulo(
                  activityWeakReference.get().getString(R.string.atencao))
              .ComMensagem(motivoBloqueio)
              .setPositiveButtonTexto(activityWeakReference.get().getString(R.string.ok)));
        }

        mensagens.Executar();
      } else {
        return;
      }
    } catch (Exception e) {
      MetodosBaseActivity.ExibirRunableException(activityWeakReference.get(), e, new Handler());
    } finally {
      enabledView.habilitar();
    }
    super.onPostExecute(aBoolean);
  }

  private void recalcularPedidoPrincipal() throws Exception {

    // Só age se o pedido atual for principal ou derivado de um principal. O pedido principal é
    // recalculado; caso o pedido atual seja derivado, guarda a comissão do principal antes e
    // depois do recálculo, para alertar o usuário que seu pedido principal teve modificação

    boolean isPedidoPrincipal = PedidoDAO.getInstance()
        .isPedidoPrincipal(PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueID());

    if (Util.isNotEmpty(PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueIDPedidoPrincipal())
        || isPedidoPrincipal) {

      if (!isPedidoPrincipal) {//Estamos em um pedido derivado.

        pedidoPrincipal = PedidoDAO.getInstance()
            .FindOneByUniqueID(PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueIDPedidoPrincipal());

        if (pedidoPrincipal != null) {
          comissaoInicialPedidoPrincipal = pedidoPrincipal.getValorTotalComissao();
        }
      } else {
        pedidoPrincipal = PedidoEmEdicao.getInstance().getPedidoOriginal();
      }

      // A derived order whose principal is not found skips recalculation, leaving both commission
      // fields at 0.
      if (pedidoPrincipal != null) {
        RecalcularPedido recalcularPedido =
            new RecalcularPedido(pedidoPrincipal, pedidoPrincipal.getItensPedido());
        recalcularPedido.executar();
      }

      // The principal is read from the database again after recalculation so its stored commission
      // is compared; for example 120.00 before and 95.00 after makes the commission dialog
      // eligible.
      if (!isPedidoPrincipal) {
        pedidoPrincipal = PedidoDAO.getInstance()
            .FindOneByUniqueID(PedidoEmEdicao.getInstance().getPedidoOriginal().getUniqueIDPedidoPrincipal());

        if (pedidoPrincipal != null) {
          comissaoAtualizadaPedidoPrincipal = pedidoPrincipal.getValorTotalComissao();
        }
      } else {
        pedidoPrincipal = PedidoEmEdicao.getInstance().getPedidoOriginal();
      }
    }
  }

  /**
   * Sums each item's total commission, e.g. 10.50 and 4.50 give 15.00; an empty item list gives 0.
   */
  private double obterValorDaComissao() {
    double comissaoTotal = 0;
    for (ItemPedido item : PedidoEmEdicao.getInstance().getItensDoPedido()) {
      comissaoTotal += item.getValorTotalComissao();
    }
    return comissaoTotal;
  }

  /**
   * Only for new orders with a known position. A null latitude or longitude stays 0; a present
   * value is trimmed, passed through Util.parseLatitudeLongitude and parsed with
   * Double.parseDouble, which throws NumberFormatException on non-numeric text and makes
   * doInBackground return false after the save.
   */
  private void criarEventoAutomatico() {
    if (!isEdicao) {
      if (this.posicaoGeografica != null) {
        double latitude = 0, longitude = 0;
        if (posicaoGeografica.getLatitude() != null) {
          String latitudeStr =
              Util.parseLatitudeLongitude(this.posicaoGeografica.getLatitude().trim());
          latitude = Double.parseDouble(latitudeStr);
        }
        if (posicaoGeografica.getLongitude() != null) {
          String longitudeStr =
              Util.parseLatitudeLongitude(this.posicaoGeografica.getLongitude().trim());
          longitude = Double.parseDouble(longitudeStr);
        }
        Evento.criarEventoParaPedido(PedidoEmEdicao.getInstance().getPedidoOriginal(), latitude,
            longitude);
      }
    }
  }

  /**
   * Runs after the queued alerts: saves a manually entered event, starts Realm compaction without
   * a progress dialog, then hands over to synchronization, which reaches executarAposEnviarPedido
   * directly or through the export task's completion callback.
   */
  private void continuarPostExecute() throws Exception {
    salvarEventoCadastradoManual();
    new CompactacaoBancoRealmTask().setContext(activityWeakReference.get())
        .naoExibirProgress()
        .execute();
    sincronizarAposSalvar();
  }

  /**
   * Shows the principal order's number with its commission before and after, formatted as
   * currency; the click continues like the other branches of executarAposEnviarPedido and
   * re-enables the view.
   */
  private void exibirDialogValorBonificacaoBCComissao() {

    MetodosBaseActivity.ExibeMensagemAlertComClique(activityWeakReference.get(),
        activityWeakReference.get().getString(R.string.alteracao_da_comissao),
        String.format(
            activityWeakReference.get().getString(R.string.sua_comissao_do_pedido_x_foi_alterada_de_x_para_x),
            pedidoPrincipal.getNumPedido(), Formatacao.FormatarMoeda(comissaoInicialPedidoPrincipal),
            Formatacao.FormatarMoeda(comissaoAtualizadaPedidoPrincipal)),
        (dialog, which) -> {
          try {
            if (isPedidoNovoOuDuplicado() && isModoAcaoVendasAtivo()) {
              solicitarAcaoDeVenda();
            } else {
              executarRunnable();
            }
          } catch (Exception e) {
            MetodosBaseActivity.ExibirRunableException(activityWeakReference.get(), e, new Handler());
          } finally {
            enabledView.habilitar();
          }
        });
  }

  private void exibirBannerPromocional() throws Exception {
    Util.ExibirBannerPromocional(activityWeakReference.get());
  }

  /**
   * Skipped when event buttons are hidden by configuration; errors are shown but do not stop the
   * remaining steps.
   */
  private void salvarEventoCadastradoManual() {
    if (!ConfiguracoesAdicionais.isOcultarBotaoEventos()) {
      try {
        actEventoCad.setTelaPedido(true);
        actEventoCad.salvarEvento();
      } catch (Exception e) {
        MetodosBaseActivity.ExibirRunableException(activityWeakReference.get(), e, new Handler());
      }
    }
  }

  /**
   * Without setExecutarAoFinalizar nothing runs here.
   */
  private void executarRunnable() {
    if (executarAoFinalizar != null) {
      executarAoFinalizar.run();
    }
  }

  /**
   * Passes executarAoFinalizar to CadastroAcaoDeVenda along with the order's client and the order
   * itself.
   */
  private void solicitarAcaoDeVenda() throws Exception {
    new CadastroAcaoDeVenda(activityWeakReference.get(), executarAoFinalizar,
        PedidoEmEdicao.getInstance().getPedidoOriginal().getCliente(),
        PedidoEmEdicao.getInstance().getPedidoOriginal()).executar();
  }

  private boolean isModoAcaoVendasAtivo() {
    return !ConfiguracoesAdicionais.isOcultarAcaoVenda();
  }

  /**
   * True for a new order, or for an edit while PedidoEmEdicao is duplicating an order.
   */
  private boolean isPedidoNovoOuDuplicado() {
    return !isEdicao || PedidoEmEdicao.getInstance().isPedidoEmDuplicacao();
  }

  private void sincronizarAposSalvar() {
    //Sincroniza o pedido ao salvar, se habilitado, exceto quando logado com senha mestre
    if (ConfiguracoesAdicionais.getInstance().habilitarSincronizacaoDePedidosAoSalvarPedido()) {
      // Master-login sessions skip export but still continue to the final step.
      if (Util.getVendedorLogado().isMestre()) {
        MyToast.longoComFundoPreto(RString.obter(
            R.string.sincroniza_o_autom_tica_est_ativada_mas_este_pedido_n_o_ser_sincronizado_pois_voc_est_logado_com_senha_mestre_ou_est_no_modo_debug),
            Gravity.BOTTOM);
        executarAposEnviarPedido();
      } else {
        try {
          // If the usage-policy validation throws, its message is shown as a toast and the final
          // step runs without exporting.
          new ValidacaoPoliticaUtilizacao().executar(BloqueioOperacao.EnviarPedidoParaWs);

          new ExportacaoListaPedidoTask().setContext(activityWeakReference.get())
              .setExecuteAoTerminar(this::executarAposEnviarPedido)
              .execute();
        } catch (Exception e) {
          MyToast.longoComFundoPreto(e.getMessage(), Gravity.BOTTOM);
          executarAposEnviarPedido();
        }
      }
    } else {
      executarAposEnviarPedido();
    }
  }

  /**
   * The commission dialog takes precedence over the sales action, which takes precedence over the
   * caller's Runnable; the promotional banner is shown before any of them.
   */
  private void executarAposEnviarPedido() {
    try {
      exibirBannerPromocional();

      if (ConfiguracoesAdicionais.descontarValorBonificacaoBCComissao()
          && comissaoAtualizadaPedidoPrincipal != comissaoInicialPedidoPrincipal) {
        exibirDialogValorBonificacaoBCComissao();
      } else if (isPedidoNovoOuDuplicado() && isModoAcaoVendasAtivo()) {
        solicitarAcaoDeVenda();
      } else {
        executarRunnable();
      }
    } catch (Exception e) {
      MetodosBaseActivity.ExibirRunableException(activityWeakReference.get(), e, new Handler());
    }
  }
}
