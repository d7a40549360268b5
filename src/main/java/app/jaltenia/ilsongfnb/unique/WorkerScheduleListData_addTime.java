/*
 * Holds one worker's id, name, a week of clock-in and clock-out strings, and per-day selection
 * flags, in the shape WorkerScheduleDayListAdapter_addTime reads. The constructor sorts its
 * positional arguments into three parallel seven-element arrays, indexed 0 for Sunday through 6
 * for Saturday.
 */
package app.jaltenia.ilsongfnb.unique;

public class WorkerScheduleListData_addTime {

    public String   m_userid;
    public String   m_username;
    /**
     * Fixed at seven elements, one per day, matched by index with m_dayWeek_outtime and
     * m_select_day.
     */
    public String[] m_dayWeek_intime = new String[7];
    public String[] m_dayWeek_outtime = new String[7];
    /**
     * Boxed Booleans, so an element can be null; the adapter unboxes them when it compares with
     * true.
     */
    public Boolean[] m_select_day       = new Boolean[7];

    /**
     * Times come in pairs per day, Sunday in then Sunday out, and the seven flags follow all
     * fourteen times. Every time is a String, so swapping two arguments compiles and puts a time
     * in the wrong cell. Values are stored as given; the adapter blanks only the empty string.
     */
    public  WorkerScheduleListData_addTime(String userid, String username, String m_Sunday_intime, String m_Sunday_outtime,String m_Monday_intime, String m_Monday_outtime,
                                           String m_Tuesday_intime, String m_Tuesday_outtime, String m_Wednesday_intime, String m_Wednesday_outtime,
                                           String m_Thursday_intime, String m_Thursday_outtime, String m_Friday_intime, String m_Friday_outtime,
                                           String m_Saturday_intime, String m_Saturday_outtime,
                                           Boolean m_Sunday_select, Boolean m_Monday_select, Boolean m_Tuesday_select, Boolean m_Wednesday_select,
                                           Boolean m_Thursday_select, Boolean m_Friday_select, Boolean m_Saturday_select)
    {
        m_userid       = userid;
        m_username     = username;

        //출근시간
        m_dayWeek_intime[0] = m_Sunday_intime; //일요일
        m_dayWeek_intime[1] = m_Monday_intime;
        m_dayWeek_intime[2] = m_Tuesday_intime;
        m_dayWeek_intime[3] = m_Wednesday_intime;
        m_dayWeek_intime[4] = m_Thursday_intime;
        m_dayWeek_intime[5] = m_Friday_intime;
        m_dayWeek_intime[6] = m_Saturday_intime;

        //퇴근시간
        m_dayWeek_outtime[0] = m_Sunday_outtime; //일요일
        m_dayWeek_outtime[1] = m_Monday_outtime;
        m_dayWeek_outtime[2] = m_Tuesday_outtime;
        m_dayWeek_outtime[3] = m_Wednesday_outtime;
        m_dayWeek_outtime[4] = m_Thursday_outtime;
        m_dayWeek_outtime[5] = m_Friday_outtime;
        m_dayWeek_outtime[6] = m_Saturday_outtime;

        // Flags follow the same day order, and the adapter uses them to choose between the orange
        // and green borders.
        m_select_day[0] = m_Sunday_select; //일요일
        m_select_day[1] = m_Monday_select;
        m_select_day[2] = m_Tuesday_select;
        m_select_day[3] = m_Wednesday_select;
        m_select_day[4] = m_Thursday_select;
        m_select_day[5] = m_Friday_select;
        m_select_day[6] = m_Saturday_select;

    }
}
