/*
 * Binds ItemListData entries to provider_change_price_itemlist rows that show an item's current
 * unit price beside a requested new price. Each row shows the name, the current price with tax,
 * the volume with its unit, the order unit, a permit-status label and the new price with tax. Rows
 * whose permit is 2 are drawn in black and all others in red.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.ItemListData;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProviderChangePriceAdapter extends BaseAdapter {

	private ArrayList<ItemListData> arrData;
	private LayoutInflater inflater;
	private Context context;

	public ProviderChangePriceAdapter(Context context, ArrayList<ItemListData> arrData){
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
        	row = inflater.inflate( R.layout.provider_change_price_itemlist, parent, false);
        }
       		
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");
        
        String itemName = arrData.get(position).getItemName();
        
        TextView name = (TextView) row.findViewById(R.id.change_item_name);
        name.setText(itemName);
        
        TextView price = (TextView) row.findViewById(R.id.change_cur_price);
        // Price and tax share one cell on two lines, with the tax in parentheses; for example
        // 12000 and 1200 become "12,000\n(1,200)".
        price.setText(formatter.format(arrData.get(position).getUnitPrice()) + "\n(" + formatter.format(arrData.get(position).getUnitTax()) + ")");
                              
        TextView volume = (TextView) row.findViewById(R.id.change_volume);
       	// Float.toString always prints a decimal part, so a volume of 5 is shown as "5.0" followed
       	// by a space and the volume unit.
       	volume.setText(Float.toString(arrData.get(position).getUnitVolume()) 
       				    + " " + arrData.get(position).getUnitVolumePostfix());
       	
       	TextView unit = (TextView) row.findViewById(R.id.change_unit);
        unit.setText(arrData.get(position).getUnitPostfix());
                    
        TextView permit = (TextView) row.findViewById(R.id.change_permit);   
        int p = arrData.get(position).getPermit();
           
        // Permit codes map to labels: 0 awaiting approval, 1 rejected, 2 approved, 11 requested.
        // Any other value shows "error".
        if(p==0)
        	permit.setText("승인대기");
    	else if(p==1)
    		permit.setText("거절");
    	else if(p==2)
    		permit.setText("승인");
        else if(p==11)
    		permit.setText("요청");
    	else
    		permit.setText("오류");
        
        TextView new_price = (TextView) row.findViewById(R.id.change_new_price);
        
        new_price.setText(formatter.format(arrData.get(position).getUnitChangePrice()) 
        		        + "\n(" + formatter.format(arrData.get(position).getUnitChangePriceTax()) + ")");
              
        // 승인(검은색)/그 외(붉은색)
        if(p==2){
        	new_price.setTextColor(Color.parseColor("#FF000000"));
        	permit.setTextColor(Color.parseColor("#FF000000"));
        }
        else{
        	new_price.setTextColor(Color.parseColor("#FFFF0000"));
        	permit.setTextColor(Color.parseColor("#FFFF0000"));
        }

		return row;
	}
	
}
