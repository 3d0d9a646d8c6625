/*
 * Log payload carrying only a RegiSno, logged under type SearchClick.
 */
package tw.ralsaren.qrpass.db.dbobject.logtype;

public class SearchClick extends BaseLogType {
    public String RegiSno;

}
