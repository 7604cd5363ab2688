/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. The stored objects a query found, as a live List: after a
 * commit it runs its query again on next use. Iteration goes over the objects as they were when
 * it began. Change listeners are called on their own thread after a commit that changed the
 * results (their objects or those objects' values).
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {

    final Realm realm;
    final RealmStore store;
    private final RealmStore.Table table;
    private final Supplier<List<E>> evaluation;
    private List<E> rows;
    private long evaluatedAt;

    RealmResults(Realm realm, RealmStore.Table table, Supplier<List<E>> evaluation) {
        this.realm = realm;
        this.store = realm.store;
        this.table = table;
        this.evaluation = evaluation;
        refresh();
    }

    private void refresh() {
        evaluatedAt = store.version;
        rows = evaluation.get();
    }

    private List<E> rows() {
        if (evaluatedAt != store.version) {
            refresh();
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    /** The sum of a numeric field, nulls left out: a Long for integer fields, a Double otherwise. */
    public Number sum(String fieldName) {
        RealmStore.Column column = table.column(fieldName);
        long integers = 0;
        double decimals = 0;
        for (E row : rows()) {
            Object value = table.get(row, column);
            if (value != null) {
                integers += ((Number) value).longValue();
                decimals += ((Number) value).doubleValue();
            }
        }
        return column.type == RealmFieldType.INTEGER ? (Number) integers : (Number) decimals;
    }

    public RealmQuery<E> where() {
        realm.checkIfValid();
        return new RealmQuery<>(realm, table, this);
    }

    /** Deletes all these objects from the Realm; true when there was any. */
    public boolean deleteAllFromRealm() {
        realm.checkIfValid();
        store.checkInTransaction();
        List<E> current = rows();
        if (current.isEmpty()) {
            return false;
        }
        table.delete(current);
        rows = new ArrayList<>();
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkIfValid();
        store.listeners.add(new RealmStore.Listener(this, listener));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        store.listeners.removeIf(added -> added.results == this && added.listener == listener);
    }

    /** Calls the listeners added by then on the next turn of this thread's looper, as an async query does once loaded. */
    void deliverWhenLoaded() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Async queries need a thread with a Looper to deliver their results.");
        }
        new Handler(looper).post(() -> {
            for (RealmStore.Listener listener : store.listeners) {
                if (listener.results == this) {
                    listener.deliver(snapshot());
                }
            }
        });
    }

    /** The objects and their values now, to tell whether a commit changed these results. */
    List<Object> snapshot() {
        List<Object> values = new ArrayList<>();
        for (E row : rows()) {
            values.add(row);
            for (RealmStore.Column column : table.columns.values()) {
                values.add(RealmStore.copyValue(table.get(row, column)));
            }
        }
        return values;
    }
}
