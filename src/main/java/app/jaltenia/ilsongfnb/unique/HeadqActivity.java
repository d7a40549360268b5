/*
 * Headquarters home screen. On creation it reads the company code for the given group from the
 * local DB, wires the image buttons to their screens and shows the unread-alarm badge. It then
 * runs a two-step server fetch: it posts cp_code to one PHP endpoint for store entries, and when
 * that XML reply has been parsed and handed back through the handler, it posts to a second
 * endpoint for providers. After the second reply, both collected lists are written to the local
 * DB. m_cmd records which step is in flight, and both the parser and the handler read it.
 */
package app.jaltenia.ilsongfnb.unique;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HeadqOrderLimitChangeActivity;
import app.jaltenia.ilsongfnb.HeadqOrderLimitListActivity;
import app.jaltenia.ilsongfnb.HeadqPartnerActivity;
import app.jaltenia.ilsongfnb.HeadqPermitPriceListActivity;
import app.jaltenia.ilsongfnb.HeadqProfitStatActivity;
import app.jaltenia.ilsongfnb.HeadqSalesStatActivity;
import app.jaltenia.ilsongfnb.HeadqSalesStatCardActivity;
import app.jaltenia.ilsongfnb.HeadqStockActivity;
import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MainActivity;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.NoticeListActivity;
import app.jaltenia.ilsongfnb.QnAListActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ReturnHistoryActivity;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.SettingActivity;
import app.jaltenia.ilsongfnb.form.prod.ProdMgmtListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOpenScheduledListActivity;
import app.jaltenia.ilsongfnb.form.sales.SalesOperatingListActivity;
import app.jaltenia.ilsongfnb.svreport.ReportMainActivity;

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

public class HeadqActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * Group index from the launching intent (default 1). It selects the local user row and is
	 * forwarded to every screen this one opens.
	 */
	private int m_group;
	/**
	 * Key for the unread alarm count kept by the application object; it is also forwarded to the
	 * notice list.
	 */
	private int m_buttonId;
	private DBAdapter m_dbAdapter;
	private String   m_alarm;
	/**
	 * Company code sent as cp_code on both server requests.
	 */
	private String   m_cpCode;
	private HnDistApplication m_thisApp;
	/**
	 * Request parameter map reused by both steps; it is cleared before each request, so each
	 * request carries only cp_code.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	/**
	 * Request currently in flight. The second step replaces it, and the handler interrupts it when
	 * its reply arrives.
	 */
	public ServerRequest   serverRequest_insert = null;
	private static int REQ_CODE_LOGIN_ACTIVITY = 1;
	/**
	 * Step markers stored in m_cmd. The chain step always runs first, and the provider step starts
	 * from its reply.
	 */
	static final int CMD_GET_CHAINS = 1;
	static final int CMD_GET_PROVIDERS = 2;
	
	/**
	 * Parallel lists filled by the parser. The save loop pairs index i of each code list with
	 * index i of the matching name list, so every code element needs a name element in the same
	 * order.
	 */
	private List<String> 	m_c_code   		= new ArrayList<String>();
	private List<String>	m_p_code		= new ArrayList<String>(); 
	private List<String>	m_c_name		= new ArrayList<String>();
	private List<String>	m_p_name		= new ArrayList<String>(); 
	
	/**
	 * Current fetch step, either CMD_GET_CHAINS or CMD_GET_PROVIDERS.
	 */
	private int m_cmd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headq_open_view);
		
		m_thisApp = (HnDistApplication)getApplication();
		
		final String MAIN_TITLE = getResources().getString(R.string.MAIN_TITLE);
        setTitle(MAIN_TITLE+"[본사]");
        
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		Intent intent = getIntent();
		// Both extras default to 1 when the intent lacks them.
		m_group = intent.getIntExtra("group", 1);	
		m_buttonId = intent.getIntExtra("buttonId", 1);	
		
		/* retrieve user information from local DB */
	    Cursor user_cursor = m_dbAdapter.retrieveUser(m_group);
	    
	    // With no user row for this group, a fixed fallback company code and alarm "1" are used.
	    // The cursor is closed on both branches.
	    if(user_cursor.getCount()!=0){
		    m_cpCode = user_cursor.getString(user_cursor.getColumnIndex("cp_code"));
		    m_alarm = user_cursor.getString(user_cursor.getColumnIndex("alarm"));
				user_cursor.close();
	    }else{
	    	m_cpCode = "FFFFFF1";
	    	m_alarm = "1";
	    	user_cursor.close();
	    }
		// The DB is closed here and reopened only in the handler's save step.
		m_dbAdapter.close();
	    
	    TextView version = (TextView) findViewById(R.id.version_name);
	    version.setText("ver."+m_thisApp.getVersionName());
		
		ImageView sales_open_schedule = (ImageView) findViewById(R.id.headq_sales_open_schedule_sp);
		ImageView supply_current = (ImageView) findViewById(R.id.headq_sales_operating_sp);
		ImageView orderbtn = (ImageView) findViewById(R.id.hq_orderbtn);
		ImageView permitbtn = (ImageView) findViewById(R.id.hq_price_permitbtn);
		ImageView orderlimitbtn = (ImageView) findViewById(R.id.hq_orderlimitbtn);
		ImageView orderlimitchangebtn = (ImageView) findViewById(R.id.hq_orderlimit_changebtn);
		ImageView alarmhistorybtn = (ImageView) findViewById(R.id.hq_alarm_history);
		ImageView salesstatbtn = (ImageView) findViewById(R.id.hq_sales_stat);
		ImageView cardbtn = (ImageView) findViewById(R.id.hq_card_btn);
		ImageView stockbtn = (ImageView) findViewById(R.id.hq_stock_btn);
		ImageView partnerbtn = (ImageView) findViewById(R.id.hq_partner_btn);
		ImageView returnbtn = (ImageView) findViewById(R.id.hq_return_btn);
		ImageView qnabtn = (ImageView) findViewById(R.id.hq_qna_btn);
		ImageView manufacturebtn = (ImageView) findViewById(R.id.hq_manufacture_btn);
		ImageView profitbtn = (ImageView) findViewById(R.id.hq_profit_btn);
		
		sales_open_schedule.setOnClickListener(this);
		orderbtn.setOnClickListener(this);
		supply_current.setOnClickListener(this);
		orderbtn.setOnClickListener(this);
		permitbtn.setOnClickListener(this);
		orderlimitbtn.setOnClickListener(this);
		orderlimitchangebtn.setOnClickListener(this);
		alarmhistorybtn.setOnClickListener(this);
		salesstatbtn.setOnClickListener(this);
		cardbtn.setOnClickListener(this);
		stockbtn.setOnClickListener(this);
		partnerbtn.setOnClickListener(this);
		returnbtn.setOnClickListener(this);
		qnabtn.setOnClickListener(this);
		manufacturebtn.setOnClickListener(this);
		profitbtn.setOnClickListener(this);
		
		// The badge is hidden when the count is zero and shows the number otherwise, so a count of
		// 3 displays "3".
		int unreadcount = ((HnDistApplication) getApplication()).getGlobalUnCheckAlarmCnt(m_buttonId);
		
		TextView noticeCount = (TextView) findViewById(R.id.headq_alarm_count);
		if(unreadcount == 0){
			noticeCount.setVisibility(View.GONE);
		}else{
			noticeCount.setVisibility(View.VISIBLE);
			noticeCount.setText(Integer.toString(unreadcount));
		}
		
		// Starts the store-then-provider fetch once the screen is built.
		process_nextStep();
	}
	
	@Override
    public void onRestart() {
		super.onRestart();
		
		// The same badge logic runs on restart, so the count is refreshed after returning from
		// another screen such as the notice list.
		int unreadcount = ((HnDistApplication)getApplication()).getGlobalUnCheckAlarmCnt(m_buttonId);
		
		TextView noticeCount = (TextView) findViewById(R.id.headq_alarm_count);
		
		if(unreadcount == 0){
			noticeCount.setVisibility(View.GONE);
		}else{
			noticeCount.setVisibility(View.VISIBLE);
			noticeCount.setText(Integer.toString(unreadcount));
		}
    }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater menuInflater = getMenuInflater();
	    // Inflates the overflow menu whose items onOptionsItemSelected handles.
	    menuInflater.inflate(R.menu.actionbar_more_cp, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
		Intent intent;
		Bundle bundle = new Bundle();
		switch(item.getItemId()){
		// This item is consumed with no action (the method still returns true). Unknown ids reach
		// default and return false, so the framework can handle them.
		case R.id.menu_settings:
		break;
		case R.id.settings:
			intent = new Intent(this, SettingActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.superviser_main:
			intent = new Intent(this, ReportMainActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.workschedule:
			intent = new Intent(this, WorkerScheduleDayMgmtActivity.class);
			bundle.putInt("group", m_group);
			intent.putExtras(bundle);
			startActivity(intent);			
			break;
		case android.R.id.home:
			// The home button opens the main screen with the extra "new" set to "reg".
			intent = new Intent(this, MainActivity.class);
			bundle.putString("new", "reg");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			return false;
		}
		return true;
	}
	
	public void process_nextStep(){
		// Skipped when the activity is already finishing, so no request or dialog is created for a
		// closing screen.
		if(!isFinishing())
		{
			// The step must be set before start(), because the reply's parser and the handler both
			// read m_cmd to decide which list and branch apply.
			m_cmd = CMD_GET_CHAINS;
			
			m_param.clear();
			m_param.put("cp_code", m_cpCode);
			serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Default_SPInfo.php",m_param,mResHandler,mBzEntityHandler);
			serverRequest_insert.start();
			// This progress dialog is dismissed by BzEntityXmlParsing once the reply has been
			// read.
			m_pDialog = ProgressDialog.show(this, "", "매장리스트 읽어오는 중...");
			m_msgWaitHandler.sendEmptyMessage(0);	
			m_msgCnt = 0;
		}	
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle = new Bundle();
		
	    // Each case shows a toast and then opens its screen with the group extra. Ids not listed
	    // here do nothing.
	    switch(v.getId()){  
	        case R.id.headq_sales_open_schedule_sp :  
	        	Toast.makeText(this, "오픈예정 가맹점을 선택했습니다", Toast.LENGTH_SHORT).show();	
	        	
	        	intent = new Intent(this, SalesOpenScheduledListActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);  
				
	            break;
	        case R.id.headq_sales_operating_sp : 
	        	Toast.makeText(this, "운영지원 가맹점을 선택했습니다", Toast.LENGTH_SHORT).show();
	        	
	        	intent = new Intent(this, SalesOperatingListActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent); 
	        	
	            break;
	        	
	        case R.id.hq_orderbtn: 
				Toast.makeText(this, "납품현황을 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, ProviderSupplyHistoryActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;
	            
	        case R.id.hq_price_permitbtn:  
				Toast.makeText(this, "단가변경요청 현황을 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, HeadqPermitPriceListActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
				
	        case R.id.hq_orderlimitbtn:
				Toast.makeText(this, "미수금처리 현황을 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, HeadqOrderLimitListActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;
	            
	        case R.id.hq_orderlimit_changebtn:
				Toast.makeText(this, "거래한도 변경을 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, HeadqOrderLimitChangeActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;  
	            
	        case R.id.hq_alarm_history:
				Toast.makeText(this, "알림이력을 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, NoticeListActivity.class);
				bundle.putInt("group", m_group);
				// Only the alarm history screen also receives buttonId, the same key used for the
				// badge count.
				bundle.putInt("buttonId", m_buttonId);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;
	            
	        case R.id.hq_sales_stat:
				Toast.makeText(this, "매출정보를 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, HeadqSalesStatActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;  
	            
	        case R.id.hq_card_btn:
				Toast.makeText(this, "카드매출정보를 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, HeadqSalesStatCardActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;  
	            
	        case R.id.hq_stock_btn:
				Toast.makeText(this, "재고관리를 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, HeadqStockActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;
	            
	        case R.id.hq_partner_btn:
				Toast.makeText(this, "협력업체를 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, HeadqPartnerActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;
	            
	        case R.id.hq_return_btn:
				Toast.makeText(this, "반품처리를 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, ReturnHistoryActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;
	            
	        case R.id.hq_qna_btn:
				Toast.makeText(this, "질의응답을 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, QnAListActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
				
	        case R.id.hq_manufacture_btn:
				Toast.makeText(this, "생산관리를 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, ProdMgmtListActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
				
	        case R.id.hq_profit_btn:
				Toast.makeText(this, "수익현황 선택했습니다", Toast.LENGTH_SHORT).show();
				intent = new Intent(this, HeadqProfitStatActivity.class);
				bundle.putInt("group", m_group);
				intent.putExtras(bundle);
				startActivity(intent);
	            break;
	        	
	    }
	}
	
	/**
	 * The handler is created while the activity is being constructed, so it binds to the main
	 * thread's looper. It therefore receives the parser's result on the UI thread, where toasts
	 * and dialogs can be shown.
	 */
	private Handler mBzEntityHandler = new Handler(){
		public void  handleMessage(Message msg){
			int 	i;
			// The request that produced this reply is interrupted before its result is read.
			serverRequest_insert.interrupt();
			// The result is "ok" or "nok", as set by BzEntityXmlParsing from whether the current
			// step's code list is non-empty.
			String result = msg.getData().getString("resp");
			
			// first the store list is fetched, then the provider list; both are then saved locally
			if(m_cmd == CMD_GET_CHAINS){
				// "nok" only shows a toast; the flow still moves on to the provider step.
				if("nok".equals(result)){
					Toast.makeText(HeadqActivity.this, "등록 매장이 없습니다", Toast.LENGTH_SHORT).show();
				}
				m_cmd = CMD_GET_PROVIDERS;
				
				m_param.clear();
				m_param.put("cp_code", m_cpCode);
				serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Default_TPInfo.php",m_param,mResHandler,mBzEntityHandler);
				serverRequest_insert.start();
				// A fresh progress dialog is shown for the second step and is dismissed again by
				// the parser.
				m_pDialog = ProgressDialog.show(HeadqActivity.this, "", "공급자 리스트 읽어오는 중...");
			}else{
				if("nok".equals(result)){
					Toast.makeText(HeadqActivity.this, "등록 공급업체가 없습니다", Toast.LENGTH_SHORT).show();
				}
				// Store entries are saved first, tagged "5", then provider entries, tagged "2".
				// For example, two sp_code and two sp_name elements produce two store inserts.
				m_dbAdapter.open();
				
				for(i=0; i<m_c_code.size(); i++){
						m_dbAdapter.insertBzEntity(m_group, m_c_code.get(i), m_c_name.get(i), "5");
				}
				for(i=0; i<m_p_code.size(); i++){
					m_dbAdapter.insertBzEntity(m_group, m_p_code.get(i), m_p_name.get(i), "2");
				}

				m_dbAdapter.close();
			}	
		}
	};
	
	/**
	 * Called from mResHandler on the request's thread rather than the UI thread. It reads the
	 * reply as euc-kr XML and appends text to the list matching the enclosing tag name. It returns
	 * "ok" or "nok" for the current step.
	 */
	public String BzEntityXmlParsing(HttpEntity entity){
		String result="";
		// The flag is false only between a start tag and the next end tag, so only text directly
		// inside an element is collected. In <sp_code>A01</sp_code> <sp_name>B</sp_name>, "A01"
		// and "B" are added, while the whitespace after </sp_code> arrives with the flag true and
		// is skipped.
		boolean bEndElement = true;
		String 	id = "";
		int eventType;
		
		try{
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
			xmlPullParserFactory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
			xmlPullParser.setInput(entity.getContent(), "euc-kr");
			eventType = xmlPullParser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_TAG){
					id = xmlPullParser.getName();
					bEndElement = false;
				}
				else if(eventType == XmlPullParser.TEXT){
					if(!bEndElement){
						if("sp_code".equals(id)){
							m_c_code.add(xmlPullParser.getText());
						}else if("tp_code".equals(id)){
							m_p_code.add(xmlPullParser.getText());
						}else if("sp_name".equals(id)){
							m_c_name.add(xmlPullParser.getText());
						}else if("tp_name".equals(id)){
							m_p_name.add(xmlPullParser.getText());
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG){
					bEndElement = true;
				}				
				eventType = xmlPullParser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Closes the progress dialog shown for the current step, whether or not parsing succeeded.
		m_pDialog.dismiss();
		
		// Only the list for the current step decides the result. For example, a provider reply
		// with no tp_code gives "nok" even if stores were found earlier.
		if(m_cmd == CMD_GET_CHAINS){
			if(m_c_code.size() !=0){
				result = "ok";
			}else{
				result = "nok";
			}
		}else{
			if(m_p_code.size() !=0){
				result = "ok";
			}else{
				result = "nok";	
			}
		}
		
		return result;
	}

		/**
		 * The parsed result is passed on through a message under the key "resp" for
		 * mBzEntityHandler. The handler's own return value is null.
		 */
		private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){
			@Override
			public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
				HttpEntity resEntity = response.getEntity();
				Bundle bundle = new Bundle();
				Message msg = mBzEntityHandler.obtainMessage();
				bundle.putString("resp", BzEntityXmlParsing(resEntity));
				msg.setData(bundle);
				mBzEntityHandler.sendMessage(msg);
				return null;
			}			
		};	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's ACTION_DOWN is intercepted; every other key and action falls through
		// to the superclass.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
	            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
	            alt_bld.setTitle("처음으로");
	            alt_bld.setMessage("본사 계정에서 나가시겠습니까?");
	            alt_bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	    				Intent intent = new Intent(HeadqActivity.this, MainActivity.class);
	    				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance
	    				// and finishes the activities above it, instead of stacking a new copy.
	    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    				startActivity(intent);
	                }
	            });
	            
	            // Cancel only closes the dialog, and the screen stays open.
	            alt_bld.setNegativeButton("취소", null);
	            alt_bld.show();
				// Returning true consumes the back press, so the default behavior of finishing
				// this activity does not run.
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
		
}
