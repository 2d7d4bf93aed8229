// Stand-in for Realm (io.realm), which can't run here: see stubs/realm/io/realm/Realm.java.
package io.realm;

/** The default configuration: the file default.realm in the app's files folder. */
public class RealmConfiguration {
    final String fileName = "default.realm";

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
