/*
 * Lets the user change an existing order for one supplier and resend it. The locked supplier
 * spinner's selection starts a chain of server calls: mResHandler parses each reply according to
 * m_cmd and passes it to a Handler, so categories load first and then trigger the item list, onto
 * which the passed order's quantities are copied once. Saving opens a calendar whose date
 * onDismiss checks, then a totals dialog, then sendOrderToServer. Every request reuses m_param and
 * serverRequest_insert. mDefaultHandler finishes with RESULT_OK unless the server reports a
 * duplicate, which reopens the confirmation for a resend with confirm set.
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
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.ChainOrderItemListAdpater;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.svreport.SecuUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChainOrderModifyActivity extends MyBaseActivity
implements TabHost.OnTabChangeListener,
DialogInterface.OnDismissListener,
AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener,
View.OnLongClickListener {

	/**
	 * Request kinds stored in m_cmd. mResHandler reads m_cmd when a reply arrives to choose the
	 * parser and Handler, so m_cmd must still name the request whose reply is being handled.
	 */
	static final int CMD_GET_ITEMS_CLASSIFY = 1;
	static final int CMD_GET_ITEMS = 2;
	static final int CMD_SEND_ORDER = 3;
	static final int REQ_ORDER_MODIFY = 370;

	private Context m_context;
	private DBAdapter m_dbAdapter;

	// from intent
	private int    m_group;
	/**
	 * Order being edited; it is sent back as order_code with the resent lines.
	 */
	private String m_orderNo;
	private String m_sp_code;
	private String m_tp_code;
	/**
	 * Lines of the order being edited, minus the final entry dropped in onCreate. mItemHandler
	 * copies their quantities onto matching items on the first load only.
	 */
	private ArrayList<ItemListData> m_orderListData;

	private int m_cmd;
	private String m_cpCode;
	private String m_myCode; 

	/**
	 * Three lists filled together from the local database, so the same index names one supplier's
	 * display name, code and class in each.
	 */
	private List<String> m_div1Providers;
	private List<String> m_div1ProvidersCode;
	private List<String> m_div1ProvidersType;

	/**
	 * Category names from the server and, at the same index, the position in m_itemData of the
	 * first item in that category, or INVALID_VALUE when no loaded item has it.
	 */
	private String[] m_itemClassifyStr;
	private Integer[] m_itemClassifyIdx;

	private ArrayList<ItemListData> m_itemData;
	private ChainOrderItemListAdpater m_itemAdapter;
	private LayoutInflater m_inflater;
	/**
	 * Id of the spinner whose selection drives requests. The only spinner given this listener is
	 * div1Providers, and several branches act only when it holds that id.
	 */
	private int m_curSpinner;
	private int m_curDiv1SpinnerElmt;
	private int m_curDiv2SpinnerElmt;
	private int m_curDiv1Classify;
	private ListView m_div1ListView;

	private ItemListData m_selItem;
	private CalendarDialog m_calendar;
	/**
	 * onClick ignores clicks that arrive within this many milliseconds of the last accepted one.
	 */
	static final long MIN_CLICK_INTERVAL = 600;
	private long mLastClickTime = 0;

	/**
	 * Only element 0 is used: it is set to 1 once the supplier spinner has reported a selection,
	 * after which onTabChanged may request categories.
	 */
	private int[] m_firstTab = {0, 0, 0};

	/**
	 * Guards for the save flow: m_orderDialog_popup stays true while the calendar or confirmation
	 * is in progress, and an empty m_deliveryDate means no date has been chosen.
	 */
	private boolean m_orderDialog_popup = false;
	private boolean m_deliveryDialog_popup = false;
	private String m_deliveryDate = "";

	private ServerRequest serverRequest_insert = null;
	/**
	 * Parameters shared by all requests; each request method clears the map before filling it.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	/**
	 * True until the first item list has loaded and the edited order's quantities have been
	 * applied to it.
	 */
	private boolean m_modifyStart = true;

	static final int DIALOG_1 = 1;
	static final int DIALOG_2 = 2;
	static final int DIALOG_3 = 3;
	static final int DIALOG_4 = 4;

	private int m_dialogType;

	private DialogInterface m_dlgInterface;

	/**
	 * Marks a slot in m_itemClassifyIdx whose category has no item in the current list.
	 */
	static final int INVALID_VALUE = 9999;

	TabHost m_tabHost;
	private EditText m_ed_keyword;
	ListView m_lv_searchlist;
	MenuAdapter mAdapter; 

	private String m_searchedName;

	ArrayList<String> m_searchList = new ArrayList<String>();
	ArrayList<String> m_newSearchList = new ArrayList<String>();

	private int m_deliveryMethod = -1;

	/**
	 * Off weekdays per supplier code, filled from the item list's week values and checked in
	 * onDismiss. The values index m_dayWeek, where 0 is Sunday.
	 */
	private HashMap<String, Integer[]> m_tpOffDaysMap = new HashMap<String, Integer[]>();
	private Integer [] m_offDays;

	private TextView [] m_dayWeek = new TextView[7];
	private boolean m_helpLayout = false;

	/**
	 * Confirmation copy of the ordered items followed by three summary rows; sendOrderToServer
	 * relies on that layout.
	 */
	private ArrayList<ItemListData> m_orderItems = new ArrayList<ItemListData>();
	private String m_selProvCode;
	private String m_orderReason;
	private String m_loginReason;

	static final int DELIVERY_HEADQ_DIRECT = 0;
	static final int DELIVERY_QUICK = 1;
	static final int DELIVERY_OTHER_TRANS = 2;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the order from the intent, then the user's codes and the supplier list from the
		// local database, then builds the spinner and the item list. The spinner setup must come
		// after the supplier lists are filled, because getProvidersAndItems searches
		// m_div1ProvidersCode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_order_view2);

		m_context = this;

		// DB Section
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);
		m_orderNo = intent.getStringExtra("order_no");
		m_sp_code = intent.getStringExtra("sp_code");
		m_tp_code = intent.getStringExtra("tp_code");
		m_orderListData = (ArrayList<ItemListData>)intent.getSerializableExtra("orderListData");
		// Drops the last entry so only the remaining entries are matched as order lines. An empty
		// list makes the index -1, and remove then throws IndexOutOfBoundsException.
		m_orderListData.remove(m_orderListData.size()-1);

		TextView tv_title = (TextView)findViewById(R.id.order_basic); 
		TextView tv_order_prev = (TextView) findViewById(R.id.order_prev);
		TextView tv_order_periodic = (TextView) findViewById(R.id.order_periodic);
		tv_title.setText("발주 수정");
		tv_order_prev.setVisibility(View.GONE);
		tv_order_periodic.setVisibility(View.GONE);

		Cursor c_cpUserData = m_dbAdapter.retrieveUser(m_group);
		// With no stored user row, both codes fall back to a fixed value so that later requests
		// still carry them.
		if (c_cpUserData.getCount() == 0) {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			c_cpUserData.close();
		} else {
			m_cpCode = c_cpUserData.getString(c_cpUserData
					.getColumnIndex("cp_code"));
			m_myCode = c_cpUserData.getString(c_cpUserData
					.getColumnIndex("my_code"));
			c_cpUserData.close();
		}

		// Closed here and reopened below for the supplier query.
		m_dbAdapter.close();

		m_curSpinner = R.id.div1Providers;
		m_cmd = CMD_GET_ITEMS;

		m_div1Providers = new ArrayList<String>();
		m_div1ProvidersCode = new ArrayList<String>();
		m_div1ProvidersType = new ArrayList<String>();

		// db사용 부분
		m_dbAdapter.open();
		Cursor c_bzdata = m_dbAdapter.retrieveAllBzEntity(m_group);
		// Adds one value to each of the three supplier lists per row, which keeps them
		// index-aligned.
		for (int i = 0; i < c_bzdata.getCount(); i++) {
			m_div1ProvidersType.add(c_bzdata.getString(c_bzdata.getColumnIndex("class_e")));
			m_div1Providers.add(c_bzdata.getString(c_bzdata.getColumnIndex("name")));
			m_div1ProvidersCode.add(c_bzdata.getString(c_bzdata.getColumnIndex("code")));

			c_bzdata.moveToNext();
		}
		c_bzdata.close();
		m_dbAdapter.close();
		// Builds the spinner from the lists just filled and selects the order's supplier.
		getProvidersAndItems();
		m_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		TextView tv_div1ItemClassify = (TextView)findViewById(R.id.div1ItemClassify);
		// A tap opens the category picker and a long press opens the item search.
		tv_div1ItemClassify.setOnClickListener(this);
		tv_div1ItemClassify.setOnLongClickListener(this);

		ImageView iv_search_item = (ImageView)findViewById(R.id.search_btn);
		iv_search_item.setOnClickListener(this);

		Button div1Save = (Button)findViewById(R.id.div1Save);
		div1Save.setOnClickListener(this);

		// Weekday labels indexed from 0 for Sunday to 6 for Saturday; mItemHandler highlights the
		// supplier's off days by this index.
		m_dayWeek[0] = (TextView) findViewById(R.id.sunday);
		m_dayWeek[1] = (TextView) findViewById(R.id.monday);
		m_dayWeek[2] = (TextView) findViewById(R.id.tuesday);
		m_dayWeek[3] = (TextView) findViewById(R.id.wednesday);
		m_dayWeek[4] = (TextView) findViewById(R.id.thursday);
		m_dayWeek[5] = (TextView) findViewById(R.id.friday);
		m_dayWeek[6] = (TextView) findViewById(R.id.saturday);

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
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		Bundle bundle = new Bundle();

		switch (item.getItemId()) {
		case android.R.id.home:
			// Goes back by starting ChainActivity with the same group.
			intent = new Intent(this, ChainActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.menu_settings:
			LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help_layout);
			// Toggles the help panel. INVISIBLE keeps its space in the layout while it is hidden.
			if (!m_helpLayout) {
				m_helpLayout = true;
				helpLayout.setVisibility(View.VISIBLE);
			} else {
				m_helpLayout = false;
				helpLayout.setVisibility(View.INVISIBLE);
			}
		break;
		default:
			return false;
		}

		return true;

	}

	/**
	 * Binds the spinner to the supplier names, selects the entry whose code equals m_tp_code and
	 * disables the spinner so the supplier of an edited order cannot change; if no code matches,
	 * the spinner keeps position 0. The item list adapter wraps m_itemData itself, so the handlers
	 * refill that list in place and only call notifyDataSetChanged.
	 */
	private void getProvidersAndItems() {

		// ********** DIV1

		Spinner div1Spinner  = (Spinner)findViewById(R.id.div1Providers);
		ArrayAdapter<CharSequence>  div1Adapter =
				new ArrayAdapter(this,R.layout.spinner_layout,m_div1Providers);

		div1Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		div1Spinner.setAdapter(div1Adapter);
		div1Spinner.setOnItemSelectedListener(this);

		String order_bz = m_tp_code;
		for (int i = 0; i < m_div1ProvidersCode.size(); i++) {
			if (order_bz.equals(m_div1ProvidersCode.get(i))) {
				div1Spinner.setSelection(i);
				break;
			}
		}

		div1Spinner.setEnabled(false);

		m_itemData = new ArrayList<ItemListData>();
		m_itemAdapter = new ChainOrderItemListAdpater(this, m_itemData);
		m_curDiv1Classify = 0;
		m_div1ListView = (ListView)findViewById(R.id.itemlist1);
		m_div1ListView.setAdapter(m_itemAdapter);
		m_div1ListView.setOnItemClickListener(this);
		m_div1ListView.setDivider(null);

	}

	@Override
	public void onTabChanged(String tabId) {
		
		// Sets m_cmd before the request so mResHandler parses the reply as categories. The request
		// goes out only once onItemSelected has set m_firstTab[0].
		m_cmd = CMD_GET_ITEMS_CLASSIFY;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		
		if ("Tab 01".equals(tabId)) {
			m_curSpinner = R.id.div1Providers;
			m_param.put("tp_code", m_div1ProvidersCode.get(m_curDiv1SpinnerElmt));
		}
		// 공급처가 선택된 뒤에만 분류를 요청
		if ( m_firstTab[0] == 1 ) {

			serverRequest_insert = new ServerRequest(
					getResources().getString(R.string.SERVER_BASE_URL) + "Get_Default_My_PDDiv.php", m_param,
					mResHandler, mItemClassifyHandler);
			serverRequest_insert.start();
		}
	}

	/**
	 * Requests the item list for the selected supplier. It is called from mItemClassifyHandler
	 * once the categories are stored, because mItemHandler maps each item's category onto
	 * m_itemClassifyStr. m_cmd is set first so the reply goes to ItemsXmlParsing.
	 */
	public void reqPDListToServer() {

		m_cmd = CMD_GET_ITEMS;

        m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		if (m_curSpinner == R.id.div1Providers) {
			m_param.put("tp_code", m_div1ProvidersCode.get(m_curDiv1SpinnerElmt));
		}

		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL) + "Get_Default_My_PDList.php", m_param,
				mResHandler, mItemHandler);
		serverRequest_insert.start();

		// The progress dialog stays up until mItemHandler dismisses it.
		m_pDialog = ProgressDialog.show(this, "", "품목리스트를 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}	

	@Override
	public void onItemSelected(AdapterView<?> parent, android.view.View view,
			int position, long id) {

		// Records which supplier is selected and requests its categories. The category Handler
		// then requests the items, so one selection reloads the whole list.
		m_curSpinner = parent.getId();
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		if (m_curSpinner == R.id.div1Providers) {
			m_param.put("tp_code", m_div1ProvidersCode.get(position));

			m_curDiv1SpinnerElmt = position;

			// Allows onTabChanged to send category requests from now on.
			m_firstTab[0] = 1;
		}

		m_cmd = CMD_GET_ITEMS_CLASSIFY;
		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL) + "Get_Default_My_PDDiv.php", m_param, 
				mResHandler, mItemClassifyHandler);
		serverRequest_insert.start();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows of the search dialog and rows of the item list share this listener; the clicked
		// view's id tells them apart.
		if (view.getId() == R.id.search_list_view) {
	        // 현재 화면에 보이는 검색 리스트에서 선택된 이름
	        m_searchedName = parent.getItemAtPosition(position).toString();
	        InputMethodManager mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        mImm.hideSoftInputFromWindow(m_ed_keyword.getWindowToken(), 0);

	        // Finds the first item whose name equals the picked name. With duplicate names, only
	        // the first is marked.
	        int n = m_itemData.size();
	        int i;
	        for ( i = 0; i < n; i++ ) {
	        	String s = m_itemData.get(i).getItemName();
	        	if ( m_searchedName.equals(s) ) {
	        		break;
	        	}
	        }
	        
	        if ( i < n ) {
	        	
	        	// Marks only the match as searched and clears any earlier marks, then scrolls the
	        	// match to the top.
	        	for ( int j = 0; j < n; j++ ) {
	        		if ( j == i ) m_itemData.get(j).setSearched(true);
	        		else m_itemData.get(j).setSearched(false);
	        	}

	        	m_itemAdapter.notifyDataSetChanged();

	        	if ( m_curSpinner == R.id.div1Providers ) {
	        		m_div1ListView.setSelectionFromTop(i, 0);
	        	}
	        } else {
	        	Toast.makeText(this, "해당 물품이 리스트에 없습니다", Toast.LENGTH_SHORT).show();
	        }

	        // Closes the search dialog stored by DIALOG_3 whether or not a match was found.
	        m_dlgInterface.dismiss();
		} else {
			// Any other row opens the quantity dialog for the tapped item.
			m_selItem = (ItemListData)parent.getItemAtPosition(position);

			if ( m_selItem != null ) {
				showAlertDialog(DIALOG_1);
			}
		}
	}
	/**
	 * Shows each search string in a search_list row and reuses the recycled view when one is
	 * passed. items is the same list handed to the superclass.
	 */
	public class MenuAdapter extends ArrayAdapter<String> {

		private ArrayList<String> items ;
		String fInfo;

		public MenuAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {

			super(context, textViewResourceId, objects);

			items = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			if( v == null ) {
				LayoutInflater vi =

				(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(R.layout.search_list, null);

			}

			fInfo = items.get(position);

			TextView search_name = (TextView)v.findViewById(R.id.search_name);
			search_name.setText(fInfo.toString());

			return v;

		}

	}
	public void onClick(View view) {

		// Debounce: with the last accepted click at 1000 ms, a click at 1500 ms (500 elapsed) is
		// dropped and one at 1700 ms (700 elapsed) is taken. An elapsed time of exactly 600 is
		// also dropped.
		long currentClickTime = SystemClock.uptimeMillis();
		long elapsedTime = currentClickTime - mLastClickTime;

		if (elapsedTime <= MIN_CLICK_INTERVAL) return;

		mLastClickTime = currentClickTime;

		if (view.getId() == R.id.div1ItemClassify) {
			SelPopUp("품목 분류", m_itemClassifyStr, m_curDiv1Classify);
		} else if (view.getId() == R.id.search_btn) {
			showAlertDialog(DIALOG_3);
		} else {
			// Save button. If a date is already chosen and no dialog is open, the confirmation is
			// shown directly, and DeliveryPopUp then sees the flag set and a date and opens
			// nothing. With no date yet, this branch is skipped and DeliveryPopUp opens the
			// calendar, whose dismissal leads to the confirmation.
			if (!m_orderDialog_popup && !"".equals(m_deliveryDate)) {
				m_orderDialog_popup = true;
				m_dialogType = DIALOG_2;
				showAlertDialog(m_dialogType);
			}

			if (!m_deliveryDialog_popup) {
				m_deliveryDialog_popup = true;
				DeliveryPopUp();
			}

		}

	}
	/*
	 *  Long Press Listener for Search
	 */
	@Override
	public boolean onLongClick(View view) {
		// A long press on the category label opens the item search instead of the category picker.
		showAlertDialog(DIALOG_3);
	 	return true;
	}

	/*
	 *  Listener for Search
	 */
	TextWatcher textWatcherInput = new TextWatcher() {
		public void afterTextChanged(Editable s) { }
		public void beforeTextChanged(CharSequence s, int start, int count,int after) { }
		public void onTextChanged(CharSequence s, int start, int before,int count) { 
			// An empty query shows the full name list again. Otherwise the names accepted by
			// SoundSearcher.matchString are collected into m_newSearchList, which is cleared first
			// so earlier results do not remain, and a new adapter is set on every change.
			if ( s.length() == 0 ) {				
				ArrayList<String> items = m_searchList;	
				mAdapter = new MenuAdapter(ChainOrderModifyActivity.this,R.layout.search_list, items);
				m_lv_searchlist.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				m_newSearchList.clear();

				for ( int i = 0; i < m_searchList.size(); i++ ) {
					String s2 = m_searchList.get(i).toString();
					if ( SoundSearcher.matchString(s2, s.toString()) ) {
						m_newSearchList.add(s2);
					}
				}

				ArrayList<String> items = m_newSearchList;
				mAdapter = new MenuAdapter(ChainOrderModifyActivity.this,R.layout.search_list, items);
				m_lv_searchlist.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();				
			}
		
		}
	};	
	

	/**
	 * Runs when the calendar closes and validates the chosen date. Each rejection clears
	 * m_orderDialog_popup so the save button can start over, and only a date that passes every
	 * check reaches the confirmation dialog.
	 */
	public void onDismiss(DialogInterface dialog) {
		CalendarDialog calendar = (CalendarDialog)dialog;
		m_deliveryDate = calendar.getStartDate();

		if (!"".equals(m_deliveryDate) && m_deliveryDate != null) {

			// Shifted down by one so it compares against off-day values on the 0-based scale of
			// m_dayWeek, where Sunday is 0.
			int dayOfWeek = calendar.getStartDayOfWeek() - 1;
			
			// Off days exist only after the item list for this supplier has loaded; without them
			// the weekday check is skipped.
			m_offDays = m_tpOffDaysMap.get(m_tp_code);
			
			if ( m_offDays != null ) {
				for (int i = 0; i < m_offDays.length; i++) {
					if (m_offDays[i] == dayOfWeek) {
						Toast.makeText (this,
								"해당요일은 납품이 불가능합니다. 다른 날짜를 선택해 주세요",
								Toast.LENGTH_LONG).show();
						m_orderDialog_popup = false;
						return;
					}
				}
			}
			
			// Builds today as yyyyMMdd with a zero-padded month and day, so month 3 becomes "03"
			// and the string always has eight digits.
			Calendar cal = Calendar.getInstance();
			int nowMonth = cal.get(Calendar.MONTH) + 1;
			String strMonth = "";
			if ( nowMonth < 10 ) strMonth = "0" + nowMonth;
			else strMonth = Integer.toString(nowMonth);
			int nowDay = cal.get(Calendar.DAY_OF_MONTH);
			String strDay = "";
			if ( nowDay < 10 ) strDay = "0" + Integer.toString(nowDay);
			else strDay = Integer.toString(nowDay);
			String todayDate = Integer.toString(cal.get(Calendar.YEAR)) + strMonth + strDay;
			// The chosen date is split on dots and its three parts are joined into the same
			// yyyyMMdd form. As integers, such values order like the calendar, because the year
			// outweighs the month and the month outweighs the day.
			String [] orderDate = m_deliveryDate.split("\\.");
			String deliveryDay = orderDate[0] + orderDate[1] + orderDate[2];
			int iToday = Integer.parseInt(todayDate);
			int iDeliveryDay = Integer.parseInt(deliveryDay);

			// 발주일이 납품일 이후인 경우 배달불가
			if ( iToday > iDeliveryDay ) {
				
				Toast.makeText(this, "납품일이 금일 이전일입니다. 다른 날짜를 선택해 주세요", Toast.LENGTH_LONG).show(); 
				m_orderDialog_popup = false;
				return;
			} else if (iToday == iDeliveryDay) {
				Toast.makeText(this, "발주당일 납품은 불가합니다. 다른 일자를 선택하세요.", Toast.LENGTH_LONG).show(); 
				m_orderDialog_popup = false;
				return;
			}

			// 익일 납품은 12시 이전 발주만 가능
			if (diffOfDate(todayDate, deliveryDay) == 1) {

				long currentTime = System.currentTimeMillis();
				Date date = new Date(currentTime);

				SimpleDateFormat sdfHourFormat = new SimpleDateFormat("HH:mm:ss");
				String strHourDate = sdfHourFormat.format(date);
				
				// HH gives a 24-hour value, so an order at 11:59 passes and one from 12:00 onward
				// is refused.
				String [] strHourSpl = strHourDate.split(":"); 
				if ( Integer.parseInt(strHourSpl[0]) >= 12 ) {
					Toast.makeText(this, "12시 이후 발주는 익일 납품이 불가합니다. 다른 일자를 선택하세요.", Toast.LENGTH_LONG).show();
					m_orderDialog_popup = false;
					return;
				}
			}

			// Shows the dialog type that was set to DIALOG_2 when DeliveryPopUp opened the
			// calendar.
			showAlertDialog(m_dialogType);

		} else {
			// An empty or null date means the calendar closed without a choice.
			Toast.makeText (this,
					"납기일을 먼저 선택하여야 합니다", Toast.LENGTH_LONG).show();
			m_orderDialog_popup = false;
		}
	}

	// yyyyMMdd 형식의 두 날짜를 입력 받아 차이 일자를 구함
	public long diffOfDate(String begin, String end) {
		// Parses both strings in the default time zone and divides the gap in milliseconds by
		// 86,400,000, truncating toward zero. Two consecutive days give 86,400,000 / 86,400,000 =
		// 1, and an end date before the begin date gives a negative count.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		Date beginDate = null;
		Date endDate = null;

		try {
			beginDate = formatter.parse(begin);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		try {
			endDate = formatter.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		long diff = endDate.getTime() - beginDate.getTime();
		long diffDays = diff / (24 *60 *60 *1000);
	
		return diffDays;
	}
	
	public void DeliveryPopUp() {

		// Clears the guard set by onClick right away; from here on the calendar is tracked by
		// m_orderDialog_popup.
		m_deliveryDialog_popup = false;

		// Opens the calendar only when no confirmation is pending or no date is chosen. The old
		// date is cleared so onDismiss sees only the new choice, and this activity receives the
		// dismissal.
		if (!m_orderDialog_popup || "".equals(m_deliveryDate)) {
			m_orderDialog_popup = true;
			m_dialogType = DIALOG_2;

			m_deliveryDate = "";

			m_calendar = new CalendarDialog(m_context, "납기일을 선택하세요", true);
			m_calendar.setOnDismissListener((android.content.DialogInterface.OnDismissListener)m_context);
			m_calendar.show();			
		}

	}

	public void SelPopUp(String title, String[] options, int sel) {
		// Shows a single-choice list of category names with sel preselected. Picking a category
		// that has items marks every item of that category as searched and scrolls to its first
		// item; an INVALID_VALUE slot only shows a toast. Either way, the dialog closes.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle(title);
		ad.setSingleChoiceItems(options, sel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if (m_itemClassifyIdx[which] != INVALID_VALUE)  {
					// 선택된 분류의 물품을 표시하고 그 위치로 이동
					for (int i = 0; i < m_itemData.size(); i++) {
						String str1 = m_itemClassifyStr[which];
						String str2 = m_itemData.get(i).getClassify();

						if (str1.equals(str2)) m_itemData.get(i).setSearched(true);
						else m_itemData.get(i).setSearched(false);
					}

					m_itemAdapter.notifyDataSetChanged();

					if (m_curSpinner == R.id.div1Providers) {
						m_curDiv1Classify = which;
						m_div1ListView.setSelectionFromTop(m_itemClassifyIdx[which], 0);
					}
				} else {
						Toast.makeText(ChainOrderModifyActivity.this, "해당 분류의 물품이 없습니다", Toast.LENGTH_SHORT).show();
				}
				
				dialog.dismiss();

			}
		});
		ad.show();

	}

	public void makeOrderConfirmDialogContent(LinearLayout linear) {

		// Rebuilds m_orderItems as fresh copies of the items with a nonzero quantity, so the
		// confirmation list shares no objects with m_itemData. It then appends sum, tax and grand
		// total rows. For two lines with totals 1000 and 500 and taxes 100 and 50, these rows read
		// 1500, 150 and 1650.
		int i;
		String providers = m_div1Providers.get(m_curDiv1SpinnerElmt);
		int totalPrice = 0; 
		int totalTax = 0; 

		int nElmts = m_itemData.size();
		int k = 0;

		// Also records the supplier code that sendOrderToServer sends as tp_code, so this must run
		// before sending.
		if (m_curSpinner == R.id.div1Providers) {
			providers = m_div1Providers.get(m_curDiv1SpinnerElmt);
			m_selProvCode = m_div1ProvidersCode.get(m_curDiv1SpinnerElmt);
		}
	
		TextView tv = (TextView)linear.findViewById(R.id.orderConfirmTitle);
		tv.setText("주문내역" + "(" + providers + ")");

		m_orderItems.clear();
		for (i = 0; i < nElmts; i++) {
			// 수량이 0인 항목은 주문항목에 넣지 않음
			if (m_itemData.get(i).getQuantity() == 0) continue;

			m_orderItems.add(new ItemListData(m_itemData.get(i).getClassify(), 
					m_itemData.get(i).getItemCode(),
					m_itemData.get(i).getItemName(),
					m_itemData.get(i).getUnitPrice(),
					m_itemData.get(i).getUnitVolume(),
					m_itemData.get(i).getUnitVolumePostfix(),
					m_itemData.get(i).getUnitPostfix(),
					m_itemData.get(i).getSupplyUnit(),
					false,
					false,
					false,
					m_itemData.get(i).getUnitTax(),
					0.0f,
					0.0f,
					0.0f));

			// k counts copied lines separately from i, because skipped zero-quantity items leave
			// gaps in i.
			m_orderItems.get(k).setQuantity(m_itemData.get(i).getQuantity());
			m_orderItems.get(k).setTotalPrice();
			m_orderItems.get(k).setTotalTax();
			totalPrice += m_orderItems.get(k).getTotalPrice();
			totalTax += m_orderItems.get(k).getTotalTax();
			k++;

		}

		// 마지막에 총계 추가

		m_orderItems.add(new ItemListData("",
				"총계",
				"합 계", 0, 0, "", "", "",
				false, false, false, 0, 0f, 0f, 0f));
		m_orderItems.get(m_orderItems.size() - 1).setTotalPrice(totalPrice);
		
		m_orderItems.add(new ItemListData("",
				"총부가세",
				"부 가 세", 0, 0, "", "", "",
				false, false, false, 0, 0f, 0f, 0f));
		m_orderItems.get(m_orderItems.size() - 1).setTotalPrice(totalTax);

		m_orderItems.add(new ItemListData("",
				"총합계",
				"총 합 계", 0, 0, "", "", "",
				false, false, false, 0, 0f, 0f, 0f));
		m_orderItems.get(m_orderItems.size() - 1).setTotalPrice(totalPrice + totalTax);

		ChainOrderItemListAdpater itemAdapterC = new ChainOrderItemListAdpater(this, m_orderItems);

		ListView orderConfirmList = (ListView)linear.findViewById(R.id.itemlist_c);
		orderConfirmList.setAdapter(itemAdapterC);

	}
	
	public void sendOrderToServer(boolean confirm) {

		// Subtracts the three summary rows appended by makeOrderConfirmDialogContent to get the
		// number of real lines; with none, nothing is sent.
		int orderCount = m_orderItems.size();
		
		orderCount -= 3;

		if (orderCount == 0) {
			Toast.makeText(this, "먼저 발주 물품내역을 입력하세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		m_cmd = CMD_SEND_ORDER;
		m_param.clear();

		// confirm is true only for the resend from DIALOG_4, after the server has flagged a
		// duplicate.
		if (confirm) {
			m_param.put("confirm", "true");
		}

		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("order_code", m_orderNo);
		m_param.put("tp_code", m_selProvCode);

		m_param.put("count", Integer.toString(orderCount));
		m_param.put("delivery_date", m_deliveryDate);

		// Lines are numbered from 1: two lines produce pd_code_1 and pd_code_2 plus the matching
		// name and count keys, with count set to "2". Quantities go through Float.toString, so 3
		// is sent as "3.0".
		for (int i = 0; i < orderCount; i++) {
			m_param.put("pd_code_" + Integer.toString(i + 1), m_orderItems.get(i).getItemCode());
			m_param.put("pd_name_" + Integer.toString(i + 1), m_orderItems.get(i).getItemName());
			m_param.put("unitcount_" + Integer.toString(i + 1), Float.toString(m_orderItems.get(i).getQuantity()));
		}

		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL) + "Put_SP_Order_List.php", m_param,
				mResHandler, mDefaultHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "주문을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;

	}

	public void clearOrderCompleteData() {

		// Zeros every quantity and its total; the list refreshes in place through the shared
		// adapter.
		int nElmts = m_itemData.size();
		int j;
		for (j = 0; j < nElmts; j++) {
			m_itemData.get(j).setQuantity(0);
			m_itemData.get(j).setTotalPrice();
		}

		m_itemAdapter.notifyDataSetChanged();
	}

	private void showAlertDialog(int type) {

		LinearLayout linear;
		// This builder is not cancelable, so the quantity and confirmation dialogs close only
		// through their buttons. The search dialog uses its own cancelable builder.
		AlertDialog.Builder ad = new AlertDialog.Builder(this).setCancelable(false);

		// Groups digits by thousands, so 12500 prints as "12,500".
		DecimalFormat f = new DecimalFormat("###,###,###,###");
		String unitPrice;

		switch (type) {
		case DIALOG_1:
			final LinearLayout quantityLinear = (LinearLayout)m_inflater.inflate(R.layout.chain_order_quantity_dialog, null);

			TextView  orderItem = (TextView)quantityLinear.findViewById(R.id.orderItem);
			TextView  orderUnitPrice = (TextView)quantityLinear.findViewById(R.id.orderUnitPrice);
			final EditText inputQuantity = (EditText)quantityLinear.findViewById(R.id.inputQuantity);

			TextView  orderUnitPrice_title = (TextView)quantityLinear.findViewById(R.id.order_unit_price);
			TextView  orderUnitQuantity = (TextView)quantityLinear.findViewById(R.id.order_unit_qnty);

			orderUnitPrice_title.setText("주문 단가(" + m_selItem.getUnitPostfix() + ") : ");
			orderUnitQuantity.setText("주문 수량(" + m_selItem.getUnitPostfix() + ") : ");

			orderItem.setText(m_selItem.getItemName());
			// Type 1 items show the price of a whole unit: a unit price of 500 with volume 10
			// shows "5,000원".
			if (m_selItem.getType() == 1) {
				unitPrice = f.format(m_selItem.getUnitPrice() * m_selItem.getUnitVolume());
			} else {
				unitPrice = f.format(m_selItem.getUnitPrice());
			}
			orderUnitPrice.setText(unitPrice + "원");
			inputQuantity.setText("");
			InputMethodManager mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the keyboard open for entering the quantity; both buttons hide it again.
			mImm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			ad.setTitle("주문수량 입력");
			ad.setIcon(R.drawable.dlg_icon);
			ad.setView(quantityLinear);
			ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int which){
					float quantity;
					EditText mEdit = (EditText)quantityLinear.findViewById(R.id.inputQuantity);
					// Empty input leaves the item unchanged, and exactly "0" clears its quantity
					// and selection. Any other text goes through Float.parseFloat, which throws
					// NumberFormatException for text it cannot read.
					if(!"".equals(mEdit.getText().toString())){

						if ("0".equals(mEdit.getText().toString())){
							m_selItem.setQuantity(0f);
							m_selItem.setTotalPrice();
							m_selItem.setSelect(false);	
						} else {
							quantity = Float.parseFloat(mEdit.getText().toString());
							m_selItem.setQuantity(quantity);
							m_selItem.setTotalPrice();
							m_selItem.setSelect(true);
						}
					}
					
					m_itemAdapter.notifyDataSetChanged();
					InputMethodManager mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mImm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
					
				}
			});

			ad.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EditText mEdit = (EditText)quantityLinear.findViewById(R.id.inputQuantity);
					InputMethodManager mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mImm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
				}
			});

			ad.show();
			break;
		case DIALOG_2:
			linear = (LinearLayout)m_inflater.inflate(R.layout.chain_order_confirm_dialog, null);

			makeOrderConfirmDialogContent(linear);

			ad.setTitle("주문내역 확인");
			ad.setIcon(R.drawable.dlg_icon);
			ad.setView(linear);
			ad.setPositiveButton("주문 전송", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Sends without the confirm flag; a duplicate reply from the server leads to
					// DIALOG_4.
					sendOrderToServer(false);
					m_orderDialog_popup = false;
				}
			});

			ad.setNegativeButton("수정", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Closes the confirmation but keeps the chosen date, so the next save goes
					// straight back to the confirmation.
					m_orderDialog_popup = false;
				}
			});

			ad.show();

			break;
		case DIALOG_3:
			AlertDialog.Builder sad = new AlertDialog.Builder(this);
			linear = (LinearLayout)m_inflater.inflate(R.layout.search_item_dialog, null);

			m_ed_keyword = (EditText) linear.findViewById(R.id.search_keyword);;
			m_ed_keyword.setText("");
			m_ed_keyword.addTextChangedListener(textWatcherInput);

			// Both search lists start as every item name in list order. m_searchList is the fixed
			// source, and m_newSearchList holds the filtered results.
			int size = m_itemData.size ();
			m_searchList.clear();
			m_newSearchList.clear();

			m_searchedName = ""; 

			for (int i = 0; i < size; i++) {
				m_searchList.add(m_itemData.get(i).getItemName());
				m_newSearchList.add(m_itemData.get(i).getItemName());
			}

			m_lv_searchlist = (ListView) linear.findViewById(R.id.search_list);

			mAdapter = new MenuAdapter(this,R.layout.search_list, m_searchList);
			m_lv_searchlist.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();		
			m_lv_searchlist.setOnItemClickListener(this);		
			m_lv_searchlist.setDivider(null);

			// 키패드 자동 팝업
			InputMethodManager sImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			sImm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			sad.setTitle("검색 물품명 입력");
			sad.setIcon(R.drawable.dlg_icon);
			sad.setView(linear);

			// The shown dialog is kept so onItemClick can dismiss it after a pick.
			m_dlgInterface = sad.show();

			break;
		case DIALOG_4:
			linear = (LinearLayout)m_inflater.inflate(R.layout.chain_order_confirm_dialog, null);

			makeOrderConfirmDialogContent(linear);

			ad.setTitle("주문내역 확인");
			ad.setIcon(R.drawable.dlg_icon);
			ad.setView(linear);

			ad.setMessage("직전발주와 중복이 의심됩니다. 확인하시기 바합니다");
			ad.setPositiveButton("발주확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Resends with confirm set. The parameters are already built from the separate
					// copies in m_orderItems, so zeroing m_itemData afterwards does not change
					// what is sent, and clearing the date makes the next save open the calendar.
					sendOrderToServer(true);
					clearOrderCompleteData();

					m_deliveryDate = "";
					m_orderDialog_popup = false;
				}
			});

			ad.setNegativeButton("수정", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					m_orderDialog_popup = false;
				}
			});

			ad.show();

			break;
		}
	}

	// 분류 XML 응답을 파싱하여 Bundle로 반환
	public Bundle ItemsClassifyXmlParsing(HttpEntity entity) {
		// Reads the reply as EUC-KR and collects the text of every pd_divname element in document
		// order. itemTag is cleared at each end tag, so whitespace between elements is not taken
		// as the value of the element just closed. An exception ends parsing but keeps the names
		// read so far; with no names, the bundle has no classify key, which mItemClassifyHandler
		// reports.
		String tagName = "";
		boolean itemTag;

		ArrayList<String> divName = new ArrayList<String>();

		Bundle bundle = new Bundle();

		try {
			XmlPullParserFactory fact = XmlPullParserFactory.newInstance();
			fact.setNamespaceAware(true);
			XmlPullParser xppItems = fact.newPullParser();
			xppItems.setInput(entity.getContent(), "euc-kr");

			int eventType = xppItems.getEventType();

			itemTag = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xppItems.getName();
					itemTag = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (itemTag) {

						if ("pd_divname".equals(tagName)) {
							divName.add(xppItems.getText());

						} 
					} 
				} else if(eventType == XmlPullParser.END_TAG) {
					itemTag = false;
				}

				eventType = xppItems.next();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (divName.size() != 0) bundle.putStringArrayList("classify", divName);
		return bundle;
	}

	public Bundle ItemsXmlParsing(HttpEntity entity) {

		// Collects each item field into its own list in document order, so index i of every list
		// describes the same item only when each item carries every field. Some bundle keys differ
		// from the tag names (pd_code becomes code, capacity becomes cap). A list left empty is
		// omitted, and mItemHandler treats a missing required list as bad data.
		String tagName = "";
		boolean itemTag = false;
		boolean hasText = false;

		ArrayList<String> classify          = new ArrayList<String>();
		ArrayList<String> pdCode            = new ArrayList<String>();
		ArrayList<String> pdName            = new ArrayList<String>();
		ArrayList<String> unitPrice         = new ArrayList<String>();
		ArrayList<String> unitCapacity      = new ArrayList<String>();
		ArrayList<String> unitCapacityPost  = new ArrayList<String>();
		ArrayList<String> unit              = new ArrayList<String>();
		ArrayList<String> supplyUnit        = new ArrayList<String>();
		ArrayList<String> tax        		= new ArrayList<String>();
		ArrayList<String> unitCount			= new ArrayList<String>();
		ArrayList<String> curStock			= new ArrayList<String>();
		ArrayList<String> week				= new ArrayList<String>();

		Bundle bundle = new Bundle();

		try {
			XmlPullParserFactory fact = XmlPullParserFactory.newInstance();

			fact.setNamespaceAware(true);
			XmlPullParser xpp = fact.newPullParser();
			xpp.setInput(entity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			itemTag = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
					itemTag = true;
					hasText = false;
				} else if (eventType == XmlPullParser.TEXT || eventType == XmlPullParser.END_TAG && itemTag && !hasText) {
					// An empty element sends no TEXT event, so its end tag adds "" to keep the
					// lists aligned.
					String text = (eventType == XmlPullParser.TEXT) ? xpp.getText() : "";
					// A TEXT event always reaches this branch because && binds tighter than ||.
					// Whitespace after an end tag adds nothing because itemTag is already false.
					// For <unit>kg</unit>, the TEXT event adds "kg" and sets hasText, so the end
					// tag takes the last branch and adds nothing more.
					if (itemTag) {
						hasText = true;

						if ("pd_divname".equals(tagName)) {
							classify.add(text);
						} else if ("pd_code".equals(tagName)) {
							pdCode.add(text);
						} else if ("pd_name".equals(tagName)) {
							pdName.add(text);
						} else if ("unitprice".equals(tagName)) {
							unitPrice.add(text);
						} else if ("capacity".equals(tagName)) {
							unitCapacity.add(text);
							
						} else if ("cap_post".equals(tagName)) {
							unitCapacityPost.add(text);
							
						} else if ("unit".equals(tagName)) {
							unit.add(text);							
							
						} else if ("delivery_unit".equals(tagName)) {
							supplyUnit.add(text);
							
						} else if ("unittax".equals(tagName)) {
							tax.add(text);
						} else if ("unitcount".equals(tagName)) {
							unitCount.add(text);
						} else if ("cur_stock".equals(tagName)) {
							curStock.add(text);
						} else if ("week".equals(tagName)) {							
							week.add(text);
						} 
					}
					// Clearing itemTag here too keeps later whitespace from being recorded under
					// this tag.
					if (eventType == XmlPullParser.END_TAG) itemTag = false;
				} else if(eventType == XmlPullParser.END_TAG) {
					itemTag = false;
				}

				eventType = xpp.next();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Return할 Data 처리에 Bundle을 사용함
		if (classify.size() != 0)  bundle.putStringArrayList("classify", classify);
		if (pdCode.size() != 0)  bundle.putStringArrayList("code",pdCode);
		if (pdName.size() != 0) bundle.putStringArrayList("name", pdName);
		if (unitPrice.size() != 0) bundle.putStringArrayList("unitprice", unitPrice);
		if (unitCapacity.size() != 0) bundle.putStringArrayList("cap", unitCapacity);		
		if (unitCapacityPost.size() != 0) bundle.putStringArrayList("cap_post", unitCapacityPost);
		if (unit.size() != 0) bundle.putStringArrayList("unit", unit);		
		if (supplyUnit.size() != 0) bundle.putStringArrayList("supply_unit", supplyUnit);		
		if (tax.size() != 0) bundle.putStringArrayList("unittax", tax);		
		if (unitCount.size() != 0) bundle.putStringArrayList("unitcount", unitCount);		
		if (curStock.size() != 0) bundle.putStringArrayList("cur_stock", curStock);
		if (week.size() != 0) bundle.putStringArrayList("week", week);

		return bundle;
	}

	// 주문 결과 XML 응답을 파싱하여 Bundle로 반환
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		// Keeps the text of result and reason. mDefaultHandler checks result for "true" and reason
		// for the duplicate marker. A repeated element overwrites the earlier value.
		String tagName = "";
		boolean itemTag;

		Bundle bundle = new Bundle();

		try {
			XmlPullParserFactory fact = XmlPullParserFactory.newInstance();
			fact.setNamespaceAware(true);
			XmlPullParser xppItems = fact.newPullParser();

			xppItems.setInput(entity.getContent(), "euc-kr");
			int eventType = xppItems.getEventType();

			itemTag = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xppItems.getName();
					itemTag = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (itemTag) {

						if ("result".equals(tagName)) {
							bundle.putString(tagName, xppItems.getText());
						} else if ("reason".equals(tagName)) {
							bundle.putString(tagName, xppItems.getText());
						}

					} 
				} else if(eventType == XmlPullParser.END_TAG) {
					itemTag = false;
				}

				eventType = xppItems.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bundle;
	}
	
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){
		@Override
		public String handleResponse(HttpResponse response)throws ClientProtocolException, IOException{
			// Parses the reply according to m_cmd as it stands when the reply arrives, and posts
			// the bundle under "resp" to the matching Handler. That Handler's handleMessage runs
			// on the thread that created it, the activity's main thread. Returning null leaves
			// nothing for the caller to use.
			HttpEntity resEntity = response.getEntity();
			Message msg = null;
			Bundle bundle = new Bundle();
			
			if (m_cmd == CMD_GET_ITEMS_CLASSIFY) {
				msg = mItemClassifyHandler.obtainMessage();
				bundle.putBundle("resp", ItemsClassifyXmlParsing(resEntity));
				msg.setData(bundle);
				mItemClassifyHandler.sendMessage(msg); 

			} else if (m_cmd == CMD_GET_ITEMS) {
				msg = mItemHandler.obtainMessage();
				bundle.putBundle("resp", ItemsXmlParsing(resEntity));
				msg.setData(bundle);
				mItemHandler.sendMessage(msg); 

			} else {
				msg = mDefaultHandler.obtainMessage();
				bundle.putBundle("resp", DefaultXmlParsing(resEntity));
				msg.setData(bundle);
				mDefaultHandler.sendMessage(msg); 
			}

			return null;  
		}
	};

	private Handler mItemClassifyHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Stops the finished request through interrupt before handling its data.
			serverRequest_insert.interrupt();

			Bundle bundle = msg.getData().getBundle("resp");

			if (bundle == null) {
				Toast.makeText(ChainOrderModifyActivity.this, "공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
			} else {

				if (bundle.getStringArrayList("classify") == null) {
					Toast.makeText(ChainOrderModifyActivity.this, "현재 공급항목 분류가 없습니다", Toast.LENGTH_SHORT).show();
				} else {
					if (bundle.getStringArrayList("classify") == null) {
						Toast.makeText(ChainOrderModifyActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					} else {

						// Every slot starts as INVALID_VALUE, and mItemHandler fills in the first
						// item position for each category it finds. The item request is sent only
						// after this step, so these arrays exist when the items arrive.
						m_itemClassifyStr = new String[bundle.getStringArrayList("classify").size()];
						m_itemClassifyIdx = new Integer[bundle.getStringArrayList("classify").size()];

						for (int i = 0; i < bundle.getStringArrayList("classify").size(); i++) {
							m_itemClassifyStr[i] = bundle.getStringArrayList("classify").get(i);
							m_itemClassifyIdx[i] = INVALID_VALUE;
						}

						reqPDListToServer();
					}
				}
			}
		}
	};

	private Handler mItemHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();

            Bundle bundle = msg.getData().getBundle("resp");

            // 수신전에 m_itemData를 clear하고 itemList를 채움
            m_pDialog.dismiss();

            // The list is cleared before any check, so a failed or empty reply leaves an empty
            // list on screen.
            m_itemData.clear();

            if (bundle == null) {
                Toast.makeText(ChainOrderModifyActivity.this, "공급항목이 없습니다", Toast.LENGTH_SHORT).show();
            } else {

            	if (bundle.getStringArrayList("code") == null){
					Toast.makeText(ChainOrderModifyActivity.this, "현재 공급항목이 없습니다", Toast.LENGTH_SHORT).show();
				} else {

                    // These are the fields needed to build an item; unitcount, cur_stock and week
                    // may be missing.
                    if ((bundle.getStringArrayList("classify") == null)
                            || (bundle.getStringArrayList("code") == null)
                            || (bundle.getStringArrayList("name") == null)
                            || (bundle.getStringArrayList("unitprice") == null)
                            || (bundle.getStringArrayList("cap") == null)
                            || (bundle.getStringArrayList("cap_post") == null)
                            || (bundle.getStringArrayList("supply_unit") == null)
                            || (bundle.getStringArrayList("unittax") == null)
                            || (bundle.getStringArrayList("unit") == null)) {
                        Toast.makeText(ChainOrderModifyActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
                    } else {

						if (bundle.getStringArrayList("week") != null) {
							
							// Off days are stored under m_tp_code and their labels highlighted.
							// Each value must be between 0 and 6 to index m_dayWeek.
							m_offDays = new Integer[bundle.getStringArrayList("week").size()];

							m_tpOffDaysMap.put(m_tp_code, m_offDays);

							for (int i = 0; i < bundle.getStringArrayList("week").size(); i++) {
								m_offDays[i] = Integer.parseInt(bundle.getStringArrayList("week").get(i));
								m_dayWeek[m_offDays[i]].setBackgroundResource(R.drawable.border_line);
							}
						}

                        int j = 0;
                        ArrayList<Integer> classifyHeads = new ArrayList<Integer>();
                        String prevClassify = "";
                        // Records each index where the category changes. For categories A, A, B,
                        // B, B, C, the heads are 0, 2 and 5.
                        for (int i = 0; i < bundle.getStringArrayList("code").size(); i++) {
                            String curClassify = bundle.getStringArrayList("classify").get(i);
                            if (!prevClassify.equals(curClassify)) {
                                classifyHeads.add(i);
                                prevClassify = curClassify;
                            }

                            m_itemData.add(new ItemListData(curClassify,
                                    bundle.getStringArrayList("code").get(i),
                                    bundle.getStringArrayList("name").get(i),
                                    Integer.parseInt(bundle.getStringArrayList("unitprice").get(i)),
                                    Float.parseFloat(bundle.getStringArrayList("cap").get(i)),
                                    bundle.getStringArrayList("cap_post").get(i),
                                    bundle.getStringArrayList("unit").get(i),
                                    bundle.getStringArrayList("supply_unit").get(i),
                                    false,
                                    false,
                                    false,
                                    Integer.parseInt(bundle.getStringArrayList("unittax").get(i)),
                                    0f,
                                    0f,
                                    0f));
                        }

                        j = 0;
                        // Each head is matched to its category name, so in that example the slots
                        // for A, B and C become 0, 2 and 5. If a category reappears after another
                        // one, its later head overwrites the earlier one, so the jump reaches a
                        // category's first item only when items come grouped by category.
                        while (j < classifyHeads.size()) {
                            for (int n = 0; n < m_itemClassifyStr.length; n++) {
                                if (m_itemData.get(classifyHeads.get(j)).getClassify().equals(m_itemClassifyStr[n])) {
                                    m_itemClassifyIdx[n] = classifyHeads.get(j);
                                    break;
                                }
                            }
                            j++;
                        }  

						// 최초 물품 리스트를 읽어 올때 수정할 발주정보를 반영
						if (m_modifyStart) {

							// For each order line, the first item with the same code takes its
							// quantity and is selected; lines with no matching code are left out.
							// Because this runs once, later reloads rebuild the list with zero
							// quantities.
							for (int k = 0; k < m_orderListData.size(); k++) {
								for (int z = 0; z < m_itemData.size(); z++) {
									if (m_orderListData.get(k).getItemCode().equals(m_itemData.get(z).getItemCode())) {
										m_itemData.get(z).setQuantity(m_orderListData.get(k).getQuantity());
										m_itemData.get(z).setTotalPrice();
										m_itemData.get(z).setTotalTax();
										m_itemData.get(z).setSelect(true);
										break;
									}
								}
							}

							m_modifyStart = false;
						}
                    }

                    if (m_curSpinner == R.id.div1Providers) {
                        m_div1ListView.setAdapter(m_itemAdapter);
                    }
                }
           }

            m_itemAdapter.notifyDataSetChanged();

		}
	};

	private Handler mDefaultHandler = new Handler() {
		public void handleMessage(Message msg) { 
			serverRequest_insert.interrupt();

			m_pDialog.dismiss();

			Bundle bundle = msg.getData().getBundle("resp");
			SecuUtil   sUtil = new SecuUtil(ChainOrderModifyActivity.this);

			if (bundle != null){

				String result = bundle.getString("result");
				String reason = bundle.getString("reason");

				// On success the entered quantities are zeroed before the screen finishes.
				if ("true".equals(result)) {
					Toast.makeText(ChainOrderModifyActivity.this, "주문이 전송되었습니다.", Toast.LENGTH_SHORT).show();

					// Clear Order Complete Data
					clearOrderCompleteData();

				} else {
					// A duplicate reply keeps the entered quantities in m_itemData, so DIALOG_4
					// rebuilds the same confirmation for the resend.
					if ("중복발주".equals(reason)) {

						Toast.makeText (ChainOrderModifyActivity.this, "직전 발주와 중복이 의심됩니다. 확인 바랍니다.",Toast.LENGTH_LONG).show();
						m_dialogType = DIALOG_4;
						showAlertDialog(m_dialogType);
						return;
					}else{
						sUtil.showMessageDialog("주문거절", "주문이 거절되었습니다("+ reason + ").");
					}
				}
			}else{
				sUtil.showMessageDialog("주문오류", "주문전송 오류가 발생하였습니다.");  
			}

			// Every other outcome ends the screen with RESULT_OK: success, rejection or a
			// transport error. The duplicate prompt keeps the screen open for the resend.
			Intent intent = new Intent();
			ChainOrderModifyActivity.this.setResult(RESULT_OK, intent);
			ChainOrderModifyActivity.this.finish();

		}
	};

}
