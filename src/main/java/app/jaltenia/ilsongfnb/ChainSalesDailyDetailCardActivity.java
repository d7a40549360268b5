/*
 * Shows one chain's card sales for a single day: a totals panel and a per-card-issuer list that
 * loads page by page as the user scrolls. On create and on refresh, an overview request is sent
 * first. Its handler fills the totals and then always requests the first list page. Both responses
 * come back through mResHandler, which uses m_cmd to choose the XML parser and the main-thread
 * Handler that consumes the parsed Bundle. The paging state (m_startIdxForSalesList,
 * m_maxNoOfSalesList, m_lockListView) is shared between the list handler and onScroll, and the
 * lock keeps only one page request in flight.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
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

public class ChainSalesDailyDetailCardActivity extends MyBaseActivity implements AbsListView.OnScrollListener, View.OnClickListener{
    /**
     * Values stored in m_cmd before each request; mResHandler compares against REQ_SALES_OVERVIEW
     * and treats anything else as a list response.
     */
    static final int REQ_SALES_OVERVIEW = 1;
    static final int REQ_SALES_LIST = 2;

	/**
	 * Holds the request currently running so the matching handler can interrupt it once its
	 * response has arrived; each new request replaces it.
	 */
	private ServerRequest serverRequest_insert=null;

	private HnDistApplication m_thisApp;

	private TextView m_period;
	private TextView m_totalCardSales;
	private TextView m_cancelCardSales;
	private TextView m_count;
	private TextView m_notPaid;
	private TextView m_pureCardSales;

	private ListView m_listView;
	private SalesCardListAdapter m_salesListAdapter;
	private ArrayList<SalesCardListData> m_salesListData;

	LayoutInflater m_inflater;                        	// for list View
	private int m_cmd;
	private String m_cpCode=null;						// 현재 로그인된 chain 코드명
	private String m_myCode = null;						// 전역변수로 사용하기 위한 코드명
	private String m_myName = null;						// 전역 변수
	private String m_date;                              // yyyy.mm.dd
	private int m_group;

	/**
	 * Total list size reported by the server's all_count tag; onScroll stops requesting once the
	 * local list reaches it.
	 */
	private int m_maxNoOfSalesList=0;                   // element 개수
	/**
	 * Offset sent as start_count for the next page; it grows by the number of rows each page
	 * delivers.
	 */
	private int m_startIdxForSalesList=0;               // 0 부터 시작
	private int m_amountAtOnce;                         // 한번에 몇개의 element를 List에 올릴 것인가
	/**
	 * True while a list page is outstanding; onScroll requests nothing while it is set.
	 */
	private boolean m_lockListView;

	/**
	 * One parameter map is shared by both requests and cleared before each, so keys from the other
	 * request never leak into it.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	// 클래스 시작시 초기화 작업을 수행
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_stat_card_chain_detail);

		m_thisApp = (HnDistApplication) getApplication();             // 공용변수사용을 위함
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();        // 한번에 몇개씩 보여줄 것인가

		m_period = (TextView)findViewById(R.id.sales_card_chain_period);
		TextView cpName = (TextView) findViewById(R.id.sales_card_chain_name);

		// Group 1 makes the up button return to HeadqActivity, and any other value returns to
		// ChainActivity; 1 is the default when the extra is absent.
		m_group = getIntent().getIntExtra("group",1);
		m_myCode = getIntent().getStringExtra("chainCode");
		m_myName = getIntent().getStringExtra("chainName");
		m_cpCode = getIntent().getStringExtra("cpCode");
		m_date = getIntent().getStringExtra("date");         // yyyy.mm.dd

		cpName.setText(m_myName);
		// The date extra must contain at least two dots, or indexing datePiece[1] or [2] throws;
		// single-digit parts are zero-padded, e.g. "2015.3.7" becomes "2015.03.07".
		String[] datePiece = m_date.split("\\.");
		if (datePiece[1].length() == 1){                     // m --> mm
			datePiece[1] = "0" + datePiece[1];
		}
		if (datePiece[2].length() == 1){                     // d --> dd
			datePiece[2] = "0" + datePiece[2];
		}
		m_date = datePiece[0]+"."+datePiece[1] +"."+datePiece[2];   // yyyy.mm.dd
		m_period.setText("매출상세내역 "+m_date);

    	ImageView btn = (ImageView) findViewById(R.id.sales_card_chain_refresh);
    	btn.setOnClickListener(this);

		m_totalCardSales = (TextView)findViewById(R.id.sales_card_chain_col12);         // 플러스카드합계
		m_cancelCardSales = (TextView)findViewById(R.id.sales_card_chain_col22);        // 마이너스카드합계
		m_count = (TextView)findViewById(R.id.sales_card_chain_col42);                  // 카드매출 합계건
		m_notPaid = (TextView)findViewById(R.id.sales_card_chain_col52);                // 미결합계
		m_pureCardSales = (TextView)findViewById(R.id.sales_card_chain_col62);          // 순카드매출합계

		m_salesListData = new ArrayList<SalesCardListData>();
		m_salesListAdapter = new SalesCardListAdapter(this, m_salesListData);

		m_listView = (ListView) findViewById(R.id.sales_card_chain_cardlist);
		m_listView.setAdapter(m_salesListAdapter);
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);

		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Starts the chain: the overview response handler issues the first list request itself, so
		// onCreate sends only this one.
		sendReqSalesCardOverviewToServer();                    // step0. 카드매출현황
	}

	// step0. 카드매출현황 메뉴요청
	public void sendReqSalesCardOverviewToServer() {
		// Must be set before start() because mResHandler reads m_cmd to choose the parser and
		// handler for the response.
		m_cmd = REQ_SALES_OVERVIEW;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("start_date", m_date);
		m_param.put("end_date", m_date);

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Cardinout_0.php", m_param, mResHandler, mSalesCardOverviewHandler);
		serverRequest_insert.start();

		// The dialog is created after the request thread starts, but dismissal happens in a
		// Handler on this same main thread, so it cannot run before this method returns and
		// m_pDialog is assigned.
		m_pDialog = ProgressDialog.show(this,"", "카드매출정보 요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt=0;
	}
	
	// step1. 카드사별 매출내역 요청(전역변수:m_startIdxForSalesList=현재 누적된 element 개수부터 요청, m_amountAtOnce=한번에 몇개씩 요청)
	public void sendReqSalesStatCardListToServer(int startNo, int noOfElmt) {
		m_cmd = REQ_SALES_LIST;
		// Recording the requested offset lets the list handler tell a fresh first page (0), which
		// clears old rows, from an appended page.
		m_startIdxForSalesList = startNo;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_myCode);
		m_param.put("start_date", m_date);
		m_param.put("start_count", Integer.toString(startNo));
		// Page size; onScroll passes m_amountAtOnce, taken from the application in onCreate.
		m_param.put("count", Integer.toString(noOfElmt));

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Cardinout_2.php", m_param, mResHandler, mSalesStatCardListHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this,"", "카드사별 매출 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt=0;

		// Released by the list handler on success, or on failure only when this was the first page
		// (offset 0).
		m_lockListView = true;   // Listview 접근금지
	}

	/**
	 * Receives the parsed overview Bundle under key "resp" on the main thread; it shows totals
	 * only when every expected key is present, because the parser omits keys whose tag never
	 * appeared.
	 */
	private Handler mSalesCardOverviewHandler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {           // step0. 카드매출현황 수신처리
	    	serverRequest_insert.interrupt();

	        Bundle resData = msg.getData();
			Bundle resp = resData.getBundle("resp");

			if (resp == null) {
		    	Toast.makeText(ChainSalesDailyDetailCardActivity.this, "카드매출현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
			}
			else {
				// Only the first element of each list is used; "count" here comes from the
				// all_count tag.
				if (resp.getStringArrayList("pluscardcount") != null && resp.getStringArrayList("pluscardamt") != null &&
					resp.getStringArrayList("mincardcount") != null && resp.getStringArrayList("mincardamt") != null &&
					resp.getStringArrayList("suncardcount") != null && resp.getStringArrayList("suncardamt") != null &&
					resp.getStringArrayList("incardcount") != null && resp.getStringArrayList("incardamt") != null &&
					resp.getStringArrayList("incardcmms") != null && resp.getStringArrayList("notincardamt") != null &&
					resp.getStringArrayList("count") != null) {

					// Adds thousands separators, e.g. "1234567" becomes "1,234,567";
					// Long.parseLong throws NumberFormatException if the server text is not a
					// plain integer.
					DecimalFormat df = new DecimalFormat("###,###,###,###") ;

					String plusCardAmt = df.format(Long.parseLong(resp.getStringArrayList("pluscardamt").get(0)));
					m_totalCardSales.setText(plusCardAmt);

					String mincardAmt = df.format(Long.parseLong(resp.getStringArrayList("mincardamt").get(0)));
					m_cancelCardSales.setText(mincardAmt);

					String suncardCount = df.format(Long.parseLong(resp.getStringArrayList("suncardcount").get(0)));
					m_count.setText(suncardCount);

					String notincardAmt = df.format(Long.parseLong(resp.getStringArrayList("notincardamt").get(0)));
					m_notPaid.setText(notincardAmt);

					String suncardAmt = df.format(Long.parseLong(resp.getStringArrayList("suncardamt").get(0)));
					m_pureCardSales.setText(suncardAmt);

					m_totalCardSales = (TextView)findViewById(R.id.sales_card_chain_col12);         // 플러스카드합계
					m_cancelCardSales = (TextView)findViewById(R.id.sales_card_chain_col22);        // 마이너스카드합계
					m_count = (TextView)findViewById(R.id.sales_card_chain_col42);                  // 카드매출 합계건
					m_notPaid = (TextView)findViewById(R.id.sales_card_chain_col52);                // 미결합계
					m_pureCardSales = (TextView)findViewById(R.id.sales_card_chain_col62);          // 순카드매출합계
				}
				else {
			    	Toast.makeText(ChainSalesDailyDetailCardActivity.this, "카드매출현황 정보가 없습니다.", Toast.LENGTH_SHORT).show();
				}
			}
	        // Reached on success, on error and when data is missing, so the list page is requested
	        // in every case.
	        m_pDialog.dismiss();
	        sendReqSalesStatCardListToServer(0, m_amountAtOnce);
	    }  
	};

	/**
	 * Merges one parsed page into m_salesListData on the main thread, updates paging state, and
	 * refreshes the adapter.
	 */
	private Handler mSalesStatCardListHandler = new Handler() {  //  step1. 카드사별 매출리스트
	    @Override  
	    public void handleMessage(Message msg) {
	    	serverRequest_insert.interrupt();

	        Bundle resData = msg.getData();
			Bundle resp = resData.getBundle("resp");

			if (resp == null) {
		    	Toast.makeText(ChainSalesDailyDetailCardActivity.this, "카드사별 매출현황 조회 오류입니다", Toast.LENGTH_SHORT).show();
		    	// After an error on a later page, the lock stays set, so scrolling requests
		    	// nothing more until a refresh restarts from offset 0.
		    	if (m_startIdxForSalesList == 0) {
		    		m_salesListData.clear();					// 뭔가 문제가 생길 경우를 대비
		    		m_lockListView = false;						// 리스트뷰 접근금지 해제
		    	}
			}
			else {
				if (resp.getStringArrayList("pluscardcount") != null && resp.getStringArrayList("pluscardamt") != null &&
					resp.getStringArrayList("mincardcount") != null && resp.getStringArrayList("mincardamt") != null &&
					resp.getStringArrayList("suncardcount") != null && resp.getStringArrayList("suncardamt") != null &&
					resp.getStringArrayList("incardcount") != null && resp.getStringArrayList("incardamt") != null &&
					resp.getStringArrayList("incardcmms") != null && resp.getStringArrayList("notincardamt") != null &&
					resp.getStringArrayList("count") != null && resp.getStringArrayList("bankname") != null) {

					// Refreshed on every successful page, so a changed server total takes effect
					// immediately.
					m_maxNoOfSalesList  = Integer.parseInt(resp.getStringArrayList("count").get(0));
					if (m_startIdxForSalesList == 0)                  //  이전 데이터가 index 기준으로 누적된 상태이므로, 0부터 다시 요청할 경우엔 clear시킴
						m_salesListData.clear();

					// Row count is taken from bankname; every other list is read at the same
					// index, so each must have at least as many entries or get(idx) throws.
					int elementCnt = resp.getStringArrayList("bankname").size();	// 이번에 추가된 element의 개수
					// Example: with a page size of 20 and a full first page, the offset becomes
					// 20, which the next request sends as start_count.
					m_startIdxForSalesList += elementCnt;                           // 누적된 element 개수(전역)

					for (int idx=0; idx<elementCnt; idx++) {
						// The first argument is the 1-based position in the whole list. The
						// bankname value fills both the second and third arguments.
						SalesCardListData listData = new SalesCardListData(
								Integer.toString(m_salesListData.size()+1),
								resp.getStringArrayList("bankname").get(idx),
								resp.getStringArrayList("bankname").get(idx),                    //  bankName
								m_myCode,
								resp.getStringArrayList("pluscardcount").get(idx),
								resp.getStringArrayList("pluscardamt").get(idx),
								resp.getStringArrayList("mincardcount").get(idx),
								resp.getStringArrayList("mincardamt").get(idx),
								resp.getStringArrayList("suncardcount").get(idx),
								resp.getStringArrayList("suncardamt").get(idx),
								resp.getStringArrayList("incardcount").get(idx),
								resp.getStringArrayList("incardamt").get(idx),
								resp.getStringArrayList("incardcmms").get(idx),
								resp.getStringArrayList("notincardamt").get(idx),
								"", false, false);
						m_salesListData.add(listData);
					}
					m_lockListView = false;			// 리스트뷰 접근금지 해제
				}
				else {
			    	Toast.makeText(ChainSalesDailyDetailCardActivity.this, "카드사별 매출정보가 없습니다", Toast.LENGTH_SHORT).show();
			    	if (m_startIdxForSalesList == 0) {
			    		m_salesListData.clear();                 // 뭔가 문제가 생길 경우를 대비
			    		m_lockListView = false;                  // 리스트뷰 접근금지 해제
			    	}
				}

				// Marks the final row once everything has arrived; e.g. a total of 45 delivered as
				// 20, 20 and 5 rows sets the flag on index 44 after the third page.
				if (m_salesListData.size() != 0 && m_salesListData.size() == m_maxNoOfSalesList) {
					m_salesListData.get(m_maxNoOfSalesList-1).setLastElmt(true);
				}

			}
			// Runs on every path, including errors, so a cleared list is shown as empty.
			m_salesListAdapter.notifyDataSetChanged();
	        m_pDialog.dismiss();
	    }  
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	// up button
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent in_temp;
		Bundle extras = new Bundle();
		switch(item.getItemId()) {
			case android.R.id.home :                                   // 상단 홈버튼
				// The group value received in onCreate picks the parent screen and is passed on so
				// that screen keeps the same group.
				if (m_group == 1)
					in_temp = new Intent(ChainSalesDailyDetailCardActivity.this, HeadqActivity.class);
				else
					in_temp = new Intent(ChainSalesDailyDetailCardActivity.this, ChainActivity.class);
				extras.putInt("group",m_group);
				in_temp.putExtras(extras);
				startActivity(in_temp);
			    return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sales_card_chain_refresh:
			// Refresh repeats the full sequence: the overview request followed by the list request
			// from offset 0, which clears the current rows.
			sendReqSalesCardOverviewToServer();
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Checks run cheapest first; once every row has arrived, no further request is made.
		if (m_maxNoOfSalesList <= m_salesListData.size())    return;         // 모두 다 받은 경우
		// Passes only when the bottom row is visible; e.g. 20 rows with 8 visible triggers once
		// firstVisibleItem reaches 12.
		if (firstVisibleItem < totalItemCount - visibleItemCount) return;    // 화면에 보여지고 있는 마지막 item이 아닌 경우
		if (totalItemCount == 0)  return;                                    // List가 전혀 없는 경우
		// This lock also blocks scroll events during the first page load.
		if (m_lockListView)       return;                                    // 리스트뷰 접근금지 상태인 경우(현재 데이터 Loading중이거나, 잘못된 정보를 받았을 경우)
		Log.d("testTag","Loading next items");
		sendReqSalesStatCardListToServer(m_startIdxForSalesList, m_amountAtOnce);		// 이전에 받은 이후로부터 몇개씩 요청
		return ;
	}

	/**
	 * Reads the overview XML in EUC-KR. The text of each recognised element is appended to a list
	 * named after its tag, and all_count is stored under "count".
	 */
	public Bundle SalesCardOverviewXmlParsing(HttpEntity resEntity) {

        int eventType;
        boolean bSet = false;
        Bundle resData = new Bundle();
        ArrayList<String> pluscardcounts = new ArrayList<String>();
        ArrayList<String> pluscardamts = new ArrayList<String>();
        ArrayList<String> mincardcounts = new ArrayList<String>();
        ArrayList<String> mincardamts = new ArrayList<String>();
        ArrayList<String> suncardcounts = new ArrayList<String>();
        ArrayList<String> suncardamts = new ArrayList<String>();
        ArrayList<String> incardcounts = new ArrayList<String>();
        ArrayList<String> incardamts = new ArrayList<String>();
        ArrayList<String> incardcmms = new ArrayList<String>();
        ArrayList<String> notincardamts = new ArrayList<String>();

        ArrayList<String> counts = new ArrayList<String>();


        String tagName="";

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xpp = factory.newPullParser();
		    // The encoding is forced to EUC-KR whatever the response headers declare.
		    xpp.setInput(resEntity.getContent(), "euc-kr");
		    eventType = xpp.getEventType();
		    
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		        // Start tag.
		    	if (eventType == XmlPullParser.START_TAG) {
		    		tagName = xpp.getName();
		    		// bSet limits collection to text that follows a start tag and comes before the
		    		// next end tag, so whitespace between closing and opening tags is skipped.
		    		bSet = true;
		        }
		        // Text.
		    	else if (eventType == XmlPullParser.TEXT) {
		    		if (bSet) {
				    	if("pluscardcount".equals(tagName)) pluscardcounts.add(xpp.getText());
				    	else if("pluscardamt".equals(tagName)) pluscardamts.add(xpp.getText());
				    	else if("mincardcount".equals(tagName)) mincardcounts.add(xpp.getText());
				    	else if("mincardamt".equals(tagName)) mincardamts.add(xpp.getText());
				    	else if("suncardcount".equals(tagName)) suncardcounts.add(xpp.getText());
				    	else if("suncardamt".equals(tagName)) suncardamts.add(xpp.getText());
				    	else if("incardcount".equals(tagName)) incardcounts.add(xpp.getText());
				    	else if("incardamt".equals(tagName)) incardamts.add(xpp.getText());
				    	else if("incardcmms".equals(tagName)) incardcmms.add(xpp.getText());
				    	else if("notincardamt".equals(tagName)) notincardamts.add(xpp.getText());
		    			else if ("all_count".equals(tagName)) counts.add(xpp.getText());
		    		}
		    	}
		    	else if (eventType == XmlPullParser.END_TAG) {
		    		// Clearing here means text after a closing tag is never credited to the
		    		// element just closed.
		    		bSet = false;
		    	}
		        eventType = xpp.next();
		    }
		}
		catch (Exception e) {
			// Any parse error is only logged, and lists collected before the failure are still
			// returned.
			e.printStackTrace();
		}

        // Empty lists are left out of the Bundle, so the handler's null checks treat a missing tag
        // as "no data".
        if (pluscardcounts.size() != 0) resData.putStringArrayList("pluscardcount", pluscardcounts);
        if (pluscardamts.size() != 0) resData.putStringArrayList("pluscardamt", pluscardamts);
        if (mincardcounts.size() != 0) resData.putStringArrayList("mincardcount", mincardcounts);
        if (mincardamts.size() != 0) resData.putStringArrayList("mincardamt", mincardamts);
        if (suncardcounts.size() != 0) resData.putStringArrayList("suncardcount", suncardcounts);
        if (suncardamts.size() != 0) resData.putStringArrayList("suncardamt", suncardamts);

        if (incardcounts.size() != 0) resData.putStringArrayList("incardcount", incardcounts);
        if (incardamts.size() != 0) resData.putStringArrayList("incardamt", incardamts);
        if (incardcmms.size() != 0) resData.putStringArrayList("incardcmms", incardcmms);
        if (notincardamts.size() != 0) resData.putStringArrayList("notincardamt", notincardamts);

        if (counts.size() != 0) resData.putStringArrayList("count", counts);
    
        return resData;   
	}

	/**
	 * Same tag-to-list parsing as the overview parser, plus bankname, which gives one entry per
	 * list row.
	 */
	public Bundle SalesStatCardListXmlParsing(HttpEntity resEntity) {

        XmlPullParserFactory factory = null;
        XmlPullParser xpp = null;
        int eventType;
        boolean bSet = false;
        Bundle resData = new Bundle();
        ArrayList<String> pluscardcounts = new ArrayList<String>();
        ArrayList<String> pluscardamts = new ArrayList<String>();
        ArrayList<String> mincardcounts = new ArrayList<String>();
        ArrayList<String> mincardamts = new ArrayList<String>();
        ArrayList<String> suncardcounts = new ArrayList<String>();
        ArrayList<String> suncardamts = new ArrayList<String>();
        ArrayList<String> incardcounts = new ArrayList<String>();
        ArrayList<String> incardamts = new ArrayList<String>();
        ArrayList<String> incardcmms = new ArrayList<String>();
        ArrayList<String> notincardamts = new ArrayList<String>();

        ArrayList<String> bankNames = new ArrayList<String>();
        ArrayList<String> counts = new ArrayList<String>();


        String tagName="";

		try {
			factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    xpp = factory.newPullParser();
		    xpp.setInput(resEntity.getContent(), "euc-kr");
		    eventType = xpp.getEventType();
		    
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		        // Start tag.
		    	if (eventType == XmlPullParser.START_TAG) {
		    		tagName = xpp.getName();
		    		bSet = true;
		        }
		        // Text.
		    	else if (eventType == XmlPullParser.TEXT) {
		    		if (bSet) {
		    	    	if("bankname".equals(tagName)) bankNames.add(xpp.getText());
				    	else if("pluscardcount".equals(tagName)) pluscardcounts.add(xpp.getText());
				    	else if("pluscardamt".equals(tagName)) pluscardamts.add(xpp.getText());
				    	else if("mincardcount".equals(tagName)) mincardcounts.add(xpp.getText());
				    	else if("mincardamt".equals(tagName)) mincardamts.add(xpp.getText());
				    	else if("suncardcount".equals(tagName)) suncardcounts.add(xpp.getText());
				    	else if("suncardamt".equals(tagName)) suncardamts.add(xpp.getText());
				    	else if("incardcount".equals(tagName)) incardcounts.add(xpp.getText());
				    	else if("incardamt".equals(tagName)) incardamts.add(xpp.getText());
				    	else if("incardcmms".equals(tagName)) incardcmms.add(xpp.getText());
				    	else if("notincardamt".equals(tagName)) notincardamts.add(xpp.getText());
		    			else if ("all_count".equals(tagName)) counts.add(xpp.getText());
		    		}
		    	}
		    	else if (eventType == XmlPullParser.END_TAG) {
		    		bSet = false;
		    	}
		        eventType = xpp.next();
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
			// Unlike the overview parser, a failure here returns an empty Bundle. The list handler
			// then treats it as missing data rather than using a partial page.
			return resData;
		}

        if (pluscardcounts.size() != 0) resData.putStringArrayList("pluscardcount", pluscardcounts);
        if (pluscardamts.size() != 0) resData.putStringArrayList("pluscardamt", pluscardamts);
        if (mincardcounts.size() != 0) resData.putStringArrayList("mincardcount", mincardcounts);
        if (mincardamts.size() != 0) resData.putStringArrayList("mincardamt", mincardamts);
        if (suncardcounts.size() != 0) resData.putStringArrayList("suncardcount", suncardcounts);
        if (suncardamts.size() != 0) resData.putStringArrayList("suncardamt", suncardamts);

        if (incardcounts.size() != 0) resData.putStringArrayList("incardcount", incardcounts);
        if (incardamts.size() != 0) resData.putStringArrayList("incardamt", incardamts);
        if (incardcmms.size() != 0) resData.putStringArrayList("incardcmms", incardcmms);
        if (notincardamts.size() != 0) resData.putStringArrayList("notincardamt", notincardamts);

        if (counts.size() != 0) resData.putStringArrayList("count", counts);
        // bankname is the key the list handler uses to count rows, so without it no rows are
        // added.
        if (bankNames.size() != 0) resData.putStringArrayList("bankname", bankNames);
	
        return resData;   
	}
	
	/**
	 * Called with the HTTP response for whichever request is current. It parses the body by m_cmd
	 * and posts the result, wrapped under "resp", to the matching Handler so that UI work runs on
	 * the main thread.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
    	
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			Bundle bundle = new Bundle();

			// m_cmd is read when the response arrives, not when the request was sent, so the
			// parser chosen follows the most recent request.
			if (m_cmd == REQ_SALES_OVERVIEW) {
		        Message msg = mSalesCardOverviewHandler.obtainMessage();
		        bundle.putBundle("resp", SalesCardOverviewXmlParsing(resEntity));
		        msg.setData(bundle); 
		        mSalesCardOverviewHandler.sendMessage(msg);
			}
			else {
		        Message msg = mSalesStatCardListHandler.obtainMessage();
		        bundle.putBundle("resp", SalesStatCardListXmlParsing(resEntity));
		        msg.setData(bundle); 
		        mSalesStatCardListHandler.sendMessage(msg);
			}
        	// The parsed data is passed through the Handler message, so this return value carries
        	// nothing.
        	return null;
        }
	};
}
