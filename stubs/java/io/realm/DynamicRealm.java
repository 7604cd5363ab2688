/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. The Realm a migration gets: its schema can be changed, and its
 * rows are read and written by field name (DynamicRealmObject).
 */
package io.realm;

public class DynamicRealm {

    private final RealmStore store;

    DynamicRealm(RealmStore store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store, true);
    }
}
