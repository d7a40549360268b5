/*
 * Shows each alarm as a row of its date-time and content, drawing from the list
 * AlarmListManagerActivity owns; the activity appends to, clears and sorts that same list and then
 * calls notifyDataSetChanged, and getItem returns the stored AlarmListDataSerialize that the
 * activity's click handler casts back.
 */
package app.jaltenia.ilsongfnb.form.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class AlarmListAdapter extends BaseAdapter{
	private ArrayList<AlarmListDataSerialize> arrData;
	private Context m_context;
	private LayoutInflater inflater;
	
	public AlarmListAdapter(Context context, ArrayList<AlarmListDataSerialize> data){
		m_context = context;
		arrData = data;
		inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Row position doubles as the id, so ids change after the activity sorts or reloads the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Only a missing view is inflated; a recycled row keeps its layout and both texts are
		// overwritten below.
		if (v == null) {
			v = inflater.inflate(R.layout.form_alarm_list_view_itemlist, parent, false);
		}
		
		TextView alarm_datetime = (TextView) v.findViewById(R.id.alarm_list_datetime);
		alarm_datetime.setText(arrData.get(position).getDateTime());
		
		TextView alarm_content = (TextView) v.findViewById(R.id.alarm_list_content);
		alarm_content.setText(arrData.get(position).getContent());
		

		return v;
	}
}
