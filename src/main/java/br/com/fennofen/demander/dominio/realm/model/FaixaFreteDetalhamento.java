/*
 * Holds, per freight band and product group, a unit value and the name of the item base it
 * multiplies. Rows are loaded from tokenized import lines and read back by band and group.
 * criarByTokenizer builds an unmanaged object from one line. colunaDeleteUpdate and
 * valorDeleteUpdate identify that row by its file id. obter looks up a stored row and detaches it
 * before its Realm closes.
 */
package br.com.fennofen.demander.dominio.realm.model;

import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.realm.iImportacaoRealm;
import br.com.fennofen.demander.infraestrutura.util.Util;
import br.com.fennofen.demander.infraestrutura.util.extensoes.MStringTokenizer;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.StringTokenizer;

import lombok.Getter;
import lombok.Setter;

/**
 * The suggested freight of a product group within a client's freight band: valorUnitario times
 * each item base named in campoMultiplicador (pesobruto, pesoliquido, qtde,
 * valortotalprodutoscomdesconto).
 */
@Getter
@Setter
public class FaixaFreteDetalhamento extends RealmObject implements iImportacaoRealm<FaixaFreteDetalhamento> {

    /**
     * Realm primary key, filled from Util.gerarUId at import rather than read from the line, so it
     * is not the file's id.
     */
    @PrimaryKey
    private String uid;
    private int idFaixaFreteDetalhamento;
    /**
     * Indexed for the equality filter on the band code in obter.
     */
    @Index
    private String codFaixaFrete;
    private String codGrupoProduto;
    private String campoMultiplicador;
    private double valorUnitario;

    /** Detached copy of the band's detail for the product group, or null. */
    public static FaixaFreteDetalhamento obter(String codFaixaFrete, String codGrupoProduto) {
        try (Realm realm = RealmUtils.getRealm()) {
            FaixaFreteDetalhamento detalhamento = realm.where(FaixaFreteDetalhamento.class)
                    .equalTo("codFaixaFrete", codFaixaFrete)
                    .equalTo("codGrupoProduto", codGrupoProduto)
                    .findFirst();
            // The Realm closes when the try block ends, so the managed result is copied out;
            // returning it directly would leave the caller an object tied to a closed Realm.
            return detalhamento == null ? null : realm.copyFromRealm(detalhamento);
        }
    }

    @Override
    public FaixaFreteDetalhamento criarByTokenizer(StringTokenizer st) {
        // Token order: id, codFaixaFrete, codGrupoProduto, campoMultiplicador, valorUnitario.
        FaixaFreteDetalhamento detalhamento = new FaixaFreteDetalhamento();
        detalhamento.setUid(Util.gerarUId());
        detalhamento.setIdFaixaFreteDetalhamento(MStringTokenizer.converterParaInt(st));
        detalhamento.setCodFaixaFrete(MStringTokenizer.converterParaString(st));
        detalhamento.setCodGrupoProduto(MStringTokenizer.converterParaString(st));
        detalhamento.setCampoMultiplicador(MStringTokenizer.converterParaString(st));
        detalhamento.setValorUnitario(MStringTokenizer.converterParaDouble(st));
        return detalhamento;
    }

    /**
     * Names the field whose value valorDeleteUpdate returns as text. Both use the file id rather
     * than uid, which the import line does not carry.
     */
    @Override
    public String colunaDeleteUpdate() {
        return "idFaixaFreteDetalhamento";
    }

    @Override
    public String valorDeleteUpdate(FaixaFreteDetalhamento detalhamento) {
        return String.valueOf(detalhamento.getIdFaixaFreteDetalhamento());
    }
}
