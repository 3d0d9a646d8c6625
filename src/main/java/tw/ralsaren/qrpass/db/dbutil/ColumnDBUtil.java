/*
 * Stores GetColumn records in the COLUMN_NAME table of the SQLite database shared through
 * DBHelper. createContentValues and getItem map the sixteen GetColumn fields to and from TEXT
 * columns of the same names, so insert and getColumn are mirror paths through them. getColumn
 * scans the whole table but returns a single record, and deleteAll and getCount work on the table
 * as a whole. The table must already exist, created from CREATE_COLUMN_TABLE, before any of these
 * methods runs.
 */
package tw.ralsaren.qrpass.db.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tw.ralsaren.qrpass.db.DBHelper;
import tw.ralsaren.qrpass.object.GetColumn;

public class ColumnDBUtil {

    /**
     * Every query uses this name, but CREATE_COLUMN_TABLE spells the table name as a literal, so
     * the two must be changed together.
     */
    public static final String TABLE_NAME = "COLUMN_NAME";

    /**
     * Builds its column list from the COLUMN constants, so the names here, in createContentValues
     * and in getItem always agree; all sixteen columns are TEXT and none has a key or constraint.
     */
    public static String CREATE_COLUMN_TABLE = "CREATE TABLE COLUMN_NAME (" +
            COLUMN.COL1 + " TEXT, " +
            COLUMN.COL2 + " TEXT, " +
            COLUMN.COL3 + " TEXT, " +
            COLUMN.COL4 + " TEXT, " +
            COLUMN.COL5 + " TEXT, " +
            COLUMN.COL6 + " TEXT, " +
            COLUMN.COL7 + " TEXT, " +
            COLUMN.COL8 + " TEXT, " +
            COLUMN.COL9 + " TEXT, " +
            COLUMN.COL10 + " TEXT, " +
            COLUMN.COL11 + " TEXT, " +
            COLUMN.COL12 + " TEXT, " +
            COLUMN.COL13 + " TEXT, " +
            COLUMN.COL14 + " TEXT, " +
            COLUMN.COL15 + " TEXT, " +
            COLUMN.COL16 + " TEXT) ";

    /**
     * Column names that match the GetColumn field names one for one.
     */
    public static class COLUMN{
        public static final String COL1 = "COL1";
        public static final String COL2 = "COL2";
        public static final String COL3 = "COL3";
        public static final String COL4 = "COL4";
        public static final String COL5 = "COL5";
        public static final String COL6 = "COL6";
        public static final String COL7 = "COL7";
        public static final String COL8 = "COL8";
        public static final String COL9 = "COL9";
        public static final String COL10 = "COL10";
        public static final String COL11 = "COL11";
        public static final String COL12 = "COL12";
        public static final String COL13 = "COL13";
        public static final String COL14 = "COL14";
        public static final String COL15 = "COL15";
        public static final String COL16 = "COL16";

    }

    private Context context;
    private SQLiteDatabase db;

    public ColumnDBUtil(Context context) {
        this.context = context;
        // Takes the database instance that DBHelper shares, so every method here works on the same
        // connection as the other table helpers.
        db = DBHelper.getDatabase(context);
    }

    // 資料庫由DBHelper共用，這裡不關閉
    public void close() {
    }

    public void insert(GetColumn item) {
        db.insert(TABLE_NAME, null, createContentValues(item));
    }

    /**
     * The query has no ORDER BY, and the loop overwrites item for each row, so the last row in
     * cursor order wins: with three rows the third is returned. An empty table returns a new
     * GetColumn with its default field values, never null.
     */
    public GetColumn getColumn() {
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        GetColumn item = new GetColumn();
        while (cursor.moveToNext()) {
            item = getItem(cursor);
        }
        cursor.close();

        return item;
    }

    /**
     * Each field goes to its same-named column; a null field is stored as SQL NULL.
     */
    public ContentValues createContentValues(GetColumn item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN.COL1, item.COL1);
        cv.put(COLUMN.COL2, item.COL2);
        cv.put(COLUMN.COL3, item.COL3);
        cv.put(COLUMN.COL4, item.COL4);
        cv.put(COLUMN.COL5, item.COL5);
        cv.put(COLUMN.COL6, item.COL6);
        cv.put(COLUMN.COL7, item.COL7);
        cv.put(COLUMN.COL8, item.COL8);
        cv.put(COLUMN.COL9, item.COL9);
        cv.put(COLUMN.COL10, item.COL10);
        cv.put(COLUMN.COL11, item.COL11);
        cv.put(COLUMN.COL12, item.COL12);
        cv.put(COLUMN.COL13, item.COL13);
        cv.put(COLUMN.COL14, item.COL14);
        cv.put(COLUMN.COL15, item.COL15);
        cv.put(COLUMN.COL16, item.COL16);
        return cv;
    }

    /**
     * The cursor must already sit on a row. Columns are looked up by name, so the column order in
     * the table does not matter.
     */
    public GetColumn getItem(Cursor cursor) {
        GetColumn item = new GetColumn();
        item.COL1 = cursor.getString(cursor.getColumnIndex(COLUMN.COL1));
        item.COL2 = cursor.getString(cursor.getColumnIndex(COLUMN.COL2));
        item.COL3 = cursor.getString(cursor.getColumnIndex(COLUMN.COL3));
        item.COL4 = cursor.getString(cursor.getColumnIndex(COLUMN.COL4));
        item.COL5 = cursor.getString(cursor.getColumnIndex(COLUMN.COL5));
        item.COL6 = cursor.getString(cursor.getColumnIndex(COLUMN.COL6));
        item.COL7 = cursor.getString(cursor.getColumnIndex(COLUMN.COL7));
        item.COL8 = cursor.getString(cursor.getColumnIndex(COLUMN.COL8));
        item.COL9 = cursor.getString(cursor.getColumnIndex(COLUMN.COL9));
        item.COL10 = cursor.getString(cursor.getColumnIndex(COLUMN.COL10));
        item.COL11 = cursor.getString(cursor.getColumnIndex(COLUMN.COL11));
        item.COL12 = cursor.getString(cursor.getColumnIndex(COLUMN.COL12));
        item.COL13 = cursor.getString(cursor.getColumnIndex(COLUMN.COL13));
        item.COL14 = cursor.getString(cursor.getColumnIndex(COLUMN.COL14));
        item.COL15 = cursor.getString(cursor.getColumnIndex(COLUMN.COL15));
        item.COL16 = cursor.getString(cursor.getColumnIndex(COLUMN.COL16));

        return item;
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    public int getCount() {
        // COUNT(*) yields one row even for an empty table; the 0 default covers a cursor that
        // returns none.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        int count = 0;
        if (cursor.moveToNext())
            count = cursor.getInt(0);
        cursor.close();

        return count;
    }

}
