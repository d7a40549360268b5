/*
 * Shows the stores scheduled to open for the user's company code and sends taps to their detail
 * screens. onCreate reads the group from the intent and the company code from the local user
 * record. sendReqSalesOpenStageListToServer then posts that code to the server with mResHandler as
 * the response handler. mResHandler parses the XML body into parallel string lists with
 * OpenScheduledListXmlParsing and passes the Bundle to mOpenScheduledListHandler, which rebuilds
 * m_salesStageListData, refreshes the adapter and closes the progress dialog. A tap opens the
 * stage-process screen, a long press or the add button opens the store-info screen, and the list
 * is fetched again on each restart.
 */
package app.jaltenia.ilsongfnb.form.sales;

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
import android.widget.Toast;

import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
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

public class SalesOpenScheduledListActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Group from the launching intent (1 when absent); it selects the local user row and is passed
	 * on to every screen this one opens.
	 */
	private int m_group;
	/**
	 * Company code sent as the only request parameter; a fixed fallback code is used when no user
	 * row exists for m_group.
	 */
	private String m_cpCode;
	
	private SalesStageListAdapter m_salesStageListAdapter;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * shows the change after notifyDataSetChanged.
	 */
	private ArrayList<SalesStageListData> m_salesStageListData; 
	private ListView m_listView;	


	/**
	 * Request in flight; each fetch replaces it, and the handler that receives its result
	 * interrupts it.
	 */
	private ServerRequest serverRequest_insert = null;
	/**
	 * Reused parameter map, cleared before each request so no key from an earlier request is sent.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	
	private DBAdapter m_dbAdapter;	
	/**
	 * Set by a long press so the item click that can follow it does not also open the process
	 * screen; cleared again in onRestart.
	 */
	private boolean m_afterLongClick = false;
	
	private boolean m_helpLayout = false;
	
	// 활동 CMD
	private int m_cmd;
	static final int CMD_GET_SALES_OPEN_STAGE   = 1;
	
	// 활동 REQ
	static final int REQ_REPORT_LIST         = 5;

	/**
	 * Always returns null, so results reach the UI only through the Message posted to
	 * mOpenScheduledListHandler; posting rather than touching views here keeps toast and list
	 * updates on that handler's thread.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){

		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity resEntity = response.getEntity();	

			Bundle resp = new Bundle();

			if(m_cmd == CMD_GET_SALES_OPEN_STAGE){
				Message msg = mOpenScheduledListHandler.obtainMessage();
				// A null result from the parser is stored as is, so the handler reads null and
				// shows the no-stores message.
				resp.putBundle("resp", OpenScheduledListXmlParsing(resEntity));
				
				msg.setData(resp);
				mOpenScheduledListHandler.sendMessage(msg);
				
			}

			return null;			
		}
	};
	
	/**
	 * Stops the finished request and rebuilds the list in one of three ways: null means no stores,
	 * a missing list or a list shorter than sp_code means malformed data, and otherwise it adds
	 * one row per sp_code entry.
	 */
	private Handler mOpenScheduledListHandler = new Handler(){
		public void handleMessage(Message msg){
			serverRequest_insert.interrupt();

			Bundle resp = msg.getData().getBundle("resp");						

			// Cleared before the checks, so a no-stores or bad-data reply leaves the screen empty
			// instead of showing stale rows.
			m_salesStageListData.clear();				
			
			
			if(resp == null){				
				Toast.makeText(SalesOpenScheduledListActivity.this,"오픈 예정 가맹점이 없습니다",Toast.LENGTH_SHORT).show();

			}
			else if(resp.getStringArrayList("sp_name") == null || resp.getStringArrayList("sp_code") == null || resp.getStringArrayList("cur_stage") == null || resp.getStringArrayList("cur_stage_no") == null
					|| resp.getStringArrayList("sp_name").size() < resp.getStringArrayList("sp_code").size() || resp.getStringArrayList("cur_stage").size() < resp.getStringArrayList("sp_code").size() || resp.getStringArrayList("cur_stage_no").size() < resp.getStringArrayList("sp_code").size() ) {
				Toast.makeText(SalesOpenScheduledListActivity.this,"비정상 데이터 수신",Toast.LENGTH_SHORT).show();

			}			
			else{	
				// sp_code sets the row count, and the check above allows the other lists to be
				// longer, with extra entries ignored; 3 codes with 2 names fails the check, while
				// 3 codes with 4 names shows 3 rows.
				for(int i =0; i< resp.getStringArrayList("sp_code").size();i++){

						// Row numbers are 1-based display strings, so index 0 becomes "1".
						m_salesStageListData.add(new SalesStageListData(Integer.toString(i+1),resp.getStringArrayList("sp_name").get(i),resp.getStringArrayList("sp_code").get(i),resp.getStringArrayList("cur_stage").get(i),resp.getStringArrayList("cur_stage_no").get(i)));				
				}
				
			}
			// Runs on every branch, so the adapter reflects the cleared or refilled list and the
			// progress dialog closes even after an error message.
			m_salesStageListAdapter.notifyDataSetChanged();
			m_pDialog.dismiss();			
		}

	};

	/**
	 * Reports the outcome of a reply parsed by DefaultXmlParsing: "true" counts as sent, any other
	 * text or a missing result key counts as refused, and a null Bundle counts as a transmission
	 * error.
	 */
	private Handler mDefaultHandler = new Handler(){
		public void handleMessage(Message msg){			
			serverRequest_insert.interrupt();

			Bundle resp = msg.getData().getBundle("resp");			

			if(resp != null)
			{
				String str = resp.getString("result");

				if("true".equals(str))
				{
					Toast.makeText(SalesOpenScheduledListActivity.this,"요청이 전송되었습니다.",Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(SalesOpenScheduledListActivity.this,"요청이 거절되었습니다.",Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(SalesOpenScheduledListActivity.this,"요청전송 오류가 발생하였습니다.",Toast.LENGTH_SHORT).show();
			}
			m_pDialog.dismiss();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {		

		super.onCreate(savedInstanceState);	
		setContentView(R.layout.form_sales_stage_list);
		
		// DBAdapter 연결
		m_dbAdapter 							= new DBAdapter(this); // DBAdapter DB접근
		m_dbAdapter.open();

		// 데이터 획득
		Intent intent = getIntent();
		m_group         = intent.getIntExtra("group", 1);
		
		// 유저 데이터 획득
		Cursor cursor 	= m_dbAdapter.retrieveUser(m_group);

		if(cursor.getCount() != 0)
		{
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			cursor.close();			
		}else
		{
			m_cpCode = "FFFFFF1";
			cursor.close();
		}
		// The database is only needed for this lookup and is closed before any network work
		// starts.
		m_dbAdapter.close();		
		
		// 버튼 설정
		Button btn = (Button)findViewById(R.id.sales_add_store_btn);
		btn.setOnClickListener(this);

		// 리스트 제어
		m_salesStageListData                    = new ArrayList<SalesStageListData>();	
		m_salesStageListAdapter 				= new SalesStageListAdapter(this,m_salesStageListData);

		m_listView 								= (ListView)findViewById(R.id.sales_store_list);				
		m_listView.setAdapter(m_salesStageListAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnItemLongClickListener(this);
		m_listView.setDivider(null);		
		
		// The first fetch happens here; later ones come from onRestart when the activity returns
		// after being stopped, such as after a detail screen closes.
		sendReqSalesOpenStageListToServer();	
	
		
	}

	public void onRestart(){
		super.onRestart();
		sendReqSalesOpenStageListToServer();	
		m_afterLongClick = false;
	}
	public void onDestroy(){
		super.onDestroy();		
	}	
	
	//=======================================
	// 오픈 예정 가맹점 관리
	//=======================================	
	// 오픈 예정 가맹점 리스트 요청
	public void sendReqSalesOpenStageListToServer() {
		// Any other command makes mResHandler drop the response without parsing it.
		m_cmd = CMD_GET_SALES_OPEN_STAGE;
		m_param.clear();
		m_param.put("cp_code",m_cpCode);		

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"Get_Sales_Open_Scheduled_SP_List.php", m_param, mResHandler,mOpenScheduledListHandler);
		serverRequest_insert.start();
		// Showing the dialog after start does no harm, because the reply handler runs on this same
		// thread and so cannot dismiss the dialog before this method returns.
		m_pDialog = ProgressDialog.show(this, "","오픈예정 가맹점 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}		

	//=======================================
	// 상속 메소드 모음
	//=======================================		
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {			
		Bundle bundle = new Bundle();					
		SalesStageListData forSendData = (SalesStageListData) parent.getItemAtPosition(position);	

		
		if(!m_afterLongClick){
			Toast.makeText(this,"오픈예정 가맹점의 진행상태를 선택했습니다",Toast.LENGTH_SHORT).show();
			

			
			// Passes the tapped store's code, current stage number and name, plus the group.
			Intent intent = new Intent(this, SalesOpenScheduledSpProcessActivity.class);		
			bundle.putString("sp_code", forSendData.getSpCode());
			bundle.putString("cur_stage_no", forSendData.getStageNo());
			bundle.putString("sp_name", forSendData.getStoreName());
			bundle.putInt("group", m_group);		
			intent.putExtras(bundle);		
			startActivity(intent);
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();					
		SalesStageListData forSendData = (SalesStageListData) parent.getItemAtPosition(position);	
		
		m_afterLongClick = true;
		
		Toast.makeText(this,"오픈예정 가맹점의 기초 정보를 선택했습니다",Toast.LENGTH_SHORT).show();
				
		Intent intent = new Intent(this, SalesOpenScheduledSpInfoActivity.class);
		bundle.putString("sp_code", forSendData.getSpCode());		
		bundle.putInt("group", m_group);		
		intent.putExtras(bundle);		
		startActivity(intent);
		
		// Returning false leaves the event unconsumed, so the item click can fire as well;
		// m_afterLongClick keeps that click from opening a second screen.
		return false;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){			

		case R.id.sales_add_store_btn:
			Bundle bundle = new Bundle();	
			Toast.makeText(this,"신규 오픈예정 가맹점 등록을 선택했습니다",Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, SalesOpenScheduledSpInfoActivity.class);
			// The info screen opened by a long press is reused here with an empty sp_code in place
			// of a real store's code.
			bundle.putString("sp_code", "");		
			bundle.putInt("group", m_group);		
			intent.putExtras(bundle);		
			startActivity(intent);			
			break;
		}

	}	
	
	
	//=======================================
	// XML 파싱
	//=======================================
	
	public Bundle OpenScheduledListXmlParsing(HttpEntity resEntity){
		
		// tag keeps the name of the last start tag, and inTag marks whether the parser is still
		// inside it, so whitespace text between a closing tag and the next opening tag is not
		// added to any list.
		String tag = "";
		boolean inTag = true;
		
		Bundle resp = new Bundle();						
		
		ArrayList<String> resp_sp_name = new ArrayList<String>();
		ArrayList<String> resp_sp_code = new ArrayList<String>();
		ArrayList<String> resp_cur_stage = new ArrayList<String>();
		ArrayList<String> resp_cur_stage_no = new ArrayList<String>();
		
		
		try{
			XmlPullParserFactory factory 
			= XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			// The body is decoded as EUC-KR whatever charset the response declares.
			xmlPullParser.setInput(resEntity.getContent(),"euc-kr");			
			
			
			int eventType = xmlPullParser.getEventType();			
			while(eventType != XmlPullParser.END_DOCUMENT){				
				
				
				if(eventType == XmlPullParser.START_TAG){
					tag = xmlPullParser.getName();					
					inTag = true;
				}else if(eventType == XmlPullParser.TEXT){
					// An element with no text, such as an empty sp_name, produces no TEXT event,
					// so its list ends up shorter and the handler's size check reports bad data.
					if(inTag){
						if("sp_name".equals(tag)){
							resp_sp_name.add(xmlPullParser.getText());
						}else if("sp_code".equals(tag)){
							resp_sp_code.add(xmlPullParser.getText());
						}else if("cur_stage".equals(tag)){
							resp_cur_stage.add(xmlPullParser.getText());
						}else if("cur_stage_no".equals(tag)){
							resp_cur_stage_no.add(xmlPullParser.getText());
						}	
					}
				}else if(eventType == XmlPullParser.END_TAG){
					inTag = false;					
				}
				eventType = xmlPullParser.next();
			}
		}catch(Exception e ){
			e.printStackTrace();
			// An incomplete parse returns a Bundle with no lists, which the handler treats as bad data.
			return new Bundle();
		}	

		// A list with no entries is not stored, so the handler sees null for that key and shows
		// the bad-data message. When every list is empty, null is returned for the no-stores message.
		if(resp_sp_name.size() == 0 && resp_sp_code.size() == 0 && resp_cur_stage.size() == 0 && resp_cur_stage_no.size() == 0) return null;
		if(resp_sp_name.size() != 0) resp.putStringArrayList("sp_name", resp_sp_name);
		if(resp_sp_code.size() != 0) resp.putStringArrayList("sp_code", resp_sp_code);
		if(resp_cur_stage.size() != 0) resp.putStringArrayList("cur_stage", resp_cur_stage);
		if(resp_cur_stage_no.size() != 0) resp.putStringArrayList("cur_stage_no", resp_cur_stage_no);
		
		return resp;
	}
	
	
	
	/**
	 * Stores the text of a result element under "result" and stops at the first end tag, so only
	 * content before that tag counts; any parse or I/O failure returns null, which mDefaultHandler
	 * shows as a transmission error.
	 */
	public Bundle DefaultXmlParsing(HttpEntity resEntity){				

		String currentTag = "";
		Bundle resp = new Bundle();

		try{
			XmlPullParserFactory factory
			= XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();

			xmlPullParser.setInput(resEntity.getContent(), "euc-kr");

			int eventType = xmlPullParser.getEventType();

			while(eventType != XmlPullParser.END_DOCUMENT){


				if(eventType == XmlPullParser.START_TAG){
					currentTag = xmlPullParser.getName();

				}else if(eventType == XmlPullParser.TEXT){    								
					if("result".equals(currentTag)){                            	
						resp.putString(currentTag,xmlPullParser.getText());                        	
					}                        
				}else if(eventType == XmlPullParser.END_TAG){
					// 첫 번째 종료 태그에서 파싱 종료
					break;
				}
				eventType = xmlPullParser.next();
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;

		}                	

		return resp;                

	}
	
	
}
