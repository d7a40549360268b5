/*
 * Shows a paged list of orders that the server reports in order_state "6", and opens a detail
 * screen for a tapped order. onCreate reads the user's codes from the local DB for the intent's
 * group, then requests the first page. ServerRequest runs the HTTP call, and mResHandler parses
 * the XML into a Bundle of parallel string lists and posts it to mOrderHisHandler. That handler
 * resolves display names through the DB and appends OrderListData rows. Scrolling to the end asks
 * for the next page, and m_lockListView stops requests from overlapping; header taps sort the
 * loaded rows in place.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderListAdapter;
import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.OrderListData;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChainOrderHistoryForReturnActivity extends MyBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * The current background request; each page request replaces it, and mOrderHisHandler
	 * interrupts it once its response is handled.
	 */
	private ServerRequest serverRequest_insert = null;
	
	private HnDistApplication m_thisApp;

	private DBAdapter m_dbAdapter;
	
	/**
	 * Request parameters shared by every page request; they are cleared at the start of each
	 * request so keys from the other endpoint never carry over.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	private LayoutInflater m_inflater;

	private ArrayList<OrderListData> m_orderListData;
	private ChainOrderListAdapter m_orderListAdapter;
	private ListView m_listView;

	private Button m_orderStateBtn;

	/**
	 * Index of the current choice in SelPopUp; a pick equal to it causes no reload.
	 */
	private int m_curOrderState = 0;
	
	private String m_myCode, m_myName, m_myClass, m_cpCode;

	static final int CMD_GET_ORDERHIS = 1;

	private String m_sel_deliveryDate = "";

	/**
	 * Each flag records the direction of the last sort on its column: false means the next tap
	 * sorts ascending. The state column uses m_sortUp_chain.
	 */
	private boolean m_sortUp_orderNo, m_sortUp_date, m_sortUp_prov, m_sortUp_chain;
	
	private TextView m_date_V, m_prov_V, m_state_V;
	
	private int m_group;
	
	private int m_begin = 0;
	
	/**
	 * Page size taken from the application and used for every request.
	 */
	private int m_amountAtOnce;
	/**
	 * Total row count the server reports in all_count; onScroll loads more only while fewer rows
	 * than this are held.
	 */
	private int m_maxNoOfLimitList = 0;
	/**
	 * Offset of the next page: set to the requested start, then advanced by the number of rows
	 * received.
	 */
	private int m_startIdxForLimitList = 0;
	/**
	 * True while a request is outstanding, so onScroll issues no second one.
	 */
	private boolean m_lockListView;
	
	private String[] m_orderStateStr;
	
	private boolean m_helpLayout = false;

	/**
	 * Request code for the detail screen; an OK result from it also closes this screen with OK.
	 */
	static final int REQ_RETURN_ITEM_ACTIVITY = 335;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chain_order_history_view);
	    // 글로벌 app instance 생성
		m_thisApp = (HnDistApplication) getApplication();
		// The page size must be read before the first request at the end of onCreate.
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
		
        // DBAdapter 사용을 위한 instance 생성
        m_dbAdapter = new DBAdapter(this);

        m_dbAdapter.open();
        // Group defaults to 1; it chooses the endpoint and how provider and chain names are
        // resolved.
        m_group = getIntent().getIntExtra("group", 1);

		Cursor result = m_dbAdapter.retrieveUser(m_group);
    	
    	// With a stored user row, the codes come from the DB; otherwise both codes fall back to a
    	// fixed value and m_myName stays null.
    	if(result.getCount() != 0) {
    		m_cpCode = result.getString(result.getColumnIndex("cp_code"));
    		m_myCode = result.getString(result.getColumnIndex("my_code"));
    		m_myName = result.getString(result.getColumnIndex("my_name"));
    		m_myClass = result.getString(result.getColumnIndex("classify"));
    		result.close();
    	}else{
    		result.close();
    		m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
    	}

        // The DB is closed here and reopened by mOrderHisHandler for each response.
        m_dbAdapter.close();

		// Layout inflater 생성
		m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		m_orderStateBtn = (Button) findViewById(R.id.order_state_btn);
		m_orderStateBtn.setText("납품완료");
		m_orderStateStr = new String[4];
		m_orderStateStr[0] = "발주요청 상태";
		m_orderStateStr[1] = "발주확인 상태";
		m_orderStateStr[2] = "물류입고 상태";
		m_orderStateStr[3] = "전체 상태";

		m_orderListData = new ArrayList<OrderListData>();
		m_orderListAdapter = new ChainOrderListAdapter(this, m_orderListData);

		m_listView = (ListView)findViewById(R.id.order_historylist);
        	
    	m_listView.setAdapter(m_orderListAdapter);
    	m_listView.setOnScrollListener(this);
    	m_listView.setOnItemClickListener(this);
    	m_listView.setDivider(null);

        m_date_V = (TextView) findViewById(R.id.col_orderhis_date);
        m_date_V.setOnClickListener(this);
        m_prov_V = (TextView) findViewById(R.id.col_orderhis_prov);
        m_prov_V.setOnClickListener(this);
        m_state_V = (TextView) findViewById(R.id.col_orderhis_state);
        m_state_V.setOnClickListener(this);
        m_date_V.setText("주문/확인일\n▼");
        m_state_V.setText("상태\n▼");
        
        m_sortUp_orderNo = false;
        m_sortUp_date = false;
        m_sortUp_prov = false;
        m_sortUp_chain = false;
		
        // Offset 0 marks the first page, so the response replaces the list instead of appending.
        sendReqOrderHisToServer(0, m_amountAtOnce);
        m_begin = 1;
	}
	
	// Server에 납품완료 상태(order_state 6)의 주문 이력을 start 위치부터 amount 개만큼 요청
	public void sendReqOrderHisToServer(int start, int amount) {
		
		// mOrderHisHandler reads this to decide between replacing the list (0) and appending a
		// later page.
		m_startIdxForLimitList = start;
		m_param.clear();
		
		// Groups 1 and 3 query the TP endpoint by tp_code; any other group queries the SP endpoint
		// by sp_code. For example, group 2 sends sp_code=m_myCode to
		// Get_SP_Order_List_w_State.php.
		if (m_group != 1 && m_group != 3) {
			m_param.put("cp_code", m_cpCode);
			m_param.put("sp_code", m_myCode);
			m_param.put("order_state", "6");
			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
					+ "Get_SP_Order_List_w_State.php", m_param, mResHandler, mOrderHisHandler);
		}
		else {
			m_param.put("cp_code", m_cpCode);
			m_param.put("tp_code", m_myCode);
			m_param.put("order_state", "6");
			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
					+ "Get_TP_Order_List_w_State.php", m_param, mResHandler, mOrderHisHandler);
		}
		
		// Paging values go in as strings; for example, start 20 and amount 20 ask for rows 20 to
		// 39.
		m_param.put("start_count", Integer.toString(start));
		m_param.put("count", Integer.toString(amount));

		serverRequest_insert.start();

		// The response reaches mOrderHisHandler through a Handler created on this same thread, so
		// this dialog is assigned before handleMessage dismisses it.
		m_pDialog = ProgressDialog.show(ChainOrderHistoryForReturnActivity.this, "", "발주/납품 이력 가져오는 중...");

		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		
		// Cleared again by mOrderHisHandler; until then, scrolling cannot start another page
		// request.
		m_lockListView = true;
	}

	// onPause가 끝나고 다시 돌아왔을 때
	public void onRestart() {
		super.onRestart();
		
		// 만약 발주 정보나 구성품 정보가 변경되었을 때
        if (m_thisApp.getListChange()) {
        	// The reload starts from offset 0, so rows loaded before the change are replaced, not
        	// added to.
        	sendReqOrderHisToServer(0, m_amountAtOnce);
			
			// 변경상태 표시 flag 리셋
			m_thisApp.setListChange(false);
		}
	}
	
	// onStop을 지나 완전히 destory되었을 때
	public void onDestroy() {

		super.onDestroy();
	}

	// http 통신결과에 대한 응답 처리
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		// httpresponse를 받음
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			// Parses the body on the thread that calls this handler and hands the result to the UI
			// thread as a message. A null "resp" means parsing threw.
			HttpEntity entity = response.getEntity();
			Bundle tmpBundle = new Bundle();
			Message msg = mOrderHisHandler.obtainMessage();

			tmpBundle.putBundle("resp", OrderHisXmlParsing(entity));
			msg.setData(tmpBundle);

			mOrderHisHandler.sendMessage(msg);

			// The result travels only through the message, so the returned value carries nothing.
			return null;
		}
	};

	// 받은 응답에 따라 화면 hierarchy 구성
	private Handler mOrderHisHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {

			// http통신 중지
			serverRequest_insert.interrupt();
			
			// Null when OrderHisXmlParsing caught an exception.
			Bundle tmpBundle = msg.getData().getBundle("resp");
			
			// BundleArray에 아무것도 없다면
			if (tmpBundle == null) {
				
				Toast.makeText(ChainOrderHistoryForReturnActivity.this, "주문이력이 없습니다", Toast.LENGTH_SHORT).show();
				
				// On a failed first page, the list is emptied and unlocked. For a later page, the
				// rows already shown stay and the lock stays set, so onScroll requests nothing
				// more.
				if (m_startIdxForLimitList == 0) {
					m_orderListData.clear();
					m_lockListView = false;
				}
			}
			else {
				// 만약 현재 조회하려는 상태에 대한 결과가 없다면 사용자에게 알려줌
				if (tmpBundle.getStringArrayList("orderNo") == null) {
											
					Toast.makeText(ChainOrderHistoryForReturnActivity.this, "현재 주문이력이 없습니다", Toast.LENGTH_SHORT).show();
		
					if (m_startIdxForLimitList == 0) {
						m_orderListData.clear();
						m_lockListView = false;
					}
				}
				// 응답에 문제가 없다면
				else if(tmpBundle.getStringArrayList("orderNo") != null &&
						tmpBundle.getStringArrayList("chainCode") != null &&
						tmpBundle.getStringArrayList("provCode") != null &&
						tmpBundle.getStringArrayList("orderDate") != null &&
						tmpBundle.getStringArrayList("orderState") != null &&
						tmpBundle.getStringArrayList("provClassify") != null &&
						tmpBundle.getStringArrayList("count") != null)
				{
					// The first all_count value gives the server total that onScroll compares with
					// the list size.
					m_maxNoOfLimitList = Integer.parseInt(tmpBundle.getStringArrayList("count").get(0));
					
					if (m_startIdxForLimitList == 0)
						m_orderListData.clear();
					
					int num = tmpBundle.getStringArrayList("provCode").size();
					// For example, offset 20 with 20 rows received makes the next request start at
					// 40.
					m_startIdxForLimitList += num;

					// Zero means no row has a check date, so each row shows only its order date.
					int chkDateCount;
					if (tmpBundle.getStringArrayList("orderChkDate") == null)
						chkDateCount = 0;
					else
						chkDateCount = tmpBundle.getStringArrayList("orderChkDate").size();

					// DB를 열어 매칭되는 이름을 가져올 준비
					m_dbAdapter.open();

					// These names are declared outside the loop and reset for each row, so a row
					// whose code finds no match shows an empty name.
					String chain = "";
					String prov = "";
					
					// Server에서 내려온 제공자에 대한 발주 이력만큼 Listview에 add
					for (int i = 0; i < tmpBundle.getStringArrayList("orderNo").size(); i++) {
						Cursor result;
						chain = "";
						prov = "";
						// Group 1 looks up both names in the DB. In group 2 the chain must be the
						// user, so its name is m_myName or "오류" on mismatch. In any other group
						// the provider must be the user, and the chain name comes from the DB.
						if (m_group == 1) {
							result = m_dbAdapter.retrieveBzEntityByCode(m_group, tmpBundle.getStringArrayList("provCode").get(i));
							if (result.getCount() != 0) prov = result.getString(result.getColumnIndex("name"));
							result.close();
							result = m_dbAdapter.retrieveBzEntityByCode(m_group, tmpBundle.getStringArrayList("chainCode").get(i));
							if (result.getCount() != 0) chain = result.getString(result.getColumnIndex("name"));
						}
						else if (m_group == 2) {
							result = m_dbAdapter.retrieveBzEntityByCode(m_group, tmpBundle.getStringArrayList("provCode").get(i));
							if (result.getCount() != 0) prov = result.getString(result.getColumnIndex("name"));
							if (m_myCode.equals(tmpBundle.getStringArrayList("chainCode").get(i)) == true) {
								chain = m_myName;
							}
							else
								chain = "오류";
						} else {
							if (m_myCode.equals(tmpBundle.getStringArrayList("provCode").get(i)) == true)
								prov = m_myName;
							else
								prov = "오류";
							result = m_dbAdapter.retrieveBzEntityByCode(m_group, tmpBundle.getStringArrayList("chainCode").get(i));
							if (result.getCount() != 0) chain = result.getString(result.getColumnIndex("name"));
						}
						// Closes whichever cursor the branch above opened last.
						result.close();
	
						// A row without a check date shows its order date alone. Otherwise it
						// shows "orderDate/checkDate" and keeps the check date separately.
						if (chkDateCount == 0 || "".equals(tmpBundle.getStringArrayList("orderChkDate").get(i))) {
							m_orderListData.add(new OrderListData(tmpBundle.getStringArrayList("orderNo").get(i), tmpBundle.getStringArrayList("orderDate").get(i), "", prov, tmpBundle.getStringArrayList("provCode").get(i), chain, tmpBundle.getStringArrayList("chainCode").get(i), tmpBundle.getStringArrayList("provClassify").get(i), tmpBundle.getStringArrayList("orderState").get(i), m_group));
						}
						else {
							m_orderListData.add(new OrderListData(tmpBundle.getStringArrayList("orderNo").get(i), tmpBundle.getStringArrayList("orderDate").get(i) + "/" + tmpBundle.getStringArrayList("orderChkDate").get(i), tmpBundle.getStringArrayList("orderChkDate").get(i), prov, tmpBundle.getStringArrayList("provCode").get(i), chain, tmpBundle.getStringArrayList("chainCode").get(i), tmpBundle.getStringArrayList("provClassify").get(i), tmpBundle.getStringArrayList("orderState").get(i), m_group));
						}
					}

					// DB 사용이 끝났으므로 close해줌
					m_dbAdapter.close();
					
					// Unlocks paging only after rows are appended, so the next onScroll sees the
					// new size.
					m_lockListView = false;
				} else {
					// Some required list was missing, so the parallel lists cannot be matched row
					// by row.
					Toast.makeText(ChainOrderHistoryForReturnActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					
					if (m_startIdxForLimitList == 0) {
						m_orderListData.clear();
						m_lockListView = false;
					}
				}
			}
			
	
			// Adapter에 데이터가 add되었으므로 listview 갱신
			m_orderListAdapter.notifyDataSetChanged();

			// Reached on every path, so each request's progress dialog is closed.
			m_pDialog.dismiss();
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Nothing is inflated here; returning true still lets the menu be shown.
		return true;
	}

	// ActionBar의 버튼에 대한 onClick함수 처리
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		Intent intent;
		Bundle intentBundle = new Bundle();

		switch (id) {
            // Home opens ChainActivity for group 2 and ProviderActivity for any other group,
            // passing the group along.
            case android.R.id.home:
                if (m_group == 2)
                    intent = new Intent(this, ChainActivity.class);
                else
                    intent = new Intent(this, ProviderActivity.class);

                intentBundle.putInt("group", m_group);

                intent.putExtras(intentBundle);
                startActivity(intent);
                break;
				
			case R.id.menu_settings :
				// Each tap flips the help panel between visible and invisible, tracked by
				// m_helpLayout.
				LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help_layout);
				
				if(m_helpLayout == false) {
					m_helpLayout = true;
					helpLayout.setVisibility(View.VISIBLE);
				}
				else {
					m_helpLayout = false;
					helpLayout.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				return false;
		}

		return true;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle intentBundle = new Bundle();
		OrderListData orderListData = (OrderListData) parent.getItemAtPosition(position);

        Intent intent;
		
		// State "5" opens the supply detail screen. Otherwise group 3 opens the provider order
		// detail, and other groups open the return detail.
		if("5".equals(orderListData.getState())) {	// 납품된 주문(공급처로 전환)
			intent = new Intent(this, ProviderSupplyDetailActivity.class);
		} else {
			if (m_group == 3)
				intent = new Intent(this, ProviderOrderDetailActivity.class);
			else
				intent = new Intent(this, ChainOrderDetailForReturnActivity.class);
		}

		// The delivery day is kept on the activity and passed as "deli_date".
		m_sel_deliveryDate = orderListData.getDeliveryDay();

		intentBundle.putString("deli_date", m_sel_deliveryDate);
		intentBundle.putString("no", orderListData.getOrderNo());
		intentBundle.putString("chain", orderListData.getChain());
		intentBundle.putString("chainCode", orderListData.getChainCode());
		intentBundle.putString("prov", orderListData.getProvider());
		intentBundle.putString("provCode", orderListData.getProvCode());
		intentBundle.putString("date", orderListData.getOrderDay());
		intentBundle.putString("state", orderListData.getState());
        intentBundle.putInt("group", m_group);
        
		intent.putExtras(intentBundle);
		// Started for a result so that an OK from the detail screen can close this list as well.
		startActivityForResult(intent, REQ_RETURN_ITEM_ACTIVITY);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
		super.onActivityResult(requestCode, resultCode, intent); 

		// Cancelled or other results leave the list as it is.
		if (resultCode != RESULT_OK)
			return;
		
		switch (requestCode) {
			case REQ_RETURN_ITEM_ACTIVITY:
				// Passes OK back to whoever started this screen, then closes it.
				setResult(RESULT_OK, new Intent());
				finish();
			break;
		}
	}
	
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// Loads more only while the server total is larger than the rows held.
    	if (m_maxNoOfLimitList > m_orderListData.size())
	    	if (firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0 && !m_lockListView) {
				Log.d("testTag", "Loading next items");
				// 다음 목록을 서버에 요청
				sendReqOrderHisToServer(m_startIdxForLimitList, m_amountAtOnce);
	    	}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// The state button has no action here, though the list is still refreshed below.
			case R.id.order_state_btn : {
				break;
			}
			// The first tap sorts ascending and shows ▲; the next sorts descending and shows ▼.
			// Only loaded rows are sorted, and later pages are appended unsorted.
			case R.id.col_orderhis_date :
				if (m_sortUp_date == false) {
					m_date_V.setText("주문/확인일\n▲");
					Collections.sort(m_orderListData, m_comparator_up_date);
					m_sortUp_date = true;
				}
				else {
					m_date_V.setText("주문/확인일\n▼");
					Collections.sort(m_orderListData, m_comparator_down_date);
					m_sortUp_date = false;
				}
				break;
			// Same toggle, applied to provider names.
			case R.id.col_orderhis_prov :
				if (m_sortUp_prov == false) {
					m_prov_V.setText("공급자\n▲");
					Collections.sort(m_orderListData, m_comparator_up_prov);
					m_sortUp_prov = true;
				}
				else {
					m_prov_V.setText("공급자\n▼");
					Collections.sort(m_orderListData, m_comparator_down_prov);
					m_sortUp_prov = false;
				}
				break;
			// Same toggle, using the state comparators with the m_sortUp_chain flag.
			case R.id.col_orderhis_state :
				if (m_sortUp_chain == false) {
					m_state_V.setText("상태\n▲");
					Collections.sort(m_orderListData, m_comparator_up_state);
					m_sortUp_chain = true;
				}
				else {
					m_state_V.setText("상태\n▼");
					Collections.sort(m_orderListData, m_comparator_down_state);
					m_sortUp_chain = false;
				}
				break;
		}
		// Redraws after any header tap, since the sorts reorder m_orderListData in place.
		m_orderListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows a single-choice dialog. Picking a new index updates the button from m_orderStateStr
	 * and reloads from offset 0, so itemStr indexes must fall within its four entries.
	 */
	public void SelPopUp(String title, String[] itemStr, int defSelected) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setSingleChoiceItems(itemStr, defSelected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Picking the current choice again only closes the dialog.
				if (which != m_curOrderState) {
					m_curOrderState = which;
					m_orderStateBtn.setText(m_orderStateStr[m_curOrderState]);

					sendReqOrderHisToServer(0, m_amountAtOnce);
				}
		    	
				dialog.dismiss();
			}
		});
		adb.show();
	}

	// http 통신결과인 결과 문자열을 parsing해서 Bundle에 저장
	public Bundle OrderHisXmlParsing(HttpEntity response) {

		// Each list collects one tag's text in document order, so index i across the lists
		// describes one order.
		Bundle tmpBundle = new Bundle();
		ArrayList<String> orderNo = new ArrayList<String>();
		ArrayList<String> chainCode = new ArrayList<String>();
		ArrayList<String> provCode = new ArrayList<String>();
		ArrayList<String> orderDate = new ArrayList<String>();
		ArrayList<String> orderChkDate = new ArrayList<String>();
		ArrayList<String> deliveryDate = new ArrayList<String>();
		ArrayList<String> orderState = new ArrayList<String>();
		ArrayList<String> provClassify = new ArrayList<String>();  // 공급자 구분
		ArrayList<String> count = new ArrayList<String>();
		// True only between a start tag and the next end tag, so whitespace text after an end tag
		// is ignored.
		boolean done = false;
		String tag = "";

		try {
			// xml parsing을 위한 handler 생성
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser clientParser = parserCreator.newPullParser();
			// The stream is decoded as EUC-KR.
			clientParser.setInput(response.getContent(), "euc-kr");

			int event = clientParser.getEventType();

			// parsing이 끝날 때 까지
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					tag = clientParser.getName();
					done = true;
					// An empty check-date element yields no TEXT event, so a "" slot is added at
					// its start tag to keep it aligned. Text that follows overwrites that slot.
					if ("delivery_check_datetime".equals(tag)) {
						orderChkDate.add("");
					}
				} // if(event == XmlPullParser.START_TAG)
				else if (event == XmlPullParser.TEXT) {
					if (done) {
						if ("order_code".equals(tag)) {
							orderNo.add(clientParser.getText());
						} else if ("sp_code".equals(tag)) {
							chainCode.add(clientParser.getText());
						} else if ("tp_code".equals(tag)) {
							provCode.add(clientParser.getText());
						} else if ("order_datetime".equals(tag)) {
							orderDate.add(clientParser.getText());
						} else if ("delivery_check_datetime".equals(tag)) {
							// Fills the slot added at the matching start tag.
							orderChkDate.set(orderChkDate.size() - 1, clientParser.getText());
						} else if ("plan_delivery_datetime".equals(tag)) {
							deliveryDate.add(clientParser.getText());
						} else if ("order_state".equals(tag)) {
							orderState.add(clientParser.getText());
						} else if ("tp_business_div_code".equals(tag)) {
							provClassify.add(clientParser.getText());
						} else if ("all_count".equals(tag)) {
							// The text is kept as a string; mOrderHisHandler parses the first one
							// as the total.
							count.add(clientParser.getText());
						}
					} // if(done)
				}// else if(event == XmlPullParser.TEXT)
				else if (event == XmlPullParser.END_TAG) {
					done = false;
				}

				event = clientParser.next();
			}
		} catch (Exception e) {
			// Any parse or I/O error discards partial lists; the handler treats null as having no
			// history.
			e.printStackTrace();
			return null;
		}
	
		// Empty lists are left out, so the handler sees null for tags the response lacked.
		if (orderNo.size() != 0) tmpBundle.putStringArrayList("orderNo", orderNo);
		if (chainCode.size() != 0) tmpBundle.putStringArrayList("chainCode", chainCode);
		if (provCode.size() != 0) tmpBundle.putStringArrayList("provCode", provCode);
		if (orderDate.size() != 0) tmpBundle.putStringArrayList("orderDate", orderDate);
		if (orderChkDate.size() != 0) tmpBundle.putStringArrayList("orderChkDate", orderChkDate);
		if (deliveryDate.size() != 0) tmpBundle.putStringArrayList("deliveryDate", deliveryDate);
		if (orderState.size() != 0) tmpBundle.putStringArrayList("orderState", orderState);
		if (provClassify.size() != 0) tmpBundle.putStringArrayList("provClassify", provClassify);
		if (count.size() != 0) tmpBundle.putStringArrayList("count", count);
		
		return tmpBundle;
	}
	
	// 주문번호 오름차순
	Comparator<OrderListData> m_comparator_up_orderNo = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object1.getOrderNo().compareTo(object2.getOrderNo());
		}
	};
	
	// 주문번호 내림차순
	Comparator<OrderListData> m_comparator_down_orderNo = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object2.getOrderNo().compareTo(object1.getOrderNo());
		}
	};
	
	// 날짜 오름차순
	Comparator<OrderListData> m_comparator_up_date = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object1.getOrderDay().compareTo(object2.getOrderDay());
		}
	};
	
	// 날짜 내림차순
	Comparator<OrderListData> m_comparator_down_date = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object2.getOrderDay().compareTo(object1.getOrderDay());
		}
	};
	
	// 제공자 오름차순
	Comparator<OrderListData> m_comparator_up_prov = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object1.getProvider().compareTo(object2.getProvider());
		}
	};
	
	// 제공자 내림차순
	Comparator<OrderListData> m_comparator_down_prov = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object2.getProvider().compareTo(object1.getProvider());
		}
	};
	
	// 소비자 오름차순
	Comparator<OrderListData> m_comparator_up_chain = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object1.getChain().compareTo(object2.getChain());
		}
	};
	
	// 소비자 내림차순
	Comparator<OrderListData> m_comparator_down_chain = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object2.getChain().compareTo(object1.getChain());
		}
	};
	
	// 상태 오름차순
	Comparator<OrderListData> m_comparator_up_state = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object1.getState().compareTo(object2.getState());
		}
	};
	
	// 상태 내림차순
	Comparator<OrderListData> m_comparator_down_state = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData object1, OrderListData object2) {
			/*
			 * 정열의 기준이 되는 데이터를 주어주면 됨.
			 */
			return object2.getState().compareTo(object1.getState());
		}
	};
}
