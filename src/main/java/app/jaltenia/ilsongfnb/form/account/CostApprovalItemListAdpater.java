/*
 * Renders each cost item as a row of incurred date, thousands-grouped amount, description and
 * vendor, reading the CostApprovalItemListData list afresh on every getView call, so changes to
 * that list appear on the next redraw. A row whose description equals the total marker is drawn as
 * a red summary line with blank description and vendor. Row 0 is always drawn in black.
 */
package app.jaltenia.ilsongfnb.form.account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CostApprovalItemListAdpater extends BaseAdapter{
	/**
	 * Held by reference, not copied, so the caller's later changes to this list are what getCount
	 * and getView report.
	 */
	private ArrayList<CostApprovalItemListData> arrData;
	private Context context;
	private LayoutInflater inflater;
	
	public CostApprovalItemListAdpater(Context context, ArrayList<CostApprovalItemListData> data){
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
        // Rows are recycled: a passed-in view is reused as it is, so every text and color below
        // must be set again on each call.
        if (v == null) {
            v = inflater.inflate(R.layout.form_cost_approval_itemlist, parent, false);
        }
        
        // Groups digits in threes with no decimals, e.g. 1234567 becomes 1,234,567; the grouping
        // separator comes from the default locale.
        DecimalFormat df = new DecimalFormat("###,###,###,###");
        
        String incurredDate = arrData.get(position).getIncurredDate();
        TextView incurredDate_V = (TextView) v.findViewById(R.id.incurred_date);
        incurredDate_V.setText(incurredDate);
        
        TextView costAmount_V = (TextView) v.findViewById(R.id.cost_amount);
        // An empty amount (a row added with no amount) shows as 0. Otherwise getAmount must be
        // a whole-number string; null or decimal text throws NumberFormatException here.
        String amount = arrData.get(position).getAmount();
        long costAmount = "".equals(amount) ? 0 : Long.parseLong(amount);
        String format_costAmount = df.format(costAmount);
        costAmount_V.setText(format_costAmount);
        
        // Starts at zero and adds only this row's amount, so the summary row below shows the
        // amount carried in its own item.
        long tmp_costAmount = 0;
        tmp_costAmount += costAmount;
        
        TextView costDesc_V = (TextView) v.findViewById(R.id.cost_desc);
        costDesc_V.setText(arrData.get(position).getDescription());
        
        TextView costVender_V = (TextView) v.findViewById(R.id.cost_vender);
        costVender_V.setText(arrData.get(position).getVender());
        
        // The marker is matched exactly against the description; a null description falls to the
        // black branch.
        if ("총계".equals(arrData.get(position).getDescription())) {
        	incurredDate_V.setTextColor(Color.parseColor("#FFFF0000"));
        	incurredDate_V.setText("총계");
        	costAmount_V.setTextColor(Color.parseColor("#FFFF0000"));
            costAmount_V.setText(df.format(tmp_costAmount));
            costDesc_V.setText("");
            costVender_V.setText("");
		} else {
			// Reset to black because a recycled view may still carry the red of an earlier summary
			// row.
			incurredDate_V.setTextColor(Color.parseColor("#FF000000"));
			costAmount_V.setTextColor(Color.parseColor("#FF000000"));
		}
        
        // Applied after the branch above, so row 0 is black even when it is the summary row.
        if (position == 0) {
    		incurredDate_V.setTextColor(Color.parseColor("#FF000000"));
    		costAmount_V.setTextColor(Color.parseColor("#FF000000"));
		}

		return v;
	}

}
