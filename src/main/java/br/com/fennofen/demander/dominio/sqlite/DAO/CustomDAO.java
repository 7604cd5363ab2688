/*
 * Generic SQLite data access base for entities that carry a local SQLite id. Subclasses supply the
 * table name, the object-to-ContentValues mapping, the cursor-to-object mapping and how to build
 * an object from an import line. The base class adds saving (insert or update, chosen by that id),
 * deletions, single-row and list queries, and cursor readers. For bulk import, importarRegistros
 * is called once per line and buffers rows. Full batches go to a static four-thread pool, where
 * each batch deletes old keys and then inserts its rows in one transaction. Latches bound how many
 * batches are in flight, and the final call waits for the remaining ones.
 */
package br.com.fennofen.demander.dominio.sqlite.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.fennofen.demander.aplicacao.base.FiltroAplicado;
import br.com.fennofen.demander.dominio.sqlite.model.IdObject;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.sincronizacao.IImportacaoController;
import br.com.fennofen.framework.base.MyBaseApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Subclasses must implement Tabela, colunaDeleteUpdate, criarByTokenizer, getContentValues,
 * valorDeleteUpdate and fillObject. colunaUpdate and colunaDelete only need an override when
 * colunaDeleteUpdateSaoAsMesmas returns false, because otherwise they are never called and their
 * defaults throw.
 */
public abstract class CustomDAO<T extends IdObject> {
    /**
     * Static, so every DAO subclass and instance submits its import batches to these same four
     * threads; a fifth concurrent batch queues until a thread frees up.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Opened lazily by db(); subclasses that read this field directly may see null or a closed
     * handle, while db() reopens it.
     */
    protected SQLiteDatabase db;

    /**
     * When true, each imported row also records its key so its batch first deletes existing rows
     * with those keys, making re-import replace rather than duplicate.
     */
    private boolean precisaExcluir;
    /**
     * Rows of the batch being built; touched only by the thread calling importarRegistros, and
     * tasks receive copies.
     */
    private ArrayList<ContentValues> listaObjetosParaImportacao = new ArrayList<>();
    /**
     * Shared by the import path and by adicionarNaListaParaExclusao, so the two should not run
     * interleaved on one instance or their keys would mix into each other's deletes.
     */
    private ArrayList<String> listaObjetosParaExclusao = new ArrayList<>();
    /**
     * Recomputed on every importarRegistros call from the total record count, and also used as the
     * flush threshold in adicionarNaListaParaExclusao.
     */
    private int qtdeRegistrosInsertDelete = 2000;
    /**
     * While false, addDescFiltroAplicado silently drops descriptions; limparDescFiltroAplicado
     * turns it back on.
     */
    protected boolean podeAddFiltrosAplicados = true;
    protected List<FiltroAplicado> filtrosAplicados;

    /**
     * One latch per submitted batch, counted down when its task ends on success or failure, used
     * to cap in-flight batches and to wait at the end of an import.
     */
    private final List<CountDownLatch> latchesPendentes = new ArrayList<>();

    protected abstract String Tabela();

    /**
     * Reached only when colunaDeleteUpdateSaoAsMesmas returns false, so a subclass that returns
     * false must override this.
     */
    protected String colunaUpdate() { throw new UnsupportedOperationException("A coluna update deve ser implementada pela classe filha."); }

    protected abstract String colunaDeleteUpdate();

    protected String colunaDelete() { throw new UnsupportedOperationException("A coluna delete deve ser implementada pela classe filha."); }

    /**
     * The returned prefix ends in "WHERE ", so callers must append a condition before running it.
     */
    protected String addSelectPadrao() {
        return String.format("SELECT * FROM %s WHERE ", Tabela());
    }

    /**
     * Reuses the cached handle while it is open; otherwise fetches the writable database from the
     * DBHelper singleton and tries to turn on write-ahead logging. A failure to enable WAL is only
     * logged, and the handle is still returned.
     */
    public SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            db = DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
            try {
                db.enableWriteAheadLogging();
            } catch (Exception ex) {
                MyException.capturarException(ex);
            }
        }
        return db;
    }

    /**
     * Default true means both import batches and adicionarNaListaParaExclusao delete by
     * colunaDeleteUpdate; returning false switches the import delete to colunaUpdate and the list
     * delete to colunaDelete.
     */
    protected boolean colunaDeleteUpdateSaoAsMesmas() { return true; }

    public void setPrecisaExcluir(boolean precisaExcluir) {
        this.precisaExcluir = precisaExcluir;
    }

    /**
     * Starts a fresh description list and re-enables collection, so previous descriptions are
     * discarded rather than cleared in place.
     */
    protected void limparDescFiltroAplicado() {
        filtrosAplicados = new ArrayList<>();
        podeAdicionarFiltroAplicado(true);
    }

    protected List<FiltroAplicado> obterFiltrosAplicado() {
        return filtrosAplicados;
    }

    protected void podeAdicionarFiltroAplicado(boolean podeAddFiltrosAplicados) {
        this.podeAddFiltrosAplicados = podeAddFiltrosAplicados;
    }

    /**
     * The list is created on first use, so callers never need to initialise it before adding.
     */
    protected void addDescFiltroAplicado(String desc, String valor) {
        if ( !podeAddFiltrosAplicados) return;

        if (filtrosAplicados == null) {
            limparDescFiltroAplicado();
        }
        filtrosAplicados.add(new FiltroAplicado(desc, valor));
    }

    /**
     * A null or zero SQLite id means the object was never stored and is inserted; any other id
     * updates the row, for example id 15 updates where "id = 15".
     */
    public long salvar(T objeto) {
        Integer id = objeto.getSQLLiteId();
        if (id != null && id != 0)
            return atualizar(objeto);

        return inserir(objeto);
    }

    /**
     * insertOrThrow throws on a constraint failure, so the finally ends the transaction without
     * marking it successful and the exception reaches the caller. The returned row id is written
     * back to the object before the check.
     */
    protected long inserir(T objeto) {
        long newRowId = -1;
        db().beginTransaction();
        try {
            newRowId = db().insertOrThrow(Tabela(), null, getContentValues(objeto));
            objeto.setSQLLiteId((int) newRowId);
            if (newRowId != -1) {
                db().setTransactionSuccessful();
            }
        } finally {
            db().endTransaction();
        }
        return newRowId;
    }

    /**
     * Exceptions are logged, not thrown. The transaction is marked successful only when at least
     * one row changed. The object's own id is returned whether or not the update took effect.
     */
    @SuppressWarnings({"UnusedReturnValue"})
    private long atualizar(T objeto) {
        try {
            db().beginTransaction();
            ContentValues values = getContentValues(objeto);
            int updateRet = db().update(Tabela(), values, "id = " + objeto.getSQLLiteId(), null);

            if (updateRet != 0) {
                db().setTransactionSuccessful();
            }
        } catch (Exception e) {
            MyException.capturarException(e);
        } finally {
            db().endTransaction();
        }
        return objeto.getSQLLiteId();
    }

    /**
     * Opens no transaction, so salvar(List) and limparTabelaAndSalvar can wrap many calls in one;
     * called alone, each statement commits by itself.
     */
    public void salvarSemTransacao(T objeto) {
        Integer id = objeto.getSQLLiteId();
        if (id != null && id != 0) {
            atualizarSemTransacao(objeto);
        } else {
            inserirSemTransacao(objeto);
        }
    }

    protected long inserirSemTransacao(T objeto) {
        long newRowId = -1;
        newRowId = db().insertOrThrow(Tabela(), null, getContentValues(objeto));
        objeto.setSQLLiteId((int) newRowId);

        return newRowId;
    }

    /**
     * An update that touches zero rows is reported to MyException but not thrown, and
     * salvarSemTransacao ignores the boolean result.
     */
    private boolean atualizarSemTransacao(T objeto) {
        ContentValues values = getContentValues(objeto);
        int updateRet = db().update(Tabela(), values, "id = " + objeto.getSQLLiteId(), null);

        if (updateRet == 0)
            MyException.capturarException(new Exception(String.format("Teste UPDATE ->> O registro de sqliteId: '%d' e com o idRetaguarda: '%d' da tabela '%s' n" + (char) 239 + (char) 191 + (char) 189 + "o atualizou como deveria.", objeto.getSQLLiteId(), objeto.getIdRetaguarda(), objeto.getClass())));
        return updateRet > 0;
    }

    /**
     * All or nothing: an exception from any object skips setTransactionSuccessful, so
     * endTransaction rolls back every row of the list. Ids already set on earlier objects stay set
     * in memory.
     */
    public void salvar(List<T> objetos) {
        db().beginTransaction();
        try {
            for (T objeto : objetos) {
                salvarSemTransacao(objeto);
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * Values are quoted by listaSqlEscapada and inlined into the IN list, while the column name is
     * concatenated as given. For example, the column codigo with the values a and b'c deletes
     * where codigo IN ( 'a','b''c' ).
     */
    public void excluir(String coluna, List<String> itens) {
        db().beginTransaction();
        try {
            String concat = listaSqlEscapada(itens);
            db().delete(Tabela(), coluna + " IN ( " + concat + " )", null);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * DatabaseUtils.appendEscapedSQLString wraps each value in single quotes and doubles inner
     * quotes, so [12, O'Neil] becomes '12','O''Neil'. Values are therefore compared as text, and a
     * null element becomes the quoted text 'null'.
     */
    private static String listaSqlEscapada(List<String> valores) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valores.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            DatabaseUtils.appendEscapedSQLString(sb, String.valueOf(valores.get(i)));
        }
        return sb.toString();
    }

    /**
     * The single value is bound as a parameter rather than inlined, so no escaping is needed here.
     */
    public void excluir(String coluna, String itens) {
        db().beginTransaction();
        try {
            db().delete(Tabela(), coluna + " = ? ", new String[]{String.valueOf(itens)});
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * The table wipe and the re-insertion share one transaction, so if any save throws, the
     * rollback restores the old rows as well.
     */
    public void limparTabelaAndSalvar(List<T> objetos) {
        db().beginTransaction();
        db().delete(Tabela(), null, null);
        try {
            for (T objeto : objetos) {
                salvarSemTransacao(objeto);
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * Builds one entity from the tokens of a single import line; importarRegistros calls it once
     * per line.
     */
    public abstract T criarByTokenizer(StringTokenizer splitToken);

    /**
     * Called once per import line. Each call converts one line to ContentValues and flushes a
     * batch when the buffer reaches the batch size or the controller has no more lines.
     */
    public void importarRegistros(IImportacaoController importacaoController) {
        final T itemClasse = criarByTokenizer(importacaoController.obterToken());
        listaObjetosParaImportacao.add(getContentValues(itemClasse));
        if (precisaExcluir)
            listaObjetosParaExclusao.add(valorDeleteUpdate(itemClasse));

        // Thresholds: more than 100000 gives 10000, more than 50000 gives 5000, otherwise 2000.
        // Exactly 100000 gives 5000, and exactly 50000 gives 2000.
        int totalRegistros = importacaoController.obterTotalRegistros();
        if (totalRegistros > 100000)
            qtdeRegistrosInsertDelete = 10000;
        else if (totalRegistros > 50000)
            qtdeRegistrosInsertDelete = 5000;
        else
            qtdeRegistrosInsertDelete = 2000;

        // Because a flush empties the buffer, the equality check fires every
        // qtdeRegistrosInsertDelete rows, for example at rows 5000, 10000 and so on for a
        // 60000-line import.
        if (listaObjetosParaImportacao.size() == qtdeRegistrosInsertDelete || !importacaoController.aindaTemLinhasParaImportar()) {
            executarImportacao(importacaoController);

            // Limpa latches concluídos
            while (latchesPendentes.size() > 3) {
                try {
                    // Finished latches are pruned first. If more than three batches are still
                    // running, the caller blocks on the oldest for up to 30 s per pass, so this
                    // thread never gets more than three batches ahead of the pool.
                    latchesPendentes.removeIf(latch -> latch.getCount() == 0);
                    if (latchesPendentes.size() > 3) {
                        CountDownLatch toWait = latchesPendentes.get(0);
                        // Removed only once its batch has finished; otherwise the loop waits on it again.
                        if (toWait.await(30, TimeUnit.SECONDS)) {
                            latchesPendentes.remove(toWait);
                        }
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before rethrowing unchecked, so code further up
                    // can still see that the thread was interrupted.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }

            // Se ainda tem registro a importar, continua o ciclo
            if (importacaoController.aindaTemLinhasParaImportar()) {
                // More lines remain, so this returns with up to three batches still running in the
                // background.
                return;
            }

            // Última chamada: espera TODAS as tarefas restantes com timeout
            for (CountDownLatch latch : new ArrayList<>(latchesPendentes)) {
                // The loop above leaves at most three pending latches, so this final wait lasts at
                // most 180 s. The await result is ignored, and the list is cleared even if a batch
                // is still running.
                try {
                    latch.await(60, TimeUnit.SECONDS); // aguarda até 60s por latch
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            latchesPendentes.clear();
        }
    }

    /**
     * The latch is registered before submission so the pending count already includes this batch.
     * Copies are taken because the task runs later on another thread while this thread clears and
     * refills the buffers.
     */
    private void executarImportacao(IImportacaoController importacaoController) {
        final CountDownLatch latch = new CountDownLatch(1);
        latchesPendentes.add(latch);

        // Faz uma cópia local antes de limpar
        List<ContentValues> importCopy = new ArrayList<>(listaObjetosParaImportacao);
        List<String> excluirCopy = new ArrayList<>(listaObjetosParaExclusao);

        iniciarTaskInserirRegistros(importCopy, excluirCopy, importacaoController, latch);

        // Limpa as listas; a task trabalha sobre as cópias
        listaObjetosParaImportacao.clear();
        listaObjetosParaExclusao.clear();
    }

    /**
     * Deletes the batch's old keys and then inserts all its rows in one transaction.
     * SQLiteDatabase.insert returns -1 instead of throwing, so one bad row does not abort the
     * batch. The latch is always counted down before any error is reported, so waiting threads are
     * never left blocked by a failed task.
     */
    private void iniciarTaskInserirRegistros(List<ContentValues> listaObjetos, List<String> listaObjetosParaExclusao, IImportacaoController importacaoController, CountDownLatch latch) {
        executorService.submit(() -> {
            Exception erroTemp = null;
            try {
                final SQLiteDatabase db = db();
                try {
                    db.beginTransaction();

                    // precisaExcluir is read when the task runs, not when the batch was built.
                    if (precisaExcluir && !listaObjetosParaExclusao.isEmpty()) {
                        String delStr = listaSqlEscapada(listaObjetosParaExclusao);
                        String coluna = colunaDeleteUpdateSaoAsMesmas() ? colunaDeleteUpdate() : colunaUpdate();
                        db.delete(Tabela(), String.format("%s IN ( %s )", coluna, delStr), null);
                    }

                    for (ContentValues values : listaObjetos) {
                        db.insert(Tabela(), null, values);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // Keeping the error instead of throwing lets the finally end the transaction,
                    // which rolls back because setTransactionSuccessful was never reached.
                    erroTemp = e;
                } finally {
                    db.endTransaction();
                }
            } catch (Exception erro) {
                latch.countDown();
                importacaoController.aconteceuErroAoImportar(erro);
                return;
            } catch (Throwable erro) {
                latch.countDown();
                if (erroTemp != null) {
                    importacaoController.aconteceuErroAoImportar(erroTemp);
                }
                throw erro;
            }
            // Normal path: the latch is released before the error callback, so the import thread
            // may already proceed while the error is being reported.
            latch.countDown();
            if (erroTemp != null) {
                importacaoController.aconteceuErroAoImportar(erroTemp);
            }
        });
    }

    /**
     * Synchronous delete path: keys are buffered and deleted on the calling thread, in a batch of
     * qtdeRegistrosInsertDelete or when indice equals totalRegistros, whichever comes first.
     */
    public void adicionarNaListaParaExclusao(String valor, int indice, int totalRegistros) {
        listaObjetosParaExclusao.add(valor);
        if (listaObjetosParaExclusao.size() == qtdeRegistrosInsertDelete || totalRegistros == indice) {
            // Quando a coluna de delete é diferente da coluna de update, a exclusão deve ser feita com a coluna delete.
            excluir(colunaDeleteUpdateSaoAsMesmas() ? colunaDeleteUpdate() : colunaDelete(), listaObjetosParaExclusao);
            listaObjetosParaExclusao.clear();
        }
    }

    /**
     * Used by inserts, updates and import batching, so every write goes through this one mapping.
     */
    protected abstract ContentValues getContentValues(T source);

    // Valor da coluna usada para excluir o registro antes de reimportá-lo.
    protected abstract String valorDeleteUpdate(T itemClasse);

    /**
     * A null object returns false without touching the database; otherwise it deletes by its
     * SQLite id.
     */
    public boolean excluir(T objeto) {
        if (objeto == null)
            return false;

        return excluir(objeto.getSQLLiteId());
    }

    /**
     * Returns true when at least one row was deleted; a missing id returns false.
     */
    public boolean excluir(int id) {
        int newRowId;
        db().beginTransaction();
        try {
            newRowId = db().delete(Tabela(), "id=?", new String[]{String.valueOf(id)});
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
        return newRowId > 0;
    }

    public void excluirTodos() {
        db().beginTransaction();
        try {
            db().delete(Tabela(), null, null);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * Same as Listar, but also restricted to rows where ativo is '1'.
     */
    public List<T> ListarSomenteAtivos(String filtro) {
        return Listar(filtro, true);
    }

    public List<T> ListarTodos()
    {
        Cursor cursor = db().query(Tabela(), null, null, null, null, null, null);
        return cursorToList(cursor);
    }

    /**
     * Returns 0 when the count query yields no row or reading it fails, as handled by
     * cursorToCount.
     */
    public int CountTodos() {
        String realm = "SELECT COUNT(1) FROM " + Tabela();
        Cursor cursor = db().rawQuery(realm, null);
        return cursorToCount(cursor);
    }

    /**
     * When Util.isEmpty reports the value empty, only plain equality is used. Otherwise rows where
     * the column is NULL also match; for example grupo with 7 gives "grupo = '7' OR grupo IS
     * NULL".
     */
    public List<T> ListarByColunaValor(String coluna, String valor, String order)
    {
        Cursor cursor;
        if (Util.isEmpty(valor)) {
            cursor = db().query(Tabela(), null, coluna + " = ? ", new String[]{String.valueOf(valor)}, null, null, null, order);
        }
        else {
            cursor = db().query(Tabela(), null, coluna + " = ? OR " + coluna + " IS NULL ", new String[]{valor}, null,null, null, order);
        }

        return cursorToList(cursor);
    }

    public List<T> ListarByColunaValor(String coluna, String valor)
    {
        Cursor cursor;
        if (Util.isEmpty(valor)) {
            cursor = db().query(Tabela(), null, coluna + " = ? ", new String[]{String.valueOf(valor)}, null, null, null, null);
        }
        else {
            cursor = db().query(Tabela(), null, coluna + " = ? OR " + coluna + " IS NULL ", new String[]{valor}, null, null, null, null);
        }

        return cursorToList(cursor);
    }

    /**
     * valor is inlined as the whole IN-list body, so the caller must pass a ready SQL list such as
     * the output of cursorToColumnStringSql.
     */
    public List<T> ListarInColunaValor(String coluna, String valor, String order)
    {
        Cursor cursor = db().query(Tabela(), null, coluna + " IN ( " + valor + ") ", null, null, null, order, null);

        return cursorToList(cursor);
    }

    public List<T> ListarTodos(String filtro)
    {
        return Listar(filtro, false);
    }

    /**
     * Starts from "1=1" so each optional condition can be appended with AND. A non-empty filter
     * matches codigo or descricao through the Util helpers, whose output follows the column name
     * directly, and results are sorted by descricao.
     */
    public List<T> Listar(String filtro, Boolean somenteAtivos)
    {
        String clausula = "1=1";

        if (!filtro.isEmpty()) {
            clausula += " AND (codigo" + Util.ajustarFiltroBuscaInicioDesc(filtro) + " OR descricao" + Util.ajustarFiltroBuscaInicioDesc(Util.FiltroMagico(filtro)) + ")";
        }

        if (somenteAtivos) {
            clausula += " AND ativo = '1'";
        }
        Cursor cursor = db().query(Tabela(), null, clausula, null, null, null, "descricao");
        return cursorToList(cursor);
    }

    /**
     * A null or zero id returns null without querying; otherwise the id is inlined as a number.
     */
    public T FindOneByIdRetaguarda(Integer idRetaguarda) {
        if (idRetaguarda == null || idRetaguarda == 0)
            return null;

        Cursor cursor = db().query(Tabela(), null, "idRetaguarda =" + idRetaguarda, null, null, null, null, "1");
        return cursorToObject(cursor);
    }

    /**
     * The string is inlined after "id = " as written, so it must be a numeric id.
     */
    public T FindOneByIdSqlLite(String idSqlLite) {
        if (idSqlLite == null)
            return null;

        Cursor cursor = db().query(Tabela(), null, "id = " + idSqlLite, null, null,null, null, "1");
        return cursorToObject(cursor);
    }

    public T FindOneByCodigo(String codigo) {
        if (codigo == null)
            return null;

        Cursor cursor = db().query(Tabela(), null, "codigo = ?", new String[]{codigo}, null, null, null, "1");
        return cursorToObject(cursor);
    }

    /**
     * Returns whichever row SQLite yields first, since no ordering is given.
     */
    public T FindFirst() {
        Cursor cursor = db().query(Tabela(), null, null, null, null, null, null, "1");
        return cursorToObject(cursor);
    }

    /**
     * The int is wrapped in quotes, so codigo is compared as text.
     */
    public T FindOneByCodigo(int codigo) {
        Cursor cursor = db().query(Tabela(), null, "codigo = '" + codigo + "'", null, null, null,null,  "1");
        return cursorToObject(cursor);
    }

    /**
     * The int overload below delegates here, so both compare the value as a bound string.
     */
    public T FindOneByColunaValor(String coluna, String valor) {
        Cursor cursor = db().query(Tabela(), null, coluna + " = ?", new String[]{String.valueOf(valor)}, null, null, null, "1");
        return cursorToObject(cursor);
    }

    public T FindOneByColunaValor(String coluna, int valor) {
        return FindOneByColunaValor(coluna, String.valueOf(valor));
    }

    public T FindOneByCodigoProdutoPrincipal(String codigoProduto) {
        if (codigoProduto == null)
            return null;

        Cursor cursor = db().query(Tabela(), null, "codProdutoPrincipal = ?", new String[]{codigoProduto}, null, null, null, "1");
        return cursorToObject(cursor);
    }

    /**
     * Returns the first matching row or null; the value is bound as a parameter.
     */
    public T FindOne(String coluna, String valor) {
        Cursor cursor = db().query(Tabela(), null, coluna + "=?", new String[]{String.valueOf(valor)}, null, null, "1");
        return cursorToObject(cursor);
    }

    /**
     * Reads the first column of the first row as an int, returning 0 when there is no row, so a
     * stored 0 and no row look the same. A null or empty where omits the WHERE clause; for example
     * Lookup("MAX(x)", "T", "") runs "SELECT MAX(x) AS VALOR FROM T".
     */
    protected int Lookup(String campoRetorno, String tabela, String where) {
        String realm = "SELECT " + campoRetorno + " AS VALOR FROM " + tabela;
        if (where != null && !"".equals(where))
            realm += " WHERE " + where;

        try (Cursor cursor = db().rawQuery(realm, null)) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        }
    }

    protected double LookupDouble(String campoRetorno, String tabela, String where) {
        String realm = "SELECT " + campoRetorno + " AS VALOR FROM " + tabela;
        if (where != null && !"".equals(where))
            realm += " WHERE " + where;

        return LookupDouble(realm);
    }

    /**
     * Same rules as Lookup, but for a full SQL string and read as a double.
     */
    protected double LookupDouble(String realm) {
        try (Cursor cursor = db().rawQuery(realm, null)) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                return cursor.getDouble(0);
            } else {
                return 0;
            }
        }
    }

    public T ListarById(int id)
    {
        return FindOneByIdSqlLite(String.valueOf(id));
    }

    /**
     * Always closes the cursor. If fillObject throws, the error is logged and the rows mapped so
     * far are returned.
     */
    protected List<T> cursorToList(Cursor cursor) {
        List<T> listaObj = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listaObj.add(fillObject(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            MyException.capturarException(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return listaObj;
    }

    /**
     * Maps only the first row; returns null for a null or empty cursor or when mapping fails, and
     * closes the cursor in every case.
     */
    protected T cursorToObject(Cursor cursor) {
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return fillObject(cursor);
            }
        } catch (Exception ex) {
            MyException.capturarException(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    protected int cursorToCount(Cursor cursor) {
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
            MyException.capturarException(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    protected abstract T fillObject(Cursor cursor);

    /**
     * Collects distinct values through a HashSet, so order is not kept. Any error, including a
     * null cursor, is logged and gives an empty list.
     */
    protected List<Integer> cursorToColumnIntegerList(Cursor cursor, String coluna) {
        try {
            Set<Integer> columnValues = new HashSet<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                columnValues.add(cursor.getInt(cursor.getColumnIndexOrThrow(coluna)));
                cursor.moveToNext();
            }
            return new ArrayList<>(columnValues);
        } catch (Exception e) {
            MyException.capturarException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new ArrayList<>();
    }

    /**
     * An empty cursor makes getDouble throw, which is logged and turned into 0.
     */
    protected double cursorToSumColumn(Cursor cursor) {
        try {
            cursor.moveToFirst();
            return cursor.getDouble(0);
        } catch (Exception e) {
            MyException.capturarException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Like cursorToColumnIntegerList: distinct values, unordered, empty on error.
     */
    protected List<String> cursorToColumnStringList(Cursor cursor, String coluna) {
        try {
            Set<String> columnValues = new HashSet<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                columnValues.add(cursor.getString(cursor.getColumnIndexOrThrow(coluna)));
                    cursor.moveToNext();
            }
            return new ArrayList<>(columnValues);
        } catch (Exception e) {
            MyException.capturarException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return new ArrayList<>();
    }

    /**
     * Builds a quoted, comma-separated list, for example values A and B give "'A','B'", with the
     * trailing comma cut at its last index. Duplicates are kept, and no rows give "".
     */
    protected String cursorToColumnStringSql(Cursor cursor, String coluna) {
        try {
            StringBuilder columnValues = new StringBuilder();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                columnValues.append(String.format("'%s',", cursor.getString(cursor.getColumnIndexOrThrow(coluna))));
                cursor.moveToNext();
            }
            if (Util.isEmpty(columnValues.toString()))
                return "";

            return columnValues.substring(0, columnValues.lastIndexOf(","));
        } catch (Exception e) {
            MyException.capturarException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return "";
    }

    /**
     * Reads the first column of the first result row as a double.
     */
    public double FindDoubleValueBySQL(String sql) {
        Cursor cursor = db().rawQuery(sql, null);
        cursor.moveToFirst();
        Double ret = cursor.getDouble(0);
        cursor.close();
        return ret;
    }

    public double FindDoubleValueBySQL(String sql, String[] params) {
        Cursor cursor = db().rawQuery(sql, params);
        cursor.moveToFirst();
        Double ret = cursor.getDouble(0);
        cursor.close();
        return ret;
    }

    /**
     * pagina is appended as a row offset, not a page number, and the SQL must already end in LIMIT
     * for OFFSET to parse. For example "... LIMIT 50" with pagina 100 returns rows 101 to 150.
     */
    public List<T> listarProximaPagina(String sql, int pagina) {
        sql += String.format(" OFFSET %s ", pagina);
        Cursor cursor = db().rawQuery(sql, null);
        return cursorToList(cursor);
    }

    /**
     * Clears every SQLite table except the default ignore list, then also clears the Realm store.
     */
    public void LimparTodasTabelas() throws Exception {
        removeDadosDaBase(listaTabelasParaIgnorarLimparDados());
        limparTabelasRealm();
    }

    public void limparTabelasRealm() {
        CustomRealmQuerys.limparBaseDeDados();
    }

    /**
     * Adds the caller's tables to the default ignore list; unlike LimparTodasTabelas, Realm is
     * left untouched.
     */
    public void LimparTodasTabelasExceto(List<String> tabelasParaIgnorar) {
        List<String> tabelasCompletas = listaTabelasParaIgnorarLimparDados();

        if (tabelasParaIgnorar != null)
            for (String tabela: tabelasParaIgnorar) {
                tabelasCompletas.add(tabela);
            }

        removeDadosDaBase(tabelasCompletas);
    }

    /**
     * Each table is cleared in its own transaction, so a failure part-way leaves the earlier
     * tables already emptied.
     */
    protected void removeDadosDaBase(List<String> tabelasParaIgnorar) {
        List<String> nomeTabelas = listarTabelasDemander();
        for (String tabela : nomeTabelas) {
            if (tabelasParaIgnorar.contains(tabela))
                continue;

            RemoveRegistrosTabela(tabela);
        }
    }

    public T FindOneByUniqueId(String str_unique) {
        String where = "uniqueID LIKE ? ";
        Cursor cursor = db().query(Tabela(), null, where, new String[]{String.valueOf(str_unique)}, null, null, null, "1");
        return cursorToObject(cursor);
    }

    /**
     * A new list is built on every call, so callers may add to it without affecting later calls.
     */
    protected List<String> listaTabelasParaIgnorarLimparDados() {
        List<String> tabelas = new ArrayList<>();
        tabelas.add("Estado");
        return tabelas;
    }

    /**
     * Lists user tables from sqlite_master, skipping Android's metadata table and sqlite_sequence.
     */
    public List<String> listarTabelasDemander() {
        List<String> listaTabelas = new ArrayList<>();
        Cursor cursor = db().rawQuery("SELECT name FROM sqlite_master where type = 'table' and name <> 'android_metadata' and name <> 'sqlite_sequence'", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            listaTabelas.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        return listaTabelas;
    }

    protected void RemoveRegistrosTabela(String tabela) {
        db().beginTransaction();
        try {
            db().delete(tabela, null, null);
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
    }

    /**
     * True only for a string that Util.isEmpty does not report empty, has at least 3 characters
     * and is not all digits; for example "12" and "123" give false, while "ab1" gives true.
     */
    protected boolean executarSqlLento(String sql) {
        if (Util.isEmpty(sql))
            return false;

        if (sql.length() < 3)
            return false;

        if (soContemNumeros(sql))
            return false;

        return true;
    }

    /**
     * Codes 48 to 57 are the characters '0' to '9'. An empty string returns true because the loop
     * never runs.
     */
    public static boolean soContemNumeros(String str) {
        if (str == null) {
            return false;
        }
        char[] chars = str.toCharArray();

        for (char c : chars) {
            if(c < 48 || c > 57)
            {
                return false;
            }
        }

        return true;
    }
    /**
     * Checks five DAOs in turn and stops at the first with records awaiting export. Each check
     * loads the full list only to test whether it is non-empty.
     */
    public static boolean temSincronizacaoPendente() {
        if (PedidoDAO.getInstance().ListarParaExpotacao().size() > 0)
            return true;

        if (ClienteDAO.getInstance().ListarParaExpotacao().size() > 0)
            return true;

        if (VisitaSemVendaDAO.getInstance().ListarParaExpotacao().size() > 0)
            return true;

        if (RotaDAO.getInstance().ListarParaExpotacao().size() > 0)
            return true;

        if (RotaClientesDAO.getInstance().ListarParaExpotacao().size() > 0)
            return true;

        return false;
    }


}
