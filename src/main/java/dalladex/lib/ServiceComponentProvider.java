package dalladex.lib;

/**
 * Builds a ServiceComponent for the given AppScope.
 */
public interface ServiceComponentProvider {
    ServiceComponent createServiceComponent(AppScope appScope);
}
