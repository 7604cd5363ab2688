package br.com.fennofen.demander.negocio.atualizacao_cadastral.migration;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;

import io.realm.RealmSchema;

import java.util.Date;

/**
 * Creates the ConfigAtualizacaoCadastral table on files older than the schema that introduced it,
 * and marks it to be synchronized in full so the campaigns arrive on the next sync.
 */
public class ConfigAtualizacaoCadastralMigration extends BaseMigration {

    @Override
    protected void migration(RealmSchema schema, long versaoAntiga) {
        if (versaoAntiga < 10000046L) {
            addColunaChavePrimaria(schema, "id", Integer.class);
            addColuna(schema, "descricao", String.class);
            addColuna(schema, "mensagemPre", String.class);
            addColuna(schema, "dataInicio", Date.class);
            addColuna(schema, "dataFim", Date.class);
            addColuna(schema, "ativo", Boolean.class);
            sincronizarEssaTabela();
        }
    }

    @Override
    protected String nomeTabela() {
        return "ConfigAtualizacaoCadastral";
    }
}
