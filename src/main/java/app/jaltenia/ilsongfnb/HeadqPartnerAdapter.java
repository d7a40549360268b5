/*
 * Builds the partner rows for a list from PartnerListData and reacts to taps on their fields.
 * getView fills six text views and tags each with its row position; onClick reads that tag back to
 * find the row. Tapping the name, address or contact fields shows fax and memo in a dialog, and
 * tapping either phone field opens PhoneCallActivity with that number. Values equal to "%?" are
 * shown as empty text.
 */
package app.jaltenia.ilsongfnb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HeadqPartnerAdapter extends BaseAdapter implements View.OnClickListener{
	
	private LayoutInflater m_inflater = null;
	private Context m_context;
	private ArrayList<PartnerListData> m_arrData;
	
	public HeadqPartnerAdapter(Context context, ArrayList<PartnerListData> m_arrData){
		this.m_context = context;
		this.m_arrData = m_arrData;
		this.m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its views, so only a missing one is inflated.
		if(convertView == null){
			convertView = m_inflater.inflate(R.layout.headq_partner_list, parent, false);
		}
		
		final TextView name = (TextView) convertView.findViewById(R.id.headq_partner_name);		
		final TextView addr = (TextView) convertView.findViewById(R.id.headq_partner_addr);
		final TextView phone = (TextView) convertView.findViewById(R.id.headq_partner_phone);
		final TextView contact_name = (TextView) convertView.findViewById(R.id.headq_partner_contact_name);
		final TextView contact_email = (TextView) convertView.findViewById(R.id.headq_partner_contact_email);
		final TextView contact_phone = (TextView) convertView.findViewById(R.id.headq_partner_contact_phone);
		
		
		// 리스너 달기
		name.setOnClickListener(this);
		// Tags are rewritten on every call because a recycled view may have shown another position
		// before.
		name.setTag(position);
		addr.setOnClickListener(this);
		addr.setTag(position);
		phone.setOnClickListener(this);
		phone.setTag(position);
		contact_name.setOnClickListener(this);
		contact_name.setTag(position);
		contact_email.setOnClickListener(this);
		contact_email.setTag(position);
		contact_phone.setOnClickListener(this);
		contact_phone.setTag(position);				
		
		String str_name = m_arrData.get(position).getName();
		String str_address = m_arrData.get(position).getAddr();
		String str_phone = m_arrData.get(position).getPhone();
		String str_contact_name = m_arrData.get(position).getContactMan();
		String str_contact_email = m_arrData.get(position).getContactEmail();
		String str_contact_phone = m_arrData.get(position).getContactPhone();
				
		// A value of exactly "%?" is blanked; otherwise contact fields are wrapped in parentheses,
		// so X becomes (X).
		if("%?".equals(str_name)) name.setText("");
		else name.setText(m_arrData.get(position).getName());		
		if("%?".equals(str_address)) addr.setText("");
		else addr.setText(m_arrData.get(position).getAddr());		
		if("%?".equals(str_phone)) phone.setText("");
		else phone.setText(m_arrData.get(position).getPhone());
		// Tapping a phone number turns it red, so the color is set back to black for reused rows.
		phone.setTextColor(Color.BLACK);
		if("%?".equals(str_contact_name)) contact_name.setText("");
		else contact_name.setText("("+m_arrData.get(position).getContactMan()+")");
		if("%?".equals(str_contact_email)) contact_email.setText("");
		else contact_email.setText("("+m_arrData.get(position).getContactEmail()+")");
		if("%?".equals(str_contact_phone)) contact_phone.setText("");
		else contact_phone.setText("("+m_arrData.get(position).getContactPhone()+")");
		contact_phone.setTextColor(Color.BLACK);
		
		return convertView;
	}

	@Override
	public void onClick(final View v) {
		// Every view given this listener in getView was tagged with its row position.
		final int position = (Integer) v.getTag();
		LinearLayout l;
		Bundle b;
		Intent i;
		
		switch(v.getId()){
		
		case R.id.headq_partner_name:
		case R.id.headq_partner_addr:
		case R.id.headq_partner_contact_name:
		case R.id.headq_partner_contact_email: // 팩스번호와 메모사항을 알림창으로 출력한다
			
			// Fax and memo are not part of the row, so they appear in a dialog built from its own
			// layout, with "%?" blanked as in getView.
			l = (LinearLayout) m_inflater.inflate(R.layout.partner_dialog, null);
			AlertDialog.Builder ad_dialog_partner = new AlertDialog.Builder(m_context); // AlertDialog생성
			
			final TextView fax = (TextView) l.findViewById(R.id.partner_fax);
			final TextView memo = (TextView) l.findViewById(R.id.partner_memo);
			
			if("%?".equals(m_arrData.get(position).getFax())) fax.setText("");
			else fax.setText(m_arrData.get(position).getFax());
			if("%?".equals(m_arrData.get(position).getMemo())) memo.setText("");
			else memo.setText(m_arrData.get(position).getMemo());	
			
			// 알림창 보여주기
			ad_dialog_partner.setTitle("협력업체 기타 정보");
			ad_dialog_partner.setIcon(R.drawable.dlg_icon);
			ad_dialog_partner.setView(l);			
			// The button has no action of its own; AlertDialog closes itself when it is pressed.
			ad_dialog_partner.setPositiveButton("확인", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}			
			});
			ad_dialog_partner.show();			
			break;
		case R.id.headq_partner_phone:
			TextView phone = (TextView) v;
			// The tapped number stays red until the row is drawn again.
			phone.setTextColor(Color.RED);		
			b = new Bundle();
			i = new Intent(m_context, PhoneCallActivity.class);
			// The stored number is passed as is, without the "%?" blanking used for display.
			b.putString("phone", m_arrData.get(position).getPhone());
			// If a PhoneCallActivity is already in the task, the activities above it are closed
			// and that instance receives the new number instead of a new one starting.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(b);
			m_context.startActivity(i);
			break;
		case R.id.headq_partner_contact_phone:
			TextView contact_phone = (TextView) v;
			contact_phone.setTextColor(Color.RED);	
			b = new Bundle();
			i = new Intent(m_context, PhoneCallActivity.class);
			// Same as the company phone, but with the contact's own number.
			b.putString("phone", m_arrData.get(position).getContactPhone());					
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtras(b);
			m_context.startActivity(i);
			break;			
		}
	}

}
