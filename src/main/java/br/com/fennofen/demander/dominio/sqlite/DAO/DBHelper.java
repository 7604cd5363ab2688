package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.dominio.sqlite.Indexes;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVenda;
import br.com.fennofen.demander.dominio.sqlite.model.AcaoVendaDetalhamento;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigValorMinimoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.ProdutoNaoEsquecer;
import br.com.fennofen.demander.dominio.sqlite.model.TipoAcaoVenda;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;
import br.com.fennofen.demander.infraestrutura.util.Consts;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.util.FileUtils;
import br.com.fennofen.framework.util.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers normally reach the helper through getInstance, which keeps one shared object in the
 * static field. onUpgrade also reads that field to fetch table scripts, so the shared instance is
 * expected to exist when an upgrade runs.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Set lazily by getInstance and left non-null afterwards. Because it is public and static,
     * every caller of getInstance and the upgrade code in this class use the same helper object.
     */
    public static DBHelper instance;
    /**
     * Context handed to the constructor and kept for the life of the helper.
     */
    Context ctx;
    public static final String DATABASE_NAME = "forcadevenda.db";

    // Usado no onCreate e no onUpgrade
    public static void CriaIndices(SQLiteDatabase db) {
        // Delegates every index definition to Indexes.criar, so onCreate and onUpgrade build the
        // same set of indexes on whatever database they pass in.
        Indexes.criar(db);
    }

    /**
     * Synchronized so two threads calling at the same time cannot both see null and build two
     * helpers. Only the first caller's context is stored; later calls get the existing instance
     * back and their ctx argument is ignored.
     */
    public static synchronized DBHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DBHelper(ctx);
        }
        return instance;
    }

    // Construtor
    public DBHelper(Context context) {
        // Passes Util.getVersionCode() as the schema version, so the app's version code is also
        // the database version. SQLiteOpenHelper calls onCreate when no database exists, and calls
        // onUpgrade with the stored and current codes when the stored code is lower. The numeric
        // thresholds tested in onUpgrade are therefore version codes. The null argument selects
        // the default cursor factory.
        super(context, DATABASE_NAME, null, Util.getVersionCode());
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Order matters where one statement depends on another. The Estado rows are inserted right
        // after its CREATE inside ExecutarScriptsTabelaEstado, the two views come after every
        // table they select from, and indexes plus the unique key are added last, once all tables
        // they cover exist. Each table script already declares every column that onUpgrade adds
        // through adicionarColuna, so a fresh database starts with those columns and never runs
        // the upgrade steps.
        db.execSQL(scriptTabelaSqlFiltroCodProdutos());
        db.execSQL(ScriptTabelaCliente());
        db.execSQL(scriptTabelaCidade());
        db.execSQL(scriptTabelaPoliticaCidadeVendedor());
        ExecutarScriptsTabelaEstado(db);                      // Cria a tabela Estado e insere as UFs
        db.execSQL(ScriptTabelaRegiao());

        //tabelas usadas no pedido
        db.execSQL(ScriptTabelaStatus());
        // The Pedido script takes the table name as a parameter. Here it builds the real Pedido
        // table, and the 50010001 upgrade step passes the same name when it rebuilds the table.
        db.execSQL(ScriptTabelaPedido("Pedido"));
        db.execSQL(ScriptTabelaItemPedido("ItemPedido"));
        // ItemPedidoTemp is derived by text replacement from the ItemPedido script, so a column
        // added to ScriptTabelaItemPedido reaches both tables at install time. Upgrade steps, by
        // contrast, add each new column to ItemPedido and ItemPedidoTemp separately.
        db.execSQL(ScriptTabelaItemPedidoTemp());
        // The argument is appended to the name Produto. Passing no suffix creates the real Produto
        // table, and ListaPrecoProduto below is built the same way.
        db.execSQL(ScriptTabelaProduto(""));
        db.execSQL(ScriptTabelaProdutoLote());
        db.execSQL(ScriptTabelaGrupoProduto());
        db.execSQL(ScriptTabelaMarca());
        db.execSQL(ScriptTabelaListaPreco());
        db.execSQL(ScriptTabelaListaPrecoProduto(""));
        db.execSQL(scriptTabelaEstoqueTipoPedidoVendedor());
        db.execSQL(ScriptTabelaCondicaoPagamento());
        db.execSQL(ScriptTabelaFormaPagamento());
        db.execSQL(ScriptTabelaPrazoCondicaoPagamento());
        db.execSQL(ScriptTabelaValorConfiguracao());
        db.execSQL(ScriptTabelaFilialUnidade());

        db.execSQL(ScriptTabelaVendedor());
        db.execSQL(ScriptTabelaMotivo());
        db.execSQL(ScriptTabelaVisitaSemVenda());
        db.execSQL(ScriptTabelaClienteFennofen());
        db.execSQL(ScriptTabelaRota());
        db.execSQL(ScriptTabelaRotaClientes());
        db.execSQL(ScriptTabelaObrigatoriedadeCampo());
        db.execSQL(scriptTabelaPoliticaCamposPedido());

        db.execSQL(ScriptTabelaRotaClientes_Deletado());
        db.execSQL(ScriptTabelaRota_Deletado());
        db.execSQL(ScriptTabelaComissaoNivel());
        db.execSQL(ScriptTabelaComissaoNivel_Deletado());
        db.execSQL(ScriptTabelaComissaoConfig());
        db.execSQL(ScriptTabelaComissaoConfig_Deletado());
        db.execSQL(ScriptTabelaTipoClienteTributario());
        db.execSQL(ScriptTabelaContagemEstoque());

        db.execSQL(ScriptTabelaEquipeDeVenda());
        db.execSQL(ScriptTabelaEquipeDeVenda_Vendedor());
        db.execSQL(ScriptTabelaEquipeDeVenda_Gerente());
        db.execSQL(ScriptTabelaClienteVendedor());
        db.execSQL(ScriptTabelaGradeProduto());
        db.execSQL(ScriptTabelaItemPedidoGrade());
        db.execSQL(ScriptTabelaItemPedidoGradeTemp());
        db.execSQL(scriptTabelaPerspectivaMeta());
        db.execSQL(scriptTabelaNivelPerspectivaMeta());
        db.execSQL(scriptTabelaValorMeta());
        db.execSQL(scriptTabelaConfigTipoPedido());
        db.execSQL(scriptTabelaAcaoVenda());
        db.execSQL(scriptTabelaAcaoVendaDetalhamento());
        db.execSQL(scriptTabelaTipoAcaoVenda());
        db.execSQL(scriptTabelaCondicaoPagamento_Resticoes());
        // This view selects from AcaoVenda, AcaoVendaDetalhamento, TipoAcaoVenda, Cliente and
        // Pedido, so it is created only after all five have been created above.
        db.execSQL(scriptViewAcaoVendas());
        db.execSQL(scriptTabelaMonitoramentoGPS());
        // Created after ItemPedido, Produto and Pedido, the three tables this view joins.
        db.execSQL(scriptViewHistoricoVenda());
        db.execSQL(scriptTabelaProdutoNaoEsquecer());
        db.execSQL(scriptTabelaConfigValorMinimoPedido());
        db.execSQL(scriptTabelaFaturamento());
        db.execSQL(scriptTabelaTransportadora());
        db.execSQL(scriptTabelaTamanho());
        db.execSQL(scriptTabelaVW_DadosBaseMeta());
        db.execSQL(scriptTabelaMonitoramentoRealm());
        db.execSQL(scriptTabelaLogImportacaoTabela());
        db.execSQL(ScriptTabelaOportunidade());

        // Runs after every table and view script, so Indexes.criar finds each table it targets
        // already in place.
        CriaIndices(db);
        // The unique key is added only here in onCreate. onUpgrade calls CriaIndices but does not
        // call this method.
        criarChavesUnicas(db);
    }

    private void criarChavesUnicas(SQLiteDatabase db) {
        // Allows one row per product per order: a second ItemPedido row with the same
        // uniqueIDPedido and codProduto is rejected with a constraint error. For example,
        // inserting product A10 twice for order 55 fails on the second insert. Rows with NULL in
        // either column are not treated as duplicates by SQLite. IF NOT EXISTS lets the statement
        // run again without error.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS indiceTabelaProdutoPedido ON ItemPedido (uniqueIDPedido, codProduto)");
    }

    /***
     * Usar novo metodo adicionarColuna para adicionar e já verificar se existe
     * o nome da coluna antes de fazer alguma alteração
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block compares oldVersion with one version code. The blocks are in ascending order
        // with no else, so an upgrade runs every step whose threshold is above the stored version,
        // oldest first. Example: a database stored at 50120000 skips every block up to and
        // including the 50120000 one, because the test is strictly less-than, and runs the
        // 50140000 block and every block after it. adicionarColuna skips columns already present,
        // so repeating a column step on the same database adds nothing.
        if (oldVersion < 40420001) {
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("VW_ObrigatoriedadeCampo");
        }
        if (oldVersion < 40440000) {
            // IF EXISTS keeps the drop from failing on databases where LogPagamentoCartao was
            // never created. The same applies to the second drop below.
            String comandoDeletarTabela = String.format("DROP TABLE IF EXISTS %s", "LogPagamentoCartao");
            db.execSQL(comandoDeletarTabela);

            // Creates SqlFiltroCodProdutos for older databases, using the same script onCreate
            // uses.
            db.execSQL(scriptTabelaSqlFiltroCodProdutos());

            comandoDeletarTabela = String.format("DROP TABLE IF EXISTS %s", "EstoqueProntaEntregaTemporaria");
            db.execSQL(comandoDeletarTabela);
        }
        if (oldVersion < 40450000) {
            // SQLite fills the DEFAULT into every existing Vendedor row when the column is added,
            // so rows already present read 'CONFORME_CONFIG_EMPRESA' afterwards.
            adicionarColuna(db, "Vendedor", "regraPedidoClienteOutroVendedor", " VARCHAR(30) DEFAULT 'CONFORME_CONFIG_EMPRESA' ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Vendedor");

            // A nullable TEXT column with no default, so existing Pedido rows read NULL for
            // numPedidoERP.
            adicionarColuna(db, "Pedido", "numPedidoERP", " TEXT NULL ");
        }
        if (oldVersion < 40460000) {
            adicionarColuna(db, "ItemPedido", "valorTotalICMSProprio", " DOUBLE ");
            adicionarColuna(db, "ItemPedidoTemp", "valorTotalICMSProprio", " DOUBLE ");
        }
        if (oldVersion < 40470000) {
            // ALTER TABLE can only add a NOT NULL column that also has a non-null DEFAULT, which
            // SQLite then writes into existing rows. Every NOT NULL column added in these blocks
            // carries such a default. Here existing FilialUnidade rows get validarCotaCarregamento
            // 1 and existing Cliente rows get valorDescarga 0.
            adicionarColuna(db, "FilialUnidade", "validarCotaCarregamento", " INTEGER(1) DEFAULT 1 NOT NULL ");
            adicionarColuna(db, "Cliente", "valorDescarga", " DOUBLE NOT NULL DEFAULT 0 ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("FilialUnidade");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("CotaCarregamentoVendedor");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Cliente");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Segmento");
        }
        if (oldVersion < 40470001) {
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Vendedor");
        }
        if (oldVersion < 40480002) {
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("PoliticaRestricaoProduto");
        }
        if (oldVersion < 40490000) {
            // Each tax rate is added to both ItemPedido and ItemPedidoTemp, keeping the two tables
            // aligned with the single script they share at install time.
            adicionarColuna(db, "ItemPedido", "aliquotaIPI", " DOUBLE NULL DEFAULT 0 ");
            adicionarColuna(db, "ItemPedidoTemp", "aliquotaIPI", " DOUBLE NULL DEFAULT 0 ");
            adicionarColuna(db, "ItemPedido", "aliquotaICMS", " DOUBLE NULL DEFAULT 0 ");
            adicionarColuna(db, "ItemPedidoTemp", "aliquotaICMS", " DOUBLE NULL DEFAULT 0 ");
            adicionarColuna(db, "ItemPedido", "aliquotaICMSST", " DOUBLE NULL DEFAULT 0 ");
            adicionarColuna(db, "ItemPedidoTemp", "aliquotaICMSST", " DOUBLE NULL DEFAULT 0 ");

            adicionarColuna(db, "ConfigTipoPedido", "listasPrecoLiberadas", " VARCHAR(500) ");
            // The type string carries the whole column definition. An existing ConfigTipoPedido
            // row reads comportamentoMargemContribuicao 1 after this step.
            adicionarColuna(db, "ConfigTipoPedido", "comportamentoMargemContribuicao", "INT NOT NULL DEFAULT 1 ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ConfigTipoPedido");

            adicionarColuna(db, "Pedido", "valorTotalRedespacho", " DOUBLE NOT NULL DEFAULT 0 ");
            adicionarColuna(db, "ItemPedido", "valorUnitarioRedespacho", " DOUBLE NOT NULL DEFAULT 0 ");
            adicionarColuna(db, "ItemPedidoTemp", "valorUnitarioRedespacho", " DOUBLE NOT NULL DEFAULT 0 ");
        }
        if (oldVersion < 40500000) {
            // Existing ListaPreco rows read utilizaRedespacho 0. The table is then marked through
            // marcarPrefTabelaParaSincronizar, as in most blocks that change a table fed from
            // outside.
            adicionarColuna(db, "ListaPreco", "utilizaRedespacho", " INTEGER(1) DEFAULT 0 NOT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ListaPreco");

            adicionarColuna(db, "Cliente", "permiteAlterarDespesaAcessoria", " INTEGER(1) DEFAULT 1 NOT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Cliente");
        }
        if (oldVersion < 40520000) {
            // Each new Transportadora and FilialUnidade column is added one call at a time.
            // adicionarColuna checks each column separately, so a database that already has some
            // of them gets only the missing ones.
            adicionarColuna(db, "FilialUnidade", "tiposFreteLiberados", " TEXT DEFAULT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("FilialUnidade");

            adicionarColuna(db, "Transportadora", "CNPJ", " VARCHAR(18) ");
            adicionarColuna(db, "Transportadora", "codCidade", " INT ");
            adicionarColuna(db, "Transportadora", "endereco", " VARCHAR(255) ");
            adicionarColuna(db, "Transportadora", "telefone", " VARCHAR(30) ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Transportadora");

        }
        if (oldVersion < 40530000) {
            // Added as nullable with DEFAULT NULL, so existing orders read no route code.
            adicionarColuna(db, "Pedido", "codRota", " INTEGER DEFAULT NULL ");

            adicionarColuna(db, "Vendedor", "tiposPedidoLiberados", " TEXT ");
            adicionarColuna(db, "Vendedor", "comportamentoSaldoFlex", " INTEGER ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Vendedor");
        }

        if (oldVersion < 40550000) {
            // Existing Transportadora rows read codTipoTransportadora 0 after this step.
            adicionarColuna(db, "Transportadora", "codTipoTransportadora", " INT DEFAULT 0 NOT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Transportadora");

            adicionarColuna(db, "Cliente", "exigeOrdemDeCompra", " INT DEFAULT 0 NOT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Cliente");

            adicionarColuna(db, "ConfigTipoPedido", "exigeOrdemDeCompra", " INT DEFAULT 0 NOT NULL ");
            adicionarColuna(db, "ConfigTipoPedido", "prazoEntregaDefault", " INT DEFAULT 0 NOT NULL ");
            adicionarColuna(db, "ConfigTipoPedido", "consideraNasUltimasVendas", " INTEGER(1) DEFAULT 1 NOT NULL ");
            // Runs after the column is added with DEFAULT 1, so every existing row first reads 1,
            // and this statement then sets 0 where consideraPedido is 0. Example: a row with
            // consideraPedido 0 ends with consideraNasUltimasVendas 0, while a row with
            // consideraPedido 1 keeps 1. If the column already existed and adicionarColuna skipped
            // it, this update still runs and rewrites those rows.
            db.execSQL(" UPDATE ConfigTipoPedido SET consideraNasUltimasVendas = 0 WHERE consideraPedido = 0 ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ConfigTipoPedido");
        }

        if (oldVersion < 40560000) {
            // Nullable with no default, so existing ListaPrecoProduto rows read NULL for
            // valorUnitarioRedespacho.
            adicionarColuna(db, "ListaPrecoProduto", "valorUnitarioRedespacho", " DOUBLE NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ListaPrecoProduto");
        }

        if (oldVersion < 40560003) {
            // Existing rows read comportamentoControleEstoque -1 after this step.
            adicionarColuna(db, "ConfigTipoPedido", "comportamentoControleEstoque", " INT DEFAULT -1 NOT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ConfigTipoPedido");

            // Here and in the later rebuilds, the script comes from the shared instance. The table
            // is recreated from its current CREATE statement, and the rows of every column the old
            // table had are copied across.
            recriarTabelaComNovaEstrutura(db, instance.ScriptTabelaProdutoLote(), "ProdutoLote");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ProdutoLote");
        }


        if (oldVersion < 40570001) {
            // Same rebuild for EstoqueTipoPedidoVendedor, followed by marking that table through
            // marcarPrefTabelaParaSincronizar.
            recriarTabelaComNovaEstrutura(db, instance.scriptTabelaEstoqueTipoPedidoVendedor(), "EstoqueTipoPedidoVendedor");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("EstoqueTipoPedidoVendedor");
        }

        if (oldVersion < 40570002) {
            // Rebuilds ClienteVendedor from its current script. That script requires codCliente
            // and codVendedor, so old rows with NULL in either column would fail the copy.
            recriarTabelaComNovaEstrutura(db, instance.ScriptTabelaClienteVendedor(), "ClienteVendedor");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ClienteVendedor");
        }

        if (oldVersion < 40580000) {
            // Existing products read qtdeAnexos 0 after the column is added.
            adicionarColuna(db, "Produto", "qtdeAnexos", " INT DEFAULT 0 NOT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Produto");
        }


        if (oldVersion < 50000000) {
            // Stores the precisaAssistirVideoNovaMarca preference as true. Only databases older
            // than this code run it, so it is not set on a fresh install.
            Preferences.SavePreference(Preferences.Config.precisaAssistirVideoNovaMarca, true);
        }
        if (oldVersion < 50000001) {
            // Removes a stored preference by key. This only affects installations upgrading from
            // an older code.
            Preferences.removePreference("naoExibeNovidadeHistoricoCompras");
        }
        if (oldVersion < 50010001) {
            // Cliente, Pedido and EquipeDeVenda are rebuilt here with the rename, create, copy and
            // drop sequence. Cliente and Pedido keep their names, so vw_listaAcaoVenda and
            // vw_historicoVenda, which select from them by name, read the new tables once the old
            // copies are dropped.
            recriarTabelaComNovaEstrutura(db, instance.ScriptTabelaCliente(), "Cliente");
            recriarTabelaComNovaEstrutura(db, instance.ScriptTabelaPedido("Pedido"), "Pedido");
            recriarTabelaComNovaEstrutura(db, instance.ScriptTabelaEquipeDeVenda(), "EquipeDeVenda");

            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Cliente");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("EquipeDeVenda");
        }
        if (oldVersion < 50030000) {
            // Added to both item tables so ItemPedidoTemp keeps the same columns as ItemPedido.
            adicionarColuna(db, "ItemPedido", "jsonCamposAuxiliares", " TEXT ");
            adicionarColuna(db, "ItemPedidoTemp", "jsonCamposAuxiliares", " TEXT ");
        }

        if (oldVersion < 50040000) {
            // Existing ConfigTipoPedido rows read ignorarValidacoesDesconto 0.
            adicionarColuna(db, "ConfigTipoPedido", "ignorarValidacoesDesconto", " INT DEFAULT 0 NOT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ConfigTipoPedido");
        }

        if (oldVersion < 50060002) {
            // Sets a static field in the running process, not a stored value, so it is true only
            // in the process that performed this upgrade.
            MyApplication.ajustarPathFotoCamposAux560 = true;
        }

        if (oldVersion < 50090000) {
            // No type keyword padding is needed: adicionarColuna inserts a space between name and
            // type itself.
            adicionarColuna(db, "Vendedor", "validacoesIgnoradasEmissaoPedido", "TEXT");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Vendedor");
        }
        if (oldVersion < 50100000) {
            // Both quantity columns are nullable INTEGER with no default, so existing price lists
            // read NULL for each.
            adicionarColuna(db, "ListaPreco", "qtdeMaximaUnidadesPedido", "INTEGER NULL");
            adicionarColuna(db, "ListaPreco", "qtdeMinimaUnidadesPedido", "INTEGER NULL");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ListaPreco");

            adicionarColuna(db, "FormaPagamento", "permiteRegistroCobranca", "INTEGER(1) DEFAULT 1 NOT NULL");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("FormaPagamento");

            adicionarColuna(db, "Produto", "tipoDeProduto", "INT DEFAULT 1 NOT NULL");
            // Drops ViewProdutosLista right after Produto gains tipoDeProduto. IF EXISTS avoids an
            // error on databases where it was never created.
            db.execSQL("DROP TABLE IF EXISTS ViewProdutosLista");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Produto");
        }
        if (oldVersion < 50110000) {
            // Existing sellers read NULL for templatesPdf, since the column has no default.
            adicionarColuna(db, "Vendedor", "templatesPdf", "TEXT");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Vendedor");
        }

        if (oldVersion < 50120000) {
            adicionarColuna(db, "ConfigTipoPedido", "descontarSaldoNoEstoqueCalculado", " INT DEFAULT 1 NOT NULL ");
            adicionarColuna(db, "ConfigTipoPedido", "validarSaldoEstoque", " INT DEFAULT 1 NOT NULL ");
            // Same pattern as the consideraNasUltimasVendas step: both new columns start at 1 in
            // every row, then these two updates set them to 0 for order types whose
            // consideraPedido is 0.
            db.execSQL(" UPDATE ConfigTipoPedido SET descontarSaldoNoEstoqueCalculado = 0 WHERE consideraPedido = 0 ");
            db.execSQL(" UPDATE ConfigTipoPedido SET validarSaldoEstoque = 0 WHERE consideraPedido = 0 ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ConfigTipoPedido");
        }

        if (oldVersion < 50140000) {
            // Existing Vendedor rows read comportamentoModuloIa 0. Unlike the ConfigTipoPedido
            // change in the same block, no table is marked for Vendedor here.
            adicionarColuna(db, "Vendedor", "comportamentoModuloIa", " INT DEFAULT 0 NOT NULL ");

            adicionarColuna(db, "ConfigTipoPedido", "corHexadecimal", " TEXT ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ConfigTipoPedido");
        }

        if (oldVersion < 50140004) {
            // Sets the atualizarConfigTelaPedidoRapido preference to true. The 50250000 and
            // 50250001 blocks set the same flag again.
            Preferences.SavePreference(Preferences.Config.atualizarConfigTelaPedidoRapido, true);
        }

        if (oldVersion < 50150001) {
            // Existing Vendedor rows read -1, the same default the Vendedor script declares.
            adicionarColuna(db, "Vendedor", "comportamentoModuloPoliticaPreco", " INT DEFAULT -1 NOT NULL ");
        }

        if (oldVersion < 50160000) {
            // Nullable text with no default, so existing orders read NULL for codDivisaoVendas.
            adicionarColuna(db, "Pedido", "codDivisaoVendas", " TEXT NULL ");
        }

        if (oldVersion < 50170000) {
            // Two tables change here, but only ConfigTipoPedido is marked afterwards.
            adicionarColuna(db, "ConfigTipoPedido", "considerarValorPedidoComoDescontoDoPedidoPrincipal", " INT NOT NULL DEFAULT 1 ");
            adicionarColuna(db, "ClienteFennofen", "numeroWhatsappSuporte", " VARCHAR(20) NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("ConfigTipoPedido");
        }

        if (oldVersion < 50180000) {
            // Status and Regiao each get a column and are each marked; Regiao rows read ativo 1
            // afterwards.
            adicionarColuna(db, "Status", "corHexadecimal", " TEXT ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Status");

            adicionarColuna(db, "Regiao", "ativo", " INTEGER(1) DEFAULT 1 NOT NULL ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Regiao");
        }

        if (oldVersion < 50200000) {
            // Nullable INTEGER, so existing regions read NULL until new values are written.
            adicionarColuna(db, "Regiao", "idRetaguarda", " INTEGER ");
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("Regiao");
        }
        if (oldVersion < 50230000) {
            // Creates PoliticaCidadeVendedor for databases that predate it, using the script
            // onCreate uses.
            db.execSQL(scriptTabelaPoliticaCidadeVendedor());
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("PoliticaCidadeVendedor");
        }

        if (oldVersion < 50250000) {
            Preferences.SavePreference(Preferences.Config.atualizarConfigTelaPedidoRapido, true);
            // This script uses CREATE TABLE IF NOT EXISTS, so the statement also succeeds where
            // the table is already present.
            db.execSQL(scriptTabelaPoliticaCamposPedido());
            SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar("PoliticaCamposPedido");
        }

        if (oldVersion < 50250001) {
            // The default Realm is started first, before the two ConfiguracaoTela deletions for
            // the actPedidoRapido screen and the preference flag that follow.
            RealmUtils.iniciarRealmDefault();
            ConfiguracaoTela.excluirConfiguracoesDeTela("br.com.fennofen.demander.aplicacao.activities.actPedidoRapido", "CONFIG_ORDENACAO_ITENS_PEDIDO_CAMPO");
            ConfiguracaoTela.excluirConfiguracoesDeTela("br.com.fennofen.demander.aplicacao.activities.actPedidoRapido", "CONFIG_ORDENACAO_ITENS_PEDIDO_MODO");
            Preferences.SavePreference(Preferences.Config.atualizarConfigTelaPedidoRapido, true);
        }

        if (oldVersion < 50260000) {
            // Sets the validarVendedorSelecionadoPendente preference to true for upgrading
            // installations only.
            Preferences.SavePreference(Preferences.Config.validarVendedorSelecionadoPendente, true);
        }

        //Criar os indices por ultimo
        CriaIndices(db);
    }

    /**
     * CREATE script for LogImportacaoTabela. Each row holds an import id, a time, a table name, a
     * total count and an imported count. Only onCreate runs it.
     */
    protected String scriptTabelaLogImportacaoTabela() {
        return "CREATE TABLE LogImportacaoTabela ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idImportacao VARCHAR(100) NULL, " +
                "dataHora DATETIME NULL, " +
                "tabela VARCHAR(100) NULL, " +
                "qtdeRegistrosTotal INTEGER NULL, " +
                "qtdeRegistrosImportados INTEGER NULL " +
                " ) ";
    }

    /**
     * VW_DadosBaseMeta is created as a plain table, not a view. Its columns combine product
     * totals, weights and quantity with seller, client, branch, city, state, brand and group
     * codes.
     */
    protected String scriptTabelaVW_DadosBaseMeta() {
        return "CREATE TABLE VW_DadosBaseMeta      ( " +
                "id                         INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "valorTotalProdutosComDesconto  DOUBLE NULL, " +
                "valorTotalComImpostos           DOUBLE NULL, " +
                "codProduto                        VARCHAR(100) NULL, " +
                "qtde                               DOUBLE NULL, " +
                "pesoLiquido                       DOUBLE NULL, " +
                "pesoBruto                         DOUBLE NULL, " +
                "codVendedor                       INTEGER NULL, " +
                "codCliente                        INTEGER NULL, " +
                "codFilialUnidade                 VARCHAR(15) NULL, " +
                "codCidade                         VARCHAR(100) NULL, " +
                "codEstado                         VARCHAR(100) NULL, " +
                "codMarca                          VARCHAR(100) NULL, " +
                "codGrupoProduto                  VARCHAR(100) NULL " +
                "                                               ) ";
    }

    /**
     * Full current Cliente schema. onCreate runs it, and onUpgrade reuses it when rebuilding
     * Cliente. The rebuild copies every old column by name, so a column present in the old table
     * but missing here makes the copy fail, and columns only present here take their defaults.
     */
    protected String ScriptTabelaCliente() {
        return "CREATE TABLE Cliente (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idRetaguarda INTEGER," +
                "codigo TEXT, " +
                "codCondicaoPagamento TEXT, " +
                "codFormaPagamento VARCHAR(20), " +
                "codRegiao INTEGER, " +
                "codVendedor INTEGER, " +
                "codFilial VARCHAR(15) NULL, " +
                "codListaPreco VARCHAR(20), " +
                "codCidade INTEGER, " +
                "nomeRazao TEXT, " +
                "nomeFantasia TEXT, " +
                "tipoPessoa TEXT, " +
                "cpfCNPJ TEXT, " +
                "rgIE TEXT, " +
                "inscMunicipal TEXT, " +
                "telefone1 TEXT, " +
                "telefone2 TEXT, " +
                "fax TEXT, " +
                "emailComprador TEXT, " +
                "emailNfe TEXT, " +
                "emailFinanceiro TEXT, " +
                "contato TEXT,  " +
                "endereco TEXT, " +
                "numero INTEGER, " +
                "complemento TEXT, " +
                "cep TEXT, " +
                "bairro TEXT, " +
                "uf TEXT, " +
                "limiteCredito DOUBLE, " +
                "observacao TEXT, " +
                "ativo INTEGER, " +
                "bloqueado INTEGER, " +
                "intervaloVisitas TEXT, " +
                "campoLivre1 TEXT, " +
                "vendedoresRelacionados TEXT, " +
                "campoLivre2 TEXT, " +
                "campoLivre3 TEXT, " +
                "latitude TEXT DEFAULT NULL, " +
                "longitude TEXT DEFAULT NULL, " +
                "bloqueiaFilialUnidade INT(1) DEFAULT 0," +
                "bloqueiaListaPreco INT(1) DEFAULT 0," +
                "bloqueiaCondPagamento INT(1) DEFAULT 0," +
                "bloqueiaFormaPagamento INT(1) DEFAULT 0," +
                "inscricaoEstadualPessoaFisica VARCHAR(30) DEFAULT NULL," +
                "codTipoClienteTributario VARCHAR(20)," +
                "precisaExportar INTEGER, " +
                "prospecto INTEGER NOT NULL DEFAULT 0, " +
                "uniqueId TEXT, " +
                "dataInsercao TEXT, " +
                "idAlteracaoERP TEXT, " +
                "percAcordoComercial DOUBLE NOT NULL DEFAULT 0, " +
                "nomeRazaoPesquisa TEXT, " +
                "nomeFantasiaPesquisa TEXT, " +
                "codTransportadora VARCHAR(15), " +
                "codRedespacho VARCHAR(15), " +
                "segmentosRelacionados TEXT, " +
                "jsonCamposAuxiliares TEXT, " +
                "cro TEXT, " +
                "percentualDescontoMaximo DOUBLE NOT NULL DEFAULT 0, " +
                "valorDescarga DOUBLE NOT NULL DEFAULT 0, " +
                "dataNascimento DATE, " +
                "codFaixaFrete VARCHAR(30), " +
                "codGrupoEconomico VARCHAR(30), " +
                "checkinDias INT NULL, " +
                "checkinRaio INT NULL, " +
                "listaPrecosAdicionais VARCHAR(255), " +
                "condicoesAdicionais VARCHAR(255), " +
                "precisaCadastrarCheckout INTEGER(1) DEFAULT 0, " +
                "uniqueIdEventoCheckin TEXT NULL, " +
                "observacaoIntegracao TEXT NULL, " +
                "percMargemContribuicao DOUBLE NOT NULL DEFAULT 0, " +
                "codTipoCliente VARCHAR(30), "  +
                "codTipoPedido INT DEFAULT NULL, " +
                "bloqueiaTipoPedido INT(1) DEFAULT 0, " +
                "tipoPedidoAdicionais TEXT, " +
                "codDivisaoVendas VARCHAR(30), " +
                "permiteAlterarDespesaAcessoria INTEGER(1) DEFAULT 1 NOT NULL, " +
                "exigeOrdemDeCompra INT(1) DEFAULT 0 " +
                " ) ";
    }

    /**
     * Configuration flags and texts. Most flag columns are INTEGER(1) with a default, so rows
     * inserted without them read the listed values, for example periodoExibicao 5,
     * intervaloMonitoramentoGPS 300 and qtdeDiasClienteNovo 60.
     */
    protected String ScriptTabelaClienteFennofen() {
        return "CREATE TABLE ClienteFennofen (" +
                "id INTEGER  PRIMARY KEY, " +
                "codigo INTEGER, " +
                "nomeFantasia TEXT, " +
                "nomeRazao TEXT, " +
                "CNPJ TEXT, " +
                "IE TEXT, " +
                "endereco TEXT, " +
                "capturarPosGeoNoPedido INTEGER(1) DEFAULT 0, " +
                "email TEXT, " +
                "cidade TEXT, " +
                "telefones TEXT, " +
                "site TEXT, " +
                "permiteCadastroCliente INT, " +
                "codStatusNaoLiberado VARCHAR(30), " +
                "codStatusLiberadoParaERP VARCHAR(30), " +
                "buscaInicioDesc INT(1) DEFAULT 0, " +
                "permiteEdicaoCliente INT, " +
                "controlaStatusPedido INTEGER  DEFAULT 0, " +
                "periodoExibicao INTEGER  DEFAULT 5, " +
                "controlaPedidosPorFaixa INTEGER(1) DEFAULT 1," +
                "comportamentoDescontoEmPromocao INTEGER(11) DEFAULT 2 ," +
                "bloquearPedidoClenteInadimplente INT," +
                "periodoInadimpTolerado INTEGER(11)  DEFAULT 5," +
                "PermitePedidoClienteInativo INT," +
                "assuntoEmailPedido TEXT," +
                "corpoEmailPedidoPDF TEXT," +
                "bloquearPdfPedidoNaoSincronizado INTEGER DEFAULT 0, " +
                "controlaFretePedido INTEGER(1) DEFAULT 0 , " +
                "gerentesSeVem INTEGER(1) DEFAULT 0 , " +
                "DiasAlertaValidadeProdutos INTEGER DEFAULT 7 , " +
                "ativo INTEGER(1) DEFAULT 1 , " +
                "habilitarModuloComissionamento INTEGER(1) DEFAULT 0 , " +
                "destacarDescontoNaNota INTEGER(1) DEFAULT 1, " +
                "qtdeCasasDecimaisProduto INTEGER(2) DEFAULT 5, " +
                "ocultarMarca INTEGER(1) DEFAULT 0, " +
                "sugerirUltimoPreco INTEGER(1) DEFAULT 0, " +
                "fazerCalculoReversivo INTEGER(1) DEFAULT 0, " +
                "moduloContagemEstoqueAtivo INTEGER(1) DEFAULT 0, " +
                "ocultarFiltroPromocoes INTEGER(1) DEFAULT 0, " +
                "ocultarFiltroLotesVencendo INTEGER(1) DEFAULT 0, " +
                "ocultarFiltroLancamentos INTEGER(1) DEFAULT 0, " +
                "comportamentoSaldoEstoque INTEGER(1) DEFAULT 1, " +
                "comportamentoQuebraEmbalagem INTEGER(1) DEFAULT 3, " +
                "habilitarModoPedidoRapido INTEGER(1) DEFAULT 1, " +
                "solicitarTipoPedido INTEGER(1) DEFAULT 1 , " +
                "exibirNomeFantasiaBotoes INTEGER(1) DEFAULT 1 , " +
                "habilitarModuloRotas INTEGER(1) DEFAULT 0 , " +
                "calcularValorUnidadeEmbalagem INTEGER(1) DEFAULT 0 , " +
                "moduloMetasHabilitado INTEGER(1) DEFAULT 0 , " +
                "considerarValorImpostosNaMeta INTEGER(1) DEFAULT 0 , " +
                "exibirTelaLiberacaoPedidos INTEGER(1) DEFAULT 0 , " +
                "dataLimiteExibicaoBanner TEXT NULL, " +
                "calcularImpostos INTEGER(1) DEFAULT 0, " +
                "permitirDescontoGeralPorPedido INTEGER(1) NOT NULL DEFAULT 1, " +
                "tipoValidacaoDescontoMaximoPorPedido INTEGER(1) NOT NULL DEFAULT 1, " +
                "percentualDescontoMaximoPorPedido DOUBLE NULL DEFAULT 1, " +
                "tipoRateioDescontoPorPedido INTEGER(1) NOT NULL DEFAULT 2, " +
                "ocultarPrecoDeTabelaTelaPedido INTEGER(1) NOT NULL DEFAULT 0, " +
                "habilitarModuloSaldoFlex INTEGER(1) NOT NULL DEFAULT 0, " +
                "habilitarModuloAcaoVendas INTEGER(1) NOT NULL DEFAULT 0, " +
                "saldoFlexMensal INTEGER(1) NOT NULL DEFAULT 0, " +
                "tempoVidaHistoricoEmMeses INTEGER NULL DEFAULT 0, " +
                "ocultarMenuDuplicarPedido INTEGER NULL DEFAULT 0, " +
                "habilitarMonitoramentoGPS INTEGER NULL DEFAULT 0, " +
                "intervaloMonitoramentoGPS INTEGER NULL DEFAULT 300, " +
                "habilitarProspeccao INTEGER(1) NOT NULL DEFAULT 0, " +
                "destacarClientesNovos INTEGER NOT NULL DEFAULT 0, " +
                "qtdeDiasClienteNovo INTEGER NOT NULL DEFAULT 60, " +
                "tipoConfigClienteNovo INTEGER NOT NULL DEFAULT 0, " +
                "habilitarEventos INTEGER NOT NULL DEFAULT 0, " +
                "campoFocoItemPedido TEXT NOT NULL DEFAULT 'Valor', " +
                "comportamentoNovaTelaPedido INTEGER(1) DEFAULT 2, " +
                "incrementarQtdePorEmbalagem INTEGER(1) DEFAULT 0, " +
                "nomeModuloMetas VARCHAR(50) NOT NULL DEFAULT 'Expectativa de Vendas', " +
                "saldoFlexPrecoTabela INTEGER(1) DEFAULT 0, " +
                "permitirExcederDescontoMinimo INTEGER(1) DEFAULT 0, " +
                "wsNfeBoletoLink VARCHAR(500) NULL, " +
                "wsNfeBoletoPorta VARCHAR(50) NULL, " +
                "wsNfeBoletoUsuario VARCHAR(50) NULL, " +
                "wsNfeBoletoSenha VARCHAR(50) NULL, " +
                "wsNfeBoletoAtivo INTEGER(1) NULL DEFAULT 0, " +
                "moduloWebserviceNfe INTEGER(1) NULL DEFAULT 0, " +
                "moduloCobrancaCartao INTEGER(1) NUll DEFAULT 0, " +
                "moduloVisita INTEGER(1) NOT NUll DEFAULT 0, " +
                "soListaProdutosComFotoDemander INTEGER(1) NOT NUll DEFAULT 0, " +
                "comportamentoDescMaximo INTEGER(11) NOT NUll DEFAULT 1, " +
                "soListarProdutoMaiorZero INTEGER(1) NOT NULL DEFAULT 0, " +
                "avisoEstoqueTipoPedidoVendedor INTEGER(1) NOT NULL DEFAULT 0, " +
                "obrigatoriedadeDeSincronizacao INTEGER NOT NULL DEFAULT 0, " +
                "token VARCHAR(500) NULL, " +
                "possuiIntegracaoErp INTEGER(1) DEFAULT 0, " +
                "numeroWhatsappSuporte VARCHAR(20) NULL )";
    }

    /**
     * Rota uses a plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
     * deleted highest row. ativo defaults to 0 here, unlike most tables in this helper.
     */
    protected String ScriptTabelaRota() {
        return "CREATE TABLE Rota ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "codigo INT, " +
                "descricao VARCHAR(100), " +
                "codVendedor TEXT, " +
                "precisaExportar INTEGER(1), " +
                "uniqueId TEXT, " +
                "ativo INTEGER(1) DEFAULT 0 NOT NULL " +
                ")";
    }
    /**
     * Rota_Deletado keeps a reduced copy of Rota's identifying columns (codigo, codVendedor,
     * precisaExportar, uniqueId) without descricao or ativo.
     */
    protected String ScriptTabelaRota_Deletado() {
        return "CREATE TABLE Rota_Deletado ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "codigo INT, " +
                "codVendedor TEXT, " +
                "precisaExportar INTEGER(1), " +
                "uniqueId TEXT)";
    }

    /**
     * idObrigatoriedadeCampo is required, while the local id is a separate key.
     */
    protected String ScriptTabelaObrigatoriedadeCampo() {
        return "CREATE TABLE ObrigatoriedadeCampo ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "idObrigatoriedadeCampo INTEGER NOT NULL, " +
                "descricaoCampo VARCHAR(100), " +
                "idClienteFennofen TEXT, " +
                "idTipoObrigatoriedade INTEGER(1)" +
                ")";
    }

    /**
     * RotaClientes links routes and clients both by code columns and by uniqueId columns. posicao
     * is required and ativo defaults to 1.
     */
    protected String ScriptTabelaRotaClientes() {
        return "CREATE TABLE RotaClientes ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "codRota TEXT, " +
                "codCliente TEXT, " +
                "cpfCNPJCliente TEXT, " +
                "posicao INTEGER NOT NULL, " +
                "codVendedor INTEGER," +
                "ativo INTEGER(1) NOT NULL DEFAULT 1, " +
                "precisaExportar INTEGER(1), " +
                "uniqueIdCliente TEXT, " +
                "uniqueId TEXT, " +
                "uniqueIdRota TEXT)";
    }
    /**
     * Counterpart of RotaClientes for deleted rows, with the same columns except codCliente,
     * posicao and ativo.
     */
    protected String ScriptTabelaRotaClientes_Deletado() {
        return "CREATE TABLE RotaClientes_Deletado ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "codRota TEXT, " +
                "cpfCNPJCliente TEXT, " +
                "codVendedor INTEGER,"+
                "precisaExportar INTEGER(1), " +
                "uniqueIdCliente TEXT, " +
                "uniqueId TEXT, " +
                "uniqueIdRota TEXT)";
    }

    /**
     * Cidade in a single statement; ativo defaults to 1 and cannot be NULL.
     */
    protected String scriptTabelaCidade() {
        return "CREATE TABLE Cidade (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, codigo INTEGER, descricao TEXT, uf VARCHAR(10), ativo INTEGER(1) DEFAULT 1 NOT NULL)";
    }

    /**
     * PoliticaCidadeVendedor stores its codes as VARCHAR text rather than integers. The 50230000
     * upgrade step also runs this script.
     */
    protected String scriptTabelaPoliticaCidadeVendedor() {
        return "CREATE TABLE PoliticaCidadeVendedor (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idPoliticaCidadeVendedor VARCHAR(11), " +
                "codigo VARCHAR, " +
                "codVendedor VARCHAR(11), " +
                "codCidade VARCHAR(11), " +
                "comportamento INTEGER(1), " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL)";
    }

    /**
     * Unlike most scripts here, uses IF NOT EXISTS, which lets onUpgrade run it on databases that
     * may already hold the table. Each cod* filter column is nullable, while descricao and
     * jsonRegras are required.
     */
    protected String scriptTabelaPoliticaCamposPedido() {
        return "CREATE TABLE IF NOT EXISTS PoliticaCamposPedido (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idPoliticaCamposPedido INTEGER NOT NULL, " +
                "codigo TEXT, " +
                "descricao TEXT NOT NULL, " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL, " +
                "prioridade INTEGER NOT NULL DEFAULT 0, " +
                "codVendedor TEXT NULL, " +
                "codCliente TEXT NULL, " +
                "codListaPreco TEXT NULL, " +
                "codTipoPedido TEXT NULL, " +
                "codFormaPagamento TEXT NULL, " +
                "codCondicaoPagamento TEXT NULL, " +
                "codTipoFrete TEXT NULL, " +
                "codTipoDesconto TEXT NULL, " +
                "codSegmento TEXT NULL, " +
                "codFilial TEXT NULL, " +
                "codTransportadora TEXT NULL, " +
                "codRedespacho TEXT NULL, " +
                "codDivisaoVendas TEXT NULL, " +
                "jsonRegras TEXT NOT NULL" +
                ")";
    }

    /**
     * SqlFiltroCodProdutos holds a tipo label and a filtro text per row. It is run by onCreate and
     * by the 40440000 upgrade step.
     */
    protected String scriptTabelaSqlFiltroCodProdutos() {
        return "CREATE TABLE SqlFiltroCodProdutos (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, tipo TEXT, filtro TEXT ) ";
    }

    /**
     * Regiao keeps both a local id and idRetaguarda; codigo is required. Older databases receive
     * ativo and idRetaguarda through upgrade steps.
     */
    protected String ScriptTabelaRegiao() {
        return "CREATE TABLE Regiao (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, idRetaguarda INTEGER, codigo INTEGER NOT NULL, descricao TEXT, ativo INTEGER(1) DEFAULT 1 NOT NULL)";
    }

    /**
     * The table name is concatenated into the statement without quoting, so it must be a plain
     * identifier. uniqueID is UNIQUE NOT NULL, so two orders cannot share one and an order without
     * one cannot be stored. The Pedido rebuild in onUpgrade also uses this script.
     */
    protected String ScriptTabelaPedido(String tabelaPedido) {
        return "CREATE TABLE " + tabelaPedido + " (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                " codigo INTEGER," +
                " uniqueID INTEGER UNIQUE NOT NULL," +
                " codCliente INTEGER," +
                "codFormaPagamento VARCHAR(20)," +
                "codCondicaoPagamento TEXT," +
                "codListaPreco VARCHAR(20)," +
                "codStatus INTEGER," +
                "codFilial VARCHAR(15) NULL," +
                "codVendedor INTEGER," +
                "codVendedorEmissor INTEGER," +
                "codPortador INTEGER," +
                "cpfCNPJCliente TEXT," +
                "numPedido INTEGER," +
                "sequencialVendedor INTEGER," +
                "numOrdemCompra TEXT," +
                "dataEmissao DATE," +
                "previsaoEntrega DATE," +
                "qtdeItens INTEGER," +
                "valorProdutosComDescAcres DOUBLE," +
                "valorTotalPedido DOUBLE," +
                "valorProdutosSemDescAcres DOUBLE," +
                "codTipoPedido INTEGER," +
                "latitude TEXT DEFAULT NULL, " +
                "longitude TEXT DEFAULT NULL, " +
                "IMEI TEXT," +
                "operacaoFiscal INTEGER," +
                "observacao TEXT," +
                "observacaoCliente TEXT," +
                " campoLivre1 TEXT," +
                "campoLivre2 TEXT," +
                "campoLivre3 TEXT," +
                "precisaReenviar INTEGER," +
                "precisaExportar INTEGER," +
                "TipoFrete INTEGER," +
                "valorFrete DOUBLE," +
                "origemPedido INTEGER," +
                "valorIPI DOUBLE DEFAULT 0," +
                "valorICMS_ST DOUBLE DEFAULT 0," +
                "cancelado INTEGER(1) DEFAULT 0 NOT NULL, " +
                "sincronizar INTEGER(1) DEFAULT 1 NOT NULL, " +
                "tipoDesconto TEXT NOT NULL DEFAULT '%', " +
                "percentualDescontoDoPedido DOUBLE NOT NULL DEFAULT 0, " +
                "valorDescontoDoPedido DOUBLE NOT NULL DEFAULT 0, " +
                "percJurosCondPag DOUBLE NULL DEFAULT 0, " +
                "numPedidoOrigem TEXT, " +
                "provider TEXT DEFAULT NULL, " +
                "valorTotalComissao DOUBLE NOT NULL DEFAULT 0, " +
                "valorDespesasAcessorias DOUBLE NOT NULL DEFAULT 0, " +
                "uniqueIDPedidoPrincipal TEXT NULL," +
                "codTransportadora VARCHAR(30) NULL, " +
                "codRedespacho VARCHAR(30) NULL, " +
                "jsonCamposAuxiliares TEXT, " +
                "idSegmento TEXT, " +
                "codEnderecoEntrega INTEGER NULL, " +
                "uniqueIdEnderecoEntrega TEXT NULL, " +
                "usouTabelaDesconto BOOLEAN NULL, " +
                "codTipoDesconto TEXT DEFAULT NULL, " +
                "totalTaxaAdicional DOUBLE DEFAULT NULL, " +
                "codMixProduto TEXT NULL, " +
                "pesoBruto DOUBLE NOT NULL DEFAULT 0, " +
                "pesoLiquido DOUBLE NOT NULL DEFAULT 0, " +
                "cubagem DOUBLE NOT NULL DEFAULT 0, " +
                "valorTotalRedespacho DOUBLE NOT NULL DEFAULT 0, " +
                "valorAbaterBCComissao DOUBLE DEFAULT NULL, "+
                "uniqueIdEnderecoFaturamento VARCHAR(30) NULL, "+
                "uniqueIdEnderecoCobranca VARCHAR(30) NULL, "+
                "observacaoIntegracao TEXT NULL, "+
                "percMargemContribuicao DOUBLE NOT NULL DEFAULT 0, "+
                "custoReposicaoNaVenda DOUBLE NOT NULL DEFAULT 0, "+
                "codStatusLiberacao INTEGER NOT NULL DEFAULT 1, "+
                "motivoBloqueio TEXT NULL, "+
                "idUserLiberacao INTEGER NULL DEFAULT 0, "+
                "motivoLiberacao TEXT NULL, " +
                "pedidoImpresso BOOLEAN NULL, " +
                "uniqueIdCliente TEXT NULL, " +
                "descontoDestacado DOUBLE NOT NULL DEFAULT 0.0, " +
                "jsonDescontosAcrescimos TEXT NULL, " +
                "numPedidoERP TEXT NULL, " +
                "percDescontoSobreDesconto DOUBLE NOT NULL DEFAULT 0.0, " +
                "codRota INTEGER DEFAULT NULL, "+
                "codDivisaoVendas TEXT NULL"+
                " )";
    }

    /**
     * Status in a single statement. corHexadecimal is the column the 50180000 step adds to older
     * databases.
     */
    protected String ScriptTabelaStatus() {
        return "CREATE TABLE Status (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, codigo INTEGER NOT NULL, descricao TEXT, ativo INTEGER(1) DEFAULT 1 NOT NULL, consideraLimiteCredito INTEGER(1) DEFAULT 0 NOT NULL, corHexadecimal TEXT  ) ";
    }

    /**
     * Shared by ItemPedido and, through text replacement, ItemPedidoTemp. Two column names come
     * from Consts constants, so those columns are named by the values of the constants. The table
     * name is concatenated without quoting.
     */
    protected String ScriptTabelaItemPedido(String tabelaItemPedido) {
        return "CREATE TABLE " + tabelaItemPedido + " (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo INTEGER, " +
                "uniqueIDPedido INTEGER, " +
                "codProduto VARCHAR(30), " +
                "codListaPreco VARCHAR(30), " +
                "codPedido INTEGER, " +
                "qtde DOUBLE, " +
                "tipoAcrescimoDesconto INTEGER, " +
                "percentualDesconto DOUBLE, " +
                "percentualAcrescimo DOUBLE, " +
                "valorDesconto DOUBLE, " +
                "valorAcrescimo DOUBLE, " +
                "valorUnitarioSemDesconto DOUBLE, " +
                "valorUnitarioComDesconto DOUBLE, " +
                "valorTotalProdutosComDesconto DOUBLE, " +
                "observacao TEXT," +
                "valorTotalIPI DOUBLE, " +
                "valorTotalICMSProprio DOUBLE, " +
                "valorTotalICMSST DOUBLE, " +
                "valorTotalComImpostos DOUBLE, " +
                "valorUnitarioComImpostos DOUBLE, " +
                "precisaExportar INTEGER, " +
                "jsonGrade TEXT, " +
                "uniqueID TEXT, " +
                "motivoBloqueio TEXT NULL, " +
                "valorTotalDescontoRateado DOUBLE NOT NULL DEFAULT 0, " +
                "valorProdutosSemRateioDesconto DOUBLE NOT NULL DEFAULT 0, " +
                "valorUnitarioSemRateioDesconto DOUBLE NOT NULL DEFAULT 0, " +
                "qtdeCancelado DOUBLE NOT NULL DEFAULT 0, " +
                "qtdeFaturado DOUBLE NOT NULL DEFAULT 0, " +
                "valorFlexMovimentado DOUBLE NOT NULL DEFAULT 0, " +
                "valorTotalProdutosSemPercCondPag DOUBLE NULL DEFAULT 0, " +
                "numOpcaoPrecoPreFixado INTEGER NULL DEFAULT 0, " +
                "dataHoraCadastro DATE DEFAULT NULL, " +
                "tipoTelaEmissao INTEGER NULL, " +
                "percComissao DOUBLE NOT NULL DEFAULT 0, " +
                "valorTotalComissao DOUBLE NOT NULL DEFAULT 0, " +
                "descontoManual INTEGER(1) NOT NULL DEFAULT 0, " +
                "qtdeEmbalagem DOUBLE, " +
                "usouTabelaDesconto BOOLEAN NULL, " +
                "valorUnitarioListaPreco DOUBLE NULL, " +
                "valorTaxaAdicional DOUBLE DEFAULT NULL, "+
                Consts.TEM_DESCONTO_MIX + " BOOLEAN NULL, "+
                "valorAbaterBCComissao DOUBLE DEFAULT NULL, "+
                Consts.VALOR_PRODUTOS_COMPLETO + " DOUBLE, " +
                "pesoBruto DOUBLE NOT NULL DEFAULT 0, " +
                "pesoLiquido DOUBLE NOT NULL DEFAULT 0, " +
                "cubagem DOUBLE NOT NULL DEFAULT 0, " +
                "valorFreteSugerido DOUBLE NOT NULL DEFAULT 0, "+
                "valorFrete DOUBLE NOT NULL DEFAULT 0, "+
                "valorUnitarioRedespacho DOUBLE NOT NULL DEFAULT 0, " +
                "quantidadeAnterior DOUBLE, "+
                "percMargemContribuicao DOUBLE NULL DEFAULT 0, "+
                "custoReposicaoNaVenda DOUBLE NULL DEFAULT 0, "+
                "valorUnitarioSemDescontoSobreDesconto DOUBLE NULL DEFAULT 0, "+
                "aliquotaIPI DOUBLE NULL DEFAULT 0, "+
                "aliquotaICMS DOUBLE NULL DEFAULT 0, "+
                "aliquotaICMSST DOUBLE NULL DEFAULT 0, " +
                "jsonDescontosAcrescimos TEXT, " +
                "chaveComposta TEXT,"+
                "jsonCamposAuxiliares TEXT,"+
                "percDescontoDigitado DOUBLE NULL"+
                " )";
    }

    /**
     * Builds ItemPedidoTemp by replacing every occurrence of the text ItemPedido in the ItemPedido
     * script. This renames the table, and any column name containing that text would be renamed as
     * well.
     */
    protected String ScriptTabelaItemPedidoTemp() {
        String comando = ScriptTabelaItemPedido("ItemPedido");
        comando = comando.replace("ItemPedido", "ItemPedidoTemp");
        return comando;
    }

    /**
     * codigo is UNIQUE, so two Produto rows with the same code are rejected, while rows with NULL
     * codigo are not compared. The suffix is appended directly to the table name.
     */
    protected String ScriptTabelaProduto(String sufixoTabela) {
        return "CREATE TABLE Produto" + sufixoTabela + " ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo TEXT UNIQUE," +
                "codGrupoProduto TEXT," +
                "codMarca INTEGER," +
                "descricao TEXT," +
                "saldoEstoque DOUBLE," +
                "unidadeVenda TEXT," +
                "permiteDesconto INTEGER," +
                "percentualComissao DOUBLE," +
                "precoVenda DOUBLE," +
                "aliquotaIPI DOUBLE," +
                "bcIPI DOUBLE," +
                "aliquotaICMSST DOUBLE," +
                "bcICMSST DOUBLE," +
                "mva DOUBLE," +
                "campoLivre1 TEXT," +
                "campoLivre2 TEXT," +
                "campoLivre3 TEXT, " +
                "controlePorLote INTEGER DEFAULT 0 NOT NULL, " +
                "dataAlteracaoSincronizacao DATE DEFAULT NULL, " +
                "dataAlteracao DATE DEFAULT NULL, " +
                "referencia TEXT, " +
                "qtdeMinima DECIMAL NOT NULL DEFAULT 1, " +
                "codNCM TEXT, " +
                "precoPauta DECIMAL, " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL, " +
                "observacao TEXT, " +
                "imgPath TEXT, " +
                "descricaoPesquisa TEXT," +
                "codTamanho TEXT, " +
                "temFoto INTEGER(1) DEFAULT 0 NOT NULL, " +
                "segmentosRelacionados TEXT, " +
                "codProdutoPrincipal TEXT DEFAULT NULL, " +
                "descProdutoPrincipal TEXT DEFAULT NULL, " +
                "codSegmentoGrade TEXT DEFAULT NULL, " +
                "codTipoGrade1 TEXT DEFAULT NULL, " +
                "codTipoGrade2 TEXT DEFAULT NULL, " +
                "codTipoGrade3 TEXT DEFAULT NULL, " +
                "codTipoGrade4 TEXT DEFAULT NULL, " +
                "temFotoParaEnviar DOUBLE, " +
                "codigoBarras VARCHAR(20), " +
                "qtdeAnexos INT DEFAULT 0 NOT NULL, " +
                "tipoDeProduto INT DEFAULT 1 NOT NULL )";
    }

    /**
     * Also used by the 40560003 upgrade step, which rebuilds ProdutoLote and copies the old
     * columns into this structure.
     */
    protected String ScriptTabelaProdutoLote() {
        return "CREATE TABLE ProdutoLote (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                " idRetaguarda INTEGER,codigo TEXT," +
                "codProduto TEXT," +
                "descricao TEXT," +
                "saldoEstoque DOUBLE,validade DATE," +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL)";
    }

    protected String ScriptTabelaGrupoProduto() {
        return "CREATE TABLE GrupoProduto (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, codigo TEXT, descricao INTEGER, ativo INTEGER(1) DEFAULT 1 NOT NULL, codGrupoPai TEXT) ";
    }

    protected String ScriptTabelaMarca() {
        return "CREATE TABLE Marca (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, codigo INTEGER,descricao INTEGER, ativo INTEGER(1) DEFAULT 1 NOT NULL)";
    }

    /**
     * FilialUnidade in a single statement. It includes tiposFreteLiberados and
     * validarCotaCarregamento, which older databases receive through adicionarColuna.
     */
    protected String ScriptTabelaFilialUnidade() {
        return "CREATE TABLE FilialUnidade (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, codigo TEXT,descricao TEXT, ativo INTEGER(1) DEFAULT 1 NOT NULL, cpfCnpj TEXT, nomeRazao TEXT, nomeFantasia TEXT, IE TEXT, endereco TEXT, cidade TEXT, telefones TEXT, email TEXT, tiposFreteLiberados TEXT, validarCotaCarregamento INTEGER(1) DEFAULT 1 NOT NULL, site TEXT )";
    }

    /**
     * Price rows keyed by codListaPreco and codProduto text, with the suffix appended to the table
     * name. Most money and weight columns default to 0 and cannot be NULL, while the promotion
     * fields default to NULL.
     */
    protected String ScriptTabelaListaPrecoProduto(String sufixoNomeTabela) {
        return "CREATE TABLE ListaPrecoProduto" + sufixoNomeTabela + " (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, codigo INTEGER," +
                "unidade TEXT," +
                "qtdeEmbalagem INTEGER," +
                "codListaPreco VARCHAR(20)," +
                "codProduto VARCHAR(30)," +
                "percentualDescontoMaximo DOUBLE DEFAULT NULL," +
                "permiteVendaFracionaria INTEGER(1) NOT NULL DEFAULT 0," +
                "promocaoValor DOUBLE default null, " +
                "promocaoDataInicio DATE default null, " +
                "promocaoDataFim DATE default null, " +
                "valor DOUBLE, " +
                "multiplosPermitidosPorEmbalagem VARCHAR(100), " +
                "lancamentoAte DATE NULL, " +
                "valorIpiPorUnidade DOUBLE NOT NULL DEFAULT 0.0, " +
                "opcoesDePrecoPreFixado TEXT NULL, " +
                "precoTravado DOUBLE DEFAULT NULL, " +
                "codCliente VARCHAR(30) DEFAULT '', " +
                "pesoBruto DOUBLE NOT NULL DEFAULT 0, " +
                "pesoLiquido DOUBLE NOT NULL DEFAULT 0, " +
                "cubagem DOUBLE NOT NULL DEFAULT 0, " +
                "percAcrescimoMaximo DOUBLE NOT NULL DEFAULT 0, " +
                "custoReposicao DOUBLE NOT NULL DEFAULT 0, " +
                "dataAlteracao DATE DEFAULT NULL, " +
                "dataAlteracaoSincronizacao DATE DEFAULT NULL, "+
                "unidadeEmbalagem TEXT NULL, "+
                "jsonPrecoPorQuantidade TEXT NULL, "+
                "valorUnitarioRedespacho DOUBLE NULL )";
    }

    /**
     * MonitoramentoRealm: each row holds a time, a size, an error text and an INTEGER(1) compactou
     * flag.
     */
    protected String scriptTabelaMonitoramentoRealm() {
        return "CREATE TABLE MonitoramentoRealm (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "dataHora DATE, " +
                "tamanho DOUBLE, " +
                "erro TEXT, " +
                "compactou INTEGER(1) )";
    }
    /**
     * Also the target of the 40570001 rebuild. saldoEstoque defaults to NULL, so a row inserted
     * without a balance reads NULL rather than 0.
     */
    protected String scriptTabelaEstoqueTipoPedidoVendedor() {
        return "CREATE TABLE EstoqueTipoPedidoVendedor (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo VARCHAR(50), " +
                "dataGeracao DATE, " +
                "codTipoPedido INTEGER(11), " +
                "codVendedor INTEGER(11), " +
                "codProduto VARCHAR(30), " +
                "saldoEstoque DOUBLE DEFAULT NULL )";
    }

    /**
     * The spacing between names and types only pads the text; SQLite ignores it. utilizaRedespacho
     * and the two quantity columns are the ones older databases get from upgrade steps.
     */
    protected String ScriptTabelaListaPreco() {
        return "CREATE TABLE ListaPreco (" +
                " id                     INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo                         VARCHAR(20)," +
                "descricao                      TEXT, " +
                "ativo                          INTEGER(1) DEFAULT 1 NOT NULL, " +
                "codFilialUnidade             VARCHAR(15), " +
                "temFreteEmbutidoNoValor    INTEGER(1) DEFAULT 0 NOT NULL," +
                "precoComImpostos             INTEGER(1) DEFAULT 0 NOT NULL," +
                "condicoesAdicionais           TEXT, " +
                "valorPedidoMinimo            DOUBLE NOT NULL DEFAULT 0, " +
                "utilizaRedespacho             INTEGER(1) DEFAULT 0 NOT NULL, "+
                "qtdeMinimaUnidadesPedido    INTEGER NULL, " +
                "qtdeMaximaUnidadesPedido    INTEGER NULL " +
                " ) ";
    }
    /**
     * Oportunidade rows are linked to a client by uniqueIdCliente. oportunidade defaults to FALSE,
     * which SQLite stores as 0.
     */
    protected String ScriptTabelaOportunidade() {
        return "CREATE TABLE Oportunidade ( " +
                "id                     INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idOportunidade                INTEGER(11), " +
                "uniqueIdCliente              VARCHAR(50)," +
                "intervaloMedio                DOUBLE NOT NULL DEFAULT 0, " +
                "dataUltimaCompra             DATE, " +
                "intervaloUltimaCompra        INTEGER(11), " +
                "oportunidade                   BOOLEAN DEFAULT FALSE NOT NULL," +
                "qtdeMediaItens         DOUBLE NOT NULL DEFAULT 0,"+
                "valorMedio                    DOUBLE NOT NULL DEFAULT 0, " +
                "valorUltimoPedido            DOUBLE NOT NULL DEFAULT 0, " +
                "qtdePedidosAvaliados   INTEGER(11)  ) ";
    }

    /**
     * CondicaoPagamento. consideraLimiteCredito and bloqueiaUsoDemander default to 0 and cannot be
     * NULL.
     */
    protected String ScriptTabelaCondicaoPagamento() {
        return "CREATE TABLE CondicaoPagamento (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo TEXT, " +
                "descricao TEXT," +
                "consideraVenda INTEGER, " +
                "percentualAcrescimo DOUBLE, " +
                "percentualDesconto DOUBLE, " +
                "valorPedidoMinimo DOUBLE DEFAULT 0, " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL, " +
                "percJurosDesconto DOUBLE NOT NULL DEFAULT 0, " +
                "bloqueiaUsoDemander  INTEGER(1) DEFAULT 0 NOT NULL, " +
                "prazoMedioPagamento  DOUBLE, " +
                "consideraLimiteCredito INTEGER(1) DEFAULT 0 NOT NULL " +
                " ) ";
    }
    /**
     * Each row pairs a payment condition code with an order type code.
     */
    protected String scriptTabelaCondicaoPagamento_Resticoes() {
        return "CREATE TABLE CondicaoPagamento_Restricoes ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo INTEGER, " +
                "codTipoPedido INTEGER, " +
                "codCondicaoPagamento TEXT)";
    }

    /**
     * Installment settings per payment condition: a parcelas text and a numeric intervalo.
     */
    protected String ScriptTabelaPrazoCondicaoPagamento() {
        return "CREATE TABLE PrazoCondicaoPagamento (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo INTEGER, " +
                "codCondicaoPagamento TEXT," +
                "parcelas TEXT," +
                "intervalo DOUBLE)";
    }

    /**
     * FormaPagamento. permiteRegistroCobranca defaults to 1, the same value the 50100000 step uses
     * when adding it.
     */
    protected String ScriptTabelaFormaPagamento() {
        return "CREATE TABLE FormaPagamento (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo VARCHAR(20), " +
                "descricao TEXT, " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL, " +
                "valorPedidoMinimo DOUBLE NULL DEFAULT 0, " +
                "percJurosDesconto DOUBLE NULL DEFAULT 0, " +
                "idOperadoraCartao INTEGER(11) DEFAULT NULL NULL , " +
                "consideraLimiteCredito INTEGER(1) DEFAULT 0 NOT NULL, " +
                "permiteRegistroCobranca INTEGER(1) DEFAULT 1 NOT NULL " +
                " ) ";
    }

    /**
     * ValorConfiguracao stores every value as TEXT, keyed by codConfiguracao.
     */
    protected String ScriptTabelaValorConfiguracao() {
        return "CREATE TABLE ValorConfiguracao (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo INTEGER, " +
                "valor TEXT, " +
                "codConfiguracao INTEGER, " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL)";
    }

    /**
     * Creates Estado and fills it with 27 rows, one per call below, each built by
     * getComandoInserirEstado. It runs only from onCreate, so the rows are inserted once, on a
     * fresh database.
     */
    protected void ExecutarScriptsTabelaEstado(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Estado (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo TEXT, " +
                "uf TEXT, " +
                "descricao TEXT)");

        db.execSQL(getComandoInserirEstado("Acre", "AC"));
        db.execSQL(getComandoInserirEstado("Alagoas", "AL"));
        db.execSQL(getComandoInserirEstado("Amap\u00ef\u00bf\u00bd", "AP"));
        db.execSQL(getComandoInserirEstado("Amazonas", "AM"));
        db.execSQL(getComandoInserirEstado("Bahia", "BA"));
        db.execSQL(getComandoInserirEstado("Cear\u00ef\u00bf\u00bd", "CE"));
        db.execSQL(getComandoInserirEstado("Distrito Federal", "DF"));
        db.execSQL(getComandoInserirEstado("Esp\u00ef\u00bf\u00bdrito Santo", "ES"));
        db.execSQL(getComandoInserirEstado("Goi\u00ef\u00bf\u00bds", "GO"));
        db.execSQL(getComandoInserirEstado("Maranh\u00ef\u00bf\u00bdo", "MA"));
        db.execSQL(getComandoInserirEstado("Mato Grosso", "MT"));
        db.execSQL(getComandoInserirEstado("Mato Grosso do Sul", "MS"));
        db.execSQL(getComandoInserirEstado("Minas Gerais", "MG"));
        db.execSQL(getComandoInserirEstado("Par\u00ef\u00bf\u00bd", "PA"));
        db.execSQL(getComandoInserirEstado("Para\u00ef\u00bf\u00bdba", "PB"));
        db.execSQL(getComandoInserirEstado("Paran\u00ef\u00bf\u00bd", "PR"));
        db.execSQL(getComandoInserirEstado("Pernambuco", "PE"));
        db.execSQL(getComandoInserirEstado("Piau\u00ef\u00bf\u00bd", "PI"));
        db.execSQL(getComandoInserirEstado("Rio de Janeiro", "RJ"));
        db.execSQL(getComandoInserirEstado("Rio Grande do Norte", "RN"));
        db.execSQL(getComandoInserirEstado("Rio Grande do Sul", "RS"));
        db.execSQL(getComandoInserirEstado("Rond\u00ef\u00bf\u00bdnia", "RO"));
        db.execSQL(getComandoInserirEstado("Roraima", "RR"));
        db.execSQL(getComandoInserirEstado("Santa Catarina", "SC"));
        db.execSQL(getComandoInserirEstado("S\u00ef\u00bf\u00bdo Paulo", "SP"));
        db.execSQL(getComandoInserirEstado("Sergipe", "SE"));
        db.execSQL(getComandoInserirEstado("Tocantins", "TO"));
    }

    /**
     * Builds one INSERT with String.format, putting the same two-letter code into both uf and
     * codigo and the name into descricao. Example: ("Bahia", "BA") gives INSERT INTO Estado (uf,
     * codigo, descricao) VALUES ('BA', 'BA', 'Bahia'). The values are placed inside single quotes
     * unchanged, so arguments must not contain a quote character.
     */
    private String getComandoInserirEstado(String nomeEstado, String siglaEstado) {
        String comando = "INSERT INTO %s (%s, %s, %s) VALUES ('%s', '%s', '%s')";
        return String.format(comando, "Estado", "uf", "codigo", "descricao", siglaEstado, siglaEstado, nomeEstado);
    }

    /**
     * Vendedor. regraPedidoClienteOutroVendedor defaults to 'CONFORME_CONFIG_EMPRESA' and
     * comportamentoModuloPoliticaPreco to -1, the same defaults the upgrade steps use when adding
     * them.
     */
    protected String ScriptTabelaVendedor() {
        return "CREATE TABLE Vendedor (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo INTEGER, " +
                "IMEI TEXT, " +
                "capturarPosGeoNoPedido INTEGER(1) DEFAULT 0, " +
                "nome INTEGER, " +
                "codTipoUsuario INTEGER, " +
                "email TEXT," +
                "senha TEXT," +
                "numPedidoInicial INTEGER," +
                "numPedidoAtual INTEGER," +
                "numPedidoFinal INTEGER," +
                "listasDePreco VARCHAR(200)," +
                "codHierarquiaLiberacaoPedido VARCHAR(50)," +
                "idClienteFennofen INTEGER," +
                "gruposProduto VARCHAR(200) DEFAULT NULL," +
                "permiteAdicionarRota INTEGER(1) NOT NULL DEFAULT 0," +
                "permiteAdicionarRotaClientes INTEGER(1) NOT NULL DEFAULT 0," +
                "permiteControlarRota INTEGER(1) NOT NULL DEFAULT 0," +
                "permiteControlarRotaClientes INTEGER(1) NOT NULL DEFAULT 0," +
                "idVendedor INTEGER(11) NOT NULL DEFAULT 0," +
                "idUsuario INTEGER, " +
                "ativo INTEGER, " +
                "ocultarGruposDeProduto INTEGER(1) DEFAULT 0 NOT NULL, " +
                "saldoFlex DOUBLE DEFAULT 0 NOT NULL, " +
                "modoMestre INTEGER(1) NOT NULL DEFAULT 0, " +
                "segmentosRelacionados TEXT, " +
                "mobileApiToken TEXT, " +
                "modoParceiro INTEGER(1) NOT NULL DEFAULT 0, " +
                "filiais VARCHAR(200), " +
                "permiteCadastroDeFotoDeProduto INTEGER(1) NOT NULL DEFAULT 0, " +
                "codVendedorPai TEXT DEFAULT NULL, " +
                "checkinRaio INTEGER, " +
                "checkinDias INTEGER, " +
                "comportamentoCoordenadasEnderecoPedido INTEGER NOT NULL DEFAULT 0, " +
                "comportamentoBotaoDashboard INTEGER NOT NULL DEFAULT 0, " +
                "comportamentoPainelIndicadores INTEGER NOT NULL DEFAULT 0, "+
                "exigeCheckinCheckout INTEGER(1) NOT NULL DEFAULT 0, " +
                "exigeFotoEventos INTEGER(1) NOT NULL DEFAULT 0, " +
                "permiteCadastroCliente INTEGER(1) NOT NULL DEFAULT 0, " +
                "permiteEdicaoCliente INTEGER(1) NOT NULL DEFAULT 0, " +
                "exigeCapturaGPSEventos INTEGER(1) NOT NULL DEFAULT 0, " +
                "permiteRegistroCobranca INTEGER(1) NOT NULL DEFAULT 0, " +
                "comportamentoTipoImpressao INTEGER NOT NULL DEFAULT 0, " +
                "exibirLiberacaoPedidos INTEGER NOT NULL DEFAULT 0, " +
                "exigeCheckout INTEGER(1) NOT NULL DEFAULT 0, " +
                "saldoFlexAcumulado DOUBLE NOT NULL DEFAULT 0, " +
                "valorPedidoMinimo DOUBLE NOT NULL DEFAULT 0, " +
                "jsonPoliticaUtilizacao TEXT, " +
                "regraPedidoClienteOutroVendedor VARCHAR(30) DEFAULT 'CONFORME_CONFIG_EMPRESA', " +
                "tiposPedidoLiberados TEXT, " +
                "comportamentoSaldoFlex INTEGER, " +
                "validacoesIgnoradasEmissaoPedido TEXT, " +
                "templatesPdf TEXT, " +
                "comportamentoModuloIa INTEGER NOT NULL DEFAULT 0, " +
                "comportamentoModuloPoliticaPreco INTEGER NOT NULL DEFAULT -1 " +
                " )";
    }

    /**
     * Motivo lookup table with code, description and an ativo flag that defaults to 1.
     */
    protected String ScriptTabelaMotivo() {
        return "CREATE TABLE Motivo (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, codigo INTEGER,descricao TEXT, ativo INTEGER(1) DEFAULT 1 NOT NULL)";
    }

    /**
     * VisitaSemVenda identifies the client in three ways: codCliente, uniqueIdCliente and
     * cpfCnpjCliente. It also stores coordinates, provider and GPS precision.
     */
    protected String ScriptTabelaVisitaSemVenda() {
        return "CREATE TABLE VisitaSemVenda (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, codigo INTEGER, codCliente TEXT, codMotivo INTEGER, codVendedor INTEGER, dataHora DATE, observacao TEXT, precisaExportar INTEGER, latitude TEXT, longitude TEXT, provider TEXT, uniqueIdCliente TEXT, realizado INTEGER, precisaoGPS DOUBLE, cpfCnpjCliente TEXT )";
    }

    /**
     * ComissaoNivel. ComissaoNivel_Deletado below records deleted entries by codigo and hash.
     */
    protected String ScriptTabelaComissaoNivel() {
        return "CREATE TABLE ComissaoNivel (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, idRetaguarda INTEGER, nivel INTEGER, descricao TEXT)";
    }

    protected String ScriptTabelaComissaoNivel_Deletado() {
        return "CREATE TABLE ComissaoNivel_Deletado ( id INTEGER NOT NULL PRIMARY KEY, codigo INT, hash TEXT)";
    }

    /**
     * Each ComissaoConfig row pairs optional filter codes with percentage and quantity ranges and
     * a percentualComissao. Every filter column is nullable text.
     */
    protected String ScriptTabelaComissaoConfig() {
        return "CREATE TABLE ComissaoConfig (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idRetaguarda INTEGER, " +
                "codVendedor TEXT, " +
                "codEstado TEXT, " +
                "codCidade TEXT, " +
                "codRegiao TEXT, " +
                "codCliente TEXT, " +
                "codGrupoCliente TEXT, " +
                "codGrupoProduto TEXT, " +
                "codMarca TEXT, " +
                "codProduto TEXT, " +
                "codListaPreco TEXT, " +
                "codCondicaoPagamento TEXT, " +
                "codFormaPagamento TEXT, " +
                "codTipoPessoa TEXT, " +
                "faixaInicioPercentual DOUBLE, " +
                "faixaFimPercentual DOUBLE, " +
                "faixaInicioQtde DOUBLE, " +
                "faixaFimQtde DOUBLE, " +
                "percentualComissao DOUBLE, " +
                "codFilialUnidade VARCHAR(15)" +
                ")";
    }

    /**
     * Deleted-row record for ComissaoConfig, with the same three columns as
     * ComissaoNivel_Deletado.
     */
    protected String ScriptTabelaComissaoConfig_Deletado() {
        return "CREATE TABLE ComissaoConfig_Deletado ( id INTEGER NOT NULL PRIMARY KEY, codigo INT, hash TEXT)";
    }

    /**
     * UNIQUE (codCliente, codProduto, data) allows one count per client, product and date; a
     * second insert for the same three values is rejected. All identifying columns are NOT NULL.
     */
    protected String ScriptTabelaContagemEstoque() {
        return "CREATE TABLE ContagemEstoque ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "uniqueID VARCHAR(50) NOT NULL, " +
                "codCliente INTEGER NOT NULL, " +
                "codProduto VARCHAR(30) NOT NULL, " +
                "data DATE NOT NULL, " +
                "qtdeEmEstoque DOUBLE NOT NULL DEFAULT 0, " +
                "precisaExportar BOOLEAN NOT NULL, " +
                "excluidoNoMobile BOOLEAN NOT NULL DEFAULT 0,  " +
                "UNIQUE (codCliente, codProduto, data));";
    }

    /**
     * Also used by the 50010001 step to rebuild EquipeDeVenda.
     */
    protected String ScriptTabelaEquipeDeVenda() {
        return "CREATE TABLE EquipeDeVenda ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idRetaguarda INTEGER, " +
                "codFilial VARCHAR(15), " +
                "codigo TEXT, " +
                "descricao TEXT, " +
                "ativo INTEGER " +
                " );";
    }

    /**
     * Membership rows linking a team code to seller codes. EquipeDeVenda_Gerente below does the
     * same with codGerente.
     */
    protected String ScriptTabelaEquipeDeVenda_Vendedor() {
        return "CREATE TABLE EquipeDeVenda_Vendedor ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idRetaguarda INTEGER, " +
                "codEquipeVenda TEXT, " +
                "codVendedor TEXT, " +
                "ativo INTEGER" +
                " );";
    }

    protected String ScriptTabelaEquipeDeVenda_Gerente() {
        return "CREATE TABLE EquipeDeVenda_Gerente ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idRetaguarda INTEGER, " +
                "codEquipeVenda TEXT, " +
                "codGerente TEXT, " +
                "ativo INTEGER" +
                " );";
    }

    protected String ScriptTabelaTipoClienteTributario() {
        return "CREATE TABLE TipoClienteTributario (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo TEXT, " +
                "descricao TEXT, " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL)";
    }

    /**
     * The table name is a parameter; the no-argument overload below passes GradeProduto.
     */
    protected String ScriptTabelaGradeProduto(String nomeTabela) {
        return "CREATE TABLE " + nomeTabela + " ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idRetaguarda INTEGER, " +
                "codProduto TEXT, " +
                "codProdutoGrade TEXT, " +
                "descricao TEXT, " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL);";
    }

    protected String ScriptTabelaGradeProduto() {
        return ScriptTabelaGradeProduto("GradeProduto");
    }

    /**
     * Private script that ScriptTabelaItemPedidoGradeTemp copies into ItemPedidoGradeTemp.
     */
    private String ScriptTabelaItemPedidoGrade() {
        return "CREATE TABLE ItemPedidoGrade ( " +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "idRetaguarda INTEGER, " +
                "codItemPedido TEXT, " +
                "codProduto TEXT, " +
                "codPedido TEXT, " +
                "codProdutoGrade TEXT, " +
                "qtde DOUBLE);";
    }

    /**
     * Uses the same text replacement as ItemPedidoTemp: every occurrence of ItemPedidoGrade
     * becomes ItemPedidoGradeTemp. The only occurrence in this script is the table name.
     */
    protected String ScriptTabelaItemPedidoGradeTemp() {
        String comando = ScriptTabelaItemPedidoGrade();
        comando = comando.replace("ItemPedidoGrade", "ItemPedidoGradeTemp");
        return comando;
    }

    /**
     * ClienteVendedor has an id without AUTOINCREMENT, and both codCliente and codVendedor are
     * required. The 40570002 rebuild also uses this script.
     */
    protected String ScriptTabelaClienteVendedor() {
        return "CREATE TABLE ClienteVendedor (" +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "idRetaguarda INTEGER, " +
                "idClienteVendedor TEXT, " +
                "codCliente INTEGER NOT NULL, " +
                "codVendedor INTEGER NOT NULL" +
                " );";
    }

    /**
     * MetaPerspectiva. MetaNivelPerspectiva and MetaValor refer to it through a codMetaPerspectiva
     * text column.
     */
    private String scriptTabelaPerspectivaMeta() {
        return "CREATE TABLE MetaPerspectiva ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "idRetaguarda INTEGER, " +
                "codigo TEXT, " +
                "descricao TEXT, " +
                "ativo BOOLEAN);";
    }

    private String scriptTabelaNivelPerspectivaMeta() {
        return "CREATE TABLE MetaNivelPerspectiva ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "idRetaguarda INTEGER, " +
                "codMetaPerspectiva TEXT, " +
                "nivel INT, " +
                "descricao TEXT);";
    }

    /**
     * MetaValor stores dataInicio and dataFim as TEXT, so comparisons on them are text
     * comparisons.
     */
    private String scriptTabelaValorMeta() {
        return "CREATE TABLE MetaValor ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "idRetaguarda INTEGER, " +
                "codMetaPerspectiva TEXT, " +
                "dataInicio TEXT, " +
                "dataFim TEXT, " +
                "valorMeta DOUBLE, " +
                "qtdeMeta DOUBLE, " +
                "codVendedor TEXT, " +
                "codFilialUnidade VARCHAR(15), " +
                "codGrupoProduto TEXT, " +
                "codMarca TEXT, " +
                "codProduto TEXT, " +
                "codCidade TEXT, " +
                "codCliente TEXT, " +
                "codEstado TEXT, " +
                "pesoLiquidoMeta DOUBLE, " +
                "pesoBrutoMeta DOUBLE, " +
                "numDiasUteisMes DOUBLE " +
                " );";
    }

    /**
     * MonitoramentoGPS holds one capture per row, with coordinates as text, precisao as a number
     * and a precisaExportar flag.
     */
    private String scriptTabelaMonitoramentoGPS() {
        return "CREATE TABLE MonitoramentoGPS ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "idRetaguarda INTEGER, " +
                "uniqueIDMonitoramentoGPS TEXT, " +
                "codVendedor TEXT, " +
                "idStatusMonitoramento INTEGER, " +
                "dataHoraCaptura DATE, " +
                "latitude TEXT, " +
                "longitude TEXT, " +
                "precisao DOUBLE, " +
                "precisaExportar INTEGER, " +
                "provider TEXT);";
    }

    /**
     * Faturamento stores data as INT; ativo defaults to 1.
     */
    private String scriptTabelaFaturamento() {
        return "CREATE TABLE Faturamento ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "idRetaguarda INT, " +
                "codigo TEXT, " +
                "codVendedor INT, " +
                "numPedido INT, " +
                "codCliente INT, " +
                "data INT, " +
                "valorTotal DOUBLE, " +
                "numNota TEXT, " +
                "ativo INT DEFAULT 1);";
    }

    /**
     * Uses IF NOT EXISTS, like PoliticaCamposPedido. Many behaviour columns here are also added by
     * upgrade steps with the same defaults, for example comportamentoControleEstoque -1 and
     * descontarSaldoNoEstoqueCalculado 1.
     */
    private String scriptTabelaConfigTipoPedido() {
        return "CREATE TABLE IF NOT EXISTS ConfigTipoPedido ( " +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "idRetaguarda INT, " +
                "idClienteFennofen INT, " +
                "codTipoPedido INT, " +
                "codCondicaoPagamento TEXT, " +
                "ativo INT, " +
                "exigeVinculoComPedido INT NOT NULL DEFAULT 0, " +
                "codStatusNaoLiberado VARCHAR(30), " +
                "codStatusLiberadoParaERP VARCHAR(30), " +
                "consideraPedido INT, " +
                "consideraNasUltimasVendas INTEGER(1) DEFAULT 1 NOT NULL, " +
                "descTipoPedido TEXT, " +
                "emissaoNfe INT NOT NULL DEFAULT 0, " +
                "codTipoValidacaoQuebraEmbalagem INT NOT NULL DEFAULT 1, " +
                "tipoHierarquiaLiberacao INT NOT NULL DEFAULT 0, " +
                "exigeAtualizacaoCadastral INT NOT NULL DEFAULT 0, " +
                "prazoMinimoEntrega INT NOT NULL DEFAULT 0, " +
                "prazoMaximoEntrega INT NOT NULL DEFAULT 0, " +
                "qtdeMinimaUnidades INT NOT NULL DEFAULT 0, "+
                "tipoPedidoRelacionadoEstoque INT, "+
                "operacaoFlex TEXT NULL, "+
                "listasPrecoLiberadas VARCHAR(500) DEFAULT NULL, "+
                "permiteEdicaoAposSincronizado INT NOT NULL DEFAULT 0, "+
                "StatusPermiteEdicao TEXT, "+
                "opcoesCalculoImposto TEXT DEFAULT 'IPI,ICMS_ST,TAXA_ADICIONAL', "+
                "percCustoVariavel DOUBLE NULL, "+
                "valorMinimoHierarquia DOUBLE NOT NULL DEFAULT 0, " +
                "consideraLimiteCredito INTEGER(1) DEFAULT 0 NOT NULL, " +
                "comportamentoMargemContribuicao INT NOT NULL DEFAULT 1,  " +
                "comportamentoControleEstoque INT NOT NULL DEFAULT -1, " +
                "exigeOrdemDeCompra INT DEFAULT 0 NOT NULL, " +
                "prazoEntregaDefault INT DEFAULT 0 NOT NULL, " +
                "descontarSaldoNoEstoqueCalculado INT DEFAULT 1 NOT NULL, " +
                "validarSaldoEstoque INT DEFAULT 1 NOT NULL, " +
                "ignorarValidacoesDesconto INT DEFAULT 0 NOT NULL, " +
                "corHexadecimal TEXT, " +
                "considerarValorPedidoComoDescontoDoPedidoPrincipal INT NOT NULL DEFAULT 1 "+
                " ) ";
    }

    /**
     * Transportadora. codTipoTransportadora defaults to 0 and cannot be NULL.
     */
    protected String scriptTabelaTransportadora() {
        return "CREATE TABLE Transportadora (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo VARCHAR(30)," +
                "descricao TEXT, " +
                "ativo INTEGER(1) DEFAULT 1 NOT NULL, " +
                "CNPJ VARCHAR(18), " +
                "codCidade INT, " +
                "endereco VARCHAR(255), " +
                "telefone VARCHAR(30), " +
                "codTipoTransportadora INT NOT NULL DEFAULT 0 " +
                ") ";
    }

    /**
     * Tamanho. ordem is required, giving each size code a sort position.
     */
    protected String scriptTabelaTamanho() {
        return "CREATE TABLE Tamanho (" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                "codigo VARCHAR(50)," +
                "ordem INTEGER(1) NOT NULL" +
                ") ";
    }

    /**
     * The CREATE statement is generated by SqlUtils from the AcaoVenda model class instead of
     * being written out. If generation throws, the exception is discarded and an empty string is
     * returned. The two methods that follow do the same for their classes.
     */
    private String scriptTabelaAcaoVenda() {
        try {
            return SqlUtils.getComandoSQLCriacaoTabela(AcaoVenda.class, true);
        } catch (Exception ex) {
            return "";
        }
    }

    private String scriptTabelaAcaoVendaDetalhamento() {
        try {
            return SqlUtils.getComandoSQLCriacaoTabela(AcaoVendaDetalhamento.class, true);
        } catch (Exception ex) {
            return "";
        }
    }

    private String scriptTabelaTipoAcaoVenda() {
        try {
            return SqlUtils.getComandoSQLCriacaoTabela(TipoAcaoVenda.class, true);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Same generation for ConfigValorMinimoPedido, but on failure the exception is first written
     * to the DemanderLog file through FileUtils before the empty string is returned.
     */
    private String scriptTabelaConfigValorMinimoPedido() {
        try {
            return SqlUtils.getComandoSQLCriacaoTabela(ConfigValorMinimoPedido.class, true);
        } catch (Exception ex) {
            FileUtils.escreverArquivoLog(ex, "DemanderLog");
            return "";
        }
    }

    private String scriptTabelaProdutoNaoEsquecer() {
        try {
            return SqlUtils.getComandoSQLCriacaoTabela(ProdutoNaoEsquecer.class, true);
        } catch (Exception ex) {
            FileUtils.escreverArquivoLog(ex, "DemanderLog");
            return "";
        }
    }

    /**
     * GROUP BY av.id gives one row per sales action, and GROUP_CONCAT joins the descriptions of
     * its detail types with '; ', so types A and B give 'A; B'. The INNER JOIN on Cliente drops
     * actions whose uniqueIdCliente matches no client. The LEFT JOINs keep actions without details
     * or order and leave those columns NULL. In pesquisa, || yields NULL if any of the four client
     * fields is NULL.
     */
    private String scriptViewAcaoVendas() {

        return "CREATE VIEW vw_listaAcaoVenda AS  " +
                "SELECT av.id, av.dataHora, av.codVendedor, av.precisaExportar, p.numPedido, " +
                "c.nomeFantasia, c.codigo || c.nomeRazao || c.nomeFantasia || c.cpfCNPJ as pesquisa, c.codigo, c.cpfCNPJ, " +
                "GROUP_CONCAT(tav.descricao, '; ') as detalhamentoAcoes , c.id as sqLiteIdCliente, av.uniqueIdCliente as uniqueIdCliente " +
                "FROM AcaoVenda av  " +
                "INNER JOIN Cliente c on (av.uniqueIdCliente = c.uniqueId) " +
                " LEFT JOIN AcaoVendaDetalhamento avd ON (av.uniqueID = avd.uniqueIDAcaoVenda) " +
                " LEFT JOIN TipoAcaoVenda tav ON (avd.codTipoAcaoVenda = tav.codigo) " +
                " LEFT JOIN Pedido p ON (av.uniqueIDPedido = p.uniqueID)  " +
                "GROUP BY av.id";
    }

    /**
     * One row per item of each non-cancelled order whose product and order both exist.
     * precoVendaMedio divides the item total by qtde, so a total of 100 over qtde 4 gives 25.
     * precoTabelaMedio reduces to valorUnitarioSemDesconto when qtde is nonzero, for example (4 *
     * 30) / 4 = 30. With qtde 0, SQLite returns NULL for both divisions.
     */
    private String scriptViewHistoricoVenda() {

        return "CREATE VIEW vw_historicoVenda AS " +
                " SELECT IP.codProduto AS codProduto," +
                "       PT.descricao AS descricaoProduto," +
                "       PD.codTipoPedido AS codTipoPedido," +
                "       PD.codCliente AS codCliente," +
                "       PT.codGrupoProduto," +
                "       PD.dataEmissao AS dataEmissao," +
                "       IP.qtde AS qtdeTotal," +
                "       IP.valorTotalProdutosComDesconto / IP.qtde AS precoVendaMedio," +
                "       IP.valorTotalProdutosComDesconto AS valorTotal," +
                "       (IP.qtde * IP.valorUnitarioSemDesconto) / IP.qtde AS precoTabelaMedio " +
                "FROM ItemPedido IP " +
                "INNER JOIN Produto PT ON PT.codigo = IP.codProduto " +
                "INNER JOIN Pedido PD ON PD.uniqueID = IP.uniqueIDPedido " +
                "WHERE PD.cancelado = 0";
    }

    /*************************************************************************************************************************************************
     * Métodos usados para verificar se existe a coluna, caso não exise, eles adiciona
     ************************************************************************************************************************************************/
    public boolean ColunaJaExiste(SQLiteDatabase db, String nomeTabela, String nomeColuna) {
        boolean ret = false;

        Cursor c = db.rawQuery("PRAGMA table_info(" + nomeTabela + ")", null);
        try {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and false is returned.
            c.moveToFirst();
            while (!c.isAfterLast()) {

                String colName = c.getString(c.getColumnIndexOrThrow("name"));
                if (colName.equals(nomeColuna)) {
                    ret = true;
                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed on the match path too.
                    return ret;
                }
                ret = false;
                c.moveToNext();
            }
        } finally {
            c.close();
        }

        return ret;
    }

    /**
     * Negation of ColunaJaExiste, used by adicionarColuna.
     */
    public boolean ColunaNaoExiste(SQLiteDatabase db, String nomeTabela, String nomeColuna) {
        return !this.ColunaJaExiste(db, nomeTabela, nomeColuna);
    }

    public void adicionarColuna(SQLiteDatabase db, String nomeTabela, String nomeColuna, String tipoColuna) {
        if (this.ColunaNaoExiste(db, nomeTabela, nomeColuna)) {
            db.execSQL("ALTER TABLE " + nomeTabela + " ADD " + nomeColuna + " " + tipoColuna + ";");
        }
    }

    /******************************************************************************************************************************************
     * Métodos usados para recriar a tabela, faz tudo manualmente
     *****************************************************************************************************************************************/
    private void recriarTabelaComNovaEstrutura(SQLiteDatabase db, String comandoScriptTabela, String nomeTabela) {
        // Column names are read from the current table before any change. They form the list
        // copied by the INSERT below, so only columns the old table has are carried over, and
        // columns new in the script take their defaults.
        List<String> colunas = getTableColumns(db, nomeTabela);
        String parametros = TextUtils.join(",", colunas);

        db.execSQL("PRAGMA legacy_alter_table=ON;");
        db.execSQL("ALTER TABLE " + nomeTabela + " RENAME TO " + nomeTabela + "_old;");
        db.execSQL("PRAGMA legacy_alter_table=OFF;");
        // Creates the table again under its original name from the supplied script, which must use
        // that same name.
        db.execSQL(comandoScriptTabela);
        // Copies rows column by column, including id, so row ids survive the rebuild. Every old
        // column must exist in the new script, or the INSERT names a missing column and fails.
        // Example: old columns id, codigo and ativo give INSERT INTO X(id,codigo,ativo) SELECT
        // id,codigo,ativo FROM X_old.
        db.execSQL("INSERT INTO " + nomeTabela + "(" + parametros + ") SELECT " + parametros + " FROM " + nomeTabela + "_old;");
        // Dropping the old table also drops the indexes that moved with it during the rename.
        // CriaIndices at the end of onUpgrade runs after all rebuilds.
        db.execSQL("DROP TABLE " + nomeTabela + "_old;");
    }

    /**
     * Return a list of all the columns in a table
     */
    private List<String> getTableColumns(SQLiteDatabase db, String nomeTabela) {
        ArrayList<String> colunas = new ArrayList<>();

        Cursor cursor = db.rawQuery("pragma table_info(" + nomeTabela + ");", null);

        while (cursor.moveToNext()) {
            int indice = cursor.getColumnIndex("name");
            // getColumnIndex returns -1 when the result has no name column, and such rows are
            // skipped rather than read.
            if (indice < 0) continue;
            colunas.add(cursor.getString(indice));
        }

        // Closed once the loop ends; the list is returned empty when the table has no columns or
        // does not exist.
        cursor.close();
        return colunas;
    }
}
