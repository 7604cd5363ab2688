/*
 * Shows an image file passed in the intent, scaled to the screen, under a title, with optional
 * edit, save and share actions. onCreate sets the layout and calls MapearCampos, which reads the
 * extras, decodes the image, writes the title and wires the buttons; the extras must be read first
 * because every later step uses the file and flags they fill. Saving, or an OK result from the
 * external editor launched with request code 50, ends the screen with RESULT_SALVAR. Sharing sends
 * a FileProvider URI of the same file through a chooser or to one fixed package.
 */
package br.com.fennofen.demander.aplicacao.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import br.com.fennofen.demander.R;
import br.com.fennofen.demander.aplicacao.adapter.ActivityUtils;
import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.infraestrutura.actions_menu.DialogActionMenu;
import br.com.fennofen.demander.infraestrutura.actions_menu.ItemActionMenu;
import br.com.fennofen.demander.infraestrutura.util.RString;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.ImpressaoBitmapUtils;
import br.com.fennofen.demander.negocio.impressao.impressao_antiga.utils.Utils;
import br.com.fennofen.framework.exceptions.ETryedException;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.MyButton;
import br.com.fennofen.framework.ui.TouchImageView;
import br.com.fennofen.framework.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class actVisualizarFoto extends Activity {

    /**
     * Result code returned to the caller when the user taps save or the external editor returns
     * RESULT_OK; closing any other way leaves the default RESULT_CANCELED.
     */
    public static final int RESULT_SALVAR = 10;
    private File arquivoParaExibir;
    private String titulo;
    private MyButton btnEditar;
    private MyButton btnSalvar;
    private MyButton btnFechar;
    private MyButton btnMenuContexto;
    /**
     * These three defaults hold when the intent carries no extras, since definirParametros only
     * overwrites them inside its extras check.
     */
    private boolean exibirEditarSalvar = false;
    private boolean visualizar = false;
    private boolean podeEditar = true;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        try {
            ActivityUtils.setContentView(this, R.layout.visualizar_imagem);

            MapearCampos();
            inflarCabecalho();

        } catch (ETryedException e1) {
            MetodosBaseActivity.ExibeExceptionAlert(this, e1);
        }
    }

    /**
     * Any failure, including the ETryedExceptionSemSentry for a missing file or title, is
     * rewrapped as an ETryedException holding the original toString, which onCreate shows as an
     * alert.
     */
    public void MapearCampos() throws ETryedException {
        try {
            definirParametros();
            montarImagem();
            montarTitulo();
            exibeBotesEditarSalvar();
            defineBotaoFechar();
        } catch (Exception e) {
            throw new ETryedException(e.toString());
        }

    }

    private void inflarCabecalho() {
        br.com.fennofen.demander.infraestrutura.util.Util.InflarCabecalho(actVisualizarFoto.this,
                RString.obter(R.string.visualizar_foto));
    }

    /**
     * The edit, save and menu buttons are only looked up and wired when one of the two flags is
     * set. With exibirEditarSalvar alone, close reads "descartar" and save is shown. With
     * visualizar, save is hidden and close reads "fechar". podeEditar false hides edit in either
     * mode.
     */
    private void exibeBotesEditarSalvar() {
        if (exibirEditarSalvar || visualizar) {
            btnEditar = findViewById(R.id.btnEditar);
            btnSalvar = findViewById(R.id.btnSalvar);
            btnFechar = findViewById(R.id.btnFechar);
            btnMenuContexto = findViewById(R.id.btnMenuContexto);

            btnFechar.setText(R.string.descartar);
            btnEditar.setVisibility(View.VISIBLE);
            btnSalvar.setVisibility(View.VISIBLE);

            btnSalvar.setOnClickListener(salvarClick);
            btnEditar.setOnClickListener(clickEditar);
            btnMenuContexto.setOnClickListener(abrirMenuContexto);

            if (visualizar) {
                btnSalvar.setVisibility(View.GONE);
                btnFechar.setText(R.string.fechar);
            }

            if (!podeEditar) {
                btnEditar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after the optional setup above so the close button finishes in every mode; finishing
     * without setResult gives the caller RESULT_CANCELED. The null check tolerates a layout
     * without that view.
     */
    private void defineBotaoFechar() {
        MyButton btn = findViewById(R.id.btnFechar);
        if (btn != null) {
            btn.setOnClickListener(b -> finish());
        }
    }

    private final View.OnClickListener salvarClick = b -> {
        setResult(RESULT_SALVAR);
        finish();
    };

    /**
     * Builds a fresh three-item menu on each tap, each item bound to one of the share methods
     * below.
     */
    private final View.OnClickListener abrirMenuContexto = v -> {
        List<ItemActionMenu> itens = new ArrayList<>();
        itens.add(new ItemActionMenu(RString.obter(R.string.compartilhar), this::compartilharImagem));
        itens.add(new ItemActionMenu(getString(R.string.compartilhar_whatsapp), this::compartilharImagemViaWhatsApp));
        itens.add(new ItemActionMenu(getString(R.string.compartilhar_com_whatsapp_business), this::compartilharImagemViaWhatsAppBusiness));

        new DialogActionMenu()
                .setContext(actVisualizarFoto.this)
                .setListaItensActionMenu(itens)
                .executar();
    };

    private final View.OnClickListener clickEditar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Targets an explicit activity in another package and hands over the file under
                // the key "file". Request code 50 must match the check in onActivityResult.
                Intent in = new Intent("android.intent.action.MAIN");
                in.setClassName("fennofen.com.br.editorimagemretta",
                        "fennofen.com.br.editorimagemretta.MainActivity");

                Bundle mBundle = new Bundle();
                mBundle.putSerializable("file", arquivoParaExibir);

                in.putExtras(mBundle);

                startActivityForResult(in, 50);
            } catch (Exception ex) {
                // Any exception, including ActivityNotFoundException when that package is not
                // installed, sends the user to the store listing for it.
                Util.abrirAplicativoNoGooglePlay(actVisualizarFoto.this, "fennofen.com.br.editorimagemretta");
            }
        }
    };

    protected void definirParametros() throws ETryedExceptionSemSentry {
        if (null != getIntent().getExtras()) {
            // A missing file or title aborts setup; both are required only when extras exist at
            // all. With no extras the file stays null and decoding fails instead, surfacing as the
            // falha_ao_montar_arquivo_x message.
            arquivoParaExibir = (File) getIntent().getExtras().getSerializable("arquivo");
            if (arquivoParaExibir == null) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.nenhuma_imagem_informada));
            }

            titulo = (String) getIntent().getExtras().getSerializable("titulo");
            if (titulo == null) {
                throw new ETryedExceptionSemSentry(RString.obter(R.string.nenhum_titulo_informado));
            }

            exibirEditarSalvar = getIntent().getBooleanExtra("exibirEditarSalvar", false);
            visualizar = getIntent().getBooleanExtra("visualizar", false);
            podeEditar = getIntent().getBooleanExtra("podeEditar", true);
        }
    }

    protected void montarTitulo() {
        ((TextView) findViewById(R.id.tvTitulo)).setText(titulo);
    }

    /**
     * Decodes the whole file, then resizes along the longer side: landscape or square images are
     * sized against screen width / 1.1 with axis "X" (1080 px wide gives about 981.8), portrait
     * ones against screen height / 1.2 with axis "Y" (1920 px gives 1600). Square images take the
     * first branch, so the second is reached only for portrait.
     */
    protected void montarImagem() throws ETryedException {
        try {
            Bitmap b = BitmapFactory.decodeFile(arquivoParaExibir.getAbsolutePath());

            if (b.getWidth() >= b.getHeight()) {
                b = ImpressaoBitmapUtils.getProportionalBitmap(b, Utils.getScreenWidth() / 1.1, "X");
            } else if (b.getWidth() <= b.getHeight()) {
                b = ImpressaoBitmapUtils.getProportionalBitmap(b, Utils.getScreenHeight() / 1.2, "Y");
            }
            ((TouchImageView) findViewById(R.id.linearImage)).setImageBitmap(b);

        } catch (Exception e) {
            throw new ETryedException(RString.obter(R.string.falha_ao_montar_arquivo_x, e.toString()));
        }
    }

    /**
     * The provider authority must match a FileProvider declared by the app and the file must lie
     * under its configured paths, otherwise getUriForFile throws and the alert is shown.
     */
    private void compartilharImagem() {
        try {
            Uri uri = FileProvider.getUriForFile(actVisualizarFoto.this, "br.com.fennofen.demander3.provider", arquivoParaExibir);
            Intent in = new Intent();
            in.setAction(Intent.ACTION_SEND);
            in.putExtra(Intent.EXTRA_STREAM, uri);
            in.setType("image/jpeg");

            startActivity(Intent.createChooser(in, getString(R.string.enviar_para)));
        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(actVisualizarFoto.this, ex);
        }
    }

    private void compartilharImagemViaWhatsApp() {
        try {
            Uri uri = FileProvider.getUriForFile(actVisualizarFoto.this, "br.com.fennofen.demander3.provider", arquivoParaExibir);
            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            whatsappIntent.setType("image/jpeg");
            // setPackage limits delivery to this one app, so when it is absent startActivity
            // throws ActivityNotFoundException and the specific "not found" message is shown
            // instead of a generic error.
            whatsappIntent.setPackage("com.whatsapp");
            startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            MetodosBaseActivity.ExibeMensagemAlert(actVisualizarFoto.this, getString(R.string.whatsapp_nao_encontrado));
        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(actVisualizarFoto.this, ex);
        }
    }

    private void compartilharImagemViaWhatsAppBusiness() {
        try {
            Uri uri = FileProvider.getUriForFile(actVisualizarFoto.this, "br.com.fennofen.demander3.provider", arquivoParaExibir);
            Intent whatsappIntent = new Intent();
            whatsappIntent.setAction(Intent.ACTION_SEND);
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            whatsappIntent.setType("image/jpeg");
            // Same flow as the method above, aimed at the business package with its own not-found
            // message.
            whatsappIntent.setPackage("com.whatsapp.w4b");
            startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            MetodosBaseActivity.ExibeMensagemAlert(actVisualizarFoto.this, getString(R.string.app_whatsapp_business_nao_encontrado));
        } catch (Exception ex) {
            MetodosBaseActivity.ExibeExceptionAlert(actVisualizarFoto.this, ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent in) {
        super.onActivityResult( requestCode, resultCode, in );

        // Only the editor's reply closes this screen; any result ends it, and only RESULT_OK turns
        // into RESULT_SALVAR for the caller.
        if(requestCode == 50) {
            if(resultCode == RESULT_OK) {
                setResult(RESULT_SALVAR);
            }
            finish();
        }

    }
}
