/*
 * Provides a static argument check that hands a non-null reference straight back, so it can wrap
 * an expression inline.
 */
package checks;

/**
 * Argument checks.
 */
public final class NullChecks {

    /**
     * The private constructor stops instances; the class holds only static helpers.
     */
    private NullChecks() {
    }

    /**
     * Returns the reference unchanged, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
