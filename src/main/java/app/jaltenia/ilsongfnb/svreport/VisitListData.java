/*
 * Holds one visit as six strings set once by the constructor and exposed only through getters.
 */
package app.jaltenia.ilsongfnb.svreport;

public class VisitListData {
	
	private String m_idx;
	private String m_sp_name;
	private String m_sp_code;
	private String m_date;
	private String m_loadUrl;
	private String m_memo;
	
	/**
	 * The argument order differs from the field order: date comes before spName.
	 */
	public VisitListData(String idx, String date, String spName, String sp_code, String loadUrl, String memo) {
		this.m_idx = idx;
		this.m_sp_name = spName;
		this.m_sp_code = sp_code;
		this.m_date = date;
		this.m_loadUrl = loadUrl;
		this.m_memo = memo;
	}
	
	public String getIdx() {
		return m_idx;
	}
	
	public String getSpName() {
		return m_sp_name;
	}
	
	public String getSpCode() {
		return m_sp_code;
	}
	
	public String getDate() {
		return m_date;
	}
	
	public String getLoadUrl() {
		return m_loadUrl;
	}
	
	public String getMemo() {
		return m_memo;
	}

}
