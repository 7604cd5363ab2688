/*
 * Configures and opens the app's Realm database, and compacts it while saving one monitoring
 * record per attempt. iniciarRealmDefault has to run first, because getRealm uses the default
 * configuration it installs, and compactarBanco and obterTamanhoBancoEmKb read the static
 * configuracao field it sets. Schema upgrades go through the migration lambda, which hands the
 * Realm and its old version to MyRealmMigration.
 */
package br.com.fennofen.demander.infraestrutura.realm;

import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.realm.migrations.MyRealmMigration;
import br.com.fennofen.demander.dominio.sqlite.DAO.MonitoramentoRealmDAO;
import br.com.fennofen.demander.dominio.sqlite.model.MonitoramentoRealm;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;

import java.io.File;

public class RealmUtils {

    /**
     * Null until iniciarRealmDefault runs. While it is null, obterTamanhoBancoEmKb returns -1,
     * because the resulting exception is caught there.
     */
    public static RealmConfiguration configuracao;
    /**
     * Realm calls this when the stored schema version is lower than the configured one; newVersion
     * is not passed on to MyRealmMigration.
     */
    private static final RealmMigration migration = (realm, oldVersion, newVersion) -> new MyRealmMigration()
            .setRealm(realm)
            .setOldVersion(oldVersion)
            .executar();

    public static Realm getRealm() {
        // Each call opens an instance with the default configuration on the calling thread, and
        // the caller must close it.
        return Realm.getDefaultInstance();
    }

    public static void iniciarRealmDefault() {
        Realm.init(MyApplication.getContext());
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder()
                .name("Demander")
                .schemaVersion(10000046L)
                .migration(migration)
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .compactOnLaunch();
        configuracao = builder.build();
        Realm.setDefaultConfiguration(configuracao);
    }


    public static boolean compactarBanco() {
        MonitoramentoRealm monitoramentoRealm = new MonitoramentoRealm();
        boolean compactou = false;
        try {
            // The time and size are captured before compacting, so the saved record holds the size
            // before compaction.
            monitoramentoRealm.setDataHora(Data.Agora());
            monitoramentoRealm.setTamanho(obterTamanhoBancoEmKb());
            compactou = Realm.compactRealm(configuracao);
            monitoramentoRealm.setCompactou(compactou);
        } catch (Exception e) {
            // On failure the error text is stored and false is returned, but the record is still
            // saved below.
            monitoramentoRealm.setErro(e.getMessage());
            MyException.capturarException(e);
            compactou = false;
        }
        MonitoramentoRealmDAO.getInstance().salvar(monitoramentoRealm);
        return compactou;
    }

    public static long obterTamanhoBancoEmKb() {
        try {
            File arquivo = new File(configuracao.getPath());
            if (arquivo.exists()) {
                // Integer division truncates, so a 1,535-byte file reports 1 KB. A missing file,
                // or any exception, gives -1.
                return (arquivo.length() / 1024);
            }
            throw new Exception("Arquivo do banco de dados n\u00e3o encontrado.");
        } catch (Exception e) {
            return -1;
        }
    }


}
