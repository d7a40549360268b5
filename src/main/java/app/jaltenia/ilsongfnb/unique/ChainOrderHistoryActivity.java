/*
 * Shows a paged, sortable list of order history fetched from a server for the user whose codes are
 * read from a local database by group. onCreate loads those codes and sends the first request.
 * sendReqOrderHisToServer builds parameters from the current state filter and starts a
 * ServerRequest; its mResHandler parses the XML reply with OrderHisXmlParsing and posts the result
 * to mOrderHisHandler. That handler resolves names through DBAdapter, replaces or extends
 * m_orderListData and clears m_lockListView, which onScroll checks before asking for the next
 * page. m_startIdxForLimitList is the paging offset shared by all three, and an offset of zero
 * means the list is replaced rather than extended.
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

/**
 * Acts as its own scroll, item-click and click listener, so paging, opening a detail screen, the
 * state filter button and the column headers are all handled here.
 */
public class ChainOrderHistoryActivity extends MyBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener
{
	private DBAdapter		m_dbAdapter;
	private LayoutInflater	m_inflater;
	private ListView		m_listView;

	private String	m_cpCode;
	private String	m_myCode, m_myName, m_myClass;

	/**
	 * Holds the request started last; mOrderHisHandler interrupts it when a reply arrives.
	 */
	private ServerRequest	serverRequest_insert = null;
	/**
	 * Reused for every request: it is cleared and refilled in sendReqOrderHisToServer, so it holds
	 * only the latest request's parameters.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	private Button			m_orderStateBtn;
	/**
	 * Index into m_orderStateStr, from 0 to 3; sendReqOrderHisToServer maps it to the server's
	 * order_state code.
	 */
	private int				m_curOrderState = 0;
	private String[]		m_orderStateStr;

	private ChainOrderListAdapter	m_orderListAdapter;
	private ArrayList<OrderListData> m_orderListData;

	private TextView		m_date_V, m_prov_V, m_state_V;
	/**
	 * Each flag records whether its column is currently sorted ascending; a click sorts the other
	 * way and flips it. The state column uses m_sortUp_chain.
	 */
	private boolean			m_sortUp_orderNo, m_sortUp_date, m_sortUp_prov, m_sortUp_chain;

	/**
	 * True while a request is outstanding, so onScroll does not start another page load.
	 */
	private boolean			m_lockListView;
	
	/**
	 * Group from the launching intent, default 1; it picks the user row, the server script, how
	 * names are resolved and which screens are opened.
	 */
	private int				m_group;
	private int				m_begin = 0;

	/**
	 * Page size asked of the server, taken from the application.
	 */
	private int m_amountAtOnce;
	private HnDistApplication m_thisApp;
	
	/**
	 * m_maxNoOfLimitList is the total row count the server reports in all_count;
	 * m_startIdxForLimitList is the offset of the next page, advanced by each page's row count.
	 * While fewer rows are loaded than the total, scrolling to the end requests more.
	 */
	private int m_maxNoOfLimitList = 0, m_startIdxForLimitList = 0;
	
	private boolean			m_helpLayout = false;
	

	static final int CMD_GET_ORDERHIS = 1;

	/**
	 * Reads the user's codes for the group from the local database, wires up the list and column
	 * headers, sets the filter to the first entry and requests the first page from offset 0.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_order_history_view);
		
		m_thisApp = (HnDistApplication)getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		m_group = getIntent().getIntExtra("group", 1);

		Cursor cursor;
		cursor = m_dbAdapter.retrieveUser(m_group);
		// With no stored user, fixed codes are sent instead and m_myName and m_myClass stay null.
		if(cursor.getCount() != 0) {
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
			m_myName = cursor.getString(cursor.getColumnIndex("my_name"));
			m_myClass = cursor.getString(cursor.getColumnIndex("classify"));
			cursor.close();
		}
		else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			cursor.close();
		}
		
		// The database is closed here and reopened by mOrderHisHandler for each reply.
		m_dbAdapter.close();

		m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_orderStateBtn = (Button)findViewById(R.id.order_state_btn);
		m_orderStateBtn.setOnClickListener(this);
		
		// The order of these four labels must match the cases in sendReqOrderHisToServer, because
		// the index picked in the popup becomes m_curOrderState.
		m_orderStateStr = new String[4];
		m_orderStateStr[0] = "발주요청 상태";
		m_orderStateStr[1] = "발주확인 상태";
		m_orderStateStr[2] = "물류입고 상태";
		m_orderStateStr[3] = "전체 상태";
		m_orderStateBtn.setText(m_orderStateStr[0]);

		// The adapter shares this list, so sorting or filling it and then calling
		// notifyDataSetChanged updates the view.
		m_orderListData = new ArrayList<OrderListData>();
		m_orderListAdapter = new ChainOrderListAdapter(this, m_orderListData);

		//Order list
		m_listView = (ListView)findViewById(R.id.order_historylist);
		m_listView.setAdapter(m_orderListAdapter);
		m_listView.setOnScrollListener(this);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);

		//Column name
		m_date_V = (TextView)findViewById(R.id.col_orderhis_date);
		m_date_V.setOnClickListener(this);
		m_prov_V = (TextView)findViewById(R.id.col_orderhis_prov);
		m_prov_V.setOnClickListener(this);
		m_state_V = (TextView)findViewById(R.id.col_orderhis_state);
		m_state_V.setOnClickListener(this);
		
		// Group 3 users see the other party in this column; onClick keeps the same label when it
		// adds the sort arrow.
		if(m_group == 3) {
			m_prov_V.setText("매장");
		}

		//initial sort indicators
		m_date_V.setText("주문/납기일\n▼");
		m_state_V.setText("상태\n▼");
		// The arrows only mirror these flags, all false; the list itself is not sorted until a
		// header is clicked.
		m_sortUp_orderNo = false;
		m_sortUp_date = false;
		m_sortUp_prov = false;
		m_sortUp_chain = false;

		sendReqOrderHisToServer(0, m_amountAtOnce);
		
		m_begin = 1;
	}
	
	/**
	 * Starts an asynchronous fetch of countAtOnce rows from startCount for the current filter. It
	 * records startCount as the paging offset, so a call with 0 makes the next reply replace the
	 * list. It shows a progress dialog and locks the list until mOrderHisHandler handles the
	 * reply.
	 */
	public void sendReqOrderHisToServer(final int startCount, final int countAtOnce)
	{
		m_startIdxForLimitList = startCount;
		
		m_param.clear();
		String stateCode = "";
		// Filter index 0 sends "0", 1 sends "3", 2 sends "5", and 3 sends an empty code for all
		// states.
		switch(m_curOrderState) {
		case 0:	//발주 요청
			stateCode = "0";
			break;
		case 1: //발주 확인
			stateCode = "3";
			break;
		case 2:	//물류 입고
			stateCode = "5";
			break;
		case 3: //전체
			stateCode = "";
			break;
		}
		
		// Groups 1 and 3 send the user's code as tp_code and other groups send it as sp_code, each
		// to its own script.
		if(m_group == 1 || m_group == 3)
		{
			m_param.put("cp_code", m_cpCode);
			m_param.put("tp_code", m_myCode);
			m_param.put("order_state", stateCode);

			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_TP_Order_List_w_State.php", m_param, mResHandler, mOrderHisHandler);	
		}
		else
		{
			m_param.put("cp_code", m_cpCode);
			m_param.put("sp_code", m_myCode);
			m_param.put("order_state", stateCode);
			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_SP_Order_List_w_State.php", m_param, mResHandler, mOrderHisHandler);	
		}
		
		// Example: with a page size of 20 the first call sends start_count 0 and count 20; after a
		// 20-row reply the next scroll sends start_count 20.
		m_param.put("start_count", Integer.toString(startCount));
		m_param.put("count", Integer.toString(countAtOnce));
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "발주/납품 이력 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		// Set last so that onScroll ignores further end-of-list events until the handler unlocks
		// it.
		m_lockListView = true;
	}

	public void onRestart()
	{
		super.onRestart();

		// When the application-wide change flag is set, the list reloads from offset 0 and the
		// flag is cleared, so one change causes one reload.
		if(m_thisApp.getListChange()) {	//list is changed
			sendReqOrderHisToServer(0, m_amountAtOnce);
			m_thisApp.setListChange(false);	//consumed
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Home goes to ChainActivity for group 2 and ProviderActivity otherwise, passing the group
	 * along; the settings item toggles the help layout between visible and invisible.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		Bundle bundle = new Bundle();

		switch(item.getItemId()) {
		case android.R.id.home:
			if(m_group == 2) {
				intent = new Intent(this, ChainActivity.class);
			}
			else {
				intent = new Intent(this, ProviderActivity.class);
			}
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;

		case R.id.menu_settings:
			LinearLayout helpLayout = (LinearLayout)findViewById(R.id.help_layout);
			if(!m_helpLayout) {
				m_helpLayout = true;
				helpLayout.setVisibility(View.VISIBLE);
			}
			else {
				m_helpLayout = false;
				helpLayout.setVisibility(View.INVISIBLE);
			}
			return true;
		}

		return false;
	}

	/**
	 * Opens a detail screen for the tapped order and passes its codes, names, date, state and the
	 * group as extras.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		OrderListData data = (OrderListData)parent.getItemAtPosition(position);

		Intent intent;
		// States "5" and "6" open the supply detail screen for any group; other states open the
		// provider detail for group 3 and the chain detail otherwise.
		if("5".equals(data.getState()) || "6".equals(data.getState())) {
			intent = new Intent(this, ProviderSupplyDetailActivity.class);
		}
		else {
			if(m_group == 3)
				intent = new Intent(this, ProviderOrderDetailActivity.class);
			else
				intent = new Intent(this, ChainOrderDetailActivity.class);
		}

		Bundle bundle = new Bundle();
		bundle.putString("no", data.getOrderNo());
		bundle.putString("chain", data.getChain());
		bundle.putString("chainCode", data.getChainCode());
		bundle.putString("prov", data.getProvider());
		bundle.putString("provCode", data.getProvCode());
		bundle.putString("date", data.getOrderDay());
		bundle.putString("state", data.getState());
		bundle.putInt("group", m_group);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Requests the next page when the last row is visible, the server holds more rows than are
	 * loaded and no request is pending. Example: with 20 rows loaded, 8 visible and all_count 50,
	 * firstVisibleItem 12 meets 12 >= 20 - 8 and a request from offset 20 is sent.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if(m_maxNoOfLimitList > m_orderListData.size()) {
			if(firstVisibleItem >= totalItemCount - visibleItemCount) {
				// total item count is nonzero and
				// lock flag is OFF
				if(totalItemCount != 0 && !m_lockListView) {
					Log.d("testTag", "Loading next items");
					sendReqOrderHisToServer(m_startIdxForLimitList, m_amountAtOnce);
				}
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{

	}

	/**
	 * The state button opens the filter popup; each header click sorts the shared list by its
	 * column and shows the direction arrow. notifyDataSetChanged runs for every click, the button
	 * included.
	 */
	public void onClick(View v)
	{
		switch(v.getId()) {
		case R.id.order_state_btn:
				SelPopUp("발주상태", m_orderStateStr, m_curOrderState);
			break;

		// Only rows loaded so far are sorted, comparing the date strings; a later page is appended
		// after them in server order.
		case R.id.col_orderhis_date:
			if(m_sortUp_date == false) {
				m_date_V.setText("주문/납기일\n▲");
				Collections.sort(m_orderListData, m_comparator_up_date);
				m_sortUp_date = true;
			}
			else {
				m_date_V.setText("주문/납기일\n▼");
				Collections.sort(m_orderListData, m_comparator_down_date);
				m_sortUp_date = false;
			}
			break;

		case R.id.col_orderhis_prov:
			if(m_sortUp_prov == false) {
				m_prov_V.setText((m_group == 3 ? "매장" : "공급자") + "\n▲");
				Collections.sort(m_orderListData, m_comparator_up_prov);
				m_sortUp_prov = true;
			}
			else {
				m_prov_V.setText((m_group == 3 ? "매장" : "공급자") + "\n▼");
				Collections.sort(m_orderListData, m_comparator_down_prov);
				m_sortUp_prov = false;
			}
			break;

		case R.id.col_orderhis_state:
			if(m_sortUp_chain == false) {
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

		m_orderListAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows a single-choice dialog with the current filter checked. A different pick is stored,
	 * relabels the button and reloads from offset 0; the same pick just closes the dialog.
	 * Whatever labels are passed, the pick is written to m_curOrderState.
	 */
	public void SelPopUp(final String title, final String[] selections, int curSelIdx)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setSingleChoiceItems(selections, curSelIdx, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int item) {
			if(item != m_curOrderState) {
				m_curOrderState = item;
				m_orderStateBtn.setText(m_orderStateStr[m_curOrderState]);
				sendReqOrderHisToServer(0, m_amountAtOnce);
			}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		// Parses the HTTP reply and hands it to mOrderHisHandler as the "resp" bundle, which is
		// null when parsing failed. It returns null because the result travels by message.
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			Bundle bundle;
			Message msg = mOrderHisHandler.obtainMessage();
			bundle = new Bundle();
			bundle.putBundle("resp", OrderHisXmlParsing(resEntity));
			msg.setData(bundle);
			mOrderHisHandler.sendMessage(msg);
			return null;
		}
	};
	
	//Handle returned data from server
	private Handler mOrderHisHandler = new Handler() {
		// A null bundle, or one without orderNo, means no data: on the first page (offset 0) the
		// list is emptied and unlocked, but on a later page the lock stays set, so scrolling does
		// not retry. A complete bundle updates the total, replaces or extends the list and unlocks
		// it.
		public void handleMessage(Message msg) {

			// The request thread is interrupted once its reply is here.
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");

			if(bundle == null) {
				Toast.makeText(ChainOrderHistoryActivity.this, "주문이력이 없습니다", Toast.LENGTH_SHORT).show();
				if(m_startIdxForLimitList == 0) {
					m_orderListData.clear();
					m_lockListView = false;
				}
			}
			else if(bundle.getStringArrayList("orderNo") == null) {
				Toast.makeText(ChainOrderHistoryActivity.this, "현재 주문이력이 없습니다", Toast.LENGTH_SHORT).show();
				if(m_startIdxForLimitList == 0) {
					m_orderListData.clear();
					m_lockListView = false;
				}
			}
			else if(bundle.getStringArrayList("orderNo") != null) {
				// These six lists must all be present; orderChkDate is optional and handled below.
				if(bundle.getStringArrayList("chainCode") != null &&
				   bundle.getStringArrayList("provCode") != null &&
				   bundle.getStringArrayList("orderDate") != null &&
				   bundle.getStringArrayList("orderState") != null &&
				   bundle.getStringArrayList("provClassify") != null &&
				   bundle.getStringArrayList("count") != null) {
					
					// Only the first all_count value is used as the total row count.
					m_maxNoOfLimitList = Integer.parseInt(bundle.getStringArrayList("count").get(0));
					
					if(m_startIdxForLimitList == 0) {	//zero statIndex means it is total new data
						m_orderListData.clear();
					}
					
					// The offset grows by the number of tp_code entries, for example from 20 to 40
					// after a 20-row page; the loop walks orderNo, so these lists are read at the
					// same indexes.
					int size = bundle.getStringArrayList("provCode").size();
					m_startIdxForLimitList += size;

					String chainName = "";
					String provName = "";
					Cursor cursor;
					int chkDateCnt = 0;
					
					if(bundle.getStringArrayList("orderChkDate") != null) {
						chkDateCnt = bundle.getStringArrayList("orderChkDate").size();
					}
					
					m_dbAdapter.open();
					for(int iCnt=0;iCnt < bundle.getStringArrayList("orderNo").size();iCnt++) {

						provName = "";
						chainName = "";
						// Group 1 looks up both parties by code; group 2 looks up the provider and
						// uses its own name when the chain code is its own; other groups do the
						// reverse. An unmatched lookup leaves the name empty, while a code not
						// equal to the user's own gets a fixed label.
						if(m_group == 1) {
							cursor = m_dbAdapter.retrieveBzEntityByCode(m_group, bundle.getStringArrayList("provCode").get(iCnt));
							if(cursor.getCount() != 0) {
								provName = cursor.getString(cursor.getColumnIndex("name"));
							}
							cursor.close();
							
							cursor = m_dbAdapter.retrieveBzEntityByCode(m_group, bundle.getStringArrayList("chainCode").get(iCnt));
							if(cursor.getCount() != 0) {
								chainName = cursor.getString(cursor.getColumnIndex("name"));
							}
						}
						else if(m_group == 2) {
							cursor = m_dbAdapter.retrieveBzEntityByCode(m_group, bundle.getStringArrayList("provCode").get(iCnt));
							if(cursor.getCount() != 0) {
								provName = cursor.getString(cursor.getColumnIndex("name"));
							}
							
							if(m_myCode.equals(bundle.getStringArrayList("chainCode").get(iCnt))) {
								chainName = m_myName;
							}
							else {
								chainName = "오류";
							}
							
						}
						else {
							if(m_myCode.equals(bundle.getStringArrayList("provCode").get(iCnt))) {
								provName = m_myName;
							}
							else {
								provName = "오류";
							}
							
							cursor = m_dbAdapter.retrieveBzEntityByCode(m_group, bundle.getStringArrayList("chainCode").get(iCnt));														
							if(cursor.getCount() != 0) {
								chainName = cursor.getString(cursor.getColumnIndex("name"));
							}							
						}
						
						// Each branch leaves its last cursor in this variable, closed here; group
						// 1 closes its first cursor above before reusing the variable.
						cursor.close();
						
						
						// A row whose check date is empty shows the order date alone. If any are
						// present, each row is expected to have one at the same index.
						if(chkDateCnt == 0 || "".equals(bundle.getStringArrayList("orderChkDate").get(iCnt))) {
							m_orderListData.add(new OrderListData(
									bundle.getStringArrayList("orderNo").get(iCnt),
									bundle.getStringArrayList("orderDate").get(iCnt),
									"",
									provName,
									bundle.getStringArrayList("provCode").get(iCnt),
									chainName,
									bundle.getStringArrayList("chainCode").get(iCnt),
									bundle.getStringArrayList("provClassify").get(iCnt),
									bundle.getStringArrayList("orderState").get(iCnt),
									m_group));
						}
						else {
							// The shown date joins order date and check date with a slash, as
							// "A/B", and the check date is also kept on its own.
							m_orderListData.add(new OrderListData(
									bundle.getStringArrayList("orderNo").get(iCnt),
									bundle.getStringArrayList("orderDate").get(iCnt) + "/" + bundle.getStringArrayList("orderChkDate").get(iCnt),
									bundle.getStringArrayList("orderChkDate").get(iCnt),
									provName,
									bundle.getStringArrayList("provCode").get(iCnt),
									chainName,
									bundle.getStringArrayList("chainCode").get(iCnt),
									bundle.getStringArrayList("provClassify").get(iCnt),
									bundle.getStringArrayList("orderState").get(iCnt),
									m_group));
						}
					}
					
					// The database stays open for the whole batch and is closed once all rows are
					// built.
					m_dbAdapter.close();

					// Unlocked only after the rows are added, so onScroll sees the new size before
					// it can ask for the next page.
					m_lockListView = false;	// unlock list view
				}
				else {
					Toast.makeText(ChainOrderHistoryActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					if(m_startIdxForLimitList == 0) {	// very 1st, unlock listview
						m_orderListData.clear();
						m_lockListView = false;
					}
				}
			}

			// Runs on every path, so the view is refreshed and the progress dialog from
			// sendReqOrderHisToServer is always dismissed.
			m_orderListAdapter.notifyDataSetChanged();
			m_pDialog.dismiss();
		}
	};

	/**
	 * Each pair compares one string field, swapping operands for descending order;
	 * String.compareTo orders by character code, not by locale.
	 */
	Comparator<OrderListData> m_comparator_up_orderNo = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return lhs.getOrderNo().compareTo(rhs.getOrderNo());
		}
	};
	Comparator<OrderListData> m_comparator_down_orderNo = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return rhs.getOrderNo().compareTo(lhs.getOrderNo());
		}
	};

	Comparator<OrderListData> m_comparator_up_date = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return lhs.getOrderDay().compareTo(rhs.getOrderDay());
		}
	};
	Comparator<OrderListData> m_comparator_down_date = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return rhs.getOrderDay().compareTo(lhs.getOrderDay());
		}
	};

	Comparator<OrderListData> m_comparator_up_prov = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return lhs.getProvider().compareTo(rhs.getProvider());
		}
	};
	Comparator<OrderListData> m_comparator_down_prov = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return rhs.getProvider().compareTo(lhs.getProvider());
		}
	};

	Comparator<OrderListData> m_comparator_up_chain = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return lhs.getChain().compareTo(rhs.getChain());
		}
	};
	Comparator<OrderListData> m_comparator_down_chain = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return rhs.getChain().compareTo(lhs.getChain());
		}
	};

	Comparator<OrderListData> m_comparator_up_state = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return lhs.getState().compareTo(rhs.getState());
		}
	};
	Comparator<OrderListData> m_comparator_down_state = new Comparator<OrderListData>() {
		@Override
		public int compare(OrderListData lhs, OrderListData rhs) {
			return rhs.getState().compareTo(lhs.getState());
		}
	};

	/**
	 * Pulls order fields out of the EUC-KR XML reply into lists keyed by element name. Text is
	 * kept only between a start tag and the next end tag, so whitespace after an end tag is
	 * ignored. Any parser or stream exception gives null; otherwise each list is stored only when
	 * non-empty, so a reply without orders gives a bundle without orderNo.
	 */
	public Bundle OrderHisXmlParsing(HttpEntity resEntity)
	{
		Bundle bundle = new Bundle();

		ArrayList<String> orderNo = new ArrayList<String>();
		ArrayList<String> chainCode = new ArrayList<String>();
		ArrayList<String> provCode = new ArrayList<String>();
		ArrayList<String> orderDate = new ArrayList<String>();
		ArrayList<String> orderChkDate = new ArrayList<String>();
		ArrayList<String> deliveryDate = new ArrayList<String>();
		ArrayList<String> orderState = new ArrayList<String>();
		ArrayList<String> provClassify = new ArrayList<String>();
		ArrayList<String> count = new ArrayList<String>();
		
		String data_element = "";
		boolean recvData=false;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(resEntity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					data_element = xpp.getName();
					recvData=true;
					// Each delivery_check_datetime start tag adds an empty slot first, so an empty
					// element still takes one entry and indexes stay aligned with the other lists.
					if("delivery_check_datetime".equals(data_element)) {
						orderChkDate.add("");
					}
				}
				else if(eventType == XmlPullParser.TEXT && recvData) {
					if("order_code".equals(data_element)) {
						orderNo.add(xpp.getText());
					}
					else if("sp_code".equals(data_element)) {
						chainCode.add(xpp.getText());
					}
					else if("tp_code".equals(data_element)) {
						provCode.add(xpp.getText());
					}
					else if("order_datetime".equals(data_element)) {
						orderDate.add(xpp.getText());
					}
					else if("delivery_check_datetime".equals(data_element)) {
						// Replaces the slot added at the start tag rather than appending.
						orderChkDate.set(orderChkDate.size() - 1, xpp.getText());
					}
					else if("plan_delivery_datetime".equals(data_element)) {
						deliveryDate.add(xpp.getText());
					}
					else if("order_state".equals(data_element)) {
						orderState.add(xpp.getText());
					}
					else if("tp_business_div_code".equals(data_element)) {
						provClassify.add(xpp.getText());
					}
					else if("all_count".equals(data_element)) {
						count.add(xpp.getText());
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
						recvData=false;
				}
				eventType = xpp.next();
			} //while end
		} //try end - xml parsing end
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Leaving empty lists out is what lets mOrderHisHandler tell a missing field by a null
		// lookup.
		if(orderNo.size() != 0) {
			bundle.putStringArrayList("orderNo", orderNo);
		}
		if(chainCode.size() != 0) {
			bundle.putStringArrayList("chainCode", chainCode);
		}
		if(provCode.size() != 0) {
			bundle.putStringArrayList("provCode", provCode);
		}
		if(orderDate.size() != 0) {
			bundle.putStringArrayList("orderDate", orderDate);
		}
		if(orderChkDate.size() != 0) {
			bundle.putStringArrayList("orderChkDate", orderChkDate);
		}
		if(deliveryDate.size() != 0) {
			bundle.putStringArrayList("deliveryDate", deliveryDate);
		}
		if(orderState.size() != 0) {
			bundle.putStringArrayList("orderState", orderState);
		}
		if(provClassify.size() != 0) {
			bundle.putStringArrayList("provClassify", provClassify);
		}
		if(count.size() != 0) {
			bundle.putStringArrayList("count", count);
		}

		return bundle;
	}
}
