/*
 * Lists a shop's check reports by day and opens the day's checklist when a row is tapped. onCreate
 * copies the user's codes out of the local database, binds an empty list to the adapter and sends
 * a request with cp_code and sp_code. mResHandler turns the XML reply into a Bundle of three
 * parallel string lists and posts it to mCheckDayListHandler. That handler rebuilds the rows as a
 * date plus a score line with a percentage, then refreshes the list. Tapping a row passes that
 * row's date to S2_OperatingChkListActivity as from_date.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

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

public class S3_OperatingSpChkDayListActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Opened only in onCreate and closed as soon as the user row has been read; later code uses
	 * only the copied fields.
	 */
	private DBAdapter m_dbAdapter;

	private int m_group;
	private String m_cpCode;
	private String m_myCode; // 개인 고유코드
	private String m_myName;
	private String m_sp_code; // 가맹점 코드
	private String m_sp_name; // 가맹점 이름
	private int m_curYear, m_curDay, m_curMonth;

	private Button m_checkDateBtn;

	private CheckDayListAdapter m_checkDayListAdapter;
	private ArrayList<CheckDayListData> m_checkDayListData;
	private ListView m_listView;

	private CalendarDialog m_calendar;

	private ServerRequest serverRequest_insert = null;

	/**
	 * Reused for every request and cleared first, so keys from an earlier request are never sent
	 * again.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

	private String m_setCheckDate = "";

	private String m_curCheckDate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_check_day_view);

		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		Intent intent = getIntent();
		// Defaults to 1 when the extra is absent; it picks which stored user row retrieveUser
		// returns.
		m_group = intent.getIntExtra("group", 1);
		m_sp_code = intent.getStringExtra("sp_code");
		m_sp_name = intent.getStringExtra("sp_name");

		TextView sp_name = (TextView) findViewById(R.id.check_day_sp_name);
		sp_name.setText(m_sp_name + " 일자별 점검보고서");

		// db에 있는 사용자 정보 가져오기
		Cursor user = m_dbAdapter.retrieveUser(m_group);
		// With no stored user, fixed placeholder codes are used, so the request is still sent.
		if (user.getCount() != 0) {
			m_cpCode = user
					.getString(user.getColumnIndex("cp_code"));
			m_myCode = user
					.getString(user.getColumnIndex("my_code"));
			m_myName = user
					.getString(user.getColumnIndex("my_name"));
			user.close();
		} else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_myName = "오류";
			user.close();
		}

		m_dbAdapter.close();

		// The adapter holds this same list object; the handler clears and refills it in place, so
		// it must not be replaced by a new list.
		m_checkDayListData = new ArrayList<CheckDayListData>();
		m_checkDayListAdapter = new CheckDayListAdapter(this, m_checkDayListData);
		m_listView = (ListView) findViewById(R.id.check_day_list);
		m_listView.setAdapter(m_checkDayListAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);

		// onRestart only calls super, so the list is loaded once per creation and is not reloaded
		// when returning from a row's detail screen.
		sendReqCheckDayListToServer();

	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle extData = new Bundle();
		// The date of the tapped row becomes from_date for the next screen.
		CheckDayListData checkDayListData = (CheckDayListData) parent.getItemAtPosition(position);

		Intent intent = new Intent(this, S2_OperatingChkListActivity.class);
		extData.putInt("group", m_group);
		extData.putString("sp_code", m_sp_code);
		extData.putString("sp_name", m_sp_name);
		extData.putString("from_date", checkDayListData.getDate());
		intent.putExtras(extData);
		startActivity(intent);
	}

	public void sendReqCheckDayListToServer() {
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
				+ "SV_Get_SP_Check_Day_List.php", m_param ,mResHandler, mCheckDayListHandler);
		serverRequest_insert.start();

		// The dialog shown here is dismissed by mCheckDayListHandler when the reply arrives.
		m_pDialog = ProgressDialog.show(this, "", "점검리스트 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;

	}

	/**
	 * The parsed result is nested under "resp" for the handler to read; the returned value is
	 * always null.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse r)
				throws ClientProtocolException, IOException {
			HttpEntity resEntity = r.getEntity();
			Bundle bundle = new Bundle();
			Message msg = mCheckDayListHandler.obtainMessage();
			bundle.putBundle("resp", CheckDayListXmlParsing(resEntity));
			msg.setData(bundle);
			mCheckDayListHandler.sendMessage(msg);
			return null;
		}
	};

	private Handler mCheckDayListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			Bundle bundle = msg.getData().getBundle("resp");
			m_pDialog.dismiss();
			// The list is cleared before the checks, so both error toasts leave an empty list on
			// screen.
			m_checkDayListData.clear();

			// A key exists only if at least one element of that tag was parsed, so a reply with no
			// rows or a failed parse falls to the last branch.
			if (bundle != null
					&& bundle.getStringArrayList("date") != null
					&& bundle.getStringArrayList("max_score") != null
					&& bundle.getStringArrayList("score") != null) {
				int score;
				int maxScore;
				String convertScore;
				String convertScoreString;
				float convertScoreFloat;
				// Groups thousands and keeps at most two decimals: 87.5 gives "87.5" and 1234.567
				// gives "1,234.57".
				DecimalFormat scoreFormat = new DecimalFormat(
						"###,###,###,###.##");

				// The loop runs over the date count and reads score and max_score at the same
				// index, so the three lists must be parallel and in the same order.
				for (int i = 0; i < bundle.getStringArrayList("date").size(); i++) {
					score = Integer.parseInt(bundle.getStringArrayList("score")
							.get(i));
					maxScore = Integer.parseInt(bundle.getStringArrayList(
							"max_score").get(i));
					// A zero maximum would divide by zero; it is shown as 0%.
					if (maxScore == 0) {
						convertScoreFloat = (float) 0;
					} else {
						// For example, score 45 and max 60 give 0.75 * 100 = 75.0, which is
						// formatted as "75".
						convertScoreFloat = ((float) score / (float) maxScore) * (float) 100;
					}
					convertScore = scoreFormat.format(convertScoreFloat);
					// The row text is the raw "45/60", a line break, then the converted percentage
					// in parentheses.
					convertScoreString = 
									bundle.getStringArrayList("score").get(i)
									+ "/"
									+ bundle.getStringArrayList("max_score").get(
											i) + "\n"
									+ "(환산점수 : " + convertScore + "%)";

					m_checkDayListData.add(new CheckDayListData(bundle
							.getStringArrayList("date").get(i),
							convertScoreString));
				}
			} else if (bundle == null) {
				Toast.makeText(S3_OperatingSpChkDayListActivity.this,
						"체크리스트가 없습니다", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(S3_OperatingSpChkDayListActivity.this,
						"비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			}
			m_checkDayListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Collects the text of every date, score and max_score element in document order. Runs on the
	 * request thread. On a parse error the values gathered so far are discarded.
	 */
	public Bundle CheckDayListXmlParsing(HttpEntity resEntity) {
		String tag = "";
		boolean statusReading = true;
		Bundle bundle = new Bundle();

		ArrayList<String> date = new ArrayList<String>();
		ArrayList<String> score = new ArrayList<String>();
		ArrayList<String> maxScore = new ArrayList<String>();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(resEntity.getContent(), "euc-kr");

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tag = xpp.getName();
					statusReading = true;
				} else if (eventType == XmlPullParser.TEXT) {
					if (statusReading) {
						if ("date".equals(tag)) {
							date.add(xpp.getText());
						} else if ("score".equals(tag)) {
							score.add(xpp.getText());
						} else if ("max_score".equals(tag)) {
							maxScore.add(xpp.getText());
						}
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					statusReading = false;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			date.clear();
			score.clear();
			maxScore.clear();
		}

		if (date.size() != 0) {
			bundle.putStringArrayList("date", date);
		}
		if (score.size() != 0) {
			bundle.putStringArrayList("score", score);
		}
		if (maxScore.size() != 0) {
			bundle.putStringArrayList("max_score", maxScore);
		}

		return bundle;
	}

}
