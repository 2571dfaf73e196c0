// Stand-in for Realm's RealmConfiguration: names the Realm file; the in-memory store for that path lives as long as
// the process, shared by every Realm instance opened with an equal configuration.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    static final String DEFAULT_REALM_NAME = "default.realm";

    final String path;

    RealmConfiguration(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object other) {
        // Only the path counts, whereas Realm's equals also compares settings such as schema
        // version and encryption key.
        return other instanceof RealmConfiguration && ((RealmConfiguration) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public static class Builder {
        private final File directory;

        public Builder() {
            Context context = Realm.applicationContext;
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, DEFAULT_REALM_NAME).getAbsolutePath());
        }
    }
}
