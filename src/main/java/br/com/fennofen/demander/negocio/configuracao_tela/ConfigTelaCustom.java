/*
 * Base for screen-configuration builders. Callers set the context and the screen name through
 * chained setters, then call executar. Subclasses implement executar by filling lista and
 * persisting it with salvarOnUpdate.
 */
package br.com.fennofen.demander.negocio.configuracao_tela;

import android.content.Context;

import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;

import java.util.ArrayList;
import java.util.List;

public abstract class ConfigTelaCustom
{
	protected Context context;
	protected String tela;
	protected List<ConfiguracaoTela> lista = new ArrayList<>();
	protected int posicao = 0;

	public ConfigTelaCustom() {}

	public ConfigTelaCustom setContext(Context context) {
		this.context = context;
		return this;
	}

	public ConfigTelaCustom setTela(String tela) {
		this.tela = tela;
		return this;
	}

	public abstract void executar();

	protected void salvarOnUpdate() {

		// tela must already be set. The insert or update runs first, and default rows are created
		// only when the table still holds nothing for this screen.
		ConfiguracaoTela.inserirOuAtualizarConfiguracoes(tela, lista);

		if (ConfiguracaoTela.naoExisteConfigNaTabela(tela)) {
			ConfiguracaoTela.criarConfiguracaoPadrao(tela, lista);
		}
	}

	protected void excluir(String coluna) {
		ConfiguracaoTela.excluirConfiguracoesDeTela(tela, coluna);
		// Clearing the in-memory list after the stored rows are deleted means later additions
		// start from an empty list.
		lista.clear();
	}

	protected void addSeparador() {
		ConfiguracaoTela configuracaoTela = new ConfiguracaoTela();
		configuracaoTela.setDescricaoTela(tela);
		// A separator row carries only the screen name and row type 1.
		configuracaoTela.setTipoRowListagem(1);
		lista.add(configuracaoTela);
	}
}
