/*
 * Tests fleet-configuration, language-pack and speed-sign tile fetching through the SDK started by
 * the SdkAgainstStandIn rule. Before each test the SDK is started and fleet details are set. Each
 * test triggers a fetch, then runs the SDK services until a condition holds, and then reads what
 * was stored. Database reads go through onSdkThread.
 */
package dalladex.lib

import java.io.File
import lm.app.rideviewcompanion.TestUsers.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 22: the fleet configuration, audio alert packs and speed-sign tiles fetched from the fleet web API. */
@RunWith(RobolectricTestRunner::class)
class ConfigFetchTest {
    /**
     * Supplies startAsTheApp, runServicesUntil and onSdkThread to every test.
     */
    @get:Rule
    val sdk = SdkAgainstStandIn()

    @Before
    fun start() {
        // The SDK must be started before the fleet details are set.
        sdk.startAsTheApp()
        DriverMonitor.setFleetDetails(app, "fleet-1", "asset-1")
    }

    @Test
    fun assetConfigurationIsFetchedStoredAndReadBack() {
        DriverMonitor.initiateAssetConfigFetch(app, "fleet-1", "asset-1")
        // Runs the services until the configuration can be read, so the assertions below see a
        // stored value.
        sdk.runServicesUntil { DriverMonitor.getLMConfig(app, "fleet-1", "asset-1") != null }

        val config = DriverMonitor.getLMConfig(app, "fleet-1", "asset-1")!!
        assertEquals("RIDECAM_PLUS", config.cameraType)
        assertEquals("PRO", config.ridecamPlusPlan)
        assertTrue(config.active)
        assertTrue(config.adasParameters.speeding.isEnabled)
        // The parser clamps the image quality to 0..10 and the EDVR storage duration to 0..30.
        assertEquals(10, config.adasParameters.threshold)
        assertEquals(30, config.adasParameters.cameraCount)
    }

    @Test
    fun unknownAssetLeavesNoConfigAndBacksOff() {
        DriverMonitor.initiateAssetConfigFetch(app, "fleet-1", "asset-unknown")
        // A failed fetch is recorded under the same key that buildConfigKey derives from the fleet
        // and asset ids.
        val key = ConfigurationKeys.buildConfigKey("fleet-1", "asset-unknown")
        // Waits until the failure entry holds the 404 response code.
        sdk.runServicesUntil { AppDatabase.getDao(app).getFailedRequest(key)?.lastAttemptResponseCode == 404 }

        assertNull(DriverMonitor.getLMConfig(app, "fleet-1", "asset-unknown"))
    }

    @Test
    fun driverLanguagePackIsDownloaded() {
        SmartCamera.addDriverLanguage(app, "fleet-1", "driver-1", "de")
        // The language pack registered above is downloaded as part of this transfer.
        DriverMonitor.initiateDataTransfer(app)
        sdk.runServicesUntil { AppDatabase.getLanguagePackDao(app).getLanguagePack("de")?.audioFilesDownloaded == true }

        val alerts = sdk.onSdkThread {
            val db = AppDatabase.getInstance(app).openHelper.readableDatabase
            // ORDER BY file_id makes the order fixed. The sequence reads rows until moveToNext
            // returns false.
            db.query("SELECT file_id, local_file_path FROM custom_audio_alert WHERE language_code = 'de' ORDER BY file_id").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
            }
        }
        assertEquals(listOf("Drowsy", "Speeding"), alerts.map { it.first })
        // The second row, Speeding, points to a local file that holds the downloaded content.
        assertEquals("ID3 speeding alert (de)", File(alerts[1].second).readText())
    }

    @Test
    fun dueSpeedSignTileTakesTheChangesInsideItsBounds() {
        // The last update is ten days back: 10 × 86,400,000 ms.
        val tile = LMTileInfo(7, 48.0, 11.0, 48.5, 12.0).apply { lastUpdateTimestamp = System.currentTimeMillis() - 10 * 86_400_000L }
        val stored = Cluster().apply { clusterId = 11; latitude = 48.137; longitude = 11.575; speedSignValue = 40 }
        val gone = Cluster().apply { clusterId = 15; latitude = 48.2; longitude = 11.6; speedSignValue = 80 }
        // A tile that so far holds only overrides has no data file to merge the changes into.
        val overridesOnly = LMTileInfo(8, 48.0, 11.0, 48.5, 12.0).apply { lastUpdateTimestamp = tile.lastUpdateTimestamp }
        sdk.onSdkThread {
            // Tile 7 gets a data file with clusters 11 and 15, and no overrides.
            TileStorage.saveTile(arrayOf(stored, gone), null, tile, app)
            TileStorage.saveTile(null, arrayOf(LoceeOverride().apply { overrideId = 1; overrideType = "ignore" }), overridesOnly, app)
            // A next update time of 0 makes both tiles due at once.
            AppDatabase.getInstance(app).openHelper.writableDatabase.execSQL("UPDATE tile_info SET next_update_timestamp = 0")
        }
        DriverMonitor.initiateDataTransfer(app)
        // The services run until no tile is left due.
        sdk.runServicesUntil { AppDatabase.getDao(app).getTilesDueForUpdate(System.currentTimeMillis()).isEmpty() }

        fun clusters(tileId: Int) = sdk.onSdkThread {
            val db = AppDatabase.getInstance(app).openHelper.readableDatabase
            // Each tile's decrypted data file is parsed and turned into
            // clusterId-to-speedSignValue pairs.
            val path = db.query("SELECT file_path FROM tile_info WHERE tile_id = $tileId").use { it.moveToFirst(); it.getString(0) }
            TilePointCsvCodec.parseCsv(TileStorage.readDecryptedFile(path)!!, arrayOf<Cluster>()).map { it.clusterId to it.speedSignValue }
        }
        // 13 is older than the tile's last update and 14 lies outside it; 11 is updated, 12 is new.
        assertEquals(listOf(11L to 50, 12L to 30, 15L to 80), clusters(7))
        // Tile 8 gets only the changed clusters. Cluster 15 was never in it.
        assertEquals(listOf(11L to 50, 12L to 30), clusters(8))
    }
}
