/*
 * Shows the opening-progress screen for one sp_code: eight stage rows, each with a dot marking it
 * as past, current or upcoming, and a date label filled from the server. onCreate reads group,
 * sp_code, the current stage and sp_name from the launching intent, looks up cp_code in the local
 * database, wires the eight rows and then calls reqGetStageInfoToServer. That method posts cp_code
 * and sp_code to a PHP script. mResHandler parses the XML reply with SalesOpenStageInfoXmlParsing
 * and passes the Bundle in a message to mSalesOpenStageInfoHandler, which closes the progress
 * dialog and fills the date labels. Tapping a row opens ReportListActivity for that stage.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SalesOpenScheduledSpProcessActivity extends MyBaseActivity implements View.OnClickListener{

	/**
	 * Opened in onCreate only long enough to read cp_code, then closed again; nothing else here
	 * touches the database.
	 */
	private DBAdapter m_dbAdapter;
	private String m_sp_code;
	/**
	 * Sent with every request; set from the user row, or to a fixed fallback code when the lookup
	 * returns no rows.
	 */
	private String m_cpCode;
	/**
	 * Group number from the intent, defaulting to 1; it selects the user row and is passed on to
	 * ReportListActivity.
	 */
	private int m_group;
	private LinearLayout m_sales_stage1_btn;
	private LinearLayout m_sales_stage2_btn;
	private LinearLayout m_sales_stage3_btn;
	private LinearLayout m_sales_stage4_btn;
	private LinearLayout m_sales_stage5_btn;
	private LinearLayout m_sales_stage6_btn;
	private LinearLayout m_sales_stage7_btn;
	private LinearLayout m_sales_stage8_btn;
	private TextView m_sales_stage1_date;
	private TextView m_sales_stage2_date;
	private TextView m_sales_stage3_date;
	private TextView m_sales_stage4_date;
	private TextView m_sales_stage5_date;
	private TextView m_sales_stage6_date;
	private TextView m_sales_stage7_date;
	private TextView m_sales_stage8_date;
	/**
	 * Current stage as a string from the intent; onCreate parses it once to choose each dot's
	 * image.
	 */
	private String m_cur_stage_no;
	/**
	 * Tells mResHandler how to parse the reply; CMD_GET_SALES_OPEN_STAGE_INFO is the only value
	 * assigned here.
	 */
	private int m_cmd;
	/**
	 * One map reused for every request, cleared before it is filled.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object,Object>();
	static final int CMD_GET_SALES_OPEN_STAGE_INFO = 2;
	/**
	 * Kept so the reply handler can interrupt the request once its answer has been handled.
	 */
	private ServerRequest serverRequest_insert = null;
	/**
	 * Dots in stage order, index i-1 for stage i, so the loop in onCreate can address them by
	 * stage number.
	 */
	private List<ImageView> m_sales_stage_dot = new ArrayList<ImageView>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.form_sales_open_sp_stage_info);
	
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();		
		// 넘어온 step에 해당하는 화면을 보여준다
		Intent in = getIntent();
		m_group = in.getIntExtra("group", 1);
		m_sp_code = getIntent().getStringExtra("sp_code");
		m_cur_stage_no = getIntent().getStringExtra("cur_stage_no");
		String sp_name = getIntent().getStringExtra("sp_name");
		// 점주코드
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		// An empty result falls back to the fixed code; in both branches the cursor is closed
		// before the adapter.
		if(cursor.getCount()!=0) {
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			cursor.close();
		}
		else {
			m_cpCode = "FFFFFF1";
			cursor.close();
		}
		m_dbAdapter.close();
		
		TextView title = (TextView) findViewById(R.id.sales_open_sp_title);
		// Appends the name in brackets to the layout's title text, e.g. title "Open" with sp_name
		// "A" becomes "Open(A)".
		title.setText(title.getText().toString()+"("+sp_name+")");
		m_sales_stage1_date = (TextView) findViewById(R.id.sales_stage1_date);
		m_sales_stage2_date = (TextView) findViewById(R.id.sales_stage2_date);
		m_sales_stage3_date = (TextView) findViewById(R.id.sales_stage3_date);
		m_sales_stage4_date = (TextView) findViewById(R.id.sales_stage4_date);
		m_sales_stage5_date = (TextView) findViewById(R.id.sales_stage5_date);
		m_sales_stage6_date = (TextView) findViewById(R.id.sales_stage6_date);
		m_sales_stage7_date = (TextView) findViewById(R.id.sales_stage7_date);
		m_sales_stage8_date = (TextView) findViewById(R.id.sales_stage8_date);
		
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage1_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage2_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage3_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage4_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage5_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage6_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage7_dot));
		m_sales_stage_dot.add((ImageView) findViewById(R.id.sales_stage8_dot));
				
		// parseInt throws if cur_stage_no is absent or not a number, so callers must pass digits.
		// Example, stage 3: dots 1-2 get stage_prv, dot 3 stage_cur, dots 4-8 stage_next. A value
		// of 0 marks all eight as upcoming; 9 or more marks all eight as previous.
		int stage_no = Integer.parseInt(m_cur_stage_no);
		for(int i=1; i<=8; i++) {
			if(stage_no>i) { // 이전스테이지
				m_sales_stage_dot.get(i-1).setImageResource(R.drawable.stage_prv);
			}
			else if(stage_no==i) { // 현재스테이지
				m_sales_stage_dot.get(i-1).setImageResource(R.drawable.stage_cur);
			}
			else { // 미래스테이지
				m_sales_stage_dot.get(i-1).setImageResource(R.drawable.stage_next);
			}
		}

		m_sales_stage1_btn = (LinearLayout) findViewById(R.id.sales_stage1_btn);
		m_sales_stage2_btn = (LinearLayout) findViewById(R.id.sales_stage2_btn);
		m_sales_stage3_btn = (LinearLayout) findViewById(R.id.sales_stage3_btn);
		m_sales_stage4_btn = (LinearLayout) findViewById(R.id.sales_stage4_btn);
		m_sales_stage5_btn = (LinearLayout) findViewById(R.id.sales_stage5_btn);
		m_sales_stage6_btn = (LinearLayout) findViewById(R.id.sales_stage6_btn);
		m_sales_stage7_btn = (LinearLayout) findViewById(R.id.sales_stage7_btn);
		m_sales_stage8_btn = (LinearLayout) findViewById(R.id.sales_stage8_btn);

		// All eight rows share this activity as listener; onClick tells them apart by view id.
		m_sales_stage1_btn.setOnClickListener(this);
		m_sales_stage2_btn.setOnClickListener(this);
		m_sales_stage3_btn.setOnClickListener(this);
		m_sales_stage4_btn.setOnClickListener(this);
		m_sales_stage5_btn.setOnClickListener(this);
		m_sales_stage6_btn.setOnClickListener(this);
		m_sales_stage7_btn.setOnClickListener(this);
		m_sales_stage8_btn.setOnClickListener(this);						

		// Called after every view is looked up, because the reply handler writes straight into the
		// date labels.
		reqGetStageInfoToServer();
	}

	public void reqGetStageInfoToServer() {
		// Set before the early return, so m_cmd is updated even when no request goes out.
		m_cmd = CMD_GET_SALES_OPEN_STAGE_INFO;
		

		// Only an empty string stops here; a null sp_code passes this check. When it returns, no
		// dialog is shown.
		if("".equals(m_sp_code)) return;
		
		// Clearing first keeps keys from an earlier request out of this one.
		m_param.clear();
		m_param.put("cp_code",m_cpCode);
		m_param.put("sp_code",m_sp_code);
		// The URL is the SERVER_BASE_URL string resource plus the script name; mResHandler gets
		// the raw HTTP response and mSalesOpenStageInfoHandler gets the parsed result.
		serverRequest_insert = new ServerRequest(	getResources().getString(R.string.SERVER_BASE_URL)+"Get_Sales_Open_Scheduled_SP_Info.php",
				m_param, mResHandler, mSalesOpenStageInfoHandler);
		serverRequest_insert.start();

		// The dialog is created after start(), yet the reply's message is handled on the main
		// thread, which is still inside this method, so m_pDialog is assigned before handleMessage
		// can dismiss it.
		m_pDialog = ProgressDialog.show(this, "", "오픈진행 정보요청을 전송하는 중...");		

		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	@Override
	public void onClick(View v) {
		
		// group and sp_code go with every row; only docu_stage differs.
		Bundle extras = new Bundle();
		Intent reportListActivityIntent = new Intent(this, ReportListActivity.class);
		extras.putInt("group", m_group);
		extras.putString("sp_code", m_sp_code);
		
		// docu_stage is the row's stage number as a string, "1" to "8"; any other view id returns
		// without starting an activity.
		switch (v.getId()) {
		case R.id.sales_stage1_btn:
			extras.putString("docu_stage", "1");
			break;
		case R.id.sales_stage2_btn:
			extras.putString("docu_stage", "2");
			break;
		case R.id.sales_stage3_btn:
			extras.putString("docu_stage", "3");
			break;
		case R.id.sales_stage4_btn:
			extras.putString("docu_stage", "4");
			break;
		case R.id.sales_stage5_btn:
			extras.putString("docu_stage", "5");
			break;
		case R.id.sales_stage6_btn:
			extras.putString("docu_stage", "6");
			break;
		case R.id.sales_stage7_btn:
			extras.putString("docu_stage", "7");
			break;
		case R.id.sales_stage8_btn:
			extras.putString("docu_stage", "8");
			break;
		default:
			return;
		}

		reportListActivityIntent.putExtras(extras);
		startActivity(reportListActivityIntent);
	}

	
	/**
	 * Runs on whichever thread executes the request, so parsing happens off the main thread and
	 * only the finished Bundle crosses over. It returns null because the result travels in the
	 * message, not in the return value.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() 
	{
		// 요청 결과를 전달받는다
		@Override
		public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException 
		{
			HttpEntity entity = response.getEntity();
			Message msg = null;
			Bundle bundle = new Bundle();
			
			// With any other m_cmd no message is sent.
			if(m_cmd==CMD_GET_SALES_OPEN_STAGE_INFO) {
				msg = mSalesOpenStageInfoHandler.obtainMessage();
				bundle.putBundle("resp", SalesOpenStageInfoXmlParsing(entity));				
				msg.setData(bundle);
				mSalesOpenStageInfoHandler.sendMessage(msg);
			}		
			
			return null;
		}
	};

	/*
	 *  오픈진행 단계정보 response handler
	 */
	private Handler mSalesOpenStageInfoHandler = new Handler()
	{	
		// Handler was built without a Looper while the activity was being constructed, so it is
		// bound to the main thread and may update views directly.
		@Override
		public void handleMessage(Message msg)
		{
			serverRequest_insert.interrupt();
				
			Bundle bundle = msg.getData().getBundle("resp");
			m_pDialog.dismiss();

			// getBundle yields null when the message carries no "resp" entry.
			if(bundle==null)
			{
				Toast.makeText(SalesOpenScheduledSpProcessActivity.this, "기본정보가 없습니다", Toast.LENGTH_SHORT).show();
			}
			else {
				// A key exists only when the parser found at least one text for that tag, so one
				// missing or empty stage tag leaves every label unchanged and shows the error
				// toast instead.
				if( (bundle.getStringArrayList("stage1_date")==null) ||
					(bundle.getStringArrayList("stage2_date")==null) ||
					(bundle.getStringArrayList("stage3_date")==null) ||
					(bundle.getStringArrayList("stage4_date")==null) ||
					(bundle.getStringArrayList("stage5_date")==null) ||
					(bundle.getStringArrayList("stage6_date")==null) ||
					(bundle.getStringArrayList("stage7_date")==null) ||
					(bundle.getStringArrayList("stage8_date")==null) ) {
					Toast.makeText(SalesOpenScheduledSpProcessActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
				}
				else {
				
					// Only the first value of each list is shown; if the reply repeats a tag,
					// later values are ignored.
					m_sales_stage1_date.setText(bundle.getStringArrayList("stage1_date").get(0));
					m_sales_stage2_date.setText(bundle.getStringArrayList("stage2_date").get(0));
					m_sales_stage3_date.setText(bundle.getStringArrayList("stage3_date").get(0));
					m_sales_stage4_date.setText(bundle.getStringArrayList("stage4_date").get(0));
					m_sales_stage5_date.setText(bundle.getStringArrayList("stage5_date").get(0));
					m_sales_stage6_date.setText(bundle.getStringArrayList("stage6_date").get(0));
					m_sales_stage7_date.setText(bundle.getStringArrayList("stage7_date").get(0));
					m_sales_stage8_date.setText(bundle.getStringArrayList("stage8_date").get(0));
						
				}
			}
		}
	};
	
	/*
	 *  오픈진행 단계정보 응답 XML message parsing 수행하여 Bundle로 반환한다.
	 */
	public Bundle SalesOpenStageInfoXmlParsing( HttpEntity entity )
	{
		// Collects the text of each known tag into its own list, in document order. bool_data is
		// set on START_TAG and cleared on END_TAG, so only text right after an opening tag counts.
		// Example: for <r>, newline, <stage1_date>D</stage1_date>, newline, </r>, the first
		// newline is recorded under tag r, which matches no name; D goes to mStage1_date; the
		// second newline follows an END_TAG and is dropped.
		int event_type;
		boolean bool_data = false;
		String tag_name = "";
		
		Bundle bundle = new Bundle();
		
		List<String> mReg_date = new ArrayList<String>();
		List<String> mSp_name = new ArrayList<String>();
		List<String> mManager_id = new ArrayList<String>();
		List<String> mSp_manager = new ArrayList<String>();
		List<String> mSp_address = new ArrayList<String>();
		List<String> mCur_stage = new ArrayList<String>();
		List<String> mStage1_date = new ArrayList<String>();
		List<String> mStage2_date = new ArrayList<String>();
		List<String> mStage3_date = new ArrayList<String>();
		List<String> mStage4_date = new ArrayList<String>();
		List<String> mStage5_date = new ArrayList<String>();
		List<String> mStage6_date = new ArrayList<String>();
		List<String> mStage7_date = new ArrayList<String>();
		List<String> mStage8_date = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// The stream is decoded as EUC-KR, passed explicitly here.
			xpp.setInput( entity.getContent(), "euc-kr" ); // euc-kr
			
			event_type = xpp.getEventType();
			 
			while (event_type != XmlPullParser.END_DOCUMENT)
			{
				if(event_type == XmlPullParser.START_TAG) {
					tag_name = xpp.getName();
					bool_data = true;
				}
				else if(event_type == XmlPullParser.TEXT) {
					// An element with no text, such as <stage1_date></stage1_date>, produces no
					// TEXT event, so its list stays empty.
					if(bool_data == true) {
						if("reg_date".equals(tag_name)) {
							mReg_date.add(xpp.getText());	
						}
						else if("sp_name".equals(tag_name)) {
							mSp_name.add(xpp.getText());								
						}						
						else if("manager_id".equals(tag_name)) {
							mManager_id.add(xpp.getText());								
						}
						else if("sp_manager".equals(tag_name)) {
							mSp_manager.add(xpp.getText());								
						}
						else if("sp_address".equals(tag_name)) {
							mSp_address.add(xpp.getText());								
						}
						else if("cur_stage".equals(tag_name)) {
							mCur_stage.add(xpp.getText());								
						}
						else if("stage1_date".equals(tag_name)) {
							mStage1_date.add(xpp.getText());								
						}
						else if("stage2_date".equals(tag_name)) {
							mStage2_date.add(xpp.getText());								
						}
						else if("stage3_date".equals(tag_name)) {
							mStage3_date.add(xpp.getText());								
						}
						else if("stage4_date".equals(tag_name)) {
							mStage4_date.add(xpp.getText());								
						}
						else if("stage5_date".equals(tag_name)) {
							mStage5_date.add(xpp.getText());								
						}
						else if("stage6_date".equals(tag_name)) {
							mStage6_date.add(xpp.getText());								
						}
						else if("stage7_date".equals(tag_name)) {
							mStage7_date.add(xpp.getText());								
						}
						else if("stage8_date".equals(tag_name)) {
							mStage8_date.add(xpp.getText());								
						}
					}
				}								
				else if(event_type == XmlPullParser.END_TAG) {
					bool_data = false;
				}
				event_type = xpp.next();
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		
		// Empty lists are left out so the handler's null checks detect missing tags; the casts
		// hold because each list was created as an ArrayList above. The returned Bundle is never
		// null, only possibly empty.
		if(mReg_date.size()!=0) 		bundle.putStringArrayList("reg_date",      (ArrayList<String>) mReg_date);
		if(mSp_name.size()!=0)			bundle.putStringArrayList("sp_name",	   (ArrayList<String>) mSp_name);
		if(mManager_id.size()!=0)		bundle.putStringArrayList("manager_id",	   (ArrayList<String>) mManager_id);
		if(mSp_manager.size()!=0)		bundle.putStringArrayList("sp_manager",	  (ArrayList<String>) mSp_manager);
		if(mSp_address.size()!=0)		bundle.putStringArrayList("sp_address",	  (ArrayList<String>) mSp_address);
		if(mCur_stage.size()!=0)		bundle.putStringArrayList("cur_stage",	  (ArrayList<String>) mCur_stage);
		if(mStage1_date.size()!=0)		bundle.putStringArrayList("stage1_date",	  (ArrayList<String>) mStage1_date);
		if(mStage2_date.size()!=0)		bundle.putStringArrayList("stage2_date",	  (ArrayList<String>) mStage2_date);
		if(mStage3_date.size()!=0)		bundle.putStringArrayList("stage3_date",	  (ArrayList<String>) mStage3_date);
		if(mStage4_date.size()!=0)		bundle.putStringArrayList("stage4_date",	  (ArrayList<String>) mStage4_date);
		if(mStage5_date.size()!=0)		bundle.putStringArrayList("stage5_date",	  (ArrayList<String>) mStage5_date);
		if(mStage6_date.size()!=0)		bundle.putStringArrayList("stage6_date",	  (ArrayList<String>) mStage6_date);
		if(mStage7_date.size()!=0)		bundle.putStringArrayList("stage7_date",	  (ArrayList<String>) mStage7_date);
		if(mStage8_date.size()!=0)		bundle.putStringArrayList("stage8_date",	  (ArrayList<String>) mStage8_date);
		
		return bundle;					
	}

}
