/*
 * Groups the maintenance steps run around a data synchronization, each delegating to a DAO, a
 * Realm model or the preferences store. The steps are independent methods, and some are skipped
 * depending on global configuration or on whether a sync has happened before.
 */
package br.com.fennofen.demander.negocio.sincronizacao;

import br.com.fennofen.demander.dominio.realm.model.ContagemEstoqueRealm;
import br.com.fennofen.demander.dominio.realm.model.DescontoValorPedido;
import br.com.fennofen.demander.dominio.realm.model.GruposProdutoHierarquia;
import br.com.fennofen.demander.dominio.sqlite.DAO.ContagemEstoqueDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.GrupoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.ProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.DAO.VendedorDAO;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.dominio.sqlite.model.Vendedor;

public class AtualizacaoBaseDeDados {

	public void recriarTabelaProdutosTemp() {
		ProdutoDAO.getInstance().CriarTabelaTemporia();
	}

	public void atualizarContagemEstoque() {
		ContagemEstoqueRealm.salvar(ContagemEstoqueDAO.getInstance().ListarTodos());
	}

	public void limparMemoriaTempRealmDB() {
		RealmUtils.compactarBanco();
	}

	public void atualizarDescricaoPesquisaProdutos() {
		ProdutoDAO.getInstance().preencherDescPesquisaDosProdutosSemDescPesquisa();
	}

	public void atualizarGrupoProdutoHierarquia() {
		// With the price-policy module disabled nothing happens, and the import flag is left as it
		// is.
		if (ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaDesabilitado()) return;

		// The static flag marks that product groups were imported; clearing it after rebuilding
		// the hierarchy means later calls skip the rebuild until another import sets it again.
		if(GrupoProdutoDAO.importouGrupoProduto){
			GruposProdutoHierarquia.popularTabela();
			GrupoProdutoDAO.importouGrupoProduto = false;
		}
	}

	public void excluirRegistrosDescontoValorPedidoSemId() {
		DescontoValorPedido.excluirRegistrosSemId();
	}

	public void criarVendedorTODOSSeNaoExistir() {
		if (ConfigGlobais.getInstance().vendedorNaoHabilitadoParaEquipeDeVendas()) return;

		VendedorDAO.getInstance().criarVendedorTODOSSeNaoExistir();
	}

	public void definirVendedorTODOSSelecionadoSePrecisar() {
		// Reads false when the preference is absent, so a device that has never synced counts as
		// not synced.
		boolean jaSincronizou = Preferences.getPreferenceAsBoolean(Preferences.Config.JaSincronizou, false);

		if(jaSincronizou) return;
		if (ConfigGlobais.getInstance().vendedorNaoHabilitadoParaEquipeDeVendas()) return;

		// The all-sellers entry becomes the default selection only before the first sync and only
		// when team sales is enabled.
		Preferences.SavePreference(Preferences.Config.idVendedorSelecionado, Vendedor.ID_VENDEDOR_TODOS);
	}
}
