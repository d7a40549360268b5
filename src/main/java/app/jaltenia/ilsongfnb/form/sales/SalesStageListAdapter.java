/*
 * Binds a list of SalesStageListData to rows of the form_sales_stage_itemlist layout, one row per
 * element, reusing a recycled row view when the list view passes one in. The adapter stores the
 * caller's list reference, so later changes to that list are read on the next getCount or getView.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class SalesStageListAdapter extends BaseAdapter {
	
    private Context m_context;
    private LayoutInflater inflater;
    private ArrayList<SalesStageListData> arrData;

    public SalesStageListAdapter(Context context, ArrayList<SalesStageListData> arrData){
        m_context = context;
        this.arrData = arrData;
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
        // The position doubles as the id, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if(convertView == null){
            // 재사용할 뷰가 없으면 새로 inflate
            view = inflater.inflate(R.layout.form_sales_stage_itemlist, parent, false);
        } else {
            view = convertView;
        }

        // Each field is set on every call, because a reused view still holds the text of the row
        // it showed before. The number gets a trailing period, so "3" displays as "3.".
        TextView sales_no = (TextView)view.findViewById(R.id.form_sales_no);
        sales_no.setText(arrData.get(position).getNo()+".");
        TextView sales_store_name = (TextView)view.findViewById(R.id.form_sales_store_name);
        sales_store_name.setText(arrData.get(position).getStoreName());
        TextView sales_stage = (TextView)view.findViewById(R.id.form_sales_stage);
        sales_stage.setText(arrData.get(position).getStage());

        return view;
    }
}
