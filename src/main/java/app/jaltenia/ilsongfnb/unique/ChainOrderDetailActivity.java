/*
 * Shows the detail screen for one order and lets the user change or cancel it. In onCreate, the
 * user's codes are read from the local database, a ServerRequest thread fetches the order's items,
 * and the XML reply is parsed on that thread. The parsed lists go to mOrderDetailHandler, which
 * builds the list rows and adds three summary rows. m_cmd, m_param, serverRequest_insert and
 * m_pDialog are shared by every request. m_cmd must be set before each start(), because
 * mResHandler reads it to pick a parser and a handler. Modify and cancel are only wired for states
 * "0" and "7". For an order due the next day, both are refused from noon onward.
 */
package app.jaltenia.ilsongfnb.unique;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.svreport.SecuUtil;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChainOrderDetailActivity extends MyBaseActivity implements View.OnClickListener {
	/**
	 * Set just before each request starts. mResHandler reads it on the request thread to choose
	 * between detail parsing and result-only parsing.
	 */
	private int m_cmd;																				// 커맨드

	/**
	 * Opened only in onCreate to read the user row, and closed again right after.
	 */
	private DBAdapter m_dbAdapter;
	/**
	 * Filled from the user row for the current group, or from fixed fallback codes when no row
	 * exists. Sent as cp_code on every request.
	 */
	private String m_cpCode;
	/**
	 * Sent to the server as "sp_code". The intent's chainCode (m_sp_code) is only passed on to the
	 * modify screen.
	 */
	private String m_myCode;
	/**
	 * Cleared and refilled before each request, so values from an earlier request never carry
	 * over.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();		// 보낼 해시맵
	/**
	 * Holds the most recent request thread. Both handlers call interrupt() on it when a reply
	 * arrives.
	 */
	private ServerRequest serverRequest_insert = null;												// 스레드 객체

	private int m_group;
	private String m_orderNo;
	/**
	 * Raw state string from the intent. It enables the buttons ("0" or "7"), selects supply totals
	 * ("4"), and is parsed with Integer.parseInt for every item row, so it must be numeric when
	 * items arrive.
	 */
	private String m_orderState;
	private String m_sp_code;
	private String m_tp_code;
	
	/**
	 * Item rows followed by three summary rows. The whole list, summary rows included, is handed
	 * to the modify screen.
	 */
	private ArrayList<ItemListData> m_orderArrData;
	private ChainOrderItemListAdpater m_orderAdapter;
	private ListView m_listView;
	
	/**
	 * Today as year plus two-digit month plus two-digit day; for example, month 3 and day 5 give
	 * "...0305". Compared against the delivery date with diffOfDate.
	 */
	private String m_todayStr;
	/**
	 * Taken from the first delivery_cplt_datetime value in the detail reply. It stays null until
	 * that reply arrives, and onClick refuses both buttons while it is null. Its first 8
	 * characters are read as yyyyMMdd.
	 */
	private String m_delivery_cplt_datetime;

	static final int CMD_GET_ORDERDETAIL = 1;
	static final int CMD_SEND_ORDER_CANCEL = 2;
	static final int CMD_SEND_SUPPLY_COMLETE = 3;
	/**
	 * Request code for the modify screen, checked in onActivityResult.
	 */
	static final int REQ_ORDER_MODIFY = 0x172;

	/**
	 * Order state values posted to Put_SP_Order_State_Change.php as order_state.
	 */
	static final String ORDER_STATE_ORDER_CANCEL = "9";
	static final String SUPLLY_COMPLETE = "5";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_order_history_confirm);
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		// Group defaults to 1 when the intent carries none. It selects which stored user row
		// supplies the codes.
		m_group = getIntent().getIntExtra("group", 1);

		Cursor cur_user_info = m_dbAdapter.retrieveUser(m_group);
		// The cursor is closed in both branches before the adapter itself is closed.
		if(cur_user_info.getCount() != 0) {
			m_cpCode = cur_user_info.getString(cur_user_info.getColumnIndex("cp_code"));
			m_myCode = cur_user_info.getString(cur_user_info.getColumnIndex("my_code"));
			cur_user_info.close();			
		}
		else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			cur_user_info.close();
		}
		
		m_dbAdapter.close();
		
		
		TextView orderDetailContent1 = (TextView) findViewById(R.id.orderDetailContent1);
		TextView orderDetailContent2 = (TextView) findViewById(R.id.orderDetailContent2);
		
		m_orderNo = getIntent().getStringExtra("no");
		m_orderState = getIntent().getStringExtra("state");
		m_sp_code = getIntent().getStringExtra("chainCode");
		m_tp_code = getIntent().getStringExtra("provCode");
																												
		// The "date" extra must contain a slash. Index 0 is shown as the order date and index 1 as
		// the due date.
		String[] orderDate = getIntent().getStringExtra("date").split("/");
		orderDetailContent1.setText("발 주 자 : " + getIntent().getStringExtra("chain") + "\n공 급 자 : " + getIntent().getStringExtra("prov"));
		orderDetailContent2.setText("발 주 일 : " + orderDate[0] + "\n납 기 일 : " + orderDate[1]);
		
		m_orderArrData = new ArrayList<ItemListData>();
		m_orderAdapter = new ChainOrderItemListAdpater(this, m_orderArrData);
		
		
		
		// Set before start() so mResHandler routes this reply through OrderDetailXmlParsing to
		// mOrderDetailHandler.
		m_cmd = CMD_GET_ORDERDETAIL;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("order_code", m_orderNo);
		

		// The HTTP reply is handled by mResHandler on the request thread, which then posts the
		// parsed data to the UI handler.
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_SP_Order_List_Detail.php", m_param, mResHandler, mOrderDetailHandler);
		serverRequest_insert.start();

		// This dialog is dismissed at the end of mOrderDetailHandler, on both the success and the
		// error paths.
		m_pDialog = ProgressDialog.show(this, "", "데이터를 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;

		
		
		Calendar calendar = Calendar.getInstance();
		
		String todayMonth;
		// Calendar.MONTH is zero-based, hence the +1. Single digits get a leading zero so the
		// string matches yyyyMMdd.
		if(calendar.get(Calendar.MONTH)+1<10) {
			todayMonth = "0"+ Integer.toString(calendar.get(Calendar.MONTH)+1);
		}
		else
			todayMonth = Integer.toString(calendar.get(Calendar.MONTH)+1);
		
		
		String todayDay;
		if(calendar.get(Calendar.DATE)<10) {
			todayDay = "0"+ Integer.toString(calendar.get(Calendar.DATE));
		}
		else
			todayDay = Integer.toString(calendar.get(Calendar.DATE));
	
		m_todayStr = Integer.toString(calendar.get(Calendar.YEAR)) + todayMonth + todayDay;
		
		m_listView = (ListView) findViewById(R.id.itemlist_p);
		m_listView.setAdapter(m_orderAdapter);
		m_listView.setDivider(null);
		
		// Only states "0" and "7" get working buttons. For any other state the button row is
		// emptied, so neither action is reachable.
		if("0".equals(m_orderState) || "7".equals(m_orderState)) {
			Button orderCancel = (Button) findViewById(R.id.cancelBtn);
			orderCancel.setOnClickListener(this);
			
			Button orderModify = (Button) findViewById(R.id.modifyBtn);
			orderModify.setOnClickListener(this);
		}
		else {
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_Btn);
			linearLayout.removeAllViews();
		}		
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Guards both buttons: until the detail reply has supplied a completion datetime, the date
		// rule below cannot be checked.
		if(m_delivery_cplt_datetime == null) {
			Toast.makeText(this, "주문상세내역이 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}

		switch(v.getId()) {
		case R.id.modifyBtn:
			
			
			// A day difference of exactly 1 means delivery is tomorrow. Same-day or later dates
			// skip the noon check and go straight to the modify screen.
			String date1 = m_delivery_cplt_datetime.substring(0, 8);										//납기일자	
			
			if(diffOfDate(m_todayStr, date1)==1) {												//납기일이 다음날이면
				long date_now = System.currentTimeMillis();
				SimpleDateFormat simpleDateFormat_now = new SimpleDateFormat("HH:mm:ss");
				Date date_now_ = new Date(date_now);

				String[] hour_now = simpleDateFormat_now.format(date_now_).split(":");
				// The hour is read from a 24-hour HH:mm:ss string. For example, "13:05:00" gives
				// 13, which is at least 12, so the change is refused.
				if((Integer.parseInt(hour_now[0]) >= 12))													//12시가 넘으면 주문수정을 못함 										
				{
					showErrorDialog(0, "익일 납품 주문건에 대한 12시 이후 주문수정은 불가합니다");
					return;
				}
			}
			
			
			// The result comes back through onActivityResult under REQ_ORDER_MODIFY.
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, ChainOrderModifyActivity.class);
			bundle.putSerializable("orderListData", m_orderArrData);
			bundle.putInt("group", m_group);
			bundle.putString("order_no", m_orderNo);
			bundle.putString("sp_code", m_sp_code);
			bundle.putString("tp_code", m_tp_code);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQ_ORDER_MODIFY);
			break;
			
			
		case R.id.cancelBtn:
			String date2 = m_delivery_cplt_datetime.substring(0, 8);										//납기일자	
			
			// Same next-day noon rule as for modify.
			if(diffOfDate(m_todayStr, date2)==1) {												//납기일이 다음날이면

				
				long date_now = System.currentTimeMillis();
				SimpleDateFormat simpleDateFormat_now = new SimpleDateFormat("HH:mm:ss");
				Date date_now_ = new Date(date_now);

				String[] hour_now = simpleDateFormat_now.format(date_now_).split(":");
				if((Integer.parseInt(hour_now[0]) >= 12))													//12시가 넘으면 주문취소를 못함 										
				{
					showErrorDialog(0, "익일 납품 주문건에 대한 12시 이후 주문취소는 불가합니다");
					return;
				}
			}
			
			
			
			
			builder.setTitle("주문취소 확인");
			builder.setIcon(R.drawable.dlg_icon);
			builder.setMessage("주문취소를 선택하면, 주문이 취소됩니다.");
			// The cancel request is sent only after the user confirms with the positive button.
			// The negative button just closes the dialog.
			builder.setPositiveButton("주문취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	sendOrderCancelToServer();
                }
            });
	        builder.setNegativeButton("돌아가기", null);
	        builder.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQ_ORDER_MODIFY:
			// RESULT_OK from the modify screen closes this screen. Any other result leaves it open
			// with its current data.
			switch(resultCode) {
			case RESULT_OK:
				finish();
				break;
			}
			break;
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem itemInfo) {
		Bundle bundle = new Bundle();
		
		int id = itemInfo.getItemId();
		switch(id) {
		// Opens ChainActivity with the current group. This screen is not finished here.
		case android.R.id.home:
			Intent intent = new Intent(this, ChainActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			
			startActivity(intent);
			return true;
		}
		return false;
	}
	
	private void showErrorDialog(int eCode, String msg) {
		// Not cancelable, so the user must press the button. Only eCode 0 sets a title and icon;
		// any other code shows just the message.
		AlertDialog.Builder ad = new AlertDialog.Builder(this).setCancelable(false);
		switch(eCode) {
		case 0:
			ad.setTitle("요청 거절");
			ad.setIcon(R.drawable.dlg_icon);
			ad.setMessage(msg);
			break;
		}
        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.show();
        
	}
	
	
	/**
	 * Parses both strings as yyyyMMdd in the default time zone and subtracts the milliseconds. It
	 * then divides by 86,400,000 (24*60*60*1000), truncating toward zero. For example, today and
	 * tomorrow at midnight differ by 86,400,000 ms, which gives 1.
	 */
	public long diffOfDate(String begin, String end)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date beginDate = null;
        Date endDate = null;
        
     try
        {
            beginDate = formatter.parse(begin);
        }catch(ParseException e)
        {
            e.printStackTrace();
        }
        try
        {
            endDate = formatter.parse(end);
        } catch(ParseException e)
        {
            e.printStackTrace();
        }
        
        long diff = endDate.getTime() - beginDate.getTime();
        long diffDays = diff / (24 * 60 * 60 * 1000);
        
        return diffDays;
    }
	
	/**
	 * Posts state "9" with the same identity parameters as the detail request. The reply goes
	 * through DefaultXmlParsing to mDefaultHandler, which closes the screen on "true".
	 */
	public void sendOrderCancelToServer() {														// 주문 취소~~~~~~~~~~~~~~~~~~`
		m_cmd = CMD_SEND_ORDER_CANCEL;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("order_code", m_orderNo);
		m_param.put("order_state", ORDER_STATE_ORDER_CANCEL);
				
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_SP_Order_State_Change.php" , m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "주문 취소를 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	
	
	/**
	 * Same script and parameters as cancel, but posting state "5".
	 */
	public void sendOrderSupplyCompleteToServer() {
		m_cmd = CMD_SEND_SUPPLY_COMLETE;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("order_code", m_orderNo);
		m_param.put("order_state", SUPLLY_COMPLETE);

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_SP_Order_State_Change.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "물품공급을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	
	/**
	 * Runs on the ServerRequest thread, so the XML is parsed there and only the resulting Bundle
	 * is posted to the UI thread. It always returns null.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {

			String result = null;
			HttpEntity entity = response.getEntity();

			Bundle bundle = new Bundle();
			
			if(m_cmd == CMD_GET_ORDERDETAIL) {
				
				Message msg = mOrderDetailHandler.obtainMessage();
				bundle.putBundle("resp", OrderDetailXmlParsing(entity));
				msg.setData(bundle);
				mOrderDetailHandler.sendMessage(msg);
			}
			else {
				Message msg = mDefaultHandler.obtainMessage();
				bundle.putBundle("resp", DefaultXmlParsing(entity));
				msg.setData(bundle);
				mDefaultHandler.sendMessage(msg);
			}
			return result;
		}
	};
	
	/**
	 * Handles the state-change reply. A "true" result shows a toast, sets the application's
	 * list-change flag and closes the screen. Any other result text, or a missing result, shows a
	 * rejection dialog.
	 */
	@SuppressLint("HandlerLeak") private Handler mDefaultHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();
			Bundle bundle = msg.getData().getBundle("resp");
			SecuUtil securityUtil = new SecuUtil(ChainOrderDetailActivity.this);

			if(bundle != null) {													//데이터 처리~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
				String data = bundle.getString("result");
				if("true".equals(data)) {
					Toast.makeText(ChainOrderDetailActivity.this, "주문이 전송되었습니다.", Toast.LENGTH_SHORT).show();
					((HnDistApplication) getApplication()).setListChange(true);
					finish();
				}
				else {
					securityUtil.showMessageDialog("주문 거절", "주문이 거절되었습니다.");
				}
			}
			else {
				securityUtil.showMessageDialog("주문 오류", "주문전송 오류가 발생하였습니다.");
			}

		}
	};

	/**
	 * Builds the list rows from the parsed detail lists. It clears existing rows first, so a
	 * repeated reply replaces the rows instead of adding to them.
	 */
	@SuppressLint("HandlerLeak") private Handler mOrderDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");

			m_orderArrData.clear();
			if(bundle==null) {
				Toast.makeText(ChainOrderDetailActivity.this, "주문상세내역이 없습니다", Toast.LENGTH_SHORT).show();
			}
			else {
				// Missing "code" means no pd_code text was parsed, because the parser leaves out
				// empty lists.
				if(bundle.getStringArrayList("code") == null) {
					Toast.makeText(ChainOrderDetailActivity.this, "주문상세내역 오류입니다", Toast.LENGTH_SHORT).show();
				}
				else {
					// All nine lists must be present. supply_qnty and delivery_cplt_datetime are
					// optional. Each present list is indexed by the position in "code", so they
					// are expected to be at least as long.
					if(	bundle.getStringArrayList("code") != null 
							&& bundle.getStringArrayList("name") != null
							&& bundle.getStringArrayList("unitprice") != null
							&& bundle.getStringArrayList("cap") != null
							&& bundle.getStringArrayList("cap_post") != null
							&& bundle.getStringArrayList("unit") != null
							&& bundle.getStringArrayList("unittax") != null
							&& bundle.getStringArrayList("qnty") != null
							&& bundle.getStringArrayList("dlvr_show_unitcount") != null) {

						int orderTotalPriceOut = 0, orderTotalTaxOut = 0, supplyTotalPriceOut = 0, supplyTotalTaxOut = 0;
						for(int i = 0; i < (bundle.getStringArrayList("code")).size(); i++) {
							
							
							
							
							// unitprice and unittax must parse as int, and cap,
							// dlvr_show_unitcount and qnty as float, or parsing throws on the UI
							// thread.
							m_orderArrData.add(i, new ItemListData("", 
									(bundle.getStringArrayList("code")).get(i), 
									(bundle.getStringArrayList("name")).get(i), 
									Integer.parseInt((bundle.getStringArrayList("unitprice")).get(i)), 
									Float.parseFloat((bundle.getStringArrayList("cap")).get(i)), 
									(bundle.getStringArrayList("cap_post")).get(i), 
									(bundle.getStringArrayList("unit")).get(i), 
									"", 
									false, 
									false, 
									false, 
									Integer.parseInt((bundle.getStringArrayList("unittax")).get(i)), 
									Float.parseFloat((bundle.getStringArrayList("dlvr_show_unitcount")).get(i)),
									0,
									0));
					
							m_orderArrData.get(i).setPermit(Integer.parseInt(m_orderState));

							m_orderArrData.get(i).setQuantity(Float.parseFloat((bundle.getStringArrayList("qnty")).get(i)));
							m_orderArrData.get(i).setTotalPrice();
							m_orderArrData.get(i).setTotalTax();
							// Supply sums grow only when the reply had delivery_unitcount values;
							// otherwise they stay 0.
							if(bundle.getStringArrayList("supply_qnty") != null) {
								m_orderArrData.get(i).setSupplyQnty(Float.parseFloat((bundle.getStringArrayList("supply_qnty")).get(i)));
								m_orderArrData.get(i).setSupplyTotalPrice();
								m_orderArrData.get(i).setSupplyTotalTax();

								supplyTotalPriceOut += m_orderArrData.get(i).getSupplyTotalPrice();
								supplyTotalTaxOut += m_orderArrData.get(i).getSupplyTotalTax();
							}
							orderTotalPriceOut += m_orderArrData.get(i).getTotalPrice();
							orderTotalTaxOut += m_orderArrData.get(i).getTotalTax();
							
							// Only the first row's completion datetime is kept.
							if(i==0 && bundle.getStringArrayList("delivery_cplt_datetime") != null) {
								m_delivery_cplt_datetime = (bundle.getStringArrayList("delivery_cplt_datetime")).get(0);
							}
						}
						// State "4" uses the supply sums for its summary rows; every other state
						// uses the ordered sums. For example, item totals 1000 and 2500 with taxes
						// 100 and 250 give rows 3500, 350 and 3850.
						if("4".equals(m_orderState)) {				//출고완료시					
							m_orderArrData.add(new ItemListData("", 
									"총계", 
									"합 계\n(배송중)", 
									0, 
									0, 
									"", 
									"", 
									"", 
									false, 
									false, 
									false,
									0,
									0,
									0,
									0));
							// Each summary row carries its amount through setTotalPrice on the row
							// just appended.
							m_orderArrData.get(m_orderArrData.size()-1).setTotalPrice(supplyTotalPriceOut);
							
							
							m_orderArrData.add(new ItemListData("", 
									"총부가세", 
									"부 가 세\n(배송중)", 
									0, 
									0, 
									"", 
									"", 
									"", 
									false, 
									false, 
									false, 
									0,
									0,
									0,
									0));
							m_orderArrData.get(m_orderArrData.size()-1).setTotalPrice(supplyTotalTaxOut);
							
							m_orderArrData.add(new ItemListData("", 
									"총합계", 
									"총 합 계\n(배송중)", 
									0, 
									0, 
									"", 
									"", 
									"", 
									false, 
									false, 
									false, 
									0,
									0,
									0,
									0));
							m_orderArrData.get(m_orderArrData.size()-1).setTotalPrice(supplyTotalPriceOut+supplyTotalTaxOut);
						}
						else {															//그외에 주문상태시
							m_orderArrData.add(new ItemListData("", 
									"총계", 
									"합 계", 
									0, 
									0, 
									"", 
									"", 
									"", 
									false, 
									false, 
									false,
									0,
									0,
									0,
									0));
							m_orderArrData.get(m_orderArrData.size()-1).setTotalPrice(orderTotalPriceOut);
							
							m_orderArrData.add(new ItemListData("", 
									"총부가세", 
									"부 가 세", 
									0, 
									0, 
									"", 
									"", 
									"", 
									false, 
									false, 
									false,
									0,
									0,
									0,
									0));
							m_orderArrData.get(m_orderArrData.size()-1).setTotalPrice(orderTotalTaxOut);
							
							m_orderArrData.add(new ItemListData("", 
									"총합계", 
									"총 합 계", 
									0, 
									0, 
									"", 
									"", 
									"", 
									false, 
									false, 
									false, 
									0,
									0,
									0,
									0));
							m_orderArrData.get(m_orderArrData.size()-1).setTotalPrice(orderTotalPriceOut+orderTotalTaxOut);
						}
					}
					else {
						Toast.makeText(ChainOrderDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Runs on every path, so after an error the list redraws with whatever rows remain
			// after the clear, and the progress dialog closes.
			m_orderAdapter.notifyDataSetChanged();
			m_pDialog.dismiss();
		}
	};
	
	/**
	 * Collects the text of known tags into lists in document order. Each list is stored under its
	 * key only if it is non-empty, so a missing key means the tag never appeared. After a parse
	 * error, the values gathered so far are still returned.
	 */
	public Bundle OrderDetailXmlParsing(HttpEntity entity) {
		Bundle bundle = new Bundle();
		
		ArrayList<String> prod_codeArr = new ArrayList<String>();
		ArrayList<String> prod_nameArr = new ArrayList<String>();
		ArrayList<String> unitpriceArr = new ArrayList<String>();
		ArrayList<String> capacityArr = new ArrayList<String>();
		ArrayList<String> cap_postArr = new ArrayList<String>();
		ArrayList<String> unitArr = new ArrayList<String>();
		ArrayList<String> unitcountArr = new ArrayList<String>();
		ArrayList<String> delivery_unitcountArr = new ArrayList<String>();
		ArrayList<String> unittaxArr = new ArrayList<String>();
		ArrayList<String> dlvr_show_unitcountArr = new ArrayList<String>();
		
		ArrayList<String> delivery_cplt_datetimeArr = new ArrayList<String>();
		

		
		//xml 파싱
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();

	        // The response stream is decoded as EUC-KR.
	        xpp.setInput(entity.getContent(), "euc-kr");       
	        
	        int eventType = xpp.getEventType();
	        String tag_name = "";
	        // Set on each start tag and cleared on each end tag, so only text inside an element
	        // counts. Whitespace between a closing tag and the next opening tag is not stored
	        // under the previous tag's name.
	        boolean check = true;
	        while( eventType != XmlPullParser.END_DOCUMENT  ){
	        	
	        	if( eventType == XmlPullParser.START_TAG){
	        		tag_name = xpp.getName();
	        		check = true;
	        	}
	        	
	        	else if( eventType == XmlPullParser.TEXT){
	        		if(check == true) {
	        			if("pd_code".equals(tag_name)) {
	        				prod_codeArr.add(xpp.getText());
	        			}
	        			else if("pd_name".equals(tag_name)) {
	        				prod_nameArr.add(xpp.getText());
	        			}
	        			else if("unitprice".equals(tag_name)) {
	        				unitpriceArr.add(xpp.getText());
	        			}
	        			else if("capacity".equals(tag_name)) {
	        				capacityArr.add(xpp.getText());
	        			}
	        			else if("cap_post".equals(tag_name)) {
	        				cap_postArr.add(xpp.getText());
	        			}
	        			else if("unit".equals(tag_name)) {
	        				unitArr.add(xpp.getText());
	        			}
	        			else if("unitcount".equals(tag_name)) {
	        				unitcountArr.add(xpp.getText());
	        			}
	        			else if("delivery_unitcount".equals(tag_name)) {
	        				delivery_unitcountArr.add(xpp.getText());
	        			}
	        			else if("unittax".equals(tag_name)) {
	        				unittaxArr.add(xpp.getText());
	        			}
	        			else if("dlvr_show_unitcount".equals(tag_name)) {
	        				dlvr_show_unitcountArr.add(xpp.getText());
	        			}
	        			else if("delivery_cplt_datetime".equals(tag_name)) {
	        				delivery_cplt_datetimeArr.add(xpp.getText());
	        			}
	        		}
	        	}
	        	
	        	else if( eventType == XmlPullParser.END_TAG){
	        		check = false;
	        	}
	        	eventType = xpp.next();
	        }
	        
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		if(prod_codeArr.size()!=0) 			bundle.putStringArrayList("code", prod_codeArr);
		if(prod_nameArr.size()!=0) 			bundle.putStringArrayList("name", prod_nameArr);
		if(unitpriceArr.size()!=0) 			bundle.putStringArrayList("unitprice", unitpriceArr);
		if(capacityArr.size()!=0) 			bundle.putStringArrayList("cap", capacityArr);
		if(cap_postArr.size()!=0) 			bundle.putStringArrayList("cap_post", cap_postArr);
		if(unitArr.size()!=0) 				bundle.putStringArrayList("unit", unitArr);
		// The key names differ from the tag names: unitcount becomes "qnty", delivery_unitcount
		// becomes "supply_qnty", capacity becomes "cap", and pd_code and pd_name become "code" and
		// "name".
		if(unitcountArr.size()!=0)			bundle.putStringArrayList("qnty", unitcountArr);
		if(delivery_unitcountArr.size()!=0)	bundle.putStringArrayList("supply_qnty", delivery_unitcountArr);
		if(unittaxArr.size()!=0)			bundle.putStringArrayList("unittax", unittaxArr);
		if(dlvr_show_unitcountArr.size()!=0) bundle.putStringArrayList("dlvr_show_unitcount", dlvr_show_unitcountArr);
		
		if(delivery_cplt_datetimeArr.size()!=0) bundle.putStringArrayList("delivery_cplt_datetime", delivery_cplt_datetimeArr);
		return bundle;
	}
	
	/**
	 * Reads only the text of a "result" element and stops at the first end tag. For example,
	 * "<result>true</result>" yields result "true". If any other element closes first, the bundle
	 * has no result, which leads mDefaultHandler to show the rejection dialog.
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		Bundle bundle = new Bundle();
		
		try {
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser xpp = factory.newPullParser();

	        xpp.setInput(entity.getContent(), "euc-kr");       
	        
	        int eventType = xpp.getEventType();
	        String tag_name = "";
	        while( eventType != XmlPullParser.END_DOCUMENT  ){
	        	
	        	if( eventType == XmlPullParser.START_TAG){
	        		tag_name = xpp.getName();
	        	}
	        	else if( eventType == XmlPullParser.TEXT){
	        		if("result".equals(tag_name)) {
	        			bundle.putString(tag_name, xpp.getText());
	        		}
	        	}
	        	else if( eventType == XmlPullParser.END_TAG){
	        		// Parsing ends at the first closing tag, so any later elements are never read.
	        		break;
	        	}
				eventType = xpp.next();
	        }
	        
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return bundle;		
	}
}
