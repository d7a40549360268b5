/*
 * Shows one order's items on the supplier side, lets the user enter a delivered amount per item,
 * and sends either an order-state change or the delivery list to the server. onCreate reads the
 * user's codes from the local database and starts a detail request. mResHandler parses the XML
 * reply and, depending on m_cmd, passes a Bundle to mOrderDetailHandler or mDefaultHandler. The
 * detail handler fills m_orderArrData with item rows followed by three summary rows, which the
 * quantity dialog and the confirm dialogs later find by position. All requests share m_param,
 * m_cmd and serverRequest_insert, so m_cmd has to be set before a request starts.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.ProviderOrderItemListAdapter;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProviderOrderDetailActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * State codes compared with the "state" intent extra or sent as order_state to
	 * Put_TP_Order_State_Change.php.
	 */
	final static String ORDER_STATE_ORDER_CONFIRM = "3";
	final static String ORDER_STATE_DELIVERY_START = "5";
	final static String ORDER_STATE_DELIVERY_CANCEL = "2";

	/**
	 * Tells mResHandler which parser to run: CMD_GET_ORDERDETAIL uses OrderDetailXmlParsing, and
	 * the other two values use DefaultXmlParsing.
	 */
	final static int CMD_GET_ORDERDETAIL = 1;
	final static int CMD_SEND_SUPPLY = 2;
	final static int CMD_SEND_SUPPLY_CANCEL = 3;

	/**
	 * Ids for showAlertDialog: quantity entry, order confirm, delivery confirm, and the warning
	 * about missing amounts.
	 */
	final static int DIALOG_1 = 1;
	final static int DIALOG_2 = 2;
	final static int DIALOG_3 = 3;
	final static int DIALOG_4 = 4;

	// common ----------------------------------------------------------------
	private DBAdapter m_dbAdapter;
	/**
	 * Request parameters shared by all three senders; each sender clears the map before filling
	 * it, so keys from an earlier request do not carry over.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * User group from the intent, with a default of 1; it selects the local user row and is passed
	 * back when returning to ProviderActivity.
	 */
	private int m_group;
	private String m_myCode;
	private String m_myClass;
	private String m_cpCode;
	/**
	 * Read by mResHandler when the reply arrives, not when the request is made, so it must still
	 * hold the value set before start().
	 */
	private int m_cmd;
	// ------------------------------------------------------------------------
	private ServerRequest serverRequest_insert = null;

	private ListView m_listView;
	private ProviderOrderItemListAdapter m_orderAdapter;
	/**
	 * Backing list of m_orderAdapter: one row per ordered item, then three summary rows at
	 * positions size-3 to size-1.
	 */
	private ArrayList<ItemListData> m_orderArrData;
	/**
	 * Row last clicked; the quantity dialog's OK button writes the entered supply values into it.
	 */
	private ItemListData m_selItem;
	private String m_orderNo;
	private String m_chainCode;
	private LayoutInflater m_inflater;
	private String m_orderState;
	/**
	 * Rows of the confirm dialogs, rebuilt by makeSupplyConfirmDialogContent; sendSupplyToServer
	 * sends all of them except the last three.
	 */
	private ArrayList<ItemListData> m_orderItems = new ArrayList<ItemListData>();
	/**
	 * True when any copied confirmation row has a zero supply quantity; the delivery confirm then
	 * shows DIALOG_4 instead of sending.
	 */
	private boolean m_emptyItem = false;

	private boolean m_helpLayout = false;

	/**
	 * Parses the reply body and posts the resulting Bundle under key "resp" to one of the
	 * Handlers, so lists and views are changed only in handleMessage. The return value is null;
	 * results travel only through the message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			Bundle data = new Bundle();
			Message msg;

			if(m_cmd == CMD_GET_ORDERDETAIL) {
				msg = mOrderDetailHandler.obtainMessage();
				data.putBundle("resp", OrderDetailXmlParsing(entity));
				msg.setData(data);
				mOrderDetailHandler.sendMessage(msg); 			
			}
			else {			
				msg = mDefaultHandler.obtainMessage();
				data.putBundle("resp", DefaultXmlParsing(entity));
				msg.setData(data);			
				mDefaultHandler.sendMessage(msg);
			}

			return null;
		}
	};

	/**
	 * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
	 * that constructs the activity.
	 */
	private Handler mOrderDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i;

			// Ends the request and closes the progress dialog before the result is checked, so
			// both happen on success and on error.
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();

			Bundle data = msg.getData().getBundle("resp");
			// Cleared first so that an error reply leaves an empty list after the
			// notifyDataSetChanged at the end.
			m_orderArrData.clear();

			if(data == null) {
				Toast.makeText(ProviderOrderDetailActivity.this, "주문상세내역이 없습니다", Toast.LENGTH_SHORT).show();				
			}
			else {
				// The parser stores no "code" key when it found no pd_code text, so a reply
				// without items also ends up here.
				if(data.getStringArrayList("code") == null) {
					Toast.makeText(ProviderOrderDetailActivity.this, "주문상세내역 조회 오류입니다", Toast.LENGTH_SHORT).show();
				}
				else if(data.getStringArrayList("code") != null 
						&& data.getStringArrayList("name") != null 
						&& data.getStringArrayList("unitprice") != null 
						&& data.getStringArrayList("cap") != null
						&& data.getStringArrayList("cap_post") != null
						&& data.getStringArrayList("unit") != null
						&& data.getStringArrayList("unittax") != null
						&& data.getStringArrayList("dlvr_show_unitcount") != null
						&& data.getStringArrayList("qnty") != null) {
					int totalPrice = 0;
					int totalTax = 0;
					int supplyTotalPrice = 0;
					int supplyTotalTax = 0;
					for (i = 0; i < data.getStringArrayList("code").size(); i++) {
						// unitprice and unittax are parsed as int, and cap, dlvr_show_unitcount
						// and qnty as float; a value that does not parse throws
						// NumberFormatException here.
						m_orderArrData.add(new ItemListData("",
								data.getStringArrayList("code").get(i),
								data.getStringArrayList("name").get(i),
								Integer.parseInt(data.getStringArrayList("unitprice").get(i)),
								Float.parseFloat(data.getStringArrayList("cap").get(i)),
								data.getStringArrayList("cap_post").get(i),
								data.getStringArrayList("unit").get(i),
								"", 
								false, 
								false,
								false,
								Integer.parseInt(data.getStringArrayList("unittax").get(i)),
								Float.parseFloat(data.getStringArrayList("dlvr_show_unitcount").get(i)),
								0,
								0));
						m_orderArrData.get(i).setQuantity(Float.parseFloat(data.getStringArrayList("qnty").get(i)));
						m_orderArrData.get(i).setTotalPrice();
						m_orderArrData.get(i).setTotalTax();
						// When the server sent delivery quantities, they set the supply quantity
						// and are the only values added to the supply totals.
						if(data.getStringArrayList("supply_qnty") != null) {
							m_orderArrData.get(i).setSupplyQnty(Float.parseFloat(data.getStringArrayList("supply_qnty").get(i)));
							m_orderArrData.get(i).setSupplyTotalPrice();
							m_orderArrData.get(i).setSupplyTotalTax();
							supplyTotalPrice += m_orderArrData.get(i).getSupplyTotalPrice();
							supplyTotalTax +=  m_orderArrData.get(i).getSupplyTotalTax();
						}
						else if (m_orderArrData.get(i).getType() != 1) { // 병품목의 경우 공급수량을 0으로 처리함
							// Without delivery quantities, the supply quantity defaults to the
							// ordered quantity for items whose type is not 1; these defaults are
							// not added to supplyTotalPrice or supplyTotalTax.
							m_orderArrData.get(i).setSupplyQnty(Float.parseFloat(data.getStringArrayList("qnty").get(i)));
							m_orderArrData.get(i).setSupplyTotalPrice();
							m_orderArrData.get(i).setSupplyTotalTax();
						}
						// Ordered totals are added for every item, whichever branch ran above.
						totalPrice += m_orderArrData.get(i).getTotalPrice(); 
						totalTax += m_orderArrData.get(i).getTotalTax();
					}

					// In state "4" the summary rows show delivered totals and get permit 4; in
					// other states they show ordered totals. Both branches store the sum with
					// setSupplyTotalPrice. For example, supply totals of 10,000 and 5,000 with
					// taxes of 1,000 and 500 give rows of 15,000, 1,500 and 16,500.
					if("4".equals(m_orderState)) {
						m_orderArrData.add(new ItemListData("","총계","합 계\n(배송중)",0,0,"","","",false, false, false, 0, 0, 0, 0));
						m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(supplyTotalPrice);
						m_orderArrData.get(m_orderArrData.size()-1).setPermit(4);

						m_orderArrData.add(new ItemListData("","총부가세","부 가 세\n(배송중)",0,0,"","","",false, false, false, 0, 0, 0, 0));
						m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(supplyTotalTax);
						m_orderArrData.get(m_orderArrData.size()-1).setPermit(4);

						m_orderArrData.add(new ItemListData("","총합계","총 합 계\n(배송중)",0,0,"","","",false, false, false, 0, 0, 0, 0));
						m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(supplyTotalPrice+supplyTotalTax);
						m_orderArrData.get(m_orderArrData.size()-1).setPermit(4);
					}
					else {
						m_orderArrData.add(new ItemListData("","총계","합 계",0,0,"","","",false, false, false, 0, 0, 0, 0));
						m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(totalPrice);

						m_orderArrData.add(new ItemListData("","총부가세","부 가 세",0,0,"","","",false, false, false, 0, 0, 0, 0));
						m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(totalTax);

						m_orderArrData.add(new ItemListData("","총합계","총 합 계",0,0,"","","",false, false, false, 0, 0, 0, 0));
						m_orderArrData.get(m_orderArrData.size()-1).setSupplyTotalPrice(totalPrice+totalTax);
					}
				} 
				else {
					Toast.makeText(ProviderOrderDetailActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();					
				}
			}

			m_orderAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Handles replies to both send requests; a reply that parsed gives a Bundle, and a missing
	 * "result" key counts as an error.
	 */
	private Handler mDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();

			Bundle data = msg.getData().getBundle("resp");

			if(data != null) {
				// Only the exact text "true" counts as success. Success marks the app-wide list as
				// changed and closes this screen.
				if("true".equals(data.getString("result"))) {
					Toast.makeText(ProviderOrderDetailActivity.this, "전송되었습니다.", Toast.LENGTH_SHORT).show();
					((HnDistApplication)getApplication()).setListChange(true);
					finish();
				}
				else {
					Toast.makeText(ProviderOrderDetailActivity.this, "전송 오류입니다.", Toast.LENGTH_SHORT).show();					
				}
			}
			else { 
				Toast.makeText(ProviderOrderDetailActivity.this, "전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();					
			} 
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_order_detail_view);

		// Reads this user's codes for m_group. If no row exists, fixed fallback codes are used and
		// m_myClass stays null.
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		Cursor c;
		m_group = getIntent().getIntExtra("group", 1);
		c = m_dbAdapter.retrieveUser(m_group);
		if(c.getCount() != 0) {
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			m_myCode = c.getString(c.getColumnIndex("my_code"));
			m_myClass = c.getString(c.getColumnIndex("classify"));
			c.close();
		}
		else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			c.close();
		}
		m_dbAdapter.close();

		m_orderNo = getIntent().getStringExtra("no");
		m_chainCode = getIntent().getStringExtra("chainCode");
		// The "date" extra must contain a '/' between the order date and the confirm date, because
		// dates[1] is read below.
		String[] dates = getIntent().getStringExtra("date").split("/");
		m_orderState = getIntent().getStringExtra("state");

		TextView chain = (TextView)findViewById(R.id.orderDetailContent1);
		TextView supplydate = (TextView)findViewById(R.id.orderDetailContent2);
		chain.setText("발 주 자 : " + getIntent().getStringExtra("chain") + "\n공 급 자 : " + getIntent().getStringExtra("prov"));
		supplydate.setText("발 주 일 : " + dates[0] + "\n확 인 일 : " + dates[1]);

		m_orderArrData = new ArrayList<ItemListData>();
		m_orderAdapter = new ProviderOrderItemListAdapter(this, m_orderArrData);
		m_listView = (ListView)findViewById(R.id.itemlist_p);
		m_listView.setAdapter(m_orderAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);

		m_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		LinearLayout l = (LinearLayout)findViewById(R.id.linearLayout_Btn);
		Button btn1 = (Button)findViewById(R.id.confirmBtn);
		Button btn2 = (Button)findViewById(R.id.supplyBtn);
		// State "0" offers only the confirm button, and state "3" only the supply button. In any
		// other state the whole button bar is hidden.
		if("0".equals(m_orderState)) {
			btn1.setOnClickListener(this);
			l.removeView(btn2);
		}
		else if(ORDER_STATE_ORDER_CONFIRM.equals(m_orderState)) {
			btn2.setOnClickListener(this);
			l.removeView(btn1);
		}
		else {
			l.setVisibility(View.GONE);
		}

		// m_cmd is set before start() so that the reply goes to the detail parser and
		// mOrderDetailHandler.
		m_cmd = CMD_GET_ORDERDETAIL;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("tp_code", m_myCode);
		m_param.put("order_code", m_orderNo);
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_TP_Order_List_Detail.php", m_param, mResHandler, mOrderDetailHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(ProviderOrderDetailActivity.this, "", "데이터를 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent _intent1;
		Bundle _bundle = new Bundle();

		switch (item.getItemId()) {			
		// Opens ProviderActivity again and passes the same group, so it loads the same user.
		case android.R.id.home: // 액션바의 홈 버튼을 눌렀을 때
			// Goto entry activity
			_intent1 = new Intent(this, ProviderActivity.class);
			_bundle.putInt("group", m_group);
			_intent1.putExtras(_bundle);
			startActivity(_intent1);
			return true;
		// Toggles the help panel; INVISIBLE keeps its space in the layout, unlike GONE.
		case R.id.menu_settings:
			LinearLayout l = (LinearLayout)findViewById(R.id.help_layout);
			if(m_helpLayout == false) {
				m_helpLayout = true;
				l.setVisibility(View.VISIBLE);
			}
			else {
				m_helpLayout = false;
				l.setVisibility(View.INVISIBLE);
			}
			return true;
		default:
		}

		return false;		
	}	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Amounts can't be edited in state "0".
		if("0".equals(m_orderState)) {
			return;
		}

		m_selItem = (ItemListData)parent.getItemAtPosition(position);
		// Summary rows are built with an empty unit postfix, so this skips them and only item rows
		// open the quantity dialog.
		if("".equals(m_selItem.getUnitPostfix()) == true) {
			return;
		}

		if (m_selItem != null) {
			showAlertDialog(DIALOG_1);
		}
	}	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.confirmBtn:
			showAlertDialog(DIALOG_2);
			break;
		case R.id.supplyBtn:
			showAlertDialog(DIALOG_3);
			break;
		default:
			break;
		}
	}  

	/**
	 * Builds m_orderItems from rows with a nonzero ordered quantity. Each copy takes its supply
	 * quantity as its quantity, so its total price and tax reflect the delivered amount. It then
	 * appends three summary rows and shows the list in the given layout through a
	 * ChainOrderItemListAdpater. j counts copied rows apart from i, because skipped rows leave
	 * gaps.
	 */
	public void makeSupplyConfirmDialogContent(LinearLayout linear) {
		TextView tv;
		ListView listview;
		int i;
		int arrSize = m_orderArrData.size();
		int j = 0;
		int totalPrice = 0;
		int totalTax = 0;

		tv = (TextView)linear.findViewById(R.id.orderConfirmTitle);
		tv.setText("공급내역");

		m_orderItems.clear();
		m_emptyItem = false;

		for(i = 0; i < arrSize; i++) {
			if(m_orderArrData.get(i).getQuantity() != 0) {
				m_orderItems.add(new ItemListData("",
						m_orderArrData.get(i).getItemCode(), 
						m_orderArrData.get(i).getItemName(),
						m_orderArrData.get(i).getUnitPrice(),
						m_orderArrData.get(i).getUnitVolume(),
						m_orderArrData.get(i).getUnitVolumePostfix(),
						m_orderArrData.get(i).getUnitPostfix(),
						"", 
						false, 
						false,
						false,
						m_orderArrData.get(i).getUnitTax(),
						m_orderArrData.get(i).getDlvrShowUnitcount(),
						0,
						0));

				float dlvr_cnt = m_orderArrData.get(i).getSupplyQnty();
				// A zero supply quantity, such as a blank entry or a type 1 item that was never
				// edited, marks the order as incomplete.
				if(dlvr_cnt == 0) {
					m_emptyItem = true;
				}

				m_orderItems.get(j).setQuantity(dlvr_cnt);
				m_orderItems.get(j).setTotalPrice();
				m_orderItems.get(j).setTotalTax();
				m_orderItems.get(j).setSupplyQnty(dlvr_cnt);
				// Supply totals are copied from the source row instead of recomputed, so a price
				// set for a type 1 item in the quantity dialog carries over.
				m_orderItems.get(j).setSupplyTotalPrice(m_orderArrData.get(i).getSupplyTotalPrice());
				m_orderItems.get(j).setSupplyTotalTax(m_orderArrData.get(i).getSupplyTotalTax());
				m_orderItems.get(j).setPermit(4);
				totalPrice += m_orderItems.get(j).getTotalPrice(); 
				totalTax += m_orderItems.get(j).getTotalTax();
				j++;
			}
		}

		// Unlike the detail list's summary rows, these store their sums with setTotalPrice.
		m_orderItems.add(new ItemListData("","총계","합 계",0,0,"","","",false, false, false, 0, 0, 0, 0));
		m_orderItems.get(m_orderItems.size()-1).setTotalPrice(totalPrice);

		m_orderItems.add(new ItemListData("","총부가세","부 가 세",0,0,"","","",false, false, false, 0, 0, 0, 0));
		m_orderItems.get(m_orderItems.size()-1).setTotalPrice(totalTax);

		m_orderItems.add(new ItemListData("","총합계","총 합 계",0,0,"","","",false, false, false, 0, 0, 0, 0));
		m_orderItems.get(m_orderItems.size()-1).setTotalPrice(totalPrice+totalTax);

		ChainOrderItemListAdpater adapter = new ChainOrderItemListAdpater(ProviderOrderDetailActivity.this, m_orderItems);

		listview = (ListView)linear.findViewById(R.id.itemlist_c);   
		listview.setAdapter(adapter);
	}

	/**
	 * Sends every row of m_orderItems except the three trailing summary rows, so
	 * makeSupplyConfirmDialogContent must have run first, as the delivery confirm dialog ensures.
	 * Keys are numbered from 1; with two items, count=2 and pd_code_1, unitcount_1, capacity_1,
	 * pd_code_2, unitcount_2, capacity_2 are sent.
	 */
	public void sendSupplyToServer() {
		int i;
		int size = m_orderItems.size()-3;

		m_cmd = CMD_SEND_SUPPLY;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_chainCode);
		m_param.put("tp_code", m_myCode);
		m_param.put("order_code", m_orderNo);
		m_param.put("count", Integer.toString(size));
		for(i = 0; i < size; i++) {
			m_param.put("pd_code_" + Integer.toString(i+1), m_orderItems.get(i).getItemCode());
			// For type 1 items the entered amount and the unit volume are sent, for example
			// unitcount=1500.0 and capacity=500.0. Other items send their supply quantity with
			// capacity "1.0".
			m_param.put("unitcount_" + Integer.toString(i+1), Float.toString(m_orderItems.get(i).getType() == 1 ? m_orderItems.get(i).getDlvrShowUnitcount() : m_orderItems.get(i).getSupplyQnty()));
			if(m_orderItems.get(i).getType() == 1) {
				m_param.put("capacity_" + Integer.toString(i+1), Float.toString(m_orderItems.get(i).getUnitVolume()));
			}
			else {
				m_param.put("capacity_" + Integer.toString(i+1), Float.toString(1));				
			}
		}
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_TP_Order_delivery_PDList.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(ProviderOrderDetailActivity.this, "", "배송 상태를 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	/**
	 * Sends only a new order state; the reply goes through DefaultXmlParsing and mDefaultHandler,
	 * which closes the screen on success.
	 */
	public void sendSupplyCheckToServer(String state) {
		m_cmd = CMD_SEND_SUPPLY_CANCEL;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("tp_code", m_myCode);
		m_param.put("order_code", m_orderNo);
		m_param.put("order_state", state);
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_TP_Order_State_Change.php", 
				m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(ProviderOrderDetailActivity.this, "", "매장에 상태정보를 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;		
	}	

	/**
	 * Builds and shows one of the four dialogs; the order confirm and delivery confirm dialogs
	 * rebuild m_orderItems before showing.
	 */
	private void showAlertDialog(int type) {
		// Groups thousands and shows no fraction digits, so a quantity of 12000.0 appears as
		// 12,000.
		DecimalFormat df = new DecimalFormat("###,###,###,###");	
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);

		switch(type) {
		case DIALOG_1:
			final LinearLayout linear = (LinearLayout)m_inflater.inflate(R.layout.provider_order_quantity_dialog, null);
			TextView tv1 = (TextView)linear.findViewById(R.id.orderItem);
			TextView tv2 = (TextView)linear.findViewById(R.id.orderQnty);
			TextView tv3 = (TextView)linear.findViewById(R.id.supplyQnty);
			tv1.setText(m_selItem.getItemName());			
			// Shows the ordered amount as volume times quantity with its volume unit, then the
			// quantity with its unit in parentheses.
			tv2.setText(Float.toString(m_selItem.getUnitVolume() * m_selItem.getQuantity()) 
					+ m_selItem.getUnitVolumePostfix() + "(" + df.format(m_selItem.getQuantity()) + m_selItem.getUnitPostfix() + ")");
			tv3.setText("");
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is forced open here, so both buttons below hide it again.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);//강제적으로 키보드보이기
			
			alertDlg.setTitle("납품수량 입력");
			alertDlg.setIcon(R.drawable.dlg_icon);
			alertDlg.setView(linear);
			alertDlg.setPositiveButton("확  인", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TextView tv = (TextView)linear.findViewById(R.id.supplyQnty);
					String str = tv.getText().toString().trim();
					double supply;
					// A blank entry counts as 0, which later triggers the warning on delivery
					// confirm. Non-numeric text shows a toast and returns without changing the
					// row.
					if("".equals(str)) {
						supply = 0;
					}
					else {
						try {
							supply = Double.parseDouble(str);
						} catch (NumberFormatException e) {
							Toast.makeText(ProviderOrderDetailActivity.this, "납품수량을 숫자로 입력하세요", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The raw entered amount is stored for every type; sendSupplyToServer sends it
					// as unitcount only for type 1 items.
					m_selItem.setDlvrShowUnitcount((float)supply);
					if(m_selItem.getType() == 1) {  // 병품목
						// The entered amount is converted to units of the item's volume, with the
						// quantity rounded to three decimals. For example, 700 entered with volume
						// 300 and unit price 6,000 gives price round(700/300*6000) = 14,000 and
						// quantity round(2333.33)/1000 = 2.333.
						float val = (float)Math.round((supply / m_selItem.getUnitVolume()) * m_selItem.getUnitPrice());
						float supplyQnty = (float)Math.round(supply * 1000 / m_selItem.getUnitVolume())/1000;
						m_selItem.setSupplyQnty(supplyQnty);
						m_selItem.setSupplyTotalPrice(val);
					}
					else {
						m_selItem.setSupplyQnty((float)supply);
						m_selItem.setSupplyTotalPrice();
					}
					m_selItem.setSupplyTotalTax();
					m_selItem.setPermit(4);
					int val = m_orderArrData.size()-3;
					int sum = 0, tax = 0;
					// Adds the supply prices and taxes of the item rows, then refreshes the three
					// summary rows (합계, 부가세, 총합계) that the detail handler appended after them.
					for(int i = 0; i < val; i++) {
						sum += m_orderArrData.get(i).getSupplyTotalPrice();
						tax += m_orderArrData.get(i).getSupplyTotalTax();
					}
					// The summary rows now hold supply sums in any order state, replacing the
					// ordered totals shown in states other than "4".
					m_orderArrData.get(val).setSupplyTotalPrice(sum);
					m_orderArrData.get(val+1).setSupplyTotalPrice(tax);
					m_orderArrData.get(val+2).setSupplyTotalPrice(sum+tax);
					m_orderAdapter.notifyDataSetChanged();
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
				}
			});
			alertDlg.setNegativeButton("취  소", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TextView tv = (TextView)linear.findViewById(R.id.supplyQnty);
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
				}
			});
			alertDlg.show();	
			break;
		case DIALOG_2:
			LinearLayout linear2 = (LinearLayout)m_inflater.inflate(R.layout.chain_order_confirm_dialog, null);
			// Called to rebuild m_orderItems and m_emptyItem from the current row values.
			makeSupplyConfirmDialogContent(linear2);
			alertDlg.setTitle("주문 확인");
			alertDlg.setIcon(R.drawable.dlg_icon);
			alertDlg.setMessage("주문 확인을 선택하면, 매장에 주문확인을 알립니다");
			alertDlg.setPositiveButton("확  인", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the order sends state 3, the same state in which the supply
					// button is later offered.
					sendSupplyCheckToServer(ORDER_STATE_ORDER_CONFIRM);
				}
			});
			alertDlg.setNegativeButton("취  소", null);
			alertDlg.show();	
			break;
		case DIALOG_3:
			LinearLayout linear3 = (LinearLayout)m_inflater.inflate(R.layout.chain_order_confirm_dialog, null);
			// Rebuilding here refreshes m_emptyItem from the latest entered amounts before the OK
			// click below reads it.
			makeSupplyConfirmDialogContent(linear3);
			alertDlg.setTitle("물류입고 확인");
			alertDlg.setIcon(R.drawable.dlg_icon);
			alertDlg.setView(linear3);
			alertDlg.setMessage("물류입고를 선택하면, 매장에 물류입고를 알립니다");
			alertDlg.setPositiveButton("확  인", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Any zero amount blocks sending; the user has to edit the row and open this
					// dialog again.
					if(m_emptyItem == true) {
						showAlertDialog(DIALOG_4);
					}
					else {
						sendSupplyToServer();
					}
				}
			});
			alertDlg.setNegativeButton("취  소", null);
			alertDlg.show();	
			break;
		case DIALOG_4:
			alertDlg.setTitle("입력 오류");
			alertDlg.setIcon(R.drawable.dlg_icon);
			alertDlg.setMessage("납품양을 입력하지 않은 항목이 있습니다");
			alertDlg.setPositiveButton("확   인", null);
			alertDlg.show();	
			break;
		}
	}

	/**
	 * The body is always decoded as euc-kr. If parsing fails, an empty bundle is returned.
	 */
	public Bundle OrderDetailXmlParsing(HttpEntity entity) {
		// b_result is true from a start tag until that element's text or end tag has been taken.
		// This makes each element add exactly one entry to its list, and the lists stay aligned by
		// position across repeated items.
		boolean b_result = false;
		int eventType;
		String strTag = "";
		Bundle data = new Bundle();
		ArrayList<String> pdcodeArr = new ArrayList<String>();
		ArrayList<String> pdnameArr = new ArrayList<String>();
		ArrayList<String> unitpriceArr = new ArrayList<String>();
		ArrayList<String> capArr = new ArrayList<String>();
		ArrayList<String> capPostArr = new ArrayList<String>();
		ArrayList<String> unitArr = new ArrayList<String>();
		ArrayList<String> qntyArr = new ArrayList<String>();
		ArrayList<String> supplyqntyArr = new ArrayList<String>();
		ArrayList<String> unittaxArr = new ArrayList<String>();
		ArrayList<String> dlvrShowUnitCntArr = new ArrayList<String>();		

		try 
		{
			XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
			xmlFactory.setNamespaceAware(true);
			XmlPullParser xpp = xmlFactory.newPullParser();
			xpp.setInput(entity.getContent(), "euc-kr");
			eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if (eventType == XmlPullParser.START_TAG) {
					strTag = xpp.getName();
					b_result = true;
				}
				else if (eventType == XmlPullParser.TEXT || (eventType == XmlPullParser.END_TAG && b_result)) 
				{
					// Text counts only between a start tag and its end tag. Whitespace after a
					// closing tag is then not added to the last field. An empty element yields no
					// TEXT event, so its end tag adds an empty entry instead and the lists stay
					// aligned.
					if(b_result) {
						String text = (eventType == XmlPullParser.TEXT) ? xpp.getText() : "";
						b_result = false;
						if ("pd_code".equals(strTag)) {
							pdcodeArr.add(text);		
						}
						else if ("pd_name".equals(strTag)) {
							pdnameArr.add(text);
						}
						else if ("unitprice".equals(strTag)) {
							unitpriceArr.add(text);
						}	
						else if ("capacity".equals(strTag)) {
							capArr.add(text);
						}
						else if ("cap_post".equals(strTag)) {
							capPostArr.add(text);
						}
						else if ("unit".equals(strTag)) {
							unitArr.add(text);
						}	
						else if ("unitcount".equals(strTag)) {
							qntyArr.add(text);
						}	
						else if ("delivery_unitcount".equals(strTag)) {
							supplyqntyArr.add(text);
						}	
						else if ("unittax".equals(strTag)) {
							unittaxArr.add(text);
						}
						else if ("dlvr_show_unitcount".equals(strTag)) {
							dlvrShowUnitCntArr.add(text);
						}
					}					
				}
				else if (eventType == XmlPullParser.END_TAG) {
					b_result = false;
				}

				eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return data;
		}

		// Only non-empty lists are stored, so a tag that never appeared reaches
		// mOrderDetailHandler as a null list rather than an empty one.
		if(pdcodeArr.size() != 0) {
			data.putStringArrayList("code", pdcodeArr);
		}
		if(pdnameArr.size() != 0) {
			data.putStringArrayList("name", pdnameArr);
		}
		if(unitpriceArr.size() != 0) {
			data.putStringArrayList("unitprice", unitpriceArr);
		}
		if(capArr.size() != 0) {
			data.putStringArrayList("cap", capArr);
		}
		if(capPostArr.size() != 0) {
			data.putStringArrayList("cap_post", capPostArr);
		}
		if(unitArr.size() != 0) {
			data.putStringArrayList("unit", unitArr);
		}
		if(qntyArr.size() != 0) {
			data.putStringArrayList("qnty", qntyArr);
		}
		if(supplyqntyArr.size() != 0) {
			data.putStringArrayList("supply_qnty", supplyqntyArr);
		}
		if(unittaxArr.size() != 0) {
			data.putStringArrayList("unittax", unittaxArr);
		}
		if(dlvrShowUnitCntArr.size() != 0) {
			data.putStringArrayList("dlvr_show_unitcount", dlvrShowUnitCntArr);
		}	
		return data;
	}

	/**
	 * Stores the text of a result element under "result". If no such text was read or parsing
	 * threw, it returns an empty Bundle. Because the first end tag ends parsing, result has to
	 * come before any element closes; in <response><result>true</result></response> the returned
	 * value is "true".
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		int eventType1;
		String strTag1 = "";
		Bundle data = new Bundle();

		try 
		{
			XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
			xmlFactory.setNamespaceAware(true);
			XmlPullParser xpp = xmlFactory.newPullParser();
			xpp.setInput(entity.getContent(), "euc-kr");
			eventType1 = xpp.getEventType();

			while (eventType1 != XmlPullParser.END_DOCUMENT) 
			{
				if (eventType1 == XmlPullParser.START_TAG) {
					strTag1 = xpp.getName();
				}
				else if (eventType1 == XmlPullParser.TEXT) 
				{
					// strTag1 holds the last start tag seen, so whitespace after another opening
					// tag is ignored and only text after <result> is stored.
					if ("result".equals(strTag1)) {
						data.putString("result", xpp.getText());
					}	
				}
				else if (eventType1 == XmlPullParser.END_TAG) {
					// the first closing tag ends parsing
					return data;
				}

				eventType1 = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return data;
	}
}
