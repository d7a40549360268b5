/*
 * Shows one week, Sunday to Saturday, of per-day time entries for the workers of a store, and lets
 * the user pick days, register or delete entries, or enter extra or short hours, sending each
 * change to a server. onCreate loads the user's codes from the local database and finds the Sunday
 * of the current week. For group 1 it also builds a store list, and it then calls sendGetSpUsers.
 * That reply fills the worker rows and calls sendGetDaySchedule, whose reply fills each row's
 * seven day entries. Every send method sets m_cmd and refills the shared m_param before starting a
 * ServerRequest, and mResHandler uses m_cmd to pick the parser and the Handler for the reply.
 * m_able_to_send blocks week navigation until the schedule reply has been handled.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class WorkerScheduleDayMgmtActivity extends MyBaseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, AdapterView.OnItemClickListener  {

    /**
     * Holds the most recently started request. Every send method replaces it, and every reply
     * Handler calls interrupt() on it once the reply has arrived.
     */
    public ServerRequest serverRequest_insert = null;

    /**
     * Shared parameter map for every request. Each send method clears it and refills it before
     * passing it to a new ServerRequest.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();

    private CalendarDialog m_calendarDlg;

    /**
     * Request codes kept in m_cmd. The send methods here only assign GET_SP_USERS,
     * GET_DAY_SCHEDULE and SET_DAY_SCHEDULE. mResHandler gives the two GET codes their own parser
     * and sends any other value to DefaultXmlParsing.
     */
    static final int CMD_GET_DAYWEEK_SCHEDULE = 1;
    static final int CMD_SET_DAY_SCHEDULE = 2;
    static final int CMD_DEL_DAY_SCHEDULE = 3;
    static final int CMD_GET_DAY_SCHEDULE = 4;
    static final int CMD_RECOVER_DAY_SCHEDULE = 5;
    static final int CMD_GET_SP_USERS = 6;

    /**
     * Set by a send method just before its request starts and read by mResHandler when the
     * response comes in, so it tells which request a reply belongs to.
     */
    private int m_cmd;

    private DBAdapter m_dbAdapter;

    /**
     * Read from the "group" intent extra, with 1 as the default. Group 1 gets the store picker and
     * cannot send any request until a real store is chosen.
     */
    private int m_group;

    /**
     * Loaded from the local user row in onCreate. m_sel_spCode starts equal to m_myCode and is
     * later replaced by the code of the store picked in SelPopUp.
     */
    private String m_myCode;
    private String m_cpCode;
    private String m_sel_spCode;
    private String m_mySerial;

    /**
     * The date picked by the user, which is today at start. Only its weekday is used, to find the
     * Sunday that starts the displayed week.
     */
    private int m_req_year, m_req_month, m_req_day;
    private String m_req_date;
    /**
     * The Sunday of the displayed week. Every per-day date, the request range and the seven date
     * cells are computed from it by day offsets 0 to 6.
     */
    private int m_startYear, m_startMonth, m_startDay;

    private TextView m_selected_date;
    private TextView m_prevWeek, m_nextWeek, m_cur_sp;
    /**
     * Index 0 is Sunday through 6 for Saturday. This matches getDayOfWeek, m_dayCheck, m_sel_date
     * and the "dweek" index in the schedule reply.
     */
    private TextView[] m_dayWeek = new TextView[7];
    private TextView[] m_date = new TextView[7];
    private Button m_calendar_btn;

    private ImageView m_extra_time;
    private ImageView m_reg_time;
    private ImageView m_del_time;

    private int m_cur_hour, m_cur_min;
    /**
     * -1 means no worker has been chosen. Only showModifyScheduleDialog sets a real position, and
     * the worker-list reply resets it to -1.
     */
    private int m_sel_worker_pos = -1;
    private String m_sel_dayweek;

    /**
     * Row and day index of the cell currently highlighted. selectDayWeekListData uses them to
     * clear the old highlight, and the schedule reply uses them to restore it after a set request.
     */
    private int m_prv_sel_worker_pos;
    private int m_prv_sel_dayweekIdx;

    /**
     * Index into m_sp_names and m_sp_codes. It starts at 0, which is the placeholder entry that
     * has no store code, so for group 1 every send method returns early until another entry is
     * chosen.
     */
    private int m_sel_sp_idx;

    private LayoutInflater m_inflater;

    /**
     * True while the time-set panel is visible. Taps on the weekday and date cells are ignored
     * while it is false.
     */
    private boolean m_showTimeSet = false;
    /**
     * Raised after a successful set request so that the reload reply re-highlights the cell that
     * initWorkerDaySchedule has just cleared.
     */
    private boolean m_afterSetSchedule = false;

    /**
     * 1 marks a selected day and 0 an unselected one. When all seven are 0, the extra, register
     * and delete buttons only show an alert.
     */
    private int m_dayCheck[] = { 0, 0, 0, 0, 0, 0, 0 };

    /**
     * The yyyyMMdd date of each selected day, or "" when the day is not selected.
     * sendSetDaySchedule sends these values as date_N.
     */
    private String m_sel_date[] = new String[7];

    private ListView m_listView;

    private ArrayList<WorkerScheduleListData> m_dayWeekListData;
    private WorkerScheduleDayListAdapter m_dayWeekListAdapter;
    private LinearLayout m_linear_timeset;

    /**
     * Maps a user id to the same WorkerScheduleListData object that sits in m_dayWeekListData.
     * Writing through this map in the schedule reply therefore changes the rows the adapter shows.
     */
    private HashMap<String, WorkerScheduleListData> m_workerHashMap = new HashMap<String, WorkerScheduleListData>();

    /**
     * Built only for group 1, each with one more slot than there are stores. Index 0 holds a
     * placeholder name, and its code slot is left null.
     */
    private String [] m_sp_names;
    private String [] m_sp_codes;


    /*************************************************
     * Server Response Handler
     **************************************************/
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        // Parses the response body here and passes the resulting Bundle in a Message to one of the
        // Handlers below. Those Handlers were created with the activity, so their UI work runs on
        // its thread. The method returns null because the parsed data travels only through the
        // message.
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            HttpEntity entity = response.getEntity();

            Bundle bundle = new Bundle();

            // The branch depends on m_cmd as it stands when the reply arrives, not when the
            // request started.
            if ( m_cmd == CMD_GET_DAY_SCHEDULE ) {
                Message msg = mGetDayScheduleHandler.obtainMessage();
                bundle.putBundle("resp", GetDayScheduleXmlParsing(entity));
                msg.setData(bundle);
                mGetDayScheduleHandler.sendMessage(msg);
            } else if ( m_cmd == CMD_GET_SP_USERS ) {
                Message msg = mGetSpUsersHandler.obtainMessage();
                bundle.putBundle("resp", GetSpUsersXmlParsing(entity));
                msg.setData(bundle);
                mGetSpUsersHandler.sendMessage(msg);
            } else {
                Message msg = mDefaultHandler.obtainMessage();
                bundle.putBundle("resp", DefaultXmlParsing(entity));
                msg.setData(bundle);
                mDefaultHandler.sendMessage(msg);
            }

            return null;
        }
    };
    private Handler mGetSpUsersHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Stops the finished request and closes the progress dialog that the send method
            // opened.
            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle resp = msg.getData().getBundle("resp");

            // Empties the rows and the id map before filling them. It also resets the chosen
            // worker, because old positions would now point at different workers.
            m_dayWeekListData.clear();
            m_workerHashMap.clear();
            m_sel_worker_pos = -1;
            m_dayWeekListAdapter.notifyDataSetChanged();

            // resp is null only when GetSpUsersXmlParsing threw. A reply without any id or name
            // tags gives a bundle that lacks those keys and falls into the last branch.
            if ( resp == null ) {
                Toast.makeText(WorkerScheduleDayMgmtActivity.this, "등록 직원이 없습니다", Toast.LENGTH_SHORT).show();
            } else if ( resp.getStringArrayList("id") != null && resp.getStringArrayList("name") != null ) {
                // Ids and names are paired by the same index i. Each row starts with empty day
                // entries and all selection flags false.
                for ( int i = 0; i < resp.getStringArrayList("id").size(); i++ ) {
                    m_dayWeekListData.add(new WorkerScheduleListData(resp.getStringArrayList("id").get(i), resp.getStringArrayList("name").get(i), "",""
                                                            ,""  ,""  ,""  ,""  ,""  ,false ,false ,false ,false ,false ,false ,false ));
                    // get(i) returns the row that was just added, because the list was cleared
                    // before the loop. This puts the map entry and the list row on the same
                    // object.
                    m_workerHashMap.put(resp.getStringArrayList("id").get(i), m_dayWeekListData.get(i));
                }
                m_dayWeekListAdapter.notifyDataSetChanged();

                // Reopens sending and chains the schedule request at once, so the schedule is
                // always loaded after the worker rows it fills.
                m_able_to_send = true;
                sendGetDaySchedule();
            } else {
                Toast.makeText(WorkerScheduleDayMgmtActivity.this, "현재 직원정보가 없습니다", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Handler mGetDayScheduleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle resp = msg.getData().getBundle("resp");

            // Clears every row's seven entries and highlights before the reply is applied, so any
            // day missing from the reply shows as empty.
            initWorkerDaySchedule();

            if ( resp == null ) {
                Toast.makeText( WorkerScheduleDayMgmtActivity.this,  "등록된 근태현황이 없습니다", Toast.LENGTH_SHORT).show();
            } else {
                if ( resp.getStringArrayList("userid") != null ) {
                    for (int i = 0; i < resp.getStringArrayList("userid").size(); i++) {
                        // Records are matched to rows by user id. Records for users not in the
                        // current worker list are skipped.
                        WorkerScheduleListData compareItem = m_workerHashMap.get(resp.getStringArrayList("userid").get(i));
                        if ( compareItem != null ) {
                            // "dweek", "userid" and "time" are read at the same index i, as
                            // parallel lists. dweek is the day column 0 to 6. A time of "blk" is
                            // stored as an empty string, and any other text is stored as is.
                            int index = Integer.parseInt(resp.getStringArrayList("dweek").get(i));
                            if (!"blk".equals(resp.getStringArrayList("time").get(i))) {
                                String timeText = resp.getStringArrayList("time").get(i);
                                compareItem.m_dayWeek_extratime[index] = timeText;

                            } else {
                                compareItem.m_dayWeek_extratime[index] = "";
                            }
                        }
                    }
                }
            }

            // Restores the highlight lost in initWorkerDaySchedule. For example, after a set
            // request for the row at position 2 on Tuesday, m_select_day[2] of row 2 becomes true
            // again.
            if ( m_afterSetSchedule == true ) {
                m_dayWeekListData.get(m_prv_sel_worker_pos).m_select_day[m_prv_sel_dayweekIdx] = true;
                m_afterSetSchedule = false;
            }

            m_dayWeekListAdapter.notifyDataSetChanged();

            // Re-enables week navigation, which prev_week and next_week turned off before sending.
            m_able_to_send = true;
        }
    };

    private Handler mDefaultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            serverRequest_insert.interrupt();
            m_pDialog.dismiss();

            Bundle resp = msg.getData().getBundle("resp");
            if ( resp == null ) {
                Toast.makeText( WorkerScheduleDayMgmtActivity.this,  "요청을 할 수 없습니다", Toast.LENGTH_SHORT).show();
            } else {
                // A bundle without a "result" key means the reply held no result tag.
                if ( resp.getStringArrayList("result") == null ) {
                    Toast.makeText( WorkerScheduleDayMgmtActivity.this,  "요청 오류입니다", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first result value is checked, and only the text "false" counts as
                    // a failure. The first reason, if any, is shown in the toast.
                    if ( "false".equals(resp.getStringArrayList("result").get(0)) ) {
                        String result_msg = "";
                        if ( resp.getStringArrayList("reason") != null ) result_msg = resp.getStringArrayList("reason").get(0);

                        Toast.makeText( WorkerScheduleDayMgmtActivity.this,  "요청전송 오류가 발생하였습니다("+result_msg+")", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText( WorkerScheduleDayMgmtActivity.this,  "요청이 전송되었습니다.", Toast.LENGTH_SHORT).show();
                        // Reloads the week after a successful change. The flag is raised after the
                        // call but before the reply can be handled, because that reply is queued
                        // for this same thread and runs only after this method returns.
                        sendGetDaySchedule();

                        m_afterSetSchedule = true;
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worker_schedule_day);

        // The database is opened for the user lookup and closed again. onCreate reopens it later
        // for the store list.
        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        Intent intent = getIntent();
        m_group = intent.getIntExtra("group", 1);

        String userName = "";
        // If no user row exists for the group, all four codes get the same fixed value and the
        // title stays empty.
        Cursor userCursor = m_dbAdapter.retrieveUser(m_group);
        if ( userCursor.getCount() != 0 ) {
            m_cpCode = userCursor.getString(userCursor.getColumnIndex("cp_code"));
            m_myCode = userCursor.getString(userCursor.getColumnIndex("my_code"));
            m_sel_spCode = m_myCode;
            m_mySerial = userCursor.getString(userCursor.getColumnIndex("my_serial"));
            userName = userCursor.getString(userCursor.getColumnIndex("my_name"));
            userCursor.close();
        } else {
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            m_sel_spCode = "FFFFFF1";
            m_mySerial = "FFFFFF1";
            userCursor.close();
        }
        m_dbAdapter.close();

        setTitle(userName);

        FrameLayout title_bar = (FrameLayout)findViewById(R.id.title_bar);
        title_bar.setOnClickListener(this);

        m_linear_timeset = (LinearLayout)findViewById(R.id.linear_timeset);
        // The time-set panel starts hidden. A tap on the title bar toggles it.
        m_linear_timeset.setVisibility(View.GONE);

        m_calendar_btn = (Button) findViewById(R.id.calendar_btn);
        m_prevWeek = (TextView) findViewById(R.id.prev_week);
        m_nextWeek = (TextView) findViewById(R.id.next_week);

        m_dayWeek[0] = (TextView) findViewById(R.id.sunday);
        m_dayWeek[1] = (TextView) findViewById(R.id.monday);
        m_dayWeek[2] = (TextView) findViewById(R.id.tuesday);
        m_dayWeek[3] = (TextView) findViewById(R.id.wednesday);
        m_dayWeek[4] = (TextView) findViewById(R.id.thursday);
        m_dayWeek[5] = (TextView) findViewById(R.id.friday);
        m_dayWeek[6] = (TextView) findViewById(R.id.saturday);

        m_date[0] = (TextView) findViewById(R.id.date0);
        m_date[1] = (TextView) findViewById(R.id.date1);
        m_date[2] = (TextView) findViewById(R.id.date2);
        m_date[3] = (TextView) findViewById(R.id.date3);
        m_date[4] = (TextView) findViewById(R.id.date4);
        m_date[5] = (TextView) findViewById(R.id.date5);
        m_date[6] = (TextView) findViewById(R.id.date6);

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

        m_extra_time = (ImageView)findViewById(R.id.extra_time);
        m_extra_time.setOnClickListener(this);

        m_reg_time = (ImageView)findViewById(R.id.reg_time);
        m_reg_time.setOnClickListener(this);

        m_del_time = (ImageView)findViewById(R.id.del_time);
        m_del_time.setOnClickListener(this);

        m_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        final Calendar c = Calendar.getInstance();

        // Calendar months are 0-based, so 1 is added to get the month as a number from 1 to 12.
        m_req_year = c.get(Calendar.YEAR);
        m_req_month = c.get(Calendar.MONTH)+1;
        m_req_day = c.get(Calendar.DAY_OF_MONTH);

        m_selected_date = (TextView) findViewById(R.id.selected_date);
        // Builds today's date as zero-padded "yyyy.MM.dd", the format that getDayOfWeek and the
        // split calls expect. The header shows only "yyyy.MM".
        String str_year = Integer.toString(m_req_year);
        String str_month;
        if ( m_req_month < 10 ) {
            str_month = "0"+Integer.toString(m_req_month);
        } else str_month = Integer.toString(m_req_month);
        String str_day;
        if ( m_req_day < 10 ) {
            str_day = "0"+Integer.toString(m_req_day);
        } else str_day = Integer.toString(m_req_day);

        m_selected_date.setText(str_year+"."+str_month);

        m_req_date = str_year+"."+str_month+"."+str_day;

        // getDayOfWeek returns 0 for Sunday, so stepping back that many days lands on the Sunday
        // of this week. For example, a Wednesday (3) on day 15 of a month gives day 12, and a
        // Thursday (4) on day 2 of month 6 gives day 29 of month 5.
        int dayofweek = getDayOfWeek(m_req_date);
        if ( dayofweek == 0 ) {
            m_startYear = m_req_year;
            m_startMonth = m_req_month;
            m_startDay = m_req_day;
        } else {
            String datestr = getDateFromOffset(m_req_year, m_req_month, m_req_day, dayofweek*-1);
            String saveToken [] = datestr.split("\\.");
            m_startYear = Integer.parseInt(saveToken[0]);
            m_startMonth = Integer.parseInt(saveToken[1]);
            m_startDay = Integer.parseInt(saveToken[2]);
        }

        // Fills the seven date cells before the list and adapter exist, because changeWeek only
        // touches the date TextViews.
        changeWeek(m_startYear, m_startMonth, m_startDay);

        m_dayWeekListData = new ArrayList<WorkerScheduleListData>();

        m_dayWeekListAdapter = new WorkerScheduleDayListAdapter(this, m_dayWeekListData);

        m_listView = (ListView) findViewById(R.id.schedule_list);
        m_listView.setAdapter(m_dayWeekListAdapter);
        m_listView.setOnItemClickListener(this);
        m_listView.setDivider(null);

        // For group 1, collects the name and code of each local entity whose class_e is "5" into
        // the store picker arrays.
        if ( m_group == 1 ) {
            List<String> sp_names = new ArrayList<String>();
            List<String> sp_codes = new ArrayList<String>();

            m_dbAdapter.open();
            Cursor cursor = m_dbAdapter.retrieveAllBzEntity(m_group);
            for (int i = 0; i < cursor.getCount(); i++) {
                if ( "5".equals(cursor.getString(cursor.getColumnIndex("class_e"))) ) {
                    sp_names.add(cursor.getString(cursor.getColumnIndex("name")));
                    sp_codes.add(cursor.getString(cursor.getColumnIndex("code")));
                }
                cursor.moveToNext();
            }
            cursor.close();
            m_dbAdapter.close();

            // One extra slot is reserved for the placeholder at index 0. With two stores, for
            // example, names become [placeholder, A, B] and codes become [null, codeA, codeB].
            m_sp_names = new String[sp_codes.size()+1];
            m_sp_codes = new String[sp_codes.size()+1];
            m_sp_names[0] = "매장선택";

            for (int i = 1; i <= sp_codes.size(); i++) {
                m_sp_names[i] = sp_names.get(i-1);
                m_sp_codes[i] = sp_codes.get(i-1);
            }
        }
        // For group 1 this returns at once because m_sel_sp_idx is still 0. Nothing loads until a
        // store is picked in SelPopUp.
        sendGetSpUsers();
    }

    // when this activity come here again.
    @Override
    public void onRestart() {
        super.onRestart();

        // Reloads the worker list when the activity comes back into view. Through that reply, the
        // week's schedule is reloaded too.
        sendGetSpUsers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only group 1 gets the store menu, so m_cur_sp is assigned only here. The menu1 click
        // that uses it exists only in that menu.
        if ( m_group == 1 ) {
            getMenuInflater().inflate(R.menu.actionbar_text_sp, menu);

            final View showSpView = menu.findItem(R.id.show_sp).getActionView();

            LinearLayout linear = (LinearLayout) showSpView.findViewById(R.id.action_bar_layout_linear);
            linear.setOnClickListener(this);

            m_cur_sp = (TextView) linear.findViewById(R.id.menu1);
            // Starts with the placeholder label, matching m_sel_sp_idx = 0.
            m_cur_sp.setText(m_sp_names[0]);

            m_cur_sp.setOnClickListener(this);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The Home item is consumed and does nothing. Every other item is reported as not handled.
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                return true;

            default:
                break;
        }

        return false;
    }

    @Override
    public void onClick(View v) {

        switch ( v.getId() ) {
            case R.id.title_bar:

                // The first tap shows the panel. The second hides it and clears every day
                // selection and its date, so no hidden selection survives into the next send.
                if ( !m_showTimeSet ) {
                    m_showTimeSet = true;
                    m_linear_timeset.setVisibility(View.VISIBLE);
                } else {
                    m_showTimeSet = false;
                    m_linear_timeset.setVisibility(View.GONE);

                    for ( int i = 0; i < 7; i++ ) {
                        m_dayCheck[i] = 0;
                        m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
                        m_date[i].setBackgroundResource(R.drawable.border_line);
                        m_sel_date[i] = "";
                    }
                }

                break;
            case R.id.calendar_btn:

                m_calendarDlg = new CalendarDialog(this, "날짜를 선택하세요", true);
                m_calendarDlg.setOnDismissListener(this);
                m_calendarDlg.show();

                break;
            case R.id.prev_week:

                // Does nothing while no store is chosen for group 1, or while a schedule request
                // is still pending. The flag is cleared here and set again by
                // mGetDayScheduleHandler.
                if ( m_group == 1 && m_sel_sp_idx == 0 ) return;

                if ( !m_able_to_send ) return;
                m_able_to_send = false;

                // Moves the Sunday back seven days. For example, month 4 day 3 gives month 3 day
                // 27. The returned zero-padded tokens are used directly for the header.
                String datestr2 = getDateFromOffset(m_startYear, m_startMonth, m_startDay, -7);
                String saveToken [] = datestr2.split("\\.");
                m_startYear = Integer.parseInt(saveToken[0]);
                m_startMonth = Integer.parseInt(saveToken[1]);
                m_startDay = Integer.parseInt(saveToken[2]);

                m_selected_date = (TextView) findViewById(R.id.selected_date);
                String str_year2 = saveToken[0];
                String str_month2 = saveToken[1];

                m_selected_date.setText(str_year2+"."+str_month2);

                changeWeek(m_startYear, m_startMonth, m_startDay);

                // Clears the day selections, because their dates belonged to the week just left.
                for ( int i = 0; i < 7; i++ ) {
                    m_dayCheck[i] = 0;
                    m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
                    m_date[i].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[i] = "";
                }

                sendGetDaySchedule();

                break;
            case R.id.next_week:

                if ( m_group == 1 && m_sel_sp_idx == 0 ) return;

                if ( !m_able_to_send ) return;
                m_able_to_send = false;

                // Moves the Sunday forward seven days, with the same guards as prev_week. For
                // example, month 12 day 28 gives month 1 day 4 of the next year.
                String datestr = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 7);
                String saveToken2 [] = datestr.split("\\.");
                m_startYear = Integer.parseInt(saveToken2[0]);
                m_startMonth = Integer.parseInt(saveToken2[1]);
                m_startDay = Integer.parseInt(saveToken2[2]);

                m_selected_date = (TextView) findViewById(R.id.selected_date);
                String str_year = saveToken2[0];
                String str_month = saveToken2[1];

                m_selected_date.setText(str_year+"."+str_month);

                changeWeek(m_startYear, m_startMonth, m_startDay);

                for ( int i = 0; i < 7; i++ ) {
                    m_dayCheck[i] = 0;
                    m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
                    m_date[i].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[i] = "";
                }

                sendGetDaySchedule();

                break;

            case R.id.extra_time:

                // All three action buttons need at least one checked day. A missing worker
                // selection is caught later, in sendSetDaySchedule.
                if ( m_dayCheck[0] == 0 && m_dayCheck[1] == 0 && m_dayCheck[2] == 0
                        && m_dayCheck[3] == 0 && m_dayCheck[4] == 0 && m_dayCheck[5] == 0
                        && m_dayCheck[6] == 0 ) {
                    showAlertDialog("선택된 일정이 없습니다. 등록할 직원과 요일을 지정하세요");
                    break;
                }

                // The typed text becomes the hour value sent by sendSetDaySchedule when the
                // dialog's confirm button is pressed.
                showInputDigitDialog();

                break;

            case R.id.reg_time:

                if ( m_dayCheck[0] == 0 && m_dayCheck[1] == 0 && m_dayCheck[2] == 0
                        && m_dayCheck[3] == 0 && m_dayCheck[4] == 0 && m_dayCheck[5] == 0
                        && m_dayCheck[6] == 0 ) {
                    showAlertDialog("선택된 일정이 없습니다. 등록할 직원과 요일을 지정하세요");
                    break;
                }

                // Register sends the fixed hour value "0". Delete, below, sends "x" through the
                // same request.
                sendSetDaySchedule("0");

                break;

            case R.id.del_time:

                if ( m_dayCheck[0] == 0 && m_dayCheck[1] == 0 && m_dayCheck[2] == 0
                        && m_dayCheck[3] == 0 && m_dayCheck[4] == 0 && m_dayCheck[5] == 0
                        && m_dayCheck[6] == 0 ) {
                    showAlertDialog("선택된 일정이 없습니다. 등록할 직원과 요일을 지정하세요");
                    break;
                }

                sendSetDaySchedule("x");

                break;

            case R.id.menu1:
                // Opens the store list with the current index checked.
                SelPopUp(m_sp_names, m_sel_sp_idx);
                break;

            // The Sunday name cell and its date cell share one toggle. A selected day gets the
            // green background and its yyyyMMdd date, and a second tap clears both.
            case R.id.sunday:
            case R.id.date0:
                if ( !m_showTimeSet ) break;

                if ( m_dayCheck[0] == 0 ) {
                    m_dayCheck[0] = 1;
                    m_dayWeek[0].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_date[0].setBackgroundResource(R.drawable.border_line_green_solid);
                    // str_month is the variable declared in the next_week case, which shares the
                    // switch block's scope. It is assigned here before use. Sunday is offset 0, so
                    // its date is built straight from m_start* without getDateFromOffset.
                    str_month = Integer.toString(m_startMonth);
                    if ( m_startMonth < 10 ) {
                        str_month = "0"+str_month;
                    }
                    String str_day = Integer.toString(m_startDay);
                    if ( m_startDay < 10 ) {
                        str_day = "0"+str_day;
                    }
                    m_sel_date[0] = Integer.toString(m_startYear)+str_month+str_day;
                } else {
                    m_dayCheck[0] = 0;
                    m_dayWeek[0].setBackgroundResource(R.drawable.border_line);
                    m_date[0].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[0] = "";
                }
                break;
            case R.id.monday:
            case R.id.date1:
                if ( !m_showTimeSet ) break;

                if ( m_dayCheck[1] == 0 ) {
                    m_dayCheck[1] = 1;
                    m_dayWeek[1].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_date[1].setBackgroundResource(R.drawable.border_line_green_solid);
                    // The date is the Sunday plus this cell's index, with the dots removed. For
                    // example, a Sunday of month 1 day 31 gives a Monday date ending in "0201".
                    m_sel_date[1] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 1).replaceAll("\\.", "");
                } else {
                    m_dayCheck[1] = 0;
                    m_dayWeek[1].setBackgroundResource(R.drawable.border_line);
                    m_date[1].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[1] = "";
                }
                break;
            case R.id.tuesday:
            case R.id.date2:
                if ( !m_showTimeSet ) break;

                if ( m_dayCheck[2] == 0 ) {
                    m_dayCheck[2] = 1;
                    m_dayWeek[2].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_date[2].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_sel_date[2] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 2).replaceAll("\\.", "");
                } else {
                    m_dayCheck[2] = 0;
                    m_dayWeek[2].setBackgroundResource(R.drawable.border_line);
                    m_date[2].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[2] = "";
                }
                break;
            case R.id.wednesday:
            case R.id.date3:
                if ( !m_showTimeSet ) break;

                if ( m_dayCheck[3] == 0 ) {
                    m_dayCheck[3] = 1;
                    m_dayWeek[3].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_date[3].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_sel_date[3] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 3).replaceAll("\\.", "");
                } else {
                    m_dayCheck[3] = 0;
                    m_dayWeek[3].setBackgroundResource(R.drawable.border_line);
                    m_date[3].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[3] = "";
                }
                break;
            case R.id.thursday:
            case R.id.date4:
                if ( !m_showTimeSet ) break;

                if ( m_dayCheck[4] == 0 ) {
                    m_dayCheck[4] = 1;
                    m_dayWeek[4].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_date[4].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_sel_date[4] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 4).replaceAll("\\.", "");
                } else {
                    m_dayCheck[4] = 0;
                    m_dayWeek[4].setBackgroundResource(R.drawable.border_line);
                    m_date[4].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[4] = "";
                }
                break;
            case R.id.friday:
            case R.id.date5:
                if ( !m_showTimeSet ) break;

                if ( m_dayCheck[5] == 0 ) {
                    m_dayCheck[5] = 1;
                    m_dayWeek[5].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_date[5].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_sel_date[5] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 5).replaceAll("\\.", "");
                } else {
                    m_dayCheck[5] = 0;
                    m_dayWeek[5].setBackgroundResource(R.drawable.border_line);
                    m_date[5].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[5] = "";
                }
                break;
            case R.id.saturday:
            case R.id.date6:
                if ( !m_showTimeSet ) break;

                if ( m_dayCheck[6] == 0 ) {
                    m_dayCheck[6] = 1;
                    m_dayWeek[6].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_date[6].setBackgroundResource(R.drawable.border_line_green_solid);
                    m_sel_date[6] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, 6).replaceAll("\\.", "");
                } else {
                    m_dayCheck[6] = 0;
                    m_dayWeek[6].setBackgroundResource(R.drawable.border_line);
                    m_date[6].setBackgroundResource(R.drawable.border_line);
                    m_sel_date[6] = "";
                }
                break;
        }
    }

    public void onDismiss(DialogInterface dialog) {

        // Only the CalendarDialog sets this activity as its dismiss listener, so the cast holds
        // for the dialogs shown here.
        CalendarDialog calendarDlg = (CalendarDialog) dialog;

        // Does nothing unless the dialog reports both a start and an end date. Only the start date
        // is used, in "yyyy.MM.dd" form.
        if ( calendarDlg.getStartDate() != null && calendarDlg.getEndDate() != null &&
                calendarDlg.getStartDate() != "" ) {
            m_req_date = calendarDlg.getStartDate();

            String [] datetoken = m_req_date.split("\\.");

            m_req_year = Integer.parseInt(datetoken[0]);
            m_req_month = Integer.parseInt(datetoken[1]);
            m_req_day = Integer.parseInt(datetoken[2]);

            m_selected_date = (TextView) findViewById(R.id.selected_date);

            m_selected_date.setText(datetoken[0]+"."+datetoken[1]);

            // Same Sunday computation as in onCreate, applied to the picked date. Unlike prev_week
            // and next_week, this path does not check m_able_to_send, while sendGetDaySchedule
            // still checks the store selection.
            int dayofweek = getDayOfWeek(m_req_date);

            if ( dayofweek == 0 ) {
                m_startYear = m_req_year;
                m_startMonth = m_req_month;
                m_startDay = m_req_day;
            } else {
                String datestr = getDateFromOffset(m_req_year, m_req_month, m_req_day, dayofweek*-1);
                String saveToken [] = datestr.split("\\.");
                m_startYear = Integer.parseInt(saveToken[0]);
                m_startMonth = Integer.parseInt(saveToken[1]);
                m_startDay = Integer.parseInt(saveToken[2]);
            }

            changeWeek(m_startYear, m_startMonth, m_startDay);

            // Clears the day selections, because the displayed week may have changed.
            for ( int i = 0; i < 7; i++ ) {
                m_dayCheck[i] = 0;
                m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
                m_date[i].setBackgroundResource(R.drawable.border_line);
                m_sel_date[i] = "";
            }

            sendGetDaySchedule();

        }
    }

    /**
     * Parses "yyyy.MM.dd" into the current Calendar instance, keeping the time of day. It returns
     * Calendar's DAY_OF_WEEK minus 1, so Sunday is 0 and Saturday is 6. Input without three
     * numeric dot-separated parts throws.
     */
    public int getDayOfWeek(String dateStr) {
        String saveToken [] = dateStr.split("\\.");
        int yyyy = Integer.parseInt(saveToken[0]);
        int mm = Integer.parseInt(saveToken[1]);
        int dd = Integer.parseInt(saveToken[2]);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, yyyy);
        c.set(Calendar.MONTH, mm-1);
        c.set(Calendar.DAY_OF_MONTH, dd);

        int dayofweek = c.get(Calendar.DAY_OF_WEEK)-1;

        return dayofweek;
    }

    /**
     * Adds a signed number of days by stepping one day at a time with its own month lengths, not
     * with Calendar. It returns zero-padded "yyyy.MM.dd". Offset 0 only formats the input.
     */
    public String getDateFromOffset(int year, int month, int day, int offset) {

        String str_month;
        String str_day;

        if ( offset == 0 ) {
            str_month = Integer.toString(month);
            if ( month < 10 ) {
                str_month = "0"+str_month;
            }
            str_day = Integer.toString(day);
            if ( day < 10 ) {
                str_day = "0"+str_day;
            }

            return Integer.toString(year)+"."+str_month+"."+str_day;
        }

        // Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400. It is computed
        // once, from the starting year, and used for every February the loop passes.
        boolean bLeapYear = false;

        if ( (year%4 == 0) && (year%100 != 0) || (year%400 == 0) ) {
            bLeapYear = true;
        }

        // Going back from day 1 jumps to the last day of the previous month. January goes to
        // December 31 of the previous year, March to February 28 or 29, months 5, 7, 10 and 12 to
        // day 30, and the rest to day 31. For example, in a non-leap year, month 3 day 2 with
        // offset -3 ends at month 2 day 27.
        if ( offset < 0 ) {
            for (int i = 0; i < offset*-1; i++) {
                if (month == 1) {
                    if (day == 1) {
                        year--;
                        month = 12;
                        day = 31;
                    } else {
                        day--;
                    }
                } else if (month == 3) {
                    if (day == 1) {
                        if (bLeapYear == true) day = 29;
                        else day = 28;

                        month--;
                    } else {
                        day--;
                    }
                } else if ((month == 5) || (month == 7) || (month == 10) || (month == 12)) {
                    if (day == 1) {
                        day = 30;
                        month--;
                    } else {
                        day--;
                    }
                } else {
                    if (day == 1) {
                        day = 31;
                        month--;
                    } else {
                        day--;
                    }
                }
            }
        } else {
            // Going forward rolls the month after day 31 for months 1, 3, 5, 7, 8, 10 and 12,
            // after day 28 or 29 for February, and after day 30 for the others. December 31
            // becomes January 1 of the next year.
            for (int i = 0; i < offset; i++) {
                if (month == 1 || month == 3 || month == 5 || month == 7
                        || month == 8 || month == 10 || month == 12) {
                    if (day == 31) {
                        if (month == 12) {
                            year++;
                            month = 1;
                        } else {
                            month++;
                        }
                        day = 1;
                    } else {
                        day++;
                    }
                } else if (month == 2) {
                    if (bLeapYear == true) {
                        if (day == 29) {
                            day = 1;
                            month++;
                        } else {
                            day++;
                        }
                    } else {
                        if (day == 28) {
                            day = 1;
                            month++;
                        } else {
                            day++;
                        }
                    }
                } else {
                    if (day == 30) {
                        day = 1;
                        month++;
                    } else {
                        day++;
                    }
                }
            }
        }

        // Pads one-digit month and day with a leading zero, so callers can strip the dots and get
        // a fixed yyyyMMdd string.
        str_month = Integer.toString(month);
        str_day = Integer.toString(day);

        if ( str_month.length() == 1 ) {
            str_month = "0"+str_month;
        }
        if ( str_day.length() == 1 ) {
            str_day = "0"+str_day;
        }
        return Integer.toString(year)+"."+str_month+"."+str_day;
    }


    /**
     * Writes the day numbers of the seven cells starting from the given Sunday, using the same
     * forward rollover rules as getDateFromOffset. Only day and month are tracked, because the
     * year is never shown. Sunday is always drawn red.
     */
    public void changeWeek(int year, int month, int day) {

        int i;
        boolean bLeapYear = false;

        int color = Color.BLACK;

        if ( (year%4 == 0) && (year%100 != 0) || (year%400 == 0) ) {
            bLeapYear = true;
        }

        m_date[0].setText(Integer.toString(day));
        m_date[0].setTextColor(Color.RED);

        // Cells 1 to 6 each advance one day from the previous cell. For example, a Sunday of month
        // 4 day 28 gives 29, 30, 1, 2, 3, 4.
        for ( i = 1; i < 7; i++ ) {
            if ( (month == 1) || (month == 3) || (month == 5) || (month == 7) ||
                    (month == 8) || (month == 10)|| (month == 12) ) {
                if (day == 31) {
                    if (month == 12) {
                        month = 1;
                    } else {
                        month++;
                    }
                    day = 1;
                } else {
                    day++;
                }
            } else if ( month == 2 ) {
                if ( bLeapYear ) {
                    if ( day == 29 ) {
                        month++;
                        day = 1;
                    } else {
                        day++;
                    }
                } else {
                    if ( day == 28 ) {
                        month++;
                        day = 1;
                    } else {
                        day++;
                    }
                }
            } else {
                if ( day == 30 ) {
                    month++;
                    day = 1;
                } else {
                    day++;
                }
            }

            m_date[i].setText(Integer.toString(day));
            // days belonging to the next month are shown in gray
            if ( day == 1 ) color = Color.GRAY;
            m_date[i].setTextColor(color);
        }

        // color is still black only when no cell after Sunday reached day 1, meaning the week
        // stayed inside one month. Only then is Saturday drawn blue, and otherwise it stays gray.
        if ( color != Color.GRAY ) {
            m_date[6].setTextColor(Color.BLUE);
        }
    }

    /**
     * Clears the previously selected cell before marking the new one, so at most one cell is
     * selected. A previous position beyond the current list is not cleared.
     */
    private void selectDayWeekListData(int pos, int idx) {

        if ( m_prv_sel_worker_pos < m_dayWeekListData.size() ) {
            m_dayWeekListData.get(m_prv_sel_worker_pos).m_select_day[m_prv_sel_dayweekIdx] = false;
        }
        m_prv_sel_worker_pos = pos;
        m_prv_sel_dayweekIdx = idx;

        m_dayWeekListData.get(m_prv_sel_worker_pos).m_select_day[m_prv_sel_dayweekIdx] = true;
        m_dayWeekListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a modal message with a single confirm button whose listener does nothing, so pressing
     * it only closes the dialog.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setTitle("입력 오류");
        ad.setIcon(R.drawable.dlg_icon);
        ad.setMessage(msg);
        ad.setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        ad.show();
    }

    /**
     * Records the worker row and the day index, which must be a number from 0 to 6. It then moves
     * the highlight to that cell and opens the panel with only that day checked, which prepares
     * sendSetDaySchedule for one worker and one day.
     */
    public void showModifyScheduleDialog(int pos, String day_week) {
        m_sel_worker_pos = pos;
        m_sel_dayweek = day_week;

        selectDayWeekListData(m_sel_worker_pos, Integer.parseInt(m_sel_dayweek));
        showModSchedule(m_sel_dayweek);
    }

    /**
     * Forces the panel open and makes the given day the only checked day, with its yyyyMMdd date.
     * Every other day's check, date and background are cleared.
     */
    private void showModSchedule(String day_week) {

        m_showTimeSet = true;
        m_linear_timeset.setVisibility(View.VISIBLE);

        int idx = Integer.parseInt(day_week);

        for ( int i = 0; i < 7; i++ ) {
            if ( i == idx ) {
                m_dayCheck[i] = 1;
                m_dayWeek[i].setBackgroundResource(R.drawable.border_line_green_solid);
                String date = getDateFromOffset(m_startYear, m_startMonth, m_startDay, i).replaceAll("\\.", "");
                m_sel_date[i] = getDateFromOffset(m_startYear, m_startMonth, m_startDay, i).replaceAll("\\.", "");
                m_date[i].setBackgroundResource(R.drawable.border_line_green_solid);
            } else {
                m_dayCheck[i] = 0;
                m_dayWeek[i].setBackgroundResource(R.drawable.border_line);
                m_sel_date[i] = "";
                m_date[i].setBackgroundResource(R.drawable.border_line);
            }
        }
    }

    /**
     * Asks for the extra or short hours. It forces the soft keyboard open when the dialog appears,
     * and both buttons hide it again.
     */
    private void showInputDigitDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final LinearLayout dialogView = (LinearLayout) m_inflater.inflate(R.layout.input_digit_dialog, null);
        final EditText edit_digit = (EditText)dialogView.findViewById(R.id.edit_digit);

        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        alert.setTitle("초과/미달 근무시간 입력");
        alert.setIcon(R.drawable.dlg_icon);
        alert.setView(dialogView);
        alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                EditText edit_digit = (EditText)dialogView.findViewById(R.id.edit_digit);

                // The trimmed text is sent as the hour value without any check here, so an empty
                // field sends "".
                String hour = edit_digit.getText().toString().trim();

                sendSetDaySchedule(hour);

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_digit.getWindowToken(), 0);
            }
        });

        alert.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText edit_digit = (EditText)dialogView.findViewById(R.id.edit_digit);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit_digit.getWindowToken(), 0);
            }
        });

        alert.show();
    }

    /**
     * Single-choice store picker built from m_sp_names, with the current index pre-checked.
     */
    private void SelPopUp( final String[] arrays, int pos ) {

        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        ad.setTitle("매장 선택");
        ad.setIcon(R.drawable.dlg_icon);

        ad.setSingleChoiceItems(arrays, pos,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Index, code and label are updated before the branch. Choosing the
                        // placeholder therefore sets m_sel_spCode to the null slot at index 0, and
                        // the send methods then stop on the index-0 guard.
                        int prv_sel = m_sel_sp_idx;
                        m_sel_sp_idx = which;
                        m_sel_spCode = m_sp_codes[m_sel_sp_idx];
                        m_cur_sp.setText(m_sp_names[m_sel_sp_idx]);

                        // Reloads only when a real store other than the previous one is chosen.
                        // Picking the placeholder empties the list, and picking the same store
                        // again only closes the dialog.
                        if ( which != 0 && prv_sel != which ) {
                            sendGetSpUsers();
                        } else if ( which == 0 ) {
                            m_dayWeekListData.clear();
                            m_workerHashMap.clear();
                            m_dayWeekListAdapter.notifyDataSetChanged();
                        }

                        dialog.dismiss();
                    }
                });
        ad.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Empties all seven entries and highlights of every row, but keeps the rows themselves.
     * mGetDayScheduleHandler calls it before applying a schedule reply.
     */
    public void initWorkerDaySchedule() {
        for (int i = 0; i < m_dayWeekListData.size(); i++) {
            for ( int j = 0; j < 7; j++ ) {
                m_dayWeekListData.get(i).m_dayWeek_extratime[j] = "";
                m_dayWeekListData.get(i).m_select_day[j] = false;
            }
        }
    }

    /**
     * Asks the server for the workers of the selected store. Its reply, through
     * mGetSpUsersHandler, then chains the week's schedule request.
     */
    public void sendGetSpUsers() {

        if ( m_group == 1 && m_sel_sp_idx == 0 ) return ;

        m_cmd = CMD_GET_SP_USERS;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_sel_spCode);

        // The full URL is the string resource SERVER_BASE_URL followed by the script name.
        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Sp_Users.php", m_param, mResHandler, mGetSpUsersHandler);
        serverRequest_insert.start();

        // Opens the progress dialog that the reply Handler dismisses, then sends a message to the
        // inherited wait handler and resets its counter.
        m_pDialog = ProgressDialog.show(this, "", "주간근태현황 조회 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Requests the entries of the displayed week. start_day is the Sunday and end_day is six days
     * later, both as yyyyMMdd. For example, a Sunday of month 12 day 29 gives an end_day of month
     * 1 day 4 in the next year.
     */
    public void sendGetDaySchedule() {

        if ( m_group == 1 && m_sel_sp_idx == 0 ) return ;

        m_cmd = CMD_GET_DAY_SCHEDULE;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_sel_spCode);

        String str_month = Integer.toString(m_startMonth);
        if ( m_startMonth < 10 ) {
            str_month = "0"+str_month;
        }
        String str_day = Integer.toString(m_startDay);
        if ( m_startDay < 10 ) {
            str_day = "0"+str_day;
        }

        m_param.put("start_day", Integer.toString(m_startYear)+str_month+str_day);

        m_param.put("end_day", getDateFromOffset(m_startYear, m_startMonth, m_startDay, 6).replaceAll("\\.", "") );

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Worker_Week_Schedule.php", m_param, mResHandler, mGetDayScheduleHandler);
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(this, "", "주간일정 조회 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Sends one change for the chosen worker and every checked day. hour is "0" for register, "x"
     * for delete, or the typed text for extra time.
     */
    public void sendSetDaySchedule(String hour) {

        if ( m_group == 1 && m_sel_sp_idx == 0 ) return ;

        m_cmd = CMD_SET_DAY_SCHEDULE;
        m_param.clear();
        m_param.put("cp_code", m_cpCode);
        m_param.put("sp_code", m_sel_spCode);

        m_param.put("writer", m_mySerial);
        m_param.put("writer_group_code", m_myCode);

        // m_sel_worker_pos must index the current list. It is set only by showModifyScheduleDialog
        // and is reset to -1 when the list is reloaded.
        if ( m_sel_worker_pos < 0 || m_sel_worker_pos >= m_dayWeekListData.size() ) {
            showAlertDialog("선택된 일정이 없습니다. 등록할 직원과 요일을 지정하세요");
            return;
        }
        m_param.put("user_code", m_dayWeekListData.get(m_sel_worker_pos).m_userid);

        // Checked days are numbered from 1 in weekday order. For example, with Monday and
        // Wednesday checked, week_1 is "1" with Monday's date, week_2 is "3" with Wednesday's
        // date, and count is 2.
        int count = 0;
        for ( int i = 0; i < 7; i++ ) {
            if ( m_dayCheck[i] == 1 ) {
                m_param.put("week_"+Integer.toString(++count), Integer.toString(i).trim());
                m_param.put("date_"+Integer.toString(count), m_sel_date[i]);
            }
        }
        // count is put as an Integer, while every other value is a String.
        m_param.put("count", count);

        m_param.put("hour", hour);

        serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Put_Worker_Day_Schedule.php", m_param, mResHandler, mDefaultHandler);
        serverRequest_insert.start();

        m_pDialog = ProgressDialog.show(this, "", "근태일정 등록 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    /**
     * Collects the text of each id and name tag from the worker reply, which is read as euc-kr.
     * The two lists are paired by position in mGetSpUsersHandler.
     */
    public Bundle GetSpUsersXmlParsing(HttpEntity entity) {

        Bundle bundle = new Bundle();

        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<String> nameList = new ArrayList<String>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(entity.getContent(), "euc-kr");

            String tag = "";
            int eventType = xpp.getEventType();
            // done turns true at a start tag and false at an end tag. Text is recorded only
            // between a tag's start and its end, so whitespace after closing tags is not added to
            // the lists.
            boolean done = true;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                    done = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (done == true) {
                        if ( "id".equals(tag) ) {
                            idList.add(xpp.getText());
                        } else if ( "name".equals(tag) ) {
                            nameList.add(xpp.getText());
                        }
                    }
                } else if ( eventType == XmlPullParser.END_TAG ) {
                    done = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // On a parse error nothing is returned, so no partial list is shown.
            e.printStackTrace();
            return null;
        }

        // A list is stored only when it is not empty. A missing key therefore means no such tag
        // appeared, which is how the handler tells an empty reply apart.
        if ( idList.size() != 0 ) {
            bundle.putStringArrayList("id", idList);
        }

        if ( nameList.size() != 0 ) {
            bundle.putStringArrayList("name", nameList);
        }

        return bundle;
    }

    /**
     * Collects the dweek, userid and time tag texts as parallel lists. mGetDayScheduleHandler
     * reads them at the same index, using the same done-flag rule as GetSpUsersXmlParsing.
     */
    public Bundle GetDayScheduleXmlParsing(HttpEntity entity) {

        Bundle bundle = new Bundle();

        ArrayList<String> dayweekList = new ArrayList<String>();
        ArrayList<String> useridList = new ArrayList<String>();
        ArrayList<String> timeList = new ArrayList<String>();
        ArrayList<String> usernoList = new ArrayList<String>();
        ArrayList<String> usernameList = new ArrayList<String>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(entity.getContent(), "euc-kr");

            String tag = "";
            int eventType = xpp.getEventType();
            boolean done = true;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                    done = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (done == true) {
                        if ( "dweek".equals(tag) ) {
                            dayweekList.add(xpp.getText());
                        } else if ( "userid".equals(tag) ) {
                            useridList.add(xpp.getText());
                        } else if ( "time".equals(tag) ) {
                            timeList.add(xpp.getText());
                        }
                    }
                } else if ( eventType == XmlPullParser.END_TAG ) {
                    done = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null makes mGetDayScheduleHandler show its no-records toast after the rows
            // have been cleared.
            return null;
        }

        if ( dayweekList.size() != 0 ) {
            bundle.putStringArrayList("dweek", dayweekList);
        }

        if ( useridList.size() != 0 ) {
            bundle.putStringArrayList("userid", useridList);
        }

        if ( timeList.size() != 0 ) {
            bundle.putStringArrayList("time", timeList);
        }

        return bundle;
    }

    /**
     * Collects the result and reason tag texts from the reply to a set request. Unlike the other
     * two parsers, it catches a parse error and still returns the bundle with whatever was read
     * before the error.
     */
    public Bundle DefaultXmlParsing(HttpEntity entity) {

        Bundle bundle = new Bundle();

        ArrayList<String> resultList = new ArrayList<String>();
        ArrayList<String> reasonList = new ArrayList<String>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(entity.getContent(), "euc-kr");

            String tag = "";
            int eventType = xpp.getEventType();
            boolean done = true;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = xpp.getName();
                    done = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (done == true) {
                        if ( "result".equals(tag) ) {
                            resultList.add(xpp.getText());
                        } else if ( "reason".equals(tag) ) {
                            reasonList.add(xpp.getText());
                        }
                    }
                } else if ( eventType == XmlPullParser.END_TAG ) {
                    done = false;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When no result tag was read, the "result" key is absent and mDefaultHandler shows its
        // request-error toast.
        if ( resultList.size() != 0 ) {
            bundle.putStringArrayList("result", resultList);
        }

        if ( reasonList.size() != 0 ) {
            bundle.putStringArrayList("reason", reasonList);
        }

        return bundle;
    }

}
