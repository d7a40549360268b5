/*
 * Holds one row for SalesListAdapter as strings: index, date, chain name and code, table count,
 * price per table, total, weekday, and the previous total used for the trend comparison. It also
 * has boxed last and chain flags. Only the last flag and the previous total have setters, so a
 * caller can fill in the previous total after the rows are built.
 */
package app.jaltenia.ilsongfnb;

import java.io.Serializable;

public class SalesListData implements Serializable{
	private String m_idx;
	private String m_date;
	private String m_chain;
	private String m_chainCode;
	private String m_noTables;
	private String m_priceTable;
	private String m_total;
	private String m_week;
	private Boolean m_last;
	private Boolean m_isChain;
	private String m_prvTotal;
	
	/**
	 * The previous total is the final argument, after the two flags.
	 */
	public SalesListData(String idx, String date, String chain, String chainCode, String noTables, String priceTable, String total, String week, Boolean last, Boolean isChain, String prvTotal){
		m_idx = idx;
		m_date = date;
		m_chain = chain;
		m_chainCode = chainCode;		
		m_noTables = noTables;
		m_priceTable = priceTable;
		m_total = total;
		m_week = week;
		m_last = last;		
		m_isChain = isChain;
		m_prvTotal = prvTotal;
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

	public String getNoOfTables(){
		return m_noTables;
	}
	
	public String getTotalSales(){
		return m_total;
	}

	public String getPricePerTable(){
		return m_priceTable;
	}

	public String getWeek(){
		return m_week;
	}
	
	public Boolean getLastElmt(){
		return m_last;
	}

	public String getPrvTotalSales(){
		return m_prvTotal;
	}
	
	public Boolean isChain(){
		return m_isChain;
	}

	public void setLastElmt(boolean last){
		m_last = last;
	}

	public void setPrvTotalSales(String prvTotal){
		m_prvTotal = prvTotal;
	}

}
