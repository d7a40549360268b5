/*
 * Shows one store's workers across a Sunday-to-Saturday week and lets the user register or delete
 * clock-in and clock-out times on chosen days. onCreate loads the user's codes from the local
 * database, finds the Sunday that starts the current week and requests the store's workers. That
 * response fills the list and a map keyed by user id, then chains a request for the week's
 * schedule, whose times are written into the list rows through the map. Changing the week, the
 * calendar date or the store clears the day checks and fetches again, while register and delete
 * post to the server and re-fetch the week on success. Every request shares one parameter map and
 * m_cmd, which picks the parser and Handler when the response arrives, so one request is expected
 * in flight at a time.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;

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

/**
 * The activity is also the dismiss listener for the calendar dialog and the click listener for
 * nearly every view it binds, so onClick dispatches on the view id.
 */
public class WorkerScheduleDayMgmtActivity_addTime extends MyBaseActivity implements
    DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Group number from the launching intent, 1 when absent; group 1 must pick a store from the
	 * action bar before any request is sent.
	 */
	private int m_group;
	
	private CalendarDialog m_calendarDlg;
	/**
	 * Date the shown week was derived from, as yyyy.MM.dd, taken from today or from the calendar
	 * dialog.
	 */
	private String m_req_date;
	/**
	 * Day index of the picked list cell, as a string from 0 (Sunday) to 6; null until a cell is
	 * picked.
	 */
	private String m_sel_dayweek;
	private int m_req_year, m_req_month, m_req_day;
	private TextView m_prevWeek, m_nextWeek;
	/**
	 * Date cells and day-name headers, both indexed 0 for Sunday to 6 for Saturday; a header and
	 * its date cell share one click case.
	 */
	private TextView[] m_date = new TextView[7];
	private TextView[] m_dayWeek = new TextView[7];
	private TextView m_selected_date;
	private TextView m_cur_sp;
	private Button m_timeset_btn, m_calendar_btn;
	private LinearLayout m_linear_timeset;
	private ImageView m_hour_up, m_hour_down, m_min_up, m_min_down;
	private TextView m_set_hour, m_set_min;
	private ImageView m_del_time, m_reg_time, m_reg_time_out;
	
	private ListView m_listView;
	private ArrayList<WorkerScheduleListData_addTime> m_dayWeekListData;
	private WorkerScheduleDayListAdapter_addTime m_dayWeekListAdapter;
	
	/**
	 * True while the time-set panel is shown; day clicks toggle checks only while it is true.
	 */
	private boolean m_showTimeSet = false;
	/**
	 * Set after a successful register or delete so the next week-schedule response restores the
	 * highlighted cell.
	 */
	private boolean m_afterSetSchedule = false;
	
	/**
	 * Request kinds stored in m_cmd; mResHandler routes 4 and 6 to their own parsers and any other
	 * value to the default parser.
	 */
	static final int CMD_GET_DAYWEEK_SCHEDULE = 1;
	static final int CMD_SET_DAY_SCHEDULE = 2;
	static final int CMD_DEL_DAY_SCHEDULE = 3;
	static final int CMD_GET_DAY_SCHEDULE = 4;
	static final int CMD_RECOVER_DAY_SCHEDULE = 5;
	static final int CMD_GET_SP_USERS = 6;
	private LayoutInflater m_inflater;
	/**
	 * Last started request; each response Handler interrupts it when it runs.
	 */
	public ServerRequest serverRequest_insert = null;
	/**
	 * Shared request parameters, cleared and refilled by every send method before its request
	 * starts.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	private int m_cmd;
	/**
	 * 0 registers a clock-in time and 1 a clock-out time; it is sent as the type parameter.
	 */
	private int m_timeSetType = 0;
	
	/**
	 * Hour and minute last set through the arrows or the input dialog; they prefill that dialog.
	 */
	private int m_cur_hour, m_cur_min;
	/**
	 * The chosen row used for register and delete, and the row whose cell is currently
	 * highlighted.
	 */
	private int m_sel_worker_pos, m_prv_sel_worker_pos;
	/**
	 * Index into m_sp_names and m_sp_codes; 0 is the placeholder entry, meaning no store is
	 * chosen.
	 */
	private int m_sel_sp_idx;
	/**
	 * Year, month and day of the Sunday that starts the shown week; each day's date is derived as
	 * an offset of 0 to 6 from it.
	 */
	private int m_startYear, m_startMonth, m_startDay;
	private int m_prv_sel_dayweekIdx;
	/**
	 * 1 where a day is checked for registering, 0 otherwise, Sunday first.
	 */
	private int[] m_dayCheck = {0, 0, 0, 0, 0, 0, 0};
	/**
	 * yyyyMMdd of each checked day and an empty string for unchecked days, kept in step with
	 * m_dayCheck.
	 */
	private String[] m_sel_date = new String[7];

	private String m_cpCode;
	private String m_myCode;
	/**
	 * Store code sent as sp_code; it starts as the user's own code and changes with the store
	 * picker.
	 */
	private String m_sel_spCode;
	private String m_mySerial;
	
	/**
	 * Parallel arrays of store names and codes; index 0 holds the placeholder name and a null
	 * code.
	 */
	private String[] m_sp_names;
	private String[] m_sp_codes;
	
	/**
	 * Maps user id to the same row objects held in m_dayWeekListData, so times written through the
	 * map show in the list.
	 */
	private HashMap<String, WorkerScheduleListData_addTime> m_workerHashMap 
	                = new HashMap<String, WorkerScheduleListData_addTime>();
	
	private DBAdapter m_dbAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_schedule_day);
		
		// The database is opened just for the user lookup and closed again; the group 1 store
		// lookup below reopens it.
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		Intent intent = getIntent();
		m_group = intent.getIntExtra("group", 1);
		
		String u_name = "";
		
		// When no user row exists, one fixed placeholder code fills all four codes and the title
		// stays empty.
		Cursor userCursor = m_dbAdapter.retrieveUser(m_group);
		if(userCursor.getCount() != 0) {
			m_cpCode = userCursor.getString(userCursor.getColumnIndex("cp_code"));
			m_myCode = userCursor.getString(userCursor.getColumnIndex("my_code"));
			m_sel_spCode = m_myCode;
			m_mySerial = userCursor.getString(userCursor.getColumnIndex("my_serial"));
			u_name = userCursor.getString(userCursor.getColumnIndex("my_name"));
			userCursor.close();
		}
		else {
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_sel_spCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
			userCursor.close();
		}
		m_dbAdapter.close();

		this.setTitle(u_name);
		
		// Tapping the title bar toggles the time-set panel.
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.title_bar);
		frameLayout.setOnClickListener(this);

		m_timeset_btn = (Button)findViewById(R.id.timeset_btn);
		m_timeset_btn.setOnClickListener(this);
		
		m_linear_timeset = (LinearLayout)findViewById(R.id.linear_timeset);
		m_linear_timeset.setVisibility(View.GONE);
		
		m_calendar_btn = (Button)findViewById(R.id.calendar_btn);
		m_prevWeek = (TextView)findViewById(R.id.prev_week);
		m_nextWeek = (TextView)findViewById(R.id.next_week);
		
		m_dayWeek[0] = (TextView)findViewById(R.id.sunday);
		m_dayWeek[1] = (TextView)findViewById(R.id.monday);
		m_dayWeek[2] = (TextView)findViewById(R.id.tuesday);
		m_dayWeek[3] = (TextView)findViewById(R.id.wednesday);
		m_dayWeek[4] = (TextView)findViewById(R.id.thursday);
		m_dayWeek[5] = (TextView)findViewById(R.id.friday);
		m_dayWeek[6] = (TextView)findViewById(R.id.saturday);
		
		m_date[0] = (TextView)findViewById(R.id.date0);
		m_date[1] = (TextView)findViewById(R.id.date1);
		m_date[2] = (TextView)findViewById(R.id.date2);
		m_date[3] = (TextView)findViewById(R.id.date3);
		m_date[4] = (TextView)findViewById(R.id.date4);
		m_date[5] = (TextView)findViewById(R.id.date5);
		m_date[6] = (TextView)findViewById(R.id.date6);
		
		m_calendar_btn.setOnClickListener(this);
		m_prevWeek.setOnClickListener(this);
		m_nextWeek.setOnClickListener(this);
		
		m_dayWeek[0].setOnClickListener(this);
		m_dayWeek[1].setOnClickListener(this);
		m_dayWeek[2].setOnClickListener(this);
		m_dayWeek[3].setOnClickListener(this);
		m_dayWeek[4].setOnClickListener(this);
		m_dayWeek[5].setOnClickListener(this);
		m_dayWeek[6].setOnClickListener(this);
		
		m_date[0].setOnClickListener(this);
		m_date[1].setOnClickListener(this);
		m_date[2].setOnClickListener(this);
		m_date[3].setOnClickListener(this);
		m_date[4].setOnClickListener(this);
		m_date[5].setOnClickListener(this);
		m_date[6].setOnClickListener(this);
		
		m_hour_up = (ImageView)findViewById(R.id.hour_up);
		m_hour_down = (ImageView)findViewById(R.id.hour_down);
		m_min_up = (ImageView)findViewById(R.id.min_up);
		m_min_down = (ImageView)findViewById(R.id.min_down);
		m_hour_up.setOnClickListener(this);
		m_hour_down.setOnClickListener(this);
		m_min_up.setOnClickListener(this);
		m_min_down.setOnClickListener(this);
		
		m_set_hour = (TextView)findViewById(R.id.set_hour);
		m_set_min = (TextView)findViewById(R.id.set_min);
		m_set_hour.setOnClickListener(this);
		m_set_min.setOnClickListener(this);
		
		m_reg_time = (ImageView)findViewById(R.id.reg_time);
		m_reg_time.setOnClickListener(this);
		m_reg_time_out = (ImageView)findViewById(R.id.reg_time_out);
		m_reg_time_out.setOnClickListener(this);
		
		m_del_time = (ImageView)findViewById(R.id.del_time);
		m_del_time.setOnClickListener(this);
		
		m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The first hour and minute come from the text the layout puts in the two time fields, so
		// that text must be numeric.
		m_cur_hour = Integer.parseInt(m_set_hour.getText().toString());
		m_cur_min = Integer.parseInt(m_set_min.getText().toString());
		
		Calendar cal = Calendar.getInstance(); 
		m_req_year = cal.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added to get 1 to 12.
		m_req_month = cal.get(Calendar.MONTH) + 1;
		m_req_day = cal.get(Calendar.DAY_OF_MONTH);
		
		m_selected_date = (TextView)findViewById(R.id.selected_date);
		
		String year = Integer.toString(m_req_year);
		String month;
		// Month and day are zero-padded so m_req_date has the yyyy.MM.dd form that getDayOfWeek
		// and getDateFromOffset split on dots.
		if(m_req_month < 10) {
			month = "0" + Integer.toString(m_req_month);
		}
		else {
			month = Integer.toString(m_req_month);
		}
		String day;
		if(m_req_day < 10) {
			day = "0" + Integer.toString(m_req_day);
		}
		else {
			day = Integer.toString(m_req_day);
		}
		m_selected_date.setText(year + "." + month);
		m_req_date = year + "." + month + "." + day;

		// Steps back by the weekday index to reach Sunday; a Wednesday gives 3, so the start is
		// three days earlier, across a month or year boundary if needed.
		int dayval = getDayOfWeek(m_req_date);
		String req_date;
		if(dayval == 0) {
			m_startYear = m_req_year;
			m_startMonth = m_req_month;
			m_startDay = m_req_day;
		}
		else {
			req_date = getDateFromOffset(m_req_year, m_req_month, m_req_day, dayval * (-1));
			String temp[] = req_date.split("\\.");
			m_startYear = Integer.parseInt(temp[0]);
			m_startMonth = Integer.parseInt(temp[1]);
			m_startDay = Integer.parseInt(temp[2]);
		}
		
		changeWeek(m_startYear, m_startMonth, m_startDay);
		
		m_dayWeekListData = new ArrayList<WorkerScheduleListData_addTime>();
		m_dayWeekListAdapter = new WorkerScheduleDayListAdapter_addTime(this, m_dayWeekListData);
		m_listView = (ListView)findViewById(R.id.schedule_list);
		m_listView.setAdapter(m_dayWeekListAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setDivider(null);

		// Group 1 builds the store picker from local entities whose class_e is "5", with the
		// placeholder at index 0.
		if(m_group == 1) {
			List<String> name_list = new ArrayList<String>();
			List<String> code_list = new ArrayList<String>();
			
			m_dbAdapter.open();
			
			Cursor cursor = m_dbAdapter.retrieveAllBzEntity(m_group);
			// The cursor is read at its current row and then advanced with moveToNext, once per
			// counted row.
			for(int i = 0; i < cursor.getCount(); i++) {
				if("5".equals(cursor.getString(cursor.getColumnIndex("class_e")))) {
					name_list.add(cursor.getString(cursor.getColumnIndex("name")));
					code_list.add(cursor.getString(cursor.getColumnIndex("code")));
				}
				cursor.moveToNext();
			}
			cursor.close();
			m_dbAdapter.close();

			m_sp_names = new String[code_list.size() + 1];
			m_sp_codes = new String[code_list.size() + 1];
			
			m_sp_names[0] = "매장선택";
			for(int i = 1; i <= code_list.size(); i++) {
				m_sp_names[i] = name_list.get(i - 1);
				m_sp_codes[i] = code_list.get(i - 1);
			}
		}
		
		// For group 1 this returns at once because no store is chosen yet; other groups request
		// their own store's workers.
		sendGetSpUsers();
	}
	
	public void onRestart() {
		super.onRestart();
		
		// Reloads the workers, and through the chained request the week, whenever the activity
		// comes back.
		sendGetSpUsers();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The store picker appears in the action bar only for group 1, and its label starts at the
		// placeholder name.
		if(m_group == 1) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actionbar_text_sp, menu);
			
			MenuItem menuItem1 = menu.findItem(R.id.show_sp);
			LinearLayout linearSp = (LinearLayout)menuItem1.getActionView().findViewById(R.id.action_bar_layout_linear);
			linearSp.setOnClickListener(this);
			
			m_cur_sp = (TextView)linearSp.findViewById(R.id.menu1);
			m_cur_sp.setText(m_sp_names[0]);
			m_cur_sp.setOnClickListener(this);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		// The home button is consumed with no further action.
		if(id == android.R.id.home) {
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		String set_hour, set_min;
		
		switch(id){
		case R.id.calendar_btn:
			// The chosen date is applied in onDismiss once the dialog closes.
			m_calendarDlg = new CalendarDialog(this, "날짜를 선택하세요", true);
			m_calendarDlg.setOnDismissListener(this);
			m_calendarDlg.show();
			break;
			
		case R.id.prev_week:
			// Without a chosen store, group 1 cannot page through weeks.
			if(m_group == 1 && m_sel_sp_idx == 0) {
				break;
			}
			
			// m_able_to_send works as a gate: it is cleared here and set back to true by the
			// worker and week-schedule Handlers, so repeated taps before a response are ignored.
			if(m_able_to_send == true) {
				m_able_to_send = false;
			}
			else {
				break;
			}
			
			// Moves the start Sunday back seven days; the header shows the year and month of that
			// new Sunday.
			String prv_date = getDateFromOffset(m_startYear, m_startMonth, m_startDay, -7);
			String[] prv_date_array = prv_date.split("\\.");
			m_startYear = Integer.parseInt(prv_date_array[0]);
			m_startMonth = Integer.parseInt(prv_date_array[1]);
			m_startDay = Integer.parseInt(prv_date_array[2]);
			
			m_selected_date = (TextView)findViewById(R.id.selected_date);
			m_selected_date.setText(prv_date_array[0] + "." + prv_date_array[1]);
			
			changeWeek(m_startYear, m_startMonth, m_startDay);
			
			// Day checks belong to the old week's dates, so they are cleared before the fetch.
			for(int i = 0; i < 7; i++) {
				m_dayCheck[i] = 0;
				m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
				m_date[i].setBackgroundResource(R.drawable.border_line);
				m_sel_date[i] = "";
			}
			
			sendGetDaySchedule();
			
			break;
			
		case R.id.next_week:
			if(m_group == 1 && m_sel_sp_idx == 0) {
				break;
			}
			
			if(m_able_to_send == true) {
				m_able_to_send = false;
			}
			else {
				break;
			}
			
			// Same as the previous-week case, but seven days forward.
			String next_date = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 7);
			String[] next_date_array = next_date.split("\\.");
			m_startYear = Integer.parseInt(next_date_array[0]);
			m_startMonth = Integer.parseInt(next_date_array[1]);
			m_startDay = Integer.parseInt(next_date_array[2]);
			
			m_selected_date = (TextView)findViewById(R.id.selected_date);
			m_selected_date.setText(next_date_array[0] + "." + next_date_array[1]);
			
			changeWeek(m_startYear, m_startMonth, m_startDay);
			
			for(int i = 0; i < 7; i++) {
				m_dayCheck[i] = 0;
				m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
				m_date[i].setBackgroundResource(R.drawable.border_line);
				m_sel_date[i] = "";
			}
			
			sendGetDaySchedule();
			
			break;
			
		case R.id.sunday:
		case R.id.date0:
			// Day clicks toggle a check only while the time-set panel is shown; otherwise they do
			// nothing.
			if(m_showTimeSet == true) {
				if(m_dayCheck[0] == 0) {
					m_dayCheck[0] = 1;
					m_dayWeek[0].setBackgroundResource(R.drawable.border_line_green_solid);
					m_date[0].setBackgroundResource(R.drawable.border_line_green_solid);
					
					String m = null;
					String d = null;
					String temp = Integer.toString(m_startMonth);
					if(m_startMonth < 10) {
						m = "0" + temp;
					}
					else {
						m = temp;
					}
					temp = Integer.toString(m_startDay);
					if(m_startDay < 10) {
						d = "0" + temp;
					}
					else {
						d = temp;
					}
					
					// Sunday is the start date itself, so it is formatted directly as yyyyMMdd;
					// month 3 day 5 gives the year followed by 0305.
					m_sel_date[0] = Integer.toString(m_startYear) + m + d;
				}
				else {
					m_dayCheck[0] = 0;
					m_dayWeek[0].setBackgroundResource(R.drawable.border_line);
					m_date[0].setBackgroundResource(R.drawable.border_line);
					m_sel_date[0] = "";
				}
			}
			
			break;
			
		case R.id.monday:
		case R.id.date1:
			if(m_showTimeSet == true) {
				if(m_dayCheck[1] == 0) {
					m_dayCheck[1] = 1;
					m_dayWeek[1].setBackgroundResource(R.drawable.border_line_green_solid);
					m_date[1].setBackgroundResource(R.drawable.border_line_green_solid);
					// Day i lies i days after the start Sunday, and the dots are stripped to give
					// yyyyMMdd.
					m_sel_date[1] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 1).replaceAll("\\.", "");
				}
				else {
					m_dayCheck[1] = 0;
					m_dayWeek[1].setBackgroundResource(R.drawable.border_line);
					m_date[1].setBackgroundResource(R.drawable.border_line);	
					m_sel_date[1] = "";
				}
			}
			
			break;
			
		case R.id.tuesday:
		case R.id.date2:
			if(m_showTimeSet == true) {
				if(m_dayCheck[2] == 0) {
					m_dayCheck[2] = 1;
					m_dayWeek[2].setBackgroundResource(R.drawable.border_line_green_solid);
					m_date[2].setBackgroundResource(R.drawable.border_line_green_solid);
					m_sel_date[2] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 2).replaceAll("\\.", "");
				}
				else {
					m_dayCheck[2] = 0;
					m_dayWeek[2].setBackgroundResource(R.drawable.border_line);
					m_date[2].setBackgroundResource(R.drawable.border_line);
					m_sel_date[2] = "";
				}
			}
			
			break;
			
		case R.id.wednesday:
		case R.id.date3:
			if(m_showTimeSet == true) {
				if(m_dayCheck[3] == 0) {
					m_dayCheck[3] = 1;
					m_dayWeek[3].setBackgroundResource(R.drawable.border_line_green_solid);
					m_date[3].setBackgroundResource(R.drawable.border_line_green_solid);
					m_sel_date[3] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 3).replaceAll("\\.", "");
				}
				else {
					m_dayCheck[3] = 0;
					m_dayWeek[3].setBackgroundResource(R.drawable.border_line);
					m_date[3].setBackgroundResource(R.drawable.border_line);
					m_sel_date[3] = "";
				}
			}
			
			break;
			
		case R.id.thursday:
		case R.id.date4:
			if(m_showTimeSet == true) {
				if(m_dayCheck[4] == 0) {
					m_dayCheck[4] = 1;
					m_dayWeek[4].setBackgroundResource(R.drawable.border_line_green_solid);
					m_date[4].setBackgroundResource(R.drawable.border_line_green_solid);
					m_sel_date[4] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 4).replaceAll("\\.", "");
				}
				else {
					m_dayCheck[4] = 0;
					m_dayWeek[4].setBackgroundResource(R.drawable.border_line);
					m_date[4].setBackgroundResource(R.drawable.border_line);
					m_sel_date[4] = "";
				}
			}
			
			break;
			
		case R.id.friday:
		case R.id.date5:
			if(m_showTimeSet == true) {
				if(m_dayCheck[5] == 0) {
					m_dayCheck[5] = 1;
					m_dayWeek[5].setBackgroundResource(R.drawable.border_line_green_solid);
					m_date[5].setBackgroundResource(R.drawable.border_line_green_solid);
					m_sel_date[5] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 5).replaceAll("\\.", "");
				}
				else {
					m_dayCheck[5] = 0;
					m_dayWeek[5].setBackgroundResource(R.drawable.border_line);
					m_date[5].setBackgroundResource(R.drawable.border_line);
					m_sel_date[5] = "";
				}
			}
			
			break;
			
		case R.id.saturday:
		case R.id.date6:
			if(m_showTimeSet == true) {
				if(m_dayCheck[6] == 0) {
					m_dayCheck[6] = 1;
					m_dayWeek[6].setBackgroundResource(R.drawable.border_line_green_solid);
					m_date[6].setBackgroundResource(R.drawable.border_line_green_solid);
					m_sel_date[6] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 6).replaceAll("\\.", "");
				}
				else {
					m_dayCheck[6] = 0;
					m_dayWeek[6].setBackgroundResource(R.drawable.border_line);
					m_date[6].setBackgroundResource(R.drawable.border_line);	
					m_sel_date[6] = "";
				}
			}
			
			break;
		
		case R.id.title_bar:
			// Hiding the panel also drops every day check, so a hidden panel never carries a
			// selection.
			if(m_showTimeSet == false) {
				m_showTimeSet = true;
				m_linear_timeset.setVisibility(View.VISIBLE);
			}
			else {
				m_showTimeSet = false;
				m_linear_timeset.setVisibility(View.GONE);
				
				for(int i = 0; i < 7; i++) {
					m_dayCheck[i] = 0;
					m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
					m_date[i].setBackgroundResource(R.drawable.border_line);
					m_sel_date[i] = "";
				}
			}
			
			break;
			
		case R.id.timeset_btn:	
			// Flips between clock-in (0) and clock-out (1) and swaps which register icon is shown;
			// both icons reach the same register case.
			if(m_timeSetType == 0) {
				m_timeset_btn.setText("퇴근");
				m_timeset_btn.setTextColor(Color.RED);
				
				m_reg_time.setVisibility(View.GONE);
				m_reg_time_out.setVisibility(View.VISIBLE);
				
				m_timeSetType = 1;
			}
			else {
				m_timeset_btn.setText("출근");
				m_timeset_btn.setTextColor(Color.BLACK);
				
				m_reg_time.setVisibility(View.VISIBLE);
				m_reg_time_out.setVisibility(View.GONE);
				
				m_timeSetType = 0;
			}
			
			break;
			
		case R.id.hour_up:
			// The displayed text is the base, so a value typed in the input dialog is stepped
			// from; 23 wraps to 0.
			int hour = Integer.parseInt(m_set_hour.getText().toString());
			if(hour == 23) {
				hour = 0;
			}
			else {
				hour++;
			}
			
			m_cur_hour = hour;
			set_hour = hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
					
			m_set_hour.setText(set_hour);
			break;
			
		case R.id.hour_down:
			// 0 wraps to 23.
			hour = Integer.parseInt(m_set_hour.getText().toString());
			if(hour == 0) {
				hour = 23;
			}
			else {
				hour--;
			}
			
			m_cur_hour = hour;
			set_hour = hour < 10 ? "0" + Integer.toString(hour) : Integer.toString(hour);
					
			m_set_hour.setText(set_hour);
			break;
			
		case R.id.min_up:
			// 59 wraps to 0, and below 0 wraps to 59; values under 10 are zero-padded for display.
			int min = Integer.parseInt(m_set_min.getText().toString());
			if(min == 59) {
				min = 0;
			}
			else {
				min++;
			}
			
			m_cur_min = min;
			set_min = min < 10 ? "0" + Integer.toString(min) : Integer.toString(min);
					
			m_set_min.setText(set_min);
			break;
			
		case R.id.min_down:
			min = Integer.parseInt(m_set_min.getText().toString());
			if(min == 0) {
				min = 59;
			}
			else {
				min--;
			}
			
			m_cur_min = min;
			set_min = min < 10 ? "0" + Integer.toString(min) : Integer.toString(min);
					
			m_set_min.setText(set_min);
			break;
			
		case R.id.set_hour:
			// Ids 1 and 2 tell the input dialog to edit the hour or the minute.
			showInputDigitDialog("시(Hour) 입력", 1);
			break;
			
		case R.id.set_min:
			showInputDigitDialog("분(Minute) 입력", 2);
			break;
			
		case R.id.reg_time:
		case R.id.reg_time_out:
			// Registering needs a worker chosen through showModifyScheduleDialog and at least one
			// checked day. The worker is the one last chosen there.
			if(m_sel_dayweek == null || m_dayCheck[0] == 0 && m_dayCheck[1] == 0 && m_dayCheck[2] == 0 && 
	        m_dayCheck[3] == 0 && m_dayCheck[4] == 0 && m_dayCheck[5] == 0 &&
	        m_dayCheck[6] == 0) {
				showAlertDialog("선택된 일정이 없습니다. 등록할 직원과 요일을 지정하세요");
			}
			else {
				sendSetDaySchedule();
			}		
			break;
			
		case R.id.del_time:
			// m_sel_dayweek is set only by showModifyScheduleDialog and cleared when the worker
			// list reloads.
			if(m_sel_dayweek == null) {
				showAlertDialog("선택된 일정이 없습니다");
				break;
			}
			showDelScheduleDialog(m_sel_dayweek);
			break;
			
		case R.id.menu1:
			// Opens the store picker with the current selection checked.
			SelPopUp(m_sp_names, m_sel_sp_idx);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the calendar dialog registers this listener, so the cast holds; a dismiss without a
		// full range or with an empty start leaves the week unchanged.
		CalendarDialog calendarDlg = (CalendarDialog)dialog;
		if(calendarDlg.getStartDate() == null || calendarDlg.getEndDate() == null || 
				"".equals(calendarDlg.getStartDate())) {
			return;
		}
		
		// The start date is expected as yyyy.MM.dd.
		m_req_date = calendarDlg.getStartDate();

		String[] temp = m_req_date.split("\\.");
		m_req_year = Integer.parseInt(temp[0]);
		m_req_month = Integer.parseInt(temp[1]);
		m_req_day = Integer.parseInt(temp[2]);
		
		m_selected_date = (TextView)findViewById(R.id.selected_date);
		m_selected_date.setText(temp[0] + "." + temp[1]);
		
		// Same Sunday search as in onCreate; the new week is then drawn, checks are cleared and
		// its schedule is fetched.
		int dayval = getDayOfWeek(m_req_date);
		String req_date;
		if(dayval == 0) {
			m_startYear = m_req_year;
			m_startMonth = m_req_month;
			m_startDay = m_req_day;
		}
		else {
			req_date = getDateFromOffset(m_req_year, m_req_month, m_req_day, dayval * (-1));
			String temp1[] = req_date.split("\\.");
			m_startYear = Integer.parseInt(temp1[0]);
			m_startMonth = Integer.parseInt(temp1[1]);
			m_startDay = Integer.parseInt(temp1[2]);
		}
		
		changeWeek(m_startYear, m_startMonth, m_startDay);
		
		for(int i = 0; i < 7; i++) {
			m_dayCheck[i] = 0;
			m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
			m_date[i].setBackgroundResource(R.drawable.border_line);
			m_sel_date[i] = "";
		}
		
		sendGetDaySchedule();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

	}
	
	/**
	 * Returns 0 for Sunday through 6 for Saturday, since Calendar numbers Sunday as 1; the time of
	 * day stays at the current instant, which does not change the weekday.
	 */
	public int getDayOfWeek(String date) {
		Calendar cal = Calendar.getInstance();
		String[] today = date.split("\\.");
		int year = Integer.parseInt(today[0]);
		int month = Integer.parseInt(today[1]);
		int day = Integer.parseInt(today[2]);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);

		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	/**
	 * Walks one day at a time from the given date and returns yyyy.MM.dd with zero-padded month
	 * and day; a negative offset walks backward.
	 */
	public String getDateFromOffset(int myear, int mmonth, int mday, int offset) {
		
		// Offset 0 only formats the input.
		if(offset == 0) {
			String m = null;
			String d = null;
			String temp = Integer.toString(mmonth);
			if(mmonth < 10) {
				m = "0" + temp;
			}
			else {
				m = temp;
			}
			temp = Integer.toString(mday);
			if(mday < 10) {
				d = "0" + temp;
			}
			else {
				d = temp;
			}
			return Integer.toString(myear) + "." + m + "." + d;
		}
		
		boolean bLeapYear = false;
		// Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400; it is computed
		// from the starting year.
		if(((myear % 4) == 0 && (myear % 100) != 0) || (myear % 400) == 0) {
			bLeapYear = true;
		}

		// Backward steps: day 1 rolls to the last day of the previous month, so the case is chosen
		// by the month being left.
		if(offset < 0) {
			int val = offset * (-1);
			for(int i = 0; i < val; i++) {
				// Month 1 day 1 becomes month 12 day 31 of the year before.
				if(mmonth == 1) {
					if(mday == 1) {
						myear--;
						mmonth = 12;
						mday = 31;
					}
					else {
						mday--;
					}
				}
				else if(mmonth == 3) {
					// From month 3 day 1 the walk lands on day 29 of month 2 in a leap year, and
					// on day 28 otherwise.
					if(mday == 1) {
						if(bLeapYear == true) {
							mday = 29;
						}
						else {
							mday = 28;
						}
						mmonth--;
					}
					else {
						mday--;
					}
				}
				else if(mmonth == 5 || mmonth == 7 || mmonth == 10 || mmonth == 12) {
					// Months 5, 7, 10 and 12 follow 30-day months.
					if(mday == 1) {
						mday = 30;
						mmonth--;
					}
					else {
						mday--;
					}
				}
				else {
					// The remaining months follow 31-day months; month 8 day 1 goes to month 7 day
					// 31.
					if(mday == 1) {
						mday = 31;
						mmonth--;
					}
					else {
						mday--;
					}
				}
			}
		}
		else {
			// Forward steps: the last day of a month rolls to day 1 of the next month, and month
			// 12 day 31 also moves to the next year.
			for(int i = 0; i < offset; i++) {
				if(mmonth == 1 || mmonth == 3 || mmonth == 5 || mmonth == 7 || mmonth == 8 || 
				   mmonth == 10 || mmonth == 12) {
					if(mday == 31) {
						if(mmonth == 12) {
							myear++;
							mmonth = 1;
						}
						else {
							mmonth++;
						}
						
						mday = 1;
					}
					else {
						mday++;
					}
				}
				else if(mmonth == 2) {
					// February ends on day 29 in a leap year and on day 28 otherwise.
					if(bLeapYear == true) {
						if(mday == 29) {
							mmonth++;
							mday = 1;
						}
						else {
							mday++;
						}
					}
					else {
						if(mday == 28) {
							mmonth++;
							mday = 1;
						}
						else {
							mday++;
						}
					}
				}
				else {
					// Months 4, 6, 9 and 11 end on day 30.
					if(mday == 30) {
						mmonth++;
						mday = 1;
					}
					else {
						mday++;
					}
				}
			}
		}

		String month = Integer.toString(mmonth);
		String day =  Integer.toString(mday);
		
		// Pads to two digits; month 3 day 7 gives .03.07 after the year.
		if(month.length() == 1) {
			month = "0" + month;
		}
		if(day.length() == 1) {
			day = "0" + day;
		}

		return Integer.toString(myear) + "." + month + "." + day;
	}
	
	/**
	 * Writes the seven day numbers of the week starting on the given Sunday into m_date, using the
	 * same forward month rollover as getDateFromOffset.
	 */
	public void changeWeek(int myear, int mmonth, int mday) {
		boolean bLeapYear = false;
		if(((myear % 4) == 0 && (myear % 100) != 0) || (myear % 400) == 0) {
			bLeapYear = true;
		}

		// Sunday is drawn red.
		m_date[0].setText(Integer.toString(mday));
		m_date[0].setTextColor(Color.RED);
		
		int color = Color.BLACK;
		
		for(int i = 1; i < 7; i++) {		
			if(mmonth == 1 || mmonth == 3 || mmonth == 5 || mmonth == 7 || mmonth == 8 || 
			   mmonth == 10 || mmonth == 12) {
				if(mday == 31) {
					if(mmonth == 12) {
						mmonth = 1;
					}
					else {
						mmonth++;
					}
					
					mday = 1;
				}
				else {
					mday++;
				}
			}
			else if(mmonth == 2) {
				if(bLeapYear == true) {
					if(mday == 29) {
						mmonth++;
						mday = 1;
					}
					else {
						mday++;
					}
				}
				else {
					if(mday == 28) {
						mmonth++;
						mday = 1;
					}
					else {
						mday++;
					}
				}
			}
			else {
				if(mday == 30) {
					mmonth++;
					mday = 1;
				}
				else {
					mday++;
				}
			}
			
			m_date[i].setText(Integer.toString(mday));
			
			// Once day 1 appears, the rest of the row lies in the next month and turns gray; a
			// start of month 4 day 28 shows 28, 29, 30, then gray 1, 2, 3, 4.
			if(mday == 1) {
				color = Color.GRAY;
			}
			
			m_date[i].setTextColor(color);
		}
		
		// Saturday is blue only when no rollover occurred; otherwise it stays gray.
		if(color != Color.GRAY) {
			m_date[6].setTextColor(Color.BLUE);
		}
	}
	
	private void selectDayWeekListData(int select, int day) {
		// Unhighlights the previously selected cell before marking the new one. The previous
		// indices start at 0, and a previous row that the list no longer holds is skipped.
		if(m_prv_sel_worker_pos < m_dayWeekListData.size()) {
			m_dayWeekListData.get(m_prv_sel_worker_pos).m_select_day[m_prv_sel_dayweekIdx] = false;
		}
		
		// The new position becomes the previous one for the next call.
		m_prv_sel_worker_pos = select;
		m_prv_sel_dayweekIdx = day;
		
		m_dayWeekListData.get(m_prv_sel_worker_pos).m_select_day[m_prv_sel_dayweekIdx] = true;
		m_dayWeekListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Error dialog whose single button just closes it.
	 */
	private void showAlertDialog(String msg) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle("입력 오류");
		alertDlg.setIcon(R.drawable.dlg_icon);
		alertDlg.setMessage(msg);
		alertDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alertDlg.show();
	}
	
	/**
	 * Entry point for picking a worker's day cell, given as a string index from 0 to 6; it records
	 * the cell for register and delete, highlights it and opens the panel with that day alone
	 * checked.
	 */
	public void showModifyScheduleDialog(int workerIdx, String dayweek) {
		m_sel_worker_pos = workerIdx;
		m_sel_dayweek = dayweek;
		selectDayWeekListData(m_sel_worker_pos, Integer.parseInt(dayweek));
		
		showModSchedule(m_sel_dayweek);
	}
	
	/**
	 * Shows the panel and checks exactly the given day, storing its yyyyMMdd, while clearing every
	 * other day.
	 */
	private void showModSchedule(final String week) {
		m_showTimeSet = true;
		m_linear_timeset.setVisibility(View.VISIBLE);
		
		int iweek = Integer.parseInt(week);
		
		for(int i = 0; i < 7; i++) {
			if(i == iweek) {
				m_dayCheck[i] = 1;
				m_dayWeek[i].setBackgroundResource(R.drawable.border_line_green_solid);
				getDateFromOffset(m_startYear, m_startMonth, m_startDay, i).replaceAll("\\.", "");
				m_sel_date[i] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, i).replaceAll("\\.", "");
				m_date[i].setBackgroundResource(R.drawable.border_line_green_solid);
			}
			else {
				m_dayCheck[i] = 0;
				m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
				m_sel_date[i] = "";
				m_date[i].setBackgroundResource(R.drawable.border_line);
			}
		}
	}
	
	/**
	 * Here the negative button carries the confirm label and sends the delete; the positive button
	 * just closes the dialog.
	 */
	private void showDelScheduleDialog(final String dweek) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setTitle("근태등록시간삭제");
		alertDlg.setIcon(R.drawable.dlg_icon);
		alertDlg.setMessage("등록된 근태시간을 삭제하시겠습니까?");
		alertDlg.setNegativeButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				sendDelDayScheduleToServer(dweek);
			}
		});
		alertDlg.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alertDlg.show();
	}

	/**
	 * curId 1 edits the hour and 2 the minute; any other id sends the registration on confirm. The
	 * field is prefilled and selected, the soft keyboard is forced open, and either button hides
	 * it again.
	 */
	private void showInputDigitDialog(final String title, final int curId) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		final LinearLayout linear = 
			(LinearLayout)m_inflater.inflate(R.layout.input_digit_dialog, null);
		EditText edit = (EditText)linear.findViewById(R.id.edit_digit);
		if(curId == 1) {
			edit.setText(Integer.toString(m_cur_hour));
		}
		else if(curId == 2) {
			edit.setText(Integer.toString(m_cur_min));
		}
		edit.selectAll();
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		alertDlg.setTitle(title);
		alertDlg.setIcon(R.drawable.dlg_icon);
	    alertDlg.setView(linear);
		alertDlg.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText edit = (EditText)linear.findViewById(R.id.edit_digit);
				String input = edit.getText().toString().trim();
				int inum;
				try {
					// A non-number becomes Integer.MAX_VALUE, which fails both range checks, so
					// the time stays as it was.
					inum = Integer.parseInt(input);
				}
				catch (NumberFormatException e) {
					inum = Integer.MAX_VALUE;
				}
				if(curId == 1) {
					// One-digit values are padded; 7 becomes 07.
					input = (inum < 10) ? "0" + input : input;
					
					// Hours of 24 or more are ignored.
					if(inum < 24) {
						m_set_hour.setText(input);
						m_cur_hour = inum;
					}
				}
				else if(curId == 2) {
					input = (inum < 10) ? "0" + input : input;
					
					// Minutes of 60 or more are ignored.
					if(inum < 60) {
						m_set_min.setText(input);
						m_cur_min = inum;
					}
				}
				else {
					sendSetDaySchedule();
				}
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
		});
		alertDlg.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText edit = (EditText)linear.findViewById(R.id.edit_digit);
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			}
		});
		alertDlg.show();
	}
	
	/**
	 * Single-choice store picker. The label and code change first; then index 0 empties the list,
	 * picking the current store again does nothing, and picking another store requests its
	 * workers.
	 */
	private void SelPopUp(String[] items, int selected) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			
    	alertDlg.setTitle("매장 선택");
    	alertDlg.setIcon(R.drawable.dlg_icon);
		alertDlg.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
   	    @Override
			public void onClick(DialogInterface arg0, int arg1) {	 
   	    	int before_choice = m_sel_sp_idx;
   	    	m_sel_sp_idx =  arg1; 
   	    	m_sel_spCode = m_sp_codes[m_sel_sp_idx];
    	    m_cur_sp.setText(m_sp_names[m_sel_sp_idx]);
    	    if(arg1 == 0 || before_choice == arg1) {
    	    	if(arg1 == 0) {
    	    		m_dayWeekListData.clear();
    	    		m_workerHashMap.clear();
    	    		m_dayWeekListAdapter.notifyDataSetChanged();
    	    	}
    	    }
    	    else {
    	    	sendGetSpUsers();
    	    }
    	    
    	    arg0.dismiss();
		  }
		});
			
		alertDlg.show();
	}
	
	/**
	 * Blanks every worker's in and out times and cell highlights, so a new week's response starts
	 * from empty rows.
	 */
	public void initWorkerDaySchedule() {
		for(int i = 0; i < m_dayWeekListData.size(); i++) {
			for(int j = 0; j < 7; j++) {
				m_dayWeekListData.get(i).m_dayWeek_intime[j] = "";
				m_dayWeekListData.get(i).m_dayWeek_outtime[j] = "";
				m_dayWeekListData.get(i).m_select_day[j] = false;
			}
		}
	}
	
	/**
	 * Every send method returns early for group 1 with no store, sets m_cmd, refills m_param,
	 * starts the request and shows a progress dialog that the response Handler dismisses.
	 */
	public void sendGetSpUsers() {
		if(m_group == 1 && m_sel_sp_idx == 0) {
			return;
		}
		
		m_cmd = CMD_GET_SP_USERS;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sel_spCode);

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
				+ "Get_Sp_Users.php", m_param, mResHandler, mGetSpUsersHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "주간근태현황 조회 중...");
		
		// Sends an empty message to the inherited wait handler and resets the inherited counter,
		// as every send method does after starting its request.
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	public void sendGetDaySchedule() {
		if(m_group == 1 && m_sel_sp_idx == 0) {
			return;
		}
		
		m_cmd = CMD_GET_DAY_SCHEDULE;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sel_spCode);

		String m = null;
		String d = null;
		String temp = Integer.toString(m_startMonth);
		if(m_startMonth < 10) {
			m = "0" + temp;
		}
		else {
			m = temp;
		}
		temp = Integer.toString(m_startDay);
		if(m_startDay < 10) {
			d = "0" + temp;
		}
		else {
			d = temp;
		}
		
		// The range runs from the Sunday to the Saturday six days later, both as yyyyMMdd.
		m_param.put("start_day", Integer.toString(m_startYear) + m + d);
		m_param.put("end_day", getDateFromOffset(m_startYear, m_startMonth, m_startDay, 6).replaceAll("\\.", ""));

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
				+ "Get_Worker_Week_Schedule.php", m_param, mResHandler, mGetDayScheduleHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "주간일정 조회 중...");
		
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	public void sendSetDaySchedule() {
		if(m_group == 1 && m_sel_sp_idx == 0) {
			return;
		}
		
		m_cmd = CMD_SET_DAY_SCHEDULE;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sel_spCode);
		m_param.put("writer", m_mySerial);
		m_param.put("writer_group_code", m_myCode);
		// The worker comes from m_sel_worker_pos, which showModifyScheduleDialog sets.
		m_param.put("user_code", m_dayWeekListData.get(m_sel_worker_pos).m_userid);
		m_param.put("type", m_timeSetType);
		
		// Checked days are numbered from 1 in week order; Monday and Wednesday checked give
		// week_1=1 and week_2=3, their dates in date_1 and date_2, and count=2.
		int count = 0;
		for(int i = 0; i < 7; i++) {
			if(m_dayCheck[i] == 1) {
				count++;
				m_param.put("week_" + Integer.toString(count), Integer.toString(i).trim());
				m_param.put("date_" + Integer.toString(count), m_sel_date[i]);
			}
		}
		m_param.put("count", count);
		// The time sent is the displayed hour and minute text, which the controls keep
		// zero-padded.
		m_param.put("hour", m_set_hour.getText().toString().trim());
		m_param.put("min", m_set_min.getText().toString().trim());

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
				+ "Put_Worker_Day_Schedule.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "근태일정 등록 중...");
		
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	public void sendDelDayScheduleToServer(String dweek) {
		if(m_group == 1 && m_sel_sp_idx == 0) {
			return;
		}
		
		m_cmd = CMD_DEL_DAY_SCHEDULE;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sel_spCode);
		m_param.put("writer", m_mySerial);
		m_param.put("writer_group_code", m_myCode);
		m_param.put("user_code", m_dayWeekListData.get(m_sel_worker_pos).m_userid);
		m_param.put("type", m_timeSetType);
		// Deletes one day: dweek is the day index and date is the start Sunday plus that offset,
		// as yyyyMMdd.
		m_param.put("week", dweek);
		m_param.put("date", getDateFromOffset(m_startYear, m_startMonth, m_startDay, Integer.parseInt(dweek)).replaceAll("\\.", ""));

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)
				+ "Put_Del_Worker_Day_Schedule.php", m_param, mResHandler, mDefaultHandler);
		serverRequest_insert.start();
		
		m_pDialog = ProgressDialog.show(this, "", "근태등록시간 삭제중...");
		
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}

	// 서버 응답을 요청 종류별 Handler로 전달
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		
		// Parses on the thread that runs the request and posts the resulting bundle, which may be
		// null, to the matching Handler. m_cmd is read at this point, so it must still name the
		// request in flight. Register and delete both use the default parser.
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();
			
			Bundle bundle = new Bundle();
			Message msg;

			if(m_cmd == CMD_GET_DAY_SCHEDULE) {
				msg = mGetDayScheduleHandler.obtainMessage();
				bundle.putBundle("resp", GetDayScheduleXmlParsing(resEntity));
				msg.setData(bundle);
				mGetDayScheduleHandler.sendMessage(msg);
			}
			else if(m_cmd == CMD_GET_SP_USERS) {
				msg = mGetSpUsersHandler.obtainMessage();
				bundle.putBundle("resp", GetSpUsersXmlParsing(resEntity));
				msg.setData(bundle);
				mGetSpUsersHandler.sendMessage(msg);
			}
			else {
				msg = mDefaultHandler.obtainMessage();
				bundle.putBundle("resp", DefaultXmlParsing(resEntity));
				msg.setData(bundle);
				mDefaultHandler.sendMessage(msg);
			}
			
			return null;
		}
	};
	
	// 매장 직원 조회 Handler
	private Handler mGetSpUsersHandler = new Handler() {
		// These Handlers are created with the activity, so their messages run on the thread that
		// created it, the UI thread.
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();

			Bundle resBundle = msg.getData().getBundle("resp");
	
			// The old rows, map and selection are dropped before the new list is built, so a
			// failed or empty reply leaves an empty list.
			m_dayWeekListData.clear();
			m_workerHashMap.clear();
			m_dayWeekListAdapter.notifyDataSetChanged();
			m_sel_dayweek = null;
			
			// A null bundle means the XML could not be parsed; missing id or name keys mean the
			// store returned no workers.
			if(resBundle == null) {
				Toast.makeText(WorkerScheduleDayMgmtActivity_addTime.this, 
						"등록 직원이 없습니다", Toast.LENGTH_SHORT).show();
			}
			else if(resBundle.getStringArrayList("id") == null ||
					   resBundle.getStringArrayList("name") == null) {
				Toast.makeText(WorkerScheduleDayMgmtActivity_addTime.this, 
					"현재 직원정보가 없습니다", Toast.LENGTH_SHORT).show();
			}
			else {
				// The row count follows the id list, and names are read at the same index.
				int size = resBundle.getStringArrayList("id").size();
				
				for(int i = 0; i < size; i++) {
					// Each row starts with empty time strings and unselected days; the week
					// schedule fills them in afterwards.
					m_dayWeekListData.add(new WorkerScheduleListData_addTime(
							   resBundle.getStringArrayList("id").get(i),
							   resBundle.getStringArrayList("name").get(i),
							   "", "", "", "", "", "", "", "", "", "", "", "", "", "",
							   false, false, false, false, false, false, false));
					
					// The map holds the same object that was just added to the list.
					m_workerHashMap.put(resBundle.getStringArrayList("id").get(i), m_dayWeekListData.get(i));
				}
				m_dayWeekListAdapter.notifyDataSetChanged();

				// Re-enables week navigation, then chains the week-schedule fetch for the new
				// rows.
				m_able_to_send = true;
				
				sendGetDaySchedule();
			}
		}
	};	
	
	// 주간일정 조회 Handler
	private Handler mGetDayScheduleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();

			Bundle resBundle = msg.getData().getBundle("resp");
			
			// All rows are blanked first, so days missing from the reply show no time.
			initWorkerDaySchedule();
			
			if(resBundle == null) {
				Toast.makeText(WorkerScheduleDayMgmtActivity_addTime.this, 
						"등록된 근태현황이 없습니다", Toast.LENGTH_SHORT).show();
			}
			else {
				if(resBundle.getStringArrayList("userid") != null) {
					// The userid, dweek, intime and outtime lists are read as parallel lists with
					// one entry per scheduled day; ids not in the current list are skipped.
					for(int i = 0; i < resBundle.getStringArrayList("userid").size(); i++) {
						WorkerScheduleListData_addTime workerListData = 
								m_workerHashMap.get(resBundle.getStringArrayList("userid").get(i));
						if(workerListData != null) {
							int itemIdx = Integer.parseInt(resBundle.getStringArrayList("dweek").get(i));
							// "blk" is turned into an empty time; other values are read as four
							// digits HHmm, so 0930 becomes 09:30.
							if("blk".equals(resBundle.getStringArrayList("intime").get(i))) {
								workerListData.m_dayWeek_intime[itemIdx] = "";
							}
							else {
								String hour = resBundle.getStringArrayList("intime").get(i).substring(0, 2);
								String minute = resBundle.getStringArrayList("intime").get(i).substring(2, 4);
								workerListData.m_dayWeek_intime[itemIdx] = hour + ':' + minute;
							}
							
							if("blk".equals(resBundle.getStringArrayList("outtime").get(i))) {
								workerListData.m_dayWeek_outtime[itemIdx] = "";
							}
							else {
								String hour = resBundle.getStringArrayList("outtime").get(i).substring(0, 2);
								String minute = resBundle.getStringArrayList("outtime").get(i).substring(2, 4);
								workerListData.m_dayWeek_outtime[itemIdx] = hour + ':' + minute;
							}
						}
					}
				}
			}

			// After a register or delete, the highlight that was blanked above is restored on the
			// cell picked before.
			if(m_afterSetSchedule == true) {
				m_dayWeekListData.get(m_prv_sel_worker_pos).m_select_day[m_prv_sel_dayweekIdx] = true;
				m_afterSetSchedule = false;
			}
			
			m_dayWeekListAdapter.notifyDataSetChanged();
			// Re-opens the navigation gate that the week buttons clear.
			m_able_to_send = true;
		}
	};
	
	// 기본응답 Handler
	private Handler mDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles the register and delete replies.
			serverRequest_insert.interrupt();
			m_pDialog.dismiss();

			Bundle resBundle = msg.getData().getBundle("resp");
			
			if(resBundle == null) {
				Toast.makeText(WorkerScheduleDayMgmtActivity_addTime.this, 
					    "요청을 할 수 없습니다", Toast.LENGTH_SHORT).show();
			}
			else {				
				if(resBundle.getStringArrayList("result") == null) {
					Toast.makeText(WorkerScheduleDayMgmtActivity_addTime.this, 
						    "요청 오류입니다", Toast.LENGTH_SHORT).show();
				}
				else if("false".equals(resBundle.getStringArrayList("result").get(0))) {
					String buf = "";
					if(resBundle.getStringArrayList("reason") == null) {
						buf = "";
					}
					else {
						buf = resBundle.getStringArrayList("reason").get(0);
					}
					Toast.makeText(WorkerScheduleDayMgmtActivity_addTime.this, 
							       "요청전송 오류가 발생하였습니다(" + buf + ")", 
							       Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(WorkerScheduleDayMgmtActivity_addTime.this, 
							"요청이 전송되었습니다.", Toast.LENGTH_SHORT).show();
					
					m_afterSetSchedule = true;
					sendGetDaySchedule();
				}
			}
			// The flag is set only on success. It is consumed by the next week-schedule
			// response, which is the re-fetch sent just above.
		}
	};
	
	/**
	 * Reads worker ids and names from the XML reply, decoded as EUC-KR.
	 */
	public Bundle GetSpUsersXmlParsing(HttpEntity entity) {
		Bundle resBundle = new Bundle();
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> nameList = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(entity.getContent(), "euc-kr");
			
			int eventType = xpp.getEventType();
			// mSet lets only text that follows a start tag count; after an end tag it is false, so
			// whitespace between elements is not taken as a value of the last tag.
			boolean mSet = true;
			
			String tempTag = "";
			
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					// With namespace awareness on, getName gives the local tag name.
					tempTag = xpp.getName();
					mSet = true;
				}
				else if(eventType == XmlPullParser.TEXT) {
					if(mSet == true) {
						if("id".equals(tempTag)) {
							idList.add(xpp.getText());
						}
						else if("name".equals(tempTag)) {
							nameList.add(xpp.getText());
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					mSet = false;
				}
				
				eventType = xpp.next();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// A key is put only when its list is non-empty, so callers treat a missing key as "no
		// entries". On a parse error null is returned above.
		if(idList.size() != 0) {
			resBundle.putStringArrayList("id", idList);
		}
		if(nameList.size() != 0) {
			resBundle.putStringArrayList("name", nameList);
		}
		
		return resBundle;
	}
	
	/**
	 * Same walk as GetSpUsersXmlParsing, collecting dweek, userid, intime and outtime values in
	 * reply order so they stay aligned by index.
	 */
	public Bundle GetDayScheduleXmlParsing(HttpEntity entity) {
		Bundle resBundle = new Bundle();
		ArrayList<String> dweekList = new ArrayList<String>();
		ArrayList<String> useridList = new ArrayList<String>();
		ArrayList<String> intimeList = new ArrayList<String>();
		ArrayList<String> outtimeList = new ArrayList<String>();
		ArrayList<String> dateList = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(entity.getContent(), "euc-kr");
			
			int eventType = xpp.getEventType();
			boolean mSet = true;
			
			String tempTag = "";
			
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					tempTag = xpp.getName();
					mSet = true;
				}
				else if(eventType == XmlPullParser.TEXT) {
					if(mSet == true) {
						if("dweek".equals(tempTag)) {
							dweekList.add(xpp.getText());
						}
						else if("userid".equals(tempTag)) {
							useridList.add(xpp.getText());
						}
						else if("intime".equals(tempTag)) {
							intimeList.add(xpp.getText());
						}
						else if("outtime".equals(tempTag)) {
							outtimeList.add(xpp.getText());
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG) {
					mSet = false;
				}
				
				eventType = xpp.next();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if(dweekList.size() != 0) {
			resBundle.putStringArrayList("dweek", dweekList);
		}
		if(useridList.size() != 0) {
			resBundle.putStringArrayList("userid", useridList);
		}
		if(intimeList.size() != 0) {
			resBundle.putStringArrayList("intime", intimeList);
		}
		if(outtimeList.size() != 0) {
			resBundle.putStringArrayList("outtime", outtimeList);
		}
		
		return resBundle;
	}
	
	/**
	 * Collects result and reason values. A parse error here keeps whatever was gathered and still
	 * returns a bundle; with no result key, mDefaultHandler shows the request error toast.
	 */
	public Bundle DefaultXmlParsing(HttpEntity entity) {
		Bundle resBundle = new Bundle();
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String> reason = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			
			xpp.setInput(entity.getContent(), "euc-kr");
			
			int eventType = xpp.getEventType();
			boolean mSet = true;
			
			String tempTag = "";
			
			while(eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					tempTag = xpp.getName();
					mSet = true;
				}
				else if(eventType == XmlPullParser.TEXT) {
					if(mSet == true) {
						if("result".equals(tempTag)) {
							result.add(xpp.getText());
						}
						else if("reason".equals(tempTag)) {
							reason.add(xpp.getText());
						}
					}	
				}
				else if(eventType == XmlPullParser.END_TAG) {
					mSet = false;
				}
				
				eventType =xpp.next();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if(result.size() != 0) {
			resBundle.putStringArrayList("result", result);
		}
		if(reason.size() != 0) {
			resBundle.putStringArrayList("reason", reason);
		}
		return resBundle;
	}
}
