/*
 * Carries one row of card-sales figures for SalesCardListAdapter: five count and amount groups
 * kept as strings, plus row identity (index, date, chain name and code, weekday) and two flags.
 * The isChain flag decides how the adapter labels the row, and the last flag decides its border.
 * Only the last flag can change after construction. Serializable lets a row be stored as an Intent
 * or Bundle extra.
 */
package app.jaltenia.ilsongfnb;

import java.io.Serializable;

public class SalesCardListData implements Serializable{
	private String m_pluscardcount;
	private String m_pluscardamt;
	private String m_mincardcount;
	private String m_mincardamt;
	private String m_suncardcount;
	private String m_suncardamt;
	private String m_incardcount;
	private String m_incardamt;
	private String m_incardmms;
	private String m_notincardamt;
	
	private String m_idx;
	private String m_date;
	private String m_chain;
	private String m_chainCode;
	private String m_week;
		
	/**
	 * Both flags are boxed Booleans; the adapter unboxes them, so they must be non-null when a row
	 * is drawn.
	 */
	private Boolean m_last;
	private Boolean m_isChain;
	
	
	/**
	 * Nothing is parsed or checked here; the numeric strings are parsed only when the adapter
	 * formats them.
	 */
	public SalesCardListData(String idx, String date, String chain, String chainCode, String pluscardcount, String pluscardamt, String mincardcount, String mincardamt,
			                 String suncardcount, String suncardamt, String incardcount, String incardamt, String incardmms, String notincardamt, String week,
			                 Boolean last, Boolean isChain){
		m_idx = idx;
		m_date = date;
		m_chain = chain;
		m_chainCode = chainCode;		
		m_pluscardcount = pluscardcount;
		m_pluscardamt = pluscardamt;
		m_mincardcount = mincardcount;
		m_mincardamt = mincardamt;
		m_suncardcount = suncardcount;
		m_suncardamt = suncardamt;
		m_incardcount = incardcount;
		m_incardamt = incardamt;
		m_incardmms = incardmms;
		m_notincardamt = notincardamt;
		m_week = week;
		m_last = last;		
		m_isChain = isChain;
	}
	
	public String getIdx(){
		return m_idx;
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

	public String getPlusCardCount(){
		return m_pluscardcount;
	}
	
	public String getPlusCardAmt(){
		return m_pluscardamt;
	}

	public String getMinCardCount(){
		return m_mincardcount;
	}
	
	public String getMinCardAmt(){
		return m_mincardamt;
	}

	public String getSunCardCount(){
		return m_suncardcount;
	}
	
	public String getSunCardAmt(){
		return m_suncardamt;
	}

	public String getInCardCount(){
		return m_incardcount;
	}
	
	public String getInCardAmt(){
		return m_incardamt;
	}
	public String getInCardMms(){
		return m_incardmms;
	}

	public String getNotInCardAmt(){
		return m_notincardamt;
	}

	public String getWeek(){
		return m_week;
	}
	
	public Boolean getLastElmt(){
		return m_last;
	}
	
	public Boolean isChain(){
		return m_isChain;
	}
	
	/**
	 * The parameter is a primitive boolean, so after this call the last flag is never null.
	 */
	public void setLastElmt(boolean last){
		m_last = last;
	}
}
