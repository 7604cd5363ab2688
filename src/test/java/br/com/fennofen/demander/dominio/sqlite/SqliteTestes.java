package br.com.fennofen.demander.dominio.sqlite;

import static org.junit.Assert.assertNull;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.DAO.DBHelper;
import br.com.fennofen.demander.infraestrutura.realm.ImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.sinc.ConstrucaoHashMapTabelasImportacaoSqlite;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.sincronizacao.IImportacaoController;
import br.com.fennofen.framework.base.MyBaseApplication;

import io.realm.Realm;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/** The app's own SQLite schema (DBHelper) and an empty Realm, fresh for each Robolectric test, and a sync block feeder. */
public final class SqliteTestes {

    private SqliteTestes() {
    }

    public static void abrirBancoNovo() {
        fecharBanco();
        DBHelper.getInstance(MyBaseApplication.getContext()).getWritableDatabase();
        RealmUtils.iniciarRealmDefault();
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(Realm::deleteAll);
        }
    }

    public static void fecharBanco() {
        fecharHelper();
        MyApplication.resetarClienteFennofen();
        RuntimeEnvironment.getApplication().deleteDatabase(DBHelper.DATABASE_NAME);
    }

    /**
     * The app's database helper closed and dropped, under its lock (no DBHelper.getInstance in between gets
     * the closed one and reopens it): the DAOs reopen on the next helper.
     */
    public static void fecharHelper() {
        synchronized (DBHelper.class) {
            if (DBHelper.instance != null)
                DBHelper.instance.close();
            DBHelper.instance = null;
        }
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

    /**
     * Seller Ana (101, company 1) logged in on what the server stand-in's store (its folder tabelas) sends: sellers,
     * company, cities, customers, payment forms and conditions, order types and products.
     */
    public static void entrarComDadosDoServidor(Path tabelas) throws IOException {
        Map<String, ImportacaoSqlite> mapa = new HashMap<>();
        new ConstrucaoHashMapTabelasImportacaoSqlite().setCtx(MyBaseApplication.getContext()).setMap(mapa).executar();
        importarDoServidor(mapa, tabelas, "Vendedor", "ClienteFennofen", "Cidade", "Cliente",
                "FormaPagamento", "CondicaoPagamento", "ConfigTipoPedido", "Produto");
        Preferences.SavePreference(Preferences.Config.idVendedor, 101);
        Preferences.SavePreference(Preferences.Config.IdClienteFennofen, "1");
    }

    /**
     * The rows of tables of the server stand-in's store (folder tabelas, one file per table) imported
     * as the sync file would bring them: the table's key picks the DAO (or the Realm model), each row becomes its line.
     */
    public static void importarDoServidor(Map<String, ?> mapa, Path tabelas, String... nomes) throws IOException {
        for (String nome : nomes) {
            String chave = null;
            List<String> colunas = new ArrayList<>();
            List<String> linhas = new ArrayList<>();
            for (String linha : Files.readAllLines(tabelas.resolve(nome + ".txt"), StandardCharsets.UTF_8)) {
                if (linha.startsWith("@chave ")) {
                    chave = linha.substring(7).trim();
                } else if (linha.startsWith("@colunas ")) {
                    colunas = Arrays.asList(linha.substring(9).trim().split("\\|"));
                } else if (!linha.trim().isEmpty() && !linha.startsWith("#") && !linha.startsWith("@")) {
                    Map<String, String> campos = new HashMap<>();
                    for (String campo : linha.split("\\|")) {
                        campos.put(campo.substring(0, campo.indexOf('=')).trim(), campo.substring(campo.indexOf('=') + 1));
                    }
                    List<String> valores = new ArrayList<>();
                    for (String coluna : colunas) {
                        String valor = campos.get(coluna.trim());
                        valores.add(valor == null || valor.isEmpty() ? "NULL" : valor);
                    }
                    linhas.add(String.join("|", valores));
                }
            }
            if (mapa.get(chave) instanceof ImportacaoRealm)
                importar((ImportacaoRealm) mapa.get(chave), false, linhas.toArray(new String[0]));
            else
                importar((ImportacaoSqlite) mapa.get(chave), false, linhas.toArray(new String[0]));
        }
    }

    /** One Realm table block, as Sincronizacao hands it to the model of its key (batches written on the importer's threads). */
    public static void importar(ImportacaoRealm importacao, boolean parcial, String... linhas) {
        Bloco bloco = new Bloco(linhas);
        while (bloco.proximaLinha()) {
            importacao.getCustomRealmObject().importarRegistros(bloco, importacao, parcial);
        }
        assertNull(bloco.erro);
    }

    /** The ids of a "D" block of a Realm table. */
    public static void excluir(ImportacaoRealm importacao, String... ids) {
        Bloco bloco = new Bloco(ids);
        while (bloco.proximaLinha()) {
            importacao.getCustomRealmObject().addIdParaExclusao(bloco, importacao, bloco.token.nextToken());
        }
        assertNull(bloco.erro);
    }

    /** The tokens of the block's lines after the key, "||" read as NULL as Sincronizacao does. */
    private static class Bloco implements IImportacaoController {
        private final String[] linhas;
        private int atual = -1;
        private StringTokenizer token;
        private volatile Exception erro;

        Bloco(String[] linhas) {
            this.linhas = linhas;
        }

        boolean proximaLinha() {
            if (++atual >= linhas.length)
                return false;
            String linha = linhas[atual];
            while (linha.contains("||"))
                linha = linha.replace("||", "|NULL|");
            token = new StringTokenizer(linha, "|");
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
