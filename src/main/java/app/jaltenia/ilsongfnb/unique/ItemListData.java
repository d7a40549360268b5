/*
 * Holds one product row for the list: identity and unit labels, unit price and tax, the changed
 * price and tax with a permit value, selection flags, and ordered and supplied quantities with
 * their totals. Totals do not follow quantity changes by themselves; they change only when a
 * setTotal or setSupplyTotal method is called. Being Serializable, it can travel in an Intent or
 * Bundle.
 */
package app.jaltenia.ilsongfnb.unique;

import java.io.Serializable;

public class ItemListData implements Serializable {
	private String m_itemClassify;
	private String m_itemCode;
	private String m_itemName;
	private int m_unitPrice;
	private int m_unitChangePrice;
	private float m_unitVolume;
	private String m_vol_postfix;
	private String m_unit_postfix;
	private float m_quantity;
	private int m_totalPrice;
	private String m_supplyUnit;
	private int m_permit;
	private boolean m_select;
	private boolean m_searched;
	private boolean m_packageItem;
	/**
	 * 1 when the item code starts with '1', otherwise 2; fixed at construction.
	 */
	private int m_type;
	private int m_unittax;
	private int m_unitChangePriceTax;
	private int m_totalTax;
	private float m_dlvr_show_unitcount; 
	private float m_supplyQnty;
	private float m_supplyTotalPrice;	
	private float m_supplyTotalTax;	
	private float m_cur_stock;		
	
	/**
	 * The changed price and tax, permit, totals and supply values start at zero and are set
	 * afterwards through setters.
	 */
	public ItemListData(String classify, String code, String name,int unitprice,
			float volume,String vol_post,String unit_post,String supplyunit,boolean select,boolean searched,boolean packageitem,int unittax,
			float dlvr_show_unitcount,float quantity,float cur_stock) {
		m_itemClassify = classify;
		m_itemCode = code;
		m_itemName = name;
		m_unitPrice = unitprice;
		m_unitVolume = volume;
		m_vol_postfix = vol_post;
		m_unit_postfix = unit_post;
		m_select = select;
		m_supplyUnit = supplyunit;
		m_searched = searched;
		m_packageItem = packageitem;
		m_unittax = unittax;
		m_dlvr_show_unitcount = dlvr_show_unitcount;
		m_quantity = quantity;
		m_cur_stock = cur_stock;
		// code must be non-null and non-empty because its first character is read; "1023" gives
		// type 1, while "2045" or "A10" gives type 2.
		if(code.charAt(0) == '1')
			m_type = 1;
		else
			m_type = 2;
	}
	
	public String getClassify() {
		return m_itemClassify;
	}
	
	public int getType() {
		return m_type;
	}
	
	public String getItemName() {
		return m_itemName;
	}
	
	public String getItemCode() {
		return m_itemCode;
	}	
	
	public int getUnitPrice() {
		return m_unitPrice;
	}
	
	public int getUnitTax() {
		return m_unittax;
	}		
	
	public int getUnitChangePrice() {
		return m_unitChangePrice;
	}	
	
	public int getUnitChangePriceTax() {
		return m_unitChangePriceTax;
	}		
	
	public float getUnitVolume() {
		return m_unitVolume;
	}
	
	public String getUnitVolumePostfix() {
		return m_vol_postfix;
	}	
	
	public String getUnitPostfix() {
		return m_unit_postfix;
	}	
	
	public float getQuantity() {
		return m_quantity;
	}
	
	public int getTotalPrice() {
		return m_totalPrice;
	}	
	
	public int getTotalTax() {
		return m_totalTax;
	}		
	
	public float getSupplyQnty() {
		return m_supplyQnty;
	}
	
	public float getSupplyTotalPrice() {
		return m_supplyTotalPrice;
	}	
	
	public float getSupplyTotalTax() {
		return m_supplyTotalTax;
	}		
	
	public int getPermit() {
		return m_permit;
	}	
	
	public String getSupplyUnit() {
		return m_supplyUnit;
	}	
	
	public boolean getSelect() {
		return m_select;
	}	
	
	public boolean getSearched() {
		return m_searched;
	}	
	
	public boolean getPackageItem() {
		return m_packageItem;
	}	

	public float getDlvrShowUnitcount() {
		return m_dlvr_show_unitcount;
	}	
	
	public float getCurStock() {
		return m_cur_stock;
	}	
	
	public void setQuantity(float quantity) {
		m_quantity = quantity;
	}	
	
	/**
	 * Truncates toward zero: unit price 999 at quantity 1.5 gives 1498.5, stored as 1498. It reads
	 * the current quantity, so it is called again after setQuantity.
	 */
	public void setTotalPrice() {
		m_totalPrice = (int) (m_unitPrice * m_quantity);
	}		
	
	/**
	 * Same truncation as the price: unit tax 91 at quantity 1.5 gives 136.5, stored as 136.
	 */
	public void setTotalTax() {
		m_totalTax = (int) (m_quantity * m_unittax);
	}			
	
	/**
	 * Stores a total exactly as given, without using unit price or quantity.
	 */
	public void setTotalPrice(int totprice) {
		m_totalPrice = totprice;
	}	
	
	public void setTotalTax(int tottax) {
		m_totalTax = tottax;
	}	
	
	public void setDlvrShowUnitcount(float showcnt) {
		m_dlvr_show_unitcount = showcnt;
	}		
	
	public void setSupplyQnty(float qnty) {
		m_supplyQnty = qnty;
	}
	
	/**
	 * Kept as float, so unlike setTotalPrice nothing is truncated: 999 at 1.5 stays 1498.5. Reads
	 * m_supplyQnty, so setSupplyQnty comes first.
	 */
	public void setSupplyTotalPrice() {
		m_supplyTotalPrice = m_unitPrice*m_supplyQnty;
	}		
	
	public void setSupplyTotalTax() {
		m_supplyTotalTax = m_supplyQnty*m_unittax;
	}		
	
	public void setSupplyTotalPrice(float totprice) {
		m_supplyTotalPrice = totprice;
	}	
	
	public void setSupplyTotalTax(float tottax) {
		m_supplyTotalTax = tottax;
	}		
	
	/**
	 * Returns the value it was given, as does setUnitChangePriceTax.
	 */
	public int setUnitChangePrice(int price) {
		m_unitChangePrice = price;
		return price;
	}
	
	public int setUnitChangePriceTax(int tax) {
		m_unitChangePriceTax = tax;
		return tax;
	}
	
	public void setPermit(int permit) {
		m_permit = permit;
	}	
	
	public void setSelect(boolean select) {
		m_select = select;
	}		
	
	public void setSearched(boolean select) {
		m_searched = select;
	}			
}
