/*
 * Room data access for trip and trip_metadata rows: it updates distance and stop time, finishes a
 * trip, reads a trip, and sets upload flags or state. Metadata is inserted with replace on
 * conflict. insertTrip and deleteTripById are written by hand: they reach the generated
 * TripDaoImpl's database, insert adapter and prepared delete statement, and run them inside a
 * transaction.
 */
package dalladex.lib;

import android.database.sqlite.SQLiteFullException;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.sqlite.db.SupportSQLiteStatement;

@Dao
public abstract class TripDao {

    @Query("update trip set trip_distance = :distance, trip_stop_time = :endTimestamp where trip_id = :tripId")
    public abstract void updateTripDistance(String tripId, float distance, long endTimestamp);

    /**
     * Setting finished to 1 is what lets the pending-upload queries pick up a trip in either
     * upload state.
     */
    @Query("update trip set finished = 1, trip_stop_time = :stopTime, trip_distance = :distance, event_count = :eventCount where trip_id = :tripId")
    public abstract void finishTrip(String tripId, long stopTime, float distance, int eventCount);

    @Nullable
    @Query("select * from trip where trip_id = :tripId")
    public abstract Trip getTrip(String tripId) throws SQLiteFullException;

    /**
     * The pending-upload queries need should_upload to be 1, so this makes the trip eligible, and
     * clearUploadFlags makes it ineligible again.
     */
    @Query("update trip_metadata set should_upload = 1, should_upload_post_upload_stats = 1 where id = :tripId")
    public abstract void markForUpload(String tripId);

    @Query("update trip_metadata set upload_state = :uploadState where id = :tripId")
    public abstract void updateUploadState(String tripId, @TripMetadata.UploadStates int uploadState) throws SQLiteFullException;

    /**
     * REPLACE deletes any row with the same key and inserts this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTripMetadata(TripMetadata data) throws SQLiteFullException;

    @Query("update trip_metadata set should_do_continuous_update = 0 where id = :tripId")
    public abstract void disableContinuousUpdate(String tripId) throws SQLiteFullException;

    @Query("update trip_metadata set should_upload = 0, should_upload_post_upload_stats = 0 where id = :tripId")
    public abstract void clearUploadFlags(String tripId) throws SQLiteFullException;

    // Runs against the Room-generated implementation.
    public void insertTrip(Trip trip) {
        // This works only on the generated TripDaoImpl; any other subclass fails the cast. The
        // insert commits only if it completes, and if it throws, endTransaction rolls it back.
        TripDaoImpl impl = (TripDaoImpl) this;
        impl.database.assertNotSuspendingTransaction();
        impl.database.beginTransaction();
        try {
            impl.tripInsertionAdapter.insert(trip);
            impl.database.setTransactionSuccessful();
        } finally {
            impl.database.endTransaction();
        }
    }

    // Runs against the Room-generated implementation.
    public void deleteTripById(String tripId) {
        // The cast works only on the generated TripDaoImpl, as in insertTrip.
        TripDaoImpl impl = (TripDaoImpl) this;
        impl.database.assertNotSuspendingTransaction();
        // The prepared statement is shared, so it is acquired here and must be released in the
        // finally block.
        SupportSQLiteStatement statement = impl.deleteTripByIdStatement.acquire();
        // A null id is bound as SQL NULL rather than throwing.
        if (tripId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, tripId);
        }
        impl.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            impl.database.setTransactionSuccessful();
        } finally {
            impl.database.endTransaction();
            // The statement goes back to the shared pool after the transaction ends, even if the
            // delete threw.
            impl.deleteTripByIdStatement.release(statement);
        }
    }
}
