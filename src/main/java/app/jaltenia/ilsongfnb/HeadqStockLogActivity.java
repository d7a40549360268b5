/*
 * Shows the stock history of one product for a head-office or store user, one page at a time.
 * onCreate reads the user's codes from the local database, sets the default period and sends the
 * first page request through sendReqStockLogToServer. mResHandler parses the XML reply with
 * StockLogXmlParsing and posts the Bundle to mStockLogHandler, which adds rows to m_stockLogData
 * (the list HeadqStockLogAdapter also holds) and unlocks the list. onScroll asks for the next page
 * when the last row shows and the server's total is not yet reached, and a period picked in
 * CalendarDialog restarts the list from row 0. m_lockListView stops a second request from starting
 * while one is pending.
 */
package app.jaltenia.ilsongfnb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HeadqStockLogActivity extends MyBaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener,
		DialogInterface.OnDismissListener {

	private int					m_group;	// 1이면 사용자 프랜차이즈(본사), 0이면 점포
	private DBAdapter 			m_dbAdapter;
	/**
	 * Page size sent as count in each request; it is read from HnDistApplication, which sets it to
	 * 30.
	 */
	private int					m_amountAtOnce;
	private HnDistApplication	m_thisApp;
	private CalendarDialog		m_calendar;
	private ArrayList<StockListData>	m_stockLogData;
	private HeadqStockLogAdapter	m_stockLogAdapter;
	private String				m_cpCode;
	private String				m_myCode;
	private TextView			m_period;
	LayoutInflater 				m_inflater;
	/**
	 * The request in flight; each call to sendReqStockLogToServer replaces it, and
	 * mStockLogHandler interrupts it when its reply arrives.
	 */
	private ServerRequest		serverRequest_insert = null;
	/**
	 * Period bounds sent as start_date and end_date. onCreate builds them as year.month.day with a
	 * two-digit month and day, the period button clears them, and onDismiss refills them from the
	 * calendar.
	 */
	private String				m_startDate = "";
	private String				m_endDate = "";
	/**
	 * Total row count the server reports in all_count; onScroll stops paging once m_stockLogData
	 * holds this many rows.
	 */
	private int					m_maxNoOfLimitList = 0;
	/**
	 * Row offset of the next page. Each request sets it to its start index and each reply adds the
	 * number of rows it brought, so a value of 0 in the handler means the reply starts a fresh
	 * list.
	 */
	private int					m_startIdxForLimitList = 0;
	/**
	 * Request parameters; they are cleared and refilled for every request.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	private String				m_pdCode;
	private String				m_pdName;
	private ListView            m_listView;
	/**
	 * True from the moment a request is sent until its reply is handled; onScroll sends nothing
	 * while it is set.
	 */
	private boolean				m_lockListView;
	private int                 m_cmd;
	
	final static int CMD_GET_STOCK_LIST = 1;
	final static int CMD_SET_STOCK_LIST = 2;

	/**
	 * Runs when the HTTP reply arrives. It parses the body and posts the Bundle, which is null
	 * after a parse error, to mStockLogHandler, so the list and the dialog change only on that
	 * handler's thread. It returns null because the result travels in the message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			HttpEntity resEntity = response.getEntity();

			Bundle b = new Bundle();
			Message msg = mStockLogHandler.obtainMessage();

			b.putBundle("resp", StockLogXmlParsing(resEntity));

			msg.setData(b);
			mStockLogHandler.sendMessage(msg);

			return null;
		}  	
	};

	private Handler mStockLogHandler = new Handler() {
		public void handleMessage(Message msg) {

			// The reply has arrived, so the request started by sendReqStockLogToServer is stopped
			// before its rows are used.
			serverRequest_insert.interrupt();

			Bundle b = msg.getData().getBundle("resp");
			
			// A null Bundle means StockLogXmlParsing failed. Only a failure on the first page
			// clears and unlocks the list; after a failed later page m_lockListView stays true, so
			// onScroll sends no more requests.
			if (b == null) {
				Toast.makeText(HeadqStockLogActivity.this, "재고이력 조회 오류입니다", Toast.LENGTH_SHORT).show();
				if (m_startIdxForLimitList == 0) {
					m_stockLogData.clear();
					m_lockListView = false;
				}
			} else {
	            // StockLogXmlParsing leaves out any tag list that stayed empty, so a missing key
	            // means the reply had no such values; this is reported as having no history.
	            if (b.getStringArrayList("date") == null || b.getStringArrayList("input") == null ||
	            	b.getStringArrayList("output") == null || b.getStringArrayList("left") == null ||
	            	b.getStringArrayList("memo") == null) {
	            	Toast.makeText(HeadqStockLogActivity.this, "재고이력이 없습니다", Toast.LENGTH_SHORT).show();
					if (m_startIdxForLimitList == 0) {
						m_stockLogData.clear();
						m_lockListView = false;
					}
	            } else {
	            	// all_count is the total row count for the period; onScroll compares it with
	            	// the rows loaded to decide when paging ends.
	            	m_maxNoOfLimitList = Integer.parseInt(b.getStringArrayList("count").get(0));
					if (m_startIdxForLimitList == 0) {
						// 새로운 검색조건으로 다시 모든 데이터를 구함
						m_stockLogData.clear();
					}

					// Rows are matched by index across the lists, so every list needs at least as
					// many entries as date. Example: with a page size of 30, an all_count of 75
					// and 30 dates, the index moves from 0 to 30, and the next pages take it to 60
					// and then 75.
					int noOfStock = b.getStringArrayList("date").size();
					m_startIdxForLimitList += noOfStock;

					for (int i = 0; i < noOfStock; i++) {
						// The product code and name come from the launching intent, and the last
						// two arguments are empty strings.
						m_stockLogData.add(new StockListData(m_group, m_pdCode, m_pdName,
															 b.getStringArrayList("date").get(i),
															 b.getStringArrayList("memo").get(i),
															 b.getStringArrayList("input").get(i),
															 b.getStringArrayList("output").get(i),
															 b.getStringArrayList("left").get(i), "", ""));
					}

					m_lockListView = false;
	            }
            }

			// Runs on every path, so the list redraws after it is cleared or extended, and the
			// progress dialog opened by the request closes.
			m_stockLogAdapter.notifyDataSetChanged();
			m_pDialog.dismiss(); 
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headq_stock_log_view);

		m_thisApp = (HnDistApplication) this.getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

		Intent intent = getIntent();
		// group is 1 when the intent does not carry it. It chooses the server script and the home
		// target, and it is passed into each row.
		m_group = intent.getIntExtra("group", 1);
		m_pdCode = intent.getStringExtra("pdCode");
		m_pdName = intent.getStringExtra("pdName");

		TextView header = (TextView) findViewById(R.id.headq_stock_log_item);
		header.setText(m_pdName+"\n재고 이력");

        // The user row for this group supplies cp_code and my_code. When there is no row, both
        // codes take the fixed value below. The database is closed once they are read.
        Cursor result = m_dbAdapter.retrieveUser(m_group);
        if (result.getCount() != 0) {
        	m_cpCode = result.getString(result.getColumnIndex("cp_code"));
	        m_myCode = result.getString(result.getColumnIndex("my_code"));
	        result.close();
        } else {
        	// 혹시 local db에 데이터가 없을 경우를 대비해서 강제로 입력
        	m_cpCode = "FFFFFF1";
	        m_myCode = "FFFFFF1";
	        result.close();
        }
        m_dbAdapter.close();

		Button periodBtn = (Button) findViewById(R.id.headq_stock_log_period_btn);
		periodBtn.setOnClickListener(this);
		m_period = (TextView) findViewById(R.id.headq_stock_log_period);

		Calendar cal = Calendar.getInstance();
		String mMonth_str = Integer.toString(cal.get(Calendar.MONTH)+1);	// java에서는 January = 0, Dec = 11
        String mDay_str = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));	// 1-31일까지 '일'을 return
        // Pads the month and day to two digits, so a day of 5 becomes "05" and month index 2
        // becomes "03".
        if (mMonth_str.length() == 1)
        	mMonth_str = "0" + mMonth_str;
        if (mDay_str.length() == 1)
        	mDay_str = "0" + mDay_str;

        // 본 화면에 진입시에 default로 이번달 최초일자 ~ 오늘까지를 보여준다
        m_startDate = Integer.toString(cal.get(Calendar.YEAR))+"."+mMonth_str+".01";
        m_endDate = Integer.toString(cal.get(Calendar.YEAR))+"."+mMonth_str+"."+mDay_str;
		m_period.setText(m_startDate+" ~ "+m_endDate);

        // The adapter holds this same list object, so clearing or adding rows and then calling
        // notifyDataSetChanged updates the view.
        m_stockLogData = new ArrayList<StockListData>();
        m_stockLogAdapter = new HeadqStockLogAdapter(this, m_stockLogData);
		m_listView = (ListView) findViewById(R.id.hq_stockLog);
		m_listView.setAdapter(m_stockLogAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);	// Remove the separatorLine between items.

		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// First page of the default period, starting at row 0.
		sendReqStockLogToServer(0, m_amountAtOnce, m_pdCode);

	}

	/**
	 * Sends one page request, where startNo is the 0-based row offset and amountAtOnce the page
	 * size. It records startNo as the paging index. For a group other than 1 it adds sp_code and
	 * calls the store script; for group 1 it calls the head-office script. It then starts the
	 * request, shows the progress dialog and locks the list until mStockLogHandler runs.
	 */
	public void sendReqStockLogToServer(int startNo, int amountAtOnce, String pdCode) {
		
		m_cmd = CMD_GET_STOCK_LIST;
		m_startIdxForLimitList = startNo;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("pd_code", pdCode);				
		m_param.put("start_date", m_startDate);
		m_param.put("end_date", m_endDate);				
		m_param.put("start_count", Integer.toString(startNo));	// index start from 0
		m_param.put("count", Integer.toString(amountAtOnce));

		if (m_group != 1) {	// 해당 사용자가 점포일 경우
			m_param.put("sp_code", m_myCode);
			serverRequest_insert = new ServerRequest(this.getResources().getString(R.string.SERVER_BASE_URL)+"Get_SP_Stock_List_Detail.php", m_param, mResHandler, mStockLogHandler);	
		} else {
			serverRequest_insert = new ServerRequest(this.getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Stock_List_Detail.php", m_param, mResHandler, mStockLogHandler);	
		}
		
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(this, "", "재고 이력 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;	// 서버에 request후 도착하는 message는 1개
		m_lockListView = true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Bundle b = new Bundle();
		Intent intent;

		switch (item.getItemId()) {
		case R.id.menu_settings:
			Toast.makeText(this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();
			return true;
		// The home button opens HeadqActivity for group 1 and ChainActivity for any other group,
		// passing the group along.
		case android.R.id.home:
			if (m_group == 1)	// 사용자가 본사일 경우
				intent = new Intent(HeadqStockLogActivity.this, HeadqActivity.class);
			else
				intent = new Intent(HeadqStockLogActivity.this, ChainActivity.class);

			b.putInt("group", m_group);
			intent.putExtras(b);
			startActivity(intent);

			return true;
		}

		// Returning false lets items not handled here go to the default handling.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headq_stock_log_period_btn:
			// Both dates are cleared before the calendar opens; onDismiss refills them from the
			// dialog.
			m_startDate = "";
			m_endDate = "";
			m_calendar = new CalendarDialog(this, "시작일을 선택하세요");
			// 다이얼로그가 닫힐때 이벤트를 받으려면 setOnDismissListener()를 사용해서 핸들러를 등록한다
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			break;
		default:
		}		

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Shows the row's full memo in a dialog, and the OK button only closes it.
		StockListData s = (StockListData) parent.getItemAtPosition(position);
		
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        LinearLayout stockMemoView = (LinearLayout) m_inflater.inflate(R.layout.stock_memo_dialog, null);
        TextView stockMemo = (TextView) stockMemoView.findViewById(R.id.stock_log_memo);

        stockMemo.setText(s.getMemo());

        ad.setTitle("재고현황 메모");       // 제목 설정        
        ad.setIcon(R.drawable.dlg_icon);
        ad.setView(stockMemoView);

        ad.setPositiveButton("확인", new DialogInterface.OnClickListener() {
        	 public void onClick(DialogInterface dialog, int whichButton){
        		 
        	 }
        }); 
        ad.show();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Asks for the next page only when fewer rows are loaded than the server total, the last
		// row is visible, the list is not empty and no request is pending. Example: with 30 rows
		// and 8 visible, a first visible index of 22 passes the check because 22 >= 30 - 8.
		if ((m_maxNoOfLimitList > m_stockLogData.size()) &&
			(firstVisibleItem >= totalItemCount - visibleItemCount) &&
			totalItemCount != 0 && m_lockListView == false) {
			// 리스트의 마지막 아이템이 보이면 다음 아이템들을 요청
			Log.d("testTag", "Loading next items");

       		sendReqStockLogToServer(m_startIdxForLimitList, m_amountAtOnce, m_pdCode);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
		// 캘린더가 종료되었을때
		CalendarDialog theDialog = (CalendarDialog) dialog;
		// The dialog supplies both dates; the shown period is updated and the list restarts from
		// row 0 with them.
		m_startDate = theDialog.getStartDate();
		m_endDate = theDialog.getEndDate();
		m_period.setText(m_startDate+" ~ "+m_endDate);
		
		// 새로운 start/end date 옵션으로 리스트를 채운다
		m_stockLogData.clear();
		sendReqStockLogToServer(0, m_amountAtOnce, m_pdCode);
		
	}

	/**
	 * Collects the text of each known tag into its own list, in document order. Keys with no
	 * values are left out of the Bundle. A parse error is printed, and null is returned.
	 */
	public Bundle StockLogXmlParsing( HttpEntity entity )
	{
		Bundle b;
		
		b = new Bundle();

		// xml파싱의 결과를 저장할 객체 생성
		List<String> date = new ArrayList<String>();
		List<String> input = new ArrayList<String>();
		List<String> output = new ArrayList<String>();
		List<String> left = new ArrayList<String>();
		List<String> memo = new ArrayList<String>();
		List<String> count = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// xml의 reader 결과를 EUC-KR로 설정
			xpp.setInput(entity.getContent(), "EUC-KR");
			
			int eventType = xpp.getEventType();
			String tag_name = "";
			// Set at a start tag and cleared at an end tag, so whitespace between elements is not
			// taken as the text of the last tag.
			boolean isStartTagFound = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT){
		    
				switch(eventType) {
		    	
				case XmlPullParser.START_DOCUMENT:
		    		break;

		    	case XmlPullParser.START_TAG:
		    		isStartTagFound = true;
	    			tag_name = xpp.getName();	// get tag name
	    			// Adding the memo entry at its start tag gives every row exactly one memo
	    			// entry, even when the memo is empty, which keeps memo aligned with date.
	    			if ("memo".equals(tag_name))
	    				memo.add("");
		    		break;

		    	case XmlPullParser.TEXT:	// xml parsing 결과를 변수에 대입
		    		// An element with empty text produces no TEXT event; a memo keeps the empty
		    		// entry added at its start tag.
		    		if (isStartTagFound == true) {

						// 파싱 결과를 태그별 List 객체에 저장
						if ("write_date".equals(tag_name)) {
							
							date.add(xpp.getText());
							
						}else if ("input_count".equals(tag_name)) {
							input.add(xpp.getText());
							
						} else if ("output_count".equals(tag_name)) {
							output.add(xpp.getText());

						} else if ("after_count".equals(tag_name)) {
							left.add(xpp.getText());

						} else if ("memo".equals(tag_name)) {

							// Replaces the empty entry added at the memo start tag with the memo's
							// text.
							memo.set(memo.size() - 1, xpp.getText());

						} else if ("all_count".equals(tag_name)) {

							count.add(xpp.getText());

						}

		    		}
		    		break;

		    	case XmlPullParser.END_TAG:
		    		isStartTagFound = false;
		    		break;
		    	}

		    	eventType = xpp.next();
			}
			
		}catch (Exception e ) {
			e.printStackTrace();
			return null;
		} 

		// parsing 결과를 Bundle 객체에 저장
		if (date.size() != 0)
			b.putStringArrayList("date", (ArrayList<String>) date);
		if (input.size() != 0)
			b.putStringArrayList("input", (ArrayList<String>) input);
		if (output.size() != 0)
			b.putStringArrayList("output", (ArrayList<String>) output);
		if (left.size() != 0)
			b.putStringArrayList("left", (ArrayList<String>) left);
		if (memo.size() != 0)
			b.putStringArrayList("memo", (ArrayList<String>) memo);
		if (count.size() != 0)
			b.putStringArrayList("count", (ArrayList<String>) count);

		  
	    return b;
	}

}
