/*
 * Log payload of RegiSno, RegiYN and Note, serialized by LogFactory.
 */
package tw.ralsaren.qrpass.db.dbobject.logtype;

public class SocketPass extends BaseLogType {
    public String RegiSno;
    public String RegiYN;
    public String Note;
}
