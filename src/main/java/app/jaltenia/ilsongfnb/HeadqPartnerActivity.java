/*
 * Shows the headquarters' list of partner companies and loads it from the server a page at a time
 * as the user scrolls. onCreate reads the company code for the intent's group from the local
 * database, then sendReqPartnerListToServer starts a ServerRequest thread. mResHandler turns the
 * XML reply into a Bundle of parallel string lists with PartnerListXmlParsing and posts it to
 * mPartnerListHandler, which appends rows to m_partnerListData, the same list HeadqPartnerAdapter
 * displays. m_startIdxForLimitList, m_maxNoOfLimitList and m_lockListView are shared by the
 * handler and onScroll to decide when the next page is asked for and to stop scrolling from
 * sending overlapping requests.
 */
package app.jaltenia.ilsongfnb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HeadqPartnerActivity extends MyBaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	
	static final int CMD_GET_PARTNER_LIST = 1;
	private HashMap <Object,Object> m_param= new HashMap<Object, Object>();
	private DBAdapter m_dbAdapter;
	private ListView m_listView;
	private HeadqPartnerAdapter m_partnerAdapter;
	/**
	 * Total number of partners from the reply's all_count element; onScroll asks for no more once
	 * the list holds this many.
	 */
	private int m_maxNoOfLimitList = 0;
	/**
	 * Offset sent as start_count for the pending request; the handler then advances it by the rows
	 * received, so it becomes the offset of the next page.
	 */
	private int m_startIdxForLimitList = 0; 
	private ArrayList<PartnerListData> m_partnerListData;
	/**
	 * True from sending a request until a usable reply arrives; onScroll sends nothing while it is
	 * set.
	 */
	private boolean m_lockListView;	
	/**
	 * Set by sendReqPartnerListToServer; mResHandler only parses the reply when this holds
	 * CMD_GET_PARTNER_LIST.
	 */
	private int m_cmd;
	/**
	 * The thread of the latest request, replaced on each request and interrupted when its reply
	 * arrives.
	 */
	private ServerRequest serverRequest_insert = null;
	private int m_group;
	private String m_cpCode;
	private String m_myCode;
	
	LayoutInflater m_inflater = null; // 부분화면 액티비티 사용 (레이아웃)
	private static int AMOUNT_LIMIT_AT_ONCE = 10; // 한 번에 요청하는 리스트 개수
	
	private boolean m_helpLayout = false; // 도움말 레이아웃 출력 여부
	
	/** 메시지 핸들러 */ 
	private Handler mPartnerListHandler = new Handler(){
		/**
		 * 메세지를 받아서 처리한다
		 */		
		@Override
		public void handleMessage(Message msg) {		
			// The reply has been delivered, so the request thread is interrupted before the result
			// is used.
			serverRequest_insert.interrupt();
			// resp is null when PartnerListXmlParsing could not read the reply.
			Bundle b = msg.getData().getBundle("resp");
			Bundle partnerListBundle = null;
			if (b==null){
				Toast.makeText(HeadqPartnerActivity.this,"협력업체 리스트조회 오류입니다",Toast.LENGTH_SHORT).show();
				// Only a failed first page clears the list and unlocks it. After a failed later
				// page the lock stays set, so scrolling sends no further request.
				if(m_startIdxForLimitList == 0){
					m_partnerListData.clear();
					m_lockListView = false;
				}
			}
			else{
				// 데이터가 모두 있으면 협력업체 리스트를 생성한다
				partnerListBundle = b;
				// Each field must have been found at least once, since empty lists are left out of
				// the bundle. A reply with no aid_name element at all, meaning zero partners, also
				// ends here.
				if((partnerListBundle.getStringArrayList("name") == null || partnerListBundle.getStringArrayList("contactMan") == null
					|| partnerListBundle.getStringArrayList("phone") == null || partnerListBundle.getStringArrayList("contactPhone") == null
						|| partnerListBundle.getStringArrayList("fax") == null || partnerListBundle.getStringArrayList("contactEmail") == null
						|| partnerListBundle.getStringArrayList("addr") == null || partnerListBundle.getStringArrayList("memo") == null
							|| partnerListBundle.getStringArrayList("count") == null)){
						Toast.makeText(HeadqPartnerActivity.this,"비정상 데이터 수신",Toast.LENGTH_SHORT).show();
						if(m_startIdxForLimitList == 0){
							m_partnerListData.clear();
							m_lockListView = false;
						}
				}
				else{	
					// all_count is taken from its first value and must be numeric, or parseInt
					// throws.
					m_maxNoOfLimitList = Integer.parseInt(partnerListBundle.getStringArrayList("count").get(0));
					// A first-page reply replaces the old rows instead of adding to them, so
					// loading again from offset 0 does not duplicate rows.
					if(m_startIdxForLimitList == 0){
						m_partnerListData.clear();
					}	
					int arrSize = partnerListBundle.getStringArrayList("name").size();
					// Example: a request from 0 that returns 10 names with all_count 25 leaves the
					// offset at 10 and the max at 25. Pages from 10 and 20 bring it to 20 and then
					// 25, after which onScroll stops asking.
					m_startIdxForLimitList += arrSize;
					
					// 서버에서 받은 어레이리스트를 파트너 리스트에 담기
					for(int i=0; i < arrSize; i++){
						// Rows are built by index from parallel lists, so every list must be at
						// least as long as name or get(i) throws. The empty value added for an
						// element without text keeps them aligned.
						m_partnerListData.add(new PartnerListData(m_group, partnerListBundle.getStringArrayList("name").get(i), partnerListBundle.getStringArrayList("addr").get(i),
							partnerListBundle.getStringArrayList("phone").get(i), partnerListBundle.getStringArrayList("fax").get(i), partnerListBundle.getStringArrayList("contactMan").get(i), 
								partnerListBundle.getStringArrayList("contactPhone").get(i), partnerListBundle.getStringArrayList("contactEmail").get(i), partnerListBundle.getStringArrayList("memo").get(i)));
						}
					m_lockListView = false; // 다음 리스트 요청을 위해 잠금 해제
				}
			}
			
			// Reached on every path, so the list redraws and the progress dialog closes on errors
			// too.
			m_partnerAdapter.notifyDataSetChanged();
			m_pDialog.dismiss(); 
		}	
	};
	
	/**
	 * Given to ServerRequest for the HTTP reply. It parses the body where it is called and hands
	 * the Bundle to mPartnerListHandler, whose looper is the main thread the activity was built
	 * on, so views are only touched there. It always returns null.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response)
			throws ClientProtocolException, IOException {
			
			/** HTTP 서버로부터 받은 응답 처리 */
			HttpEntity entity = response.getEntity();
			Bundle respBundle;
			
			if (m_cmd==CMD_GET_PARTNER_LIST){
				Message msg = mPartnerListHandler.obtainMessage();
				//전송한 결과를 얻어온다
				respBundle = PartnerListXmlParsing(entity);
				// 응답 결과 처리기로 정보 전송
				Bundle bResult = new Bundle();
				bResult.putBundle("resp", respBundle);
				msg.setData(bResult);
				mPartnerListHandler.sendMessage(msg);
			}
			return null;
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headq_partner_list_view);
		
		// 데이터베이스로부터 사용자 정보 조회
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();		
		// Group defaults to 1 when the intent carries none; it selects the stored user and is
		// passed back when going home.
		m_group = getIntent().getIntExtra("group",1);
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);	
		// 조회된 사용자가 있으면
		if(cursor.getCount()!=0){
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));
			cursor.close();	
		}
		else{
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1";
			cursor.close();
		}		
		m_dbAdapter.close();
		
		TextView t_name = (TextView) findViewById(R.id.hq_partner_t_name);
		TextView t_address = (TextView) findViewById(R.id.hq_partner_t_addr);
		TextView t_phone= (TextView) findViewById(R.id.hq_partner_t_phone);
		
		t_name.setText("업체명\n(담당자)");
		t_address.setText("주소\n(이메일)");
		t_phone.setText("업체 연락처\n(담당자 연락처)");
		
		m_partnerListData = new ArrayList<PartnerListData>();		
		
		// 리스트뷰 생성
		m_partnerAdapter = new HeadqPartnerAdapter(this, m_partnerListData);
		m_listView = (ListView)findViewById(R.id.hq_partnerList);
		m_listView.setAdapter(m_partnerAdapter);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null); // 리스트뷰 divider 없애기
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 서비스 리턴받기
		// The first page is requested only after the adapter is attached, because the reply
		// handler updates it.
		sendReqPartnerListToServer(0, AMOUNT_LIMIT_AT_ONCE); // 통신하기
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Redraws from the rows already held; nothing is reloaded from the server.
		m_partnerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 협력업체 리스트를 서버에 요청
	 */
	public void sendReqPartnerListToServer(int startNum, int endNum){
		
		// 협력업체 리스트 요청
		m_cmd = CMD_GET_PARTNER_LIST;	
		// startNum lets the reply handler tell a first page (0) from a later one and advance from
		// it. endNum is sent as count, the number of rows asked for.
		m_startIdxForLimitList = startNum; // startIdx 저장
		
		// 전달 인자를 셋팅한다
		m_param.clear(); 
		// The map is cleared and refilled on each call, so no key from an earlier request is sent.
		m_param.put("cp_code", m_cpCode);
		m_param.put("start_count",Integer.toString(startNum));
		m_param.put("count", Integer.toString(endNum));
		
		// 서버에 전송하기 위한 ServerRequest 생성
		serverRequest_insert = new ServerRequest(
				getResources().getString(R.string.SERVER_BASE_URL) + "Get_CP_Aid_List.php",
				m_param,
				mResHandler,
				mPartnerListHandler);
		
		// 서버 전송을 위해 쓰레드를 시작한다
		serverRequest_insert.start();
		
		// 응답을 기다림
		m_pDialog = ProgressDialog.show(HeadqPartnerActivity.this, "", "재고 현황 리스트요청을 전송하는 중...");		
		m_msgWaitHandler.sendEmptyMessage(0);
		// Setting the lock below after start() is enough: the reply reaches mPartnerListHandler as
		// a message on this thread, which cannot run before this method returns.
		m_msgCnt = 0;
		// 리스트뷰 잠그기
		m_lockListView = true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Bundle extra;
		int itemId = item.getItemId();
		switch (itemId){
		case android.R.id.home: // 홈 버튼
			// Goes back to the headquarters screen carrying the same group.
			Intent intent = new Intent(HeadqPartnerActivity.this, HeadqActivity.class);
			extra = new Bundle();
			extra.putInt("group",m_group);
			intent.putExtras(extra);
			startActivity(intent);
			return true;
		case R.id.menu_settings: // 설명 버튼
			final LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help_layout);
			// The help panel toggles between visible and INVISIBLE, which hides it but keeps its
			// space in the layout.
			if ( m_helpLayout == false){  
	             m_helpLayout = true;  
	            //화면에 도움말 레이아웃을 출력한다  
	            helpLayout.setVisibility(View.VISIBLE);                   
	         }else{  
	             m_helpLayout = false;  
	            //화면의 레이아웃을 안보이도록 한다  
	            helpLayout.setVisibility(View.INVISIBLE);  
	       }  
	         
	    return true;
	    }
		// Other items are left to the default handling.
		return false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 리스트 끝에 도달했고 받을 데이터가 남아 있으면 다음 리스트 요청을 전송한다
        if(m_maxNoOfLimitList > m_partnerListData.size() && (firstVisibleItem >= totalItemCount - visibleItemCount) && totalItemCount != 0 && !m_lockListView){
            // A page is requested when the server has more rows than are held, the last row is on
            // screen, the list is not empty and no request is pending. With 10 rows and 6 visible,
            // that starts at first visible item 4.
            Log.d("testTag", "Loading next items");                
            sendReqPartnerListToServer(m_startIdxForLimitList, AMOUNT_LIMIT_AT_ONCE);
        }		
	}
	
	@Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
	      
	 }
	
	/**
	 * Reads the reply as EUC-KR XML and collects the text of each known element into its own list.
	 * Lists that stay empty are left out of the bundle, so a missing key means the element never
	 * appeared.
	 */
	public Bundle PartnerListXmlParsing(HttpEntity response){		
		Bundle partnerBundle = new Bundle(); 
		ArrayList<String> nameArr = new ArrayList<String>();
		ArrayList<String> contactManArr = new ArrayList<String>();
		ArrayList<String> phoneArr = new ArrayList<String>();
		ArrayList<String> contactPhoneArr = new ArrayList<String>();
		ArrayList<String> faxArr = new ArrayList<String>();
		ArrayList<String> contactEmailArr = new ArrayList<String>();
		ArrayList<String> addrArr = new ArrayList<String>();
		ArrayList<String> memoArr= new ArrayList<String>();
		ArrayList<String> countArr = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName gives the local name, so the tag tests match without
			// prefixes.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser(); 
			xpp.setInput(response.getContent(), "euc-kr"); 
			int eventType = xpp.getEventType();			
		
			String tagName="";
			boolean isItemTag = false;
			
			// Example: <aid_name>A</aid_name> adds A at its text and clears the flag, so its end
			// tag adds nothing, while <memo/> adds an empty value at its end tag. Text under an
			// element not listed here, such as whitespace inside a wrapper, is ignored.
			while (eventType != XmlPullParser.END_DOCUMENT) { 
				switch (eventType) {
				case XmlPullParser.START_TAG: 
					tagName = xpp.getName();
					// Text counts only between an opening tag and the next closing tag, so
					// whitespace between elements is skipped; an element with no text adds an empty
					// value to its list.
					isItemTag = true;
					break;
				case XmlPullParser.TEXT: 
				case XmlPullParser.END_TAG:
					// A closing tag still marked as an item tag had no text, so it gets an empty value.
					String text = (eventType == XmlPullParser.TEXT) ? xpp.getText() : "";
					if(isItemTag == true){
						if("aid_name".equals(tagName)){
							nameArr.add(text);
						} 
						else if("hdle_name".equals(tagName)){
							contactManArr.add(text);
						} 
						else if("telnum".equals(tagName)){
							phoneArr.add(text);
						} 
						else if("hpnum".equals(tagName)){
							contactPhoneArr.add(text);
						}
						else if("faxnum".equals(tagName)){
							faxArr.add(text);
						}
						else if("email".equals(tagName)){
							contactEmailArr.add(text);
						}
						else if("addr".equals(tagName)){
							addrArr.add(text);
						} 
						else if("memo".equals(tagName)){
							memoArr.add(text);
						} 
						else if("all_count".equals(tagName)){
							countArr.add(text);
						}
					}
					isItemTag = false;
					break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {	
			e.printStackTrace(); 
			// A response that cannot be read completely is handled as no response.
			return null;
		}	
		if(nameArr.size()!=0) partnerBundle.putStringArrayList("name", nameArr);
		if(contactManArr.size()!=0) partnerBundle.putStringArrayList("contactMan", contactManArr);
		if(phoneArr.size()!=0) partnerBundle.putStringArrayList("phone", phoneArr);
		if(contactPhoneArr.size()!=0) partnerBundle.putStringArrayList("contactPhone", contactPhoneArr);
		if(faxArr.size()!=0) partnerBundle.putStringArrayList("fax", faxArr);
		if(contactEmailArr.size()!=0) partnerBundle.putStringArrayList("contactEmail", contactEmailArr);
		if(addrArr.size()!=0) partnerBundle.putStringArrayList("addr", addrArr);
		if(memoArr.size()!=0) partnerBundle.putStringArrayList("memo", memoArr);
		if(countArr.size()!=0) partnerBundle.putStringArrayList("count", countArr);
		return partnerBundle;
	}
	
}
