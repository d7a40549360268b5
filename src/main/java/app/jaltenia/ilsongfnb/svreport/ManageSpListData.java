/*
 * Read-only record of one entry's code, name, address, CEO name and phone number strings, stored
 * as passed. The management adapter shows the name, address and number and hands the number on
 * when it is tapped.
 */
package app.jaltenia.ilsongfnb.svreport;

public class ManageSpListData {

    private String m_sp_code;
    private String m_sp_name;
    private String m_sp_addr;
    private String m_sp_ceo_name;
    private String m_sp_telnum;

    public ManageSpListData(String sp_code, String sp_name, String sp_addr, String sp_ceo_name, String sp_telnum) {

        m_sp_code = sp_code;
        m_sp_name = sp_name;
        m_sp_addr = sp_addr;
        m_sp_ceo_name = sp_ceo_name;
        m_sp_telnum = sp_telnum;
    }

    public String getSpCode() {
        return m_sp_code;
    }

    public String getSpName() {
        return m_sp_name;
    }

    public String getSpAddr() {
        return m_sp_addr;
    }

    public String getSpCeoName() {
        return m_sp_ceo_name;
    }

    public String getSpTelnum() {
        return m_sp_telnum;
    }
}
