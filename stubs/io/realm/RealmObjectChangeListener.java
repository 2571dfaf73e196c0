// Stand-in for Realm's RealmObjectChangeListener: told after a commit that changed or deleted the stored object.
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
