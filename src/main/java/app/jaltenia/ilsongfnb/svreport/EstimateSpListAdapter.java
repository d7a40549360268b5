/*
 * Fills an sv_sales_estimate_list row for each EstimateSpListData entry with a running order
 * number, the name, the date and the estimate followed by a percent sign. It reads straight from
 * the caller's list, so order numbers follow list positions rather than anything stored in the
 * entries.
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

public class EstimateSpListAdapter extends BaseAdapter {

    private ArrayList<EstimateSpListData> m_arrData;

    private LayoutInflater m_inflater;
    private Context m_context;

    public EstimateSpListAdapter(Context context, ArrayList<EstimateSpListData> arrData) {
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
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if ( convertView == null) {
            convertView = m_inflater.inflate(R.layout.sv_sales_estimate_list, parent, false);
        }

        TextView order = (TextView) convertView.findViewById(R.id.estimate_order);
        TextView spName = (TextView) convertView.findViewById(R.id.estimate_sp_name);
        TextView date = (TextView) convertView.findViewById(R.id.estimate_date);
        TextView estimate = (TextView) convertView.findViewById(R.id.estimate_score);

        // Positions are zero-based, so the first row is labelled "1." and the tenth "10.".
        int num = position + 1;

        order.setText(Integer.toString(num) + ".");
        spName.setText(m_arrData.get(position).getSpName());
        date.setText(m_arrData.get(position).getDate());
        // The estimate string is shown unchanged with "%" appended, so "85" displays as "85%" and
        // a null estimate as "null%".
        estimate.setText(m_arrData.get(position).getEstimate() + "%");

        return convertView;
    }

}
