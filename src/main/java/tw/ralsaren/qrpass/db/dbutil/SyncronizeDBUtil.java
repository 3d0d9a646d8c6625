/*
 * Queues record IDs, each with a scan type, in a two-column SQLite table on the database that
 * DBHelper returns for the context. insert and replace store the COL1 value of a GetData object as
 * the ID. delete drops the rows for one ID, and deleteAll empties the queue. searchAllData pairs
 * each queued ID with its USER_DATA row and turns the joined rows into SyncData items through
 * getItem, while getCount reports how many rows are queued.
 */
package tw.ralsaren.qrpass.db.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.ralsaren.qrpass.db.DBHelper;
import tw.ralsaren.qrpass.object.GetData;
import tw.ralsaren.qrpass.object.SyncData;

public class SyncronizeDBUtil {

    public static final String TABLE_NAME = "SYNCRONIZE_DATA";
    /**
     * The table has no key or unique constraint, so the same ID can be queued more than once.
     */
    public static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " " +
                "(" +
                COLUMN.ID + " TEXT, " +
                COLUMN.SCAN_TYPE + " TEXT" +
                ") ";

    public static class COLUMN {
        public static final String ID = "ID";
        public static final String SCAN_TYPE = "SCAN_TYPE";
    }

    private Context context;
    private SQLiteDatabase db;

    private SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public SyncronizeDBUtil(Context context) {
        this.context = context;
        db = DBHelper.getDatabase(context);
    }

    public void insert(GetData getData, String scan_type) {
        db.insert(TABLE_NAME, null, createContentValues(getData, scan_type));
    }

    public void replace(GetData getData, String scan_type) {
        db.replace(TABLE_NAME, null, createContentValues(getData, scan_type));
    }

    /**
     * Removes every row whose ID matches, including repeats of the same ID.
     */
    public void delete(String id) {
        db.delete(TABLE_NAME, COLUMN.ID + "=?", new String[]{id});
    }

    public ArrayList<SyncData> searchAllData() {
        ArrayList<SyncData> result = new ArrayList<>();

        // joins the queued IDs with their user rows
        Cursor c = db.rawQuery("SELECT t1.COL1, t1.COL5" +
                ", t1.RegiYN, t1.RegiTime" +
                ", t1.Chkin_type" +
                ", t2." + COLUMN.ID +
                " FROM USER_DATA t1 " +
                ", " + TABLE_NAME + " t2" +
                " WHERE t1.COL1= t2." + COLUMN.ID, null);
        // The inner join leaves out queued IDs that have no matching USER_DATA row, and an ID
        // queued twice yields two items.
        while (c.moveToNext()) {
            result.add(getItem(c));
        }
        c.close();
        return result;
    }

    public ContentValues createContentValues(GetData getData, String scna_type) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN.ID, getData.COL1);
        cv.put(COLUMN.SCAN_TYPE, scna_type);
        return cv;
    }

    public SyncData getItem(Cursor c) {
        SyncData tmp = new SyncData();
        tmp.COL1 = c.getString(c.getColumnIndex("COL1"));
        tmp.COL5 = c.getString(c.getColumnIndex("COL5"));
        tmp.Chkin_type = c.getString(c.getColumnIndex("Chkin_type"));
        // RegiTime is read as epoch milliseconds. Zero or less becomes an empty string, so 0 gives
        // "". Any other value is formatted with spf in the device's default time zone.
        long RegiTime = c.getLong(c.getColumnIndex("RegiTime"));
        tmp.RegiTime = RegiTime > 0 ? spf.format(new Date(RegiTime)) : "";
        tmp.RegiYN = c.getString(c.getColumnIndex("RegiYN"));
        return tmp;
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    public int getCount() {
        int result = 0;
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        // COUNT(*) returns exactly one row even on an empty table, so the result is 0 in that
        // case.
        if (c.moveToNext()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    public void close() {
    }
}
