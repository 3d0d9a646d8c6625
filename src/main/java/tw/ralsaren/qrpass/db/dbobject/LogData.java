/*
 * Plain record of one log entry: its time, type name and action text.
 */
package tw.ralsaren.qrpass.db.dbobject;

public class LogData {
    /**
     * 產生時間
     */
    public long CreateTime;
    public String ActionType;
    public String Action;
}
