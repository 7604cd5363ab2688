/*
 * Runs an action that depends on a Permissao, asking for its missing strings through launchers the
 * caller supplies. The chained setters fill the fields, which are all used without null checks, so
 * each must be set before executar. executar asks for the first missing string, and each grant
 * re-enters executar, so the strings are asked one after another until all are granted and the
 * action runs. On a refusal, the rationale check decides between opening the app's settings page
 * and showing only a toast.
 */
package br.com.fennofen.demander.infraestrutura.permissoes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;

import androidx.activity.result.ActivityResult;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.demander.infraestrutura.util.RString;


/**
 * Asks for a Permissao through the Activity Result API, one Android permission string at a time,
 * and runs the action once all of them are granted. A string the user blocked for good sends the
 * user to the app's settings page instead.
 */
public class PermissaoActivityResultAPIController {
    private Activity activity;
    private MyRequestPermissionResult<String, Boolean> requestPermissionResult;
    private MyStartActivityResult<Intent, ActivityResult> myStartActivityResult;
    private Permissao permissao;
    /**
     * Runs either directly from executar or on the return from settings, once every string is
     * granted.
     */
    private Runnable executarSeNaoPrecisaPermissao;

    public PermissaoActivityResultAPIController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PermissaoActivityResultAPIController setRequestPermissionResult(MyRequestPermissionResult<String, Boolean> requestPermissionResult) {
        this.requestPermissionResult = requestPermissionResult;
        return this;
    }

    public PermissaoActivityResultAPIController setMyStartActivityResult(MyStartActivityResult<Intent, ActivityResult> myStartActivityResult) {
        this.myStartActivityResult = myStartActivityResult;
        return this;
    }

    public PermissaoActivityResultAPIController setPermissao(Permissao permissao) {
        this.permissao = permissao;
        return this;
    }

    public PermissaoActivityResultAPIController setExecutarSeNaoPrecisaPermissao(Runnable executarSeNaoPrecisaPermissao) {
        this.executarSeNaoPrecisaPermissao = executarSeNaoPrecisaPermissao;
        return this;
    }

    public void executar() {
        // Nothing is launched when every string is already granted.
        if (permissao.isPermissaoAceita()) {
            executarSeNaoPrecisaPermissao.run();
            return;
        }

        // Only the first string not granted is asked; with fine location missing and coarse
        // granted, fine is asked, and its answer decides what follows.
        for (String permissaoAndroid : permissao.getListaDescricaoPermissoes()) {
            if (ContextCompat.checkSelfPermission(activity, permissaoAndroid) != PackageManager.PERMISSION_GRANTED) {
                solicitar(permissaoAndroid);
                return;
            }
        }
    }

    private void solicitar(String permissaoAndroid) {
        requestPermissionResult.launch(permissaoAndroid, concedida -> {
            // A null answer counts as a refusal.
            if (Boolean.TRUE.equals(concedida)) {
                // Goes on with the next string still missing, or runs the action.
                executar();
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissaoAndroid)) {
                // shouldShowRequestPermissionRationale is false right after a refusal when the
                // platform will not show the dialog again.
                abrirConfiguracoes();
            } else {
                // Nothing is retried here; the user must trigger executar again.
                MyToast.longoComFundoPreto(String.format(RString.obter(R.string.permissao_necessaria_x), permissao.getTitulo()), Gravity.BOTTOM);
            }
        });
    }

    /**
     * The user comes back from the settings page through myStartActivityResult; the action runs
     * if the permission was granted there.
     */
    private void abrirConfiguracoes() {
        MyToast.longoComFundoPreto(String.format(RString.obter(R.string.s_abra_as_configura_es_do_dispositivo_e_habilite_a),
                permissao.getDescricao()), Gravity.BOTTOM);

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // The result code is ignored and every string is checked again; if any is still missing,
        // nothing runs and nothing is shown.
        myStartActivityResult.launch(intent, resultado -> {
            if (permissao.isPermissaoAceita()) {
                executarSeNaoPrecisaPermissao.run();
            }
        });
    }
}
