/*
 * Binds each OrderLimitListData record to a list row that shows provider, chain, the formatted
 * debt limit and a colored trade-state label, and turns taps on the limit and state cells into
 * dialogs. Every cell is tagged with its row position, so the one onClick handler can find the
 * record that was tapped. A confirmed dialog passes the new limit or temporary state to
 * HeadqOrderLimitChangeActivity.sendReqOrderLimitChangeToServer, and the adapter never edits the
 * list itself. The context passed in must be that activity, because the dialog callbacks cast it
 * to that type.
 */
package app.jaltenia.ilsongfnb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HeadqOrderLimitChangeAdapter extends BaseAdapter
                                          implements View.OnClickListener
{
	private Context m_context;
	/**
	 * The list is held by reference and read live by getCount, getItem and getView, so its owner
	 * must call notifyDataSetChanged after changing it.
	 */
	private ArrayList<OrderLimitListData> m_arrData;
	private LayoutInflater m_inflater;

	public HeadqOrderLimitChangeAdapter(final Context context, ArrayList<OrderLimitListData> arr)
	{
		m_context = context;
		m_arrData = arr;
		m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return m_arrData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_arrData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are plain positions, so they do not stay with a record when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// Row views are recycled: one is inflated only when none is passed in, so every text, tag
		// and listener below is set again on each call.
		if(view == null)
			view = m_inflater.inflate(R.layout.headq_orderlimitchange_list, parent, false);
		// Groups digits with commas and shows no fraction, e.g. 1234567 becomes 1,234,567.
		DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###");

		TextView prov_V 	 = (TextView) view.findViewById(R.id.orderlimitchange_prov);
		TextView chain_V 	 = (TextView) view.findViewById(R.id.orderlimitchange_chain);
		TextView debtLimit_V = (TextView) view.findViewById(R.id.orderlimitchange_debtlimit);
		TextView state_V 	 = (TextView) view.findViewById(R.id.orderlimitchange_state);

		// The tag is reset each time because a recycled view may still carry another row's
		// position.
		debtLimit_V.setOnClickListener(this);					debtLimit_V.setTag(position);
		state_V.setOnClickListener(this); 						state_V.setTag(position);
		prov_V.setOnClickListener(this);						prov_V.setTag(position);
		chain_V.setOnClickListener(this); 						chain_V.setTag(position);

		prov_V.setText(m_arrData.get(position).getProvider());
		chain_V.setText(m_arrData.get(position).getChain());
		// The stored limit must parse as an int; non-numeric text or a value beyond int range
		// throws NumberFormatException.
		debtLimit_V.setText(decimalFormat.format(Integer.parseInt(m_arrData.get(position).getDebtLimit())));
		decimalFormat.format(Integer.parseInt(m_arrData.get(position).getDebt()));
		// A temporary state of "1" wins over the trade state and shows green. Otherwise a state of
		// "0" shows red and any other state shows black. For example, tmp "0" with state "0" is
		// red, and tmp "1" with state "0" is green.
		if("1".equals(m_arrData.get(position).getTmpState()))
		{
			state_V.setText("임시가능");
			state_V.setTextColor(Color.GREEN);
		}
		else
		{
			if("0".equals(m_arrData.get(position).getState()))
			{
				state_V.setText("거래정지");
				state_V.setTextColor(Color.RED);
			}
			else
			{
				state_V.setText("거래가능");
				state_V.setTextColor(Color.BLACK);
			}
		}

		return view;
	}

	@Override
	public void onClick(View v)
	{
		// A fresh dialog layout and builder are made on each tap, so nothing typed carries over
		// between dialogs.
		final LinearLayout dialogView = (LinearLayout) m_inflater.inflate(R.layout.orderlimit_change_dialog, null);
		final DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###");
		final AlertDialog.Builder alert_dialog = new AlertDialog.Builder(m_context);
		final TextView before_V = (TextView) dialogView.findViewById(R.id.orderlimit_before);
		final EditText after_V = (EditText) dialogView.findViewById(R.id.orderlimit_after);
		// Relies on the Integer tag that getView set on every view wired to this listener.
		final int position = (Integer) v.getTag();

		// Only the debt-limit and state cells open a dialog; provider and chain taps fall through
		// to the toast.
		switch(v.getId())
		{
		case R.id.orderlimitchange_debtlimit:
			// The current limit is shown formatted, while the new value is sent exactly as typed.
			before_V.setText(decimalFormat.format(Integer.parseInt(m_arrData.get(position).getDebtLimit())));
			after_V.setText("");
			((InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
			alert_dialog.setTitle("미수금한도 변경");
			alert_dialog.setIcon(R.drawable.dlg_icon);
			alert_dialog.setView(dialogView);
			alert_dialog.setMessage("확인을 선택하면, 미수금한도가 변경됩니다.");
			alert_dialog.setPositiveButton("확인", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface v, int which)
						{
							// The field is read when the button is pressed. Empty input only shows
							// a toast, and the request carries the typed limit together with the
							// record's unchanged temporary state.
							EditText after_V = (EditText) dialogView.findViewById(R.id.orderlimit_after);
							if("".equals(after_V.getText().toString()))
							{
								Toast.makeText(m_context, "미수금한도 금액을 입력해야 합니다.", Toast.LENGTH_SHORT).show();
							}
							else
							{
								((HeadqOrderLimitChangeActivity)m_context).sendReqOrderLimitChangeToServer(position,
										   after_V.getText().toString(),
										   m_arrData.get(position).getTmpState());
							}
							((InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(after_V.getWindowToken(), 0);
						}
					});
			// Cancel only hides the keyboard that was forced open when the dialog was built.
			alert_dialog.setNegativeButton("취소", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface v, int which)
						{
							EditText after_V = (EditText) dialogView.findViewById(R.id.orderlimit_after);
							((InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(after_V.getWindowToken(), 0);
						}
					});
			alert_dialog.show();
			break;
		case R.id.orderlimitchange_state:
			decimalFormat.format(Integer.parseInt(m_arrData.get(position).getTmpState()));
			alert_dialog.setTitle("임시거래상태 변경");
			alert_dialog.setIcon(R.drawable.dlg_icon);
			alert_dialog.setMessage("임시거래상태를 선택하세요");
			// Both buttons keep the record's current debt limit and send only a new temporary
			// state: "1" from this button and "0" from the other.
			alert_dialog.setPositiveButton("임시거래가능", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface v, int which)
					{
						if(!"1".equals(m_arrData.get(position).getTmpState())) // no request when the temporary state is unchanged
							((HeadqOrderLimitChangeActivity)m_context).sendReqOrderLimitChangeToServer(position,
																					m_arrData.get(position).getDebtLimit(), "1");
					}
				});
			alert_dialog.setNegativeButton("임시거래불가능", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface v, int which)
					{
						if(!"0".equals(m_arrData.get(position).getTmpState())) // no request when the temporary state is unchanged
							((HeadqOrderLimitChangeActivity)m_context).sendReqOrderLimitChangeToServer(position,
							  														m_arrData.get(position).getDebtLimit(), "0");
					}
				});
			alert_dialog.show();
			break;
		default:
			// Reached by provider and chain taps, which are tagged and wired here but have no
			// dialog.
			Toast.makeText(m_context, "미수한도 혹은 거래상태 위치를 누르세요.", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
