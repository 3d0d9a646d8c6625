/*
 * Holds one search result row: title, detail text, a telephone flag and a Runnable.
 */
package tw.ralsaren.qrpass.object;

public class SearchDetail {
    public String title;
    public boolean isTele=false;
    public String detail;
    public Runnable clickRun;
}
