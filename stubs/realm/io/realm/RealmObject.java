// Stand-in for Realm (io.realm), which can't run here: see stubs/realm/io/realm/Realm.java.
package io.realm;

import java.io.Serializable;

/** Base of the stored model classes; their fields are what the stand-in keeps. */
public abstract class RealmObject implements Serializable {
}
