/*
 * Binds a list of SupplyItemListData records to rows inflated from supply_order_itemlist, one row
 * per record, for use in an AdapterView. Each row shows the item name, unit price with tax,
 * ordered quantity, supplied quantity and total price with tax. Records whose item code is one of
 * three summary codes are drawn as red, centred summary rows that show only the total. The row
 * background shows whether the record is selected, found by search, or has a supplied quantity
 * that differs from the ordered one.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.jaltenia.ilsongfnb.unique.SupplyItemListData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class SupplyOrderItemListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SupplyItemListData> arrData;
    private LayoutInflater inflater;

    public SupplyOrderItemListAdapter(Context context, ArrayList<SupplyItemListData> arrData) {
        this.context = context;
        this.arrData = arrData;
        // The inflater is fetched once from the context and reused by every getView call.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //3.갯수를 알려주는 함수
    @Override
    public int getCount() {
        return arrData.size();
    }

    //4. Object -- 형변환을 위해서
    @Override
    public Object getItem(int position) {
        return arrData.get(position); //ArrayList -- Object
    }

    //5. 아이템 위치 id
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the record.
        return position;
    }

    //6. 출력될 화면 -- layout에서 supply_order_itemlist에 뷰 뽑아오기
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is recycled, so every field below must be set on
            // each call, including blank text, gravity and colour; otherwise values from the row
            // this view last showed would remain.
            convertView = inflater.inflate(R.layout.supply_order_itemlist, parent, false);
        }
        // The pattern groups thousands with commas and has no fraction digits, so 1234567 prints
        // as "1,234,567" and any fractional part is rounded away.
        DecimalFormat df = new DecimalFormat("###,###,###,###");

        String title = arrData.get(position).getItemName();

        TextView tv_title = (TextView) convertView.findViewById(R.id.prov_item_name);
        tv_title.setText(title);

        TextView tv_provPrice=(TextView)convertView.findViewById(R.id.prov_price);

        TextView tv_quantity = (TextView) convertView.findViewById(R.id.prov_quantity);

        // Going through Float.toString keeps the short decimal form of the float instead of its
        // binary expansion. For example, a unit volume of 1.5 times a quantity of 2.0 gives a
        // BigDecimal of 3.00.
        BigDecimal bd = new BigDecimal(Float.toString(arrData.get(position).getUnitVolume()));
        BigDecimal bdVal = new BigDecimal(Float.toString(arrData.get(position).getQuantity()));

        BigDecimal resultVal = bd.multiply(bdVal);

        //단위 : 포장단위 - 단위명이 같으면 포장단위만 표기 , 다를 경우 (포장단위명(단위수량 단위명))
        String qntyPostfix = arrData.get(position).getUnitPostfix();
        String unitPostfix = arrData.get(position).getUnitVolumePostfix();
        // getUnitPostfix must not return null, or equals throws NullPointerException.
        boolean isSamePostfix = qntyPostfix.equals(unitPostfix)? true:false;

        // With quantity 2, packing unit "box", unit volume 1.5 and unit "kg", the differing-unit
        // branch prints "2.00box(3.00kg)". When the two unit names match, it prints only
        // "2.00box".
        String s_qunatity = String.format("%.2f", arrData.get(position).getQuantity());
        if(isSamePostfix){
            tv_quantity.setText(s_qunatity+qntyPostfix);
        }else{
            tv_quantity.setText(s_qunatity+qntyPostfix+"("+resultVal+unitPostfix+")");
        }


        TextView tv_supplyQnty =(TextView)convertView.findViewById(R.id.prov_supplyQnty);
        String s_supplyQnty = String.format("%.2f", arrData.get(position).getSupplyQnty());
        // The supplied line takes its unit count straight from getDlvrShowUnitcount, instead of
        // multiplying the way the ordered line does.
        String rsltUnitCount = String.format("%.2f", arrData.get(position).getDlvrShowUnitcount());

        if(isSamePostfix){
            tv_supplyQnty.setText(s_supplyQnty+qntyPostfix);
        }else{
            tv_supplyQnty.setText(s_supplyQnty+qntyPostfix+"("+rsltUnitCount+unitPostfix+")");
        }


        TextView tv_totalPrice = (TextView) convertView.findViewById(R.id.prov_supplyTotalPrice);

        //선택 되었는지 확인
        LinearLayout layer = (LinearLayout)convertView.findViewById(R.id.item_layer);

        // On item rows that are neither selected nor searched, the item branch below replaces it
        // with rowbg or rowbg_diff.
        if(arrData.get(position).getSelect() == false){
            if(arrData.get(position).getSearched() == false){
                layer.setBackgroundResource(R.drawable.rowbg);
            }else{
                layer.setBackgroundResource(R.drawable.text_bg3);
            }
        }else{
            // Selection takes precedence over the search highlight.
            layer.setBackgroundResource(R.drawable.rowbg_sel);
        }

        //합계 행이 아닌 경우에만 공급 표시
        String dlvrCode = arrData.get(position).getItemCode();
        TextView tv_check = (TextView)convertView.findViewById(R.id.prov_item_supply);
        // Calling equals on the literals also copes with a null item code, which falls through to
        // the item branch.
        if("총계".equals(dlvrCode)||"총부가세".equals(dlvrCode)||"총합계".equals(dlvrCode)){
            tv_check.setText("");
            tv_title.setGravity(Gravity.CENTER);

            tv_title.setTextColor(Color.parseColor("#FFFF0000"));
            tv_totalPrice.setTextColor(Color.parseColor("#FFFF0000"));

            tv_provPrice.setText("");
            tv_quantity.setText("");
            tv_supplyQnty.setText("");
            // Summary rows show only the total price, without the tax line used by item rows.
            tv_totalPrice.setText(df.format(arrData.get(position).getSupplyTotalPrice()));

        }else{

            if(arrData.get(position).getSupplied() == true){
                tv_check.setText("●");
            }else{
                tv_check.setText("");
            }

            //받은 수량과 공급수량이 다를 때, 색 넣어줌
            boolean isLotDifferent = arrData.get(position).getQuantity() != arrData.get(position).getSupplyQnty()? (true):(false);
            boolean isHighlighted = arrData.get(position).getSelect() || arrData.get(position).getSearched();
            if(isLotDifferent && !isHighlighted){
                layer.setBackgroundResource(R.drawable.rowbg_diff);
            }else if(!isHighlighted){
                layer.setBackgroundResource(R.drawable.rowbg);
            }

            // Gravity and colours are restored here because a recycled view may last have been a
            // red, centred summary row.
            tv_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv_title.setTextColor(Color.parseColor("#FF000000"));
            tv_totalPrice.setTextColor(Color.parseColor("#FF000000"));

            // Price and tax go on two lines, with the tax in parentheses, e.g. "12,000\n(1,200)".
            tv_provPrice.setText(df.format(arrData.get(position).getUnitPrice())+"\n("+df.format(arrData.get(position).getUnitTax())+")");
            tv_totalPrice.setText(df.format(arrData.get(position).getSupplyTotalPrice())+"\n("+df.format(arrData.get(position).getSupplyTotalTax())+")");

        }


        return convertView;
    }
}
