/*
 * Holds one report entry for display: question and answer IDs, content, day, writer name and
 * serial, image path and a reply-button flag, all set once in the constructor and read through
 * getters. The constructor takes the day before the writer, so callers must pass arguments in that
 * order even though the fields are declared the other way round.
 */
package app.jaltenia.ilsongfnb.form.sales;

public class ReportContentListData {
	
	private String m_questionId;
	private String m_answerId;
	private String m_reportContent;
	private String m_reportWriter;
	private String m_reportWriterSerial;
	private String m_reportDay;
	private String m_content_imgpath;
	/**
	 * Boxed Boolean, so it stays null when the caller passes null.
	 */
	private Boolean m_replyBtn;
	
	public ReportContentListData(String m_questionId, String m_answerId, String m_reportContent, String m_reportDay, String m_reportWriter, String m_reportWriterSerial, String m_content_imgpath, Boolean m_replyBtn){
		this.m_questionId = m_questionId;
		this.m_answerId = m_answerId;
		this.m_reportContent = m_reportContent;
		this.m_reportDay = m_reportDay;
		this.m_reportWriter = m_reportWriter;
		this.m_reportWriterSerial = m_reportWriterSerial;
		this.m_content_imgpath = m_content_imgpath;
		this.m_replyBtn = m_replyBtn;
	}
	
	public String getQuestionId(){
		return this.m_questionId;
	}
	
	public String getAnswerId(){
		return this.m_answerId;
	}
	
	public String getReportContent(){
		return this.m_reportContent;
	}
	
	public String getReportDay(){
		return this.m_reportDay;
	}
	
	public String getReportWriter(){
		return this.m_reportWriter;
	}
	
	public String getReportWriterSerial(){
		return this.m_reportWriterSerial;
	}
	
	public String getReportContentImgPath(){
		return this.m_content_imgpath;
	}
	
	public Boolean getReportReplyBtn(){
		return this.m_replyBtn;
	}

}
