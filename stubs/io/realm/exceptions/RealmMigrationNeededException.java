// Stand-in for Realm's RealmMigrationNeededException: the in-memory stand-in keeps no schema on disk, so it never
// throws it; the class exists for the callers that catch it.
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage + " (" + canonicalRealmPath + ")");
    }
}
