/*
 * Feeds a list of ProdMgmtHisData to a list view, one row per entry, using
 * form_prod_mgmt_his_itemlist for each row. The constructor keeps the list reference it is given,
 * so whoever changes that list must call notifyDataSetChanged for the view to follow.
 */
package app.jaltenia.ilsongfnb.form.prod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class ProdMgmtHisDataAdapter extends BaseAdapter{
    private Context context;
    private ArrayList<ProdMgmtHisData> arrData;
    private LayoutInflater inflater;

    public ProdMgmtHisDataAdapter(Context context, ArrayList<ProdMgmtHisData> arrData) {
        this.context = context;
        this.arrData = arrData;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.arrData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.arrData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to an entry only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // A recycled row is reused as it is; only a missing one is inflated, with attachToRoot
        // false because the list view attaches it itself.
        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.form_prod_mgmt_his_itemlist, parent, false);
        }

        TextView view_date = (TextView)convertView.findViewById(R.id.prod_his_detail_date);
        TextView view_target_qnty = (TextView)convertView.findViewById(R.id.prod_his_detail_target_qnty);
        TextView view_produce_qnty = (TextView)convertView.findViewById(R.id.prod_his_detail_produce_qnty);
        TextView view_diff_ratio = (TextView)convertView.findViewById(R.id.prod_his_detail_diff_ratio);
        TextView view_writer = (TextView)convertView.findViewById(R.id.prod_his_detail_writer);
        TextView view_memo = (TextView)convertView.findViewById(R.id.prod_his_detail_memo);

        // Every field is rewritten on each call, so a recycled row never keeps text from the entry
        // it showed before.
        view_date.setText(arrData.get(position).getDate());
        view_target_qnty.setText(arrData.get(position).getTargetQnty());
        view_produce_qnty.setText(arrData.get(position).getProduceQnty());
        view_diff_ratio.setText(arrData.get(position).getDiffRatio());
        view_writer.setText(arrData.get(position).getWriter());
        view_memo.setText(arrData.get(position).getMemo());

        return convertView;
    }
}
