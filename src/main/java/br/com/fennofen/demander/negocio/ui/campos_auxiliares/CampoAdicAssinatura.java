/*
 * Compound field that captures a signature image, shows its thumbnail and exchanges its state as a
 * small JSON string. Tapping the capture button runs coletarAssinatura. It creates the target
 * file, makes sure a headless helper fragment is attached to receive the activity result, and
 * starts the signature screen with the file path. When the result comes back OK, setText stores
 * the file name without extension in nomeFoto and loads the local image. For a signature already
 * sent but missing locally, setText shows a placeholder and downloads the image instead.
 * definirValor and obterValorDoCampo read and write the JSON that carries nomeFoto and the enviado
 * flag.
 */
package br.com.fennofen.demander.negocio.ui.campos_auxiliares;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.fragment.app.FragmentTransaction;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.activities.ActAssinaturaDemander;
import br.com.fennofen.demander.aplicacao.base.FragmentStaticaParaRetorno;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.aplicacao.extensoes.MPicasso;
import br.com.fennofen.demander.aplicacao.tasks.BaixarFotoCampoAdicionalTask;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.VisualizadorDeImagem;
import br.com.fennofen.framework.interfaces.ICampoValidavel;
import br.com.fennofen.framework.ui.Messages;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CampoAdicAssinatura extends RelativeLayout implements  ICampoValidavel, ICampoAuxiliar {
    /**
     * JSON last received by definirValor. It is kept so obterValorDoCampo returns its other keys,
     * and its enviado is reset to "0" after a new capture.
     */
    private String jsonDados;
    /**
     * Request code matched in the helper's result callback; results with other codes are ignored.
     */
    static final int  REQUEST_COLETAR_ASSINATURA = 1;
    /**
     * Static, so one helper fragment is shared by every instance of this field. coletarAssinatura
     * replaces it whenever no fragment with this field's tag is attached.
     */
    public static FragmentStaticaParaRetorno.FragmentAuxiliar auxiliary = new FragmentStaticaParaRetorno.FragmentAuxiliar();
    private TextView tvLabel;
    private ImageView ivFotoTirada;
    private ImageButton ibTirarFoto;
    private ImageButton ibRemoverImagem;
    private boolean required = false;
    /**
     * Shown by tvLabel until setTextLabel is called.
     */
    private String textLabel  = "Texto";
    /**
     * Signature file name with .jpg/.jpeg removed. Empty means no signature, and this is the value
     * that getText and the required check read.
     */
    private String nomeFoto="";
    private String nomeComponente = "";
    /**
     * Field initializers run after the RelativeLayout constructor, so getContext is already set
     * here. Because of the cast, this view must be created with a FragmentActivity context or
     * construction throws ClassCastException.
     */
    private FragmentManager fm = ((FragmentActivity)getContext()).getSupportFragmentManager();
    /**
     * Only ever set to true, by definirValor when the JSON has enviado "1". It makes setText
     * download the image when no local file exists.
     */
    private boolean fotoJaEnviada = false;
    /**
     * Passed to the signature screen as the MODO_MENOR extra.
     */
    private boolean modoMenor = false;

    private View.OnClickListener clickTirarFoto = view -> {
        coletarAssinatura();
    };

    /**
     * Opens the viewer only when the local file for nomeFoto exists; a signature held only
     * remotely shows an alert instead.
     */
    private View.OnClickListener clickVisualizarFoto = view -> {
        if(DirectoryUtils.arquivoCampoAdicionalFotoExiste(nomeFoto)){
            VisualizadorDeImagem visualizador = new VisualizadorDeImagem();
            visualizador.setActivity((FragmentActivity) getContext())
                    .setFoto(DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto))
                    .executar();
        }else{
            Messages.ExibeAlertDialog(getContext(),
                    MyApplication.getContext().getResources().getString(R.string.alerta),
                    MyApplication.getContext().getResources().getString(R.string.nao_ha_nenhuma_foto_para_exibir));
        }
    };

    private final View.OnClickListener clickRemoverImagem = new View.OnClickListener() {
        public void onClick(View v) {
            // Confirmation is asked only when a name is set. The question ends with the field
            // label, so a label "Cliente" gives the prompt text followed by "Cliente?".
            if(!Util.isEmpty(nomeFoto)){
                Messages.ExibeAlertDialog(getContext(),
                        MyApplication.getContext().getResources().getString(R.string.remover_imagem),
                        MyApplication.getContext().getResources().getString(R.string.deseja_remover_imagem) +
                                tvLabel.getText().toString() + "?",
                        true,
                        RString.obter(R.string.Sim), removerImagemClickSim, RString.obter(R.string.Nao), (DialogInterface.OnClickListener) null);
            }
            else{
                Messages.ExibeAlertDialog(getContext(),
                        MyApplication.getContext().getResources().getString(R.string.alerta),
                        MyApplication.getContext().getResources().getString(R.string.nao_ha_nenhuma_foto_para_remover));
            }
        }
    };

    /**
     * Deletes the local file when present and clears the name through setText, so getText returns
     * empty and a required field fails validation again.
     */
    private DialogInterface.OnClickListener removerImagemClickSim = (di, i) -> {
        if (DirectoryUtils.arquivoCampoAdicionalFotoExiste(nomeFoto)) {
            File fotoACadastrar = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto);
            fotoACadastrar.delete();
        }

        setText("");
    };

    public CampoAdicAssinatura(Context context) {
        super(context);
        // Listener fields are initialized before this body runs, so initializeViews can attach
        // them.
        initializeViews(context);
    }

    public CampoAdicAssinatura(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CampoAdicAssinatura(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.campo_adic_assinatura, this);

        this.tvLabel = findViewById(R.id.tvLabel);
        this.tvLabel.setText(this.textLabel);

        this.ivFotoTirada = findViewById(R.id.ivFotoTirada);
        // The thumbnail stays hidden until setText finds or fetches an image.
        this.ivFotoTirada.setVisibility(View.INVISIBLE);
        this.ivFotoTirada.setOnClickListener(this.clickVisualizarFoto);

        this.ibTirarFoto = findViewById(R.id.ibTirarFoto);
        this.ibTirarFoto.setOnClickListener(this.clickTirarFoto);

        this.ibRemoverImagem = findViewById(R.id.ibRemoverImagem);
        this.ibRemoverImagem.setOnClickListener(this.clickRemoverImagem);
    }

    public boolean isModoMenor() {
        return modoMenor;
    }

    public CampoAdicAssinatura comModoMenor(boolean modoMenor) {
        this.modoMenor = modoMenor;
        return this;
    }

    /**
     * Disables only capturing and removing; the thumbnail can still be tapped to view the image.
     */
    public CampoAdicAssinatura setPodeEditar(boolean b){
        ibRemoverImagem.setEnabled(b);
        ibTirarFoto.setEnabled(b);
        return this;
    }

    private void coletarAssinatura() {
        try {
            // The file is named from nomeComponente, and the result callback looks it up by that
            // same name, so both must match for the capture to be picked up.
            File fotoACadastrar = DirectoryUtils.criarArquivoCampoAdicionalFoto(this.nomeComponente);

            // When a fragment with this field's tag is already attached, the current shared helper
            // is used as it is.
            if (fm.findFragmentByTag("FRAG_TIRAR_FOTO_" + this.getNomeComponente()) == null){
                // Recria o fragment auxiliar que recebe o retorno da tela de assinatura
                final FragmentTransaction ft = fm.beginTransaction();
                // The previous shared helper, when it belongs to this manager, is removed in the
                // same transaction that adds its replacement.
                if (auxiliary.getFragmentManager() == fm) {
                    ft.remove(auxiliary);
                }
                auxiliary = null;
                // New helper for this field; its callback closes over this view's nomeComponente
                // and jsonDados.
                auxiliary = new FragmentStaticaParaRetorno.FragmentAuxiliar();

                auxiliary.comRetornoOnActivityResult(new FragmentStaticaParaRetorno.RetornoOnActivityResult() {
                    public void onActivityResultReturn(int requestCode, int resultCode, Intent data) {
                        if (requestCode == REQUEST_COLETAR_ASSINATURA) {
                            // Cancelled or failed captures leave the field unchanged.
                            if (resultCode == Activity.RESULT_OK) {
                                try {
                                    // Looks the file up by component name, the same name used to
                                    // create it before the signature screen opened.
                                    File fotoACadastrar = DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeComponente);
                                    if (fotoACadastrar.exists()) {
                                        // The new signature has not been uploaded, so the stored
                                        // JSON is marked enviado "0" while its other keys are
                                        // kept.
                                        if(jsonDados != null && !Util.isEmpty(jsonDados)){
                                            JSONObject jsonObjectJsonDado = new JSONObject(jsonDados);
                                            jsonObjectJsonDado.put("enviado", "0");
                                            jsonDados = jsonObjectJsonDado.toString();
                                        }
                                        // getName includes the extension, which setText strips; a
                                        // file named "abc.jpg" stores "abc".
                                        setText(fotoACadastrar.getName());
                                    }
                                } catch (Exception e) {
                                    Messages.ExibeExceptionAlert(getContext(), e);
                                    ivFotoTirada.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                });

                ft.add(auxiliary, "FRAG_TIRAR_FOTO_" + this.getNomeComponente());
                ft.commit();
                // Runs the add immediately so the helper is attached before the
                // startActivityForResult call below, which a detached fragment cannot make.
                fm.executePendingTransactions();
            }

            Intent assinatura = new Intent(getContext(), ActAssinaturaDemander.class);
            assinatura.putExtra("MODO_MENOR", modoMenor);
            assinatura.putExtra("path_ass", fotoACadastrar.getAbsolutePath());
            // Started from the helper so that the result returns through that fragment and reaches
            // the callback set above.
            auxiliary.startActivityForResult(assinatura, REQUEST_COLETAR_ASSINATURA);
        } catch (Exception e) {
            // Any failure while creating the file or starting the screen only shows an alert, and
            // the field keeps its previous value.
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    public  void setRequired(){
        this.required = true;
    }

    public String getNomeComponente() {
        return nomeComponente;
    }

    public void setNomeComponente(String nomeComponente) {
        this.nomeComponente = nomeComponente;
    }

    public boolean isRequired() {
        return required;
    }

    public void setTextLabel(String labelText) {
        this.textLabel = labelText;
        this.tvLabel.setText(labelText);
    }

    public String getTextLabel() {
        return this.textLabel;
    }

    public void setText(String nomeArquivo) {
        String url = "";
        // Both extensions are removed wherever they appear, not only at the end; for example
        // "abc.jpeg" becomes "abc".
        nomeFoto = nomeArquivo.replace(".jpeg", "");
        nomeFoto = nomeFoto.replace(".jpg", "");

        // The local file comes first: a file URL is built from its absolute path and the thumbnail
        // is shown.
        if(DirectoryUtils.arquivoCampoAdicionalFotoExiste(nomeFoto)){
            url = String.format("file:////%s",
                    DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto).getAbsolutePath());

            this.ivFotoTirada.setVisibility(View.VISIBLE);
        }
        else{
            // No local file but already sent: show the placeholder now and fetch the image. The
            // download's runnable reloads the thumbnail once the file exists.
            if(fotoJaEnviada){
                url = String.format("drawable://%d", R.drawable.imagem_indisponivel);

                if(!br.com.fennofen.framework.util.Util.isEmpty(nomeFoto)){
                    this.ivFotoTirada.setVisibility(View.VISIBLE);
                    (new BaixarFotoCampoAdicionalTask(getHandler(), getContext()))
                            .comNomeFoto(nomeFoto)
                            .setExibirErros(false)
                            .comRunnable(this.atualizarImagem)
                            .execute();
                }
            }
            else{
                // Neither local nor sent: url stays empty, so no image load happens.
                this.ivFotoTirada.setVisibility(View.INVISIBLE);
            }
        }

        if(Util.isNotEmpty(url)){
            setarFotoCampoAssinatura(url);
        }
    }

    private void setarFotoCampoAssinatura(String url){
        ivFotoTirada.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The placeholder and error drawable are the same, so a failed load looks like an image
        // not yet available.
        MPicasso.getInstance().picasso()
                .load(url)
                .placeholder(R.drawable.imagem_indisponivel)
                .error(R.drawable.imagem_indisponivel)
                .into(this.ivFotoTirada);

        ivFotoTirada.invalidate();
    }

    /**
     * Run by the download task when it finishes. If the file is still absent it does nothing,
     * leaving the placeholder.
     */
    private Runnable atualizarImagem = new Runnable() {
        @Override
        public void run() {
            if(DirectoryUtils.arquivoCampoAdicionalFotoExiste(nomeFoto)){
                String url = "file:////" + DirectoryUtils.fileArquivoCampoAdicionalFotoExiste(nomeFoto).getAbsolutePath();
                setarFotoCampoAssinatura(url);
                ivFotoTirada.setVisibility(View.VISIBLE);
            }
        }
    };


    public String getText() {
        return nomeFoto;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s,
                                      int start,
                                      int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s,
                                  int start,
                                  int before,
                                  int count) {
        }
    };

    /**
     * Counts as missing only when the field is required, visible, and nomeFoto is null or empty; a
     * hidden required field never blocks.
     */
    @Override
    public boolean isCampoObrigatorioNaoPreenchido() {
        if (!isRequired()) {
            return false;
        }

        if (getVisibility() != View.VISIBLE) {
            return false;
        }

        if (getText() == null) {
            return true;
        }
        return getText().isEmpty();
    }

    @Override
    public String obterNomeComponente() {
        return nomeComponente;
    }

    /**
     * Expects JSON with enviado and nomeFoto. A missing key makes getString throw and shows an
     * alert, though jsonDados is already stored by then. Null or empty input changes nothing.
     */
    @Override
    public void definirValor(String valor) {
        try {
            if (valor != null && !Util.isEmpty(valor)) {
                JSONObject jsonObjectJsonDado = new JSONObject(valor);
                this.jsonDados =  jsonObjectJsonDado.toString();
                // enviado is compared as a string; any value other than "1" leaves the earlier
                // flag as it was.
                if(jsonObjectJsonDado.getString("enviado").equals("1")){
                    this.fotoJaEnviada = true;
                }
                setText(jsonObjectJsonDado.getString("nomeFoto"));
            }
        } catch (Exception e) {
            Messages.ExibeExceptionAlert(getContext(), e);
        }
    }

    /**
     * Starts from defaults enviado "0" and extensao ".jpg", replaced wholesale by the stored JSON
     * when there is one, and always overwrites nomeFoto with the current name. For example, stored
     * {"enviado":"1","nomeFoto":"a"} after a removal yields {"enviado":"1","nomeFoto":""}.
     */
    @Override
    public String obterValorDoCampo() {
        try {
            JSONObject jsonObjectJsonDado = new JSONObject();
            jsonObjectJsonDado.put("enviado", "0");
            jsonObjectJsonDado.put("extensao", ".jpg");

            if(this.jsonDados != null && !Util.isEmpty(jsonDados)){
                jsonObjectJsonDado = new JSONObject(this.jsonDados);
            }

            jsonObjectJsonDado.put("nomeFoto", this.nomeFoto);
            return jsonObjectJsonDado.toString();
        } catch (JSONException e) {
            // A JSON error, including stored jsonDados that cannot be parsed, shows an alert and
            // the method returns an empty string.
            Messages.ExibeExceptionAlert(getContext(), e);
        }

        return "";
    }
}
