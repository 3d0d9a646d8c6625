package tw.ralsaren.qrpass.db.dbobject.logtype;

/**
 * Project004 快速報到
 */
public class FastScan extends BaseLogType {
    /**
     * 報到流水號
     */
    public String RegiSno;
    /**
     * 是否報到 Y/N
     */
    public String RegiYN;
    /**
     * 補充訊息
     */
    public String Alert;
    /**
     * 登入狀態訊息
     */
    public String Note;
}
