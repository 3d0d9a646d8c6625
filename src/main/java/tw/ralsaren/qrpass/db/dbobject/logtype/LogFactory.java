/*
 * Turns a BaseLogType into a LogData stamped with the current time, with the subclass's simple
 * name as its type and the object serialized to JSON by Gson. Saving and clearing are not done
 * here: each call only adds a quest to the log queue held by QuestHelper.
 */
package tw.ralsaren.qrpass.db.dbobject.logtype;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import tw.ralsaren.qrpass.db.dbobject.LogData;
import tw.ralsaren.qrpass.db.dbquest.ClearLogQuest;
import tw.ralsaren.qrpass.db.dbquest.SaveLogQuest;
import tw.ralsaren.qrpass.db.dbquest_core.QuestHelper;

public class LogFactory {
    /**
     * 建立Log
     * @param logType BaseLogType
     * @return LogData
     */
    public static LogData buildLog(BaseLogType logType)
    {
        LogData logData = new LogData();
        logData.CreateTime = System.currentTimeMillis();
        Log.e("Project004","get CreateTime : " + logData.CreateTime );
        // The runtime class name is used, so an Error instance gives "Error". Gson leaves out null
        // fields by default, so unset values are missing from Action.
        logData.ActionType = logType.getClass().getSimpleName();
        Log.e("Project004","get ActionType : " + logData.ActionType );
        logData.Action = new Gson().toJson(logType);
        Log.e("Project004","get Action : " + logData.Action );
        return logData;
    }

    /**
     * 紀錄錯誤訊息
     * @param context Context
     * @param errorString 錯誤訊息
     */
    public static void saveErrorLog(Context context, String errorString)
    {
        Error error = new Error();
        error.Message = errorString;
        LogData logData = buildLog(error);
        saveLog(context, logData);
    }

    /**
     * 紀錄Log
     * @param context Context
     * @param logData LogData
     */
    public static void saveLog(Context context, LogData logData)
    {
        // The quest gets the application context, so a request waiting in the queue holds no
        // Activity.
        SaveLogQuest saveLogQuest = new SaveLogQuest(context.getApplicationContext());
        saveLogQuest.setData(logData);
        QuestHelper.shareInstance().getLogQueue().add(saveLogQuest);
    }

    /**
     * 清空Log
     * @param context Context
     */
    public static void clearLog(Context context)
    {
        ClearLogQuest clearLogQuest = new ClearLogQuest(context.getApplicationContext());
        QuestHelper.shareInstance().getLogQueue().add(clearLogQuest);
    }
}
