/*
 * Log payload; unlike STYPE1, a null CosId is omitted from the JSON.
 */
package tw.ralsaren.qrpass.db.dbobject.logtype;

public class STYPE3 extends BaseLogType {
    /**
     * 讀取者UID
     */
    public String UID;
    /**
     * 票種資訊
     */
    public String ActId;
    public String CosId;
}
