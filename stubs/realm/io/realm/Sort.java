// Stand-in for Realm (io.realm), which can't run here: see stubs/realm/io/realm/Realm.java.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
