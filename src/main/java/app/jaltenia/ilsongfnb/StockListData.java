/*
 * Holds one stock item for an int cp group: code, name, latest date and memo, plus input, output,
 * left, minimum and maximum values kept as strings. The group, code, name, date, memo and left
 * value are fixed at construction. Input, output, minimum and maximum can be changed through
 * setters.
 */
package app.jaltenia.ilsongfnb;

public class StockListData{
	private int m_cpGroup;
	private String m_itemCode;
	private String m_itemName;
	private String m_recentDate;
	private String m_memo;
	
	private String m_input;
	private String m_output;
	private String m_left;
	
	private String m_min;
	private String m_max;
	
	/**
	 * The parameter names differ from the getters: code, name and lastDate are returned by
	 * getItemCode, getItemName and getRecentDate.
	 */
	public StockListData(int cpGroup, String code, String name, String lastDate, String memo, String input, String output,
			             String left, String min, String max){
		m_cpGroup = cpGroup;
		m_itemCode = code;
		m_itemName = name;
		m_recentDate = lastDate;
		m_memo = memo;
		m_input = input;
		m_output = output;
		m_left = left;		
		m_min = min;
		m_max = max;
	}
	
	public int getCpGroup(){
		return m_cpGroup;
	}
	
	public String getItemName(){
		return m_itemName;
	}
	
	public String getItemCode(){
		return m_itemCode;
	}
	
	public String getRecentDate(){
		return m_recentDate;
	}

	public String getMemo(){
		return m_memo;
	}

	public String getInput(){
		return m_input;
	}

	public String getOutput(){
		return m_output;
	}

	public String getLeft(){
		return m_left;
	}

	public String getMinStock(){
		return m_min;
	}

	public String getMaxStock(){
		return m_max;
	}
	
	public void setInput(String input){
		m_input = input;
	}
	
	public void setOutput(String output){
		m_output = output;
	}

	public void setMinStock(String min){
		m_min = min;
	}
	
	public void setMaxStock(String max){
		m_max = max;
	}

}
