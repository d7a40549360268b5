/*
 * Binds ItemListData entries to provider_order_itemlist rows that compare the ordered and supplied
 * quantities and prices of each item. A row shows the name, unit price with tax, ordered and
 * supplied quantities, and a total, and its background shows whether it is selected or was found
 * by a search. Entries whose item code is one of three summary codes are drawn as red total rows
 * showing only an amount. A permit of 4 switches item totals from the order figures to the
 * supplied figures.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ItemListData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ProviderOrderItemListAdapter extends BaseAdapter {

	private ArrayList<ItemListData> arrData;
	private LayoutInflater inflater;
	private Context context;

	public ProviderOrderItemListAdapter(Context context, ArrayList<ItemListData> arrData){
		this.context = context;
		this.arrData = arrData;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return arrData.size();
	}

	@Override
	public Object getItem(int position) {
		return arrData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        
        if(row == null) {
        	row = inflater.inflate( R.layout.provider_order_itemlist, parent, false);
        }
     
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");
        
        String itemName = arrData.get(position).getItemName();
        TextView name = (TextView) row.findViewById(R.id.prov_item_name);
        name.setText(itemName);
        
        TextView price = (TextView) row.findViewById(R.id.prov_price);
       
        TextView quantity = (TextView) row.findViewById(R.id.prov_quantity);
        
        // Converting through Float.toString to BigDecimal keeps the short decimal form, so a
        // volume of 0.1 times a quantity of 3 gives exactly 0.30 rather than a binary float
        // product.
        BigDecimal unit = new BigDecimal(Float.toString(arrData.get(position).getUnitVolume()));
        BigDecimal qnt = new BigDecimal(Float.toString(arrData.get(position).getQuantity()));
        
        unit = unit.multiply(qnt);
  
        // The "%.2f" pattern uses the device's default locale, so the decimal separator can vary;
        // a quantity of 3 is shown as 3.00.
        String qntInOrder = String.format("%.2f", arrData.get(position).getQuantity());
        String orderUnit = arrData.get(position).getUnitPostfix();
        String realUnit = arrData.get(position).getUnitVolumePostfix();
       
        // If the order unit matches the real unit, the converted amount is left out; otherwise it
        // follows in parentheses. For example, quantity 3, unit "box", volume 10 and real unit
        // "kg" give "3.00box(30.00kg)". A null order unit would throw a NullPointerException here.
        if(orderUnit.equals(realUnit))
        	quantity.setText(qntInOrder + orderUnit);
        else
        	quantity.setText(qntInOrder + orderUnit + "("+unit+realUnit+")");
        
        TextView prv_quantity = (TextView) row.findViewById(R.id.prov_supplyQnty);
        
        String qntSupplied = String.format("%.2f", arrData.get(position).getSupplyQnty());
        // The supplied count in the real unit comes directly from getDlvrShowUnitcount rather than
        // being worked out from the volume, and it is formatted to two decimals.
        String unitSupplied = String.format("%.2f", arrData.get(position).getDlvrShowUnitcount());
        
        if(orderUnit.equals(realUnit))
        	prv_quantity.setText(qntSupplied + orderUnit);
        else
        	prv_quantity.setText(qntSupplied + orderUnit + "("+unitSupplied+realUnit+")");
         
        TextView total_price = (TextView) row.findViewById(R.id.prov_supplyTotalPrice);
        LinearLayout layer = (LinearLayout) row.findViewById(R.id.item_layer);
                  
        // Selection wins over search: a selected row always gets rowbg_sel. Otherwise, searched
        // rows get text_bg3 and the rest get rowbg. Every branch sets a background, so a recycled
        // row never keeps an old one.
        if(!arrData.get(position).getSelect()){
            if(!arrData.get(position).getSearched())
            	layer.setBackgroundResource(R.drawable.rowbg);
            else
            	layer.setBackgroundResource(R.drawable.text_bg3);
        }
        else{
       		layer.setBackgroundResource(R.drawable.rowbg_sel);
        }
        
        String itemCode = arrData.get(position).getItemCode();
        
        // With permit 4, item rows take their totals from getSupplyTotalPrice and
        // getSupplyTotalTax; any other permit uses getTotalPrice and getTotalTax. Summary rows use
        // getSupplyTotalPrice in both branches.
        if(arrData.get(position).getPermit() == 4){
        	// Summary rows ("총계" total, "총부가세" total VAT, "총합계" grand total) clear the price and
        	// both quantity cells and show the amount in red with no tax line. Item rows set their
        	// colours back to black, so a recycled summary row does not leave red text behind.
        	if("총계".equals(itemCode) || "총부가세".equals(itemCode) || "총합계".equals(itemCode)){
        		name.setTextColor(Color.parseColor("#FFFF0000"));
            	total_price.setTextColor(Color.parseColor("#FFFF0000"));	
            	price.setText("");
            	quantity.setText("");
            	prv_quantity.setText("");
            	total_price.setText(formatter.format(arrData.get(position).getSupplyTotalPrice()));
        	}
        	else{
        		name.setTextColor(Color.parseColor("#FF000000"));	
            	total_price.setTextColor(Color.parseColor("#FF000000"));	
            	price.setText(formatter.format(arrData.get(position).getUnitPrice())
               			+ "\n(" + formatter.format(arrData.get(position).getUnitTax()) + ")");
               	total_price.setText(formatter.format(arrData.get(position).getSupplyTotalPrice())
               			+ "\n(" + formatter.format(arrData.get(position).getSupplyTotalTax()) + ")");
        	}
        }
        else{
        	if("총계".equals(itemCode) || "총부가세".equals(itemCode) || "총합계".equals(itemCode)){
        		name.setTextColor(Color.parseColor("#FFFF0000"));
            	total_price.setTextColor(Color.parseColor("#FFFF0000"));	
            	price.setText("");
            	quantity.setText("");	
            	prv_quantity.setText("");	
            	total_price.setText(formatter.format(arrData.get(position).getSupplyTotalPrice()));
        	}
        	else{
        		name.setTextColor(Color.parseColor("#FF000000"));
            	total_price.setTextColor(Color.parseColor("#FF000000"));
               	price.setText(formatter.format(arrData.get(position).getUnitPrice())
               			+ "\n(" + formatter.format(arrData.get(position).getUnitTax()) + ")");
               	total_price.setText(formatter.format(arrData.get(position).getTotalPrice())
               			+ "\n(" + formatter.format(arrData.get(position).getTotalTax()) + ")");
           	}
       	}
        
		return row;
	}
	
}
