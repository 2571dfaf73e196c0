// Stand-in for Realm's RealmResults: a live, read-only list of the stored objects a query matches. It runs its query
// again whenever the in-memory store has changed, and its change listeners hear of each commit that changed it.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> {
    final Realm realm;
    final Class<E> clazz;
    final Predicate<Object> matcher;
    /** What the change listeners were last told about; set by the store. */
    List<Object> notified;
    private List<Object> items;
    private long evaluatedVersion;

    RealmResults(Realm realm, Class<E> clazz, Predicate<Object> matcher) {
        this.realm = realm;
        this.clazz = clazz;
        this.matcher = matcher;
    }

    private List<Object> current() {
        realm.checkOpen();
        RealmStore store = realm.store;
        synchronized (store) {
            // Field changes made inside a write transaction don't move the version, so rerun the query then.
            if (items == null || evaluatedVersion != store.version || store.isInWriteTransaction()) {
                items = store.select(clazz, matcher);
                evaluatedVersion = store.version;
            }
            return items;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int location) {
        return (E) current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    /** Iterates over the results as they are now, so objects may be deleted while iterating. */
    @SuppressWarnings("unchecked")
    @Override
    public Iterator<E> iterator() {
        return (Iterator<E>) new ArrayList<>(current()).iterator();
    }

    public boolean deleteAllFromRealm() {
        List<Object> all = new ArrayList<>(current());
        for (Object object : all) {
            realm.store.delete(object);
        }
        return !all.isEmpty();
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        realm.store.addResultsListener(this, listener);
    }

    public void removeAllChangeListeners() {
        realm.store.removeResultsListeners(this);
    }
}
