package app.scope;

/**
 * Options a scope is opened with.
 */
public interface ScopeOptions {
}
