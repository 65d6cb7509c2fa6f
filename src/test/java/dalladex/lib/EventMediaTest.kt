package dalladex.lib

import graphics.JpegEncoderStandIn
import graphics.TextBoundsStandIn
import java.io.ByteArrayInputStream
import java.time.Instant
import javax.imageio.ImageIO
import lm.app.rideviewcompanion.TestUsers.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 23: event media (an image at a moment of a trip) generated on the phone from the trip's stored footage. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TextBoundsStandIn::class, JpegEncoderStandIn::class])
class EventMediaTest {
    @get:Rule
    val phone = SdkAgainstStandIn(codecs = true)

    @Before
    fun start() {
        phone.initialize()
        DriverMonitor.setDriverDetails(app, "driver-7", "Dana")
    }

    @Test
    fun imageOfAMomentOfTheTripIsTakenFromItsFootageAndUploaded() {
        val start = System.currentTimeMillis() - 60000
        Footage.storeTrip("trip-2", start)
        // 20 frames at 100 ms each span 2 s, so the capture at start + 800 ms falls inside the
        // footage.
        Footage.store("trip-2", start, 20, luma = 200)

        phone.push("class" to "imageUploadRequest", "object" to "timestampedImage", "notificationId" to "n-4", "tripId" to "trip-2",
            "captureTimestampUTC" to Instant.ofEpochMilli(start + 800).toString(), "imageResolution" to "320x180", "imageType" to "road")
        phone.runServicesUntil { phone.dvrStatus("n-4") == DVRRequest.UPLOADED }
        phone.fireAlarm()
        phone.runServicesUntil { phone.replyStatus("n-4") == "FINISHED" }

        val media = phone.server.latestReply("n-4")!!.path("data").path("mediaFiles")[0]
        assertEquals("IMAGE", media.path("mediaType").asText())
        val image = ImageIO.read(ByteArrayInputStream(phone.server.upload(media.path("mediaFile").path("fileName").asText())))
        assertEquals(320 to 180, image.width to image.height)
        // the footage's frame shows through above the inscription band at the bottom
        val gray = image.getRGB(160, 60) and 0xFF
        // The decoded level is 200; the range leaves room for JPEG loss.
        assertTrue("gray $gray", gray in 190..210)
    }
}
