/*
 * Read-only record of one cost request, set once in the constructor with no setters;
 * CostApprovalListAdapter displays its day and state.
 */
package app.jaltenia.ilsongfnb.form.account;

public class CostApprovalListData {
	private String m_slipNo;
	private String m_costReqDay;
	private String m_state;
	private String m_sign_step1_userid;
	
	public CostApprovalListData(String slipNo, String costReqDay, String state, String step1_userid) {
		m_slipNo = slipNo;
		m_costReqDay = costReqDay;
		m_state = state;
		m_sign_step1_userid = step1_userid;
	}
	
	public String getSlipNo() {
		return m_slipNo;
	}
	public String getCostReqDay() {
		return m_costReqDay;
	}
	public String getState() {
		return m_state;
	}
	public String getSignStep1UserId() {
		return m_sign_step1_userid;
	}
}
