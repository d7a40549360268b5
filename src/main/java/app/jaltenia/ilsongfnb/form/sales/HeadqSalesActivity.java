/*
 * Shows the head-office sales menu. It loads the company code and alarm setting for the intent's
 * group from the local database, shows the unchecked alarm count, and opens the scheduled-store
 * list or the main screen from its two buttons. It also holds a two-step server exchange:
 * mResHandler parses each XML response on the request thread into the code and name lists, then
 * posts ok or nok to mBzEntityHandler. After the chain step that handler requests providers, and
 * after the provider step it writes every parsed code and name into the database. The back key
 * asks for confirmation before returning to MainActivity.
 */
package app.jaltenia.ilsongfnb.form.sales;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MainActivity;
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

public class HeadqSalesActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * m_cmd holds one of these to tell which request's response is arriving; both the parser and
	 * mBzEntityHandler branch on it.
	 */
	static final int CMD_GET_CHAINS = 1;
	static final int CMD_GET_PROVIDERS = 2;
	private static int REQ_CODE_LOGIN_ACTIVITY = 1;

	private int m_cmd;
	private int m_group; 
	private int m_buttonId;
	private String m_cpCode; 
	private String m_alarm;
	
	private DBAdapter m_dbAdapter;
	public ServerRequest serverRequest_insert = null;
	/**
	 * Request parameters handed to ServerRequest; cleared and refilled before each request.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	/**
	 * Parallel lists filled by BzEntityXmlParsing: m_c_code and m_c_name from sp_code and sp_name
	 * tags, m_p_code and m_p_name from tp_code and tp_name tags; the insert loops read the name at
	 * the same index as each code, so every code needs a matching name.
	 */
	private List<String> m_c_code = new ArrayList<String>();
	private List<String> m_p_code = new ArrayList<String>();
	private List<String> m_c_name = new ArrayList<String>();
	private List<String> m_p_name = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView()를 호출한 다음, TextView 객체를 가져옵니다.
		setContentView(R.layout.form_headq_sales_open_view);
		
		//sqlite 오픈 및 기초 데이터 유무를 체크
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		Intent i = getIntent();
		// Both extras default to 1 when absent.
		m_group = i.getIntExtra("group", 1);
		m_buttonId = i.getIntExtra("buttonId", 1);
		
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);
		// Values are read from the cursor's current position without moving it first; when it has
		// no rows, fixed default code and alarm values are used instead.
		if (cursor.getCount() != 0) {
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code")); 
			m_alarm = cursor.getString(cursor.getColumnIndex("alarm"));
			cursor.close();
		}else {
			m_cpCode = "FFFFFF1"	;
			m_alarm = "1";
			cursor.close();
		}
		// The database is closed here and reopened by mBzEntityHandler only while inserting.
		m_dbAdapter.close();
		
		//타이틀 보여주기
		TextView tv = (TextView)findViewById(R.id.dist_head_titleName);
		tv.setText("("+" "+"영업관리팀"+" "+")");
		
		//View Handle
		ImageView iv_sales_open = (ImageView)findViewById(R.id.hq_sales_open_btn);
		ImageView iv_set = (ImageView)findViewById(R.id.hq_setbtn);
		
		//EventListener
		iv_sales_open.setOnClickListener(this);
		iv_set.setOnClickListener(this);
		
		// The count is looked up per buttonId and the badge is hidden at zero; onRestart repeats
		// this so the badge is refreshed when the user comes back to this screen.
		int alarmCnt = ((HnDistApplication)this.getApplication()).getGlobalUnCheckAlarmCnt(m_buttonId);
		TextView tv2 = (TextView)findViewById(R.id.headq_alarm_count);
		if (alarmCnt == 0) {
			tv2.setVisibility(View.GONE);
		}else {
			tv2.setVisibility(View.VISIBLE);
			tv2.setText(Integer.toString(alarmCnt));
		}
		//다음 프로세스 진행.
		process_nextStep();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		int alarmCnt = ((HnDistApplication)this.getApplication()).getGlobalUnCheckAlarmCnt(m_buttonId);
		TextView tv = (TextView)findViewById(R.id.headq_alarm_count);
		if (alarmCnt == 0) {
			tv.setVisibility(View.GONE);
		}else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(Integer.toString(alarmCnt));
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		Intent i;
		Bundle bundle = new Bundle();
		switch(v.getId()) {
		case R.id.hq_sales_open_btn:
			Toast.makeText(this, "오픈예정 가맹점 관리를 선택했습니다", Toast.LENGTH_SHORT).show();
			i = new Intent(this, SalesOpenScheduledListActivity.class);
			bundle.putInt("group", m_group);
			i.putExtras(bundle);
			startActivity(i);
			break;
		case R.id.hq_setbtn:
			i = new Intent(this, MainActivity.class);
			bundle.putString("new", "reg");
			i.putExtras(bundle);
			startActivity(i);
			break;
		}
	}
	
	public void process_nextStep () {}
	
	/**
	 * Runs on the request's thread: parsing happens there, and only the ok or nok result crosses
	 * to the UI thread inside a Message, which is why the return value is null.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity entity = response.getEntity();
			//서버에서 받은 데이터 -> 파싱
			Bundle bun = new Bundle();
			Message msg = mBzEntityHandler.obtainMessage();
			bun.putString("resp", BzEntityXmlParsing(entity));
			msg.setData(bun);
			mBzEntityHandler.sendMessage(msg);
			return null;
		}
	};
	
	private Handler mBzEntityHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The finished request thread is interrupted before the next one may be created.
			serverRequest_insert.interrupt(); 
			String result = msg.getData().getString("resp");
			
			if (m_cmd == CMD_GET_CHAINS) {
				// nok only shows a toast; the flow goes on to the provider request either way.
				if ("nok".equals(result)) {
					Toast.makeText(HeadqSalesActivity.this, "등록 매장이 없습니다", Toast.LENGTH_SHORT).show();
				}
				// Switching m_cmd before starting the next request sends its response to the else
				// branch below and makes the parser judge it by m_p_code.
				m_cmd = CMD_GET_PROVIDERS;
				m_param.clear();
				m_param.put("cp_code", m_cpCode);
		    	//서버에 질의
			    serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_CP_Default_TPInfo.php", m_param, 
							mResHandler, mBzEntityHandler);
				serverRequest_insert.start(); //요청 시작
				m_pDialog.setMessage("공급자 리스트 읽어오는 중...");

			} else {
				if ("nok".equals(result)) {
					Toast.makeText(HeadqSalesActivity.this, "등록 공급업체가 없습니다", Toast.LENGTH_SHORT).show();
				}
				
				// Inserts every entry held in the lists, tagged "5" for chain entries and "2" for
				// provider entries, all under the current group.
				m_dbAdapter.open();
				for (int i = 0; i < m_c_code.size(); i++) {
					//insert
					m_dbAdapter.insertBzEntity(m_group, m_c_code.get(i), m_c_name.get(i), "5");
				}
				for (int i = 0; i < m_p_code.size(); i++) {
					//insert
					m_dbAdapter.insertBzEntity(m_group, m_p_code.get(i), m_p_name.get(i), "2");
				}
				m_dbAdapter.close();
			}
		}
	};

	public String BzEntityXmlParsing(HttpEntity entity) {
		String msg;
		// b_text limits collection to text that follows a start tag; an end tag turns it off, so
		// whitespace between a closing tag and the next opening tag is not added to the list of
		// the last tag seen.
		boolean b_text = true;
		XmlPullParserFactory parserFactory = null;
		XmlPullParser parser = null;
		String ctag = "";
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newPullParser();
            
			// The response body is decoded as EUC-KR.
			parser.setInput(entity.getContent(), "euc-kr");
			
			int eventType = parser.getEventType();
			//  서버 응답에서 코드와 이름 읽어오기
			while(eventType != XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.START_TAG) {
					ctag = parser.getName();
					b_text = true;
				}
				else if(eventType == XmlPullParser.TEXT){
					if (b_text) {
						// Each matching text node appends one value, so a response with three
						// sp_code elements adds three codes in document order.
						if ("sp_code".equals(ctag)){
							m_c_code.add(parser.getText());
						}else if ("tp_code".equals(ctag)){
							m_p_code.add(parser.getText());
						}else if ("sp_name".equals(ctag)){
							m_c_name.add(parser.getText());
						}else if ("tp_name".equals(ctag)){
							m_p_name.add(parser.getText());
						}
					}
			    }else if (eventType == XmlPullParser.END_TAG) {
			    	b_text = false;
			    }
				
				eventType = parser.next();
			}
		} catch (Exception e) {                
			e.printStackTrace();
		}
		m_pDialog.dismiss();
		msg = "ok";
		// With m_cmd at CMD_GET_CHAINS an empty m_c_code gives nok; any other value checks
		// m_p_code instead.
		if(m_cmd == CMD_GET_CHAINS) {
			if (m_c_code.size() == 0) {
				msg = "nok";
			}
		}else {
			if (m_p_code.size() == 0) {
				msg = "nok";
			}
		}
		return msg;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On key down the back key bypasses the superclass so the default handling does not run; a
		// dialog asks before leaving instead.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			super.onKeyDown(keyCode, event);
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
		     case KeyEvent.KEYCODE_BACK:
		    	 AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
		    	 alert_confirm.setTitle("처음으로");
		    	 alert_confirm.setMessage("본사계정에서 나가시겠습니까?");
		    	 alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		    		 public void onClick(DialogInterface dialog, int which) {
		    	 		 Intent intent = new Intent(HeadqSalesActivity.this, app.jaltenia.ilsongfnb.MainActivity.class);
		    	 		 // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the
		    	 		 // task and removes the activities above it, rather than stacking a new
		    	 		 // instance.
		    	 		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	 		 startActivity(intent);
		    		 }
		    	 });
		    	 // Cancel just closes the dialog and stays on this screen.
		    	 alert_confirm.setNegativeButton("취소", null);
		    	 alert_confirm.show();
		    	 return true;

			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
