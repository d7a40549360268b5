/*
 * Holds one group member shown as a child row: part, name and user code fixed at construction,
 * plus a selection flag that setSelected can change and that the adapter renders as a yellow
 * background.
 */
package app.jaltenia.ilsongfnb.form.sales;

public class GroupMemberListData {
	
	private String m_cp_part;
	private String m_cp_name;
	private String m_cp_usercode;
	private Boolean m_selected;
	
	public GroupMemberListData(String m_cp_part, String m_cp_name, String m_cp_usercode, boolean m_selected){
		this.m_cp_part = m_cp_part;
		this.m_cp_name = m_cp_name;
		this.m_cp_usercode = m_cp_usercode;
		this.m_selected = m_selected;
	}

	public String getCpPart(){
		return this.m_cp_part;
	}
	
	public String getCpName(){
		return this.m_cp_name;
	}
	
	public String getCpUserCode(){
		return this.m_cp_usercode;
	}
	
	public Boolean getSelected(){
		return this.m_selected;
	}
	
	public void setSelected(boolean m_selected){
		this.m_selected = m_selected;
	}

}
