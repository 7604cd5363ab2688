/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library (native core, Android only). RealmObject is the base of the app's
 * models: an instance is managed once a Realm stores it (insert/copyToRealm copy it, createObject
 * and queries hand out the stored instance itself), so its setters change the stored data.
 */
package io.realm;

import java.util.Collections;

public abstract class RealmObject {

    /** The table holding this instance; null while unmanaged. */
    transient RealmStore.Table realm$table;
    /** Set once the stored row is deleted. */
    transient boolean realm$removed;

    /** Deletes this object's row; the object becomes invalid. */
    public final void deleteFromRealm() {
        if (realm$table == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$removed) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realm$table.store.checkInTransaction();
        realm$table.delete(Collections.singletonList(this));
    }
}
