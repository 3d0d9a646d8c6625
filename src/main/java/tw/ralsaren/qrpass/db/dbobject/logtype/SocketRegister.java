/*
 * Log payload of UID, ActId and CosId, with no default values.
 */
package tw.ralsaren.qrpass.db.dbobject.logtype;

public class SocketRegister extends BaseLogType {
    public String UID;
    public String ActId;
    public String CosId;
}
