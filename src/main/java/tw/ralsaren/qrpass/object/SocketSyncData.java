/*
 * Record for socket sync; chkin_type defaults to "M", the name of CHK_TYPE.M.
 */
package tw.ralsaren.qrpass.object;

public class SocketSyncData {
    public String COL1;
    public String COL5; //個資
    public String RegiYN;
    public String VCode="";
    public long RegiTime;
    public String chkin_type= GetData.CHK_TYPE.M.name();
}
