/*
 * Binds OrderListData rows to the orderlist_at_chain layout, showing the order day, the provider
 * or chain, and a text label for the order state.
 */
package app.jaltenia.ilsongfnb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ChainOrderListAdapter  extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<OrderListData> arrData;

	public ChainOrderListAdapter(Context context, ArrayList<OrderListData> dt) {
		this.context=context;
		this.arrData=dt;
		
		inflater=(LayoutInflater)this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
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
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.orderlist_at_chain, parent, false);
		}
		
		TextView orderDay=(TextView)convertView.findViewById(R.id.orderDay);
		String strTxt = "";
		String orderday_txt="";
		String tempS = "";
		// "a/b" is shown as "a" and "b" on two lines; text with no slash is shown whole, and with
		// more than one slash only the part before the first slash is shown.
		String day[] = arrData.get(position).getOrderDay().split("/");
		orderday_txt=day[0];
		if(day.length==2)
			orderday_txt +="\n"+day[1];
		orderDay.setText(orderday_txt);

		TextView orderProvider=(TextView)convertView.findViewById(R.id.orderProv);
		// For group 2 the provider is shown with a category label in parentheses, where codes "1"
		// to "4" have their own labels and any other value gets the last one; other groups show
		// the chain name.
		if(arrData.get(position).getGroup()==2)
		{
			if("1".equals(arrData.get(position).getCategory()))
			{
				tempS = "본사";
			}
			else if("2".equals(arrData.get(position).getCategory()))
			{
				tempS = "육류";
			}
			else if("3".equals(arrData.get(position).getCategory()))
			{
				tempS = "식자재";
			}
			else if("4".equals(arrData.get(position).getCategory()))
			{
				tempS = "주류";
			}
			else
			{
				tempS = "지점";
			}
			orderProvider.setText(arrData.get(position).getProvider()+"\n"+"("+tempS+")");
		}
		else
		{
			orderProvider.setText(arrData.get(position).getChain());
		}

		TextView orderState=(TextView)convertView.findViewById(R.id.orderState);
		// Only states "0", "3", "5", "6" and "9" have labels; any other value leaves strTxt as the
		// empty string.
		if("0".equals(arrData.get(position).getState()))
			strTxt="발주요청";
		else if("3".equals(arrData.get(position).getState()))
			strTxt="발주확인";
		else if("5".equals(arrData.get(position).getState()))
			strTxt="배송중";
		else if("6".equals(arrData.get(position).getState()))
			strTxt="납품완료";
		else if("9".equals(arrData.get(position).getState()))
			strTxt="발주취소";
		orderState.setText(strTxt);
		
		return convertView;
	}

}
