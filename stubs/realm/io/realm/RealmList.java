// Stand-in for Realm (io.realm), which can't run here: see stubs/realm/io/realm/Realm.java.
package io.realm;

import java.util.ArrayList;

/** A list field of a stored object, kept with it. */
public class RealmList<E> extends ArrayList<E> {
}
