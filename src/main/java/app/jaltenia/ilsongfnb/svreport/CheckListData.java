/*
 * Holds one check item: its display number, an id string, a title, and score and estimate strings.
 * Only the title can change after construction; note that the constructor takes the id before the
 * title.
 */
package app.jaltenia.ilsongfnb.svreport;

public class CheckListData {

    private int m_checkNo;
    private String m_checkTitle;
    private String m_score;
    private  String m_estimate;
    private String m_checkListId;

    public CheckListData(int checkNo, String checkListId, String checkTitle, String score, String estimate) {

        this.m_checkNo = checkNo;

        this.m_checkListId = checkListId;
        this.m_checkTitle = checkTitle;
        this.m_score = score;
        this.m_estimate = estimate;
    }

    public int getCheckNo() {

        return m_checkNo;
    }

    public String getCheckListId() {

        return m_checkListId;
    }

    public String getCheckTitle() {

        return m_checkTitle;
    }

    public String getScore() {

        return m_score;
    }

    public String getEstimate() {

        return m_estimate;
    }

    /**
     * The new title reaches the screen only when the adapter next binds this item's row.
     */
    public void setCheckTitle(String title) {

        this.m_checkTitle = title;
    }
}
