/*
 * Binds SalesTableData items to the sales_stat_chain_table_detail layout, one item per row. It
 * does no number formatting: count, discount and total are shown exactly as stored, and the item
 * name and price share one cell.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SalesTableAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SalesTableData> arrData;
	private LayoutInflater inflater;
	
	public SalesTableAdapter(Context context, ArrayList<SalesTableData> data){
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
		// A row is inflated only when the ListView passes none to reuse.
		if(convertView == null){					
			convertView = inflater.inflate(R.layout.sales_stat_chain_table_detail, parent, false);
		}
		
		TextView txtItem = (TextView)convertView.findViewById(R.id.table_detail_item);
		TextView txtCount = (TextView)convertView.findViewById(R.id.table_detail_count);
		TextView txtDiscount = (TextView)convertView.findViewById(R.id.table_detail_discount);
		TextView txtTotal = (TextView)convertView.findViewById(R.id.table_detail_total);
		
		// Name and price are joined by a carriage return and line feed, so the price appears on a
		// second line of the same TextView.
		txtItem.setText(arrData.get(position).getItem()+"\r\n"+arrData.get(position).getPrice());
		txtCount.setText(arrData.get(position).getCount());
		txtDiscount.setText(arrData.get(position).getDiscount());
		txtTotal.setText(arrData.get(position).getTotalSales());

		return convertView;
	}

}
