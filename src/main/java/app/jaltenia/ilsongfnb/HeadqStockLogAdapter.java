/*
 * Binds each stock history entry in the list given by its creator to one list row, using the
 * position as the row id. The adapter keeps the list object itself, so rows the activity adds
 * appear after notifyDataSetChanged.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HeadqStockLogAdapter extends BaseAdapter {

	private Context m_context;
	private ArrayList<StockListData> m_arrData;
	private LayoutInflater m_inflater;

	public HeadqStockLogAdapter (Context c, ArrayList<StockListData> a) {
		m_context = c;
		m_arrData = a;

		m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return m_arrData.size();
	}

	@Override
	public Object getItem(int position) {
		return m_arrData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reuses a recycled row view when one is passed in, and inflates a fresh one only when
		// convertView is null.
		if (convertView == null) convertView = m_inflater.inflate(R.layout.headq_stock_log, parent, false);
		DecimalFormat format_input = new DecimalFormat("###,###,###,###");
		
		TextView stockDate = (TextView) convertView.findViewById(R.id.headq_stock_log_date);
		TextView stockIn = (TextView) convertView.findViewById(R.id.headq_stock_log_in);
		TextView stockOut = (TextView) convertView.findViewById(R.id.headq_stock_log_out);
		TextView stockLeft = (TextView) convertView.findViewById(R.id.headq_stock_log_left);
		TextView stockMemo = (TextView) convertView.findViewById(R.id.headq_stock_log_memo);
		
		stockDate.setText(m_arrData.get(position).getRecentDate());

		// The counts must be integer strings, because Integer.parseInt throws on anything else.
		// The format groups digits by thousands, so 1234567 shows as 1,234,567.
		stockIn.setText(format_input.format(Integer.parseInt(m_arrData.get(position).getInput())));
		stockOut.setText(format_input.format(Integer.parseInt(m_arrData.get(position).getOutput())));
		stockLeft.setText(format_input.format(Integer.parseInt(m_arrData.get(position).getLeft())));

		// 메모가 있으면 "있음"을 표시, 아니면 빈칸으로 둔다
		if ("%?".equals(m_arrData.get(position).getMemo()))
			stockMemo.setText("");
		else
			stockMemo.setText("있음");		

		
		return convertView;
	}

}
