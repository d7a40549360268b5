/*
 * Shows price-change requests for this user's company code as a list loaded page by page.
 * sendReqPermitListToServer records the start offset, locks the list and starts a ServerRequest.
 * The response callback parses the XML into a Bundle and posts it to mPricePermitListHandler. On
 * success that handler stores the server's total count, advances the offset by the rows received,
 * appends them and unlocks. onScroll asks for the next page when the last row is visible, the list
 * is unlocked and fewer rows are held than the total. A request from offset 0, made on create and
 * on every restart, clears the list when its reply arrives.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.HeadqPermitPriceActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HeadqPermitPriceListActivity extends MyBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	static final int DIALOG_1 = 1;
	static final int DIALOG_2 = 2;
	
	static final int CMD_PERMIT_ORDER_LIST = 1;
	static final int CMD_PERMIT_PRICE_LIST = 2;		// 가격변경요청리스트
	static final int CMD_PERMIT_ORDER = 2;
	static final int CMD_PERMIT_PRICE = 3;
	
	private DBAdapter m_dbAdapter;
	private String m_cpCode;
	private int m_group;
	
	private ServerRequest serverRequest_insert=null;
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	private ListView m_listView;
	private HeadqPermitPriceListAdapter m_permitListAdapter;
	private ArrayList<OrderListData> m_permitListData;
	LayoutInflater m_inflater;
	/**
	 * Page size, read once from the application object in onCreate.
	 */
	private int m_amountAtOnce;
	/**
	 * True while a request is outstanding; onScroll sends nothing while it is set.
	 */
	private boolean m_lockListView;
	/**
	 * Total number of requests from the server's all_count; it stays 0 until the first good reply,
	 * so onScroll requests nothing before then.
	 */
	private int m_maxNoOfLimitList = 0;
	/**
	 * Offset of the next page: set to the start offset on each send and moved forward by the rows
	 * received.
	 */
	private int m_startIdxForLimitList = 0;
	private HnDistApplication m_thisApp;
	
	// Connection Listener
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			
			Message msg = mPricePermitListHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBundle("resp", PricePermitListXmlParsing(resEntity));
			msg.setData(bundle);
			mPricePermitListHandler.sendMessage(msg);
			return null;
		}
	};
	// Handler for the above Listener
	private Handler mPricePermitListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Relies on serverRequest_insert having been set by the send this reply answers.
        	serverRequest_insert.interrupt();	// 스레드 종료
        	
        	Bundle bundle = msg.getData().getBundle("resp");
        	
        	if ( bundle == null )
        	{
        		Toast.makeText(HeadqPermitPriceListActivity.this, "가격승인요청이 없습니다", Toast.LENGTH_SHORT).show();
        		// Only a failed first page empties and unlocks the list; after a failed later page
        		// the held rows stay and the lock stays on, so scrolling requests nothing more
        		// until a new load from offset 0.
        		if ( m_startIdxForLimitList == 0 ) {
        			m_permitListData.clear();
        			m_lockListView = false;
        		}
    		}
        	else if ( bundle.getStringArrayList("provCode") == null )
        	{
        		Toast.makeText(HeadqPermitPriceListActivity.this, "현재 가격승인요청이 없습니다", Toast.LENGTH_SHORT).show();
        		// Same first-page rule as the branch above.
        		if ( m_startIdxForLimitList == 0 ) {
        			m_permitListData.clear();
        			m_lockListView = false;
        		}
        	}
        	else if ( bundle.getStringArrayList("provCode") != null
        			&& bundle.getStringArrayList("req_datetime") != null
        			)
        	{
        		// 최대 개수 받아오기
        		m_maxNoOfLimitList = Integer.parseInt(bundle.getStringArrayList("count").get(0)); // 최대개수 갱신
        		
        		// A reply to a request from offset 0 replaces the list instead of adding to it.
        		if ( m_startIdxForLimitList == 0 )
					m_permitListData.clear();	// 재요청 (리스트 처음부터 새로고침)
        		
        		int noOfComingData = bundle.getStringArrayList("provCode").size();
        		// Example: a first page of 20 rows moves the offset from 0 to 20, which the next
        		// scroll request sends as start_count.
        		m_startIdxForLimitList += noOfComingData;
        		
        		// Declared outside the loop and reset for each row, so a code with no matching row
        		// gets an empty name.
        		String provider = "";
        		
        		// The DB is opened once for all provider lookups of this reply.
        		m_dbAdapter.open();
        		// Example: with 20 rows already held, the first row of this page is numbered "21".
        		for ( int i = 0 ; i < bundle.getStringArrayList("provCode").size() ; i++  )
        		{
        			provider = "";
        			Cursor c_provider = m_dbAdapter.retrieveBzEntityByCode(m_group, bundle.getStringArrayList("provCode").get(i));
        			if ( c_provider.getCount() != 0 )
        				provider = c_provider.getString(c_provider.getColumnIndex("name"));
        			// Only the provider name is looked up; the chain field carries a fixed label
        			// and the other codes are left empty.
        			c_provider.close();
        			
	        		// Numbering continues from the rows already held in the list.
	        		m_permitListData.add(new OrderListData(Integer.toString(m_permitListData.size() + 1),
	        											   bundle.getStringArrayList("req_datetime").get(i),
	        											   "",	// empty time
	        											   provider,
	        											   bundle.getStringArrayList("provCode").get(i),
	        											   "가격변경",
	        											   "",	// 비어있는 값 채움, code of chain => no code
	        											   "",	// 비어있는 값 채움, code of provCateg => no code
	        											   "0",	// 비어있는 값 채움
	        											   1));
        		}
        		m_dbAdapter.close();
        		m_lockListView = false;	// list refresh done
        	}
        	else
        	{
        		Toast.makeText(HeadqPermitPriceListActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
        		if ( m_startIdxForLimitList == 0 ) {
        			m_permitListData.clear();
        			m_lockListView = false;
        		}
        	}
        	// Redraws after every reply, including the branches that keep the list unchanged.
        	m_permitListAdapter.notifyDataSetChanged();
        	// m_pDialog is the dialog shown by sendReqPermitListToServer for this request.
        	m_pDialog.dismiss();
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headq_permit_pricelist_view);
		
		m_thisApp = (HnDistApplication)this.getApplication();
		// m_amountAtOnce is the count sent with every page request.
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		Intent intent = getIntent();
		// Defaults to group 1 when the intent has no "group" extra; the group selects the user row
		// and scopes the provider lookups.
		m_group = intent.getIntExtra("group", 1);
		
		// The company code sent to the server is this user's cp_code column, or the fixed fallback
		// code when no user row exists.
		Cursor c_user = m_dbAdapter.retrieveUser(m_group);
		if ( c_user.getCount() != 0 )
		{
			m_cpCode = c_user.getString(c_user.getColumnIndex("cp_code"));
			c_user.close();
		}
		else
		{
			m_cpCode = "FFFFFF1";
			c_user.close();
		}
		m_dbAdapter.close();
		
		// List initialize
		m_permitListData = new ArrayList<OrderListData>();
		m_permitListAdapter = new HeadqPermitPriceListAdapter(this, m_permitListData);

		m_listView = (ListView) findViewById(R.id.hq_pricePermitList);
		m_listView.setAdapter(m_permitListAdapter);
		m_listView.setOnItemClickListener(this);
		// The activity is its own scroll listener, and onScroll drives paging.
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The first page starts at offset 0.
		sendReqPermitListToServer(0, m_amountAtOnce);
	}
	
	/**
	 * startCount is stored before the request goes out, so the handler can tell a first page (0)
	 * from a later one.
	 */
	public void sendReqPermitListToServer( int startCount, int amountAtOnce ) {
		m_startIdxForLimitList = startCount;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		// The offset and page size are sent as decimal strings.
		m_param.put("start_count", Integer.toString(startCount));	// added start count
		m_param.put("count", Integer.toString(amountAtOnce));		// added amount at once
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Confirm_List.php", m_param, mResHandler, mPricePermitListHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(HeadqPermitPriceListActivity.this, "", "가격변경요청 리스트 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		m_lockListView = true; // 도중에 리스트가 변동되지 않도록 후처리 이전에 잠궈둔다
	}
	
	public void onRestart() {
		super.onRestart();
		// Every return reloads from offset 0, replacing rows loaded by earlier scrolling once the
		// reply arrives.
		sendReqPermitListToServer(0, m_amountAtOnce);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		int id = item.getItemId();
		// The home item opens HeadqActivity with the same group.
		if ( id == android.R.id.home ) {
			intent = new Intent(this, HeadqActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if ( id == R.id.menu_settings ) {
			Toast.makeText(this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
		}
		else {
			// Any other item returns false so normal menu processing continues.
			return false;
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		OrderListData item = (OrderListData)parent.getItemAtPosition(position);
		Intent intent = new Intent(this, HeadqPermitPriceActivity.class);
		// Only the provider code and group go to the detail screen; the row's sequence number is
		// not sent.
		bundle.putString("provCode", item.getProvCode());
		bundle.putInt("group", m_group);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: a total of 45 with 40 rows held, 8 of them visible and the first visible at 32,
		// gives 32 >= 32, so the page from offset 40 is requested.
		if ( m_maxNoOfLimitList > m_permitListData.size() )
			if ( firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0 && m_lockListView == false ) {
				Log.d("testTag", "Loading next items");
				sendReqPermitListToServer(m_startIdxForLimitList, m_amountAtOnce);
			}
	}
	
	/**
	 * all_count text is stored under "count". Keys with no values are left out, so the handler
	 * sees null for them. A parse error returns null.
	 */
	public Bundle PricePermitListXmlParsing(HttpEntity in) {
		Bundle bundle = new Bundle();
		ArrayList<String> codeOfProvider = new ArrayList<String>();
		ArrayList<String> reqDateTime = new ArrayList<String>();
		// Holds the all_count text; the handler uses only its first entry.
		ArrayList<String> no = new ArrayList<String>();

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            // The response body is decoded as EUC-KR.
            parser.setInput(in.getContent(), "euc-kr");

            int eventType = parser.getEventType();
            String name = "";
            // text is taken only between a start tag and its end tag
            boolean inTag = true;
            while( eventType != XmlPullParser.END_DOCUMENT ) {
            	switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        inTag = true;
                        break;
                    case XmlPullParser.TEXT:
                        if ( !inTag )
                        	break;
                        if( "tp_code".equals(name) ) {	// 요청업체코드(발주업체)
                        	codeOfProvider.add(parser.getText());
                        } else if( "req_datetime".equals(name) ){	// 요청날짜
                        	reqDateTime.add(parser.getText());
                        } else if( "all_count".equals(name) ){	// 전체 개수
                        	no.add(parser.getText());
                        }
                        break;
        	        case XmlPullParser.END_TAG:
        	        	// Clearing inTag keeps whitespace after an end tag out of the list of the
        	        	// tag just closed.
        	        	inTag = false;
                        break;
                }
            	eventType = parser.next();
            }
		} catch (Exception e) {
			e.printStackTrace();
			return null;
        }
		
		// A reply with no records gives an empty, non-null Bundle, which the handler reports as
		// having no current requests.
		if ( codeOfProvider.size() != 0 )
			bundle.putStringArrayList("provCode", codeOfProvider);
		if ( reqDateTime.size() != 0 )
			bundle.putStringArrayList("req_datetime", reqDateTime);
		if ( no.size() != 0 )
			bundle.putStringArrayList("count", no);

		return bundle;
	}
}
