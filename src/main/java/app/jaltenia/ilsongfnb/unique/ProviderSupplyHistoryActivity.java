/*
 * Shows a paged history of orders or deliveries for the signed-in party, lets the user sort it by
 * column and opens an item's details on tap. The group extra picks the local user row, the server
 * script and the request parameters, and each request shows a progress dialog and locks paging.
 * The response handler parses the reply's XML into parallel per-tag lists, then a UI Handler turns
 * them into list rows and looks up party names in the local DB. Scrolling to the bottom requests
 * the next page from the running offset until the server's total count is reached.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.OrderListData;
import app.jaltenia.ilsongfnb.ProviderOrderListAdapter;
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

public class ProviderSupplyHistoryActivity extends MyBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener{

	static final int CMD_GET_SUPPLYHIS = 1;
	
	/**
	 * Request parameters shared by every request; the map is cleared and refilled on each send, so
	 * no key from a previous group or page survives.
	 */
	private HashMap<Object, Object> m_param;
	/**
	 * Opened and closed around each use: once in onCreate for the user row, and once per received
	 * page for the name lookups.
	 */
	private DBAdapter m_dbAdapter;

	/**
	 * The most recent request; mSupplyHisHandler interrupts it when its reply is delivered.
	 */
	private ServerRequest serverRequest_insert = null;

	/**
	 * Backing list of m_supplyAdapter; a first-page reply replaces its contents and later pages
	 * are appended.
	 */
	private ArrayList<OrderListData> m_supplyArrData;
	
	private String m_cpCode;
	private String m_myCode;
	private String m_myName;
	private String m_myClass;
	/**
	 * 1 selects the CP script, 2 the sp_code script and any other value the tp_code script; it
	 * defaults to 1 when the intent has no extra.
	 */
	private int m_group;
	/**
	 * Sent as minusdate with each request; set to "7" when no user row exists.
	 */
	private String m_his_duration;
	/**
	 * Page size, sent as count on every request.
	 */
	private int m_amountAtOnce;
	
	private TextView m_date_V;
	private TextView m_chain_V;
	private ListView m_listView;
	/**
	 * Sort direction flags: false means the next click on that column sorts ascending and shows ▲.
	 */
	private boolean m_sortUp_date;
	private boolean m_sortUp_prov;
	private boolean m_sortUp_chain;
	private boolean m_sortUp_orderNo;
	
	private HnDistApplication m_thisApp;
	
	private ProviderOrderListAdapter m_supplyAdapter;
	
	/**
	 * Total row count from the server's first all_count value; paging stops once the list holds
	 * this many rows.
	 */
	private int m_maxNoOfLimitList;
	/**
	 * Offset of the next page: set to the requested start on send, then advanced by the number of
	 * rows received.
	 */
	private int m_startIdxForLimitList;
	/**
	 * True while a request is outstanding, so onScroll does not start a second request for the
	 * same offset.
	 */
	private boolean m_lockListView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.provider_supply_history_view);
		
		m_param = new HashMap<Object, Object>();
		m_maxNoOfLimitList=0;
		m_startIdxForLimitList = 0;
		
		m_thisApp = (HnDistApplication) getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);
		
		Cursor c = m_dbAdapter.retrieveUser(m_group);
		// With no stored user for the group, fixed placeholder codes and a 7-day duration are used
		// so the request can still be sent.
		if(c.getCount()!=0){
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			m_myCode = c.getString(c.getColumnIndex("my_code"));
			m_myName = c.getString(c.getColumnIndex("my_name"));
			m_myClass = c.getString(c.getColumnIndex("classify"));
			m_his_duration = c.getString(c.getColumnIndex("his_dur"));
			c.close();
		}
		else{
			c.close();
			/*오류*/
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";	
			m_myName = "오류";
			m_his_duration = "7";
		}
		
		// The adapter is closed right after the user row is read; the reply Handler reopens it for
		// name lookups.
		m_dbAdapter.close();

		//List정보 배열 만들기
		m_supplyArrData = new ArrayList<OrderListData>();
		//adapter생성
		m_supplyAdapter = new ProviderOrderListAdapter(this, m_supplyArrData);
		//ListView생성
		m_listView = (ListView)findViewById(R.id.order_historylist);
		m_listView.setAdapter(m_supplyAdapter);
		// Scroll events drive paging through onScroll.
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);
		m_listView.setOnItemClickListener(this);
		
		//Column띄우기
        m_date_V = (TextView)findViewById(R.id.col_prvhis_date);
        m_date_V.setOnClickListener(this);
        m_chain_V = (TextView)findViewById(R.id.col_prvhis_chain);
        m_chain_V.setOnClickListener(this);
        
        m_date_V.setText("주문/확인일\n▼");
        // Group 2 lists suppliers in the second column and the other groups list orderers; onClick
        // keeps the same label when it flips the arrow.
        if(m_group == 2)
        	m_chain_V.setText("공급자\n▼");
        else
        	m_chain_V.setText("발주자\n▼");
		
        // All columns start in the down state, so the first click on a header sorts ascending.
        m_sortUp_orderNo = false;
		m_sortUp_date = false;
		m_sortUp_chain = false;
		m_sortUp_prov = false;
        
        /*request로 mysql data get*/
        sendReqSupplyHisToServer(0, m_amountAtOnce);
        
	}
	
	/**
	 * Builds the parameter map for the group, creates and starts the request, then shows the
	 * progress dialog and locks paging until the reply Handler runs. startIdx is also stored as
	 * the offset, so the Handler can tell a first page (0, list replaced) from a later one
	 * (appended).
	 */
	public void sendReqSupplyHisToServer(int startIdx, int amount){
		
		m_startIdxForLimitList = startIdx;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("minusdate", m_his_duration);
		
		if(m_group == 2){
			m_param.put("sp_code", m_myCode);
			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)  + "Get_SP_Delivery_List.php", m_param, mResHandler, mSupplyHisHandler);
		}
		else if(m_group == 1){//CP
			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)  + "Get_CP_Order_List.php", m_param, mResHandler, mSupplyHisHandler);
		}
		else{//TP
			m_param.put("tp_code", m_myCode);
			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)  + "Get_TP_Delivery_List.php", m_param, mResHandler, mSupplyHisHandler);
		}
		// start_count and count are put into the map after it was passed to ServerRequest but
		// before start() is called. Example: page size 20 and startIdx 40 send start_count "40"
		// and count "20".
		m_param.put("start_count", Integer.toString(startIdx));
		m_param.put("count", Integer.toString(amount));
		
		//request 송신
        serverRequest_insert.start();

        // The dialog is dismissed at the end of mSupplyHisHandler.handleMessage, whatever the
        // reply was.
        m_pDialog = ProgressDialog.show(this, "", "납품 이력 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
        m_lockListView = true;
        
	}

    @Override
    public void onRestart(){
    	// mysql로 부터 리스트 갱신해와서 출력하기
    	super.onRestart();
    	
    	// Returning to this screen reloads from offset 0, so the reply replaces the whole list and
    	// any sort order is lost, while the header arrows and flags keep their last state.
    	sendReqSupplyHisToServer(0, m_amountAtOnce);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    /**
     * Parses the response entity here and hands the resulting bundle to mSupplyHisHandler under
     * "resp". On a parse error that bundle is null. The String result is not used, so null is
     * returned.
     */
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){
    	@Override
    	public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException{
    		//.getContent() <-타입 변환해서, xmlParser에 집어넣으면됨
    		HttpEntity entity = response.getEntity();
    		Bundle data = new Bundle();
    		/*Stream 처리바람*/
    		Message msg = mSupplyHisHandler.obtainMessage();
    		data.putBundle("resp", SupplyHisXmlParsing(entity));
    		msg.setData(data);
    		mSupplyHisHandler.sendMessage(msg);
    		return null;
    	}
    };
    
    /**
     * Created during activity construction, so it is bound to that thread's looper, and
     * handleMessage may touch the list and adapter.
     */
    private Handler mSupplyHisHandler = new Handler(){
    	@Override
    	public void handleMessage(final Message msg){
    		ArrayList<String> ary_orderNo;
    		ArrayList<String> ary_chainCode;
    		ArrayList<String> ary_provCode;
    		ArrayList<String> ary_orderDate;
    		
    		int supplyDateArrSize;
    		
    		serverRequest_insert.interrupt();
    		Bundle resp = msg.getData().getBundle("resp");
    		
			// A null bundle includes the case where SupplyHisXmlParsing failed; a first-page
			// failure clears the list and unlocks paging.
			if(resp==null){
				Toast.makeText(ProviderSupplyHistoryActivity.this, "납품이력이 없습니다", Toast.LENGTH_SHORT).show();
				if(m_startIdxForLimitList == 0){
					m_supplyArrData.clear();
					m_lockListView = false;
				}
			}
			else if(resp.getStringArrayList("orderNo")==null){ //수신자료 이상
				Toast.makeText(ProviderSupplyHistoryActivity.this, "현재 납품이력이 없습니다", Toast.LENGTH_SHORT).show();
				if(m_startIdxForLimitList == 0){
					m_supplyArrData.clear();
					m_lockListView = false;
				}
			}
			else if(resp.getStringArrayList("orderNo")!=null &&
					resp.getStringArrayList("chainCode")!=null &&
					resp.getStringArrayList("provCode")!=null &&
					resp.getStringArrayList("orderDate")!=null &&
					resp.getStringArrayList("state")!=null &&
					resp.getStringArrayList("count")!=null){
				/*날라온 정보 다 있음*/
				m_maxNoOfLimitList = Integer.parseInt(resp.getStringArrayList("count").get(0));
				if(m_startIdxForLimitList==0)
					m_supplyArrData.clear();
				
    			ary_orderNo = resp.getStringArrayList("orderNo");
    			ary_chainCode = resp.getStringArrayList("chainCode");
    			ary_provCode = resp.getStringArrayList("provCode");
    			ary_orderDate = resp.getStringArrayList("orderDate");
    			// Example: 20 rows received at offset 20 make the next request start at 40.
    			m_startIdxForLimitList+=ary_orderNo.size();
    			// supplyDate is optional; a size of 0 makes every row use the ".." placeholder.
    			if(resp.getStringArrayList("supplyDate")==null)
    				supplyDateArrSize = 0;
    			else
    				supplyDateArrSize = resp.getStringArrayList("supplyDate").size();
    			
    			m_dbAdapter.open();
				String prov = "";
				String chain = "";
				// Names are resolved per group. For group 1 both sides are looked up in the DB.
				// For the other groups, the side matching the viewer's own code gets m_myName, a
				// mismatch gets "오류", and the other side is looked up.
				for(int i = 0; i < ary_orderNo.size(); i++){
					/*provider처리*/
					Cursor c;
					if(m_group == 1){
						
						c = m_dbAdapter.retrieveBzEntityByCode(m_group, ary_provCode.get(i));
						if(c.getCount()!=0)
							prov = c.getString(c.getColumnIndex("name"));
						// Closed here because c is reassigned for the chain lookup; the last
						// cursor of each branch is closed after the branch.
						c.close();
						// 편의점
						c = m_dbAdapter.retrieveBzEntityByCode(m_group, ary_chainCode.get(i));
						if(c.getCount()!=0)
							chain = c.getString(c.getColumnIndex("name"));
					}
					else if(m_group == 2){//편의점
						
						c = m_dbAdapter.retrieveBzEntityByCode(m_group, ary_provCode.get(i));
						if(c.getCount()!=0)
							prov = c.getString(c.getColumnIndex("name"));
						// 편의점
						if(m_myCode.equals(ary_chainCode.get(i)))
	    					chain = m_myName;
	    				else
	    					chain = "오류";
						
					}
					else{//물류허브
						if(m_myCode.equals(ary_provCode.get(i)))
	    					prov = m_myName;
	    				else
	    					prov = "오류";
						
						c = m_dbAdapter.retrieveBzEntityByCode(m_group, ary_chainCode.get(i));
						if(c.getCount()!=0)
							chain = c.getString(c.getColumnIndex("name"));
					}
					
					c.close();
					// Without a delivery_check_datetime value, the date column shows the order
					// date followed by "/..". Otherwise supplyDate is read at the same index as
					// the order.
					if(supplyDateArrSize==0 || "".equals(resp.getStringArrayList("supplyDate").get(i)))
						m_supplyArrData.add(new OrderListData(ary_orderNo.get(i), ary_orderDate.get(i)+"/"+"..", "", prov, ary_provCode.get(i), chain, ary_chainCode.get(i), "", resp.getStringArrayList("state").get(i), m_group));
					else
						m_supplyArrData.add(new OrderListData(ary_orderNo.get(i), ary_orderDate.get(i)+"/"+resp.getStringArrayList("supplyDate").get(i), resp.getStringArrayList("supplyDate").get(i), prov, ary_provCode.get(i), chain, ary_chainCode.get(i), "", resp.getStringArrayList("state").get(i), m_group));
				}
				m_dbAdapter.close();
				// Unlocked only after all rows are added, so onScroll sees the new size.
				m_lockListView = false;
			}else{//수신자료가 이상
				Toast.makeText(ProviderSupplyHistoryActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
				if(m_startIdxForLimitList == 0){
					m_supplyArrData.clear();
					m_lockListView = false;
				}
			}
			// The adapter refresh and the dialog dismissal run for every outcome.
			m_supplyAdapter.notifyDataSetChanged();

			m_pDialog.dismiss();
    	}
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	Intent intent;
		Bundle bundle = new Bundle();

        switch (item.getItemId()){
        // Home goes to the group's main screen and passes the group back as an extra.
        case android.R.id.home: //App Icon을 눌렀을 때
        	//intent 객체생성, activity전환작업
        	if(m_group == 1)
    			intent = new Intent(this, HeadqActivity.class);
    		else if(m_group == 2)
    			intent = new Intent(this, ChainActivity.class);
    		else
    			intent = new Intent(this, ProviderActivity.class);
    			
    		bundle.putInt("group", m_group);
    		intent.putExtras(bundle);
    		startActivity(intent);
    		return true;
            
        case R.id.menu_settings:
        	Toast.makeText(ProviderSupplyHistoryActivity.this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
            return true;
            
        default:
            // Unhandled items return false so other handlers can process them.
            return false;
        }
    }
    
    /**
     * Each header click flips that column's flag, sorts the backing list in place and refreshes.
     * Rows from later pages are appended after the sorted ones without being re-sorted.
     */
    public void onClick(View v){
    	//View v는 지금 눌린 Column
    	switch(v.getId()){
    		case R.id.col_prvhis_date:
    			if(m_sortUp_date == false){//▲을 display하기!
    				m_date_V.setText("주문/납품일\n▲");
					Collections.sort(m_supplyArrData, m_comparator_up_date);
					m_sortUp_date = true;
				}
    			else{
    				m_date_V.setText("주문/납품일\n▼");
    				Collections.sort(m_supplyArrData, m_comparator_down_date);
    				m_sortUp_date = false;
    			}
    			break;
    		case R.id.col_prvhis_chain:
    			if(m_sortUp_chain == false){//▲을 display하기!
    				if(m_group == 2)
    					m_chain_V.setText("공급자\n▲");
    				else
    					m_chain_V.setText("발주자\n▲");
    				Collections.sort(m_supplyArrData, m_comparator_up_chain);
    				m_sortUp_chain = true;
				}
    			else{
    				if(m_group == 2)
    					m_chain_V.setText("공급자\n▼");
    				else
    					m_chain_V.setText("발주자\n▼");
    				Collections.sort(m_supplyArrData, m_comparator_down_chain);
    				m_sortUp_chain = false;
    			}
    			break;
    	}
    	m_supplyAdapter.notifyDataSetChanged();
    }
    
    Comparator<OrderListData> m_comparator_up_orderNo = new Comparator<OrderListData>(){
    	public int compare(OrderListData lhs, OrderListData rhs){
    		return lhs.getOrderNo().compareTo(rhs.getOrderNo());
    	}
    };
    
    Comparator<OrderListData> m_comparator_down_orderNo = new Comparator<OrderListData>(){
    	public int compare(OrderListData lhs, OrderListData rhs){
    		return rhs.getOrderNo().compareTo(lhs.getOrderNo());
    	}
    };
    
    /**
     * Compares the getOrderDay strings lexicographically, so date order holds only as far as the
     * string format sorts that way.
     */
    Comparator<OrderListData> m_comparator_up_date = new Comparator<OrderListData>(){
    	public int compare(OrderListData lhs, OrderListData rhs){
    		return lhs.getOrderDay().compareTo(rhs.getOrderDay());
    	}
    };
    
    Comparator<OrderListData> m_comparator_down_date = new Comparator<OrderListData>(){
    	public int compare(OrderListData lhs, OrderListData rhs){
    		return rhs.getOrderDay().compareTo(lhs.getOrderDay());
    	}
    };
    
    Comparator<OrderListData> m_comparator_up_prov = new Comparator<OrderListData>(){
    	public int compare(OrderListData lhs, OrderListData rhs){
    		return lhs.getProvider().compareTo(rhs.getProvider());
    	}
    };
    
    Comparator<OrderListData> m_comparator_down_prov = new Comparator<OrderListData>(){
    	public int compare(OrderListData lhs, OrderListData rhs){
    		return rhs.getProvider().compareTo(lhs.getProvider());
    	}
    };
    
    /**
     * Orders rows by the chain name string shown in the second column.
     */
    Comparator<OrderListData> m_comparator_up_chain = new Comparator<OrderListData>(){
    	public int compare(OrderListData lhs, OrderListData rhs){
    		return lhs.getChain().compareTo(rhs.getChain());
    	}
    };
    
    Comparator<OrderListData> m_comparator_down_chain = new Comparator<OrderListData>(){
    	public int compare(OrderListData lhs, OrderListData rhs){
    		return rhs.getChain().compareTo(lhs.getChain());
    	}
    };

	/* onItemClick */
	@Override
	public void onItemClick(AdapterView<?> listView, View clickView, int position, long id) {
		// Passes the clicked row's number, names, date and state, plus the group, to
		// ProviderSupplyDetailActivity.
		Intent intent;
		Bundle bundle = new Bundle();
		//OrderDetail을 볼수있는 Activity를 실행하면 될것
		OrderListData data_;
		data_ = (OrderListData) listView.getItemAtPosition(position);
		Toast.makeText(ProviderSupplyHistoryActivity.this, "납품 상세내역을 선택했습니다", Toast.LENGTH_SHORT).show();
		intent = new Intent(this, ProviderSupplyDetailActivity.class);
		bundle.putString("no", data_.getOrderNo());
		bundle.putString("chain", data_.getChain());
		bundle.putString("prov", data_.getProvider());
		bundle.putString("date", data_.getOrderDay());
		bundle.putInt("group", m_group);
		bundle.putString("state", data_.getState());
		intent.putExtras(bundle);
		startActivity(intent);
        
	}

	/**
	 * Required by OnScrollListener; paging relies only on onScroll.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 45 in total, 20 held, 10 of 20 visible with first visible 10; since 10 >= 20 -
		// 10, the next page is requested at offset 20. The lock stops repeated scroll events from
		// sending it again.
		if((m_maxNoOfLimitList > m_supplyArrData.size()) && firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0 && m_lockListView == false){
			Log.d("testTag", "Loading next items");
			//Data 받아오는 부분 호출
			sendReqSupplyHisToServer(m_startIdxForLimitList, m_amountAtOnce);
		}
	}
	
	/**
	 * Parses the response into parallel string lists, one per tag. A list that stays empty is not
	 * put into the bundle, so the handler sees null for that key. Parse errors are printed,
	 * and null is returned instead of a partial result. The lists are matched by index
	 * later, so an element with no text adds nothing and shifts that list against the others;
	 * only an empty check date is stored, as "".
	 */
	public Bundle SupplyHisXmlParsing(HttpEntity response){
		Bundle bundle = new Bundle();
		ArrayList<String> ary_orderNo = new ArrayList<String>();
		ArrayList<String> ary_chainCode = new ArrayList<String>();
		ArrayList<String> ary_provCode = new ArrayList<String>();
		ArrayList<String> ary_orderDate = new ArrayList<String>();
		ArrayList<String> ary_supplyDate= new ArrayList<String>();
		ArrayList<String> ary_allCount = new ArrayList<String>();
		ArrayList<String> ary_state = new ArrayList<String>();
		ArrayList<String> ary_planDate = new ArrayList<String>();
		
		try{
			//XML 사용을 위한 parsing
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			// The content stream is decoded as EUC-KR.
			xpp.setInput(response.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			
			String tag = ""; //initialize, 없다는 의미
			
			// Only text right after a start tag counts; after an end tag this is false, so
			// whitespace such as "\n" after </order_code> is not added to order_code's list.
			boolean isBody = true;
			
			while (eventType != XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_TAG)
				{//start_tag를 만나면
					tag = xpp.getName();
					isBody = true;
					// An empty check date has no text, so it is stored as "" here.
					if("delivery_check_datetime".equals(tag))
						ary_supplyDate.add("");
				}
				else if (eventType == XmlPullParser.TEXT)
				{//text일때,
					if (isBody == true){//bodyOn일때만
						if("order_code".equals(tag)){
							ary_orderNo.add(xpp.getText());
						}
						else if("sp_code".equals(tag)){
							ary_chainCode.add(xpp.getText());
						}
						else if("tp_code".equals(tag)){
							ary_provCode.add(xpp.getText());
						}
						else if("order_datetime".equals(tag)){
							ary_orderDate.add(xpp.getText());
						}
						else if("delivery_check_datetime".equals(tag)){
							// Replaces the "" placeholder added at the start tag, keeping one
							// entry per delivery_check_datetime element.
							ary_supplyDate.set(ary_supplyDate.size() - 1, xpp.getText());
						}
						else if("all_count".equals(tag)){
							ary_allCount.add(xpp.getText());
						}
						else if("order_state".equals(tag)){
							ary_state.add(xpp.getText());
						}
						else if("plan_delivery_datetime".equals(tag)){
							ary_planDate.add(xpp.getText());
						}
					}
				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					isBody = false;//Tag 끝나면 Off
				}
				eventType = xpp.next();
			}
		}catch (Exception e){e.printStackTrace(); return null;}
		
		if(ary_orderNo.size()!=0)
			bundle.putStringArrayList("orderNo", ary_orderNo);
		if(ary_chainCode.size()!=0)
			bundle.putStringArrayList("chainCode", ary_chainCode);
		if(ary_provCode.size()!=0)
			bundle.putStringArrayList("provCode", ary_provCode);
		if(ary_orderDate.size()!=0)
			bundle.putStringArrayList("orderDate", ary_orderDate);
		if(ary_supplyDate.size()!=0 )
			bundle.putStringArrayList("supplyDate", ary_supplyDate);
		if(ary_allCount.size()!=0)
			bundle.putStringArrayList("count", ary_allCount);
		if(ary_state.size()!=0)
			bundle.putStringArrayList("state", ary_state);
		if(ary_planDate.size()!=0)
			bundle.putStringArrayList("planDate", ary_planDate);
		
		return bundle;
	}

}
