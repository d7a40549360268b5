/*
 * Holds one return record as nine strings: number, date, chain name and code, provider name and
 * code, state, load URL and memo. Each getter returns the stored value unchanged, and every value
 * is fixed at construction except the state.
 */
package app.jaltenia.ilsongfnb;

public class ReturnListData{
	private String m_returnNo;
	private String m_date;
	private String m_chain;
	private String m_chainCode;
	private String m_provider;
	private String m_provCode;
	private String m_state;
	private String m_loadUrl;
	private String m_memo;
	
	public ReturnListData(String returnNo, String date, String chain, String chainCode, String provider, 
			              String provCode, String state, String loadUrl, String memo){
		m_returnNo = returnNo;
		m_date = date;	
		m_chain = chain;
		m_chainCode = chainCode;
		m_provider = provider;
		m_provCode = provCode;
		m_state = state;		
		m_loadUrl = loadUrl;
		m_memo = memo;
	}
	
	public String getReturnNo(){
		return m_returnNo;
	}
	
	public String getDate(){
		return m_date;
	}
	
	public String getChain(){
		return m_chain;
	}
	
	public String getChainCode(){
		return m_chainCode;
	}
	
	public String getProvider(){
		return m_provider;
	}
	
	public String getProvCode(){
		return m_provCode;
	}
	
	public String getState(){
		return m_state;
	}
	
	public String getLoadUrl(){
		return m_loadUrl;
	}
	
	public String getMemo(){
		return m_memo;
	}
		
	/**
	 * State is the only field with a setter, so a record can change status in place without being
	 * rebuilt.
	 */
	public void setState(String state){
		m_state = state;
	}
	
}
