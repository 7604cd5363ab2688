/*
 * Downloads one additional-field photo from a bucket URL into the local file that DirectoryUtils
 * provides, then runs an optional callback on the UI thread. The URL combines the client's code
 * and the photo name with a .jpg suffix, so comNomeFoto must be set before execution. Errors
 * caught in doInBackground go one of two ways, depending on exibirErros: they are shown through
 * MetodosBaseActivity using the handler, or passed to MyApplication.tratarException.
 */
package br.com.fennofen.demander.aplicacao.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import br.com.fennofen.demander.aplicacao.base.MetodosBaseActivity;
import br.com.fennofen.demander.aplicacao.base.MyApplication;
import br.com.fennofen.demander.infraestrutura.requisicoes.MyValidacaoRequisicao;
import br.com.fennofen.demander.infraestrutura.util.DirectoryUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.framework.conexao.MyHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BaixarFotoCampoAdicionalTask extends AsyncTask<String, String, String> {
	private String nomeFoto;
	private Runnable runnable;
	private boolean exibirErros = true;
	private Handler handler;
	private Context context;

	public BaixarFotoCampoAdicionalTask(Handler handler, Context context) {
		this.handler = handler;
		this.context = context;
	}

	public BaixarFotoCampoAdicionalTask comNomeFoto(String nomeFoto) {
		this.nomeFoto = nomeFoto;
		return this;
	}

	public BaixarFotoCampoAdicionalTask comRunnable(Runnable runnable) {
		this.runnable = runnable;
		return this;
	}

	public BaixarFotoCampoAdicionalTask setExibirErros(boolean exibirErros) {
		this.exibirErros = exibirErros;
		return this;
	}

	@Override
	protected String doInBackground(String... strings) {
		try {
			String url = "https://s3-sa-east-1.amazonaws.com/fotos-campos-auxiliares/" + Util.getClienteFennofen().getCodigo() + "/" + nomeFoto + ".jpg";
			File arquivoFoto = DirectoryUtils.criarArquivoCampoAdicionalFoto(nomeFoto);
			baixarArquivo(url, arquivoFoto);
		} catch (Exception e) {
			if(exibirErros) {
				MetodosBaseActivity.ExibirRunableException(context, e, handler);
			}else{
				MyApplication.tratarException(e);
			}
		}
		// The result is always null. onPostExecute therefore cannot tell success from failure, and
		// it runs the runnable in both cases.
		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		if (runnable != null) {
			runnable.run();
		}
		super.onPostExecute(s);
	}

	/**
	 * Exceptions raised inside this method are handed to MyValidacaoRequisicao by the catch at the
	 * end, instead of reaching the caller directly.
	 */
	public void baixarArquivo(String endereco, File arquivoDestino) throws Exception {
		try {
			int count;
			// The address goes through EnderecoServidor.aplicar before the URL is built. The
			// connection comes from MyHttpClient using the application context.
			URL url = new URL(br.com.fennofen.framework.conexao.EnderecoServidor.aplicar(endereco));
			URLConnection urlConnection = new MyHttpClient().getUrlConnection(url, MyApplication.getContext());
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			urlConnection.connect();

			// The download goes to a temporary file first. Parent folders are created when missing.
			File arquivoTemporario = new File(arquivoDestino.getPath() + ".tmp");
			if (arquivoDestino.getParentFile() != null) {
				arquivoDestino.getParentFile().mkdirs();
			}

			BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
			FileOutputStream fileOutput = null;
			try {
				fileOutput = new FileOutputStream(arquivoTemporario);
				byte data[] = new byte[1024];
				// read returns -1 at end of stream, which ends the loop. Each pass writes only the
				// count bytes actually read.
				while ((count = bufferedInputStream.read(data)) > 0) {
					fileOutput.write(data, 0, count);
					data = new byte[1024];
				}
			} finally {
				// The output file, input stream and connection are closed even if a read or write fails.
				if (fileOutput != null) {
					fileOutput.close();
				}
				bufferedInputStream.close();
				if (urlConnection instanceof HttpURLConnection) {
					((HttpURLConnection) urlConnection).disconnect();
				}
			}

			// An existing file is deleted only after a complete download, so the new file replaces it.
			if (arquivoDestino.exists()) {
				arquivoDestino.delete();
			}
			// If reading or writing fails, the exception skips both the delete and the rename,
			// leaving any earlier destination file unchanged.
			arquivoTemporario.renameTo(arquivoDestino);
		} catch (Exception e) {
			new MyValidacaoRequisicao()
					.setException(e)
					.executar();
		}
	}
}
