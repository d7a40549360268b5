/*
 * Binds each CheckListData entry to an sv_check_list row showing its number, title and estimate,
 * plus a check-mark image. The adapter reads straight from the caller's list, so later changes to
 * it show up on the next redraw. The mark is hidden when the item's score string is exactly "0"
 * and shown otherwise.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class CheckListAdapter extends BaseAdapter {

    private ArrayList<CheckListData> m_arrData;

    private LayoutInflater m_inflater;
    private Context m_context;

    public CheckListAdapter(Context context, ArrayList<CheckListData> arrData) {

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

            convertView = m_inflater.inflate(R.layout.sv_check_list, parent, false);
        }

        TextView checkNo = (TextView) convertView.findViewById(R.id.chk_no);
        TextView checkTitle = (TextView) convertView.findViewById(R.id.chk_title);
        TextView checkEtimate= (TextView)convertView.findViewById(R.id.chk_score);
        ImageView checked = (ImageView) convertView.findViewById(R.id.chk_checked);

        // The int check number goes through Integer.toString because passing a bare int to setText
        // would be taken as a string resource id.
        checkNo.setText(Integer.toString(m_arrData.get(position).getCheckNo()));
        checkTitle.setText(m_arrData.get(position).getCheckTitle());
        checkEtimate.setText(m_arrData.get(position).getEstimate());

        // Comparing with the literal first keeps a null score from throwing; a null or any text
        // other than "0", such as "00", shows the mark. Visibility is set in both branches because
        // a recycled row may still carry the previous item's state, and INVISIBLE keeps the
        // image's space in the layout.
        if ( "0".equals(m_arrData.get(position).getScore()) ) {
            checked.setVisibility(View.INVISIBLE);
        } else {
            checked.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
