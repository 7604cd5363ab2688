/*
 * Stores which products are enabled for each order-type configuration and answers lookups by
 * idConfigTipoPedido. Both query methods select active rows with distinct codProduto, so a product
 * listed twice for one configuration appears once; one returns a quoted, comma-separated string
 * and the other detached objects, which listarCodProdutosUsaveisPorTipoPedido reduces to plain
 * codes. Imported rows get a generated uid as primary key, and idProdutoTipoPedido is the column
 * and value given for delete or update matching.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

public class ProdutoTipoPedido extends RealmObject implements iImportacaoRealm<ProdutoTipoPedido> {

    @PrimaryKey
    private String uid;
    private Integer idProdutoTipoPedido;
    private int idConfigTipoPedido;
    private String codProduto;
    private boolean ativo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getIdProdutoTipoPedido() {
        return idProdutoTipoPedido;
    }

    public void setIdProdutoTipoPedido(Integer id) {
        this.idProdutoTipoPedido = id;
    }

    public int getIdConfigTipoPedido() {
        return idConfigTipoPedido;
    }

    public void setIdConfigTipoPedido(int idConfigTipoPedido) {
        this.idConfigTipoPedido = idConfigTipoPedido;
    }

    public String getCodProduto() {
        return codProduto;
    }

    public void setCodProduto(String codProduto) {
        this.codProduto = codProduto;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public static String montarFiltroSqlComCodProdutosPorTipoPedido(int idConfigTipoPedido) {
        try (Realm realm = RealmUtils.getRealm()) {
            // distinct keeps one row per codProduto among rows with this configuration and ativo
            // true.
            final RealmResults<ProdutoTipoPedido> produtoTipoPedido = realm.where(ProdutoTipoPedido.class)
                    .distinct("codProduto")
                    .equalTo("idConfigTipoPedido", idConfigTipoPedido)
                    .equalTo("ativo", true)
                    .findAll();

            // The early return stops the joining collector from producing two quotes for an empty
            // result.
            if (produtoTipoPedido.isEmpty()) {
                return "";
            }

            // For example, codes 10 and 20 become '10','20'; the string is built before the Realm
            // closes.
            return produtoTipoPedido.stream()
                    .map(ProdutoTipoPedido::getCodProduto)
                    .collect(Collectors.joining("','", "'", "'"));
        }
    }

    public static List<ProdutoTipoPedido> listarAtivosPorTipoPedido(int idConfigTipoPedido) {
        try (Realm realm = RealmUtils.getRealm()) {
            // Results are copied out before try-with-resources closes the Realm, so the returned
            // list stays readable afterwards.
            return realm.copyFromRealm(realm.where(ProdutoTipoPedido.class)
                    .distinct("codProduto")
                    .equalTo("idConfigTipoPedido", idConfigTipoPedido)
                    .equalTo("ativo", true)
                    .findAll());
        }
    }

    public static List<String> listarCodProdutosUsaveisPorTipoPedido(int idConfigTipoPedido) {
        List<String> listaCodProdutos = new ArrayList<>();

        // Codes arrive already distinct and from active rows only; a configuration with no rows
        // gives an empty list.
        final List<ProdutoTipoPedido> produtoTipoPedido = listarAtivosPorTipoPedido(idConfigTipoPedido);

        for (ProdutoTipoPedido produto : produtoTipoPedido) {

            listaCodProdutos.add(produto.getCodProduto());
        }

        return listaCodProdutos;
    }


    @Override
    public ProdutoTipoPedido criarByTokenizer(StringTokenizer tokenizer) {
        // Token order is idProdutoTipoPedido, idConfigTipoPedido, codProduto, ativo; the id is
        // read first into a local, before the object is created.
        Integer idProdutoTipoPedido = MStringTokenizer.converterParaInt(tokenizer);

        ProdutoTipoPedido produtoTipoPedido = new ProdutoTipoPedido();
        produtoTipoPedido.setUid(Util.gerarUId());
        produtoTipoPedido.setIdProdutoTipoPedido(idProdutoTipoPedido);
        produtoTipoPedido.setIdConfigTipoPedido(MStringTokenizer.converterParaInt(tokenizer));
        produtoTipoPedido.setCodProduto(MStringTokenizer.converterParaString(tokenizer));
        produtoTipoPedido.setAtivo(MStringTokenizer.converterParaBoolean(tokenizer));

        return produtoTipoPedido;
    }

    @Override
    public String colunaDeleteUpdate() {
        // Must equal the field name idProdutoTipoPedido exactly, since it names the column paired
        // with valorDeleteUpdate.
        return "idProdutoTipoPedido";
    }

    @Override
    public String valorDeleteUpdate(ProdutoTipoPedido produtoTipoPedido) {
        // String.valueOf on a null idProdutoTipoPedido yields the text "null".
        return String.valueOf(produtoTipoPedido.getIdProdutoTipoPedido());
    }

}
