/*
 * Stand-in for Realm's RealmObject (Realm's native core runs only on Android devices): an object
 * that a Realm holds once copyToRealm has taken it.
 */
package io.realm;

public abstract class RealmObject {
    Realm realm;

    /** Removes this object from its Realm; only inside a write transaction. */
    public final void deleteFromRealm() {
        if (realm == null)
            throw new IllegalStateException("Object is not managed by Realm, so it cannot be removed.");
        realm.remove(this);
        // The object's fields stay readable afterward, unlike a deleted Realm object.
        realm = null;
    }
}
