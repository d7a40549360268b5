/*
 * Shows the community board as an expandable list where each group is a post and its children are
 * that post's replies, loaded when the group is expanded. Each req* method sets m_cmd, refills the
 * shared m_param map and starts a ServerRequest. On the response, mResHandler parses the XML body
 * with the parser matching m_cmd and posts the resulting Bundle to the matching Handler. That
 * Handler dismisses the progress dialog and updates m_groupList and m_childList. Because m_cmd is
 * read only when the response arrives, each request must finish before the next one changes it.
 * Scrolling to the end pages in more posts, guarded by m_lockListView.
 */
package app.jaltenia.ilsongfnb.form.community;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.jaltenia.ilsongfnb.HnDistApplication;
import app.jaltenia.ilsongfnb.MyBaseActivity;
import app.jaltenia.ilsongfnb.R;
import app.jaltenia.ilsongfnb.ServerRequest;
import app.jaltenia.ilsongfnb.form.sales.ReportContentListData;
import app.jaltenia.ilsongfnb.form.sales.ReportListData;
import app.jaltenia.ilsongfnb.unique.ChainActivity;
import app.jaltenia.ilsongfnb.unique.DBAdapter;
import app.jaltenia.ilsongfnb.unique.HeadqActivity;
import app.jaltenia.ilsongfnb.unique.ProviderActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** 
* 1. 메세지 클래스    : CMD_GET_SALES_OPEN_STAGE
* 2. 서비스 요청 구분 : REQ_REPORT_LIST (OPEN COMMUNITY 리스트 가져오기)
*                     : REQ_REPORT_CONTENT (OPEN COMMUNITY 상세 리스트 가져오기)
*                     : REQ_REPORT_WRITE (update OPEN COMMUNITY )
* 5. 기능 설명 : OPEN COMMUNITY를 관리한다.
*******************************************************************************
*/
public class CommunityListActivity extends MyBaseActivity implements
		OnGroupClickListener, OnChildClickListener, OnGroupCollapseListener, OnGroupExpandListener, OnScrollListener, OnClickListener {
	
	
	private static int CMD_GET_SALES_OPEN_STAGE = 100;
	/**
	 * Request kinds stored in m_cmd; mResHandler compares against them to choose the parser and
	 * the Handler for a response.
	 */
	private static int REQ_REPORT_LIST = 1;
	private static int REQ_REPORT_CONTENT = 2;
	private static int REQ_REPORT_WRITE = 3;
	/**
	 * Set by showAlertDialog from the dialog titles: 1 new report, 2 reply, 3 edit. After a
	 * successful write, 1 reloads the post list and any other value reloads the replies of
	 * m_questionIdForReply.
	 */
	private int m_writingType;
	
	private DBAdapter m_dbAdapter;
	/**
	 * Comes from the "group" intent extra, default 1. It selects the stored user row, is sent as
	 * send_group, and picks the home activity (1 headquarters, 2 chain, otherwise provider).
	 */
	private int m_group;
	/**
	 * Read by mResHandler when the response arrives, not when the request is made.
	 */
	private int m_cmd;
	private String m_myClass;
	private String m_myName;
	private String m_myUserName;
	private String m_myCode;
	private String m_mySerial;
	private String m_cpCode;
	private String m_curQuestionId;
	/**
	 * Post whose replies are fetched again after a reply or edit succeeds.
	 */
	private String m_questionIdForReply;
	private String m_curAnswerId;
	
	/**
	 * Kept parallel with m_childList: child list i holds the replies of post i, so every add or
	 * remove here must be matched there.
	 */
	private ArrayList<ReportListData> m_groupList = null;
	private ArrayList<ArrayList<ReportContentListData>> m_childList = null;
	private CommunityExpandableListAdapter m_reportExpandListAdapter;
	private ExpandableListView m_reportExpandListView;
	/**
	 * Index in m_childList that a reply response replaces; set on group expand and by
	 * showAlertDialog.
	 */
	private int m_groupPosition = 0;
	private LayoutInflater m_inflater;
	private RelativeLayout m_replyLayout;
	/**
	 * One map shared by all requests and cleared at the start of each, so a request's keys never
	 * carry over.
	 */
	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();	
	private ServerRequest serverRequest_insert = null;
	/**
	 * Offset sent as start_count and advanced by the number of posts received. A value of 0 marks
	 * a first page, which replaces the lists instead of appending.
	 */
	private int m_startIdxForReportList = 0;
	/**
	 * Total number of posts on the server, taken from all_count; onScroll compares it with
	 * m_groupList.size().
	 */
	private int m_maxNoOfReportList = 0;
	/**
	 * True while a list request is pending so onScroll does not start another. The list handler
	 * clears it after a successful page or after a failed first page.
	 */
	private boolean m_lockListView;
	/**
	 * Page size for each list request, taken from the application object.
	 */
	private int m_amountAtOnce;
	private HnDistApplication m_thisApp;
	
	/**
	 * Loads the user identity for m_group from the local database, wires the list listeners, then
	 * requests the first page of posts.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_report_activity);
		
		
		m_thisApp = (HnDistApplication)getApplication();
		m_amountAtOnce = m_thisApp.getGlobalAmountAtOnce();
		
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		
		m_group = getIntent().getIntExtra("group", 1);
		((TextView)findViewById(R.id.report_title)).setText("Open Community");
		
		Cursor cursor = m_dbAdapter.retrieveUser(m_group);

		// get my code
		if( cursor.getCount() != 0 ){
			// cp_code is sent with every request, and my_serial is matched against reply writers
			// in onChildClick.
			m_cpCode = cursor.getString(cursor.getColumnIndex("cp_code"));
			m_myCode = cursor.getString(cursor.getColumnIndex("my_code"));		
			m_myName = cursor.getString(cursor.getColumnIndex("my_name"));
			m_myClass = cursor.getString(cursor.getColumnIndex("classify"));
			
			m_mySerial = cursor.getString(cursor.getColumnIndex("my_serial"));
			m_myUserName = cursor.getString(cursor.getColumnIndex("my_username"));
			cursor.close();
		} else {
			
			// With no stored user row, every identity field except m_myClass gets the same fixed
			// string; m_myClass stays null.
			m_cpCode = "FFFFFF1";
			m_myCode = "FFFFFF1"; // temp
			m_myName = "FFFFFF1"; // temp
			m_mySerial = "FFFFFF1"; // temp
			m_myUserName = "FFFFFF1"; // temp
			cursor.close();
		}
		
		// The database is needed only to read the identity, so it is closed right away.
		m_dbAdapter.close();

		ImageView reportNew = (ImageView)findViewById(R.id.report_new);
		reportNew.setVisibility(View.VISIBLE);
		reportNew.setOnClickListener(this);
		
		m_groupList = new ArrayList<ReportListData>();
		m_childList = new ArrayList<ArrayList<ReportContentListData>>();
		// The handlers change these two lists and then call notifyDataSetChanged on this adapter
		// to redraw.
		m_reportExpandListAdapter = new CommunityExpandableListAdapter(this, m_groupList, m_childList);
		
		// initialize expandable list
		m_reportExpandListView = (ExpandableListView)findViewById(R.id.report_list);
		m_reportExpandListView.setAdapter(m_reportExpandListAdapter);
		m_reportExpandListView.setOnGroupClickListener(this);
		m_reportExpandListView.setOnChildClickListener(this);
		m_reportExpandListView.setOnGroupCollapseListener(this);
		m_reportExpandListView.setOnGroupExpandListener(this);
		m_reportExpandListView.setOnScrollListener(this);

		m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Start index 0 marks this as a first load, which clears any existing rows.
		reqReportListFromServer(0, m_amountAtOnce);
	}
	
	/**
	 * Reloads the first page whenever the activity comes back from being stopped, for example
	 * after the writing screen that onClick opens.
	 */
	public void onRestart() {
		super.onRestart();
		
		reqReportListFromServer(0, m_amountAtOnce);
		
	}
	
	/**
	 * Stores the start index before the request so the list handler knows whether to replace or
	 * append. For example, with a page size of 20, the first call sends start_count 0 and count
	 * 20; once 20 posts arrive, the next scroll sends start_count 20.
	 */
	private void reqReportListFromServer( int pStartCount, int pCount){
		
		m_startIdxForReportList = pStartCount;
		
		m_cmd = REQ_REPORT_LIST;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("a_idx", "0");
		m_param.put("bshow", "1");
		m_param.put("start_count", Integer.toString(pStartCount));
		m_param.put("count", Integer.toString(pCount));
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_Community_List.php",
													 m_param,
													 mResHandler,
													 mOpenCommunityListHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(this, "", "커뮤니티 리스트 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;		
		// Locked until mOpenCommunityListHandler runs, so repeated onScroll calls during the
		// request are ignored.
		m_lockListView = true;

	}
	
	
	/**
	 * pUpdateGbn is passed through as updategbn. onChildClick's edit path supplies 2, and
	 * pAnswerId is sent as a_idx.
	 */
	private void reqReportWriteToServer( int pUpdateGbn, String pWriteContent, String pQuestionId, String pAnswerId){
		m_cmd = REQ_REPORT_WRITE;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("send_group", Integer.toString(m_group));
		m_param.put("send_group_code", m_myCode);
		m_param.put("send_id", m_mySerial);
		m_param.put("content_text", pWriteContent);
		m_param.put("updategbn", Integer.toString(pUpdateGbn));
		m_param.put("q_idx", pQuestionId);
		m_param.put("a_idx", pAnswerId);
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Put_Community_Write.php",
												 m_param,
												 mResHandler,
												 mReportWriteHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(this, "", "의견 게시하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;		
	}
	
	/**
	 * Always asks for the first 100 replies of the post; any beyond that are not fetched.
	 */
	private void reqReportContentFromServer( String pQuestionId){
		m_cmd = REQ_REPORT_CONTENT;
		m_param.clear();
		m_param.put("cp_code", m_cpCode);
		m_param.put("q_idx", pQuestionId);
		m_param.put("start_count", Integer.toString(0));
		m_param.put("count", Integer.toString(100));
		
		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "Get_CommunityList_Detail.php",
												 m_param,
												 mResHandler,
												 mReportContentHandler);
		serverRequest_insert.start();
		m_pDialog = ProgressDialog.show(this, "", "보고서 상세내용 가져오는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
	}
	
	/**
	 * Called with the HTTP response. It parses the body here, then hands the Bundle to a Handler
	 * whose handleMessage runs on the thread that created it, the activity's main thread, where
	 * views may be touched.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse( HttpResponse response ) throws ClientProtocolException, IOException
		{
			HttpEntity entity = response.getEntity();				
			Message msg;
			Bundle bundl = new Bundle( );

			if( m_cmd == REQ_REPORT_LIST){
				msg = mOpenCommunityListHandler.obtainMessage();
				bundl.putBundle("resp", OpenCommunityListXmlParsing(entity));
				msg.setData(bundl);
				mOpenCommunityListHandler.sendMessage(msg);
			} else if(m_cmd == REQ_REPORT_CONTENT) {
				msg = mReportContentHandler.obtainMessage();
				bundl.putBundle("resp", ReportContentXmlParsing(entity));
				msg.setData(bundl);
				mReportContentHandler.sendMessage(msg);				
			} else { //REQ_REPORT_WRITE 요청에 대하여..
				msg = mReportWriteHandler.obtainMessage();
				bundl.putBundle("resp", ReportWriteXmlParsing(entity));
				msg.setData(bundl);
				mReportWriteHandler.sendMessage(msg);
			}
			// The return value is not read by any code in this file.
			return null;
		}		
	};
	
	/**
	 * Applies a page of posts. A null bundle means the XML parse threw, and a missing q_idx means
	 * the server sent no posts. In either case the lists are emptied only on a first page.
	 */
	private Handler mOpenCommunityListHandler = new Handler() 
	{		
		public void handleMessage( Message msg ){
			
			serverRequest_insert.interrupt();
			
			m_pDialog.dismiss();
			
			Bundle mBundle = msg.getData().getBundle("resp");
		
			if( mBundle == null ) {
				Toast.makeText(CommunityListActivity.this, "보고서 리스트를 가져올 수 없습니다!", Toast.LENGTH_SHORT).show();
				if( m_startIdxForReportList == 0 ){
					m_groupList.clear();
					m_childList.clear();
					m_reportExpandListAdapter.notifyDataSetChanged();
					m_lockListView = false;			
				}
			} else if( mBundle.getStringArrayList("q_idx") == null ) {
				Toast.makeText(CommunityListActivity.this, "보고서 사항이 없습니다", Toast.LENGTH_SHORT).show();
				if( m_startIdxForReportList == 0 ){
					m_groupList.clear();
					m_childList.clear();
					m_reportExpandListAdapter.notifyDataSetChanged();
					m_lockListView = false;			
				}
			} else {
				// The total comes from the first all_count value; onScroll keeps paging while
				// fewer posts than this are held.
				m_maxNoOfReportList = Integer.parseInt(mBundle.getStringArrayList("count").get(0)); 
				// first load
				if( m_startIdxForReportList == 0 ){
					m_groupList.clear();
					m_childList.clear();
				}
				int size = mBundle.getStringArrayList("q_idx").size();
				// Advanced before the loop by the page size, for example from 20 to 30 when 10
				// posts arrive.
				m_startIdxForReportList += size;
				for(int i=0; i<size; i++) {
					// Reads title, write_datetime and send_id at the same index as q_idx, assuming
					// the server lists them in the same order. The check flag "0" marks the post
					// unread for onGroupExpand.
					m_groupList.add(new ReportListData(mBundle.getStringArrayList("q_idx").get(i),
																   "",
																   mBundle.getStringArrayList("title").get(i),
																   mBundle.getStringArrayList("write_datetime").get(i),
																   "0",
																   mBundle.getStringArrayList("send_id").get(i)));  
					
					// An empty reply list per post keeps m_childList parallel until the post is
					// expanded.
					ArrayList<ReportContentListData> m_childListItem = new ArrayList<ReportContentListData>();
					m_childList.add(m_childListItem);
				}
				m_reportExpandListAdapter.notifyDataSetChanged();
				m_lockListView = false;				
			}
		}
	};
	
	/**
	 * Builds the reply list for the post at m_groupPosition from the parsed arrays. All arrays are
	 * read by the same index as q_idx.
	 */
	private Handler mReportContentHandler = new Handler() 
	{		
		public void handleMessage( Message msg ){
			
			serverRequest_insert.interrupt();
			
			m_pDialog.dismiss();
			
			Bundle mBundle = msg.getData().getBundle("resp");
		
			if( mBundle == null ) {
				Toast.makeText(CommunityListActivity.this, "보고서 상세내용을 가져올 수 없습니다", Toast.LENGTH_SHORT).show();
			} else if( mBundle.getStringArrayList("q_idx") == null ) {
				Toast.makeText(CommunityListActivity.this, "보고서 상세 내용이 없습니다", Toast.LENGTH_SHORT).show();
			} else {
				// put data into temp array list
				int size = mBundle.getStringArrayList("q_idx").size();	
				// The trailing item carries true as its last flag, unlike every real reply, which
				// carries false.
				ArrayList<ReportContentListData> m_childListItem = new ArrayList<ReportContentListData>();
				for(int i=0; i<size; i++) {
					m_childListItem.add(i, new ReportContentListData(mBundle.getStringArrayList("q_idx").get(i),
							                                         mBundle.getStringArrayList("a_idx").get(i),
							                                         mBundle.getStringArrayList("content_text").get(i),
							                                         mBundle.getStringArrayList("write_datetime").get(i),
							                                         mBundle.getStringArrayList("send_id").get(i),
							                                         mBundle.getStringArrayList("send_user_serial").get(i),
							                                         mBundle.getStringArrayList("content_imgpath").get(i),
							                                         false));
				}
				// trailing placeholder item
				m_childListItem.add(new ReportContentListData("", "", "", "", "", "", "", true));
				// update
				m_childList.remove(m_groupPosition);
				// Remove and re-add at the same index replaces one post's replies without shifting
				// any other post.
				m_childList.add(m_groupPosition, m_childListItem);
			
				m_reportExpandListAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Interprets a write result. A missing bundle or missing result is an error, "false" shows the
	 * server's reason, and anything else counts as success and triggers a reload.
	 */
	private Handler mReportWriteHandler = new Handler() 
	{		
		public void handleMessage( Message msg ){
			
			serverRequest_insert.interrupt();
			
			m_pDialog.dismiss();
			
			Bundle mBundle = msg.getData().getBundle("resp");
		
			if( mBundle == null ) {
				Toast.makeText(CommunityListActivity.this, "의견을 게시할 수 없습니다", Toast.LENGTH_SHORT).show();
			} else if( mBundle.getStringArrayList("result") == null ){
				Toast.makeText(CommunityListActivity.this, "의견 게시 오류입니다", Toast.LENGTH_SHORT).show();
			} else if( "false".equals(mBundle.getStringArrayList("result").get(0))){
				String reasonString = mBundle.getStringArrayList("reason").get(0);
				Toast.makeText(CommunityListActivity.this, "의견 게시에 실패하였습니다("+reasonString+")", Toast.LENGTH_SHORT).show();
			} else {
				// On success, a new report reloads the list from index 0, while a reply or edit
				// reloads only that post's replies into m_groupPosition.
				if( m_writingType == 1 ){
					reqReportListFromServer(0, m_amountAtOnce);
				} else { // 의견 달기(2) or 수정하기(3)
					reqReportContentFromServer(m_questionIdForReply);
				}
			}
		}
	};	
	
	
	/***
	-----------------------------------------------
	Purpose :  알람창을 출력
	Details :  
	-----------------------------------------------
	***/
	public void showAlertDialog( int pWritingType,
			                     int pUpdateType, 
			                     int pGroupPosition,
			                     String pQuestionId,
			                     String pAnswerId,
			                     String pContent){
		
		// A null answer ID stops the dialog before any field is changed; a new report still needs
		// a non-null value here.
		if( pAnswerId==null ){
			// 응답ID 부재
			Toast.makeText(CommunityListActivity.this, "응답 ID 부재", Toast.LENGTH_SHORT).show();
			return;
		}
		// These are stored before the per-type checks below, so an early return still leaves them
		// updated.
		m_writingType = pWritingType;
		m_groupPosition = pGroupPosition;
		
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		
		// Final copies are captured by the button listeners, which run after this method returns.
		final String questionId = pQuestionId;
		final String answerId = pAnswerId;
		final int updateType = pUpdateType;
		m_questionIdForReply = pQuestionId;
		
		final LinearLayout linear = (LinearLayout)m_inflater.inflate(R.layout.form_report_new_question, null);
		((EditText)linear.findViewById(R.id.report_new)).setText(pContent);
		
		// show virtual keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);	
		
		
		// A new report (1) has no further ID checks. A reply (2) needs a non-empty question ID.
		// Any other type needs both a question and an answer ID.
		if(m_writingType==1){
			dlgBuilder.setTitle("리포트 하기");
		} else if (m_writingType==2){
			dlgBuilder.setTitle("의견 달기");
			if(pQuestionId==null || "".equals(pQuestionId)){
				// 리포트 ID 부재
				Toast.makeText(CommunityListActivity.this, "리포트 ID 부재", Toast.LENGTH_SHORT).show();
				return;
			}
		} else {
			dlgBuilder.setTitle("수정하기");
			if( pQuestionId==null || "".equals(pQuestionId) ||
					pAnswerId == null || "".equals(pAnswerId)){
				// 리포트 ID 혹은 의견 ID 부재
				Toast.makeText(CommunityListActivity.this, "리포트ID 혹은 의견 ID 부재", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		dlgBuilder.setIcon(R.drawable.dlg_icon);
		dlgBuilder.setView(linear);
		// Empty text closes the dialog without sending anything; otherwise the text is written
		// with the captured IDs.
		dlgBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// get the dialog's edit text
				final EditText et = ((EditText)linear.findViewById(R.id.report_new));
				// close virtual keyboard
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);		
				// write check
				if( "".equals(et.getText().toString()) ){
					// string이 no length일 경우
				} else {
					// request report update to server
					reqReportWriteToServer(updateType, et.getText().toString(), questionId, answerId);
				}
			}
		});
		// Cancelling only hides the keyboard; no request is made.
		dlgBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// close virtual keyboard
				final EditText et = ((EditText)linear.findViewById(R.id.report_new));
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);				
			}
		});
		dlgBuilder.show();		

	}
	
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);

		return true;
	}

	/**
	 * Home starts the group's main activity and passes m_group on. Settings only shows a toast,
	 * and any other item returns false so default handling applies.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		Bundle param = new Bundle();
		Intent intent;
		
		// Handle presses on the action bar items
		switch (item.getItemId()) {

		case android.R.id.home:            	
			if(m_group == 1) {
				intent = new Intent(this, HeadqActivity.class);
			} else if( m_group == 2 ){
				intent = new Intent(this, ChainActivity.class);	            		
			} else {
				intent = new Intent(this, ProviderActivity.class);	            		
			}
			
			param.putInt("group", m_group);
			intent.putExtras(param);
			startActivity(intent);
			return true;			
		case R.id.menu_settings:

			Toast.makeText(CommunityListActivity.this, "도움말이 없습니다", Toast.LENGTH_SHORT).show();

			return true;
		}

		return false;
	}	

	// Scrolling
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        // load data
		if( m_maxNoOfReportList > m_groupList.size() && firstVisibleItem >= (totalItemCount - visibleItemCount ) && totalItemCount != 0) { 
			if(m_lockListView == false) {
				Log.d( "testTag", "Loading next items");
		        reqReportListFromServer(m_startIdxForReportList, m_amountAtOnce);
		     }
	    }
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	
	@Override
	public void onGroupExpand(int groupPosition) {
		ReportListData reportListData = m_groupList.get(groupPosition);
		m_curQuestionId = reportListData.getQuestionId();
		m_groupPosition = groupPosition;
				
		// check 되지 않은 리포트 카운트 줄이기
		if( "0".equals(reportListData.getReportCheck()) ){
			HnDistApplication application = (HnDistApplication)getApplication();
			int unCheckCnt = application.getGlobalUnCheckReportCnt();
			if( unCheckCnt > 0 ){
				unCheckCnt--;
				application.setGlobalUnCheckReportCnt(unCheckCnt);
			}
		}
		
		reportListData.setReportCheck("1");		
		m_reportExpandListAdapter.notifyDataSetChanged();
		reqReportContentFromServer(m_curQuestionId);
	}
	@Override
	public void onGroupCollapse(int groupPosition) {
		
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		if( m_mySerial.equals(m_childList.get(groupPosition).get(childPosition).getReportWriterSerial())){
			m_curQuestionId = m_childList.get(groupPosition).get(childPosition).getQuestionId();
			m_curAnswerId = m_childList.get(groupPosition).get(childPosition).getAnswerId();
			showAlertDialog( 3, 2, groupPosition, m_curQuestionId,m_curAnswerId,m_childList.get(groupPosition).get(childPosition).getReportContent());
		}
		return false;
	}

	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		return false;
	}
	
	
	
	/**
	 * The new-report icon opens the writing screen with updategbn "1"; on return, onRestart
	 * reloads the list.
	 */
	public void onClick(View v) {

		int selected = v.getId();

		switch (selected) {
		case R.id.report_new:
			
			Bundle bundl = new Bundle();
			Toast.makeText(this,
					"새로운 보고서 작성을 선택했습니다", Toast.LENGTH_SHORT).show();

			Intent overviewIntent = new Intent(this, CommunityWritingActivity.class);

			bundl.putString("updategbn", "1");
			bundl.putInt("group", m_group);
			overviewIntent.putExtras(bundl);

			startActivity(overviewIntent);
			
			break;

		}
	}	
	
	/**
	 * Pull-parses the euc-kr body, remembering the last start tag. Text is recorded only between a
	 * start tag and the next end tag, so text after closing tags is skipped, and tags not listed
	 * are ignored. Any exception returns null, which the handler reports as a fetch failure.
	 */
	public Bundle OpenCommunityListXmlParsing(HttpEntity pEntity ) {

		Bundle mBundle = new Bundle();
		String tagName = "";
		boolean bSet = true;
		XmlPullParser xpp = null;
		int eventType;

		ArrayList<String> alTitles = new ArrayList<String>();
		ArrayList<String> alSendId = new ArrayList<String>();
		ArrayList<String> alWriteDatetime = new ArrayList<String>();
		ArrayList<String> alQuestinId = new ArrayList<String>();
		ArrayList<String> alBShow = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			xpp.setInput(pEntity.getContent(), "euc-kr");
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
					bSet = true;
					
				} else if (eventType == XmlPullParser.TEXT) {
					if (bSet == true) {
						if ("title".equals(tagName)) {
							alTitles.add(xpp.getText());
						} else if ("send_id".equals(tagName)) {
							alSendId.add(xpp.getText());
						} else if ("write_datetime".equals(tagName)) {
							alWriteDatetime.add(xpp.getText());
						} else if ("q_idx".equals(tagName)) {
							alQuestinId.add(xpp.getText());
						} else if ("all_count".equals(tagName)) {
							alBShow.add(xpp.getText());
						}
					}
					
				} else if (eventType == XmlPullParser.END_TAG) {
					bSet = false;
					
				}
				eventType = xpp.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
		
		// Empty lists are left out of the bundle, so the handlers test a key for null to detect
		// "no data".
		if (alTitles.size() != 0) {
			mBundle.putStringArrayList("title", alTitles);
		}

		if (alSendId.size() != 0) {
			mBundle.putStringArrayList("send_id", alSendId);
		}

		if (alWriteDatetime.size() != 0) {
			mBundle.putStringArrayList("write_datetime", alWriteDatetime);
		}
		
		if (alQuestinId.size() != 0) {
			mBundle.putStringArrayList("q_idx", alQuestinId);
		}
		
		if (alBShow.size() != 0) {
			mBundle.putStringArrayList("count", alBShow);
		}
		
		return mBundle;
	}	
	
	
	/**
	 * Uses the same tag-tracking scheme as the list parser and collects reply fields. A null
	 * return means the parse failed, and keys with no values are omitted.
	 */
	public Bundle ReportContentXmlParsing(HttpEntity pEntity) {

		Bundle bundl = new Bundle();
		String tagName = "";
		boolean bSet = true;
		XmlPullParser xpp = null;
		int eventType;

		ArrayList<String> title = new ArrayList<String>();
		ArrayList<String> send_id = new ArrayList<String>();
		ArrayList<String> write_datetime = new ArrayList<String>();
		ArrayList<String> q_idx = new ArrayList<String>();
		ArrayList<String> a_idx = new ArrayList<String>();
		ArrayList<String> content_text = new ArrayList<String>();
		ArrayList<String> content_imgpath = new ArrayList<String>();
		ArrayList<String> count = new ArrayList<String>();
		ArrayList<String> send_user_serial = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			xpp.setInput(pEntity.getContent(), "euc-kr");
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
					bSet = true;
					
				} else if (eventType == XmlPullParser.TEXT) {
					if (bSet == true) {
						if ("title".equals(tagName)) {
							title.add(xpp.getText());
						} else if ("send_id".equals(tagName)) {
							send_id.add(xpp.getText());
						} else if ("write_datetime".equals(tagName)) {
							write_datetime.add(xpp.getText());
						} else if ("q_idx".equals(tagName)) {
							q_idx.add(xpp.getText());
						} else if ("a_idx".equals(tagName)) {
							a_idx.add(xpp.getText());
						} else if ("content_text".equals(tagName)) {
							content_text.add(xpp.getText());
						} else if ("content_imgpath".equals(tagName)) {
							content_imgpath.add(xpp.getText());
						} else if ("all_count".equals(tagName)) {
							count.add(xpp.getText());
						} else if ("send_user_serial".equals(tagName)) {
							send_user_serial.add(xpp.getText());
						}
					}
					
				} else if (eventType == XmlPullParser.END_TAG) {
					bSet = false;
					
				}
				eventType = xpp.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
		
		if (title.size() != 0) {
			bundl.putStringArrayList("title", title);
		}

		if (send_id.size() != 0) {
			bundl.putStringArrayList("send_id", send_id);
		}

		if (write_datetime.size() != 0) {
			bundl.putStringArrayList("write_datetime", write_datetime);
		}
		
		if (q_idx.size() != 0) {
			bundl.putStringArrayList("q_idx", q_idx);
		}

		if (a_idx.size() != 0) {
			bundl.putStringArrayList("a_idx", a_idx);
		}

		if (content_text.size() != 0) {
			bundl.putStringArrayList("content_text", content_text);
		}

		if (content_imgpath.size() != 0) {
			bundl.putStringArrayList("content_imgpath", content_imgpath);
		}

		if (count.size() != 0) {
			bundl.putStringArrayList("count", count);
		}

		if (send_user_serial.size() != 0) {
			bundl.putStringArrayList("send_user_serial", send_user_serial);
		}
		
		return bundl;
	}	
		
	/**
	 * Collects only result and reason texts. mReportWriteHandler reads the first value of each,
	 * and a missing result key is treated as an error.
	 */
	public Bundle ReportWriteXmlParsing(HttpEntity pEntity) {

		Bundle bundl = new Bundle();
		String tagName = "";
		boolean bSet = true;
		XmlPullParser xpp = null;
		int eventType;

		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String> reason = new ArrayList<String>();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = factory.newPullParser();
			xpp.setInput(pEntity.getContent(), "euc-kr");
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				if (eventType == XmlPullParser.START_TAG) {
					tagName = xpp.getName();
					bSet = true;
					
				} else if (eventType == XmlPullParser.TEXT) {
					if (bSet == true) {
						if ("result".equals(tagName)) {
							result.add(xpp.getText());
						} else if ("reason".equals(tagName)) {
							reason.add(xpp.getText());
						} 						
					}
					
				} else if (eventType == XmlPullParser.END_TAG) {
					bSet = false;
					
				}
				eventType = xpp.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;

		}
		
		if (result.size() != 0) {
			bundl.putStringArrayList("result", result);
		}

		if (reason.size() != 0) {
			bundl.putStringArrayList("reason", reason);
		}

		return bundl;
	}		
	
	
	
}
