package dalladex.lib;

/**
 * Generates a trip's event videos in the app's own process when the LMService component is not
 * used.
 */
public class VideoGenerationManager {
    public final DallaDex serviceHost;
    public EventVideoGenerationService localService;

    public VideoGenerationManager(DallaDex serviceHost) {
        this.serviceHost = serviceHost;
    }

    /**
     * Starts a generation worker of its own, once; it ends by itself when nothing is left to
     * generate.
     */
    public synchronized void startLocal() {
        if (localService != null) {
            return;
        }
        localService = new EventVideoGenerationService(serviceHost);
        localService.start(() -> LMLogger.getInstance(serviceHost.getContext())
                .logMessage("VideoGenerationManager", "startLocal", "local event video generation finished", 2));
    }
}
