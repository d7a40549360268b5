/*
 * Shows a list of VisitListData, one row per entry, giving only its date and name. A row inflates
 * sv_visit_view_list when no recycled view is passed, and a reused row gets both text views
 * rewritten. The adapter keeps the caller's list itself, so later changes appear after
 * notifyDataSetChanged.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class VisitListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<VisitListData> arrData;
	
	public VisitListAdapter(Context context, ArrayList<VisitListData> arrData) {
		this.context = context;
		this.arrData = arrData;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The id is the position, so ids follow rows rather than entries when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			// Passing parent with false applies the parent's layout params without attaching the
			// view twice.
			convertView = inflater.inflate(R.layout.sv_visit_view_list, parent, false);
		}
		
		TextView tv_date = (TextView) convertView.findViewById(R.id.visit_date);
		TextView tv_sp_name = (TextView) convertView.findViewById(R.id.visit_sp_name);
		tv_date.setText(arrData.get(position).getDate());
		tv_sp_name.setText(arrData.get(position).getSpName());

		return convertView;
	}
	
}
