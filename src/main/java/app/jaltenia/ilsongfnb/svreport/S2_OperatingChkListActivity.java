/*
 * Shows a supervisor's per-store checklist scores for one check date and lets the user change the
 * store, the date, or open a checklist's detail. onCreate loads the user's company code from the
 * local database and picks one of two modes: a store spinner fed by intent lists, or a single
 * fixed store and date passed in. Each store or date change goes through sendReqCheckListToServer,
 * which starts a ServerRequest. mResHandler parses the XML reply into a Bundle and posts it to
 * mCheckListHandler, which rebuilds m_checkListData, computes percentages and an overall average,
 * and refreshes the list.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressWarnings("deprecation")
public class S2_OperatingChkListActivity extends MyBaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener{
		
	private Spinner m_spSpinner;
	private ServerRequest serverRequest_insert = null;
	/**
	 * Shared request parameters, cleared and refilled on every sendReqCheckListToServer call.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	/**
	 * Parallel to m_splistCode: the same index gives a store's display name here and its code
	 * there.
	 */
	private List<String> m_splist;
	private List<String> m_splistCode;

	private Button m_checkDateBtn;
	private CalendarDialog m_calendar;
	/**
	 * Dotted display form of the check date, which is also the value sent to the server as "date".
	 */
	private String m_setCheckDate;
	/**
	 * Compact form of the same date with zero-padded month and day, with no dots.
	 */
	private String m_curCheckDate;
	/**
	 * Selected spinner position; 0 means no store is chosen, and both the day-list button and
	 * sendReqCheckListToServer refuse to act in that case.
	 */
	private int m_curSpSpinnerElmt = 0;
	
    private DBAdapter m_dbAdapter;
	private int m_curYear, m_curMonth, m_curDay;
	
	private CheckListAdapter m_checkListAdapter;
	private ArrayList<CheckListData> m_checkListData;
	private ListView m_listView;
		
	private int m_group;
	private String m_cpCode;
	private String m_myCode;
	private String m_myName;
	
	private String m_sp_code;
	private String m_sp_name;
	
	/**
	 * Set in onDestroy so that a late server reply arriving at mCheckListHandler does not touch
	 * the views.
	 */
	private boolean m_destroyed = false;
	
    /**
     * Reads the user's codes, sets up the date button and the store (spinner or fixed), binds the
     * list adapter, then requests the first checklist.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_checklist_main);
        
        m_setCheckDate = "";
        m_curCheckDate = "";
		// 인텐트값 받아주기.
        
        m_dbAdapter = new DBAdapter(this);
    	m_dbAdapter.open();		// 디비 열기
    	
    	m_group = getIntent().getIntExtra("group", 1);
		String fromDate = getIntent().getStringExtra("from_date");
		Cursor c1 = m_dbAdapter.retrieveUser(m_group);
		// When no user row exists for the group, placeholder codes are used so the request can
		// still be built.
		if(c1.getCount() != 0)
		{
			m_cpCode = c1.getString(c1.getColumnIndex("cp_code"));
			m_myCode = c1.getString(c1.getColumnIndex("my_code"));
			m_myName = c1.getString(c1.getColumnIndex("my_name"));
    		c1.close();
		}
		else
		{
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			m_myName = "오류";
			c1.close();
		}

    	m_dbAdapter.close();	// 디비 닫기
    	
    	
        m_checkDateBtn = (Button) findViewById(R.id.check_date);
        ImageView chkDayListBtn = (ImageView) findViewById(R.id.s3_chk_day_list); 
        Button chkVisitRecord = (Button) findViewById(R.id.check_visit_record);
        
        
        m_spSpinner = (Spinner) findViewById(R.id.check_spinner_sp);		// 스핀너 아이디 설정
        
        TextView fixedSpView = (TextView)findViewById(R.id.check_fixed_sp);

        
        // No "from_date" extra means normal mode with today's date and a store spinner; otherwise
        // the screen is locked to the passed date and store.
        if(fromDate == null)
        {
        	Calendar calendar = Calendar.getInstance();
        	m_curYear = calendar.get((Calendar.YEAR));
        	m_curMonth = calendar.get(Calendar.MONTH);
        	// Calendar.MONTH counts from 0, so it is raised by one before formatting.
        	m_curMonth++;
        	m_curDay = calendar.get(Calendar.DAY_OF_MONTH);
        	
        	String sYear = Integer.toString(m_curYear);
        	String sMonth = Integer.toString(m_curMonth);
        	String sDay = Integer.toString(m_curDay);
        	
        	// Pads single digits, so month 3 becomes "03" and day 5 becomes "05".
        	if (sMonth.length() == 1)
        	{ sMonth = "0" + sMonth; }
        	if (sDay.length() ==1)
        		{ sDay = "0" + sDay; }
        	
        	m_curCheckDate = sYear+sMonth+sDay;
    		m_setCheckDate = sYear+"."+sMonth+"."+sDay;
        	
        	m_checkDateBtn.setOnClickListener(this);
    		m_checkDateBtn.setText(m_setCheckDate);
    		
    		chkDayListBtn.setOnClickListener(this);
    		chkVisitRecord.setOnClickListener(this);

    		fixedSpView.setVisibility(View.GONE);
    		// Both the initial index and the store lists come from the caller; the index must be
    		// valid for both lists or the get calls below throw.
    		m_curSpSpinnerElmt = getIntent().getIntExtra("curSp", 1);        	
    		m_splist = (List<String>) getIntent().getSerializableExtra("splist");
    		m_splistCode = (List<String>) getIntent().getSerializableExtra("splistCode");

    		m_sp_code = m_splistCode.get(m_curSpSpinnerElmt);
    		m_sp_name = m_splist.get(m_curSpSpinnerElmt);
    		
    		ArrayAdapter<String> adspinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, m_splist);
    		adspinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    		m_spSpinner.setAdapter(adspinnerAdapter);
    		m_spSpinner.setOnItemSelectedListener(this);

    		// This selection makes Android fire onItemSelected with the same position, which that
    		// method ignores because it equals m_curSpSpinnerElmt.
    		m_spSpinner.setSelection(m_curSpSpinnerElmt);	// 스핀너 선택값 초기화
        }
        else
        {
    		m_setCheckDate = fromDate;
    		m_checkDateBtn.setText(m_setCheckDate);
    		
    		chkDayListBtn.setVisibility(View.GONE);
    		chkVisitRecord.setVisibility(View.GONE);   		
    		
    		m_spSpinner.setVisibility(View.GONE);

    		m_sp_code = getIntent().getStringExtra("sp_code");
    		m_sp_name = getIntent().getStringExtra("sp_name");
    		
    		fixedSpView.setText(m_sp_name);
    		
    		// Any nonzero value lets the guard in sendReqCheckListToServer pass, since this mode
    		// has no spinner.
    		m_curSpSpinnerElmt = 1;
        }
        
        
        m_checkListData = new ArrayList<CheckListData>();
        m_checkListAdapter = new CheckListAdapter(this, m_checkListData);
    
        m_listView = (ListView) findViewById(R.id.check_list); 
        m_listView.setAdapter(m_checkListAdapter);     
        m_listView.setOnItemClickListener(this);
        
        m_listView.setDivider(null);
        
        // First fetch; in spinner mode it shows the "choose a store" toast if the start index is
        // 0.
        sendReqCheckListToServer(m_setCheckDate);
    }
    
	@Override
	public void onRestart() {
		super.onRestart();
	}
    
	@Override
	public void onDestroy() {
		
		m_destroyed = true;
		// Drops any queued reply so handleMessage does not run after teardown.
		mCheckListHandler.removeCallbacksAndMessages(null);
		if (m_pDialog != null && m_pDialog.isShowing())
			m_pDialog.dismiss();
		super.onDestroy();
	}
    
	@Override
	public void onClick(View v) {
		
		Intent intent;
		Bundle extras;
		switch (v.getId()) {
		case R.id.check_date:
			m_calendar = new CalendarDialog(this, "점검일을 선택하세요", true);
			m_calendar.setOnDismissListener(this);
			m_calendar.show();
			break;
			
		case R.id.check_visit_record:
			extras = new Bundle();
			intent = new Intent(S2_OperatingChkListActivity.this, S3_OperatingSpVisitRecordActivity.class);
			
			extras.putInt("group", m_group);
			extras.putString("sp_code", m_sp_code);
			
			intent.putExtras(extras);
			startActivity(intent);
			break;
			
		case R.id.s3_chk_day_list:
			// Opening the day list needs a chosen store; position 0 only shows a toast.
			if(this.m_curSpSpinnerElmt == 0)
			{
				Toast.makeText(S2_OperatingChkListActivity.this, "매장을 먼저 선택해야 합니다", Toast.LENGTH_SHORT).show();
				break;
			}
			extras = new Bundle();
			intent = new Intent(S2_OperatingChkListActivity.this, S3_OperatingSpChkDayListActivity.class);
			
			extras.putInt("group", m_group);
			extras.putString("sp_code", m_sp_code);
			extras.putString("sp_name", m_sp_name);
			
			intent.putExtras(extras);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Opens the detail screen for the tapped row, passing its id and title plus the current group,
	 * dotted date and store.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{	
		Bundle extras = new Bundle();
		CheckListData chkListData = (CheckListData)parent.getItemAtPosition(position);
		
		Intent intent = new Intent(this, S3_OperatingChkListDetailActivity.class);
		
		extras.putString("no", chkListData.getCheckListId());
		extras.putString("title", chkListData.getCheckTitle());
		extras.putInt("group", m_group);
		extras.putString("date", m_setCheckDate);
		extras.putString("sp_code", m_sp_code);
		extras.putString("sp_name", m_sp_name);
				
		intent.putExtras(extras);
		startActivity(intent);	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Spinner spinner = (Spinner) parent;
		if (spinner.getId() == R.id.check_spinner_sp) {
			// Position 0 is not a store, so selecting it changes nothing.
			if (position == 0) 
				return;
			if (m_curSpSpinnerElmt ==  position)	// 처음 액티비티 시작할 시 자동으로 발생하는 onItemSelected(interface) 제거
				return;
			
			// Updates the store code and name from the parallel lists before refetching for the
			// current date.
			this.m_curSpSpinnerElmt = position;
			
			m_sp_code = m_splistCode.get(m_curSpSpinnerElmt);
			m_sp_name = m_splist.get(m_curSpSpinnerElmt);
			
			sendReqCheckListToServer(m_setCheckDate);
		}

	}
	
	/**
	 * Builds the cp_code, sp_code and date parameters, starts a new ServerRequest and shows a
	 * progress dialog until mCheckListHandler dismisses it.
	 */
	public void sendReqCheckListToServer(String pCurCheckDate)
	{
		if(this.m_curSpSpinnerElmt == 0)
		{
			Toast.makeText(S2_OperatingChkListActivity.this, "매장을 먼저 선택해야 합니다", Toast.LENGTH_SHORT).show();
			return;
		}
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("sp_code", m_sp_code);
		m_param.put("date", pCurCheckDate);

		// ServerRequest 객체를 매번 생성 해야 한다.
		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL)+"SV_Get_SP_Check_List.php",
				m_param, mResHandler, mCheckListHandler);
		// The request replies through mResHandler, which posts the parsed bundle to
		// mCheckListHandler.
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(this, "", "점검리스트 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		CalendarDialog cal = (CalendarDialog)dialog;
        // If the calendar returns an empty start date, the previous date is kept and simply
        // refetched.
        if(!"".equals(cal.getStartDate()))
        {
        	m_setCheckDate = cal.getStartDate();
    		// Splits the dotted date into year, month and day so month and day can be zero-padded
    		// for m_curCheckDate.
    		String[] temp = m_setCheckDate.split("\\.");
    		if (temp[1].length() == 1)
    	    	{ temp[1] = "0" + temp[1]; }
    		if (temp[2].length() ==1)
    	    	{ temp[2] = "0" + temp[2];	}
    		m_curCheckDate = temp[0]+temp[1]+temp[2];
        }
        
		m_checkDateBtn.setText(m_setCheckDate);
		// Clears the old rows right away, before the new reply arrives.
		m_checkListData.clear();
		

		sendReqCheckListToServer(m_setCheckDate);
    }
	
	
	/**
	 * Parses the response entity with CheckListXmlParsing and hands the result to
	 * mCheckListHandler under the key "resp"; it returns null because the data travels by message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>()
	{
		
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
		{
	
			HttpEntity entityResponse = response.getEntity();

			Bundle bundle = new Bundle();

			Message msg = mCheckListHandler.obtainMessage();
			bundle.putBundle("resp", CheckListXmlParsing(entityResponse));
			msg.setData(bundle);
			mCheckListHandler.sendMessage(msg);

			return null;
		}
	};

	/**
	 * Receives the parsed checklist, or a message from ServerRequest, stops the request thread,
	 * and rebuilds the list unless the activity is destroyed.
	 */
	private Handler mCheckListHandler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			
			// Stops the request thread first, so this also happens when the activity is already
			// destroyed.
			serverRequest_insert.interrupt(); 
			if (m_destroyed)
				return;

			Bundle bundle = msg.getData().getBundle("resp");
			
			m_pDialog.dismiss();

			m_checkListData.clear();
			
			// A missing bundle means no checklist; a bundle missing any of the four lists, which
			// CheckListXmlParsing leaves out when they are empty, counts as invalid data.
			if (bundle == null) {
				Toast.makeText(S2_OperatingChkListActivity.this, "체크리스트가 없습니다", Toast.LENGTH_SHORT).show();
			}
			else if(((bundle.getStringArrayList("idx") == null) || (bundle.getStringArrayList("chklist_title") == null) 
					|| (bundle.getStringArrayList("max_score") == null) || (bundle.getStringArrayList("score") == null)))
			{
				Toast.makeText(S2_OperatingChkListActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
			}
			else
			{
				int totalScore = 0;
				int maxScore = 0;
				float percentage = 0;
				
				DecimalFormat df = new DecimalFormat("###,###,###,###.##");
				
				float resultScore = 0;
				
				// Rows follow the idx list, so score, max_score and chklist_title need at least as
				// many entries as idx, and each score must parse as an integer.
				for(int i=0; i<bundle.getStringArrayList("idx").size(); i++)
				{

					totalScore = Integer.parseInt(bundle.getStringArrayList("score").get(i));
					maxScore = Integer.parseInt(bundle.getStringArrayList("max_score").get(i));
					
					// A zero maximum gives 0% instead of a division by zero; for score 7 of 10 the
					// percentage is 70.
					if (maxScore != 0)
						{ percentage = (float)totalScore/(float)maxScore*100;	}
					else
						{ percentage = 0;	}
					
					resultScore += percentage;
					
					// Shows at most two decimals with grouping, so 66.666… prints as "66.67".
					String refinedScore = df.format(percentage);
					
					String score = bundle.getStringArrayList("score").get(i) 
							+ "/" + bundle.getStringArrayList("max_score").get(i)
							+ "\n(환산점수 : " + refinedScore + "%)"; 
					
					m_checkListData.add(new CheckListData((i+1), bundle.getStringArrayList("idx").get(i), bundle.getStringArrayList("chklist_title").get(i), bundle.getStringArrayList("score").get(i), score));
							
				}
				
				TextView totalEstimate = (TextView) findViewById(R.id.total_estimate);
				
				int arraySize = bundle.getStringArrayList("idx").size();
				
				// The average is the plain mean of the row percentages: rows at 70 and 50 give 120
				// / 2 = 60.
				totalEstimate.setText("종합 평균점수 : " +df.format(resultScore/arraySize));
				
			}
			// adapter 데이터 적용
			m_checkListAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Pull-parses the reply and collects the text of every idx, chklist_title, score and max_score
	 * element into four lists, in document order.
	 */
	public Bundle CheckListXmlParsing(HttpEntity entityResponse)
	{
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		Bundle bundle = new Bundle();

		ArrayList<String> idx = new ArrayList<String>();
		ArrayList<String> chklist_title = new ArrayList<String>();
		ArrayList<String> score = new ArrayList<String>();
		ArrayList<String> max_score = new ArrayList<String>();

		try
		{
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			parser = factory.newPullParser();

			// The reply is decoded as EUC-KR.
			parser.setInput(entityResponse.getContent(), "euc-kr");

			int parserEvent = parser.getEventType();
			String parserText = "";
			boolean m_isParsing = true;
			
			while (parserEvent != XmlPullParser.END_DOCUMENT)
			{
				switch (parserEvent)
				{
				case XmlPullParser.START_TAG:
					parserText = parser.getName();
					// Text is recorded only between a start tag and the next end tag, so
					// whitespace after a closing tag is not added to the last tag's list.
					m_isParsing = true;
					break;

				case XmlPullParser.TEXT:
					if (m_isParsing)
					{
						if ("idx".equals(parserText))
						{
							idx.add(parser.getText());
						}
						else if ("chklist_title".equals(parserText))
						{
							chklist_title.add(parser.getText());
						}
						else if ("score".equals(parserText))
						{
							score.add(parser.getText());
						}
						else if ("max_score".equals(parserText))
						{
							max_score.add(parser.getText());
						}
					}
					break;

				case XmlPullParser.END_TAG:
					m_isParsing = false;
					break;
				}

				parserEvent = parser.next();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// On any parse or I/O error, returns an empty bundle, which the handler reports as
			// invalid data.
			return bundle;
		}

		// Only non-empty lists are stored, so an absent key tells the handler that a field never
		// appeared.
		if(idx.size() != 0)
		{
			bundle.putStringArrayList("idx", idx);
		}
		if(chklist_title.size() != 0)
		{
			bundle.putStringArrayList("chklist_title", chklist_title);
		}
		if(score.size() != 0)
		{
			bundle.putStringArrayList("score", score);
		}
		if(max_score.size() != 0)
		{
			bundle.putStringArrayList("max_score", max_score);
		}

		return bundle;
	}	
		

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
