/*
 * Finds the action a field policy sets for one field key and applies it to lists, Realm queries
 * and SQL text. executar uses the policy passed to the constructor when there is one. Otherwise it
 * builds a filter from the current PedidoEmEdicao state and the selected seller, lets the optional
 * callback adjust it, and looks up the policy through the DAO, using the default action when
 * nothing matches. Each helper calls executar once, so each call may run a new lookup. An action's
 * filter either allows only its codes or excludes them.
 */
package br.com.fennofen.demander.negocio.pedido.use_case;

import br.com.fennofen.demander.dominio.sqlite.DAO.PoliticaCamposPedidoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.Cliente;
import br.com.fennofen.demander.dominio.sqlite.model.FiltroPoliticaCamposPedido;
import br.com.fennofen.demander.dominio.sqlite.model.PoliticaCamposPedido;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

public class UcPoliticaCampo {

    private final String chaveJsonCampo;
    private final AjustarFiltro callbackAjustarFiltro;
    /**
     * When set, executar uses it directly and never queries the DAO.
     */
    private PoliticaCamposPedido politicaAplicada;

    /**
     * Receives the filter built from the current edit state; the lookup uses whatever filter it
     * returns.
     */
    public interface AjustarFiltro {
        FiltroPoliticaCamposPedido ajustar(FiltroPoliticaCamposPedido filtro);
    }

    public UcPoliticaCampo(String chaveJsonCampo, AjustarFiltro callbackAjustarFiltro) {
        this.chaveJsonCampo = chaveJsonCampo;
        this.callbackAjustarFiltro = callbackAjustarFiltro;
    }

    public UcPoliticaCampo(String chaveJsonCampo, PoliticaCamposPedido politicaAplicada) {
        this.chaveJsonCampo = chaveJsonCampo;
        this.politicaAplicada = politicaAplicada;
        this.callbackAjustarFiltro = null;
    }

    public UcPoliticaCampo(String chaveJsonCampo) {
        this.chaveJsonCampo = chaveJsonCampo;
        this.callbackAjustarFiltro = null;
    }

    /**
     * Uses the current filter without any callback and returns the DAO result unchanged, without
     * the default fallback that executar applies.
     */
    public static PoliticaCamposPedido obterPoliticaAplicada() {
        return PoliticaCamposPedidoDAO.getInstance().obterRegistro(criarFiltroAtual());
    }

    public PoliticaCamposPedido.AcaoCampo executar() {
        //usar a politica já obtida passada pelo construtor caso ela tenha sido passada previamente
        if (politicaAplicada != null) {
            return politicaAplicada.obterAcaoCampo(chaveJsonCampo);
        }

        // The filter is rebuilt on each call, so it follows the edit state at that moment.
        FiltroPoliticaCamposPedido filtro = criarFiltroAtual();

        //o filtro do pedido em edição pode ser ajustado pelo callback, quando informado
        if (callbackAjustarFiltro != null) {
            filtro = callbackAjustarFiltro.ajustar(filtro);
        }

        PoliticaCamposPedido politicaCamposPedido = PoliticaCamposPedidoDAO.getInstance().obterRegistro(filtro);

        if (politicaCamposPedido == null) {
            return PoliticaCamposPedido.AcaoCampo.padrao();
        }

        return politicaCamposPedido.obterAcaoCampo(chaveJsonCampo);
    }

    /**
     * Maps an object to the code that is compared with the action's codes.
     */
    public interface ExtrairCodigo<T> {
        String getCodigo(T objeto);
    }


    /**
     * Filtra uma lista de objetos aplicando somente os objetos referentes a ação do campo.
     */
    public <T> List<T> filtrarLista(List<T> itens, ExtrairCodigo<T> getCodigo) {
        PoliticaCamposPedido.AcaoCampo acaoCampo = executar();

        if (acaoCampo.possuiFiltro() == false) {
            // With no filter the same list instance is returned; otherwise a new list holds the
            // permitted items in their original order.
            return itens;
        }

        List<T> itensFiltrados = new ArrayList<>();

        for (T objeto : itens) {
            String codigo = getCodigo.getCodigo(objeto);

            if (acaoCampo.isCodigoPermitido(codigo)) {
                itensFiltrados.add(objeto);
            }
        }

        return itensFiltrados;
    }

    /**
     * Aplica em um objeto RealmQuery o filtro necessário baseado na ação do campo definida. Pode servir tanto para passar
     * como parâmetro uma instanciação de PoliticaCamposPedido quanto para uma que pode ser retornada por obterPoliticaAplicada()
     */
    public <T> void aplicarFiltroNaQuery(RealmQuery<T> query, String campoRealm) {
        PoliticaCamposPedido.AcaoCampo acaoCampo = executar();

        if (acaoCampo.possuiFiltro() == false) {
            return;
        }

        String[] codigos = acaoCampo.getValoresFiltro().toArray(new String[]{});

        // An allow filter keeps rows whose field is among the codes, and a deny filter applies
        // not() to the same condition, so codes A and B exclude rows with A or B.
        if (acaoCampo.isFiltroPermitir()) {
            query.in(campoRealm, codigos);
        } else {
            query.not().in(campoRealm, codigos);
        }
    }

    /**
     * Acrescenta à consulta SQL uma condição IN ou NOT IN com os valores do filtro da ação do campo.
     */
    public void aplicarFiltroNaQuerySqlite(StringBuilder query, String campoRealm) {
        PoliticaCamposPedido.AcaoCampo acaoCampo = executar();

        // An empty value list also returns here, so an empty IN list is never written.
        if (acaoCampo.possuiFiltro() == false || acaoCampo.getValoresFiltro().isEmpty()) {
            return;
        }

        StringBuilder listaIn = new StringBuilder();

        listaIn.append("(");

        // For the values 01 and O'X the list becomes ('01', 'O''X').
        for (int i = 0; i < acaoCampo.getValoresFiltro().size(); i++) {
            String codigo = acaoCampo.getValoresFiltro().get(i);

            listaIn.append("\'");
            //aspas simples são duplicadas para não quebrar o literal SQL
            listaIn.append(String.valueOf(codigo).replace("'", "''"));
            listaIn.append("\'");

            // Adds a comma after every value except the last.
            if (i < acaoCampo.getValoresFiltro().size() - 1) {
                listaIn.append(", ");
            }
        }

        listaIn.append(")");

        // Each condition starts with AND, so the query must already have a WHERE clause, and
        // campoRealm is written unchanged as the column name.
        if (acaoCampo.isFiltroPermitir()) {
            query.append(" AND ");
            query.append(campoRealm);
            query.append(" IN ");
            query.append(listaIn);
        } else {
            query.append(" AND ");
            query.append(campoRealm);
            query.append(" NOT IN ");
            query.append(listaIn);
        }
    }

    /**
     * Returns null when no policy applies. Otherwise it returns the item matching the action's
     * selected code, or failing that the only item of a one-item list, or else null. For example,
     * with selected code 5 and items 3 and 5 it returns item 5, and with no match and a single
     * item it returns that item.
     */
    public <T> T obterSelecionadoAutomaticamente(List<T> itens, ExtrairCodigo<T> getCodigo) {
        PoliticaCamposPedido.AcaoCampo acaoCampo = executar();

        if (acaoCampo.isPossuiPolitica() == false) {
            return null;
        }

        if (Util.isNotEmpty(acaoCampo.getSelecionado())) {
            for (T objeto : itens) {
                String codigo = getCodigo.getCodigo(objeto);

                // The selected code is the receiver of equals, so an item with a null code never
                // matches.
                if (acaoCampo.getSelecionado().equals(codigo)) {
                    return objeto;
                }
            }
        }

        if (itens.size() == 1) {
            return itens.get(0);
        }

        return null;
    }

    /**
     * Builds the lookup filter from PedidoEmEdicao and the selected seller; the carrier and
     * redispatch codes come from the original order and everything else from the edit state.
     */
    public static FiltroPoliticaCamposPedido criarFiltroAtual() {
        PedidoEmEdicao pedidoEmEdicao = PedidoEmEdicao.getInstance();

        Cliente cliente = pedidoEmEdicao.getCliente();

        // A missing seller, client, freight type, discount type or original order leaves the
        // matching field null instead of failing.
        String codVendedor = Util.getVendedorSelecionado() != null ?
                    Util.getVendedorSelecionado().getCodigo() :
                    null;

        // The freight type code is converted to text before it is set.
        return new FiltroPoliticaCamposPedido()
                    .setCodVendedor(codVendedor)
                    .setCodCliente(cliente != null ? cliente.getCodigo() : null)
                    .setCodListaPreco(pedidoEmEdicao.getCodListaPreco())
                    .setCodTipoPedido(pedidoEmEdicao.getCodConfigTipoPedido())
                    .setCodFormaPagamento(pedidoEmEdicao.getCodFormaPagamento())
                    .setCodCondicaoPagamento(pedidoEmEdicao.getCodCondicaoPagamento())
                    .setCodTipoFrete(pedidoEmEdicao.getTipoFrete() != null ?
                            String.valueOf(pedidoEmEdicao.getTipoFrete().getCodigo()) :
                            null)
                    .setCodTipoDesconto(pedidoEmEdicao.getTipoDesconto() != null ?
                            pedidoEmEdicao.getTipoDesconto().getCodTipoDesconto() :
                            null)
                    .setCodSegmento(pedidoEmEdicao.getCodSegmento())
                    .setCodFilial(pedidoEmEdicao.getCodFilialUnidade())
                    .setCodTransportadora(
                            pedidoEmEdicao.getPedidoOriginal() != null ?
                                    pedidoEmEdicao.getPedidoOriginal().getCodTransportadora() :
                                    null)
                    .setCodRedespacho(
                            pedidoEmEdicao.getPedidoOriginal() != null ?
                                    pedidoEmEdicao.getPedidoOriginal().getCodRedespacho() :
                                    null
                    )
                    .setCodDivisaoVendas(
                            pedidoEmEdicao.getCodDivisaoVendas()
                    );
    }
}
