/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
