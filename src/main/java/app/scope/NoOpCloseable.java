package app.scope;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;

/**
 * A closeable class to return from APIs which declare return values of type {@code Closeable} that
 * do nothing.
 */
public final class NoOpCloseable implements Closeable {
    /**
     * One shared instance serves every caller, since close does nothing and holds no state.
     */
    private static final NoOpCloseable INSTANCE = new NoOpCloseable(false, null);

    /**
     * Both arguments are ignored and the same instance is always returned.
     */
    public static @NonNull NoOpCloseable of(boolean enable, @Nullable ScopeOptions options) {
        // No operation.
        return INSTANCE;
    }

    private NoOpCloseable(boolean enable, @Nullable ScopeState state) {
    }

    @Override
    public final void close() {
    }
}
