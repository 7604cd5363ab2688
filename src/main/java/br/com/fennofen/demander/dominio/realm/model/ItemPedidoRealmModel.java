/*
 * Stores each order item in Realm as one row keyed by product code, and converts rows to and from
 * the SQLite-side ItemPedido model. Items are written through
 * ItemPedido.criarItemPedidoRealm(ordem) followed by insertOrUpdate, and read back through
 * criarItemPedidoSqlite. The static helpers come in pairs: overloads without a Realm parameter
 * open an instance from RealmUtils.getRealm() and close it with try-with-resources, while the
 * others use the caller's instance and leave its lifetime to the caller. The ordem field sets the
 * display sequence that the list queries sort by. The atualizar and converterESalvar helpers wrap
 * their work in their own write transactions.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.dominio.sqlite.model.ItemPedido;
import br.com.fennofen.demander.dominio.sqlite.model.Produto;
import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Realm entity for one order item. Because codProduto is the required primary key, the store holds
 * at most one item per product code. An insertOrUpdate with a code that is already stored replaces
 * that row instead of adding a second one.
 */
public class ItemPedidoRealmModel extends RealmObject {

    //region Campos
    @Required
    @PrimaryKey
    private String codProduto;
    /**
     * Position of the item in the order, 1-based, used as the sort key by copiarTodos and
     * obterTodos. atualizarListaDePedido renumbers it from list position, and
     * converterESalvarItemPedidoNoRealmDB gives a new item max + 1. It is a nullable Integer, so a
     * row can have no position.
     */
    private Integer ordem;
    private String motivoBloqueio;
    private String codListaPreco;
    private String observacao;
    private String uniqueId;
    private int tipoTelaEmissao;
    /**
     * Sort key that listarItensPedido uses, ascending, instead of ordem.
     */
    private Date dataHoraCadastro;
    private int numOpcaoPrecoPreFixado;
    private double qtdeEmbalagem;
    private double qtdeFaturado;
    private double qtdeCancelado;
    /**
     * Links the item to its order. atualizarUniqueID overwrites it on every stored row, and
     * qtdeDeVenda filters on it together with codProduto.
     */
    private String uniqueIDPedido;
    /**
     * Summed across all rows by quantidadeUnidades.
     */
    private double quantidade;
    /**
     * Marks rows with changes still to be sent. temItensModificados looks for true here, while
     * criarItemPedidoSqlite ignores the stored value and always gives the copy false.
     */
    private boolean precisaExportar;
    /**
     * Nullable. criarItemPedidoSqlite copies it only when it is non-null, so a null leaves the
     * target object's own default untouched.
     */
    private Integer descontoManual;
    /**
     * Nullable, like custoReposicaoNaVenda below; both are passed to the SQLite model as-is, null
     * included.
     */
    private Double percMargemContribuicao;
    private Double custoReposicaoNaVenda;
    private double percDescontoDigitado;
    private double valorUnitarioSemDescontoSobreDesconto;
    private double valorUnitarioSemRateioDesconto;
    private double valorProdutosSemRateioDesconto;
    private double aliquotaIPI;
    private double aliquotaICMS;
    private double aliquotaICMSST;
    private double percentualDesconto;
    private double percentualAcrescimo;
    private double valorDescontoUnitario;
    private double valorAcrescimoUnitario;
    private double valorUnitarioDeVenda;
    private double valorUnitarioDeTabela;
    private double valorTotalProdutosComDesconto;
    private double valorTotalProdutosSemPercCondPag;
    private double valorTotalIPI;
    private double valorTotalICMSProprio;
    private double valorTotalICMSST;
    /**
     * Per-item total that valorTotalComImpostos sums over all rows and
     * valorTotalComImpostosSemEsseItem sums over all rows but one.
     */
    private double valorTotalComImpostos;
    private double valorUnitarioComImpostos;
    private double valorTotalComissao;
    private double percComissao;
    private String jsonGrade;
    private double valorTotalDescontoRateado;
    private String jsonDescontosAcrescimos;
    private String segmentosRelacionados;
    private double valorTaxaAdicional;
    private double valorFlexMovimentado;
    private double cubagem;
    private double pesoLiquido;
    private double pesoBruto;
    private double valorFrete;
    private boolean temDescontoMix;
    private double valorFreteSugerido;
    private double quantidadeAnterior;
    /**
     * Free-form text that can be replaced on its own through atualizarJsonCamposAuxiliares,
     * without rebuilding the whole item.
     */
    private String jsonCamposAuxiliares;
    private double valorAbaterBCComissao;
    private double valorUnitarioRedespacho;
    private double valorProdutosCompleto;
    //endregion

    public String getJsonCamposAuxiliares() {
        return this.jsonCamposAuxiliares;
    }

    public void setJsonCamposAuxiliares(String jsonCamposAuxiliares) {
        this.jsonCamposAuxiliares = jsonCamposAuxiliares;
    }

    public double getValorUnitarioRedespacho() {
        return valorUnitarioRedespacho;
    }

    public void setValorUnitarioRedespacho(double valorUnitarioRedespacho) {
        this.valorUnitarioRedespacho = valorUnitarioRedespacho;
    }

    public double getAliquotaIPI() {
        return aliquotaIPI;
    }

    public void setAliquotaIPI(double aliquotaIPI) {
        this.aliquotaIPI = aliquotaIPI;
    }

    public double getAliquotaICMS() {
        return aliquotaICMS;
    }

    public void setAliquotaICMS(double aliquotaICMS) {
        this.aliquotaICMS = aliquotaICMS;
    }

    public double getAliquotaICMSST() {
        return aliquotaICMSST;
    }

    public void setAliquotaICMSST(double aliquotaICMSST) {
        this.aliquotaICMSST = aliquotaICMSST;
    }

    public double getValorTotalICMSProprio() {
        return valorTotalICMSProprio;
    }

    public void setValorTotalICMSProprio(double valorTotalICMSProprio) {
        this.valorTotalICMSProprio = valorTotalICMSProprio;
    }

    public String getCodListaPreco() {
        return codListaPreco;
    }

    public void setCodListaPreco(String codListaPreco) {
        this.codListaPreco = codListaPreco;
    }

    public String getMotivoBloqueio() {
        return motivoBloqueio;
    }

    public void setMotivoBloqueio(String motivoBloqueio) {
        this.motivoBloqueio = motivoBloqueio;
    }

    public String getJsonDescontosAcrescimos() {
        return jsonDescontosAcrescimos;
    }

    public void setJsonDescontosAcrescimos(String jsonDescontosAcrescimos) {
        this.jsonDescontosAcrescimos = jsonDescontosAcrescimos;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    public String getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }

    public String getUniqueIDPedido() {
        return uniqueIDPedido;
    }

    public void setUniqueIDPedido(String uniqueIDPedido) {
        this.uniqueIDPedido = uniqueIDPedido;
    }

    public double getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(double quantidade) {
        this.quantidade = quantidade;
    }

    public double getPercentualDesconto() {
        return percentualDesconto;
    }

    public void setPercentualDesconto(double percentualDesconto) {
        this.percentualDesconto = percentualDesconto;
    }

    public double getPercentualAcrescimo() {
        return percentualAcrescimo;
    }

    public void setPercentualAcrescimo(double percentualAcrescimo) {
        this.percentualAcrescimo = percentualAcrescimo;
    }

    public double getValorDescontoUnitario() {
        return valorDescontoUnitario;
    }

    public void setValorDescontoUnitario(double valorDescontoUnitario) {
        this.valorDescontoUnitario = valorDescontoUnitario;
    }

    public double getValorAcrescimoUnitario() {
        return valorAcrescimoUnitario;
    }

    public void setValorAcrescimoUnitario(double valorAcrescimoUnitario) {
        this.valorAcrescimoUnitario = valorAcrescimoUnitario;
    }

    public double getValorUnitarioDeTabela() {
        return valorUnitarioDeTabela;
    }

    public void setValorUnitarioDeTabela(double valorUnitarioDeTabela) {
        this.valorUnitarioDeTabela = valorUnitarioDeTabela;
    }

    public double getValorUnitarioDeVenda() {
        return valorUnitarioDeVenda;
    }

    public void setValorUnitarioDeVenda(double valorUnitarioDeVenda) {
        this.valorUnitarioDeVenda = valorUnitarioDeVenda;
    }

    public double getValorTotalProdutosComDesconto() {
        return valorTotalProdutosComDesconto;
    }

    public void setValorTotalProdutosComDesconto(double valorTotalProdutosComDesconto) {
        this.valorTotalProdutosComDesconto = valorTotalProdutosComDesconto;
    }

    public boolean getPrecisaExportar() {
        return precisaExportar;
    }

    public void setPrecisaExportar(boolean precisaExportar) {
        this.precisaExportar = precisaExportar;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public double getValorTotalIPI() {
        return valorTotalIPI;
    }

    public void setValorTotalIPI(double valorTotalIPI) {
        this.valorTotalIPI = valorTotalIPI;
    }

    public double getValorTotalICMSST() {
        return valorTotalICMSST;
    }

    public void setValorTotalICMSST(double valorTotalICMSST) {
        this.valorTotalICMSST = valorTotalICMSST;
    }

    public double getValorTotalComImpostos() {
        return valorTotalComImpostos;
    }

    public void setValorTotalComImpostos(double valorTotalComImpostos) {
        this.valorTotalComImpostos = valorTotalComImpostos;
    }

    public double getValorUnitarioComImpostos() {
        return valorUnitarioComImpostos;
    }

    public void setValorUnitarioComImpostos(double valorUnitarioComImpostos) {
        this.valorUnitarioComImpostos = valorUnitarioComImpostos;
    }

    public String getJsonGrade() {
        return jsonGrade;
    }

    public void setJsonGrade(String jsonGrade) {
        this.jsonGrade = jsonGrade;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public double getValorTotalDescontoRateado() {
        return valorTotalDescontoRateado;
    }

    public void setValorTotalDescontoRateado(double valorTotalDescontoRateado) {
        this.valorTotalDescontoRateado = valorTotalDescontoRateado;
    }

    public double getValorProdutosSemRateioDesconto() {
        return valorProdutosSemRateioDesconto;
    }

    public void setValorProdutosSemRateioDesconto(double valorProdutosSemRateioDesconto) {
        this.valorProdutosSemRateioDesconto = valorProdutosSemRateioDesconto;
    }

    public double getValorUnitarioSemRateioDesconto() {
        return valorUnitarioSemRateioDesconto;
    }

    public void setValorUnitarioSemRateioDesconto(double valorUnitarioSemRateioDesconto) {
        this.valorUnitarioSemRateioDesconto = valorUnitarioSemRateioDesconto;
    }

    public int getNumOpcaoPrecoPreFixado() {
        return numOpcaoPrecoPreFixado;
    }

    public void setNumOpcaoPrecoPreFixado(int numOpcaoPrecoPreFixado) {
        this.numOpcaoPrecoPreFixado = numOpcaoPrecoPreFixado;
    }

    public double getQtdeCancelado() {
        return qtdeCancelado;
    }

    public void setQtdeCancelado(double qtdeCancelado) {
        this.qtdeCancelado = qtdeCancelado;
    }

    public double getQtdeFaturado() {
        return qtdeFaturado;
    }

    public void setQtdeFaturado(double qtdeFaturado) {
        this.qtdeFaturado = qtdeFaturado;
    }

    public double getValorFlexMovimentado() {
        return valorFlexMovimentado;
    }

    public void setValorFlexMovimentado(double valorFlexMovimentado) {
        this.valorFlexMovimentado = valorFlexMovimentado;
    }

    public double getValorTotalProdutosSemPercCondPag() {
        return valorTotalProdutosSemPercCondPag;
    }

    public void setValorTotalProdutosSemPercCondPag(double valorTotalProdutosSemPercCondPag) {
        this.valorTotalProdutosSemPercCondPag = valorTotalProdutosSemPercCondPag;
    }

    public Date getDataHoraCadastro() {
        return dataHoraCadastro;
    }

    public void setDataHoraCadastro(Date dataHoraCadastro) {
        this.dataHoraCadastro = dataHoraCadastro;
    }

    public int getTipoTelaEmissao() {
        return tipoTelaEmissao;
    }

    public void setTipoTelaEmissao(int tipoTelaEmissao) {
        this.tipoTelaEmissao = tipoTelaEmissao;
    }

    public double getPercComissao() {
        return percComissao;
    }

    public void setPercComissao(double percComissao) {
        this.percComissao = percComissao;
    }

    public double getValorTotalComissao() {
        return valorTotalComissao;
    }

    public void setValorTotalComissao(double valorTotalComissao) {
        this.valorTotalComissao = valorTotalComissao;
    }

    public double getQtdeEmbalagem() {
        return qtdeEmbalagem;
    }

    public void setQtdeEmbalagem(double qtdeEmbalagem) {
        this.qtdeEmbalagem = qtdeEmbalagem;
    }

    public String getSegmentosRelacionados() {
        return segmentosRelacionados;
    }

    public void setSegmentosRelacionados(String segmentosRelacionados) {
        this.segmentosRelacionados = segmentosRelacionados;
    }

    public double getValorTaxaAdicional() {
        return valorTaxaAdicional;
    }

    public void setValorTaxaAdicional(double valorTaxaAdicional) {
        this.valorTaxaAdicional = valorTaxaAdicional;
    }

    public double getValorAbaterBCComissao() {
        return valorAbaterBCComissao;
    }

    public void setValorAbaterBCComissao(double valorAbaterBCComissao) {
        this.valorAbaterBCComissao = valorAbaterBCComissao;
    }

    public boolean isTemDescontoMix() {
        return temDescontoMix;
    }

    public void setTemDescontoMix(boolean temDescontoMix) {
        this.temDescontoMix = temDescontoMix;
    }

    public Integer getDescontoManual() {
        return descontoManual;
    }

    public void setDescontoManual(Integer descontoManual) {
        this.descontoManual = descontoManual;
    }

    public double getValorProdutosCompleto() {
        return valorProdutosCompleto;
    }

    public void setValorProdutosCompleto(double valorProdutosCompleto) {
        this.valorProdutosCompleto = valorProdutosCompleto;
    }

    public double getPesoBruto() {
        return pesoBruto;
    }

    public void setPesoBruto(double pesoBruto) {
        this.pesoBruto = pesoBruto;
    }

    public double getPesoLiquido() {
        return pesoLiquido;
    }

    public void setPesoLiquido(double pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public double getCubagem() {
        return cubagem;
    }

    public void setCubagem(double cubagem) {
        this.cubagem = cubagem;
    }

    public double getValorFrete() {
        return valorFrete;
    }

    public void setValorFrete(double valorFrete) {
        this.valorFrete = valorFrete;
    }

    public double getValorFreteSugerido() {
        return valorFreteSugerido;
    }

    public void setValorFreteSugerido(double valorFreteSugerido) {
        this.valorFreteSugerido = valorFreteSugerido;
    }

    public double getQuantidadeAnterior() {
        return quantidadeAnterior;
    }

    public void setQuantidadeAnterior(double quantidadeAnterior) {
        this.quantidadeAnterior = quantidadeAnterior;
    }

    public Double getPercMargemContribuicao() {
        return percMargemContribuicao;
    }

    public void setPercMargemContribuicao(Double percMargemContribuicao) {
        this.percMargemContribuicao = percMargemContribuicao;
    }

    public Double getCustoReposicaoNaVenda() {
        return custoReposicaoNaVenda;
    }

    public void setCustoReposicaoNaVenda(Double custoReposicaoNaVenda) {
        this.custoReposicaoNaVenda = custoReposicaoNaVenda;
    }

    public double getValorUnitarioSemDescontoSobreDesconto() {
        return valorUnitarioSemDescontoSobreDesconto;
    }

    public void setValorUnitarioSemDescontoSobreDesconto(double valorUnitarioSemDescontoSobreDesconto) {
        this.valorUnitarioSemDescontoSobreDesconto = valorUnitarioSemDescontoSobreDesconto;
    }

    public double getPercDescontoDigitado() {
        return percDescontoDigitado;
    }

    public void setPercDescontoDigitado(double percDescontoDigitado) {
        this.percDescontoDigitado = percDescontoDigitado;
    }

    /**
     * Sets the same order ID on every stored item, whatever each one held before, in a single
     * transaction. Realm's executeTransaction cancels the transaction if the lambda throws, so
     * either all rows are updated or none are. With no stored items, nothing changes.
     */
    public static void atualizarUniqueID(final String uniqueIDPedido) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                RealmResults<ItemPedidoRealmModel> itensPedido = transacao.where(ItemPedidoRealmModel.class).findAll();
                for (ItemPedidoRealmModel itemPedidoAtual : itensPedido) {
                    itemPedidoAtual.setUniqueIDPedido(uniqueIDPedido);
                }
            });
        }
    }

    /**
     * Replaces only the auxiliary JSON of the item with this product code, inside its own
     * transaction. If no item has that code, the lambda returns early and nothing is written.
     */
    public static void atualizarJsonCamposAuxiliares(final String codProduto, final String json) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                ItemPedidoRealmModel itemRealm = transacao.where(ItemPedidoRealmModel.class).equalTo("codProduto", codProduto).findFirst();
                if (itemRealm == null) return;

                itemRealm.setJsonCamposAuxiliares(json);
                // itemRealm was read inside this transaction, so the setter above already changes
                // the stored row. insertOrUpdate writes the same object back under its primary
                // key.
                transacao.insertOrUpdate(itemRealm);
            });
        }
    }

    /**
     * Asks CustomRealmQuerys whether any row has the column precisaExportar equal to true, meaning
     * at least one item still has pending changes.
     */
    public static boolean temItensModificados() {
        return CustomRealmQuerys.temRegistroByColunaValor(ItemPedidoRealmModel.class, "precisaExportar", true);
    }

    /**
     * Convenience overload that opens its own Realm, delegates to the overload below, and closes
     * the instance before returning the plain double.
     */
    public static double valorTotalComImpostosSemEsseItem(String codProduto) {
        try (Realm realm = RealmUtils.getRealm()) {
            return valorTotalComImpostosSemEsseItem(realm, codProduto);
        }
    }

    /**
     * Computes the order total with taxes as if this product were removed. Rows whose code differs
     * are selected and their valorTotalComImpostos is summed. Example: items A=100, B=50, C=25
     * with codProduto "B" give 100 + 25 = 125. If only that product is stored, the sum is 0.
     */
    public static double valorTotalComImpostosSemEsseItem(Realm realm, String codProduto) {
        RealmResults<ItemPedidoRealmModel> itensValidos = realm.where(ItemPedidoRealmModel.class)
                .notEqualTo("codProduto", codProduto)
                .findAll();

        return itensValidos.sum("valorTotalComImpostos").doubleValue();
    }

    /**
     * Returns the row for this code, or whatever the helper gives when none matches. The primary
     * key guarantees there is at most one candidate.
     */
    public static ItemPedidoRealmModel obterUmPorCodProduto(Realm realm, String codProduto) {
        return CustomRealmQuerys.obterPrimeiroByColunaValor(realm, ItemPedidoRealmModel.class, "codProduto", codProduto);
    }

    /**
     * Variant that always rereads the item from Realm, ignoring any already-calculated item passed
     * in.
     */
    public static ItemPedido forcarResturauracaoDoItemDoBanco(Realm realm, ItemPedido itemCalculado, String codProduto) throws Exception {
        return resturarItemDoBanco(realm, itemCalculado, codProduto, true);
    }

    /**
     * Variant that prefers the caller's calculated item and only falls back to the stored row when
     * itemCalculado is null.
     */
    public static ItemPedido resturarItemDoBanco(Realm realm, ItemPedido itemCalculado, String codProduto) throws Exception {
        return resturarItemDoBanco(realm, itemCalculado, codProduto, false);
    }

    private static ItemPedido resturarItemDoBanco(Realm realm, ItemPedido itemCalculado, String codProduto, boolean forcar) throws Exception {

        // Short-circuits the lookup. Example: forcar=false with a non-null itemCalculado returns
        // that same object, while forcar=true, or a null itemCalculado, reads the row by
        // codProduto instead.
        if (!forcar && itemCalculado != null) return itemCalculado;

        // Rebuilt through criarItemPedidoSqlite, so the result's precisaExportar is false whatever
        // the stored row says. null is returned when the code is not stored.
        ItemPedidoRealmModel itemRealm = obterUmPorCodProduto(realm, codProduto);
        if (itemRealm != null) {
            return itemRealm.criarItemPedidoSqlite();
        }
        return null;
    }

    /**
     * Opens no Realm itself; the helper performs the lookup and copy. Its RealmObject result is
     * cast to this type, and null stays null.
     */
    public static ItemPedidoRealmModel copiarUmPorCodProduto(String codProduto) {
        RealmObject copia = CustomRealmQuerys.copiarPrimeiroByColunaValor(ItemPedidoRealmModel.class, "codProduto", codProduto);
        if (copia != null) {
            return (ItemPedidoRealmModel) copia;
        }
        return null;
    }

    /**
     * Looks up the managed row in the caller's Realm and detaches it with copyFromRealm. The
     * returned object can be read and changed after the Realm is closed, but its changes are not
     * persisted until written back, for example with insertOrUpdate.
     */
    public static ItemPedidoRealmModel copiarUmPorCodProduto(Realm realm, String codProduto) {
        RealmObject realmObject = CustomRealmQuerys.obterPrimeiroByColunaValor(realm, ItemPedidoRealmModel.class, "codProduto", codProduto);
        if (realmObject != null) {
            return realm.copyFromRealm((ItemPedidoRealmModel) realmObject);
        }
        return null;
    }

    /**
     * Realm only allows deleteFromRealm inside a write transaction, so the caller must already
     * have one open on this instance. A missing code deletes nothing.
     */
    public static void excluirPorCodProduto(Realm realm, String codProduto) {
        RealmObject itemParaExcluir = CustomRealmQuerys.obterPrimeiroByColunaValor(realm, ItemPedidoRealmModel.class, "codProduto", codProduto);
        if (itemParaExcluir != null) {
            itemParaExcluir.deleteFromRealm();
        }
    }

    /**
     * All items sorted by ordem ascending, as copies obtained through the helper with its own
     * Realm access.
     */
    public static List<ItemPedidoRealmModel> copiarTodos() {
        return CustomRealmQuerys.copiarTodos(ItemPedidoRealmModel.class, "ordem", Sort.ASCENDING);
    }

    /**
     * Same ordering as above, but the lookup runs on the caller's Realm instance.
     */
    public static List<ItemPedidoRealmModel> copiarTodos(Realm realm) {
        return CustomRealmQuerys.copiarTodos(realm, ItemPedidoRealmModel.class, "ordem", Sort.ASCENDING);
    }

    /**
     * Unlike copiarTodos, the returned objects come straight from the helper's query on the
     * caller's Realm. Any managed Realm objects among them can only be used while that instance is
     * open and on its thread.
     */
    public static List<ItemPedidoRealmModel> obterTodos(Realm realm) {
        return CustomRealmQuerys.obterTodos(realm, ItemPedidoRealmModel.class, "ordem", Sort.ASCENDING);
    }

    /**
     * Writes the given SQLite items into Realm in list order, numbering ordem 1, 2, 3 and so on.
     * Example: a list [X, Y] stores X with ordem 1 and Y with ordem 2, replacing any earlier rows
     * with those codes. Stored items whose codes are absent from the list are left in place.
     */
    public static void atualizarListaDePedido(List<ItemPedido> listaDeItemPedidoSqlite) {
        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {

                // A null list ends the transaction with nothing written.
                if (listaDeItemPedidoSqlite == null) return;

                // The exception is caught inside the transaction lambda and handed to
                // MyException.capturarException, so Realm never sees it and commits. Items
                // inserted before the failing one stay saved.
                try {
                    ItemPedidoRealmModel itemPedidoRealmModel;
                    int ordemAtual = 1;
                    for (ItemPedido itemPedidoSqlite : listaDeItemPedidoSqlite) {
                        itemPedidoRealmModel = itemPedidoSqlite.criarItemPedidoRealm(ordemAtual);
                        transacao.insertOrUpdate(itemPedidoRealmModel);
                        ordemAtual += 1;
                    }
                } catch (Exception ex) {
                    MyException.capturarException(ex);
                }
            });
        }
    }

    /**
     * Converts the items whose codes appear in codigosProdutos into SQLite objects, ordered by
     * dataHoraCadastro ascending. Codes with no stored item are skipped, and duplicate codes still
     * yield one item each, since each code maps to a single row.
     */
    public static List<ItemPedido> listarItensPedido(Realm realm, List<String> codigosProdutos) throws Exception {

        List<ItemPedido> itensPedidoList = new ArrayList<>();

        // Realm's in() takes an array, so the list is copied into a String[] of the same size. A
        // null list throws here.
        String[] codigos = codigosProdutos.toArray(new String[codigosProdutos.size()]);
        RealmResults<ItemPedidoRealmModel> itensRealm = realm.where(ItemPedidoRealmModel.class)
                .in("codProduto", codigos).sort("dataHoraCadastro", Sort.ASCENDING)
                .findAll();

        for (ItemPedidoRealmModel itemRealmAtual : itensRealm) {
            itensPedidoList.add(itemRealmAtual.criarItemPedidoSqlite());
        }

        return itensPedidoList;
    }

    /**
     * Returns the quantity of this product within the given order. It is 0 when no row matches
     * both the product code and the order ID, including when the product is stored under a
     * different order.
     */
    public static double qtdeDeVenda(Realm realm, Produto produto, String uniqueIDPedido) {
        String codProduto = produto.getCodigo();

        ItemPedidoRealmModel itemRealmModel = realm.where(ItemPedidoRealmModel.class)
                .equalTo("codProduto", codProduto)
                .equalTo("uniqueIDPedido", uniqueIDPedido)
                .findFirst();

        if (itemRealmModel == null) return 0;

        return itemRealmModel.getQuantidade();
    }

    /**
     * Convenience overload that opens its own Realm, runs the save, and closes the instance
     * afterwards.
     */
    public static void converterESalvarItemPedidoNoRealmDB(final ItemPedido itemPedido) {
        try (Realm realm = RealmUtils.getRealm()) {
            converterESalvarItemPedidoNoRealmDB(realm, itemPedido);
        }
    }

    /**
     * Inserts or replaces one item in its own write transaction, so it must not be called while
     * the caller's Realm is already in a transaction. A new product is appended after the current
     * highest ordem, while a product that is already stored keeps its existing position.
     */
    public static void converterESalvarItemPedidoNoRealmDB(Realm realm, final ItemPedido itemPedido) {
        realm.executeTransaction(transacao -> {
            try {
                ItemPedidoRealmModel itemRealm = CustomRealmQuerys.obterPrimeiroByColunaValor(transacao, ItemPedidoRealmModel.class, "codProduto", itemPedido.getCodProduto());
                // The item is built with ordem 0 as a placeholder, and the value chosen below
                // overwrites it before the write.
                ItemPedidoRealmModel itemRealmModel = itemPedido.criarItemPedidoRealm(0);
                Integer ordem;
                if (itemRealm == null) {
                    // max returns null when no rows exist. Example: with stored ordem values 1, 2
                    // and 5, resultado is 5 and the new item gets 6; with an empty store it gets
                    // 1.
                    Number resultado = transacao.where(ItemPedidoRealmModel.class).max("ordem");
                    ordem = 1;
                    if (resultado != null) {
                        ordem += resultado.intValue();
                    }
                } else {
                    // Reusing the stored ordem keeps an edited item in the same place in the list.
                    ordem = itemRealm.getOrdem();
                }
                itemRealmModel.setOrdem(ordem);
                transacao.insertOrUpdate(itemRealmModel);
            } catch (Exception ex) {
                // Swallowed here, as in atualizarListaDePedido, so the transaction commits and a
                // failure leaves the stored row unchanged.
                MyException.capturarException(ex);
            }
        });
    }

    /**
     * Total units across all stored items, summed over the quantidade column by the helper.
     */
    public static double quantidadeUnidades() {
        return CustomRealmQuerys.somarTodosByColuna(ItemPedidoRealmModel.class, "quantidade");
    }

    /**
     * Order total with taxes across all stored items, summed by the helper.
     */
    public static double valorTotalComImpostos() {
        return CustomRealmQuerys.somarTodosByColuna(ItemPedidoRealmModel.class, "valorTotalComImpostos");
    }

    /**
     * Cria um ItemPedido sqllite a partir de um item do banco realm
     *
     * @return ItemPedido sqllite.
     */
    public ItemPedido criarItemPedidoSqlite() {
        // Copies the stored values field by field into a new ItemPedido. The fields ordem,
        // jsonGrade and segmentosRelacionados are not copied, so they keep whatever a freshly
        // constructed ItemPedido holds.
        ItemPedido novoItemPedidoSqlite = new ItemPedido();

        novoItemPedidoSqlite.setCodProduto(getCodProduto());
        novoItemPedidoSqlite.setCodListaPreco(getCodListaPreco());
        novoItemPedidoSqlite.setCubagem(getCubagem());
        novoItemPedidoSqlite.setCustoReposicaoNaVenda(getCustoReposicaoNaVenda());
        novoItemPedidoSqlite.setDataHoraCadastro(getDataHoraCadastro());
        // A null descontoManual is skipped rather than passed on, so the new object's default
        // value stays in place.
        if (getDescontoManual() != null) {
            novoItemPedidoSqlite.setDescontoManual(getDescontoManual());
        }
        novoItemPedidoSqlite.setJsonDescontosAcrescimos(getJsonDescontosAcrescimos());
        novoItemPedidoSqlite.setMotivoBloqueio(getMotivoBloqueio());
        novoItemPedidoSqlite.setNumOpcaoPrecoPreFixado(getNumOpcaoPrecoPreFixado());
        novoItemPedidoSqlite.setObservacao(getObservacao());
        novoItemPedidoSqlite.setPercComissao(getPercComissao());
        novoItemPedidoSqlite.setPercDescontoDigitado(getPercDescontoDigitado());
        novoItemPedidoSqlite.setPercentualAcrescimo(getPercentualAcrescimo());
        novoItemPedidoSqlite.setPercentualDesconto(getPercentualDesconto());
        novoItemPedidoSqlite.setPercMargemContribuicao(getPercMargemContribuicao());
        novoItemPedidoSqlite.setPesoBruto(getPesoBruto());
        novoItemPedidoSqlite.setPesoLiquido(getPesoLiquido());
        // The copy always starts with no pending export, so items loaded from Realm are not
        // flagged as changed until something sets the flag again.
        novoItemPedidoSqlite.setPrecisaExportar(false);
        novoItemPedidoSqlite.setQtdeCancelado(getQtdeCancelado());
        novoItemPedidoSqlite.setQtdeFaturado(getQtdeFaturado());
        novoItemPedidoSqlite.setQtdeEmbalagem(getQtdeEmbalagem());
        novoItemPedidoSqlite.setQuantidade(getQuantidade());
        novoItemPedidoSqlite.setQuantidadeAnterior(getQuantidadeAnterior());
        novoItemPedidoSqlite.setTemDescontoMix(isTemDescontoMix());
        novoItemPedidoSqlite.setTipoTelaEmissao(getTipoTelaEmissao());
        novoItemPedidoSqlite.setUniqueId(getUniqueId());
        novoItemPedidoSqlite.setUniqueIDPedido(getUniqueIDPedido());
        novoItemPedidoSqlite.setValorAbaterBCComissao(getValorAbaterBCComissao());
        novoItemPedidoSqlite.setValorAcrescimoUnitario(getValorAcrescimoUnitario());
        novoItemPedidoSqlite.setValorDescontoUnitario(getValorDescontoUnitario());
        novoItemPedidoSqlite.setValorFlexMovimentado(getValorFlexMovimentado());
        novoItemPedidoSqlite.setValorFrete(getValorFrete());
        novoItemPedidoSqlite.setValorFreteSugerido(getValorFreteSugerido());
        novoItemPedidoSqlite.setValorProdutosCompleto(getValorProdutosCompleto());
        novoItemPedidoSqlite.setValorProdutosSemRateioDesconto(getValorProdutosSemRateioDesconto());
        novoItemPedidoSqlite.setValorTaxaAdicional(getValorTaxaAdicional());
        novoItemPedidoSqlite.setValorTotalComissao(getValorTotalComissao());
        novoItemPedidoSqlite.setValorTotalComImpostos(getValorTotalComImpostos());
        novoItemPedidoSqlite.setValorTotalDescontoRateado(getValorTotalDescontoRateado());
        novoItemPedidoSqlite.setValorTotalIPI(getValorTotalIPI());
        novoItemPedidoSqlite.setValorTotalICMSProprio(getValorTotalICMSProprio());
        novoItemPedidoSqlite.setValorTotalICMSST(getValorTotalICMSST());
        novoItemPedidoSqlite.setValorTotalProdutosSemPercCondPag(getValorTotalProdutosSemPercCondPag());
        novoItemPedidoSqlite.setValorTotalProdutosComDesconto(getValorTotalProdutosComDesconto());
        novoItemPedidoSqlite.setValorUnitarioComImpostos(getValorUnitarioComImpostos());
        novoItemPedidoSqlite.setValorUnitarioDeVenda(getValorUnitarioDeVenda());
        novoItemPedidoSqlite.setValorUnitarioDeTabela(getValorUnitarioDeTabela());
        novoItemPedidoSqlite.setValorUnitarioSemRateioDesconto(getValorUnitarioSemRateioDesconto());
        novoItemPedidoSqlite.setValorUnitarioSemDescontoSobreDesconto(getValorUnitarioSemDescontoSobreDesconto());
        novoItemPedidoSqlite.setAliquotaIPI(getAliquotaIPI());
        novoItemPedidoSqlite.setAliquotaICMS(getAliquotaICMS());
        novoItemPedidoSqlite.setAliquotaICMSST(getAliquotaICMSST());
        novoItemPedidoSqlite.setValorUnitarioRedespacho(getValorUnitarioRedespacho());
        novoItemPedidoSqlite.setJsonCamposAuxiliares(getJsonCamposAuxiliares());

        return novoItemPedidoSqlite;
    }

}
