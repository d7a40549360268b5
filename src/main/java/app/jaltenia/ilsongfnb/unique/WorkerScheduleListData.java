/*
 * Holds one worker's id, name and a week of per-day schedule strings with selection flags, in the
 * shape WorkerScheduleDayListAdapter reads.
 */
package app.jaltenia.ilsongfnb.unique;

public class WorkerScheduleListData {

    public String   m_userid;
    public String   m_username;
    public String[] m_dayWeek_extratime = new String[7];
    /**
     * Boxed Booleans, so an element can be null; the adapter compares each one with true, which
     * unboxes it.
     */
    public Boolean[] m_select_day       = new Boolean[7];

    /**
     * Spreads the fourteen per-day arguments into two arrays indexed 0 for Sunday through 6 for
     * Saturday, the order of the adapter's cells. Values are stored as given; the adapter treats
     * "", "x" and "0" as markers.
     */
    public  WorkerScheduleListData(String userid, String username, String m_Sunday_extratime, String m_Monday_extratime, String m_Tuesday_extratime,
                                   String m_Wednesday_extratime, String m_Thursday_extratime, String m_Friday_extratime, String m_Saturday_extratime,
                                   Boolean m_Sunday_select, Boolean m_Monday_select, Boolean m_Tuesday_select, Boolean m_Wednesday_select,
                                   Boolean m_Thursday_select, Boolean m_Friday_select, Boolean m_Saturday_select)
    {
        m_userid       = userid;
        m_username     = username;

        m_dayWeek_extratime[0] = m_Sunday_extratime; //일요일
        m_dayWeek_extratime[1] = m_Monday_extratime;
        m_dayWeek_extratime[2] = m_Tuesday_extratime;
        m_dayWeek_extratime[3] = m_Wednesday_extratime;
        m_dayWeek_extratime[4] = m_Thursday_extratime;
        m_dayWeek_extratime[5] = m_Friday_extratime;
        m_dayWeek_extratime[6] = m_Saturday_extratime;

        m_select_day[0] = m_Sunday_select; //일요일
        m_select_day[1] = m_Monday_select;
        m_select_day[2] = m_Tuesday_select;
        m_select_day[3] = m_Wednesday_select;
        m_select_day[4] = m_Thursday_select;
        m_select_day[5] = m_Friday_select;
        m_select_day[6] = m_Saturday_select;

    }
}
