/*
 * Holds one debt row, made of a code, a display name and a debt amount kept as text, and can be
 * serialized whole.
 */
package app.jaltenia.ilsongfnb.unique;

import java.io.Serializable;

public class DebtListData implements Serializable {

    public String m_tp_code;
    public String m_tp_name;
    public String m_debt;


    public DebtListData(String m_tp_code,String m_tp_name,String m_debt ){
        this.m_tp_code = m_tp_code;
        this.m_tp_name = m_tp_name;
        this.m_debt = m_debt;
    }

}
