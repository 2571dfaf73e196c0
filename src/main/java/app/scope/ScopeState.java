package app.scope;

/**
 * The state of an open scope.
 */
public interface ScopeState {
}
