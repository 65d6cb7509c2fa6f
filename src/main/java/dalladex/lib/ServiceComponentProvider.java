package dalladex.lib;

/**
 * Builds a ServiceComponent for the given DallaDex.
 */
public interface ServiceComponentProvider {
    ServiceComponent createServiceComponent(DallaDex appScope);
}
