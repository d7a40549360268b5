/*
 * Adapter that shows the caller's list of ReturnListData as rows from return_history_view_list,
 * with chain, provider, date and a state label. It keeps the list by reference, so
 * ReturnHistoryActivity's sorting and paging appear after notifyDataSetChanged.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ReturnListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<ReturnListData> arrData;
    private Context context;

    public ReturnListAdapter(Context context, ArrayList<ReturnListData> arrData) {
        this.context = context;
        this.arrData = arrData;
        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override
    public int getCount() { return arrData.size(); }

    @Override
    public Object getItem(int i) { return arrData.get(i); }

    /**
     * Ids are plain positions.
     */
    @Override
    public long getItemId(int i) { return i; }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        String strStat;

        // Recycled rows are reused, but their text views are looked up again on every call.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.return_history_view_list, parent, false);
        }
        TextView chain = (TextView) convertView.findViewById(R.id.returnlist_chain);
        TextView prov = (TextView) convertView.findViewById(R.id.returnlist_prov);
        TextView date = (TextView) convertView.findViewById(R.id.returnlist_date);
        TextView state = (TextView) convertView.findViewById(R.id.returnlist_state);

        chain.setText(arrData.get(index).getChain());
        prov.setText(arrData.get(index).getProvider());
        date.setText(arrData.get(index).getDate());
        // 상태 코드를 표시용 문구로 변환
        if("1".equals(arrData.get(index).getState())) strStat = "반품요청";
        else if("2".equals(arrData.get(index).getState())) strStat = "반품취소";
        else if("3".equals(arrData.get(index).getState())) strStat = "반품거절";
        else if("4".equals(arrData.get(index).getState())) strStat = "반품승인";
        else if("5".equals(arrData.get(index).getState())) strStat = "반품최종거절";
        else strStat = "반품최종확인";
        state.setText(strStat);

        return convertView;
    }
}
