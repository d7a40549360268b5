/*
 * Immutable pair of a date and an estimate string, both stored as given and read by the day-list
 * adapter to fill each row.
 */
package app.jaltenia.ilsongfnb.svreport;

public class CheckDayListData {

    private String m_date;
    private String m_estimate;

    public CheckDayListData(String date, String estimate) {

        this.m_date = date;
        this.m_estimate = estimate;
    }

    public String getDate() {

        return m_date;
    }

    public String getEstimate() {

        return m_estimate;
    }
}
