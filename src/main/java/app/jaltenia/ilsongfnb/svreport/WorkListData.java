/*
 * Pairs a title with a drawable resource id for one row of the work list.
 */
package app.jaltenia.ilsongfnb.svreport;

public class WorkListData {
	
	private String m_title;
	private int m_resource_id;
	
	public WorkListData(String title, int resource_id) {
		m_title = title;
		m_resource_id = resource_id;
	}
	
	public String getTitle() {
		return m_title;
	}
	
	public int getResourceId() {
		return m_resource_id;
	}
	
}
