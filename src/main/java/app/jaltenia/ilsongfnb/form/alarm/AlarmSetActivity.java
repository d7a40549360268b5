/*
 * Lets the user pick a date, time and text for a personal schedule, sets or cancels an
 * AlarmManager alarm that opens AlarmReceiveActivity, and reports the change to the server.
 * onCreate loads the user's codes through DBAdapter and seeds the selection with the current time,
 * then overrides it from a passed-in schedule. The calendar and time-picker listeners keep
 * m_calendar, m_sel_date and m_sel_time in step. A button click sets or cancels the alarm and
 * calls sendSetMyScheduleToServer. Its HTTP response is parsed by DefaultXmlParsing inside
 * mResHandler and handed to mDefaultHandler, which shows the outcome and finishes the activity.
 */
package app.jaltenia.ilsongfnb.form.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CalendarView.OnDateChangeListener;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("deprecation")
public class AlarmSetActivity extends MyBaseActivity implements OnClickListener, OnDateChangeListener, OnTimeChangedListener{

	/**
	 * Only value ever assigned to m_cmd, for both register and delete requests.
	 */
	final static int CMD_GET_ALARM_LIST = 1;
	/** "update" when opened to update a schedule, otherwise empty */
	private String m_remote_cmd = "";
	private CalendarView m_alarmCalendar;
	/**
	 * Schedule passed in as the "schedule" extra, or null when creating a new one; its request
	 * code identifies the alarm to cancel.
	 */
	private AlarmListDataSerialize m_scheduleData;
	private TimePicker m_alarmTimer;
	private EditText m_conent;
	/**
	 * Alarm time, set from the current time, from a passed schedule and from both listeners, and
	 * read when the alarm is registered.
	 */
	private GregorianCalendar m_calendar;
	/**
	 * Date as yyyyMMdd and time as HHmmss with seconds always "00"; the two are concatenated for
	 * the server's datetime field.
	 */
	private String m_sel_date;
	private String m_sel_time;	
	/**
	 * m_month is zero-based as in Calendar, so June is 5.
	 */
	private int m_year,m_month,m_day,m_hour,m_minute;
	private DBAdapter m_dbAdapter;
	private int m_cmd;
	private String m_cpCode;
	private String m_myCode;
	private String m_myName;
	private String m_myClass;
	private String m_mySerial;
	private int m_group;
	private HashMap<Object,Object> m_param;
	private ServerRequest serverRequest_insert = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.form_alarm_set);

		m_param = new HashMap<Object,Object>();
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		// The group defaults to 1 and selects which stored user row supplies the codes sent to the
		// server.
		m_group = getIntent().getIntExtra("group", 1);
		m_scheduleData = (AlarmListDataSerialize)getIntent().getSerializableExtra("schedule");
		
		String remoteCmd = getIntent().getStringExtra("remote_cmd");
		
		Cursor mCursor = m_dbAdapter.retrieveUser(m_group);
		if (mCursor.getCount() != 0) {
			m_cpCode = mCursor.getString(mCursor.getColumnIndex("cp_code"));
			m_myCode = mCursor.getString(mCursor.getColumnIndex("my_code"));	
			m_myName = mCursor.getString(mCursor.getColumnIndex("my_name"));
			m_myClass = mCursor.getString(mCursor.getColumnIndex("classify"));
			m_mySerial = mCursor.getString(mCursor.getColumnIndex("my_serial"));
			mCursor.close();
		} else {
			// With no stored user for the group, fixed codes go to the server and m_myName and
			// m_myClass stay null.
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			mCursor.close();
		}
		m_dbAdapter.close();
		m_calendar = new GregorianCalendar();

		// Edit Text
		m_conent = (EditText)findViewById(R.id.alarm_content);
		
		// Calendar
		m_alarmCalendar = (CalendarView)findViewById(R.id.alarm_calendar);
		m_alarmCalendar.setOnDateChangeListener(this);

		// TimerPicker
		m_alarmTimer = (TimePicker)findViewById(R.id.alarm_timer);
		m_alarmTimer.setOnTimeChangedListener(this);

		// Button Regist a schedule
		Button regist = (Button)findViewById(R.id.alarm_list_regist);
		// Button Delete a schedule
		Button delete = (Button)findViewById(R.id.alarm_list_delete);

		// Set Onclick Event.
		regist.setOnClickListener(this);
		delete.setOnClickListener(this);
		
		// Client Code
		initializeCalendar();
		// Get Current Date and time.
		getCurDateAndTime();
		
		// Content Data
		if (m_scheduleData != null ) {
			// Content를 눌러도 아래 달력을 접지 않음
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			m_conent.setText(m_scheduleData.getContent());
			// getDateTime is read as "yyyy-MM-dd HH:mm:ss"; e.g. "2013-06-01 14:15:16" gives
			// m_sel_date "20130601" and m_sel_time "141500".
			String tmp[] = m_scheduleData.getDateTime().split(" ");
			if (tmp.length != 0) {
				// Date
				String date_tmp = tmp[0];
				// Time
				String time_tmp = tmp[1];
				// yyyy-MM-dd
				String date[] = date_tmp.split("-");
				if (date.length != 0) {
					String str = date[0] + date[1] + date[2];
					// Set a date.
					m_calendar.set(m_calendar.YEAR, Integer.parseInt(date[0]));
					// Calendar months are zero-based, so "06" becomes 5.
					m_calendar.set(m_calendar.MONTH, Integer.parseInt(date[1])-1);
					m_calendar.set(m_calendar.DATE, Integer.parseInt(date[2]));
					m_year = Integer.parseInt(date[0]);
					m_month = Integer.parseInt(date[1])-1;
					m_day = Integer.parseInt(date[2]);
					// Show the date on the calendar.
					long curTime = m_calendar.getTimeInMillis();
					// Animates the calendar to the schedule's day and centers it.
					m_alarmCalendar.setDate(curTime, true, true);
					// Global 변수에 저장
					m_sel_date = str;
				}
				// HH:MM:SS
				String time[] = time_tmp.split(":");
				if (time.length != 0) {
					m_alarmTimer.setCurrentHour(Integer.parseInt(time[0]));
					m_alarmTimer.setCurrentMinute(Integer.parseInt(time[1]));
					// Global 변수에 저장
					m_sel_time = time[0] + time[1] + "00";
					m_calendar.set(m_calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
					m_calendar.set(m_calendar.MINUTE, Integer.parseInt(time[1]));
				}
			} 		
		}
		
		// Remote Cmd
		if (remoteCmd != null ) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// A delete command leaves only the delete button. Any other command leaves only
			// register, and only "update" is kept in m_remote_cmd.
			if ("delete".equals(remoteCmd)) {
				regist.setVisibility(View.GONE);
			} else {
				delete.setVisibility(View.GONE);
				if ("update".equals(remoteCmd)) m_remote_cmd = remoteCmd;
			}
		}
	}
	
	/*initializeCalendar*/
	public void initializeCalendar() {
		// Sunday start
		m_alarmCalendar.setShowWeekNumber(false);
		m_alarmCalendar.setFirstDayOfWeek(GregorianCalendar.SUNDAY);
	}
	
	/*getCurDateAndTime*/
	public void getCurDateAndTime() {
		long l_nowDate = System.currentTimeMillis();
		Date curDate = new Date(l_nowDate);
		// 2013-05-03 11:20:10
		SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
		String str = dayTime.format(curDate);
		// 2013-05-03,11:20:10
		String[] tmp = str.split(" ");
		String curDate_tmp = tmp[0];
		String curTime_tmp = tmp[1];
		// 2013,05,03
		String[] str_tmp = curDate_tmp.split("-");
		m_year = Integer.parseInt(str_tmp[0]);
		m_month = Integer.parseInt(str_tmp[1]) - 1;
		m_day = Integer.parseInt(str_tmp[2]);
		// Global 변수에 저장
		m_sel_date = str_tmp[0] + str_tmp[1] + str_tmp[2];
		// 11:20:10
		str_tmp = curTime_tmp.split(":");
		m_hour = Integer.parseInt(str_tmp[0]);
		m_minute = Integer.parseInt(str_tmp[1]);
		// Global 변수에 저장
		m_sel_time = str_tmp[0] + str_tmp[1] + "00" ;
		// m_calendar에 날짜 설정
		m_calendar.set(m_year, m_month, m_day, m_hour, m_minute);
	}
	
	/*sendSetMyScheduleToServer*/
	public void sendSetMyScheduleToServer(long requestCode, String cmd) {
		// Builds the request parameters from the current selection, starts the upload, and shows a
		// progress dialog that mDefaultHandler dismisses.
		m_cmd = CMD_GET_ALARM_LIST;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("my_serial", m_mySerial);
		m_param.put("cmd", cmd);// 등록 : regist / 삭제 : delete
		// e.g. "20130601" + "141500" gives "20130601141500".
		m_param.put("datetime", m_sel_date + m_sel_time); // 20130601141516
		if ("".equals(m_conent.getText().toString())) {
			// An empty text is sent as a single space instead.
			m_param.put("content", " ");
		} else {
			m_param.put("content", m_conent.getText().toString());
		}
		if (m_scheduleData !=null ) {
			// 삭제할 ID
			m_param.put("alarm_list_code", m_scheduleData.getAlarmListId());
		} else {
			// New schedules send an empty alarm_list_code.
			m_param.put("alarm_list_code", "");
		}
		// 등록될 RequestCode
		m_param.put("request_code", requestCode);
		
		// 스케줄 전송
		serverRequest_insert = new ServerRequest(this.getResources().getString(
				R.string.SERVER_BASE_URL)
				+ "Put_My_Schedule.php", m_param,
				mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		
		// 업데이트 될때까지만 ProgressDialog만들어 가려주기
		m_pDialog = ProgressDialog.show(this, "", "일정 저장하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	public void onRestart() {
		super.onRestart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/* (non-Javadoc)
	 * onClick
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this,AlarmReceiveActivity.class);
		
		switch (v.getId()) {
		case R.id.alarm_list_regist:
			// Cancels the old alarm whenever a schedule was passed in, whatever m_remote_cmd
			// holds. The PendingIntent must match the registered one, so it uses the same target
			// class and the schedule's request code cast to int; extras take no part in the match.
			if ((m_scheduleData != null || "update".equals(m_remote_cmd)) && m_scheduleData != null) { // 수정
				// 기존의 알람 삭제
				PendingIntent pi = PendingIntent.getActivity(this, (int)m_scheduleData.getRequestCode(), intent,0);
				am.cancel(pi);
				pi.cancel();
			}
			// Register a schedule alarm. (Sure, always regard as adding)
			long l_req_cd = System.currentTimeMillis();
			Bundle bundleForContent = new Bundle();
			// AlarmReceiveActivity reads this "content" extra for its notification and popup.
			bundleForContent.putString("content", m_conent.getText().toString());
			intent.putExtras(bundleForContent);
			PendingIntent pi = PendingIntent.getActivity(this, (int)l_req_cd, intent,0);
			// RTC_WAKEUP fires at the wall-clock time in m_calendar even while the device sleeps.
			am.set(AlarmManager.RTC_WAKEUP,
					m_calendar.getTimeInMillis(), pi);
			// Send a date and a time to the Server.
			sendSetMyScheduleToServer(l_req_cd, "regist");
			break;
		case R.id.alarm_list_delete:
			// Delete a schedule alarm.
			if (m_scheduleData == null) return;
			long curRequestCode = m_scheduleData.getRequestCode();
			pi = PendingIntent.getActivity(this, (int)curRequestCode, intent,0);
			am.cancel(pi);
			pi.cancel();
			// Send a date and a time to the Server.
			sendSetMyScheduleToServer(curRequestCode, "delete");
			break;
		}
	}


	/* (non-Javadoc)
	 * onTimeChanged
	 * @see android.widget.TimePicker.OnTimeChangedListener#onTimeChanged(android.widget.TimePicker, int, int)
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		
		// Global 변수에 저장
		m_calendar.set(m_year, m_month, m_day, hourOfDay, minute);
		// Kept so that a later date change keeps the chosen time.
		m_hour = hourOfDay;
		m_minute = minute;
		// HH:mm
		String hour = (hourOfDay < 10)? ("0"+Integer.toString(hourOfDay)):(Integer.toString(hourOfDay));
		String min = (minute < 10)? ("0"+Integer.toString(minute)):(Integer.toString(minute));
		// Zero-padded, e.g. 9:05 gives "090500".
		m_sel_time = hour+min+"00";
	}

	/* (non-Javadoc)
	 * onSelectedDayChange
	 * @see android.widget.CalendarView.OnDateChangeListener#onSelectedDayChange(android.widget.CalendarView, int, int, int)
	 */
	public void onSelectedDayChange(CalendarView view, int year, int month,int dayOfMonth) {
		
		// Global 변수에 저장
		m_calendar.set(year, month, dayOfMonth, m_hour, m_minute);
		m_year = year;
		m_month = month;
		m_day = dayOfMonth;
		// yyyy-mm-dd
		String strMonth = ((month+1)<10)?("0"+Integer.toString(month+1)):(Integer.toString(month+1));
		String strDay = (dayOfMonth<10)?("0"+Integer.toString(dayOfMonth)):(Integer.toString(dayOfMonth));
		// e.g. year 2013, month 5, day 1 gives "20130601".
		m_sel_date = Integer.toString(year)+strMonth+strDay;
	}

	/**
	 * Parses the server's result
	 * 
	 * @param entity
	 *            HttpEntity message
	 * @return bundle holding the "result" value
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		// Only "result" text that comes before the first closing tag is kept. Parsing stops at the
		// first END_TAG. For example, "<response><result>true</result>" gives result "true". A
		// parse error returns null.
		Bundle rsBundle = new Bundle();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// The response body is decoded as EUC-KR.
			xpp.setInput(entity.getContent(), "euc-kr");

			String startTag = "";
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					startTag = xpp.getName();
				} else if (eventType == XmlPullParser.TEXT) {
					if ("result".equals(startTag)) {
						rsBundle.putString(startTag, xpp.getText());
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					return rsBundle;
				}
				eventType = xpp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return rsBundle;
	}

	/** response server to get messages */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			HttpEntity entity = response.getEntity();
			Bundle mBundle = new Bundle();
			Message msg = mDefaultHandler.obtainMessage();
			// A null from DefaultXmlParsing is stored as a null "resp" bundle, which
			// mDefaultHandler reports as a transmission error.
			mBundle.putBundle("resp", DefaultXmlParsing(entity));
			msg.setData(mBundle);
			// Posting to mDefaultHandler moves the UI work onto the main thread.
			mDefaultHandler.sendMessage(msg);
			return null;
		}
	};

	private Handler mDefaultHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Stops the request thread, then closes the progress dialog opened in
			// sendSetMyScheduleToServer.
			serverRequest_insert.interrupt();

			m_pDialog.dismiss();

			Bundle resBundle = msg.getData().getBundle("resp");
			if (resBundle != null) {
				// Only a result of exactly "true" counts as accepted; any other or missing value
				// shows the refused message.
				if ("true".equals(resBundle.getString("result"))) {
					Toast.makeText(AlarmSetActivity.this,
							"명령이 전송되었습니다.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AlarmSetActivity.this,
							"명령이 거절되었습니다.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AlarmSetActivity.this,
						"명령전송 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
			}
			// The activity closes on every outcome, errors included.
			finish();
		}
	};
}
