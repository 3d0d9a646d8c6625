/*
 * Opens one shared SQLite database for the app through a lazily created SQLiteOpenHelper singleton
 * bound to the application context. getDatabase returns a single writable connection and reopens
 * it if it was closed; closeDatabase closes it and clears the reference. On first creation four
 * tables are built, and an upgrade drops all four and rebuilds them.
 */
package tw.ralsaren.qrpass.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tw.ralsaren.qrpass.db.dbutil.ColumnDBUtil;
import tw.ralsaren.qrpass.db.dbutil.DataDBUtil;
import tw.ralsaren.qrpass.db.dbutil.LogDBUtil;
import tw.ralsaren.qrpass.db.dbutil.SyncronizeDBUtil;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DBName = "ezconf2017.db";
    private static final int DBVersion = 2;

    private static DBHelper sInstance;

    private static SQLiteDatabase database;

    private static synchronized void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
    }

    public static DBHelper getInstance(Context context) {
        // The unlocked null check skips the lock on later calls. createInstance checks again under
        // the lock, so two racing first calls still make only one helper.
        if (sInstance == null) {
            createInstance(context);
        }
        return sInstance;
    }

    public static synchronized SQLiteDatabase getDatabase(Context context)
    {
        if (database == null || !database.isOpen())
        {
            database = getInstance(context).getWritableDatabase();
        }
        return database;
    }

    public static synchronized void closeDatabase(Context context)
    {
        if (database != null && database.isOpen())
        {
            database.close();
        }
        database = null;
    }

    private DBHelper(Context context) {
        super(context, DBName, null, DBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ColumnDBUtil.CREATE_COLUMN_TABLE);

        db.execSQL(DataDBUtil.CREATE_TABLE);

        db.execSQL(SyncronizeDBUtil.CREATE_TABLE);

        db.execSQL(LogDBUtil.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped and then recreated through onCreate, so raising DBVersion
        // discards every row stored in them.
        db.execSQL("DROP TABLE IF EXISTS COLUMN_NAME");
        db.execSQL("DROP TABLE IF EXISTS USER_DATA");
        db.execSQL("DROP TABLE IF EXISTS SYNCRONIZE_DATA");
        db.execSQL("DROP TABLE IF EXISTS LOG_DATA");
        onCreate(db);
    }
}
