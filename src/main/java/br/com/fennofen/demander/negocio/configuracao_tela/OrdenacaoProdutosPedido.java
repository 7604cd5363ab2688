/*
 * Decides how the quick-order screen sorts order items and in which direction. The sort field
 * comes from a per-screen setting under the CAMPO key whenever that setting exists, and is read
 * there as a numeric option. Otherwise it comes from a local preference string, falling back to
 * the client key-value setting, which is read once and then held in a static cache. Direction
 * comes only from the per-screen MODO key. Missing, unparseable or unknown values fall back to
 * descProduto and crescente.
 */
package br.com.fennofen.demander.negocio.configuracao_tela;

import br.com.fennofen.demander.dominio.realm.model.ConfigChaveValorCliente;
import br.com.fennofen.demander.dominio.realm.model.ConfiguracaoTela;
import br.com.fennofen.demander.infraestrutura.util.Preferences;
import br.com.fennofen.demander.infraestrutura.util.Util;

public class OrdenacaoProdutosPedido {

    public enum ModoOrdenacaoProdutosPedido {
        descProduto,
        codProduto,
        codGrupoProduto,
        descGrupoProduto
    }

    public enum ModoDirecaoOrdenacao {
        crescente,
        decrescente
    }

    /**
     * Client key-value value, loaded lazily and shared by all callers. While the lookup returns
     * null it stays null, so the lookup is retried on the next call. Once it is set, it is never
     * refreshed.
     */
    private static String modoOrdenacaoItensPedidoCache;

    public static ModoOrdenacaoProdutosPedido obterModoOrdenacao() {
        // The per-screen setting is looked up here only to test whether it exists.
        // obterModoOrdenacaoDaConfigTela fetches it a second time to read its value.
        boolean usarConfigPorTela = ConfiguracaoTela.obterConfiguracoesDaTela(
                "br.com.fennofen.demander.aplicacao.activities.actPedidoRapido",
                "CONFIG_ORDENACAO_ITENS_PEDIDO_CAMPO"
        ) != null;
        if (usarConfigPorTela) {
            return obterModoOrdenacaoDaConfigTela();
        }

        // The local preference stores the enum constant name, such as "codProduto", not the
        // numeric id used by the per-screen setting.
        String modo = Preferences.getPreference(Preferences.Config.modoOrdenacaoItensPedido, "");
        if (Util.isEmpty(modo)) {
            // Sem preferência local: usa o valor da configuração chave-valor do cliente (em cache)
            if (null==modoOrdenacaoItensPedidoCache)
                modoOrdenacaoItensPedidoCache = ConfigChaveValorCliente.obterValorDaChave(
                        ConfigChaveValorCliente.modoOrdenacaoItensPedido);
            if (null!=modoOrdenacaoItensPedidoCache) {
                modo = modoOrdenacaoItensPedidoCache;
            }
        }
        // With no preference and no client value, modo is still the empty default and maps to
        // descProduto.
        return interpretarModoOrdenacao(modo);
    }

    /**
     * Only the value "2" means descending. Any other value, an absent setting, or an exception
     * from the lookup yields ascending.
     */
    public static ModoDirecaoOrdenacao obterModoDirecao() {
        try {
            ConfiguracaoTela configModo = ConfiguracaoTela.obterConfiguracoesDaTela(
                    "br.com.fennofen.demander.aplicacao.activities.actPedidoRapido",
                    "CONFIG_ORDENACAO_ITENS_PEDIDO_MODO"
            );
            if (configModo==null) return ModoDirecaoOrdenacao.crescente;
            if ("2".equals(configModo.getValorConfigurado()))
                return ModoDirecaoOrdenacao.decrescente;
            return ModoDirecaoOrdenacao.crescente;
        } catch (Exception exception) {
            return ModoDirecaoOrdenacao.crescente;
        }
    }

    private static ModoOrdenacaoProdutosPedido obterModoOrdenacaoDaConfigTela() {
        try {
            ConfiguracaoTela configModo = ConfiguracaoTela.obterConfiguracoesDaTela(
                    "br.com.fennofen.demander.aplicacao.activities.actPedidoRapido",
                    "CONFIG_ORDENACAO_ITENS_PEDIDO_CAMPO"
            );
            if (configModo==null) return ModoOrdenacaoProdutosPedido.descProduto;
            // A non-numeric value throws NumberFormatException, which is caught below and mapped
            // to descProduto. For example, "3" yields codGrupoProduto.
            int enumId = Integer.parseInt(configModo.getValorConfigurado());
            return mapearOpcaoOrdenacao(enumId);
        } catch (Exception exception) {
            return ModoOrdenacaoProdutosPedido.descProduto;
        }
    }

    /**
     * Id 2 and any unknown id both yield descProduto, so 0 or 9 sort the same as an explicit 2.
     */
    private static ModoOrdenacaoProdutosPedido mapearOpcaoOrdenacao(int idOpcao) {
        switch (idOpcao) {
            case 1: return ModoOrdenacaoProdutosPedido.codProduto;
            case 2: return ModoOrdenacaoProdutosPedido.descProduto;
            case 3: return ModoOrdenacaoProdutosPedido.codGrupoProduto;
            case 4: return ModoOrdenacaoProdutosPedido.descGrupoProduto;
            default: return ModoOrdenacaoProdutosPedido.descProduto;
        }
    }

    /**
     * The match is case-sensitive. "descProduto" has no case of its own and reaches the default,
     * as does any unknown text such as "CODPRODUTO".
     */
    private static ModoOrdenacaoProdutosPedido interpretarModoOrdenacao(String modo) {
        if (Util.isEmpty(modo)) return ModoOrdenacaoProdutosPedido.descProduto;
        switch (modo) {
            case "descGrupoProduto": return ModoOrdenacaoProdutosPedido.descGrupoProduto;
            case "codGrupoProduto": return ModoOrdenacaoProdutosPedido.codGrupoProduto;
            case "codProduto": return ModoOrdenacaoProdutosPedido.codProduto;
            default: return ModoOrdenacaoProdutosPedido.descProduto;
        }
    }
}
