/*
 * Handles one photo field on a form: taking a picture, saving it to a destination folder, showing
 * it, viewing it and deleting it. The setters must supply the activity, the result and permission
 * launchers, the views and the destination path before use. tirarFoto records the photo name and
 * temp file, then starts CapturaFotoPorCameraController. On success its callback runs
 * onActivityResultFotoTirada, which turns the temp file into the saved photo and refreshes the
 * ImageView. fotoTemp, nomeFoto and fotoCapturada are the state shared between these steps and
 * removerFoto, visualizarFoto and atualizarImageView.
 */
package br.com.fennofen.demander.negocio.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.core.content.FileProvider;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.extensoes.MPicasso;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.CapturaFotoPorCameraController;
import br.com.fennofen.demander.infraestrutura.util.ImageUtil;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.VisualizadorDeImagem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class MyCampoFoto {

    private Activity activity;

    private MyStartActivityResult<Intent, ActivityResult> myStartActivityResult;
    private MyRequestPermissionResult<String, Boolean> myRequestPermissionResult;

    private String pathDestinoFotoTirada;
    private String nomeFoto;

    private TextView tvLabel;
    private ImageButton ibRemoverImagem;
    private ImageButton ibTirarFoto;
    private ImageView ivFotoTirada;

    /**
     * fotoCapturada is the saved photo shown in the field. fotoTemp is the file the camera writes
     * into before processing.
     */
    private File fotoCapturada;
    private File fotoTemp;

    /**
     * Capture errors are shown to the user as an alert on the configured activity.
     */
    private final CapturaFotoPorCameraController.CallbackFotoCapturada callbackFotoCapturada = new CapturaFotoPorCameraController.CallbackFotoCapturada() {
        @Override
        public void sucesso() {
            onActivityResultFotoTirada();
        }

        @Override
        public void erro(Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(activity, e);
        }
    };

    public MyCampoFoto setMyStartActivityResult(MyStartActivityResult<Intent, ActivityResult> myStartActivityResult) {
        this.myStartActivityResult = myStartActivityResult;
        return this;
    }

    public MyCampoFoto setMyRequestPermissionResult(MyRequestPermissionResult<String, Boolean> myRequestPermissionResult) {
        this.myRequestPermissionResult = myRequestPermissionResult;
        return this;
    }

    public MyCampoFoto setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MyCampoFoto setTvLabel(TextView tvLabel) {
        this.tvLabel = tvLabel;
        return this;
    }

    public MyCampoFoto setIvFotoTirada(ImageView ivFotoTirada) {
        this.ivFotoTirada = ivFotoTirada;
        return this;
    }

    public MyCampoFoto setIbTirarFoto(ImageButton ibTirarFoto) {
        this.ibTirarFoto = ibTirarFoto;
        return this;
    }

    public MyCampoFoto setIbRemoverImagem(ImageButton ibRemoverImagem) {
        this.ibRemoverImagem = ibRemoverImagem;
        return this;
    }

    public MyCampoFoto setPathDestinoFotoTirada(String pathDestinoFotoTirada) {
        this.pathDestinoFotoTirada = pathDestinoFotoTirada;
        return this;
    }

    /**
     * Both buttons must have been set, otherwise this throws NullPointerException.
     */
    public void setEnabled(boolean enabled) {
        ibRemoverImagem.setEnabled(enabled);
        ibTirarFoto.setEnabled(enabled);
    }

    public void setTitulo(String label) {
        this.tvLabel.setText(label);
    }

    /**
     * The temp file is created if it is missing so the camera has a target path. The name and temp
     * file are stored before capture because the success callback reads them later.
     */
    public void tirarFoto(String nomeFoto, File fotoTemp) throws Exception {
        if (!fotoTemp.exists()) {
            //noinspection ResultOfMethodCallIgnored
            fotoTemp.createNewFile();
        }
        this.nomeFoto = nomeFoto;
        this.fotoTemp = fotoTemp;

        //Chamar câmera para tirar foto e escrever em 'fotoTemp'
        new CapturaFotoPorCameraController()
                .setActivity(this.activity)
                .setMyRequestPermissionResult(this.myRequestPermissionResult)
                .setMyStartActivityResult(this.myStartActivityResult)
                .setPathFotoTemp(this.fotoTemp.getAbsolutePath())
                .setCallbackFotoCapturada(this.callbackFotoCapturada)
                .executar();
    }

    /**
     * A null fotoTemp means no capture has started, so this returns quietly. Every failure below,
     * including a missing temp file, ends in the catch block and is shown as an alert.
     */
    public void onActivityResultFotoTirada() {
        try {
            if (this.fotoTemp == null) {
                return;
            }

            if (!this.fotoTemp.exists()) {
                throw new Exception(RString.obter(R.string.a_foto_temp_n_o_existe));
            }

            // The temp file is read through a content URI from the app's FileProvider rather than
            // a raw file path.
            Uri uri = FileProvider.getUriForFile(this.activity, "br.com.fennofen.demander3.provider", this.fotoTemp);

            Bitmap thumbnail = MediaStore.Images.Media.getBitmap(
                    this.activity.getContentResolver(), uri);

            // pathDestinoFotoTirada must be set, because new File(null) throws
            // NullPointerException, which is shown as an alert. mkdirs creates any missing
            // folders.
            File destinationFolder = new File(pathDestinoFotoTirada);
            //noinspection ResultOfMethodCallIgnored
            destinationFolder.mkdirs();

            //Compress bitmap before saving it.
            String fotoCapturadaNovoPath = destinationFolder.getAbsolutePath()
                    + "/" + this.nomeFoto + ".png";

            //Rotaciona a imagem se necessário
            thumbnail = ImageUtil.rotacionarImagem(this.fotoTemp, thumbnail);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The bitmap is compressed into memory at quality 75 before it is written, so the
            // saved file holds the compressed bytes.
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, bytes);

            byte[] data = bytes.toByteArray();

            // The stream is closed in finally, so a failed write still releases the file before
            // the alert is shown.
            FileOutputStream out = new FileOutputStream(fotoCapturadaNovoPath);
            try {
                out.write(data);
            } finally {
                out.close();
            }

            //Apaga arquivo temporário e atualiza imagem na tela
            //noinspection ResultOfMethodCallIgnored
            this.fotoTemp.delete();

            //Atualiza imagem.
            this.fotoCapturada = new File(fotoCapturadaNovoPath);
            // The temp file is deleted only after the new file is written, so a failure earlier
            // leaves the capture in place.
            this.atualizarImageView();
        } catch (Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(this.activity, e);
        }
    }

    /**
     * This does nothing when there is no saved photo. The lambda checks again because the files
     * may change while the dialog is open.
     */
    public void removerFoto(Context context) throws Exception {
        if (this.fotoCapturada == null || !this.fotoCapturada.exists()) return;

        //Exibe tela de confirmação para remover a foto
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(R.string.excluir);
        dialog.setMessage(RString.obter(R.string.deseja_excluir_esta_foto));
        dialog.setPositiveButton(R.string.Sim, (dialogEvento, btn) -> {

            if (this.fotoCapturada != null && this.fotoCapturada.exists()) {
                //noinspection ResultOfMethodCallIgnored
                this.fotoCapturada.delete();
            }

            if (this.fotoTemp != null && this.fotoTemp.exists()) {
                //noinspection ResultOfMethodCallIgnored
                this.fotoTemp.delete();
            }

            // fotoCapturada still points at the deleted file, so Picasso loads its error drawable
            // and visualizarFoto then returns early.
            this.atualizarImageView();
        });
        dialog.setNegativeButton(R.string.Nao, null);
        dialog.show();
    }

    /**
     * Only an existing saved photo can be opened in the viewer. podeEditar is passed to
     * VisualizadorDeImagem unchanged.
     */
    public void visualizarFoto(Activity activity, boolean podeEditar) {
        if (this.fotoCapturada == null || !this.fotoCapturada.exists()) return;

        new VisualizadorDeImagem()
                .setActivity(activity)
                .setFoto(this.fotoCapturada)
                .setPodeEditar(podeEditar)
                .executar();
    }

    /**
     * Points the field at a photo already saved at this path and redraws it.
     */
    public void atualizarImageView(String fotoCapturadaNovoPath) {
        this.fotoCapturada = new File(fotoCapturadaNovoPath);
        this.atualizarImageView();
    }

    /**
     * Loading failures show R.drawable.imagem_indisponivel. Exceptions are only passed to
     * MyException.capturarException, not shown to the user.
     */
    public void atualizarImageView() {
        try {

            this.ivFotoTirada.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            MPicasso.getInstance().picasso()
                    .load(this.fotoCapturada)
                    .error(R.drawable.imagem_indisponivel)
                    .into(this.ivFotoTirada);
            this.ivFotoTirada.invalidate();

        } catch (Exception ex) {
            MyException.capturarException(ex);
        }
    }
}
