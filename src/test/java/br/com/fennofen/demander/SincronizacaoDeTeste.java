package br.com.fennofen.demander;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.autenticacao.AutenticacaoVendedor;
import io.realm.Realm;
import servidor.ServidorDemander;

/**
 * Seller Ana's data as the app gets it: login and a full sync from the server stand-in (stubs/server),
 * through the sync screen. Run under MyApplication (it starts Realm).
 */
public final class SincronizacaoDeTeste {
    public static final String CLIENTE_DA_ANA = "5f0c1a52-0d1e-4c61-9b3a-1a2b3c4d5e01";

    private SincronizacaoDeTeste() {
    }

    /** The server stand-in on a fresh copy of its store, with empty app data. */
    public static ServidorDemander iniciarServidor() throws Exception {
        ServidorDemander servidor = ServidorDemander.iniciar().apontarApp();
        // the app's merged manifest starts WorkManager; this build's manifest does not merge libraries
        if (!WorkManager.isInitialized())
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(Realm::deleteAll);
        }
        return servidor;
    }

    /** Ana logs in and the sync screen runs to its end; AsyncTasks then run at once. */
    public static void entrarESincronizar() throws Exception {
        new AutenticacaoVendedor().setContext(RuntimeEnvironment.getApplication())
                .setEmail("ana@distribuidora.example").setSenhaDescriptografada("demander1").executar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true);
        try (ActivityController<actSincronizacao> tela = Robolectric.buildActivity(actSincronizacao.class, intent).setup()) {
            View fechar = tela.get().findViewById(R.id.btnFechar);
            long limite = System.currentTimeMillis() + 120_000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            } while (!fechar.isEnabled() && System.currentTimeMillis() < limite);
            assertTrue("sync still running", fechar.isEnabled());
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void parar(ServidorDemander servidor) {
        servidor.parar();
        SqliteTestes.fecharBanco();
    }
}
