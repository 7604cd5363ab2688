/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. The stored classes (tables) of a Realm, by class name. Only a
 * migration's schema (DynamicRealm.getSchema()) can be changed, as in Realm.
 */
package io.realm;

public class RealmSchema {

    private final RealmStore store;
    private final boolean mutable;

    RealmSchema(RealmStore store, boolean mutable) {
        this.store = store;
        this.mutable = mutable;
    }

    /** The class's schema, or null when the Realm has no such class. */
    public RealmObjectSchema get(String className) {
        RealmStore.Table table = store.dynamicTable(className);
        return table == null ? null : new RealmObjectSchema(table, mutable);
    }

    public boolean contains(String className) {
        return store.dynamicTable(className) != null;
    }

    public RealmObjectSchema create(String className) {
        if (!mutable) {
            throw new UnsupportedOperationException("This 'RealmSchema' is immutable. Please use 'DynamicRealm.getSchema() instead.");
        }
        synchronized (store) {
            if (store.tables.containsKey(className)) {
                throw new IllegalArgumentException("Class already exists: " + className);
            }
            RealmStore.Table table = new RealmStore.Table(store, className);
            store.tables.put(className, table);
            return new RealmObjectSchema(table, true);
        }
    }
}
