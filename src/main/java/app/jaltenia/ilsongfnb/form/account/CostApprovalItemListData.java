/*
 * Plain mutable holder for one cost item, with every field kept as the string passed in;
 * CostApprovalItemListAdpater reads the incurred date, amount, description and vendor from it and
 * turns the amount text into a number only at display time.
 */
package app.jaltenia.ilsongfnb.form.account;

public class CostApprovalItemListData {
	private String m_slip_no;
	private String m_date;
	private String m_incurred_date;
	private String m_cost_type;
	private String m_amount;
	private String m_description;
	private String m_vender;
	private String m_pay_type;
	private String m_state;
	
	/**
	 * Arguments are stored in the given order with no checks, so swapping two strings goes
	 * unnoticed here.
	 */
	public CostApprovalItemListData(String slip_no, String date, String incurred_date, String cost_type, String amount, 
			String description, String vender, String pay_type, String state) {
		m_slip_no = slip_no;
		m_date = date;
		m_incurred_date = incurred_date;
		m_cost_type = cost_type;
		m_amount = amount;
		m_description = description;
		m_vender = vender;
		m_pay_type = pay_type;
		m_state = state;
	}
	
	public String getSlipNo() {
		return m_slip_no;
	}
	
	public String getDate() {
		return m_date;
	}
	
	public String getIncurredDate() {
		return m_incurred_date;
	}
	
	public String getCostType() {
		return m_cost_type;
	}
	
	public String getAmount() {
		return m_amount;
	}
	
	public String getDescription() {
		return m_description;
	}
	
	public String getVender() {
		return m_vender;
	}
	
	public String getPayType() {
		return m_pay_type;
	}
	
	public String getState() {
		return m_state;
	}

	public void setSlipNo(String slipNo) {
		m_slip_no = slipNo;
	}

	public void setDate(String date) {
		m_date = date;
	}

	public void setIncurredDate(String incurredDate) {
		m_incurred_date = incurredDate;
	}

	public void setCostType(String mCostType) {
		m_cost_type = mCostType;
	}

	/**
	 * A change to an item already on screen shows only when the list is redrawn; setting the
	 * description to the total marker turns its row into the red summary line.
	 */
	public void setAmount(String amount) {
		m_amount = amount;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public void setVender(String vender) {
		m_vender = vender;
	}

	public void setPayType(String payType) {
		m_pay_type = payType;
	}

	public void setState(String state) {
		m_state = state;
	}
}
