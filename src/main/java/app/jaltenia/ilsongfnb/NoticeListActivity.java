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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 알림 이력 화면
 * Lists the alarms (push notices) received by the logged-in user of the given group, in the
 * order the server sends them (newest first). The server marks the alarms read on this request,
 * so after a successful load the unread count of the calling login button (extra "buttonId") is
 * set to 0 and the launcher badge is refreshed.
 */
public class NoticeListActivity extends MyBaseActivity {

	private DBAdapter m_dbAdapter;
	private int m_group;
	/**
	 * Index of the login button whose unread count is reset, or -1 when the caller gave none
	 * (ReportMainActivity); then no local count is touched.
	 */
	private int m_buttonId;
	private String m_loginGroup;
	private String m_loginId;
	private String m_cpCode;
	private String m_myCode;
	
	private ServerRequest serverRequest_insert = null;
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	private ListView m_listView;
	private TextView m_emptyView;
	private NoticeListAdapter m_noticeListAdapter;
	private ArrayList<NoticeListData> m_noticeListData;
	
	// Connection Listener
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		
		// The body is parsed on the request thread and handed on as a nested "resp" bundle, so
		// the list is only changed in handleMessage.
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			
			Message msg = mNoticeListHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBundle("resp", NoticeListXmlParsing(resEntity));
			msg.setData(bundle);
			mNoticeListHandler.sendMessage(msg);
			return null;
		}
	};
	
	// Handler for the above Listener
	private Handler mNoticeListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			if (m_pDialog != null && m_pDialog.isShowing())
				m_pDialog.dismiss();
			
			// ServerRequest sends an empty message when the request itself fails, so there is
			// no "resp" bundle then.
			Bundle bundle = msg.getData().getBundle("resp");
			
			if ( bundle == null || !bundle.getBoolean("parsed", false) )
			{
				Toast.makeText(NoticeListActivity.this, "알림 이력을 가져올 수 없습니다", Toast.LENGTH_SHORT).show();
				return;
			}
			
			m_noticeListData.clear();
			
			ArrayList<String> dates = bundle.getStringArrayList("alarm_date");
			ArrayList<String> titles = bundle.getStringArrayList("alarm_title");
			ArrayList<String> contents = bundle.getStringArrayList("alarm_content");
			
			if ( dates == null || dates.size() == 0 )
			{
				Toast.makeText(NoticeListActivity.this, "수신된 알림이 없습니다", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// The rows are kept in the server's order, which is newest first.
				for ( int i = 0 ; i < dates.size() ; i++ )
				{
					m_noticeListData.add(new NoticeListData(dates.get(i), titles.get(i), contents.get(i)));
				}
			}
			
			m_listView.setEmptyView(m_emptyView);
			m_noticeListAdapter.notifyDataSetChanged();
			
			// The server has marked every alarm of this user read.
			resetUnCheckAlarmCnt();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_view);
		
		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);
		m_buttonId = intent.getIntExtra("buttonId", -1);
		
		// Same group code LoginActivity sends as login_group.
		switch (m_group) {
		case 1:
			m_loginGroup = "1";
			break;
		case 2:
			m_loginGroup = "2";
			break;
		case 3:
			m_loginGroup = "3";
			break;
		default:
			m_loginGroup = "5";
			break;
		}
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		// DB에서 group에 해당하는 사용자 정보 얻어오기
		String dbUserId = "";
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		if ( cursor.getCount() != 0 )
		{
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
			dbUserId = cursor.getString(cursor.getColumnIndex("userId"));
		}
		else
		{
			// Without a stored user row, the same fixed code as the sibling screens is sent.
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
		}
		cursor.close();
		m_dbAdapter.close();
		
		// global로 선언된 사용자 login ID 가져오기. LoginActivity sets it after each login; the
		// stored user row is the fallback.
		m_loginId = ((HnDistApplication) getApplication()).getLoginId();
		if ( m_loginId == null || "".equals(m_loginId) )
			m_loginId = (dbUserId == null) ? "" : dbUserId;
		
		m_noticeListData = new ArrayList<NoticeListData>();
		m_noticeListAdapter = new NoticeListAdapter(this, m_noticeListData);
		
		m_listView = (ListView) findViewById(R.id.notice_list);
		m_listView.setAdapter(m_noticeListAdapter);
		// The empty text is attached only after the first reply, so it is not shown while loading.
		m_emptyView = (TextView) findViewById(R.id.notice_list_empty);
		m_emptyView.setVisibility(View.GONE);
		
		reqNoticeListFromServer();
	}
	
	/**
	 * Asks Get_Alarm_List.php for this user's alarms. The reply comes back through mResHandler
	 * and mNoticeListHandler, which also dismisses the dialog shown here.
	 */
	private void reqNoticeListFromServer() {
		m_param.clear();
		m_param.put("login_group", m_loginGroup);
		m_param.put("login_id", m_loginId);
		m_param.put("cp_code", m_cpCode);
		m_param.put("my_code", m_myCode);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Alarm_List.php", m_param, mResHandler, mNoticeListHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(NoticeListActivity.this, "", "알림 이력을 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	/**
	 * Sets the unread count of m_buttonId to 0 and sends the launcher badge the largest count
	 * left among the login buttons, as LoginActivity does.
	 */
	private void resetUnCheckAlarmCnt() {
		HnDistApplication hn_app = (HnDistApplication) getApplication();
		int maxGroup = hn_app.getMaxNumOfLoginBtn();
		
		if ( m_buttonId < 0 || m_buttonId >= maxGroup )
			return;
		
		hn_app.setGlobalUnCheckAlarmCnt(m_buttonId, 0);
		
		int bage = 0;
		for ( int i = 0 ; i < maxGroup ; i++ )
		{
			if ( bage < hn_app.getGlobalUnCheckAlarmCnt(i) )
				bage = hn_app.getGlobalUnCheckAlarmCnt(i);
		}
		
		// Set Application Badge
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", bage);
		intent.putExtra("badge_count_package_name", getResources().getString(R.string.PACKAGE_NAME));
		intent.putExtra("badge_count_class_name", getResources().getString(R.string.CLASS_FOR_BADGE));
		sendBroadcast(intent);
	}
	
	/**
	 * Reads one alarm per <row> with the children alarm_date, alarm_title and alarm_content. The
	 * values are collected per row, so a missing or empty child gives "" without shifting the
	 * other rows. "parsed" is true only if the whole document was read.
	 */
	public Bundle NoticeListXmlParsing(HttpEntity in) {
		Bundle bundle = new Bundle();
		ArrayList<String> alarmDate = new ArrayList<String>();
		ArrayList<String> alarmTitle = new ArrayList<String>();
		ArrayList<String> alarmContent = new ArrayList<String>();
		boolean parsed = false;
		
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			
			// The body is always decoded as EUC-KR.
			parser.setInput(in.getContent(), "euc-kr");
			
			int eventType = parser.getEventType();
			String name = "";
			StringBuilder date = null;
			StringBuilder title = null;
			StringBuilder content = null;
			
			while ( eventType != XmlPullParser.END_DOCUMENT ) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ( "row".equals(name) ) {
						date = new StringBuilder();
						title = new StringBuilder();
						content = new StringBuilder();
					}
					break;
				case XmlPullParser.TEXT:
					// text outside a row, or between a row's children, is skipped
					if ( date == null )
						break;
					if ( "alarm_date".equals(name) ) {
						date.append(parser.getText());
					} else if ( "alarm_title".equals(name) ) {
						title.append(parser.getText());
					} else if ( "alarm_content".equals(name) ) {
						content.append(parser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ( "row".equals(parser.getName()) && date != null ) {
						alarmDate.add(date.toString().trim());
						alarmTitle.add(title.toString().trim());
						alarmContent.add(content.toString().trim());
						date = null;
						title = null;
						content = null;
					}
					name = "";
					break;
				}
				eventType = parser.next();
			}
			parsed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		bundle.putBoolean("parsed", parsed);
		if ( alarmDate.size() != 0 ) {
			bundle.putStringArrayList("alarm_date", alarmDate);
			bundle.putStringArrayList("alarm_title", alarmTitle);
			bundle.putStringArrayList("alarm_content", alarmContent);
		}
		
		return bundle;
	}
	
	/**
	 * One received alarm.
	 */
	static class NoticeListData {
		private String m_date;
		private String m_title;
		private String m_content;
		
		NoticeListData(String date, String title, String content) {
			m_date = date;
			m_title = title;
			m_content = content;
		}
		
		public String getDate() { return m_date; }
		public String getTitle() { return m_title; }
		public String getContent() { return m_content; }
	}
	
	/**
	 * Shows the activity's list without copying it; the item id is the position.
	 */
	static class NoticeListAdapter extends BaseAdapter {
		private ArrayList<NoticeListData> arrData;
		private LayoutInflater inflater;
		
		NoticeListAdapter(Context context, ArrayList<NoticeListData> data) {
			arrData = data;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return arrData.size();
		}
		
		@Override
		public Object getItem(int position) {
			return arrData.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.notice_list_view_itemlist, parent, false);
			}
			
			NoticeListData item = arrData.get(position);
			
			TextView date = (TextView) v.findViewById(R.id.notice_list_date);
			TextView title = (TextView) v.findViewById(R.id.notice_list_item_title);
			TextView content = (TextView) v.findViewById(R.id.notice_list_content);
			
			date.setText(item.getDate());
			title.setText(item.getTitle());
			content.setText(item.getContent());
			
			return v;
		}
	}
}
