/*
 * Stores product restriction rules in Realm and answers which rules apply to a given branch,
 * seller, customer and product. Every lookup filters by codFilial and treats a null codVendedor or
 * codCliente on a rule as matching any seller or any customer, so one stored row can cover many.
 * Rows are built by criarByTokenizer from one delimited import record, and colunaDeleteUpdate with
 * valorDeleteUpdate give the id column and value that identify a row. Lookups that open their own
 * Realm return a plain string or detached copies, so the result stays usable after that Realm is
 * closed.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.CustomRealmQuerys;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

public class PoliticaRestricaoProduto extends RealmObject implements iImportacaoRealm<PoliticaRestricaoProduto> {

    /**
     * The primary key is a uid generated in criarByTokenizer for each created object; the imported
     * id is kept separately in id and is the value given for delete or update matching.
     */
    @PrimaryKey
    private String uid;
    public Integer id;
    public String codProduto;
    /**
     * A null value makes the rule apply to every seller in the queries below.
     */
    public Integer codVendedor;
    public String codFilial;
    /**
     * A null value makes the rule apply to every customer in the queries below.
     */
    public Integer codCliente;
    public Integer comportamento; //1- Ocultar Produto/ 2- Bloquear Produto
    public String motivo;

    public Integer getCodCliente() {
        return codCliente;
    }

    public void setCodCliente(Integer codCliente) {
        this.codCliente = codCliente;
    }

    public Integer getComportamento() {
        return comportamento;
    }

    public void setComportamento(Integer comportamento) {
        this.comportamento = comportamento;
    }

    public String getMotivo() {
        return motivo;
    }

    public void setMotivo(String motivo) {
        this.motivo = motivo;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }

    public Integer getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(Integer codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getCodFilial() {
        return codFilial;
    }

    public void setCodFilial(String codFilial) {
        this.codFilial = codFilial;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return exemplo de retorno:
     * 'cod-1','cod-2','cod-n'
     */
    public static String montarFiltroSqlComCodProdutosOcultos(Integer codVendedor, String codFilial, int codCliente) {
        try (Realm realm = RealmUtils.getRealm()) {
            // Only hide rules (comportamento 1) for this branch are selected, and each group
            // accepts either an exact match or a null wildcard, e.g. codVendedor 7 matches rules
            // holding 7 or null but not 8.
            RealmResults<PoliticaRestricaoProduto> listaDeProdutoOculto = realm.where(PoliticaRestricaoProduto.class)
                    .equalTo("codFilial", codFilial)
                    .equalTo("comportamento", 1).beginGroup().equalTo("codVendedor", codVendedor).or()
                    .isNull("codVendedor").endGroup().beginGroup().equalTo("codCliente", codCliente)
                    .or().isNull("codCliente")
                    .endGroup()
                    .findAll();

            // The early return is needed because joining an empty stream still adds the prefix and
            // suffix and would yield two quotes instead of an empty string.
            if (listaDeProdutoOculto.isEmpty()) {
                return "";
            }

            // Each code is wrapped in single quotes and codes are separated by commas, so a single
            // code X gives 'X'; the string is complete before the Realm closes.
            return listaDeProdutoOculto.stream()
                    .map(PoliticaRestricaoProduto::getCodProduto)
                    .collect(Collectors.joining("','", "'", "'"));
        }
    }

    /**
     * Passing a null comportamento drops that filter, so a hide rule and a block rule both count;
     * the result is already copied out of Realm and stays usable after this method closes its
     * instance.
     */
    public static PoliticaRestricaoProduto obterSeProdutoEstaOcultoOuBloqueado(Integer codVendedor, String codFilial, int codCliente, String codProduto) {
        try (Realm realm = RealmUtils.getRealm()) {
            return obterSeProdutoByComportamento(realm, codVendedor, codFilial, codCliente, codProduto, null);
        }
    }

    /**
     * Uses the caller's open Realm and leaves it open; only rules with comportamento 2 are
     * considered.
     */
    public static PoliticaRestricaoProduto obterSeProdutoEstaBloqueado(Realm realm, Integer codVendedor, String codFilial, int codCliente, String codProduto) {
        return obterSeProdutoByComportamento(realm, codVendedor, codFilial, codCliente, codProduto, 2);
    }

    /**
     * The query is built step by step because the comportamento condition is optional; when
     * several rules match, findFirst returns one of them with no ordering set.
     */
    public static PoliticaRestricaoProduto obterSeProdutoByComportamento(Realm realm, Integer codVendedor, String codFilial, int codCliente, String codProduto, Integer comportamento) {
        final RealmQuery<PoliticaRestricaoProduto> query = realm.where(PoliticaRestricaoProduto.class)
                .equalTo("codFilial", codFilial);

        if (comportamento != null) {
            query.equalTo("comportamento", comportamento);
        }

        query.equalTo("codProduto", codProduto).beginGroup().equalTo("codVendedor", codVendedor)
                .or().isNull("codVendedor").endGroup().beginGroup().equalTo("codCliente", codCliente)
                .or().isNull("codCliente").endGroup();

        PoliticaRestricaoProduto produto = query.findFirst();

        if (produto == null) {
            return null;
        }

        // copyFromRealm detaches the object, so callers can keep it after the Realm is closed.
        return realm.copyFromRealm(produto);
    }

    public static List<PoliticaRestricaoProduto> obterListaProdutosBloqueados(Realm realm, Integer codVendedor, String codFilial, int codCliente, List<String> listCodProdutoBloqueado) {
        // A null or empty list returns an immutable empty list without running a query.
        if (listCodProdutoBloqueado == null || listCodProdutoBloqueado.isEmpty()) {
            return Collections.emptyList();
        }

        final RealmQuery<PoliticaRestricaoProduto> query = realm.where(PoliticaRestricaoProduto.class).equalTo("codFilial", codFilial);

        // The list is converted because in() takes an array of values.
        final String [] arrayCodProdutos = listCodProdutoBloqueado.toArray(new String[listCodProdutoBloqueado.size()]);

        query.in("codProduto", arrayCodProdutos);

        query.beginGroup()
                .equalTo("codVendedor", codVendedor).or().isNull("codVendedor")
                .endGroup().beginGroup()
                .equalTo("codCliente", codCliente).or().isNull("codCliente")
                .endGroup();

        // No comportamento condition is added here, so rules of any behaviour for these products
        // are returned.
        final RealmResults<PoliticaRestricaoProduto> listaProdutoBloqueado = query.findAll();

        // The detached list does not depend on how long the caller keeps its Realm open.
        return realm.copyFromRealm(listaProdutoBloqueado);
    }

    public static boolean existeValorNaTabela() {
        return CustomRealmQuerys.temAlgumRegistro(PoliticaRestricaoProduto.class);
    }

    @Override
    public PoliticaRestricaoProduto criarByTokenizer(StringTokenizer tokenizer) {
        // Tokens are read in a fixed order: id, codProduto, codVendedor, codFilial, codCliente,
        // comportamento, motivo; the import record must follow that order.
        PoliticaRestricaoProduto produto = new PoliticaRestricaoProduto();
        produto.setUid(Util.gerarUId());
        produto.setId(MStringTokenizer.converterParaInt(tokenizer));
        produto.setCodProduto(MStringTokenizer.converterParaString(tokenizer));
        produto.setCodVendedor(MStringTokenizer.converterParaInteger(tokenizer));
        produto.setCodFilial(MStringTokenizer.converterParaString(tokenizer));
        produto.setCodCliente(MStringTokenizer.converterParaInteger(tokenizer));
        produto.setComportamento(MStringTokenizer.converterParaInt(tokenizer));
        produto.setMotivo(MStringTokenizer.converterParaString(tokenizer));

        return produto;
    }

    @Override
    public String colunaDeleteUpdate() {
        return "id";
    }

    @Override
    public String valorDeleteUpdate(PoliticaRestricaoProduto politicaRestricaoProduto) {
        // Pairs with colunaDeleteUpdate; String.valueOf on a null id yields the text "null".
        return String.valueOf(politicaRestricaoProduto.getId());
    }
}
