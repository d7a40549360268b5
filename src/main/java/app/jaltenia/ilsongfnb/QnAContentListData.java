/*
 * Holds one QnA detail entry: question and answer ids, text, day and writer, plus a flag that
 * marks the entry as the reply-button row instead of a message row. All values are set once in the
 * constructor and only read afterwards.
 */
package app.jaltenia.ilsongfnb;

/**
 * QnA 상세 정보 DataSet
 *
 */
public class QnAContentListData {
	private String m_qnaContent;
	private String m_questionId;	// 문의id
	private String m_answerId;		// 답변id
	private String m_qnaDay;
	private String m_qnaWriter;
	/**
	 * Boxed, but QnAExpandableListAdapter unboxes it, so it must not be null.
	 */
	private Boolean m_replyBtn;
	
	public QnAContentListData(String questionId ,String answerId,String qnaContent,String qnaDay, String qnaWriter,Boolean btn) {
		this.m_questionId = questionId;
		this.m_answerId = answerId;
		this.m_qnaContent = qnaContent;
		this.m_qnaDay = qnaDay;
		this.m_qnaWriter = qnaWriter;
		this.m_replyBtn = btn;
	}
		
	public String getQuestionId()
	{
		return this.m_questionId;
	}

	public String getAnswerId()
	{
		return this.m_answerId;
	}

	public String getQnaContent()
	{
		return this.m_qnaContent;
	}
	
	public String getQnaDay()
	{
		return this.m_qnaDay;
	}
	
	public String getQnaWriter()
	{
		return this.m_qnaWriter;
	}
	
	public Boolean getQnaReplyBtn()
	{
		return this.m_replyBtn;
	}
}
