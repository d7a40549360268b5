/*
 * Binds ProfitListData entries to profit_stat_list rows that show sales, purchases, expenses and
 * profit in thousands. Depending on isChain, a row shows either a date with weekday colouring or
 * an index number with a brand name. Current profit is compared with the previous period's profit
 * to choose an up or down arrow or triangle and a percentage change. The last entry gets a
 * different outline background from the rest.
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

@SuppressWarnings("deprecation")
public class ProfitListAdapter extends BaseAdapter {

	private ArrayList<ProfitListData> arrData;
	private LayoutInflater inflater;
	private Context context;

	public ProfitListAdapter(Context context, ArrayList<ProfitListData> arrData){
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
        	row = inflater.inflate( R.layout.profit_stat_list, parent, false);
        }
        
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");
        
        TextView date, sell, buy, cost, profit;
        
        // Date rows hide the index cell. Brand rows put "n." in the index cell and the brand name
        // in the date cell.
        if(arrData.get(position).isChain()){
        	date = (TextView) row.findViewById(R.id.profit_chain_daylist_date);
        	date.setText(arrData.get(position).getDate());
        	
        	TextView idx = (TextView) row.findViewById(R.id.profit_chain_daylist_idx);
        	idx.setVisibility(View.GONE);
        }
        else{
        	date = (TextView) row.findViewById(R.id.profit_chain_daylist_date);
        	date.setText(arrData.get(position).getChain());
        	
        	TextView idx = (TextView) row.findViewById(R.id.profit_chain_daylist_idx);
        	idx.setText(arrData.get(position).getIdx()+".");
        }
	
        sell = (TextView) row.findViewById(R.id.profit_chain_daylist_sell);
    	buy = (TextView) row.findViewById(R.id.profit_chain_daylist_buy);
    	cost = (TextView) row.findViewById(R.id.profit_chain_daylist_cost);
    	profit = (TextView) row.findViewById(R.id.profit_chain_daylist_profit);
    	
        // Each amount is divided by 1000 using long division, which truncates toward zero, so
        // 1234567 is shown as 1,234 and -1500 as -1. Long.parseLong throws NumberFormatException
        // on non-numeric text.
        sell.setText(formatter.format(Long.parseLong(arrData.get(position).getSell())/1000));
        buy.setText(formatter.format(Long.parseLong(arrData.get(position).getBuy())/1000));        
        cost.setText(formatter.format(Long.parseLong(arrData.get(position).getCost())/1000));
        
        // Profit is sales minus purchases minus expenses. It is computed before scaling, so
        // truncation happens only once. prv is the previous period's profit and nxt the current
        // one.
        long s = Long.parseLong(arrData.get(position).getPrvSell());
	    long b = Long.parseLong(arrData.get(position).getPrvBuy());
	    long c = Long.parseLong(arrData.get(position).getPrvCost());	    
	    long prv = s - b - c;
	        
	    s = Long.parseLong(arrData.get(position).getSell());
	    b = Long.parseLong(arrData.get(position).getBuy());
	    c = Long.parseLong(arrData.get(position).getCost());	    
	    long nxt = s - b - c;
	        
	    profit.setText(formatter.format(nxt/1000));
    	
    	ImageView diff = (ImageView) row.findViewById(R.id.profit_chain_daylist_diff);
	        
	    // A change larger than 10% of the previous profit's size draws an arrow, and a smaller
	    // change draws a triangle. For example, with prv 1000, nxt 1050 stays below 1100 and gets
	    // the up triangle, while nxt 1200 gets the up arrow. Math.abs keeps the band right for
	    // losses: with prv -1000, nxt must exceed -900 to get the arrow.
	    if(nxt >= prv){
	        if(nxt > prv + Math.abs(prv) * 0.1)
	        	diff.setImageResource(R.drawable.diff_asc_arrow);
	        else
	         	diff.setImageResource(R.drawable.diff_asc_triangle);
	    }
	    else{
	        if(nxt < prv - Math.abs(prv) * 0.1)
	        	diff.setImageResource(R.drawable.diff_de_arrow);
	        else
	         	diff.setImageResource(R.drawable.diff_de_triangle);
	    }
	        
	    float ratio;
	    DecimalFormat formatter2 =  new DecimalFormat("###,###,###,###.##");
	        
	    TextView total_ratio = (TextView) row.findViewById(R.id.profit_chain_daylist_total_ratio);
	        
	    // If either profit is zero, the cell shows "(*)" instead of a percentage, which also
	    // avoids dividing by zero.
	    if(prv==0 || nxt==0){
	        total_ratio.setText("(*)");
	    }
	    else{
	        // The change is measured against |prv| and is always unsigned. For example, prv 2000
	        // and nxt 1500 give 500 / 2000 * 100 = 25, shown as "(25%)". formatter2 keeps at most
	        // two decimals.
	        ratio = (float) Math.abs(prv-nxt) / Math.abs(prv) * 100;
	        total_ratio.setText("("+formatter2.format(ratio)+"%)");
	    }
	        
	    total_ratio.setTextColor(Color.GRAY);
	    
        // Weekday colouring applies only to date rows. "토" (Saturday) turns the cells blue, "일"
        // (Sunday) red, and any other day black, while the profit cell is set to blue in all three
        // cases.
        if(arrData.get(position).isChain()){
        	String week = arrData.get(position).getWeek();
            
            if("토".equals(week)){
                date.setTextColor(Color.BLUE);
                sell.setTextColor(Color.BLUE);
                buy.setTextColor(Color.BLUE);
                cost.setTextColor(Color.BLUE);
                profit.setTextColor(Color.BLUE);
            }
            else if("일".equals(week)){
                date.setTextColor(Color.RED);
                sell.setTextColor(Color.RED);
                buy.setTextColor(Color.RED);
                cost.setTextColor(Color.RED);
                profit.setTextColor(Color.BLUE);
            }
            else{
                date.setTextColor(Color.BLACK);
                sell.setTextColor(Color.BLACK);
                buy.setTextColor(Color.BLACK);
                cost.setTextColor(Color.BLACK);
                profit.setTextColor(Color.BLUE);
            }
        }
        
    	// The last entry gets outline_b and all others get outline_m. getLastElmt returns a
    	// Boolean, so unboxing a null value here would throw a NullPointerException.
    	if(arrData.get(position).getLastElmt()){
    		row.setBackgroundResource(R.drawable.outline_b);
        }
        else{
        	row.setBackgroundResource(R.drawable.outline_m);
        }
    	
		return row;
	}
	
}
