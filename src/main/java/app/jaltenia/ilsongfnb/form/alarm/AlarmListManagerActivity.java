/*
 * Lists the signed-in user's schedule alarms page by page from the server and lets the user sort
 * them by date or open one for editing. onCreate reads the user's codes from the local database
 * and asks for the first page. sendReqMyScheduleListToServer starts a ServerRequest whose response
 * handler parses the XML reply and posts it to a main-thread Handler, which fills m_alarmListData,
 * the list the adapter shows. Scrolling to the bottom asks for the next page while the server
 * holds more rows, and m_lockListView keeps a second request from starting before the current one
 * is handled. Coming back to the screen reloads from the first page.
 */
package app.jaltenia.ilsongfnb.form.alarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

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

public class AlarmListManagerActivity extends MyBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private HnDistApplication m_thisApp;

	private DBAdapter m_dbAdapter;
	private ListView m_listView;

	private String m_cpCode;
	private String m_myCode;
	private String m_mySerial;
	private String m_myName;
	private String m_myClass;

	static final int CMD_GET_ALARM_LIST = 1;

	/**
	 * Set before each request; handleResponse runs only the parsing branch that matches it.
	 */
	private int m_cmd;
	/**
	 * Page size, taken from the application object.
	 */
	private int m_amountAtOnce;

	private ArrayList<AlarmListDataSerialize> m_alarmListData;
	private AlarmListAdapter m_alarmListAdapter;

	private ServerRequest serverRequest_insert = null;
	/**
	 * One map reused for every request and cleared at the start of each.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	private boolean m_helpLayout = false;
	private TextView m_date_V;
	private boolean m_sortUp_date;

	/**
	 * Total row count from the last reply's all_count tag; paging stops once this many rows are
	 * held.
	 */
	private int m_maxNoOfLimitList = 0;
	/**
	 * Offset of the next page: set to the request's offset when sending, then advanced by the
	 * number of rows received.
	 */
	private int m_startIdxForLimitList = 0;

	/**
	 * True from sending a request until its reply is handled, so onScroll starts no overlapping
	 * request.
	 */
	private boolean m_lockListView;

	/**
	 * Group number from the launching intent (1 if absent); selects the local user row and is
	 * passed on to AlarmSetActivity.
	 */
	private int m_group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_alarm_list_view);

		m_thisApp = (HnDistApplication)getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);

		// With a user row the codes, name and class come from the cursor; otherwise the three
		// codes get one fixed value, name and class stay null, and the request still goes out.
		Cursor c = m_dbAdapter.retrieveUser(m_group);
		if (c.getCount() != 0) {
			m_cpCode = c.getString(c.getColumnIndex("cp_code"));
			m_myCode = c.getString(c.getColumnIndex("my_code"));
			m_myName = c.getString(c.getColumnIndex("my_name"));
			m_myClass = c.getString(c.getColumnIndex("classify"));
			m_mySerial = c.getString(c.getColumnIndex("my_serial"));
			c.close();
		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			c.close();
		}
		m_dbAdapter.close();

		m_alarmListData = new ArrayList<AlarmListDataSerialize>();
		m_alarmListAdapter = new AlarmListAdapter(this, m_alarmListData);
		m_listView = (ListView) findViewById(R.id.alarm_list);
		m_listView.setAdapter(m_alarmListAdapter);
		m_listView.setOnScrollListener(this);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);

		Button registUi = (Button) findViewById(R.id.alarm_list_regist);
		registUi.setOnClickListener(this);

		m_date_V = (TextView) findViewById(R.id.alarm_list_datetime);
		m_date_V.setOnClickListener(this);
		m_date_V.setText("알람일자 ▼");
		// The header starts with the descending arrow, but the list is not sorted until the first
		// tap, which sorts ascending.
		m_sortUp_date = false;

		sendReqMyScheduleListToServer(0, m_amountAtOnce);
	}

	/**
	 * Starts a page request: offSetNo becomes the base of the next page, cp_code and my_serial
	 * identify the user, and start_count and count select the page. start_count and count are put
	 * into m_param after the ServerRequest is built but before start() runs it. The progress
	 * dialog stays up and the list stays locked until mMyScheduleListHandler handles the reply.
	 */
	public void sendReqMyScheduleListToServer(int offSetNo, int amountOfData){
		m_startIdxForLimitList = offSetNo;
		m_cmd = CMD_GET_ALARM_LIST;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("my_serial", m_mySerial);
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_My_Schedule_List.php", 
				m_param, mResHandler, mMyScheduleListHandler);

		m_param.put("start_count", Integer.toString(offSetNo));
		m_param.put("count", Integer.toString(amountOfData));
		serverRequest_insert.start();

		m_pDialog = ProgressDialog.show(this, "", "일정리스트 가져오는 중...");

		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		m_lockListView = true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Reloading from offset 0 makes the handler clear the list first, so entries changed in
		// AlarmSetActivity appear on return.
		sendReqMyScheduleListToServer(0, m_amountAtOnce);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// The item is the stored AlarmListDataSerialize; it goes under "schedule" with the group,
		// while the register button opens the same screen with only the group.
		AlarmListDataSerialize selected_pi = (AlarmListDataSerialize)parentView.getItemAtPosition(position);
		Toast.makeText(this, "일정 알람내역을 선택했습니다", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, AlarmSetActivity.class);
		bundle.putSerializable("schedule", selected_pi);
		bundle.putInt("group", m_group);

		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads the next page only when the server total exceeds the rows held, the last row is in
		// view and no request is pending. E.g. with total 50, 20 loaded, 8 visible and first
		// visible 12, 12 >= 20 - 8 holds and the request starts at offset 20.
		if (m_maxNoOfLimitList > m_alarmListData.size()) {
			if((firstVisibleItem >= totalItemCount - visibleItemCount) && totalItemCount != 0) {
				if (m_lockListView == false) {
					Log.d("testTag", "Loading next items");
					sendReqMyScheduleListToServer(m_startIdxForLimitList, m_amountAtOnce);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Each tap on the date header flips the order and the arrow; the sort covers only the rows
		// loaded so far, and later pages are appended unsorted.
		switch (viewId) {
		case R.id.alarm_list_datetime:
			if (m_sortUp_date == false) {
				m_date_V.setText("알람일자 ▲");
				Collections.sort(m_alarmListData, m_comparator_up_date);				
				m_sortUp_date = true;
			} else {
				m_date_V.setText("알람일자 ▼");
				Collections.sort(m_alarmListData, m_comparator_down_date);				
				m_sortUp_date = false;
			}
			break;

		case R.id.alarm_list_regist:
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, AlarmSetActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			
			// Returns before the refresh below because the list is unchanged.
			return;
			
		}
		m_alarmListAdapter.notifyDataSetChanged();
	}

	Comparator<AlarmListDataSerialize> m_comparator_up_date = new Comparator<AlarmListDataSerialize>() {
		@Override
		public int compare(AlarmListDataSerialize pi1, AlarmListDataSerialize pi2) {
			// Orders by the date-time text, not by a parsed time; a null date-time throws
			// NullPointerException.
			return pi1.getDateTime().compareTo(pi2.getDateTime());
		}
	};

	Comparator<AlarmListDataSerialize> m_comparator_down_date = new Comparator<AlarmListDataSerialize>() {
		@Override
		public int compare(AlarmListDataSerialize pi1, AlarmListDataSerialize pi2) {
			return pi2.getDateTime().compareTo(pi1.getDateTime());
		}
	};

	// 일정 리스트 가져오기
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {

			HttpEntity resEntity = response.getEntity();
			Bundle resp = new Bundle();

			switch (m_cmd) {
			case CMD_GET_ALARM_LIST:
				Message msg = mMyScheduleListHandler.obtainMessage();
				resp.putBundle("resp", MyScheduleListXmlParsing(resEntity));
				msg.setData(resp);
				mMyScheduleListHandler.sendMessage(msg);
				break;
			}
			return null;
		}
	};

	/**
	 * Bound to the main thread's looper, since this field is initialized while the activity is
	 * being constructed.
	 */
	private Handler mMyScheduleListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The request thread is interrupted once its reply has arrived.
			serverRequest_insert.interrupt();

			Bundle resp = msg.getData().getBundle("resp");
			m_pDialog.dismiss();
			// A null bundle means parsing failed; the list is cleared and unlocked only when the
			// request was for the first page.
			if (resp == null) {
				Toast.makeText(AlarmListManagerActivity.this, "일정리스트가 요청 응답이 없습니다", Toast.LENGTH_SHORT).show();
				if (m_startIdxForLimitList == 0) {
					m_alarmListData.clear();
					m_lockListView = false;
				}
			} else if ((resp.getStringArrayList("alarm_list_code") != null) && (resp.getStringArrayList("datetime") != null) && (resp.getStringArrayList("content") != null) && (resp.getStringArrayList("request_code") != null)
					&& (resp.getStringArrayList("count")!= null)) {
				// All five lists must be present; the first all_count value is taken as the server
				// total, and Integer.parseInt throws on non-numeric text.
				m_maxNoOfLimitList = Integer.parseInt(resp.getStringArrayList("count").get(0));
				// A first-page reply replaces the list; later pages are appended.
				if (m_startIdxForLimitList == 0){
					m_alarmListData.clear();
				}

				int currentDownloadedListSize = resp.getStringArrayList("alarm_list_code").size();
				// E.g. offset 20 plus 10 rows received makes the next offset 30.
				m_startIdxForLimitList += currentDownloadedListSize;

				// Rows are built by index, so datetime, content and request_code need at least as
				// many entries as alarm_list_code, or get(i) throws.
				for(int i = 0; i < resp.getStringArrayList("alarm_list_code").size(); ++i) {
					m_alarmListData.add(new AlarmListDataSerialize(resp.getStringArrayList("alarm_list_code").get(i),
							resp.getStringArrayList("datetime").get(i), resp.getStringArrayList("content").get(i),
							Long.parseLong(resp.getStringArrayList("request_code").get(i))));
				}
				m_lockListView = false;
			} else {
				// Reached when the reply parsed but lacked one of the lists, as with a reply
				// holding no rows.
				Toast.makeText(AlarmListManagerActivity.this, "일정리스트가 없습니다", Toast.LENGTH_SHORT).show();
				if (m_startIdxForLimitList == 0) {
					m_alarmListData.clear();
					m_lockListView = false;
				}
			}
			m_alarmListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Reads a flat XML reply and appends the text of each known tag to the list of the same name.
	 * Unknown tags are ignored. A parse error returns null, and only non-empty
	 * lists are put in the bundle.
	 */
	public Bundle MyScheduleListXmlParsing(HttpEntity res_entity) {
		Bundle res = new Bundle();
		ArrayList<String> alarm_list_code = new ArrayList<String>();
		ArrayList<String> datetime = new ArrayList<String>();
		ArrayList<String> content = new ArrayList<String>();
		ArrayList<String> request_code = new ArrayList<String>();
		ArrayList<String> count = new ArrayList<String>();

		try {
			XmlPullParserFactory parser_creator = XmlPullParserFactory.newInstance();
			parser_creator.setNamespaceAware(true);
			XmlPullParser parser = parser_creator.newPullParser();

			// The reply bytes are decoded with the EUC-KR charset named here.
			parser.setInput(res_entity.getContent(), "euc-kr");

			String tag_name = "", text = "";
			// Set on each start tag and cleared on each end tag, so only text directly inside an
			// element is kept; whitespace after </datetime> arrives while tag_name is still
			// datetime but is skipped.
			boolean textContained = true;

			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					textContained = true;							// tag를 만나기 때문에 전의 text가 있었다면 건너뜀

					tag_name = parser.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					text = parser.getText();
					if (textContained) {
						// An element with no text yields no TEXT event and adds nothing, which
						// leaves that list shorter than the others.
						if ("alarm_list_code".equals(tag_name)) {
							alarm_list_code.add(text);
						} else if ("datetime".equals(tag_name)) {
							datetime.add(text);
						} else if ("content".equals(tag_name)) {
							content.add(text);
						} else if ("request_code".equals(tag_name)) {
							request_code.add(text);
						} else if ("all_count".equals(tag_name)) {
							count.add(text);
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					textContained = false;		// text 있음 marker초기화
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (alarm_list_code.size() != 0) {
			res.putStringArrayList("alarm_list_code", alarm_list_code);
		}

		if (datetime.size() != 0) {
			res.putStringArrayList("datetime", datetime);
		}
		if (content.size() != 0) {
			res.putStringArrayList("content", content);
		}
		if (request_code.size() != 0) {
			res.putStringArrayList("request_code", request_code);
		}
		if (count.size() != 0) {
			res.putStringArrayList("count", count);
		}
		return res;
	}
}
