/*
 * Holds one photo for a form: the user takes it with the camera or, when allowed, picks it from
 * the gallery, and can then view or remove it. Each capture attaches a headless
 * FragmentStatica.FragmentFoto to the FragmentManager, runs the camera or gallery controller into
 * a temp.jpeg file and starts SalvaFotoCampoAuxiliarTask. The fragment's executarAoFinal runnable
 * then passes the stored file name to setText. setText strips the extension into nomeFoto and
 * shows the local file, or downloads a photo already marked as sent. definirValor and
 * obterValorDoCampo exchange the value as JSON with keys enviado, extensao and nomeFoto, and
 * jsonDados carries it between them.
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.MyRequestPermissionResult;
import br.com.fennofen.demander.aplicacao.adapter.MyStartActivityResult;
import br.com.fennofen.demander.aplicacao.base.FragmentStatica;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.extensoes.MPicasso;
import br.com.fennofen.demander.aplicacao.tasks.BaixarFotoCampoAdicionalTask;
import br.com.fennofen.demander.aplicacao.tasks.SalvaFotoCampoAuxiliarTask;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.CapturaFotoDaGaleriaController;
import br.com.fennofen.demander.infraestrutura.util.CapturaFotoPorCameraController;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.VisualizadorDeImagem;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.ui.Messages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CampoAdicFoto extends RelativeLayout implements ICampoValidavel, ICampoAuxiliar {

    private boolean required        = false;
    private String  textLabel       = "Texto";
    private String  nomeFoto        = "";

    private String nomeComponente = "";

    private ImageView ivFotoTirada;
    private ImageButton ibTirarFoto;
    private ImageButton ibRemoverImagem;
    private FragmentStatica.FragmentFoto auxiliary;
    private TextView tvLabel;

    /**
     * FragmentManager of the hosting activity, used to attach the helper fragment before a capture
     * or a view.
     */
    private FragmentManager fm;
    private Handler handler;

    /**
     * Last JSON received by definirValor, possibly re-marked as unsent by atualizarFotoParaEnviar;
     * obterValorDoCampo starts from it, so any keys besides nomeFoto survive.
     */
    private String jsonDados;
    /**
     * Becomes true when definirValor reads enviado "1"; setText then downloads a photo that is
     * missing locally, where otherwise it would hide the preview.
     */
    private boolean fotoJaEnviada = false;

    private MyStartActivityResult<Intent, ActivityResult> myStartActivityResult;
    private MyRequestPermissionResult<String, Boolean> myRequestPermissionResult;

    private boolean podeEditar = true;
    private boolean permiteObterDaGaleria = false;

    public CampoAdicFoto(Context context) {
        super(context);
        initializeViews(context);
    }

    public CampoAdicFoto(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CampoAdicFoto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    /**
     * Builder-style setters return this so they can be chained after construction; the handler and
     * the two adapters are passed on to the helper fragment, the controllers and the tasks.
     */
    public CampoAdicFoto comHandler(Handler handler){
        this.handler = handler;
        return this;
    }

    /**
     * The flag also reaches VisualizadorDeImagem when a photo is opened, in addition to enabling
     * or disabling the take and remove buttons.
     */
    public CampoAdicFoto setPodeEditar(boolean podeEditar) {
        this.podeEditar = podeEditar;
        ibRemoverImagem.setEnabled(podeEditar);
        ibTirarFoto.setEnabled(podeEditar);
        return this;
    }

    public CampoAdicFoto permiteObterDaGaleria(){
        permiteObterDaGaleria = true;
        return this;
    }

    public CampoAdicFoto setMyStartActivityResult(MyStartActivityResult<Intent, ActivityResult> myStartActivityResult){
        this.myStartActivityResult = myStartActivityResult;
        return this;
    }

    public CampoAdicFoto setMyRequestPermissionResult(MyRequestPermissionResult<String, Boolean> myRequestPermissionResult){
        this.myRequestPermissionResult = myRequestPermissionResult;
        return this;
    }

    /**
     * The preview starts INVISIBLE until setText finds a photo. The cast of getContext to
     * FragmentActivity means this view must be created with such an activity as context, or
     * construction fails with ClassCastException.
     */
    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.campo_adic_foto, this);

        tvLabel  = findViewById(R.id.tvLabel);
        tvLabel.setText(textLabel);

        ivFotoTirada  = findViewById(R.id.ivFotoTirada);
        ivFotoTirada.setVisibility(INVISIBLE);
        ivFotoTirada.setOnClickListener(clickVisualizarFoto);

        ibTirarFoto = findViewById(R.id.ibTirarFoto);
        ibTirarFoto.setOnClickListener(clickTirarFoto);

        ibRemoverImagem = findViewById(R.id.ibRemoverImagem);
        ibRemoverImagem.setOnClickListener(clickRemoverImagem);

        fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
    }

    private final OnClickListener clickTirarFoto = view -> {
        escolherImagemDaGaleriaOuTirarFoto();
    };

    /**
     * A new helper fragment is built for each capture and added under a tag made from the
     * component name. executePendingTransactions runs the add at once, so the fragment is attached
     * before auxiliary.getActivity() is handed to the controllers below.
     */
    private void escolherImagemDaGaleriaOuTirarFoto(){
        try {
            auxiliary = new FragmentStatica.FragmentFoto();
            auxiliary.comNomeComponente(nomeComponente)
                    .comContext(getContext())
                    .comHandler(handler)
                    .comFragmentManager(fm)
                    .comAtualizarFotoParaEnviar(atualizarFotoParaEnviar)
                    .comRunnable(executarAoFinal);
            fm.beginTransaction().add(auxiliary, "FRAG_TIRAR_FOTO_" + getNomeComponente()).commit();
            fm.executePendingTransactions();

            if(permiteObterDaGaleria)
                solicitarDialogEscolhaDaImagemOuFoto();
            else tirarFoto();

        } catch (Exception e){
            MetodosBaseActivity.ExibeExceptionAlert(auxiliary.getContext(), e);
        }
    }

    /**
     * The positive button leads to the gallery and the negative button to the camera.
     */
    private void solicitarDialogEscolhaDaImagemOuFoto() throws Exception {

        AlertDialog.Builder build = new AlertDialog.Builder(getContext());

        build.setTitle("Escolher imagem");
        build.setMessage(RString.obter(R.string.tirar_foto_com_camera_ou_escolher_da_galeria));
        build.setPositiveButton(RString.obter(R.string.geleria), (dialog, which) -> escolherImagemDaGaleria());
        build.setNegativeButton(RString.obter(R.string.camera), (dialog, which) -> tirarFoto());
        build.show();
    }

    /**
     * The gallery controller returns the chosen image to callbackImagemDaGaleria, which writes it
     * to the same temp.jpeg path the camera uses.
     */
    private void escolherImagemDaGaleria(){
        new CapturaFotoDaGaleriaController()
                .setActivity(auxiliary.getActivity())
                .setMyRequestPermissionResult(myRequestPermissionResult)
                .setMyStartActivityResult(myStartActivityResult)
                .setPathFotoTemp(DirectoryUtils.DiretorioRaizDemander() + "//temp.jpeg")
                .setCallbackFotoCapturada(callbackImagemDaGaleria)
                .executar();
    }

    /**
     * Makes sure temp.jpeg exists in the root directory, then gives its absolute path to the
     * camera controller as the output file. On success callbackFotoCapturada starts the save task.
     */
    private void tirarFoto(){
        try {
            File.createTempFile(
                    "foto",  /* prefix */
                    "jpeg",         /* suffix */
                    DirectoryUtils.DiretorioRaizDemander()      /* directory */
            );

            File fotoTemp = new File(DirectoryUtils.DiretorioRaizDemander()+"//temp.jpeg");
            if(!fotoTemp.exists()){
                fotoTemp.createNewFile();
            }

            MyException.capturarErroDeSingletomPerdida("tirarFoto()");

            new CapturaFotoPorCameraController()
                    .setActivity(auxiliary.getActivity())
                    .setMyRequestPermissionResult(myRequestPermissionResult)
                    .setMyStartActivityResult(myStartActivityResult)
                    .setPathFotoTemp(fotoTemp.getAbsolutePath())
                    .setCallbackFotoCapturada(callbackFotoCapturada)
                    .executar();

        } catch (Exception e){
            MetodosBaseActivity.ExibeExceptionAlert(auxiliary.getContext(), e);
        }
    }

    /**
     * Decodes the picked image from its content Uri and re-encodes it as JPEG at quality 75 into
     * temp.jpeg. It then starts the same save task as the camera path, so both sources end in one
     * flow; a null bitmap stops here with no message.
     */
    private final CapturaFotoDaGaleriaController.CallbackFotoCapturada callbackImagemDaGaleria = new CapturaFotoDaGaleriaController.CallbackFotoCapturada() {
        @Override
        public void sucesso(Intent data) {
            try {
                Uri selectedImage = data.getData();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);

                if(bitmap == null)
                    return;

                String filePathName = DirectoryUtils.DiretorioRaizDemander() + "//temp.jpeg";

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
                byte[] byteArray = bytes.toByteArray();

                // try-with-resources closes the stream even when write fails; the outer catch
                // shows that failure.
                try (FileOutputStream fo = new FileOutputStream(filePathName)) {
                    fo.write(byteArray);
                }

                SalvaFotoCampoAuxiliarTask salvaFotoAssinaturaTask = new SalvaFotoCampoAuxiliarTask();
                salvaFotoAssinaturaTask.comContext(auxiliary.getContext())
                        .comFragment(auxiliary)
                        .comHandler(handler)
                        .inicializar()
                        .execute();

            } catch (Exception e) {
                MetodosBaseActivity.ExibeExceptionAlert(auxiliary.getContext(), e);
            }
        }

        @Override
        public void erro(Exception e) {
            MetodosBaseActivity.ExibeExceptionAlert(auxiliary.getContext(), e);
        }
    };

    /**
     * The camera has already written straight to the temp path, so success only needs the save
     * task.
     */
    private final CapturaFotoPorCameraController.CallbackFotoCapturada callbackFotoCapturada = new CapturaFotoPorCameraController.CallbackFotoCapturada() {
        @Override
        public void sucesso() {

            MyException.capturarErroDeSingletomPerdida("callbackFotoCapturada.sucesso");

            SalvaFotoCampoAuxiliarTask salvaFotoAssinaturaTask = new SalvaFotoCampoAuxiliarTask();
            salvaFotoAssinaturaTask.comContext(auxiliary.getContext())
                    .comFragment(auxiliary)
                    .comHandler(handler)
                    .inicializar()
                    .execute();
        }

        @Override
        public void erro(Exception e) {
            MyException.capturarErroDeSingletomPerdida("callbackFotoCapturada.erro -> " + e.getMessage());
            MetodosBaseActivity.ExibeExceptionAlert(auxiliary.getContext(), e);
        }
    };

    /**
     * Viewing needs the photo file on disk. A fresh helper fragment is attached, this time without
     * atualizarFotoParaEnviar, and then VisualizadorDeImagem opens with request code 20 and the
     * current edit flag. With no file, an alert is shown.
     */
    private final OnClickListener clickVisualizarFoto = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(DirectoryUtils.arquivoCampoAdicionalFotoExiste(nomeFoto)) {
                auxiliary = new FragmentStatica.FragmentFoto();
                auxiliary.comNomeComponente(nomeComponente)
                        .comContext(getContext())
                        .comHandler(handler)
                        .comFragmentManager(fm)
                        .comRunnable(executarAoFinal);
                fm.beginTransaction().add(auxiliary, "FRAG_VISUALIZAR_FOTO_" + getNomeComponente()).commit();
                fm.executePendingTransactions();

                new VisualizadorDeImagem()
                        .setActivity(auxiliary.getActivity())
                        .setFoto(DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto))
                        .setPodeEditar(podeEditar)
                        .setRequestCodeForResult(20)
                        .executar();

            }else
                Messages.ExibeAlertDialog(getContext(), getContext().getString(R.string.alerta), getContext().getString(R.string.nao_ha_nenhuma_foto_para_exibir));
        }
    };

    /**
     * An empty nomeFoto means there is nothing to remove. Otherwise a confirmation names the
     * field's label, and only the Sim button has a listener.
     */
    private final OnClickListener clickRemoverImagem = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(Util.isEmpty(nomeFoto)){
                Messages.ExibeAlertDialog(getContext(), getContext().getString(R.string.alerta), getContext().getString(R.string.nao_ha_nenhuma_foto_para_remover));
                return;
            }

            Messages.ExibeAlertDialog(getContext(), getContext().getString(R.string.remover_imagem),
                    getContext().getString(R.string.deseja_remover_imagem) + tvLabel.getText().toString() + "?",
                    true,
                    RString.obter(R.string.Sim), removerImagemClickSim, RString.obter(R.string.Nao), null);
        }
    };

    /**
     * Deletes the local file when it exists, then setText("") empties nomeFoto, so getText is
     * empty and a required field now counts as missing.
     */
    private final DialogInterface.OnClickListener removerImagemClickSim = (dialog, which) -> {
        if(DirectoryUtils.arquivoCampoAdicionalFotoExiste(nomeFoto))
            DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto).delete();
        setText("");
    };

    /**
     * The helper fragment runs this when it finishes. The stored file is looked up by component
     * name, not by nomeFoto, and its file name goes through setText, so a file "x.jpeg" leaves
     * nomeFoto as "x".
     */
    private final Runnable executarAoFinal = () -> {
        setText(DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeComponente).getName());
    };

    /**
     * Marks the kept JSON as not sent after a new capture, for example
     * {"enviado":"1","nomeFoto":"a"} becomes {"enviado":"0","nomeFoto":"a"}. Null or empty
     * jsonDados stays as it is.
     */
    private final Runnable atualizarFotoParaEnviar = new Runnable() {
        @Override
        public void run() {
            try {
                if(jsonDados != null && !Util.isEmpty(jsonDados)) {
                    JSONObject jObject = new JSONObject(jsonDados);
                    jObject.put("enviado", "0");

                    jsonDados = jObject.toString();
                }
            } catch (Exception e) {
                Messages.ExibeExceptionAlert(getContext(), e);
            }
        }
    };

    /**
     * Runs after the download task; the preview is loaded and shown only if the file now exists
     * locally.
     */
    private final Runnable atualizarImagem = new Runnable() {
        @Override
        public void run() {
            if(DirectoryUtils.arquivoCampoAdicionalFotoExiste(nomeFoto)){
                String fotoSetar = "file:////" + DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto).getAbsolutePath();
                setarFotoCampoAssinatura(fotoSetar);
                ivFotoTirada.setVisibility(VISIBLE);
            }
        }
    };

    public void setRequired() { this.required = true; }

    public String getNomeComponente(){
        return nomeComponente;
    }

    public void setNomeComponente(String nomeComponente) { this.nomeComponente = nomeComponente; }

    /**
     * Only this local flag is read; unlike the date-time field, no inner view holds it.
     */
    public boolean isRequired() { return this.required; }
    public void setTextLabel(String textLabel) {
        this.textLabel = textLabel;
        tvLabel.setText(this.textLabel);
    }
    public String getTextLabel() { return this.textLabel; }
    /**
     * Three cases: a local file is loaded from its file URI and shown; a photo marked as sent with
     * a non-empty name starts a download that later runs atualizarImagem, while the fixed drawable
     * string below is loaded meanwhile; anything else hides the preview. text must not be null,
     * because replace is called on it.
     */
    public void setText(String text) {

        String fotoSetar = "";
        // Both extensions are stripped, so "abc.jpeg" and "abc.jpg" both give nomeFoto "abc".
        nomeFoto = text.replace(".jpeg", "").replace(".jpg", "");
        if(DirectoryUtils.arquivoCampoAdicionalFotoExiste(nomeFoto)) {
            fotoSetar = "file:////" + DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto).getAbsolutePath();
            ivFotoTirada.setVisibility(VISIBLE);
        }else if(fotoJaEnviada) {

            if(!br.com.fennofen.framework.util.Util.isEmpty(nomeFoto)){
                ivFotoTirada.setVisibility(VISIBLE);
                new BaixarFotoCampoAdicionalTask(getHandler(), getContext())
                        .comNomeFoto(nomeFoto)
                        .comRunnable(atualizarImagem)
                        .setExibirErros(false)
                        .execute();
            }

            fotoSetar = "drawable://2131231005";
        }else {
            ivFotoTirada.setVisibility(INVISIBLE);
        }

        if(Util.isNotEmpty(fotoSetar)) {
            setarFotoCampoAssinatura(fotoSetar);
        }
    }

    /**
     * Switches the preview to a software layer, then loads the URI with Picasso, showing
     * imagem_indisponivel while loading and on failure; invalidate asks for a redraw.
     */
    private void setarFotoCampoAssinatura(String fotoSetar){
        ivFotoTirada.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        MPicasso.getInstance().picasso().load(fotoSetar)
                .placeholder(R.drawable.imagem_indisponivel)
                .error(R.drawable.imagem_indisponivel)
                .into(ivFotoTirada);
        ivFotoTirada.invalidate();
    }

    public String getText() {
        return nomeFoto;
    }

    @Override
    public boolean isCampoObrigatorioNaoPreenchido() {
        if(!isRequired())
            return false;

        if(getVisibility() != View.VISIBLE)
            return false;

        if(getText() == null)
            return true;

        return getText().isEmpty();
    }
    public String obterNomeComponente(){
        return nomeComponente;
    }

    /**
     * Expects a JSON object with enviado and nomeFoto. A missing key makes getString throw
     * JSONException, which is shown as an alert; null or empty input leaves the field untouched.
     * fotoJaEnviada is set before setText because setText uses it to decide whether to download.
     */
    @Override
    public void definirValor(String valor) {
        try {
            if(valor != null && !Util.isEmpty(valor)) {
                JSONObject jObject = new JSONObject(valor);

                jsonDados = jObject.toString();
                if(jObject.getString("enviado").equals("1"))
                    fotoJaEnviada = true;

                setText(jObject.getString("nomeFoto"));
            }
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    @Override
    public String obterValorDoCampo(){
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("enviado", "0");
            object.put("extensao", ".jpg");


            if(jsonDados != null && !Util.isEmpty(jsonDados))
                object = new JSONObject(jsonDados);

            object.put("nomeFoto", nomeFoto);

            return object.toString();
        } catch (JSONException e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
        return "";
    }
}
