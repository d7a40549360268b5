/*
 * Holds one report's header fields as strings, set once by the constructor and read through
 * getters; only the check value can change later, through setReportCheck. Each field starts as ""
 * but takes whatever the constructor receives, null included.
 */
package app.jaltenia.ilsongfnb.form.sales;

public class ReportListData {
    private String m_questionId = "";
    private String m_answerId = "";
	private String m_reportTitle = ""; 
	private String m_reportDay = "";
	private String m_reportCheck = "";
	private String m_reportWriter = "";
	
	public ReportListData(String questionId, String answerId, String title, String day, String check, String m_reportWriter) {
		m_questionId = questionId;
        m_answerId = answerId;
		m_reportTitle = title;
		m_reportDay = day;
		m_reportCheck = check;
		// The sixth parameter shares the field's name, so this. is needed to assign the field
		// instead of the parameter to itself.
		this.m_reportWriter = m_reportWriter;
	}
	
    public String getQuestionId() {
        return m_questionId;
    }

    public String getAnswerId() {
        return m_answerId;
    }

    public String getReportTitle() {
		return m_reportTitle;
	}
	
	public String getReportDay() {
		return m_reportDay;
	}
	
	public String getReportCheck() {
		return m_reportCheck;
	}
	
	public String getReportWriter() {
		return m_reportWriter;
	}
	
	public void setReportCheck(String ch) {
		m_reportCheck = ch;
	}

}
