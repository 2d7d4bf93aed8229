// Stand-in for Realm (io.realm), which can't run here: see stubs/realm/io/realm/Realm.java.
package io.realm;

import java.util.ArrayList;

/** The rows a query found; deleteAllFromRealm deletes them, and, as in Realm, clear is not supported. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        for (E row : this) {
            realm.delete(row);
        }
        super.clear();
        return any;
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Query results can't be cleared; use deleteAllFromRealm");
    }
}
