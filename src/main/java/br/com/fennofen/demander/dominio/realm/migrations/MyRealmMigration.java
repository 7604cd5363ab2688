/*
 * Drives the Realm schema upgrade. A caller sets the dynamic Realm and the version the stored
 * schema had, then executar runs every table migration once against the same schema in a fixed
 * sequence. Each migration gets the same old version, and through BaseMigration it uses that
 * version inside its own migration method. The int constants form an ascending scale of schema
 * version numbers, and versaoAtual is set to the last of them.
 */
package br.com.fennofen.demander.dominio.realm.migrations;

import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaCamposAuxiliares;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaClienteFilialVendedor;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaConfiguracaoTela;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaCotaCarregamentoVendedor;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaDescontoValorPedido;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaDivisaoVendas;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaEnderecoEntrega;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaEstoqueFilial;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaEstoqueReservado;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaEvento;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaFaixaFrete;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaGrupoProdutoHierarquia;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaHierarquiaLiberacao;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaHierarquiaLiberacaoDetalhe;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaItemPedidoRealm;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaLogFuncionalidadePadrao;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaPoliticaFrete;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaPoliticaFreteValorMinimoFrete;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaPoliticaObservacaoProduto;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaPoliticaPrecoNivel1;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaPoliticaPrecoNivel2;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaPoliticaPrecoNivel3;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaPoliticaRestricaoProduto;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaSegmento;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaTipoCliente;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaTipoDesconto;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaTipoFrete;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaTituloFinanceiro;
import br.com.fennofen.demander.dominio.realm.migrations.tabelas_migrations.MigrationTabelaTributacaoConfig;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.migration.AtualizacaoCadastralMigration;
import br.com.fennofen.demander.negocio.atualizacao_cadastral.migration.ConfigAtualizacaoCadastralMigration;

import io.realm.DynamicRealm;
import io.realm.RealmSchema;

public class MyRealmMigration {

    /**
     * Each constant is larger than the one before it, so a test such as oldVersion < versao_X
     * holds for every version declared before X. A new step needs a new constant greater than
     * versao_50320000.
     */
    public static final int versao_40190000 = 10000010;
    public static final int versao_40200000 = 10000011;
    public static final int versao_40210000 = 10000012;
    public static final int versao_40230000 = 10000013;
    public static final int versao_40280000 = 10000014;
    public static final int versao_40370000 = 10000015;
    public static final int versao_40420000 = 10000016;
    public static final int versao_40430000 = 10000017;
    public static final int versao_40430001 = 10000018;
    public static final int versao_40450000 = 10000019;
    public static final int versao_40460000 = 10000020;
    public static final int versao_40470000 = 10000021;
    public static final int versao_40470002 = 10000022;
    public static final int versao_40490000 = 10000023;
    public static final int versao_40490001 = 10000024;
    public static final int versao_40520000 = 10000025;
    public static final int versao_40550000 = 10000026;
    public static final int versao_40560000 = 10000027;
    public static final int versao_50010001 = 10000028;
    public static final int versao_50020000 = 10000029;
    public static final int versao_50020001 = 10000030;
    public static final int versao_50030000 = 10000031;
    public static final int versao_50050001 = 10000032;
    public static final int versao_50070000 = 10000033;
    public static final int versao_50090000 = 10000034;
    public static final int versao_50120000 = 10000036;
    public static final int versao_50140000 = 10000037;
    public static final int versao_50150000 = 10000038;
    public static final int versao_50150001 = 10000039;
    public static final int versao_50160000 = 10000040;
    public static final int versao_50170000 = 10000041;
    public static final int versao_50180000 = 10000042;
    public static final int versao_50190000 = 10000043;
    public static final int versao_50220000 = 10000044;
    public static final int versao_50230000 = 10000045;
    public static final int versao_50320000 = 10000046;

    /**
     * An alias of the last constant. When a constant is added after versao_50320000, this line
     * must point to it so that versaoAtual stays the maximum.
     */
    public static final int versaoAtual = versao_50320000;

    /**
     * Must be set through setRealm before executar runs, because executar reads the schema from
     * it. If it was never set, that read fails with a NullPointerException.
     */
    DynamicRealm realm;
    /**
     * The schema version on disk before the upgrade. If it is never set it stays 0, which is below
     * every constant above.
     */
    long oldVersion;

    /**
     * Fluent setters that return this, so the setup and the executar call can be chained.
     */
    public MyRealmMigration setRealm(DynamicRealm pRealm){
        this.realm = pRealm;
        return this;
    }

    public MyRealmMigration setOldVersion(long pOldVersion){
        this.oldVersion = pOldVersion;
        return this;
    }

    public void executar(){

        // Every migration shares this one RealmSchema object, so fields that an earlier call adds,
        // removes or renames are already visible to the calls after it.
        RealmSchema schema = realm.getSchema();

        // executar calls every migration unconditionally. Any skipping based on oldVersion is left
        // to each migration's own code.
        new MigrationTabelaTituloFinanceiro().execute(schema, oldVersion);
        new MigrationTabelaEstoqueFilial().execute(schema, oldVersion);
        new MigrationTabelaEstoqueReservado().execute(schema, oldVersion);
        new MigrationTabelaTipoDesconto().execute(schema, oldVersion);
        new MigrationTabelaTipoFrete().execute(schema, oldVersion);
        new MigrationTabelaSegmento().execute(schema, oldVersion);
        new MigrationTabelaFaixaFrete().execute(schema, oldVersion);
        new MigrationTabelaCotaCarregamentoVendedor().execute(schema, oldVersion);
        new MigrationTabelaPoliticaRestricaoProduto().execute(schema, oldVersion);
        new MigrationTabelaDivisaoVendas().execute(schema, oldVersion);
        new MigrationTabelaTipoCliente().execute(schema, oldVersion);
        new MigrationTabelaPoliticaPrecoNivel1().execute(schema, oldVersion);
        new MigrationTabelaPoliticaPrecoNivel2().execute(schema, oldVersion);
        new MigrationTabelaPoliticaPrecoNivel3().execute(schema, oldVersion);
        new MigrationTabelaHierarquiaLiberacaoDetalhe().execute(schema, oldVersion);
        new MigrationTabelaHierarquiaLiberacao().execute(schema, oldVersion);
        new MigrationTabelaEvento().execute(schema, oldVersion);
        new MigrationTabelaLogFuncionalidadePadrao().execute(schema, oldVersion);
        new MigrationTabelaConfiguracaoTela().execute(schema, oldVersion);
        new MigrationTabelaItemPedidoRealm().execute(schema, oldVersion);
        new MigrationTabelaGrupoProdutoHierarquia().execute(schema, oldVersion);
        new MigrationTabelaTributacaoConfig().execute(schema, oldVersion);
        new MigrationTabelaClienteFilialVendedor().execute(schema, oldVersion);
        new MigrationTabelaDescontoValorPedido().execute(schema, oldVersion);
        // These two come from the atualizacao_cadastral package but are called the same way, with
        // the shared schema and old version.
        new AtualizacaoCadastralMigration().execute(schema, oldVersion);
        new ConfigAtualizacaoCadastralMigration().execute(schema, oldVersion);
        new MigrationTabelaCamposAuxiliares().execute(schema, oldVersion);
        new MigrationTabelaEnderecoEntrega().execute(schema, oldVersion);
        new MigrationTabelaPoliticaObservacaoProduto().execute(schema, oldVersion);
        new MigrationTabelaPoliticaFrete().execute(schema, oldVersion);
        // Changes reach the schema in the order of these calls. A migration that relies on a field
        // added by another table's migration must be placed after that migration.
        new MigrationTabelaPoliticaFreteValorMinimoFrete().execute(schema, oldVersion);
    }
}
