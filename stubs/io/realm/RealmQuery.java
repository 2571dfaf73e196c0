// Stand-in for Realm's RealmQuery: conditions on the stored objects' fields (read by reflection, by field name),
// run by the in-memory store when results are asked for.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalToValue(fieldName, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalToValue(fieldName, value, Long.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalToValue(fieldName, value, Long.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equalToValue(fieldName, value, Boolean.class);
    }

    public RealmResults<E> findAll() {
        realm.checkOpen();
        return new RealmResults<>(realm, clazz, matcher());
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        realm.checkOpen();
        List<Object> found = realm.store.select(clazz, matcher());
        return found.isEmpty() ? null : (E) found.get(0);
    }

    private RealmQuery<E> equalToValue(String fieldName, Object value, Class<?> kind) {
        realm.checkOpen();
        Field field = RealmStore.field(clazz, fieldName);
        if (RealmStore.kindOf(field.getType()) != kind) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was "
                    + field.getType().getSimpleName() + ", expected " + kind.getSimpleName() + ".");
        }
        conditions.add(object -> RealmStore.sameFieldValue(RealmStore.read(field, object), value));
        return this;
    }

    private Predicate<Object> matcher() {
        List<Predicate<Object>> all = new ArrayList<>(conditions);
        return object -> {
            for (Predicate<Object> condition : all) {
                if (!condition.test(object)) {
                    return false;
                }
            }
            return true;
        };
    }
}
