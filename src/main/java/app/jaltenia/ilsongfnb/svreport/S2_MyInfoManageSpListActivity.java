/*
 * Shows the stores managed by the current user as a list that loads from the server in pages of 30
 * rows. onCreate reads the company code and user serial for the intent's group from the local
 * database and requests the first page; onScroll requests the next page once the end of the list
 * is in view. Each XML reply is parsed into string lists in the response handler, passed to a
 * Handler as a Bundle, and added to the shared row list behind the adapter. Three fields work
 * together: the next offset, the total count from the server, and a lock that blocks overlapping
 * requests.
 */
package app.jaltenia.ilsongfnb.svreport;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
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

public class S2_MyInfoManageSpListActivity extends MyBaseActivity implements AbsListView.OnScrollListener{
	
	LayoutInflater m_inflater;
	private ServerRequest serverRequest_insert = null;
	
	private String m_cpCode; 
	private String m_mySerial; 
	
	/**
	 * Total number of stores reported by the server in all_count; onScroll loads more pages only
	 * while fewer rows than this are held.
	 */
	private int m_maxNoOfLimitList = 0; 
	/**
	 * Offset of the next page: set to the request's start index when a request is sent, then
	 * advanced by the number of rows received.
	 */
	private int m_startIdxForLimitList = 0; 
	/**
	 * True from the moment a request is sent until a reply is handled, so scrolling cannot start a
	 * second request for the same offset.
	 */
	private boolean m_lockListView; 

	private HashMap<Object, Object> m_param = new HashMap<Object, Object>();
	private boolean m_helpLayout = false;

	private DBAdapter m_dbAdapter; 
	private int m_group;
	
	private ArrayList<ManageSpListData> m_mgmtSpListData; 
	private ListView m_listView;
	private ManageSpListAdapter m_mgmtSpListAdapter; 
	
	/**
	 * Page size used for both the first request and every later page request.
	 */
	private static int AMOUNT_LIMIT_AT_ONCE=30;
	
	static final int CMD_GET_PARTNER_LIST = 1;  
	
	public void onCreate(Bundle savedInstanceState) {
		
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sv_myinfo_mgmt_sp_list_view);
		
		///////////////////////DB///////////////////////////////
		m_dbAdapter = new DBAdapter(this);
		m_dbAdapter.open();
		Intent i = getIntent();		// 전송 받은 인텐트에서 그룹 값을 가져오기 위해
		// Group 1 is used when the launching intent carries no group extra.
		m_group = i.getIntExtra("group", 1);
		Cursor res = m_dbAdapter.retrieveUser(m_group);
		// When no user row exists for the group, fixed placeholder codes are sent instead.
		if(res.getCount()!=0){
			m_cpCode = res.getString(res.getColumnIndex("cp_code"));	
			m_mySerial = res.getString(res.getColumnIndex("my_serial"));
			res.close();
		}
		else{
			res.close();
			m_cpCode = "FFFFFF1";
			m_mySerial = "FFFFFF1";
		}
		m_dbAdapter.close();
		/////////////////////////////////////////////////////////
		
		TextView tv1 = (TextView) findViewById(R.id.myinfo_mgmt_sp_name);
		TextView tv2 = (TextView) findViewById(R.id.myinfo_mgmt_sp_addr);
		TextView tv3 = (TextView) findViewById(R.id.myinfo_mgmt_sp_phone);
		tv1.setText("매장명");
		tv2.setText("주소");
		tv3.setText("연락처");
		
		m_mgmtSpListData = new ArrayList<ManageSpListData>();
		m_mgmtSpListAdapter = new ManageSpListAdapter(S2_MyInfoManageSpListActivity.this, m_mgmtSpListData);
		m_listView = (ListView) findViewById(R.id.myinfo_mgmt_splist);
		m_listView.setAdapter(m_mgmtSpListAdapter);
		m_listView.setOnScrollListener(this);
		m_listView.setDivider(null);
		m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		// Offset 0 marks this as the first page, so the reply replaces the list rather than adding
		// to it.
		sendReqMyInfoSpListToServer(0, AMOUNT_LIMIT_AT_ONCE);
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Redraws the rows from the current data when the screen is shown again, without asking
		// the server.
		m_mgmtSpListAdapter.notifyDataSetChanged();
	}
	
	public void sendReqMyInfoSpListToServer(int startIdx, int amountLimit) {

		// The handler uses this value to tell the first page (0) from a later one.
		m_startIdxForLimitList = startIdx;
		
		m_param.clear();
		m_param.put("cp_code", m_cpCode);  
		m_param.put("user", m_mySerial);  
		m_param.put("start_count", Integer.toString(startIdx));  
		m_param.put("count", Integer.toString(amountLimit));  

		serverRequest_insert = new ServerRequest(getResources().getString(R.string.SERVER_BASE_URL) + "SV_Get_My_Manage_SPInfo.php", m_param, mResHandler, mManageSpListHandler);

		serverRequest_insert.start();

		// The dialog stays up until the list handler dismisses it, which happens in every branch
		// of the handler.
		m_pDialog = android.app.ProgressDialog.show(S2_MyInfoManageSpListActivity.this, "", "관리 매장 리스트요청을 전송하는 중...");
		m_msgWaitHandler.sendEmptyMessage(0);
		m_msgCnt = 0;
		// Locked here and unlocked by the handler once a reply is accepted.
		m_lockListView = true;
	}

	/**
	 * Parses the HTTP entity and sends the result to the list handler as a message; the return
	 * value is null because the data travels in the message.
	 */
	private ResponseHandler<String> mResHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(HttpResponse arg0) throws ClientProtocolException, IOException {

			HttpEntity resEntity = arg0.getEntity();
			Bundle resData = new Bundle();

			Message msg = mManageSpListHandler.obtainMessage();
			resData.putBundle("resp", ManageSpListXmlParsing(resEntity));
			msg.setData(resData);
			mManageSpListHandler.sendMessage(msg);
			
			return null;
		}
	};

	private Handler mManageSpListHandler = new Handler() {

		public void handleMessage(Message msg) {

			ArrayList<String> getdata_sp_code;
			ArrayList<String> getdata_sp_name;
			ArrayList<String> getdata_sp_addr;
			ArrayList<String> getdata_sp_ceo_name;
			ArrayList<String> getdata_sp_telnum;
			ArrayList<String> getdata_count; 

			serverRequest_insert.interrupt(); 
			Bundle resData = msg.getData().getBundle("resp");

			// resData is null when the reply could not be parsed. A first-page failure
			// empties the list and unlocks it, while a later-page failure keeps the rows already
			// shown.
			if(resData == null){
				Toast.makeText(S2_MyInfoManageSpListActivity.this, "관리매장 리스트조회 오류입니다", Toast.LENGTH_SHORT).show();
				
				if(m_startIdxForLimitList==0){
					m_mgmtSpListData.clear();
					m_lockListView=false;
				}
			}
			else{
				getdata_sp_code = resData.getStringArrayList("sp_code");
				getdata_sp_name = resData.getStringArrayList("sp_name");
				getdata_sp_addr = resData.getStringArrayList("sp_addr");
				getdata_sp_ceo_name = resData.getStringArrayList("sp_ceo_name");
				getdata_sp_telnum = resData.getStringArrayList("sp_telnum");
				getdata_count = resData.getStringArrayList("count");
				
				// All six lists must be present. A parser list with no entries is left out of the
				// Bundle, so a reply with zero stores also lands in the abnormal-data branch.
				if(getdata_sp_code != null && 
					getdata_sp_name != null &&
					getdata_sp_addr != null &&
					getdata_sp_ceo_name != null &&
					getdata_sp_telnum != null &&
					getdata_count != null){
					
					// Only the first all_count value is used as the total.
					m_maxNoOfLimitList = Integer.parseInt(getdata_count.get(0));

					if (m_startIdxForLimitList == 0) {
						m_mgmtSpListData.clear();
					}
				
					int amount_to_read_now = getdata_sp_code.size();
					// Example: a first page of 30 rows moves the offset from 0 to 30, and the next
					// request sends start_count=30.
					m_startIdxForLimitList += amount_to_read_now;
					
					// Rows are paired by position, so the i-th value of each list belongs to the
					// same store; the number of sp_code entries sets the row count.
					for(int i=0;i<amount_to_read_now;i++)
					{
						ManageSpListData oneSp = new ManageSpListData(
								getdata_sp_code.get(i),
								getdata_sp_name.get(i),
								getdata_sp_addr.get(i),
								getdata_sp_ceo_name.get(i),
								getdata_sp_telnum.get(i));
						m_mgmtSpListData.add(oneSp);
					}
					
					m_lockListView = false;
				}
				else{ 
					Toast.makeText(S2_MyInfoManageSpListActivity.this, "비정상 데이터 수신", Toast.LENGTH_SHORT).show();
					
					// As in the parse-failure branch, rows already shown are kept when a later
					// page is bad.
					if(m_startIdxForLimitList==0){
						m_mgmtSpListData.clear();
						m_lockListView=false;
					}
				}
			}
			
			// Runs for success and both error branches, so the list and dialog are always updated.
			m_mgmtSpListAdapter.notifyDataSetChanged();
			m_pDialog.dismiss();
		}
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// True when the last visible row is the last loaded row. Example: 30 rows loaded, 10
		// visible, first visible 20 gives 20 >= 20.
		boolean loadMore = firstVisibleItem >= totalItemCount - visibleItemCount;
		
		// totalItemCount != 0 keeps an empty list from triggering a load before the first page
		// arrives.
		if (m_maxNoOfLimitList > m_mgmtSpListData.size() && loadMore && totalItemCount != 0 && !m_lockListView) {
	    	
			Log.d("testTag", "Loading next items");  
			sendReqMyInfoSpListToServer(m_startIdxForLimitList, AMOUNT_LIMIT_AT_ONCE);
			
		}
	}
	
	/**
	 * Collects the text of each known tag in document order. On a parse error, null is
	 * returned.
	 */
	public Bundle ManageSpListXmlParsing(HttpEntity resEntity) {

		Bundle ret = new Bundle();
		// Name of the most recent start tag; text is filed under this name.
		String Tag = null;

		ArrayList<String> listTmpA1 = new ArrayList<String>();
		ArrayList<String> listTmpA2 = new ArrayList<String>();
		ArrayList<String> listTmpA3 = new ArrayList<String>();
		ArrayList<String> listTmpA4 = new ArrayList<String>();
		ArrayList<String> listTmpA5 = new ArrayList<String>();
		ArrayList<String> listTmpA6 = new ArrayList<String>();
			
		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
			parserCreator.setNamespaceAware(true);
			XmlPullParser parser = parserCreator.newPullParser();
			// The reply body is decoded as EUC-KR.
			parser.setInput(resEntity.getContent(), "euc-kr");

			int parserEvent = parser.getEventType();
			// Only the first TEXT event after a start tag is recorded, so a value split into more
			// text events keeps just its first piece.
			boolean readnext = true;
			Tag = null;
			
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					Tag = parser.getName();
					readnext = true;
					break;
				case XmlPullParser.TEXT:
					if (readnext) {
						if ("sp_code".equals(Tag)) {
							listTmpA1.add(parser.getText());
						} else if ("sp_name".equals(Tag)) {
							listTmpA2.add(parser.getText());
						} else if ("sp_addr".equals(Tag)) {
							listTmpA3.add(parser.getText());
						} else if ("sp_ceo_name".equals(Tag)) {
							listTmpA4.add(parser.getText());
						} else if ("sp_telnum".equals(Tag)) {
							listTmpA5.add(parser.getText());
						} else if ("all_count".equals(Tag)) {
							listTmpA6.add(parser.getText());
						}
						readnext = false;
					}
					break;
				case XmlPullParser.END_TAG:
					// Clearing the flag keeps text after a closing tag, such as whitespace, from
					// being added under the last tag. A field that closes with no text gets an empty value.
					if (readnext) {
						if ("sp_code".equals(Tag)) {
							listTmpA1.add("");
						} else if ("sp_name".equals(Tag)) {
							listTmpA2.add("");
						} else if ("sp_addr".equals(Tag)) {
							listTmpA3.add("");
						} else if ("sp_ceo_name".equals(Tag)) {
							listTmpA4.add("");
						} else if ("sp_telnum".equals(Tag)) {
							listTmpA5.add("");
						} else if ("all_count".equals(Tag)) {
							listTmpA6.add("");
						}
					}
					readnext = false;
					break;
				default:
					break;
				}
				// Any exception from reading or parsing, at any point, discards the partial lists
				// through the catch below.
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
		// Lists with no entries are left out, so the handler reads them as null.
		if (listTmpA1.size() != 0) {
			ret.putStringArrayList("sp_code", listTmpA1);
		}
		if (listTmpA2.size() != 0) {
			ret.putStringArrayList("sp_name", listTmpA2);
		}
		if (listTmpA3.size() != 0) {
			ret.putStringArrayList("sp_addr", listTmpA3);
		}
		if (listTmpA4.size() != 0) {
			ret.putStringArrayList("sp_ceo_name", listTmpA4);
		}
		if (listTmpA5.size() != 0) {
			ret.putStringArrayList("sp_telnum", listTmpA5);
		}
		if (listTmpA6.size() != 0) {
			ret.putStringArrayList("count", listTmpA6);
		}

		return ret;
	}

	
}
