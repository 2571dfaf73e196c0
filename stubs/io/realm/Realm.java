// Stand-in for Realm (io.realm.Realm), which needs native code and a bytecode transformer and can't run on a plain JVM:
// an instance opens the in-memory store of its configuration (kept for the life of the process and shared by every
// instance of that configuration) and reads and writes it in write transactions.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm implements Closeable {
    static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;
    private static final ExecutorService ASYNC_TRANSACTIONS = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RealmAsyncTransaction");
        thread.setDaemon(true);
        return thread;
    });

    final RealmConfiguration configuration;
    final RealmStore store;
    private boolean closed;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration.path);
    }

    /** Only the first call counts; it also sets a default configuration. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call makes a new instance with its own open state, while Realm hands out one
        // reference-counted instance per thread and configuration.
        return new Realm(configuration);
    }

    /** Drops all data of the configuration; every instance of it must be closed first. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration.path);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        if (inTransaction) {
            cancelTransaction();
        }
        closed = true;
        store.closed(this);
    }

    /**
     * Only closing is checked, while Realm also throws when an instance is used on a thread other
     * than the one that opened it.
     */
    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
        inTransaction = true;
    }

    /** Keeps the changes and then tells the change listeners of what changed. */
    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit();
    }

    /** Puts back every stored object as it was when the transaction began. */
    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.rollback();
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            if (inTransaction) {
                commitTransaction();
            }
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    /** Runs the transaction on a background thread with its own instance of this configuration. */
    public void executeTransactionAsync(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        checkOpen();
        // No RealmAsyncTask is returned, so the queued work can't be cancelled as it can in Realm,
        // and tasks run one at a time on a single daemon thread.
        ASYNC_TRANSACTIONS.execute(() -> {
            Realm backgroundRealm = new Realm(configuration);
            try {
                backgroundRealm.executeTransaction(transaction);
            } finally {
                backgroundRealm.close();
            }
        });
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object (and of the objects it links to) and returns the stored copy. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        return store.copyToStore(object, false);
    }

    /** Like copyToRealm, but a stored object with the same @PrimaryKey value is updated instead. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object != null && RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store.copyToStore(object, true);
    }

    /** A deep copy of a stored object that the store does not hold. */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        return store.copyFromStore(realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        for (E realmObject : realmObjects) {
            copies.add(store.copyFromStore(realmObject));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkOpen();
        store.deleteAll(clazz);
    }

    public void deleteAll() {
        checkOpen();
        store.deleteAll(null);
    }
}
