package tw.ralsaren.qrpass.db.dbobject.logtype;

/**
 * Project004 錯誤紀錄
 */
public class Error extends BaseLogType {
    /**
     * 錯誤訊息
     */
    public String Message;
}
