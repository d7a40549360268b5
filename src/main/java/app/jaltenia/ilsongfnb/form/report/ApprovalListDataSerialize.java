/*
 * Holds the strings of one parsed approval row together with the viewing user's serial, and works
 * out the state label that the list shows and sorts by. The activity builds one per reply row, the
 * adapter reads it to draw items, and it travels whole to ApprovalActivity.
 */
package app.jaltenia.ilsongfnb.form.report;

import java.io.Serializable;

/**
 * One approval-list row. It is Serializable so the whole row can be put into the Intent bundle for
 * ApprovalActivity.
 */
public class ApprovalListDataSerialize implements Serializable {

    /**
     * m_mySerial is the viewing user's serial, passed in by the activity; it is not a field of the
     * server row.
     */
    private String m_mySerial, m_idx, m_table_page, m_table_name, m_table_idx, m_table_idx_fieldname;
    private String m_sign_req_datetime, m_pp_name, m_sign_state, m_sign_userid, m_step1_username, m_latest_state;

    public ApprovalListDataSerialize(String mySerial, String idx, String table_page, String table_name, String table_idx,
                                     String table_idx_fieldname, String sign_req_datetime, String pp_name, String sign_state,
                                     String sign_userid, String step1_username, String latest_state) {
        m_mySerial = mySerial;
        m_idx = idx;
        m_table_page = table_page;
        m_table_name = table_name;
        m_table_idx = table_idx;
        m_table_idx_fieldname = table_idx_fieldname;
        m_sign_req_datetime = sign_req_datetime;
        m_pp_name = pp_name;
        m_sign_state = sign_state;
        m_sign_userid = sign_userid;
        m_step1_username = step1_username;
        m_latest_state = latest_state;
    }

    public String getIdx() {
        return m_idx;
    }

    public String getTablePage() {
        return m_table_page;
    }

    public String getTableName() {
        return m_table_name;
    }

    public String getTableIdx() {
        return m_table_idx;
    }

    public String getTableIdxFieldname() {
        return m_table_idx_fieldname;
    }

    public String getSignReqDatetime() {
        return m_sign_req_datetime;
    }

    public String getPpName() {
        return m_pp_name;
    }

    public String getSignState() {
        return m_sign_state;
    }

    public String getSignUserId() {
        return m_sign_userid;
    }

    public String getStep1UserName() {
        return m_step1_username;
    }

    public String getLatestState() {
        return m_latest_state;
    }

    /**
     * Checked in order: sign_state 0 gives "기안중"; any value above 4 gives "결재완료"; otherwise
     * latest_state "2" gives "반려", and a sign_userid equal to the viewer's serial gives "결재요청",
     * with "결재중" left for everything else. For example, sign_state "3", latest_state "1" and a
     * matching user give "결재요청". A non-numeric sign_state makes parseInt throw
     * NumberFormatException.
     */
    public String getStateName() {
        return (Integer.parseInt(m_sign_state) == 0 ? "기안중"
                : (Integer.parseInt(m_sign_state) > 4 ? "결재완료"
                : ("2".equals(m_latest_state) ? "반려" : (m_mySerial.equals(m_sign_userid) ? "결재요청" : "결재중"))));
    }

}
