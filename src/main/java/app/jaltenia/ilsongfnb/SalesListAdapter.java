/*
 * Renders SalesListData rows into the sales_stat_list layout, showing the table count, price per
 * table and total sales. getView also compares each row's total with its previous total to pick
 * one of five trend icons, and prints the percentage change in grey. Chain rows show their date
 * and weekday colour; other rows show a numbered chain name. The last flag picks each row's
 * outline.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SalesListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SalesListData> arrData;
	private LayoutInflater inflater;
	
	/**
	 * Keeps the caller's list by reference and fetches the layout inflater once for all rows.
	 */
	public SalesListAdapter(Context context, ArrayList<SalesListData> data){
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
		// Only a missing convertView is inflated; a recycled row keeps its earlier visibility and
		// colours until the code below sets them again.
		if(convertView == null){					
			convertView = inflater.inflate(R.layout.sales_stat_list, parent, false);
		}		
				
		// Groups digits in threes without decimals, so 98765 becomes 98,765.
		DecimalFormat df = new DecimalFormat("###,###,###,###");
		
		TextView displayText;	
		if(arrData.get(position).isChain()){
			displayText = (TextView)convertView.findViewById(R.id.sales_chain_daylist_date);
			displayText.setText(arrData.get(position).getDate());
			
			TextView displayNoTable = (TextView)convertView.findViewById(R.id.sales_chain_daylist_idx);
			displayNoTable.setVisibility(View.GONE);
		}else{
			displayText = (TextView)convertView.findViewById(R.id.sales_chain_daylist_date);
			displayText.setText(arrData.get(position).getChain());
			
			TextView displayNoTable = (TextView)convertView.findViewById(R.id.sales_chain_daylist_idx);
			// For idx 2 the index cell reads "2.".
			displayNoTable.setText(arrData.get(position).getIdx() + ".");
		}
		
		TextView displayPriceNoTable = (TextView)convertView.findViewById(R.id.sales_chain_daylist_notable);
		TextView displayTablePrice = (TextView)convertView.findViewById(R.id.sales_chain_daylist_tableprice);
		displayText = (TextView)convertView.findViewById(R.id.sales_chain_daylist_total);
		
		displayPriceNoTable.setText(arrData.get(position).getNoOfTables());
		
		// The price per table must be a plain digit string, since Long.parseLong throws on empty,
		// null or comma-grouped input. An empty total shows as 0.
		displayTablePrice.setText(df.format(Long.parseLong(arrData.get(position).getPricePerTable())));
		
		// The empty check compares against the literal, so a null total is not treated as 0 and
		// goes on to parseLong.
		displayText.setText(df.format("".equals(arrData.get(position).getTotalSales())?0L:Long.parseLong(arrData.get(position).getTotalSales())));
			
		// 일자별 매출
		ImageView dayAmtDiff = (ImageView)convertView.findViewById(R.id.sales_chain_daylist_diff);
        // 매출 증감 표시
        long lDailyTot = "".equals(arrData.get(position).getTotalSales())?0L:Long.parseLong(arrData.get(position).getTotalSales());
        // Both totals are parsed again for the comparison, with empty strings read as 0, so a row
        // with no previous total is compared against 0.
        long lPrvous = "".equals(arrData.get(position).getPrvTotalSales())?0L:Long.parseLong(arrData.get(position).getPrvTotalSales());
        
        // The icon uses a 10% band on the absolute previous total. With a previous total of 1000,
        // an equal total shows the same icon. A total above 1100 shows the up arrow, and 1001 to
        // 1100 the up triangle. A total below 900 shows the down arrow, and 900 to 999 the down
        // triangle.
        if(lDailyTot == lPrvous){
        	dayAmtDiff.setImageResource(R.drawable.diff_same);
        }else if(lDailyTot > lPrvous){
        	// Adding a double turns the threshold into a floating-point value, so the comparison
        	// is done in double.
        	if(lDailyTot > lPrvous + Math.abs(lPrvous)*0.1){
        		dayAmtDiff.setImageResource(R.drawable.diff_asc_arrow);
        	}else{
        		dayAmtDiff.setImageResource(R.drawable.diff_asc_triangle);
        	}
        }else{
        	if(lDailyTot < lPrvous - Math.abs(lPrvous)*0.1){
    			dayAmtDiff.setImageResource(R.drawable.diff_de_arrow);
    		}else{
    			dayAmtDiff.setImageResource(R.drawable.diff_de_triangle);
    		}
        } 
        
        // Keeps at most two decimals and drops trailing zeros, so 15.0 prints as 15 and 33.333 as
        // 33.33.
        DecimalFormat dfRate = new DecimalFormat("###,###,###,###.##");
        
        TextView tvDailyTotalRate = (TextView)convertView.findViewById(R.id.sales_chain_daylist_total_ratio);
        // The rate is the absolute change divided by the absolute previous total: a previous total
        // of 1000 and a total of 1150 give (15%). When either total is 0, (*) is shown instead, so
        // there is no division by zero.
        if(lPrvous != 0L && lDailyTot != 0L){
        	float fRate = ((float)Math.abs(lPrvous - lDailyTot)/(float)Math.abs(lPrvous))*100;        	
        	tvDailyTotalRate.setText("("+dfRate.format(fRate)+"%)");
        }else{
        	tvDailyTotalRate.setText("(*)");
        }
        
        tvDailyTotalRate.setTextColor(Color.GRAY);
		// 요일 - 색상구분
		if(arrData.get(position).isChain()){
			// Only chain rows are recoloured: Saturday turns the four text cells blue, Sunday red,
			// and any other weekday black.
			String week = arrData.get(position).getWeek();
			// 토요일.
			if("토".equals(week)){
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_date)).setTextColor(Color.BLUE);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_notable)).setTextColor(Color.BLUE);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_tableprice)).setTextColor(Color.BLUE);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_total)).setTextColor(Color.BLUE);
			}else if("일".equals(week)){
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_date)).setTextColor(Color.RED);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_notable)).setTextColor(Color.RED);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_tableprice)).setTextColor(Color.RED);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_total)).setTextColor(Color.RED);
			}else{
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_date)).setTextColor(Color.BLACK);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_notable)).setTextColor(Color.BLACK);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_tableprice)).setTextColor(Color.BLACK);
				((TextView)convertView.findViewById(R.id.sales_chain_daylist_total)).setTextColor(Color.BLACK);
			}	
		}
		// 마지막 요소일때 border body , footer
		if(arrData.get(position).getLastElmt()){
			// The last row gets outline_b and every other row outline_m; the Boolean is unboxed
			// here, so the flag must be set.
			convertView.setBackgroundResource(R.drawable.outline_b);
		}else{
			convertView.setBackgroundResource(R.drawable.outline_m);
		}
		
		return convertView;
	}

}
