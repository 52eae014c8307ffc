package db;

/**
 * One stored event row: the event JSON text and the fields the senders select on. kind tells whose
 * queue the row is in, status where it stands (0 new, 1 being sent, 2 sent, 3 failed).
 */
public class EventRecord {

    /** Rows of the report queue, written by EventPropertyHelper.finishEvent. */
    public static final int KIND_EVENT = 100;

    /** Rows of RecordLogService's SDK record logs. */
    public static final int KIND_RECORD_LOG = 101;

    /** The row id, set by EventDatabase.insert; 0 for a record never stored. */
    public long id;
    public String data;
    public String eventName;
    public int status;
    public long timestamp;
    public String eventId;
    public int eventType;
    public int kind;

    public EventRecord(String data, String eventName, int status, long timestamp, String eventId, int eventType,
                       int kind) {
        this.data = data;
        this.eventName = eventName;
        this.status = status;
        this.timestamp = timestamp;
        this.eventId = eventId;
        this.eventType = eventType;
        this.kind = kind;
    }
}
