/*
 * Application entry point that sets up process-wide services and holds shared state for screens.
 * onCreate first hooks a per-activity registration. It then starts crash reporting, Realm,
 * dependency loading and the Flutter engine cache, in that order, and records whether the Flutter
 * step succeeded; screens read that result through isFlutterIncompativel. The client record is
 * cached in a static field and reloaded on demand.
 */
package br.com.fennofen.demander.aplicacao.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import br.com.fennofen.demander.dominio.sqlite.DAO.ClienteFennofenDAO;
import br.com.fennofen.demander.dominio.sqlite.model.ClienteFennofen;
import br.com.fennofen.demander.flutter.base.MyFlutterEngineCache;
import br.com.fennofen.demander.infraestrutura.Dependencia;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.RegistradorVoltarNativo;
import br.com.fennofen.framework.base.MyBaseApplication;

/**
 * Starts crash reporting, Realm, dependencies and the Flutter engine cache, and holds the cached
 * ClienteFennofen.
 */
public class MyApplication extends MyBaseApplication {
    private static ClienteFennofen clienteFennofen;
    /**
     * One-shot flag checked in onCreate. While it is false, the photo path adjustment is skipped.
     */
    public static Boolean ajustarPathFotoCamposAux560 = false;
    /**
     * Stays null until the Flutter step in onCreate runs. isFlutterIncompativel treats null as
     * incompatible, since the engine cache was not initialized.
     */
    public static Boolean flutterIncompativel;

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before the try block, so the activity hook stays in place even if a later
        // startup step fails.
        registrarVoltarNativoNasTelas();

        // Any Throwable from these steps stops the remaining ones and is shown as a toast. If it
        // is thrown before the Flutter step, flutterIncompativel stays null.
        try {
            MyException.iniciarCrashlytics();
            RealmUtils.iniciarRealmDefault();

            Dependencia.carregarDependencias();

            try {
                // A failure here only marks Flutter as incompatible; startup continues with the
                // photo path step.
                new MyFlutterEngineCache().inicializarCache(this);
                flutterIncompativel = false;
            } catch (Exception e) {
                flutterIncompativel = true;
            }

            if (ajustarPathFotoCamposAux560) {
                // Cleared before the adjustment runs, so the flag does not stay true even if the
                // adjustment throws.
                ajustarPathFotoCamposAux560 = false;
                DirectoryUtils.ajustarPathFotoCamposAux560();
            }
        } catch (Throwable throwable) {
            Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loaded on first use from the stored client id. A null lookup is not cached, so it is retried
     * on each call. resetarClienteFennofen forces a reload.
     */
    public static ClienteFennofen getClienteFennofen() {
        if (clienteFennofen == null) {
            clienteFennofen = ClienteFennofenDAO.getInstance().FindOneByCodigo(Preferences.getPreference(Preferences.Config.IdClienteFennofen));
        }
        return clienteFennofen;
    }

    public static boolean isFlutterIncompativel() {
        return flutterIncompativel == null || flutterIncompativel;
    }

    /**
     * The next getClienteFennofen call reads the client again from the stored id.
     */
    public static void resetarClienteFennofen() {
        clienteFennofen = null;
    }

    private void registrarVoltarNativoNasTelas() {
        // Only onActivityCreated acts: each activity created from now on is passed to
        // RegistradorVoltarNativo.registrar. The other callbacks are empty.
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                RegistradorVoltarNativo.registrar(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached, which is before onCreate, so classes
        // from secondary dex files can load.
        MultiDex.install(this);
    }
}
