/*
 * Lets the user pick a text file from external storage and starts the synchronization screen with
 * that file. A chooser dialog opens at the storage root. On selection, a path ending in ".txt"
 * launches the sync activity for a result with the file path as an extra, and any other file shows
 * a short notice.
 */
package br.com.fennofen.demander.negocio.sincronizacao;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;

import br.com.fennofen.demander.aplicacao.activities.actSincronizacao;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.util.MyToast;
import br.com.fennofen.framework.classes.ChooseFileDialog;

import java.io.File;

public class SincronizacaoArquivoTxt {
	private Activity activity;

	public SincronizacaoArquivoTxt setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	public void executar() {
		ChooseFileDialog chooseFile = new ChooseFileDialog(activity, Environment.getExternalStorageDirectory().getPath());
		chooseFile.showDialog();
		chooseFile.addFileListener(new ChooseFileDialog.FileSelectedListener() {
			public void fileSelected(File file) {
				try {
					// The suffix check is case-sensitive, so a file ending in ".TXT" is refused.
					if(file.getPath().endsWith(".txt")){
						Intent Intent = new Intent(activity, actSincronizacao.class);
						Intent.putExtra("sincronizar", true);
						Intent.putExtra("path_arquivo_sincronizacao", file.getAbsolutePath());
						activity.startActivityForResult(Intent, 20);
					}
					else {
						MyToast.rapidoComFundoPreto("Nenhum arquivo compatível para sincronização.", Gravity.BOTTOM);
					}
				} catch (Exception ex) {
					// Errors from starting the activity are reported here rather than thrown out
					// of the listener.
					MyException.capturarException(ex);
				}
			}
		});
	}
}
