/*
 * Runs a store's ordering screen. The user picks a supplier, loads that supplier's item list from
 * the server in one of four order types, sets quantities, searches by name or jumps by
 * classification, then picks a delivery date and sends the order. Every server call sets m_cmd and
 * m_param and starts a ServerRequest; mResHandler later parses the XML reply by m_cmd and posts a
 * Bundle to one Handler, which often starts the next call in a chain. Item lists, classifications
 * and the last order are cached in maps keyed by supplier code, and the "2" endpoints only ask
 * whether a cached list changed. m_orderMsgWaitHandler counts minutes while an order-related
 * progress dialog stays open and reports a delay when the count runs out.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;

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

/**
 * One activity instance listens to its own tabs, spinner, list rows, buttons, long clicks and
 * calendar dismissal, so onClick, onItemSelected, onItemClick and onDismiss tell the sources apart
 * by view id or by state. Request state lives in the single fields m_cmd, m_param and
 * serverRequest_insert. mResHandler reads m_cmd when a reply arrives, so m_cmd must still name
 * that request at that moment; starting another request before the reply comes would send the
 * reply to the other command's parser.
 */
public class ChainOrderActivity extends MyBaseActivity 
implements TabHost.OnTabChangeListener, DialogInterface.OnDismissListener, 
AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener, View.OnLongClickListener  {
	/**
	 * Start index given to each classification until a loaded item with that classification is
	 * found; SelPopUp reads it as "no items in this classification" rather than as a list
	 * position.
	 */
	static final int INVALID_VALUE = 9999;
	
	/**
	 * Milliseconds; onClick ignores a click that comes this soon or sooner after the last accepted
	 * one.
	 */
	static final long MIN_CLICK_INTERVAL=600;
	
	static final int DELIVERY_HEADQ_DIRECT=0; 
	static final int DELIVERY_QUICK=1; 
	static final int DELIVERY_OTHER_TRANS=2; 
	
    /**
     * Tags kept in m_cmd so mResHandler can pick the parser and Handler for a reply. A value
     * without its own branch there, such as CMD_SEND_ORDER and the two CMD_HAVE_ORDER_TODAY
     * values, falls to DefaultXmlParsing and mDefaultHandler.
     */
    static final int CMD_GET_ITEMS_CLASSIFY = 1;
    static final int CMD_GET_ITEMS = 2;
    
    static final int CMD_SEND_ORDER = 3;
    
    static final int CMD_GET_PERI_ORDER_LIST = 4;
    
    static final int SET_CHECK_PDLIST_CHANGE = 7;
    
    /**
     * Both ask the same endpoint whether an order exists today; mDefaultHandler then loads items
     * after the plain one, and clears every cache and reloads after the RECOLLECT one.
     */
    static final int CMD_HAVE_ORDER_TODAY = 10;
    static final int CMD_HAVE_ORDER_TODAY_RECOLLECT = 11;
           
    /**
     * Codes read from the user row in onCreate and sent as cp_code and sp_code with most requests.
     */
    private String m_cpCode;   
	private String m_myCode;
	private String m_loginReason;
	
    private Context m_context;
    private HnDistApplication m_thisApp;
    
	/**
	 * The request most recently started; each response Handler interrupts it first when its reply
	 * arrives.
	 */
	private ServerRequest serverRequest_insert = null;
    /**
     * One parameter map reused by every request. Each request method clears it before filling it,
     * so it only holds the fields of the latest request.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

    /**
     * Lines for the confirm dialog and the order send: first the items with a nonzero quantity,
     * then three summary rows (sum, tax, grand total). This is why several methods use size() - 3
     * as the number of order lines.
     */
    private ArrayList<ItemListData> m_orderItems = new ArrayList<ItemListData>();
    
    /**
     * Supplier names shown in the spinner, with their codes at the same positions in
     * m_div1ProvidersCode; a spinner position indexes both lists.
     */
    private List<String> m_div1Providers;
    private int m_curDiv1SpinnerElmt=0;
    private List<String> m_div1ProvidersCode;
    private int m_curDiv2SpinnerElmt=0;
    /**
     * Group id from the launching intent; it selects the user and supplier rows in the local
     * database and is passed on to the activities opened from the menu.
     */
    private int m_group;
     
    private Spinner m_spinner;
    private LayoutInflater m_inflater; 

    private ArrayAdapter<String> m_adapter1;
    
    private ListView m_div1ListView;
    private  int m_curSpinner;
    private int m_curDiv1Classify;
    private ArrayList<ItemListData> m_emptyData;
    private ChainOrderItemListAdpater m_itemAdapter;
    static final int DIALOG_1 = 1;
    static final int DIALOG_2 = 2;
    static final int DIALOG_3 = 3;
    static final int DIALOG_4 = 4;
   

    private  int m_cmd;
    private  int m_dialogType;
    
    private int m_curOrderType;

    /**
     * Item whose quantity the DIALOG_1 dialog edits; set by a click on a row of the item list.
     */
    private ItemListData m_selItem;
     
    /**
     * Item lists cached per supplier code, one map each for the BASIC, PREV, STAT and PERIODIC
     * order types; the periodic map is keyed by supplier code plus periodic list idx. A null value
     * or absent key makes reqPDListToServer ask for the full list instead of the change check.
     */
    private HashMap<String, ArrayList<ItemListData>> m_tpItemMap; 
    private HashMap<String, ArrayList<ItemListData>> m_tpItemPrevMap; 
    private HashMap<String, ArrayList<ItemListData>> m_tpItemStatMap; 
    
    private HashMap<String, ArrayList<ItemListData>> m_tpItemPeriMap; 
    /**
     * Lines of the last order per supplier code, holding only item code and quantity.
     * compareOrderList checks a new order against it, and onItemSelected fetches it only when the
     * supplier has no entry yet.
     */
    private HashMap<String, ArrayList<ItemListData>> m_tpPrevOrderMap; 

    
    private DBAdapter m_dbAdapter;

    private int m_curTab = 0;
    private int[] m_firstTab = {0, 0, 0};

    private String[] m_itemClassifyStr;
    private Integer[] m_itemClassifyIdx;
    /**
     * Classification names per supplier code and, at the same positions, the list index where each
     * classification starts. mItemHandler fills the index arrays in place.
     */
    private HashMap<String, String[]> m_tpItemClassifyStrMap; 
    private HashMap<String, Integer[]> m_tpItemClassifyIdxMap; 

    /**
     * Item list on screen. It is the same list object as the cache map's entry for the current
     * type, so quantity edits made through it stay in the cache.
     */
    private ArrayList<ItemListData> m_itemData;
   
    static final int GET_PREV_ORDER = 9;
    
    static final int ORDER_TYPE_BASIC = 1;
    static final int ORDER_TYPE_PREV = 2;
    static final int ORDER_TYPE_STAT = 3;
    static final int ORDER_TYPE_PERIODIC = 4;
    private TextView m_order_basic;
    private TextView m_order_prev;
    private TextView m_order_stat;
    private TextView m_order_periodic;
    
    private String m_curTpCode;
    private ArrayList<PeriodicOrderListData> m_periodicListData;
    private int m_curPeriodicOrder = 0;
    private String[] m_periodicListStr;

    /**
     * 0 when the last product-list request asked for the full list, 1 when it used a "2" endpoint
     * that only reports changes; mItemHandler uses it to decide how much cache to drop.
     */
    private int m_get_pdlist_type;
    
    static final int GET_SW_VERSION = 6;
    /**
     * versionCode of the installed package, compared with the server's version number in
     * mGetVersionHandler.
     */
    private int m_version;
    
    /**
     * Set by showErrorDialog for an er01 reply, so that the dialog's OK button reloads the product
     * list.
     */
    private boolean m_reload = false;
    
    /**
     * Set when a change-check reply carried a new list; mItemHandler then reports the change with
     * setCheckPDListChangeToServer and clears it.
     */
    private boolean m_pdlist_changed=false;
    
    /**
     * m_orderDialog_popup stays true from opening the delivery calendar until the order flow ends
     * or is cancelled; m_deliveryDialog_popup guards onClick against starting a second calendar
     * during the call.
     */
    private boolean m_orderDialog_popup=false;
    private boolean m_deliveryDialog_popup=false;
    private int m_deliveryMethod=-1;
    /**
     * Chosen delivery date as the calendar returns it, split on dots in onDismiss; an empty string
     * means none is chosen yet.
     */
    private String m_deliveryDate="";
    
    /**
     * Weekday indexes on which each supplier takes no deliveries, taken from the week tags of the
     * item reply and read back in onDismiss and mItemHandler.
     */
    private HashMap<String, Integer[]> m_tpOffDaysMap = new HashMap<String, Integer[]>();

    /**
     * m_offDays is the current supplier's array; m_dayWeekBg holds the seven weekday views'
     * original backgrounds, captured once so that marked days can be reset.
     */
    private Integer[] m_offDays;
    private TextView[] m_dayWeek = new TextView[7];
    private Drawable[] m_dayWeekBg;

    /**
     * Uptime of the last accepted click, for the MIN_CLICK_INTERVAL check.
     */
    private long mLastClickTime=0;

    /**
     * m_orderMsgCnt counts the ticks of m_orderMsgWaitHandler; once it passes m_orderMsgWaitingCnt
     * the wait is treated as a delayed reply.
     */
    private int m_orderMsgCnt = 0;
    private int m_orderMsgWaitingCnt = 2;
    private CalendarDialog m_calendar;
    
    /**
     * Loads the user's codes and the supplier list from the local database for the intent's group,
     * then wires the tabs, spinner, list, search and save controls. No server call starts here;
     * item loading begins when the spinner reports a selection or a tab is clicked.
     */
    @Override
     public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chain_order_view2);
		m_context = this;
		
		m_thisApp = (HnDistApplication) getApplication();
		
		m_tpItemClassifyStrMap = m_thisApp.getTpItemClassifyStrMap();
		m_tpItemClassifyIdxMap = m_thisApp.getTpItemClassifyIdxMap();
		m_tpItemMap = m_thisApp.getTpItemMap();
		m_tpItemPrevMap = m_thisApp.getTpItemPrevMap();
		m_tpItemStatMap = m_thisApp.getTpItemStatMap();
		m_tpItemPeriMap = m_thisApp.getTpItemPeriMap();
		m_tpPrevOrderMap = m_thisApp.getTpPrevOrderMap();
		
		m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();
        
        // Defaults to group 1 when the intent has no such extra.
        m_group = getIntent().getIntExtra("group", 1);
		Cursor c1 = m_dbAdapter.retrieveUser(m_group);
        // With no user row for the group, both codes take the fixed value below, so requests still
        // carry a code.
        if (c1.getCount() != 0) {
        	m_cpCode = c1.getString(c1.getColumnIndex("cp_code")); 
        	m_myCode = c1.getString(c1.getColumnIndex("my_code")); 
        	c1.close();
        }
        else {
        	m_cpCode = "FFFFFF1";
        	m_myCode = "FFFFFF1";
        	c1.close();
        }
        m_dbAdapter.close();
		        
        // Start in the basic order type, with the supplier spinner as the source of the current
        // supplier.
        m_curSpinner = R.id.div1Providers;
        m_cmd=CMD_GET_ITEMS;
 
        m_order_basic = (TextView)findViewById(R.id.order_basic);
        m_order_prev = (TextView)findViewById(R.id.order_prev);
        m_order_stat = (TextView)findViewById(R.id.order_stat);
        m_order_periodic = (TextView)findViewById(R.id.order_periodic);
        
        m_order_basic.setOnClickListener(this);
        m_order_prev.setOnClickListener(this);
        m_order_stat.setOnClickListener(this);
        m_order_periodic.setOnClickListener(this);
	
        // The basic tab starts highlighted, matching m_curOrderType.
        m_order_basic.setBackgroundResource(R.drawable.text_bg5_sel);
        m_order_prev.setBackgroundResource(R.drawable.text_bg);
        m_order_stat.setBackgroundResource(R.drawable.text_bg);
        m_order_periodic.setBackgroundResource(R.drawable.text_bg);
        m_curOrderType = ORDER_TYPE_BASIC;	
        
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 1차 공급처 스피너 셋업 및 아이템 창구 셋업 
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        m_div1Providers = new ArrayList<String>();
        m_div1ProvidersCode = new ArrayList<String>();
        m_dbAdapter.open();
        Cursor c = m_dbAdapter.retrieveAllBzEntity(m_group);
 		// Reads each row into the parallel name and code lists, so spinner position j maps to code
 		// j.
 		for (int j = 0; j < c.getCount(); ++j) {
 			m_div1Providers.add(c.getString(c.getColumnIndex("name")));
 			m_div1ProvidersCode.add(c.getString(c.getColumnIndex("code")));
 			c.moveToNext();
 		}
 		c.close();
        m_dbAdapter.close();
 		// Empty until a periodic list reply fills it; several methods check its size before they
 		// use m_curPeriodicOrder.
 		m_periodicListData = new ArrayList<PeriodicOrderListData>();
 		getProvidersAndItems();
        
        m_inflater = (LayoutInflater)getSystemService
    		  (Context.LAYOUT_INFLATER_SERVICE);

        TextView div1ItemClassify = (TextView)findViewById(R.id.div1ItemClassify);
        div1ItemClassify.setOnClickListener(this);
        div1ItemClassify.setOnLongClickListener(this);
        
        ImageView img_button = (ImageView)findViewById(R.id.search_btn);
        img_button.setOnClickListener(this);

    	Button div1Save = (Button)findViewById(R.id.div1Save);
    	div1Save.setOnClickListener(this);
	    
	    // Index 0 is the Sunday view through 6 for Saturday; off-day numbers from the server index
	    // this array directly.
	    m_dayWeek[0] = (TextView)findViewById(R.id.sunday); 
	    m_dayWeek[1] = (TextView)findViewById(R.id.monday); 
	    m_dayWeek[2] = (TextView)findViewById(R.id.tuesday); 
	    m_dayWeek[3] = (TextView)findViewById(R.id.wednesday); 
	    m_dayWeek[4] = (TextView)findViewById(R.id.thursday); 
	    m_dayWeek[5] = (TextView)findViewById(R.id.friday); 
	    m_dayWeek[6] = (TextView)findViewById(R.id.saturday); 
	        	
    }
    
    /**
     * Each return to the screen checks the app version first; a current version leads to the
     * today-order check and then a full cache reload through itemRecollect.
     */
    @Override
    public void onRestart() {
    	super.onRestart();
    	appVersionCheck_and_itemRecollect();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override
	public void onTabChanged(String tabId) {
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater infater = getMenuInflater();
        infater.inflate(R.menu.action_drop_down_navi, menu);
        return true;
    }
    
    /**
     * Home goes to ChainActivity and sub_menu1 to ChainPeriodicOrderListActivity, both with the
     * group id; other ids return false so that the framework handles them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent myIntent; // 화면 전환을 위한 intent 선언
        Bundle bundle = new Bundle();
        
        switch (item.getItemId()) {
        case android.R.id.home:
        	myIntent = new Intent(this, ChainActivity.class);
        	bundle.putInt("group", m_group);
        	myIntent.putExtras(bundle);
        	
        	startActivity(myIntent);
            break;
        case R.id.sub_menu1:
            // Toast duration 0 is Toast.LENGTH_SHORT; the other toasts in this class use 0 and 1
            // the same way.
            Toast.makeText(this, "정기발주 수정", 0).show();
        	myIntent = new Intent(this, ChainPeriodicOrderListActivity.class);
        	bundle.putInt("group", m_group);
        	myIntent.putExtras(bundle);
        	
        	startActivity(myIntent);
            break;
        default:
            return false;
        }
        return true;
    }
    
    /**
     * Binds the supplier names to the spinner and starts the item list on an empty adapter, so the
     * screen shows no items until the first item reply.
     */
    private void getProvidersAndItems() {
    	m_spinner = (Spinner)findViewById(R.id.div1Providers);
    	m_adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_layout, m_div1Providers);
		m_adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinner.setAdapter(m_adapter1);
		m_spinner.setOnItemSelectedListener(this);
    	
		m_emptyData = new ArrayList<ItemListData>();
		m_itemAdapter = new ChainOrderItemListAdpater(this, m_emptyData);
		
    	m_curDiv1Classify = 0;

    	m_div1ListView = (ListView)findViewById(R.id.itemlist1);
    	m_div1ListView.setAdapter(m_itemAdapter);
    	m_div1ListView.setOnItemClickListener(this);
    	m_div1ListView.setDivider(null);
    }

    /**
     * Reads the installed versionCode, then asks the server for the current version;
     * mGetVersionHandler decides between opening the store page and the today-order recheck.
     */
    public void appVersionCheck_and_itemRecollect() {
    	// A pending request's reply is handled first; no version request is started over it.
    	if (m_pDialog != null && m_pDialog.isShowing())
    		return;
   		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(
					this.getResources().getString(R.string.PACKAGE_NAME), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		m_version = pi.versionCode;

		//////////////////////////////////////////////////////////////////
		// Server 통신
		///////////////////////////////////////////////////////////////////
		m_cmd = GET_SW_VERSION;
    	m_param.clear();
    	serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_App_Version2.php", m_param, mResHandler, mGetVersionHandler);
		serverRequest_insert.start();
	}
    
    /**
     * Drops every cached item list and classification, then refetches the classification for the
     * spinner's supplier; mItemClassifyHandler continues with reqPDListToServer. m_tpPrevOrderMap
     * is not cleared here, so the last order stays cached through the reload.
     */
    public void itemRecollect() {
        m_tpItemMap.clear();	
        m_tpItemPrevMap.clear();
        m_tpItemStatMap.clear();
        m_tpItemPeriMap.clear();
        m_tpItemClassifyStrMap.clear();	
        m_tpItemClassifyIdxMap.clear();	
		
    	m_cmd = CMD_GET_ITEMS_CLASSIFY;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);

		if (m_curSpinner == R.id.div1Providers) {
			m_param.put("tp_code", m_div1ProvidersCode.get(m_curDiv1SpinnerElmt));
			m_curTpCode = m_div1ProvidersCode.get(m_curDiv1SpinnerElmt);
		} 
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_My_PDDiv.php", m_param, mResHandler, mItemClassifyHandler);
		serverRequest_insert.start();
    }
    
    /**
     * Same request as haveOrderToday but tagged RECOLLECT, so mDefaultHandler follows it with
     * itemRecollect instead of takePDListToServer.
     */
    public void haveOrderTodayRecollect() {
		m_cmd = CMD_HAVE_ORDER_TODAY_RECOLLECT;
    	m_param.clear();
    	m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("tp_code", m_curTpCode);
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_SP_Order_Today.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(m_context, "",
				"주문을 전송하는 중...");
		// removeMessages drops any pending tick so only one wait chain counts. The count is reset
		// after posting, which still works because the tick runs only after this code returns to
		// the main loop.
		m_orderMsgWaitHandler.removeMessages(0);
		m_orderMsgWaitHandler.sendEmptyMessage(0);
    	m_orderMsgCnt=0;
    }


    /**
     * Fetches the supplier's last order; mPrevOrderListHandler stores it and then calls
     * haveOrderToday, which continues the load chain.
     */
    public void  reqPrevOrderListToServer() {
		m_cmd = GET_PREV_ORDER;
    	m_param.clear();
    	m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("tp_code", m_curTpCode);
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Prev_Order_List.php", m_param, mResHandler, mPrevOrderListHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(m_context, "", 
		"직전발주리스트를 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt=0;
    }
    
    /**
     * Starts the item-list request for the current order type and supplier. With no cached list it
     * asks the full endpoint (type 0); with one it asks the "2" endpoint, which may answer
     * "already" to keep the cache, and mItemHandler reads m_get_pdlist_type to tell the two cases
     * apart.
     */
    public void reqPDListToServer() {
		m_cmd = CMD_GET_ITEMS;
    	m_param.clear();
    	m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		if (m_curSpinner == R.id.div1Providers) {
			m_param.put("tp_code", m_div1ProvidersCode.get(m_curDiv1SpinnerElmt));
		} 
		
		// 이미 받은 리스트가 있으면 "2" 버전으로 변동 여부만 요청함
		if (m_curOrderType == ORDER_TYPE_PERIODIC) {
			// With no periodic lists nothing is sent and no progress dialog opens, although m_cmd
			// and m_param have already been changed.
			if (m_periodicListData.size() == 0) return;			
			m_param.put("list_idx", m_periodicListData.get(m_curPeriodicOrder).m_idx);
			// Periodic lists are cached per supplier and list: supplier code T with list idx 7
			// gives the key "T7".
			if (m_tpItemPeriMap.get(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx) == null) {
				serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_My_PDList_Periodic.php", m_param, mResHandler, mItemHandler);
				m_get_pdlist_type=0;
			} else {
				serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_My_PDList_Periodic2.php", m_param, mResHandler, mItemHandler);
				m_get_pdlist_type=1;
			}
		} else if (m_curOrderType == ORDER_TYPE_PREV){
			if (m_tpItemPrevMap.get(m_curTpCode) == null) {
				serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_My_PDList_Prev.php", m_param, mResHandler, mItemHandler);
				m_get_pdlist_type=0;
			} else {
				serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_My_PDList_Prev2.php", m_param, mResHandler, mItemHandler);
				m_get_pdlist_type=1;
			}
		} else {
			if (m_tpItemMap.get(m_curTpCode) == null) {
				serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_My_PDList.php", m_param, mResHandler, mItemHandler);
				m_get_pdlist_type=0;
			} else {
				serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_My_PDList2.php", m_param, mResHandler, mItemHandler);
				m_get_pdlist_type=1;
			}

		}
		serverRequest_insert.start();
		
        m_pDialog = ProgressDialog.show(m_context, "", 
		"품목리스트를 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt=0;

    }
    
    /**
     * In periodic mode the supplier follows the chosen periodic list, so a manual change is
     * reverted with a toast. Otherwise the new supplier becomes current; if its last order is not
     * cached yet that is fetched first, and both paths reach haveOrderToday and then the item
     * list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
    		long id) {
    	if (m_curOrderType == ORDER_TYPE_PERIODIC) { 
    		if (m_curDiv1SpinnerElmt != position) {
    			Toast.makeText(this,"정기발주에서는 공급사만 별도 선택할 수 없습니다",0).show();
    			m_spinner.setSelection(m_curDiv1SpinnerElmt); 
    		}
    		return;
    	}
		m_curSpinner = parent.getId();
		if (m_curSpinner == R.id.div1Providers) {
			m_curDiv1SpinnerElmt = position;
			m_curTpCode=m_div1ProvidersCode.get(m_curDiv1SpinnerElmt); 
		}
		if (m_tpPrevOrderMap.get(m_curTpCode) == null) {
    		reqPrevOrderListToServer();
        } else {
    		haveOrderToday();
        }
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

	/**
	 * Serves two lists: rows of the search dialog, recognised by the search_list_view id of the
	 * clicked row view, and rows of the item list, which open the quantity dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (view.getId() == R.id.search_list_view) {
			m_searchedName = parent.getItemAtPosition(position).toString();
			InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(m_ed_keyword.getWindowToken(), 0);
			int idx, i, elmtSize;
			// Linear search for the first item whose name equals the chosen text; i ends at
			// elmtSize when none matches, e.g. 12 items and no match leave idx at 12 and take the
			// toast branch.
			elmtSize = m_itemData.size();
			for (i=0; i < elmtSize; ++i) {
				String name = m_itemData.get(i).getItemName();
				if (m_searchedName.equals(name)) {
					break;
				}
			}
			idx = i;

			if (idx < elmtSize) {
				// Only the found item is flagged as searched, so the adapter can mark it, and the
				// list scrolls to put it at the top.
				for (i=0; i < elmtSize; ++i) {
					if (i == idx) {
						m_itemData.get(i).setSearched(true);
					} else {
						m_itemData.get(i).setSearched(false);
					}
				}

				m_itemAdapter.notifyDataSetChanged();

				if ( m_curSpinner == R.id.div1Providers) {
					m_div1ListView.setSelectionFromTop(idx, 0);
				} 
			} else {
				Toast.makeText(this,"해당 물품이 리스트에 없습니다",0).show();
			}
			// The search dialog closes whether or not the name was found.
			m_dlgInterface.dismiss();
			return;
		}

		// A row without data does not open the quantity dialog.
		ItemListData itemInfo = (ItemListData)parent.getItemAtPosition(position);
		m_selItem = itemInfo;
		if (m_selItem != null)
        	showAlertDialog(DIALOG_1);
	}
    


	/**
	 * Order-type tabs switch m_curOrderType, move the highlight and reload through
	 * takePDListToServer; the classification label and search icon open their popups. The only
	 * other view using this listener, the save button, reaches the default branch and opens the
	 * delivery calendar.
	 */
	@Override
	public void onClick(View v) {
	    long currentClickTime=SystemClock.uptimeMillis();
	    // Example: an accepted click at 1000 ms and the next at 1500 give 500, which is not above
	    // 600, so it is ignored without moving mLastClickTime; a third click at 1700 is measured
	    // from 1000 (700) and accepted.
	    long elapsedTime=currentClickTime-mLastClickTime;
	    
	    // 연속 클릭 방지
	    if(elapsedTime<=MIN_CLICK_INTERVAL)
	        return;
	    mLastClickTime=currentClickTime;
	    
	    if (v.getId() == R.id.div1ItemClassify) {
			SelPopUp("품목 분류", m_itemClassifyStr, m_curDiv1Classify);
	    } else if (v.getId() == R.id.search_btn) {
			showAlertDialog(DIALOG_3);
	    }	else {
	    
	    switch(v.getId()) {
	    case R.id.div1ItemClassify:
			SelPopUp("품목 분류", m_itemClassifyStr, m_curDiv1Classify);
	    	break;

	    case R.id.search_btn:
	    	showAlertDialog(DIALOG_3);
	    	break;

	    case R.id.order_basic:
	    	m_order_basic.setBackgroundResource(R.drawable.text_bg5_sel);
	    	m_order_prev.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_stat.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_periodic.setBackgroundResource(R.drawable.text_bg5);
	    	m_curOrderType = ORDER_TYPE_BASIC;	
	    	takePDListToServer();
	    	break;
	    case R.id.order_prev:
	    	m_order_basic.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_prev.setBackgroundResource(R.drawable.text_bg5_sel);
	    	m_order_stat.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_periodic.setBackgroundResource(R.drawable.text_bg5);
	    	m_curOrderType = ORDER_TYPE_PREV;	
	    	takePDListToServer();
	    	break;
	    case R.id.order_stat:
	    	m_order_basic.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_prev.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_stat.setBackgroundResource(R.drawable.text_bg5_sel);
	    	m_order_periodic.setBackgroundResource(R.drawable.text_bg5);
	    	m_curOrderType = ORDER_TYPE_STAT;	
	    	takePDListToServer();
	    	break;
	    case R.id.order_periodic:
	    	m_order_basic.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_prev.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_stat.setBackgroundResource(R.drawable.text_bg5);
	    	m_order_periodic.setBackgroundResource(R.drawable.text_bg5_sel);
	    	m_curOrderType = ORDER_TYPE_PERIODIC;
	    	
	    	// With no periodic lists loaded yet, the item list is emptied first so items of
	    	// another type are not shown while the list of periodic orders loads.
	    	if (m_periodicListData.size() == 0) {
	    		m_itemAdapter = new ChainOrderItemListAdpater(this, m_emptyData);
	    		m_div1ListView.setAdapter(m_itemAdapter);
	    		m_itemAdapter.notifyDataSetChanged();
	    	}
	    	sendReqPeriodicOrderListToServer();
	    	break;
	    
 	    default:
	    	// DeliveryPopUp clears m_deliveryDialog_popup at its start, so this flag only blocks
	    	// re-entry during the call; m_orderDialog_popup is the guard that lasts.
	    	if (!m_deliveryDialog_popup) {
	    		m_deliveryDialog_popup = true;
		    	DeliveryPopUp();
	    	}
	    	break;
	    }
	    
	    }
		
	}

	@Override
	public boolean onLongClick(View v) {
		showAlertDialog(DIALOG_3);
		return true;
	}
	/**
	 * The search dialog's keyword field and handle, kept so onItemClick can hide the keyboard and
	 * dismiss the dialog.
	 */
	private EditText m_ed_keyword;
	private DialogInterface m_dlgInterface;
	
	
	/**
	 * m_searchList holds every item name of the open search dialog; m_newSearchList holds the
	 * names that match the typed text.
	 */
	ArrayList<String> m_searchList  = new ArrayList<String>();
	ArrayList<String> m_newSearchList  = new ArrayList<String>();
	ListView m_lv_searchlist;
	MenuAdapter mAdapter;
	private String m_searchedName;
	
    /**
     * Rebuilds the search list on each edit. Empty text shows every name; otherwise only names
     * that SoundSearcher.matchString accepts for the typed text are kept, and a new MenuAdapter
     * over the refilled list is set each time.
     */
    TextWatcher textWatcherInput = new TextWatcher() {
    	@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {  
				mAdapter = new MenuAdapter(ChainOrderActivity.this, R.layout.search_list, m_searchList);
				m_lv_searchlist.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}  
			else
			{
				m_newSearchList.clear(); 

				for( int i=0; i < m_searchList.size(); i++ ) {  
					String searchingTxt = m_searchList.get(i).toString();  
					if (SoundSearcher.matchString(searchingTxt,s.toString())) 
					{  
						m_newSearchList.add(searchingTxt); 
					}  
				}  
				mAdapter = new MenuAdapter(ChainOrderActivity.this, R.layout.search_list, m_newSearchList);
				m_lv_searchlist.setAdapter(mAdapter);  
				mAdapter.notifyDataSetChanged(); 
			}  
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Runs when the delivery calendar closes and checks the chosen date. Every rejection shows a
	 * toast and clears m_orderDialog_popup, so the save button can open the calendar again. Only
	 * an accepted date opens the dialog in m_dialogType, which DeliveryPopUp set to the order
	 * confirm dialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		
		// 달력의 day가 클릭되어 달력 dialog가 종료되는 event.

		CalendarDialog dialog = (CalendarDialog) dialogInterface;
		m_deliveryDate = dialog.getStartDate();
		if (m_deliveryDate == null) {
			Toast.makeText(this, "납기일을 먼저 선택하여야 합니다", 0).show();
			m_orderDialog_popup = false;
			return;
		}
		if ("".equals(m_deliveryDate)) {
			Toast.makeText(this, "납기일을 먼저 선택하여야 합니다", 0).show();
			m_orderDialog_popup = false;
			return;
		}
		
    	// Subtracting one turns the calendar's 1-based weekday into the 0-based numbering stored
    	// in m_offDays.
    	int dayIdx = dialog.getStartDayOfWeek() - 1;
		
		// Off days come from the latest item reply for this supplier; with none cached, every
		// weekday passes.
		m_offDays = m_tpOffDaysMap.get(m_curTpCode);

		if (m_offDays != null) {
	    	for (int j=0; j<m_offDays.length; ++j) {
	    		if (m_offDays[j] == dayIdx) {  //해당요일은 납품 금지
	    			Toast.makeText(this, "해당요일은 납품이 불가능합니다. 다른 날짜를 선택해 주세요", 1).show();
	    			m_orderDialog_popup = false;
	    			return;
	    		}
	    	}
		}
		
		long diff_days;
		Calendar now = Calendar.getInstance();

		String month;
		String day;
		// Month and day are padded to two digits so todayStr has the yyyyMMdd form, e.g. month 3
		// and day 7 give the year followed by 0307.
		if (now.get(Calendar.MONTH)+1 < 10) {
			month = "0" + Integer.toString(now.get(Calendar.MONTH) + 1);
		} else {
			month = Integer.toString(now.get(Calendar.MONTH) + 1);
		}
		if (now.get(Calendar.DAY_OF_MONTH) < 10) {
			day = "0" + Integer.toString(now.get(Calendar.DAY_OF_MONTH)); 
		} else {
			day = Integer.toString(now.get(Calendar.DAY_OF_MONTH));
		}
		String todayStr = Integer.toString(now.get(Calendar.YEAR)) + month + day;
 
		// The calendar date is read as three dot-separated parts in year, month, day order and
		// joined into the same yyyyMMdd form. Both strings then compare as integers, because for
		// digit strings of equal length numeric order is date order.
		String[] dstr = m_deliveryDate.split("\\.");
		String selStr = dstr[0]+dstr[1]+dstr[2];
		int today = Integer.parseInt(todayStr); 
		int delivery = Integer.parseInt(selStr);
		// Past dates and today are rejected; a later date passes, except in the next-day case
		// below.
		if (today > delivery) {
			Toast.makeText(this, "납품일이 금일 이전일입니다. 다른 날짜를 선택해 주세요", 1).show();
			m_orderDialog_popup = false;
			return;
		} else if (today == delivery) {
			Toast.makeText(this, "발주당일 납품은 불가합니다. 다른 일자를 선택하세요.", 1).show();
			m_orderDialog_popup = false;
			return;
		} else {
			diff_days = diffOfDate(todayStr, selStr);
			// A next-day delivery is refused once the current hour is 12 or later: an order at
			// 12:05 for tomorrow must pick another date, while one at 11:59 passes.
			if ((diff_days == 1) ) {
		        long mNow = System.currentTimeMillis();
		        Date mReDate = new Date(mNow);
		        SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm:ss");
		        String mCurrent = mFormat.format(mReDate);
		        
		        String[] tokens = mCurrent.split(":");
		        if (Integer.parseInt(tokens[0]) >= 12) {
					Toast.makeText(this, "12시 이후 발주는 익일 납품이 불가합니다. 다른 일자를 선택하세요.", 1).show();
					m_orderDialog_popup = false;
					return;
		        } 
			} 
		}
		
    	showAlertDialog(m_dialogType);
	}
	
	
    /**
     * Whole days from begin to end, both in yyyyMMdd: the millisecond gap between the two parsed
     * midnights divided by 86,400,000 and truncated. Example: dates one calendar day apart give
     * 86,400,000 ms and so 1.
     */
    public long diffOfDate(String begin, String end) 
    { 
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
            long diffDays = diff / (24 * 60 * 60 * 1000); 
    
            return diffDays; 
    } 

    /**
     * Opens the delivery-date calendar and leaves the next step to onDismiss. It returns at once
     * while an order flow is open with a date already chosen; otherwise it clears the date, marks
     * the flow open and selects the confirm dialog as the one onDismiss will show.
     */
    public void DeliveryPopUp() {
    	m_deliveryDialog_popup = false;
    	if (m_orderDialog_popup && !"".equals(m_deliveryDate) ) return;
		m_orderDialog_popup = true;
    	m_dialogType = DIALOG_2;
    	m_deliveryDate = "";
    	m_calendar = new CalendarDialog(m_context, "납기일을 선택하세요", true);
    	m_calendar.setOnDismissListener(this);
    	m_calendar.show();
    	
    	// calendar click 시 dismiss서 다음 event처리함. 
    }
	
    /**
     * Single-choice list of classifications with idx preselected. Picking one flags the items of
     * that classification as searched and scrolls so its first item, from m_itemClassifyIdx, sits
     * at the top; a classification still at INVALID_VALUE has no loaded items and only gets a
     * toast.
     */
    public void SelPopUp(String name, String[] nameStr, int idx) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(name);
    	builder.setSingleChoiceItems(nameStr, idx, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {

    			if (m_itemClassifyIdx[which] != INVALID_VALUE) {
    				
    				for (int i = 0; i < m_itemData.size(); ++i) {
    					if (m_itemClassifyStr[which].equals(m_itemData.get(i).getClassify())) {
    						m_itemData.get(i).setSearched(true);
    					} else {
    						m_itemData.get(i).setSearched(false);
    					}
    				}

    	    		m_itemAdapter.notifyDataSetChanged();
    	    		
    	    		if ( m_curSpinner == R.id.div1Providers) {
    	        		m_curDiv1Classify = which;
    	        		
    					m_div1ListView.setSelectionFromTop(m_itemClassifyIdx[which], 0);
    	    		} 
    			} else {
    	    		Toast.makeText(m_context,"해당 분류의 물품이 없습니다",0).show();
    			}
    			dialog.dismiss();
    	    }});
    	builder.show();
    }

    /**
     * Lets the user pick one periodic order. The pick makes that list and its supplier current,
     * moves the spinner to the supplier when it is in the list, and loads the items through
     * takePDListToServer.
     */
    public void SelPeriodicOrderPopUp(int idx) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("정기발주 선택");
    	builder.setSingleChoiceItems(m_periodicListStr, idx, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int which) {
    			m_curPeriodicOrder = which;
    			m_curTpCode = m_periodicListData.get(m_curPeriodicOrder).m_tp_code;
    			// m_curDiv1SpinnerElmt is updated before setSelection, so when the spinner reports
    			// the change, onItemSelected in periodic mode finds the same position and returns
    			// without its revert toast.
    			for (int i = 0; i < m_div1ProvidersCode.size(); ++i) {
    				if (m_div1ProvidersCode.get(i).equals(m_curTpCode)) {
    					m_curDiv1SpinnerElmt = i;
    					m_spinner.setSelection(i);
    					break;
    				}
    			}
    			takePDListToServer();

    			dialog.dismiss();
    	    }});
    	builder.show();
    }

    /**
     * Fills the confirm dialog from m_itemData: every item with a nonzero quantity is copied into
     * m_orderItems with its totals, then the sum, tax and grand-total rows are added. Example: two
     * lines with totals 10,000 and 5,000 and taxes 1,000 and 500 give the rows 15,000, 1,500 and
     * 16,500.
     */
    public void makeOrderConfirmDialogContent(final LinearLayout linear) {
    	int j;
    	long tp;
    	long tt;
    	String name;
    	int elmtSize = (m_itemData == null) ? 0 : m_itemData.size();

    	name = m_div1Providers.get(m_curDiv1SpinnerElmt);
    	// The supplier named in the title and used for the send is the spinner's current one, and
    	// m_curTpCode is reset to match it.
    	if (m_curSpinner == R.id.div1Providers) {
    		name = m_div1Providers.get(m_curDiv1SpinnerElmt);
			m_curTpCode = m_div1ProvidersCode.get(m_curDiv1SpinnerElmt);
    	} 
	
    	int x = R.id.orderConfirmTitle;
		TextView orderConfirmTitle = (TextView)linear.findViewById(x);
		orderConfirmTitle.setText("주문내역"+"("+ name + ")");
		tp = 0;
		tt = 0;
		
		m_orderItems.clear();
		int k=0;
		// k counts copied lines, so it indexes the row just added while j walks all items.
		for (j = 0; j < elmtSize; j++) {
			if (m_itemData.get(j).getQuantity() != 0) {
				m_orderItems.add(new ItemListData(m_itemData.get(j).getClassify(),
						                        m_itemData.get(j).getItemCode(), 
						                        m_itemData.get(j).getItemName(), 
						                        m_itemData.get(j).getUnitPrice(), 
						                        m_itemData.get(j).getUnitVolume(),
						                        m_itemData.get(j).getUnitVolumePostfix(),
						                        m_itemData.get(j).getUnitPostfix(),
						                        m_itemData.get(j).getSupplyUnit(),
						                        false, // 선택여부,
						                        false,
						                        false, // 헤더여부
						                        m_itemData.get(j).getUnitTax(),
						                        0,
						                        0,
						                        0
						));
				m_orderItems.get(k).setQuantity(m_itemData.get(j).getQuantity());
				m_orderItems.get(k).setTotalPrice();
				m_orderItems.get(k).setTotalTax();
		    	tp += m_orderItems.get(k).getTotalPrice();
				tt += m_orderItems.get(k).getTotalTax();
				k++;
			}
		}

		// 마지막 3줄은 합계 행
		m_orderItems.add(new ItemListData("", 
        						"총계", "합 계", 0,0,"","", "",
        						false, 
        						false, 
        						false,0,0,0,0));
		// Summary rows carry their amount only as total price; the long sums are narrowed to int
		// there.
		m_orderItems.get(m_orderItems.size() - 1).setTotalPrice((int)tp);
		m_orderItems.add(new ItemListData("", 
								"총부가세", "부 가 세", 0,0,"","", "",
								false, 
								false, 
								false,0,0,0,0));
		m_orderItems.get(m_orderItems.size() - 1).setTotalPrice((int)tt);
		m_orderItems.add(new ItemListData("", 
								"총합계", "총 합 계", 0,0,"","", "",
								false, 
								false, 
								false,0,0,0,0));
		m_orderItems.get(m_orderItems.size() - 1).setTotalPrice((int)(tp+tt));
		ChainOrderItemListAdpater listAdapter = new ChainOrderItemListAdpater(this, m_orderItems);
     
		x = R.id.itemlist_c;
		ListView itemListview = (ListView)linear.findViewById(x);
   
		itemListview.setAdapter(listAdapter);
    }

    /**
     * Stores the order lines as the supplier's last order, keeping only item code and quantity, so
     * the next compareOrderList checks against them. m_orderMsgWaitHandler calls it when an order
     * send times out.
     */
    public void replacePreOrder() {
    	int j;
    	ArrayList<ItemListData> map = m_tpPrevOrderMap.get(m_curTpCode);
    	if (map != null) {
    		map.clear();
    		m_tpPrevOrderMap.put(m_curTpCode, null);
    	} 
    	
    	map = new ArrayList<ItemListData>();
		m_tpPrevOrderMap.put(m_curTpCode, map);
		int elmtSize;
		int k;
		// size() - 1 leaves out the grand-total row.
		elmtSize = m_orderItems.size()-1;
		
	    for (j = 0; j < elmtSize; j++) {
			k = j;

			if (m_orderItems.get(k).getQuantity() != 0) {
				map.add(new ItemListData("", 
								m_orderItems.get(k).getItemCode(),
								"",
				        			0,
				        			0,
				        			"",
				        			"",
				        			"",
				        			false,
				        			false,
				        			false, 0,0,0,0		
								));
				map.get(j).setQuantity(m_orderItems.get(k).getQuantity()); 
			}
	    }
    }

    /**
     * Resets the screen after an order. Non-periodic lists keep their items with quantity zeroed
     * and selection cleared; a periodic list is emptied and its cache entry dropped so the next
     * view fetches it again. In both cases the supplier's cached PREV-type list is dropped, so it
     * is next fetched in full.
     */
    public void clearOrderCompleteData() {
		int elmtSize = m_itemData.size();
		if (m_curOrderType != ORDER_TYPE_PERIODIC) {
			for (int i = 0; i < elmtSize; i++) {
				m_itemData.get(i).setQuantity(0);
				m_itemData.get(i).setTotalPrice();
				m_itemData.get(i).setSelect(false);
			}

			m_itemAdapter.notifyDataSetChanged();
		} else {
			m_itemData.clear();
			m_itemAdapter.notifyDataSetChanged();
			if (m_periodicListData.size() > 0) {
				m_tpItemPeriMap.put(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx, null);
			}
		}

		ArrayList<ItemListData> prevOrder = m_tpItemPrevMap.get(m_curTpCode);
		if (prevOrder != null) {
			prevOrder.clear();
			m_tpItemPrevMap.put(m_curTpCode, null);
		}
    }

    /**
     * Asks whether the supplier already has an order today. mDefaultHandler shows any reason text
     * and then loads items with takePDListToServer, while m_orderMsgWaitHandler watches the
     * progress dialog.
     */
    public void haveOrderToday() {
		m_cmd = CMD_HAVE_ORDER_TODAY;
    	m_param.clear();
    	m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("tp_code", m_curTpCode);
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_SP_Order_Today.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(m_context, "",
				"주문을 전송하는 중...");
		m_orderMsgWaitHandler.removeMessages(0);
		m_orderMsgWaitHandler.sendEmptyMessage(0);
    	m_orderMsgCnt=0;
    }
    /**
     * Entry point from the confirm dialogs; size() - 3 == 0 means only the summary rows exist. An
     * unforced send goes through compareOrderList first and shows the duplicate-warning dialog
     * when it matches; a forced send skips the check.
     */
    public void sendOrderToServer(boolean reqForce) {
    	if (m_orderItems.size() - 3 == 0) {
    		Toast.makeText(this,"먼저 발주 물품내역을 입력하세요.", 0).show();
    		return;
    	}
    	if (!reqForce) {
    		if (compareOrderList()) {
    			m_dialogType = DIALOG_4;
    			showAlertDialog(m_dialogType);
    		} else {
    			actuallySendOrderToServer(reqForce);
    		}
    	} else {
    		actuallySendOrderToServer(reqForce);
    	}
    }

    /**
     * Sends one numbered group of fields per order line, starting at 1. Example: two lines give
     * count=2 plus pd_code_1, pd_name_1, unitcount_1, pd_code_2, pd_name_2 and unitcount_2, with
     * quantities as Float.toString text such as 3.0. confirm=true marks a send the user confirmed
     * after a duplicate warning.
     */
    public void actuallySendOrderToServer(boolean reqForce) {
    	int orderCnt = m_orderItems.size() - 3;
		m_cmd = CMD_SEND_ORDER;
    	m_param.clear();
    	if (reqForce) m_param.put("confirm", "true");
    	m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
    	m_param.put("tp_code", m_curTpCode);
    	m_param.put("count", Integer.toString(orderCnt));
    	m_param.put("delivery_date", m_deliveryDate);
		String name;
		for (int i = 0; i < orderCnt; i++) {
			name = "pd_code_"+Integer.toString(i+1);
			m_param.put(name, m_orderItems.get(i).getItemCode());
			name = "pd_name_"+Integer.toString(i+1);
			m_param.put(name, m_orderItems.get(i).getItemName());
			name = "unitcount_"+Integer.toString(i+1);
			m_param.put(name, Float.toString(m_orderItems.get(i).getQuantity()));
		}
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Put_SP_Order_List.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(m_context, "",
				"주문을 전송하는 중...\n서버부하가 많을 경우 몇분간 소요될 수 있습니다.");
		m_orderMsgWaitHandler.removeMessages(0);
		m_orderMsgWaitHandler.sendEmptyMessage(0);
    	m_orderMsgCnt=0;
    }

    // 직전 발주와 같은 품목/수량이 60%를 넘으면 중복 의심
    public boolean compareOrderList() {
		// Counts order lines whose item code is in the last order with an equal quantity. Example:
		// 5 lines give a threshold of 3.0, so 4 or more matches return true; with no cached last
		// order the count stays 0 and the result is false.
		ArrayList<ItemListData> map = m_tpPrevOrderMap.get(m_curTpCode);

		int orderCnt = m_orderItems.size() - 3;
		int same=0;
		if (map != null) {
			int elmtSize = map.size();
			int j,k;
			for (j=0; j < orderCnt; ++j) {
				for (k=0; k<elmtSize;++k) {
					if (m_orderItems.get(j).getItemCode().equals(map.get(k).getItemCode())) 
						break;
				}
				if (k < elmtSize) {
					if (m_orderItems.get(j).getQuantity() == map.get(k).getQuantity())
						same++;
				}
			}
		} 
		if (((float)(orderCnt*0.6)) < same)
			return true;
		else
			return false;
    }
    
    /**
     * Builds one of four dialogs by id: quantity entry (DIALOG_1), order confirm (DIALOG_2), item
     * search (DIALOG_3) and confirm with duplicate warning (DIALOG_4).
     */
    private void showAlertDialog(int id) {
    	AlertDialog.Builder builder;
    	int x;
    	final LinearLayout linear;
		
		DecimalFormat priceFormat = new DecimalFormat("###,###,###,###"); 
		
		// setCancelable(false) makes these dialogs end only through a button; the search dialog
		// below replaces the builder with a fresh one, which stays cancelable.
		builder = new AlertDialog.Builder(this).setCancelable(false);
    	switch (id) {
    	case DIALOG_1:
    		final TextView orderItem, orderUnitPrice;
    		EditText inputQuantity;
			TextView order_unit_price;
			TextView order_unit_qnty;
    		{
			linear = (LinearLayout)m_inflater.inflate(R.layout.chain_order_quantity_dialog, null);

			x = R.id.orderItem;
			orderItem = (TextView)linear.findViewById(x);
			x = R.id.orderUnitPrice;
			orderUnitPrice = (TextView)linear.findViewById(x);
			x = R.id.inputQuantity;
			inputQuantity = (EditText)linear.findViewById(x);
			x = R.id.order_unit_price;
			order_unit_price = (TextView)linear.findViewById(x);
			x = R.id.order_unit_qnty;
			order_unit_qnty = (TextView)linear.findViewById(x);
			
			order_unit_price.setText("주문 단가("+m_selItem.getUnitPostfix() + ") : ");
			order_unit_qnty.setText("주문 수량("+m_selItem.getUnitPostfix() + ") : ");
			
			orderItem.setText(m_selItem.getItemName());
			orderUnitPrice.setText(priceFormat.format(m_selItem.getUnitPrice()) + "원");

			inputQuantity.setText("");
		    
    		// The keyboard is forced open for the quantity field and is hidden again by either
    		// button.
    		InputMethodManager imeMgr = 
                    (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
            imeMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			builder.setTitle("주문수량 입력");
        	builder.setIcon(R.drawable.dlg_icon);
        	builder.setView(linear);
        	
        	
        	builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
 
        	public void onClick(DialogInterface dialog, int whichButton) { 
        		int x;
        		float quantity;
    			x = R.id.inputQuantity;
    			EditText quantityInput = (EditText)linear.findViewById(x);
    			// Empty input leaves the item unchanged; "0" clears its quantity and selection;
    			// any other text is read as a float, so "1.5" orders one and a half units.
    			if (!"".equals(quantityInput.getText().toString())) {
    				if ("0".equals(quantityInput.getText().toString())) {
    					m_selItem.setQuantity(0);
    					m_selItem.setTotalPrice();
    					m_selItem.setSelect(false);
    					m_selItem.setTotalTax();
    				} else {
    					quantity = Float.parseFloat(quantityInput.getText().toString());
    					m_selItem.setQuantity(quantity);
    					m_selItem.setTotalPrice();
    					m_selItem.setSelect(true);
    					m_selItem.setTotalTax();
    				}
    			}
        		// The list is redrawn even when the input was empty.
        		m_itemAdapter.notifyDataSetChanged();
        		InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(quantityInput.getWindowToken(), 0);
        	} 
        	});
        	
        	builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) { 
        		int x;

    			x = R.id.inputQuantity;
    			EditText quantityInput = (EditText)linear.findViewById(x);
    			InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        		imm.hideSoftInputFromWindow(quantityInput.getWindowToken(), 0);
        	} 
        	});
        	
        	
        	builder.show();
    		}
    		break;
    	case DIALOG_2:
    		linear = (LinearLayout)m_inflater.inflate(R.layout.chain_order_confirm_dialog, null);
        	makeOrderConfirmDialogContent(linear);
        	builder.setTitle("주문내역 확인");
        	builder.setIcon(R.drawable.dlg_icon);
        	builder.setView(linear);
        	// Sending and clearing m_orderDialog_popup both happen here; the next step comes from
        	// the server reply or from the duplicate-warning dialog.
        	builder.setPositiveButton("주문 전송", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) { 
        			sendOrderToServer(false);
        			m_orderDialog_popup = false;
        		}});
        	
        	builder.setNegativeButton("수정", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) { 
        			m_orderDialog_popup = false;
               	} 
        	});
        	
        	builder.show();
    		break;
    	case DIALOG_3:   // 검 색
    		// Each opening rebuilds both name lists from m_itemData and resets the chosen name;
    		// clicks on the search list come back to onItemClick.
    		final LinearLayout linear3 = (LinearLayout) m_inflater.inflate(R.layout.search_item_dialog, null);
        	m_ed_keyword = (EditText) linear3.findViewById(R.id.search_keyword);
 
        	m_ed_keyword.setText("");
        	m_ed_keyword.addTextChangedListener(textWatcherInput);
        	int cnt = (m_itemData == null) ? 0 : m_itemData.size();
        	m_searchList.clear();
        	m_newSearchList.clear();
        	m_searchedName = "";
        	for (int i=0;i<cnt;i++) {
            	m_searchList.add(m_itemData.get(i).getItemName());
            	m_newSearchList.add(m_itemData.get(i).getItemName());

        	}
			m_lv_searchlist = (ListView) linear3.findViewById(R.id.search_list);
			mAdapter = new MenuAdapter(this, R.layout.search_list, m_searchList);
			m_lv_searchlist.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			m_lv_searchlist.setOnItemClickListener(this);
			m_lv_searchlist.setDivider(null);

			
			InputMethodManager imeMgrS = 
            (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
			imeMgrS.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			builder = new AlertDialog.Builder(this); 
        	builder.setTitle("검색 물품명 입력");
        	builder.setIcon(R.drawable.dlg_icon);
        	builder.setView(linear3);

			// The dialog handle is kept so that onItemClick can close it after a pick.
			m_dlgInterface = builder.show();

    		break;
    	case DIALOG_4:
    		
    		linear = (LinearLayout)m_inflater.inflate(R.layout.chain_order_confirm_dialog, null);
        	makeOrderConfirmDialogContent(linear);
            builder.setTitle("주문내역 확인");
        	builder.setIcon(R.drawable.dlg_icon);
    		builder.setView(linear);
    		
    		
    		// Unlike DIALOG_2, the confirm button here forces the send and clears the order data
    		// right away.
    		builder.setMessage("직전발주와 중복이 의심됩니다. 확인하시기 바합니다");
    		builder.setPositiveButton("발주확인", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) { 
	    			sendOrderToServer(true);
    				clearOrderCompleteData();
        			m_orderDialog_popup = false;
        		}});
        	
        	builder.setNegativeButton("수정", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) { 
        			m_orderDialog_popup = false;
               	} 
        	});
        	
        	builder.show();
    		break;
    	}
    }
    
    /**
     * Shows a non-cancelable message: type 0 for a delayed or absent reply, 1 for a reply without
     * a usable result, 2 for a product-list change message from the server, 3 for the today-order
     * status text. Its OK button reloads the product list only when m_reload was set.
     */
    private void showErrorDialog(int type, String errorStr) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
    	if (type == 0) {
	    	builder.setTitle("응답지연");
	    	builder.setIcon(R.drawable.dlg_icon);
	    	builder.setMessage("통신장애 등의 응답 오류가 발생하였습니다.\n서버에서 발주요청 처리후 응답이 늦어지는 경우가 있을 수 있으므로, 반드시 일정시간(약 30분) 경과뒤에 주문이력을 먼저 확인하고, 발주가 확인되지 않을 경우에만 다시 발주요청 하시기 바랍합니다.");
    	} else if (type == 1) {
	    	builder.setTitle("명령오류");
	    	builder.setIcon(R.drawable.dlg_icon);
	    	builder.setMessage("요청명령에 오류가 발생하였습니다.\n서버에서 발주요청 처리후 응답이 늦어지는 경우가 있을 수 있으므로, 잠시 후 다시 발주요청 하시기 바랍니다. 반복될 경우, 본사로 문의바랍니다.");
    	} else if (type == 2) {
    		// "코드$?메시지" 형식
    		String[] str = errorStr.split("\\$\\?");
            builder.setTitle("공급물품리스트 변경");
        	builder.setIcon(R.drawable.dlg_icon);

    		// Example: "er01$?text" splits into "er01" and "text", so "text" is shown and OK
    		// triggers a reload; a reply without the separator shows the whole string.
    		if (str.length >= 2) {
    			if ("er01".equals(str[0])) {
    				m_reload =true;
    			}
    		    builder.setMessage(str[1]);
    		} else {
    			builder.setMessage(errorStr);
    		}
    	} else if (type == 3) {
            builder.setTitle("발주현황");
        	builder.setIcon(R.drawable.dlg_icon);
        	builder.setMessage(errorStr);
    	} 
    	builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			if (m_reload) {
    				m_reload = false;
    				reqPDListToServer();
    			}
    		} 
    	});
    	builder.show();
    }
    
	/**
	 * Fetches every periodic order list for the user; mPeriodicOrderListHandler fills
	 * m_periodicListData and opens the choice popup.
	 */
	public void sendReqPeriodicOrderListToServer() {
		m_cmd = CMD_GET_PERI_ORDER_LIST;
    	m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
    	serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Periodic_Order_List.php", m_param, mResHandler, mPeriodicOrderListHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(m_context, "",
		"정기발주 리스트 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt=0;
	}
	
	/**
	 * Routes an item-list load. If the supplier's classification is not cached, it fetches that
	 * first and mItemClassifyHandler then calls reqPDListToServer; otherwise it calls
	 * reqPDListToServer directly, which itself chooses between the full and the change-check
	 * request.
	 */
	public void takePDListToServer() {
		ArrayList<ItemListData> map = null;
		switch (m_curOrderType) {
		case ORDER_TYPE_PREV:
			map =  m_tpItemPrevMap.get(m_curTpCode);
			break;
		case ORDER_TYPE_STAT: 
			map =  m_tpItemStatMap.get(m_curTpCode);
			break;
		case ORDER_TYPE_BASIC: 
			map =  m_tpItemMap.get(m_curTpCode);
			break;
		case ORDER_TYPE_PERIODIC:
			if (m_periodicListData.size() == 0) break;
			map =  m_tpItemPeriMap.get(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx);
			break;
		}
		
    	if (map == null) { // 맵에 저장된 데이터가 없음.
    		if (m_tpItemClassifyStrMap.get(m_curTpCode) == null) {
    			m_cmd = CMD_GET_ITEMS_CLASSIFY;
    			m_param.clear();
    			m_param.put("cp_code", m_cpCode);
    			m_param.put("tp_code", m_curTpCode);
    			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Default_My_PDDiv.php", m_param, mResHandler, mItemClassifyHandler);
    			serverRequest_insert.start();
    		} else {
    			reqPDListToServer();
    		}
    	}
    	else {
    		reqPDListToServer();
    	}
    }
    
    /**
     * Tells the server that the changed product list has been received; mDefaultSimpleHandler only
     * reacts to errors.
     */
    public void setCheckPDListChangeToServer() {
		m_cmd = SET_CHECK_PDLIST_CHANGE;
    	m_param.clear();
    	m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("tp_code", m_curTpCode);
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Put_SP_PD_BCheck.php", m_param, mResHandler, mDefaultSimpleHandler);
        serverRequest_insert.start();
        m_pDialog = ProgressDialog.show(m_context, "", 
		"상품리스트 변동 확인");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt=0;
    }

    
    
    //////////////////////////////////////////////////////////////
    //  Response Handler
    ///////////////////////////////////////////////////////////////
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        // Called with the HTTP reply of the current request. It parses the body with the parser
        // matching m_cmd and sends the Bundle, under "resp", to the Handler for that command, so
        // the screen work runs in that Handler's handleMessage. It returns null, since the result
        // travels only through the message.
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
             HttpEntity resEntity = response.getEntity();
             
             Bundle resBundle = new Bundle();
             if (m_cmd == CMD_GET_ITEMS_CLASSIFY) {
                 Message msg = mItemClassifyHandler.obtainMessage();
                 resBundle.putBundle("resp", ItemsClassifyXmlParsing(resEntity));
             	 msg.setData(resBundle);
        		 mItemClassifyHandler.sendMessage(msg);
        		 
             } else if (m_cmd == CMD_GET_ITEMS) {
                 Message msg = mItemHandler.obtainMessage();
                 resBundle.putBundle("resp", ItemsXmlParsing(resEntity));
             	 msg.setData(resBundle);
        		 mItemHandler.sendMessage(msg);
        		 
             } else if (m_cmd == CMD_GET_PERI_ORDER_LIST) {

                 Message msg = mPeriodicOrderListHandler.obtainMessage();
                 resBundle.putBundle("resp", PeriodicOrderListXmlParsing(resEntity));
             	 msg.setData(resBundle);
        		 mPeriodicOrderListHandler.sendMessage(msg);
        		 
             } else if (m_cmd == GET_SW_VERSION) {
                 Message msg = mGetVersionHandler.obtainMessage();
                 resBundle.putBundle("resp", GetVersionXmlParsing(resEntity));
             	 msg.setData(resBundle);
        		 mGetVersionHandler.sendMessage(msg);
        		 
             } else if (m_cmd == GET_PREV_ORDER) {
                 Message msg = mPrevOrderListHandler.obtainMessage();
                 resBundle.putBundle("resp", PrevOrderXmlParsing(resEntity));
             	 msg.setData(resBundle);
        		 mPrevOrderListHandler.sendMessage(msg);
        		 
             } else if (m_cmd == SET_CHECK_PDLIST_CHANGE) {           // 상품리스트 변동 체크 전송 
            	 Message msg = mDefaultSimpleHandler.obtainMessage();
                 resBundle.putBundle("resp", DefaultSimpleXmlParsing(resEntity));
             	 msg.setData(resBundle);
        		 mDefaultSimpleHandler.sendMessage(msg);        		 
             } else {     
        		 	Message msg = mDefaultHandler.obtainMessage();
        		 	resBundle.putBundle("resp", DefaultXmlParsing(resEntity));
        		 	msg.setData(resBundle);
        		 	mDefaultHandler.sendMessage(msg);
             }
             return null;
         }
     };
     
     
     /**
      * Stores the supplier's classification names with every start index at INVALID_VALUE, then
      * requests the item list, whose handler fills the indexes. Putting the arrays into the maps
      * before filling them works because the maps hold the same array objects. On an empty reply
      * it shows an empty item list and the chain stops; no progress dialog is closed here.
      */
     private android.os.Handler mItemClassifyHandler = new android.os.Handler() {
         public void handleMessage(Message msg) {
         	int i;
         	serverRequest_insert.interrupt();

        	 Bundle resBundle = msg.getData();
         	 resBundle = resBundle.getBundle("resp");

         	if (resBundle == null) {
        		Toast.makeText(m_context,"공급항목 분류가 없습니다",0).show();
        		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
        		if ( m_curSpinner == R.id.div1Providers) 
        			m_div1ListView.setAdapter(m_itemAdapter);
         	} else if (resBundle.getStringArrayList("classify") == null ) {
        		Toast.makeText(m_context,"현재 공급항목 분류가 없습니다",0).show();
        		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
        		if ( m_curSpinner == R.id.div1Providers) 
        			m_div1ListView.setAdapter(m_itemAdapter);
         	} else if (resBundle.getStringArrayList("classify") == null ) {
        		Toast.makeText(m_context,"비정상 데이터 수신",0).show();
         		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
         		if ( m_curSpinner == R.id.div1Providers) 
         			m_div1ListView.setAdapter(m_itemAdapter);
         	} else {
         		m_itemClassifyStr = new String[resBundle.getStringArrayList("classify").size()];
         		m_itemClassifyIdx = new Integer[resBundle.getStringArrayList("classify").size()];
        		m_tpItemClassifyStrMap.put(m_curTpCode, m_itemClassifyStr);
         		m_tpItemClassifyIdxMap.put(m_curTpCode, m_itemClassifyIdx);

         		for (i = 0; i < resBundle.getStringArrayList("classify").size(); i++) {
             		m_itemClassifyStr[i] = resBundle.getStringArrayList("classify").get(i);
         			m_itemClassifyIdx[i] = INVALID_VALUE;
         		}
         		
         		reqPDListToServer();
         	}
          
         }
     };
     
     /**
      * Handles every item-list reply. It restores the weekday backgrounds and marks the supplier's
      * off days, then either keeps the cached list ("already") or replaces caches with the new
      * list and records where each classification starts, and finally shows the cached list for
      * the current type. A reply without item codes shows an empty list.
      */
     private android.os.Handler mItemHandler = new android.os.Handler() {
         public void handleMessage(Message msg) {
         	serverRequest_insert.interrupt();

        	 Bundle resBundle = msg.getData();
        	 resBundle = resBundle.getBundle("resp");
 			 // The progress dialog is closed before any branch, so every outcome ends the wait.
 			 m_pDialog.dismiss();

         	if (resBundle == null) {
        		Toast.makeText(ChainOrderActivity.this,"공급항목이 없습니다",0).show();
        		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
        		if ( m_curSpinner == R.id.div1Providers) 
        			m_div1ListView.setAdapter(m_itemAdapter);
         	} else if (resBundle.getStringArrayList("code") == null ) {
         		Toast.makeText(ChainOrderActivity.this,"비정상 데이터 수신",0).show();
         		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
         		if ( m_curSpinner == R.id.div1Providers) 
         			m_div1ListView.setAdapter(m_itemAdapter);
         	} else {
         		int i, j;
         		String preClassify;

         		// The original backgrounds are captured only on the first good reply, so later
         		// replies can reset days that an earlier supplier marked.
         		if (m_dayWeekBg == null) {
         			m_dayWeekBg = new Drawable[m_dayWeek.length];
         			for (j=0; j<m_dayWeek.length; ++j) {
         				m_dayWeekBg[j] = m_dayWeek[j].getBackground();
         			}
         		}
         		for (j=0; j<m_dayWeek.length; ++j) {
         			m_dayWeek[j].setBackgroundDrawable(m_dayWeekBg[j]);
         		}
         		if (resBundle.getStringArrayList("week") != null) {
             		m_offDays = new Integer[resBundle.getStringArrayList("week").size()];
             		m_tpOffDaysMap.put(m_curTpCode, m_offDays);
             		for (j=0; j<resBundle.getStringArrayList("week").size(); ++j) {
            			// Each week value indexes m_dayWeek, so values 0 to 6 are expected.
            			m_offDays[j] = Integer.parseInt(resBundle.getStringArrayList("week").get(j));
             			m_dayWeek[m_offDays[j]].setBackgroundResource(R.drawable.border_line);
             		}
         		} else if (m_tpOffDaysMap.get(m_curTpCode) != null) {
         			// A reply without week (e.g. "already") keeps this supplier's cached days.
         			for (Integer d : m_tpOffDaysMap.get(m_curTpCode)) {
         				m_dayWeek[d].setBackgroundResource(R.drawable.border_line);
         			}
         		}

         		m_itemClassifyStr = m_tpItemClassifyStrMap.get(m_curTpCode);
         		m_itemClassifyIdx = m_tpItemClassifyIdxMap.get(m_curTpCode);
         		
         		// "already" 이면 저장된 리스트를 그대로 사용함
	         	if (!"already".equals(resBundle.getStringArrayList("code").get(0))) {

        			ArrayList<ItemListData> map;
        			// After a change-check request, a new list means the supplier's product list
        			// changed, so every type's cache for that supplier is dropped and the change
        			// is reported back once the new list is stored. After a full request only the
        			// current type's entry is replaced.
        			if (m_get_pdlist_type == 1) {
        				map = m_tpItemMap.get(m_curTpCode);
        				if (map != null) {
        					map.clear();
        					m_tpItemMap.put(m_curTpCode, null);
        				}
        				map = m_tpItemPrevMap.get(m_curTpCode);
        				if (map != null) {
        					map.clear();
        					m_tpItemPrevMap.put(m_curTpCode, null);
        				}
        				map = m_tpItemStatMap.get(m_curTpCode);
        				if (map != null) {
        					map.clear();
        					m_tpItemStatMap.put(m_curTpCode, null);
        				}
        				if (m_periodicListData.size() > 0) {
        					map = m_tpItemPeriMap.get(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx);
        					if (map != null) { 
        						map.clear();
        						m_tpItemPeriMap.put(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx, null);
        					}
        				}
        				m_pdlist_changed =true;
        			} else {
        				switch (m_curOrderType) {
        				case ORDER_TYPE_PREV:
            				map = m_tpItemPrevMap.get(m_curTpCode);
            				if (map != null) {
            					map.clear();
            					m_tpItemPrevMap.put(m_curTpCode, null);
            				}
        					break;
        				case ORDER_TYPE_STAT: 
            				map = m_tpItemStatMap.get(m_curTpCode);
            				if (map != null) {
            					map.clear();
            					m_tpItemStatMap.put(m_curTpCode, null);
            				}
        					break;
        				case ORDER_TYPE_BASIC:
            				map = m_tpItemMap.get(m_curTpCode);
            				if (map != null) {
            					map.clear();
            					m_tpItemMap.put(m_curTpCode, null);
            				}
        					break;
        				case ORDER_TYPE_PERIODIC: 
        					if (m_periodicListData.size() > 0) {
        						map = m_tpItemPeriMap.get(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx);
        						if (map != null) {
        							map.clear();
        							m_tpItemPeriMap.put(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx, null);
        						}
        					}
        				}
        			}
        		
        			
	         		// A fresh list object, so the cache entries just cleared are not reused.
	         		m_itemData = new ArrayList<ItemListData>();
	         		// 분류가 바뀌는 첫 위치들
	         		ArrayList<Integer> itemDiv = new ArrayList<Integer>();
	         		// Example: classifications A, A, B, B, B, C give itemDiv 0, 2 and 5.
	         		preClassify = "";
	         		for (i = 0; i < resBundle.getStringArrayList("code").size(); i++) {
	         			String classifyStr = resBundle.getStringArrayList("classify").get(i);
	         			if (!preClassify.equals(classifyStr)) {
	         				itemDiv.add(i);
	         				preClassify = classifyStr;
	         			} 
	         			m_itemData.add(new ItemListData(classifyStr,
	         					                        resBundle.getStringArrayList("code").get(i),
	         					                        resBundle.getStringArrayList("name").get(i),
	         					                        Integer.parseInt(resBundle.getStringArrayList("unitprice").get(i)),
	         					                        Float.parseFloat(resBundle.getStringArrayList("cap").get(i)),
	         					                        resBundle.getStringArrayList("cap_post").get(i),
	         					                        resBundle.getStringArrayList("unit").get(i),
	         					                        resBundle.getStringArrayList("supply_unit").get(i),
	         					                        false, // 주문 select
									                    false,       // 미입고 select
	         					                        false,
	         					                        Integer.parseInt(resBundle.getStringArrayList("unittax").get(i)),
	         					                        0,
	         					                        Float.parseFloat(resBundle.getStringArrayList("unitcount").get(i)),
	         					                        Float.parseFloat(resBundle.getStringArrayList("cur_stock").get(i))
	         					                        ));
	         			m_itemData.get(i).setTotalPrice();
	         			m_itemData.get(i).setTotalTax();
	         		}
	   
	         		// Each run start is written to the index of the classification with the same
	         		// name. Names with no items keep INVALID_VALUE, and a name that appears in two
	         		// separate runs ends with the later run's start.
	         		for (i = 0; i < itemDiv.size(); i++) {
	             		for (j = 0; j < m_itemClassifyStr.length; j++) {
	             			if (m_itemData.get(itemDiv.get(i)).getClassify().equals(m_itemClassifyStr[j])) {
	             				m_itemClassifyIdx[j] = itemDiv.get(i);
	                 			break;
	             			}
	             		}
	         		}
	         		
	         		// The new list is stored under the current type, so a later "already" reply
	         		// can show it from the cache.
	         		switch(m_curOrderType) {
	         		case ORDER_TYPE_PREV:
	         			m_tpItemPrevMap.put(m_curTpCode, m_itemData);
	         			break;
	         		case ORDER_TYPE_STAT: 
	         			m_tpItemStatMap.put(m_curTpCode, m_itemData);
	         			break;
	         		case ORDER_TYPE_PERIODIC:
	         			if (m_periodicListData.size() > 0) {
	         				m_tpItemPeriMap.put(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx, m_itemData);
	         			}
	         			break;
	         		case ORDER_TYPE_BASIC: 
	         		default:
	         			m_tpItemMap.put(m_curTpCode, m_itemData);
	         			break;
	         		}
	               	if (m_pdlist_changed) {
			         	setCheckPDListChangeToServer(); 
	               		m_pdlist_changed=false;
	               	}
	         	} 

	     		// The shown list and its adapter come from the cache, whether just filled or
	     		// reused; in periodic mode with no lists the previous adapter stays.
	     		switch(m_curOrderType) {
	     		case ORDER_TYPE_PREV:
	     			m_itemData = m_tpItemPrevMap.get(m_curTpCode);
		     		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_tpItemPrevMap.get(m_curTpCode));
	     			break;
	     		case ORDER_TYPE_STAT: 
	     			m_itemData = m_tpItemStatMap.get(m_curTpCode);
		     		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_tpItemStatMap.get(m_curTpCode));
	     			break;
	     		case ORDER_TYPE_PERIODIC:
	     			if (m_periodicListData.size() > 0) {
	     				m_itemData = m_tpItemPeriMap.get(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx);
	     				m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_tpItemPeriMap.get(m_curTpCode+m_periodicListData.get(m_curPeriodicOrder).m_idx));
	     			}
	     			break;
	     		case ORDER_TYPE_BASIC: 
	     		default:
	     			m_itemData = m_tpItemMap.get(m_curTpCode);
		     		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_tpItemMap.get(m_curTpCode));
	     			break;
	     		}

	     		if ( m_curSpinner == R.id.div1Providers) {
	         		m_div1ListView.setAdapter(m_itemAdapter);
	     		} 
         	}
         	m_itemAdapter.notifyDataSetChanged();
         }
     };
     
     
     
     /**
      * Rebuilds m_periodicListData from the parallel idx, tp_code, tp_name and order_name lists,
      * labels each entry as name:order name, makes the first list current and opens
      * SelPeriodicOrderPopUp. If any of the five lists is absent, the item view is emptied with a
      * toast.
      */
     private android.os.Handler mPeriodicOrderListHandler = new android.os.Handler() {
         public void handleMessage(Message msg) {
         	serverRequest_insert.interrupt();
  		 	m_pDialog.dismiss();
  		 	
        	 Bundle resBundle = msg.getData();
        	 resBundle = resBundle.getBundle("resp");
			// Old lists are dropped before the checks, so a failed reply leaves periodic mode with
			// none.
			m_periodicListData.clear();

         	if (resBundle == null) {
        		Toast.makeText(ChainOrderActivity.this,"정기발주 리스트가 없습니다",0).show();
        		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
        		if ( m_curSpinner == R.id.div1Providers) 
        			m_div1ListView.setAdapter(m_itemAdapter);
         		m_itemAdapter.notifyDataSetChanged();
         	} else if (resBundle.getStringArrayList("idx") == null ) {
         		Toast.makeText(ChainOrderActivity.this,"데이터 없음",0).show();
         		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
         		if ( m_curSpinner == R.id.div1Providers) 
         			m_div1ListView.setAdapter(m_itemAdapter);
         		m_itemAdapter.notifyDataSetChanged();
         	} else if (resBundle.getStringArrayList("tp_name") == null) {
         		Toast.makeText(ChainOrderActivity.this,"데이터 없음",0).show();
         		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
         		if ( m_curSpinner == R.id.div1Providers) 
         			m_div1ListView.setAdapter(m_itemAdapter);
         		m_itemAdapter.notifyDataSetChanged();
         	} else if (resBundle.getStringArrayList("tp_code") == null) {
         		Toast.makeText(ChainOrderActivity.this,"데이터 없음",0).show();
         		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
         		if ( m_curSpinner == R.id.div1Providers) 
         			m_div1ListView.setAdapter(m_itemAdapter);
         		m_itemAdapter.notifyDataSetChanged();
         	} else if (resBundle.getStringArrayList("order_name") == null) {
         		Toast.makeText(ChainOrderActivity.this,"데이터 없음",0).show();
         		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
         		if ( m_curSpinner == R.id.div1Providers) 
         			m_div1ListView.setAdapter(m_itemAdapter);
         		m_itemAdapter.notifyDataSetChanged();
         	} else if (resBundle.getStringArrayList("count") == null) {
         		Toast.makeText(ChainOrderActivity.this,"데이터 없음",0).show();
         		m_itemAdapter = new ChainOrderItemListAdpater(ChainOrderActivity.this, m_emptyData);
         		if ( m_curSpinner == R.id.div1Providers) 
         			m_div1ListView.setAdapter(m_itemAdapter);
         		m_itemAdapter.notifyDataSetChanged();
         	} else {
         		int i; 
         		int size = resBundle.getStringArrayList("tp_code").size();
         		m_periodicListStr = new String[resBundle.getStringArrayList("tp_code").size()]; 
         		for (i=0; i < size; ++i) {
	         		m_periodicListData.add(new PeriodicOrderListData(resBundle.getStringArrayList("idx").get(i),
	     					                        resBundle.getStringArrayList("tp_code").get(i),
	     					                        resBundle.getStringArrayList("tp_name").get(i),
	     					                        resBundle.getStringArrayList("order_name").get(i)
	     					                        ));
         			m_periodicListStr[i] = resBundle.getStringArrayList("tp_name").get(i) 
         									+ ":" + resBundle.getStringArrayList("order_name").get(i);
         		}

     			// The first list's supplier becomes current before the popup, matching its
     			// preselected index 0.
     			m_curTpCode = resBundle.getStringArrayList("tp_code").get(0);
     			m_curPeriodicOrder = 0;
     			SelPeriodicOrderPopUp(m_curPeriodicOrder); // 맨처음 Dialog가 뜨면 0번 index로 설정됨.
         	}
         }
     };

     /**
      * Compares the server version with the installed versionCode. A larger server number, e.g. 12
      * installed and "13" served, opens the store page for the package; an equal or smaller one
      * continues with haveOrderTodayRecollect. Errors end the chain with a toast.
      */
     private android.os.Handler mGetVersionHandler = new android.os.Handler() {
         public void handleMessage(Message msg) {
         	serverRequest_insert.interrupt();
        	 Bundle resBundle = msg.getData();
        	 resBundle = resBundle.getBundle("resp");

         	if (resBundle == null ) {
         		Toast.makeText(ChainOrderActivity.this,"버젼정보 조회 오류입니다",0).show();
         	} else if (resBundle.getStringArrayList("version") == null) {
         		Toast.makeText(ChainOrderActivity.this,"버젼정보가 없습니다",0).show();
         	} else {
         		String server_version = resBundle.getStringArrayList("version").get(0);
         		if (m_version < Integer.parseInt(server_version)) {
        			Toast.makeText(ChainOrderActivity.this, "버젼이 업데이트되어 최신버젼 다운로드로 이동합니다.", 1).show();
          			Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ChainOrderActivity.this.getResources().getString(R.string.PACKAGE_NAME)));
        			startActivity(in);
         		} else {
         			haveOrderTodayRecollect();
         		}
         	} 
         }
     };
     
     
     /**
      * Replaces the supplier's cached last order with the reply's codes, prices and quantities.
      * haveOrderToday runs after every reply, valid or not, so the item load goes on either way.
      */
     private android.os.Handler mPrevOrderListHandler = new android.os.Handler() {
         public void handleMessage(Message msg) {
         	serverRequest_insert.interrupt();
        	 Bundle resBundle = msg.getData();
        	 resBundle = resBundle.getBundle("resp");
  			 m_pDialog.dismiss();

         	if (resBundle == null) {
        		Toast.makeText(ChainOrderActivity.this,"이전주문 항목이 없습니다",0).show();
         	} else if (resBundle.getStringArrayList("pd_code") == null ) {
         		Toast.makeText(ChainOrderActivity.this,"이전주문항목 오류 데이터 수신",0).show();
         	} else if (resBundle.getStringArrayList("unitcount") == null ) {
         		Toast.makeText(ChainOrderActivity.this,"이전주문항목 오류 데이터 수신",0).show();
         	} else if (resBundle.getStringArrayList("unitprice") == null ) {
         		Toast.makeText(ChainOrderActivity.this,"이전주문항목 오류 데이터 수신",0).show();
         	} else {
         		int i, k;

         		ArrayList<ItemListData> map =  m_tpPrevOrderMap.get(m_curTpCode);
         		if (map != null) {
         			map.clear();
         			m_tpPrevOrderMap.put(m_curTpCode, null);
         		}
         		
         		map = new ArrayList<ItemListData>();
         		m_tpPrevOrderMap.put(m_curTpCode, map);
         		k = 0;
         		// k moves in step with i here, so each quantity goes onto the row just added.
         		for (i = 0; i < resBundle.getStringArrayList("pd_code").size(); i++) {
         			map.add(new ItemListData("",
         					                        resBundle.getStringArrayList("pd_code").get(i),
         					                        "",
         					                        Integer.parseInt(resBundle.getStringArrayList("unitprice").get(i)),
         					                        0,
         					                        "",
         					                        "",
         					                        "",
         					                        false, // 주문 select
								                    false,       // 미입고 select
         					                        false,
         					                        0,
         					                        0,
         					                        0,
         					                        0
         					                        ));
         			map.get(k).setQuantity(Float.parseFloat(resBundle.getStringArrayList("unitcount").get(i)));
         			k++;
         		}
         		
         	}
         	haveOrderToday();
         }
     };
     
     /**
      * Shared handler for today-order checks and order sends, told apart by m_cmd. A "true" result
      * shows any reason text and continues: items load after CMD_HAVE_ORDER_TODAY, a full reload
      * follows the RECOLLECT variant, and the order data is cleared after a send. A "false" result
      * shows the refusal, and other replies show the error dialogs.
      */
     private android.os.Handler mDefaultHandler = new android.os.Handler() {
         public void handleMessage(Message msg) {
        	 serverRequest_insert.interrupt();
        	 m_pDialog.dismiss();
        	 
        	 Bundle resBundle = msg.getData();
        	 resBundle = resBundle.getBundle("resp");
        	 String result, reason;
        	 if (resBundle != null) {
        		 result = resBundle.getString("result");
             	 reason = resBundle.getString("reason");
	        	 if ("true".equals(result)) {
	        		 Toast.makeText(ChainOrderActivity.this, "요청이 전송되었습니다.", 0).show();
	        		 if (m_cmd == CMD_HAVE_ORDER_TODAY) {
		        		 if (reason != null && !"".equals(reason))  {
				        	showErrorDialog(3, reason);
		        		 } 
		        		 
		        		 takePDListToServer();
	        		 } else if (m_cmd == CMD_HAVE_ORDER_TODAY_RECOLLECT) {
		        		 if (reason != null && !"".equals(reason)) { 
	   			        	showErrorDialog(3, reason);
		        		 } 
		        		 
		        		 itemRecollect();					 
	        		 } else {
		        		 clearOrderCompleteData();
		        		 if (reason != null && !"".equals(reason)) { 
	   			        	showErrorDialog(2, reason);
		        		 }
		        		 
	        		 }
	        	 } else if ("false".equals(result)) {
	        		 // A refusal whose reason is the duplicate-order text opens the DIALOG_4
	        		 // warning, whose confirm button sends again with confirm=true.
	        		 if ("중복발주".equals(reason)) {
	        			 Toast.makeText(ChainOrderActivity.this, "직전 발주와 중복이 의심됩니다. 확인 바랍니다.", 1).show();
	        			 m_dialogType = DIALOG_4;
	        			 showAlertDialog(m_dialogType);
	        		 }
	        		 else {
	   			    	Toast.makeText(ChainOrderActivity.this, "요청이 거절되었습니다("+reason+").", 1).show();
	        		 }
	        	 } else {
			    	Toast.makeText(ChainOrderActivity.this, "응답 오류가 발생하였습니다.", 0).show();
			    	showErrorDialog(1, "");
	        	 } 
        	 } else {
        		 Toast.makeText(ChainOrderActivity.this, "응답 지연이 발생하였습니다.", 0).show();
        		 showErrorDialog(0, "");
        	 } 
    	 } 
    };
    
    /**
     * Handles the change-check acknowledgement: success needs no action, a refusal shows the
     * reason, and an absent reply shows the delay dialog.
     */
    private android.os.Handler mDefaultSimpleHandler = new android.os.Handler() {
        public void handleMessage(Message msg) {
        	serverRequest_insert.interrupt();
        	m_pDialog.dismiss();
        	
       	 	Bundle resBundle = msg.getData();
       	 	resBundle = resBundle.getBundle("resp");
       	 	String result, reason;
       	 	if (resBundle != null) {
       	 		result = resBundle.getString("result");
       	 		reason = resBundle.getString("reason");
       	 		if ("true".equals(result)) {
       	 			// 정상 응답은 별도 처리 없음
       	 		} else if ("false".equals(result)) {
       	 			Toast.makeText(ChainOrderActivity.this, "요청이 거절되었습니다("+reason+").", 1).show();
       	 		} else {
       	 			Toast.makeText(ChainOrderActivity.this, "응답 오류가 발생하였습니다.", 0).show();
       	 		} 
       	 	} else {
       	 		Toast.makeText(ChainOrderActivity.this, "응답 지연이 발생하였습니다.", 0).show();
       	 		showErrorDialog(0, "");
       	 	} 
    	 } 
   };
     

     // 주문 응답 대기: 1분 간격으로 확인하여 제한 횟수를 넘으면 응답지연 처리
     private android.os.Handler m_orderMsgWaitHandler = new android.os.Handler() { 
    	 // Ticks once right away, then every 60 seconds while the progress dialog shows. With
    	 // m_orderMsgWaitingCnt at 2 the count reaches 1, 2 and 3 at 0, 60 and 120 s, and the tick
    	 // at 180 s finds 3 > 2 and gives up. A closed dialog stops the chain and resets the
    	 // count.
    	 public void handleMessage(Message msg) { 
    		 if (m_pDialog != null) {
    			 // On an order send timeout the sent lines become the previous order, and the
    			 // user is told to check the order history before ordering again.
    			 if (m_orderMsgCnt > m_orderMsgWaitingCnt) {
    				 m_pDialog.dismiss();
    				 m_orderMsgCnt = 0;
    				 // Only a timed-out order send stores its lines as the last order and shows
    				 // the long delay message; other waits end with a toast.
    				 if (m_cmd == CMD_SEND_ORDER) {
    					 replacePreOrder();
    					 showErrorDialog(0, "");
    				 } else {
    					 Toast.makeText(ChainOrderActivity.this, "응답 지연이 발생하였습니다.", 0).show();
    				 }
    			 } else {
    				 m_orderMsgCnt++;
   		    		if (m_pDialog.isShowing()) {
   		    			m_orderMsgWaitHandler.sendEmptyMessageDelayed(0,60000);      
   		    		} else {
   		    	    	m_orderMsgCnt=0;
   		    		}
    			 }
    		 }
    	 }
     };
     
     /**
      * Collects the text of every pd_divname element in reply order. The "classify" key is set
      * only when at least one was found, so an empty or failed parse reads as absent.
      */
     public Bundle ItemsClassifyXmlParsing(HttpEntity resEntity) {
		   Bundle rBundle = new Bundle();
 
		   ArrayList<String> classify = new ArrayList<String>(); //공급항목 분류
		 
		   try {
		      /* Pull 파서 생성 */
		      XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		      parserCreator.setNamespaceAware(true);
		      XmlPullParser parser = parserCreator.newPullParser();
		      // The replies are read as EUC-KR text, as in the other parsers except the periodic
		      // list, which is read as UTF-8.
		      parser.setInput(resEntity.getContent(), "euc-kr");

		      int parserEvent = parser.getEventType();
		      String tag = "";
		      boolean inText = true;
		 
		      /* 파싱 시작 loop */
		      while (parserEvent != XmlPullParser.END_DOCUMENT) {
		         switch (parserEvent) {
		            case XmlPullParser.START_TAG:  // 시작 tag
		               tag = parser.getName();
		               inText = true;
		               break;
		 
		            case XmlPullParser.END_TAG:   // 종료 tag
		            	inText = false;
		               break;
		 
		            case XmlPullParser.TEXT:  // tag내의 text
		  		        if(inText){
		  		        	if("pd_divname".equals(tag)) {    //공급항목 분류
		  		        		classify.add(parser.getText());
		  		         	} 
		  		         }
		               break;
		         }
		         parserEvent = parser.next();
		      }
		   } catch (Exception e) {                                                                         
			   e.printStackTrace();                                                                        
		   }                                                                                               
		   
		   if (classify.size() != 0) {
			   rBundle.putStringArrayList("classify", classify);
		   }
		    
		   return rBundle;
       }
     
     /**
      * Each tag goes into its own list, and rows are matched by position. An empty element
      * produces no TEXT event, so an empty entry is added for it at its end tag.
      */
     public Bundle ItemsXmlParsing(HttpEntity resEntity) {
		   // mItemHandler reads these lists by the position of each code, so every item needs all
		   // of its per-item tags; the week values form a separate list not tied to item
		   // positions.
		   Bundle rBundle = new Bundle();
 
		   ArrayList<String> code = new ArrayList<String>();      // 품목코드
		   ArrayList<String> classify = new ArrayList<String>(); //공급항목 분류
		   ArrayList<String> name = new ArrayList<String>();      // 품목명
		   ArrayList<String> unitprice = new ArrayList<String>();   // 단가
		   ArrayList<String> cap = new ArrayList<String>();   // 용량
		   ArrayList<String> cap_post = new ArrayList<String>();   // 용량접미
		   ArrayList<String> unit = new ArrayList<String>();
		   ArrayList<String> sale_unit = new ArrayList<String>();
		   ArrayList<String> unittax = new ArrayList<String>();
		   ArrayList<String> unitcount = new ArrayList<String>();
		   ArrayList<String> cur_stock = new ArrayList<String>();
		   ArrayList<String> week = new ArrayList<String>();   // 납품 불가 요일
		   boolean hasText = false;
		   boolean complete = false;
		 
		   
		   try {
		      /* Pull 파서 생성 */
		      XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		      parserCreator.setNamespaceAware(true);
		      XmlPullParser parser = parserCreator.newPullParser();
		      parser.setInput(resEntity.getContent(), "euc-kr");

		      int parserEvent = parser.getEventType();
		      String tag = "";
		      boolean inText = true;
		 
		      /* 파싱 시작 loop */
		      while (parserEvent != XmlPullParser.END_DOCUMENT) {
		         switch (parserEvent) {
		            case XmlPullParser.START_TAG:  // 시작 tag
		               tag = parser.getName();
		               inText = true;
		               hasText = false;
		               break;
		 
		            case XmlPullParser.END_TAG:   // 종료 tag
		               // An empty element sends no TEXT event, so it goes on to the TEXT case
		               // below with an empty value, which keeps the parallel lists aligned.
		               if (!inText || hasText) {
		            	   inText = false;
		            	   break;
		               }
		 
		            case XmlPullParser.TEXT:  // tag내의 text
		               // In the END_TAG case that falls through, getText is not used and "" is
		               // stored instead.
		               String text = (parserEvent == XmlPullParser.TEXT) ? parser.getText() : "";
		  		        if(inText){
		  		        	hasText = true;
		  		        	if ("pd_divname".equals(tag)) {    //공급항목 분류
		  		        		classify.add(text);
		  		        	} else if ("pd_code".equals(tag)){    // 품목코드
		  		        		code.add(text);
		  		        	} else if ("pd_name".equals(tag)){    // 품목명
		  		        		name.add(text);
		  		        	} else if ("unitprice".equals(tag)){
		  		        		unitprice.add(text);
		  		        	} else if ("capacity".equals(tag)){    // 용량
		  		        		cap.add(text);
		  		        	} else if ("cap_post".equals(tag)){    // 용량접미
		  		        		cap_post.add(text);
		  		        	} else if ("unit".equals(tag)){
		  		        		unit.add(text);
		  		        	} else if ("delivery_unit".equals(tag)){
		  		        		sale_unit.add(text);
		  		        	} else if ("unittax".equals(tag)){
		  		        		unittax.add(text);
		  		        	} else if ("unitcount".equals(tag)) {
		  		        		unitcount.add(text);
		  		        	} else if ("cur_stock".equals(tag)) {
		  		        		cur_stock.add(text);
		  		        	} else if ("week".equals(tag)) {
		  		        		week.add(text);
		  		        	}
		  		         }
		               if (parserEvent == XmlPullParser.END_TAG) {
		            	   inText = false;
		               }
		               break;
		         }
		         parserEvent = parser.next();
		      }
		      // Set only when the loop reached END_DOCUMENT without an exception.
		      complete = true;
		   } catch (Exception e) {                                                                         
			   e.printStackTrace();                                                                        
		   }                                                                                               
		   
		   // A reply cut off partway would leave the parallel lists uneven, so none is returned.
		   if (!complete) {
			   return rBundle;
		   }
		   if (classify.size() != 0) {
			   rBundle.putStringArrayList("classify", classify);
		   }
		   if (code.size() != 0) {
			   rBundle.putStringArrayList("code", code);
		   }
		   if (name.size() != 0) {
			   rBundle.putStringArrayList("name", name);
		   }
		   if (unitprice.size() != 0) {
			   rBundle.putStringArrayList("unitprice", unitprice);
		   }
		   if (cap.size() != 0) {
			   rBundle.putStringArrayList("cap", cap);
		   }
		   if (cap_post.size() != 0) {
			   rBundle.putStringArrayList("cap_post", cap_post);
		   }
		   if (unit.size() != 0) {
				rBundle.putStringArrayList("unit", unit);
		   }
		   if (sale_unit.size() != 0) {
			   rBundle.putStringArrayList("supply_unit", sale_unit);
		   }
           if (unittax.size() != 0) {
			   rBundle.putStringArrayList("unittax", unittax);
           }  
		   if (unitcount.size() != 0) {
			   rBundle.putStringArrayList("unitcount", unitcount);
		   }
		   if (cur_stock.size() != 0) {
			   rBundle.putStringArrayList("cur_stock", cur_stock);
		   }
		   if (week.size() != 0) {
			   rBundle.putStringArrayList("week", week);
		   }
		    
		  
		   return rBundle;
     }
     
     /**
      * Gathers the periodic order lists from a UTF-8 reply. An order_name entry is added at its
      * start tag and replaced by its text, so an empty order name still keeps a slot and the lists
      * stay aligned. all_count is returned under the key "count".
      */
     public Bundle PeriodicOrderListXmlParsing(HttpEntity resEntity) {
		   Bundle rBundle = new Bundle();
 
		   ArrayList<String> idx = new ArrayList<String>(); 
		   ArrayList<String> tp_name = new ArrayList<String>(); 
		   ArrayList<String> tp_code = new ArrayList<String>();      
		   ArrayList<String> order_name = new ArrayList<String>(); 
		   ArrayList<String> all_count = new ArrayList<String>();  
		 
		   try {
		      /* Pull 파서 생성 */
		      XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		      parserCreator.setNamespaceAware(true);
		      XmlPullParser parser = parserCreator.newPullParser();
		      parser.setInput(resEntity.getContent(), "utf-8");

		      int parserEvent = parser.getEventType();
		      String tag = "";
		      boolean inText = true;
		 
		      /* 파싱 시작 loop */
		      while (parserEvent != XmlPullParser.END_DOCUMENT) {
		         switch (parserEvent) {
		            case XmlPullParser.START_TAG:  // 시작 tag
		               tag = parser.getName();
		               inText = true;
		               if ("order_name".equals(tag)) order_name.add("");
		               break;
		 
		            case XmlPullParser.END_TAG:   // 종료 tag
		            	inText = false;
		               break;
		 
		            case XmlPullParser.TEXT:  // tag내의 text
		  		        if(inText){
		  		        	if ("idx".equals(tag)){
		  		        		idx.add(parser.getText());
		  		        	} else if ("tp_name".equals(tag)){
		  		        		tp_name.add(parser.getText());
		  		        	} else if ("tp_code".equals(tag)){
		  		        		tp_code.add(parser.getText());
		  		        	} else if ("order_name".equals(tag)){
		  		        		order_name.set(order_name.size() - 1, parser.getText());
		  		        	} else if ("all_count".equals(tag)){
		  		        		all_count.add(parser.getText());
		  		        	} 
		  		         }
		               break;
		         }
		         parserEvent = parser.next();
		      }
		   } catch (Exception e) {                                                                         
			   e.printStackTrace();                                                                        
		   }                                                                                               
		   
		   if (idx.size() != 0) {
			   rBundle.putStringArrayList("idx", idx);
		   }
		   if (tp_name.size() != 0) {
			   rBundle.putStringArrayList("tp_name", tp_name);
		   }
		   if (tp_code.size() != 0) {
			   rBundle.putStringArrayList("tp_code", tp_code);
		   }
		   if (order_name.size() != 0) {
			   rBundle.putStringArrayList("order_name", order_name);
		   }
		   if (all_count.size() != 0) {
			   rBundle.putStringArrayList("count", all_count);
		   }
		    
		   return rBundle;
     }
     
     
     /**
      * Collects the text of version elements; mGetVersionHandler uses the first one.
      */
     public Bundle GetVersionXmlParsing(HttpEntity resEntity) {
		   Bundle rBundle = new Bundle();
 
		   ArrayList<String> version = new ArrayList<String>(); 
		 
		   try {
		      /* Pull 파서 생성 */
		      XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		      parserCreator.setNamespaceAware(true);
		      XmlPullParser parser = parserCreator.newPullParser();
		      parser.setInput(resEntity.getContent(), "euc-kr");

		      int parserEvent = parser.getEventType();
		      String tag = "";
		      boolean inText = true;
		 
		      /* 파싱 시작 loop */
		      while (parserEvent != XmlPullParser.END_DOCUMENT) {
		         switch (parserEvent) {
		            case XmlPullParser.START_TAG:  // 시작 tag
		               tag = parser.getName();
		               inText = true;
		               break;
		 
		            case XmlPullParser.END_TAG:   // 종료 tag
		            	inText = false;
		               break;
		 
		            case XmlPullParser.TEXT:  // tag내의 text
		  		        if(inText){
		  		        	if ("version".equals(tag)){
		  		        		version.add(parser.getText());
		  		        	} 
		  		         }
		               break;
		         }
		         parserEvent = parser.next();
		      }
		   } catch (Exception e) {                                                                         
			   e.printStackTrace();                                                                        
		   }                                                                                               
		   
		   if (version.size() != 0) {
			   rBundle.putStringArrayList("version", version);
		   }
		    
		   return rBundle;
     }
     
     
     /**
      * Collects pd_code, unitcount and unitprice texts into lists that mPrevOrderListHandler reads
      * by position; keys for empty lists are left out.
      */
     public Bundle PrevOrderXmlParsing(HttpEntity resEntity) {
		   Bundle rBundle = new Bundle();
 
		   ArrayList<String> pd_code = new ArrayList<String>();      // 품목코드
		   ArrayList<String> unitcount = new ArrayList<String>();      // 수량
		   ArrayList<String> unitprice = new ArrayList<String>();      // 단가
		   
		   try {
		      /* Pull 파서 생성 */
		      XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		      parserCreator.setNamespaceAware(true);
		      XmlPullParser parser = parserCreator.newPullParser();
		      parser.setInput(resEntity.getContent(), "euc-kr");

		      int parserEvent = parser.getEventType();
		      String tag = "";
		      boolean inText = true;
		 
		      /* 파싱 시작 loop */
		      while (parserEvent != XmlPullParser.END_DOCUMENT) {
		         switch (parserEvent) {
		            case XmlPullParser.START_TAG:  // 시작 tag
		               tag = parser.getName();
		               inText = true;
		               break;
		 
		            case XmlPullParser.END_TAG:   // 종료 tag
		            	inText = false;
		               break;
		 
		            case XmlPullParser.TEXT:  // tag내의 text
		  		        if(inText){
		  		        	if ("pd_code".equals(tag)){
		  		        		pd_code.add(parser.getText());
		  		        	} else if ("unitcount".equals(tag)){
		  		        		unitcount.add(parser.getText());
		  		        	} else if ("unitprice".equals(tag)){
		  		        		unitprice.add(parser.getText());
		  		        	}
		  		         }
		               break;
		         }
		         parserEvent = parser.next();
		      }
		   } catch (Exception e) {                                                                         
			   e.printStackTrace();                                                                        
		   }                                                                                               
		   
		   
		   if (pd_code.size() != 0) {
			   rBundle.putStringArrayList("pd_code", pd_code);
		   }
		   if (unitcount.size() != 0) {
			   rBundle.putStringArrayList("unitcount", unitcount);
		   }
		   if (unitprice.size() != 0) {
			   rBundle.putStringArrayList("unitprice", unitprice);
		   }
		   return rBundle;
     }
     

     /**
      * Keeps the text of the result and reason elements as strings. A repeated element overwrites
      * the earlier text, and an absent one leaves the key unset, which mDefaultHandler treats as
      * neither "true" nor "false".
      */
     public Bundle DefaultXmlParsing(HttpEntity resEntity) {
    	 Bundle rBundle = new Bundle();
    	 try {
	 	      /* Pull 파서 생성 */
	 	      XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
	 	      parserCreator.setNamespaceAware(true);
	 	      XmlPullParser parser = parserCreator.newPullParser();
	 	      parser.setInput(resEntity.getContent(), "euc-kr");
	
	 	      int parserEvent = parser.getEventType();
	 	      String tag = "";
	 	      boolean inText = true;
	 	 
	 	      /* 파싱 시작 loop */
	 	      while (parserEvent != XmlPullParser.END_DOCUMENT) {
	 	         switch (parserEvent) {
		            case XmlPullParser.START_TAG:  // 시작 tag
		               tag = parser.getName();
		               inText = true;
		               break;
		 
		            case XmlPullParser.END_TAG:    // 종료 tag
		            	inText = false;
		            	break;
		 
		            case XmlPullParser.TEXT:       // tag내의 text
		  		        if(inText){
		  		        	if("result".equals(tag)) {
		  		        		rBundle.putString(tag, parser.getText());
		  		         	} else if ("reason".equals(tag)) {
		  		        		rBundle.putString(tag, parser.getText());
		  		         	}
		  		         }
		  		         break;
	 	         }
	 	         parserEvent = parser.next();
	 	      }
	 	   } catch (Exception e) {                                                                         
			   e.printStackTrace();                                                                        
		   }
    	 return rBundle;
     }
     /**
      * Same parsing as DefaultXmlParsing, used for replies handled by mDefaultSimpleHandler.
      */
     public Bundle DefaultSimpleXmlParsing(HttpEntity resEntity) {
    	 Bundle rBundle = new Bundle();
    	 try {
	 	      /* Pull 파서 생성 */
	 	      XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
	 	      parserCreator.setNamespaceAware(true);
	 	      XmlPullParser parser = parserCreator.newPullParser();
	 	      parser.setInput(resEntity.getContent(), "euc-kr");
	
	 	      int parserEvent = parser.getEventType();
	 	      String tag = "";
	 	      boolean inText = true;
	 	 
	 	      /* 파싱 시작 loop */
	 	      while (parserEvent != XmlPullParser.END_DOCUMENT) {
	 	         switch (parserEvent) {
		            case XmlPullParser.START_TAG:  // 시작 tag
		               tag = parser.getName();
		               inText = true;
		               break;
		 
		            case XmlPullParser.END_TAG:    // 종료 tag
		            	inText = false;
		            	break;
		 
		            case XmlPullParser.TEXT:       // tag내의 text
		  		        if(inText){
		  		        	if("result".equals(tag)) {
		  		        		rBundle.putString(tag, parser.getText());
		  		         	} else if ("reason".equals(tag)) {
		  		        		rBundle.putString(tag, parser.getText());
		  		         	}
		  		         }
		  		         break;
	 	         }
	 	         parserEvent = parser.next();
	 	      }
	 	   } catch (Exception e) {                                                                         
			   e.printStackTrace();                                                                        
		   }
    	 return rBundle;
     }
     

	 /**
	  * Shows plain item names in the search dialog, one search_list row per name, reusing the
	  * recycled row when one is given.
	  */
	 public class MenuAdapter extends ArrayAdapter<String> {
			private ArrayList<String> items;
			String fInfo;
			
			public MenuAdapter(Context context, int resource, ArrayList<String> items) {
				super(context, resource, items);
				this.items = items;
			}
			   
			@Override  
			public View getView(int position, View convertView, ViewGroup parent) { 
				View v = convertView; 
				if (v == null) { 
					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
					v = vi.inflate(R.layout.search_list, null); 
				} 
			
				// fInfo only carries the current row's name to setText.
				fInfo = items.get(position);
				TextView search_name = (TextView) v.findViewById (R.id.search_name); 
				search_name.setText(fInfo.toString());
				
				return v; 
			} 
		}

}
