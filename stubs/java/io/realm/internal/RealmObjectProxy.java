/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. Realm's generated proxy classes implement this interface; the
 * stand-in makes no proxies (it stores the models' own instances), so no object implements it
 * and the models' "this instanceof RealmObjectProxy" checks stay false.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
