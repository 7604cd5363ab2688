package br.com.fennofen.framework.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Diálogo para escolher um arquivo navegando pelas pastas a partir de uma pasta inicial. Lista ".."
 * (pasta acima), as subpastas e os arquivos permitidos; tocar numa pasta entra nela, tocar num
 * arquivo avisa os ouvintes e fecha o diálogo.
 */
public class ChooseFileDialog {

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	private static final String PASTA_ACIMA = "..";

	private final Activity activity;
	private File pastaAtual;
	private final List<String> extensoesPermitidas = new ArrayList<>();
	private final List<FileSelectedListener> ouvintes = new ArrayList<>();

	public ChooseFileDialog(Activity activity, String pastaInicial) {
		this.activity = activity;
		this.pastaAtual = new File(pastaInicial);
	}

	/**
	 * Sem extensões permitidas, ou com "*", todos os arquivos aparecem; senão só os terminados por
	 * uma delas (sem diferenciar maiúsculas).
	 */
	public void addPermitedFile(String extensao) {
		extensoesPermitidas.add(extensao.toLowerCase(Locale.ROOT));
	}

	public void addFileListener(FileSelectedListener ouvinte) {
		ouvintes.add(ouvinte);
	}

	public void showDialog() {
		final List<String> itens = listarItens();
		new AlertDialog.Builder(activity)
				.setTitle(pastaAtual.getPath())
				.setItems(itens.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String nome = itens.get(which);
						File escolhido = nome.equals(PASTA_ACIMA) ? pastaAtual.getParentFile() : new File(pastaAtual, nome);
						dialog.dismiss();
						if (escolhido.isDirectory()) {
							pastaAtual = escolhido;
							showDialog();
						} else {
							for (FileSelectedListener ouvinte : ouvintes)
								ouvinte.fileSelected(escolhido);
						}
					}
				})
				.show();
	}

	private List<String> listarItens() {
		List<String> itens = new ArrayList<>();
		if (pastaAtual.getParentFile() != null)
			itens.add(PASTA_ACIMA);
		File[] conteudo = pastaAtual.listFiles();
		if (conteudo == null)
			return itens;
		Arrays.sort(conteudo);
		for (File f : conteudo)
			if (f.isDirectory())
				itens.add(f.getName());
		for (File f : conteudo)
			if (f.isFile() && permitido(f.getName()))
				itens.add(f.getName());
		return itens;
	}

	private boolean permitido(String nome) {
		if (extensoesPermitidas.isEmpty() || extensoesPermitidas.contains("*"))
			return true;
		String minusculo = nome.toLowerCase(Locale.ROOT);
		for (String extensao : extensoesPermitidas)
			if (minusculo.endsWith(extensao))
				return true;
		return false;
	}
}
