/*
 * Holds one production history row as six strings that ProdMgmtHisDataAdapter shows unchanged in
 * its item layout; the values are set once in the constructor and only read afterwards.
 */
package app.jaltenia.ilsongfnb.form.prod;

public class ProdMgmtHisData {
    private String m_date;
    private String m_taret_qnty;
    private String m_produce_qnty;
    /**
     * Kept as a string, so no number formatting or rounding happens here; the adapter displays the
     * text exactly as given.
     */
    private String m_diff_ratio;
    private String m_writer;
    private String m_memo;

    public ProdMgmtHisData(String date, String target_qnty, String produce_qnty, String diff_ratio, String writer, String memo){
        m_date          = date;
        m_taret_qnty    = target_qnty;
        m_produce_qnty  = produce_qnty;
        m_diff_ratio    = diff_ratio;
        m_writer        = writer;
        m_memo          = memo;
    }

    public String getDate(){
        return m_date;
    }

    public String getTargetQnty(){
        return m_taret_qnty;
    }

    public String getProduceQnty(){
        return m_produce_qnty;
    }

    public String getDiffRatio(){
        return m_diff_ratio;
    }

    public String getWriter(){
        return m_writer;
    }

    public String getMemo(){
        return m_memo;
    }
}
