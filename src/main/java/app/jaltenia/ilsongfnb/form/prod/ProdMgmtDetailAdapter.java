/*
 * Binds the activity's list of source rows to a ListView, with one row layout per entry showing
 * the name, unit, base quantity and invested quantity. It keeps the caller's list object rather
 * than a copy. The activity changes rows by editing that list and calling notifyDataSetChanged,
 * and getCount and getView read it directly.
 */
package app.jaltenia.ilsongfnb.form.prod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class ProdMgmtDetailAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ProdMgmtDetailData> arrData;
	private LayoutInflater inflater;

	public ProdMgmtDetailAdapter(Context context,
			ArrayList<ProdMgmtDetailData> arrData) {
		this.context = context;
		this.arrData = arrData;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and a new one is inflated only when none is offered; all four
		// fields are set below so no stale text remains.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.form_prod_mgmt_detail_itemlist, parent, false);
		}

		TextView name = (TextView) convertView.findViewById(R.id.prod_source_name);
		TextView unit = (TextView) convertView.findViewById(R.id.prod_source_unit);
		TextView base = (TextView) convertView.findViewById(R.id.prod_source_base_qnty);
		TextView invest = (TextView) convertView.findViewById(R.id.prod_source_invest_qnty);

		name.setText(this.arrData.get(position).getItemName());
		unit.setText(this.arrData.get(position).getUnit());
		base.setText(this.arrData.get(position).getBaseQnty());
		invest.setText(this.arrData.get(position).getInvestQnty());
		
		return convertView;
	}
}
