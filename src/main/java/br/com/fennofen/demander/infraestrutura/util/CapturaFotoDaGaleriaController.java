/*
 * Lets the user pick one image from the device gallery and hands the returned Intent to a
 * callback. executar runs a PermissaoActivityResultAPIController configured with the gallery
 * permission, the two adapters and abrirGaleria as the action to run. abrirGaleria then launches a
 * picker through the MyStartActivityResult adapter. Errors from either step are sent to
 * CallbackFotoCapturada.erro, so the callback must be set before executar.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;

import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.infraestrutura.permissoes.Permissao;
import br.com.fennofen.demander.infraestrutura.permissoes.PermissaoActivityResultAPIController;

public class CapturaFotoDaGaleriaController {

    private Activity activity;
    private String pathFotoTemp;
    private CallbackFotoCapturada callbackFotoCapturada;
    private MyStartActivityResult<Intent, ActivityResult> myStartActivityResult;
    private MyRequestPermissionResult<String, Boolean> myRequestPermissionResult;

    public CapturaFotoDaGaleriaController setMyRequestPermissionResult(MyRequestPermissionResult<String, Boolean> myRequestPermissionResult) {
        this.myRequestPermissionResult = myRequestPermissionResult;
        return this;
    }

    public CapturaFotoDaGaleriaController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CapturaFotoDaGaleriaController setPathFotoTemp(String nomeArquivoFoto) {
        this.pathFotoTemp = nomeArquivoFoto;
        return this;
    }

    public CapturaFotoDaGaleriaController setCallbackFotoCapturada(CallbackFotoCapturada callbackFotoCapturada) {
        this.callbackFotoCapturada = callbackFotoCapturada;
        return this;
    }

    public CapturaFotoDaGaleriaController setMyStartActivityResult(MyStartActivityResult<Intent, ActivityResult> myStartActivityResult) {
        this.myStartActivityResult = myStartActivityResult;
        return this;
    }

    /**
     * abrirGaleria is passed as the action the permission controller runs; errors thrown while
     * setting it up go to erro.
     */
    public void executar() {
        try {
            new PermissaoActivityResultAPIController()
                    .setActivity(activity)
                    .setRequestPermissionResult(myRequestPermissionResult)
                    .setMyStartActivityResult(myStartActivityResult)
                    .setPermissao(Permissao.ACCESS_GALLERY())
                    .setExecutarSeNaoPrecisaPermissao(this::abrirGaleria)
                    .executar();
        } catch (Exception erro) {
            callbackFotoCapturada.erro(erro);
        }
    }

    private void abrirGaleria() {
        try {
            Intent intent;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            }

            myStartActivityResult.launch(intent, result -> {
                // A cancelled or failed pick, or a result without a URI, returns silently and
                // neither sucesso nor erro is called.
                if (result == null || result.getResultCode() != Activity.RESULT_OK) return;

                Intent dados = result.getData();
                if (dados == null || dados.getData() == null) return;

                // The whole Intent is passed on, and the selected image URI is read from its
                // getData.
                callbackFotoCapturada.sucesso(dados);
            });
        } catch (Exception ex) {
            callbackFotoCapturada.erro(ex);
        }
    }

    /**
     * sucesso receives the picker's result Intent; erro receives exceptions from the permission or
     * launch step.
     */
    public interface CallbackFotoCapturada {
        public void sucesso(Intent uriImagemGaleria);
        public void erro(Exception erro);
    }
}
