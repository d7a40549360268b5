/*
 * Feeds a list view with order-limit rows. Each row shows the provider, the chain, the debt limit
 * and the debt with thousands separators, plus a trade status worked out from two flags.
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

public class HeadqOrderLimitListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<OrderLimitListData> arrData;
	private LayoutInflater inflater = null;
	
	public HeadqOrderLimitListAdapter(Context context, ArrayList<OrderLimitListData> arrData){
		this.context = context;
		this.arrData = arrData;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// A recycled row comes back as convertView and keeps its views, so only a missing one is
		// inflated.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.headq_orderlimit_list, parent, false);
		}
		
		// The pattern groups digits by three, so 1234567 is shown as 1,234,567.
		DecimalFormat df = new DecimalFormat("###,###,###,###");
		
		TextView prov = (TextView) convertView.findViewById(R.id.orderlimit_prov);
		TextView chain = (TextView) convertView.findViewById(R.id.orderlimit_chain);
		TextView debtlimit = (TextView) convertView.findViewById(R.id.orderlimit_debtlimit);
		TextView debt = (TextView) convertView.findViewById(R.id.orderlimit_debt);
		TextView state = (TextView) convertView.findViewById(R.id.orderlimit_state);
		
		prov.setText(arrData.get(position).getProvider());
		chain.setText(arrData.get(position).getChain());
		// Both amounts must parse as int: empty, non-numeric or values above 2147483647 make
		// Integer.parseInt throw here.
		debtlimit.setText(df.format(Integer.parseInt(arrData.get(position).getDebtLimit())));
		debt.setText(df.format(Integer.parseInt(arrData.get(position).getDebt())));
		// The temporary flag is tested first, so a temporary state of "1" wins even when state is
		// "0". Each branch sets a color so a reused row does not keep red.
		if("1".equals(arrData.get(position).getTmpState())){
			state.setText("임시가능");
			state.setTextColor(Color.RED);
		}
		else if("0".equals(arrData.get(position).getState())){
			state.setText("거래정지");
			state.setTextColor(Color.RED);
		}
		else{
			state.setText("거래가능");
			state.setTextColor(Color.BLACK);
		}
		
		return convertView;
	}

}
