/*
 * Base for per-table Realm schema migrations. execute hands the schema and the previous schema
 * version to the subclass's migration, and the helpers all act on the table named by nomeTabela().
 * The column helpers add, remove, rename or retype fields, and where a default is given they write
 * it into every existing row with transform. addNovaChavePrimaria replaces a table's key with a
 * generated String uid and keeps the old key's values under the old column name. The multi-step
 * helpers log any failure through MyException and then rethrow it, so the migration stops.
 */
package br.com.fennofen.demander.dominio.realm.migrations;

import br.com.fennofen.demander.infraestrutura.MyException;
import br.com.fennofen.demander.infraestrutura.realm.migration.ColunaRealm;
import br.com.fennofen.demander.infraestrutura.realm.migration.CriacaoColunaRealm;
import br.com.fennofen.demander.infraestrutura.sinc.SincronizacaoTodosRegistros;
import br.com.fennofen.demander.infraestrutura.util.Util;

import io.realm.DynamicRealmObject;
import io.realm.RealmList;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public abstract class BaseMigration implements IBaseMigration {

    /**
     * Implemented once per table. It receives the version the stored data had before the upgrade,
     * so the subclass can choose which of its steps still apply.
     */
    protected abstract void migration(RealmSchema pSchema, long pVersaoAntiga);

    /**
     * The Realm class name that every helper resolves with pSchema.get, so it must name a class
     * that exists in the schema.
     */
    protected abstract String nomeTabela();

    /**
     * Flags this table's preference so that SincronizacaoTodosRegistros syncs all of its records.
     * The overload below does the same for a table given by name.
     */
    protected void sincronizarEssaTabela(){
        SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(nomeTabela());
    }

    protected void sincronizarEssaTabela(String pNomeTabela){
        SincronizacaoTodosRegistros.marcarPrefTabelaParaSincronizar(pNomeTabela);
    }

    @Override
    public void execute(RealmSchema pSchema, long pVersaoAntiga){
        migration(pSchema, pVersaoAntiga);
    }

    public void addColuna(RealmSchema pSchema, String pNomeColuna, Class pClasse){
        new CriacaoColunaRealm()
                .comSchema(pSchema)
                .comTabela(nomeTabela())
                .addColunaMigration(new ColunaRealm().comNomeColuna(pNomeColuna).comClasse(pClasse))
                .executar();
    }

    /**
     * Adds the column first and then sets pValorStringPadrao on every existing row. The transform
     * has to come second, because the field must exist before it can be written.
     */
    public void addColuna(RealmSchema pSchema, String pNomeColuna, Class pClasse, String pValorStringPadrao){
        addColuna(pSchema, pNomeColuna, pClasse);

        pSchema.get(nomeTabela()).transform(object -> object.setString(pNomeColuna, pValorStringPadrao));
    }

    /**
     *
     * ADICIONA UMA LISTA DE STRING EM UMA COLUNA.
     *
     */
    public void addColunaRealm(RealmSchema pSchema, String pNomeColuna, Class<?> pClasse, RealmList<String> listValores) {
        RealmObjectSchema tabela = pSchema.get(nomeTabela());
        // Runs only when the table exists and does not have the field yet, so running the
        // migration again changes nothing.
        if (tabela != null && !tabela.hasField(pNomeColuna)) {
            tabela.addRealmListField(pNomeColuna, String.class);
            tabela.transform(object -> {
                // Each row gets its own new RealmList filled from listValores instead of sharing
                // one list instance.
                RealmList<String> lista = new RealmList<>();
                lista.addAll(listValores);
                object.setList(pNomeColuna, lista);
            });
        }
    }

    /**
     * Same add-then-fill pattern, with an int default written into every existing row.
     */
    public void addColuna(RealmSchema pSchema, String pNomeColuna, Class pClasse, int pValorIntPadrao){
        addColuna(pSchema, pNomeColuna, pClasse);

        pSchema.get(nomeTabela()).transform(object -> object.setInt(pNomeColuna, pValorIntPadrao));

    }

    /**
     * Same add-then-fill pattern, with a boolean default.
     */
    public void addColuna(RealmSchema pSchema, String pNomeColuna, Class pClasse, boolean pValorBooleanPadrao){
        addColuna(pSchema, pNomeColuna, pClasse);

        pSchema.get(nomeTabela()).transform(object -> object.setBoolean(pNomeColuna, pValorBooleanPadrao));

    }

    public void removeColuna(RealmSchema pSchema, String pNomeColuna){
        new CriacaoColunaRealm()
                .comSchema(pSchema)
                .comTabela(nomeTabela())
                .addColunaRemoverMigration(new ColunaRealm().comNomeColuna(pNomeColuna))
                .executar();
    }

    public void addColunaChavePrimaria(RealmSchema pSchema, String pNomeColuna, Class pClasse){
        new CriacaoColunaRealm()
                .comSchema(pSchema)
                .comTabela(nomeTabela())
                .addColunaMigration(new ColunaRealm().definirComoChavePrimaria().comNomeColuna(pNomeColuna).comClasse(pClasse))
                .executar();
    }

    public void addNovaChavePrimaria(RealmSchema pSchema, String pNomeColuna, Class<?> pTipoColuna){

        // Returns early when uid already exists, which stops the key swap from running twice on
        // the same table.
        if (pSchema.get(nomeTabela()).hasField("uid")){
            return;
        }

        try{

            // The order matters. uid is filled before it becomes the primary key, and the old key
            // is copied into idOldChavePrimaria before its column is removed. The copy is then
            // renamed back, so the old name remains as an ordinary field.
            pSchema.get(nomeTabela())
                    .addField("uid", String.class)
                    .transform(object -> object.setString("uid", Util.gerarUId()))
                    .addField("idOldChavePrimaria", pTipoColuna)
                    .transform(object -> {
                        try{

                            // Only Integer, String and Double keys are copied. For any other
                            // pTipoColuna, idOldChavePrimaria keeps the initial value of the new
                            // field.
                            if (pTipoColuna == Integer.class || pTipoColuna == int.class){

                                object.setInt("idOldChavePrimaria", object.getInt(pNomeColuna));
                            } else if (pTipoColuna == String.class){
                                object.setString("idOldChavePrimaria", object.getString(pNomeColuna));
                            }else if (pTipoColuna == Double.class || pTipoColuna == double.class){
                                object.setDouble("idOldChavePrimaria", object.getDouble(pNomeColuna));
                            }
                        }catch (Exception e){
                            MyException.capturarException(e);

                            throw e;
                        }
                    })
                    .removeField(pNomeColuna)
                    .addPrimaryKey("uid")
                    .renameField("idOldChavePrimaria", pNomeColuna);


        }catch (Exception e){
            MyException.capturarException(e);

            throw e;
        }
    }

    public void alteraTipoColuna(RealmSchema pSchema, String pNomeColuna, Class<?> pTipoColunaAntiga, Class<?> pTipoNovaColuna){

        try{
            // Builds a temporary column named "new" with the target type, fills it from the old
            // column, drops the old column and renames "new" to pNomeColuna. The table must
            // therefore not already have a field called "new".
            pSchema
                    .get(nomeTabela())
                    .addField("new", pTipoNovaColuna)
                    .transform(object -> {
                        try{
                            // The old value is converted through its text form. For example, the
                            // String "42" going to Integer gives parseInt("42") = 42, while a
                            // Double 3.0 becomes "3.0", which parseInt rejects with a
                            // NumberFormatException that is logged and rethrown.
                            Object valor = obterValorByTipo(pTipoColunaAntiga, object, pNomeColuna);

                            // Target types other than Integer, String and Double leave "new" at
                            // its initial value.
                            if (pTipoNovaColuna == Integer.class || pTipoNovaColuna == int.class){

                                object.setInt("new", Integer.parseInt(valor.toString()));
                            } else if (pTipoNovaColuna == String.class){
                                object.setString("new", valor.toString());
                            }else if (pTipoNovaColuna == Double.class || pTipoNovaColuna == double.class){
                                object.setDouble("new", Double.parseDouble(valor.toString()));
                            }
                        } catch (Exception e){
                            MyException.capturarException(e);

                            throw e;
                        }
                    })
                    .removeField(pNomeColuna)
                    .renameField("new", pNomeColuna);
        }catch (Exception e){
            MyException.capturarException(e);

            throw e;
        }

    }

    /**
     * Picks the getter that matches the declared old type. Any type not listed falls back to
     * getString.
     */
    private Object obterValorByTipo(Class<?> pTipoColunaAntiga, DynamicRealmObject object, String pNomeColuna) {
        if (pTipoColunaAntiga == String.class){
            return object.getString(pNomeColuna);
        }

        if (pTipoColunaAntiga == Integer.class || pTipoColunaAntiga == int.class){
            return object.getInt(pNomeColuna);
        }

        if (pTipoColunaAntiga == double.class || pTipoColunaAntiga == Double.class){
            return object.getDouble(pNomeColuna);
        }

        if (pTipoColunaAntiga == Date.class){
            return object.getDate(pNomeColuna);
        }

        if (pTipoColunaAntiga == boolean.class || pTipoColunaAntiga == Boolean.class){
            return object.getBoolean(pNomeColuna);
        }

        return object.getString(pNomeColuna);
    }

    /**
     * The new name comes before the old name here, the reverse of the order renameField takes them
     * in.
     */
    public void renomearColuna(RealmSchema pSchema, String pNomeNovaColuna, String pNomeAntigoColuna) {
        try{
            pSchema.get(nomeTabela()).renameField(pNomeAntigoColuna, pNomeNovaColuna);
        }catch (Exception e){
            MyException.capturarException(e);

            throw e;
        }
    }
}
