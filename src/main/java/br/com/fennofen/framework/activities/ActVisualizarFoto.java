package br.com.fennofen.framework.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import br.com.fennofen.framework.R;
import br.com.fennofen.framework.base.MetodosBaseActivity;
import br.com.fennofen.framework.exceptions.ETryedExceptionSemSentry;
import br.com.fennofen.framework.ui.TouchImageView;
import br.com.fennofen.framework.util.Util;

import java.io.File;

/**
 * Mostra em tela cheia, com zoom, a foto do extra "arquivo" (File), com o título do extra
 * "titulo". Compartilha a foto (qualquer aplicativo, WhatsApp ou WhatsApp Business) e, com o
 * extra "podeEditar", a entrega ao editor de imagens da Fennofen; quando o editor salva, a tela
 * termina com RESULT_OK.
 */
public class ActVisualizarFoto extends Activity {
	public static final String PACOTE_EDITOR = "fennofen.com.br.editorimagemretta";
	private static final int REQUEST_EDITAR = 50;
	/**
	 * Maior lado, em pixels, com que a foto é carregada.
	 */
	private static final int TAMANHO_MAXIMO = 2048;

	private File arquivo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framework_act_visualizar_foto);

		String titulo = getIntent().getStringExtra("titulo");
		setTitle(titulo);
		((TextView) findViewById(R.id.frameworkTvTituloFoto)).setText(titulo);

		View btnEditar = findViewById(R.id.frameworkBtnEditarFoto);
		btnEditar.setVisibility(getIntent().getBooleanExtra("podeEditar", false) ? View.VISIBLE : View.GONE);
		btnEditar.setOnClickListener(v -> editar());
		findViewById(R.id.frameworkBtnCompartilharFoto).setOnClickListener(v -> escolherCompartilhamento());
		findViewById(R.id.frameworkBtnFecharFoto).setOnClickListener(v -> finish());

		try {
			arquivo = (File) getIntent().getSerializableExtra("arquivo");
			((TouchImageView) findViewById(R.id.frameworkIvFoto)).setImageBitmap(carregarImagem(arquivo));
		} catch (Exception e) {
			MetodosBaseActivity.ExibeExceptionAlert(this, e);
		}
	}

	/**
	 * Reduz a foto (em potências de 2) até o maior lado caber em TAMANHO_MAXIMO.
	 */
	private static Bitmap carregarImagem(File arquivo) throws ETryedExceptionSemSentry {
		if (arquivo == null)
			throw new ETryedExceptionSemSentry("Nenhuma imagem foi informada.");
		BitmapFactory.Options opcoes = new BitmapFactory.Options();
		opcoes.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);
		opcoes.inSampleSize = 1;
		while (Math.max(opcoes.outWidth, opcoes.outHeight) / opcoes.inSampleSize > TAMANHO_MAXIMO)
			opcoes.inSampleSize *= 2;
		opcoes.inJustDecodeBounds = false;
		Bitmap imagem = BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);
		if (imagem == null)
			throw new ETryedExceptionSemSentry("Não foi possível abrir a imagem " + arquivo.getName() + ".");
		return imagem;
	}

	/**
	 * O editor recebe o arquivo no extra "file" e grava a foto editada nele. Sem o editor
	 * instalado, abre a página dele na Play Store.
	 */
	private void editar() {
		try {
			Intent editor = new Intent(Intent.ACTION_MAIN);
			editor.setClassName(PACOTE_EDITOR, PACOTE_EDITOR + ".MainActivity");
			editor.putExtra("file", arquivo);
			startActivityForResult(editor, REQUEST_EDITAR);
		} catch (ActivityNotFoundException e) {
			Util.abrirAplicativoNoGooglePlay(this, PACOTE_EDITOR);
		}
	}

	private void escolherCompartilhamento() {
		new AlertDialog.Builder(this)
				.setItems(new String[]{"Compartilhar", "Compartilhar pelo WhatsApp", "Compartilhar pelo WhatsApp Business"},
						(dialog, which) -> compartilhar(which == 1 ? "com.whatsapp" : which == 2 ? "com.whatsapp.w4b" : null))
				.show();
	}

	/**
	 * A foto vai pelo FileProvider do aplicativo (autoridade "pacote.provider"). Com pacote, só
	 * aquele aplicativo a recebe.
	 */
	private void compartilhar(String pacote) {
		try {
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", arquivo);
			Intent envio = new Intent(Intent.ACTION_SEND);
			envio.putExtra(Intent.EXTRA_STREAM, uri);
			envio.setType("image/jpeg");
			envio.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			if (pacote == null) {
				startActivity(Intent.createChooser(envio, "Enviar para"));
			} else {
				envio.setPackage(pacote);
				startActivity(envio);
			}
		} catch (ActivityNotFoundException e) {
			MetodosBaseActivity.ExibeExceptionAlert(this, new ETryedExceptionSemSentry("O aplicativo " + pacote + " não foi encontrado."));
		} catch (Exception e) {
			MetodosBaseActivity.ExibeExceptionAlert(this, e);
		}
	}

	/**
	 * A volta do editor fecha a tela; só a foto salva pelo editor devolve RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDITAR) {
			if (resultCode == RESULT_OK)
				setResult(RESULT_OK);
			finish();
		}
	}
}
