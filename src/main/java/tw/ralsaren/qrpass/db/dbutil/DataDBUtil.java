/*
 * Reads and writes GetData records in the USER_DATA table of the database shared through DBHelper.
 * createContentValues and getItem map the sixteen COL fields and the registration fields
 * (RegiTime, RegiYN, VCode, sms, alert, chkin_type) to and from same-named columns, and every
 * insert, lookup and listing goes through that pair. COL1 serves as the lookup id and VCode as a
 * second key, though the table declares neither as unique. The transaction helpers let a caller
 * wrap a batch of inserts or replaces in one commit.
 */
package tw.ralsaren.qrpass.db.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import tw.ralsaren.qrpass.db.DBHelper;
import tw.ralsaren.qrpass.object.GetData;

public class DataDBUtil {

    /**
     * Every query uses this name, but CREATE_TABLE spells USER_DATA as a literal, so the two must
     * be changed together.
     */
    public static final String TABLE_NAME = "USER_DATA";
    // 建立使用者資料表格的SQL指令
    public static String CREATE_TABLE = "CREATE TABLE USER_DATA (" +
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
            COLUMN.COL16 + " TEXT, " +
            COLUMN.RegiTime + " Long, " +
            COLUMN.RegiYN + " TEXT, " +
            COLUMN.VCode + " TEXT, " +
            COLUMN.sms + " TEXT, " +
            COLUMN.alert + " TEXT," +
            COLUMN.chkin_type + " TEXT) ";


    /**
     * Column names that match GetData's fields; chkin_type maps to "Chkin_type", and since SQLite
     * column names ignore case, that still refers to the same column.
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
        public static final String RegiTime  = "RegiTime";
        public static final String RegiYN = "RegiYN";
        public static final String VCode = "VCode";
        public static final String sms = "sms";
        public static final String alert = "alert";
        public static final String chkin_type = "Chkin_type";
    }

    private Context context;
    private SQLiteDatabase db;

    public DataDBUtil(Context context) {
        this.context = context;
        // Shares DBHelper's database instance, so a transaction opened here covers writes made
        // through the other helpers on the same thread.
        db = DBHelper.getDatabase(context);
    }

    // 資料庫由DBHelper共用，這裡不關閉
    public void close() {
    }

    /**
     * Call order is beginTransaction, then the writes, then setTransactionSuccessful, then
     * endTransaction; each helper does nothing when db is null.
     */
    public void beginTransaction(){
        if(db!=null){
            db.beginTransaction();
        }
    }
    /**
     * Marks the open transaction for commit; without this call, endTransaction rolls back every
     * write made since beginTransaction.
     */
    public void setTransactionSuccessful(){
        if(db!=null){
            db.setTransactionSuccessful();
        }
    }
    /**
     * Ends the transaction, committing it only if setTransactionSuccessful ran; it should run even
     * when a write throws, so the database does not stay locked in a transaction.
     */
    public void endTransaction(){
        if(db!=null){
            db.endTransaction();
        }
    }
    public void insert(GetData item) {
        db.insert(TABLE_NAME, null, createContentValues(item));

    }

    /**
     * Uses SQLite INSERT OR REPLACE, which overwrites a row only when a uniqueness constraint
     * conflicts; otherwise it adds a new row, just like insert.
     */
    public void replace(GetData item) {
        db.replace(TABLE_NAME, null, createContentValues(item));

    }

    /**
     * Deletes every row whose COL1 equals ID, because COL1 is not declared unique.
     */
    public void delete(String ID) {
        db.delete(TABLE_NAME, COLUMN.COL1 + "=?", new String[] { ID });

    }

    /**
     * Returns the number of rows whose COL1 equals ID: 0 means absent, and a value above 1 means
     * duplicates.
     */
    public int haveData(String ID) {
        int result=0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN.COL1 + " = ?", new String[]{ID});

        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the first row matched, with no ORDER BY, or null when none matches.
     */
    public GetData searchByID(String id) {

        GetData item = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN.COL1 + " = ?", new String[]{id});
        if (cursor.moveToNext()) {
            item = getItem(cursor);
        }
        cursor.close();

        return item;
    }
    /**
     * Like searchByID, but keyed on VCode: the first match, or null.
     */
    public GetData searchByVCode(String vcode) {

        GetData item = null;
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN.VCode + " = ?", new String[]{vcode});
        if (cursor.moveToNext()) {
            item = getItem(cursor);
        }
        cursor.close();

        return item;
    }

    public ArrayList<GetData> likeByParams(String cdpt, String pw) {

        // Wraps each input in % for a substring match, so "A1" becomes "%A1%"; any % or _ inside
        // the input also acts as a LIKE wildcard.
        String param1 = "%"+cdpt +"%";
        String param2 = "%"+pw+"%";
        // cdpt is matched against COL1 and COL3 and pw against COL2 and COL4, joined by OR, so a
        // row is returned if any one of the four contains its pattern.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN.COL1 + " LIKE ? OR " + COLUMN.COL2 + " LIKE ? OR " + COLUMN.COL3 + " LIKE ? OR " + COLUMN.COL4 + " LIKE ?", new String[]{param1,param2,param1,param2});
        ArrayList<GetData> alldata = new ArrayList<GetData>();
        while (cursor.moveToNext()) {
            alldata.add(getItem(cursor));
        }
        cursor.close();
        return alldata;
    }

    public ArrayList<GetData> getAllItem() {
        ArrayList<GetData> alldata = new ArrayList<GetData>();
        // Sorted by COL1 in ascending text order, so "10" comes before "9".
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN.COL1, null);
        while (cursor.moveToNext()) {
            alldata.add(getItem(cursor));
        }
        cursor.close();
        return alldata;
    }

    /**
     * Every field, including RegiTime, goes to its same-named column; null String fields are
     * stored as SQL NULL.
     */
    public ContentValues createContentValues(GetData item) {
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
        cv.put(COLUMN.RegiTime, item.RegiTime);
        cv.put(COLUMN.RegiYN, item.RegiYN);
        cv.put(COLUMN.VCode, item.VCode);
        cv.put(COLUMN.sms, item.sms);
        cv.put(COLUMN.alert,item.alert);
        cv.put(COLUMN.chkin_type,item.chkin_type);
        return cv;
    }

    /**
     * The cursor must sit on a row, and the query must have selected all twenty-two columns, as
     * the SELECT * queries here do; each value is read by name, so column order does not matter.
     */
    public GetData getItem(Cursor cursor) {
        GetData item = new GetData();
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
        item.RegiTime = cursor.getLong(cursor.getColumnIndex(COLUMN.RegiTime));
        item.RegiYN = cursor.getString(cursor.getColumnIndex(COLUMN.RegiYN));
        item.VCode = cursor.getString(cursor.getColumnIndex(COLUMN.VCode));
        item.sms = cursor.getString(cursor.getColumnIndex(COLUMN.sms));
        item.alert = cursor.getString(cursor.getColumnIndex(COLUMN.alert));
        item.chkin_type = cursor.getString(cursor.getColumnIndex(COLUMN.chkin_type));
        return item;
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    public int getRegisterCount() {
        // Counts rows whose RegiTime is not 0; under SQL's NULL rules, a row whose RegiTime is
        // NULL also fails this test and is not counted.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE " + COLUMN.RegiTime + " !=0", null);
        int count = 0;
        if (cursor.moveToNext())
            count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    public int getCount() {
        // COUNT(*) yields one row even when the table is empty, so this returns 0 for an empty
        // table.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME, null);
        int count = 0;
        if (cursor.moveToNext())
            count = cursor.getInt(0);
        cursor.close();

        return count;
    }

}
