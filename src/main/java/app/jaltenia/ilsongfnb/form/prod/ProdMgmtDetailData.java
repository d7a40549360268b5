/*
 * Holds one source row's item name, unit, base quantity and invested quantity as display strings,
 * set once in the constructor and only read through the getters.
 */
package app.jaltenia.ilsongfnb.form.prod;

public class ProdMgmtDetailData {
	private String m_itemName;
	private String m_unit;
	private String m_baseQnty;
	private String m_investQnty;

	public ProdMgmtDetailData(String itemName, String unit, String baseQnty, String investQnty) {
		this.m_itemName = itemName;
		this.m_unit = unit;
		this.m_baseQnty = baseQnty;
		this.m_investQnty = investQnty;
	}

	public String getItemName() {
		return this.m_itemName;
	}

	public String getUnit() {
		return this.m_unit;
	}

	public String getBaseQnty() {
		return this.m_baseQnty;
	}
	
	public String getInvestQnty() {
		return this.m_investQnty;
	}
}
