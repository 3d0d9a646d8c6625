/*
 * Same fields as STYPE1; CosId defaults to "", so it always appears.
 */
package tw.ralsaren.qrpass.db.dbobject.logtype;

public class STYPE2 extends BaseLogType {
    /**
     * 讀取者UID
     */
    public String UID;
    /**
     * 活動ID
     */
    public String ActId;
    /**
     * 場次流水號
     */
    public String CosId = "";
}
