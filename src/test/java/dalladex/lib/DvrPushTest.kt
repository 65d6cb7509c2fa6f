package dalladex.lib

import android.content.Intent
import android.media.MediaFormat
import graphics.JpegEncoderStandIn
import graphics.TextBoundsStandIn
import java.io.File
import java.nio.ByteBuffer
import java.time.Instant
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.Inflater
import lm.app.rideviewcompanion.TestUsers.app
import lm.app.rideviewcompanion.TestUsers.insertRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowLooper

/** Trip footage the SDK's recorder leaves: an H.264 stream file, its sample index and a recorded_files row. */
internal object Footage {
    const val WIDTH = 320
    const val HEIGHT = 180
    const val FRAME_BYTES = WIDTH * HEIGHT * 3 / 2

    /**
     * Stores [frames] frames at 10 fps from [startMs] (an SPS, a PPS, then slices, the first an IDR),
     * each slice carrying the luma level its frame shows; the sensor (acc) file holds 100 bytes a
     * frame, and each index line ends with the acc offsets (0 and the frame's end) the recorder writes.
     */
    fun store(tripId: String, startMs: Long, frames: Int, luma: Int, internal: Boolean = false) {
        val dir = File(DeviceUtils.getAppDir(app), "footage").apply { mkdirs() }
        val stream = File(dir, "$tripId.h264")
        val index = File(dir, "$tripId.csv")
        val acc = File(dir, "$tripId.acc").apply { writeBytes(ByteArray(frames * 100) { (it / 100).toByte() }) }
        val bytes = java.io.ByteArrayOutputStream()
        val lines = StringBuilder()
        fun sample(header: Int, payload: ByteArray, ptsMs: Long, accEnd: Int) {
            val unit = byteArrayOf(0, 0, 0, 1, header.toByte()) + payload
            bytes.write(unit)
            lines.append("$header,${unit.size},${(ptsMs - startMs) * 1000},$ptsMs,8.54,47.37,12.5,0,$accEnd\n")
        }
        sample(0x67, byteArrayOf(1, 2), startMs, 0)
        sample(0x68, byteArrayOf(3), startMs, 0)
        for (i in 0 until frames) sample(if (i == 0) 0x65 else 0x41, byteArrayOf(luma.toByte(), i.toByte()), startMs + i * 100L, (i + 1) * 100)
        stream.writeBytes(bytes.toByteArray())
        index.writeText(lines.toString())
        val db = AppDatabase.getInstance(app).openHelper.writableDatabase
        insertRow(db, "recorded_files", mapOf("file_id" to "$tripId-0", "trip_id" to tripId, "ready" to 1, "start_ts" to startMs,
            "end_ts" to startMs + frames * 100L, "ins_file_path" to index.path, "stream_file_path" to stream.path, "acc_file_path" to acc.path,
            "storage_id" to "internal", "internal_storage" to if (internal) 1 else 0, "resolutionId" to 0, "stream_type" to 0, "version" to 1, "size" to stream.length()))
    }

    /** A finished one-camera trip of this driver, recorded at 320x180. */
    fun storeTrip(tripId: String, startMs: Long) {
        insertRow(AppDatabase.getInstance(app).openHelper.writableDatabase, "trip", mapOf("trip_id" to tripId, "request_id" to tripId,
            "fleet_id" to "fleet-1", "driver_id" to "driver-7", "camera_type" to "SMARTCAM", "version_name" to "1", "duty_type" to "",
            "packages" to "", "finished" to 1, "source_count" to 1, "collage_mode" to 2, "recorder_frame_rate" to 10,
            "trip_start_time" to startMs, "dvr_resolution_id_primary" to 0, "dvr_resolution_id_secondary" to 0))
    }

    /**
     * The phone's H.264 codecs as Robolectric runs them: the decoder turns each slice into a
     * semi-planar frame of the luma level the slice carries; the encoder packs each frame into a
     * small sample holding that level.
     */
    fun installCodecs() {
        val capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
            .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, WIDTH, HEIGHT)).setColorFormats(intArrayOf(21)).build()
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.host.avc").setIsEncoder(true).setCapabilities(capabilities).build())
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(4096, FRAME_BYTES, object : ShadowMediaCodec.CodecConfig.Codec {
            override fun process(input: ByteBuffer, output: ByteBuffer) {
                if (input.remaining() < 7 || (input.get(input.position() + 4).toInt() and 0x1F) !in listOf(1, 5)) return
                val luma = input.get(input.position() + 5)
                input.position(input.limit())
                repeat(WIDTH * HEIGHT) { output.put(luma) }
                repeat(WIDTH * HEIGHT / 2) { output.put(128.toByte()) }
            }

            override fun onConfigured(format: MediaFormat, surface: android.view.Surface?, crypto: android.media.MediaCrypto?, flags: Int) {
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21)
                format.setInteger(MediaFormat.KEY_STRIDE, WIDTH)
                format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, HEIGHT)
            }
        }))
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(FRAME_BYTES, 64, object : ShadowMediaCodec.CodecConfig.Codec {
            override fun process(input: ByteBuffer, output: ByteBuffer) {
                if (!input.hasRemaining()) return
                val luma = input.get(input.position() + WIDTH * (HEIGHT / 2))
                input.position(input.limit())
                output.put("FRAME".toByteArray()).put(luma)
            }
        }))
    }
}

/** Job 23: a DVR request pushed to the phone as Pushy delivers it, through its media's generation to its upload and reply. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextBoundsStandIn::class, JpegEncoderStandIn::class])
class DvrPushTest {
    @get:Rule
    val phone = SdkAgainstStandIn(codecs = true)

    @Before
    fun start() {
        phone.initialize()
        DriverMonitor.setDriverDetails(app, "driver-7", "Dana")
    }

    @Test
    fun pushedTripVideoRequestBesideAnImageRequestIsMadeFromTheFootageUploadedAndReportedFinished() {
        val start = System.currentTimeMillis() - 60000
        Footage.storeTrip("trip-1", start)
        Footage.store("trip-1", start, 20, luma = 77)

        phone.push("class" to "uploadRequest", "object" to "tripVideo", "notificationId" to "n-1", "tripId" to "trip-1",
            "startTimeUTC" to Instant.ofEpochMilli(start + 500).toString(), "endTimeUTC" to Instant.ofEpochMilli(start + 1500).toString(),
            "videoResolution" to "320x180", "videoType" to "road")
        // An image request of the same trip beside it: the image is made first and its upload runs while the video is made.
        phone.push("class" to "imageUploadRequest", "object" to "timestampedImage", "notificationId" to "n-0", "tripId" to "trip-1",
            "captureTimestampUTC" to Instant.ofEpochMilli(start + 800).toString(), "imageResolution" to "320x180", "imageType" to "road")
        phone.runServicesUntil { phone.dvrStatus("n-1") == DVRRequest.UPLOADED }
        phone.fireAlarm()
        phone.runServicesUntil { phone.replyStatus("n-1") == "FINISHED" }

        val reply = phone.server.latestReply("n-1")!!.path("data")
        val video = phone.server.upload(reply.path("mediaFiles")[0].path("mediaFile").path("fileName").asText())!!
        // one muxed sample per frame, from the IDR opening the footage to the requested end, each from its footage frame
        val samples = String(video, Charsets.ISO_8859_1).split("FRAME").drop(1)
        assertEquals(16, samples.size)
        assertTrue(samples.all { it[0].code == 77 })
        // the sensor data of the same span goes up beside it, deflated
        val acc = phone.server.upload(reply.path("accLink").path("fileName").asText())!!
        val inflater = Inflater().apply { setInput(acc) }
        val accBytes = ByteArray(4000).let { it.copyOf(inflater.inflate(it)) }
        assertEquals((0 until 17).flatMap { frame -> List(100) { frame.toByte() } }, accBytes.toList())
    }

    @Test
    fun requestsThePhoneCannotServeAreRepliedWithTheirReason() {
        // no camera streams from this phone: the stream request is cancelled
        phone.push("class" to "livestream", "action" to "start", "notificationId" to "n-2", "streamRequestId" to "s-2", "streamName" to "cab-7")
        // the trip's footage is no longer on the phone: nothing is generated
        phone.push("class" to "uploadRequest", "object" to "tripVideo", "notificationId" to "n-3", "tripId" to "gone",
            "startTimeUTC" to "2026-01-05T10:00:00.000Z", "endTimeUTC" to "2026-01-05T10:00:30.000Z")
        phone.runServicesUntil { phone.replyStatus("n-2") == "CANCELED" && phone.replyStatus("n-3") == "UNAVAILABLE" }

        assertEquals("CAMERA_NOT_ACTIVE", phone.server.latestReply("n-2")!!.path("data").path("reason").asText())
        assertEquals("trip data not found in device, might be deleted", phone.server.latestReply("n-3")!!.path("data").path("message").asText())
        assertEquals(0, AppDatabase.getInstance(app).openHelper.readableDatabase.query("SELECT COUNT(*) FROM event_video").use { it.moveToFirst(); it.getInt(0) })
    }

    @Test
    fun dvrStorageIsReportedAndClearedByPeriod() {
        val start = System.currentTimeMillis() - 7_200_000
        Footage.store("trip-a", start, 20, luma = 10)
        Footage.store("trip-b", start + 3_600_000, 20, luma = 20, internal = true)
        val footage = File(DeviceUtils.getAppDir(app), "footage")
        val (sizeA, sizeB) = listOf("trip-a", "trip-b").map { File(footage, "$it.h264").length() }
        fun used(): Pair<Long, Long> {
            val space = LinkedBlockingQueue<Callback.DVRStorageSpace>()
            DriverMonitor.getStorageSpaceUsedByDVR(app) { space.put(it!!) }
            return space.poll(10, TimeUnit.SECONDS)!!.let { it.internalSpaceUsedByDVR to it.externalSpaceUsedByDVR }
        }
        assertEquals(sizeB to sizeA, used())

        // a period within the first recording takes that recording, files and all
        DriverMonitor.clearPartialDVR(app, start + 1000, start + 1500, null)
        assertEquals(sizeB to 0L, used())
        fun files(trip: String) = footage.list()!!.filter { it.startsWith("$trip.") }.sorted()
        assertEquals(emptyList<String>() to listOf("trip-b.acc", "trip-b.csv", "trip-b.h264"), files("trip-a") to files("trip-b"))

        DriverMonitor.clearAllDVRData(app, null)
        assertEquals(0L to 0L, used())
        assertEquals(emptyList<String>(), files("trip-b"))
    }

    @Test
    fun aPushedDatabaseUploadStopsItsServiceOnceTheUploadIsHandedOn() {
        phone.push("class" to "uploadRequest", "object" to "database", "notificationId" to "n-4")
        var intent: Intent? = null
        repeat(250) {
            if (intent == null) {
                ShadowLooper.idleMainLooper()
                intent = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component?.className == UploadDBService::class.java.name }
                Thread.sleep(20)
            }
        }
        val service = Robolectric.buildService(UploadDBService::class.java, intent).create().startCommand(0, 1).get()
        repeat(250) { if (!shadowOf(service).isStoppedBySelf) Thread.sleep(20) }

        assertEquals(FileUploadOnDemandService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
