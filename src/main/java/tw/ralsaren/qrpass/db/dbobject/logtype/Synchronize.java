package tw.ralsaren.qrpass.db.dbobject.logtype;

/**
 * Project002 同步
 */
public class Synchronize extends BaseLogType {
    /**
     * 主場次編號
     */
    public String ActId;
    /**
     * 場次流水號
     */
    public String CosId;

}
