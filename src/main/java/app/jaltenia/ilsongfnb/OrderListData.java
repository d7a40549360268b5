/*
 * Holds one order entry, set once in the constructor and read through getters, with no setters. It
 * carries the order number, the order and delivery dates, the supplier and brand names with their
 * codes, a category, a processing state and an int group.
 */
package app.jaltenia.ilsongfnb;

/**
 * OrderList에 표시할 Data
 */
public class OrderListData {
	
	private String m_orderNo;	 	//  주문번호
	private String m_orderDay;	 	//  주문날짜 
	private String m_deliveryDay;	//  납품예정일
	private String m_provider;	 	//	거래처
	private String m_provCode; 	 	//	거래처코드
	private String m_chain;		 	//	브랜드명
	private String m_chainCode;	 	//	브랜드코드
	private String m_category;		// 	구분
	private String m_state;			// 	처리여부	
	/**
	 * This is the only numeric field; every other value, the dates included, is kept as unparsed
	 * text.
	 */
	private int m_group; 			//	업체 구분

	public OrderListData(String orderno, String orderday, String deliveryday, String provider, String providercode,	String chain, String chaincode, String category, String state, int group){
		m_orderNo = orderno;
		m_orderDay = orderday;
		m_deliveryDay = deliveryday;
		m_provider = provider;
		m_provCode = providercode;
		m_chain = chain;
		m_chainCode = chaincode;
		m_category = category;
		m_state = state;
		m_group = group;
	}
	
	public String getOrderNo() { return m_orderNo; }
	public String getOrderDay() { return m_orderDay; }
	public String getDeliveryDay() { return m_deliveryDay; }
	public String getProvider() { return m_provider; }
	public String getProvCode() { return m_provCode; }
	public String getChain() { return m_chain; }
	public String getChainCode() { return m_chainCode; }
	public String getCategory() { return m_category; }
	public String getState() { return m_state; }
	public int getGroup() { return m_group; }
}
