/*
 * Feeds a list view with periodic orders, one row per PeriodicOrderListData, showing its tp_name
 * and order_name in the chain_periodic_order_list layout. The caller's list is kept by reference,
 * so changes to it appear once the list view refreshes.
 */
package app.jaltenia.ilsongfnb.unique;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class PeriodicOrderListAdapter extends BaseAdapter {
    private Context m_context;
    private LayoutInflater inflater;
    private ArrayList<PeriodicOrderListData> m_arrData;

    public PeriodicOrderListAdapter(Context context, ArrayList<PeriodicOrderListData> data) {
        this.m_context = context;
        this.m_arrData = data;
        inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // Ids are positions, so they shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full, so both texts always match the item at this position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chain_periodic_order_list, parent, false);
        }

        TextView providerNameView = (TextView) convertView.findViewById(R.id.provider_name);
        TextView orderNameView = (TextView) convertView.findViewById(R.id.order_name);

        providerNameView.setText(m_arrData.get(position).m_tp_name);
        orderNameView.setText(m_arrData.get(position).m_order_name);

        return convertView;
    }
}
