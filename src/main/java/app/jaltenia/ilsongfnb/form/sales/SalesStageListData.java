/*
 * Holds the five strings of one stage list row, set once in the constructor and exposed only
 * through getters. SalesStageListAdapter reads the number, store name and stage for display; the
 * sp_code and stage number ride along for other callers.
 */
package app.jaltenia.ilsongfnb.form.sales;

public class SalesStageListData {
    private String m_no;
    private String m_storeName;
    private String m_sp_code;
    private String m_stage;
    private String m_stageNo;

    public SalesStageListData(String no, String storeName, String sp_code, String stage, String stageNo){
        m_no = no;
        m_storeName = storeName;
        m_sp_code = sp_code;
        m_stage = stage;
        m_stageNo = stageNo;
    }
    public String getNo(){
        return m_no;
    }
    public String getStage(){
        return m_stage;
    }
    public String getStoreName(){
        return m_storeName;
    }
    public String getSpCode() { return m_sp_code; }
    public String getStageNo() { return m_stageNo; }
}
