// Stand-in for Realm's RealmObjectProxy, the interface of the proxy classes Realm generates. The in-memory stand-in
// stores plain model objects and generates no proxies, so nothing implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
