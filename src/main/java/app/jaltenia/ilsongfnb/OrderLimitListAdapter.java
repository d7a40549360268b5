/*
 * Binds a list of OrderLimitListData to rows of the orderlimit_list layout, one row per entry.
 * getView first picks a row of the right shape. Entries whose provider is "2" get a row with the
 * debt-limit column removed, and all other entries keep that column. It then fills in the chain
 * name, the comma-grouped debt and limit, and a trading-state label. The list is kept by
 * reference, not copied, so changes to it appear once the view is refreshed.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class OrderLimitListAdapter extends BaseAdapter {

	private ArrayList<OrderLimitListData> arrData;
	private LayoutInflater inflater;
	private Context context;

	public OrderLimitListAdapter(Context context, ArrayList<OrderLimitListData> arrData){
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
        
        // A recycled row is reused only if it has the same debt-limit layout as this position needs
        if(row == null || (row.findViewById(R.id.orderlimit_debtlimit) == null) != "2".equals(arrData.get(position).getProvider())) {
        	row = inflater.inflate( R.layout.orderlimit_list, parent, false);
        	// provider "2" rows have no debt limit column
        	if("2".equals(arrData.get(position).getProvider())){
		       	LinearLayout line = (LinearLayout) row;
		       	// Removing this child is what makes findViewById return null for the limit column
		       	// later, which lets the reuse check above tell the two row shapes apart.
		       	line.removeView(row.findViewById(R.id.orderlimit_debtlimit));
		    }
        }
        
        // Groups digits in threes with no decimals, so 1234567 is shown as 1,234,567.
        DecimalFormat formatter = new DecimalFormat("###,###,###,###");
        
        TextView chain = (TextView) row.findViewById(R.id.orderlimit_chain);
       	TextView debt = (TextView) row.findViewById(R.id.orderlimit_debt);
       	TextView state = (TextView) row.findViewById(R.id.orderlimit_state);
        
       	if(!"2".equals(arrData.get(position).getProvider())){
       		TextView debtLimit = (TextView) row.findViewById(R.id.orderlimit_debtlimit);
       		// Integer.parseInt throws NumberFormatException if the limit text is not a plain
       		// integer or is outside int range; the debt below is parsed the same way.
       		debtLimit.setText(formatter.format(Integer.parseInt(arrData.get(position).getDebtLimit())));
       	}
       	else{
       		debt.setPadding(0, 0, 40, 0);
       	}
       	
       	chain.setText(arrData.get(position).getChain());
       	debt.setText(formatter.format(Integer.parseInt(arrData.get(position).getDebt())));
	        
	    // The temporary flag "1" overrides the state, showing "temporarily allowed" in red even
	    // when state is "0". Otherwise state "0" shows "suspended" in red, and any other state,
	    // null included, shows "allowed" in black.
	    if("1".equals(arrData.get(position).getTmpState())) {
	       	state.setText("임시가능");
	        state.setTextColor(Color.RED);
	    }
	    else{
	      	if("0".equals(arrData.get(position).getState())){	
	      		state.setText("거래정지");
	       		state.setTextColor(Color.RED);
	       	}
	       	else{
		       	state.setText("거래가능");
		       	state.setTextColor(Color.BLACK);
	       	}
	    }
	    
		return row;
	}
	
}
