/*
 * Takes a photo with the camera app, which writes it straight to the file at pathFotoTemp, then
 * signals completion through a callback that carries no image data. executar runs a
 * PermissaoActivityResultAPIController with the camera permission and abrirCamera as its action.
 * abrirCamera makes sure the target file exists and passes a FileProvider content URI for it as
 * EXTRA_OUTPUT. The caller then reads the photo from that path after sucesso.
 */
package br.com.fennofen.demander.infraestrutura.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResult;
import androidx.core.content.FileProvider;

import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.infraestrutura.permissoes.Permissao;
import br.com.fennofen.demander.infraestrutura.permissoes.PermissaoActivityResultAPIController;

import java.io.File;

public class CapturaFotoPorCameraController {

    private Activity activity;
    private String pathFotoTemp;
    private CallbackFotoCapturada callbackFotoCapturada;
    private MyStartActivityResult<Intent, ActivityResult> myStartActivityResult;
    private MyRequestPermissionResult<String, Boolean> myRequestPermissionResult;

    public CapturaFotoPorCameraController setMyRequestPermissionResult(MyRequestPermissionResult<String, Boolean> myRequestPermissionResult) {
        this.myRequestPermissionResult = myRequestPermissionResult;
        return this;
    }

    public CapturaFotoPorCameraController setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Must be set before executar, because abrirCamera builds its target File from this path.
     */
    public CapturaFotoPorCameraController setPathFotoTemp(String nomeArquivoFoto) {
        this.pathFotoTemp = nomeArquivoFoto;
        return this;
    }

    public CapturaFotoPorCameraController setCallbackFotoCapturada(CallbackFotoCapturada callbackFotoCapturada) {
        this.callbackFotoCapturada = callbackFotoCapturada;
        return this;
    }

    public CapturaFotoPorCameraController setMyStartActivityResult(MyStartActivityResult<Intent, ActivityResult> myStartActivityResult) {
        this.myStartActivityResult = myStartActivityResult;
        return this;
    }

    public void executar() {
        try {
            new PermissaoActivityResultAPIController()
                    .setActivity(activity)
                    .setRequestPermissionResult(myRequestPermissionResult)
                    .setMyStartActivityResult(myStartActivityResult)
                    .setPermissao(Permissao.ACCESS_CAMERA())
                    .setExecutarSeNaoPrecisaPermissao(this::abrirCamera)
                    .executar();
        } catch (Exception erro) {
            callbackFotoCapturada.erro(erro);
        }
    }

    private void abrirCamera() {
        try {
            File arquivoFoto = new File(pathFotoTemp);

            // An empty file is created if it is missing, so that a content URI can be made for it
            // before the capture.
            if (!arquivoFoto.exists()) {
                arquivoFoto.createNewFile();
            }

            Intent mCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Passing EXTRA_OUTPUT makes the camera save the full image to this URI instead of
            // returning it in the result Intent.
            mCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, "br.com.fennofen.demander3.provider", arquivoFoto));

            myStartActivityResult.launch(mCameraIntent, result -> {

                // Cancelling or failing the capture returns without calling either callback.
                if (result.getResultCode() != Activity.RESULT_OK) {
                    return;
                }

                // No data is passed on; the captured image is in the file at pathFotoTemp.
                callbackFotoCapturada.sucesso();
            });

        } catch (Exception e) {
            // Catches IOException from createNewFile and IllegalArgumentException from
            // getUriForFile when the file is not under a path the provider exposes.
            callbackFotoCapturada.erro(e);
        }
    }

    public interface CallbackFotoCapturada {
        void sucesso();
        void erro(Exception erro);
    }
}
