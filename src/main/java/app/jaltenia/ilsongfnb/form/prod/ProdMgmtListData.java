/*
 * Holds one product list row, with its division, item name and item code set once in the
 * constructor and read by the list adapter and activity.
 */
package app.jaltenia.ilsongfnb.form.prod;

public class ProdMgmtListData {
    private String m_div;
    private String m_itemName;
    private String m_itemCode;

    public ProdMgmtListData(String div, String itemName, String itemCode){
        m_div      = div;
        m_itemName = itemName;
        m_itemCode = itemCode;
    }

    public String getDiv(){
        return m_div;
    }

    public String getItemName(){
        return m_itemName;
    }

    public String getItemCode(){
        return m_itemCode;
    }
}
