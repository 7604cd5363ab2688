package br.com.fennofen.demander;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;
import androidx.startup.InitializationProvider;

import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.dominio.sqlite.SqliteTestes;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.estoque.CtrlSaldoEstoque;

import io.realm.Realm;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import servidor.ServidorDemander;

/**
 * Test support: the app as Android starts it (the Application, then the manifest's start-up
 * provider, which Robolectric does not run by itself), pointed at a fresh server stand-in.
 */
public final class AppComServidor {

    private AppComServidor() {
    }

    public static ServidorDemander iniciar() throws IOException, InterruptedException {
        // as on a device: the app runs in its default process (WorkManager runs work only there),
        // the device has an id, mounted external storage and free space
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000);
        // FileProvider keeps the folders of the first Application it served; each test's are others
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // the last test's work and tasks end first: left running, they would reopen the database this test
        // replaces, and a DAO would keep that one
        aguardarTarefasDoApp();
        // WorkManager, once started, outlives the test's Application too: the first test starts it through
        // the start-up provider, each later one cancels the last test's work (it would run here otherwise) and
        // starts it again on its own Application and database of work
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider.class, "br.com.fennofen.demander3.androidx-startup");
        } else {
            try {
                WorkManager.getInstance(app).cancelAllWork().getResult().get();
            } catch (java.util.concurrent.ExecutionException e) {
                throw new AssertionError(e);
            }
            WorkManagerImpl.setDelegate(null);
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // the app's singletons and the Realm stand-in outlive a test's Application: each test
        // starts on an empty device
        SqliteTestes.fecharHelper();
        ConfiguracoesAdicionais.instance = null;
        MyApplication.resetarClienteFennofen();
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(Realm::deleteAll);
        }
        // the reserved-stock controller too (a fill the last test left unfinished would keep its waiters waiting)
        CtrlSaldoEstoque.newInstance();
        return ServidorDemander.iniciar().apontarApp();
    }

    /**
     * WorkManager's queued work (the photo jobs the sync starts), AsyncTasks left working (the order form's
     * reserved-stock fill) and the app's own threads (the sync screen's, the photo jobs') end first
     * (10 seconds at most): left running, they would open the database a test is about to replace and write there.
     */
    public static void aguardarTarefasDoApp() throws InterruptedException {
        long limite = System.currentTimeMillis() + 10_000;
        // a job starts on the main thread: the main looper runs while work is pending
        while (WorkManager.isInitialized() && trabalhosPendentes() > 0 && System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0 && System.currentTimeMillis() < limite)
            Thread.sleep(10);
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.isAlive() && t.getName().matches("Thread-\\d+"))
                && System.currentTimeMillis() < limite)
            Thread.sleep(10);
    }

    private static int trabalhosPendentes() throws InterruptedException {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfos(WorkQuery.fromStates(
                    WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)).get().size();
        } catch (java.util.concurrent.ExecutionException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper while the app's worker threads work, until the condition holds (2 minutes at most). */
    public static void aguardar(String oQue, BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 120_000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condicao.getAsBoolean()) {
            assertTrue(oQue, System.currentTimeMillis() < limite);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the sync screen with the caller's intent, taps Sincronizar, waits for the end and taps Fechar; the
     * photo jobs the sync starts end too (a job still running would take what the test prepares next).
     */
    public static ActivityController<actSincronizacao> sincronizar(Intent intent) throws InterruptedException {
        ActivityController<actSincronizacao> tela = Robolectric.buildActivity(actSincronizacao.class, intent).setup();
        if (!intent.getBooleanExtra("sincronizar", false)) {
            tela.get().findViewById(R.id.btnSincronizar).performClick();
        }
        aguardar("the sync ends", () -> tela.get().findViewById(R.id.btnFechar).isEnabled());
        tela.get().findViewById(R.id.btnFechar).performClick();
        aguardarTarefasDoApp();
        return tela;
    }
}
