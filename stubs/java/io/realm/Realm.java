/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library, whose native core runs on Android only. Data lives in memory
 * per Realm file (RealmConfiguration.getPath()) for the life of the process, and is written to
 * that file at each commit (see RealmStore). As in Realm, one thread
 * gets the same instance for a configuration until it closes it as often as it got it; one write
 * transaction runs at a time; writes outside a transaction throw IllegalStateException;
 * cancelTransaction undoes the inserts, updates and deletes the transaction made through Realm
 * calls (values set directly through a stored object's setters stay as they are).
 */
package io.realm;

import android.content.Context;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);

    final RealmConfiguration configuration;
    final RealmStore store;
    private int references = 1;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and setDefaultConfiguration() before calling this method.");
        }
        Map<String, Realm> instances = INSTANCES.get();
        Realm realm = instances.get(configuration.getPath());
        if (realm != null) {
            realm.references++;
            return realm;
        }
        realm = new Realm(configuration, RealmStore.open(configuration));
        instances.put(configuration.getPath(), realm);
        return realm;
    }

    /** The file is written whole at each commit, so there is nothing to compact; as Realm, it refuses (false) while an instance is open. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return !RealmStore.isOpen(configuration);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (--references > 0) {
            return;
        }
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
        INSTANCES.get().remove(configuration.getPath());
        store.listeners.removeIf(listener -> listener.results.realm == this);
        store.closed();
    }

    void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    boolean isUiThread() {
        return Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
    }

    public RealmSchema getSchema() {
        checkIfValid();
        return new RealmSchema(store, false);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, store.table(clazz), null);
    }

    public void beginTransaction() {
        checkIfValid();
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        if (!configuration.isAllowWritesOnUiThread() && isUiThread()) {
            throw new IllegalStateException("Running transactions on the UI thread has been disabled. It can be enabled by"
                    + " setting 'RealmConfiguration.Builder.allowWritesOnUiThread(true)'.");
        }
        store.writeLock.lock();
        store.undo.clear();
    }

    public void commitTransaction() {
        checkIfValid();
        store.checkInTransaction();
        store.undo.clear();
        store.version++;
        try {
            store.save();
        } finally {
            store.writeLock.unlock();
        }
        store.notifyListeners();
    }

    public void cancelTransaction() {
        checkIfValid();
        store.checkInTransaction();
        for (int i = store.undo.size() - 1; i >= 0; i--) {
            store.undo.get(i).run();
        }
        store.undo.clear();
        store.writeLock.unlock();
    }

    public boolean isInTransaction() {
        return !closed && store.writeLock.isHeldByCurrentThread();
    }

    /** Runs the transaction and commits it; if it throws, the transaction is cancelled and the error goes on. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /** Stores a copy of each object; the objects given stay unmanaged. */
    public void insert(Collection<? extends RealmObject> objects) {
        checkIfValid();
        store.checkInTransaction();
        for (RealmObject object : objects) {
            copyToRealm(object, false);
        }
    }

    public void insertOrUpdate(RealmObject object) {
        checkIfValid();
        store.checkInTransaction();
        copyToRealm(object, true);
    }

    /** Stores copies and returns them, managed. */
    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        checkIfValid();
        store.checkInTransaction();
        List<E> managed = new ArrayList<>();
        for (E object : objects) {
            managed.add(copyToRealm(object, false));
        }
        return managed;
    }

    /** Stores a copy, or copies the values into the stored object with the same primary key; returns the stored one. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        store.checkInTransaction();
        return copyToRealm(object, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copyToRealm(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        RealmStore.Table table = store.table(object.getClass());
        if (object.realm$table == table && !object.realm$removed) {
            return object;
        }
        if (update && table.primaryKey != null) {
            RealmObject existing = (RealmObject) table.find(table.keyOf(object));
            if (existing != null) {
                table.copyFields(object, existing, true);
                return (E) existing;
            }
        }
        RealmObject copy = table.detachedCopy(object);
        table.add(copy);
        return (E) copy;
    }

    /** A new stored object of a class without a primary key. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfValid();
        store.checkInTransaction();
        RealmStore.Table table = store.table(clazz);
        if (table.primaryKey != null) {
            throw new IllegalArgumentException("'" + table.name + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = RealmStore.newInstance(clazz);
        table.add(object);
        return object;
    }

    /** A new stored object with this primary key value; a value already stored is refused. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        store.checkInTransaction();
        RealmStore.Table table = store.table(clazz);
        if (table.primaryKey == null) {
            throw new IllegalStateException("'" + table.name + "' doesn't have a primary key.");
        }
        E object = RealmStore.newInstance(clazz);
        table.set(object, table.columns.get(table.primaryKey), primaryKeyValue);
        table.add(object);
        return object;
    }

    /** A detached copy of a stored object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        checkIfValid();
        if (object == null || object.realm$table == null || object.realm$removed) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return (E) object.realm$table.detachedCopy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /** Deletes every object of the class. */
    public void delete(Class<? extends RealmObject> clazz) {
        checkIfValid();
        store.checkInTransaction();
        RealmStore.Table table = store.table(clazz);
        table.delete(table.snapshot());
    }

    /** Deletes every object of every class. */
    public void deleteAll() {
        checkIfValid();
        store.checkInTransaction();
        for (RealmStore.Table table : new ArrayList<>(store.tables.values())) {
            table.delete(table.snapshot());
        }
    }

    /**
     * Removes the listeners added to this Realm itself (Realm.addChangeListener), as Realm does;
     * the app adds none, so there is none to remove. Listeners on results stay, as in Realm.
     */
    public void removeAllChangeListeners() {
        checkIfValid();
    }
}
