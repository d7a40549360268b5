/*
 * Read-only record of a code, a name, a date and an estimate string, all stored as passed; the
 * estimate adapter shows the name, date and estimate but does not read the code.
 */
package app.jaltenia.ilsongfnb.svreport;

public class EstimateSpListData {

    private String m_sp_code;
    private String m_sp_name;
    private String m_date;
    private String m_estimate;

    public EstimateSpListData(String sp_code, String sp_name, String date, String estimate) {

        m_sp_code = sp_code;
        m_sp_name = sp_name;
        m_date = date;
        m_estimate = estimate;
    }

    public String getSpCode() {
        return m_sp_code;
    }

    public String getSpName() {
        return m_sp_name;
    }

    public String getDate() {
        return m_date;
    }

    public String getEstimate() {
        return m_estimate;
    }
}
