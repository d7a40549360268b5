/*
 * Holds one order-limit row, set once in the constructor and exposed through getters only. It
 * carries the provider and chain names with their codes, the debt limit, the current debt, the
 * trading state, a temporary-trading flag and a virtual bank account, all as strings.
 */
package app.jaltenia.ilsongfnb;

/**
 * OrderLimitList에 표시할 Data
 */
public class OrderLimitListData {

	private String m_provider;		//  provider
	private String m_providerCode;	//  provider 코드(업체의 구분값)
	private String m_chain;			//	chain
	private String m_chainCode;		//	chain 코드(업체의 구분값)	
	/**
	 * The debt limit and the debt are numeric text; OrderLimitListAdapter parses both with
	 * Integer.parseInt, so they must be plain integers.
	 */
	private String m_debtLimit;    	// 외상한도
	private String m_debt;      	// 외상
	private String m_state;			// 거래상태
	/**
	 * The value "1" marks temporary trading as allowed, and the adapter checks this flag before
	 * looking at m_state.
	 */
	private String m_tmpState;		// 임시거래 가능 여부
	private String m_virtualBank;	// 가상계좌은행
	private String m_virtualAccount;// 가상계좌
	
	public OrderLimitListData(String provider, String providerCode,	String chain, String chainCode, String debtLimit, String debt, String state, String tmpState, String virbank, String viraccount){
		m_provider = provider;
		m_providerCode = providerCode;
		m_chain = chain;
		m_chainCode = chainCode;
		m_debtLimit = debtLimit;
		m_debt = debt;
		m_state = state;
		m_tmpState = tmpState;
		m_virtualBank = virbank;
		m_virtualAccount = viraccount;
	}

	public String getProvider() { return m_provider; }
	public String getProviderCode() { return m_providerCode; }
	public String getChain() { return m_chain; }
	public String getChainCode() { return m_chainCode; }
	public String getDebt() { return m_debt; }
	public String getDebtLimit() { return m_debtLimit; }
	public String getState() { return m_state; }
	public String getTmpState() { return m_tmpState; }
	public String getVirtualBank() { return m_virtualBank; }
	public String getVirtualAccount() { return m_virtualAccount; }
}
