/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. One stored row seen by a migration, read and written by field
 * name; a getter or setter of the wrong type for the field throws IllegalArgumentException.
 */
package io.realm;

import java.util.Date;
import java.util.Map;

public class DynamicRealmObject {

    private final RealmStore.Table table;
    private final Map<String, Object> row;

    DynamicRealmObject(RealmStore.Table table, Map<String, Object> row) {
        this.table = table;
        this.row = row;
    }

    private RealmStore.Column column(String fieldName, RealmFieldType type) {
        RealmStore.Column column = table.columns.get(fieldName);
        if (column == null) {
            throw new IllegalArgumentException("Field name '" + fieldName + "' does not exist on schema for '" + table.name + "'.");
        }
        if (column.type != type) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + column.type + ", expected " + type + ".");
        }
        return column;
    }

    private Object get(String fieldName, RealmFieldType type) {
        return row.get(column(fieldName, type).name);
    }

    private void set(String fieldName, RealmFieldType type, Object value) {
        table.set(row, column(fieldName, type), value);
    }

    public String getString(String fieldName) {
        return (String) get(fieldName, RealmFieldType.STRING);
    }

    public int getInt(String fieldName) {
        return ((Number) get(fieldName, RealmFieldType.INTEGER)).intValue();
    }

    public double getDouble(String fieldName) {
        return ((Number) get(fieldName, RealmFieldType.DOUBLE)).doubleValue();
    }

    public boolean getBoolean(String fieldName) {
        return (Boolean) get(fieldName, RealmFieldType.BOOLEAN);
    }

    public Date getDate(String fieldName) {
        return (Date) get(fieldName, RealmFieldType.DATE);
    }

    public void setString(String fieldName, String value) {
        set(fieldName, RealmFieldType.STRING, value);
    }

    public void setInt(String fieldName, int value) {
        set(fieldName, RealmFieldType.INTEGER, value);
    }

    public void setDouble(String fieldName, double value) {
        set(fieldName, RealmFieldType.DOUBLE, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        set(fieldName, RealmFieldType.BOOLEAN, value);
    }

    /**
     * Only a field of type STRING_LIST is accepted in this stub, so any other list field throws
     * IllegalArgumentException, unlike Realm, whose setList also fills lists of objects and of
     * other primitive types.
     */
    public void setList(String fieldName, RealmList<?> list) {
        set(fieldName, RealmFieldType.STRING_LIST, RealmStore.copyValue(list));
    }
}
