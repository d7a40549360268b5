/*
 * Holds one QnA question summary shown as a group row: ids, title, day, read flag and writer. The
 * constructor sets every field, and only the read flag can change afterwards, through setQnACheck.
 */
package app.jaltenia.ilsongfnb;

public class QnAListData {
	private String m_questionId;	// 문의id	
	private String m_answerId;		// 답변id
	private String m_qnaTitle;	// 본사 문의 제목
	private String m_qnaDay;	// 본사 문의 등록일
	private String m_qnaCheck;	// 본사 문의 읽기여부
	private String m_qnaWriter;	// 문의 작성자
	
	public QnAListData(String questionId, String answerId, String qnaTitle, String qnaDay, String qnaCheck, String qnaWriter) {
		this.m_questionId = questionId;
		this.m_answerId = answerId;
		this.m_qnaTitle = qnaTitle;
		this.m_qnaDay = qnaDay;
		this.m_qnaCheck = qnaCheck;
		this.m_qnaWriter = qnaWriter;
	}
	
	public String getQuestionId()
	{
		return this.m_questionId;
	}
	
	public String getAnswerId()
	{
		return this.m_answerId;
	}
	
	public String getQnATitle()
	{
		return this.m_qnaTitle;
	}
	
	public String getQnADay()
	{
		return this.m_qnaDay;
	}
	
	public String getQnACheck()
	{
		return this.m_qnaCheck;
	}
	
	public String getQnAWriter()
	{
		return this.m_qnaWriter;
	}
	
	/**
	 * Replaces the flag on this same object, so any list holding it sees the new value on its next
	 * redraw.
	 */
	public void setQnACheck(String qnaCheck)
	{
		this.m_qnaCheck = qnaCheck;
	}
}
