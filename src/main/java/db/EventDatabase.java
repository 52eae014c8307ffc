/*
 * Stores events waiting to be sent in one SQLite table, with a kind column that separates the
 * report queue (KIND_EVENT) from the record log (KIND_RECORD_LOG). Each row carries a status: 0
 * ready, 1 in a batch being sent, 2 sent, 3 failed. insert assigns the row id, and updateStatus
 * and delete find rows by that id. For the report queue, prepare returns rows left at status 1 or
 * 3 to 0, and query returns only status-0 rows. All callers share one helper through getInstance.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import sdk.solarengine.SdkContext;

/**
 * The SQLite store of events waiting to be sent, one table for both queues (EventRecord.kind).
 * Every method is synchronized, binds its values as parameters, and logs an error and gives an
 * empty result instead of throwing.
 */
public final class EventDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "analytics_sdk.db";
    /**
     * Raising this version runs onUpgrade, which drops every stored event.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "events";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_EVENT_NAME = "event_name";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_EVENT_ID = "event_id";
    private static final String COLUMN_EVENT_TYPE = "event_type";
    private static final String COLUMN_KIND = "kind";

    /**
     * Replaced by getInstance when the SDK context changes. The instance methods lock on the
     * helper, so an old and a new helper do not share a lock.
     */
    private static EventDatabase instance;

    /**
     * Kept only so getInstance can compare it by identity with the SDK's current context.
     */
    private final Context context;

    private EventDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * The helper over the SDK's current context. A new helper replaces the old one when the SDK
     * was initialized again with another context.
     */
    public static synchronized EventDatabase getInstance() {
        Context current = SdkContext.getInstance().getContext();
        // A null current context keeps the existing helper rather than replacing it.
        if (instance == null || (current != null && current != instance.context)) {
            if (instance != null) {
                // The old helper is closed before the replacement so its database connection is
                // not left open.
                instance.close();
            }
            instance = new EventDatabase(current);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this again after dropping the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DATA + " TEXT, "
                + COLUMN_EVENT_NAME + " TEXT, "
                + COLUMN_STATUS + " INTEGER, "
                + COLUMN_TIMESTAMP + " INTEGER, "
                + COLUMN_EVENT_ID + " TEXT, "
                + COLUMN_EVENT_TYPE + " INTEGER, "
                + COLUMN_KIND + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every unsent row is lost on a version change; no data is migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores the record and sets its id.
     */
    public synchronized void insert(EventRecord record) {
        if (record == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_DATA, record.data);
            values.put(COLUMN_EVENT_NAME, record.eventName);
            values.put(COLUMN_STATUS, record.status);
            values.put(COLUMN_TIMESTAMP, record.timestamp);
            values.put(COLUMN_EVENT_ID, record.eventId);
            values.put(COLUMN_EVENT_TYPE, record.eventType);
            values.put(COLUMN_KIND, record.kind);
            // insertOrThrow throws on failure instead of returning -1. The catch then logs the
            // error and leaves record.id unchanged.
            record.id = getWritableDatabase().insertOrThrow(TABLE, null, values);
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logException(e);
        }
    }

    /**
     * Keeps the newest max record-log rows and deletes the older ones.
     */
    public synchronized void trimRecords(int max) {
        try {
            // Only record-log rows are deleted; report-queue rows are untouched. Example: with max
            // 3 and record-log ids 1 to 5, ids 5, 4 and 3 stay and ids 1 and 2 go. A negative max
            // acts as 0 and removes every record-log row.
            getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE " + COLUMN_KIND + " = ? AND "
                            + COLUMN_ID + " NOT IN (SELECT " + COLUMN_ID + " FROM " + TABLE + " WHERE "
                            + COLUMN_KIND + " = ? ORDER BY " + COLUMN_ID + " DESC LIMIT ?)",
                    new Object[]{EventRecord.KIND_RECORD_LOG, EventRecord.KIND_RECORD_LOG, Math.max(max, 0)});
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logException(e);
        }
    }

    /**
     * Record-log rows that are neither being sent (1) nor sent (2), oldest first.
     */
    public synchronized List<EventRecord> queryRecords(int limit) {
        // Status 0 and 3 rows are both returned, so failed record-log rows are read again without
        // a prepare step.
        return select(COLUMN_KIND + " = ? AND " + COLUMN_STATUS + " NOT IN (1, 2)",
                new String[]{String.valueOf(EventRecord.KIND_RECORD_LOG)}, limit);
    }

    /**
     * As queryRecords, leaving out the row with the given id.
     */
    public synchronized List<EventRecord> queryRecordsExcluding(int limit, long id) {
        return select(COLUMN_KIND + " = ? AND " + COLUMN_STATUS + " NOT IN (1, 2) AND " + COLUMN_ID + " != ?",
                new String[]{String.valueOf(EventRecord.KIND_RECORD_LOG), String.valueOf(id)}, limit);
    }

    /**
     * Sets the status of each record's row, and of the record objects.
     */
    public synchronized void updateStatus(List<EventRecord> records, int status) {
        // Built once and reused for every row in the batch.
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, status);
        eachRow(records, (db, record) -> {
            db.update(TABLE, values, COLUMN_ID + " = ?", new String[]{String.valueOf(record.id)});
            // The object is changed inside the transaction. If a later row throws, the rows roll
            // back but the objects already updated keep the new status.
            record.status = status;
        });
    }

    /**
     * Deletes each record's row.
     */
    public synchronized void delete(List<EventRecord> records) {
        eachRow(records, (db, record) -> db.delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(record.id)}));
    }

    /**
     * Runs the action for each non-null record in one transaction.
     */
    private void eachRow(List<EventRecord> records, BiConsumer<SQLiteDatabase, EventRecord> action) {
        // A null or empty list opens no transaction at all.
        if (records == null || records.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (EventRecord record : records) {
                    if (record != null) {
                        action.accept(db, record);
                    }
                }
                // Marked successful only after every row is done. An exception from any row skips
                // this, so endTransaction rolls the whole batch back and the outer catch logs it.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logException(e);
        }
    }

    /**
     * Puts the oldest limit report-queue rows left at status 1 (an unfinished batch) or 3 (a
     * failed one) back to status 0.
     */
    public synchronized void prepare(int limit) {
        try {
            // Example: with limit 2 and report-queue rows id 4 (status 3), id 6 (status 1) and id
            // 9 (status 3), ids 4 and 6 go back to 0 and id 9 waits for a later call.
            getWritableDatabase().execSQL("UPDATE " + TABLE + " SET " + COLUMN_STATUS + " = 0 WHERE " + COLUMN_ID
                            + " IN (SELECT " + COLUMN_ID + " FROM " + TABLE + " WHERE " + COLUMN_KIND + " = ? AND "
                            + COLUMN_STATUS + " IN (1, 3) ORDER BY " + COLUMN_ID + " ASC LIMIT ?)",
                    new Object[]{EventRecord.KIND_EVENT, Math.max(limit, 0)});
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logException(e);
        }
    }

    /**
     * Report-queue rows at status 0, oldest first.
     */
    public synchronized List<EventRecord> query(int limit) {
        // Rows left at 1 or 3 are not returned until prepare resets them to 0.
        return select(COLUMN_KIND + " = ? AND " + COLUMN_STATUS + " = 0",
                new String[]{String.valueOf(EventRecord.KIND_EVENT)}, limit);
    }

    /**
     * Every report-queue row not yet sent (status other than 2), oldest first.
     */
    public synchronized List<EventRecord> queryAll() {
        // A limit of -1 means no LIMIT clause, so every unsent row is returned, whatever its
        // status other than 2.
        return select(COLUMN_KIND + " = ? AND " + COLUMN_STATUS + " != 2",
                new String[]{String.valueOf(EventRecord.KIND_EVENT)}, -1);
    }

    /**
     * Rows matching the selection in id order, at most limit of them (all for a negative limit).
     */
    private List<EventRecord> select(String selection, String[] args, int limit) {
        List<EventRecord> records = new ArrayList<>();
        // A zero limit returns an empty list without opening the database.
        if (limit == 0) {
            return records;
        }
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + TABLE + " WHERE " + selection + " ORDER BY " + COLUMN_ID + " ASC";
            String[] selectionArgs = args;
            if (limit > 0) {
                // The limit is bound as a parameter. Example: args ["0"] with limit 50 becomes
                // ["0", "50"].
                sql += " LIMIT ?";
                selectionArgs = new String[args.length + 1];
                System.arraycopy(args, 0, selectionArgs, 0, args.length);
                selectionArgs[args.length] = String.valueOf(limit);
            }
            cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                EventRecord record = new EventRecord(
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DATA)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT_NAME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS)),
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIMESTAMP)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT_ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_EVENT_TYPE)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_KIND)));
                // The constructor takes no id, so it is set from the row afterwards; updateStatus
                // and delete depend on it.
                record.id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                records.add(record);
            }
        } catch (Exception e) {
            SdkContext.getInstance().getLogger().logException(e);
            // A failure partway through gives an empty list rather than a partial one.
            records.clear();
        } finally {
            if (cursor != null) {
                // Closed in finally so an exception while reading does not leak the cursor.
                cursor.close();
            }
        }
        return records;
    }
}
