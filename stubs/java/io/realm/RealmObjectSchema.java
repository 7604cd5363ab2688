/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. The fields of one stored class; in a migration its changes
 * apply to the stored rows at once (a new field gets null, or 0/false for a primitive type).
 */
package io.realm;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Changes one stored class in place through its Table, checking names and values as it goes; in
 * this stub a list field can hold String only, where Realm's addRealmListField accepts its other
 * supported primitive types too.
 */
public class RealmObjectSchema {

    private final RealmStore.Table table;
    private final boolean mutable;

    RealmObjectSchema(RealmStore.Table table, boolean mutable) {
        this.table = table;
        this.mutable = mutable;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }

    private void checkMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException("This 'RealmObjectSchema' is immutable. Please use 'DynamicRealm.getSchema() instead.");
        }
    }

    private RealmStore.Column existing(String fieldName) {
        RealmStore.Column column = table.columns.get(fieldName);
        if (column == null) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + table.name + "': " + fieldName);
        }
        return column;
    }

    @SuppressWarnings("unchecked")
    private Iterable<Map<String, Object>> rows() {
        return (Iterable<Map<String, Object>>) (Iterable<?>) table.rows;
    }

    private RealmObjectSchema addColumn(String fieldName, RealmFieldType type, Class<?> javaType) {
        checkMutable();
        if (table.columns.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + fieldName);
        }
        RealmStore.Column column = new RealmStore.Column(fieldName, type, javaType, null);
        table.columns.put(fieldName, column);
        for (Map<String, Object> row : rows()) {
            table.set(row, column, type == RealmFieldType.STRING_LIST ? new RealmList<>() : null);
        }
        return this;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        RealmFieldType type = RealmStore.fieldType(fieldType);
        if (type == null || type == RealmFieldType.STRING_LIST) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        return addColumn(fieldName, type, fieldType);
    }

    /** A list of primitive values; the app's are lists of String. */
    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        if (primitiveType != String.class) {
            throw new IllegalArgumentException("This Realm stand-in stores lists of String only: " + primitiveType);
        }
        return addColumn(fieldName, RealmFieldType.STRING_LIST, RealmList.class);
    }

    public RealmObjectSchema removeField(String fieldName) {
        checkMutable();
        existing(fieldName);
        table.columns.remove(fieldName);
        table.indexed.remove(fieldName);
        if (fieldName.equals(table.primaryKey)) {
            table.primaryKey = null;
            table.reindex();
        }
        for (Map<String, Object> row : rows()) {
            row.remove(fieldName);
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        checkMutable();
        RealmStore.Column column = existing(currentFieldName);
        if (table.columns.containsKey(newFieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + newFieldName);
        }
        LinkedHashMap<String, RealmStore.Column> renamed = new LinkedHashMap<>();
        table.columns.forEach((name, c) -> renamed.put(name.equals(currentFieldName) ? newFieldName : name,
                c == column ? new RealmStore.Column(newFieldName, c.type, c.javaType, null) : c));
        table.columns.clear();
        table.columns.putAll(renamed);
        if (table.indexed.remove(currentFieldName)) {
            table.indexed.add(newFieldName);
        }
        if (currentFieldName.equals(table.primaryKey)) {
            table.primaryKey = newFieldName;
        }
        for (Map<String, Object> row : rows()) {
            row.put(newFieldName, row.remove(currentFieldName));
        }
        return this;
    }

    public boolean hasField(String fieldName) {
        return table.columns.containsKey(fieldName);
    }

    public RealmFieldType getFieldType(String fieldName) {
        return existing(fieldName).type;
    }

    /** Makes the field the primary key; its stored values must be unique. */
    public RealmObjectSchema addPrimaryKey(String fieldName) {
        checkMutable();
        RealmStore.Column column = existing(fieldName);
        if (table.primaryKey != null) {
            throw new IllegalStateException(table.name + " already has a primary key: " + table.primaryKey);
        }
        Set<Object> values = new HashSet<>();
        for (Map<String, Object> row : rows()) {
            if (!values.add(table.get(row, column))) {
                throw new IllegalArgumentException("Field \"" + fieldName + "\" cannot be a primary key, it already contains duplicate values: "
                        + table.get(row, column));
            }
        }
        // Realm also adds a search index to a field it makes the primary key, but this stub leaves
        // the indexed set unchanged; addIndex on that field still throws, because it checks the
        // primary key by name.
        table.primaryKey = fieldName;
        table.reindex();
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        checkMutable();
        if (table.primaryKey == null) {
            throw new IllegalStateException(table.name + " doesn't have a primary key.");
        }
        table.primaryKey = null;
        table.reindex();
        return this;
    }

    public boolean hasPrimaryKey() {
        return table.primaryKey != null;
    }

    /** Realm's search index; lookups here scan the rows either way, so it is only recorded. */
    public RealmObjectSchema addIndex(String fieldName) {
        checkMutable();
        existing(fieldName);
        if (fieldName.equals(table.primaryKey) || !table.indexed.add(fieldName)) {
            throw new IllegalStateException("Field is already indexed: " + fieldName);
        }
        return this;
    }

    /** Calls the function on each stored row of the class. */
    public RealmObjectSchema transform(Function function) {
        checkMutable();
        for (Map<String, Object> row : rows()) {
            function.apply(new DynamicRealmObject(table, row));
        }
        return this;
    }
}
