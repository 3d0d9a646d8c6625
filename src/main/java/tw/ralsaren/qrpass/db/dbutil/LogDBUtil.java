/*
 * Keeps a log of actions in the LOG_DATA table of the database shared through DBHelper, and
 * exports it as JSON text. createContentValues and getItem map LogData to and from the three
 * columns. insert writes one entry, getAllItemToString turns every entry into one JSON array, and
 * deleteAll empties the table.
 */
package tw.ralsaren.qrpass.db.dbutil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.ralsaren.qrpass.db.DBHelper;
import tw.ralsaren.qrpass.db.dbobject.LogData;

public class LogDBUtil {

    public static final String TABLE_NAME = "LOG_DATA";
    // 建立紀錄表格的SQL指令
    public static String CREATE_TABLE = "CREATE TABLE LOG_DATA (" +
            COLUMN.Action + " TEXT, " +
            COLUMN.ActionType + " TEXT, " +
            COLUMN.CreateTime + " Long) ";


    public static class COLUMN {
        public static final String Action = "Action";
        public static final String ActionType = "ActionType";
        public static final String CreateTime = "CreateTime";
    }

    private Context context;
    private SQLiteDatabase db;

    public LogDBUtil(Context context) {
        this.context = context;
        db = DBHelper.getDatabase(context);
    }

    public void insert(LogData item) {
        db.insert(TABLE_NAME, null, createContentValues(item));
    }

    /**
     * Rows come out oldest CreateTime first, and each becomes an object with ActionType,
     * CreateTime and Action, where Action is parsed back into a nested JSON object. A row whose
     * Action text is not a JSON object throws inside the try and is left out of the array, so the
     * output can hold fewer entries than the table.
     */
    public String getAllItemToString() {
        JSONArray jsonArray = new JSONArray();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN.CreateTime, null);
        while (cursor.moveToNext()) {
            LogData logData = getItem(cursor);
            try {
                JSONObject allJsonObject = new JSONObject();
                allJsonObject.put("ActionType", logData.ActionType);
                allJsonObject.put("CreateTime", logData.CreateTime);
                allJsonObject.put("Action", new JSONObject(logData.Action));
                jsonArray.put(allJsonObject);
            } catch (Exception e) {

            }
        }
        cursor.close();
        return jsonArray.toString();
    }

    public ContentValues createContentValues(LogData item) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN.CreateTime, item.CreateTime);
        // A null or empty Action is stored as "{}" so that getAllItemToString can still parse it;
        // such an entry exports as "Action":{}.
        String Action = "{}";
        if (!TextUtils.isEmpty(item.Action))
            Action = item.Action;
        cv.put(COLUMN.Action, Action);
        cv.put(COLUMN.ActionType, item.ActionType);
        return cv;
    }

    /**
     * Reads the three columns by name from the row the cursor is on; the cursor must already be
     * positioned on a row.
     */
    public LogData getItem(Cursor cursor) {
        LogData item = new LogData();
        item.ActionType = cursor.getString(cursor.getColumnIndex(COLUMN.ActionType));
        item.Action = cursor.getString(cursor.getColumnIndex(COLUMN.Action));
        item.CreateTime = cursor.getLong(cursor.getColumnIndex(COLUMN.CreateTime));
        return item;
    }

    public void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

}
