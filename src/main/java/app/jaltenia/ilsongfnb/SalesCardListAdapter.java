/*
 * Adapts a list of SalesCardListData rows to a ListView, filling each row from the
 * sales_stat_card_list layout. getView labels a chain row with its date and hides the index, and
 * labels any other row with a numbered chain name. It then writes the card count and two amounts
 * grouped by thousands. Chain rows are coloured by weekday, and the last flag picks each row's
 * outline.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SalesCardListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SalesCardListData> arrData;
	private LayoutInflater inflater;
	
	/**
	 * The inflater is fetched once here and reused by every getView call; the list is kept by
	 * reference, so later changes to it show on the next redraw.
	 */
	public SalesCardListAdapter(Context context, ArrayList<SalesCardListData> data){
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
		// Position doubles as the id, so an id stays tied to an item only while the list order
		// does not change.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a missing convertView is inflated, with
		// attachToRoot false so the ListView attaches it itself.
		if(convertView == null){					
			convertView = inflater.inflate(R.layout.sales_stat_card_list, parent, false);
		}		
				
		// Groups digits in threes with no decimals, so 1234567 prints as 1,234,567.
		DecimalFormat df = new DecimalFormat("###,###,###,###");
		
		TextView displayText;	
		if(arrData.get(position).isChain()){
			displayText = (TextView)convertView.findViewById(R.id.sales_card_chain_daylist_date);
			displayText.setText(arrData.get(position).getDate());
			
			TextView displayNoTable = (TextView)convertView.findViewById(R.id.sales_card_chain_daylist_idx);
			displayNoTable.setVisibility(View.GONE);
		}else{
			displayText = (TextView)convertView.findViewById(R.id.sales_card_chain_daylist_date);
			displayText.setText(arrData.get(position).getChain());
			
			TextView displayNoTable = (TextView)convertView.findViewById(R.id.sales_card_chain_daylist_idx);
			// A non-chain row with idx 3 shows "3." in front of the chain name.
			displayNoTable.setText(arrData.get(position).getIdx() + ".");
		}
		
		TextView displayPriceNoTable = (TextView)convertView.findViewById(R.id.sales_card_chain_daylist_notable);
		displayText = (TextView)convertView.findViewById(R.id.sales_card_chain_daylist_total);
		TextView displayNotInCard = (TextView)convertView.findViewById(R.id.sales_card_chain_daylist_not_paid);
		
		displayPriceNoTable.setText(arrData.get(position).getSunCardCount());
		
		// Both amounts must be plain digit strings, because Long.parseLong throws
		// NumberFormatException on an empty, null or comma-grouped value; 250000 shows as 250,000.
		displayText.setText(df.format(Long.parseLong(arrData.get(position).getSunCardAmt())));
		displayNotInCard.setText(df.format(Long.parseLong(arrData.get(position).getNotInCardAmt())));
					
		// 요일 - 색상구분
		if(arrData.get(position).isChain()){
			// Week holds a one-character weekday: Saturday turns the four text cells blue, Sunday
			// red, and any other value black.
			String week = arrData.get(position).getWeek();
			// 토요일.
			if("토".equals(week)){
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_date)).setTextColor(Color.BLUE);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_notable)).setTextColor(Color.BLUE);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_total)).setTextColor(Color.BLUE);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_not_paid)).setTextColor(Color.BLUE);
			}else if("일".equals(week)){
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_date)).setTextColor(Color.RED);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_notable)).setTextColor(Color.RED);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_total)).setTextColor(Color.RED);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_not_paid)).setTextColor(Color.RED);
			}else{
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_date)).setTextColor(Color.BLACK);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_notable)).setTextColor(Color.BLACK);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_total)).setTextColor(Color.BLACK);
				((TextView)convertView.findViewById(R.id.sales_card_chain_daylist_not_paid)).setTextColor(Color.BLACK);
			}	
		}
		// 마지막 요소일때 border body , footer
		if(arrData.get(position).getLastElmt()){
			// getLastElmt returns a Boolean that is unboxed here, so it must be non-null; the last
			// row gets outline_b and the others get outline_m.
			convertView.setBackgroundResource(R.drawable.outline_b);
		}else{
			convertView.setBackgroundResource(R.drawable.outline_m);
		}
		
		return convertView;
	}

}
