/*
 * Shows the detail of one receipt for a chain store on one date: a header with POS, table, time,
 * totals and payment split, then a list of ordered menu items loaded page by page. onCreate reads
 * the Intent extras and sends the overview request. mResHandler parses the XML reply with the
 * parser that matches m_cmd and posts a Bundle to the matching Handler. The overview Handler fills
 * the header and then asks for the first page of menu items. The menu-list Handler appends rows,
 * and onScroll asks for the next page when the end of the list is visible. Both requests share
 * m_cmd, m_param and serverRequest_insert, and the second request is only sent from the first
 * one's handler.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChainSalesDailyTableActivity extends MyBaseActivity implements AbsListView.OnScrollListener {
	
	private HnDistApplication m_thisApp;
	/**
	 * Thread of the request in flight, replaced by each send method; both handlers interrupt it
	 * once its reply has been delivered.
	 */
	private ServerRequest serverRequest_insert = null;
	
	/**
	 * Comes from the "group" extra (default 1) and picks which home activity the Up button opens.
	 */
	private int m_group;
	private String m_cpCode = null;
	private String m_myCode = null;
    private String m_myName = null;
	private ListView m_listView = null;
    private TextView m_receiptVeiw = null;
    private TextView m_posNoView = null;
    private TextView m_tableNoView = null;
    private TextView m_saleTimeView = null;
    private TextView m_sum = null;
    private TextView m_discount = null;
    private TextView m_vat = null;
    private TextView m_total = null;
    private TextView m_pay_card = null;
    private TextView m_pay_cash = null;
    private TextView m_pay_etc = null;
	private SalesTableAdapter m_salesTableAdapter = null;
	
	/**
	 * Total number of menu rows the server reports in all_count; it starts at 0, so onScroll asks
	 * for no page until the first reply has set it.
	 */
	private int m_maxNoOfTableSalesList = 0;
	/**
	 * Offset of the next page to request; zero means the pending reply is the first page, which is
	 * why the handlers clear the list only in that case.
	 */
	private int m_startIdxForTableSalesList = 0;
	/**
	 * True while a menu-list request is pending, so that onScroll does not send the same page
	 * twice; set in sendReqTableSalesMenuListToServer and cleared by the handler.
	 */
	private boolean m_lockListView;
	/**
	 * Page size for menu-list requests, taken from the application object in onCreate.
	 */
	private int m_amountAtOnce;
	private String m_receiptNo;
	private String m_date;
	private String m_posNo;
	
	private ArrayList<SalesTableData> m_salesTableData;
	/**
	 * Reused for every request and cleared first, so keys from the menu-list request (start_count,
	 * count) never leak into a later overview request.
	 */
	private HashMap<Object, Object>	m_param = new HashMap<Object, Object>();
	
	static final int REQ_TABLE_SALES_DETAIL_OVERVIEW = 1;
	static final int REQ_TABLE_SALES_TABLE_LIST = 2;
	/**
	 * Tells mResHandler which parser and Handler to use; each send method sets it before starting
	 * its request thread.
	 */
	private int m_cmd;
	
	/**
	 * Parses the reply body inside the response callback and passes the result to a Handler as a
	 * message; those Handlers are created as activity fields, so they run on the thread that built
	 * the activity.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            
            HttpEntity resEntity = response.getEntity();
            
            Bundle  resp = new Bundle();
            // m_cmd is read when the reply arrives, not when the request was sent, so a new send
            // before the reply would change the route.
            if (m_cmd == REQ_TABLE_SALES_DETAIL_OVERVIEW)
            {
				Message msg = mTableSalesOverviewHandler.obtainMessage();
				resp.putBundle("resp", TableSalesOverviewXmlParsing(resEntity));
				msg.setData(resp);
				mTableSalesOverviewHandler.sendMessage(msg);
            }
            else
            {
				Message msg = mTableSalesMenuListHandler.obtainMessage();
				resp.putBundle("resp", TableSalesMenuListXmlParsing(resEntity));
				msg.setData(resp);
				mTableSalesMenuListHandler.sendMessage(msg);
            }
            
			// The result goes out through the Handler message, not through this return value.
			return null;
        }
    };
    
    private Handler mTableSalesOverviewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// The thread is interrupted and the progress dialog is closed before the reply is
        	// checked, so both happen on error paths too.
        	serverRequest_insert.interrupt();
        	m_pDialog.dismiss();
        	
        	Bundle resp = msg.getData();
    		resp = resp.getBundle("resp");
    		if (resp == null)
    		{
    			Toast.makeText(ChainSalesDailyTableActivity.this, "테이블매출현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
	            m_sum.setText("0");
	            m_discount.setText("0");
	            m_vat.setText("0");
	            m_total.setText("0");
    		}
    		else if (resp.getStringArrayList("pos") == null ||
    				resp.getStringArrayList("table") == null ||
    				resp.getStringArrayList("time") == null ||
    				resp.getStringArrayList("sum") == null ||
    				resp.getStringArrayList("disc") == null ||
    				resp.getStringArrayList("vat") == null ||
    				resp.getStringArrayList("total") == null ||
    				resp.getStringArrayList("card") == null ||
    				resp.getStringArrayList("cash") == null ||
    				resp.getStringArrayList("else") == null)
    		{
    			// A key is missing when the parser found no text for that tag; any one missing tag
    			// shows the "no info" toast and zeroes the totals.
    			Toast.makeText(ChainSalesDailyTableActivity.this, "테이블매출정보가 없습니다.", Toast.LENGTH_SHORT).show();
	            m_sum.setText("0");
	            m_discount.setText("0");
	            m_vat.setText("0");
	            m_total.setText("0");
    		}
    		else
    		{
	            // Only the first value of each tag is shown; if the reply held two salesum
	            // elements, the second would be ignored.
	            m_sum.setText(resp.getStringArrayList("sum").get(0));
	            m_discount.setText(resp.getStringArrayList("disc").get(0));
	            m_vat.setText(resp.getStringArrayList("vat").get(0));
	            m_total.setText(resp.getStringArrayList("total").get(0));
	            
	            m_posNoView.setText("POS번호 : " + resp.getStringArrayList("pos").get(0) + ",");
	            m_tableNoView.setText("테이블번호 : " + resp.getStringArrayList("table").get(0));	    		
	    		m_saleTimeView.setText(resp.getStringArrayList("time").get(0));
	    		m_pay_card.setText(resp.getStringArrayList("card").get(0));
	    		m_pay_cash.setText(resp.getStringArrayList("cash").get(0));
	    		m_pay_etc.setText(resp.getStringArrayList("else").get(0));
	    		
	    		// The menu list is requested only after a successful overview, always from offset
	    		// 0, so its handler starts by clearing the list.
	    		sendReqTableSalesMenuListToServer(0, m_amountAtOnce);
    		}
        };
    };
    
    private Handler mTableSalesMenuListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	serverRequest_insert.interrupt();
        	m_pDialog.dismiss();
        	
        	Bundle resp = msg.getData();
    		resp = resp.getBundle("resp");
    		if (resp == null)
    		{
    			Toast.makeText(ChainSalesDailyTableActivity.this, "테이블 매출메뉴현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
        		// On failure, only a first-page request clears the list and unlocks scrolling;
        		// after a failed later page the rows already shown stay.
        		if (m_startIdxForTableSalesList == 0)
        		{
        			m_salesTableData.clear();
        			m_lockListView = false;
        		}
    		}
    		else if (resp.getStringArrayList("item") == null ||
    				resp.getStringArrayList("price") == null ||
    				resp.getStringArrayList("qnty") == null ||
    				resp.getStringArrayList("discount") == null ||
    				resp.getStringArrayList("total") == null ||
    				resp.getStringArrayList("count") == null)
    		{
    			Toast.makeText(ChainSalesDailyTableActivity.this, "테이블 매출메뉴정보가 없습니다", Toast.LENGTH_SHORT).show();
        		if (m_startIdxForTableSalesList == 0)
        		{
        			m_salesTableData.clear();
        			m_lockListView = false;
        		}
    		}
    		else
    		{
    			// all_count must be a decimal integer string, since Integer.parseInt throws on
    			// anything else.
    			m_maxNoOfTableSalesList = Integer.parseInt(resp.getStringArrayList("count").get(0));
        		if (m_startIdxForTableSalesList == 0)
        		{
        			m_salesTableData.clear();
        		}
        		// The item count drives the loop and the other lists are read with the same index,
        		// so each must be at least as long as the item list.
        		int cnt = resp.getStringArrayList("item").size();
        		// Advances the offset by the rows received; for example, a page asked from 20 that
        		// returns 10 items moves the next request to 30.
        		m_startIdxForTableSalesList += cnt;
        		for(int i=0; i<cnt; i++)
        		{
        			m_salesTableData.add(new SalesTableData(resp.getStringArrayList("item").get(i),
																resp.getStringArrayList("price").get(i),
																resp.getStringArrayList("qnty").get(i),
																resp.getStringArrayList("discount").get(i),
																resp.getStringArrayList("total").get(i)));
        		}
        		m_lockListView = false;
    		}
    		// Runs in every branch so that a list cleared on error is redrawn too.
    		m_salesTableAdapter.notifyDataSetChanged();
        };
    };
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and extras must be in place before the overview request at the end, because its
        // handler writes into these views.
        setContentView(R.layout.sales_stat_chain_table);        
        m_thisApp = (HnDistApplication)getApplication();
        m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
        
		Intent intent = getIntent();
		// Any value other than 1 makes the Up button open ChainActivity instead of HeadqActivity.
		m_group = intent.getIntExtra("group", 1);
		m_myCode = intent.getStringExtra("chainCode");
        m_myName = intent.getStringExtra("chainName");
        m_cpCode = intent.getStringExtra("cpCode");
        m_receiptNo = intent.getStringExtra("receipt");
        m_date = intent.getStringExtra("date");
        m_posNo = intent.getStringExtra("pos");
		
        m_receiptVeiw = (TextView)findViewById(R.id.table_receipt_no);
        m_receiptVeiw.setText("영수 번호 : " + m_receiptNo);
        m_posNoView = (TextView)findViewById(R.id.table_pos_no);
        m_tableNoView = (TextView)findViewById(R.id.table_table_no);
        m_saleTimeView = (TextView)findViewById(R.id.table_date);
		
	    m_salesTableData = new ArrayList<SalesTableData>();
		m_salesTableAdapter = new SalesTableAdapter(this, m_salesTableData);
        m_listView = (ListView)findViewById(R.id.table_sales_list);
        m_listView.setAdapter(m_salesTableAdapter);
        // set listener for scroll event
        m_listView.setOnScrollListener(this);
        
        m_sum = (TextView)findViewById(R.id.table_sum);
        m_discount = (TextView)findViewById(R.id.table_discount);
        m_vat = (TextView)findViewById(R.id.table_vat);
        m_total = (TextView)findViewById(R.id.table_total);
        m_pay_card = (TextView)findViewById(R.id.table_pay_card);
        m_pay_cash = (TextView)findViewById(R.id.table_pay_cash);
        m_pay_etc = (TextView)findViewById(R.id.table_pay_etc);
		
        // Starts the request chain: overview first, then the first page of menu items from its
        // handler.
        sendReqTableSalesOverviewToServer();
    }
    
    /**
     * Sends m_date as both start and end date, so the query covers that single day for the given
     * receipt and POS number.
     */
    public void sendReqTableSalesOverviewToServer() {
    	
    	m_cmd = REQ_TABLE_SALES_DETAIL_OVERVIEW;
    	m_param.clear();
    	m_param.put("cp_code", m_cpCode);
    	m_param.put("sp_code", m_myCode);
    	m_param.put("start_date", m_date);
    	m_param.put("end_date", m_date);
    	m_param.put("slipno", m_receiptNo);
    	m_param.put("posno", m_posNo);
		
		// The request gets both the response parser and the overview Handler; m_cmd has already
		// been set above so that mResHandler routes the reply here.
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Sales_4.php", m_param, mResHandler, mTableSalesOverviewHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "테이블 상세매출현황 요청을 전송하는 중...");
		// m_pDialog, m_msgWaitHandler and m_msgCnt are fields of the base class; both send methods
		// show the dialog right after starting the thread.
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
    }
    
    /**
     * Asks the server for up to amount menu rows starting at startIdx, passing the same receipt
     * filters as the overview request.
     */
    public void sendReqTableSalesMenuListToServer(int startIdx, int amount) {
    	
    	m_cmd = REQ_TABLE_SALES_TABLE_LIST;
    	// Recorded before the request so that the handler can tell a first page (0) from a later
    	// one.
    	m_startIdxForTableSalesList = startIdx;
    	m_param.clear();
    	m_param.put("cp_code", m_cpCode);
    	m_param.put("sp_code", m_myCode);
    	m_param.put("start_date", m_date);
    	m_param.put("end_date", m_date);
    	m_param.put("slipno", m_receiptNo);
    	m_param.put("posno", m_posNo);
    	// Paging values travel as decimal strings, the same as every other entry in m_param.
    	m_param.put("start_count", Integer.toString(startIdx));
    	m_param.put("count", Integer.toString(amount));
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Sales_4_detail.php", m_param, mResHandler, mTableSalesMenuListHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "테이블 상세주문 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
        // Locks paging until mTableSalesMenuListHandler handles the reply.
        m_lockListView = true;		
    }
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Loads the next page when the server has more rows, the last row is visible, the list is not
	 * empty and no request is pending; for example, with 25 rows on the server and 10 loaded,
	 * first=0 and visible=10 gives 0 >= 10-10, so rows from offset 10 are requested.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((m_maxNoOfTableSalesList > m_salesTableData.size()) && (firstVisibleItem >= totalItemCount - visibleItemCount) &&
        		(totalItemCount != 0) && !m_lockListView)
        {
            Log.d("testTag", "Loading next items");
            sendReqTableSalesMenuListToServer(m_startIdxForTableSalesList, m_amountAtOnce);
        }
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /**
     * Handles only the Up button: it opens HeadqActivity for group 1 or ChainActivity otherwise,
     * passing the group in the extras.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        Bundle bundle = new Bundle();
        
        switch (id)
        {
            case android.R.id.home:
            	Intent intent;
            	if (m_group == 1)
            	{
                	intent = new Intent(this, HeadqActivity.class);
            	}
            	else
            	{
                	intent = new Intent(this, ChainActivity.class);
            	}
                bundle.putInt("group", m_group);
                intent.putExtras(bundle);
            	startActivity(intent);
            	
                return true;
        }
        
        // Any other item is reported as unhandled.
        return false;
    }
    /**
     * Walks the XML events and collects the text of each known tag into its own list, in document
     * order; only lists that received text go into the returned Bundle.
     */
    public Bundle TableSalesOverviewXmlParsing(HttpEntity resEntity)
    {
    	Bundle		ret = new Bundle();
    	ArrayList<String>	posArray = new ArrayList<String>();
    	ArrayList<String>	tableArray = new ArrayList<String>();
    	ArrayList<String>	timeArray = new ArrayList<String>();
    	ArrayList<String>	sumArray = new ArrayList<String>();
    	ArrayList<String>	discountArray = new ArrayList<String>();
    	ArrayList<String>	vatArray = new ArrayList<String>();
    	ArrayList<String>	totalArray = new ArrayList<String>();
    	ArrayList<String>	cardArray = new ArrayList<String>();
    	ArrayList<String>	cashArray = new ArrayList<String>();
    	ArrayList<String>	elseArray = new ArrayList<String>();
    	
        try
        {
        	XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        	parserFactory.setNamespaceAware(true);
        	XmlPullParser parser = parserFactory.newPullParser();
        	// The body is decoded as EUC-KR, whatever encoding the response header declares.
        	parser.setInput(resEntity.getContent(), "euc-kr");

            int parserEvent = parser.getEventType();
            String tag = "";
            // Text is kept only between a start tag and the next end tag, so whitespace between
            // elements is skipped; it starts true because no end tag has been seen yet.
            boolean inTag = true;

            while(parserEvent != XmlPullParser.END_DOCUMENT)
            {
        		switch(parserEvent)
        		{
    	    		case XmlPullParser.START_TAG:
    	    			// tag holds the latest start tag's name and is matched against the fixed
    	    			// names below.
    	    			tag = parser.getName();
    	    			inTag = true;
    	    			break;
    					
    				case XmlPullParser.TEXT:
    					if (inTag)
    					{
    						if ("posname".equals(tag))
    						{
    							posArray.add(parser.getText());
    						}
    						else if ("tablename".equals(tag))
    						{
    							tableArray.add(parser.getText());
    						}
    						else if ("saledatetime".equals(tag))
    						{
    							timeArray.add(parser.getText());
    						}
    						else if ("salesum".equals(tag))
    						{
    							sumArray.add(parser.getText());
    						}
    						else if ("all_halinamount".equals(tag))
    						{
    							// all_halinamount fills the discount list and sunamount fills the
    							// total list.
    							discountArray.add(parser.getText());
    						}
    						else if ("tax".equals(tag))
    						{
    							vatArray.add(parser.getText());
    						}
    						else if ("sunamount".equals(tag))
    						{
    							totalArray.add(parser.getText());
    						}
    						else if ("cardamt".equals(tag))
    						{
    							cardArray.add(parser.getText());
    						}
    						else if ("cashamt".equals(tag))
    						{
    							cashArray.add(parser.getText());
    						}
    						else if ("elseamt".equals(tag))
    						{
    							elseArray.add(parser.getText());
    						}
    					}
    					break;

    	    		case XmlPullParser.END_TAG:
    					inTag = false;
    					break;
        		}
        		
        		parserEvent = parser.next();
            }
          }catch(Exception e){
              e.printStackTrace();
          }
        // A list with no text is left out, so getStringArrayList returns null for it, which is
        // what the handlers check for.
        if (posArray.size() != 0)
		{
			ret.putStringArrayList("pos", posArray);
		}
        if (tableArray.size() != 0)
		{
			ret.putStringArrayList("table", tableArray);
		}
        if (timeArray.size() != 0)
		{
			ret.putStringArrayList("time", timeArray);
		}
        if (sumArray.size() != 0)
		{
			ret.putStringArrayList("sum", sumArray);
		}
        if (discountArray.size() != 0)
		{
			ret.putStringArrayList("disc", discountArray);
		}
        if (vatArray.size() != 0)
		{
			ret.putStringArrayList("vat", vatArray);
		}
        if (totalArray.size() != 0)
		{
			ret.putStringArrayList("total", totalArray);
		}
        if (cardArray.size() != 0)
		{
			ret.putStringArrayList("card", cardArray);
		}
        if (cashArray.size() != 0)
		{
			ret.putStringArrayList("cash", cashArray);
		}
        if (elseArray.size() != 0)
		{
			ret.putStringArrayList("else", elseArray);
		}
    	return ret;
    }
        
    /**
     * Same event walk as the overview parser, for menu rows plus the all_count total used for
     * paging.
     */
    public Bundle TableSalesMenuListXmlParsing(HttpEntity resEntity)
    {
    	Bundle		ret = new Bundle();
    	ArrayList<String>	itemArray = new ArrayList<String>();
    	ArrayList<String>	priceArray = new ArrayList<String>();
    	ArrayList<String>	qntyArray = new ArrayList<String>();
    	ArrayList<String>	discountArray = new ArrayList<String>();
    	ArrayList<String>	totalArray = new ArrayList<String>();
    	ArrayList<String> countArray = new ArrayList<String>();
    	
        try
        {
        	XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        	parserFactory.setNamespaceAware(true);
        	XmlPullParser parser = parserFactory.newPullParser();
        	parser.setInput(resEntity.getContent(), "euc-kr");

            int parserEvent = parser.getEventType();
            String tag = "";
            boolean inTag = true;

            while(parserEvent != XmlPullParser.END_DOCUMENT)
            {
        		switch(parserEvent)
        		{
    	    		case XmlPullParser.START_TAG:
    	    			tag = parser.getName();
    	    			inTag = true;
    	    			break;
    					
    				case XmlPullParser.TEXT:
    					if (inTag)
    					{
    						if ("itmname".equals(tag))
    						{
    							itemArray.add(parser.getText());
    						}
    						else if ("price".equals(tag))
    						{
    							priceArray.add(parser.getText());
    						}
    						else if ("qty".equals(tag))
    						{
    							qntyArray.add(parser.getText());
    						}
    						else if ("serviceamt".equals(tag))
    						{
    							// serviceamt goes under the "discount" key and saleamt under
    							// "total", the keys the menu-list handler reads.
    							discountArray.add(parser.getText());
    						}
    						else if ("saleamt".equals(tag))
    						{
    							totalArray.add(parser.getText());
    						}
    						else if ("all_count".equals(tag))
    						{
    							// all_count is expected once per reply; the handler reads only its
    							// first value.
    							countArray.add(parser.getText());		
    						}
    					}
    					break;

    	    		case XmlPullParser.END_TAG:
    					inTag = false;
    					break;
        		}
        		
        		parserEvent = parser.next();
            }
          }catch(Exception e){
              e.printStackTrace();
          }
        if (itemArray.size() != 0)
		{
			ret.putStringArrayList("item", itemArray);
		}
        if (priceArray.size() != 0)
		{
			ret.putStringArrayList("price", priceArray);
		}
        if (qntyArray.size() != 0)
		{
			ret.putStringArrayList("qnty", qntyArray);
		}
        if (discountArray.size() != 0)
		{
			ret.putStringArrayList("discount", discountArray);
		}
        if (totalArray.size() != 0)
		{
			ret.putStringArrayList("total", totalArray);
		}
        if (countArray.size() != 0) {
        	ret.putStringArrayList("count", countArray);
        }
	// The returned Bundle is never null, but it has no keys when the body held none of the tags.
	return ret;
}
}
