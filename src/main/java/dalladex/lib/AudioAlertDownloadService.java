/*
 * Keeps the audio alert files of each language pack in step with the web API. hasPendingWork
 * registers language codes from preferences and active driver codes as language_pack rows, then
 * reports whether a sync is due. start runs syncLanguagePacks on a named thread, which picks the
 * packs to check and fetches each pack's JSON into a LanguagePackFetchListener. When the server
 * copy is newer, the pack's live folder is moved to a temp folder, files are kept, replaced or
 * downloaded per file id, and the temp folder is renamed back once every fetched id has a stored
 * row. stop sets the shared closed flag and interrupts the thread; the loops check both.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle for the job runner: start launches the worker thread, stop ends it, and getJobId and
 * getName identify the job.
 */
public class AudioAlertDownloadService implements ServiceComponent {

  /**
   * getJobId returns this spec's streamId.
   */
  public static final StreamSpec SERVICE_INFO =
      new StreamSpec(
          10005,
          AudioAlertDownloadService.class,
          ServiceKind.VARIANT_5,
          ServiceKind.VARIANT_6);

  /**
   * Tag for every log line written here; the nested listener logs under this tag plus
   * "$LanguagePackFetchListener".
   */
  private static final String ACTION_NAME = "AudioAlertDownloadService";

  // One day; all packs are re-checked once this has passed since the last sync.
  private static final long SYNC_INTERVAL_MS = 86400000L;

  /**
   * Assigned in start; stop interrupts it, which ends a file read in progress.
   */
  public Thread downloadThread;

  /**
   * Set by stop on another thread and read by the worker between packs and between files, so it
   * must be volatile for the write to be seen.
   */
  public volatile boolean closed;

  public final Context context;

  public final LMLogger logger;

  public final LanguagePackDao languagePackDao;

  public final RecordingDao audioAlertDao;

  public final DallaDexDao failedRequestDao;

  /**
   * Keeps the DAOs as interface types; the methods below cast them to their Impl classes to run
   * statements directly.
   */
  public AudioAlertDownloadService(DallaDex dallaDex) {
    this.context = dallaDex.getContext();
    this.logger = LMLogger.getInstance(context);
    this.languagePackDao = AppDatabase.getLanguagePackDao(context);
    this.audioAlertDao = AppDatabase.getAudioAlertDao(context);
    this.failedRequestDao = AppDatabase.getDao(context);
  }

  @Override
  public void start(Finish onFinish) {
    // The thread carries the component name so its log lines and stack dumps can be told apart.
    downloadThread = NamedThreadFactory.getInstance().newNamedThread(
        () -> runThenFinish(onFinish),
        getName()
    );
    downloadThread.start();
  }

  @Override
  public int getJobId() {
    return SERVICE_INFO.streamId;
  }

  @Override
  public String getName() {
    return "AudioAlertDownloadServiceComp";
  }

  /**
   * Static entry point that runs the same work on a given instance.
   */
  public static void runThenFinish(AudioAlertDownloadService service, Finish onFinish) {
    service.runThenFinish(onFinish);
  }

  /**
   * Any exception from the sync is logged and swallowed, and onFinish runs in every case, so the
   * caller learns the job ended even when it failed.
   */
  private void runThenFinish(Finish onFinish) {
    try {
      syncLanguagePacks();
    } catch (Exception ex) {
      logger.logError(
          ACTION_NAME,
          "run",
          "exception while downloading audio files",
          2,
          ex
      );
    } finally {
      onFinish.onFinish();
    }
  }

  /**
   * Builds the list of packs to check, fetches each one in turn, and records the sync time once
   * the loop is done. Runs on the worker thread and blocks on database and network calls.
   */
  public final void syncLanguagePacks() {
    List<LanguagePack> languagePackToSync;

    long currentTimeStamp = DeviceUtils.getWallClockMillis();
    long lastSyncTime;
    synchronized (PrefsStore.class) {
      // -1 means never synced, so the interval test below is true on the first run.
      lastSyncTime = PrefsStore.getLong(context, "audio_alert_sync_timestamp", -1L);
    }

    // True once more than a day has passed. For example, lastSyncTime -1 and now 1,000,000,000
    // give a gap far above 86,400,000, so every due pack is re-checked, including packs already
    // downloaded.
    boolean refreshRequired = currentTimeStamp - lastSyncTime > SYNC_INTERVAL_MS;

    if (refreshRequired) {
      long now = DeviceUtils.getWallClockMillis();
      LanguagePackDaoImpl languagePackDaoImpl = (LanguagePackDaoImpl) languagePackDao;
      // The LEFT JOIN keys failed requests by "language_pack_" plus the code. A pack is due when
      // it has no failure record or its next_attempt_timestamp has passed, so packs still in
      // backoff are skipped. The most recently requested packs come first.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
          "SELECT language_pack.* FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) ORDER BY audio_files_requested_timestamp DESC",
          1);
      query.bindLong(1, now);
      languagePackDaoImpl.db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(languagePackDaoImpl.db, query, false, null);
      try {
        int languageCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language_code");
        int modifiedIndex =
            CursorUtil.getColumnIndexOrThrow(cursor, "audio_files_modified_timestamp");
        int requestedIndex =
            CursorUtil.getColumnIndexOrThrow(cursor, "audio_files_requested_timestamp");
        int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "audio_files_downloaded");
        // Presized from the row count; each row maps to one LanguagePack.
        languagePackToSync = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
          LanguagePack languagePack = new LanguagePack(cursor.getString(languageCodeIndex));
          languagePack.audioFilesModifiedTimestamp = cursor.getLong(modifiedIndex);
          languagePack.audioFilesRequestedTimestamp = cursor.getLong(requestedIndex);
          // SQLite keeps the flag as an integer; any non-zero value means downloaded.
          languagePack.audioFilesDownloaded = cursor.getInt(downloadedIndex) != 0;
          languagePackToSync.add(languagePack);
        }
      } finally {
        cursor.close();
        // The query object goes back to Room's shared pool only after the cursor is closed.
        query.release();
      }
    } else {
      long now = DeviceUtils.getWallClockMillis();
      LanguagePackDaoImpl languagePackDaoImpl = (LanguagePackDaoImpl) languagePackDao;
      // Same as the refresh query, except that only packs not yet downloaded are returned.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
          "SELECT language_pack.* FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) AND audio_files_downloaded = 0 ORDER BY audio_files_requested_timestamp DESC",
          1);
      query.bindLong(1, now);
      languagePackDaoImpl.db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(languagePackDaoImpl.db, query, false, null);
      try {
        int languageCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language_code");
        int modifiedIndex =
            CursorUtil.getColumnIndexOrThrow(cursor, "audio_files_modified_timestamp");
        int requestedIndex =
            CursorUtil.getColumnIndexOrThrow(cursor, "audio_files_requested_timestamp");
        int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "audio_files_downloaded");
        languagePackToSync = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
          LanguagePack languagePack = new LanguagePack(cursor.getString(languageCodeIndex));
          languagePack.audioFilesModifiedTimestamp = cursor.getLong(modifiedIndex);
          languagePack.audioFilesRequestedTimestamp = cursor.getLong(requestedIndex);
          languagePack.audioFilesDownloaded = cursor.getInt(downloadedIndex) != 0;
          languagePackToSync.add(languagePack);
        }
      } finally {
        cursor.close();
        query.release();
      }
    }

    logger.logMessage(
        ACTION_NAME,
        "startProcessing",
        "refreshRequired: " + refreshRequired + ", Language pack to sync: "
            + languagePackToSync.size(),
        2
    );

    // With nothing to sync, the timestamp is left as it was, so a due refresh is tried again next
    // run.
    if (!languagePackToSync.isEmpty()) {
      logger.logMessage(
          ACTION_NAME,
          "handlerSyncLanguagePacks",
          "Language packs to be synced : " + languagePackToSync.size(),
          2
      );
      for (LanguagePack languagePack : languagePackToSync) {
        // Leaving here skips the timestamp write, so the next run picks up the remaining packs.
        if (closed) {
          return;
        }
        logger.logMessage(
            ACTION_NAME,
            "handlerSyncLanguagePacks",
            "Downloading mp3 for language pack : " + languagePack.languageCode,
            2
        );
        String languageCode = languagePack.languageCode;

        LanguagePackFetchListener languagePackFetchListener =
            new LanguagePackFetchListener(languagePack);
        // The pack's manifest is fetched from the web API base plus resources/audio-alerts/ and
        // the code.
        final String url =
            HttpRequests.getWebApiUrl(context) + "resources/audio-alerts/" + languageCode;
        HttpClient httpClient = new HttpClient(url, false, context);
        NetworkResponse networkResponse = httpClient.send();
        // The status and body go to the listener, whose callbacks either process the manifest or
        // record a failed request for this pack.
        languagePackFetchListener.onResponse(
            httpClient.context,
            networkResponse.statusCode,
            networkResponse.body
        );
      }
      // Written even when some packs failed, because those carry their own failure records and
      // backoff in failed_http_request.
      long now = DeviceUtils.getWallClockMillis();
      synchronized (PrefsStore.class) {
        PrefsStore.putLong(context, "audio_alert_sync_timestamp", now);
      }
    }
  }

  /**
   * Registers the wanted packs, then returns true when any due pack is still undownloaded or a day
   * has passed since the last sync. The registration runs even when the network is off.
   */
  public static boolean hasPendingWork(DallaDex lm) {
    final Context context = lm.context;

    String assetLanguageCode;
    synchronized (PrefsStore.class) {
      assetLanguageCode = PrefsStore.getStringOrDefault(
          context,
          "asset_language_code",
          null
      );
    }

    String driverLanguageCode;
    synchronized (PrefsStore.class) {
      // The driver language falls back to tts_language when no driver code is stored.
      driverLanguageCode = PrefsStore.getStringOrDefault(
          context,
          "driver_language_code",
          null
      );

      if (driverLanguageCode == null) {
        driverLanguageCode = PrefsStore.getStringOrDefault(
            context,
            "tts_language",
            null
        );
      }
    }

    // A known pack gets a fresh requested timestamp, which moves it to the front of the sync
    // order; an unknown one is inserted.
    if (assetLanguageCode != null) {
      LanguagePack languagePack = AppDatabase
          .getLanguagePackDao(context).getLanguagePack(assetLanguageCode);
      if (languagePack == null) {
        languagePack = new LanguagePack(assetLanguageCode);
        AppDatabase.getLanguagePackDao(context)
            .insertLanguagePack(languagePack);
      } else {
        AppDatabase.getLanguagePackDao(context)
            .updateAudioRequestedTimestamp(
                assetLanguageCode,
                DeviceUtils.getWallClockMillis()
            );
      }
    }
    if (driverLanguageCode != null) {
      LanguagePack languagePack = AppDatabase
          .getLanguagePackDao(context).getLanguagePack(driverLanguageCode);
      if (languagePack == null) {
        languagePack = new LanguagePack(driverLanguageCode);
        AppDatabase.getLanguagePackDao(context)
            .insertLanguagePack(languagePack);
      } else {
        AppDatabase.getLanguagePackDao(context)
            .updateAudioRequestedTimestamp(
                driverLanguageCode,
                DeviceUtils.getWallClockMillis()
            );
      }
    }

    // Active driver codes are only inserted when missing; their requested timestamps are left
    // alone.
    List<DriverLanguageCode> languageCodes =
        AppDatabase.getDao(context).getActiveLanguageCodes();

    for (DriverLanguageCode code : languageCodes) {
      LanguagePack languagePack = AppDatabase.getLanguagePackDao(context)
          .getLanguagePack(code.languageCode);
      if (languagePack == null) {
        languagePack = new LanguagePack(code.languageCode);
        AppDatabase.getLanguagePackDao(context)
            .insertLanguagePack(languagePack);
      }
    }

    // Checked after registration, so packs are stored even when no download may start now.
    if (!NetworkUtils2.isConnectionAllowed(context)) {
      return false;
    }

    LanguagePackDaoImpl languagePackDaoImpl =
        (LanguagePackDaoImpl) AppDatabase.getLanguagePackDao(context);
    long now = DeviceUtils.getWallClockMillis();
    // Same due rule as the sync queries, counting only packs not yet downloaded.
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
        "SELECT COUNT(language_pack.language_code) FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) AND audio_files_downloaded = 0",
        1);
    query.bindLong(1, now);
    languagePackDaoImpl.db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(languagePackDaoImpl.db, query, false, null);
    int languagePacksToDownloadCount;
    try {
      if (cursor.moveToFirst()) {
        languagePacksToDownloadCount = cursor.getInt(0);
      } else {
        languagePacksToDownloadCount = 0;
      }
    } finally {
      cursor.close();
      query.release();
    }

    if (languagePacksToDownloadCount > 0) {
      LMLogger.getInstance(context).logMessage(
          ACTION_NAME,
          "hasPendingWork",
          "Checking to start audio file download, Packs to download now :"
              + languagePacksToDownloadCount,
          3
      );
      return true;
    } else {

      // With nothing undownloaded, work is still pending once the one-day interval has passed, so
      // downloaded packs get re-checked.
      long currentTimeStamp = DeviceUtils.getWallClockMillis();
      long lastSyncTime;
      synchronized (PrefsStore.class) {
        lastSyncTime = PrefsStore.getLong(context, "audio_alert_sync_timestamp", -1L);
      }

      if ((currentTimeStamp - lastSyncTime) > SYNC_INTERVAL_MS) {
        LMLogger.getInstance(context).logMessage(
            ACTION_NAME,
            "hasPendingWork",
            "Checking to start audio file download, Time since last sync :" + (currentTimeStamp
                - lastSyncTime) + "ms",
            3
        );
        return true;
      }
      return false;
    }
  }

  /**
   * Readies a pack before its files are reconciled: the stored flag is cleared and the live folder
   * is moved to the temp folder, where existing files can be kept or replaced.
   */
  public static void preparePackForDownload(
      AudioAlertDownloadService audioAlertDownloadService,
      LanguagePack languagePack) {
    // Clearing the stored flag means that if the download stops partway, the pack matches the
    // undownloaded queries on later runs. The in-memory object keeps its old flag.
    if (languagePack.audioFilesDownloaded) {
      String languageCode = languagePack.languageCode;
      LanguagePackDaoImpl languagePackDaoImpl =
          (LanguagePackDaoImpl) audioAlertDownloadService.languagePackDao;
      languagePackDaoImpl.db.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = languagePackDaoImpl.updateDownloadedStatement.acquire();
      statement.bindLong(1, 0);
      if (languageCode == null) {
        statement.bindNull(2);
      } else {
        statement.bindString(2, languageCode);
      }
      languagePackDaoImpl.db.beginTransaction();
      try {
        statement.executeUpdateDelete();
        languagePackDaoImpl.db.setTransactionSuccessful();
      } finally {
        languagePackDaoImpl.db.endTransaction();
        languagePackDaoImpl.updateDownloadedStatement.release(statement);
      }
    }

    boolean languageDirExists;
    // Only the existence check runs under the DeviceUtils lock.
    synchronized (DeviceUtils.class) {
      String path = DeviceUtils.getAudioAlertsDir(audioAlertDownloadService.context)
          + File.separator + languagePack.languageCode;
      languageDirExists = new File(path).exists();
    }

    if (languageDirExists) {
      File languageDir = new File(
          DeviceUtils.getAudioAlertPath(
              audioAlertDownloadService.context,
              languagePack.languageCode
          ));
      File oldDir = new File(
          DeviceUtils.getTempDir(
              audioAlertDownloadService.context,
              languagePack.languageCode
          ));
      // Moving the live folder into temp keeps unchanged files, which downloadAudioFiles then
      // reuses without fetching them again.
      languageDir.renameTo(oldDir);
      LMLogger.getInstance(audioAlertDownloadService.context).logMessage(
          ACTION_NAME,
          "preparePackForDownload",
          "Audio alert folder exists for audio: " + languagePack.languageCode + ", temp Folder: " +
              oldDir.getAbsolutePath() + ", language folder: " + languageDir.getAbsolutePath(),
          2
      );
      // The live folder has just moved, so listeners are told the pack changed.
      LocalBroadcaster.getInstance(audioAlertDownloadService.context).sendBroadcast(new
          Intent("action_language_pack_update"));
    }
  }

  /**
   * Each key of the audio object is a file id whose value holds its url and description. Each id
   * is compared with its stored custom_audio_alert row; missing or changed files are downloaded
   * into the temp folder. The pack is then marked downloaded only if every fetched id has a row.
   */
  public static void downloadAudioFiles(
      AudioAlertDownloadService audioAlertDownloadService,
      LanguagePack languagePack, long
      lastModifiedTimestamp, JSONObject audio) throws JSONException {

    Iterator<String> keys = audio.keys();

    List<String> fetchedIds = new ArrayList<>();
    while (keys.hasNext()) {
      // Stopping here skips the completion step, so the pack stays marked as not downloaded.
      if (audioAlertDownloadService.closed) {
        return;
      }
      String fileId = keys.next();
      audioAlertDownloadService.logger.logMessage(
          ACTION_NAME,
          "downloadAudioFiles",
          "Downloading for : " + fileId,
          2
      );

      // The id is recorded before any work, so a failed download later makes the completion check
      // fail.
      fetchedIds.add(fileId);
      JSONObject fileInfo = audio.getJSONObject(fileId);

      String languageCode = languagePack.languageCode;
      AudioAlertDaoImpl audioAlertDaoImpl =
          (AudioAlertDaoImpl) audioAlertDownloadService.audioAlertDao;
      // Looks up the stored row for this language and file id; no row gives null.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
          "SELECT * from custom_audio_alert WHERE language_code = ? AND file_id = ?",
          2);
      if (languageCode == null) {
        query.bindNull(1);
      } else {
        query.bindString(1, languageCode);
      }
      if (fileId == null) {
        query.bindNull(2);
      } else {
        query.bindString(2, fileId);
      }
      audioAlertDaoImpl.__db.assertNotSuspendingTransaction();
      Cursor cursor = DBUtil.query(audioAlertDaoImpl.__db, query, false, null);
      CustomAudioAlert customAudioAlert;
      try {
        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int fileIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_id");
        int languageCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "language_code");
        int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
        int cloudFileNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cloud_file_name");
        int localFilePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "local_file_path");
        if (cursor.moveToFirst()) {
          customAudioAlert = new CustomAudioAlert(
              cursor.getString(fileIdIndex),
              cursor.getString(languageCodeIndex),
              cursor.getString(descriptionIndex),
              cursor.getString(cloudFileNameIndex),
              cursor.getString(localFilePathIndex)
          );
          customAudioAlert.id = cursor.getInt(idIndex);
        } else {
          customAudioAlert = null;
        }
      } finally {
        cursor.close();
        query.release();
      }

      // No stored row, so the file is fetched; a row is inserted only if the download succeeds.
      if (customAudioAlert == null) {
        audioAlertDownloadService.downloadAudioFile(languagePack.languageCode, fileId, fileInfo);
        continue;
      }
      String url = fileInfo.optString("url");

      // An empty url with a stored cloud file name runs the update-file statement with nulls for
      // its two value parameters and removes the temp copy. The row itself stays, so the id still
      // counts as present.
      if (url.isEmpty()) {
        if (customAudioAlert.cloudFileName != null) {
          String alertLanguageCode = languagePack.languageCode;
          audioAlertDaoImpl.__db.assertNotSuspendingTransaction();
          SupportSQLiteStatement statement = audioAlertDaoImpl.__preparedStmtOfUpdateFile.acquire();
          statement.bindNull(1);
          statement.bindNull(2);
          if (alertLanguageCode == null) {
            statement.bindNull(3);
          } else {
            statement.bindString(3, alertLanguageCode);
          }
          if (fileId == null) {
            statement.bindNull(4);
          } else {
            statement.bindString(4, fileId);
          }
          audioAlertDaoImpl.__db.beginTransaction();
          try {
            statement.executeUpdateDelete();
            audioAlertDaoImpl.__db.setTransactionSuccessful();
          } finally {
            audioAlertDaoImpl.__db.endTransaction();
            audioAlertDaoImpl.__preparedStmtOfUpdateFile.release(statement);
          }
          audioAlertDownloadService.deleteTempFile(customAudioAlert);
        }
        continue;
      }
      // The server's file is compared by URL path alone. For example, a stored /a/beep_v1.mp3
      // against a url whose path is /a/beep_v2.mp3 differs.
      String fileName = audioAlertDownloadService.getUrlPath(url);
      audioAlertDownloadService.logger.logMessage(
          ACTION_NAME,
          "downloadAudioFiles",
          "stored filename : " + customAudioAlert.cloudFileName + ", cloud filename: " + fileName,
          2
      );

      // A changed path removes the temp copy and the row, then downloads again. A matching path
      // keeps the file already moved into temp.
      if (!fileName.equals(customAudioAlert.cloudFileName)) {
        audioAlertDownloadService.deleteTempFile(customAudioAlert);
        audioAlertDaoImpl.__db.assertNotSuspendingTransaction();
        audioAlertDaoImpl.__db.beginTransaction();
        try {
          audioAlertDaoImpl.__deletionAdapterOf.handle(customAudioAlert);
          audioAlertDaoImpl.__db.setTransactionSuccessful();
        } finally {
          audioAlertDaoImpl.__db.endTransaction();
        }
        audioAlertDownloadService.downloadAudioFile(languagePack.languageCode, fileId, fileInfo);
      }
    }

    // After the loop, the ids stored for this language are read back to check that every fetched
    // id is covered.
    String languageCode = languagePack.languageCode;
    AudioAlertDaoImpl audioAlertDaoImpl =
        (AudioAlertDaoImpl) audioAlertDownloadService.audioAlertDao;
    RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
        "SELECT file_id from custom_audio_alert WHERE language_code = ?",
        1);
    if (languageCode == null) {
      query.bindNull(1);
    } else {
      query.bindString(1, languageCode);
    }
    audioAlertDaoImpl.__db.assertNotSuspendingTransaction();
    Cursor cursor = DBUtil.query(audioAlertDaoImpl.__db, query, false, null);
    List<String> storedIds;
    try {
      storedIds = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        storedIds.add(cursor.getString(0));
      }
    } finally {
      cursor.close();
      query.release();
    }

    // containsAll is true when every fetched id has a row, including when the audio object was
    // empty. Ids stored but not fetched do not affect the check.
    if (storedIds.containsAll(fetchedIds)) {

      File oldDir = new File(
          DeviceUtils.getTempDir(
              audioAlertDownloadService.context,
              languagePack.languageCode
          )
      );

      File languageDir = new File(
          DeviceUtils.getAudioAlertPath(
              audioAlertDownloadService.context,
              languagePack.languageCode
          )
      );

      // The temp folder becomes the live folder; the stored local paths already point there.
      oldDir.renameTo(languageDir);

      String packLanguageCode = languagePack.languageCode;
      LanguagePackDaoImpl languagePackDaoImpl =
          (LanguagePackDaoImpl) audioAlertDownloadService.languagePackDao;
      languagePackDaoImpl.db.assertNotSuspendingTransaction();
      // Saving the server's lastUpdatedAt means a later manifest with the same time is not newer
      // and gets skipped.
      SupportSQLiteStatement statement =
          languagePackDaoImpl.updateModifiedAndDownloadedStatement.acquire();
      statement.bindLong(1, lastModifiedTimestamp);
      statement.bindLong(2, 1);
      if (packLanguageCode == null) {
        statement.bindNull(3);
      } else {
        statement.bindString(3, packLanguageCode);
      }
      languagePackDaoImpl.db.beginTransaction();
      try {
        statement.executeUpdateDelete();
        languagePackDaoImpl.db.setTransactionSuccessful();
      } finally {
        languagePackDaoImpl.db.endTransaction();
        languagePackDaoImpl.updateModifiedAndDownloadedStatement.release(statement);
      }
      LMLogger.getInstance(audioAlertDownloadService.context).logMessage(
          ACTION_NAME,
          "downloadAudioFiles",
          "Audio alert download COMPLETE : " + languagePack.languageCode + ", temp Folder: " +
              oldDir.getAbsolutePath() + ", language folder: " + languageDir.getAbsolutePath(),
          2
      );
      LocalBroadcaster.getInstance(audioAlertDownloadService.context).sendBroadcast(new
          Intent("action_language_pack_update"));
    } else {
      // Files stay in the temp folder and the pack stays undownloaded, so a later sync retries.
      audioAlertDownloadService.logger.logMessage(
          ACTION_NAME,
          "downloadAudioFiles",
          "Audio alert download failed for : " + languagePack.languageCode + " closed : " +
              audioAlertDownloadService.closed,
          2
      );
    }
  }

  /**
   * Streams one file into the download folder, moves it to its temp path, then records the row.
   * Failures are logged and leave no row behind.
   */
  public final void downloadAudioFile(final String languageCode, final String fileId, final JSONObject
      fileInfo)
      throws JSONException {

    String tempDir = DeviceUtils.getTempDir(context, languageCode);
    // The id is trimmed and lower-cased: " Beep " becomes audio_beep in the pack's temp folder.
    String localPath = tempDir + File.separator + "audio_" +
        fileId.trim().toLowerCase();

    File file = new File(localPath);
    // Refuses ids that resolve outside the temp folder. For example, x/../../y gives
    // temp/audio_x/../../y, which resolves to the temp folder's parent and is rejected.
    if (!isInsideDir(new File(tempDir), file)) {
      logger.logError(
          ACTION_NAME,
          "downloadAudioFile",
          "Invalid fileId : " + fileId + ", languageCode: " + languageCode,
          2,
          null
      );
      return;
    }

    // A missing url key throws JSONException here, before the try, so it reaches the caller.
    final String url = fileInfo.getString("url");
    logger.logMessage(
        ACTION_NAME,
        "downloadAudioFile",
        "Download STARTED for fileId : " + fileId + ", languageCode: " + languageCode + ", " +
            "downloaded to: " + file.getAbsolutePath() + ", fileName: " + getUrlPath(url),
        2
    );
    InputStream input = null;
    OutputStream output = null;
    try {
      URL downloadUrl = new URL(url);
      // The connection is opened only for its content length; the data is read from a new stream
      // opened on the same URL.
      URLConnection connection = downloadUrl.openConnection();
      connection.connect();
      int contentLength = connection.getContentLength();
      input = new BufferedInputStream(downloadUrl.openStream(), 8192);
      File downloadDir = new File(DeviceUtils.getTempDir(context, "download"));
      // Written to the download directory first, then moved into place once complete.
      File partialFile = new File(downloadDir.getAbsolutePath() + File.separator + file.getName());
      // Bytes go to a file of the same name in the download folder first, so an interrupted
      // transfer never leaves a partial file at the temp path.
      partialFile.createNewFile();
      output = new FileOutputStream(partialFile);
      int lastProgress = -10;
      byte[] buffer = new byte[1024];
      long downloaded = 0L;
      while (true) {
        int read = input.read(buffer);
        if (read == -1) {
          break;
        }
        // Thread.interrupted clears the flag as it reads it; throwing aborts the transfer through
        // the catch below.
        if (Thread.interrupted()) {
          throw new Exception("running thread interrupted");
        }
        downloaded += (long) read;
        int progress = (int) downloaded * 100 / contentLength;
        if (progress - lastProgress >= 1) {
          lastProgress = progress;
        }
        output.write(buffer, 0, read);
      }
      output.flush();
      output.close();
      input.close();
      // The file is moved into the pack's temp folder before its row is written.
      partialFile.renameTo(file);
      onDownloadComplete(languageCode, fileId, fileInfo, file);
    } catch (Exception e) {
      // Every failure, including an interrupt from stop, is only logged; with no row inserted, the
      // pack fails the completion check.
      String message = e.getMessage();
      LMLogger.getInstance(context).logError("HTTPClient", "downloadFileSync", "", 2, e);
      LMLogger.logStackTrace(e);
      logger.logError(
          ACTION_NAME,
          "onDownloadFailed",
          "Download FAILED for fileId : " + fileId + ", languageCode: " + languageCode +
              ", errorMessage: " + message + ", being downloaded to: " + file.getAbsolutePath(),
          2,
          null
      );
    } finally {
      // On success the streams were already closed; closing again here handles the failure path
      // and ignores errors.
      closeQuietly(input);
      closeQuietly(output);
    }
  }

  /**
   * Null is accepted, as a stream may not have been opened before a failure.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * Compares canonical paths, which resolve .. segments and symbolic links. A failure to resolve
   * counts as outside.
   */
  private static boolean isInsideDir(File baseDir, File file) {
    try {
      String basePath = baseDir.getCanonicalPath();
      // The trailing separator stops a sibling such as temp_en2 from matching the prefix temp_en.
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return file.getCanonicalPath().startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Writes the custom_audio_alert row that the completion check relies on.
   */
  private void onDownloadComplete(String languageCode, String fileId, JSONObject fileInfo,
      File file) {
    logger.logMessage(
        ACTION_NAME,
        "onDownloadComplete",
        "Download COMPLETED for fileId : " + fileId + ", languageCode: " + languageCode +
            ", " +
            "downloaded to: " + file.getAbsolutePath(),
        2
    );
    // The path points at the live folder, not the temp folder the file is in now, because temp is
    // renamed to live once every file is present.
    String localMp3Path =
        DeviceUtils.getAudioAlertPath(context, languageCode) + File.separator + "audio_" +
            fileId.trim().toLowerCase();

    String description = fileInfo.optString("description");
    String cloudMp3Url = fileInfo.optString("url");

    // Stays null when the url is empty; otherwise it holds the URL path later compared in
    // downloadAudioFiles.
    String cloudFileName = null;

    if (!cloudMp3Url.isEmpty()) {
      cloudFileName = getUrlPath(cloudMp3Url);
    }

    CustomAudioAlert customAudioAlert =
        new CustomAudioAlert(
            fileId,
            languageCode,
            description,
            cloudFileName,
            localMp3Path
        );

    AudioAlertDaoImpl audioAlertDaoImpl = (AudioAlertDaoImpl) audioAlertDao;
    audioAlertDaoImpl.__db.assertNotSuspendingTransaction();
    audioAlertDaoImpl.__db.beginTransaction();
    try {
      audioAlertDaoImpl.__insertionAdapterOfCustomAudioAlert.insert(customAudioAlert);
      audioAlertDaoImpl.__db.setTransactionSuccessful();
    } finally {
      audioAlertDaoImpl.__db.endTransaction();
    }
  }

  /**
   * Returns only the path part, without host or query. For example, a url ending in
   * /audio/en/beep.mp3?v=2 yields /audio/en/beep.mp3. A malformed url yields an empty string.
   */
  public final String getUrlPath(String url) {
    String path;
    try {
      path = new URL(url).getPath();
    } catch (MalformedURLException e) {
      e.printStackTrace();
      path = "";
    }
    return path;
  }

  /**
   * Removes the copy of an alert's file from the temp folder, the folder that becomes live on
   * completion. Nothing happens when the stored path is null or empty or the file is missing.
   */
  public final void deleteTempFile(CustomAudioAlert customAudioAlert) {
    String languageCode = customAudioAlert.languageCode;
    String localFilePath = customAudioAlert.localFilePath;
    String localPath;
    if (localFilePath != null && !localFilePath.isEmpty()) {
      // Maps the live path to the temp copy by keeping the file name inside the pack's temp
      // directory. For example, .../en/audio_beep becomes .../temp_en/audio_beep.
      localPath = DeviceUtils.getTempDir(context, languageCode) + File.separator
          + new File(localFilePath).getName();
    } else {
      localPath = null;
    }
    if (localPath != null) {
      File file = new File(localPath);
      if (file.exists()) {
        file.delete();
      }
    }
  }

  /**
   * Deletes children first, because File.delete does not remove a non-empty directory. A null
   * listing skips the children.
   */
  public final void deleteRecursively(File path) {
    if (path.isDirectory()) {
      File[] files = path.listFiles();
      if (files != null) {
        for (File f : files) {
          deleteRecursively(f);
        }
      }
    }
    if (path.exists()) {
      path.delete();
    }
  }

  /**
   * closed is set before the interrupt, so the loops that check it stop at their next check.
   */
  @Override
  public void stop() {
    closed = true;
    downloadThread.interrupt();
  }

  /**
   * Inner class that uses the outer service's DAOs, context, logger and closed flag.
   */
  public class LanguagePackFetchListener extends RequestResultHandler {

    public final LanguagePack pack;

    public LanguagePackFetchListener(LanguagePack pack) {
      this.pack = pack;
    }

    /**
     * Handles a manifest response. The pack's failure record is removed first, even when stopped,
     * which clears its backoff. Files are reconciled only when lastUpdatedAt is newer than the
     * stored modified time.
     */
    @Override
    public void onError(int statusCode, String body) {
      failedRequestDao.deleteFailedRequest("language_pack_" + this.pack.languageCode);
      if (closed) {
        return;
      }
      logger.logMessage(
          ACTION_NAME + "$" + LanguagePackFetchListener.class.getSimpleName(),
          "onSuccess",
          "Download Success : " + (body != null),
          2
      );
      // A null body does nothing further, and the failure record is already gone.
      if (body == null) {
        return;
      }
      try {
        JSONObject jsonResponse = new JSONObject(body);

        String lastModified = jsonResponse.optString("lastUpdatedAt");
        // A missing or empty lastUpdatedAt leaves the pack untouched.
        if (!DeviceUtils.isNullOrEmpty(lastModified)) {
          long lastModifiedTimestamp = DateUtils.parseIsoTime(lastModified);
          logger.logMessage(
              ACTION_NAME + "$" + LanguagePackFetchListener.class.getSimpleName(),
              "onSuccess",
              "lastModifiedTimestamp: " + lastModifiedTimestamp + " , audioFilesModifiedTimestamp:" +
                  " " +
                  pack.audioFilesModifiedTimestamp,
              2
          );
          // For example, a stored 1,000 and a server value of 2,000 start a download, while equal
          // values do nothing.
          if (lastModifiedTimestamp > this.pack.audioFilesModifiedTimestamp) {
            logger.logMessage(
                ACTION_NAME
                    + "$"
                    + LanguagePackFetchListener.class.getSimpleName(),
                "onSuccess", "checking to download Audio files",
                2
            );
            // Without an audio object nothing is moved or downloaded; with one, the pack is
            // prepared first so its files sit in temp before reconciling.
            JSONObject audio = jsonResponse.optJSONObject("audio");
            if (audio != null) {
              preparePackForDownload(AudioAlertDownloadService.this, pack);
              downloadAudioFiles(
                  AudioAlertDownloadService.this,
                  pack,
                  lastModifiedTimestamp,
                  audio
              );
            }
          }
        }
      } catch (JSONException | ParseException e) {
        logger.logError(
            ACTION_NAME + "$" + LanguagePackFetchListener.class.getSimpleName(),
            "onSuccess",
            "Exception while parsing response",
            2,
            e
        );
      }
    }

    /**
     * Skipped entirely once stopped, so a stop does not count as a failure.
     */
    @Override
    public void onFailure(int statusCode, String body) {
      if (closed) {
        return;
      }
      // The id matches the join key in the sync queries, so the pack is skipped until its next
      // attempt time passes.
      recordFailedRequest(
          "language_pack_" + this.pack.languageCode,
          statusCode,
          context
      );
      checkForDroppedRequest(
          AudioAlertDownloadService.this,
          pack
      );
      logger.logError(
          ACTION_NAME + "$" + LanguagePackFetchListener.class.getSimpleName(),
          "onFailure",
          "Language pack sync FAILED!!! : " +
              "Language code: " + pack + "," +
              "Status: " + statusCode + "," +
              "Response: " + body,
          2,
          null
      );
    }

    /**
     * When the failure record is marked as dropped, the pack's live and temp folders and its audio
     * alert rows are removed. The record is deleted and the pack row is reset, so the pack can be
     * fetched from scratch later.
     */
    private void checkForDroppedRequest(
        AudioAlertDownloadService audioAlertDownloadService, LanguagePack
        languagePack) {

      String languageCode = languagePack.languageCode;
      FailedHTTPRequest failedHTTPRequest = audioAlertDownloadService.failedRequestDao
          .getFailedRequest("language_pack_" + languageCode);

      // A record that is not marked dropped stays as it is, and the normal backoff applies.
      if (failedHTTPRequest != null && failedHTTPRequest.dropRequest) {
        File languageDir = new File(
            DeviceUtils.getAudioAlertPath(
                audioAlertDownloadService.context,
                languageCode
            ));
        if (languageDir.exists()) {
          audioAlertDownloadService.deleteRecursively(languageDir);
        }
        File tempDir = new File(
            DeviceUtils.getTempDir(
                audioAlertDownloadService.context,
                languageCode
            ));

        if (tempDir.exists()) {
          audioAlertDownloadService.deleteRecursively(tempDir);
        }
        // Removing the record makes the pack due again in the sync queries.
        audioAlertDownloadService.failedRequestDao
            .deleteFailedRequest(failedHTTPRequest.requestId);

        LanguagePackDaoImpl languagePackDaoImpl =
            (LanguagePackDaoImpl) audioAlertDownloadService.languagePackDao;
        languagePackDaoImpl.db.assertNotSuspendingTransaction();
        // Runs the reset statement for this pack in its own transaction.
        SupportSQLiteStatement statement = languagePackDaoImpl.resetPackStatement.acquire();
        if (languageCode == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, languageCode);
        }
        languagePackDaoImpl.db.beginTransaction();
        try {
          statement.executeUpdateDelete();
          languagePackDaoImpl.db.setTransactionSuccessful();
        } finally {
          languagePackDaoImpl.db.endTransaction();
          languagePackDaoImpl.resetPackStatement.release(statement);
        }

        AudioAlertDaoImpl audioAlertDaoImpl =
            (AudioAlertDaoImpl) audioAlertDownloadService.audioAlertDao;
        audioAlertDaoImpl.__db.assertNotSuspendingTransaction();
        // Deletes every custom_audio_alert row for the language, which matches the deleted
        // folders.
        SupportSQLiteStatement deleteStatement =
            audioAlertDaoImpl.__preparedStmtOfDeleteByLang.acquire();
        if (languageCode == null) {
          deleteStatement.bindNull(1);
        } else {
          deleteStatement.bindString(1, languageCode);
        }
        audioAlertDaoImpl.__db.beginTransaction();
        try {
          deleteStatement.executeUpdateDelete();
          audioAlertDaoImpl.__db.setTransactionSuccessful();
        } finally {
          audioAlertDaoImpl.__db.endTransaction();
          audioAlertDaoImpl.__preparedStmtOfDeleteByLang.release(deleteStatement);
        }
        LMLogger.getInstance(audioAlertDownloadService.context).logMessage(
            ACTION_NAME,
            "checkForDroppedRequest",
            "Language pack download dropped after multiple attempts :" + languageCode,
            3
        );
      }
    }
  }
}
