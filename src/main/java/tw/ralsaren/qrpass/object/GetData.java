/*
 * Extends the column set with check-in state: a status code, a time, a code string, message fields
 * and the check-in type.
 */
package tw.ralsaren.qrpass.object;

public class GetData extends GetColumn {
    public String RegiYN="";//0:尚未報到，1:報到成功，2:公關報到，3:時間限制無法報到，4:代碼格式錯誤，5:注意新生身分，6:無優惠身分，7:條碼重復，8:項目無法報到
    public long RegiTime;
    public String VCode="";
    public String sms="";
    public String alert="";
    public String chkin_type="M";//F:同步掃描，C非同步掃描，M：手動掃描

    public enum CHK_TYPE{
        C,F,M
    }
}
