/*
 * Feeds a list view one row per DebtListData, showing the name and the debt amount with its digits
 * grouped in threes.
 */
package app.jaltenia.ilsongfnb.unique;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DebtDataListAdpater extends BaseAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<DebtListData> m_arrData;
	private Context m_context;

	public DebtDataListAdpater (Context m_context, ArrayList<DebtListData> m_arrData) {
		this.m_context = m_context;
		// The list is kept by reference, so changes to it appear after the view's adapter is told
		// the data changed.
		this.m_arrData = m_arrData;
		inflater = (LayoutInflater) this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.m_arrData.size();
	}

	@Override
	public Object getItem(int position) {
		return this.m_arrData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row view is reused, and only a missing one is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chain_open_debt_list_itemlist, parent, false);
        }
		DecimalFormat formatter = new DecimalFormat("###,###,###,###");
		TextView tp_name = (TextView)convertView.findViewById(R.id.tp_name);
		TextView tp_debt = (TextView)convertView.findViewById(R.id.tp_debt);

		tp_name.setText(m_arrData.get(position).m_tp_name);
		// m_debt must be a decimal integer within int range, or parseInt throws. For example
		// "1234567" is shown as "1,234,567".
		tp_debt.setText(formatter.format(Integer.parseInt(m_arrData.get(position).m_debt)));
        return convertView;
	}

}
