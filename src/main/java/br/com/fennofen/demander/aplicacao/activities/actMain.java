/*
 * The main screen: a Flutter indicator panel plus a grid of buttons for the seller's routines.
 * `onCreate` builds the header and buttons and starts the indicators and the periodic-sync helper.
 * It then runs the one-time tasks only when `IsPrimeiraExecucao` allows. `onResume` lets the sync
 * helper sync if needed. Any returned result carrying `SUCESSO` rebuilds the header, the buttons
 * and the indicators. Buttons are re-created from the current configuration and seller each time,
 * and `onClick` dispatches on the same ids. Logging off clears the API tokens and leaves only the
 * login screen.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.MyAppCompactActivity;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Oportunidade;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;
import br.com.fennofen.demander.flutter.negocio.app_demander.actAppDemanderListagemProdutos;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.AbrirPageGenerica;
import br.com.fennofen.demander.flutter.negocio.app_demander.page_generica.actAppDemanderPageGenerica;
import br.com.fennofen.demander.flutter.negocio.indicadores_tela_inicial.FlutterIndicadoresViewController;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.services.MyBackgroundWorkers;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RequestCode;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.autenticacao.AutenticacaoVendedor;
import br.com.fennofen.demander.negocio.autenticacao.enums.ComportamentoAplicativoAndroid;
import br.com.fennofen.demander.negocio.autenticacao.uc.UcCliqueBotaoTestarNovaVersao;
import br.com.fennofen.demander.negocio.avaliacao_nps.AvaliacaoNPSController;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.dashboard.LiberacaoPedidoController;
import br.com.fennofen.demander.negocio.dashboard.UcAbrirDashboard;
import br.com.fennofen.demander.negocio.oportunidade.OportunidadeController;
import br.com.fennofen.demander.negocio.pedido.UcAbrirListagemPedidos;
import br.com.fennofen.demander.negocio.pedido.UcAbrirPedidoCad;
import br.com.fennofen.demander.negocio.pedido.sincronizacao.VerificacaoObrigatoriedadeSincronizacao;
import br.com.fennofen.demander.negocio.sincronizacao.SincronizacaoArquivoTxt;
import br.com.fennofen.demander.negocio.sincronizacao.SincronizacaoPeriodicaObrigatoria;
import br.com.fennofen.demander.negocio.titulos.UcAbrirListagemTitulos;
import br.com.fennofen.demander.negocio.ui.MainButton;

import io.flutter.embedding.android.ExclusiveAppComponent;

/**
 * Tela principal: o painel de indicadores (Flutter) e os botões das rotinas do vendedor. Cada botão
 * aparece conforme a configuração da empresa (ConfiguracoesAdicionais.isOcultar*) ou do vendedor.
 */
public class actMain extends MyAppCompactActivity implements View.OnClickListener, View.OnLongClickListener,
        ExclusiveAppComponent<Activity> {

    /** De onde o formulário de lead é aberto (coletaUTM). */
    private static final String COLETA_UTM_TELA_PRINCIPAL = "utm_source=app-android&utm_medium=tela-principal";

    /**
     * Lives as long as the activity. `onDestroy` tears down its Flutter view.
     */
    private final FlutterIndicadoresViewController indicadores = new FlutterIndicadoresViewController();
    /**
     * Created in `onCreate`, so it is already set when `onResume` uses it.
     */
    private SincronizacaoPeriodicaObrigatoria sincronizacaoPeriodica;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inicio_main);

        inflarCabecalho();
        montarBotoes();

        // The activity passes itself as the exclusive component, which it can do because it
        // implements `ExclusiveAppComponent<Activity>`.
        indicadores.setActivity(this).setExclusiveAppComponent(this).inicializar();
        // `onActivityResult` never checks the request code. Any result with `SUCESSO` true
        // triggers the refresh, whether it comes from this helper or from the Sync button.
        sincronizacaoPeriodica = new SincronizacaoPeriodicaObrigatoria(this).comCodigoDeResultado(RequestCode.ACT_SINCRONIZACAO);

        // These tasks are gated by `IsPrimeiraExecucao`, which receives the saved state.
        if (IsPrimeiraExecucao(savedInstanceState)) {
            moverPastasAntigas();
            // Após o login a permissão do vendedor é conferida no servidor sem prender a tela.
            if (getIntent().getBooleanExtra("iniciarServiceBackgroundLogin", false)) {
                // The extra defaults to false, so an intent without it skips the background check.
                validarLoginEmSegundoPlano();
            }
            sincronizacaoPeriodica.sePrecisaAvisarUsuarioParaSincronizar();
            new AvaliacaoNPSController().setContext(this).inicializar();
            AbrirPageGenerica.atualizacaoNovoIcone(this);
            // The mandatory-sync check runs only once the company is known. Its failure is shown
            // in an alert and does not abort `onCreate`.
            if (Util.getClienteFennofen() != null) {
                try {
                    new VerificacaoObrigatoriedadeSincronizacao().setActivity(this).executar();
                } catch (Exception e) {
                    ExibeExceptionAlert(e);
                }
            }
        }
    }

    /**
     * Pastas de versões antigas (na raiz do armazenamento externo) vão para a pasta do aplicativo:
     * a da empresa e os backups de pedidos são copiados, e o que ficou lá é removido (a raiz antiga
     * só quando não guarda a pasta de outra empresa). A pasta da empresa leva o código dela, que
     * só se conhece depois da primeira sincronização.
     */
    private void moverPastasAntigas() {
        // The new folder structure is created even when there is nothing to move.
        DirectoryUtils.CriarEstruturaPastasDemander();
        if (!DirectoryUtils.OldDiretorioRaizDemander().exists() || Util.getClienteFennofen() == null) {
            return;
        }
        // Both copies run before any removal, so old content is deleted only after it has been
        // copied.
        DirectoryUtils.copiarAntigaPastaEmpresaParaNovoLocal();
        DirectoryUtils.copiarAntigaPastaBackupPedidosParaNovoLocal();
        DirectoryUtils.removerAntigaPastaEmpresa();
        DirectoryUtils.removerAntigosBackupsDosBancos();
        if (DirectoryUtils.podeRemoverAntigaPastaDemander()) {
            DirectoryUtils.removerAntigaPastaDemander();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first one right after `onCreate`.
        sincronizacaoPeriodica.sincronizarSeNecessario();
    }

    @Override
    protected void onDestroy() {
        // The Flutter view is destroyed before `super.onDestroy`.
        indicadores.destruirViewFlutter();
        super.onDestroy();
    }

    @Override
    protected String getTituloTela() {
        return getString(R.string.app_name);
    }

    /**
     * A sincronização devolve SUCESSO: vendedor, configuração e indicadores podem ter mudado.
     */
    @Override
    protected void AtualizarTelaAposSincronizacao() {
        inflarCabecalho();
        montarBotoes();
        // Order matters: the panel is first handled in case it is no longer enabled, then flagged
        // to refresh its data, and only then reloaded.
        indicadores.executarSeNaoEstiverMaisHabilitado();
        indicadores.forcarAtualizacaoNaProximaRecarga();
        indicadores.recarregarViewFlutter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, or without `SUCESSO` true, leaves the screen unchanged.
        if (data != null && data.getBooleanExtra("SUCESSO", false)) {
            AtualizarTelaAposSincronizacao();
        }
    }

    /**
     * Rebuilds from scratch. `removeAllViews` lets this run again after a sync without duplicating
     * buttons, and each visibility condition is read again at that time.
     */
    private void montarBotoes() {
        Vendedor vendedor = Util.getVendedorLogado();
        LinearLayout linearBotoes = findViewById(R.id.inicio_linearBotoes);
        linearBotoes.removeAllViews();

        adicionarBotao(linearBotoes, R.id.inicio_btnPedidos, R.string.pedidos, !ConfiguracoesAdicionais.isOcultarBotaoPedido());
        adicionarBotao(linearBotoes, R.id.inicio_btnNovoPedido, R.string.inicio_novo_pedido, !ConfiguracoesAdicionais.isOcultarNovoPedido());
        adicionarBotao(linearBotoes, R.id.inicio_btnClientes, R.string.Clientes, !ConfiguracoesAdicionais.isOcultarBotaoClientes());
        adicionarBotao(linearBotoes, R.id.inicio_btnProspectos, R.string.inicio_prospectos, !ConfiguracoesAdicionais.isOcultarBotaoProspecto());
        adicionarBotao(linearBotoes, R.id.inicio_btnProdutos, R.string.produtos, !ConfiguracoesAdicionais.isOcultarBotaoProdutos());
        adicionarBotao(linearBotoes, R.id.inicio_btnVisitaSemVenda, R.string.visita_sem_venda, !ConfiguracoesAdicionais.isOcultarBotaoVisitaSemVenda());
        adicionarBotao(linearBotoes, R.id.inicio_btnAcoesVenda, R.string.acoes_de_venda, !ConfiguracoesAdicionais.isOcultarAcaoVenda());
        adicionarBotao(linearBotoes, R.id.inicio_btnEventos, R.string.eventos, !ConfiguracoesAdicionais.isOcultarBotaoEventos());
        // Visibility here depends on stored clients having a birthday today, not on configuration.
        adicionarBotao(linearBotoes, R.id.inicio_btnAniversariantes, R.string.inicio_aniversariantes, ClienteDAO.getInstance().PossuiAviversariantesHoje());
        adicionarBotao(linearBotoes, R.id.inicio_btnCheckin, R.string.inicio_check_in, ConfiguracoesAdicionais.isAtivoCheckin());
        adicionarBotao(linearBotoes, R.id.inicio_btnRotas, R.string.rotas, !ConfiguracoesAdicionais.isOcultarBotaoRotas());
        adicionarBotao(linearBotoes, R.id.inicio_btnMetas, R.string.metas, !ConfiguracoesAdicionais.isOcultarBotaoMetas());
        adicionarBotao(linearBotoes, R.id.inicio_btnTitulos, R.string.inicio_titulos, !ConfiguracoesAdicionais.isOcultarBotaoTitulosFinanceiros());
        // With no logged-in seller, the Dashboard and order-release buttons are both hidden.
        adicionarBotao(linearBotoes, R.id.inicio_btnDashboard, R.string.inicio_dashboard, vendedor != null && vendedor.exibirBotaoDashboard());
        adicionarBotao(linearBotoes, R.id.inicio_btnLiberacaoPedidos, R.string.liberacao_de_pedidos, vendedor != null && vendedor.isExibirLiberacaoPedidos());
        if (ConfiguracoesAdicionais.getInstance().exibirBotaoOportunidades()) {
            String quantidade = Oportunidade.obterQuantidadeParaBotao();
            // Uses the `String` overload directly, because the label carries the opportunity
            // count. The same count is also attached to the button as its identifier.
            adicionarBotao(linearBotoes, R.id.inicio_btnOportunidades, getString(R.string.inicio_oportunidades_x, quantidade)).comIdentificador(quantidade);
        }
        adicionarBotao(linearBotoes, R.id.inicio_btnFormularioLead, R.string.inicio_formulario_lead, true);
        adicionarBotao(linearBotoes, R.id.inicio_btnRelatorios, R.string.inicio_relatorios, !ConfiguracoesAdicionais.isOcultarBotaoRelatorio());
        adicionarBotao(linearBotoes, R.id.inicio_btnGraficos, R.string.inicio_graficos, !ConfiguracoesAdicionais.isOcultarBotaoGraficos());
        adicionarBotao(linearBotoes, R.id.inicio_btnSaldoFlex, R.string.inicio_saldo_flex, ConfiguracoesAdicionais.getInstance().isHabilitadoCalculoSaldoFlex());
        // The sync, file sync, order backup and support buttons are always added.
        adicionarBotao(linearBotoes, R.id.inicio_btnSincronizar, R.string.Sincronizar, true);
        adicionarBotao(linearBotoes, R.id.inicio_btnSincronizarArquivo, R.string.suporte_sincronizar_arquivo, true);
        adicionarBotao(linearBotoes, R.id.inicio_btnBackupPedidos, R.string.backup_dos_pedidos, true);
        adicionarBotao(linearBotoes, R.id.inicio_btnSuporte, R.string.inicio_suporte, true);
        adicionarBotao(linearBotoes, R.id.inicio_btnTestarNovaVersao, R.string.inicio_testar_nova_versao,
                ComportamentoAplicativoAndroid.obterConfiguracaoAtual().deveExibirConviteNovoAplicativo());
        adicionarBotao(linearBotoes, R.id.inicio_btnSair, R.string.sair, !ConfiguracoesAdicionais.isOcultarBotaoSair());
    }

    /**
     * Dois botões por linha, na ordem em que são adicionados.
     */
    private void adicionarBotao(LinearLayout linearBotoes, int id, int texto, boolean exibir) {
        // A hidden button is never created, so it takes no slot and does not shift the two-per-row
        // layout.
        if (exibir) {
            adicionarBotao(linearBotoes, id, getString(texto));
        }
    }

    private MainButton adicionarBotao(LinearLayout linearBotoes, int id, String texto) {
        // Looks at the last row. With no rows yet the index is -1 and `getChildAt` returns null.
        // Only this method adds children after `removeAllViews`, so each child is a
        // `LinearLayout`. Adding 5 buttons gives rows of 2, 2 and 1.
        LinearLayout linha = (LinearLayout) linearBotoes.getChildAt(linearBotoes.getChildCount() - 1);
        // A full row starts a new one, so the second button of a row fills it and the third opens
        // the next.
        if (linha == null || linha.getChildCount() == 2) {
            linha = new LinearLayout(this);
            linha.setOrientation(LinearLayout.HORIZONTAL);
            linearBotoes.addView(linha);
        }
        MainButton botao = new MainButton(this, id, null, null, texto);
        linha.addView(botao);
        return botao;
    }

    @Override
    public void onClick(View v) {
        try {
            // Dispatches on the ids given in `montarBotoes`. A button hidden there never reaches
            // this point.
            int id = v.getId();
            if (id == R.id.inicio_btnPedidos) {
                new UcAbrirListagemPedidos().setActivity(this).executar();
            } else if (id == R.id.inicio_btnNovoPedido) {
                new UcAbrirPedidoCad().setActivity(this).setRequestCode(RequestCode.ACT_PEDIDO_CAD).executar();
            } else if (id == R.id.inicio_btnClientes) {
                // A configuration flag chooses between the Flutter client list and the native one.
                // Only the native one is started for a result.
                if (ConfiguracoesAdicionais.getInstance().habilitarFlutterNativoAndroidListagemClientes()) {
                    startActivity(new Intent(this, actAppDemanderPageGenerica.class).putExtra("PARAM_REDIRECT_FLUTTER", "listagem-clientes"));
                } else {
                    startActivityForResult(new Intent(this, actClienteListagem.class), RequestCode.ACT_CLIENTE_LISTA);
                }
            } else if (id == R.id.inicio_btnProspectos) {
                startActivity(new Intent(this, actClienteListagem.class).putExtra(actClienteListagem.PROSPECTOS, true));
            } else if (id == R.id.inicio_btnAniversariantes) {
                startActivity(new Intent(this, actClienteListagem.class).putExtra(actClienteListagem.ANIVERSARIANTES, true));
            } else if (id == R.id.inicio_btnProdutos) {
                startActivity(new Intent(this, actAppDemanderListagemProdutos.class));
            } else if (id == R.id.inicio_btnVisitaSemVenda) {
                startActivityForResult(new Intent(this, actVisitaSemVendaCad.class), RequestCode.ACT_VISITA_SEM_VENDA_CAD);
            } else if (id == R.id.inicio_btnAcoesVenda) {
                AcaoVendaDAO.ExibirAcoesVenda(this, null);
            } else if (id == R.id.inicio_btnEventos) {
                startActivityForResult(new Intent(this, actEventoCad.class), RequestCode.CAD_NOVO_EVENTO);
            } else if (id == R.id.inicio_btnFormularioLead) {
                AbrirPageGenerica.formularioLead(this, RequestCode.ACT_FORMULARIO_LEAD, COLETA_UTM_TELA_PRINCIPAL);
            } else if (id == R.id.inicio_btnCheckin) {
                startActivity(new Intent(this, actChekin.class));
            } else if (id == R.id.inicio_btnRotas) {
                startActivity(new Intent(this, actRotaClientesLista.class));
            } else if (id == R.id.inicio_btnMetas) {
                startActivity(new Intent(this, actMetasAcompanhamento.class));
            } else if (id == R.id.inicio_btnTitulos) {
                new UcAbrirListagemTitulos().setActivity(this).setIniciadoPelaMain().executar();
            } else if (id == R.id.inicio_btnDashboard) {
                new UcAbrirDashboard().setActivity(this).executar();
            } else if (id == R.id.inicio_btnLiberacaoPedidos) {
                new LiberacaoPedidoController().setActivity(this).executar();
            } else if (id == R.id.inicio_btnOportunidades) {
                new OportunidadeController().setActivity(this).abrirWebviewOportunidade();
            } else if (id == R.id.inicio_btnRelatorios) {
                startActivity(new Intent(this, actRelatorios.class));
            } else if (id == R.id.inicio_btnGraficos) {
                startActivity(new Intent(this, actGraficos.class));
            } else if (id == R.id.inicio_btnSaldoFlex) {
                startActivity(new Intent(this, actExtratoSaldoFlex.class));
            } else if (id == R.id.inicio_btnSuporte) {
                startActivity(new Intent(this, actSuporte.class));
            } else if (id == R.id.inicio_btnSincronizar) {
                startActivityForResult(new Intent(this, actSincronizacao.class), RequestCode.ACT_SINCRONIZACAO);
            } else if (id == R.id.inicio_btnSincronizarArquivo) {
                new SincronizacaoArquivoTxt().setActivity(this).executar();
            } else if (id == R.id.inicio_btnBackupPedidos) {
                startActivity(new Intent(this, actBackupPedidos.class));
            } else if (id == R.id.inicio_btnTestarNovaVersao) {
                new UcCliqueBotaoTestarNovaVersao().setActivity(this).executar();
            } else if (id == R.id.inicio_btnSair) {
                efetuarLogoff();
            }
        } catch (Exception e) {
            // Any exception from the chosen routine is shown in an alert, and the screen stays
            // open.
            ExibeExceptionAlert(e);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    /**
     * Como a saída pelo Flutter: os tokens da API são descartados e só o login fica na pilha; os
     * downloads de fotos em andamento param.
     */
    private void efetuarLogoff() {
        // Turns off the forced online login and drops both API tokens, so the next session has to
        // authenticate again.
        Preferences.SavePreference(Preferences.Config.forcarLoginOnline, false);
        Preferences.removePreference(Preferences.Config.apiToken.toString());
        Preferences.removePreference(Preferences.Config.mobileApiToken.toString());
        // Stops the photo downloads for products and for events that are still running.
        new MyBackgroundWorkers().cancelarDownloadFotosProduto();
        new MyBackgroundWorkers().cancelarDownloadFotosEvento();

        Intent intent = new Intent(this, actLogin.class);
        // `NEW_TASK` together with `CLEAR_TASK` empties the back stack, so Back from the login
        // screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Pergunta ao servidor se o vendedor ainda pode usar o aplicativo. Se a resposta pedir o
     * login de novo (forcarLoginOnline), o vendedor é avisado e volta ao login; sem internet nada
     * muda.
     */
    private void validarLoginEmSegundoPlano() {
        // The server check runs on a plain thread so it does not block the UI. A failure is only
        // recorded.
        new Thread(() -> {
            try {
                new AutenticacaoVendedor().setContext(getApplicationContext()).somenteVerificarUsuarioPermitido().executar();
            } catch (Exception e) {
                MyException.capturarException(e);
            }
            // Runs on the UI thread after the check, whether it succeeded or failed.
            runOnUiThread(() -> Util.deslogarUsuarioInativoSePrecisar(this));
        }).start();
    }
}
