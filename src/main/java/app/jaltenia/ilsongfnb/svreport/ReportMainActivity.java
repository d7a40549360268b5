/*
 * Shows a work menu for one user: today's date and weekday, a spinner of stores fetched from a
 * server, and an expandable list whose groups are rebuilt when one of four tab layouts is tapped.
 * onCreate reads cp_code and my_serial from the local user row, builds the spinner and the
 * section-1 menu, and then requests the store list. mResHandler parses each reply on the request's
 * thread and posts the result to a main-thread Handler. m_cmd is the shared state that picks the
 * parser and the handler. A search dialog filters store names with SoundSearcher and moves the
 * spinner to the picked store. Group and child clicks start other activities with "group" and, for
 * some, the chosen store.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HeadqOrderLimitListActivity;
import app.jaltenia.ilsongfnb.HeadqProfitStatActivity;
import app.jaltenia.ilsongfnb.HeadqSalesStatActivity;
import app.jaltenia.ilsongfnb.HeadqSalesStatCardActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.NoticeListActivity;
import app.jaltenia.ilsongfnb.QnAListActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.form.account.CostApprovalHistoryActivity;
import app.jaltenia.ilsongfnb.form.alarm.AlarmListManagerActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOpenScheduledListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOperatingListActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.ProviderSupplyHistoryActivity;
import app.jaltenia.ilsongfnb.unique.SoundSearcher;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance serves as listener for the expandable list, the tab layouts, the search button, the
 * search result list and the spinner, so each callback tells its sources apart by view id or by
 * m_menuSection.
 */
public class ReportMainActivity extends MyBaseActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener,View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	public void process_nextStep() {
		// todo : 다음단계 실행
	}
	private ExpandableListView m_workExpandListView;
	private WorkListExpandableListAdapter m_workExpandListAdapter;

	private TextView m_list_title;

	/**
	 * Index of the menu section on screen, 0 to 3, set by onClick and read by onGroupClick and
	 * onChildClick to turn positions into screens; it starts at 1 because onCreate builds section
	 * 1.
	 */
	private int m_menuSection = 1;
	/**
	 * Index into m_splist and m_splistCode of the chosen store; 0 is the placeholder row and stays
	 * selected until a real store is picked in the spinner or the search dialog.
	 */
	private int m_curSpSpinnerElmt = 0;
	/**
	 * Parallel lists of store names and codes where index 0 always holds the placeholder and an
	 * empty code; the spinner adapter wraps m_splist itself, so appending to it and notifying the
	 * adapter updates the spinner.
	 */
	private List<String> m_splist,m_splistCode;
	private int m_groupPosition;
	private EditText m_ed_keyword;
	private String m_searchedName;
	ListView m_lv_searchlist;
	MenuAdapter mAdapter;
	/**
	 * Handle of the search dialog returned by builder.show, kept so onItemClick can close it after
	 * a pick.
	 */
	private DialogInterface m_dlgInterface;
	private LayoutInflater m_inflater;

	private String m_cpCode;
	private String m_mySerial;
	/**
	 * Taken from the intent extra "group" with default 1; used to look up the user row, passed to
	 * every screen started here and written with each business-entity row.
	 */
	private int m_group = 0;
	private DBAdapter m_dbAdapter;
	static final int CMD_GET_CHAINS = 1;
	static final int CMD_GET_PROVIDERS = 2;
	static final int CMD_MY_CHAINS = 3;
	/**
	 * Single parameter map reused by every request; each sender clears it before putting its own
	 * keys, so a request must not be built while another is still reading it.
	 */
	private HashMap<Object,Object> m_param = new HashMap<Object, Object>();
	/**
	 * The request thread most recently started; each handler calls interrupt on it when its reply
	 * arrives.
	 */
	public ServerRequest serverRequest_insert = null;
	/**
	 * Set by each sender before start and read later on the request thread and in
	 * mBzEntityHandler, so it always reflects the last request started.
	 */
	private int m_cmd;
	/**
	 * m_c_code, m_p_code, m_c_name and m_p_name are filled by BzEntityXmlParsing from the sp_code,
	 * tp_code, sp_name and tp_name tags and written to the database by index.
	 */
	private List<String> m_c_code = new ArrayList<String>();
	private List<String> m_p_code = new ArrayList<String>();
	private List<String> m_c_name = new ArrayList<String>();
	private List<String> m_p_name = new ArrayList<String>();

	 private Spinner m_spSpinner;

	/**
	 * Store names without the placeholder, copied from m_splist each time the search dialog opens;
	 * m_newSearchList holds the subset matching the typed text.
	 */
	ArrayList<String> m_searchList = new ArrayList<String>();
	ArrayList<String> m_newSearchList = new ArrayList<String>();

	private static int REQ_CODE_LOGIN_ACTIVITY = 1;

	/**
	 * Chooses the parser by m_cmd: CMD_MY_CHAINS produces a Bundle posted under "resp" to
	 * mMyOperatingListHandler, any other command produces "ok" or "nok" posted to
	 * mBzEntityHandler. It returns null because the result travels only through the message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>()
	{
		// 별도의 thread에서 실행된다.
		// UI쪽 변경은 mhandler를 이용해야 한다. 
		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException
		{
			HttpEntity resEntity = response.getEntity();
			Bundle bundle = new Bundle();
		
			if(m_cmd == ReportMainActivity.CMD_MY_CHAINS) {
				Message msg = mMyOperatingListHandler.obtainMessage();
				Bundle temp = MyOperatingListXmlParsing(resEntity);
				bundle.putBundle("resp", temp);
				msg.setData(bundle);
				mMyOperatingListHandler.sendMessage(msg);				
			} else {
				Message msg = mBzEntityHandler.obtainMessage();

				String temp = BzEntityXmlParsing(resEntity);
				bundle.putString("resp", temp);
				msg.setData(bundle);
				mBzEntityHandler.sendMessage(msg);
			}

			return null;
		}
	};

	// 가맹점 리스트를 Server 와 통신을 통해서 받아옴...
	private Handler mBzEntityHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String result;
			int i;

			// Stops the finished request thread before the next step starts a new one in the same
			// field.
			serverRequest_insert.interrupt();

			Bundle bundle = msg.getData();
			result = bundle.getString("resp");
			
			// The chain runs in two stages on the same handlers: the store reply switches m_cmd to
			// CMD_GET_PROVIDERS and starts the provider request, and the provider reply lands in
			// the else branch, so the second stage starts even when the first reply was "nok".
			if(m_cmd == CMD_GET_CHAINS) {
				if("nok".equals(result) ){
					Toast.makeText(ReportMainActivity.this, "등록 매장이 없습니다",
							Toast.LENGTH_SHORT).show();
				}
				// 가맹점 리스트 받은 후, 공급자 리스트를 읽어옴.
				m_cmd = ReportMainActivity.CMD_GET_PROVIDERS;
				m_param.clear();
				// The provider request sends only cp_code, unlike the store-list request in
				// sendReqMySalesOperatingListToServer, which also sends the user.
				m_param.put("cp_code", m_cpCode);
				serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Default_TPInfo.php", m_param,
						mResHandler, mBzEntityHandler);
				serverRequest_insert.start();
				m_pDialog.setMessage("공급자 리스트 읽어오는 중...");

			} else {
				// 공급자 리스트까지 읽어옴.
				if("nok".equals(result) ){
					Toast.makeText(ReportMainActivity.this, "등록 공급업체가 없습니다",
						Toast.LENGTH_SHORT).show();
				}
				// 가맹점, 공급자 리스트를 디비에 저장해 둠...
				m_dbAdapter.open();
				// Rows are written by index, reading the name at the same position as the code;
				// stores are tagged "5" and providers "2". For example, 3 stores and 2 providers
				// give 5 rows under m_group.
				for(i=0;  i<m_c_code.size();  i++)
					m_dbAdapter.insertBzEntity(m_group, m_c_code.get(i), m_c_name.get(i), "5");
				for(i=0; i<m_p_code.size();  i++)
					m_dbAdapter.insertBzEntity(m_group, m_p_code.get(i), m_p_name.get(i), "2");
				m_dbAdapter.close();
			}
		}
	};

	/**
	 * Renders each string into the search_name TextView of the search_list layout; the result list
	 * in the search dialog uses it.
	 */
	public class MenuAdapter extends ArrayAdapter<String> {
		private ArrayList<String> items;
		String fInfo;
		public MenuAdapter(Context context, int textViewResourceId, ArrayList<String> items ){
			super( context, textViewResourceId, items );
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View v = convertView;

			// A row view is inflated only when the list has none to recycle; otherwise the old row
			// just gets new text.
			if  (v == null){
				LayoutInflater li = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.search_list, null );
			}

			fInfo = items.get(position);

			TextView tt = ( TextView ) v.findViewById(R.id.search_name);
			tt.setText( fInfo.toString() );
			
			return v;
		}
	}

	/**
	 * Runs on the main thread, so it may touch the spinner; it closes the progress dialog that
	 * sendReqMySalesOperatingListToServer opened.
	 */
	private Handler mMyOperatingListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int i;
			serverRequest_insert.interrupt();

			m_pDialog.dismiss();

			Bundle bundle = msg.getData();
			Bundle res = bundle.getBundle("resp");

			// MyOperatingListXmlParsing always returns a bundle, but it leaves out a key when that
			// list is empty. A reply with no stores leaves out both keys and shows the no-stores message.
			if(res == null || (res.getStringArrayList("sp_name") == null && res.getStringArrayList("sp_code") == null)) {
				Toast.makeText(ReportMainActivity.this, "운영지원 가맹점이 없습니다",
					Toast.LENGTH_SHORT).show();		
			} else if(res.getStringArrayList("sp_name")== null || res.getStringArrayList("sp_code") == null) {
				// Only one of the two keys present means names and codes cannot be paired, so
				// nothing is added.
				Toast.makeText(ReportMainActivity.this, "비정상 데이터 수신",
					Toast.LENGTH_SHORT).show();				
			} else {			
				// The loop stops at the shorter of the code and name lists and reads both at the
				// same index. Stores are appended after the placeholder at index 0.
				for(i=0; i< res.getStringArrayList("sp_code").size() && i< res.getStringArrayList("sp_name").size();  i++) {
					m_splist.add(res.getStringArrayList("sp_name").get(i));
					m_splistCode.add(res.getStringArrayList("sp_code").get(i));
				}
				((ArrayAdapter<?>) m_spSpinner.getAdapter()).notifyDataSetChanged();
			}
		}
	};

	/**
	 * The steps run in order: user row, spinner with placeholder, date line, section-1 menu, tab
	 * listeners, and only then the network request, whose handler needs the spinner adapter to
	 * exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.sv_report_main );

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		Intent intent = getIntent();
		// With no "group" extra the screen works as group 1.
		m_group = intent.getIntExtra("group", 1);

		Cursor userCursor=m_dbAdapter.retrieveUser(m_group);

		// When no user row exists for the group, cp_code and my_serial both get the same fixed
		// value and the request still goes out with it.
		if(userCursor.getCount()!=0){
			m_cpCode = userCursor.getString(userCursor.getColumnIndex("cp_code"));
			m_mySerial = userCursor.getString(userCursor.getColumnIndex("my_serial"));
			userCursor.close();
		} else {
			m_cpCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			userCursor.close();
		}

		// The database is closed before any reply; mBzEntityHandler opens it again when it writes.
		m_dbAdapter.close();	
		// 매장 리스트의 첫 항목은 '매장 선택'
		m_splist = new ArrayList<String>();
		m_splistCode = new ArrayList<String>();
		// The placeholder goes in first so that spinner positions equal indexes in both lists.
		m_splist.add("매장 선택");
		m_splistCode.add("");

		m_spSpinner = (Spinner) findViewById(R.id.operating_spinner_sp);
		ArrayAdapter<String> adapter_sp = new ArrayAdapter<String>(this, R.layout.spinner_layout, m_splist);
		adapter_sp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spSpinner.setAdapter(adapter_sp);
		// The spinner's first selection event at position 0 is ignored by onItemSelected.
		m_spSpinner.setOnItemSelectedListener(this);
		((ImageView) findViewById(R.id.search_btn)).setOnClickListener(this);

		m_inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 금일 날자 구하기
		TextView date = (TextView) findViewById(R.id.date);
		TextView dayofweek = (TextView) findViewById(R.id.dayofweek);
		// Formats the date in the Korean year-month-day pattern with no zero padding.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy년 M월 d일",
				Locale.KOREA);
		Date now = new Date();
		date.setText(dateformat.format(now));

		Calendar cal = Calendar.getInstance();
		// Calendar numbers the week days from 1 for Sunday to 7 for Saturday, which the chain
		// below maps to English day names; for example, a Wednesday gives 4 and "WEDNESDAY".
		int aDay = cal.get(Calendar.DAY_OF_WEEK);
		String todayStr = null;
		if (aDay == 1)
			todayStr = "SUNDAY";
		else if (aDay == 2)
			todayStr = "MONDAY";
		else if (aDay == 3)
			todayStr = "TUESDAY";
		else if (aDay == 4)
			todayStr = "WEDNESDAY";
		else if (aDay == 5)
			todayStr = "THURSDAY";
		else if (aDay == 6)
			todayStr = "FRIDAY";
		else if (aDay == 7)
			todayStr = "SATURDAY";
		dayofweek.setText(todayStr);
		m_list_title = (TextView) findViewById(R.id.list_title);
		m_list_title.setText("운영매장 관리");

		// The five groups and their order must match case 1 of onGroupClick and group 4 of
		// onChildClick, and the same menu is rebuilt by the work_linear2 case of onClick.
		String[] workGroupTitle = { "점검보고서", "애로사항 접수", "운영매장 관리보고서", "거래한도,미수현황", "매장별 평가정보" };
		int[] workGroupIcon = { R.drawable.sv_checklist, R.drawable.sv_complain,
				R.drawable.sv_report_mgmt, R.drawable.sv_debt,
				R.drawable.sv_sp_estimate };
		String[] workChild_2 = {  };
		String[] workChild_3 = {   };
		String[] workChild_4 = {   };
		String[] workChild_5 = { "평가순위", "매출현황", "카드매출현황", "수익현황", "수발주현황" };
		int[] workChildIcon_2 = {   };
		int[] workChildIcon_3 = {   };
		int[] workChildIcon_4 = {  };
		int[] workChildIcon_5 = { R.drawable.sv_ranking, R.drawable.sales,
				R.drawable.cardsalebtn, R.drawable.orderlimitchange_btn,
				R.drawable.prov_orderbtn };

		m_groupList = new ArrayList<WorkListData>();
		m_childList = new ArrayList<ArrayList<WorkListData>>();

		// Groups 0 to 3 get empty child lists, since groups 0 and 1 both read workChild_2, which
		// is empty; only group 4 gets its five children, at child positions 0 to 4.
		for (int i = 0; i < workGroupTitle.length; i++) {
			WorkListData wld1 = new WorkListData(workGroupTitle[i],
					workGroupIcon[i]);
			m_groupList.add(wld1);

			ArrayList<WorkListData> itemList = new ArrayList<WorkListData>();
			if (i == 0) {
				for (int j = 0; j < workChild_2.length; j++) {
					WorkListData wld2 = new WorkListData(workChild_2[j],
							workChildIcon_2[j]);
					itemList.add(wld2);
				}
			} else if (i == 1) {
				for (int j = 0; j < workChild_2.length; j++) {
					WorkListData wld2 = new WorkListData(workChild_2[j],
							workChildIcon_2[j]);
					itemList.add(wld2);
				}
			} else if (i == 2) {
				for (int j = 0; j < workChild_3.length; j++) {
					WorkListData wld2 = new WorkListData(workChild_3[j],
							workChildIcon_3[j]);
					itemList.add(wld2);
				}
			} else if (i == 3) {
				for (int j = 0; j < workChild_4.length; j++) {
					WorkListData wld2 = new WorkListData(workChild_4[j],
							workChildIcon_4[j]);
					itemList.add(wld2);
				}
			} else if (i == 4) {
				for (int j = 0; j < workChild_5.length; j++) {
					WorkListData wld2 = new WorkListData(workChild_5[j],
							workChildIcon_5[j]);
					itemList.add(wld2);
				}
			}
			// Since i counts up from 0, each add at index i appends, so child lists line up with
			// group positions.
			m_childList.add(i, itemList);
		}

		m_workExpandListAdapter = new WorkListExpandableListAdapter(this,
				m_groupList, m_childList);

		m_workExpandListView = (ExpandableListView) findViewById(R.id.work_list);
		m_workExpandListView.setAdapter(m_workExpandListAdapter);
		// Removing the divider and wiring all four list callbacks to this activity makes the
		// clicks reach onGroupClick and onChildClick.
		m_workExpandListView.setDivider(null);
		m_workExpandListView.setOnGroupClickListener(this);
		m_workExpandListView.setOnChildClickListener(this);
		m_workExpandListView.setOnGroupCollapseListener(this);
		m_workExpandListView.setOnGroupExpandListener(this);
		m_workExpandListAdapter.notifyDataSetChanged();

		// The four layouts act as tabs for sections 0 to 3 and are handled in onClick.
		LinearLayout workLinear1 = (LinearLayout) findViewById(R.id.work_linear1);
		LinearLayout workLinear2 = (LinearLayout) findViewById(R.id.work_linear2);
		LinearLayout workLinear3 = (LinearLayout) findViewById(R.id.work_linear3);
		LinearLayout workLinear4 = (LinearLayout) findViewById(R.id.work_linear4);
		workLinear1.setOnClickListener(this);
		workLinear2.setOnClickListener(this);
		workLinear3.setOnClickListener(this);
		workLinear4.setOnClickListener(this);

		ActionBar actionBar = getActionBar();
		if ( actionBar != null ) {
			actionBar.hide();
		}
		// Starts the store-list request with the progress dialog; the spinner stays at the
		// placeholder until the reply is handled.
		sendReqMySalesOperatingListToServer();
	};

	@Override
	public void onRestart() {
		super.onRestart();
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Group rows and their child rows, shared with the list adapter; onClick clears and refills
	 * them when the section changes.
	 */
	private ArrayList<WorkListData> m_groupList = null;
	private ArrayList<ArrayList<WorkListData>> m_childList = null;

	/**
	 * Only section 1 has children, all in group 4, so only that pair of positions starts a screen;
	 * each child position 0 to 4 starts one stat or history screen with "group". It returns false,
	 * leaving the click unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// 운영매장관리 항목
		if(m_menuSection == 1) {
			Bundle bundle = new Bundle();

			switch( groupPosition) {
				case 4:
					switch( childPosition ) {
						case 0:
						{
							Intent intent = new Intent(this, S3_SpRankingStatActivity.class);
							bundle.putInt("group", m_group);
							intent.putExtras(bundle);
							startActivity(intent);
						}
							break;

						case 1:
						{
							Intent intent = new Intent(this, HeadqSalesStatActivity.class);
							bundle.putInt("group", m_group);
							intent.putExtras(bundle);
							startActivity(intent);
						}
							break;
				
						case 2:
						{
							Intent intent = new Intent(this, HeadqSalesStatCardActivity.class);
							bundle.putInt("group", m_group);
							intent.putExtras(bundle);
							startActivity(intent);
						}
							break;

						case 3: 
						{
							Intent intent = new Intent(this, HeadqProfitStatActivity.class);
							bundle.putInt("group", m_group);
							intent.putExtras(bundle);
							startActivity(intent);
						}
							break;

						case 4:
						{
							Intent intent = new Intent(this, ProviderSupplyHistoryActivity.class);
							bundle.putInt("group", m_group);
							intent.putExtras(bundle);
							startActivity(intent);
						}
							break;
				}
				
				break;
			}

			
		}					
		return false;
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {
	}

	/**
	 * Sections 0 and 3 start one screen whatever group is tapped, while sections 1 and 2 choose by
	 * position. Returning false lets the list expand or collapse the group as usual, so in section
	 * 1 tapping group 4, which has no case here, only opens its five children.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view,
			int groupPosition, long id) {
		Bundle bundle = new Bundle();

		switch( m_menuSection ) {
			case 0:
			{
				Intent intent = new Intent(this, SalesOpenScheduledListActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
			}
				break;

			case 1:
				switch( groupPosition) {
					case 0:
					{
						Intent intent = new Intent(this, S2_OperatingChkListActivity.class);
						bundle.putInt("group", m_group);
						// The whole store lists and the current index are sent, which works
						// because ArrayList is Serializable.
						bundle.putSerializable("splist", (Serializable) m_splist);
						bundle.putSerializable("splistCode", (Serializable) m_splistCode);
						bundle.putInt("curSp", m_curSpSpinnerElmt);
						intent.putExtras(bundle);
						startActivity(intent);
					}
						break;
	
					case 1:
					{
						Intent intent = new Intent(this, QnAListActivity.class);
						bundle.putInt("group", m_group);
						intent.putExtras(bundle);
						startActivity(intent);
					}
						break;
	
					case 2:
					{
						Intent intent = new Intent(this, SalesOperatingListActivity.class);
						bundle.putInt("group", m_group);
						// With no store chosen the index is 0, so the placeholder name and an
						// empty code are sent.
						bundle.putString("sp_name", m_splist.get(m_curSpSpinnerElmt));
						bundle.putString("sp_code", m_splistCode.get(m_curSpSpinnerElmt));
						intent.putExtras(bundle);
						startActivity(intent);
					}
						break;

					case 3: 
					{
						Intent intent = new Intent(this, HeadqOrderLimitListActivity.class);
						bundle.putInt("group", m_group);
						bundle.putString("sp_name", m_splist.get(m_curSpSpinnerElmt));
						bundle.putString("sp_code", m_splistCode.get(m_curSpSpinnerElmt));
						intent.putExtras(bundle);
						startActivity(intent);
					}
						break;
				}
				break;

			case 2:
				switch( groupPosition) {
					case 0: 
					{
						Intent intent = new Intent(this, S2_MyInfoManageSpListActivity.class);
						bundle.putInt("group", m_group);
						intent.putExtras(bundle);
						startActivity(intent);
					}
						break;

					case 1:
					{
						Intent intent = new Intent(this, S2_OperatingSpVisitHistoryActivity.class);
						bundle.putInt("group", m_group);
						intent.putExtras(bundle);
						startActivity(intent);
					}
						break;
	
					case 2:
					{
						Intent intent = new Intent(this, AlarmListManagerActivity.class);
						bundle.putInt("group", m_group);
						intent.putExtras(bundle);
						startActivity(intent);
					}
						break; 

					case 3:
					{
						Intent intent = new Intent(this, CostApprovalHistoryActivity.class);
						bundle.putInt("group", m_group);
						intent.putExtras(bundle);
						startActivity(intent);
					}
						break;
				}
				break;

			case 3:
			{
				Intent intent = new Intent(this, NoticeListActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
			}
				break;
		}
		
		return false;
	}

	/**
	 * Position 0 is ignored, so going back to the placeholder keeps the last store: picking index
	 * 2 and then 0 leaves m_curSpSpinnerElmt at 2.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Spinner sp = (Spinner) arg0;

		switch (sp.getId()) {
			case R.id.operating_spinner_sp:
			{	
				if( position == 0 ) {
					// 아무것도 안함...
				} else if(m_curSpSpinnerElmt == position) {
					// 이전 선택과 같으므로 그냥 리턴함...
				} else {
					m_curSpSpinnerElmt =  position;

				}
			}
				break;

			default:
				break;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * The clicked row's view id is compared, not the list's; the name comes from the adapter
	 * attached at the time, so positions in a filtered list resolve to the right name.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		InputMethodManager imm;

		switch (v.getId()) {
			case R.id.search_list_view:
				// 현재 목록에 표시된 항목 기준으로 이름을 가져옴
				m_searchedName = parent.getItemAtPosition(position).toString();
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(m_ed_keyword.getWindowToken(), 0);	
				
			{
				int i;
				// A linear search from index 1 skips the placeholder, and with duplicate names the
				// first match wins; for example, with the list placeholder, "A", "B", picking "B"
				// stops at i = 2.
				for(i = 1; i<m_splist.size(); i++) {// 0은 패스
					if(m_searchedName.equals(m_splist.get(i)))
						break;						
				}
				
				// i equal to the list size means the loop found no match.
				if(i < m_splist.size()) {
					// Setting the index before setSelection means the selection event that follows
					// sees an unchanged index and does nothing.
					m_curSpSpinnerElmt = i;
					m_spSpinner.setSelection(i);				
				} else {
					Toast.makeText(this, "해당 매장이 리스트에 없습니다",
						Toast.LENGTH_SHORT).show();		
				}
				// The dialog closes whether or not the name was found.
				m_dlgInterface.dismiss();
			}
				break;
	
			default:
				break;
		}
	}

	/**
	 * The search button only opens the dialog; any other view is taken as a tab, and the matching
	 * case rebuilds the group and child lists and sets m_menuSection.
	 */
	@Override 
	public void onClick(View v) {

		if(v.getId() == R.id.search_btn
		  ) {
			showAlertDialog();
			return;
		}

		// 그 외는 업무리스트 영역 메뉴 전환
		int i;
		String[] workGroupTitle = null;  // 바깥 GroupName;
		Integer[] workGroupIcon = null; // 바깥 GroupImage
		// Five empty rows cover the largest section, so the inner loops run zero times for every
		// group except group 4 of section 1, whose row the work_linear2 case fills.
		String[][] workChildTitle = { {}, {}, {}, {}, {}  };
		Integer[][] workChildIcon = { {}, {}, {}, {}, {}  };

		switch(v.getId()) {
			case R.id.work_linear1: //'가맹상담현황'
				m_list_title.setText("가맹상담현황");
				// m_menuSection must be set to match the menu just built, because onGroupClick
				// turns positions into screens through it.
				m_menuSection = 0;

				workGroupTitle = new String[] { "가맹상담현황" }; 
				workGroupIcon = new Integer[] { R.drawable.sv_open_discuss };
			
				m_groupList.clear();
				m_childList.clear();

				for (i = 0; i < workGroupTitle.length; i++) {
					WorkListData wld1 = new WorkListData(workGroupTitle[i], workGroupIcon[i]);
					m_groupList.add(wld1);
					ArrayList<WorkListData> itemList = new ArrayList<WorkListData>();
					for (int j = 0; j < workChildTitle[i].length; j++) {
						WorkListData wld2 = new WorkListData(workChildTitle[i][j], workChildIcon[i][j]);
						itemList.add(wld2);
					}
					m_childList.add(i, itemList);
				}

				// A new adapter over the same lists is attached each time, so the list shows the
				// new section's groups.
				m_workExpandListAdapter = new WorkListExpandableListAdapter(this,
						m_groupList, m_childList);

				m_workExpandListAdapter.notifyDataSetChanged();
				m_workExpandListView.setAdapter(m_workExpandListAdapter);
				break;
		
			case R.id.work_linear2: //'운영매장 관리보고서'
				m_list_title.setText("운영매장 관리");
				m_menuSection = 1;
				
				workGroupTitle = new String[] { "점검보고서", "애로사항 접수", "운영매장 관리보고서", "거래한도,미수현황", "매장별 평가정보" }; 
				workGroupIcon = new Integer[] { R.drawable.sv_checklist, R.drawable.sv_complain, R.drawable.sv_report_mgmt, R.drawable.sv_debt, R.drawable.sv_sp_estimate };
				workChildTitle[4] = new String[]{ "평가순위", "매출현황", "카드매출현황", "수익현황", "수발주현황" }; 
				workChildIcon[4] = new Integer[] { R.drawable.sv_ranking, R.drawable.sales, R.drawable.cardsalebtn, R.drawable.orderlimitchange_btn, R.drawable.prov_orderbtn };
			
				m_groupList.clear();
				m_childList.clear();

				for (i = 0; i < workGroupTitle.length; i++) {
					WorkListData wld1 = new WorkListData(workGroupTitle[i], workGroupIcon[i]);
					m_groupList.add(wld1);
					ArrayList<WorkListData> itemList = new ArrayList<WorkListData>();
					for (int j = 0; j < workChildTitle[i].length; j++) {
						WorkListData wld2 = new WorkListData(workChildTitle[i][j], workChildIcon[i][j]);
						itemList.add(wld2);
					}
					m_childList.add(i, itemList);
				}

				m_workExpandListAdapter = new WorkListExpandableListAdapter(this,
						m_groupList, m_childList);

				m_workExpandListAdapter.notifyDataSetChanged();
				m_workExpandListView.setAdapter(m_workExpandListAdapter);
				break;
				
			case R.id.work_linear3: // '내관리 정보'
				m_list_title.setText("내관리 정보");
				m_menuSection = 2;

				workGroupTitle = new String[] { "관리매장", "매장방문 기록", "나의 일정", "지출결의" }; 
				workGroupIcon = new Integer[] { R.drawable.sv_managed_sp, R.drawable.sv_visit_record, R.drawable.sv_calendar, R.drawable.sv_dispose };
			
				m_groupList.clear();
				m_childList.clear();

				for (i = 0; i < workGroupTitle.length; i++) {
					WorkListData wld1 = new WorkListData(workGroupTitle[i], workGroupIcon[i]);
					m_groupList.add(wld1);
					ArrayList<WorkListData> itemList = new ArrayList<WorkListData>();
					for (int j = 0; j < workChildTitle[i].length; j++) {
						WorkListData wld2 = new WorkListData(workChildTitle[i][j], workChildIcon[i][j]);
						itemList.add(wld2);
					}
					m_childList.add(i, itemList);
				}

				m_workExpandListAdapter = new WorkListExpandableListAdapter(this,
						m_groupList, m_childList);

				m_workExpandListAdapter.notifyDataSetChanged();
				m_workExpandListView.setAdapter(m_workExpandListAdapter);
				break;		

			case R.id.work_linear4: // '공지사항'
				m_list_title.setText("공지사항");
				m_menuSection = 3;

				workGroupTitle = new String[] { "공지사항" }; 
				workGroupIcon = new Integer[] { R.drawable.alarm_btn };
			
				m_groupList.clear();
				m_childList.clear();

				for (i = 0; i < workGroupTitle.length; i++) {
					WorkListData wld1 = new WorkListData(workGroupTitle[i], workGroupIcon[i]);
					m_groupList.add(wld1);
					ArrayList<WorkListData> itemList = new ArrayList<WorkListData>();
					for (int j = 0; j < workChildTitle[i].length; j++) {
						WorkListData wld2 = new WorkListData(workChildTitle[i][j], workChildIcon[i][j]);
						itemList.add(wld2);
					}
					m_childList.add(i, itemList);
				}

				m_workExpandListAdapter = new WorkListExpandableListAdapter(this,
						m_groupList, m_childList);

				m_workExpandListAdapter.notifyDataSetChanged();
				m_workExpandListView.setAdapter(m_workExpandListAdapter);
				break;			

			default:
				break;				
		}
	}

	/**
	 * Copies the store names without the placeholder into both search lists, so list positions are
	 * one lower than spinner indexes; that is why onItemClick matches by name rather than by
	 * position.
	 */
	private void showAlertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout myLayout = (LinearLayout) m_inflater.inflate(
				R.layout.search_item_dialog, null);
		m_ed_keyword = (EditText) myLayout.findViewById(R.id.search_keyword);
 		// Each opening inflates a new layout, so the watcher is attached to a fresh EditText and
 		// earlier text is not kept.
 		m_ed_keyword.setText("");
 		m_ed_keyword.addTextChangedListener(textWatcherInput);

 		int i;
 		m_searchList.clear();
 		m_newSearchList.clear();
 		// Clears the last picked name before the new search.
 		m_searchedName = "";
 		for(i=1; i<m_splist.size(); i++) {
 			m_searchList.add(m_splist.get(i));
 			m_newSearchList.add(m_splist.get(i));
 		}

 		m_lv_searchlist = (ListView) myLayout.findViewById(R.id.search_list);
 		mAdapter = new MenuAdapter( this, R.layout.search_list, m_searchList );
		m_lv_searchlist.setAdapter( mAdapter );
		mAdapter.notifyDataSetChanged();
		
		m_lv_searchlist.setOnItemClickListener( this );
		m_lv_searchlist.setDivider(null); 

		// popup 실행시 키패드 보이게...
		InputMethodManager imm;
		// getSystemService() 를 호출하여 호출할 서비스를 인자로 전달 하면 원하는
		// InputMethodManager 서비스를 불러 올수 있다.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open so typing can start at once.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		builder.setTitle("검색 물품명 입력");
		builder.setIcon(R.drawable.dlg_icon);
		builder.setView(myLayout);
		// builder.show creates and displays the dialog; its handle is kept for onItemClick.
		m_dlgInterface = builder.show();
	}

	/**
	 * Each edit attaches a new adapter: empty text shows all store names again, and any other text
	 * shows only names for which SoundSearcher.matchString with the typed text is true. For
	 * example, with three stores and one match, the list shrinks to one row.
	 */
	TextWatcher textWatcherInput = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			int strLth = 0, i; 
			
			strLth = s.length();
			if( strLth == 0 ) {
				mAdapter = new MenuAdapter( ReportMainActivity.this, R.layout.search_list, m_searchList);
				m_lv_searchlist.setAdapter( mAdapter );
				mAdapter.notifyDataSetChanged();
			} else {			 
				// m_searchList 중 matching 된것만 검색목록에 표시해 줌...
				m_newSearchList.clear();
				for(i = 0; i<m_searchList.size(); i++) {
					String startToken = m_searchList.get(i).toString();

					if( SoundSearcher.matchString( startToken, s.toString() ) ){
						m_newSearchList.add( startToken );
					}
				}

				mAdapter = new MenuAdapter( ReportMainActivity.this, R.layout.search_list, m_newSearchList  );
				m_lv_searchlist.setAdapter( mAdapter );
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	// 운영지원 가맹점 리스트 요청
	public void sendReqMySalesOperatingListToServer()
	{
		// m_cmd is set before start so that the request thread sends the reply to
		// MyOperatingListXmlParsing and mMyOperatingListHandler.
		m_cmd = ReportMainActivity.CMD_MY_CHAINS;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);		
		m_param.put("user", m_mySerial);		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "SV_Get_My_Sales_Operating_SP_List.php", m_param,
				mResHandler, mMyOperatingListHandler);
		serverRequest_insert.start();
				
		// The progress dialog stays open until mMyOperatingListHandler dismisses it.
		m_pDialog = ProgressDialog.show(this, "", "운영지원 가맹점 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	// 가맹점 등록리스트 요청"
	public void sendReqBzEntityListToServer()
	{
		// First step of the two-stage chain; mBzEntityHandler starts the provider request when
		// this reply arrives.
		m_cmd = ReportMainActivity.CMD_GET_CHAINS;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Default_SPInfo.php", m_param,
				mResHandler, mBzEntityHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "매장리스트 읽어오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	// 가맹점 등록리스트 읽기...
	public String BzEntityXmlParsing(HttpEntity resEntity) {
		// Reads the euc-kr XML reply and appends the text of each sp_code, tp_code, sp_name and
		// tp_name element to the member lists. bSet is cleared at each end tag, so text between
		// elements is skipped: in <sp_code>A</sp_code> <sp_name>B</sp_name> only "A" and "B" are
		// kept. An element with no text adds nothing here.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(resEntity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			String tag = "";
			boolean bSet = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// 예를들어 <Your>에서 Your에 해당되는 문자열을 추출합니다.
					tag = xpp.getName();
					bSet = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (bSet == true) {
						// 태그 트리별로 저장해 둠...				
						if (("sp_code").equals(tag)) {
							m_c_code.add(xpp.getText());
						} else if (("tp_code").equals(tag)) {
							m_p_code.add(xpp.getText());
						} else if (("sp_name").equals(tag)) {
							m_c_name.add(xpp.getText());
						} else if (("tp_name").equals(tag)) {
							m_p_name.add(xpp.getText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					bSet = false;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			// On a parse error the stack trace is printed and the lists keep whatever was read
			// before it.
			e.printStackTrace();
		}
		
		// The progress dialog from the sender is closed here, before the result is posted.
		m_pDialog.dismiss();	
				
		// The result reflects only the current stage: "nok" when the store codes are empty while
		// fetching stores, and when the provider codes are empty otherwise.
		if(m_cmd == ReportMainActivity.CMD_GET_CHAINS) {	
			if(m_c_code.size() == 0)
				return "nok";
			return "ok";
		} 
		
		if(m_p_code.size() == 0)
			return "nok";
		
		return "ok";
	}

	// 운영지원 가맹점 리스트 읽기...
	public Bundle MyOperatingListXmlParsing(HttpEntity resEntity)
	{
		// bundle을 이용해서 넘겨준다...
		Bundle bundle = new Bundle();
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> codeList = new ArrayList<String>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(resEntity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			String tag = "";
			boolean bSet = true;
			// bText records whether the open element has produced text, so the end-tag branch can
			// tell an empty element.
			boolean bText = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// 예를들어 <Your>에서 Your에 해당되는 문자열을 추출합니다.
					tag = xpp.getName();
					bSet = true;
					bText = false;
				} else if (eventType == XmlPullParser.TEXT) {
					if (bSet == true) {
						bText = true;
						// 태그 트리별로 저장해 둠...				
						if (("sp_name").equals(tag)) {
							nameList.add(xpp.getText());
						} else if (("sp_code").equals(tag)) {
							codeList.add(xpp.getText());
						} 
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// An element with no text gets an empty value, so names stay paired with codes.
					if (bSet == true && bText == false) {
						if (("sp_name").equals(tag)) {
							nameList.add("");
						} else if (("sp_code").equals(tag)) {
							codeList.add("");
						}
					}
					// Clearing bSet at each end tag keeps text between elements from being taken
					// as a value.
					bSet = false;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any parse error empties both lists, so the bundle gets no keys and the handler shows
			// the no-stores message.
			nameList.clear();
			codeList.clear();
		}
	
		// A key is added only for a non-empty list.
		if(nameList.size() != 0)
			bundle.putStringArrayList("sp_name", nameList);
		if(codeList.size() != 0)
			bundle.putStringArrayList("sp_code", codeList);

		return bundle;
	}
}
