package dalladex.lib;

/**
 * One class serves several roles; each constant picks its behavior by kind, and the CHECK and
 * FACTORY constants come in pairs.
 */
public final class ServiceKind implements EligibilityCheck, ServiceComponentProvider, TileStorage.ArrayFactory, IndexListener {
    public static final ServiceKind TILE_UPDATE_CHECK = new ServiceKind(0);
    public static final ServiceKind TILE_UPDATE_FACTORY = new ServiceKind(1);
    public static final ServiceKind CLUSTER_ARRAY_FACTORY = new ServiceKind(2);
    public static final ServiceKind OVERRIDE_ARRAY_FACTORY = new ServiceKind(3);
    public static final ServiceKind VERSION_LISTENER = new ServiceKind(4);
    public static final ServiceKind AUDIO_ALERT_CHECK = new ServiceKind(5);
    public static final ServiceKind AUDIO_ALERT_FACTORY = new ServiceKind(6);
    public static final ServiceKind EVENT_VIDEO_CHECK = new ServiceKind(7);
    public static final ServiceKind EVENT_VIDEO_FACTORY = new ServiceKind(8);
    public static final ServiceKind UPLOAD_URL_CHECK = new ServiceKind(9);
    public static final ServiceKind UPLOAD_URL_FACTORY = new ServiceKind(10);
    public static final ServiceKind NOTIFICATION_REPLY_CHECK = new ServiceKind(11);
    public static final ServiceKind NOTIFICATION_REPLY_FACTORY = new ServiceKind(12);
    public static final ServiceKind POST_UPLOAD_STATS_CHECK = new ServiceKind(13);
    public static final ServiceKind POST_UPLOAD_STATS_FACTORY = new ServiceKind(14);
    public static final ServiceKind DATA_UPLOAD_CHECK = new ServiceKind(15);
    public static final ServiceKind DATA_UPLOAD_FACTORY = new ServiceKind(16);
    public final int kind;

    public ServiceKind(int kind) {
        this.kind = kind;
    }

    @Override
    public final ServiceComponent createServiceComponent(ComponentContext context) {
        // Any kind without its own case, including the non-factory kinds, builds a
        // DataUploadService.
        switch(kind) {
            case 1:
                return new TileUpdateService(context);
            case 6:
                return new AudioAlertDownloadService(context);
            case 8:
                return new EventVideoGenerationService(context);
            case 10:
                return new UploadUrlFetcher(context);
            case 12:
                return new NotificationReplyService(context);
            case 14:
                return new PostUploadStatsService(context);
            default:
                return new DataUploadService(context);
        }
    }

    @Override
    public final void onIndexChanged(int index) {
        SmartCam.reserveVersion(index);
    }

    @Override
    public final boolean matches(ComponentContext context) {
        // Kinds without their own case, including 15 and all the factories, fall back to the
        // DataUploadService check.
        switch(kind) {
            case 0:
                return TileUpdateService.hasTilesToUpdate(context);
            case 5:
                return AudioAlertDownloadService.hasPendingWork(context);
            case 7:
                return EventVideoGenerationService.hasPendingWork(context);
            case 9:
                return UploadUrlFetcher.hasPendingWork(context);
            case 11:
                return NotificationReplyService.hasPendingWork(context);
            case 13:
                return PostUploadStatsService.shouldStart(context);
            default:
                return DataUploadService.hasPendingWork(context);
        }
    }

    @Override
    public final Object[] createArray(int size) {
        // Only kind 2 builds cluster arrays; every other kind gets the override array.
        switch(kind) {
            case 2:
                return TileStorage.newClusterArray(size);
            default:
                return TileStorage.newLoceeOverrideArray(size);
        }
    }
}
