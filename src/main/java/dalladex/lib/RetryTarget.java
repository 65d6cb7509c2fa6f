package dalladex.lib;

/**
 * Work that DbRecoveryTask retries until the database is usable again.
 */
public interface RetryTarget {
    void ensureDatabase();
}
