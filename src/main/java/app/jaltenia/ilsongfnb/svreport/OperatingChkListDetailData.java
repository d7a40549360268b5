/*
 * One check item with a number string, an id, a name and an int score; only the score is mutable,
 * updated in place by the detail adapter's spinner through setCheckScore.
 */
package app.jaltenia.ilsongfnb.svreport;

public class OperatingChkListDetailData {

    private String m_checkNo;
    private String m_checkId;
    private String m_checkName;
    private int m_score;

    public OperatingChkListDetailData(String no, String id, String name, int score) {
        m_checkNo = no;
        m_checkId = id;
        m_checkName = name;
        m_score = score;
    }

    public String getNo() {
        return m_checkNo;
    }
    public String getCheckId() {
        return m_checkId;
    }
    public int getCheckScore() {
        return m_score;
    }
    public String getCheckName(){ return m_checkName; }

    public void setCheckScore(int score) {
        this.m_score = score;
    }
}
