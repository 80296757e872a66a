/*
 * Stand-in for Realm (Realm's native core runs only on Android devices): one in-memory store of
 * objects for the process. Writes are allowed only inside a write transaction, as in Realm.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static Realm defaultInstance;
    private final List<RealmObject> objects = new ArrayList<>();
    private boolean inTransaction;

    public static synchronized Realm getDefaultInstance() {
        if (defaultInstance == null)
            defaultInstance = new Realm();
        // One instance is shared by all threads, unlike Realm's per-thread instances.
        return defaultInstance;
    }

    public synchronized void beginTransaction() {
        if (inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction.");
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        if (!inTransaction)
            throw new IllegalStateException("Changes cannot be committed outside a write transaction.");
        inTransaction = false;
    }

    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        // Realm returns a managed copy, but here the same object is stored and returned, and
        // adding it twice stores it twice.
        object.realm = this;
        objects.add(object);
        return object;
    }

    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        List<E> matches = new ArrayList<>();
        for (RealmObject object : objects) {
            if (clazz.isInstance(object))
                matches.add(clazz.cast(object));
        }
        return new RealmQuery<>(matches);
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        objects.remove(object);
    }

    private void checkInTransaction() {
        if (!inTransaction)
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }
}
