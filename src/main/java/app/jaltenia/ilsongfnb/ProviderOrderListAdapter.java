/*
 * Binds a list of OrderListData records to rows of the orderlist_at_provider layout, one row per
 * element, showing the order day, a state label and a provider or chain name. The constructor
 * stores the caller's list reference without copying it, so later changes to that list show once
 * the view redraws.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ProviderOrderListAdapter extends BaseAdapter {
	private ArrayList<OrderListData> arrData;
	private LayoutInflater inflater;
	private Context context;
	
	public ProviderOrderListAdapter(Context context, ArrayList<OrderListData> orderData) {
		this.context = context;
		this.arrData = orderData;
		inflater = (LayoutInflater)this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.arrData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.arrData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		final int itemindex = position;
		
		// A recycled row is reused as is and only a missing one is inflated, which is safe because
		// every field is rewritten below.
		if(v == null) {
			v = inflater.inflate(R.layout.orderlist_at_provider, parent, false);
		}
		
		TextView orderDay = (TextView)v.findViewById(R.id.prov_orderDay);
		TextView orderState = (TextView)v.findViewById(R.id.prov_orderState);
		String[] tempDate = arrData.get(position).getOrderDay().split("/");
		// A day with exactly one slash splits onto two lines, e.g. "12/05" shows 12 above 05;
		// otherwise only the first piece is shown, which is the whole text when there is no slash.
		orderDay.setText(tempDate.length == 2 ? tempDate[0]+"\n"+tempDate[1] : tempDate[0]);
		// State codes 0, 3, 5, 9 and 6 each map to a fixed label; any other code, null included,
		// falls through to the last label.
		orderState.setText(
				"0".equals(arrData.get(position).getState()) ? "발주요청" : 
				"3".equals(arrData.get(position).getState()) ? "발주확인" : 
				"5".equals(arrData.get(position).getState()) ? "배송중" : 
				"9".equals(arrData.get(itemindex).getState()) ? "발주취소" : 
					"6".equals(arrData.get(itemindex).getState()) ? "납품완료" : "오류");
		
		TextView tv_chain = (TextView) v.findViewById(R.id.prov_orderChain);
		// Group 2 rows name the provider; every other group shows the chain.
		if ( arrData.get(position).getGroup() == 2 ) {
			tv_chain.setText(arrData.get(position).getProvider());
		} else {
			tv_chain.setText(arrData.get(position).getChain());
		}
		
		return v;
	}
}
