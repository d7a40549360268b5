/*
 * Holds one periodic order's idx, name, tp_code and tp_name; being Serializable it can be passed
 * as an Intent or Bundle extra.
 */
package app.jaltenia.ilsongfnb.unique;

import java.io.Serializable;

public class PeriodicOrderListData implements Serializable {
    public String m_idx;
    public String m_order_name;
    public String m_tp_code;
    public String m_tp_name;

    /**
     * Arguments come as idx, tp_code, tp_name, order_name, unlike the field order.
     */
    public PeriodicOrderListData(String idx, String tp_code, String tp_name, String order_name) {
        this.m_idx = idx;
        this.m_tp_code = tp_code;
        this.m_tp_name = tp_name;
        this.m_order_name = order_name;
    }
}
