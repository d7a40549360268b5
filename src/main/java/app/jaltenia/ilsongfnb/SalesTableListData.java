/*
 * Holds one receipt row for SalesTableListAdapter: pos, receipt, type and total as strings, and a
 * boxed last flag, which is the only value with a setter.
 */
package app.jaltenia.ilsongfnb;

public class SalesTableListData {
	
	private String m_pos;
	private String m_receipt;
	private String m_type;
	private String m_total;
	private Boolean m_last;

	public SalesTableListData(String pos, String receipt, String type, String total, Boolean last){
		m_pos = pos;
		m_receipt = receipt;
		m_type = type;
		m_total = total;		
		m_last = last;
	}

	public String getPos(){
		return m_pos;
	}

	public String getReceipt(){
		return m_receipt;
	}
	
	public String getType(){
		return m_type;
	}

	public String getTotalSales(){
		return m_total;
	}

	public Boolean getLastElmt(){
		return m_last;
	}

	public void setLastElmt(boolean last){
		m_last = last;
	}

}
