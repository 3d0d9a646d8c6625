/*
 * Plain data holder for an app version number, a blocking message and an app URL.
 */
package tw.ralsaren.qrpass.object;

public class AppVersion {
    public int VersionNum;
    public String BlockMessage;
    public String APPURL;
}
