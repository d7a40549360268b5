/*
 * Shows a paged list of store visits fetched from a server, and lets the user re-sort it by date
 * or store name or open one visit's details. onCreate reads the user's company code and serial
 * from the local database, then starts the first request through sendReqReturnHisToServer. The
 * HTTP response is parsed on the request side by mResHandler and VistHisXmlParsing, then handed as
 * a Bundle to mVistHisHandler, which appends rows to m_visitListData. m_startIdxForLimitList,
 * m_maxNoOfLimitList and m_lockListView are shared between the request, the handler and onScroll
 * to drive loading more pages as the user scrolls.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.unique.DBAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class S2_OperatingSpVisitHistoryActivity extends MyBaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener{

	static final int CMD_GET_RETURN_HIS	= 1;
	static final int CMD_ADD_RETURN	= 2;

	private ListView 	m_listView;

	private int	m_cmd;

	private HnDistApplication m_thisApp;

	private int m_amountAtOnce;

	private String m_cpCode;
	private String m_mySerial;

	// sort up and down
	private boolean m_sortUp_date, m_sortUp_sp;

	private TextView m_visit_date;
	private TextView m_visit_sp;

	/**
	 * Reused for every request: it is cleared and refilled each time before being passed to
	 * ServerRequest.
	 */
	private HashMap<Object, Object> m_param;
	private ServerRequest serverRequest_insert = null;

	private int	m_group;

	private DBAdapter m_dbAdapter;

	private VisitListAdapter m_visitListAdapter;
	private ArrayList<VisitListData> m_visitListData;

	// server와 통신 데이타 설정 변수
	private int		 	m_begin = 0;
	/**
	 * Total row count reported by the server (the XML all_count value), compared with the loaded
	 * row count to decide whether scrolling should fetch another page.
	 */
	private int			m_maxNoOfLimitList = 0;			// 서버에 있는 전체 데이터수
	/**
	 * Offset of the next page to request; the response handler advances it by the number of rows
	 * received, and a value of 0 marks the response as a first page that replaces the list.
	 */
	private int			m_startIdxForLimitList = 0;	
	/**
	 * True while a request is outstanding, so onScroll does not start a second one.
	 */
	private boolean		m_lockListView;					// 스크롤 상태 표시용

	public S2_OperatingSpVisitHistoryActivity() {
		super();

		m_param = new HashMap<Object, Object >();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sv_visit_history_view);


		m_thisApp = (HnDistApplication)getApplication();	// 전역변수 Application

		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();


		// Database Adapter 생성 및 DB open
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();

		Intent intent = getIntent();

		// Defaults to 1 when the caller passes no group; the same group is forwarded to the detail
		// screen on item click.
		m_group = intent.getIntExtra("group", 1);	// 거래처 그룹

		Cursor cursor;

		// DB에서 사용자 정보를 검색하여 cursor에 넣는다.
		cursor = m_dbAdapter.retrieveUser(m_group);

		// cursor객체에 데이터가 있으면,
		if(cursor.getCount() != 0)
		{
			// The company code and serial identify the user in every request to the server.
			m_cpCode 		= cursor.getString(cursor.getColumnIndex("cp_code"));
			m_mySerial = cursor.getString(cursor.getColumnIndex("my_serial"));

			cursor.close();
		}
		else
		{
			// default data
			m_cpCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";

			cursor.close();
		}

		// DB.close
		m_dbAdapter.close();

		//////////////////////////////////////////////////////////////////////
		// data
		//////////////////////////////////////////////////////////////////////
		// 방문 이력 데이터 초기화
		m_visitListData = new ArrayList<VisitListData>();


		//////////////////////////////////////////////////////////////////////
		// adapter
		//////////////////////////////////////////////////////////////////////

		// adapterView에 데이타를 제공해주기 위한 adapter객체 생성
		m_visitListAdapter = new VisitListAdapter(this, m_visitListData); 	


		//////////////////////////////////////////////////////////////////////
		// UI Control
		//////////////////////////////////////////////////////////////////////

		// listview에 adapter를 설정한다.
		m_listView = (ListView) findViewById(R.id.visit_list);
		m_listView.setAdapter(m_visitListAdapter);

		// set click event for item of listview
		m_listView.setOnItemClickListener(this);
		m_listView.setOnScrollListener(this);

		m_listView.setDivider(null);
		// 정렬
		m_visit_date = (TextView)findViewById(R.id.visit_date); // 방문일자
		m_visit_date.setOnClickListener(this);
		m_visit_sp = (TextView)findViewById(R.id.visit_sp_name); // 방문거래처
		m_visit_sp.setOnClickListener(this);

		// 초기에 비동기 방식으로 해당 데이터 요청 및 수신 작업
		m_sortUp_date	= false;	
		m_sortUp_sp	= false;	
		// Both sort flags start false, so the first tap on a column header sorts ascending.
		sendReqReturnHisToServer(0,m_amountAtOnce);
	}

	// 서버와의 통신으로 방문 매장 리스트 요청
	public void sendReqReturnHisToServer(int startIdxForListq, int amountAtOnce)
	{
		// Saving the start index here lets the response handler tell a first page (0) from an
		// appended page.
		m_startIdxForLimitList		= startIdxForListq;

		m_cmd = CMD_GET_RETURN_HIS;

		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("user", m_mySerial);
		// Paging parameters: rows from start_count onward, at most count of them.
		m_param.put("start_count", Integer.toString(m_startIdxForLimitList));		// 시작 idx
		m_param.put("count", Integer.toString(amountAtOnce));

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL)+"SV_Get_Visit_Sp_List.php", m_param, mResHandler, mVistHisHandler);
		serverRequest_insert.start();

		// msg를 띄운다.
		m_pDialog = ProgressDialog.show(this, "", 
				"반품/AS 이력 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;

		// Locks scroll-triggered loading until mVistHisHandler receives this response.
		m_lockListView = true;
	}

	@Override
	public void onRestart() 
	{
		super.onRestart();

		// 서버에서 데이터를 가져온다
		sendReqReturnHisToServer(0,m_amountAtOnce);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	///////////////////////////////////////////////
	// listview 클릭시 호출되는 listener
	///////////////////////////////////////////////
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		Bundle 		myBundle = new Bundle();

		// The clicked row's fields are passed as extras so the detail activity can load that one
		// visit.
		VisitListData	data_info = (VisitListData)parent.getItemAtPosition (position);

		Intent intent = new Intent(this, S2_OperatingSpVisitDetailActivity.class);

		// 선택한 항목의 정보를 넣는다.
		myBundle.putString("idx", data_info.getIdx());		
		myBundle.putString("date", data_info.getDate());	
		myBundle.putString("sp_name",data_info.getSpName());
		myBundle.putString("sp_code",data_info.getSpCode());
		myBundle.putInt("group",m_group);

		intent.putExtras(myBundle);
		startActivity(intent);	// 새로운 액티비티 화면을 부르는 명령어

	}

	// 리스트 정렬 Comparator
	Comparator<VisitListData> m_comparator_up_date = new Comparator<VisitListData>() {

		public int compare(VisitListData obj1, VisitListData obj2) {
			// Dates are compared as plain strings, so the order is lexical and matches date order
			// only if the server sends a fixed-width format.
			return obj1.getDate().compareTo(obj2.getDate() );
		}
	};

	Comparator<VisitListData> m_comparator_down_date = new Comparator<VisitListData>() {
		public int compare(VisitListData obj1, VisitListData obj2) {
			return obj2.getDate().compareTo(obj1.getDate() );
		}
	};

	Comparator<VisitListData> m_comparator_up_spname = new Comparator<VisitListData>() {

		public int compare(VisitListData obj1, VisitListData obj2) {
			return obj1.getSpName().compareTo(obj2.getSpName() );
		}
	};

	Comparator<VisitListData> m_comparator_down_spname = new Comparator<VisitListData>() {
		public int compare(VisitListData obj1, VisitListData obj2) {
			return obj2.getSpName().compareTo(obj1.getSpName() );
		}
	};

	// 스크롤이 발생시
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// Loads the next page only when the server has more rows than are loaded, the last row is
		// visible, the list is not empty and no request is pending. Example: 20 rows per page and
		// a server count of 45; after the pages at 0 and 20, the one at 40 brings 5 rows, 45 is
		// not greater than 45, and loading stops.
		if(m_maxNoOfLimitList > m_visitListData.size() && firstVisibleItem >= totalItemCount-visibleItemCount && totalItemCount != 0 && !m_lockListView) {
			/*** do the work for load more data! ***/
			Log.d("testTag","Loading next items");
			sendReqReturnHisToServer(m_startIdxForLimitList,m_amountAtOnce); // 해당 주소로 아이템 추가
		}
	}

	//스크롤 상태 변경
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// 사용자가 버튼을 누르면
	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.visit_date	:  // 방문일자
			// 1회면 정방향 2회면 역방향 정렬
			if(m_sortUp_date == false){
				m_visit_date.setText("방문일자\n▲");
				Collections.sort(m_visitListData, m_comparator_up_date); // 정방향으로 정렬하여라
				m_sortUp_date = true;
			}
			else{
				m_visit_date.setText("방문일자\n▼");
				Collections.sort(m_visitListData, m_comparator_down_date); // 역방향으로 정렬하여라
				m_sortUp_date = false;
			}
			m_visitListAdapter.notifyDataSetChanged(); // 리스트 새로고침
			break;
		case R.id.visit_sp_name  :
			if(m_sortUp_sp == false){
				m_visit_sp.setText("방문매장\n▲");
				Collections.sort(m_visitListData, m_comparator_up_spname); // 정방향으로 정렬하여라
				m_sortUp_sp = true;
			}
			else{
				m_visit_sp.setText("방문매장\n▼");
				Collections.sort(m_visitListData, m_comparator_down_spname); // 역방향으로 정렬하여라
				m_sortUp_sp = false;
			}
			m_visitListAdapter.notifyDataSetChanged(); // 리스트 새로고침

			break;
		}
	}


	/**
	 * Parses the response where the request runs and passes the result through a message, so list
	 * changes happen in mVistHisHandler; the returned value carries nothing.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>()
	{

		// 서버가 보내는 httpResponse
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException
		{
			// HTTP 응답 데이터
			HttpEntity resEntity 		= response.getEntity();
			Bundle resp_bundle			= new Bundle();

			Message msg = mVistHisHandler.obtainMessage();
			resp_bundle.putBundle("resp", VistHisXmlParsing(resEntity));

			msg.setData(resp_bundle);

			/// UI Thread에 뿌려주기
			mVistHisHandler.sendMessage(msg);

			return null;
		}
	};


	private Handler mVistHisHandler = new Handler(){

		public void handleMessage(Message msg)
		{
			// Ends the request thread and the progress dialog before the result is examined, so
			// both happen on every response branch.
			serverRequest_insert.interrupt(); // 요청 쓰레드를 중단합니다.
			m_pDialog.dismiss(); // 프로세스바를 없앱니다.

			Bundle resp_bundle = msg.getData().getBundle("resp");

			// 서버로부터 받은 데이터를 처리합니다.
			if(resp_bundle == null)
			{
				Toast.makeText(S2_OperatingSpVisitHistoryActivity.this, "방문이력이 없습니다",0).show();
				if(m_startIdxForLimitList == 0) // 처음이면
				{
					m_visitListData.clear();
					m_lockListView = false;
				}
			}

			else if (resp_bundle.getStringArrayList("date")==null || resp_bundle.getStringArrayList("sp_code")==null || 
					resp_bundle.getStringArrayList("idx")==null || resp_bundle.getStringArrayList("sp_name")==null
					)
			{
				Toast.makeText(S2_OperatingSpVisitHistoryActivity.this, "비정상 데이터 수신",0).show();
				if(m_startIdxForLimitList == 0) // 처음이면
				{
					m_visitListData.clear();
					m_lockListView = false;
				}
			}

			else
			{
				// Takes the total from the first all_count value, which the parser stores under
				// the key count.
				m_maxNoOfLimitList	= Integer.parseInt(resp_bundle.getStringArrayList("count").get(0));
				if(m_startIdxForLimitList == 0) // 처음이면
				{
					m_visitListData.clear();
				}

				int numAdded = resp_bundle.getStringArrayList("idx").size();
				// Advancing by the number of rows actually received keeps the next start_count
				// right even when the server returns fewer than requested.
				m_startIdxForLimitList += numAdded;

				// Rows are rebuilt by position across the four lists, so the server must emit each
				// field once per row in the same order; the placeholders fill fields the list
				// screen does not receive.
				for(int i=0;i<resp_bundle.getStringArrayList("idx").size();i++)
				{
					m_visitListData.add(new VisitListData(
							resp_bundle.getStringArrayList("idx").get(i),
							resp_bundle.getStringArrayList("date").get(i),
							resp_bundle.getStringArrayList("sp_name").get(i),
							resp_bundle.getStringArrayList("sp_code").get(i),
							"url",
							"memo"
							));
				}	
				m_dbAdapter.close(); // db 닫기
				m_lockListView = false;
			}

			// Runs on every branch so the ListView reflects a cleared list as well as added rows.
			m_visitListAdapter.notifyDataSetChanged(); // adapter 를 업데이트 합니다.

		}
	};



	/************************************************************************************/

	// XML파싱을 하여, 해당 데이터들을 각 List에 저장하여 Bundle 객체로 return해주는 함수
	public Bundle VistHisXmlParsing(HttpEntity respEntity)
	{
		Bundle xmlBundle = new Bundle();


		/********************* 보내주는 대상들을 각각 리스트 형태로 저장하기 위해 만들어 놓은 리스트 객체 **********************/

		ArrayList<String> str_date_list 		 = new ArrayList<String>();
		ArrayList<String> str_sp_code_list = new ArrayList<String>();
		ArrayList<String> str_sp_name_list  	= new ArrayList<String>();
		ArrayList<String> str_idx_list 		 = new ArrayList<String>();
		ArrayList<String> str_all_count_list  	= new ArrayList<String>();


		//// XML 파싱  ////
		try{
			// 전용 factory 객체를 얻어옵니다.
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance(); 
			parserFactory.setNamespaceAware(true);

			// 전용 parser를 생성합니다.
			XmlPullParser xpp = parserFactory.newPullParser(); 

			// 한국어로 된 데이터를 처리하기 위해 EUC-KR 사용
			xpp.setInput(respEntity.getContent(), "euc-kr"); 

			int eventType  = xpp.getEventType();
			String tag_name = "";
			// Cleared at each end tag so whitespace between elements, which the parser reports as
			// TEXT, is not added under the previous tag name.
			boolean setTextCond = true;

			// 시작 태그를 만나면 텍스트 수집을 켜고, 종료 태그를 만나면 끈다
			while (eventType != XmlPullParser.END_DOCUMENT) 
			{
				if (eventType==XmlPullParser.START_TAG) 
				{
					tag_name = xpp.getName();
					setTextCond = true;
				} 
				else if (eventType==XmlPullParser.TEXT)
				{
					if(setTextCond)
					{
						if ("date".equals(tag_name))
						{ 
							str_date_list.add(xpp.getText());
						}
						else if ("sp_code".equals(tag_name)) 
						{
							str_sp_code_list.add(xpp.getText());
						}
						else if ("sp_name".equals(tag_name)) 
						{
							str_sp_name_list.add(xpp.getText());
						}
						else if ("idx".equals(tag_name)) 
						{
							str_idx_list.add(xpp.getText());
						}
						else if ("all_count".equals(tag_name)) 
						{
							str_all_count_list.add(xpp.getText());
						}
					}


				} 
				else if (eventType==XmlPullParser.END_TAG) 
				{
					setTextCond = false;
				}
				eventType = xpp.next();
			}


		}
		catch (Exception e) // 예외 발생시
		{
			// Parse errors are swallowed and an empty bundle is returned, so partial rows are dropped.
			e.printStackTrace();
			return xmlBundle;
		}

		// Keys are added only for non-empty lists, so the handler treats a missing key as no data
		// for that field.
		if(str_date_list.size() != 0)
		{
			xmlBundle.putStringArrayList("date", str_date_list);
		}
		if(str_sp_code_list.size() != 0)
		{
			xmlBundle.putStringArrayList("sp_code", str_sp_code_list);
		}
		if(str_sp_name_list.size() != 0)
		{
			xmlBundle.putStringArrayList("sp_name", str_sp_name_list);
		}
		if(str_idx_list.size() != 0)
		{
			xmlBundle.putStringArrayList("idx", str_idx_list);
		}
		if(str_all_count_list.size() != 0)
		{
			// Renamed from all_count to count, the key the handler reads.
			xmlBundle.putStringArrayList("count", str_all_count_list);
		}
		return xmlBundle;
	}

}
