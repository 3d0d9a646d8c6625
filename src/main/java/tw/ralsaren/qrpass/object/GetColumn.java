/*
 * Carries sixteen generically named string columns, COL1 through COL16, each starting as an empty
 * string rather than null; GetData builds on it.
 */
package tw.ralsaren.qrpass.object;

public class GetColumn {
    public String COL1="";
    public String COL2="";
    public String COL3="";
    public String COL4="";
    public String COL5="";
    public String COL6="";
    public String COL7="";
    public String COL8="";
    public String COL9="";
    public String COL10="";
    public String COL11="";
    public String COL12="";
    public String COL13="";
    public String COL14="";
    public String COL15="";
    public String COL16="";
}
