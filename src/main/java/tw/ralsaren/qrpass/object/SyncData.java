/*
 * Sync record whose fields are all strings, including RegiTime and Chkin_type.
 */
package tw.ralsaren.qrpass.object;

public class SyncData {
    public String COL1;
    public String COL5;
    public String RegiYN;
    public String RegiTime;
    public String Chkin_type;
}
