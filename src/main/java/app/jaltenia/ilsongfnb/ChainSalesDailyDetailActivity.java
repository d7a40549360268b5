/*
 * Shows one chain store's sales for a single day: a six-figure summary and a paged list of table
 * receipts, both fetched from the server as XML. onCreate reads the intent extras, pads the date
 * and requests the summary. mResHandler, given to each ServerRequest, picks a parser by m_cmd and
 * sends the parsed Bundle as a Message to the matching Handler. The summary Handler fills the
 * amount fields and, on success, requests the first table-list page. The list Handler appends each
 * page, and onScroll asks for the next one until the server's total count is reached. m_cmd,
 * m_param, serverRequest_insert and the progress dialog are shared by both requests, so only one
 * request should be in flight at a time.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ChainSalesDailyDetailActivity extends MyBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Holds the most recent request; each reply Handler interrupts it, and every new send
	 * overwrites it.
	 */
	private ServerRequest serverRequest_insert = null;
	private ListView m_listView;
	private String m_myCode = null;
	private String m_myName = null;
	private int m_group;
	private String m_cpCode = null;
	private String m_date = null;
	/**
	 * One map is reused by both requests and cleared before each fill, so the paging keys
	 * start_count and count never carry over into the summary request.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	private TextView m_period;
	private TextView m_totalSales;
	private TextView m_cancelSales;
	private TextView m_discountSales;
	private TextView m_noOfables;
	private TextView m_pricePerTable;
	private TextView m_pureSales;
	
	/**
	 * Backing list shared with the adapter; the Handlers change it in place and then notify the
	 * adapter rather than replacing it.
	 */
	private ArrayList<SalesTableListData> m_salesTableListData;
	private SalesTableListAdapter m_salesTableListAdapter;
	/**
	 * Total row count the server reports in all_count; it stays 0 until a page arrives, so
	 * onScroll requests nothing before the first page.
	 */
	private int m_maxNoOfSalesTableList = 0;
	private int m_amountAtOnce;
	/**
	 * Offset for the next page request; set by each send and advanced by the number of rows each
	 * page delivers.
	 */
	private int m_startIdxForSalesTableList = 0;
	/**
	 * True while a page request is outstanding, so the repeated onScroll calls don't send
	 * duplicate requests.
	 */
	private boolean m_lockListView;
	
	static final int REQ_SALES_DETAIL_OVERVIEW = 1;
	static final int REQ_SALES_TABLE_LIST = 2;
	/**
	 * Set by each send method before its request starts; mResHandler reads it to choose the parser
	 * and Handler, so it always reflects the last request sent.
	 */
	private int m_cmd;
	private HnDistApplication m_thisApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_stat_chain_detail);
		m_thisApp = (HnDistApplication)getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
		
		// Defaults to 1 when the extra is absent; 1 sends the home button to HeadqActivity, any
		// other value to ChainActivity.
		m_group = getIntent().getIntExtra("group", 1);
		
		m_period = (TextView)findViewById(R.id.sales_chain_period);
		TextView salesFor = (TextView)findViewById(R.id.sales_chain_name_detail);
		ImageView refresh = (ImageView)findViewById(R.id.sales_chain_detail_refresh);

		m_myCode = getIntent().getStringExtra("chainCode");
		m_myName = getIntent().getStringExtra("chainName");
		m_cpCode = getIntent().getStringExtra("cpCode");
		m_date = getIntent().getStringExtra("date");
		salesFor.setText(m_myName);
		
		// adjust date format yyyy.mm.dd
		String [] mmdd = m_date.split("\\.");
		// Requires the date extra to have at least three dot-separated parts. A one-digit month or
		// day gains a leading zero, e.g. "3" becomes "03", so the server and the next activity get
		// the same fixed-width form.
		if (mmdd[1].length() == 1) mmdd[1] = "0" + mmdd[1];
		if (mmdd[2].length() == 1) mmdd[2] = "0" + mmdd[2];
		m_date = mmdd[0] + "." + mmdd[1] + "." + mmdd[2];
		
		m_period.setText("매출상세내역 " + m_date);
		
		refresh.setOnClickListener(this);
		
		m_totalSales = (TextView)findViewById(R.id.sales_chain_detail1);
		m_cancelSales = (TextView)findViewById(R.id.sales_chain_detail2);
		m_discountSales = (TextView)findViewById(R.id.sales_chain_detail3);
		m_noOfables = (TextView)findViewById(R.id.sales_chain_detail4);
		m_pricePerTable = (TextView)findViewById(R.id.sales_chain_detail5);
		m_pureSales = (TextView)findViewById(R.id.sales_chain_detail6);
		
		// table list
		m_salesTableListData = new ArrayList<SalesTableListData>();
		// The adapter wraps the same list object that the Handlers fill.
		m_salesTableListAdapter = new SalesTableListAdapter(this, m_salesTableListData);
		m_listView = (ListView)findViewById(R.id.sales_chain_tablelist);
		m_listView.setAdapter(m_salesTableListAdapter);
		m_listView.setOnItemClickListener(this);
		// The scroll listener drives paging of the table list.
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);
		
		// send request to get data from server
		sendReqSalesOverviewToServer();
	}
	
	/**
	 * Asks for the summary with start_date and end_date both set to m_date, so the range is one
	 * day. On success the summary Handler starts the table list from offset 0.
	 */
	public void sendReqSalesOverviewToServer(){
		m_cmd = REQ_SALES_DETAIL_OVERVIEW;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("start_date", m_date);
		m_param.put("end_date", m_date);
		
		// Both Handlers are passed, but mResHandler routes the parsed reply by m_cmd.
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Sales_1.php", m_param, mResHandler, mSalesOverviewHandler);
		serverRequest_insert.start();
		// The dialog stays up until the matching Handler dismisses it.
		m_pDialog = ProgressDialog.show(this, "", "매출현황 요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
	}
	
	/**
	 * start is the row offset and count the page size. The offset is stored so the list Handler
	 * can tell the first page (0), which replaces the rows, from later pages, which append.
	 */
	public void sendReqSalesStatTableListToServer(int start, int count){
		m_cmd = REQ_SALES_TABLE_LIST;
		m_startIdxForSalesTableList = start;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("start_date", m_date);
		m_param.put("end_date", m_date);
		m_param.put("start_count", Integer.toString(start));
		m_param.put("count", Integer.toString(count));
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Sales_3.php", m_param, mResHandler, mSalesStatTableListHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "테이블 매출 현황 리스트요청을 전송하는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
        // Released by the list Handler once a page has been added, or on a failed first page.
        m_lockListView = true;
	}
	
	@Override
	public void onClick(View v){
		// Refresh reloads the summary, which then reloads the table list from offset 0 and
		// replaces the existing rows.
		sendReqSalesOverviewToServer();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		Bundle bundle = new Bundle();		
    	// The clicked row supplies the POS and receipt that identify the receipt on the detail
    	// screen; store, date and group are passed through unchanged.
    	SalesTableListData data = (SalesTableListData) l.getItemAtPosition(position);
    	Toast.makeText(this, "테이블 상세매출 내역을 선택했습니다", Toast.LENGTH_SHORT).show();
    	
    	Intent nextIntent = new Intent(this, ChainSalesDailyTableActivity.class);
    	bundle.putString("cpCode", m_cpCode);
    	bundle.putString("chainName", m_myName);
	    bundle.putString("chainCode", m_myCode);
    	bundle.putSerializable("pos", data.getPos());
    	bundle.putString("receipt", data.getReceipt());
    	bundle.putString("date", m_date);
    	bundle.putInt("group", m_group);	
		nextIntent.putExtras(bundle);
    	startActivity(nextIntent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// load the next page when the end of the list is reached
		if (firstVisibleItem >= totalItemCount-visibleItemCount && totalItemCount != 0) {
			// More is fetched only while the server's total exceeds the rows already loaded; the
			// stored offset becomes the next start.
			if(m_maxNoOfSalesTableList > m_salesTableListData.size()){
				if (m_lockListView == true) return;
				Log.d("testTag", "Loading next items");
				// Page size is the app-wide amount from HnDistApplication.
				sendReqSalesStatTableListToServer(m_startIdxForSalesTableList, m_amountAtOnce);
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>()
    {   	
		@Override
		public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException
        {
            HttpEntity entity = response.getEntity();
			Message respMsg;
			Bundle bundle = new Bundle();
			
			// m_cmd decides which parser runs and which Handler gets the Bundle.
			if (m_cmd == REQ_SALES_DETAIL_OVERVIEW) {
				respMsg = mSalesOverviewHandler.obtainMessage();
				bundle.putBundle("resp", SalesOverviewXmlParsing(entity));
		        respMsg.setData(bundle);
	           	mSalesOverviewHandler.sendMessage(respMsg);
			} else {
				respMsg = mSalesStatTableListHandler.obtainMessage();
				// SalesStatTableListXmlParsing returns null when parsing throws, and the list
				// Handler reports that as an error.
				bundle.putBundle("resp", SalesStatTableListXmlParsing(entity));
		        respMsg.setData(bundle);
	           	mSalesStatTableListHandler.sendMessage(respMsg);
			}
            
            // Results travel to the Handlers as Messages, so nothing is returned here.
            return null;	 
        }      
    };
    
    private Handler mSalesOverviewHandler = new Handler(){
       	public void handleMessage(Message msg){
       		// Each reply ends its request and closes the progress dialog before the views are
       		// updated.
       		serverRequest_insert.interrupt();
    		m_pDialog.dismiss();
       		Bundle b = msg.getData();
       		// Groups digits in threes, e.g. 1234567 becomes "1,234,567".
       		DecimalFormat formatter = new DecimalFormat("###,###,###,###");       		
       		
       		Bundle respBundle = b.getBundle("resp");
       		// A missing response Bundle shows an error and zeros in all six fields.
       		if (respBundle == null) {
	       		Toast.makeText(ChainSalesDailyDetailActivity.this, "매출현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
	       		
	       		String tmp = formatter.format(Integer.parseInt("0"));
	       		m_totalSales.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_cancelSales.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_discountSales.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_noOfables.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_pricePerTable.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_pureSales.setText(tmp);
       		} else if ((respBundle.getStringArrayList("total") == null) ||
       				(respBundle.getStringArrayList("cancel") == null) ||
       				(respBundle.getStringArrayList("discount") == null) ||
       				(respBundle.getStringArrayList("noTables") == null) ||
       				(respBundle.getStringArrayList("tablePrice") == null) ||
       				(respBundle.getStringArrayList("pureTotal") == null)) {
       			// Any field the parser found no text for counts as no sales data, and all six
       			// fields show zeros.
       			Toast.makeText(ChainSalesDailyDetailActivity.this, "매출정보가 없습니다.", Toast.LENGTH_SHORT).show();
       			
	       		String tmp = formatter.format(Integer.parseInt("0"));
	       		m_totalSales.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_cancelSales.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_discountSales.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_noOfables.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_pricePerTable.setText(tmp);
	       		tmp = formatter.format(Integer.parseInt("0"));
	       		m_pureSales.setText(tmp);
       		} else {
       			// string to number to thousand separated string
       			String tmp = formatter.format(Long.parseLong(respBundle.getStringArrayList("total").get(0)));
       			m_totalSales.setText(tmp);
       			tmp = formatter.format(Long.parseLong(respBundle.getStringArrayList("cancel").get(0)));
       			m_cancelSales.setText(tmp);
       			tmp = formatter.format(Long.parseLong(respBundle.getStringArrayList("discount").get(0)));
       			m_discountSales.setText(tmp);
       			tmp = formatter.format(Long.parseLong(respBundle.getStringArrayList("noTables").get(0)));
       			m_noOfables.setText(tmp);
       			tmp = formatter.format(Long.parseLong(respBundle.getStringArrayList("tablePrice").get(0)));
       			m_pricePerTable.setText(tmp);
       			tmp = formatter.format(Long.parseLong(respBundle.getStringArrayList("pureTotal").get(0)));
       			m_pureSales.setText(tmp);
       			
       			// Only a complete summary chains into the first table-list page, starting at
       			// offset 0.
       			sendReqSalesStatTableListToServer(0, m_amountAtOnce);
       		}
       	}
    };
    
    private Handler mSalesStatTableListHandler = new Handler(){
       	public void handleMessage(Message msg){
       		serverRequest_insert.interrupt();
    		m_pDialog.dismiss();
       		Bundle b = msg.getData();
       		Bundle respBundle = b.getBundle("resp");
       		if (respBundle == null) {
	       		// On a failed first page, stale rows are cleared and paging is unlocked.
	       		Toast.makeText(ChainSalesDailyDetailActivity.this, "테이블 매출현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
	       		if (m_startIdxForSalesTableList == 0) {
	       			m_salesTableListData.clear();
	       			m_lockListView = false;
	       		}
       		} else if ((respBundle.getStringArrayList("pos") == null) ||
       				(respBundle.getStringArrayList("receipt") == null) ||
       				(respBundle.getStringArrayList("type") == null) ||
       				(respBundle.getStringArrayList("pureTotal") == null) ||
       				(respBundle.getStringArrayList("count") == null)) {
       			// Missing row fields are treated the same way as a failed response.
       			Toast.makeText(ChainSalesDailyDetailActivity.this, "테이블 매출정보가 없습니다", Toast.LENGTH_SHORT).show();
       			if (m_startIdxForSalesTableList == 0) {
	       			m_salesTableListData.clear();
	       			m_lockListView = false;
       			}
       		} else {
       			int i, size;       			
       			// The server's total row count comes from the first all_count value.
       			m_maxNoOfSalesTableList = Integer.parseInt(respBundle.getStringArrayList("count").get(0)); // save max no
       			// The first page replaces the rows, so a refresh does not duplicate them.
       			if (m_startIdxForSalesTableList == 0)
       				m_salesTableListData.clear();
       			// The page size is taken from the pos list; the other lists must be at least as
       			// long, since each is indexed by the same i.
       			size = respBundle.getStringArrayList("pos").size();
       			
       			// Advances the offset by the rows received, e.g. offset 0 with 20 rows gives a
       			// next start of 20.
       			m_startIdxForSalesTableList += size;
       			for(i = 0; i < size; i++){
   					SalesTableListData data;
   					data = new SalesTableListData(respBundle.getStringArrayList("pos").get(i),
   							respBundle.getStringArrayList("receipt").get(i),
   							respBundle.getStringArrayList("type").get(i),
   							respBundle.getStringArrayList("pureTotal").get(i),
   							false);
       				m_salesTableListData.add(data);
       			}
       			// Re-enables paging only after the page has been added.
       			m_lockListView = false;
       		}
       		
       		// mark the last element once the whole list is loaded
       		if ((respBundle != null) &&
       			(m_salesTableListData.size() != 0) &&
       			(m_salesTableListData.size() == m_maxNoOfSalesTableList))
       			m_salesTableListData.get(m_maxNoOfSalesTableList-1).setLastElmt(true);
       		// The adapter is notified on every path, including errors that cleared the list.
       		m_salesTableListAdapter.notifyDataSetChanged();
       	}
    };
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle = new Bundle();
		Intent nextIntent;
	    // Only the home button is handled here; other items return false so the default handling
	    // applies.
	    switch(item.getItemId()) {
	    case android.R.id.home:
	    	// Group 1 goes to HeadqActivity and any other value to ChainActivity; the group is
	    	// passed on in the extras.
	    	if (m_group == 1)
	    		nextIntent = new Intent(this, HeadqActivity.class);
	    	else
	    		nextIntent = new Intent(this, ChainActivity.class);
		    bundle.putInt("group", m_group);
    		nextIntent.putExtras(bundle);
    		startActivity(nextIntent);
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Collects the text inside each known summary tag into its own list. A key goes into the
	 * Bundle only when its list is non-empty, so a missing key tells the Handler the field was
	 * absent. A parse exception is printed and whatever was collected before it is still returned.
	 */
	public Bundle SalesOverviewXmlParsing(HttpEntity entity){
        String tagName;
        boolean inTag = true;

        ArrayList<String> totalList = new ArrayList<String>();
        ArrayList<String> cancelList = new ArrayList<String>();
        ArrayList<String> discountList = new ArrayList<String>();
        ArrayList<String> noTablesList = new ArrayList<String>();
        ArrayList<String> tablePriceList = new ArrayList<String>();
        ArrayList<String> pureTotalList = new ArrayList<String>();
        Bundle bundle = new Bundle();
        
        try{
        	// Generate Factory and Parser. And set it to parse multi name space.
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
        	XmlPullParser xpp;
			xpp = factory.newPullParser();
        
        	// From response.getEntity(), get xml
			xpp.setInput(entity.getContent(), "euc-kr");
			
			// check event type
			int eventType = xpp.getEventType();
			tagName = "";
			// tagName holds the most recent start tag. "inTag" goes false after an end tag, so
			// whitespace between elements is not recorded under the previous tag.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
					inTag = true;
				}
				else if (eventType == XmlPullParser.TEXT) {
					if(inTag == true) {
						// Text under tags not listed here is ignored.
						if ("all_amount".equals(tagName)) totalList.add(xpp.getText());
						else if ("all_cancelamount".equals(tagName)) cancelList.add(xpp.getText());
						else if ("all_halinamount".equals(tagName)) discountList.add(xpp.getText());
						else if ("gunsu".equals(tagName)) noTablesList.add(xpp.getText());
						else if ("tableamount".equals(tagName)) tablePriceList.add(xpp.getText());
						else if ("sunamount".equals(tagName)) pureTotalList.add(xpp.getText());
				    }
				}
				else if (eventType == XmlPullParser.END_TAG) {
					inTag = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Empty lists are left out rather than stored as empty.
        if(totalList.size() != 0) bundle.putStringArrayList("total", totalList);
        if(cancelList.size() != 0) bundle.putStringArrayList("cancel", cancelList);
        if(discountList.size() != 0) bundle.putStringArrayList("discount", discountList);
        if(noTablesList.size() != 0) bundle.putStringArrayList("noTables", noTablesList);
        if(tablePriceList.size() != 0) bundle.putStringArrayList("tablePrice", tablePriceList);
        if(pureTotalList.size() != 0) bundle.putStringArrayList("pureTotal", pureTotalList);
        
        return bundle;
	}
	
	/**
	 * Uses the same tag-to-list scheme for table rows, but returns null on any parse exception, so
	 * a partly read page is never shown.
	 */
	public Bundle SalesStatTableListXmlParsing(HttpEntity entity) {
        String tagName;
        boolean inTag = true;
        ArrayList<String> posList = new ArrayList<String> ();
        ArrayList<String> receiptList = new ArrayList<String> ();
        ArrayList<String> typeList = new ArrayList<String> ();
        ArrayList<String> pureTotalList = new ArrayList<String> ();
        ArrayList<String> countList = new ArrayList<String> ();
        Bundle bundle = new Bundle();
        
        try{
        	// Generate Factory and Parser. And set it to parse multi name space.
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	factory.setNamespaceAware(true);
        	XmlPullParser xpp;
			xpp = factory.newPullParser();
        
        	// From response.getEntity(), get xml
			xpp.setInput(entity.getContent(), "euc-kr");
			
			// check event type
			int eventType = xpp.getEventType();
			// tagName and inTag work the same way as in the summary parser: only text between a
			// start tag and its end tag is kept.
			tagName = "";
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
					inTag = true;
				}
				else if (eventType == XmlPullParser.TEXT) {
					if(inTag == true) {
						if("posno".equals(tagName)) posList.add(xpp.getText());
						else if("slipno".equals(tagName)) receiptList.add(xpp.getText());
						else if("pangbn".equals(tagName)) typeList.add(xpp.getText());
						else if("sunamount".equals(tagName)) pureTotalList.add(xpp.getText());
						else if("all_count".equals(tagName)) countList.add(xpp.getText());
				    }
				}
				else if(eventType == XmlPullParser.END_TAG) {
					inTag = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Discards partial rows; the list Handler treats null as a failed request.
			return null;
		}
        
        // Row fields line up by index, one entry per receipt, and all_count carries the total row
        // count for paging.
        if(posList.size() != 0) bundle.putStringArrayList("pos", posList);
        if(receiptList.size() != 0) bundle.putStringArrayList("receipt", receiptList);
        if(typeList.size() != 0) bundle.putStringArrayList("type", typeList);
        if(pureTotalList.size() != 0) bundle.putStringArrayList("pureTotal", pureTotalList);
        if(countList.size() != 0) bundle.putStringArrayList("count", countList);
        
        return bundle;
    }
}
