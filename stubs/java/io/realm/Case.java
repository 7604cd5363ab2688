/*
 * In-memory stand-in for Realm Java (io.realm), written for this project's calls; it replaces
 * io.realm:realm-android-library. String conditions compare case-sensitively
 * unless given INSENSITIVE.
 */
package io.realm;

public enum Case {
    INSENSITIVE
}
