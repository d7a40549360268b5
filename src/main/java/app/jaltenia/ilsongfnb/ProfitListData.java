/*
 * Holds one profit row and is Serializable. It carries current and previous-period sales,
 * purchases and expenses as numeric strings, plus a date, weekday, brand name and code, and an
 * index. Two flags mark whether the row is a date row and whether it is the last one. Only the
 * last-row flag can change after construction.
 */
package app.jaltenia.ilsongfnb;

import java.io.Serializable;

public class ProfitListData implements Serializable {

	private String m_idx;			// 인덱스 순서
	private String m_date;			// 날짜
	private String m_chain;			// 브랜드명
	private String m_chainCode;		// 브랜드코드
	private String m_sell;			// 매출    
	private String m_cost;			// 판관경비
	private String m_buy;			// 매입
	private String m_prv_sell;		// 이전 매출    
	private String m_prv_cost;		// 이전 판관경비    
	private String m_prv_buy;		// 이전 매입
	private String m_week;			// 요일    
	private Boolean m_isChain;		// 날짜 표시(true) 혹은 브랜드명 표시(false)
	private Boolean m_last;			// 마지막 데이터
	
	/**
	 * The parameters run sell, buy, cost, then previous sell, buy, cost, then week, last, isChain.
	 * The fields are declared in a different order, so callers must follow this parameter list.
	 */
	public ProfitListData(String idx, String date, String chain, String chaincode, String sell, String buy, String cost, String prv_sell, String prv_buy, String prv_cost, String week, Boolean last, Boolean isChain){
		m_idx = idx;
		m_date = date;
		m_chain = chain;
		m_chainCode = chaincode;
		m_sell = sell;
		m_buy = buy;
		m_cost = cost;
		m_prv_sell = prv_sell;
		m_prv_buy = prv_buy;
		m_prv_cost = prv_cost;
		m_week = week;
		m_last = last;
		m_isChain = isChain;
	}
	
	public String getIdx() { return m_idx; }
	public String getDate() { return m_date; }
	public String getChain() { return m_chain; }
	public String getChainCode() { return m_chainCode; }
	public String getSell() { return m_sell; }
	public String getCost() { return m_cost; }
	public String getBuy() { return m_buy; }
	public String getPrvSell() { return m_prv_sell; }
	public String getPrvCost() { return m_prv_cost; }
	public String getPrvBuy() { return m_prv_buy; }
	public String getWeek() { return m_week; }
	public Boolean getLastElmt() { return m_last; }
	public Boolean isChain() { return m_isChain; }
	
	/**
	 * This setter takes a primitive boolean, so after it runs the flag can no longer be null,
	 * unlike a value passed to the constructor.
	 */
	public void setLastElmt(boolean last) { m_last = last; }
}
