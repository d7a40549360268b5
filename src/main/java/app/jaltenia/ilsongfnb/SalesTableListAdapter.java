/*
 * Shows SalesTableListData rows in the sales_stat_chain_table_list_detail layout. The pos, receipt
 * and type strings are copied as they are, the total is grouped by thousands, and the last flag
 * picks the row's border.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SalesTableListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SalesTableListData> arrData;
	private LayoutInflater inflater;
	
	public SalesTableListAdapter(Context context, ArrayList<SalesTableListData> data){
		this.context = context;
		this.arrData = data;
		
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return this.arrData.size();
	}

	public Object getItem(int position) {
		return this.arrData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){					
			convertView = inflater.inflate(R.layout.sales_stat_chain_table_list_detail, parent, false);
		}		
					
		// Groups digits in threes, so a total of 45000 shows as 45,000.
		DecimalFormat df = new DecimalFormat("###,###,###,###");
		
		TextView txtPos = (TextView)convertView.findViewById(R.id.sales_table_list_pos);
		TextView txtReceipt = (TextView)convertView.findViewById(R.id.sales_table_list_receipt);
		TextView txtType = (TextView)convertView.findViewById(R.id.sales_table_list_type);
		TextView txtTotal = (TextView)convertView.findViewById(R.id.sales_table_list_total);
		
		txtPos.setText(arrData.get(position).getPos());
		txtReceipt.setText(arrData.get(position).getReceipt());
		txtType.setText(arrData.get(position).getType());		
		// The total must be a plain integer string; an empty, null or decimal value makes
		// Long.parseLong throw NumberFormatException.
		txtTotal.setText(df.format(Long.parseLong(arrData.get(position).getTotalSales())));
			
		// 마지막 요소일때 border body , footer
		if(arrData.get(position).getLastElmt()){
			// The last row ends with outline_b and the rest use outline_m; the boxed flag is
			// unboxed here, so it must be non-null.
			convertView.setBackgroundResource(R.drawable.outline_b);
		}else{
			convertView.setBackgroundResource(R.drawable.outline_m);			
		}
		
		return convertView;
	}

}
