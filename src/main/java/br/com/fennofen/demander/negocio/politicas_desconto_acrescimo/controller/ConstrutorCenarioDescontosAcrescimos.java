/*
 * Builds discount and surcharge scenarios for the order being edited or for one of its items, and
 * hands them to PedidoEmEdicao and ItemPedido to apply. Callers chain the setters to describe the
 * product, quantity and base value, then call aplicarPoliticas. construirPoliticasAmbosCenario
 * opens a Realm, takes the available scenario types from PedidoEmEdicao and fixes the weights.
 * montarCenariosAplicados then selects level-1 policies, picks their level-2 rows by the
 * configured resolution mode, filters them against the scenario types, and expands each row into
 * one scenario per level-3 record. listaTiposDisponiveis and the weight fields are instance state
 * set by construirPoliticasAmbosCenario before the per-level-1 queries read them.
 */
package br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.controller;

import br.com.fennofen.demander.dominio.realm.model.GruposProdutoHierarquia;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel1;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel2;
import br.com.fennofen.demander.dominio.realm.model.PoliticaPrecoNivel3;
import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.negocio.configuracao.ConfiguracoesAdicionais;
import br.com.fennofen.demander.negocio.configuracao.ModoResolucaoPoliticaPreco;
import br.com.fennofen.demander.negocio.global.ConfigGlobais;
import br.com.fennofen.demander.negocio.pedido.PedidoEmEdicao;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.CenarioTipoPoliticaDePreco;
import br.com.fennofen.demander.negocio.politicas_desconto_acrescimo.enums.PoliticaAplicacao;
import br.com.fennofen.framework.util.Data;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ConstrutorCenarioDescontosAcrescimos {
    /**
     * Null until construirPoliticasAmbosCenario fills it; preencherCenariosTipos1A6 iterates it
     * for every level-1 query.
     */
    private List<CenarioTipoPoliticaDePreco> listaTiposDisponiveis;

    // dados do cenario atual
    private double pesoBruto;
    /**
     * construirPoliticasAmbosCenario overwrites both weights before any query reads them, taking
     * them from the item or from the whole order.
     */
    private double pesoLiquido;
    private Produto produto;
    /**
     * Compared with qtdeInicial/qtdeFinal in the "Quantidade" filter; defaults to 0.0 if never
     * set.
     */
    private double qtdeDeVenda;
    public double valorBaseInicial;

    /**
     * Each setter returns this so calls can be chained.
     */
    public ConstrutorCenarioDescontosAcrescimos setProduto(Produto produto) {
        this.produto = produto;
        return this;
    }

    public ConstrutorCenarioDescontosAcrescimos setQtdeDeVenda(double qtdeDeVenda) {
        this.qtdeDeVenda = qtdeDeVenda;
        return this;
    }

    public ConstrutorCenarioDescontosAcrescimos setPesoBruto(double pesoBruto) {
        this.pesoBruto = pesoBruto;
        return this;
    }

    public ConstrutorCenarioDescontosAcrescimos setPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
        return this;
    }

    public ConstrutorCenarioDescontosAcrescimos setValorBaseInicial(double valorBaseInicial) {
        this.valorBaseInicial = valorBaseInicial;
        return this;
    }

    // aplicar para todo o pedido (rateia para todos os itens)
    public void aplicarPoliticas() throws Exception {

        // When the configuration disallows it, returns without touching the order.
        if (!ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoItemPedido())
            return;

        // The null item is safe here because the item is only dereferenced in the APLICA_NO_ITEM
        // branch.
        List<CenarioPoliticaDePreco> politicasPedido = construirPoliticasAmbosCenario(PoliticaAplicacao.APLICA_PEDIDO_RATEIA_NOS_ITENS, null);

        List<CenarioPoliticaDePreco> politicasPedidoObtidas = PedidoEmEdicao.getInstance().obterPoliticasDescontoAcrescimo(politicasPedido);

        // Base and calculated values are recomputed only after PedidoEmEdicao has chosen which
        // policies to keep.
        CenarioPoliticaDePreco.recalcularValorBaseEValorCalculado(politicasPedidoObtidas, valorBaseInicial);

        PedidoEmEdicao.getInstance().aplicarPoliticasDescontoAcrescimo(politicasPedidoObtidas);
    }

    // aplicar para política de item E PEDIDO(rateia para o item)
    public void aplicarPoliticas(ItemPedido pedido) throws Exception {

        if (!ConfiguracoesAdicionais.getInstance().podeExibirDialogDescontosAcrescimosNoItemPedido())
            return;

        // Order-level policies are built even when an item is given, so the item also receives its
        // share of them.
        List<CenarioPoliticaDePreco> politicasPedido = construirPoliticasAmbosCenario(PoliticaAplicacao.APLICA_PEDIDO_RATEIA_NOS_ITENS, pedido);

        List<CenarioPoliticaDePreco> politicasPedidoObtidas = PedidoEmEdicao.getInstance().obterPoliticasDescontoAcrescimo(politicasPedido);

        List<CenarioPoliticaDePreco> politicasItem = new ArrayList<>();

        // Without an item there are no item-level policies and the list stays empty.
        if (pedido != null) {
            politicasItem = pedido.obterPoliticasDescontoAcrescimo(construirPoliticasAmbosCenario(PoliticaAplicacao.APLICA_NO_ITEM, pedido));
        }

        // Order-level policies come first, then item-level ones. The same combined list goes to
        // the recalculation and to both apply calls.
        List<CenarioPoliticaDePreco> todasPoliticas = new ArrayList<>();

        todasPoliticas.addAll(politicasPedidoObtidas);
        todasPoliticas.addAll(politicasItem);

        CenarioPoliticaDePreco.recalcularValorBaseEValorCalculado(todasPoliticas, valorBaseInicial);

        PedidoEmEdicao.getInstance().aplicarPoliticasDescontoAcrescimo(todasPoliticas);

        if (pedido != null) {
            // The item receives the whole combined list, not just its own policies.
            pedido.aplicarPoliticasDescontoAcrescimo(todasPoliticas, valorBaseInicial); //exibir valor base ja aplicada
        }
    }

    public List<CenarioPoliticaDePreco> construirPoliticasAmbosCenario(PoliticaAplicacao aplicacao, ItemPedido pedido) throws Exception {
        // A disabled module yields an empty list without opening a Realm.
        if (ConfigGlobais.getInstance().comportamentoModuloPoliticaDePreco().estaDesabilitado())
            return new ArrayList<>();

        List<CenarioPoliticaDePreco> cenarios;

        // try-with-resources closes the Realm once the scenarios are built.
        try (Realm realm = RealmUtils.getRealm()) {

            //construi os tipos de cenarios, ex: Cliente: 1234, Produto: 7777 segmento: 2 e etc
            listaTiposDisponiveis = PedidoEmEdicao.getInstance().construirCenarioPoliticaPorTipo(produto, pedido);

            // APLICA_NO_ITEM requires a non-null pedido, since its weights are read directly.
            if (aplicacao == PoliticaAplicacao.APLICA_NO_ITEM) {
                this.pesoBruto = pedido.getPesoBruto();
                this.pesoLiquido = pedido.getPesoLiquido();
            } else {
                PedidoEmEdicao instance = PedidoEmEdicao.getInstance();
                // Without an order in edition, both weights fall back to 0, so only weight bands
                // 0..0 can match.
                this.pesoBruto = instance != null ? instance.calcularPesoBrutoDoPedido() : 0;
                this.pesoLiquido = instance != null ? instance.calcularPesoLiquidoDoPedido() : 0;
            }

            cenarios = montarCenariosAplicados(realm, aplicacao);

            // Scenarios leave this method with base and calculated values already set from
            // valorBaseInicial.
            CenarioPoliticaDePreco.recalcularValorBaseEValorCalculado(cenarios, valorBaseInicial);
        }

        return cenarios;
    }

    private List<CenarioPoliticaDePreco> montarCenariosAplicados(Realm realm, PoliticaAplicacao aplicacao) {
        // Level-1 policies that are neither discount nor surcharge fall out at the two filters
        // below.
        List<PoliticaPrecoNivel1> nivel1s = PoliticaPrecoNivel1.obterListaComDataVigenteEnquadrada(realm, aplicacao);

        List<PoliticaPrecoNivel1> nivel1sDescontos = nivel1s.stream().filter(PoliticaPrecoNivel1::isPoliticaTipoDesconto).collect(Collectors.toList());
        List<PoliticaPrecoNivel1> nivel1sAcrescimos = nivel1s.stream().filter(PoliticaPrecoNivel1::isPoliticaTipoAcrescimo).collect(Collectors.toList());

        List<CenarioPoliticaDePreco> cenariosDesconto = montarCenariosByN1(realm, nivel1sDescontos);
        List<CenarioPoliticaDePreco> cenariosAcrescimo = montarCenariosByN1(realm, nivel1sAcrescimos);

        // The set drops duplicates using the scenario's equals/hashCode, and the returned list
        // does not keep discount-then-surcharge order.
        Set<CenarioPoliticaDePreco> cenariosSet = new HashSet<>();

        cenariosSet.addAll(cenariosDesconto);
        cenariosSet.addAll(cenariosAcrescimo);

        return new ArrayList<>(cenariosSet);
    }

    private List<CenarioPoliticaDePreco> montarCenariosByN1(Realm realm, List<PoliticaPrecoNivel1> nivel1s) {
        ArrayList<PoliticaPrecoNivel2> nivel2s = new ArrayList<>();

        // A mode matching neither branch leaves nivel2s empty, so no scenarios are produced.
        ModoResolucaoPoliticaPreco modo = ConfiguracoesAdicionais.getInstance().obterModoResolucaoPoliticaPreco();

        if (modo.isModoUmaSequenciaMultiRank()) {
            construirModoUmaSequenciaMultiRank(realm, nivel1s, nivel2s);
        } else if (modo.isModoMultiSequenciaPrimeiroRank()) {
            construirModoMultiSequenciaPrimeiroRank(realm, nivel1s, nivel2s, ConfiguracoesAdicionais.getInstance().obterRankingsPoliticaPrecoExessoes());
            construirEnquadramentoExcessoes(realm, nivel1s, nivel2s);
        }

        return montarListaCenarios(realm, nivel2s);
    }

    /**
     * Per ranking, the first level-1 with matching level-2 rows fixes the sequence, and later
     * level-1s of that ranking count only with the same sequence. Example: ranking 1/seq 10 is
     * added, ranking 1/seq 20 is skipped, ranking 2/seq 30 is added. A level-1 with no rows does
     * not claim its ranking.
     */
    private void construirModoUmaSequenciaMultiRank(Realm realm, List<PoliticaPrecoNivel1> nivel1s, ArrayList<PoliticaPrecoNivel2> nivel2s) {
        Map<Integer, Integer> mapRankingSequencia = new HashMap<>();
        for (PoliticaPrecoNivel1 nivel1 : nivel1s) {
            List<PoliticaPrecoNivel2> nivel2sDoN1 = obterListaN2PeloN1(realm, nivel1);

            if (nivel2sDoN1.isEmpty())
                continue;

            Integer sequenciaOuNull = mapRankingSequencia.get(nivel1.getRanking());

            if (sequenciaOuNull == null || sequenciaOuNull.equals(nivel1.getSequencia())) {
                if (sequenciaOuNull == null)
                    mapRankingSequencia.put(nivel1.getRanking(), nivel1.getSequencia());
                nivel2s.addAll(nivel2sDoN1);
            }
        }
    }

    /**
     * Rankings in rankingNaoIgnorados are skipped here. The first ranking whose level-1 has rows
     * is chosen, and reading stops at the next level-1 with a different ranking, so the result
     * depends on the order of nivel1s. Example: rankings [1 (no rows), 2, 2, 3] take both 2s and
     * stop at 3.
     */
    private void construirModoMultiSequenciaPrimeiroRank(Realm realm, List<PoliticaPrecoNivel1> nivel1s, ArrayList<PoliticaPrecoNivel2> nivel2s, List<Integer> rankingNaoIgnorados) {
        Integer rankingConsiderado = null;
        for (PoliticaPrecoNivel1 nivel1 : nivel1s) {

            if (rankingNaoIgnorados.contains(nivel1.getRanking()))
                continue;

            // The break only applies once a ranking has been chosen, so empty level-1s before that
            // are passed over.
            if (rankingConsiderado != null && !nivel1.getRanking().equals(rankingConsiderado))
                break;

            List<PoliticaPrecoNivel2> nivel2sDoN1 = obterListaN2PeloN1(realm, nivel1);

            if (nivel2sDoN1.isEmpty())
                continue;

            rankingConsiderado = nivel1.getRanking();

            nivel2s.addAll(nivel2sDoN1);
        }
    }

    private List<PoliticaPrecoNivel2> obterListaN2PeloN1(Realm realm, PoliticaPrecoNivel1 nivel1) {
        RealmQuery<PoliticaPrecoNivel2> queryNivel2 = realm.where(PoliticaPrecoNivel2.class);

        // Vigência is inclusive at both ends and compared with today.
        queryNivel2.equalTo("codNivel1", nivel1.getCodigo())
                .beginGroup()
                .lessThanOrEqualTo("dataInicioVigencia", Data.Hoje())
                .and()
                .greaterThanOrEqualTo("dataFimVigencia", Data.Hoje())
                .endGroup();

        // The scenario filters must be added before the sort and findAll.
        preencherCenariosTipos1A6(realm, nivel1, queryNivel2);

        queryNivel2.sort("linha", Sort.ASCENDING);

        return queryNivel2.findAll();
    }

    /**
     * Each level-1 whose ranking is in the exception list is passed alone with an empty skip list,
     * so its rows are added even outside the first chosen ranking. Any exception for one level-1
     * is caught and the loop moves on.
     */
    private void construirEnquadramentoExcessoes(Realm realm, List<PoliticaPrecoNivel1> nivel1s, ArrayList<PoliticaPrecoNivel2> nivel2s) {

        List<Integer> rankingsExeptions = ConfiguracoesAdicionais.getInstance().obterRankingsPoliticaPrecoExessoes();

        if (!rankingsExeptions.isEmpty()) {
            for (Integer codigoRanking : rankingsExeptions) {
                for (PoliticaPrecoNivel1 nivel1 : nivel1s) {
                    try {
                        if (codigoRanking.equals(nivel1.getRanking())) {
                            List<PoliticaPrecoNivel1> nivel1sExecao = new ArrayList<>();
                            nivel1sExecao.add(nivel1);
                            construirModoMultiSequenciaPrimeiroRank(realm, nivel1sExecao, nivel2s, new ArrayList<>());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Each level-2 row yields one scenario per level-3 record, and a row with no level-3 records
     * yields none.
     */
    private List<CenarioPoliticaDePreco> montarListaCenarios(Realm realm, List<PoliticaPrecoNivel2> nivel2s) {
        List<CenarioPoliticaDePreco> cenarios = new ArrayList<>();

        for (PoliticaPrecoNivel2 nivel2 : nivel2s) {
            List<PoliticaPrecoNivel3> nivel3s = PoliticaPrecoNivel3.obterByCodNivel2(realm, nivel2.getCodigo());

            for (PoliticaPrecoNivel3 nivel3 : nivel3s) {

                // The level-1 is looked up again by the level-2's codNivel1 for each level-3.
                PoliticaPrecoNivel1 nivel1 = nivel3.obterPoliticaNivel1(realm, nivel2.getCodNivel1());

                CenarioPoliticaDePreco cenario = new CenarioPoliticaDePreco(nivel1, nivel2, nivel3);

                cenarios.add(cenario);
            }
        }
        return cenarios;
    }

    private void preencherCenariosTipos1A6(Realm _realm, PoliticaPrecoNivel1 politicaNivel1, RealmQuery<PoliticaPrecoNivel2> queryNivel2) {
        // Up to six non-empty type names from the level-1 decide which scenario columns must match
        // the order.
        List<String> tipos = new ArrayList<>();

        if (Util.isNotEmpty(politicaNivel1.getTipo1())) {
            tipos.add(politicaNivel1.getTipo1());
        }
        if (Util.isNotEmpty(politicaNivel1.getTipo2())) {
            tipos.add(politicaNivel1.getTipo2());
        }
        if (Util.isNotEmpty(politicaNivel1.getTipo3())) {
            tipos.add(politicaNivel1.getTipo3());
        }
        if (Util.isNotEmpty(politicaNivel1.getTipo4())) {
            tipos.add(politicaNivel1.getTipo4());
        }
        if (Util.isNotEmpty(politicaNivel1.getTipo5())) {
            tipos.add(politicaNivel1.getTipo5());
        }
        if (Util.isNotEmpty(politicaNivel1.getTipo6())) {
            tipos.add(politicaNivel1.getTipo6());
        }

        // um tipo desconhecido faz a consulta nao retornar nenhum registro
        for (String tipo : tipos) {
            if (isTipoInvalido(tipo)) {
                // Returns at once, so no other type filter is added to this query.
                queryNivel2.equalTo("uid", "TIPO_INVALIDO_NAO_DEVE_SER_LISTADO");
                return;
            }
        }

        // A type the level-1 declares and the order has a code for adds a matching condition.
        // Otherwise a non-range type requires the row's column to be null or empty, so rows
        // restricted on undeclared types are excluded.
        for (CenarioTipoPoliticaDePreco cenarioTipos : listaTiposDisponiveis) {
            if (tipos.contains(cenarioTipos.getDescTipo()) && Util.isNotEmpty(cenarioTipos.getCodigoNoCenarioPedido())) {
                switch (cenarioTipos.getDescTipo()) {
                    // The row matches when the quantity lies within [qtdeInicial, qtdeFinal], or
                    // when both bounds are 0, meaning no band. Example: quantity 12 matches rows
                    // 10..20 and 0..0 but not 1..5.
                    case "Quantidade":
                        queryNivel2.beginGroup();
                        queryNivel2.beginGroup();
                        queryNivel2.lessThanOrEqualTo("qtdeInicial", qtdeDeVenda);
                        queryNivel2.and();
                        queryNivel2.greaterThanOrEqualTo("qtdeFinal", qtdeDeVenda);
                        queryNivel2.endGroup();
                        queryNivel2.or();
                        queryNivel2.beginGroup();
                        queryNivel2.equalTo("qtdeInicial", 0);
                        queryNivel2.equalTo("qtdeFinal", 0);
                        queryNivel2.endGroup();
                        queryNivel2.endGroup();
                        break;
                    // The value here comes from the scenario type, not from a field of this class.
                    case "ValorTotalPedido":
                        queryNivel2.beginGroup();
                        queryNivel2.beginGroup();
                        queryNivel2.lessThanOrEqualTo("valorInicial", cenarioTipos.getValorTotalPedido());
                        queryNivel2.and();
                        queryNivel2.greaterThanOrEqualTo("valorFinal", cenarioTipos.getValorTotalPedido());
                        queryNivel2.endGroup();
                        queryNivel2.or();
                        queryNivel2.beginGroup();
                        queryNivel2.equalTo("valorInicial", 0);
                        queryNivel2.equalTo("valorFinal", 0);
                        queryNivel2.endGroup();
                        queryNivel2.endGroup();
                        break;
                    // Both weight types compare against the same pesoInicial/pesoFinal columns,
                    // each with its own weight.
                    case "PesoBruto":
                        queryNivel2.beginGroup();
                        queryNivel2.beginGroup();
                        queryNivel2.lessThanOrEqualTo("pesoInicial", pesoBruto);
                        queryNivel2.and();
                        queryNivel2.greaterThanOrEqualTo("pesoFinal", pesoBruto);
                        queryNivel2.endGroup();
                        queryNivel2.or();
                        queryNivel2.beginGroup();
                        queryNivel2.equalTo("pesoFinal", 0);
                        queryNivel2.equalTo("pesoInicial", 0);
                        queryNivel2.endGroup();
                        queryNivel2.endGroup();
                        break;

                    case "PesoLiquido":
                        queryNivel2.beginGroup();
                        queryNivel2.beginGroup();
                        queryNivel2.lessThanOrEqualTo("pesoInicial", pesoLiquido);
                        queryNivel2.and();
                        queryNivel2.greaterThanOrEqualTo("pesoFinal", pesoLiquido);
                        queryNivel2.endGroup();
                        queryNivel2.or();
                        queryNivel2.beginGroup();
                        queryNivel2.equalTo("pesoInicial", 0);
                        queryNivel2.equalTo("pesoFinal", 0);
                        queryNivel2.endGroup();
                        queryNivel2.endGroup();
                        break;

                    case "SegmentoDoProduto":
                    case "Segmento":
                        // A comma-separated code list matches any listed value. Example: "3,7"
                        // becomes in(column, ["3","7"]).
                        String valoresSeparadosPorVirgula = cenarioTipos.getCodigoNoCenarioPedido();
                        String[] cenariosArray = Util.converterStringEmArray(valoresSeparadosPorVirgula, ",");
                        queryNivel2.in(cenarioTipos.getNomeColuna(), cenariosArray);
                        break;

                    // Looks up the item's group in the hierarchy. With no hierarchy row or no
                    // parents, the match is exact. Otherwise the row may name the group or any
                    // parent. Example: parents "10,20" and group "30" give in(column,
                    // ["10","20","30"]).
                    case "GrupoProduto":
                        GruposProdutoHierarquia gruposProdutoHierarquia = _realm
                                .where(GruposProdutoHierarquia.class)
                                .equalTo("codGrupoFilho", cenarioTipos.getCodigoNoCenarioPedido())
                                .findFirst();

                        if (gruposProdutoHierarquia == null || Util.isEmpty(gruposProdutoHierarquia.getCodGruposPais())) {
                            queryNivel2.equalTo(cenarioTipos.getNomeColuna(), cenarioTipos.getCodigoNoCenarioPedido());
                        } else {
                            String grupos = gruposProdutoHierarquia.getCodGruposPais() + ',' + cenarioTipos.getCodigoNoCenarioPedido();
                            String[] arrays = grupos.split(",");
                            queryNivel2.in(cenarioTipos.getNomeColuna(), arrays);
                        }
                        break;

                    default:
                        // Other types match the column named by the scenario type exactly against
                        // the order's code.
                        queryNivel2.equalTo(cenarioTipos.getNomeColuna(), cenarioTipos.getCodigoNoCenarioPedido());
                        break;
                }
            } else {
                // Range types without a value leave the query unconstrained for that type.
                if (!cenarioTipos.getDescTipo().equals("Quantidade") &&
                        !cenarioTipos.getDescTipo().equals("ValorTotalPedido") &&
                        !cenarioTipos.getDescTipo().equals("PesoBruto") &&
                        !cenarioTipos.getDescTipo().equals("PesoLiquido")) {
                    queryNivel2.beginGroup().isNull(cenarioTipos.getNomeColuna()).or().isEmpty(cenarioTipos.getNomeColuna()).endGroup();
                }
            }
        }
    }

    /**
     * Returns true for any name outside the nineteen listed, compared by exact, case-sensitive
     * equals. The list is rebuilt on every call.
     */
    private boolean isTipoInvalido(String tipo) {
        List<String> tiposValidos = new ArrayList<>();
        tiposValidos.add("FilialUnidade");
        tiposValidos.add("Cliente");
        tiposValidos.add("ListaPreco");
        tiposValidos.add("CondicaoPagamento");
        tiposValidos.add("FormaPagamento");
        tiposValidos.add("TipoCliente");
        tiposValidos.add("DivisaoVendas");
        tiposValidos.add("Estado");
        tiposValidos.add("Segmento");
        tiposValidos.add("Vendedor");
        tiposValidos.add("TipoFrete");
        tiposValidos.add("TipoPedido");
        tiposValidos.add("GrupoProduto");
        tiposValidos.add("Produto");
        tiposValidos.add("SegmentoDoProduto");
        tiposValidos.add("Quantidade");
        tiposValidos.add("ValorTotalPedido");
        tiposValidos.add("PesoBruto");
        tiposValidos.add("PesoLiquido");
        return !tiposValidos.contains(tipo);
    }

}
