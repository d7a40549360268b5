/*
 * Renders a list of CostApprovalListData as rows showing request day and state, inflating one row
 * layout and reusing recycled views; the other fields of each item are not shown.
 */
package app.jaltenia.ilsongfnb.form.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class CostApprovalListAdapter extends BaseAdapter {
	
	/**
	 * The same list object the caller passed in, so the caller's edits are what the adapter
	 * reports.
	 */
	private ArrayList<CostApprovalListData> arrData;
	private Context context;
	private LayoutInflater inflater;
	
	public CostApprovalListAdapter(Context context, ArrayList<CostApprovalListData> data){
		this.context = context;
		this.arrData = data;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Row position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
        // Only a missing view is inflated; a recycled one keeps its layout and both texts are
        // overwritten below.
        if (v == null) {
            v = inflater.inflate(R.layout.form_cost_approval_history_itemlist, parent, false);
        }

		TextView costReqDay_V = (TextView) v.findViewById(R.id.cost_req_date);
		costReqDay_V.setText(arrData.get(position).getCostReqDay());
        
        TextView costReqState = (TextView) v.findViewById(R.id.cost_req_state);
        costReqState.setText(arrData.get(position).getState());
		
		return v;
	}

}
