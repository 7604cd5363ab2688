package br.com.fennofen.demander.dominio.sqlite;

import static org.junit.Assert.assertNull;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.negocio.sincronizacao.IImportacaoController;
import br.com.fennofen.framework.base.MyBaseApplication;

import org.robolectric.RuntimeEnvironment;

import java.util.StringTokenizer;

/** The app's own SQLite schema (DBHelper), fresh for each Robolectric test, and a sync block feeder. */
public final class SqliteTestes {

    private SqliteTestes() {
    }

    public static void abrirBancoNovo() {
        fecharBanco();
        DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
    }

    public static void fecharBanco() {
        if (DBHelper.instance != null)
            DBHelper.instance.close();
        DBHelper.instance = null;
        MyApplication.resetarClienteFennofen();
        RuntimeEnvironment.getApplication().deleteDatabase(DBHelper.DATABASE_NAME);
    }

    /** One table block of the sync file, as Sincronizacao hands it to the DAO of its key. */
    public static void importar(ImportacaoSqlite importacao, boolean parcial, String... linhas) {
        importacao.getCustomDAO().setPrecisaExcluir(parcial);
        Bloco bloco = new Bloco(linhas);
        while (bloco.proximaLinha()) {
            importacao.getCustomDAO().importarRegistros(bloco);
        }
        assertNull(bloco.erro);
    }

    /** The tokens of the block's lines after the key, "||" read as NULL as Sincronizacao does. */
    private static class Bloco implements IImportacaoController {
        private final String[] linhas;
        private int atual = -1;
        private StringTokenizer token;
        private Exception erro;

        Bloco(String[] linhas) {
            this.linhas = linhas;
        }

        boolean proximaLinha() {
            if (++atual >= linhas.length)
                return false;
            token = new StringTokenizer(linhas[atual].replace("||", "|NULL|"), "|");
            return true;
        }

        @Override
        public void aconteceuErroAoImportar(Exception e) {
            erro = e;
        }

        @Override
        public int obterTotalRegistros() {
            return linhas.length;
        }

        @Override
        public int obterQtdeDeRegistrosImportados() {
            return atual + 1;
        }

        @Override
        public StringTokenizer obterToken() {
            return token;
        }
    }
}
