/*
 * Holds counts of registered and unregistered records and their total.
 */
package tw.ralsaren.qrpass.db.dbobject;

public class DataDbStatistic {
    /**
     * 已報到筆數
     */
    public int registerCount;
    /**
     * 未報到筆數
     */
    public int unregisterCount;
    /**
     * 所有報到筆數
     */
    public int total;
}
