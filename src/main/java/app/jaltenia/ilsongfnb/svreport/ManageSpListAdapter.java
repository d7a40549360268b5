/*
 * Shows each ManageSpListData entry as an sv_manage_sp_list row with name, address and phone
 * number, and turns a tap on the number into a start of PhoneCallActivity carrying that number.
 * The adapter is its own click listener: getView stores the row position as the phone view's tag,
 * and onClick reads that tag back to find the entry. A tapped number turns red until its row is
 * bound again, when getView resets it to black.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.PhoneCallActivity;
import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class ManageSpListAdapter extends BaseAdapter implements View.OnClickListener {

    private ArrayList<ManageSpListData> m_arrData;

    private LayoutInflater m_inflater;
    private Context m_context;

    public ManageSpListAdapter(Context context, ArrayList<ManageSpListData> arrData) {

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

            convertView = m_inflater.inflate(R.layout.sv_manage_sp_list, parent, false);
        }

        TextView spName = (TextView) convertView.findViewById(R.id.mgmt_sp_name);
        TextView spAddr = (TextView) convertView.findViewById(R.id.mgmt_sp_addr);
        TextView spPhone = (TextView) convertView.findViewById(R.id.mgmt_sp_phone);


        // The tag is refreshed on every bind because a recycled view would otherwise still point
        // at the position it was first drawn for.
        spPhone.setOnClickListener(this);
        spPhone.setTag(position);

        spName.setText(m_arrData.get(position).getSpName());
        spAddr.setText(m_arrData.get(position).getSpAddr());
        spPhone.setText(m_arrData.get(position).getSpTelnum());
        spPhone.setTextColor(Color.BLACK);

        return convertView;
    }

    public void onClick(View v) {

        // Only the phone views register this listener, and each carries the Integer position tag
        // set in getView, which the cast unboxes.
        int position = (int)v.getTag();

        switch ( v.getId() ) {

            case R.id.mgmt_sp_phone:

                 ((TextView) v).setTextColor(Color.RED);

                 Bundle bundle = new Bundle();

                 Intent phoneIntent = new Intent(m_context, PhoneCallActivity.class);
                 // The number is passed under the "phone" key.
                 bundle.putString("phone", m_arrData.get(position).getSpTelnum());
                 // If a PhoneCallActivity is already in the task, the activities above it are
                 // cleared and it receives this intent instead of a new instance being made.
                 phoneIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                 phoneIntent.putExtras(bundle);
                 m_context.startActivity(phoneIntent);

                break;
        }
    }
}
