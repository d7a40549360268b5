/*
 * Binds ItemListData rows to the chain_order_itemlist layout, showing name, volume, unit price
 * with tax, quantity and total. Rows with permit 4 show the supplied quantity and supply totals,
 * and other rows show the ordered quantity and order totals. Rows whose item code is one of three
 * fixed summary codes are drawn in red, with volume, price and quantity blanked. Row background
 * reflects quantity, selection and search state.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChainOrderItemListAdpater extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The list is kept by reference, so changes to it made elsewhere appear after the adapter is
	 * notified.
	 */
	private ArrayList<ItemListData> arrData;
	
	public ChainOrderItemListAdpater(Context context,
			ArrayList<ItemListData> rd) {
		this.context = context;
		this.arrData = rd;
		
		inflater=(LayoutInflater)this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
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
		// Views are recycled, so every branch below sets each text and color explicitly to avoid
		// showing values from a previous row.
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.chain_order_itemlist, parent, false);
		}
		
		// Groups digits with commas and shows no decimals, so 1234567.8 is shown as "1,234,568".
		DecimalFormat formatter = new DecimalFormat("###,###,###,###");
		String str=arrData.get(position).getItemName();
		TextView tv=(TextView)convertView.findViewById(R.id.item_name);
		tv.setText(str);
		
		// tv is reused for several views; the price text itself is filled in inside the branches
		// below.
		tv = (TextView)convertView.findViewById(R.id.price);
		TextView tv_volume = (TextView)convertView.findViewById(R.id.volume);
		tv_volume.setText(Float.toString(arrData.get(position).getUnitVolume())+" "+arrData.get(position).getUnitVolumePostfix());
		
		tv=(TextView)convertView.findViewById(R.id.unit);
		tv.setText(arrData.get(position).getUnitPostfix());
		tv = (TextView)convertView.findViewById(R.id.quantity);
		TextView tv_total = (TextView)convertView.findViewById(R.id.total_price);
		
		// Stays 0 in the permit-4 branch, so those rows get their background only from the select
		// and searched flags.
		float current_quantity = 0;
		String item_code=arrData.get(position).getItemCode();
		// For permit 4 the supply quantity is rounded to three decimals and then printed with two,
		// so 2.5 with postfix "kg" shows "2.50kg".
		if(arrData.get(position).getPermit()==4)
		{
			// supplied quantity is only shown; it does not mark the row as selected
			tv.setText(String.format("%.2f",((float)Math.round(arrData.get(position).getSupplyQnty()*1000))/1000)+arrData.get(position).getUnitPostfix());
			if("총계".equals(item_code) || "총부가세".equals(item_code) || "총합계".equals(item_code))
			{
				((TextView)convertView.findViewById(R.id.item_name)).setTextColor(Color.parseColor("#FFFF0000"));
				tv_total.setTextColor(Color.parseColor("#FFFF0000"));	
				tv=(TextView)convertView.findViewById(R.id.price);
				tv_volume.setText("");
				tv.setText("");
				tv=(TextView)convertView.findViewById(R.id.quantity);
				tv.setText("");
				tv_total.setText(formatter.format(arrData.get(position).getSupplyTotalPrice()));
			}
			else
			{
				((TextView)convertView.findViewById(R.id.item_name)).setTextColor(Color.parseColor("#FF000000"));
				tv_total.setTextColor(Color.parseColor("#FF000000"));
				tv=(TextView)convertView.findViewById(R.id.price);
				tv.setText(formatter.format(arrData.get(position).getUnitPrice())
						+"\n("+formatter.format(arrData.get(position).getUnitTax())+")");
				tv_total.setText(formatter.format(arrData.get(position).getSupplyTotalPrice())
						+"\n("+formatter.format(arrData.get(position).getSupplyTotalTax())+")");
			}
		}
		else
		{
			current_quantity=arrData.get(position).getQuantity();
			// Float.toString prints whole numbers with ".0", so 3 with postfix "kg" shows "3.0kg".
			tv.setText(Float.toString(current_quantity)+arrData.get(position).getUnitPostfix());
			if("총계".equals(item_code) || "총부가세".equals(item_code) || "총합계".equals(item_code))
			{
				((TextView)convertView.findViewById(R.id.item_name)).setTextColor(Color.parseColor("#FFFF0000"));
				tv_total.setTextColor(Color.parseColor("#FFFF0000"));
				tv=(TextView)convertView.findViewById(R.id.price);
				tv_volume.setText("");
				tv.setText("");
				tv=(TextView)convertView.findViewById(R.id.quantity);
				tv.setText("");
				tv_total.setText(formatter.format(arrData.get(position).getTotalPrice()));
			}
			else
			{
				((TextView)convertView.findViewById(R.id.item_name)).setTextColor(Color.parseColor("#FF000000"));
				tv_total.setTextColor(Color.parseColor("#FF000000"));
				tv=(TextView)convertView.findViewById(R.id.price);
				tv.setText(formatter.format(arrData.get(position).getUnitPrice())
						+"\n("+formatter.format(arrData.get(position).getUnitTax())+")");
				tv_total.setText(formatter.format(arrData.get(position).getTotalPrice())
						+"\n("+formatter.format(arrData.get(position).getTotalTax())+")");
			}
		}
		
		LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.item_layer);
		// A nonzero ordered quantity or the select flag gives rowbg_sel; otherwise the searched
		// flag gives text_bg3, and neither gives rowbg.
		if(current_quantity!=0)
			ll.setBackgroundResource(R.drawable.rowbg_sel);
		else
		{
			if(arrData.get(position).getSelect()==false)
			{
				if(arrData.get(position).getSearched()==false)
					ll.setBackgroundResource(R.drawable.rowbg);
				else
					ll.setBackgroundResource(R.drawable.text_bg3);
			}
			else
				ll.setBackgroundResource(R.drawable.rowbg_sel);
		}
		
		// The first row always gets black name and total text, which overrides the red set above
		// if it holds a summary code.
		if(position==0)
		{
			tv=(TextView)convertView.findViewById(R.id.item_name);
			tv.setTextColor(Color.parseColor("#FF000000"));
			tv=(TextView)convertView.findViewById(R.id.total_price);
			tv.setTextColor(Color.parseColor("#FF000000"));
		}
		
		return convertView;
	}

}
