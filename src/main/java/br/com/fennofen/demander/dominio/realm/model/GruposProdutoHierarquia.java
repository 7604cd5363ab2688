package br.com.fennofen.demander.dominio.realm.model;

import android.text.TextUtils;

import br.com.fennofen.demander.dominio.sqlite.DAO.GrupoProdutoDAO;
import br.com.fennofen.demander.dominio.sqlite.model.GrupoProduto;
import br.com.fennofen.demander.infraestrutura.realm.RealmUtils;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * For each product group, the codes of all its ancestors (parent first, comma separated), so the
 * price policies of any ancestor group can be matched in one query. Rebuilt from the SQLite
 * product groups after they are imported.
 */
@Getter
@Setter
public class GruposProdutoHierarquia extends RealmObject {

    @PrimaryKey
    private String uid;
    @Index
    private String codGrupoFilho;
    private String codGruposPais;

    /**
     * Replaces the table with one row per product group. A group listed again among its own
     * ancestors (a cycle) ends the chain.
     */
    public static void popularTabela() {
        Map<String, String> paiDoGrupo = new HashMap<>();
        for (GrupoProduto grupo : GrupoProdutoDAO.getInstance().ListarTodos()) {
            paiDoGrupo.put(grupo.getCodigo(), grupo.getCodGrupoPai());
        }

        try (Realm realm = RealmUtils.getRealm()) {
            realm.executeTransaction(transacao -> {
                transacao.delete(GruposProdutoHierarquia.class);
                for (String codGrupo : paiDoGrupo.keySet()) {
                    List<String> pais = new ArrayList<>();
                    String codPai = paiDoGrupo.get(codGrupo);
                    while (Util.isNotEmpty(codPai) && !codPai.equals(codGrupo) && !pais.contains(codPai)) {
                        pais.add(codPai);
                        codPai = paiDoGrupo.get(codPai);
                    }
                    GruposProdutoHierarquia hierarquia = transacao.createObject(GruposProdutoHierarquia.class, Util.gerarUId());
                    hierarquia.setCodGrupoFilho(codGrupo);
                    hierarquia.setCodGruposPais(TextUtils.join(",", pais));
                }
            });
        }
    }
}
