/*
 * Adapter over the list object passed in, read in place, so the owner's changes show after
 * notifyDataSetChanged; each row shows the request time and provider name.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HeadqPermitPriceListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderListData> arrData;
	private LayoutInflater inflater;

	public HeadqPermitPriceListAdapter(Context context, ArrayList<OrderListData> arrData) {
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Recycled row views are reused, and only their text is set below.
		if (convertView==null)
			convertView = inflater.inflate(R.layout.permitprice_at_headq, parent, false);
		
		// date and time
		TextView tv_date_time = (TextView)convertView.findViewById(R.id.prov_orderDay);
		String two_date_time = arrData.get(position).getOrderDay();
		// Example: "A/B" shows "A" and "B" on two lines and "A" shows unchanged; "A/B/C" shows
		// only "A", since a second line is added only when the split gives exactly two parts.
		String[] aray = two_date_time.split("/");
		String date = aray[0];
		if ( aray.length == 2 )
			date = date + "\n" + aray[1];
		tv_date_time.setText(date);
		
		// chain
		TextView tv_chain = (TextView)convertView.findViewById(R.id.prov_orderChain);
		// The provider name goes into the view whose id is prov_orderChain.
		tv_chain.setText(arrData.get(position).getProvider());
		
		return convertView;
	}
}
