package config;

/**
 * A source of configuration values for an AppConfigHolder.
 */
public interface ConfigSource {
}
