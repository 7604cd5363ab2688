/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. Called on the thread that added it when a commit changed the
 * results it listens to (and once when an async query has loaded).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
