/*
 * Holds one supply item's catalog data (code, name, unit price, unit tax, volume and unit labels)
 * along with two separate tallies: an ordered quantity with int totals and a supplied quantity
 * with float totals. Callers set a quantity first and then call the no-argument total setters,
 * which derive price and tax from the stored unit values. The overloads that take a value
 * overwrite a derived total directly. Selection, search, package and supplied flags are plain
 * mutable fields.
 */
package app.jaltenia.ilsongfnb.unique;

public class SupplyItemListData {

    private String  m_itemClassify;
    private String  m_itemCode;
    private String  m_itemName;
    private int     m_unitPrice;
    private float     m_unitVolume;
    private String  m_vol_postfix;
    private String  m_unit_postfix;

    private float     m_quantity;
    private int     m_totalPrice;
    private int     m_totalTax;

    private float  m_supplyQnty;
    private float  m_supplyTotalPrice;
    private float  m_supplyTotalTax;
    private int     m_permit;
    private String  m_supplyUnit;
    private boolean m_select;

    private boolean m_searched;
    private boolean m_packageItem;
    private boolean m_supplied;
    private int     m_unittax;
    
    private float   m_dlvr_show_unitcount;

    private int     m_type;     //1 : item code starting with '1'
                                //2 : any other item code

    private int     m_unitChangePrice;

    /**
     * Quantities, totals, permit and the change price are not parameters, so they start at Java's
     * default of zero. itemCode must be non-empty: charAt(0) throws on an empty string, and a null
     * code throws NullPointerException.
     */
    public SupplyItemListData(String itemClassify, String itemCode, String itemName, int unitPrice, float UnitVolume, String unitVolPostfix, String unitPostfix, String supplyUnit, boolean select, 
                              boolean searched, boolean packageItem, boolean supplied, int unittax, float dlvr_show_unitcount)
    {
        m_itemClassify = itemClassify;
        m_itemCode    = itemCode;
        m_itemName    = itemName;
        m_unitPrice   = unitPrice;
        m_unitVolume  = UnitVolume;
        m_vol_postfix = unitVolPostfix;
        m_unit_postfix = unitPostfix;
        m_select      = select;
        m_supplyUnit  = supplyUnit;
        m_searched    = searched;
        m_packageItem = packageItem;
        m_supplied    = supplied;
        m_unittax     = unittax;
        m_dlvr_show_unitcount = dlvr_show_unitcount;

        // Only the first character decides the type, so "1A" gives 1 and "21" gives 2.
        if(itemCode.charAt(0) == '1')
            m_type = 1;
        else
            m_type = 2;

    }
    public String getClassify()
    {
        return m_itemClassify;
    }
    public int    getType() { return m_type; }
    public String getItemName() { return m_itemName; }
    public String getItemCode() { return m_itemCode; }
    public int    getUnitPrice() { return m_unitPrice; }
    public int    getUnitTax() { return m_unittax; }

    public int    getUnitChangePrice() { return m_unitChangePrice; }

    public float   getUnitVolume()
    {
        return m_unitVolume;
    }
    
    public String getUnitVolumePostfix(){
    	return m_vol_postfix;
    }
    
    public String getUnitPostfix(){
    	return m_unit_postfix;
    }
    public float  getQuantity() { return m_quantity; }
    public int    getTotalPrice() { return m_totalPrice; }
    public int    getTotalTax() { return m_totalTax; }
    public float   getSupplyQnty() { return m_supplyQnty; }
    public float   getSupplyTotalPrice() { return m_supplyTotalPrice; }
    public float   getSupplyTotalTax() { return m_supplyTotalTax; }
    public int    getPermit() { return m_permit; }
    public String getSupplyUnit() { return m_supplyUnit; }
    public boolean getSelect() { return m_select; }
    public boolean getSearched() { return m_searched; }
    public boolean getPackageItem() { return m_packageItem; }
    public boolean getSupplied() { return m_supplied; }
    public float getDlvrShowUnitcount() { return m_dlvr_show_unitcount; }


    public void setQuantity(float quantity) { m_quantity = quantity; }
    /**
     * Multiplies in float and truncates toward zero, so a unit price of 1001 with quantity 0.5
     * gives 500.5 and stores 500. Call setQuantity first, because the quantity is read at call
     * time.
     */
    public void setTotalPrice()
    {
        m_totalPrice = (int)(m_unitPrice * m_quantity);
    }
    /**
     * Truncates like the price total: quantity 2.5 with unit tax 100 stores 250, and quantity 0.5
     * with unit tax 3 gives 1.5 and stores 1.
     */
    public void setTotalTax()
    {
        m_totalTax = (int)(m_quantity * m_unittax);
    }

    /**
     * Replaces the derived total; a later call to setTotalPrice() recomputes it from unit price
     * and quantity and discards this value.
     */
    public void setTotalPrice(int totalprice)
    {
        m_totalPrice = totalprice;
    }
    public void setSupplyQnty(float quantity) { m_supplyQnty = quantity; }
    /**
     * Unlike setTotalPrice(), the result stays a float, so 1001 times a supplied quantity of 0.5
     * keeps 500.5. setSupplyQnty must come first.
     */
    public void setSupplyTotalPrice()
    {
        m_supplyTotalPrice = (m_unitPrice * m_supplyQnty);
    }

    /**
     * Reads m_supplyQnty, not m_quantity, so the ordered and supplied tallies never mix.
     */
    public void setSupplyTotalTax()
    {
        m_supplyTotalTax = (m_supplyQnty * m_unittax);
    }

    public void setSupplyTotalPrice(float totalprice)
    {
        m_supplyTotalPrice = totalprice;
    }
    public void setSupplyTotalTax(float totaltax)
    {
        m_supplyTotalTax = totaltax;
    }

    /**
     * Returns the value just stored, so a caller can assign it and use it in one expression.
     */
    public int setUnitChangePrice(int price)
    {
        m_unitChangePrice = price;
        return m_unitChangePrice;
    }

    public void setPermit(int permit) { m_permit = permit; }
    public void setSelect(boolean select) { m_select = select; }
    public void setSearched(boolean searched) { m_searched = searched; }
    public void setSupplied(boolean supplied) { m_supplied = supplied; }



}
