/*
 * Feeds ProdMgmtListData rows to the product list, showing each row's division and item name, and
 * opens ProdMgmtHisActivity for a row when its history button is pressed. The adapter itself is
 * the click listener for every row's button, and the row position stored in the button's tag tells
 * onClick which entry was pressed.
 */
package app.jaltenia.ilsongfnb.form.prod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.R;

import java.util.ArrayList;

public class ProdMgmtListAdapter extends BaseAdapter implements View.OnClickListener{
    private Context context;
    private ArrayList<ProdMgmtListData> arrData;
    private LayoutInflater inflater;

    public ProdMgmtListAdapter(Context context, ArrayList<ProdMgmtListData> arrData) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.form_prod_mgmt_itemlist, parent, false);
        }

        Button orderHistory = (Button)convertView.findViewById(R.id.prod_his);
        // The tag is reset on every call because rows are recycled; a reused button would
        // otherwise report the position of the row it showed before.
        orderHistory.setOnClickListener(this);
        orderHistory.setTag(position);

        TextView product_name = (TextView)convertView.findViewById(R.id.prod_list_div);
        TextView specification = (TextView)convertView.findViewById(R.id.prod_list_item);

        product_name.setText(arrData.get(position).getDiv());
        specification.setText(arrData.get(position).getItemName());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        Bundle extras = new Bundle();

        // The tag holds the Integer set in getView, unboxed here to index arrData.
        int currPos = (int)v.getTag();
        Toast.makeText(context, arrData.get(currPos).getItemName(), Toast.LENGTH_SHORT).show();

        ProdMgmtListData mgmtListData = arrData.get(currPos);
        Intent intent = new Intent(context, ProdMgmtHisActivity.class);

        // The history screen gets the division, item name and item code; unlike a row tap in the
        // list activity, no group is passed.
        extras.putString("div", mgmtListData.getDiv());
        extras.putString("item", mgmtListData.getItemName());
        extras.putString("itemCode", mgmtListData.getItemCode());
        intent.putExtras(extras);

        context.startActivity(intent);
    }
}
