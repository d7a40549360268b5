package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.graph.LineGraphActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 본사 카드매출현황: card sales of every store of the head office for one period, one row per
 * store. A row opens ChainSalesStatCardActivity for that store and period, and the graph button
 * opens LineGraphActivity with the loaded rows.
 */
public class HeadqSalesStatCardActivity extends MyBaseActivity implements
		AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener,
		DialogInterface.OnDismissListener {
	private ListView m_listView;
	private SalesCardListAdapter m_salesListAdapter;
	private ArrayList<SalesCardListData> m_salesListData;
	private DBAdapter m_dbAdapter;
	private int m_curYear, m_curMonth, m_curDay; // 오늘 날짜
	private int m_sYear, m_sMonth, m_sDay; // 선택기간 시작
	private int m_eYear, m_eMonth, m_eDay; // 선택기간 끝
	/**
	 * Period type set by the buttons: 1 previous month, 2 current/next month, 3 previous day, 4
	 * today/next day. A range picked in the calendar counts as 4 when it is one day, else as 2.
	 */
	private int m_btnType;
	private String m_cpCode;
	private int m_group;
	private String m_startDate = "", m_endDate = "";
	private TextView m_period;
	private Button m_sales_cur_month_btn, m_sales_today_btn;
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	/**
	 * Set while a list request is outstanding. onScroll sends no page request while it is set.
	 */
	private boolean m_lockListView;
	private int m_maxNoOfSalesList;
	private int m_idx;
	/**
	 * Offset of the next row to request from the server.
	 */
	private int m_startIdxForSalesList;
	private int m_amountAtOnce;
	private HnDistApplication m_thisApp;
	private ServerRequest serverRequest_insert = null;
	private CalendarDialog m_calendar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_stat_card_headq);
		m_thisApp = (HnDistApplication) this.getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		m_group = getIntent().getIntExtra("group", 1);
		Cursor mUserCursor = m_dbAdapter.retrieveUser(m_group);
		if (mUserCursor.getCount() != 0) {
			m_cpCode = mUserCursor.getString(mUserCursor
					.getColumnIndex("cp_code"));
			mUserCursor.close();
		} else {
			m_cpCode = "FFFFFF1";
			mUserCursor.close();
		}
		m_dbAdapter.close();

		// 버튼 초기화
		Button graphBtn = (Button) findViewById(R.id.sales_card_headq_graph_btn);
		graphBtn.setOnClickListener(this);
		Button selectBtn = (Button) findViewById(R.id.sales_card_headq_period_btn);
		selectBtn.setOnClickListener(this);
		Button preMonthBtn = (Button) findViewById(R.id.sales_card_headq_pre_month_btn);
		preMonthBtn.setOnClickListener(this);
		preMonthBtn.setText("<전월");
		m_sales_cur_month_btn = (Button) findViewById(R.id.sales_card_headq_cur_month_btn);
		m_sales_cur_month_btn.setOnClickListener(this);
		Button yesterdayBtn = (Button) findViewById(R.id.sales_card_headq_yesterday_btn);
		yesterdayBtn.setOnClickListener(this);
		yesterdayBtn.setText("<전일");
		m_sales_today_btn = (Button) findViewById(R.id.sales_card_headq_today_btn);
		m_sales_today_btn.setOnClickListener(this);

		ImageView refreshBtn = (ImageView) findViewById(R.id.sales_card_headq_refresh);
		refreshBtn.setOnClickListener(this);

		m_period = (TextView) this.findViewById(R.id.sales_card_headq_period);

		Calendar today = Calendar.getInstance();
		m_curYear = m_sYear = m_eYear = today.get(Calendar.YEAR);
		m_curMonth = m_sMonth = m_eMonth = today.get(Calendar.MONTH) + 1;
		m_curDay = m_sDay = m_eDay = today.get(Calendar.DAY_OF_MONTH);

		// Every date is today, so type 4 keeps today as the first query.
		m_btnType = 4;
		getRequestPeriod(m_btnType);

		m_salesListData = new ArrayList<SalesCardListData>();
		m_salesListAdapter = new SalesCardListAdapter(this, m_salesListData);
		m_listView = (ListView) this.findViewById(R.id.sales_card_headq_daylist);
		m_listView.setAdapter(m_salesListAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);

		sendReqSalesStatCardListToServer(0, m_amountAtOnce);
	}

	/**
	 * Moves the range one step and updates m_startDate, m_endDate, the period label and the
	 * forward button labels. Type 4 stays on the end date if it is today and otherwise moves to
	 * the day after it; type 3 is the day before the start date; type 2 is the end date's month
	 * if that is the current month (1st to today), otherwise the month after it (ending today if
	 * that is the current month); type 1 is the whole month before the start date's month.
	 */
	public void getRequestPeriod(int type) {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		start.clear();
		end.clear();
		if (type == 4) {
			end.set(m_eYear, m_eMonth - 1, m_eDay);
			if (!(m_curYear == m_eYear && m_curMonth == m_eMonth && m_curDay == m_eDay))
				end.add(Calendar.DATE, 1);
			start = (Calendar) end.clone();
		} else if (type == 3) {
			start.set(m_sYear, m_sMonth - 1, m_sDay);
			start.add(Calendar.DATE, -1);
			end = (Calendar) start.clone();
		} else if (type == 2) {
			start.set(m_eYear, m_eMonth - 1, 1);
			if (!(m_curYear == m_eYear && m_curMonth == m_eMonth))
				start.add(Calendar.MONTH, 1);
			end = (Calendar) start.clone();
			end.set(Calendar.DATE, end.getActualMaximum(Calendar.DAY_OF_MONTH));
			// 당월은 오늘까지만
			if (start.get(Calendar.YEAR) == m_curYear
					&& start.get(Calendar.MONTH) + 1 == m_curMonth)
				end.set(Calendar.DATE, m_curDay);
		} else if (type == 1) {
			start.set(m_sYear, m_sMonth - 1, 1);
			start.add(Calendar.MONTH, -1);
			end = (Calendar) start.clone();
			end.set(Calendar.DATE, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else {
			return;
		}

		m_sYear = start.get(Calendar.YEAR);
		m_sMonth = start.get(Calendar.MONTH) + 1;
		m_sDay = start.get(Calendar.DATE);
		m_eYear = end.get(Calendar.YEAR);
		m_eMonth = end.get(Calendar.MONTH) + 1;
		m_eDay = end.get(Calendar.DATE);
		m_startDate = makeDate(m_sYear, m_sMonth, m_sDay);
		m_endDate = makeDate(m_eYear, m_eMonth, m_eDay);
		if (m_startDate.equals(m_endDate))
			m_period.setText(m_startDate);
		else
			m_period.setText(m_startDate + " ~ " + m_endDate);

		setNextButtonText();
	}

	/**
	 * Builds "yyyy.MM.dd" with zero padding, e.g. 2024, 3, 7 gives "2024.03.07".
	 */
	private String makeDate(int year, int month, int day) {
		String sMonth = Integer.toString(month);
		String sDay = Integer.toString(day);
		if (sMonth.length() == 1)
			sMonth = "0" + sMonth;
		if (sDay.length() == 1)
			sDay = "0" + sDay;
		return Integer.toString(year) + "." + sMonth + "." + sDay;
	}

	// 다음 조회버튼 표시 변경
	private void setNextButtonText() {
		if (m_curYear == m_eYear && m_curMonth == m_eMonth && m_curDay == m_eDay) {
			m_sales_cur_month_btn.setText("당월");
			m_sales_today_btn.setText("당일");
		} else if (m_curYear != m_eYear || m_curMonth != m_eMonth) {
			m_sales_cur_month_btn.setText("익월>");
			m_sales_today_btn.setText("익일>");
		} else {
			m_sales_cur_month_btn.setText("당월>");
			m_sales_today_btn.setText("익일>");
		}
	}

	/**
	 * Requests one page of the all-stores card list: count rows from start_count for the current
	 * range. No sp_code is sent, so the server answers for every store of cp_code.
	 */
	public void sendReqSalesStatCardListToServer(int startIdx, int amount) {
		if ("".equals(m_startDate) || "".equals(m_endDate)) {
			Toast toast = Toast.makeText(this, "조회 시작일과 종료일을 선택해야 합니다",
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// Offset 0 starts a new list, so the running row number restarts too.
		if (startIdx == 0)
			m_idx = 0;
		m_startIdxForSalesList = startIdx;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("start_date", m_startDate);
		m_param.put("end_date", m_endDate);
		m_param.put("start_count", Integer.toString(startIdx));
		m_param.put("count", Integer.toString(amount));

		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL)
						+ "Get_CP_Cardinout_0.php", m_param, mResHandler,
				mSalesCardListHandler);
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(HeadqSalesStatCardActivity.this, "",
				"카드매출정보 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		m_lockListView = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle = new Bundle();
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, HeadqActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			return true;
		}
		return false;
	}

	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			Bundle bundle = new Bundle();
			Message msg = mSalesCardListHandler.obtainMessage();
			bundle.putBundle("resp", SalesCardListXmlParsing(entity));
			msg.setData(bundle);
			mSalesCardListHandler.sendMessage(msg);
			return null;
		}
	};

	private Handler mSalesCardListHandler = new Handler() {
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();
			Bundle bundle = msg.getData().getBundle("resp");
			if (bundle == null) {
				Toast toast = Toast.makeText(HeadqSalesStatCardActivity.this,
						"카드매출현황 리스트조회 오류입니다", Toast.LENGTH_SHORT);
				toast.show();
				if (m_startIdxForSalesList == 0) {
					m_salesListData.clear();
					m_lockListView = false;
				}
				m_salesListAdapter.notifyDataSetChanged();
				return;
			}
			ArrayList<String> sp_code = bundle.getStringArrayList("sp_code");
			ArrayList<String> sp_name = bundle.getStringArrayList("sp_name");
			ArrayList<String> pluscardcount = bundle.getStringArrayList("pluscardcount");
			ArrayList<String> pluscardamt = bundle.getStringArrayList("pluscardamt");
			ArrayList<String> mincardcount = bundle.getStringArrayList("mincardcount");
			ArrayList<String> mincardamt = bundle.getStringArrayList("mincardamt");
			ArrayList<String> suncardcount = bundle.getStringArrayList("suncardcount");
			ArrayList<String> suncardamt = bundle.getStringArrayList("suncardamt");
			ArrayList<String> incardcount = bundle.getStringArrayList("incardcount");
			ArrayList<String> incardamt = bundle.getStringArrayList("incardamt");
			ArrayList<String> incardcmms = bundle.getStringArrayList("incardcmms");
			ArrayList<String> notincardamt = bundle.getStringArrayList("notincardamt");
			ArrayList<String> all_count = bundle.getStringArrayList("count");

			// The parser leaves out empty lists, so a reply without rows falls to the no-data
			// branch.
			if (sp_code == null || sp_name == null || pluscardcount == null
					|| pluscardamt == null || mincardcount == null
					|| mincardamt == null || suncardcount == null
					|| suncardamt == null || incardcount == null
					|| incardamt == null || incardcmms == null
					|| notincardamt == null || all_count == null) {
				Toast toast = Toast.makeText(HeadqSalesStatCardActivity.this,
						"카드매출정보가 없습니다", Toast.LENGTH_SHORT);
				toast.show();
				if (m_startIdxForSalesList == 0) {
					m_salesListData.clear();
					m_lockListView = false;
				}
			} else {
				m_maxNoOfSalesList = Integer.parseInt(all_count.get(0));
				// Only a first-page response replaces the list; later pages append to it.
				if (m_startIdxForSalesList == 0)
					m_salesListData.clear();

				// Row i takes index i of each list, so every list must have at least as many
				// entries as sp_code.
				int itemSize = sp_code.size();
				m_startIdxForSalesList += itemSize;
				for (int i = 0; i < itemSize; i++) {
					m_idx++;
					m_salesListData.add(new SalesCardListData(Integer
							.toString(m_idx), m_endDate, sp_name.get(i),
							sp_code.get(i), pluscardcount.get(i), pluscardamt
									.get(i), mincardcount.get(i), mincardamt
									.get(i), suncardcount.get(i), suncardamt
									.get(i), incardcount.get(i), incardamt
									.get(i), incardcmms.get(i), notincardamt
									.get(i), "", false, false));
				}
				m_lockListView = false;
				// Once every row the server counted has arrived, the last row is flagged so the
				// adapter can draw the end of the list.
				if (m_salesListData.size() != 0
						&& m_salesListData.size() == m_maxNoOfSalesList) {
					m_salesListData.get(m_maxNoOfSalesList - 1)
							.setLastElmt(true);
				}
			}
			m_salesListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sales_card_headq_graph_btn:
			Bundle bundle = new Bundle();
			Intent intent = new Intent(HeadqSalesStatCardActivity.this,
					LineGraphActivity.class);
			// The graph screen receives the rows currently loaded. No new request is sent.
			bundle.putSerializable("items", m_salesListData);
			bundle.putInt("day", m_btnType);
			bundle.putBoolean("card", true);
			bundle.putBoolean("headq", true);
			intent.putExtras(bundle);
			startActivity(intent);
			return;
		case R.id.sales_card_headq_pre_month_btn:
			m_btnType = 1;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_card_headq_cur_month_btn:
			m_btnType = 2;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_card_headq_yesterday_btn:
			m_btnType = 3;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_card_headq_today_btn:
			m_btnType = 4;
			getRequestPeriod(m_btnType);
			break;
		case R.id.sales_card_headq_period_btn:
			// The query for a chosen range is sent from onDismiss.
			m_calendar = new CalendarDialog(this, "시작일을 선택하세요");
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			return;
		// Refresh reloads the current range from offset 0.
		case R.id.sales_card_headq_refresh:
		default:
			break;
		}

		sendReqSalesStatCardListToServer(0, m_amountAtOnce);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		SalesCardListData item = (SalesCardListData) parent
				.getItemAtPosition(position);
		if ("".equals(m_startDate) || "".equals(m_endDate))
			return;
		Toast toast = Toast.makeText(this, item.getChain()
				+ " 카드상세매출 내역을 선택했습니다", Toast.LENGTH_SHORT);
		toast.show();
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, ChainSalesStatCardActivity.class);
		bundle.putString("cpCode", m_cpCode);
		bundle.putString("sdate", m_startDate);
		bundle.putString("edate", m_endDate);
		bundle.putString("chainCode", item.getChainCode());
		bundle.putString("chainName", item.getChain());
		bundle.putInt("group", m_group);
		// Types 3 and 4 are single days, so the store screen is told it shows one day.
		bundle.putBoolean("day", m_btnType > 2);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (m_maxNoOfSalesList > m_salesListData.size()) {
			if (firstVisibleItem >= totalItemCount - visibleItemCount
					&& totalItemCount != 0)
				if (!m_lockListView) {
					Log.d("testTag", "Loading next items");
					sendReqSalesStatCardListToServer(m_startIdxForSalesList,
							m_amountAtOnce);
				}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Doesn't have to be implemented
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		CalendarDialog calendar = (CalendarDialog) dialog;
		// Nothing changes unless the dialog returns both a start and an end date.
		if (calendar.getStartDate() == null || calendar.getEndDate() == null
				|| "".equals(calendar.getStartDate())
				|| "".equals(calendar.getEndDate()))
			return;

		m_startDate = calendar.getStartDate();
		m_endDate = calendar.getEndDate();
		if (m_startDate.equals(m_endDate)) {
			m_period.setText(m_startDate);
			m_btnType = 4;
		} else {
			m_period.setText(m_startDate + " ~ " + m_endDate);
			m_btnType = 2;
		}
		m_salesListData.clear();
		m_salesListAdapter.notifyDataSetChanged();

		// The chosen dates (yyyy.MM.dd) are split back into fields so the day and month buttons
		// continue from this range.
		String[] date = m_startDate.split("\\.");
		m_sYear = Integer.parseInt(date[0]);
		m_sMonth = Integer.parseInt(date[1]);
		m_sDay = Integer.parseInt(date[2]);
		date = m_endDate.split("\\.");
		m_eYear = Integer.parseInt(date[0]);
		m_eMonth = Integer.parseInt(date[1]);
		m_eDay = Integer.parseInt(date[2]);
		setNextButtonText();

		sendReqSalesStatCardListToServer(0, m_amountAtOnce);
	}

	/**
	 * Maps each response element to a list by tag name, in document order. The server's
	 * "all_count" is stored under "count". Empty lists are left out of the bundle.
	 */
	public Bundle SalesCardListXmlParsing(HttpEntity entity) {
		Bundle bundle = new Bundle();
		final String[] TAGS = { "sp_code", "sp_name", "pluscardcount",
				"pluscardamt", "mincardcount", "mincardamt", "suncardcount",
				"suncardamt", "incardcount", "incardamt", "incardcmms",
				"notincardamt", "all_count" };
		HashMap<String, ArrayList<String>> lists = new HashMap<String, ArrayList<String>>();
		for (String t : TAGS)
			lists.put(t, new ArrayList<String>());
		String tag = "";
		boolean inText = true;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(entity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
					inText = true;
					if (lists.containsKey(tag))
						lists.get(tag).add("");
				} else if (eventType == XmlPullParser.TEXT) {
					if (inText && lists.containsKey(tag)) {
						ArrayList<String> list = lists.get(tag);
						list.set(list.size() - 1, xpp.getText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// Keeps the whitespace between elements out of the list of the element
					// that just closed.
					inText = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		for (String t : TAGS) {
			if (lists.get(t).size() != 0)
				bundle.putStringArrayList("all_count".equals(t) ? "count" : t, lists.get(t));
		}
		return bundle;
	}
}
