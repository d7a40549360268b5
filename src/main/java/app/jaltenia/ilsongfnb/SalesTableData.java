/*
 * Holds one line item's name, price, count, discount and total as display strings with no setters,
 * so the values are fixed once built.
 */
package app.jaltenia.ilsongfnb;

public class SalesTableData {
	
	private String m_item;
	private String m_price;
	private String m_count;
	private String m_discount;
	private String m_total;
	
	public SalesTableData(String item, String price, String count, String discount, String total){
		m_item = item;
		m_price = price;
		m_count = count;
		m_discount = discount;
		m_total = total;		
	}

	public String getItem(){
		return m_item;
	}

	public String getPrice(){
		return m_price;
	}
	
	public String getCount(){
		return m_count;
	}

	public String getDiscount(){
		return m_discount;
	}

	public String getTotalSales(){
		return m_total;
	}

}
