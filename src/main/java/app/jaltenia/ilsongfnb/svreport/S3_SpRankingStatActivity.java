/*
 * Shows a list of shops with an inspection score rate for a chosen base date, fetched from a
 * server. onCreate reads the company code from the local user table for the intent's "group", puts
 * today's date on the date button and sends the first request. Closing the calendar dialog clears
 * the list and requests again. The request thread passes the HTTP entity to mResHandler, which
 * parses the XML into a Bundle of parallel string lists and posts it to mEstimateSpListHandler,
 * created on the main thread, which turns score and max score into a percentage and refreshes the
 * adapter. Tapping a row opens the operating checklist for that shop and date.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.calendar.CalendarDialog;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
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
 * The activity is itself the button, dialog-dismiss and list-row listener, so onCreate and onClick
 * register this same instance.
 */
public class S3_SpRankingStatActivity extends MyBaseActivity implements View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {
    /**
     * Filled from the local user row in onCreate, or with placeholder values when no row exists.
     */
    private String m_cpCode;
    private String m_myCode;
    private String m_myName;
    private String m_sp_code;
    private String m_sp_name;
    /**
     * User group taken from the intent, and also forwarded to the checklist screen on a row tap.
     */
    private int m_group;

    private DBAdapter m_dbAdapter;						// DB Adapter

    private Button m_baseDateBtn;
    private ListView m_listView;						// 매장 선택을 위한 ListView

    private CalendarDialog m_calendar;
    private int m_curYear;															// 현재 년
    private int m_curMonth;															// 현재 월
    private int m_curDay;															// 현재 일

    /**
     * Reused for every request and cleared before it is refilled, so no keys from an earlier
     * request remain.
     */
    private HashMap<Object, Object> m_param = new HashMap<Object, Object>();	// Server로 Data를 보내기 위한 parameter

    /**
     * Dotted year.month.day form, shown on the button and sent to the server as "date";
     * m_curCheckDate holds the same date without dots.
     */
    private String m_setCheckDate = "";
    private String m_curCheckDate = "";

    private ArrayList<EstimateSpListData> m_estimateSpListData;					// 평가 리스트 ArrayList data
    private EstimateSpListAdapter m_estimateSpListAdapter;						// 평가 리스트 부분의 Adapter

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sv_sales_estimate_list_view);

        m_dbAdapter = new DBAdapter(this);
        m_dbAdapter.open();

        // Defaults to 1 when the intent carries no "group" extra.
        m_group = this.getIntent().getIntExtra("group", 1);

        // Columns are read without moving the cursor, so retrieveUser must return a cursor already
        // positioned on its first row.
        Cursor mCur = m_dbAdapter.retrieveUser(m_group);

        if(mCur.getCount()!=0){		// 사용자 정보가 있을 경우
            m_cpCode = mCur.getString(mCur.getColumnIndex("cp_code"));
            m_myCode = mCur.getString(mCur.getColumnIndex("my_code"));
            m_myName = mCur.getString(mCur.getColumnIndex("my_name"));
            mCur.close();
        } else {
            // Placeholder values let the screen still open, and the request below is then sent
            // with this company code.
            m_cpCode = "FFFFFF1";
            m_myCode = "FFFFFF1";
            m_myName = "오류";
            mCur.close();
        }

        m_dbAdapter.close();

        m_baseDateBtn = (Button)findViewById(R.id.basis_date);

        Calendar today = Calendar.getInstance();
        m_curYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        m_curMonth = today.get(Calendar.MONTH) + 1;
        m_curDay = today.get(Calendar.DAY_OF_MONTH);
        String curYear = Integer.toString(m_curYear);
        String curMonth = Integer.toString(m_curMonth);
        String curDay = Integer.toString(m_curDay);

        // Pads to two digits: month 3 and day 5 become "03" and "05", so the button shows year +
        // ".03.05".
        if(curMonth.length() == 1) curMonth = "0" + curMonth;
        if(curDay.length() == 1) curDay = "0" + curDay;

        m_curCheckDate = curYear + curMonth + curDay;
        m_setCheckDate = curYear + "." + curMonth + "." + curDay;

        m_baseDateBtn.setOnClickListener(this);
        m_baseDateBtn.setText(m_setCheckDate);

        m_estimateSpListData = new ArrayList<EstimateSpListData>();
        m_estimateSpListAdapter = new EstimateSpListAdapter(S3_SpRankingStatActivity.this, m_estimateSpListData);
        m_listView = (ListView) findViewById(R.id.estimate_list);
        m_listView.setAdapter(m_estimateSpListAdapter);

        m_listView.setOnItemClickListener(this);

        // Removes the separators between rows.
        m_listView.setDivider(null);

        // The first load starts as soon as the screen is created.
        sendReqEstimateSpListToServer();
    }

    @Override
    public void onRestart(){
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basis_date:

                m_calendar = new CalendarDialog(this, "점검일을 선택하세요", true);

                // With this activity as the dismiss listener, onDismiss reloads the list every
                // time the dialog closes, whether or not a date was picked.
                m_calendar.setOnDismissListener(this);
                m_calendar.show();

                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        Intent new_intent = null;
        EstimateSpListData item = (EstimateSpListData)parent.getItemAtPosition(position);

        new_intent = new Intent(this, S2_OperatingChkListActivity.class);
        bundle.putInt("group", m_group);
        bundle.putString("sp_code", item.getSpCode());
        bundle.putString("sp_name", item.getSpName());
        // Passes the date string that came with the row from the server, not the base date chosen
        // on this screen.
        bundle.putString("from_date", item.getDate());

        new_intent.putExtras(bundle);
        startActivity(new_intent);
    }

    public void onDismiss(DialogInterface dialog)
    {
        CalendarDialog calendarDialog = (CalendarDialog)dialog;

        // An empty start date means nothing was picked. The previous date stays, but the list is
        // still cleared and reloaded below.
        if(calendarDialog.getStartDate()!="")
        {
            m_setCheckDate = calendarDialog.getStartDate();
            // split takes a regex, so the dot is escaped. The text must have three dot-separated
            // parts, and a month "3" becomes "03".
            String str[] = m_setCheckDate.split("\\.");
            if(str[1].length()==1)
                str[1] = "0"+str[1];
            if(str[2].length()==1)
                str[2] = "0"+str[2];
            m_curCheckDate = str[0]+str[1]+str[2];
        }
        m_baseDateBtn.setText(m_setCheckDate);

        // Emptied here and again in the handler before it is refilled. The view only changes when
        // the handler notifies the adapter.
        m_estimateSpListData.clear();
        sendReqEstimateSpListToServer();
    }

    /**
     * Keeps the running request so the UI handler can interrupt it once the reply has been
     * handled.
     */
    private ServerRequest serverRequest_insert = null;
    // Update server
    public void sendReqEstimateSpListToServer() {
        m_param.clear();
        m_param.put("cp_code", m_cpCode); // server로 회사 code 전송
        m_param.put("date", m_setCheckDate); // server로 기준일 전송

        String updateUrlStr = this.getResources().getString(R.string.SERVER_BASE_URL) + "SV_Get_SP_Check_Rank_List.php";
        // The request gets both the response handler, which parses on the request thread, and the
        // UI handler that shows the result.
        serverRequest_insert = new ServerRequest(updateUrlStr, m_param, mResHandler, mEstimateSpListHandler);
        serverRequest_insert.start();

        // 서버 통신을 할동안 보여줄 Progress Dialog
        m_pDialog = ProgressDialog.show(this, "", "평가 리스트 가져오는 중...");
        m_msgWaitHandler.sendEmptyMessage(0);
        m_msgCnt = 0;
    }

    // Server로 부터 수신 받은 Data Handling
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
        // Runs on the request thread. The result travels through the posted Message, so the return
        // value is null.
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

            HttpEntity entity = response.getEntity();
            /* XML Parsing으로 데이터를 읽어옴. */
            Bundle bundle = new Bundle();
            Message msg;

            msg = mEstimateSpListHandler.obtainMessage();	// Message 구조체를 위한 Handler 설정

            // A parse error yields an empty Bundle, not null, so the handler reaches its "abnormal
            // data" branch.
            bundle.putBundle("resp", EstimateSpListXmlParsing(entity));	// XML을 parsing한 data를 Bundle에 저장

            msg.setData(bundle);				// Message Handler에 data 전달

            mEstimateSpListHandler.sendMessage(msg);	// UI 갱신을 위한 Handler 호출. Message Handler 전달.

            return null;
        }

    };

    // 서버에서 받아온 평가 List 현황을 화면에 UI 적용시킨다.
    private Handler mEstimateSpListHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Stops the request thread now that its reply has arrived.
            serverRequest_insert.interrupt();

            Bundle bundle = msg.getData().getBundle("resp");	// Server Data read

            // 서버 통신을 하는 동안 보여주던 Progress Dialog 제거
            m_pDialog.dismiss();

            // 데이터 갱신을 위해 기존 ArrayList를 초기화해 줌.
            m_estimateSpListData.clear();

            // A parse failure or an empty reply still gives a Bundle here. Those cases fall to the
            // next branch, because their lists are absent.
            if (bundle == null) {
                Toast.makeText(S3_SpRankingStatActivity.this, "평가리스트가 없습니다", Toast.LENGTH_SHORT).show();
            } else if (bundle.getStringArrayList("sp_code") == null
                    || bundle.getStringArrayList("sp_name") == null || bundle.getStringArrayList("date") == null
                    || bundle.getStringArrayList("score") == null || bundle.getStringArrayList("max_score") == null ) {

                // A reply with no rows leaves out every list, so it also ends up here.
                Toast.makeText(S3_SpRankingStatActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
            } else {
                int score = 0;
                int maxScore = 0;
                float weight = 0;
                String rate = "";
                // Groups thousands and keeps at most two decimals with no trailing zeros: 87.5
                // gives "87.5" and 100 gives "100".
                DecimalFormat df = new DecimalFormat("###,###,###,###.##");


                // 평가 리스트 xml parsing 작업을 통해 나온 결과 data를 ArrayList에 저장
                for (int i = 0; i < bundle.getStringArrayList("sp_code").size(); ++i) {
                    // 점수 Type Conversion
                    score = Integer.parseInt(bundle.getStringArrayList("score").get(i));
                    // The other lists are indexed by the size of sp_code. A shorter list throws
                    // IndexOutOfBoundsException and non-numeric text throws NumberFormatException;
                    // neither is caught here.
                    maxScore = Integer.parseInt(bundle.getStringArrayList("max_score").get(i));

                    // 점수에 따른 비율 산출
                    if (maxScore == 0) {
                        // A zero maximum skips the division, and the row shows "0".
                        weight = 0;
                    } else {
                        // The cast makes the division floating point: score 35 and max 40 give
                        // 0.875 × 100 = 87.5. With integer division the result would be 0.
                        weight = (score / (float)maxScore) * 100;
                    }

                    rate = df.format(weight);

                    // The row stores the formatted rate in place of the raw score.
                    m_estimateSpListData.add(new EstimateSpListData(bundle.getStringArrayList("sp_code").get(i),
                            bundle.getStringArrayList("sp_name").get(i),
                            bundle.getStringArrayList("date").get(i),
                            rate)
                    );

                }
            }

            // Runs in every branch, so a failed load leaves an empty list on screen.
            m_estimateSpListAdapter.notifyDataSetChanged();	// 평가 리스트 Adapter 갱신
        }
    };

    // 서버에서 받은 평가 리스트를 xml parsing한다.
    public Bundle EstimateSpListXmlParsing(HttpEntity entity) {
        // This Bundle is returned even on error, so the caller never receives null.
        Bundle bundle = new Bundle();
        /* XML Parsing으로 데이터를 읽어옴. */
        XmlPullParserFactory factory;
        XmlPullParser xmlPullParser;

        ArrayList<String> list_sp_code = new ArrayList<String>();
        ArrayList<String> list_sp_name = new ArrayList<String>();
        ArrayList<String> list_date = new ArrayList<String>();
        ArrayList<String> list_score = new ArrayList<String>();
        ArrayList<String> list_max_score = new ArrayList<String>();

        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            xmlPullParser = factory.newPullParser();
            // The response body is decoded as EUC-KR.
            xmlPullParser.setInput(entity.getContent(), "euc-kr");

            int eventType = xmlPullParser.getEventType();

            String tag_name = "";
            // END_TAG clears the flag, so whitespace text between elements is not added under the
            // previous tag name.
            boolean flag_tag = true; 	// 실제 필요한 xml tag일때만 data를 읽기 위해 사용되는 flag

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Only the latest start tag is remembered; enclosing elements are not tracked.
                    tag_name = xmlPullParser.getName();
                    flag_tag = true;
                } else if (eventType == XmlPullParser.TEXT) {
                    if (flag_tag) {
                        // Each TEXT event adds one entry. An element with empty text raises no
                        // TEXT event and adds nothing, which shifts that list against the others.
                        if ("sp_code".equals(tag_name)) {
                            list_sp_code.add(xmlPullParser.getText());
                        } if ("sp_name".equals(tag_name)) {
                            list_sp_name.add(xmlPullParser.getText());
                        } if ("date".equals(tag_name)) {
                            list_date.add(xmlPullParser.getText());
                        } else if ("score".equals(tag_name)) {
                            list_score.add(xmlPullParser.getText());
                        } else if ("max_score".equals(tag_name)) {
                            list_max_score.add(xmlPullParser.getText());
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    flag_tag = false;
                }

                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            // Any exception from setup, reading or parsing returns the empty Bundle and drops the
            // partly filled lists.
            e.printStackTrace();
            return bundle;
        }

        // Empty lists are left out, so the handler reads them as null.
        if (list_sp_code.size() != 0) bundle.putStringArrayList("sp_code", list_sp_code);
        if (list_sp_name.size() != 0) bundle.putStringArrayList("sp_name", list_sp_name);
        if (list_date.size() != 0) bundle.putStringArrayList("date", list_date);
        if (list_score.size() != 0) bundle.putStringArrayList("score", list_score);
        if (list_max_score.size() != 0) bundle.putStringArrayList("max_score", list_max_score);
        return bundle;
    }
}
