/*
 * One class stands in for several small strategy objects. Each constant carries an int kind, and
 * every interface method switches on it to choose which service or storage helper to call. Check
 * kinds answer matches by asking a service whether it has pending work, factory kinds build the
 * matching ServiceComponent, and kinds 2 and 3 build TileStorage arrays. Any kind a switch does
 * not name falls to that switch's default, so unlisted numbers resolve to DataUploadService or to
 * the override array rather than failing.
 */
package dalladex.lib;

public final class ServiceKind implements EligibilityCheck, ServiceComponentProvider, TileStorage.ArrayFactory, IndexListener {
    public static final ServiceKind VARIANT_0 = new ServiceKind(0); // TILE_UPDATE_CHECK
    public static final ServiceKind VARIANT_1 = new ServiceKind(1); // TILE_UPDATE_FACTORY
    public static final ServiceKind VARIANT_2 = new ServiceKind(2); // CLUSTER_ARRAY_FACTORY
    public static final ServiceKind VARIANT_3 = new ServiceKind(3); // OVERRIDE_ARRAY_FACTORY
    public static final ServiceKind VARIANT_4 = new ServiceKind(4); // VERSION_LISTENER
    public static final ServiceKind VARIANT_5 = new ServiceKind(5); // AUDIO_ALERT_CHECK
    public static final ServiceKind VARIANT_6 = new ServiceKind(6); // AUDIO_ALERT_FACTORY
    public static final ServiceKind VARIANT_7 = new ServiceKind(7); // EVENT_VIDEO_CHECK
    public static final ServiceKind VARIANT_8 = new ServiceKind(8); // EVENT_VIDEO_FACTORY
    public static final ServiceKind VARIANT_9 = new ServiceKind(9); // UPLOAD_URL_CHECK
    public static final ServiceKind VARIANT_10 = new ServiceKind(10); // UPLOAD_URL_FACTORY
    public static final ServiceKind VARIANT_11 = new ServiceKind(11); // NOTIFICATION_REPLY_CHECK
    public static final ServiceKind VARIANT_12 = new ServiceKind(12); // NOTIFICATION_REPLY_FACTORY
    public static final ServiceKind VARIANT_13 = new ServiceKind(13); // POST_UPLOAD_STATS_CHECK
    public static final ServiceKind VARIANT_14 = new ServiceKind(14); // POST_UPLOAD_STATS_FACTORY
    public static final ServiceKind VARIANT_15 = new ServiceKind(15); // DATA_UPLOAD_CHECK
    public static final ServiceKind VARIANT_16 = new ServiceKind(16); // DATA_UPLOAD_FACTORY
    /**
     * Picks the branch in every switch below. It is fixed at construction, and the public
     * constructor accepts any int.
     */
    public final int kind;

    public ServiceKind(int kind) {
        this.kind = kind;
    }

    @Override
    public final ServiceComponent createServiceComponent(DallaDex context) {
        // Kind 16 and every kind not named here, check kinds included, build a DataUploadService;
        // VARIANT_0 would yield one too.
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
    public final boolean matches(DallaDex context) {
        // Kind 15 reaches DataUploadService.hasPendingWork through the default, as does any
        // unlisted kind, such as a factory kind.
        switch(kind) {
            case 0:
                return TileUpdateService.hasTilesToUpdate(context);
            case 5:
                return AudioAlertDownloadService.hasPendingWork(context);
            case 7:
                return EventVideoGenerationService.isPendingForEventVideoGeneration(context);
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
        // Only kind 2 gets a cluster array; kind 3 and every other kind get an override array of
        // the requested size.
        switch(kind) {
            case 2:
                return TileStorage.newClusterArray(size);
            default:
                return TileStorage.newLoceeOverrideArray(size);
        }
    }
}
