/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library, whose native core runs on Android only. This class holds the
 * data of one Realm file (RealmConfiguration.getPath()) in memory for the life of the process: its
 * schema version and its tables. A table keeps the app's own RealmObject instances (read and
 * written by reflection on their fields) once its class is known, or plain maps of field name to
 * value while only a migration (or the file) knows it. The schema holds the classes as the process
 * first uses them (Realm knows them all from its annotation processor; this stand-in has none)
 * plus the tables migrations make. The file, in this stand-in's own format (not Realm's), is read
 * when the process first opens it and written whole when it is made, after each commit and after
 * a migration.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    /** The first thing in a file of this stand-in's; another file (one of Realm's own) is refused. */
    private static final String FORMAT = "io.realm stand-in, format 1";
    /** The stores by file path. */
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final File file;
    long schemaVersion;
    final Map<String, Table> tables = new LinkedHashMap<>();
    /** One write transaction at a time, as Realm's write lock. */
    final ReentrantLock writeLock = new ReentrantLock();
    /** Undo steps of the open transaction, run backwards by cancelTransaction. */
    final List<Runnable> undo = new ArrayList<>();
    /** Bumped by each commit; results evaluated before it are evaluated again. */
    volatile long version;
    int openInstances;
    final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private RealmStore(File file, long schemaVersion) {
        this.file = file;
        this.schemaVersion = schemaVersion;
    }

    /**
     * The store of a configuration's file: read from the file the first time the process opens it (or
     * made, with the configuration's schema version, when there is none); a higher schema version than
     * the stored one runs the migration.
     */
    static RealmStore open(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new RealmStore(new File(configuration.getPath()), configuration.getSchemaVersion());
                if (store.file.length() > 0) {
                    store.load();
                } else {
                    store.save();
                }
                // a closed store of the same name in another folder (an earlier Application's) is in its file
                STORES.values().removeIf(other -> other.openInstances == 0 && other.file.getName().equals(configuration.getRealmFileName()));
                STORES.put(configuration.getPath(), store);
            }
            if (configuration.getSchemaVersion() < store.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                        + " is less than last set version " + store.schemaVersion + ".");
            } else if (configuration.getSchemaVersion() > store.schemaVersion) {
                store.migrate(configuration);
            }
            store.openInstances++;
            return store;
        }
    }

    static boolean isOpen(RealmConfiguration configuration) {
        synchronized (STORES) {
            RealmStore store = STORES.get(configuration.getPath());
            return store != null && store.openInstances > 0;
        }
    }

    void closed() {
        synchronized (STORES) {
            openInstances--;
        }
    }

    private void migrate(RealmConfiguration configuration) {
        if (openInstances > 0) {
            throw new IllegalArgumentException("Configurations cannot be different if used to open the same file.");
        }
        if (configuration.getMigration() == null) {
            throw new IllegalStateException("Migration is required: schema version " + schemaVersion + " -> "
                    + configuration.getSchemaVersion() + ", and the configuration has no migration.");
        }
        writeLock.lock();
        Map<String, Table> backup = new LinkedHashMap<>();
        try {
            synchronized (this) {
                for (Table table : tables.values()) {
                    table.toDynamic();
                    backup.put(table.name, table.copy());
                }
            }
            configuration.getMigration().migrate(new DynamicRealm(this), schemaVersion, configuration.getSchemaVersion());
            schemaVersion = configuration.getSchemaVersion();
            version++;
            save();
        } catch (RuntimeException | Error e) {
            synchronized (this) {
                tables.clear();
                tables.putAll(backup);
            }
            throw e;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Writes the whole store to its file (callers hold the write lock, or make the store): the
     * schema version, then each table's name, primary key, columns (name, type, indexed) and rows,
     * each value as its column's type. Written beside the file and moved over it, so that the file
     * always holds a whole commit.
     */
    synchronized void save() {
        File written = new File(file.getPath() + ".new");
        try {
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(written)))) {
                out.writeUTF(FORMAT);
                out.writeLong(schemaVersion);
                out.writeInt(tables.size());
                for (Table table : tables.values()) {
                    out.writeUTF(table.name);
                    out.writeUTF(table.primaryKey == null ? "" : table.primaryKey);
                    out.writeInt(table.columns.size());
                    for (Column column : table.columns.values()) {
                        out.writeUTF(column.name);
                        out.writeUTF(column.type.name());
                        out.writeBoolean(table.indexed.contains(column.name));
                    }
                    out.writeInt(table.rows.size());
                    for (Object row : table.rows) {
                        for (Column column : table.columns.values()) {
                            write(out, column.type, table.get(row, column));
                        }
                    }
                }
            }
            Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write the Realm file " + file, e);
        }
    }

    /** Reads what save wrote: the tables come back as a migration sees them, and their classes take them over on first use. */
    private void load() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            if (!FORMAT.equals(in.readUTF())) {
                throw new IOException("not a file of this Realm stand-in");
            }
            schemaVersion = in.readLong();
            for (int t = in.readInt(); t > 0; t--) {
                Table table = new Table(this, in.readUTF());
                String primaryKey = in.readUTF();
                table.primaryKey = primaryKey.isEmpty() ? null : primaryKey;
                for (int c = in.readInt(); c > 0; c--) {
                    String name = in.readUTF();
                    RealmFieldType type = RealmFieldType.valueOf(in.readUTF());
                    table.columns.put(name, new Column(name, type, javaType(type), null));
                    if (in.readBoolean()) {
                        table.indexed.add(name);
                    }
                }
                for (int r = in.readInt(); r > 0; r--) {
                    Map<String, Object> row = new HashMap<>();
                    for (Column column : table.columns.values()) {
                        row.put(column.name, read(in, column.type));
                    }
                    table.rows.add(row);
                }
                table.reindex();
                tables.put(table.name, table);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read the Realm file " + file + ": " + e.getMessage(), e);
        }
    }

    /** A value of a column: a presence flag, then the value (text as UTF-8 bytes after their count). */
    private static void write(DataOutputStream out, RealmFieldType type, Object value) throws IOException {
        out.writeBoolean(value != null);
        if (value == null) {
            return;
        }
        switch (type) {
            case INTEGER: out.writeLong(((Number) value).longValue()); break;
            case BOOLEAN: out.writeBoolean((Boolean) value); break;
            case DOUBLE: out.writeDouble(((Number) value).doubleValue()); break;
            case FLOAT: out.writeFloat(((Number) value).floatValue()); break;
            case DATE: out.writeLong(((Date) value).getTime()); break;
            case STRING_LIST:
                out.writeInt(((List<?>) value).size());
                for (Object item : (List<?>) value) {
                    write(out, RealmFieldType.STRING, item);
                }
                break;
            default:
                byte[] bytes = type == RealmFieldType.STRING ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
                out.writeInt(bytes.length);
                out.write(bytes);
        }
    }

    private static Object read(DataInputStream in, RealmFieldType type) throws IOException {
        if (!in.readBoolean()) {
            return null;
        }
        switch (type) {
            case INTEGER: return in.readLong();
            case BOOLEAN: return in.readBoolean();
            case DOUBLE: return in.readDouble();
            case FLOAT: return in.readFloat();
            case DATE: return new Date(in.readLong());
            case STRING_LIST:
                RealmList<Object> list = new RealmList<>();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(in, RealmFieldType.STRING));
                }
                return list;
            default:
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return type == RealmFieldType.STRING ? new String(bytes, StandardCharsets.UTF_8) : bytes;
        }
    }

    /** The table of a RealmObject class, made (or taken over from a migration or the file) on first use. */
    synchronized Table table(Class<? extends RealmObject> type) {
        String tableName = type.getSimpleName();
        Table table = tables.get(tableName);
        if (table == null) {
            table = new Table(this, tableName);
            tables.put(tableName, table);
        }
        if (table.type == null) {
            table.adopt(type);
        } else if (table.type != type) {
            throw new IllegalArgumentException(type.getName() + " is not part of the schema for this Realm");
        }
        return table;
    }

    synchronized Table dynamicTable(String tableName) {
        return tables.get(tableName);
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** After a commit: each listener checks, on its own thread, whether its results changed. */
    void notifyListeners() {
        for (Listener listener : listeners) {
            listener.handler.post(listener::check);
        }
    }

    /** One RealmChangeListener on one RealmResults, called on the thread that added it. */
    static final class Listener {
        final RealmResults<?> results;
        final RealmChangeListener listener;
        final Handler handler;
        private List<Object> snapshot;

        Listener(RealmResults<?> results, RealmChangeListener<?> listener) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
            }
            this.results = results;
            this.listener = listener;
            this.handler = new Handler(looper);
            this.snapshot = results.snapshot();
        }

        /** Calls the listener when the results' rows or their values differ from the last call. */
        void check() {
            if (!results.store.listeners.contains(this)) {
                return;
            }
            List<Object> now = results.snapshot();
            if (!now.equals(snapshot)) {
                deliver(now);
            }
        }

        @SuppressWarnings("unchecked")
        void deliver(List<Object> now) {
            snapshot = now;
            listener.onChange(results);
        }
    }

    /** A field of a table: its Realm type, its Java type and, for a class's table, the Java field. */
    static final class Column {
        final String name;
        final RealmFieldType type;
        final Class<?> javaType;
        final Field field;

        Column(String name, RealmFieldType type, Class<?> javaType, Field field) {
            this.name = name;
            this.type = type;
            this.javaType = javaType;
            this.field = field;
        }
    }

    static final class Table {
        final RealmStore store;
        String name;
        Class<? extends RealmObject> type;
        final LinkedHashMap<String, Column> columns = new LinkedHashMap<>();
        String primaryKey;
        final Set<String> indexed = new HashSet<>();
        final List<Object> rows = new ArrayList<>();
        /** Rows by primary key value, when the table has one. */
        private final Map<Object, Object> byKey = new HashMap<>();

        Table(RealmStore store, String name) {
            this.store = store;
            this.name = name;
        }

        /** Takes the class's persisted fields as columns; rows a migration left as maps become instances. */
        void adopt(Class<? extends RealmObject> cls) {
            columns.clear();
            indexed.clear();
            primaryKey = null;
            for (Field field : persistedFields(cls)) {
                columns.put(field.getName(), new Column(field.getName(), fieldType(field), field.getType(), field));
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    primaryKey = field.getName();
                }
                if (field.isAnnotationPresent(Index.class)) {
                    indexed.add(field.getName());
                }
            }
            List<Object> maps = new ArrayList<>(rows);
            rows.clear();
            type = cls;
            for (Object map : maps) {
                RealmObject object = newInstance(cls);
                for (Column column : columns.values()) {
                    set(object, column, ((Map<?, ?>) map).get(column.name));
                }
                object.realm$table = this;
                rows.add(object);
            }
            reindex();
        }

        /** Turns instance rows into maps, as a migration's DynamicRealm sees them. */
        void toDynamic() {
            if (type == null) {
                return;
            }
            List<Object> objects = new ArrayList<>(rows);
            rows.clear();
            for (Object object : objects) {
                Map<String, Object> map = new HashMap<>();
                for (Column column : columns.values()) {
                    map.put(column.name, get(object, column));
                }
                ((RealmObject) object).realm$removed = true;
                rows.add(map);
            }
            LinkedHashMap<String, Column> dynamic = new LinkedHashMap<>();
            for (Column column : columns.values()) {
                dynamic.put(column.name, new Column(column.name, column.type, column.javaType, null));
            }
            columns.clear();
            columns.putAll(dynamic);
            type = null;
            reindex();
        }

        Table copy() {
            Table copy = new Table(store, name);
            copy.columns.putAll(columns);
            copy.primaryKey = primaryKey;
            copy.indexed.addAll(indexed);
            for (Object row : rows) {
                copy.rows.add(new HashMap<>((Map<?, ?>) row));
            }
            copy.reindex();
            return copy;
        }

        Column column(String fieldName) {
            Column column = columns.get(fieldName);
            if (column == null) {
                throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + name + "'.");
            }
            return column;
        }

        Object get(Object row, Column column) {
            if (row instanceof Map) {
                return ((Map<?, ?>) row).get(column.name);
            }
            try {
                return column.field.get(row);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        void set(Object row, Column column, Object value) {
            if (row instanceof Map) {
                ((Map<String, Object>) row).put(column.name, convert(value, column.javaType));
                return;
            }
            try {
                column.field.set(row, convert(value, column.javaType));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        Object keyOf(Object row) {
            return primaryKey == null ? null : get(row, columns.get(primaryKey));
        }

        /** Callers hold the store's lock. */
        void reindex() {
            byKey.clear();
            if (primaryKey != null) {
                for (Object row : rows) {
                    byKey.put(keyOf(row), row);
                }
            }
        }

        /** The row with this primary key value, or null. */
        Object find(Object key) {
            synchronized (store) {
                Object row = byKey.get(key);
                if (row != null && !Objects.equals(keyOf(row), key)) {
                    reindex();
                    row = byKey.get(key);
                }
                return row;
            }
        }

        List<Object> snapshot() {
            synchronized (store) {
                return new ArrayList<>(rows);
            }
        }

        /** Stores a new row (an instance of the class), refusing a primary key already there. */
        void add(RealmObject object) {
            synchronized (store) {
                if (primaryKey != null) {
                    Object key = keyOf(object);
                    if (find(key) != null) {
                        throw new IllegalArgumentException("Attempting to create an object of type '" + name
                                + "' with an existing primary key value '" + key + "'.");
                    }
                    byKey.put(key, object);
                }
                rows.add(object);
                object.realm$table = this;
                object.realm$removed = false;
            }
            store.undo.add(() -> remove(Collections.singletonList(object)));
        }

        void remove(List<?> objects) {
            if (objects.isEmpty()) {
                return;
            }
            Set<Object> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
            doomed.addAll(objects);
            synchronized (store) {
                rows.removeIf(doomed::contains);
                for (Object object : doomed) {
                    ((RealmObject) object).realm$removed = true;
                }
                reindex();
            }
        }

        /** Deletes rows inside the transaction; cancelTransaction puts them back. */
        void delete(List<?> objects) {
            List<Object> deleted = new ArrayList<>(objects);
            remove(deleted);
            store.undo.add(() -> {
                synchronized (store) {
                    for (Object object : deleted) {
                        ((RealmObject) object).realm$removed = false;
                        rows.add(object);
                    }
                    reindex();
                }
            });
        }

        /** Copies the persisted fields of source into target (target's old values go to the undo log when asked). */
        void copyFields(RealmObject source, RealmObject target, boolean undoable) {
            if (undoable) {
                Map<Column, Object> before = new HashMap<>();
                for (Column column : columns.values()) {
                    before.put(column, get(target, column));
                }
                store.undo.add(() -> before.forEach((column, value) -> set(target, column, value)));
            }
            for (Column column : columns.values()) {
                set(target, column, copyValue(get(source, column)));
            }
        }

        RealmObject detachedCopy(RealmObject source) {
            RealmObject copy = newInstance(type);
            copyFields(source, copy, false);
            return copy;
        }
    }

    static List<Field> persistedFields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Ignore.class)
                        || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                own.add(field);
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    static RealmFieldType fieldType(Field field) {
        RealmFieldType type = fieldType(field.getType());
        if (type == null) {
            throw new IllegalArgumentException("Field '" + field.getName() + "' of " + field.getDeclaringClass().getName()
                    + " has a type this Realm stand-in does not store: " + field.getType().getName());
        }
        return type;
    }

    static RealmFieldType fieldType(Class<?> javaType) {
        if (javaType == String.class) return RealmFieldType.STRING;
        if (javaType == int.class || javaType == Integer.class || javaType == long.class || javaType == Long.class
                || javaType == short.class || javaType == Short.class || javaType == byte.class || javaType == Byte.class) {
            return RealmFieldType.INTEGER;
        }
        if (javaType == boolean.class || javaType == Boolean.class) return RealmFieldType.BOOLEAN;
        if (javaType == double.class || javaType == Double.class) return RealmFieldType.DOUBLE;
        if (javaType == float.class || javaType == Float.class) return RealmFieldType.FLOAT;
        if (javaType == Date.class) return RealmFieldType.DATE;
        if (javaType == byte[].class) return RealmFieldType.BINARY;
        if (javaType == RealmList.class) return RealmFieldType.STRING_LIST;
        return null;
    }

    /** The Java type a column read from the file holds until its class takes it over. */
    static Class<?> javaType(RealmFieldType type) {
        switch (type) {
            case INTEGER: return Long.class;
            case BOOLEAN: return Boolean.class;
            case STRING: return String.class;
            case BINARY: return byte[].class;
            case DATE: return Date.class;
            case FLOAT: return Float.class;
            case DOUBLE: return Double.class;
            default: return RealmList.class;
        }
    }

    static <E> E newInstance(Class<E> cls) {
        try {
            Constructor<E> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an object of " + cls.getName(), e);
        }
    }

    /** A value as a field of javaType holds it: numbers narrowed or widened, null as the primitive's zero. */
    static Object convert(Object value, Class<?> javaType) {
        if (value == null) {
            if (!javaType.isPrimitive()) return null;
            if (javaType == boolean.class) return false;
            value = 0;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (javaType == int.class || javaType == Integer.class) return number.intValue();
            if (javaType == long.class || javaType == Long.class) return number.longValue();
            if (javaType == double.class || javaType == Double.class) return number.doubleValue();
            if (javaType == float.class || javaType == Float.class) return number.floatValue();
            if (javaType == short.class || javaType == Short.class) return number.shortValue();
            if (javaType == byte.class || javaType == Byte.class) return number.byteValue();
        }
        return value;
    }

    /** Stored values are copied so that a detached object shares nothing mutable with the stored one. */
    static Object copyValue(Object value) {
        if (value instanceof Date) return new Date(((Date) value).getTime());
        if (value instanceof byte[]) return ((byte[]) value).clone();
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            list.addAll((RealmList<?>) value);
            return list;
        }
        return value;
    }

    /** Realm's comparison of two values: numbers by value whatever their type, strings, dates, booleans. */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        throw new IllegalArgumentException("Values of different types cannot be compared: " + a + " and " + b);
    }

    static boolean equal(Object a, Object b, boolean ignoreCase) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof String && b instanceof String) {
            return ignoreCase ? ((String) a).equalsIgnoreCase((String) b) : a.equals(b);
        }
        if ((a instanceof Number && b instanceof Number) || (a instanceof Date && b instanceof Date)) {
            return compare(a, b) == 0;
        }
        return a.equals(b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
