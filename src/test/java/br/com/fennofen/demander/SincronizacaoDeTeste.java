package br.com.fennofen.demander;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.negocio.autenticacao.AutenticacaoVendedor;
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
        return AppComServidor.iniciar();
    }

    /** Ana logs in (her seller and company come from the server). */
    public static void entrar() throws Exception {
        new AutenticacaoVendedor().setContext(RuntimeEnvironment.getApplication())
                .setEmail("ana@distribuidora.example").setSenhaDescriptografada("demander1").executar();
    }

    /** Ana logs in and the sync screen runs to its end; AsyncTasks then run at once. */
    public static void entrarESincronizar() throws Exception {
        entrar();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), actSincronizacao.class).putExtra("sincronizar", true);
        AppComServidor.sincronizar(intent).close();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The app's jobs end before its database closes (a late one would reopen it, and a DAO keep it for the tests after). */
    public static void parar(ServidorDemander servidor) throws InterruptedException {
        servidor.parar();
        AppComServidor.aguardarTarefasDoApp();
        SqliteTestes.fecharBanco();
    }
}
