/*
 * Feeds a list view with one row per CheckDayListData entry, showing its date and estimate strings
 * in the sv_check_day_list layout. The constructor keeps the caller's list by reference and gets
 * the inflater once, so rows reflect whatever the list holds when the view next asks for them.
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

public class CheckDayListAdapter extends BaseAdapter {

    private ArrayList<CheckDayListData> m_arrData;

    private LayoutInflater m_inflater;
    private Context m_context;

    public CheckDayListAdapter(Context context, ArrayList<CheckDayListData> arrData) {

        super();

        m_context = context;
        m_arrData = arrData;
        m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return m_arrData.size();
    }

    public Object getItem(int position) {
        return m_arrData.get(position);
    }

    public long getItemId(int position) {
        // The row id is just the position; no per-item id is kept.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only a missing one is inflated, with attachToRoot
        // false so the list view adds it to parent itself.
        if ( convertView == null) {

            convertView = m_inflater.inflate(R.layout.sv_check_day_list, parent, false);
        }

        TextView checkDate = (TextView) convertView.findViewById(R.id.chk_date__);
        TextView checkEtimate = (TextView) convertView.findViewById(R.id.chk_score);

        checkDate.setText(m_arrData.get(position).getDate());
        checkEtimate.setText(m_arrData.get(position).getEstimate());

        return convertView;
    }
}
