/*
 * Holds one partner's contact card, set in the constructor and read through getters, with no
 * setters. It carries a group number, the company name, address, phone and fax, a contact person
 * with their phone and email, and a memo.
 */
package app.jaltenia.ilsongfnb;

public class PartnerListData {
	private int m_cpGroup;			// 그룹
	private String m_name;			// 업체명
	private String m_addr;	 		// 주소
	private String m_phone;	 		// 전화번호
	private String m_fax;			// 팩스번호
	private String m_contactMan;	// 담당자  
	private String m_contactPhone;	// 담당자 번호
	private String m_contactEmail;	// 담당자 이메일
	private String m_memo;			// 메모
	
	/**
	 * Each argument is stored exactly as given, with no null, empty or format checks.
	 */
	public PartnerListData(int cpgroup,String partnername, String address, String phone, String fax, String contactman, String contactphone, String contactemail, String memo){
		m_cpGroup = cpgroup;
		m_name = partnername;
		m_addr = address;
		m_phone = phone;
		m_fax = fax;
		m_contactMan = contactman;
		m_contactPhone = contactphone;
		m_contactEmail = contactemail;
		m_memo = memo;

	}
	
	public int getCpGroup() { return m_cpGroup; }
	public String getName() { return m_name; }
	public String getAddr() { return m_addr; }
	public String getPhone() { return m_phone; }
	public String getMemo() { return m_memo; }
	public String getFax() { return m_fax; }
	public String getContactMan() { return m_contactMan; }
	public String getContactPhone() { return m_contactPhone; }
	public String getContactEmail() { return m_contactEmail; }
}
