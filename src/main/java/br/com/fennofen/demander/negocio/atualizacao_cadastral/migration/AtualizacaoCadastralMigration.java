package br.com.fennofen.demander.negocio.atualizacao_cadastral.migration;

import br.com.fennofen.demander.dominio.realm.migrations.BaseMigration;

import io.realm.RealmSchema;

import java.util.Date;

/**
 * Creates the AtualizacaoCadastral table on files older than the schema that introduced it. Each
 * step only adds what is missing, so a rerun changes nothing.
 */
public class AtualizacaoCadastralMigration extends BaseMigration {

    @Override
    protected void migration(RealmSchema schema, long versaoAntiga) {
        if (versaoAntiga < 10000046L) {
            addColunaChavePrimaria(schema, "uid", String.class);
            addColuna(schema, "idConfigAtualizacaoCadastral", Integer.class);
            addColuna(schema, "uniqueIdCliente", String.class);
            addColuna(schema, "codCliente", String.class);
            addColuna(schema, "dataAtualizacao", Date.class);
            addColuna(schema, "precisaExportar", Boolean.class);
            addColuna(schema, "jsonAlteracoes", String.class);
        }
    }

    @Override
    protected String nomeTabela() {
        return "AtualizacaoCadastral";
    }
}
