/*
 * Runs a seller's sync with the back end. It can first send pending local records, then it
 * downloads or opens a pipe-delimited text file and imports it line by line into SQLite and Realm.
 * Executar drives the sequence, and percorrerLinha and inicializarAtributos treat the first field
 * of each line as an identifier that picks the current insert or delete handler. Because of that,
 * linha, token, identificador, countRegistroAtual and totalRegistros hold state shared across
 * lines and with importacaoController. After the main file, each month named on a HistoricoMensal
 * line is downloaded and imported the same way, and then preferences, images and derived tables
 * are refreshed.
 */
package br.com.fennofen.demander.infraestrutura.sinc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ListView;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.aplicacao.adapter.LogSincronizacaoAdapter;
import br.com.fennofen.demander.aplicacao.base.LogSincronizacao;
import br.com.fennofen.demander.aplicacao.tasks.GeracaoBackupDatabasesTask;
import br.com.fennofen.demander.domain.cota_carregamento.UcValidarCotaDeCarregamento;
import br.com.fennofen.demander.dominio.realm.model.CamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.model.ClienteContato;
import br.com.fennofen.demander.dominio.realm.model.ContagemEstoqueRealm;
import br.com.fennofen.demander.dominio.realm.model.EnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.model.Evento;
import br.com.fennofen.demander.dominio.realm.model.LogSincronizacaoImportacao;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.AcaoVendaDetalhamentoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ItemPedidoGradeDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ListaPrecoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.LogImportacaoTabelaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.PedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaClientesDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaClientesDeletadosDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.RotaDeletadaDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ScriptSQLiteDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VisitaSemVendaDAO;
import br.com.fennofen.demander.dominio.sqlite.ImportacaoSqlite;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVendaDetalhamento;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedidoGrade;
import br.com.fennofen.demander.dominio.sqlite.model.LogImportacaoTabela;
import br.com.fennofen.demander.dominio.sqlite.model.Pedido;
import br.com.fennofen.demander.dominio.sqlite.model.Rota;
import br.com.fennofen.demander.dominio.sqlite.model.RotaClientes;
import br.com.fennofen.demander.dominio.sqlite.model.VisitaSemVenda;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.download.ArquivoDownload;
import br.com.fennofen.demander.infraestrutura.download.IOnDownloadEvent;
import br.com.fennofen.demander.infraestrutura.exception.EValidacaoCotaCarregamento;
import br.com.fennofen.demander.infraestrutura.exception.Status500Exception;
import br.com.fennofen.demander.infraestrutura.interfaces.IAtualizaLogExportacao;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.ImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyRequisicaoPost;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyTipoRequisicao;
import br.com.fennofen.demander.infraestrutura.services.MyBackgroundWorkers;
import br.com.fennofen.demander.infraestrutura.util.DataUtils;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.uc.UcExportaAtualizacaoCadastral;
import br.com.fennofen.demander.negocio.autenticacao.AutenticacaoVendedor;
import br.com.fennofen.demander.negocio.avaliacao_nps.AvaliacaoNPSExportacaoWSController;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.AquisicaoFotoAsinaturaMenorDoPedido;
import br.com.fennofen.demander.negocio.logs.LogFuncionalidadePadraoExportacao;
import br.com.fennofen.demander.negocio.logs.impressao_portatil.LogImpressaoPortatilController;
import br.com.fennofen.demander.negocio.logs.pedido.LogFuncionalidadePedidoController;
import br.com.fennofen.demander.negocio.modulos.modulo_registro_cobranca.RecebimentoFinanceiroExportacaoWSController;
import br.com.fennofen.demander.negocio.politica_horarios_utlizacao.BloqueioOperacao;
import br.com.fennofen.demander.negocio.politica_horarios_utlizacao.EBloqueadoPoliticaDeUtilizacao;
import br.com.fennofen.demander.negocio.politica_horarios_utlizacao.ValidacaoPoliticaUtilizacao;
import br.com.fennofen.demander.negocio.sincronizacao.AtualizacaoBaseDeDados;
import br.com.fennofen.demander.negocio.sincronizacao.IImportacaoController;
import br.com.fennofen.framework.exceptions.ESincException;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.GeraHash;
import br.com.fennofen.framework.util.ImageUtils;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sincronizacao extends Importacao
{
	//	Realm CONSTANTES E VARIAVEIS
	private Realm realm;
	/**
	 * Insert and delete handlers for the current block. When the identifier changes,
	 * inicializarAtributos sets either the insertion pair or the exclusion pair and nulls the
	 * other. processarLinha then uses the first non-null one, SQLite before Realm.
	 */
	private ImportacaoRealm insercaoRealm;
	private ImportacaoRealm exclusaoRealm;

	//	SQLITE CONSTANTES E VARIAVEIS
	private int totalExportacao = 0;
	/**
	 * Current line of the file. percorrerLinha rewrites it in place, and ShowESincException quotes
	 * it in its error.
	 */
	private String linha;
	/**
	 * 1-based index of the current record in the block. It is reset to 0 when the identifier
	 * changes and incremented before each import or delete, and the import routines read it
	 * through importacaoController.
	 */
	private int countRegistroAtual = 0;
	/**
	 * First field of the current line: a table key, a total prefixed by T or DT, a delete block
	 * prefixed by D, or a command such as LIMPEZA, SQL or M.
	 */
	private String identificador;
	/**
	 * Tokenizer over the current line, already past the identifier. The handlers and the import
	 * routines consume the remaining fields from it.
	 */
	private StringTokenizer token;
	private ImportacaoSqlite insercaoSqlite;
	private ImportacaoSqlite exclusaoSqlite;
	/**
	 * Count announced by the last T or DT line. It is compared with countRegistroAtual to log a
	 * summary when a block reaches its end.
	 */
	private int totalRegistros = 0;
	/**
	 * Identifier of the previous non-blank line. It starts empty so the first line always opens a
	 * new block.
	 */
	private String identificadorAnterior = "";
	/**
	 * Table handlers keyed by identifier. mapearHashMapsTabelasImportacao fills them before the
	 * first line is read.
	 */
	private final Map<String, ImportacaoRealm> mapTabelasImportacaoRealm = new HashMap<>();
	private final Map<String, ImportacaoSqlite> mapTabelasImportacaoSql = new HashMap<>();

	/**
	 * Server log id read from the main file's DADOS_SINCRONIZACAO line. It is stored on the local
	 * log and sent back in atualizarDataUltimaSincronizacao.
	 */
	private String idLogSincronizacao;
	/**
	 * Date range reported by the server, in the text format read by Data.StrSqlLiteToDateTime. A
	 * monthly file overwrites it, and executarSincronizacaoMensal puts it back afterwards.
	 */
	private String dataInicialVindaDoWS;
	private String dataFinalVindaDoWS;
	/**
	 * Expected hashes compared in SincronizarImagens. The branch map goes from a branch id to the
	 * hash of that branch's logo.
	 */
	public static String hashLogoPDFPedido;
	public static Map<String, String> listaHashesLogoFilialPDFPedido = new HashMap<>();
	public static String hashLogoTelaInicial;
	public static String hashBannerPromocional;
	/**
	 * Text of each M line of the current run. Executar creates a new list before reading the main
	 * file.
	 */
	public static List<String> listaMensagensAoVendedor;

	/**
	 * Moment the main import began. It is stored on each local log and passed when checking
	 * imported row counts.
	 */
	private Date dataInicioSincronizacao;
	/**
	 * Set by importacaoController when an import routine reports a failure. The next
	 * percorrerLinha call throws it, which aborts the file.
	 */
	private String erroNaImportacao;
	/**
	 * Primary key of the local LogSincronizacaoImportacao for the file being read. It is used
	 * later to mark that log successful or failed.
	 */
	private String uidLogSincronizacaoImportacao;

	/**
	 * Static, so months that failed stay queued for the next Executar in the same process. A month
	 * that succeeds is removed.
	 */
	private static List<HistoricoMensal> listaHistoricoMensalComErro = new ArrayList<>();
	/**
	 * Months announced by HistoricoMensal lines in this instance's main file.
	 */
	private List<HistoricoMensal> listaHistoricoMensal = new ArrayList<>();
	/**
	 * Server log id of the monthly file being imported. atualizarDataUltimaSincronizacaoMensal
	 * sends it back.
	 */
	private String idLogSincronizacaoMensal;

	/**
	 * Year and month of a history file to import separately. equals and hashCode use only these
	 * two fields, so Executar's HashSet keeps one entry when this run and an earlier failure name
	 * the same month.
	 */
	class HistoricoMensal
	{
		String mes;
		String ano;

		@Override
		public boolean equals(Object o)
		{
			if(this == o) return true;
			if(o == null || getClass() != o.getClass()) return false;
			HistoricoMensal that = (HistoricoMensal) o;
			return Objects.equals(ano, that.ano) &&
					Objects.equals(mes, that.mes);
		}

		@Override
		public int hashCode()
		{
			return Objects.hash(ano, mes);
		}

		/**
		 * Takes the year first. processarLinha passes the two fields after the identifier in that
		 * order.
		 */
		public HistoricoMensal(String ano, String mes)
		{
			this.ano = ano;
			this.mes = mes;
		}
	}

	/**
	 * True when JaSincronizou was already set before this run. It enables the export step and is
	 * passed to the SQLite DAOs' setPrecisaExcluir and to the Realm importers.
	 */
	private boolean isSincronizacaoParcial = false; //	Indica que o vendedor já sincronizou anteriormente

	/**
	 * Callbacks through which the table import routines read the shared tokenizer and counters and
	 * report a failure.
	 */
	public IImportacaoController importacaoController = new IImportacaoController()
	{
		@Override
		public void aconteceuErroAoImportar(Exception e)
		{
			// Picks the table name for the message. The Realm handler's name wins, then the SQLite
			// display name; in a delete block both insert handlers are null, so the name is empty.
			String nomeTabelaSqlite = insercaoSqlite != null ? insercaoSqlite.getNomeTabelaExibicao() : "";
			String nomeTabela = insercaoRealm != null ? insercaoRealm.getNomeParaMostrar() : nomeTabelaSqlite;
			erroNaImportacao = String.format(ctx.getString(R.string.aconteceu_erro_na_importa_o_da_tabela_s_s), nomeTabela, e.getMessage());
		}

		@Override
		public int obterTotalRegistros()
		{
			return totalRegistros;
		}

		@Override
		public int obterQtdeDeRegistrosImportados()
		{
			return countRegistroAtual;
		}

		@Override
		public StringTokenizer obterToken()
		{
			return token;
		}
	};

	/**
	 * Leaves the inherited context, handler and UI fields unassigned, so any method that reads ctx
	 * or handler needs the other constructor.
	 */
	public Sincronizacao()
	{

	}

	public Sincronizacao(Context _ctx, Handler _handler, ListView _lv, ProgressDialog _dialog, LogSincronizacaoAdapter _adapter, List<LogSincronizacao> _listaLogs)
	{
		ctx = _ctx;
		handler = _handler;
		lv = _lv;
		adapter = _adapter;
		listaLog = _listaLogs;
		dialog = _dialog;
	}

	/**
	 * Runs one full sync and returns ImportouAlgumRegistro. A non-empty path skips authentication,
	 * export and download and imports that file directly. Any exception cancels an open Realm
	 * transaction, records its message on the local log and is rethrown. JaSincronizou is set in
	 * the finally, so the next run is treated as partial even after a failure.
	 */
	public boolean Executar(String caminhoArquivoDadosSelecionadoPeloVendedor) throws Exception
	{
		try
		{
			realm = RealmUtils.getRealm();

			//	Identifica se vai precisar limpar ou atualizar a base de dados
			isSincronizacaoParcial = PrecisaPesquisarAntesDeSalvar();

			// Wipes local data only when an earlier run set JaExecutouSincronizacao but never
			// reached salvarPreferences.
			limparBaseDeDadosESingletons();
			// Background jobs are stopped for the whole import. They are started again only after
			// the file has been processed.
			cancelarJobsEServices();

			//	Efetua download do arquivo .txt e caso seja uma sincronização parcial enviar todos os registros cadastrados no aparelho
			File file = baixarArquivoTxtParaImportar(caminhoArquivoDadosSelecionadoPeloVendedor);

			atualizarLogIniciandoImportacao();

			//	Inicia a leitura do arquivo .txt linha por linha
			BufferedReader br = new BufferedReader(new FileReader(file.getAbsoluteFile()));
			try
			{
				//	Verifica se o arquivo .txt termina com |FIM|
				conferirUltimaLinhaDoArquivo(file);

				//	Seta o status da sincronização (Falhou/Inicializado) para true
				Preferences.SavePreference(Preferences.Config.JaExecutouSincronizacao, true);

				OcultaDialog();

				// Every identifier is looked up in these maps, so they must be filled before the
				// loop starts.
				mapearHashMapsTabelasImportacao();

				listaMensagensAoVendedor = new ArrayList<>();

				//	Salva a data/hora inicial da importação
				dataInicioSincronizacao = Data.Agora();

				// Lines are processed strictly in file order. A T line must precede its data
				// block, because totalRegistros and the block handlers depend on the lines before
				// them.
				while((linha = br.readLine()) != null)
				{
					// Resetting the block state here lets the monthly files start with an empty
					// previous identifier and no leftover handler.
					if(linha.trim().equals("|FIM|"))
					{
						identificadorAnterior = "";
						insercaoSqlite = null;
						insercaoRealm = null;
						exclusaoSqlite = null;
						exclusaoRealm = null;
						break;
					}

					percorrerLinha(false);
				}

				ListaPrecoProdutoDAO.getInstance().limparListaCodigosImportados();

				// Union of this run's months and the months that failed in earlier runs. A month
				// listed in both is imported once.
				Set<HistoricoMensal> historicos = new HashSet<>();
				historicos.addAll(listaHistoricoMensal);
				historicos.addAll(listaHistoricoMensalComErro);

				// A failing month is logged and queued inside executarSincronizacaoMensal, so the
				// loop continues with the next month.
				for(HistoricoMensal historico : historicos)
				{
					executarSincronizacaoMensal(historico);
				}

				// Runs after the monthly loop, whose finally has already restored the main file's
				// date range, so the main range is what gets stored.
				salvarPreferences();

				//	Mantem as ConfiguracoesAdicionais e ConfigGlobais atualizadas
				ConfiguracoesAdicionais.newInstance();
				ConfigGlobais.newInstance();

				VerificarSeVendedorSelecionadoContinuaNaEquipe();

				SincronizarImagens();

				OcultaProgressBar();

				// Reports the main log to the server and then marks the local log successful. If
				// the post throws, the exception propagates and the log stays unsuccessful.
				atualizarDataUltimaSincronizacao();

				// Runs last. Its own errors are captured inside it and never fail the sync.
				atualizarBaseDeDados();
			}
			catch (IOException e)
			{
				// An IOException becomes an ESincException quoting the current line. The outer
				// catch then records that message on the log and rethrows it.
				if(realm.isInTransaction()) realm.cancelTransaction();

				ShowESincException(e);
			}
			finally
			{
				br.close();
				OcultaDialog();
			}

			// Reached only when no exception escaped, so a failed run does not restart the jobs
			// cancelled above.
			new MyBackgroundWorkers().iniciarJobs();

			return ImportouAlgumRegistro;
		}
		catch (Exception e)
		{
			if(realm.isInTransaction()) realm.cancelTransaction();

			exibirLogDetalhadoSeForDEBUG(e);

			atualizarErroRegistroLogSincronizacao(e.getMessage());

			throw e;
		}
		finally
		{
			Preferences.SavePreference(Preferences.Config.JaSincronizou, true);
			OcultaProgressBar();
			realm.close();
		}
	}

	/**
	 * Fills both identifier maps. The SQLite builder also needs ctx.
	 */
	private void mapearHashMapsTabelasImportacao()
	{
		new ConstrucaoHashMapTabelasImportacaoRealm()
			.setIdent(mapTabelasImportacaoRealm)
			.executar();

		new ConstrucaoHashMapTabelasImportacaoSqlite()
			.setCtx(ctx)
			.setMap(mapTabelasImportacaoSql)
			.executar();
	}

	/**
	 * Downloads and imports one month's file through percorrerLinha(true). ImportarHoraServidor
	 * overwrites the log uid and the date range while this file runs, so they are saved first and
	 * restored in the finally before the main file's final steps use them. A failure queues the
	 * month in listaHistoricoMensalComErro instead of aborting the sync.
	 */
	private void executarSincronizacaoMensal(HistoricoMensal dadosHistoricoMensal) throws Exception
	{
		try
		{
			String uidLogPrincipal = uidLogSincronizacaoImportacao;
			String dataInicialPrincipal = dataInicialVindaDoWS;
			String dataFinalPrincipal = dataFinalVindaDoWS;

			// Year and month stay in preferences only while this file is downloaded and imported.
			// They are blanked in the finally.
			Preferences.SavePreference(Preferences.Config.historicoMensalAno, dadosHistoricoMensal.ano);
			Preferences.SavePreference(Preferences.Config.historicoMensalMes, dadosHistoricoMensal.mes);

			OcultaDialog();
			OcultaProgressBar();

			BufferedReader br = null;
			try
			{
				File file = new DownloaderArquivoSincronizacao(ctx, handler)
					.obterArquivoDadosTXT(
						String.format(
							RString.obter(R.string.sincronizando_m_s_s_s),
							dadosHistoricoMensal.mes,
							dadosHistoricoMensal.ano
						)
					);

				// Logged after the download succeeds, so a failed download shows only the error
				// line added in the catch.
				atualizarLogSincronizacaoMensal(dadosHistoricoMensal);

				//	Inicia a leitura do arquivo .txt linha por linha
				br = new BufferedReader(new FileReader(file.getAbsoluteFile()));
				conferirUltimaLinhaDoArquivo(file);

				while((linha = br.readLine()) != null)
				{
					// Unlike the main loop, this loop does not reset the block handlers at the end
					// marker.
					if(linha.trim().equals("|FIM|")) break;
					percorrerLinha(true);
				}
				// Runs before the finally restores uidLogSincronizacaoImportacao, so it marks the
				// monthly log and not the main one.
				atualizarDataUltimaSincronizacaoMensal();
				// remove matches by year and month through equals. A month that is not in the list
				// is simply ignored.
				listaHistoricoMensalComErro.remove(dadosHistoricoMensal);
			}
			catch(Exception erroImportacao)
			{
				AdicionaErroNoLogDaSincronizacao(String.format(RString.obter(R.string.falha_ao_importar_registros_mensais_de_s_s_nova_tentativa_ser_feita_na_pr_xima_sincroniza_o), dadosHistoricoMensal.mes, dadosHistoricoMensal.ano));
				// Queued so the next Executar in this process retries the month.
				listaHistoricoMensalComErro.add(dadosHistoricoMensal);
			}
			finally
			{
				uidLogSincronizacaoImportacao = uidLogPrincipal;
				dataInicialVindaDoWS = dataInicialPrincipal;
				dataFinalVindaDoWS = dataFinalPrincipal;
				if(br != null) br.close();
				Preferences.SavePreference(Preferences.Config.historicoMensalAno, "");
				Preferences.SavePreference(Preferences.Config.historicoMensalMes, "");
			}
		}
		catch(Throwable t)
		{
			throw t;
		}
	}

	/**
	 * Handles one line. It aborts if an import routine reported a failure, skips blank lines,
	 * fills empty fields, then dispatches. identificadorAnterior is updated only after dispatch,
	 * so inicializarAtributos can compare the line with the one before it.
	 */
	private void percorrerLinha(boolean sincronizacaoMensal) throws Exception
	{
		if(erroNaImportacao != null) throw new ESincException(erroNaImportacao);

		if(linha.trim().isEmpty()) return;

		//  Campos vazios viram NULL para que o StringTokenizer não os ignore
		while(linha.contains("||")) linha = linha.replace("||", "|NULL|");

		inicializarAtributos(sincronizacaoMensal);

		identificadorAnterior = identificador;
	}

	/**
	 * The file's last line must be exactly '|FIM|', with no surrounding spaces. A null or
	 * different last line throws the corrupted-file error.
	 */
	private void conferirUltimaLinhaDoArquivo(File file) throws ESincException
	{
		String ultimaLinha = Util.ObterUltimaLinhaDoArquivo(file.getAbsolutePath());
		if(ultimaLinha == null || !ultimaLinha.equals("|FIM|")) throw new ESincException(ctx.getString(R.string.arquivo_esta_corrompido_tente_novamente));
	}

	private void atualizarLogIniciandoImportacao()
	{
		AtualizaDialog(RString.obter(R.string.convertendo_dados));
		AtualizaProgressoSucesso(String.format("%s %s", ctx.getString(R.string.importacao_iniciada), DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora())));
	}

	private void atualizarLogSincronizacaoMensal(HistoricoMensal dadosHistoricoMensal)
	{
		AtualizaProgressoSucesso(
			String.format(
				RString.obter(R.string.sincronizando_hist_rico_do_m_s_s_s_s),
				dadosHistoricoMensal.mes,
				dadosHistoricoMensal.ano,
				DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora())
			)
		);
	}

	private File baixarArquivoTxtParaImportar(String caminhoArquivoDadosSelecionadoPeloVendedor) throws Exception
	{
		// An empty path means the file comes from the server.
		if(Util.isEmpty(caminhoArquivoDadosSelecionadoPeloVendedor))
		{
			DownloaderArquivoSincronizacao downloader = new DownloaderArquivoSincronizacao(ctx, handler);
			// When a valid download address is cached, authentication and export are skipped and
			// the download starts directly.
			boolean temArquivoSincronizacao = downloader.temUrlDownloadEmCacheValida();

			if(temArquivoSincronizacao) AtualizaProgressoSucesso(ctx.getString(R.string.iniciando_download) + " " + DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora()));
			else
			{
				AutenticaVendedor();

				if(isSincronizacaoParcial) AtualizaProgressoSucesso(RString.obter(R.string.exportacao_iniciada, DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora())));

				// Does nothing on a first sync, because ExportarRegistros returns early in that
				// case.
				ExportarRegistros();

				if(isSincronizacaoParcial) AtualizaProgressoSucesso(ctx.getString(R.string.exportacao_concluida_iniciando_download) + " " + DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora()));
				else AtualizaProgressoSucesso(ctx.getString(R.string.iniciando_download) + " " + DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.Agora()));
			}

			// The main file passes null here, where the monthly run passes a progress message.
			return downloader.obterArquivoDadosTXT(null);
		}
		else return new File(caminhoArquivoDadosSelecionadoPeloVendedor);
	}

	private void cancelarJobsEServices()
	{
		MyBackgroundWorkers myBackgroundWorkers = new MyBackgroundWorkers();
		myBackgroundWorkers.cancelarJobs();
	}

	private void salvarPreferences()
	{
		// Setting this true stops limparBaseDeDadosESingletons from wiping the base on later runs.
		Preferences.SavePreference(Preferences.Config.sincronizacaoInicialSucesso, true);
		Preferences.SavePreference(Preferences.Config.DataHoraInicialSincronizacaoComWS, dataInicialVindaDoWS);
		Preferences.SavePreference(Preferences.Config.DataHoraFinalSincronizacaoComWS, dataFinalVindaDoWS);
		Preferences.SavePreference(Preferences.Config.forcarLoginOnline, false);
		SincronizacaoTodosRegistros.limparPrefTabelasAposSincronizado();
	}

	/**
	 * Sends pending local records in a fixed order. Clients go before orders, so codes assigned to
	 * new clients are copied into their orders before the orders are sent. Most steps catch their
	 * own errors, but an exception that escapes a step skips every later step and is only
	 * captured.
	 */
	private void ExportarRegistros()
	{
		try
		{
			//	Só exporta os registros do aparelho em uma sincronização parcial
			if(!isSincronizacaoParcial) return;

			ExportarClientesContatos();
			ExportarClientes();
			exportarAtualizacaoCadastral();
			ExportarEnderecosEntrega();
			ExportarPedidos();
			ExportarVisitaSemVenda();
			ExportarRotas();
			ExportarRotasExcluidas();
			ExportarRotaClientes();
			ExportarRotaClientesExcluidos();
			ExportarContagemEstoque();
			ExportarAcoesDeVenda();
			ExportarEventos();
			exportarRegistrosCobrancas();
			new AvaliacaoNPSExportacaoWSController().executar();
			exportarLogFuncionalidadeImpressao();
		}
		catch (Exception e)
		{
			MyException.capturarException(e);
		}
		finally
		{
			OcultaProgressEnvio();
		}
	}

	/*	Se val = true isso indica que o vendedor já sincronizou, por tanto é parcial
		Senão é a primeira sincronização ou instalação em um celular novo */
	private Boolean PrecisaPesquisarAntesDeSalvar()
	{
		// Any stored value other than the text 'false' counts as already synced. A missing
		// preference defaults to 'false'.
		String val = Preferences.getPreference(Preferences.Config.JaSincronizou, "false");
		return !val.equals("false");
	}

	/**
	 * Called when a T line has a non-zero total. If the identifier with its T characters removed
	 * is a key of mapTabelasParaVerificar, it walks the map; salvarLogQtdeRegistrosTabela then
	 * saves a log only for the entry whose key plus T equals the identifier.
	 */
	private void salvarLogsRegistrosAImportarDasTabelas()
	{
		if(LogImportacaoTabela.mapTabelasParaVerificar.containsKey(identificador.replace("T", "")))
		{
			for (Map.Entry<String, String> entry : LogImportacaoTabela.mapTabelasParaVerificar.entrySet())
			{
				salvarLogQtdeRegistrosTabela(entry.getKey());
			}
		}
	}

	private void salvarLogQtdeRegistrosTabela(String identificadorTabela)
	{
		// Only the entry matching the current T line proceeds. The saved log holds the total
		// announced for that table.
		if(!identificador.equals("T" + identificadorTabela)) return;

		LogImportacaoTabela logImportacao = new LogImportacaoTabela();
		logImportacao.setIdImportacao(idLogSincronizacao);
		logImportacao.setTabela(identificadorTabela);
		logImportacao.setQtdeRegistrosTotal(totalRegistros);

		LogImportacaoTabelaDAO.getInstance().salvar(logImportacao);
	}

	/**
	 * Runs on the first line of a new data block. When the previous line belonged to a watched
	 * table, it asks the DAO to record how many of that table's rows were imported. Errors only go
	 * to the sync log.
	 */
	private void verificarLogsQtdeRegistrosImportadosDasTabelas()
	{
		try
		{
			if(LogImportacaoTabela.mapTabelasParaVerificar.containsKey(identificadorAnterior))
			{
				for (Map.Entry<String, String> entry : LogImportacaoTabela.mapTabelasParaVerificar.entrySet())
				{
					verificarQtdeRegistrosImportados(entry.getKey(), entry.getValue());
				}
			}
		}
		catch (Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(e.getMessage());
		}
	}

	private void verificarQtdeRegistrosImportados(String identificadorTabela, String nomeExibicao) throws Exception
	{
		//	Recupera a qtde de registros importados da tabela anterior
		if(!identificadorAnterior.equals(identificadorTabela) || identificadorAnterior.equals(identificador)) return;

		LogImportacaoTabelaDAO.getInstance().salvarQtdeRegistrosImportados(idLogSincronizacao, nomeExibicao, identificadorTabela, dataInicioSincronizacao);
	}

	/**
	 * Clears local data but keeps the seller. The seller id is read before the preferences are
	 * wiped and then written back as both the logged and the selected seller. A failure only adds
	 * a line to the sync log and does not stop the sync.
	 */
	private void LimparBaseDeDados()
	{
		try
		{
			//  Realiza backup do banco de dados antes de excluir
			new GeracaoBackupDatabasesTask().setContext(ctx).execute();

			//	Exclui todos os registros das tabelas do banco de dados SQLite menos o vendedor
			VendedorDAO.getInstance().LimparTodasTabelasExcetoVendedor();

			//	Salva o idVendedor, limpa as configurações salvas na aplicação e restaura o idVendedor
			int idVendedor = Preferences.getPreferenceAsInt(Preferences.Config.idVendedor);

			Preferences.limparPreferences();

			Preferences.SavePreference(Preferences.Config.idVendedor, idVendedor);
			Preferences.SavePreference(Preferences.Config.idVendedorSelecionado, idVendedor);

			AdicionaNoLogDaSincronizacao(ctx.getString(R.string.limpeza_da_base_efetuada));
		}
		catch (Exception e)
		{
			AdicionaNoLogDaSincronizacao(ctx.getString(R.string.falha_executar_limpeza_da_base));
		}
	}

	/**
	 * Always throws. The message quotes the line being processed together with the cause.
	 */
	private void ShowESincException(Exception e) throws ESincException
	{
		throw new ESincException(String.format(ctx.getString(R.string.Falha_ao_importar_X_Erro_X), linha, e.getMessage()));
	}

	/**
	 * Maps a delete identifier to its table key by removing every D character from it.
	 */
	private String obterIdParaExclusao()
	{
		return identificador.replace("D", "");
	}

	/**
	 * Reads a DADOS_SINCRONIZACAO line made of the server log id, the start date and the end date,
	 * then creates the local log. Any failure is replaced by a single message about the sync id.
	 */
	private void ImportarHoraServidor(boolean sincronizacaoMensal) throws Exception
	{
		try
		{
			if(sincronizacaoMensal) idLogSincronizacaoMensal = MStringTokenizer.converterParaString(token);
			else idLogSincronizacao = MStringTokenizer.converterParaString(token);
			dataInicialVindaDoWS = token.nextToken();
			dataFinalVindaDoWS = token.nextToken();

			//	Só exibe o intervalo importado se a sincronização inicial já foi concluída
			if(Preferences.getPreferenceAsBoolean(Preferences.Config.sincronizacaoInicialSucesso, false))
			{
				Object[] objects = new Object[2];
				objects[0] = DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.StrSqlLiteToDateTime(dataInicialVindaDoWS));
				objects[1] = DataUtils.dataHora_dd_mm_yyyy_hh_mm_ss(Data.StrSqlLiteToDateTime(dataFinalVindaDoWS));
				AtualizaProgressoSucesso(String.format(RString.obter(R.string.importando_dados_de_x_ate_x), objects));
			}

			// criarRegistroLogSincronizacao reads idLogSincronizacao. For a monthly file that
			// field is swapped to the monthly id and restored in the finally, so
			// atualizarDataUltimaSincronizacao still sends the main id.
			String idLogPrincipal = idLogSincronizacao;
			if(sincronizacaoMensal) idLogSincronizacao = idLogSincronizacaoMensal;
			try
			{
				criarRegistroLogSincronizacao();
			}
			finally
			{
				idLogSincronizacao = idLogPrincipal;
			}
		}
		catch (Exception e)
		{
			throw new ETryedExceptionSemSentry(ctx.getString(R.string.falha_obter_id_da_sincronizacao));
		}
	}

	/**
	 * Creates the local log with a new uid, replacing uidLogSincronizacaoImportacao, and with
	 * success set to false. atualizarRegistroLogSincronizacao later sets success through that uid.
	 * Errors are only captured, so the import continues even without a log.
	 */
	private void criarRegistroLogSincronizacao()
	{
		realm.executeTransaction(iRealm -> {

			try
			{
				uidLogSincronizacaoImportacao = Util.gerarUId();

				LogSincronizacaoImportacao logSincronizacao = iRealm.createObject(LogSincronizacaoImportacao.class, uidLogSincronizacaoImportacao);
				logSincronizacao.setIdLogSincronizacao(idLogSincronizacao);
				logSincronizacao.setDataInicialSincronizacao(dataInicioSincronizacao);
				logSincronizacao.setDataInicialWS(Data.StrSqlLiteToDateTime(dataInicialVindaDoWS));
				logSincronizacao.setDataFinalWS(Data.StrSqlLiteToDateTime(dataFinalVindaDoWS));
				logSincronizacao.setSucesso(false);
			}
			catch (Exception e)
			{
				MyException.capturarException(e);
			}
		});
	}

	/**
	 * Stamps the end time and success on the log for the current uid. A missing log is reported
	 * through MyException and is not thrown.
	 */
	private void atualizarRegistroLogSincronizacao()
	{
		realm.executeTransaction(iRealm -> {
			try
			{
				LogSincronizacaoImportacao logSincronizacao = iRealm.where(LogSincronizacaoImportacao.class)
					.equalTo("uid", uidLogSincronizacaoImportacao)
					.findFirst();

				if(logSincronizacao == null)
				{
					throw new Exception(String.format(RString.obter(R.string.logsincronizacao_n_o_foi_encontrado_s), idLogSincronizacao));
				}

				logSincronizacao.setDataFinalSincronizacao(Data.Agora());
				logSincronizacao.setSucesso(true);
			}
			catch (Exception e)
			{
				MyException.capturarException(e);
			}
		});
	}

	/**
	 * Returns without a change when no log exists for the current uid, for example when the
	 * failure happened before the DADOS_SINCRONIZACAO line.
	 */
	private void atualizarErroRegistroLogSincronizacao(String mensagemErro)
	{
		realm.executeTransaction(iRealm -> {
			try
			{
				LogSincronizacaoImportacao logSincronizacao = iRealm.where(LogSincronizacaoImportacao.class)
					.equalTo("uid", uidLogSincronizacaoImportacao)
					.findFirst();

				if(logSincronizacao == null) return;

				logSincronizacao.setMensagemErro(mensagemErro);
				logSincronizacao.setSucesso(false);
			}
			catch (Exception e)
			{
				MyException.capturarException(e);
			}
		});
	}

	/**
	 * Each action is sent separately. A failure is logged with the table name, and the loop moves
	 * on to the next action.
	 */
	private void ExportarAcoesDeVenda()
	{
		totalExportacao = 0;

		List<AcaoVenda> listaAcaoVenda = AcaoVendaDAO.getInstance().ListarParaExpotacao();

		for(int i = 0; i < listaAcaoVenda.size(); i++)
		{
			try
			{
				AtualizaProgressoExportacao(i + 1, listaAcaoVenda.size(), criarStringExportandoTabela(ctx.getString(R.string.acao_de_venda)), String.valueOf(listaAcaoVenda.get(i).getUniqueID()));
				ExportarAcaoVenda(listaAcaoVenda.get(i));
			}
			catch (Exception e)
			{
				AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.acao_de_venda), null, e.getMessage()));
			}
		}
	}

	/**
	 * The action and all of its details are marked exported whenever the request does not throw,
	 * whatever text the response holds.
	 */
	private void ExportarAcaoVenda(AcaoVenda acaoVenda) throws Exception
	{
		EnviarAcaoDeVendaAoWebservice(acaoVenda);

		//	Finaliza o processo de exportação da AcaoVenda, não importando o resultado da requisição
		acaoVenda.setPrecisaExportar(false);
		AcaoVendaDAO.getInstance().salvar(acaoVenda);

		List<AcaoVendaDetalhamento> listaDetalhamentos = AcaoVendaDetalhamentoDAO.getInstance().ListarByAcaoVenda(acaoVenda.getUniqueID());

		for(AcaoVendaDetalhamento detalhamento: listaDetalhamentos)
		{
			detalhamento.setPrecisaExportar(false);
			AcaoVendaDetalhamentoDAO.getInstance().salvar(detalhamento);
		}

		totalExportacao ++;
		adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.acao_de_venda)), totalExportacao);
	}

	/**
	 * Builds {AcaoVenda: {...}, AcaoDetalhamentos: [...]} and posts it as the AcaoVenda parameter
	 * together with the default POST parameters. Seller and client codes are sent as strings, and
	 * nenhumaAcaoRealizada as 1 or 0.
	 */
	private String EnviarAcaoDeVendaAoWebservice(AcaoVenda acaoVenda) throws Exception
	{
		//	JSONObject Tabela AcaoVenda
		JSONObject jsonObjectAcaoVenda = new JSONObject();
		jsonObjectAcaoVenda.put("id", acaoVenda.getSQLLiteId());
		jsonObjectAcaoVenda.put("uniqueID", acaoVenda.getUniqueID());
		jsonObjectAcaoVenda.put("uniqueIDPedido", acaoVenda.getUniqueIDPedido());
		jsonObjectAcaoVenda.put("codVendedor", String.valueOf(acaoVenda.getCodVendedor()));
		jsonObjectAcaoVenda.put("dataHora", Data.DateTimeToSqlLite(acaoVenda.getDataHora()));
		jsonObjectAcaoVenda.put("cpfCNPJCliente", acaoVenda.getCpfCnpjCliente());
		jsonObjectAcaoVenda.put("codCliente", String.valueOf(acaoVenda.getCodCliente()));
		jsonObjectAcaoVenda.put("nenhumaAcaoRealizada", acaoVenda.isNenhumaAcaoRealizada() ? 1 : 0);
		jsonObjectAcaoVenda.put("uniqueIdCliente", acaoVenda.getUniqueIdCliente());

		//	JSONArray Tabela AcaoVendaDetalhamento
		List<AcaoVendaDetalhamento> listaDetalhamentos = AcaoVendaDetalhamentoDAO.getInstance().ListarByAcaoVenda(acaoVenda.getUniqueID());

		JSONArray jsonArrayAcaoVendaDetalhamento = new JSONArray();

		for(AcaoVendaDetalhamento detalhamento: listaDetalhamentos)
		{
			JSONObject jsonObjectDetalhamento = new JSONObject();
			jsonObjectDetalhamento.put("id", detalhamento.getSQLLiteId());
			jsonObjectDetalhamento.put("uniqueID", detalhamento.getUniqueID());
			jsonObjectDetalhamento.put("uniqueIDAcaoVenda", detalhamento.getUniqueIDAcaoVenda());
			jsonObjectDetalhamento.put("codTipoAcaoVenda", detalhamento.getCodTipoAcaoVenda());

			jsonArrayAcaoVendaDetalhamento.put(jsonObjectDetalhamento);
		}

		JSONObject jsonObjectAcao = new JSONObject();
		jsonObjectAcao.put("AcaoVenda", jsonObjectAcaoVenda);
		jsonObjectAcao.put("AcaoDetalhamentos", jsonArrayAcaoVendaDetalhamento);

		//	Envia requisição POST
		List<BasicNameValuePair> listaParametros = Util.getDefaultPostParameters();
		listaParametros.add(new BasicNameValuePair("AcaoVenda", jsonObjectAcao.toString()));

		return new MyRequisicaoPost()
			.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/acao_venda.php")
			.setListaParametros(listaParametros)
			.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
			.executar();
	}

	/**
	 * Every event is updated inside one Realm write transaction. Per-event errors are caught, so
	 * the other events still commit. totalExportacao is the 1-based position shown in the
	 * progress; after n successes it holds n+1.
	 */
	private void ExportarEventos()
	{
		List<Evento> listaParaExportacao = Evento.listarParaExportacao(realm);
		if(listaParaExportacao.isEmpty()) return;

		int countRegistrosExport = listaParaExportacao.size();
		totalExportacao = 1;

		realm.executeTransaction(iRealm -> {
			for(Evento evento : listaParaExportacao)
			{
				try
				{
					String descRegistroAtual = String.format("%s: %s", RString.obter(R.string.evento), evento.getNomeCliente());
					AtualizaProgressoExportacao(totalExportacao, countRegistrosExport, criarStringExportandoTabela(ctx.getString(R.string.eventos)), descRegistroAtual);

					// Parameters are built from a detached copy made with copyFromRealm, while the
					// setters below change the managed event.
					String retorno = new MyRequisicaoPost()
						.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/evento.php")
						.setListaParametros(iRealm.copyFromRealm(evento).obterParametrosExportacao())
						.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
						.executar();

					evento.setPrecisaExportar(false);
					// A new event takes its id from the text after the '=' in the response, so
					// 'id=57' gives 57. An existing id is kept.
					if(evento.getIdEvento() == null) evento.setIdEvento(Integer.parseInt(retorno.trim().split("=")[1]));

					adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.eventos)), totalExportacao);

					totalExportacao++;
				}
				catch (Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.eventos), null, e.getMessage()));
				}
			}
		});
	}

	/**
	 * Exports the client of one order. It returns when the order has no client or the client has
	 * nothing pending, and throws unless the response starts with 'SUCESSO='. For 'SUCESSO=45=987'
	 * the back-end id is 45; a new client also gets code '987', which is copied into its orders
	 * before the client is saved.
	 */
	public void ExportarCliente(Pedido pedido) throws Exception
	{
		Cliente cliente = pedido.getCliente();

		//	Valida se o cliente é válido e se tem algum registro aguardando por exportação
		if(cliente == null || !cliente.getPrecisaExportar()) return;

		String retorno = ExportarCliente(cliente);

		if(!retorno.trim().startsWith("SUCESSO="))
		{
			throw new Exception(String.format(ctx.getString(R.string.Erro_ao_expportar_cliente_), retorno));
		}

		cliente.setPrecisaExportar(false);
		cliente.setIdRetaguarda(getIdRetorno(retorno));

		//	Atualiza o código do cliente que foi gerado no back-end
		if(cliente.isClienteNovo())
		{
			int codigoRecebido = Integer.valueOf(retorno.split("=")[2]);
			cliente.setCodigo(String.valueOf(codigoRecebido));

			//	Realoca o novo código no pedido
			PedidoDAO.getInstance().AtualizaCodigoClienteDosPedidos(cliente);
		}

		ClienteDAO.getInstance().salvar(cliente);
	}

	/**
	 * Unlike ExportarCliente(Pedido), this does not check the 'SUCESSO=' prefix. A response
	 * without the numeric fields throws in getIdRetorno or in the split, and the error is logged
	 * under that client's trade name.
	 */
	private void ExportarClientes()
	{
		try
		{
			totalExportacao = 0;

			List<Cliente> listaClientesExportacao = ClienteDAO.getInstance().ListarParaExpotacao();

			for(int i = 0; i < listaClientesExportacao.size(); i++)
			{
				try
				{
					AtualizaProgressoExportacao(i + 1, listaClientesExportacao.size(), criarStringExportandoTabela(ctx.getString(R.string.Clientes)), listaClientesExportacao.get(i).getNomeRazao());
					String retorno = ExportarCliente(listaClientesExportacao.get(i));

					totalExportacao ++;
					adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.Clientes)), totalExportacao);

					//	Identifica se o cliente foi realmente exportado
					listaClientesExportacao.get(i).setPrecisaExportar(false);
					listaClientesExportacao.get(i).setIdRetaguarda(getIdRetorno(retorno));

					//	Se for um cadastro novo, atualiza o código do cliente no banco local e em seus pedidos
					if(listaClientesExportacao.get(i).isClienteNovo())
					{
						//	Atualiza o código do cliente que foi gerado no back-end
						int codigoRecebido = Integer.valueOf(retorno.split("=")[2]);
						listaClientesExportacao.get(i).setCodigo(String.valueOf(codigoRecebido));

						//	Realoca o novo código no pedido
						PedidoDAO.getInstance().AtualizaCodigoClienteDosPedidos(listaClientesExportacao.get(i));
					}

					ClienteDAO.getInstance().salvar(listaClientesExportacao.get(i));
				}
				catch(Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.Clientes), listaClientesExportacao.get(i).getNomeFantasia(), e.getMessage()));
				}
			}
		}
		catch(Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.Clientes), null, e.getMessage()));
		}
	}

	/**
	 * Posts the client's export parameters and returns the raw response text.
	 */
	private String ExportarCliente(Cliente cliente) throws Exception
	{
		return new MyRequisicaoPost()
			.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/cliente.php")
			.setListaParametros(cliente.obterParametrosExportacao())
			.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
			.executar();
	}

	/**
	 * Sends every pending address through exportarEnderecoEntrega inside one Realm write
	 * transaction. Failures are logged per address, and the changes to the others still commit.
	 */
	public void ExportarEnderecosEntrega()
	{
		List<EnderecoEntrega> listaParaExportacao = EnderecoEntrega.listarParaExportacao(realm);
		if(listaParaExportacao.isEmpty()) return;

		int countRegistrosExport = listaParaExportacao.size();
		totalExportacao = 1;

		realm.executeTransaction(iRealm -> {
			for(EnderecoEntrega enderecoEntrega : listaParaExportacao)
			{
				try
				{
					AtualizaProgressoExportacao(totalExportacao, countRegistrosExport, criarStringExportandoTabela(ctx.getString(R.string.enderecos_entrega)), enderecoEntrega.getDescricao());
					exportarEnderecoEntrega(enderecoEntrega);
					adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.enderecos_entrega)), totalExportacao);
					totalExportacao++;
				}
				catch (Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.enderecos_entrega), enderecoEntrega.getDescricao(), e.getMessage()));
				}
			}
		});
	}

	/**
	 * Stores the trimmed text after the first '=' of the response as the address's unique id, then
	 * clears the pending flag. ExportarEnderecosEntrega calls it inside its write transaction.
	 */
	public void exportarEnderecoEntrega(EnderecoEntrega enderecoEntrega) throws Exception
	{
		String retorno = new MyRequisicaoPost()
			.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/endereco_entrega.php")
			.setListaParametros(enderecoEntrega.obterParametrosExportacao())
			.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
			.executar();

		String uniqueId = retorno.split("=")[1].trim();

		enderecoEntrega.setUniqueId(uniqueId);
		enderecoEntrega.setPrecisaSincronizar(false);
	}

	/**
	 * Uses the same pattern as ExportarEventos: one write transaction, a position counter starting
	 * at 1, and an id parsed from the text after '='. A contact whose response has no numeric id
	 * throws before its pending flag is cleared, so it stays pending.
	 */
	private void ExportarClientesContatos()
	{
		List<ClienteContato> listaContatos = ClienteContato.listarParaExportacao(realm);
		int countRegistrosExport = listaContatos.size();

		if(listaContatos.isEmpty()) return;

		totalExportacao = 1;

		realm.executeTransaction(iRealm -> {
			for(ClienteContato contato : listaContatos)
			{
				try
				{
					AtualizaProgressoExportacao(totalExportacao, countRegistrosExport, criarStringExportandoTabela(ctx.getString(R.string.cliente_contato)), contato.obterDescricaoExportacao());

					String retorno = new MyRequisicaoPost()
						.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/cliente_contato.php")
						.setListaParametros(contato.obterParametrosExportacao())
						.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
						.executar();

					adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.cliente_contato)), totalExportacao);
					contato.setIdClienteContato(Integer.parseInt(retorno.split("=")[1]));
					contato.setPrecisaSincronizar(false);
					totalExportacao++;
				}
				catch (Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.cliente_contato), contato.obterDescricaoExportacao(), e.getMessage()));
				}
			}
		});
	}

	/**
	 * Orders without a unique id are deleted before the list is read. The usage policy is checked
	 * only when some order is pending; if it blocks, no order is sent and only its message is
	 * logged.
	 */
	private void ExportarPedidos()
	{
		try
		{
			totalExportacao = 0;

			PedidoDAO pedidoDAO = PedidoDAO.getInstance();

			pedidoDAO.excluirPedidoEItensSemUniqueId();

			List<Pedido> listaPedidosExportacao = pedidoDAO.ListarParaExpotacao();

			if(!listaPedidosExportacao.isEmpty()) new ValidacaoPoliticaUtilizacao().executar(BloqueioOperacao.EnviarPedidoParaWs);

			for(int i = 0; i < listaPedidosExportacao.size(); i++)
			{
				// Each call gets the order's 1-based position and the batch size for the progress
				// display.
				EnviarPedido(listaPedidosExportacao.get(i), i+1, listaPedidosExportacao.size());
			}
		}
		catch (EBloqueadoPoliticaDeUtilizacao politicaDeUtilizacao)
		{
			AdicionaErroNoLogDaSincronizacao(politicaDeUtilizacao.getMessage());
		}
		catch (Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.pedidos), null, e.getMessage()));
		}
	}

	/**
	 * Delegates the export to the controller. The callbacks turn its progress and errors into the
	 * same log lines the other exporters write.
	 */
	private void exportarRegistrosCobrancas()
	{
		new RecebimentoFinanceiroExportacaoWSController()
			.setRealm(realm)
			.setAtualizaLogExportacao(new IAtualizaLogExportacao()
			{
				@Override
				public void onAtualizar(String nomeTabela, int registrosAtualizados)
				{
					adicionarLogExportacao(criarStringTabelaExportados(nomeTabela), registrosAtualizados);
				}

				@Override
				public void onErro(String nomeTabela, Exception e)
				{
					String mensagem = criarStringErroNaExportacaoDeTabela(nomeTabela, null, e.getMessage());
					AdicionaErroNoLogDaSincronizacao(mensagem);
				}
			})
			.executar();
	}

	/**
	 * Sends the portable printer logs with callbacks that do nothing, so neither progress nor
	 * errors reach the sync log.
	 */
	private void exportarLogFuncionalidadeImpressao()
	{
		new LogFuncionalidadePadraoExportacao()
			.setRealm(realm)
			.setUrl("https://android.vendas.example/ws/salvar_log_impressao_portatil")
			.setArrTipoLogs(LogImpressaoPortatilController.obterListaIdTopoLog())
			.setNomeTabela(RString.obter(R.string.log_funcionalidade_padrao))
			.setNomeParamDesc1("nomeImpressora")
			.setNomeParamDesc2("infoAdicional")
			.setAtualizaLogExportacao(new IAtualizaLogExportacao()
			{
				@Override
				public void onAtualizar(String nomeTabela, int registrosAtualizados)
				{
					//	Não atualiza log na tela...
				}

				@Override
				public void onErro(String nomeTabela, Exception e)
				{
					//	Erros desta exportação não são exibidos
				}
			})
			.executar();
	}

	/**
	 * Delegates the export to the use case, reporting progress and errors through the same log
	 * format as the other exporters.
	 */
	private void exportarAtualizacaoCadastral()
	{
		new UcExportaAtualizacaoCadastral()
			.setRealm(realm)
			.setAtualizaLogExportacao(new IAtualizaLogExportacao()
			{
				@Override
				public void onAtualizar(String nomeTabela, int registrosAtualizados)
				{
					adicionarLogExportacao(criarStringTabelaExportados(nomeTabela), registrosAtualizados);
				}

				@Override
				public void onErro(String nomeTabela, Exception e)
				{
					String mensagem = criarStringErroNaExportacaoDeTabela(nomeTabela, null, e.getMessage());
					AdicionaErroNoLogDaSincronizacao(mensagem);
				}
			})
			.executar();
	}

	/**
	 * Exports one order on its own. It throws instead of logging when the summed item quantity
	 * differs from qtdeItens or is zero, and unlike EnviarPedido it skips the principal-order,
	 * loading-quota and signature-photo steps. A missing order returns without sending anything.
	 */
	public void ExportarPedido(String idSqlLitePedido) throws Exception
	{
		PedidoDAO pedidoDAO = PedidoDAO.getInstance();

		Pedido pedido = pedidoDAO.ExportarUnicoPedido(idSqlLitePedido);
		if(pedido == null) return;

		int quantidadeItensEncontrados = ItemPedidoDAO.getInstance().SomaQuantidadeItensPedido(pedido.getUniqueID());

		if(pedido.getQtdeItens() != quantidadeItensEncontrados)
		{
			throw new ETryedExceptionSemSentry(
					ctx.getString(R.string.erro_o_pedido_numero) +
							pedido.getNumPedido() +
							ctx.getString(R.string.do_cliente) +
							pedido.getCliente().getNomeRazao() +
							ctx.getString(R.string.nao_foi_enviado_pois_a_quantidade_itens_encontrada) +
							quantidadeItensEncontrados +
							ctx.getString(R.string.difere_da_quantidade_esperada) +
							pedido.getQtdeItens() +
							ctx.getString(R.string.entre_no_pedido_edite_e_sincronize_novamente)
			);
		}

		if(quantidadeItensEncontrados == 0)
			throw new ETryedExceptionSemSentry(ctx.getString(R.string.o_pedido_numero) +
							pedido.getNumPedido() +
							ctx.getString(R.string.nao_foi_enviado_pois_nao_possui_itens_edite_o_pedido)
			);

		AtualizarPedidoESeuItens(pedido, ExportarPedido(pedido));
	}

	/**
	 * Sends one order of the batch, where i is its 1-based position. Each check that fails logs a
	 * message and returns, which leaves the order pending for the next sync. An exception from the
	 * photo upload also skips the order, because the upload runs before the send.
	 */
	private void EnviarPedido(final Pedido pedido, final int i, final int total)
	{
		try
		{
			ItemPedidoDAO itemPedidoDAO = ItemPedidoDAO.getInstance();

			int quantidadeItensEncontrados = itemPedidoDAO.SomaQuantidadeItensPedido(pedido.getUniqueID());

			// The summed quantity of the stored items must equal the quantity recorded on the
			// order. For example, items of 2 and 3 against an order that says 6 stop the send.
			if(pedido.getQtdeItens() != quantidadeItensEncontrados)
			{
				AdicionaErroNoLogDaSincronizacao(ctx.getString(R.string.o_pedido_numero) + ' ' +
								pedido.getNumPedido() + ' ' +
								ctx.getString(R.string.docliente) + ' '+
								pedido.getCliente().getNomeRazao() + ' '+
								ctx.getString(R.string.nao_foi_enviado_pois_a_quantidade_itens_encontrada) + ' '+
								quantidadeItensEncontrados + ' '+
								ctx.getString(R.string.difere_da_quantidade_esperada) + ' '+
								pedido.getQtdeItens() + ' '+
								ctx.getString(R.string.entre_no_pedido_edite_e_sincronize_novamente)
				);

				return;
			}

			if(quantidadeItensEncontrados == 0)
			{
				AdicionaErroNoLogDaSincronizacao(ctx.getString(R.string.o_pedido_numero) + ' ' +
						pedido.getNumPedido() + ' ' +
						ctx.getString(R.string.nao_foi_enviado_pois_nao_possui_itens_edite_o_pedido)
				);

				return;
			}

			// An order whose principal order is still flagged for export is not sent in this pass.
			if(pedido.getPedidoPrincipal() != null && pedido.getPedidoPrincipal().getPrecisaExportar())
			{
				AdicionaErroNoLogDaSincronizacao(ctx.getString(R.string.o_pedido_numero) + ' ' +
						pedido.getNumPedido() + ' ' +
						ctx.getString(R.string.nao_foi_enviado_pois_pedido_principal) + ' ' +
						pedido.getPedidoPrincipal().getNumPedido() + ' ' +
						ctx.getString(R.string.ainda_nao_esta_marcado_para_exportar)
				);

				return;
			}

			try
			{
				// Only EValidacaoCotaCarregamento is turned into a quota message here. Other
				// exceptions reach the outer catches of this method.
				validarCotaDeCarregamento(pedido);
			}
			catch (EValidacaoCotaCarregamento e)
			{
				AdicionaErroNoLogDaSincronizacao(String.format(RString.obter(R.string.cota_de_carragamento_excedida_pedido_n_s), pedido.getCodigo()) + e.getMessage());

				return;
			}

			enviarFotoAssinaturaMenor(pedido, i, total);

			AtualizaProgressoExportacaoPedido(i, total, String.valueOf(pedido.getNumPedido()), ctx.getString(R.string.iniciado_envio_pedido));

			// The send and the update of local ids happen together. If the response cannot be
			// applied, the exception is logged and the order keeps its export flags.
			AtualizarPedidoESeuItens(pedido, ExportarPedido(pedido));

			AtualizaProgressoExportacaoPedido(i, total, String.valueOf(pedido.getNumPedido()), ctx.getString(R.string.finalizando_envio_pedido));
			adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.pedidos)), i);
		}
		catch (ETryedException e)
		{
			AdicionaErroNoLogDaSincronizacao(e.getMessage());
		}
		catch (Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.pedidos), String.valueOf(pedido.getNumPedido()), e.getMessage()));
		}
	}

	private void validarCotaDeCarregamento(Pedido pedido) throws Exception
	{
		new UcValidarCotaDeCarregamento()
			.setPedido(pedido)
			.executar();
	}

	/**
	 * Uploads the small signature photo stored in the order's auxiliary JSON. It returns quietly
	 * when the file is missing or under 100 bytes, or when no auxiliary field is configured for
	 * actPedido. The field holds a JSON text with nomeFoto and extensao, and missing keys throw.
	 */
	private void enviarFotoAssinaturaMenor(Pedido pedido, int i, int total) throws Exception
	{
		File arquivoFoto = new AquisicaoFotoAsinaturaMenorDoPedido().setPedido(pedido).executar();
		if(arquivoFoto == null || !arquivoFoto.exists() || arquivoFoto.length() < 100) return;

		CamposAuxiliares campoAuxiliar = CamposAuxiliares.listarCampoFotoAssinaturaMenor("actPedido");
		if(campoAuxiliar == null) return;

		JSONObject json = new JSONObject(pedido.getJsonCamposAuxiliares());
		String jsonFoto = json.get(campoAuxiliar.getNomeCampoAuxiliar()).toString();

		JSONObject jsonFotoObject = new JSONObject(jsonFoto);
		String nomeFoto = jsonFotoObject.getString("nomeFoto");
		String extensao = jsonFotoObject.getString("extensao");

		AtualizaProgressoExportacaoPedido(i, total, String.valueOf(pedido.getNumPedido()), RString.obter(R.string.enviando_foto_assinatura_pedido));

		List<BasicNameValuePair> listaParametros = new ArrayList<>();
		listaParametros.add(new BasicNameValuePair("idClienteFennofen", Util.getClienteFennofen().getCodigo()));
		listaParametros.add(new BasicNameValuePair("nomeFoto", nomeFoto));
		listaParametros.add(new BasicNameValuePair("extensao", extensao));
		listaParametros.add(new BasicNameValuePair("uniqueIdPedido", pedido.getUniqueID()));

		String fotoB64 = ImageUtils.ConverterFotoParaBase64(arquivoFoto.getPath());
		// The MD5 is computed over the Base64 text being sent, not over the file's bytes.
		String hashMD5 = GeraHash.gerarHashMD5(fotoB64);

		listaParametros.add(new BasicNameValuePair("fotoB64", fotoB64));
		listaParametros.add(new BasicNameValuePair("hashMD5", hashMD5));

		String retornoUpload = new MyRequisicaoPost()
			.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/restapi/api.php/FotosCamposAuxiliares")
			.setListaParametros(listaParametros)
			.setTipoRequisitor(MyTipoRequisicao.UPLOAD_FOTOS_CAMPOS_AUX)
			.executar();

		boolean enviadoComSucesso = false;

		// An empty or null response counts as not sent.
		if(retornoUpload != null && retornoUpload.length() != 0)
		{
			JSONObject jsonRetorno = new JSONObject(retornoUpload);
			if(jsonRetorno.getString("status").equals("success")) enviadoComSucesso = true;
		}

		// Any status other than 'success' leaves enviado unset, and the order is still sent
		// afterwards.
		if(!enviadoComSucesso) return;

		jsonFotoObject.put("enviado", "1");
		// The inner object is written back as a JSON string, matching how it was read above.
		json.put(campoAuxiliar.getNomeCampoAuxiliar(), jsonFotoObject.toString());

		pedido.setJsonCamposAuxiliares(json.toString());
		PedidoDAO.getInstance().salvar(pedido);
	}

	/**
	 * Applies the server ids from a response of the form 'prefix=JSON'. Pedido.idPedidoRetaguarda
	 * goes to the order found by idPedido, each Itens[].ItemPedido code to the item found by
	 * uniqueID, and each nested ItemPedidoGrade id to the row found by idItemPedidoGrade. A
	 * JSONException is reported with the raw response and then rethrown.
	 */
	private void AtualizarPedidoESeuItens(Pedido pedido, String retornoEnvioPedido) throws JSONException
	{
		try
		{
			String[] arrayRetorno = retornoEnvioPedido.split("=");

			JSONObject jsonRetorno = new JSONObject(arrayRetorno[1]);

			JSONObject jsonObject = jsonRetorno.getJSONObject("Pedido");

			PedidoDAO pedidoDAO = PedidoDAO.getInstance();

			Pedido pedidoUpdate = pedidoDAO.FindOneByIdSqlLite(jsonObject.getString("idPedido"));
			pedidoUpdate.setIdRetaguarda(jsonObject.getInt("idPedidoRetaguarda"));

			JSONArray jsonArrayItens = jsonRetorno.getJSONArray("Itens");

			ItemPedidoDAO itemPedidoDAO = ItemPedidoDAO.getInstance();

			for (int i = 0; i < jsonArrayItens.length(); i++)
			{
				JSONObject jsonObjectItens = jsonArrayItens.getJSONObject(i).getJSONObject("ItemPedido");

				ItemPedido itemPedidoUpdate = itemPedidoDAO.FindOneByUniqueID(jsonObjectItens.getString("uniqueID"));
				itemPedidoUpdate.setCodigo(jsonObjectItens.getString("idItemPedidoRetaguarda"));
				itemPedidoUpdate.setPrecisaExportar(false);

				// Grade rows are linked to the item's new code by the item's unique id before the
				// item is saved.
				ItemPedidoGradeDAO.getInstance().updateIdItemPedido(itemPedidoUpdate.getCodigo(), itemPedidoUpdate.getUniqueId());
				itemPedidoDAO.salvar(itemPedidoUpdate);

				JSONArray jsonArrayItensPedidoGrade = jsonObjectItens.getJSONArray("ItensPedidoGrade");

				for (int j = 0; j < jsonArrayItensPedidoGrade.length(); j++)
				{
					JSONObject jsonObjectItensPedidoGrade = jsonArrayItensPedidoGrade.getJSONObject(j).getJSONObject("ItemPedidoGrade");

					ItemPedidoGrade itemPedidoGradeUpdate = ItemPedidoGradeDAO.getInstance().FindOneByIdSqlLite(jsonObjectItensPedidoGrade.getString("idItemPedidoGrade"));
					itemPedidoGradeUpdate.setIdItemPedidoGrade(jsonObjectItensPedidoGrade.getInt("idItemPedidoGradeRetaguarda"));

					ItemPedidoGradeDAO.getInstance().salvar(itemPedidoGradeUpdate);
				}
			}

			// The order's flags are cleared only after every item is applied, so a failure partway
			// leaves the order pending.
			pedidoUpdate.setPrecisaExportar(false);
			pedidoUpdate.setPrecisaReenviar(false);
			pedidoDAO.salvar(pedidoUpdate);
		}
		catch (Exception e)
		{
			if(e instanceof JSONException)
				MyException.capturarException(new JSONException(String.format("%s. Retorno do WS: %s", e.getMessage(), retornoEnvioPedido)));

			throw e;
		}

	}

	/**
	 * Posts the order's parameters and returns the raw response for AtualizarPedidoESeuItens to
	 * parse.
	 */
	private String ExportarPedido(Pedido pedido) throws Exception
	{
		List<BasicNameValuePair> listaParametros = pedido.obterParametrosExportacao();
		return new MyRequisicaoPost()
			.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/pedido_novo.php")
			.setListaParametros(listaParametros)
			.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
			.executar();
	}

	/**
	 * Visits are sent one by one. A failed request is logged and the visit stays pending. On
	 * success the code after the '=' in the response is stored, and the visit is saved with its
	 * flag cleared.
	 */
	private void ExportarVisitaSemVenda()
	{
		try
		{
			totalExportacao = 0;

			List<VisitaSemVenda> listaExportacao = VisitaSemVendaDAO.getInstance().ListarParaExpotacao();

			for(int i = 0; i < listaExportacao.size(); i++)
			{
				AtualizaProgressoExportacao(i + 1, listaExportacao.size(), criarStringExportandoTabela(ctx.getString(R.string.visita_sem_venda)), listaExportacao.get(i).getSQLLiteId().toString());

				//	Se a visita não tiver localização, usa a última localização conhecida
				String latitude = listaExportacao.get(i).getLatitude();
				String longitude = listaExportacao.get(i).getLongitude();
				// The fallback position is saved before the request, so it is kept even when the
				// send fails.
				if(latitude == null || latitude.isEmpty() || longitude == null || longitude.isEmpty())
				{
					listaExportacao.get(i).setLatitude(actSincronizacao.ultimaPosicaoGeografica.ObterUltimaLatitude());
					listaExportacao.get(i).setLongitude(actSincronizacao.ultimaPosicaoGeografica.ObterUltimaLongitude());
					listaExportacao.get(i).setProvider("lastPosition");
					listaExportacao.get(i).setPrecisaoGPS(0.0);

					VisitaSemVendaDAO.getInstance().salvar(listaExportacao.get(i));
				}

				try
				{
					String retorno = new MyRequisicaoPost()
						.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/visita_sem_venda.php")
						.setListaParametros(listaExportacao.get(i).obterParametrosExportacao())
						.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
						.executar();

					String[] arrayRetorno = retorno.split("=");
					listaExportacao.get(i).setCodigo(arrayRetorno[1]);
				}
				catch (Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.visita_sem_venda), null, e.getMessage()));
					continue;
				}

				totalExportacao ++;
				adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.visita_sem_venda)), totalExportacao);

				listaExportacao.get(i).setPrecisaExportar(false);
				VisitaSemVendaDAO.getInstance().salvar(listaExportacao.get(i));
			}
		}
		catch (Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.visita_sem_venda), null, e.getMessage()));
		}

	}

	/**
	 * The route response is not read, so only an exception counts as a failure. A failed route
	 * keeps its pending flag.
	 */
	private void ExportarRotas()
	{
		try
		{
			totalExportacao = 0;

			List<Rota> listaExportacao = RotaDAO.getInstance().ListarParaExpotacao();

			for(int i = 0; i < listaExportacao.size(); i++)
			{
				AtualizaProgressoExportacao(i + 1, listaExportacao.size(), criarStringExportandoTabela(ctx.getString(R.string.rotas)), listaExportacao.get(i).getDescricao());
				try
				{
					new MyRequisicaoPost()
						.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/rota.php")
						.setListaParametros(listaExportacao.get(i).obterParametrosExportacao())
						.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
						.executar();
				}
				catch (Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.rotas), null, e.getMessage()));
					continue;
				}

				totalExportacao ++;
				adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.rotas)), totalExportacao);

				listaExportacao.get(i).setPrecisaExportar(false);
				RotaDAO.getInstance().salvar(listaExportacao.get(i));
			}
		}
		catch (Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.rotas), null, e.getMessage()));
		}
	}

	/**
	 * Same flow as ExportarRotas, for routes deleted on the device and using their deletion
	 * parameters.
	 */
	private void ExportarRotasExcluidas()
	{
		try
		{
			totalExportacao = 0;

			List<Rota> listaExportacao = RotaDeletadaDAO.getInstance().ListarExcluidosParaExpotacao();

			for(int i = 0; i < listaExportacao.size(); i++)
			{
				AtualizaProgressoExportacao(i + 1, listaExportacao.size(), criarStringExportandoTabelaExcluida(ctx.getString(R.string.rotas)), listaExportacao.get(i).getDescricao());
				try
				{
					new MyRequisicaoPost()
						.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/excluir_rota.php")
						.setListaParametros(listaExportacao.get(i).obterParametrosExportacaoExclusao())
						.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
						.executar();
				}
				catch (Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.rotas), null, e.getMessage()));
					continue;
				}

				totalExportacao ++;
				adicionarLogExportacao(criarStringTabelaExcluidaExportada(ctx.getString(R.string.rotas)), totalExportacao);

				listaExportacao.get(i).setPrecisaExportar(false);
				RotaDeletadaDAO.getInstance().salvar(listaExportacao.get(i));
			}
		}
		catch (Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.rotas), null, e.getMessage()));
		}
	}

	/**
	 * Same flow as ExportarRotas, for the links between routes and clients. The progress shows the
	 * client's trade name.
	 */
	private void ExportarRotaClientes()
	{
		try
		{
			totalExportacao = 0;

			List<RotaClientes> listaExportacao = RotaClientesDAO.getInstance().ListarParaExpotacao();

			for(int i = 0; i < listaExportacao.size(); i++)
			{
				AtualizaProgressoExportacao(i + 1, listaExportacao.size(), criarStringExportandoTabela(ctx.getString(R.string.clientes_da_rota)), listaExportacao.get(i).getCliente().getNomeFantasia());
				try
				{
					new MyRequisicaoPost()
						.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/rota_clientes.php")
						.setListaParametros(listaExportacao.get(i).obterParametrosExportacao())
						.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
						.executar();
				}
				catch (Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.clientes_da_rota), null, e.getMessage()));
					continue;
				}

				totalExportacao ++;
				adicionarLogExportacao(criarStringTabelaExportados(ctx.getString(R.string.clientes_da_rota)), totalExportacao);

				listaExportacao.get(i).setPrecisaExportar(false);
				RotaClientesDAO.getInstance().salvar(listaExportacao.get(i));
			}
		}
		catch (Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.clientes_da_rota), null, e.getMessage()));
		}
	}

	/**
	 * cont is the 1-based position shown in the progress, and it advances on both success and
	 * failure. When the client record is missing, its CPF or CNPJ is shown instead.
	 */
	private void ExportarRotaClientesExcluidos()
	{
		try
		{
			totalExportacao = 0;

			List<RotaClientes> listaExportacao = RotaClientesDeletadosDAO.getInstance().ListarExcluidosParaExpotacao();

			int cont = 1;

			for(RotaClientes rotaCliente : listaExportacao)
			{
				String nomeCliente = rotaCliente.getCliente() == null ? rotaCliente.getCpfCNPJCliente() : rotaCliente.getCliente().getNomeFantasia();
				AtualizaProgressoExportacao(cont, listaExportacao.size(), criarStringExportandoTabelaExcluida(ctx.getString(R.string.clientes_da_rota)), nomeCliente);
				try
				{
					new MyRequisicaoPost()
						.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/excluir_rota_clientes.php")
						.setListaParametros(rotaCliente.obterParametrosExportacaoExclusao())
						.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
						.executar();
				}
				catch (Exception e)
				{
					AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.clientes_da_rota), null, e.getMessage()));
					cont++;
					continue;
				}

				totalExportacao ++;
				adicionarLogExportacao(criarStringTabelaExcluida(ctx.getString(R.string.clientes_da_rota)), totalExportacao);

				rotaCliente.setPrecisaExportar(false);
				RotaClientesDeletadosDAO.getInstance().salvar(rotaCliente);
				cont++;
			}
		}
		catch (Exception e)
		{
			AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.clientes_da_rota), null, e.getMessage()));
		}
	}

	/**
	 * Sends all pending counts in one request, so totalExportacao here is the number sent. Only
	 * counts whose uniqueID comes back under Contagens are marked exported, inside the write
	 * transaction; the others stay pending.
	 */
	private void ExportarContagemEstoque()
	{
		totalExportacao = 0;

		List<ContagemEstoqueRealm> listaParaExportacao = ContagemEstoqueRealm.listarParaExportacao(realm);
		totalExportacao = listaParaExportacao.size();

		if(totalExportacao == 0) return;

		realm.executeTransaction(iRealm -> {
			try
			{
				String retornoWS = EnviarContagemEstoqueParaWebService(listaParaExportacao);

				String[] arrayRetorno = retornoWS.split("=") ;

				// The JSON is the text after the first '=' of the response.
				JSONObject jsonObject = new JSONObject(arrayRetorno[1]);

				JSONArray jsonArrayContagens = jsonObject.getJSONArray("Contagens");

				ContagemEstoqueRealm contagemEstoqueBanco;
				for (int i = 0; i < jsonArrayContagens.length(); i++)
				{
					JSONObject jsonObjectContagem = jsonArrayContagens.getJSONObject(i).getJSONObject("Contagem");

					try
					{
						// A uniqueID with no local row is skipped, and a lookup error is logged
						// without stopping the loop.
						contagemEstoqueBanco = CustomRealmQuerys.obterPrimeiroByColunaValor(iRealm, ContagemEstoqueRealm.class, "uniqueID", jsonObjectContagem.getString("uniqueID"));

						if(contagemEstoqueBanco != null) contagemEstoqueBanco.setPrecisaExportar(false);
					}
					catch (Exception e)
					{
						AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.contagem_de_estoque), null, e.getMessage()));
					}

				}

				// The label ends with a space, so the count appended after it reads as a separate
				// word.
				if(totalExportacao > 0) AdicionaNoLogDaSincronizacao(criarStringTabelaExportados(ctx.getString(R.string.contagem_de_estoque)) + totalExportacao);
			}
			catch (Exception e)
			{
				AdicionaErroNoLogDaSincronizacao(criarStringErroNaExportacaoDeTabela(ctx.getString(R.string.contagem_de_estoque), null, e.getMessage()));
			}
		});
	}

	/**
	 * Builds {Contagens: [...]} with each quantity as a string and excluidoNoMobile as '1' or '0'.
	 * It posts that under Contagens with the default parameters and returns the raw response.
	 */
	private String EnviarContagemEstoqueParaWebService(List<ContagemEstoqueRealm> listaParaExportacao) throws Exception
	{
		AtualizaProgressoExportacao(1, 1, criarStringTabelaExportacao(ctx.getString(R.string.contagem_de_estoque)), "");

		JSONArray arrayContagens = new JSONArray();

		JSONObject jsonObjectContagem;
		for(ContagemEstoqueRealm contagemEstoque : listaParaExportacao)
		{
			jsonObjectContagem = new JSONObject();

			jsonObjectContagem.put("uniqueID", contagemEstoque.getUniqueID());
			jsonObjectContagem.put("codCliente", contagemEstoque.getCodCliente());
			jsonObjectContagem.put("codProduto", contagemEstoque.getCodProduto());
			jsonObjectContagem.put("codVendedor", contagemEstoque.getCodVendedor());
			jsonObjectContagem.put("data", Data.DateTimeToSqlLite(contagemEstoque.getData()));
			jsonObjectContagem.put("qtde", String.valueOf(contagemEstoque.getQtdeEmEstoque()));
			jsonObjectContagem.put("excluidoNoMobile", contagemEstoque.isExcluidoNoMobile() ? "1" : "0");

			arrayContagens.put(jsonObjectContagem);
		}

		JSONObject jsonObjectContagens = new JSONObject();
		jsonObjectContagens.put("Contagens", arrayContagens);

		List<BasicNameValuePair> listaParametros = Util.getDefaultPostParameters();
		listaParametros.add(new BasicNameValuePair("Contagens", jsonObjectContagens.toString()));

		return new MyRequisicaoPost()
			.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/integracao/common/contagem_estoque.php")
			.setListaParametros(listaParametros)
			.setTipoRequisitor(MyTipoRequisicao.EXPORTACAO_DADOS)
			.executar();
	}

	/**
	 * Reports the monthly log id and the seller id to the server, then marks the current local log
	 * successful. If the post throws, the month is queued again by the caller.
	 */
	private void atualizarDataUltimaSincronizacaoMensal() throws Exception
	{
		List<BasicNameValuePair> listaParametros = Util.getDefaultPostParameters();
		listaParametros.add(new BasicNameValuePair("idLogSincronizacao", idLogSincronizacaoMensal));
		listaParametros.add(new BasicNameValuePair("idVendedor", Util.getVendedorLogado().getIdVendedor().toString()));

		new MyRequisicaoPost()
			.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/mobile/atualiza_status_sincronizacao.php")
			.setListaParametros(listaParametros)
			.setTipoRequisitor(MyTipoRequisicao.ATUALIZACAO_DATA_ULTIMA_SINC)
			.executar();

		atualizarRegistroLogSincronizacao();
	}

	/**
	 * Same call for the main file's log id. It runs after the monthly loop, by which time
	 * uidLogSincronizacaoImportacao points back to the main log.
	 */
	private void atualizarDataUltimaSincronizacao() throws Exception
	{
		List<BasicNameValuePair> listaParametros = Util.getDefaultPostParameters();
		listaParametros.add(new BasicNameValuePair("idLogSincronizacao", idLogSincronizacao));
		listaParametros.add(new BasicNameValuePair("idVendedor", Util.getVendedorLogado().getIdVendedor().toString()));

		new MyRequisicaoPost()
			.setUrlRequisicao("https://mobile.vendas.example/sistema/producao/webservice/mobile/atualiza_status_sincronizacao.php")
			.setListaParametros(listaParametros)
			.setTipoRequisitor(MyTipoRequisicao.ATUALIZACAO_DATA_ULTIMA_SINC)
			.executar();

		atualizarRegistroLogSincronizacao();
	}

	private void limparBaseDeDadosESingletons()
	{
		// True only when an earlier run passed the file check but never reached salvarPreferences.
		if(Preferences.getPreferenceAsBoolean(Preferences.Config.JaExecutouSincronizacao) && !Preferences.getPreferenceAsBoolean(Preferences.Config.sincronizacaoInicialSucesso))
			LimparBaseDeDados();
	}

	/**
	 * Compares three fixed images, plus one logo per branch entry, with their expected hashes, and
	 * downloads those that SincronizaArquivos reports as needed. Nothing is done without a client
	 * record. The callbacks show a horizontal progress dialog and log each finished file with its
	 * decoded bitmap.
	 */
	private void SincronizarImagens() throws Exception
	{
		ClienteFennofen clienteFennofen = Util.getClienteFennofen();
		if(clienteFennofen == null) return;

		// Every image sits under a folder named by the client's code.
		String enderecoLogotipo = "http://s3-sa-east-1.amazonaws.com/logotipos-vendas/" + clienteFennofen.getCodigo();

		List<ArquivoDownload> arquivos = new ArrayList<>();
		arquivos.add(
			new ArquivoDownload(
				enderecoLogotipo + "/logo_pedido.png",
				hashLogoPDFPedido,
				DirectoryUtils.ArquivoLogoCabecalhoPDFPedido()
			)
		);
		arquivos.add(
			new ArquivoDownload(
				enderecoLogotipo + "/logo_inicial.png",
				hashLogoTelaInicial,
				DirectoryUtils.getArquivoLogoTelaInicial()
			)
		);

		arquivos.add(
			new ArquivoDownload(
				enderecoLogotipo + "/banner_promocional.png",
				hashBannerPromocional,
				DirectoryUtils.getArquivoBannerPromocional()
			)
		);

		for(Map.Entry<String, String> filialEEnderecoImagemHashEntry : listaHashesLogoFilialPDFPedido.entrySet())
		{
			String idFilial = filialEEnderecoImagemHashEntry.getKey();
			String hashImagem = filialEEnderecoImagemHashEntry.getValue();
			arquivos.add(
				new ArquivoDownload(
					enderecoLogotipo + "/logo_filial" + idFilial + ".png",
					hashImagem,
					DirectoryUtils.ArquivoLogoCabecalhoPDFPedidoFilial(idFilial)
				)
			);
		}

		SincronizaArquivos sync = new SincronizaArquivos(ctx, handler, arquivos);

		// Counted before downloading, so the progress title keeps a fixed total.
		final int totalArquivos = sync.QtdeArquivosPrecisamSerBaixados();

		sync.setOnDownloadComplete(new IOnDownloadEvent()
		{
			@Override
			public void OnDownloadStart()
			{
				ConfigurarDialogProgresso();
			}

			@Override
			public void OnUpdateProgress(long total, long downloaded)
			{
				// The file in progress is the number already downloaded plus one; with two of four
				// done, the title shows three of four.
				OnUpdateDownloadProgress(downloaded, sync.getQtdeArquivosBaixados() + 1, totalArquivos);
			}

			@Override
			public void OnFileDownloadStart(File file)
			{

			}

			@Override
			public void OnCompleteDownload(File file)
			{
				// The dialog is dismissed through handler, while the log line below is added
				// directly.
				handler.post(() -> {
					if(actSincronizacao.progressDownload != null && actSincronizacao.progressDownload.isShowing()) actSincronizacao.progressDownload.dismiss();
				});

				AdicionaNoLogDaSincronizacao(RString.obter(R.string.baixando_arquivo_x, file.getName()), BitmapFactory.decodeFile(file.getPath()));
			}
		});

		//	Inicia a sincronia das imagens
		sync.BaixarArquivosSeNecessario();
	}

	/**
	 * Requires ctx to be an Activity. The dialog is left unconfigured once that Activity is
	 * finishing.
	 */
	private void ConfigurarDialogProgresso()
	{
		OcultaDialog();

		handler.post(
			new Runnable()
			{
				public void run()
				{
					if(((Activity) ctx).isFinishing()) return;

					actSincronizacao.progressDownload.setTitle(RString.obter(R.string.aguarde_));
					actSincronizacao.progressDownload.setMessage(RString.obter(R.string.processando_download));
					actSincronizacao.progressDownload.setIndeterminate(false);
					actSincronizacao.progressDownload.setMax(100);
					actSincronizacao.progressDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					actSincronizacao.progressDownload.show();
				}
			}
		);
	}

	/**
	 * Progress is the integer percentage of files, so file 2 of 4 gives 2*100/4 = 50. The message
	 * shows bytes divided by 1024, so 5000 bytes show as 4. With no files the bar stays at 0.
	 */
	private void OnUpdateDownloadProgress(final long downloaded, final int arquivoAtual, final int totalArquivos)
	{
		handler.post(
			new Runnable()
			{
				public void run()
				{
					actSincronizacao.progressDownload.setTitle(RString.obter(R.string.baixando_imagem_x_de_x_, arquivoAtual, totalArquivos));
					actSincronizacao.progressDownload.setMessage(RString.obter(R.string.x_kb, downloaded / 1024));
					if(totalArquivos > 0) actSincronizacao.progressDownload.setProgress(arquivoAtual * 100 / totalArquivos);
					else actSincronizacao.progressDownload.setProgress(0);
				}
			}
		);
	}

	/**
	 * Reads the identifier and, only when it differs from the previous line's, sets up a new
	 * block. It resets the counter, then either handles the header identifiers and returns or
	 * selects the handlers. A line with the same identifier goes straight to processarLinha with
	 * the handlers already chosen.
	 */
	private void inicializarAtributos(boolean sincronizacaoMensal) throws Exception
	{
		token = new StringTokenizer(linha, "|");
		// Must be read first, since every later field is taken from the same tokenizer.
		identificador = MStringTokenizer.converterParaString(token);

		//	Se o identificador for igual ao anterior quer dizer que se trata de alimentação da tabela que já foi inicializada
		if(!identificador.equals(identificadorAnterior))
		{
			countRegistroAtual = 0;

			//	Linhas iniciadas por C são ignoradas
			if(identificador.startsWith("C")) return;

			// Checked before the D-prefix rule below, which this identifier would otherwise match.
			if(identificador.equals("DADOS_SINCRONIZACAO"))
			{
				ImportarHoraServidor(sincronizacaoMensal);
				return;
			}
			else if(identificador.startsWith("T") || identificador.startsWith("DT"))
			{
				//	Linha com o total de registros da tabela
				definirTotalRegistros();
				return;
			}

			// Closes the previous block's bookkeeping before the handlers are switched.
			verificarLogsQtdeRegistrosImportadosDasTabelas();

			// An identifier that starts with D but matches no table, such as DeletarTodos, leaves
			// all four handlers null and falls through to processarLinha's commands.
			if(identificador.startsWith("D"))
			{
				insercaoRealm = null;
				insercaoSqlite = null;
				exclusaoRealm = mapTabelasImportacaoRealm.get(obterIdParaExclusao());
				exclusaoSqlite = mapTabelasImportacaoSql.get(obterIdParaExclusao());
			}
			else
			{
				exclusaoRealm = null;
				exclusaoSqlite = null;
				insercaoRealm = mapTabelasImportacaoRealm.get(identificador);
				insercaoSqlite = mapTabelasImportacaoSql.get(identificador);

				if(insercaoSqlite != null)
				{
					// setPrecisaExcluir receives isSincronizacaoParcial, except VendedorDAO, which
					// receives true on every run.
					insercaoSqlite.getCustomDAO().setPrecisaExcluir(isSincronizacaoParcial);

					//  A tabela de vendedores sempre é marcada para exclusão
					if(insercaoSqlite.getCustomDAO() instanceof VendedorDAO) insercaoSqlite.getCustomDAO().setPrecisaExcluir(true);
				}
			}
		}

		// Also runs for the first line of a block, so that line is imported as a record too.
		processarLinha();
	}

	/**
	 * The SQLite insert handler wins over the Realm one when both exist. Lines with no handler are
	 * checked against the fixed commands, and an unknown identifier does nothing.
	 */
	private void processarLinha()
	{
		if(insercaoSqlite != null)
		{
			importarTabelaSqlite();
			return;
		}
		else if(insercaoRealm != null)
		{
			importarTabelaRealm();
			return;
		}
		else if(exclusaoSqlite != null)
		{
			excluirRegistrosSqlite();
			return;
		}
		else if(exclusaoRealm != null)
		{
			excluirRegistrosRealm();
			return;
		}
		else
		{
			// A HistoricoMensal line only queues its month. The month's file is imported after the
			// main file.
			if(identificador.equals("HistoricoMensal"))
			{
				//  Ano e mês do histórico a ser sincronizado separadamente
				listaHistoricoMensal.add(
					new HistoricoMensal(
						MStringTokenizer.converterParaString(token),
						MStringTokenizer.converterParaString(token)
					)
				);
				return;
			}
		}

		//	Conferência de tabelas com implementação única
		if(identificador.equals("LIMPEZA"))
		{
			// A LIMPEZA line wipes the base midway through the file, so only the lines after it
			// refill the tables.
			LimparBaseDeDados();
			return;
		}
		else if(identificador.equals("DeletarTodos"))
		{
			deletarTodosRegistrosDaTabela();
			return;
		}
		else if(identificador.equals("SQL"))
		{
			String script = MStringTokenizer.converterParaString(token);

			ScriptSQLiteDAO.getInstance().Executar(script);

			return;
		}
		else if(identificador.equals("M"))
		{
			// M lines are collected here. A line with another unhandled identifier is ignored.
			listaMensagensAoVendedor.add(MStringTokenizer.converterParaString(token));
		}
	}

	/**
	 * Deletes every row of the table named in the next field, checking the Realm map first. For
	 * orders and order items only excluirTodosSincronizados is called. Any error is captured, and
	 * the import goes on.
	 */
	private void deletarTodosRegistrosDaTabela()
	{
		try
		{
			String nomeTabela = MStringTokenizer.converterParaString(token);

			if(mapTabelasImportacaoRealm.containsKey(nomeTabela))
			{
				RealmUtils.getRealm().delete(mapTabelasImportacaoRealm.get(nomeTabela).getRealmClass());
			}
			else if(mapTabelasImportacaoSql.containsKey(nomeTabela))
			{
				if(mapTabelasImportacaoSql.get(nomeTabela).getCustomDAO() instanceof PedidoDAO)
				{
					((PedidoDAO) mapTabelasImportacaoSql.get(nomeTabela).getCustomDAO()).excluirTodosSincronizados();
				}
				else if(mapTabelasImportacaoSql.get(nomeTabela).getCustomDAO() instanceof ItemPedidoDAO)
				{
					((ItemPedidoDAO) mapTabelasImportacaoSql.get(nomeTabela).getCustomDAO()).excluirTodosSincronizados();
				}
				else
				{
					mapTabelasImportacaoSql.get(nomeTabela).getCustomDAO().excluirTodos();
				}
			}
		}
		catch (Exception e)
		{
			MyException.capturarException(e);
		}
	}

	/**
	 * A total of zero saves no table log, but totalRegistros is still replaced.
	 */
	private void definirTotalRegistros()
	{
		totalRegistros = MStringTokenizer.converterParaInt(token);

		if(totalRegistros == 0) return;

		salvarLogsRegistrosAImportarDasTabelas();
	}

	/**
	 * The Realm handler receives the key of each row to delete, together with importacaoController
	 * for the shared counters.
	 */
	private void excluirRegistrosRealm()
	{
		countRegistroAtual++;
		atualizarInformacoesDeExclusao(countRegistroAtual, totalRegistros, exclusaoRealm.getNomeParaMostrar());
		exclusaoRealm.getCustomRealmObject().addIdParaExclusao(importacaoController, exclusaoRealm, MStringTokenizer.converterParaString(token));
	}

	/**
	 * Skips getQtdePulosToken fields before reading the delete key; with 2 skips, the line
	 * 'DX|a|b|k' yields 'k'. The DAO receives the total and the current index along with each key.
	 */
	private void excluirRegistrosSqlite()
	{
		countRegistroAtual++;

		int qtdePulosToken = exclusaoSqlite.getQtdePulosToken();
		while(qtdePulosToken > 0)
		{
			MStringTokenizer.pular(token);
			qtdePulosToken--;
		}

		String queryExclusao = MStringTokenizer.converterParaString(token);

		exclusaoSqlite.getCustomDAO().adicionarNaListaParaExclusao(queryExclusao, totalRegistros, countRegistroAtual);

		String nomeTabela = exclusaoSqlite.getNomeTabelaExibicao();
		if(Util.isNotEmpty(nomeTabela)) atualizarInformacoesDeExclusao(countRegistroAtual, totalRegistros, nomeTabela);
	}

	/**
	 * The Realm importer consumes the rest of the line through importacaoController.obterToken.
	 */
	private void importarTabelaRealm()
	{
		countRegistroAtual++;
		atualizarInformacoesDeImportacao(countRegistroAtual, totalRegistros, insercaoRealm.getNomeParaMostrar());
		insercaoRealm.getCustomRealmObject().importarRegistros(importacaoController, insercaoRealm, isSincronizacaoParcial);
	}

	/**
	 * The SQLite DAO reads the line's remaining fields through importacaoController and reports
	 * failures back to it.
	 */
	private void importarTabelaSqlite()
	{
		countRegistroAtual++;
		atualizarInformacoesDeImportacao(countRegistroAtual, totalRegistros, insercaoSqlite.getNomeTabelaExibicao());
		insercaoSqlite.getCustomDAO().importarRegistros(importacaoController);
	}

	/**
	 * Post-import maintenance in which each step has its own try, so one failure does not stop the
	 * next. The product, count and grouping steps and the compaction run only when something was
	 * imported. The collected errors are then thrown and captured, and they never fail the sync.
	 */
	private void atualizarBaseDeDados()
	{
		try
		{
			AtualizacaoBaseDeDados atualizacaoBaseDeDados = new AtualizacaoBaseDeDados();

			StringBuilder erroAtualizacaoBaseDeDados = new StringBuilder();

			try
			{
				atualizacaoBaseDeDados.criarVendedorTODOSSeNaoExistir();
				atualizacaoBaseDeDados.definirVendedorTODOSSelecionadoSePrecisar();
			}
			catch (Exception e)
			{
				erroAtualizacaoBaseDeDados.append(String.format(RString.obter(R.string.aconteceu_o_erro_ao_criar_o_vendedor_todos_erro_s), e.getMessage()));
			}

			try
			{
				AtualizaDialog(RString.obter(ctx, R.string.removendo_registros_temporarios));
				atualizacaoBaseDeDados.limparMemoriaTempRealmDB();
			}
			catch (Exception e)
			{
				erroAtualizacaoBaseDeDados.append(String.format(RString.obter(R.string.aconteceu_o_erro_na_limpeza_da_mem_ria_tempor_ria_do_banco_de_dados_erro_s), e.getMessage()));
			}

			try
			{
				atualizacaoBaseDeDados.excluirRegistrosDescontoValorPedidoSemId();
			}
			catch (Exception e)
			{
				erroAtualizacaoBaseDeDados.append(String.format(RString.obter(R.string.aconteceu_o_erro_na_exclus_o_dos_registros_de_descontovalorpedido_sem_id_erro_s), e.getMessage()));
			}

			//	Não realiza a atualização se não tiver algum registro importado
			if(ImportouAlgumRegistro)
			{
				try
				{
					AtualizaDialog(RString.obter(ctx, R.string.atualizando_contagens_de_estoque));
					atualizacaoBaseDeDados.atualizarContagemEstoque();
				}
				catch (Exception e)
				{
					erroAtualizacaoBaseDeDados.append(String.format(RString.obter(R.string.aconteceu_o_erro_na_atualiza_o_da_contagem_de_estoque_erro_s), e.getMessage()));
				}

				try
				{
					AtualizaDialog(RString.obter(ctx, R.string.atualizando_tabela_de_produtos));
					atualizacaoBaseDeDados.atualizarDescricaoPesquisaProdutos();
				}
				catch (Exception e)
				{
					erroAtualizacaoBaseDeDados.append(String.format(RString.obter(R.string.aconteceu_o_erro_na_atualiza_o_da_descri_o_pesquisa_do_produto_erro_s), e.getMessage()));
				}

				try
				{
					AtualizaDialog(RString.obter(R.string.atualizando_grupos_de_produto));
					atualizacaoBaseDeDados.atualizarGrupoProdutoHierarquia();
				}
				catch (Exception e)
				{
					erroAtualizacaoBaseDeDados.append(String.format(RString.obter(R.string.aconteceu_o_erro_na_atualiza_o_dos_grupos_de_produto_erro_s), e.getMessage()));
				}

				try
				{
					atualizacaoBaseDeDados.recriarTabelaProdutosTemp();
				}
				catch (Exception e)
				{
					erroAtualizacaoBaseDeDados.append(String.format(RString.obter(R.string.aconteceu_o_erro_na_atualiza_o_da_tabela_temporaria_da_composi_o_pre_os_produtos_erro_s), e.getMessage()));
				}

				// Runs outside any local try, so its exception is captured by the outer catch and
				// skips the compaction and the error report below.
				LogFuncionalidadePedidoController.apagarRegistrosAntigos();

				try
				{
					AtualizaDialog(RString.obter(ctx, R.string.compactando_banco_de_dados));
					RealmUtils.compactarBanco();
				}
				catch (Exception e)
				{
					//  Falha na compactação é ignorada
				}

				// Thrown only to reach the outer catch, which reports the joined messages of every
				// failed step.
				if(erroAtualizacaoBaseDeDados.length() > 0) throw new Exception(erroAtualizacaoBaseDeDados.toString());
			}
		}
		catch (Exception e)
		{
			MyException.capturarException(e);
		}
	}

	/**
	 * A seller who is not a manager always gets themselves selected. A manager keeps the current
	 * selection unless that seller is no longer in the managed list.
	 */
	private void VerificarSeVendedorSelecionadoContinuaNaEquipe()
	{
		if(!Util.getVendedorLogado().isGerente())
		{
			VendedorDAO.getInstance().SalvarVendedorSelecionado(Util.getVendedorLogado());
		}
		else
		{
			if(!VendedorDAO.getInstance().isVendedorSelecionadoNaListaDeVendedoresGerenciados())
			{
				VendedorDAO.getInstance().SalvarVendedorSelecionado(Util.getVendedorLogado());
			}
		}
	}

	/**
	 * Returns the integer after the first '='; 'SUCESSO=45=987' gives 45. A non-numeric value
	 * throws NumberFormatException.
	 */
	private int getIdRetorno(String retorno)
	{
		return Integer.valueOf(retorno.split("=")[1]);
	}

	/**
	 * An HTTP 500 during authentication is ignored, so the sync continues. Other exceptions abort
	 * Executar, and the dialog is hidden either way.
	 */
	private void AutenticaVendedor() throws Exception
	{
		try
		{
			new AutenticacaoVendedor()
				.setContext(ctx)
				.executar();
		}
		catch (Status500Exception ignored)
		{

		}
		finally
		{
			OcultaDialog();
		}
	}

    /**
     * Labels that end with a space leave room for a count appended after them.
     */
    private String criarStringTabelaExcluida(String tabela)
    {
        return String.format("%s %s ", tabela, ctx.getString(R.string.excluidos));
    }

    private String criarStringTabelaExportacao(String tabela)
    {
        return String.format("%s %s", ctx.getString(R.string.exportando), tabela);
    }

    private String criarStringTabelaExportados(String tabela)
    {
        return String.format("%s %s ", tabela, ctx.getString(R.string.exporados));
    }

    private String criarStringExportandoTabela(String nomeTabela)
    {
        return String.format("%s %s", ctx.getString(R.string.exportando), nomeTabela);
    }

    private String criarStringExportandoTabelaExcluida(String tabela)
    {
        return String.format("%s %s %s", ctx.getString(R.string.exportando), tabela, ctx.getString(R.string.excluido));
    }

    private String criarStringTabelaExcluidaExportada(String tabela)
    {
        return String.format("%s %s %s ", tabela, ctx.getString(R.string.excluidos), ctx.getString(R.string.exporados));
    }

    /**
     * Without a display name the message is the prefix and the table followed by the error on a
     * new line. With a display name, the server-return label comes before the error.
     */
    private String criarStringErroNaExportacaoDeTabela(String nomeTabela, String nomeExibicao, String erroRetornado)
    {
        if(nomeExibicao == null) return String.format("%s %s.\r\n%s", ctx.getString(R.string.ocorreu_erro_ao_exportar), nomeTabela, erroRetornado);

        return String.format("%s %s %s.\r\n%s %s", ctx.getString(R.string.ocorreu_erro_ao_exportar), nomeTabela, nomeExibicao, ctx.getString(R.string.retorno_do_servidor), erroRetornado);
    }

    /**
     * Skips tables with an empty display name. When the current index reaches the announced total,
     * for example the 3rd of 3, it logs a summary with that count; a total that never matches logs
     * no summary.
     */
    private void atualizarInformacoesDeImportacao(int atual, int total, String nomeTabela)
	{
		if(!nomeTabela.isEmpty())
		{
			AtualizaProgressoImportacao(atual, total, nomeTabela);

			if(atual == total)
				adicionarLogImportacao(String.format(RString.obter(ctx, R.string.x_importados_), nomeTabela), atual);
		}
	}

	/**
	 * Same as atualizarInformacoesDeImportacao, but without the empty-name check.
	 */
	private void atualizarInformacoesDeExclusao(int atual, int total, String nomeTabela)
	{
		AtualizaProgressoExclusao(atual, total, nomeTabela);

		if(atual == total)
			adicionarLogImportacao(String.format(RString.obter(ctx, R.string.x_excluidos_), nomeTabela), atual);
	}

	private void exibirLogDetalhadoSeForDEBUG(Exception e)
	{

	}
}
