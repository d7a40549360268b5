/*
 * Loads the orders awaiting approval (order_state "0") for this user's company code and shows them
 * in a list. sendReqPermitListToServer starts a ServerRequest. Its response callback parses the
 * XML into a Bundle of parallel string lists and posts it to mOrderPermitListHandler. That handler
 * resolves provider and chain names from the local DB and refills m_permitListData, the list the
 * adapter reads, then dismisses the progress dialog shown when the request started. Tapping a row
 * opens HeadqPermitOrderActivity for that order, and the list is requested again on every
 * onRestart.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqPermitOrderActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HeadqPermitOrderListActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
	static final int DIALOG_1 = 1;
	static final int DIALOG_2 = 2;
	
	private DBAdapter m_dbAdapter;
	private String m_cpCode;
	private int m_group;
	
	private ServerRequest serverRequest_insert=null;
	/**
	 * Request parameters, reused: each send clears the map before putting cp_code and order_state.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	private ListView m_listView;
	private ProviderOrderListAdapter m_permitListAdapter;
	/**
	 * The same list object is read by m_permitListAdapter, so it is changed in place and followed
	 * by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<OrderListData> m_permitListData;
	LayoutInflater m_inflater;
	
	// Connection Listener
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		
		// Parses the whole response here and hands the result to the UI only through a message, so
		// the list and views are touched only in mOrderPermitListHandler; the callback itself
		// returns null.
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			
			Message msg = mOrderPermitListHandler.obtainMessage();
			Bundle bundle = new Bundle();
			// A parse failure yields a null Bundle, which the handler reports as having no
			// requests.
			bundle.putBundle("resp", OrderPermitListXmlParsing(resEntity));
			msg.setData(bundle);
			mOrderPermitListHandler.sendMessage(msg);
			return null;
		}
	};
	// Handler for the above Listener
	private Handler mOrderPermitListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Relies on serverRequest_insert having been set by sendReqPermitListToServer before
        	// any response can arrive.
        	serverRequest_insert.interrupt();
        	
        	Bundle bundle = msg.getData().getBundle("resp");
        	// Every response replaces the whole list; the error and empty branches below leave it
        	// empty.
        	m_permitListData.clear();
        	
        	if ( bundle == null )
        	{
    			Toast.makeText(HeadqPermitOrderListActivity.this, "주문승인요청이 없습니다", Toast.LENGTH_SHORT).show();
    		}
        	else if ( bundle.getStringArrayList("orderNo") == null )
    		{
        		// The parser leaves out any key whose list came back empty, so a reply with no
        		// order_code tags lands here.
        		Toast.makeText(HeadqPermitOrderListActivity.this, "현재 주문승인요청이 없습니다", Toast.LENGTH_SHORT).show();
    		}
        	else if ( bundle.getStringArrayList("orderNo") != null
        			&& bundle.getStringArrayList("chainCode") != null
        			&& bundle.getStringArrayList("provCode") != null
        			&& bundle.getStringArrayList("orderDate") != null
        			&& bundle.getStringArrayList("orderState") != null
        			&& bundle.getStringArrayList("provClassify") != null)
        	{
        		// orderChkDate (absent when no order has been checked yet; an empty one is "")
        		ArrayList<String> chkDates = bundle.getStringArrayList("orderChkDate");
        		// cnt is 0 when the check-date list is absent, and that short-circuits
        		// chkDates.get(i) below so the missing list is never read.
        		int cnt = chkDates == null ? 0 : chkDates.size();
        		
        		String orderDay;
        		// These are declared outside the loop and reset for each row, so a code with no
        		// matching row gets an empty name.
        		String provider = "";
        		String chain = "";
        		// The DB is opened once for all the name lookups of this response and closed after
        		// the loop.
        		m_dbAdapter.open();
        		// The row count comes from orderNo; chainCode, provCode, orderDate, orderState,
        		// provClassify and, when present, orderChkDate are read at the same index, so each
        		// must hold at least as many entries.
        		for ( int i = 0  ; i < bundle.getStringArrayList("orderNo").size() ; i++ )
            	{
        			provider = "";
        			chain = "";
        			// The name is read from the "name" column only when the cursor has rows, and
        			// each cursor is closed right after its lookup.
        			Cursor c_provider = m_dbAdapter.retrieveBzEntityByCode(m_group, bundle.getStringArrayList("provCode").get(i));
        			if ( c_provider.getCount() != 0 )
        				provider = c_provider.getString(c_provider.getColumnIndex("name"));
        			c_provider.close();
        			
        			Cursor c_chain = m_dbAdapter.retrieveBzEntityByCode(m_group, bundle.getStringArrayList("chainCode").get(i));
        			if ( c_chain.getCount() != 0 )
        				chain = c_chain.getString(c_chain.getColumnIndex("name"));
        			c_chain.close();
        			
        			// Example: orderDate "A" with check date "B" gives orderDay "A/B"; with an
        			// empty or absent check date it stays "A".
        			if ( cnt == 0 || "".equals(chkDates.get(i)) )
        				orderDay = bundle.getStringArrayList("orderDate").get(i);
        			else
        				orderDay = bundle.getStringArrayList("orderDate").get(i) + "/" + chkDates.get(i);
        			
	        		// The order number is the server's order_code, and the order state string is
	        		// passed through unchanged.
	        		m_permitListData.add(new OrderListData(bundle.getStringArrayList("orderNo").get(i),
	        											   orderDay,
	        											   "",	// empty time
	        											   provider,
	        											   bundle.getStringArrayList("provCode").get(i),
	        											   chain,
	        											   bundle.getStringArrayList("chainCode").get(i),
	        											   bundle.getStringArrayList("provClassify").get(i),
	        											   bundle.getStringArrayList("orderState").get(i),
	        											   1));
            	}
        		m_dbAdapter.close();
        	}
        	else
        	{
        		Toast.makeText(HeadqPermitOrderListActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
        	}
        	// Runs on every branch, so the list is redrawn even when it was only cleared.
        	m_permitListAdapter.notifyDataSetChanged();
        	// m_pDialog is the dialog shown by sendReqPermitListToServer for this request.
        	m_pDialog.dismiss();
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headq_permit_orderlist_view);
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		Intent intent = getIntent();
		// Defaults to group 1 when the starting intent has no "group" extra; the group selects the
		// user row and scopes every business entity lookup.
		m_group = intent.getIntExtra("group", 1);
		
		// The company code sent to the server is this user's cp_code column; with no user row the
		// fixed fallback code below is sent instead.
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
		m_permitListAdapter = new ProviderOrderListAdapter(this, m_permitListData);

		m_listView = (ListView) findViewById(R.id.hq_orderPermitList);
		m_listView.setAdapter(m_permitListAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Loads the first list as soon as the screen is built.
		sendReqPermitListToServer();
	}
	
	/**
	 * Starts the request thread before showing the dialog; this is safe because the handler runs
	 * on the UI thread and cannot dismiss m_pDialog until this method has returned and assigned
	 * it.
	 */
	public void sendReqPermitListToServer() {
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("order_state", "0");	// 0:미승인
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Order_List.php", m_param, mResHandler, mOrderPermitListHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(HeadqPermitOrderListActivity.this, "", "데이터를 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		// m_msgCnt is reset to 0 for each new request.
		m_msgCnt = 0;
	}
	
	/**
	 * Refreshes the list whenever the activity comes back from being stopped, for example on
	 * return from the detail screen opened by onItemClick.
	 */
	public void onRestart() {
		super.onRestart();
		sendReqPermitListToServer();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The item at the tapped position is an OrderListData from m_permitListData.
		OrderListData item = (OrderListData)parent.getItemAtPosition(position);
		Intent intent = new Intent(this, HeadqPermitOrderActivity.class);
		// The detail screen receives the order number, the resolved chain and provider names, the
		// combined order day and the group.
		bundle.putString("no", item.getOrderNo());
		bundle.putString("chain", item.getChain());
		bundle.putString("prov", item.getProvider());
		bundle.putString("date", item.getOrderDay());
		bundle.putInt("group", m_group);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Each tag's text is collected into its own list, independently of the others, so a record
	 * missing a tag shifts the later entries of that list. A parse error is logged, and null is
	 * returned.
	 */
	public Bundle OrderPermitListXmlParsing(HttpEntity in) {
		// Each key below gets its own list, and a well-formed record adds one entry to each.
		Bundle bundle = new Bundle();
		ArrayList<String> codeOfOrder = new ArrayList<String>();
		ArrayList<String> codeOfChain = new ArrayList<String>();
		ArrayList<String> codeOfProvider = new ArrayList<String>();
		ArrayList<String> orderDate = new ArrayList<String>();
		ArrayList<String> orderChkDate = new ArrayList<String>();
		ArrayList<String> orderState = new ArrayList<String>();
		ArrayList<String> codeOfProvClassify = new ArrayList<String>();

        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local tag name, which is what the string
            // comparisons below match.
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            // The response body is decoded as EUC-KR.
            parser.setInput(in.getContent(), "euc-kr");

            int eventType = parser.getEventType();
            String name = "";
            // text is taken only between a start tag and its end tag
            boolean inTag = true;
            // Walks every event up to the end of the document; any parse or I/O exception discards
            // everything collected so far.
            while( eventType != XmlPullParser.END_DOCUMENT ) {
            	switch(eventType)
                {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        inTag = true;
                        // An empty check date has no text, so it is stored as "" here.
                        if( "delivery_check_datetime".equals(name) )
                        	orderChkDate.add("");
                        break;
                    case XmlPullParser.TEXT:
                        if ( !inTag )
                        	break;
                        if( "order_code".equals(name) ) {
                        	codeOfOrder.add(parser.getText());
                        } else if( "sp_code".equals(name) ){
                        	codeOfChain.add(parser.getText());
                        } else if( "tp_code".equals(name) ){
                        	codeOfProvider.add(parser.getText());
                        } else if( "order_datetime".equals(name) ){
                        	orderDate.add(parser.getText());
                        } else if( "delivery_check_datetime".equals(name) ){
                        	// Overwrites the "" placeholder added at this tag's start, so the list
                        	// keeps one entry per check-date tag; example: an empty tag then one
                        	// with text "B" give ["", "B"].
                        	orderChkDate.set(orderChkDate.size() - 1, parser.getText());
                        } else if( "order_state".equals(name) ){
                        	orderState.add(parser.getText());
                        } else if( "tp_business_div_code".equals(name) ){
                        	codeOfProvClassify.add(parser.getText());
                        }
                        break;
        	        case XmlPullParser.END_TAG:
        	        	// Clearing inTag keeps whitespace text that follows an end tag from being
        	        	// added to the list of the tag just closed.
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
		if ( codeOfOrder.size() != 0 )
			bundle.putStringArrayList("orderNo", codeOfOrder);
		if ( codeOfChain.size() != 0 )
			bundle.putStringArrayList("chainCode", codeOfChain);
		if ( codeOfProvider.size() != 0 )
			bundle.putStringArrayList("provCode", codeOfProvider);
		if ( orderDate.size() != 0 )
			bundle.putStringArrayList("orderDate", orderDate);
		if ( orderChkDate.size() != 0 )
			bundle.putStringArrayList("orderChkDate", orderChkDate);
		if ( orderState.size() != 0 )
			bundle.putStringArrayList("orderState", orderState);
		if ( codeOfProvClassify.size() != 0 )
			bundle.putStringArrayList("provClassify", codeOfProvClassify);

		return bundle;
	}
}
