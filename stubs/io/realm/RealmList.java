// Stand-in for Realm's RealmList: a list field of a stored model (of other models or of plain values). The store
// keeps the model object itself, so the list a stored object holds is the live stored list.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
        super();
    }
}
