/*
 * Stores a photo for one field, and must be configured by chaining comContext, comFragment,
 * comHandler and inicializar before execute. The background step decodes temp.jpeg and rotates it
 * with ImageUtil.rotacionarImagem. It then compresses it in memory at JPEG quality 75, writes the
 * bytes to the file that criarArquivoCampoAdicionalFoto returns for the fragment's component name,
 * and deletes the temp file. Any failure goes to ExibirRunableException and yields false, so
 * onPostExecute calls fotoSalva only after a full success.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.base.FragmentStatica;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.ImageUtil;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Stores the photo just taken or picked for an additional photo field: temp.jpeg of the Demander
 * folder, turned upright and compressed (JPEG 75), becomes the field's photo file. The fragment of
 * the field then hears it through fotoSalva.
 */
public class SalvaFotoCampoAuxiliarTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private FragmentStatica.FragmentFoto fragment;
    private Handler handler;
    private ProgressDialog progressDialog;

    public SalvaFotoCampoAuxiliarTask comContext(Context context) {
        this.context = context;
        return this;
    }

    public SalvaFotoCampoAuxiliarTask comFragment(FragmentStatica.FragmentFoto fragment) {
        this.fragment = fragment;
        return this;
    }

    public SalvaFotoCampoAuxiliarTask comHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Call after the com* setters: prepares the wait dialog shown while the photo is stored.
     */
    public SalvaFotoCampoAuxiliarTask inicializar() {
        // comContext must come first, since the dialog is built from the context held at this
        // point. Without inicializar no dialog is shown, but the photo is still stored.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(RString.obter(R.string.aguarde));
        progressDialog.setCancelable(false);
        return this;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null)
            progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            File fotoTemp = new File(DirectoryUtils.DiretorioRaizDemander() + "//temp.jpeg");
            Bitmap foto = BitmapFactory.decodeFile(fotoTemp.getAbsolutePath());
            // decodeFile yields null when the temp file is missing or cannot be decoded. Throwing
            // sends that case down the same error path as any other failure.
            if (foto == null)
                throw new Exception(RString.obter(R.string.a_foto_temp_n_o_existe));

            // Reads the temp file again, so it must run before the delete further down.
            foto = ImageUtil.rotacionarImagem(fotoTemp, foto);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            foto.compress(Bitmap.CompressFormat.JPEG, 75, bytes);

            File arquivoFoto = DirectoryUtils.criarArquivoCampoAdicionalFoto(fragment.getNomeComponente());
            try (FileOutputStream out = new FileOutputStream(arquivoFoto)) {
                out.write(bytes.toByteArray());
            }

            // Reached only after the write succeeded, so on any failure the temp photo is kept.
            fotoTemp.delete();
            return true;
        } catch (Exception e) {
            // Runs on the worker thread, with the handler from comHandler passed along with the
            // error. The false result keeps fotoSalva from being called.
            MetodosBaseActivity.ExibirRunableException(context, e, handler);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean salvou) {
        if (progressDialog != null)
            Util.fecharProgressDialog(context, progressDialog);

        // Boolean.TRUE.equals also covers a null result.
        if (Boolean.TRUE.equals(salvou))
            fragment.fotoSalva();
    }
}
