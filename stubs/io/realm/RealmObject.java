// Stand-in for Realm's RealmObject: base class of the stored models. An object the in-memory store holds knows its
// store, so it can be deleted, checked for validity and watched for changes.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** Set while the object is (or was) held by an in-memory store; transient so Gson and copies skip it. */
    transient RealmStore store;

    /** True for an object that a store holds or held; false for one made outside Realm. */
    public static <E extends RealmModel> boolean isManaged(E object) {
        return object instanceof RealmObject && ((RealmObject) object).store != null;
    }

    /** True for unmanaged objects and for stored objects that are not deleted. */
    public final boolean isValid() {
        return store == null || store.contains(this);
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (!store.contains(this)) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        store.delete(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        store.addObjectListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        if (store != null) {
            store.removeObjectListeners(this);
        }
    }
}
