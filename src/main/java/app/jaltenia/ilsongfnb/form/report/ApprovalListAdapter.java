/*
 * Shows each row of the activity's shared list as a list item with date, writer, content and
 * state, and colours the item by its state label. The adapter keeps the caller's list by
 * reference, so getCount and getView always read the activity's current rows, and the activity
 * calls notifyDataSetChanged after changing them.
 */
package app.jaltenia.ilsongfnb.form.report;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class ApprovalListAdapter extends BaseAdapter {

    private ArrayList<ApprovalListDataSerialize> arrData;
    private LayoutInflater inflater;
    private Context m_context;

    public ApprovalListAdapter(Context context, ArrayList<ApprovalListDataSerialize> aData) {
        m_context = context;
        arrData = aData;
        inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return arrData.size();
    }

    public Object getItem(int position) {
        return arrData.get(position);
    }

    public long getItemId(int position) {
        // The position is used as the id, so ids change when the list is sorted or reloaded.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // Recycled views are reused, so every field and colour below is set again for each row to
        // clear values left by an earlier row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.form_approval_list_view_itemlist, parent, false);
        }

        tv = (TextView) convertView.findViewById(R.id.approval_list_item_date);
        tv.setText(arrData.get(position).getSignReqDatetime());
        tv = (TextView) convertView.findViewById(R.id.approval_list_item_writer);
        tv.setText(arrData.get(position).getStep1UserName());
        tv = (TextView) convertView.findViewById(R.id.approval_list_item_content);
        tv.setText(arrData.get(position).getPpName());
        tv = (TextView) convertView.findViewById(R.id.approval_list_item_state);
        String state = arrData.get(position).getStateName();
        tv.setText(state);

        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.item_layer);

        // The background and colour are chosen from the label getStateName returns: "결재요청"
        // (awaiting this user) gets a different background, "반려" (returned) gets red text, and
        // every other state uses the default row look.
        if ("결재요청".equals(state)) {
            ll.setBackgroundResource(R.drawable.rowbg_diff2);
            tv.setTextColor(Color.BLACK);
        } else if ("반려".equals(state)) {
            ll.setBackgroundResource(R.drawable.rowbg);
            tv.setTextColor(Color.RED);
        } else {
            ll.setBackgroundResource(R.drawable.rowbg);
            tv.setTextColor(Color.BLACK);
        }
        return convertView;
    }

}
