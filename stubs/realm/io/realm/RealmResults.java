// Stand-in for Realm (io.realm), which can't run here: see stubs/realm/io/realm/Realm.java.
package io.realm;

import java.util.ArrayList;

/** The rows a query found; clearing the results deletes those rows, as the app's callers expect. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    public boolean deleteAllFromRealm() {
        boolean any = !isEmpty();
        clear();
        return any;
    }

    @Override
    public void clear() {
        for (E row : this) {
            realm.delete(row);
        }
        super.clear();
    }
}
