/*
 * Backs the PoliticaFrete model with a row in a Realm table, so every field read or write goes to
 * that row. It also supplies static routines that build such objects from JSON and that copy,
 * insert, upsert and detach them. PoliticaFreteColumnInfo resolves the twelve column keys from the
 * schema. A proxy gets its realm, row and column info from the thread-local object context, which
 * callers set just before constructing a proxy and clear right after. Setters act differently
 * while a proxy is still under construction, and the string uid is the primary key that selects
 * the row in each lookup.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import br.com.fennofen.demander.dominio.realm.model.PoliticaFrete;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Property;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy
    extends PoliticaFrete
    implements RealmObjectProxy, br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface {

    /**
     * Holds the column key of each of the twelve persisted fields, so accessors index the row by a
     * precomputed key instead of finding a column by name on every call. Proxies receive an
     * instance through the object context, and copy(boolean) produces a second instance carrying
     * the same keys.
     */
    static final class PoliticaFreteColumnInfo extends ColumnInfo {
        /**
         * Each key is filled by the schema constructor and copied field by field in
         * copy(ColumnInfo, ColumnInfo). A key added here must be set in both places, or instances
         * made by the copy constructor will hold zero for it.
         */
        long uidColKey;
        long idPoliticaFreteColKey;
        long codigoColKey;
        long codTransportadoraColKey;
        long valorMinimoPedidoColKey;
        long bloqueiaTransportadoraColKey;
        long exigeTransportadoraRedespachoColKey;
        long codTipoFreteColKey;
        long codFilialColKey;
        long codRegiaoColKey;
        long ativoColKey;
        long valorMinimoFreteColKey;

        /**
         * Looks up the PoliticaFrete class in the schema and registers each column, storing the
         * key that comes back. The 12 passed to super matches the number of addColumnDetails calls
         * below. Each call gives the Java field name and the stored column name, which are
         * identical here.
         */
        PoliticaFreteColumnInfo(OsSchemaInfo schemaInfo) {
            super(12);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("PoliticaFrete");
            this.uidColKey = addColumnDetails("uid", "uid", objectSchemaInfo);
            this.idPoliticaFreteColKey = addColumnDetails("idPoliticaFrete", "idPoliticaFrete", objectSchemaInfo);
            this.codigoColKey = addColumnDetails("codigo", "codigo", objectSchemaInfo);
            this.codTransportadoraColKey = addColumnDetails("codTransportadora", "codTransportadora", objectSchemaInfo);
            this.valorMinimoPedidoColKey = addColumnDetails("valorMinimoPedido", "valorMinimoPedido", objectSchemaInfo);
            this.bloqueiaTransportadoraColKey = addColumnDetails("bloqueiaTransportadora", "bloqueiaTransportadora", objectSchemaInfo);
            this.exigeTransportadoraRedespachoColKey = addColumnDetails("exigeTransportadoraRedespacho", "exigeTransportadoraRedespacho", objectSchemaInfo);
            this.codTipoFreteColKey = addColumnDetails("codTipoFrete", "codTipoFrete", objectSchemaInfo);
            this.codFilialColKey = addColumnDetails("codFilial", "codFilial", objectSchemaInfo);
            this.codRegiaoColKey = addColumnDetails("codRegiao", "codRegiao", objectSchemaInfo);
            this.ativoColKey = addColumnDetails("ativo", "ativo", objectSchemaInfo);
            this.valorMinimoFreteColKey = addColumnDetails("valorMinimoFrete", "valorMinimoFrete", objectSchemaInfo);
        }

        /**
         * Copy constructor: super takes the base state and the mutability flag, then copy(src,
         * this) transfers the twelve keys. src must therefore be a PoliticaFreteColumnInfo, or the
         * cast inside copy fails with ClassCastException.
         */
        PoliticaFreteColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Lets the base class duplicate this info without knowing its concrete type; the new
         * instance gets these keys through the copy constructor.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new PoliticaFreteColumnInfo(this, mutable);
        }

        /**
         * Transfers the twelve keys from one instance to another. Both arguments are cast, so
         * passing any other ColumnInfo subclass throws ClassCastException before a single key is
         * copied.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final PoliticaFreteColumnInfo src = (PoliticaFreteColumnInfo) rawSrc;
            final PoliticaFreteColumnInfo dst = (PoliticaFreteColumnInfo) rawDst;
            dst.uidColKey = src.uidColKey;
            dst.idPoliticaFreteColKey = src.idPoliticaFreteColKey;
            dst.codigoColKey = src.codigoColKey;
            dst.codTransportadoraColKey = src.codTransportadoraColKey;
            dst.valorMinimoPedidoColKey = src.valorMinimoPedidoColKey;
            dst.bloqueiaTransportadoraColKey = src.bloqueiaTransportadoraColKey;
            dst.exigeTransportadoraRedespachoColKey = src.exigeTransportadoraRedespachoColKey;
            dst.codTipoFreteColKey = src.codTipoFreteColKey;
            dst.codFilialColKey = src.codFilialColKey;
            dst.codRegiaoColKey = src.codRegiaoColKey;
            dst.ativoColKey = src.ativoColKey;
            dst.valorMinimoFreteColKey = src.valorMinimoFreteColKey;
        }
    }

    /**
     * Passed as the first argument of the schema builder and of every addPersistedProperty call in
     * createExpectedObjectSchemaInfo.
     */
    private static final String NO_ALIAS = "";
    /**
     * Built once when the class is initialised and handed out by getExpectedObjectSchemaInfo.
     * NO_ALIAS is a compile-time constant, so it is already available when this initializer calls
     * createExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Both fields stay null until realm$injectObjectContext runs. Every accessor, hashCode and
     * equals dereference them, so a proxy is usable only after injection has filled them from the
     * context.
     */
    private PoliticaFreteColumnInfo columnInfo;
    private ProxyState<PoliticaFrete> proxyState;

    /**
     * The body calls setConstructionFinished on proxyState, so proxyState must already be non-null
     * when it runs. Until that call, the setters treat the object as under construction and take
     * their default-value branch.
     */
    br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the realm, row, column info, default-value flag and excluded fields from the
     * thread-local RealmObjectContext into a new ProxyState. The early return makes a second call
     * a no-op, so state injected once is not replaced. The proxy takes whatever the context holds
     * at this moment, which is why newProxyInstance, copyOrUpdate and
     * createOrUpdateUsingJsonObject set the context immediately before constructing a proxy.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast holds only when the context was set with this class's column info, as every
        // context.set call in this file does, through getColumnInfo(PoliticaFrete.class) or a
        // PoliticaFreteColumnInfo argument.
        this.columnInfo = (PoliticaFreteColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<PoliticaFrete>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * The realm is checked before every read, so using the proxy after its realm becomes invalid
     * fails here instead of reading the native row. uid is nullable in the schema, so null can
     * come back.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$uid() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.uidColKey);
    }

    /**
     * uid is the primary key. While the proxy is under construction the call is ignored, because
     * the key was fixed when the row was created. After construction it throws RealmException,
     * whatever value is passed.
     */
    @Override
    public void realmSet$uid(String value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the primary key field must be used at the moment.
            return;
        }

        // The validity check comes before the throw, so an invalid realm is reported through that
        // check rather than as a primary-key error.
        proxyState.getRealm$realm().checkIfValid();
        throw new RealmException("Primary key field 'uid' cannot be changed after object was created.");
    }

    /**
     * Stored as an integer column and read as a long; the cast to int keeps only the low 32 bits,
     * so a stored value outside int range would come back changed. Values written through the int
     * setter start as int and fit.
     */
    @Override
    @SuppressWarnings("cast")
    public int realmGet$idPoliticaFrete() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.idPoliticaFreteColKey);
    }

    /**
     * Required int field, so there is no null branch. Under construction the value is written only
     * when the context accepted default values; otherwise it is dropped and the row keeps what it
     * was created with. The construction-time write goes through the table with true as its final
     * flag. After construction the realm is checked and the row is written directly.
     */
    @Override
    public void realmSet$idPoliticaFrete(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Writes through the table using the row's object key rather than through the row
            // itself, the route used for every construction-time write in this class.
            final Row row = proxyState.getRow$realm();
            row.getTable().setLong(columnInfo.idPoliticaFreteColKey, row.getObjectKey(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setLong(columnInfo.idPoliticaFreteColKey, value);
        }
    }

    /**
     * Nullable string column; an empty column reads as null.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$codigo() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.codigoColKey);
    }

    /**
     * Nullable string: null becomes setNull and any other value setString, on both paths. Example:
     * a JSON import with "codigo": null reaches here after construction, checks the realm and
     * clears the column. During construction with default values refused, the same call does
     * nothing.
     */
    @Override
    public void realmSet$codigo(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.codigoColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.codigoColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.codigoColKey);
            } else {
                proxyState.getRow$realm().setString(columnInfo.codigoColKey, value);
            }
        }
    }

    /**
     * Same nullable-string read as codigo, using this column's key.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$codTransportadora() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.codTransportadoraColKey);
    }

    /**
     * Mirrors realmSet$codigo for codTransportadora. Construction-time writes depend on the
     * accept-default flag, later writes check the realm first, and null clears the column.
     */
    @Override
    public void realmSet$codTransportadora(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.codTransportadoraColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.codTransportadoraColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.codTransportadoraColKey);
            } else {
                proxyState.getRow$realm().setString(columnInfo.codTransportadoraColKey, value);
            }
        }
    }

    /**
     * The column is nullable and getDouble yields a primitive, so isNull must be tested first for
     * the method to return null for an empty column.
     */
    @Override
    @SuppressWarnings("cast")
    public Double realmGet$valorMinimoPedido() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.valorMinimoPedidoColKey)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.valorMinimoPedidoColKey);
    }

    /**
     * Nullable Double: null maps to setNull, and anything else is unboxed into setDouble. The
     * construction and after-construction split matches the other setters.
     */
    @Override
    public void realmSet$valorMinimoPedido(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.valorMinimoPedidoColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setDouble(columnInfo.valorMinimoPedidoColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.valorMinimoPedidoColKey);
            } else {
                proxyState.getRow$realm().setDouble(columnInfo.valorMinimoPedidoColKey, value);
            }
        }
    }

    /**
     * Boolean column that may be empty: isNull returns null before getBoolean, which yields a
     * primitive, is reached.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$bloqueiaTransportadora() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.bloqueiaTransportadoraColKey)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.getRow$realm().getBoolean(columnInfo.bloqueiaTransportadoraColKey);
    }

    /**
     * Unboxes non-null values into setBoolean and maps null to setNull, both on the
     * construction-time table path and on the later row path.
     */
    @Override
    public void realmSet$bloqueiaTransportadora(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.bloqueiaTransportadoraColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setBoolean(columnInfo.bloqueiaTransportadoraColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.bloqueiaTransportadoraColKey);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.bloqueiaTransportadoraColKey, value);
            }
        }
    }

    /**
     * Same null-first read as bloqueiaTransportadora, for the exigeTransportadoraRedespacho
     * column.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$exigeTransportadoraRedespacho() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.exigeTransportadoraRedespachoColKey)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.getRow$realm().getBoolean(columnInfo.exigeTransportadoraRedespachoColKey);
    }

    /**
     * Shares its shape with the other two Boolean setters; only the column key differs.
     */
    @Override
    public void realmSet$exigeTransportadoraRedespacho(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.exigeTransportadoraRedespachoColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setBoolean(columnInfo.exigeTransportadoraRedespachoColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.exigeTransportadoraRedespachoColKey);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.exigeTransportadoraRedespachoColKey, value);
            }
        }
    }

    /**
     * Plain string read; returns null when the column is empty.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$codTipoFrete() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.codTipoFreteColKey);
    }

    /**
     * String setter with the shared shape. It skips the write under construction unless defaults
     * are accepted, writes through the table during construction, and writes the row after a realm
     * check afterwards.
     */
    @Override
    public void realmSet$codTipoFrete(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.codTipoFreteColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.codTipoFreteColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.codTipoFreteColKey);
            } else {
                proxyState.getRow$realm().setString(columnInfo.codTipoFreteColKey, value);
            }
        }
    }

    /**
     * Nullable string read for codFilial, checked against the realm like every getter.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$codFilial() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.codFilialColKey);
    }

    /**
     * Same nullable-string write as codigo, keyed by codFilialColKey.
     */
    @Override
    public void realmSet$codFilial(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.codFilialColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.codFilialColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.codFilialColKey);
            } else {
                proxyState.getRow$realm().setString(columnInfo.codFilialColKey, value);
            }
        }
    }

    /**
     * Nullable string read for codRegiao.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$codRegiao() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.codRegiaoColKey);
    }

    /**
     * Same nullable-string write as codigo, keyed by codRegiaoColKey.
     */
    @Override
    public void realmSet$codRegiao(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.codRegiaoColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setString(columnInfo.codRegiaoColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.codRegiaoColKey);
            } else {
                proxyState.getRow$realm().setString(columnInfo.codRegiaoColKey, value);
            }
        }
    }

    /**
     * Nullable Boolean read; the isNull test keeps an empty column distinct from false.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$ativo() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.ativoColKey)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.getRow$realm().getBoolean(columnInfo.ativoColKey);
    }

    /**
     * Boolean setter: null clears the column, and true or false is unboxed and stored.
     */
    @Override
    public void realmSet$ativo(Boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.ativoColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setBoolean(columnInfo.ativoColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.ativoColKey);
            } else {
                proxyState.getRow$realm().setBoolean(columnInfo.ativoColKey, value);
            }
        }
    }

    /**
     * Nullable Double read; the isNull test keeps an empty column distinct from any number.
     */
    @Override
    @SuppressWarnings("cast")
    public Double realmGet$valorMinimoFrete() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.valorMinimoFreteColKey)) {
            return null;
        }
        return (java.lang.Double) proxyState.getRow$realm().getDouble(columnInfo.valorMinimoFreteColKey);
    }

    /**
     * Double setter: null clears the column, and any other value is unboxed and stored.
     */
    @Override
    public void realmSet$valorMinimoFrete(Double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.valorMinimoFreteColKey, row.getObjectKey(), true);
            } else {
                row.getTable().setDouble(columnInfo.valorMinimoFreteColKey, row.getObjectKey(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.valorMinimoFreteColKey);
            } else {
                proxyState.getRow$realm().setDouble(columnInfo.valorMinimoFreteColKey, value);
            }
        }
    }

    /**
     * Describes the schema this proxy expects. The 12 given to the Builder matches the
     * addPersistedProperty calls below. uid is the STRING primary key and is not REQUIRED, so a
     * null key is allowed, which is why every lookup in this class has a findFirstNull branch.
     * idPoliticaFrete is the only REQUIRED property, matching its int type, and no property is
     * indexed.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder(NO_ALIAS, "PoliticaFrete", false, 12, 0);
        builder.addPersistedProperty(NO_ALIAS, "uid", RealmFieldType.STRING, Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "idPoliticaFrete", RealmFieldType.INTEGER, !Property.PRIMARY_KEY, !Property.INDEXED, Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "codigo", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "codTransportadora", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "valorMinimoPedido", RealmFieldType.DOUBLE, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "bloqueiaTransportadora", RealmFieldType.BOOLEAN, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "exigeTransportadoraRedespacho", RealmFieldType.BOOLEAN, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "codTipoFrete", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "codFilial", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "codRegiao", RealmFieldType.STRING, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "ativo", RealmFieldType.BOOLEAN, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        builder.addPersistedProperty(NO_ALIAS, "valorMinimoFrete", RealmFieldType.DOUBLE, !Property.PRIMARY_KEY, !Property.INDEXED, !Property.REQUIRED);
        return builder.build();
    }

    /**
     * Returns the schema description built at class initialisation, so callers share one instance
     * instead of rebuilding it.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh column info for the given schema, resolving every column key from it.
     */
    public static PoliticaFreteColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new PoliticaFreteColumnInfo(schemaInfo);
    }

    /**
     * Class name without package; it must equal the name used in the Builder and in
     * PoliticaFreteColumnInfo for lookups to match.
     */
    public static String getSimpleClassName() {
        return "PoliticaFrete";
    }

    /**
     * Turns a JSON object into a managed PoliticaFrete. When update is true it reuses the row with
     * the same uid; otherwise it creates a new row. Only keys present in the JSON are written, so
     * absent fields keep their current or default values. Example: update=true with
     * {"uid":"A","ativo":false} on an existing row A changes only ativo.
     */
    @SuppressWarnings("cast")
    public static PoliticaFrete createOrUpdateUsingJsonObject(Realm realm, JSONObject json,
            boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.emptyList();
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy obj = null;
        if (update) {
            Table table = realm.getTable(PoliticaFrete.class);
            PoliticaFreteColumnInfo columnInfo = (PoliticaFreteColumnInfo) realm.getSchema().getColumnInfo(PoliticaFrete.class);
            long pkColumnKey = columnInfo.uidColKey;
            long rowIndex = Table.NO_MATCH;
            // org.json's isNull is also true when the key is absent. With update on and no uid
            // key, this therefore searches for a row whose key is null, and the missing-key
            // exception below is reached only if no such row exists.
            if (json.isNull("uid")) {
                rowIndex = table.findFirstNull(pkColumnKey);
            } else {
                rowIndex = table.findFirstString(pkColumnKey, json.getString("uid"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is set only for the proxy's construction. The finally clears it even
                // if construction throws, so this row does not stay in the thread's context.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // Passing false refuses default values, so setter calls made during
                    // construction are ignored and the existing row keeps its contents.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(PoliticaFrete.class), false, Collections.<String> emptyList());
                    obj = new br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // Reached when update is false or no row matched. The JSON must then carry a uid key,
            // and its value, possibly null, becomes the new row's primary key.
            if (json.has("uid")) {
                if (json.isNull("uid")) {
                    obj = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy) realm.createObjectInternal(PoliticaFrete.class, null, true, excludeFields);
                } else {
                    obj = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy) realm.createObjectInternal(PoliticaFrete.class, json.getString("uid"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
            }
        }

        // The object is fully constructed here, so each setter below takes its after-construction
        // branch and writes straight to the row.
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface objProxy = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) obj;
        // idPoliticaFrete is required: a JSON null is rejected instead of stored, while an absent
        // key leaves the column as it was.
        if (json.has("idPoliticaFrete")) {
            if (json.isNull("idPoliticaFrete")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'idPoliticaFrete' to null.");
            } else {
                objProxy.realmSet$idPoliticaFrete((int) json.getInt("idPoliticaFrete"));
            }
        }
        // From here on the nullable fields follow one rule. An absent key means no write, and a
        // JSON null clears the column. Any other value is converted by getString, getDouble or
        // getBoolean, which throw JSONException on values they cannot convert.
        if (json.has("codigo")) {
            if (json.isNull("codigo")) {
                objProxy.realmSet$codigo(null);
            } else {
                objProxy.realmSet$codigo((String) json.getString("codigo"));
            }
        }
        if (json.has("codTransportadora")) {
            if (json.isNull("codTransportadora")) {
                objProxy.realmSet$codTransportadora(null);
            } else {
                objProxy.realmSet$codTransportadora((String) json.getString("codTransportadora"));
            }
        }
        if (json.has("valorMinimoPedido")) {
            if (json.isNull("valorMinimoPedido")) {
                objProxy.realmSet$valorMinimoPedido(null);
            } else {
                objProxy.realmSet$valorMinimoPedido((double) json.getDouble("valorMinimoPedido"));
            }
        }
        if (json.has("bloqueiaTransportadora")) {
            if (json.isNull("bloqueiaTransportadora")) {
                objProxy.realmSet$bloqueiaTransportadora(null);
            } else {
                objProxy.realmSet$bloqueiaTransportadora((boolean) json.getBoolean("bloqueiaTransportadora"));
            }
        }
        if (json.has("exigeTransportadoraRedespacho")) {
            if (json.isNull("exigeTransportadoraRedespacho")) {
                objProxy.realmSet$exigeTransportadoraRedespacho(null);
            } else {
                objProxy.realmSet$exigeTransportadoraRedespacho((boolean) json.getBoolean("exigeTransportadoraRedespacho"));
            }
        }
        if (json.has("codTipoFrete")) {
            if (json.isNull("codTipoFrete")) {
                objProxy.realmSet$codTipoFrete(null);
            } else {
                objProxy.realmSet$codTipoFrete((String) json.getString("codTipoFrete"));
            }
        }
        if (json.has("codFilial")) {
            if (json.isNull("codFilial")) {
                objProxy.realmSet$codFilial(null);
            } else {
                objProxy.realmSet$codFilial((String) json.getString("codFilial"));
            }
        }
        if (json.has("codRegiao")) {
            if (json.isNull("codRegiao")) {
                objProxy.realmSet$codRegiao(null);
            } else {
                objProxy.realmSet$codRegiao((String) json.getString("codRegiao"));
            }
        }
        if (json.has("ativo")) {
            if (json.isNull("ativo")) {
                objProxy.realmSet$ativo(null);
            } else {
                objProxy.realmSet$ativo((boolean) json.getBoolean("ativo"));
            }
        }
        if (json.has("valorMinimoFrete")) {
            if (json.isNull("valorMinimoFrete")) {
                objProxy.realmSet$valorMinimoFrete(null);
            } else {
                objProxy.realmSet$valorMinimoFrete((double) json.getDouble("valorMinimoFrete"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into an unmanaged PoliticaFrete, then hands it to
     * copyToRealmOrUpdate, so an existing row with the same uid is updated and otherwise a new one
     * is created. Names not in the schema are skipped. The uid check comes only after the whole
     * object is consumed, so a missing key still moves the reader past the object before the
     * exception.
     */
    @SuppressWarnings("cast")
    public static PoliticaFrete createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        PoliticaFrete obj = new PoliticaFrete();
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface objProxy = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) obj;
        reader.beginObject();
        boolean foundPrimaryKey = false;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("uid")) {
                // A NULL token must be consumed with skipValue, because nextString rejects it. The
                // key still counts as found, so a null uid is let through.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$uid((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$uid(null);
                }
                foundPrimaryKey = true;
            } else if (name.equals("idPoliticaFrete")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextInt throws NumberFormatException for a number that is not an exact int,
                    // for example 1.5 or a value beyond int range.
                    objProxy.realmSet$idPoliticaFrete((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'idPoliticaFrete' to null.");
                }
            } else if (name.equals("codigo")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$codigo((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$codigo(null);
                }
            } else if (name.equals("codTransportadora")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$codTransportadora((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$codTransportadora(null);
                }
            } else if (name.equals("valorMinimoPedido")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$valorMinimoPedido((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$valorMinimoPedido(null);
                }
            } else if (name.equals("bloqueiaTransportadora")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$bloqueiaTransportadora((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$bloqueiaTransportadora(null);
                }
            } else if (name.equals("exigeTransportadoraRedespacho")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$exigeTransportadoraRedespacho((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$exigeTransportadoraRedespacho(null);
                }
            } else if (name.equals("codTipoFrete")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$codTipoFrete((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$codTipoFrete(null);
                }
            } else if (name.equals("codFilial")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$codFilial((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$codFilial(null);
                }
            } else if (name.equals("codRegiao")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$codRegiao((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$codRegiao(null);
                }
            } else if (name.equals("ativo")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$ativo((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$ativo(null);
                }
            } else if (name.equals("valorMinimoFrete")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$valorMinimoFrete((double) reader.nextDouble());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$valorMinimoFrete(null);
                }
            } else {
                // Unknown names are skipped together with their whole value, nested objects
                // included.
                reader.skipValue();
            }
        }
        reader.endObject();
        // foundPrimaryKey records that the key was seen, not that its value was non-null.
        if (!foundPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'uid'.");
        }
        // The returned object, not obj, is the managed one backed by the realm.
        return realm.copyToRealmOrUpdate(obj);
    }

    /**
     * Wraps an existing row in a proxy. The context is filled with the realm, the row and this
     * class's column info, with default values refused and no excluded fields. The proxy is
     * constructed while that context is set, and the context is cleared once the proxy exists.
     * copy uses this after the builder has created the row.
     */
    static br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(PoliticaFrete.class), false, Collections.<String>emptyList());
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy obj = new br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns a managed equivalent of object in realm. A live managed object from another thread
     * is rejected, one already in a realm with the same path is returned as is, and a source
     * already handled comes from cache. With update, the uid picks an existing row to overwrite;
     * otherwise, or on no match, copy creates a new row. Example: update=true with uid "A" absent
     * sets canUpdate false and goes to copy.
     */
    public static PoliticaFrete copyOrUpdate(Realm realm, PoliticaFreteColumnInfo columnInfo, PoliticaFrete object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Frozen objects skip the thread and path checks and continue like unmanaged ones.
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object)) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (otherRealm != null) {
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed counterparts, so a source seen again
        // returns the managed object already made for it.
        Object cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PoliticaFrete) cachedRealmObject;
        }

        PoliticaFrete realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(PoliticaFrete.class);
            long pkColumnKey = columnInfo.uidColKey;
            long rowIndex = Table.NO_MATCH;
            String value = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$uid();
            // A null uid is a valid key here, so it is searched with findFirstNull rather than
            // passed to findFirstString.
            if (value == null) {
                rowIndex = table.findFirstNull(pkColumnKey);
            } else {
                rowIndex = table.findFirstString(pkColumnKey, value);
            }
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The proxy for the matched row is built under a temporarily set context and
                    // cached against the source before update overwrites its fields.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row holding all twelve values of newObject and returns a proxy for it. The
     * builder receives every field, nulls included, and flags are handed to it unchanged. A cache
     * hit at the start returns the earlier copy instead of creating a second row for the same
     * source.
     */
    public static PoliticaFrete copy(Realm realm, PoliticaFreteColumnInfo columnInfo, PoliticaFrete newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        Object cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (PoliticaFrete) cachedRealmObject;
        }

        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface realmObjectSource = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) newObject;

        Table table = realm.getTable(PoliticaFrete.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);

        // Add all non-"object reference" fields
        builder.addString(columnInfo.uidColKey, realmObjectSource.realmGet$uid());
        builder.addInteger(columnInfo.idPoliticaFreteColKey, realmObjectSource.realmGet$idPoliticaFrete());
        builder.addString(columnInfo.codigoColKey, realmObjectSource.realmGet$codigo());
        builder.addString(columnInfo.codTransportadoraColKey, realmObjectSource.realmGet$codTransportadora());
        builder.addDouble(columnInfo.valorMinimoPedidoColKey, realmObjectSource.realmGet$valorMinimoPedido());
        builder.addBoolean(columnInfo.bloqueiaTransportadoraColKey, realmObjectSource.realmGet$bloqueiaTransportadora());
        builder.addBoolean(columnInfo.exigeTransportadoraRedespachoColKey, realmObjectSource.realmGet$exigeTransportadoraRedespacho());
        builder.addString(columnInfo.codTipoFreteColKey, realmObjectSource.realmGet$codTipoFrete());
        builder.addString(columnInfo.codFilialColKey, realmObjectSource.realmGet$codFilial());
        builder.addString(columnInfo.codRegiaoColKey, realmObjectSource.realmGet$codRegiao());
        builder.addBoolean(columnInfo.ativoColKey, realmObjectSource.realmGet$ativo());
        builder.addDouble(columnInfo.valorMinimoFreteColKey, realmObjectSource.realmGet$valorMinimoFrete());

        // Create the underlying object and cache it
        Row row = builder.createNewObject();
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        return realmObjectCopy;
    }

    /**
     * Writes object as a new row with direct native calls and returns its object key without
     * building a proxy. A live managed object already in a realm with this path is not copied; its
     * existing key is returned. A uid already present in the table goes to
     * Table.throwDuplicatePrimaryKeyException instead of getting a new row. Null fields are not
     * written, leaving those columns as the row was created.
     */
    public static long insert(Realm realm, PoliticaFrete object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(PoliticaFrete.class);
        long tableNativePtr = table.getNativePtr();
        PoliticaFreteColumnInfo columnInfo = (PoliticaFreteColumnInfo) realm.getSchema().getColumnInfo(PoliticaFrete.class);
        long pkColumnKey = columnInfo.uidColKey;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$uid();
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, (String)primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Recorded before the field writes, keyed by the source object, so callers can map each
        // object to its row key.
        cache.put(object, rowIndex);
        // The required int is written unconditionally. The nullable fields after it are written
        // only when non-null, each into the row found or created above.
        Table.nativeSetLong(tableNativePtr, columnInfo.idPoliticaFreteColKey, rowIndex, ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$idPoliticaFrete(), false);
        String realmGet$codigo = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codigo();
        if (realmGet$codigo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codigoColKey, rowIndex, realmGet$codigo, false);
        }
        String realmGet$codTransportadora = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codTransportadora();
        if (realmGet$codTransportadora != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codTransportadoraColKey, rowIndex, realmGet$codTransportadora, false);
        }
        Double realmGet$valorMinimoPedido = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$valorMinimoPedido();
        if (realmGet$valorMinimoPedido != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.valorMinimoPedidoColKey, rowIndex, realmGet$valorMinimoPedido, false);
        }
        Boolean realmGet$bloqueiaTransportadora = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$bloqueiaTransportadora();
        if (realmGet$bloqueiaTransportadora != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.bloqueiaTransportadoraColKey, rowIndex, realmGet$bloqueiaTransportadora, false);
        }
        Boolean realmGet$exigeTransportadoraRedespacho = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$exigeTransportadoraRedespacho();
        if (realmGet$exigeTransportadoraRedespacho != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.exigeTransportadoraRedespachoColKey, rowIndex, realmGet$exigeTransportadoraRedespacho, false);
        }
        String realmGet$codTipoFrete = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codTipoFrete();
        if (realmGet$codTipoFrete != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codTipoFreteColKey, rowIndex, realmGet$codTipoFrete, false);
        }
        String realmGet$codFilial = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codFilial();
        if (realmGet$codFilial != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codFilialColKey, rowIndex, realmGet$codFilial, false);
        }
        String realmGet$codRegiao = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codRegiao();
        if (realmGet$codRegiao != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codRegiaoColKey, rowIndex, realmGet$codRegiao, false);
        }
        Boolean realmGet$ativo = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$ativo();
        if (realmGet$ativo != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.ativoColKey, rowIndex, realmGet$ativo, false);
        }
        Double realmGet$valorMinimoFrete = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$valorMinimoFrete();
        if (realmGet$valorMinimoFrete != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.valorMinimoFreteColKey, rowIndex, realmGet$valorMinimoFrete, false);
        }
        return rowIndex;
    }

    /**
     * Bulk form of insert: the table, its native pointer and the column info are looked up once
     * for the whole iterator, and each element is cast to PoliticaFrete. An object already in
     * cache is skipped. Example: the sequence a (uid A), a, b (uid A) writes a once, skips the
     * repeat, and sends b to throwDuplicatePrimaryKeyException.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(PoliticaFrete.class);
        long tableNativePtr = table.getNativePtr();
        PoliticaFreteColumnInfo columnInfo = (PoliticaFreteColumnInfo) realm.getSchema().getColumnInfo(PoliticaFrete.class);
        long pkColumnKey = columnInfo.uidColKey;
        PoliticaFrete object = null;
        while (objects.hasNext()) {
            object = (PoliticaFrete) objects.next();
            if(!cache.containsKey(object)) {
                // A live managed object in a realm with this path needs no write; only its
                // existing key is recorded, so the cache still covers it.
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$uid();
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, (String)primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.idPoliticaFreteColKey, rowIndex, ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$idPoliticaFrete(), false);
                String realmGet$codigo = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codigo();
                if (realmGet$codigo != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codigoColKey, rowIndex, realmGet$codigo, false);
                }
                String realmGet$codTransportadora = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codTransportadora();
                if (realmGet$codTransportadora != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codTransportadoraColKey, rowIndex, realmGet$codTransportadora, false);
                }
                Double realmGet$valorMinimoPedido = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$valorMinimoPedido();
                if (realmGet$valorMinimoPedido != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.valorMinimoPedidoColKey, rowIndex, realmGet$valorMinimoPedido, false);
                }
                Boolean realmGet$bloqueiaTransportadora = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$bloqueiaTransportadora();
                if (realmGet$bloqueiaTransportadora != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.bloqueiaTransportadoraColKey, rowIndex, realmGet$bloqueiaTransportadora, false);
                }
                Boolean realmGet$exigeTransportadoraRedespacho = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$exigeTransportadoraRedespacho();
                if (realmGet$exigeTransportadoraRedespacho != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.exigeTransportadoraRedespachoColKey, rowIndex, realmGet$exigeTransportadoraRedespacho, false);
                }
                String realmGet$codTipoFrete = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codTipoFrete();
                if (realmGet$codTipoFrete != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codTipoFreteColKey, rowIndex, realmGet$codTipoFrete, false);
                }
                String realmGet$codFilial = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codFilial();
                if (realmGet$codFilial != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codFilialColKey, rowIndex, realmGet$codFilial, false);
                }
                String realmGet$codRegiao = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codRegiao();
                if (realmGet$codRegiao != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codRegiaoColKey, rowIndex, realmGet$codRegiao, false);
                }
                Boolean realmGet$ativo = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$ativo();
                if (realmGet$ativo != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.ativoColKey, rowIndex, realmGet$ativo, false);
                }
                Double realmGet$valorMinimoFrete = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$valorMinimoFrete();
                if (realmGet$valorMinimoFrete != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.valorMinimoFreteColKey, rowIndex, realmGet$valorMinimoFrete, false);
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same uid is reused instead of going to the
     * duplicate-key branch. Null fields are written as nulls instead of being skipped, so every
     * column ends up matching the object. Example: an existing row with codigo "X" and an object
     * with codigo null leaves codigo empty afterwards.
     */
    public static long insertOrUpdate(Realm realm, PoliticaFrete object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey();
        }
        Table table = realm.getTable(PoliticaFrete.class);
        long tableNativePtr = table.getNativePtr();
        PoliticaFreteColumnInfo columnInfo = (PoliticaFreteColumnInfo) realm.getSchema().getColumnInfo(PoliticaFrete.class);
        long pkColumnKey = columnInfo.uidColKey;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$uid();
        if (primaryKeyValue == null) {
            rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
        } else {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, (String)primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.idPoliticaFreteColKey, rowIndex, ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$idPoliticaFrete(), false);
        String realmGet$codigo = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codigo();
        if (realmGet$codigo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codigoColKey, rowIndex, realmGet$codigo, false);
        } else {
            // The explicit setNull is what separates this from insert: the row may already hold an
            // older value that must be cleared.
            Table.nativeSetNull(tableNativePtr, columnInfo.codigoColKey, rowIndex, false);
        }
        String realmGet$codTransportadora = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codTransportadora();
        if (realmGet$codTransportadora != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codTransportadoraColKey, rowIndex, realmGet$codTransportadora, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.codTransportadoraColKey, rowIndex, false);
        }
        Double realmGet$valorMinimoPedido = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$valorMinimoPedido();
        if (realmGet$valorMinimoPedido != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.valorMinimoPedidoColKey, rowIndex, realmGet$valorMinimoPedido, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.valorMinimoPedidoColKey, rowIndex, false);
        }
        Boolean realmGet$bloqueiaTransportadora = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$bloqueiaTransportadora();
        if (realmGet$bloqueiaTransportadora != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.bloqueiaTransportadoraColKey, rowIndex, realmGet$bloqueiaTransportadora, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.bloqueiaTransportadoraColKey, rowIndex, false);
        }
        Boolean realmGet$exigeTransportadoraRedespacho = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$exigeTransportadoraRedespacho();
        if (realmGet$exigeTransportadoraRedespacho != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.exigeTransportadoraRedespachoColKey, rowIndex, realmGet$exigeTransportadoraRedespacho, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.exigeTransportadoraRedespachoColKey, rowIndex, false);
        }
        String realmGet$codTipoFrete = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codTipoFrete();
        if (realmGet$codTipoFrete != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codTipoFreteColKey, rowIndex, realmGet$codTipoFrete, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.codTipoFreteColKey, rowIndex, false);
        }
        String realmGet$codFilial = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codFilial();
        if (realmGet$codFilial != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codFilialColKey, rowIndex, realmGet$codFilial, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.codFilialColKey, rowIndex, false);
        }
        String realmGet$codRegiao = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codRegiao();
        if (realmGet$codRegiao != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codRegiaoColKey, rowIndex, realmGet$codRegiao, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.codRegiaoColKey, rowIndex, false);
        }
        Boolean realmGet$ativo = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$ativo();
        if (realmGet$ativo != null) {
            Table.nativeSetBoolean(tableNativePtr, columnInfo.ativoColKey, rowIndex, realmGet$ativo, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.ativoColKey, rowIndex, false);
        }
        Double realmGet$valorMinimoFrete = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$valorMinimoFrete();
        if (realmGet$valorMinimoFrete != null) {
            Table.nativeSetDouble(tableNativePtr, columnInfo.valorMinimoFreteColKey, rowIndex, realmGet$valorMinimoFrete, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.valorMinimoFreteColKey, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Bulk upsert with the same steps per object as insertOrUpdate, with the table and column keys
     * resolved once. Objects already in cache are skipped. Two distinct objects sharing a uid both
     * land on one row, and the values of the later one remain.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(PoliticaFrete.class);
        long tableNativePtr = table.getNativePtr();
        PoliticaFreteColumnInfo columnInfo = (PoliticaFreteColumnInfo) realm.getSchema().getColumnInfo(PoliticaFrete.class);
        long pkColumnKey = columnInfo.uidColKey;
        PoliticaFrete object = null;
        while (objects.hasNext()) {
            object = (PoliticaFrete) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && !RealmObject.isFrozen(object) && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getObjectKey());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$uid();
                if (primaryKeyValue == null) {
                    rowIndex = Table.nativeFindFirstNull(tableNativePtr, pkColumnKey);
                } else {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnKey, (String)primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnKey, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                Table.nativeSetLong(tableNativePtr, columnInfo.idPoliticaFreteColKey, rowIndex, ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$idPoliticaFrete(), false);
                String realmGet$codigo = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codigo();
                if (realmGet$codigo != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codigoColKey, rowIndex, realmGet$codigo, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.codigoColKey, rowIndex, false);
                }
                String realmGet$codTransportadora = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codTransportadora();
                if (realmGet$codTransportadora != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codTransportadoraColKey, rowIndex, realmGet$codTransportadora, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.codTransportadoraColKey, rowIndex, false);
                }
                Double realmGet$valorMinimoPedido = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$valorMinimoPedido();
                if (realmGet$valorMinimoPedido != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.valorMinimoPedidoColKey, rowIndex, realmGet$valorMinimoPedido, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.valorMinimoPedidoColKey, rowIndex, false);
                }
                Boolean realmGet$bloqueiaTransportadora = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$bloqueiaTransportadora();
                if (realmGet$bloqueiaTransportadora != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.bloqueiaTransportadoraColKey, rowIndex, realmGet$bloqueiaTransportadora, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.bloqueiaTransportadoraColKey, rowIndex, false);
                }
                Boolean realmGet$exigeTransportadoraRedespacho = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$exigeTransportadoraRedespacho();
                if (realmGet$exigeTransportadoraRedespacho != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.exigeTransportadoraRedespachoColKey, rowIndex, realmGet$exigeTransportadoraRedespacho, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.exigeTransportadoraRedespachoColKey, rowIndex, false);
                }
                String realmGet$codTipoFrete = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codTipoFrete();
                if (realmGet$codTipoFrete != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codTipoFreteColKey, rowIndex, realmGet$codTipoFrete, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.codTipoFreteColKey, rowIndex, false);
                }
                String realmGet$codFilial = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codFilial();
                if (realmGet$codFilial != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codFilialColKey, rowIndex, realmGet$codFilial, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.codFilialColKey, rowIndex, false);
                }
                String realmGet$codRegiao = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$codRegiao();
                if (realmGet$codRegiao != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codRegiaoColKey, rowIndex, realmGet$codRegiao, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.codRegiaoColKey, rowIndex, false);
                }
                Boolean realmGet$ativo = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$ativo();
                if (realmGet$ativo != null) {
                    Table.nativeSetBoolean(tableNativePtr, columnInfo.ativoColKey, rowIndex, realmGet$ativo, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.ativoColKey, rowIndex, false);
                }
                Double realmGet$valorMinimoFrete = ((br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) object).realmGet$valorMinimoFrete();
                if (realmGet$valorMinimoFrete != null) {
                    Table.nativeSetDouble(tableNativePtr, columnInfo.valorMinimoFreteColKey, rowIndex, realmGet$valorMinimoFrete, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.valorMinimoFreteColKey, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged PoliticaFrete holding the values of a managed one. Beyond maxDepth, or
     * for a null source, it returns null. The cache keeps one copy per source together with the
     * shallowest depth seen. Example: cached at depth 2 and met again at depth 1, so 1 < 2 and the
     * fields are copied again with minDepth becoming 1; met again at depth 3, the cached copy is
     * returned as is.
     */
    public static PoliticaFrete createDetachedCopy(PoliticaFrete realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        PoliticaFrete unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new PoliticaFrete();
            // Cached before the fields are copied, with the current depth as its minimum.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (PoliticaFrete) cachedObject.object;
            }
            unmanagedObject = (PoliticaFrete) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface unmanagedCopy = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) unmanagedObject;
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface realmSource = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) realmObject;
        Realm objectContextRealm = (Realm) ((RealmObjectProxy) realmObject).realmGet$proxyState().getRealm$realm();
        // Every value is read from the managed source, so the source's realm must still be valid
        // here; each getter checks it.
        unmanagedCopy.realmSet$uid(realmSource.realmGet$uid());
        unmanagedCopy.realmSet$idPoliticaFrete(realmSource.realmGet$idPoliticaFrete());
        unmanagedCopy.realmSet$codigo(realmSource.realmGet$codigo());
        unmanagedCopy.realmSet$codTransportadora(realmSource.realmGet$codTransportadora());
        unmanagedCopy.realmSet$valorMinimoPedido(realmSource.realmGet$valorMinimoPedido());
        unmanagedCopy.realmSet$bloqueiaTransportadora(realmSource.realmGet$bloqueiaTransportadora());
        unmanagedCopy.realmSet$exigeTransportadoraRedespacho(realmSource.realmGet$exigeTransportadoraRedespacho());
        unmanagedCopy.realmSet$codTipoFrete(realmSource.realmGet$codTipoFrete());
        unmanagedCopy.realmSet$codFilial(realmSource.realmGet$codFilial());
        unmanagedCopy.realmSet$codRegiao(realmSource.realmGet$codRegiao());
        unmanagedCopy.realmSet$ativo(realmSource.realmGet$ativo());
        unmanagedCopy.realmSet$valorMinimoFrete(realmSource.realmGet$valorMinimoFrete());
        return unmanagedObject;
    }

    /**
     * Overwrites the row behind realmObject with every value of newObject, nulls included, and
     * returns realmObject itself. The builder collects all twelve values, and
     * updateExistingTopLevelObject writes them to the existing row. uid is included and equals the
     * key copyOrUpdate used to find that row.
     */
    static PoliticaFrete update(Realm realm, PoliticaFreteColumnInfo columnInfo, PoliticaFrete realmObject, PoliticaFrete newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface realmObjectTarget = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) realmObject;
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface realmObjectSource = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxyInterface) newObject;
        Table table = realm.getTable(PoliticaFrete.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, flags);
        builder.addString(columnInfo.uidColKey, realmObjectSource.realmGet$uid());
        builder.addInteger(columnInfo.idPoliticaFreteColKey, realmObjectSource.realmGet$idPoliticaFrete());
        builder.addString(columnInfo.codigoColKey, realmObjectSource.realmGet$codigo());
        builder.addString(columnInfo.codTransportadoraColKey, realmObjectSource.realmGet$codTransportadora());
        builder.addDouble(columnInfo.valorMinimoPedidoColKey, realmObjectSource.realmGet$valorMinimoPedido());
        builder.addBoolean(columnInfo.bloqueiaTransportadoraColKey, realmObjectSource.realmGet$bloqueiaTransportadora());
        builder.addBoolean(columnInfo.exigeTransportadoraRedespachoColKey, realmObjectSource.realmGet$exigeTransportadoraRedespacho());
        builder.addString(columnInfo.codTipoFreteColKey, realmObjectSource.realmGet$codTipoFrete());
        builder.addString(columnInfo.codFilialColKey, realmObjectSource.realmGet$codFilial());
        builder.addString(columnInfo.codRegiaoColKey, realmObjectSource.realmGet$codRegiao());
        builder.addBoolean(columnInfo.ativoColKey, realmObjectSource.realmGet$ativo());
        builder.addDouble(columnInfo.valorMinimoFreteColKey, realmObjectSource.realmGet$valorMinimoFrete());
        builder.updateExistingTopLevelObject();
        return realmObject;
    }

    /**
     * Returns "Invalid object" for an invalid object, so the getters below, which check the realm,
     * are reached only for a valid one. Fields are listed in schema order with nulls printed as
     * null. Example: uid "A", idPoliticaFrete 5 and everything else null give PoliticaFrete =
     * proxy[{uid:A},{idPoliticaFrete:5},{codigo:null},...,{valorMinimoFrete:null}].
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("PoliticaFrete = proxy[");
        stringBuilder.append("{uid:");
        stringBuilder.append(realmGet$uid() != null ? realmGet$uid() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{idPoliticaFrete:");
        stringBuilder.append(realmGet$idPoliticaFrete());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{codigo:");
        stringBuilder.append(realmGet$codigo() != null ? realmGet$codigo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{codTransportadora:");
        stringBuilder.append(realmGet$codTransportadora() != null ? realmGet$codTransportadora() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{valorMinimoPedido:");
        stringBuilder.append(realmGet$valorMinimoPedido() != null ? realmGet$valorMinimoPedido() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bloqueiaTransportadora:");
        stringBuilder.append(realmGet$bloqueiaTransportadora() != null ? realmGet$bloqueiaTransportadora() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{exigeTransportadoraRedespacho:");
        stringBuilder.append(realmGet$exigeTransportadoraRedespacho() != null ? realmGet$exigeTransportadoraRedespacho() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{codTipoFrete:");
        stringBuilder.append(realmGet$codTipoFrete() != null ? realmGet$codTipoFrete() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{codFilial:");
        stringBuilder.append(realmGet$codFilial() != null ? realmGet$codFilial() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{codRegiao:");
        stringBuilder.append(realmGet$codRegiao() != null ? realmGet$codRegiao() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ativo:");
        stringBuilder.append(realmGet$ativo() != null ? realmGet$ativo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{valorMinimoFrete:");
        stringBuilder.append(realmGet$valorMinimoFrete() != null ? realmGet$valorMinimoFrete() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes the state taken from the object context. copyOrUpdate, insert and insertOrUpdate
     * read it to find an object's realm and row.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines realm path, table name and row key with the 17/31 scheme. The long key is folded
     * into an int by XOR of its high and low halves; for key 5 the high half is 0, so 5 is added.
     * Frozen state and version are left out, which still gives equal objects equal hashes because
     * equals also requires path, table and key to match.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getObjectKey();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they have this exact class and share realm path, frozen
     * state, realm version, table name and row key. A live object and a frozen copy of the same
     * row therefore compare unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy aPoliticaFrete = (br_com_fennofen_demander_dominio_realm_model_PoliticaFreteRealmProxy)o;

        BaseRealm realm = proxyState.getRealm$realm();
        BaseRealm otherRealm = aPoliticaFrete.proxyState.getRealm$realm();
        String path1 = realm.getPath();
        String path2 = otherRealm.getPath();
        if (path1 == null ? path2 != null : !path1.equals(path2)) return false;
        if (realm.isFrozen() != otherRealm.isFrozen()) return false;
        // Version is compared through sharedRealm, so proxies of one row read at different
        // snapshots do not count as equal.
        if (!realm.sharedRealm.getVersionID().equals(otherRealm.sharedRealm.getVersionID())) {
            return false;
        }

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aPoliticaFrete.proxyState.getRow$realm().getTable().getName();
        if (tableName == null ? otherTableName != null : !tableName.equals(otherTableName)) return false;

        // The object key identifies the row within its table, so once path, version and table
        // match, this is the last test.
        if (proxyState.getRow$realm().getObjectKey() != aPoliticaFrete.proxyState.getRow$realm().getObjectKey()) return false;

        return true;
    }

}
