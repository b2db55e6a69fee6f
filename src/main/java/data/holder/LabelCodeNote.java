/*
 * A mutable holder of three strings and a long ts, all empty or zero by default.
 */
package data.holder;

public class LabelCodeNote {
    public String label = "";
    public String code = "";
    public String note = "";
    public long ts = 0L;
}
