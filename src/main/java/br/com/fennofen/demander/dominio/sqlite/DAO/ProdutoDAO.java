/*
 * Stores products in the SQLite Produto table and builds the product-listing queries for the order
 * screens. Sync text becomes a Produto in criarByTokenizer and is written through
 * getContentValues; rows are read back through fillObject. Before a listing runs, the derived
 * tables ViewProdutosLista and ProdutoSaldoEstoque must exist, and the stock calculation must have
 * finished. The listing then joins many filter helpers into one WHERE clause, and each helper also
 * records a description through addDescFiltroAplicado. Table aliases are then stripped so the
 * query runs against the flat derived table. Static helpers step an order quantity up or down by
 * the package size.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.RetornoListagem;
import br.com.fennofen.demander.dominio.realm.model.EstoqueReservado;
import br.com.fennofen.demander.dominio.sqlite.Indexes;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.ConfigTipoPedido;
import br.com.fennofen.demander.dominio.sqlite.model.FilialUnidade;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.dominio.sqlite.model.ProdutoNaoEsquecer;
import br.com.fennofen.demander.dominio.sqlite.model.SqlFiltroCodProdutos;
import br.com.fennofen.demander.infraestrutura.util.BooleanUtil;
import br.com.fennofen.demander.infraestrutura.util.Calculo;
import br.com.fennofen.demander.infraestrutura.util.ListUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.configuracao_tela.ConfigTelaPedidoRapido;
import br.com.fennofen.demander.negocio.configuracao_tela.OrdenacaoProdutosPedido;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;
import br.com.fennofen.demander.negocio.estoque.enums.ComportamentoEstoque;
import br.com.fennofen.demander.negocio.estoque.sql.SqlEstoqueReservado;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.produto.CamposPesquisaProduto;
import br.com.fennofen.demander.negocio.produto.FiltroProdutoListagem;
import br.com.fennofen.framework.base.MyBaseApplication;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.util.Data;
import br.com.fennofen.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Singleton DAO: the single instance is created eagerly, and its database handle is opened or
 * reopened only inside getInstance.
 */
public class ProdutoDAO extends CustomDAO<Produto>
{
    /**
     * Search modes that choose the text filter and the ORDER BY. addWhereListarTodosAtivos handles
     * only the first three, so a non-empty text with mode 4 adds no text condition there.
     */
    public static final int FILTRO_PADRAO = 1;
    public static final int FILTRO_REFRENCIA = 2;
    public static final int FILTRO_CODIGO = 3;
    public static final int FILTRO_CODIGO_BARRAS = 4;
    /**
     * Shared by every caller. The db field stays unset until getInstance first runs.
     */
    protected static ProdutoDAO instance = new ProdutoDAO();

    @Override protected String Tabela()
    {
        return "Produto";
    }

    @Override protected String colunaDeleteUpdate()
    {
        return "codigo";
    }

    @Override protected String valorDeleteUpdate( Produto objeto )
    {
        return objeto.getCodigo();
    }

    /**
     * Synchronized so that two threads cannot both see a closed handle and reopen it at the same
     * time. Locking is turned off again on every call, including when the existing handle is
     * reused.
     */
    public synchronized static ProdutoDAO getInstance()
    {
        if ( instance.db == null || instance.db.isOpen() == false )
        {
            instance.db = DBHelper.getInstance( MyBaseApplication.getContext() ).getWritableDatabase();
        }
        instance.db.setLockingEnabled( false );
        return instance;
    }

    /**
     * Preenche o objeto com as informações da linha.
     *
     * @param cursor aponta para a linha.
     *
     * @return produto preenchido.
     */
    @Override protected Produto fillObject( Cursor cursor )
    {
        // Every column read with getColumnIndexOrThrow must be present in the cursor, or an
        // IllegalArgumentException is thrown. This holds both for the Produto table and for
        // ViewProdutosLista, which selects P.*.
        Produto obj = new Produto();
        obj.setSQLLiteId( cursor.getInt( cursor.getColumnIndexOrThrow( "id" ) ) );
        obj.setCodigo( cursor.getString( cursor.getColumnIndexOrThrow( "codigo" ) ) );
        obj.setCodGrupoProduto( cursor.getString( cursor.getColumnIndexOrThrow( "codGrupoProduto" ) ) );
        obj.setCodMarca( cursor.getString( cursor.getColumnIndexOrThrow( "codMarca" ) ) );
        obj.setDescricao( cursor.getString( cursor.getColumnIndexOrThrow( "descricao" ) ) );
        obj.setSaldoEstoque( cursor.getDouble( cursor.getColumnIndexOrThrow( "saldoEstoque" ) ) );
        obj.setUnidadeVenda( cursor.getString( cursor.getColumnIndexOrThrow( "unidadeVenda" ) ) );
        obj.setPermiteDesconto( cursor.getInt( cursor.getColumnIndexOrThrow( "permiteDesconto" ) ) );
        obj.setPrecoVenda( cursor.getDouble( cursor.getColumnIndexOrThrow( "precoVenda" ) ) );
        obj.setPercentualComissao( cursor.getDouble( cursor.getColumnIndexOrThrow( "percentualComissao" ) ) );
        obj.setAliquotaIPI( cursor.getDouble( cursor.getColumnIndexOrThrow( "aliquotaIPI" ) ) );
        obj.setBcIPI( cursor.getDouble( cursor.getColumnIndexOrThrow( "bcIPI" ) ) );
        obj.setAliquotaICMSST( cursor.getDouble( cursor.getColumnIndexOrThrow( "aliquotaICMSST" ) ) );
        obj.setBcICMSST( cursor.getDouble( cursor.getColumnIndexOrThrow( "bcICMSST" ) ) );
        obj.setCodTamanho( cursor.getString( cursor.getColumnIndexOrThrow( "codTamanho" ) ) );
        obj.setTemFoto( cursor.getInt( cursor.getColumnIndexOrThrow( "temFoto" ) ) == 1 );
        obj.setCampoLivre1( cursor.getString( cursor.getColumnIndexOrThrow( "campoLivre1" ) ) );
        obj.setCampoLivre2( cursor.getString( cursor.getColumnIndexOrThrow( "campoLivre2" ) ) );
        obj.setCampoLivre3( cursor.getString( cursor.getColumnIndexOrThrow( "campoLivre3" ) ) );
        obj.setAtivo( cursor.getInt( cursor.getColumnIndexOrThrow( "ativo" ) ) == 1 );
        obj.setQtdeMinima( cursor.getDouble( cursor.getColumnIndexOrThrow( "qtdeMinima" ) ) );
        obj.setReferencia( cursor.getString( cursor.getColumnIndexOrThrow( "referencia" ) ) );
        obj.setDataAlteracao( Data.StrSqlLiteToDateTime( cursor.getString( cursor.getColumnIndexOrThrow( "dataAlteracao" ) ) ) );
        obj.setDataAlteracaoSincronizacao( Data.StrSqlLiteToDateTime( cursor.getString( cursor.getColumnIndexOrThrow( "dataAlteracaoSincronizacao" ) ) ) );
        obj.setControlePorLote( cursor.getInt( cursor.getColumnIndexOrThrow( "controlePorLote" ) ) == 1 );
        obj.setCodNCM( cursor.getString( cursor.getColumnIndexOrThrow( "codNCM" ) ) );
        obj.setPrecoPauta( cursor.getDouble( cursor.getColumnIndexOrThrow( "precoPauta" ) ) );
        obj.setObservacao( cursor.getString( cursor.getColumnIndexOrThrow( "observacao" ) ) );
        obj.setImgPath( cursor.getString( cursor.getColumnIndexOrThrow( "imgPath" ) ) );
        obj.setTemFoto( cursor.getInt( cursor.getColumnIndexOrThrow( "temFoto" ) ) == 1 );
        obj.setSegmentosRelacionados( cursor.getString( cursor.getColumnIndexOrThrow( "segmentosRelacionados" ) ) );
        obj.setCodProdutoPrincipal( cursor.getString( cursor.getColumnIndexOrThrow( "codProdutoPrincipal" ) ) );
        obj.setDescProdutoPrincipal( cursor.getString( cursor.getColumnIndexOrThrow( "descProdutoPrincipal" ) ) );
        obj.setCodSegmentoGrade( cursor.getString( cursor.getColumnIndexOrThrow( "codSegmentoGrade" ) ) );
        obj.setCodTipoGrade1( cursor.getString( cursor.getColumnIndexOrThrow( "codTipoGrade1" ) ) );
        obj.setCodTipoGrade2( cursor.getString( cursor.getColumnIndexOrThrow( "codTipoGrade2" ) ) );
        obj.setCodTipoGrade3( cursor.getString( cursor.getColumnIndexOrThrow( "codTipoGrade3" ) ) );
        obj.setCodTipoGrade4( cursor.getString( cursor.getColumnIndexOrThrow( "codTipoGrade4" ) ) );
        obj.setTemFotoParaEnviar( cursor.getInt( cursor.getColumnIndexOrThrow( "temFotoParaEnviar" ) ) == 1 );

        // descricaoPesquisa is rebuilt from descricao with special characters replaced, instead of
        // being read from its own column.
        obj.setDescricaoPesquisa( StringUtils.replaceSpecial( cursor.getString( cursor.getColumnIndexOrThrow( "descricao" ) ) ) );
        obj.setCodigoBarras( cursor.getString( cursor.getColumnIndexOrThrow( "codigoBarras" ) ) );
        obj.setQtdeAnexos( cursor.getInt( cursor.getColumnIndexOrThrow( "qtdeAnexos" ) ) );

        obj.setTipoDeProduto( cursor.getInt( cursor.getColumnIndexOrThrow( "tipoDeProduto" ) ) );

        // The optional columns below exist only when the row comes from ViewProdutosLista, whose
        // select adds the price-list and joined descriptions. A plain Produto query leaves these
        // fields unset.
        if ( cursor.getColumnIndex( "codListaPreco" ) != -1 )
        {
            obj.setCodListaPreco( cursor.getString( cursor.getColumnIndexOrThrow( "codListaPreco" ) ) );
        }

        if ( cursor.getColumnIndex( "descMarca" ) != -1 )
        {
            obj.setDescMarca( cursor.getString( cursor.getColumnIndexOrThrow( "descMarca" ) ) );
        }

        if ( cursor.getColumnIndex( "descGrupoProduto" ) != -1 )
        {
            obj.setDescGrupoProduto( cursor.getString( cursor.getColumnIndexOrThrow( "descGrupoProduto" ) ) );
        }

        if ( cursor.getColumnIndex( "validade" ) != -1 )
        {
            obj.setValidade( Data.StrSqlLiteToDateTime( cursor.getString( cursor.getColumnIndexOrThrow( "validade" ) ) ) );
        }

        if ( cursor.getColumnIndex( "grade" ) != -1 )
        {
            obj.setGrade( cursor.getInt( cursor.getColumnIndexOrThrow( "grade" ) ) == 1 );
        }

        // TemListaPrecoProduto is the constant column added by getSelectPadrao, so its presence
        // marks a derived-table row that also carries the price-list columns.
        if ( cursor.getColumnIndex( "TemListaPrecoProduto" ) != -1 )
        {
            obj.setListaPrecoProduto( ListaPrecoProdutoDAO.CriarObjetoParaAdicionarNoProduto( cursor ) );
        }

        return obj;
    }

    @Override protected ContentValues getContentValues( Produto objeto )
    {
        // The boolean flags go in as Boolean values, which Android stores as 1 or 0; fillObject
        // reads them back by comparing with 1. Dates are converted to the SQLite text format.
        ContentValues values = new ContentValues();
        values.put( "codigo", objeto.getCodigo() );
        values.put( "codGrupoProduto", objeto.getCodGrupoProduto() );
        values.put( "codMarca", objeto.getCodMarca() );
        values.put( "descricao", objeto.getDescricao() );
        values.put( "saldoEstoque", objeto.getSaldoEstoque() );
        values.put( "unidadeVenda", objeto.getUnidadeVenda() );
        values.put( "permiteDesconto", objeto.getPermiteDesconto() );
        values.put( "percentualComissao", objeto.getPercentualComissao() );
        values.put( "aliquotaICMSST", objeto.getAliquotaICMSST() );
        values.put( "bcICMSST", objeto.getBcICMSST() );
        values.put( "aliquotaIPI", objeto.getAliquotaIPI() );
        values.put( "bcIPI", objeto.getBcIPI() );
        values.put( "codTamanho", objeto.getCodTamanho() );
        values.put( "temFoto", objeto.isTemFoto() );
        values.put( "campoLivre1", objeto.getCampoLivre1() );
        values.put( "campoLivre2", objeto.getCampoLivre2() );
        values.put( "campoLivre3", objeto.getCampoLivre3() );
        values.put( "precoVenda", objeto.getPrecoVenda() );
        values.put( "ativo", objeto.getAtivo() );
        values.put( "qtdeMinima", objeto.getQtdeMinima() );
        values.put( "referencia", objeto.getReferencia() );
        values.put( "dataAlteracao", Data.DateTimeToSqlLite( objeto.getDataAlteracao() ) );
        values.put( "dataAlteracaoSincronizacao", Data.DateTimeToSqlLite( objeto.getDataAlteracaoSincronizacao() ) );
        values.put( "controlePorLote", objeto.getControlePorLote() );
        values.put( "codNCM", objeto.getCodNCM() );
        values.put( "precoPauta", objeto.getPrecoPauta() );
        values.put( "observacao", objeto.getObservacao() );
        values.put( "imgPath", objeto.getImgPath() );
        values.put( "temFoto", objeto.isTemFoto() );
        values.put( "temFotoParaEnviar", objeto.getTemFotoParaEnviar() );
        values.put( "segmentosRelacionados", objeto.getSegmentosRelacionados() );
        values.put( "codProdutoPrincipal", objeto.getCodProdutoPrincipal() );
        values.put( "descProdutoPrincipal", objeto.getDescProdutoPrincipal() );
        values.put( "codSegmentoGrade", objeto.getCodSegmentoGrade() );
        values.put( "codTipoGrade1", objeto.getCodTipoGrade1() );
        values.put( "codTipoGrade2", objeto.getCodTipoGrade2() );
        values.put( "codTipoGrade3", objeto.getCodTipoGrade3() );
        values.put( "codTipoGrade4", objeto.getCodTipoGrade4() );
        values.put( "descricaoPesquisa", objeto.getDescricaoPesquisa() );
        values.put( "codigoBarras", objeto.getCodigoBarras() );
        values.put( "qtdeAnexos", objeto.getQtdeAnexos() );
        values.put( "tipoDeProduto", objeto.getTipoDeProduto() );

        return values;
    }

    /**
     * Cria um objeto a partir dos tokens recebidos.
     */
    @Override public Produto criarByTokenizer( StringTokenizer tokenizer )
    {
        String valor;

        // Each converter call consumes exactly one token. The assignment order must therefore
        // match the field order of the incoming line, or every later field shifts.
        Produto obj = new Produto();

        obj.setCodigo( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setCodGrupoProduto( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setCodMarca( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setDescricao( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setSaldoEstoque( MStringTokenizer.converterParaDouble( tokenizer ) );
        obj.setUnidadeVenda( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setPrecoVenda( MStringTokenizer.converterParaDouble( tokenizer ) );

        obj.setPermiteDesconto( MStringTokenizer.converterParaInt( tokenizer ) );

        // These two positions are read and discarded only to keep the following fields aligned.
        tokenizer.nextToken(); // Campo não armazenado
        tokenizer.nextToken(); // Campo não armazenado

        obj.setPercentualComissao( MStringTokenizer.converterParaDouble( tokenizer ) );
        obj.setAliquotaICMSST( MStringTokenizer.converterParaDouble( tokenizer ) );
        obj.setBcICMSST( MStringTokenizer.converterParaDouble( tokenizer ) );
        obj.setCodTamanho( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setBcIPI( MStringTokenizer.converterParaDouble( tokenizer ) );
        // MVA is kept on the object only, since getContentValues has no column for it.
        obj.setMVA( MStringTokenizer.converterParaDouble( tokenizer ) );
        valor = MStringTokenizer.converterParaString( tokenizer );
        // The free-text fields arrive with "<br>" markers, which become real line breaks before
        // storage.
        obj.setCampoLivre1( valor.contains( "<br>" ) ? valor.replace( "<br>", "\n" ) : valor );
        valor = MStringTokenizer.converterParaString( tokenizer );
        obj.setCampoLivre2( valor.contains( "<br>" ) ? valor.replace( "<br>", "\n" ) : valor );
        valor = MStringTokenizer.converterParaString( tokenizer );
        obj.setCampoLivre3( valor.contains( "<br>" ) ? valor.replace( "<br>", "\n" ) : valor );
        obj.setAtivo( MStringTokenizer.converterParaBoolean( tokenizer ) );
        obj.setQtdeMinima( MStringTokenizer.converterParaDouble( tokenizer ) );
        obj.setReferencia( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setDataAlteracao( MStringTokenizer.converterParaData( tokenizer ) );
        obj.setControlePorLote( MStringTokenizer.converterParaBoolean( tokenizer ) );
        obj.setCodNCM( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setPrecoPauta( MStringTokenizer.converterParaDouble( tokenizer ) );
        obj.setObservacao( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setTemFoto( MStringTokenizer.converterParaBoolean( tokenizer ) );
        obj.setSegmentosRelacionados( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setCodProdutoPrincipal( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setDescProdutoPrincipal( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setCodSegmentoGrade( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setCodTipoGrade1( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setCodTipoGrade2( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setCodTipoGrade3( MStringTokenizer.converterParaString( tokenizer ) );
        obj.setCodTipoGrade4( MStringTokenizer.converterParaString( tokenizer ) );
        // Computed from the description already read, so it consumes no token before the barcode.
        obj.setDescricaoPesquisa( StringUtils.replaceSpecial( obj.getDescricao() ) );
        obj.setCodigoBarras( MStringTokenizer.converterParaString( tokenizer ) );

        // Skips one position so that qtdeAnexos and tipoDeProduto land on their own tokens.
        MStringTokenizer.pular( tokenizer ); // Campo não armazenado

        obj.setQtdeAnexos( MStringTokenizer.converterParaInt( tokenizer ) );

        MStringTokenizer.pular( tokenizer ); // Campo não armazenado

        obj.setTipoDeProduto( MStringTokenizer.converterParaInt( tokenizer ) );

        // The sync timestamp is the local time of import, not a value from the line.
        obj.setDataAlteracaoSincronizacao( Data.Agora() );

        return obj;
    }

    /**
     * Drops, recreates and then indexes the derived tables, in that order. Indexes can only be
     * created on tables that already exist.
     */
    public void CriarTabelaTemporia()
    {
        removerTabelaViewProutosLista();

        recriarTabelaViewProdutosLista();

        criarIndicesTabelaViewProdutosLista();
    }

    private void removerTabelaViewProutosLista()
    {
        String sql = "DROP TABLE IF EXISTS ViewProdutosLista";
        db().execSQL( sql );
    }

    /**
     * The derived table keeps only active products, because the extra AND is placed after the
     * select's trailing WHERE 1=1. ProdutoSaldoEstoque is rebuilt as a snapshot from
     * SqlEstoqueReservado with a null argument.
     */
    private void recriarTabelaViewProdutosLista()
    {
        String select = getSelectPadrao();
        select = select.replaceAll( "LIMIT 250", "" );
        String sql = "CREATE TABLE IF NOT EXISTS ViewProdutosLista AS " + select;
        sql += " AND P.ativo=1";
        db().execSQL( sql );

        db().execSQL( " DROP TABLE IF EXISTS ProdutoSaldoEstoque     " );
        db().execSQL( " CREATE TABLE ProdutoSaldoEstoque AS "+ SqlEstoqueReservado.obterSqlProdutoEstoque( null) );
    }

    /**
     * Opens its own writable handle from DBHelper instead of using db(). The composite indexes
     * follow the column combinations the listing filters and orderings use, such as ativo plus
     * codListaPreco plus client, or ativo plus temFoto plus valor.
     */
    private void criarIndicesTabelaViewProdutosLista()
    {
        SQLiteDatabase database = DBHelper.getInstance( MyBaseApplication.getContext() ).getWritableDatabase();

        Indexes.createIndex( database, "ViewProdutosLista", "id" );
        Indexes.createIndex( database, "ViewProdutosLista", "codigo" );
        Indexes.createIndex( database, "ViewProdutosLista", "codProduto" );
        Indexes.createIndex( database, "ViewProdutosLista", "codListaPreco" );
        Indexes.createIndex( database, "ViewProdutosLista", "codGrupoProduto" );
        Indexes.createIndex( database, "ViewProdutosLista", "ativo" );
        Indexes.createIndex( database, "ViewProdutosLista", "valor" );
        Indexes.createIndex( database, "ViewProdutosLista", "temFoto" );
        Indexes.createIndex( database, "ViewProdutosLista", "segmentosRelacionados" );
        Indexes.createIndex( database, "ProdutoSaldoEstoque", "codigo" );

        List<String> colunas = new ArrayList<>();

        colunas.add( "ativo" );
        colunas.add( "codListaPreco" );
        colunas.add( "codClienteListaPrecoProduto" );
        colunas.add( "valor" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();

        colunas.add( "ativo" );
        colunas.add( "codListaPreco" );
        colunas.add( "codClienteListaPrecoProduto" );
        colunas.add( "codProdutoPrincipal" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();

        colunas.add( "ordem" );
        colunas.add( "descricao" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();

        colunas.add( "ativo" );
        colunas.add( "valor" );
        colunas.add( "codigo" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();

        colunas.add( "codListaPreco" );
        colunas.add( "codGrupoProduto" );
        colunas.add( "ativo" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();

        colunas.add( "ativo" );
        colunas.add( "temFoto" );
        colunas.add( "codigo" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();

        colunas.add( "ativo" );
        colunas.add( "temFoto" );
        colunas.add( "valor" );
        colunas.add( "codigo" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();
        colunas.add( "ativo" );
        colunas.add( "valor" );
        colunas.add( "codigo" );
        colunas.add( "dataAlteracao" );
        colunas.add( "saldoEstoque" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();
        colunas.add( "ativo" );
        colunas.add( "valor" );
        colunas.add( "temFoto" );
        colunas.add( "codigo" );
        colunas.add( "dataAlteracao" );
        colunas.add( "saldoEstoque" );
        Indexes.createIndexComposto( database, "ViewProdutosLista", colunas );

        colunas.clear();
        colunas.add( "codigo" );
        colunas.add( "dataAlteracao" );
        Indexes.createIndexComposto( database, "ProdutoSaldoEstoque", colunas );
    }

    /**
     * The inner join repeats each product once per ListaPrecoProduto row and drops products with
     * no price-list row. The ProdutoLote left join can multiply rows further per lot. DISTINCT
     * collapses those copies unless the configuration removes it. Price-list columns are aliased
     * to plain names so later queries can use them without prefixes.
     */
    private String getSelectPadrao()
    {
        StringBuilder sql = new StringBuilder();

        sql.append( ConfiguracoesAdicionais.isRetirarDistinctDaViewProdutoLista()
            ? "SELECT P.*, 1 as TemListaPrecoProduto, "
            : "SELECT DISTINCT P.*, 1 as TemListaPrecoProduto, " );

        sql.append( " LP.id as sqlLiteIdLista,"
                             + "  LP.codigo as codigoListaPreco,"
                             + "  LP.codCliente as codClienteListaPrecoProduto, " );

        AdicionarColuna( sql, "codListaPreco" );
        AdicionarColuna( sql, "codProduto" );
        AdicionarColuna( sql, "unidade" );
        AdicionarColuna( sql, "qtdeEmbalagem" );
        AdicionarColuna( sql, "percentualDescontoMaximo" );
        AdicionarColuna( sql, "percAcrescimoMaximo" );
        AdicionarColuna( sql, "valor" );
        AdicionarColuna( sql, "permiteVendaFracionaria" );
        AdicionarColuna( sql, "multiplosPermitidosPorEmbalagem" );
        AdicionarColuna( sql, "promocaoValor" );
        AdicionarColuna( sql, "promocaoDataInicio" );
        AdicionarColuna( sql, "promocaoDataFim" );
        AdicionarColuna( sql, "lancamentoAte" );
        AdicionarColuna( sql, "valorIpiPorUnidade" );
        AdicionarColuna( sql, "opcoesDePrecoPreFixado" );
        AdicionarColuna( sql, "custoReposicao" );

        sql.append( " GP. descricao as descGrupoProduto," );
        sql.append( " M. descricao as descMarca," );
        sql.append( " PG. ativo as grade," );
        sql.append( " TM. ordem as ordem," );
        sql.append( " LP. precoTravado as precoTravado," );
        sql.append( " LP. unidadeEmbalagem as unidadeEmbalagem," );
        sql.append( " LP. valorUnitarioRedespacho as valorUnitarioRedespacho" );
        sql.append( " FROM Produto P " );
        sql.append( " INNER JOIN ListaPrecoProduto LP ON P.codigo = LP.codProduto" );
        sql.append( " LEFT JOIN GrupoProduto GP ON GP.codigo = P.codGrupoProduto" );
        sql.append( " LEFT JOIN ProdutoLote PL ON PL.codProduto = P.codigo" );
        sql.append( " LEFT OUTER JOIN Tamanho TM ON TM.codigo = P.codTamanho" );
        sql.append( " LEFT JOIN GradeProduto PG ON PG.codProduto = P.codigo AND PG.ativo = 1" );
        sql.append( " LEFT JOIN Marca M ON M.codigo = P.codMarca" );
        sql.append( " WHERE 1=1" );

        return sql.toString();
    }

    /**
     * Builds the default ORDER BY from the saved mode and direction. For example, codGrupoProduto
     * with decrescente gives " ORDER BY LOWER( codGrupoProduto ) DESC,  LOWER( descricao ) DESC ".
     */
    private String obterOrderByModoOrdenacao()
    {
        String ordenacao;

        OrdenacaoProdutosPedido.ModoOrdenacaoProdutosPedido modoOrdenacao = OrdenacaoProdutosPedido.obterModoOrdenacao();
        String direcaoOrdenacao = obterDirecaoModoOrdenacaoSql();
        switch ( modoOrdenacao )
        {
            case codGrupoProduto:
                ordenacao = " ORDER BY LOWER( codGrupoProduto ) " + direcaoOrdenacao + ", ";
                ordenacao += " LOWER( descricao ) " + direcaoOrdenacao + " ";
                return ordenacao;

            case codProduto:
                return " ORDER BY LOWER( codigo ) " + direcaoOrdenacao + " ";

            // The GP. prefix is stripped by removerAliasDeTabelas in the listing paths, so this
            // resolves to the view's descGrupoProduto alias.
            case descGrupoProduto:
                ordenacao = " ORDER BY LOWER( GP.descGrupoProduto ) " + direcaoOrdenacao + ", ";
                ordenacao += " LOWER( descricao ) " + direcaoOrdenacao + " ";
                return ordenacao;
            default:
                return " ORDER BY LOWER( descricao ) " + direcaoOrdenacao + " ";
        }
    }

    /**
     * Any direction other than decrescente falls back to ASC.
     */
    private String obterDirecaoModoOrdenacaoSql()
    {
        return OrdenacaoProdutosPedido.obterModoDirecao() == OrdenacaoProdutosPedido.ModoDirecaoOrdenacao.decrescente
            ? "DESC"
            : "ASC";
    }

    /**
     * Counts distinct product codes rather than rows, because the view holds one row per
     * price-list entry. Callers append their WHERE, which starts with AND.
     */
    private String getSQLCountTabelaTemp()
    {
        return " SELECT COUNT(DISTINCT(codProduto)) FROM ViewProdutosLista WHERE 1=1 ";
    }

    /**
     * Starts with WHERE 1=1 so that every filter fragment can begin with AND.
     */
    private String montarSelectPadrao()
    {
        return String.format( " SELECT DISTINCT codProduto, %s.* FROM %s WHERE 1=1 ", "ViewProdutosLista", "ViewProdutosLista" );
    }

    /**
     * Lists the active products of one price list and segment, limited to the given "não esquecer"
     * products, with no text filter and no branch unit.
     */
    public List<Produto> listarTodosAtivosNaoEsquecer( String codListaPreco, String segmento, List<ProdutoNaoEsquecer> listaProdutosNaoEsquecer )
        throws ETryedException
    {
        return listarTodosAtivos( new FiltroProdutoListagem()
            .setDescricao( "" )
            .setCodListaPreco( codListaPreco )
            .setCodGrupoProduto( "" )
            .setCampoOrdenacao( "" )
            .setListaProdutosNaoEsquecer( listaProdutosNaoEsquecer )
            .setConfiguracaoDefiltro( FILTRO_PADRAO )
            .setSegmento( segmento )
            .setFilialUnidade( null ) ).getLista();
    }

    /**
     * Returns at most 100 products plus the total match count, the executed SQL and the
     * applied-filter descriptions.
     */
    public RetornoListagem<Produto> listarTodosAtivos( FiltroProdutoListagem filtro )
        throws ETryedException
    {
        // Without a price list, nothing is queried and an empty result is returned.
        if ( Util.isEmpty( filtro.getCodListaPreco() ) )
        {
            return new RetornoListagem<>();
        }

        // The filter helpers append descriptions, so the list is cleared before each new query is
        // built.
        limparDescFiltroAplicado();
        recriarTabelasProdutoTempSePrecisar();

        // Waits so that the stock filters do not read reserved stock while it is still being
        // filled.
        aguardarCalculoDoEstoque();

        String sql = montarSelectPadrao();
        String where = addWhereListarTodosAtivos( filtro.getDescricao(), filtro.getCodListaPreco(), filtro.getCodGrupoProduto(), filtro.getConfiguracaoDefiltro(), filtro.getSegmento(), filtro.getFilialUnidade(), filtro.getListaProdutosNaoEsquecer() );

        sql += where;

        String order = montarOrderBy( filtro.getCampoOrdenacao(), filtro.getConfiguracaoDefiltro() );

        sql += order;

        sql += " LIMIT 100 ";

        // Must run on the finished SQL. The filters use P., LP., GP. and M. prefixes, which do not
        // exist in ViewProdutosLista.
        sql = removerAliasDeTabelas( sql );

        Cursor cursor = db.rawQuery( sql, null );

        List<Produto> produtos = cursorToList( cursor );
        int totalProtudos;
        // A short page already holds the whole result, so its size is the total. For example, 37
        // rows gives a total of 37, while exactly 100 rows triggers the COUNT query, which may
        // report 523.
        if ( produtos.size() < 100 )
        {
            totalProtudos = produtos.size();
        }
        else
        {
            String sqlCount = getSQLCountTabelaTemp() + where;

            sqlCount = removerAliasDeTabelas( sqlCount );

            totalProtudos = cursorToCount( db.rawQuery( sqlCount, null ) );
        }

        return new RetornoListagem<>( produtos, sql, obterFiltrosAplicado(), totalProtudos );
    }

    /**
     * Polls every 10 ms until the stock controller stops filling its table. An interrupt is
     * printed and the loop continues, so the calling thread stays blocked for as long as the flag
     * stays set.
     */
    private void aguardarCalculoDoEstoque()
    {
        while ( CtrlSaldoEstoque.getInstance().isPopulandoTabela() )
        {
            try
            {
                Thread.sleep( 10 );
            }
            catch ( InterruptedException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Text search takes precedence over the screen preferences, and among those, promotion beats
     * expiring lots, which beats launches. For example, an empty text with both the promotion and
     * the launch preference on adds only the promotion filter.
     */
    public String addWhereListarTodosAtivos( String filtro, String codListaPreco, String codGrupoProduto, Integer configuracaoDefiltro, String segmento, FilialUnidade filialUnidade,
                                             List<ProdutoNaoEsquecer> listaProdutosNaoEsquecer )
    {
        String where = "";

        boolean condicao1 = Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosComPromocaoTelaProdutos, false );

        boolean condicao2 = Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosComLotesVencendo, false );

        boolean condicao3 = Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosEmLancamento, false );

        // An empty price list accepts any row that has a list code; otherwise the code is matched
        // with its quotes doubled.
        if ( Util.isEmpty( codListaPreco ) )
        {
            where += " AND LP.codListaPreco IS NOT NULL ";
        }
        else
        {
            where += " AND LP.codListaPreco = '" + escaparAspas( codListaPreco ) + "'";
        }

        where += addFiltroGrupoProduto( codGrupoProduto );

        where += addFiltroSomenteProdutosComFoto();

        where += addFiltroPrecosPorCliente( codListaPreco );

        where += addFiltroValorMaiorQueZero();

        where += addFiltroProdutosComEstoque();

        where += addFiltroProdutosNaoEsquecer( listaProdutosNaoEsquecer );

        where += addFiltroCodTipoProduto();

        if ( !Util.isEmpty( filtro ) )
        {
            // The switch unboxes configuracaoDefiltro, so it must not be null whenever the text
            // filter is non-empty.
            switch ( configuracaoDefiltro )
            {
                case FILTRO_PADRAO:
                    where += montarWhereFiltroPadrao( filtro );
                    break;

                case FILTRO_REFRENCIA:
                    where += montarWhereFiltroReferencia( filtro );
                    break;

                case FILTRO_CODIGO:
                    where += montarWhereFiltroPorCodigo( filtro );
                    break;
            }
        }
        else if ( condicao1 )
        {
            where += getWhereListarSomenteProdutosComPromocao();
        }
        else if ( condicao2 )
        {
            where += getWhereListarSomenteProdutosComLotesVencendo();
        }
        else if ( condicao3 )
        {
            where += getWhereListarSomenteProdutosEmLancamento();
        }

        // Only null skips this call; an empty segment string is turned into a blank fragment
        // inside addfiltroPorSegmentos.
        if ( segmento != null )
        {
            where += addfiltroPorSegmentos( segmento );
        }

        where += " AND P.ativo = 1 ";

        return where;
    }

    /**
     * Applies only when the product configurator is enabled. Type 2 is then always excluded, and
     * type 3 is added when configured products are hidden, giving NOT IN over both codes.
     */
    private String addFiltroCodTipoProduto()
    {
        if ( !ConfiguracoesAdicionais.getInstance().habilitarConfiguradorProduto() )
        {
            return "";
        }

        List<String> produtosDesativados = new ArrayList<>();

        produtosDesativados.add( "2" );

        if ( ConfiguracoesAdicionais.getInstance().ocultarProdutosConfigurados() )
        {
            produtosDesativados.add( "3" );
        }

        return " AND tipoDeProduto NOT IN (" + ListUtils.converterListStringParaStringSql( produtosDesativados ) + ") ";
    }

    /**
     * Zero or a negative skip yields just a space, so the first page has no OFFSET.
     */
    private String getSkipSeMaiorQueZero( int skip )
    {
        return skip > 0
            ? " OFFSET " + skip
            : " ";
    }

    /**
     * Null and empty lists both add no restriction. Otherwise each code is quoted, with its quotes
     * doubled: codes 10 and 2'A give " AND P.codigo IN (  '10' ,  '2''A'  ) ".
     */
    private String addFiltroProdutosNaoEsquecer( List<ProdutoNaoEsquecer> listaProdutosNaoEsquecer )
    {
        String listaProdutos = "";

        if ( listaProdutosNaoEsquecer == null )
        {
            return "";
        }

        if ( listaProdutosNaoEsquecer.isEmpty() )
        {
            return "";
        }

        for ( ProdutoNaoEsquecer produtoNaoEsquecer : listaProdutosNaoEsquecer )
        {
            if ( !listaProdutos.isEmpty() )
            {
                listaProdutos += ", ";
            }
            listaProdutos += " '" + escaparAspas( String.valueOf( produtoNaoEsquecer.getCodProduto() ) ) + "' ";
        }

        return " AND P.codigo IN ( " + listaProdutos + " ) ";
    }

    /**
     * Builds the paged order-screen listing. GROUP BY codigo collapses the per-price-list rows,
     * LIMIT uses the configured page size, and OFFSET skips the rows already loaded.
     */
    public RetornoListagem<Produto> listarTodosParaEmissaoPedido( CamposPesquisaProduto parametros, boolean trazerQtdTotalEncontradas )
    {
        limparDescFiltroAplicado();
        recriarTabelasProdutoTempSePrecisar();

        // Fills the stored code filters that addFiltroProdutosPorTipoPedido and
        // addFiltroPoliticaRestricaoProdutos read, so it must run before the WHERE clause is
        // built.
        recriarTabelasTemporarias();

        String sql = montarSelectPadrao();

        String where = addWhereListarTodosParaEmissaoPedido( parametros );

        sql += where;

        String groupBy = montarGroupBy();

        sql += groupBy;

        String orderBy = montarOrderBy( parametros.getCampoOrdenacao(), parametros.getConfiguracaoDeFiltro() );
        sql += orderBy;

        int qtdeProdutosPagina = ConfigTelaPedidoRapido.obterPaginacaoProdutos();

        String selectLimit = montarLimit( parametros, qtdeProdutosPagina );

        sql += selectLimit;

        // The next page of the quick order starts after the rows it has already loaded.
        sql += getSkipSeMaiorQueZero( parametros.getQtdeSkip() );

        sql = removerAliasDeTabelas( sql );

        List<Produto> produtos = cursorToList( db.rawQuery( sql, null ) );

        // A page shorter than the page size holds everything: with a page size of 50 and 12 rows,
        // the total is 12 and no COUNT runs.
        if ( produtos.size() < qtdeProdutosPagina )
        {
            return new RetornoListagem<>( produtos, sql, obterFiltrosAplicado(), produtos.size() );
        }

        // Without a requested total, the result carries no count, which saves the second query on
        // full pages.
        if ( !trazerQtdTotalEncontradas )
        {
            return new RetornoListagem<>( produtos, sql, obterFiltrosAplicado() );
        }

        String sqlCount = getSQLCountTabelaTemp() + where;
        sqlCount = removerAliasDeTabelas( sqlCount );

        int totalProtudos = cursorToCount( db.rawQuery( sqlCount, null ) );

        return new RetornoListagem<>( produtos, sql, obterFiltrosAplicado(), totalProtudos );
    }

    /**
     * An empty or null code list returns an empty list without querying. Otherwise the caller's
     * parametros is changed: its codes are set and its LIMIT is removed.
     */
    public List<Produto> listarParaEmissaoPedidoComCodProdutos( CamposPesquisaProduto parametros, List<String> codProdutos )
    {
        if ( codProdutos == null || codProdutos.isEmpty() )
        {
            return new ArrayList<>();
        }

        parametros.setCodProdutosParaFiltrar( codProdutos );
        parametros.setRemoverLimit( true );

        return listarTodosParaEmissaoPedido( parametros, false ).getLista();
    }

    /**
     * Every fragment starts with AND or is blank, so the order of concatenation does not change
     * the result, only the order of the recorded descriptions.
     */
    public String addWhereListarTodosParaEmissaoPedido( CamposPesquisaProduto parametros )
    {
        final String where;

        // Zero when there is no order or no order type; addFiltroProdutosPorTipoPedido then looks
        // up that id like any other.
        int idConfigTipoPedido = obterIdConfigTipoPedido( parametros );

        // The order id is needed only by the "already added" preference, when an order is being
        // edited.
        String uniqueIdPedido = parametros.getPedido() != null
            ? parametros.getPedido().getUniqueID()
            : "";

        where = addFiltroCodProdutosParaFiltrar( parametros ) +
            addFiltroSomenteAtivos() +
            addFiltroPorListaDePreco( parametros ) +
            addFiltroPrecosPorCliente( parametros.getCodListaPreco() ) +
            obterWhereGradeProdutoMatriz( parametros ) +
            addFiltroGrupoProduto( parametros.getCodGrupoProduto() ) +
            addfiltroPorSegmentos( parametros.getSegmento() ) +
            addFiltroProdutosPorTipoPedido( idConfigTipoPedido ) +
            addFiltroProdutosComEstoque() +
            addFiltroPoliticaRestricaoProdutos() +
            addFiltroValorMaiorQueZero() +
            addFiltroSomenteProdutosComFoto() +
            addFiltroProdutoPrincipal( parametros ) +
            addFiltroDescricao( parametros ) +
            addFiltrosPreferenciasDoUsuario( parametros, uniqueIdPedido ) +
            addFiltroGradeVariacoesListagem( parametros ) +
            addFiltroCodTipoProduto();
        return where;
    }

    /**
     * Restricts to an explicit code list, used by listarParaEmissaoPedidoComCodProdutos.
     */
    private String addFiltroCodProdutosParaFiltrar( CamposPesquisaProduto parametros )
    {
        if ( parametros.getCodProdutosParaFiltrar() == null || parametros.getCodProdutosParaFiltrar().isEmpty() )
        {
            return " ";
        }

        String where = String.format( " AND %s.%s IN ( %s ) ", "ViewProdutosLista", "codigo", ListUtils.converterListStringParaStringSql( parametros.getCodProdutosParaFiltrar() ) );

        addDescFiltroAplicado( RString.obter( R.string.Produto ), where );

        return where;
    }

    private String addFiltroSomenteAtivos()
    {
        String where = String.format( " AND P.%s = 1 ", "ativo" );

        addDescFiltroAplicado( RString.obter( R.string.somente_ativos ), where );

        return where;
    }

    /**
     * Customer-stock listings skip the price-list restriction.
     */
    private String addFiltroPorListaDePreco( CamposPesquisaProduto parametros )
    {
        if ( parametros.isEstoqueCliente() )
        {
            return "";
        }

        String where = String.format( " AND LP.%s = '%s' ", "codListaPreco", escaparAspas( parametros.getCodListaPreco() ) );

        addDescFiltroAplicado( RString.obter( R.string.lista_de_preco ), where );

        return where;
    }

    /**
     * The chosen group is expanded to itself and its descendant groups. The selected seller's
     * groups, separated by ';' or ',', then act as an allow list, or as a block list when the
     * seller hides them. For example, "01;02" with hiding on gives NOT IN over 01 and 02.
     */
    private String addFiltroGrupoProduto( String codGrupoProduto )
    {
        String where = " ";

        if ( Util.isNotEmpty( codGrupoProduto ) )
        {
            List<String> codigosCombinados = GrupoProdutoDAO.getInstance().obterCodigosDestesPaisComSeusFilhos( codGrupoProduto );

            where += String.format( " AND P.%s IN (%s) ", "codGrupoProduto", ListUtils.converterListStringParaStringSql( codigosCombinados ) );
        }

        String gruposVendedor = Util.getVendedorSelecionado().getGruposProduto();
        if ( Util.isNotEmpty( gruposVendedor ) )
        {
            List<String> listaGruposVendedor = ListUtils.converterStringEmLista( gruposVendedor.replaceAll( ";", "," ), "," );

            where += String.format( " AND P.%s %s (%s) ",
                "codGrupoProduto",
                Util.getVendedorSelecionado().isOcultarGruposDeProduto() ? "NOT IN" : "IN",
                ListUtils.listaStringEmStringSql( listaGruposVendedor ) );
        }

        // The description is recorded only when the seller has groups, even if only the
        // chosen-group condition was added.
        if ( Util.isNotEmpty( Util.getVendedorSelecionado().getGruposProduto() ) )
        {
            addDescFiltroAplicado( RString.obter( R.string.grupo_de_produto ), where );
        }

        return where;
    }

    /**
     * Products with a blank segment list always pass. Otherwise both sides are wrapped in commas
     * so that only whole segments match: order segments "A,B" and a product with "B, C" become
     * ",B,C," LIKE '%,B,%', which matches.
     */
    private String addfiltroPorSegmentos( String segmentos )
    {
        if ( Util.isEmpty( segmentos ) )
        {
            return " ";
        }

        String[] segmentoPedido = segmentos.split( "," );
        String where = " AND ((REPLACE(segmentosRelacionados, ' ', '') = '') OR ";

        for ( String segmento : segmentoPedido )
        {
            if ( Util.isEmpty( segmento ) )
            {
                continue;
            }

            where += "(','|| replace(segmentosRelacionados, ' ', '') || ',' like '%," + escaparAspas( segmento ) + ",%')" + " OR";
        }

        where = where.substring( 0, where.length() - 2 ) + ") ";

        addDescFiltroAplicado( RString.obter( R.string.segmentos_de_produtos ), where );

        return where;
    }

    /**
     * No condition is added when no order-type configuration exists for the id or when the stored
     * filter is missing or empty. The stored filter text is placed verbatim inside the IN list.
     */
    private String addFiltroProdutosPorTipoPedido( Integer idConfigTipoPedido )
    {
        ConfigTipoPedido configTipoPedido = (ConfigTipoPedido) ConfigTipoPedidoDAO.getInstance().FindOneByIdRetaguarda( idConfigTipoPedido );
        if ( configTipoPedido == null )
        {
            return "";
        }

        SqlFiltroCodProdutos filtroCodProdutos = SqlFiltroCodProdutosDAO.getInstance().listarByTipo( SqlFiltroCodProdutos.Tipo.produtoTipoPedido );

        if ( filtroCodProdutos == null )
        {
            return "";
        }

        if ( Util.isEmpty( filtroCodProdutos.getFiltro() ) )
        {
            return "";
        }

        String where = String.format( " AND %s.%s IN ( %s ) ", "ViewProdutosLista", "codigo", filtroCodProdutos.getFiltro() );

        addDescFiltroAplicado( RString.obter( R.string.produtos_por_tipo_pedido ), where );

        return where;
    }

    /**
     * No stock control means no restriction, and ready-delivery control has its own rule.
     * Otherwise the hide-without-stock setting and the user preference are checked with
     * SE_TODOS_FALSE. When that check holds, nothing is added; if not, only products with stock
     * are kept.
     */
    private String addFiltroProdutosComEstoque()
    {
        if ( ComportamentoEstoque.naoControla() )
        {
            return "";
        }

        if ( ComportamentoEstoque.controlaProntaEntrega() )
        {
            return addFiltroProdutosEstoqueProntaEntrega();
        }

        List<Boolean> configuradores = new ArrayList<>();

        configuradores.add( ConfiguracoesAdicionais.getInstance().ocultarProdutosSemEstoqueDisponivel() );

        configuradores.add( Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosComEstoque, false ) );

        if ( BooleanUtil.verificarCondicoes( configuradores, BooleanUtil.TipoCondicao.SE_TODOS_FALSE ) )
        {
            return " ";
        }

        String where = String.format( " AND %s IN ( %s ) ",
            "ViewProdutosLista.codProduto",
            ListUtils.converterListStringParaStringSql( EstoqueReservado.obterCodProdutosComEstoque() ) );

        addDescFiltroAplicado( RString.obter( R.string.saldo_em_estoque ), where );

        return where;
    }

    /**
     * This branch always restricts to products known to EstoqueReservado. The same check picks
     * between all of those codes and only the ones with stock.
     */
    private String addFiltroProdutosEstoqueProntaEntrega()
    {
        List<Boolean> configuradores = new ArrayList<>();

        configuradores.add( ConfiguracoesAdicionais.getInstance().ocultarProdutosSemEstoqueProntaEntrega() );

        configuradores.add( Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosComEstoque, false ) );

        String where = String.format( " AND %s IN ( %s ) ",
            "ViewProdutosLista.codProduto",
            ListUtils.converterListStringParaStringSql(
                BooleanUtil.verificarCondicoes( configuradores, BooleanUtil.TipoCondicao.SE_TODOS_FALSE )
                    ? EstoqueReservado.obterCodProdutos()
                    : EstoqueReservado.obterCodProdutosComEstoque() ) );

        addDescFiltroAplicado( RString.obter( R.string.estoque_pronta_entrega ), where );

        return where;
    }

    /**
     * The restriction policy applies only when the edited order has a branch unit, and it excludes
     * the stored codes with NOT IN.
     */
    private String addFiltroPoliticaRestricaoProdutos()
    {
        if ( PedidoEmEdicao.getInstance().getFilialUnidade() == null )
        {
            return " ";
        }
        SqlFiltroCodProdutos filtroCodProdutos = SqlFiltroCodProdutosDAO.getInstance().listarByTipo( SqlFiltroCodProdutos.Tipo.politicaRestricao );

        if ( filtroCodProdutos == null )
        {
            return " ";
        }

        if ( Util.isEmpty( filtroCodProdutos.getFiltro() ) )
        {
            return " ";
        }

        String where = String.format( " AND ViewProdutosLista.codproduto NOT IN ( %s ) ", filtroCodProdutos.getFiltro() );

        addDescFiltroAplicado( RString.obter( R.string.politica_de_restricao_de_produto ), where );

        return where;
    }

    private String addFiltroValorMaiorQueZero()
    {

        // Controlled by a client-level flag; when it is off, zero-priced rows are listed.
        if ( !Util.getClienteFennofen().isSoListaProdutosValorMaiorZero() )
        {
            return "";
        }

        String where = String.format( " AND %s > 0.0 ", "valor" );

        addDescFiltroAplicado( RString.obter( R.string.valor_do_produto_zerado ), where );

        return where;
    }

    private String addFiltroSomenteProdutosComFoto()
    {

        // Controlled by a client-level flag; when it is on, only rows with temFoto set to 1 pass.
        if ( !Util.getClienteFennofen().isSoListaProdutosComFotoDemander() )
        {
            return "";
        }

        String where = String.format( " AND %s = 1 ", "temFoto" );

        addDescFiltroAplicado( RString.obter( R.string.somente_produtos_com_foto ), where );

        return where;
    }

    /**
     * Without customer prices for this customer, only generic rows (empty customer code) are kept.
     * With them, the customer's own rows are kept, plus generic rows for products that lack a
     * customer row in the same list. For example, product 5 with a generic row and a row for
     * customer 42 in list A keeps only the customer row.
     */
    private String addFiltroPrecosPorCliente( String codListaPreco )
    {

        if ( !ConfigGlobais.getInstance().temPrecosPorCliente() )
        {
            return "";
        }

        String cond = " AND ( ViewProdutosLista.codClienteListaPrecoProduto = '' ) ";

        Cliente cliente = PedidoEmEdicao.getInstance().getCliente();

        if ( cliente != null && !ListaPrecoProdutoDAO.getInstance().naoTemListaPrecoProdutoPoCliente( cliente.getCodigo() ) )
        {
            cond = " AND ( ViewProdutosLista.codClienteListaPrecoProduto = " + cliente.getCodigo() + " OR ( ViewProdutosLista.codClienteListaPrecoProduto = ''  AND ViewProdutosLista.id NOT IN (  SELECT sub.id FROM ViewProdutosLista sub WHERE  sub.codClienteListaPrecoProduto = " + cliente.getCodigo() + " AND sub.codListaPreco = '" + escaparAspas( codListaPreco ) + "' ) ) ) ";
        }

        addDescFiltroAplicado( RString.obter( R.string.precos_por_cliente ), cond );

        return cond;
    }

    /**
     * PRODUTOS_PRINICPAIS keeps products without a parent product, and PRODUTOS_VARIACOES keeps
     * the children of the given parents. Other modes add nothing and record no description.
     */
    private String obterWhereGradeProdutoMatriz( CamposPesquisaProduto parametros )
    {
        String where;

        switch ( parametros.getTipoFiltroGradeMatriz() )
        {
            case PRODUTOS_PRINICPAIS:
                where = " AND ( ViewProdutosLista.codProdutoPrincipal = '' OR ViewProdutosLista.codProdutoPrincipal IS NULL) ";
                break;

            case PRODUTOS_VARIACOES:
                where = String.format( " AND ViewProdutosLista.codProdutoPrincipal IN ( %s ) ",
                    ListUtils.converterListStringParaStringSql( parametros.getListaCodProdutosPrincipais() ) );
                break;

            default:
                where = "";
                break;
        }

        if ( Util.isEmpty( where ) )
        {
            return "";
        }

        addDescFiltroAplicado( RString.obter( R.string.grade_de_produtos ), where );

        return where;
    }

    /**
     * Limits the listing to the variations of one parent product.
     */
    private String addFiltroProdutoPrincipal( CamposPesquisaProduto parametros )
    {
        if ( Util.isEmpty( parametros.getCodProdutoPrincipal() ) )
        {
            return " ";
        }

        String where = String.format( " AND P.%s = '%s' ", "codProdutoPrincipal", escaparAspas( parametros.getCodProdutoPrincipal() ) );

        addDescFiltroAplicado( RString.obter( R.string.produto_principal ), where );

        return where;

    }

    /**
     * The mode selects which field the typed text searches. Any unknown mode adds no text
     * condition.
     */
    private String addFiltroDescricao( CamposPesquisaProduto parametros )
    {
        String where;
        switch ( parametros.getConfiguracaoDeFiltro() )
        {
            case FILTRO_PADRAO:
                where = montarWhereFiltroPadrao( parametros.getDescricao() );
                break;

            case FILTRO_REFRENCIA:
                where = montarWhereFiltroReferencia( parametros.getDescricao() );
                break;

            case FILTRO_CODIGO:
                where = montarWhereFiltroPorCodigo( parametros.getDescricao() );
                break;

            case FILTRO_CODIGO_BARRAS:
                where = montarWhereFiltroPorCodigoBarras( parametros.getDescricao() );
                break;

            default:
                where = " ";
                break;
        }

        return where;
    }

    /**
     * Trims the text and collapses runs of spaces so that splitting on single spaces yields no
     * empty words. The code is matched as the whole phrase, while each other field must contain
     * every word. For example, "cap  azul" needs descricao LIKE '%cap%' AND LIKE '%azul%'.
     */
    private String montarWhereFiltroPadrao( String filtro )
    {
        if ( Util.isEmpty( filtro ) )
        {
            return "";
        }

        String filtroAux = filtro.trim();

        while ( filtroAux.contains( "  " ) )
        {
            filtroAux = filtroAux.replace( "  ", " " );
        }

        String where = " AND (";

        // Código
        where += obterWhereLikeMagico( "ViewProdutosLista.codigo", filtroAux, null ) + " OR ";

        // Descrição
        where += obterWhereLikeMagico( "ViewProdutosLista.descricao", filtroAux, "AND" ) + " OR ";

        // Descrição Pesquisa
        where += obterWhereLikeMagico( "ViewProdutosLista.descricaoPesquisa", filtroAux, "AND" ) + " OR ";

        // Referencia
        where += obterWhereLikeMagico( "ViewProdutosLista.referencia", filtroAux, "AND" ) + " OR ";

        // Campo Livre 1
        where += obterWhereLikeMagico( "ViewProdutosLista.campoLivre1", filtroAux, "AND" ) + " OR ";

        // Campo Livre 2
        where += obterWhereLikeMagico( "ViewProdutosLista.campoLivre2", filtroAux, "AND" ) + " OR ";

        // Código de Barras
        where += obterWhereLikeMagico( "ViewProdutosLista.codigoBarras", filtroAux, "AND" );

        // Adds the third free field and the observation text to the same OR group when the
        // configuration enables them.
        if ( ConfiguracoesAdicionais.getInstance().filtrarCampoLivre3EObservacaoNosProdutos() )
        {

            // Campo Livre 3
            where += " OR " + obterWhereLikeMagico( "ViewProdutosLista.campoLivre3", filtroAux, "AND" ) + " OR ";

            // Observação
            where += obterWhereLikeMagico( "ViewProdutosLista.observacao", filtroAux, "AND" );
        }

        where += ") ";

        addDescFiltroAplicado( RString.obter( R.string.filtro_descricao_padrao ), where );

        return where;
    }

    /**
     * Builds the LIKE condition for one field. With the "start of description" preference on, it
     * matches only as a prefix of the whole phrase and ignores the separator and word splitting.
     */
    private String obterWhereLikeMagico( String campo, String filtro, String separador )
    {
        if ( Util.isEmpty( filtro ) )
        {
            return " (1=1) ";
        }

        // Escapa aspas simples do texto digitado.
        filtro = filtro.replace( "'", "''" );

        String where;

        boolean buscaInicioDescricao = Preferences.getPreferenceAsBoolean( Preferences.Config.BuscaInicioDescricao );

        if ( buscaInicioDescricao )
        {
            where = " ( ";
            where += campo + " like '" + filtro + "%' ";
            return where + ") ";
        }

        if ( Util.isEmpty( separador ) )
        {
            where = " ( ";
            where += campo + " like '%" + filtro + "%' ";
            return where + ") ";
        }

        where = " ( ";

        // For example, "cap azul" on descricao gives " ( descricao like '%cap%' AND descricao like
        // '%azul%'  ) ".
        for ( String palavra : filtro.split( " " ) )
        {
            where += campo + " like '%" + palavra + "%' " + separador + " ";
        }

        // Remove o último separador.
        where = where.substring( 0, where.length() - ( separador.length() + 1 ) );

        return where + " ) ";
    }

    /**
     * Searches only the reference field, with every word required.
     */
    private String montarWhereFiltroReferencia( String filtro )
    {
        if ( Util.isEmpty( filtro ) )
        {
            return "";
        }

        String where = String.format( " AND (%s) ", obterWhereLikeMagico( "P.referencia", filtro, "AND" ) );

        addDescFiltroAplicado( RString.obter( R.string.filtro_descricao_referencia ), where );

        return where;
    }

    /**
     * Searches only the code field, with every word required.
     */
    private String montarWhereFiltroPorCodigo( String filtro )
    {
        if ( Util.isEmpty( filtro ) )
        {
            return "";
        }

        String where = String.format( " AND (%s) ", obterWhereLikeMagico( "P.codigo", filtro, "AND" ) );

        addDescFiltroAplicado( RString.obter( R.string.filtro_descricao_codigo ), where );

        return where;
    }

    /**
     * Searches only the barcode field, with every word required.
     */
    private String montarWhereFiltroPorCodigoBarras( String filtro )
    {
        if ( Util.isEmpty( filtro ) )
        {
            return "";
        }

        String where = String.format( " AND (%s) ", obterWhereLikeMagico( "P.codigoBarras", filtro, "AND" ) );

        addDescFiltroAplicado( RString.obter( R.string.filtro_descricao_codigo_barras ), where );

        return where;
    }

    /**
     * At most one preference filter applies, in this order: already bought, already added,
     * promotion, expiring lots, launch. "Already bought" is skipped when the search has no
     * customer, so the next enabled preference applies.
     */
    private String addFiltrosPreferenciasDoUsuario( CamposPesquisaProduto parametros, String uniqueIdPedido )
    {
        String where;
        boolean condicao4 = Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosJaComprados, false );

        boolean condicao5 = Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosJaAdicionados, false );

        boolean condicao6 = Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosComPromocao, false );

        boolean condicao7 = Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosComLotesVencendo, false );

        boolean condicao8 = Preferences.getPreferenceAsBoolean( Preferences.Config.ExibirSomenteProdutosEmLancamento, false );

        if ( condicao4 && parametros.getCliente() != null )
        {
            where = getWhereListarSomenteProdutosJaComprados( parametros.getCliente().getCodigo(), parametros.getCliente().getCpfCnpj() );
        }
        else if ( condicao5 )
        {
            where = getWhereListarSomenteProdutosJaAdicionados( parametros.isModoEdicaoPedido(), uniqueIdPedido );
        }
        else if ( condicao6 )
        {
            where = getWhereListarSomenteProdutosComPromocao();
        }
        else if ( condicao7 )
        {
            where = getWhereListarSomenteProdutosComLotesVencendo();
        }
        else if ( condicao8 )
        {
            where = getWhereListarSomenteProdutosEmLancamento();
        }
        else
        {
            where = " ";
        }
        return where;
    }

    /**
     * Each non-empty level from 1 to 4 becomes an OR group over codTipoGradeN, and the levels are
     * joined with AND. For example, level 1 [A,B] and level 3 [X] give ( (codTipoGrade1='A') OR
     * (codTipoGrade1='B') ) AND ( (codTipoGrade3='X') ).
     */
    private String addFiltroGradeVariacoesListagem( CamposPesquisaProduto parametros )
    {
        if ( parametros.getTipoGradeVariacoesListas() == null )
        {
            return "";
        }

        String where = " AND (";

        boolean primeiroCampoPreenchido = true;

        for ( int x = 1; x <= 4; x++ )
        {
            if ( parametros.getTipoGradeVariacoesListas().getListaPeloNivel( x ).size() <= 0 )
            {
                continue;
            }

            where += ( !primeiroCampoPreenchido
                ? " AND ("
                : " (" );

            for ( int i = 0; i < parametros.getTipoGradeVariacoesListas().getListaPeloNivel( x ).size(); i++ )
            {
                if ( i != 0 )
                {
                    where += " OR ";
                }

                where += String.format( " (P.%s%d = '%s') ",
                    "codTipoGrade",
                    x,
                    escaparAspas( String.valueOf( parametros.getTipoGradeVariacoesListas().getListaPeloNivel( x ).get( i ) ) ) );

                // The flag flips only after a real term is written, so the first non-empty level
                // opens without AND.
                if ( primeiroCampoPreenchido )
                {
                    primeiroCampoPreenchido = false;
                }
            }
            where += ") ";
        }

        // Adds an equality against a literal placeholder for the case where no variation was
        // selected.
        if ( !parametros.getTipoGradeVariacoesListas().temVariacoes() )
        {
            // Se não tem variações, manda ele não listar nada.
            where += " P.codTipoGrade1 = 'NADA_PARA_PROCURAR' ";
        }

        where += " ) ";

        addDescFiltroAplicado( RString.obter( R.string.grade_listagem ), where );

        return where;
    }

    /**
     * Requires a positive promotional price and a current date inside the promotion window. A
     * missing start or end leaves that side open, and when both are missing the promotion always
     * applies.
     */
    private String getWhereListarSomenteProdutosComPromocao()
    {
        String where;

        where = " AND LP.promocaoValor IS NOT NULL AND LP.promocaoValor > 0 AND ";
        where += " (((SELECT strftime('%Y-%m-%d %H:%M:%S')) BETWEEN ";
        where += " (SELECT strftime('%Y-%m-%d %H:%M:%S', promocaoDataInicio)) AND ";
        where += " (SELECT strftime('%Y-%m-%d %H:%M:%S', promocaoDataFim ))) OR ";
        where += " ((SELECT strftime('%Y-%m-%d %H:%M:%S', promocaoDataInicio)) IS NULL AND (SELECT strftime('%Y-%m-%d %H:%M:%S')) < promocaoDataFim) OR ";
        where += " ((SELECT strftime('%Y-%m-%d %H:%M:%S', promocaoDataFim )) IS NULL AND ";
        where += " (SELECT strftime('%Y-%m-%d %H:%M:%S', promocaoDataInicio)) < (SELECT strftime('%Y-%m-%d %H:%M:%S'))) OR ";
        where += "((SELECT strftime('%Y-%m-%d %H:%M:%S', promocaoDataFim )) IS NULL AND ";
        where += " (SELECT strftime('%Y-%m-%d %H:%M:%S', promocaoDataInicio)) IS NULL))";

        addDescFiltroAplicado( RString.obter( R.string.em_promocao ), where );

        return where;
    }

    /**
     * Customer code "0" falls back to matching by CPF/CNPJ. Only orders with precisaExportar = 0
     * and an order type in getCodigosPedidos count.
     */
    private String getWhereListarSomenteProdutosJaComprados( String codigo, String cpfCnpj )
    {
        String where;
        String colunaChaveCliente = !codigo.equals( "0" ) ?
            "codCliente = " + codigo
            : "cpfCNPJCliente = '" + escaparAspas( cpfCnpj ) + "'";

        where = " AND ViewProdutosLista.codigo IN ( SELECT IP.codProduto FROM ItemPedido IP " +
            " INNER JOIN Pedido PE ON IP.uniqueIDPedido = PE.uniqueID WHERE  PE." + colunaChaveCliente +
            " AND  PE.precisaExportar = 0 AND  PE.codTipoPedido IN (" +
            ConfigTipoPedidoDAO.getInstance().getCodigosPedidos() + ") )";

        addDescFiltroAplicado( RString.obter( R.string.ja_comprados ), where );

        return where;
    }

    /**
     * An order being edited reads its saved ItemPedido rows by uniqueID, while a new order reads
     * the ItemPedidoTemp rows.
     */
    private String getWhereListarSomenteProdutosJaAdicionados( boolean modoEdicaoPedido, String uniqueId )
    {

        String where;
        if ( modoEdicaoPedido )
        {
            where = " AND ViewProdutosLista.codigo IN ( SELECT IPT.codProduto FROM ItemPedido IPT WHERE uniqueIDPedido='" + escaparAspas( uniqueId ) + "')";
        }
        else
        {
            where = " AND P.codigo IN ( SELECT IPT.codProduto FROM ItemPedidoTemp IPT )";
        }

        addDescFiltroAplicado( RString.obter( R.string.ja_adicionados ), where );

        return where;
    }

    /**
     * Keeps lot-controlled products that have a lot with positive stock expiring within the
     * configured number of days; lots already expired also pass. For example, with 30 days, a lot
     * expiring in 10 days gives 10 <= 30 and is listed.
     */
    private String getWhereListarSomenteProdutosComLotesVencendo()
    {
        String where;
        String sqlSubQuery = "select ProdutoLote.codProduto" +
            " from ProdutoLote" +
            " where (julianday(validade) - julianday(Date('now'))) <= " + Util.getVendedorLogado().getClienteFennofen().getDiasAlertaValidadeProdutos() +
            " AND ProdutoLote.saldoEstoque > 0";

        where = " AND controlePorLote = 1 AND ViewProdutosLista.codProduto in (" + sqlSubQuery + ")";

        addDescFiltroAplicado( RString.obter( R.string.lote_vencendo ), where );

        return where;
    }

    private String getWhereListarSomenteProdutosEmLancamento()
    {
        // Compares the stored launch date with today as text in the SQLite format, so both sides
        // must share that format.
        String where = " AND lancamentoAte >= '" + Data.DateTimeToSqlLite( Data.Hoje() ) + "' ";

        addDescFiltroAplicado( RString.obter( R.string.lancamentos ), where );

        return where;
    }

    /**
     * Removes the LP., GP., P. and M. prefixes only when they follow a space or an opening
     * parenthesis. Longer names such as ViewProdutosLista. or sub. keep their prefix.
     */
    private String removerAliasDeTabelas( String sql )
    {
        String sqlAux;

        sqlAux = sql.replaceAll( " LP\\.", " " );
        sqlAux = sqlAux.replaceAll( "\\(LP\\.", "(" );

        sqlAux = sqlAux.replaceAll( " GP\\.", " " );
        sqlAux = sqlAux.replaceAll( "\\(GP\\.", "(" );

        sqlAux = sqlAux.replaceAll( " P\\.", " " );
        sqlAux = sqlAux.replaceAll( "\\(P\\.", "(" );

        sqlAux = sqlAux.replaceAll( " M\\.", " " );
        sqlAux = sqlAux.replaceAll( "\\(M\\.", "(" );

        return sqlAux;
    }

    /**
     * Steps the quantity down by one package and snaps it to the nearest multiple. For example, 10
     * with a package of 3 gives 7, which is not a multiple, so round(7/3)=2 and the result is 6. A
     * quantity of zero or less returns 0, and a package size of zero or less is treated as 1.
     */
    public static double DiminuiQtdeProduto( double qtdeAtual, double qtdeEmbalagem )
    {
        if ( qtdeAtual <= 0 )
        {
            return 0;
        }

        if ( qtdeEmbalagem <= 0 )
        {
            qtdeEmbalagem = 1;
        }

        qtdeAtual = qtdeAtual - qtdeEmbalagem;

        if ( ( qtdeAtual % qtdeEmbalagem ) != 0 )
        {

            double menorIntEncontrado = (int) Math.round( qtdeAtual / qtdeEmbalagem );

            menorIntEncontrado *= qtdeEmbalagem;

            qtdeAtual = menorIntEncontrado;
        }

        // The result is rounded to the client's number of decimal places for products.
        return Calculo.arredondarB( qtdeAtual, Util.getClienteFennofen().getQtdeCasasDecimaisProduto() ).doubleValue();
    }

    /**
     * Steps the quantity up to the next package multiple. For example, 7 with a package of 3 gives
     * 10; the remainder is 1, so (floor(7/3)+1)*3 = 9. A package size of zero or less is treated
     * as 1.
     */
    public static double IncrementarQtdeProduto( double qtdeAtual, double qtdeEmbalagem )
    {
        if ( qtdeEmbalagem <= 0 )
        {
            qtdeEmbalagem = 1;
        }

        double qtdeIncrementada = qtdeAtual + qtdeEmbalagem;

        double qtdeFracionada = Calculo.arredondar( qtdeIncrementada % qtdeEmbalagem, Util.getClienteFennofen().getQtdeCasasDecimaisProduto() );

        // The remainder is rounded first, and a remainder equal to the package also counts as
        // exact. With 2 decimals, 0.3 plus a package of 0.1 gives a remainder of 0.0999…, which
        // rounds to 0.1, so 0.4 is kept.
        if ( qtdeFracionada != 0 && qtdeFracionada != qtdeEmbalagem )
        {
            qtdeIncrementada = ( Math.floor( qtdeAtual / qtdeEmbalagem ) + 1 ) * qtdeEmbalagem;
        }

        return Calculo.arredondarB( qtdeIncrementada, Util.getClienteFennofen().getQtdeCasasDecimaisProduto() ).doubleValue();
    }

    /**
     * Reads the base Produto table, so it works before the derived tables exist.
     */
    public List<Produto> listarProdutosComFotoParaEnviar()
    {
        final String sql = "SELECT * " +
            "FROM Produto " +
            "WHERE temFotoParaEnviar = 1 ";
        return cursorToList( db.rawQuery( sql, null ) );
    }

    /**
     * Reads ViewProdutosLista, which must already have been built.
     */
    public boolean temPrecoDeProdutoPorCliente()
    {
        String sql = "Select COUNT(1) " +
            "from ViewProdutosLista " +
            " where codClienteListaPrecoProduto IS NOT NULL " +
            "AND codClienteListaPrecoProduto <> '' LIMIT 1";

        return cursorToCount( db.rawQuery( sql, null ) ) > 0;
    }

    /**
     * Returns every active price-list row for one code that is either generic or belongs to the
     * given customer.
     */
    public List<Produto> listarTodosProdutosDoCodigo( String codigo, String codCliente )
    {
        String sql = "SELECT * " +
            "FROM ViewProdutosLista " +
            "WHERE codigo = '" + escaparAspas( codigo ) + "' " +
            "AND  ( codClienteListaPrecoProduto = '" + escaparAspas( codCliente ) + "' OR codClienteListaPrecoProduto = '' OR codClienteListaPrecoProduto IS NULL  ) " +
            "AND ativo = 1 ";

        sql += addFiltroValorMaiorQueZero();

        return cursorToList( db.rawQuery( sql, null ) );
    }

    /**
     * Finds the row whose price range, allowing for maximum discount and markup, contains the
     * given value. For example, a row priced 100 with 10% discount and 5% markup accepts 90 to
     * 105. The highest codListaPreco wins.
     */
    public Produto getListaPrecoProdutoEnquadrada( double valor, String codigo, String codCliente )
    {
        String sql = " SELECT * FROM ViewProdutosLista WHERE codigo = '" + escaparAspas( codigo ) + "' AND  ( codClienteListaPrecoProduto = '" + escaparAspas( codCliente ) + "' OR codClienteListaPrecoProduto = '' OR codClienteListaPrecoProduto IS NULL  ) AND ativo = 1 AND " + valor + " >= ( valor - ( valor * ( percentualDescontoMaximo/100 ) ) ) AND " + valor + " <= ( valor + ( valor * ( percAcrescimoMaximo/100 ) ) ) ORDER BY codListaPreco DESC LIMIT 1 ";
        return cursorToObject( db.rawQuery( sql, null ) );
    }

    /**
     * Works through the products whose search description is empty. Each saved product gets a
     * non-empty value (the cleaned description or the resource text), and the method recurses
     * until the lookup returns nothing.
     */
    public void preencherDescPesquisaDosProdutosSemDescPesquisa()
    {
        List<Produto> listaProdutos = obterListaProdutosSemDescricaoPesquisa();

        if ( listaProdutos.isEmpty() )
        {
            return;
        }

        for ( Produto produto : listaProdutos )
        {
            String descricaoSemAcentos = StringUtils.replaceSpecial( produto.getDescricao() );

            if ( Util.isEmpty( descricaoSemAcentos ) )
            {
                produto.setDescricaoPesquisa( RString.obter( R.string.produto_sem_descricao ) );
            }
            else
            {
                produto.setDescricaoPesquisa( descricaoSemAcentos );
            }
        }

        salvar( listaProdutos );

        // Continuar... até não ter mais produtos para fazer.
        preencherDescPesquisaDosProdutosSemDescPesquisa();
    }

    private List<Produto> obterListaProdutosSemDescricaoPesquisa()
    {
        return ( (ProdutoDAO) getInstance() ).ListarByColunaValor( "descricaoPesquisa", "", "100" );
    }

    /**
     * Doubles single quotes for SQL literals and passes null through.
     */
    private static String escaparAspas( String valor )
    {
        return valor == null ? null : valor.replace( "'", "''" );
    }

    /**
     * Every column is followed by a comma, so getSelectPadrao must append at least one more column
     * after the last call.
     */
    private void AdicionarColuna( StringBuilder sql, String coluna )
    {
        sql.append( " LP." + coluna + " as " + coluna + " , " );
    }

    /**
     * Runs only when the edited order flags it. A missing order type or customer returns without
     * clearing the flag, so the work is retried on the next listing. The seller and customer codes
     * are parsed as integers and must be numeric.
     */
    private void recriarTabelasTemporarias()
    {
        if ( PedidoEmEdicao.getInstance().precisaRecriarTabelasCodProdutosTemp() )
        {
            ConfigTipoPedido configTipoPedido = PedidoEmEdicao.getInstance().getConfigTipoPedido();
            if ( configTipoPedido == null )
            {
                return;
            }

            Cliente cliente = PedidoEmEdicao.getInstance().getCliente();
            if ( cliente == null )
            {
                return;
            }

            String codVendedor = Util.getVendedorSelecionado().getCodigo();

            SqlFiltroCodProdutosDAO.getInstance().popularTabelaComCodProdutosPorTipoPedido( configTipoPedido.getCodTipoPedido() );

            if ( PedidoEmEdicao.getInstance().getFilialUnidade() != null )
            {
                SqlFiltroCodProdutosDAO.getInstance().popularTabelaComCodProdutosPoliticaRestricao( Integer.parseInt( codVendedor ), PedidoEmEdicao.getInstance().getFilialUnidade()
                    .getCodigo(), Integer.parseInt( cliente.getCodigo() ) );
            }

            aguardarCalculoDoEstoque();

            PedidoEmEdicao.getInstance().setRecriarTabelasCodProdutosTemp( false );
        }
    }

    /**
     * Rebuilds the derived tables only when at least one of the two is missing.
     */
    public void recriarTabelasProdutoTempSePrecisar()
    {
        if ( tabelasProdutosTempExistem() )
        {
            return;
        }

        CriarTabelaTemporia();
    }

    /**
     * True only when both table names are found in sqlite_master.
     */
    public boolean tabelasProdutosTempExistem()
    {
        return cursorToCount( db.rawQuery( "SELECT COUNT(*) " +
            " FROM sqlite_master " +
            " WHERE   " +
            "     type='table' " +
            "   AND name IN ('ViewProdutosLista', 'ProdutoSaldoEstoque')", null ) ) == 2;
    }

    /**
     * Changes the caller's parametros: the group and the order are cleared, so the group list is
     * limited only by the seller's groups, and the order-type lookup uses id 0.
     */
    public List<String> ListarTodosCodGruposProduto( CamposPesquisaProduto parametros )
    {
        parametros.setCodGrupoProduto( "" );
        parametros.setPedido( null );

        String sql = removerAliasDeTabelas( String.format( " SELECT DISTINCT codGrupoProduto FROM %s WHERE 1=1 ", "ViewProdutosLista" ) + addWhereListarTodosParaEmissaoPedido( parametros ) );

        return cursorToColumnStringList( db.rawQuery( sql, null ), "codGrupoProduto" );
    }

    /**
     * Each missing link in the chain yields 0 instead of a NullPointerException.
     */
    private int obterIdConfigTipoPedido( CamposPesquisaProduto parametros )
    {
        if ( parametros == null )
        {
            return 0;
        }
        if ( parametros.getPedido() == null )
        {
            return 0;
        }
        if ( parametros.getPedido().getConfigTipoPedido() == null )
        {
            return 0;
        }

        return parametros.getPedido().getConfigTipoPedido().getIdRetaguarda();
    }

    /**
     * Collapses the view's per-price-list rows to one row per product code.
     */
    private String montarGroupBy()
    {
        String where = String.format( "GROUP BY %s.%s", "ViewProdutosLista", "codigo" );

        addDescFiltroAplicado( RString.obter( R.string.agrupador ), where );

        return where;
    }

    /**
     * A custom field is placed after P.ordem, which becomes the size order once prefixes are
     * stripped. The saved direction is added unless ASC or DESC is already given; for example,
     * "valor" with ascending gives " ORDER BY P.ordem, valor ASC".
     */
    private String montarOrderBy( String campoOrdenacao, int configuracaoDeFiltro )
    {
        String order;

        switch ( configuracaoDeFiltro )
        {
            case FILTRO_PADRAO:
                if ( Util.isEmpty( campoOrdenacao ) )
                {
                    order = obterOrderByModoOrdenacao();
                }
                else
                {
                    order = " ORDER BY P.ordem, ";
                    order += campoOrdenacao.contains( "ASC" ) || campoOrdenacao.contains( "DESC" )
                        ? campoOrdenacao
                        : String.format( "%s %s", campoOrdenacao, obterDirecaoModoOrdenacaoSql() );
                }
                break;
            case FILTRO_REFRENCIA:
                order = " ORDER BY LOWER(P.referencia) " + obterDirecaoModoOrdenacaoSql() + " ";
                break;
            case FILTRO_CODIGO:
                order = " ORDER BY LOWER(P.codigo) " + obterDirecaoModoOrdenacaoSql() + " ";
                break;
            case FILTRO_CODIGO_BARRAS:
            default:
                order = obterOrderByModoOrdenacao();
                break;
        }

        addDescFiltroAplicado( RString.obter( R.string.ordenacao ), order );

        return order;
    }

    /**
     * Callers that set removerLimit get all matching rows on one page.
     */
    private String montarLimit( CamposPesquisaProduto parametros, int qtdeProdutosPagina )
    {
        if ( parametros.isRemoverLimit() )
        {
            return " ";
        }

        String selectLimit = String.format( " LIMIT %s", qtdeProdutosPagina );

        addDescFiltroAplicado( RString.obter( R.string.limite ), selectLimit );

        return selectLimit;
    }

    /**
     * Reads active variations directly from the Produto table.
     */
    public List<Produto> obterProdutosDoProdutoPrincipal( String codigo )
    {
        String sql = String.format( "SELECT * FROM %s WHERE %s = '%s' AND %s = 1", "Produto", "codProdutoPrincipal", escaparAspas( codigo ), "ativo" );
        return cursorToList( db.rawQuery( sql, null ) );
    }

    /**
     * Counts distinct active products in the derived table, applying the same client-level photo
     * and price flags as the listing filters.
     */
    public int contarQtdeProdutos()
    {
        String sql = getSQLCountTabelaTemp() + " AND ativo = 1 ";

        if ( Util.getClienteFennofen().isSoListaProdutosComFotoDemander() )
        {
            sql += " AND temFoto = 1";
        }

        if ( Util.getClienteFennofen().isSoListaProdutosValorMaiorZero() )
        {
            sql += " AND valor > 0.0 ";
        }

        return cursorToCount( db.rawQuery( sql, null ) );
    }

}
