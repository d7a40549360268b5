/*
 * Shows a paged list of periodic orders fetched from a server for the user of the group given in
 * the intent, and lets the user add, rename or delete orders through dialogs. onCreate reads the
 * user's codes and the distributor entities from the local database, then requests the first page;
 * onScroll asks for further pages while the server's total exceeds the rows loaded. Each request
 * goes through ServerRequest to mResHandler, which uses m_cmd, set by the two send methods before
 * starting, to pick the parser and the UI Handler. The list Handler appends rows and advances the
 * start index, while the default Handler reloads from index 0 after an accepted edit. onScroll
 * skips loading while m_lockListView is set, which every list request sets.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChainPeriodicOrderListActivity extends MyBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener,
																	   AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener
{ 
	/**
	 * Command of the request in flight, read in mResHandler to choose the parser and Handler, so
	 * it must be assigned before the request starts; any value other than CMD_GET_PERI_ORDER_LIST
	 * routes to the default parser and Handler.
	 */
	private int m_cmd;
	
	/**
	 * Parallel to m_div1ProvidersCode: entry i here is the name for code i there, so the spinner
	 * shows names and onItemSelected maps a position back to a code.
	 */
	private	List<String>			m_div1Providers;
	private	List<String>			m_div1ProvidersCode;
	
	/**
	 * Taken from the intent extra "group" (default 1); it selects the database user and entities
	 * and, on home, whether ChainActivity (2) or ProviderActivity opens.
	 */
	private int						m_group;
	
	// 정기발주 관련 변수 선언
	private PeriodicOrderListAdapter	m_periodicListAdapter;
	/**
	 * Rows backing the list adapter; a page that starts at index 0 replaces them, any later page
	 * is appended.
	 */
	private ArrayList<PeriodicOrderListData>	m_periodicListData;

	private HnDistApplication m_thisApp;
	
	private TextView		m_prov_V;
	/**
	 * True after an ascending sort by tp_name; each header click flips it and sorts the other way.
	 */
	private boolean			m_sortUp_prov;

	private DBAdapter		m_dbAdapter;
	
	/**
	 * cp_code and my_code of the stored user, sent as cp_code and sp_code with every request.
	 */
	private String			m_cpCode;
	private String			m_myCode;
	private String			m_myName;
	private String			m_myClass;
	
	private ListView 		m_listView;
	private LayoutInflater	m_inflater;
	/**
	 * Row last long-pressed; the edit and delete actions read its idx, tp_code and order_name.
	 */
	private PeriodicOrderListData m_sel_order;
	/**
	 * tp_code sent with edits: the first distributor by default, the spinner choice when adding,
	 * or the selected row's code when editing.
	 */
	private String			m_cur_providerCode;
	
	static final int DIALOG_1					= 1; // 발주서 추가/수정 다이얼로그
	static final int DIALOG_2					= 2; // 정기발주서 항목 선택 다이얼로그

	
	static final int CMD_GET_PERI_ORDER_LIST			= 1;
	static final int CMD_ADD_PROVIDER					= 2;
	static final int CMD_DEL_PROVIDER					= 3;
	
	/**
	 * Latest request; both Handlers call interrupt on it when its response arrives.
	 */
	private ServerRequest				serverRequest_insert = null;
	/**
	 * Shared parameter map; each send method clears and refills it, so only one request's
	 * parameters are held at a time.
	 */
	private HashMap<Object, Object> 	m_param = new HashMap<Object, Object>();	
	/**
	 * Set by a long click so the item click that can follow it is swallowed instead of opening the
	 * order.
	 */
	private boolean 					m_itemlongClick = false;
	private String 						m_action_type = "";

	private int							m_begin = 0;
	/**
	 * Paging state: m_amountAtOnce rows per page, m_maxNoOfLimitList the server's all_count,
	 * m_startIdxForLimitList the next start index. With 20 per page and a total of 45, pages start
	 * at 0, 20 and 40; the last brings 5 rows, the list holds 45 and onScroll stops asking.
	 */
	private boolean						m_lockListView;
	private int							m_amountAtOnce;
	private int							m_maxNoOfLimitList = 0;
	private int							m_startIdxForLimitList = 0;
	
	/** Receiving Server Responses */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>()
	{
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
		{
			// Parsing happens here and the result travels in a Message, so widgets are updated
			// only in the Handlers' handleMessage.
			HttpEntity resEntity = response.getEntity();
			
			Bundle b = new Bundle();
			
			// m_cmd still holds the value set by the send method that started this request.
			if (m_cmd==CMD_GET_PERI_ORDER_LIST) {
				Message msg = mPeriodicOrderListHandler.obtainMessage();
				b.putBundle("resp", PeriodicOrderListXmlParsing(resEntity));
				msg.setData(b);
				mPeriodicOrderListHandler.sendMessage(msg);
			} else {
				Message msg = mDefaultHandler.obtainMessage();
				b.putBundle("resp", DefaultXmlParsing(resEntity));
				msg.setData(b);
				mDefaultHandler.sendMessage(msg);
			}
			// The result is delivered only through the message; the return value is not used for
			// it.
			return null;
		}
	};
	
	/** Handling Server Request - 정기발주 리스트 가져오기 */
	private Handler mPeriodicOrderListHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Dismisses the progress dialog opened by sendReqPeriodicOrderListToServer.
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();
			
			Bundle peri_list = msg.getData().getBundle("resp");
			if (peri_list==null)
			{
				Toast.makeText(ChainPeriodicOrderListActivity.this, "정기발주 리스트가 없습니다", Toast.LENGTH_SHORT).show();
				// 처음 읽기를 요구했는데, 정기발주 리스트가 없는 경우  
				if (m_startIdxForLimitList==0)	{
					m_periodicListData.clear();
					m_lockListView = false;
				}
			}
			else
			{
				// The parser omits any key whose list came out empty, so a missing key means no
				// such tag had text in the response.
				if (peri_list.getStringArrayList("idx")==null || 
					peri_list.getStringArrayList("tp_name")==null ||
					peri_list.getStringArrayList("tp_code")==null ||
					peri_list.getStringArrayList("order_name")==null ||
					peri_list.getStringArrayList("count")==null)
				{
					Toast.makeText(ChainPeriodicOrderListActivity.this, "데이터 없음", Toast.LENGTH_SHORT).show();
					if (m_startIdxForLimitList==0)	{
						m_periodicListData.clear();
						m_lockListView = false;
					}
				}
				else
				{
					// all_count is the server's total number of orders; onScroll compares it with
					// the rows loaded.
					m_maxNoOfLimitList = Integer.parseInt(peri_list.getStringArrayList("count").get(0));
        			
					if (m_startIdxForLimitList==0)
						m_periodicListData.clear();
        			
					// The row count comes from tp_code, and the other lists are read with the same
					// index, so each must hold at least as many entries.
					int n = peri_list.getStringArrayList("tp_code").size();
        			// Start index plus rows received gives the next page's start: start 20 with 20
        			// rows gives 40.
        			m_startIdxForLimitList += n;
        			
					for (int i = 0; i < n; i++) {
						// Constructor order is idx, tp_code, tp_name, order_name, unlike the order
						// of the null checks above.
						m_periodicListData.add(new PeriodicOrderListData(
							peri_list.getStringArrayList("idx").get(i),
							peri_list.getStringArrayList("tp_code").get(i),
							peri_list.getStringArrayList("tp_name").get(i),
							peri_list.getStringArrayList("order_name").get(i)
						));
					}
        			
					m_lockListView = false;
				}
			}
			
			// Runs for every outcome so the view matches the list after a clear as well as after
			// an append.
			m_periodicListAdapter.notifyDataSetChanged();
		}
	};
	
	/** Handling Server Request - 기본 Response */
	private Handler mDefaultHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();
			
			Bundle resp = msg.getData().getBundle("resp");
			// resp is null only when DefaultXmlParsing caught an exception.
			if ( resp != null )
			{
				String result = resp.getString("result");
				String reason = resp.getString("reason");
				
				// An accepted add, edit or delete reloads the list from index 0, replacing all
				// rows.
				if ("true".equals(result))
				{
					Toast.makeText(ChainPeriodicOrderListActivity.this, "요청이 전송되었습니다.", Toast.LENGTH_SHORT).show();
					sendReqPeriodicOrderListToServer(0, m_amountAtOnce);
				}
				else
					Toast.makeText(ChainPeriodicOrderListActivity.this, "요청이 거절되었습니다(" + reason + ").", Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(ChainPeriodicOrderListActivity.this, "요청 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Orders rows by supplier name (tp_name) with String.compareTo; the descending comparator
	 * below swaps the arguments.
	 */
	Comparator<PeriodicOrderListData> m_comparator_up_prov = new Comparator<PeriodicOrderListData>() {
		@Override
		public int compare(PeriodicOrderListData arg0, PeriodicOrderListData arg1) {
			return arg0.m_tp_name.compareTo(arg1.m_tp_name);
		}
	};
	
	Comparator<PeriodicOrderListData> m_comparator_down_prov = new Comparator<PeriodicOrderListData>() {
		@Override
		public int compare(PeriodicOrderListData arg0, PeriodicOrderListData arg1) {
			return arg1.m_tp_name.compareTo(arg0.m_tp_name);
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chain_periodic_order_view);

				m_thisApp = (HnDistApplication) this.getApplication();
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

				m_dbAdapter = new DBAdapter(this);
				m_dbAdapter.open();

				Intent intent = getIntent();
				m_group = intent.getIntExtra("group", 1);
				
				// With no user row for the group, both codes get a fixed value and name and class
				// stay null.
				Cursor c = m_dbAdapter.retrieveUser(m_group);
				if(c.getCount()!=0)
				{
					m_cpCode =	c.getString(c.getColumnIndex("cp_code"));
					m_myCode =	c.getString(c.getColumnIndex("my_code"));
					m_myName =	c.getString(c.getColumnIndex("my_name"));
					m_myClass =	c.getString(c.getColumnIndex("classify"));
					c.close();
				}
				else
				{
					m_cpCode =	"FFFFFF1";
					m_myCode =	"FFFFFF1";
					c.close();
				}

				m_div1Providers = new ArrayList<String>();
				m_div1ProvidersCode = new ArrayList<String>();

				// 데이터베이스로 부터 정보 읽어들이기
				c = m_dbAdapter.retrieveAllBzEntity(m_group);
				// Walks the cursor by count with moveToNext, keeping only entities whose class_e
				// is "1".
				for(int i=0; i<c.getCount(); i++)
				{
					String class_e = c.getString(c.getColumnIndex("class_e"));
					if("1".equals(class_e)) { // 분배자만
						m_div1Providers.add(c.getString(c.getColumnIndex("name")));
						m_div1ProvidersCode.add(c.getString(c.getColumnIndex("code")));
					}
					c.moveToNext();
				}
				// The first distributor's code is the default tp_code until a spinner or row sets
				// another.
				m_cur_providerCode = m_div1ProvidersCode.get(0);
				c.close();
				m_dbAdapter.close();
				
				// 정기주문 리스트 정보 확보 초기화
				m_periodicListData = new ArrayList<PeriodicOrderListData>();
				m_periodicListAdapter = new PeriodicOrderListAdapter(this, m_periodicListData);
				m_listView = (ListView)findViewById(R.id.peri_order_list);
				m_listView.setAdapter(m_periodicListAdapter);
				m_listView.setOnItemClickListener(this);
				m_listView.setOnItemLongClickListener(this);
				m_listView.setOnScrollListener(this);
				m_listView.setDivider(null);
				
				m_prov_V = (TextView) findViewById(R.id.col_peri_order_prov);
				m_prov_V.setOnClickListener(this);
				m_prov_V.setText("공급사\n▼");
				m_sortUp_prov = false;
				
				Button btn = (Button) findViewById(R.id.add_peri_order);
				btn.setOnClickListener(this);
				
				m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				
				// Loads the first page; later pages come from onScroll.
				sendReqPeriodicOrderListToServer(0, m_amountAtOnce);
				m_begin 				= 1;
	}
    
    @Override
	public void onRestart() {
		super.onRestart();
		// Reloads from index 0 so changes made in ChainPeriodicOrderSetActivity show on return.
		sendReqPeriodicOrderListToServer(0, m_amountAtOnce);
	}
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding items, so only the home button reaches
		// onOptionsItemSelected.
		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;
		Bundle bundle = new Bundle();
		switch (item.getItemId()) {
		case android.R.id.home:
			if(m_group==2)
				intent = new Intent(this, ChainActivity.class);
			else 
				intent = new Intent(this, ProviderActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		default:
			return false;
		}
	}

    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, 
											int position, long id) {
    	m_sel_order = (PeriodicOrderListData) parent.getItemAtPosition(position);
    	m_itemlongClick = true;
    	if (m_sel_order != null)
    		showAlertDialog(DIALOG_2, "");
    	// Returning false leaves the event unconsumed, so onItemClick may still fire;
    	// m_itemlongClick makes it return early once.
    	return false;
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (m_itemlongClick) {
			m_itemlongClick = false;
			return;
		}

		Bundle bundle = new Bundle();
		PeriodicOrderListData data = (PeriodicOrderListData) parent.getItemAtPosition(position);
		
		// Opens the order's detail screen with its tp_code, tp_name, idx as order_id, and the
		// group.
		Intent intent = new Intent(this, ChainPeriodicOrderSetActivity.class);
		bundle.putString("tp_code", data.m_tp_code);
		bundle.putString("tp_name", data.m_tp_name);
		bundle.putString("order_id", data.m_idx);
		bundle.putInt("group", m_group);
		intent.putExtras(bundle);
		startActivity(intent);
	}

    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount)
	{
		// Loads the next page only when the server reports more rows, the last item is visible,
		// the list is non-empty and no list request is waiting. With 10 items, 6 visible, a first
		// visible index of 4 or more passes the position test.
		if (m_maxNoOfLimitList > m_periodicListData.size() &&
			firstVisibleItem >= totalItemCount - visibleItemCount && 
			totalItemCount != 0 && 
			m_lockListView == false) 
		{
				Log.d("testTag", "Loading next items");
                sendReqPeriodicOrderListToServer(m_startIdxForLimitList, m_amountAtOnce);
		}
	}
    
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Maps the spinner position to the code at the same index in the parallel list.
		m_cur_providerCode = m_div1ProvidersCode.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v)
	{
	    switch (v.getId()) {
		case R.id.add_peri_order:
			showAlertDialog(DIALOG_1, "add");
			break;
		case R.id.col_peri_order_prov:
			// Sorts only the rows loaded so far; pages loaded afterwards are appended unsorted at
			// the end.
			if (!m_sortUp_prov)
			{
				m_prov_V.setText("공급자\n▲");
				Collections.sort(m_periodicListData, m_comparator_up_prov);
				m_sortUp_prov = true;
			}
			else
			{
				m_prov_V.setText("공급자\n▼");
				Collections.sort(m_periodicListData, m_comparator_down_prov);
				m_sortUp_prov = false;
			}
			m_periodicListAdapter.notifyDataSetChanged();
			break;
		}
	}

	/** Show Dialog Window! */
	private void showAlertDialog(int dialogType, String action_type)
	{
    	// Not cancelable, so these dialogs close only through their buttons.
    	AlertDialog.Builder builder = new AlertDialog.Builder(ChainPeriodicOrderListActivity.this)
									  		.setCancelable(false);

    	switch (dialogType) {
    	case DIALOG_1:
			final LinearLayout linear = (LinearLayout) m_inflater.inflate(R.layout.chain_periodic_order_dialog, null);
	    	final EditText et = (EditText) linear.findViewById(R.id.order_name);
	    	final String at = action_type;
	    	
	    	// For anything but "add", the selected row's name is filled in and selected for
	    	// overwriting.
	    	if (at.equals("add")==false)
	    	{
		    	et.setText(m_sel_order.m_order_name);
	    		et.selectAll();
	    	}
	    	else
	    		et.setText("");
	    	
			Spinner spin = (Spinner) linear.findViewById(R.id.providers);
			spin.setOnItemSelectedListener(this);
			
			// Editing hides the provider row; m_cur_providerCode already holds the row's tp_code,
			// set before this dialog opened. Adding resets the code to match the spinner's
			// position 0.
			if (at.equals("edit")) {
				LinearLayout ll = (LinearLayout) linear.findViewById(R.id.linear_provider);
				ll.setVisibility(View.GONE);
			} else {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.layout.spinner_layout, m_div1Providers);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spin.setAdapter(adapter);
				m_cur_providerCode = m_div1ProvidersCode.get(0);
				spin.setSelection(0);
			}
				
	    	// Forces the soft keyboard up; both buttons hide it again.
	    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    	
	    	builder.setTitle("정기발주 등록");
	    	builder.setIcon(R.drawable.dlg_icon);
	    	builder.setView(linear);
	    	builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
			    	EditText et = (EditText) linear.findViewById(R.id.order_name);
					String order_name = et.getText().toString().trim();
					// Sends the trimmed name with action "add" or "edit"; an empty name is sent as
					// is.
					sendReqEditPeriodicOrderToServer(order_name, at);
	    			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	    	imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	    		 @Override
	    		 public void onClick(DialogInterface dialog, int which) {
	    			EditText et = (EditText) linear.findViewById(R.id.order_name);
	    			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    	    	imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	    		 }
			});
			
	    	builder.show();
	    	break;
    	case DIALOG_2:
    	    // Offers edit, delete with a confirmation dialog, and cancel for the long-pressed row.
    	    builder.setTitle("정기발주(" + m_sel_order.m_order_name + ") 정보 변경");
    	    builder.setIcon(R.drawable.dlg_icon);
    	    builder.setMessage("원하시는 작업을 선택하세요");
    	    builder.setPositiveButton("수정", new DialogInterface.OnClickListener() {
	    		 @Override
	    		 public void onClick(DialogInterface dialog, int which) {
            		// Editing keeps the row's supplier, since the edit dialog hides the spinner.
            		m_cur_providerCode = m_sel_order.m_tp_code;
    	    		showAlertDialog(DIALOG_1, "edit");
	    		 }
    	    })
    	    .setNeutralButton("삭제",new DialogInterface.OnClickListener() {
	    		 @Override
	    		 public void onClick(DialogInterface dialog, int which) {
	    			 
	    			AlertDialog.Builder builder = new AlertDialog.Builder(ChainPeriodicOrderListActivity.this)
	  									  				  .setCancelable(false);
	    	    	builder.setTitle("정기발주(" + m_sel_order.m_order_name + ") 삭제");
	    	    	builder.setIcon(R.drawable.dlg_icon);
	    	    	builder.setMessage("해당 정기발주를 삭제하시겠습니까?");
	    	    	builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    					// Delete sends an empty name with "del"; the row's idx is added
	    					// because the action is not "add".
	    					sendReqEditPeriodicOrderToServer("", "del");
	    				}
	    			})
	    			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	    	    		 @Override
	    	    		 public void onClick(DialogInterface dialog, int which) {
	    	    		 }
	    			});
					builder.show();
	    		 }
    	    })
	    	.setNegativeButton("취소", new DialogInterface.OnClickListener() {
	    		 @Override
	    		 public void onClick(DialogInterface dialog, int which) {
	    		 }
	    	});

		    builder.show();
    		break;
    	}
    }
	
	/** Request periodic order list from server */
    public void sendReqPeriodicOrderListToServer(int start_idx, int at_once)
    {
    	m_cmd = CMD_GET_PERI_ORDER_LIST;
    	// The start index is stored before the request so the Handler can tell a first page (0)
    	// from a later one.
    	m_startIdxForLimitList = start_idx;
    	
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Periodic_Order_List.php", m_param, mResHandler, mPeriodicOrderListHandler);
		// Paging parameters: start_count is the first row to return, count the page size.
		m_param.put("start_count", Integer.toString(start_idx));
		m_param.put("count", Integer.toString(at_once));

		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(ChainPeriodicOrderListActivity.this, "", "정기발주 리스트 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	
		// Set flag for ListVie management
		m_lockListView = true;
    }
    
    public void sendReqEditPeriodicOrderToServer(String order_name, String cmd)
    {
    	// Add, edit and delete share this command, so their responses go to the default parser and
    	// Handler.
    	m_cmd = CMD_ADD_PROVIDER;
    	
		m_param.clear();
		// Every action other than "add" identifies the order by the selected row's idx, so
		// m_sel_order must be set.
		if ("add".equals(cmd) == false) {
			m_param.put("idx", m_sel_order.m_idx);
		}
		
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("tp_code", m_cur_providerCode);
		m_param.put("order_name", order_name);
		m_param.put("cmd", cmd);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Periodic_Order_Edit.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(ChainPeriodicOrderListActivity.this, "", "정기발주 리스트 정보 변경하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
    }

	/** Parsing Server XML Response */
	public Bundle PeriodicOrderListXmlParsing(HttpEntity entity)
	{
		// Collects one list per tag; the list Handler reads entry i of each list as row i.
		Bundle ret = new Bundle();
		ArrayList<String> idx = new ArrayList<String>();
		ArrayList<String> tp_name = new ArrayList<String>();
		ArrayList<String> tp_code = new ArrayList<String>();
		ArrayList<String> order_name = new ArrayList<String>();
		ArrayList<String> count = new ArrayList<String>();
		
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(entity.getContent(), "utf-8");
			
			int eventType = xpp.getEventType();
			String tag_name = "";
			boolean inner_data = false;
			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{			
				if ( eventType == xpp.START_TAG )
				{
					// The last start tag decides which list the next text goes to.
					tag_name = xpp.getName();
					inner_data = true;
					// An empty entry is added at each order_name start tag, so an element without
					// text keeps its slot as "" and the names stay aligned with the other lists.
					if ("order_name".equals(tag_name))
						order_name.add("");
				}
				else if ( eventType == xpp.TEXT )
				{
					// inner_data is cleared at each end tag, so whitespace between elements is not
					// taken as a value of the previous tag.
					if ( inner_data == true )
					{
						if ("idx".equals(tag_name))
							idx.add(xpp.getText());
						else if ("tp_name".equals(tag_name))
							tp_name.add(xpp.getText());
						else if ("tp_code".equals(tag_name))
							tp_code.add(xpp.getText());
						else if ("order_name".equals(tag_name))
							order_name.set(order_name.size() - 1, xpp.getText());
						else if ("all_count".equals(tag_name))
							count.add(xpp.getText());
					}
				}
				else if ( eventType == xpp.END_TAG )
				{
					inner_data = false;
				}
				
				eventType = xpp.next();
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
		// Only non-empty lists are stored, so this method never returns null and the Handler's
		// null checks find the missing tags.
		if (idx.size() != 0)			ret.putStringArrayList("idx", idx);
		if (tp_name.size() != 0)		ret.putStringArrayList("tp_name", tp_name);
		if (tp_code.size() != 0)		ret.putStringArrayList("tp_code", tp_code);
		if (order_name.size() != 0)		ret.putStringArrayList("order_name", order_name);
		if (count.size() != 0)			ret.putStringArrayList("count", count);
		
		return ret;
	}

	/** Parsing Server XML Response */
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		Bundle ret = new Bundle();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(entity.getContent(), "utf-8");

			int eventType = xpp.getEventType();
			String tag_name = "";
			boolean inner_data = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Keeps only the text of result and reason tags; a repeated tag overwrites the
				// earlier value.
				if (eventType == xpp.START_TAG) {
					tag_name = xpp.getName();
					inner_data = true;
				}
				else if (eventType == xpp.TEXT) {
					if (inner_data == true) {
						if ("result".equals(tag_name)) {
							ret.putString(tag_name, xpp.getText());
						}
						else if ("reason".equals(tag_name)) {
							ret.putString(tag_name, xpp.getText());
						}
					}
				}
				else if (eventType == xpp.END_TAG) {
					inner_data = false;
				}

				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or I/O failure returns null, which mDefaultHandler reports as a request
			// error.
			return null;
		}

		return ret;
	}
}
