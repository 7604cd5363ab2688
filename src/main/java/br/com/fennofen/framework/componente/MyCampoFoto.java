/*
 * A form field that captures, shows and removes one photo kept in an image directory, and reads
 * and writes its value as a JSON record. Taking a photo or opening the viewer first adds a
 * headless FragmentFoto to the activity's fragment manager. The camera or ActVisualizarFoto is
 * then started from that fragment, which is handed executarAoFinal so the resulting file is
 * reloaded through setText. setText turns a photo name into the displayed image. definirValor and
 * obterValorDoCampo load and emit the JSON kept in jsonDados. The builder-style setters such as
 * comDiretorioImagens must run before the user taps the buttons, because every file lookup uses
 * that directory.
 */
package br.com.fennofen.framework.componente;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.activities.ActVisualizarFoto;
import br.com.fennofen.framework.base.FragmentStatica;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.ui.Messages;
import br.com.fennofen.framework.util.FileUtils;
import br.com.fennofen.framework.util.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCampoFoto extends RelativeLayout implements ICampoValidavel {

    private boolean required = false;

    private String textLabel = "Texto";
    /**
     * Photo name with any ".jpeg"/".jpg" removed by setText. It is the key passed to FileUtils for
     * every lookup, and an empty value means the field holds no photo.
     */
    private String nomeFoto = "";

    private TextView tvLabel;

    private ImageView ivFotoTirada;

    private ImageButton ibTirarFoto, ibRemoverImagem;

    /**
     * Used to tag the fragments added per field and handed to FragmentFoto. executarAoFinal also
     * uses it to find the freshly captured file.
     */
    private String nomeComponente = "";

    /**
     * Evaluated during construction, so the view's context must be a FragmentActivity; any other
     * context makes the cast throw and the field cannot be created.
     */
    private final FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();

    private FragmentStatica.FragmentFoto auxiliary;

    /**
     * Set from the "enviado" value in definirValor. setText reads it to show the unavailable-photo
     * placeholder when the local file is gone.
     */
    private boolean fotoJaEnviada = false;

    private boolean podeEditar = true;

    private File diretorioImagens;

    /**
     * Forwarded to the viewer fragment and sent to ActVisualizarFoto as "podeEditar"; only
     * comBotaoEdicao turns it on.
     */
    private boolean botaoEdicaoFoto = false;

    /**
     * JSON do componente
     */
    private String jsonDados;

    private Handler handler;

    public MyCampoFoto comHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    public MyCampoFoto comDiretorioImagens(File file) {
        this.diretorioImagens = file;
        return this;
    }


    public MyCampoFoto comBotaoEdicao() {
        this.botaoEdicaoFoto = true;
        return this;
    }

    /**
     * Only enables or disables the two buttons; the image tap that opens the viewer stays active
     * either way.
     */
    public MyCampoFoto setPodeEditar(boolean isPodeEditar) {
        this.podeEditar = isPodeEditar;
        ibRemoverImagem.setEnabled(isPodeEditar);
        ibTirarFoto.setEnabled(isPodeEditar);
        return this;
    }

    /**
     * Se existe foto inserida
     *
     * @return boolean
     */
    public boolean hasImage() {
        // True only when a drawable is shown, a BitmapDrawable still holds a bitmap, and nomeFoto
        // is non-empty. After limpar the drawable may remain, but the empty name makes this return
        // false.
        Drawable drawable = ivFotoTirada.getDrawable();
        boolean hasImage = (drawable != null);
        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }
        return hasImage && !Util.isEmpty(nomeFoto);
    }

    public MyCampoFoto(Context context) {
        super(context);
        initializeViews(context);
    }

    public MyCampoFoto(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initializeViews(context);
    }

    public MyCampoFoto(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.my_campo_foto, this);

        //////GALERIA DE FOTOS
        //Preparando componente que carrega foto
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();

        // 52428800 bytes is 50 × 1024 × 1024, so both the memory cache and the disk cache are
        // capped at 50 MiB, with five loader threads.
        config = new ImageLoaderConfiguration.Builder(getContext()).defaultDisplayImageOptions(defaultOptions)
                .memoryCacheSize(52428800).diskCacheSize(52428800).threadPoolSize(5).build();
        //////GALERIA DE FOTOS

        tvLabel = (TextView) findViewById(R.id.tvLabel);
        tvLabel.setText(textLabel);

        ivFotoTirada = (ImageView) findViewById(R.id.ivFotoTirada);
        // Starts hidden; setText makes it visible once a file or the placeholder is displayed.
        ivFotoTirada.setVisibility(View.INVISIBLE);
        ivFotoTirada.setOnClickListener(clickVisualizarFoto);

        ibTirarFoto = (ImageButton) findViewById(R.id.ibTirarFoto);
        ibTirarFoto.setOnClickListener(clickTirarFoto);

        ibRemoverImagem = (ImageButton) findViewById(R.id.ibRemoverImagem);
        ibRemoverImagem.setOnClickListener(clickRemoverImagem);

        // Preparando ImageLoader
        mImageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so every MyCampoFoto shares one loader and
        // configuration.
        mImageLoader.init(config);

    }

    private View.OnClickListener clickTirarFoto = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tirarFoto();
        }
    };

    /**
     * Visualizar Foto
     */

    private View.OnClickListener clickVisualizarFoto = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //Só ativa o clique quando possuir foto

            if (FileUtils.arquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens)) {
                // The fragment must be added and the transaction executed before
                // startActivityForResult, because a fragment can only start activities once it is
                // attached.
                auxiliary = new FragmentStatica.FragmentFoto();
                auxiliary
                        .comNomeComponente(nomeComponente)
                        .comContext(getContext())
                        .comHandler(handler)
                        .comFragmentManager(fm)
                        .comDiretorioImagens(diretorioImagens)
                        .comHabilitarBotaoEdicao(botaoEdicaoFoto)
                        .comRunnable(executarAoFinal);
                // The component name in the tag gives each field on the same screen its own
                // fragment.
                fm.beginTransaction().add(auxiliary, "FRAG_VISUALIZAR_FOTO_" + getNomeComponente()).commit();
                fm.executePendingTransactions();

                Intent intent = new Intent(getContext(), ActVisualizarFoto.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("arquivo", FileUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens));
                intent.putExtras(bundle);

                intent.putExtra("visualizar", true);
                intent.putExtra("podeEditar", botaoEdicaoFoto);
                intent.putExtra("titulo", "Visualizar imagem");
                // Request code 20 is used here and 10 for the camera, so the two requests arrive
                // at the fragment with different codes.
                auxiliary.startActivityForResult(intent, 20);

            } else {
                Messages.ExibeAlertDialog(getContext(),
                        getContext().getString(R.string.alerta),
                        getContext().getString(R.string.sem_foto_para_exibir));
            }
        }
    };

    private View.OnClickListener clickRemoverImagem = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When there is a name, the label text is appended to the confirmation question; "Sim"
            // runs removerImagemClickSim, and the other button has no listener, so it just closes
            // the dialog.
            if (!Util.isEmpty(nomeFoto))
                Messages.ExibeAlertDialog(getContext(),
                        getContext().getString(R.string.remover_imagem),
                        getContext().getString(R.string.deseja_remover_imagem)
                                + tvLabel.getText().toString() + "?", true, "Sim",
                        removerImagemClickSim, "Nï¿½o", null);
            else
                Messages.ExibeAlertDialog(getContext(),
                        getContext().getString(R.string.alerta),
                        getContext().getString(R.string.sem_imagem_para_remover));

        }
    };


    /**
     * Dialog de confirmacao remover imagem sim.
     */
    private DialogInterface.OnClickListener removerImagemClickSim = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The delete runs before setText(""), so it looks up the file under the current
            // photo name.
            if (FileUtils.arquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens))
                FileUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens).delete();

            // setText("") empties nomeFoto and may still show the placeholder when fotoJaEnviada
            // is set. Clearing the drawable afterwards makes hasImage return false in either case.
            setText("");
            ivFotoTirada.setImageDrawable(null);
        }
    };

    private Runnable executarAoFinal = new Runnable() {
        @Override
        public void run() {
            // The captured file is looked up by component name, not by the previous photo name.
            // setText then strips the extension, so a file "x.jpeg" becomes nomeFoto "x".
            File fileTemp = FileUtils.fileArquivoCampoAdicionalFotoExiste(nomeComponente, diretorioImagens);
            setText(fileTemp.getName());
        }
    };

    private ImageLoader mImageLoader;
    ImageLoaderConfiguration config;

    /**
     * Handed only to the capture fragment. It rewrites "enviado" to "0" in the stored JSON so the
     * next obterValorDoCampo reports the new photo as not yet sent, while fotoJaEnviada is left
     * unchanged.
     */
    private Runnable atualizarFotoParaEnviar = new Runnable() {
        @Override
        public void run() {
            try {
                if (jsonDados == null || Util.isEmpty(jsonDados))
                    return;

                JSONObject json = new JSONObject(jsonDados);
                json.put("enviado", "0");
                jsonDados = json.toString();
            } catch (Exception e) {
                Messages.ExibeExceptionAlert(getContext(), e);
            }
        }
    };

    private Runnable atualizarImagem = new Runnable() {
        @Override
        public void run() {
            if (FileUtils.arquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens)) {
                mImageLoader.displayImage("file:////" + FileUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens).getAbsolutePath(), ivFotoTirada);
                ivFotoTirada.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Replaces both the stored listener and the one on the button, so the default tirarFoto
     * behaviour no longer runs.
     */
    public void setTirarFotoClick(View.OnClickListener listener) {
        this.clickTirarFoto = listener;
        ibTirarFoto.setOnClickListener(listener);
    }

    private void tirarFoto() {
        try {
            auxiliary = new FragmentStatica.FragmentFoto();
            auxiliary
                    .comNomeComponente(nomeComponente)
                    .comContext(getContext())
                    .comHandler(handler)
                    .comFragmentManager(fm)
                    .comDiretorioImagens(diretorioImagens)
                    .comAtualizarFotoParaEnviar(atualizarFotoParaEnviar)
                    .comRunnable(executarAoFinal);

            // Same attach-before-start order as the viewer, with a distinct tag prefix so capture
            // and viewer fragments of one field do not share a tag.
            fm.beginTransaction().add(auxiliary, "FRAG_TIRAR_FOTO_" + getNomeComponente()).commit();
            fm.executePendingTransactions();

            Intent intentTakePictureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intentTakePictureImage.resolveActivity(getContext().getPackageManager()) != null) {

                // The camera writes into a fixed temp.jpeg inside diretorioImagens. If
                // comDiretorioImagens was never called, this line throws and the catch shows the
                // exception.
                File fileTemp = new File(diretorioImagens.getAbsolutePath() + "//temp.jpeg");

                // The file is created before its Uri is passed as EXTRA_OUTPUT. If no camera
                // activity resolves, nothing is launched and the field keeps its current photo.
                if (!fileTemp.exists())
                    fileTemp.createNewFile();

                intentTakePictureImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTemp));
                auxiliary.startActivityForResult(intentTakePictureImage, 10);

            }
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    public void setRequired() {
        required = true;
    }

    public void setRequired(boolean isRequired) {
        required = isRequired;
    }

    /**
     * @return the nomeComponente
     */
    public String getNomeComponente() {
        return nomeComponente;
    }

    /**
     * @param nomeComponente the nomeComponente to set
     */
    public void setNomeComponente(String nomeComponente) {
        this.nomeComponente = nomeComponente;
    }

    public boolean isRequired() {
        return required;
    }

    public void setTextLabel(String newTextLabel) {
        textLabel = newTextLabel;
        tvLabel.setText(newTextLabel);
    }

    @Override
    public String getTextLabel() {
        return textLabel;
    }

    public void setText(String texto) {

        // Removes every occurrence of ".jpeg" and ".jpg", not only a trailing one, e.g. "foto.jpg"
        // → "foto". A null argument throws here.
        nomeFoto = texto.replace(".jpeg", "").replace(".jpg", "");

        // First branch: the local file exists and is shown. Second: it is gone but the record was
        // marked sent, so a placeholder is shown. Otherwise the image is hidden.
        if (FileUtils.arquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens)) {
            mImageLoader.displayImage("file:////" + FileUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto, diretorioImagens).getAbsolutePath(), ivFotoTirada);
            ivFotoTirada.setVisibility(View.VISIBLE);
        } else /*Caso a foto ja tenha sido enviada*/ if (fotoJaEnviada) {
            mImageLoader.displayImage("drawable://" + R.drawable.foto_indisponivel, ivFotoTirada);
            ivFotoTirada.setVisibility(View.VISIBLE);
        } else {
            ivFotoTirada.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Unlike removing the image, this leaves the file, the drawable and jsonDados untouched. A
     * later obterValorDoCampo therefore returns the old record with an empty nomeFoto.
     */
    public void limpar() {
        nomeFoto = "";
        ivFotoTirada.setVisibility(View.INVISIBLE);

    }

    public String getText() {
        return nomeFoto;
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A field counts as unfilled only when it is required, visible, and has a null or empty photo
     * name. Hidden or optional fields always pass.
     */
    @Override
    public boolean isCampoObrigatorioNaoPreenchido() {
        if (!isRequired())
            return false;
        if (this.getVisibility() != VISIBLE)
            return false;
        if (getText() == null)
            return true;
        if (getText().equals(""))
            return true;
        return false;
    }

    public String obterNomeComponente() {
        return nomeComponente;
    }

    public void definirValor(String JSON) {
        try {

            // Null or empty input returns early and leaves the current photo and record as they
            // were.
            if (JSON == null || Util.isEmpty(JSON))
                return;

            JSONObject jsonObject = new JSONObject(JSON);

            // The record is saved before the keys are read. If "enviado" or "nomeFoto" is missing,
            // getString throws, the error is shown, and jsonDados still holds the new record while
            // the displayed photo is unchanged.
            jsonDados = jsonObject.toString();

            // The flag follows each loaded record, so a later record with "0" clears it.
            fotoJaEnviada = jsonObject.getString("enviado").equals("1");

            // Example: {"enviado":"1","nomeFoto":"a.jpg"} sets fotoJaEnviada, sets nomeFoto to
            // "a", and shows the placeholder if file "a" is no longer on disk.
            setText(jsonObject.getString("nomeFoto"));
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    public String obterValorDoCampo() {
        try {
            JSONObject jsonObject = new JSONObject();

            // These defaults survive only when no record was loaded. Otherwise the stored JSON
            // replaces the whole object, keeping its own "enviado" and "extensao".
            jsonObject.put("enviado", "0");
            jsonObject.put("extensao", ".jpg");

            if (jsonDados != null && !Util.isEmpty(jsonDados)) {
                jsonObject = new JSONObject(jsonDados);
            }

            // The current name always overwrites the stored one, e.g. after a new capture
            // {"enviado":"1","nomeFoto":"old"} combined with atualizarFotoParaEnviar yields
            // {"enviado":"0","nomeFoto":"new"}.
            jsonObject.put("nomeFoto", nomeFoto);
            return jsonObject.toString();
        } catch (JSONException e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
        // Reached only after a JSONException, so callers get an empty string rather than a partial
        // record.
        return "";
    }
}
