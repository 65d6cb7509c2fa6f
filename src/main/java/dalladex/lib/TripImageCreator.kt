/*
 * Gathers what creating a trip's images works from: the DallaDex context, trip, asset session,
 * start parameters, recorder and processing task, plus a logger, the file DAO, an inscription
 * renderer for the configured time zone and the image size.
 */
package dalladex.lib

import java.util.concurrent.atomic.AtomicInteger

internal class TripImageCreator (val dallaDex: DallaDex, val trip: Trip, val assetManager : AssetSession,
                                 val parameters: TripStartParameters, val cameraPlayer: Recorder,
                                 val tripDataRecorder: ProcessingTask) {
    private val logTag = "TripImageCreator"
    val context = dallaDex.context
    private val logger = LMLogger.getInstance(context)
    private val fileDao = AppDatabase.getFileDao(context)
    /**
     * Starts at 0 and gives atomic increments across threads.
     */
    private val sequenceCounter = AtomicInteger(0)
    private val inscriptionRenderer = ImageCreatorSettings(context, parameters.mediaInscriptionTimeZoneId)
    private val imageWidth = parameters.adasParameters.imageWidth
    private val imageHeight = parameters.adasParameters.imageHeight
}
