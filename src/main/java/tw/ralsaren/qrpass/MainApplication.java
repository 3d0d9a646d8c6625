/*
 * Runs once when the process starts: it creates the sound, database-quest and socket-sync
 * singletons so that activities can use them. On termination it closes the database.
 */
package tw.ralsaren.qrpass;

import android.app.Application;

import tw.ralsaren.qrpass.db.DBHelper;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;
import tw.ralsaren.qrpass.util.SocketSyncCenter;
import tw.ralsaren.qrpass.util.SoundFactory;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SoundFactory.getInstance(getApplicationContext());
        QuestHelper.shareInstance();
        SocketSyncCenter.initInstance(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        DBHelper.closeDatabase(MainApplication.this);
        super.onTerminate();
    }
}
