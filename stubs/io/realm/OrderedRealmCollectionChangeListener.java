// Stand-in for Realm's OrderedRealmCollectionChangeListener: told after a commit that changed a RealmResults.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
